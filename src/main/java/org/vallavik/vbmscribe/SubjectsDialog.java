/*
 * Dialog that edits a Population across three tabs: a description panel, a diagnosis panel built
 * here, and an external-assessments panel. The constructor fills each tab from the given
 * population when it is not null, then picks the help text for the first tab. Choosing a diagnosis
 * adds it to two parallel lists, diagnoses and their ICD codes, kept aligned by index so Remove
 * drops both rows. OK writes every tab's values into the population taken from the description
 * panel and stores it as the result. Cancel sets the result to null, and both buttons dispose the
 * help window and the dialog.
 */
package org.vallavik.vbmscribe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.ScrollList;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.scribe.ICDCodeLookup;
import org.vallavik.scribe.ScribeFrame;
import org.vallavik.scribe.ScribeHelp;

/**
 * Dialog to enter or edit a subject group, in three tabs: the description, the diagnosis with
 * its ICD codes, and the external assessments. get_updated gives the group after OK, null after
 * Cancel.
 */
public class SubjectsDialog extends JDialog implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The owning frame supplies the choice lists, the coding level, the help language and
	 * centering, and records diagnoses typed in by the user.
	 */
	public ScribeFrame father;
	/**
	 * Read only to fill the fields; null opens the dialog with empty fields.
	 */
	private Population population;
	/**
	 * Result for get_updated: it stays null until OK succeeds and is set back to null by Cancel.
	 */
	private Population updated;

	private JTabbedPane tabs;
	SubjectsDescriptionPanel description;
	private JPanel diagnosisPanel;
	private SubjectsExternalVariablePanelAlt external;
	JButton but_ok, but_cancel;
	private ScribeHelp help;

	/**
	 * Used both when a diagnosis is listed, for its codes, and when OK gathers codes and
	 * descriptions.
	 */
	private ICDCodeLookup icd;
	private JComboBox<String> ch_diagnosis, ch_treatment;
	private ScrollList list_diagnoses;
	/**
	 * Row i of list_codes holds the codes of row i of list_diagnoses, so every add and remove
	 * touches both lists.
	 */
	ScrollList list_codes;
	private JButton but_rem_diag;
	private JLimitedTextField tf_medication, tf_duration, tf_onset;
	/**
	 * Every label made by label(), kept so setFonts can restyle them.
	 */
	private Vector<HtmlLabel> labels = new Vector<HtmlLabel>();

	public SubjectsDialog(ScribeFrame father, Population p) {
		super(father);
		this.father = father;
		this.population = p;
		icd = new ICDCodeLookup(false);
		// The help window must exist before the stateChanged call at the end of the constructor,
		// which fills it.
		help = new ScribeHelp(this, father.getCodingLevel(), father.helpLang);
		help.setVisible(false);

		description = new SubjectsDescriptionPanel(this);
		if (p != null) {
			description.setPopulation(p);
			description.initValues();
		}
		// initDiagnosis reads the population field, so that field must be set before this call.
		initDiagnosis();
		external = new SubjectsExternalVariablePanelAlt(this);
		if (p != null) {
			// Scores, when present, take priority over the bare assessment names.
			if (p.getExternalAssessmentsScores() != null)
				external.setExternalAssessmentAndScores(p.getExternalAssessmentsScores());
			else
				external.setExternal(p.getExternalAssessments());
			external.setDescription(p.externalAssessmentsDescription);
		}

		tabs = new JTabbedPane();
		tabs.addTab("Description", description);
		tabs.addTab("Diagnosis", diagnosisPanel);
		tabs.addTab("External Assessments", external);
		tabs.addChangeListener(this);

		but_ok = new JButton("OK");
		but_ok.addActionListener(this);
		but_cancel = new JButton("Cancel");
		but_cancel.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(but_cancel);
		buttons.add(but_ok);

		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(new Dimension(1000, 680));
		father.setCentered(this);
		// stateChanged ignores its event, so calling it with null picks the help for the tab shown
		// first.
		stateChanged(null);
	}

	private void initDiagnosis() {
		ch_diagnosis = new JComboBox<String>();
		// actionPerformed resets this combo to index 0 after each choice and inserts typed
		// diagnoses just before its last item.
		father.buildBlankListOther(ch_diagnosis, nonNull(father.builder.getDiagnosisScribe()));
		ch_diagnosis.addActionListener(this);
		ch_treatment = new JComboBox<String>();
		father.buildUnknownList(ch_treatment, nonNull(father.builder.getTreatmentStatusScribe()));
		list_diagnoses = new ScrollList();
		list_codes = new ScrollList();
		but_rem_diag = new JButton("Remove");
		but_rem_diag.addActionListener(this);
		tf_medication = new JLimitedTextField(200);
		tf_duration = new JLimitedTextField(50);
		tf_onset = new JLimitedTextField(10);
		ch_diagnosis.setToolTipText("Select each diagnosis of the group; its ICD codes are looked up.");

		diagnosisPanel = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.insets = new Insets(5, 5, 5, 5);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.anchor = GridBagConstraints.NORTHWEST;
		// Rows 0 and 1 span both columns; row 3 holds the two parallel lists, row 4 Remove, rows 5
		// to 8 a label and field each.
		g.gridx = 0; g.gridy = 0; g.gridwidth = 2;
		diagnosisPanel.add(label("Choose each diagnosis of this group (Normals for healthy subjects)."), g);
		g.gridy = 1;
		diagnosisPanel.add(ch_diagnosis, g);
		g.gridwidth = 1; g.gridy = 2; g.weightx = 1;
		diagnosisPanel.add(label("Diagnoses"), g);
		g.gridx = 1;
		diagnosisPanel.add(label("ICD codes"), g);
		// Only row 3 has weighty 1, so the lists take all spare height; weighty goes back to 0 for
		// the rows below.
		g.gridx = 0; g.gridy = 3; g.weighty = 1; g.fill = GridBagConstraints.BOTH;
		diagnosisPanel.add(list_diagnoses, g);
		g.gridx = 1;
		diagnosisPanel.add(list_codes, g);
		g.gridx = 0; g.gridy = 4; g.weighty = 0; g.fill = GridBagConstraints.NONE;
		diagnosisPanel.add(but_rem_diag, g);
		g.fill = GridBagConstraints.HORIZONTAL;
		String[] names = { "Treatment Status", "Medication", "Duration of Illness", "Age of Onset" };
		java.awt.Component[] fields = { ch_treatment, tf_medication, tf_duration, tf_onset };
		for (int i = 0; i < names.length; i++) {
			g.gridx = 0; g.gridy = 5 + i;
			diagnosisPanel.add(label(names[i]), g);
			g.gridx = 1;
			diagnosisPanel.add(fields[i], g);
		}

		if (population != null) {
			String[] d = population.diagnoses;
			// When the diagnoses array is null, a non-empty single Diagnosis string is listed
			// instead.
			if (d == null && population.Diagnosis != null && population.Diagnosis.length() > 0)
				d = new String[] { population.Diagnosis };
			// addDiagnosis skips empty and repeated names, so a name stored twice is listed once.
			for (int i = 0; d != null && i < d.length; i++)
				addDiagnosis(d[i]);
			if (population.treatmentStatus != null)
				ch_treatment.setSelectedItem(population.treatmentStatus);
			tf_medication.setText(population.medication);
			tf_duration.setText(population.durationOfIllness);
			// OK stores -1 for a blank field, so zero or less leaves the field empty.
			if (population.ageOfOnset > 0)
				tf_onset.setText("" + population.ageOfOnset);
		}
	}

	private static String[] nonNull(String[] s) {
		return s == null ? new String[0] : s;
	}

	private HtmlLabel label(String text) {
		HtmlLabel l = new HtmlLabel();
		l.setHtmlColor("Black");
		l.buildHtmlLabel(text);
		labels.add(l);
		return l;
	}

	/** Adds a diagnosis with its ICD codes ("" when the table has none). */
	private void addDiagnosis(String d) {
		// The contains check keeps each diagnosis once, which keeps the two lists aligned row by
		// row.
		if (d == null || d.equals("") || list_diagnoses.contains(d))
			return;
		list_diagnoses.addItem(d);
		list_codes.addItem(icd.getCodes(d));
	}

	public void chooseTab(int i) {
		tabs.setSelectedIndex(i);
	}

	public Object get_updated() {
		return updated;
	}

	public void setFonts(Font f) {
		tabs.setFont(f);
		description.setFonts(f);
		external.setFonts(f);
		for (HtmlLabel l : labels)
			l.setHtmlFont(f);
		ch_diagnosis.setFont(f);
		ch_treatment.setFont(f);
		list_diagnoses.setFont(f);
		list_codes.setFont(f);
		but_ok.setFont(f);
		but_cancel.setFont(f);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Above coding level 1 the help text is left unchanged when tabs switch.
		if (father.getCodingLevel() > 1)
			return;
		int i = tabs.getSelectedIndex();
		// Tab 2, and any index other than 0 or 1, gets the external assessments help.
		if (i == 0)
			help.initVbmSubjectDescription(this);
		else if (i == 1)
			help.initSubjectDiagnoses(this);
		else
			help.initVbmSubjectExternalAssessments(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (ch_diagnosis.equals(src)) {
			String d = (String) ch_diagnosis.getSelectedItem();
			// A non-empty typed name is marked as a local change, added to the VBM list for
			// anatomical or resting-state papers and to the functional list otherwise, and offered
			// in the combo from then on.
			if ("Other".equals(d)) {
				d = JOptionPane.showInputDialog(this, "Please enter the new diagnosis.", "New Diagnosis", JOptionPane.INFORMATION_MESSAGE);
				if (d != null && !d.equals("")) {
					father.setLocalChanges(true);
					if (father.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || father.getLocalPaperType() == Paper.PAPER_TYPE_REST)
						father.addToVbmList("diagnosis", d);
					else
						father.addToFuncList("diagnosis", d);
					ch_diagnosis.insertItemAt(d, ch_diagnosis.getItemCount() - 1);
				}
			}
			// A cancelled or empty entry leaves d null or "", which addDiagnosis ignores.
			addDiagnosis(d);
			// Resetting to index 0 fires this handler again; the index check keeps that second
			// call from resetting once more.
			if (ch_diagnosis.getSelectedIndex() != 0)
				ch_diagnosis.setSelectedIndex(0);
		} else if (but_rem_diag.equals(src)) {
			int i = list_diagnoses.getSelectedIndex();
			if (i >= 0) {
				list_diagnoses.removeItemAt(i);
				list_codes.removeItemAt(i);
			}
		} else if (but_ok.equals(src)) {
			// Either panel can refuse its input and keep the dialog open; with ||, the description
			// panel is checked only after the external panel passes.
			if (!external.updatePopulation() || !description.updatePopulation())
				return;
			Population p = description.getPopulation();
			String[] d = list_diagnoses.getItems();
			p.diagnoses = d;
			// Diagnosis keeps the first entry, or "None" for an empty list, beside the full array.
			p.Diagnosis = d.length > 0 ? d[0] : "None";
			Vector<String> codes = new Vector<String>();
			// Codes of listed diagnoses known to the lookup are collected in list order; for
			// example, diagnoses with two codes and one code give three entries, with descriptions
			// at the same indices.
			for (int i = 0; i < d.length; i++)
				if (icd.containsDiagnosis(d[i]))
					codes.addAll(java.util.Arrays.asList(icd.getSpecificCodes(d[i])));
			p.icdGeneralCode = codes.toArray(new String[codes.size()]);
			p.icdGeneralDescription = new String[codes.size()];
			for (int i = 0; i < codes.size(); i++)
				p.icdGeneralDescription[i] = icd.getSpecificDescriptionByCode(codes.get(i));
			// IDC holds the first collected code, or "" when there is none.
			p.IDC = codes.isEmpty() ? "" : codes.get(0);
			p.treatmentStatus = (String) ch_treatment.getSelectedItem();
			p.medication = tf_medication.getText();
			p.durationOfIllness = tf_duration.getText();
			try {
				// A blank field is stored as -1; text that is not a number keeps the dialog open
				// on the Diagnosis tab.
				p.ageOfOnset = tf_onset.getText().trim().equals("") ? -1f : Float.parseFloat(tf_onset.getText().trim());
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Age of onset must be a number.");
				chooseTab(1);
				return;
			}
			ExternalAssessmentWithScores[] ea = external.getExternalAssessmentAndScores();
			p.setExternalAssessmentsScores(ea);
			// Names are taken from the scores, so both stored forms list the same assessments in
			// the same order.
			String[] names = new String[ea.length];
			for (int i = 0; i < ea.length; i++)
				names[i] = ea[i].getAssessment();
			p.setExternalAssessments(names);
			p.externalAssessmentsDescription = external.getDescription();
			// updated is set only here, after every field has been written.
			updated = p;
			help.dispose();
			dispose();
		} else if (but_cancel.equals(src)) {
			updated = null;
			help.dispose();
			dispose();
		}
	}
}
