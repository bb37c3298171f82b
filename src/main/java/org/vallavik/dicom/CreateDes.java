package org.vallavik.dicom;

import java.io.File;

import org.vallavik.util.ExtensionFilter;

public class CreateDes {


/**
 * Creates descriptor files for .img files.
 *
 * <br>Command line arguments for CreateDes:  <code>
 * <ul>
 * <li>help:     print help</li>
 * <li>jdt:      dump some dicom info</li>
 * <li>sort:     organize images by session and study</li>
 * <li>dicom:    print the DICOM header</li>
 * <li>mosaic:   print the MOSAIC header</li>
 * <li>folder:   create a descriptor file for a folder</li>
 * <li>files:    create a descriptor file using a list of file names</li>
 * </ul></code>
 *
 */

	public static void main(String[] args) {
		CreateDes cd = new CreateDes();
		cd.doStuff(args);
	}

	/**
	 * With no arguments the current directory is used. A flag alone (e.g. "-sort") also uses the
	 * current directory.
	 */
	public void doStuff(String[] args) {
		if (args.length < 1) {
			args = new String[1];
 			args[0] = ".";
 			System.out.println("CreateDes: Assuming images are in the current directory");
 			System.out.println("CreateDes: use \"dicom2des -help\" for more info");
 		}

 		boolean help      = args[0].equals("-help");
 		boolean sort      = args[0].equals("-sort");
 		boolean dumpDicom = args[0].equals("-dumpDicom") || args[0].equals("-dicom");
 		boolean jdt     = args[0].equals("-jdt");
 		boolean dumpMosaic = args[0].equals("-dumpMosiac") || args[0].equals("-dump") || args[0].equals("-mosaic");

 		if (help) {
			System.out.println("Usage: dicom2des [-sort|-dicom|-mosaic] <path/to/dicom/images>");
			System.out.println("\t-help:    prints out this info");
			System.out.println("\t-sort:    divides the data into subfolders");
			System.out.println("\t-dicom:   prints out the DICOM header");
			System.out.println("\t-mosaic:  prints out the MOSAIC header for Siemens means or EPI volumes");
			return;
 		}

 		// Drops the flag so args holds only paths; only the first path decides between folder and
 		// file mode.
 		if (sort || dumpDicom || jdt || dumpMosaic) {
			String[] s = new String[args.length-1];
			for (int i=0; i<s.length; i++) {
				s[i] = args[i+1];
			}
			args = s;
 		}

 		if (args.length < 1) {
			args = new String[1];
			args[0] = ".";
 		}

 		String path = args[0];
 		// Bare relative names get a "./" prefix so getParentFile() has a parent to return; "x.img"
 		// becomes "./x.img" with parent ".".
 		if (!path.startsWith("/") && !path.startsWith("./") && !path.startsWith("../")) {
			path = "./" +path;
 		}

		File p = new File(path);
		String error = null;
		if (!p.exists()) error = "Does not exist: " + path;
		else if (!p.canRead()) error = "Do not have read permissions for " + path;
		if (error != null) {
			System.out.println(error);
			return;
		}

		if (!p.isDirectory()) {
			File parent = p.getParentFile();
			if (parent == null) {
				System.out.println("Unable to parse args");
				return;
			}
			String ppath = p.getParent() + "/";
			if (!parent.canWrite()) {
				System.out.println("Do not have write permissions for " + ppath);
				return;
			}

			// In file mode every argument is cut to its bare name and resolved against the first
			// argument's parent, so all listed files must sit in that one folder.
			for (int i=0; i<args.length; i++) {
				File f = new File(args[i]);
				args[i] = f.getName();
			}

			if (sort) {
				SplitStudies s = new SplitStudies();
				s.init(ppath, args);
				s.split();
			}
			else if (jdt) {
				DumpDicom d = new DumpDicom(ppath, args);
				d.dump();
			}
			else if (dumpDicom) {
				// In file mode "-dicom" goes to DicomDumper with full paths while "-jdt" uses
				// DumpDicom; in folder mode both use DumpDicom.
				String[] full = new String[args.length];
				for (int i=0; i<args.length; i++) {
					full[i] = ppath + args[i];
				}
				DicomDumper.main(full);
			}
			else if (dumpMosaic) {
				DumpMosaic d = new DumpMosaic(ppath, args);
				d.dump();
			}
			else {
				DesBuilder d = new DesBuilder();
				d.init(ppath, args);
				d.build();
			}
			return;
 		}

		if (!path.endsWith("/")) path = path + "/";
		if (!p.canWrite()) error = "Do not have write permissions for " + path;

		if (error != null) {
			System.out.println(error);
			return;
		}
		// Everything is listed except descriptor, text, "oly" and Finder metadata files, so a
		// rerun does not pick up its own output.
		ExtensionFilter ext = new ExtensionFilter();
		ext.allowAll();
		ext.addExtension("DS_Store", false);
		ext.addExtension("des", false);
                ext.addExtension("oly", false);
		ext.addExtension("txt", false);
		String[] filtered = p.list(ext);

		if (filtered.length == 0) {
			System.out.println("There are no files at " + path);
			return;
		}

		filtered = alphabetize(filtered);

		if (sort) {
			SplitStudies s = new SplitStudies();
			s.init(path, filtered);
			s.split();
		}
		else if (dumpDicom || jdt) {
			DumpDicom d = new DumpDicom(path, filtered);
			d.dump();
		}
		else if (dumpMosaic) {
			DumpMosaic d = new DumpMosaic(path, filtered);
			d.dump();
		}
		else {
			DesBuilder d = new DesBuilder();
			d.init(path, filtered);
			d.build();
		}
	}

	/**
	 * Bubble sort in place by String.compareTo, so order is case-sensitive and uppercase sorts
	 * before lowercase; the same array is returned.
	 */
	private String[] alphabetize(String[] list) {
		int n=list.length;
		for (int i=1; i<n; ++i) {
			for (int j=n-1; j>=i; --j) {
				int result=list[j-1].compareTo(list[j]);
				if (result>0) {
					String temp = list[j-1];
					list[j-1]=list[j];
					list[j]=temp;
				}
         		}
       		}
     		return list;
	}


}// end class CreateDes
