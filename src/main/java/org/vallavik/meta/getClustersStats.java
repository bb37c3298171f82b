/*
 * For each cluster number 1..N in a clusters image, scans every voxel to total the count and the
 * |value|-weighted coordinates from a value image on the same grid, and collects local maxima.
 * Peaks are sorted highest first; each gives one tab-table row repeating the cluster's number,
 * volume and centre, plus one text-report line. Atlas labels come from the database when it is
 * loaded, after MNI-to-Talairach conversion when mni is set. initThread must precede run. Progress
 * is updated per cluster, and setting the inherited stop flag ends the loop early, though the
 * partial tables are still stored.
 */
package org.vallavik.meta;

import java.util.ArrayList;
import java.util.Comparator;

import org.renvarel.Database;
import org.renvarel.TDLabel;
import org.renvarel.TranslateToRenvarel88;
import org.vallavik.gui.View;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.vallavik.util.ProgressThread;

/**
 * Statistics of each cluster of a clusters image (numbers 1..N): volume, value-weighted centre,
 * the local maxima of the value image with their atlas labels (and P and Z where those images
 * are given), and the experiments whose foci fall inside. Gives a tab-separated table and a text
 * report.
 */
public class getClustersStats extends ProgressThread {
	private FociList foci;
	private NiftiImage values, pImage, zImage, clusters;
	private Database db;
	/**
	 * True asks the database for the nearest gray-matter label, false for the label at the point
	 * itself.
	 */
	private boolean grayOnly = true;
	private boolean mni = false;
	/**
	 * Both stay null until run has finished.
	 */
	private String[] tabbed, result;

	public getClustersStats() {
		setThreadName("getClustersStats");
		setProgressString("Cluster Statistics: %");
	}

	public void initThread(View v, FociList foci, NiftiImage values, NiftiImage pImage, NiftiImage zImage,
			NiftiImage clusters, Database db) {
		setView(v);
		this.foci = foci;
		this.values = values;
		this.pImage = pImage;
		this.zImage = zImage;
		this.clusters = clusters;
		this.db = db;
	}

	public void setGrayOnly(boolean b) {grayOnly = b;}
	public void setMNI(boolean b) {mni = b;}

