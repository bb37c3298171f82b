/*
 * Builds the Swing search screen and turns its criteria into a search XML document that the frame
 * then runs. The constructor builds a statistics label, a criteria panel and a logic panel, lays
 * them out, and adds default criteria for the paper type. The Search button calls search(), which
 * has getDocument() walk every criterion in order and pair each one with the next AND/OR flag from
 * the logic panel, then adds login data and the database name. ROI criteria are swapped for cube
 * bounds from the list given to updateRoiSearch, and image criteria for the mask string stored by
 * loadImage. A static main writes preset or image-based search files from the command line.
 */
package org.vallavik.sleuth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.vallavik.gui.MessageDialog;
import org.vallavik.image.NiftiImage;
import org.vallavik.image.NiftiUtils;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.SearchList;
import org.vallavik.paperio.SearchXML;
import org.vallavik.util.ExtensionFilter;
import org.w3c.dom.Document;

public class SearchPanel4 extends JPanel
                          implements ActionListener {


    /**
     * Cubes last passed to updateRoiSearch; getROIInputSQL reads a cube by its position in this
     * list.
     */
    private ArrayList<Cube> cubeList;
    /**
     * Encoded mask from loadImage, or empty when no image is held; getDocument sends this string
     * as the input of every image criterion.
     */
    private String encodedImage;

    private SearchXML xml;

    /**
     * Static; every new panel replaces it.
     */
    private static SleuthFrame sleuth;

    private SearchCriteriaPanel criteriaPanel;
    private SearchLogicPanel logicPanel = null;
    /**
     * Set only at the end of initLayout, so update() returns at once for any call made before the
     * layout exists.
     */
    private boolean init= false;

    private JButton searchButton;
    private JButton addCriteriaButton;
    private GridBagConstraints gbc;
    private JLabel statsLabel;
    public boolean bmapDevDb;
    public boolean tacc;



    /* ****************************************************
     * Test program to create XML files from command line
     *
     * USAGE: use -task to create default task file (task.xml)
     *      : use -anat to create default anatomical file (anat.xml)
     *      : use -rest to create default rest file (rest.xml)
     *      : use a nifti filename to load NIfTI image (appended .xml to name)
     */
    public static void main(String args[]) {
        // With no arguments all three preset files are written; otherwise each argument is handled
        // alone, so a preset flag and image paths can be mixed.
        if (args.length == 0) {
            createXML("-task");
            createXML("-anat");
            createXML("-rest");
        }
        for (String arg : args) {
            createXML(arg);
        }
    }

    public static void createXML(String file) {
        // No frame is passed here, since this path runs without the GUI.
        SearchXML x = new SearchXML(null);
        Document search = x.newDocument();

        String[] encoded;
        File output;

        // Each preset is a single "VallaVik ID" criterion joined with AND, plus a database name
        // and a fixed output file in the working directory.
        if ("-task".equals(file)) {
            String[] ids = new String[] { "30001" };
            x.addSearch(search,"VallaVik ID", "=",ids,"AND");
            x.setDatabase(search,"Functional");
            output = new File("task.xml");
        }
        else if ("-anat".equals(file)) {
            String[] ids = new String[] {"8050001"};
            x.addSearch(search,"VallaVik ID", "=",ids,"AND");
            x.setDatabase(search,"VBM");
            output = new File("anat.xml");
        }
        else if ("-rest".equals(file)) {
            String[] ids = new String[] {"18080001"};
            x.addSearch(search,"VallaVik ID", "=",ids,"AND");
            x.setDatabase(search,"Resting");
            output = new File("rest.xml");
        }
        else {
            String name;
            try {
                // Any other argument is read as a NIfTI path; the output sits beside it with the
                // image extension replaced by ".xml", e.g. a file a.nii in /d gives /d/a.xml.
                File f = new File(file);
                NiftiImage nii = NiftiImage.readNiftiImage(f);
                name = NiftiImage.removeExtension(f.getName())+".xml";
                output = new File(f.getParent(), name);

                NiftiUtils.convertToMaskByteImage(nii);
                encoded = new String[]{x.getImageString(nii)};
            }
            catch (Exception e) {
                encoded = null;
                output = null;
            }
            // When reading or encoding fails, no image criterion is added, but the database is
            // still set.
            if (encoded != null) {
                name = "Image";
                x.addSearch(search,name,"=",encoded,"AND");
            }
            x.setDatabase(search,"Functional");
        }

        // Login data comes from the saved preferences, and it is added to the document only when
        // both the user name and the key are present.
        SleuthPrefs prefs = new SleuthPrefs();
        SleuthLogin login = new SleuthLogin(prefs);
        login.loadLoginData();
        login.setServer(SleuthFrame.mwServer);
        String username = login.getUserName();
        byte loginkey[] = login.getLoginKey();
        System.out.println("login "+username+" "+loginkey);
        if (username != null && loginkey != null) {
            x.setLogin(search,username,loginkey);
        }

        // The whole document is written as one string followed by a line break.
        String outString = x.toString(search);
        System.out.println("saving to "+output.getName());
        try {
            FileOutputStream fos = new FileOutputStream(output);
            PrintStream ps = new PrintStream(fos);
            ps.println(outString);
            ps.flush();
            fos.flush();
            ps.close();
            fos.close();
        }
        catch (Exception e) {
        }
    }



    // Search ALL Constructor
    //      statistics: [papers, paradigm classes, experiments, locations, subjects]
    public SearchPanel4(SleuthFrame frame,
                        SearchList list,
                        int[] statistics,
                        int pt) {

        super();
        sleuth = frame;
        xml = new SearchXML(frame);
        encodedImage = "";

        searchButton = new JButton("Search");
        searchButton.addActionListener(this);
        searchButton.setActionCommand("Search");


        // Example: statistics {12, 3, 40, 200, 0} with a task paper type gives "The VallaVik Task
        // database contains 12 papers, 3 paradigm classes, 40 experiments and 200 locations"; the
        // paradigm-class and subject parts are left out when their counts are 0.
        String stats = "";
        if (statistics != null && statistics[0] >= 1) {
            stats = "The VallaVik ";
            if (pt == Paper.PAPER_TYPE_ANAT) {
                stats += "VBM";
            }
            else if (pt == Paper.PAPER_TYPE_FUNC) {
                stats += "Task";
            }
            else {
                stats += "Resting";
            }
            stats += " database contains "+ statistics[0] + " papers, ";
            if (statistics[1] > 0) {
                stats += statistics[1] + " paradigm classes, ";
            }
            if (statistics[4] > 0) {
                stats += statistics[4] + " subjects, ";
            }
            stats += statistics[2] + " experiments and ";
            stats += statistics[3] + " locations" ;

        }
        else if (pt == Paper.PAPER_TYPE_ANAT) {
            stats = "Searching the VallaVik Voxel-Based Morphometry database";
        }
        else if (pt == Paper.PAPER_TYPE_FUNC) {
            stats = "Searching the VallaVik Task database";
        }
        else if(pt == Paper.PAPER_TYPE_REST) {
            stats = "Searching the VallaVik Voxel-Based Physiology database";
        }


        statsLabel = new JLabel(stats);
        addCriteriaButton = new JButton("Add Criteria");
        addCriteriaButton.addActionListener(this);
        addCriteriaButton.setActionCommand("Add");
        criteriaPanel = new SearchCriteriaPanel(this,list);
        logicPanel = new SearchLogicPanel();

        initLayout();
        // The panel takes the frame's size, so the frame must not be null here.
        setSize(sleuth.getSize());

        // The default criteria are added after initLayout, when init is already true, so an
        // update() that follows them can refresh the logic panel.
        if (pt == Paper.PAPER_TYPE_ANAT || pt == Paper.PAPER_TYPE_REST) {
            criteriaPanel.addSearch(":Experiments:Contrast:is:Gray Matter");
        }
        else {
            criteriaPanel.addSearch(":Experiments:Context:is:Normal Mapping");
            criteriaPanel.addSearch(":Experiments:Activation:is:Activations Only");
        }
    }



    public boolean forceInhouse() {
        return sleuth.inhouse;
    }

    public void setList(SearchList list) {
      criteriaPanel.setList(list);
    }

    public BuildVisualLists getListBuilder() {
      return criteriaPanel.getListBuilder();
    }


    private void initLayout() {
        gbc = new GridBagConstraints();

        /* This panel just stores the search button and search statistics */
        JPanel buttons = new JPanel(new GridBagLayout());
        // Top row: the label sits in column 2 and the button in column 4, and the fillers in
        // columns 1 and 3 take all the spare width, keeping the label between flexible gaps.
        gbc.fill =  gbc.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx =  0;
        gbc.gridx =  2;
        buttons.add(statsLabel,gbc);
        gbc.gridx =  4;
        buttons.add(searchButton,gbc);

        gbc.fill =  gbc.HORIZONTAL;
        gbc.weightx = 10;
        gbc.weighty = 0;
        gbc.gridx =  1;
        buttons.add(new JPanel(), gbc);
        gbc.gridx =  3;
        buttons.add(new JPanel(), gbc);

        /* Main Layout Manager */
        this.setLayout(new GridBagLayout());
        // The same constraints object is reused, so gridwidth 3 and the earlier settings carry
        // over into every later add; the buttons row is added with weighty 0.
        gbc.gridwidth = 3;
        gbc.gridx =  0;
        gbc.gridy =  6;
        this.add(buttons, gbc);

        // Rows from top to bottom: filler 1, criteria 2, filler 3, logic 4, filler 5, buttons 6,
        // filler 7; spare height is split 50:30 between criteria and logic, and the fillers get
        // weight 1 each.
        gbc.fill =  gbc.BOTH;
        gbc.weightx = 10;

        /* Add Criteria Panel */
        gbc.weighty = 50;
        gbc.gridy =  2;
        this.add(criteriaPanel, gbc);

        /* Add Logic Panel */
        gbc.weighty = 30;
        gbc.gridy =  4;
        this.add(logicPanel, gbc);

        /* Add Filler Panels */
        gbc.weighty =  1;
        gbc.gridy =  1;
        this.add(new JPanel(), gbc);
        gbc.gridy =  3;
        this.add(new JPanel(), gbc);
        gbc.gridy =  5;
        this.add(new JPanel(), gbc);
        gbc.gridy =  7;
        this.add(new JPanel(), gbc);

        init=true;
    }

    public void updateRoiSearch(ArrayList<Cube> list) {
        String[] roiNames;

        cubeList=list;
        // A null or empty list still gives one placeholder name, so the ROI choice never has an
        // empty list.
        if (cubeList == null || cubeList.size()==0) {
            roiNames = new String[1];
            roiNames[0]="No ROI available";
        }
        else {
            // Names follow the list order, since an ROI choice is turned back into a cube by its
            // index in cubeList.
            roiNames = new String[cubeList.size()];
            for(int i = 0; i<roiNames.length;i++){
                roiNames[i]=cubeList.get(i).toString();
            }
        }
        criteriaPanel.setRoiNames(roiNames);
    }


    /**
     * The commands are the ones set on the two buttons in the constructor.
     */
    public void actionPerformed(ActionEvent e) {
        String name = e.getActionCommand();
        if ("Search".equals(name)) {
            search();
        }
        if ("Add".equals(name)) {
            criteriaPanel.addSearch();
        }
    }




    // Update the logic panel from the current criteria
    public void update() {
        // Types and criteria are read fresh each time and the logic panel is rebuilt from them.
        if (!init) return;
        String[] types = criteriaPanel.getTypes();
        String[][] criteria = criteriaPanel.getCriteria();
        logicPanel.setLogic(types,criteria);

        criteriaPanel.revalidate();
        logicPanel.revalidate();
        revalidate();
    }




    public void search() {

        Document d = getDocument();

        // Login data is added only when the frame has both a user name and a key.
        String name = sleuth.getUserName();
        byte key[] = sleuth.getLoginKey();
        if (name != null && key != null) {
            xml.setLogin(d,name,key);
        }

        // Paper types other than the three known ones send the database name "Unknown".
        String dbName = "Unknown";
        int paperType = sleuth.getPaperType();
        if (paperType == Paper.PAPER_TYPE_FUNC) {
            dbName = "Functional";
        }
        if (paperType == Paper.PAPER_TYPE_ANAT) {
            dbName = "VBM";
        }
        if (paperType == Paper.PAPER_TYPE_REST) {
            dbName = "Resting";
        }
        xml.setDatabase(d,dbName);

        // The document is serialised and the frame is given the text, not the DOM.
        String search = xml.toString(d);
        sleuth.startSearch(search);
    }

    // Builds the search document from the selected criteria and logic
    private Document getDocument() {

        Document search = xml.newDocument();

        String[] types = criteriaPanel.getTypes();
        String[][] criteria = criteriaPanel.getCriteria();
        // There is one flag per criterion, read in the same type-then-option order as the loops
        // below.
        boolean[] logicArray = logicPanel.isLogicAND();

        // Example: two types with 2 and 1 options use flags 0, 1 and 2 in that order.
        int logicIndex = 0;
        int nTypes = types.length;
        for (int t=0; t<nTypes; t++) {
            int nOptions = criteria[t].length;
            for (int o=0; o<nOptions; o++) {
                SearchOption opt = criteriaPanel.getByType(types[t], o);
                String name = opt.getSearchName();
                String operator = opt.getOperatorSQL();
                String[] inputs = opt.getSearchSelection();
                int type = opt.getSearchType();

                name = BuildVisualLists.getSearchNameForDB(
                               name,type);

                // ROI search: convert the selected cube into its bounds
                if (type == 61) {
                    String[] roi_sql = getROIInputSQL(inputs[1]);
                    if (roi_sql == null) {
                        System.err.println("unable to convert ROI "+inputs[1]);
                        // The skipped criterion's logic flag is passed over too.
                        logicIndex++;
                        continue;
                    }
                    inputs = roi_sql;
                }
                // Image search: send the encoded mask image
                if (type == 62) {
                    // Whatever was selected, the input becomes the stored mask string, which is
                    // empty if no image is loaded.
                    inputs = new String[] {encodedImage};
                }

                String logic;
                // The index moves on once for each criterion added, keeping flags in line with
                // criteria.
                if (logicArray[logicIndex++]) {
                    logic = "AND";
                }
                else {
                    logic = "OR";
                }

                xml.addSearch(search, name, operator, inputs, logic);
            }
        }
        return search;
    }




    /**
     * Returns the chosen file's name on success, or null after a cancel or a rejected image, so a
     * caller can tell the two apart.
     */
    public String loadImage() {
        JFileChooser j = new JFileChooser();
        j.setDialogTitle("Open...");
        j.setCurrentDirectory(sleuth.getCurrentDirectory());

        j.setMultiSelectionEnabled(false);
        j.setFileSelectionMode(j.FILES_ONLY);
        j.setApproveButtonText("Open");
        j.setApproveButtonMnemonic('O');

        // The default filter is removed so that only the NIfTI filter, which takes .nii and
        // .nii.gz, is offered.
        j.removeChoosableFileFilter(j.getFileFilter());

        ExtensionFilter image = new ExtensionFilter(".nii", "NIfTI Image");
        image.addExtension(".nii.gz");

        j.setFileFilter(image);

        int result = j.showOpenDialog(this);

        // If user attempts to quit
        if(result != j.APPROVE_OPTION) {
            return null;
        }

        File f = j.getSelectedFile();
        // The folder is remembered in the frame, so the next chooser opens there.
        sleuth.setCurrentDirectory(f.getParentFile());
        String name = f.getName();

        NiftiImage nii = NiftiImage.readNiftiImage(f);
        if (nii == null) {
            MessageDialog m = new MessageDialog(sleuth);
            m.setIconError();
            m.setTitle("Unable to read image");
            m.showOkayBox("Unable to read image:\n"+name);
            return null;
        }

        // Only a voxel volume of exactly 1 passes; any other value stops the load.
        float volume = nii.getVoxelVolume();
        if (volume != 1) {
            MessageDialog m = new MessageDialog(sleuth);
            m.setIconError();
            m.setTitle("Voxel size is too large");
            m.showOkayBox("Image search requires a voxel size of 1x1x1mm.\nPlease see the manual for more information.");
            return null;
        }

        // Example: 500000 non-zero voxels are accepted, but 500001 are refused.
        int nonZeroCount = nii.getNonZeroVoxels();
        int maxVoxels = 500000;
        if (nonZeroCount > maxVoxels) {
            MessageDialog m = new MessageDialog(sleuth);
            m.setIconError();
            m.setTitle("Image region is too large");
            m.showOkayBox("Due to limitations of our servers, image search is limited to "+maxVoxels
                         +" voxels.\nPlease see the manual for more information.");
            return null;
        }

        // The mask conversion runs on a second NiftiImage built from nii, not on nii, which the
        // log line below still reads.
        NiftiImage binary = new NiftiImage(nii);
        NiftiUtils.convertToMaskByteImage(binary);
        encodedImage = xml.getImageString(binary);



        System.err.println("SearchPanel4.loadImage: loaded "+nii.getName() + " " +
                                      nii.getNonZeroVoxels() + " voxels, "+
                                      encodedImage.length() +" bytes");
        // Even after all checks pass, an empty encoding makes the method return a message in place
        // of the file name.
        if (!hasImageLoaded()) {
            name = "Unable to load image";
        }

        return name;
    }

    public boolean hasImageLoaded() {
        return (encodedImage != null && encodedImage.length() > 0);
    }


    public void unloadImage() {
        // Resetting to empty makes hasImageLoaded false, and image criteria then send an empty
        // input.
        encodedImage="";
    }

    /**
     * Returns null when the index text is not an integer or no cubes exist; an out-of-range index
     * throws from get instead.
     */
    private String[] getROIInputSQL(String indexS) {
        int index;
        try {
            index = Integer.parseInt(indexS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // A null or empty cube list returns null, which makes getDocument skip the criterion.
        if (cubeList == null || cubeList.isEmpty()) {
            return null;
        }
        Cube cube = cubeList.get(index);
        int[] min = cube.getMinPoint();
        int[] max = cube.getMaxPoint();

        // Bounds are ordered min x, y, z then max x, y, z; e.g. min (-10, 20, 5) and max (10, 40,
        // 15) give {"-10","20","5","10","40","15"}.
        String[] inputs = new String[6];
        inputs[0] = min[0] + "";
        inputs[1] = min[1] + "";
        inputs[2] = min[2] + "";
        inputs[3] = max[0] + "";
        inputs[4] = max[1] + "";
        inputs[5] = max[2] + "";

        return inputs;
    }

    // Tacc Extension -----------------------------
    public void setLocalSearch(boolean t) {
        // Only stores the flag in the public field tacc.
        this.tacc=t;
    }
}
