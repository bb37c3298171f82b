/*
 * Builds the main window's menu bar and turns menu clicks into calls on the owning SleuthFrame.
 * The constructor creates every item, registers this object as the listener of almost all of them,
 * puts them into File, Edit, Export, Inhouse, Tools, Window and Help menus, and sets keyboard
 * shortcuts. actionPerformed matches the event source against the item fields and forwards it as a
 * numbered save or show request, or as an export-preference update. The frame pushes state back
 * through the public setters: the recent-file list, ROI names, export choices, login text, and
 * which items are enabled or visible.
 */
package org.vallavik.sleuth;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.vallavik.paper2.Paper;

public class SleuthMenu extends JMenuBar implements ActionListener{

	/**
	 * Receives every command raised by this menu, and is asked for the login state in setLogin.
	 */
	private SleuthFrame parent;
	
	private JMenuItem mi_login;
	
	private JMenuItem mi_open;
	
	private JMenu menu_recent;
	/**
	 * Holds the Open Recent entries in menu order, with the clear entry last; its array index is
	 * what openRecent receives.
	 */
	private JMenuItem[] recentItems;
	
	private JMenuItem mi_saveWorkspace;
	
	private JMenuItem mi_preferences;
	
    	private JMenuItem mi_exit;
    	
    	private JMenuItem mi_selectAll;
    	private JMenuItem mi_deselectAll;
    	
    	private JMenuItem mi_saveLocationsText;
    	private JMenuItem mi_exportCitations;
    	private JMenuItem mi_exportWorkspace;
    	private JMenuItem mi_exportLocationsImage;
    	
    	private JRadioButtonMenuItem mi_exportRenvarel;
    	private JRadioButtonMenuItem mi_exportMNI;
    	
    	private JRadioButtonMenuItem mi_exportExperiments;
    	private JRadioButtonMenuItem mi_exportSubjects;
    	private JRadioButtonMenuItem mi_exportAuto;
    	
    	private JMenu menu_inhouse;
    	private JMenuItem mi_openBatch;
    	private JMenuItem mi_exportSimon;
    	
    	private JMenuItem mi_behavioral;
	private JMenuItem mi_paradigms;
	
	private JMenu menu_histOptions;
	/**
	 * Holds one check box per ROI name. Slot 0 is a leading entry, so slot i stands for ROI i-1;
	 * see setRoiNames and getRoiIndex.
	 */
	private JMenuItem[] histogramOptions;

	private JMenuItem mi_showColors;
	private JMenuItem mi_roiDialog;
	private JMenuItem mi_statistics;
	private JMenuItem mi_dbStats;

	private JMenuItem mi_workSearch;
	private JMenuItem mi_search;
	private JMenuItem mi_result;
	private JMenuItem mi_workspace;
	private JMenuItem mi_plot;
	
	private JMenuItem mi_about;
	private JMenuItem mi_debug;
	private JCheckBoxMenuItem mi_updateCheck;
	private JMenuItem mi_manual;
	private JMenuItem mi_readme;
	private JMenuItem mi_license;
	
	/**
	 * Compared exactly with "Mac OS X" to leave out About, Preferences and Quit.
	 */
	private String os;
	
