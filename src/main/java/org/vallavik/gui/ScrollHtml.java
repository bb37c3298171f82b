package org.vallavik.gui;

import java.awt.event.MouseListener;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Read-only HTML text in a scroll pane.
 */
public class ScrollHtml extends JScrollPane {

    JEditorPane pane;

    public ScrollHtml(){
        this("");
    }

    public ScrollHtml(String html){
        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane = new JEditorPane("text/html", html);
        pane.setEditable(false);
        this.getViewport().add(pane);
    }

    /**
     * Replaces the page and scrolls back to its top.
     */
    public void setText(String html){
        pane.setText(html);
        pane.setCaretPosition(0);
    }

    @Override
    public void addMouseListener(MouseListener m){
        // Listeners go to the editor pane, which fills the viewport and so receives the clicks.
        // The scroll pane keeps none.
        pane.addMouseListener(m);
    }
}
