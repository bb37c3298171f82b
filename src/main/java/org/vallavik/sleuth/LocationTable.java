package org.vallavik.sleuth;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.vallavik.util.Foci;

/**
 * The locations of the experiment chosen in the plot options: a check box (plotted or not), the
 * coordinates and the label of each. Unchecking a location takes it out of the plot and exports.
 */
public class LocationTable extends JTable {

	private static final String[] COLUMNS = { "Plot", "X", "Y", "Z", "Label" };

	private PlotOptionsDialog parent;
	private LocalPaper paper;
	private int experiment;
	/**
	 * Set while rows are written from the paper, so tableChanged does not write them back.
	 */
	private boolean filling = false;
	private DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		public boolean isCellEditable(int row, int column) { return column == 0; }
		public Class<?> getColumnClass(int column) { return column == 0 ? Boolean.class : Object.class; }
	};

	public LocationTable(PlotOptionsDialog parent) {
		this.parent = parent;
		setModel(model);
		getColumnModel().getColumn(0).setMaxWidth(40);
		for (int c = 1; c < 4; c++) getColumnModel().getColumn(c).setMaxWidth(60);
	}

	/** show the locations of one experiment of a paper */
	public void setExperiment(LocalPaper p, int exp) {
		paper = p;
		experiment = exp;
		filling = true;
		model.setRowCount(0);
		for (int l = 0; l < p.getCount(exp); l++) {
			Foci f = p.getFoci(exp, l);
			if (f == null) continue;
			model.addRow(new Object[] { p.isActive(exp, l), f.x, f.y, f.z, f.label == null ? "" : f.label });
		}
		filling = false;
	}

	/** show again which locations are plotted, after a filter changed them */
	public void updateLocations() {
		if (paper == null) return;
		filling = true;
		// Bounded by both counts in case the paper and the rows differ.
		for (int l = 0; l < model.getRowCount() && l < paper.getCount(experiment); l++)
			model.setValueAt(paper.isActive(experiment, l), l, 0);
		filling = false;
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// Only edits to the check column count; a first row below 0 is a header or structure
		// event.
		if (filling || paper == null || e.getColumn() != 0 || e.getFirstRow() < 0) return;
		for (int row = e.getFirstRow(); row <= e.getLastRow() && row < model.getRowCount(); row++)
			paper.setActive(experiment, row, (Boolean) model.getValueAt(row, 0));
		// Lets the dialog pass the changed locations on to the plot.
		parent.updateLocations();
	}
}
