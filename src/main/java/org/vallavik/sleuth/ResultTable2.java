/*
 * Turns a flat list of search results (one ResultObject per experiment) into a checkbox table with
 * one row per distinct paper ID, and reports row selections and checked rows back to the owning
 * ResultPanel2. setResultList is the entry point: it groups results by ID, fills the row array and
 * reloads the model, while paperIDs stays aligned with model rows so that a model index can be
 * mapped back to an ID. Counting and label methods recompute from the rows the table reports each
 * time, so they track filtering without any cached state. The paradigm and behavior columns are
 * detached or re-added by the two showFunctionalColumns methods, with the detached TableColumn
 * objects held in fields.
 */
package org.vallavik.sleuth;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.vallavik.paper2.Paper;
import org.vallavik.paperio.ResultObject;

/**
 * Table with one row per distinct VallaVik ID. Context, paradigm and behavior combine the values
 * of all of that paper's experiments.
 */
public class ResultTable2 extends PaperTable {

	private ResultPanel2 resultParent = null;	
	private TableColumn behaviorColumn = null;
	/**
	 * Both column fields are null while their columns are in the table and hold the detached
	 * column while hidden; the showFunctionalColumns methods read that null as "currently shown".
	 */
	private TableColumn paradigmColumn = null;
		
	private ArrayList<ResultObject> dataList;
	
	public ResultTable2() {

		String c[] = {"Download", "BMapID", "Year", "1st Author", "Journal", "Context", "Paradigm", "Behavior"};
		String t[] = {"Select to Download", "VallaVik ID", "Year of Publication", "First Author", "Journal", "Context", "Paradigm Class", "Behavioral Domain"};
		setColumns(c,t);

		setDataModel(new int[]{0});
		
		initColumnSizes();
		// Building an empty table here means dataModel, rowdata and paperIDs exist before any
		// search has run.
		setResultList(null);
	}
	
	public void setParent(ResultPanel2 resultPanel) {
		resultParent = resultPanel;
		// Registering the panel as a model listener lets it re-enable its download buttons
		// whenever a checkbox changes.
		dataModel.addTableModelListener(resultPanel);
	}
	
	
	/*
	 * How many experiments match here?  Warnings - this function counts up
	 * a sum each time it is called.  If looping, it will be inefficient. 
	 */
	private int getExperimentCount(boolean searchHitsOnly) {
		
		int sum = 0;
		
		int unfilteredRows = getRowCount();
		
		for (int row = 0; row < unfilteredRows; row++) {
			// Column 1 holds the paper ID string; the row index is converted so a sorted or
			// filtered view still reads the right model row.
			String paperID = (String)dataModel.getValueAt(
						convertRowIndexToModel(row), 1);
			
			ArrayList<ResultObject> paperResults = getResults(paperID);
			
			if (searchHitsOnly) {
				for (ResultObject obj : paperResults) {
					if (obj.searchHit)
						sum++;
				}
			}
			else {
				// Each call to getResults scans the whole result list, so this loop costs rows
				// times results.
				sum += getResults(paperID).size();
			}
		}
		return sum;
	}
	
	
	public int getExperimentCount() {
	    return getExperimentCount(false);
	}
	
	public int getExperimentHitCount() {
	    return getExperimentCount(true);
	}
	
	/*
	 * What text should be shown up above the table
	 */
	public String getLabel() {
		
		String label = "";
		
		int nHidden = getHiddenCount();
		if (nHidden > 0) {
			label += "Showing ";
		}
		else {
			label += "Your search returned ";
		}
		
		int nShown = getRowCount();
		if (nShown <= 0) {
			label += "no papers ";
		}
		else if (nShown == 1) {
			label += "one paper ";
		}
		else {
			label += nShown + " papers ";
		}
		
		int nExpShown = getExperimentCount();
		if (nExpShown == 0) {
			label += "no experiments ";
		}
		else {
			// With 3 papers shown, 2 hits out of 5 experiments and nothing hidden, the finished
			// label reads "Your search returned 3 papers with 2 of 5 experiments matching search
			// criteria.  Check papers to download them."
			label += "with " + this.getExperimentHitCount() + " of " + nExpShown + " experiments ";
		}

		if (nHidden > 0) {
			label += "matching filter \"" + getFilter() + "\"";
		}
		else {
			label += "matching search criteria.";
			if (nShown > 0) {
				label += "  Check papers to download them.";
			}
		}
		
		return label;
	}
	
