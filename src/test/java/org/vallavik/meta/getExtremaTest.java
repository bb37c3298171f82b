/*
 * Builds small NIfTI images of Gaussian blobs, runs getExtrema on them through MainRunner in a
 * temporary folder, and reads back the tab-separated peaks table written next to the image. The
 * first test checks that each blob shows up as a ranked row. The second checks which blobs are
 * kept by default and which with -all.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.image.NiftiImage;
import org.vallavik.archive.MainRunner;
import org.vallavik.util.Foci;

public class getExtremaTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** 2 mm image with Gaussian blobs of the given peak (x, y, z, value, sigma) on a 24^3 grid from -24 mm. */
	static NiftiImage blobs(float[][] peaks)
	{
		NiftiImage nii = new NiftiImage();
		// 24 voxels of 2 mm from -24 mm put voxel centres on even coordinates from -24 to 22, so
		// every peak used below lands exactly on a voxel and its value is exact.
		nii.setDimensions(24, 24, 24, 2f);
		nii.setAffineOffset(-24, -24, -24);
		float[] image = new float[24 * 24 * 24];
		for (int i = 0; i < image.length; i++)
		{
			Foci f = nii.getVoxel(i);
			for (float[] p : peaks)
			{
				// Each peak adds p[3] * exp(-d²/(2σ²)), with d the mm distance from the voxel to
				// the peak and σ = p[4]. Values below 0.01 are then set to zero, so each blob has
				// a finite extent.
				double d2 = Math.pow(f.x - p[0], 2) + Math.pow(f.y - p[1], 2) + Math.pow(f.z - p[2], 2);
				image[i] += (float) (p[3] * Math.exp(-d2 / (2 * p[4] * p[4])));
			}
			if (image[i] < 0.01f) image[i] = 0;
		}
		nii.setImage(image);
		return nii;
	}

	@Test
	public void peaksTableListsBothMaxima() throws Exception
	{
		File dir = tmp.getRoot();
		blobs(new float[][] {{-10, 6, 8, 5, 3}, {12, -8, -4, 3, 4}}).save(new File(dir, "blobs.nii").getPath());
		MainRunner.run(dir, "", new String[0], getExtrema.class, "blobs.nii");
		List<String> rows = Files.readAllLines(new File(dir, "blobs_peaks.xls").toPath());
		// One header line plus one row per blob.
		assertEquals(3, rows.size());
		// A row starts with the rank, the peak value and the peak coordinates, which appear twice
		// in the expected text.
		assertTrue(rows.get(1), rows.get(1).startsWith("1\t5.0\t-10.0\t6.0\t8.0\t-10.0\t6.0\t8.0\t"));
		assertTrue(rows.get(2), rows.get(2).startsWith("2\t3.0\t12.0\t-8.0\t-4.0\t12.0\t-8.0\t-4.0\t"));
	}

	@Test
	public void weakPeaksAreCutAtHalfTheLargestUnlessAllAreAsked() throws Exception
	{
		File dir = tmp.getRoot();
		blobs(new float[][] {{-10, 6, 8, 5, 3}, {12, -8, -4, 2, 3}}).save(new File(dir, "weak.nii").getPath());
		MainRunner.run(dir, "", new String[0], getExtrema.class, "weak.nii");
		// The second peak, 2, is below half of the largest (5 / 2 = 2.5), so only the header and
		// one row remain.
		assertEquals(2, Files.readAllLines(new File(dir, "weak_peaks.xls").toPath()).size());
		// -all keeps the weak peak, and -out=all names the table all.xls.
		MainRunner.run(dir, "", new String[0], getExtrema.class, "weak.nii", "-all", "-out=all");
		assertEquals(3, Files.readAllLines(new File(dir, "all.xls").toPath()).size());
	}
}
