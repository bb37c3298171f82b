/*
 * Panel pairing a filter text field with a single-column, read-only table of strings. Each edit to
 * the field's document runs search, which installs a case-insensitive regex row filter on the
 * shared TableRowSorter, so the table shows only matching rows while the model keeps all of them.
 * Methods that go through table work in view (filtered, sorted) row indices, while getItemIndex,
 * getWholeItemIndex and containsItem scan the model; setSelectedItem and removeItem convert
 * between the two.
 */
package org.vallavik.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

public class SearchableScrollTable extends JPanel implements  DocumentListener{

	public DefaultTableModel model = null;
	TableRowSorter<DefaultTableModel> sorter;
	JLabel searchLbl;
	JTextField searchField;
	JTable table;
	JScrollPane jspane;
	/**
	 * Compared against STARTS_WITH in search; any other value, CONTAINS included, gives substring
	 * matching.
	 */
	int matchType;
	public static int STARTS_WITH = 0;
	public static int CONTAINS = 1;
	public SearchableScrollTable(int type){
		matchType = type;
		init(null);
	}
	public SearchableScrollTable(String[] items, int type){
		matchType = type;
		init(items);
	}
	public void init(String[] ary){
		searchLbl = new JLabel();
		searchLbl.setText("Filter: ");
		
		searchField = new JTextField();
		searchField.getDocument().addDocumentListener(this);
		
		
		Object[] colName = {"Names"};
		
		Object[][] items = createObject(ary);
		// Cells are never editable, so values change only through setItems, addItem and
		// removeItem.
		model = new DefaultTableModel(items, colName){

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
		};
		sorter = new TableRowSorter<DefaultTableModel>(model);
		// Re-sorts and re-filters when rows are added or removed, so the active filter also
		// applies to new items.
		sorter.setSortsOnUpdates(true);
		
		table = new JTable(model);
		table.setRowSorter(sorter);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With no header the filter label and field sit directly above the rows.
		table.setTableHeader(null);
		
		jspane = new JScrollPane(table);
		jspane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jspane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		GridBagConstraints grid = new GridBagConstraints();
		setLayout(new GridBagLayout());
		
		grid.gridx = 0;
		grid.gridy = 0;
		add(searchLbl, grid);
		
		grid.gridx = 1;
		grid.weightx = 1;
		grid.fill = GridBagConstraints.HORIZONTAL;
		add(searchField, grid);
		
		// The scroll pane spans both columns of row 1 and takes the vertical weight, so it grows
		// with the panel while the filter row keeps its height.
		grid.gridwidth = 2;
		grid.weighty = 2;
		grid.gridx = 0;
		grid.fill = GridBagConstraints.BOTH;
		grid.gridy = 1;
		grid.gridheight = 5;
		add(jspane, grid);
		
	}
	private Object[][] createObject(String[] ary) {
		// no items yet: start with an empty table
		if(ary == null){
			return new String[0][1];
		}
		// One row per input string, one column each; an empty array also gives zero rows.
		Object[][] obj = new String[ary.length][1];
		for(int i = 0; i < ary.length; i++){
			for(int j = 0; j < 1; j++){
				obj[i][j] = ary[i];
			}
		}
		return obj;
	}
	
	public String getSelectedValue() {
		// When exactly one row is visible its value is returned even with nothing selected, e.g. a
		// filter that leaves one name makes that name the answer; otherwise the selected view
		// row's value, or an empty string.
		int row = table.getSelectedRow();
		int numOfRows = sorter.getViewRowCount();
		if(numOfRows == 1) {
			System.err.println((String)table.getValueAt(0, 0));
			return (String)table.getValueAt(0, 0);
		}
		if(row >= 0){
			return (String)table.getValueAt(row, 0);
		} 
		return "";
	}
	public void setToolTip(String string) {
		table.setToolTipText(string);
	}
	public int getItemCount() {
		return table.getRowCount();
	}
	public void setItems(String[] authors) {
		Object[] colNames = new Object[] { "Name" };
		Object[][] obj = createObject(authors);
		// Replaces all rows and the column identifier at once.
		model.setDataVector(obj, colNames);
	}
	public void addItem(String item) {
		Object[] rowData = new Object[1];
		rowData[0] = item;
		model.addRow(rowData);
	}
	
	/** 
	 * @param item: Item to look for
	 * @return last index where item can be found, -1 if not found.
	 */
	public int getTableIndex(String item) {
		// Scans visible rows in view order without stopping, so a duplicate item yields its last
		// position; an item hidden by the filter gives -1.
		int row = -1;
		for(int i = 0; i < table.getRowCount(); i++) {
			String tmp = (String) table.getValueAt(i, 0);
			if(tmp.equals(item))
				row = i;
		}
		return row;
	}
	
