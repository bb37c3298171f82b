/*
 * Lets the user choose which sessions an experiment uses, by moving names from a possible-sessions
 * list into a selected-sessions list with the Select and Remove buttons or a double-click. Neither
 * list is filled here. The owning dialog supplies names through setPossibleSessions and
 * setSelectedSessions and reads the choice back with getSessions. The constructor builds
 * components in init before initLayout arranges them, and each button or double-click edit calls
 * parent.changeFileStatus(false).
 */
package org.vallavik.scribe;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.ScrollList;

public class ExperimentSessionsPanel extends JPanel implements ActionListener, MouseListener {

	protected JPanel pan_tasks;
	protected HtmlLabel lab_task,
						lab_pos_task,
						lab_sel_tasks;
	protected ScrollList list_sel_tasks,
						list_pos_tasks;
	protected JButton but_add_task,
					but_rem_task;
	
	ExperimentDialog parent;
	
	public ExperimentSessionsPanel(ExperimentDialog parent)
	{
		this.parent = parent;
		init();
		initLayout();
	}
	
	void init()
	{
		list_sel_tasks = new ScrollList();
		list_pos_tasks = new ScrollList();
		// Sizes and locations given here are replaced when the GridBagLayout from initLayout lays
		// out the panel.
		list_sel_tasks.setSize(new Dimension(244,219));
		list_sel_tasks.setLocation(new Point(420,115));
		list_sel_tasks.addMouseListener(this);
		
		list_pos_tasks.setSize(new Dimension(244,219));
		list_pos_tasks.setLocation(new Point(128,115));
		list_pos_tasks.addMouseListener(this);
		
		
		but_add_task = new JButton();
		but_add_task.setText("Select");
		but_add_task.setSize(new Dimension(110,20));
		but_add_task.setLocation(new Point(259,342));
		but_add_task.addActionListener(this);
		
		but_rem_task = new JButton();
		but_rem_task.setText("Remove");
		but_rem_task.setSize(new Dimension(112,20));
		but_rem_task.setLocation(new Point(422,343));
		but_rem_task.addActionListener(this);
		
		lab_task = new HtmlLabel();
		lab_task.setHtmlColor("Black");
		lab_task.buildHtmlLabel("Select sessions used in this experiment.");
		lab_task.setSize(new Dimension(479,20));
		lab_task.setLocation(new Point(127,9));
		
		lab_pos_task = new HtmlLabel();
		lab_pos_task.setHtmlColor("Black");
		lab_pos_task.buildHtmlLabel("Possible Sessions");
		lab_pos_task.setSize(new Dimension(217,20));
		lab_pos_task.setLocation(new Point(128,84));
		
		lab_sel_tasks = new HtmlLabel();
		lab_sel_tasks.setHtmlColor("Black");
		lab_sel_tasks.buildHtmlLabel("Selected Sessions");
		lab_sel_tasks.setSize(new Dimension(232,20));
		lab_sel_tasks.setLocation(new Point(418,84));
		
		list_pos_tasks.setToolTip("Select your sessions from this list.");
		but_add_task.setToolTipText("Click to select your session.");
		but_rem_task.setToolTipText("Click to remove your session.");
	}
	
	void initLayout()
	{
		setLayout(new GridBagLayout());
		// The single constraints object carries its values from step to step, so gridx is set back
		// to 0 before the list row, after row 1 left it at 1.
		GridBagConstraints grid = new GridBagConstraints();
		
		grid.insets = new Insets(5,5,5,5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weightx = 1.0;
		grid.weighty = 0.0;
		
		// add description
		grid.gridheight = 1;
		grid.gridwidth = 2;
		grid.gridx = 0;
		grid.gridy = 0;
		this.add(lab_task, grid);
		
		// add selected labels
		grid.gridy = 1;
		grid.gridwidth = 1;
		this.add(lab_pos_task, grid);
		grid.gridx = 1;
		this.add(lab_sel_tasks, grid);
		
		// add list boxes
		JPanel taskLists = new JPanel(new GridLayout(1,2,5,5));
		taskLists.add(list_pos_tasks);
		taskLists.add(list_sel_tasks);
		grid.gridx = 0;
		grid.gridy = 2;
		grid.gridwidth = 2;
		grid.weighty = 1.0;
		grid.fill = GridBagConstraints.BOTH;
		this.add(taskLists, grid);
		
		// add buttons add / remove
		grid.gridy = 3;
		grid.weighty = 0.0;
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.gridwidth = 1;
		this.add(but_add_task, grid);
		grid.gridx = 1;
		this.add(but_rem_task, grid);
	}
	
	public void actionPerformed(ActionEvent e)
	{	
		Object src = e.getSource();
			
		if (but_add_task.equals(src)) add_task();
		
		if (but_rem_task.equals(src)) rem_task();
		
		// The status changes for either button even if the list itself did not change.
		if (but_add_task.equals(src) ||
			but_rem_task.equals(src))
			parent.changeFileStatus(false);
	}
	
	public void mouseClicked(MouseEvent e)
	{
		Object src = e.getSource();
		
		// Only double clicks act. On the selected list they remove the highlighted session, and on
		// the possible list they add it. Clicks from other sources return without touching the
		// status.
		if (e.getClickCount() != 2) return;
		
		if (list_sel_tasks.isObject(src))
		{
			rem_task();
		} else if (list_pos_tasks.isObject(src))
		{
			add_task();
		} else return;
		
		parent.changeFileStatus(false);
	}
	
	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	String[] getSessions()
	{
		// Copies the selected sessions in display order; zero items gives an empty array.
		int size = list_sel_tasks.getItemCount();
		String[] session = new String[size];
		for (int i = 0; i < size; i++)
			session[i] =list_sel_tasks.getItemAt(i); 
		return session;
	}
	
	void setPossibleSessions(String[] session)
	{
		// The array must be non-null, because its length is read without a check. Names are
		// appended to whatever the list already holds, with no duplicate check.
		for (int i = 0; i < session.length; i++)
			list_pos_tasks.addItem(session[i]);
	}
	
	void setSelectedSessions(String[] session)
	{
		// Same precondition as setPossibleSessions: a null array throws, and entries are appended
		// to the current selection.
		for (int i = 0; i < session.length; i++)
			list_sel_tasks.addItem(session[i]);
	}
	
	void disableSessionButtons()
	{
		// Greys out both buttons and the two column labels; the heading label and the lists
		// themselves are not changed here.
		but_add_task.setEnabled(false);
		but_rem_task.setEnabled(false);
		lab_pos_task.setEnabled(false);
		lab_sel_tasks.setEnabled(false);
	}
	
	void add_task()
	{
		// No duplicate check is made, so selecting the same session twice lists it twice.
		list_sel_tasks.addItem((String)list_pos_tasks.getSelectedValue());
	}
	
	void rem_task()
	{
		list_sel_tasks.removeItemAt(list_sel_tasks.getSelectedIndex());
	}
	
	void setFonts(Font f)
	{
		lab_task.setHtmlFont(f);
		lab_pos_task.setHtmlFont(f);
		lab_sel_tasks.setHtmlFont(f);
		
		list_sel_tasks.setFont(f);
		list_pos_tasks.setFont(f);
		
		but_add_task.setFont(f);
		but_rem_task.setFont(f);
	}
}
