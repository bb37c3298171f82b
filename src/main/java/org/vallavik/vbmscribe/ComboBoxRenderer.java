/*
 * Draws a table cell as a fresh plain label holding the cell's text, with a gray border when the
 * cell has focus and a light gray one otherwise; the combo box itself is never returned.
 */
package org.vallavik.vbmscribe;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ComboBoxRenderer extends JComboBox<String> implements TableCellRenderer {
	String[] itemArray;

	int fontSize = 12;

	public ComboBoxRenderer(String[] items) {
		itemArray = items;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		JLabel txt = new JLabel();
		this.setToolTipText("Click to see possible choices");

		// Null becomes empty text; any other non-String value makes the cast below throw
		// ClassCastException.
		if (value == null) {
			value = "";
		}

		if (hasFocus) {
			txt.setBorder(BorderFactory
					.createLineBorder(Color.gray));
						}
		else {
			txt.setBorder(BorderFactory
					.createLineBorder(Color.lightGray));
		}

		txt.setText((String) value);
		return txt;

	}
}
