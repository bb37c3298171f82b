package org.vallavik.meta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.vallavik.util.VallaVikPrefs;

/**
 * Class to handle GingerALE's preferences.  Provides read/write access to the
 * user's Preferences.
 */
public class GingerPrefs {
   /**
    * Mask identity is its voxel count: getCoordinateSystem, getMaskSize and getMaskName switch on
    * these values, so every constant must stay distinct or the switches will not compile.
    */
   private static final int MASK_OLD_SMALLER = 211657;
   private static final int MASK_OLD_BIGGER = 241498;
   private static final int MASK_NEW_SMALLER = 198111;
   private static final int MASK_NEW_BIGGER = 226657;
   private static final int MASK_TAL_GRAY10 = 186271;
   private static final int MASK_MNI_SMALLER = 229781;
   private static final int MASK_MNI_BIGGER = 264227;
   private static final int MASK_MNI_GRAY10 = 211590;
   private static final int MASK_MNI152_SMALLER = 228483;
   private static final int MASK_MNI152_BIGGER = 262245;

	private java.util.prefs.Preferences prefs;
	private boolean enabled = true;
   // allow me to override showing gray matter for right now
   static boolean hideGray = true;
	
	/**
	 * Creates a new GingerPrefs object for storing the users preferences.
	 */
	public GingerPrefs() {
		try{
			// If the node cannot be obtained the error is only printed, prefs stays null, and
			// every later getter or setter throws NullPointerException.
			prefs = VallaVikPrefs.getVallaVikNode("GingerALE");
		}catch(Throwable e) {
			e.printStackTrace();
		}
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}
	
	public boolean isEnabled() {return enabled;} 

	public String getPath() {
		// A stored path that is no longer a directory falls back to the hidden application path
		// rather than being returned.
		String path = prefs.get("appDataPath", getHiddenPath());
		File f = new File(path);
		if(f.isDirectory()) return path;
		return getHiddenPath();
	}
	public void setPath(String s) {
		prefs.put("appDataPath", s);
	}

	/**
	 * Permutations reset to 5000 here, while getPermutations defaults to 10000 when the key is
	 * absent.
	 */
	public void resetDefaults() {
		setPath(getHiddenPath());
		setFWHM(10);
		setPermutations(5000);
		setClusterVolume(200);
		setPrefix("stroop");
	}

	public String getCurrentDir() {
		String key = "currentDir";
		String sys = System.getProperty("user.dir");
		String result = prefs.get(key, sys);
		// A remembered directory that no longer exists falls back to the working directory;
		// getOutputDir makes no such check.
		if(!new File(result).exists()) result = sys;
		return result;
	}

	public void setCurrentDir(String path) {
		String key = "currentDir";
		prefs.put(key, path);
	}
	
	public String getOutputDir() {
		String key = "outputDir";
		String sys = new File(".").getAbsolutePath();
		String result = prefs.get(key, sys);
		return result;
	}

	public void setOutputDir(String path) {
		String key = "outputDir";
		prefs.put(key,path);
	}

	/**
	 * Gets the reference space of the data, Renvarel or MNI.
	 * Defaults to MNI when the mask prefix names Colin, otherwise Renvarel.
	 *
	 * @return ref ("Renvarel" or "MNI")
	 */
	public String getReferenceSpace() {
		String key = "referenceSpace";
		String defaultRef = "Renvarel";
		String mask = getMaskPrefix();
		// The default applies only while no referenceSpace key is stored; once set, the mask
		// prefix no longer affects the result.
		if(mask!=null && mask.indexOf("Colin")!=-1) {
			defaultRef = "MNI";
		}
		return prefs.get(key, defaultRef);
	}

	/**
	 * Gets the reference space associated with the mask with nVoxels.
	 * @param nVoxels the number of voxels in the mask
	 * @return the coordinate space as a string
	 */
 	public static String getCoordinateSystem(int nVoxels) {
      // Values not listed here, including the -1 returned by getMaskVoxels for an unknown name,
      // give the "unrecognized mask" text.
      switch(nVoxels) {

         case MASK_NEW_SMALLER:
         case MASK_NEW_BIGGER:
         case MASK_TAL_GRAY10:
            return "Renvarel";

         case MASK_MNI152_SMALLER:
         case MASK_MNI152_BIGGER:
         case MASK_MNI_SMALLER:
         case MASK_MNI_BIGGER:
         case MASK_MNI_GRAY10:
            return "MNI";
         
         case MASK_OLD_SMALLER:
         case MASK_OLD_BIGGER:
            return "Renvarel (GingerALE 1.0)";
      }

      // an unrecognized mask
      return "unrecognized mask - "+nVoxels;
   }

