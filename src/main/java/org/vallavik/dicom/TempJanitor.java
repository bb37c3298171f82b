package org.vallavik.dicom;

import java.io.File;

/**
 * Removes study folders (path/session/study) that have not been modified for the given number
 * of days, and session folders left empty. Nothing is removed when days is 0 or less.
 */
public class TempJanitor {
	private String path;
	private int days;
	private DicomOutput output;
	private boolean debug;

	public void init(String path, int days, DicomOutput output, boolean debug) {
		this.path = path;
		this.days = days;
		this.output = output;
		this.debug = debug;
	}

	public void clean() {
		if (path == null || days <= 0) return;
		File[] sessions = new File(path).listFiles();
		// listFiles returns null when path is not a readable directory.
		if (sessions == null) return;
		// Long arithmetic, because 30 days is 2,592,000,000 ms, beyond the int maximum of
		// 2,147,483,647.
		long limit = System.currentTimeMillis() - days * 24L * 3600L * 1000L;
		for (File session : sessions) {
			if (!session.isDirectory()) continue;
			File[] studies = session.listFiles();
			if (studies == null) continue;
			for (File study : studies) {
				// Only the study folder's own time counts, and it changes when entries are added
				// or removed.
				if (study.isDirectory() && study.lastModified() < limit) {
					if (debug) output.println("TempJanitor:  removing " + study.getPath());
					if (!delete(study)) output.addText("TempJanitor: unable to remove " + study.getPath());
				}
			}
			String[] left = session.list();
			// Also removes session folders that were empty before this pass.
			if (left != null && left.length == 0) session.delete();
		}
	}

	private boolean delete(File f) {
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null) {
			// Children go first because File.delete removes only empty directories. Only the
			// top-level result is returned.
			for (File c : children) delete(c);
		}
		return f.delete();
	}
}
