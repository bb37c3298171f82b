/*
 * Plot view for PlotPanel2 that reads its papers from that parent instead of a PlotPanel and keeps
 * its own LocationHolder of drawn foci. drawLocations rebuilds the shown foci: the main view
 * gathers only the foci inside the slab and registers each one for click lookup. Any other view
 * gathers every active focus and draws the main view's three planes as lines across it.
 */
package org.vallavik.sleuth;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A plot view of PlotPanel2 (the newer plot, used when SleuthFrame.useNewPlot is set) that draws
 * its own foci and, as an outline, the main view's planes. The main view shows the foci in the
 * slab and reports a click; outlines show all active foci.
 */
public class LayeredImagePanel extends ImageLayer {

	private PlotPanel2 parent;
	private boolean main = false;
	private boolean rotated = false;
	private Color topColor = Color.red, sliceColor = Color.blue, botColor = Color.green;
	private LocationHolder holder = new LocationHolder();

	public LayeredImagePanel() {
		// The base gets no PlotPanel, so the overrides below send paper lookups and registration
		// to parent and holder; the orientation stays 0 until setOrientation changes it.
		super(null, 0);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) { click(e.getX(), e.getY()); }
		});
	}

	public void setParent(PlotPanel2 p) { parent = p; }
	public void setMain(boolean b) { main = b; }
	public void setOrientation(int o) { orientation = o; }
	public void setRotated(boolean b) { rotated = b; }
	public void setColors(Color top, Color slice, Color bot) {
		topColor = top;
		sliceColor = slice;
		botColor = bot;
	}

	public void setLines(float top, float slice, float bot) {
		this.top = top;
		this.slice = slice;
		this.bot = bot;
	}

	public void setSliceNumber(float f) { slice = f; }
	public void setJustChanged(boolean b) {}

	/**
	 * Zero while no parent is set, so collect gathers nothing and paper is never called before
	 * setParent.
	 */
	protected int paperCount() { return parent == null ? 0 : parent.getPaperCount(); }
	protected LocalPaper paper(int i) { return parent.getPaper(i); }
	protected void register(int x, int y, int paper, int experiment, int location) {
		holder.addLocation(x, y, paper, experiment, location);
	}

	public void render() { drawLocations(); }

	public void drawLocations() {
		// The holder is emptied first because collect only adds to it; collect(main) registers
		// foci only on the main view, so the holder stays empty on the other views.
		holder.clear();
		collect(main);
		repaint();
	}

	public void wipeLocations() {
		holder.clear();
		shown.clear();
		repaint();
	}

	public void paintAgain() { repaint(); }
	public void repaintRoi() { repaint(); }

	private void click(int px, int py) {
		if (!main || parent == null || !parent.isReporting()) return;
		float[] c = new float[3];
		// The cut axis takes the slice value and the other two axes come from the click measured
		// from the view's origin; for example, orientation 0 fills x from the across pixel and y
		// from the up pixel.
		c[PixelMeasurer.sliceAxis(orientation)] = slice;
		c[hAxis()] = pixelsToDistance(px - getXst(), true);
		c[vAxis()] = pixelsToDistance(py - getYst(), false);
		parent.reportCoordinate(new int[] { Math.round(c[0]), Math.round(c[1]), Math.round(c[2]) }, holder.getLocation(px, py));
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (!main) {
			drawPlane(g, topColor, slice + top, rotated);
			drawPlane(g, sliceColor, slice, rotated);
			drawPlane(g, botColor, slice - bot, rotated);
		}
		SleuthFrame frame = (SleuthFrame) SwingUtilities.getAncestorOfClass(SleuthFrame.class, this);
		// Outside a SleuthFrame a default Colors is used; views that are not main draw the foci at
		// reduced size.
		drawShown((Graphics2D) g, frame == null ? new Colors() : frame.getColors(), !main);
	}
}
