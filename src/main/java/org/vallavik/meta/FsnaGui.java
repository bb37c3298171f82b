/*
 * Builds a single Swing window that loads integer matrices from text files and runs a chain of
 * network-analysis steps on them, printing each intermediate matrix into a scrolling text area.
 * The chosen method (RDNA, FSNA or Nodes x Factors) decides which step panels are visible, and
 * switching method through setType clears all loaded data. A step's button is enabled only once
 * its inputs exist: the experiment table enables design loading, similarity and co-occurrence;
 * FSNA similarity enables subsets; a loaded or computed co-occurrence matrix enables subnets.
 * Results live in fields shared by the step methods, and co-occurrence runs on a getCoOccurrence
 * thread that reports back through update. The subset methods group indices by thresholding a
 * similarity matrix, then settle conflicts by votes and run-offs.
 */
package org.vallavik.meta;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.JFloatField;
import org.vallavik.gui.MessageDialog;
import org.vallavik.gui.ScrollText;
import org.vallavik.gui.View;
import org.vallavik.util.ExtensionFilter;
import org.vallavik.util.MatrixTools;
import org.vallavik.util.StringUtilities;
import org.vallavik.util.floatList;
import org.vallavik.util.intList;

/**
 * FsnaGui is its own ActionListener for every button and menu item, and the View that
 * getCoOccurrence calls back. Its DocumentListener callbacks all forward to documentChanged.
 */
public class FsnaGui extends JFrame implements ActionListener, DocumentListener, View{
    /**
     * Constructing the frame is enough to show it, because the constructor ends with
     * setVisible(true); no reference to the frame is kept.
     */
    public static void main(String[]args){
        new FsnaGui();
    }
    /**
     * Base window title; setType appends the method name in parentheses, giving for example
     * 'Network Analysis Utility (FSNA)'.
     */
    private String title="Network Analysis Utility";
    /**
     * Method name set by setType; it is used in the window title and as the default file name that
     * saveText offers.
     */
    private String name;
    /**
     * Method codes stored in type. setType compares against them to choose visible panels, and
     * computeSimilarity compares against them to choose which matrices to pair.
     */
    private static int RDNA=1;
    private static int FSNA=2;
    private static int NODES_BY_FACTORS=3;
    private int type;
    private JButton computeExpTable;
    private JProgressBar progressExpTable;
    /**
     * Worker for the co-occurrence step. startCoOccurence replaces it with a fresh instance before
     * each run, and finishCoOccrrence later reads the matrix from that same instance.
     */
    private getCoOccurrence gCO;
    /**
     * Integer matrix read from the experiment table file. It is null until loaded and again after
     * clearData, and every step starts from it directly or indirectly.
     */
    private int [][]expTable;
    /**
     * Zero-and-one matrix whose row count must equal the experiment table's column count; only the
     * Nodes x Factors similarity reads it.
     */
    private int [][]designMatrix;
    private JPanel des;
    private JButton browseDesign;
    private JProgressBar progressDesign;
    /**
     * expSimilarity is filled for both FSNA and Nodes x Factors, nodeSimilarity only for FSNA;
     * computeSubsets reads both, so it depends on an FSNA run.
     */
    private double [][]nodeSimilarity,expSimilarity;
    private JPanel sim;
    private JProgressBar progressSimilarity;
    private JButton computeSimilarity;
    private ButtonGroup similarity;
    private JRadioButton simple;
    private JRadioButton jaccard;
    /**
     * Read only while the constructor lays out the similarity panel: true places the
     * similarity-type label and radios; false leaves just the progress bar and the Compute button
     * in the panel.
     */
    private boolean showSimilarityType=false;
    /**
     * Square, symmetric integer matrix, either loaded by scanCoOccurrence or produced by gCO;
     * computeSubnets and saveCoOccurrence read it.
     */
    private int [][]coOccurrence;
    private JPanel coO;
    private JButton computeCoOccurance;
    private JProgressBar progressCoOccurance;
    private JPanel subset;
    private JButton computeSubsets;
    /**
     * Threshold read by all three subset methods. In the pairs method only values strictly above
     * it form groups; in the column methods a value equal to it still counts.
     */
    private JFloatField subsetThresh;
    private JProgressBar progressSubsets;
    private ButtonGroup subsetMethod;
    private JRadioButton columnRadio;
    private JRadioButton pairsRadio;
    private JRadioButton columnVotesRadio;
    private JCheckBox verbose;
    /**
     * Read only during layout: false puts the verbose box beside the threshold; true adds the
     * three method radios on their own row and moves verbose below them.
     */
    private boolean showSubsetMethod=false;
    private JPanel subnet;
    private JProgressBar progressSubnets;
    private JButton computeSubnets;
    /**
     * Clique threshold passed to getClique; computeSubnets replaces it with -1 when the field is
     * disabled.
     */
    private JFloatField cliqueThresh;
    /**
     * Termination sum handed to getSubnets; it is used only while the 'sum' radio is selected,
     * otherwise -1 is passed.
     */
    private JFloatField sumField;
    private ButtonGroup termination;
    private ButtonGroup clustering;
    private JRadioButton maxDiff;
    private JRadioButton nDiff;
    private JRadioButton inverseN;
    private JRadioButton sumWeights;
    private JButton saveText;
    private JButton clearText;
    private ScrollText text;
    /**
     * JFileChooser selection modes that chooseFileOnly and chooseFileAndFolders pass on to
     * chooseFile.
     */
    private int filesOnly = JFileChooser.FILES_ONLY;
    private int filesAndFolders = JFileChooser.FILES_AND_DIRECTORIES;
    /**
     * Directory the last approved chooser ended in. It seeds the next chooser, so dialogs reopen
     * where the user left off.
     */
    private File last;
    private String compute="Compute";
    private String ready="Ready...";
    private String done="Done";
    /**
     * Progress bar maxima. Each step here finishes in a single call, so its bar jumps from 0
     * straight to the maximum to show as full.
     */
    private int maxExp=1000;
    private int maxSim=1000;
    private int maxSet=1000;
	/**
	 * Line separator appended after every line written to the text area, and therefore also the
	 * line ending of text saved by saveText.
	 */
	private String newLine;
	/**
	 * Kept as a field, unlike the other separators, so setType can hide it together with the
	 * co-occurrence menu items outside RDNA.
	 */
	private JSeparator menuSep;
	private JMenuItem expTableDialog;
	private JMenuItem menuOpenCoTable;
	private JMenuItem menuSaveCoTable;
	private JMenuItem menuSaveText;
	private JMenuItem menuClearAll;
	private JMenuItem menuExit;
	private JCheckBoxMenuItem menuRDNA;
	private JCheckBoxMenuItem menuFSNA;
	private JCheckBoxMenuItem menuNxF;

