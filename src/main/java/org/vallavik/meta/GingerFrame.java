/*
 * Builds and runs the main Swing window: an input panel showing loaded data, a settings panel of
 * threshold choices, an output panel with editable output names and a Compute button that also
 * serves as Cancel, and an optional RDNA panel. Construction runs in a fixed order: the splash is
 * shown, init creates every component, then the menus, the panel grids and the one-column content
 * pane are laid out. The controller receives compute-button and menu actions, reports progress
 * back through updateCurrentStep, startProcessingStep, stopProcessingStep and setProgress, and
 * reads settings through the getters. Radio, combo and text edits update shared state (the mode
 * flag, the data-ready flags and the output prefixes), and updateStartButton then decides whether
 * Compute is enabled.
 */
package org.vallavik.meta;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.AppleMenuWrapper;
import org.vallavik.gui.ComponentSizeAdapter;
import org.vallavik.gui.JFloatField;
import org.vallavik.gui.MessageDialog;
import org.vallavik.gui.SplashFrame;
import org.vallavik.gui.SplashPanel;
import org.vallavik.gui.SplashWindow;
import org.vallavik.util.FileIO;
import org.vallavik.util.MetaAnalysisTools;
import org.vallavik.util.Version;

/**
 * The frame listens to its own radios, combos and text documents, and to mouse presses on the
 * compute buttons. Compute-button actions and menu actions go to the controller instead, so
 * actionPerformed here only sees the settings widgets and logs anything else.
 */
