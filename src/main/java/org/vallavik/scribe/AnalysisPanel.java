/*
 * Edits the spatial-normalization settings of a paper: software package, template brain, origin,
 * transform and reference space in combo boxes, plus a short prose description. setAnalysis copies
 * a SpatialNormalization into the widgets and getAnalysis builds a new one from the current
 * selections. Picking "Other" in any of the four listened boxes asks for a new entry, and picking
 * a template whose name contains "1967" enables the origin box, which starts empty and disabled
 * until buildLists fills it through the frame.
 */
package org.vallavik.scribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.SpatialNormalization;

public class AnalysisPanel extends JPanel implements ItemListener {
   private ScribeFrame frame;
   private HtmlLabel lab_pos_target, lab_orig, lab_prose, lab_software, lab_brain, lab_transform;
   private JComboBox<String> ch_orig, ch_brain, ch_template, ch_software, ch_transform;
   private ScrollText snProse;
   /**
    * Initial choices for the boxes; each list ends with "Other", and the addOther methods and
    * selectOrInsert insert before the last position so that entry stays last.
    */
   private String[] brain =  {"MNI", "Renvarel", "Other"};
   private String[] template = {"ICBM152", "MNI305", "Renvarel 1967:HD6", "Renvarel 1967:vf25", "Renvarel 1988", "Renvarel 1993", "Unknown", "Other"};
   private String[] transform =  {"None", "Brett Transform", "Lancaster Transform", "Unknown", "Other"};
   private String[] software = {"AFNI", "AIR", "Brain Voyager", "BRAINS", "BrainVOX", "FSL", "Human Brain Atlas", "In-House", "LIPSIA", "MedX", 
		 "SPM2", "SPM4", "SPM5", "SPM8", "SPM94", "SPM95", "SPM96", "SPM97", "SPM98", "SPM99", "Unknown SPM", "VoxBo", "Unknown", "Other"};

   
   public AnalysisPanel(ScribeFrame frame) {
      this.frame=frame;
      init();
      initLayout();
   }
   
   void init() {
      lab_orig = new HtmlLabel();
      lab_orig.buildHtmlLabel("If Renvarel 1967, Choose Origin");
      
      lab_brain = new HtmlLabel();
      lab_brain.buildHtmlLabel("Reference Space");

      lab_pos_target = new HtmlLabel();
      lab_pos_target.buildHtmlLabel("Template Brain");

      lab_prose= new HtmlLabel();
      lab_prose.setHtmlColor("Black");
      lab_prose.buildHtmlLabel("Provide Short Description");

      lab_software= new HtmlLabel();
      lab_software.setHtmlColor("Black");
      lab_software.buildHtmlLabel("Software Package");
      
      lab_transform= new HtmlLabel();
      lab_transform.setHtmlColor("Black");
      lab_transform.buildHtmlLabel("Transform");
      
      ch_orig = new JComboBox<String>();
      ch_brain = new JComboBox<String>(brain);
      ch_brain.addItemListener(this);
      ch_template = new JComboBox<String>(template);
      ch_template.addItemListener(this);
      ch_software= new JComboBox<String>(software);
      ch_software.addItemListener(this);
      ch_transform= new JComboBox<String>(transform);
      ch_transform.addItemListener(this);

      // max length of 2000 characters
      snProse = new ScrollText(2000);
      snProse.setEditable(true);
      
      ch_orig.setToolTipText("Only for Renvarel 1967 template.");
      ch_brain.setToolTipText("Choose the reference space.");
      ch_template.setToolTipText("Choose the template brain.");
      ch_software.setToolTipText("Choose the software package.");
      ch_transform.setToolTipText("Choose the transform.");
      snProse.setToolTip("Describe.");

   }
   
   void initLayout() {
      
      GridBagConstraints grid = new GridBagConstraints();  
      setLayout (new GridBagLayout());
 
      grid = new GridBagConstraints();
      grid.gridy=0;
      grid.gridx=0;
      grid.gridwidth=1;
      grid.anchor=GridBagConstraints.NORTHWEST;
      add(lab_software, grid);
      grid.gridx=1;
      add(ch_software, grid);
      grid.gridx=0;
      grid.gridy=1;
      add(lab_pos_target, grid);
      grid.gridx=1;
      add(ch_template, grid);
      grid.gridx=0;
      grid.gridy=2;
      add(lab_orig, grid);
      grid.gridx=1;
      add(ch_orig, grid);
      grid.gridx=0;
      grid.gridy=3;
      add(lab_transform, grid);
      grid.gridx=1;
      add(ch_transform, grid);
      grid.gridx=0;
      grid.gridy=4;
      add(lab_brain, grid);
      grid.gridx=1;
      add(ch_brain, grid);
      grid.gridx=0;
      grid.gridy=5;
      add(lab_prose, grid);
      grid.gridy=6;
      grid.weightx =2;
      grid.weighty=2;
      grid.gridwidth=2;
      grid.fill=GridBagConstraints.BOTH;
      add(snProse, grid);
      
      // The origin box stays disabled until a 1967 template is selected; nothing in this panel
      // disables it again afterwards.
      lab_orig.setEnabled(false);
      ch_orig.setEnabled(false);
 
      
   }
   