    // -----------------------------------------------------------------------------
    public FsnaGui(){

		setTitle(title);

        // Any os.name beginning with 'Win' selects \r\n; every other value selects \n.
        String os=System.getProperty("os.name");
        if(os.startsWith("Win")) newLine="\r\n";
        else newLine="\n";

        gCO=new getCoOccurrence();

        int textSize=12;

        // Despite the field name, this button opens a file: actionPerformed routes it to
        // openExperimentTable. It starts enabled because loading the experiment table is the first
        // step.
        computeExpTable=new JButton("Browse...");
        computeExpTable.addActionListener(this);
        computeExpTable.setEnabled(true);

        progressExpTable=new JProgressBar(0,maxExp);
        progressExpTable.setStringPainted(true);
        progressExpTable.setString(ready);

        // Design loading starts disabled because scanDesignMatrix compares the design against
        // expTable's column count, so an experiment table must be loaded first.
        browseDesign=new JButton(" Browse...");
        browseDesign.addActionListener(this);
        browseDesign.setEnabled(false);

        progressDesign=new JProgressBar(0,maxSim);
        progressDesign.setStringPainted(true);
        progressDesign.setString(ready);

        // This and the other Compute buttons start disabled; the load or compute step that
        // produces their input enables them, and clearData disables them again.
        computeSimilarity=new JButton(compute);
        computeSimilarity.addActionListener(this);
        computeSimilarity.setEnabled(false);

        progressSimilarity=new JProgressBar(0,maxSim);
        progressSimilarity.setStringPainted(true);
        progressSimilarity.setString(ready);

        JLabel simL=new JLabel("Similarity type: ");
        // Simple and Jaccard are mutually exclusive through the similarity ButtonGroup, and Simple
        // starts selected.
        simple=new JRadioButton("Simple",true);
        simple.addActionListener(this);
        jaccard=new JRadioButton("Jaccard",false);
        jaccard.addActionListener(this);
        similarity=new ButtonGroup();
        similarity.add(simple);
        similarity.add(jaccard);

        computeCoOccurance=new JButton(compute);
        computeCoOccurance.addActionListener(this);
        computeCoOccurance.setEnabled(false);

        progressCoOccurance=new JProgressBar(0,maxSim);
        progressCoOccurance.setStringPainted(true);
        progressCoOccurance.setString(ready);

        computeSubsets=new JButton(compute);
        computeSubsets.addActionListener(this);
        computeSubsets.setEnabled(false);

        subsetThresh=new JFloatField(0.5f,textSize);

        JLabel thresholdL=new JLabel("Threshold: ");

        progressSubsets=new JProgressBar(0,maxSet);
        progressSubsets.setStringPainted(true);
        progressSubsets.setString(ready);

        JLabel methodL=new JLabel("Subset method: ");

        // Column is selected initially, so computeSubsets calls computeSubset2 unless the user
        // picks another radio in the subset-method group.
        columnRadio=new JRadioButton("\"Column\"",true);
        columnVotesRadio=new JRadioButton("\"Column (Votes)\"",false);
        pairsRadio=new JRadioButton("\"Pairs\"",false);

        subsetMethod=new ButtonGroup();
        subsetMethod.add(columnRadio);
        subsetMethod.add(columnVotesRadio);
        subsetMethod.add(pairsRadio);

        // Read as 'talkative' by computeSubset2 and computeSubset3, which then log each placement
        // decision to the text area.
        verbose=new JCheckBox("Verbose",false);

        computeSubnets=new JButton(compute);
        computeSubnets.addActionListener(this);
        computeSubnets.setEnabled(false);

        progressSubnets=new JProgressBar(0,maxSet);
        progressSubnets.setStringPainted(true);
        progressSubnets.setString(ready);

        JLabel cliqueL=new JLabel("Clique threshold  ");
        // Default clique threshold of 0.001, passed to getClique unless the field is disabled.
        cliqueThresh=new JFloatField(0.001f,textSize);

        JLabel terminationL=new JLabel("Clique termination  ");
        maxDiff=new JRadioButton("clique max",true);
        nDiff=new JRadioButton("average co-occurrence",false);

        JLabel clusterL=new JLabel("Cluster termination ");
        // 1/N starts selected; while it is selected, computeSubnets passes -1 to getSubnets
        // instead of sumField's value.
        inverseN=new JRadioButton("1/N",true);
        sumWeights=new JRadioButton("sum: ",false);
        sumField=new JFloatField(0.99f,textSize);

        termination=new ButtonGroup();
        termination.add(maxDiff);
        termination.add(nDiff);

        clustering=new ButtonGroup();
        clustering.add(inverseN);
        clustering.add(sumWeights);

        text=new ScrollText("");
        text.setRows(20);

        saveText=new JButton("Save text");
        saveText.addActionListener(this);

        clearText=new JButton("Clear text");
        clearText.addActionListener(this);

        // --- [ end of bean declaration ] -------------------------------------------

        if ("Mac OS X".equals(System.getProperty("os.name")))
            last=null;
        else
            last=new File(".");

        // GridBagLayout copies the constraints on each add, so one GridBagConstraints is reused
        // across all panels. Every field set for the previous add carries into the next, which is
        // why each block below resets gridx, gridy, gridwidth and weightx before adding.
        GridBagConstraints grid=new GridBagConstraints();
        grid.insets=new Insets(1,1,1,1);
        grid.fill=GridBagConstraints.BOTH;
        grid.anchor=GridBagConstraints.NORTHWEST;
        grid.weightx=1;
        grid.weighty=0;
        grid.gridwidth=1;
        grid.gridheight=1;

        // [ exp table panel ] --------------------------------------------------------
        JPanel exp=new JPanel(new GridBagLayout());
        // The experiment table panel puts the progress bar in column 0 with weightx 10 and the
        // button in column 1 with weightx 0, so any extra width goes to the bar.
        TitledBorder border=BorderFactory.createTitledBorder("Experiment Table");
        exp.setBorder(border);

        grid.insets=new Insets(1,1,1,1);

        grid.gridwidth=1;
        grid.weightx=0;
        grid.gridx=1;
        grid.gridy=0;
        exp.add(computeExpTable,grid);

        grid.gridx=0;
        grid.gridy=0;
        grid.weightx=10;
        grid.gridwidth=1;
        exp.add(progressExpTable,grid);

        // [ design panel ] -----------------------------------------------------------
        des=new JPanel(new GridBagLayout());
        // Same layout as the experiment panel: the bar takes the width and the browse button sits
        // at the right edge.
        border=BorderFactory.createTitledBorder("Design Matrix");
        des.setBorder(border);

        grid.gridwidth=1;
        grid.gridy=0;
        grid.gridx=0;
        grid.weightx=10;
        des.add(progressDesign,grid);

        grid.gridx=1;
        grid.weightx=0;
        des.add(browseDesign,grid);

        // [ similarity panel ] -------------------------------------------------------
        sim=new JPanel(new GridBagLayout());
        border=BorderFactory.createTitledBorder("Similarity Matrix");
        sim.setBorder(border);

        grid.gridx=0;
        grid.gridy=0;
        // Only when showSimilarityType is true are the label and radios placed, followed by a
        // spacer row; otherwise the radio buttons exist and keep their default selection but are
        // not shown.
        if(showSimilarityType){
            grid.weightx=1;
            grid.gridwidth=1;
            sim.add(simL,grid);
            grid.gridx=1;
            grid.gridwidth=1;
            grid.weightx=10;
            sim.add(simple,grid);
            grid.weightx=1;
            grid.gridx=2;
            grid.gridwidth=2;
            sim.add(jaccard,grid);
            grid.gridy=2;
            grid.gridx=0;
            grid.gridwidth=1;
            grid.weightx=10;
            // One empty panel per column in row 2 gives each of the four columns weightx 10, so
            // the radios above spread evenly across the panel.
            sim.add(new JPanel(),grid);
            grid.gridx=1;
            sim.add(new JPanel(),grid);
            grid.gridx=2;
            sim.add(new JPanel(),grid);
            grid.gridx=3;
            sim.add(new JPanel(),grid);
        }
        // Row 3 is used whether or not rows 0 to 2 hold components; GridBagLayout gives empty rows
        // no height, so the bar and button end up at the top when the radios are absent.
        grid.gridy=3;
        grid.gridx=0;
        grid.weightx=10;
        grid.gridwidth=3;
        sim.add(progressSimilarity,grid);
        grid.gridx=3;
        grid.gridwidth=1;
        grid.weightx=0;
        sim.add(computeSimilarity,grid);

        // [ co-occurence panel ] -----------------------------------------------------
        coO=new JPanel(new GridBagLayout());
        border=BorderFactory.createTitledBorder("Co-Occurence Matrix");
        coO.setBorder(border);

        grid.gridy=3;
        grid.gridx=0;
        grid.weightx=10;
        grid.gridwidth=3;
        coO.add(progressCoOccurance,grid);
        grid.gridx=3;
        grid.gridwidth=1;
        grid.weightx=0;
        coO.add(computeCoOccurance,grid);

        // [ subset panel ] -----------------------------------------------------------
        subset=new JPanel(new GridBagLayout());
        border=BorderFactory.createTitledBorder("Subsets");
        subset.setBorder(border);

        grid.gridx=0;
        grid.gridy=0;
        grid.gridwidth=1;
        grid.weightx=1;
        subset.add(thresholdL,grid);

        grid.gridx=1;
        grid.weightx=10;
        grid.gridwidth=2;
        subset.add(subsetThresh,grid);

        grid.gridwidth=1;
        grid.weightx=1;
        // With the method radios hidden, verbose sits in column 3 of the threshold row; otherwise
        // it gets row 3 spanning three columns under the radios, followed by a spacer row.
        if(!showSubsetMethod){
            grid.gridx=3;
            subset.add(verbose,grid);
        }else{
            grid.gridy=2;
            grid.gridx=0;
            subset.add(methodL,grid);
            grid.weightx=10;
            grid.gridx=1;
            subset.add(pairsRadio,grid);
            grid.gridx=2;
            subset.add(columnRadio,grid);
            grid.gridx=3;
            subset.add(columnVotesRadio,grid);
            grid.gridy=3;
            grid.gridwidth=3;
            grid.weightx=10;
            grid.gridx=1;
            subset.add(verbose,grid);
            grid.gridy=4;
            grid.gridx=0;
            grid.gridwidth=1;
            subset.add(new JPanel(),grid);
            grid.gridx=1;
            subset.add(new JPanel(),grid);
            grid.gridx=2;
            subset.add(new JPanel(),grid);
            grid.gridx=3;
            subset.add(new JPanel(),grid);
        }
        // Row 5 keeps the bar and button below every optional row in either layout.
        grid.gridy=5;
        grid.gridx=0;
        grid.weightx=10;
        grid.gridwidth=3;
        subset.add(progressSubsets,grid);
        grid.gridx=3;
        grid.gridwidth=1;
        grid.weightx=0;
        subset.add(computeSubsets,grid);

        // [ subnet panel ] -----------------------------------------------------------
        subnet=new JPanel(new GridBagLayout());
        border=BorderFactory.createTitledBorder("Subnets");
        subnet.setBorder(border);

        // Rows 0 to 2 of the subnet panel hold the clique threshold, the clique-termination radios
        // and the cluster-termination radios with the sum field; row 3 is a spacer and row 4 the
        // bar and button.
        grid.gridx=0;
        grid.gridy=0;
        grid.gridwidth=1;
        subnet.add(cliqueL,grid);
        grid.gridx=1;
        grid.gridwidth=2;
        grid.weightx=10;
        subnet.add(cliqueThresh,grid);
        grid.gridx=0;
        grid.gridy=1;
        grid.weightx=1;
        grid.gridwidth=1;
        subnet.add(terminationL,grid);
        grid.gridx=1;
        grid.weightx=10;
        grid.gridwidth=1;
        subnet.add(maxDiff,grid);
        grid.weightx=1;
        grid.gridx=2;
        grid.gridwidth=2;
        subnet.add(nDiff,grid);

        grid.gridx=0;
        grid.gridy=2;
        grid.weightx=1;
        grid.gridwidth=1;
        subnet.add(clusterL,grid);
        grid.gridx=1;
        grid.weightx=10;
        grid.gridwidth=1;
        subnet.add(inverseN,grid);
        grid.weightx=1;
        grid.gridx=2;
        subnet.add(sumWeights,grid);
        grid.gridx=3;
        grid.weightx=10;
        subnet.add(sumField,grid);

        // Empty panels in every column keep the four columns at weightx 10 so the radios and the
        // sum field line up across rows.
        grid.gridy=3;
        grid.gridx=0;
        grid.gridwidth=1;
        subnet.add(new JPanel(),grid);
        grid.gridx=1;
        subnet.add(new JPanel(),grid);
        grid.gridx=2;
        subnet.add(new JPanel(),grid);
        grid.gridx=3;
        subnet.add(new JPanel(),grid);

        grid.gridy=4;
        grid.gridx=0;
        grid.weightx=10;
        grid.gridwidth=3;
        subnet.add(progressSubnets,grid);
        grid.gridx=3;
        grid.gridwidth=1;
        grid.weightx=0;
        subnet.add(computeSubnets,grid);

        // [ clear/save text panel ] --------------------------------------------------
        JPanel textButtons=new JPanel(new GridBagLayout());

        grid.weightx=0;
        grid.weighty=0;

        grid.gridx=0;
        grid.gridy=0;
        // A right inset of 20 on Clear and a left inset of 20 on Save leave 40 pixels between the
        // two buttons, with 5 at the outer edges.
        grid.insets=new Insets(2,5,2,20);
        textButtons.add(clearText,grid);

        grid.gridx=1;
        grid.insets=new Insets(2,20,2,5);
        textButtons.add(saveText,grid);

        // [ main panel ] -------------------------------------------------------------
        JPanel main=new JPanel(new GridBagLayout());
        // Insets, fill and weights are set again because the button panel above changed them.
        grid.insets=new Insets(1,1,1,1);
        grid.fill=GridBagConstraints.BOTH;
        grid.weightx=1;
        grid.weighty=0;

        grid.gridx=0;
        grid.gridy=0;
        main.add(exp,grid);
        grid.gridy=1;
        main.add(des,grid);
        grid.gridy=2;
        main.add(sim,grid);
        grid.gridy=3;
        main.add(coO,grid);
        grid.gridy=4;
        main.add(subset,grid);
        grid.gridy=5;
        main.add(subnet,grid);

        // The text area gets weighty 100 against 1 for the button row and 0 for the step panels,
        // so nearly all vertical slack goes to the text.
        grid.weighty=100;
        grid.gridy=6;
        main.add(text,grid);
        grid.weighty=1;
        grid.gridy=7;
        main.add(textButtons,grid);

        setContentPane(main);

        // EXIT_ON_CLOSE ends the JVM when the window's close box is used; the Quit menu item calls
        // dispose instead.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // setMenu must run before setType, because setType toggles menu items that setMenu
        // creates; called the other way round, those fields would still be null.
        setMenu();

        setType(FSNA);

        // pack lays out the components, then setSize overrides the packed size with a fixed 420 by
        // 800; centerScreen must follow setSize because it centres using the current size.
        pack();

        setSize(420,800);
        centerScreen(this);
        setVisible(true);
    }
    
