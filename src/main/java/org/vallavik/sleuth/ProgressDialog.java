/*
 * Modal progress window with a status label, a progress bar and a Cancel button, which the caller
 * shows after construction. A worker held in the thread field reports through the synchronized
 * setters and can hand back a value with setResult, which the caller reads with getResult.
 */
package org.vallavik.sleuth;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.vallavik.util.ProgressThread;

public class ProgressDialog extends JDialog implements ActionListener {

    protected ProgressThread thread;
    private Object result;

    private JLabel label;
    private JProgressBar progress;

    public ProgressDialog(SleuthFrame frame) {
        super(frame);
        
        label= new JLabel("Connecting to server...");

        JButton but_cancel = new JButton("Cancel");
        but_cancel.addActionListener(this);

        // The maximum starts at 0, so the bar has no range until setMaximum is called.
        progress = new JProgressBar(JProgressBar.HORIZONTAL,0,0);
        
        JPanel contents = new JPanel();
        contents.setLayout(new BorderLayout());

        contents.add(label,BorderLayout.NORTH);
        contents.add(progress,BorderLayout.CENTER);
        contents.add(but_cancel,BorderLayout.SOUTH);

        setContentPane(contents);
        setModal(true);
        setSize(250,100);
        frame.setCentered(this);
        setTitle("Progress Dialog");
    }

    /**
     * Only the Cancel button is registered, so any action means cancel: the worker, if there is
     * one, is asked to stop, and the dialog closes without waiting for it.
     */
    public void actionPerformed(ActionEvent e) {
        if(thread != null) { thread.stopPlease(); }
        dispose();
    }

    public synchronized void setLabel(String text) {
        label.setText(text);
    }

    public synchronized void setMaximum(int maximum) {
        progress.setMaximum(maximum);
    }

    public synchronized void setProgressValue(int value) {
        progress.setValue(value);
    }
    
    public synchronized void setResult(Object result) { this.result=result; }
    
    public Object getResult() { return result; }
}
