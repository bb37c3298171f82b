package org.vallavik.vbmscribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JFloatField;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.scribe.ScribeFrame;
import org.vallavik.util.LimitedDocument;

public class SubjectsDescriptionPanel extends JPanel implements ItemListener, DocumentListener
{
	int TextSize = 12;

	protected JPanel pan_population;

	protected JPanel ageClassPanel;
	
	protected HtmlLabel lblAgeClass;

	protected HtmlLabel lab_diagn, lab_total_subj, lab_males, lab_fem, lab_righh, lab_lefh, lab_age, lab_age_end, lab_mean_age, lab_race, lab_natLang,
					lab_count, lab_lab, lab_desc_subj, lab_dec, lab_gender, lab_ages, descriptionLbl;
	
	protected JCheckBox[] cbAgeClassification;
	
	protected JComboBox<String> ch_nat_lang;
	protected JComboBox<String> ch_hand = new JComboBox<String>();
	protected JComboBox<String> ch_gender = new JComboBox<String>();
	protected JFloatField ta_tot_subj;
	protected JLimitedTextField ta_males;
	protected JLimitedTextField ta_femal;
	protected JLimitedTextField ta_righH;
	protected JLimitedTextField ta_lefthand;
	protected JFloatField ta_age_range;
	protected JFloatField ta_age_end;
	protected JFloatField ta_mean_age;

	protected JLimitedTextField tf_name;

	private ScrollText description;
	protected String os = System.getProperty("os.name");

	ScribeFrame sframe;
	SubjectsDialog subjDialog;

	Population population;
	
    protected HtmlLabel genderRatioLbl;
    protected HtmlLabel handednessRatioLbl;
	private JLimitedTextField genderRatio;
    private JLimitedTextField handednessRatio;
    private boolean hideNewGUI;
    

	/**
	 * hideNewGUI is copied before init() and initLayout() run, because both decide from it whether
	 * the age classification widgets exist.
	 */
	public SubjectsDescriptionPanel(SubjectsDialog popd)
	{
		super();
		this.subjDialog = popd;
		this.sframe = popd.father;
		this.hideNewGUI = sframe.hideNewGUI;
		
		init();
		initLayout();
	}