	public void run() {
		short[] dim = clusters.getDimensions();
		int nx = dim[1], ny = dim[2], nz = dim[3];
		float[] c = clusters.getFloatImage();
		float[] v = values.getFloatImage();
		int n = 0;
		// The cluster count is the largest voxel value, truncated: a maximum of 3.0 gives clusters
		// 1, 2 and 3.
		for(float f : c) if(f > n) n = (int)f;
		double voxelVolume = clusters.getVoxelVolume();

		ArrayList<String> tab = new ArrayList<String>();
		ArrayList<String> text = new ArrayList<String>();
		String head = "Cluster #\tVolume (mm^3)\tWeighted Center x\tWeighted Center y\tWeighted Center z\tExtrema Value\tx\ty\tz\tLabel";
		if(pImage != null) head += "\tP";
		if(zImage != null) head += "\tZ";
		tab.add(head);
		text.add(n + " clusters");

		// Each cluster needs a full pass over the image, so the work grows with cluster count
		// times voxel count.
		for(int k=1; k<=n && !stop; k++) {
			int count = 0;
			double sum = 0, wx = 0, wy = 0, wz = 0;
			ArrayList<Integer> peaks = new ArrayList<Integer>();
			for(int i=0; i<c.length; i++) {
				if((int)c[i] != k) continue;
				count++;
				Foci f = clusters.getVoxel(i);
				// Absolute values let negative voxels pull the centre too: values 1 and 3 at x=0
				// and x=10 give centre x = 30/4 = 7.5.
				double w = Math.abs(v[i]);
				sum += w; wx += w*f.x; wy += w*f.y; wz += w*f.z;
				if(isPeak(i, k, c, v, nx, ny, nz)) peaks.add(i);
			}
			peaks.sort(new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					// Arguments are swapped to sort in descending order of value.
					return Float.compare(v[b], v[a]);
				}
			});
			String center = round(wx/sum) + "\t" + round(wy/sum) + "\t" + round(wz/sum);
			String volume = "" + Math.round(count*voxelVolume);
			text.add("");
			text.add("Cluster #" + k);
			text.add("Volume = " + volume + " mm^3");
			text.add("Weighted Center (x,y,z) = " + center.replace("\t", ", "));
			// The report's column header starts at "Extrema", matching the text rows, which omit
			// cluster number, volume and centre.
			text.add(head.substring(head.indexOf("Extrema")));
			for(int i : peaks) {
				Foci f = clusters.getVoxel(i);
				String xyz = round(f.x) + "\t" + round(f.y) + "\t" + round(f.z);
				String row = v[i] + "\t" + xyz + "\t" + getLabel(f);
				if(pImage != null) row += "\t" + pImage.getVoxelFloatValue(i);
				if(zImage != null) row += "\t" + zImage.getVoxelFloatValue(i);
				tab.add(k + "\t" + volume + "\t" + center + "\t" + row);
				text.add(row);
			}
			if(foci != null) {
				text.add("Contributing Experiments:");
				for(int g=0; g<foci.getCount(); g++) {
					int in = 0;
					for(int j=0; j<foci.getCount(g); j++) {
						// Foci whose index falls outside the image are skipped by the bounds
						// check.
						int index = clusters.getIndex(foci.getFoci(g, j));
						if(index >= 0 && index < c.length && (int)c[index] == k) in++;
					}
					// An experiment without a comment is named by its 1-based position; otherwise
					// "//" is removed and runs of whitespace become one space.
					String comment = foci.getComment(g) == null ? "experiment " + (g+1) : foci.getComment(g).replace("//", "").replaceAll("\\s+", " ").trim();
					if(in > 0) text.add(in + " foci from " + comment);
				}
			}
			setProgress((double)k/n);
			updateUI();
		}
		tabbed = tab.toArray(new String[0]);
		result = text.toArray(new String[0]);
		setProgress(1);
		setDone();
		updateUI();
	}

	/** A voxel is a peak when no neighbour of its cluster is higher (ties go to the lower index). */
	private static boolean isPeak(int i, int k, float[] c, float[] v, int nx, int ny, int nz) {
		int x = i % nx, y = (i / nx) % ny, z = i / (nx*ny);
		for(int dz=-1; dz<=1; dz++) for(int dy=-1; dy<=1; dy++) for(int dx=-1; dx<=1; dx++) {
			int xx = x+dx, yy = y+dy, zz = z+dz;
			if(xx<0 || yy<0 || zz<0 || xx>=nx || yy>=ny || zz>=nz) continue;
			int w = xx + nx*(yy + ny*zz);
			if(w == i || (int)c[w] != k) continue;
			// Among equal neighbours only the lower index survives: with equal values at indices 5
			// and 6, only 5 is a peak.
			if(v[w] > v[i] || (v[w] == v[i] && w < i)) return false;
		}
		return true;
	}

	private String getLabel(Foci f) {
		// Without a loaded database every label is empty.
		if(db == null || !db.loaded) return "";
		float[] tal = {f.x, f.y, f.z};
		if(mni) tal = TranslateToRenvarel88.convert(tal, TranslateToRenvarel88.TRANSFORM_POOLED, TranslateToRenvarel88.MNI_TO_TAL);
		// Coordinates are rounded to whole millimetres for the atlas lookup.
		int x = Math.round(tal[0]), y = Math.round(tal[1]), z = Math.round(tal[2]);
		TDLabel label = grayOnly ? db.nearestGray(x, y, z) : db.findLabel(x, y, z);
		return label == null ? "" : label.getString(".");
	}

	private static String round(double d) {
		// Rounds to one decimal: 12.34 becomes 123.4, then 123, then 12.3.
		return "" + Math.round(d*10)/10.0;
	}

	public String[] getTabbedResult() {return tabbed;}
	public String[] getResult() {return result;}
}
