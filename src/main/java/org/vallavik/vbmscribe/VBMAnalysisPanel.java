package org.vallavik.vbmscribe;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.ScrollList;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.ExperimentVBMAnalysis;
import org.vallavik.paper2.Population;
import org.vallavik.scribe.ExperimentDialog;
import org.vallavik.sleuth.BuildVisualLists;

/**
 * The panel for entering the analysis data of a VBM experiment
 */
public class VBMAnalysisPanel extends JPanel implements MouseListener, ItemListener {
	 
	/**
	 * The parent dialog
	 */
	private ExperimentDialog parent;
	
	/**
	 * The labels for the analysis fields
	 */
	private HtmlLabel contrastLbl, extAssessmentLbl, extAssessmentDesc, 
				pValLbl, extLbl, thresholdingLbl, correctedLbl, 
				changesLbl, optimizedLbl;
	
	/**
	 * The coordinates and ROI analysis labels
	 */
	protected HtmlLabel coordinatesLbl, roiAnalysisLbl;
	
	/**
	 * The contrast radio buttons and their group
	 */
	protected ButtonGroup contrastRG;
	private JRadioButton contrastGrayCheckbox, contrastWhiteCheckbox, 
		contrastCSICheckbox, contrastUnknownCheckbox;
	
	/**
	 * The options for the various combo boxes
	 */
	private String[] correctedOptions = { "Yes", "No", "Other", "Unknown" };
	private String[] optimizedOptions = { "Yes", "No", "Unknown" };
	private String[] atrophyOptionOne = {"Controls > Patients", "Patients > Controls", "Neither"};
	
	/**
	 * The new option combo boxes
	 */
	private JComboBox<String> correctedCombo, atrophyOne, optimized;
	
	/**
	 * The external assessment choices
	 */
	public ScrollList possibleExtAssessment;
	private ScrollList selectedExtAssessment;
	
	/**
	 * The scroll texts
	 */
	private ScrollText extAssessmentDescription, correctedDescription;
	
	/**
	 * The threshold and extent text
	 */
	private JLimitedTextField pValTf, extTf;
	
	/**
	 * Checkboxes for the new thresholding type
	 */
	private JCheckBox thresholdingVoxelwiseCb, thresholdingClusterwiseCb, thresholdingUnknownCb;
	
	/**
	 * Radio buttons for the coordinates
	 */
	protected JRadioButton coordinatesRBPeakVoxel, coordinatesRBCenterOfMass, coordinatesRBUnknown;
	protected ButtonGroup coordinatesBG;
	
	ExperimentVBMAnalysis eva;
	Population[] pop = null;

	public VBMAnalysisPanel(ExperimentDialog parent, Population[] pop) {
		this.parent = parent;
		this.pop = pop;
		// The widgets must exist before initLayout places them.
		init();
		initLayout();
	}

	public void setPopulation(Population[] p){
		pop = p;
	}

