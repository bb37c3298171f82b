/*
 * Swing form that gathers an isotope, a calibration factor, an initial activity, and syringe and
 * dead volumes. On Enter or a button action it hands these, with the current time, to a new
 * DialogLauncher and starts it. Every component gets this frame as key listener, so Enter works
 * wherever focus is. Each request reads the form afresh, so each press creates another launcher.
 */
package org.vallavik.other;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.vallavik.gui.JFloatField;

public class AtomicClock extends JFrame implements ActionListener, KeyListener {
    
    public static void main(String[] args) {
        new AtomicClock();
    }

    private JRadioButton o15;
    private JRadioButton c11;
    private JRadioButton n13;
    private JRadioButton f18;

    private JFloatField initial;
    private JFloatField calibration;
    private JFloatField syringe;
    private JFloatField dead;

    private JButton startButton;

    public AtomicClock() {

        JLabel isotopeL = new JLabel("Isotope:");
        JLabel calibrationL = new JLabel("Calibration factor:");
        JLabel activityL = new JLabel("Initial Activity:");
        JLabel syringeL = new JLabel("Syringe volme (cc):");
        JLabel deadL = new JLabel("Dead volume (cc):");

        o15 = new JRadioButton("O-15", true);
        c11 = new JRadioButton("C-11", false);
        n13 = new JRadioButton("N-13", false);
        f18 = new JRadioButton("F-18", false);

        // Grouping makes the four isotope buttons mutually exclusive, with O-15 selected at start.
        ButtonGroup isotopes = new ButtonGroup();
        isotopes.add(c11);
        isotopes.add(n13);
        isotopes.add(o15);
        isotopes.add(f18);

        initial = new JFloatField();
        initial.setText("");
        calibration = new JFloatField(1f);
        syringe = new JFloatField(1f);
        dead = new JFloatField(0f);

        startButton = new JButton("Start countdown");
        JLabel startLabel = new JLabel("Press Enter to Start", SwingConstants.CENTER);

        // Labels sit in column 0 on rows 0 and 2 to 5, and the isotope buttons fill a two-by-two
        // block in columns 1 and 2. Each field spans those two columns on its label's row, and the
        // hint spans all three columns on row 6.
        JPanel layout = new JPanel(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.insets = new Insets(5, 5, 5, 5);

        grid.gridheight = 1;
        grid.gridwidth = 1;

        grid.weightx = 1;
        grid.weighty = 1;

        grid.gridx = 0;

        // Axis
        grid.gridy = 0;
        layout.add(isotopeL, grid);
        grid.gridy = 2;
        layout.add(calibrationL, grid);
        grid.gridy = 3;
        layout.add(activityL, grid);
        grid.gridy = 4;
        layout.add(syringeL, grid);
        grid.gridy = 5;
        layout.add(deadL, grid);

        // Tracers
        grid.gridx = 1;
        grid.gridy = 0;
        layout.add(o15, grid);
        grid.gridy = 1;
        layout.add(c11, grid);
        grid.gridx = 2;
        grid.gridy = 0;
        layout.add(n13, grid);
        grid.gridy = 1;
        layout.add(f18, grid);

        // Fields
        grid.gridwidth = 2;

        grid.gridx = 1;
        grid.gridy = 2;
        layout.add(calibration, grid);
        grid.gridy = 3;
        layout.add(initial, grid);
        grid.gridy = 4;
        layout.add(syringe, grid);
        grid.gridy = 5;
        layout.add(dead, grid);

        // start hint, centered
        grid.gridwidth = 3;
        grid.gridx = 0;
        grid.gridy = 6;
        layout.add(startLabel, grid);

        this.setContentPane(layout);
        pack();

        // add listeners
        isotopeL.addKeyListener(this);
        calibrationL.addKeyListener(this);
        activityL.addKeyListener(this);
        syringeL.addKeyListener(this);
        deadL.addKeyListener(this);

        o15.addKeyListener(this);
        c11.addKeyListener(this);
        n13.addKeyListener(this);
        f18.addKeyListener(this);

        initial.addKeyListener(this);
        calibration.addKeyListener(this);
        syringe.addKeyListener(this);
        dead.addKeyListener(this);

        this.startButton.addKeyListener(this);
        this.startButton.addActionListener(this);

        startLabel.addKeyListener(this);

        layout.addKeyListener(this);

        // Puts the cursor in the initial activity field, the one left blank for input.
        initial.grabFocus();

        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setTitle("Atomic Clock");
        this.setResizable(false);

        this.setVisible(true);
    }

    @Override
    public void keyReleased(KeyEvent e) {}

    @Override
    public void keyTyped(KeyEvent e) {}

    @Override
    public void keyPressed(KeyEvent e) {
        // Only Enter ('\n') starts a countdown; other keys are ignored.
        if (e.getKeyChar() != '\n') {
            return;
        }

        this.showDialog();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.showDialog();
    }

    private void showDialog() {

        // Taken before the fields are read, so the countdown is measured from the moment of the
        // request.
        long start = System.currentTimeMillis();

        String isotopeName = "N/A";
        // These defaults (half-life 1 s, name "N/A") remain only if no isotope button is selected.
        double halfLifeSeconds = 1;

        if (o15.isSelected()) {

            isotopeName = o15.getText();
            // Each half-life is a value divided by 18 in double, e.g. 2196 / 18d = 122.0 s; the
            // other branches give 598.0, 1223.0 and 6588.0.
            halfLifeSeconds = 2196 / 18d;
        } else if (n13.isSelected()) {

            isotopeName = n13.getText();
            halfLifeSeconds = 10764 / 18d;
        } else if (c11.isSelected()) {

            isotopeName = c11.getText();
            halfLifeSeconds = 22014 / 18d;
        } else if (f18.isSelected()) {

            isotopeName = f18.getText();
            halfLifeSeconds = 118584 / 18d;
        }

        double init = initial.getFloat();
        double cali = calibration.getFloat();

        double syringeVolume = syringe.getFloat();
        double deadVolume = dead.getFloat();

        // Fraction of the syringe that can be injected, e.g. 10 cc with 0.5 cc dead volume gives
        // 0.95. The division is in double, so a syringe volume of 0 gives NaN or an infinity
        // instead of throwing.
        double injectable = (syringeVolume - deadVolume) / syringeVolume;

        DialogLauncher launch = new DialogLauncher();
        launch
                .setParams(this, isotopeName, halfLifeSeconds, start, init, cali,
                        injectable);
        launch.start();
    }
}
