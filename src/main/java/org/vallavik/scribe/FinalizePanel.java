/*
 * Builds a panel for a paper record with a checkbox flagging missing required information, a combo
 * box and text field naming a companion entry in another database, and a free-text comments area.
 * It also creates Save Record and Verify buttons whose actions call back into ScribeFrame.
 * newPanel starts true, so the constructor runs init2 and initLayout2. In that build the combo
 * offers a blank first entry followed by the two database names other than the paper's own type.
 * The public getters and setters expose the checkbox, companion and comment state.
 */
package org.vallavik.scribe;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.Paper;

public class FinalizePanel extends JPanel implements ActionListener{
   
	/**
	 * Frame that receives the submit and save calls from the two buttons.
	 */
	private ScribeFrame frame;
	private HtmlLabel lab_subm;
    private JButton   but_save;
    private JButton   but_subm;
    private ScrollText comments;
    private JCheckBox isNotFitting;
    private JCheckBox hasOtherDBComponent;
    /**
     * Companion-database choice; index 0 is the blank entry meaning none is chosen.
     */
    private JComboBox<String> otherDb;
    private HtmlLabel otherDbLbl;
    private int otherDbPId;
    private JTextField paperId;
    private HtmlLabel paperIdLbl;
    
    private boolean newPanel = true;
    
    /**
     * Paper type compared with the Paper.PAPER_TYPE_* constants in init2; the constructor argument
     * replaces it before any build runs.
     */
    private int pType = 1;
    
    public FinalizePanel(ScribeFrame frame, int pt ) {
    	this.frame = frame;
    	pType = pt;
    	// newPanel is initialised to true before the constructor body runs, so this branch is
    	// taken and the init/initLayout pair is skipped.
    	if(newPanel) {
    		init2();
    		initLayout2();
    	}else {
    		init();
    		initLayout();
    	}
    	
    }
    
		/**
		 * Builds the form without the combo box and paper id field; initLayout places only the two
		 * checkboxes and the comments area.
		 */
		void init() {
			
			isNotFitting = new JCheckBox();
			isNotFitting.setText("This paper is missing information usually required for VallaVik inclusion.");
			
			hasOtherDBComponent = new JCheckBox();
			String otherLabel = "This paper has a companion paper in another db.";
			hasOtherDBComponent.setText(otherLabel);
			
			comments = new ScrollText(4000);
			comments.setEditable(true);
			comments.setLocation(50,70);
			comments.setSize(878,250);
			
			lab_subm = new HtmlLabel();
			lab_subm.setHtmlColor("Black");
			lab_subm.buildHtmlLabel("We suggest that you save your work to a local file before verifying for VallaVik submission.");
			lab_subm.setSize(new Dimension(639,23));
			lab_subm.setLocation(new Point(190,350));			
			
			but_save = new JButton("Save Record");
			but_save.setSize(new Dimension(172,33));
			but_save.setLocation(new Point(178,308));	
			but_save.addActionListener(this);
			
			but_subm = new JButton("Verify");
			but_subm.setSize(new Dimension(250,33));
			but_subm.setLocation(new Point(370,410));
			but_subm.addActionListener(this);
			
			comments.setToolTip("Enter in notes to the VallaVik review team.");
			isNotFitting.setToolTipText("Click if there are missing elements required to submit to the VallaVik database.");
			hasOtherDBComponent.setToolTipText("Click if the paper has component in the other database.");
		}

		void initLayout() { 
			
			setLayout(new GridBagLayout());
			GridBagConstraints grid = new GridBagConstraints();
			grid.insets = new Insets(5,5,5,5);
			grid.fill = java.awt.GridBagConstraints.HORIZONTAL;
			grid.anchor = java.awt.GridBagConstraints.NORTHWEST;
			grid.weightx = 1.0;
			grid.weighty = 0.0;
			
			grid.gridheight = 1;
			grid.gridwidth = 2;
			grid.gridx = 0;
			grid.gridy = 0;
			add(isNotFitting,grid);
		
			grid.gridy=1;
			add(hasOtherDBComponent,grid);
			
			grid.gridy=2;
			grid.gridx=0;
			grid.weighty = 1.0;
			grid.fill = java.awt.GridBagConstraints.BOTH;
			add(comments,grid);
		
			
		}
		
