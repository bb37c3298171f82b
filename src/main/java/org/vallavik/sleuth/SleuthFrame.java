/*
 * Main application window, which builds the search, results, workspace and plot tabs around one
 * SleuthIO that supplies papers, search lists, preferences and login state. The constructor shows
 * a splash screen and creates the IO first, because the menu, the search panels and the workspace
 * all read from it. It then puts the search panel for the stored database type into tab 0 and
 * opens any files that were queued before the frame was ready. Menu actions reach the frame
 * through show(int) as numeric codes or through thin pass-through methods, and the file actions
 * wrap their IO call in a wait cursor. The cube (ROI) list lives here and is pushed to the three
 * search panels and to the active plot whenever it changes.
 */
package org.vallavik.sleuth;

import com.centerkey.utils.BareBonesBrowserLaunch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.vallavik.gui.AppleMenuListener;
import org.vallavik.gui.AppleMenuWrapper;
import org.vallavik.gui.ComponentSizeAdapter;
import org.vallavik.gui.MessageDialog;
import org.vallavik.gui.SplashFrame;
import org.vallavik.gui.SplashWindow;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.ResultObject;
import org.vallavik.paperio.SearchList;
import org.vallavik.paperio.obj.RegionInfo;
import org.vallavik.paperio.obj.RegionStatement;
import org.vallavik.util.FileIO;
import org.vallavik.util.Version;

/**
 * Main Sleuth JFrame.
 */
