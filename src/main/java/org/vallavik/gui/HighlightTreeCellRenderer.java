/*
 * Lets the wrapped renderer draw each node as usual and then only recolours the foreground of the
 * component it returns. Matching is a case-insensitive substring test on the node's toString.
 */
package org.vallavik.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Wraps a tree's renderer and draws the nodes whose text contains the query q (ignoring case) in
 * a highlight colour.
 */
public class HighlightTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * The query is a public field read on every paint, so a change shows up only when the tree
     * next repaints; null or empty turns highlighting off.
     */
    public String q = "";

    private TreeCellRenderer delegate;
    private Color highlight = Color.RED;

    public HighlightTreeCellRenderer(TreeCellRenderer delegate){
        this.delegate = delegate;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus){
        // The delegate builds the component first, so its icons, fonts and selection colours are
        // kept and only the text colour is overridden.
        Component c = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if(q != null && q.length() > 0 && value != null
                && value.toString().toLowerCase().contains(q.toLowerCase()))
            c.setForeground(highlight);
        return c;
    }

    @Override
    public void updateUI(){
        super.updateUI();
        // JTree passes look-and-feel changes only to its own renderer, which is this one, so they
        // are forwarded here to the wrapped renderer as well.
        if(delegate instanceof JComponent)
            ((JComponent)delegate).updateUI();
    }
}
