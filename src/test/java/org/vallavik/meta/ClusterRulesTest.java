/*
 * Tests three workers, getFDR, getClustersOnly and getClustersStats, by calling initThread and
 * then run directly on the test thread, so each result can be read as soon as run returns. image()
 * builds an n^3 grid of 2 mm voxels, 8 mm^3 each. The stats test passes the clusters image made by
 * getClustersOnly on to getClustersStats.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;

/** FDR thresholds, cluster finding and cluster statistics. */
public class ClusterRulesTest {

	@Test
	public void fdrThresholdsOfTheBenjaminiHochbergExample() {
		float[] p = {0.0001f, 0.0004f, 0.0019f, 0.0095f, 0.0201f, 0.0278f, 0.0298f, 0.0344f,
				0.0459f, 0.3240f, 0.4262f, 0.5719f, 0.6528f, 0.7590f, 1f};
		getFDR fdr = new getFDR();
		fdr.initThread(null, 0.05f, p);
		fdr.run();
		// With q = 0.05 and 15 values, pID takes the largest p(i) with p(i) <= i/15 * 0.05. At i =
		// 4 the bound is 0.0133 and 0.0095 passes; at i = 5 the bound is 0.0167 and 0.0201 fails,
		// and no later value passes.
		assertEquals(0.0095f, fdr.getPID(), 0);
		// pN also divides by the sum of 1/i for i up to 15, about 3.318, giving bounds of i *
		// 0.001005. At i = 3 that is 0.0030, which 0.0019 meets; at i = 4 it is 0.0040, which
		// 0.0095 misses.
		assertEquals(0.0019f, fdr.getPN(), 0);

		// Neither value passes (bounds 0.025 and 0.05), so the result is 0.
		fdr.initThread(null, 0.05f, new float[]{0.5f, 0.9f});
		fdr.run();
		assertEquals(0, fdr.getPID(), 0);
	}

	private static NiftiImage image(float[] data, int n) {
		NiftiImage nii = new NiftiImage();
		nii.setDimensions(n, n, n, 2f);
		nii.setImage(data);
		return nii;
	}

	@Test
	public void clustersJoinAtCornersAreFilteredByVolumeAndNumberedBySize() {
		int n = 6;
		float[] v = new float[n*n*n];
		// a diagonal line of three voxels (corner contacts), a block of 8 voxels, a lone voxel
		v[0] = 1; v[1 + n*(1 + n)] = 1; v[2 + n*(2 + n*2)] = 1;
		for(int z=4; z<6; z++) for(int y=4; y<6; y++) for(int x=4; x<6; x++) v[x + n*(y + n*z)] = 2;
		// Indices run x + n*(y + n*z), with x changing fastest.
		v[5 + n*(0 + n*5)] = 1;
		getClustersOnly clust = new getClustersOnly();
		clust.initThread(null, image(v, n), 16);   // 16 mm^3 = two voxels of 8 mm^3
		clust.run();
		float[] c = clust.getClustersImage().getFloatImage();
		// The 8-voxel block (64 mm^3) is numbered 1 and the three corner-joined voxels (24 mm^3)
		// are numbered 2. The lone voxel is only 8 mm^3, below 16, so it gets 0.
		assertEquals(2, clust.getClusterCount());
		assertEquals(1, c[4 + n*(4 + n*4)], 0);
		assertEquals(2, c[0], 0);
		assertEquals(2, c[2 + n*(2 + n*2)], 0);
		assertEquals(0, c[5 + n*(0 + n*5)], 0);
	}

	@Test
	public void statsGiveVolumeCentrePeakAndContributingExperiments() {
		int n = 6;
		float[] v = new float[n*n*n];
		v[2 + n*(2 + n*2)] = 1;
		v[3 + n*(2 + n*2)] = 3;
		NiftiImage values = image(v, n);
		getClustersOnly clust = new getClustersOnly();
		// A minimum volume of 0 keeps the two face-joined voxels as one cluster.
		clust.initThread(null, values, 0);
		clust.run();
		NiftiImage clusters = clust.getClustersImage();
		Foci inside = clusters.getVoxel(3 + n*(2 + n*2));
		FociList foci = new FociList();
		foci.initData(new String[]{"// first", "// second"}, new int[]{10, 12},
				new Foci[][]{{inside}, {new Foci(-500, 0, 0)}});
		getClustersStats stats = new getClustersStats();
		stats.initThread(null, foci, values, null, null, clusters, null);
		stats.run();
		String[] tab = stats.getTabbedResult();
		// One header row plus one row for the single cluster.
		assertEquals(2, tab.length);
		String[] row = tab[1].split("\t", -1);
		// Two voxels of 8 mm^3 make 16.
		assertEquals("16", row[1]);
		Foci low = clusters.getVoxel(2 + n*(2 + n*2));
		// The centre is weighted by value: weights 1 and 3 out of 4 give 0.25 and 0.75.
		assertEquals(0.25*low.x + 0.75*inside.x, Double.parseDouble(row[2]), 0.05);
		assertEquals("3.0", row[5]);
		String text = String.join("\n", stats.getResult());
		assertTrue(text, text.contains("1 foci from first"));
		// Only experiments with a focus inside the cluster are listed.
		assertTrue(text, !text.contains("second"));
	}
}
