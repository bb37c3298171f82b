/*
 * Lets the user choose the subject groups for an experiment by moving names from a list of
 * candidate groups into a list of chosen groups. By the code, list_sel_popul holds the candidates
 * shown under the Possible header and is filled by setPossibleSubjects. list_pos_popul holds the
 * chosen groups under the Selected header, filled by setSelectedSubjects and read by
 * getSubjectGroups. The Select and Remove buttons, or a double-click on a list, call
 * add_population or rem_population, and each such event is reported through
 * parent.changeFileStatus(false).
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

public class ExperimentSubjectsPanel
	extends JPanel
	implements ActionListener, MouseListener {

	protected HtmlLabel  lab_conext1,
	lab_pos_context1, lab_sel_context1;

	protected JButton    but_add_popul,
	but_rem_popul;

	protected ScrollList list_pos_popul,
	list_sel_popul;
	ExperimentDialog parent;

	public ExperimentSubjectsPanel(ExperimentDialog parent) {
		this.parent = parent;

		list_pos_popul = new ScrollList();
		list_pos_popul.setSize(new Dimension(400, 300));
		list_pos_popul.setLocation(new Point(420, 115));
		list_pos_popul.addMouseListener(this);

		list_sel_popul = new ScrollList();
		list_sel_popul.setSize(new Dimension(400, 300));
		list_sel_popul.setLocation(new Point(128, 115));
		list_sel_popul.addMouseListener(this);

		but_add_popul = new JButton();
		but_add_popul.setText("Select");
		but_add_popul.setSize(new Dimension(110, 20));
		but_add_popul.setLocation(new Point(259, 342));
		but_add_popul.addActionListener(this);

		but_rem_popul = new JButton();
		but_rem_popul.setText("Remove");
		but_rem_popul.setSize(new Dimension(112, 20));
		but_rem_popul.setLocation(new Point(422, 343));
		but_rem_popul.addActionListener(this);

		lab_conext1 = new HtmlLabel();
		lab_conext1.setHtmlColor("Black");
		lab_conext1.buildHtmlLabel("Select subject group(s) for this experiment.");

		lab_conext1.setSize(new Dimension(800, 40)); //create 2 lines(w 20 height)
		lab_conext1.setLocation(new Point(104, 8));

		lab_pos_context1 = new HtmlLabel();
		lab_pos_context1.setHtmlColor("Black");
		lab_pos_context1.buildHtmlLabel("Possible Subject Group(s)");
		lab_pos_context1.setSize(new Dimension(217, 20));
		lab_pos_context1.setLocation(new Point(128, 84));

		lab_sel_context1 = new HtmlLabel();
		lab_sel_context1.setHtmlColor("Black");
		lab_sel_context1.buildHtmlLabel("Selected Subject Group(s)");
		lab_sel_context1.setSize(new Dimension(232, 20));
		lab_sel_context1.setLocation(new Point(418, 84));

		setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		// Row 0 holds the instruction across both columns, row 1 the headers, row 2 the lists,
		// which alone grow vertically with weighty 1, and row 3 the buttons.
		grid.insets = new Insets(5, 5, 5, 5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weightx = 1;
		grid.weighty = 0;
		grid.gridheight = 1;
		grid.gridwidth = 2;
		grid.gridx = 0; grid.gridy = 0;

		add(lab_conext1, grid);

		grid.gridy = 1;
		grid.gridwidth = 1;
		add(lab_pos_context1, grid);

		grid.gridx = 1;
		add(lab_sel_context1, grid);

		// list_sel_popul goes first, so the candidates sit on the left under the Possible header
		// and the chosen groups on the right under the Selected header.
		JPanel popLists = new JPanel(new GridLayout(1, 2, 5, 5));
		popLists.add(list_sel_popul);
		popLists.add(list_pos_popul);
		grid.gridx = 0; grid.gridy = 2;
		grid.gridwidth = 2;
		grid.fill = GridBagConstraints.BOTH;
		grid.weighty = 1;
		add(popLists, grid);

		grid.gridy = 3;
		grid.weighty = 0;
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.gridwidth = 1;
		add(but_add_popul, grid);
		grid.gridx = 1;
		add(but_rem_popul, grid);
	}

	/**
	 * Select adds the highlighted candidate to the chosen list and Remove drops the highlighted
	 * chosen group; either button is reported to the dialog as an edit, even when nothing changed.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if(but_add_popul.equals(src)) {
			add_population();
		}
		if(but_rem_popul.equals(src)) {
			rem_population();
		}
		if(but_add_popul.equals(src) || but_rem_popul.equals(src) ) {
			parent.changeFileStatus(false);
		}
	}

	public void mouseClicked(MouseEvent e) {
		Object src = e.getSource();
		// Only double-clicks act: a double-click in the candidate list adds its highlighted group,
		// one in the chosen list removes its highlighted group; clicks on anything else report no
		// change.
		if(e.getClickCount()!=2) return;

		if(list_sel_popul.isObject(src)) add_population();
		else if(list_pos_popul.isObject(src)) rem_population();
		else return;

		parent.changeFileStatus(false);
	}

	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**
	 * Returns the chosen groups from list_pos_popul in display order; with none chosen the array
	 * is empty.
	 */
	String[] getSubjectGroups() {
		String[] subjects = new String[list_pos_popul.getItemCount()];
		for(int i=0; i<subjects.length; i++)
			subjects[i] = list_pos_popul.getItemAt(i);
		return subjects;
	}

	/**
	 * The highlighted candidate is added only if contains reports it absent, so this method never
	 * lists a group twice; the candidate list itself is not altered.
	 */
	void add_population() {
		String tmp = (String)list_sel_popul.getSelectedValue();
		if(!list_pos_popul.contains(tmp))
			list_pos_popul.addItem(tmp);
	}

	void rem_population() {
		// Only the chosen list is changed; the removed group stays available in the candidate
		// list.
		int index = list_pos_popul.getSelectedIndex();
		if(index != -1) //in case it's -1 wont do anything
			list_pos_popul.removeItemAt(index);
	}

	/**
	 * Appends each name to the candidate list without clearing it first.
	 */
	void setPossibleSubjects(String[] subjects) {
				for(int i=0; i< subjects.length; i++)
			list_sel_popul.addItem(subjects[i]);
	}

	/**
	 * Appends to the chosen list without the duplicate check that add_population makes.
	 */
	void setSelectedSubjects(String[] subjects) {
		for(int i=0; i< subjects.length; i++)
			list_pos_popul.addItem(subjects[i]);
	}

	/**
	 * Labels take the font through setHtmlFont, the buttons and lists through setFont.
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
