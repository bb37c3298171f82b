package org.vallavik.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.vallavik.util.ProgressThread;

/**
 * Modal progress dialog that is the View of a ProgressThread: each update shows the thread's
 * progress and progress string, and the dialog closes once the thread is done. Cancel asks the
 * thread to stop.
 */
public class DialogView extends JDialog implements View, ActionListener {

    /**
     * Bar resolution: a progress of 0.4567 shows as 457 of 1000.
     */
    private static final int MAX = 1000;

    protected ProgressThread thread;
    private JLabel label = new JLabel(" ");
    private JProgressBar progress = new JProgressBar(0, MAX);

    public DialogView(Frame owner){
        super(owner);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        JPanel contents = new JPanel(new BorderLayout(5, 5));
        contents.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contents.add(label, BorderLayout.NORTH);
        contents.add(progress, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(cancel);
        contents.add(buttons, BorderLayout.SOUTH);
        setContentPane(contents);
        setModal(true);
        // The close box does nothing; only Cancel or a finished thread closes the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setSize(300, 130);
    }

    public void setThread(ProgressThread thread){
        this.thread = thread;
    }

    /**
     * Does not show the dialog once its thread is already done, so a fast thread cannot leave
     * a modal dialog open.
     */
    @Override
    public void setVisible(boolean b){
        // A modal show blocks until dispose. If the thread finished first, its closing update has
        // already run.
        if(b && thread != null && thread.isDone())
            return;
        super.setVisible(b);
    }

    public void update(String threadName){
        // Updates come from the worker thread. The thread is read once, and the Swing work runs on
        // the event thread.
        final ProgressThread t = thread;
        if(t == null)
            return;
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                if(t.isDone()){
                    dispose();
                    return;
                }
                label.setText(t.getProgressString());
                progress.setValue((int)Math.round(MAX * t.getProgress()));
            }
        });
    }

    public void actionPerformed(ActionEvent e){
        if(thread != null)
            thread.stopPlease();
        // Stopping is requested, not awaited; the dialog closes at once.
        dispose();
    }
}
