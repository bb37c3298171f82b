/*
 * Undecorated window that shows one image centred on the screen, framed by a border in the
 * background colour. loadImage locates the file, reads it through FileIO, takes its pixel size and
 * then sizes and centres the window; the border setters resize and recentre the same way. A click
 * is logged and, after setDisposeOnClick(true), also closes the window.
 */
package org.vallavik.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JWindow;

import org.vallavik.util.FileIO;

public class Splash extends JWindow implements MouseListener {

	private Image image;
	private int imageX, imageY;
	private int borderSize = 0;
	private boolean disposeOnClick = false;
	private Component observer;
	
	
	
	public Splash(Component imageObserver) {
		image = null;
		imageX = imageY = 0;
		observer = imageObserver;
		
		setBackground(Color.white);
		// The default border is 2 pixels on each side.
		borderSize = 2;
		
		addMouseListener(this);
	}
	
	/**
	 * Tries the name as given, then under ./images/, then under the class path string; if no
	 * candidate exists the name is returned unchanged.
	 */
	private String findSplashImage(String name) {
		File f = new File(name);
		if(f.exists()) {
			return f.getAbsolutePath();
		}
		f = new File("./images/" + name);
		if(f.exists()) {
			return f.getAbsolutePath();
		}
		String path = System.getProperty("java.class.path");
		f = new File(path + "/" + name);
		
		if(f.exists()) {
			return f.getAbsolutePath();
		}
		f = new File(f.getParent() + "/" + name);
		if(f.exists()){
			return f.getAbsolutePath();
		}
		return name;
	}
	
	public void loadImage(String name, int width, int height) {
		// loadImage() sets X and Y to actual image
		// dimensions.  so we'll set them afterwords
		// instead of the other way around
		loadImage( name);
		// The window bounds were already set from the natural size; these values only change the
		// size at which the image is drawn.
		imageX = width;
		imageY = height;
	}
	
	public void loadImage( String name) {
		String path = findSplashImage(name);
		image = FileIO.openImage( observer, path);
		imageX = image.getWidth( observer );
		imageY = image.getHeight( observer );
		setBounds();
	}
	
	private void setBounds() {
		setSize();
		centerScreen();
	}
	
	private void setSize() {
		// E.g. a 400 by 300 image with the default 2-pixel border gives a 404 by 304 window.
		int w = imageX + (borderSize * 2);
		int h = imageY + (borderSize * 2);
		setSize(w, h);
	}
	
	public void centerScreen() {
		Toolkit tk = Toolkit.getDefaultToolkit();
         
		Dimension screen = tk.getScreenSize();
		Dimension size = getSize();
         
		// On a 1920 by 1080 screen that 404 by 304 window lands at (758, 388).
		int x = (screen.width-size.width) / 2;
		int y = (screen.height-size.height) / 2;
         
		setLocation(x, y);
	}
	public void setBorder(boolean b) {
		// The argument is not read; the border is set to zero and the window resized to the image.
		borderSize = 0;
		setBounds();
	}
	
	public void setBorder(int size, Color c) {

		setBackground( c );
		borderSize = size;
		setBounds();
	}
	
	public void paint(Graphics g) {
            // Painting goes through paintComponents, which draws the frame rectangle and the
            // image.
            paintComponents(g);
	}
	
	public void paintComponents(Graphics g) {

		Rectangle r = getBounds();
	
		g.setColor( getBackground() );
		g.drawRect( (int)r.getX(), (int)r.getY(), (int)r.getWidth(), (int)r.getHeight() );
		
		if (image != null) {
			
			 // The image is drawn inside the border, scaled to imageX by imageY, with the window
			 // as image observer.
			 g.drawImage(image, borderSize, borderSize, imageX, imageY, this);
		}

	}

	
	public void setDisposeOnClick(boolean b) {
		disposeOnClick = b;
	}
	
	public void mouseClicked( MouseEvent e ) {
		System.out.println("Splash clicked at " + e.getX() + "," + e.getY() );
		if(disposeOnClick==true) {
			dispose();
		}
	}
  public void mousePressed( MouseEvent e ) { }
  public void mouseReleased( MouseEvent e ) { }
  public void mouseEntered( MouseEvent e ) { }
  public void mouseExited ( MouseEvent e ) { }
}
