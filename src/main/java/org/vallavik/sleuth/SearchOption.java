/*
 * Builds one Swing row for editing a single search criterion. A category box narrows a search-type
 * box, and the chosen type then sets the operator choices and the value editor: a number field, a
 * text field, one list, or two linked lists. The row converts to and from a separator-delimited
 * string. Option lists come from the supplied BuildVisualLists, and the integer codes from
 * BuildVisualLists.getSearchType decide both the editor and how values are packed for a query.
 * Selection events pass through actionPerformed into update methods, each of which skips repeats
 * by remembering the last value and then notifies the owning SearchCriteriaPanel.
 */
package org.vallavik.sleuth;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallavik.gui.JFloatField;
import org.vallavik.gui.KeyPrimedSelectionManager;

/**
 * Acts as its own ActionListener for every combo box and button, and as DocumentListener for the
 * number field, so typing a number also reports a change to the parent panel.
 */
public class SearchOption extends JPanel implements ActionListener, DocumentListener {
    
    /**
     * Tags for the value editor now in the value column. The layout field holds one of these, or
     * -1 before the first editor is placed, and clearLayout reads it to know which components to
     * remove.
     */
    private final int LAYOUT_NUMBER    = 1;
    private final int LAYOUT_LIST      = 2;
    private final int LAYOUT_LISTS     = 3;
    private final int LAYOUT_TEXT      = 4;
    
    /**
     * Weight modes for setDoubleLists: WEIGHT_EVEN gives both value boxes weight 10, while any
     * other value gives the first box 0 so the second takes the spare width. WEIGHT_EVEN also
     * serves directly as a weightx value for the filler and for later editors.
     */
    private final int WEIGHT_EVEN      = 5;
    private final int WEIGHT_SHIFT     = 6;
    
    // the user chooses a category from the first box, the second is limited to
    // that category's search types and the value boxes follow the search type
    
    private JComboBox<String>   searchCategory;
    private JComboBox<String>   searchType;
    private JComboBox<String>   comboOne;
    private JComboBox<String>   comboTwo;
    private JFloatField         numbOne;
    private JTextField          textOne;
    private JButton             plus;
    private JButton             minus;
    
    private BuildVisualLists    lists;
    private String[]            activation;
    private String[]            control;
    private String[]            roi;
    private String[]            images;
    /**
     * Placeholder that is the only image entry until updateSearchType stores a loaded image name
     * in images.
     */
    private String              addImage = "Set Image...";
    private String[]           	labelType;
    /**
     * Parallel to labelType: labelItems[i] is the second-box list for labelType[i]. The same
     * pairing holds for behaviorType and behaviorItems, and updateSecondList depends on it when it
     * looks values up by position.
     */
    private String[][]             labelItems;
	private String[]            behaviorType;
	private String[][]          behaviorItems;
    
    /**
     * One shared constraints object reused by every add call. Each editor setter overwrites gridx
     * and weightx before adding, and the anchor, fill and insets left by initLayout carry over to
     * every editor added later.
     */
    private GridBagConstraints  gbc;
    
    /**
     * Empty panel that holds the value column until the first editor replaces it; clearLayout
     * removes it only while layout is still -1.
     */
    private JPanel              filler;
    
    private int                 layout = -1;
    
    /**
     * Column indices for GridBagLayout, assigned in initLayout and reused whenever an editor is
     * added.
     */
    private int gridCat;
    private int gridType;
    private int gridOp;
    private int gridOne;
    private int gridTwo;
    private int gridPlus;
    private int gridMinus;
    
    private JComboBox<String>   equals; // selection box, is/is not/is more
    /**
     * Operator sets swapped into the equals box by updateSearchType, according to the type code.
     */
    private String[]            is;
    private String[]      not;
    private String[]         date;
    private String[]         more;
    private String[]         all;
    /**
     * When true, the category box is not added, searchType shows one combined list whose entries
     * carry a category prefix, and getValues and setValues2 skip the category field.
     */
    private boolean allOneList = false;
    private boolean disallowImages = false;
    /**
     * Set while updateSearchType waits for the parent to load an image, so setImageEnabled ignores
     * calls made during that load instead of rebuilding the type list in the middle of a
     * selection.
     */
    private boolean loadingImageNow = false;
    
    /**
     * Owner that receives change, duplicate and remove requests; while it is null those requests
     * go nowhere.
     */
    private SearchCriteriaPanel parentCrit = null;
    
