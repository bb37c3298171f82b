/*
 * A panel with a "Filter: " label and a text field above a ScrollList. Every edit of the field
 * runs one of two modes, both ignoring case. STARTS_WITH selects and scrolls to the first item
 * that begins with the term. Any other type rebuilds the list model to hold only items of the
 * master list that contain the term.
 */
package org.vallavik.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchableScrollList extends JPanel implements DocumentListener {
    /**
     * Mode values passed as type; any value other than STARTS_WITH takes the filtering path.
     */
    public static int STARTS_WITH = 0, CONTAINS = 1;
    JLabel searchLbl;
    JTextField searchField;
    ScrollList sList;
    int matchType;
    /**
     * Master copy that filtering reads from. The constructor sets it only in CONTAINS mode;
     * setItems always sets it.
     */
    String[] originalList;

    public SearchableScrollList(int type){
        this.matchType = type;
        init(null);
    }

    public SearchableScrollList(String[] items, int type){
        this.matchType = type;
        if(this.matchType == CONTAINS){
            this.originalList = items;
        }
        init(items);
    }

    public void init(String[] authors){
        searchLbl = new JLabel();
        searchLbl.setText("Filter: ");
        searchField = new JTextField();
        searchField.getDocument().addDocumentListener(this);

        if(authors == null){
            sList = new ScrollList();
        } else{
            sList = new ScrollList(authors);
        }
        GridBagConstraints grid = new GridBagConstraints();
        this.setLayout(new GridBagLayout());
        grid.gridx = 0;
        grid.gridy = 0;
        this.add(searchLbl, grid);
        grid.gridx = 1;
        grid.weightx = 1.0;
        grid.fill = grid.HORIZONTAL;
        this.add(searchField, grid);
        // The list spans both columns on the second row and takes the extra space in both
        // directions.
        grid.gridwidth = 2;
        grid.weighty=2;
        grid.gridx = 0;
        grid.fill = grid.BOTH;
        grid.gridy = 1;
        grid.gridheight = 5;
        this.add(sList, grid);
    }

    public String getSelectedValue(){
        return (String)sList.getSelectedValue();
    }

    public void setToolTip(String string) {
        this.sList.setToolTip(string);
    }

    public int getItemCount(){
        return sList.getItemCount();
    }

    public void setItems(String[] authors){
        this.originalList = authors;
        sList.setItems(authors);
    }

    public void setSelectedIndex(int i) {
        sList.setSelectedIndex(i);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        this.searchJList();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        this.searchJList();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.searchJList();
    }

    private void searchJList(){
        String term = searchField.getText();
        if(this.matchType == STARTS_WITH){
            startsWithMatch(term);
        } else {
            this.updateFilter(term);
        }
    }

    public void updateFilter(String term){
        // Both sides are lowercased for case-insensitive matching. An empty term is contained in
        // every item, so it brings every item back.
        String filter = term.toLowerCase();
        // The cast requires ScrollList's model to be a DefaultListModel<String>.
        DefaultListModel<String> model = (DefaultListModel<String>)sList.getModel();

        this.filterModel(model, filter);
    }

    public void filterModel(DefaultListModel<String> model, String filter){
        // Walks the master list rather than the model, so that removed items can return. Returning
        // items are appended at the end of the model, so the order can differ from the master
        // list.
        for(String s : this.originalList){
            if(!s.toLowerCase().contains(filter)){
                if(model.contains(s)){
                    System.err.println("removing " + s);
                    model.removeElement(s);
                }
            }else{
                if(!model.contains(s)){
                    System.err.println("adding " + s);
                    model.addElement(s);
                }
            }
        }
    }

    private void startsWithMatch(String term){
        // The first match in current model order wins. An empty term matches index 0. This mode
        // only selects an item and never removes any.
        for(int i=0; i < sList.getModel().getSize();i++){
            String str = ((String)sList.getModel().getElementAt(i)).toLowerCase();
            if(str.startsWith(term.toLowerCase())){
                sList.setSelectedIndex(i);
                sList.ensureIndexIsVisible(i);
                break;
            }
        }
    }

    public void setRows(int i) {
        sList.setRows(i);
    }

}