	/*
	 * Figure out what the paper IDs of experiments are
	 */
	public static String[] getPaperID(ArrayList<ResultObject> results) {
		
		ArrayList<String> idList = new ArrayList<String>();
		
		for (int i=0; i<results.size(); i++) {
			
			ResultObject obj = results.get(i);	
			String id = ""+ obj.getBMapID();
			
			// The contains check removes duplicate IDs and keeps first-seen order, so row order
			// follows the order of the results.
			if (!idList.contains(id)) {
				idList.add(id);
			}
		}
		
		String idArray[] = new String[idList.size()];
		for (int i=0; i<idList.size(); i++) {
			idArray[i] = idList.get(i);
		}
		return idArray;
	}
	
	/*
	 * TODO make this more efficient - HashMap
	 */
	private ArrayList<ResultObject> getResults(String bmapID) {
		
		ArrayList<ResultObject> results = new ArrayList<ResultObject>();
		
		for (ResultObject obj: dataList) {
			String id = ""+ obj.getBMapID();
			// IDs are compared as strings because the table stores them as strings.
			if (id.equals(bmapID)) {
				results.add(obj);
			}
		}
		
		return results;
	}
	
	private String combine(Set<String> values) {
		
		// An empty set shows as "None" rather than a blank cell.
		if (values == null || values.size() == 0)
			return "None";
		
		String combined = "";
		for (String v : values) {
			if (combined.length() > 0) {
				combined += ", ";
			}
			combined += v;
		}
		return combined;
	}
	
	/*
	 * The set all of the fields to the data to be shown.
	 */
	public void setResultList(ArrayList<ResultObject> list) {
		if (list == null) {
			list = new ArrayList<ResultObject>();
		}
		
		reset();
		
		dataList = list;
		
		/*
		 * Find all unique paper IDs that are in the results
		 */
		paperIDs = getPaperID(list);
		// Every ID comes from the same list that dataList now holds, so getResults finds at least
		// one result for each row.
		numRows = paperIDs.length;

		rowdata = new Object[numRows][numColumns];

		ResultObject obj = null;
		for (int n = 0; n < numRows; n++) {
			// Every row starts unchecked after a new result list.
			rowdata[n][0] = Boolean.valueOf(false);
			rowdata[n][1] = paperIDs[n];

			/* look for result matching these IDs */
			ArrayList<ResultObject> results = getResults(paperIDs[n]);
			
			if (results.size()>0) {
				// Year, author and journal are taken from the paper's first experiment, assuming
				// all experiments of a paper share them.
				obj = results.get(0);
			} else obj = null;
						
			if (obj == null || !paperIDs[n].equals(""+ obj.getBMapID())) {
				/* shouldn't happen if database is working */
				System.out.println("ResultTable2.setResultList() - " + paperIDs[n] + " BMapID was not found");
			}
			
			rowdata[n][2] = obj.getYear() + " ";
			rowdata[n][3] = obj.getFirstAuthor();
			rowdata[n][4] = obj.getJournal();


			// LinkedHashSet drops repeated values across a paper's experiments but keeps their
			// first-seen order, so combine joins them in a stable order.
			Set<String> contexts = new LinkedHashSet<String>();
			Set<String> paradigms = new LinkedHashSet<String>();
			Set<String> behaviors = new LinkedHashSet<String>();
			for (ResultObject result : results) {
				if (result.context != null)
					for(String s : result.context) contexts.add(s);
				
				if (result.paradigmClass != null)
					for (String s : result.paradigmClass) paradigms.add(s);
					
				if (result.behavioralDomain != null)
					for(String s : result.behavioralDomain) behaviors.add(s); 
			}
			
			rowdata[n][5] = combine(contexts);
			rowdata[n][6] = combine(paradigms);
			rowdata[n][7] = combine(behaviors);
		}

		dataModel.setDataVector(rowdata, columnNames);
		setSortColumns(true);
		setColumnTips();
	}
	