    /**
     * Cleared by setValues so the selections it makes in code do not re-enter actionPerformed;
     * setValues2 calls the update methods itself, in order.
     */
    private boolean listening = true;

    // output format order
    // 
    // criteria is stored as a text string, separated by its first character,
    // that can be divided out to give all the options of an individual set
    // 
    // thus ":Citation:Journal:is:Human Brain Mapping" has the order category:search_type:operator:value
    public static String defaultValues = ":Citation:Journal:is:Human Brain Mapping";
    
    /**
     * Starts with no ROI names and the default criterion.
     */
    public SearchOption(BuildVisualLists bvl) {
        super();
        init(bvl,new String[0],defaultValues);
    }
    
    public SearchOption(BuildVisualLists bvl, String[] roi) {
        super();
        init(bvl,roi,defaultValues);
    }
    
    public SearchOption(BuildVisualLists bvl, String[] roi, String initValue) {
        super();
        init(bvl,roi,initValue);
    }
    
    /**
     * Order matters here. The components must exist before initLayout adds them, and the category
     * box must already hold a selection before setRoiNames and setImageNames read it. setValues
     * runs last so it rebuilds lists with roi and images already in place.
     */
    private void init(BuildVisualLists bvl, String[] roi, String initValue) {
        initComponents(bvl);
        initLayout();
        setRoiNames(roi);
        setImageNames(new String[]{addImage});
        setValues(initValue);
    }
    
    private void initComponents(BuildVisualLists bvl) {
        lists = bvl;
        // Builds one combined option list with a category prefix on each entry; it is used only in
        // the single-list mode.
        if (allOneList) {
            String[] citation   = lists.getCitationOptions();
            String[] subject    = lists.getSubjectOptions();
            String[] condition  = lists.getConditionOptions();
            String[] experiment = lists.getExperimentOptions();
            String[] location   = getRegionOptions();
            String[] inhouse = {"Text Search"};
            
            // The combined length is the sum of all section lengths, and sum then acts as the
            // write offset. For example, 3 citation and 2 subject options place the subject
            // entries at indices 3 and 4.
            all = new String[citation.length+
                    subject.length+
                    condition.length+
                    experiment.length+
                    location.length+
                    inhouse.length];
            int sum = 0;
            for (int i = 0; i<citation.length; i++) {
                all[sum+i] = "Citation: " + citation[i];
            }
            sum += citation.length;
            for (int i = 0; i<subject.length; i++) {
                all[sum+i] = "Subject: " + subject[i];
            }
            sum += subject.length;
            for (int i = 0; i<condition.length; i++) {
                all[sum+i] = "Condition: " + condition[i];
            }
            sum += condition.length;
            for (int i = 0; i<experiment.length; i++) {
                all[sum+i] = "Experiment: " + experiment[i];
            }
            sum += experiment.length;
            for (int i = 0; i<location.length; i++) {
                all[sum+i] = "Location: " + location[i];
            }
            sum += location.length;
            for (int i = 0; i<inhouse.length; i++) {
                all[sum+i] = "Inhouse: " + inhouse[i];
            }
            sum += inhouse.length;
        }
        activation = new String[]{"Activations Only","Deactivations Only"}; 
        control = new String[]{"Low Level","High Level"};
        // Cached here because updateSetSecondList-style lookups in updateSecondList, and codes 53
        // and 60 in updateSearchType, index these arrays directly.
        labelType  = lists.getRenvarelTypes();
        labelItems = lists.getRenvarelItems();
        behaviorType = lists.getBehaviorType();
        behaviorItems = lists.getBehaviorItems();
        is         = new String[]{"is"};
        not        = new String[]{"is","is not"};
        more       = new String[]{"is less than","is more than"};
        date     = new String[]{"is before","is after"};
        
        // Created from a non-empty array, a combo box selects its first entry, and setRoiNames
        // reads that selection before setValues runs.
        searchCategory  = new JComboBox<>(lists.getSearchTypes());
        searchType  = new JComboBox<>();
        // Starts with the is/is not pair; updateSearchType replaces this model for each type code.
        equals      = new JComboBox<>(not);
        numbOne     = new JFloatField(2,"",20);
        textOne     = new JTextField();
        comboOne    = new JComboBox<>();
        comboTwo    = new JComboBox<>();
        
        
        
        searchCategory.setKeySelectionManager(new KeyPrimedSelectionManager());
        searchType.setKeySelectionManager(new KeyPrimedSelectionManager());
        comboOne.setKeySelectionManager(new KeyPrimedSelectionManager());
        comboTwo.setKeySelectionManager(new KeyPrimedSelectionManager());
        
        plus        = new JButton("+");
        minus       = new JButton("-");
        plus.setToolTipText("Duplicate this criteria");
        minus.setToolTipText("Remove this criteria");
        // The same 50x25 size is used as preferred, minimum and maximum size, so GridBagLayout
        // keeps the buttons fixed while the lists stretch.
        Dimension small = new Dimension(50,25);
        plus.setPreferredSize(small);
        plus.setMinimumSize(small);
        plus.setMaximumSize(small);
        minus.setPreferredSize(small);
        minus.setMinimumSize(small);
        minus.setMaximumSize(small);
        
        // All action events go to actionPerformed, which tells the sources apart by comparing
        // against each field.
        equals.addActionListener(this);
        searchCategory.addActionListener(this);
        searchType.addActionListener(this);
        comboOne.addActionListener(this);
        comboTwo.addActionListener(this);
        plus.addActionListener(this);
        minus.addActionListener(this);
        
        // Only the number field's document is watched, so edits in textOne do not call fireChange.
        numbOne.getDocument().addDocumentListener(this);
    }
    
