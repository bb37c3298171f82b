/*
 * Swing panel that lists workspace papers in a WorkspaceTable2 beside a list of paper subparts,
 * and renders the chosen subparts of every paper with selected experiments as HTML in the lower
 * half of a split pane. Selection changes in either the table or the list lead to updateView. The
 * Remove, search and View Plot controls are handled in actionPerformed, which calls the owning
 * SleuthFrame or the table. filterActivation sets experiment and focus activity from the frame's
 * ROI and label filters. listListenerDisabled is raised around every programmatic list change so
 * that those changes do not trigger a re-render.
 */
package org.vallavik.sleuth;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.vallavik.gui.ColumnButtonScrollPane;
import org.vallavik.gui.ScrollHtml;
import org.vallavik.gui.ScrollList;
import org.vallavik.gui.SearchField;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.obj.ExperimentInfo;
import org.vallavik.paperio.obj.PaperInfo;
import org.vallavik.paperio.obj.RegionInfo;
import org.vallavik.util.Foci;

/** Workspace Panel
 */
public class WorkspacePanel extends JPanel
	implements ActionListener, ListSelectionListener {

	/*---------------------------------------------------------------
	/* Instance Variables
	/*---------------------------------------------------------------*/

	private SleuthFrame frame;
	/**
	 * Holds the papers' rows and their selection, filter text, hidden count and description label;
	 * most work in this panel is delegated to it.
	 */
	private WorkspaceTable2 table2;
	private ScrollList list;
	private ScrollHtml html;
	private boolean usePlot = true; // default is to draw plot
	private JSplitPane split;

	/**
	 * Labels currently shown in the list; updateView maps selected list indices into this array,
	 * so it is refreshed whenever items are added or removed.
	 */
	private String[] listItems;
	/**
	 * True while the list is being changed in code, so that valueChanged ignores the selection
	 * events this fires.
	 */
	private boolean listListenerDisabled;
	
	private JLabel descriptionLabel;
	private JLabel hiddenLabel;
	private JButton viewPlot;
	private JButton remove;
	private JComboBox<String> removeOptions;
	private SearchField searchField;
	
	/**
	 * Last list passed to setPapers; read only by updateList to decide whether the Sessions and
	 * Subjects entries stay.
	 */
	private ArrayList<LocalPaper> papers;
	/**
	 * Chooses the item set in resetList; a value other than the functional, anatomical or resting
	 * types leaves listItems unchanged.
	 */
	private int paperType = Paper.PAPER_TYPE_FUNC; // default

	Colors colors;

	/*---------------------------------------------------------------
	/* Constructor
	/*---------------------------------------------------------------*/

	public WorkspacePanel(SleuthFrame parent) {
		frame = parent;
		// Read once; when false the table drops its colours, and setLayout adds neither the View
		// Plot button nor the right-hand spacer.
		usePlot = frame.usePlot();
		colors = frame.getColors();

		descriptionLabel = new JLabel();
		hiddenLabel = new JLabel();
		searchField = new SearchField("Filter Workspace");
		searchField.addActionListener(this);

		viewPlot = new JButton("View Plot");
		viewPlot.addActionListener(this);

		remove = new JButton("Remove");
		remove.addActionListener(this);
		String[] items = { "All Papers", "Unplotted Papers" };
		removeOptions = new JComboBox<>(items);

		// Must exist before setLayout, which wraps it in the scroll pane.
		table2 = new WorkspaceTable2(this);
		if (!usePlot) {
			table2.removeColors();
		}

		setLayout();
	}

	/**
	 * Changes the table columns at once, but the list items change only on the next resetList,
	 * which runs when setPapers is called.
	 */
	public void setPaperType(int type){
		paperType = type;
		table2.showFunctionalColumns(type);
	}
	
	/*----------------------------------------------------------------
	/* Setters / Getters
	/*----------------------------------------------------------------*/

	/**Writes the workspace to the given stream.*/
	public void exportWorkspace(OutputStream out){
		table2.exportWorkspace(out);
	}
	
	/**Updates the 3D plot locations of all papers in the workspace. */
	public void updateLocations(){
		table2.updateLocations();
	}
	public void updateLocations(int paperIndex, int expIndex){
		table2.updateLocations(paperIndex, expIndex);
	}

	
	/**Updates the 2D plot locations of all papers in the workspace and
	 * refreshes the labels. */
	public void updatePlotLocations(){
		frame.updatePlotLocations();
		updateLabels();
	}
	
	public LocalPaper getPaper(int index) {
		return frame.getPaper(index);
	}

	/**Returns the total number of papers currently in the workspace*/
	public int getPaperCount(){
		return frame.getPaperCount();
	}
	

	/**
	 * papers must be assigned before updateList, which iterates over it.
	 */
	public void setPapers(ArrayList<LocalPaper> newPapers) {
		papers = newPapers;
		table2.setWorkspace(newPapers);

		updateList();
		updateLabels();
	}

	public Color getColor(int index) {
		return colors.getColor(index);
	}

	public void setSelectedAll(boolean selected) {
		table2.setSelectedAll(selected);
	}

	/*----------------------------------------------------------------
	/* Set up the Panels
	/*----------------------------------------------------------------*/

	private void setLayout() {

		ColumnButtonScrollPane tmp_s = new ColumnButtonScrollPane(table2);

		list = new ScrollList();
		list.addListSelectionListener(this);
		resetList();

		JPanel top = new JPanel(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.fill = GridBagConstraints.BOTH;
		grid.weighty = 1;
		grid.gridwidth = 1;
		grid.gridx = 0;
		grid.gridy = 1;

		// GridBag shares extra width by weight, so the table gets about 7/8 of it and the list
		// 1/8.
		grid.weightx = 7;
		top.add(tmp_s, grid);
		grid.weightx = 1;
		grid.gridx = 1;
		top.add(list, grid);

		html = new ScrollHtml(
			"This is where all the pretty HTML in PaperView will be shown...");

		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,false,top, html);
		split.setDividerLocation(0.5);

		JPanel buttons = new JPanel(new GridBagLayout());
		grid = new GridBagConstraints();
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.insets = new Insets(5, 5, 5, 5);
		
		// Centers the searchField text box.
		grid.weightx = 10;
		grid.gridx = 2;
		JPanel emptySpace = new JPanel();
		buttons.add(emptySpace, grid);
		grid.gridx = 5;
		if (usePlot) buttons.add(new JPanel(), grid);

		grid.gridx = 3;
		grid.weightx = 20;
		buttons.add(searchField, grid);

		grid.weightx = 1;
		grid.gridx = 4;
		// NONE keeps the hidden label at its preferred width rather than stretching it.
		grid.fill = GridBagConstraints.NONE;
		buttons.add(hiddenLabel, grid);
		grid.fill = GridBagConstraints.HORIZONTAL;

		grid.gridx = 6;
		if (usePlot) buttons.add(viewPlot, grid);

		grid.gridx = 0;
		buttons.add(remove, grid);
		
		grid.gridx = 1;
		buttons.add(removeOptions, grid);
		
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
		add(descriptionLabel, BorderLayout.NORTH);
		add(buttons, BorderLayout.SOUTH);

		// html now exists, so this draws the first content of the HTML pane.
		updateListSelection();
	}
	
	/**Called to reset the split pane on this panel so that the top panel 
	 * takes up a third of the height.*/
	public void resizeSplitPanes(){
		// For example, a height of 600 gives 198 pixels; the cast truncates.
		int half = (int) (split.getSize().height * 0.33F);
		split.setDividerLocation(half);
	}

	/*----------------------------------------------------------------
	/* Listeners, Handlers
	/*----------------------------------------------------------------*/

	public void actionPerformed(ActionEvent e) {
		// Each source is tested with its own if, and each branch acts only on its own control.
		Object obj = e.getSource();

		if (viewPlot.equals(obj)) {
			frame.show(15);
		}
		if (remove.equals(obj)) {
			// These strings must match the combo box items built in the constructor.
			String item = (String) removeOptions.getSelectedItem();
			if(item.equals("All Papers")){
				frame.removeAllPapers();
			}
			if(item.equals("Unplotted Papers")){
				frame.removeUnplottedPapers();
			}
		}
		if(searchField.equals(obj)){
			// Filtering changes the hidden count, so the labels and the frame's workspace menus
			// are refreshed as well.
			table2.filter(searchField.getText());
			updateLabels();
			frame.updateWorkspaceMenus();
		}
	}

	public void updateLabels(){
		descriptionLabel.setText(table2.getLabel());
		int nHidden = table2.getHiddenCount();
		if(nHidden == 0){
			// A row of spaces rather than an empty string, so the label keeps some width when
			// nothing is hidden.
			hiddenLabel.setText("                  ");
		}else{
			hiddenLabel.setText("Hiding " + nHidden + " experiments");
		}
	}
	
	private void updateList() {
		// Saved as values, not indices, because resetList and removeListElement can shift
		// positions; the old values are reselected by name afterwards.
		Object[] values = list.getSelectedValues();
		resetList();

		boolean sessions = false;
		boolean subjects = false;
		for (int p = 0; p < papers.size(); p++) {
			LocalPaper lp = (LocalPaper) papers.get(p);
			// Null entries are skipped; a single paper with sessions or subjects keeps that entry.
			if (lp != null) {
				if (lp.hasSessions())
					sessions = true;
				if (lp.hasSubjects())
					subjects = true;
			}
		}
		// Remove list elements as necessary
		if (!sessions) { removeListElement("Sessions"); }
		if (!subjects) { removeListElement("Subjects"); }

		listListenerDisabled = true;
		list.setSelectedValues(values);
		int[] selected = list.getSelectedIndices();
		// If none of the saved values survive, the first item is selected.
		if (selected.length < 1) {
			list.setSelectedIndex(0);
		}
		listListenerDisabled = false;
	}

	private void resetList() {
		listListenerDisabled = true;
		// The functional set has 9 items and the other set has 7; each row reserves 20 pixels of
		// minimum height, so 9 items give 180.
		if (paperType == Paper.PAPER_TYPE_FUNC) {
			listItems = new String[] { "Citation", "Submitter", "Prose Description", "Subjects", "Conditions",
					"Sessions", "Imaging", "Experiments", "Results Synopsis" };
		} else if (paperType == Paper.PAPER_TYPE_ANAT
				|| paperType == Paper.PAPER_TYPE_REST) {
			listItems = new String[] { "Citation", "Submitter", "Subjects", "Sessions", "Imaging",
					"Experiments", "Abstract" };
		}
		list.setItems(listItems);
		list.setRows(list.getItemCount());
		list.setMinimumSize(new Dimension(50, 20 * list.getItemCount()));
		list.setSelectedIndex(0);
		listListenerDisabled = false;
	}

	/**
	 * Does nothing if the label is absent; otherwise the selection returns to index 0 and
	 * listItems is reread from the list so that indices stay aligned.
	 */
	private void removeListElement(String listElement) {
		int index = list.getIndexOf(listElement);
		if (index == -1)
			return; // no action to take

		listListenerDisabled = true;
		list.removeItemAt(index);
		int rows = list.getItemCount();
		list.setRows(rows);
		list.setMinimumSize(new Dimension(50, 20 * rows));
		list.setSelectedIndex(0);
		listItems = list.getItems();
		listListenerDisabled = false;
	}

	public void valueChanged(ListSelectionEvent e) {
		if (listListenerDisabled)
			return;
		// Renders only once the selection has settled, not on each intermediate adjusting event.
		if (!e.getValueIsAdjusting()) {
			updateListSelection();
		}
	}

	public void updateListSelection() {
		updateView();
	}

	public void updatePaperSelection() {
		updateView();
	}

	private void updateView() {
		// html stays null until setLayout creates it.
		if (html == null) {
			return;
		}

		int nSelected = table2.getSelectedRowCount();
		if (nSelected == 0) {
			html.setText("No papers are selected.");
			return;
		}

		int[] parts = list.getSelectedIndices();
		if (parts == null || parts.length == 0) {
			html.setText("No subparts of papers are selected.");
			return;
		}

		String s = "";
		String blank = "Unknown<br>";
		// Indexed by paper and then by experiment; the outer index is passed to getPaper, so it
		// must follow the frame's paper order.
		boolean[][] selectedExperiments = table2.getSelectedExperiments();

		for (int p = 0; p < selectedExperiments.length; p++) {
			// Skip unselected papers
			int count = 0;
			for (boolean hit : selectedExperiments[p]) {
				if (hit) {
					count++;
				}
			}
			if (count == 0) {
				continue;
			}

			LocalPaper local = getPaper(p);
			int id = local.getBMapID();
			// A BMap ID of 0 is labelled as imported data.
			if (id == 0) {
				s+= "<b>Imported Data</b><ul>";
			} else {
				s+= "<b>Paper #" + id + "</b><ul>";
			}

			for (int j = 0; j < parts.length; j++) {
				// Out-of-range list indices are skipped rather than read from listItems.
				if (parts[j] < 0 || parts[j] >= listItems.length) {
					continue;
				}

				String current = listItems[parts[j]];
				String htmlC;

				if ("Citation".equals(current)) {
					htmlC = local.getCitationHtml();
				} else if ("Submitter".equals(current)) {
					htmlC = local.getSubmitterHtml();
				} else if ("Prose Description".equals(current)) {
					htmlC = local.getProseHtml();
				} else if ("Analysis".equals(current)
						|| "Imaging".equals(current)) {
					htmlC = local.getTemplateHtml();
				} else if ("Subjects".equals(current)) {
					htmlC = local.getSubjectHtml();
				} else if ("Conditions".equals(current)) {
					htmlC = local.getConditionHtml();
				} else if ("Sessions".equals(current)) {
					htmlC = local.getSessionHtml();
				} else if ("Results Synopsis".equals(current) || "Abstract".equals(current)) {
					htmlC = local.getResultsHtml();
				} else if ("Experiments".equals(current)) {
					htmlC = "";
					// Each selected experiment gets its own ol that starts at e+1, so it keeps its
					// position number; for example, index 2 is shown as item 3.
					for (int e = 0; e < selectedExperiments[p].length; e++) {
						if (selectedExperiments[p][e]) {
							htmlC += "<ol start=" + (e+1) + ">"; // open with selected experiment's number
							htmlC += local.getExperimentHtml(e);
							htmlC += "</ol>";
						}
					}
				} else {
					System.err.println("WorkspacePanel.updateView - unknown part: " + current);
					continue;
				}

				s+= "<li><b>" + current + "</b><br>";
				// A part with no content is shown as "Unknown".
				if ("".equals(htmlC)) {
					s+= blank;
				} else {
					s+= htmlC;
				}
				s+= "<br></li>";
			}
			s+= "</ul><br>";
		}
		html.setText(s);
	}

	/**
	 * With info null, getExpInfo throws and the exception is caught, so each experiment starts
	 * active before the location filters run.
	 */
	public void filterLocations(){
		for(int i = 0; i < (frame.getPaperCount()); i++){
			filterActivation(frame.getPaper(i), null);
		}
	}

	/**
	 * Per experiment, sets a starting activity, then tests each active focus against the ROI
	 * filter and then the label filter, and finally deactivates experiments left with no active
	 * foci.
	 */
	private void filterActivation(LocalPaper paper, PaperInfo info) {

		int nExp = paper.getCount();
		for (int i = 0; i < nExp; i++) {
			boolean defaultActivation = true;
			ExperimentInfo[] e = null;
			try{
				// Any exception, such as a null info or a short array, leaves the starting
				// activation true.
				e = info.getExpInfo();
				defaultActivation = e[i].getSearchHit();
			}catch(Exception ex){
				// paper info wasn't available.
			}
			paper.setActive(i, defaultActivation);
			
			int nLoc = paper.getCount(i);
			if (nLoc == 0){ // No locations. Everything is active
				continue; 
			}
			
			Vector<RegionInfo> roi = frame.getRoiFilter();
			Vector<String> label = frame.getLabelFilter();
			
			// With both filters empty, the experiment and all of its foci are reset to the
			// starting value.
			if( (roi == null || roi.size() == 0) && (label == null || label.size() == 0) ){
				// There are no filters to apply
				paper.setActive(i, defaultActivation);
				for (int j = 0; j < nLoc; j++) {
					paper.setActive(i, j, defaultActivation);
				}
				continue;
			}
			
			for (int j = 0; j < nLoc; j++) {
				if (!paper.isActive(i)) {
					// do not reactivate the experiment, but don't waste time checking
					continue; 
				}

				if (!paper.isActive(i, j)) {
					// do not reactivate, but don't waste time checking
					continue; 
				}
				
				Foci f = paper.getFoci(i,j);
				float x = f.x;
				float y = f.y;
				float z = f.z;
				
				boolean regionHit = false;

				// Apply first ROI filter
				{
					// The ROI vector mixes String tokens with regions; a "NOT" before a region
					// inverts its test, and the flags reset after each region. The first region
					// that passes sets regionHit.
					boolean not = false;
					boolean and = false;
					for(int k=0; roi != null && k<roi.size(); k++){
						Object o = roi.get(k);
						if (o instanceof String) {
							String logic = (String) o;
							if ("NOT".equals(logic)) {
								not = true;
							}
							if ("AND".equals(logic)) {
								and = true;
							}
						}
						
						if (o instanceof RegionInfo) {
							// if the filter includes this point...
							RegionInfo r = (RegionInfo) roi.get(k);
							// For example, a NOT followed by a region that contains the point
							// gives true && false || false && true, which is no hit.
							if (r.includes(x, y, z) && !not || !r.includes(x, y, z) && not) {
								regionHit = true; 
								break;
							}
							not = false;
							and = false;
						}
					}
				}

				// If the ROI vector is empty but labels are set, regionHit stays false, so every
				// focus is deactivated here and only a label match can restore it.
				if (!regionHit) { // no region hit. deactivate.
					paper.setActive(i, j, false);
				}

				// Apply second Label filter
				for (int k = 0; label != null && k < label.size(); k++) {
					String s = (String) label.get(k);
					String t = paper.getFoci(i,j).label;

					if (s != null && t != null) {

						// Labels are compared token by token on "."; focus-label tokens that are
						// empty, "*" or "Gray Matter" are skipped without using up a filter token.
						// For example, filter "A.B" matches label "A.*.B".
						StringTokenizer sst = new StringTokenizer(s, ".");
						StringTokenizer tst = new StringTokenizer(t, ".");

						boolean match = true;

						// The loop stops when either side runs out, so filter "A.B" also matches
						// label "A"; a mismatch clears match but the loop keeps going.
						while (tst.hasMoreTokens() && sst.hasMoreTokens()) {
							String temp = tst.nextToken();
							if (temp.equals("") || temp.equals("*") 
								|| temp.equals("Gray Matter"))
							{continue;}
							String other = sst.nextToken();
							if (temp.equals(other)) { continue; }
							match = false;
						}

						if (match) {
							// A label match reactivates a focus that the ROI filter turned off.
							paper.setActive(i, j, true);
							regionHit = true;
							break;
						}
					}
				}
			}

			// An experiment with no active foci left is itself deactivated.
			if (paper.getActiveCount(i) == 0) {
				paper.setActive(i, false);
			}
		}
	}

}
