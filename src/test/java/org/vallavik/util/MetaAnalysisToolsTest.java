/*
 * Checks the building blocks of MetaAnalysisTools: a normalised kernel whose width shrinks as
 * subjects grow, per-experiment MA maps that take the maximum over foci, their union into an ALE
 * map, an exact null histogram with tail p-values, and the names and descriptions written for
 * thresholded results.
 */
package org.vallavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.vallavik.util.MetaAnalysisTools.Kernel;
import org.vallavik.util.MetaAnalysisTools.MA;

public class MetaAnalysisToolsTest {

	@Test
	public void kernelWidthFollowsSubjectsAndSumsToOne() {
		// One subject gives the root of 5.7² + 11.6² = 32.49 + 134.56 = 167.05, about 12.92; more
		// subjects must give a narrower kernel.
		assertEquals(Math.sqrt(5.7*5.7 + 11.6*11.6), MetaAnalysisTools.getFWHM(1), 1e-9);
		assertTrue(MetaAnalysisTools.getFWHM(40) < MetaAnalysisTools.getFWHM(10));
		// Each kernel entry is an offset dx, dy, dz with a weight; the weights must sum to 1 and
		// be largest at offset zero.
		Kernel k = MetaAnalysisTools.getKernel(MetaAnalysisTools.getFWHM(10), 2f);
		double sum = 0, centre = 0, max = 0;
		for(int i=0; i<k.value.length; i++) {
			sum += k.value[i];
			max = Math.max(max, k.value[i]);
			if(k.dx[i] == 0 && k.dy[i] == 0 && k.dz[i] == 0) centre = k.value[i];
		}
		assertEquals(1, sum, 1e-5);
		assertEquals(max, centre, 0);
	}

	@Test
	public void maIsTheMaximumOverFociAndAleTheUnion() {
		int n = 9;
		boolean[] mask = new boolean[n*n*n];
		java.util.Arrays.fill(mask, true);
		Kernel k = MetaAnalysisTools.getKernel(8, 2f);
		// Voxel (4,4,4) of a 9x9x9 grid with x varying fastest: 4 + 9*(4 + 9*4) = 364, the grid's
		// centre.
		int centre = 4 + n*(4 + n*4);
		float[] scratch = new float[mask.length];
		MA one = MetaAnalysisTools.getMA(new int[]{centre}, k, n, n, n, mask, scratch);
		// Giving the same focus twice must give the same map, since overlapping foci take the
		// maximum rather than a sum; scratch must be left all zero for the next call.
		MA twice = MetaAnalysisTools.getMA(new int[]{centre, centre}, k, n, n, n, mask, scratch);
		assertEquals(one.index.length, twice.index.length);
		float peak = 0;
		for(int i=0; i<one.value.length; i++) {
			assertEquals(one.value[i], twice.value[i], 0);
			if(one.index[i] == centre) peak = one.value[i];
		}
		for(float s : scratch) assertEquals(0, s, 0);

		float[] ale = new float[mask.length];
		MetaAnalysisTools.union(ale, one);
		MetaAnalysisTools.union(ale, one);
		// union combines as 1 - (1-a)(1-b), so adding the same map twice puts 1 - (1-peak)² at the
		// centre.
		assertEquals(1 - (1-peak)*(1-peak), ale[centre], 1e-7);
	}

	@Test
	public void nullDistributionOfTwoExperiments() {
		// four mask voxels; each experiment activates one voxel with 0.5
		MA a = new MA();
		a.index = new int[]{0};
		a.value = new float[]{0.5f};
		MA b = new MA();
		b.index = new int[]{1};
		b.value = new float[]{0.5f};
		// Each map's 0.5 lands on any of the 4 voxels with chance 1/4, so a voxel gets 0 with
		// 3/4*3/4 = 9/16, 0.5 with 2*1/4*3/4 = 6/16, and 1 - 0.5*0.5 = 0.75 with 1/16.
		double[] h = MetaAnalysisTools.getNullHistogram(new MA[]{a, b}, 4);
		assertEquals(9/16.0, h[0], 1e-12);
		assertEquals(6/16.0, h[MetaAnalysisTools.bin(0.5)], 1e-12);
		assertEquals(1/16.0, h[MetaAnalysisTools.bin(0.75)], 1e-12);
		// getTail sums from the top, so p at 0.5 is 6/16 + 1/16 = 7/16 and p at 0 is 1.
		double[] tail = MetaAnalysisTools.getTail(h);
		assertEquals(1, MetaAnalysisTools.getP(tail, 0f), 1e-12);
		assertEquals(7/16.0, MetaAnalysisTools.getP(tail, 0.5f), 1e-12);
		assertEquals(1/16.0, MetaAnalysisTools.getP(tail, 0.75f), 1e-12);
		// getZ turns a one-sided p of 0.05 into z of about 1.645.
		assertEquals(1.6448536, MetaAnalysisTools.getZ(0.05), 1e-6);
	}

	@Test
	public void namesAndTheDescriptionPermutationCompilerReads() {
		// Threshold names join a prefix chosen by the first argument (1 gives p, 2 pN, 4 C, 5 FWE)
		// with the digits after the decimal point.
		assertEquals("p001", MetaAnalysisTools.getThreshName(1, 0.001f));
		assertEquals("p0001", MetaAnalysisTools.getThreshName(1, 0.0001f));
		assertEquals("pN05", MetaAnalysisTools.getThreshName(2, 0.05f));
		assertEquals("FWE01", MetaAnalysisTools.getThreshName(5, 0.01f));
		assertEquals("C05", MetaAnalysisTools.getThreshName(4, 0.05f));
		// A count of 1000 prints as 1k, while 250 prints as it is.
		assertEquals("1k", MetaAnalysisTools.getPermutationName(1000));
		assertEquals("250", MetaAnalysisTools.getPermutationName(250));
		assertEquals("stroop", MetaAnalysisTools.getDataRootName("/data/stroop_ALE.nii"));
		// The description adds two exponent-coded fields, the permutation count and 120, to the
		// four given, and fromExpString must decode them back.
		String[] fields = MetaAnalysisTools.getPValDescription("ALE!stroop!8exp!24foci", 5000, 120).split("!");
		assertEquals(6, fields.length);
		assertEquals(5000, StringUtilities.fromExpString(fields[4]));
		assertEquals(120, StringUtilities.fromExpString(fields[5]));
	}
}
