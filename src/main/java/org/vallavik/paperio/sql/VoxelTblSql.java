/*
 * Command-line toolkit that dispatches on its first argument to converters between NIfTI images,
 * whitespace-separated text matrices, SQL queries against voxel_tbl and experiment_tbl, and XML
 * workspaces, plus several tab-separated text condensers and splitters. main picks one static
 * routine per flag. Most routines read a whole file through StringUtilities, build text in a
 * StringBuffer, and then either return it to main for writing or print or save it themselves. The
 * static LOCATIONS_FILE and DOMAINS_FILE paths are shared state: -split overwrites LOCATIONS_FILE
 * before splitLocations reads it, and domainImages depends on splitLocations having filled ./foci/
 * and on readDomains parsing DOMAINS_FILE.
 */
package org.vallavik.paperio.sql;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.vallavik.image.NiftiImage;
import org.vallavik.util.ExtensionFilter;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.vallavik.util.MatrixTools;
import org.vallavik.util.StringUtilities;
import org.renvarel.Database;

public class VoxelTblSql {

		/**
		 * Flags are compared with equals against args[0] in main; they are public and not final,
		 * so reassigning one changes which argument selects that branch.
		 */
		public static String FLAG_MATLAB_TO_NII = "-matlabToNii";
		public static String FLAG_NII_TO_MATLAB = "-niiToMatlab";
		public static String FLAG_NII_TO_WORK = "-niiToWork";
		public static String FLAG_MNI_TO_WORK = "-mniToWork";
		public static String FLAG_NII_TO_WORK_VBM = "-niiToWorkVBM";
		public static String FLAG_MNI_TO_WORK_VBM = "-mniToWorkVBM";	
		public static String FLAG_BD_IMAGES = "-bdImages";
		public static String FLAG_BD_COMPONENTS = "-bdComponents";
		public static String FLAG_SPLIT_LOCATION = "-split";

	/**
	 * Relative paths resolved against the working directory; readDomains reads DOMAINS_FILE and
	 * splitLocations reads LOCATIONS_FILE.
	 */
	public static String DOMAINS_FILE = "bd_list_03dec2007.txt";
	public static String LOCATIONS_FILE = "locations_25aug2009.txt";

	public static void main(String[] args){
		// Several branches below read args[1] or args[2] without a length check, so those flags
		// need their arguments supplied.
		if (args.length < 1){
			usage();
			return;
		}

		String flag = args[0];

		if (flag.equals("-condense")){
			// The returned text is written beside the input file as <input>_out.xls; -pubmedLinks
			// does the same.
			String data = condense(args[1]);
			File out = new File(args[1] + "_out.xls");
			StringUtilities.writeLines(out, data);
		} else if (flag.equals("-pubmedLinks")){
			String data = parseShackman(args[1]);
			File out = new File(args[1] + "_out.xls");
			StringUtilities.writeLines(out, data);
		} else if (flag.equals("-matrix")){
			matrixAngie(args[1], args[2]);
		} else if (flag.equals("-paradigm")){
			int width;
			try {
				// A missing or non-numeric width throws inside the try, so the width falls back to
				// 3.
				width = Integer.parseInt(args[2]);
			} catch(Exception e){
				System.out.println("defaulting to 3");
				width = 3;
			}
			paradigmToDatabase(args[1], width);
		} else if (flag.equals("-ROISQL")){
			// short cut to creating region sql!
			int width;
			try {
				// -ROISQL takes its arguments in the reverse order of -paradigm: args[1] is the
				// cube size and args[2] is the output path, and the path's name also picks the
				// query kind in generateRegionSQL.
				width = Integer.parseInt(args[1]);
			} catch(Exception e){
				System.out.println("defaulting to 3");
				width = 3;
			}
			generateRegionSQL(width, args[2]);
		} else if (flag.equals("-domainALE")){
			domainToGingerALE(args[1], args[2]);
		
		} else if (flag.equals(FLAG_MATLAB_TO_NII)){
			if (args.length < 3){
				System.err.println("matlabToNii usage: <matlab data> <example NIfTI image> <optional #images to extract>");
				return;
			}
			// One image is extracted unless a fourth argument gives the count as text; matlabToNii
			// parses it later.
			String count = "1";
			if (args.length > 3) count = args[3];
			matlabToNii(args[1], args[2], count);
		
		
		} else if (flag.equals(FLAG_NII_TO_MATLAB)){
			if (args.length < 2){
				System.err.println("niiToMatlab usage: path to directory of images");
				return;
			}
			File f = new File(args[1]);
			if (!f.isDirectory()){ 
				System.err.println("niiToMatlab requires a directory of images");
				return;
			}
			niiToMatlab(f);
			
		} else if (flag.equals(FLAG_NII_TO_WORK)
				|| flag.equals(FLAG_MNI_TO_WORK) 
				|| flag.equals(FLAG_NII_TO_WORK_VBM)
				|| flag.equals(FLAG_MNI_TO_WORK_VBM)){
		
			// Each remaining argument is routed by its name: a NIfTI file becomes <prefix>.sql
			// holding the query for its non-zero voxels, and a .txt or .lst file of query results
			// becomes an .xml workspace. An argument matching neither is skipped.
			for (int i = 1; i < args.length; ++i){
				String name = args[i];
				if (NiftiImage.hasExtension(name)){
					// The four flags map onto two switches: the MNI flags select the mni_*
					// columns, and the VBM flags select range matching instead of exact equality.
					boolean mni = flag.equals(FLAG_MNI_TO_WORK) || flag.equals(FLAG_MNI_TO_WORK_VBM);
					boolean vbm = flag.equals(FLAG_NII_TO_WORK_VBM) || flag.equals(FLAG_MNI_TO_WORK_VBM);
					String sql = getSqlString(name, mni, vbm);
					String prefix = NiftiImage.removeExtension(name);
					File out = new File(prefix + ".sql");
					StringUtilities.writeLines(out, new String[]{sql});
				} 
				if (name.endsWith(".txt") || name.endsWith(".lst")){
					String work = getWorkspaceFromSql(name);
					// Drops the four-character extension, so results.txt becomes results.xml.
					File out = new File(name.substring(0, name.length() - 4) + ".xml");
					StringUtilities.writeLines(out, new String[]{work});
				}
				
			}
			
		} else if (flag.equals(FLAG_SPLIT_LOCATION)){
			// The static path is overwritten before splitting, so later readers in the same run
			// see the file named on the command line.
			LOCATIONS_FILE = args[1];
			splitLocations(args[2]);
	
		} else if (flag.equals(FLAG_BD_IMAGES)){
			domainImages();
	
		} else if (flag.equals(FLAG_BD_COMPONENTS)){
			if (args.length < 3){
				System.err.println("behavioral components usage: <pca dir> <behavioral dir>");
				return;
			}
			getComponentBehaviors(args[1], args[2]);
			
			
		} else usage();
	
	}
	
//	-- HELPER FUNCTIONS -------------------------------------------------------
	private static void usage(){
		// Describes five of the flags; the others are recognised only by main.
		System.err.println("org.vallavik.other.Connectivity usage:");
		System.err.print("\t" + FLAG_NII_TO_MATLAB + ":\t");
		System.err.println("converts a directory of NIfTI images into a matlab matrix");
		System.err.print("\t" + FLAG_MATLAB_TO_NII + ":\t");
		System.err.println("converts matlab output into a number of NIfTI images");
		System.err.print("\t" + FLAG_NII_TO_WORK + ":\t");
		System.err.println("converts NIfTI image to a SQL statement & SQL results into a Sleuth workspace");
		System.err.print("\t" + FLAG_BD_IMAGES + ":\t");
		System.err.println("reads behavioral domains & locations, creates an image per domain");
		System.err.print("\t" + FLAG_BD_COMPONENTS + ":\t");
		System.err.println("compares behavioral domain images to the PCA results");
	}

