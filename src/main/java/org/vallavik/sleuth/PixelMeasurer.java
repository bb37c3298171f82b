package org.vallavik.sleuth;

/**
 * The extent of the plotted space in mm (x -85..75, y -115..80, z -50..95, the bounds workspace
 * coordinates are clamped to) and the conversion between a slice position and its place (0 at the
 * top, 1 at the bottom) on a plot scroll bar.
 */
public class PixelMeasurer {

	/** min and max mm of x, y and z */
	static final float[][] RANGE = { { -85, 75 }, { -115, 80 }, { -50, 95 } };

	/** the axis a view cuts through: axial z, coronal y, sagittal x */
	static int sliceAxis(int orientation) {
		// 0 is axial (z, index 2), 1 is coronal (y), any other value sagittal (x).
		return orientation == 0 ? 2 : orientation == 1 ? 1 : 0;
	}

	/** the place of a slice on the scroll bar: the highest slice is 0, the lowest 1 */
	public static float distanceToPercent(float d, int orientation) {
		float[] r = RANGE[sliceAxis(orientation)];
		// Axial example: 95 mm gives 0, -50 mm gives 1, and 22.5 mm gives (95 - 22.5) / 145 = 0.5.
		float p = (r[1] - d) / (r[1] - r[0]);
		// Slices outside the range stick to the nearest end of the bar.
		return Math.max(0, Math.min(1, p));
	}

	public static float percentToDistance(float p, int orientation) {
		float[] r = RANGE[sliceAxis(orientation)];
		// The inverse of distanceToPercent without clamping; axial 0.5 gives 22.5 mm, and p
		// outside 0..1 gives mm beyond the range.
		return r[1] - p * (r[1] - r[0]);
	}
}
