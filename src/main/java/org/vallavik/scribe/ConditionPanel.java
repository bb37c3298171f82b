package org.vallavik.scribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollList;
import org.vallavik.paper2.Task;
import org.vallavik.util.ObjectCloner;

/**
*  Condition Panel for creating experimental condition task operations, when running experiments with Scribe
*  for Tasks/Trials for one of the Experiment tabs.
*/

public class ConditionPanel extends JPanel implements ActionListener {

	private ScribeFrame frame; 

	//	Layouts
	private ScrollList list_tasks;
	private HtmlLabel lab_tasks, labProvideNames;
	private JButton but_new_task;										//	Add Task button
	private JButton but_edit_task;			//	Edit Task button
	private JButton but_delet_task;		//	Delete Task
	private JButton but_cond_shift_up;
	private JButton but_cond_shift_down;
	private JButton but_dupl_Cond;		//	Duplicate condition.

	/**
	 * Kept parallel to list_tasks: entry i here is the condition shown at row i of the list, so
	 * every change must be made to both at the same index.
	 */
	private java.util.Vector<Task> task_storage;
	private java.awt.Font currentFont;
  private org.vallavik.sleuth.BuildVisualLists builder;


  boolean hideGui;
  

	/**
	 	Constructor.
	 	@param frm   ScribeFrame
	 	@param bvl   BuildVisualLists
	 */
	
	public ConditionPanel(ScribeFrame frm, org.vallavik.sleuth.BuildVisualLists bvl) {
		super();
		frame = frm;
		// Read once here, so later changes to the frame's flag do not reach this panel.
		hideGui = frame.hideNewGUI;
		builder = bvl;
		// init() must run first because initLayout() adds the components it creates. In the other
		// order, null components would be added.
		init();
		initLayout();
	}


	/**
		Initializes all of the layouts and buttons for the condition panel.
	*/

	public void init() {
		//	Scroll list for the tasks:
		task_storage = new Vector<Task>();

		list_tasks = new ScrollList();
		// The GridBagLayout installed in initLayout() sets the final bounds, so the sizes and
		// locations given here are overridden.
		list_tasks.setSize(607, 390);
		list_tasks.setLocation(10, 70);

		//
		//	A double click on an entry of the listing opens it for editing.
		//
		MouseListener mouseListenerList_tasks = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {			
				// Only an exact count of 2 opens the editor. A third quick click does not open it
				// again.
				if (e.getClickCount() == 2) {							//	Double click
					edit();
				}
			}
		};

		list_tasks.addMouseListener( mouseListenerList_tasks);

		//Label
		lab_tasks = new HtmlLabel();
		lab_tasks.setHtmlColor("Black");
		lab_tasks.buildHtmlLabel("Each stimulation or control state would be considered a condition.  Please provide the names of your conditions.");
		lab_tasks.setSize(800, 23);
		lab_tasks.setLocation(22, 12);

		labProvideNames = new HtmlLabel();
		labProvideNames.buildHtmlLabel("  Please provide the names of your conditions.");


		but_new_task = new JButton();
		but_new_task.setText("Add Condition");
		but_new_task.setSize(180, 20);
		but_new_task.setLocation(700, 94);
		but_new_task.addActionListener(this);

		but_edit_task = new JButton();
		but_edit_task.setText("Edit Condition");
		but_edit_task.setSize(180, 20);
		but_edit_task.setLocation(700, 130);
		but_edit_task.addActionListener(this);

		but_delet_task = new JButton();
		but_delet_task.setText("Remove Condition");
		but_delet_task.setSize(180, 20);
		but_delet_task.setLocation(700, 174);
		but_delet_task.addActionListener(this);

		but_cond_shift_up = new JButton();
		but_cond_shift_up.setText("Shift Up");
		but_cond_shift_up.setSize(180, 20);
		but_cond_shift_up.setLocation(140, 475);
		but_cond_shift_up.addActionListener(this);


		but_cond_shift_down = new JButton();
		but_cond_shift_down.setText("Shift Down");
		but_cond_shift_down.setSize(180, 20);
		but_cond_shift_down.setLocation(340, 475);
		but_cond_shift_down.addActionListener(this);

		but_dupl_Cond = new JButton();
		but_dupl_Cond.setText("Duplicate Condition");
		but_dupl_Cond.setSize(180, 20);
		but_dupl_Cond.setLocation(700, 253);
		but_dupl_Cond.addActionListener(this);

