/*
 * Panel where the user marks which of nine experimental factors a contrast is based on, using
 * checkboxes, and writes a free-text description of it. The description text area is shared by the
 * user and the checkboxes. Checking a box appends that factor's heading line to the text, and
 * unchecking removes the line that starts with it. Every checkbox change and every text edit calls
 * parent.changeFileStatus(false). getContrast copies the checkbox states and the text into a new
 * Contrast, and setContrast loads them back. The constructor runs init before initLayout because
 * the layout adds the components that init creates.
 */
package org.vallavik.scribe;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.Contrast;

public class ExperimentContrastPanel extends JPanel implements ItemListener,DocumentListener{

	protected HtmlLabel lab_stim;
	protected HtmlLabel lab_constrast_desc;
	protected JCheckBox jcbStimulusModality;
	protected JCheckBox jcbStimulusType;
	protected JCheckBox jcbStimulusRate;
	protected JCheckBox jcbResponseModality;
	protected JCheckBox jcbResponseType;
	protected JCheckBox jcbResponseRate;
	protected JCheckBox jcbInstruction;
	protected JCheckBox jcbExternalVariable;
	protected JCheckBox jcbExperienceDependentChange;
	protected JCheckBox jcbGroup;
	protected JCheckBox jcbSession;
	/**
	 * Holds the user's description together with the heading lines the checkboxes insert;
	 * getSelectedCheckboxText reads the whole text and itemStateChanged writes all of it back.
	 */
	private ScrollText contrastDescription;

	/**
	 * Receives changeFileStatus(false) from every checkbox and document event, so it must be set
	 * before any event can fire.
	 */
	ExperimentDialog parent;
	
	/**
	 * The order matters: parent is stored first, then init creates the components, then initLayout
	 * adds them. Running initLayout first would pass null components to add.
	 */
	public ExperimentContrastPanel(ExperimentDialog parent) {
		super();
		
		this.parent = parent;
		
		init();
		initLayout();
	}
	