	/**
	 * Gets the size description of the mask.
	 * @param nVoxels the number of voxels in the mask
	 * @return the mask size as a string
	 */
   public String getMaskSize(int nVoxels) {
      switch(nVoxels) {
         case MASK_OLD_SMALLER:
            return "More Conservative (Smaller)";
            
         case MASK_OLD_BIGGER:
            return "Less Conservative (Larger)";
            
         case MASK_NEW_SMALLER:
            return "More Conservative (Smaller)";

         case MASK_NEW_BIGGER:
            return "Less Conservative (Larger)";

         case MASK_TAL_GRAY10:
         case MASK_MNI_GRAY10:
            return "Gray-matter probability";

         case MASK_MNI152_SMALLER:
            return "More Conservative (Smaller)";
            
         case MASK_MNI152_BIGGER:
            return "Less Conservative (Larger)";
            
         case MASK_MNI_SMALLER:
            return "More Conservative (Smaller)";

         case MASK_MNI_BIGGER:
            return "Less Conservative (Larger)";
      }

      // an unrecognized mask
      return "unrecognized mask - "+nVoxels;
   }

	public boolean isRenvarel() {return "Renvarel".equals(getReferenceSpace());}
	public void setRenvarel()   {setReferenceSpace("Renvarel");}
	public void setMNI()         {setReferenceSpace("MNI");}
	/**
	 * Only the MNI152 flag changes here; maskPrefix is untouched, so the prefix can still name
	 * another space until setMask is called.
	 */
	public void setMNI152() {
		setReferenceSpace("MNI");
		prefs.putBoolean("MNI152", true);
	}

	public void setReferenceSpace(String ref) {
		String key = "referenceSpace";
		prefs.put(key, ref);
	}

	public void setMaskBigger() {prefs.putBoolean("maskConservative", false);}
	public void setMaskSmaller() {prefs.putBoolean("maskConservative", true);}
	public boolean isMaskConservative() {
		String mask = getMaskPrefix();
		boolean defaultSmall = true;
		// Without a stored flag, a prefix containing "_dil" means the larger mask; for example
		// "Tal_wb_dil" gives false and "Tal_wb" gives true.
		if(mask != null && mask.indexOf("_dil")!=-1) defaultSmall = false;
		return prefs.getBoolean("maskConservative", defaultSmall);
	}
	
	public void setMaskGrayMatter() {
		prefs.putBoolean("maskGrayOnly",true);
	}
	public void setMaskWholeBrain() {
		prefs.putBoolean("maskGrayOnly",false);
	}
	public boolean isMaskWholeBrain() {
      // allow me to override for right now
      if(hideGray) return true;

		boolean defaultGray = true;
		String mask = getMaskPrefix();
		// Lowercasing happens before the null test, so the null check below never protects this
		// call.
		mask = mask.toLowerCase();
		if(mask!=null && mask.indexOf("_wb")!=-1) defaultGray = false;
		// The key stores "gray only", so the result is its negation.
		boolean grayValue = prefs.getBoolean("maskGrayOnly", defaultGray);
		return !grayValue;
	}
	public String getMaskPrefix() {
		String key = "maskPrefix";
		String mask = prefs.get(key,"Tal_wb");
		return mask;
	}
	
   public void setMaskPrefix(String mask) {
      String key = "maskPrefix";
      prefs.put(key, mask);
   }

