/*
 * Lets the user choose which sessions an experiment uses by moving names between a
 * possible-sessions list and a selected-sessions list. The dialog fills the lists with
 * setPossibleSessions and setSelectedSessions and reads the choice back with getSessions. The
 * Select and Remove buttons, or a double-click on either list, call add_task or rem_task, and each
 * such change is reported through parent.changeFileStatus(false). The constructor needs init to
 * create the components before initLayout places them.
 */
package org.vallavik.vbmscribe;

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
import org.vallavik.scribe.ExperimentDialog;

public class ExperimentSessionsPanel
	extends	JPanel
	implements ActionListener, MouseListener {

	protected JPanel pan_tasks;
	protected HtmlLabel lab_task, lab_pos_task, lab_sel_tasks;
	protected ScrollList list_sel_tasks, list_pos_tasks;
	protected JButton but_add_task, but_rem_task;

	ExperimentDialog parent;

	public ExperimentSessionsPanel(ExperimentDialog parent) {
		this.parent = parent;

		// Order matters: initLayout adds the components init creates and would be handed null
		// fields otherwise.
		init();
		initLayout();
	}

	void init() {

		list_sel_tasks = new ScrollList();
		list_pos_tasks = new ScrollList();

		list_sel_tasks.setSize(new Dimension(244, 219));
		list_sel_tasks.setLocation(new Point(420, 115));
		list_sel_tasks.addMouseListener(this);

		list_pos_tasks.setSize(new Dimension(244, 219));
		list_pos_tasks.setLocation(new Point(128, 115));
		list_pos_tasks.addMouseListener(this);

		but_add_task = new JButton();
		but_add_task.setText("Select");
		but_add_task.setSize(new Dimension(110, 20));
		but_add_task.setLocation(new Point(259, 342));
		but_add_task.addActionListener(this);

		but_rem_task = new JButton();
		but_rem_task.setText("Remove");
		but_rem_task.setSize(new Dimension(112, 20));
		but_rem_task.setLocation(new Point(422, 343));
		but_rem_task.addActionListener(this);

		lab_task = new HtmlLabel();
		lab_task.setHtmlColor("Black");
		lab_task.buildHtmlLabel("Select sessions used in this experiment.");
		lab_task.setSize(new Dimension(479, 20));
		lab_task.setLocation(new Point(127, 9));

		lab_pos_task = new HtmlLabel();
		lab_pos_task.setHtmlColor("Black");
		lab_pos_task.buildHtmlLabel("Possible Sessions");
		lab_pos_task.setSize(new Dimension(217, 20));
		lab_pos_task.setLocation(new Point(128, 84));

		lab_sel_tasks = new HtmlLabel();
		lab_sel_tasks.setHtmlColor("Black");
		lab_sel_tasks.buildHtmlLabel("Selected Sessions");
		lab_sel_tasks.setSize(new Dimension(232, 20));
		lab_sel_tasks.setLocation(new Point(418, 84));
	}

	void initLayout() {
		setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		// Row 0 holds the instruction across both columns, row 1 the two list headers, row 2 the
		// lists and row 3 the buttons; only row 2 grows vertically, as it alone has weighty 1.
		grid.insets = new Insets(5, 5, 5, 5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weightx = 1;
		grid.weighty = 0;
		grid.gridheight = 1;
		grid.gridwidth = 2;
		grid.gridx = 0; grid.gridy = 0;

		add(lab_task, grid);

		grid.gridy = 1;
		grid.gridwidth = 1;
		add(lab_pos_task, grid);

		grid.gridx = 1;
		add(lab_sel_tasks, grid);

		// Possible sessions go on the left and selected ones on the right, each half the width, in
		// the same order as the headers above.
		JPanel taskLists = new JPanel(new GridLayout(1, 2, 5, 5));
		taskLists.add(list_pos_tasks);
		taskLists.add(list_sel_tasks);
		grid.gridx = 0; grid.gridy = 2;
		grid.gridwidth = 2;
		grid.weighty = 1;
		grid.fill = GridBagConstraints.BOTH;
		add(taskLists, grid);

		grid.gridy = 3;
		grid.weighty = 0;
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.gridwidth = 1;

		add(but_add_task, grid);
		grid.gridx = 1;
		add(but_rem_task, grid);
	}

	/**
	 * Select copies the highlighted possible session into the selected list and Remove deletes the
	 * highlighted selected entry; either button is reported to the dialog as an edit.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if(but_add_task.equals(src)) {
			add_task();
		}
		if(but_rem_task.equals(src)) {
			rem_task();
		}
		if(but_add_task.equals(src) || but_rem_task.equals(src) ) {
			parent.changeFileStatus(false);
		}
	}

	public void mouseClicked(MouseEvent e) {
		Object src = e.getSource();
		// Only double-clicks act: on the selected list they remove the highlighted entry, on the
		// possible list they add it; other sources return without reporting a change.
		if(e.getClickCount()!=2) return;

		if(list_sel_tasks.isObject(src)) rem_task();
		else if(list_pos_tasks.isObject(src)) add_task();
		else return;

		parent.changeFileStatus(false);
	}

	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**
	 * Copies the selected list in display order; an empty list gives an empty array.
	 */
	String[] getSessions() {
		int size = list_sel_tasks.getItemCount();
		String[] session = new String[size];
		for(int i=0;i<size; i++) session[i] = list_sel_tasks.getItemAt(i);
		return session;
	}

	/**
	 * Appends without clearing, so a second call lists the sessions twice.
	 */
	void setPossibleSessions(String[] session) {
		for(int i=0; i< session.length; i++)
			list_pos_tasks.addItem(session[i]);
	}

	/**
	 * Appends to whatever the selected list already holds.
	 */
	void setSelectedSessions(String[] session) {

		for(int i=0; i< session.length; i++)
			list_sel_tasks.addItem(session[i]);
	}

	void disableSessionButtons() {
		but_add_task.setEnabled(false);
		but_rem_task.setEnabled(false);
		lab_pos_task.setEnabled(false);
		lab_sel_tasks.setEnabled(false);
	}

	/**
	 * No duplicate check is made, so selecting the same session twice lists it twice; the possible
	 * list is left unchanged.
	 */
	void add_task() { list_sel_tasks.addItem((String)list_pos_tasks.getSelectedValue()); }
	void rem_task() { list_sel_tasks.removeItemAt(list_sel_tasks.getSelectedIndex()); }

	/**
	 * Labels take the font through setHtmlFont, the lists and buttons through setFont.
	 */
	void setFonts(Font f) {
		lab_task.setHtmlFont(f);
		lab_pos_task.setHtmlFont(f);
		lab_sel_tasks.setHtmlFont(f);

		list_sel_tasks.setFont(f);
		list_pos_tasks.setFont(f);

		but_add_task.setFont(f);
		but_rem_task.setFont(f);
	}
}
