package org.vallavik.sleuth;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class generates the top pane of the plotting options dialog
 * which shows a set of papers found in the workspace, with increasing info shown listed by
 * Vallavik ID, Year of publication, first author, Journal, Experiments, 
 * Behavior domains, # locations exp vs paper total, and color code of plotted symbols
 */

public class PlotOptionsTable extends PaperTable {

	
	private PlotOptionsDialog parent; // parent dialog object
	private Colors colors; // set of available colors
	private ArrayList<LocalPaper> paperList; // list of local papers to display
	
	// index arrays mapping rows to papers and experiments, and papers to first rows
	 
	private char[] papers = null;
	/**
	 * Row indices are stored as char, so paper and experiment indices above 65535 would wrap.
	 */
	private char[] experiments = null;
	/**
	 * Maps paper index to its first row; -1 marks an inactive paper.
	 */
	private int[] pIndex = null;
	private boolean sortAllowed = false;
	
	// keeps track of columns in table
	
	int bmap=0, year=1, author=2, journal=3, exp=4, bhav=5;
	/**
	 * total is the column count; col is the last column, and the loop in initTableModel stops
	 * before total.
	 */
	int loc=6, col=7, total=8;
	
	/**
	 * Constructor assigns local variables, initializes table
	 * @param parentPanel PlotOptionsDialog. Dialog creating table
	 * @param list ArrayList.	All local papers found. 
	 * @param c Colors. Color set for papers found
	 */
	
	public PlotOptionsTable(PlotOptionsDialog parentPanel, ArrayList<LocalPaper> list, Colors c) {
		
		// save references
		parent = parentPanel; colors = c;
		initTableModel();
		initColumns();
		setContents(list);
	}

	/**
	 * Method sets each column in table a custom name, and a short tool tip description
	 */
	
	private void initTableModel() {
		
		String[] columnNames = new String[total];
		String[] tips = new String[total];
		
		// creates name and tool tip text strings
		for (int i = 0; i < total; i++) {
			if (i == bmap) {
				columnNames[i] = "BMapID";
				tips[i] = "VallaVik ID";
			} else if (i == year) {
				columnNames[i] = "Year";
				tips[i] = "Year of Publication";
			} else if (i == author) {
				columnNames[i] = "1st Auth.";
				tips[i] = "First Author";
			} else if (i == journal) {
				columnNames[i] = "Journal";
				tips[i] = "Journal";
			} else if (i == exp) {
				columnNames[i] = "Experiments";
				tips[i] = "Experiments";
			} else if (i == bhav) {
				columnNames[i] = "Behavioral Domain";
				tips[i] = "Behavioral Domain";
			} else if (i == loc) {
				columnNames[i] = "#Loc";
				tips[i] = "Active/Total Locations";
			} else if (i == col) {
				columnNames[i] = " ";
				tips[i] = "Plotted Color";
			}
		}
		
		// set columns, sorting, and selection
		setDataModel(columnNames, tips, new int[0]);
		setSingleSelection();
		setSortColumns(sortAllowed);
	}
	
	/**
	 * Method sets initial column widths
	 */
	
	private void initColumns() {
		
		// Set table column widths
		TableColumn column = null;
		TableColumnModel model = getColumnModel();
		column = model.getColumn(bmap);
		column.setPreferredWidth(75);
		column.setMaxWidth(125);
		column = model.getColumn(author);
		column.setMaxWidth(100);
		column = model.getColumn(year);
		column.setPreferredWidth(50);
		column.setMaxWidth(75);
		column = model.getColumn(journal);
		column.setMinWidth(200);
		column = model.getColumn(exp);
		column.setWidth(120);
		column = model.getColumn(bhav);
		column.setWidth(100);
		column = model.getColumn(loc);
		column.setPreferredWidth(50);
		column.setMaxWidth(75);
		column = model.getColumn(col);
		column.setMaxWidth(10);
		column.setCellRenderer(new PaperTableColor(this));
		// Stops later model changes from rebuilding the columns and losing these widths and the
		// color renderer.
		setAutoCreateColumnsFromModel(false);
		
	}
	
	/**
	 * Method resets the table contents, called on instantiation.
	 * @param list ArrayList. Set of paper data
	 */
	