public class GingerFrame 
                extends JFrame 
                implements ActionListener, DocumentListener, 
                           MouseListener, WindowListener {
        
    //splash image for startup
    private SplashWindow splashWindow;
    /**
     * Banner panel placed at the top of the content pane; it shares splashColor with the startup
     * splash window and the About box.
     */
    private SplashPanel splashPanel;
    /**
     * One background colour shared by the startup splash window, the banner panel and the About
     * box, so all three match.
     */
    private Color splashColor = new Color(7,47,99);

    private JLabel maskLabel;
    private String maskInfo = "";
    
    //Input Data
    private JTextField coordSystem;
    /**
     * Mode radios sharing one ButtonGroup; single mode uses one foci set, contrast mode uses two
     * data sets plus a pooled set.
     */
    private JRadioButton singleStudy;
    private JRadioButton multiStudy;
    private JPanel fociPanel;
    private JLabel fociDataLabel;
    private JLabel fociDataLabel2;
    private JLabel fociDataLabel3;
    private JTextField fociName;
    private JTextField fociName2;
    private JTextField fociName3;
    private JTextField poolName;
    private JTextField poolName2;
    private JLabel fociLabel;
    private JLabel fociLabel2;
    private JLabel fociLabel3;
    private JLabel poolNameL;
    private JLabel poolNameL2;
    /**
     * Data-ready flags set by the setLabel methods: goodFoci for single mode, set1good, set2good
     * and set3good for the two contrast sets and the pooled set. updateStartButton reads them to
     * decide whether Compute can be enabled.
     */
    private boolean goodFoci  = false;
    private boolean set1good = false;
    private boolean set2good = false;
    private boolean set3good = false;
    /**
     * Current mode, true for contrast mode. It changes only in updateSubtractionUI, and
     * setWaitingStep compares it with fociLabel2's visibility to find out whether the panels still
     * have to be rebuilt for a mode switch.
     */
    private boolean showSubtraction  = false;
    
    //Settings
    private JPanel optionsPanel;
    
    //Output Data
    private JPanel outputPanel;
    /**
     * Output file prefixes for each step. In contrast mode the unsuffixed one is for the
     * first-minus-second direction and the "2" one for the reverse; in single mode only the
     * unsuffixed ones are set. All are rebuilt by setOutputPrefixes except rdnaPrefix, which the
     * controller sets.
     */
    private String alePrefix;
    private String alePrefix2;
    private String pvalPrefix;
    private String pvalPrefix2;
    private String zscorePrefix;
    private String zscorePrefix2;
    private String thresholdPrefix;
    private String thresholdPrefix2;
    private String clusterPrefix;
    private String clusterPrefix2;
    private String rdnaPrefix;
    private String peaksPrefix;
    private String peaksPrefix2;
    
    //ALE & P Values
    private JPanel alePanel;
    private JLabel alePrefixL;
    /**
     * Conjunction prefixes are filled only in contrast mode; they are empty strings until then.
     */
    private String aleConjPrefix = "";
    private String clusterConjPrefix = "";
    private String peaksConjPrefix = "";
    private JButton aleCompute;
    private JProgressBar aleProgress;
    /**
     * Compute permission worked out from loaded data alone; updateStartButton combines it with the
     * threshold checks before enabling the button.
     */
    private boolean aleAllowed = true;

    
    //P Values
    private JLabel pvalPrefixL;
    private JLabel subPermsL;
    private JFloatField subPerms;
    private JProgressBar pvalProgress;

    
    //Thresholding
    private JPanel thresholdPanel;
    private JComboBox<String> thresholdMethodCombo;
    private JComboBox<String> thresholdContrastCombo;
    private JComboBox<String> thresholdClusterCombo;
    /**
     * Combo item labels. getThresholdMethod(String) maps them to method codes: P Value 1, FDR pN
     * 2, FDR pID 3, Cluster-level FWE 4, Voxel-level FWE 5.
     */
    private static String THRESHOLD_FDR_pN = "FDR pN";
    private static String THRESHOLD_FDR_pID = "FDR pID";
    private static String THRESHOLD_P_VALUE = "P Value";
    private static String THRESHOLD_PERM_FWE = "Voxel-level FWE";
    private static String THRESHOLD_PERM_CLUSTER = "Cluster-level FWE";
    /**
     * Tracks whether the two FDR items are currently inserted, which shifts every other combo
     * index by two; setThresholdMethod and setClusterFormingMethod read it to pick indices.
     */
    private boolean showFDR = false;
    /**
     * Single-mode method list before any FDR items are added: index 0 P Value, 1 Voxel-level FWE,
     * 2 Cluster-level FWE.
     */
    private String[] thresholdBestOptions = {THRESHOLD_P_VALUE, THRESHOLD_PERM_FWE, THRESHOLD_PERM_CLUSTER};
    /**
     * Start contents of the contrast and cluster-forming combos, which offer only P Value until
     * FDR is shown.
     */
    private String[] thresholdPValue = {THRESHOLD_P_VALUE};

    private JFloatField thresholdField;
    private JFloatField thresholdChosenP;
    private JLabel thresholdPrefixL;
    private JProgressBar thresholdProgress;
    
    //Cluster Analysis
    private JPanel clusterPanel;
    private JFloatField clusterMinSize;
    private JFloatField thresholdPermutations;
    private JFloatField clusterFormingValue;
    private JLabel clusterPrefixL;
    private JLabel clusterMinSizeL;
    private JLabel thresholdPermutationsL;
    private JLabel clusterDistributionL;
    private JButton clusterCompute;
    private JProgressBar clusterProgress;
    
    //RDNA
    private JPanel rdnaPanel;
    private JButton rdnaCompute;
    private JFloatField rdnaCliqueThreshold;
    private JFloatField rdnaSubnetThreshold;
    private JRadioButton rdnaCliqueMax;
    private JRadioButton rdnaCliqueAverage;
    private JRadioButton rdnaSubnetN;
    private JRadioButton rdnaSubnetSum;
    private JProgressBar rdnaProgress;
    
    //menu items
    private JMenuItem menuOpenFoci;
    private JMenuItem menuClearFoci;
    private JMenuItem menuAbout;
    private JMenuItem menuManual;
    private JMenuItem menuReadMe;
    private JMenuItem menuLicense;
    private JMenuItem menuPref;
    private JMenuItem menuExit;
    private JMenuItem menuOpenExperiment;
    private JMenuItem menuPrintHeaders;
    private JMenuItem menuOpenContrast1;
    private JMenuItem menuOpenContrast2;
    private JMenuItem menuOpenContrast3;
    private JMenuItem menuFociImage;
    private JMenuItem menuConvertFoci;
    private JMenuItem menuSaveHistory;
    private JMenuItem menuSaveMergedFoci;
    private JCheckBoxMenuItem menuUpdate;

    //next step buttons
    protected static final String compute = "Compute";
    /**
     * Button text while a run is active. The mouse handlers compare a button's text to this exact
     * string, padding spaces included, to tell Cancel from Compute.
     */
    protected static final String cancel = "  Cancel  ";
    protected static final String ready = "Ready...";
    protected static final String cancelled = "Cancelled";
    protected static final String done = "Done";
    /**
     * Records at mouse press whether the button already read Cancel, so mouseClicked can tell a
     * real cancel click from the click that just started a run.
     */
    private boolean cancelButton = false;

    /**
     * Receives compute and menu actions and holds the step state; it must be set before init
     * registers it as a listener.
     */
    private GingerALE controller;
    
    /**
     * Grey foreground for read-only or empty fields, black for an editable output name.
     */
    private Color disabled = new Color(96, 96, 96);
    private Color enabled = Color.black;
    
    /**
     * Progress bars count 0 to 1000, so a fraction of 0.25 from setProgress shows as 250.
     */
    private int PROGRESS_MAX = 1000; 
    
    /**
     * Shows the splash window before the slower component set-up, so it is visible while the frame
     * is being built; setVisible later hides it.
     */
    public GingerFrame(GingerALE ginger){
        super();
        setTitle("GingerALE");
        splashWindow = new SplashWindow(this);
        splashWindow.loadImage(getSplashName());
        splashWindow.setBackground(splashColor);
        splashWindow.setDisposeOnClick(true);
        splashWindow.setVisible(true);
        // Assigned before init because init passes controller to addActionListener on the buttons
        // and menu items; Swing ignores a null listener, so those actions would go nowhere if this
        // came later.
        controller = ginger;
        init();
        setLayout();
    }
    
    /**
     * Creates every component, wires listeners and tags each watched text document with a Name
     * property. It places nothing; layoutSteps and layoutOneColumn do that afterwards.
     */
    private void init(){
        // A missing or unreadable icon is ignored and the frame keeps the default icon.
        try{
            Image icon = FileIO.openImage(this, "icon-ginger.gif");
            setIconImage(icon);
        }catch(Exception e){}
        
        // Keeps the window from being resized below 220 by 600 pixels.
        ComponentSizeAdapter minSize = new ComponentSizeAdapter();
        minSize.setMinSize(220, 600);
        addComponentListener(minSize);
        
        // Closing the window ends the program; windowClosing still runs first, because JFrame
        // passes the closing event to listeners before applying the close operation.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        addWindowListener(this);
                
        // Prefixes start empty so getOutputPrefix returns strings and not null before any name has
        // been entered.
        alePrefix = "";
        alePrefix2 = "";
        pvalPrefix = "";
        pvalPrefix2 = "";
        zscorePrefix = "";
        zscorePrefix2 = "";
        thresholdPrefix = "";
        thresholdPrefix2 = "";
        clusterPrefix = "";
        clusterPrefix2 = "";
        peaksPrefix = "";
        peaksPrefix2 = "";
        rdnaPrefix = "";

        maskLabel = new JLabel(maskInfo);
        
        //FOCI Panel
        fociLabel = new JLabel("Foci");
        poolNameL = new JLabel("Data Set Output Name");
        fociDataLabel = new JLabel(" ");
        fociLabel2 = new JLabel("Data Set 2");
        poolNameL2 = new JLabel("Data Set 2 Output Name");
        fociDataLabel2 = new JLabel(" ");
        // Second-set and pooled rows start hidden; updateSubtractionUI shows them in contrast
        // mode.
        fociDataLabel2.setVisible(false);
        fociLabel3 = new JLabel("Pooled Data Sets");
        fociDataLabel3 = new JLabel(" ");
        fociDataLabel3.setVisible(false);
        
        //ALE Panel
        alePrefixL = new JLabel("ALE Prefix          ");
        subPermsL = new JLabel("P Value Permutations");
        pvalPrefixL = new JLabel("P Value Prefix          ");        
        thresholdPrefixL = new JLabel("Thresholded Prefix       ");
        clusterPrefixL = new JLabel("Cluster Prefix           ");
        clusterMinSizeL = new JLabel("Min. Volume (mm\u00b3) ");
        thresholdPermutationsL = new JLabel("Threshold Permutations ");
        clusterDistributionL = new JLabel("Cluster Distribution ");
        
        // Each compute button sends its action to the controller and its mouse events to this
        // frame, which spots presses made while the button reads Cancel.
        aleCompute = new JButton(compute);
        // The component name, not the visible text, identifies the button; mouseClicked compares
        // names to map a cancel to step 3, 8 or 9.
        aleCompute.setName("Start ALE");
        // aleAllowed is still true here, so Compute starts enabled until the first
        // updateStartButton or setWaitingStep call.
        aleCompute.setEnabled(aleAllowed);
        aleCompute.addActionListener(controller);
        aleCompute.addMouseListener(this);

        clusterCompute = new JButton(compute);
        clusterCompute.setName("Start Clusters");
        clusterCompute.setEnabled(false);
        clusterCompute.addActionListener(controller);
        clusterCompute.addMouseListener(this);

        rdnaCompute = new JButton(compute);
        rdnaCompute.setName("Start RDNA");
        rdnaCompute.setEnabled(false);
        rdnaCompute.addActionListener(controller);
        rdnaCompute.addMouseListener(this);

        // Combo changes come back to this frame; a method change rebuilds output prefixes, while
        // the contrast and cluster combos only recheck the start button.
        thresholdMethodCombo = new JComboBox<String>(thresholdBestOptions);
        thresholdMethodCombo.addActionListener(this);
        thresholdClusterCombo = new JComboBox<String>(thresholdPValue);
        thresholdClusterCombo.addActionListener(this);
        thresholdContrastCombo = new JComboBox<String>(thresholdPValue);
        thresholdContrastCombo.addActionListener(this);
        
        // Each bar paints its own string, so status words such as Ready..., Done or Cancelled show
        // in place of a percentage.
        aleProgress = new JProgressBar(0,PROGRESS_MAX);
        aleProgress.setStringPainted(true);
        aleProgress.setString("");
        pvalProgress = new JProgressBar(0,PROGRESS_MAX);
        pvalProgress.setStringPainted(true);
        pvalProgress.setString("");
        thresholdProgress = new JProgressBar(0,PROGRESS_MAX);
        thresholdProgress.setStringPainted(true);
        thresholdProgress.setString("");
        clusterProgress = new JProgressBar(0,PROGRESS_MAX);
        clusterProgress.setStringPainted(true);
        clusterProgress.setString("");
        rdnaProgress = new JProgressBar(0,PROGRESS_MAX);
        rdnaProgress.setStringPainted(true);
        rdnaProgress.setString("");
        
        //menu items listeners
        menuOpenFoci = new JMenuItem("Open Foci");
        // The name doubles as the action key for the controller; the label shown in the menu can
        // differ, as here.
        menuOpenFoci.setName("Open Foci");
        menuOpenFoci.addActionListener(controller);
        menuClearFoci = new JMenuItem("Clear Data");
        menuClearFoci.setName("Clear Foci");
        menuClearFoci.addActionListener(controller);
        menuReadMe = new JMenuItem("Show Read Me...");
        menuReadMe.setName("Show ReadMe");
        menuReadMe.addActionListener(controller);
        menuAbout = new JMenuItem("About GingerALE");
        menuAbout.setName("Show About");
        menuAbout.addActionListener(controller);
        menuManual = new JMenuItem("Show Manual...");
        menuManual.setName("Show Manual");
        menuManual.addActionListener(controller);
        menuLicense = new JMenuItem("Show License...");
        menuLicense.setName("Show License");
        menuLicense.addActionListener(controller);
        menuPref = new JMenuItem("Preferences...");
        menuPref.setName("Show Preferences");
        menuPref.addActionListener(controller);
        menuExit = new JMenuItem("Quit");
        menuExit.setName("Quit");
        menuExit.addActionListener(controller);
        menuOpenContrast1 = new JMenuItem("Open ALE Image 1");
        menuOpenContrast1.setName("Open Data Set 1");
        menuOpenContrast1.addActionListener(controller);
        menuOpenContrast2 = new JMenuItem("Open ALE Image 2");
        menuOpenContrast2.setName("Open Data Set 2");
        menuOpenContrast2.addActionListener(controller);
        menuOpenContrast3 = new JMenuItem("Open Pooled ALE Image");
        menuOpenContrast3.setName("Open Pooled Data Sets");
        menuOpenContrast3.addActionListener(controller);
        menuSaveMergedFoci = new JMenuItem("Merge & Save Foci");
        menuSaveMergedFoci.setName("Merge Foci");
        menuSaveMergedFoci.addActionListener(controller);
        menuOpenExperiment = new JMenuItem("Open Experiment Table");
        menuOpenExperiment.setName("Open expTable");
        menuOpenExperiment.addActionListener(controller);
        menuPrintHeaders = new JMenuItem("Print Image Headers");
        menuPrintHeaders.setName("Print Headers");
        menuPrintHeaders.addActionListener(controller);
        // This item stays in the menu but is shown only when a Version built from version()
        // reports itself unofficial.
        menuPrintHeaders.setVisible((new Version(version())).isUnofficial());
        menuFociImage = new JMenuItem("Export Foci Image");
        menuFociImage.setName("Foci Image");
        menuFociImage.addActionListener(controller);
        menuConvertFoci = new JMenuItem("Convert Foci");
        menuConvertFoci.setName("Convert");
        menuConvertFoci.addActionListener(controller);
        menuUpdate = new JCheckBoxMenuItem("Check For Updates");
        menuUpdate.setName("Check For Updates");
        menuUpdate.addActionListener(controller);
        menuSaveHistory = new JMenuItem("Save Data History");
        menuSaveHistory.setName("Save Data History");
        menuSaveHistory.addActionListener(controller);
        
        // Single mode is selected at start; the ButtonGroup keeps the two radios mutually
        // exclusive.
        singleStudy = new JRadioButton("Single Dataset", true);
        singleStudy.addActionListener(this);
        multiStudy = new JRadioButton("Contrast Datasets", false);
        multiStudy.addActionListener(this);
        ButtonGroup subtractionGroup = new ButtonGroup();
        subtractionGroup.add(singleStudy);
        subtractionGroup.add(multiStudy);
        
        int textSize = 12;
        coordSystem = new JTextField("", textSize);
        fociName = new JTextField("", textSize);
        fociName2 = new JTextField("", textSize);
        fociName3 = new JTextField("", textSize);
        poolName = new JTextField("",textSize);
        poolName2 = new JTextField("",textSize);
        subPerms = new JFloatField(2, "", textSize);
        thresholdField = new JFloatField(1,"", textSize );
        thresholdChosenP = new JFloatField(1, "", textSize );
        clusterMinSize = new JFloatField(2,"",textSize);
        thresholdPermutations = new JFloatField(2, "", textSize);
        clusterFormingValue = new JFloatField(1, "0.05", textSize);
        rdnaCliqueThreshold = new JFloatField(1, "0.001", textSize);
        rdnaSubnetThreshold = new JFloatField(1, "0.99", textSize);
        // Coordinate and foci-name fields only display what the controller loaded, so they are
        // read-only and greyed.
        coordSystem.setEditable(false);
        fociName.setEditable(false);
        fociName2.setEditable(false);
        fociName2.setVisible(false);
        fociName3.setEditable(false);
        fociName3.setVisible(false);
        coordSystem.setForeground(disabled);
        fociName.setForeground(disabled);
        fociName2.setForeground(disabled);
        fociName3.setForeground(disabled);
        // The Name property is the tag documentChanged switches on; both pool name fields share
        // the tag "name", so an edit to either rebuilds the prefixes.
        poolName.getDocument().putProperty("Name", "name");
        poolName.getDocument().addDocumentListener(this);
        poolName2.getDocument().putProperty("Name", "name");
        poolName2.getDocument().addDocumentListener(this);
        subPerms.getDocument().putProperty("Name", "subPerm");
        subPerms.getDocument().addDocumentListener(this);
        thresholdField.getDocument().putProperty("Name","fdr");
        thresholdField.getDocument().addDocumentListener(this);
        thresholdChosenP.getDocument().putProperty("Name","p");
        thresholdChosenP.getDocument().addDocumentListener(this);
        clusterMinSize.getDocument().putProperty("Name","minVol");
        clusterMinSize.getDocument().addDocumentListener(this);
        thresholdPermutations.getDocument().putProperty("Name","clustPerm");
        thresholdPermutations.getDocument().addDocumentListener(this);
        clusterFormingValue.getDocument().putProperty("Name", "clustThresh");
        clusterFormingValue.getDocument().addDocumentListener(this); 
        rdnaCliqueThreshold.getDocument().putProperty("Name", "rdnaClique");
        rdnaCliqueThreshold.getDocument().addDocumentListener(this);
        rdnaSubnetThreshold.getDocument().putProperty("Name", "rdnaSubnet");
        rdnaSubnetThreshold.getDocument().addDocumentListener(this);
        
        rdnaCliqueMax = new JRadioButton("Diff \u2264 ");
        rdnaCliqueAverage = new JRadioButton("Average Value");
        ButtonGroup cliqueGroup = new ButtonGroup();
        cliqueGroup.add(rdnaCliqueMax);
        cliqueGroup.add(rdnaCliqueAverage);
        
        rdnaSubnetN = new JRadioButton("1/N");
        rdnaSubnetSum = new JRadioButton("Sum \u2265 ");
        ButtonGroup subnetGroup = new ButtonGroup();
        subnetGroup.add(rdnaSubnetN);
        subnetGroup.add(rdnaSubnetSum);
        
        rdnaCliqueAverage.addActionListener(this);
        rdnaCliqueMax.addActionListener(this);
        rdnaSubnetN.addActionListener(this);
        rdnaSubnetSum.addActionListener(this);
        // Default RDNA rules: maximum-difference cliques and summed subnets, both of which read a
        // threshold field.
        rdnaCliqueMax.setSelected(true);
        rdnaSubnetSum.setSelected(true);
        
        //panels
        splashPanel = new SplashPanel(this);
        // Background is set before the image loads so the panel matches the splash colour around
        // the picture.
        splashPanel.setBackground(splashColor);
        splashPanel.loadImage("GingerHeaderBig.jpg");
        fociPanel = new JPanel(new GridBagLayout());
        optionsPanel = new JPanel(new GridBagLayout());
        outputPanel = new JPanel(new GridBagLayout());
        alePanel = new JPanel(new GridBagLayout());
        thresholdPanel = new JPanel(new GridBagLayout());
        clusterPanel = new JPanel(new GridBagLayout());
        rdnaPanel = new JPanel(new GridBagLayout());

        fociPanel.setBorder(BorderFactory.createTitledBorder("Input Data"));
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Settings"));
        outputPanel.setBorder(BorderFactory.createTitledBorder("Output Files"));
        alePanel.setBorder(BorderFactory.createTitledBorder("ALE & P Values"));
        thresholdPanel.setBorder(BorderFactory.createTitledBorder("Thresholding"));
        clusterPanel.setBorder(BorderFactory.createTitledBorder("Cluster Analysis"));
        rdnaPanel.setBorder(BorderFactory.createTitledBorder("RDNA"));
    }
    
    /**
     * Builds the menu bar. Shortcuts use Command on Mac and Ctrl elsewhere, and on Mac the Quit,
     * Preferences and About items are left out of these menus.
     */
    private void layoutMenu() {
        
        //keyboard shortcuts
        boolean isMac = System.getProperty("os.name").startsWith("Mac");
        // Modifier mask applied to every accelerator below.
        int meta;
        if(isMac) meta = Event.META_MASK;
        else meta = Event.CTRL_MASK;
        // Ctrl or Command plus S saves history, Q quits, F opens foci, 1 to 3 open the contrast
        // images, M merges and Delete clears data.
        menuSaveHistory.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, meta));
        menuExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, meta));
        menuOpenFoci.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, meta));
        menuOpenContrast1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, meta));
        menuOpenContrast2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, meta));
        menuOpenContrast3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, meta));
        menuSaveMergedFoci.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, meta));
        menuClearFoci.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, meta));
        
        //tests
        JMenuItem test = new JMenuItem("Test");
        // Created and wired but not added to any menu below.
        test.setName("Test");
        test.addActionListener(controller);
        
        //FILE
        JMenu menu_file = new JMenu("File");
        // Separators split foci loading, contrast image loading and data management.
        menu_file.add(menuOpenFoci);
        menu_file.add(new JSeparator());
        menu_file.add(menuOpenContrast1);
        menu_file.add(menuOpenContrast2);
        menu_file.add(menuOpenContrast3);
        menu_file.add(menuSaveMergedFoci);
        menu_file.add(new JSeparator());
        // The experiment table item is offered only when the RDNA feature flag is on, matching the
        // RDNA panel in layoutOneColumn.
        if(GingerALE.showRDNA)    menu_file.add(menuOpenExperiment);
        menu_file.add(menuSaveHistory);
        menu_file.add(menuClearFoci);
        // Quit is listed here only off Mac.
        if(!isMac) {
            menu_file.add(new JSeparator());
            menu_file.add(menuExit);
        }
        
        //TOOLS
        JMenu menu_tools = new JMenu("Tools");
        menu_tools.add(menuFociImage);
        menu_tools.add(menuConvertFoci);
        if(!isMac) {
            menu_tools.add(new JSeparator());
            menu_tools.add(menuPref);
        }
        
        //HELP
        JMenu menu_help = new JMenu("Help ");
        // About is listed in Help only off Mac.
        if(!isMac) menu_help.add(menuAbout);
        menu_help.add(menuUpdate);
        menu_help.add(menuManual);
        menu_help.add(menuReadMe);
        menu_help.add(menuLicense);
        
        //MENU BAR
        JMenuBar menu = new JMenuBar();
        menu.add(menu_file);
        menu.add(menu_tools);
        menu.add(menu_help);
        setJMenuBar(menu);
        // The standard menu bar is already set above, so if the Apple wrapper throws, the window
        // keeps a working menu and only a console message is printed.
        try{
            AppleMenuWrapper wrapper = new AppleMenuWrapper(controller);
            wrapper.setMenuBar(menu);
        }catch(Exception e){
            System.out.println("AppleMenuWrapper did not work");
        }
    }
    
    /**
     * Fills the panel grids. One GridBagConstraints object is reused throughout, so every field
     * changed for one component carries over to the next add until it is reset.
     */
    private void layoutSteps() {
        
        // Shared defaults: 2-pixel insets, cells filling both ways and anchored at the top.
        GridBagConstraints grid = new GridBagConstraints();
        grid.insets = new Insets(2,2,2,2);
        grid.weightx = 1;
        grid.weighty = 0;
        grid.fill = GridBagConstraints.BOTH;
        grid.anchor = GridBagConstraints.NORTH;
        grid.gridwidth = 1;
        grid.gridheight = 1;
        
        //FOCI panel
        grid.weightx = 0;
        // Foci panel column 0 holds labels with no extra width; rows are 0 mode radios, 1
        // coordinates, 2 to 4 the first set, 5 to 7 the second set, 8 to 9 the pooled set.
        grid.gridx = 0;
        grid.gridy = 0;
        fociPanel.add(singleStudy,grid);
        grid.gridx = 1;
        fociPanel.add(multiStudy,grid);
        grid.gridx = 0;
        grid.gridy = 1;
        fociPanel.add(new JLabel("Coordinate System  "),grid);
        grid.gridy = 2;
        fociPanel.add(fociLabel,grid);
        grid.gridy = 3;
        fociPanel.add(poolNameL,grid);
        grid.gridy = 5;
        fociPanel.add(fociLabel2,grid);
        grid.gridy = 6;
        fociPanel.add(poolNameL2,grid);
        grid.gridy = 8;
        fociPanel.add(fociLabel3,grid);

        // Column 1 fields get weight 10 against the labels' 0, so all widened space goes to the
        // fields.
        grid.weightx = 10;
        grid.gridx = 1;
        grid.gridy = 1;
        fociPanel.add(coordSystem,grid);
        grid.gridy = 2;
        fociPanel.add(fociName,grid);
        grid.gridy = 3;
        fociPanel.add(poolName,grid);
        grid.gridy = 5;
        fociPanel.add(fociName2,grid);
        grid.gridy = 6;
        fociPanel.add(poolName2,grid);
        grid.gridy = 8;
        fociPanel.add(fociName3,grid);
        
        // Data description labels span both columns with 25 pixels of extra width padding; ipadx
        // and gridwidth are reset afterwards so later adds are unaffected.
        grid.ipadx = 25;
        grid.gridwidth = 2;
        grid.weightx = 1;
        grid.gridx = 0;
        grid.gridy = 4;
        fociPanel.add(fociDataLabel,grid);
        grid.gridy = 7;
        fociPanel.add(fociDataLabel2,grid);
        grid.gridy = 9;
        fociPanel.add(fociDataLabel3,grid);
        grid.ipadx = 0;
        grid.gridwidth = 1;
        
        // Settings grid. Pairs of components are added to the same cell on purpose:
        // updateSubtractionUI and updateThresholdByPermutation keep at most one of each pair
        // visible.
        grid.gridx = 0;
        grid.gridwidth = 1;
        grid.weightx = 0;
        grid.gridy = 0;
        // Method combo and contrast combo share row 0; which one shows depends on the mode.
        optionsPanel.add(thresholdMethodCombo,grid);
        optionsPanel.add(thresholdContrastCombo,grid);
        grid.gridy += 1;
        optionsPanel.add(subPermsL,grid);
        optionsPanel.add(thresholdPermutationsL,grid);
        grid.gridy += 1;
        optionsPanel.add(thresholdClusterCombo,grid);
        optionsPanel.add(clusterMinSizeL,grid);
        grid.gridx = 1;
        grid.weightx = 1;
        grid.gridy = 0;
        optionsPanel.add(thresholdField,grid);
        grid.gridy += 1;
        optionsPanel.add(subPerms,grid);
        optionsPanel.add(thresholdPermutations,grid);
        grid.gridy += 1;
        optionsPanel.add(clusterMinSize,grid);
        optionsPanel.add(clusterFormingValue,grid);

        
        // With this flag false, the prefix labels are never placed, and they stay out of the
        // layout whatever setPrefixesVisible does to them.
        boolean showOutputNames = false;
        grid.gridx = 0;
        grid.gridwidth  = 1;
        grid.weightx = 0;
        grid.gridy = 0;
        // A Swing component has one parent, so adding poolNameL, poolNameL2, poolName and
        // poolName2 here moves them out of the foci panel into the Output Files panel.
        outputPanel.add(poolNameL,grid);
        grid.gridy = 1;
        outputPanel.add(poolNameL2,grid);
        if(showOutputNames){
            grid.gridy += 1;
            outputPanel.add(alePrefixL,grid);
            grid.gridy += 1;
            outputPanel.add(pvalPrefixL,grid);
            grid.gridy += 1;
            outputPanel.add(thresholdPrefixL,grid);
            grid.gridy += 1;
            outputPanel.add(clusterPrefixL,grid);
        }
        grid.weightx = 1;
        grid.gridx = 1;
        grid.gridy = 0;
        outputPanel.add(poolName,grid);
        grid.gridy = 1;
        outputPanel.add(poolName2,grid);
        if(showOutputNames){
            grid.gridy += 1;
            grid.gridy += 1;
            grid.gridy += 1;
            grid.gridy += 1;
        }
        JPanel sub;

        // The ALE progress bar fills the row and the Compute button sits at its right edge, both
        // spanning two columns at row 6.
        sub = new JPanel(new BorderLayout());
        sub.add(aleProgress, BorderLayout.CENTER);
        sub.add(aleCompute, BorderLayout.EAST);
        grid.gridwidth = 2;
        grid.gridx = 0;
        grid.gridy = 6;
        outputPanel.add(sub, grid);
        // Row 6 and gridwidth 2 are reused here, putting the RDNA Compute button across the bottom
        // of its panel.
        rdnaPanel.add(rdnaCompute, grid);

        // The RDNA rule choices go in rows 0-3 above that Compute button, each field beside its button.
        grid.gridwidth = 1;
        // Radios go in column 0 with no extra width; fields go in column 1 and take the width.
        grid.weightx = 0;
        grid.gridy = 0;
        rdnaPanel.add(rdnaCliqueMax, grid);
        grid.gridy += 1;
        rdnaPanel.add(rdnaCliqueAverage, grid);
        grid.gridy += 1;
        rdnaPanel.add(rdnaSubnetSum, grid);
        grid.gridy += 1;
        rdnaPanel.add(rdnaSubnetN, grid);
        grid.gridx = 1;
        grid.weightx = 1;
        grid.gridy = 0;
        rdnaPanel.add(rdnaCliqueThreshold, grid);
        // Skips from row 0 to row 2 so the subnet threshold sits beside Sum, leaving 1/N and
        // Average Value with no field.
        grid.gridy += 2;
        rdnaPanel.add(rdnaSubnetThreshold, grid);
        
    }

    /**
     * Stacks the banner, input, settings and output panels in one column of a fresh content pane,
     * with RDNA added last only when its flag is on.
     */
    private void layoutOneColumn(){
        JPanel content = new JPanel(new GridBagLayout());
        setContentPane(content);
        GridBagConstraints grid = new GridBagConstraints();
        grid.fill    = GridBagConstraints.BOTH;
        grid.weightx = 1;

        grid.gridy = 1;
        // The banner takes weight 10 against 1 for the panels below, so most extra height goes to
        // it.
        grid.weighty = 10;
        content.add(splashPanel,grid);
        
        grid.weighty = 1;

        grid.gridy += 1;
        
        grid.gridy += 1;
        content.add(fociPanel,grid);
        grid.gridy += 1;
        content.add(optionsPanel,grid);
        grid.gridy += 1;
        content.add(outputPanel,grid);

        // The row index jumps by four, leaving empty rows between the output and RDNA panels;
        // empty GridBag rows take no space.
        grid.gridy += 4;
        if(GingerALE.showRDNA) content.add(rdnaPanel,grid);
    }
    
    
    /**
     * Menus must exist before layoutOneColumn replaces the content pane, and the grids must be
     * filled before the panels are stacked.
     */
    private void setLayout(){
        layoutMenu();
        layoutSteps();
        layoutOneColumn();
    }
    
    /**
     * Pulls the step from the controller so the buttons and menus reflect it.
     */
    public void updateCurrentStep() {
        setWaitingStep(controller.getCurrentStep());
    }
    
    /**
     * Enables menus and compute buttons for an idle step number. Example: at step 3 Open Foci and
     * ALE Compute are on, while cluster (8) and RDNA (9) stay off.
     */
    private void setWaitingStep(int step) {
        if(GingerALE.debug) System.out.println("GingerALE.nextStep("+GingerALE.getStepName(step)+")");
        
        // see GingerALE.getStepName(int) for current list of steps
        menuOpenFoci.setEnabled(step >= 2 && !showSubtraction);
        // Contrast image menus follow the mode alone, whatever the step.
        menuOpenContrast1.setEnabled(showSubtraction);
        menuOpenContrast2.setEnabled(showSubtraction);
        menuOpenContrast3.setEnabled(showSubtraction);
        menuSaveMergedFoci.setEnabled(showSubtraction);
        // Clear is allowed once any data set is ready, including just one contrast set.
        menuClearFoci.setEnabled(goodFoci || set1good || set2good); 
        menuFociImage.setEnabled(goodFoci);
        menuSaveHistory.setEnabled(goodFoci);

        // This enables Compute from step 3 on without the data and threshold checks; the next
        // updateStartButton call applies them.
        aleCompute.setEnabled(step >= 3);
        clusterCompute.setEnabled(step >= 8);
        rdnaCompute.setEnabled(step >= 9);
        menuOpenExperiment.setEnabled(true);
        
        // fociLabel2 starts visible while showSubtraction starts false, so the first call always
        // runs updateSubtractionUI and applies the initial visibility. Afterwards the bar is reset
        // only for steps up to 3, leaving a Done or Cancelled message from later steps in place.
        if(showSubtraction != fociLabel2.isVisible()) updateSubtractionUI();
        else if(step <= 3) resetProgressBar();
    }
    
    /**
     * Switches the ALE button text between Cancel and Compute and locks or unlocks the mode and
     * settings controls, so settings cannot change mid-run.
     */
    private void initProcessingStep(int step, boolean start) {
        if(start) aleCompute.setText(cancel);
        else aleCompute.setText(compute);
        
        singleStudy.setEnabled(!start);
        multiStudy.setEnabled(!start);
        subPerms.setEnabled(!start);

        thresholdMethodCombo.setEnabled(!start);
        thresholdContrastCombo.setEnabled(!start);
        thresholdClusterCombo.setEnabled(!start);

        thresholdField.setEnabled(!start);
        clusterMinSize.setEnabled(!start);
        thresholdPermutations.setEnabled(!start);
        clusterFormingValue.setEnabled(!start);
    }
    
    /**
     * Returns the bar to 0 with the Ready... label.
     */
    private void resetProgressBar(){
        setProgress(0.0);
        setProgressString(ready);
    }
    
    /**
     * Locks settings and data menus for a run and leaves only the running step's button enabled,
     * which now reads Cancel. Example: step 8 enables only clusterCompute.
     */
    public void startProcessingStep(int step) {
        initProcessingStep(step, true);
        menuOpenFoci.setEnabled(false);
        menuOpenContrast1.setEnabled(false);
        menuOpenContrast2.setEnabled(false);
        menuOpenContrast3.setEnabled(false);
        menuSaveMergedFoci.setEnabled(false);
        menuOpenExperiment.setEnabled(false);
        menuFociImage.setEnabled(false);
        menuClearFoci.setEnabled(false);

        // The running step's button must stay enabled, since a press on it is how the user
        // cancels.
        aleCompute.setEnabled(step == 3);    
        clusterCompute.setEnabled(step == 8);
        rdnaCompute.setEnabled(step == 9);
    }
    
    /**
     * Marks the bar Done or Cancelled, clearing its fill only on cancel, then unlocks the settings
     * and re-enables controls for the controller's current step.
     */
    public void stopProcessingStep(int step, boolean completed) {
        JProgressBar bar = getProgressBar(step);
        // getProgressBar always returns aleProgress, so this return is reached only if that field
        // is unset.
        if(bar == null) return;

        if(completed){
            bar.setString(done);
        }else{
            bar.setString(cancelled);
            bar.setValue(0);
        }

        // Controls must be unlocked before updateCurrentStep recomputes which buttons are enabled.
        initProcessingStep(step, false);
        updateCurrentStep();
    }
    
    /**
     * Applies saved preferences: update-check box, window geometry and prefix label visibility.
     */
    public void setDefaultValues(GingerPrefs pref){
        menuUpdate.setSelected(pref.getCheckForUpdates());
        setWindowProperties(pref.getWindowProperties());
        setPrefixesVisible(pref);
    }
    
    /**
     * Recomputes whether Compute may be enabled from the loaded data and the current threshold
     * settings; every data load and most setting edits end here.
     */
    private void updateStartButton(){
        menuClearFoci.setEnabled(set1good || set2good || goodFoci);
        // Contrast mode needs both sets, the pooled set and at least one permutation; single mode
        // needs only the foci.
        if(showSubtraction)
            aleAllowed = (set1good && set2good && set3good && getContrastPermutations() > 0);
        else aleAllowed = goodFoci;

        // Threshold must not exceed 1. Example: P Value (method 1) accepts 0.0 and 0.05 but
        // rejects 1.5; the other methods also reject 0.
        float threshVal = getThresholdValue();
        int threshMethod = getThresholdMethod();
        boolean thresholdAllowed = (threshVal <= 1);
        if(threshMethod == 1)
            thresholdAllowed &= (threshVal >= 0);
        else if(threshMethod == 2  || threshMethod == 3)
            thresholdAllowed &= (threshVal > 0);
        else thresholdAllowed &= (threshVal > 0);
        
        // Permutation methods (codes 4 and 5, single mode only) also need a permutation count
        // above zero.
        if(isThresholdByPermutation())
            thresholdAllowed &= (thresholdPermutations.getInt() > 0);
        // Cluster-level FWE also checks the cluster-forming value: at most 1, and above 0 unless
        // the forming method is P Value, where 0 is allowed.
        if(threshMethod == 4){
            int clustMethod = getClusterFormingMethod();
            float clustValue = getClusterFormingValue();
            thresholdAllowed &= (clustValue <= 1);
            if(clustMethod == 1)
                thresholdAllowed &= (clustValue >= 0);
            else thresholdAllowed &= (clustValue > 0);
        }
        // clusterMinSize is hidden in cluster-level mode, so the minimum volume is checked only
        // when it is shown.
        if(clusterMinSize.isVisible()) thresholdAllowed &= (clusterMinSize.getFloat() >= 0);

        aleCompute.setEnabled(aleAllowed && thresholdAllowed);
    }
    
    /**
     * Applies the selected mode radio: tells the controller, reloads its settings, rebuilds
     * prefixes and switches every mode-dependent field, then rechecks Compute.
     */
    private void updateSubtractionUI(){
        showSubtraction = multiStudy.isSelected();
        controller.setSubtraction(showSubtraction);
        // Settings are reloaded after setSubtraction so the controller loads values for the new
        // mode before prefixes and visibility are computed from the widgets.
        controller.loadSettings();
        setOutputPrefixes();
        
        subPerms.setVisible(showSubtraction);
        subPermsL.setVisible(showSubtraction);
        thresholdContrastCombo.setVisible(showSubtraction);
        thresholdMethodCombo.setVisible(!showSubtraction);
        updateThresholdByPermutation();
        menuOpenFoci.setEnabled(!showSubtraction);
        menuOpenContrast1.setEnabled(showSubtraction);
        menuOpenContrast2.setEnabled(showSubtraction);
        menuOpenContrast3.setEnabled(showSubtraction);
        menuSaveMergedFoci.setEnabled(showSubtraction);
        
        // Resizes the foci panel by 38 pixels for the three extra rows: it grows when switching
        // into contrast mode and shrinks when leaving it. This must run before fociLabel2's
        // visibility is changed below, since that visibility is the test.
        if(showSubtraction != fociLabel2.isVisible()){
            int h = 38;
            if(fociLabel2.isVisible()) h *= -1;
            Dimension d = fociPanel.getSize();
            fociPanel.setSize(d.width, d.height + h);
        }

        // In contrast mode the first rows are relabelled for Data Set 1; in single mode they
        // revert to generic foci labels.
        if(showSubtraction){
            fociLabel.setText("Data Set 1");
            poolNameL.setText("Data Set 1 Output Name");
        }
        else{
            fociLabel.setText("Foci");
            poolNameL.setText("Output Name Prefix");
        }
        
        fociLabel2.setVisible(showSubtraction);
        fociName2.setVisible(showSubtraction);
        poolName2.setVisible(showSubtraction);
        poolNameL2.setVisible(showSubtraction);
        fociDataLabel2.setVisible(showSubtraction);
        fociName3.setVisible(showSubtraction);
        fociLabel3.setVisible(showSubtraction);
        fociDataLabel3.setVisible(showSubtraction);
        resetProgressBar();
        
        updateStartButton();
    }
    
    /**
     * Only labels are toggled; clusterPrefixL shows if any of the cluster, summary or Excel
     * outputs is saved.
     */
    public void setPrefixesVisible(GingerPrefs pref){
        alePrefixL.setVisible(pref.saveALE());
        pvalPrefixL.setVisible(pref.savePValues());
        thresholdPrefixL.setVisible(pref.saveThreshold());
        boolean saveClusters = pref.saveClusters() || pref.saveSummary() || pref.saveExcel();
        clusterPrefixL.setVisible(saveClusters);
    }
    
    /**
     * Adds or removes the two FDR items in all three combos. The early return keeps a repeated
     * call from inserting duplicates.
     */
    public void setFdrVisible(boolean visible){
        // No change requested, nothing to do.
        if(visible == showFDR) return;
        showFDR = visible;
        
        if(showFDR){
            // pID is inserted at 0 first and then pN at 0, so the lists read FDR pN, FDR pID, then
            // the original items, matching the indices setThresholdMethod uses.
            thresholdMethodCombo.insertItemAt(THRESHOLD_FDR_pID, 0);
            thresholdMethodCombo.insertItemAt(THRESHOLD_FDR_pN, 0);
            thresholdContrastCombo.insertItemAt(THRESHOLD_FDR_pID, 0);
            thresholdContrastCombo.insertItemAt(THRESHOLD_FDR_pN, 0);
            thresholdClusterCombo.insertItemAt(THRESHOLD_FDR_pID, 0);
            thresholdClusterCombo.insertItemAt(THRESHOLD_FDR_pN, 0);
        }else{
            // Items are removed by value, so the other entries keep their relative order.
            thresholdMethodCombo.removeItem(THRESHOLD_FDR_pID);
            thresholdMethodCombo.removeItem(THRESHOLD_FDR_pN);
            thresholdContrastCombo.removeItem(THRESHOLD_FDR_pID);
            thresholdContrastCombo.removeItem(THRESHOLD_FDR_pN);
            thresholdClusterCombo.removeItem(THRESHOLD_FDR_pID);
            thresholdClusterCombo.removeItem(THRESHOLD_FDR_pN);
        }
    }
    
    /**
     * Returns the conjunction prefix for steps 3, 8 or 21, and null for any other step.
     */
    public String getConjunctionPrefix(int step){
        try{
            switch(step){
                case 3:
                    return aleConjPrefix;
                case 8:
                    return clusterConjPrefix;
                case 21:
                    return peaksConjPrefix;
            }
        }catch(Exception e){}
        return null;
    }
    
    /**
     * Prefix for the first (or only) data set direction of a step.
     */
    public String getOutputPrefix(int step){
        return getOutputPrefix(step, false);
    }
    
    public String getOutputPrefix2(int step){
        return getOutputPrefix(step, true);
    }
    
    /**
     * Same mapping as getConjunctionPrefix, but an unexpected step is also reported on standard
     * error before null is returned.
     */
    public String getOutputPrefixC(int step){
        if(step == 3)  return aleConjPrefix;
        if(step == 8)  return clusterConjPrefix;
        if(step == 21)  return peaksConjPrefix;
        else System.err.println("GingerFrame.getConjunctionPrefix - unexpected step");
        return null;
    }
    
    /**
     * Maps a step to its prefix: 3 ALE, 4 P value, 6 threshold, 8 cluster, 9 RDNA, 20 Z score, 21
     * peaks. The flag picks the reverse-direction prefix; unknown steps return null.
     */
    private String getOutputPrefix(int step, boolean subtraction){
        
        try{
            switch(step){
                case 3:
                    if(subtraction) return alePrefix2;
                    else return alePrefix;
                case 4:
                    if(subtraction) return pvalPrefix2;
                    else return pvalPrefix;
                case 6:
                    if(subtraction) return thresholdPrefix2;
                    else return thresholdPrefix;
                case 8:
                    if(subtraction) return clusterPrefix2;
                    else return clusterPrefix;
                // RDNA has one prefix, so the direction flag is ignored.
                case 9:
                    return rdnaPrefix;
                case 20:
                    if(subtraction) return zscorePrefix2;
                    else return zscorePrefix;
                case 21:
                    if(subtraction) return peaksPrefix2;
                    else return peaksPrefix;
            }
        }catch(Exception e){}
        return null;
    }
    
    public void setRdnaPrefix(String prefix){
        rdnaPrefix = prefix;
    }
    
    /**
     * Rebuilds every output prefix from the two pool names, the threshold method and value, and
     * the permutation counts. It runs whenever any of those inputs change.
     */
    private void setOutputPrefixes(){
        String pool1 = poolName.getText();
        String pool2 = poolName2.getText();
        // Name text for the chosen method and value; it is placed in the threshold, cluster and
        // peak prefixes of both modes.
        String threshString = MetaAnalysisTools.getThreshName(getThresholdMethod(), thresholdField.getFloat());

        if(showSubtraction){
            String nPermS = MetaAnalysisTools.getPermutationName(getContrastPermutations());
            // Both directions are named. Example: pools "A" and "B" give A-B and B-A, so alePrefix
            // is "A-B_ALE" and alePrefix2 is "B-A_ALE".
            String a_b = pool1 + "-" + pool2;
            String b_a = pool2 + "-" + pool1;

            // Example with pools "A" and "B": "A_conj_B_ALE", "A_conj_B_clust" and
            // "A_conj_B_peaks".
            aleConjPrefix = pool1 + "_conj_" + pool2 + "_ALE";
            clusterConjPrefix = pool1 + "_conj_" + pool2 + "_clust";
            peaksConjPrefix = pool1 + "_conj_" + pool2 + "_peaks";

            alePrefix = a_b + "_ALE";
            alePrefix2 = b_a + "_ALE";
            
            // Contrast P, Z, threshold, cluster and peak prefixes all carry the permutation count
            // name after the direction.
            pvalPrefix = a_b + "_" + nPermS + "_P";
            pvalPrefix2 = b_a + "_" + nPermS + "_P";
            
            zscorePrefix = a_b + "_" + nPermS + "_Z";
            zscorePrefix2 = b_a + "_" + nPermS + "_Z";
            
            thresholdPrefix = a_b + "_" + nPermS + "-" + threshString + "_Z";
            thresholdPrefix2 = b_a + "_" + nPermS + "-" + threshString + "_Z";
            
            clusterPrefix = a_b + "_" + nPermS + "-" + threshString + "_clust";
            clusterPrefix2 = b_a + "_" + nPermS + "-" + threshString + "_clust";
            
            peaksPrefix = a_b + "_" + nPermS + "-" + threshString + "_peaks";
            peaksPrefix2 = b_a + "_" + nPermS + "-" + threshString + "_peaks";
        }else{
            alePrefix = pool1 + "_ALE";
            pvalPrefix =  pool1 + "_P";
            zscorePrefix = pool1 + "_Z";

            // Single mode example: pool "study" gives "study_ALE", "study_P" and "study_Z"; the
            // threshold, cluster and peak prefixes add the threshold name.
            String thresholdName = pool1 + "_" + threshString;
            // Permutation-based methods append their permutation count name as well.
            if(isThresholdByPermutation()) 
                thresholdName += "_" + MetaAnalysisTools.getPermutationName(getThresholdPermutations());
            
            thresholdPrefix = thresholdName + "_ALE";
            clusterPrefix = thresholdName + "_clust";
            peaksPrefix = thresholdName + "_peaks";
        }

    }
    
    /**
     * A prefix differing from the preference default becomes the title and output name, which
     * fires poolName's document listener and rebuilds the prefixes. A null or default prefix
     * resets the title and clears the input labels.
     */
    public void setOutputPrefixes(String prefix, GingerPrefs pref){
        
        // The comparison with pref.getPrefix() means the default prefix is treated like no prefix.
        if(prefix != null && !prefix.equals(pref.getPrefix())){
                    setTitle("GingerALE: " + prefix);
                    poolName.setText(prefix);
        }else{
            setTitle("GingerALE");
            clearInputLabels();
        }
    }
    
    /**
     * Every step maps to aleProgress, the one bar placed in the layout, so status text and
     * progress for all steps appear there.
     */
    private JProgressBar getProgressBar(int step) {
        return aleProgress;
    }
    
    /**
     * Converts a 0 to 1 fraction to bar units. Example: 0.5 gives 500 of 1000; negative fractions
     * are ignored, and values past the maximum are clamped by the bar's model.
     */
    public void setProgress(double fraction){
        JProgressBar bar = aleProgress;
        int value = (int)(fraction * PROGRESS_MAX);
        if(bar != null && value >= 0)  bar.setValue(value);
    }
    
    /**
     * A null string is ignored, leaving the current label.
     */
    public void setProgressString(String s){
        JProgressBar bar = aleProgress;
        if(bar != null && s != null) bar.setString(s);
    }
    
    
    /**
     * The splash is shown whenever the frame is hidden and hidden when the frame appears, so the
     * two never show together through this call.
     */
    public void setVisible(boolean b){
        splashWindow.setVisible(!b);
        super.setVisible(b);
    }
    
    /**
     * A null system leaves the previous text.
     */
    public void setCoordinateSystem(String coord){
        if(coord != null) coordSystem.setText(coord);
    }
    
    /**
     * The text is kept in maskInfo as well as shown on the label.
     */
    public void setMaskInfo(String info) {
        maskInfo = info;
        if(maskLabel != null) maskLabel.setText(info);
    }
    
    /**
     * Shows single-mode foci data. When good, the output name becomes the data root name, which
     * fires poolName's listener and rebuilds prefixes; when not good, the name reads "None" in
     * grey and cannot be edited.
     */
    public void setLabel(String name, String label, boolean good){
        // Null inputs fall back to placeholder text, so clearInputLabels can pass nulls.
        if(name == null) name = "No Foci Loaded";
        if(label == null) label = " ";
        // A good load in contrast mode is only reported on standard error; the labels and goodFoci
        // are still set.
        if(showSubtraction && good) System.err.println("GingerFrame.setLabel when subtraction");
        
        fociName.setText(name);
        fociDataLabel.setText(label);
        poolName.setEditable(good);
        
        if(good){
            // Text is reduced to its root name before being used as the output prefix.
            name = MetaAnalysisTools.getDataRootName(name);
            poolName.setText(name);
            poolName.setForeground(enabled);
        }else{
            // "None" also fires the name listener, so prefixes are rebuilt from it.
            poolName.setText("None");
            poolName.setForeground(disabled);
        }
        goodFoci = good;
        updateStartButton();
    }
    
    /**
     * Contrast-mode counterpart of setLabel for the first data set; it writes the same fields and
     * sets set1good.
     */
    public void setLabel1(String name, String label, boolean good){
        if(name == null) name = "No Image Loaded";
        if(label == null) label = " ";
        if(!showSubtraction && good) System.err.println("GingerFrame.setLabel1 when not subtraction");
        fociName.setText(name);
        fociDataLabel.setText(label);
        poolName.setEditable(good);
        if(good){
            name = MetaAnalysisTools.getDataRootName(name);
            poolName.setText(name);
            poolName.setForeground(enabled);
        }else{
            poolName.setText("None");
            poolName.setForeground(disabled);
        }
        set1good = good;
        updateStartButton();
    }
    
    /**
     * Second data set; writes the second name, label and output name fields and set2good.
     */
    public void setLabel2(String name, String label, boolean good){
        if(name == null) name = "No Image Loaded";
        if(label == null) label = " ";
        if(!showSubtraction && good) System.err.println("GingerFrame.setLabel2 when not subtraction");
        fociName2.setText(name);
        fociDataLabel2.setText(label);
        poolName2.setEditable(good);
        if(good){
            name = MetaAnalysisTools.getDataRootName(name);
            poolName2.setText(name);
            poolName2.setForeground(enabled);
        }else{
            poolName2.setText("None");
            poolName2.setForeground(disabled);
        }
        set2good = good;
        updateStartButton();
    }
    
    /**
     * Pooled set has no output name field, so only the label and set3good change.
     */
    public void setLabelPooled(String name, String label, boolean good){
        if(name == null) name = "No Image Loaded";
        if(label == null) label = " ";
        if(!showSubtraction && good) System.err.println("GingerFrame.setLabelPooled when not subtraction");
        fociName3.setText(name);
        fociDataLabel3.setText(label);
        set3good = good;
        updateStartButton();
    }
    
    /**
     * Resets the data labels for the current mode; each setter rechecks Compute, which turns it
     * off because the ready flags become false.
     */
    public void clearInputLabels() {        
        if(!showSubtraction) {
            setLabel(null,null,false);
        }else {
            setLabel1(null,null,false);
            setLabel2(null,null,false);
            setLabelPooled(null, null, false);
        }        
    }
    
    public boolean getCheckForUpdates(){
        return menuUpdate.isSelected();
    }
    
    /**
     * Contrast permutation count as an integer from its float field.
     */
    public int getContrastPermutations(){
        return subPerms.getInt();
    }
    
    public void setContrastPermutations(int perm){
        subPerms.setInt(perm);
    }
    
    /**
     * Maps a method code to a combo index, which shifts by two when the FDR items are shown.
     * Example: Cluster-level FWE (4) is index 2 without FDR and 4 with it. Codes 2 and 3 need FDR
     * shown.
     */
    protected void setThresholdMethod(int method){
        int index = -1;
        switch(method){
            case 1: 
                if(showFDR) index = 2;
                else index = 0;
                break;
            case 2:
                if(showFDR) index = 0;
                else System.err.println("GingerFrame.setThresholdMethod - FDR no longer allowed");
                break;
            case 3:
                if(showFDR) index = 1;
                else System.err.println("GingerFrame.setThresholdMethod - FDR no longer allowed");
                break;
            case 4:
                if(showFDR) index = 4;
                else index = 2;
                break;
            case 5:
                if(showFDR) index = 3;
                else index = 1;
                break;
        }
        // Unknown codes, and FDR codes while FDR is hidden, leave the selection unchanged.
        if(index == -1){
            System.err.println("GingerFrame.setThresholdMethod - unable to set method);");
        }else{
            // The index is applied to the combo of the current mode.
            if(showSubtraction) thresholdContrastCombo.setSelectedIndex(index);
            else thresholdMethodCombo.setSelectedIndex(index);
        }
    }
    
    protected void setThresholdValue(float value){
        thresholdField.setFloat(value);
    }
    
    /**
     * Maps a combo item to its method code; anything unrecognised, including null, gives 0 and a
     * message on standard error.
     */
    private int getThresholdMethod(String selectedItem){
        if(THRESHOLD_FDR_pN.equals(selectedItem)) return 2;
        if(THRESHOLD_FDR_pID.equals(selectedItem)) return 3;
        if(THRESHOLD_P_VALUE.equals(selectedItem)) return 1;
        if(THRESHOLD_PERM_FWE.equals(selectedItem)) return 5;
        if(THRESHOLD_PERM_CLUSTER.equals(selectedItem)) return 4; 
        
        System.err.println("GingerFrame.getThresholdMethod - unexpected threshold method " + selectedItem);
        return 0;
    }
    
    /**
     * Reads the combo for the current mode, so in contrast mode only codes 1 to 3 can result.
     */
    public int getThresholdMethod(){
        String chosen;
        if(showSubtraction) chosen = (String)thresholdContrastCombo.getSelectedItem();
        else chosen = (String)thresholdMethodCombo.getSelectedItem();
        return getThresholdMethod(chosen);
    }
    
    public float getThresholdValue(){
        return thresholdField.getFloat();
    }
    
    /**
     * True only for Cluster-level FWE (code 4); that item is not in the contrast combo, so it is
     * false in contrast mode.
     */
    public boolean isThresholdByCluster(){
        return getThresholdMethod() == 4;
    }
    
    /**
     * Contrast mode returns false early, so its own permutation count is read through
     * getContrastPermutations.
     */
    public boolean isThresholdByPermutation(){
        if(showSubtraction) return false;
        int method = getThresholdMethod();
        boolean isByPerm =  (method == 4
                    || method == 5);
        
        return isByPerm;
    }
    
    /**
     * Shows the permutation count field only for permutation methods, and swaps the minimum volume
     * row for the cluster-forming combo and value in cluster-level mode; each swapped pair shares
     * a grid cell.
     */
    private void updateThresholdByPermutation(){
        boolean permOK = isThresholdByPermutation();
        thresholdPermutationsL.setVisible(permOK);
        thresholdPermutations.setVisible(permOK);
        
        boolean clusterLevel = isThresholdByCluster();
        clusterMinSizeL.setVisible(!clusterLevel);
        clusterMinSize.setVisible(!clusterLevel);
        clusterDistributionL.setVisible(clusterLevel);
        thresholdClusterCombo.setVisible(clusterLevel);
        clusterFormingValue.setVisible(clusterLevel);
    }
    
    /**
     * Minimum volume as an integer from its float field.
     */
    public int getClusterVolume(){
        return clusterMinSize.getInt();
    }
    
    public void setClusterVolume(int volume){
        clusterMinSize.setInt(volume);
    }
    
    /**
     * -1 means the current method does not use threshold permutations.
     */
    public int getThresholdPermutations(){
        if(isThresholdByPermutation()) return thresholdPermutations.getInt();
        return -1;
    }
    
    public void setThresholdPermutations(int perm){
        thresholdPermutations.setInt(perm);
    }
    
    /**
     * Returns the cluster-forming method code, or -1 when the method is not cluster-level.
     */
    public int getClusterFormingMethod(){
        if(isThresholdByCluster()){ 
            return getThresholdMethod((String)thresholdClusterCombo.getSelectedItem());
        }else return -1;
    }
    
    /**
     * Same index shift as setThresholdMethod: P Value is index 0 without FDR and 2 with it. FDR
     * codes need FDR shown; other codes are ignored.
     */
    public void setClusterFormingMethod(int method){
        switch(method){
            case 1:
                if(showFDR) thresholdClusterCombo.setSelectedIndex(2);
                else thresholdClusterCombo.setSelectedIndex(0);
                break;
            case 2:
                if(showFDR) thresholdClusterCombo.setSelectedIndex(0);
                else System.err.println("setClusterFormingMethod - unable to set FDR method");
                break;
            case 3:
                if(showFDR) thresholdClusterCombo.setSelectedIndex(1);
                else System.err.println("setClusterFormingMethod - unable to set FDR method");
                break;
        }
    }
    
    /**
     * -1 when no cluster-forming value applies.
     */
    public float getClusterFormingValue(){
        if(isThresholdByCluster()) return clusterFormingValue.getFloat();
        return -1;
    }
    
    public void setClusterFormingValue(float value){
        clusterFormingValue.setFloat(value);
    }
    
    /**
     * The Diff radio uses the field's value; Average Value returns -1.
     */
    public float getCliqueThreshold(){
        if(rdnaCliqueMax.isSelected()) return rdnaCliqueThreshold.getFloat();
        return -1;
    }
    
    /**
     * Sum uses the field's value; 1/N returns -1.
     */
    public float getSubnetThreshold(){
        if(rdnaSubnetSum.isSelected()) return rdnaSubnetThreshold.getFloat();
        return -1;
    }

    /**
     * Shared by the startup splash and the About box.
     */
    public static String getSplashName(){
        String image = "GingerSplash.jpg";
        return image;
    }
    
    /**
     * About box uses the splash image, closes on click and is centred over the frame.
     */
    public void showAbout(){
        SplashFrame about = new SplashFrame(this);
        about.loadImage(getSplashName());
        about.setBackground(splashColor);
        about.setDisposeOnClick(true);
        setCentered(about);
        about.setVisible(true);
    }
    
    /**
     * Local version, compared with the online version in checkForUpdate and used to decide whether
     * the header menu item shows.
     */
    public String version(){
        return "4.0a1";
    }
    
    /**
     * Compares local and online versions. Automatic checks stay silent unless a newer version
     * exists; checks started from the menu always show a result.
     */
    public void checkForUpdate(boolean fromGui){
        String title; String message;
        Version local = new Version(version());
        Version online = controller.getOnlineVersion();
        // A null online version means the lookup failed.
        if(online == null){
            if(fromGui){
                title = "Unable to Connect";
                message = "Unable to check for an update.\n" +
                        "Please check your network connection.";
            }else return;
        }else if(online.isGreaterThan(local)){
            // A newer version also asks the controller to show the Read Me, before the dialog
            // appears.
            title = "New Version Available";
            message = "GingerALE " + online + " is now available!\n" +
                    "You can find it at " + GingerALE.url;
            controller.doAction("Show ReadMe");
        }else{
            if(fromGui){
                title = "No New Versions";
                message = "You have the newest version:\nGingerALE " + local;
            } else return;
        }
        
        // Non-modal dialog, so the frame stays usable while the message is open.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // No option buttons; the dialog is closed through its close box.
        String[] options = {};
        dialog.setEnabledCloseBox(true);
        dialog.setOptions(options);
        dialog.setDefaultOption(0);
        dialog.setIconInformation();
        dialog.setModal(false);
        dialog.setResizable(false);
        dialog.setCentered();
        dialog.setVisible(true);
    }
    
    /**
     * Centres a component over this frame. Example: frame at (100,50) sized 300 by 640 and a 200
     * by 100 child gives (150,320).
     */
    public void setCentered(Component c){
        int x = getLocation().x;
        int y = getLocation().y;
        x += getSize().width/2;
        y += getSize().height/2;
        x -= c.getSize().width/2;
        y -= c.getSize().height/2;
        c.setLocation(x, y);
    }
    
    /**
     * Centres a component on screen. Example: a 1920 by 1080 screen and a 303 by 640 window give
     * (808,220), integer division dropping the half pixel.
     */
    public void centerScreen(Component c) {
        int screenWidth = getToolkit().getScreenSize().width;
        int screenHeight = getToolkit().getScreenSize().height;
        int w = c.getSize().width;
        int h = c.getSize().height;
        c.setLocation((screenWidth - w)/2, (screenHeight-h)/2);
    }
    
     /**
      * Returns width, height, x and y in that order, the order setWindowProperties expects.
      */
     public int[] getWindowProperties(){
        int[] props = new int[4];
        props[0] = getSize().width;
        props[1] = getSize().height;
        props[2] = getLocation().x;
        props[3] = getLocation().y;
        return props;
    }
    
    /**
     * Restores saved geometry, or falls back to 303 by 640 centred on screen.
     */
    public void setWindowProperties(int[] props){
        // Anything other than exactly four values counts as unsaved.
        if(props == null || props.length != 4){
            setSize(303, 640);
            centerScreen(this);
        }else{
            setSize(props[0], props[1]);
            setLocation(props[2], props[3]);
        }
    }
    
    /**
     * Swing fires a button's action when the mouse is released, so a Compute click can relabel the
     * button to Cancel before mouseClicked runs. Recording the text at press time lets
     * mouseClicked ignore that first click.
     */
    public void mousePressed(MouseEvent e) {
        Object source = e.getSource();
        if(source instanceof JButton){
            JButton button = (JButton)source;
            String text = button.getText();
            cancelButton = (text != null && text.equals(cancel));
        }
    }

    /**
     * Cancels only when the button read Cancel both at press and now, then maps the button name to
     * its step and asks the controller to cancel.
     */
    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();
        if(!(source instanceof JButton)) return;
        if(!cancelButton) return;
        JButton button = (JButton)source;
        String text = button.getText();
        if(text != null && text.equals(cancel)){
            String name = button.getName();
            if(name == null) return;
            int step;
            // Names are compared against the compute buttons' own names; an unknown name cancels
            // step 0.
            if(name.equals(aleCompute.getName())) step = 3;
            else if(name.equals(clusterCompute.getName())) step = 8;
            else if(name.equals(rdnaCompute.getName())) step = 9;
            else step = 0;
            controller.cancel(step);
            // The flag is cleared so a later click must start with its own press.
            cancelButton = false;
            return;
        }else{
            //   not a cancel button
            return;
        }
    }

    /**
     * Empty; the cancel logic needs only press and click.
     */
    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
    
    /**
     * Window size is printed in debug mode, then the controller is told to quit before the frame's
     * EXIT_ON_CLOSE ends the program.
     */
    public void windowClosing(WindowEvent e){
        if(GingerALE.debug){
            System.out.println(getSize().width + " " + getSize().height);
        }
        
        controller.quit();
    }

    /**
     * The remaining window events need no handling.
     */
    public void windowClosed(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }
    
    
    /**
     * Handles the frame's own widgets: RDNA radios, mode radios and threshold combos. Any other
     * source is only logged.
     */
    public void actionPerformed(ActionEvent e) {   
        
        Object source = e.getSource();
        // Each threshold field is enabled only when its matching radio is selected.
        if(rdnaCliqueAverage.equals(source) || rdnaCliqueMax.equals(source)
                    || rdnaSubnetN.equals(source) || rdnaSubnetSum.equals(source)){
            rdnaCliqueThreshold.setEnabled(rdnaCliqueMax.isSelected());
            rdnaSubnetThreshold.setEnabled(rdnaSubnetSum.isSelected());         
        }else if(singleStudy.equals(source) || multiStudy.equals(source)){
            // Settings are saved while showSubtraction still holds the old mode;
            // updateSubtractionUI then switches the controller and reloads settings for the new
            // one.
            controller.saveSettings();
            updateSubtractionUI();
        } else if(thresholdMethodCombo.equals(source)){
            // Prefixes are rebuilt before the permutation fields change visibility, then settings
            // are saved and Compute rechecked.
            setOutputPrefixes();
            updateThresholdByPermutation();
            controller.saveSettings();
            updateStartButton();
        }else if(thresholdContrastCombo.equals(source) || thresholdClusterCombo.equals(source)){
            updateStartButton();
        }else{  
            // Fallback for buttons or menu items routed here; it only logs the name, marking
            // Cancel texts separately.
            String action = null;
            String text = null;
            if(source instanceof JButton){
                JButton button = (JButton)source;
                action = button.getName();
                text = button.getText();
            }else if(source instanceof JMenuItem){
                JMenuItem menuItem = (JMenuItem)source;
                action = menuItem.getName();
                text = menuItem.getText();
            }else{ 
                System.out.println("GingerFrame.actionPerformed - unknown action object: " + source.toString());
                return;
            }
            if(cancel.equals(text)) System.out.println("GingerFrame.actionPerformed( cancel " + action + ")");
            else System.out.println("GingerFrame.actionPerformed - unknown action: " + action);
        }
            
    }


    /**
     * All three document events are handled alike; a setText call fires a remove and an insert, so
     * the work can run twice.
     */
    public void changedUpdate(DocumentEvent e){
        documentChanged(e);
    }
    
    public void removeUpdate(DocumentEvent e) {
        documentChanged(e);
    }

    public void insertUpdate(DocumentEvent e) {
        documentChanged(e);
    }
    
    /**
     * Each document was tagged with a "Name" property in init, and that tag decides what is
     * recomputed. The p, rdnaClique and rdnaSubnet tags trigger nothing here.
     */
    public void documentChanged(DocumentEvent e){
        // The Name property is read from the document that changed, not from the field.
        String name = (String)e.getDocument().getProperty("Name");
        if("name".equals(name)) setOutputPrefixes();
        // These values are part of the prefix names as well as the start checks, so both are
        // refreshed.
        if("clustPerm".equals(name) || "subPerm".equals(name) || "fdr".equals(name)){
            setOutputPrefixes();
            updateStartButton();
        }
        if("minVol".equals(name) || "clustPerm".equals(name) || "clustThresh".equals(name)){
            updateStartButton();
        }
    }

}