   /**
    * A null builder leaves the origin box as it is, which is empty on a new panel.
    */
   public void buildLists(org.vallavik.sleuth.BuildVisualLists builder) {
      //fill the Origin combo box
      if(builder != null) {
         frame.buildList(ch_orig, builder.getOrigin());
      }
   }
   
   @Override
   public void itemStateChanged(ItemEvent e) {
      Object src = e.getSource();
     String selected;
      // Only SELECTED events are handled: a combo box change also fires DESELECTED for the old
      // item, which would otherwise run each branch twice.
      if(ch_template.equals(src) && e.getStateChange() == e.SELECTED){
         // A template entered through the "Other" dialog is selected from inside addOtherTemplate,
         // which fires this listener again, so a new name containing "1967" also enables the
         // origin box.
         selected = (String)ch_template.getSelectedItem();
         if (selected.equals("Other")) {
            addOtherTemplate();
         }
         else if(selected.indexOf("1967")>-1)
            add_target();
      }
      
      if(ch_software.equals(src) && e.getStateChange() == e.SELECTED){
          selected = (String)ch_software.getSelectedItem();
          if (selected.equals("Other")) {
             addOtherSoftware();
          }
       }

      if(ch_brain.equals(src) && e.getStateChange() == e.SELECTED){
          selected = (String)ch_brain.getSelectedItem();
          if (selected.equals("Other")) {
             addOtherBrain();
          }
       }

      if(ch_transform.equals(src) && e.getStateChange() == e.SELECTED){
          selected = (String)ch_transform.getSelectedItem();
          if (selected.equals("Other")) {
        	  addOtherTransform();
          }
       }

  
   }
   
   /**
    * Cancelling or entering nothing selects the first entry instead; otherwise the new name goes
    * in just before "Other", e.g. with the three initial entries it lands at index 2 and "Other"
    * moves to 3, and selecting it fires itemStateChanged with a value that is not "Other".
    */
   void addOtherBrain() {
      String newC = JOptionPane.showInputDialog( this, "Please enter the new brain.", "New Brain", JOptionPane.INFORMATION_MESSAGE);
      if (newC== null || newC.equals("")) {
         ch_brain.setSelectedIndex(0);
      }
      else {
         ch_brain.insertItemAt(newC, ch_brain.getItemCount() -1);
         ch_brain.setSelectedItem(newC);
      }
   }
   /**
    * Like addOtherBrain; cancelling selects "ICBM152", which leaves the enabled state of the
    * origin box unchanged.
    */
   void addOtherTemplate() {
      String newC = JOptionPane.showInputDialog( this, "Please enter the new template.", "New Template", JOptionPane.INFORMATION_MESSAGE);
      if (newC== null || newC.equals("")) {
         ch_template.setSelectedIndex(0);
      }
      else {
         ch_template.insertItemAt(newC, ch_template.getItemCount() -1);
         ch_template.setSelectedItem(newC);
      }
   }
   void addOtherSoftware() {
      String newC = JOptionPane.showInputDialog( this, "Please enter the new software.", "New Software", JOptionPane.INFORMATION_MESSAGE);
      if (newC== null || newC.equals("")) {
         ch_software.setSelectedIndex(0);
      }
      else {
         ch_software.insertItemAt(newC, ch_software.getItemCount() -1);
         ch_software.setSelectedItem(newC);
      }
   }
   void addOtherTransform() {
      String newC = JOptionPane.showInputDialog( this, "Please enter the new transform.", "New Transform", JOptionPane.INFORMATION_MESSAGE);
      if (newC== null || newC.equals("")) {
         ch_transform.setSelectedIndex(0);
      }
      else {
         ch_transform.insertItemAt(newC, ch_transform.getItemCount() -1);
         ch_transform.setSelectedItem(newC);
      }
   }


