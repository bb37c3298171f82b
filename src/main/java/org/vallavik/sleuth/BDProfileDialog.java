/*
 * Builds a non-modal dialog that compares how often each behavioral domain or paradigm class
 * occurs in the whole search list with how often it occurs among the active local papers,
 * optionally limited to one cube region. setGlobalData must run before setLocalData: it picks the
 * mode, expands the dotted category names into a hierarchy and stores global counts. setLocalData
 * fills the region combo and triggers the first rebuild of the tree or list and of the histograms.
 * Index-aligned arrays are shared by every method, and selected holds indices into them that
 * decide which bars are drawn.
 */
package org.vallavik.sleuth;

import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxListSelectionModel;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.vallavik.gui.HistogramBar;
import org.vallavik.gui.ScrollTree;
import org.vallavik.gui.VerticalLabelUI;
import org.vallavik.paperio.SearchList;
import org.vallavik.util.Foci;
import org.vallavik.util.Sort;

/**
 * Listens to its own combo and buttons, to the checkbox list model, the checkbox tree model and
 * tree expansion; each event re-reads the checked items and redraws the two histogram rows.
 */
public class BDProfileDialog extends JDialog implements ActionListener,ListSelectionListener, TreeExpansionListener, TreeSelectionListener {

   /**
    * Passed as the type argument of setGlobalData; any value other than TYPE_PARADIGMS gives
    * behavioral domain mode.
    */
   public static int TYPE_PARADIGMS=1;
   public static int TYPE_BEHAVIORS=0;

   private JPanel globalPanel;
   private JPanel localPanel;
   private JPanel labelPanel;
   private JPanel treePanel;
   private JPanel buttonPanel;
   private JSplitPane splitPane;
   private VerticalLabelUI vertical;
   /**
    * One GridLayout instance is shared by the global, local, label and region panels, so
    * setColumns in buildHistograms changes the column count of all of them together.
    */
   private GridLayout layout;
   private JComboBox<String> combo;
   private CheckBoxList checkList;
   private CheckBoxTree checkTree;
   private ScrollTree tree;
   private JButton showAll, showSome;
   private CheckBoxListSelectionModel listModel;
   private CheckBoxTreeSelectionModel treeModel;

   private ArrayList<LocalPaper> papers=null;
   private ArrayList<Cube> cubes=null;
   private Cube roi=null;
   private int nItems;
   /**
    * itemList holds every hierarchy level as a dotted path, displayedList the same paths with
    * count annotations, abbreviations the short labels; all three share one index per item.
    */
   private String[] itemList, displayedList, abbreviations;
   /**
    * Counts hold exact hits per item, cumulative arrays add the hits of following descendants, and
    * selected lists indices into the item arrays for the bars shown.
    */
   private int[] globalCounts, localCounts, globalCumulative, localCumulative, selected;
   /**
    * Tree expansion saved across a region change, because rebuildTree replaces the tree contents.
    */
   private String[] expansionState;
   