	void init() {
	
		extAssessmentLbl = new HtmlLabel();
		extAssessmentLbl
				.buildHtmlLabel("External Assessment?<br><br>Double-click to select one or more external<br>assessments that pertain to<br>this experiment.");
		extAssessmentDesc = new HtmlLabel();
		extAssessmentDesc.buildHtmlLabel("Description");

		contrastLbl = new HtmlLabel();
		contrastLbl.buildHtmlLabel("Contrast");
		
		pValLbl = new HtmlLabel();
		pValLbl.setHtmlColor("Black");
		pValLbl.buildHtmlLabel("Threshold (P-value)");

		extLbl = new HtmlLabel();
		extLbl.setHtmlColor("Black");
		extLbl.buildHtmlLabel("Threshold (Extent)");
		
		thresholdingLbl = new HtmlLabel();
		thresholdingLbl.buildHtmlLabel("Thresholding");

		correctedLbl = new HtmlLabel();
		correctedLbl.buildHtmlLabel("Corrected for Multiple Comparisons?");
		
		changesLbl = new HtmlLabel();
		changesLbl.buildHtmlLabel("Observed Volumetric Changes");
	
		roiAnalysisLbl = new HtmlLabel();
		roiAnalysisLbl.buildHtmlLabel("ROI-Based Analysis?");

		coordinatesLbl = new HtmlLabel();
		coordinatesLbl.buildHtmlLabel("Coordinates");

		optimizedLbl = new HtmlLabel();
		optimizedLbl.buildHtmlLabel("Optimized?");

		contrastGrayCheckbox = new JRadioButton("Gray Matter");
		contrastWhiteCheckbox = new JRadioButton("White Matter");
		contrastCSICheckbox = new JRadioButton("CSF");
		contrastUnknownCheckbox = new JRadioButton("Unknown", true);
		contrastRG = new ButtonGroup();
		contrastRG.add(contrastGrayCheckbox);
		contrastRG.add(contrastWhiteCheckbox);
		contrastRG.add(contrastCSICheckbox);
		contrastRG.add(contrastUnknownCheckbox);
		
		atrophyOne = new JComboBox<String>(atrophyOptionOne);
		atrophyOne.addItemListener(this);
		// Index 2 is "Neither". The listener is already attached, so this selection fires
		// itemStateChanged, which ignores this source.
		atrophyOne.setSelectedIndex(2);

		optimized = new JComboBox<String>(optimizedOptions);
		optimized.setSelectedItem("Unknown");
		
		// Filled item by item, so buildLists can add the comparison options later.
		correctedCombo = new JComboBox<String>();
		for ( int i =0; i < correctedOptions.length; i++){
			correctedCombo.addItem(correctedOptions[i]);
		}
		// The listener is attached before the default is chosen, so choosing "Unknown" fires
		// itemStateChanged, which ignores this source.
		correctedCombo.addItemListener(this);
		correctedCombo.setSelectedItem("Unknown");

		correctedDescription = new ScrollText();

		possibleExtAssessment = new ScrollList();
		possibleExtAssessment.setRows(5);
		possibleExtAssessment.setWidth(20);
		possibleExtAssessment.addMouseListener(this);

		selectedExtAssessment = new ScrollList();
		selectedExtAssessment.setRows(5);
		selectedExtAssessment.setWidth(20);
		selectedExtAssessment.addMouseListener(this);
		selectedExtAssessment.setMinimumSize(new Dimension(100, 100));

		extAssessmentDescription = new ScrollText();
		extAssessmentDescription.setRows(3);
		extAssessmentDescription.setColumns(20);
		extAssessmentDescription.setEditable(true);

		pValTf = new JLimitedTextField(10);
		extTf = new JLimitedTextField(10);
		
		coordinatesRBPeakVoxel = new JRadioButton("Peak Voxel");
		coordinatesRBCenterOfMass = new JRadioButton("Center of Mass");
		coordinatesRBUnknown = new JRadioButton("Unknown");
		coordinatesBG = new ButtonGroup();
		coordinatesBG.add(coordinatesRBPeakVoxel);
		coordinatesBG.add(coordinatesRBCenterOfMass);
		coordinatesBG.add(coordinatesRBUnknown);
		
		thresholdingVoxelwiseCb = new JCheckBox("Voxel-wise");
		thresholdingClusterwiseCb = new JCheckBox("Cluster-wise");
		thresholdingUnknownCb = new JCheckBox("Unknown");
		
		thresholdingVoxelwiseCb.addItemListener(this);
		thresholdingClusterwiseCb.addItemListener(this);
		thresholdingUnknownCb.addItemListener(this);
		
		contrastGrayCheckbox.setToolTipText("Select if the contrast is gray matter.");
		contrastWhiteCheckbox.setToolTipText("Select if the contrast is white matter.");
		contrastCSICheckbox.setToolTipText("Select if the contrast is CSF.");
		contrastUnknownCheckbox.setToolTipText("Select if the contrast is unknown.");
		
		correctedCombo.setToolTipText("Select option for multiple comparison correction.");
		correctedDescription.setToolTipText("Indicate the correction used.");
		optimized.setToolTipText("Select option for optimized data.");
		atrophyOne.setToolTipText("Select increases option.");
		possibleExtAssessment.setToolTip("Select the external assessment from the list.");
		extAssessmentDescription.setToolTip("Describe the external assessment.");
		
		pValTf.setToolTipText("Enter in the threshold.");
		extTf.setToolTipText("Enter in the extent.");
		thresholdingVoxelwiseCb.setToolTipText("Select if voxel-wise thresholding.");
		thresholdingClusterwiseCb.setToolTipText("Select if cluster-wise thresholding.");
		thresholdingUnknownCb.setToolTipText("Select if unknown thresholding.");
		coordinatesRBPeakVoxel.setToolTipText("Select for peak voxel coordinates.");
		coordinatesRBCenterOfMass.setToolTipText("Select for center of mass coordiantes.");
		coordinatesRBUnknown.setToolTipText("Select if unknown.");
		
	}

