/*
 * Checks that a modal DialogView tied to a ProgressThread closes itself when the thread reports it
 * is done. Showing the dialog again after that returns at once instead of blocking.
 */
package org.vallavik.gui;

import static org.junit.Assert.assertFalse;

import javax.swing.JFrame;

import org.junit.Test;
import org.vallavik.util.ProgressThread;

public class DialogViewTest {

    /**
     * The timeout fails the test instead of hanging if the modal dialog never closes.
     */
    @Test(timeout = 20000)
    public void modalDialogClosesWhenItsThreadEnds() throws Exception {
        final DialogView dialog = new DialogView(new JFrame());
        ProgressThread worker = new ProgressThread() {
            public void run() {
                for (int i = 1; i <= 5; i++) {
                    try { sleep(100); } catch (InterruptedException e) { return; }
                    // Progress rises 0.2, 0.4 and so on to 1.0 over about half a second, and
                    // updateUI after each step passes the value to the dialog.
                    setProgress(i / 5.0);
                    updateUI();
                }
                setDone();
                updateUI();
            }
        };
        worker.setView(dialog);
        dialog.setThread(worker);
        worker.start();
        dialog.setVisible(true);   // blocks until the dialog closes
        assertFalse(dialog.isShowing());
        // a thread that is already done does not leave a modal dialog open
        dialog.setVisible(true);
        assertFalse(dialog.isShowing());
    }
}