   private boolean normalize, oneScale, useAbbreviations, debug, paradigms;


/**
 *  constructor
 */
   public BDProfileDialog(JFrame frame) {
      super(frame);
   //create interface
      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

      combo = new JComboBox<>();

      checkList = new CheckBoxList();
      listModel = checkList.getCheckBoxListSelectionModel();
      listModel.addListSelectionListener(this);
      checkList.setMinimumSize(new Dimension(200,200));

      checkTree = new CheckBoxTree();
      treeModel = checkTree.getCheckBoxTreeSelectionModel();
      treeModel.addTreeSelectionListener(this);
      checkTree.setDigIn(false);
      tree = new ScrollTree(checkTree);
      tree.setShowsRootHandles(true);
      tree.addTreeExpansionListener(this);

      showAll = new JButton("Show All");
      showAll.addActionListener(this);
      showSome = new JButton("Show Non-Zero");
      showSome.addActionListener(this);
      buttonPanel = new JPanel(new GridBagLayout());
      buttonPanel.add(showAll);
      buttonPanel.add(showSome);

      // Columns start at one; buildHistograms resets them to the number of selected items.
      layout = new GridLayout(1,1); // one row, x columns
      globalPanel = new JPanel(layout);
      localPanel = new JPanel(layout);
      labelPanel =  new JPanel(layout);
      JPanel roiPanel = new JPanel(layout);
      vertical = new VerticalLabelUI(false);

      roiPanel.add(combo);
      JPanel graphPanel = new JPanel(new GridBagLayout());
      GridBagConstraints grid = new GridBagConstraints();
      grid.insets = new Insets(5,5,5,5);
      grid.anchor = GridBagConstraints.CENTER;
      grid.fill = GridBagConstraints.BOTH;
      grid.gridheight = 1;
      grid.weightx = 1.0;
      grid.weighty = 1.0;
      grid.gridy = 1;
      // Rows from top: region combo at 0, local bars at 1, labels at 2, global bars at 3; only the
      // two bar rows take extra vertical space.
      graphPanel.add(localPanel, grid);
      grid.gridy = 3;
      graphPanel.add(globalPanel,grid);
      grid.weighty = 0.0;
      grid.gridy = 0;
      graphPanel.add(roiPanel,grid);
      grid.gridy = 2;
      graphPanel.add(labelPanel,grid);

      treePanel = new JPanel(new GridBagLayout());

      splitPane.setLeftComponent(treePanel);
      splitPane.setRightComponent(graphPanel);
      splitPane.setContinuousLayout(false);
      splitPane.setDividerLocation(0.25);
      splitPane.setResizeWeight(0.25);
      setContentPane(splitPane);
      splitPane.setDividerLocation(0.25);
   //set default close operation
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setModal(false);
   }

   public void setGlobalData(SearchList list, int type) {

      // Mode flags are reset on every call: behaviors use abbreviated labels and one shared scale
      // for both rows, paradigms use full names and separate scales.
      if (type==TYPE_PARADIGMS) paradigms=true;
      else paradigms = false;

      debug = false;
      useAbbreviations = !paradigms;
      normalize = true;
      oneScale = !paradigms;

      // The left panel is refilled so that it shows the checkbox list for paradigms or the scroll
      // tree for behaviors, below the two buttons.
      treePanel.removeAll();
      GridBagConstraints grid = new GridBagConstraints();
         grid.fill = GridBagConstraints.NONE;
         grid.weightx = 0.0;
         grid.weighty = 0.0;
         grid.gridy = 0;
      treePanel.add(buttonPanel, grid);
         grid.fill = GridBagConstraints.BOTH;
         grid.weightx = 1.0;
         grid.weighty = 1.0;
         grid.gridy = 1;
      if (paradigms) treePanel.add(new JScrollPane(checkList),grid);
      else treePanel.add(tree,grid);

      if (paradigms) initLists(list.paradigmClass,list.paradigmCount);
      else initLists(list.behavioralDomain,list.behaviorCount);

      if (paradigms) setTitle("Paradigm Class Profile");
      else setTitle("Behavioral Domain Profile");
   }

   private void initLists(String[] items, int[] counts) {
      // Expands each dotted name into all of its prefixes, added once each in first-seen order;
      // for example "Cognition.Memory.Working" adds "Cognition", "Cognition.Memory" and
      // "Cognition.Memory.Working". A parent is thus always listed before its children.
      Vector<String> v = new Vector<>(items.length);
      for (int i=0;i<items.length;i++) {
         String[] parts = items[i].split("\\.");
         String s = "";
         for (int j=0;j<parts.length;j++) {
            if (j!=0) s = s+".";
            s = s+parts[j];
            if (!v.contains(s)) v.add(s);
         }
      }
      nItems = v.size();
      if (nItems!=items.length) {
         if (debug) System.err.println("\nProfileDialog.initLists: expanded "+items.length+" items into "+nItems);
      }
      itemList = new String[nItems];
      itemList = (String[])v.toArray(itemList);

      // Each level is abbreviated separately, so "Cognition.Memory" becomes "Cog.Mem"; unknown
      // parts stay unchanged.
      abbreviations = new String[nItems];
      for (int i=0;i<nItems;i++) {
         String[] parts = itemList[i].split("\\.");
         String s="";
         for (int j=0;j<parts.length;j++) {
            if (j>0) s += ".";
            s += getAbbr(parts[j]);
         }
         abbreviations[i] = s;
      }

      globalCounts = new int[nItems];
      globalCumulative = new int[nItems];
      // Counts are copied only for exact name matches; prefixes that never appear as items keep
      // zero, and with duplicate names the later count wins.
      for (int i=0;i<nItems;i++) {
         for (int j=0;j<items.length;j++) {
            if (itemList[i].equals(items[j])) {
               globalCounts[i] = counts[j];
            }
         }
      }
      updateCumulative(globalCounts,globalCumulative);

      localCounts = new int[nItems];
      localCumulative = new int[nItems];
      // Starts with nothing selected until a rebuild sets the default selection.
      selected = new int[0];
   }