	/**
	 * Creates or truncates the file. It returns null instead of throwing when the file cannot be
	 * opened.
	 */
	private static PrintStream open(String path){
		try {
			File f = new File(path);
			FileOutputStream fout = new FileOutputStream(f);
			PrintStream out = new PrintStream(fout);
			return out;
		} catch(Exception e){ }
		return null;
	}
	
	/**
	 * Swallows every exception, including the one a null stream raises, so it can be called before
	 * any stream has been opened; splitLocations relies on this for its first group.
	 */
	private static void close(PrintStream out){
		try {
			out.flush();
			out.close();
		} catch(Exception e){ }
	}
	
	
//	-- MATLAB CONNECTIVITY ----------------------------------------------------------
	public static void niiToMatlab(File f){
		// Takes only files that ExtensionFilter accepts for .nii, in the order listFiles returns
		// them, which the platform does not sort.
		File[] files = f.listFiles(new ExtensionFilter(".nii"));
		int nFiles = files.length;
		StringBuffer buff;
		NiftiImage nii;
		// Each image becomes one line of space-separated voxel values on standard output, so the
		// output is an images-by-voxels matrix. An OutOfMemoryError at any stage prints the
		// failing step and image number and ends the run.
		for (int i = 0; i < nFiles; ++i){
			try {
				buff = new StringBuffer();
			} catch(OutOfMemoryError oom){ System.out.println("new StringBuffer #" + i); return; }
			try {
				nii = NiftiImage.readNiftiImage(files[i]);
			} catch(OutOfMemoryError oom){ System.out.println("read image #" + i + " " + files[i].getName()); return; }
			try {
				niiToString(nii, buff);
			} catch(OutOfMemoryError oom){ System.out.println("niiToString #" + i); return; }
			
			System.err.println((i + 1)  + " of " + nFiles);		// output to system err so user sees it, can be seperated from output
			System.out.println(buff.toString());
		
		}
		
	}
	
	
	/**
	 * Handles the NIfTI datatype codes 4 (signed 16-bit) and 16 (32-bit float). Any other type
	 * appends nothing, so that image prints as an empty line.
	 */
	private static void niiToString(NiftiImage nii, StringBuffer buff){
		int dataType = nii.getDataType();
		switch(dataType){
			case 4 : {	// short data
				short[] imageS = nii.getShortImage();
				for (int i = 0; i < imageS.length; ++i)
					buff.append(imageS[i] + " ");
				break;
			}
			case 16 : {	// float data
				float[] imageF = nii.getFloatImage();
				for (int i = 0; i < imageF.length; ++i)
					buff.append(imageF[i] + " ");
				break;
			}
			default : System.err.println("Connectivity.niiToString - dana forgot to add that data type"); break;
		}
	}
	
	/**
	 * The data file and the template image may come in either order; they are told apart by
	 * whether NiftiImage recognises a NIfTI extension.
	 */
	public static void matlabToNii(String one, String two, String count){
		String data;
		String image;
		if (NiftiImage.hasExtension(one)){
			data = two;
			image = one;
		} else {
			if (NiftiImage.hasExtension(two)){
				image = two;
				data = one;
			} else {
				System.err.println("Connectivity.matlabToNii - no NIfTI image found: " + one + ", " + two);
				return;
			}
		}
		
		// The template fixes how many values are read per output image and supplies the header
		// that every output copies.
		NiftiImage nii = NiftiImage.readNiftiImage(image);
		int nVoxels = nii.getVoxelCount();
		float[] voxels = new float[nVoxels];
		float f;
		
		String s = "";
		boolean hasData;
		char c;
		byte[] b = new byte[1];
		// Integer.parseInt throws NumberFormatException if count is not a whole number.
		int outputCount = Integer.parseInt(count);
		DataInputStream dis;
		
		try {
			dis = new DataInputStream(new FileInputStream(data));
		} catch(Exception e){ 
			e.printStackTrace(); 
			dis = null;
		}
		
		float max, min;
		NiftiImage copy;
		// Reads outputCount consecutive blocks of nVoxels values from one stream, so the data must
		// list the images back to back in the template's voxel order.
		for (int imageIndex = 0; imageIndex < outputCount; ++imageIndex){
			// Both extremes start at 0, so the stored range always includes 0; for example,
			// all-positive data gives a minimum of 0.
			max = (float)0.0;
			min = (float)0.0;
			for (int voxIndex = 0; voxIndex < nVoxels; ++voxIndex){
				hasData = false;
				// Reads one byte at a time until a space that follows at least one non-space
				// character. Leading spaces stay in the token and the closing space is kept, and
				// Float.parseFloat trims both: the bytes " 1.5 " give s = " 1.5 " and f = 1.5.
				// Only the space character ends a token, and end of stream stops the loop with
				// whatever has been collected.
				do {
					try {
						if (dis.read(b, 0, 1) < 0) break;
					} catch(Exception e){ e.printStackTrace(); break; }
					c = (char)b[0];
					s += c;
					if (c != ' ') hasData = true;
				} while (c != ' ' || !hasData);
			
				f = Float.parseFloat(s);
				if (f > max) max = f;
				if (f < min) min = f;
			
				voxels[voxIndex] = f;
				s = "";
			}
			// Each output image copies the template header, switches to float data, and is saved
			// as matlab_output_1.nii, matlab_output_2.nii and so on in the working directory.
			copy = new NiftiImage(nii);
			copy.setDataType((short)16);	// float data
			copy.setImage(voxels);
			copy.setMinMax(min, max);
			copy.save("matlab_output_" + (imageIndex + 1) + ".nii");
		}
	}
	

//	-- CONNECTIVITY -------------------------------------------------------
	private static String getWorkspaceString(String name){
		// Builds one workspace region per mask voxel, each a box spanning the voxel coordinate
		// minus and plus 1 on every axis, truncated to int. For example, a voxel at (10.0, -4.0,
		// 2.0) gives x 9..11, y -5..-3 and z 1..3.
		NiftiImage nii = NiftiImage.readNiftiImage(name);
		int nVoxels 	= nii.getVoxelCount();
		boolean[] image	= nii.getMask();
		// Three spaces serve as one indentation level throughout the XML.
		String tab = "   ";
		Foci f;
		StringBuffer buff = new StringBuffer();
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE workspace SYSTEM \"http://www.workspace-dtd.example/DTDs/Workspace-1.0.dtd\">\n");
		buff.append("<workspace>\n");
		buff.append(tab).append("<color>\n");
		buff.append(tab).append(tab).append("<colorName>Black</colorName>\n");
		buff.append(tab).append(tab).append("<r>0</r>\n");
		buff.append(tab).append(tab).append("<g>0</g>\n");
		buff.append(tab).append(tab).append("<b>0</b>\n");
		buff.append(tab).append("</color>\n");
		buff.append(tab).append("\n");
		
