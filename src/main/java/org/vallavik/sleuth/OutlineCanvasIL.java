package org.vallavik.sleuth;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A small plot view beside the main one: shows all active foci and the three planes (top, slice,
 * bottom) of the main view as lines, horizontal or, when rotated, vertical.
 */
public class OutlineCanvasIL extends ImageLayer {

	private Color topColor = Color.red, sliceColor = Color.blue, botColor = Color.green;
	private boolean rotated = false;

	public OutlineCanvasIL(PlotPanel plot, int orientation) {
		super(plot, orientation);
	}

	public void setColors(Color top, Color slice, Color bot) {
		topColor = top;
		sliceColor = slice;
		botColor = bot;
	}

	public void setRotated(boolean b) { rotated = b; }

	public void render() {
		renderLocations();
	}

	public void renderLocations() {
		// All active foci are kept and none is registered, so clicks here find nothing.
		collect(false);
	}

	protected void paintComponent(Graphics g) {
		// The planes are drawn after super so they lie over the outline and the foci.
		super.paintComponent(g);
		drawPlane(g, topColor, slice + top, rotated);
		drawPlane(g, sliceColor, slice, rotated);
		drawPlane(g, botColor, slice - bot, rotated);
	}
}