	/**
	 * Setup the GUI forms to be used on this panel.
	 */
	void init()
	{
		if (!hideNewGUI) {
			this.lblAgeClass = new HtmlLabel();
			this.lblAgeClass.setHtmlColor("Black");
			this.lblAgeClass.buildHtmlLabel("<html>Select applicable age classification (can select more then one).</html>");
		}
		
		this.lab_diagn = new HtmlLabel();
		this.lab_diagn.setHtmlColor("Black");
		this.lab_diagn.buildHtmlLabel("<html>Enter a brief name for your subject group. If it is a subgroup, format it as follows:<br> &nbsp;&nbsp;&nbsp;&nbsp;\"Subgroup of [Main Group], unique feature of the subgroup\".</html>");

		this.lab_gender = new HtmlLabel();
		this.lab_gender.setHtmlColor("Black");
		this.lab_gender.buildHtmlLabel("Gender");

		this.lab_total_subj = new HtmlLabel();
		this.lab_total_subj.setHtmlColor("Black");
		this.lab_total_subj.buildHtmlLabel("Total Number of Subjects");

		this.lab_righh = new HtmlLabel();
		this.lab_righh.setHtmlColor("Black");
		this.lab_righh.buildHtmlLabel("Handedness");

		this.lab_age = new HtmlLabel();
		this.lab_age.setHtmlColor("Black");
		this.lab_age.buildHtmlLabel("Min Age");

		this.lab_age_end = new HtmlLabel();
		this.lab_age_end.setHtmlColor("Black");
		this.lab_age_end.buildHtmlLabel("Max Age");

		this.lab_mean_age = new HtmlLabel();
		this.lab_mean_age.setHtmlColor("Black");
		this.lab_mean_age.buildHtmlLabel("Mean Age");

		this.lab_natLang = new HtmlLabel();
		this.lab_natLang.setHtmlColor("Black");
		this.lab_natLang.buildHtmlLabel("Native Language");

		this.lab_desc_subj = new HtmlLabel();
		this.lab_desc_subj.setHtmlColor("Black");
		this.lab_desc_subj.buildHtmlLabel("Number of Subjects");

		this.lab_ages = new HtmlLabel();
		this.lab_ages.setHtmlColor("Black");
		this.lab_ages.buildHtmlLabel("Ages of Subjects");
		
		this.descriptionLbl = new HtmlLabel();
		this.descriptionLbl.setText("Provide Short Description");
		
		this.ch_nat_lang = new JComboBox<String>();
		this.ch_nat_lang.addItemListener(this);
		this.ta_tot_subj = new JFloatField(2, "", 5);
		this.ta_males = new JLimitedTextField(new LimitedDocument(5));
		this.ta_femal = new JLimitedTextField(new LimitedDocument(5));
		this.ta_righH = new JLimitedTextField(new LimitedDocument(5));
		this.ta_lefthand = new JLimitedTextField(new LimitedDocument(5));
		this.ta_age_range = new JFloatField(2, "", 5);
		// Only the minimum and maximum fields drive the automatic age classification. The mean age
		// field has no listener.
		this.ta_age_range.getDocument().addDocumentListener(this);
		this.ta_age_end = new JFloatField(2, "", 5);
		this.ta_age_end.getDocument().addDocumentListener(this);
		this.ta_mean_age = new JFloatField(1, "", 5);

		this.tf_name = new JLimitedTextField(new LimitedDocument(100));

		if (!hideNewGUI) {
			// The Age Classification Panel that contains checkboxes for each age classification
			this.ageClassPanel = new JPanel(new GridLayout(2, 4, 5, 5));
			
			// Seven slots, indexed by the Population AGE_CLASS constants. getAgeClassification()
			// uses the same size.
			this.cbAgeClassification = new JCheckBox[7];
			this.cbAgeClassification[Population.AGE_CLASS_INFANT] = new JCheckBox("Infant (0-2 years)");
			this.cbAgeClassification[Population.AGE_CLASS_CHILD] = new JCheckBox("Child (3-7 years)");
			this.cbAgeClassification[Population.AGE_CLASS_PREADOL] = new JCheckBox("Pre-Adolescent (8-12 years)");
			this.cbAgeClassification[Population.AGE_CLASS_ADOLESENT] = new JCheckBox("Adolescent (13-17 years)");
			this.cbAgeClassification[Population.AGE_CLASS_EARLY_ADULT] = new JCheckBox("Emerging Adult (18-21 years)");
			this.cbAgeClassification[Population.AGE_CLASS_ADULT] = new JCheckBox("Adult (22-64 years)");
			this.cbAgeClassification[Population.AGE_CLASS_SENIOR] = new JCheckBox("Senior (65+ years)");
			
			this.ageClassPanel.add(cbAgeClassification[Population.AGE_CLASS_INFANT]);
			this.ageClassPanel.add(cbAgeClassification[Population.AGE_CLASS_CHILD]);
			this.ageClassPanel.add(cbAgeClassification[Population.AGE_CLASS_PREADOL]);
			this.ageClassPanel.add(cbAgeClassification[Population.AGE_CLASS_ADOLESENT]);
			this.ageClassPanel.add(cbAgeClassification[Population.AGE_CLASS_EARLY_ADULT]);
			this.ageClassPanel.add(cbAgeClassification[Population.AGE_CLASS_ADULT]);
			this.ageClassPanel.add(cbAgeClassification[Population.AGE_CLASS_SENIOR]);
		}

		this.description = new ScrollText();
		description.setEditable(true);
		description.setRows(5);

		// Gender and handedness ratio fields.
		genderRatioLbl = new HtmlLabel();
		genderRatioLbl.setText("Male/Female Ratio");
		
		handednessRatioLbl = new HtmlLabel();
		handednessRatioLbl.setText("<html>Right-Handed/<br>Left-Handed Ratio</html>");
	
		genderRatio = new JLimitedTextField(new LimitedDocument(20));
		handednessRatio = new JLimitedTextField(new LimitedDocument(20));
		
		this.ch_nat_lang.setToolTipText("Select the native language for your group.");
		this.ch_hand.setToolTipText("Select the handedness for your group.");
		this.ch_gender.setToolTipText("Select the gender for your group.");
		this.ta_tot_subj.setToolTipText("Select the total number of subjects.");
		this.ta_age_range.setToolTipText("Enter the minimum subject age.");
		this.ta_age_end.setToolTipText("Enter the maximum subject age.");
		this.ta_mean_age.setToolTipText("Enter the mean subject age.");
		this.tf_name.setToolTipText("Enter a name for your subject group.");
		this.genderRatio.setToolTipText("Enter the gender ratio.");
		this.handednessRatio.setToolTipText("Enter the handedness ratio.");
		this.description.setToolTip("Describe your subject group.");

	}