		for (int i = 0; i < nVoxels; ++i){
			if (image[i]){
				f = nii.getVoxel(i);
				buff.append(tab).append("<roi>\n");
				buff.append(tab).append(tab).append("<name>").append(f).append("</name>\n");
				buff.append(tab).append(tab).append("<colorName>Black</colorName>\n");
				buff.append(tab).append(tab).append("<xMin>").append((int)(f.x - 1)).append("</xMin>\n");
				buff.append(tab).append(tab).append("<xMax>").append((int)(f.x + 1)).append("</xMax>\n");
				buff.append(tab).append(tab).append("<yMin>").append((int)(f.y - 1)).append("</yMin>\n");
				buff.append(tab).append(tab).append("<yMax>").append((int)(f.y + 1)).append("</yMax>\n");
				buff.append(tab).append(tab).append("<zMin>").append((int)(f.z - 1)).append("</zMin>\n");
				buff.append(tab).append(tab).append("<zMax>").append((int)(f.z + 1)).append("</zMax>\n");
				buff.append(tab).append("</roi>\n");
			
			
			}
		}
		
		buff.append(tab).append("\n");
		buff.append("</workspace>\n");
		return buff.toString();
	}
	
	
	/**
	 * The voxel size is rounded up to a whole number and becomes the cube width used by VBM range
	 * queries; for example, 2 mm voxels give width 2, so each voxel matches coordinates from x up
	 * to x+2.
	 */
	public static String getSqlString(String name, boolean mni, boolean vbm){
		NiftiImage nii = NiftiImage.readNiftiImage(name);
		int width = (int)Math.ceil(nii.getVoxelSize());
	
		System.out.print("Connectivity.getSqlString: voxel size=" + width + ", ");
		if (vbm) System.out.print("VBM, ");
		else System.out.print("Functional, ");
		if (mni) System.out.println("MNI");
		else System.out.println("Renvarel");
		// Only a message is printed here; the query is still built with the rounded-up width.
		if (width > 1){
			System.out.println("Connectivity.getSqlString: does not this support voxel size!");
		}
		
		// Only non-zero voxels are queried. noLoc is false, so each row also selects the location
		// column and the query ends with an order by.
		FociList list = nii.getNonZeroVoxelList();
		return getSqlString(list, mni, vbm, false, width);
	}
	
	/**
	 * Splits the voxels into batches of at most maxLength OR-ed terms, joined by union. For
	 * example, 70000 voxels give batches = ceil(70000/31998) = 3, holding 31998, 31998 and 6004
	 * terms.
	 */
	public static String getSqlString(FociList list, boolean mni, boolean vbm, boolean noLoc, int width){
		
		int maxLength = 31998;	// voxels per select statement
		

		int count = 0;
		int voxelCount = list.getSize();
		int batches = (int)Math.ceil((float)voxelCount/maxLength);

		// Pre-sizes the buffer to 32 times the smallest power of two, starting at 2, that is not
		// below the voxel count. For example, 1000 voxels give 1024 * 32 = 32768 characters; the
		// buffer still grows if that proves short.
		int power = 2;
		while (power < voxelCount)
			power *= 2;
		power *= 32;
		StringBuffer buff = new StringBuffer(power);
		
		// VBM queries use the table without an alias, so the column prefix stays empty; functional
		// queries use the alias v.
		String pre = "";
		if (!vbm) pre = "v.";
		
		String x = "x";
		String y = "y";
		String z = "z";
		// MNI selects the mni_x, mni_y and mni_z columns; every other combination uses x, y and z,
		// which the VBM branch assigns again.
		if (mni){
			x = "mni_x";
			y = "mni_y";
			z = "mni_z";
		} else {
			if (vbm){
				x = "x";
				y = "y";
				z = "z";
			}
		}
		
		int index;
		Foci f;
		for (int b = 0; b < batches; ++b){
			if (vbm){
				// noLoc decides whether a location column is selected; the VBM form names it
				// location_id and the functional form names it loc_id.
				if (noLoc) 	buff.append("select distinct paper_id, experiment_id from voxel_tbl where\n");
				else 				buff.append("select distinct paper_id, experiment_id, location_id from voxel_tbl where\n");
			} else {
				if (noLoc)	buff.append("select distinct v.paper_id, v.experiment_id from voxel_tbl v where\n");
				else 				buff.append("select distinct v.paper_id, v.experiment_id, v.loc_id from voxel_tbl v where\n");
			}

			
			for (int i = 0; i < maxLength; ++i){
				// Global position of the i-th term of batch b; the last batch stops early once the
				// list is exhausted.
				index = b * maxLength + i;
				if (index >= voxelCount) break;
				// " OR" goes before every term except the first in each batch.
				if (i != 0) buff.append(" OR");
				f = list.get(index);
				
				// round to whole coordinates unless VBM in Renvarel space
				if (mni || !vbm){
					// Math.round on a float rounds half up, so 12.5 gives 13 and -12.5 gives -12.
					// The whole number is stored back into f before it is formatted.
					f.x = Math.round(f.x);
					f.y = Math.round(f.y);
					f.z = Math.round(f.z);
				}
				
				buff.append(" (");
				// VBM matches a half-open cube [f, f+width) on each axis; functional queries need
				// exact equality. For example, f = (10, -4, 2) with width 2 gives x >= 10.0 AND x
				// < 12.0, and likewise for y and z.
				if (vbm){
					buff.append(" ").append(pre).append(x).append(" >= ").append(f.x).append(" AND");
					buff.append(" ").append(pre).append(x).append(" < ").append((f.x + width)).append(" AND");
					buff.append(" ").append(pre).append(y).append(" >= ").append(f.y).append(" AND");
					buff.append(" ").append(pre).append(y).append(" < ").append((f.y + width)).append(" AND");
					buff.append(" ").append(pre).append(z).append(" >= ").append(f.z).append(" AND");
					buff.append(" ").append(pre).append(z).append(" < ").append((f.z + width));
				} else {
					buff.append(" ").append(pre).append(x).append(" = ").append(f.x).append(" AND");
					buff.append(" ").append(pre).append(y).append(" = ").append(f.y).append(" AND");
					buff.append(" ").append(pre).append(z).append(" = ").append(f.z);
				}
				
				buff.append(" )\n");
				++count;
			}
			// Batches are joined by union, which also drops duplicate rows across batches. Only
			// the final batch gets "order by 1, 2", and only when the location column is selected.
			if (b < batches - 1) buff.append("union\n");
			else if (!noLoc) buff.append("order by 1, 2;");
		} 
		
		// count ends equal to the list size, since every voxel gets exactly one term.
		System.out.println(count + " voxels in " + batches + " pieces");
		
		return buff.toString();
	}
	
	
