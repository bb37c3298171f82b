/*
 * Extends the generic search dialog with two sources of search terms: ROI cubes held by the frame,
 * listed by index, and labels from a Renvarel tree. init builds these controls and searchLayout
 * places them. Each add action appends the logic word from getLogic and then the term to the
 * RegionStatement, and finally refreshes the statement text.
 */
package org.vallavik.sleuth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import org.vallavik.gui.ScrollList;
import org.vallavik.gui.ScrollTree;
import org.vallavik.paperio.obj.RegionStatement;

/**
 * Locations search dialog. It builds a RegionStatement from the frame's ROI cubes and Renvarel
 * labels, kept as separate ROI and label parts.
 */
public class RegionDialog extends GenericSearchDialog {

    private ScrollTree tree_label;
    private ScrollList list_roi;

    private JButton but_addRoi;
    private JButton but_editRoi;
    private JButton but_addAllRoi;
    private JButton but_addLabel;

    public RegionDialog(SleuthFrame frame,BuildVisualLists lists, RegionStatement st) {
        super(frame,lists,st);
        setTitle("Locations Search");

        // Kept true, so the NOT check box and the AND/OR radio buttons inherited from the base
        // dialog stay enabled.
        boolean enableMultipleRegionSearches = true;

        check_not.setEnabled(enableMultipleRegionSearches);
        radio_and.setEnabled(enableMultipleRegionSearches);
        radio_or.setEnabled(enableMultipleRegionSearches);
        setVisible(true);
    }

    /**
     * Creates the region controls after the base ones; searchLayout adds these fields to the
     * panel, so init must have run first.
     */
    public void init(BuildVisualLists list_builder) {
        super.init(list_builder);
    
        but_editRoi = new JButton("Edit ROIs"); but_editRoi.addActionListener(this);
        but_addRoi = new JButton("Add ROI");        but_addRoi.addActionListener(this);
        but_addAllRoi = new JButton("Add All ROI");        but_addAllRoi.addActionListener(this);
        but_addLabel = new JButton("Add Label"); but_addLabel.addActionListener(this);

        list_roi = new ScrollList();
        list_roi.setBorder(BorderFactory.createTitledBorder("Available ROI"));
        list_roi.setListBorder(BorderFactory.createEtchedBorder());
        list_roi.setRows(6);
        // Fills the list right away from the frame's current cubes.
        buildRoiList();

        tree_label = new ScrollTree();
        tree_label.setBorder(BorderFactory.createTitledBorder("Available Labels"));
        // buildLabelTree below raises the visible row count to 15, replacing this value.
        tree_label.setVisibleRowCount(3);
        buildLabelTree(list_builder);

        ta_statement.setBorder(BorderFactory.createTitledBorder("Search Statement"));
        ta_statement.setTextBorder(BorderFactory.createEtchedBorder());
        ta_statement.setRows(4);
        updateStatement();
    }

    /**
     * Grid map: the logic label sits in row 0 of column 0, and the buttons in column 0 (Edit ROIs
     * row 1, Add ROI row 2, Add Label row 5). Column 2 holds the logic panel and the lists (ROI
     * list rows 1 to 2, label tree rows 5 to 6). The statement spans three columns in row 7, and
     * the controls sit at the east of row 8.
     */
    public void searchLayout() {
        super.searchLayout();
        // defines layout of roi dialog
        MainPanel.setLayout(new GridBagLayout());
    
        int label=0;
        int button=0;
        int list=2;
        
        int logic=0;
        int roi=1;
        int state=7;
        int control=8;

        int addroi=2;
        int editroi=1;
        int addglob=4;
        int editglob=3;
        int addlabel=5;

        GridBagConstraints grid = new GridBagConstraints();
        grid.insets = new Insets(5,5,5,5);

        grid.fill=GridBagConstraints.HORIZONTAL;
        grid.gridheight=1;
        grid.weighty=0.0;

        grid.fill=GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.WEST;
        // logic label
        grid.weightx=0.0;
        grid.gridx=label; grid.gridy=logic;
        MainPanel.add(lab_logic,grid);

        grid.anchor = GridBagConstraints.CENTER;
        grid.fill=GridBagConstraints.HORIZONTAL;
        
    
        grid.gridheight=1;
        
        // add roi and edit roi buttons
        grid.weightx=1.0;
    
        grid.gridx=button; grid.gridy=addroi;
        MainPanel.add(but_addRoi,grid);
        grid.gridy=editroi;
        MainPanel.add(but_editRoi,grid);
        grid.gridy=editglob;
        grid.gridy=addglob;
        grid.gridy=editglob;
        grid.gridy=addlabel;
        MainPanel.add(but_addLabel,grid);

        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.fill=GridBagConstraints.BOTH;

        // roi list and label tree
        grid.gridwidth=1;
        grid.gridheight=2;
        grid.weightx=5.0;
        grid.weighty=5.0;
        grid.gridx=list; grid.gridy=roi;
        MainPanel.add(list_roi,grid);
        grid.gridy=roi+grid.gridheight;
        grid.gridy=addlabel;
        MainPanel.add(tree_label,grid);

        grid.gridheight=1;
        grid.gridwidth=1;
        grid.fill=GridBagConstraints.VERTICAL;
        grid.weightx=0.0;
        grid.weighty=1.0;
        grid.gridy=logic;
        grid.gridx=list;
        MainPanel.add(pan_logic,grid);

        grid.gridwidth=3;
        grid.fill=GridBagConstraints.BOTH;
        grid.weightx=1.0;
        grid.weighty=5.0;
        grid.gridx=label; grid.gridy=state;
        MainPanel.add(ta_statement,grid);

        grid.gridwidth=1;
        grid.fill=GridBagConstraints.NONE;
        grid.anchor = GridBagConstraints.EAST;
        grid.weightx=0.0;
        grid.weighty=0.0;
        grid.gridy=control;
        grid.gridx=list;
        MainPanel.add(pan_control,grid);

        setContentPane(MainPanel);

    }

