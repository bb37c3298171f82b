/*
 * Table cell renderer that draws each cell as a new plain JLabel of the value's text, not as the
 * combo box itself. A null value shows as empty text, and the border is gray on the focused cell
 * and light gray otherwise.
 */
package org.vallavik.scribe;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ComboBoxRenderer extends JComboBox<String> implements TableCellRenderer {
     
    String[] itemArray;
    int fontSize=12;
    public ComboBoxRenderer(String[] items) {
        itemArray=items;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel txt= new JLabel();

        setToolTipText("Click to see possible choices");

        if (value==null)
            value="";
        if (hasFocus)
            txt.setBorder(BorderFactory.createLineBorder(Color.gray));
        else
            txt.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        // The cast means a non-String cell value throws ClassCastException.
        txt.setText((String)value);
        return(txt);
    }
}
