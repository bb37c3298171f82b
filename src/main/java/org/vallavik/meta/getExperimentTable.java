package org.vallavik.meta;

import org.vallavik.image.NiftiImage;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.vallavik.util.ProgressThread;

/**
 * Creates an "experiment table" from a set of foci and a set of clusters.
 * The rows are the regions (clusters) and the columns are the studies.
 * The elements represent the number of foci from the experiment in that cluster.
 * If an optional "subtraction list" is used, the columns of that list follow the columns
 * of the primary focus list, and are treated as individual experiments.
 */
public class getExperimentTable extends ProgressThread{
	
	private FociList list;
	private FociList subtraction;
	private NiftiImage nii;
	
	private int[][] expTable;
	
	public void init(NiftiImage image, FociList foci){
		nii = image;
		list = foci;
		subtraction = null;
		expTable = null;
		setProgress(0);
		setThreadName("experimentTable");
		setProgressString("Experiment Table: %");
	}
	public void init(NiftiImage image, FociList foci, FociList subtract){
		init(image, foci);
		subtraction = subtract;
	}
	public int[][] getTable(){
		return expTable;
	}
	/**
	 * The table stays null when the image or foci are missing, or when there are no experiments or
	 * clusters.
	 */
	public void run(){
		int f, e;
		if((nii == null) || (list == null)){
			setDone();
			updateUI();
			return;
		}
		
		// experiments are columns
		int nExp = list.getCount();
		int nExp1 = nExp;
		if(subtraction != null)
			nExp += subtraction.getCount();
		
		// clusters form rows
		int nClusters = (int)nii.getMax();
		
		if((nExp == 0) || (nClusters == 0)){
			setDone();
			updateUI();
			return;
		}
		
		// initialize matrix
		expTable = new int[nClusters][nExp];
		for(int rows=0; rows < nClusters; rows++){
			for(int col=0; col < nExp; col++)
				expTable[rows][col] = 0;
		}
		
		int fociIndex=0;
		float fociMax = (float)(list.size());
		if(subtraction != null)
			fociMax += (float)(subtraction.size());
		
		// for each experiment
		for(e=0; e < nExp; e++){
			// determine the number of foci
			int nFoci;
			// Columns past the primary experiments come from the subtraction list, offset by the
			// primary count.
			if(e < nExp1)
				nFoci = list.getCount(e);
			else
				nFoci = subtraction.getCount(e - nExp1);
			
			// for each focus
			for(f=0; f < nFoci; f++){
				Foci foci;
				if(e < nExp1)
					foci = list.getFoci(e, f);
				else
					foci = subtraction.getFoci(e - nExp1, f);
				
				// if it's inside the image, find out where it falls
				if(nii.isInsideBounds(foci.x, foci.y, foci.z)){
					int index = nii.getIndex(foci);
					Foci voxel = nii.getVoxel(index);
					int cluster = (int)(voxel.value);
					if(cluster > 0){ // don't do anything outside a cluster
						cluster--;
						expTable[cluster][e]++;
					}
					// Foci outside the bounds are not counted, so progress may finish below one.
					fociIndex++;
					float progress = (float)fociIndex / fociMax;
					setProgress(progress);
					updateUI();
				}
			}
		}
		setDone();
		updateUI();
	}
}
