/*
 * Builds the editable table of activation-peak locations for an experiment dialog, with Add Row
 * and Remove Row buttons beneath it. The constructor calls build_the_experiement_table to create
 * the LocationsTable model and a JTable over its dataModel from the parent's local_experiment. It
 * then wraps that table in a scroll pane and sizes every column with packColumn. Button clicks and
 * released keys change the model and report each change through parent.changeFileStatus(false).
 * getLocations validates the model with test_the_table and either shows its error in a MsgBox and
 * returns null, or returns the rows as a Locations array.
 */
package org.vallavik.vbmscribe;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.vallavik.gui.ColumnButtonScrollPane;
import org.vallavik.gui.MsgBox;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.Locations;
import org.vallavik.scribe.ExperimentDialog;
import org.vallavik.util.ExcelAdapter;

public class ExperimentLocationsPanel
	extends JPanel
	implements KeyListener, ActionListener {

	protected JPanel locationsPanel;
	protected JPanel topPanel;
	protected JSplitPane splitPane;
	protected JTable JTab_locations;
	protected JButton btnAddRow, btnRemoveRow;

	LocationsTable sModel;
	/**
	 * Locations of the parent's local_experiment, or null when there is no experiment; handed to
	 * the LocationsTable constructor.
	 */
	Locations[] locations;
	ExperimentDialog parent;

	public ExperimentLocationsPanel(ExperimentDialog parent) {
		this.parent = parent;

		// ************************************************************
		//######### Locations Panel - Peaks of Activation #############
		// ************************************************************
		locationsPanel = new JPanel();
		// build_the_experiement_table assigns a new JTable bound to sModel.dataModel to this
		// field, so every later step works on that table and not on this 7-by-20 one.
		JTab_locations = new JTable(7,20);
		btnAddRow = new JButton();
		btnRemoveRow = new JButton();

		// ************************************************************
		//######### Build the experiement table #######################
		// ************************************************************
		build_the_experiement_table(parent.local_experiment);
		// Created after the table is rebuilt so that the scroll pane holds the model-bound JTable.
		ColumnButtonScrollPane mypane = new ColumnButtonScrollPane(JTab_locations);
		mypane.setSize(new Dimension(1062, 405));
		mypane.setLocation(new Point(9, 18));

		// Widths are measured from the current header and cell contents, so this runs after the
		// rows are loaded or the 20 blank rows are added.
		initColumnSizes(JTab_locations, sModel);

		locationsPanel.setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.fill = GridBagConstraints.BOTH;
		// The table sits in row 1 across both columns and takes the extra space; the two buttons
		// share row 2 beneath it at their preferred size.
		grid.gridx=0; grid.gridy=0;
		grid.weightx=4.0; grid.weighty=4.0;
		grid.gridwidth=2;
		grid.gridy=1;
		locationsPanel.add(mypane, grid);

		grid.gridy=2;
		grid.weightx=0.0; grid.weighty=0.0;
		grid.gridwidth=1;
		grid.fill=GridBagConstraints.NONE;

		btnAddRow.setText("Add Row");
		locationsPanel.add(btnAddRow, grid);
		btnAddRow.addActionListener(this);

		grid.gridx=1;

		btnRemoveRow.setText("Remove Row");
		locationsPanel.add(btnRemoveRow, grid);
		btnRemoveRow.addActionListener(this);

		setLayout(new GridBagLayout());
		grid.fill = GridBagConstraints.BOTH;
		grid.gridx=0;
		grid.gridy=0;
		grid.weightx=4.0; grid.weighty=4.0;
		add(locationsPanel,grid);

		JTab_locations.setRowHeight(17);
		JTab_locations.addKeyListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if(src.equals(btnRemoveRow)) {
			int row = JTab_locations.getSelectedRow();
			int col = JTab_locations.getSelectedColumn();
			// removeRow gets the original index and row then drops by one so the row above is
			// reselected: removing row 3 selects row 2. Removing row 0 leaves -1, which the next
			// check turns into 0 while rows remain. With nothing selected, -1 is passed on and row
			// ends at -2, so nothing is reselected.
			sModel.removeRow(row--);
			if(row==-1 && sModel.dataModel.getRowCount() > 0) row = 0;
			if(row >= 0 && row < sModel.dataModel.getRowCount()) {
				JTab_locations.changeSelection(row, col, false, false);
				JTab_locations.getComponentAt(row, col).requestFocus();
			}
		}
		if(src.equals(btnAddRow)) {
			sModel.addRow();
		}
		// Either button counts as an edit of the experiment and is reported to the dialog.
		if(src.equals(btnRemoveRow) || src.equals(btnAddRow) ) {
			parent.changeFileStatus(false);
		}
	}
	public void keyTyped(KeyEvent e) { }
	public void keyPressed(KeyEvent e) {}
	/**
	 * Tab and Enter, which JTable uses to move between cells, only print in debug mode; every
	 * other released key, arrows and modifiers included, is reported as an edit through
	 * changeFileStatus(false).
	 */
	public void keyReleased(KeyEvent e) {
		int key = e.getKeyCode();

		if(parent.father.debug) System.out.println("key = "+key);
		if (key == KeyEvent.VK_TAB){
			if(parent.father.debug) System.out.println("TAB Released");
		}
		else if (key == KeyEvent.VK_ENTER){
			if(parent.father.debug) System.out.println("ENTER Released");
		}
		else parent.changeFileStatus(false);
	}

	/**
	 * Returns null after showing sModel.Error when test_the_table gives a negative result, so
	 * callers must check for null. On macOS the message box is owned by parent.father instead of
	 * the dialog.
	 */
	Locations[] getLocations() {
		int res = sModel.test_the_table();
		if(res<0) {
			MsgBox box;
			if(parent.isMacOS()) box = new MsgBox(parent.father);
			else  box = new MsgBox(parent);
			box.showOkayBox(sModel.Error);
			return null;
		}
		return (Locations[])sModel.get_it_as_array();
	}

	/**
	 * Asks the editor of the selected cell to stop editing, which in Swing normally stores the
	 * typed value in the model. With no selected cell nothing happens, and any exception, a null
	 * editor included, is ignored.
	 */
	void disableEditing() {
		int row = JTab_locations.getSelectedRow();
		int col = JTab_locations.getSelectedColumn();
		if(row>-1 && col>-1) {
			TableCellEditor tce = JTab_locations.getCellEditor(row, col);
			try { tce.stopCellEditing(); } catch(Exception e) {}
		}
	}

	/**
	 * Without an experiment the model starts with 20 blank rows. Column 0 gets setUpHemColumn and
	 * columns 1 to 6 setUpTextColumn, so the model must expose at least seven columns or getColumn
	 * throws.
	 */
	void build_the_experiement_table(Experiment local) {
		if(local==null) locations = null;
		else locations = parent.local_experiment.locations;

		sModel = new LocationsTable(parent.father, locations);
		JTab_locations = new JTable(sModel.dataModel);

		if(local==null) {
			int maxBlank = 20;

			for(int i = 0; i<maxBlank; i++) sModel.addRow();
			JTab_locations.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		}

		JTab_locations.setCellSelectionEnabled(true);
		new ExcelAdapter(JTab_locations, null);

		// Cells whose column class is JTextField are edited with SelectCellEditor and drawn with
		// TextFieldRenderer.
		JTab_locations.setDefaultEditor(JTextField.class,
				new SelectCellEditor(new JTextField()));
		JTab_locations.setDefaultRenderer(JTextField.class, new TextFieldRenderer());

		sModel.setUpHemColumn(JTab_locations.getColumnModel().getColumn(0));
		sModel.setUpTextColumn(JTab_locations.getColumnModel().getColumn(1));
		sModel.setUpTextColumn(JTab_locations.getColumnModel().getColumn(2));
		sModel.setUpTextColumn(JTab_locations.getColumnModel().getColumn(3));
		sModel.setUpTextColumn(JTab_locations.getColumnModel().getColumn(4));
		sModel.setUpTextColumn(JTab_locations.getColumnModel().getColumn(5));
		sModel.setUpTextColumn(JTab_locations.getColumnModel().getColumn(6));

	}

	private void initColumnSizes(JTable table, LocationsTable model) {
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		packColumns( table, 2);
	}


	/**
	 * Packs every column with a one-pixel margin on each side, so each column gets 2 pixels beyond
	 * its widest content.
	 */
	public void packColumns(JTable table, int margin) {
		for (int c=0; c<table.getColumnCount(); c++) {
			packColumn(table, c, 1);
		}
	}

	// Sets the preferred width of the visible column specified by vColIndex. The column
	// will be just wide enough to show the column head and the widest cell in the column.
	// margin pixels are added to the left and right
	// (resulting in an additional width of 2*margin pixels).
	public void packColumn(JTable table, int vColIndex, int margin) {
		// The cast requires a DefaultTableColumnModel, which JTable creates unless another model
		// is set.
		DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
		TableColumn col = colModel.getColumn(vColIndex);
		// Example: a header 40 px wide, a widest cell of 55 px and margin 1 give a preferred width
		// of 57.
		int width = 0;

		// Get width of column header
		TableCellRenderer renderer = col.getHeaderRenderer();
		if (renderer == null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		// The header value is rendered once only to read its preferred width.
		Component comp = renderer.getTableCellRendererComponent(
				table, col.getHeaderValue(), false, false, 0, 0);
		width = comp.getPreferredSize().width;

		// Get maximum width of column data
		for (int r=0; r<table.getRowCount(); r++) {
			// Every row is rendered to find the widest cell; a null component is skipped.
			renderer = table.getCellRenderer(r, vColIndex);
			comp = renderer.getTableCellRendererComponent(
					table, table.getValueAt(r, vColIndex), false, false, r, vColIndex);
			if(comp != null){
				width = Math.max(width, comp.getPreferredSize().width);
			}
		}

		// Add margin
		width += 2*margin;

		// Set the width
		col.setPreferredWidth(width);
	}

	/**
	 * Only the table font changes; the buttons keep theirs.
	 */
	void setFonts(Font f) {
		JTab_locations.setFont(f);
	}
}
