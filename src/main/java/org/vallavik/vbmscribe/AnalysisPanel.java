/*
 * Builds a Swing form for an analysis's parameters and converts between it and a VBMAnalysis
 * object. The constructor creates the widgets and their grid layout. buildLists then fills the
 * choice lists from a BuildVisualLists, using the built-in arrays below when it supplies none.
 * setAnalysis loads a VBMAnalysis into the widgets, and getAnalysis reads them back into a new
 * one. Picking "Other" in a combo opens a prompt and stores the typed name through the frame.
 * Double-clicks move software names between the two lists.
 */
package org.vallavik.vbmscribe;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.MessageDialog;
import org.vallavik.gui.ScrollList;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.VBMAnalysis;
import org.vallavik.scribe.ScribeFrame;
import org.vallavik.sleuth.BuildVisualLists;

/**
 * Registers itself as the item listener of the combos and the mouse listener of both software
 * lists; every event is dispatched by comparing the event source against the fields.
 */
public class AnalysisPanel extends JPanel implements ActionListener,ItemListener,ListSelectionListener,MouseListener {
	private ScribeFrame frame;	
	private HtmlLabel lblBrain,lblBrainTemplate,lblOrigin,lblDescription,lblVbmSoft;	
	private HtmlLabel lblImagingModality, lblMRIFieldStrength, lblResolution, lblSmoothing, lblOptimized;	
	private HtmlLabel lab_software,lab_transform;	
	
	private JComboBox <String> comboBrain,comboBrainTemplate;	
	private JComboBox <String> ch_transform;	
	private JComboBox <String> comboOrigin;	
	private JComboBox <String> imagingModality, comboMRIFieldStrength;
	private JLimitedTextField tfResolution, tfSmoothing;
	private ScrollText stDescription;
	/**
	 * Holds the software names the user can pick from; a double-click copies the picked name into
	 * selectedSoftwareList.
	 */
	private ScrollList possibleSoftwareList;
	/**
	 * Holds the software names chosen for this analysis; getAnalysis saves exactly these items,
	 * and a double-click removes one.
	 */
	private ScrollList selectedSoftwareList;
	
	/**
	 * Fallback reference-space names, used by buildLists only when the builder returns null.
	 */
	private String [] brain ={"MNI", "Renvarel", "Other"};
	/**
	 * Fallback template names; the entries containing "1967" are the ones that enable the origin
	 * combo when selected.
	 */
	private String [] template ={"ICBM152", "MNI305", "Renvarel 1967:HD6", "Renvarel 1967:vf25", "Renvarel 1988", "Renvarel 1993", "Unknown", "Other"};

	private String [] transform = { "None", "Brett Transform", "Lancaster Transform", "Other" };
	
	/**
	 * Fallback software names, used by buildLists only when the builder returns null.
	 */
	private String[] software = {"AFNI","AIR","Brain Voyager","BRAINS","BrainVOX","FSL",
			"Human Brain Atlas","In-House","LIPSIA","MedX","SPM2","SPM4","SPM5","SPM8","SPM94","SPM95","SPM96","SPM97","SPM98","SPM99","Unknown SPM","VoxBo","Unknown", "Other"};
	
	/**
	 * Fallback field strengths, used when the builder returns null or an empty array.
	 */
	private String[] fieldOptions = {"1.0 T", "1.5 T", "2.0 T", "3.0 T", "4.0 T", "Other"}; 
	
	/**
	 * Built-in modalities, merged with the builder's list only when frame.choice is 2; in every
	 * other case the builder's list is used as it is.
	 */
	private String[] modality = {"fMRI - BOLD", "fMRI - ReHo", "fMRI - ALFF/fALFF","fMRI - ASL","fMRI - FC",
								"PET - FDG", "PET - O-15", 
								"SPECT - Tc99m HMPAO", "SPECT - Tc99m ECD"}; 

	/**
	 * Widgets must exist before initLayout places them, so init runs first; the lists stay empty
	 * until buildLists is called.
	 */
	public AnalysisPanel (ScribeFrame frame){
		this.frame = frame;
		init();
		initLayout();
	}	
	
