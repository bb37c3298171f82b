package org.vallavik.sleuth;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.vallavik.paperio.obj.SimpleSquare;

/**
 * One face of an ROI cube drawn on a plot view: a rectangle in the cube's colour that can be
 * dragged to move it, or dragged by an edge to resize it. The new corners go back to the cube.
 */
public class Square extends SimpleSquare {

	/**
	 * Presses within 4 px of a border grab that edge instead of moving the square.
	 */
	private static final int EDGE = 4;
	private int pressX, pressY;
	private int startX1, startY1, startX2, startY2;

	public Square(Cube c) {
		super(c);
		// no padding: Swing paints and hits within getWidth/getHeight, which leave the padding out
		buf = 0;
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { press(e); }
			public void mouseDragged(MouseEvent e) { drag(e); }
			public void mouseReleased(MouseEvent e) { release(); }
		};
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	/** the edges (left, right, top, bottom bits) near the point of the event */
	private int edges(MouseEvent e) {
		int x = e.getX(), y = e.getY(), w = getSize().width, h = getSize().height;
		int m = 0;
		// Near a corner two bits are set, so both edges follow the drag; on a square narrower than
		// 8 px, left and right can both be set.
		if (x < EDGE) m |= left;
		if (x > w - EDGE) m |= right;
		if (y < EDGE) m |= top;
		if (y > h - EDGE) m |= bottom;
		return m;
	}

	private void press(MouseEvent e) {
		// A mask of 0 means the press was inside, so the drag moves the whole square.
		mask = edges(e);
		// Screen coordinates are used because the component moves during the drag, which would
		// shift component-relative positions.
		pressX = e.getXOnScreen();
		pressY = e.getYOnScreen();
		// The corners are sorted so that the 1 values are always the smaller ones.
		startX1 = Math.min(x1, x2); startX2 = Math.max(x1, x2);
		startY1 = Math.min(y1, y2); startY2 = Math.max(y1, y2);
	}

	private void drag(MouseEvent e) {
		int dx = e.getXOnScreen() - pressX, dy = e.getYOnScreen() - pressY;
		int nx1 = startX1, nx2 = startX2, ny1 = startY1, ny2 = startY2;
		if (mask == 0) { nx1 += dx; nx2 += dx; ny1 += dy; ny2 += dy; }
		if ((mask & left) != 0) nx1 += dx;
		if ((mask & right) != 0) nx2 += dx;
		if ((mask & top) != 0) ny1 += dy;
		if ((mask & bottom) != 0) ny2 += dy;
		// The min and max let an edge dragged past the opposite one flip the square instead of
		// giving it a negative size.
		setXY(Math.min(nx1, nx2), Math.min(ny1, ny2), Math.max(nx1, nx2), Math.max(ny1, ny2));
		// Repainting the parent clears the square from its old place.
		if (getParent() != null) getParent().repaint();
	}

	private void release() {
		Cube c = (Cube) cube;
		// The cube gets the new corners only on release; orientation tells it which axes x and y
		// stand for.
		c.reset_x(x1, x2, orientation);
		c.reset_y(y1, y2, orientation);
	}

	protected void paintComponent(Graphics g) {
		if (removed) return;
		g.setColor(c);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
	}
}
