package org.vallavik.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.vallavik.gui.View;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.ProgressThread;

/**
 * Finds the clusters of non-zero voxels of an image (voxels touching by a face, edge or corner
 * belong together), drops those smaller than the minimum volume (mm^3) and numbers the rest
 * 1..N from the largest down. The clusters image holds these numbers.
 */
public class getClustersOnly extends ProgressThread {
	private NiftiImage image;
	private int minVolume;
	private NiftiImage clusters;
	private int nClusters;

	public getClustersOnly() {
		setThreadName("getClustersOnly");
		setProgressString("Clusters: %");
	}

	public void initThread(View v, NiftiImage nii, int minVolume) {
		setView(v);
		image = nii;
		this.minVolume = minVolume;
	}

	public void run() {
		short[] dim = image.getDimensions();
		float[] data = image.getFloatImage();
		boolean[] in = new boolean[data.length];
		// Only values above zero are clustered; negative and zero voxels count as outside.
		for(int i=0; i<data.length; i++) in[i] = data[i] > 0;
		// NIfTI dim[0] holds the number of dimensions, so dim[1..3] are the x, y and z sizes.
		int[] label = label(in, dim[1], dim[2], dim[3]);
		int[] size = sizes(label);
		double voxelVolume = image.getVoxelVolume();

		// keep the clusters of at least minVolume, numbered by decreasing size
		ArrayList<long[]> kept = new ArrayList<long[]>();
		for(int c=1; c<size.length; c++)
			if(size[c]*voxelVolume >= minVolume) kept.add(new long[]{size[c], c});
		Collections.sort(kept, new Comparator<long[]>() {
			public int compare(long[] a, long[] b) {
				// Equal sizes keep their scan-order label order, so the numbering is
				// deterministic.
				return a[0] != b[0] ? Long.compare(b[0], a[0]) : Long.compare(a[1], b[1]);
			}
		});
		// Dropped labels and label 0 map to 0, so their voxels become background.
		int[] renumber = new int[size.length];
		for(int k=0; k<kept.size(); k++) renumber[(int)kept.get(k)[1]] = k+1;
		nClusters = kept.size();

		float[] out = new float[data.length];
		for(int i=0; i<out.length; i++) out[i] = renumber[label[i]];
		clusters = new NiftiImage(image);
		clusters.setImage(out);
		clusters.setMinMax(0, nClusters);
		clusters.setDescription("clusters >= " + minVolume + " mm3");
		setProgress(1);
		setDone();
		updateUI();
	}

	public NiftiImage getClustersImage() {return clusters;}
	public int getClusterCount() {return nClusters;}

	/**
	 * Labels the 26-connected components of the true voxels 1..N in scan order; 0 is outside.
	 */
	public static int[] label(boolean[] in, int nx, int ny, int nz) {
		int[] label = new int[in.length];
		// Each voxel is labelled before it is queued and is queued at most once, so in.length
		// slots suffice.
		int[] queue = new int[in.length];
		int next = 0;
		for(int seed=0; seed<in.length; seed++) {
			if(!in[seed] || label[seed] != 0) continue;
			next++;
			int head = 0, tail = 0;
			queue[tail++] = seed;
			label[seed] = next;
			while(head < tail) {
				int v = queue[head++];
				// The flat index is x + nx*(y + ny*z).
				int x = v % nx, y = (v / nx) % ny, z = v / (nx*ny);
				for(int dz=-1; dz<=1; dz++) for(int dy=-1; dy<=1; dy++) for(int dx=-1; dx<=1; dx++) {
					int xx = x+dx, yy = y+dy, zz = z+dz;
					if(xx<0 || yy<0 || zz<0 || xx>=nx || yy>=ny || zz>=nz) continue;
					int w = xx + nx*(yy + ny*zz);
					if(in[w] && label[w] == 0) {
						label[w] = next;
						queue[tail++] = w;
					}
				}
			}
		}
		return label;
	}

	/** Voxel count of each label; index 0 is unused. */
	public static int[] sizes(int[] label) {
		int max = 0;
		for(int l : label) if(l > max) max = l;
		int[] size = new int[max+1];
		for(int l : label) if(l > 0) size[l]++;
		size[0] = 0;
		return size;
	}
}
