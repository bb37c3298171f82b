package org.vallavik.sleuth;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.vallavik.util.Foci;

/**
 * One plot view (0 axial, 1 coronal, 2 sagittal) of the plotted space, scaled to fit the panel:
 * axial shows x across and y up, coronal x across and z up, sagittal y across and z up. It draws
 * the outline of the brain space and its axes, holds the ROI squares of the cubes, and keeps the
 * foci it shows for its LocationPane to draw. Distances convert to pixels from (getXst, getYst).
 */
public class ImageLayer extends JPanel {

	private static final int MARGIN = 4;

	protected PlotPanel plot;
	protected int orientation;
	protected float slice = 0, top = 5, bot = 5;
	protected LocationPane pane;
	/** foci shown: x, y pixel, paper, experiment */
	protected ArrayList<int[]> shown = new ArrayList<int[]>();

	private float scale = 1;
	private int xst = 0, yst = 0;

	public ImageLayer(PlotPanel plot, int orientation) {
		this.plot = plot;
		this.orientation = orientation;
		setLayout(null);
		setBackground(Color.white);
	}

	public int getOrientation() { return orientation; }

	/**
	 * Axis indices are 0 x, 1 y, 2 z: sagittal shows y across, and the others show x.
	 */
	protected int hAxis() { return orientation == 2 ? 1 : 0; }
	/**
	 * Only axial shows y up; coronal and sagittal show z.
	 */
	protected int vAxis() { return orientation == 0 ? 1 : 2; }

	private void measure() {
		float[] h = PixelMeasurer.RANGE[hAxis()], v = PixelMeasurer.RANGE[vAxis()];
		// This leaves a margin of 4 px on each side. The floor of 1 keeps the scale positive
		// before the panel has a size.
		float w = Math.max(1, getWidth() - 2 * MARGIN), ht = Math.max(1, getHeight() - 2 * MARGIN);
		// The smaller ratio fits both ranges. For example, a 408x208 panel over a 200 by 150 mm
		// range has w 400 and ht 200, so the scale is min(2, 1.333) = 1.333.
		scale = Math.min(w / (h[1] - h[0]), ht / (v[1] - v[0]));
		// Centring the range on the panel: in that example, xst = (408 - 266.7) / 2 = 71 and yst =
		// (208 - 200) / 2 = 4.
		xst = Math.round((getWidth() - (h[1] - h[0]) * scale) / 2);
		yst = Math.round((getHeight() - (v[1] - v[0]) * scale) / 2);
	}

	/** pixels from the view's origin to a distance in mm along the across (x true) or up axis */
	public int distanceToPixels(float d, boolean x) {
		// The size is measured on every call, so a resize is picked up without a cached value.
		measure();
		if (x) return Math.round((d - PixelMeasurer.RANGE[hAxis()][0]) * scale);
		// The up axis is flipped because screen y grows downward, so the top of the range maps to
		// pixel 0.
		return Math.round((PixelMeasurer.RANGE[vAxis()][1] - d) * scale);
	}

	public float pixelsToDistance(int p, boolean x) {
		measure();
		// This is the inverse of distanceToPixels; p is measured from getXst or getYst.
		if (x) return p / scale + PixelMeasurer.RANGE[hAxis()][0];
		return PixelMeasurer.RANGE[vAxis()][1] - p / scale;
	}

	public int getXst() { measure(); return xst; }
	public int getYst() { measure(); return yst; }
	/** pixels per mm */
	public float get_Xscale() { measure(); return scale; }

	public void setOtherOutline(ImageLayer il) {}
	public void setLocationPane(LocationPane p) { pane = p; }

	public void setTopDist(float f) { top = f; }
	public void setBotDist(float f) { bot = f; }
	public void setSliceDist(float f) { slice = f; }

	/** the canvas pixel of a focus */
	protected int[] toPixel(Foci f) {
		float[] c = { f.x, f.y, f.z };
		return new int[] { getXst() + distanceToPixels(c[hAxis()], true), getYst() + distanceToPixels(c[vAxis()], false) };
	}

	/** the coordinate of a focus along the axis this view cuts through */
	protected float depth(Foci f) {
		int a = PixelMeasurer.sliceAxis(orientation);
		return a == 0 ? f.x : a == 1 ? f.y : f.z;
	}

	/** the number of plotted papers */
	protected int paperCount() { return plot.getPaperCount(); }

	/** a plotted paper */
	protected LocalPaper paper(int i) { return plot.getPaper(i); }

