/*
 * Builds and runs the main window in which a user codes a research paper of one of three kinds
 * (task, structural or resting) into a set of tabbed panels, and reads and writes that paper as a
 * serialized Hashtable file. At start the constructor loads preferences, brings the three search
 * lists up to date from local copies and the server, and merges their values into one shared list
 * builder. Unless a file was given, it then asks which paper type to build. Data moves two ways:
 * build_paper and buildVbmPaper push local_paper into the panels, while verifyFunctional and
 * verifyVBM pull panel values back into local_paper, and every save, change check and export calls
 * one of these first. Switching type removes the tab pane and rebuilds the panel set for the new
 * type, so most methods pick the functional or the vbm panels by the current paper type.
 */
package org.vallavik.scribe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.vallavik.gui.AppleMenuListener;
import org.vallavik.gui.MessageDialog;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollList;
import org.vallavik.gui.SplashWindow;
import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Sessions;
import org.vallavik.paper2.Submitter;
import org.vallavik.paper2.Task;
import org.vallavik.paperio.PaperToHashtable;
import org.vallavik.paperio.PaperToHtml;
import org.vallavik.paperio.PaperXML;
import org.vallavik.paperio.SearchList;
import org.vallavik.paperio.SearchListXML;
import org.vallavik.util.VallaVikPrefs;
import org.vallavik.util.ExtensionFilter;
import org.vallavik.util.FileIO;
import org.vallavik.util.StringUtilities;
import org.vallavik.util.Version;
import org.w3c.dom.Document;

/**
 * VallaVik Scribe.<p>
 * Scribe is a program used to help scientists enter data into the VallaVik Database.
 */
public class ScribeFrame extends JFrame implements AppleMenuListener, ChangeListener{
	private static final long serialVersionUID = 1L;
	private static float jvm = 0f;

	// Coding levels.
	public final int CODING_BASIC = 0;
	/**
	 * Together with CODING_BASIC (0), these levels also serve as the answers of the paper-type
	 * chooser: chooseScribeType returns 0, 1 or 2, and the constructor and new_record compare that
	 * answer with these constants to pick task, structural or resting.
	 */
	public final int CODING_INTERMEDIATE = 1;
	public final int CODING_EXPERT = 2;
		
	/** Identifies if we have checked for a new SearchList on this run*/
	boolean checkedSearchList  = false;
	
	/** identifies if we have access to the internet or not */
	boolean internetOK;

	/** boolean to turn debugging features off and on */
	public boolean debug;
	
	/**
	 * True once local_paper has a file path in Loaded_fname; save_file writes straight to that
	 * path only when this is set, and otherwise falls through to save_as_file.
	 */
	boolean loaded_from_file;
	/**
	 * Set when the user declines to save a modified record, so the next new_record still asks even
	 * if isChanged then reports no difference.
	 */
	boolean verifiedNotSaved = false;
	/**
	 * Becomes true only at the end of the constructor; openFile uses it to tell a file opened
	 * before the window exists from one opened into a running window.
	 */
	boolean programUp = false;
	boolean externalFile = false;
	boolean debugCLI = false;
	/**
	 * Mirrors local_paper.sparse; verifyFunctional and setSparselyCoded keep the two in step, and
	 * switching to the structural or resting layout resets it to false.
	 */
	boolean sparse = false;
	/**
	 * Whether buildFunctionalFrame shows the sparse-coding notice; read from preferences at start,
	 * cleared once the user ticks the notice's box, and written back by quit.
	 */
	boolean showSparseDialog = true;
	boolean tooltipsOnStart;
	/**
	 * When true, the type chooser offers only Task and Structural.
	 */
	public boolean hideNewGUI;

	/**
	 * Set to "Functional", "VBM" or "Resting" whenever a layout is built; stateChanged uses it to
	 * choose which file extension its save reminder names.
	 */
	String paperType = "";
	String prefName = "Scribe";
	String os;
	String resourcePath;

	/** Host (host or host:port) serving the search lists and the version file; a setting. */
	final String PAPERDB_HOST = System.getProperty("vallavik.scribe.host", "www.paperdb.example");

	/** Host probed together with PAPERDB_HOST to tell whether the internet is reachable; a setting. */
	final String PROBE_HOST = System.getProperty("vallavik.scribe.probe.host", "www.google.com:80");

	/**
	 * Base of every list, diff and version address below; the host part is read from the
	 * vallavik.scribe.host system property, with a built-in default.
	 */
	private final String PAPERDB = "http://" + PAPERDB_HOST;

	// stores online info for SearchList version
	/** URL to check functional/fmri SearchList version*/
	private String listVersion = PAPERDB + "/lists/searchList.txt";
	
	/** URL to check structural/vbm SearchList version*/
	private String listVersionVBM = PAPERDB + "/lists/vbmSearchList.txt";

	/** URL to check resting state SearchList version*/
	private String listVersionResting = PAPERDB + "/lists/restingSearchList.txt";
	
	/** URL for functional/fmri SearchList location*/
	private String listXmlUrl = PAPERDB + "/lists/SearchList3.xml";
	
	/** URL for structural/vbm SearchList location*/
	private String listVbmUrl = PAPERDB + "/lists/VBMSearchList.xml";

	/** URL for resting state SearchList location*/
	private String listRestingUrl = PAPERDB + "/lists/RStateSearchList.xml";
	
	/** URL for functional/fmri SearchList diff*/
	private String listDiffUrl = PAPERDB + "/lists/bmap_";
	
	/** URL for structural/vbm SearchList diff*/
	private String listVbmDiffUrl = PAPERDB + "/lists/vbm_";

	/** URL for resting state SearchList diff*/
	private String listRestingDiffUrl = PAPERDB + "/lists/resting_";
	
	/** filename for functional SearchList stored in prefs directory*/
	private String listFuncName = "lists.xml";
	
	/** filename for structural/vbm SearchList stored in prefs directory*/
	private String listVbmName = "vbmLists.xml";

	/** filename for resting state SearchList stored in prefs directory*/
	private String listRestingName = "restingLists.xml";
	
	/**
	 * One of the CODING_ levels; basic and intermediate show the help window and follow tab
	 * changes with it, basic also gets save reminders, and expert starts with tooltips off.
	 */
	private int codingLevel = CODING_BASIC;

	/** file name of paper**/
	String fName;

	/** loaded paper **/
	String Loaded_fname;

	/** paper opened from command line **/
	File exFile;
	
	/** directory of last Open or Save **/
	File lastOpen;
	
	public TreeSet<String> contexts = new TreeSet<String>();
	
	/** sets and gets preferences */
	PreferenceIO prefs;

	/** Reads and writes local lists to disk */
	SearchListXML listXML;
	
	/** Reads and writes Paper XML to disk */
	PaperXML paperXML = null;
	
	/** Sets the lists used in the discrete fields in the GUI */
    public org.vallavik.sleuth.BuildVisualLists builder;
    
	/** Holds the functional/fmri SearchList*/
	private SearchList listData = null;
	
	/** Holds the structural/vbm SearchList*/
	private SearchList vbmLists = null;
	
	/** Holds the resting state SearchList*/
	private SearchList restingLists = null;
	
	/**
	 * The paper being edited; it is replaced whenever a layout is built, a record started or a
	 * file loaded, and panels, saves and exports all go through this single object.
	 */
	public Paper local_paper;
	/**
	 * Version stored in the last Hashtable-format paper file read by loadPaper.
	 */
	public int hashtableVersion;
	
	CitationPanel citation;
	SubmitterPanel pan_submit;
	AbstractPanel pan_abstract;
	ProseDescriptionPanel pan_prose;
	SubjectsPanel pan_population;
	ConditionPanel pan_tasks;
	SessionPanel pan_sessions;
	org.vallavik.vbmscribe.AnalysisPanel analysis;
	public ExperimentPanel pan_experiment;
	FinalizePanel pan_subm;
	EntryMenuBar menuBar1;
	
	CitationPanel vbmCitation;
	SubmitterPanel vbmSubmit;
	AbstractPanel vbmAbstract;
	public SubjectsPanel vbmPopulation;
	SessionPanel vbmSessions;
	org.vallavik.vbmscribe.AnalysisPanel vbmAnalysis;
	public ExperimentPanel vbmExperiment;
	FinalizePanel vbmFinalize;
	
	/**
	 * Rebuilt by each layout builder; the switchGUI methods remove the old pane from the content
	 * pane before building a new one.
	 */
	JTabbedPane TheMainTabPlane;
		
	/** Enable (true) or disable (false) training modes. */
	public boolean enableTrainingModes = true;
	
	/** Help GUI **/
	public ScribeHelp help;
	
	/** Help language (default is english) **/
	public String helpLang = "english";
	
	public static boolean bmapDevDb = false; 

	/** Paper type chosen by the user: 0 task, 1 structural, 2 resting */
	public int choice;

    /** 
     * The main logger for the application. Accessible to all classes.
     * 
     * To use (example) :
     * ScribeFrame.logger.setLevel(Level.CONFIG);
     * ScribeFrame.logger.log(Level.WARNING, message, exception);
     */
	public static Logger logger;
	
	/**
	 * Shows a modal question with two buttons when hideNewGUI is set and three otherwise, and
	 * returns the index of the button chosen: 0 Task, 1 Structural, 2 Resting. The constructor and
	 * new_record exit the program on any other value.
	 */
	public int chooseScribeType() {
		String m = "";
		if (hideNewGUI)
			m = "Please choose which type of paper to code - Task (ent) or Structural (vbm).";
		else
			m = "Please choose which type of paper to code - Task (ent), Structural (vbm) or Resting (rst).";
		MessageDialog msg = new MessageDialog(this);
		msg.setIconQuestion();
		msg.setIconImage(FileIO.openImage(this, "icon-scribe.gif"));
		if (hideNewGUI)
			msg.setTwoButton("VallaVik Paper Type", m, "Task", "Structural", true);
		else
			msg.setThreeButton("VallaVik Paper Type", m, "Task", "Structural", "Resting", true);
		return msg.chosen;
	}

	public int getCodingLevel() {
		return codingLevel;
	}

