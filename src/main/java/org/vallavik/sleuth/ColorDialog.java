/*
 * Shows the colour list with a swatch on each row and edits a private copy of the frame's colours,
 * so Cancel discards every change and OK hands the copy to the frame through setColors. The dialog
 * is modal and is made visible at the end of the constructor, so the constructor returns only
 * after the dialog has closed. Each edit refills the list from the copy and keeps the selection
 * where it was.
 */
package org.vallavik.sleuth;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal colour options: edits a copy of the frame's colours (change, add, rename, remove) and
 * gives it to the frame on OK, which redraws the workspace and plot.
 */
public class ColorDialog extends JDialog implements ActionListener {

	private SleuthFrame frame;
	private Colors colors = new Colors();
	private DefaultListModel<String> model = new DefaultListModel<String>();
	private JList<String> list = new JList<String>(model);
	private JButton change = new JButton("Change...");
	private JButton add = new JButton("Add...");
	private JButton rename = new JButton("Rename...");
	private JButton remove = new JButton("Remove");
	private JButton ok = new JButton("OK");
	private JButton cancel = new JButton("Cancel");

	public ColorDialog(SleuthFrame frame) {
		super(frame, "Color Options", true);
		this.frame = frame;
		colors.copy(frame.getColors());
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> l, Object v, int i, boolean s, boolean f) {
				super.getListCellRendererComponent(l, v, i, s, f);
				setIcon(new javax.swing.Icon() {
					// The swatch colour is read by row index, which matches the colour index
					// because fillList adds names in the copy's order.
					Color c = colors.getColor(i);
					public int getIconWidth() { return 24; }
					public int getIconHeight() { return 12; }
					public void paintIcon(Component cp, java.awt.Graphics g, int x, int y) {
						g.setColor(c);
						g.fillRect(x, y, 24, 12);
					}
				});
				return this;
			}
		});
		fillList();

		JPanel edit = new JPanel(new java.awt.GridLayout(0, 1, 5, 5));
		for (JButton b : new JButton[] { change, add, rename, remove }) {
			b.addActionListener(this);
			edit.add(b);
		}
		JPanel buttons = new JPanel();
		ok.addActionListener(this);
		cancel.addActionListener(this);
		buttons.add(cancel);
		buttons.add(ok);
		JPanel east = new JPanel(new BorderLayout());
		east.add(edit, BorderLayout.NORTH);

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		content.add(east, BorderLayout.EAST);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(360, 380);
		frame.setCentered(this);
		setVisible(true);
	}

	private void fillList() {
		int selected = list.getSelectedIndex();
		model.clear();
		for (int i = 0; i < colors.getSize(); i++) model.addElement(colors.getName(i));
		// After a removal the old index may be past the end, so it is clamped to the last row.
		// Example: with five colours and row 4 selected, a removal leaves four, so row 3 is
		// selected. An index of -1 stays -1 and leaves nothing selected.
		if (selected >= model.size()) selected = model.size() - 1;
		list.setSelectedIndex(selected);
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		int i = list.getSelectedIndex();
		if (o == ok) {
			frame.setColors(colors, true);
			dispose();
		} else if (o == cancel) {
			dispose();
		} else if (o == add) {
			Color c = JColorChooser.showDialog(this, "New Color", Color.white);
			if (c == null) return;
			// Add needs no selection, and the suggested name counts on, for example Color 4 when
			// three colours exist. A cancelled chooser or a blank name adds nothing.
			String name = JOptionPane.showInputDialog(this, "Name of the new color:", "Color " + (colors.getSize() + 1));
			if (name == null || name.trim().length() == 0) return;
			colors.addColor(c, name.trim());
			fillList();
		} else if (i < 0) {
			return;
		} else if (o == change) {
			Color c = JColorChooser.showDialog(this, "Change " + colors.getName(i), colors.getColor(i));
			if (c == null) return;
			colors.setColorAt(i, c, colors.getName(i));
			fillList();
		} else if (o == rename) {
			String name = JOptionPane.showInputDialog(this, "New name:", colors.getName(i));
			if (name == null || name.trim().length() == 0) return;
			colors.setColorAt(i, colors.getColor(i), name.trim());
			fillList();
		} else if (o == remove && colors.getSize() > 1) {
			colors.removeColor(i);
			fillList();
		}
	}
}