	/*
	 * Initialize components
	 */
	void init(){
		lblOrigin = new HtmlLabel();
		lblOrigin.buildHtmlLabel("If Renvarel 1967, Choose Origin");

		lblBrain = new HtmlLabel();
		lblBrain.buildHtmlLabel("Reference Space");
		
		lblBrainTemplate = new HtmlLabel();
		lblBrainTemplate.buildHtmlLabel("Template Brain");
		
		lab_software = new HtmlLabel();
		lab_software.setHtmlColor("Black");
		lab_software.buildHtmlLabel("Software Packages<br><br>Double-click to select one or more<br>software packages.");
		
		lab_transform = new HtmlLabel();
		lab_transform.setHtmlColor("Black");
		lab_transform.buildHtmlLabel("Transform");
		
		lblDescription = new HtmlLabel();
		lblDescription.setHtmlColor("Black");

		lblDescription.buildHtmlLabel("Provide Short Description");
		lblVbmSoft = new HtmlLabel();
		lblVbmSoft.buildHtmlLabel("Software Package");
		lblMRIFieldStrength = new HtmlLabel();
		lblMRIFieldStrength.buildHtmlLabel("MRI Field Strength");
		lblImagingModality = new HtmlLabel();
		lblImagingModality.buildHtmlLabel("Imaging Modality");
		lblResolution = new HtmlLabel();
		lblResolution.buildHtmlLabel("Resolution (e.g., 1x1x1 mm or FOV and Slice Thickness)");
		lblSmoothing = new HtmlLabel();		
		lblSmoothing.buildHtmlLabel("Smoothing Kernel (mm)");
		lblOptimized = new HtmlLabel();
		lblOptimized.buildHtmlLabel("Optimized/Corrected?");
		
		comboOrigin = new JComboBox <String>();
		
		comboBrain = new JComboBox <String>();
		
		comboBrainTemplate = new JComboBox <String>(); 
		ch_transform = new JComboBox<String>();
		ch_transform.addItemListener(this);
		comboBrain.addItemListener(this);
		comboBrainTemplate.addItemListener(this);
		
		possibleSoftwareList = new ScrollList();
		// Both lists take the panel as mouse listener because selection is made by double-click
		// (see mouseClicked), not by list-selection events.
		possibleSoftwareList.addMouseListener(this);
		
		selectedSoftwareList = new ScrollList();
		selectedSoftwareList.addMouseListener(this);
		
		imagingModality = new JComboBox<String>();
		imagingModality.addItemListener(this);
		
		comboMRIFieldStrength = new JComboBox<String>();
		comboMRIFieldStrength.addItemListener(this);
		
		// The 100 and 2000 passed here are the character limits of the resolution, smoothing and
		// description fields.
		tfResolution = new JLimitedTextField(100);
		tfSmoothing = new JLimitedTextField(100);
		stDescription = new ScrollText(2000);
		stDescription.setRows(3);
		stDescription.setEditable(true);
		
		comboBrain.setToolTipText("Select the reference space.");
		comboBrainTemplate.setToolTipText("Select the template brain.");
		ch_transform.setToolTipText("Select the transform.");
		comboOrigin.setToolTipText("Select origin, if template is Renvarel 1967.");
		imagingModality.setToolTipText("Select the imaging modality.");
		comboMRIFieldStrength.setToolTipText("Select MRI field strength.");
		tfResolution.setToolTipText("Enter in the resolution.");
		tfSmoothing.setToolTipText("Enter in the smoothing kernel.");
		stDescription.setToolTip("Enter in a short description.");		
	
	}
	
