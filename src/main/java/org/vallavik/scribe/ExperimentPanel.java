package org.vallavik.scribe;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollList;
import org.vallavik.paper2.Experiment;
import org.vallavik.sleuth.BuildVisualLists;

/**
 * An ExperimentPanel contains all the components with respect to experiments.
 * 
 * 
 */
public class ExperimentPanel extends JPanel implements ActionListener {
	/**
	 * Owning frame; its debug flag and contexts are read here.
	 */
	private ScribeFrame frame;
	/** The {@link ArrayList} that holds the {@link Experiment} objects added. */
	public ArrayList<Experiment> experiment_storage = new ArrayList<Experiment>();

	/** {@link HtmlLabel} for the experiment panel. */
	private HtmlLabel lab_expr;
	/** {@link HtmlLabel} for the experiment list. */
	private HtmlLabel labProvideExp;
	/** {@link ScrollList} for the experiment. */
	private ScrollList list_exper;
	
	/** {@link JButton} for adding an experiment. */
	private JButton but_add_exp;
	/** {@link JButton} for editing an experiment. */
	private JButton but_edit_exp;
	/** {@link JButton} for removing an experiment. */
	private JButton but_del_exp;
	/** {@link JButton} for moving an experiment up. */
	private JButton but_expt_shift_up1 = new JButton();
	/** {@link JButton} for moving an experiment down. */
	private JButton but_exp_shift_down1 = new JButton();
	/** {@link JButton} for duplicating an experiment. */
	private JButton but_dupl_Exper = new JButton();
	
	
	private JCheckBox individualCB;
	
	/** The {@link BuildVisualLists} reference needed for the ExperimentDialog. */
	private BuildVisualLists builder;

	/**
	 * Constructs an {@code ExperimentPanel} object.
	 * 
	 * @param fr
	 *            The main {@link ScribeFrame} reference.
	 * @param bvl
	 *            The {@link BuildVisualLists} reference.
	 */
	public ExperimentPanel(ScribeFrame fr, BuildVisualLists bvl) {
		frame = fr;
		builder = bvl;
		init();
		initLayout();
	}

	/** Initializes the experiment panel. */
	void init() {
		/** HTML labels */
		lab_expr = new HtmlLabel();
		lab_expr.setHtmlColor("Black");
		lab_expr
				.buildHtmlLabel("An experiment is anything that produces an SPI(Statistical Parametric Image).  Please enter your experiment(s).");
		lab_expr.setLocation(new Point(35, 10));
		lab_expr.setSize(new Dimension(650, 23));

		labProvideExp = new HtmlLabel();
		labProvideExp.buildHtmlLabel("Please enter your experiment(s).");

		/** Scroll list for the experiment. */
		list_exper = new ScrollList();
		list_exper.setLocation(new Point(10, 70));
		list_exper.setSize(new Dimension(607, 390));

		/** Buttons */
		but_add_exp = new JButton();
		but_add_exp.setText("New Experiment");
		but_add_exp.setLocation(new Point(703, 80));
		but_add_exp.setSize(new Dimension(200, 20));
		but_add_exp.addActionListener(this);

		but_edit_exp = new JButton();
		but_edit_exp.setText("Edit Experiment");
		but_edit_exp.setLocation(new Point(705, 118));
		but_edit_exp.setSize(new Dimension(200, 20));
		but_edit_exp.addActionListener(this);

		but_del_exp = new JButton();
		but_del_exp.setText("Remove Experiment");
		but_del_exp.setLocation(new Point(705, 158));
		but_del_exp.setSize(new Dimension(200, 20));
		but_del_exp.addActionListener(this);

		// duplicate experiments
		but_dupl_Exper.setText("Duplicate Experiment");
		but_dupl_Exper.setSize(new Dimension(200, 20));
		but_dupl_Exper.setLocation(new Point(705, 253));
		but_dupl_Exper.addActionListener(this);

		// shift buttons for the experiment panel
		but_expt_shift_up1.setText("Shift Up");
		but_expt_shift_up1.setSize(new Dimension(200, 20));
		but_expt_shift_up1.setLocation(new Point(115, 467));
		but_expt_shift_up1.addActionListener(this);

		but_exp_shift_down1.setText("Shift Down");
		but_exp_shift_down1.setSize(new Dimension(200, 20));
		but_exp_shift_down1.setLocation(new Point(333, 467));
		but_exp_shift_down1.addActionListener(this);

		individualCB = new JCheckBox("Check if entering individual subject's data.");
		
		/** Tool tip text for the buttons. */
		but_add_exp.setToolTipText("Click to add an experiment.");
		but_edit_exp.setToolTipText("Click to edit an experiment.");
		but_del_exp.setToolTipText("Click to remove an experiment.");
		but_expt_shift_up1
				.setToolTipText("Click to move the experiment up the list.");
		but_exp_shift_down1
				.setToolTipText("Click to move the experiment down the list.");
		but_dupl_Exper
				.setToolTipText("Click to duplicate the experiment.");
		
	}