public class SleuthFrame extends JFrame
	implements AppleMenuListener, ChangeListener, ActionListener {

	/**
	 * Created early in the constructor, before the menu and panels that query it; most methods
	 * here only delegate to it.
	 */
	private SleuthIO io;	//reads/saves data
	
	/**
	 * Owned by this frame. The ROI menu lists these in order after a fixed "Whole Workspace"
	 * entry, so cube i sits at menu position i+1.
	 */
	private ArrayList<Cube> cubes;	//all the current cubes
	
	/**
	 * Never reassigned after construction; setColors hands new values to this instance's copy
	 * method instead.
	 */
	private Colors colors;
	
	/**
	 * The setters below replace these vectors outright, so anyone holding the old vector will not
	 * see later changes.
	 */
	private Vector<RegionInfo> roiFilter;	//for workspace
	private Vector<String> labelFilter;		//for workspace
	
	/**
	 * One panel per database type. Only the one matching paperType sits in tab 0, and
	 * updateDatabase swaps it in place.
	 */
	private SearchPanel4 search4bmap;	//task (func) search panel
	private SearchPanel4 search4vbm;	//vbm (anat) search panel
	private SearchPanel4 search4rest;	//resting (rest) search panel
	
	/**
	 * Built in every mode, but added as a tab only when combinedSearchResult is false.
	 */
	private ResultPanel2 resultsNew;		//search results
		
	/**
	 * Created on first use by the showSearch methods and reused after that.
	 */
	private SearchDialog bmapDialog;
	private SearchDialog vbmDialog;
	private SearchDialog restingDialog;
	
	private WorkspacePanel workspace;	//selected papers
	
	/**
	 * At most one of the two plots is built, chosen by useNewPlot and only when usePlot is true,
	 * so each plot call checks both flags first.
	 */
	private PlotPanel OldPlot;		//the plot canvases
	private PlotPanel2 newPlot;
	
	private SleuthMenu menuBar;			//the main menu
		
	/**
	 * Tab order is Search, Results (left out when combinedSearchResult is set), Workspace, then
	 * Plot (left out when usePlot is false). showTab callers, isWorkspaceSelected, isPlotSelected
	 * and selectAll hard-code indexes from this order.
	 */
	private final JTabbedPane TheMainTabPlane;
	
	/**
	 * All three share one ButtonGroup. Their component names "Func", "VBM" and "Resting" are what
	 * actionPerformed matches on.
	 */
	private JRadioButton funcRadio;
	private JRadioButton vbmRadio;
	private JRadioButton rstRadio;
	
	/**
	 * Non-null only while menuOpen receives files before ready is set; the constructor drains it
	 * and then sets it back to null.
	 */
	private ArrayList<File> queue;	//for handling MacOSX call-before-open
	private boolean ready = false;	//if done initiating
	
	/**
	 * These values are stored in mwServer; getProductName adds a suffix to the title when the
	 * development value is set.
	 */
	public static int TOMCAT_PROD = 2;	//production
	public static int ANGELA_DEV = 3;	//development
	
	public static boolean bmapDevDb = true;
	
	//new plot stuff//
	public static boolean useNewPlot = false;	
	/**
	 * Overwritten from io.usePlot() in the constructor before any plot panel is built.
	 */
	public static boolean usePlot = true;
	/**
	 * When true there is no Results tab, so every later tab index shifts down by one.
	 */
	public static boolean combinedSearchResult = false;
	
	/**
	 * Passed to PlotOptionsDialog, which can change it through setApplyToWholePaper.
	 */
	public boolean applyToWholePaper = true;
	
	/**
	 * Mirrors io's database preference; getPaperType prints a warning when the two differ.
	 */
	private int paperType;	//type of db

	/**
	 * When true, the constructor prints the milliseconds taken by each build stage to stderr.
	 */
	public static boolean SHOW_TIMING = false;
	
	//local tacc mw stuff
	public boolean inhouse;
	/**
	 * When set, searches go through io.startLocalSearch, and the search and result panels are told
	 * to search and download locally.
	 */
	private boolean tacc;
	
	/**
	 * Static, and set back to production by every constructor call.
	 */
	public static int mwServer = SleuthFrame.TOMCAT_PROD;
	/**
	 * Base for the help links opened by show(3), show(4) and show(5); a system property can
	 * override it.
	 */
	private static final String DOCS = System.getProperty("vallavik.sleuth.docs.url", "http://sleuth-docs.example");
	
	/**
	 * The order of steps matters here. The IO must exist before the menu and the panels are built,
	 * the tabs must be packed before the split panes are resized, and ready is set only after the
	 * frame is visible.
	 */
	public SleuthFrame(boolean ih, boolean t) {
		mwServer = TOMCAT_PROD;
		inhouse = ih;
		tacc = t;
		
		// The splash stays up until every panel is built and the frame itself is shown.
		SplashWindow splash = new SplashWindow(this);
		splash.loadImage(getSplashName());
		splash.setVisible(true);
		
		long start = System.currentTimeMillis();
		
		// If the icon fails to load, the error is ignored and the frame keeps its default icon.
		try {
			Image icon = FileIO.openImage(this, "icon-sleuth.gif");
			setIconImage(icon);
		} catch (Exception e) {
		}
		
		//set the minimum size of the window using ComponentSizeAdapter
		ComponentSizeAdapter minSize = new ComponentSizeAdapter();
		minSize.setMinSize(500, 500);
		addComponentListener(minSize);
		
		//create objects
		cubes = new ArrayList<Cube>();
		colors = new Colors();
		roiFilter = new Vector<RegionInfo>();
		labelFilter = new Vector<String>();
		
		// start is reset before each stage, so each SHOW_TIMING line reports only its own stage.
		start = System.currentTimeMillis();
		//connect to database, download search list, etc.
		try {
			io = new SleuthIO(this);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if (SHOW_TIMING) {
			System.err.println("SleuthFrame IO init "+(System.currentTimeMillis()-start));
		}
		
		start = System.currentTimeMillis();
		//menu
		menuBar = new SleuthMenu(this);
		menuBar.setCheckForUpdates(io.getCheckForUpdate());
		// The in-house menu items appear when the inhouse flag was passed, or for a local user
		// when the version string is unofficial.
		menuBar.showInhouse(inhouse || (io.isLocalUser() && (new Version("4.0a1")).isUnofficial() ));
		// Needs menuBar to exist, since it fills the recent-files menu.
		updateRecentFiles();
		io.updateExportMenu();
		setJMenuBar(menuBar);
		if (SHOW_TIMING) {
			System.err.println("SleuthFrame menu "+(System.currentTimeMillis()-start));
		}
		//apple application menu
		try {
			// Fails on platforms without the Apple menu; the exception is caught and the normal
			// menu bar still applies.
			AppleMenuWrapper wrapper = new AppleMenuWrapper(this);
			wrapper.setMenuBar(menuBar);
		} catch (Exception e) {
			//complains if not mac
			System.out.println("AppleMenuWrapper did not work");
		}
		
		// Must be read before the plot panels are built and before the tab list is assembled
		// below.
		usePlot = io.usePlot();
		
		//bmap search
		start = System.currentTimeMillis();
		// Each search panel gets its own database's search list and statistics array.
		SearchList funcLists = io.getSearchList();
		int[] statsBmap = io.getStatistics(Paper.PAPER_TYPE_FUNC);
		search4bmap = new SearchPanel4(this,funcLists,statsBmap,Paper.PAPER_TYPE_FUNC);
		if (SHOW_TIMING) {
			System.err.println("SleuthFrame search func "+(System.currentTimeMillis()-start));
		}
		
		//vbm search
		start = System.currentTimeMillis();
		SearchList vbmLists = io.getVbmSearchList();
		int[] statsVBM = io.getStatistics(Paper.PAPER_TYPE_ANAT);
		search4vbm = new SearchPanel4(this,vbmLists,statsVBM,Paper.PAPER_TYPE_ANAT);
		if (SHOW_TIMING) {
			System.err.println("SleuthFrame search vbm "+(System.currentTimeMillis()-start));
		}
		
		//resting search
		start = System.currentTimeMillis();
		SearchList restLists = io.getRestingSearchList();
		int[] statsResting = io.getStatistics(Paper.PAPER_TYPE_REST);
		search4rest = new SearchPanel4(this,restLists,statsResting,Paper.PAPER_TYPE_REST);
		if (SHOW_TIMING) {
			System.err.println("SleuthFrame search resting "+(System.currentTimeMillis()-start));
		}
		
		//result panel
		start = System.currentTimeMillis();
		resultsNew = new ResultPanel2(this);
		resultsNew.setTacc(tacc);
		if (SHOW_TIMING) {
			System.err.println("SleuthFrame results "+(System.currentTimeMillis()-start));
		}
		
		//workspace
		start = System.currentTimeMillis();
		workspace = new WorkspacePanel(this);
		if (SHOW_TIMING) {
			System.err.println("SleuthFrame work "+(System.currentTimeMillis()-start));
		}
		
		//plot
		start = System.currentTimeMillis();
		if (usePlot) {
			if (useNewPlot) {
				newPlot = new PlotPanel2(this);
			} else {
				OldPlot = new PlotPanel(this);
			}
		}
		if (SHOW_TIMING) {
			System.err.println("SleuthFrame plot "+(System.currentTimeMillis()-start));
		}
		
		//main GUI controls
		TheMainTabPlane = new JTabbedPane();
		
		// Only the panel that matches the stored preference goes into tab 0. If the preference
		// matches no type, no Search tab is added here.
		paperType = io.getDatabasePref();
		workspace.setPaperType(paperType);
		if (search4bmap != null && search4vbm != null && search4rest != null) {
			if (paperType == Paper.PAPER_TYPE_ANAT) {
				search4vbm.setLocalSearch(tacc);
				TheMainTabPlane.addTab("Search", search4vbm);
			}
			else if (paperType == Paper.PAPER_TYPE_FUNC) {
				search4bmap.setLocalSearch(tacc);
				TheMainTabPlane.addTab("Search", search4bmap);
			}
			else if (paperType == Paper.PAPER_TYPE_REST) {
				search4rest.setLocalSearch(tacc);
				TheMainTabPlane.addTab("Search", search4rest);
			}
		}
		// With combinedSearchResult set, the Results tab is skipped and the Workspace becomes tab
		// 1.
		if (resultsNew != null && !combinedSearchResult) {
			resultsNew.setLocalDownload(tacc);
			TheMainTabPlane.addTab("Results", resultsNew);
		}
		TheMainTabPlane.addTab("Workspace", workspace);
		if (usePlot) {
			if (useNewPlot) {
				TheMainTabPlane.addTab("Plot", newPlot);
			} else {
				TheMainTabPlane.addTab("Plot", OldPlot);
			}
		}

		JPanel content = (JPanel) getContentPane();
		content.setLayout(new BorderLayout());
		// The row of database radio buttons sits above the tabs, and the tabs fill the rest of the
		// window.
		content.add(initDatabaseChoicePanel(paperType), BorderLayout.NORTH);
		content.add(TheMainTabPlane, BorderLayout.CENTER);
		
		// Registered after the tabs are added, so adding them does not call updateSelectMenuItems;
		// the constructor calls it itself at the end.
		TheMainTabPlane.addChangeListener(this);
		// updateDatabase sees no change from the stored type here, so results are not cleared, but
		// the workspace and plot are refreshed.
		setDatabaseType(paperType);
		
		pack();
		//have to resize AFTER components made and panel is packed
		if (resultsNew != null) resultsNew.resizeSplitPanes();
		workspace.resizeSplitPanes();
		
		// Closing the window runs quit, so preferences are saved before the program exits.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing (WindowEvent e) { quit(); }
		});
		
		// Uses the saved size and position if there are any; otherwise 1000x750, centered on the
		// screen.
		setWindowProperties();
		rebuildWorkspace();
		splash.setVisible(false);
		setVisible(true);
		
		// Refreshed only after the frame is visible; checkSearchList then decides whether the
		// Search tab can be used.
		io.updateSearchList();
		
		// Without a search list, tab 0 is disabled, a dialog explains why, and the login and the
		// update check are skipped.
		boolean listOK = checkSearchList();
		if (!listOK) {
			MessageDialog no_entrylist = new MessageDialog(this);
			String s1 = "Unable to find an essential file: "+io.getSearchListName();
			String s2 = "You can not search for papers without it.";
			String s3 = "Try checking your internet connection.";
			no_entrylist.setTitle("Data file missing");
			no_entrylist.showOkayBox(s1+"\n"+s2+"\n"+s3);
		} else {
			//show log-in
			io.showLogin();
			io.checkForUpdate(false);
		}
		
		// From here on, menuOpen opens files directly instead of queuing them.
		ready = true;
		//open the files that arrived before the frame was ready
		if (queue != null) {
			// Queued files are opened in the order they arrived.
			for (int i=0;i<queue.size();i++) {
				io.openFile(queue.get(i));
			}
		}
		queue = null;
		
		updateSelectMenuItems();
	}
	
	public static String getVersion() { return "4.0a1"; }
	
	/**used in the title*/
	public static String getProductName() {
		String name = "Sleuth";
		// Only the development server value changes the name shown in the title.
		if (mwServer == SleuthFrame.ANGELA_DEV) {
			name += " (Angela)";
		}
		return name;
	}
	
	private String getSplashName() {
		return "SleuthSplash.jpg";
	}
	
	/**center this frame on the screen*/
	public void centerScreen() {
		// Integer division centers the frame: a 1920-wide screen and a 1000-wide frame give x =
		// 460.
		int screen_w = getToolkit().getScreenSize().width;
		int screen_h = getToolkit().getScreenSize().height;
		int w = getSize().width;
		int h = getSize().height;
		setLocation((screen_w - w) / 2, (screen_h - h) / 2);
	}
	
	/**center the given component on this frame*/
	public void setCentered(Component c) {	align(c, 0.5f, 0.5f); }
	public void setBottomRight(Component c) { align(c, 1.0f, 1.0f); }
	public void setBottomLeft(Component c) { align(c, 0.0f, 1.0f); }
	/**
	 * Places the component just below the frame's bottom edge, with the left edges aligned; the
	 * screen clamp still applies.
	 */
	public void setBelowLeft(Component c) {
		int x = getLocation().x;
		int y = getLocation().y + getSize().height;
		setCoordinates(c, x, y);
	}
	public void setBelowRight(Component c) {
		// Same as setBelowLeft, but lines up the component's right edge with the frame's right
		// edge.
		int x = getLocation().x + getSize().width - c.getSize().width;
		int y = getLocation().y + getSize().height;
		setCoordinates(c, x, y);
	}
	public void setMidRight(Component c) { align(c, 1.0f, 0.5f); }
	public void setBottomCenter(Component c) { align(c, 0.5f, 1.0f); }
	/**
	 * The fractions place the component within the spare space between the frame's size and the
	 * component's size: 0 means left or top, 1 means right or bottom. For a frame at x = 100 that
	 * is 1000 wide and a component 400 wide, 0.5 gives 100 + 300 = 400.
	 */
	private void align(Component c, float xFraction, float yFraction) {
		int x = getLocation().x + (int) (xFraction * (getSize().width - c.getSize().width));
		int y = getLocation().y + (int) (yFraction * (getSize().height - c.getSize().height));
		setCoordinates(c, x, y);
	}
	
	/**place the component, keeping it on the screen*/
	private void setCoordinates(Component c, int x, int y) {
		// The upper bounds are applied first and the zero bound last, so a component larger than
		// the screen ends at 0, not at a negative position. For example, with a 1920 screen, a
		// 400-wide component and x = 1700, x becomes 1520.
		int min = 0;
		int width = getToolkit().getScreenSize().width - c.getSize().width;
		int height = getToolkit().getScreenSize().height - c.getSize().height;
		if (x > width) x = width;
		if (y > height) y = height;
		if (x < min) x = min;
		if (y < min) y = min;
		c.setLocation(x, y);
	}
	
	public int[] getWindowProperties() {
		// The order width, height, x, y is the same order setWindowProperties expects back from
		// io.
		int i[] = new int[4];
		i[0] = getSize().width;
		i[1] = getSize().height;
		i[2] = getLocation().x;
		i[3] = getLocation().y;
		return i;
	}
	
	public void setWindowProperties() {
		int i[] = io.getWindowProperties();
		
		if (i != null) {
			setSize(i[0],i[1]);
			// Passing this frame keeps a saved position on the current screen even if the screen
			// has become smaller.
			setCoordinates(this,i[2],i[3]);
		} else {
			//default values
			setSize(1000,750);
			centerScreen();
		}
	}
	
	public void setWaitCursor() {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}
	
	public void setCrosshairCursor() {
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}
	
	public void setDefaultCursor() {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**pass along to io*/
	public int getPaperCount() {
		return io.getPaperCount();
	}
	/**pass along to io*/
	public LocalPaper getPaper(int i) {
		return io.getPaper(i);
	}
	/**get a paper based on its ID*/
	public LocalPaper getPaperByID(int i) {
		return io.getPaperByID(i);
	}
	/**add an imported paper*/
	public void addImportedPaper(LocalPaper paper) {
		io.addImportedPaper(paper);
	}
	
	public void removeUnplottedPapers() {
		// Rebuilds the workspace but does not redraw the plot, unlike removeAllPapers.
		io.removeUnplottedPapers();
		rebuildWorkspace();
	}
	
	/**delete all the papers*/
	public void removeAllPapers() {
		io.removeAllPapers();
		rebuildWorkspace();
		updatePlotLocations();
	}
	
	/**a copy of the current cube list*/
	public ArrayList<Cube> getCubeList() { return new ArrayList<Cube>(cubes); }
	
	public void updateRoiMenu() {
		updateRoiMenu(null);
	}
	
	/**rebuild the ROI menu names, selecting the given cube*/
	public void updateRoiMenu(Cube c) {
		// Entry 0 is fixed, and cube i goes at i+1. With cubes A and B, the names are ["Whole
		// Workspace", "A", "B"].
		String names[] = new String[cubes.size()+1];
		names[0] = "Whole Workspace";
		for (int i=1;i<names.length;i++) {
			names[i] = getCube(i-1).getName();
		}
		// This is the cube's position in cubes, or -1 for null or an unknown cube; it is passed on
		// as is. For B above it is 1.
		int index = cubes.indexOf(c);
		
		menuBar.setRoiNames(names,index);
	} 
	
	public boolean getCubePref() {
		return io.useCubeROI();
	}
	
	public void setCubePref(boolean b) {
		io.useCubeROI(b);
	}
	
	/**the cube at the index, or null*/
	public Cube getCube(int i) {
		Cube c = null;
		// Any index outside the list, including -1, gives null instead of an exception.
		try {
			c = cubes.get(i);
		} catch (Exception e) {
		}
		return c;
	}
	
	public int getCubeCount() { return cubes.size(); }
	
	public void deleteCube(Cube c) {
		System.out.println("SleuthFrame.deleteCube("+c.toString()+")");
		// Removes the first equal cube, then takes it off the active plot and gives the search
		// panels the shortened list.
		cubes.remove(c);
		
		if (usePlot) {
			if (useNewPlot) {
				newPlot.removeCube(c);
			} else {
				OldPlot.removeCube(c);
			}
		}
		
		updateSearchRoi();
	}
	
	/**called by new/delete cube*/
	private void updateSearchRoi() {
		if (search4bmap != null) search4bmap.updateRoiSearch(cubes);
		if (search4vbm != null) search4vbm.updateRoiSearch(cubes);
		if (search4rest != null) search4rest.updateRoiSearch(cubes);
	}
	
	/**check if the given rectangle exists in the list already */
	public boolean roiExists(float x0, float y0, float z0, float x1, float y1, float z1) {
		// The corners are swapped into min/max order so they can be given either way round. The
		// match uses exact float equality, so (10,0,0)-(0,5,5) matches a cube with min (0,0,0) and
		// max (10,5,5).
		float temp = 0f;
		if (x0 > x1) {
			temp = x0; x0 = x1; x1 = temp;
		}
		if (y0 > y1) {
			temp = y0; y0 = y1; y1 = temp;
		}
		if (z0 > z1) {
			temp = z0; z0 = z1; z1 = temp;
		}
		
		int nRoi = getCubeCount();
		for (int i=0;i<nRoi;i++) {
			Cube c = getCube(i);
			float[] min = c.getMinFloat();
			float[] max = c.getMaxFloat();
			if (min[0] == x0 && min[1] == y0 && min[2] == z0
					&& max[0] == x1 && max[1] == y1 && max[2] == z1) {
				return true;
			}
		}
		return false;
	}
	
	/**the cube is added to the current list*/
	public Cube newCube(String name, Color c, String cName, 
			float x0, float y0, float z0, 
			float x1, float y1, float z1) {
		Cube tmp;
		// With the new plot the cube gets no image panel; otherwise it is tied to the old plot
		// panel.
		if (useNewPlot) {
			tmp = new Cube((LayeredImagePanel) null);
		} else {
			tmp = new Cube(OldPlot);
		}
		tmp.setName(name);
		tmp.setColor(c);
		tmp.setColorName(cName);
		tmp.setPoints(x0, y0, z0, x1, y1, z1);
		
		cubes.add(tmp);	//needs to be added for newPlot to find it
		if (usePlot) {
			if (useNewPlot) {
				newPlot.addCube(tmp);
			} else {
				OldPlot.addCube(tmp);
			}
		}
		updateSearchRoi();
		return tmp;
	}
	
	public Colors getColors() { return colors; }
	
	public void setColors(Colors c, boolean update) {
		// When update is false, only the colour values change; when true, the workspace is rebuilt
		// and the plot redrawn with them.
		colors.copy(c);
		if (update) {
			rebuildWorkspace();
			updatePlotLocations();
		}
	}
	
	public void saveAccountData() {
		// The cursor shows a wait state while the IO saves.
		setWaitCursor();
		io.saveAccountData();
		setDefaultCursor();
	}
	
	/**create a panel with the statistics of the databases*/
	public JPanel getDBStatsPanel() {
		// Only the task statistics are checked for a length of at least 4 before all three blocks
		// are built.
		int[] statsFunc = io.getStatistics(Paper.PAPER_TYPE_FUNC);
		int[] statVBM = io.getStatistics(Paper.PAPER_TYPE_ANAT);
		int[] statVBP = io.getStatistics(Paper.PAPER_TYPE_REST);
		
		JPanel content = new JPanel(new GridBagLayout());
		if (statsFunc != null && statsFunc.length >= 4) {
			GridBagConstraints grid = new GridBagConstraints();
			grid.gridheight = 1;
			grid.gridwidth = 2;
			grid.weightx = 1.0;
			grid.weighty = 1.0;
			grid.anchor = GridBagConstraints.CENTER;
			grid.insets = new Insets(5, 15, 5, 15);
			
			// The headlines sit at rows 0, 6 and 11. Each addStats block uses rows y to y+4, so
			// the blocks take rows 1–5, 7–11 and 12–16.
			grid.gridy = 0;	//headline, spanning 2 columns
			content.add(new JLabel("<html><b>Task (Functional) Database:</b></html>"), grid);
			addStats(content, statsFunc, 1);
			
			grid.gridy = 6;	//headline, spanning 2 columns
			content.add(new JLabel("<html><b>VBM (Anatomical) Database:</b></html>"), grid);
			addStats(content, statVBM, 7);
			
			grid.gridy = 11;	//headline, spanning 2 columns
			content.add(new JLabel("<html><b>VBP (Resting) Database:</b></html>"), grid);
			addStats(content, statVBP, 12);
		} else {
			content.add(new JLabel("Unable to reach the VallaVik databases"));
		}
		
		return content;
	}
	
	/**basic counting of the database, starting at row y*/
	private void addStats(JPanel panel, int[] stats, int y) {
		// The paradigm row appears only for a positive count, and the subjects row only when a
		// fifth entry exists and is positive. The rows keep fixed offsets either way.
		boolean showParadigms = (stats.length > 1 && stats[1] > 0);
		boolean showSubjects = (stats.length > 4 && stats[4] > 0);
		
		GridBagConstraints grid = new GridBagConstraints();
		grid.gridheight = 1;
		grid.weightx = 1.0;
		grid.weighty = 1.0;
		grid.anchor = GridBagConstraints.CENTER;
		grid.insets = new Insets(5, 15, 5, 15);
		
		grid.anchor = GridBagConstraints.EAST;
		grid.insets = new Insets(5, 20, 5, 2);
		
		// Column 0 holds right-aligned counts and column 1 left-aligned names, so each number sits
		// beside its label. The indexes used are 0 papers, 2 experiments, 1 paradigm classes, 4
		// subjects and 3 locations.
		grid.gridx = 0;
		grid.gridy = y;
		panel.add(new JLabel(""+stats[0]), grid);
		grid.gridy = y+1;
		panel.add(new JLabel(""+stats[2]), grid);	//exps
		if (showParadigms) {
			grid.gridy = y+2;
			panel.add(new JLabel(""+stats[1]), grid);	//p classes
		}
		if (showSubjects) {
			grid.gridy = y+3;
			panel.add(new JLabel(""+stats[4]), grid);	//subjects
		}
		grid.gridy = y+4;
		panel.add(new JLabel(""+stats[3]), grid);	//locations
		
		grid.anchor = GridBagConstraints.WEST;
		grid.insets = new Insets(5, 2, 5, 10);
		
		grid.gridx = 1;
		grid.gridy = y;
		panel.add(new JLabel("Papers"), grid);
		grid.gridy = y+1;
		panel.add(new JLabel("Experiments"), grid);
		if (showParadigms) {
			grid.gridy = y+2;
			panel.add(new JLabel("Paradigm Classes"), grid);
		}
		if (showSubjects) {
			grid.gridy = y+3;
			panel.add(new JLabel("Subjects"), grid);
		}
		grid.gridy = y+4;
		panel.add(new JLabel("Locations"), grid);
	}
	
	/**called by constructor*/
	private JPanel initDatabaseChoicePanel(int pt) {
		// The initial selection comes from pt. If pt matches no type, no button starts selected,
		// although setDatabaseType later selects rstRadio.
		boolean funcSelected = (pt == Paper.PAPER_TYPE_FUNC);
		boolean anatSelected = (pt == Paper.PAPER_TYPE_ANAT);
		boolean restSelected = (pt == Paper.PAPER_TYPE_REST);
		
		funcRadio = new JRadioButton("Task-based Functional Database", funcSelected);
		funcRadio.setName("Func");
		funcRadio.addActionListener(this);
		vbmRadio = new JRadioButton("Voxel-Based Morphometry Database", anatSelected);
		vbmRadio.setName("VBM");
		
		vbmRadio.addActionListener(this);
		rstRadio = new JRadioButton("Voxel-Based Pathophysiology Database", restSelected);
		rstRadio.setName("Resting");
		rstRadio.addActionListener(this);
		
		// Makes the three choices mutually exclusive.
		ButtonGroup databases = new ButtonGroup();
		databases.add(funcRadio);
		databases.add(vbmRadio);
		databases.add(rstRadio);
		
		JPanel choice = new JPanel(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.gridheight = 1;
		grid.weightx = 1.0;
		grid.weighty = 1.0;
		grid.anchor = GridBagConstraints.CENTER;
		grid.insets = new Insets(1, 15, 1, 15);
		
		grid.gridx = 1;
		choice.add(funcRadio,grid);
		grid.gridx = 2;
		choice.add(vbmRadio,grid);
		grid.gridx = 3;
		choice.add(rstRadio,grid);
		
		return choice;
	}
	
	/**show log in*/
	public void showLogin() {
		io.showLogin();
	}
	
	public void setMenuLogin() {
		// Refreshes the login menu item, then the extra items that depend on the user name.
		menuBar.setLogin();
		setSimon();
	}
	
	public boolean isLoggedIn() { return io.isLoggedIn(); }
	
	public String getUserName() { return io.getUserName(); }
	
	public byte[] getLoginKey() { return io.getLoginKey(); }
	
	public String getServer() { return io.getServer(); }
	
	public void setServer(String s) { io.setServer(s); }
	
	public boolean isInternetOK() { return io.isInternetOK(); }
	
	public void showInternetError(String error) { io.showInternetError(error); }
	
	/**enable the extra menu items for a few known users*/
	private void setSimon() {
		String user = getUserName();
		// Exact match against three fixed names; a null user name gives false.
		boolean simon = "sample.user".equals(user) || "other.user".equals(user) || "demo.user".equals(user);
		menuBar.setSimon(simon);
	}
	
	public void switchLogin() {
		// Toggles the state: a logged-in user is logged out, otherwise the login is shown.
		if (io.isLoggedIn()) {
			logout();
		} else {
			showLogin();
		}
	}
	
	public void logout() {
		logout(null);
	}
	
	/**log out, asking first if there are papers in the workspace*/
	public void logout(JDialog c) {
		// With papers in the workspace, a modal dialog asks first. msg.id is true only for "Log
		// out" (option 0); Cancel, the default, returns with nothing cleared.
		if (io.getPaperCount() > 0) {
			MessageDialog msg;
			if (c != null) {
				// The dialog is tied to the calling dialog when one is given, otherwise to this
				// frame.
				msg = new MessageDialog(c);
			} else {
				msg = new MessageDialog(this);
			}
			msg.setIconWarning();
			msg.setTitle("Logging Out");
			msg.setModal(true);
			msg.setOptions(new String[] {"Log out", MessageDialog.CANCEL});
			msg.setTrueOption(0);
			msg.setDefaultOption(1);
			String m = "Logging out will clear search results and workspace";
			m += ".\nUnsaved changes will be lost.";
			msg.setMessage(m);
			msg.setVisible(true);
			if (!msg.id) return;
		}
		// Results and papers are cleared before io.logout, and the menu is then updated for the
		// logged-out state.
		clearResults();
		removeAllPapers();
		io.logout();
		setMenuLogin();
	}
	
	/**build a region dialog from the search list*/
	public RegionDialog getRegionDialog(RegionStatement s) {
		// Built fresh on every call from the same search list the task search panel was given.
		SearchList list = io.getSearchList();
		BuildVisualLists bvl = new BuildVisualLists(list,inhouse);
		RegionDialog regionDialog = new RegionDialog(this,bvl,s);
		return regionDialog;
	}
	
	/**not supported by SearchPanel4, always null*/
	public SearchValuePanel getSearchValue(int searchType) {
		System.err.println("SleuthFrame.getSearchValue: using SearchPanel4 - " +
				"does not support getSearchValue yet");
		return null;
	}
	
	public void showSearchVallaVik() {
		// Built and centered on the first call only; later calls show the same dialog wherever it
		// was left.
		if (bmapDialog == null) {
			SearchList list = io.getSearchList();
			int[] stats = io.getStatistics(Paper.PAPER_TYPE_FUNC);
			bmapDialog = new SearchDialog(this,list,stats,Paper.PAPER_TYPE_FUNC);
			setCentered(bmapDialog);
		}
		bmapDialog.setVisible(true);
	}
	
	public void showSearchVBM() {
		if (vbmDialog == null) {
			SearchList list = io.getVbmSearchList();
			int[] stats = io.getStatistics(Paper.PAPER_TYPE_ANAT);
			vbmDialog = new SearchDialog(this,list,stats,Paper.PAPER_TYPE_ANAT);
			setCentered(vbmDialog);
		}
		vbmDialog.setVisible(true);
	}

	public void showSearchResting() {
		if (restingDialog == null) {
			SearchList list = io.getRestingSearchList();
			int[] stats = io.getStatistics(Paper.PAPER_TYPE_REST);
			restingDialog = new SearchDialog(this,list,stats,Paper.PAPER_TYPE_REST);
			setCentered(restingDialog);
		}
		restingDialog.setVisible(true);
	}
	
	/**pass along to io from resultPanel*/
	public boolean downloadIDs(List<String> selected) {
		// The selection is first reduced to the IDs io says can be downloaded. The workspace is
		// rebuilt only if the download succeeds.
		List<String> downloadable = io.getDownloadableBMapIDs(selected);
		boolean okay = io.downloadIDs(downloadable);
		if (okay) rebuildWorkspace();
		return okay;
	}
	
	public boolean downloadIDs(List<String> selected, boolean l) {
		// Same as above, with l passed to both IO calls.
		List<String> downloadable = io.getDownloadableBMapIDs(selected,l);
		boolean okay = io.downloadIDs(downloadable,l);
		if (okay) rebuildWorkspace();
		return okay;
	}

	public void clearResults() {
		// Empties the results list, then the workspace papers and the plot.
		if (resultsNew != null) resultsNew.clearResults();
		removeAllPapers();
	}
	
	/**set the list of results on the results panel*/
	public void setSearchResult(ArrayList<ResultObject> list) {
		resultsNew.setSearchResult(list);
	}
	
	/**reload the workspace panel from io*/
	public void rebuildWorkspace() {
		// Also refreshes the window title and enables or disables the workspace menu items.
		workspace.setPapers(io.getPapers());
		updateWorkspaceName();
		updateWorkspaceMenus();
	}
	
	/**enable the workspace menu items if there is data*/
	public void updateWorkspaceMenus() {
		menuBar.setWorkspaceItems(io.hasData());
	}
	
	public void updateWorkspace() {
		rebuildWorkspace();
	}
	
	private void updateTitle() {
		// For example "VallaVik Sleuth 4.0a1 - mywork" when a workspace name is set, and no suffix
		// when it is null.
		String title = "VallaVik "+getProductName()+" "+getVersion();
		String workName = io.getWorkspaceName();
		if (workName != null) {
			title += " - "+workName;
		}
		setTitle(title);
	}
	
	/**called by rebuildWorkspace*/
	protected void updateWorkspaceName() {
		updateTitle();
	}
	
	public void filterLocations() {
		workspace.filterLocations();
	}
	
	/**
	 * These return the live vectors, not copies.
	 */
	public Vector<RegionInfo> getRoiFilter() {	return roiFilter; }
	public Vector<String> getLabelFilter() { return labelFilter; }
	public void setRoiFilter(Vector<RegionInfo> v) { roiFilter = v; }
	public void setLabelFilter(Vector<String> v) { labelFilter = v; }
	
	public void updateWorkspaceLocations() {
		workspace.updateLocations();
	}
	
	public void updateWorkspaceLocations(int paperIndex, int experimentIndex) {
		workspace.updateLocations(paperIndex,experimentIndex);
	}
	
	/**write the workspace to the given stream*/
	public void exportWorkspace(OutputStream out) { workspace.exportWorkspace(out); }
	
	/**update the workspace locations and the plot*/
	public void updateActivity() {
		// The workspace is updated first, then the plot.
		updateWorkspaceLocations();
		updatePlotLocations();
	}
	
	public void updateExportPreferences(boolean tal, int group) {
		// Stores the export settings in io; updateExportMenu only changes what the menu shows.
		io.updateExportPreferences(tal,group);
	}
	
	public void updateExportMenu(boolean tal, int group) {
		menuBar.setExportPreferences(tal,group);
	}
	
	public void updatePlotLocations() {
		// Does nothing when the plot is off. The old plot repaints all its canvases, while the new
		// plot updates its locations.
		if (!usePlot) return;
		
		if (useNewPlot) {
			newPlot.updatePlotLocations();
		} else {
			OldPlot.renderCanvases();
		}
	}
	
	/**whether the plot is used*/
	public boolean usePlot() { return usePlot; }
	
	public void updateROI() {
		// The search panels get the cube list first, then the plot is refreshed.
		updateSearchRoi();
		updatePlotRoi();
	}
	
	private void updatePlotRoi() {
		if (!usePlot) return;
		
		if (useNewPlot) {
			newPlot.updateROI();
		} else {
			OldPlot.renderCanvases();
		}
	}
	
	public void showPlotOptions() {
		new PlotOptionsDialog(this,io.getPapers(),colors,applyToWholePaper);
	}
	
	public void setApplyToWholePaper(boolean b) { applyToWholePaper = b; }
	
	/* MENU listeners */
	
	/**Menu -- from AppleMenuListener*/
	public void menuAbout() {
		// Code 1 in show() is the About splash.
		show(1);
	}
	
	/**Menu -- from AppleMenuListener or File->Quit*/
	public void menuQuit() {
		quit();
	}
	
	/**Menu -- from AppleMenuListener or Sleuth->Preferences*/
	public void menuPrefs() {
		show(9);
	}
	
	/**Menu -- from AppleMenuListener -- unused*/
	public void menuPrint(File[] f) {
	}
	
	/**Menu -- from AppleMenuListener -- a file is dropped on Sleuth icon*/
	public void menuOpen(File[] files) {
		// Only the first file is used; the others are reported and ignored.
		if (files == null || files.length == 0) {
			System.out.println("menuOpen(File[]) - no files");
			return;
		}
		if (files.length > 1) System.out.println("menuOpen(File[]) - too many files, just using one");

		File f = files[0];
		// Files that arrive before the constructor finishes are queued and opened once it has.
		if (ready) {
			io.openFile(f);
		} else {
			//apple calls this at startup and doesn't
			//wait for the frame to be ready
			if (queue == null) queue = new ArrayList<File>();
			queue.add(f);
		}
	}
	
	/* END OF menu methods */
	
	
	//menu item stuff
	//any menu method that would read/write something
	//now gets called from here so we can mess with the
	//cursor
	
	public void quit() {
		// Runs for the menu item, the Apple quit command and the window close button alike.
		io.savePreferences();
		//bye
		System.exit(0);
	}
	
	public void openFile() {
		setWaitCursor();
		// The wait cursor covers the whole blocking open.
		io.openGeneric(0);
		setDefaultCursor();
	}
	
	public void openRecent(int index) {
		setWaitCursor();
		io.openRecent(index);
		setDefaultCursor();
	}
	
	public void openBatchWorkspace() {
		setWaitCursor();
		io.openBatchWorkspace();
		setDefaultCursor();
	}
	
	public void save(int type) {
		setWaitCursor();
		io.saveGeneric(type);
		setDefaultCursor();
	}
	
	public void setCurrentDirectory(File f) { io.setCurrentDirectory(f); }
	
	public File getCurrentDirectory() { return io.getCurrentDirectory(); }
	
	/**change the recent menu after a file is added to the list*/
	public void updateRecentFiles() {
		menuBar.setRecentFiles(io.getRecentFileNames());
	}
	
	public void show(int type) {
		// Menu actions arrive here as numeric codes. Unknown codes, including 20 to 22, do
		// nothing.
		switch (type) {
		case 1:
			SplashFrame about = new SplashFrame(this);
			about.loadImage(getSplashName());
			about.setBackground(new Color(7,47,99));
			about.setDisposeOnClick(true);
			setCentered(about);
			about.setVisible(true);
			break;
			
		case 2:
			new DebugDialog(this,io);
			break;
			
		case 3:
			BareBonesBrowserLaunch.openURL(DOCS + "/readme.html");
			break;

		case 4:
			BareBonesBrowserLaunch.openURL(DOCS + "/license.html");
			break;
			
		case 5:
			BareBonesBrowserLaunch.openURL(DOCS + "/manual.pdf");
			break;

		case 6:
		// Code 6 shows paradigms and code 7 shows behaviors. The dialog gets the current papers,
		// cubes and selected ROI index, and takes the frame's size.
		case 7:
			BDProfileDialog profile = new BDProfileDialog(this);
			if (type == 7)
				profile.setGlobalData(io.getSearchList(),BDProfileDialog.TYPE_BEHAVIORS);
			if (type == 6) 
				profile.setGlobalData(io.getSearchList(),BDProfileDialog.TYPE_PARADIGMS);
			profile.setLocalData(io.getPapers(),cubes,menuBar.getRoiIndex());
			profile.setSize(getSize());
			setCentered(profile);
			profile.setVisible(true);
			
			break;
		
		case 8:
			// Non-modal, so the main window stays usable while the statistics are shown.
			JDialog dbstats = new JDialog(this);
			dbstats.setContentPane(getDBStatsPanel());
			dbstats.setTitle("Database Statistics");
			dbstats.setModal(false);
			dbstats.setSize(200,360);
			setCentered(dbstats);
			dbstats.setVisible(true);
			break;
			
		case 9:
			io.showPreferences();
			break;
		
		case 10:
			//create a new ROI
			Cube cube = getCube(menuBar.getRoiIndex());
			new RoiDialog(this);
			updateRoiMenu(cube);
			break;
			
		case 11:
			new CubeStatisticsDialog(this,this);
			break;
		
		// Codes 12 to 15 select Search, Results, Workspace and Plot. The indexes drop by one in
		// combined mode: Workspace (14) is tab 2 normally and tab 1 combined.
		case 12:
			showTab(0);
			break;
		case 13:
			if (combinedSearchResult) {
				showTab(0);
			} else {
				showTab(1);
			}
			break;
		case 14:
			if (combinedSearchResult) {
				showTab(1);
			} else {
				showTab(2);
			}
			break;
		case 15:
			// There is no Plot tab when the plot is off, so nothing is selected.
			if (!usePlot) return;
			
			if (combinedSearchResult) {
				showTab(2);
			} else {
				showTab(3);
			}
			break;
		
		case 16:
			new ColorDialog(this);
			break;
			
		case 17:
			// Copies the menu checkbox state into io's preference.
			io.setCheckForUpdate(menuBar.getCheckForUpdates());
			break;
		
		case 18:
			showSearchVallaVik();
			break;
		case 19:
			showSearchVBM();
			break;
		case 23:
			showSearchResting();
			break;
		
		}
	}
	
	private void showTab(int index) {
		final int i = index;
		// The selection is deferred to the event thread, after the current event has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { TheMainTabPlane.setSelectedIndex(i); } });
	}
	
	public boolean isWorkspaceSelected() {
		if (combinedSearchResult) {
			// In combined mode the Workspace is tab 1 and the Plot tab 2; otherwise they are tabs
			// 2 and 3.
			return TheMainTabPlane.getSelectedIndex() == 1;
		}
		return TheMainTabPlane.getSelectedIndex() == 2;
	}
	
	public boolean isPlotSelected() {
		if (combinedSearchResult) {
			return TheMainTabPlane.getSelectedIndex() == 2;
		}
		return TheMainTabPlane.getSelectedIndex() == 3;
	}
	
	/**on the result or workspace tab, select/unselect all papers - calls from menu*/
	public void selectAll(boolean select) {
		int tab = TheMainTabPlane.getSelectedIndex();
		// In combined mode, tab 1 is the Workspace and resultsNew still exists, so both calls run
		// for that tab.
		if (resultsNew != null && tab == 1) {
			resultsNew.selectAll(select);
		}
		if ((combinedSearchResult && tab == 1) || (!combinedSearchResult && tab == 2)) {
			workspace.setSelectedAll(select);
		}
	}
	
	/** On tab change, update the select menu items */
	public void stateChanged(ChangeEvent e) {
		updateSelectMenuItems();
	}
	
	private void updateSelectMenuItems() {
		// Select All is enabled only on a tab with something to select: Results with at least one
		// result, or Workspace with at least one paper.
		int tab = TheMainTabPlane.getSelectedIndex();
			
		//see if we should enable select stuff
		boolean selectOK = false;
		
		if (combinedSearchResult) {
			if (tab == 1) {
				selectOK = io.getPaperCount() > 0;
			}
		} else {
			if (tab == 1 && resultsNew != null) {
				selectOK = resultsNew.getResultCount() > 0;
			}
			if (tab == 2) {
				selectOK = io.getPaperCount() > 0;
			}
		}
		
		menuBar.setSelectAll(selectOK);
	}
	
	/**select the radio button of the database and switch to it*/
	public void setDatabaseType(int pt) {
		// Any value other than the anatomical or task type selects Resting. setSelected does not
		// fire action events, so updateDatabase is called directly.
		if (pt == Paper.PAPER_TYPE_ANAT) {
			vbmRadio.setSelected(true);
		}
		else if (pt == Paper.PAPER_TYPE_FUNC){
			funcRadio.setSelected(true);
		} else {
			rstRadio.setSelected(true);
		}
		updateDatabase(pt);
	}
	
	public int getDatabaseType() {
		// Returns -1 if no button is selected.
		int pt = -1;
		if (vbmRadio.isSelected()) {
			pt = Paper.PAPER_TYPE_ANAT;
		}
		else if (funcRadio.isSelected()) {
			pt = Paper.PAPER_TYPE_FUNC;
		} else if (rstRadio.isSelected()) {
			pt = Paper.PAPER_TYPE_REST;
		}
		return pt;
	}
	
	/**
	 * pass new database to SleuthIO and show its search panel
	 * @param pt
	 * */
	private void updateDatabase(int pt) {
		// prevDb is saved before paperType is overwritten, so the results are cleared only on a
		// real change of type.
		int prevDb = paperType;
		paperType = pt;
		
		io.setDatabasePref(pt);
		if (pt == Paper.PAPER_TYPE_ANAT) {
			search4vbm.setLocalSearch(tacc);
			// Replaces the panel inside tab 0 rather than adding a new tab, which keeps every tab
			// index the same.
			TheMainTabPlane.setComponentAt(0, search4vbm);
		}
		else if (pt == Paper.PAPER_TYPE_FUNC) {
			search4bmap.setLocalSearch(tacc);
			TheMainTabPlane.setComponentAt(0, search4bmap);
		} else {
			search4rest.setLocalSearch(tacc);
			TheMainTabPlane.setComponentAt(0, search4rest);
		}
		// Refreshes the tabbed pane after its component has been replaced.
		TheMainTabPlane.updateUI();
		
		//if the database type changes, clear the results tab
		if (prevDb != pt) clearResults();
		resultsNew.setPaperType(pt);
		resultsNew.setLocalDownload(tacc);
		workspace.setPaperType(pt);
		// The results panel, workspace, io and menu are all switched to the new type before the
		// workspace and plot are refreshed.
		io.setPapersVBM(pt);
		menuBar.setVBM(pt);
		rebuildWorkspace();
		updatePlotLocations();
	}
	
	/**called from database radiobuttons*/
	public void actionPerformed(ActionEvent ae) {
		// Exceptions, such as a source that is not a radio button, are ignored. Clicking the radio
		// that is already selected still runs updateDatabase, but the results are kept.
		try {
			Object obj = ae.getSource();
			JRadioButton radio = (JRadioButton) obj;
			String name = radio.getName();
			if ("Func".equals(name)) {
				updateDatabase(Paper.PAPER_TYPE_FUNC);
			}
			if ("VBM".equals(name)) {
				updateDatabase(Paper.PAPER_TYPE_ANAT);
			}
			if ("Resting".equals(name)) {
				updateDatabase(Paper.PAPER_TYPE_REST);
			}
		} catch (Exception e) {
		}
	}
	
	public int getPaperType() {
		// Only prints a warning; the frame's own value is returned either way.
		if (paperType != io.getDatabasePref()) {
			String warning = "WARNING: SleuthFrame.paperType != io.Database ";
			warning += paperType+" "+io.getDatabasePref();
			System.err.println(warning);
		}
		return paperType;
	}
	
	/** called if the current search list itself (not one of the db lists)
	 *  is invalid (null)
	 * @param b
	 */
	public void setSearchTabEnabled(boolean b) {
		TheMainTabPlane.setEnabledAt(0, b);
	}
	
	public void setSearchLists(SearchList funcList, SearchList vbmList, SearchList restingList) {
		if (search4bmap != null) search4bmap.setList(funcList);
		if (search4vbm != null) search4vbm.setList(vbmList);
		if (search4rest != null) search4rest.setList(restingList);
	}
	
	/** enable the search tab only if there is a search list,
	 * moving away from it if there is none
	 * */
	public boolean checkSearchList() {
		// With no search list, tab 0 is disabled. If it was the selected tab, show(14) moves to
		// the Workspace.
		SearchList list = io.getSearchList();
		TheMainTabPlane.setEnabledAt(0, list != null);
		
		if (list != null) return true;
		if (TheMainTabPlane.getSelectedIndex() == 0) show(14);
		return false;
	}
	
	/**passes the search to io, locally if tacc is set*/
	public void startSearch(String searchXML) {
		// The tacc flag from the constructor decides between a local search and the normal search.
		if (tacc) {
			io.startLocalSearch(searchXML);
		} else {
			io.startSearch(searchXML);
		}
	}
	
	public int getMWServer() {
		return mwServer;
	}
	
}