	/*
	 * Initialize layout
	 */
	void initLayout(){
		JPanel vbmPanel = new JPanel();
		vbmPanel.setLayout( new GridBagLayout());
		vbmPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets (3,3,3,3);
		
		
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
// software panel
		grid.gridy = 1; grid.gridx = 0; grid.gridwidth = 1; grid.gridheight = 5;				
		// Software row spans rows 1 to 5 with weighty 5, so it and the description area (weighty
		// 3) take most of the extra height; the single-row controls below use weighty 0.
		grid.weighty = 5;
		grid.weightx = 5;
		grid.fill = GridBagConstraints.BOTH;
		vbmPanel.add(lab_software, grid);
		++grid.gridx; 
		vbmPanel.add(possibleSoftwareList, grid);
		++grid.gridx; 
		vbmPanel.add(selectedSoftwareList, grid);	
		
// brain template panel		
		grid.fill = GridBagConstraints.HORIZONTAL;
		// Moves down past the 5-row software block, so the template row lands at row 6; each
		// following row adds gridheight 1, giving origin 7, transform 8, reference space 9,
		// modality 10 and field strength 11.
		grid.gridy += grid.gridheight; grid.gridheight = 1;			
		
		grid.gridx = 0; grid.gridwidth = 1; 
		grid.weightx = 1;	
		grid.weighty = 0;
		vbmPanel.add(lblBrainTemplate, grid);
		grid.gridx = 1; grid.gridwidth = 2;				
		vbmPanel.add(comboBrainTemplate, grid);
				
		grid.gridwidth = 1;
		grid.gridx = 0;	grid.gridy += grid.gridheight;		
		vbmPanel.add(lblOrigin, grid);
		grid.gridx = 1; grid.gridwidth = 2;				
		vbmPanel.add(comboOrigin, grid);
		
		grid.gridwidth = 1;
		grid.gridx = 0;	grid.gridy += grid.gridheight;		
		vbmPanel.add(lab_transform, grid);
		grid.gridx = 1; grid.gridwidth = 2;				
		vbmPanel.add(ch_transform, grid);
		
// reference space panel
		grid.gridwidth = 1;
		grid.gridx = 0;	grid.gridy += grid.gridheight;		
		vbmPanel.add(lblBrain, grid);
		grid.gridx = 1; grid.gridwidth = 2;				
		vbmPanel.add(comboBrain, grid);				
		
// image panel
		grid.gridx = 0; grid.gridwidth = 1; grid.gridy += grid.gridheight;		
		vbmPanel.add(lblImagingModality, grid);
		grid.gridx = 1; grid.gridwidth = 2;				
		vbmPanel.add(imagingModality,grid);
		
		grid.gridx = 0; grid.gridwidth = 1; grid.gridy += grid.gridheight;		
		vbmPanel.add(lblMRIFieldStrength, grid);
		grid.gridx = 1; grid.gridwidth = 2;				
		vbmPanel.add(comboMRIFieldStrength,grid);
		
		grid.gridwidth = 1;
		
// resolution (row 12 stays empty)
		grid.gridx = 0; grid.gridy = 13;		
		vbmPanel.add(lblResolution, grid);
		grid.gridx = 1; grid.gridwidth = 2;			
		vbmPanel.add(tfResolution, grid);
		grid.gridwidth = 1;
// smoothing
		grid.gridx = 0;	grid.gridy += grid.gridheight;		
		vbmPanel.add(lblSmoothing, grid);
		grid.gridx = 1; grid.gridwidth = 2;				
		vbmPanel.add(tfSmoothing, grid);
		// Width 3 lets the description label and text area span all three grid columns.
		grid.gridwidth = 3;
// description		
		grid.gridx = 0; grid.gridy += grid.gridheight;		
		vbmPanel.add(lblDescription, grid);
		// The text area starts at row 16, below the label at row 15, and covers three rows.
		grid.gridy += grid.gridheight; grid.fill = GridBagConstraints.BOTH; grid.gridheight = 3;
		grid.weighty = 3;
		vbmPanel.add(stDescription,grid);
		
		grid.weighty = 2;
		grid.fill = GridBagConstraints.BOTH;
		grid.gridx = 0; grid.gridy = 0;
		// The whole form sits in cell (0,0) of this panel with fill BOTH, so it grows with the
		// panel.
		this.add(vbmPanel,grid);
		
		// The origin starts disabled. It is enabled only when a Renvarel 1967 template is
		// selected (see itemStateChanged).
		lblOrigin.setEnabled(false);
		comboOrigin.setEnabled(false);		
	}
	