    private void fireChange() {
        if (parentCrit != null) {
            parentCrit.updateItem();
        }
    }
    
    public void setEnabledMinus(boolean b) {
        minus.setEnabled(b);
    }
    public void setEnabledPlus(boolean b) {
        plus.setEnabled(b);
    }
    public void setShowPlus(boolean b) {
        plus.setVisible(b);
    }
    
    public String getSearchCategory() {
        return (String)this.searchCategory.getSelectedItem();
    }
    
    public String getSearchName() {
        return (String)this.searchType.getSelectedItem();
    }
    
    /**
     * Maps the shown type name to its integer code through the static lookup in BuildVisualLists;
     * the switch statements below branch on that code.
     */
    public int getSearchType() {
        return BuildVisualLists.getSearchType(getSearchName());
    }
    
    public String getOperator() {
        String selected = (String)equals.getSelectedItem();
        return selected;
    }
    
    /**
     * Maps the shown operator label to a comparison symbol, so "is before" and "is less than" both
     * give "<". Any other label, including a null selection, returns "?".
     */
    public String getOperatorSQL() {
        String selected = (String)equals.getSelectedItem();
        
        if ("is".equals(selected) || "is inside".equals(selected)) {
            return "=";
        } else if ("is not".equals(selected) || "is outside".equals(selected)) {
            return "!=";
        } else if ("is less than".equals(selected)) {
            return "<";
        } else if ("is more than".equals(selected)) {
            return ">";
        } else if ("is before".equals(selected)) {
            return "<";
        } else if ("is after".equals(selected)) {
            return ">";
        }
        return "?";
    }
    
    /**
     * Returns -1 for the number layout because comboOne is not shown there; in every other layout
     * it returns comboOne's selected index.
     */
    public int getFirstIndex() {
        if (layout==LAYOUT_NUMBER) {
            return -1;
        }
        return comboOne.getSelectedIndex();
    }
    
    public String getFirstValue() {
        if (layout==LAYOUT_NUMBER) {
            return numbOne.getText();
        } else if (layout==LAYOUT_TEXT) {
            return textOne.getText();
        }
        return (String)comboOne.getSelectedItem();
    }
    
    /**
     * A second value exists only in the two-list layout; every other layout returns null.
     */
    public String getSecondValue() {
        if (layout==LAYOUT_LISTS) {
            return (String)comboTwo.getSelectedItem();
        }
        return null;
    }
    
    /**
     * Packs the row's values into the array that is handed on for a query, with its shape chosen
     * by type code: both values for 12, 30 and 31, only the second for 60, the type name plus an
     * index for 61 and 62, and otherwise just the first value.
     */
    public String[] getSearchSelection() {
        String first  = getFirstValue();
        String second = getSecondValue();
        int type = getSearchType();
        
        String[] selection;
        switch(type) {
            case 12:
                selection = new String[]{first,second};
                break;
            case 30:
            case 31:
                selection = new String[]{first,second};
                break;
            case 53:
                // "All Subtypes" drops the second value, and a second value without " - " is kept
                // whole. A split limit of 3 means "A - B" gives first, A, B, while "A - B - C - D"
                // gives first, A, B, "C - D".
                if (second.equals("All Subtypes")) {
                    selection = new String[]{first};
                } else if (second.indexOf(" - ")<0) {
                    selection = new String[]{first, second};
                } else {
                    // the second item may hold up to three parts separated by " - "
                    String[] split = second.split(" - ", 3);
                    if (split.length==2) {
                        selection = new String[]{first,split[0],split[1]};
                    } else {
                        selection = new String[]{first,split[0],split[1],split[2]};
                    }
                }
                break;
            case 60:
                selection = new String[]{second};
                break;
            case 61:
            case 62:
                // The index is sent as text, so picking the third ROI gives {name, "2"}.
                selection = new String[]{getSearchName(),getFirstIndex()+""};
                break;
            default:
                selection = new String[]{first};
                break;
        }
        return selection;
    }
    
