/*
 * Tests Cooccurence, which reads per-voxel "paper experiment" lists from files named "x,y,z.txt"
 * under mniVoxels_sept13. It packs them into mniVoxels_sept13.img and writes a workspace listing
 * the papers and experiments under a region image. The static write, read and image helpers are
 * reused by other tests in this package.
 */
package org.vallavik.other;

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

public class CooccurenceTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static void write(File f, String text) throws Exception
	{
		// Creates missing parent folders, so nested voxel files can be written directly.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** A 1 mm image with the given voxels (x,y,z mm) set, on a 5^3 grid from (-40,20,30). */
	static void image(File f, int[]... voxels)
	{
		NiftiImage nii = new NiftiImage();
		nii.setDimensions(5, 5, 5, 1f);
		nii.setAffineOffset(-40, 20, 30);
		// Uses short voxel data on a 5 × 5 × 5 grid of 1 mm voxels, and sets each listed mm
		// coordinate to 1.
		nii.setImage(new short[125]);
		for (int[] v : voxels) nii.setVoxelFloatValue(nii.getIndex(v[0], v[1], v[2]), 1);
		nii.save(f.getPath());
	}

	@Test
	public void packedFileIsBuiltAndWorkspaceListsExperimentsUnderTheImage() throws Exception
	{
		File dir = tmp.getRoot();
		write(new File(dir, "mniVoxels_sept13_exp.txt"), "1001 1\n1001 2\n2002 3\n4004 2\n");
		write(new File(dir, "mniVoxels_sept13/-40,20,30.txt"), "1001 1\n1001 2\n");
		write(new File(dir, "mniVoxels_sept13/-39,20,30.txt"), "2002 3\n1001 1\n");
		write(new File(dir, "mniVoxels_sept13/10,-50,8.txt"), "4004 2\n");
		image(new File(dir, "left.nii"), new int[] {-40, 20, 30}, new int[] {-39, 20, 30});

		MainRunner.run(dir, "", new String[0], Cooccurence.class, "left.nii");
		byte[] packed = Files.readAllBytes(new File(dir, "mniVoxels_sept13.img").toPath());
		// The inputs are three voxel files with five lines in all.
		assertEquals(3 * 3 + 2 * 5 + 2 * 3, packed.length); // coordinates, ids, separators
		String work = read(new File(dir, "left.work")).replaceAll("\\s+", "");
		assertTrue(work, work.contains("<id>1001</id><colorName>Black</colorName><shape>SmallSquare</shape><shown/>"
			+ "<simpleExperiment><name>ExpID=1</name><shown/></simpleExperiment>"
			+ "<simpleExperiment><name>ExpID=2</name><shown/></simpleExperiment></simplePaper>"
			+ "<simplePaper><id>2002</id>"));
		// 4004 is listed only at (10,-50,8), outside the image.
		assertTrue(!work.contains("4004"));

		// the second run reads the packed file only
		for (File f : new File(dir, "mniVoxels_sept13").listFiles()) f.delete();
		new File(dir, "left.work").delete();
		String out = MainRunner.run(dir, "", new String[0], Cooccurence.class, "left.nii");
		assertTrue(out, out.contains("Loaded 3 voxels from mniVoxels_sept13.img"));
		// The voxel text files were deleted, so an identical workspace shows that the second run
		// used the packed file.
		assertEquals(work, read(new File(dir, "left.work")).replaceAll("\\s+", ""));
	}

	@Test
	public void voxelWithMoreThanTwentyExperimentsIsRead() throws Exception
	{
		File dir = tmp.getRoot();
		String many = "";
		// Writes 25 experiments of one paper into a single voxel, more than twenty.
		for (int e = 1; e <= 25; e++) many += "3003 " + e + "\n";
		write(new File(dir, "mniVoxels_sept13/-40,20,30.txt"), many);
		write(new File(dir, "mniVoxels_sept13/10,-50,8.txt"), "4004 2\n");
		image(new File(dir, "one.nii"), new int[] {-40, 20, 30});

		MainRunner.run(dir, "", new String[0], Cooccurence.class, "one.nii");
		String work = read(new File(dir, "one.work")).replaceAll("\\s+", "");
		assertTrue(work, work.contains("<name>ExpID=1</name>") && work.contains("<name>ExpID=25</name>"));
	}
}
