/*
 * Lets the user pick subject groups and external assessments for an experiment. Each uses a pair
 * of lists: a Select button or a double-click copies the highlighted left-hand entry into the
 * right-hand list, and a Remove button or a double-click on the right-hand list deletes it. The
 * field names are crossed: list_sel_popul holds the available groups and list_pos_popul the chosen
 * ones, which getSubjectGroups reads. Choosing a group also pulls that group's assessment names
 * from the paper's population array into the selected assessment list. Every button press or
 * acted-on double-click is reported to the parent dialog through changeFileStatus(false).
 */
package org.vallavik.scribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.ScrollList;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.Population;

public class ExperimentSubjectsPanel extends JPanel implements ActionListener, MouseListener {
	protected HtmlLabel lab_conext1;
	protected HtmlLabel lab_pos_context1;
	protected HtmlLabel lab_sel_context1;
	
	protected JButton but_add_popul;
	protected JButton but_rem_popul;
	/**
	 * Right-hand list of chosen subject groups, despite the field name; setSelectedSubjects and
	 * add_population fill it.
	 */
	protected ScrollList  list_pos_popul;
	/**
	 * Left-hand list of available subject groups; setPossibleSubjects fills it and add_population
	 * reads its highlighted entry.
	 */
	protected ScrollList  list_sel_popul;
	
	protected HtmlLabel lblExternalAssessments;
	protected JButton btnAddEA;
	protected JButton btnRemoveEA;
	protected ScrollList  sListPossibleEAs;		
	protected ScrollList  sListSelectedEAs;
	
	/**
	 * Owning dialog, used to report edits and to reach the paper's population array through
	 * parent.father.local_paper.
	 */
	ExperimentDialog parent;
	
	
	public ExperimentSubjectsPanel(ExperimentDialog parent) {
		
		this.parent = parent;
		
		list_pos_popul = new ScrollList();
		list_pos_popul.addMouseListener(this);

		list_sel_popul = new ScrollList();
		list_sel_popul.addMouseListener(this);
		
		sListPossibleEAs = new ScrollList();
		sListPossibleEAs.addMouseListener(this);
		
		sListSelectedEAs = new ScrollList();
		sListSelectedEAs.addMouseListener(this);

		but_add_popul = new JButton();
		but_add_popul.setText("Select");
		but_add_popul.addActionListener(this);
		
		but_rem_popul = new JButton();
		but_rem_popul.setText("Remove");
		but_rem_popul.addActionListener(this);
		
		btnAddEA = new JButton();
		btnAddEA.setText("Select");
		btnAddEA.addActionListener(this);
		
		btnRemoveEA = new JButton();
		btnRemoveEA.setText("Remove");
		btnRemoveEA.addActionListener(this);
		
		lab_conext1 = new HtmlLabel();
		lab_conext1.setHtmlColor("Black");
		lab_conext1.buildHtmlLabel("Select subject group(s) for this experiment.");
		
		lab_pos_context1 = new HtmlLabel();
		lab_pos_context1.setHtmlColor("Black");
		lab_pos_context1.buildHtmlLabel("Possible Subject Group(s)");
		
		lab_sel_context1 = new HtmlLabel();
		lab_sel_context1.setHtmlColor("Black");
		lab_sel_context1.buildHtmlLabel("Selected Subject Group(s)");
			
		lblExternalAssessments = new HtmlLabel();
		lblExternalAssessments.setHtmlColor("Black");
		lblExternalAssessments.buildHtmlLabel("Select external assessment(s)/variable(s) that pertain to this experiment.");
		
		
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
		add(lab_conext1,grid);
		
		grid.gridy = 1;
		grid.gridwidth = 1;
		add(lab_pos_context1,grid);
		
		grid.gridx = 1;
		add(lab_sel_context1,grid);
		
		// The available-groups list goes in the left cell under the Possible label and the chosen
		// list in the right cell under the Selected label, matching the column order of the labels
		// above.
		JPanel popLists = new JPanel(new GridLayout(1,2,5,5));
		popLists.add(list_sel_popul);
		popLists.add(list_pos_popul);
		grid.gridx = 0;
		grid.gridy = 2;
		grid.gridwidth = 2;
		// Only the list rows get vertical weight, so extra height goes to the lists while labels
		// and buttons keep their preferred height.
		grid.fill = java.awt.GridBagConstraints.BOTH;
		grid.weighty = 1.0;
		add(popLists,grid);
		
		grid.gridy = 3;
		grid.weighty = 0.0;
		grid.fill = java.awt.GridBagConstraints.HORIZONTAL;
		grid.gridwidth = 1;
		add(but_add_popul,grid);
		grid.gridx = 1;
		add(but_rem_popul,grid);
		
		grid.gridx = 0;
		grid.gridy = 4;
		grid.gridwidth = 2;
		add(lblExternalAssessments,grid);
		
		JPanel extLists = new JPanel(new GridLayout(1,2,5,5));
		extLists.add(sListPossibleEAs);
		extLists.add(sListSelectedEAs);
		grid.gridx = 0;
		grid.gridy = 5;
		grid.gridwidth = 2;
		grid.fill = java.awt.GridBagConstraints.BOTH;
		grid.weighty = 1.0;
		add(extLists,grid);
		grid.gridy = 6;
		grid.weighty = 0.0;
		grid.fill = java.awt.GridBagConstraints.HORIZONTAL;
		grid.gridwidth = 1;
		add(btnAddEA,grid);
		grid.gridx = 1;
		add(btnRemoveEA,grid);

		but_add_popul.setToolTipText("Click to add the subject group to this experiment.");
		but_rem_popul.setToolTipText("Click to remove the subject group from this experiment.");
		list_sel_popul.setToolTip("Select your subject groups from this list.");

		
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if(but_add_popul.equals(src)) {
			add_population();
		}
		if(but_rem_popul.equals(src)) {
			rem_population();
		}

		
		if(btnAddEA.equals(src)) {
			addExternalAssessment();
		}
		
		if(btnRemoveEA.equals(src)) {
			removeExternalAssessment();
		}
		
		// Any of the four buttons counts as an edit, so changeFileStatus(false) runs even when a
		// remove found no highlighted entry and the list did not change.
		if(btnAddEA.equals(src) || btnRemoveEA.equals(src) || but_add_popul.equals(src) || but_rem_popul.equals(src)) {
			parent.changeFileStatus(false);
		}
		
	}