		but_dupl_Cond.setToolTipText("Click to duplicate a condition.");
		but_cond_shift_down.setToolTipText("Click to move a condition down the list.");
		but_cond_shift_up.setToolTipText("Click to move a condition up the list.");
		but_delet_task.setToolTipText("Click to delete the condition.");
		but_new_task.setToolTipText("Click to create a new condition.");
		but_edit_task.setToolTipText("Click to edit a condition.");
	}


	private void initLayout()
	{
	  // layout manager
	  setLayout(new GridBagLayout());
	  
	  GridBagConstraints grid = new GridBagConstraints();
	  
	  grid.insets = new Insets(5,5,5,5);
	  
	  grid.fill = GridBagConstraints.HORIZONTAL;

	  grid.anchor = GridBagConstraints.NORTHWEST;
	  grid.gridheight = 1;
	  grid.gridwidth = 2;
	  grid.gridx = 0;
	  grid.gridy = 0;
	  add(lab_tasks, grid);

	  // Only the list takes extra vertical space when the panel grows.
	  grid.weightx = 1;
	  grid.weighty = 1;
	  grid.gridx = 0;
	  grid.gridy = 1;
	  // The list spans rows 1 to 5 beside the four buttons and the empty filler label in row 5.
	  grid.gridheight = 5;
	  grid.fill = GridBagConstraints.BOTH;
	  add(list_tasks, grid);

	  grid.gridwidth = 1;
	  grid.gridheight = 1;

	  grid.weightx = 0;
	  grid.weighty = 0;
	  grid.gridx = 2;
	  grid.gridy = 1;
	  add(but_new_task, grid);

	  grid.weightx = 1;
	  grid.gridy = 2;
	  add(but_edit_task, grid);

	  grid.gridy = 3;
	  add(but_delet_task, grid);

	  grid.gridy = 4;
	  add(but_dupl_Cond, grid);
 
	  grid.gridy = 5;
	  add(new JLabel(""), grid);


	  // The shift buttons sit under the list, one in each of its two columns.
	  grid.gridx = 0;
	  grid.gridy = 6;
	  grid.fill = GridBagConstraints.HORIZONTAL;
	  add(but_cond_shift_up, grid);

	  grid.gridx = 1;
	  grid.gridy = 6;
	  add(but_cond_shift_down, grid);

	}
	

	/**
		Standard event handler.
	*/

	public void actionPerformed(ActionEvent e) {

		Object src = e.getSource();

		//Add a Task
		if (but_new_task.equals(src)) {
			add();
		
		} else if (but_edit_task.equals(src)) {
			edit();
		
		} else if (but_delet_task.equals(src)) {
			remove();
		
		} else if (but_cond_shift_up.equals(src)) {
			shiftUp();
		
		} else if (but_cond_shift_down.equals(src)) {
			shiftDown();

		} else if (but_dupl_Cond.equals(src)) {
			duplicate();
		}
	}


	/**
		Appends a deep copy of the selected task to the end of the list.
	*/

	private void duplicate() {
		int index = list_tasks.getSelectedIndex();
		if (index < 0) {
			return;
		}

		Task tmp = task_storage.elementAt(index);
		try {
			// A deep copy, so editing the duplicate never changes the original. If copying throws,
			// neither list is changed.
			Task clone = (Task)ObjectCloner.deepCopy((Object)tmp);
			clone.task_name = "Duplicate of " + tmp.task_name + " (Please edit this condition).";
			task_storage.addElement(clone);
			list_tasks.addItem(clone.task_name);

		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	/**
		Removes the task at the currently selected index, both from the
		Vector and from the ScrollList, and then removes the condition name
		from the condition lists of the paper's experiments.
	*/
	
	private void remove() {
		boolean debug = frame.debug;
		if (debug) {
			System.err.println("ConditionPanel: remove()");
		}
	
		int index = list_tasks.getSelectedIndex();
		if (index < 0) {
			return;
		}

		String taskToRemove = task_storage.elementAt(index).task_name;
		if (debug) {
			System.err.println("ConditionPanel: remove() - taskToRemove = " + taskToRemove);
		}
	
		task_storage.removeElementAt(index);
		list_tasks.removeItemAt(index);

		//	Remove the condition name from the experiment condition lists (Exp1, Exp2, etc.).
		//
		if (frame.local_paper.experiments != null && frame.local_paper.experiments.length > 0) {

			// Experiment condition lists are left untouched while the experiment panel holds no
			// experiments.
			if (frame.pan_experiment.experiment_storage.size() > 0) {	//	Don't update if no current expt list exists.

				for (int i = 0; i < frame.local_paper.experiments.length; i++) {

					if (frame.local_paper.experiments[i].conditions != null) {	//	Don't go further if no conditions exist

						if (debug) {
							System.err.println("ConditionPanel: remove() - experiment[" + i + "]");
						}
		
						Vector<String> tmp = new Vector<String>();	
			
						for (int j = 0; j < frame.local_paper.experiments[i].conditions.length; j++) {
		
							if (debug) {
								System.err.println("ConditionPanel: remove() - condition[" + j + "] = " + frame.local_paper.experiments[i].conditions[j]);
							}
		
							// Matching is by name, so every entry equal to the removed name is
							// dropped from every experiment, even if another remaining condition
							// has the same name.
							if (!frame.local_paper.experiments[i].conditions[j].equals(taskToRemove)) {
								tmp.add(frame.local_paper.experiments[i].conditions[j]);
							}
						}
						if (debug) {
							System.err.println("Vector Dump...");
							for (int k = 0; tmp != null && k < tmp.size(); k++) {
								System.err.println(tmp.get(k));
							}
						}
	
						//	Reset the condition array for the experiment as managed by the Paper.
						frame.local_paper.experiments[i].conditions = (String[])tmp.toArray(new String[tmp.size()]);
					}
				}

				// The experiment panel is reloaded only after all arrays are rebuilt, so it shows
				// the reduced condition lists.
				frame.pan_experiment.setExperiments(frame.local_paper.experiments, frame.local_paper.paperType);		// reset the experiment array list

			}
		}
  }


	/**
		Edit a task in the scroll list.....
	*/

	private void edit() {
		int index = list_tasks.getSelectedIndex();
		if (index < 0) {
			return;
		}

		Task tmp = task_storage.elementAt(index);
		TaskDialog dialog = new TaskDialog(frame, tmp, builder, hideGui);
		dialog.setModal(true);
		dialog.setTitle("Edit Condition: " + list_tasks.getSelectedValue());
		dialog.setFonts(currentFont);
		dialog.setVisible(true);
    
		// A null result leaves the stored task and its list row as they were.
		tmp = dialog.getCurrentTask();
		if (tmp == null) {
			return;
		}
		
		// Replacing at the same index keeps the condition's place in the order.
		task_storage.removeElementAt(index);
		task_storage.insertElementAt(tmp, index);
		list_tasks.setItemAt(tmp.task_name, index);
	}


	/**
		Shift a task up in the scroll list
	*/
	
	private void shiftUp() {

		int index = list_tasks.getSelectedIndex();
		
		if (index < 0) {
			return;
		}
	
		// The list is moved first and the storage only follows when the list reports a move. The
		// index read above is the old position, so the task goes to index - 1.
		boolean worked = list_tasks.shiftUp();
	
		if (!worked) {
			return;
		}

		Task tmp = task_storage.elementAt(index);
		task_storage.removeElementAt(index);
		task_storage.insertElementAt(tmp, index - 1);
	}

	/**
		Shift a task down in the scroll list
	*/
	private void shiftDown() {

		int index = list_tasks.getSelectedIndex();
		if (index < 0) {
			return;
		}

		// Same order as shiftUp: the storage only follows a successful list move, and the task
		// goes from the old index to index + 1.
		boolean worked = list_tasks.shiftDown();
		if (!worked) {
			return;
		}

		Task tmp = task_storage.elementAt(index);
		task_storage.removeElementAt(index);
		task_storage.insertElementAt(tmp, index + 1);
	}
	

	/**
		Add a task to the scroll list....
	*/
	
	public void add() {
		TaskDialog dialog = new TaskDialog(frame, null, builder, hideGui);

		dialog.setModal(true);
		dialog.setTitle("Enter a New Condition/Trial ");
		dialog.setFonts(currentFont);

		dialog.setVisible(true);

		Task tmp = dialog.getCurrentTask();	//	null if the dialog produced no task
		if (tmp == null) {
			return;
		}

		task_storage.addElement(tmp);
		list_tasks.addItem(tmp.task_name);
	}


	/**
		@return    	Number of tasks in the task window/list
	*/
	
	public int getTaskCount() {
		return task_storage.size();
	}
	

	/**
		@param i	     Index in the list
		@return    	Task at index i in the list
	*/
	
	public Task getTask(int i) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..getTaskCount()-1.
		return task_storage.elementAt(i);
	}


	/**
		Transfers conditions (as Tasks) from the current variables to the
		edit interface.
		
		@param tasks List of Task objects
	*/
	
	public void setConditions(Task[] tasks) {		
		// Both lists are cleared before reloading, so a null array leaves the panel empty. The
		// given Task objects are stored as they are, not copied.
		list_tasks.clear();
		task_storage.removeAllElements();
		Task tmp = null;
		if (tasks != null) {
			for (int i = 0; i < tasks.length; i++) {
				tmp = tasks[i];
				task_storage.addElement(tmp);
				list_tasks.addItem(tmp.task_name);
			}
		}
	}
	
	public Task[] getConditions(boolean error_report) {
		int size = task_storage.size();
		// An empty list returns null only when error_report is set, after showing the message.
		// Otherwise an empty array is returned.
		if (size == 0 && error_report) {
			String s = "Please provide at least one condition for this paper";
      MsgBox box = new MsgBox(frame);      
			box.showOkayBox(s);

			box = null;
			return null;
		}
		Task[] tasks = new Task[size];
		for (int i = 0; i < size; i++) {
			tasks[i] = getTask(i);
		}
		return tasks;
	}

	
	public void setFonts(Font f) {
		setFont(f);
		list_tasks.setFont(f);
		lab_tasks.setHtmlFont(f);

		but_new_task.setFont(f);
		but_edit_task.setFont(f);
		but_delet_task.setFont(f);
		but_cond_shift_up.setFont(f);
		but_cond_shift_down.setFont(f);
		but_dupl_Cond.setFont(f);
		// Kept so that dialogs opened later by add() and edit() use the same font.
		currentFont = f;
	}


	/**	
		Sets the builder object passed on to the task dialogs.
	*/
	
	public void setBuilder(org.vallavik.sleuth.BuildVisualLists b) {
		builder = b;
	}
}
