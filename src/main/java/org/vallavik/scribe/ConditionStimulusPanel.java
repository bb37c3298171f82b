/*
 * Builds the stimulus-editing section of a task dialog: combo boxes for modality, type, content
 * and laterality, a description box, and a list of the stimuli entered so far. Each added Stimulus
 * goes into Stimulus_storage and is mirrored as a comma-joined line in list_stim, and the add,
 * remove, reorder and load paths all keep the two at matching indices. Double-clicking a list line
 * copies its fields back into the editors and removes it, so it can be edited and added again.
 * Choosing "Other" as type or content prompts for a new value, records it through the owning
 * dialog's father, and inserts it just before "Other".
 */
package org.vallavik.scribe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollList;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Stimulus;

/**
 * 
 * A panel with Condition/Stimulus information that appears on TaskDialog.
 *
 */
public class ConditionStimulusPanel extends JPanel implements ActionListener, MouseListener, ItemListener {
	/**
	 * Grid of labels, editors and add/remove buttons; optionalLayout places it inside this panel
	 * above the list.
	 */
	protected JPanel stimulusPanel;
	protected HtmlLabel lab_stim1, lab_stim_desc, label5, lab_stim_type, lab_cond_desct, lab_sub_type, lab_stim_rate, lab_name, 
		stimulusContentLbl, stimulusLateralityLbl;
    /**
     * ch_stim_2 sits beside the modality label and ch_stim1 beside the type label; the content and
     * laterality boxes are placed on screen only when hideGui is false.
     */
    protected JComboBox<String> ch_stim_2, ch_stim1, stimulusContentJCB, stimulusLateralityJCB;
    protected JComboBox<String> ch_st_subype = new JComboBox<String>();
    protected JButton but_add_stim, but_rem_stim;
    protected JButton btnStimUp, btnStimDown;
    protected ScrollText tf_stim_descr;
    protected JLimitedTextField tf_class_name, tf_Stim_rate = new JLimitedTextField(100);
	private ScrollList list_stim;
    /**
     * Parallel to list_stim: row i of the list shows element i of this vector, so every change to
     * one must be repeated on the other at the same index.
     */
    Vector<Stimulus> Stimulus_storage = new Vector<Stimulus>();
    TaskDialog parent;
    /**
     * When true, the content and laterality rows are left out of the layout and out of each list
     * line, though their values are still stored in each Stimulus.
     */
    boolean hideGui;
    
	/**
	 * The order matters: init creates the components, optionalLayout adds them to containers, and
	 * setSparse then reads the parent's sparse flag and enables or disables those same fields.
	 */
	public ConditionStimulusPanel(TaskDialog parent, boolean hide) {
		this.parent = parent;
		hideGui = hide;
		init();
		optionalLayout();
		setSparse(parent.sparse);
	}

