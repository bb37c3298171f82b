/*
 * Finds clusters in a NIfTI image and compiles statistics about them as two chained background
 * threads. cli parses the options, reads the image and converts it to floating point if needed,
 * loads the label database, optionally reads foci, and prepares the cluster finder; run then
 * starts it. Both worker threads are given this object, and each call to update checks their done
 * flags: a finished cluster search launches the statistics thread, and finished statistics store
 * the text and tabbed results. finish writes those results to files named from outputPrefix.
 */
package org.vallavik.meta;

import java.io.File;

import org.vallavik.gui.View;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.FociList;
import org.vallavik.util.ProgressThread;
import org.vallavik.util.StringUtilities;
import org.renvarel.Database;

/**
 * A class to find clusters in an image, and to provide stats about them.
 * It works on floating point images, regardless of the numeric type of the input.
 *
 */
public class getClusterAnalysis extends ProgressThread implements View{
	
	private NiftiImage nifti=null;
	
	private getClustersOnly clust=null;
	private int minVolume=1;
	private NiftiImage clusterImage=null;
	
	private getClustersStats stats=null;
	private Database db=null;
	private boolean grayMatterLabels=true;
	private boolean mniMask=false;
	private FociList foci=null;
	private String[] result=null;
	private String[] tabbed=null;
	private String outputPrefix=null;
	
	
	public getClusterAnalysis(){
		super();
		setThreadName("getClusterAnalysis");
		setProgressString("Cluster Analysis: %");
		clust = new getClustersOnly();
		stats = new getClustersStats();
		db = new Database();
	}
	public void update(String s){
		// The clusterImage null check makes the statistics thread start only once, even if update
		// is called again after the clusters are done.
		if(clust.isDone() && (clusterImage==null)){
			System.out.println(" done.");
			clusterImage = clust.getClustersImage();
			System.out.print("compiling statistics...");
			stats.initThread(this, foci, nifti, null, null, clusterImage, db);
			stats.setGrayOnly(grayMatterLabels);
			stats.setMNI(mniMask);
			stats.start();
		}else if(stats.isDone() && (result==null)){
			System.out.println(" done.");
			tabbed = stats.getTabbedResult();
			result = stats.getResult();
			setDone();
		}else{
			double clustProgress = clust.getProgress();
			double statsProgress = stats.getProgress();
			
			// A negative progress is treated as 0, so a stage that has not reported yet adds
			// nothing to the blended value.
			if(clustProgress < 0)
				clustProgress = 0;
			if(statsProgress < 0)
				statsProgress = 0;
			// Each stage counts for half, e.g. clusters finished (1.0) and statistics at 0.4 give
			// 0.5 + 0.2 = 0.7.
			double progress = (0.5 * clustProgress) + (0.5 * statsProgress);
			setProgress(progress);
		}
		updateUI();
	}
	public static void main(String[] args){
		getClusterAnalysis anal = new getClusterAnalysis();
		anal.cli(args);
		anal.start();
	}
	protected void cli(String[] args){
		
		if((args==null) || (args.length < 1)){
			System.err.println("getClusterAnalysis usage:");
			System.err.println("\tImage  - a floating point NIfTI image");
			System.err.println("optional parameters:");
			System.err.println("\t-min=Min_Vol_MM (integer)");
			System.err.println("\t-foci=Foci_Text.txt - input foci for experiment table");
			System.err.println("\t-mni treat the foci as MNI instead of Renvarel locations");
			System.err.println("\t-allLabels do not limit labels to gray matter - include them all");
			System.err.println("\t-out=Output_Prefix");
			System.exit(0);
		}
		
		String name = args[0];
		// This default prefix is replaced if a -out= option is given.
		outputPrefix = NiftiImage.removeExtension(name);
		String minString = null;
		String fociName = null;
		String talName = "renvarel.nii";
		for(int i=1; i < args.length; i++){
			// Options are matched in lower case, but values are cut from the original argument, so
			// file names keep their case; -label= replaces the default label image renvarel.nii.
			String lower = args[i].toLowerCase();
			if(lower.startsWith("-min="))
				minString = args[i].substring(5);
			else if(lower.startsWith("-label="))
				talName = args[i].substring(7);
			else if(lower.startsWith("-out="))
				outputPrefix = args[i].substring(5);
			else if(lower.startsWith("-foci="))
				fociName = args[i].substring(6);
			else if(lower.equals("-mni"))
				mniMask = true;
			else if(lower.equals("-alllabels"))
				grayMatterLabels = false;
			else
				System.err.println("unknown parameter: "+args[i]);
		}
		name = NiftiImage.appendExtension(name);
		nifti = NiftiImage.readNiftiImage(name);
		if(nifti == null){
			System.err.println("unable to read input image: "+name);
			System.exit(0);
		}
		
		// 16 is the NIfTI 32-bit floating point data type
		if(nifti.getDataType() != 16){
			System.out.print("converting to floating-point image...");
			nifti.convertToFloatImage();
			System.out.println(" done.");
		}
		
		try{
			if(minString != null)
				minVolume = Integer.parseInt(minString);
		}catch(Exception e){
			System.err.println("unable to parse min cluster size: "+minString);
			System.exit(0);
		}
		
		// If the named foci file does not exist, foci stays null and that null is passed on to the
		// statistics thread.
		if(fociName != null){
			File fociFile = new File(fociName);
			if(fociFile.exists()){
				foci = new FociList();
				foci.read(fociFile);
			}
		}
		
		talName = NiftiImage.appendExtension(talName);
		db.load(talName);
		if(!db.loaded){
			System.err.println("unable to load labels: "+talName);
			System.exit(0);
		}
		
		TextView text = new TextView(this);
		setView(text);
		
		clust.initThread(this, nifti, minVolume);
		// run only starts the cluster search while stop is false, so it is cleared here after
		// setup succeeds.
		stop = false;
	}
	public void run(){
		if(!stop){
			System.out.print("finding clusters...");
			clust.start();
		}
	}
	public void finish(){
		// With -out=res, the tabbed results go to res.xls and the plain results to res.txt.
		StringUtilities.writeLines(new File(outputPrefix+".xls"), tabbed);
		StringUtilities.writeLines(new File(outputPrefix+".txt"), result);
	}

}
