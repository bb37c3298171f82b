package org.vallavik.sleuth;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The large plot view: shows the foci within the slab from slice-bot to slice+top, shows the
 * mouse position in the coordinate fields, and reports the focus or atlas label at a click while
 * the plot panel is reporting coordinates.
 */
public class MainCanvasIL extends ImageLayer {

	/** horizontal stretch of the axial view (none) */
	public static float axialScaleHack = 1.0f;

	public MainCanvasIL(PlotPanel plot, float slice, int orientation) {
		super(plot, orientation);
		this.slice = slice;
		MouseAdapter m = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) { showPosition(e.getX(), e.getY()); }
			public void mouseClicked(MouseEvent e) { click(e.getX(), e.getY()); }
		};
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	public void setSliceNumber(float f) { slice = f; }
	public void setJustChanged(boolean b) {}

	public void render() {
		renderLocations();
	}

	public void renderLocations() {
		// Cleared first, since collect(true) registers the slab foci with the plot again.
		plot.clearLocations();
		collect(true);
	}

	/** x, y, z in mm of a canvas point, the slice giving the cut axis */
	private int[] toMM(int px, int py) {
		float[] c = new float[3];
		// The axis the view cuts through takes the slice value.
		c[PixelMeasurer.sliceAxis(orientation)] = slice;
		c[hAxis()] = pixelsToDistance(px - getXst(), true);
		c[vAxis()] = pixelsToDistance(py - getYst(), false);
		return new int[] { Math.round(c[0]), Math.round(c[1]), Math.round(c[2]) };
	}

	private void showPosition(int px, int py) {
		int[] xyz = toMM(px, py);
		// Only the fields for the two shown axes change: axial sets X and Y, coronal X and Z,
		// sagittal Y and Z.
		if (hAxis() == 0 || vAxis() == 0) plot.updateXTextField(xyz[0]);
		if (hAxis() == 1 || vAxis() == 1) plot.updateYTextField(xyz[1]);
		if (vAxis() == 2) plot.updateZTextField(xyz[2]);
	}

	private void click(int px, int py) {
		// Clicks do nothing unless the plot is reporting coordinates.
		if (!plot.isReporting()) return;
		plot.reportCoordinate(toMM(px, py), plot.getLocation(px, py));
	}
}