   public void setLocalData(ArrayList<LocalPaper> list, ArrayList<Cube> cubes, int localRoi) {
      papers = list;
      this.cubes = cubes;
   //set up combo list
      combo.removeActionListener(this);
      combo.removeAllItems();
      // Combo index 0 means no region, and cube i sits at combo index i+1, which is why
      // actionPerformed subtracts one.
      combo.addItem("Whole Workspace");
      for (int i=0;i<cubes.size();i++) {
         Cube c = (Cube)cubes.get(i);
         combo.addItem(c.getName());
      }
	   combo.setSelectedIndex(0);
      combo.addActionListener(this);

      // A negative localRoi selects the whole workspace.
      setRoiIndex(localRoi);
   }

   public void updateHistograms() {
      updateSelection();
      buildHistograms();
   }
   
/**
 *  handle action commands
 */
   public void actionPerformed(ActionEvent e) {
      Object obj = e.getSource();
      // A region change rebuilds the tree, so the expansion state is saved first and applied again
      // afterwards; restoreStates also resets the selection to the items with local hits.
      if (obj.equals(combo)) {
         storeStates();
         setRoiIndex(combo.getSelectedIndex()-1);
         restoreStates();
      }
      else if (obj.equals(showAll)) {
         selectAll();
         buildHistograms();
      }
      else if (obj.equals(showSome)) {
         setDefaultSelection();
         buildHistograms();
      }
   }
   
   /**
    * Expanding or collapsing a tree node only re-reads the checked items and redraws the bars.
    */
   public void treeExpanded(TreeExpansionEvent e) {
      updateHistograms();
   }

   public void treeCollapsed(TreeExpansionEvent e) {
      updateHistograms();
   }
   
/**
 *  handle list selection events
 */
   public void valueChanged(ListSelectionEvent e) {
      updateHistograms();
   }

/**
 *  handle tree selection events
 */
   public void valueChanged(TreeSelectionEvent e) {
      updateHistograms();
   }
   
   private void storeStates() {
      expansionState = tree.getExpansionState();
   }
   
   private void restoreStates() {
      tree.restoreExpansionState(expansionState);
      setDefaultSelection();
   }

