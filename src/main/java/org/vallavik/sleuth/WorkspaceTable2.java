/*
 * Presents the experiments of a workspace's papers as a sortable, filterable Swing table with one
 * row per experiment, and keeps each paper's active and included flags in step with it.
 * setWorkspace builds the model rows from a list of LocalPaper objects. Each row stores its
 * paper's list position in a column removed from the view, plus a 1-based experiment number, so
 * any view row maps back to a paper and experiment. A check-column change, whether edited in the
 * table, toggled with Enter or set by setSelectedAll, reaches tableChanged, which sets the
 * experiment's active flag and asks the parent panel to redraw; batch operations clear
 * updatePlotImmediately so the redraw happens once at the end. getLabel, filtering and export read
 * the filtered view, so they count, flag or write only the rows still shown.
 */
package org.vallavik.sleuth;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import org.vallavik.paper2.Paper;

/**
 * tableChanged overrides JTable's own model listener, and keyPressed is registered on this table
 * in the constructor.
 */
public class WorkspaceTable2 extends PaperTable implements TableModelListener,
		KeyListener {

    
    /**
     * Owning panel: it holds the papers by index, maps color indices to colors, and is told to
     * refresh labels, plot locations and paper selection.
     */
    private WorkspacePanel parent;

    /**
     * Passed to setSortColumns each time the model is built or rebuilt.
     */
    private boolean sortAllowed = true;
    
    /**
     * Cleared during batch updates of the check column so that tableChanged updates each paper
     * without redrawing per row; the batch sets it back and redraws once.
     */
    private boolean updatePlotImmediately = true;
    /**
     * Hold the behavior and paradigm columns while they are hidden from the view; both are null
     * while shown, and showingFunctionalColumns tests behaviorColumn for that.
     */
    private TableColumn behaviorColumn = null;
    private TableColumn paradigmColumn = null;

    
	/**
	 * Model column indices. initColumns, removeColors and showFunctionalColumns also use them as
	 * view indices, which matches the view only while no earlier column has been removed from it.
	 */
	private static int COL_Check = 0;
	private static int COL_PaperID = 1;
	private static int COL_Year = 2;
	private static int COL_Author = 3;
	private static int COL_Journal = 4;
	private static int COL_ExpID = 5;
	private static int COL_ExpName = 6;
	private static int COL_Behavior = 7;
	private static int COL_Paradigm = 8;
	private static int COL_Context = 9;
	private static int COL_Locations = 10;
	private static int COL_Color = 11;
	private static int COL_PaperIndex = 12;

	/**
	 * Must equal the number of COL_ indices above; it sizes the header and tooltip arrays.
	 */
	private int totalColumns = 13;
	
	/**
	 * Header text of the check and color columns and the content of every color cell; export turns
	 * it into an empty field.
	 */
	private static String EMPTY_CELL = " ";
	
	/**
	 * Text written for a checked experiment in export.
	 */
	private static final String CHECK = "X";
	private static final String NOCHECK = "";
	
	/**
	 * Turns on the console traces in getExperimentsMatching and getLabel.
	 */
	boolean debug = false;	
	
	/**
	 * The model must exist before initColumns can size its columns; setWorkspace(null) then starts
	 * with an empty table.
	 */
	public WorkspaceTable2(WorkspacePanel wsIn) {
		super();
		
		parent = wsIn;

		initTableModel();
		initColumns();
		
		this.setWorkspace(null);
		this.addMouseListener(this);
		this.addKeyListener(this);
	}
	
	/**
	 * Removes the column at view position COL_Color from the view; the model keeps its data.
	 */
	public void removeColors() {
		TableColumn colorColumn = this.getColumnModel().getColumn(COL_Color);
		removeColumn(colorColumn);
	}

    /**
     * True when the functional columns are in the view, known by behaviorColumn being null.
     */
    private boolean showingFunctionalColumns() {
       return behaviorColumn == null;
    }
    /**
     * Shows or hides the two columns that contain functional information
     * (behavior and paradigm columns).
     */
    public void showFunctionalColumns(boolean show) {
       try {
          boolean showingBehaviors = showingFunctionalColumns();
          // Returning when the columns are already in the requested state keeps the stored columns
          // from being overwritten or added twice.
          if (show == showingBehaviors)
             return;
          if (!show)
          {
             // Paradigm (index 8) goes first so that behavior is still at index 7 when it is
             // removed; in the other order paradigm would shift to 7 and index 8 would hit the
             // context column.
             paradigmColumn = getColumnModel().getColumn(COL_Paradigm);
             removeColumn(paradigmColumn);
             behaviorColumn = getColumnModel().getColumn(COL_Behavior);
             removeColumn(behaviorColumn);
          }
          else
          {
             // Restore the behavior column first, then the paradigm column,
             // each moved back to its original position.
             addColumn(behaviorColumn);
             // Each re-added column lands at the last view index (which depends on the other
             // hidden columns) and moves from there: behavior back to 7, then paradigm to 8.
             moveColumn(getColumnCount()-1, COL_Behavior);
             behaviorColumn = null;
              
             addColumn(paradigmColumn);
             moveColumn(getColumnCount()-1, COL_Paradigm);
             paradigmColumn = null;
          }
       } catch (Exception e) {
          e.printStackTrace();
       }
    }
    
    /**
     * Shows or hides the two columns that contain functional information
     * (behavior and paradigm columns) depending on the paper type.
     * Anatomical and resting-state papers hide these columns.
     * @param pt paper type
     */
    public void showFunctionalColumns(int pt) {
       try {
          boolean showingBehaviors = showingFunctionalColumns();
            // Parsed as (pt == PAPER_TYPE_FUNC) == showingBehaviors: it returns when a functional
            // paper finds the columns shown or a non-functional one finds them hidden.
            if (pt == Paper.PAPER_TYPE_FUNC == showingBehaviors)
             return;
          if (pt == Paper.PAPER_TYPE_ANAT || pt == Paper.PAPER_TYPE_REST)
          {
             // Same removal order as in showFunctionalColumns(boolean), for the same reason.
             paradigmColumn = getColumnModel().getColumn(COL_Paradigm);
             removeColumn(paradigmColumn);
             behaviorColumn = getColumnModel().getColumn(COL_Behavior);
             removeColumn(behaviorColumn);
          }
          else
          {
             // Restore the behavior column first, then the paradigm column,
             // each moved back to its original position.
             addColumn(behaviorColumn);
             // Same as in showFunctionalColumns(boolean): behavior goes from the last view index
             // back to 7, then paradigm from the last view index back to 8.
             moveColumn(getColumnCount()-1, COL_Behavior);
             behaviorColumn = null;
              
             addColumn(paradigmColumn);
             moveColumn(getColumnCount()-1, COL_Paradigm);
             paradigmColumn = null;
          }
       } catch (Exception e) {
          e.printStackTrace();
       }
    }
 
	
    /**
     * Builds parallel arrays of header names and tooltips indexed by the COL_ constants and hands
     * them to the base table, with the check column as the only editable one.
     */
    private void initTableModel() {
    	String [] c = new String[totalColumns];
    	String [] t = new String[totalColumns];
    	
    	for (int i = 0; i < totalColumns; i++){
    		if (i == COL_PaperID) {c[i] = "BMapID"; t[i] = "VallaVik ID";}
    		else if(i == COL_Year) {c[i] = "Year"; t[i] = "Year of Publication";}
    		else if(i == COL_Author) {c[i] = "1st Auth."; t[i] = "First Author";}
    		else if(i == COL_Journal) {c[i] = "Journal"; t[i] = "Journal";}
    		
    		else if(i == COL_Check) {c[i] = EMPTY_CELL; t[i] = "Include Experiment";}
    		else if(i == COL_ExpID) {c[i] = "#"; t[i] = "Experiment ID";}
    		else if(i == COL_ExpName) {c[i] = "Experiment Name"; t[i] = "Experiment Name";}
    		else if(i == COL_Behavior) {c[i] = "Behavior"; t[i] = "Behavioral Domain";}
    		else if(i == COL_Paradigm) {c[i] = "Paradigm"; t[i] = "Paradigm Class";}
    		else if(i == COL_Context) {c[i] = "Context"; t[i] = "Context";}
    		
    		else if(i == COL_Locations) {c[i] = "#Loc"; t[i] = "Number of Locations";}
    		else if(i == COL_Color) {c[i] = EMPTY_CELL;t[i] = "Plotted Color";}
    		else if(i == COL_PaperIndex) {c[i] = "Paper Index"; t[i] = "Invisible Paper Index!";}
    	}
    	
    	int [] changeable = {COL_Check};
    	setDataModel(c, t, changeable);
    
    	setSortColumns(sortAllowed);
	}
	         		
	/**
	 * Sets widths and renderers by position while view and model columns still match, then drops
	 * the paper index from the view; the model keeps that column because convertModelToPaperIndex
	 * reads it.
	 */
	public void initColumns(){
		TableColumn column = null;
		
		column = this.getColumnModel().getColumn(COL_Check);
		column.setPreferredWidth(30);
		column.setMaxWidth(40);
		
		column = this.getColumnModel().getColumn(COL_PaperID);
		column.setPreferredWidth(75);
		column.setMaxWidth(125);
		
		column = this.getColumnModel().getColumn(COL_Year);
		column.setPreferredWidth(50);
		column.setMaxWidth(75);
		
		column = this.getColumnModel().getColumn(COL_Author);
		column.setPreferredWidth(100);
		
		column = this.getColumnModel().getColumn(COL_Journal);
		column.setPreferredWidth(150);
		
		column = this.getColumnModel().getColumn(COL_ExpID);
		column.setPreferredWidth(30);
		
		column = this.getColumnModel().getColumn(COL_ExpName);
		column.setPreferredWidth(300);
		
		column = this.getColumnModel().getColumn(COL_Behavior);
		column.setPreferredWidth(150);
		
		column = this.getColumnModel().getColumn(COL_Paradigm);
		column.setPreferredWidth(100);
		
		column = this.getColumnModel().getColumn(COL_Context);
		column.setPreferredWidth(100);
		
		column = this.getColumnModel().getColumn(COL_Locations);
		column.setPreferredWidth(50);
		column.setMaxWidth(75);
		
		column = this.getColumnModel().getColumn(COL_Color);
		column.setMaxWidth(10);
		// Color cells are drawn by PaperTableColor, which is given this table.
		column.setCellRenderer(new PaperTableColor(this));
		
		
		//hide paper index column
		column = this.getColumnModel().getColumn(COL_PaperIndex);
		// Removed last so that the positions used above still match the view.
		removeColumn(column);

		
		
		// Without this, each setDataVector in setWorkspace or reset would make JTable rebuild its
		// columns from the model, bringing back the paper index column and losing these widths and
		// the color renderer.
		this.setAutoCreateColumnsFromModel(false);
		
	}

    /* Get the color for the experiment associated with the given row.
     * This is used for the color columns.
     */
    private Color getExperimentColorByRow(int row) {
        // Goes view row, then paper and experiment indices, then the paper's color index for that
        // experiment, then the parent's Color for that index.
        int pIndex = getPaperIndexByRow(row);
        int eIndex = getExperimentIndexByRow(row);
        int cIndex = parent.getPaper(pIndex).getColor(eIndex);
        return parent.getColor(cIndex);
    }
    
    /**
     * Color for the color columns
     */
    @Override
    public Color getOtherColorByRow(int row) {
       // The color column and the paper column both use this same per-experiment color.
       return getExperimentColorByRow(row);
    }
    
    /**
     * Color for the paper column
     */
    @Override
    public Color getPaperColorByRow(int row) {
       return getExperimentColorByRow(row);
    }

    /**
     * Rebuilds every row from the list: a first pass counts rows as the sum of experiment counts,
     * skipping null papers, and a second pass fills them. Example: papers with 3 and 2 experiments
     * give 5 rows, the last two holding paper index 1 and experiment IDs 1 and 2. A null or empty
     * list leaves an empty table.
     */
    public void setWorkspace(ArrayList<LocalPaper> v) {
      
    	reset();
    	
		int numPapers = 0;
    	if (v != null)
    		numPapers = v.size();
    	
		int numRows = 0;
		for (int i = 0; i < numPapers; i++){
			LocalPaper tmpPaper = v.get(i);
			if (tmpPaper != null)
				numRows += tmpPaper.getCount();
		}
		
		rowdata = new Object[numRows][numColumns];
		int r = 0;
		for (int i = 0; i < numPapers; i++){
			LocalPaper tmpPaper = v.get(i);
			if (tmpPaper != null){
				int total_exp = tmpPaper.getCount();
				for (int e = 0; e < total_exp; e++){
				   // Guards against a paper reporting more experiments on the second pass than
				   // were counted on the first.
				   if (r >= numRows) {
				      System.err.println("WorkspaceTable2.setWorkspace: row " + r + " excedes numRows " + numRows);
				      break;
				   }
					//next, color
					rowdata[r][COL_Color] = EMPTY_CELL;
					
					//for sorting and filtering, we'll put all of the paper information at the beginning of the table.
					rowdata[r][COL_Year] = tmpPaper.getYear();
					rowdata[r][COL_Author] = tmpPaper.getFirstAuthor();
					rowdata[r][COL_Journal] = tmpPaper.getJournal();
					rowdata[r][COL_ExpName] = tmpPaper.getExperimentName(e);
					rowdata[r][COL_Check] = tmpPaper.isActive(e);
					rowdata[r][COL_ExpID] = e + 1; //make experiments indexed by 1
					// Stores the list position i rather than a count of non-null papers, so
					// skipped null papers do not shift the indices of later ones.
					rowdata[r][COL_PaperIndex] = i;
					
					int id = tmpPaper.getBMapID();
					// A VallaVik ID of 0 marks an imported paper, which has no ID to show.
					boolean imported = (id == 0);
					if (imported){
						rowdata[r][COL_PaperID] = "N/A";
					}
					else{
						rowdata[r][COL_PaperID] = ""+id;
					}
					
					// Lists become comma-joined text, e.g. domains {A, B} give "A,B".
					rowdata[r][COL_Behavior] = combineArray(tmpPaper.getBehavioralDomains(e));
					rowdata[r][COL_Paradigm] = combineArray(tmpPaper.getParadigmClasses(e));
					//context may be null
					if (tmpPaper.getContext(e) != null)
                  rowdata[r][COL_Context] = combineArray(tmpPaper.getContext(e));
					
					//add the location count
					rowdata[r][COL_Locations] = getLocationString(tmpPaper, e);
					r++;
				}
			}
		}
    
		// Installing the new rows replaces the model contents; sorting is then re-enabled
		// according to sortAllowed and the column tips are reapplied.
		dataModel.setDataVector(rowdata, columnNames);
    	setSortColumns(sortAllowed);
    	setColumnTips();
		
	}
	
	
	/**
	 * Appends each item with a comma and then cuts the trailing comma; an empty array gives an
	 * empty string.
	 */
	private String combineArray(String [] array){
		String s = "";
		for (String item : array) {
			s += item + "," ;
		}
		if (s.length() > 0)
			s = s.substring(0, s.length()-1);
		
		return s;
		
	}
	
    /**
     * Maps a view row (after sorting and filtering) to the paper's list position through the
     * hidden paper index column; outside 0 to rowCount-1 it logs and returns -1.
     */
    public int getPaperIndexByRow(int row) {
        int unfilteredRows = getRowCount();
        if (row >= 0 && row < unfilteredRows) {
            int modelIndex = convertRowIndexToModel(row);
            int paperIndex = convertModelToPaperIndex(modelIndex);
            return paperIndex;
        }
        else {
            System.err.println("WorkspaceTable2.getPaperIndex(row="+row+") with " 
                               +unfilteredRows+" rows available");
            return -1;
        }
    }
    
    /**
     * Same mapping for the 0-based experiment index, with -1 for a row out of range.
     */
    public int getExperimentIndexByRow(int row) {
        int unfilteredRows = getRowCount();
        if (row >= 0 && row < unfilteredRows) {
            int modelIndex = convertRowIndexToModel(row);
            int expIndex = convertModelToExperimentIndex(modelIndex);
            return expIndex;
        }
        else {
            System.err.println("WorkspaceTable2.getExperimentIndex(row="+row+") with " 
                               +unfilteredRows+" rows available");
            return -1;
        }
    }
    
    /**
     * Reads the Integer stored by setWorkspace; modelIndex must be a model row, not a view row.
     */
    private int convertModelToPaperIndex(int modelIndex) {
        Integer index = (Integer)dataModel.getValueAt(modelIndex, COL_PaperIndex);
        return index.intValue();
    }
    
    /**
     * The column holds 1-based IDs, so ID 3 gives experiment index 2.
     */
    private int convertModelToExperimentIndex(int modelIndex) {
        Integer id = (Integer)dataModel.getValueAt(modelIndex, COL_ExpID);
        int expIndex = id.intValue()-1;
        return expIndex;
    }
    
	/**
	 * Returns a table of booleans, one array per paper, marking the
	 * experiments whose rows are selected in the workspace table.
	 */
	public boolean[][] getSelectedExperiments(){
		// The arrays are sized from the parent's current papers, so every paper and experiment
		// index read from the model must fall inside them.
		int nPapers = parent.getPaperCount();
		boolean [][] selectedExperiments = new boolean[nPapers][];
		for (int i = 0; i < nPapers; i++){
			LocalPaper p = parent.getPaper(i);
			int nExp = p.getCount();
			selectedExperiments[i] = new boolean[nExp];
			Arrays.fill(selectedExperiments[i], false);			
		}
        
        // Selected rows are view indices and are converted to model rows before their paper and
        // experiment are read.
        int [] selected = getSelectedRows();
        
        for (int i = 0; i < selected.length; i++){
        	int row = selected[i];
        	
            int modelIndex = convertRowIndexToModel(row);
            int paperIndex = convertModelToPaperIndex(modelIndex);
            int expIndex = convertModelToExperimentIndex(modelIndex);
            selectedExperiments[paperIndex][expIndex] = true;
        	
        }
        
        return selectedExperiments;
        		
	}
	
	/*   Returns table of booleans, the same format as the data model of active papers, marking only 
	 *   visible rows.
	 */
	private boolean[][] getVisibleExperiments(){
	   return getExperimentsMatching(false);
	}
	
	/**
     * Returns table of booleans, the same format as the data model of active papers, marking only 
     * visible rows whose experiments are active.
     */
	private boolean[][] getActiveVisibleExperiments(){
	   return getExperimentsMatching(true);
	}

    /**
     *    Returns table of booleans, the same format as the data model of active papers, marking only 
     *    visible rows (and, if activeOnly is set, only active experiments).
     */
    private boolean[][] getExperimentsMatching(boolean activeOnly) {
		// Every experiment of every paper starts false, so rows the filter hides stay false.
		int nPapers = parent.getPaperCount();
		boolean [][] visibleExperiments = new boolean[nPapers][];
		for (int i = 0; i < nPapers; i++){
			LocalPaper p = parent.getPaper(i);
			int nExp = p.getCount();
			visibleExperiments[i] = new boolean[nExp];
			Arrays.fill(visibleExperiments[i], false);			
		}

        if (debug) System.out.println("WorkspaceTable2.getVisibleExperiments:");
        // getRowCount gives the view's row count, so only rows that pass the filter are visited.
        int unfilteredRows = getRowCount();
        for (int row = 0; row < unfilteredRows; row++){
            int modelIndex = convertRowIndexToModel(row);
            int paperIndex = convertModelToPaperIndex(modelIndex);
            int expIndex = convertModelToExperimentIndex(modelIndex);
            
    		if (debug) {
    			LocalPaper p = parent.getPaper(paperIndex);
    	        System.out.println("Row index "+row+"/"+unfilteredRows
    	        				   +" -> model index "+modelIndex+"/"+dataModel.getRowCount()
    	        				   +": paper "+paperIndex+"/"+nPapers
    	        				   +" exp "+expIndex+"/"+p.getCount()
    	        				   +" act="+p.isActive(expIndex));
    		}

            // With activeOnly, a visible row takes the experiment's current active flag, so
            // unchecked rows stay false.
            if (activeOnly){
                visibleExperiments[paperIndex][expIndex] = parent.getPaper(paperIndex).isActive(expIndex);
            }
            else
            	visibleExperiments[paperIndex][expIndex] = true;
        }
        
        return visibleExperiments;        		
	}
	
	/**
	 * After the base table filters the view, each experiment's included flag is set to whether its
	 * row is still visible.
	 */
	@Override
	public void filter(String s){
		super.filter(s);
		
		updateInclusion();
		
		
	}
	
	/**
	 * Pushes getVisibleExperiments into every paper, clearing the included flag on experiments
	 * whose rows the filter hid.
	 */
	private void updateInclusion(){
		boolean [][] included = getVisibleExperiments();
		
		for (int p = 0; p < included.length; p++){
			LocalPaper local = parent.getPaper(p);
			for (int e = 0; e < included[p].length; e++){
				local.setIncluded(e, included[p][e]);
			}
		}
		
		
	}

	
	/**
	 * This prints the booleans in a dataset to System.out for testing.
	 */
	private void printDataSet(boolean [][] set){
		if (set == null){
			System.err.println("WorkspaceTable2.printDataSet - null?!");
			return;
		}
		int size = set.length;
		// Arrays that do not have one entry per paper are refused, since the loop below reads
		// papers by the same position.
		if (size != parent.getPaperCount()){
			System.err.println("WorkspaceTable2.printDataSet - unexpected size: "+size+" != "+parent.getPaperCount());
			return;			
		}
		for (int i = 0; i < set.length; i++){
			LocalPaper p = parent.getPaper(i);
			int includedExp = 0;
			for (boolean b : set[i]){
				if (b)
					includedExp++;
			}
			// For flags true, false, true this prints the paper's ID, "2/3", then the three flags.
			System.out.print(p.getBMapID()+"  -  "+includedExp+"/"+p.getCount());
			for (boolean b : set[i]){
				System.out.print(" "+b);
			}
			System.out.println();
		}
		
	}
	
	/**
	 * Counts the true entries; a null array counts as 0.
	 */
	private int countBoolArray(boolean [] b_arr){
		int sum = 0;
		if (b_arr != null){
			for (boolean b: b_arr)
				if (b)
					sum++;
		}
		return sum;
	}
	
	
	/**
	 * Builds the status text from the visible and active-visible tables. Papers with no visible
	 * experiment are left out, and a paper counts as active if any of its visible experiments is
	 * active. Each figure reads "a of t" only when the two differ, and takes a plural s unless t
	 * is 1. Example: two papers with 3 and 2 visible experiments, 3 active ones all in the first,
	 * and 12 subjects all active give "1 of 2 papers, 12 subjects, 3 of 5 experiments, ...".
	 */
	public String getLabel(){
		boolean [][] visible = getVisibleExperiments();
		boolean [][] active = getActiveVisibleExperiments();
		
		int nShown = getRowCount(); //get the number of rows in the (possibly filtered) data view
		int nHidden = getHiddenCount(); //get the number of rows filtered out
		
		
		int allRows = dataModel.getRowCount();
		
		int nPapers = parent.getPaperCount();
		
		// A mismatch between model rows and shown plus filtered rows is only logged.
		if (allRows != nShown + nHidden){
			System.err.println("WorkspaceTable2.getLabel "+allRows+" rows != "+nShown+" + "+nHidden+" rows, "+nPapers+" papers");
		}
		
		// Tested on the model, so a filter that hides every row still reaches the counts below,
		// which then come out as zeros.
		if (allRows == 0)
			return "There are no papers in the workspace";
		
		int aPapers = 0;
		int tPapers = 0;
		int aExp = 0;
		int tExp = 0;
		int aSubj = 0;
		int tSubj = 0;
		int aCond = 0;
		int tCond = 0;
		int tLoc = 0;
		int aLoc = 0;
		
		if (debug) {
			System.out.println("getLabel() filtering table by "+this.getFilter());
			printDataSet(active);
		}
			
		
		for (int i = 0; i < nPapers; i++){
			int nVisibleExp = countBoolArray(visible[i]);
			if (nVisibleExp == 0)
				continue;
			tPapers++;
			
			int nActiveExp = countBoolArray(active[i]);
			if (nActiveExp > 0)
				aPapers++;
			
			aExp += nActiveExp;
			tExp += nVisibleExp;
			LocalPaper p = parent.getPaper(i);
			
			// Subject and condition counts come from the paper, restricted by the boolean mask of
			// experiments.
			aSubj += p.getSubjectCountByExperiment(active[i]);
			tSubj += p.getSubjectCountByExperiment(visible[i]);
			aCond += p.getConditionCountByExperiment(active[i]);
			tCond += p.getConditionCountByExperiment(visible[i]);
			
			int nExp = p.getCount();
			if (nExp != visible[i].length)
				System.err.println("WorkspaceTable.getLabel - unexpected number of experiments "+nExp+" vs "+visible[i].length);
			// Visible experiments add all their locations while active ones add only their active
			// locations, so aLoc can be below tLoc even when every experiment is active.
			for (int e = 0; e < nExp; e++){
				if (visible[i][e])
					tLoc += p.getCount(e);
				if (active[i][e])
					aLoc += p.getActiveCount(e);
			}
						
		}
		
		String s = ""; 
		if (aPapers != tPapers)
			s += aPapers+" of ";
		s += tPapers+" paper";
		if (tPapers != 1) 
		   s += "s";
		s += ", ";
		
		if (aSubj != tSubj)
			s += aSubj+" of ";
		s += tSubj+" subject";
		if (tSubj != 1)
		   s += "s";
		s += ", ";

		if (aExp != tExp)
			s += aExp+" of ";
		s += tExp+" experiment";
		if (tExp != 1)
		   s += "s";
		
		// Conditions are reported only while the behavior and paradigm columns are shown.
		if (showingFunctionalColumns()) {
			   s += ", ";
			if (aCond != tCond)
				s += aCond+" of ";
			s += tCond+" condition";
			if (tCond != 1) 
			   s += "s";
		}
		
		s += ", ";
		if (aLoc != tLoc)
			s += aLoc+" of ";
		s += tLoc+" location";
		if (tLoc != 1) 
		   s += "s";
		
		String label = "";
		// The "Showing ... matching filter" wording appears only when the filter hides rows.
		if (nHidden > 0)
			label += "Showing ";
		label += s;
		
		if (nHidden > 0)
			label += " matching filter \""+this.getFilter()+"\"";
		
		return label;
		
	}
	
	
	/** 
	 * Updates the locations and check columns, then tells the parent to update the plot locations.
	 */
	public void updateLocations(){	
	    // Rewrites the location and check cells of every row, walking model rows in the order
	    // setWorkspace built them, so it relies on the parent holding the same paper list.
	    // Clearing updatePlotImmediately keeps tableChanged from redrawing on each check write;
	    // one redraw follows.
	    updatePlotImmediately = false;
		int numPapers = parent.getPaperCount();
	
		int r = 0;
		for (int i = 0; i < numPapers; i++){
			LocalPaper tmpPaper = parent.getPaper(i);
			if (tmpPaper != null){
				int total_exp = tmpPaper.getCount();
				for (int e = 0; e < total_exp; e++){
					String tmpS = getLocationString(tmpPaper, e);
					dataModel.setValueAt(tmpS, r, COL_Locations);
					Boolean exp = tmpPaper.isActive(e);
					dataModel.setValueAt(exp, r, COL_Check);
					r++;
				}
			}
		}
		updatePlotImmediately = true;
		parent.updatePlotLocations();
	}
	
	/**
	 * Updates one experiment's cells, finding its row by a linear search of the model for the
	 * matching paper and experiment indices; a miss is only logged. updatePlotImmediately stays
	 * set here, so a check write that reaches tableChanged redraws at once.
	 */
	public void updateLocations(int paperIndex, int expIndex){
		
		LocalPaper tmpPaper = parent.getPaper(paperIndex);
		if (tmpPaper == null)
			return;
		
		String locCount = getLocationString(tmpPaper, expIndex);
		Boolean expCheck = tmpPaper.isActive(expIndex);
		
		int row = -1;
		int nRows = dataModel.getRowCount();
		for (int r = 0; r < nRows; r++){
			int thisPaperIndex = convertModelToPaperIndex(r);
			if (paperIndex == thisPaperIndex){
				int thisExpIndex = convertModelToExperimentIndex(r);
				if (expIndex == thisExpIndex){
					row = r;
					break;
				}
			}			
		}
		if (row == -1){
			System.err.println("WorkspaceTable2.updateLocations - unable to find paper "+paperIndex+" exp "+expIndex+" in data model");			
		}
		else {
			dataModel.setValueAt(locCount, row, COL_Locations);
			dataModel.setValueAt(expCheck, row, COL_Check);

		}
	}
	
	/**
	 * Shows the bare total when all locations are active, else active/total: 5 of 5 gives "5", 3
	 * of 5 gives "3/5".
	 */
	private static String getLocationString(LocalPaper p ,int e){
		int active = p.getActiveCount(e);
		int total = p.getCount(e);
		if (active == total)
			return total + "";
		return active + "/" + total;
	}
	
	
	
	@Override
	public void reset(){
        // Empties the model while keeping the column names.
        dataModel.setDataVector(null, columnNames);
		rowdata = null;
	}
	
	@Override
	public void tableChanged(TableModelEvent e){
		// Row indices in the event are model rows. Only a single-row change in the check column
		// acts: the paper is set active, the experiment's active flag is set to the cell's value,
		// and the parent redraws unless a batch has cleared updatePlotImmediately. Multi-row
		// events are only logged.
		super.tableChanged(e);
        
        int column = e.getColumn();
        int row1 = e.getFirstRow(); //values relative to data model
        int row2 = e.getLastRow();
        if (row1 == row2) {
           int modelRow = row1; //don't convert because we've already converted. 
           // Structure-change events arrive with both rows -1 and stop here, as do rows beyond the
           // model and whole-row events with column -1.
           if (dataModel == null || modelRow >= dataModel.getRowCount() || modelRow < 0 || column >= this.getColumnCount() || column < 0)
              return;
           if (column != COL_Check) {
              return; //don't care
           }

           int p = this.convertModelToPaperIndex(modelRow);
           LocalPaper paper = parent.getPaper(p);
           paper.setActive(true);
           
           int expIndex = this.convertModelToExperimentIndex(modelRow);

           Boolean bool = (Boolean)dataModel.getValueAt(modelRow, COL_Check);
           paper.setActive(expIndex, bool.booleanValue());

           if (updatePlotImmediately) {
              parent.updateLabels();
              parent.updatePlotLocations();
           }
        } else {
           System.out.println("WorkspaceTable2.tableChanged: multiple rows, from "+row1+" to "+row2);
        }
		
	}
		
	/**
	 * Flips the check of each selected row as one batch; each flip still updates its paper through
	 * tableChanged, but only one plot redraw runs at the end. Labels are not refreshed here;
	 * keyPressed does that.
	 */
	private void toggleExperiments(){
	    updatePlotImmediately = false;
        int [] rows = this.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            toggleExperiment(rows[i]);
        updatePlotImmediately = true;
        parent.updatePlotLocations();
	}

	private void toggleExperiment(int row){
	    // The row is a view row, so it is converted to a model row before the current check is
	    // read and written.
	    int modelIndex = convertRowIndexToModel(row);
	    
        //toggle the checkbox to trigger the tableChanged event
        Boolean bool = (Boolean)dataModel.getValueAt(modelIndex, COL_Check);
        Boolean not;
        if (bool)
            not = new Boolean(false);
        else
            not = new Boolean(true);
        dataModel.setValueAt(not, modelIndex, COL_Check);
    }		
	
	/**
	 * Sets the check on every row the filter leaves visible; hidden rows keep their state.
	 * updatePlotImmediately stays set, so each row's change refreshes labels and plot.
	 */
	public void setSelectedAll(boolean selected){
		Boolean bool = new Boolean(selected);
        int unfilteredRows = getRowCount();
        for (int row = 0; row < unfilteredRows; row++){
            dataModel.setValueAt(bool, convertRowIndexToModel(row), COL_Check);
        }
		
	}
    
    /////*** ListSelectionListener stuff ***/////

	@Override
	public void valueChanged(ListSelectionEvent e){
		super.valueChanged(e);
		// parent is assigned only after super() returns, so it can still be null for an event
		// raised during base construction.
		if (parent == null)
			return;
		
        // Waits until the selection stops adjusting, so a drag selection refreshes the parent
        // once.
        if (!e.getValueIsAdjusting()){
			parent.updatePaperSelection();
		}
	}


	///// KeyListener stuff/////
	@Override
	public void keyTyped(KeyEvent e){
		
	}
	@Override
	public void keyReleased(KeyEvent e){
		
	}
	
	@Override
	public void keyPressed(KeyEvent e){
		// Enter toggles the checks of all selected rows; consuming the event keeps the table's own
		// Enter binding from also acting on it, and labels are refreshed because toggleExperiments
		// skipped that.
		if (e.getKeyChar() == '\n'){		
			toggleExperiments();
			e.consume();
			parent.updateLabels();
		}
	}
	
	
	/**
	 * Builds one exported row of the workspace table without the extra columns (paper index, colors).
	 * A model index of -1 gives the header row. Returns null for unchecked experiments
	 * unless allLines is set.
	 */
	private String [] getWorkspaceRowArray(int modelIndex, boolean allLines){
       // Each value maps the same way: null to empty, Boolean to "X" or empty, other objects to
       // their text, and the EMPTY_CELL header or the text "false" to empty. With 13 model columns
       // and two skipped, a row has 11 fields.
       int nCol = dataModel.getColumnCount();
       ArrayList<String> row = new ArrayList<String>(nCol);
       for (int c = 0; c < nCol; c++){
          if (c == COL_Color || c == COL_PaperIndex)
             continue;
          Object obj;
          if (modelIndex == -1)
             obj = dataModel.getColumnName(c);
           else
             obj = dataModel.getValueAt(modelIndex, c);
          if (obj == null)
              obj = "";
           String value = null;
           if (obj instanceof Boolean) {
               boolean b = ((Boolean)obj).booleanValue();
               // When allLines is false, an unchecked row returns null, so unchecked experiments
               // are left out of the export.
               if (!allLines) {
                   if (!b)
                       return null; //if it's false, don't write out this experiment
               }
               if (b)
                   value = CHECK;
               else
                   value = "";
           }
           else if (obj instanceof String)
              value = (String)obj;
           else
              value = obj.toString();
              
           if (value == null || value.equals(WorkspaceTable2.EMPTY_CELL) || value.equals("false"))
               value = "";
           row.add(value);
       }
       String [] array = new String[row.size()];
       return row.toArray(array);
    }
	
	public void exportWorkspace(OutputStream out) {
       // Writes tab-separated text: the header row from index -1, then each visible row in view
       // order, so sorting and filtering shape the export. allLines is false, so unchecked
       // experiments are left out. Every field, the last one included, is followed by a tab, and
       // closing the PrintWriter also closes the given stream.
       PrintWriter writer = new PrintWriter(out);

       int unfilteredRows = getRowCount();
       boolean allLines = false;
       for (int r = -1; r < unfilteredRows; r++){
          int modelIndex = r < 0 ? -1 : convertRowIndexToModel(r);
          String [] line = getWorkspaceRowArray(modelIndex, allLines);
          if (line == null)
              continue;
          for (int c = 0; c < line.length; c++)
             writer.print(line[c]+"\t");
          writer.println();
       }
       writer.flush();
       writer.close();
    }

	
 
}