	public void mouseClicked(MouseEvent e) {
		Object src = e.getSource();

		// Single and triple clicks are ignored; only a click count of exactly 2 acts.
		if(e.getClickCount() != 2)
			return;

		
		if(list_sel_popul.isObject(src)) {
			add_population();
		}else if(list_pos_popul.isObject(src)){
			rem_population();
		}else if(sListPossibleEAs.isObject(src)){
			addExternalAssessment();
		}else if(sListSelectedEAs.isObject(src)){
			removeExternalAssessment();
		}else {
			return;
		}
		parent.changeFileStatus(false);
	}
	
	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	

	/**
	 * Returns the chosen groups from list_pos_popul in list order, or null rather than an empty
	 * array when none are chosen, so callers must handle null.
	 */
	String[] getSubjectGroups() {

		String []subjects 	= null;

		if( list_pos_popul.getItemCount() > 0 ) {
			subjects= new String[list_pos_popul.getItemCount()];
			for(int i=0;i<subjects.length;i++) 
				subjects[i] = list_pos_popul.getItemAt(i);
		}

		return subjects;
	}
	
	
	/**
	 * Unlike getSubjectGroups, an empty selection yields the one-element array {"None"}, so the
	 * result always has at least one entry.
	 */
	String[] getExternalAssessments() {

		String []exa 	= null;

		if( sListSelectedEAs.getItemCount() > 0) {
			exa= new String[sListSelectedEAs.getItemCount()];
			for(int i=0;i<exa.length;i++) 
				exa[i] = sListSelectedEAs.getItemAt(i);
		}else{
			exa = new String[1];
			exa[0] = "None";
		}

		return exa;
	}