	/** Lays out the {@link JPanel}. */
	void initLayout() {
		this.setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();

		grid.insets = new Insets(5, 5, 5, 5);
		
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.gridheight = 1;
		grid.gridwidth=2;
		grid.gridx=0;
		grid.gridy=0;
		this.add(lab_expr, grid);
		grid.gridy=1;
		grid.weightx=1;
		grid.weighty=1;
		grid.gridx=0;
		grid.gridy=2;
		grid.gridheight=5;
		grid.fill = GridBagConstraints.BOTH;
		this.add(list_exper, grid); //holds the experiments

		grid.gridwidth=1;
		grid.gridheight=1;
		grid.weightx=0;
		grid.weighty=0;
		grid.gridx=2;
		grid.gridy=3;
		grid.fill = GridBagConstraints.HORIZONTAL;
		this.add(but_add_exp, grid); //adds experiment
		grid.weightx=1;
		grid.gridy=4;
		this.add(but_edit_exp, grid); //edits experiment
		grid.gridy=5;
		this.add(but_del_exp, grid); //remove experiment
		grid.gridy=6;
		this.add(but_dupl_Exper, grid); //duplicate experiment
		grid.gridy=7;
		JLabel filler=new JLabel("");
		this.add(filler, grid); //filler cell
		
		grid.gridx = 0;
		grid.fill = GridBagConstraints.HORIZONTAL;
		this.add(but_expt_shift_up1, grid); //moves experiment up
		grid.gridx=1;
		this.add(but_exp_shift_down1, grid); //moves experiment down
		
	}