    // -----------------------------------------------------------------------------
    public void setCentered(Component c){
        // Places c so its centre matches this frame's centre, then clamps to the screen. Example:
        // a frame at (750,140) sized 420x800 and c sized 300x200 give x = 750 + (420-300)/2 = 810
        // and y = 140 + (800-200)/2 = 440.
        int x=getLocation().x+((getSize().width-c.getSize().width)/2);
        int y=getLocation().y+((getSize().height-c.getSize().height)/2);
        setCoordinates(c,x,y);
    }
    
    // -----------------------------------------------------------------------------
    private void setCoordinates(Component c,int x,int y){
        // Upper limits are applied before lower ones. When c is larger than the screen the limit
        // goes negative, and the final checks push the coordinate back to 0, so the top-left
        // corner stays on screen.
        int min=0, width=getToolkit().getScreenSize().width-c.getSize().width;
        int height=getToolkit().getScreenSize().height-c.getSize().height;

        if(x>width)
            x=width;
        if(y>height)
            y=height;
        if(x<min)
            x=min;
        if(y<min)
            y=min;

        c.setLocation(x,y);
    }

    // -----------------------------------------------------------------------------
    private void setMenu(){

        JMenuBar menu=new JMenuBar();

        // Each item is registered with this frame, and actionPerformed tells the items apart by
        // comparing the event source with these fields.
        expTableDialog=new JMenuItem("Convert to Experiment Table...");
        expTableDialog.addActionListener(this);

        menuOpenCoTable=new JMenuItem("Open Co-Occurrence Table...");
        menuOpenCoTable.addActionListener(this);

        menuSaveCoTable=new JMenuItem("Save Co-Occurrence Table...");
        menuSaveCoTable.addActionListener(this);

		menuSep=new JSeparator();

        menuSaveText=new JMenuItem("Save Text...");
        menuSaveText.addActionListener(this);

        menuClearAll=new JMenuItem("Clear All");
        menuClearAll.addActionListener(this);

        menuExit=new JMenuItem("Quit");
        menuExit.addActionListener(this);

        // The three method items are plain check boxes with no ButtonGroup; setType keeps one
        // checked by setting each item from the current type.
        menuRDNA=new JCheckBoxMenuItem("RDNA",false);
        menuRDNA.addActionListener(this);

		menuFSNA=new JCheckBoxMenuItem("FSNA",true);
		menuFSNA.addActionListener(this);

		// Created checked, but the constructor's setType(FSNA) call unchecks it before the window
		// appears.
		menuNxF=new JCheckBoxMenuItem("Nodes x Factors",true);
		menuNxF.addActionListener(this);

		JMenu menu_pref=new JMenu("Methods");
		menu_pref.add(menuRDNA);
		menu_pref.add(menuFSNA);
		menu_pref.add(menuNxF);

        JMenu menu_file=new JMenu("File");
        menu_file.add(expTableDialog);
		menu_file.add(new JSeparator());
        menu_file.add(menuOpenCoTable);
        menu_file.add(menuSaveCoTable);
		menu_file.add(menuSep);
        menu_file.add(menuClearAll);

		// The Quit item and its separator are added only when os.name is not exactly 'Mac OS X';
		// there, quitting is left to the window close box.
		if(!System.getProperty("os.name").equals("Mac OS X")){
			menu_file.add(new JSeparator());
			menu_file.add(menuExit);
		}

		// The shortcut modifier is Command where os.name starts with 'Mac' and Ctrl elsewhere; for
		// example Ctrl+2 selects FSNA and Ctrl+Delete clears everything on other systems.
		int meta;
		if(System.getProperty("os.name").startsWith("Mac"))
			meta=InputEvent.META_MASK;
		else
			meta=InputEvent.CTRL_MASK;

        expTableDialog.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,meta));
        menuClearAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,meta));
        menuExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,meta));
		menuRDNA.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,meta));
		menuFSNA.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,meta));
		menuNxF.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3,meta));

        menu.add(menu_file);
		menu.add(menu_pref);

        setJMenuBar(menu);
    }
    
    // -----------------------------------------------------------------------------
    public void update(String name){
    // -----------------------------------------------------------------------------
        if("coOccurrence".equals(name))
            finishCoOccrrence();
    }

    // -----------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e){
    // -----------------------------------------------------------------------------
        Object o=e.getSource();

		// The checks are independent ifs rather than an else chain; each source is compared
		// against distinct components, so one event reaches one action.
		if(o.equals(expTableDialog))
			new ExperimentTableDialog(this);

        if(o.equals(menuOpenCoTable))
            openCoOccurrence();

        if(o.equals(menuSaveCoTable))
            saveCoOccurrence();

        if(o.equals(browseDesign))
            openDesign();

        // The non-short-circuit | evaluates both equals calls; either the Save Text menu item or
        // the Save text button leads to saveText.
        if(o.equals(menuSaveText) | o.equals(saveText))
            saveText();

        if(o.equals(clearText))
            clearText();

        if(o.equals(menuClearAll))
            clearAll();

		if(o.equals(menuExit))
            quit();

        if(computeExpTable.equals(o))
            openExperimentTable();

        if(computeSimilarity.equals(o))
            computeSimilarity();

        if(computeCoOccurance.equals(o))
            startCoOccurence();

        if(computeSubsets.equals(o))
            computeSubsets();

        if(computeSubnets.equals(o))
            computeSubnets();

		// Choosing a method from the menu calls setType even when it is the current method, so all
		// loaded data is cleared either way.
		if(menuRDNA.equals(o))
			setType(RDNA);

        if(menuFSNA.equals(o))
            setType(FSNA);

		if(menuNxF.equals(o))
			setType(NODES_BY_FACTORS);
	}

    // -----------------------------------------------------------------------------
    public void setType(int i){
    // -----------------------------------------------------------------------------
		clearAll();

		// clearAll runs before the switch, so no matrix from one method carries into another; a
		// co-occurrence table loaded under RDNA is dropped on switching to FSNA and must be loaded
		// again after switching back.
		type=i;

		// A code other than the three constants leaves name unchanged, and then none of the three
		// menu items ends up checked.
		if(type==RDNA) name="RDNA";
		if(type==FSNA) name="FSNA";
		if(type==NODES_BY_FACTORS) name="Nodes x Factors";

		setTitle(title+" ("+name+")");

        // Visibility by method: RDNA shows the co-occurrence and subnet panels and the
        // co-occurrence menu items; FSNA shows similarity and subsets; Nodes x Factors shows
        // similarity and the design matrix. The experiment table panel is always visible.
        menuOpenCoTable.setVisible(type==RDNA);
        menuSaveCoTable.setVisible(type==RDNA);
		menuSep.setVisible(type==RDNA);

		menuRDNA.setSelected(type==RDNA);
		coO.setVisible(type==RDNA);
		subnet.setVisible(type==RDNA);

		menuFSNA.setSelected(type==FSNA);
		sim.setVisible(type==FSNA || type==NODES_BY_FACTORS);
		subset.setVisible(type==FSNA);

		menuNxF.setSelected(type==NODES_BY_FACTORS);
		des.setVisible(type==NODES_BY_FACTORS);
    }
 
    // -----------------------------------------------------------------------------
    public void changedUpdate(DocumentEvent e){documentChanged(e);}
    public void removeUpdate(DocumentEvent e){documentChanged(e);}
    public void insertUpdate(DocumentEvent e){documentChanged(e);}
    public void documentChanged(DocumentEvent e){}

    // -----------------------------------------------------------------------------
    public void centerScreen(Component c) {
    // -----------------------------------------------------------------------------
        int screen_w=getToolkit().getScreenSize().width;
        // Centres c on the whole screen using its current size, with no clamping. A 1920x1080
        // screen and a 420x800 window give ((1920-420)/2, (1080-800)/2) = (750, 140).
        int screen_h=getToolkit().getScreenSize().height;
        int w=c.getSize().width;
        int h=c.getSize().height;
        c.setLocation((screen_w-w)/2,(screen_h-h)/2);
    }

    // -----------------------------------------------------------------------------
    public void quit(){
    // -----------------------------------------------------------------------------
        dispose();
    }

    // -----------------------------------------------------------------------------
    public File chooseFileOnly(String title,String file,String ext,String button){
    // -----------------------------------------------------------------------------
        return chooseFile(title,file,ext,filesOnly,button);
    }

    // -----------------------------------------------------------------------------
    public File chooseFileAndFolders(String title,String file,String ext,String button){
    // -----------------------------------------------------------------------------
        return chooseFile(title,file,ext,filesAndFolders,button);
    }

    // -----------------------------------------------------------------------------
    private File chooseFile(String title,String file,String ext,int files,String button){
    // -----------------------------------------------------------------------------
        JFileChooser j=new JFileChooser();
        j.setDialogTitle(title);

        String desc;
        // Only .txt and .hdr get a named description; any other extension is described
        // generically, so '.csv' shows as 'Other files (.csv)'.
        if(ext.equals(".txt"))
            desc="Text files (.txt)";
        else if(ext.equals(".hdr"))
            desc="Analyze Image (.hdr)";
        else desc="Other files ("+ext+")";

        j.setFileFilter(new ExtensionFilter(ext,desc));
        // last is null on Mac OS X until a dialog is approved, and the chooser then falls back to
        // its default directory.
        j.setCurrentDirectory(last);

        // The path is the starting directory plus '/' plus the suggested name, so './design.txt'
        // is looked up inside that directory; the name is preselected only if such a file already
        // exists there.
        File selected=new File(j.getCurrentDirectory().getAbsolutePath()+"/"+file);
        if(selected.exists())
            j.setSelectedFile(new File(file));

        j.setMultiSelectionEnabled(false);
        j.setFileSelectionMode(files);
        j.setApproveButtonText(button);

        int result;
        // The button text also chooses the dialog kind: exactly 'Save' opens a save dialog, and
        // any other text opens an open dialog.
        if("Save".equals(button))
            result=j.showSaveDialog(this);
        else
            result=j.showOpenDialog(this);

        // Cancelling, closing the dialog or an error all return null, and last keeps its previous
        // value.
        if(result!=JFileChooser.APPROVE_OPTION)
            return null;

        selected=j.getSelectedFile();
        // The directory is remembered only after approval, so a cancelled dialog does not move the
        // next starting point.
        last=j.getCurrentDirectory();

        return selected;
    }

    // -----------------------------------------------------------------------------
    public void openExperimentTable(){
    // -----------------------------------------------------------------------------
        File f=chooseFile("Open Experiment Table","./experimentTable.txt",".txt",filesOnly,"Open");
        if(f==null)
            return;

        // Existence is checked because a name typed into the open dialog is returned even when no
        // such file exists; the user gets an error dialog instead of a failed read.
        if(!f.exists()){
            MessageDialog m=new MessageDialog(this);
            String title="File does not exist";
            String msg="Could not find foci list: "+f.getName();
            m.setIconError();
            m.setOneButton(title,msg,MessageDialog.OKAY,true);
            return;
        }

        scanExperimentTable(f);
    }

    // -----------------------------------------------------------------------------
    public void openDesign(){
    // -----------------------------------------------------------------------------
        File f=chooseFile("Open Design Matrix","./design.txt",".txt",filesOnly,"Open");
        if(f==null)
            return;

        if(!f.exists()){
            MessageDialog m=new MessageDialog(this);
            String title="File does not exist";
            String msg="Could not find design matrix: "+f.getName();
            m.setIconError();
            m.setOneButton(title,msg,MessageDialog.OKAY,true);
            return;
        }

        scanDesignMatrix(f);
    }

    // -----------------------------------------------------------------------------
    public void openCoOccurrence(){
    // -----------------------------------------------------------------------------
        File f=chooseFile("Open CoOccurrence","./coOccurrence.txt",".txt",filesOnly,"Open");
        if(f==null)
            return;

        if(!f.exists()){
            MessageDialog m=new MessageDialog(this);
            String title="File does not exist";
            String msg="Could not find co-occurence table: "+f.getName();
            m.setIconError();
            m.setOneButton(title,msg,MessageDialog.OKAY,true);
            return;
        }

        scanCoOccurrence(f);
    }

    // -----------------------------------------------------------------------------
    public void saveText(){
    // -----------------------------------------------------------------------------
        File f=chooseFile("Save Text",name+".txt",".txt",filesOnly,"Save");
        // The default name comes from the current method, so the dialog offers 'FSNA.txt',
        // 'RDNA.txt' or 'Nodes x Factors.txt'.
        if(f==null)
            return;

        String path=f.getAbsolutePath();

        try{
            // PrintWriter does not throw on write failures, so this catch mainly reports failure
            // to open the file, such as a missing directory or denied access; the dialog shows the
            // exception text.
            FileOutputStream file_out=new FileOutputStream(path);
            PrintWriter out=new PrintWriter(file_out);
            out.print(text.getText());
            out.flush();
            out.close();
        }catch(Exception e){
            MessageDialog msg=new MessageDialog(this);
            msg.setIconError();

            String title="Error Occured";
            String message=e.toString();
            msg.setOneButton(title,message,MessageDialog.OKAY,false);

            return;
        }
    }

    // -----------------------------------------------------------------------------
    public void clearText(){
    // -----------------------------------------------------------------------------
        text.setText("");
    }

    // -----------------------------------------------------------------------------
    public void clearAll(){
    // -----------------------------------------------------------------------------
        text.setText("");
        // clearData resets matrices and controls; the text is cleared here separately so that
        // clearText can empty the log without touching any loaded data.
        clearData();
    }

    // -----------------------------------------------------------------------------
    private void clearData(){
    // -----------------------------------------------------------------------------
        expTable=null;

        // Returns every step to its initial state: only the experiment table button is enabled,
        // all bars read 'Ready...' at 0, and the stored matrices are dropped so a later step
        // cannot run on stale input.
        computeExpTable.setEnabled(true);
        progressExpTable.setValue(0);
        progressExpTable.setString(ready);

        designMatrix=null;

        browseDesign.setEnabled(false);
        progressDesign.setValue(0);
        progressDesign.setString(ready);

        nodeSimilarity=null;
        expSimilarity=null;
        computeSimilarity.setEnabled(false);
        progressSimilarity.setValue(0);
        progressSimilarity.setString(ready);

        coOccurrence=null;
        computeCoOccurance.setEnabled(false);
        progressCoOccurance.setValue(0);
        progressCoOccurance.setString(ready);

        // No subset or subnet result is stored, so only their controls are reset.
        computeSubsets.setEnabled(false);
        progressSubsets.setValue(0);
        progressSubsets.setString(ready);

        computeSubnets.setEnabled(false);
        progressSubnets.setValue(0);
        progressSubnets.setString(ready);
    }

    // -----------------------------------------------------------------------------
    public void scanExperimentTable(File f){
    // -----------------------------------------------------------------------------
        boolean showNonBinaryError=false;

        // The file is read as rows of string tokens and converted to an integer matrix; a null
        // result means it could not be read as integers, and the user is told.
        String [][] scanned=StringUtilities.scanLines(f);
        expTable=MatrixTools.getIntegerMatrix(scanned);

        if(expTable==null){
            MessageDialog mb=new MessageDialog(this);

            String title="Unable to find integer matrix";
            String msg="Couldn't read a matrix of integers in that file.";

            mb.setIconError();
            mb.setOneButton(title,msg,MessageDialog.OKAY,true);
            return;
        }

        if(!MatrixTools.isBoolean(expTable) && showNonBinaryError){
            MessageDialog mb=new MessageDialog(this);

            String title="Unable to read boolean matrix";
            String msg="Experiment table should be composed exclusively of zeros and ones.";

            mb.setIconError();
            mb.setOneButton(title,msg,MessageDialog.OKAY,true);
            return;
        }

        // The accepted table is echoed into the text area row by row and followed by a blank line,
        // the pattern every step uses for its output.
        String [] current=MatrixTools.toString(expTable);

        text.appendText("experiment table:"+newLine);
        for(int i=0;i<current.length;i++)
            text.appendText(current[i]+newLine);
        text.appendText(newLine);

        // Setting the bar to maxExp fills it, and the label shows the file name, for example
        // 'Loaded experimentTable.txt'.
        progressExpTable.setValue(maxExp);
        progressExpTable.setString("Loaded "+f.getName());

        // These three steps need only the experiment table; which of them the user can reach
        // depends on the panels setType made visible.
        browseDesign.setEnabled(true);
        computeSimilarity.setEnabled(true);
        computeCoOccurance.setEnabled(true);
    }

    // -----------------------------------------------------------------------------
    public void scanCoOccurrence(File f){
    // -----------------------------------------------------------------------------
        
        String [][]scanned=StringUtilities.scanLines(f);
        coOccurrence=MatrixTools.getIntegerMatrix(scanned);

        if(coOccurrence==null){
            MessageDialog mb=new MessageDialog(this);

            String title="Unable to find integer matrix";
            String msg="Couldn't read a matrix of integers in that file.";

            mb.setIconError();
            mb.setOneButton(title,msg,MessageDialog.OKAY,true);
            return;
        }

        // The square and symmetric checks each set coOccurrence back to null before returning, so
        // computeSubnets and saveCoOccurrence never see a rejected matrix.
        if(!MatrixTools.isSquare(coOccurrence)){
            MessageDialog m=new MessageDialog(this);
            String title="Matrix is not square";
            String msg="The CoOccurrence matrix must be square.";
            m.setIconError();
            m.setOneButton(title,msg,MessageDialog.OKAY,true);
            coOccurrence=null;
            return;
        }

        if(!MatrixTools.isSymmetric(coOccurrence)){
            MessageDialog m=new MessageDialog(this);
            String title="Matrix is not symmetric";
            String msg="The CoOccurrence matrix must be symmetric.";
            m.setIconError();
            m.setOneButton(title,msg,MessageDialog.OKAY,true);
            coOccurrence=null;
            return;
        }

        String [] current=MatrixTools.toString(coOccurrence);

        text.appendText("co-occurrence table:"+newLine);
        for(int i=0;i<current.length;i++)
            text.appendText(current[i]+newLine);
        text.appendText(newLine);

        progressCoOccurance.setValue(maxSim);
        progressCoOccurance.setString("Loaded "+f.getName());

        // A valid file enables subnets directly, so RDNA can start from a saved co-occurrence
        // table without loading an experiment table.
        computeSubnets.setEnabled(true);
    }

    // -----------------------------------------------------------------------------
    public void scanDesignMatrix(File f){
    // -----------------------------------------------------------------------------
        String [][]scanned=StringUtilities.scanLines(f);
        designMatrix=MatrixTools.getIntegerMatrix(scanned);

        if(designMatrix==null){
            MessageDialog mb=new MessageDialog(this);

            String title="Unable to find integer matrix";
            String msg="Couldn't read a matrix of integers in that file.";

            mb.setIconError();
            mb.setOneButton(title,msg,MessageDialog.OKAY,true);
            return;
        }

        if(!MatrixTools.isBoolean(designMatrix)){
            MessageDialog mb=new MessageDialog(this);

            String title="Unable to read boolean matrix";
            String msg="Design matrix should be composed exclusively of zeros and ones.";

            mb.setIconError();
            mb.setOneButton(title,msg,MessageDialog.OKAY,true);
            designMatrix=null;
            return;
        }

        // expTable is non-null here because the browse button is enabled only after
        // scanExperimentTable succeeds, and clearData disables it again. Example: an experiment
        // table of 6 rows by 4 columns needs a design matrix with 4 rows, while the design's
        // column count is free.
        if(designMatrix.length!=expTable[0].length){
            MessageDialog mb=new MessageDialog(this);

            String title="Does not match Experiment Table";
            String msg="The number of rows in the design matrix must match";
                msg+=" the number of columns in the experiment table.";

            mb.setIconError();
            mb.setOneButton(title,msg,MessageDialog.OKAY,true);
            // A matrix that fails the size check is cleared, so similarity never sees mismatched
            // dimensions. A matrix that fails the zeros-and-ones check above is cleared too.
            designMatrix=null;
            return;
        }

        String [] current=MatrixTools.toString(designMatrix);

        text.appendText("design matrix:"+newLine);
        for(int i=0;i<current.length;i++)
            text.appendText(current[i]+newLine);
        text.appendText(newLine);

        progressDesign.setValue(maxSim);
        progressDesign.setString("Loaded "+f.getName());
        // Loading the design enables similarity, which for Nodes x Factors returns without output
        // while designMatrix is null.
        computeSimilarity.setEnabled(true);
    }

    // -----------------------------------------------------------------------------
    public void computeSimilarity(){
    // -----------------------------------------------------------------------------

        if(expTable==null || expTable.length<=0)
            return;

		int [][] first;
		int [][] second;
		// FSNA pairs the transposed table with the table itself; Nodes x Factors pairs the table
		// with the design matrix; any other method, RDNA included, returns. Example: a 6x4
		// experiment table in Nodes x Factors is paired with a 4xk design matrix, and the two
		// share the dimension of 4.
		if(type==FSNA){
			first=MatrixTools.transpose(expTable);
			second=expTable;
		}else if(type==NODES_BY_FACTORS){
			if(designMatrix==null) return;
			first=expTable;
			second=designMatrix;
		}else return;

        boolean useZeros;
        // Simple passes true and Jaccard false as the useZeros argument to MatrixTools.similar.
        useZeros=simple.isSelected();

        expSimilarity=MatrixTools.similar(first,second,useZeros);
        String [] strings=MatrixTools.toString(expSimilarity,5);

        if(type==FSNA)
            text.appendText("Similarity matrix for experiments:"+newLine);
		if(type==NODES_BY_FACTORS)
			text.appendText("Similarity for nodes by factors:"+newLine);

        for(int i=0;i<strings.length;i++)
            text.appendText(strings[i]+newLine);
        text.appendText(newLine);

		// Nodes x Factors stops after one matrix, so its bar stays at 'Ready...' and Subsets stays
		// disabled; the subset panel is hidden in that mode anyway.
		if(type==NODES_BY_FACTORS) return;

        // FSNA computes a second matrix with the arguments swapped and stores it as
        // nodeSimilarity, because computeSubsets groups both experiments and nodes.
        nodeSimilarity=MatrixTools.similar(second,first,useZeros);
        strings=MatrixTools.toString(nodeSimilarity,5);

        text.appendText("Similarity matrix for nodes:"+newLine);
        for(int i=0;i<strings.length;i++)
            text.appendText(strings[i]+newLine);
        text.appendText(newLine);

        progressSimilarity.setValue(maxSim);
        progressSimilarity.setString(done);

        computeSubsets.setEnabled(true);
    }

    // -----------------------------------------------------------------------------
    public void startCoOccurence(){
    // -----------------------------------------------------------------------------
        if(expTable==null || expTable.length<=0)
            return;

        // The view is registered before start so the worker can report back through update.
        // Co-occurrence is computed on gCO's side, and its results arrive through
        // finishCoOccrrence.
        // A thread starts only once, so each computation gets a new one.
        gCO=new getCoOccurrence();
        gCO.setView(this);
        gCO.init(expTable);
        gCO.start();
    }

    // -----------------------------------------------------------------------------
    public void finishCoOccrrence(){
    // -----------------------------------------------------------------------------
        coOccurrence=gCO.getMatrix();
        // Reached through update once the worker reports 'coOccurrence'. The matrix is echoed, the
        // bar is filled and subnets are enabled, just as after loading a file.
        String [] strings=MatrixTools.toString(coOccurrence);
        text.appendText("Co-Occurence table:"+newLine);
        for(int i=0;i<strings.length;i++)
            text.appendText(strings[i]+newLine);
        text.appendText(newLine);
        progressCoOccurance.setValue(maxSim);
        progressCoOccurance.setString(done);

        computeSubnets.setEnabled(true);
    }

    // -----------------------------------------------------------------------------
    private void computeSubsets(){
    // -----------------------------------------------------------------------------
        String s;
        ArrayList<intList>subsets;
        boolean pairs,columns,votes;

        // The subset-method ButtonGroup started with Column selected, so one of the three flags is
        // true and one method fills subsets.
        pairs=pairsRadio.isSelected();
        columns=columnRadio.isSelected();
        votes=columnVotesRadio.isSelected();
        subsets=null;

        // The chosen method runs on the experiment similarity and then on the node similarity,
        // producing a separate list of groups for each.
        if(pairs) subsets=computeSubset(expSimilarity);
        if(columns) subsets=computeSubset2(expSimilarity);
        if(votes) subsets=computeSubset3(expSimilarity);

        s="Experiment subsets:"+newLine;

        for(int i=0;i<subsets.size();i++){
            // Groups are numbered from 1 in the output, and their members are printed with
            // toStringPlusOne.
            s+="Subset #"+(i+1)+newLine;
            intList list=subsets.get(i);
            s+=list.toStringPlusOne()+newLine;
        }
        text.appendText(s+newLine);
        subsets=null;

        if(pairs) subsets=computeSubset(nodeSimilarity);
        if(columns) subsets=computeSubset2(nodeSimilarity);
        if(votes) subsets=computeSubset3(nodeSimilarity);

        s=newLine+"Node subsets:"+newLine;

        for(int i=0;i<subsets.size();i++){
            s+="Subset #"+(i+1)+newLine;
            intList list=subsets.get(i);
            s+=list.toStringPlusOne()+newLine;
        }
        text.appendText(s+newLine);

        progressSubsets.setValue(maxSet);
        progressSubsets.setString(done);
    }

    // -----------------------------------------------------------------------------
    private ArrayList<intList> computeSubset(double [][]similarity){
    // -----------------------------------------------------------------------------
        boolean debug=false;

        // Works on a copy so the stored similarity stays unchanged; zeroing the diagonal and lower
        // triangle leaves each unordered pair once, as (i,j) with i<j.
        double [][]copy=MatrixTools.copy(similarity);

        for(int i=0;i<copy.length;i++)
            for(int j=0;j<copy[i].length;j++)
                if(i>=j)
                    copy[i][j]=0.0d;

        ArrayList<int[]>current=new ArrayList<int[]>();
        ArrayList<intList>subsets=new ArrayList<intList>();
        double thresh=subsetThresh.getFloat(),max;

        // for each group of similar subjects

        while(true){
            // find the biggest similarity

            max=thresh;
            current.clear();

            // Each round collects every pair holding the largest remaining value. Values equal to
            // the threshold are collected while max is still thresh, but then max==thresh ends the
            // loop, so only values strictly above the threshold form groups.
            for(int i=0;i<copy.length;i++)
                for(int j=0;j<copy[i].length;j++){
                    if(copy[i][j]<max)
                        continue;
                    if(copy[i][j]>max){
                        max=copy[i][j];
                        current.clear();
                    }
                    current.add(new int[]{i,j});
                }

            // Example with threshold 0.5: values 0.9 at (0,1) and (1,2) and 0.7 at (0,3) take
            // three rounds. 0.9 yields both pairs, 0.7 yields (0,3), and the third round finds
            // nothing above 0.5 and stops.
            if(max==thresh)
                break;

            // Zeroing every entry that holds the round's maximum forces the next round to a
            // strictly smaller value, so the loop runs at most once per distinct value above the
            // threshold, plus the final empty round.
            for(int i=0;i<copy.length;i++)
                for(int j=0;j<copy[i].length;j++)
                    if(copy[i][j]==max)
                        copy[i][j]=0.0d;

            if(debug){
                text.appendText(current.size()+" pairs at "+max+newLine);
                System.out.println(current.size()+" pairs at "+max);
            }

            while(current.size()>0){
                // save the pair (for discussion)

                int[]pair=current.get(0);
                String p=(pair[0]+1)+","+(pair[1]+1);
                // index encodes three outcomes: below zero when no group holds either member, a
                // group position when one group does, and Integer.MAX_VALUE when two or more
                // groups do.
                int index=Integer.MIN_VALUE;

                // In the example, (0,1) creates group 0 and (1,2) then finds 1 in group 0 and is
                // added there. A pair whose members sit in two different groups is dropped, and
                // those groups are not merged.
                for(int j=0;j<subsets.size();j++){
                    // if a list already has one, add the rest.

                    intList list=subsets.get(j);
                    if(list.has(pair[0]) || list.has(pair[1])){
                        if(index<0){
                            index=j;
                            continue;
                        }else index=Integer.MAX_VALUE;
                    }
                }

                // if the pair is not in another list, create a new one
                if(index<0){
                    intList list=new intList();
                    subsets.add(list);
                    list.add(pair[0]);
                    list.add(pair[1]);

                    if(debug){
                        System.out.println(p+" was not found - creating list #"+subsets.size());
                        System.out.println(list.toStringPlusOne());
                        System.out.println();

                        text.appendText(p+" was not found - creating list #"+subsets.size()+newLine);
                        text.appendText(list.toStringPlusOne()+newLine+newLine);
                    }

                    // remove(Object) matches arrays by identity, so exactly this pair leaves
                    // current, and the inner loop moves on to the next pair of the round.
                    current.remove(pair);

                // otherwise, just add them in.
                }else if(index<subsets.size()){
                    intList list=subsets.get(index);
                    list.add(pair[0]);
                    list.add(pair[1]);

                    if(debug){
                        text.appendText(p+" found in list #"+(index+1)+newLine);
                        text.appendText(list.toStringPlusOne()+newLine+newLine);

                        System.out.println(p+" found in list #"+(index+1));
                        System.out.println(list.toStringPlusOne());
                        System.out.println();
                    }

                    current.remove(pair);

                // if the pair is ambiguous, discard it (for now)
                }else if(index>=subsets.size()){
                    if(debug){
                        text.appendText(p+" was split.  skipping it"+newLine+newLine);
                        System.out.println(p+" was split.  skipping it");
                        System.out.println();
                    }
                    current.remove(pair);
                }
            }
        }
        return subsets;
    }


    // -----------------------------------------------------------------------------
    private ArrayList<intList> computeSubset2(double [][]similarity){
    // -----------------------------------------------------------------------------

        // the goal is to avoid putting them into separate lists

        // included in this the left over column that is the most similar
        // to the list already there (as well as those it contains)

        // if there are a lot of left over columns in the current list
        // that are not similar to the current list, split them off and
        // attempt to find them homes with other lists.

        // if there is no best left over column, create a new list with the leftover columns.

        // algorithm:

        // for each column
        // gather votes count and "votes"

        boolean talkative=verbose.isSelected();

        // Copy with the diagonal zeroed, so an index is never its own best match.
        double [][]copy=MatrixTools.copy(similarity);
        for(int i=0;i<copy.length;i++)
            for(int j=0;j<copy[i].length;j++)
                if(i==j)
                    copy[i][j]=0.0d;

        // For each index col, maxCol holds its largest entry copy[col][row] (at least the
        // threshold) and countCol holds how many entries reach that value. countCol 0 means
        // nothing reached the threshold or the index has already been placed.
        double [] maxCol=new double[similarity.length];
        int [] countCol=new int[similarity.length];   // tracks how many rows have the max value, so we can finish

        ArrayList<intList>subsets=new ArrayList<intList>();
        double thresh=subsetThresh.getFloat(),maxGlobal;

        // initialize arrays using threshold
        int countSum=0;
        // Example with threshold 0.5 and row 2 of the copy holding 0.4, 0.8, 0, 0.8: maxCol[2]=0.8
        // and countCol[2]=2. An entry exactly equal to the threshold counts, so a row whose best
        // value is 0.5 still gets a count.
        for(int col=0;col<copy.length;col++){
            maxCol[col]=thresh;
            countCol[col]=0;
            for(int row=0;row<copy[col].length;row++){
                if(copy[col][row]<maxCol[col])
                    continue;
                if(copy[col][row]>maxCol[col]){
                    maxCol[col]=copy[col][row];
                    countCol[col]=0;
                }
                countCol[col]++;
            }
            // countSum totals the counts of waiting indices; placing an index subtracts its count,
            // and the loop below runs while the total is nonzero.
            countSum+=countCol[col];
        }

        if(talkative){
            text.appendText("find the max for each column"+newLine);
            text.appendText("max values: ");
            for(int i=0;i<countCol.length;i++)
                text.appendText((Math.round(1000*maxCol[i])/1000.0d)+" ");
            text.appendText(newLine);
        }

        int currentCount=1;

        while(countSum!=0){

            // find the biggest similarity
            maxGlobal=thresh;

            // maxGlobal becomes the highest maximum among indices still waiting; placed indices
            // are skipped by their zero count.
            for(int i=0;i<countCol.length;i++){

                // if taken, ignore
                if(countCol[i]==0)
                    continue;

                // check maximums for this column
                if(maxCol[i]<maxGlobal) continue;
                if(maxCol[i]>maxGlobal) maxGlobal=maxCol[i];

            }

            // Among waiting indices that share maxGlobal, the one with the fewest entries at that
            // value is taken first, since its best matches are the least ambiguous.
            currentCount=Integer.MAX_VALUE;

            // find all the remaining columns that refer to that value
            // find the one with the fewest instances of the max

            for(int col=0;col<countCol.length;col++){

                if(countCol[col]==0)
                    continue;
                if(maxCol[col]!=maxGlobal)
                    continue;
                if(countCol[col]<currentCount)
                    currentCount=countCol[col];
            }

            // take all the columns WITH maxGlobal
            // AND   WITH currentCount as number of references

            for(int col=0;col<countCol.length;col++){
                // Every waiting index matching both maxGlobal and the fewest count is handled in
                // this pass. A placed index gets count 0, which never equals currentCount, so it
                // is not matched again.
                if(maxCol[col]==maxGlobal && currentCount==countCol[col]){

                    if(talkative) text.appendText(newLine+"working on column "+(col+1)+newLine);

                    // rows lists the positions holding col's maximum; exactly countCol[col]
                    // entries were counted, so the array fills completely.
                    int [] rows=new int[countCol[col]];
                    if(talkative) text.appendText("it has "+rows.length+" rows equal to "+
                            (Math.round(1000*maxCol[col])/1000.0d));
                    int tally=0;

                    for(int row=0;row<copy[col].length;row++)
                        if(copy[col][row]==maxCol[col])
                            rows[tally++]=row;

                    if(talkative){
                        text.appendText(" at row");
                        if(rows.length==1)
                            text.appendText(" "+(rows[0]+1));
                        else{
                            text.appendText("s");
                            for(int i=0;i<rows.length;i++){
                                text.appendText(" "+(rows[i]+1));
                                if(i<rows.length-1)
                                    text.appendText(" and");
                            }
                        }
                        text.appendText(newLine);
                    }

                    // now check to see if these rows, when present in lists,
                    // instead of the column, have determined a list for them.

                    // when properly sorted, try to figure out whether to
                    // add the column number to an existing list with a natural winner

                    int [] votes=new int[subsets.size()];

                    int index;
                    // Each best-match row votes for the first group that contains it, through
                    // getSubIndex; rows not yet in any group do not vote.
                    for(int j=0;j<rows.length;j++){
                        // check this row against every list
                        index=getSubIndex(rows[j],subsets);

                        if(index!=-1){
                            if(talkative) text.appendText("row "+(rows[j]+1)+" \"votes\" for subset "+(index+1)+newLine);
                            votes[index]++;
                        }
                    }

                    // if they're all zero, we're going to start a new subset.

                    int sum=0;
                    for(int j=0;j<votes.length;j++)
                        sum+=votes[j];

                    // With no votes, col and all its best-match rows start a new group and are all
                    // marked placed. Example: if index 2's best matches are 1 and 3 and neither is
                    // grouped yet, the new group holds 2, 1 and 3.
                    if(sum==0){

                        if(talkative){
                            text.appendText("Can't find column "+(col+1));
                            for(int row=0;row<rows.length;row++)
                                text.appendText(" or row "+(rows[row]+1));
                            text.appendText(" in a subset"+newLine);
                            text.appendText("Adding col "+(col+1)+" to a new subset"+newLine);

                        }

                        intList temp=new intList();
                        temp.add(col);
                        countSum-=countCol[col];
                        countCol[col]=0;
                        maxCol[col]=0.0d;

                        // we need to run through all the rows
                        for(int row=0;row<rows.length;row++){

                            if(talkative)
                                text.appendText("Adding col "+(rows[row]+1)+
                                        " to the subset"+newLine);

                            temp.add(rows[row]);
                            countSum-=countCol[rows[row]];
                            countCol[rows[row]]=0;
                            maxCol[rows[row]]=0.0d;

                        }

                        subsets.add(temp);

                        if(talkative){
                            text.appendText("Subsets are now: "+newLine);
                            for(int i=0;i<subsets.size();i++)
                                text.appendText(subsets.get(i).toStringPlusOne()+newLine);
                        }
                        // continue moves to the next candidate index, since this one has just been
                        // placed and needs no vote counting.
                        continue;
                    }

                    // highest vote is the column with the most votes worth
                    int voteIndex=0,ties=0,maxVotes=0;

                    // ties ends as the number of later groups equalling the leader's count.
                    // Example: votes {0,2,1,2} give voteIndex 1, maxVotes 2 and ties 1; the tie
                    // counted for the leading 0 is reset when 2 is found.
                    for(int j=0;j<votes.length;j++){
                        if(votes[j]<maxVotes) continue;
                        if(votes[j]==maxVotes) ties++;
                        if(votes[j]>maxVotes){
                            voteIndex=j;
                            maxVotes=votes[j];
                            ties=0;
                        }
                    }

                    // if there aren't ties, add the original column...
                    if(ties==0){

                        // A clear winner takes col alone; its best-match rows are not added, since
                        // at least one of them already belongs to a group.
                        intList sub=subsets.get(voteIndex);
                        sub.add(col);
                        countSum-=countCol[col];
                        countCol[col]=0;
                        maxCol[col]=0.0d;

                        if(talkative){
                            text.appendText("subset "+(voteIndex+1)+" got the most votes ("+(maxVotes)+")"+newLine);
                            text.appendText("Adding col "+(col+1)+" to subset "+(voteIndex+1)+newLine);
                            text.appendText("Subsets are now: "+newLine);
                            for(int i=0;i<subsets.size();i++)
                                text.appendText(subsets.get(i).toStringPlusOne()+newLine);
                        }


                    }else{

                        if(talkative) text.appendText("There has been a tie!  "+(ties+1)+
                                " subsets will now have a run-off."+newLine);

                        // the floatlists hold the values of all the columns for the i'th subset
                        floatList[] runoff=new floatList[ties+1];
                        int runTally=0;

                        // iterate over all the subsets and fill in the runoff arrays
                        for(int i=0;i<votes.length;i++){
                            // runoff holds the tied groups in group order; each entry lists col's
                            // similarity to every member of that group, in the order the members
                            // were added.
                            if(votes[i]!=maxVotes) continue;

                            runoff[runTally]=new floatList();
                            intList list=subsets.get(i);

                            // iterate over the subset
                            for(int j=0;j<list.size();j++){
                                int row=list.getAt(j);
                                double d=copy[col][row];
                                runoff[runTally].add((float)d);
                            }
                            runTally++;
                        } // now our arrays look like: List 1: 345,334,234 List 2: 342,322,302

                        // Each round takes the last remaining value from every tied list and
                        // compares them. The lists are not sorted here, so the comparison walks
                        // from each group's most recently added member backwards.
                        while(countCol[col]!=0){

                            // let's go through our arrays and see if we can find a winner

                            float [] nextBest=new float[ties+1];

                            for(int i=0;i<nextBest.length;i++){

                                nextBest[i]=0.0f;
                                // A list that has run out contributes 0 for this round and every
                                // later one.
                                if(runoff[i].size()>0){
                                    nextBest[i]=runoff[i].getAt(runoff[i].size()-1);
                                    runoff[i].remove(nextBest[i]);
                                }
                            }

                            int bestIndex=0;
                            float bestValue=0.0f;
                            boolean allZero=true;
                            boolean oneBig=false;

                            // oneBig ends true only when a single list holds the round's highest
                            // value. Values 0.6, 0.8, 0.8 leave oneBig false and another round is
                            // drawn; values 0.6, 0.8, 0.7 pick list 1.
                            for(int i=0;i<nextBest.length;i++){

                                if(nextBest[i]>0.0f) allZero=false;
                                if(nextBest[i]<bestValue) continue;
                                if(nextBest[i]==bestValue){ oneBig=false; continue; }
                                if(nextBest[i]>bestValue){
                                    bestValue=nextBest[i];
                                    bestIndex=i;
                                    oneBig=true;
                                }
                            }

                            // When every list gives 0, as happens once all are exhausted, a tied
                            // group is picked at random, so repeated runs can group this index
                            // differently.
                            if(allZero){
                                if(talkative) text.appendText("Lists were found to be equal.  Choosing at random..."+newLine);
                                Random r=new Random();
                                bestIndex=r.nextInt(nextBest.length);
                            }

                            if(!allZero && !oneBig)
                                continue;

                            // let's now go and find that original subset.
                            int voteTally=0;
                            // bestIndex is a position among the tied groups, so the loop walks the
                            // votes again and counts only groups at maxVotes to map it back to a
                            // group index, in the same order runoff was filled.
                            for(int i=0;i<votes.length;i++){

                                if(votes[i]<maxVotes) continue;

                                if(voteTally==bestIndex){

                                    intList list=subsets.get(i);

                                    list.add(col);
                                    maxCol[col]=0.0d;
                                    countSum-=countCol[col];
                                    countCol[col]=0;

                                    if(talkative){
                                        text.appendText("Subset "+(i+1)+
                                                " has won the runoff."+newLine);
                                        text.appendText("Adding col "+(col+1)+" to subset "+(i+1)+newLine);
                                        text.appendText("Subsets are now: "+newLine);
                                        for(int j=0;j<subsets.size();j++)
                                            text.appendText(subsets.get(j).toStringPlusOne()+newLine);
                                    }

                                    break;
                                }
                                voteTally++;
                            }
                        }
                    }
                }
            }
        }

        if(talkative)
            text.appendText(newLine+newLine);

        return subsets;
    }


    // -----------------------------------------------------------------------------
    private ArrayList<intList> computeSubset3(double [][]similarity){
    // -----------------------------------------------------------------------------

        // the goal is to avoid putting them into separate lists

        // included in this the left over column that is the most similar
        // to the list already there (as well as those it contains)

        // if there are a lot of left over columns in the current list
        // that are not similar to the current list, split them off and
        // attempt to find them homes with other lists.

        // if there is no best left over column, create a new list with the leftover columns.

        // algorithm:

        // for each column
        // for each row in the column, find the maximum value
        // gather votes count and "votes"
        // whichever subset has the most votes AND max wins the element...

        boolean talkative=verbose.isSelected();

        // Same setup as computeSubset2: a copy with zeroed diagonal, and a maximum and count per
        // index against the threshold. The two differ in how each pass chooses which indices to
        // place.
        double [][]copy=MatrixTools.copy(similarity);
        for(int i=0;i<copy.length;i++)
            for(int j=0;j<copy[i].length;j++)
                if(i==j)
                    copy[i][j]=0.0d;

        double [] maxCol=new double[similarity.length];
        int [] countCol=new int[similarity.length];   // tracks how many rows have the max value, so we can finish

        ArrayList<intList>subsets=new ArrayList<intList>();
        double thresh=subsetThresh.getFloat(),maxGlobal;

        // initialize arrays using threshold
        int countSum=0;
        for(int col=0;col<copy.length;col++){
            maxCol[col]=thresh;
            countCol[col]=0;
            for(int row=0;row<copy[col].length;row++){
                if(copy[col][row]<maxCol[col])
                    continue;
                if(copy[col][row]>maxCol[col]){
                    maxCol[col]=copy[col][row];
                    countCol[col]=0;
                }
                countCol[col]++;
            }
            countSum+=countCol[col];
        }

        if(talkative){
            text.appendText("find the max for each column"+newLine);
            text.appendText("max values: ");
            for(int i=0;i<countCol.length;i++)
                text.appendText((Math.round(1000*maxCol[i])/1000.0d)+" ");
            text.appendText(newLine);
        }

        int currentCount=1;

        while(countSum!=0){

            // find the biggest similarity
            maxGlobal=thresh;

            for(int i=0;i<countCol.length;i++){

                // if taken, ignore
                if(countCol[i]==0)
                    continue;

                // check maximums for this column
                if(maxCol[i]<maxGlobal) continue;
                if(maxCol[i]>maxGlobal) maxGlobal=maxCol[i];
            }

            // now get votes by column
            int [] votesCol=new int[countCol.length];

            // For each index at the global maximum, votesCol records the largest number of its
            // best-match rows that fall in any one group. Rows 4, 5 and 7, with 4 and 5 in group 0
            // and 7 in group 1, give a vote of 2.
            for(int col=0;col<countCol.length;col++){

                if(maxCol[col]!=maxGlobal)
                    continue; // ignore columns without enough value

                int index=0;
                // The loop guards end the scan at once for an index whose maximum or count is 0,
                // so rows is only filled for waiting indices.
                int [] rows=new int[countCol[col]];

                // step through the col looking for the rows with the high value
                for(int row=0;row<copy[col].length
                    && maxCol[col]!=0
                    && rows.length!=0;row++)

                if(copy[col][row]==maxCol[col])
                    rows[index++]=row;

                int index2;
                int [] subsetTally=new int[subsets.size()];

                for(int j=0;j<rows.length;j++){
                    // check this row against every list
                    index2=getSubIndex(rows[j],subsets);
                    if(index2==-1) continue;
                    subsetTally[index2]++;
                }

                votesCol[col]=0;
                for(int j=0;j<subsetTally.length;j++)
                    if(subsetTally[j]>votesCol[col])
                        votesCol[col]=subsetTally[j];

            }

            // now that we have votes for each column,
            // find greatest vote count

            int maxVotes=0;

            // Preference order in each pass: the highest maximum, then the most votes from one
            // group, then the fewest entries at the maximum.
            for(int col=0;col<countCol.length;col++){

                if(countCol[col]==0)
                    continue;
                if(maxCol[col]!=maxGlobal)
                    continue;
                if(votesCol[col]>maxVotes)
                    maxVotes=votesCol[col];
            }

            // now filter those down and find the fewest references

            currentCount=Integer.MAX_VALUE;

            for(int col=0;col<countCol.length;col++){

                if(countCol[col]==0)
                    continue;
                if(maxCol[col]!=maxGlobal)
                    continue;
                if(votesCol[col]!=maxVotes)
                    continue;
                if(countCol[col]<currentCount)
                    currentCount=countCol[col];
            }

            // for each column with those qualities:
            // discuss
            // find which rows have the highest value
            // compare rows to current list...
            // add them to the appropriate one (or tie-breaker)

            for(int col=0;col<countCol.length;col++){

                if(maxCol[col]!=maxGlobal)
                    continue;

                // Indices at the maximum but with fewer votes or more tied entries wait for a
                // later pass, when grouping has moved on.
                if(maxVotes!=votesCol[col]){
                    if(talkative) text.appendText(newLine+"skipping column "+(col+1)+" (only "+(votesCol[col]+1)+" votes)"+newLine);
                    continue;

                }
                if(currentCount!=countCol[col]){
                    if(talkative) text.appendText(newLine+"skipping column "+(col+1)+" (there's an easier one)"+newLine);
                    continue;
                }

                if(talkative) text.appendText(newLine+"working on column "+(col+1)+newLine);
                if(talkative) text.appendText("it has "+countCol[col]+" rows equal to "+
                        (Math.round(1000*maxCol[col])/1000.0d));

                // From here placement follows computeSubset2: no votes start a new group, a clear
                // winner takes the index, and ties go to a run-off; a placed index also has its
                // votesCol cleared.
                int [] rows=new int[countCol[col]];
                int tally=0;

                for(int row=0;row<copy[col].length;row++)
                    if(copy[col][row]==maxCol[col])
                        rows[tally++]=row;

                if(talkative){
                    text.appendText(" at row");
                    if(rows.length==1)
                        text.appendText(" "+(rows[0]+1));
                    else{
                        text.appendText("s");
                        for(int i=0;i<rows.length;i++){
                            text.appendText(" "+(rows[i]+1));
                            if(i<rows.length-1)
                                text.appendText(" and");
                        }
                    }
                    text.appendText(newLine);
                    text.appendText("those high valued rows add up to "+(votesCol[col])+" votes"+newLine);
                }

                // now check to see if these rows, when present in lists,
                // instead of the column, have determined a list for them.

                // when properly sorted, try to figure out whether to
                // add the column number to an existing list with a natural winner

                int [] votes=new int[subsets.size()];

                int index;
                for(int j=0;j<rows.length;j++){
                    // check this row against every list
                    index=getSubIndex(rows[j],subsets);

                    if(index!=-1){
                        if(talkative) text.appendText("row "+(rows[j]+1)+" \"votes\" for subset "+(index+1)+newLine);
                        votes[index]++;
                    }
                }

                // if they're all zero, we're going to start a new subset.

                int sum=0;
                for(int j=0;j<votes.length;j++)
                    sum+=votes[j];

                if(sum==0){

                    if(talkative){
                        text.appendText("Can't find column "+(col+1));
                        for(int row=0;row<rows.length;row++)
                            text.appendText(" or row "+(rows[row]+1));
                        text.appendText(" in a subset"+newLine);
                        text.appendText("Adding col "+(col+1)+" to a new subset"+newLine);

                    }

                    intList temp=new intList();
                    temp.add(col);
                    countSum-=countCol[col];
                    countCol[col]=0;
                    maxCol[col]=0.0d;
                    votesCol[col]=0;

                    // we need to run through all the rows
                    for(int row=0;row<rows.length;row++){

                        if(talkative)
                            text.appendText("Adding col "+(rows[row]+1)+
                                    " to the subset"+newLine);

                        temp.add(rows[row]);
                        countSum-=countCol[rows[row]];
                        countCol[rows[row]]=0;
                        maxCol[rows[row]]=0.0d;

                    }

                    subsets.add(temp);

                    if(talkative){
                        text.appendText("Subsets are now: "+newLine);
                        for(int i=0;i<subsets.size();i++)
                            text.appendText(subsets.get(i).toStringPlusOne()+newLine);
                    }
                    continue;
                }

                // highest vote is the column with the most votes worth
                int voteIndex=0,ties=0,val=0;

                // val plays the role of maxVotes in computeSubset2. These votes are per group for
                // this one index, unlike votesCol, which compares indices.
                for(int j=0;j<votes.length;j++){
                    if(votes[j]<val) continue;
                    if(votes[j]==val) ties++;
                    if(votes[j]>val){
                        voteIndex=j;
                        val=votes[j];
                        ties=0;
                    }
                }

                // if there aren't ties, add the original column...
                if(ties==0){

                    intList sub=subsets.get(voteIndex);
                    sub.add(col);
                    countSum-=countCol[col];
                    countCol[col]=0;
                    maxCol[col]=0.0d;
                    votesCol[col]=0;
                    if(talkative){
                        text.appendText("subset "+(voteIndex+1)+" got the most votes ("+(val)+")"+newLine);
                        text.appendText("Adding col "+(col+1)+" to subset "+(voteIndex+1)+newLine);
                        text.appendText("Subsets are now: "+newLine);
                        for(int i=0;i<subsets.size();i++)
                            text.appendText(subsets.get(i).toStringPlusOne()+newLine);
                    }

                 }else{

                    if(talkative) text.appendText("There has been a tie!  "+(ties+1)+
                            " subsets will now have a run-off."+newLine);

                    // the floatlists hold the values of all the columns for the i'th subset
                    floatList[] runoff=new floatList[ties+1];
                    int runTally=0;

                    // iterate over all the subsets and fill in the runoff arrays
                    for(int i=0;i<votes.length;i++){
                        if(votes[i]!=val) continue;

                        runoff[runTally]=new floatList();
                        intList list=subsets.get(i);

                        // iterate over the subset
                        for(int j=0;j<list.size();j++){
                            int row=list.getAt(j);
                            double d=copy[col][row];
                            runoff[runTally].add((float)d);
                        }
                        runTally++;
                    } // now our arrays look like: List 1: 345,334,234 List 2: 342,322,302

                    // The run-off repeats computeSubset2's: the last values are compared round by
                    // round, with a random choice once every list gives 0.
                    while(countCol[col]!=0){

                        // let's go through our arrays and see if we can find a winner

                        float [] nextBest=new float[ties+1];

                        for(int i=0;i<nextBest.length;i++){

                            nextBest[i]=0.0f;
                            if(runoff[i].size()>0){
                                nextBest[i]=runoff[i].getAt(runoff[i].size()-1);
                                runoff[i].remove(nextBest[i]);
                            }
                        }

                        int bestIndex=0;
                        float bestValue=0.0f;
                        boolean allZero=true;
                        boolean oneBig=false;

                        for(int i=0;i<nextBest.length;i++){

                            if(nextBest[i]>0.0f) allZero=false;
                            if(nextBest[i]<bestValue) continue;
                            if(nextBest[i]==bestValue){ oneBig=false; continue; }
                            if(nextBest[i]>bestValue){
                                bestValue=nextBest[i];
                                bestIndex=i;
                                oneBig=true;
                            }
                        }

                        if(allZero){
                            if(talkative) text.appendText("Lists were found to be equal.  Choosing at random..."+newLine);
                            Random r=new Random();
                            bestIndex=r.nextInt(nextBest.length);
                        }

                        if(!allZero && !oneBig)
                            continue;

                        // let's now go and find that original subset.
                        int voteTally=0;
                        for(int i=0;i<votes.length;i++){

                            if(votes[i]<val) continue;

                            if(voteTally==bestIndex){

                                intList list=subsets.get(i);

                                list.add(col);
                                maxCol[col]=0.0d;
                                countSum-=countCol[col];
                                countCol[col]=0;
                                votesCol[col]=0;

                                if(talkative){
                                    text.appendText("Subset "+(i+1)+
                                            " has won the runoff."+newLine);
                                    text.appendText("Adding col "+(col+1)+" to subset "+(i+1)+newLine);
                                    text.appendText("Subsets are now: "+newLine);
                                    for(int j=0;j<subsets.size();j++)
                                        text.appendText(subsets.get(j).toStringPlusOne()+newLine);
                                }

                                break;
                            }
                            voteTally++;
                        }
                    }
                }
            }
        }

        if(talkative)
            text.appendText(newLine+newLine);

        return subsets;
    }

    // -----------------------------------------------------------------------------
    private int getSubIndex(int i,ArrayList<intList>sub){
    // -----------------------------------------------------------------------------
        // index of the first subset containing i, or -1 if none does

        for(int j=0;j<sub.size();j++)
            if(sub.get(j).has(i))
                return j;

        return -1;
    }

    // -----------------------------------------------------------------------------
    private void computeSubnets(){
    // -----------------------------------------------------------------------------
        if(coOccurrence==null)
            return;

        // Cliques and subnets are found on a working copy, so coOccurrence keeps the loaded
        // counts.
        int [][]duplicate=MatrixTools.copy(coOccurrence);

        // tally counts the subnets found, and sum, sized like the co-occurrence matrix, adds up
        // every subnet matrix returned.
        int tally=0;
        int [][]sum=new int[duplicate.length][duplicate.length];

        for(int i=0;i<duplicate.length;i++)
            for(int j=0;j<duplicate.length;j++)
                sum[i][j]=0;

        float [][] clique;
        getSubnets subnets;
        getClique getClique;
        int [][] subnet;
        // -1 is passed to getClique in place of the field value when the clique threshold field is
        // disabled.
        float thresh=cliqueThresh.getFloat();

        if(!cliqueThresh.isEnabled())
            thresh=-1;

        // firstAverage starts negative so the average from the first getClique run is printed
        // once, even when that run finds no clique.
        float firstAverage=-1.0f;

        while(true){

            // Each pass builds a new getClique on the current duplicate, which earlier passes have
            // reduced; run is called directly, so it executes on this thread and its result is
            // ready on the next line.
            getClique=new getClique();
            getClique.init(duplicate,thresh);
            getClique.setView(this);
            getClique.run();
            clique=getClique.getResult();

            if(firstAverage<0){
                firstAverage=getClique.getFirstAverage();
                text.appendText("average co-occurrence: "+firstAverage+newLine);
                text.appendText(newLine);
            }
            // A null clique ends the search, as does a null subnet below; tally then holds the
            // number of subnets printed.
            if(clique==null){
                break;
            }

            text.appendText("clique "+(tally+1)+":"+newLine);
            text.appendText("iterations: "+getClique.getCount()+newLine);
            text.appendText("average co-occurrence: "+getClique.getAverage()+newLine);
            for(int i=0;i<clique.length;i++){
                text.appendText("[ "+clique[i][0]+" ]"+newLine);
            }
            text.appendText(newLine);
            subnets=new getSubnets();
            float sumTermination=sumField.getFloat();

            // With 1/N selected, -1 replaces the sum field's value as the termination argument to
            // getSubnets.
            if(inverseN.isSelected())
                sumTermination=-1.0f;

            subnets.init(duplicate,clique,sumTermination);
            subnets.run();
            subnet=subnets.getSubnet();
            if(subnet==null)
                break;

            // Each subnet is added to the sum as returned, before duplicate is reduced for the
            // next pass.
            sum=MatrixTools.add(sum,subnet);
            float freq=subnets.getFrequency();
            tally++;

            text.appendText("subnet "+(tally)+":"+newLine);
            text.appendText("frequency: "+freq+newLine);

            String [] strings=MatrixTools.toString(subnet);
            for(int i=0;i<strings.length;i++)
                text.appendText(strings[i]+newLine);
            text.appendText(newLine);

            // Every entry covered by the subnet is reduced by its frequency. The compound
            // assignment converts back to int by truncation, so 5 minus a frequency of 1.5 leaves
            // 3, not 3.5. Later passes see these reduced counts.
            for(int i=0;i<duplicate.length;i++)
                for(int j=0;j<duplicate[0].length;j++)
                    if(subnet[i][j]!=0)
                        duplicate[i][j]-=freq;
        }

        // The sum is printed only when more than one subnet was found and it has a nonzero entry;
        // with a single subnet it would just repeat that subnet.
        if(MatrixTools.isNonZero(sum) && tally>1){
            text.appendText("subnet sum:"+newLine);

            String [] strings=MatrixTools.toString(sum);
            for(int i=0;i<strings.length;i++)
                text.appendText(strings[i]+newLine);
            text.appendText(newLine);
        }

        progressSubnets.setValue(maxSet);
        progressSubnets.setString(done);
    }

    // -----------------------------------------------------------------------------
    public void saveCoOccurrence(){
    // -----------------------------------------------------------------------------
        File f=chooseFileOnly("Save Text","./cooccurrence.txt",".txt","Save");
        // Writes coOccurrence with MatrixTools.toString, one row per println line; println uses
        // the system line separator rather than newLine.
        if(f==null)
            return;
        String path=f.getAbsolutePath();
        try{
            FileOutputStream file_out=new FileOutputStream(path);
            PrintWriter out=new PrintWriter(file_out);

            // The local array named text hides the ScrollText field for the rest of this block.
            String [] text=MatrixTools.toString(coOccurrence);

            for(int i=0;i<text.length;i++)
                out.println(text[i]);

            out.flush();
            out.close();
        }catch(Exception e){
            MessageDialog msg=new MessageDialog(this);
            msg.setIconError();

            String title="Error Occured";
            String message=e.toString();
            msg.setOneButton(title,message,MessageDialog.OKAY,false);

            return;
        }
    }
}
