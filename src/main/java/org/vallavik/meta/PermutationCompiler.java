package org.vallavik.meta;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.vallavik.gui.View;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.MetaAnalysisTools;
import org.vallavik.util.StringUtilities;

/**
 * Class which compiles individual GingerALE runs into one run/file for the 
 * purpose of testing the guts of the package without actually running it.
 * It was used for handling data downloaded from xgrid.
 */
public class PermutationCompiler extends Thread {
	
	private ArrayList<String> accepted;
	private String path, aleDescrip;
	private NiftiImage nifti;
	private float[] sum;
	private int tally, elapsed, progress;
	private View view=null;
	private String identifier="PermutationCompiler";
	private boolean stop = false;
	private String ext = ".nii";
	
	/**
	 * Main method for compiler:  set the path and start the thread
	 * @param args (there are currently no command line arguments)
	 */
	public static void main(String[] args) {
		PermutationCompiler pc = new PermutationCompiler();
		pc.setPath("./xgrid/");
		int size = pc.scan();
		System.out.println("found "+size+" NIfTI images");
		if(size==0) return;
		pc.start();
		try { pc.join(); } catch (InterruptedException e) { return; }
		pc.writeFiles("compiled");
	}
	
	/**
      * PermutationCompiler constructor.
      */
	public PermutationCompiler() { 
		accepted = new ArrayList<String>();
	}
	
	/**
	 * Sets the View of the Permutation Compiler.
	 * @param v the view to be shown
	 */
	public void setView(View v) {view = v;}
	
	/**
	 * Set the directory to search for files.
	 * @param s the directory to scan for NIfTI files
	 */
	public void setPath(String s) {path = s;}
	
	/**
	  * Get the progress within the thread.
	  * @return the progress
	  */
   public int getProgress() {return progress;}
	
	 /**
	  * Gets the number of images being accumulated.
	  * @return accepted.size() the number of images
	  */
   public int getSize() {return accepted.size();}
  
   public void init() {
	   accepted.clear();
	   tally = 0;
	   progress = 0;
	   nifti = null;
	   sum = null;
	   stop = false;
   }

	/**
	 * Allows the PermutationCompiler to be shut off without it running through 
	 * each of the steps.
	 */
	public void die() { stop = true;}

  
	/**
	 * Scan the directory for valid NIfTI images.
	 * @return the number of accepted files
	 */
	public int scan() {
		String[] list = new File(path).list();
		if(list==null) return accepted.size();
		for(int i=0; i<list.length; i++) {
			// A stop request returns the files accepted so far. File.list returns null for a path
			// that is not a readable directory.
			if(stop) return accepted.size();
			if(list[i].endsWith(ext)) {
				// Stores the name without its extension; run appends ext again when reading.
				String sub = list[i].substring(0, list[i].length()-ext.length());
				accepted.add(sub);
			}
		}
		return accepted.size();
	}

   /**
    * Run the compiler, which sums the accepted images weighted by their
    * permutation counts and normalizes by the total number of permutations.
    */
   @Override
   public void run() {
	   if(accepted.size()==0) {
		   update();
		   return;
	   }
	    
	    progress = 0;
	    while(progress<accepted.size()) {
	    	if(stop) return;
	    	update();
	    	String sub = accepted.get(progress);
	        NiftiImage temp = NiftiImage.readNiftiImage(path+"/"+sub+ext);
	        
	        short[] dim = temp.getDimensions();
	        // Voxel count from dims 1 to 3, e.g. 91*109*91 = 902629; later images of another size
	        // are skipped, and the first image sets the size.
	        int length = dim[1]*dim[2]*dim[3];
	        if(progress==0) {
	        	nifti = temp;
	        	sum = new float[length];
	        }else if(length!=sum.length) {
	        	System.out.println(sub+" is not the proper size");
	        	progress++;
	        	continue;
	        }
	        
	        String descrip = temp.getDescription();
	        StringTokenizer st = new StringTokenizer(descrip," ");
	        int perm;
	        // Two description formats: five space-separated tokens, or six fields split on "!",
	        // where fields 4 and 5 hold the permutation count and seconds.
	        if(st.countTokens()==5) {
		        aleDescrip = st.nextToken()+" "+st.nextToken()+" "+st.nextToken();
		        
		        String permS = st.nextToken();
		        perm = StringUtilities.fromExpString(permS);
		        tally += perm;
		        
		        String secS = st.nextToken();
		        int sec = StringUtilities.fromExpString(secS);
		        elapsed += sec;
	        } else {
	        	String[] split = descrip.split("!");
	   	        if(split.length!=6) {
	   	        	System.out.println(sub+" has a bad description");
	   	        	System.out.println(descrip);
		        	progress++;
		        	continue;
	        	}
	   	        aleDescrip = "";
	   	        // Keeps the first four fields joined by "!" again, dropping the trailing
	   	        // separator.
	   	        for(int i=0; i<4; i++) {aleDescrip += split[i]+"!"; }
	   	        aleDescrip = aleDescrip.substring(0, aleDescrip.length()-1);
	   	     
		        String permS = split[4];
		        perm = StringUtilities.fromExpString(permS);
		        tally += perm;
		        
		        String secS = split[5];
		        int sec = StringUtilities.fromExpString(secS);
		        elapsed += sec;
	        }
	   
	        // accumulate the permutation-weighted image
	        float[] image = temp.getFloatImage();
	        for(int j=0; j<length; j++) {
	        	if(image[j]>1 && image[j]<0) {
	        		System.out.println(sub+" voxel "+j+" is "+image[j]);
	        	}
	        	// Each image is weighted by its permutation count, so dividing by tally afterwards
	        	// gives a permutation-weighted mean.
	        	sum[j]+=(perm*image[j]);
	        }
	        
	        progress++;
	    }

	    // write out final stuff
	    for(int i=0; i<sum.length; i++) sum[i] /= tally;
	    
	    nifti.setMinMax(0, 1);
	    String description = MetaAnalysisTools.getPValDescription(aleDescrip, tally, elapsed);
	    nifti.setDescription(description);
	    nifti.setImage(sum);
	    // Set to the size so a view reads completion even when the loop exited with skipped
	    // images.
	    progress = accepted.size();
	    update();
	
	}
	
	private void update() {
		if(stop) return;
		if(view!=null) view.update(identifier);
	}

	/**
	 * Writes the compiled image to a NIfTI file named by the prefix.
	 * @param prefix filename
	 */
	public void writeFiles(String prefix) {
		if(stop) return;
		// Throws NullPointerException if run has not produced a header.
		nifti.save(prefix+".nii");
    }
	
	/**
	 * Gets a header file to be written out with a computed file.
	 * @return nifti
	 */
	public NiftiImage getHeader() {return nifti;}
	
	/**
	 * Gets the list of values associated with a computed file.
	 * @return sum
	 */
	public float[] getImage() {return sum;}
	
}