	/**
	 * This is where the panel is laid out.
	 */
	void initLayout()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(5,5,5,5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weightx = 1;
		grid.gridheight = 1;
		grid.gridwidth = 6;
		grid.gridx = 0;
		grid.gridy = 0;
		grid.weighty = 0;
		add(this.lab_diagn, grid);
		
		grid.gridy = 1;
		add(this.tf_name, grid);

		grid.gridx = 0;
		grid.gridy = 2;
		grid.gridwidth = 1;
		add(this.lab_total_subj, grid);
		grid.gridx = 1;
		add(this.ta_tot_subj, grid);
		grid.gridx = 2;
		add(this.lab_natLang, grid);
		grid.gridx = 3;
		add(this.ch_nat_lang, grid);
		
		grid.gridx = 0;
		grid.gridy = 3;
		add(this.lab_righh, grid);
		grid.gridx = 1;
		add(this.ch_hand, grid);
		grid.gridx = 2;
		add(this.handednessRatioLbl, grid);
		grid.gridx = 3;
		add(this.handednessRatio, grid);
		
		grid.gridx = 0;
		grid.gridy = 4;
		add(this.lab_gender, grid);
		grid.gridx = 1;
		add(this.ch_gender, grid);
		grid.gridx = 2;
		add(this.genderRatioLbl, grid);
		grid.gridx = 3;
		add(this.genderRatio, grid);
		
		// Building a subpanel for the age values.
		JPanel agePanel = new JPanel(new GridBagLayout());
		GridBagConstraints aGrid = new GridBagConstraints();
		aGrid.insets = new Insets(5,5,5,5);
		agePanel.add(this.lab_age, aGrid);
		aGrid.gridx = 1;
		agePanel.add(this.ta_age_range, aGrid);		
		aGrid.gridx = 2;
		agePanel.add(this.lab_age_end, aGrid);		
		aGrid.gridx = 3;
		agePanel.add(this.ta_age_end, aGrid);		
		aGrid.gridx = 4;
		agePanel.add(this.lab_mean_age, aGrid);		
		aGrid.gridx = 5;
		agePanel.add(this.ta_mean_age, aGrid);
		
		// Add the sub panel back into the main panel.
		grid.gridy = 5;
		grid.gridx = 0;
		grid.gridwidth = 2;
		grid.fill = GridBagConstraints.NONE;
		add(agePanel, grid);
		
		// Rows 6 to 8 hold the classification label and the two-row checkbox panel. The
		// description still starts at row 9, so hiding them only leaves empty rows.
		if (!hideNewGUI) {
			grid.gridwidth = 4;
			grid.gridy = 6;
			add(this.lblAgeClass, grid);
			
			grid.gridheight = 2;
			grid.gridy = 7;
			add(this.ageClassPanel, grid);
		}
		
		grid.gridx = 0;
		grid.gridy = 9;
		grid.gridwidth = 2;
		grid.gridheight = 1;
		add(this.descriptionLbl, grid);
		
		grid.gridheight = 3;
		grid.gridwidth = 4;
		grid.gridy = 10;
		grid.fill = GridBagConstraints.BOTH;
		// Only the description takes extra vertical space when the panel grows.
		grid.weighty = 1;
		grid.weightx = 1;
		add(this.description, grid);
		
		build_widgets();

		if (population != null)
			initValues();
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();

		if (this.ch_nat_lang.equals(src))
		{
			check_lang();
		}
	}

	public void itemStateChanged(ItemEvent e)
	{
		Object src = e.getSource();

		if (this.ch_nat_lang.equals(src))
		{
			check_lang();
		}
	}

