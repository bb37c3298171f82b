package org.vallavik.sleuth;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.vallavik.gui.ColumnButtonScrollPane;
import org.vallavik.gui.ScrollHtml;
import org.vallavik.gui.ScrollList;
import org.vallavik.gui.SearchField;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.PaperToHtml;
import org.vallavik.paperio.ResultObject;

/**
 * This is a panel that shows the results returned from a Search Requests after
 * it has been converted into a series of ResultObjects.  It shows the contents
 * of these in a ResultTable2 object.
 * 
 */
public class ResultPanel2 
extends JPanel
implements ActionListener, ListSelectionListener, TableModelListener {

	/* Main component of SLEUTH */
	private SleuthFrame sleuth;
	
	private JPanel buttonPanel;
	private JPanel descriptionPanel;
	private JLabel descriptionLabel;
	private JLabel hiddenLabel;
	private JButton butDownloadSelected;
	private JButton butDownloadAll;
	private JButton butClear;
	private SearchField searchField;
	
	private ArrayList<ResultObject> resultList;
		
	/* parameters describing the current selected state of the table */
	private int[] papers;
	/**
	 * papers holds the VallaVik IDs of the selected table rows, as ResultTable2.valueChanged
	 * passes them. parts holds indices into listItems.
	 */
	private int[] parts;
	
	/* Object to convert paper data to HTML */
	PaperToHtml htmler;
		
	/* table to show the data about the experiment results to a user */
	private ResultTable2 table;	
	private ScrollList list;	
	private ScrollHtml html;
	private JSplitPane split;
	
	/* 
	 * When items in the table/list are selected, GUI regenerates the HTML
	 * to show what is selected.  This finds and detects these selections.
	 */
	private boolean listListenerDisabled = false;
	
	/**
	 * This must mirror the entries in list at all times, because parts holds indices into it. A
	 * stale copy would map a selection to the wrong section.
	 */
	private String[] listItems;


	private final String LIST_CITATION = "Citation";
	private final String LIST_PROSE = "Prose Description";
	private final String LIST_EXP = "Experiment Info";

	/*
	 * Are we running in TACC, and if so, should we download locally?
	 */
	private boolean tacc;
	
	/*
	 * Build a panel for showing the results of a VallaVik search 
	 */
	ResultPanel2(SleuthFrame frame) {
			
		sleuth = frame;
				
		setLayout();
	}
	
	public void setTacc(boolean enabled) {
		tacc = enabled;
	}
	
	/*
	 * Set up the layout of the Panel.
	 */	
	private void setLayout() {

		butDownloadSelected = new JButton("Download Checked");	
		butDownloadSelected.addActionListener(this);
		
		butDownloadAll = new JButton("Download All");
		butDownloadAll.addActionListener(this);
		
		butClear = new JButton("Clear Results");
		butClear.addActionListener(this);
		
		hiddenLabel = new JLabel("");
		
		searchField = new SearchField("Filter Results");
		searchField.addActionListener(this);
		
		buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0f;
		
		// Columns in order: 0 Clear, 1 and 4 spacers, 2 filter field, 3 hidden-count label, 5 and
		// 6 download buttons. Spare width is shared by weightx: 20 for the field, 10 per spacer, 1
		// per button.
		gbc.gridx = 0;
		buttonPanel.add(butClear, gbc);
		gbc.gridx = 5;
		buttonPanel.add(butDownloadSelected, gbc);
		gbc.gridx = 6;
		buttonPanel.add(butDownloadAll, gbc);
		
		gbc.weightx = 10f;
		gbc.gridx = 1;
		buttonPanel.add(new JPanel(), gbc);
		gbc.gridx = 4;
		buttonPanel.add(new JPanel(), gbc);
		
		gbc.weightx = 20f;
		gbc.gridx = 2;
		buttonPanel.add(searchField, gbc);
		
		gbc.gridx = 3;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0f;
		buttonPanel.add(hiddenLabel, gbc);
		
		descriptionLabel = new JLabel();
		descriptionPanel = new JPanel();
		descriptionPanel.setLayout(new BorderLayout());
		descriptionPanel.add(descriptionLabel, BorderLayout.CENTER);
		
		table = new ResultTable2();
		table.setParent(this);
		ColumnButtonScrollPane tmp_p = new ColumnButtonScrollPane(table);	
		
		list = new ScrollList();
		list.addListSelectionListener(this);
		// This runs before html is created below, so updateView must tolerate a null html here.
		resetList();

		
		/* constraints for the top panel */
		JPanel top = new JPanel(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.fill = GridBagConstraints.BOTH;
		grid.weighty = 1.0;
		grid.gridx = 0;
		grid.gridy = 0;
		grid.weightx = 7;
		top.add(tmp_p, grid);
		grid.weightx = 1;
		grid.gridx = 1;
		top.add(list, grid);
		html = new ScrollHtml("This is where all the pretty HTML in PaperView will be shown...");
		
		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, top, html);
		// A resize weight of 1.0 hands all extra height to the top (table and list) side.
		split.setResizeWeight(1.0);
		split.setDividerLocation(0.50f); 
		split.setEnabled(true);
		split.setOneTouchExpandable(true);
		
		htmler = new PaperToHtml();
		
		/* constraints for the big panel with all sub panels added in */
		this.setLayout(new BorderLayout());
		this.add(descriptionPanel, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		
		/* set up the labels, etc, for the first time */
		updateResultLabel();
		updateHiddenLabel();
		updateButtons();
		updateListSelection(list.getSelectedIndices());
	}
	
	/*
	 * Move the split pane divider to about a third of this panel's height
	 */
	public void resizeSplitPanes() {
		
		int height = split.getSize().height;  // panel height
		// For example, a 600 px high split gives a divider at 198.
		int half = (int)(height * 0.33f); // a third of the total
		
		/* a third of the space for the table, the rest for the HTML */
		split.setDividerLocation(half);
	}
	
	/*
	 * Update the label that shows what that main table contains.
	 */
	public void updateResultLabel() {
		
		descriptionLabel.setText(table.getLabel());
	}
	
	/*
	 * Update the label that shows what has been hidden
	 */
	public void updateHiddenLabel() {
		int nHidden = table.getHiddenCount();
		if (nHidden == 0) {
			// Spaces rather than an empty string keep the label's preferred width above zero.
			hiddenLabel.setText("                ");
		}
		else {
			hiddenLabel.setText("Hiding " + nHidden + " papers ");
		}
	}
	
	/*
	 * Make sure that the download button is available if there is 
	 * something to download.  Same with the clear button.
	 */
	public void updateButtons() {
		
		// Clear is possible even if table is empty but a filter is set.
		butClear.setEnabled((getResultCount() > 0 || searchField.getText().length() >0 )? true : false );
		
		butDownloadAll.setEnabled((table.getRowCount() > 0)? true : false);
		
		Vector<String> selectedIDs =  table.getSelected();
		
		// getSelected returns null, not an empty vector, when nothing is checked.
		butDownloadSelected.setEnabled((selectedIDs != null && selectedIDs.size() > 0) ? true : false );
	}
	
	/*
	 * If the user switches from anatomical to functional
	 * or vice versa, we'll need to add or remove the behavioral
	 * and paradigm columns.
	 */
	public void setVBM(boolean vbm) {
		table.showFunctionalColumns(!vbm);
	}
	
	/*
	 * Show or hide the functional columns to suit this paper type
	 */
	public void setPaperType(int pt) {
		table.showFunctionalColumns(pt);
	}
	
	/*
	 * Enable of disable all of the checkboxes
	 */
	public void selectAll(boolean select) {
		table.setSelectedAll(select);
	}
	
	/*
	 * How big is the result list?
	 */
	public int getResultCount() {
		// resultList is null until the first search. The catch turns that into a count of 0.
		try {
			return resultList.size();
		}
		catch (Exception e) {
			return 0;
		}
	}
	
	/*
	 * Erase the results and reset the screen.
	 */
	public void clearResults() {
		
	    if (resultList != null) {
			resultList.clear();
	    }
	    
		// The listener is detached while the model is rebuilt so tableChanged does not fire
		// mid-rebuild. It is re-attached straight after, keeping the single registration made by
		// setParent.
		table.dataModel.removeTableModelListener(this);
		// resultList may still be null here. setResultList treats null as an empty list.
		table.setResultList(resultList);
		table.dataModel.addTableModelListener(this);
		
		searchField.clear();
		
		table.repaint();
	}
	
	/*
	 * Return the result list for other people to use.
	 */
	public ArrayList<ResultObject> getResultData() {
		return resultList;
	}
	
	/*
	 * Show a new set of search results in the table.
	 */
	public void setSearchResult(ArrayList<ResultObject> results) {
		
		resultList = results;
		table.setResultList(resultList);

		searchField.clear();
		
		// if valid results are presented, display the result panel
		if ( table.getRecordCount() > 0 ) {
			sleuth.show(13);		
		}	
		
		// This restores all three sections and selects Citation. Prose Description is then dropped
		// for non-functional paper types.
		resetList();
		if (sleuth.getPaperType() != Paper.PAPER_TYPE_FUNC) {
			removeListElement(LIST_PROSE);
		}
	}

	/*
	 * Delete all selected items, and reset the selection to its initial state
	 */
	private void resetList() {
		
		// This suppresses valueChanged while the list is changed in code. resetListSelection then
		// pushes the selection through updateListSelection directly.
		listListenerDisabled = true;

		listItems = new String[]{
			LIST_CITATION,
			LIST_PROSE,
			LIST_EXP};
		
		list.setItems(listItems);
		list.setRows(list.getItemCount());
		// 20 px per row, so three entries give a minimum height of 60.
		list.setMinimumSize(new Dimension(50, 20*list.getItemCount()));
		
		resetListSelection();
		listListenerDisabled = false;
	}

	/*
	 * Remove anything from the scroll list that has this name
	 */
	private void removeListElement(String listElement) {
		
		int index = list.getIndexOf(listElement);
		if (index == -1) return;
		
		listListenerDisabled = true;
		
		list.removeItemAt(index);
		
		int rows = list.getItemCount();
		list.setRows(rows);
		list.setMinimumSize(new Dimension(50, 20*rows));

		resetListSelection();
		// After a removal the indices shift. Without Prose, index 1 becomes Experiment Info, so
		// listItems is re-read from the list.
		listItems = list.getItems();
		
		listListenerDisabled = false;
	}
	
	private void resetListSelection() {
		list.setSelectedIndex(0);		
		
		int first[] = new int[]{0};
		updateListSelection(first);
	}
	
	/*
	 * Functions which figure out what needs to get regenerated
	 * when the various components are triggered.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		if(obj.equals(split)) 
			System.err.println("split pane action detected");
			
		// The if/else below is the whole body of this if.
		if(obj.equals(butDownloadSelected))
			if (tacc) {
				startLocalDownload();
			}
			else {
				startDownload();
			}
		
		if(obj.equals(butDownloadAll)) {
			// Only rows in the view are checked, so papers hidden by the filter are not
			// downloaded.
			table.setSelectedAll(true);
			
			if (tacc)
				startLocalDownload();
			else
				startDownload();
		}	
		
		if(obj.equals(butClear)) {
			clearResults();
		}	
		
		if (obj.equals(searchField)) {
			// Filtering changes the shown rows, so the label, hidden count and buttons are all
			// refreshed.
			table.filter(searchField.getText());
			
			updateResultLabel();
			updateHiddenLabel();
			updateButtons();
		}
	}
	

	/*
	 * Function must detect which rows are selected
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (listListenerDisabled) return;
		
	    int[] selected = list.getSelectedIndices();

	    // Acts only on the final event of a drag or multi-step selection.
	    if (!e.getValueIsAdjusting()) {
	    	updateListSelection(selected);
	    }
	}	
		
	/*
	 * Modify the view so that it only shows the papers that have just been selected.
	 */
	public void updatePaperSelection(int[] selectedPapers) { 
		papers = selectedPapers; 
		updateView();
	}
	
	/*
	 * Modify the view so that it only shows the parts of the papers that have just been selected.
	 */
	public void updateListSelection(int[] selectedParts) {
		parts = selectedParts; 
		updateView();
	}
	
	/*
	 * The table data has changed, so reset the buttons
	 */
	@Override
	public void tableChanged(TableModelEvent tm) {
		updateButtons();
	}
	
	/*
	 * Generate the views for all of the selected fields
	 */
		public void updateView() {

			// Both a paper and a section must be selected. The html null checks cover the call
			// made during setLayout, before html exists.
			if (papers == null || papers.length == 0) {
				if (html != null) {
					html.setText("No papers are selected.");
				}
				return;
			}
			if (parts == null || parts.length ==0 ) {
				if (html != null) {
					html.setText("No subparts of papers are selected.");
				}
				return;
			}

			html.setText("Processing HTML...");

			boolean citation = false;
			boolean prose = false;
			boolean expInfo = false;				

			for (int i=0; i<parts.length; i++) {
				try{

					// An index outside listItems is printed and skipped; the other parts are still
					// processed.
					String item = listItems[parts[i]];


					if (LIST_CITATION.equals(item)) citation = true;

					if (LIST_PROSE.equals(item)) prose = true;

					if (LIST_EXP.equals(item)) expInfo = true;

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			int listSize = 0;

			if (resultList != null) {
				listSize = resultList.size();
			}

			// clear the HTML
			String s = "";

			for (int p=0; p<papers.length; p++) {

				// display paper ID which is the VallaVikID in the result list
				s = s +"<b>Paper #"+ papers[p] + "</b><ul>";		

				// find all of the experiments that are related with the paper
				ArrayList<ResultObject> exp = new ArrayList<ResultObject>();
				// All result objects with this VallaVik ID are collected, since one paper can hold
				// several experiments.
				for (int i=0; i<listSize; i++) {
					
					ResultObject obj = resultList.get(i);
					if (obj.getBMapID() == papers[p]) {
						exp.add(obj);
					}
				}
				
				if (exp.size() <= 0) {
					System.out.println("ResultPanel2.updateView() - why did no experiments match?");
					s = s + "</ul><br>";
					continue;
				}
				
				// the citation and prose are taken from the first experiment of the paper
				ResultObject obj = exp.get(0);
				
				/* write things into a string */
				if (citation) {

					s = s + "<li><b>Citation</b><br>";
					s = s + PaperToHtml.writeCitation(obj.citation);
					s = s + "<br></li>";
				}
				if (prose) {
					s = s + "<li><b>Prose Description</b><br>";
					s = s + PaperToHtml.writeProseDescription(obj.prose);
					s = s + "<br><br></li>";
				}
				if (expInfo) {
					s = s + "<li><b>Experiments</b>";
					s = s + htmler.writeExperimentInfo(exp);
					s = s + "<br></li>";
				}

				s = s + "</ul><br>";
			}
			html.setText(s);
			return;
	}
	
	
	/*
	 * Download everything on the checklist.
	 */
	
	public void startDownload() {
		
		// check internet connection first
    	if(!sleuth.isInternetOK()) {
    		// Inform the user that the papers cannot be downloaded to the workspace
    		sleuth.showInternetError("Downloading papers");
    		return;
    	}

		List<String> ids = table.getSelected();
		
		// getSelected returns null when no box is checked.
		if (ids == null || ids.size()<=0) {
			System.out.println("ResultPanel2.startDownload() - no papers to download");
			return;
		}
			
		boolean okay;
		
		  // download the papers listed as active in the table
		  okay = sleuth.downloadIDs((Vector)ids);

		  if (!okay) {
		    return;
		  }
		  

		/* set activity states */
		for (int dl = 0; dl < ids.size(); dl++) {
			
			String num = ids.get(dl);
			// The IDs are the decimal strings that ResultTable2 built from getBMapID.
			int id = Integer.parseInt(num);
			LocalPaper paper = sleuth.getPaperByID(id);
			
			if (paper == null)
				System.out.println("ResultPanel2: Failed to find " + num + " in workspace");
			
			// setActivity logs and returns on a null paper, so one missing paper does not stop the
			// loop.
			setActivity(paper);
		} 
		
		/* rebuild the table, including the new experiments */
		sleuth.rebuildWorkspace();
		sleuth.updatePlotLocations();
		sleuth.show(14);
	}
	
	
	/*
	 * Download the checked papers, to the local workspace when running at TACC.
	 * 
	 * Note: the internet connection is not checked here.
	 */
	public void startLocalDownload() {

		List<String> ids = table.getSelected();
		
		// getSelected returns null when no box is checked.
		if (ids == null || ids.size()<=0) {
			System.out.println("ResultPanel2.startLocalDownload() - no papers to download");
			return;
		}
		
		boolean okay = false;		
		// The two-argument downloadIDs is used only when tacc is set.
		if (tacc) {
			okay = sleuth.downloadIDs((Vector)ids, tacc);
		}
		else {
			okay = sleuth.downloadIDs((Vector)ids);
		}

		if (!okay) {
			return;
		}
		  
		/* set activity states */
		for (int dl = 0; dl < ids.size(); dl++) {
			
			String num = ids.get(dl);
			int id = Integer.parseInt(num);
			LocalPaper paper = sleuth.getPaperByID(id);
			
			if (paper == null)
				System.out.println("ResultPanel2: Failed to find " + num + " in workspace");
			
			setActivity(paper);
		} 
		
		sleuth.rebuildWorkspace();
		sleuth.updatePlotLocations();
		sleuth.show(14);		
	}
		
	/**
	 * Marks a workspace paper active, then sets each experiment that appears in resultList to that
	 * result's search-hit flag.
	 */
	private void setActivity(LocalPaper p) {
		if (p == null) {
			System.err.println("ResultPanel2.setActivty(null)");
			return;
		}
		
		p.setActive(true);
		
		/* which experiment is searched for? */
		int bmap = p.getBMapID();
		for (int i=0; i<resultList.size(); i++) {
			ResultObject obj = resultList.get(i);
			

			if (bmap == obj.getBMapID()) {
				
				/* double check - make sure number/name matches */
				int expID = obj.getExperimentID();
				
				// A negative ID means the result carries no experiment number. It is recovered by
				// matching the experiment name within the paper.
				if (expID < 0) {
					// this may be false for search results
					
					/* If it really is, find the expID by matching the name. */
					for (int e=0; e<p.getCount(); e++) {
						String name = p.getExperimentName(e); 
						if (obj.getName().equals(name)) {
							// Experiment IDs are 1-based and setActive takes a 0-based index. A
							// name found at index 2 gives expID 3, then setActive(2, ...).
							expID = e+1; // yes, this +1 is necessary
							// Storing the recovered ID on the result lets later calls skip the
							// name search.
							obj.expID = expID;
							break;
						}
					}
				}
				/* set each experiment within the record */
				p.setActive(expID - 1, obj.isSearchHit());
			}		
		}		
	}

	/**
	 * This sets the same flag as setTacc.
	 */
	public void setLocalDownload(boolean enabled) {
		tacc = enabled;
	}

	
}