	/**
	 * Items must exist before setShortCuts runs at the end, since it sets accelerators on them
	 * directly.
	 */
	SleuthMenu(SleuthFrame parent){
		this.parent=parent;
		
		os=System.getProperty("os.name");
		
		//File
		mi_login = new JMenuItem("Log in");
		mi_login.addActionListener(this);
		
		mi_open = new JMenuItem("Open...");
		mi_open.addActionListener(this);
		
		mi_openBatch = new JMenuItem("Batch Export Workspaces");
		mi_openBatch.addActionListener(this);
		
		mi_saveWorkspace = new JMenuItem("Save Workspace");
		mi_saveWorkspace.addActionListener(this);
		
		mi_preferences = new JMenuItem("Preferences...");
		mi_preferences.addActionListener(this);
		
		mi_exit = new JMenuItem("Quit");
		mi_exit.addActionListener(this);
		
		//Edit menu
		mi_selectAll = new JMenuItem("Select All");
		mi_selectAll.addActionListener(this);
		
		mi_deselectAll = new JMenuItem("Select None");
		mi_deselectAll.addActionListener(this);
		
		mi_login = new JMenuItem("Log in");
		mi_login.addActionListener(this);
		
		// Export menu
		mi_exportCitations = new JMenuItem("Citations (Endnote)");
		mi_exportCitations.addActionListener(this);
		
		mi_exportWorkspace = new JMenuItem("Workspace (Text)");
		mi_exportWorkspace.addActionListener(this);
		mi_exportWorkspace.setVisible(false);
		
		mi_saveLocationsText = new JMenuItem("Locations (GingerALE Text)");
		mi_saveLocationsText.addActionListener(this);
		
		mi_exportLocationsImage = new JMenuItem("Locations (NIfTI Image)");
		mi_exportLocationsImage.addActionListener(this);
		
		mi_exportSimon = new JMenuItem("Locations (Simon)");
		mi_exportSimon.addActionListener(this);
		
		// Both radio groups start with nothing selected, so until the user or setExportPreferences
		// picks one, the inference code sent to the frame is -1.
		mi_exportRenvarel = new JRadioButtonMenuItem("Export to Renvarel", false);
		mi_exportMNI = new JRadioButtonMenuItem("Export to MNI", false);
		
		mi_exportExperiments = new JRadioButtonMenuItem("Export as Experiments", false);
		mi_exportSubjects = new JRadioButtonMenuItem("Export as Subject Groups", false);
		mi_exportAuto = new JRadioButtonMenuItem("Export Groups Automatically", false);
		
		mi_exportMNI.addActionListener(this);
		mi_exportRenvarel.addActionListener(this);
		mi_exportExperiments.addActionListener(this);
		mi_exportSubjects.addActionListener(this);
		mi_exportAuto.addActionListener(this);
		
		//Export Options - Reference Space
		ButtonGroup reference = new ButtonGroup();
		reference.add(mi_exportMNI);
		reference.add(mi_exportRenvarel);
		
		//GingerAle Options - Inference Type
		ButtonGroup groups = new ButtonGroup();
		groups.add(mi_exportExperiments);
		groups.add(mi_exportSubjects);
		groups.add(mi_exportAuto);
		
		// Tools menu
		mi_showColors = new JMenuItem("Color Options");
		mi_showColors.addActionListener(this);
		
		mi_roiDialog = new JMenuItem("ROI Options");
		mi_roiDialog.addActionListener(this);
		
		mi_statistics = new JMenuItem("ROI Statistics");
		mi_statistics.addActionListener(this);
		
		mi_dbStats = new JMenuItem("Database Statistics");
		mi_dbStats.addActionListener(this);
		
		mi_behavioral = new JMenuItem("Behavioral Histogram");
		mi_behavioral.addActionListener(this);
		
		mi_paradigms = new JMenuItem("Paradigms Histogram");
		mi_paradigms.addActionListener(this);
		
		menu_histOptions = new JMenu("Histogram Options", true);
		histogramOptions = new JCheckBoxMenuItem[0];
		
		// Window menu
		mi_workSearch = new JMenuItem("Workspace Search");
		mi_workSearch.addActionListener(this);
		
		mi_search = new JMenuItem("Search");
		mi_search.addActionListener(this);
		
		mi_result = new JMenuItem("Result");
		mi_result.addActionListener(this);
		
		mi_workspace = new JMenuItem("Workspace");
		mi_workspace.addActionListener(this);
		
		mi_plot = new JMenuItem("Plot");
		mi_plot.addActionListener(this);
		
		// Help menu
		if (!os.equals("Mac OS X")) {
				// On Mac OS X mi_about stays null. actionPerformed copes with this because
				// equals(null) is false.
				mi_about = new JMenuItem("About " + SleuthFrame.getProductName());
			mi_about.addActionListener(this);
		}
		mi_debug = new JMenuItem("Debugging Info");
		mi_debug.addActionListener(this);
		mi_updateCheck = new JCheckBoxMenuItem("Check For Updates");
		mi_updateCheck.addActionListener(this);
		mi_manual = new JMenuItem("Show Manual...");
		mi_manual.addActionListener(this);
		
		mi_license = new JMenuItem("Show License...");
		mi_license.addActionListener(this);
		mi_readme = new JMenuItem("Show Read Me...");
		mi_readme.addActionListener(this);
		
		os = System.getProperty("os.name");
		
		// File menu
		JMenu menu_file = new JMenu("File");
		menu_file.add(mi_login);
		menu_file.add(mi_open);
		
		// Disabled until setRecentFiles supplies at least one path.
		menu_recent = new JMenu("Open Recent");
		menu_recent.setEnabled(false);
		recentItems=new JMenuItem[0];
		menu_file.add(menu_recent);
		
		menu_file.add(mi_saveWorkspace);
		
		// Preferences and Quit are only added off Mac OS X, though Quit still gets its accelerator
		// in setShortCuts.
		if (!os.equals("Mac OS X")) {
			menu_file.add(mi_preferences);
			menu_file.add(mi_exit); // If we are on the Mac, then we don't need an exit menu
		}
		add(menu_file);
		
		// Edit menu
		JMenu menu_edit = new JMenu("Edit");
		menu_edit.add(mi_selectAll);
		menu_edit.add(mi_deselectAll);
		add(menu_edit);
		
		// Export menu
		JMenu menu_export = new JMenu("Export");
		menu_export.add(mi_exportCitations);
		menu_export.add(mi_exportWorkspace);
		menu_export.add(new JSeparator());
		menu_export.add(mi_saveLocationsText);
		menu_export.add(mi_exportLocationsImage);
		menu_export.add(new JSeparator());
		menu_export.add(mi_exportRenvarel);
		menu_export.add(mi_exportMNI);
		menu_export.add(new JSeparator());
		menu_export.add(mi_exportExperiments);
		menu_export.add(mi_exportSubjects);
		menu_export.add(mi_exportAuto);
		add(menu_export);
		
		// Inhouse menu
		menu_inhouse = new JMenu("Inhouse");
		menu_inhouse.add(mi_openBatch);
		add(menu_inhouse);
		
		// Tools menu
		JMenu menu_tools = new JMenu("Tools");
		menu_tools.add(mi_showColors);
		menu_tools.add(new JSeparator());
		menu_tools.add(mi_roiDialog);
		menu_tools.add(mi_statistics);
		menu_tools.add(new JSeparator());
		menu_tools.add(mi_dbStats);
		menu_tools.add(mi_behavioral);
		menu_tools.add(mi_paradigms);
		add(menu_tools);
		
		// Window menu
		JMenu menu_window = new JMenu("Window");
		menu_window.add(mi_search);
		menu_window.add(mi_result);
		menu_window.add(mi_workspace);
		menu_window.add(mi_plot);
		add(menu_window);
		
		// Help menu
		JMenu menu_help = new JMenu("Help ");
		if (!os.equals("Mac OS X")) {
			menu_help.add(mi_about);
		}
		menu_help.add(mi_debug);
		menu_help.add(mi_updateCheck);
		menu_help.add(new JSeparator());
		menu_help.add(mi_readme);
		menu_help.add(mi_manual);
			
		menu_help.add(mi_license);
		add(menu_help);
		
		//Enable or disable shortcut keys for searching
		boolean combinedSearch=false;
		setShortCuts(combinedSearch);
	}
	