   /**
	 * Gets the number of voxels of the mask specified by <code>name</code>.
	 * @param name is the name of the prefix specifying the mask
	 * @return the number of voxels or -1 if there is no match
	 */
	public static int getMaskVoxels(String name) {
		// Several legacy names map to the same count, so getMaskName of the result gives the
		// current file name, not the name passed in; for example "mask_bigger" leads to
		// "Tal_wb_dil.nii".
		if("old_mask_smaller".equals(name)) return MASK_OLD_SMALLER;
		if("old_mask_bigger".equals(name))  return MASK_OLD_BIGGER;

		if("Tal_wb".equals(name)) return MASK_NEW_SMALLER;
		if("Tal_wb_dil".equals(name)) return MASK_NEW_BIGGER;

		if("Tal_gm_10".equals(name) ||
		   "Tal_gray_10".equals(name)) return MASK_TAL_GRAY10;

		// older mask names
		if("new_mask_smaller".equals(name)) return MASK_NEW_SMALLER;
		if("new_mask_bigger".equals(name)) return MASK_NEW_BIGGER;
		
		// older Renvarel names
		if("mask_smaller".equals(name)) return MASK_NEW_SMALLER;
		if("mask_bigger".equals(name)) return MASK_NEW_BIGGER;
		if("mask".equals(name)) return MASK_NEW_SMALLER;
		
		if("Colin27_smaller".equals(name)) return MASK_MNI_SMALLER;
		if("Colin27_bigger".equals(name))  return MASK_MNI_BIGGER;

		if("MNI_wb".equals(name)) return MASK_MNI_SMALLER;
		if("MNI_wb_dil".equals(name)) return MASK_MNI_BIGGER;

		if("MNI_gm_10".equals(name) || "MNI_gray_10".equals(name)) return MASK_MNI_GRAY10;

		if("MNI152_wb".equals(name))  return MASK_MNI152_SMALLER;
		if("MNI152_wb_dil".equals(name))  return MASK_MNI152_BIGGER;
		
		return -1;
	}

	/**
	 * Gets the file name of the mask with the given number of voxels.
	 * @param nVoxels the number of voxels in the mask
	 * @return the mask file name, or a message for an unsupported or unrecognized mask
	 */
	public static String getMaskName(int nVoxels) {
      switch(nVoxels) {
         case MASK_NEW_SMALLER:
            return "Tal_wb.nii";

         case MASK_NEW_BIGGER:
            return "Tal_wb_dil.nii";

         case MASK_MNI_SMALLER:
            return "MNI_wb.nii";

         case MASK_MNI_BIGGER:
            return "MNI_wb_dil.nii";

         case MASK_MNI_GRAY10:
            return "MNI_gm_10.nii";

         case MASK_TAL_GRAY10:
            return "Tal_gm_10.nii";

         case MASK_MNI152_SMALLER:
            return "MNI152_wb.nii";

         case MASK_MNI152_BIGGER:
            return "MNI152_wb_dil.nii";
         
         case MASK_OLD_BIGGER:
            return "unsupported mask - old_mask_bigger.nii - "+nVoxels;
            
         case MASK_OLD_SMALLER:
            return "unsupported mask - old_mask_smaller.nii - "+nVoxels;
      }

      return "unrecognized mask - "+nVoxels;
	 }

	/**
	 * Determines the appropriate mask based on the boolean parameters.
	 * @param tal specifies whether the data is in Renvarel Space
	 * @param mni152 specifies whether the data is in MNI152 space, 
	 *        only checked if <code>tal</code> is false
	 * @param wholeBrain specifies whether to use whole brain (gray/white) mask 
	 *        or gray matter only
	 * @param conservative specifies whether to use the "conservative" whole 
	 *        brain mask (the mask which excludes minimal portions of the 
	 *        thalamus and basal ganglia that border the ventricles)
	 * @return a string specifying the prefix of the appropriate mask
	 */
	private String getMaskPrefix(boolean tal, boolean mni152,
			boolean wholeBrain, boolean conservative) {
		// Builds names such as "MNI152_wb_dil" or "Tal_gm_10"; conservative is ignored for gray
		// matter, and each result is recognised by getMaskVoxels.
		String name="";
		if(tal) {
			name += "Tal";
		} else {
			name += "MNI";
			if(mni152) {
				name += "152";
			}
		}
		if(!wholeBrain) {
			name += "_gm_10";
		} else {
			name += "_wb";
			if(!conservative) {
				name += "_dil";
			}
		}
		return name;
	}
	
	protected boolean getMNI152() {
		// Defaults to true, so the three-argument setMask chooses MNI152 until the flag is set
		// false.
		return prefs.getBoolean("MNI152", true);
	}
	
