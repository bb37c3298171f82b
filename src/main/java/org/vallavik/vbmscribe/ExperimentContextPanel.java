/*
 * Builds the experiment-name and context page of the experiment dialog. It holds a name field, a
 * list of offered contexts filled from the BuildVisualLists catalogue, and a list of chosen
 * contexts kept in list_pos_contexts. Select, Remove, Other... and double-clicks move entries into
 * or out of the chosen list, and getContext reads that list back. Each edit of the name, press of
 * the three buttons or handled double-click calls parent.changeFileStatus(false). The constructor
 * runs init before initLayout, because the layout adds the controls that init creates.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.ScrollList;
import org.vallavik.scribe.ExperimentDialog;
import org.vallavik.sleuth.BuildVisualLists;
import org.vallavik.util.LimitedDocument;

public class ExperimentContextPanel extends JPanel implements ActionListener,
MouseListener, DocumentListener{
	
protected HtmlLabel lab_conext; 
protected HtmlLabel lab_pos_context; 
protected HtmlLabel lab_sel_context; 
protected HtmlLabel label_name;
// Swing controls
protected ScrollList list_pos_contexts;
/**
 * Holds the offered contexts taken from builder.getContextScribe(); list_pos_contexts holds the
 * contexts the user has chosen, and those are what getContext returns.
 */
protected ScrollList list_sel_contexts;
protected JButton but_add_context;
protected JButton but_rem_context;
protected JButton but_new_context;
//new context
protected JLimitedTextField tf_new_context;
protected JLimitedTextField tf_name;

private BuildVisualLists builder;

ExperimentDialog parent;

public ExperimentContextPanel(ExperimentDialog father, BuildVisualLists bvl){
	super();
	parent = father;
	builder = bvl;
	// parent and builder are assigned first because init reads builder to fill the offered list,
	// and every listener calls parent.
	init();
	initLayout();

}

void init(){
	
list_pos_contexts = new ScrollList();
list_pos_contexts.setSize(new Dimension(244, 219));
list_pos_contexts.setLocation(new Point(419, 163));
list_pos_contexts.addMouseListener(this);
		
// This is the only list filled at construction; list_pos_contexts starts empty until setContext or
// the user adds entries.
list_sel_contexts = new ScrollList(builder.getContextScribe());
list_sel_contexts.setSize(new Dimension(244, 219));
list_sel_contexts.setLocation(new Point(127, 163));
list_sel_contexts.addMouseListener(this);
	
tf_new_context = new JLimitedTextField(new LimitedDocument(50));
tf_new_context.setSize(new Dimension(411, 20));
tf_new_context.setLocation(new Point(300, 448));

but_add_context = new JButton();
	but_add_context.setText("Select");
	but_add_context.setSize(new Dimension(110, 20));
	but_add_context.setLocation(new Point(258, 390));
	but_add_context.addActionListener(this);

but_rem_context = new JButton();
	but_rem_context.setText("Remove");
	but_rem_context.setSize(new Dimension(112, 20));
	but_rem_context.setLocation(new Point(421, 391));
	but_rem_context.addActionListener(this);

but_new_context = new JButton();
	but_new_context.setText("Other...");
	but_new_context.setSize(new Dimension(150, 20));
	but_new_context.setLocation(new Point(127, 450));
	but_new_context.addActionListener(this);
//
//	Labels
//
lab_conext = new HtmlLabel();
	lab_conext.buildHtmlLabel("Select contexts appropriate for your experiment.");
	lab_conext.setSize(new Dimension(600, 20));
	lab_conext.setLocation(new Point(127, 106));
		
lab_pos_context = new HtmlLabel();
	lab_pos_context.setHtmlColor("Black");
	lab_pos_context.buildHtmlLabel("Possible contexts");
	lab_pos_context.setSize(new Dimension(217, 20));
	lab_pos_context.setLocation(new Point(127, 132));
	
lab_sel_context = new HtmlLabel();
	lab_sel_context.setHtmlColor("Black");
	lab_sel_context.buildHtmlLabel("Selected contexts");
	lab_sel_context.setSize(new Dimension(232, 20));
	lab_sel_context.setLocation(new Point(417, 132));

label_name = new HtmlLabel();
	label_name.buildHtmlLabel("Provide a brief name for the experiment. It should indicate the source of contrast in the image, e.g. Read vs. Rest (see Submit User's Manual).");
	label_name.setSize(new Dimension(1100, 20));
	label_name.setLocation(new Point(37, 20));
	
tf_name = new JLimitedTextField(new LimitedDocument(300));
	tf_name.setSize(new Dimension(398, 20));
	tf_name.setLocation(new Point(128, 60));
	// setDocument swaps in a second LimitedDocument, so the one built with 300 is dropped and the
	// one built with 100 governs the field. The listener is attached after the swap so that it
	// watches the document actually in use.
	tf_name.setDocument(new LimitedDocument(100));
	tf_name.getDocument().addDocumentListener(this);
	
}

