/*
 * Enforces a minimum size after each resize event by growing whichever dimension fell below it.
 * For example, with a minimum of 400 by 300, a resize to 350 by 500 is corrected to 400 by 500.
 */
package org.vallavik.gui;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps a resized component at least as large as the minimum size set.
 */
public class ComponentSizeAdapter extends ComponentAdapter {

    private int minWidth = 0;
    private int minHeight = 0;

    public void setMinSize(int width, int height){
        minWidth = width;
        minHeight = height;
    }

    @Override
    public void componentResized(ComponentEvent e){
        Component c = e.getComponent();
        int w = Math.max(c.getWidth(), minWidth);
        int h = Math.max(c.getHeight(), minHeight);
        // setSize is only called when a dimension actually changed, so a size already at or above
        // the minimum triggers no further resize.
        if(w != c.getWidth() || h != c.getHeight())
            c.setSize(w, h);
    }
}