	/** Handles clicks on the experiment buttons. */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		if (but_add_exp.equals(src)) {
			add(); // Adds new experiments.
		} else if (but_edit_exp.equals(src)) {
			edit(); // Edits experiment.
		} else if (but_del_exp.equals(src)) {
			remove(); // Removes experiment.
		} else if (but_expt_shift_up1.equals(src)) {
			shiftUp(); // Moves the experiment up.
		} else if (but_exp_shift_down1.equals(src)) {
			shiftDown(); // Moves the experiment down.
		} else if(but_dupl_Exper.equals(src)){ // duplicate a selected experiment
			duplicate();
		}
	}
	
	private void duplicate(){
		Experiment clone,tmp;
		int index = list_exper.getSelectedIndex();
		if(index<0){
			return;
		}
		// The copy is appended at the end of the list, not placed next to the original.
		tmp = (Experiment) experiment_storage.get(index);
		try{
			clone = tmp.clone_me();
			clone.Name="Duplicate of "+tmp.Name+" (Please edit this group)";
			experiment_storage.add(clone);
			list_exper.addItem(clone.Name);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void edit() {
		Experiment tmp;
		int index = list_exper.getSelectedIndex();
		if (index < 0) {
			return;
		}
		 tmp = experiment_storage.get(index);
		 // The dialog is given the list index so replaceExperimentAt can write the edited
		 // experiment back to the same place.
		 final ExperimentDialog dialog = new ExperimentDialog(frame, tmp,
			this, index,builder,null); 
		 // The modal dialog is shown later on the event thread; setVisible blocks until it closes,
		 // then it is disposed.
		 SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dialog.setModal(true);
					dialog.setTitle("Edit Experiment: "
							+ list_exper.getSelectedValue());
					dialog.setVisible(true);
					dialog.dispose();
					System.gc();
				}
			});
	}

	/**
	 * Replaces (or inserts) ExperimentDialog information into experiment vector
	 * permanent storage.
	 * 
	 * @param e
	 *            -> the new experiment to store in permanent storage.
	 * @param idx
	 *            -> the index to store it at. If idx equals the current size,
	 *            the experiment is appended at the end of the vector.
	 */
	protected void replaceExperimentAt(Experiment e, int idx) {

		if (frame.debug) {
			System.err.println("Inserting experiment into experiment vector...");
		}

		int size = experiment_storage.size();

		// nothing to store for a missing experiment or a negative index
		if (e == null || idx < 0) {
			return;
		}

		else if (idx == size){ // new experiment, just add it.
			experiment_storage.add(e);
			list_exper.addItem(e.Name);
		} else {
			// if the experiment already exists, get it and replace the
			// previous.
			experiment_storage.remove(idx);
			experiment_storage.add(idx, e);
			list_exper.setItemAt(e.Name, idx);
		}
	}

	/** Shifts the experiment up. */
	private void shiftUp() {
		Experiment tmp;
		int index = list_exper.getSelectedIndex();
		// The list moves first; storage is moved only if the list reports success, so both stay in
		// the same order. The selected index is read before the move.
		boolean worked = list_exper.shiftUp();

		if (!worked)
			return;

		tmp = (Experiment) experiment_storage.get(index);

		experiment_storage.remove(index);
		// E.g. selection 3 moves to index 2 in both the list and storage.
		experiment_storage.add(index - 1, tmp);
	}

	/** Shifts the experiment down. */
	private void shiftDown() {
		boolean worked;

		Experiment tmp;

		int index = list_exper.getSelectedIndex();
		worked = list_exper.shiftDown();

		if (!worked)
			return;

		tmp = (Experiment) experiment_storage.get(index);

		experiment_storage.remove(index);
		experiment_storage.add(index + 1, tmp);
	}

	/** Removes the experiments. */
	private void remove() {
		int index = list_exper.getSelectedIndex();
		if (index < 0) {
			return;
		}
		experiment_storage.remove(index);
		list_exper.removeItemAt(index);
	}

	/** Adds experiments. */
	private void add() {
		// Passing the current size as index makes replaceExperimentAt append the new experiment.
		final ExperimentDialog dialog = new ExperimentDialog(frame, null, this,
				experiment_storage.size(), builder, frame.contexts);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.setModal(true);
				dialog.setTitle("Enter New Experiment");
				dialog.setVisible(true);
				dialog.dispose();
				System.gc();
			}
		});
	}

	/**
	 * Sets an array of experiments.
	 * 
	 * @param experiments
	 *            An array of {@link Experiment} objects.
	 * @param pt
	 *            The paper type.
	 */
	public void setExperiments(Experiment[] experiments, int pt) {
		// Replaces all current experiments; a null array leaves both lists empty.
		experiment_storage.clear();
		list_exper.clear();

		Experiment tmp;
		if (experiments != null) {
			for (int i = 0; i < experiments.length; i++) {
				tmp = experiments[i];
				// Every experiment is tagged with the paper type before storing.
				tmp.setPaperType(pt);
				experiment_storage.add(tmp);
				experiments[i] = tmp; // update the list of experiments.

				list_exper.addItem(tmp.Name);
			}
		}
	}

	/**
	 * Returns an array of experiments.
	 * 
	 * @param error_report
	 *            <code>true</code> to show a message and return
	 *            <code>null</code> when there are no experiments.
	 * @return An array of {@link Experiment} objects.
	 */
	public Experiment[] getExperiments(boolean error_report) {
		int i;

		// Without error_report an empty array is returned instead of null.
		if (experiment_storage.size() == 0 && error_report) {
			MsgBox box = new MsgBox(frame);
			// Warning message for user.
			box.showOkayBox("Please provide at least one experiment a paper");
			return null;
		}
		// A new array holding the same Experiment objects, not copies.
		Experiment[] experiments = new Experiment[experiment_storage.size()];

		Experiment tmp;

		for (i = 0; i < experiment_storage.size(); i++) {
			tmp = (Experiment) experiment_storage.get(i);
			experiments[i] = tmp;
		}
		return experiments;
	}

	/**
	 * This function takes in old_name and new_name and updates any experiments
	 * that currently use old_name as a population_group reference.
	 * 
	 * @param old_name
	 *            The old population name.
	 * @param new_name
	 *            The new population name.
	 */

	public void init_pop_name_change(String old_name, String new_name) {
		int i, j;
		Experiment tmp;
		boolean change_needed = false;

		for (i = 0; i < experiment_storage.size(); i++) {
			tmp = (Experiment) experiment_storage.get(i);
			if (tmp.population_groups_used == null) { // no population groups used.
			} else {
				// Reset for each experiment so only experiments that matched are re-stored.
				change_needed = false;
				for (j = 0; j < tmp.population_groups_used.length; j++) {
					// need to change this one's population_group reference.
					if (tmp.population_groups_used[j].equals(old_name)) {
						tmp.population_groups_used[j] = new_name;
						change_needed = true;
					}
				}
			}
			// The names were already changed in place; removing and re-adding at the same index
			// keeps the order unchanged.
			if (change_needed) {
				experiment_storage.remove(i);
				experiment_storage.add(i, tmp);
			}
		}
	}

	/**
	 * This function takes in old_name and new_name and updates any experiments
	 * that currently use old_name as a conditions reference.
	 * 
	 * @param old_name
	 *            The old condition name.
	 * @param new_name
	 *            The new condition name.
	 */
	
	public void init_cond_name_change(String old_name, String new_name) {
		int i, j;
		Experiment tmp;
		boolean change_needed = false;

		for (i = 0; i < experiment_storage.size(); i++) {
			tmp = (Experiment) experiment_storage.get(i);
			if (tmp.conditions == null) { // no associated conditions.
			} else {
				change_needed = false;
				for (j = 0; j < tmp.conditions.length; j++) {
					// need to change this one's conditions reference.
					if (tmp.conditions[j].equals(old_name)) {
						tmp.conditions[j] = new_name;
						change_needed = true;
					}
				}
			}
			if (change_needed) {
				experiment_storage.remove(i);
				experiment_storage.add(i, tmp);
			}
		}
	}

	public void setFonts(Font f){
		this.setFont(f);
		lab_expr.setHtmlFont(f);
		list_exper.setFont(f);
		but_add_exp.setFont(f);
		but_edit_exp.setFont(f);
		but_del_exp.setFont(f);
		but_expt_shift_up1.setFont(f);
		but_exp_shift_down1.setFont(f);
		but_dupl_Exper.setFont(f);
		individualCB.setFont(f);
	}

	public void setBuilder(BuildVisualLists b){
		builder = b;
	}
}
