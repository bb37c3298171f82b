/*
 * Makes a JLabel lay out and paint a quarter turn round, with width and height swapped. paint lays
 * out icon and text with BasicLabelUI's layoutCL in a frame whose width is the component's height.
 * It then rotates the Graphics2D so that frame lands on the component, paints, and restores the
 * transform.
 */
package org.vallavik.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that draws the label turned by 90 degrees, reading downwards when clockwise and
 * upwards otherwise.
 */
public class VerticalLabelUI extends BasicLabelUI {

    private boolean clockwise;

    public VerticalLabelUI(boolean clockwise){
        this.clockwise = clockwise;
    }

    @Override
    public Dimension getPreferredSize(JComponent c){
        // A label preferring 80 by 16 pixels asks for 16 by 80.
        Dimension d = super.getPreferredSize(c);
        return new Dimension(d.height, d.width);
    }

    @Override
    public void paint(Graphics g, JComponent c){
        JLabel label = (JLabel)c;
        String text = label.getText();
        Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        if(icon == null && text == null)
            return;

        FontMetrics fm = g.getFontMetrics();
        Insets insets = c.getInsets();
        // lay out in the rotated frame, where width and height are swapped
        Rectangle view = new Rectangle(insets.top, insets.left,
                c.getHeight() - insets.top - insets.bottom, c.getWidth() - insets.left - insets.right);
        Rectangle iconR = new Rectangle();
        Rectangle textR = new Rectangle();
        String clipped = layoutCL(label, fm, text, icon, view, iconR, textR);

        Graphics2D g2 = (Graphics2D)g;
        AffineTransform saved = g2.getTransform();
        if(clockwise){
            g2.rotate(Math.PI / 2);
            // The bare quarter turn puts the drawing left of the component (above it when
            // counter-clockwise); translating by the component's width, or its height in the other
            // branch, brings it back into view.
            g2.translate(0, -c.getWidth());
        }else{
            g2.rotate(-Math.PI / 2);
            g2.translate(-c.getHeight(), 0);
        }
        if(icon != null)
            icon.paintIcon(c, g2, iconR.x, iconR.y);
        if(text != null){
            // layoutCL gives the text box's top, but text is drawn from its baseline, hence the
            // ascent.
            int y = textR.y + fm.getAscent();
            if(label.isEnabled())
                paintEnabledText(label, g2, clipped, textR.x, y);
            else
                paintDisabledText(label, g2, clipped, textR.x, y);
        }
        // Restoring keeps the rotation out of later painting with the same Graphics.
        g2.setTransform(saved);
    }
}