	void init() {
		lab_stim = new HtmlLabel();
		lab_stim.setHtmlColor("Black");
		lab_stim.buildHtmlLabel("Contrast refers to any and all possible sources of activation in a " +
				"functional image: comparing scans from two conditions, between levels of a " +
				"parametric design, effect of correlating a regressor, or the main effects and " +
				"interactions in a factorial design.");
		lab_stim.setSize(new Dimension(1068,50));
		lab_stim.setLocation(new Point(5,10));
		
		jcbStimulusModality = new JCheckBox("Stimulus Modality");
		jcbStimulusModality.setLocation(new Point(150, 70));
		jcbStimulusModality.setSize(new Dimension(166,20));
		// Every checkbox registers this panel as its ItemListener, and the event source tells
		// getSelectedCheckboxText which heading to add or remove.
		jcbStimulusModality.addItemListener(this);
		
		jcbStimulusType = new JCheckBox("Stimulus Type");
		jcbStimulusType.setSize(new Dimension(166,20));
		jcbStimulusType.setLocation(new Point(150, 100));
		jcbStimulusType.addItemListener(this);
		
		jcbResponseModality = new JCheckBox("Response Modality");
		jcbResponseModality.setLocation(new Point(150, 170));
		jcbResponseModality.setSize(new Dimension(159,20));
		jcbResponseModality.addItemListener(this);
		
		jcbResponseType = new JCheckBox("Response Type");
		jcbResponseType.setSize(new Dimension(158,20));
		jcbResponseType.setLocation(new Point(150, 200));
		jcbResponseType.addItemListener(this);
		
		jcbInstruction = new JCheckBox("Instruction");
		jcbInstruction.setLocation(new Point(150, 270));
		jcbInstruction.setSize(new Dimension(160,20));
		jcbInstruction.addItemListener(this);
		
		jcbExternalVariable = new JCheckBox("External Assessment/Variable");
		jcbExternalVariable.setSize(new Dimension(166,20));
		jcbExternalVariable.setLocation(new Point(500, 70));
		jcbExternalVariable.addItemListener(this);
		
		jcbExperienceDependentChange = new JCheckBox("Experience-Dependent Change");
		jcbExperienceDependentChange.setSize(new Dimension(250,20));
		jcbExperienceDependentChange.setLocation(new Point(500, 110));
		jcbExperienceDependentChange.addItemListener(this);
	
		jcbGroup = new JCheckBox("Group");
		jcbGroup.setSize(new Dimension(189,20));
		jcbGroup.setLocation(new Point(500, 150));
		jcbGroup.addItemListener(this);
		
		jcbSession = new JCheckBox("Session");
		jcbSession.setSize(new Dimension(185,20));
		jcbSession.setLocation(new Point(500, 190));
		jcbSession.addItemListener(this);
		
		lab_constrast_desc = new HtmlLabel();
		lab_constrast_desc.setHtmlColor("Black");
		lab_constrast_desc.buildHtmlLabel("Provide a short description.");
		lab_constrast_desc.setSize(new Dimension(600,20));
		lab_constrast_desc.setLocation(new Point(150, 310));
		
		contrastDescription = new ScrollText(1500);
		contrastDescription.setEditable(true);
		// Typing, and setText calls from itemStateChanged or setContrast, all reach the three
		// DocumentListener methods below.
		contrastDescription.addDocumentListener(this);
		contrastDescription.setSize(600, 150);
		contrastDescription.setLocation(150, 330);
		
		jcbStimulusModality.setToolTipText("Select if the contrast is based on Stimulus Modality.");
		jcbStimulusType.setToolTipText("Select if the contrast is based on Stimulus Type.");
		jcbResponseModality.setToolTipText("Select if the contrast is based on Response Modality.");
		jcbResponseType.setToolTipText("Select if the contrast is based on Response Type.");
		jcbInstruction.setToolTipText("Select if the contrast is based on Instruction.");
		jcbExternalVariable.setToolTipText("Select if the contrast is based on External Assessment/Variable.");
		jcbExperienceDependentChange.setToolTipText("Select if the contrast is based on Experience-Dependent Change.");
		jcbGroup.setToolTipText("Select if the contrast is based on Group.");
		jcbSession.setToolTipText("Select if the contrast is based on Session.");
		contrastDescription.setToolTip("Describe your contrast under the appropriate heading provided.");
	}
	
	/**
	 * Replaces the whole description with the rewritten text. That setText fires document events,
	 * so one click can reach changeFileStatus more than once.
	 */
	public void itemStateChanged(ItemEvent e) {
		contrastDescription.setText(getSelectedCheckboxText(e));
		parent.changeFileStatus(false);
	}
	
