/*
 * Runs ImageSearch in its own JVM over text files named by coordinate, each line a paper id and an
 * experiment number, together with 1 mm images that mark voxels. Experiments found at the marked
 * voxels are reported and written to a .work XML workspace and a .txt foci list named after the
 * image. -diff keeps the experiments found in both images, and -mni -all reads aces_mni_all
 * instead of aces_tal.
 */
package org.vallavik.aces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.image.NiftiImage;
import org.vallavik.archive.MainRunner;

public class ImageSearchTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	void write(String name, String text) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		// Creates the data-set folder, such as aces_tal, before the file is written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** 1 mm image on a 60^3 grid from (-40,-50,-10) with the given voxels set. */
	void image(String name, int[]... voxels)
	{
		NiftiImage nii = new NiftiImage();
		nii.setDimensions(60, 80, 50, 1f);
		nii.setAffineOffset(-40, -50, -10);
		nii.setImage(new short[60 * 80 * 50]);
		// getIndex converts each millimetre coordinate, relative to the affine offset, into a
		// voxel index that is then set to 1.
		for (int[] v : voxels) nii.setVoxelFloatValue(nii.getIndex(v[0], v[1], v[2]), 1);
		nii.save(new File(tmp.getRoot(), name).getPath());
	}

	@Test
	public void experimentsInsideImagesAndInBothAreWritten() throws Exception
	{
		write("aces_tal/-40,20,30.txt", "1001 1\n1001 2\n");
		write("aces_tal/-39,20,30.txt", "1001 1\n2002 3\n");
		write("aces_tal/10,-50,8.txt", "2002 3\n4004 2\n");
		write("aces_mni_all/0,0,0.txt", "9009 9\n");
		image("a.nii", new int[] {-40, 20, 30}, new int[] {-39, 20, 30});
		image("b.nii", new int[] {-39, 20, 30}, new int[] {10, -50, 8});
		File dir = tmp.getRoot();

		String out = MainRunner.run(dir, "", new String[0], ImageSearch.class, "a.nii");
		// The counts cover the whole data set: 3 coordinate files and 4 distinct experiments (1001
		// 1, 1001 2, 2002 3, 4004 2).
		assertTrue(out, out.contains("loaded 4 experiments 3 voxels"));
		// 1001 1 is listed at both voxels of a.nii, so its line carries 2.0.
		assertTrue(out, out.contains("\t2.0\t1001 1\n"));
		String work = read("a.work").replaceAll("\\s+", "");
		// Whitespace is stripped before matching; experiments are grouped under their paper, with
		// 1001 holding ExpID 1 and 2, followed by 2002.
		assertTrue(work, work.contains("<simplePaper><id>1001</id><colorName>Black</colorName><shape>SmallSquare</shape><shown/>"
			+ "<simpleExperiment><name>ExpID=1</name><shown/></simpleExperiment>"
			+ "<simpleExperiment><name>ExpID=2</name><shown/></simpleExperiment></simplePaper>"
			+ "<simplePaper><id>2002</id>"));
		// Each experiment gets a "// paper experiment" header and then all of its coordinates,
		// including (10,-50,8), which a.nii does not mark.
		assertTrue(read("a.txt"), read("a.txt").contains("// 2002 3\n-39\t20\t30\n10\t-50\t8\n\n"));

		out = MainRunner.run(dir, "", new String[0], ImageSearch.class, "-diff", "a.nii", "b.nii");
		// b.nii marks (-39,20,30), where both 1001 1 and 2002 3 appear; 4004 2 occurs only at
		// (10,-50,8), which a.nii lacks, so it is left out.
		assertTrue(out, out.contains("found 2 in both images"));
		String both = read("both.work");
		assertTrue(both, both.contains("<id>1001</id>") && both.contains("<id>2002</id>") && !both.contains("4004"));

		// an existing workspace is kept; -mni -all selects the other data set
		out = MainRunner.run(dir, "", new String[0], ImageSearch.class, "-mni", "-all", "a.nii");
		assertTrue(out, out.contains("loaded 1 experiments 1 voxels") && out.contains("a.work already exists"));
		assertEquals(work, read("a.work").replaceAll("\\s+", ""));
	}
}
