package org.vallavik.sleuth;

import java.awt.Color;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

public class WorkspaceTable
	extends PaperTable
	implements TableModelListener
{
	private WorkspacePanel parent;
	private ArrayList<LocalPaper> paperVector;
	
	private char[] papers = null;
	private char[] experiments = null;
	private int[] pIndex = null;
	
	private boolean sortAllowed = true;
	
	
	int bmap = 0;
	int year = 1;
	int author = 2;
	int journal = 3;
	int ppap = 4;
	int pexp = 5;
	int exp = 6;
	int bhav = 7;
	int loc = 8;
	int col = 9;
	
	int total = 10;
	
	private static final String CHECK = "X";
	private static final String NOCHECK = "";
	
	//Constructor
	public WorkspaceTable(WorkspacePanel parentPanel){
		super();
		
		parent = parentPanel;
			
		initTableModel();
		initColumns();
		setWorkspace(null);
		addMouseListener(this);
	}
	
	/* Overridden to make everything be a specific color. */
	@Override
	public Color getPaperColorByRow(int row) {
		return Color.white;
	}
	
	//holy crap there needs to be a way of parsing all the index linking...
	public int getPaperIndex(int row) { return (int)papers[row]; }
	public int getExperimentIndex(int row) { return (int)experiments[row]; }
	
	private boolean isFirstExperiment(int row){
		if(row==0) return true;
		
		int thisPaper = getPaperIndex(row);
		int prevPaper = getPaperIndex(row-1);
	
		return prevPaper != thisPaper;
	}
	
	/** Initializes/Sets the table model, adds the column names, and adds the column tips **/
	private void initTableModel(){
		
		// Set up column names and tips
		String c[] = new String[total];
		String t[] = new String[total];
		for(int i=0; i<total; i++) {
			if(i==bmap) {
				c[i] = "BMapID";
				t[i] = "VallaVik ID";
			} else if(i==year) {
				c[i] = "Year";
				t[i] = "Year of Publication";
			} else if(i==author) {
				c[i] = "1st Auth.";
				t[i] = "First Author";
			} else if(i==journal) {
				c[i] = "Journal";
				t[i] = "Journal";
			} else if(i==ppap) {
				c[i] = "Paper";
				t[i] = "Plot Whole Paper";
			} else if(i==pexp) {
				c[i] = "Exp.";
				t[i] = "Plot Experiment";
			} else if(i==exp) {
				c[i] = "Experiments";
				t[i] = "Experiments";
			} else if(i==bhav) {
				c[i] = "Behavioral Domain";
				t[i] = "Behavioral Domain";
			} else if(i==loc) {
				c[i] = "#Loc";
				t[i] = "Number of Locations";
			} else if(i==col) {
				c[i] = " ";
				t[i] = "Plotted Color";
			}
		}
		
		int[] changeable = { ppap,pexp };
		
		setDataModel(c,t,changeable);
		setSortColumns(sortAllowed);
	}
	
	/** Tweaks the column widths and renderer **/
	public void initColumns() {
		TableColumn column = null;
		
		column = getColumnModel().getColumn(bmap);	//bmap id
		column.setPreferredWidth(75);
		column.setMaxWidth(125);
		
		column = getColumnModel().getColumn(year);	//year
		column.setPreferredWidth(50);
		column.setMaxWidth(75);
		
		column = getColumnModel().getColumn(author);	//author
		column.setPreferredWidth(100);
		
		column = getColumnModel().getColumn(journal);	//journal
		column.setPreferredWidth(150);
		
		column = getColumnModel().getColumn(exp);	//experiment
		column.setPreferredWidth(300);
				
		column = getColumnModel().getColumn(bhav);	//behavior
		column.setPreferredWidth(150);
		
		column = getColumnModel().getColumn(loc);	//loc
		column.setPreferredWidth(50);
		column.setMaxWidth(75);
		
		column = getColumnModel().getColumn(col);	//color
		column.setMaxWidth(10);
		
		column = getColumnModel().getColumn(ppap);		//paper
		column.setPreferredWidth(40);
		column.setMaxWidth(75);
	
		column = getColumnModel().getColumn(pexp);		//experiment
		column.setPreferredWidth(40);
		column.setMaxWidth(75);
		
		column = getColumnModel().getColumn(col);		//color
		column.setCellRenderer(new PaperTableColor(this));
		
		// Keeps the widths and the color renderer when setWorkspace replaces the data vector.
		setAutoCreateColumnsFromModel(false);
	}
	
	/** Convenience Method - Resets the workspace to the given arraylist of papers **/
	public void setWorkspace(ArrayList<LocalPaper> v) {
		reset();
		paperVector = v;
		
		//find how many papers there are in the arraylist
		int total_paper = 0;
		if(v != null) {
			total_paper = v.size();
		}
		
		//find out how many experiments there are 
		int total_row = 0;
		for(int i=0; i<total_paper; i++)
		{
			LocalPaper tmp = (LocalPaper)v.get(i);
			if(tmp != null)
				total_row += tmp.getCount();
		}
		
		//make table array
		rowdata = new Object[total_row][numColumns];
		// Indices are stored as char, so a paper or experiment index above 65535 wraps and the row
		// maps back to the wrong item.
		papers = new char[total_row];
		experiments = new char[total_row];
		// pIndex[i] is the first row of paper i. A paper's experiments take contiguous rows, so
		// row = pIndex[paper] + exp. A null paper gets the next paper's start and adds no rows.
		pIndex = new int[total_paper];
		
		//fill table array
		int r = 0;
		for(int i=0; i<total_paper; i++)
		{
			pIndex[i] = r;
			
			LocalPaper tmp = (LocalPaper)v.get(i);
			if(tmp == null)
				continue;
			
			// A paper with no experiments writes its paper fields at r without moving r, so the
			// next paper overwrites them. When such papers come last, r equals total_row and this
			// stops the loop before writing past the array.
			if(r >= total_row) {
				System.err.println("WorkspaceTable.setWorkspace: row "+r+" excedes total rows "+total_row);
				break;
			}
			
			// Year, author, ID, journal and the paper box go only on the paper's first row. Later
			// rows leave them null, which is why isFirstExperiment gates edits to the paper
			// column.
			rowdata[r][year] = tmp.getYear();
			rowdata[r][author] = tmp.getFirstAuthor();
			
			//VallaVik paper id - format with X?
			int id = tmp.getBMapID();
			// An ID of 0 marks an imported paper. It shows "N/A" and its experiment names are not
			// numbered.
			boolean imported = id==0;
			
			if(imported)
				rowdata[r][bmap] = "N/A";
			else
				rowdata[r][bmap] = ""+id;
			
			rowdata[r][journal] = tmp.getJournal();
			rowdata[r][ppap] = tmp.isActive();
			
			//experiment
			int total_exp = tmp.getCount();
			for(int e=0; e<total_exp; e++ )
			{	
				if(imported)
					rowdata[r][exp] = tmp.getExperimentName(e);
				else
					rowdata[r][exp] = (e+1)+". "+tmp.getExperimentName(e);
			
				//comma-separated list of behavioral domains
				String[] domains = tmp.getBehavioralDomains(e);
				String s = "";
				for(int b=0; b<domains.length; b++)
					s += domains[b] + ",";
				// Drops the trailing comma, so {"A","B"} gives "A,B". An empty array leaves "".
				if(s.length() > 0)
					s = s.substring(0,s.length()-1);
				rowdata[r][bhav] = s;
				
				int nLoc =tmp.getCount(e);
				int tally = 0;
				
				for (int j=0; j<nLoc; j++){
					if(tmp.isActive(e,j)){
						tally++;
					}
				}
				
				// Active over total locations, for example 3 of 5 active gives "3/5".
				rowdata[r][loc] = tally + "/" + tmp.getCount(e);
				// The experiment box is ticked only if both the paper and the experiment are
				// active.
				rowdata[r][pexp] = tmp.isActive() && tmp.isActive(e);
				rowdata[r][col] = " ";
				papers[r] = (char)i;
				experiments[r] = (char)e;
				r++;
			}
		}
		dataModel.setDataVector(rowdata,columnNames);
		
		setSortColumns(false); //hm - this might not be something we want
		setColumnTips();
	}
	
	/** Refreshes the location counts and experiment boxes of every row **/
	public void updateLocations() {
		int total_paper = 0;
		if(paperVector != null) {
			total_paper = paperVector.size();
		}
		
		int r = 0;
		// Walks papers in the same order as setWorkspace, so r lands on the same rows. This
		// assumes experiment counts have not changed since then.
		for(int i=0; i<total_paper; i++){
			pIndex[i] = r;
			LocalPaper tmp = (LocalPaper)paperVector.get(i);
			if(tmp == null)
				continue;

			int total_exp = tmp.getCount();
			
			for(int e=0; e<total_exp; e++ )
			{	
				int nLoc =tmp.getCount(e);
				
				int tally = tmp.getActiveCount(e);
					
				String s = tally + "/" + nLoc;
				
				dataModel.setValueAt(s,r,loc);
								
				Boolean exp = tmp.isActive(e);
				
				dataModel.setValueAt(exp,r,pexp);
	
				r++;
			}
		}
		
	}
	
	/** Refreshes the location count and experiment box of the given experiment's row **/
	public void updateLocations(int paper, int exp) {
		// paperVector must be set and paper must be in range.
		LocalPaper tmp = paperVector.get(paper);
		if(tmp == null)
			return;
		int r = pIndex[paper]+exp;
		
		//update loc
		String s = tmp.getActiveCount(exp) + "/" + tmp.getCount(exp);
		dataModel.setValueAt(s,r,loc);
		
		//update experiment box
		Boolean b = tmp.isActive(exp);
		dataModel.setValueAt(b,r,pexp);
	}
	
	/** Resets the table model **/
	@Override
	public void reset() {
		dataModel.setDataVector((Object[][])null,columnNames);
		rowdata = (Object[][])null;
		papers = null;
		experiments = null;
		pIndex = null;
	}
	
	private void setPaper(LocalPaper p, int row, boolean currentv)
	{
		p.setActive(currentv);
		parent.updateLabels();
	
		Boolean b = Boolean.valueOf(currentv);
		
		int exp = p.getCount();
		for(int i=0; i<exp; i++)
		{
			// Each setValueAt re-enters tableChanged. While the paper is inactive that call leaves
			// the experiment's own flag alone, so the experiment comes back ticked when the paper
			// is re-activated.
			if(p.isActive(i))
				setValueAt(b,row+i,pexp);
		}
	}
	public void resetExperiment(LocalPaper paper, int exp, boolean flag) {
		paper.setActive(exp,flag);
		parent.updatePlotLocations();
	}
	
	/**
	 * Called by the TableModel when the value of a cell changes.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		
		int column = e.getColumn();
		int row1, row2;
		row1 = e.getFirstRow();
		row2 = e.getLastRow();
		// Only single-row changes are handled. Bulk events such as setDataVector are ignored.
		if(row1!=row2)return;//Something changed that isn't a value change.
		int row = row1;
		
		//quick bound check
		if(row >= getRowCount() || row < 0 || column >= getColumnCount() || column < 0)
			return;

		//else check if that row is a table model row and not something I can't use
		if(!isCellEditable(row,column))
			return;
		
		// papers and experiments are indexed by model row, the same row the model event reports.
		int p = (int)papers[row];
		int exp = (int)experiments[row];
		LocalPaper paper = parent.getPaper(p);
		
		if(column == ppap && isFirstExperiment(row))
		{
			Boolean first = (Boolean)getValueAt(row,column);
			setPaper(paper,row,first.booleanValue());
		}
		if(column == pexp)
		{
			Boolean first = (Boolean)getValueAt(row,column);
			//can't be investigated if the paper isn't
			if(!paper.isActive() && first.booleanValue() == true)
			{
				// This re-enters tableChanged with false while the paper is inactive, which
				// changes nothing.
				setValueAt(Boolean.valueOf(false),row,pexp);
				return;
			}
			
			if(paper.isActive())
				resetExperiment(paper,exp,first.booleanValue());
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		
		if(parent == null)
			return;
		// Waits until the selection settles before telling the panel.
		if(!e.getValueIsAdjusting())
			parent.updatePaperSelection();
	}
	
	/** returns string version of given row **/
	public String[] getWorkspaceArray(int line) {
		int nCol = dataModel.getColumnCount();
		// Assumes the color column is last.
		nCol -= 1; //don't get the color
		String[] row = new String[nCol];
		
		//get header if row 0
		if(line == 0) {
			for(int c=0; c<nCol; c++)
				row[c] = dataModel.getColumnName(c);
			return row;
		}
		//decrement line
		line--;
		
		for(int c=0; c<nCol; c++)
		{
			Object obj = dataModel.getValueAt(line,c);
			try {
				if(obj instanceof Boolean) {
					Boolean b = (Boolean)obj;
					if(b.booleanValue() == true)
						row[c] = CHECK;
					else
						row[c] = NOCHECK;
				} else if(obj instanceof String) 
					row[c] = (String)obj;
				else
					row[c] = obj.toString();
				//minor cleanup
				if(row[c]==null || row[c].equals(" ") || row[c].equals("false"))
					row[c] = "";
			} catch (Exception e) { row[c] = ""; }
		}
		
		return row;
	}
	public void exportWorkspace(OutputStream out) {
		PrintWriter writer = new PrintWriter(out);
		int nRow = dataModel.getRowCount() + 1; //plus header
		
		for(int r=0; r<nRow; r++) {
			String[] line = getWorkspaceArray(r);
			for(int c=0; c<line.length; c++)
				writer.print( line[c]+"\t" );
			writer.println();
		}
		
		writer.flush();
		// Closing the writer also closes the caller's stream.
		writer.close();
	}
	
}