		/**
		 * Fills the combo with a blank entry plus the two database names other than the paper's
		 * own type: PAPER_TYPE_FUNC offers VBM and VBP, PAPER_TYPE_ANAT offers Task and VBP, and
		 * PAPER_TYPE_REST offers Task and VBM. Each pass after the first rewrites the same two
		 * slots, so the result equals a single pass.
		 */
		void init2() {
			// Index 0 is the blank no-choice entry, and init2 reads indices 1 to 3 by position, so
			// reordering this array changes the names offered.
			String[] allItems = {"","Task", "VBM","VBP"};
			String[] items = new String[3];
			int otherDbPId = 0;
			for(int i=0; i<allItems.length;i++) {
				if(i == 0) items[0] = new String(allItems[i]);
				else if(pType == Paper.PAPER_TYPE_FUNC ) {
					items[1] = new String(allItems[2]);  // VBM
					items[2] = new String(allItems[3]);  // VBP
				}else if( pType == Paper.PAPER_TYPE_ANAT) {
					items[1] = new String(allItems[1]);  // Task
					items[2] = new String(allItems[3]);  // VBP
				}else if( pType == Paper.PAPER_TYPE_REST) {
					items[1] = new String(allItems[1]);  // Task
					items[2] = new String(allItems[2]);  // VBM
				}
			}
			otherDb= new JComboBox<String>(items);
			
			isNotFitting = new JCheckBox();
			isNotFitting.setText("This paper is missing information usually required for VallaVik inclusion.");
			hasOtherDBComponent = new JCheckBox();
			String otherLabel = "This paper has a companion paper in another db.";
			hasOtherDBComponent.setText(otherLabel);
			
			otherDbLbl = new HtmlLabel();
			otherDbLbl.setHtmlColor("Black");
			otherDbLbl.buildHtmlLabel("If paper has an entry in another db, please select db.");
			
			paperId = new JTextField();
			if(otherDbPId != 0) {
				paperId.setText("");
			}
			
			paperIdLbl = new HtmlLabel();
			paperIdLbl.setHtmlColor("Black");
			paperIdLbl.buildHtmlLabel("Paper Id (if known): ");
			
			
			
			comments = new ScrollText(4000);
			comments.setEditable(true);
			comments.setLocation(50,70);
			comments.setSize(878,250);
			
			lab_subm = new HtmlLabel();
			lab_subm.setHtmlColor("Black");
			lab_subm.buildHtmlLabel("We suggest that you save your work to a local file before verifying for VallaVik submission.");
			lab_subm.setSize(new Dimension(639,23));
			lab_subm.setLocation(new Point(190,350));			
			
			but_save = new JButton("Save Record");
			but_save.setSize(new Dimension(172,33));
			but_save.setLocation(new Point(178,308));	
			but_save.addActionListener(this);
			
			but_subm = new JButton("Verify");
			but_subm.setSize(new Dimension(250,33));
			but_subm.setLocation(new Point(370,410));
			but_subm.addActionListener(this);
			
			comments.setToolTip("Enter in notes to the VallaVik review team.");
			isNotFitting.setToolTipText("Click if there are missing elements required to submit to the VallaVik database.");
			hasOtherDBComponent.setToolTipText("Click if the paper has component in the other database.");
		}
		
		/**
		 * Row 0 holds the missing-information checkbox across all four columns. Row 1 holds the
		 * companion label, combo, id label and id field. Row 2 holds the comments area, which
		 * alone takes vertical weight.
		 */
		void initLayout2() { 
			
			setLayout(new GridBagLayout());
			GridBagConstraints grid = new GridBagConstraints();
			grid.insets = new Insets(5,5,5,5);
			grid.fill = java.awt.GridBagConstraints.HORIZONTAL;
			grid.anchor = java.awt.GridBagConstraints.NORTHWEST;
			grid.weightx = 1.0;
			grid.weighty = 0.0;
			
			grid.gridheight = 1;
			grid.gridwidth = 4;
			grid.gridx = 0;
			grid.gridy = 0;
			add(isNotFitting,grid);
		
			grid.gridy=1;
			grid.gridwidth = 1;
			grid.weightx = 0.0;
			// NONE keeps the label, combo and id label at their preferred sizes; the id field
			// switches back to HORIZONTAL to fill its cell.
			grid.fill = java.awt.GridBagConstraints.NONE;
			add(otherDbLbl,grid);
			grid.gridx=1;
			add(otherDb,grid);
			grid.gridx=2;
			add(paperIdLbl,grid);
			grid.gridx=3;
			grid.fill = java.awt.GridBagConstraints.HORIZONTAL;
			add(paperId,grid);
			
			// Restores the weight and span changed for row 1, so the comments area stretches in
			// both directions.
			grid.weightx = 1;
			grid.gridwidth = 4;
			grid.gridy=2;
			grid.gridx=0;
			grid.weighty = 1.0;
			grid.fill = java.awt.GridBagConstraints.BOTH;
			add(comments,grid);
		
			
		}

		/**
		 * Verify hands off to frame.submit() and Save Record calls frame.save_as_file(false); any
		 * other source does nothing.
		 */
		public void actionPerformed(ActionEvent e) {

	    	Object src = e.getSource();
	    	

	    	if( but_subm.equals(src) ) {
	    		frame.submit();
	    	}
	    	if( but_save.equals(src) ) {
	    		frame.save_as_file(false);
	    	}
	    }
	    

		
		/**
		 * getSelectedObjects returns null for an unselected checkbox, so a non-null result means
		 * it is checked.
		 */
		public boolean getIsNotFitting() {
			if (isNotFitting.getSelectedObjects() != null) return true;
			return false;
		}
		
		public void setIsNotFitting(boolean notFit) {
			isNotFitting.setSelected(notFit);
		}
		
		/**
		 * True when the checkbox is checked or the combo holds anything past the blank entry, such
		 * as index 1 or 2. The null check covers the init build, which never creates the combo.
		 */
		public boolean getHasOtherDBComponent() {
			if (hasOtherDBComponent.getSelectedObjects() != null) return true;
			if (otherDb != null && otherDb.getSelectedIndex() > 0) return true;
			return false;
		}
		
		/**
		 * Sets only the checkbox and leaves the combo selection as it is, so
		 * getHasOtherDBComponent can still return true after false is passed here.
		 */
		public void setHasOtherDBComponent(boolean hasComponent) {
			hasOtherDBComponent.setSelected(hasComponent);
		}
		
		public void setComments(String comments) {
			this.comments.setText(comments);
		}
		
		public String getComments() {
			return comments.getText();
		}
		
		/**
		 * Sets the font on the panel, the save suggestion label and both buttons; the checkboxes,
		 * combo, id field and comments are not set directly here.
		 */
		public void setFonts(Font f) {

			setFont(f);
			lab_subm.setHtmlFont(f);
			but_save.setFont(f);
			but_subm.setFont(f);
			

		}
    
}