	private void setContents(ArrayList<LocalPaper> list) {
			
		reset(); paperList = list;
		
		if (paperList == null) return;
		
		// Create an indexing structure row -> (paper, experiment) so that
		// multiple experiments from the same paper are clustered together. 
		// paperList is the data currently plotted.
		
	    pIndex = new int[paperList.size()];
	    
	    int numRows = 0;
	    
	    // for each paper in set, store the experiment(s) that are active 
	    for (int i = 0; i < paperList.size(); i++) {
	    	LocalPaper tmp = paperList.get(i);
	    	if (tmp == null) continue;
	    	
	    	// Inactive papers get no rows; a null paper keeps the default 0 entry.
	    	if (! tmp.isActive()) { pIndex[i] = -1; continue; }
	    	
	    	int exp_count = tmp.getCount();
	    	// The first row is the count so far, e.g. papers with 2 and 3 active experiments start
	    	// at rows 0 and 2.
	    	if (exp_count != 0)	pIndex[i] = numRows;
	    	
	    	for (int j = 0; j < exp_count; j++)
	    		if (tmp.isActive(j)) numRows++;
	    }
	    
	    // Given the set of experiments counted above, produce the row data to
	    // display and two lists (experiments and papers) that store the indexing
	    // data
	    
		rowdata = new Object[numRows][numColumns];
		papers = new char[numRows];
		experiments = new char[numRows];
		int row = 0;
		
		// Create specific reference information for each active experiment
		for (int i = 0; i < paperList.size(); i++) {
			
			LocalPaper tmp = paperList.get(i);
			// The second pass must skip the same papers as the first pass so the row count matches
			// numRows.
			if (tmp == null || !tmp.isActive()) continue;
			if (tmp.getActiveCount()==0) continue;
			
			rowdata[row][year] = tmp.getYear();
			rowdata[row][author] = tmp.getFirstAuthor();
			int id = tmp.getBMapID();
			if (id == 0)
				rowdata[row][bmap] = "N/A";
			else rowdata[row][bmap] = id + "";
			rowdata[row][journal] = tmp.getJournal();
			
			for (int e = 0; e < tmp.getCount(); e++) {
				
				if (!tmp.isActive(e)) continue;
				if (id == 0)
					rowdata[row][exp] = tmp.getExperimentName(e);
				else rowdata[row][exp] = (e+1) + ". " + 
						tmp.getExperimentName(e);
				String[] domains = tmp.getBehavioralDomains(e);
				String s = "";
				for (int b = 0; b < domains.length; b++) {
					if (b < domains.length - 1)
						s += domains[b] + ",";
					else s += domains[b];
				}
				rowdata[row][bhav] = s;
				rowdata[row][loc] = "" + tmp.getActiveCount(e) + "/" + tmp.getCount(e);
				// The cell's text is a placeholder; PaperTableColor paints the experiment's color.
				rowdata[row][col] = "*"; // display for color box renderer 
				papers[row] = (char) i;
				experiments[row] = (char) e;
				row++;
			}
		}

	
		dataModel.setDataVector(rowdata, columnNames);
		setSortColumns(false);
		setColumnTips();

	}
	
	/**
	 * Method used to get the global color set associated with a certain
	 * color number (used for initial color specification of experiments)
	 * @param row Int. Row in set (which indexes a given experiment
	 * @return Color returned from color set.
	 */
	
	private Color getExperimentColorByRow(int row) {
			
		// return color from color set attached to given experiment
		
		int pIndex = getPaperIndex(row);
		int eIndex = getExperimentIndex(row);
		
		LocalPaper tmp = paperList.get(pIndex);
	
		int cIndex = tmp.getColor(eIndex);
		return colors.getColor(cIndex);			
	}

	@Override
	public Color getOtherColorByRow(int row) {
		return getExperimentColorByRow(row);
	}

	@Override
	public Color getPaperColorByRow(int row) {
		return getExperimentColorByRow(row);
	}

	public void updateColorAt(int row) {
		dataModel.fireTableCellUpdated(row, col);
	}
	
	public int getPaperIndex(int row) {
		// Past the last row this returns -1, which ends the walk in updatePaperTableColor.
		if (row >= papers.length) return -1;
		return (int) papers[row];
	}
	
	public int getExperimentIndex(int row) {
		return (int) experiments[row];
	}
	
	public int getPaperRow(int index) {
		return pIndex[index];
	}
	
	public int getPaperCount() {
		return paperList.size();
	}
	
	public LocalPaper getPaper(int index) {
		return paperList.get(index);
	}
	
	// updates the label showing number of active (filtered) locations of an experiment

	public void updateLocations(int p, int e) {
		
		LocalPaper paper = paperList.get(p);
		if (paper == null) return;
		
		String s = "" + paper.getActiveCount(e) + "/" + paper.getCount(e);
		int firstRow = pIndex[p];
		
		// Because only active experiments get rows, experiment e sits at offset at most e from the
		// paper's first row, so the search stops at e.
		for (int i = 0; i <= e; i++) 
			if (experiments[firstRow + i] == e) {
				dataModel.setValueAt(s, firstRow + i, loc);
				break;
			}
	}
	
	// updates the location counts of every row

	public void updateLocations() {
		
		int total = dataModel.getRowCount();
		
		for (int row = 0; row < total; row++) {
			int paper = getPaperIndex(row), experiment = getExperimentIndex(row);
			updateLocations(paper, experiment);
		}
	}
	
	// accessed when table selection changes; passes event to update second table
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		
		super.valueChanged(e);
		
		// quit if no parent panel found
		if (parent == null) return;
		int[] rows = getSelectedRows();
		
		// Waits until the selection has settled so the dialog updates once per change.
		if (!(e.getValueIsAdjusting())) {
			// An empty selection is passed on as null, which updatePaperSelection ignores.
			if (rows == null || rows.length < 1) parent.updatePaperSelection(null);
			else parent.updatePaperSelection(rows);
		}
	}
}
