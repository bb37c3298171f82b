/*
 * Registers copy and paste keys on a table, both handled by one actionPerformed that branches on
 * the action command. Copy writes the selected cells to the clipboard as lines of tab-separated
 * cells. Paste splits the clipboard text the same way and writes it cell by cell, starting at the
 * first selected row and column.
 */
package org.vallavik.util;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copy (menu key + C) and paste (menu key + V) of table cells through the system clipboard as
 * tab-separated rows, as spreadsheets use. A paste starts at the selected cell; cells that would
 * fall outside the table are dropped, and parent gets a message when nothing is selected.
 */
public class ExcelAdapter implements ActionListener {
	private JTable table;
	private Component parent;

	public ExcelAdapter(JTable table, Component parent) {
		this.table = table;
		this.parent = parent;
		// The menu shortcut mask is the platform's menu key, Ctrl on most systems and Command on
		// macOS.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		// WHEN_FOCUSED means the keys act only while the table itself has focus.
		table.registerKeyboardAction(this, "Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, mask, false), JComponent.WHEN_FOCUSED);
		table.registerKeyboardAction(this, "Paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, mask, false), JComponent.WHEN_FOCUSED);
		}

	public void actionPerformed(ActionEvent e) {
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		int[] rows = table.getSelectedRows();
		int[] cols = table.getSelectedColumns();
		if ( "Copy".equals(e.getActionCommand()) ) {
			StringBuilder s = new StringBuilder();
			// Each selected row gives one line, with a tab between columns and a newline after the
			// last. For example, cells a b / c d become "a\tb\nc\td\n". Null cells copy as empty
			// text.
			for ( int r : rows ) {
				for ( int c=0; c < cols.length; c++ ) {
					Object v = table.getValueAt(r, cols[c]);
					s.append(v == null ? "" : v.toString());
					s.append(c < cols.length - 1 ? "\t" : "\n");
					}
				}
			clip.setContents(new StringSelection(s.toString()), null);
			}
		else if ( "Paste".equals(e.getActionCommand()) ) {
			if ( rows.length == 0 || cols.length == 0 ) {
				JOptionPane.showMessageDialog(parent, "Select the cell to paste into first.", "Invalid Paste Selection", JOptionPane.ERROR_MESSAGE);
				return;
				}
			try {
				String text = (String) clip.getData(DataFlavor.stringFlavor);
				// Both \n and \r\n line ends are accepted; split drops trailing empty lines.
				String[] lines = text.split("\r?\n");
				for ( int i=0; i < lines.length && rows[0] + i < table.getRowCount(); i++ ) {
					// The -1 limit keeps trailing empty cells, so "a\t\t" gives three cells and
					// the two empty ones overwrite their targets.
					String[] cells = lines[i].split("\t", -1);
					for ( int j=0; j < cells.length && cols[0] + j < table.getColumnCount(); j++ ) {
						// A non-editable cell is skipped but still uses its place, so later cells
						// stay in line.
						if ( table.isCellEditable(rows[0] + i, cols[0] + j) ) table.setValueAt(cells[j], rows[0] + i, cols[0] + j);
						}
					}
			} catch (Exception ex) {
				// Any failure, such as a clipboard without text, is only logged; cells already
				// written stay changed.
				System.err.println("ExcelAdapter: nothing to paste: " + ex.getMessage());
				}
			}
		}
	}
