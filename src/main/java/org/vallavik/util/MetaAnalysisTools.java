package org.vallavik.util;

import java.io.File;
import java.util.Random;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * Names and descriptions of GingerALE's outputs, and the activation likelihood estimation
 * (ALE) arithmetic: each focus is a 3-D Gaussian whose width follows the experiment's subject
 * count (Eickhoff et al. 2009), an experiment's modelled activation (MA) is the voxel-wise
 * maximum over its foci (Turkeltaub et al. 2012), ALE is the union 1-prod(1-MA), and the null
 * distribution of ALE under random spatial association comes from the MA histograms
 * (Eickhoff et al. 2012).
 */
public class MetaAnalysisTools {
	/** FWHM (mm) of the between-template and between-subject spatial uncertainty */
	public static final double FWHM_TEMPLATE = 5.7, FWHM_SUBJECT = 11.6;
	/** bin width of the ALE and MA histograms */
	public static final double BIN = 1e-5;

	/** e.g. (1, 0.001) gives "p001", (2, 0.05) "pN05", (4, 0.05) "C05", (5, 0.01) "FWE01" */
	public static String getThreshName(int method, float value) {
		// Float.toString switches to exponent form below 0.001, e.g. "1.0E-4"; that is rewritten
		// as "0.0001" before the "0." is cut, giving "0001".
		String v = "" + value;
		if(v.contains("E") || v.contains("e")) v = new java.math.BigDecimal(v).stripTrailingZeros().toPlainString();
		if(v.startsWith("0.")) v = v.substring(2);
		// Any point left goes too, so 1.5 gives "15".
		v = v.replace(".", "");
		switch(method) {
			case 2: return "pN" + v;
			case 3: return "pID" + v;
			case 4: return "C" + v;
			case 5: return "FWE" + v;
		}
		return "p" + v;
	}

	/** 1000 gives "1k", 10000 "10k", 500 "500" */
	public static String getPermutationName(int n) {
		// Only whole thousands are shortened; 1500 stays "1500".
		if(n >= 1000 && n % 1000 == 0) return (n/1000) + "k";
		return "" + n;
	}

	/** The file name without folder and extension, and without a trailing "_ALE". */
	public static String getDataRootName(String name) {
		if(name == null) return null;
		name = new File(name).getName();
		// Extensions match in any case and only the first that matches is removed; "_ALE" is then
		// removed, case as written, so "study_ALE.nii" gives "study".
		for(String ext : new String[]{".nii.gz", ".nii", ".img", ".hdr", ".txt"})
			if(name.toLowerCase().endsWith(ext)) { name = name.substring(0, name.length()-ext.length()); break; }
		if(name.endsWith("_ALE")) name = name.substring(0, name.length()-4);
		return name;
	}

	/**
	 * The ALE description has four "!" fields; this appends the permutation count and the seconds
	 * in the exponent form PermutationCompiler reads back.
	 */
	public static String getPValDescription(String aleDescrip, int perms, int seconds) {
		return aleDescrip + "!" + StringUtilities.toExpString(perms) + "!" + StringUtilities.toExpString(seconds);
	}

	/** FWHM (mm) of the Gaussian of an experiment with n subjects */
	public static double getFWHM(int subjects) {
		// Counts below 1 are taken as one subject. For 12 subjects: sqrt(5.7^2 + 11.6^2/12) =
		// sqrt(32.49 + 11.21), about 6.61 mm.
		if(subjects < 1) subjects = 1;
		return Math.sqrt(FWHM_TEMPLATE*FWHM_TEMPLATE + FWHM_SUBJECT*FWHM_SUBJECT/subjects);
	}

	/** A 3-D Gaussian on the voxel grid, cut at 3 sigma and summing to 1: voxel offsets and values. */
	public static class Kernel {
		public int[] dx, dy, dz;
		public float[] value;
	}

	public static Kernel getKernel(double fwhm, float voxelSize) {
		// FWHM / 2.3548 gives sigma; 6.61 mm gives about 2.81 mm.
		double sigma = fwhm / (2*Math.sqrt(2*Math.log(2)));
		// With 2 mm voxels and sigma 2.81 mm, r = ceil(4.215) = 5, a cube 11 voxels wide.
		int r = (int)Math.ceil(3*sigma/voxelSize);
		int n = 2*r+1;
		Kernel k = new Kernel();
		k.dx = new int[n*n*n]; k.dy = new int[n*n*n]; k.dz = new int[n*n*n];
		double[] v = new double[n*n*n];
		int count = 0;
		double sum = 0;
		for(int z=-r; z<=r; z++) for(int y=-r; y<=r; y++) for(int x=-r; x<=r; x++) {
			double d2 = (x*x + y*y + z*z) * voxelSize * voxelSize;
			// Cube corners outside the 3-sigma sphere are left out, hence the count and the
			// trimmed copies below.
			if(d2 > 9*sigma*sigma) continue;
			k.dx[count] = x; k.dy[count] = y; k.dz[count] = z;
			v[count] = Math.exp(-d2/(2*sigma*sigma));
			sum += v[count++];
		}
		k.dx = java.util.Arrays.copyOf(k.dx, count);
		k.dy = java.util.Arrays.copyOf(k.dy, count);
		k.dz = java.util.Arrays.copyOf(k.dz, count);
		k.value = new float[count];
		// Divided by the sum over the kept voxels only, so the values add up to 1.
		for(int i=0; i<count; i++) k.value[i] = (float)(v[i]/sum);
		return k;
	}

	/** Sparse MA map: the in-mask voxels an experiment touches and their values. */
	public static class MA {
		public int[] index;
		public float[] value;
	}

