/*
 * Dialog showing a scrolling text area above a Clear text button, filled by callers through
 * setText and appendText. Both the button and closing the window empty the text, and the
 * constructor sizes the dialog to 60 percent of the parent's width and asks the parent to place it
 * below its left or right side.
 */
package org.vallavik.sleuth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.vallavik.gui.ScrollText;

public class CoordinateReporter extends JDialog implements 
ActionListener  {
	
	private ScrollText Status; 
	private JButton button;
	
	// placed below left of the parent if true, below right otherwise
	boolean location; 
	
	SleuthFrame father;
		
	public CoordinateReporter (SleuthFrame parent, String Title, boolean location) {
		super(parent);

		father = parent;
		
		Status = new ScrollText();
		Status.setRows(8);
		
		button = new JButton("Clear text");
		button.addActionListener(this);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		
		grid.anchor = GridBagConstraints.CENTER;
		// BOTH fill with weightx 1 lets the text area and the button stretch across the full
		// width.
		grid.fill = GridBagConstraints.BOTH;

		grid.gridy = 0;
		grid.weightx = 1.0;
		mainPanel.add(Status, grid);
		grid.gridy = 1;
		mainPanel.add(button, grid);
		
		setContentPane(mainPanel);
		
		addWindowListener (new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e){
				clearText();
			}
		});

		this.location = location;
		setTitle(Title);

		pack();

		// Keeps the packed height; a parent 1000 pixels wide gives a 600-pixel-wide dialog.
		// Placement follows once the size is final.
		setSize((int)(0.6f*parent.getSize().width),getSize().height);

		if (location) {
			father.setBelowLeft(this);
		} else {
			father.setBelowRight(this);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		clearText();
	}

	public boolean isLocation() {
		return location;
	}

	public void clearText () {
		Status.setText("");
	}
	
	public void setText(String s) {
		Status.setText(s);
	}
	
	public void appendText(String s) {
		Status.appendText(s);
	}

}
