/*
 * Checks JFloatField's input filter and its number getters. The first constructor argument chooses
 * which characters are allowed, as the expected texts show.
 */
package org.vallavik.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JFloatFieldTest {

    /** Types the text character by character, as the keyboard does. */
    private static String type(JFloatField f, String keys) throws Exception {
        for (char c : keys.toCharArray())
            f.getDocument().insertString(f.getDocument().getLength(), String.valueOf(c), null);
        return f.getText();
    }

    @Test
    public void eachTypeAcceptsOnlyCharactersThatKeepANumber() throws Exception {
        assertEquals("-1.5e-3", type(new JFloatField(), "-1.5e-3"));
        // Letters and a second dot are dropped, leaving 12.5.
        assertEquals("12.5", type(new JFloatField(), "1a2.5.x"));
        // Type 2 drops the dot but keeps the sign. Type 3 drops both the minus and the colon,
        // leaving digits only.
        assertEquals("-125", type(new JFloatField(2, "", 5), "-12.5"));
        assertEquals("8080", type(new JFloatField(3, "", 4), "-80:80"));
        // text set by the program is checked the same way
        JFloatField port = new JFloatField(3, "abc", 4);
        assertEquals("", port.getText());
    }

    @Test
    public void textThatIsNoNumberReadsAsZeroAndIntReadsAFloatTruncated() {
        JFloatField f = new JFloatField(1, "", 5);
        assertEquals(0f, f.getFloat(), 0);
        f.setText("-");
        // A lone minus sign is no number and reads as 0.
        assertEquals(0f, f.getFloat(), 0);
        f.setText("2.75");
        assertEquals(2, f.getInt());
        assertEquals(0, new JFloatField(2, "", 5).getInt());
    }
}