	/**
	 * Copies the group highlighted in the available list into the chosen list once. It then adds
	 * the assessment names of each Population whose Name matches it, skipping names already
	 * selected. Removing the group later with rem_population leaves those assessments in place.
	 */
	void add_population() {

		String tmp = (String)list_sel_popul.getSelectedValue();
		if(!list_pos_popul.contains(tmp)) list_pos_popul.addItem(tmp);
		
		Population []pop= parent.father.local_paper.population;
		if( pop != null && pop.length > 0) {
			for(int i=0;i<pop.length;i++) {
				if(pop[i].Name.equals(tmp)) {
					ExternalAssessmentWithScores[] eaws = pop[i].getExternalAssessmentsScores();
					String[] displayStr = new String[eaws.length];
					for(int j=0;j<eaws.length;j++) displayStr[j] = eaws[j].getAssessment();
					setSelectedAssessments(displayStr);	
				}
			}
			// A placeholder "None" is dropped once a real assessment sits beside it: selected
			// {"None"} plus a group's {"IQ"} gives {"None","IQ"}, count 2, so "None" goes and
			// {"IQ"} remains. A lone "None" stays, and no check runs when the population array is
			// null or empty.
			if(sListSelectedEAs.getItemCount() > 1 && sListSelectedEAs.contains("None")) {
				sListSelectedEAs.removeItemAt(sListSelectedEAs.getIndexOf("None"));
			}  
		}

	}
	
	void addExternalAssessment() {

		String tmp = (String)sListPossibleEAs.getSelectedValue();
		// Duplicates are skipped, so selecting an already chosen assessment leaves the list
		// unchanged.
		if(!sListSelectedEAs.contains(tmp)) sListSelectedEAs.addItem(tmp);
	}
	
	void removeExternalAssessment() {
		
		// Index -1 means no entry is highlighted, in which case nothing is removed.
		int index = sListSelectedEAs.getSelectedIndex();
		if(index != -1) {
			sListSelectedEAs.removeItemAt(index);
		}
		
	}
	
	/**
	 * Replaces the available assessments with s. When exactly one item results and it is not
	 * "None", "None" is appended, so {"IQ"} becomes {"IQ","None"}. Empty or longer arrays are kept
	 * as given.
	 */
	public void setPossibleAssessments(String[] s) {
		
		sListPossibleEAs.setItems(s);
		
		if(sListPossibleEAs != null && sListPossibleEAs.getItems().length == 1) {
			String[] items = sListPossibleEAs.getItems();
			if(!items[0].equals("None")) {
				sListPossibleEAs.addItem("None");
			}
		}
		
	}
	
	/**
	 * Appends each name in s not already in the selected assessment list, keeping order; null or
	 * empty input changes nothing and existing entries, including "None", are not cleared.
	 */
	void setSelectedAssessments(String[] s) {
		if(s!=null && s.length>0) {
			for(int i=0;i<s.length;i++)
				if(!sListSelectedEAs.contains(s[i]) ) sListSelectedEAs.addItem(s[i]);
		}
	}
	
	void rem_population() {
		
		int index = list_pos_popul.getSelectedIndex();
		if(index != -1) {
			list_pos_popul.removeItemAt(index);
		}
	}
	
	/**
	 * Adds to the available-groups list only the names it lacks, so repeated calls merge rather
	 * than replace; subjects must not be null.
	 */
	void setPossibleSubjects(String []subjects) {
		for(int i=0;i<subjects.length;i++) {
			if( !list_sel_popul.contains(subjects[i]) )
				list_sel_popul.addItem(subjects[i]);
		}
	}
	
	/**
	 * Same merge as setPossibleSubjects, but into the chosen-groups list that getSubjectGroups
	 * reads.
	 */
	void setSelectedSubjects(String[]subjects) {
		for(int i=0;i<subjects.length;i++) {
			if( !list_pos_popul.contains(subjects[i]) )
				list_pos_popul.addItem(subjects[i]);
		}
	}
	
	/**
	 * Only the subject-group labels, buttons and lists get the font; the assessment label, lists
	 * and buttons are left unchanged.
	 */
	void setFonts(Font f) {
		
		lab_conext1.setHtmlFont(f);
		lab_pos_context1.setHtmlFont(f);
		lab_sel_context1.setHtmlFont(f);
		but_add_popul.setFont(f);
		but_rem_popul.setFont(f);
		list_pos_popul.setFont(f);
		list_sel_popul.setFont(f);
		
		
	}
	
	
}
