/*
 * Command-line toolkit for neuroimaging coordinate data: main reads a flag and dispatches to one
 * static routine. The routines convert between NIfTI images and text matrices, build SQL queries
 * from image voxels or grid cells, and turn sorted query results into an XML workspace. Others
 * split and tally coordinate lists into per-domain count images, or compare those images with
 * component images. Routines share state only through the static file names, and the split flag
 * can change LOCATIONS_FILE. Some feed one another: splitLocations writes the per-experiment foci
 * files that domainImages reads, readDomains supplies the experiment list for domainImages and
 * countPapers, and getSqlString orders its rows as getWorkspaceFromSql expects.
 */
package org.vallavik.other;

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

public class Connectivity
{
	/**
	 * Command-line flags compared in main with equals. The two MNI flags pick the mni_ coordinate
	 * columns and the two VBM flags pick range queries in getSqlString.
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
	 * Whitespace-delimited experiment list read by readDomains, resolved against the working
	 * directory.
	 */
	public static String DOMAINS_FILE = "bd_list_03dec2007.txt";
	/**
	 * Coordinate list read by splitLocations; not final, because the split flag replaces it with
	 * args[1] before splitting.
	 */
	public static String LOCATIONS_FILE = "locations_25aug2009.txt";
	
	public static void
	main(String[] args)
	{
		// Flags are matched in order, and any unmatched flag falls through to usage. Most branches
		// read args[1] and args[2] directly, so those arguments must be present.
		if (args.length < 1) { usage(); return; }
		
		String flag = args[0];
		
		if (flag.equals("-condense")) {
			// Both text branches write the result next to the input, adding _out.xls to the full
			// name, e.g. list.txt becomes list.txt_out.xls.
			String data = condense(args[1]);
			File out = new File(args[1]+"_out.xls");
			StringUtilities.writeLines(out, data);
			return;
		}
		if (flag.equals("-pemberton")) {
			String data = parseShackman(args[1]);
			File out = new File(args[1]+"_out.xls");
			StringUtilities.writeLines(out, data);
			return;
		}
		if (flag.equals("-matrix")) {
			matrixAngie(args[1], args[2]);
			return;
		}
		if (flag.equals("-paradigm")) {
			int width = 3;
			// The grid width comes from the second argument here but the first in -ROISQL; a
			// missing or non-numeric value keeps 3.
			try { width = Integer.parseInt(args[2]); }
			catch (Exception failed) { System.out.println("defaulting to 3"); }
			paradigmToDatabase(args[1], width);
			return;
		}
		if (flag.equals("-ROISQL")) {
			int width = 3;
			try { width = Integer.parseInt(args[1]); }
			catch (Exception failed) { System.out.println("defaulting to 3"); }
			generateRegionSQL(width, args[2]);
			return;
		}
		
		if (flag.equals("-domainALE")) {
			domainToGingerALE(args[1], args[2]);
			return;
		}
		
		if (flag.equals(FLAG_MATLAB_TO_NII)) {
			if (args.length < 3) {
				System.err.println("matlabToNii usage: " +
					"<matlab data> <example NIfTI image> <optional #images to extract>");
				return;
				}
			String count = "1";
			// The optional fourth argument is passed as text and parsed in matlabToNii, so a
			// non-numeric count throws there.
			if (args.length > 3) count = args[3];
			matlabToNii(args[1], args[2], count);
			return;
			}
			
		if (flag.equals(FLAG_NII_TO_MATLAB)) {
			if (args.length < 2) {
				System.err.println("niiToMatlab usage: path to directory of images");
				return;
				}
			File f = new File(args[1]);
			// niiToMatlab calls listFiles, which returns null for a non-directory, so this check
			// must come first.
			if (!f.isDirectory()) {
				System.err.println("niiToMatlab requires a directory of images");
				return;
				}
			niiToMatlab(f);
			return;
			}
		
		if (flag.equals(FLAG_NII_TO_WORK) || flag.equals(FLAG_MNI_TO_WORK) ||
			flag.equals(FLAG_NII_TO_WORK_VBM) || flag.equals(FLAG_MNI_TO_WORK_VBM)) {
			// Each argument is handled on its own: an image becomes a .sql file beside it, and a
			// .txt or .lst query result becomes a .work file, so one call can do both steps.
			for (int i = 1; i < args.length; i++) {
				String name = args[i];
				if (NiftiImage.hasExtension(name)) {
					// MNI flags select the mni_x, mni_y and mni_z columns; VBM flags select
					// half-open range matching instead of exact equality.
					boolean mni = flag.equals(FLAG_MNI_TO_WORK) || flag.equals(FLAG_MNI_TO_WORK_VBM);
					boolean vbm = flag.equals(FLAG_NII_TO_WORK_VBM) || flag.equals(FLAG_MNI_TO_WORK_VBM);
					String sql = getSqlString(name, mni, vbm);
					String prefix = NiftiImage.removeExtension(name);
					File out = new File(prefix+".sql");
					StringUtilities.writeLines(out, new String[] {sql});
					}
				if (name.endsWith(".txt") || name.endsWith(".lst")) {
					String work = getWorkspaceFromSql(name);
					// Drops the four-character extension, e.g. result.txt becomes result.work.
					File out = new File(name.substring(0, name.length()-4)+".work");
					StringUtilities.writeLines(out, new String[] {work});
					}
				}
		
			return;
			}
		
		if (flag.equals(FLAG_SPLIT_LOCATION)) {
			// Sets the shared static first, because splitLocations reads LOCATIONS_FILE instead of
			// taking the input as a parameter.
			LOCATIONS_FILE = args[1];
			splitLocations(args[2]);
			return;
			}
			
		if (flag.equals(FLAG_BD_IMAGES)) {
			domainImages();
			return;
			}
		
		if (flag.equals(FLAG_BD_COMPONENTS)) {
			if (args.length < 3) {
				System.err.println("behavioral components usage: <pca dir> <behavioral dir>");
				return;
				}
			getComponentBehaviors(args[1], args[2]);
			return;
			}
			
		usage();
		}
		
