package org.vallavik.scribe;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.vallavik.gui.ColumnButtonScrollPane;
import org.vallavik.gui.MsgBox;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.Locations;
import org.vallavik.util.ExcelAdapter;
import org.vallavik.vbmscribe.LocationsTable;
import org.vallavik.vbmscribe.TextFieldRenderer;

/**
 * Panel holding the per-experiment coordinate table plus Add/Remove Row buttons and the
 * single-subject check box; any edit marks the parent's file as changed.
 */
public class ExperimentLocationsPanel extends JPanel implements KeyListener, ActionListener, TableModelListener{
	protected JPanel locationsPanel;
	protected JSplitPane splitPane;
	protected JTable JTab_locations;
	
	protected JButton btnAddRow, btnRemoveRow;
	protected JCheckBox individualCB;
	public LocationsTable sModel;
	Locations[] locations;
	public ExperimentDialog parent;
	
	
	public ExperimentLocationsPanel(ExperimentDialog parent_in){
		
		parent = parent_in;
		locationsPanel = new JPanel();
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		
		// Placeholder only: build_the_experiement_table replaces JTab_locations with a table over
		// sModel.dataModel, so listeners must be attached after that call.
		JTab_locations = new JTable(7,20);
		
		btnAddRow = new JButton();
		btnRemoveRow = new JButton();
		individualCB = new JCheckBox("Check if entering individual subject's data.");
		individualCB.addActionListener(this);
		splitPane.setTopComponent(individualCB);
		
		// Must run before the scroll pane and the listeners below are set up, because it reassigns
		// JTab_locations and sModel.
		build_the_experiement_table(parent_in.local_experiment);
		
		ColumnButtonScrollPane mypane = new ColumnButtonScrollPane(JTab_locations);
		mypane.setSize(new Dimension(1062,405));
		mypane.setLocation(new Point(9,18));
		initColumnSizes(JTab_locations, sModel);
		locationsPanel.setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.fill = GridBagConstraints.BOTH;
		grid.gridx=0;
		grid.gridy=0;
		grid.weightx=4;
		grid.weighty=4;
		grid.gridwidth=2;
		grid.gridy=1;
		locationsPanel.add(mypane,grid);
		grid.gridy=2;
		grid.weightx=0;
		grid.weighty=0;
		grid.gridwidth=1;
		grid.fill = GridBagConstraints.NONE;
		btnAddRow.setText("Add Row");
		locationsPanel.add(btnAddRow,grid);
		btnAddRow.addActionListener(this);
		grid.gridx=1;

		btnRemoveRow.setText("Remove Row");
		locationsPanel.add(btnRemoveRow,grid);
		btnRemoveRow.addActionListener(this);
		
		splitPane.setBottomComponent(locationsPanel);
		splitPane.setDividerLocation(25);
		this.setLayout(new GridLayout(1,1));
		this.add(splitPane);
		
		JTab_locations.setRowHeight(17);
		
		JTab_locations.addKeyListener(this);
		
		// Registered on the model created by build_the_experiement_table, not on the placeholder
		// table.
		JTab_locations.getModel().addTableModelListener(this);
		
		btnAddRow.setToolTipText("Click to add a row to the locations table.");
		btnRemoveRow.setToolTipText("Click to remove a row to the locations table.");
		individualCB.setToolTipText("Click if entering data for a single subject.");
		
	}
	
	
	/**
	 * When an edit leaves a number in column 1, the hemisphere in column 0 is kept in step: values <= 0 set it
	 * to index 0, values > 0 set it to index 1, and only if the shown text is not already "Left"
	 * or "Right" respectively.
	 */
	public void tableChanged(TableModelEvent e) {
		int x,y;
		Object val,src;
		float v;
		String currentHemisphere;
		src = e.getSource();
		// Events come from the table model; the edited cell is the event's row and column.
		if(src.equals(JTab_locations.getModel())){
			y = e.getColumn();
			x = e.getFirstRow();
			if(y==1){
				System.err.println("tableChanged: cell ["+x+", "+y+"]");
				val = JTab_locations.getModel().getValueAt(x, y);
				// Column 0 must hold a non-null value for the edited row, since toString is
				// called on it.
				currentHemisphere = JTab_locations.getModel().getValueAt(x, 0).toString();
				System.err.println("tableChanged: val = "+val);
				System.err.println("currentHemisphere: currentHemisphere = "+currentHemisphere);
				// Empty or null cells leave the hemisphere unchanged.
				if(val==null||val.equals("")){
				}
				else{
					// Text that is not a number leaves the hemisphere unchanged; Save refuses it.
					try {
						v = Float.valueOf(val.toString());
					} catch (NumberFormatException ex) {
						return;
					}
					System.out.println("tableChanged: v = "+v);
					if(v<=0&&!currentHemisphere.contentEquals("Left")){
						sModel.setHemColumnValue(x,0);
					}else if(v>0&&!currentHemisphere.contentEquals("Right")){
						sModel.setHemColumnValue(x, 1);
					}
				}
				
			}
		}
	}


