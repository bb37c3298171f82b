/*
 * Panel for choosing the functional imaging modality from a combo box and entering free-text
 * comments about it. The combo entries come from parent.father.builder.getFunctionalModalities()
 * when the panel is built, so parent must be set before init runs. A new combo selection or any
 * text edit calls parent.changeFileStatus(false). getFunctional and setFunctional move these
 * values to and from a FunctionalModality.
 */
package org.vallavik.scribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.FunctionalModality;

public class ExperimentFunctionalPanel extends JPanel implements ActionListener, MouseListener,DocumentListener{

	protected HtmlLabel lab_func_mod;
	protected JComboBox<String> cbModality;
	protected HtmlLabel lab_eff_desc1;
	
	private ScrollText functionalComments;

	ExperimentDialog parent;
	
	public ExperimentFunctionalPanel(ExperimentDialog parent) {
		super();
		
		this.parent = parent;
		
		init();
		initLayout();
	}
	
	void init() {
		lab_func_mod = new HtmlLabel();
		lab_func_mod.buildHtmlLabel("Select the functional imaging modality.");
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

		
		// The entries are read once here; later changes in the builder do not reach this combo
		// box.
		cbModality = new JComboBox<String>(parent.father.builder.getFunctionalModalities());
		cbModality.addActionListener(this);
		cbModality.setToolTipText("Select your imaging modality.");
		
		functionalComments.setToolTip("Describe the imaging modality environment.");
	}

	void initLayout() {
		setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(5,5,5,5);
		grid.fill = GridBagConstraints.NONE;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weightx = 2.0D;
		grid.weighty = 0;
		grid.gridheight = 1;
		grid.gridwidth = 2;
		grid.gridx = 0;
		grid.gridy = 0;
		
		// add the label
		add(lab_func_mod, grid);
		// add the combo box
		grid.gridy = 1;
		add(cbModality, grid);
		
		grid.gridy = 2; grid.weighty = 0;
		// gridwidth ends at 2, so the label spans the same columns as the combo box.
		grid.gridwidth=1;grid.gridwidth = 2;
		add(lab_eff_desc1, grid);
		
		// add the comments
		grid.gridy = 3; grid.fill = GridBagConstraints.BOTH; grid.weighty = 1;
		add(functionalComments, grid);
	}
	

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		
		if (cbModality.equals(src)) {
			parent.changeFileStatus(false);
		}
	}

	
	
	public void changedUpdate(DocumentEvent arg0)
	{
		parent.changeFileStatus(false);
	}
	public void insertUpdate(DocumentEvent e)
	{
		parent.changeFileStatus(false);
	}
	public void removeUpdate(DocumentEvent e)
	{
		parent.changeFileStatus(false);
	}

	// Empty methods
	public void mouseClicked(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	
	/**
	 * The cast gives null when the combo box has no entries.
	 */
	FunctionalModality getFunctional() {
		FunctionalModality functional = new FunctionalModality();
		
		functional.Modality = (String) cbModality.getSelectedItem();
		
		functional.Comments = functionalComments.getText();
		
		return functional;
	}
	
	/**
	 * setSelectedItem leaves the selection unchanged when the value is not an entry, which can
	 * leave index 0 selected. In that case, unless the value is exactly "fMRI", the method selects
	 * an entry that the stored value starts with. Example: with "PET-CT" stored and "PET" at index
	 * 2, index 2 is selected.
	 */
	void setFunctional(FunctionalModality functional) {
		
		cbModality.setSelectedItem(functional.Modality);
		
		int tmpIdx = cbModality.getSelectedIndex();
		if (tmpIdx == 0 && !functional.Modality.equals("fMRI")) {
			for (int i=0; i < cbModality.getModel().getSize(); i++) {
				// The scan does not stop at the first hit, so when several entries are prefixes of
				// the value, the last one in the list wins.
				if (functional.Modality.startsWith((String) cbModality.getModel().getElementAt(i))) {
					cbModality.setSelectedIndex(i);
				}
			}
		}
		
		// A null Comments value leaves the current text as it is.
		if (functional.Comments != null) {
			functionalComments.setText(functional.Comments);
		}
	}
	
	
	void setFonts(Font f) {
		lab_func_mod.setHtmlFont(f);
		cbModality.setFont(f);
		
	}
}
