package org.vallavik.gui;

import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;

/**
 * JList of strings on a DefaultListModel, wrapped in a scroll pane with convenience methods.
 */
public class ScrollList extends JScrollPane {

    JList<String> list;
    DefaultListModel<String> model;

    /**
     * Constructs an empty scroll list.
     */
    public ScrollList(){
        // Null here means no items, which setItems handles.
        this(null);
    }

    /**
     * Constructs a scroll list holding the given items.
     */
    public ScrollList(String[] items){
        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        model = new DefaultListModel<String>();
        list = new JList<String>(model);
        setItems(items);
        this.getViewport().add(list);
    }

    public Object getSelectedValue(){
        return list.getSelectedValue();
    }

    public int getSelectedIndex(){
        return list.getSelectedIndex();
    }

    public int[] getSelectedIndices(){
        return list.getSelectedIndices();
    }

    public Object[] getSelectedValues(){
        // Values come in index order, not in the order they were picked.
        return list.getSelectedValuesList().toArray();
    }

    /**
     * Selects every item that equals one of the given values; others are deselected.
     */
    public void setSelectedValues(Object[] values){
        list.clearSelection();
        for(int i=0; values != null && i < values.length; i++){
            // indexOf finds only the first equal item, so of duplicates only the first is
            // selected. Values not in the list are skipped.
            int index = model.indexOf(values[i]);
            if(index >= 0)
                list.addSelectionInterval(index, index);
        }
    }

    public void setSelectedIndex(int i){
        list.setSelectedIndex(i);
    }

    public void ensureIndexIsVisible(int i){
        list.ensureIndexIsVisible(i);
    }

    public DefaultListModel<String> getModel(){
        return model;
    }

    public int getItemCount(){
        return model.getSize();
    }

    public String getItemAt(int i){
        return model.getElementAt(i);
    }

    public String[] getItems(){
        String[] items = new String[model.getSize()];
        // This is a snapshot array, so later model changes do not reach it.
        model.copyInto(items);
        return items;
    }

    /**
     * Replaces the items; null empties the list.
     */
    public void setItems(String[] items){
        model.clear();
        for(int i=0; items != null && i < items.length; i++)
            model.addElement(items[i]);
    }

    public void addItem(String s){
        model.addElement(s);
    }

    /**
     * Value comes first and index second, the reverse of DefaultListModel.set.
     */
    public void setItemAt(String s, int i){
        model.set(i, s);
    }

    public void removeItemAt(int i){
        model.remove(i);
    }

    public void removeAllItems(){
        model.clear();
    }

    public void clear(){
        model.clear();
    }

    /**
     * Empties the list; the list itself stays in the viewport.
     */
    @Override
    public void removeAll(){
        model.clear();
    }

    public boolean contains(String s){
        return model.contains(s);
    }

    public int getIndexOf(String s){
        return model.indexOf(s);
    }

    /**
     * Moves the selected item one place up and keeps it selected.
     * @return false if nothing is selected or it is already first.
     */
    public boolean shiftUp(){
        int i = list.getSelectedIndex();
        if(i <= 0)
            return false;
        swap(i, i-1);
        return true;
    }

    /**
     * Moves the selected item one place down and keeps it selected.
     * @return false if nothing is selected or it is already last.
     */
    public boolean shiftDown(){
        int i = list.getSelectedIndex();
        if(i < 0 || i >= model.getSize()-1)
            return false;
        swap(i, i+1);
        return true;
    }

    /**
     * The selection follows the moved item, so repeated shiftUp or shiftDown calls keep moving the
     * same item.
     */
    private void swap(int from, int to){
        String s = model.get(from);
        model.set(from, model.get(to));
        model.set(to, s);
        list.setSelectedIndex(to);
        list.ensureIndexIsVisible(to);
    }

    /**
     * True when the object (e.g. a mouse event's source) is this list.
     */
    public boolean isObject(Object src){
        // Mouse listeners sit on the inner list, so their events have the list, not this scroll
        // pane, as their source.
        return list == src;
    }

    public void setToolTip(String t){
        list.setToolTipText(t);
    }

    public void setRows(int rows){
        list.setVisibleRowCount(rows);
    }

    public void setWidth(int width){
        list.setFixedCellWidth(width);
    }

    public void setHorizontalScrollBarAsNeeded(){
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public void setListBorder(Border b){
        list.setBorder(b);
    }

    public void addListSelectionListener(ListSelectionListener l){
        list.addListSelectionListener(l);
    }

    @Override
    public void addMouseListener(MouseListener m){
        list.addMouseListener(m);
    }

    @Override
    public void setFont(Font f){
        super.setFont(f);
        // list is still null while the JScrollPane constructor installs its look-and-feel
        // defaults, which can call this.
        if(list != null) list.setFont(f);
    }

    @Override
    public void setEnabled(boolean b){
        super.setEnabled(b);
        // This is the same guard as in setFont.
        if(list != null) list.setEnabled(b);
    }
}