//	-- PARADIGM CONNECTIVITY ----------------------------------------------------------
	public static void paradigmToDatabase(String path, int width){
		// renvarel.nii in the working directory is the label-image template. Its short array is
		// cleared so that 0 means no paradigm at a voxel.
		NiftiImage nii = NiftiImage.readNiftiImage("renvarel.nii");
		int nVoxels = nii.getVoxelCount();
		
		short[] image = nii.getShortImage();
		
		for (int i = 0; i < image.length; ++i) image[i] = 0;
		
		ArrayList<String> list = new ArrayList<String>();
		// Index 0 holds the placeholder "*", so real label strings start at 1, and each voxel's
		// short value indexes this list.
		list.add("*");
		
		String[] lines = StringUtilities.readLines(new File(path));
		String[] split;
		int nSplit;
		
		ArrayList<String> all = new ArrayList<String>();
		Foci f = new Foci();
		
		// Starts at 1 to skip a header line. Each line is tab-separated, with paradigm names first
		// and x, y, z in the last three columns.
		for (int i = 1; i < lines.length; ++i){
			split = lines[i].split("\t");
			nSplit = split.length;
			// One Foci object is reused, so when parsing fails the stack trace is printed and f
			// keeps the previous line's coordinates.
			try {
				f.x 	= Float.parseFloat(split[nSplit - 3]);
				f.y 	= Float.parseFloat(split[nSplit - 2]);
				f.z 	= Float.parseFloat(split[nSplit - 1]);
			} catch(Exception e){ e.printStackTrace(); }
			
			int imageIndex = nii.getIndex(f);
			// Only coordinates that map inside the image are labelled.
			if (imageIndex >= 0 && imageIndex < nVoxels){
				
				String paradigmString = "";
			
				// already got something
			 	if (image[imageIndex] != 0){
					// at list for found paradigms
					paradigmString = list.get(image[imageIndex]);
					
				}
			 	
			 	
			 	// paradigms for this subject
			 	String[] paradigms = paradigmString.split("\t");
			 	
			 	boolean found;
			 	// Appends each paradigm name not already present, ending each with a tab. For
			 	// example, the existing string "A\t" plus a line naming A and B gives "A\tB\t".
			 	// Order follows line order, so the same set reached in a different order gets a
			 	// different label.
			 	for (int j = 0; j < nSplit - 3; ++j){
			 		found = false;
			 		for (int k = 0; k < paradigms.length; ++k){
			 			if (split[j].equals(paradigms[k])){
			 				found = true;
			 				break;
			 			}
			 		}
			 		if (!found) paradigmString += split[j] + "\t";
			 	}
			 	
			 	// all collects every distinct paradigm name in the file; the names are printed
			 	// after the loop.
			 	for (int j = 0; j < nSplit - 3; ++j){
			 		if (all.indexOf(split[j]) == -1)
			 			all.add(split[j]);
			 	}
			 	
			 	// An identical combination reuses its label, and a new one is appended at index
			 	// size(). The short cast keeps labels distinct only up to 32767 entries.
			 	int labelIndex = list.indexOf(paradigmString);
			 	if (labelIndex == -1){
			 		labelIndex = list.size();
			 		list.add(labelIndex, paradigmString);
			 	}
			 	
			 	image[imageIndex] = (short)labelIndex;
			}	
		}
		
		for (int i = 0; i < all.size(); ++i)
			System.out.println(all.get(i));
		
		String labels = "";
		for (int i = 0; i < list.size(); ++i){
			labels += list.get(i) + "\n";
		}
		
		nii.setExtension(labels);
		nii.save("paradigm.nii");
		
		
		Database db = new Database();
		
		// The probabilistic flag is set before load.
		db.ProbabilisticDatabase = true;
		db.load(nii);
		
		for (int i = 0; i < nVoxels; ++i){
		}
		
	}
	

		
	/**
	 * Writes one count query per cube of edge size that contains a non-zero voxel of
	 * Colin27_bigger.nii, one query per output line.
	 */
	public static void generateRegionSQL(int size, String output){
		PrintStream out = open(output);
		
		int i, j, k;
		
		String imageName = "Colin27_bigger.nii";
		NiftiImage weighted = NiftiImage.readNiftiImage(imageName);
		byte[] testImage = weighted.getByteImage();
		if (testImage == null){
			System.out.println("unable to get image array out of " + imageName);
			return;
		}
		float[] min = weighted.getMinXYZ();
		float[] max = weighted.getMaxXYZ();
		
		// Bounds are snapped to multiples of 5 and widened by one step of 5 on each side. For
		// example, a minimum of -72.4 gives round(-14.48) = -14, then (-15) * 5 = -75; a maximum
		// of 71.6 gives round(14.32) = 14, then 15 * 5 = 75.
		min[0] = (Math.round(min[0]/5) - 1) * 5;
		min[1] = (Math.round(min[1]/5) - 1) * 5;
		min[2] = (Math.round(min[2]/5) - 1) * 5;
		max[0] = (Math.round(max[0]/5) + 1) * 5;
		max[1] = (Math.round(max[1]/5) + 1) * 5;
		max[2] = (Math.round(max[2]/5) + 1) * 5;
		
		// The paradigm template opens a subquery whose parenthesis is closed when each line is
		// written.
		String foci = "select count(x_translated) from experiment_tbl e, table(e.location_column) l where ";
		String paper = "select count(distinct e.paper_id) from experiment_tbl e, table(e.location_column) l where ";
		String paradigm = "select count(distinct pc.name) from experiment_tbl e, table(e.paradigm_class_column) pc where e.paper_id in (select e.paper_id from experiment_tbl e, table(e.location_column) l where ";
		String prefix = foci;
		// Picks the template by substring of the output path, checked in the order foci, paper,
		// paradigm; for example, paper_counts.sql selects the paper query. If none matches, the
		// foci query stays.
		if (output.indexOf("foci") != -1) prefix = foci;
		else if (output.indexOf("paper") != -1) prefix = paper;
		else if (output.indexOf("paradigm") != -1) prefix = paradigm;
		else System.out.println("defaulting to foci");
		
		int a, b, c;
		boolean nonZero;
		int index;
		// i, j and k are the exclusive upper corners of the cubes. Each cube covers [i-size, i)
		// and the same on the other axes, stepping by size from the snapped minimum.
		for (i = (int)min[0]; i <= max[0]; i += size){
			for (j = (int)min[1]; j <= max[1]; j += size){
				for (k = (int)min[2]; k <= max[2]; k += size){
					// only emit cubes that contain a non-zero voxel of the image
					nonZero = false;
					// Scans the integer coordinates inside the cube and stops at the first
					// non-zero byte; indices outside the array are ignored.
					for (a = i - size; a < i && !nonZero; ++a){
						for (b = j - size; b < j && !nonZero; ++b){
							for (c = k - size; c < k && !nonZero; ++c){
								index = -1;
								try {
									index = weighted.getIndex(a, b, c);
									if (index >= 0 && index < testImage.length){
										if (testImage[index] != 0){
											nonZero = true;
										}
									}	
								} catch(Exception e){ e.printStackTrace(); }
							}
						}
					}
					if (nonZero){
						out.print(prefix);
						out.print("l.x_translated >= " + (i - size) + " and l.x_translated < " + i + " and ");
						out.print("l.y_translated >= " + (j - size) + " and l.y_translated < " + j + " and ");
						// The reference comparison holds because prefix was assigned from the same
						// paradigm String object; only that template gets the closing parenthesis.
						out.print("l.z_translated >= " + (k - size) + " and l.z_translated < " + k + (prefix == paradigm ? ")" : "") + "\n");
					}
				}
			}
		}
		
		close(out);
	}
	
	
	/*
	 * takes a delimited file and outputs a file for use in GingerALE
	 */
	public static void domainToGingerALE(String input, String domain){
		// Input is tab-separated: column 0 is the paper id, 1 the author, 2 the subject count, 3
		// to 5 x, y, z, 10 the experiment, and 11 onward the domains.
		String[] lines = StringUtilities.readLines(new File(input));
		int nLines = lines.length;
		
		String lastBmap = "";
		String lastExp = "";
		
		String domains, bmap, exp, x, y, z, author, subjects;
		String[] split;
		int nSplit;
		PrintStream out;
		
		out = open(domain + "_foci.txt");
		
		int d, nPapers;
		nPapers = 0;
		for (int i = 0; i < nLines; ++i){
			split = lines[i].split("\t");
			nSplit = split.length;
			domains = "";
			// Collects the columns from 11 up to the third from last; the last two columns are
			// left out. The match is a substring test, so "Action" also matches
			// "Action.Execution".
			for (d = 11; d < nSplit - 2; ++d){
				domains += split[d] + "\t";
			}
			if (domains.indexOf(domain) == -1) continue;	// not this domain
			
			bmap = split[0];
			exp = split[10];
			// A new group starts when the paper id or the experiment changes, so each group's
			// lines must be adjacent in the input. Each group is written as a blank line plus two
			// header comment lines.
			if (!lastBmap.equals(bmap) || !lastExp.equals(exp)){
				author = split[1];
				subjects = split[2];
				out.println();
				out.println("// " + author);
				out.println("// Subjects=" + subjects);
				
				// A paper is counted only when column 0 changes between matching lines.
				if (!lastBmap.equals(bmap)) ++nPapers;
				
				lastBmap = bmap;
				lastExp = exp;
			}
			x = split[3];
			y = split[4];
			z = split[5];
			
			out.println(x + "\t" + y + "\t" + z);
			
		}
		close(out);
		
		
		System.out.println(domain + " papers " + nPapers);
	}
			
	
	/*
	 * take text copied+pasted from a table of papers & shrink it to one PubMed link per paper
	 */
	public static String parseShackman(String path){
		// Keeps the first line of each run of lines whose first token is the same. It writes that
		// token plus a link holding the second token, or only the token if there is no second one.
		String[] lines = StringUtilities.readLines(new File(path));
		String[] scan;
		
		String url1 = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=PubMed&list_uids=";
		String url2 = "&dopt=Abstract";
		
		String lastPaper = "";
		StringBuffer buff = new StringBuffer();
		
		for (int i = 0; i < lines.length; ++i){
			scan = StringUtilities.scan(lines[i]);
			
			if (scan.length >= 1 && !scan[0].equals(lastPaper)){
				lastPaper = scan[0];
				buff.append(scan[0] + "\t");
				if (scan.length >= 2) buff.append(url1 + scan[1] + url2);
				buff.append("\n");
			}
		}
		return buff.toString();
	}
	
	
	/*
	 * keeps one line per paper/experiment pair to reduce file size
	 */
	public static String condense(String name){
		// Keeps the first line of each run with the same integer pair in tokens 1 and 2. Lines
		// with fewer than three tokens or with non-integer ids are reported and dropped.
		String[] lines = StringUtilities.readLines(new File(name));
		
		StringBuffer buff = new StringBuffer();
		
		String[] scan;
		int lastPaperID = -1;
		int lastExpID = -1;
		int thisPaperID, thisExpID;
		for (int i = 0; i < lines.length; ++i){
			scan = StringUtilities.scan(lines[i]);
			if (scan.length < 3){
				System.out.println("Connectivity.condense line " + (i + 1) + " too few items: " + lines[i]);
				continue;
			}
			
			try {
				thisPaperID = Integer.parseInt(scan[1]);
			} catch(Exception e){
				System.out.println("Connectivity.condense line " + (i + 1) + " unable to parse: " + scan[1]);
				continue;
			}
			
			try {
				thisExpID = Integer.parseInt(scan[2]);
			} catch(Exception e){
				System.out.println("Connectivity.condense line " + (i + 1) + " unable to parse: " + scan[2]);
				continue;
			}
			
			if (lastPaperID != thisPaperID
					|| lastExpID != thisExpID){
				buff.append(lines[i]).append("\n");
				lastPaperID = thisPaperID;
				lastExpID = thisExpID;
			}
		}
		return buff.toString();
	}
	

	/*
	 * This will make a togglable workspace instead with the selcted methods
	 */
	public static String getWorkspaceFromSql(String name){
		// Reads query output whose first two tokens are the paper id and the experiment id. Each
		// run of equal paper ids becomes one paper element, and each change of experiment id
		// within it becomes one experiment entry.
		String[] lines = StringUtilities.readLines(new File(name));
		
		StringBuffer buff = new StringBuffer();
		String tab = "   ";
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE workspace SYSTEM \"http://www.workspace-dtd.example/DTDs/Workspace-1.0.dtd\">\n");
		buff.append("<workspace>\n");
		buff.append(tab).append("<color>\n");
		buff.append(tab).append(tab).append("<colorName>Black</colorName>\n");
		buff.append(tab).append(tab).append("<r>0</r>\n");
		buff.append(tab).append(tab).append("<g>0</g>\n");
		buff.append(tab).append(tab).append("<b>0</b>\n");
		buff.append(tab).append("</color>\n");
		buff.append(tab).append("\n");
		
		String[] scan;
		int lastPaperID = -1;
		int lastExpID = -1;
		int thisPaperID, thisExpID;
		for (int i = 0; i < lines.length; ++i){
			// Skips the row-count footer line.
			if (lines[i].indexOf("rows selected.") != -1)
				continue;
			
			scan = StringUtilities.scan(lines[i]);
			if (scan.length < 2)
				continue;
			
			try {
				// A non-numeric token becomes -1. Header and separator lines therefore give -1 for
				// both ids: they close any open paper and add nothing else.
				thisPaperID = Integer.parseInt(scan[0]);
			} catch(Exception e){
				thisPaperID = -1;
			}
			
			if (lastPaperID != thisPaperID){
				// close old
				if (lastPaperID != -1){
					buff.append(tab).append("</simplePaper>\n");
				}
				
				// start new
				lastPaperID = thisPaperID;
				// Resetting the experiment id makes sure the first experiment of every paper is
				// written, even if it repeats the previous paper's last id.
				lastExpID = -1;
				if (lastPaperID != -1){
					buff.append(tab).append("<simplePaper>\n");
					buff.append(tab).append(tab).append("<id>").append(lastPaperID).append("</id>\n");
					buff.append(tab).append(tab).append("<colorName>Black</colorName>\n");
					buff.append(tab).append(tab).append("<shape>Small Square</shape>\n");
					buff.append(tab).append(tab).append("<shown/>\n");
				}
			}
			
			try {
				thisExpID = Integer.parseInt(scan[1]);
			} catch(Exception e){
				thisExpID = -1;
			}
			if (lastExpID != thisExpID){
				lastExpID = thisExpID;
				buff.append(tab).append(tab).append("<simpleExperiment>\n");
				// The experiment name uses the raw token, not the parsed number.
				buff.append(tab).append(tab).append(tab).append("<name>ExpID=").append(scan[1]).append("</name>\n");
				buff.append(tab).append(tab).append(tab).append("<shown/>\n");
				buff.append(tab).append(tab).append("</simpleExperiment>\n");
			}
			
		}
		
		// Closes the paper still open after the last line.
		if (lastPaperID != -1)
			buff.append(tab).append("</simplePaper>\n");
		
		buff.append("</workspace>\n");
		return buff.toString();
	}
	