	/**
	 * Lists only five of the flags; the others are reached only by their strings in main.
	 */
	private static void
	usage()
	{
		System.err.println("org.vallavik.other.Connectivity usage:");
		System.err.print("\t"+FLAG_NII_TO_MATLAB+":\t");
		System.err.println("converts a directory of NIfTI images into a matlab matrix");
		System.err.print("\t"+FLAG_MATLAB_TO_NII+":\t");
		System.err.println("converts matlab output into a number of NIfTI images");
		System.err.print("\t"+FLAG_NII_TO_WORK+":\t");
		System.err.println("converts NIfTI image to a SQL statement & SQL results into a Sleuth workspace");
		System.err.print("\t"+FLAG_BD_IMAGES+":\t");
		System.err.println("reads behavioral domains & locations, creates an image per domain");
		System.err.print("\t"+FLAG_BD_COMPONENTS+":\t");
		System.err.println("compares behavioral domain images to the PCA results");
		}
		
	/**
		Wrapper to catch exceptions.
	*/
	private static PrintStream
	open(String path)
	{
		// Returns null when the file cannot be created; FileOutputStream truncates an existing
		// file, so each call starts the output afresh.
		try {
			File f = new File(path);
			FileOutputStream fout = new FileOutputStream(f);
			PrintStream out = new PrintStream(fout);
			return out;
			}
		catch (Exception e) {
			return null;
			}
		}

	private static void
	close(PrintStream out)
	{
		// Any exception, including the NullPointerException from a null stream, is swallowed, so
		// callers may pass the result of a failed open or the initial null in splitLocations.
		try {
			out.flush();
			out.close();
			}
		catch (Exception e) {}
		}

	public static void
	niiToMatlab(File f)
	{
		// Files are chosen by ExtensionFilter with .nii, and each image becomes one output line.
		File[] files = f.listFiles(new ExtensionFilter(".nii"));
		int nFiles = files.length;
		
		// Each stage catches OutOfMemoryError separately and returns, so the printed message shows
		// which stage and which file ran out; lines already printed stay complete.
		for (int i = 0; i < nFiles; i++) {
			StringBuffer buff;
			try { buff = new StringBuffer(); }
			catch (OutOfMemoryError oom) {
				System.out.println("new StringBuffer #"+i);
				return;
				}

			//////////////////////////////////////////
			// Must be big image if it breaks here! //
			//////////////////////////////////////////

			NiftiImage nii;
			try { nii = NiftiImage.readNiftiImage(files[i]); }
			catch (OutOfMemoryError oom) {
				System.out.println("read image #"+i+" "+files[i].getName());
				return;
				}

			try { niiToString(nii, buff); }
			catch (OutOfMemoryError oom) {
				System.out.println("niiToString #"+i);
				return;
				}

			// Progress goes to standard error so standard output holds only the matrix, one image
			// per line of space-separated voxel values.
			System.err.println((i+1)+" of "+nFiles);
			System.out.println(buff.toString());
			}
		}

	private static void
	niiToString(NiftiImage nii, StringBuffer buff)
	{
		// Only codes 4 and 16 are converted; any other type appends nothing, so that image yields
		// an empty line.
		int dataType = nii.getDataType();
		
		switch (dataType) {
			case 4: { // signed short
				short[] imageS = nii.getShortImage();
				for (int i = 0; i < imageS.length; i++)
					buff.append(imageS[i]+" ");
				break;
				}

			case 16: { // float
				float[] imageF = nii.getFloatImage();
				for (int i = 0; i < imageF.length; i++)
					buff.append(imageF[i]+" ");
				break;
				}
				
			default:
				System.err.println("Connectivity.niiToString - robin forgot to add that data type");
				break;
			}
		}

	public static void
	matlabToNii(String one, String two, String count)
	{
		String s;
		String data;
		String image;

		// The arguments may come in either order: whichever has a NIfTI extension is the template
		// and the other is the data file.
		if (NiftiImage.hasExtension(one)) {
			data = two;
			image = one;
			}
		else if (NiftiImage.hasExtension(two)) {
			image = two;
			data = one;
			}
		else {
			System.err.println("Connectivity.matlabToNii - no NIfTI image found: "+one+", "+two);
			return;
			}
			
		NiftiImage nii = NiftiImage.readNiftiImage(image);
		int nVoxels = nii.getVoxelCount();
		// One buffer is reused for every output image; its values are overwritten voxel by voxel
		// before each save.
		float[] voxels = new float[nVoxels];
		s = "";
		byte[] b = new byte[1];
		int outputCount = Integer.parseInt(count);
		DataInputStream dis = null;
		
		boolean okay = true;
		try { dis = new DataInputStream(new FileInputStream(data)); }
		catch (Exception e) {
			okay = false;
			e.printStackTrace();
			}
			
		// okay is false only when the data file failed to open, which skips all output; dis then
		// stays null and the close at the end throws inside its catch.
		for (int imageIndex = 0; imageIndex < outputCount && okay; imageIndex++) {
			// min and max start at 0, so the recorded range always includes zero; e.g. values 2 to
			// 5 give a range of 0 to 5.
			float max = 0, min = 0;
			for (int voxIndex = 0; voxIndex < nVoxels; voxIndex++) {
				boolean hasData = false;
				char c = 'q';
				s = "";
				// Read one space-separated value.
				while (true) {
					// Leading spaces are appended too, but Float.parseFloat trims them. After
					// data, only the space character ends a value, so line breaks between values
					// are not separators. At end of file the loop stops with what was read, and an
					// empty token makes parseFloat throw, so the file must hold at least nVoxels
					// times count values.
					try { if (dis.read(b, 0, 1) < 0) break; }
					catch (Exception e) { e.printStackTrace(); break; }
					c = (char) b[0];
					s = s + c;
					if (c != ' ') { hasData = true; continue; }
					if (hasData) break;
					}
				float f = Float.parseFloat(s);
				if (f > max) max = f;
				if (f < min) min = f;
					
				voxels[voxIndex] = f;
				}
			// Each image copies the template header, is forced to float type 16 and is saved as
			// matlab_output_1.nii, matlab_output_2.nii and so on in the working directory.
			NiftiImage copy = new NiftiImage(nii);
			copy.setDataType((short) 16);
			copy.setImage(voxels);
			copy.setMinMax(min, max);
			copy.save("matlab_output_"+(imageIndex+1)+".nii");
			}
		
		try { dis.close(); }
		catch (Exception e) {}
		}
	