	public void removeItem(String item) {
		int row = getTableIndex(item);
		if(row >= 0) {
			// The view index from getTableIndex must be mapped to the model before removing.
			model.removeRow(table.convertRowIndexToModel(row));
		}
	}
	public void setSelectedIndex(int i) {
		table.setRowSelectionInterval(i,i);
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		search();
	}
	@Override
	public void removeUpdate(DocumentEvent e) {
		search();
	}
	@Override
	public void changedUpdate(DocumentEvent e) {
		search();
	}
	
	private void search(){
		String term = searchField.getText();
		if(matchType == STARTS_WITH){
			filter(term, true);
		} else {
			filter(term, false);
		}
	}

	public void filter(String term, boolean startsWith){
		// Lower-casing and (?i) both give case-insensitive matching, and Pattern.quote makes
		// characters such as '.' or '(' literal. For the term "an", contains mode keeps "Jane" and
		// "Anna", while starts-with mode keeps only "Anna".
		String s = term.toLowerCase();
		
		String regexString = "";
		if(startsWith){
			regexString = "^(?i)" + Pattern.quote(s);
		} else {
			regexString = "(?i)" + Pattern.quote(s);
		}
		
		    // A blank or whitespace-only term removes the filter so all rows show.
		    if (s.trim().length() == 0) {
		      sorter.setRowFilter(null);
		    } else {
		      sorter.setRowFilter(RowFilter.regexFilter(regexString));
		    }

		    table.repaint();
	}
	public int getItemIndex(String s) {
		// Returns the model index of the first entry containing s, case-sensitive, regardless of
		// the filter.
		for (int i = 0; i < model.getRowCount(); i++) {
			String mString = (String) model.getValueAt(i, 0);
			if (mString != null) {
				if (mString.contains(s))
					return i;
			}
		}
		return -1;
	}

	public int getWholeItemIndex(String s) {
		for (int i = 0; i < model.getRowCount(); i++) {
			String mString = (String) model.getValueAt(i, 0);
			if (mString != null) {
				if (mString.equals(s))
					return i;
			}
		}
		return -1;
	}
	
	public void addListSelectionListener(
			ListSelectionListener listSelectionListener) { 
		table.getSelectionModel().addListSelectionListener(listSelectionListener); 
	}
	
	public String getValueAtRow(int row){
		// A row past the end falls back to the last visible row.
		if(row < table.getRowCount()){
			return (String)table.getValueAt(row, 0);
		} else {
			return (String)table.getValueAt(table.getRowCount()-1, 0);
		}
	}
	public int getSelectedRow(){
		return table.getSelectedRow();
	}
	public void clearSearch(){
		searchField.setText("");
	}
	public void scrollToSelection(){
		int row = table.getSelectedRow();
		table.scrollRectToVisible(new Rectangle(table.getCellRect(row, 0, true)));
	}
	
	public void addTableMouseListener(MouseListener l){
		table.addMouseListener(l);
	}
	public int getRowCount() {
		return table.getRowCount();
	}
   public void setSelectedItem(String s){
	   int row = getWholeItemIndex(s);
	   if(row >= 0) {
		   // The model index is mapped to the view; this gives -1 when the active filter hides the
		   // row, and then nothing is selected.
		   row = table.convertRowIndexToView(row);
	   }
	   if(row >= 0) {
		   table.changeSelection(row, 0, false, false);
	   }
	   // Runs even when no row was found, scrolling to whatever is currently selected.
	   scrollToSelection();
   }
	/**
	 * Returns <code>true</code> if it contains the item <code>s</code>, <code>
	 * false</code> otherwise.
	 */   
	public boolean containsItem(String s){
        if (s != null) {
            for (int i = 0; i < model.getRowCount(); i++) {
                if (s.equals(model.getValueAt(i, 0)))
                    return true;
            }
        }
        return false;
    }
	/** Clears mouse selection and clears search text */
	public void clearSelection(){
		// Emptying a non-empty field fires the document listener, which removes the filter before
		// the view scrolls to the top.
		searchField.setText("");
		table.clearSelection();
		table.scrollRectToVisible(new Rectangle(table.getCellRect(0, 0, true)));
	}
	public void setVisibleRowCount(int rows) {
		int height = 0;
		// Sums the heights of the first rows so the viewport asks for exactly that many, e.g. 10
		// rows of 16 pixels give a 160-pixel tall viewport; the width is left unchanged.
		for(int row = 0; row < rows; row++) {
			height += table.getRowHeight(row);
		}
		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
	}
}