	@Override
	public void actionPerformed(ActionEvent e){
		Object obj=e.getSource();
		if(obj.equals(mi_login))
			parent.switchLogin();
		if (obj.equals(mi_exit))
			parent.quit();
		if (obj.equals(mi_open))
			parent.openFile();
		if (obj.equals(mi_openBatch))
			parent.openBatchWorkspace();
		// Before setRecentFiles has run, the array is empty and this loop does nothing. The clear
		// entry is the last slot, so openRecent receives the count of paths for it: with 3 paths,
		// Clear Recent Files passes 3.
		for(int i=0;i<recentItems.length;i++)
			if(obj.equals(recentItems[i]))
				parent.openRecent(i);
		if(obj.equals(mi_selectAll))
			parent.selectAll(true);
		if(obj.equals(mi_deselectAll))
			parent.selectAll(false);
		// The save codes are 1 for the workspace, 2 for the text workspace, 3 for citations, 4 for
		// GingerALE text, 5 for the NIfTI image and 6 for the item labelled Simon.
		if(obj.equals(mi_saveWorkspace)){
			parent.save(1);
		}
		if(obj.equals(mi_saveLocationsText)){
			parent.save(4);
		}
		if (obj.equals(mi_exportLocationsImage)) {
			parent.save(5);
		}
		if(obj.equals(mi_exportCitations)){
			parent.save(3);
		}
		if(obj.equals(mi_exportWorkspace)){
			parent.save(2);
		}
		if(obj.equals(mi_exportSimon))
			parent.save(6);
		if (obj.equals(mi_roiDialog)) {
			parent.show(10);
		}
		if(obj.equals(mi_statistics))
			parent.show(11);
		if (obj.equals(mi_behavioral)) {
			parent.show(7);
		}
		if (obj.equals(mi_paradigms)) {
			parent.show(6);
		}
		if (obj.equals(mi_dbStats)) {
			parent.show(8);
		}
		if(obj.equals(mi_search))
			parent.show(12);
		if(obj.equals(mi_result))
			parent.show(13);
		if(obj.equals(mi_workspace))
			parent.show(14);
		if(obj.equals(mi_plot))
			parent.show(15);
		if (obj.equals(mi_about)) {
			parent.show(1);
		}
		if (obj.equals(mi_debug)) {
			parent.show(2);
		}
		if (obj.equals(mi_manual)) {
			parent.show(5);
		}
		if (obj.equals(mi_readme)) {
			parent.show(3);
		}
		if (obj.equals(mi_license)) {
			parent.show(4);
		}
		if (obj.equals(mi_updateCheck))
			parent.show(17);
		if (obj.equals(mi_preferences)) {
			parent.show(9);
		}
		if (obj.equals(mi_showColors))
			parent.show(16);
		
		// Any click on one of the five radio items resends both choices together, so the frame
		// always gets the full current pair.
		if (obj.equals(mi_exportMNI) || obj.equals(mi_exportRenvarel)
			|| obj.equals(mi_exportExperiments) || obj.equals(mi_exportSubjects)
			|| obj.equals(mi_exportAuto)) {
			// Get reference space from two radio buttons
			boolean tal = mi_exportRenvarel.isSelected() ? true : false;
			
			// Get inference type from three radio buttons
			int group = -1;
			if (mi_exportExperiments.isSelected())
				group = 20;
			if (mi_exportSubjects.isSelected())
				group = 21;
			if (mi_exportAuto.isSelected())
				group = 22;
			
			// Codes 20, 21 and 22 match the values setExportPreferences accepts back, so the two
			// methods round-trip a preference.
			parent.updateExportPreferences(tal, group);
		}
	}
	
