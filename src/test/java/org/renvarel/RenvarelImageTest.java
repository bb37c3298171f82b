/*
 * Drives the RenvarelImage command-line tool in a separate JVM over the tiny label images from
 * labelImage, checking its tally, compare, voxels, levels, combine and split commands through
 * printed text and through files saved in the temporary folder. Each command reads files that
 * earlier steps wrote there, so the order matters: a.nii and b.nii.gz must exist first, and
 * -combine needs the five level images that -levels writes.
 */
package org.renvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.image.NiftiImage;
import org.vallavik.archive.MainRunner;

public class RenvarelImageTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static final String LABELS = "*.*.*.*.*\n"
		+ "Left Cerebrum.Frontal Lobe.Precentral Gyrus.Gray Matter.Brodmann area 4\n"
		+ "Left Cerebellum.Posterior Lobe.Declive.Gray Matter.*\n"
		+ "Left Cerebellum.Posterior Lobe.Declive.*.*\n";

	/** 4x4x4 1 mm label image over (-2,-2,-2)..(1,1,1): z=-2 is precentral, z=-1 cerebellum. */
	static NiftiImage labelImage()
	{
		NiftiImage nii = new NiftiImage();
		nii.setDimensions(4, 4, 4, 1f);
		nii.setRotationalOffset(-2, -2, -2);
		nii.setAffineOffset(-2, -2, -2);
		// The first 16 indices form the z=-2 plane and the next 16 the z=-1 plane, so z varies
		// slowest; the remaining 32 voxels stay 0, the all-"*" label.
		short[] image = new short[64];
		for (int i = 0; i < 16; i++) image[i] = 1;
		for (int i = 16; i < 32; i++) image[i] = 2;
		nii.setImage(image);
		nii.setExtension(LABELS);
		nii.setIntent((short) 1002, "Renvarel");
		return nii;
	}

	static String run(File dir, String... args) throws Exception
	{
		// Runs with empty standard input and no system properties, using dir as the working
		// directory, and returns stdout and stderr together.
		return MainRunner.run(dir, "", new String[0], RenvarelImage.class, args);
	}

	@Test
	public void labelToolsTallyCompareListSplitAndRebuildAnAtlas() throws Exception
	{
		File dir = tmp.getRoot();
		labelImage().save(new File(dir, "a.nii").getPath());
		NiftiImage b = labelImage();
		b.getShortImage()[63] = 1;   // (1,1,1): unlabelled -> precentral
		b.getShortImage()[16] = 3;   // cerebellum without gray matter: counted, not printed
		b.save(new File(dir, "b.nii.gz").getPath());

		String tally = run(dir, "-tally", "a.nii");
		// a.nii has 32 voxels of label 0 and 16 of label 1, listed in label order.
		assertTrue(tally, tally.contains("0\t*.*.*.*.*\t32\n1\tLeft Cerebrum.Frontal Lobe.Precentral Gyrus.Gray Matter.Brodmann area 4\t16\n"));

		String compare = run(dir, "-compare", "a.nii", "b.nii.gz");
		// Splitting with limit -1 counts the occurrences: only the (1,1,1) change is printed as a
		// difference, while the change at index 16 from label 2 to 3 differs only by "Gray Matter"
		// against "*" in the cerebellum and lands in the ignored summary.
		assertEquals(1, compare.split("Found a difference", -1).length - 1);
		assertTrue(compare, compare.contains("Found a difference at 1,1,1:\nimage:  *.*.*.*.*\nimage:  Left Cerebrum.Frontal Lobe"));
		assertTrue(compare, compare.contains("1 labels with \"Gray Matter\" vs without ignored in Cerebellum"));

		String voxels = run(dir, "-voxels", "b.nii.gz");
		// One line per voxel, 64 for the 4x4x4 grid, with coordinates printed as x, y, z; index 16
		// is (-2,-2,-1), the relabelled cerebellum voxel.
		assertEquals(64, voxels.split("\n").length);
		assertTrue(voxels, voxels.startsWith("-2.0\t-2.0\t-2.0\tLeft Cerebrum.Frontal Lobe.Precentral Gyrus"));
		assertTrue(voxels, voxels.contains("\n-2.0\t-2.0\t-1.0\tLeft Cerebellum.Posterior Lobe.Declive.*.*\n"));

		run(dir, "-levels", "a.nii");
		// The level-3 image keeps only the third level, so labels 1 and 2 become "Precentral
		// Gyrus" and "Declive", with 16 voxels each.
		String levels = run(dir, "-tally", "a_level3.nii");
		assertTrue(levels, levels.contains("0\t*\t32\n1\tPrecentral Gyrus\t16\n2\tDeclive\t16\n"));
		run(dir, "-combine", "a_level1.nii", "a_level2.nii", "a_level3.nii", "a_level4.nii", "a_level5.nii");
		// Combining the five single-level images rebuilds an atlas that matches a.nii at every
		// voxel.
		assertFalse(run(dir, "-compare", "a.nii", "combined.nii.gz").contains("Found a difference"));

		String split = run(dir, "-split", "b.nii.gz");
		// In the file names spaces and "*" become "_"; the label-3 file holds only the one voxel
		// changed at index 16.
		assertTrue(split, split.contains("Left_Cerebellum.Posterior_Lobe.Declive._._.nii\t1 voxels"));
		NiftiImage part = NiftiImage.readNiftiImage(new File(dir, "Left_Cerebrum.Frontal_Lobe.Precentral_Gyrus.Gray_Matter.Brodmann_area_4.nii"));
		// 16 precentral voxels plus the relabelled (1,1,1) give 17.
		assertEquals(17, part.getNonZeroVoxels());
	}
}