	/**
	 * Builds the subject group names followed by an empty entry. When there are no populations the
	 * result is just one empty string, so the returned array is never empty.
	 */
	private String[] getSubjectGroupNames(){
		String[] three = null;
		ArrayList<String> atrophyOptionThree = new ArrayList<String>();
		// Reads the populations through the parent dialog rather than the pop field given to the
		// constructor.
		Population[] tmp = parent.father.vbmPopulation.getPopulations(false);
		for(int i = 0; i < tmp.length; i++){
			atrophyOptionThree.add(tmp[i].Name);
		}
		// The list is never null here, so only the size decides which branch runs.
		if(atrophyOptionThree != null && atrophyOptionThree.size() > 0){
			atrophyOptionThree.add("");
			three = atrophyOptionThree.toArray(new String[atrophyOptionThree.size()]);
		}
		else{
			three = new String[1];
			three[0] = "";
		}
		return three;
	}
	
	void initLayout() {

		JPanel vbmPanel = new JPanel();
		vbmPanel.setLayout(new GridBagLayout());
		vbmPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));

		this.setLayout( new GridBagLayout());

		JPanel extVarPanel = new JPanel();
		extVarPanel.setLayout(new GridBagLayout());

		JPanel contrastPanel = new JPanel();
		contrastPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints grid = new GridBagConstraints();
		grid.gridy = 0;
		grid.gridx = 0;
		grid.gridwidth = 2;
		grid.weightx = 2;
		grid.weighty = 2;
		grid.fill = GridBagConstraints.BOTH;
		// The available and selected assessment lists are placed side by side.
		extVarPanel.add(possibleExtAssessment, grid);
		grid.gridx = 3;
		extVarPanel.add(selectedExtAssessment, grid);

		grid = new GridBagConstraints();
		grid.gridx = 0;
		grid.gridwidth = 1;
		grid.weightx = 1;
		grid.weighty = 0;
		grid.fill = GridBagConstraints.HORIZONTAL;
		contrastPanel.add(contrastGrayCheckbox, grid);
		grid.gridx = 2;
		contrastPanel.add(contrastWhiteCheckbox, grid);
		grid.gridx = 3;
		contrastPanel.add(contrastCSICheckbox, grid);
		grid.gridx = 4;
		contrastPanel.add(contrastUnknownCheckbox, grid);
		
		grid.gridx = 1;
		grid.gridwidth = 4;
		vbmPanel.add(contrastPanel, grid);
		
		grid = new GridBagConstraints();
		grid.insets = new Insets(3, 3, 3, 3);
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weighty = 1;
		grid.gridheight = 1;
		grid.gridwidth = 1;
		grid.gridy = 0;
		grid.gridx = 0;
		vbmPanel.add(contrastLbl, grid);
                
		grid.gridheight = 1;
		grid.gridwidth = 1;
		grid.gridx = 0;
		grid.gridy = 3;
		grid.fill = GridBagConstraints.NONE;
		vbmPanel.add(pValLbl, grid);
		grid.gridx = 1;
		grid.weightx = 2;
		vbmPanel.add(pValTf, grid);
		grid.gridx = 2;
		grid.gridwidth = 2;
		grid.weightx = 1;
		grid.fill = GridBagConstraints.HORIZONTAL;
		// The second assignment overrides the first, so the extent label is not stretched.
		grid.fill = GridBagConstraints.NONE;
		vbmPanel.add(extLbl, grid);
		grid.gridx = 4;
		grid.gridwidth = 1;
		vbmPanel.add(extTf, grid);
		
		JPanel aboveDescription = new JPanel();
		aboveDescription.setLayout(new GridBagLayout());
		
		grid.gridwidth = 1;
		grid.fill = GridBagConstraints.NONE;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.gridx = 0;
		grid.gridy = 0;
		grid.weightx = 1;
		grid.weighty = 2;
		aboveDescription.add(thresholdingVoxelwiseCb, grid);
		grid.gridx = 1;
		grid.weightx = 2;
		aboveDescription.add(thresholdingClusterwiseCb, grid);
		grid.gridx = 2;
		aboveDescription.add(thresholdingUnknownCb, grid);
		
		grid.gridx = 0;
		grid.gridy = 1;
		grid.weightx = 2;
		aboveDescription.add(correctedCombo, grid);
		grid.weightx = 1;
		grid.gridx = 0;
		grid.gridy = 2;
		
		aboveDescription.add(optimized, grid);
		grid.gridx = 0;
		grid.gridy = 3;
		grid.weightx = 1;
		aboveDescription.add(atrophyOne, grid);
		grid.gridx = 0;
		grid.gridy = 4;
		grid.weightx = 1;
		aboveDescription.add(coordinatesRBCenterOfMass, grid);
		grid.gridx = 1;
		grid.weightx = 2;
		aboveDescription.add(coordinatesRBPeakVoxel, grid);
		grid.gridx = 2;
		aboveDescription.add(coordinatesRBUnknown, grid);
		
		grid.gridx = 0;
		grid.gridy = 4;
		grid.fill = GridBagConstraints.NONE;
		grid.weightx = 0;
		grid.weighty = 1;
		vbmPanel.add(thresholdingLbl, grid);
		grid.gridy = 5;
		vbmPanel.add(correctedLbl, grid);
		grid.gridy = 6;
		vbmPanel.add(optimizedLbl, grid);
		grid.gridy = 7;
		vbmPanel.add(changesLbl, grid);
		grid.gridy = 8;
		vbmPanel.add(coordinatesLbl, grid);
		grid.gridx = 1;
		grid.gridy = 4;
		grid.gridwidth = 4;
		grid.gridheight = 5;
		grid.fill = GridBagConstraints.BOTH;
		// One block spans rows 4 to 8, next to the five labels placed in column 0 above.
		vbmPanel.add(aboveDescription, grid);
		grid.gridheight = 2;
		grid.gridwidth = 1;
		grid.gridy = 9;
		grid.gridx = 0;
		grid.weightx = 0;
		grid.fill = GridBagConstraints.NONE;
		vbmPanel.add( extAssessmentDesc, grid);
		grid.gridwidth = 4;
		grid.gridx = 1;
		grid.weightx = 1;
		grid.fill = GridBagConstraints.BOTH;
		vbmPanel.add(extAssessmentDescription, grid);
		
		grid.weightx = 2;
		grid.weighty = 2;
		grid.fill = GridBagConstraints.BOTH;
		grid.gridx = 0;
		grid.gridy = 0;
		add(vbmPanel, grid);
	}

	public void buildLists( BuildVisualLists builder)
	{
		// Fills the correction choices from the builder's comparison list, using the parent
		// dialog's helper.
		parent.father.buildListOther(correctedCombo, builder.getComparisons());
	}

	/** code for handling state change of the buttons */
	public void itemStateChanged(ItemEvent e) {

		Object src = e.getSource();
		
		
		// Unknown and the specific thresholding types exclude each other; the two checks below
		// keep the boxes consistent in both directions. Clearing a box here fires this listener
		// again, but only with DESELECTED, so the calls do not loop.
		if (src.equals(thresholdingUnknownCb)) {
			if ( e.getStateChange() == ItemEvent.SELECTED ) {
				thresholdingVoxelwiseCb.setSelected(false);
				thresholdingClusterwiseCb.setSelected(false);
			}
		}
		// Voxel-wise and cluster-wise may both be ticked; only Unknown is cleared.
		if ( src.equals(thresholdingClusterwiseCb) || src.equals(thresholdingVoxelwiseCb) ) {
			if ( e.getStateChange() == ItemEvent.SELECTED ) {
				thresholdingUnknownCb.setSelected(false);
			}
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		Object src = e.getSource();
		// Only double-clicks act; single clicks just move the list selection.
		if (e.getClickCount() != 2)
			return;
		if (possibleExtAssessment.isObject(src)) {
			String selectedVal = (String)possibleExtAssessment.getSelectedValue();
			// Choosing the "Other" entry asks for free text instead of copying "Other" itself into
			// the selected list.
			if ( selectedVal.equals("Other")) makeNewExternalAssessment();
			else selectAssessment();
		} else if (selectedExtAssessment.isObject(src)) {
			deselectAssessment();
		} else
			return;
		// Marks the dialog's data as changed only when a list was actually double-clicked.
		parent.changeFileStatus(false);
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	void makeNewExternalAssessment() {
		String newC = JOptionPane.showInputDialog(this,
				"Please enter a new external assessment.",
				"New External Assessment", JOptionPane.INFORMATION_MESSAGE);
		// A cancelled dialog returns null and an empty entry is ignored, so no blank assessment is
		// added.
		if (newC != null && !newC.equals("")) {
			selectedExtAssessment.addItem(newC);
		}
	}
	
	void addOtherTemplate() {
		String newC = JOptionPane.showInputDialog(this,
				"Please enter the new brain template.",
				"New Brain Template", JOptionPane.INFORMATION_MESSAGE);
		if (newC != null && !newC.equals("")) {
			// Inserts before the last entry, so the final option stays at the end of the list.
			correctedCombo.insertItemAt(newC, correctedCombo.getItemCount()-1);
			correctedCombo.setSelectedItem(newC);
		}
		else
			correctedCombo.setSelectedIndex(0);
	}

	public void selectAssessment() {
		String item = (String)possibleExtAssessment.getSelectedValue();
		// Keeps the selected list free of duplicates.
		if (!selectedExtAssessment.contains(item))
				selectedExtAssessment.addItem(item);
	}
	public void deselectAssessment() {
		// With nothing selected the index is -1.
		int item = selectedExtAssessment.getSelectedIndex();
		selectedExtAssessment.removeItemAt(item);
	}

	void add_target() {
		extAssessmentLbl.setEnabled(true);
		atrophyOne.setEnabled(true);
	}

	public void setAnalysis(ExperimentVBMAnalysis e) {
		eva = e;
		/**Fill in voxel-based information**/
		if(eva != null){
			//VoxelBased Analysis
			contrastGrayCheckbox.setSelected(eva.getContrastGrayMatter());
			contrastWhiteCheckbox.setSelected(eva.getContrastWhiteMatter());
			contrastCSICheckbox.setSelected(eva.getContrastCsi());
			contrastUnknownCheckbox.setSelected(eva.getContrastUnknown());
			
			// Values other than the three labels clear all coordinate buttons; null leaves them
			// unchanged.
			String coord = eva.getCoordinates();
			if(coord != null){
				if(coord.equals("Peak Voxel"))
					coordinatesRBPeakVoxel.setSelected(true);
				else if(coord.equals("Center of Mass"))
					coordinatesRBCenterOfMass.setSelected(true);
				else if(coord.equals("Unknown"))
					coordinatesRBUnknown.setSelected(true);
				else{
					coordinatesRBPeakVoxel.setSelected(false);
					coordinatesRBCenterOfMass.setSelected(false);
					coordinatesRBUnknown.setSelected(false);
				}
			}
			
			//Setting the External Assessment description
			if ( eva.getExternalDescription() != null) {
				extAssessmentDescription.setText(eva.getExternalDescription());
			}
			
			//Setting the selected External Assessments, which getAnalysis reads back
			selectedExtAssessment.setItems(eva.getExternalAssessment());
				
			//Setting the Corrected for Multiple Comparisions
			if(eva.getCorrectedForMultipleComparisons() != null){
				correctedCombo.setSelectedItem(eva.getCorrectedForMultipleComparisons());
			}
			else{
				correctedCombo.setSelectedItem("Unknown");
			}
			
			//Setting the optimized 
			if(eva.getOptimized() != null){
				optimized.setSelectedItem(eva.getOptimized());
			}
			else{
				optimized.setSelectedItem("Unknown");
			}
			
			// Observed changes may hold a single option or a comma-separated list; any value not
			// already in the combo box is appended to it so it can be shown.
			if(eva.getObservedChanges() != null){
				// Clears the selection first, so a stored value that matches nothing does not
				// leave the previous choice showing.
				atrophyOne.setSelectedItem(null);
				String tmp = eva.getObservedChanges();
				if(tmp.contains(",")){
					StringTokenizer st = new StringTokenizer( tmp, ",");
					boolean getThree = false;
					// With exactly three tokens only the first and third are read, because the
					// loop consumes an extra token after each one it handles.
					if (st.countTokens() == 3) getThree = true;
					while (st.hasMoreTokens()) {
						String element = ( (String)st.nextElement() ).trim();
						// After the loop the last handled token is the one left selected, since
						// the combo box holds a single selection.
						atrophyOne.setSelectedItem(element);
						int selected = atrophyOne.getSelectedIndex();
						if ( selected == -1 ){
							atrophyOne.addItem(element);
							atrophyOne.setSelectedItem(element);
						}
						// Skips the token between the handled ones when three tokens are present.
						if (getThree && st.hasMoreTokens()) st.nextElement();
					}
				}
				else{
					atrophyOne.setSelectedItem(tmp);
					int selected = atrophyOne.getSelectedIndex();
					if ( selected == -1 ){
						atrophyOne.addItem(tmp);
						atrophyOne.setSelectedItem(tmp);
					}
					else atrophyOne.setSelectedItem(tmp);
				}
			}
			else{
				// Index 2 is "Neither", the same default that init sets.
				atrophyOne.setSelectedIndex(2);
			}
			
			//Setting the thresholding information
			if( eva.getThreshold() != null){
				pValTf.setText(eva.getThreshold());
			}
			
			if( eva.getExtent() != null){
				extTf.setText(eva.getExtent());
			}
			
			// Stored values other than the four recognised strings clear all three boxes; a null
			// value leaves the boxes as they were.
			String thresholding = eva.getThresholding();
				if(thresholding != null){
					if(thresholding.equals("Voxel-wise")) thresholdingVoxelwiseCb.setSelected(true);
					else if(thresholding.equals("Cluster-wise")) thresholdingClusterwiseCb.setSelected(true);
					else if(thresholding.equals("Voxel-wise, Cluster-wise")){ 
						thresholdingVoxelwiseCb.setSelected(true);
						thresholdingClusterwiseCb.setSelected(true);
					}
					else if(thresholding.equals("Unknown")) thresholdingUnknownCb.setSelected(true);
					else{
						thresholdingVoxelwiseCb.setSelected(false);
						thresholdingClusterwiseCb.setSelected(false);
						thresholdingUnknownCb.setSelected(false);
					}
				}
			
		} else {
			//Resetting the voxel-based analysis information
			contrastGrayCheckbox.setSelected(false);
			contrastWhiteCheckbox.setSelected(false);
			contrastCSICheckbox.setSelected(false);
			contrastUnknownCheckbox.setSelected(true);
			coordinatesRBPeakVoxel.setSelected(false);
			coordinatesRBCenterOfMass.setSelected(false);
			coordinatesRBUnknown.setSelected(false);
			// Index 2 is "Neither" in atrophyOptionOne.
			atrophyOne.setSelectedIndex(2);
			correctedCombo.setSelectedItem("Unknown");
			optimized.setSelectedItem("Unknown");
			// Clears the selected assessments when no analysis is given.
			selectedExtAssessment.removeAll();
			extAssessmentDescription.removeAll();
			pValTf.setText("");
			extTf.setText("");
			thresholdingVoxelwiseCb.setSelected(false);
			thresholdingClusterwiseCb.setSelected(false);
			thresholdingUnknownCb.setSelected(false);
		}
	}

	/**
	 * Method that collects the VBM analysis information from the panel into a new analysis
	 */
	public ExperimentVBMAnalysis getAnalysis() {

		// Always builds a new analysis from the current widget state, replacing the one passed to
		// setAnalysis.
		eva = new ExperimentVBMAnalysis();

		// Flags are only ever set true here, so an unselected contrast keeps the new object's
		// default.
		if(contrastGrayCheckbox.isSelected()) eva.setContrastGrayMatter(true);
		if(contrastWhiteCheckbox.isSelected()) eva.setContrastWhiteMatter(true);
		if(contrastCSICheckbox.isSelected()) eva.setContrastCsi(true);
		if(contrastUnknownCheckbox.isSelected()) eva.setContrastUnknown(true);
		
		eva.setCorrectedForMultipleComparisons((String)correctedCombo.getSelectedItem());
		eva.setOptimized((String)optimized.getSelectedItem());
		// The external assessment is set only when at least one item is selected.
		if (selectedExtAssessment.getItemCount() > 0 ){
			eva.setExternalAssessment((String[])selectedExtAssessment.getItems());
		}
		eva.setExternalDescription(extAssessmentDescription.getText());
		
		String one = (String)atrophyOne.getSelectedItem();
		eva.setObservedChanges(one);
		
		eva.setThreshold(pValTf.getText());
		eva.setExtent(extTf.getText());
		
		String thresholding = "";
		if(thresholdingVoxelwiseCb.isSelected()) thresholding = "Voxel-wise";
		// Adds the separator only when both boxes are ticked, giving "Voxel-wise, Cluster-wise",
		// the exact combined string that setAnalysis matches when loading.
		if(!thresholding.equals("") && thresholdingClusterwiseCb.isSelected()) thresholding += ", ";
		if(thresholdingClusterwiseCb.isSelected()) thresholding += "Cluster-wise";
		// Unknown overrides any other ticks, so a stored value is never a mix of Unknown and a
		// thresholding type; with nothing ticked the stored value is the empty string.
		if(thresholdingUnknownCb.isSelected()) thresholding = "Unknown";
		eva.setThresholding(thresholding);
		
		// The coordinate buttons share a ButtonGroup, so at most one of these applies; with none
		// selected, coordinates stay unset.
		if(coordinatesRBCenterOfMass.isSelected()) eva.setCoordinates("Center of Mass");
		if(coordinatesRBPeakVoxel.isSelected()) eva.setCoordinates("Peak Voxel");
		if(coordinatesRBUnknown.isSelected()) eva.setCoordinates("Unknown");
		
		return eva;
	}
	
	
	public void setFonts( Font f ) {
		setFont(f);
		extAssessmentLbl.setHtmlFont(f);
		pValLbl.setHtmlFont(f);
		extLbl.setHtmlFont(f);
		atrophyOne.setFont(f);
		correctedCombo.setFont(f);
		optimized.setFont(f);
	}
	
}
