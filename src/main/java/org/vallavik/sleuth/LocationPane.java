package org.vallavik.sleuth;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.JPanel;

/**
 * Transparent layer over a plot view that draws the foci the view shows, each in its
 * experiment's colour, symbol and size (half size over the small outline views).
 */
public class LocationPane extends JPanel {

	private Colors colors;
	private boolean outline;
	private ImageLayer parent;

	public LocationPane(Colors colors, boolean outline) {
		this.colors = colors;
		this.outline = outline;
		// Not opaque, so the plot view beneath shows through.
		setOpaque(false);
	}

	public void setParent(ImageLayer il) { parent = il; }

	Colors getColors() { return colors; }

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (parent == null) return;
		// Half size is used when the pane is built as an outline or lies over an outline view.
		parent.drawShown((Graphics2D) g, colors, outline || parent instanceof OutlineCanvasIL);
	}

	/** draw a LocationShapes symbol centred on x, y */
	static void draw(Graphics2D g, int shape, int x, int y, int size) {
		// Integer halving: a size of 9 gives r 4, so polygons and lines span 8 px while ovals and
		// rects span 9.
		int r = size / 2;
		Polygon tri = new Polygon(new int[] { x - r, x, x + r }, new int[] { y + r, y - r, y + r }, 3);
		Polygon dia = new Polygon(new int[] { x - r, x, x + r, x }, new int[] { y, y - r, y, y + r }, 4);
		// Out-of-range shape numbers draw as a circle; the default case covers index 9.
		switch (new LocationShapes().getIndex(shape)) {
		case 0: g.drawOval(x - r, y - r, size, size); break;
		case 1: g.drawRect(x - r, y - r, size, size); break;
		case 2: g.drawPolygon(tri); break;
		case 3: g.drawPolygon(dia); break;
		case 4: g.drawLine(x - r, y, x + r, y); g.drawLine(x, y - r, x, y + r); break;
		case 5: g.drawLine(x - r, y - r, x + r, y + r); g.drawLine(x - r, y + r, x + r, y - r); break;
		case 6: g.fillOval(x - r, y - r, size, size); break;
		case 7: g.fillRect(x - r, y - r, size, size); break;
		case 8: g.fillPolygon(tri); break;
		default: g.fillPolygon(dia); break;
		}
	}
}