	public static String
	getSqlString(String name, boolean mni, boolean vbm)
	{
		// Upper bound on voxel clauses per select; larger lists are split into batches joined by
		// union.
		final int maxLength = 31998;
		NiftiImage nii = NiftiImage.readNiftiImage(name);
		
		// Voxel size is rounded up, and VBM range clauses use it as the cube edge, so e.g. 1.5
		// becomes 2.
		int width = (int) Math.ceil(nii.getVoxelSize());
		System.out.print("Connectivity.getSqlString: voxel size="+width+", ");
		
		if (vbm) System.out.print("VBM, ");
		else System.out.print("Functional, ");
		
		if (mni) System.out.println("MNI");
		else System.out.println("Renvarel");
		
		if (width > 1)
			System.out.println("Connectivity.getSqlString: does not this support voxel size!");
		int count = 0;
		// Only non-zero voxels become clauses; an image with none gives zero batches and an empty
		// string.
		FociList list = nii.getNonZeroVoxelList();
		int voxelCount = list.getSize();
		
		//////////////////////////////////////////////////////////////////////
		// Might generate a single statement that is too long the way I do. //
		//////////////////////////////////////////////////////////////////////
		int batches = (int) Math.ceil((float) voxelCount / maxLength);
		// Presizes the buffer to the first power of two at or above the voxel count, times 32
		// characters, e.g. 1000 voxels give 1024 × 32 = 32768. This only sets the initial
		// capacity; the buffer still grows as needed.
		int power = 2; while (power < voxelCount) power *= 2; power *= 32;
		StringBuffer buff = new StringBuffer(power);
		
		// Only the functional query aliases voxel_tbl as v, so only it prefixes columns.
		String pre = "";
		if (!vbm) pre = "v."; // Table alias.
				
		String x = "x";
		String y = "y";
		String z = "z";
		if (mni) {
			x = "mni_x"; y = "mni_y"; z = "mni_z";
			}
		else if (vbm) { x = "x"; y = "y"; z = "z"; }

		// Example: 70000 voxels give ceil(70000/31998) = 3 selects, covering indexes 0–31997,
		// 31998–63995 and 63996–69999.
		for (int b = 0; b < batches; b++) {
			// Distinct, since rounding can map several locations to the same voxel.
			if (vbm) buff.append("select distinct paper_id, experiment_id, location_id from voxel_tbl where\n");
			else buff.append("select distinct v.paper_id, v.experiment_id, v.loc_id from voxel_tbl v where\n");
			for (int i = 0; i < maxLength; i++) {
				int index = b*maxLength + i;
				if (index >= voxelCount) break;
				if (i != 0) buff.append(" OR");
				Foci f = list.get(index);
				
				// Round to whole coordinates.
				if (mni || !vbm) {
					// Rounding writes back into the Foci taken from the list; non-MNI VBM
					// coordinates stay fractional because they are matched by range.
					f.x = Math.round(f.x);
					f.y = Math.round(f.y);
					f.z = Math.round(f.z);
					}
				
				buff.append(" (");
				// VBM matches a half-open cube [f, f+width) on each axis, e.g. x 10 with width 1
				// matches 10 ≤ x < 11; the other mode needs exact equality.
				if (vbm) {
					buff.append(" "+pre+x+" >= "+f.x+" AND");
					buff.append(" "+pre+x+" < "+(f.x+width)+" AND");
					buff.append(" "+pre+y+" >= "+f.y+" AND");
					buff.append(" "+pre+y+" < "+(f.y+width) +" AND");
					buff.append(" "+pre+z+" >= "+f.z+" AND");
					buff.append(" "+pre+z+" < "+(f.z+width));
					}
				else {
					buff.append(" "+pre+x+" = "+f.x+" AND");
					buff.append(" "+pre+y+" = "+f.y+" AND");
					buff.append(" "+pre+z+" = "+f.z);
					}
				buff.append(" )\n");
				count++;
				}
			// Batches are joined by union, and only the last ends with order by 1, 2, which sorts
			// by paper then experiment as getWorkspaceFromSql expects.
			if (b < batches-1) buff.append("union\n");
			else {
				buff.append("order by 1, 2;");
				}
			}
		System.out.println(count+" voxels in "+name+" in "+batches+" pieces");
		return buff.toString(); // Don't need to write to file.
		}	