   void add_target() {
      lab_orig.setEnabled(true);
      ch_orig.setEnabled(true);
   }
   
 
   /**
    * An uneditable JComboBox ignores setSelectedItem for a value not in its list, so a selection
    * that still differs afterwards means the value is new and it is inserted before "Other". A
    * value equal to a listed item, "Other" included, is selected and fires itemStateChanged like a
    * user choice.
    */
   private void selectOrInsert(JComboBox<String> box, String value) {
      box.setSelectedItem(value);
      if (!value.equals(box.getSelectedItem())) {
         box.insertItemAt(value, box.getItemCount() -1);
         box.setSelectedItem(value);
      }
   }

   public void setAnalysis(SpatialNormalization sn) {
	   if (sn != null) {
		   if (sn.Prose_description != null) {
			   snProse.setText(sn.Prose_description);
		   }
		   else {
			   snProse.setText("");
		   }
		   if (sn.brain != null) {
			   selectOrInsert(ch_brain, sn.brain);
		   }
		   else {
			   ch_brain.setSelectedIndex(0);
		   }
		   // Each element of Brain_Used is selected in turn, so the last one stays selected, and
		   // each change of selection fires itemStateChanged, so a 1967 template enables the
		   // origin box. The origin is applied only if it already appears in the list filled by
		   // buildLists.
		   if (sn.Brain_Used != null) {
			   for(int i =0; i < sn.Brain_Used.length; i++) {
				   ch_template.setSelectedItem(sn.Brain_Used[i]);
				   if (sn.TheOrigin != null) {
					   ch_orig.setSelectedItem(sn.TheOrigin);
				   }
			   }
			   // The check uses the first element only; when it was not found it is appended with
			   // addItem, which puts it after "Other" rather than before it.
			   String selTemplate = (String) ch_template.getSelectedItem();
			   //add the template to the list if it could not be selected
			   if (!sn.Brain_Used[0].equals(selTemplate)) {
				   ch_template.addItem(sn.Brain_Used[0]);
				   ch_template.setSelectedItem(sn.Brain_Used[0]);
			   }
		   }
		   if (sn.software != null) {
			   selectOrInsert(ch_software, sn.software);
		   }
		   else {
			   ch_software.setSelectedIndex(0);
		   }
		   if (sn.transform != null) {
			   selectOrInsert(ch_transform, sn.transform);
		   }
		   else {
			   ch_transform.setSelectedIndex(0);
		   }
	   }
	   else {
		   // The guards matter for ch_orig, which has no items until buildLists fills it;
		   // setSelectedIndex(0) on an empty box throws IllegalArgumentException.
		   snProse.setText("");
		   if (ch_orig.getItemCount() > 0) ch_orig.setSelectedIndex(0);
		   if (ch_brain.getItemCount() > 0) ch_brain.setSelectedIndex(0);
		   if (ch_template.getItemCount() > 0) ch_template.setSelectedIndex(0);
		   if (ch_software.getItemCount() > 0) ch_software.setSelectedIndex(0);
		   if (ch_transform.getItemCount() > 0) ch_transform.setSelectedIndex(0);
	   }
   }
   
   /**
    * Brain_Used always holds exactly one element, the selected template, whatever length the array
    * passed to setAnalysis had.
    */
   public SpatialNormalization getAnalysis() {
      SpatialNormalization sn = new SpatialNormalization();
      sn.brain = (String) ch_brain.getSelectedItem();
      sn.Brain_Used = new String[1];
      sn.Brain_Used[0] = (String) ch_template.getSelectedItem();
      // lastIndexOf("1967") > 0 matches the "Renvarel 1967" entries. A name that begins with
      // "1967" gets "AC".
      if(sn.Brain_Used[0] != null && sn.Brain_Used[0].lastIndexOf("1967")>0)
         sn.TheOrigin = (String) ch_orig.getSelectedItem();
      else
         sn.TheOrigin = "AC";
      sn.software = (String) ch_software.getSelectedItem();
      sn.transform = (String) ch_transform.getSelectedItem();
      sn.Prose_description = snProse.getText();
      return sn;
   }
   
   public void setFonts(Font f) {
      setFont(f);
      lab_pos_target.setHtmlFont(f);
      lab_orig.setHtmlFont(f);
      lab_prose.setHtmlFont(f);
      lab_software.setHtmlFont(f);
      lab_brain.setHtmlFont(f);
      lab_transform.setHtmlFont(f);
      ch_orig.setFont(f);
      ch_brain.setFont(f);
      ch_template.setFont(f);
      ch_software.setFont(f);
      ch_transform.setFont(f);
  
   }


}