	/**
	 * A null builder returns at once and leaves every combo and list empty; later
	 * setSelectedIndex(0) calls in setAnalysis rely on the lists having been filled here.
	 */
	public void buildLists(BuildVisualLists builder){
		if (builder == null)
			return;

		// reference space template
		frame.buildList(this.comboOrigin, builder.getOrigin());

		String[] tmpRefSpaceTmp = builder.getBrainTemplateScribe();
		if (tmpRefSpaceTmp == null)
			tmpRefSpaceTmp = template;
		frame.buildUnknownListOther(this.comboBrainTemplate, tmpRefSpaceTmp);		

		// field strength list
		String[] tmpFieldStrength = builder.getMriFieldStrengthScribe();
		if (tmpFieldStrength == null || tmpFieldStrength.length == 0)
			tmpFieldStrength = fieldOptions;		
		frame.buildBlankListOther(this.comboMRIFieldStrength,
				tmpFieldStrength);
		
		String [] tmpImaging = null;
		// With choice 2 the builder's modalities and the built-in ones are merged into one sorted
		// list; otherwise only the builder's list is used.
		if (frame.choice == 2) {
			tmpImaging = mergeLists(builder.getImaginModalityScribe(), modality);
		}
		else {
			tmpImaging = builder.getImaginModalityScribe();
		}
		frame.buildBlankListOther(imagingModality, tmpImaging);

		String [] softwares = builder.getSoftwareScribe();
		if (softwares == null)
			softwares = software;
		frame.buildListOther(possibleSoftwareList, softwares);
		
		String [] tf = builder.getTransformScribe();
		if (tf == null)
			tf = transform;
		frame.buildUnknownListOther(ch_transform, tf);		
		
		String [] rs = builder.getReferenceSpaceScribe();
		if (rs == null)
			rs = brain;
		frame.buildUnknownListOther(comboBrain, rs);
		return;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
	@Override
	public void itemStateChanged(ItemEvent e){
		Object src = e.getSource();
		if (comboBrainTemplate.equals(src)){
			if (e.getStateChange() == ItemEvent.SELECTED){
				String selectedBrainTemplate = (String)comboBrainTemplate.getSelectedItem();
				
				if (selectedBrainTemplate.equals("Other")){addOtherTemplate();}
				else if (selectedBrainTemplate.indexOf("1967")>-1){add_target(true);}
				else{add_target(false);}
			}
		} else if (comboMRIFieldStrength.equals(src)){
			if (e.getStateChange() == ItemEvent.SELECTED){
				if ("Other".equals(comboMRIFieldStrength.getSelectedItem()))
					addOtherFieldStrength();
			}
		}
		else if (ch_transform.equals(src)){
			if (e.getStateChange() == ItemEvent.SELECTED){
				String selected = (String)ch_transform.getSelectedItem();
				if (selected.equals("Other")){addOtherTransform();}	
			}
		}		
		else if (comboBrain.equals(src)){
			if (e.getStateChange() == ItemEvent.SELECTED){
				String selectedBrain= (String)comboBrain.getSelectedItem();
				
				if (selectedBrain.equals("Other")){addOtherBrain();}
			}
		}
		else if (imagingModality.equals(src)){
			if (e.getStateChange() == ItemEvent.SELECTED){
				String selectedImaging= (String)imagingModality.getSelectedItem();				
				if (selectedImaging.equals("Other")){addOtherImaging();}
			}
		}
	}
	
	/**
	 * Cancelling or entering an empty name moves the selection back to the first entry, so "Other"
	 * does not stay selected. That reset fires itemStateChanged again for the first entry.
	 */
	void addOtherBrain(){
		String newC = JOptionPane.showInputDialog(this,"Please enter the new brain.","New Brain",JOptionPane.INFORMATION_MESSAGE);
		if (newC == null || newC.equals("")){
			comboBrain.setSelectedIndex(0);
			return;
		}
		frame.setLocalChanges(true);
		// Anatomical and resting papers record the new name in the frame's VBM list, and all other
		// paper types use its functional list, under the key "referenceSpace".
		if (frame.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || frame.getLocalPaperType() == Paper.PAPER_TYPE_REST)
			frame.addToVbmList("referenceSpace", newC);
		else
			frame.addToFuncList("referenceSpace", newC);
		// Inserting at count - 1 puts the new name just before the last entry. Selecting it fires
		// itemStateChanged again, but with a name other than "Other", so no second prompt appears.
		comboBrain.insertItemAt(newC, comboBrain.getItemCount() - 1);
		comboBrain.setSelectedItem(newC);			
		
	}
	
	/**
	 * Same flow as addOtherBrain under the key "templateBrain". Both selections made here fire
	 * itemStateChanged, so the new or reset template also goes through the "1967" check that sets
	 * the origin controls.
	 */
	void addOtherTemplate(){
		String newC = JOptionPane.showInputDialog(this,"Please enter the new brain template.","New Brain Template",JOptionPane.INFORMATION_MESSAGE);
		if (newC == null || newC.equals("")){
			comboBrainTemplate.setSelectedIndex(0);
			return;
		}
		frame.setLocalChanges(true);
		if (frame.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || frame.getLocalPaperType() == Paper.PAPER_TYPE_REST)
			frame.addToVbmList("templateBrain", newC);
		else
			frame.addToFuncList("templateBrain", newC);
		comboBrainTemplate.insertItemAt(newC,comboBrainTemplate.getItemCount()-1);
		comboBrainTemplate.setSelectedItem(newC);			
		
	}
	
	/**
	 * Unlike the combo prompts there is nothing to reset on cancel. A new name is added to both
	 * lists, so it is at once chosen for this analysis and available for later picks.
	 */
	void addOtherSoftware(){
		String newC = JOptionPane.showInputDialog(this,"Please enter the new software.","New Software",JOptionPane.INFORMATION_MESSAGE);
		if (newC == null || newC.equals("")){
			return;
		}
		frame.setLocalChanges(true);
		if (frame.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || frame.getLocalPaperType() == Paper.PAPER_TYPE_REST)
			frame.addToVbmList("software", newC);
		else
			frame.addToFuncList("software", newC);
		possibleSoftwareList.addItem(newC);	
		selectedSoftwareList.addItem(newC);
	}
	
	/**
	 * Same flow as addOtherBrain, recorded under the key "transform".
	 */
	void addOtherTransform(){
		String newC = JOptionPane.showInputDialog(this,"Please enter the new transform.","New Transform",JOptionPane.INFORMATION_MESSAGE);
		if (newC == null || newC.equals("")){
			ch_transform.setSelectedIndex(0);
			return;
		}
		frame.setLocalChanges(true);
		if (frame.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || frame.getLocalPaperType() == Paper.PAPER_TYPE_REST)
			frame.addToVbmList("transform", newC);
		else
			frame.addToFuncList("transform", newC);
		ch_transform.insertItemAt(newC, ch_transform.getItemCount() - 1);
		ch_transform.setSelectedItem(newC);			
		
	}
	
	/**
	 * Same flow as addOtherBrain, recorded under the key "fieldStrength".
	 */
	void addOtherFieldStrength(){
		String newC = JOptionPane.showInputDialog(this,"Please enter the new MRI Field Strength.","New MRI Field Strength",JOptionPane.INFORMATION_MESSAGE);
		if (newC == null || newC.equals("")){
			comboMRIFieldStrength.setSelectedIndex(0);
			return;
		}		
		frame.setLocalChanges(true);
		if (frame.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || frame.getLocalPaperType() == Paper.PAPER_TYPE_REST)
			frame.addToVbmList("fieldStrength", newC);
		else
			frame.addToFuncList("fieldStrength", newC);
		comboMRIFieldStrength.insertItemAt(newC, comboMRIFieldStrength.getItemCount() - 1);
		comboMRIFieldStrength.setSelectedItem(newC);	
		
	}
	
	/**
	 * Same flow as addOtherBrain, recorded under the key "imaging".
	 */
	void addOtherImaging(){
		String newC = JOptionPane.showInputDialog(this,"Please enter the new imaging modality.","New Imaging Modality",JOptionPane.INFORMATION_MESSAGE);
		if (newC == null || newC.equals("")){
			imagingModality.setSelectedIndex(0);
			return;
		}
		frame.setLocalChanges(true);
		if (frame.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || frame.getLocalPaperType() == Paper.PAPER_TYPE_REST)
			frame.addToVbmList("imaging", newC);
		else
			frame.addToFuncList("imaging", newC);
		imagingModality.insertItemAt(newC, imagingModality.getItemCount() - 1);
		imagingModality.setSelectedItem(newC);	
		
	}
	
	/**
	 * Enables or disables the origin label and combo together. The origin combo keeps its current
	 * value when disabled and is still read by getAnalysis.
	 */
	void add_target(boolean enabled){
		lblOrigin.setEnabled(enabled);
		comboOrigin.setEnabled(enabled);			
	}
	
	/**
	 * Clearing first means any field absent from va shows its default and software names from an
	 * earlier analysis are removed. A saved value missing from a combo is appended at the end and
	 * then selected, so values entered on another system still display.
	 */
	public void setAnalysis(VBMAnalysis va){

		emptyAnalysis();
		
		if (va == null){
			emptyAnalysis();
		} else{
			if(va.getVbmDescription()!=null){
				stDescription.setText(va.getVbmDescription());
			}else{
				stDescription.setText("");
			}
			
			if (va.getSoftware() != null && va.getSoftware().length > 0){
				String[] tmpS = va.getSoftware();
				for (int s = 0;s<tmpS.length; s++){
					// The contains check keeps repeated names in the saved array from being listed
					// twice.
					if (!this.selectedSoftwareList.contains(tmpS[s]))
						selectedSoftwareList.addItem(tmpS[s]);
				}
			}
			
			if (va.getBrain() != null){
				String brain = va.getBrain();
				if (!this.comboContains(this.comboBrain, brain))
					comboBrain.addItem(brain);				
				// Selecting programmatically still fires itemStateChanged, so the reference space
				// and template assignments below go through the same handler as user picks.
				comboBrain.setSelectedItem(va.getBrain());
			}
			else {
				comboBrain.setSelectedIndex(0);
			}

			if (va.getBrainTemplate() != null){
				String brain = va.getBrainTemplate();				
				if(!this.comboContains(this.comboBrainTemplate, brain))
					comboBrainTemplate.addItem(brain);				
				comboBrainTemplate.setSelectedItem(va.getBrainTemplate());
			}
			else {
				comboBrainTemplate.setSelectedIndex(0);
			}

			if (va.getTemplateOrigin() != null){
				// The origin is not appended when missing, and setSelectedItem on a non-editable
				// combo ignores a value not in its list, so an unknown origin leaves the first
				// entry selected.
				comboOrigin.setSelectedItem(va.getTemplateOrigin());
			}
			else {
				comboOrigin.setSelectedIndex(0);
			}
			
			// No else branch: a null modality keeps the first entry selected by emptyAnalysis.
			if (va.getImagingModality() != null) {
				String imod = va.getImagingModality();
				if (!this.comboContains(imagingModality, imod))
					imagingModality.addItem(imod);
				imagingModality.setSelectedItem(imod);
			}			

			if (va.getMriFieldStrength() != null){
				String mri= va.getMriFieldStrength();
				if (!this.comboContains(this.comboMRIFieldStrength, mri))
					comboMRIFieldStrength.addItem(mri);
				comboMRIFieldStrength.setSelectedItem(va.getMriFieldStrength());
			}
			else{ 
				comboMRIFieldStrength.setSelectedIndex(0);
			}
			
			if (va.getTransform() != null){
				String transform= va.getTransform();
				if (!this.comboContains(this.ch_transform, transform))
					ch_transform.addItem(transform);
				ch_transform.setSelectedItem(va.getTransform());
			}
			else{ 
				ch_transform.setSelectedIndex(0);
			}
			
			tfResolution.setText(va.getMriResolution());
			tfSmoothing.setText(va.getMriSmoothingKernal());
		}
		return;
	}
	
	/**
	 * The size checks skip combos that buildLists has not filled, since setSelectedIndex(0) is out
	 * of range on an empty combo.
	 */
	private void emptyAnalysis(){
		this.stDescription.setText("");		
		this.selectedSoftwareList.removeAllItems();
		this.possibleSoftwareList.setSelectedIndex(0);
		
		if (comboBrain.getModel().getSize() >0)
			this.comboBrain.setSelectedIndex(0);
		if (comboBrainTemplate.getModel().getSize() >0)
			this.comboBrainTemplate.setSelectedIndex(0);
		if (comboOrigin.getModel().getSize() >0)
			this.comboOrigin.setSelectedIndex(0);
		if (ch_transform.getModel().getSize() >0)
			this.ch_transform.setSelectedIndex(0);

		if (imagingModality.getModel().getSize()>0)
			this.imagingModality.setSelectedIndex(0);
		if (comboMRIFieldStrength.getModel().getSize() >0)
			this.comboMRIFieldStrength.setSelectedIndex(0);

		this.tfResolution.setText("");
		this.tfSmoothing.setText("");
	}
	/**
	 * Exact, case-sensitive match against every entry; "SPM8" and "spm8" count as different
	 * values.
	 */
	private boolean comboContains(JComboBox <String> combo, String value){
		for (int i = 0;i < combo.getItemCount(); i++){
			if (((String)combo.getItemAt(i)).equals(value))
				return true;
		}
		return false;
	}
	/*
	 * creates a analysis parameters object to be included into an scribe parameters object
	 * this is pulled in from the above fields, which can be updated by the user
	 */
	public VBMAnalysis getAnalysis(){
		// Each combo contributes its current selection, which is null if the combo was never
		// filled.
		VBMAnalysis va = new VBMAnalysis ();		
		va.setVbmDescription(this.stDescription.getText());	
		// Only the selected-software list is saved; names in the possible list that were never
		// double-clicked are not included.
		String [] sft = selectedSoftwareList.getItems();
		va.setSoftware(sft);
		va.setBrain((String)comboBrain.getSelectedItem());
		va.setBrainTemplate((String)comboBrainTemplate.getSelectedItem());
		va.setTemplateOrigin((String)comboOrigin.getSelectedItem());		
		va.setTransform((String)ch_transform.getSelectedItem());		
		// The imaging modality is stored only when one is selected. When the modality
		// is null or the text "null", a dialog is shown and the modality is left unset on the
		// returned object.
		if (imagingModality.getSelectedItem() == null || ((String)imagingModality.getSelectedItem()).equals("null")) {
			MessageDialog msg = new MessageDialog(frame);
			msg.showOkayBox("Valid imaging modality needs to be selected.");
		}
		else {
			va.setImagingModality((String)imagingModality.getSelectedItem());
		}
		va.setMriFieldStrength((String)comboMRIFieldStrength.getSelectedItem());
		va.setMriResolution(tfResolution.getText());
		va.setMriSmoothingKernal(tfSmoothing.getText());
		return va;
	}


	public void setFonts (Font f){
		this.setFont(f);
		this.lblOrigin.setHtmlFont(f);
		this.lblDescription.setHtmlFont(f);
		this.lblBrain.setHtmlFont(f);
		this.lblBrainTemplate.setHtmlFont(f);
		this.lblMRIFieldStrength.setHtmlFont(f);
		this.lblResolution.setHtmlFont(f);
		this.lblSmoothing.setHtmlFont(f);
		this.lblOptimized.setHtmlFont(f);		
		comboOrigin.setFont(f);		
		comboBrain.setFont(f);		
		comboBrainTemplate.setFont(f);
		ch_transform.setFont(f);
		imagingModality.setFont(f);
		comboMRIFieldStrength.setFont(f);
		tfResolution.setFont(f);
		tfSmoothing.setFont(f);		
		stDescription.setFont(f);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Object src = e.getSource();
		if (e.getClickCount() == 2){
			
			// if from 'possible software' list, add to selected software list
			if (possibleSoftwareList.isObject(src)){
				System.err.println("possibleSoftwareList gets a double-click!");
				String selectedItem = (String)possibleSoftwareList.getSelectedValue();
				System.err.println("selected value = " + selectedItem);
				// Double-clicking "Other" prompts for a new name instead of adding "Other" itself.
				if (((String)possibleSoftwareList.getSelectedValue()).equals("Other"))
					addOtherSoftware();
				else{
					System.err.println("In else for adding item");
					// Skipping names already present keeps repeated double-clicks from listing one
					// package twice.
					if (!this.selectedSoftwareList.contains(selectedItem))
						selectedSoftwareList.addItem(selectedItem);
				}
			}
			
			// if from selectedSoftwareList, then remove
			if (selectedSoftwareList.isObject(src)){
				System.err.println("In remove - " + selectedSoftwareList.getSelectedValue());
				// Removes the entry at the list's selected index, which the double-click has just
				// set to the clicked row.
				selectedSoftwareList.removeItemAt(selectedSoftwareList.getSelectedIndex());
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Returns the union of both arrays, sorted case-insensitively. Names differing only in case
	 * count as one, and the oldList spelling wins because it is added first: with "PET - FDG" in
	 * oldList and "pet - fdg" in newList, only "PET - FDG" is kept. If either array is null the
	 * result is an empty array.
	 */
	public String[] mergeLists(String[] newList, String[] oldList) {
		TreeSet<String> sortedSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		if (newList != null && oldList != null) {
			for (int i = 0; i < oldList.length; i++) {
				sortedSet.add(oldList[i]);
			}
			for (int j = 0; j < newList.length; j++) {
				// Null entries in newList are skipped, since a TreeSet ordered by a comparator
				// cannot compare a null.
				if (newList[j] != null)
					sortedSet.add(newList[j]);	
			}
		}
		return sortedSet.toArray(new String [sortedSet.size()]);
	}
}
