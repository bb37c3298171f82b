/*
 * Tests getImageWorkspace, which reads per-voxel paper and experiment lists from voxels_1x1.zip in
 * the working folder. It collects the entries lying under the non-zero voxels of a NIfTI region
 * and writes them as a workspace XML file named after the image. The zip holds one entry per
 * voxel, named "x,y,z.txt" in mm, with "paper experiment" lines. A voxels_1x1.nii.gz grid, when
 * present, drops voxels whose value there is zero.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.image.NiftiImage;
import org.vallavik.archive.MainRunner;

public class getImageWorkspaceTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arguments alternate entry name and entry text, so an odd count runs past the array end.
	 */
	private void zip(File f, String... nameAndText) throws Exception
	{
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
		for (int i = 0; i < nameAndText.length; i += 2)
		{
			z.putNextEntry(new ZipEntry(nameAndText[i]));
			z.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		z.close();
	}

	/** 1 mm image at (10,20,30) mm with voxels (10,20,30), (11,20,30) and (12,22,31) set. */
	private void image(File f)
	{
		NiftiImage nii = new NiftiImage();
		// Five 1 mm voxels per axis from (10,20,30) cover x 10–14, y 20–24 and z 30–34 mm, so
		// (50,50,50) lies outside.
		nii.setDimensions(5, 5, 5, 1f);
		nii.setAffineOffset(10, 20, 30);
		nii.setImage(new float[125]);
		nii.setVoxelFloatValue(nii.getIndex(10, 20, 30), 1);
		nii.setVoxelFloatValue(nii.getIndex(11, 20, 30), 2);
		nii.setVoxelFloatValue(nii.getIndex(12, 22, 31), 1);
		nii.save(f.getPath());
	}

	@Test
	public void workspaceListsThePapersAndExperimentsUnderTheImage() throws Exception
	{
		File dir = tmp.getRoot();
		zip(new File(dir, "voxels_1x1.zip"), "10,20,30.txt", "1001 1\n1001 2\n", "11,20,30.txt", "1002 5\n1001 1\n",
			"12,22,31.txt", "987 3\n", "50,50,50.txt", "5555 1\n");
		image(new File(dir, "region.nii"));
		MainRunner.run(dir, "", new String[0], getImageWorkspace.class, "region.nii");
		File work = new File(dir, "region.work");
		// Polls for up to 5 s (50 × 100 ms) until the work file appears before reading it.
		for (int i = 0; i < 50 && !work.exists(); i++) Thread.sleep(100);
		String xml = new String(Files.readAllBytes(work.toPath()), StandardCharsets.UTF_8);
		// Whitespace is stripped so the assertion does not depend on the XML indentation.
		String flat = xml.replaceAll("\\s+", "");
		// Paper 1001 appears in two voxels and experiment 1 is listed twice. Even so, each
		// experiment is expected once, under a single paper entry.
		assertTrue(flat, flat.contains("<id>1001</id><colorName>Black</colorName><shape>SmallSquare</shape><shown/>"
			+ "<simpleExperiment><name>ExpID=1</name><shown/></simpleExperiment>"
			+ "<simpleExperiment><name>ExpID=2</name><shown/></simpleExperiment></simplePaper>"));
		assertTrue(flat, flat.contains("<id>1002</id>"));
		assertTrue(flat, flat.contains("<id>987</id>"));
		// 5555 is listed only at (50,50,50), outside the image.
		assertFalse(flat.contains("5555"));
		// Exactly three paper entries are expected: 1001, 1002 and 987.
		assertEquals(3, xml.split("<simplePaper>", -1).length - 1);
	}

	@Test
	public void voxelGridMaskDropsVoxelsOutsideIt() throws Exception
	{
		File dir = tmp.getRoot();
		zip(new File(dir, "voxels_1x1.zip"), "10,20,30.txt", "1001 1\n", "12,22,31.txt", "987 3\n");
		image(new File(dir, "region.nii"));
		NiftiImage grid = new NiftiImage();
		grid.setDimensions(20, 20, 20, 1f);
		grid.setAffineOffset(5, 15, 25);
		// 8000 = 20³ voxels, all set to 1 except the one at (12,22,31) mm. Paper 987, listed only
		// there, must therefore be left out.
		float[] ones = new float[8000];
		java.util.Arrays.fill(ones, 1);
		grid.setImage(ones);
		grid.setVoxelFloatValue(grid.getIndex(12, 22, 31), 0);
		grid.save(new File(dir, "voxels_1x1.nii.gz").getPath());
		MainRunner.run(dir, "", new String[0], getImageWorkspace.class, "region.nii");
		String xml = new String(Files.readAllBytes(new File(dir, "region.work").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<id>1001</id>"));
		assertFalse(xml.contains("<id>987</id>"));
	}
}
