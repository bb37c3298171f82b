/*
 * Builds the imaging-modality page of the experiment dialog: a modality combo box filled from the
 * builder's modality catalogue through parent.father.buildListOther, plus an editable description
 * area. getFunctional packs the current choice and text into a new FunctionalModality.
 * setFunctional loads one back, adding a modality the combo lacks. Picking "Other" prompts for a
 * new modality name, and combo actions and description edits call parent.changeFileStatus(false).
 */
package org.vallavik.vbmscribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.FunctionalModality;
import org.vallavik.scribe.ExperimentDialog;

public class ExperimentFunctionalPanel extends JPanel implements ActionListener, MouseListener,
DocumentListener, ItemListener{

protected HtmlLabel lab_func_mod;
protected JComboBox<String> cbModality;
protected HtmlLabel lab_eff_desc1;
private ScrollText functionalComments;

ExperimentDialog parent;

public ExperimentFunctionalPanel(ExperimentDialog parent){
 	super();
	this.parent = parent;
	init();
	initLayout();
}

void init(){
lab_func_mod = new HtmlLabel();
	lab_func_mod.buildHtmlLabel("Select the imaging modality.");
	lab_func_mod.setLocation(38, 11);
	lab_func_mod.setSize(395, 20);

lab_eff_desc1 = new HtmlLabel();
	lab_eff_desc1.setHtmlColor("Black");
	lab_eff_desc1.buildHtmlLabel("Provide a short description.");
	lab_eff_desc1.setLocation(39, 301);
	lab_eff_desc1.setSize(406, 20);

functionalComments = new ScrollText(450);
	functionalComments.setEditable(true);
	functionalComments.setLocation(39, 339);
	functionalComments.setSize(516, 62);
	functionalComments.addDocumentListener(this);

cbModality = new JComboBox<String>();
	cbModality.addActionListener(this);
	cbModality.addItemListener(this);

}

void initLayout(){

this.setLayout(new GridBagLayout());
GridBagConstraints grid = new GridBagConstraints();
grid.insets = new Insets(5,5,5,5);

// NONE keeps the labels and combo at their preferred size; only the description area in row 3
// fills, and it takes the extra height through weighty 1.0.
grid.fill = GridBagConstraints.NONE;
grid.anchor = GridBagConstraints.NORTHWEST;
grid.weightx = 2.0;
grid.weighty = 0.0;
grid.gridheight = 1;
grid.gridwidth = 2;
grid.gridx = 0;
grid.gridy = 0;
this.add(lab_func_mod, grid);
grid.gridy = 1;
this.add(cbModality, grid);
grid.gridy = 2;
grid.weighty = 0.0;
grid.gridwidth = 1;
grid.gridwidth = 2;
this.add(lab_eff_desc1, grid);
grid.gridy = 3;
grid.fill = GridBagConstraints.BOTH;
grid.weighty = 1.0;
this.add(functionalComments, grid);

// Runs after init has attached the listeners, and needs parent.father and its builder to be set
// already when this panel is constructed.
parent.father.buildListOther(cbModality, parent.father.builder.getImaginModalityScribe());

}

public void actionPerformed(ActionEvent e) {
	Object src = e.getSource();
	if(cbModality.equals(src)) parent.changeFileStatus(false);
}

public void itemStateChanged(ItemEvent e) {
	Object src = e.getSource();
	// Reacts only to the SELECTED event of a selection change, so landing on "Other" prompts once
	// and not again on the matching deselect.
	if (cbModality.equals(src) && (e.getStateChange() == ItemEvent.SELECTED)) {
		if("Other".equals(cbModality.getSelectedItem()))
			addOtherModality();
	}
}

void addOtherModality(){
	String newC = JOptionPane.showInputDialog(this,
			"Please enter the new imaging modality.",
			"New Modality",
			JOptionPane.INFORMATION_MESSAGE
	);

	if (newC != null)
		if(!newC.equals("")){
			// Inserting at itemCount-1 puts the new name just before the current last entry: with
			// [A, B, Other], entering C gives [A, B, C, Other], and then C is selected. Cancel or
			// an empty entry selects index 0 instead.
			cbModality.insertItemAt(newC, cbModality.getItemCount()-1);
			cbModality.setSelectedItem(newC);		
		}
		else cbModality.setSelectedIndex(0);
	else cbModality.setSelectedIndex(0);
}

public void changedUpdate(DocumentEvent e){
	parent.changeFileStatus(false);
}
public void insertUpdate(DocumentEvent e){
	parent.changeFileStatus(false);
}
public void removeUpdate(DocumentEvent e){
	parent.changeFileStatus(false);
}

public void mouseClicked(MouseEvent e){

}
public void mouseExited(MouseEvent e) {}
public void mouseEntered(MouseEvent e) {}
public void mousePressed(MouseEvent e) {}
public void mouseReleased(MouseEvent e) {}

FunctionalModality getFunctional(){
// Returns a fresh object on each call; Modality is whatever the combo shows, which is null if the
// combo is empty.
FunctionalModality functional = new FunctionalModality();
	functional.Modality = (String) cbModality.getSelectedItem();
	functional.Comments = functionalComments.getText();
return(functional);	
}

void setFunctional(FunctionalModality functional){
	// A modality the combo lacks is appended at the end, so setSelectedItem can select it.
	if(!comboContains(cbModality, functional.Modality))
		cbModality.addItem(functional.Modality);
	cbModality.setSelectedItem(functional.Modality);
int tmpIdx = cbModality.getSelectedIndex();
// When the selection lands on index 0 for anything but "fMRI", each item that is a prefix of
// Modality is selected in turn, so the last prefix match in list order wins. With items [AB, A]
// and Modality AB, the loop selects index 0 and then index 1.
if(tmpIdx == 0 && !functional.Modality.equals("fMRI")){
	for (int i=0; i<cbModality.getModel().getSize(); i++){
		if(functional.Modality.startsWith(cbModality.getModel().getElementAt(i)))
			cbModality.setSelectedIndex(i);
	}
}
	// A null Comments keeps the current description text.
	if(functional.Comments != null)
		functionalComments.setText(functional.Comments);
}

private boolean comboContains(JComboBox<String> ch_stim, String tmpStimType){
	// Exact, case-sensitive match found by a linear scan.
	for(int i=0; i<ch_stim.getItemCount(); i++)
		if(ch_stim.getItemAt(i).equals(tmpStimType))
			return true;
	return false;
}

/**
 * Only the heading label and the combo take the font.
 */
void setFonts(Font f){
	lab_func_mod.setHtmlFont(f);
	cbModality.setFont(f);
}

}
