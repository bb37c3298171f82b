/*
 * Exercises Database against the shipped atlas and against small in-memory label images. findLabel
 * maps a coordinate to a five-level label, read through Labels or joined with getString(sep); "*"
 * fills levels the atlas does not name, and null marks a point outside the image. nearestGray
 * searches around a point for gray matter, with an optional radius. A failed load is reported
 * through loaded and Error rather than by an exception.
 */
package org.renvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.Foci;

public class DatabaseTest
{
	@Test
	public void shippedAtlasLabelsPointsInsideAndOutsideItsRegions()
	{
		Database db = new Database();
		db.load("renvarel.nii"); // no such file here: the copy shipped with the code
		assertTrue(db.Error, db.loaded);
		assertEquals("Left Cerebrum.Frontal Lobe.Precentral Gyrus.Gray Matter.Brodmann area 4",
			db.findLabel(-38, -20, 52).getString("."));
		// The Foci overload with fractional coordinates near (-38,-20,52) lands in the same
		// region, and index 4 of Labels is the last, Brodmann-area level.
		assertEquals("Brodmann area 4", db.findLabel(new Foci(-37.6f, -20.2f, 51.7f)).Labels[4]);
		assertEquals("Right Cerebrum.*.*.*.*", db.findLabel(0, -60, 40).getString("."));
		// (65,60,60) still lies inside the image but in no region, so every level is "*"; x=100 is
		// beyond the image, so findLabel gives null.
		assertEquals("*.*.*.*.*", db.findLabel(65, 60, 60).getString("."));
		assertNull(db.findLabel(100, 0, 0));
		assertEquals(-70f, db.getMin().x, 0f);
		assertEquals(67f, db.getMax().z, 0f);
		assertEquals(172f, db.getSize().y, 0f);
		// The atlas carries 17 label names, counting the all-"*" entry.
		assertEquals(17, db.getLabels().length);
	}

	@Test
	public void nearestGrayFindsTheClosestGrayMatterInTheCube()
	{
		Database db = new Database();
		db.load("renvarel.nii");
		// white matter centre: the precentral gray matter is 5 mm away along each axis at most
		assertEquals("Gray Matter", db.nearestGray(-30, -15, 40).Labels[3]);
		assertEquals("White Matter", db.findLabel(-30, -15, 40).Labels[3]);
		// a gray voxel is its own nearest
		assertEquals("Thalamus", db.nearestGray(8, -18, 8).Labels[2]);
		// nothing gray within 5 mm
		assertNull(db.nearestGray(0, -60, 40));
		// Given a radius of 1, the search from the same white-matter point finds nothing, while
		// the default search at the earlier line reaches the gray matter.
		assertNull(db.nearestGray(-30, -15, 40, 1));
	}

	@Test
	public void imagesWithoutLabelListOrMissingFilesDoNotLoad()
	{
		Database db = new Database();
		db.load("no-such-atlas.nii");
		assertFalse(db.loaded);
		NiftiImage nii = RenvarelImageTest.labelImage();
		// Without its extension the image has no label list, so load fails and fills Error instead
		// of leaving it empty.
		nii.setExtension(null);
		db.load(nii);
		assertFalse(db.loaded);
		assertTrue(db.Error.length() > 0);
	}

	@Test
	public void probabilisticLabelsSplitAtCommas()
	{
		NiftiImage nii = RenvarelImageTest.labelImage();
		nii.setExtension("No data\nTask A,Task B\n");
		Database db = new Database();
		db.ProbabilisticDatabase = true;
		db.load(nii);
		// With ProbabilisticDatabase set, names split at commas: voxel (-2,-2,-2) holds label 1,
		// "Task A,Task B", giving two entries, while (1,1,1) holds label 0, "No data", which stays
		// one string.
		assertEquals(2, db.findLabel(-2, -2, -2).Labels.length);
		assertEquals("No data", db.findLabel(1, 1, 1).getString(","));
	}
}
