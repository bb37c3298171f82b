/*
 * A Swing panel for choosing the external variables of a condition and describing them. Names move
 * from a list of possible variables into a list of selected ones, either by button or by
 * double-click, and the user can also type a name that is not in the list. Adding a name fills the
 * description area with a template sentence, and removing one strips that name and the template
 * out again. Callers read and restore the selection and the description through the
 * package-private accessors, and setSparse turns every control on or off together.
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
import org.vallavik.gui.ScrollText;
import org.vallavik.util.LimitedDocument;

public class ConditionExternalVariablePanel extends JPanel
                     implements ActionListener, MouseListener {

	protected HtmlLabel lab_extr_desc, lab_pos_ext,
	lab_sel_ext;
	protected JButton but_add_external, but_rem_external,
	but_new_external;
	protected JLimitedTextField tf_new_extrnal;
	/**
	 * The possible list is only a source of names; the selected list holds what getExternal
	 * reports.
	 */
	protected ScrollList list_pos_external, list_sel_external;
	private ScrollText externalDescription;
    protected JPanel listPanel; // a panel to hold the lists...

  	public ConditionExternalVariablePanel(TaskDialog parent, org.vallavik.sleuth.BuildVisualLists bvl, boolean sparse) {
  	    init();
  	    initLayout();
  	}
  	
  	void init() {
	    tf_new_extrnal = new JLimitedTextField(new LimitedDocument(50));
	    tf_new_extrnal.setSize(new Dimension(411, 23));
	    tf_new_extrnal.setLocation(new Point(265, 470));
	
	    list_pos_external = new ScrollList();
	    list_pos_external.setSize(new Dimension(244, 219));
	    list_pos_external.setLocation(new Point(137, 186));
	
	    list_sel_external = new ScrollList();
	    list_sel_external.setSize(new Dimension(244, 219));
	    list_sel_external.setLocation(new Point(429, 186));
	
	    but_add_external = new JButton();
	    but_add_external.setText("Select");
	    but_add_external.setSize(new Dimension(125, 20));
	    but_add_external.setLocation(new Point(268, 413));
	    but_add_external.addActionListener(this);
	
	    but_rem_external = new JButton();
	    but_rem_external.setText("Remove ");
	    but_rem_external.setSize(new Dimension(125, 20));
	    but_rem_external.setLocation(new Point(431, 414));
	    but_rem_external.addActionListener(this);
	
	    but_new_external = new JButton();
	    but_new_external.setText("Other...");
	    but_new_external.setSize(new Dimension(245, 20));
	    but_new_external.setLocation(new Point(15, 470));
	    but_new_external.addActionListener(this);
	
	    lab_pos_ext = new HtmlLabel();
	    lab_pos_ext.setHtmlColor("Black");
	    lab_pos_ext.buildHtmlLabel("Possible External Variables");
	    lab_pos_ext.setSize(new Dimension(217, 20));
	    lab_pos_ext.setLocation(new Point(137, 155));
	
	    lab_sel_ext = new HtmlLabel();
	    lab_sel_ext.setHtmlColor("Black");
	    lab_sel_ext.buildHtmlLabel("Selected External Variables");
	    lab_sel_ext.setSize(new Dimension(232, 20));
	    lab_sel_ext.setLocation(new Point(427, 155));
	
	    lab_extr_desc = new HtmlLabel();
	    lab_extr_desc.setHtmlColor("Black");
	    lab_extr_desc.buildHtmlLabel("Provide Short Description");
	    lab_extr_desc.setSize(new Dimension(770, 20));
	    lab_extr_desc.setLocation(new Point(15, 520));
	
	    externalDescription = new ScrollText(2000);
	    externalDescription.setEditable(true);
	    externalDescription.setSize(665, 120);
	    externalDescription.setLocation(15,545);
	
	    // listPanel sets the two lists side by side in equal halves, so the grid bag treats them
	    // as a single cell.
	    this.setLayout(new GridBagLayout());
	
	    listPanel = new JPanel(new GridLayout(1,2,5,5));
	    listPanel.add(list_pos_external);
	    listPanel.add(list_sel_external);
	    
        but_add_external.setToolTipText("Click to select the external variable.");
        but_rem_external.setToolTipText("Click to remove the external variable.");
        but_new_external.setToolTipText("Click to add a new external variable not in the list.");
        list_pos_external.setToolTip("Select your external variable from this list.");
        externalDescription.setToolTip("Describe your external variable.");
  	}
  	
  	/**
  	 * Builds five rows: labels, lists, buttons, the description label and the description area.
  	 * gridx and gridwidth carry over from one add to the next, so each add resets only the fields
  	 * it changes.
  	 */
  	void initLayout() {
	    GridBagConstraints grid = new GridBagConstraints();
	    grid.insets = new Insets(5,5,5,5);
	    grid.fill = GridBagConstraints.HORIZONTAL;
	    grid.anchor = GridBagConstraints.NORTHWEST;
	    grid.weightx = 1.0;
	    grid.weighty = 1.0;
	    grid.gridheight=1;
	    grid.gridwidth=3;
	    grid.gridy=0;
	    grid.gridwidth=2;
	    // gridx still holds its default of RELATIVE here, so this label starts at the first column
	    // and spans columns 0 and 1.
	    add(lab_pos_ext, grid);
	    grid.gridx=2;
	    grid.gridwidth=1;
	    add(lab_sel_ext, grid);
	    grid.gridy=1;
	    grid.gridx=0;
	    grid.gridwidth=3;
	    // A weighty of 4 against 1 for the other rows gives the list row most of the extra height.
	    grid.weighty=4.0;
	    grid.fill = GridBagConstraints.BOTH;
	    add(listPanel,grid);
	    
	    grid.gridy=2;
	    grid.gridwidth=1;
	    grid.weighty=1.0;
	    grid.fill = GridBagConstraints.HORIZONTAL;
	    // gridx is still 0 from the list row, so the three buttons fill columns 0, 1 and 2 in
	    // order.
	    add(but_add_external,grid);
	    grid.gridx=1;
	    add(but_new_external,grid);
	    grid.gridx=2;
	    add(but_rem_external,grid);
	    
	    grid.gridx=0;
	    grid.gridy=3;
	    grid.gridwidth=3;
	    add(lab_extr_desc,grid);
	    grid.gridy=4;
	    grid.fill = GridBagConstraints.BOTH;
	    grid.weighty=1.0;
	    add(externalDescription,grid);
	}
  	
  	// ******************* Mouse Listener Methods ***********************
  	public void mouseClicked(MouseEvent e) {
	    Object src = e.getSource();
	    // Single clicks only select, so only a double-click acts: on the possible list it adds the
	    // name, on the selected list it removes it.
	    if (e.getClickCount() != 2) return;
	
	    if (list_pos_external.isObject(src)) add_external();
	    if (list_sel_external.isObject(src)) rem_external();
	  }
	
	  public void mouseExited(MouseEvent e) {
	  }
	
	  public void mouseEntered(MouseEvent e) {
	  }
	
	  public void mousePressed(MouseEvent e) {
	  }
	
	  public void mouseReleased(MouseEvent e) {
	  }	
	
	
	  /**
	   * Each of the three buttons is routed to its own action, and a source that is none of them
	   * does nothing.
	   */
	  public void actionPerformed(ActionEvent e) {
	    Object src = e.getSource();
	   if (but_add_external.equals(src)) add_external();
	   if (but_rem_external.equals(src)) rem_external();
	   if (but_new_external.equals(src)) new_external();
	
	  }
	  void new_external() {
	    String newL = JOptionPane.showInputDialog(this, "Please enter the new external variable.", "New External Variable", JOptionPane.QUESTION_MESSAGE);
	    // Cancel returns null and an empty entry is ignored. The typed name is appended without
	    // the duplicate check that add_external applies.
	    if (newL != null && !newL.equals("")) {
	      list_sel_external.addItem(newL);
			if(!newL.equals("None") && !newL.equals("Unknown")){
				externalDescription.setText(newL+": EV was measured (please complete the sentence accordingly)");
			}

	    }
	  }
	
	  /**
	   * A null selection, an empty name or a name already selected is skipped. "None" and
	   * "Unknown" are added but leave the description as it is.
	   */
	  void add_external() {
	    String tmp = (String) list_pos_external.getSelectedValue();
	    if(tmp != null && !list_sel_external.contains(tmp) && !tmp.equals("")) {
	      list_sel_external.addItem(tmp);
		if(!tmp.equals("None") && !tmp.equals("Unknown")){
			// setText replaces the whole description, so anything written earlier is lost when
			// another variable is added.
			externalDescription.setText(tmp+": EV was measured (please complete the sentence accordingly)");
		}
	    }
	  }
	
	  void rem_external() {
	    String description = externalDescription.getText();
	    String evText = (String) list_sel_external.getSelectedValue();
	    // nothing selected: nothing to remove
	    if (evText == null) return;
		// Removes the name first, then clears it from the description. For "Temp: EV was measured
		// (please complete the sentence accordingly)" with Temp selected, the first replace leaves
		// only the template, and the second replace leaves "". Every occurrence of the name is
		// removed, including inside other words.
		list_sel_external.removeItemAt(list_sel_external.getSelectedIndex());
		description = description.replace(evText, "");
		description = description.replace(": EV was measured (please complete the sentence accordingly)", "");
		externalDescription.setText(description);

	  }
	

	
	
	  String[] getExternal() {
	    return list_sel_external.getItems();
	  }
	
	  String getDescription() {
	    return externalDescription.getText();
	  }
	
	  /**
	   * Appends to the selected list without clearing it first, and puts nothing into the possible
	   * list.
	   */
	  void setExternal(String[] external) {
	    for(int i=0;i<external.length;i++) {
	      list_sel_external.addItem(external[i]);
	    }
	  }
	
	  void setDescription(String text) {
	    externalDescription.setText(text);
	  }
	
	  /**
	   * true locks every list, button and the description for read-only viewing, and false enables
	   * them all again.
	   */
	  void setSparse(boolean b) {
	    if(b) {
	      but_add_external.setEnabled(false);
	      but_new_external.setEnabled(false);
	      but_rem_external.setEnabled(false);
	
	      externalDescription.setEditable(false);
	      externalDescription.setEnabled(false);
	
	      list_pos_external.setEnabled(false);
	      list_sel_external.setEnabled(false);
	      listPanel.setEnabled(false);
	    }
	    else {
	      but_add_external.setEnabled(true);
	      but_new_external.setEnabled(true);
	      but_rem_external.setEnabled(true);
	
	      externalDescription.setEditable(true);
	      externalDescription.setEnabled(true);
	
	      list_pos_external.setEnabled(true);
	      list_sel_external.setEnabled(true);
	      listPanel.setEnabled(true);
	    }
	  }
	  void setFonts(Font f) {
	    lab_pos_ext.setHtmlFont(f);
	    lab_sel_ext.setHtmlFont(f);
	    lab_extr_desc.setHtmlFont(f);
	    but_add_external.setFont(f);
	    but_rem_external.setFont(f);
	    but_new_external.setFont(f);
	    list_pos_external.setFont(f);
	    list_sel_external.setFont(f);
	  }
}
