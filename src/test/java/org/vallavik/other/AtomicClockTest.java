/*
 * Drives the AtomicClock window on the Swing event thread. It fills the calibration, syringe, dead
 * and initial fields, presses Enter in the initial field, and checks the countdown dialog that
 * opens. A timer refreshes that dialog's fields while the test sleeps.
 */
package org.vallavik.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.vallavik.gui.SwingTestHelper.field;
import static org.vallavik.gui.SwingTestHelper.find;
import static org.vallavik.gui.SwingTestHelper.onEdt;
import static org.vallavik.gui.SwingTestHelper.waitForWindow;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.vallavik.gui.JFloatField;

public class AtomicClockTest {

    /**
     * Reads the field text on the event thread, since the timer may be updating it.
     */
    private static double value(final JTextField f) throws Exception {
        return Double.parseDouble(onEdt(new Callable<String>() { public String call() { return f.getText(); } }));
    }

    @Test(timeout = 30000)
    public void enterStartsACountdownWhoseActivityDecays() throws Exception {
        // The window is built on the event thread, as Swing components must be.
        final AtomicClock clock = onEdt(new Callable<AtomicClock>() { public AtomicClock call() { return new AtomicClock(); } });
        final JFloatField initial = (JFloatField) field(clock, "initial");
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JFloatField) field(clock, "calibration")).setText("0.5");
                ((JFloatField) field(clock, "syringe")).setText("10");
                ((JFloatField) field(clock, "dead")).setText("1");
            } catch (Exception e) { throw new RuntimeException(e); }
            initial.setText("1000");
            // A synthetic Enter key press dispatched to the field starts the countdown.
            initial.dispatchEvent(new KeyEvent(initial, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        AtomicDialog dialog = waitForWindow(AtomicDialog.class);
        // isotope, half life, elapsed, initial, total, injectable
        List<JTextField> f = find(dialog.getContentPane(), JTextField.class);
        assertEquals("O-15", f.get(0).getText());
        // 122 s is the half life shown for O-15.
        assertEquals(122.0, value(f.get(1)), 0);
        assertEquals(1000.0, value(f.get(3)), 0);
        // Two readings 1.5 s apart let the test see the activity fall.
        Thread.sleep(300);
        double total1 = value(f.get(4));
        Thread.sleep(1500);
        double elapsed = value(f.get(2)), total2 = value(f.get(4)), injectable = value(f.get(5));
        assertTrue(total2 + " < " + total1, total2 < total1);
        // A(t) = c * A0 * 2^(-t/T); the timer thread may refresh the fields between the reads
        // (0.1 s is 0.28 here), and the elapsed field is rounded to 0.1 s
        assertEquals(0.5 * 1000 * Math.pow(2, -elapsed / 122), total2, 0.6);
        // The expected ratio 0.9 equals (10 − 1) / 10, from the syringe and dead values typed
        // above.
        assertEquals(total2 * 0.9, injectable, 0.4);
        // Disposes both windows on the event thread once the checks are done.
        SwingUtilities.invokeAndWait(() -> { dialog.dispose(); clock.dispose(); });
    }
}
