package org.renvarel;

import java.io.File;
import java.util.Arrays;

import org.vallavik.image.NiftiImage;

/**
 * Generator of the shipped atlas and masks (run by hand, not a test):
 * java -cp target/test-classes:target/classes org.renvarel.MakeAtlas src/main/resources
 * <ul>
 * <li>org/renvarel/renvarel.nii.gz: 1 mm label image over (-70,-102,-42)..(70,69,67), short
 * labels (datatype 4, as RenvarelImage.createShortImage writes them), intent 1002, label names in the extension. A brain ellipsoid carries the hemisphere
 * labels, and a few spheres carry full five-level labels.</li>
 * <li>org/vallavik/image/&lt;mask&gt;.nii.gz: 2 mm byte masks on a 91x109x91 grid, each an
 * ellipsoid of exactly the voxel count by which GingerPrefs recognises the mask.</li>
 * </ul>
 */
public class MakeAtlas
{
	/**
	 * A voxel value is the index into this array and the line number in the extension. Keep the
	 * order, and keep entry 0 as the unlabelled one.
	 */
	static final String[] LABELS = {
		"*.*.*.*.*",
		"Left Cerebrum.*.*.*.*",
		"Right Cerebrum.*.*.*.*",
		"Left Cerebrum.Frontal Lobe.Precentral Gyrus.Gray Matter.Brodmann area 4",
		"Right Cerebrum.Frontal Lobe.Precentral Gyrus.Gray Matter.Brodmann area 4",
		"Left Cerebrum.Frontal Lobe.Precentral Gyrus.White Matter.*",
		"Right Cerebrum.Frontal Lobe.Precentral Gyrus.White Matter.*",
		"Left Cerebrum.Occipital Lobe.Cuneus.Gray Matter.Brodmann area 17",
		"Right Cerebrum.Occipital Lobe.Cuneus.Gray Matter.Brodmann area 17",
		"Left Cerebrum.Temporal Lobe.Superior Temporal Gyrus.Gray Matter.Brodmann area 22",
		"Right Cerebrum.Temporal Lobe.Superior Temporal Gyrus.Gray Matter.Brodmann area 22",
		"Left Cerebrum.Sub-lobar.Thalamus.Gray Matter.Medial Dorsal Nucleus",
		"Right Cerebrum.Sub-lobar.Thalamus.Gray Matter.Medial Dorsal Nucleus",
		"Left Cerebellum.Posterior Lobe.Declive.Gray Matter.*",
		"Right Cerebellum.Posterior Lobe.Declive.Gray Matter.*",
		"Left Cerebrum.Limbic Lobe.Anterior Cingulate.Gray Matter.Brodmann area 32",
		"Right Cerebrum.Limbic Lobe.Anterior Cingulate.Gray Matter.Brodmann area 32"};

	/** label of the left-hemisphere sphere (the right one is label+1 at -x), x, y, z, radius */
	static final int[][] SPHERES = {
		{3, -38, -20, 52, 8}, {5, -30, -15, 40, 6}, {7, -8, -85, 12, 7}, {9, -56, -20, 4, 7},
		{11, -8, -18, 8, 5}, {13, -22, -66, -20, 8}, {15, -7, 38, 18, 5}};

	public static void main(String[] args)
	{
		String root = args.length > 0 ? args[0] : "src/main/resources";
		// Both directories must exist before save writes into them.
		new File(root, "org/renvarel").mkdirs();
		new File(root, "org/vallavik/image").mkdirs();
		atlas().save(root + "/org/renvarel/renvarel.nii.gz");

		String[] masks = {"Tal_wb", "Tal_wb_dil", "Tal_gm_10", "MNI_wb", "MNI_wb_dil", "MNI_gm_10", "MNI152_wb", "MNI152_wb_dil"};
		// This array runs parallel to masks: counts[m] is the voxel count for masks[m].
		int[] counts = {198111, 226657, 186271, 229781, 264227, 211590, 228483, 262245};
		for (int m = 0; m < masks.length; m++)
			mask(counts[m], masks[m]).save(root + "/org/vallavik/image/" + masks[m] + ".nii.gz");
	}

	static NiftiImage atlas()
	{
		NiftiImage nii = new NiftiImage();
		// 141 x 172 x 110 voxels of 1 mm starting at (-70,-102,-42) reach (70,69,67).
		nii.setDimensions(141, 172, 110, 1f);
		nii.setRotationalOffset(-70, -102, -42);
		nii.setAffineOffset(-70, -102, -42);
		short[] image = new short[141 * 172 * 110];
		for (int i = 0; i < image.length; i++)
		{
			org.vallavik.util.Foci f = nii.getVoxel(i);
			// An ellipsoid with semi-axes 68, 85 and 54 mm, centred at (0,-16,12). Voxels with e >
			// 1 stay 0.
			double e = sq(f.x / 68) + sq((f.y + 16) / 85) + sq((f.z - 12) / 54);
			if (e > 1) continue;
			// x = 0 falls on the right and gets label 2.
			image[i] = (short) (f.x < 0 ? 1 : 2);
			for (int[] s : SPHERES)
			{
				boolean right = f.x >= 0;
				// A right-hand voxel is tested against the sphere mirrored to +x and takes
				// label+1. For example, (38,-20,52) gets label 4.
				double d = sq(f.x - (right ? -s[1] : s[1])) + sq(f.y - s[2]) + sq(f.z - s[3]);
				// The last sphere in SPHERES that contains a voxel wins. Spheres relabel only
				// voxels inside the ellipsoid.
				if (d <= s[4] * s[4]) image[i] = (short) (s[0] + (right ? 1 : 0));
			}
		}
		nii.setImage(image);
		// Labels run from 0 to 16.
		nii.setMinMax(0, LABELS.length - 1);
		nii.setExtension(String.join("\n", LABELS) + "\n");
		nii.setDescription("Renvarel labels (generated sample atlas)");
		nii.setIntent((short) 1002, "Renvarel");
		return nii;
	}

	static NiftiImage mask(int count, String name)
	{
		NiftiImage nii = new NiftiImage();
		// 91 x 109 x 91 voxels of 2 mm starting at (-90,-126,-72) reach (90,90,108). n is 902629,
		// so count must not exceed it.
		nii.setDimensions(91, 109, 91, 2f);
		nii.setRotationalOffset(-90, -126, -72);
		nii.setAffineOffset(-90, -126, -72);
		int n = 91 * 109 * 91;
		double[] e = new double[n];
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
		{
			org.vallavik.util.Foci f = nii.getVoxel(i);
			e[i] = sq(f.x / 70) + sq((f.y + 18) / 95) + sq((f.z - 12) / 76);
			order[i] = i;
		}
		// Ranking by ellipsoid value and marking the first count voxels gives exactly count
		// voxels. Arrays.sort on objects is stable, so ties keep index order and reruns give the
		// same mask.
		Arrays.sort(order, (a, b) -> Double.compare(e[a], e[b]));
		byte[] image = new byte[n];
		for (int i = 0; i < count; i++) image[order[i]] = 1;
		nii.setDataType((short) 2);
		System.arraycopy(image, 0, nii.getByteImage(), 0, n);
		nii.setMinMax(0, 1);
		nii.setDescription(name + " mask (generated)");
		return nii;
	}

	static double sq(double v) {return v * v;}
}