	/**
		Reads a tab-delimited list of paradigms and coordinates and creates a
		new NIfTI image with a list of the paradigms that contributed to each voxel.
	*/
	public static void
	paradigmToDatabase(String path, int width)
	{
		// Template read from the working directory; its short voxel array is cleared and then
		// reused as a label image.
		NiftiImage nii = NiftiImage.readNiftiImage("renvarel.nii");
		int nVoxels = nii.getVoxelCount();
		short[] image = nii.getShortImage();
		for (int i = 0; i < image.length; i++)
			image[i] = 0;
		
		// list maps each label value to a tab-joined set of paradigm names, and the label stored
		// in a voxel is that set's index.
		ArrayList<String> list = new ArrayList<String>();
		list.add("*"); // zero is no data
		String[] lines = StringUtilities.readLines(new File(path));
		ArrayList<String> all = new ArrayList<String>();
		
		Foci f = new Foci();
		// Starts at 1 to skip a header line. In each line the last three tab fields are x, y and
		// z, and every earlier field is a paradigm name.
		for (int i = 1; i < lines.length; i++) {
			String[] split = lines[i].split("\t");
			int nSplit = split.length;
			try {
				f.x = Float.parseFloat(split[nSplit-3]);
				f.y = Float.parseFloat(split[nSplit-2]);
				f.z = Float.parseFloat(split[nSplit-1]);
				}
			catch (Exception e) { e.printStackTrace(); }
			// Coordinates outside the template give an index outside the array, and the line is
			// dropped.
			int imageIndex = nii.getIndex(f);
			if (imageIndex < 0 || imageIndex >= nVoxels) continue;
			String paradigmString = "";
			if (image[imageIndex] != 0)
				paradigmString = list.get(image[imageIndex]);
			// Merges this line's paradigms into the voxel's current set, skipping names already
			// present. Example: the voxel has label 2, which is A followed by a tab, and the line
			// lists B and A. The set becomes A tab B tab, which gets a new label if unseen.
			String[] paradigms = paradigmString.split("\t");
			for (int j = 0; j < nSplit-3; j++) {
				boolean found = false;
				for (int k = 0; k < paradigms.length; k++) {
					if (split[j].equals(paradigms[k])) { found = true; break; }
					}
				if (!found) paradigmString += split[j]+"\t";
				}
			for (int j = 0; j < nSplit-3; j++)
				if (all.indexOf(split[j]) == -1) all.add(split[j]);
			// Equal sets share a label; order matters, so A-then-B and B-then-A get different
			// labels.
			int labelIndex = list.indexOf(paradigmString);
			if (labelIndex == -1) {
				labelIndex = list.size();
				list.add(labelIndex, paradigmString);
				}
			image[imageIndex] = (short) labelIndex;
			}
		/////////////////////////
		// Show all paradigms. //
		/////////////////////////
		for (int i = 0; i < all.size(); i++) System.out.println(all.get(i));
		
		//////////////////////////////////////////////////////
		// Write out the list of image to paradigm mapping. //
		//////////////////////////////////////////////////////
		String labels = "";
		for (int i = 0; i < list.size(); i++)
			labels += list.get(i)+"\n";
		nii.setExtension(labels);
		
		nii.save("paradigm.nii");
		
		Database db = new Database();
		db.ProbabilisticDatabase = true;
		db.load(nii);
		for (int i = 0; i < nVoxels; i++) {
			}
		}
	
	/**
		Get the VallaVik.org experiment IDs of the datapoints that are within
		the squares of a 3D grid.
	*/
	public static void
	generateRegionSQL(int size, String output)
	{
		PrintStream out = open(output);
		
		String imageName = "Colin27_bigger.nii";

		///////////////////////////////////
		// Find the bounds of the grid. //
		///////////////////////////////////
		NiftiImage nii = NiftiImage.readNiftiImage(imageName);
		// The template must hold byte voxels; a null array ends the method before any query is
		// printed.
		byte[] image = nii.getByteImage();
		if (image == null) {
			System.out.println("unable to get image array out of "+imageName);
			return;
			}
		float[] min = nii.getMinXYZ();
		float[] max = nii.getMaxXYZ();
		
		// Bounds are snapped outward to multiples of 5 with one extra step of 5, e.g. min x -72.3
		// → round(-14.46) = -14 → -75, and max x 68.1 → 14 → 75.
		min[0] = (Math.round(min[0]/5) - 1) * 5;
		min[1] = (Math.round(min[1]/5) - 1) * 5;
		min[2] = (Math.round(min[2]/5) - 1) * 5;
		max[0] = (Math.round(max[0]/5) + 1) * 5;
		max[1] = (Math.round(max[1]/5) + 1) * 5;
		max[2] = (Math.round(max[2]/5) + 1) * 5;
		
		String foci = "select count(x_translated) from experiment_tbl e, table(e.location_column) l where ";
		String paper = "select count(distinct e.paper_id) from experiment_tbl e, table(e.location_column) l where ";
		String paradigm = "select count(distinct pc.name) "+
		"from experiment_tbl e, table(e.paradigm_class_column) pc "+
		"where e.paper_id in (select e.paper_id from experiment_tbl e, table(e.location_column) l where ";
		// The query kind is chosen from the output file name: foci counts, distinct paper counts
		// or distinct paradigm counts, defaulting to foci.
		String prefix = foci;
		
		if (output.indexOf("foci") != -1) prefix = foci;
		else if (output.indexOf("paper") != -1) prefix = paper;
		else if (output.indexOf("paradigm") != -1) prefix = paradigm;
		else { System.out.println("defaulting to foci"); }
		
		// Each (i, j, k) is the upper corner of a cell covering [i-size, i) on each axis, matching
		// the < bound in the printed SQL.
		for (int i = (int) min[0]; i <= max[0]; i += size) {
			for (int j = (int) min[1]; j <= max[1]; j += size) {
				for (int k = (int) min[2]; k <= max[2]; k += size) {
					
					////////////////////////////////////////////////////////////////////////
					// Need to check each voxel before I can decide whether to submit it. //
					////////////////////////////////////////////////////////////////////////
					boolean nonZero = false;
					for (int a = i-size; a < i && !nonZero; a++) {
						for (int b = j-size; b < j && !nonZero; b++) {
							for (int c = k-size; c < k && !nonZero; c++) {
								try {
									// getIndex takes integer coordinates; indexes outside the byte
									// array count as empty, so cells at the edge of the bounds are
									// still tested.
									int index = nii.getIndex(a,b,c);
									if (index < 0 || index >= image.length) {
										continue;
										}
									if (image[index] != 0) nonZero = true;
									}
								catch (Exception e) { e.printStackTrace(); };
								}
							}
						}
					// Cells with no non-zero template voxel print no query.
					if (!nonZero) continue;
					
					out.print(prefix);
					out.print("l.x_translated >= "+(i-size)+" and l.x_translated < "+i+" and ");
					out.print("l.y_translated >= "+(j-size)+" and l.y_translated < "+j+" and ");
					// Only the paradigm prefix opens a sub-select, so only it needs the closing
					// parenthesis; the identity comparison holds because prefix was assigned that
					// same string object.
					out.print("l.z_translated >= "+(k-size)+" and l.z_translated < "+k+(prefix == paradigm ? ")" : "")+"\n");
					}
				}
			}
		close(out);
		}
	