	/**
	 * Mirrors the codes used in actionPerformed. Changing selection with setSelected fires no
	 * ActionEvent, so this does not call back into updateExportPreferences. Because the radios
	 * share a ButtonGroup, Swing ignores setSelected(false) on a grouped button, so a group code
	 * other than 20 to 22 leaves the earlier inference choice in place.
	 */
	public void setExportPreferences(boolean tal, int group) {
		mi_exportRenvarel.setSelected(tal);
		mi_exportMNI.setSelected(!tal);
		
		boolean exp = group == 20 ? true : false;
		boolean subj = group == 21 ? true : false;
		boolean auto = group == 22 ? true : false;
		
		mi_exportExperiments.setSelected(exp);
		mi_exportSubjects.setSelected(subj);
		mi_exportAuto.setSelected(auto);
	}
	
	/**
	 * One flag drives both Select All and Select None.
	 */
	public void setSelectAll(boolean ok){
		mi_selectAll.setEnabled(ok);
		mi_deselectAll.setEnabled(ok);
	}
	
	/**
	 * Only toggles whether the Workspace (Text) item shows; it starts hidden.
	 */
	public void setSimon(boolean ok){
		mi_exportWorkspace.setVisible(ok);
	}
	
	public void showInhouse(boolean b){
		menu_inhouse.setVisible(b);
	}
	
	/**
	 * True disables both histogram items, for example when the data is VBM.
	 */
	public void setVBM(boolean vbm) {
		mi_behavioral.setEnabled(!vbm);
		mi_paradigms.setEnabled(!vbm);
	}
	
	/**
	 * Only PAPER_TYPE_FUNC enables the histograms; every other paper type disables them.
	 */
	public void setVBM(int pt) {
		if (pt == Paper.PAPER_TYPE_FUNC) {
			mi_behavioral.setEnabled(true);
			mi_paradigms.setEnabled(true);
		} else { // Assume VBM if it is not FUNC
			mi_behavioral.setEnabled(false);
			mi_paradigms.setEnabled(false);
		}
	}
	
	/**
	 * Enable (or disable) menu options that are specific to a workspace
	 * being present.
	 * @param b whether a workspace is present
	 */
	public void setWorkspaceItems(boolean b) {
		// File menu
		mi_saveWorkspace.setEnabled(b);
		
		// Export menu
		mi_exportCitations.setEnabled(b);
		mi_exportWorkspace.setEnabled(b);
		mi_saveLocationsText.setEnabled(b);
		mi_exportLocationsImage.setEnabled(b);
	}
	