	/**
	 * Remove Row deletes the selected row and then reselects the row above it, or row 0 if the
	 * first row was removed and rows remain.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		int row, col;
		if (src.equals(btnRemoveRow)) {
			row = JTab_locations.getSelectedRow();
			col = JTab_locations.getSelectedColumn();
			// Post-decrement: the selected row is removed, then row points at the one above it,
			// e.g. removing row 3 selects row 2.
			sModel.removeRow(row--);
			if (row == -1 && sModel.dataModel.getRowCount() > 0)
				row = 0;
			if (row >= 0 && row < sModel.dataModel.getRowCount()){
				JTab_locations.changeSelection(row, col, false, false);
				JTab_locations.getComponentAt(row, col).requestFocus();
			}
		}
		
		if (src.equals(btnAddRow)) {
			sModel.addRow();
		}
		
		// Both row buttons and the check box mark the file as modified.
		if (src.equals(btnRemoveRow)||src.equals(btnAddRow)){
			parent.changeFileStatus(false);
		}
		
		if(individualCB.equals(src)){
			parent.changeFileStatus(false);
		}
	}
	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}
	/**
	 * Tab and Enter only move between cells, so they do not count as edits; any other released key
	 * marks the file as modified.
	 */
	public void keyReleased(KeyEvent e) {

		int key = e.getKeyCode();
		if(parent.father.debug)System.out.println("key = "+key);
		if (key == KeyEvent.VK_TAB) {
			if(parent.father.debug)System.out.println("TAB Released");
		} else if (key == KeyEvent.VK_ENTER) {
			if(parent.father.debug)System.out.println("ENTER Released");
		} else {
			parent.changeFileStatus(false);
		}
	}
	
	/**
	 * Returns null after showing sModel.Error when test_the_table reports a negative result;
	 * otherwise the table contents as an array.
	 */
	Locations[] getLocations(){
		int res;
		res = sModel.test_the_table();
		if(res<0){
			MsgBox box;
			// On macOS the message box is owned by parent.father instead of the dialog.
			if(parent.isMacOS()){
				box = new MsgBox(parent.father);
			}
			else{
				box = new MsgBox(parent);
			}
			box.showOkayBox(sModel.Error);
			return null;
		}
		return (Locations[]) sModel.get_it_as_array();
	}
	
	/**
	 * Commits any edit in progress in the selected cell so its value reaches the model before it
	 * is read.
	 */
	void disableEditing(){
		int row, col;
		
		row = JTab_locations.getSelectedRow();
		col = JTab_locations.getSelectedColumn();
		
		if(row > -1 && col > -1){
			TableCellEditor tce = JTab_locations.getCellEditor(row,col);
			try{
				// Exceptions from the editor are swallowed so a failed commit does not stop the
				// caller.
				tce.stopCellEditing();
			}
			catch(Exception e){
			}
		}
	}
	
	/**
	 * With no experiment the table starts with 20 blank rows; otherwise it shows the experiment's
	 * locations.
	 */
	void build_the_experiement_table(Experiment local){
		int i;
		int maxBlank;
		
		if(local==null){
			locations = null;
			
		}
		else{
			locations = parent.local_experiment.locations;
		}
		
		sModel = new LocationsTable(parent.father, locations);
		
		JTab_locations = new JTable(sModel.dataModel);
		if(local==null){
			maxBlank=20;
			for(i=0;i<maxBlank;i++){
				sModel.addRow();
			}
			JTab_locations.setCursor(new Cursor(Cursor.TEXT_CURSOR));
		}
		JTab_locations.setCellSelectionEnabled(true);
		new ExcelAdapter(JTab_locations, null);
		JTab_locations.setDefaultEditor(JTextField.class, new SelectCellEditor(new JTextField()));
		JTab_locations.setDefaultRenderer(JTextField.class,
				   new TextFieldRenderer());
		
		// Column 0 is the hemisphere column; columns 1 to 6 get text editors, so the model must
		// have at least 7 columns.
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
		packColumns(table,2);
	}
	
	/**
	 * The margin argument is not used; every column is packed with a margin of 1 pixel.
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
	    DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
	    TableColumn col = colModel.getColumn(vColIndex);
	    int width = 0;

	    // Get width of column header
	    TableCellRenderer renderer = col.getHeaderRenderer();
	    if (renderer == null) {
	        renderer = table.getTableHeader().getDefaultRenderer();
	    }
	    Component comp = renderer.getTableCellRendererComponent(
	        table, col.getHeaderValue(), false, false, 0, 0);
	    width = comp.getPreferredSize().width;

	    // Get maximum width of column data
	    for (int r=0; r<table.getRowCount(); r++) {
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
	
	boolean getSingleSubject(){
		return individualCB.isSelected();
	}
	
	void setSingleSubject(boolean s){
		individualCB.setSelected(s);
	}
	
	void setFonts(Font f){
		JTab_locations.setFont(f);
		individualCB.setFont(f);
	}
	
}
