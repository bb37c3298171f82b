package org.vallavik.gui;

import java.awt.Frame;

import org.vallavik.util.ProgressThread;

/**
 * DialogView that starts its thread itself and blocks until it ends. The thread's view must be
 * this dialog.
 */
public class ProgressDialog extends DialogView {

    public ProgressDialog(Frame owner){
        super(owner);
    }

    public void startThread(ProgressThread thread){
        setThread(thread);
        thread.start();
        // Shown last because setVisible blocks until the dialog closes, so the thread has to be
        // started first.
        setVisible(true);
    }
}
