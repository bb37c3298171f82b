/*
 * Non-modal dialog that shows elapsed time and the decayed activity of a tracer since a start
 * time. The constructor lays out read-only fields, fills them once for the start time and creates
 * an AtomicTimer bound to this dialog; start must be called separately to run it. update
 * recomputes everything from the system clock. Escape and closing the window both call stopPlease
 * on the timer. All inputs are final fields, so the shown values depend only on the time passed
 * in.
 */
package org.vallavik.other;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.vallavik.gui.View;

// timer updates come from a separate thread
// fields are only updated when their text changed
// the thread is stopped when the window closes

class AtomicDialog extends JDialog implements View, KeyListener, WindowListener {

    private AtomicTimer thread;
    /**
     * ln 2 appears in the decay exponent; decimalS and decimalNum are the decimal places for
     * seconds and for activities.
     */
    private final double ln2 = Math.log(2);
    private final int decimalS = 1;
    private final int decimalNum = 3;

    private final double half;
    private final double calibration;
    private final double activation;
    private final double injectableFraction;
    private final long startTime;

    private JTextField elapsed;
    private JTextField totalActivity;
    private JTextField injectableActivity;

    /**
     * startingTime is a System.currentTimeMillis value, and injectable is the fraction of total
     * activity reported as injectable; a zero half-life makes the exponent undefined.
     */
    public AtomicDialog(JFrame frame, String isotope, double halfLifeSeconds,
            long startingTime, double initialActivation, double calibrationFactor,
            double injectable) {
        super(frame);

        this.addWindowListener(this);
        this.setResizable(false);

        half = halfLifeSeconds;
        startTime = startingTime;
        activation = initialActivation;
        calibration = calibrationFactor;
        injectableFraction = injectable;

        JLabel isotopeL = new JLabel("Isotope:");
        JTextField isotopeName = new JTextField(isotope);
        JLabel halfLifeL = new JLabel("Half life seconds:");
        JTextField halfLife = new JTextField(round(halfLifeSeconds, decimalS));
        JLabel elapsedL = new JLabel("Elapsed seconds:");
        elapsed = new JTextField();
        JLabel initialL = new JLabel("Initial activity:");
        JTextField initial = new JTextField(round(activation, decimalNum));
        JLabel totalL = new JLabel("Total activity:");
        totalActivity = new JTextField();
        JLabel injectableL = new JLabel("Injectable activity:");
        injectableActivity = new JTextField();

        // Colours are captured before setEditable(false) and put back afterwards, so the read-only
        // fields keep the look of an editable field.
        Color back = isotopeName.getBackground();
        Color fore = isotopeName.getForeground();
        isotopeName.setEditable(false);
        halfLife.setEditable(false);
        elapsed.setEditable(false);
        initial.setEditable(false);
        totalActivity.setEditable(false);
        injectableActivity.setEditable(false);
        isotopeName.setBackground(back);
        halfLife.setBackground(back);
        elapsed.setBackground(back);
        initial.setBackground(back);
        totalActivity.setBackground(back);
        injectableActivity.setBackground(back);
        isotopeName.setForeground(fore);
        halfLife.setForeground(fore);
        elapsed.setForeground(fore);
        initial.setForeground(fore);
        totalActivity.setForeground(fore);
        injectableActivity.setForeground(fore);

        isotopeName.setHorizontalAlignment(SwingConstants.RIGHT);
        halfLife.setHorizontalAlignment(SwingConstants.RIGHT);
        elapsed.setHorizontalAlignment(SwingConstants.RIGHT);
        initial.setHorizontalAlignment(SwingConstants.RIGHT);
        totalActivity.setHorizontalAlignment(SwingConstants.RIGHT);
        injectableActivity.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel layout = new JPanel(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.insets = new Insets(5, 5, 5, 5);

        grid.gridheight = 1;
        grid.gridwidth = 1;

        grid.weightx = 1;
        grid.weighty = 1;

        // The label column gets weight 0 and the field column weight 1, so extra width goes to the
        // fields.
        grid.weightx = 0;

        grid.gridx = 0;

        // Axis
        grid.gridy = 0;
        layout.add(isotopeL, grid);
        grid.gridy = 1;
        layout.add(halfLifeL, grid);
        grid.gridy = 2;
        layout.add(elapsedL, grid);
        grid.gridy = 3;
        layout.add(initialL, grid);
        grid.gridy = 4;
        layout.add(totalL, grid);
        grid.gridy = 5;
        layout.add(injectableL, grid);

        grid.weightx = 1;

        grid.gridx = 1;
        grid.gridy = 0;
        layout.add(isotopeName, grid);
        grid.gridy = 1;
        layout.add(halfLife, grid);
        grid.gridy = 2;
        layout.add(elapsed, grid);
        grid.gridy = 3;
        layout.add(initial, grid);
        grid.gridy = 4;
        layout.add(totalActivity, grid);
        grid.gridy = 5;
        layout.add(injectableActivity, grid);

        grid.gridwidth = 2;
        grid.gridx = 0;
        grid.gridy = 6;
        grid.insets = new Insets(5, 5, 5, 5);
        layout.add(new JLabel("Press Escape to Close", SwingConstants.CENTER), grid);

        this.setContentPane(layout);

        isotopeName.addKeyListener(this);
        halfLife.addKeyListener(this);
        elapsed.addKeyListener(this);
        initial.addKeyListener(this);
        totalActivity.addKeyListener(this);
        injectableActivity.addKeyListener(this);

        // Must run after the three changing fields exist; at the start time, elapsed shows 0.0 and
        // total activity equals calibration times initial activity.
        updateActivity(startTime);

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.setModal(false);
        // Same size and position as the parent frame, so the dialog covers it.
        this.setSize(frame.getSize());
        this.setLocation(frame.getLocation());

        thread = new AtomicTimer(this);
    }

    public void start() {
        thread.start();
    }

    @Override
    public void keyReleased(KeyEvent e) {}

    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void keyPressed(KeyEvent e) {
        // VK_ESCAPE's code 27 equals the Escape character, so the typed character can be compared
        // with it directly.
        if (e.getKeyChar() != KeyEvent.VK_ESCAPE) {
            return;
        }

        // dispose does not fire windowClosing, so the timer is stopped explicitly here.
        thread.stopPlease();
        this.dispose();
    }

    @Override
    public void windowOpened(WindowEvent e) {}

    @Override
    public void windowClosing(WindowEvent e) {
        // Fires when the user closes the window; DISPOSE_ON_CLOSE then disposes it.
        thread.stopPlease();
    }

    @Override
    public void windowClosed(WindowEvent e) {}

    @Override
    public void windowIconified(WindowEvent e) {}

    @Override
    public void windowDeiconified(WindowEvent e) {}

    @Override
    public void windowActivated(WindowEvent e) {}

    @Override
    public void windowDeactivated(WindowEvent e) {}

    @Override
    public void update(String name) {
        // The name argument is ignored; every call recomputes from the current clock.
        updateActivity(System.currentTimeMillis());
    }

    // formats d with the given number of decimal digits
    private String round(double d, int digits) {
        // Scales by 10 to the power digits, rounds to an integer and reinserts the point: 122.0
        // with 1 digit gives 1220 and then "122.0".
        int mult = 1;
        for (int i = 0; i < digits; i++) {
            mult *= 10;
        }

        int rounded = (int) Math.round(d * mult);

        String s = "" + rounded;
        // Left zero-padding keeps at least one digit before the point: 0.004 with 3 digits rounds
        // to 4, pads to "0004" and yields "0.004".
        while (s.length() < digits + 1) {
            s = "0" + s;
        }
        String ordi = s.substring(0, s.length() - digits);
        String mant = s.substring(s.length() - digits, s.length());

        if (digits == 0) {
            return ordi;
        } else {
            return ordi + "." + mant;
        }
    }

    public void updateActivity(long currentTime) {

        // Elapsed seconds since startTime, from the millisecond difference.
        double delta = (currentTime - startTime) / 1000d;
        String elapS = round(delta, decimalS);
        if (!elapsed.getText().equals(elapS)) {
            elapsed.setText(elapS);
        }

        // Exponential decay: after one half-life the factor is 0.5, so with calibration 1, initial
        // activity 10 and half-life 122 s, the total at 122 s shows "5.000".
        double exponent = -1.0d * ln2 * delta / half;
        double totalAct = calibration * activation * Math.pow(Math.E, exponent);
        String totalS = round(totalAct, decimalNum);
        if (!totalActivity.getText().equals(totalS)) {
            totalActivity.setText(totalS);
        }

        // With an injectable fraction of 0.95, that total gives "4.750".
        double injAct = totalAct * injectableFraction;
        String injectS = round(injAct, decimalNum);
        if (!injectableActivity.getText().equals(injectS)) {
            injectableActivity.setText(injectS);
        }
    }
}