void initLayout(){

	// Rows 2 to 4 hold the name label, the name field and the instruction, each spanning four
	// columns. Row 5 holds the two lists and is the only row with weighty, so it absorbs all extra
	// height. Row 6 holds the three buttons.
	this.setLayout(new GridBagLayout());
	GridBagConstraints grid = new GridBagConstraints();
	grid.insets = new Insets(5,5,5,5);

	grid.fill = GridBagConstraints.HORIZONTAL;
	grid.anchor = GridBagConstraints.NORTHWEST;
	grid.weightx = 1.0;
	grid.weighty = 0.0;
	grid.gridheight = 1;
	grid.gridwidth = 4;
	grid.gridx = 0;
	grid.gridy = 2;
	// Experiment Name layout
	this.add(label_name, grid);
	grid.gridy = 3;
	this.add(tf_name, grid);
	grid.gridy = 4;
	this.add(lab_conext, grid);

	// The offered list goes on the left and the chosen list on the right, each taking half the
	// width through GridLayout(1,2).
	JPanel lists = new JPanel(new GridLayout(1,2,5,5));
	lists.add(list_sel_contexts);
	lists.add(list_pos_contexts);
	grid.gridy = 5;
	grid.weighty = 1.0;
	grid.fill = GridBagConstraints.BOTH;
	this.add(lists, grid);
	
	grid.gridy = 6;
	grid.weighty = 0.0;
	grid.fill = GridBagConstraints.HORIZONTAL;
	grid.gridwidth = 1;
	this.add(but_add_context, grid);
	grid.gridx = 1;
	// Other... gets weightx 2.0 against 1.0 for the other buttons, so its column takes a larger
	// share of the spare width.
	grid.weightx = 2.0;
	this.add(but_new_context, grid);
	grid.weightx = 1.0;
	grid.gridwidth = 2;
	grid.gridx = 2;
	this.add(but_rem_context, grid);
	
}

/**
 * Any change to the name document, including setText from setContextName, reports the panel as
 * changed.
 */
public void changedUpdate(DocumentEvent e){
	parent.changeFileStatus(false);
}
public void insertUpdate(DocumentEvent e){
	parent.changeFileStatus(false);
}
public void removeUpdate(DocumentEvent e){
	parent.changeFileStatus(false);
}

public void actionPerformed(ActionEvent e) {
	Object src = e.getSource();
	if(but_add_context.equals(src))  add_context();
	if(but_rem_context.equals(src))  rem_context();
	if(but_new_context.equals(src))  new_context();	

	// Tested once after dispatch, so only the three buttons report a change; any other source is
	// ignored.
	if(but_add_context.equals(src) || but_rem_context.equals(src) || but_new_context.equals(src))
		parent.changeFileStatus(false);

}

public void mouseClicked(MouseEvent e){
	Object src = e.getSource();
	// Single clicks only move the selection. A double-click on the offered list adds and one on
	// the chosen list removes; clicks from any other source return before changeFileStatus.
	if(e.getClickCount() != 2) return;
	if(list_sel_contexts.isObject(src)) add_context();
	else if(list_pos_contexts.isObject(src)) rem_context();
	else return;
	parent.changeFileStatus(false);
}
public void mouseExited(MouseEvent e) {}
public void mouseEntered(MouseEvent e) {}
public void mousePressed(MouseEvent e) {}
public void mouseReleased(MouseEvent e) {}

String[] getContext(){
	// Copies the chosen list into a new array in display order; an empty list yields a zero-length
	// array.
	int idx = list_pos_contexts.getItemCount();
	String[] context = new String[idx];
	for (int i=0; i < idx; i++)
		context[i]= list_pos_contexts.getItemAt(i);
	return context;
}

void setContext(String[] context){
	// Null is ignored. Entries are appended after whatever is already listed, without the
	// duplicate check that add_context makes, so loading the same array twice lists each context
	// twice.
	if (context == null) return;
	for(int i=0; i<context.length; i++){
		list_pos_contexts.addItem(context[i]);
	}
}

String getContextName(){
	return tf_name.getText();
}

void setContextName(String name){
	// A name starting with "Duplicate of" clears the field instead of being shown.
	if(name.startsWith("Duplicate of"))
		tf_name.setText("");
	else 
		tf_name.setText(name);
}

void new_context(){
	String newL = JOptionPane.showInputDialog(this,
			"Please enter the new context.",
			"New Context",
			JOptionPane.QUESTION_MESSAGE
	);
	
	// Cancel returns null and an empty entry returns an empty string, and both leave the list
	// alone. Any other text, even text already listed or only spaces, is appended to the chosen
	// list.
	if (newL != null) {
		if(newL.equals("")) return;
	}
	else return;
	list_pos_contexts.addItem(newL);
}

void add_context(){
	// Takes the highlighted offered context and appends it only if the chosen list lacks it, so
	// pressing Select twice on A leaves one A.
	String tmp = (String)list_sel_contexts.getSelectedValue();
	if(!list_pos_contexts.contains(tmp))
		list_pos_contexts.addItem(tmp);
}

void rem_context(){
	// Removes whichever chosen entry is highlighted; the offered list is not touched.
	list_pos_contexts.removeItemAt(list_pos_contexts.getSelectedIndex());
}

/**
 * Applies one font to the labels, lists and buttons; the two text fields keep their own font.
 */
void setFonts(Font f){
	lab_conext.setHtmlFont(f);
	lab_pos_context.setHtmlFont(f);
	lab_sel_context.setHtmlFont(f);
	label_name.setHtmlFont(f);
	list_pos_contexts.setFont(f);
	list_sel_contexts.setFont(f);
	but_add_context.setFont(f);
	but_rem_context.setFont(f);
	but_new_context.setFont(f);
}

}
