/*
 * Checks which MessageDialog button becomes the default, and what chosen and id hold after a
 * button is pressed. All dialog setup and clicks run on the event thread through invokeAndWait.
 * The first dialog is made non-modal so setVisible returns and the test can go on.
 */
package org.vallavik.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.vallavik.gui.SwingTestHelper.find;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MessageDialogTest {

    private static void press(final MessageDialog m, final String label) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Clicks every button whose text matches, found anywhere below the content pane with
            // SwingTestHelper.find.
            for (JButton b : find(m.getContentPane(), JButton.class))
                if (b.getText().equals(label)) b.doClick();
        });
    }

    @Test(timeout = 20000)
    public void pressedButtonSetsChosenAndIdTellsWhetherItIsTheTrueOption() throws Exception {
        final JFrame owner = new JFrame();
        final MessageDialog m = new MessageDialog(owner);
        SwingUtilities.invokeAndWait(() -> {
            m.setOptions(new String[] {"Log out", MessageDialog.CANCEL});
            m.setTrueOption(0);
            // setDefaultOption(1) makes the second button, the cancel one, the default, as checked
            // below.
            m.setDefaultOption(1);
            m.setMessage("Logging out will clear search results");
            m.setModal(false);
            m.setVisible(true);
        });
        List<JButton> buttons = find(m.getContentPane(), JButton.class);
        assertEquals(2, buttons.size());
        assertTrue(buttons.get(1).isDefaultButton());
        press(m, "Log out");
        // chosen holds the index of the pressed button, and id is true because that index equals
        // the true option set above.
        assertEquals(0, m.chosen);
        assertTrue(m.id);
        assertFalse(m.isShowing());

        // without setTrueOption the first button is the true one
        final MessageDialog two = new MessageDialog(owner);
        SwingUtilities.invokeAndWait(() -> two.setTwoButton("Unable to Open Recent File", "Find it?",
                MessageDialog.OKAY, MessageDialog.CANCEL, false));
        press(two, MessageDialog.CANCEL);
        // The cancel button has index 1, not the first index, so id is false.
        assertEquals(1, two.chosen);
        assertFalse(two.id);
        owner.dispose();
    }
}
