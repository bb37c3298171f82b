package org.vallavik.sleuth;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a table's colour column as a box filled with the colour its PaperTable gives the row.
 */
public class PaperTableColor extends DefaultTableCellRenderer {

	private PaperTable table;

	public PaperTableColor(PaperTable t) {
		table = t;
	}

	public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
			boolean focus, int row, int column) {
		// Passes "" so the cell shows no text, only the background, while keeping the selection
		// and focus look.
		super.getTableCellRendererComponent(t, "", selected, focus, row, column);
		Color c = table.getOtherColorByRow(row);
		// With no colour for the row, the background stays as the super call left it.
		if (c != null) setBackground(c);
		return this;
	}
}