	/*
	 * If you need to use the table for a functional type, then show
	 * the two extra columns (paradigm and behavioral domain)
	 */
	public void showFunctionalColumns(int pt) {
		
		try {
			boolean showingBehaviors = (behaviorColumn == null);
			
			// This parses as (pt == PAPER_TYPE_FUNC) == showingBehaviors, so it returns when a
			// functional type already shows the columns or a non-functional type already hides
			// them.
			if (pt == Paper.PAPER_TYPE_FUNC == showingBehaviors)
				return;
			
			if (pt != Paper.PAPER_TYPE_ANAT && pt != Paper.PAPER_TYPE_REST) {
				addColumn(paradigmColumn);
				paradigmColumn = null;
				
				addColumn(behaviorColumn);
				behaviorColumn = null;
			}
			else {
				// Column 7 is removed before column 6 so that index 6 still names the paradigm
				// column; addColumn appends at the end, so paradigm is re-added first to keep it
				// before behavior.
				behaviorColumn = this.getColumnModel().getColumn(7);
				removeColumn(behaviorColumn);
				
				paradigmColumn = this.getColumnModel().getColumn(6);
				removeColumn(paradigmColumn);
			}
					
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/*
	 * If you need to use the table for anatomical, then hide
	 * the two extra columns (paradigm and behavioral domain)
	 */
	public void showFunctionalColumns(boolean show) {
		
		try {
			boolean showingBehaviors = (behaviorColumn == null);
			
			if (show == showingBehaviors)
				return;
			
			if (!show) {
				behaviorColumn = this.getColumnModel().getColumn(7);
				removeColumn(behaviorColumn);
				
				paradigmColumn = this.getColumnModel().getColumn(6);
				removeColumn(paradigmColumn);
			}
			else {
				addColumn(paradigmColumn);
				paradigmColumn = null;
				
				addColumn(behaviorColumn);
				behaviorColumn = null;
			}
					
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void redoPaperIDs() {
		for (int i=0; i<numRows; i++) {
			// Reloads the ID cache from the model so paperIDs[i] matches model row i again;
			// getSelected and valueChanged index paperIDs with model rows.
			paperIDs[i] = (String)dataModel.getValueAt(i, 1);
		}
	}
	
	public void setSelectedAll(boolean selected) {
		Boolean bool = Boolean.valueOf(selected);
		int unfilteredRows = getRowCount();
		
		for (int row = 0; row < unfilteredRows; row++) {
			// Only rows the table reports are changed, with each converted to its model row.
			dataModel.setValueAt(bool, convertRowIndexToModel(row), 0);
		}
	}
	

	
	/*
	 * Find the strings that need to be downloaded
	 */
	public Vector<String> getSelected() {
		
		Vector<String> v = new Vector<String>();

		int unfilteredRows = getRowCount();
		for (int row = 0; row < unfilteredRows; row++) {
			int index = convertRowIndexToModel(row);
			Object value = dataModel.getValueAt(index, 0);
			// A null checkbox value ends the scan, so rows after it are not checked.
			if (value == null) break;
			boolean selected = ((Boolean) value).booleanValue();
			if (selected) {
				/*
				 * Return the paper IDs, not the rows.  So it assumes that
				 * everything hasn't been shifted around like pieces on a puzzle.
				 */
				v.addElement(paperIDs[index]);
			}
		}
		
		// Callers get null, not an empty vector, when nothing is checked, and must test for it.
		if (v.size()==0)
			v = null;
		
		return v;
	}


	@Override
	public void initColumnSizes() {
		
		TableColumn column = null;

		TableColumnModel c = getColumnModel();
		int i = c.getColumnCount();
		// Each guard stops sizing once the column count runs out, so widths apply only to columns
		// that exist.
		if (i < 0)
			return;

		column = getColumnModel().getColumn(0);
		column.setPreferredWidth(75);
		column.setMaxWidth(100);

		if (i < 1)
			return;

		column = getColumnModel().getColumn(1);
		column.setPreferredWidth(75);
		column.setMaxWidth(125);

		if (i < 2)
			return;

		column = getColumnModel().getColumn(2);
		column.setPreferredWidth(50);
		column.setMaxWidth(75);

		if (i < 3)
			return;

		column = getColumnModel().getColumn(3);
		column.setPreferredWidth(90);

		if (i < 4)
			return;

		column = getColumnModel().getColumn(4);
		column.setPreferredWidth(350);

		if (i < 5)
			return;

		column = getColumnModel().getColumn(5);
		column.setPreferredWidth(150);

		if (i < 6)
			return;
		
		column = getColumnModel().getColumn(6);
		column.setPreferredWidth(150);
		
		if (i < 7)
			return;
		
		column = getColumnModel().getColumn(7);
		column.setPreferredWidth(180);

		// Turning off auto-creation stops setDataVector from rebuilding the columns, which would
		// undo these widths and bring back hidden columns; it is reached only when all eight
		// columns exist.
		setAutoCreateColumnsFromModel(false);
	}

	
	/*
	 * Function must detect when rows are clicked, and show the HTML links.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {

		super.valueChanged(e);
		
		if (resultParent == null) return;
		
		int rows[] = getSelectedRows();

		if (!e.getValueIsAdjusting()) {

			if ((rows == null || rows.length < 1) && resultParent != null) {
				// An empty selection sends null here and then an empty array below; both make the
				// panel show its "No papers are selected." message.
				resultParent.updatePaperSelection(null);
			}

			int[] bmapID = new int[rows.length];
			for (int i = 0; i < rows.length; i++) {
				// Selected view rows are mapped to model rows and their string IDs parsed to ints,
				// which the panel matches against each result's BMapID.
				bmapID[i] = Integer.valueOf(paperIDs[convertRowIndexToModel(rows[i])]); 
			}

			if (resultParent != null)
				resultParent.updatePaperSelection(bmapID);
		}
	}
}
