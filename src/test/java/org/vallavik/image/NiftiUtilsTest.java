/*
 * Unit tests for three NiftiUtils helpers, each on its own 5x5x5 float image from image(): the
 * value-weighted peak inside a sphere, tallying foci onto a mask, and turning an image into a byte
 * mask. No state is shared between the tests.
 */
package org.vallavik.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;

public class NiftiUtilsTest
{
	/** 5x5x5 1 mm float image at (0,0,0) mm with the given voxels set. */
	static NiftiImage image(float[][] voxels)
	{
		NiftiImage nii = new NiftiImage();
		nii.setDimensions(5, 5, 5, 1f);
		nii.setImage(new float[125]);
		// Each row gives x, y, z and the value, placed through getIndex; voxels not listed stay 0.
		for (float[] v : voxels) nii.setVoxelFloatValue(nii.getIndex(v[0], v[1], v[2]), v[3]);
		return nii;
	}

	@Test
	public void weightedPeakIsTheValueWeightedCentreInTheSphere()
	{
		NiftiImage nii = image(new float[][] {{2, 2, 2, 3}, {3, 2, 2, 1}, {2, 2, 4, -5}});
		Foci peak = nii.getVoxel(nii.getIndex(2, 2, 2));
		// With a 1.5 mm radius the sphere holds the centre and its 6 face and 12 edge neighbours
		// (1 and about 1.41 mm away) but no corners (about 1.73 mm). The -5 voxel is 2 mm away, so
		// only the values 3 and 1 weigh in, and their sum of 4 is spread over 19 voxels.
		Foci w = NiftiUtils.getWeightedPeak(nii, peak, 1.5f);
		assertEquals(2.25f, w.x, 1e-6f);  // (3*2 + 1*3) / 4
		assertEquals(2f, w.y, 0f);
		// the negative voxel lies outside the 1.5 mm sphere; mean of the 19 voxels within it
		assertEquals(4f / 19f, w.value, 1e-6f);
		// a negative peak weighs only negative voxels
		Foci low = NiftiUtils.getWeightedPeak(nii, nii.getVoxel(nii.getIndex(2, 2, 4)), 3f);
		// The 3 mm sphere around the -5 voxel also reaches the positive voxels at z = 2, yet the
		// centre stays at z = 4, so those voxels carry no weight.
		assertEquals(4f, low.z, 0f);
	}

	@Test
	public void tallyCountsFociOnTheMaskOnly()
	{
		NiftiImage mask = image(new float[][] {{1, 1, 1, 1}, {2, 2, 2, 1}});
		FociList foci = new FociList();
		foci.setSize(4);
		foci.setFoci(0, new Foci(1, 1, 1));
		foci.setFoci(1, new Foci(1.2f, 0.9f, 1));
		foci.setFoci(2, new Foci(3, 3, 3));     // off the mask
		foci.setFoci(3, new Foci(40, 40, 40));  // off the grid
		NiftiImage tally = NiftiUtils.tallyImage(mask, foci);
		// Foci 0 and 1 both land in the voxel at (1,1,1) and give a count of 2. The focus at
		// (3,3,3) is not on the mask and the one at 40 is off the grid, so exactly one voxel is
		// non-zero.
		assertEquals(2, tally.getShortImage()[mask.getIndex(1, 1, 1)]);
		assertEquals(1, tally.getNonZeroVoxels());
		// The mask hash holds the indices of the mask's non-zero voxels, here in the order (1,1,1)
		// then (2,2,2).
		assertArrayEquals(new int[] {mask.getIndex(1, 1, 1), mask.getIndex(2, 2, 2)}, NiftiUtils.getMaskHash(mask));
	}

	@Test
	public void maskByteImageIsOneWhereNonZero()
	{
		NiftiImage nii = image(new float[][] {{1, 1, 1, -2.5f}, {2, 2, 2, 0.25f}});
		NiftiUtils.convertToMaskByteImage(nii);
		// 2 is the NIfTI data type code for unsigned 8-bit data.
		assertEquals(2, nii.getDataType());
		// A negative value (-2.5) and a fraction (0.25) both become 1, since only being non-zero
		// matters.
		assertEquals(1, nii.getByteImage()[nii.getIndex(1, 1, 1)]);
		assertEquals(1, nii.getByteImage()[nii.getIndex(2, 2, 2)]);
		assertEquals(2, nii.getNonZeroVoxels());
	}
}
