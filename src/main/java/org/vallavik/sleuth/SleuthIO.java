/*
 * Connects the Sleuth window to its preferences, the coordinate-search server and local files. The
 * constructor reads preferences, loads the Renvarel atlas, and loads the functional, anatomical
 * and resting search lists from the user folder or from bundled resources. It then sets the HTTP
 * proxy, which probes the connection and, when online, refreshes search lists, database statistics
 * and the atlas. The object owns the workspace's LocalPaper list, keeps papers of other database
 * types in a second hidden list, and gives each added paper a least-used color and shape. Searches
 * and downloads run in threads behind progress dialogs, and the file menu actions open or export
 * workspaces, Scribe papers, foci text, NIfTI images, EndNote and spreadsheet text.
 */
package org.vallavik.sleuth;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.vallavik.gui.DialogView;
import org.vallavik.gui.MessageDialog;
import org.vallavik.image.NiftiImage;
import org.vallavik.local.LocalDatabaseQuery;
import org.vallavik.meta.getFociImage;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.PaperToHashtable;
import org.vallavik.paperio.PaperXML;
import org.vallavik.paperio.ResultObject;
import org.vallavik.paperio.ResultXML;
import org.vallavik.paperio.SearchList;
import org.vallavik.paperio.SearchListXML;
import org.vallavik.util.ExtensionFilter;
import org.vallavik.util.FileIO;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.vallavik.util.StringUtilities;
import org.vallavik.util.Version;
import org.renvarel.Database;
import org.renvarel.TDLabel;
import org.w3c.dom.Document;

/**
 * The SleuthIO class handles anything that deals with
 * loading and saving data from the local application to the server
 * or from the local application to local files.
 */
public class SleuthIO
{
	//= Public ====================================================

	//== Constants ================================================	
	private boolean showExceptions = true;

	/** File filter for all recognized files */
	public static final int FILE_ALL = 0;
	/** File filter for xml and work files */
	public static final int FILE_WORKSPACE_XML = 1;
	/** File filter for xls and txt files */
	public static final int FILE_WORKSPACE_XLS = 2;
	/** File filter for endnote file */
	public static final int FILE_ENDNOTE = 3;
	/** File filter for text files */
	public static final int FILE_LOCATIONS_TEXT = 4;
	/** File filter for NIfTI image file */
	public static final int FILE_LOCATIONS_IMAGE = 5;
	/** File filter for tab delimited spreadsheet export of the locations */
	public static final int FILE_LOCATIONS_SIMON = 6;
	/** File filter for Scribe XML files */
	public static final int FILE_SCRIBE = 7;

	/**
	 * Base server address, overridable with the system property vallavik.sleuth.coordsearch.url
	 * and read once when the class loads; every URL field below appends a path to it.
	 */
	private static final String COORDSEARCH = System.getProperty("vallavik.sleuth.coordsearch.url", "http://www.coordsearch.example");
	/** URL for text file with just version numbers */
	private String svVersion = COORDSEARCH + "/sleuth/version.txt";
	/** URL for updating search list */
	private String listVersionFunc = COORDSEARCH + "/lists/searchList.txt";
	/**
	 * Plain-text version files, one per list type; isSearchListCurrent compares the number they
	 * hold with the local list's version.
	 */
	private String listVersionVBM = COORDSEARCH + "/lists/vbmSearchList.txt";
	private String listVersionResting = COORDSEARCH + "/lists/restingSearchList.txt";

	/** URL for updating development search list */
	private String devListVersion = COORDSEARCH + "/lists/searchListDev.txt";


	/** URL for updating search list */
	private String listFuncUrl = COORDSEARCH + "/lists/SearchList3.xml";
	/**
	 * XML lists fetched by getOnlineSearchList when the matching version file reports a newer
	 * number than the local copy.
	 */
	private String listVbmUrl = COORDSEARCH + "/lists/VBMSearchList.xml";
	private String listRestingUrl = COORDSEARCH + "/lists/RStateSearchList.xml";
	/** URL for development search list */
	private String devListXmlUrl = 	COORDSEARCH + "/lists/BMapDevSearchList.xml";

	/** URL for nifti image containing Renvarel atlas */
	private String talNiiURL = COORDSEARCH + "/lists/renvarel.nii";
	/**
	 * File names of the cached lists in the preferences folder; readLocalSearchList and
	 * saveSearchLists append them to prefs.getPath() plus "/".
	 */
	private String listFuncName = "lists.xml";
	private String listVbmName = "vbmLists.xml";
	private String listRestingName = "restingLists.xml";

	/**
	 * Extension of workspace files, also used as the suffix of the per-user account file built in
	 * saveAccountData and friends.
	 */
	private String workExt = ".work";


	/**
	 * Start folder for the file choosers, restored from preferences by loadPreferences and written
	 * back by setCurrentDirectory.
	 */
	private File currentDir;
	private SleuthFrame frame;

	/**
	 * Papers currently shown; removedPapers holds the ones setPapersVBM hid because their type
	 * differs from the selected database, so they return when the type changes back.
	 */
	private ArrayList<LocalPaper> papers = new ArrayList<LocalPaper>();
	private ArrayList<LocalPaper> removedPapers = new java.util.ArrayList<LocalPaper>();
	/**
	 * currentWorkspace is the file whose name the frame shows; the other three remember one
	 * workspace file per database type so switching types restores the matching name.
	 */
	protected File currentWorkspace;
	protected File workspaceFunc, workspaceVBM, workspaceVBP;

	private SleuthPrefs prefs;
	/**
	 * Statistics per paper type, fetched by checkInternet while online and null until a fetch
	 * succeeds.
	 */
	private int[] dbStatsFunc = null;
	private int[] dbStatsVBM = null;
	private int[] dbStatsRest = null;

	private SleuthLogin loginData;
	private SearchListXML listXML;
	private WorkspaceXML workXML;
	private PaperXML paperXML;

	/**
	 * Search lists per paper type; updateSearchList replaces a field when a newer online version
	 * downloads.
	 */
	private SearchList listData = null;
	private SearchList vbmLists = null;
	private SearchList restingLists = null;
	/**
	 * Formatters used by parseDate, both set to the default time zone in the constructor.
	 */
	private SimpleDateFormat lastDate, lastTime;
	/**
	 * Renvarel atlas used by setLabels to name foci and attached to every search list as its
	 * renvarel labels.
	 */
	private Database talData;

	/**
	 * Result of the last connectivity probe in checkInternet; read through isInternetOK by every
	 * online action.
	 */
	private boolean internetOK = false;
	private boolean isLocalUser;

	/**
	 * Set once a check finds all three lists current, after which updateSearchList makes no more
	 * version requests.
	 */
	private boolean checkedSearchList = false;

	/**
	 * Map a paper id to the id that replaces it, one map for functional and one for anatomical
	 * databases; consulted by checkDeletedPapers.
	 */
	private Map<String, String> mapFunc, mapAnat;

	//= Public ====================================================