	/**
		Get all the foci from a particular behavioral domain.
		
		@param input the file with all of the datapoints
		@param domain one of the available behavioral domains
		
		@return nothing, write the foci to a file.
	*/
	public static void
	domainToGingerALE(String input, String domain)
	{
		String lastBmap, lastExp;
		
		// Input columns are 0 paper key, 1 author, 2 subjects, 3–5 coordinates and 10 experiment,
		// with domain labels from 11 up to index nSplit-3.
		String[] lines = StringUtilities.readLines(new File(input));
		int nLines = lines.length;
		PrintStream out = open(domain+"_foci.txt");
		
		lastBmap = ""; lastExp = "";
		int nPapers = 0;
		
		for (int i = 0; i < nLines; i++) {
			String[] split = lines[i].split("\t");
			int nSplit = split.length;
			String domains = "";
			for (int d = 11; d < nSplit-2; d++)
				domains += split[d]+"\t";
			// Matching is a substring test on the tab-joined labels, so a parent name such as
			// Emotion also matches Emotion.Fear rows.
			if (domains.indexOf(domain) == -1) continue;
			
			// Is this a new experiment?
			String bmap = split[0];
			String exp = split[10];
			// Rows must be grouped by paper and experiment: a header with author and subject count
			// is written each time either key changes, and the paper tally grows only when the
			// paper key changes.
			if (!lastBmap.equals(bmap) || !lastExp.equals(exp)) {
				String author = split[1];
				String subjects = split[2];
				out.println();
				out.println("// "+author);
				out.println("// Subjects="+subjects);
				if (!lastBmap.equals(bmap)) nPapers++;
				lastBmap = bmap;
				lastExp = exp;
				}	
			String x = split[3];
			String y = split[4];
			String z = split[5];
			out.println(x+"\t"+y+"\t"+z);
			}
		close(out);
		System.out.println(domain+" papers "+nPapers);
		}
		
	public static String
	parseShackman(String path)
	{
		String[] lines = StringUtilities.readLines(new File(path));
			
		String url1 = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?cmd=Retrieve&db=PubMed&list_uids=";
		String url2 = "&dopt=Abstract";
			
		String lastPaper = "";
			
		StringBuffer buff = new StringBuffer();
		// Keeps the first line of each run sharing a first token. It writes that token, a tab and,
		// when a second token exists, that token wrapped between url1 and url2.
		for (int i = 0; i < lines.length; i++) {
			String[] scan = StringUtilities.scan(lines[i]);
			if (scan.length < 1) continue;
			if (scan[0].equals(lastPaper)) continue;
			lastPaper = scan[0];
			buff.append(scan[0]+"\t");
			if (scan.length >= 2) buff.append(url1+scan[1]+url2);
			buff.append("\n");
			}
		
		return buff.toString();
		}
		
	public static String
	condense(String name)
	{
		String[] lines = StringUtilities.readLines(new File(name));
				
		StringBuffer buff = new StringBuffer();
		
		/////////////////////////////
		// Just a filler numbers.. //
		/////////////////////////////
		int lastPaperID = -1;
		int lastExpID = -1;
		
		// Keeps only the first line of each consecutive run with the same paper ID and experiment
		// ID from tokens 1 and 2, so input must be sorted for duplicates to collapse. Lines with
		// fewer than three tokens or non-integer IDs are reported and skipped.
		for (int i = 0; i < lines.length; i++) {
			String[] scan = StringUtilities.scan(lines[i]);
			if (scan.length < 3) {
				System.out.println("Connectivity.condense line "+(i+1)+" too few items: "+lines[i]);
				continue;
				}
			int thisPaperID;
			try { thisPaperID = Integer.parseInt(scan[1]); }
			catch (Exception e) {
				System.out.println("Connectivity.condense line "+(i+1)+" unable to parse: "+scan[1]);
				continue;
				}

			int thisExpID;
			try { thisExpID = Integer.parseInt(scan[2]); }
			catch (Exception e) {
				System.out.println("Connectivity.condense line "+(i+1)+" unable to parse: "+scan[2]);
				continue;
				}
			
			if (lastPaperID != thisPaperID || lastExpID != thisExpID) {		
				buff.append(lines[i]+"\n");
				lastPaperID = thisPaperID;
				lastExpID = thisExpID;
				}
			}
		return buff.toString();
		}
	
