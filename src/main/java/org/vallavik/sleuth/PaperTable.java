package org.vallavik.sleuth;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableRowSorter;

/**
 * Base of Sleuth's paper tables (results, workspace, plot options): a table over a
 * DefaultTableModel of rowdata and columnNames, with header tool tips, editable columns given
 * by index, sorting by the headers and a text filter that hides rows matching in no column.
 */
public class PaperTable extends JTable implements MouseListener {

	public DefaultTableModel dataModel;
	public Object[][] rowdata;
	public String[] columnNames;
	public int numColumns;
	public int numRows;
	public String[] paperIDs;

	private String[] columnTips;
	private int[] changeable = new int[0];
	private TableRowSorter<DefaultTableModel> sorter;
	private String filter = "";

	public PaperTable() {
		super();
		setTableHeader(new JTableHeader(getColumnModel()) {
			public String getToolTipText(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				// Tips are looked up by model index, so they follow a column that is dragged to a
				// new place.
				if (column < 0 || columnTips == null) return null;
				int model = getColumnModel().getColumn(column).getModelIndex();
				return model < columnTips.length ? columnTips[model] : null;
			}
		});
	}

	/** set the column names and tool tips, and build the model with the given editable columns */
	public void setDataModel(String[] names, String[] tips, int[] editable) {
		setColumns(names, tips);
		setDataModel(editable);
	}

	public void setColumns(String[] names, String[] tips) {
		columnNames = names;
		columnTips = tips;
		numColumns = names.length;
	}

	/** build the table model over the column names; only the given columns can be edited */
	public void setDataModel(int[] editable) {
		changeable = editable;
		// With null data the model starts with no rows.
		dataModel = new DefaultTableModel(null, columnNames) {
			public boolean isCellEditable(int row, int column) {
				for (int c : changeable) if (c == column) return true;
				return false;
			}
			// the table and its sorter take a change in before the listeners added later (the
			// panels), so those see the new row count
			public void fireTableChanged(TableModelEvent e) {
				TableModelListener[] listeners = getTableModelListeners();
				for (TableModelListener l : listeners) if (l == PaperTable.this) l.tableChanged(e);
				// Structure changes, inserts, deletes and whole-table updates (HEADER_ROW, or last
				// row Integer.MAX_VALUE as fireTableDataChanged sends) rebuild the sorter's rows;
				// single-row updates do not.
				if (sorter != null && (e.getType() != TableModelEvent.UPDATE || e.getFirstRow() == TableModelEvent.HEADER_ROW
						|| e.getLastRow() == Integer.MAX_VALUE)) sorter.allRowsChanged();
				for (TableModelListener l : listeners) if (l != PaperTable.this) l.tableChanged(e);
			}
			public Class<?> getColumnClass(int column) {
				// The class comes from the first non-null value in the column. An empty or
				// all-null column is Object, which the sorter compares by toString.
				for (int r = 0; r < getRowCount(); r++) {
					Object o = getValueAt(r, column);
					if (o != null) return o.getClass();
				}
				return Object.class;
			}
		};
		setModel(dataModel);
		// A new sorter each time, so earlier sort keys and row filters are dropped.
		sorter = new TableRowSorter<DefaultTableModel>(dataModel);
		setRowSorter(sorter);
		setColumnTips();
	}

	/** allow or forbid sorting by clicking the column headers */
	public void setSortColumns(boolean b) {
		if (sorter == null) return;
		for (int c = 0; c < dataModel.getColumnCount(); c++) sorter.setSortable(c, b);
		// Null clears any sort order already applied.
		if (!b) sorter.setSortKeys(null);
		// Applies the stored filter text again to the sorter.
		if (filter.length() > 0) filter(filter);
	}

	/** the column tool tips shown over the header */
	public void setColumnTips() {
		// A non-null tip, even an empty one, registers the header with the tool tip manager so the
		// getToolTipText override above is asked.
		getTableHeader().setToolTipText("");
	}

	public void setSingleSelection() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/** empty the table */
	public void reset() {
		rowdata = null;
		numRows = 0;
		// The null check allows reset before setDataModel.
		if (dataModel != null) dataModel.setRowCount(0);
	}

	/** show only the rows with the text (ignoring case) in some column; empty text shows all */
	public void filter(String s) {
		filter = s == null ? "" : s.trim();
		if (sorter == null) return;
		if (filter.length() == 0) sorter.setRowFilter(null);
		else sorter.setRowFilter(RowFilter.<DefaultTableModel, Integer>regexFilter("(?i)" + Pattern.quote(filter)));
	}

	public String getFilter() { return filter; }

	/** the number of rows the filter hides */
	public int getHiddenCount() {
		// With a row sorter, getRowCount counts only the rows in view.
		return dataModel.getRowCount() - getRowCount();
	}

	/** the number of rows, hidden ones included */
	public int getRecordCount() {
		return dataModel.getRowCount();
	}

	public void redoPaperIDs() {
	}

	public void initColumnSizes() {
	}

	/** colour of the paper of a row, for PaperTableColor */
	public Color getPaperColorByRow(int row) { return null; }

	/** colour of a row's other colour column, for PaperTableColor */
	public Color getOtherColorByRow(int row) { return null; }

	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
}