	/**
	 * Picking "Other" asks for a new language. A cancelled or blank entry drops the selection back
	 * to the first item. An accepted entry is stored in the frame's list for the current paper
	 * type and selected.
	 */
	void check_lang()
	{
		if (this.ch_nat_lang.getSelectedItem() != null && ((String)this.ch_nat_lang.getSelectedItem()).equals("Other"))
		{
			String newJ = JOptionPane.showInputDialog(this, "Please enter the new Native Language.", "New Native Language", JOptionPane.INFORMATION_MESSAGE);

			if ((newJ != null) && !newJ.equals(""))
			{
				sframe.setLocalChanges(true);
				// Anatomical and resting-state papers keep their vocabulary in the VBM list. Every
				// other paper type uses the functional list.
				if (sframe.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || sframe.getLocalPaperType() == Paper.PAPER_TYPE_REST)
					sframe.addToVbmList("nativeLanguage", newJ);
				else
					sframe.addToFuncList("nativeLanguage", newJ);
				// "Other" is removed and appended again so that it always stays the last entry,
				// after any language the user adds.
				this.ch_nat_lang.removeItem("Other");
				this.ch_nat_lang.addItem(newJ);
				this.ch_nat_lang.addItem("Other");
				this.ch_nat_lang.setSelectedItem(newJ);
			}
			else
				this.ch_nat_lang.setSelectedIndex(0);
		}
	}

