/*
 * Lets the user pick paradigm classes for an experiment, either by moving entries from a
 * possible-classes list into a selected-classes list or by typing a class that is not offered. The
 * possible list is filled from the BuildVisualLists passed in. The constructor builds every
 * component in init and only then arranges them in initLayout, which needs all fields already
 * created. Buttons and double-clicks route to add_class, rem_class and new_class, and each such
 * edit then calls parent.changeFileStatus(false). The owning dialog reads and fills the selected
 * list through getParadigmClass and setParadigmClass, and can insert the finger tapping entry with
 * the two addFingerTapping methods.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.ScrollList;
import org.vallavik.sleuth.BuildVisualLists;
import org.vallavik.util.LimitedDocument;

public class ExperimentParadigmPanel extends JPanel implements ActionListener, MouseListener {
	
	protected HtmlLabel lab_descrip, 
						lab_pos_class,
						lab_sel_class;
	protected ScrollList list_pos_class,
						list_sel_class;
	protected JButton but_add_class,
					but_remove,
					but_creat_new_class;
	protected JLimitedTextField tf_new_class;
	
	/**
	 * Source of the possible classes; may be null, in which case that list starts empty.
	 */
	private BuildVisualLists builder;

	ExperimentDialog parent;
	
	public ExperimentParadigmPanel(ExperimentDialog parent, BuildVisualLists bvl)
	{
		this.parent = parent;
		builder = bvl;
		init();
		initLayout();
	}
	
	void init()
	{
		if (builder != null)
		{
			// Only this branch registers the panel as mouse listener on the possible list, so
			// adding by double-click works only when a builder was supplied.
			list_pos_class = new ScrollList(builder.getParadigmClass());
			// Sizes and positions set throughout init are replaced once the GridBagLayout from
			// initLayout lays out the panel; the text, tooltips and listeners are what carry over.
			list_pos_class.setSize(new Dimension(258,192));
			list_pos_class.setLocation(new Point(68,144));
			list_pos_class.addMouseListener(this);
		} else 
		{
			list_pos_class = new ScrollList();
		}
		
		list_sel_class = new ScrollList();
		list_sel_class.setSize(new Dimension(241,192));
		list_sel_class.setLocation(new Point(382,142));
		list_sel_class.addMouseListener(this);
		
		but_add_class = new JButton();
		but_add_class.setText("Select");
		but_add_class.setSize(new Dimension(82,20));
		but_add_class.setLocation(new Point(241,345));
		but_add_class.addActionListener(this);
		
		but_remove = new JButton();
		but_remove.setText("Remove");
		but_remove.setSize(new Dimension(90,20));
		but_remove.setLocation(new Point(384,344));
		but_remove.addActionListener(this);
		
		but_creat_new_class = new JButton();
		but_creat_new_class.setText("Other...");
		but_creat_new_class.setSize(new Dimension(150,20));
		but_creat_new_class.setLocation(new Point(66,385));
		but_creat_new_class.addActionListener(this);
		
		tf_new_class = new JLimitedTextField(new LimitedDocument(50));
		tf_new_class.setSize(new Dimension(328,20));
		tf_new_class.setLocation(new Point(225,385));
		
		lab_descrip = new HtmlLabel();
		lab_descrip.buildHtmlLabel("Select ALL classes that apply to this experiment.");
		lab_descrip.setSize(new Dimension(410,20));
		lab_descrip.setLocation(new Point(122,74));
		
		lab_pos_class = new HtmlLabel();
		lab_pos_class.setHtmlColor("Black");
		lab_pos_class.buildHtmlLabel("Possible Classes");
		lab_pos_class.setSize(new Dimension(229,20));
		lab_pos_class.setLocation(new Point(69,112));
		
		lab_sel_class = new HtmlLabel();
		lab_sel_class.setHtmlColor("Black");
		lab_sel_class.buildHtmlLabel("Selected Classes");
		lab_sel_class.setSize(new Dimension(217,20));
		lab_sel_class.setLocation(new Point(384,110));
		
		list_pos_class.setToolTip("Select the paradigm class from the list.");
		but_add_class.setToolTipText("Click to select the paradigm class.");
		but_remove.setToolTipText("Click to remove the paradigm class.");
		but_creat_new_class.setToolTipText("Click to create a paradigm class not in the list.");
	}
	
	void initLayout()
	{
		setLayout(new GridBagLayout());
		// One constraints object is reused for every add, so each step inherits the values left by
		// the previous one; that is why gridx is set back to 0 before row 2, after row 1 left it
		// at 2.
		GridBagConstraints grid = new GridBagConstraints();
		
		grid.insets = new Insets(5,5,5,5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weightx = 1.0;
		grid.weighty = 0.0;
		
		// add description
		grid.gridheight = 1;
		grid.gridwidth = 3;
		grid.gridx = 0;
		grid.gridy = 0;
		this.add(lab_descrip, grid);
		
		// add selected labels
		grid.gridy = 1;
		grid.gridwidth = 2;
		this.add(lab_pos_class, grid);
		grid.gridx = 2;
		grid.gridwidth = 1;
		this.add(lab_sel_class, grid);
		
		// add list boxes
		JPanel classLists = new JPanel(new GridLayout(1,2,5,5));
		classLists.add(list_pos_class);
		classLists.add(list_sel_class);
		grid.gridx = 0;
		grid.gridy = 2;
		grid.gridwidth = 3;
		grid.weighty = 1.0;
		grid.fill = GridBagConstraints.BOTH;
		this.add(classLists, grid);
		
		// add buttons add / remove / other
		grid.gridy = 3;
		grid.weighty = 0.0;
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.gridwidth = 1;
		this.add(but_add_class, grid);
		grid.gridx = 1;
		this.add(but_creat_new_class, grid);
		grid.gridx = 2;
		this.add(but_remove, grid);
	}
	
	public void actionPerformed(ActionEvent e)
	{	
		Object src = e.getSource();
			
		if (but_add_class.equals(src)) add_class();
		
		if (but_remove.equals(src)) rem_class();
		
		if (but_creat_new_class.equals(src)) new_class();
		
		// The status is cleared for any of the three buttons even when the list did not change,
		// for example Select on a class already chosen or Other... cancelled.
		if (but_add_class.equals(src) ||
			but_remove.equals(src) ||
			but_creat_new_class.equals(src))
			parent.changeFileStatus(false);
	}
	
	public void mouseClicked(MouseEvent e)
	{
		Object src = e.getSource();
		
		// Single clicks only move the highlight. A double click on the selected list removes the
		// highlighted entry, and one on the possible list adds it. The selected list is tested
		// first, and clicks from any other source return before the status change.
		if (e.getClickCount() != 2) return;
		
		if (list_sel_class.isObject(src))
		{
			rem_class();
		} else if (list_pos_class.isObject(src))
		{
			add_class();
		} else return;
		
		parent.changeFileStatus(false);
	}
	
	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	void new_class()
	{
		String newL = JOptionPane.showInputDialog(this, "Please enter the new class.",
																	"New Class",
																	JOptionPane.QUESTION_MESSAGE);
		// Cancel returns null and an empty entry returns ""; both leave the list unchanged. A
		// typed name is appended even if already present.
		if (newL == null || newL.equals("")) return;
		list_sel_class.addItem(newL);
	}
	
	void rem_class()
	{
		list_sel_class.removeItemAt(list_sel_class.getSelectedIndex());
	}
	
	void add_class()
	{
		String tmp = (String)list_pos_class.getSelectedValue();
		// A class already selected is skipped, so pressing Select twice on the same entry still
		// leaves one copy.
		if (!list_sel_class.contains(tmp))
			list_sel_class.addItem(tmp);
	}
	
	/** Insures that finger tapping/button press is selected for a paradigm class. */
	public void addFingerTappingButtonPress()
	{
		String ftbp = "Finger Tapping/Button Press";
		if (!list_sel_class.contains(ftbp)) list_sel_class.addItem(ftbp);
	}
	
	String[] getParadigmClass()
	{
		// Copies the selected list in display order; an empty list yields a zero-length array.
		int idx = list_sel_class.getItemCount();
		String[] pClass = new String[list_sel_class.getItemCount()];
		for (int i = 0; i < idx; i++)
			pClass[i] = list_sel_class.getItemAt(i);
		return pClass;
	}
	
	void setParadigmClass(String[] pClass)
	{
		// A null array is ignored. Entries are appended after any already selected, with no
		// duplicate check, so calling this twice with {"A"} gives two "A" rows.
		if (pClass == null) return;
		
		for (int i = 0 ; i < pClass.length; i++)
		{
			list_sel_class.addItem(pClass[i]);
		}
	}
	
	void setFonts(Font f)
	{
		lab_descrip.setHtmlFont(f);
		lab_pos_class.setHtmlFont(f);
		lab_sel_class.setHtmlFont(f);
		
		list_pos_class.setFont(f);
		list_sel_class.setFont(f);
		
		but_add_class.setFont(f);
		but_remove.setFont(f);
		but_creat_new_class.setFont(f);
	}
	
	/** Adds finger tapping to the selected paradigm class list. */
	public void addFingerTapping()
	{
		// Appends without first checking for the entry, unlike addFingerTappingButtonPress.
		list_sel_class.addItem("Finger Tapping/Button Press");
	}
}
