/*
 * A modal dialog owned by the ScribeFrame that lays out a save-status label and Close and Save
 * buttons in savePanel. No listeners are attached here; the buttons and panels are public fields.
 */
package org.vallavik.vbmscribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.vallavik.scribe.ScribeFrame;

class SaveDialog extends JDialog
{

	private String btnString1 = "Close";
	private String btnString2 = "Save";
	
	//general file panel
	public JButton closeBtn;
	public JButton saveBtn;
	public JLabel fileStatus;
	public JPanel mainPanel;

    
	public JPanel savePanel;
    
	public SaveDialog(ScribeFrame aFrame, String title)
	{
		// true makes the dialog modal, so it blocks input to the frame while it is shown.
		super(aFrame, true);
		setTitle(title);
		
		closeBtn = new JButton(btnString1);
		saveBtn = new JButton(btnString2);
		fileStatus = new JLabel("Experiment: Saved");
		fileStatus.setFont(new Font("SanSerif", Font.ITALIC,12));
		
		savePanel = new JPanel();
		savePanel.setLayout(new GridBagLayout());
		
		GridBagConstraints grid = new GridBagConstraints();
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.weightx = 3.0;
		// The empty label with weightx 3.0 takes all spare width and pushes the status text and
		// buttons to the right edge.
		savePanel.add(new JLabel(""), grid);
		grid.weightx = 0.0;
		grid.gridx = 1;
		grid.insets = new Insets(0,5,0,5);
		savePanel.add(fileStatus, grid);
		grid.gridx = 2;
		savePanel.add(closeBtn, grid);
		// A wider right inset leaves 15 pixels after the last button.
		grid.insets = new Insets(0,5,0,15);
		grid.gridx = 3;
		savePanel.add(saveBtn, grid);

		
		// The window's close control does nothing; the dialog is hidden only by code such as
		// clearAndHide.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
	}
	
	/**
	 * Hides the dialog without disposing of it, so it can be shown again with its components
	 * intact.
	 */
	public void clearAndHide()
	{
		setVisible(false);
	}

}
