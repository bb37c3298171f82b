package org.vallavik.image;

import org.vallavik.util.Foci;
import org.vallavik.util.FociList;

/**
 * Computations on NiftiImage: mask indices, weighted peaks, foci tallies and binary masks.
 */
public class NiftiUtils
{
	/** Indices of the non-zero voxels, in index order. */
	public static int[] getMaskHash(NiftiImage nii)
	{
		// Two passes over the mask: the first counts so the array has exactly one slot per
		// non-zero voxel, the second fills it in ascending index order.
		boolean[] mask = nii.getMask();
		int count = 0;
		for (boolean b : mask) if (b) count++;
		int[] hash = new int[count];
		count = 0;
		for (int i = 0; i < mask.length; i++) if (mask[i]) hash[count++] = i;
		return hash;
	}

	/**
	 * The value-weighted centre of the voxels within radius mm of the peak that have the peak's
	 * sign; its value is the mean of all voxels in that sphere.
	 */
	public static Foci getWeightedPeak(NiftiImage nii, Foci peak, float radius)
	{
		short[] dim = nii.getDimensions();
		int center = nii.getIndex(peak);
		Foci weighted = new Foci(peak.x, peak.y, peak.z);
		weighted.value = peak.value;
		// A peak that lies outside the image comes back as an unchanged copy.
		if (center < 0) return weighted;
		// Splits the flat index with i fastest, then j, then k. With dim[1]=91 and dim[2]=109,
		// index 10000 gives i=81, j=0, k=1, since 81 + 91*(0 + 109*1) = 10000.
		int ci = center % dim[1], cj = (center / dim[1]) % dim[2], ck = center / (dim[1] * dim[2]);
		int r = (int) Math.ceil(radius / nii.getVoxelSize());
		float sign = peak.value < 0 ? -1 : 1;
		double sx = 0, sy = 0, sz = 0, sw = 0, sum = 0;
		int n = 0;
		for (int k = Math.max(0, ck - r); k <= Math.min(dim[3] - 1, ck + r); k++)
			for (int j = Math.max(0, cj - r); j <= Math.min(dim[2] - 1, cj + r); j++)
				for (int i = Math.max(0, ci - r); i <= Math.min(dim[1] - 1, ci + r); i++)
				{
					Foci f = nii.getVoxel(i + dim[1] * (j + dim[2] * k));
					if (f.getDistance(peak) > radius) continue;
					sum += f.value;
					n++;
					// Zero and opposite-sign voxels still count toward the mean value but carry no
					// weight for the centre.
					float w = f.value * sign;
					if (w <= 0) continue;
					sx += w * f.x; sy += w * f.y; sz += w * f.z; sw += w;
				}
		// If no voxel in the sphere has the peak's sign, the position stays at the peak.
		if (sw > 0)
		{
			weighted.x = (float) (sx / sw);
			weighted.y = (float) (sy / sw);
			weighted.z = (float) (sz / sw);
		}
		if (n > 0) weighted.value = (float) (sum / n);
		return weighted;
	}

	/** A short image on the mask's grid counting the foci in each voxel of the mask. */
	public static NiftiImage tallyImage(NiftiImage mask, FociList foci)
	{
		NiftiImage tally = new NiftiImage(mask);
		short[] image = new short[mask.getVoxelCount()];
		int n = foci.size();
		for (int f = 0; f < n; f++)
		{
			int index = mask.getIndex(foci.getFoci(f));
			// Foci that fall on a zero voxel of the mask are not counted.
			if (!mask.isVoxelZero(index)) image[index]++;
		}
		short max = 0;
		for (short s : image) if (s > max) max = s;
		tally.setImage(image);
		tally.setMinMax(0, max);
		tally.setExtension(null);
		tally.setDescription("foci tally");
		return tally;
	}

	/** Turns the image in place into bytes: 1 where a voxel is not zero, else 0. */
	public static void convertToMaskByteImage(NiftiImage nii)
	{
		boolean[] mask = nii.getMask();
		nii.setDataType((short) 2);
		byte[] image = nii.getByteImage();
		for (int i = 0; i < mask.length; i++) image[i] = (byte) (mask[i] ? 1 : 0);
		nii.setMinMax(0, 1);
	}
}
