package org.vallavik.sleuth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The rules the plot views rest on: mm to pixels per view, slice scroll bars, clicked foci, symbols. */
public class PlotTest {

	@Test
	public void viewsConvertMillimetresToPixelsAndBack() {
		for (int orientation = 0; orientation < 3; orientation++) {
			ImageLayer view = new ImageLayer(null, orientation);
			view.setSize(400, 300);
			for (float mm : new float[] { -40, 0, 25 }) {
				assertEquals(mm, view.pixelsToDistance(view.distanceToPixels(mm, true), true), 1f / view.get_Xscale());
				assertEquals(mm, view.pixelsToDistance(view.distanceToPixels(mm, false), false), 1f / view.get_Xscale());
			}
			// up the screen is up in the brain: a higher coordinate is fewer pixels from the top
			assertEquals(true, view.distanceToPixels(20, false) < view.distanceToPixels(-20, false));
		}
	}

	@Test
	public void sliceScrollBarRunsFromTheTopSliceToTheBottomOne() {
		assertEquals(0f, PixelMeasurer.distanceToPercent(95, 0), 1e-6);
		assertEquals(1f, PixelMeasurer.distanceToPercent(-50, 0), 1e-6);
		assertEquals(0f, PixelMeasurer.distanceToPercent(500, 0), 1e-6);
		for (int orientation = 0; orientation < 3; orientation++)
			assertEquals(12f, PixelMeasurer.percentToDistance(PixelMeasurer.distanceToPercent(12, orientation), orientation), 1e-4);
	}

	@Test
	public void aClickFindsTheNearestFocusWithinReach() {
		LocationHolder holder = new LocationHolder();
		holder.addLocation(100, 100, 0, 1, 2);
		holder.addLocation(104, 100, 3, 0, 0);
		assertArrayEquals(new int[] { 3, 0, 0 }, holder.getLocation(103, 101));
		assertArrayEquals(new int[] { 0, 1, 2 }, holder.getLocation(98, 99));
		assertNull(holder.getLocation(120, 100));
		holder.clear();
		assertNull(holder.getLocation(100, 100));
	}

	@Test
	public void symbolsAreStoredByNameAndUnknownOnesFallBack() {
		LocationShapes shapes = new LocationShapes();
		for (int i = 0; i < shapes.getCount(); i++)
			assertEquals(i, shapes.getIndex(shapes.getNames(i)));
		assertEquals(0, shapes.getIndex("No Such Shape"));
		assertEquals(0, shapes.getIndex(shapes.getCount()));
	}
}