	/**
	 * Builds a fresh Population from the form and returns false at the first rejected field. The
	 * previous name is read before the field is replaced so that a rename can be carried into the
	 * experiments that use this group.
	 */
	boolean updatePopulation()
	{
		boolean debug = sframe.debug;
		String Old_name = null;
		Population previous = population;

		if (population != null)
			Old_name = population.Name;
		population = new Population();
		population.Native_Lang = (String) this.ch_nat_lang.getSelectedItem();
		population.Name = this.tf_name.getText();
		// An empty name becomes "Subject Group N+1". For example, with 2 groups already present it
		// becomes "Subject Group 3".
		if (population.Name.equals(""))
		{
			int nPop = sframe.getPopulationCount();
			population.Name = "Subject Group " + (nPop + 1); 
		}

		// Names are checked for uniqueness only when there was no previous population, that is,
		// when a group is being created. An edited group keeps its name without this check.
		if (Old_name == null)
		{
			// verify uniqueness of name
			for (int i = 0; i < sframe.getPopulationCount(); i++)
			{
				Population tmp = sframe.getPopulation(i);
				if (population.Name.equals(tmp.Name))
				{
					MsgBox box;
					// On Mac OS the message box is parented to the frame, and elsewhere to this
					// panel.
					if (os.equals("Mac OS"))
						box = new MsgBox(sframe);
					else
						box = new MsgBox(this);
					box.showOkayBox("The name has to be unique to this Group");
					population = previous;
					return false;
				}
			}
		}

		try {
			String numSubj = this.ta_tot_subj.getText();
			// Blank and the literal "0" are rejected here. Any text Integer.valueOf cannot parse,
			// such as "12.5", throws and is reported by the catch below.
			if (numSubj == null || numSubj.equals("") || numSubj.equals("0")) {
				MsgBox box;
				box = new MsgBox(sframe);
				box.showOkayBox("Total Subjects cannot be blank or zero.");
				population = previous;
				// Show the tab where the error is.
				subjDialog.chooseTab(0); 
				return false;
			}
			population.Total_Subjects = Integer.valueOf(this.ta_tot_subj.getText());
		}
		catch (Exception e) {
			e.printStackTrace();
			MsgBox box;
			box = new MsgBox(sframe);
			box.showOkayBox("Total Subjects must be an integer.");
			population = previous;
			return false;
		}
		population.Gender = (String) this.ch_gender.getSelectedItem();

		// An empty minimum or maximum age is stored as -1, which marks the value as unknown.
		// Non-integer text, including decimals, is rejected and tab 0 is shown.
		String stmp = this.ta_age_range.getText();
		if (!stmp.equals(""))
		{
			try
			{
				population.Age_From = Integer.valueOf(this.ta_age_range.getText());
			}
			catch (Exception e)
			{
				MsgBox box;
				if (os.equals("Mac OS"))
					box = new MsgBox(sframe);
				else
					box = new MsgBox(this);
				box.showOkayBox("Minimum age must be an integer.  Leave field empty, if minimum age is not known.");
				population = previous;
				box = null;
				subjDialog.chooseTab(0); 
				return false;
			}
		}
		else
		{
			population.Age_From = -1;
		}

		stmp = this.ta_age_end.getText();
		if (!stmp.equals(""))
		{
			try
			{
				population.Age_To = Integer.valueOf(this.ta_age_end.getText());
			}
			catch (Exception e)
			{
				MsgBox box;
				if (os.equals("Mac OS"))
					box = new MsgBox(sframe);
				else
					box = new MsgBox(this);
				box.showOkayBox("Maximum age must be an integer.  Leave field empty, if maximum age is not known.");
				population = previous;
				box = null;
				subjDialog.chooseTab(0); 
				return false;
			}
		}
		else
			population.Age_To = -1;

		// The mean age may be a decimal, unlike the minimum and maximum, because Float.parseFloat
		// is used.
		stmp = this.ta_mean_age.getText();
		if (!stmp.equals(""))
		{
			try
			{
				// -1.0 marks an unknown mean age.
				String tmpMean = this.ta_mean_age.getText();
				if (tmpMean.contentEquals("0.0"))
					population.Mean_Age = -1.0f;
				population.Mean_Age = Float.parseFloat(this.ta_mean_age.getText());
			}
			catch (Exception e)
			{
				MsgBox box;
				if (os.equals("Mac OS"))
					box = new MsgBox(sframe);
				else
					box = new MsgBox(this);
				box.showOkayBox("Mean age must be an integer or decimal.  Leave field empty, if mean age is not known.");
				population = previous;
				box = null;
				subjDialog.chooseTab(0); 
				return false;
			}
		}
		else
		{
			// -1.0 marks an unknown mean age.
			population.Mean_Age = -1.0f;
		}

		population.handin_type = (String) this.ch_hand.getSelectedItem();
		population.Diagnosis_Desc = this.description.getText();
		population.handednessRatio = handednessRatio.getText();
		population.genderRatio = genderRatio.getText();
		
		// Every experiment entry that names the old group is rewritten to the new name, and the
		// experiment panel is refreshed from the paper. This only happens when the paper has
		// experiments and the panel holds some. Anatomical and resting-state papers use the VBM
		// experiment panel.
		if (sframe.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || sframe.getLocalPaperType() == Paper.PAPER_TYPE_REST)
		{
			if (sframe.local_paper.experiments != null && sframe.local_paper.experiments.length > 0
							&& sframe.vbmExperiment.experiment_storage.size() > 0)
			{
				for (int i = 0; i < sframe.local_paper.experiments.length; i++)
				{
					if (sframe.local_paper.experiments[i].population_groups_used != null)
					{
						if (debug)
							System.err.println("Population Dialog: change " + Old_name + " to " + population.Name);
						for (int j = 0; j < sframe.local_paper.experiments[i].population_groups_used.length; j++)
						{
							if (sframe.local_paper.experiments[i].population_groups_used[j].equals(Old_name))
								sframe.local_paper.experiments[i].population_groups_used[j] = population.Name;
						}
					}
				}

				sframe.vbmExperiment.setExperiments(sframe.local_paper.experiments, sframe.local_paper.paperType);
			}
		}
		else
		// anything but anat and rest papers
		{
			if (sframe.local_paper.experiments != null && sframe.local_paper.experiments.length > 0
							&& sframe.pan_experiment.experiment_storage.size() > 0)
			{
				for (int i = 0; i < sframe.local_paper.experiments.length; i++)
				{
					if (sframe.local_paper.experiments[i].population_groups_used != null)
					{
						if (debug)
							System.err.println("Population Dialog: change " + Old_name + " to " + population.Name);
						for (int j = 0; j < sframe.local_paper.experiments[i].population_groups_used.length; j++)
						{
							if (sframe.local_paper.experiments[i].population_groups_used[j].equals(Old_name))
								sframe.local_paper.experiments[i].population_groups_used[j] = population.Name;
						}
					}
				}

				sframe.pan_experiment.setExperiments(sframe.local_paper.experiments, sframe.local_paper.paperType);
			}
		}

		// The frame is told about a rename only when an existing group actually changed its name.
		if (Old_name != null && !Old_name.equals(population.Name))
		{
			sframe.init_pop_name_change(Old_name, population.Name);
		}
		
		if (!hideNewGUI) {
			// Set the Age Classification
			for (int i = 0; i < cbAgeClassification.length; i++) {
				population.setAgeClassificationHashMap( getAgeClassification() );
			}
		}

		return true;
	}

	/**
	 * Method for setting the population object inside this panel.
	 * @param p The population object to set.
	 */
	public void setPopulation(Population p) {
		this.population = p;
	}
	