	/**
	 * A sparse dialog is a read-only view: every editing control, the list and the reorder buttons
	 * are disabled. Re-enabling turns the laterality box on whatever modality is currently chosen.
	 */
	private void setSparse(boolean sparse) {
		if (sparse) {
    	    this.but_add_stim.setEnabled(false);
    	    this.but_rem_stim.setEnabled(false);
    	    this.ch_st_subype.setEnabled(false);
    	    this.ch_stim1.setEnabled(false);
    	    this.ch_stim_2.setEnabled(false);
    	    this.stimulusLateralityJCB.setEnabled(false);	
    	   this.stimulusContentJCB.setEnabled(false);
    	    this.list_stim.setEnabled(false);
			this.tf_stim_descr.setEditable(false);
			this.tf_stim_descr.setEnabled(false);
			this.btnStimDown.setEnabled(false);
			this.btnStimUp.setEnabled(false);
		}
		else {
			this.but_add_stim.setEnabled(true);
    	    this.but_rem_stim.setEnabled(true);
    	    this.ch_st_subype.setEnabled(true);
    	    this.ch_stim1.setEnabled(true);
    	    this.ch_stim_2.setEnabled(true);
    	    this.stimulusLateralityJCB.setEnabled(true);	
   		    this.stimulusContentJCB.setEnabled(true);
    	    this.list_stim.setEnabled(true);
			this.tf_stim_descr.setEditable(true);
			this.tf_stim_descr.setEnabled(true);
			this.btnStimDown.setEnabled(true);
			this.btnStimUp.setEnabled(true);
		}
	}
	/**
	 * Creates every widget and registers this panel as item, action or mouse listener, so all user
	 * input is routed through itemStateChanged, actionPerformed and mouseClicked.
	 */
	void init() {
        stimulusPanel = new JPanel(new GridBagLayout());
        tf_stim_descr = new ScrollText(500);
        tf_class_name = new JLimitedTextField(100);
        ch_stim_2 = new JComboBox<String>();
        ch_stim_2.addItemListener(this);
        ch_stim1 = new JComboBox<String>();
        ch_stim1.addItemListener(this);
    	stimulusContentJCB = new JComboBox<String>();
    	stimulusContentJCB.addItemListener(this);
    	stimulusLateralityJCB = new JComboBox<String>();
    	stimulusLateralityJCB.addItemListener(this);
    	// Laterality stays disabled until itemStateChanged sees a modality of Auditory, Tactile or
    	// Visual.
    	stimulusLateralityJCB.setEnabled(false);
        ch_st_subype.addItemListener(this);
        list_stim = new ScrollList();
        list_stim.setHorizontalScrollBarAsNeeded();
        list_stim.addMouseListener(this);
        but_add_stim = new JButton();
        but_add_stim.setText("Add Stimulus");
        but_add_stim.addActionListener(this);
        but_rem_stim = new JButton();
        but_rem_stim.setText("Remove Stimulus");
        but_rem_stim.addActionListener(this);
        
        btnStimUp = new JButton();
        btnStimUp.setText("Up");
        btnStimUp.addActionListener(this);
        btnStimDown = new JButton();
        btnStimDown.setText("Down");
        btnStimDown.addActionListener(this);

        lab_stim1 = new HtmlLabel();
        lab_stim1.setHtmlColor("Black");
        lab_stim1.buildHtmlLabel("Choose Stimulus Modality");
        lab_stim_desc = new HtmlLabel();
        lab_stim_desc.setHtmlColor("Black");
        lab_stim_desc.buildHtmlLabel("Description");
        label5 = new HtmlLabel();
        label5.setHtmlColor("Black");
        label5.buildHtmlLabel("Provide Short Description");
        lab_stim_type = new HtmlLabel();
        lab_stim_type.setHtmlColor("Black");
        lab_stim_type.buildHtmlLabel("Choose Stimulus Type");
        
        stimulusContentLbl = new HtmlLabel();
        stimulusContentLbl.setHtmlColor("Black");
        stimulusContentLbl.buildHtmlLabel("Choose Stimulus Content");
        stimulusLateralityLbl = new HtmlLabel();
        stimulusLateralityLbl.setHtmlColor("Black");
        stimulusLateralityLbl.buildHtmlLabel("Choose Stimulus Laterality");
        
        lab_name = new HtmlLabel();
        lab_name.buildHtmlLabel("Provide a Name for this Condition  ");
        lab_cond_desct = new HtmlLabel();
        lab_cond_desct.setHtmlColor("Black");
        lab_cond_desct.buildHtmlLabel("Provide Short Description");
        lab_sub_type = new HtmlLabel();
        lab_cond_desct.setHtmlColor("Black");
        lab_cond_desct.buildHtmlLabel("Provide Short Description");
        lab_stim_rate = new HtmlLabel();
        lab_stim_rate.setHtmlColor("Black");
        lab_stim_rate.buildHtmlLabel("Stimulus Rate");

        but_add_stim.setToolTipText("Click to add the Stimulus.");
        but_rem_stim.setToolTipText("Click to remove the Stimulus");
        ch_stim1.setToolTipText("Select your Stimulus Type.");
        ch_stim_2.setToolTipText("Select your Stimulus Modality.");
        tf_class_name.setToolTipText("Name your Condition.");
        tf_stim_descr.setToolTipText("Describe your Stimulus");
        btnStimDown.setToolTipText("Click to move your Stimulus down the list.");
        btnStimUp.setToolTipText("Click to move your Stimulus up the list.");
	}
	