	private void setMNI152(boolean b) {
		prefs.putBoolean("MNI152", b);
	}
	
	/**
	 * Sets the mask based upon the boolean parameters.
	 * @param renvarel specifies whether the data is in Renvarel Space
	 * @param wholeBrain specifies whether to use whole brain (gray/white) mask 
	 *        or gray matter only
	 * @param conservative specifies whether to use the "conservative" whole 
	 *        brain mask (the mask which excludes minimal portions of the 
	 *        thalamus and basal ganglia that border the ventricles)
	 */
	public void setMask(boolean renvarel, 
			boolean wholeBrain, boolean conservative) {
		// The stored MNI152 flag fills the missing argument; for Renvarel it is read but has no
		// effect.
		setMask(renvarel, getMNI152(), wholeBrain, conservative);
	}

	/**
	 * Sets the mask based upon the boolean parameters.
	 * @param renvarel specifies whether the data is in Renvarel Space
	 * @param mni152 true if the space is MNI152 space, ignored if renvarel is true
	 * @param wholeBrain specifies whether to use whole brain (gray/white) mask 
	 *        or gray matter only
	 * @param conservative specifies whether to use the "conservative" whole 
	 *        brain mask (the mask which excludes minimal portions of the 
	 *        thalamus and basal ganglia that border the ventricles)
	 */
	public void setMask(boolean renvarel, boolean mni152,
			boolean wholeBrain, boolean conservative) {
		if(renvarel) {
			setRenvarel();
		} else {
			setMNI();
			// The MNI152 flag is written only for MNI, so a Renvarel choice leaves the earlier
			// value in place.
			setMNI152(mni152);
		}
		if(wholeBrain) {
			setMaskWholeBrain();
		} else {
			setMaskGrayMatter();
		}
		if(conservative) {
			setMaskSmaller();
		} else {
			setMaskBigger();
		}
		// The prefix comes from the arguments, not from rereading prefs, so it stays consistent
		// with the flags just written.
		String prefix = getMaskPrefix(renvarel, mni152, wholeBrain, conservative);
		setMaskPrefix(prefix);
	}

	public boolean showOutliers() {
		String key = "showOutliers";
		boolean outliers = prefs.getBoolean(key,true);
		return outliers;
	}
	public void showOutliers(boolean outliers) {
		String key = "showOutliers";
		prefs.putBoolean(key, outliers);
	}

	public boolean showOverwrite() {
		String key = "showOverwrite";
		boolean overwrite = prefs.getBoolean(key,false);
		return overwrite;
	}
	public void showOverwrite(boolean overwrite) {
		String key = "showOverwrite";
		prefs.putBoolean(key, overwrite);
	}

	public boolean useMapMax() {
		// Always true, whatever setMapMax stored.
		return true;
	}
	public void setMapMax(boolean b) {
		String key = "activationMapMax";
		prefs.putBoolean(key, b);
	}

	public boolean showFDR() {
		String key = "showFDR";
		return prefs.getBoolean(key,false);
	}
	public void showFDR(boolean b) {
		String key = "showFDR";
		prefs.putBoolean(key, b);
	}
	public boolean userChosenFWHM() {
		String key = "showFWHM";
		boolean fwhm = prefs.getBoolean(key,false);
		return fwhm;
	}
	public void userChosenFWHM(boolean fwhm) {
		String key = "showFWHM";
		prefs.putBoolean(key, fwhm);
	}


	public boolean saveALE() {
		String key = "saveALE";
		boolean ale = prefs.getBoolean(key,true);
		return ale;
	}
	public void saveALE(boolean ale) {
		String key = "saveALE";
		prefs.putBoolean(key, ale);
	}
	
	public boolean savePValues() {
		String key = "savePermutations";
		boolean pval = prefs.getBoolean(key,true);
		return pval;
	}
	public void savePValues(boolean b) {
		String key = "savePermutations";
		prefs.putBoolean(key, b);
	}

	public boolean saveZScores() {
		String key = "saveZ";
		boolean z = prefs.getBoolean(key,true);
		return z;
	}
	public void saveZScores(boolean z) {
		String key = "saveZ";
		prefs.putBoolean(key, z);
	}
	
