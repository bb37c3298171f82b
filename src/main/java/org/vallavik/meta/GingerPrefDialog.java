/*
 * Builds a modal Swing form from a GingerPrefs object, copying each stored setting into a radio
 * button, check box or float field and laying them out in three titled panels above a Cancel/Okay
 * row. Because the dialog is modal, a caller's setVisible(true) returns only after a button or the
 * window closes it. actionPerformed records through the accepted flag whether Okay was used, and
 * the caller then calls setPrefs to copy the widgets back. The whole-brain mask setting has no
 * control here and is passed through unchanged.
 */
package org.vallavik.meta;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.vallavik.gui.JFloatField;

/**
 * GingerALE's preferences dialog (modal). It shows the stored values; setPrefs writes the
 * choices back when the dialog was closed with Okay.
 */
public class GingerPrefDialog extends JDialog implements ActionListener {
	/**
	 * Each radio pair is put in its own ButtonGroup in the constructor, so picking one clears its
	 * partner, and each pair maps to a single boolean in prefs.
	 */
	private JRadioButton renvarel = new JRadioButton("Renvarel");
	private JRadioButton mni = new JRadioButton("MNI");
	private JRadioButton smaller = new JRadioButton("More Conservative (Smaller)");
	private JRadioButton bigger = new JRadioButton("Less Conservative (Larger)");
	private JCheckBox userFWHM = new JCheckBox("Fixed FWHM (mm)");
	/**
	 * The float fields are filled even when their check box is off, and setPrefs writes box and
	 * number back separately, so a value typed while unchecked is still stored.
	 */
	private JFloatField fwhm = new JFloatField(1, "", 5);
	private JCheckBox addFWHM = new JCheckBox("Additional FWHM (mm)");
	private JFloatField additional = new JFloatField(1, "", 5);
	private JCheckBox showFDR = new JCheckBox("Offer FDR thresholds");
	private JCheckBox grayLabels = new JCheckBox("Label clusters with nearest gray matter");
	private JCheckBox updates = new JCheckBox("Check for updates at start");
	private JCheckBox saveALE = new JCheckBox("ALE image");
	private JCheckBox saveP = new JCheckBox("P value image");
	private JCheckBox saveZ = new JCheckBox("Z score image");
	private JCheckBox saveThreshold = new JCheckBox("Thresholded image");
	private JCheckBox saveClusters = new JCheckBox("Cluster image");
	private JCheckBox saveSummary = new JCheckBox("Cluster summary (.txt)");
	private JCheckBox saveExcel = new JCheckBox("Cluster table (.xls)");
	private JButton okay = new JButton("Okay");
	private JButton cancel = new JButton("Cancel");
	/**
	 * Stays false unless Okay fires actionPerformed; closing the window by its own control never
	 * reaches actionPerformed, so it counts as Cancel.
	 */
	private boolean accepted = false;

	public GingerPrefDialog(JFrame frame, GingerPrefs prefs) {
		super(frame, "GingerALE Preferences", true);
		ButtonGroup space = new ButtonGroup();
		space.add(renvarel);
		space.add(mni);
		ButtonGroup size = new ButtonGroup();
		size.add(smaller);
		size.add(bigger);
		// Setting both members from one boolean leaves exactly one selected: true selects
		// Renvarel, false selects MNI.
		renvarel.setSelected(prefs.isRenvarel());
		mni.setSelected(!prefs.isRenvarel());
		smaller.setSelected(prefs.isMaskConservative());
		bigger.setSelected(!prefs.isMaskConservative());
		userFWHM.setSelected(prefs.userChosenFWHM());
		fwhm.setFloat((float)prefs.getFWHM());
		addFWHM.setSelected(prefs.allowFWHMAdditional());
		additional.setFloat((float)prefs.getFWHMAdditional());
		showFDR.setSelected(prefs.showFDR());
		grayLabels.setSelected(prefs.getGrayLabels());
		updates.setSelected(prefs.getCheckForUpdates());
		saveALE.setSelected(prefs.saveALE());
		saveP.setSelected(prefs.savePValues());
		saveZ.setSelected(prefs.saveZScores());
		saveThreshold.setSelected(prefs.saveThreshold());
		saveClusters.setSelected(prefs.saveClusters());
		saveSummary.setSelected(prefs.saveSummary());
		saveExcel.setSelected(prefs.saveExcel());

		// Zero rows with two columns lets rows grow as needed; the seven-item Analysis and Output
		// panels each leave the last cell of their fourth row empty.
		JPanel mask = new JPanel(new GridLayout(0, 2));
		mask.setBorder(BorderFactory.createTitledBorder("Mask"));
		mask.add(renvarel); mask.add(mni);
		mask.add(smaller); mask.add(bigger);
		JPanel ale = new JPanel(new GridLayout(0, 2));
		ale.setBorder(BorderFactory.createTitledBorder("Analysis"));
		ale.add(userFWHM); ale.add(fwhm);
		ale.add(addFWHM); ale.add(additional);
		ale.add(showFDR); ale.add(grayLabels);
		ale.add(updates);
		JPanel save = new JPanel(new GridLayout(0, 2));
		save.setBorder(BorderFactory.createTitledBorder("Output Files"));
		save.add(saveALE); save.add(saveP); save.add(saveZ); save.add(saveThreshold);
		save.add(saveClusters); save.add(saveSummary); save.add(saveExcel);
		JPanel center = new JPanel(new BorderLayout());
		center.add(mask, BorderLayout.NORTH);
		center.add(ale, BorderLayout.CENTER);
		center.add(save, BorderLayout.SOUTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancel);
		buttons.add(okay);
		okay.addActionListener(this);
		cancel.addActionListener(this);
		// Pressing Enter anywhere in the dialog activates Okay.
		getRootPane().setDefaultButton(okay);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Sizes the dialog to its components' preferred sizes, so it must follow every add above.
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		// Only the Okay button makes this true; Cancel sets it false again.
		accepted = (e.getSource() == okay);
		setVisible(false);
		// The widgets keep their state after dispose, which is what lets setPrefs read them once
		// the dialog is gone.
		dispose();
	}

	/** Writes the choices into prefs if the dialog was closed with Okay. */
	public void setPrefs(GingerPrefs prefs) {
		// Returning here leaves prefs untouched after Cancel or a window close.
		if(!accepted) return;
		// The current whole-brain value is read from prefs and handed straight back so this call
		// does not change it.
		prefs.setMask(renvarel.isSelected(), prefs.isMaskWholeBrain(), smaller.isSelected());
		prefs.userChosenFWHM(userFWHM.isSelected());
		prefs.setFWHM(fwhm.getFloat());
		prefs.allowFWHMAdditional(addFWHM.isSelected());
		prefs.setFWHMAdditional(additional.getFloat());
		prefs.showFDR(showFDR.isSelected());
		prefs.setGrayLabels(grayLabels.isSelected());
		prefs.setCheckForUpdates(updates.isSelected());
		prefs.saveALE(saveALE.isSelected());
		prefs.savePValues(saveP.isSelected());
		prefs.saveZScores(saveZ.isSelected());
		prefs.saveThreshold(saveThreshold.isSelected());
		prefs.saveClusters(saveClusters.isSelected());
		prefs.saveSummary(saveSummary.isSelected());
		prefs.saveExcel(saveExcel.isSelected());
	}
}