	/**
	 * Alternative arrangement with the condition name row on top and the list inside
	 * stimulusPanel, in column 2, next to a column of Up/Down buttons; the constructor calls
	 * optionalLayout instead.
	 */
	void initLayout() {
        setLayout(new GridBagLayout());

        GridBagConstraints grid = new GridBagConstraints();
        grid.insets = new Insets(5,5,0,5);
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.weightx = 1.0;
        grid.weighty = 0;
        grid.gridheight = 1;
        grid.gridwidth = 1;
        
        grid.gridx = 0;
        grid.gridy = 0;
        this.add(lab_name, grid);
        grid.gridx = 1;
        grid.weightx = 3.0;
        grid.gridwidth = 3;
        this.add(tf_class_name, grid);
        
        grid.weighty = 1.0;
        grid.gridy=1;

        grid.gridy=1;
        grid.gridx=0;
        grid.gridwidth = 1;
        grid.weightx=1.0;
        stimulusPanel.add(lab_stim1,grid);
        grid.gridy=2;
        stimulusPanel.add(lab_stim_type,grid);
        grid.gridy=3;
        stimulusPanel.add(stimulusContentLbl,grid);
        grid.gridy=4;
        stimulusPanel.add(stimulusLateralityLbl,grid);

        grid.gridy=5;
        stimulusPanel.add(lab_stim_desc,grid);

        grid.gridx=1;
        grid.gridy=1;
        grid.gridwidth = 1;
        stimulusPanel.add(ch_stim_2,grid);
        grid.gridy=2;
        stimulusPanel.add(ch_stim1,grid);
        grid.gridy=3;
        stimulusPanel.add(stimulusContentJCB,grid);
        grid.gridy=4;
        stimulusPanel.add(stimulusLateralityJCB,grid);
         
         grid.gridy=5;
         grid.gridheight = 2;
         grid.fill = GridBagConstraints.BOTH;
         stimulusPanel.add(tf_stim_descr,grid);
         grid.fill = GridBagConstraints.HORIZONTAL;
         grid.gridheight=1;
        
         grid.gridy=7;
         stimulusPanel.add(but_add_stim,grid);
        
         grid.gridy=1;
         grid.gridx=2;
         grid.gridheight=6;
         grid.fill = GridBagConstraints.BOTH;
         stimulusPanel.add(list_stim,grid);
         grid.gridy=7;
         grid.fill = GridBagConstraints.HORIZONTAL;
         grid.gridheight=1;
         grid.gridwidth=1;
         stimulusPanel.add(but_rem_stim,grid);
        
         grid.gridy=1;
         grid.gridx=3;
         grid.gridheight=1;
         grid.weightx=0;
         grid.fill = GridBagConstraints.NONE;
         stimulusPanel.add(btnStimUp,grid);
         grid.gridy=2;
         stimulusPanel.add(btnStimDown,grid);
        
         grid.weightx = 1.0;
         grid.gridy = 1;
         grid.gridx=0;
         grid.fill = GridBagConstraints.BOTH;
         grid.gridwidth=4;
         add(stimulusPanel, grid);

	}
	