	/**
	 * Starts from the current text and changes at most one heading, the one for the checkbox that
	 * fired. Checking appends "Heading\n" at the end. Unchecking deletes, by regex, each match
	 * from the heading to the next newline, including anything the user typed after the heading on
	 * that line. Example: with "Group\nSession: pre vs post\n", unchecking Session leaves
	 * "Group\n".
	 */
	private String getSelectedCheckboxText(ItemEvent e) {
		String contrasts = this.contrastDescription.getText();
		
		if (jcbStimulusModality.equals(e.getSource())) {
			if (jcbStimulusModality.isSelected()) {
				// The contains test matches the heading anywhere in the text, so a heading the
				// user already typed is not appended a second time.
				if (!contrasts.contains("Stimulus Modality")) contrasts += "Stimulus Modality\n";
			} else {
				// "." does not match a newline, so each removal stops at the end of its line. Only
				// text followed by a newline matches, so a heading on a last line with no newline
				// stays.
				contrasts = contrasts.replaceAll("Stimulus Modality.*\n", "");
			}
		}
		
		if (jcbStimulusType.equals(e.getSource())) {
			if (jcbStimulusType.isSelected()) {
				if (!contrasts.contains("Stimulus Type")) contrasts += "Stimulus Type\n";
			} else {
				contrasts = contrasts.replaceAll("Stimulus Type.*\n", "");
			}
		}
		
		if (jcbResponseModality.equals(e.getSource())) {
			if (jcbResponseModality.isSelected()) {
				if (!contrasts.contains("Response Modality")) contrasts += "Response Modality\n";
			} else {
				contrasts = contrasts.replaceAll("Response Modality.*\n", "");
			}
		}
		
		if (jcbResponseType.equals(e.getSource())) {
			if (jcbResponseType.isSelected()) {
				if (!contrasts.contains("Response Type")) contrasts += "Response Type\n";
			} else {
				contrasts = contrasts.replaceAll("Response Type.*\n", "");
			}
		}
		
		if (jcbInstruction.equals(e.getItem())) {
			if (jcbInstruction.isSelected()) {
				if (!contrasts.contains("Instruction")) contrasts += "Instruction\n";
			} else {
				contrasts = contrasts.replaceAll("Instruction.*\n", "");
			}
		}
		
		if (jcbExternalVariable.equals(e.getSource())) {
			if (jcbExternalVariable.isSelected()) {
				if (!contrasts.contains("External Assessment/Variable")) contrasts += "External Assessment/Variable\n";
			} else {
				// The "/" and "-" in these headings are not special outside a character class, so
				// the patterns match the headings literally.
				contrasts = contrasts.replaceAll("External Assessment/Variable.*\n", "");
			}
		}

		if (jcbExperienceDependentChange.equals(e.getSource())) {
			if (jcbExperienceDependentChange.isSelected()) {
				if (!contrasts.contains("Experience-Dependent Change")) contrasts += "Experience-Dependent Change\n";
			} else {
				contrasts = contrasts.replaceAll("Experience-Dependent Change.*\n", "");
			}
		}
		
		if (jcbGroup.equals(e.getSource())) {
			if (jcbGroup.isSelected()) {
				if (!contrasts.contains("Group")) contrasts += "Group\n";
			} else {
				contrasts = contrasts.replaceAll("Group.*\n", "");
			}
		}
		
		if (jcbSession.equals(e.getSource())) {
			if (jcbSession.isSelected()) {
				if (!contrasts.contains("Session")) contrasts += "Session\n";
			} else {
				contrasts = contrasts.replaceAll("Session.*\n", "");
			}
		}
		
		return contrasts;
	}
	