//	================================================
//	 ------------------------------------------------
//	================================================
	
	
	public static void splitLocations(String outputDir){
		// Writes each run of consecutive lines with the same first two tokens to
		// <outputDir>/<t0>_<t1>.txt, holding tokens 2 to 4 tab-separated. A group that appears
		// again later reopens and truncates its file.
		File f = new File(LOCATIONS_FILE);
		System.out.println("splitting " + f.getName());
		String[] lines = StringUtilities.readLines(f);
		int nLines = lines.length;
		PrintStream out;
		String[] result;
		
		String bmap = null;
		String exp = null;
		out = null;
		for (int i = 0; i < nLines; ++i){
			result = StringUtilities.scan(lines[i]);
			
			// Lines with fewer than five tokens are reported and skipped.
			if (result == null || result.length < 5){
				System.out.println("Error at line " + (i + 1) + ": " + lines[i]);
				continue;
			}
			
			// On the first line bmap is null, so equals is false and close receives null, which
			// close tolerates.
			if (!result[0].equals(bmap) || !result[1].equals(exp)){
				close(out);
				out = null;
			}
			
			if (out == null){
				bmap = result[0];
				exp = result[1];
				out = open(outputDir + "/" + bmap + "_" + exp + ".txt");
			}
			
			out.println(result[2] + "\t" +result[3] + "\t" + result[4]);
		}
			
	}
	
	
	/**
	 * Parses each line into paper, experiment and domain. The first three non-empty whitespace
	 * tokens fill those slots, and every later part is appended to the domain with a space. For
	 * example, "12 3 Action Execution" gives {"12", "3", "Action Execution"}. A line with fewer
	 * than three tokens leaves null slots.
	 */
	public static String[][] readDomains(){
		String[] lines = StringUtilities.readLines(new File(DOMAINS_FILE));
		String[][] database = new String[lines.length][3];
		
		String[] parts;
		int index, j;
		for (int i = 0; i < lines.length; ++i){
			parts = lines[i].split("\\s");
			index = 0;
			// Replaces the row allocated above, so every row starts with three nulls.
			database[i] = new String[3];
			for (j = 0; j < parts.length; ++j){
				if (index >= 3)	database[i][2] += " " + parts[j];
				else if (parts[j].length() > 0) database[i][index++] = parts[j];
			}
		}
		return database;
	}
	
	
	/**
	 * Counts papers with at least one experiment whose domain starts with the given name, so child
	 * domains count toward their parent. found resets when the paper id changes, so each run of a
	 * paper counts at most once.
	 */
	public static int countPapers(String domain){
		String[][] domains = readDomains();
		int nExp = domains.length;
		
		String lastPaper = "";
		boolean found = false;
		int count = 0;
		for (int i = 0; i < nExp; ++i){
			if (!lastPaper.equals(domains[i][0])){
				lastPaper = domains[i][0];
				found = false;
			}
			if (!found && domains[i][2].startsWith(domain)){
				found = true;
				++count;
				System.out.println("found " + domain + " in " + lastPaper);
			}
		}
		
		return count;
	}
	
	
	/**
	 * Adds 1 to every voxel of a (2*radius+1)^3 grid centred on f, with a spacing of 2 coordinate
	 * units; radius 0 touches only the voxel at f. It returns true if any grid point falls outside
	 * the array, while the points inside are still counted.
	 */
	private static boolean increment(NiftiImage nii, short[] image, Foci f, int radius){
		Foci near = new Foci();
		
		int vox = 2;
		boolean outOfBounds = false;
		int index;
		for (int x = -1*radius; x <= radius; ++x){
			for (int y = -1*radius; y <= radius; ++y){
				for (int z = -1*radius; z <= radius; ++z){
					near.x = f.x + x * vox;
					near.y = f.y + y * vox;
					near.z = f.z + z * vox;
					index = nii.getIndex(near);
					if (index >= 0 && index < image.length) image[index]++;
					else outOfBounds = true;
				}
			}
		}
		return outOfBounds;
	}
	
	
	public static void domainImages(){
		// Cumulative counting matches by prefix; skipOneFoci drops experiments with at most one
		// focus. Images are written under bdimage/.
		boolean cumulative = true;
		boolean skipOneFoci = true;
		String outputPath = "bdimage/";
		String fociPath = "./foci/";
		String imageName = "mask.nii";
		
		int radius = 0;
		
		// Domain names form a dot-separated hierarchy. With cumulative counting each name also
		// gathers every entry that starts with it; for example, "Action" includes
		// "Action.Execution.Speech".
		String[] domains = {
				"Action",
				"Action.Execution",
				"Action.Execution.Speech",
				"Action.Imagination",
				"Action.Inhibition",
				"Action.Motor Learning",
				"Action.Observation",
				"Action.Preparation",
				"Action.Rest",
				
				"Cognition",
				
			
				
				"Cognition.Attention",
				"Cognition.Language",
				"Cognition.Language.Orthography",
				"Cognition.Language.Phonology",
				"Cognition.Language.Semantics",
				
				"Cognition.Language.Speech",
				
				"Cognition.Language.Syntax",
				"Cognition.Memory",
				"Cognition.Memory.Explicit",
				"Cognition.Memory.Implicit",
				"Cognition.Memory.Working",
				"Cognition.Music",
				"Cognition.Reasoning",
				"Cognition.Soma",
				"Cognition.Space",
				"Cognition.Time",
				
				"Emotion",
				"Emotion.Anger",
				"Emotion.Anxiety",
				"Emotion.Disgust",
				"Emotion.Fear",
				"Emotion.Happiness",
				"Emotion.Sadness",
				
				"Interoception",
				"Interoception.Air-Hunger",
				"Interoception.Bladder",
				"Interoception.Hunger",
				"Interoception.Sexuality",
				"Interoception.Thermoregulation",
				"Interoception.Thirst",
				
				"Perception",
				"Perception.Audition",
				"Perception.Gustation",
				"Perception.Olfaction",
				"Perception.Somesthesis",
				"Perception.Somesthesis.Pain",
				"Perception.Vision",
				"Perception.Vision.Color",
				"Perception.Vision.Motion",
				"Perception.Vision.Shape",
				
				"Pharmacology",
				"Pharmacology.Alcohol",
				"Pharmacology.Marijuana"
		};

		// Creates ./foci/ and fills it from LOCATIONS_FILE through splitLocations only when the
		// directory is empty. Any exception raised here is ignored.
		try {
			File fociDir = new File(fociPath);
			if (!fociDir.exists()) fociDir.mkdir();
			String[] names = fociDir.list();
			if (names.length == 0)
				VoxelTblSql.splitLocations(fociPath);
		} catch(Exception e){ }
		
		// mask.nii supplies the geometry for every domain image.
		NiftiImage nii = NiftiImage.readNiftiImage(imageName);
		
		
		
		String[][] domainList = readDomains();
		
		// Diagnostics are collected as newline-joined text and printed once after all domains.
		String outOfBounds = "\n";
		String doesntExist = "\n";
		String oneFoci = "\n";
		
		System.out.println(domains.length + " domains, " + domainList.length + " in domain list");
		if (cumulative) System.out.println("using cumulative counts");
		else System.out.println("using non-cumulative counts");
		if (skipOneFoci){
			System.out.println("skipping experiments with one foci");
		} else System.out.println("including experiments with one foci");
		System.out.println();
		
		Foci f;
		
		NiftiImage tally;
		File file;
		int foci;
		FociList list;
		boolean ooBounds;
		
		int nFoci;
		int sum;	// measured in experiments, not foci
		short max;
		short[] image;
		for (int d = 0; d < domains.length; ++d){
			String domain = domains[d];
			// Each domain gets its own short-typed copy of the template, with its voxels cleared
			// to zero.
			tally = new NiftiImage(nii);
			tally.setDataType((short)4);	// short data
			tally.setDescription(domain + " tally image");
			
			image = tally.getShortImage();
			for (int i = 0; i < image.length; ++i) image[i] = 0;
			
			// count experiments
			sum = 0;
			// sum counts matching experiments even when their foci file is missing or skipped, so
			// it can exceed the number of experiments that added to the image.
			for (int i = 0; i < domainList.length; ++i){
				
				if ((cumulative && domainList[i][2].startsWith(domain)) ||
				(!cumulative && domainList[i][2].equals(domain))){
					++sum;
					// The file names match those splitLocations writes: paper id, underscore,
					// experiment id.
					file = new File(fociPath + domainList[i][0] + "_" + domainList[i][1] + ".txt");
					if (!file.exists()) doesntExist += "\n" + file.getName() + " doesn't exist";
					else {
						list = new FociList();
						list.read(file);
						nFoci = list.size();
						if (nFoci <= 1 && skipOneFoci){
							oneFoci += "\n" + file.getName() + " has " + nFoci + " foci";
							continue;
						}
						// Every focus adds 1 at its voxel, so voxel values count foci, not
						// experiments.
						for (foci = 0; foci < nFoci; ++foci){
							f = list.getFoci(foci);
							ooBounds = increment(tally, image, f, radius);
							if (ooBounds) outOfBounds += "\n" + file.getName() + " " + f + " out of bounds";
						}
					}

				}
			}
			System.out.println(domain + ": " + sum + " experiments");
			
			
			
			// The largest count is stored as the header maximum before saving
			// bdimage/<domain>.nii.
			max = Short.MIN_VALUE;
			for (int i = 0; i < image.length; ++i)
				if (image[i] > max) max = image[i];
			tally.setMax(max);
			tally.setImage(image);
			
			tally.save(outputPath + domain + ".nii");
		}
		
		// The one-focus list is built but printed only when this flag is true.
		boolean printOneFoci = false;
		if (printOneFoci) System.out.println(oneFoci);
		System.out.println(doesntExist);
		System.out.println(outOfBounds);
	}
	
	
	/**
	 * For every NIfTI file in the component directory, it scores each NIfTI file in the domain
	 * directory and prints one score per pair under the component's name. Domain images are read
	 * again for every component.
	 */
	public static void getComponentBehaviors(String componentPath, String domainPath){
		File[] components = new File(componentPath).listFiles();
		File[] domains = new File(domainPath).listFiles();

		
		String path;
		NiftiImage component;
		NiftiImage domain;
		double compare;
		for (int i = 0; i < components.length; ++i){
			path = components[i].getAbsolutePath();
			if (NiftiImage.hasExtension(path)){
				component = NiftiImage.readNiftiImage(path);
				System.out.println("\n -- " + components[i].getName());

				for (int j = 0; j < domains.length; ++j){
					path = domains[j].getAbsolutePath();
					if (NiftiImage.hasExtension(path)){
						domain = NiftiImage.readNiftiImage(path);
						compare = compareImages(component, domain);
						System.out.println(compare + " " + domains[j].getName());
					}
				}
			
			}
		}
		
	}
	
	/**
	 * multiply the PCA component by the number of times there was a foci at that voxel
	 */
	public static double compareImages(NiftiImage pca, NiftiImage domain){
		// Expects the component as float data and the domain as short data. Only non-negative
		// component values contribute; for example, values (0.5, -1.2, 2.0) with counts (4, 7, 1)
		// give 0.5*4 + 2.0*1 = 4.0.
		float[] partial = pca.getFloatImage();
		short[] counts = domain.getShortImage();
		
		int nVoxels = pca.getVoxelCount();
		// A mismatch returns 0, so a score of 0 can also mean the two images differ in size.
		if (domain.getVoxelCount() != nVoxels){
			System.err.println("Connectivity.compareImages - different voxel sizes: " + domain.getVoxelCount() + " " + nVoxels);
			return 0;
		}
		
		float f;
		double sum = 0;
		for (int i = 0; i < nVoxels; ++i){
			if (partial[i] < 0) continue;
			f = partial[i] * counts[i];
			sum += f;
		}
		
		return sum;
	}
	
	
	/**
	 * reads 4x4 matrices from two files in the same order, prints mat1 * inverse(mat2) for each study,
	 * then the sum and averages
	 */
	public static void matrixAngie(String file1, String file2){
		// Line i of one file is paired with line i of the other; the loop runs over the first
		// file's line count.
		String[] lines1 = StringUtilities.readLines(new File(file1));
		String[] lines2 = StringUtilities.readLines(new File(file2));
		int size = lines1.length;
		
		// assume file 1 size = file 2 size
		int i, j, k;
		
		String study = null;
		float[][] mat1 = new float[4][];
		float[][] mat2 = new float[4][];
		float[][] averageProduct = new float[4][];
		float[][] average1 = new float[4][];
		float[][] average2 = new float[4][];
		
		int row = 0;
		int matrixTally = 0;
		
		// initialize
		for (i = 0; i < 4; ++i){
			average1[i] = new float[4];
			average2[i] = new float[4];
			averageProduct[i] = new float[4];
			for (j = 0; j < 4; ++j){
				average1[i][j] = 0;
				average2[i][j] = 0;
				averageProduct[i][j] = 0;
			}
		}
		
		String[] parts1, parts2;
		int nParts;
		
		float[][] inverse;
		float[][] product;
		
		
		// A line with one token sets the current study name, and a line with four tokens adds a
		// row to both matrices; empty lines and other token counts are ignored. Lines whose token
		// counts differ between the files are reported and skipped. After four rows the pair is
		// processed and the row counter resets.
		for (i = 0; i < size; ++i){
			parts1 = lines1[i].split("\\s", 0);
			parts2 = lines2[i].split("\\s", 0);
			
			parts1 = StringUtilities.removeEmpty(parts1);
			parts2 = StringUtilities.removeEmpty(parts2);
			
			if (parts1.length != parts2.length){
				System.out.println("files don't match up:\n" + lines1[i] + "\n" + lines2[i]);
				continue;
			}
			nParts = parts1.length;
			if (nParts == 0) continue;
			
			if (nParts == 1) study = parts1[0];
			else {
				if (nParts == 4){
					mat1[row] = new float[4];
					mat2[row] = new float[4];
					for (j = 0; j < 4; ++j){
						mat1[row][j] = Float.parseFloat(parts1[j]);
						mat2[row][j] = Float.parseFloat(parts2[j]);
					}
					++row;
				}
				if (row >= 4){
					// Each study's result is mat1 multiplied by the inverse of mat2, in that
					// order.
					inverse = MatrixTools.inverse(mat2);
					product = MatrixTools.multiply(mat1, inverse);
					
					System.out.println("\n" + study);
					MatrixTools.print(product);
					
					// accumulate sums
					for (j = 0; j < 4; ++j){
						for (k = 0; k < 4; ++k){
							average1[j][k] += mat1[j][k];
							average2[j][k] += mat2[j][k];
							averageProduct[j][k] += product[j][k];
						}
					}
					
					++matrixTally;
					row = 0;
				}			
			}
		}
		
		// These sums are printed before the division below.
		System.out.println("\nsum: (" + matrixTally + ")");
			MatrixTools.print(averageProduct);
		
		// With no complete matrix, matrixTally is 0 and float division gives NaN in every cell.
		for (i = 0; i < 4; ++i){
			for (j = 0; j < 4; ++j){
				average1[i][j] = average1[i][j]/matrixTally;
				average2[i][j] = average2[i][j]/matrixTally;
				averageProduct[i][j] = averageProduct[i][j]/matrixTally;
			}
		}
		
		System.out.println("\naverage:");
			MatrixTools.print(averageProduct);
			
		System.out.println("\naverage " + file1 + ":");
			MatrixTools.print(average1);
			
		System.out.println("\naverage " + file2 + ":");
			MatrixTools.print(average2);
		
	}
	
}