	/**
	 * Method for getting the population object inside this panel.
	 * @return the population
	 */
	public Population getPopulation() {
		return this.population;
	}
	
	/**
	 * The combo boxes must be filled before initValues() runs, so that setSelectedItem can match
	 * the stored values.
	 */
	void build_widgets()
	{
		
		sframe.buildUnknownList(ch_hand, sframe.builder.getHandednessScribe());
		sframe.buildUnknownList(ch_gender, sframe.builder.getGenderScribe());
		// The Native Language combo box gets 'Other' at the end.
		sframe.buildUnknownListOther(ch_nat_lang,sframe.builder.getNativeLangScribe());

	}

	/**
	 * Copies the current population into the form. It is only called from initLayout() when a
	 * population was set before construction.
	 */
	void initValues()
	{
		// A name starting with "Duplicate of" is cleared, so the user has to type a new one.
		// Otherwise it would fail the uniqueness check in updatePopulation().
		if (population.Name.startsWith("Duplicate of"))
		{
			this.tf_name.setText("");
		}
		else
		{
			this.tf_name.setText(population.Name);
		}
		this.ta_tot_subj.setText("" + population.Total_Subjects);
		// handin_type may be missing, e.g. for a duplicated subject group.
		if (population.handin_type != null) {
			this.ch_hand.setSelectedItem(population.handin_type);
		}
		this.handednessRatio.setText(population.handednessRatio);	
		this.ch_gender.setSelectedItem(population.Gender);
		this.genderRatio.setText(population.genderRatio);
		// A stored language that is not in the list leaves index 0 selected. In that case it is
		// inserted just before "Other" and then selected, so loaded data is never replaced by the
		// first entry.
		this.ch_nat_lang.setSelectedItem(population.Native_Lang);
		if (population.Native_Lang != null)
		{
			if (this.ch_nat_lang.getSelectedIndex() == 0)
			{
				if (!population.Native_Lang.equals(this.ch_nat_lang.getItemAt(0)))
				{
					this.ch_nat_lang.removeItem("Other");
					this.ch_nat_lang.addItem(population.Native_Lang);
					this.ch_nat_lang.addItem("Other");
					this.ch_nat_lang.setSelectedItem(population.Native_Lang);
				}
			}
		}

		// Only positive ages are shown. -1 (unknown) and 0 both leave the field empty.
		if (population.Age_From > 0) {
			this.ta_age_range.setText("" + population.Age_From);
		}
		if (population.Age_To > 0) {
			this.ta_age_end.setText("" + population.Age_To);
		}

		if (population.Mean_Age > 0.0) {
			System.err.println("Mean_Age = " + population.Mean_Age );
			this.ta_mean_age.setText("" + population.Mean_Age);
		}
		else {
			this.ta_mean_age.setText("");
		}
		this.description.setText(population.Diagnosis_Desc);
		
		boolean[] ac = population.getAgeClassificationArray();
		// The checkbox array exists only when the new GUI is shown. The loop relies on the
		// classification array having at least 7 entries.
		if (cbAgeClassification != null) {
			for (int i = 0; i < cbAgeClassification.length; i++) {
				this.cbAgeClassification[i].setSelected(ac[i]);
			}
		}
	}

	/**
	 * Center this panel on screen.
	 */
	public void centerScreen()
	{
		sframe.setCentered(this);
	}

	public void setFonts(Font f)
	{

		this.lab_diagn.setHtmlFont(f);
		this.lab_total_subj.setHtmlFont(f);
		this.lab_righh.setHtmlFont(f);
		this.lab_age.setHtmlFont(f);
		this.lab_age_end.setHtmlFont(f);
		this.lab_mean_age.setHtmlFont(f);
		this.lab_natLang.setHtmlFont(f);
		this.lab_desc_subj.setHtmlFont(f);
		this.lab_gender.setHtmlFont(f);
		this.lab_ages.setHtmlFont(f);
		this.descriptionLbl.setHtmlFont(f);

		this.ch_nat_lang.setFont(f);
		this.ch_hand.setFont(f);
		this.ch_gender.setFont(f);
		if (cbAgeClassification != null)
		for (int i = 0; i < cbAgeClassification.length; i++) 
		{
			cbAgeClassification[i].setFont(f);
		}
	}

	public String getExperimentName()
	{
		return this.population.Name;
	}


	public int getTotalSubjects()
	{
		return this.population.Total_Subjects;
	}