	/**
	 * Takes the list of experiments as sorted by the SQL statements in this class
	 * and generates a workspace for Sleuth, which is returned as a string.
	 *
	 */
	public static String
	getWorkspaceFromSql(String name)
	{
		// Input is expected sorted by paper then experiment, as from getSqlString's order by 1, 2;
		// a paper repeated later opens a second simplePaper element.
		String[] lines = StringUtilities.readLines(new File(name));
						
		StringBuffer buff = new StringBuffer();
		
		String tab = "   ";
			
		buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE workspace SYSTEM \"http://www.vallavik.org/DTDs/Workspace-1.1.dtd\">\n");
		buff.append("<workspace>\n");
		buff.append(tab+"<color>\n");
		buff.append(tab+tab+"<colorName>Black</colorName>\n");
		buff.append(tab+tab+"<r>0</r>\n");
		buff.append(tab+tab+"<g>0</g>\n");
		buff.append(tab+tab+"<b>0</b>\n");
		buff.append(tab+"</color>\n");
		buff.append(tab+"\n");
			
		int lastPaperID = -1;
		int lastExpID = -1;
		
		int nPapers = 0, nExp = 0;

		for (int i = 0; i < lines.length; i++) {
			// Skips the row-count footer line that query output ends with.
			if (lines[i].indexOf("rows selected.") != -1) continue;
			String[] scan = StringUtilities.scan(lines[i]);
			
			// nColumnsExtra offsets the two ID columns; at 0 the paper ID is token 0 and the
			// experiment ID is token 1.
			int nColumnsExtra = 0;
			if (scan.length < 2+nColumnsExtra) continue;
				
			int parsed;
			try { parsed = Integer.parseInt(scan[0+nColumnsExtra]); }
			catch (Exception e) {
				continue;
				}

			// A value under 3000 only triggers a warning; the row is still written. Rows whose
			// paper ID does not parse are skipped.
			if (parsed < 3000)
				System.err.println("Connectivity.getWorkspace: ID "+parsed+" does not look like a VallaVik ID");
			// A new paper closes the previous element unless it is the first, and resets lastExpID
			// to -1 so its first experiment is written.
			if (lastPaperID != parsed) {
				if (lastPaperID != -1) buff.append(tab+"</simplePaper>\n");
				lastPaperID = parsed;
				lastExpID = -1;
				buff.append(tab+"<simplePaper>\n");
				buff.append(tab+tab+"<id>"+lastPaperID+"</id>\n");
				buff.append(tab+tab+"<colorName>Black</colorName>\n");
				buff.append(tab+tab+"<shape>Small Square</shape>\n");
				buff.append(tab+tab+"<shown/>\n");
				nPapers++;
				}

			// An unparsable experiment ID becomes -1, which right after a new paper equals the
			// reset value and writes no experiment.
			try { parsed = Integer.parseInt(scan[1+nColumnsExtra]); }
			catch (Exception e) { parsed = -1; };

			if (lastExpID != parsed) {
				lastExpID = parsed;
				buff.append(tab+tab+"<simpleExperiment>\n");
				buff.append(tab+tab+tab+"<name>ExpID="+lastExpID+"</name>\n");
				buff.append(tab+tab+tab+"<shown/>\n");
				buff.append(tab+tab+"</simpleExperiment>\n");
				nExp++;
				}
			}
		// Closes the final paper; with no data rows nothing was opened, so the output is the color
		// header and an empty workspace.
		if (lastPaperID != -1)
			buff.append(tab+"</simplePaper>\n");
				
		System.err.println("Connectivity - wrote workspace with "+nPapers+" papers and "+nExp+" experiments");
				
