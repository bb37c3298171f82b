/*
 * Carries the settings for one AtomicDialog from the caller to a separate thread. setParams stores
 * them in fields, and run builds the dialog from those fields, shows it and calls its start.
 * setParams must come before Thread.start, because run reads the fields only once, and a later
 * setParams cannot reach a dialog that is already built.
 */
package org.vallavik.other;

import javax.swing.JFrame;

/**
 * Opens an AtomicDialog countdown from its own thread, so the clock's window returns at once.
 */
public class DialogLauncher extends Thread {

    private JFrame frame;
    private String isotope;
    private double halfLifeSeconds;
    private long startingTime;
    private double initialActivation;
    private double calibrationFactor;
    private double injectable;

    /**
     * Names the thread so it can be told apart from other threads when listing them.
     */
    public DialogLauncher() {
        setName("Dialog Launcher");
    }

    public void setParams(JFrame frame, String isotope, double halfLifeSeconds,
            long startingTime, double initialActivation, double calibrationFactor,
            double injectable) {
        this.frame = frame;
        this.isotope = isotope;
        this.halfLifeSeconds = halfLifeSeconds;
        this.startingTime = startingTime;
        this.initialActivation = initialActivation;
        this.calibrationFactor = calibrationFactor;
        this.injectable = injectable;
    }

    @Override
    public void run() {
        AtomicDialog dialog = new AtomicDialog(frame, isotope, halfLifeSeconds, startingTime,
                initialActivation, calibrationFactor, injectable);
        dialog.setVisible(true);
        dialog.start();
    }
}
