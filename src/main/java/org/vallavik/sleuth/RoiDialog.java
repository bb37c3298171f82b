/*
 * A modal dialog for viewing and editing the frame's ROI cubes. The constructor builds the form,
 * fills the list from the frame and shows the dialog, and setVisible(true) blocks until close
 * disposes it. Picking a row copies that cube into the fields. Add, Change and Delete act through
 * the frame and then rebuild the list. A row index is used directly as a cube index, so the list
 * must keep the frame's cube order.
 */
package org.vallavik.sleuth;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.vallavik.gui.MessageDialog;
import org.vallavik.gui.ScrollList;

/**
 * Modal ROI options: lists the frame's ROI cubes; a chosen one fills the fields (name, colour,
 * x, y, z from and to) and can be changed or deleted, and the fields can add a new ROI.
 */
public class RoiDialog extends JDialog implements ActionListener, ListSelectionListener {

	private SleuthFrame frame;
	private Colors colors;
	private ScrollList list = new ScrollList();
	private JTextField name = new JTextField("ROI", 12);
	private JComboBox<String> color = new JComboBox<String>();
	private JTextField[] bounds = new JTextField[6];
	private JButton add = new JButton("Add");
	private JButton change = new JButton("Change");
	private JButton delete = new JButton("Delete");
	private JButton close = new JButton("Close");

	public RoiDialog(SleuthFrame frame) {
		super(frame, "ROI Options", true);
		this.frame = frame;
		colors = frame.getColors();
		for (int i = 0; i < colors.getSize(); i++) color.addItem(colors.getName(i));
		// Index 3 is the default colour, or the last colour when there are fewer than four; with
		// no colours this is -1, which leaves the combo box with no selection.
		color.setSelectedIndex(Math.min(3, colors.getSize() - 1));

		String[] labels = { "X from", "X to", "Y from", "Y to", "Z from", "Z to" };
		// A new ROI defaults to a 20 mm cube centred on the origin, -10 to 10 mm on each axis.
		int[] values = { -10, 10, -10, 10, -10, 10 };
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.add(new JLabel("Name"));
		fields.add(name);
		fields.add(new JLabel("Color"));
		fields.add(color);
		// Field 2i is the "from" of axis i and field 2i+1 its "to" (x, y, z), which valueChanged
		// and readBounds both rely on.
		for (int i = 0; i < 6; i++) {
			bounds[i] = new JTextField("" + values[i], 5);
			fields.add(new JLabel(labels[i] + " (mm)"));
			fields.add(bounds[i]);
		}

		JPanel buttons = new JPanel();
		for (JButton b : new JButton[] { add, change, delete, close }) {
			b.addActionListener(this);
			buttons.add(b);
		}
		list.setBorder(BorderFactory.createTitledBorder("ROIs"));
		list.setRows(8);
		list.addListSelectionListener(this);
		fillList();

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(list, BorderLayout.CENTER);
		content.add(fields, BorderLayout.EAST);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		frame.setCentered(this);
		updateButtons();
		setVisible(true);
	}

	/**
	 * Rows are added in cube order, so list index i names frame.getCube(i).
	 */
	private void fillList() {
		list.removeAllItems();
		for (int i = 0; i < frame.getCubeCount(); i++) {
			Cube c = frame.getCube(i);
			list.addItem(c.toString());
		}
	}

	private void updateButtons() {
		boolean chosen = list.getSelectedIndex() >= 0;
		change.setEnabled(chosen);
		delete.setEnabled(chosen);
	}

	public void valueChanged(ListSelectionEvent e) {
		updateButtons();
		// If getCube gives null, only the buttons are updated and the fields keep their text.
		Cube c = frame.getCube(list.getSelectedIndex());
		if (c == null) return;
		name.setText(c.getName());
		int ci = colors.getIndex(c.getColorName());
		if (ci >= 0 && ci < colors.getSize()) color.setSelectedIndex(ci);
		// Bounds are shown rounded to whole mm, e.g. a min of 12.6 shows as 13.
		float[] min = c.getMinFloat(), max = c.getMaxFloat();
		for (int i = 0; i < 3; i++) {
			bounds[2 * i].setText("" + Math.round(min[i]));
			bounds[2 * i + 1].setText("" + Math.round(max[i]));
		}
	}

	/** the six bounds typed, or null (with a message) when one is not a number */
	private float[] readBounds() {
		float[] f = new float[6];
		try {
			// One field that is not a number rejects all six; surrounding spaces are allowed.
			for (int i = 0; i < 6; i++) f[i] = Float.parseFloat(bounds[i].getText().trim());
		} catch (NumberFormatException e) {
			new MessageDialog(this).showOkayBox("The ROI bounds must be numbers.");
			return null;
		}
		return f;
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == close) {
			dispose();
			return;
		}
		// The selection is read before any delete or add so that Change knows which cube to
		// replace.
		Cube selected = frame.getCube(list.getSelectedIndex());
		if (o == delete && selected != null) {
			frame.deleteCube(selected);
		}
		if (o == add || o == change) {
			float[] f = readBounds();
			if (f == null) return;
			// The fields are stored as from/to pairs per axis, but roiExists and newCube take the
			// three minimums and then the three maximums. For example, X 1..2, Y 3..4, Z 5..6 is
			// passed as 1, 3, 5, 2, 4, 6.
			if (o == add && frame.roiExists(f[0], f[2], f[4], f[1], f[3], f[5])) {
				new MessageDialog(this).showOkayBox("This ROI exists already.");
				return;
			}
			// Change deletes the old cube and creates a new one from the fields. Only Add runs the
			// duplicate check, so Change can keep the same bounds.
			if (o == change && selected != null) frame.deleteCube(selected);
			int ci = color.getSelectedIndex();
			frame.newCube(name.getText().trim(), colors.getColor(ci), colors.getName(ci), f[0], f[2], f[4], f[1], f[3], f[5]);
		}
		// Every button except Close ends here, even Delete with nothing chosen, so the frame
		// redraws its ROIs and the list is rebuilt.
		frame.updateROI();
		fillList();
		updateButtons();
	}
}