		buff.append("</workspace>\n");
		return buff.toString();
		}
	
	public static void
	splitLocations(String outputDir)
	{
		// Reads the shared LOCATIONS_FILE; each line needs at least five tokens: paper,
		// experiment, x, y, z.
		File f = new File(LOCATIONS_FILE);
		System.out.println("splitting "+f.getName());
		String[] lines = StringUtilities.readLines(f);
		int nLines = lines.length;
		String bmap = null, exp = null;
		PrintStream out = null;
		for (int i = 0; i < nLines; i++) {
			String[] result = StringUtilities.scan(lines[i]);
			if (result == null || result.length < 5) {
				System.out.println("Error at line "+(i+1)+": "+lines[i]);
				continue;
				}
			// A new output file starts whenever the paper or experiment changes; the first pass
			// calls close with null, which close tolerates.
			if (!result[0].equals(bmap) || !result[1].equals(exp)) {
				close(out);
				out = null;
				}
			if (out == null) {
				bmap = result[0];
				exp = result[1];
				// Files are named paper_experiment.txt, the names domainImages looks for. Lines
				// must be grouped by the pair: a later run of the same pair reopens and truncates
				// the file, leaving only that run.
				out = open(outputDir+"/"+bmap+"_"+exp+".txt");
				}
			// Writes x, y and z tab-separated; any further tokens are dropped.
			out.println(result[2] + "\t" + result[3] + "\t" + result[4]);
			}
		}
		
	public static String[][]
	readDomains()
	{
		//
		// The text file may have a variable width section;							//
		// words past the third column are joined into the third.					//
		//
		String[] lines = StringUtilities.readLines(new File(DOMAINS_FILE));
		String[][] database = new String[lines.length][3];
		for (int i = 0; i < lines.length; i++) {
			// Splitting on single whitespace characters yields empty strings between repeated
			// blanks. These are skipped while the three columns fill, but after that every part,
			// empty or not, is appended with a space. Example: "12 3 Cognition.Memory Working"
			// gives {12, 3, Cognition.Memory Working}. A line with fewer than three words leaves
			// nulls.
			String[] parts = lines[i].split("\\s");
			int index = 0;
			database[i] = new String[3];
			for (int j = 0; j < parts.length; j++) {
				if (index >= 3)
					database[i][2] += " "+parts[j];
				else if (parts[j].length() > 0)
					database[i][index++] = parts[j];
				}
			}
		
		return database;
		}

	public static int
	countPapers(String domain)
	{
		String[][] domains = readDomains();
		// Rows must be grouped by paper in column 0; each paper counts once when any of its rows
		// has a domain starting with the given name, so Cognition also counts Cognition.Memory
		// papers.
		int nExp = domains.length;
		String lastPaper = "";
		boolean found = false;
		int count = 0;
		for (int i = 0; i < nExp; i++) {
			if (!lastPaper.equals(domains[i][0])) {
				lastPaper = domains[i][0];
				found = false;
				}
			if (!found && domains[i][2].startsWith(domain)) {
				found = true;
				count++;
				System.out.println("found "+domain+" in "+lastPaper);
				}
			}
		return count;
		}
	
	/**
		This is not Smoothing because the data will not be very smooth.
		This is not Spatial Normalization because it is not getting warped to MNI.
		
		Changes the shortImage and returns true if the intended Foci was out of bounds.
	*/
	private static boolean
	increment(NiftiImage nii, short[] image, Foci f, int radius)
	{
		Foci near = new Foci();
		// Points are spaced 2 coordinate units apart, and radius r covers a cube of (2r+1)³
		// points, e.g. radius 1 gives 27 and radius 0 only the focus.
		int vox = 2;
		boolean outOfBounds = false;
		for (int x = -1*radius; x <= radius; x++) {
			for (int y = -1*radius; y <= radius; y++) {
				for (int z = -1*radius; z <= radius; z++) {
					near.x = f.x + x*vox;
					near.y = f.y + y*vox;
					near.z = f.z + z*vox;
					int index = nii.getIndex(near);
					// Each in-bounds point adds 1 to a short, which wraps past 32767; any point
					// outside the image sets the return flag, but the others still count.
					if (index >= 0 && index < image.length)
						image[index]++;
					else outOfBounds = true;
					}
				}
			}
		return outOfBounds;
		}
		
	public static void
	domainImages()
	{
		// Fixed settings: cumulative matches a domain and all its subdomains by prefix,
		// skipOneFoci ignores experiments with at most one focus, and radius 0 marks only the
		// focus voxel.
		boolean cumulative = true;
		boolean skipOneFoci = true;
		String outputPath = "bdimage/";
		String fociPath = "./foci/";
		String imageName = "mask.nii";
		int radius = 0;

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
			"Pharmacology.Marijuana",
			};
		
		// If the foci directory is empty, splitLocations fills it from LOCATIONS_FILE; failures
		// here are ignored and show up later as missing files.
		try {
			File fociDir = new File(fociPath);
			if (!fociDir.exists()) fociDir.mkdir();
			String[] names = fociDir.list();
			if (names.length == 0) splitLocations(fociPath);
			}
		catch (Exception failed) {}
		
		NiftiImage nii = NiftiImage.readNiftiImage(imageName);
		String[][] domainList = readDomains();
		String outOfBounds = "\n", doesntExist = "\n";
		
		System.out.println(domains.length+" domains, "+domainList.length+" in domain list");
		
		if (cumulative) System.out.println("using cumulative counts");
		else System.out.println("using non-cumulative counts");
		
		if (skipOneFoci) System.out.println("skipping experiments with one foci");
		else System.out.println("including experiments with one foci");
		
		System.out.println();
		
		for (int d = 0; d < domains.length; d++) {
			String domain = domains[d];
			// Each domain gets a fresh image with the mask's header, forced to signed short type 4
			// and zeroed.
			NiftiImage tally = new NiftiImage(nii);
			tally.setDataType((short) 4);
			tally.setDescription(domain+" tally image");
			short[] image = tally.getShortImage();
			for (int i = 0; i < image.length; i++)
				image[i] = 0;
			int sum = 0;
			for (int i = 0; i < domainList.length; i++) {
				// sum counts every matching experiment, including those whose file is missing or
				// that hold one focus, so it can exceed the number that add to the image.
				if (cumulative && !domainList[i][2].startsWith(domain)) continue;
				if (!cumulative && !domainList[i][2].equals(domain)) continue;
				sum++;
				// The file name is built from columns 0 and 1 of the domain list, matching
				// splitLocations' paper_experiment.txt naming.
				File file = new File(fociPath+domainList[i][0]+"_"+domainList[i][1]+".txt");
				if (!file.exists()) {
					doesntExist += "\n"+file.getName()+" doesn't exist";
					continue;
					}
				FociList list = new FociList();
				list.read(file);
				int nFoci = list.size();
				if (nFoci <= 1 && skipOneFoci) continue;
				for (int foci = 0; foci < nFoci; foci++) {
					Foci f = list.getFoci(foci);
					boolean ooBounds = increment(tally, image, f, radius);
					if (ooBounds)
						outOfBounds += "\n"+file.getName()+" "+f+" out of bounds";
					}
				}
			System.out.println(domain+": "+sum+" experiments");
			// The maximum starts at the smallest short, so an all-zero image records 0.
			short max = Short.MIN_VALUE;
			for (int i = 0; i < image.length; i++)
				if (image[i] > max) max = image[i];
			tally.setMax(max);
			tally.setImage(image);
			// Output goes to bdimage/ with the domain name as the file name, e.g.
			// bdimage/Action.Execution.nii; the directory is not created here.
			tally.save(outputPath+domain+".nii");
			}
		System.out.println(doesntExist);
		System.out.println(outOfBounds);
		}
	
	public static void
	getComponentBehaviors(String componentPath, String domainPath)
	{
		// Every NIfTI file in the first directory is compared with every NIfTI file in the second,
		// and other files are skipped. Each component heading is followed by lines of score and
		// domain file name.
		File[] components = new File(componentPath).listFiles();
		File[] domains = new File(domainPath).listFiles();
		
		for (int i = 0; i < components.length; i++) {
			String path = components[i].getAbsolutePath();
			if (!NiftiImage.hasExtension(path)) continue;
			NiftiImage component = NiftiImage.readNiftiImage(path);
			System.out.println("\n -- "+components[i].getName());
			for (int j = 0; j < domains.length; j++) {
				path = domains[j].getAbsolutePath();
				if (!NiftiImage.hasExtension(path)) continue;
				NiftiImage domain = NiftiImage.readNiftiImage(path);
				double compare = compareImages(component, domain);
				System.out.println(compare+" "+domains[j].getName());
				}
			}
		}
		
	public static double
	compareImages(NiftiImage pca, NiftiImage domain)
	{
		// The component must provide float voxels and the domain image short voxels, such as
		// domainImages writes.
		float[] partial = pca.getFloatImage();
		short[] counts = domain.getShortImage();
		
		int nVoxels = pca.getVoxelCount();
		if (domain.getVoxelCount() != nVoxels) {
			System.err.println("Connectivity.compareImages - different voxel sizes: "+
				domain.getVoxelCount()+" "+nVoxels);
			// A voxel-count mismatch returns 0, the same value a real zero score gives.
			return 0;
			}
			
		double sum = 0;
		
		for (int i = 0; i < nVoxels; i++) {
			// Negative component values are ignored; the score is the sum of value times count,
			// e.g. 0.5 with count 4 adds 2.0.
			if (partial[i] < 0) continue;
			
			float f = partial[i] * ((float) counts[i]);
			sum += f;
			}
			
		return sum;
		}

	public static void
	matrixAngie(String file1, String file2)
	{
		// Both files are read in step by line index, so file2 must have at least as many lines as
		// file1. A line pair that splits into different token counts is reported and skipped.
		String[] lines1 = StringUtilities.readLines(new File(file1));
		String[] lines2 = StringUtilities.readLines(new File(file2));
		
		int size = lines1.length;
		String study = null;
		
		float[][] mat1 = new float[4][];
		float[][] mat2 = new float[4][];
		float[][] averageProduct = new float[4][];
		float[][] average1 = new float[4][];
		float[][] average2 = new float[4][];
		int row = 0, matrixTally = 0;
		for (int i = 0; i < 4; i++) {
			average1[i] = new float[4];
			average2[i] = new float[4];
			averageProduct[i] = new float[4];
			for (int j = 0; j < 4; j++) {
				average1[i][j] = 0;
				average2[i][j] = 0;
				averageProduct[i][j] = 0;
				}
			}
					
		for (int i = 0; i < size; i++) {
			String[] parts1 = StringUtilities.removeEmpty(lines1[i].split("\\s", 0));
			String[] parts2 = StringUtilities.removeEmpty(lines2[i].split("\\s", 0));
			
			if (parts1.length != parts2.length) {
				System.out.println("files don't match up:\n"+lines1[i]+"\n"+lines2[i]);
				continue;
				}
			int nParts = parts1.length;
			
			// Blank.
			if (nParts == 0) continue;
			
			// Subject name.
			if (nParts == 1) {
				// A one-token line names the study printed with the next matrix.
				study = parts1[0];
				continue;
				}
			
			// Should be a row of the matrix.
			if (nParts == 4) {
				// Four-token lines fill matrix rows in order; token counts of 2, 3 or more than 4
				// are ignored.
				mat1[row] = new float[4];
				mat2[row] = new float[4];
				for (int j = 0; j < 4; j++) {
					mat1[row][j] = Float.parseFloat(parts1[j]);
					mat2[row][j] = Float.parseFloat(parts2[j]);
					}
				row++;
				}
				
			// Nothing is computed until the fourth row arrives, so a matrix's four rows must come
			// together.
			if (row < 4) continue;
			
			// Divide file1 by file2.
			float[][] inverse = MatrixTools.inverse(mat2);
			// The product of mat1 and the inverse of mat2, as the MatrixTools calls define, is
			// printed under the study name and added to the running sums.
			float[][] product = MatrixTools.multiply(mat1, inverse);
			
			System.out.println("\n"+study);
			MatrixTools.print(product);
			
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					average1[j][k] += mat1[j][k];
					average2[j][k] += mat2[j][k];
					averageProduct[j][k] += product[j][k];
					}
				}
			matrixTally++;
			
			// row resets so the next four rows form a new matrix; mat1 and mat2 rows are
			// reallocated each time.
			row = 0;
			}
			
		// Printed before division, so this shows the running sum of products.
		System.out.println("\nsum: ("+matrixTally+")");
		MatrixTools.print(averageProduct);
		
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				// With no complete matrix, matrixTally is 0 and float 0/0 makes every average NaN.
				average1[i][j] /= matrixTally;
				average2[i][j] /= matrixTally;
				averageProduct[i][j] /= matrixTally;
				}
			}
		
		System.out.println("\naverage:");
		MatrixTools.print(averageProduct);
		System.out.println("\naverage "+file1+":");
		MatrixTools.print(average1);
		System.out.println("\naverage "+file2+":");
		MatrixTools.print(average2);	
		}
	}