	public void setCodingLevel(int codingLevel) {
		// The old level is tested before the assignment, so the help window is hidden whenever the
		// level was basic, whatever the new level is.
		if ((this.codingLevel == CODING_BASIC) && (help != null)) {
			help.setVisible(false);
		}
		this.codingLevel = codingLevel;
	}
	/**
	 * writes a message to the logger
	 * @param s Message to write
	 * @param e Exception that was caught before writing this message.
	 */
	public void writeToLogger(String s, Exception e) {
		logger.log(Level.SEVERE, s, e);
	}
	/**
	 * Creates a new VallaVik Scribe object, sets the logger and opens the first window.
	 * @param paths File to open (if any)
	 * @param l Logger to use for Exceptions
	 */
	public ScribeFrame(String[] paths, Logger l) {
		// Debug output is switched on for every run, so the debug-only console messages and
		// logging below always happen.
		this.debug = true;
		try {
			// A missing or unreadable icon is ignored so startup goes on without one.
			Image icon = FileIO.openImage(this, "icon-scribe.gif");
			setIconImage(icon);
		} catch (Exception e) {
			//ignore
		}

		hideNewGUI = false;
		logger = l;

		os = System.getProperty("os.name");

		String s = System.getProperty("java.version");
        // Reads up to the first three characters of the version, e.g. "1.8.0_301" gives 1.8 and "17.0.2"
        // gives 17.0.
        jvm = Float.parseFloat(s.substring(0, Math.min(3, s.length())));

		// create the SW SplashScreen
		SplashWindow splash = new SplashWindow(this);
		// The splash stays up through preference loading, the update check and any list downloads,
		// and is hidden just before the main window appears.
		splash.loadImage("ScribeSplash.jpg");
		splash.centerScreen();
		splash.setVisible(true);

		// load preferences
		prefs = new PreferenceIO(prefName);

		// check for Version
		if (prefs.getCheckForUpdate())
			checkForUpdate(false);

		// set sparse check, tooltip and lang
		setCodingLevel(prefs.getDisableTrainingMode());
		// Expert level starts with tooltips off; basic and intermediate start with them on.
		if (prefs.getDisableTrainingMode() == CODING_EXPERT)
			tooltipsOnStart = false;
		else
			tooltipsOnStart = true;
		helpLang = prefs.getHelpLang();

		showSparseDialog = prefs.getSparseCodingMsg();

		// file access
		listXML = new SearchListXML(this);
		paperXML = new PaperXML(this);

 		// Lists must be loaded before the builders below read them; a list that is still null here
 		// reaches its builder as null.
 		updateSearchList();

		// One builder per list type is made only to read its values; their arrays are merged into
		// builder so every panel offers the values of all three paper types. Example: journals
		// {"A","B"}, {"B"} and {"C"} give {"A","B","C"}.
		org.vallavik.sleuth.BuildVisualLists funcBuilder = new org.vallavik.sleuth.BuildVisualLists(listData, true);
		org.vallavik.sleuth.BuildVisualLists vbmBuilder = new org.vallavik.sleuth.BuildVisualLists(vbmLists, true);
		org.vallavik.sleuth.BuildVisualLists restBuilder = new org.vallavik.sleuth.BuildVisualLists(restingLists, true);
		// The shared builder starts from the functional list and then has each scribe category
		// replaced by the merged values from all three lists.
		builder = new org.vallavik.sleuth.BuildVisualLists(listData, true);
		builder.setJournalScribe(combineArrays(funcBuilder.getJournals(), vbmBuilder.getJournals(), restBuilder.getJournals()));
		builder.setInstitutionScribe(combineArrays(funcBuilder.getInstitution(), vbmBuilder.getInstitution(), restBuilder.getInstitution()));
		builder.setCityScribe(combineArrays(funcBuilder.getCity(), vbmBuilder.getCity(), restBuilder.getCity()));
		builder.setCountryScribe(combineArrays(funcBuilder.getCountry(), vbmBuilder.getCountry(), restBuilder.getCountry()));
		builder.setKeywordsScribe(combineArrays(funcBuilder.getKeywords(), vbmBuilder.getKeywords(), restBuilder.getKeywords()));
		builder.setAuthorsScribe(combineArrays(funcBuilder.getAuthors(), vbmBuilder.getAuthors(), restBuilder.getAuthors()));
		builder.setNativeLangScribe(combineArrays(funcBuilder.getLanguage(), vbmBuilder.getLanguage(), restBuilder.getLanguage()));
		builder.setHandednessScribe(combineArrays(funcBuilder.getHandedness(), vbmBuilder.getHandedness(), restBuilder.getHandedness()) );
		builder.setGenderScribe(combineArrays(funcBuilder.getGender(), vbmBuilder.getGender(), restBuilder.getGender()));
		builder.setDiagnosisScribe(combineArrays(funcBuilder.getDiagnosis(), vbmBuilder.getDiagnosis(), restBuilder.getDiagnosis()));
		builder.setTreatmentStatusScribe(combineArrays(funcBuilder.getTreatment(), vbmBuilder.getTreatment(), restBuilder.getTreatment()));
		// Here the functional list supplies its external variables while the other two supply
		// subject external assessments, and all three are merged into one category.
		builder.setExternalAssessmentsScribe(combineArrays(funcBuilder.getExternalVariable(), vbmBuilder.getExternalAssessmentsSubj(), restBuilder.getExternalAssessmentsSubj()));
		builder.setSoftwareScribe(combineArrays(funcBuilder.getSoftware(), vbmBuilder.getSoftware(), restBuilder.getSoftware()));
		builder.setBrainTemplateScribe(combineArrays(funcBuilder.getTemplate(), vbmBuilder.getTemplate(), restBuilder.getTemplate()));
		builder.setTransformScribe(combineArrays(funcBuilder.getTransform(), vbmBuilder.getTransform(), restBuilder.getTransform()));
		builder.setReferenceSpaceScribe(combineArrays(funcBuilder.getReferenceSpace(), vbmBuilder.getReferenceSpace(), restBuilder.getReferenceSpace()));
		builder.setImaginModalityScribe(combineArrays(funcBuilder.getImagingModalities(), vbmBuilder.getImagingModalities(), restBuilder.getImagingModalities()));
		builder.setMriFieldStrengthScribe(combineArrays(funcBuilder.getFieldStrength(), vbmBuilder.getFieldStrength(), restBuilder.getFieldStrength()));
		builder.setContextScribe(combineArrays(funcBuilder.getContext(), vbmBuilder.getContext(), restBuilder.getContext()));
		builder.setPharmacologyScribe(combineArrays(funcBuilder.getPharmacology(), vbmBuilder.getPharmacology(), restBuilder.getPharmacology()));

		// Only the first path is opened at start; the other paths are read only by the
		// command-line test loop.
		if ((paths != null) && (paths.length > 0)) {
			exFile = new File(paths[0]);
			externalFile = true;
		}

		if (!externalFile) {
			// Without a file the user picks the type: answer 2 builds resting, 1 structural, 0
			// task, and any other answer ends the program with status 1.
			choice = chooseScribeType();
			if (choice == CODING_EXPERT) {
				paperType = "Resting";
				prefName = "Scribe";
				buildVBMFrame(true, Paper.PAPER_TYPE_REST);
				local_paper.paperType = Paper.PAPER_TYPE_REST;

			} else if (choice == CODING_INTERMEDIATE) {
				paperType = "VBM";
				prefName = "Scribe";
				buildVBMFrame(true, Paper.PAPER_TYPE_ANAT);
				local_paper.paperType = Paper.PAPER_TYPE_ANAT;
				
			} else if (choice == CODING_BASIC) {
				paperType = "Functional";
				prefName = "Scribe";
				buildFunctionalFrame(true);
				local_paper.paperType = Paper.PAPER_TYPE_FUNC;
			} else {
				System.exit(1);
			}
		} else if (exFile != null) {
			System.err.println("Scribe is trying to open a file at startup!");
			loaded_from_file = true;
			Loaded_fname = this.exFile.getAbsolutePath();
			fName = this.exFile.getName();
			// The type is chosen by a substring anywhere in the absolute path, not by the
			// extension: "/papers/vbm/a.ent" first builds the structural layout, then loadPaper
			// switches to the functional one because the extension does not match.
			if (Loaded_fname.indexOf("vbm") > -1) {
				choice = CODING_INTERMEDIATE;
				buildVBMFrame(true, Paper.PAPER_TYPE_ANAT);
				local_paper.paperType = Paper.PAPER_TYPE_ANAT;
			} else if (Loaded_fname.indexOf("rst") > -1){
				choice = CODING_EXPERT;
				buildVBMFrame(true, Paper.PAPER_TYPE_REST);
				local_paper.paperType = Paper.PAPER_TYPE_REST;
			} else {
				buildFunctionalFrame(true);
				local_paper.paperType = Paper.PAPER_TYPE_FUNC;
			}
			// A path that does not exist still gets an empty layout of the guessed type, with no
			// error shown.
			if (exFile.exists()) {
				loadPaper(Loaded_fname);
				this.setTitle(fName);
			}
		} else if (debugCLI) {
			// Test loop: each existing file is loaded into a freshly built layout and
			// round-tripped through XML by testing, after which the program exits with status 0.
			for (int i = 0; i < paths.length; i++) {
				File f = new File(paths[i]);
				if (! f.exists()) {
					System.out.println("ScribeFrame.testing ... skipping " + paths[i]);
					continue;
				}
				fName = f.getName();
				if (fName.indexOf("vbm") > -1) {
					buildVBMFrame(true, Paper.PAPER_TYPE_ANAT);
					local_paper.paperType = Paper.PAPER_TYPE_ANAT;
				} else if (fName.indexOf("rst") > -1) {
					buildVBMFrame(true, Paper.PAPER_TYPE_REST);
					local_paper.paperType = Paper.PAPER_TYPE_REST;
				} else {
					buildFunctionalFrame(true);
					local_paper.paperType = Paper.PAPER_TYPE_FUNC;
				}
				loadPaper(f.getAbsolutePath());
				testing();
			}
			System.exit(0);
		}

		getContentPane().add( TheMainTabPlane, BorderLayout.CENTER );
		this.setSize(1000,650);
		setFontSize(12);
		setCentered(this);
		splash.setVisible(false);
		this.setVisible(true);
		// Closing the window does nothing by itself; the listener routes it through quit so the
		// save prompt and the preference writes happen.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				quit();
			}
		});
		lastOpen = prefs.getLastOpenDirectory();

		// Help is created only after the layout exists, so its updateText calls inside the layout
		// builders do nothing during startup; at basic and intermediate level it is shown at once
		// for the selected tab.
		help = new ScribeHelp(this, false, codingLevel, helpLang);
		menuBar1.setLangPerf(helpLang);
		if (codingLevel <= CODING_INTERMEDIATE) {
			help.updateHelpText(TheMainTabPlane.getTitleAt(TheMainTabPlane.getSelectedIndex()));
			help.setVisible(true);
		}
		this.toFront();
		programUp = true;
	}

	/**
	 * Merges up to three arrays into one sorted array without duplicates; a null array is skipped,
	 * and three nulls give an empty array. Example: {"b","a"}, null and {"a","c"} give
	 * {"a","b","c"}.
	 */
	private String[] combineArrays(String[] first, String[] second, String[] third) {
		TreeSet<String> t = new TreeSet<String>();
		if (first != null)
			t.addAll(Arrays.asList(first));
		if (second != null)
			t.addAll(Arrays.asList(second));
		if (third != null)
			t.addAll(Arrays.asList(third));
		return t.toArray(new String[t.size()]);
	}
	
	/**
	 * Creates the ten functional panels, the menu bar and a new tab pane, then starts a blank
	 * paper with default submitter details. verifyFunctional runs before and after build_paper so
	 * local_paper holds exactly what the fresh panels report. The pane is not added to the window
	 * here; callers do that after this returns.
	 */
	private void buildFunctionalFrame(boolean updateLists) {
		if (updateLists)
			updateSearchList();
		citation = new CitationPanel(this, builder);
		pan_submit = new SubmitterPanel(this);
		pan_abstract = new AbstractPanel();
		pan_prose = new ProseDescriptionPanel(this);
		pan_population = new SubjectsPanel(this);
		pan_tasks = new ConditionPanel(this, builder);
		pan_sessions = new SessionPanel(this);
		analysis = new org.vallavik.vbmscribe.AnalysisPanel(this);
		pan_experiment = new ExperimentPanel(this, builder);
		pan_subm = new FinalizePanel(this, Paper.PAPER_TYPE_FUNC);

		menuBar1 = new EntryMenuBar(this);
		setJMenuBar(menuBar1);
		menuBar1.setCodingLevel(codingLevel);

		// create the tabbedpane
		TheMainTabPlane = new JTabbedPane();

		TheMainTabPlane.addTab("Citation",citation);
		TheMainTabPlane.addTab("Submitter",pan_submit);
        TheMainTabPlane.addTab("Prose Descr.", pan_prose);
		TheMainTabPlane.addTab("Subjects",pan_population);
		TheMainTabPlane.addTab("Conditions",pan_tasks);
		TheMainTabPlane.addTab("Sessions",pan_sessions);
        TheMainTabPlane.addTab("Imaging",analysis);
        TheMainTabPlane.addTab("Experiments",pan_experiment);
        TheMainTabPlane.addTab("Results Synopsis",pan_abstract);
        TheMainTabPlane.addTab("Feedback", pan_subm);

		// The frame listens for tab changes so stateChanged can update help and show save
		// reminders.
		TheMainTabPlane.addChangeListener(this);	

		// Citation and imaging panels take their discrete values from the merged builder.
		citation.buildLists(builder);
		analysis.buildLists(builder);

		verifyFunctional(false, false);

		local_paper = new Paper();
		local_paper.submiter = getDefaultSubmitterInfo();
		Citation c = new Citation(local_paper);
		citation.setCitation(c);

		build_paper(Paper.PAPER_TYPE_FUNC);
		
		verifyFunctional(false, false);
		if ((help != null) && (codingLevel <= CODING_INTERMEDIATE))
			help.updateText(codingLevel,"Citation");

		// provide update on sparse coding
		if (showSparseDialog) {
			// Ticking the box in the notice clears showSparseDialog, which quit stores in
			// preferences so the notice does not appear on the next start.
			MessageDialog sparseMsg = new MessageDialog(this);
			sparseMsg.showOkayCheckBox("VallaVik now allows papers that are \"sparsely coded\", \n"
					+ "which allows for faster coding.\n\n"
					+ "Select under the \"Options\" menu.");
			if (sparseMsg != null) {
				if (sparseMsg.check) {
					if (debug) System.err.println("check = " + sparseMsg.check);
					if (debug) System.err.println("id = " + sparseMsg.id);
					showSparseDialog = false;
				}
			}
		}
	}

	/**
	 * Builds the eight-tab layout shared by structural and resting papers; paperType reaches only
	 * the feedback panel, and the blank paper is filled as structural, so callers set
	 * local_paper.paperType afterwards. Unlike the functional builder, it adds the pane to the
	 * window itself.
	 */
	private void buildVBMFrame(boolean updateList, int paperType) {
		if (updateList)
			updateSearchList();

		vbmCitation = new CitationPanel(this, builder);
		vbmSubmit = new SubmitterPanel(this);
		vbmAbstract = new AbstractPanel();
		vbmPopulation = new SubjectsPanel(this);
		vbmSessions = new SessionPanel(this);
		vbmAnalysis = new org.vallavik.vbmscribe.AnalysisPanel(this);
		vbmExperiment = new ExperimentPanel(this, builder);
		vbmFinalize = new FinalizePanel(this, paperType);

		menuBar1 = new EntryMenuBar(this);
		setJMenuBar(menuBar1);
		menuBar1.setCodingLevel(codingLevel);

		// create the tabbedpane
		TheMainTabPlane = new JTabbedPane();

		TheMainTabPlane.addTab("Citation",vbmCitation);
		TheMainTabPlane.addTab("Submitter",vbmSubmit);
		TheMainTabPlane.addTab("Abstract",vbmAbstract);
		TheMainTabPlane.addTab("Subjects",vbmPopulation);
		TheMainTabPlane.addTab("Sessions",vbmSessions);
        TheMainTabPlane.addTab("Imaging",vbmAnalysis);
        TheMainTabPlane.addTab("Experiments",vbmExperiment);
        TheMainTabPlane.addTab("Feedback",vbmFinalize);
		TheMainTabPlane.addChangeListener(this);			
		// put into the window
		getContentPane().add( TheMainTabPlane, BorderLayout.CENTER );

		vbmCitation.buildLists(builder);
		vbmAnalysis.buildLists(builder);

		verifyVBM(false, false);
		
		local_paper = new Paper();
		local_paper.submiter = getDefaultSubmitterInfo();
		Citation c = new Citation(local_paper);
		vbmCitation.setCitation(c);

		buildVbmPaper(Paper.PAPER_TYPE_ANAT);

		verifyVBM(false, false);
		
		if ((help != null) && (codingLevel <= CODING_INTERMEDIATE))
			help.updateText(codingLevel,"Citation");
	}

	/**
	 * Returns -1 while no paper exists; the session methods treat any result not above 0 as
	 * unknown and fall back to choice.
	 */
	public int getLocalPaperType() {
		if (local_paper == null)
			return -1;
		return local_paper.paperType;
	}
	
	/**
	 * True only when the file extension matches the current paper type, for example ".rst" while a
	 * resting paper is shown; with an unknown type nothing matches.
	 */
	private boolean matchesGUI(String fname) {
		if (getLocalPaperType() == Paper.PAPER_TYPE_ANAT) {
			if (fname.endsWith(".vbm"))
				return true;
		} else if (getLocalPaperType() == Paper.PAPER_TYPE_FUNC) {
			if (fname.endsWith(".ent"))
				return true;
		} else if (getLocalPaperType() == Paper.PAPER_TYPE_REST) {
			if (fname.endsWith(".rst"))
				return true;
		}
		return false;
	}
	
	/**
	 * Hides the window while the old pane is swapped for a new structural layout, then resizes,
	 * sets fonts and recenters it. Search lists are not re-read here, and the new paper starts
	 * blank.
	 */
	private void switchGUIToVbm() {
		this.setVisible(false);
		sparse = false;
		getContentPane().remove(TheMainTabPlane);
		paperType = "VBM";
		prefName = "Scribe";
		choice = CODING_INTERMEDIATE;
		buildVBMFrame(false, Paper.PAPER_TYPE_ANAT);
		local_paper.paperType = Paper.PAPER_TYPE_ANAT;
		getContentPane().add( TheMainTabPlane, BorderLayout.CENTER );
		this.setSize(1000,650);
		setFontSize(12);
		setCentered(this);
		this.setVisible(true);
	}
	
	/**
	 * Same steps as switchGUIToVbm for resting papers; choice becomes CODING_EXPERT so the session
	 * fallbacks pick the vbm panels.
	 */
	private void switchGUIToResting() {
		this.setVisible(false);
		sparse = false;
		getContentPane().remove(TheMainTabPlane);
		paperType = "Resting";
		prefName = "Scribe";
		choice = CODING_EXPERT;
		buildVBMFrame(false, Paper.PAPER_TYPE_REST);
		local_paper.paperType = Paper.PAPER_TYPE_REST;
		getContentPane().add( TheMainTabPlane, BorderLayout.CENTER );
		this.setSize(1000,650);
		setFontSize(12);
		setCentered(this);
		this.setVisible(true);
	}

	/**
	 * Swaps in the functional layout; unlike the other two switches it leaves sparse as it is, and
	 * buildFunctionalFrame may show the sparse-coding notice again.
	 */
	public void switchGUIToFunctional() {
		this.setVisible(false);
		getContentPane().remove(TheMainTabPlane);
		paperType = "Functional";
		prefName = "Scribe";
		choice = CODING_BASIC;
		buildFunctionalFrame(false);
		local_paper.paperType = Paper.PAPER_TYPE_FUNC;
		getContentPane().add( TheMainTabPlane, BorderLayout.CENTER );
		this.setSize(1000,650);
		setFontSize(12);
		setCentered(this);
		this.setVisible(true);
	}

	/**
	 * Changes the language used for Help text.
	 * @param l
	 */
	public void changeHelpLanguage(String l) {
		// The help window is disposed and rebuilt in the new language rather than updated, then
		// pointed at the selected tab; if no help window exists yet, only the menu setting
		// changes.
		if (!l.equals(helpLang)) {
			helpLang	= l;
			menuBar1.setLangPerf(helpLang);
			if (help != null) {
				help.setVisible(false);
				help.dispose();
				help = new ScribeHelp(this, false, codingLevel, helpLang);
				String tab = TheMainTabPlane.getTitleAt(TheMainTabPlane.getSelectedIndex());
				help.updateHelpText(tab);
			}
		}
	}

	public String getPath() {
		return VallaVikPrefs.getVallaVikPath("Scribe");
	}


	/**
	 * Loads any list still null from local copies, then, while online and not yet confirmed
	 * current this run, compares each list with the server version and downloads and saves the
	 * stale ones. checkedSearchList is set only when all three are current at check time, so after
	 * a download the next call checks again. A failed download keeps the local list.
	 */
	public void updateSearchList() {
		// handle initializing a SearchList for the first time
		if (vbmLists == null)
			vbmLists = readLocalSearchList(Paper.PAPER_TYPE_ANAT);
		if (listData == null)
			listData = readLocalSearchList(Paper.PAPER_TYPE_FUNC);
		if (restingLists == null)
			restingLists = readLocalSearchList(Paper.PAPER_TYPE_REST);

		// if have internet and haven't checked for one
		if (isInternetOK() && !checkedSearchList) {	
			// check to see if the SearchLists are current
			boolean isCurrentFunc = isSearchListCurrent(listData, Paper.PAPER_TYPE_FUNC);
			boolean isCurrentVBM = isSearchListCurrent(vbmLists, Paper.PAPER_TYPE_ANAT);
			boolean isCurrentResting = isSearchListCurrent(restingLists, Paper.PAPER_TYPE_REST);

			// if the functional, structural and resting lists are up to date
			if (isCurrentFunc && isCurrentVBM && isCurrentResting) {
				checkedSearchList = true;
				return;
			}


			// inform the user we are downloading the version
			MessageDialog m = new MessageDialog(this);
			m.setIconInformation();
			m.setTitle("Updating Search Options");
			m.setMessage("Downloading updated search options");
			m.setOptions(new Object[] {});
			m.setModal(false);
			m.setCentered();
			// The start time lets the progress notice stay visible for at least one second even
			// when downloads finish quickly.
			long startList = System.currentTimeMillis();
			m.setVisible(true);

			// check to see if need to download new SearchList
			if (!isCurrentFunc) {
				SearchList fetched = getOnlineSearchList(Paper.PAPER_TYPE_FUNC);
				if (fetched != null) {
					listData = fetched;
					saveSearchLists(listData);
				}
			}

			if (!isCurrentVBM) {
				SearchList fetched = getOnlineSearchList(Paper.PAPER_TYPE_ANAT);
				if (fetched != null) {
					vbmLists = fetched;
					saveSearchLists(vbmLists);
				}
			}
			
			if (!isCurrentResting) {
				SearchList fetched = getOnlineSearchList(Paper.PAPER_TYPE_REST);
				if (fetched != null) {
					restingLists = fetched;
					saveSearchLists(restingLists);
				}
			}

			// Polls the clock until a second has passed since the notice appeared, then hides it.
			long current = System.currentTimeMillis();
			long timeout = 1000; // one second
			// keep the dialog up for at least the timeout
			while(startList + timeout > current) {
				try {
					wait(500); 
				} catch (Exception e) {
					// silently ignore
				}
				current = System.currentTimeMillis();
			}
			m.setVisible(false);
		}
		return;
	}

	/**
	 * Checks if we have an internet connection; if the general check and the
	 * database site disagree, the database site decides.
	 */
	private boolean isInternetOK() {
		// The database host decides when the two probes disagree: a reachable probe host and an
		// unreachable database give false, and the reverse gives true. The result is also kept in
		// internetOK, which setProxy reads.
		internetOK = checkHttp(PROBE_HOST, 500);
		boolean vallavikOK = checkHttp(PAPERDB_HOST, 500);
		if (internetOK != vallavikOK) {
			if (debug) System.err.println("ScribeFrame.checkInternet: vallavik is down, but not google");
			internetOK = vallavikOK;
		}
		return internetOK;
	}

	/**
	 * Tries to open an http connection to the given "host" or "host:port" (port 80 if none).
	 */
	private boolean checkHttp(String hostAndPort, int timeout) {
		// Splits on the last colon: "host:8080" gives host "host" and port 8080, and a string
		// without a colon uses port 80. A port that is not a number throws NumberFormatException
		// out of this method.
		int colon = hostAndPort.lastIndexOf(':');
		if (colon < 0)
			return checkHttp(hostAndPort, 80, timeout);
		return checkHttp(hostAndPort.substring(0, colon), Integer.parseInt(hostAndPort.substring(colon + 1)), timeout);
	}

	/**
	 * Tries to open an http connection to the given host.
	 *
	 * @param hostName hostname to check
	 * @param port port to use
	 * @param timeout timeout (in ms) to wait before giving up and assuming we have no internet access
	 * @return true if the test connection was OK, otherwise false
	 */
	public boolean checkHttp(String hostName, int port, int timeout) {

		try {
			// Success means an output stream could be opened on the connection; any IOException,
			// including a timeout, is logged and reported as no connection.
			URL url = new URL("http",hostName,port,"");
			URLConnection connection = url.openConnection();
			if (jvm >= 1.5f) {
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
    		}
    		connection.setDoOutput(true);

			connection.getOutputStream();
			return true;
			
		} catch (IOException e) {
			if (debug) System.out.println("unable to connect to http://" + hostName + ":" + port);
			writeToLogger("unable to connect to http://" + hostName + ":" + port, e);
			return false;
		}
	}

	/**
	 * Gets the SearchList used in Functional Scribe
	 * @return functional/fmri SearchList
	 */
	public SearchList getSearchList() {
		return listData;
	}

	public String getSearchListName(){
		return listFuncName;
	}
	/**
	 * Gets the SearchList used in Structural/VBM Scribe/
	 * @return structural/VBM SearchList
	 */
	public SearchList getVbmSearchList() {
		return vbmLists;
	}

	public String getVbmSearchListName(){
		return listVbmName;
	}

	/**
	 * Returns the version of the list matching the paper type, or -1 for any other type, such as
	 * the -1 that getLocalPaperType gives when no paper exists.
	 */
	public int getSearchListVersion(int pt) {
		if (pt == Paper.PAPER_TYPE_ANAT)
			return vbmLists.getVersion();
		if (pt == Paper.PAPER_TYPE_FUNC)
			return listData.getVersion();
		if (pt == Paper.PAPER_TYPE_REST)
			return restingLists.getVersion();
		return -1;
	}
	
	/**
	 * Reads the list bundled with the program and the copy saved in the preferences directory, and
	 * returns the one with the higher version; equal versions favour the bundled one. Any failure
	 * reading the saved copy, its absence included, leaves only the bundled list. Example: bundled
	 * version 10 and saved version 12 return the saved copy.
	 */
	private SearchList readLocalSearchList(int pt) {
		SearchList resource;
		if (pt == Paper.PAPER_TYPE_ANAT)
			resource = listXML.readResourceVBM();
		else if (pt == Paper.PAPER_TYPE_FUNC)
			resource = listXML.readResourceFunc();
		else {
			resource = listXML.readResourceResting();
		}
		
		SearchList appSup = null;
		try {
			String path  = prefs.getPath() + "/";
			if (pt == Paper.PAPER_TYPE_ANAT)
				path += listVbmName;
			else if (pt == Paper.PAPER_TYPE_FUNC)
				path += listFuncName;
			else
				path += listRestingName;
			File f = new File(path);
			if (!f.exists())
				throw new Exception("SearchList doesn't exist in Prefs path");
			Document d = listXML.parse(f);
			appSup = listXML.getObject(d);
			// The saved copy is tagged with the requested type, which saveSearchLists later uses
			// to choose its file name.
			appSup.setPaperType(pt);
		} catch (Exception e) {
			// silently ignore
		}
		if (appSup == null)
			return resource;
		if (resource == null)
			return appSup;
		if (appSup.getVersion() > resource.getVersion())
			return appSup;
		else
			return resource;
	}

	/**
	 * A missing local list is never current. When the server version cannot be read or parsed,
	 * online becomes -1, so any local list counts as current and no download is tried. Example:
	 * local version 7 against a server text of "9" gives false.
	 */
	private boolean isSearchListCurrent(SearchList local, int type){
		if (local == null)
			return false;
		String url;
		if (type == Paper.PAPER_TYPE_ANAT)
			url = listVersionVBM;
		else if (type == Paper.PAPER_TYPE_FUNC)
			url = listVersion;
		else
			url = listVersionResting;
		int online;
		try {
			String onlineVersion = StringUtilities.readOnlineString(url);
			online = Integer.parseInt(onlineVersion);
		} catch (Exception e) {
			online = -1;
		}
		return local.getVersion() >= online;
	}

	/**
	 * Downloads the SearchList from the URL defined at the beginning of the program.<br>
	 * This SearchList is the "master" list, that is, the one that everyone should have.<br>
	 * @param pt One of Paper.PAPER_TYPE_ANAT, Paper.PAPER_TYPE_FUNC or Paper.PAPER_TYPE_REST to determine which list to download
	 * @return the current SearchList
	 */
	private SearchList getOnlineSearchList(int pt) {
		// Returns null on any failure, after logging it; updateSearchList keeps the old list in
		// that case.
		SearchList list = null;
		try {
			URL url;
			if (pt == Paper.PAPER_TYPE_ANAT)
				url = new URL(listVbmUrl);
			else if (pt == Paper.PAPER_TYPE_FUNC)
				url = new URL(listXmlUrl);
			else
				url = new URL(listRestingUrl);
			InputStream in = url.openStream();
			Document d = listXML.parse(in);
			list = listXML.getObject(d);
			list.setPaperType(pt);
		} catch (Exception e) {
			writeToLogger("ScribeFrame.getOnlineSearchList",e);
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Saves a copy of the given list to the preferences directory.
	 * @param s Current GUI SearchList.
	 */
	public void saveSearchLists(SearchList s) {
		// The file name follows the list's own paper type: structural and functional lists have
		// their own names, and any other type uses the resting name. Failures are shown to the
		// user in a box and logged only in debug mode.
		String path  = prefs.getPath() + "/";
		if (s.getPaperType() == Paper.PAPER_TYPE_ANAT)
			path += listVbmName;
		else if (s.getPaperType() == Paper.PAPER_TYPE_FUNC)
			path += listFuncName;
		else
			path += listRestingName;
		try {
			Document d = listXML.getDocument(s);
			listXML.save(new File(path), d);
		} catch (Exception e) {
			MessageDialog msg = new MessageDialog(this);
			msg.setIconError();
			String title = "Error occured";
			String message = e.toString();
			msg.setOneButton(title, message, MessageDialog.OKAY, false);
			if (debug) {
				e.printStackTrace();
				writeToLogger("ScribeFrame.saveSearchLists",e);
			}
		}
	}

	/**
	 * Sets the proxy information from the user preferences.<br>
	 * If not set, these values will be set to the empty String ""
	 */
	public void setHttpProxy() {
		// With the proxy disabled, host and port are set to empty strings, so disabling clears any
		// earlier address from the JVM-wide proxy properties; reachability is then checked again
		// under the new settings.
		String host = prefs.getProxyHost();
		String port = prefs.getProxyPort();
		boolean b = prefs.getProxyEnabled();
		if (!b) {
			host = "";
			port = "";
		}
		System.setProperty("proxySet",""+b);
		System.setProperty("proxyHost",host);
		System.setProperty("proxyPort",port);
		if (b) System.out.println("proxy: " + host + ":" + port);
		
		isInternetOK();
	}

	/**
	 * Checks online for a newer version of Scribe. When called from the GUI,
	 * also reports when there is none or the check failed.
	 */
	public void checkForUpdate(boolean fromGui) {
		// The running version is fixed in code and compared with the server's version file, read
		// up to five times until a non-null answer arrives. Silent calls (fromGui false) show a
		// dialog only when a newer version exists; calls from the GUI also report no update or no
		// connection.
		Version local = new Version("4.0a1");
		Version online = null;
		for (int i = 0; i < 5; i++) {
			String s = org.vallavik.util.StringUtilities.readOnlineString(PAPERDB + "/scribe/version.txt");
			if (s != null) {
				online = new Version(s);
				break;
			}
		}
		String title, message;
		if (online == null) {
			if (!fromGui) return;
			title = "Unable to Connect";
			message = "Unable to check for an update.\nPlease check your network connection.";
		} else if (online.isGreaterThan(local)) {
			title = "New Version Available";
			message = "Scribe  " + online + " is now available!\nYou can find it at paperdb.example";
		} else {
			if (!fromGui) return;
			title = "No New Versions";
			message = "You have the newest version:\nScribe " + local;
		}
		// The notice is non-modal with no option buttons, so startup is not blocked while it
		// shows.
		MessageDialog m = new MessageDialog(this);
		m.setTitle(title);
		m.setMessage(message);
		String[] options = new String[0];
		m.setEnabledCloseBox(true);
		m.setOptions(options);
		m.setDefaultOption(0);
		m.setIconInformation();
		m.setModal(false);
		m.setResizable(false);
		m.setCentered();
		m.setVisible(true);
	}

	/**
	 * Set the font to this size
	 * @param FontSize
	 */
	public void setFontSize(int FontSize) {
		// Applies one plain sans-serif size to the tab titles and to each panel of the layout that
		// matches the paper type; that layout's panels must already be built.
		Font f = new Font("SansSerif", Font.PLAIN,  FontSize);
		TheMainTabPlane.setFont(f);
		if (getLocalPaperType() == Paper.PAPER_TYPE_ANAT || getLocalPaperType() == Paper.PAPER_TYPE_REST) {
			vbmCitation.setFonts(f);
			vbmSubmit.setFonts(f);
			vbmAbstract.setFonts(f);
			vbmPopulation.setFonts(f);
			vbmSessions.setFonts(f);
			vbmAnalysis.setFonts(f);
			vbmExperiment.setFonts(f);
			vbmFinalize.setFonts(f);
		} else {
			citation.setFonts(f);
			pan_abstract.setFonts(f);
			pan_prose.setFonts(f);
			pan_population.setFonts(f);
			pan_tasks.setFonts(f);
			pan_sessions.setFonts(f);
			analysis.setFonts(f);
			pan_submit.setFonts(f);
			pan_experiment.setFonts(f);
			pan_subm.setFonts(f);
		}
	}

	/** 
	 * Set the component centered to the ScribeFrame
	 * @param c
	 */
	public void setCentered(Component c) {
		// A frame is centered on the screen; any other component is centered on this frame and
		// then clamped so it stays fully on screen. Example: a 1000 by 650 frame on a 1920 by 1080
		// screen goes to (460, 215); a 400-wide dialog over a 1000-wide frame at x 1700 would land
		// at 2000 and is pulled back to 1520.
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		if (c instanceof JFrame) {
			int screen_w = this.getToolkit().getScreenSize().width;
			int screen_h = this.getToolkit().getScreenSize().height;
			width = this.getSize().width;
			height = this.getSize().height;
			x = ( screen_w - width ) / 2;
			y = ( screen_h - height ) / 2;
		} else {
			x = this.getLocation().x + (this.getSize().width - c.getSize().width) / 2;
			y = this.getLocation().y + (this.getSize().height - c.getSize().height) / 2;
			int min = 0;
			width = this.getToolkit().getScreenSize().width - c.getSize().width;
			height = this.getToolkit().getScreenSize().height - c.getSize().height;
			if (x > width)
				x = width;

			if (y > height)
				y = height;

			if (x < min)
				x = min;

			if(y < min)
				y=min;
		}
		c.setLocation(x,y);
	}

	/**
	 * Get the number of sessions
	 * @return integer value
	 */
	public int getSessionCount() {
		// A known paper type decides which sessions panel answers; with no paper type yet, the
		// layout choice decides instead. getSession and isMultiSession follow the same rule.
		if (getLocalPaperType() > 0) {
			if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
				return vbmSessions.getSessionCount();
			else
				return pan_sessions.getSessionCount();
		} else {
			if ((choice == CODING_INTERMEDIATE) || (choice == CODING_EXPERT))
				return vbmSessions.getSessionCount();
			else
				return pan_sessions.getSessionCount();
		}
	}

	/**
	 * Get the sessions from the specified index
	 * @param i index
	 * @return Returns the session at index i
	 */
	public Sessions getSession(int i) {
		if (getLocalPaperType() > 0) {
			if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
				return vbmSessions.getSession(i);
			else
				return pan_sessions.getSession(i);
		} else {
			if ((choice == CODING_INTERMEDIATE) || (choice == CODING_EXPERT))
				return vbmSessions.getSession(i);
			else
				return pan_sessions.getSession(i);
		}
	}

	/**
	 * Determine if the paper is multi-session
	 * @return Returns the multisession flag 
	 */
	public boolean isMultiSession() {
		if (getLocalPaperType() > 0) {
			if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
				return vbmSessions.isMultiSession();
			else
				return pan_sessions.isMultiSession();
		} else {
			if ((choice == CODING_INTERMEDIATE) || (choice == CODING_EXPERT))
				return vbmSessions.isMultiSession();
			else
				return pan_sessions.isMultiSession();
		}
	}

	/**
	 * Gets the number of subject groups in the paper.
	 * @return Returns the number of subject groups
	 */
	public int getPopulationCount() {
		if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
			return vbmPopulation.getPopulationCount();
		else
			return pan_population.getPopulationCount();
	}
	
	/**
	 * Gets the number of conditions in the paper
	 * @return Returns the number of conditions
	 */
	public int getTaskCount() {
		// Conditions exist only in the functional layout, so this and getTask read pan_tasks
		// whatever the paper type.
		return pan_tasks.getTaskCount();
	}

	/**
	 * Gets the condition at the specified index
	 * @param i condition index
	 * @return Returns the condition at specified index
	 */
	public Task getTask(int i) {
		return pan_tasks.getTask(i);
	}

	/**
	 * Tells the experiments panel of the current layout that a subject group was renamed, so
	 * experiments referring to it can follow.
	 */
	public void init_pop_name_change(String old, String current) {
		if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST)) {
			vbmExperiment.init_pop_name_change(old, current);
		} else {
			pan_experiment.init_pop_name_change(old, current);
		}

	}

	/**
	 * Only the functional experiments panel is told of condition renames, since conditions exist
	 * only in that layout.
	 */
	public void init_cond_name_change(String old, String current) {
		pan_experiment.init_cond_name_change(old, current);
	}

	/**
	 * Gets the subject group at the specified index
	 * @param i subject group index
	 * @return Returns the subject group at specified index
	 */
	public Population getPopulation(int i) {
		if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
			return vbmPopulation.getPopulation(i);
		else
			return pan_population.getPopulation(i);
	}

	/**
	 * Exact, case-sensitive match by linear scan; an empty array gives false.
	 */
	public boolean is_instruction_there(String name, String mylist[]) {
		for (int i = 0; i < mylist.length; i++) {
			if (name.equals(mylist[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pulls the panels into local_paper before the final report opens, so the report sees the
	 * latest entries.
	 */
	public void submit() {
		if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
			verifyVBM(false, false);
		else
			verifyFunctional(false, false);
		new FinalizeReport(this);
	}
	
	

	/**
	 * Renders the paper's Hashtable as text before and after pulling the panel values in;
	 * differing text means the panels held edits not yet copied into local_paper. As a side
	 * effect, local_paper always ends up holding the panel values.
	 */
	public boolean isChanged() {
		// a hashtable to hold the prev. paper
		PaperToHashtable pHash = new PaperToHashtable(getSearchListVersion(getLocalPaperType()));

		pHash.buildHashtable(local_paper);
		String buffer = pHash.getHashtable().toString();
		
		if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
			verifyVBM(false, false);
		else
			verifyFunctional(false, false);

		pHash.buildHashtable(local_paper);
		String tbuff = pHash.getHashtable().toString();

		return !tbuff.equals(buffer);
	}

	/**
	 * Copies every functional panel back into local_paper, creating an empty paper first if none
	 * exists. error_report is passed to the panels that validate their input; finalized only ever
	 * sets Completion to true and never clears it.
	 */
	public void verifyFunctional(boolean error_report, boolean finalized) {
		// if not yet loaded or saved, make a new paper.  This avoids null pointers
		if(local_paper == null){
			local_paper = new Paper();
		}				

		if (finalized) {
			local_paper.Completion = true;
		}
		sparse = local_paper.sparse;
		// The paper's sparse flag drives both the frame field and the menu tick, so loading a
		// sparse paper updates the menu here.
		menuBar1.setSparse(local_paper.sparse);
		Citation c = citation.getCitation(error_report, finalized);
		local_paper.title = c.title;
		local_paper.authors = c.authors;
		local_paper.City = c.City;
		local_paper.Country = c.Country;
		local_paper.journal = c.journal;
		local_paper.keywords = c.keywords;
		local_paper.Lab = c.Lab;
		local_paper.Medline_number = c.Medline_number;
		local_paper.Month = c.Month;
		local_paper.page_from = c.page_from;
		local_paper.page_to = c.page_to;
		local_paper.pubtype = c.pubtype;
		local_paper.volume = c.volume;
		local_paper.Year = c.Year;

		local_paper.submiter = pan_submit.getSubmitter();
		
		String abstractText = pan_abstract.getAbstract();
		if (abstractText == null) {
			local_paper.abstractBody = null;
		} else {
			local_paper.abstractBody = abstractText;
		}

		String prose = pan_prose.getProseDescription(error_report);
		if (prose == null) {
			local_paper.Prose_description = null;
		} else {
			local_paper.Prose_description = prose;
		}
		
		local_paper.population = pan_population.getPopulations(error_report);
		local_paper.tasks = pan_tasks.getConditions(error_report);
		local_paper.sessions = pan_sessions.getSessions(error_report);
		// isMultiSession chooses its panel from the paper type, or from choice when the type is
		// unknown; for a functional paper it reads pan_sessions.
		local_paper.multisession = isMultiSession();
		local_paper.va = analysis.getAnalysis();
		local_paper.experiments = pan_experiment.getExperiments(error_report);
		local_paper.isNotFitting = pan_subm.getIsNotFitting();
		local_paper.hasOtherDBComponent = pan_subm.getHasOtherDBComponent();
		local_paper.Comments = pan_subm.getComments();
	}

	/**
	 * Structural and resting counterpart of verifyFunctional; this layout has no prose or
	 * conditions panel, and the sparse flag is not touched.
	 */
	public void verifyVBM(boolean error_report, boolean finalized) {
		// if not yet loaded or saved, make a new paper.  This avoids null pointers
		if(local_paper == null){
			local_paper = new Paper();
		}				
		if (finalized) {
			local_paper.Completion = true;
		}
		
		Citation c = vbmCitation.getCitation(error_report, finalized);
		local_paper.title = c.title;
		local_paper.authors = c.authors;
		local_paper.City = c.City;
		local_paper.Country = c.Country;
		local_paper.journal = c.journal;
		local_paper.keywords = c.keywords;
		local_paper.Lab = c.Lab;
		local_paper.Medline_number = c.Medline_number;
		local_paper.Month = c.Month;
		local_paper.page_from = c.page_from;
		local_paper.page_to = c.page_to;
		local_paper.pubtype = c.pubtype;
		local_paper.volume = c.volume;
		local_paper.Year = c.Year;

		local_paper.submiter = vbmSubmit.getSubmitter();
		
		String abstractText = vbmAbstract.getAbstract();
		if (abstractText == null) {
			local_paper.abstractBody = null;
		} else {
			local_paper.abstractBody = abstractText;
		}

		local_paper.population = vbmPopulation.getPopulations(error_report);
		local_paper.sessions = vbmSessions.getSessions(error_report);
		local_paper.multisession = isMultiSession();
		local_paper.va = vbmAnalysis.getAnalysis();
		local_paper.experiments = vbmExperiment.getExperiments(error_report);
		local_paper.isNotFitting = vbmFinalize.getIsNotFitting();
		local_paper.hasOtherDBComponent = vbmFinalize.getHasOtherDBComponent();
		local_paper.Comments = vbmFinalize.getComments();
	}

	/**
	 * Starts a new record, checking to see if need to save the current record
	 */
	public void new_record() {
		// At most one list is saved: the structural list when a structural or resting paper has
		// added to it, otherwise the functional list if it has local changes.
		if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT || getLocalPaperType() == Paper.PAPER_TYPE_REST)
				&& (vbmLists.hasLocalChanges()))
			saveSearchLists(vbmLists);
		else if (listData.hasLocalChanges())
			saveSearchLists(listData);
		
		// Agreeing to save writes the record and returns without starting a new one; cancelling
		// sets verifiedNotSaved and carries on, dropping the edits.
		if (isChanged() || verifiedNotSaved) {
			MsgBox box = new MsgBox(this);
			box.showOkayCancel("The record has been modified.  Would you like to save it?");
			boolean answer = box.id;
			if (answer) {
				save_file(false, false);
				return;
			}
			verifiedNotSaved = true;
		}
		// The chooser's answer sets the new paper's type; a structural or resting layout is
		// rebuilt only when the previous paper was of another type, and the new blank paper is
		// then pushed into the panels and read back.
		choice = chooseScribeType();
		int prevPaperType = local_paper.paperType;
		local_paper = new Paper();
		if (choice == CODING_BASIC)
			local_paper.paperType = Paper.PAPER_TYPE_FUNC;
		else if (choice == CODING_INTERMEDIATE)
			local_paper.paperType = Paper.PAPER_TYPE_ANAT;
		else if (choice == CODING_EXPERT)
			local_paper.paperType = Paper.PAPER_TYPE_REST;
		local_paper.submiter = getDefaultSubmitterInfo();
		Citation c = new Citation(local_paper);
		if (choice == CODING_EXPERT) {
			if (prevPaperType != Paper.PAPER_TYPE_REST)
				switchGUIToResting();
			vbmCitation.setCitation(c);
			buildVbmPaper(Paper.PAPER_TYPE_REST);
			verifyVBM(false, false);
		} else if (choice == CODING_INTERMEDIATE) {
			if (prevPaperType != Paper.PAPER_TYPE_ANAT)
				switchGUIToVbm();
			vbmCitation.setCitation(c);
			buildVbmPaper(Paper.PAPER_TYPE_ANAT);
			verifyVBM(false, false);
		} else if (choice == CODING_BASIC) {
			if ((prevPaperType != Paper.PAPER_TYPE_ANAT) || (prevPaperType != Paper.PAPER_TYPE_REST))
				switchGUIToFunctional();
			citation.setCitation(c);
			build_paper(Paper.PAPER_TYPE_FUNC);
			verifyFunctional(false, false);
		} else {
			System.exit(1);
		}
		
		// The new record has no file, so the next save asks for a name.
		this.setTitle("New Record");
		Loaded_fname = "";
		loaded_from_file = false;
		if (os.equals("Mac OS"))
			fName = Loaded_fname;
	}

	/**
	 * Reads default submitter details from the Scribe preference node; missing keys give empty
	 * strings, and isAuthor is true only for the exact text "true".
	 */
	Submitter getDefaultSubmitterInfo() {
		Preferences prefs = VallaVikPrefs.getVallaVikNode("Scribe");
		String isAuthor = prefs.get("submitter-isAuthor", "");
		boolean isA = false;
		if (isAuthor.equals("true")) isA = true;
		String name = prefs.get("submitter-name", "");
		String email = prefs.get("submitter-email", "");
		String phone = prefs.get("submitter-phone", "");
		String type = prefs.get("submitter-type", "");
		String address = prefs.get("submitter-address", "");
		Submitter s = new Submitter();
		s.isAuthor = isA;
		s.Coder_Name = name;
		s.Coder_Email = email;
		s.Coder_Phone = phone;
		s.Coder_Address = address;
		s.coderType = type;
		return s;
	}
	
	/**
	 * Quits the program, checking to see if the record should be saved.<br>
	 * Also saves the user's preferences.
	 *
	 */
	public void quit() {
		// Cancelling the save prompt still quits, dropping the edits.
		if (isChanged()) {
			String m = "The record has been modified.  Would you like to save it?";
			MsgBox box = new MsgBox(this);
			box.showOkayCancel(m);
			if (box.id)
				save_file(false, false);
		}
		if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT || getLocalPaperType() == Paper.PAPER_TYPE_REST)
				&& (vbmLists.hasLocalChanges()))
			saveSearchLists(vbmLists);
		else if (listData.hasLocalChanges())
			saveSearchLists(listData);
		
		// A fresh PreferenceIO writes the last folder, the notice setting, the coding level and
		// the help language before the process exits with status 0.
		PreferenceIO prefs = new PreferenceIO("Scribe");
		prefs.setLastOpenDirectory(lastOpen);
		prefs.setSparseCodingMsg("" + showSparseDialog);
		prefs.setDisableTrainingMode(getCodingLevel());
		prefs.setHelpLang(helpLang);
		setVisible(false);
		dispose();
		System.exit(0);
	}

	/**
	 * Pulls the panels into local_paper, asks for a target file and writes the paper as HTML
	 * there; write errors are shown in a box.
	 */
	public void convert2html() {
		if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
			verifyVBM(false, false);
		else
			verifyFunctional(false, false);

		FileDialog sd = new FileDialog(this,"Save HTML file",FileDialog.SAVE);
		sd.setLocation(300,300);
		sd.setFile("*.html");
		sd.setVisible(true);

		// A cancelled AWT dialog returns a null file name; the literal name "null" is treated the
		// same way.
		if (sd.getFile()==null) return;
		if (sd.getFile().equals("null")) return;

		String fname =  sd.getDirectory() +  sd.getFile();

		if (fname.equals("")) return;
		try {
			new PaperToHtml(local_paper, fname);
		} catch (Exception e) {
			MsgBox box = new MsgBox(this);
			box.showOkayBox("Error occured :" + e.toString());
			e.printStackTrace();
			return;
		}
	}

	@Override
	public void menuAbout() {
		SplashWindow splash = new SplashWindow(this);
		splash.loadImage("ScribeSplash.jpg");
		splash.centerScreen();
		splash.setVisible(true);	
	}

	/**
	 * After the proxy dialog, each list still missing is fetched, saved and followed by
	 * updateSearchList, but only when the last reachability check succeeded.
	 */
	public void setProxy() {
		new ProxyDialog(this);
		// if internet is okay and don't have list yet
		if (internetOK && (listData == null)) {
			listData = getOnlineSearchList(Paper.PAPER_TYPE_FUNC);
			saveSearchLists(listData);
			updateSearchList();
		}
		if (internetOK && (vbmLists == null)) {
			vbmLists = getOnlineSearchList(Paper.PAPER_TYPE_ANAT);
			saveSearchLists(vbmLists);
			updateSearchList();
		}
		if (internetOK && (restingLists == null)) {
			restingLists = getOnlineSearchList(Paper.PAPER_TYPE_REST);
			saveSearchLists(restingLists);
			updateSearchList();
		}
	}

	/**
	 * Opens a chosen paper file. A confirmed save ends the method without opening anything;
	 * otherwise the layout is switched to match the extension, the file loaded, the panel values
	 * pulled back, and the last-edit date shown.
	 */
	public void open_file() {
		if (isChanged()) {
			MsgBox box = new MsgBox(this);
			box.setIconWarning();
			box.showOkayCancel("This record has been modified.  Would you like to save it?");
			boolean answer = box.id;
			if (answer) {
				save_file(false, false);
				return;
			}
			verifiedNotSaved = true;
		}

		// The filter accepts all three extensions at once, so a paper of any type can be opened
		// from any layout.
		ExtensionFilter submit = new ExtensionFilter();
		submit.setDescription("Scribe Paper");
        submit.addExtension(".ent");
        submit.addExtension(".vbm");
        submit.addExtension(".rst");

        JFileChooser j = new JFileChooser(lastOpen);
		j.setDialogTitle("Open...");
		j.setMultiSelectionEnabled(false);
		j.setFileSelectionMode(JFileChooser.FILES_ONLY);
		j.setApproveButtonText("Open");
		j.setApproveButtonMnemonic('O');
		j.setFileFilter(submit);
		int result = j.showOpenDialog(this);
		if (result != JFileChooser.APPROVE_OPTION)
			return;

		File f = j.getSelectedFile();
		// The folder is remembered before loading, so quit stores it even when the load fails.
		setLastOpenedDirectory(f);

		if (! matchesGUI(f.getAbsolutePath())) {
			if (f.getAbsolutePath().endsWith(".vbm"))
				switchGUIToVbm();
			if (f.getAbsolutePath().endsWith(".rst"))
				switchGUIToResting();
			if (f.getAbsolutePath().endsWith(".ent"))
				switchGUIToFunctional();
		}		
		loadPaper(f);
		
		// A known paper type only needs the panels pulled back into the paper; an unknown one is
		// set from the file extension.
		if (getLocalPaperType() > 0) {
			if ((local_paper.paperType == Paper.PAPER_TYPE_ANAT) || (local_paper.paperType == Paper.PAPER_TYPE_REST))
				verifyVBM(false, false);
			else if (local_paper.paperType == Paper.PAPER_TYPE_FUNC)
				verifyFunctional(false, false);
		} else {
			if (f.getAbsolutePath().endsWith(".ent"))
				local_paper.paperType = Paper.PAPER_TYPE_FUNC;
			if (f.getAbsolutePath().endsWith(".vbm"))
				local_paper.paperType = Paper.PAPER_TYPE_ANAT;
			if (f.getAbsolutePath().endsWith(".rst"))
				local_paper.paperType = Paper.PAPER_TYPE_REST;
			else
				System.err.println("Couldn't determine paper type.");
		}
		
		fName = j.getName(f);
		this.setTitle(fName);
		String dialogFinal = "";
		String lastEdit = "This paper was last edited " + local_paper.Last_edited_date + ".";
		MessageDialog box = new MessageDialog(this);
		dialogFinal += lastEdit;
        box.setOneButton("Paper Edit Information",dialogFinal,"Okay",true);
	}

	/**
	 * Turns one tab-separated change line of four fields into a sentence. Example:
	 * "A\tSoftware\tName\tX" gives "added X to Software:Name."; any first field other than "A"
	 * reads as a removal. With a multiple of four fields the last group wins, and with fewer than
	 * four nextElement throws NoSuchElementException.
	 */
	private String interpretTabbedDiffLine(String s) {
		String pretty = "";
		String add_remove = "";
		String category = "";
		String subCategory = "";
		String value = "";

		StringTokenizer st = new StringTokenizer(s, "\t");
		while (st.hasMoreElements()) {
			add_remove = (String) st.nextElement();
			category = (String) st.nextElement();
			subCategory = (String) st.nextElement();
			value = (String) st.nextElement();
		}

		if (add_remove.equals("A")) {
			pretty += "added " + value + " to " + category + ":" + subCategory + ".";
		} else {
			pretty += "removed " + value + " from " + category + ":" + subCategory + ".";
		}
		return pretty;		
	}


	/**
	 * Downloads the change file for the given list version and the current paper type; a version
	 * of 5 for a functional paper reads listDiffUrl followed by "5.txt". Lines go into a TreeSet,
	 * so they come back sorted with duplicates dropped. Any failure, an unknown paper type
	 * included, prints the trace and returns what was read so far.
	 */
	private TreeSet<String> getSearchListDiff(int version) {
		TreeSet<String> text = new TreeSet<String>(); 
		String str = "";
        try {
        	int ptype = getLocalPaperType();
        	URL url;
        	if (ptype == Paper.PAPER_TYPE_ANAT)            
        		url = new URL(listVbmDiffUrl + version + ".txt");
        	else if (ptype == Paper.PAPER_TYPE_REST)
            	url = new URL(listRestingDiffUrl + version + ".txt");
        	else if (ptype == Paper.PAPER_TYPE_FUNC)
            	url = new URL(listDiffUrl + version + ".txt");
        	else
            	throw new Exception("Unrecognized paper type");

            InputStream in = url.openStream();
            BufferedReader iStream = new BufferedReader(new InputStreamReader(in));
            while ( (str = iStream.readLine()) != null)  {
            	text.add(str);
            }
            in.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return text;
	}
	
	

	/**
	 * Stores the folder holding the file, not the file itself, so the next file chooser opens
	 * there.
	 */
	private void setLastOpenedDirectory(File f) {
		lastOpen = f.getParentFile();
	}

	/**
	 * Writes local_paper to the file it was loaded from, or that Save As recorded on Mac OS;
	 * without such a file it defers to save_as_file. fromExperiment suppresses the confirmation
	 * box.
	 */
	public void save_file(boolean finalized, boolean fromExperiment) {
		if (debug) System.err.println("Saving paper to disk.");
		// if loaded from file, saves to same file
		if ( ! loaded_from_file ) {
			save_as_file(false);
			return;
		}
		if ((local_paper.paperType == Paper.PAPER_TYPE_ANAT) || (local_paper.paperType == Paper.PAPER_TYPE_REST))
			verifyVBM(false, finalized);
		else
			verifyFunctional(false, finalized);

		// set the last edit time to right now
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// Timestamps use the default time zone in year-month-day hour:minute:second form.
		String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getDefault());
		local_paper.Last_edited_date = sdf.format(cal.getTime());

		String fname = Loaded_fname;
		// A resting paper is always written under a .rst name: "paper.vbm" becomes "paper.rst".
		// Loaded_fname itself keeps the old name.
		if ((fname.contains(".vbm") || fname.contains(".ent")) && getLocalPaperType() == Paper.PAPER_TYPE_REST) {
			fname = fname.replace(".ent", "");
			fname = fname.replace(".vbm", "");
			if (!fname.endsWith(".rst"))
				fname += ".rst";
		}
			
		if(! fname.equals("")){
			try {
				PaperToHashtable pHash = new PaperToHashtable(getSearchListVersion(getLocalPaperType()));
				pHash.buildHashtable(local_paper);

				// The file holds one serialized Hashtable built with the current list version, the
				// same form loadPaper reads back.
				ObjectOutputStream out = new ObjectOutputStream(
						new FileOutputStream(fname));

				out.writeObject(pHash.getHashtable());

				out.close();
			} catch (Exception e) {
				MsgBox box = new MsgBox(this);
				writeToLogger("ScribeFrame.save_file",e);
				box.showOkayBox("Error occured :" + e.toString());
				return;
			}
		}

		if (!fromExperiment) {
			MsgBox box = new MsgBox(this);
			box.showOkayBox("Record was saved");
		}
	}

	/**
	 * Pulls the panels into local_paper, stamps the edit time and asks for a name; the dialog is
	 * seeded with the short name on Mac OS and the full path elsewhere.
	 */
	public void save_as_file(boolean finalized) {
		if ((local_paper.paperType == Paper.PAPER_TYPE_ANAT) || (local_paper.paperType == Paper.PAPER_TYPE_REST))
			verifyVBM(false, finalized);
		else
			verifyFunctional(false, finalized);
		// set the last edit time to right now
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getDefault());
		local_paper.Last_edited_date = sdf.format(cal.getTime());
		
		FileDialog sd = new FileDialog(this,"Save record",FileDialog.SAVE);
		sd.setLocation(300,300);
		if (os.indexOf("Mac OS")>-1) {
			if (Loaded_fname != null)
				sd.setFile(this.fName);
		} else {
			if (Loaded_fname != null)
				sd.setFile(Loaded_fname);
		}
		sd.setVisible(true);
		String given = sd.getFile();
		if (given == null)
			return;
		
		if (given.equals("null")) return;
		
		// An empty, cancelled or "null" name ends the save. Otherwise the extension of the paper
		// type is appended when missing: "study" becomes "study.vbm", "study.rst" or "study.ent"
		// for structural, resting and functional; a name already holding ".vbm" is kept as typed
		// for every type.
		if (given.equals("")) return;

		// append the extension that matches the paper type if missing
		if ((local_paper.paperType != Paper.PAPER_TYPE_ANAT) && !given.contains(".vbm")) {
			if ((local_paper.paperType != Paper.PAPER_TYPE_REST) && !given.contains(".rst")) {
				if (!given.contains(".ent") || given.contains(".rst"))
					given += ".ent";
			} else if (!given.contains(".rst"))
				given += ".rst";
		} else if (!given.contains(".vbm"))
			given += ".vbm";
		String fname =  sd.getDirectory() +  given;
		// Only on Mac OS does Save As make this the record's file for later saves; elsewhere
		// loaded_from_file and Loaded_fname stay as they were.
		if (os.indexOf("Mac OS")>-1) {
			this.fName = sd.getFile();
			Loaded_fname = fname;
			loaded_from_file = true;
		}

		if(! fname.equals("")){
			try {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fname));
				PaperToHashtable pHash = new PaperToHashtable(getSearchListVersion(getLocalPaperType()));
				pHash.buildHashtable(local_paper);
				out.writeObject(pHash.getHashtable());
				out.close();
			} catch(Exception e) {
				MsgBox box2 = new MsgBox(this);
				writeToLogger("ScribeFrame.save_as_file",e);
				box2.showOkayBox("Error occured :" + e.toString());
				return;
			}
		}
		if (os.indexOf("Mac OS")>-1)
			this.setTitle(sd.getFile());
		else
			this.setTitle(fname);
	}



	/**
	 * Reads a paper file written by save_file or save_as_file. A Hashtable is converted with the
	 * list version of the paper type shown before the load; any other object is cast to Paper. The
	 * layout is then switched if the extension does not match, and the panels are filled. Any
	 * failure clears Loaded_fname and loaded_from_file, so the next save asks for a name.
	 */
	public void loadPaper(String path) {
		try {
			FileInputStream fileIn = new FileInputStream(path);
			ObjectInputStream objIn = new ObjectInputStream(fileIn) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class named in the stream is checked before it is resolved, and one
					// outside the allowed set stops the read with InvalidClassException.
					if (!isPaperFileClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "unexpected class in paper file");
					return super.resolveClass(desc);
				}
			};
			Object tmp = objIn.readObject();
			if (tmp instanceof Hashtable) {
				PaperToHashtable pth = new PaperToHashtable(getSearchListVersion(getLocalPaperType()));
				pth.setFName(path);
				pth.setHashtable((Hashtable) tmp);
				local_paper = pth.getPaperFromHashtable();
				hashtableVersion  = pth.getHashtableVersion();
			} else
				local_paper = (Paper) tmp;

			if (! matchesGUI(path)) {
				if (path.endsWith(".vbm"))
					switchGUIToVbm();	
				if (path.endsWith(".ent"))
					switchGUIToFunctional();
				if (path.endsWith(".rst"))
					switchGUIToResting();
			}		

			// A paper whose type is unknown gets it from the extension, and the matching panels
			// are filled.
			if (getLocalPaperType() > 0) {
				if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
					buildVbmPaper(getLocalPaperType());
				else
					build_paper(getLocalPaperType());
			} else {
				if (path.endsWith(".ent")) {
					build_paper(Paper.PAPER_TYPE_FUNC);
					local_paper.paperType = 1;
				}  else if (path.endsWith(".vbm")) {
					buildVbmPaper(Paper.PAPER_TYPE_ANAT);
					local_paper.paperType = 2;
				} else if (path.endsWith(".rst")) {
					buildVbmPaper(Paper.PAPER_TYPE_REST);
					local_paper.paperType = 3;
				} else {
					System.err.println("Couldn't determine filetype.");
				}
			}
			// The record's file is set only after a successful read, so save_file writes back to
			// it.
			loaded_from_file = true;
			Loaded_fname = path;
			objIn.close();
			fileIn.close();
		} catch (FileNotFoundException fe) {
			writeToLogger("ScribeFrame.loadPaper - FileNotFoundException", fe);
			Loaded_fname = "";
			loaded_from_file = false;
		} catch (Exception e) {
			writeToLogger("ScribeFrame.loadPaper - Exception", e);
			e.printStackTrace();
			MsgBox box = new MsgBox(this);
			box.showOkayBox("An error occured during reading:" + e.toString());
			Loaded_fname = "";
			loaded_from_file = false;
		}
	}

	/**
	 * Paper files hold a Hashtable (or a Paper) of core Java and VallaVik types.
	 */
	private static boolean isPaperFileClass(String name) {
		// Array brackets are stripped first: "[I" becomes "I" and is allowed, as is every
		// primitive array, while "[Ljava.lang.String;" becomes "java.lang.String" and is judged by
		// its package. Any class under org.vallavik passes, as do classes directly in java.lang or
		// java.util; subpackages such as java.util.concurrent, classes like java.io.File and names
		// without a package are rejected.
		String n = name;
		if (n.startsWith("[")) {
			while (n.startsWith("["))
				n = n.substring(1);
			if (n.length() == 1)
				return true;
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
		}
		// This prefix check covers every subpackage under org.vallavik.
		if (n.startsWith("org.vallavik."))
			return true;
		int dot = n.lastIndexOf('.');
		if (dot < 0)
			return false;
		String pkg = n.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util");
	}

	/**
	 * Loads by path, then pulls the panels back into local_paper and shows the last-edit date. It
	 * reads local_paper right after loading, so after a failed load it reports on whichever paper
	 * remains.
	 */
	public void loadPaper(File fname){
		String path = fname.getPath();
		String name = fname.getName();
		if(debug){
			System.err.println("In loadPaper....");
			System.err.println("Trying to load " + path+name);
		}
		loadPaper(path);

		if ((local_paper.paperType == Paper.PAPER_TYPE_ANAT) || (local_paper.paperType == Paper.PAPER_TYPE_REST))
			verifyVBM(false, false);
		else if (local_paper.paperType == Paper.PAPER_TYPE_FUNC)
			verifyFunctional(false, false);
		setTitle(name);
		String s = "";
		s = "This paper was last edited " + local_paper.Last_edited_date;
		MsgBox box2 = new MsgBox(this);
		box2.showOkayBox(s);
	}

	/**
	 * Fills the functional panels from local_paper and returns at once when there is none. The
	 * Citation built from the paper is copied back into it, so the paper's citation fields match
	 * what the panel shows.
	 */
	public void build_paper(int pt) {
		if (local_paper == null)
			return;

		Citation c = new Citation(local_paper);
		citation.setCitation(c);
		local_paper.title = c.title;
		local_paper.authors = c.authors;
		local_paper.City = c.City;
		local_paper.Country = c.Country;
		local_paper.journal = c.journal;
		local_paper.keywords = c.keywords;
		local_paper.Lab = c.Lab;
		local_paper.Medline_number = c.Medline_number;
		local_paper.Month = c.Month;
		local_paper.page_from = c.page_from;
		local_paper.page_to = c.page_to;
		local_paper.pubtype = c.pubtype;
		local_paper.volume = c.volume;
		local_paper.Year = c.Year;

		pan_submit.setSubmitter(local_paper.submiter);
		
		pan_abstract.setText(local_paper.abstractBody);
		pan_prose.setText(local_paper.Prose_description);
		pan_population.setPopulations(local_paper.population);
		pan_tasks.setConditions(local_paper.tasks);
		pan_sessions.setSessions(local_paper.sessions, local_paper.multisession);
		analysis.setAnalysis(local_paper.va);
		
		pan_experiment.setExperiments(local_paper.experiments, pt);
		
		pan_subm.setIsNotFitting(local_paper.isNotFitting);
		pan_subm.setHasOtherDBComponent(local_paper.hasOtherDBComponent);
		pan_subm.setComments(local_paper.Comments);
	}
	
	/**
	 * Structural and resting counterpart of build_paper; this layout has no prose or conditions
	 * panel, and pt reaches only the experiments panel.
	 */
	public void buildVbmPaper(int pt) {
		if (local_paper == null)
			return;

		Citation c = new Citation(local_paper);
		vbmCitation.setCitation(c);
		local_paper.title = c.title;
		local_paper.authors = c.authors;
		local_paper.City = c.City;
		local_paper.Country = c.Country;
		local_paper.journal = c.journal;
		local_paper.keywords = c.keywords;
		local_paper.Lab = c.Lab;
		local_paper.Medline_number = c.Medline_number;
		local_paper.Month = c.Month;
		local_paper.page_from = c.page_from;
		local_paper.page_to = c.page_to;
		local_paper.pubtype = c.pubtype;
		local_paper.volume = c.volume;
		local_paper.Year = c.Year;
		
		vbmSubmit.setSubmitter(local_paper.submiter);
		
		vbmAbstract.setText(local_paper.abstractBody);
		vbmPopulation.setPopulations(local_paper.population);
		vbmSessions.setSessions(local_paper.sessions, local_paper.multisession);
		vbmAnalysis.setAnalysis(local_paper.va);
		
		vbmExperiment.setExperiments(local_paper.experiments, pt);
		
		vbmFinalize.setIsNotFitting(local_paper.isNotFitting);
		vbmFinalize.setHasOtherDBComponent(local_paper.hasOtherDBComponent);
		vbmFinalize.setComments(local_paper.Comments);
	}
		
	/**
	 * Adds items from listItems to combo in their given order, skipping items starting with "All ".
	 * @param combo Box to edit
	 * @param listItems Array to add to the box
	 */
	public void buildList(JComboBox<String> combo, String listItems[]) {
		for (int i = 0; i < listItems.length; i++) {
			if (! listItems[i].startsWith("All "))
				combo.addItem(listItems[i]);
		}
	}

	/**
	 * Replaces the list's items with the array as given, with no filtering, and selects the first
	 * one.
	 */
	public void buildList(ScrollList list, String listItems[]) {
		list.setItems(listItems);
		list.setSelectedIndex(0);
	}


	/**
	 * Starts with an empty entry and selects it, then adds the items other than "Unknown", "None",
	 * "Other" and those starting with "All ". Example: {"Unknown","A","All x","B"} gives "", "A",
	 * "B".
	 */
	public void buildBlankList(JComboBox<String> list, String[] ary){
		list.addItem("");

		for (int i = 0; i < ary.length; i++) {
			if (!ary[i].equals("Unknown") && !ary[i].equals("None") && !ary[i].equals("Other") )
				if (! ary[i].startsWith("All "))
					list.addItem(ary[i]);
		}
		list.setSelectedIndex(0);

	}

	/**
	 * Like buildBlankList but ends with "Other", so that entry appears once and last whatever the
	 * input order.
	 */
	public void buildBlankListOther(JComboBox<String> list, String[] ary){
		list.addItem("");

		for (int i = 0; i < ary.length; i++) {
			if (!ary[i].equals("Unknown") && !ary[i].equals("None") && !ary[i].equals("Other") )
				if (! ary[i].startsWith("All "))
					list.addItem(ary[i]);
		}
		list.addItem("Other");
		list.setSelectedIndex(0);
	}

	/**
	 * Same filter as buildBlankListOther, with "None" first and selected and "Other" last.
	 */
	public void buildNoneListOther(JComboBox<String> list, String[] ary){
		list.addItem("None");

		for (int i = 0; i < ary.length; i++) {
			if (!ary[i].equals("Unknown") && !ary[i].equals("None") && !ary[i].equals("Other") )
				if (! ary[i].startsWith("All "))
					list.addItem(ary[i]);
		}
		list.addItem("Other");
		list.setSelectedIndex(0);
	}

	/**
	 * Does nothing for a null array; otherwise "None" and "Unknown" lead, the filtered items
	 * follow, "Other" ends the list, and "None" is selected.
	 */
	public void buildNoneUnknownListOther(JComboBox<String> list, String[] ary){
		if(ary!=null){
			list.addItem("None");
			list.addItem("Unknown");
			for (int i = 0; i < ary.length; i++) {
				if (!ary[i].equals("Unknown") && !ary[i].equals("None") && !ary[i].equals("Other") )
					if (! ary[i].startsWith("All "))
						list.addItem(ary[i]);
			}
			list.addItem("Other");
			list.setSelectedIndex(0);
		}
	}

	/**
	 * "None" is kept from the input here; only "Unknown", "Other" and items starting with "All "
	 * are dropped, with "Unknown" first and selected and "Other" last.
	 */
	public void buildUnknownListOther(JComboBox<String> combo, String listItems[]) {
		if(listItems!=null){			
			combo.addItem("Unknown");
			for (int i = 0; i < listItems.length; i++) {
				if (!listItems[i].equals("Unknown") && !listItems[i].equals("Other") )
					if (! listItems[i].startsWith("All "))
						combo.addItem(listItems[i]);
			}
			combo.addItem("Other");
			combo.setSelectedIndex(0);
		}
	}

	/**
	 * Same filter as buildUnknownListOther but adds no "Other" and selects nothing.
	 */
	public void buildUnknownList(JComboBox<String> list, String[] ary){
		if(ary!=null){
			list.addItem("Unknown");
			for (int i = 0; i < ary.length; i++) {
				if (!ary[i].equals("Unknown") && !ary[i].equals("Other") )
					if (! ary[i].startsWith("All "))
						list.addItem(ary[i]);
			}
		}
	}

	/**
	 * For scroll lists: "Unknown" and "None" lead, and input copies of those two and items
	 * starting with "All " are skipped; an "Other" in the input is kept.
	 */
	public void buildUnknownNoneList(ScrollList list, String[] ary){
		if(ary!=null){
			list.addItem("Unknown");
			list.addItem("None");
			for (int i = 0; i < ary.length; i++) {
				if (!ary[i].equals("Unknown") && !ary[i].equals("None") )
					if (! ary[i].startsWith("All "))
						list.addItem(ary[i]);
			}
		}
	}

	/**
	 * Like buildUnknownNoneList but also appends "Other"; an "Other" in the input is not filtered,
	 * so it can appear twice.
	 */
	public void buildListOther(ScrollList list, String[] ary){
		if(ary!=null){
			list.addItem("Unknown");
			list.addItem("None");
			for (int i = 0; i < ary.length; i++) {
				if (!ary[i].equals("Unknown") && !ary[i].equals("None") )
					if (! ary[i].startsWith("All "))
						list.addItem(ary[i]);
			}
			list.addItem("Other");
		}
	}

	public void buildScrollList(ScrollList list, String[] ary){
		list.setItems(ary);
		list.setSelectedIndex(0);
	}

	/**
	 * Copies the items except "Other" and those starting with "All ", then adds "Other" last;
	 * nothing is selected.
	 */
	public void buildListOther(JComboBox<String> list, String[] ary){
		if(ary!=null){
			for (int i = 0; i < ary.length; i++) {
				if( ! ary[i].equals("Other"))
					if (! ary[i].startsWith("All "))
						list.addItem(ary[i]);
			}
			list.addItem("Other");
		}
	}

	public String getProductName() {
		return "Scribe";
	}


	/**
	 * Rebuilds each experiment's external assessments without ea. Going through a TreeSet also
	 * sorts the rest and drops duplicates: {"c","a","c","b"} without "b" becomes {"a","c"}.
	 * Experiments with no assessments are left alone; local_paper.experiments must not be null.
	 */
	public void removeExpExternalAssessment(String ea) {
		for (int i = 0; i < local_paper.experiments.length; i++) {
			if (local_paper.experiments[i].vbm.externalAssessment != null) {
				TreeSet<String> eaTS = new TreeSet<String>();
				for (int j = 0; j < local_paper.experiments[i].vbm.externalAssessment.length; j++) {
					if (! local_paper.experiments[i].vbm.externalAssessment[j].equals(ea))
						eaTS.add(local_paper.experiments[i].vbm.externalAssessment[j]);
				}
				local_paper.experiments[i].vbm.externalAssessment = 
					eaTS.toArray(new String[eaTS.size()]);
			}
		}
	}


	/* (non-Javadoc)
	 * @see org.vallavik.gui.AppleMenuListener#menuQuit()
	 */
	@Override
	public void menuQuit() {
		// The platform Quit menu item takes the same path as closing the window.
		quit();
	}

	/* (non-Javadoc)
	 * @see org.vallavik.gui.AppleMenuListener#menuPrefs()
	 */
	@Override
	public void menuPrefs() {
	}

	/* (non-Javadoc)
	 * @see org.vallavik.gui.AppleMenuListener#menuPrint(java.io.File[])
	 */
	@Override
	public void menuPrint(File[] f) {
	}

	/* (non-Javadoc)
	 * @see org.vallavik.gui.AppleMenuListener#menuOpen(java.io.File[])
	 */
	@Override
	public void menuOpen(File[] files) {
		// Only the first file is opened; a null or empty array is only reported on the console.
		if (files == null || files.length == 0) {
			System.out.println("menuOpen(File[]) - no files");
			return;
		}
		if (files.length > 1)
			System.out.println("menuOpen(File[]) - too many files, just using one");
		openFile(files[0]);
	}
	
	/**
	 * Files that do not exist are ignored. Once the window is up, the layout is matched to the
	 * extension and the file loaded; before that only the file and type fields are recorded, and
	 * setting local_paper's type needs a paper to exist.
	 */
	private void openFile(File f) {
		if (f == null || !f.exists())
			return;
		this.externalFile= true;
		this.exFile = f;
		fName = f.getName();
		setLastOpenedDirectory(exFile);
		if (programUp) {
			if (! matchesGUI(fName)) {
				if (fName.endsWith(".ent"))
					switchGUIToFunctional();
				else if (fName.endsWith(".vbm"))
					switchGUIToVbm();
				else if (fName.endsWith(".rst"))
					switchGUIToResting();
			}
			loadPaper(exFile);
		} else {
			if (fName.contains(".vbm")) {
				paperType = "VBM";
				prefName = "Scribe";
				local_paper.paperType = Paper.PAPER_TYPE_ANAT;
			} else if (fName.contains(".rst")) {
				paperType = "Resting";
				prefName = "Scribe";
				local_paper.paperType = Paper.PAPER_TYPE_REST;
			} else if (fName.contains(".ent")) {
				paperType = "Functional";
				prefName = "Scribe";
				local_paper.paperType = Paper.PAPER_TYPE_FUNC;
			}
		}
	}

	/**
	 * Round-trips local_paper through XML: writes it in the lastOpen folder under the same base
	 * name with ".xml", reads it back and lets PaperToHashtable report the differences. Example:
	 * "paper.ent" is written as "paper.xml". A name without a dot throws while building the XML
	 * name, which is logged and ends the method.
	 */
	public void testing() {
		File f;
		try {
			String xmlName = fName.substring(0, fName.lastIndexOf(".")) + ".xml";
			f = new File(lastOpen, xmlName);
			System.out.println("\nScribeFrame.testing diff: " +  fName + " vs " + f.getAbsolutePath());
		} catch (Exception e){
			writeToLogger("ScribeFrame.testing", e);
			e.printStackTrace();
			return;
		}
		
		Document d = paperXML.getPaperDocument(local_paper);
		paperXML.save(f, d);
		d = paperXML.parse(f);
		Paper p = paperXML.getPaper(d);
		if (p == null) {
			System.out.println("ScribeFrame.testing diff: " + fName + " contains an unparsable character");
			return;
		}
		PaperToHashtable pHash = new PaperToHashtable(getSearchListVersion(getLocalPaperType()));
		pHash.diffHash(local_paper, p);
	}

	/**
	 * Writes local_paper as XML to a file chosen in a save dialog, with ".xml" appended when
	 * missing.
	 */
	public void testingSave(){
		File f = chooseFile(true,".xml");
		if(f==null)
			return;
		System.out.println("saving "+ f.getAbsolutePath());
		Document d = paperXML.getPaperDocument(local_paper);
		paperXML.save(f, d);
	}
	
	/**
	 * Loads an XML paper and takes its type from the name: "vbm" anywhere means structural, else
	 * "ent" means functional, else ".rst" means resting; no match gives -1, which builds the
	 * functional layout. Example: "study_vbm.xml" is read as structural.
	 */
	public void testingLoad(){
		File f = chooseFile(false,".xml");
		if(f==null)
			return;

		System.out.println("loading "+ f.getAbsolutePath());
		String name = f.getName();
		int pt;
		if (name.indexOf("vbm") > -1) {
			pt = Paper.PAPER_TYPE_ANAT;
		} else if (name.indexOf("ent") > -1)
			pt = Paper.PAPER_TYPE_FUNC;
		else if (name.indexOf(".rst") > -1)
			pt = Paper.PAPER_TYPE_REST;
		else 
			pt = -1;
		
		// The DTD setting is chosen for the paper type before parsing.
		paperXML.setDTD(false,pt);
		Document d = paperXML.parse(f);
		
		Paper p = paperXML.getPaper(d);

		if (pt == Paper.PAPER_TYPE_ANAT)
			switchGUIToVbm();
		else if (pt == Paper.PAPER_TYPE_REST)
			switchGUIToResting();
		else 
			switchGUIToFunctional();
		// The layout switch built a blank paper, which is replaced by the parsed one before the
		// panels are filled.
		local_paper = p;
		if ((pt != Paper.PAPER_TYPE_ANAT) && (pt != Paper.PAPER_TYPE_REST))
			build_paper(pt);
		else
			buildVbmPaper(pt);
	}
	
	/**
	 * Opens an AWT dialog seeded like save_as_file and returns the directory, a separator and the
	 * name, with ext appended when the name lacks it.
	 */
	private File chooseFile(boolean save, String ext) {
		int id;
		if (save)
			id = FileDialog.SAVE;
		else
			id = FileDialog.LOAD;
		FileDialog sd = new FileDialog(this, "Choose File", id);
		sd.setLocation(300,300);
		if (os.indexOf("Mac OS") >- 1) {
			if (fName != null) {
				sd.setFile(fName);
			}
		} else if (Loaded_fname != null) {
			sd.setFile(Loaded_fname);
		}
		sd.setVisible(true);
		String name = sd.getFile();
		if (! name.endsWith(ext))
			name += ext;
		return new File(sd.getDirectory() + File.separator + name);
	}
	
	/**
	 * Prints the file-related fields to standard error, and the exFile and lastOpen details only
	 * when those are set.
	 */
	private void debugFileIO(){
		System.err.println("os = " + os);
		System.err.println("fName = " + fName);
		System.err.println("Loaded_fname = " + Loaded_fname);
		if(this.exFile != null){
			System.err.println("exFile.getName() = " + exFile.getName());
			System.err.println("exFile.getPath() = " + exFile.getPath());
		}
		if(this.lastOpen != null){
			System.err.println("lastOpen.getName() = " + lastOpen.getName());
			System.err.println("lastOpen.getPath() = " + lastOpen.getPath());
		}
	}
	
	/**
	 * Marks the paper as sparsely coded when the first selected object is set.
	 */
	public void setSparselyCoded(Object[] selectedObjects) {
		// Only the first element matters: a null array or a null first element clears sparse
		// coding, anything else sets it, on both this frame and local_paper. The array needs at
		// least one element.
		if (selectedObjects == null || selectedObjects[0] == null) {
			sparse = false;
			local_paper.sparse = false;
		} else {
			sparse = true;
			local_paper.sparse = true;
		}	
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Expert level gets no help updates or reminders. Below it, help follows the tab; basic
		// level also gets a save reminder on the prose or abstract tab naming the extension from
		// paperType, and a short question on the experiments tab.
		int selected = TheMainTabPlane.getSelectedIndex();
		MessageDialog msg = new MessageDialog(this);
		String tabName = TheMainTabPlane.getTitleAt(selected);
		if (getCodingLevel() < CODING_EXPERT) {
			help.updateHelpText(tabName);
			if (tabName.equals("Prose Descr.") || tabName.equals("Abstract")) {
				if (getCodingLevel() < CODING_INTERMEDIATE) {
					msg.setTitle("Save VallaVik Database Submission");
					if (paperType.equals("VBM"))
						msg.showOkayBox("It is a good idea to save your changes to file after completing each major panel.  To do\n " +
		 		 		"so, click on the top left program menu: 'File'  'Save As'.  This saves the\n" +
		  		 		"information in an *.vbm file.  Enter the file name in the following format:\n" +
		  		 		" \"Author_Journal_Year.vbm\".  If you are on a PC, be sure and type in file\n" +
		  		 		"extension.  Journal names should be abbreviated and years listed as the last two\n" +
		  		 		 " digits of the published year, for example, \"Lee_HBM_02.vbm\". If however, the\n" +
		  		 		"journal name is only one word, please do not abbreviate, spell out the whole word\n" +
		  		 		 " (e.g., \"Smith_Neuroimaging_04.vbm\").");
					else if (paperType.equals("Functional"))
					msg.showOkayBox("It is a good idea to save your changes to file after completing each major panel.  To do\n " +
			 		 		"so, click on the top left program menu: 'File'  'Save As'.  This saves the\n" +
			  		 		"information in an *.ent file.  Enter the file name in the following format:\n" +
			  		 		" \"Author_Journal_Year.ent\".  If you are on a PC, be sure and type in file\n" +
			  		 		"extension.  Journal names should be abbreviated and years listed as the last two\n" +
			  		 		 " digits of the published year, for example, \"Lee_HBM_02.ent\". If however, the\n" +
			  		 		"journal name is only one word, please do not abbreviate, spell out the whole word\n" +
			  		 		 " (e.g., \"Smith_Neuroimaging_04.ent\").");
					else
						msg.showOkayBox("It is a good idea to save your changes to file after completing each major panel.  To do\n " +
				 		 		"so, click on the top left program menu: 'File'  'Save As'.  This saves the\n" +
				  		 		"information in an *.rst file.  Enter the file name in the following format:\n" +
				  		 		" \"Author_Journal_Year.rst\".  If you are on a PC, be sure and type in file\n" +
				  		 		"extension.  Journal names should be abbreviated and years listed as the last two\n" +
				  		 		 " digits of the published year, for example, \"Lee_HBM_02.rst\". If however, the\n" +
				  		 		"journal name is only one word, please do not abbreviate, spell out the whole word\n" +
				  		 		 " (e.g., \"Smith_Neuroimaging_04.rst\").");
				}
			} else if (tabName.equals("Experiments") && (getCodingLevel() < CODING_INTERMEDIATE)) {
				msg.setTitle("Save VallaVik Database Submission");
				msg.showOkayBox("Have you saved your work?");
			}
		}
	}

	/**
	 * Searches the list of tasks for the task with the given name.
	 * @param tmp task name to find
	 * @return task from list with given name.  null if none found
	 */
	public Task getConditionFromName(String tmp){
		// tasks in window
		Task[] ts = pan_tasks.getConditions(false);
		
		// The first task whose name equals tmp exactly wins; null when none does.
		for(int i = 0;i<ts.length;i++){
			if(ts[i].task_name.equals(tmp))
				return ts[i];
		}
		return null;
	}

	/**
	 * The flag goes to the structural list for structural and resting papers and to the functional
	 * list otherwise.
	 */
	public void setLocalChanges(boolean b) {
		System.err.println("ScribeFrame.setLocalChanges");
		if ((getLocalPaperType() == Paper.PAPER_TYPE_ANAT) || (getLocalPaperType() == Paper.PAPER_TYPE_REST))
			vbmLists.setLocalChanges(b);
		else
			listData.setLocalChanges(b);
	}

	public void addToVbmList(String var, String item) {
		vbmLists.addItemToArray(var, item);
	}

	public void addToFuncList(String var, String item) {
		listData.addItemToArray(var, item);
	}

	/**
	 * Renames every matching subject group reference in every experiment in place; experiments
	 * with null or empty group arrays are skipped. updateExpConditionNames and
	 * updateExpSessionName do the same for conditions and sessions.
	 */
	public void updateExpSubjectNames(String subjectNameAtOpen, String newName) {
		if (local_paper.experiments != null && local_paper.experiments.length > 0) {
			for (int i = 0; i < local_paper.experiments.length; i++) {
				if (local_paper.experiments[i].population_groups_used != null
						&& local_paper.experiments[i].population_groups_used.length > 0) {
					for (int j = 0; j < local_paper.experiments[i].population_groups_used.length; j++) {
						if (local_paper.experiments[i].population_groups_used[j].equals(subjectNameAtOpen))
							local_paper.experiments[i].population_groups_used[j] = newName;
					}
				}
			}
		}
	}

	public void updateExpConditionNames(String conditionNameAtOpen, String newName) {
		if (local_paper.experiments != null && local_paper.experiments.length > 0) {
			for (int i = 0; i < local_paper.experiments.length; i++) {
				if (local_paper.experiments[i].conditions != null && local_paper.experiments[i].conditions.length > 0) {
					for (int j = 0; j < local_paper.experiments[i].conditions.length; j++) {
						if (local_paper.experiments[i].conditions[j].equals(conditionNameAtOpen))
							local_paper.experiments[i].conditions[j] = newName;
					}
				}
			}
		}
	}

	public void updateExpSessionName(String sessionNameAtOpen, String newName) {
		if (local_paper.experiments != null && local_paper.experiments.length > 0) {
			for (int i = 0; i < local_paper.experiments.length; i++) {
				if (local_paper.experiments[i].Sessions != null && local_paper.experiments[i].Sessions.length > 0) {
					for (int j = 0; j < local_paper.experiments[i].Sessions.length; j++) {
						if (local_paper.experiments[i].Sessions[j].equals(sessionNameAtOpen))
							local_paper.experiments[i].Sessions[j] = newName;
					}
				}
			}
		}
	}
	
}
