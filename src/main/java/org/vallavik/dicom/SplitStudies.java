package org.vallavik.dicom;

import com.garberex.dicom.DicomObject;

import java.io.File;
import java.io.FileInputStream;

/**
 * Sorts the DICOM images of a folder into subfolders session/study, named as in the server's
 * cache: session from (0008,0090), study from (0020,0011) padded to 5 digits. Files that are
 * not readable DICOM images stay where they are.
 */
public class SplitStudies {
	private String path;
	private String[] names;

	public void init(String path, String[] names) {
		// Ensures a trailing slash so path + name is a file path: "/data" becomes "/data/".
		this.path = path.endsWith("/") ? path : path + "/";
		this.names = names;
	}

	public void split() {
		int moved = 0;
		for (int i = 0; i < names.length; i++) {
			File f = new File(path + names[i]);
			// Skips subfolders and names that do not exist.
			if (!f.isFile()) continue;
			String session = null;
			String study = null;
			try {
				FileInputStream in = new FileInputStream(f);
				DicomObject obj = new DicomObject();
				obj.read(in, false);
				in.close();
				session = obj.getS(88);
				study = obj.getS(428);
			} catch (Exception e) {
				System.out.println("SplitStudies: unable to read " + names[i] + ": " + e);
			}
			// Covers both a failed read and a file that lacks either value.
			if (session == null || study == null) {
				System.out.println("SplitStudies: no session or study in " + names[i] + ", left in place");
				continue;
			}
			session = session.trim();
			// The study number is zero-padded after trimming: " 7" becomes "00007"; longer numbers
			// stay as they are.
			study = study.trim();
			while (study.length() < 5) study = "0" + study;
			File dir = new File(path + session + "/" + study);
			// The mkdirs result is not checked; if the folder is missing, renameTo fails and that
			// is reported below.
			dir.mkdirs();
			if (f.renameTo(new File(dir, f.getName()))) moved++;
			else System.out.println("SplitStudies: unable to move " + names[i] + " to " + dir.getPath());
		}
		// The total counts every name given, including skipped ones.
		System.out.println("SplitStudies: moved " + moved + " of " + names.length + " files");
	}
}