    /**
     * The base class handles its shared controls first; the checks below react only to the region
     * buttons.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        Object obj = e.getSource();
        if(obj.equals(but_addRoi))      { addRoi(); }
        if(obj.equals(but_addAllRoi))   { addAllRoi(); }
        else if(obj.equals(but_editRoi))	{ editRoi(); }
        else if(obj.equals(but_addLabel))	{ addLabel(); }
    }

    public void clear() {
        super.clear();
        updateStatement();
    }

    void addRoi() {
        // The list index is used as the cube index, which holds because buildRoiList adds the
        // cubes in frame order.
        int selected = list_roi.getSelectedIndex();
        // check if none selected
        if(selected< 0) return;
            
        changed=true;
            
        // Checks only the ROI part for emptiness, so existing labels don't make the first ROI
        // count as a later term; a connector is added only when getLogic returns a non-empty one.
        boolean first = ((RegionStatement)search_statement).isRoiEmpty();
        String logic = getLogic(first);
        if(logic!="") { ((RegionStatement)search_statement).add_to_ROI(logic); }

        Cube c = frame.getCube(selected);
        ((RegionStatement)search_statement).addRoi(c);

        updateStatement();
    }

    /**
     * Adds every frame cube in index order and rechecks emptiness on each pass: with three cubes
     * and an empty ROI part, only the first gets first=true, and the next two get whatever
     * connector getLogic gives.
     */
    void addAllRoi() {
        int nCubes = frame.getCubeCount();

        // With no cubes nothing is added and the dialog isn't marked as changed.
        if( nCubes == 0) return;
        
        changed=true;
        
        int i;
        
        for(i=0; i< nCubes; i++) {

            boolean first = ((RegionStatement)search_statement).isRoiEmpty();
            String logic = getLogic(first);
            if(logic!="") { ((RegionStatement)search_statement).add_to_ROI(logic); }

            Cube c = frame.getCube(i);
            ((RegionStatement)search_statement).addRoi(c);
        }
        updateStatement();
    }

    /**
     * Calls frame.show(10), then rebuilds the list, so cube edits made through the frame show up
     * as list items.
     */
    void editRoi() {
        frame.show(10);
        buildRoiList();
    }

    private void buildRoiList() {
        // Clearing first keeps list positions aligned with cube indices after cubes are added or
        // removed.
        list_roi.removeAllItems();
        for(int i = 0; i< frame.getCubeCount(); i++) {
            Cube tmp = frame.getCube(i);
            list_roi.addItem(tmp.toString());
        }
    }

    private void buildLabelTree(BuildVisualLists bvl) {
        // Used only if reading the labels throws; the tree then shows this single message entry.
        String t[] = { "Unable to read Renvarel labels" };
        try { t = bvl.getRenvarelLabels(); } catch(Exception exc) {}
        tree_label.buildRenvarelTree(t);
        tree_label.setVisibleRowCount(15);
        tree_label.setShowsRootHandles(true);
    }

    private void addLabel() {
        String path = tree_label.getSelectedPath();
        // A null path means nothing is selected in the tree, and the dialog is left unchanged.
        if(path == null) return;
        
        changed=true;
        
        // Same connector rule as for ROIs, but checked against the label part.
        boolean first = ((RegionStatement)search_statement).isLabelEmpty();
        String logic = getLogic(first);
        if(logic!="") ((RegionStatement)search_statement).addLabel(logic);
        ((RegionStatement)search_statement).addLabel(path);
        updateStatement();
    }

    /**
     * Called after each add, after clear and in init, so the text area shows to_string of the
     * current statement.
     */
    private void updateStatement() {
        ta_statement.setText(((RegionStatement)search_statement).to_string());
    }
}