	public String getNativeLanguage()
	{
		return this.population.Native_Lang;
	}

	public String getHandedness()
	{
		return this.population.handin_type;
	}

	public String getHandednessRatio() {
		return this.population.handednessRatio;
	}
	
	public String getGender()
	{
		return this.population.Gender;
	}

	public String getGenderRatio() {
		return this.population.genderRatio;
	}
	
	public int getMinAge()
	{
		return this.population.Age_From;
	}

	public int getMaxAge()
	{
		return this.population.Age_To;
	}

	public float getMeanAge()
	{
		return this.population.Mean_Age;
	}

	public String getDescription()
	{
		return this.population.Diagnosis_Desc;
	}
	
	/**
	 * Always returns 7 entries. All of them are false when the classification checkboxes are
	 * hidden.
	 */
	public boolean[] getAgeClassification() {
		// One entry per age classification.
		boolean[] b = new boolean[7];
		if (cbAgeClassification != null) {
			
			for (int i = 0; i < cbAgeClassification.length; i++) {
				b[i] = cbAgeClassification[i].isSelected();
			}
		}
		return b;
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		checkMinAndMax();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		checkMinAndMax();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		checkMinAndMax();
	}

	/**
	 * Re-derives the age classification checkboxes whenever the minimum or maximum text changes,
	 * overwriting manual choices. It runs only when both fields hold plain digit strings;
	 * decimals, signs or an empty field leave the boxes untouched.
	 */
	public void checkMinAndMax() {
		String intRegex = "[0-9]+";
		if (!hideNewGUI) {
			try {
				// Check to see if there are numbers for min and max.
				String mn = this.ta_age_range.getText();
				String mx = this.ta_age_end.getText();
				int min = -1;
				int max = -1 ;
				// Digit strings too long for an int make Integer.valueOf throw. The catch below
				// only prints the exception.
				if (mn != null && mn.matches(intRegex)) {
					min = Integer.valueOf(mn);
				}
				if (mx != null && mx.matches(intRegex)) {
					max = Integer.valueOf(mx);
				}
				
				// Each class is ticked when its years overlap the span from min to max. For
				// example, min 5 and max 15 ticks Child, Pre-Adolescent and Adolescent. Infant is
				// ticked when either endpoint is 2 or less, and Senior when either endpoint is 66
				// or more.
				if (min > -1 && max > -1 ) {
					// Check Infant Ranges
					if ( (min > 2) && (max > 2) )
						cbAgeClassification[Population.AGE_CLASS_INFANT].setSelected(false);
					else
						cbAgeClassification[Population.AGE_CLASS_INFANT].setSelected(true);
					// Check Child ranges
					if ( (min <= 7) && (max >= 3) )
						cbAgeClassification[Population.AGE_CLASS_CHILD].setSelected(true);
					else
						cbAgeClassification[Population.AGE_CLASS_CHILD].setSelected(false);
					// Check preadolescents
					if ( (min <= 12) && (max >= 8) )
						cbAgeClassification[Population.AGE_CLASS_PREADOL].setSelected(true);
					else
						cbAgeClassification[Population.AGE_CLASS_PREADOL].setSelected(false);
					// Check adolescents
					if ( (min <= 17) && (max >= 13) )
						cbAgeClassification[Population.AGE_CLASS_ADOLESENT].setSelected(true);
					else
						cbAgeClassification[Population.AGE_CLASS_ADOLESENT].setSelected(false);
					// Check emerging adults
					if ( (min <= 21) && (max >= 18) )
						cbAgeClassification[Population.AGE_CLASS_EARLY_ADULT].setSelected(true);
					else
						cbAgeClassification[Population.AGE_CLASS_EARLY_ADULT].setSelected(false);
					// Check adults
					if ( (min <= 65) && (max >= 22) )
						cbAgeClassification[Population.AGE_CLASS_ADULT].setSelected(true);
					else
						cbAgeClassification[Population.AGE_CLASS_ADULT].setSelected(false);
					// Check seniors
					if ( (min < 66) && (max < 66) )
						cbAgeClassification[Population.AGE_CLASS_SENIOR].setSelected(false);
					else
						cbAgeClassification[Population.AGE_CLASS_SENIOR].setSelected(true);
				}
				
			}
			catch (Exception e) {
				// Invalid user input is only logged.
				e.printStackTrace();
			}
		}
	}
}