	/** Create a SleuthIO object that handles saving and loading data */
	SleuthIO(SleuthFrame frame) throws URISyntaxException
	{
		this.frame = frame;

		long start = System.currentTimeMillis();
		// Preferences come first: isLocalUser, loadPreferences and the login helper all read from
		// them.
		prefs = new SleuthPrefs();

		isLocalUser = prefs.isLocalUser();
		loadPreferences();
		loginData = new SleuthLogin(prefs);
		loginData.setServer(SleuthFrame.mwServer);
		workXML = new WorkspaceXML(frame, this);
		listXML = new SearchListXML(frame);
		paperXML = new PaperXML(frame);
		paperXML.setVersion(0);

		initPaperMaps();

		if (frame.SHOW_TIMING) System.err.println("SleuthIO xml " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();
		// The atlas must be loaded before the search lists are read, because each list takes its
		// Renvarel labels from talData.
		talData = new Database();
		readLocalRenvarelData();
		if (frame.SHOW_TIMING) System.err.println("SleuthIO tal " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();
		// Each list is read from the preferences folder, falling back to the bundled copy, and
		// takes talData's labels either way.
		listData = readLocalSearchList(Paper.PAPER_TYPE_FUNC);
		if (frame.SHOW_TIMING) System.err.println("SleuthIO list func " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();
		vbmLists = readLocalSearchList(Paper.PAPER_TYPE_ANAT);
		if (frame.SHOW_TIMING) System.err.println("SleuthIO list vbm " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();
		restingLists = readLocalSearchList(Paper.PAPER_TYPE_REST);
		if (frame.SHOW_TIMING) System.err.println("SleuthIO list resting " + (System.currentTimeMillis() - start));
		
		// Patterns for parseDate: a long weekday, month, day and year, and a 12-hour clock with
		// AM/PM marker.
		lastDate = new SimpleDateFormat("EEEEE MMMMM d, yyyy");
		lastTime = new SimpleDateFormat("h:mm a");
		lastDate.setTimeZone(TimeZone.getDefault());
		lastTime.setTimeZone(TimeZone.getDefault());

		start = System.currentTimeMillis();
		// Must come after the atlas and lists are set, because setHttpProxy calls checkInternet,
		// which may refresh the lists and reads talData.loaded.
		setHttpProxy();
		if (frame.SHOW_TIMING) System.err.println("SleuthIO proxy " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();
		loginData.setSSLCertificate();
		if (frame.SHOW_TIMING) System.err.println("SleuthIO cert " + (System.currentTimeMillis() - start));
	}
	
	/**
	 * Fills the two id replacement maps; ids are kept as strings so checkDeletedPapers can look up
	 * the strings it is given without parsing.
	 */
	private void initPaperMaps()
	{
		mapFunc = new HashMap(5);
		mapFunc.put("5070172","30348");
		mapFunc.put("5070132","5070074");
		mapFunc.put("6050039","60100164");
		mapFunc.put("4040041","6080128");

		mapAnat = new HashMap(53);
		mapAnat.put("8050018","13100092");
		mapAnat.put("8050140","13100082");
		mapAnat.put("8090155","8090156");
		mapAnat.put("8090159","13100096");
		mapAnat.put("8090162","8050040");
		mapAnat.put("9010016","13100189");
		mapAnat.put("9050028","13100149");
		mapAnat.put("9050050","9050051");
		mapAnat.put("9050063","11030007");
		mapAnat.put("9050077","11050249");
		mapAnat.put("9080095","9050045");
		mapAnat.put("9080101","8050112");
		mapAnat.put("10060061","8090183");
		mapAnat.put("10060068","10060049");
		mapAnat.put("11040136","10060048");
		mapAnat.put("11040154","13100190");
		mapAnat.put("13100006","10010005");
		mapAnat.put("13100009","8060164");
		mapAnat.put("13100012","11040190");
		mapAnat.put("13100013","8050042");
		mapAnat.put("13100023","9080091");
		mapAnat.put("13100028","11040195");
		mapAnat.put("13100038","8050084");
		mapAnat.put("13100042","11040200");
		mapAnat.put("13100051","11050255");
		mapAnat.put("13100061","13080002");
		mapAnat.put("13100078","8050148");
		mapAnat.put("13100091","11080269");
		mapAnat.put("13100095","8050023");
		mapAnat.put("13100100","11050238");
		mapAnat.put("13100101","11080293");
		mapAnat.put("13100104","12070014");
		mapAnat.put("13100111","8050056");
		mapAnat.put("13100115","8060186");
		mapAnat.put("13100116","8060184");
		mapAnat.put("13100118","9050035");
		mapAnat.put("13100120","8060190");
		mapAnat.put("13100126","13100035");
		mapAnat.put("13100131","13100197");
		mapAnat.put("13100136","11040169");
		mapAnat.put("13100141","13100043");
		mapAnat.put("13100142","13100199");
		mapAnat.put("13100148","8060220");
		mapAnat.put("13100152","13100054");
		mapAnat.put("13100153","11080301");
		mapAnat.put("13100156","13100195");
		mapAnat.put("13100162","13100068");
		mapAnat.put("13100167","9010011");
		mapAnat.put("13100169","8050133");
		mapAnat.put("13100170","10060071");
		mapAnat.put("13100180","8060230");
		mapAnat.put("13100181","13100076");
		mapAnat.put("13100184","8090202");
		mapAnat.put("13100194","13100124");
		mapAnat.put("13100188","13100083");
	}
	
	public String checkDeletedPapers(String id)
	{
		// Returns the replacement id for the frame's current database type, or id unchanged when
		// none is mapped; resting databases use no map. Example: in the anatomical database
		// "9050050" becomes "9050051", while in the functional database the same id passes
		// through.
		Map<String, String> idMap;
		if (frame.getDatabaseType() == Paper.PAPER_TYPE_ANAT) idMap = mapAnat;
		else if (frame.getDatabaseType() == Paper.PAPER_TYPE_REST) idMap = null;
		else idMap = mapFunc;
		
		if (idMap != null && idMap.containsKey(id))
		{
			System.out.println("checkDeletedPapers: swapping " + id + " for " + idMap.get(id));
			id = idMap.get(id);
		}
		return id;
	}

	/** proxy settings are loaded from Preferences and Sleuth */
	public void setHttpProxy() throws URISyntaxException
	{
		// Copies the proxy preferences into the JVM system properties and then re-probes the
		// connection, so a preference change takes effect for the requests that follow.
		String host = prefs.getProxyHost();
		String port = prefs.getProxyPort();
		boolean b = prefs.getProxyEnabled();

		// When the proxy is off, host and port are set to empty strings rather than removed,
		// overwriting any values set earlier in the run.
		if (!b)
		{
			host = "";
			port = "";
		}
		System.setProperty("proxySet", "" + b);
		System.setProperty("proxyHost", host);
		System.setProperty("proxyPort", port);
		if (b) System.out.println("proxy: " + host + ":" + port);

		// Runs on every proxy change; this is also how the constructor performs its first online
		// check.
		checkInternet();
	}

	public void showInternetError(String message)
	{
		// Does nothing while online. The message names the action: "Searching" becomes "Searching
		// requires an internet connection." followed by the two fixed lines.
		if (isInternetOK()) return;
		MessageDialog m = new MessageDialog(frame);
		m.setTitle("Unable to Connect to coordsearch.example");
		message += " requires an internet connection.\n";
		message += "Sleuth was unable to connect to coordsearch.example.\n";
		message += "Please check your internet settings.";
		m.setMessage(message);
		m.setIconError();
		String[] options = {};
		m.setOptions(options);
		m.setDefaultOption(0);
		m.setEnabledCloseBox(true);
		m.setModal(true);
		m.setResizable(false);
		m.setCentered();
		m.setVisible(true);
	}

	/** Returns whether we're online or not */
	public boolean isInternetOK()
	{
		return internetOK;
	}

	/** check/set internet access */
	private void checkInternet() throws URISyntaxException
	{
		// Probes a general host (overridable with vallavik.sleuth.probe.host) and the coordsearch
		// server with the same arguments. If the two disagree the server's result wins, so the app
		// counts as offline when only the server is unreachable and online when only the general
		// host is.
		internetOK = loginData.checkHttp(System.getProperty("vallavik.sleuth.probe.host", "www.google.com"), -1, 500);
		boolean vallavikOK = loginData.checkHttp(new URI(COORDSEARCH).getAuthority(), -1, 500);
		if (internetOK != vallavikOK)
		{
			System.err.println("SleuthIO.checkInternet: coordsearch.example is down, but not google");
			internetOK = vallavikOK;
		}
		if (!internetOK) return;

		// While the window is not visible the list refresh is skipped; a later setHttpProxy or
		// updateSearchList call performs it.
		if (frame.isVisible())
		{
			updateSearchList();
			frame.checkSearchList();
		}
		// Each type is fetched only while its field is null, so successful statistics are
		// requested once per run and a null reply is retried on the next probe.
		if (dbStatsFunc == null) dbStatsFunc = loginData.getDatabaseStatistics(Paper.PAPER_TYPE_FUNC);
		if (dbStatsVBM == null) dbStatsVBM = loginData.getDatabaseStatistics(Paper.PAPER_TYPE_ANAT);
		if (dbStatsRest == null) dbStatsRest = loginData.getDatabaseStatistics(Paper.PAPER_TYPE_REST);
		// The atlas is downloaded only when neither the bundled nor the cached copy loaded.
		if (!talData.loaded) getOnlineRenvarelNii();
	}

	/** access to the server to connect to, from development and testing */
	public String getServer()
	{
		return prefs.getServer();
	}
	/** access to the server to connect to, from development and testing */
	public void setServer(String s)
	{
		prefs.setServer(s);
		// Rebuilds the login helper's paths after the server changes so its request URLs follow
		// the new server.
		loginData.setPaths();
	}

	/** get a copy of the database statistics */
	public int[] getStatistics(int paperType)
	{
		// Returns the cached array for the type; null for an unknown type or before the statistics
		// were fetched.
		if (paperType == Paper.PAPER_TYPE_FUNC) return dbStatsFunc;
		if (paperType == Paper.PAPER_TYPE_ANAT) return dbStatsVBM;
		if (paperType == Paper.PAPER_TYPE_REST) return dbStatsRest;
		return null;
	}

	/** get a list of LocalPapers for user/experimenter modification */
	public ArrayList<LocalPaper> getPapers()
	{
		// Returns the live list itself, so callers that change it change the workspace.
		return papers;
	}

	/** remove or display papers based on whether they were generated from a voxel based morphometry study. */
	public void setPapersVBM(boolean vbm)
	{

		// Hidden papers are put back first, so each call starts from the full set. With vbm true
		// every non-anatomical paper moves to removedPapers; with false the anatomical ones do.
		papers.addAll(removedPapers);
		ArrayList<LocalPaper> papersToRemove = new ArrayList<LocalPaper>();
		int size = papers.size();
		for (int i = 0; i < size; i++)
		{
			LocalPaper p = getPaper(i);
			if ((p.paper.paperType == Paper.PAPER_TYPE_ANAT) != vbm)
				papersToRemove.add(p);
		}

		for (int i = 0; i < papersToRemove.size(); i++)
		{
			Object p = papersToRemove.get(i);
			papers.remove(p);
		}
		// The workspace name follows the frame's database type, not the vbm argument.
		if (frame.getDatabaseType() == Paper.PAPER_TYPE_REST) currentWorkspace = workspaceVBP;
		else if (frame.getDatabaseType() == Paper.PAPER_TYPE_ANAT) currentWorkspace = workspaceVBM;
		else currentWorkspace = workspaceFunc;
		frame.updateWorkspaceName();
		removedPapers = papersToRemove;
	}

	/** Another version of this method wherein we use paper type instead of boolean */
	public void setPapersVBM(int pt)
	{

		// Same restore-then-filter as the boolean version. Example: with pt anatomical and papers
		// of types functional, anatomical and the imported id-0 paper, only the functional one is
		// hidden.
		papers.addAll(removedPapers);
		ArrayList<LocalPaper> papersToRemove = new ArrayList<LocalPaper>();
		int size = papers.size();
		for (int i = 0; i < size; i++)
		{
			LocalPaper p = getPaper(i);
			// Only papers of type pt stay visible, and the imported paper (id 0), which has no type.
			if (p.paper.paperType != pt && p.getBMapID() != 0)
				papersToRemove.add(p);
		}

		for (int i = 0; i < papersToRemove.size(); i++)
		{
			Object p = papersToRemove.get(i);
			papers.remove(p);
		}
		if (frame.getDatabaseType() == Paper.PAPER_TYPE_REST) currentWorkspace = workspaceVBP;
		else if (frame.getDatabaseType() == Paper.PAPER_TYPE_ANAT) currentWorkspace = workspaceVBM;
		else currentWorkspace = workspaceFunc;
		frame.updateWorkspaceName();
		removedPapers = papersToRemove;
	}

	/**
	 * Get the LocalPaper at int i
	 */
	public LocalPaper getPaper(int i)
	{
		return papers.get(i);
	}

	/** Returns LocalPaper with the given ID.
		Returns null if paper not in workspace or if id is zero */
	public LocalPaper getPaperByID(int id)
	{
		// Searches the shown papers, then the hidden ones, so a paper of another database type
		// still counts as present and getDownloadableBMapIDs will not request it again.
		for (int i=0; i<papers.size(); ++i)
		{
			LocalPaper p = papers.get(i);
			if (p.getBMapID() == id) return p;
		}
		for (int i=0; i<removedPapers.size(); ++i)
		{
			LocalPaper p = removedPapers.get(i);
			if (p.getBMapID() == id) return p;
		}
		return null;
	}

	/** Gets the count (size) of the list of papers */
	public int getPaperCount()
	{
		return papers.size();
	}

	/** get the lowest color used in the workspace.  used when the user adds a new paper */
	private int getNextColor()
	{
		// Counts the experiments using each palette index, ignoring indices outside the palette,
		// and returns the lowest index with the smallest count. Example: palette size 3 with
		// tallies 2, 1, 1 returns 1. The starting value papers.size() is returned only when the
		// palette is empty.
		int nColors = frame.getColors().getSize();
		int[] tally = new int[nColors];
		for (int i = 0; i < papers.size(); i++)
		{
			LocalPaper p = getPaper(i);
			int nExp = p.getCount();
			for (int e = 0; e < nExp; ++e)
			{
				int color = p.getColor(e);
				if (color >= 0 && color < nColors) ++tally[color];
			}
		}
		int min = Integer.MAX_VALUE;
		int index = papers.size();
		for (int i = 0; i < nColors; i++)
		{
			if (min > tally[i])
			{
				min = tally[i];
				index = i;
			}
		}
		return index;
	}

	/** get the lowest shape used in the workspace.  used when the user adds a new paper */
	private int getNextShape()
	{
		// Same tally as getNextColor but over shape indices; every experiment's shape must lie
		// below the shape count. The lowest index with the smallest count wins.
		int nShapes = new LocationShapes().getCount();
		int[] tally = new int[nShapes];
		for (int i = 0; i < papers.size(); i++)
		{
			LocalPaper p = getPaper(i);
			int nExp = p.getCount();
			for (int e=0; e<nExp; ++e)
			{
				++tally[p.getShape(e)];
			}
		}
		int min = Integer.MAX_VALUE;
		int index = papers.size();
		for (int i = 0; i < nShapes; i++)
		{
			if (min > tally[i])
			{
				min = tally[i];
				index = i;
			}
		}
		return index;
	}

	/** add a LocalPaper to 'papers' list, and pick a color and shape for/on it */
	private void addPaper(LocalPaper paper)
	{
		// Color and shape are picked before the paper joins the list, so its own experiments do
		// not count in the tallies.
		setColorAndShape(paper);
		papers.add(paper);
	}

	/** picks the least used color, then the least used shape among experiments with that color */
	public void setColorAndShape(LocalPaper paper)
	{
		// Colors every experiment with getNextColor's pick, then counts shapes only among
		// experiments already using that color, so papers sharing a color differ by shape where
		// possible.
		int color = getNextColor();
		paper.setColorAll(color);

		int nShapes = new LocationShapes().getCount();
		int[] shapeTally = new int[nShapes];
		for (int i = 0; i < nShapes; i++) shapeTally[i] = 0;

		int nPapers = getPaperCount();
		for (int i = 0; i < nPapers; i++)
		{
			LocalPaper p = getPaper(i);
			int nExp = p.getCount();
			for (int j = 0; j < nExp; ++j)
			{
				int jColor = p.getColor(j);
				if (jColor == color)
				{
					int jShape = p.getShape(j);
					++shapeTally[jShape];
				}
			}
		}
		//get the least used shape, order of preference is important
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < nShapes; ++i) if (min > shapeTally[i]) min = shapeTally[i];
		// Ties go to the first minimum in the fixed order 1, 4, 0, 5, 6, 3, 2, 9, 7, 8, not to the
		// lowest index; the chain reads index 9, so at least ten shapes are needed. Example: if
		// the chosen color is already used once with shape 1 and never with others, the minimum is
		// 0, shape 1 fails and shape 4 is set.
		if (shapeTally[1] == min)
		{
			paper.setShapeAll(1);
		}
		else if (shapeTally[4] == min)
		{
			paper.setShapeAll(4);
		}
		else if (shapeTally[0] == min)
		{
			paper.setShapeAll(0);
		}
		else if (shapeTally[5] == min)
		{
			paper.setShapeAll(5);
		}
		else if (shapeTally[6] == min)
		{
			paper.setShapeAll(6);
		}
		else if (shapeTally[3] == min)
		{
			paper.setShapeAll(3);
		}
		else if (shapeTally[2] == min)
		{
			paper.setShapeAll(2);
		}
		else if (shapeTally[9] == min)
		{
			paper.setShapeAll(9);
		}
		else if (shapeTally[7] == min)
		{
			paper.setShapeAll(7);
		}
		else if (shapeTally[8] == min)
		{
			paper.setShapeAll(8);
		}
	}

	/** get the imported paper (with bmapID == 0) from the list of papers.  If it hasn't
		been added return null */
	private LocalPaper getImportedPaper()
	{
		// Returns the first paper with id 0; addImportedPaper keeps at most one such paper in the
		// list.
		LocalPaper imported = null;
		for (int i=0; i<papers.size(); ++i)
		{
			LocalPaper local = papers.get(i);
			if (local.getBMapID() == 0)
			{
				imported = local;
				break;
			}
		}
		return imported;
	}

	/** create a LocalPaper from a file of foci positions.  the file is read.  the LocalPaper
		is given a new color and shape */
	private void importFociFile(File f)
	{
		// Read errors are shown in a non-modal dialog and the import still goes ahead with
		// whatever lines parsed. Color and shape come from the two independent least-used picks,
		// not from setColorAndShape.
		FociList list = new FociList();
		list.read(f);
		String errors = list.getReadErrors();
		if (errors != null)
		{
			String label;
			// One row per error line sizes the scroll area: three errors joined by newlines give
			// 3.
			int rows = errors.split("\n").length;
			label = "Unable to parse the following lines: ";
			MessageDialog dialog = new MessageDialog(frame);
			dialog.setScrollText(label, errors, rows);
			dialog.setTitle("Errors Reading Foci");
			dialog.setModal(false);
			dialog.setVisible(true);
		}
		LocalPaper paper = new LocalPaper(list);
		paper.setColorAll(this.getNextColor());
		paper.setShapeAll(this.getNextShape());
		this.addImportedPaper(paper);
	}

	/** add an imported LocalPaper. this merges all LocalPaper experiments into one.  Sets the
		labels of the paper.  Rebuilds the workspace saying that another experiment/paper has
		been added */
	public void addImportedPaper(LocalPaper paper)
	{
		if (paper == null) return;
		// User name and atlas labels are set before merging, so merged experiments already carry
		// their labels.
		paper.setLocalData(loginData.getUserName());
		setLabels(paper);
		LocalPaper imported = getImportedPaper();
		// The first import goes to position 0; later imports merge into that paper, so the list
		// holds a single id-0 paper.
		if (imported==null)
		{
			papers.add(0, paper);
		}
		else
		{
			imported.merge(paper);
		}
		frame.rebuildWorkspace();
		frame.updatePlotLocations();
		// frame.show(14) is called only when neither the workspace nor the plot view is selected.
		if (!frame.isWorkspaceSelected() && !frame.isPlotSelected()) frame.show(14);
	}

	/** remove LocalPapers with no selected experiments from 'papers' list */
	public void removeUnplottedPapers()
	{
		// A paper is dropped when it is inactive, or active with no active experiments. Removal
		// happens after the scan so the indices stay valid while iterating.
		List<LocalPaper> v = new Vector<LocalPaper>();
		for (int i=0; i<papers.size(); ++i)
		{
			LocalPaper p = papers.get(i);
			if (!p.isActive())
			{
				v.add(p);
			}
			else if (p.getActiveCount()==0)
			{
				v.add(p);
			}
		}
		for (int i=0; i<v.size(); ++i)
		{
			Object p = v.get(i);
			papers.remove(p);
		}
		// An emptied workspace forgets its file for the current database type, so getWorkspaceName
		// returns null and saveGeneric suggests no name.
		if (papers.size()==0)
		{
			currentWorkspace = null;
			if (frame.getDatabaseType() == Paper.PAPER_TYPE_ANAT) workspaceVBM = null;
			else if (frame.getDatabaseType() == Paper.PAPER_TYPE_REST) workspaceVBP = null;
			else workspaceFunc = null;
		}
	}

	/** remove all LocalPapers from the 'papers' list */
	public void removeAllPapers()
	{
		// Only the shown list and the current type's workspace file are cleared; papers hidden in
		// removedPapers stay.
		currentWorkspace = null;
		if (frame.getDatabaseType() == Paper.PAPER_TYPE_ANAT) workspaceVBM = null;
		else if (frame.getDatabaseType() == Paper.PAPER_TYPE_REST) workspaceVBP = null;
		else workspaceFunc = null;
		papers.clear();
	}

	/** return the last opened/saved workspace name, for displaying it in SleuthFrame */
	public String getWorkspaceName()
	{
		boolean file = true;
		// With no workspace file set, the name lookup throws and the catch returns null. Both
		// suffixes are stripped in turn: "study.work" gives "study".
		try
		{
			String name = "";
			if (file)
			{
				name = currentWorkspace.getName();
			}
			else
			{
				String uri = workXML.getURI();
				System.out.println("test file separator of URI on windows");
				int sep = uri.lastIndexOf(System.getProperty("file.separator"));
				int ext = uri.lastIndexOf(".");
				name = uri.substring(sep + 1, ext);
			}
			if(name.endsWith(".xml"))name = name.substring(0, name.length() - 4);
			if(name.endsWith(".work"))name = name.substring(0, name.length() - 5);
			return name;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/** check the internet for an updated search list */
	public void updateSearchList()
	{
		// Runs only while online and only until one check finds all three lists current; a failed
		// download leaves the flag unset so the next call tries again.
		if (!isInternetOK()) return;
		if (checkedSearchList) return;
		boolean isCurrentFunc = isSearchListCurrent(listData, listVersionFunc);
		isSearchListCurrent(listData, devListVersion);
		boolean isCurrentVBM = isSearchListCurrent(vbmLists, listVersionVBM);
		boolean isCurrentResting = isSearchListCurrent(restingLists, listVersionResting);
		if (isCurrentFunc && isCurrentVBM && isCurrentResting)
		{
			checkedSearchList = true;
			return;
		}

		MessageDialog m = new MessageDialog(frame);
		m.setIconInformation();
		m.setTitle("Updating Search Options");
		m.setMessage("Downloading updated search options");
		m.setOptions(new Object[]{});
		m.setModal(false);
		m.setCentered();
		long startList = System.currentTimeMillis();
		m.setVisible(true);
		frame.setSearchTabEnabled(false);
		// Each outdated list downloads separately. A failed download keeps the local list; a
		// successful one replaces the field and is cached to disk by saveSearchLists.
		if (!isCurrentFunc)
		{
			SearchList online = getOnlineSearchList(Paper.PAPER_TYPE_FUNC);
			if (online != null) saveSearchLists(listData = online);
		}
		if (!isCurrentVBM)
		{
			SearchList online = getOnlineSearchList(Paper.PAPER_TYPE_ANAT);
			if (online != null) saveSearchLists(vbmLists = online);
		}
		if (!isCurrentResting)
		{
			SearchList online = getOnlineSearchList(Paper.PAPER_TYPE_REST);
			if (online != null) saveSearchLists(restingLists = online);
		}
		long current = System.currentTimeMillis();
		long timeout = 1000;
		// Keeps the notice on screen until at least one second has passed since it was shown.
		while (startList + timeout > current)
		{
			try {this.wait(500);}
			catch (Exception e) {}
			current = System.currentTimeMillis();
		}
		m.setVisible(false);
		// The frame receives all three lists, changed or not.
		frame.setSearchLists(listData, vbmLists, restingLists);
	}

	/** get the searchList object for the GUI to create search fields */
	public SearchList getSearchList()
	{
		return listData;
	}

	/** get the name of the searchList file */
	public String getSearchListName()
	{
		return listFuncName;
	}

	/** get the vbmList object for the GUI to create search fields */
	public SearchList getVbmSearchList()
	{
		return vbmLists;
	}

	/** get the name of the vbmList file */
	public String getVbmSearchListName()
	{
		return listVbmName;
	}

	public SearchList getRestingSearchList()
	{
		return restingLists;
	}

	public String getRestingSearchListName()
	{
		return listRestingName;
	}

	/** return the version of the local search file */
	public int getSearchListVersion(int pt)
	{
		// Returns -1 when the type is unknown or its list failed to load.
		if (pt == Paper.PAPER_TYPE_ANAT && vbmLists != null)
		{
			return vbmLists.getVersion();
		}
		if (pt == Paper.PAPER_TYPE_FUNC && listData != null)
		{
			return listData.getVersion();
		}
		if (pt == Paper.PAPER_TYPE_REST && restingLists != null)
		{
			return restingLists.getVersion();
		}
		return -1;
	}

	/** read SearchList file from user dir.  If fails, read it from the program resources */
	private SearchList readLocalSearchList(int ptype)
	{
		SearchList appSup = null;
		// Any failure with the cached copy, missing or unparsable, falls back to the bundled
		// resource for the same type, which may itself be null. Either way the list gets the atlas
		// labels, which is why talData must be loaded first.
		try
		{
			String path = prefs.getPath() + "/";
			// Any type other than anatomical and functional maps to the resting file name.
			if (ptype == Paper.PAPER_TYPE_ANAT) path += listVbmName;
			else if (ptype == Paper.PAPER_TYPE_FUNC) path += listFuncName;
			else path += listRestingName;
			File f = new File(path);
			if (!f.exists()) throw new Exception("SearchList doesn't exist in Prefs path");

			long start = System.currentTimeMillis();
			Document d = listXML.parse(f);
			if (frame.SHOW_TIMING) System.err.println("SleuthIO.readLocalList parse " + (System.currentTimeMillis() - start));

			appSup = listXML.getObject(d);
			appSup.setPaperType(ptype);
			appSup.renvarel = talData.getLabels();
		}
		catch(Exception e)
		{
			long start = System.currentTimeMillis();
			SearchList resource;
			if (ptype == Paper.PAPER_TYPE_ANAT) resource = listXML.readResourceVBM();
			else if (ptype == Paper.PAPER_TYPE_FUNC) resource = listXML.readResourceFunc();
			else resource = listXML.readResourceResting();
			if (frame.SHOW_TIMING) System.err.println("SleuthIO.readLocalList parse " + (System.currentTimeMillis() - start));
			if (resource != null) resource.renvarel = talData.getLabels();
			return resource;
		}
		return appSup;
	}

	/** check the version of local and online searchList files to see if we need to download the new file */
	private boolean isSearchListCurrent(SearchList local, String url)
	{
		// A missing local list is never current, so it is always downloaded; an empty URL counts
		// as current. An unreadable or non-numeric online version becomes -1, which a local
		// version of -1 or more meets. Example: local 12 and online "13" gives false; online "12"
		// gives true.
		if (local == null) return false;
		if (url == null || "".equals(url)) return true;

		int online;
		try
		{
			String onlineVersion = StringUtilities.readOnlineString(url);
			online = Integer.parseInt(onlineVersion);
		}
		catch(Exception e)
		{
			online = -1;
		}
		return (local.getVersion() >= online);
	}

	/** parse the remote list */
	private SearchList getOnlineSearchList(int ptype)
	{
		// Returns null after printing the stack trace on any failure; on success the paper type
		// comes from the request and atlas labels are attached as for local lists.
		SearchList list = null;
		try
		{
			URL url;
			if (ptype == Paper.PAPER_TYPE_ANAT) url = new URI(listVbmUrl).toURL();
			else if (ptype == Paper.PAPER_TYPE_FUNC) url = new URI(listFuncUrl).toURL();
			else url = new URI(listRestingUrl).toURL();
			InputStream in = url.openStream();
			Document d = listXML.parse(in);
			list = listXML.getObject(d);
			list.setPaperType(ptype);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if (list != null && talData != null) list.renvarel = talData.getLabels();
		return list;
	}

	/** save input version of list to disk */
	public void saveSearchLists(SearchList list)
	{
		// The file is chosen by the list's own paper type, so that type must be set, as both
		// readers do. Failures are shown in a dialog and not rethrown.
		String path = prefs.getPath() + "/";
		if (list.getPaperType() == Paper.PAPER_TYPE_ANAT) path += listVbmName;
		else if (list.getPaperType() == Paper.PAPER_TYPE_FUNC) path += listFuncName;
		else path += listRestingName;
		try
		{
			Document d = listXML.getDocument(list);
			listXML.save(new File(path), d);
		}
		catch(Exception e)
		{
			MessageDialog msg = new MessageDialog(frame);
			msg.setIconError();
			String title = "Error occured";
			String message = e.toString();
			msg.setOneButton(title, message, MessageDialog.OKAY, false);
			if (showExceptions) e.printStackTrace();
		}
	}

	/** read the renvarel.nii file from the program resource */
	private void readLocalRenvarelData()
	{
		// The bundled atlas is tried first. The copy in the preferences folder is only a fallback,
		// and getOnlineRenvarelNii is what writes it there.
		talData.load("renvarel.nii");
		if (!talData.loaded)
		{
			System.out.println("unable to load renvarel.nii from jar");
			File nii = new File(prefs.getPath() + "/renvarel.nii");
			if (nii.exists())
			{
				NiftiImage talNii = NiftiImage.readNiftiImage(nii.getAbsolutePath());
				talData.load(talNii);
			}
		}
	}

	/** get the renvarel.nii from the server */
	private void getOnlineRenvarelNii()
	{
		String path = prefs.getPath() + "/";
		NiftiImage image = new NiftiImage();
		try 
		{
			URL url = new URI(talNiiURL).toURL();
			InputStream in = url.openStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			image = NiftiImage.readNiftiImage(bis);
			image.out(System.out);
		}
		catch(Exception e)
		{
			System.out.println("getTalariachNii - couldn't read " + talNiiURL);
			if (showExceptions) e.printStackTrace();
			return;
		}
		// Saving to the preferences folder lets readLocalRenvarelData find the atlas on the next
		// start without a network. On any read failure the method returns before this point,
		// leaving talData unchanged.
		image.save(path + "renvarel.nii");
		talData.load(image);
	}

	/** set the label of all foci in a paper */
	private void setLabels(LocalPaper local)
	{
		// Each focus gets the name of the atlas region containing it, joined with "." by
		// TDLabel.getString. Null foci, and foci for which findLabel returns null, are logged and
		// keep their old label.
		int nExp = local.getCount();
		for (int e=0; e<nExp; ++e)
		{
			int nLoc = local.getCount(e);
			for (int l=0; l<nLoc; ++l)
			{
				Foci f = local.getFoci(e, l);
				if (f == null)
				{
					System.err.println("SleuthIO.setLabels: null foci at exp " + e + ", loc " + l);
					continue;
				}
				TDLabel label = talData.findLabel(f);
				if (label == null)
				{
					System.err.println("SleuthIO.setLabels: null label at exp " + e + ", loc " + l);
					continue;
				}
				local.setLabel(e, l, label.getString("."));
			}
		}
	}

	/** returns the value if the 'check for update' preference item */
	public boolean getCheckForUpdate()
	{
		return prefs.getCheckForUpdate();
	}

	/** set the value if the 'check for updare' preference item */
	public void setCheckForUpdate(boolean b)
	{
		prefs.setCheckForUpdate(b);
		// Turning the option on checks at once, as if from the menu, so the user sees the outcome
		// even when no update exists.
		if (b) checkForUpdate(true);
	}

	/** check online for the version number.  If a new version is found, notifiy the user.
		if 'fromUI' is false, only a new version is reported */
	public void checkForUpdate(boolean fromUI)
	{
		// With fromUI false only a newer version produces a dialog; offline, unreachable and
		// up-to-date results stay silent.
		if (!isInternetOK())
		{
			if (fromUI) showInternetError("Checking for updates");
			return;
		}

		Version local = new Version(SleuthFrame.getVersion());
		Version online = null;
		// Up to five reads of the version file. The loop ends early when the connection is lost or
		// a string is read, and the update date is stored only after a successful read.
		for (int i = 0; i < 5; ++i)
		{
			if (!isInternetOK()) break;
			String s = StringUtilities.readOnlineString(svVersion);
			if (s != null)
			{
				online = new Version(s);
				prefs.setUpdateDate(System.currentTimeMillis());
				break;
			}
		}

		String title, message;
		if (online == null)
		{
			if (!fromUI) return;
			title = "Unable to Connect";
			message = "Unable to check for an update.\nPlease check your network connection.";
		}
		else if (online.isGreaterThan(local))
		{
			title = "New Version Available";
			message = SleuthFrame.getProductName() + " " + online + " is now available!\n";
			message += "You can find it at coordsearch.example";
		}
		else
		{
			if (!fromUI) return;
			title = "No New Versions";
			message = "You have the newest version:\n" + SleuthFrame.getProductName() + " " + local;
		}

		MessageDialog m = new MessageDialog(frame);
		m.setTitle(title);
		m.setMessage(message);
		String[] options = {};
		m.setEnabledCloseBox(true);
		m.setOptions(options);
		m.setDefaultOption(0);
		m.setIconInformation();
		m.setModal(false);
		m.setResizable(false);
		m.setCentered();
		m.setVisible(true);
	}

	/** parse the date that the new version has been uploaded */
	public String parseDate(long l)
	{
		// Negative times give null; otherwise the result is the time, " on ", then the long
		// weekday, month, day and year.
		if (l < 0) return null;
		String date = lastDate.format(new Date(l));
		String time = lastTime.format(new Date(l));
		return time + " on " + date;
	}

	/** show a message if needed to log in */
	public void showNotLoggedInError(String message)
	{
		// Only shown while logged out. Option 1, "Log in", is the true option, so m.id is true
		// when it was picked and the login flow starts. The close box is disabled, so one of the
		// two buttons must be used.
		if (isLoggedIn()) return;
		MessageDialog m = new MessageDialog(frame);
		m.setTitle("");
		m.setTitle("Not Logged In");
		message += " requires being logged in to Sleuth.";
		m.setMessage(message);
		m.setOptions(new String[]{MessageDialog.CANCEL, "Log in"});
		m.setDefaultOption(1);
		m.setTrueOption(1);
		m.setModal(true);
		m.setResizable(false);
		m.setEnabledCloseBox(false);
		m.setIconError();
		m.setCentered();
		m.setVisible(true);
		if (m.id)
		{
			showLogin();
			return;
		}
	}

	public void showLogin()
	{
		if (!isInternetOK())
		{
			showInternetError("Logging in");
			return;
		}
		// The saved login name is offered only when the preference to save it is set; otherwise
		// the dialog starts empty.
		String name = prefs.getLoginName();
		String pass = "";
		if (!prefs.getSaveLogin()) name = "";
		if (name == "vallavik") pass = "PASSWORD_PLACEHOLDER";
		// The dialog appears only if loading the saved credentials did not already log in.
		// Whatever the outcome, the menu, preferences, account data and ROI menu are refreshed
		// afterwards.
		loadLoginData();
		if (!isLoggedIn()) new LoginDialog(frame, this, name, pass);
		frame.setMenuLogin();
		loadPreferences();
		openAccountData();
		frame.updateRoiMenu();
	}

	/** log the user in */
	public void negociateLogin(String name, String pass)
	{
		loginData.negociateLogin(name, pass);
	}

	/** save login name and password */
	public void saveLoginData()
	{
		loginData.saveLoginData();
	}

	/** load saved login data from last login */
	public void loadLoginData()
	{
		// Stored credentials are used only when the preference to save the password is on.
		if (prefs.getSavePassword()) loginData.loadLoginData();
	}

	/** log the user out.  clear all personal data from GUI */
	public void logout()
	{
		// Preferences and the account workspace are saved before loginData.logout, because
		// saveAccountData does nothing once the user is logged out.
		prefs.clearPassword();
		savePreferences();
		loginData.logout();
	}

	public boolean isLoggedIn()
	{
		return loginData.isLoggedIn();
	}

	public String getUserName()
	{
		return loginData.getUserName();
	}
	public byte[] getLoginKey()
	{
		return loginData.getLoginKey();
	}
	public String getLoginError()
	{
		return loginData.getLoginError();
	}

	/** save current subject, ROI, and color list */
	public void saveAccountData()
	{

		if (!isLoggedIn()) return;
		// The account file path is the preferences path directly followed by the user name and
		// workExt.
		String path = prefs.getPath() + getUserName() + workExt;
		Colors c = frame.getColors();
		ArrayList<Cube> roi = frame.getCubeList();
		// This local list shadows the field. Each part is kept only if its preference allows:
		// papers become empty unless workspaces are loaded, ROIs become empty unless saved, and
		// colors are trimmed by workXML.trimColors unless all colors are saved.
		ArrayList<LocalPaper> papers = getPapers();
		if (!prefs.getLoadWorkspace()) papers = new ArrayList<LocalPaper>();
		if (!prefs.getSaveROI()) roi = new ArrayList<Cube>();
		if (!prefs.getSaveColors()) c = workXML.trimColors(c, roi, papers);
		int dbType = this.getDatabasePref();
		workXML.saveWorkspace(path, c, roi, papers, dbType);
	}

	/** load last opened ROI and color list */
	private void openAccountData()
	{
		if (!isLoggedIn()) return;
		String path = prefs.getPath() + getUserName() + workExt;
		File f = new File(path);
		if (!f.exists()) return;
		// Papers are never restored from the account file, only colors and ROIs as their
		// preferences allow.
		boolean colors = prefs.getSaveColors();
		boolean roi = prefs.getSaveROI();
		boolean papers = false;
		// The palette is cleared before opening. When offline, or when opening fails, it is
		// replaced by a fresh Colors.
		if (colors) frame.getColors().removeAllColors();
		boolean success = false;
		if (isInternetOK())
		{
			success = workXML.openWorkspace(f, colors, roi, papers);
		}
		if (!success) frame.getColors().copy(new Colors());
	}

	/** remove all currently saved roi and paper data */
	public void clearAccountData()
	{
		if (!isLoggedIn()) return;
		String path = prefs.getPath() + getUserName() + workExt;
		File f = new File(path);
		if (f.exists()) f.delete();
	}

	/** true if roi will be of the shape of a rectangular cube */
	public boolean useCubeROI()
	{
		return prefs.useCubeROI();
	}

	/** set the type of data collected for a roi */
	public void useCubeROI(boolean b)
	{
		prefs.useCubeROI(b);
	}

	/** get whether to draw deactivation/activation scatter plot */
	public boolean usePlot()
	{
		return prefs.getShowPlot();
	}

	/** rebuild export menu dependent on last export parameters */
	public void updateExportMenu()
	{
		// Rebuilds the export menu from the stored reference-space flag and grouping.
		frame.updateExportMenu(prefs.getRenvarel(), prefs.getExportGroups());
	}

	public void updateExportPreferences(boolean tal, int group)
	{
		prefs.setRenvarel(tal);
		prefs.setExportGroups(group);
	}

	/** check the papers to see if any are active */
	public boolean hasData()
	{
		// True as soon as one paper is both active and included; an empty list gives false.
		for (LocalPaper local : papers)
		{
			if (!local.isActive()) continue;
			if (!local.isIncluded()) continue;
			return true;
		}
		return false;
	}

	/** return the window properties: size and position */
	public int[] getWindowProperties()
	{
		return prefs.getWindowProperties();
	}

	/** read the user preferences */
	private void loadPreferences()
	{
		// The stored version only moves forward: an older build running later leaves a newer
		// stored version in place.
		Version last = new Version(prefs.getVersion());
		Version current = new Version(SleuthFrame.getVersion());
		if (current.isGreaterThan(last)) prefs.setVersion(current.toString());
		currentDir = new File(prefs.getCurrentDir());
	}

	/** save the user preferences */
	public void savePreferences()
	{
		// Window geometry and the account workspace are stored before prefs.save writes everything
		// out.
		int[] win = frame.getWindowProperties();
		prefs.setWindowProperties(win);
		saveAccountData();
		prefs.save();
	}

	public void showPreferences()
	{
		new PreferenceDialog(frame, this, prefs);
		updateExportMenu();
	}

	public void setVbmSearch(boolean b)
	{
		prefs.setVbmData(b);
	}

	public void setDatabasePref(int d)
	{
		prefs.setDatabase(d);
	}

	public int getDatabasePref()
	{
		return prefs.getDatabase();
	}

	public String getPaperTypeName()
	{
		return getPaperTypeName(getDatabasePref());
	}

	public String getPaperTypeName(int paperType)
	{
		// An unknown type gives "Unknown".
		String typeName = "Unknown";
		if (paperType == Paper.PAPER_TYPE_FUNC) typeName = "Task (Functional)";
		else if (paperType==Paper.PAPER_TYPE_ANAT) typeName = "VBM (Anatomical)";
		else if (paperType==Paper.PAPER_TYPE_REST) typeName = "VBP (Resting)";
		return typeName;
	}

	/** Start a search thread with a progress dialog and pass any found papers to the frame.
		Shows a message when nothing was found or when an error occurred.
		*/
	public void startSearch(String searchXML)
	{
		// Needs both a connection and a login; each missing one shows its own message and stops
		// the search.
		if (!isInternetOK())
		{
			showInternetError("Searching");
			return;
		}
		if (!isLoggedIn())
		{
			showNotLoggedInError("Searching");
			return;
		}

		// getSearchThread returns once its dialog's setVisible call returns; results and errors
		// are then read from the thread.
		GetSearchResult searchThread = getSearchThread(searchXML);
		ArrayList<ResultObject> results = searchThread.getResults();
		// Results reach the frame even when errors were also collected.
		if (results.size() > 0) frame.setSearchResult(results);

		MessageDialog m = new MessageDialog(frame);
		ArrayList<String> errors = searchThread.getErrors();
		// No results and no errors gives the "No Results Found" box.
		if (errors.size() == 0 && results.size() == 0)
		{
			m.setTitle("No Results Found");
			m.showOkayBox("This search found no matching papers");
			return;
		}
		// A user cancel ends quietly even when other errors were collected.
		if (errors.contains(GetSearchResult.ERROR_USER_CANCEL))
		{
			return;
		}
		else
		{
			String combinedError = "";
			Iterator<String> iterator = errors.iterator();
			// only the first error is reported
			if (iterator.hasNext())
			{
				String error = iterator.next();
				boolean firstLine = combinedError.equals("");
				if (!firstLine) combinedError += "\n";
				combinedError += error;
				m.setTitle("Error Occurred While Searching");
				m.showOkayBox(combinedError);
			}
		}
	}

	public void startLocalSearch(String searchXML)
	{
		// Queries LocalDatabaseQuery with no connection or login checks. The frame always receives
		// a result list, empty when the reply cannot be parsed or carries a message.
		String ERROR_INVALID_SERVER = "Invalid response from the CoordSearch server";
		boolean debugPapers = false;
		LocalDatabaseQuery q = new LocalDatabaseQuery(searchXML);
		ResultXML resultXml = new ResultXML(null);
		ArrayList<ResultObject> results = new ArrayList<ResultObject>();
		Document d = resultXml.parse(q.getResultXml());
		ArrayList<String> errors = new ArrayList<String>();
		String error;
		if (d == null)
		{
			errors.add(ERROR_INVALID_SERVER);
		}
		else
		{
			if (debugPapers) resultXml.print(d);
			error = resultXml.getMessage(d);
			if (error != null)
			{
				errors.add(error);
			}
			else
			{
				results.addAll(resultXml.getResults(d));
			}
		}
		frame.setSearchResult(results);
	}

	/** create and start a search thread for a database search */
	private GetSearchResult getSearchThread(String xml)
	{
		// The thread reads its search URL from loginData and is started before the dialog is made
		// visible.
		DialogView dialog = new DialogView(frame);
		GetSearchResult search = new GetSearchResult();
		search.initThread(dialog, loginData.getSearchURL(), xml);
		String typeName = getPaperTypeName();
		dialog.setTitle("Searching " + typeName + "...");
		dialog.setThread(search);
		frame.setCentered(dialog);
		search.start();
		dialog.setVisible(true);
		return search;
	}

	/** create and execute thread for download bmap papers */
	private GetPaperThread downloadPapersThread(List<String> ids, boolean modal)
	{
		// Returns null when logged out or when no papers URL is known, so callers must check. The
		// user name, login key, ids and database preference all go to the thread.
		if (!isLoggedIn())
		{
			System.err.println("Not logged in");
			return null;
		}
		String paperURL = loginData.getPapersURL();
		if (paperURL == null)
		{
			System.err.println("Bad Servlet URL (null)");
			return null;
		}
		String userName = loginData.getUserName();
		byte[] loginKey = loginData.getLoginKey();
		DialogView dialog;
		// A modal download is owned by the main window, a non-modal one by a new JFrame.
		if (modal) dialog = new DialogView(frame);
		else dialog = new DialogView(new JFrame());
		GetPaperThread getPapers = new GetPaperThread();
		int dbType = this.getDatabasePref();
		getPapers.initThread(dialog, ids, paperURL, userName, loginKey, dbType);
		dialog.setTitle("Downloading Papers...");
		dialog.setThread(getPapers);
		frame.setCentered(dialog);
		getPapers.start();
		dialog.setVisible(true);
		return getPapers;
	}
	/** create and execute thread for download papers from the local database */
	private GetPaperThread downloadPapersThread(List<String> ids, boolean modal, boolean local)
	{
		// Variant for the local database: it needs no login or URL and never returns null. The
		// third argument only selects this overload.
		DialogView dialog;
		if (modal) dialog = new DialogView(frame);
		else dialog = new DialogView(new JFrame());
		GetPaperThread getPapers = new GetPaperThread();
		int dbType = this.getDatabasePref();
		getPapers.initLocalThread(dialog, ids, dbType);
		dialog.setTitle("Downloading Papers...");
		dialog.setThread(getPapers);
		frame.setCentered(dialog);
		getPapers.start();
		dialog.setVisible(true);
		return getPapers;
	}

	/** remove papers (by bmapID) that are already in 'papers' from the request ID list. */
	public List<String> getDownloadableBMapIDs(List<String> ids)
	{
		// Each id first goes through checkDeletedPapers, so the replacement id is what gets
		// checked and returned. Ids below 3000 are dropped, and a non-numeric id throws
		// NumberFormatException. Example: in the anatomical database ["9050050", "120"] gives
		// ["9050051"] when paper 9050051 is neither shown nor hidden.
		List<String> downloadable = new Vector<String>(ids.size());
		for (int i=0; i<ids.size(); ++i)
		{
			String idString = ids.get(i);
			idString = checkDeletedPapers(idString);
			int id = Integer.parseInt(idString);
			if (id < 3000) continue;
			LocalPaper paper = getPaperByID(id);
			if (paper == null) downloadable.add(idString);
		}
		
		return downloadable;
	}

	/** remove papers (by bmapID) that are already in 'papers' from the request ID list. */
	public List<String> getDownloadableBMapIDs(List<String> ids, boolean l)
	{
		// Same as the one-argument version; the flag is not read.
		List<String> downloadable = new Vector<String>(ids.size());
		for (int i=0; i<ids.size(); ++i)
		{
			String idString = ids.get(i);
			idString = checkDeletedPapers(idString);
			int id = Integer.parseInt(idString);
			if (id < 3000) continue;
			LocalPaper paper = getPaperByID(id);
			if (paper == null) downloadable.add(idString);
		}
		
		return downloadable;
	}

	/** download the papers with the given IDs in a thread, add them to the workspace,
		and report errors and papers that could not be downloaded.
		Returns true if any paper was downloaded.
	 */
	public boolean downloadIDs(List<java.lang.String> idList)
	{
		// Works on a copy of the ids. A null thread returns false with no message, and a user
		// cancel returns false without adding any paper.
		List<String> ids = new Vector<String>(idList);
		int nPapers = ids.size();
		GetPaperThread thread = downloadPapersThread(ids, false);
		if (thread == null) return false;
		ArrayList<Document> results = thread.getDocuments();
		ArrayList<String> errors = thread.getErrors();
		if (errors.contains(GetPaperThread.ERROR_USER_CANCEL)) return false;
		// Each document becomes a LocalPaper with translated coordinates and atlas labels, then
		// receives a least-used color and shape through addPaper.
		for (Document d: results)
		{
			paperXML.setDTD(d);
			Paper paper = paperXML.getPaper(d);
			LocalPaper localPaper = new LocalPaper(paper);
			localPaper.translateCoordinates();
			setLabels(localPaper);
			addPaper(localPaper);
		}
		boolean papersExist = results.size() > 0;

		//error messages from download request
		MessageDialog m = new MessageDialog(frame);
		m.setTitle("Error while downloading papers");
		String combinedError = "";
		// All errors are joined with newlines into a single box.
		for (String error : errors)
		{
			if (combinedError.length() > 0) combinedError += "\n";
			combinedError += error;
		}
		if (combinedError.length() > 0) m.showOkayBox(combinedError);

		List<String> remaining = thread.getRemaining();
		int nSkipped = remaining.size();
		// Skipped ids are listed only when some but not all failed: of 10 requested, 3 remaining
		// shows the list, 10 remaining does not. The dialog is shrunk to the frame's height when
		// taller.
		if (0 < nSkipped && nSkipped < nPapers)
		{
			String msg = "Unable to download the following papers:";
			String s = "";
			for (int i = 0; i < remaining.size(); ++i) s += remaining.get(i) + "\n";
			s = s.substring(0, s.length()-1);
			m.setScrollText(msg, s, remaining.size());
			m.setTitle("Missing Papers");
			int maxHeight = (int) frame.getSize().getHeight();
			int width = (int) m.getSize().getWidth();
			int height = (int) m.getSize().getHeight();
			if (height > maxHeight) m.setSize(width + 20, maxHeight);
			m.setCentered();
			m.setVisible(true);
			System.err.println("\nUnable to download " + remaining.size() + " papers\n" + s);
		}
		return papersExist;
	}

	public boolean downloadIDs(List<java.lang.String> idList, boolean local)
	{
		// Same steps as downloadIDs, using the local-database download thread.
		List<String> ids = new Vector<String>(idList);
		int nPapers = ids.size();
		GetPaperThread thread = downloadPapersThread(ids, false, local);
		ArrayList<Document> results = thread.getDocuments();
		ArrayList<String> errors = thread.getErrors();
		if (errors.contains(GetPaperThread.ERROR_USER_CANCEL)) return false;
		for (Document d: results)
		{
			paperXML.setDTD(d);
			Paper paper = paperXML.getPaper(d);
			LocalPaper localPaper = new LocalPaper(paper);
			localPaper.translateCoordinates();
			setLabels(localPaper);
			addPaper(localPaper);
		}
		boolean papersExist = results.size() > 0;

		//error messages from download request
		MessageDialog m = new MessageDialog(frame);
		m.setTitle("Error while downloading papers");
		String combinedError = "";
		for (String error : errors)
		{
			if (combinedError.length() > 0) combinedError += "\n";
			combinedError += error;
		}
		if (combinedError.length() > 0) m.showOkayBox(combinedError);

		List<String> remaining = thread.getRemaining();
		int nSkipped = remaining.size();
		if (0 < nSkipped && nSkipped < nPapers)
		{
			String msg = "Unable to download the following papers:";
			String s = "";
			for (int i = 0; i < remaining.size(); ++i) s += remaining.get(i) + "\n";
			s = s.substring(0, s.length()-1);
			m.setScrollText(msg, s, remaining.size());
			m.setTitle("Missing Papers");
			int maxHeight = (int) frame.getSize().getHeight();
			int width = (int) m.getSize().getWidth();
			int height = (int) m.getSize().getHeight();
			if (height > maxHeight) m.setSize(width + 20, maxHeight);
			m.setCentered();
			m.setVisible(true);
			System.err.println("\nUnable to download " + remaining.size() + " papers\n" + s);
		}
		return papersExist;
	}

	//======================FILE IO=====================================================
	public void setCurrentDirectory(File f)
	{
		// Also written to preferences.
		currentDir = f;
		prefs.setCurrentDir(currentDir.getAbsolutePath());
	}

	public File getCurrentDirectory()
	{
		return currentDir;
	}

	public void openGeneric(int i)
	{
		// Each setFileFilter call adds a filter to the chooser's list and selects it, so all are
		// added first and the switch below picks the one selected. The workspace filter is only
		// offered when logged in.
		JFileChooser j = new JFileChooser();

		//set up JFileChooser
		j.setDialogTitle("Open...");
		j.setMultiSelectionEnabled(false);
		j.setFileSelectionMode(JFileChooser.FILES_ONLY);
		j.setApproveButtonText("Open");
		j.setApproveButtonMnemonic('O');

		//get rid of 'All Files' since we'll replace it with 'All Okay', and keep it
		FileFilter allFiles = j.getFileFilter();
		j.removeChoosableFileFilter(allFiles);

		ExtensionFilter allOkay = new ExtensionFilter();
		allOkay.setDescription("All Recognized Files");
		allOkay.addExtension(".txt");
		allOkay.addExtension(".ent");
		allOkay.addExtension(".vbm");
		allOkay.addExtension(".rst");
		allOkay.addExtension(".xml");
		allOkay.addExtension(workExt);
		j.setFileFilter(allOkay);

		ExtensionFilter workspace = new ExtensionFilter();
		workspace.addExtension(".xml");
		workspace.addExtension(workExt);
		workspace.setDescription("Workspace Files (" + workExt + ", .xml)");
		if (isLoggedIn()) j.setFileFilter(workspace);

		ExtensionFilter locations = new ExtensionFilter(".txt", "Locations (.txt)");
		j.setFileFilter(locations);

		ExtensionFilter scribe = new ExtensionFilter(".ent", "Scribe Paper");
		scribe.addExtension(".vbm");
		scribe.addExtension(".rst");
		j.setFileFilter(scribe);

		j.setCurrentDirectory(currentDir);

		//now set the specified file filter
		switch (i)
		{
			case FILE_WORKSPACE_XML:
				if (isLoggedIn()) j.setFileFilter(workspace);
				break;
			case FILE_SCRIBE:
				j.setFileFilter(scribe);
				break;
			case FILE_LOCATIONS_TEXT:
				j.setFileFilter(locations);
				break;
			default:
				j.setFileFilter(allOkay);
				break;
		}
		int result = j.showOpenDialog(frame);
		if (result != JFileChooser.APPROVE_OPTION) return;

		File f = j.getSelectedFile();
		// The folder of the chosen file becomes the next start folder.
		setCurrentDirectory(f.getParentFile());
		openFile(f);
	}

	public String[] getRecentFileNames()
	{
		return prefs.getRecentFileNames();
	}

	public void openRecent(int index)
	{
		int nFiles = prefs.getRecentFileCount();
		// An index equal to the file count is the entry after the list, which clears the recent
		// files.
		if (index == nFiles)
		{
			prefs.clearRecentFiles();
			frame.updateRecentFiles();
			return;
		}
		File f = prefs.getRecentFile(index);
		if (f == null)
		{
			System.err.println("SleuthIO.openRecent: opening a null file");
		}
		else if (!f.exists() || f.isFile() == false || f.canRead() == false)
		{
			// A file that is missing, not a regular file, or unreadable is dropped from the list.
			// The message says "find" when missing and "read" otherwise, and OKAY opens the
			// chooser through frame.openFile.
			prefs.removeRecentFile(f);
			frame.updateRecentFiles();
			String msg = "Can not ";
			if (!f.exists())
			{
				msg += "find";
			}
			else
			{
				msg += "read";
			}
			if (f.isFile()) msg += " file";
			msg += ": " + f.getName();
			msg += "\nDo you want to find it?";
			String title = "Unable to Open Recent File";
			MessageDialog dialog = new MessageDialog(frame);
			dialog.setIconError();
			dialog.setTwoButton(title, msg, MessageDialog.OKAY, MessageDialog.CANCEL, true);
			System.err.println(dialog.id);
			if (dialog.id)
			{
				frame.openFile();
			}
		}
		else
		{
			openFile(f);
		}
	}

	public void openBatchWorkspace()
	{
		// Opens every .xml and workspace file in the chosen folder in turn and writes its foci as
		// text beside it: run1.work gives run1.txt.
		JFileChooser j = new JFileChooser();

		//set up JFileChooser
		j.setDialogTitle("Batch Open Workspaces");
		j.setMultiSelectionEnabled(false);
		j.setCurrentDirectory(currentDir);
		j.setFileSelectionMode(j.DIRECTORIES_ONLY);
		j.setApproveButtonText("Choose Folder");
		j.setApproveButtonMnemonic('O');

		int result = j.showOpenDialog(frame);
		if (result != JFileChooser.APPROVE_OPTION) return;
		File f = j.getSelectedFile();
		// The parent of the chosen folder becomes the start folder.
		setCurrentDirectory(f.getParentFile());

		ExtensionFilter workspace = new ExtensionFilter();
		workspace.addExtension(".xml");
		workspace.addExtension(workExt);
		File[] workFiles = f.listFiles(workspace);
		int nFiles = workFiles.length;
		String[] textOutNames = new String[nFiles];
		for (int i=0; i<nFiles; ++i)
		{
			String path = workFiles[i].getAbsolutePath();
			int dot = path.lastIndexOf(".");
			textOutNames[i] = path.substring(0, dot) + ".txt";
		}
		// The shown papers are copied aside and the list emptied before the workspaces are opened;
		// the copy replaces the list at the end.
		ArrayList<LocalPaper> savedPapers = new ArrayList<LocalPaper>(papers);
		papers.clear();
		for (int i=0; i<workFiles.length; ++i)
		{
			boolean okay = workXML.openWorkspace(workFiles[i]);
			if (!okay)
			{
				System.err.println("SleuthIO.openBatchWorkspace: unable to open " + workFiles[i].getName());
				continue;
			}
			// Foci are gathered with the current export preferences. A file that fails to open,
			// has no foci or whose output cannot be created is logged and skipped.
			FociList list = getFociList();
			if (list == null || list.size() == 0)
			{
				System.err.println("SleuthIO.openBatchWorkspace: empty foci list " + workFiles[i].getName());
				continue;
			}
			OutputStream out = getStream(textOutNames[i]);
			if (out == null)
			{
				System.err.println("SleuthIO.openBatchWorkspace: unable to open " + textOutNames[i]);
				continue;
			}
			saveFoci(list, out);
			papers.clear();
		}
		papers = savedPapers;
		//now that we're done saving files and restoring the papers, rebuild workspace
		frame.rebuildWorkspace();
		frame.updatePlotLocations();
	}

	/** open file as workspace, scribe paper, or foci text file */
	public void openFile(File f)
	{
		// Null or missing files are ignored. The file joins the recent list before it is opened,
		// whatever the outcome.
		if (f == null || !f.exists()) return;
		prefs.addRecentFile(f);
		frame.updateRecentFiles();
		String name = f.getName();
		// Dispatch by extension: workspace (.xml or workExt, needing a connection), Scribe paper
		// (.ent, .vbm, .rst) or foci text (.txt); anything else gets an error dialog.
		if (name.endsWith(workExt) || name.endsWith(".xml"))
		{
			if (!isInternetOK())
			{
				showInternetError("Opening a workspace");
				return;
			}
			// On success the file becomes the workspace of the frame's current database type. On
			// failure that type's workspace is cleared and the displayed name updated.
			if (workXML.openWorkspace(f))
			{
				currentWorkspace = f;
				if (frame.getDatabaseType() == Paper.PAPER_TYPE_FUNC) workspaceFunc = currentWorkspace;
				else if (frame.getDatabaseType() == Paper.PAPER_TYPE_ANAT) workspaceVBM = currentWorkspace;
				else if (frame.getDatabaseType() == Paper.PAPER_TYPE_REST) workspaceVBP = currentWorkspace;
				frame.rebuildWorkspace();
				frame.updatePlotLocations();
				if (papers.size() > 0) frame.show(14);
			}
			else
			{
				if (frame.getDatabaseType() == Paper.PAPER_TYPE_ANAT) workspaceVBM = null;
				else if (frame.getDatabaseType() == Paper.PAPER_TYPE_REST) workspaceVBP = null;
				else workspaceFunc = null;
				frame.updateWorkspaceName();
			}
		}
		else if (name.endsWith(".ent") || name.endsWith(".vbm") || name.endsWith(".rst"))
		{
			openScribePaper(f);
		}
		else if (name.endsWith(".txt"))
		{
			importFociFile(f);
		}
		else
		{
			MessageDialog msg = new MessageDialog(frame);
			msg.setIconError();
			String title = "Unrecognized File Type";
			String message = "Can not read file: " + f.getName();
			msg.setOneButton(title, message, MessageDialog.OKAY, false);
		}
	}

	/** open file as scribe paper */
	private void openScribePaper(File f)
	{
		// The frame switches to the paper's database type before it is added. A paper equal to one
		// already shown replaces it at the same position; otherwise it goes at the end. The color
		// index is the position: with three papers shown a new paper gets index and color 3.
		LocalPaper p = openScribePaper(f.getAbsolutePath());
		if (p == null)
		{
			MessageDialog msg = new MessageDialog(frame);
			msg.setIconError();
			String title = "Unexpected file type";
			String m = "Can not read file: " + f.getName();
			msg.setOneButton(title, m, MessageDialog.OKAY, true);
			return;
		}
		frame.setDatabaseType(p.paper.paperType);
		int index = -1;
		for (int i=0; i<papers.size(); ++i)
		{
			LocalPaper current = papers.get(i);
			if (current.equals(p))
			{
				MessageDialog msg = new MessageDialog(frame);
				msg.setIconInformation();
				String title = "Updating from File";
				String m = f.getName() + " was already open.  Updating from file.";
				msg.setOneButton(title, m, MessageDialog.OKAY, true);
				index = i;
				papers.remove(current);
				break;
			}
		}
		if (index == -1)
		{
			index = papers.size();
		}
		p.setColorAll(index);
		papers.add(index, p);
		frame.rebuildWorkspace();
		frame.updatePlotLocations();
		frame.show(14);
	}

	/** get a LocalPaper from a scribe paper xml file */
	private LocalPaper openScribePaper(String path)
	{
		Paper paper = PaperToHashtable.readPaperFromFile(path);
		// Null when the file cannot be read or holds no experiments. Coordinates are translated
		// and labelled with the Renvarel atlas, as for downloaded papers.
		if (paper == null) return null;
		if (paper.experiments == null) return null;
		LocalPaper lp = new LocalPaper(paper);
		lp.translateCoordinates();
		setLabels(lp);
		return lp;
	}

	public void saveGeneric(int type)
	{
		JFileChooser j = new JFileChooser();

		//set up JFileChooser
		j.setDialogTitle("Save...");
		j.setCurrentDirectory(currentDir);
		j.setMultiSelectionEnabled(false);
		j.setFileSelectionMode(JFileChooser.FILES_ONLY);
		j.setApproveButtonText("Save");
		j.setApproveButtonMnemonic('S');

		//suggest the current workspace name
		String currentName = this.getWorkspaceName();
		if (currentName != null) j.setSelectedFile(new File(currentDir, currentName));

		//get rid of 'All Files' button
		FileFilter allFiles = j.getFileFilter();
		// Only the one filter set for the type is offered; the default case puts the plain
		// all-files filter back.
		j.removeChoosableFileFilter(allFiles);
		//create extension filters
		ExtensionFilter workspace = new ExtensionFilter();
		workspace.setDescription("Workspace (" + workExt + ", .xml)");
		workspace.addExtension(".xml");
		workspace.addExtension(workExt);
		ExtensionFilter workspaceXLS = new ExtensionFilter();
		workspaceXLS.setDescription("Tab Delimited File (.xls, .txt)");
		workspaceXLS.addExtension(".xls");
		workspaceXLS.addExtension(".txt");
		ExtensionFilter locationsText = new ExtensionFilter(".txt", "Text File (.txt)");
		ExtensionFilter locationsNii = new ExtensionFilter(".nii", "NIfTI Image (.nii)");
		ExtensionFilter endnote = new ExtensionFilter(".txt", "EndNote");

		switch(type)
		{
			case FILE_WORKSPACE_XML:
				j.setDialogTitle("Save Workspace...");
				j.setFileFilter(workspace);
				break;
			case FILE_WORKSPACE_XLS:
				j.setDialogTitle("Export Workspace...");
				j.setFileFilter(workspaceXLS);
				break;
			case FILE_ENDNOTE:
				j.setDialogTitle("Export Workspace...");
				j.setFileFilter(endnote);
				break;
			case FILE_LOCATIONS_TEXT:
				j.setDialogTitle("Export Locations...");
				j.setFileFilter(locationsText);
				break;
			case FILE_LOCATIONS_IMAGE:
				j.setDialogTitle("Export Locations...");
				j.setFileFilter(locationsNii);
				break;
			case FILE_LOCATIONS_SIMON:
				j.setDialogTitle("Export Locations (Dana)...");
				j.setFileFilter(workspaceXLS);
				break;
			default:
				j.setFileFilter(allFiles);
				break;
		}
		//show dialog here
		int result = j.showSaveDialog(frame);
		if (result != JFileChooser.APPROVE_OPTION) return;
		File f = j.getSelectedFile();
		setCurrentDirectory(j.getCurrentDirectory());
		FileFilter filter = j.getFileFilter();
		// A missing extension is added from the selected filter: "results" with the tab-delimited
		// filter becomes "results.xls", while "results.txt" stays. NIfTI paths go through
		// NiftiImage.appendExtension.
		String path = f.getAbsolutePath();
		if (workspace.equals(filter))
		{
			if (!path.endsWith(workExt) && !path.endsWith(".xml")) path += workExt;
		}
		else if (workspaceXLS.equals(filter))
		{
			if (!path.endsWith(".txt") && !path.endsWith(".xls")) path += ".xls";
		}
		else if (locationsText.equals(filter) || endnote.equals(filter))
		{
			if (!path.endsWith(".txt")) path += ".txt";
		}
		else if (locationsNii.equals(filter))
		{
			path = NiftiImage.appendExtension(path);
		}
		if (workspace.equals(filter))
		{
			workXML.saveWorkspace(path);
			// A saved workspace joins the recent list and becomes the current workspace, stored in
			// the slot the database preference 1, 2 or 3 selects.
			prefs.addRecentFile(new File(path));
			frame.updateRecentFiles();
			currentWorkspace = f;
			int dbType = this.getDatabasePref();
			if (dbType==1) workspaceFunc = currentWorkspace;
			if (dbType==2) workspaceVBM = currentWorkspace;
			if (dbType==3) workspaceVBP = currentWorkspace;
			frame.updateWorkspaceName();
		}
		else if (locationsNii.equals(filter))
		{
			// The image is written by a background thread started from the progress dialog; the
			// mask follows the Renvarel export preference.
			getFociImage fi = new getFociImage();
			NiftiImage maskNii;
			if ( prefs.getRenvarel() )
			{
				maskNii = NiftiImage.readNiftiResource("Tal_wb_dil.nii");
			}
			else
			{
				maskNii = NiftiImage.readNiftiResource("MNI_wb_dil.nii");
			}
			FociList list = getFociList();
			org.vallavik.gui.ProgressDialog dialog = new org.vallavik.gui.ProgressDialog(frame);
			dialog.setTitle("Saving Foci Image");
			frame.setCentered(dialog);
			File output = new File(path);
			fi.initThread(dialog, list, maskNii);
			fi.setOutput(output);
			dialog.startThread(fi);
		}
		else if (locationsText.equals(filter))
		{
			OutputStream out = getStream(path);
			// Each stream branch stops quietly when getStream returns null, since getStream has
			// already shown its error.
			if (out == null) return;
			FociList list = getFociList();
			saveFoci(list, out);
			prefs.addRecentFile(new File(path));
			frame.updateRecentFiles();
		}
		else if (endnote.equals(filter))
		{
			OutputStream out = getStream(path);
			if (out == null) return;
			exportAllToEndnote(out);
		}
		else if (workspaceXLS.equals(filter))
		{
			OutputStream out = getStream(path);
			if (out == null) return;
			// The same filter serves two types; type decides between the frame's workspace table
			// and exportSimon.
			if (type == this.FILE_WORKSPACE_XLS) frame.exportWorkspace(out);
			if (type == this.FILE_LOCATIONS_SIMON) exportSimon(out);
		}
		else
		{
			MessageDialog msg = new MessageDialog(frame);
			msg.setIconError();
			String title = "Unrecognized File Type";
			String message = "Can not save file: " + f.getName();
			msg.setOneButton(title, message, MessageDialog.OKAY, false);
		}
	}

	private OutputStream getStream(String path)
	{
		// Returns null after showing an error dialog when the file cannot be created; a returned
		// stream is closed by the writer that uses it.
		String name = "";
		try
		{
			File f = new File(path);
			name = f.getName();
			return new FileOutputStream(f);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			MessageDialog msg = new MessageDialog(frame);
			msg.setIconError();
			String title = "Error While Saving File";
			String message = "Unable to save file: " + name + "\n";
			message += e.getMessage();
			msg.setOneButton(title, message, MessageDialog.OKAY, false);
		}
		return null;
	}

	/** extract a list of foci locations from the currently displayed papers */
	private FociList getFociList()
	{
		// Uses the export preferences for reference space and grouping.
		return getFociList(prefs.getRenvarel(), prefs.getExportGroups());
	}
	private FociList getFociList(boolean renvarel, int groupType)
	{
		// Inactive papers are skipped. Group type 20 calls getFociByExperiment, 21
		// getFociBySubject and 22 getFociAutomagically; any other value is logged and adds
		// nothing.
		ArrayList<FociList> fociLists = new ArrayList<FociList>();
		int nPapers = papers.size();
		for (int i=0; i<nPapers; ++i)
		{
			LocalPaper paper = papers.get(i);
			if (!paper.isActive()) continue;
			FociList list = null;
			if (groupType == 20)
			{
				list = paper.getFociByExperiment(renvarel);
			}
			else if (groupType == 21)
			{
				list = paper.getFociBySubject(renvarel);
			}
			else if (groupType == 22)
			{
				list = paper.getFociAutomagically(renvarel);
			}
			else
			{
				System.err.println("SleuthIO.getFociList - unknown group type " + groupType);
			}
			if (list == null) continue;
			fociLists.add(list);
		}
		// Groups from all papers are flattened into three parallel arrays in paper order: papers
		// with 2 and 3 groups give 5 entries, indices 0 and 1 from the first and 2 to 4 from the
		// second.
		int fociGroups = 0;
		for (FociList list: fociLists) fociGroups += list.getCount();
		int[] subjects = new int[fociGroups];
		String[] comments = new String[fociGroups];
		Foci[][] array = new Foci[fociGroups][];
		int counter = 0;
		for (FociList list: fociLists)
		{
			int count = list.getCount();
			for (int i=0; i<count; ++i)
			{
				comments[counter] = list.getComment(i);
				subjects[counter] = list.getSubjectsByExperiment(i);
				array[counter] = list.getFociGroup(i);
				++counter;
			}
		}
		FociList list = new FociList();
		list.initData(comments, subjects, array);
		// The reference flag is set from the same boolean the per-paper lists were built with.
		if (renvarel) list.setReferenceRenvarel();
		else list.setReferenceMNI();
		return list;
	}

	/** send the locations textfile (coordinates) to an output stream */
	private void saveFoci(FociList list, OutputStream out)
	{
		// PrintWriter does not throw on write errors, so checkError reports them on stdout after
		// closing; the stream is then flushed and closed again, with any exception only printed.
		PrintWriter writer = new PrintWriter(out, true);
		list.write(writer);
		writer.flush();
		writer.close();
		if (writer.checkError())
		{
			System.out.println("Error while writing foci to file");
		}
		try
		{
			out.flush();
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/** export NIfTI foci image and Mango support files to a new directory */
	private void exportMango(File imageFile)
	{
		// Copies the files in the mango subfolder of SleuthPrefs.getHiddenPath into a mango folder
		// beside the image and writes the color table and an HTML page. Only after that does it
		// start the thread that writes the image.
		File outputDir = imageFile.getParentFile();
		File outputMango = new File(outputDir, "mango");
		outputMango.mkdir();
		String supportPath = SleuthPrefs.getHiddenPath();
		File supportFiles = new File(supportPath);
		File mangoDir = new File(supportFiles, "mango");
		File[] mangoFiles = mangoDir.listFiles();
		for (int i=0; i<mangoFiles.length; ++i)
		{
			File out = new File(outputMango, mangoFiles[i].getName());
			System.err.println("creating " + out.getAbsolutePath());
			try
			{
				FileIO.copyNIO(mangoFiles[i], out);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		boolean tal = prefs.getRenvarel();
		NiftiImage maskNii;
		if ( tal )
		{
			maskNii = NiftiImage.readNiftiResource("Tal_wb_dil.nii");
		}
		else
		{
			maskNii = NiftiImage.readNiftiResource("MNI_wb_dil.nii");
		}
		FociList list = getFociList();
		org.vallavik.gui.ProgressDialog dialog = new org.vallavik.gui.ProgressDialog(frame);
		dialog.setTitle("Saving Foci Image");
		frame.setCentered(dialog);
		getFociImage fi = new getFociImage();
		fi.initThread(dialog, list, maskNii);
		fi.setOutput(imageFile);

		// The table has one knot per active experiment of each active paper.
		String colorTableData = getColorTable(false);
		File outputColorTable = new File(outputMango, "discrete.lut");
		StringUtilities.writeLines(outputColorTable, colorTableData);
		System.out.println(colorTableData);

		String outputName = imageFile.getName();
		File outputHTML = new File(outputDir, outputName + ".html");
		// The page refers to the image by name and to mango/ relatively, so the HTML, the image
		// and the mango folder must stay together.
		String html = getMangoAppletHTML(outputName, tal);
		StringUtilities.writeLines(outputHTML, html);

		dialog.startThread(fi);
	}

	/** html page to display mango with the exported foci NIfTI image */
	private String getMangoAppletHTML(String overlayName, boolean renvarel)
	{
		// Builds an XHTML page that loads mango/mango.js and calls runMango with the AtlasTD
		// plugin, the overlay name, discrete.lut, and an underlay picked by the reference space;
		// every path is relative to the page.
		String html = "";
		html += "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
		html += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n";
		html += "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
		html += "<head>\n\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n";
		html += "\t<title>Mango: " + overlayName + "</title>\n";
		html += "\t<script type=\"text/javascript\" src=\"mango/mango.js\"></script>\n";
		html += "\t<script type=\"text/javascript\" src=\"http://java.com/js/deployJava.js\"></script>\n";
		html += "</head>\n<body>\n";
		html += "\t<script type=\"text/javascript\">\n";

		html += "\t\tvar plugins = new Array();\n";
		html += "\t\tplugins[0] = \"mango/AtlasTD.jar\";\n";
		html += "\t\tvar params = new Array();\n";
		if (renvarel)
		{
			html += "\t\tparams[\"Image\"] = \"mango/underlayTal.nii.gz\";\n";
		}
		else
		{
			html += "\t\tparams[\"Image\"] = \"mango/underlayMNI.nii.gz\";\n";
		}
		html += "\t\tparams[\"Overlay\"] = \"" + overlayName + "\";\n";
		html += "\t\tparams[\"Atlas\"] = \"edu.uthscsa.ric.atlasTD.AtlasTD\";\n";
		html += "\t\tparams[\"WorldSpace\"] = \"true\";\n";
		html += "\t\tparams[\"LUT\"] = \"mango/discrete.lut\";\n";
		html += "\t\tparams[\"OverlayLUT\"] = \"Discrete Spectrum\";\n";
		html += "\t\trunMango(\"mango/MangoWeb.jar\", plugins, params);\n";

		html += "\t</script>\n</body>\n</html>\n";
		return html;
	}

	/** String description of color look up table used by Mango */
	private String getColorTable(boolean includeZero)
	{
		// Collects the palette color of each active experiment of each active paper. With
		// includeZero false, knot i sits at fraction i/n: four colors give 0.0, 0.25, 0.5 and
		// 0.75.
		ArrayList<Color> colorList = new ArrayList<Color>();
		Colors colors = frame.getColors();
		int nPapers = papers.size();
		for (int p=0; p<nPapers; ++p)
		{
			LocalPaper paper = papers.get(p);
			if (!paper.isActive()) continue;
			int nExp = paper.getCount();
			for (int e=0; e<nExp; ++e)
			{
				if (!paper.isActive(e)) continue;
				int colorIndex = paper.getColor(e);
				colorList.add(colors.getColor(colorIndex));
			}
		}
		int nColors = colorList.size();
		if (includeZero) ++nColors;
		String name = "Discrete Spectrum";
		String colorTable = "Name=" + name + "\n";
		colorTable += "NumberOfKnots=" + nColors + "\n";

		if (includeZero) colorTable += "Knot0=0 0 0 0 0\n";
		for (int i=0; i<nColors; ++i)
		{
			int knot = i;
			if (includeZero) ++knot;
			float f = (float)knot/(float)nColors;
			System.out.println("color " + i + ", knot " + knot + " fraction " + f);
			Color c = colorList.get(i);
			int r = c.getRed();
			int g = c.getGreen();
			int b = c.getBlue();
			colorTable += "Knot" + knot + "=" + f + " " + r + " " + g + " " + b + " 0\n";
		}
		return colorTable;
	}

	/** Write out all currently active (plotted) papers to an Endnote file */
	private void exportAllToEndnote(OutputStream out)
	{
		// Writes one EndNote record per paper that is both active and included, then closes the
		// stream; write errors are only printed.
		PrintWriter writer = new PrintWriter(out, true);
		int nPapers = getPaperCount();
		for (int i=0; i<nPapers; ++i)
		{
			LocalPaper local = getPaper(i);
			if (!local.isActive()) continue;
			if (!local.isIncluded()) continue;
			writer.println(local.getEndnote());
		}
		writer.flush();
		writer.close();
		if (writer.checkError()) System.out.println("Error while writing endnote file");
		try
		{
			out.flush();
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/** write coordinates of all papers as a spreadsheet */
	private void exportSimon(OutputStream out)
	{
		// Unlike the EndNote export, every shown paper is written, active or not, each from its
		// own exportSimon text; closing the writer ends the file.
		PrintWriter writer = new PrintWriter(out, true);
		int nPapers = getPaperCount();
		for (int i=0; i<nPapers; ++i)
		{
			writer.print(getPaper(i).exportSimon());
		}
		writer.flush();
		writer.close();
	}

	public boolean isLocalUser()
	{
		// Read from preferences once, in the constructor.
		return isLocalUser;
	}

}