	/**
	 * Labels fill columns 0–1 and editors columns 2–3 of stimulusPanel; the description box spans
	 * rows 5–6, and the add and remove buttons share row 7. The list and its Up/Down column sit in
	 * a separate BorderLayout panel in row 2 below. The condition name field is not placed here.
	 */
	public void optionalLayout() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray),"Stimulus"));

        GridBagConstraints grid = new GridBagConstraints();
        grid.insets = new Insets(5,5,0,5);
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.weightx = 1.0;
        grid.weighty = 0;
        grid.gridheight = 1;
        grid.gridwidth = 1;
        
        grid.weighty = 1.0;
        grid.gridy=1;

        grid.gridy=1;
        grid.gridx=0;
        grid.gridwidth = 2;
        grid.weightx=1.0;
        stimulusPanel.add(lab_stim1,grid);
        grid.gridy=2;
        stimulusPanel.add(lab_stim_type,grid);
        
        // With hideGui set, rows 3 and 4 hold no components, and GridBagLayout gives empty rows no
        // height, so the description moves up visually.
        if (!hideGui) {
	        grid.gridy=3;
	        this.stimulusPanel.add(stimulusContentLbl,grid);
	        grid.gridy=4;
	        this.stimulusPanel.add(stimulusLateralityLbl,grid);
        }
        
        grid.gridy=5;
        this.stimulusPanel.add(lab_stim_desc,grid);

        grid.gridx=2;
        grid.gridy=1;
        grid.gridwidth = 2;
        this.stimulusPanel.add(ch_stim_2,grid);
        grid.gridy=2;
        this.stimulusPanel.add(ch_stim1,grid);
        if (!hideGui) {
        	grid.gridy=3;
        	this.stimulusPanel.add(stimulusContentJCB,grid);
	        grid.gridy=4;
	        this.stimulusPanel.add(stimulusLateralityJCB,grid);
         
        }
        grid.gridy=5;
        grid.gridheight=2;
        // A weight of 3.0, against 1.0 elsewhere, hands most of the spare space to the description
        // box.
        grid.weighty = 3.0;
        grid.weightx = 3.0;
        grid.fill = GridBagConstraints.BOTH;
        stimulusPanel.add(tf_stim_descr,grid);

         grid.weighty=1.0;
         grid.weightx=1.0;
         grid.fill = GridBagConstraints.HORIZONTAL;
         grid.gridheight=1;
        
         grid.gridy=7;
         grid.gridwidth=1;
         grid.gridx=2;
         this.stimulusPanel.add(but_add_stim,grid);
        
         grid.gridy=7;
         grid.gridx = 3;
         grid.fill = GridBagConstraints.HORIZONTAL;
         grid.gridheight=1;
         grid.gridwidth=1;
         stimulusPanel.add(but_rem_stim,grid);
        
         JPanel listPanel = new JPanel(new BorderLayout());
         listPanel.add(list_stim, BorderLayout.CENTER);
         JPanel upDownButtons = new JPanel(new GridLayout(2,1,5,5));
         upDownButtons.add(btnStimUp);
		 upDownButtons.add(btnStimDown);
		 listPanel.add(upDownButtons, BorderLayout.EAST);
	         
         grid.weightx = 1.0;
         grid.gridy = 1;
         grid.gridx=0;
         grid.fill = GridBagConstraints.BOTH;
         grid.gridwidth = 4;
         add(stimulusPanel, grid);
         // Only the list panel gets a bottom inset, leaving a gap under the list at the border
         // edge.
         grid.insets = new Insets(5,5,5,5);
         grid.gridy = 2;
         add(listPanel, grid);
	}

	/**
	 * Each button is matched by identity against the event source. For Up/Down the selected index
	 * is read before the list is shifted, so that shiftStorageVector moves the same element the
	 * list moved.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		int idx = 0;
		
		if ( this.but_add_stim.equals(src)) {
			this.add_stim();
        }
		
		if ( this.but_rem_stim.equals(src)) {
			this.rem_stim();
		}
		
		if( this.btnStimUp.equals(src)) {
			idx = this.list_stim.getSelectedIndex();
			this.list_stim.shiftUp();
			this.shiftStorageVector(true, idx, this.Stimulus_storage);
		}
		
		if( this.btnStimDown.equals(src)) {
			idx = this.list_stim.getSelectedIndex();
			this.list_stim.shiftDown();
			this.shiftStorageVector(false, idx, this.Stimulus_storage);
		}
	}

	/**
	 * Only double clicks act. The entry's fields are loaded into the editors and then rem_stim
	 * deletes it, so the user edits a copy and must press Add again to keep it.
	 */
	public void mouseClicked(MouseEvent e) {
		Object src = e.getSource();
		Stimulus stimObj;
		String tmp;
		
		if ( e.getClickCount() != 2 )
			return;
		
		if ( this.list_stim.isObject(src)) {
			stimObj = this.getSelectedStimulus( this.list_stim.getSelectedIndex() );
			tmp = (String)this.list_stim.getSelectedValue();
			System.err.println("select display string -> " + tmp);
			System.err.println(stimObj.toString());
			
			
			// Modality is set first because its item listener may force laterality to "None";
			// setting laterality afterwards restores the stored value.
			this.ch_stim_2.setSelectedItem(stimObj.Stimulus_modality);
			this.ch_stim1.setSelectedItem(stimObj.Stimulus_type);
			this.stimulusContentJCB.setSelectedItem(stimObj.stimulusContent);
			this.stimulusLateralityJCB.setSelectedItem(stimObj.stimulusLaterality);
			
			this.tf_stim_descr.setText(stimObj.Stimulus_descr);
			this.rem_stim();
			
		}
	}
	
	/**
	 * idx must be a valid storage index, since Vector.get throws for -1 or for an index past the
	 * end.
	 */
	Stimulus getSelectedStimulus(int idx) {
		return Stimulus_storage.get(idx);
	}
	
	/**
	 * Moves one element a single step while keeping every other element's order. Example: [A,B,C]
	 * with idx 2 moving up removes C to give [A,B], then inserts it at 1 to give [A,C,B]. Moving
	 * up at 0 or down at the last index leaves the vector unchanged.
	 */
	void shiftStorageVector(boolean moveUp, int idx, Vector store) {
		// nothing selected
		if ( idx < 0 )
			return;
		Object obj = store.get(idx);
		if ( moveUp ) {
			if ( (idx-1) >= 0) {
				store.remove(idx);
				store.insertElementAt(obj, (idx-1));
			}
		} 
		else {
			if ( (idx+1) < store.size()) {
				store.remove(idx);
				store.insertElementAt(obj, (idx+1));
			}
		}
	
	}	

	/**
	 * Splits s on any character in d and returns the 1-based field idx, trimmed. If idx is below
	 * expected, the loop stops at that token. If idx equals expected, that token and all later
	 * ones are rejoined with commas. Example with s "Visual, Faces, a, b", delimiter ",", expected
	 * 3, idx 3: prev becomes " a," then " a, b,", the last comma is cut off, and the result is "a,
	 * b". A token count other than expected only prints a warning.
	 */
	String getTokenValue(String s, int idx, String d, int expected) {
		int i = 1, actualTokens;
		String val = "", prev = "";
		
		StringTokenizer st = new StringTokenizer(s, d);
			
		actualTokens = st.countTokens();
		if(actualTokens != expected) {
			System.err.println("Might be a problem where there is another comma in string");
		}
		while ( st.hasMoreTokens() ) {
			val = st.nextToken();
			
			if( i < expected) {
				if ( i == idx ) break;
			}
			else if ( i == expected ) {
				if ( i == idx)
					prev = val + ",";
			}
			else if ( i > expected) {
				prev += val + ",";
			}
			
			i++;
		}
		
		if ( ! prev.equals("")) {
			val = prev.substring(0, prev.lastIndexOf(","));
		}
		return val.trim();
	}
	/**
	 * Required by MouseListener; only double clicks, handled in mouseClicked, matter here.
	 */
	public void mouseExited(MouseEvent e) {
		;
	}
	public void mouseEntered(MouseEvent e) {
		;
	}
	public void mousePressed(MouseEvent e) {
		;
	}
	public void mouseReleased(MouseEvent e) {
		;
	}
	/**
	 * Reads the box's current selection rather than the event's item, so the same work runs for
	 * both the deselect and the select event of one change.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();
		
		if (this.ch_stim1.equals(src) ) {
			this.check_stim();
		}
		else if (this.ch_stim_2.equals(src) ) {
			String stimulusModality = (String)ch_stim_2.getSelectedItem();
			// Only these three modalities allow a laterality; any other choice forces laterality
			// to "None" and locks it.
			if ( stimulusModality.equals("Auditory") ||
					stimulusModality.equals("Tactile") ||
					stimulusModality.equals("Visual") ) {
				this.stimulusLateralityJCB.setEnabled(true);
			}
			else {
				stimulusLateralityJCB.setSelectedItem("None");
				stimulusLateralityJCB.setEnabled(false);
			}
		}
		else if (this.stimulusContentJCB.equals(src) ) {
			this.checkStimulusContent();
		}
	}
	
	/**
	 * When "Other" is chosen, a non-empty answer is registered with the father: in the vbm list
	 * for anatomical or resting-state papers, and in the func list otherwise. It is then placed in
	 * the box just before a re-added "Other", so "Other" stays last, and selected. Cancelling or
	 * entering nothing returns the box to its first entry.
	 */
	void check_stim() {
		String newL;
		String stimulusType = (String)this.ch_stim1.getSelectedItem();
		
		if (  stimulusType.equals("Other") ) {
			newL = JOptionPane.showInputDialog(this, "Please enter in the new stimulus.", "New Stimulus", JOptionPane.INFORMATION_MESSAGE);
			if (newL != null && !newL.equals("")) {
				this.parent.father.setLocalChanges(true);
				if (this.parent.father.getLocalPaperType() == Paper.PAPER_TYPE_ANAT
						 || this.parent.father.getLocalPaperType() == Paper.PAPER_TYPE_REST) {
					this.parent.father.addToVbmList("stimulusType", newL);
				}
				else 
					this.parent.father.addToFuncList("stimulusType", newL);
				this.ch_stim1.removeItem("Other");
				this.ch_stim1.addItem(newL);
				this.ch_stim1.addItem("Other");
				this.ch_stim1.setSelectedItem(newL);
				this.parent.father.setLocalChanges(true);
			}
			else {
				this.ch_stim1.setSelectedIndex(0);
			}
		}
	}
	
	/**
	 * Same flow as check_stim for content, but new values always go to the func list, and a null
	 * selection is skipped, as happens while the box is being emptied.
	 */
	void checkStimulusContent() {
		String newL;
		if ((this.stimulusContentJCB.getSelectedItem() != null ) && 
				((String)this.stimulusContentJCB.getSelectedItem()).equals("Other")) {
			newL = JOptionPane.showInputDialog(this, "Please enter in the new stimulus content.", "New Stimulus Content", JOptionPane.INFORMATION_MESSAGE);
			if (newL != null && !newL.equals("") ) {
				this.parent.father.setLocalChanges(true);
				this.parent.father.addToFuncList("stimulusContent", newL);
				this.stimulusContentJCB.removeItem("Other");
				this.stimulusContentJCB.addItem(newL);
				this.stimulusContentJCB.addItem("Other");
				this.stimulusContentJCB.setSelectedItem(newL);
			}
			else 
				this.stimulusContentJCB.setSelectedIndex(0);
		}
	}	
	String getClassName() {
		return this.tf_class_name.getText();
	}
	
	/**
	 * Returns the stimuli in list order in a new array; the Stimulus objects are the same ones
	 * held in storage.
	 */
	Stimulus[] getStimulus() {
		Stimulus []stimuly = new Stimulus[Stimulus_storage.size()];
		for (int i = 0; i < stimuly.length; i++) {
			stimuly[i] =  Stimulus_storage.elementAt(i);
		}
		return stimuly;
	}
	/**
	 * Rather than deleting one row, the list is rebuilt from storage so that rows and storage
	 * indices cannot drift apart. The same row number is then selected again, or the row before it
	 * if the last row was removed. Example: 3 rows with index 2 removed leaves 2 rows, index
	 * equals the count, and row 1 is selected. With nothing selected, the list is only rebuilt.
	 */
	void rem_stim() {
		Stimulus tmp;
		int index, size;
		
		index = this.list_stim.getSelectedIndex();
		if ( index != -1 )
			this.Stimulus_storage.removeElementAt(index);
		size = this.Stimulus_storage.size();
		this.list_stim.clear();
		for(int i = 0; i < size; i++) {
			tmp = (Stimulus)this.Stimulus_storage.elementAt(i);
			this.addToStimList(tmp.Stimulus_modality, tmp.Stimulus_type, tmp.stimulusContent, tmp.stimulusLaterality, tmp.Stimulus_descr);
		}
		
		if ( index != -1 ) {
			size = this.list_stim.getItemCount();
			if ( size != 0 ) {
				if ( index == this.list_stim.getItemCount())
					index--;
				this.list_stim.setSelectedIndex(index);
			}
		}
	}
	
	/**
	 * Only a null description blocks the add; an empty string is accepted and then left out of the
	 * display line.
	 */
	void add_stim() {
		Stimulus tmp = new Stimulus();
		MsgBox box;
			
			tmp.Stimulus_modality = (String)this.ch_stim_2.getSelectedItem();
			tmp.Stimulus_type = (String)this.ch_stim1.getSelectedItem();
			tmp.Stimulus_descr = this.tf_stim_descr.getText();
			tmp.stimulusContent =  (String)this.stimulusContentJCB.getSelectedItem();
			tmp.stimulusLaterality =  (String)this.stimulusLateralityJCB.getSelectedItem();
						
			if ( tmp.Stimulus_descr == null ) {
				// On an os.name of exactly "Mac OS" the message box is owned by the parent's frame
				// instead of the dialog itself.
				if ( "Mac OS".equals(System.getProperty("os.name")) ) {
					box = new MsgBox(this.parent.getFrame());
				}
				else { 
					box = new MsgBox(this.parent);
				}
				box.showOkayBox("Provide a short descripton");
				box = null;
			}
			else {
				this.Stimulus_storage.addElement(tmp);
				addToStimList(tmp.Stimulus_modality, tmp.Stimulus_type, tmp.stimulusContent, tmp.stimulusLaterality, tmp.Stimulus_descr);
			}
		
	}
	

	/**
	 * Builds the display line from the non-empty parts. Example with hideGui false: modality
	 * "Visual", type "Checkerboard", content "", laterality "Left" and description "flash" give
	 * "Visual, Checkerboard, Left, flash". A laterality of "None" is non-empty, so it appears.
	 */
	void addToStimList(String stMod, String stType, String stContent, String stLat, String desc) {
		String stimulus = stMod + ", " + stType;
		
		if (!this.hideGui) {
			if ( stContent != null && !stContent.equals(""))
				stimulus += ", " + stContent;
			if ( stLat != null && !stLat.equals(""))
				stimulus += ", " + stLat;
		}
		if( desc != null && !desc.equals("")) {
			stimulus += ", " + desc;
		}
		this.list_stim.addItem( stimulus);
	}
	
	void setTaskName(String name) {
		this.tf_class_name.setText(name);
	}
	/**
	 * Appends to whatever is already stored and listed; it does not clear either first.
	 */
	void setStimulus(Stimulus[] stim) {
		Stimulus tmp;
		
		for(int i = 0; i < stim.length; i++) {
			tmp = stim[i];
			this.Stimulus_storage.addElement(tmp);
			this.addToStimList(tmp.Stimulus_modality, tmp.Stimulus_type, tmp.stimulusContent, tmp.stimulusLaterality, tmp.Stimulus_descr);
		}
	}
	
	/**
	 * Applies the font to the combo boxes, labels, add/remove buttons and list; the Up/Down
	 * buttons and the two text fields are not changed here.
	 */
	void setFonts(Font f) {
		this.ch_stim_2.setFont(f);
		this.ch_stim1.setFont(f);
		this.ch_st_subype.setFont(f);
		this.stimulusContentJCB.setFont(f);
		this.stimulusLateralityJCB.setFont(f);
        lab_stim1.setHtmlFont(f);
        lab_stim_desc.setHtmlFont(f);
        label5.setHtmlFont(f);
        lab_stim_type.setHtmlFont(f);
        lab_cond_desct.setHtmlFont(f);
        lab_sub_type.setHtmlFont(f);
        lab_stim_rate.setHtmlFont(f);
        lab_name.setHtmlFont(f);
        but_add_stim.setFont(f);
        but_rem_stim.setFont(f);
        list_stim.setFont(f);
	}
	
	
}