    /**
     * Joins the operator and each selection part with spaces, for example "is" followed by both
     * values. For 61 and 62 it uses the displayed value instead of the index, so the text shows
     * the ROI or image name.
     */
    public String getCriteria() {
        String[] selected = getSearchSelection();
        String operator = (String)equals.getSelectedItem();
        int type = getSearchType();
        if (type==61 || type==62) {
            return operator + " " + getFirstValue();
        }
        String description = operator;
        for (int i = 0; i < selected.length; i++) {
            description += " " + selected[i];
        }
        return description;
    }
    
    public String toString() {
        return getSearchName() + " " + getCriteria();
    }
    
    /**
     * Writes the ':'-separated form that setValues reads back: category unless allOneList, type,
     * operator, then the first value from whichever editor is showing, and the second value only
     * in the two-list layout. A value that contains ':' is read back as extra fields.
     */
    public String getValues() {
        String s = "";
        String sep = ":";
        if (!allOneList) {
            s += sep + searchCategory.getSelectedItem();
        }
        s += sep + searchType.getSelectedItem();
        s += sep + equals.getSelectedItem();
        if (layout==LAYOUT_NUMBER) {
            s += sep + numbOne.getText();
        } else if (layout==LAYOUT_TEXT) {
            s += sep + textOne.getText();
        } else {
            s += sep + comboOne.getSelectedItem();
        }
        if (layout==LAYOUT_LISTS) {
            s += sep + comboTwo.getSelectedItem();
        }
        
        return s;
    }
    