	/**
	 * Rebuilds the check boxes from scratch on each call. Entry i starts checked when i equals
	 * selected+1, so selected -1 checks entry 0 and selected 2 checks entry 3. The shared
	 * ButtonGroup keeps at most one checked.
	 */
	public void setRoiNames(String[] names, int selected){
		menu_histOptions.removeAll();
		histogramOptions=new JCheckBoxMenuItem[names.length];
		
		ButtonGroup checkBoxes = new ButtonGroup();
		for(int i=0;i<names.length;i++){
			histogramOptions[i]=new JCheckBoxMenuItem(names[i],(i==(selected+1)));
			histogramOptions[i].addActionListener(this);
			histogramOptions[i].setName("Histogram Options "+i);
			menu_histOptions.add(histogramOptions[i]);
			checkBoxes.add(histogramOptions[i]);
		}
		
	}
	
	public void setRecentFiles(String[] items){
		// Old entries are removed first, so repeated calls replace the list rather than adding to
		// it.
		menu_recent.removeAll();
		
		menu_recent.setEnabled((items.length!=0));
		
		// With no paths the menu stays disabled and recentItems keeps its previous array.
		if (items.length == 0)
			return;
		
		// One extra slot holds the Clear Recent Files entry after the paths.
		recentItems=new JMenuItem[items.length+1];
		
		for(int i=0;i<items.length;i++){
			recentItems[i]=new JMenuItem(items[i]);
			recentItems[i].addActionListener(this);
			menu_recent.add(recentItems[i]);
		}
		
		recentItems[items.length]=new JMenuItem("Clear Recent Files");
		recentItems[items.length].addActionListener(this);
		menu_recent.add(recentItems[items.length]);
	}
	
	/**
	 * Undoes the offset from setRoiNames. It returns -1 when nothing is checked or entry 0 is
	 * checked, and index-1 otherwise: with entry 3 checked it returns 2, the same value that was
	 * passed as selected.
	 */
	public int getRoiIndex(){
		int index=-1;
		for(int i=0;i<histogramOptions.length;i++)
			if(histogramOptions[i].isSelected()){
				index=i;
				break;
			}
		if(index==-1 || index==0)
			return -1;
		return index-1;
	}
	
	/**
	 * Set shortcuts for menu
	 */
	private void setShortCuts(boolean combinedSearch){
		//mask for ctrl key on Windows; the cmd key on Mac OS X
		int meta = 0;
		String sysOs = System.getProperty("os.name");
		// Any OS name starting with "Win" uses Ctrl; every other system, not only Mac OS X, uses
		// the meta key.
		if(sysOs.startsWith("Win"))
			meta=KeyEvent.CTRL_MASK;
		else
			meta=KeyEvent.META_MASK;
		
		int shiftmeta = (KeyEvent.SHIFT_MASK|meta);
		
		mi_login.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, meta));
		
		mi_open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, meta));
		mi_saveWorkspace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, meta));
		mi_exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, meta));
		mi_selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, meta));
		// Select None shares the A key with Select All and is told apart by Shift.
		mi_deselectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, shiftmeta));
		
		mi_search.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, meta, false) );
		mi_result.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, meta, false) );
		// In combined mode Workspace takes Result's 2, and Result is hidden and disabled just
		// below, so the two never compete for the same key.
		if (combinedSearch) {
			mi_workspace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, meta, false) );
			mi_plot.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, meta, false) );
		} else {
			mi_workspace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, meta, false) );
			mi_plot.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, meta, false) );
		}
		
		mi_result.setVisible(!combinedSearch);
		mi_result.setEnabled(!combinedSearch);
		
	}

	/**
	 * The check box flips its own state before the action event reaches actionPerformed, which
	 * then calls show(17); this getter reads that state.
	 */
	public boolean getCheckForUpdates(){
		return mi_updateCheck.isSelected();
	}
	public void setCheckForUpdates(boolean b){
		mi_updateCheck.setSelected(b);
	}
	
	/**
	 * The label follows the frame's current login state, so call this after the state changes; the
	 * logged-out text adds an ellipsis that the constructor's label lacks.
	 */
	public void setLogin(){
		if(parent.isLoggedIn()) mi_login.setText("Log out");
		else mi_login.setText("Log in...");
	}
}