	public boolean saveThreshold() {
		String key = "saveThreshold";
		boolean thresh = prefs.getBoolean(key,true);
		return thresh;
	}
	public void saveThreshold(boolean thresh) {
		String key = "saveThreshold";
		prefs.putBoolean(key, thresh);
	}

	public boolean saveClusters() {
		String key = "saveClusters";
		boolean clust = prefs.getBoolean(key,true);
		return clust;
	}
	public void saveClusters(boolean clust) {
		String key = "saveClusters";
		prefs.putBoolean(key, clust);
	}

	public boolean saveSummary() {
		String key = "saveSummary";
		boolean text = prefs.getBoolean(key,true);
		return text;
	}
	public void saveSummary(boolean text) {
		String key = "saveSummary";
		prefs.putBoolean(key, text);
	}

	public boolean saveExcel() {
		String key = "saveExcel";
		boolean text = prefs.getBoolean(key,true);
		return text;
	}
	public void saveExcel(boolean excel) {
		String key = "saveExcel";
		prefs.putBoolean(key, excel);
	}

	public double getFWHM() {
		String key = "defaultFWHM";
		double d = prefs.getDouble(key, 10);
		return d;
	}
	public void setFWHM(double d) {
		String key = "defaultFWHM";
		prefs.putDouble(key, d);
	}

	public boolean allowFWHMAdditional() {
		String key = "additionalFWHMok";
		boolean ok = prefs.getBoolean(key, false);
		return ok;
	}
	public void allowFWHMAdditional(boolean ok) {
		String key = "additionalFWHMok";
		prefs.putBoolean(key, ok);
	}
	public double getFWHMAdditional() {
		String key = "additionalFWHM";
		double d = prefs.getDouble(key,0);
		return d;
	}
	public void setFWHMAdditional(double d) {
		String key = "additionalFWHM";
		prefs.putDouble(key, d);
	}

	public int getPermutations() {
		String key = "defaultPermutations";
		int i = prefs.getInt(key, 10000);	// maybe make 5000
		return i;
	}
	public void setPermutations(int i) {
		String key = "defaultPermutations";
		prefs.putInt(key, i);
	}

	public void setThresholdMethod(int method) {
		String key = "thresholdMethod";
		prefs.putInt(key,method);
	}
	public int getThresholdMethod() {
		String key = "thresholdMethod";
		int method = prefs.getInt(key,4);
		return method;
	}
	public void setThresholdValue(float f) {
		String key = "thresholdValue";
		prefs.putFloat(key,f);
	}
	public float getThresholdValue() {
		String key = "thresholdValue";
		float f = prefs.getFloat(key,0.01f);
		return f;
	}
	public void setContrastThresholdMethod(int method) {
		String key = "contrastThresholdMethod";
		prefs.putInt(key,method);
	}
	public int getContrastThresholdMethod() {
		String key = "contrastThresholdMethod";
		int method = prefs.getInt(key,1);
		return method;
	}
	public void setContrastThresholdValue(float f) {
		String key = "contrastThresholdValue";
		prefs.putFloat(key,f);
	}
	public float getContrastThresholdValue() {
		String key = "contrastThresholdValue";
		float f = prefs.getFloat(key,0.01f);
		return f;
	}


	public void setClusterFormingThresholdMethod(int method) {
		String key = "clusterFormingThresholdMethod";
		prefs.putInt(key,method);
	}
	public int getClusterFormingThresholdMethod() {
		String key = "clusterFormingThresholdMethod";
		int method = prefs.getInt(key,1);
		return method;
	}
	public void setClusterFormingThresholdValue(float f) {
		String key = "clusterFormingThresholdValue";
		prefs.putFloat(key,f);
	}
	public float getClusterFormingThresholdValue() {
		String key = "clusterFormingThresholdValue";
		float f = prefs.getFloat(key,0.001f);
		return f;
	}

	public int getClusterVolume() {
		String key = "defaultClusterVolume";
		int i = prefs.getInt(key, 200);
		return i;
	}
	public void setClusterVolume(int i) {
		String key = "defaultClusterVolume";
		prefs.putInt(key, i);
	}

	public int getThresholdPermutations() {
		String key = "defaultThresholdPermutations";
		return prefs.getInt(key,1000);
	}
	public void setThresholdPermutations(int i) {
		String key = "defaultThresholdPermutations";
		prefs.putInt(key, i);
	}