    // the construction is a single string, separated by the first character
    public void setValues(String s) {
        // Any exception is printed and not rethrown, so a malformed string leaves the row partly
        // set. listening is still restored afterwards because the catch returns normally.
        listening = false;
        try {
            setValues2(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listening = true;
    }
    /**
     * Uses the string's first character as separator, so array[0] is the empty text before it and
     * fields start at index 1. That character goes to String.split as a regular expression. Each
     * stage returns when the fields run out, so ":Subject" sets only the category. An empty string
     * fails at charAt, and setValues logs the exception.
     */
    private void setValues2(String s) throws Exception {
        String sep = ""+ s.charAt(0);
        String[] array = s.split(sep);
        
        if (array==null || array.length<=1) {
            return;
        }
        if (!allOneList) {
            // The update methods are called directly because listening is off. Passing cascade
            // false skips the reset to the first type, which array[2] then replaces.
            searchCategory.setSelectedItem(array[1]);
            updateSearchCategory(false);
        }
        
        if (array.length<=2) {
            return;
        }
        // updateSearchType must run before the operator is set, because it replaces the equals
        // model and picks the layout that the fourth field depends on.
        searchType.setSelectedItem(array[2]);
        updateSearchType();
        
        if (array.length<=3) {
            return;
        }
        equals.setSelectedItem(array[3]);
        if (array.length<=4) {
            return;
        }
        // The layout chosen by updateSearchType decides where the fourth field goes.
        if (layout==LAYOUT_NUMBER) {
            numbOne.setText(array[4]);
        } else if (layout==LAYOUT_TEXT) {
            textOne.setText(array[4]);
        } else {
            comboOne.setSelectedItem(array[4]);
            
        }
        // Refills the second list for the first value just chosen, so array[5] can then be found
        // in it.
        updateSearchItem();
        if (array.length<=5) {
            return;
        }
        if (layout==LAYOUT_LISTS) {
            comboTwo.setSelectedItem(array[5]);
        }
    }
    
    // store the ROI names and refresh the location lists
    public void setRoiNames(String[] names) {
        // The roi array is kept by reference and becomes the list shown for code 61.
        roi = names;
        String type = (String)searchCategory.getSelectedItem();
        // The first call builds the type list because lastCategory is still null; later calls with
        // the same category return early inside updateSearchCategory.
        if (type.indexOf("Location")>-1) {
            updateSearchCategory(true);
        }
        // The category is unchanged, so a shown ROI list is rebuilt here, keeping the chosen ROI.
        if (getSearchType()==61) {
            // If the old name is missing from the new list, the new model's first entry stays
            // selected.
            Object item = comboOne.getSelectedItem();
            comboOne.setModel(new DefaultComboBoxModel<>(roi));
            comboOne.setSelectedItem(item);
        }
    }
    
    /**
     * Leaves out image-based regions while images are disallowed.
     */
    private String[] getRegionOptions() {
        if (disallowImages) {
            return lists.getRegionOptionsWithImage(false);
        }
        return lists.getRegionOptions();
    }
    
    /**
     * Rebuilds the location type list with or without image entries and restores the previously
     * shown type name. It returns without change while an image load is under way.
     */
    public void setImageEnabled(boolean b) {
        if (this.loadingImageNow==true) {
          return;
        }
        // Rebuilds the location type list with or without image entries and restores the
        // previously shown type name. It returns without change while an image load is under way.
        disallowImages = !b;
        String type = (String)searchCategory.getSelectedItem();
        if (type.indexOf("Location")>-1) {
            String s = (String)searchType.getSelectedItem();
            searchType.setModel(new DefaultComboBoxModel<>(getRegionOptions()));
            searchType.setSelectedItem(s);
        }
    }
    
    /**
     * Stores the names and, for a location category, asks updateSearchCategory to rebuild; this
     * has an effect only when the category differs from lastCategory.
     */
    public void setImageNames(String[] names) {
        this.images = names;
        String type = (String)this.searchCategory.getSelectedItem();
        if (type.indexOf("Location")>-1) {
            updateSearchCategory(true);
        }
    }
    
    public void setParent(SearchCriteriaPanel criteria) {
        this.parentCrit = criteria;
    }
    
    /**
     * Plus sends this row's serialized values to the parent, which can build a copy from them;
     * minus asks the parent to remove this row. Each other source maps to exactly one update
     * method, and every event is dropped while setValues has listening switched off.
     */
    public void actionPerformed(ActionEvent e) {
        if (!listening) {
            return;
        }
        Object obj = e.getSource();
        if (plus.equals(obj)) {
            if (parentCrit!=null) {
                parentCrit.addSearch(getValues());
            }
            return;
        } 
        if (minus.equals(obj)) {
            if (parentCrit!=null) {
                parentCrit.removeSearch(this);
            }
            return;
        } 
        
        if (searchCategory.equals(obj)) {
            updateSearchCategory(true);
        }
        if (searchType.equals(obj)) {
            updateSearchType();
        }
        if (equals.equals(obj)) {
            updateSearchOperator();
        }
        if (comboOne.equals(obj)) {
            updateSearchItem();
        }
        if (comboTwo.equals(obj)) {
            updateSearchItem2();
        }
        
    }

    /**
     * Any document change in the number field, including clearing it, is reported to the parent at
     * once.
     */
    public void changedUpdate(DocumentEvent e) {
        fireChange();
    }

    public void removeUpdate(DocumentEvent e) {
        fireChange();
    }

    public void insertUpdate(DocumentEvent e) {
        fireChange();
    }
    
    /**
     * Columns run plus, minus, category, type, operator, first value, second value. The filler
     * sits in the first-value column with weight WEIGHT_EVEN, so it takes the spare width before
     * any editor exists.
     */
    private void initLayout() {
        setLayout(new GridBagLayout());
        // incase a "plus" is added to the front
        gridPlus    = 0; 
        gridMinus   = 1;
        gridCat     = 2;
        gridType    = 3; 
        gridOp      = 4;
        gridOne     = 5;
        gridTwo     = 6;
        
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(0,0,0,5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy  = 0;
        
        filler = new JPanel();
        
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = WEIGHT_EVEN;
        
        gbc.gridx = gridOne;
        add(filler,gbc);
        gbc.weightx = 0;
        
        if (!allOneList) {
            gbc.gridx = gridCat;
            add(searchCategory,gbc);
        }
        
        gbc.gridx = gridType;
        add(searchType,gbc);
        
        gbc.gridx = gridOp;
        add(equals,gbc);

        // The buttons get no fill and no insets. The closing lines leave gbc with zero insets,
        // horizontal fill and weight WEIGHT_EVEN for the editors added later.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0,0,0,0);
        gbc.weightx = 0;
        gbc.gridx = gridPlus;
        add(plus,gbc);
        
        gbc.gridx = gridMinus;
        add(minus,gbc);
        
        gbc.weightx = WEIGHT_EVEN;
        gbc.fill = GridBagConstraints.HORIZONTAL;
    }
    
    /**
     * Removes whichever editor the current layout tag says is showing, so it has to run before a
     * setter changes layout. The filler is removed only on the first switch and is never added
     * back.
     */
    private void clearLayout() {
        if (layout==-1) {
            remove(filler);
        }
        if (layout==LAYOUT_NUMBER) {
            remove(numbOne);
        } 
        if (layout==LAYOUT_TEXT) {
            remove(textOne);
        } 
        if (layout==LAYOUT_LIST || layout==LAYOUT_LISTS) {
            remove(comboOne);
        }
        if (layout==LAYOUT_LISTS) {
            remove(comboTwo);
        }
    }
    
    /**
     * A null list becomes an empty one so the combo box still gets a model. Weight 10 lets the box
     * stretch, and updateUI refreshes the panel after the add.
     */
    private void setSingleList(String[] list) {
        if (list==null) {
            list = new String[0];
        }
        comboOne.setModel(new DefaultComboBoxModel<>(list));
        gbc.gridx = gridOne;
        gbc.weightx = 10;
        add(comboOne,gbc);
        this.updateUI();
        layout = LAYOUT_LIST;
    }
    
    /**
     * With WEIGHT_EVEN both boxes get weight 10 and split the spare width evenly; with
     * WEIGHT_SHIFT the first gets 0 and keeps its preferred width while the second stretches.
     */
    private void setDoubleLists(String[] one, String[] two, int weight) {
        if (one==null) {
            one = new String[0];
        }
        if (two==null) {
            two = new String[0];
        }
        comboOne.setModel(new DefaultComboBoxModel<>(one));
        comboTwo.setModel(new DefaultComboBoxModel<>(two));
        int w1;
        int w2 = 10;
        if (weight==WEIGHT_EVEN) {
            w1 = 10;
        } else {
            w1 = 0;
        }
        gbc.gridx = gridOne;
        gbc.weightx = w1;
        add(comboOne,gbc);
        
        gbc.gridx = gridTwo;
        gbc.weightx = w2;
        add(comboTwo,gbc);
        this.updateUI();
        layout = LAYOUT_LISTS;
        // Clearing lastItem makes the next updateSearchItem treat the first value as new, so it
        // fills the second list.
        lastItem = null;
    }
    
    private void setNumberInput() {
        // Each switch to the number editor starts from an empty field, so a number left over from
        // an earlier type is not carried over.
        numbOne.setText("");
        gbc.gridx = gridOne;
        gbc.weightx = 10;
        add(numbOne,gbc);
        this.updateUI();
        layout = LAYOUT_NUMBER;
    }
    
    private void setTextInput() {
        textOne.setText("");
        gbc.gridx = gridOne;
        gbc.weightx = 10;
        add(textOne,gbc);
        this.updateUI();
        layout = LAYOUT_TEXT;
    }
    
    private String lastOperator = null;
    /**
     * Notifies the parent only when the operator label actually differs from the last one seen.
     */
    private void updateSearchOperator() {
        String op = (String)equals.getSelectedItem();
        if (op.equals(this.lastOperator)) {
            return;
        }
        lastOperator = op;
        fireChange();
    }
    
    private String lastCategory = null;
    /**
     * Category names are matched by substring, and the checks run in order, so a name holding two
     * keys gets the later list. An unknown name leaves the type list as it was, although
     * lastCategory has already been updated.
     */
    private void updateSearchCategory(boolean cascade) {
        if (allOneList) {
            searchType.setModel(new DefaultComboBoxModel<>(all));
            searchType.setSelectedIndex(0);
            return;
        }
        DefaultComboBoxModel<String> model = null;
        String s = (String)searchCategory.getSelectedItem();
        if (s.equals(lastCategory)) {
            return;
        }
        lastCategory = s;
        
        if (s.indexOf("Citation")>-1) {
            model = new DefaultComboBoxModel<>(lists.getCitationOptions());
        } 
        if (s.indexOf("Subject")>-1) {
            model = new DefaultComboBoxModel<>(lists.getSubjectOptions());
        } 
        if (s.indexOf("Condition")>-1) {
            model = new DefaultComboBoxModel<>(lists.getConditionOptions());
        } 
        if (s.indexOf("Analysis")>-1) {
            model = new DefaultComboBoxModel<>(lists.getAnalysisOptions());
        }
        if (s.indexOf("Experiment")>-1) {
            model = new DefaultComboBoxModel<>(lists.getExperimentOptions());
        } 
        if (s.indexOf("Location")>-1) {
            model = new DefaultComboBoxModel<>(getRegionOptions());
        } 
        if (s.indexOf("Inhouse")>-1) {
            model = new DefaultComboBoxModel<>(lists.getInhouseOptions());
        } 
        if (model == null) {
            return;
        }
        searchType.setModel(model);
        // Choosing an Inhouse category tells the parent to limit itself to in-house searches; any
        // other category turns the plus button back on.
        if (s.indexOf("Inhouse")>-1) {
            if (parentCrit!=null) {
                parentCrit.setInhouseOnly();
            }
        } else {
            setEnabledPlus(true);
        }
        // cascade resets the type box to its first entry; setValues2 passes false so that it can
        // pick the stored type itself.
        if (cascade) {
            searchType.setSelectedIndex(0);
        }
    }
    
    private String lastType = null;
    /**
     * Compares type codes, not names, so switching between two names with the same code keeps the
     * current editor. Code 62 always runs again so a new image can be loaded, and leaving 62 asks
     * the parent to unload its image.
     */
    private void updateSearchType() {
        String s = (String)searchType.getSelectedItem();
        
        
        int t = BuildVisualLists.getSearchType(s);
        int l = BuildVisualLists.getSearchType(lastType);
        if (t==l && t!=62) {
            return;
        } else if (l==62 && t!=62) {
            if (parentCrit!=null) {
                parentCrit.unloadImage();
            }
        }
        // Recorded before the editor is built, so the fallback rerun below sees the 62 name as the
        // previous type.
        lastType = s;
        // set the operator box
        switch(t) {
            case 12:
                equals.setModel(new DefaultComboBoxModel<>(date));
                break;
            case 26:
            case 27:
                equals.setModel(new DefaultComboBoxModel<>(more));
                break;
            case 55:
            case 56:
                equals.setModel(new DefaultComboBoxModel<>(is));
                break;
            case 63:
                equals.setModel(new DefaultComboBoxModel<>(is));
                break;
            default:
                equals.setModel(new DefaultComboBoxModel<>(not));
                break;
        }
        
        // The old editor comes out before any setter adds a new one into the same column.
        clearLayout();
        
        // set the default selection options depending on the type selected:
        switch(t) {
            case 10:           
                setSingleList(lists.getAuthors());                        break;
            case 11:  // users input
            case 16:
                setNumberInput();                                         break;
            case 12:             
                setDoubleLists(lists.getMonths(),lists.getYears(),WEIGHT_EVEN);       break;
            case 13:              
                setSingleList(lists.getLaboratories());                   break;
            case 14:          
                setSingleList(lists.getJournals());                       break;
            case 15:             
                setSingleList(lists.getKeywords());                       break;
                
            case 20:        
                setSingleList(lists.getDiagnosis());                      break;
            case 21:
                setSingleList(lists.getICD());                            break;
            case 22:     
                setSingleList(lists.getHandedness());                     break;
            case 23:   
                setSingleList(lists.getLanguage());                       break;
            case 24:            
                setSingleList(lists.getGender());                         break;
            case 25:        
                setSingleList(lists.getTreatment());                      break;
            case 108:            
                setSingleList(lists.getPharm());                          break;
            case 26:   // users input
                setNumberInput();                                         break;
            case 27: // users input
                setNumberInput();                                         break;
            case 28:      
                setSingleList(lists.getExternalAssessmentsSubj());        break;
                
            case 30:         
                setDoubleLists(lists.getStimulusModality(),lists.getStimulusType(), WEIGHT_EVEN);     break;
            case 109: 
            	setSingleList(lists.getStimulusModality());      		  break;
            case 110:	
            	setSingleList(lists.getStimulusType());			      break;
            case 111:
            	setSingleList(lists.getStimulusContent()); 			 
            	break;
            case 112:
            	setSingleList(lists.getStimulusLaterality());
            	break;
            case 31:         
                setDoubleLists(lists.getResponseModality(),lists.getResponseType(), WEIGHT_EVEN);     break;
            case 113:
                setSingleList(lists.getResponseModality());                    break;
            case 114:
                setSingleList(lists.getResponseType());
                break;
            case 115:
                setSingleList(lists.getResponseLaterality());
                break;
            case 116:
                setSingleList(lists.getAgeClassification());
                break;
            case 32:      
                setSingleList(lists.getInstruction());                    break;
            case 33:
                setSingleList(lists.getExternalVariable());               break;
            case 40:         
                setSingleList(lists.getSoftware());                       break;
            case 41:   
                setSingleList(lists.getFieldStrength());                  break;
            case 42:         
                setSingleList(lists.getTemplate());                       break;
                
            case 50: 
                setSingleList(lists.getContext());                        break;
            case 51: 
                setSingleList(lists.getContrast());                       break;
            case 52:
                setSingleList(lists.getImagingModalities());              break;
            case 53:
                setDoubleLists(lists.getBehaviorType(),
                        		 behaviorItems[0],WEIGHT_SHIFT);                   break;
            case 54:
                setSingleList(lists.getParadigmClass());                  break;
            case 55:
                setSingleList(activation);                                break;
            case 56:
                setSingleList(control);                                   break;
            case 57:
                setSingleList(lists.getExternalAssessmentsExp());         break;
             case 58:           
                      setSingleList(lists.getObservedChanges());                    break;
            case 59:
                 setSingleList(lists.getRoiAnalyses());
                                                       break;
                 
            case 60: 
                setDoubleLists(labelType,labelItems[0],WEIGHT_SHIFT);     break;
            case 61: 
                setSingleList(roi);                                       break;
                
            // Shows a placeholder while the parent loads an image. If the parent returns null, or
            // there is no parent, the type falls back to the first entry and updateSearchType runs
            // again.
            case 62: 
                this.loadingImageNow = true;
                setSingleList(new String[]{"Loading..."});
                String name = null;
                if (parentCrit!=null) {
                    name = parentCrit.loadImage();
                }
                this.loadingImageNow = false;
                if (name==null) {
                    searchType.setSelectedIndex(0);
                    updateSearchType();
                    break;
                } 
                // images is replaced by the single loaded name, which drops the placeholder entry.
                images = new String[]{name};
                setSingleList(images); // add a new item here
                break;
            case 63: 
                setTextInput();                                       break;
            default:
                // An unknown code leaves the value column empty, because clearLayout has already
                // removed the previous editor.
                System.err.println("SearchOption.updateSearchType: unrecognized search type "+s);                   break;
            
        }
        // Sent even when the value editor did not change, so the parent always learns about a new
        // type.
        fireChange();
    }
    
    private String lastItem = null;
    /**
     * Returns early when the first value has not changed; in the two-list layout it refills the
     * second list before notifying.
     */
    private void updateSearchItem() {
        String item = getFirstValue();
        if (item.equals(lastItem)) {
            return;
        }
        lastItem = item;
        
        if (layout==LAYOUT_LISTS) {
            updateSecondList();
        }
        fireChange();
    }
    
    /**
     * Only codes 53 and 60 have a dependent second list. The first value is checked against the
     * first four label types and then the first six behavior types, and its position picks the
     * items array, so the second behavior type selects behaviorItems[1]. Label types are tried
     * first for both codes.
     */
    private void updateSecondList() {
        int type = getSearchType();
        if (type != 53 && type != 60) {
            return;                         
        }
        String n = lastItem;
        String[] items = null;
        
        if (n.equals(labelType[0])) {
            items = labelItems[0];
        } else if (n.equals(labelType[1])) {
            items = labelItems[1];
        } else if (n.equals(labelType[2])) {
            items = labelItems[2];
        } else if (n.equals(labelType[3])) {
            items = labelItems[3];
            
        } else if (n.equals(behaviorType[0])) {
        	items = behaviorItems[0];
        } else if (n.equals(behaviorType[1])) {
        	items = behaviorItems[1];
        } else if (n.equals(behaviorType[2])) {
        	items = behaviorItems[2];
        } else if (n.equals(behaviorType[3])) {
        	items = behaviorItems[3];
        } else if (n.equals(behaviorType[4])) {
        	items = behaviorItems[4];
        } else if (n.equals(behaviorType[5])) {
        	items = behaviorItems[5];
        } 
        
        // A value that matches neither group leaves the second list as it was and logs the name.
        if (items == null) {
            System.err.println("SearchOption.updateSecondList - unknown item: "+n);
        } else {
            comboTwo.setModel(new DefaultComboBoxModel<>(items));
        }
    }
    
    
    
    private String lastItem2 = null;
    /**
     * Notifies the parent only when the second value differs from the last one seen.
     */
    private void updateSearchItem2() {
        String item2 = getSecondValue();
        if (!item2.equals(lastItem2)) {
            lastItem2 = item2;
            fireChange();
        }
    }
}
