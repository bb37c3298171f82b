package org.vallavik.gui;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Scroll pane for a table, with the header kept in the column header area.
 */
public class ColumnButtonScrollPane extends JScrollPane {

    public ColumnButtonScrollPane(JTable table){
        // With the table as the viewport view, the table installs its header in the column header
        // when added.
        super(table);
        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
}
