package org.vallavik.meta;

import java.io.File;

import org.vallavik.gui.View;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.FociList;
import org.vallavik.util.ProgressThread;

/**
 * Writes a NIfTI image of a foci list on the grid of the mask: each focus voxel holds the
 * number (1..N) of its experiment, so a discrete colour table can tell the experiments apart.
 */
public class getFociImage extends ProgressThread {
	private FociList foci;
	private NiftiImage mask;
	private File output;

	public getFociImage() {
		setThreadName("getFociImage");
		setProgressString("Foci Image: %");
	}

	public void initThread(View v, FociList foci, NiftiImage mask) {
		setView(v);
		this.foci = foci;
		this.mask = mask;
	}

	public void setOutput(File f) {output = f;}

	public void run() {
		NiftiImage image = new NiftiImage(mask);
		float[] data = new float[mask.getVoxelCount()];
		int n = foci.getCount();
		for(int g=0; g<n && !stop; g++) {
			for(int i=0; i<foci.getCount(g); i++) {
				int index = image.getIndex(foci.getFoci(g, i));
				// A voxel shared by several experiments keeps the last one's number. Off-grid foci
				// are skipped.
				if(index >= 0 && index < data.length) data[index] = g+1;
			}
			setProgress((double)(g+1)/n);
			updateUI();
		}
		image.setImage(data);
		// The range 0..n covers every experiment number, with 0 as background.
		image.setMinMax(0, n);
		image.setDescription("foci of " + n + " experiments");
		// setOutput must be called before run.
		image.save(output.getPath());
		setProgress(1);
		setDone();
		updateUI();
	}
}