	/**
	 * MA map of one experiment with foci at the given voxel indices: the maximum over its foci of
	 * the kernel, inside the mask. scratch is a zeroed array of the image size, left zeroed.
	 */
	public static MA getMA(int[] foci, Kernel k, int nx, int ny, int nz, boolean[] mask, float[] scratch) {
		// Each focus touches at most every kernel voxel, so foci times kernel size bounds the
		// distinct voxels.
		int[] touched = new int[Math.max(16, foci.length*k.value.length)];
		int n = 0;
		for(int f : foci) {
			// Voxel indices run x fastest: i = x + nx*(y + ny*z).
			int x = f % nx, y = (f / nx) % ny, z = f / (nx*ny);
			for(int j=0; j<k.value.length; j++) {
				int xx = x+k.dx[j], yy = y+k.dy[j], zz = z+k.dz[j];
				// Kernel voxels outside the image or the mask are dropped, not spread to others.
				if(xx<0 || yy<0 || zz<0 || xx>=nx || yy>=ny || zz>=nz) continue;
				int i = xx + nx*(yy + ny*zz);
				if(!mask[i]) continue;
				// Kernel values are above 0, so a scratch value of 0 means the voxel is not listed
				// yet; each voxel is listed once.
				if(scratch[i] == 0) touched[n++] = i;
				// The maximum, not the sum, over foci of the same experiment.
				if(k.value[j] > scratch[i]) scratch[i] = k.value[j];
			}
		}
		MA ma = new MA();
		ma.index = java.util.Arrays.copyOf(touched, n);
		ma.value = new float[n];
		for(int i=0; i<n; i++) {
			ma.value[i] = scratch[touched[i]];
			// Setting the touched voxels back to 0 leaves scratch ready for the next call without
			// clearing the whole image.
			scratch[touched[i]] = 0;
		}
		return ma;
	}

	/** ALE union in place: ale = 1 - (1-ale)(1-ma) */
	public static void union(float[] ale, MA ma) {
		for(int i=0; i<ma.index.length; i++) {
			int j = ma.index[i];
			// e.g. ale 0.2 and ma 0.5 give 1 - 0.8*0.5 = 0.6.
			ale[j] = 1 - (1-ale[j])*(1-ma.value[i]);
		}
	}

	/**
	 * Null distribution of ALE over nMask voxels: the histogram (bin width BIN) of each MA map,
	 * zeros included, combined by the union rule, as probabilities.
	 */
	public static double[] getNullHistogram(MA[] maps, int nMask) {
		// All mass at ALE 0 to start, so the first map's histogram passes through unchanged.
		double[] h = {1};
		for(MA ma : maps) {
			int maxBin = 0;
			for(float v : ma.value) maxBin = Math.max(maxBin, bin(v));
			double[] m = new double[maxBin+1];
			for(float v : ma.value) m[bin(v)] += 1.0/nMask;
			// Mask voxels the map does not touch go into bin 0, so each map's histogram sums to 1.
			m[0] += (nMask - ma.value.length)/(double)nMask;
			int hMax = h.length-1, mMax = m.length-1;
			// Sized to the bin of the largest union the two can reach, capped at bin 1/BIN.
			double[] out = new double[Math.min((int)Math.round(1/BIN), bin(1 - (1-hMax*BIN)*(1-mMax*BIN))) + 1];
			for(int a=0; a<h.length; a++) {
				if(h[a] == 0) continue;
				for(int b=0; b<m.length; b++) {
					if(m[b] == 0) continue;
					// Each pair of bins combines by the union rule, their probabilities multiplied
					// as for independent experiments.
					int c = Math.min(out.length-1, bin(1 - (1-a*BIN)*(1-b*BIN)));
					out[c] += h[a]*m[b];
				}
			}
			h = out;
		}
		return h;
	}

	public static int bin(double v) {
		// Rounds to the nearest bin, so 0.000014 falls in bin 1.
		return (int)Math.round(v/BIN);
	}

	/** P(ALE >= v) under the null histogram */
	public static double getP(double[] tail, float v) {
		// Values past the last bin take the last tail entry.
		int b = Math.min(bin(v), tail.length-1);
		return tail[b];
	}

	/** Upper tail sums of a histogram: tail[b] = sum of hist[j], j >= b */
	public static double[] getTail(double[] hist) {
		double[] tail = new double[hist.length];
		double s = 0;
		for(int b=hist.length-1; b>=0; b--) {
			s += hist[b];
			// Capped at 1 in case rounding takes the running sum above it.
			tail[b] = Math.min(1, s);
		}
		return tail;
	}

	/** Z score of a one-sided p value; p below 1e-16, beyond double precision, gives Z of 1e-16 (8.21) */
	public static float getZ(double p) {
		if(p >= 1) return 0;
		p = Math.max(p, 1e-16);
		return (float)-new NormalDistribution().inverseCumulativeProbability(p);
	}

	/** n voxel indices drawn at random from the mask voxels */
	public static int[] randomVoxels(int n, int[] maskVoxels, Random random) {
		int[] out = new int[n];
		// Drawn with replacement, so a voxel may come more than once.
		for(int i=0; i<n; i++) out[i] = maskVoxels[random.nextInt(maskVoxels.length)];
		return out;
	}

	/** The value at the (1-alpha) quantile of a sample, e.g. the 95th percentile for alpha 0.05 */
	public static float getCritical(float[] sample, float alpha) {
		float[] s = sample.clone();
		java.util.Arrays.sort(s);
		// e.g. 10 values and alpha 0.5 give index 5, the sixth smallest; the Math.min below keeps
		// alpha 0 inside the array.
		int i = (int)Math.floor((1-alpha)*s.length);
		return s[Math.min(i, s.length-1)];
	}
}