	public String getPrefix() {
		String key = "defaultPrefix";
		String s = prefs.get(key, "stroop");	// sample file name
		return s;
	}
	public void setPrefix(String s) {
		String key = "defaultPrefix";
		prefs.put(key, s);
	}

	public int[] getWindowProperties() {
		String windowStuff = prefs.get("windowProperties", null);
		if (windowStuff == null) {
			return null;
		}
		int[] windowProperties = new int[4];

		StringTokenizer st = new StringTokenizer(windowStuff,".");
		// The value must hold exactly four dot-separated integers; any other count or a
		// non-numeric part gives null.
		if(st.countTokens()!=4) return null;
		try {
			windowProperties[0] = Integer.parseInt(st.nextToken());
			windowProperties[1] = Integer.parseInt(st.nextToken());
			windowProperties[2] = Integer.parseInt(st.nextToken());
			windowProperties[3] = Integer.parseInt(st.nextToken());

		} catch (Exception e) {
			return null;
		}

		return windowProperties;
	}

	public void setWindowProperties(int[] props) {
		if(props==null) return;
		if(props.length!=4) return;

		String temp = "";
		for(int j=0; j<4;j++) temp += props[j]+".";
		temp = temp.substring(0, temp.length()-1);
		prefs.put("windowProperties", temp);
	}

	public void setCheckForUpdates(boolean b) {
		prefs.putBoolean("checkForUpdates", b);
	}
	public boolean getCheckForUpdates() {
		return prefs.getBoolean("checkForUpdates", true);
	}
   public void setLimitExtrema(boolean b) {
      prefs.putBoolean("limitExtrema", b);
   }
   public boolean getLimitExtrema() {
      return prefs.getBoolean("limitExtrema", false);
   }
	
   public void setGrayLabels(boolean b) {
      prefs.putBoolean("grayLabels", b);
   }
   
   public boolean getGrayLabels() {
      return prefs.getBoolean("grayLabels", true);
   }
   
	public void reset() {
		prefs.put("currentDir", System.getProperty("user.dir"));
		// Unlike resetDefaults, this chooses the larger Renvarel mask and leaves appDataPath
		// alone.
		prefs.put("maskPrefix", "Tal_wb_dil");
		prefs.putBoolean("showOutliers",true);
		prefs.putBoolean("showOverwrite",false);
		prefs.putBoolean("showFWHM",false);
		prefs.putBoolean("clusterDiagonals", true);
		prefs.putBoolean("saveALE", true);
		prefs.putBoolean("savePermutations", true);
		prefs.putBoolean("saveThreshold", true);
		prefs.putBoolean("saveClusters", true);
		prefs.putBoolean("saveSummary", true);
		prefs.putDouble("defaultFWHM", 10);
		prefs.putInt("defaultPermutations", 5000);
		prefs.putInt("defaultClusterVolume", 200);
		prefs.put("defaultPrefix","stroop");	// sample file name
		prefs.putDouble("additionalFWHM", 0);
	}

	public void importPrefs(String path) {
		try{
			// Imports into the preferences named inside the file, not necessarily this node; any
			// failure is silently ignored.
			java.util.prefs.Preferences.importPreferences(new FileInputStream(path));
		}catch(Exception e) {
		}
	}
	public void exportPrefs(String name) {
		try{
			// The name is appended directly, so the hidden path must end with a separator for the
			// file to land inside it.
			String path = getHiddenPath()+name;
			prefs.exportSubtree(new FileOutputStream(path));
		}catch(Throwable e) {}
	}

	public static String getGingerAlePath() {
		return VallaVikPrefs.getVallaVikPath("GingerALE");
	}

	public String getHiddenPath() {
		return getGingerAlePath();
	}


	public void showDialog(JFrame frame) {
		GingerPrefDialog d = new GingerPrefDialog(frame, this);
		// Centres the dialog horizontally on the frame and aligns it with the frame's top edge.
		int y = frame.getLocation().y;
		int x = frame.getLocation().x;
		x += frame.getSize().width/2;
		x -= d.getSize().width/2;
		d.setLocation(x, y);
		d.setVisible(true);
		// setPrefs runs after setVisible returns, which only happens before the dialog closes when
		// it is modeless.
		d.setPrefs(this);
	}

}
