/*
 * A Swing panel that keeps an ordered list of Population groups in step with a ScrollList showing
 * their names, so a row in the list and the element at the same index in population_storage
 * describe the same group. Button clicks and list double-clicks go through actionPerformed or the
 * mouse listener into add, edit, remove, duplicate and shift operations, each of which changes
 * both collections together. Add and edit open a modal SubjectsDialog and apply its result only
 * when get_updated returns non-null. Removing a group also strips its name from each experiment in
 * the frame's local paper and hands the experiments back to the matching ExperimentPanel.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollList;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.vbmscribe.SubjectsDialog;

public class SubjectsPanel extends JPanel implements ActionListener {
	
	/* frames necessary variables */
	private ScribeFrame frame;
		
	/* population elements */
	private HtmlLabel lab_popul;
	/**
	 * Shows only group names; the handlers read its selected index to look up the matching
	 * Population, so every change here is mirrored at the same index in population_storage.
	 */
	private ScrollList list_populations ;
	private JButton but_add_group,but_edit_group,but_rem_group,but_subj_shift_up,but_subj_shift_down,
	but_dupl_subj ;
	/**
	 * Holds the Population objects in display order; must stay index-aligned with
	 * list_populations.
	 */
	private ArrayList<Population> population_storage;
	
	/**
	 * Null until setFonts runs, and it is passed as is to every dialog this panel opens.
	 */
	private Font currentFont;
	
	/**
	 * init must run before initLayout because initLayout adds the components that init creates.
	 */
	public SubjectsPanel(ScribeFrame frame) {
		this.frame = frame;
		init();
		initLayout();
	}
	

	private void init() {
		population_storage = new ArrayList<Population>();
		lab_popul = new HtmlLabel();
		lab_popul.setHtmlColor("Black");
		lab_popul.buildHtmlLabel("Describe your subject groups.");
		// Once initLayout installs GridBagLayout, the layout manager sets component bounds, so
		// these explicit sizes and locations are replaced at layout time.
		lab_popul.setSize(new Dimension(742, 23));
		lab_popul.setLocation(new Point(7, 11));
		
		// subject list
		list_populations = new ScrollList();
		list_populations.setSize(new Dimension(607, 390));
		list_populations.setLocation(new Point(10, 70));
		MouseListener mouseListenerList_populations = new MouseAdapter() {
			
		     @Override
		     public void mouseClicked(MouseEvent e) {
		    	 // A double click opens the editor for the row under selection; single clicks only
		    	 // select.
		    	 if(e.getClickCount() == 2){ 
		    		 editGroup();
		    	 }
		    	 
		     }
		};
		list_populations.addMouseListener(mouseListenerList_populations);
		
		// subject add button
		but_add_group = new JButton("Add Group");
		but_add_group.setSize(new Dimension(151, 20));
		but_add_group.setLocation(new Point(696, 81));
		// All buttons share this panel as listener, and actionPerformed tells them apart by event
		// source.
		but_add_group.addActionListener(this);
		
		// subject edit button
		but_edit_group = new JButton("Edit Group");
		but_edit_group.setSize(new Dimension(151, 20));
		but_edit_group.setLocation(new Point(696, 127));
		but_edit_group.addActionListener(this);
		
		// subject rem button
		but_rem_group = new JButton("Remove Group");
		but_rem_group.setSize(new Dimension(151, 20));
		but_rem_group.setLocation(new Point(696, 179));
		but_rem_group.addActionListener(this);
		
		// subject shift up button
		but_subj_shift_up = new JButton("Shift Up");
		but_subj_shift_up.setSize(new Dimension(131, 20));
		but_subj_shift_up.setLocation(new Point(172, 467));
		but_subj_shift_up.addActionListener(this);
		
		// subject shift down button
		but_subj_shift_down = new JButton("Shift Down");
		but_subj_shift_down.setSize(new Dimension(130, 20));
		but_subj_shift_down.setLocation(new Point(333, 466));
		but_subj_shift_down.addActionListener(this);
		
		// pop duplicate
		but_dupl_subj = new JButton("Duplicate Group");
		but_dupl_subj.setSize(new Dimension(151, 20));
		but_dupl_subj.setLocation(new Point(696, 253));
		but_dupl_subj.addActionListener(this);
		
		but_add_group.setToolTipText("Click to create a new Subject group.");
		but_edit_group.setToolTipText("Click to edit an existing group.");
		but_rem_group.setToolTipText("Click to remove a group.");
		but_subj_shift_up.setToolTipText("Click to shift the group up in the list.");
		but_subj_shift_down.setToolTipText("Click to shift the group down in the list.");
		but_dupl_subj.setToolTipText("Click to duplicate the group.");
	}


	private void initLayout() {
		// Row 0 holds the label, rows 1 to 5 hold the list across columns 0 and 1 with the action
		// buttons in column 2, and row 6 holds the two shift buttons.
		setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(5,5,5,5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.gridheight = 1;	// row span
		grid.gridwidth = 1;		// col span
						
		grid.gridx = 0;
		grid.gridy = 0;	// 1st row
			add(lab_popul,grid);
			
		// Non-zero weights let the list absorb spare space when the panel grows.
		grid.weightx = 1.0;
		grid.weighty = 1.0;
		grid.gridy = 1;	// 2nd row
		grid.gridwidth =  2;
		grid.gridheight = 5; // span 5 rows
		grid.fill = GridBagConstraints.BOTH;
			add(list_populations,grid);
			
		grid.gridwidth = 1;
		grid.gridheight = 1;
		grid.weightx = 0.0;
		grid.weighty = 0.0;
		grid.gridx = 2;
		grid.gridy = 1; // 2nd row
			add(but_add_group,grid);
			
		// This weightx of 1.0 is not reset, so it also applies to every component added after it.
		grid.weightx = 1.0;
		grid.gridy = 2; // 3rd row
			add(but_edit_group,grid);
			
		grid.gridy = 3; // 4th row
			add(but_rem_group,grid);
				
		// duplicate population
		grid.gridy = 4;
			add(but_dupl_subj,grid);
		
		grid.gridy = 5;
			// The empty label fills row 5 of column 2, the last row the list spans.
			add(new JLabel(""),grid);
			
		// population shift up/down buttons
		grid.gridx = 0;
		grid.gridy = 6;
		grid.fill = GridBagConstraints.HORIZONTAL;
			add(but_subj_shift_up,grid);
		
		grid.gridx = 1;
		grid.gridy = 6;
			add(but_subj_shift_down,grid);
	}




	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		
		if (but_add_group.equals(src)) { // add subj
			addGroup();
		}

		if (but_edit_group.equals(src)) {
			editGroup();
		}

		if (but_rem_group.equals(src)) {
			removeGroup();
		}
		
		if (but_subj_shift_down.equals(src)) {
			shiftDown();
		}

		if (but_subj_shift_up.equals(src)) {
			shiftUp();
		}

		if (but_dupl_subj.equals(src)) {
			duplicate();
		}	
	}

	private void shiftUp() {
		// The index is read before the list moves its selection; it still names the row that was
		// moved.
		int index = list_populations.getSelectedIndex();
		boolean worked = list_populations.shiftUp();
		if (!worked) {
			return;
		}

		// Mirrors the list move, e.g. selected index 3 is taken out and reinserted at 2; nothing
		// changes when the list reports failure.
		Population tmp = (Population) population_storage.get(index);
		population_storage.remove(tmp);
		population_storage.add(index - 1, tmp);
	}

	private void shiftDown() {
		int index = list_populations.getSelectedIndex();
		boolean worked = list_populations.shiftDown();
		if (!worked) {
			return;
		}

		Population tmp = (Population) population_storage.get(index);
		population_storage.remove(tmp);
		population_storage.add(index + 1, tmp);
	}

	private void duplicate() {
		// With no selection, getSelectedIndex gives a negative index and nothing happens.
		int index = list_populations.getSelectedIndex();
		if (index < 0) {
			return;
		}

		Population tmp = (Population) population_storage.get(index);
		try {
			Population clone = (Population) tmp.clone_me();
			clone.Name = "Duplicate of " + tmp.Name + " (Please edit this group)";
			// The copy goes to the end of both collections rather than next to its source, e.g.
			// "Duplicate of Controls (Please edit this group)".
			population_storage.add(clone);
			list_populations.addItem(clone.Name);
		} catch (Exception e) {
			// If clone_me throws, the trace is printed and neither collection changes.
			e.printStackTrace();
		}
	}

	private void addGroup() {
		// A null group opens the dialog for a new entry; being modal, setVisible blocks until the
		// user closes it.
		SubjectsDialog dialog = new SubjectsDialog(frame, null);
		dialog.setModal(true);
		dialog.setTitle("Enter a New Subject Group");
		dialog.setFonts(currentFont);
		dialog.setVisible(true);
		// A null result is treated as cancel, leaving both collections untouched.
		if (dialog.get_updated() == null) {
			return;
		}

		Population tmp = (Population) dialog.get_updated();
		population_storage.add(tmp);
		list_populations.addItem(tmp.Name);
	}

	private void editGroup() {
		int index = list_populations.getSelectedIndex();
		// The guard tests the selected value, while the lookup uses the selected index read just
		// before.
		if (list_populations.getSelectedValue() == null) {
			return;
		}

		Population tmp = (Population) population_storage.get(index);
		SubjectsDialog dialog = new SubjectsDialog(frame, tmp);
		dialog.setModal(true);
		dialog.setTitle("Edit Subjects: " + (String) list_populations.getSelectedValue());
		dialog.setFonts(currentFont);
		dialog.setVisible(true);
		tmp = (Population) dialog.get_updated();
		if (tmp == null) {
			return;
		}

		// Replacing at the same index keeps storage and list aligned, and setItemAt refreshes the
		// shown name.
		population_storage.remove(index);
		population_storage.add(index, tmp);
		list_populations.setItemAt(tmp.Name, index);
	}

	private void removeGroup() {
		boolean debug = frame.debug;
		int index = list_populations.getSelectedIndex();
		if (index < 0) {
			return;
		}
		// The name is captured before removal because experiments refer to groups by name.
		String groupToRemove = ((Population) population_storage.get(index)).Name;
		if (debug) System.err.println("SubjectsPanel: remove() - groupToRemove = "+ groupToRemove);
		population_storage.remove(index);
		list_populations.removeItemAt(index);
		// Structural and resting papers keep their experiments in vbmExperiment.
		ExperimentPanel experiments = (frame.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || frame.getLocalPaperType() == Paper.PAPER_TYPE_REST) ? frame.vbmExperiment : frame.pan_experiment;
		// Clean-up runs only when the paper has experiments and the chosen panel already stores
		// some.
		if (	(frame.local_paper.experiments != null) && 
				(frame.local_paper.experiments.length > 0) && 
				(experiments.experiment_storage.size() > 0)
			) {	
			for (int i = 0; i < frame.local_paper.experiments.length; i++) {
				if (frame.local_paper.experiments[i].population_groups_used != null) {
					if (debug) System.err.println("SubjectsPanel: remove() - subjects["+ i + "]");
					// Rebuilds the group list without the removed name, e.g. ["A","B","A"] minus
					// "A" gives ["B"]; every matching entry is dropped.
					Vector<String> tmp = new Vector<String>();
					for (int j = 0; j < frame.local_paper.experiments[i].population_groups_used.length; j++) {
						if (debug) System.err.println("SubjectsPanel: remove() - subjects["	+ j + "] = "+ frame.local_paper.experiments[i].population_groups_used[j]);
						if (!frame.local_paper.experiments[i].population_groups_used[j].equals(groupToRemove)) {
							tmp.add(frame.local_paper.experiments[i].population_groups_used[j]);
						}
					}
					if (debug) {
						System.err.println("Vector Dump...");
						for (int k = 0; (tmp != null) && (k < tmp.size()); k++){
							System.err.println(tmp.get(k));
						}
					}
					frame.local_paper.experiments[i].population_groups_used = (String[]) tmp.toArray(new String[tmp.size()]);
				}
			}
			// Pushes the edited experiments back so the panel reflects the removed group.
			experiments.setExperiments(frame.local_paper.experiments, frame.local_paper.paperType);
		}
	}


	public int getPopulationCount() {
		return population_storage.size();
	}

	public Population getPopulation(int i) {
		return (Population) population_storage.get(i);
	}
	
	
	/**
	 * Both collections are cleared first, so a null array leaves the panel empty.
	 */
	public void setPopulations(Population[] p){
		list_populations.clear();
		population_storage.clear();
		if (p != null) {
			for (int i = 0; i < p.length; i++) {
				Population tmp = p[i];
				population_storage.add(tmp);
				list_populations.addItem(tmp.Name);
			}	
		}
	}

	public Population[] getPopulations(boolean error_report) {
				
		int num_populations = population_storage.size();
	    // An empty list with error_report set shows a message and returns null; without
	    // error_report it returns a zero-length array.
	    if(num_populations == 0 && error_report){
		
	    	// tell user abount this error
		    String s = "Please provide at least one subject group for this paper" ;
		    MsgBox box = new MsgBox(frame);
		    box.showOkayBox(s);
		    return null ;
	    }
	
	    Population[] populations = new Population[num_populations] ;
	   
	    for(int i=0 ;i <num_populations; i++)
	    	populations[i] = getPopulation(i) ;
	
		return populations ;
	}
	
	
	
	/**
	 * Updates the fonts used by this panel.
	 * @param f
	 */
	public void setFonts(Font f) {
		// Besides updating the panel's components, it stores the font so that dialogs opened later
		// by add and edit use it.
		this.setFont(f);
		lab_popul.setHtmlFont(f);
		list_populations.setFont(f);
		but_add_group.setFont(f);
		but_edit_group.setFont(f);
		but_rem_group.setFont(f);
		but_subj_shift_up.setFont(f);
		but_subj_shift_down.setFont(f);
		but_dupl_subj.setFont(f);
		currentFont = f;
	}
}