   /**
    * These accessors catch any exception, print it and return a fallback: 0 items, index -1, or
    * the text "Error".
    */
   private int getSelectedCount() {
      try {
         return selected.length;
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      return 0;
   }

   private int getSelectedIndex(int i) {
      try {
         return selected[i];
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      return -1;
   }

   private String getDisplayed(int i) {
      try {
         return displayedList[selected[i]];
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      return "Error";
   }

   private String getOriginal(int i) {
      try {
         return itemList[selected[i]];
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      return "Error";
   }

   private void updateSelection() {
      // Paradigm mode reads checked indices directly; behavior mode turns the checked tree paths
      // into display strings and maps them back to indices.
      if (paradigms) selected = checkList.getCheckBoxListSelectedIndices();
      else {
         String[] checked = tree.toString(treeModel.getSelectionPaths());
         setSelectionFromStrings(checked);
      }
   }
   
   private void setDefaultSelection() {
      if (debug) System.out.println("ProfileDialog.setDefaultSelection():");
      // Two passes: count the items with local hits, then fill the array from the end. For example
      // localCounts {0,3,0,1} gives selected {1,3}, in ascending index order.
      int nonZeroItems = 0;
      for (int i=0;i<nItems;i++) if (localCounts[i]>0) nonZeroItems += 1;
      selected = new int[nonZeroItems];
      for (int i=nItems-1;i>=0;i--) {
         if (localCounts[i]>0) selected[--nonZeroItems] = i;
      }
      for (int i=0;debug && i<selected.length;i++) System.out.println("index "+getSelectedIndex(i)+"\t\t"+getDisplayed(i));

      // The selection listener is removed while the widget is set from code, so valueChanged does
      // not call updateHistograms once for each change.
      if (paradigms) {
         listModel.removeListSelectionListener(this);
         checkList.setCheckBoxListSelectedIndices(selected);
         listModel.addListSelectionListener(this);
      } else {
         treeModel.removeTreeSelectionListener(this);
         String[] strings = new String[selected.length];
         for (int i=0;i<selected.length;i++) strings[i] = displayedList[selected[i]];
         // Tree paths are located by display string, so they must match the labels from the latest
         // rebuildTree.
         TreePath[] paths = tree.toPaths(strings);
         treeModel.setSelectionPaths(paths);
         treeModel.addTreeSelectionListener(this);
      }
      // Re-reads selected from the widget so that it matches what the list or tree actually holds.
      updateSelection();
   }

   private void selectAll() {
      // Selects every item index from 0 to nItems-1, then pushes that selection into the widget in
      // the same way as setDefaultSelection.
      selected = new int[nItems];
      for (int i=nItems-1;i>=0;i--) selected[i] = i;

      if (paradigms) {
         listModel.removeListSelectionListener(this);
         checkList.setCheckBoxListSelectedIndices(selected);
         listModel.addListSelectionListener(this);
      } else {
         treeModel.removeTreeSelectionListener(this);
         String[] strings = new String[selected.length];
         for (int i=0;i<selected.length;i++) strings[i] = displayedList[selected[i]];
         TreePath[] paths = tree.toPaths(strings);
         treeModel.setSelectionPaths(paths);
         treeModel.addTreeSelectionListener(this);
      }
      updateSelection();
   }

   private void setSelectionFromStrings(String[] strings) {
      // A null array leaves the previous selection in place.
      if (strings==null) return;
      // Sort.bubble runs over the strings before lookup, so selected follows the resulting order
      // of that array.
      Sort.bubble(strings);
      selected = new int[strings.length];
      for (int i=0;i<strings.length;i++) {
         // Lookup is by exact display string; a string with no match leaves its slot at the
         // default index 0.
         for (int j=0;j<displayedList.length;j++) {
            if (displayedList[j].equals(strings[i])) {
               selected[i] = j;
               break;
            }
         }
      }
      if (debug) System.err.println("ProfileDialog.setSelectionFromStrings:");
      for (int i=0;debug && i<strings.length;i++) {
         System.err.println("index "+selected[i]+"\t\t"+strings[i]);
      }
   }


   private void setRoiIndex(int i) {
      // Any negative index means no region; otherwise i indexes the cubes list given to
      // setLocalData.
      if (i<0) roi=null;
      else {
         roi = (Cube)cubes.get(i);
      }
      String name = "Whole Workspace";
      if (roi!=null) name = roi.getName();
      if (paradigms) setTitle("Paradigm Class Profile - "+name);
      else setTitle("Behavioral Domain Profile - "+name);
      // The tree must be rebuilt because every display label carries the local count, which
      // changes with the region.
      rebuildTree();
	   updateHistograms();
   }

/*
 *  rebuild the displayed labels of every item in the itemList,
 *  each level annotated with its local/global cumulative counts
 */
   private void rebuildTree() {
      // Local counts must be fresh first, since the labels below read localCumulative.
      updateLocalCounts();
      displayedList = new String[nItems];
      for (int i=0;i<nItems;i++) {
         displayedList[i] = "";
         String[] parts = itemList[i].split("\\.");
         String s = "";
         // Builds the label one level at a time, appending each level's local/global cumulative
         // counts; for example "Cognition.Memory" may read "Cognition 5/40.Memory 2/12".
         for (int j=0;j<parts.length;j++) {
            if (j!=0) {
               s = s+".";
               displayedList[i] += ".";
            }
            s = s+parts[j];
            displayedList[i] += parts[j];

            int gCount = -1;
            int lCount = -1;
            for (int k=0;k<nItems;k++) {
               if (itemList[k].equals(s)) {
                  gCount = globalCumulative[k];
                  lCount = localCumulative[k];
                  break;
               }
            }
            // A level without a matching item prints a message and is shown without counts.
            if (gCount!=-1 && lCount!=-1) displayedList[i] += (" "+lCount+"/"+gCount);
            else System.out.println("rebuildTree(): unable to find "+s);
         }
      }
      if (paradigms) checkList.setListData(displayedList);
      else tree.buildTree(displayedList);
      // Display strings have changed, so earlier checked paths no longer match and the selection
      // returns to items with local hits.
      setDefaultSelection();
   }
   
   private void updateCumulative(int[] counts, int[] cumulative) {
      // Cumulative starts as a copy of the counts. Each item then adds the raw counts of the
      // following items whose names start with its name, stopping at the first that does not. For
      // itemList {A, A.B, A.B.C, D} with counts {1,2,3,4} this gives {6,5,3,4}.
      for (int i=0;i<nItems;i++) cumulative[i] = counts[i];
      for (int i=0;i<nItems;i++) {
         for (int j=i+1;j<nItems;j++) {
            // The early break relies on descendants directly following their parent, which the
            // first-seen order from initLists provides for grouped input.
            if (itemList[j].startsWith(itemList[i])) {
               cumulative[i] += cumulative[j];
            }
            else break;
         }
      }
   }

   private void updateLocalCounts() {

      // Counts are zeroed first because every call recounts from scratch.
      for (int i=0;i<localCounts.length;i++) localCounts[i] = 0;
      int nPapers = 0;
      if (papers!=null) nPapers = papers.size();
      for (int i=0;i<nPapers;i++) {
        LocalPaper p = (LocalPaper)papers.get(i);
        // Inactive papers, inactive experiments and experiments whose active count is zero add
        // nothing.
        if (p.isActive()==false) continue;
        int nExp = p.getCount();
        for (int j=0;j<nExp;j++) {
           if (p.isActive(j)==false) continue;
           int count = p.getActiveCount(j);
           if (count!=0) {
              // test for an ROI
              if (roi!=null) {
                 // With a region set, an experiment counts only if at least one of its active foci
                 // lies inside the cube.
                 boolean found = false;
                 int n = p.getCount(j);
                 for (int k=0;k<n && !found;k++) {
                    if (!p.isActive(j,k)) continue;
                    Foci f = p.getFoci(j,k);
                    if (roi.is_it_in(f.x,f.y,f.z)) found = true;
                 }
                 if (!found) continue;
              }
              String[] items; 
              if (paradigms) items = p.getParadigmClasses(j);
              else items = p.getBehavioralDomains(j);
              for (int k=0;k<items.length;k++) {
                 // Items under Pharmacology never add to local counts.
                 if (items[k].startsWith("Pharmacology")) continue; // ignore pharmacology contrasts
                 // Each experiment adds one hit to each exact item it lists; ancestors get these
                 // hits only through updateCumulative. An unknown item gives index -1, whose
                 // access throws and is reported instead of counted.
                 int index = getIndex(items[k]);
                 try {
                    localCounts[index]++;
                 }
                 catch(Exception e) {
                    System.out.print("ProfileDialog.updateLocalCounts() ");
                    System.out.print("paper "+i+", exp "+j+", item "+k+": "+items[k]);
                    System.out.println(" - no match in local displayed items");
                 }
              }
           }
        }
      }
      
      updateCumulative(localCounts,localCumulative);
   }

   /**
    * Matches either a plain dotted path or a full display label, returning -1 when neither
    * matches.
    */
   private int getIndex(String item) {
      for (int i=0;i<nItems;i++) {
         if (itemList!=null && itemList[i].equals(item)) return i;
         if (displayedList!=null && i<displayedList.length && displayedList[i].equals(item)) return i;
      }
      return -1;
   }

   private void buildHistograms() {
      globalPanel.setVisible(true);
      labelPanel.removeAll();
      globalPanel.removeAll();
      localPanel.removeAll();
      
      // Columns are set to the selected count; with none selected the label row shows a single
      // hint label instead.
      int nDisplayed = getSelectedCount();
      layout.setColumns(nDisplayed);
      for (int i=0;i<nDisplayed;i++) {
         int index = getSelectedIndex(i);
         String s;
         if (useAbbreviations) s = abbreviations[index];
         else s=itemList[index];
         JLabel label = new JLabel(s);
         label.setUI(vertical);
         labelPanel.add(label);
      }
      if (nDisplayed==0) {
         String s;
         if (paradigms) s = "No paradigms selected.  Check an item in the list to the left";
         else s = "No behaviors selected.  Check an item in the tree to the left";
         JLabel label = new JLabel(s);
         labelPanel.add(label);
      }

      Color[] colors = getColors();
      // Each fraction is an item's count divided by the sum over the selected items only, so each
      // row adds up to one unless its sum is zero.
      float[] globalFractions = getGlobalFractions();
      float[] localFractions = getLocalFractions();
      if (normalize) {
         float globalMax = getMax(globalFractions);
         float localMax = getMax(localFractions);
         // Scaling by the maximum times 1.05 leaves the tallest bar at about 95 percent of full
         // height. For fractions {0.5, 0.3, 0.2} the divisor is 0.525, which gives about {0.95,
         // 0.57, 0.38}.
         globalMax *= 1.05f; localMax *= 1.05f; //keep bars from pegging out
         // With one scale both rows divide by the larger maximum, so bar heights can be compared
         // between the local and global rows.
         if (oneScale) {
            if (globalMax>localMax) localMax = globalMax;
            else globalMax = localMax;
         }

         for (int i=0;i<nDisplayed;i++) {
            if (localMax != 0) localFractions[i] /= localMax;
            globalFractions[i] /= globalMax;
         }
      }

      // Bars in both rows use the same color per item, and their order follows selected, so they
      // line up with the labels.
      for (int i=0;i<nDisplayed;i++) {
         HistogramBar bar = new HistogramBar(globalFractions[i],colors[i],Color.WHITE,true);
         globalPanel.add(bar);
         bar = new HistogramBar(localFractions[i],colors[i],Color.WHITE,true);
         localPanel.add(bar);
      }
      labelPanel.updateUI();
      localPanel.updateUI();
   }

   /**
    * Matches whole level names exactly and returns the name unchanged when no short form is
    * listed.
    */
   private String getAbbr(String part) {
      if ("Action".equals(part)) return "Act";
      else if ("Cognition".equals(part)) return "Cog";
      else if ("Emotion".equals(part)) return "Emo";
      else if ("Interoception".equals(part)) return "Int";
      else if ("Perception".equals(part)) return "Per";
      else if ("Pharmacology".equals(part)) return "Pharm";
      else if ("Execution".equals(part)) return "Exe";
      else if ("Imagination".equals(part)) return "Imag";
      else if ("Inhibition".equals(part)) return "Inhib";
      else if ("Motor Learning".equals(part)) return "MotLearn";
      else if ("Observation".equals(part)) return "Obs";
      else if ("Preparation".equals(part)) return "Prep";
      else if ("Rest".equals(part)) return "Rest";
      else if ("Attention".equals(part)) return "Att";
      else if ("Language".equals(part)) return "Lang";
      else if ("Memory".equals(part)) return "Mem";
      else if ("Music".equals(part)) return "Music";
      else if ("Reasoning".equals(part)) return "Reason";
      else if ("Soma".equals(part)) return "Soma";
      else if ("Space".equals(part)) return "Space";
      else if ("Time".equals(part)) return "Time";
      else if ("Anger".equals(part)) return "Ang";
      else if ("Anxiety".equals(part)) return "Anx";
      else if ("Disgust".equals(part)) return "Dis";
      else if ("Fear".equals(part)) return "Fear";
      else if ("Happiness".equals(part)) return "Hap";
      else if ("Sadness".equals(part)) return "Sad";
      else if ("Air-Hunger".equals(part)) return "AirH";
      else if ("Bladder".equals(part)) return "Blad";
      else if ("Hunger".equals(part)) return "Hung";
      else if ("Sexuality".equals(part)) return "Sex";
      else if ("Sleep".equals(part)) return "Sleep";
      else if ("Thermoregulation".equals(part)) return "Therm";
      else if ("Thirst".equals(part)) return "Thirst";
      else if ("Audition".equals(part)) return "Aud";
      else if ("Gustation".equals(part)) return "Gust";
      else if ("Olfaction".equals(part)) return "Olf";
      else if ("Somesthesis".equals(part)) return "Som";
      else if ("Vision".equals(part)) return "Vis";
      else if ("Amphetamines".equals(part)) return "Amph";
      else if ("Alcohol".equals(part)) return "Alc";
      else if ("Caffeine".equals(part)) return "Caff";
      else if ("Capsaicin".equals(part)) return "Caps";
      else if ("Cocaine".equals(part)) return "Coc";
      else if ("Ketamine".equals(part)) return "Ket";
      else if ("Marijuana".equals(part)) return "Mari";
      else if ("Nicotine".equals(part)) return "Nic";
      else if ("Non-Steroidal Anti-Inflammatory Drugs".equals(part)) return "NSAID";
      else if ("Opiods".equals(part)) return "Op";
      else if ("Psychiatric Medications".equals(part)) return "Psy";
      else if ("Steroids and Hormones".equals(part)) return "Ster";
      else if ("Speech".equals(part)) return "sp";
      else if ("Orthography".equals(part)) return "ortho";
      else if ("Phonology".equals(part)) return "phon";
      else if ("Semantics".equals(part)) return "sem";
      else if ("Syntax".equals(part)) return "syn";
      else if ("Explicit".equals(part)) return "exp";
      else if ("Implicit".equals(part)) return "imp";
      else if ("Working".equals(part)) return "work";
      else if ("Humor".equals(part)) return "hum";
      else if ("Pain".equals(part)) return "pain";
      else if ("Color".equals(part)) return "color";
      else if ("Motion".equals(part)) return "mot";
      else if ("Shape".equals(part)) return "shape";
      else if ("Methamphetamine".equals(part)) return "meth";
      else if ("Antidepressants".equals(part)) return "adep";
      else if ("Antipsychotics".equals(part)) return "apsy";
      else if ("Estrogen".equals(part)) return "estr";

      return part;
   }
   
   /**
    * Paradigm bars are all black; behavior bars take the color of their top-level domain, and
    * other names fall back to black.
    */
   private Color[] getColors() {
      Color[] colors = new Color[getSelectedCount()];

      for (int i=0;i<colors.length;i++) {
         if (paradigms) colors[i] = Color.BLACK;
         else {
            String s = getOriginal(i);
            if (s.startsWith("Action")) colors[i] = Color.RED;
            else if (s.startsWith("Cognition")) colors[i] = new Color(255,120,0);
            else if (s.startsWith("Emotion")) colors[i] = Color.YELLOW;
            else if (s.startsWith("Interoception")) colors[i] = Color.GREEN;
            else if (s.startsWith("Perception")) colors[i] = Color.BLUE;
            else if (s.startsWith("Pharmacology")) colors[i] = new Color(150,50,255);
            else colors[i] = Color.BLACK;
         }
      }
      
      return colors;
   }

   /**
    * Starts at Float.MIN_VALUE, the smallest positive float, so an empty or all-zero array returns
    * that value rather than zero.
    */
   private static float getMax(float[] array) {
      float max = Float.MIN_VALUE;
      for (int i=0;i<array.length;i++) {
         if (max<array[i]) max = array[i];
      }
      return max;
   }

/*
 *  read the local panel counts
 */
   private float[] getLocalFractions() {
      return getFractions(localCounts);
   }
   
/*
 *  read the global paper counts
 */
   private float[] getGlobalFractions() {
      return getFractions(globalCounts);
   }

/*
 * fractions returned according to selection indexes - nSelected
 */
   private float[] getFractions(int[] tally) {
      float[] fractions = new float[getSelectedCount()];
      float sum = 0f;
      for (int i=0;i<fractions.length;i++) {
         int index = getSelectedIndex(i);
         fractions[i] = tally[index];
         sum += fractions[i];
      }
      // A zero sum leaves every fraction at zero, so nothing is divided by zero.
      for (int i=0;sum!=0f && i<selected.length;i++) fractions[i]/=sum;
      return fractions;
   }
   
   /**
    * Prints pairs only up to the length of the shorter array.
    */
   private void printArray(String[] strings, int[] ints) {
      for (int i=0;i<strings.length && i<ints.length;i++) {
         System.out.println(""+ints[i]+" "+strings[i]);
      }
   }
   
   private void printArray(String name, String[] array) {
      System.out.println(name);
      for (int i=0;i<array.length;i++) {
         if (i!=0) System.out.print(", ");
         System.out.print(array[i]);
      }
      System.out.println();
   }
   
   private void printArray(String name, int[] array) {
      System.out.println(name);
      for (int i=0;i<array.length;i++) {
         if (i!=0) System.out.print(", ");
         System.out.print(array[i]);
      }
      System.out.println();
   }
}
