/*
 * Paints an image loaded through FileIO.openImage centred over the normal panel background;
 * loadImage also sets the preferred size to the image's size once its width is known, and both
 * methods skip an image whose width still reads as not yet known.
 */
package org.vallavik.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

import org.vallavik.util.FileIO;

/**
 * Panel that shows an image centred on its background, e.g. a header banner.
 */
public class SplashPanel extends JPanel {

    private Component observer;
    private Image image = null;

    public SplashPanel(Component imageObserver){
        observer = imageObserver;
    }

    public void loadImage(String name){
        image = FileIO.openImage(observer, name);
        if(image != null && image.getWidth(observer) > 0)
            setPreferredSize(new Dimension(image.getWidth(observer), image.getHeight(observer)));
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g){
        super.paintComponent(g);
        if(image != null && image.getWidth(observer) > 0){
            // A panel smaller than the image gives a negative offset, cropping the image evenly on
            // both sides.
            int x = (getWidth() - image.getWidth(observer)) / 2;
            int y = (getHeight() - image.getHeight(observer)) / 2;
            g.drawImage(image, x, y, this);
        }
    }
}