	/** note a focus drawn in the slab, so a click can find it */
	protected void register(int x, int y, int paper, int experiment, int location) {
		plot.addLocation(x, y, paper, experiment, location);
	}

	/** gather the active foci of the plotted papers, only those in the slab if inSlab */
	protected void collect(boolean inSlab) {
		shown.clear();
		int n = paperCount();
		for (int p = 0; p < n; p++) {
			LocalPaper paper = paper(p);
			if (!paper.isActive()) continue;
			for (int e = 0; e < paper.getCount(); e++) {
				if (!paper.isActive(e)) continue;
				for (int l = 0; l < paper.getCount(e); l++) {
					if (!paper.isActive(e, l)) continue;
					Foci f = paper.getFoci(e, l);
					if (f == null) continue;
					float d = depth(f);
					// The slab is slice - bot to slice + top, ends included; with slice 0, top 5
					// and bot 5 that is -5 to 5.
					if (inSlab && (d < slice - bot || d > slice + top)) continue;
					int[] xy = toPixel(f);
					// Only the paper and experiment indices are kept; drawShown takes the colour,
					// symbol and size from the experiment.
					shown.add(new int[] { xy[0], xy[1], p, e });
					// Only foci in the slab are registered, so only those can be found by a click.
					if (inSlab) register(xy[0], xy[1], p, e, l);
				}
			}
		}
		// The pane draws from shown, so it must repaint after every collect.
		if (pane != null) pane.repaint();
	}

	public void addCube(Cube c) {
		Square s = getSquare(c);
		s.removed = false;
		add(s);
	}

	public void removeCube(Cube c) {
		Square s = getSquare(c);
		s.removed = true;
		remove(s);
		repaint();
	}

	public void removeAllROI() {
		// getComponents returns an array, so removing inside the loop skips no Square.
		for (Component c : getComponents())
			if (c instanceof Square) remove(c);
		repaint();
	}

	private Square getSquare(Cube c) {
		return (Square) (orientation == 0 ? c.Z : orientation == 1 ? c.Y : c.X);
	}

	public void setCrosshairCursor() { setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR)); }
	public void setDefaultCursor() { setCursor(Cursor.getDefaultCursor()); }
	public void setWaitCursor() { setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); }

	/** draw the foci shown, each in its experiment's colour, symbol and size (halved if small) */
	void drawShown(java.awt.Graphics2D g2, Colors colors, boolean small) {
		g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		for (int[] s : shown) {
			LocalPaper p = paper(s[2]);
			int size = p.getFontSize(s[3]);
			// A size of 0 or less falls back to 10. Small halves it with a floor of 4: 10 gives 5,
			// and 6 gives 4.
			if (size <= 0) size = 10;
			if (small) size = Math.max(4, size / 2);
			g2.setColor(colors.getColor(p.getColor(s[3])));
			LocationPane.draw(g2, p.getShape(s[3]), s[0], s[1], size);
		}
	}

	/** a line across the view at a distance along the across (vertical line) or up axis */
	protected void drawPlane(Graphics g, Color c, float mm, boolean across) {
		g.setColor(c);
		if (across) {
			int x = getXst() + distanceToPixels(mm, true);
			g.drawLine(x, 0, x, getHeight());
		} else {
			int y = getYst() + distanceToPixels(mm, false);
			g.drawLine(0, y, getWidth(), y);
		}
	}

	/** the outline of the plotted space with the zero axes, and the foci shown */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		float[] h = PixelMeasurer.RANGE[hAxis()], v = PixelMeasurer.RANGE[vAxis()];
		int x0 = getXst(), y0 = getYst();
		// These are the full extents in pixels, since each distance is taken from the range's near
		// end.
		int w = distanceToPixels(h[1], true), ht = distanceToPixels(v[0], false);
		g.setColor(new Color(235, 235, 235));
		g.fillOval(x0, y0, w, ht);
		g.setColor(Color.gray);
		g.drawOval(x0, y0, w, ht);
		g.setColor(Color.lightGray);
		// The lines through 0 mm on each axis.
		g.drawLine(x0 + distanceToPixels(0, true), y0, x0 + distanceToPixels(0, true), y0 + ht);
		g.drawLine(x0, y0 + distanceToPixels(0, false), x0 + w, y0 + distanceToPixels(0, false));
		// the foci too, as a repaint of this view alone paints over its LocationPane
		if (pane != null) drawShown((java.awt.Graphics2D) g, pane.getColors(), this instanceof OutlineCanvasIL);
	}
}
