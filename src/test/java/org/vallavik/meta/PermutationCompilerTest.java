/*
 * Runs PermutationCompiler through MainRunner on a folder named xgrid that holds three 2x2x1
 * images. Their descriptions give permutation counts and seconds in two layouts, one of them
 * unreadable. The compiled image is the permutation-weighted mean of the readable images, and its
 * description sums their counts and seconds.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.image.NiftiImage;
import org.vallavik.archive.MainRunner;

public class PermutationCompilerTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static void image(File dir, String name, String description, float value)
	{
		NiftiImage nii = new NiftiImage();
		nii.setDimensions(2, 2, 1, 2f);
		// The four voxels hold the value, half of it, 0 and 1.
		nii.setImage(new float[] {value, value / 2, 0, 1});
		nii.setDescription(description);
		nii.save(new File(dir, name).getPath());
	}

	@Test
	public void compiledImageIsThePermutationWeightedMean() throws Exception
	{
		File xgrid = tmp.newFolder("xgrid");
		image(xgrid, "a.nii", "ALE p values 1e3 12", 0.2f);               // five tokens: 1000 perms
		image(xgrid, "b.nii", "ALE!Tal_wb_dil!FWHM!run2!3e3!30", 0.6f);   // six fields: 3000 perms
		image(xgrid, "c.nii", "a bad description", 1f);                    // skipped
		String out = MainRunner.run(tmp.getRoot(), "", new String[0], PermutationCompiler.class);
		// The bad image is counted in the three found but then reported and left out of the mean.
		assertEquals("found 3 NIfTI images\nc has a bad description\na bad description\n", out);
		NiftiImage compiled = NiftiImage.readNiftiImage(new File(tmp.getRoot(), "compiled.nii"));
		// (0.2*1000 + 0.6*3000) / 4000 = 0.5 and (0.1*1000 + 0.3*3000) / 4000 = 0.25, while the 0
		// and 1 voxels stay as they are.
		assertArrayEquals(new float[] {0.5f, 0.25f, 0, 1}, compiled.getFloatImage(), 1e-6f);
		String[] fields = compiled.getDescription().split("!");
		assertEquals("4e3", fields[fields.length - 2]);   // 1000 + 3000 permutations
		assertEquals("42", fields[fields.length - 1]);    // 12 + 30 seconds
	}
}
