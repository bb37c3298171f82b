/*
 * Tests RegionInfo.setSize with corners given in mixed order: the box uses the lower and higher
 * value on each axis, points on its faces count as inside, and toString prints the low corner
 * first.
 */
package org.vallavik.paperio.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The box the workspace location filter and ROI searches test foci against. */
public class RegionInfoTest {

	@Test
	public void boxIncludesItsFacesWhicheverCornerCameFirst() {
		RegionInfo r = new RegionInfo();
		r.setSize(new int[] { 10, -5, 0 }, new int[] { -10, 5, 20 });
		assertTrue(r.includes(-10, 5, 20));
		assertTrue(r.includes(0, 0, 10));
		assertFalse(r.includes(10.5f, 0, 10));
		assertFalse(r.includes(0, 0, -0.1f));
		assertEquals("(-10, -5, 0) to (10, 5, 20)", r.toString());
	}
}