	/**
	 * Any attribute change, insert or removal in the description counts as an edit of the file.
	 */
	public void changedUpdate(DocumentEvent arg0)
	{
		parent.changeFileStatus(false);
	}
	public void insertUpdate(DocumentEvent e)
	{
		parent.changeFileStatus(false);
	}
	public void removeUpdate(DocumentEvent e)
	{
		parent.changeFileStatus(false);
	}

	
	/**
	 * Builds a two-column grid. Column 0 holds the stimulus, response and instruction boxes, and
	 * column 1 holds the external, experience, group and session boxes. The intro label, the
	 * description label and the text area span three columns.
	 */
	void initLayout() {
		setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(5,5,5,5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weightx = 1.0D;
		grid.weighty = 0;
		grid.gridheight = 1;
		grid.gridwidth = 3;
		grid.gridx = 0;
		grid.gridy = 0;
		add(lab_stim, grid);
		
		grid.gridy=1; grid.gridwidth = 1;
		add(jcbStimulusModality, grid);
		
		grid.gridy=2;
		add(jcbStimulusType, grid);
		
		grid.gridy=3;
		// An empty label used as a spacer row between the stimulus group and the response group.
		add(new JLabel(""), grid);
		
		grid.gridy=4;
		add(jcbResponseModality, grid);

		grid.gridy=5;
		add(jcbResponseType, grid);
		
		grid.gridy=6;
		add(new JLabel(""), grid);
		
		grid.gridy=7;
		add(jcbInstruction, grid);
		
		grid.gridwidth = 3;
		grid.gridy=9;
		grid.gridy=8;
		// Row 8 is the one used, which places this label directly under Instruction in row 7.
		add(lab_constrast_desc, grid);
		
		// Rows 9 to 11 have no components and take no height. The text area is the only component
		// with weighty 1 and fill BOTH, so it takes all spare vertical space.
		grid.gridy = 12; grid.weighty = 1;
		grid.fill = GridBagConstraints.BOTH;
		add (contrastDescription, grid);
		// Reset so that the column-1 checkboxes each take a single cell.
		grid.gridwidth = 1;

		
		// Starts column 1 in row 1, beside Stimulus Modality. weighty and fill go back to their
		// checkbox values so these boxes do not stretch vertically.
		grid.gridy=1; grid.gridx =1; grid.weighty = 0;
		grid.fill = GridBagConstraints.HORIZONTAL;
		add(jcbExternalVariable, grid);
		
		grid.gridy=2;
		add(jcbExperienceDependentChange, grid);
		
		grid.gridy=3;
		add(new JLabel(""), grid);
		
		grid.gridy=4;
		add(jcbGroup, grid);

		grid.gridy=5;
		add(jcbSession, grid);
	}
	
	/**
	 * Builds a new Contrast on each call and writes every flag explicitly. The description is the
	 * raw text, heading lines included.
	 */
	Contrast getContrast() {
		Contrast contrast = new Contrast();
		
		if (jcbStimulusModality.isSelected()) {
			contrast.stimulusModality = true;
		}
		else {
			contrast.stimulusModality = false;
		}
		
		if (jcbStimulusType.isSelected()) {
			contrast.stimulusType = true;
		}
		else {
			contrast.stimulusType = false;
		}
		
		if (jcbResponseModality.isSelected()) {
			contrast.responseModality = true;
		}
		else {
			contrast.responseModality = false;
		}
		
		if (jcbResponseType.isSelected()) {
			contrast.responseType = true;
		}
		else {
			contrast.responseType = false;
		}
		
		if (jcbInstruction.isSelected()) {
			contrast.instruction = true;
		}
		else {
			contrast.instruction = false;
		}
		if (jcbExternalVariable.isSelected()) {
			contrast.externalVariable = true;
		}
		else {
			contrast.externalVariable = false;
		}
		if (jcbExperienceDependentChange.isSelected()) {
			contrast.experienceDependentChange = true;
		}
		else {
			contrast.experienceDependentChange = false;
		}
		
		
		if (jcbGroup.isSelected()) {
			contrast.group = true;
		}
		else {
			contrast.group = false;
		}
		
		if (jcbSession.isSelected()) {
			contrast.session = true;
		}
		else {
			contrast.session = false;
		}
		
		contrast.description = contrastDescription.getText();
		
		return contrast;
	}
	
	/**
	 * Each setSelected(true) that changes a box fires itemStateChanged, which appends a heading.
	 * Setting the text last overwrites those headings with the stored description. The method only
	 * ever selects boxes, so a box that is already checked stays checked even when its flag is
	 * false.
	 */
	void setContrast(Contrast contrast) {
		
		if (contrast.stimulusModality) {
			jcbStimulusModality.setSelected(true);
		}
		if (contrast.stimulusType) {
			jcbStimulusType.setSelected(true);
		}
		if (contrast.responseModality) {
			jcbResponseModality.setSelected(true);
		}
		if (contrast.responseType) {
			jcbResponseType.setSelected(true);
		}
		if (contrast.instruction) {
			jcbInstruction.setSelected(true);
		}
		if (contrast.externalVariable) {
			jcbExternalVariable.setSelected(true);
		}
		if (contrast.experienceDependentChange) {
			jcbExperienceDependentChange.setSelected(true);
		}
		if (contrast.group) {
			jcbGroup.setSelected(true);
		}
		if (contrast.session) {
			jcbSession.setSelected(true);
		}
		
		contrastDescription.setText(contrast.description);
	}
	
	/**
	 * HtmlLabels take the font through setHtmlFont and checkboxes through setFont. The description
	 * text area keeps its own font.
	 */
	void setFonts(Font f) {
		lab_stim.setHtmlFont(f);
		lab_constrast_desc.setHtmlFont(f);
		jcbStimulusModality.setFont(f);
		jcbStimulusType.setFont(f);
		jcbResponseModality.setFont(f);
		jcbResponseType.setFont(f);
		jcbInstruction.setFont(f);
		jcbExternalVariable.setFont(f);
		jcbExperienceDependentChange.setFont(f);
		jcbGroup.setFont(f);
		jcbSession.setFont(f);
	}
}
