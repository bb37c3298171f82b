/*
 * Paints the whole component in the background colour, then paints the bar colour over the filled
 * share. The fraction is fixed in the constructor and scales with the component's current size on
 * each paint.
 */
package org.vallavik.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * One histogram bar filled to a fraction (0 to 1) of its height, or of its width when not
 * vertical.
 */
public class HistogramBar extends JComponent {

    private float fraction;
    private Color bar;
    private Color background;
    private boolean vertical;

    public HistogramBar(float fraction, Color bar, Color background, boolean vertical){
        // Out-of-range input is clamped, so 1.4 draws as a full bar and -0.2 as an empty one.
        this.fraction = Math.max(0, Math.min(1, fraction));
        this.bar = bar;
        this.background = background;
        this.vertical = vertical;
        setPreferredSize(new Dimension(20, 20));
    }

    @Override
    protected void paintComponent(Graphics g){
        int w = getWidth(), h = getHeight();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(bar);
        if(vertical){
            // With a height of 20 and a fraction of 0.25, filled is 5 and the bar covers y 15 to
            // 20, so it grows upward from the bottom edge.
            int filled = Math.round(fraction * h);
            g.fillRect(0, h - filled, w, filled);
        }else{
            g.fillRect(0, 0, Math.round(fraction * w), h);
        }
    }
}
