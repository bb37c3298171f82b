/*
 * A Swing component that stands for one rectangle with corners (x1,y1) and (x2,y2), tied to a
 * SimpleCube and an orientation. setXY stores the corners and sets the component bounds padded by
 * buf on every side. getX, getY, getWidth and getHeight then remove that padding, so they report
 * the rectangle itself.
 */
package org.vallavik.paperio.obj;

import java.awt.Color;

import javax.swing.JComponent;

public class SimpleSquare extends JComponent {
    public SimpleCube cube = null;
    public Color c = Color.black;
	public int orientation = -1;
    public boolean removed = false;
    public boolean main = false;

    /**
     * Padding in pixels added around the rectangle on each side of the component bounds.
     */
    public int buf = 4;

    public int x1 = 0;
    public int x2 = 0;

    public int y1 = 0;
    public int y2 = 0;

    public int a = 0;
    public int b = 0;

    public int mask;

    public int left = 1;
    public int right = 2;
    public int top = 4;
    public int bottom = 8;

    public SimpleSquare() {
			    super();

			    setDoubleBuffered(false);

			    setXY(0,0, 0,0);
    }

    public SimpleSquare(SimpleCube c) {
        this();
			    cube = c;
    }

    public void setParent(SimpleCube c) { cube = c; }

    public void setOrientation(int i) { orientation = i; }

    public void setMax(int a, int b, int c, int d) {
    }

    public void setXY(int left, int top, int right, int bottom) {
          x1 = left; x2 = right;
          y1 = top; y2 = bottom;

			// For setXY(10,20,40,60) with buf 4, the location is (6,16) and the size is 38 by 48;
			// getX returns 10 and getWidth returns 30.
			setLocation(java.lang.Math.min(x1-buf, x2-buf), java.lang.Math.min(y1-buf, y2-buf));
			setSize(java.lang.Math.abs(x2-x1) + 2*buf, java.lang.Math.abs(y2-y1) + 2*buf);
	 }

    public int getX() { return getLocation().x + buf; }
    public int getY() { return getLocation().y + buf; }

    /**
     * Subtracts both paddings that setXY added to the component size.
     */
    public int getWidth() { return (int)getSize().width - 2*buf; }
    public int getHeight() { return (int)getSize().height - 2*buf; }

    public void setColor(Color color) {
			    c = color;
		   }
 
    /**
     * Sorts the stored corners, so the output is the same whichever corner was given first.
     */
    public String toString() {
	 	int xmin = Math.min(x1, x2);
		int xmax = Math.max(x1, x2);
		int ymin = Math.min(y1, y2);
		int ymax = Math.max(y1, y2);

		return "(" + xmin + "," + ymin + ") (" + xmax + "," + ymax + ")";
    }
}
