package org.vallavik.dicom;

import java.util.ArrayList;

/**
 * Tracks the studies being received: one DarkNemesis timer thread per study (session and
 * study), started when the study is added and reset for each new image file. When a timer
 * expires it builds and archives its study and asks to be forgotten.
 */
public class StudyHolder {
	private ConfigDicom config;
	private DicomOutput output;
	/**
	 * Guarded by the holder's lock: every method that touches the list is synchronized, because
	 * timer threads call forget concurrently.
	 */
	private ArrayList<DarkNemesis> timers = new ArrayList<DarkNemesis>();

	public StudyHolder(ConfigDicom ini, DicomOutput out) {
		config = ini;
		output = out;
	}

	/**
	 * Callers must hold the lock. Returns the first match, since addStudy does not reject a
	 * duplicate session and study.
	 */
	private DarkNemesis find(String session, String study) {
		for (DarkNemesis dn : timers) {
			if (dn.getSession().equals(session) && dn.getStudy().equals(study)) return dn;
		}
		return null;
	}

	/** The number of images of the study so far, -1 if the study is not tracked. */
	public synchronized int getFileCount(String session, String study) {
		DarkNemesis dn = find(session, study);
		// -1 tells an untracked study apart from one with no images yet.
		return dn == null ? -1 : dn.getFileCount();
	}

	/** Starts tracking a study whose images go to path. */
	public synchronized void addStudy(String session, String study, String path) {
		DarkNemesis dn = new DarkNemesis(this, session, study, path, output, config);
		timers.add(dn);
		if (config.debug()) output.println("StudyHolder:  new study " + session + "/" + study);
		// Started only after being listed, so a timer that expires at once can still find itself
		// to forget.
		dn.start();
	}

	/** True if the image with this instance UID is new to the study. */
	public synchronized boolean checkFile(String session, String study, String instanceuid) {
		DarkNemesis dn = find(session, study);
		// False both for an untracked study and for an instance UID already seen.
		return dn != null && dn.checkFile(instanceuid);
	}

	/** Reserves the file name of a new image and restarts the study's timer. */
	public synchronized String getFileName(String session, String study, String prefix, int num, String instanceuid) {
		// Precondition: the study is tracked, meaning addStudy was called and the study has not
		// been forgotten since.
		DarkNemesis dn = find(session, study);
		// The timer restarts before the name is reserved, which delays expiry while images keep
		// arriving.
		dn.resetTime();
		return dn.getFileName(prefix, num, instanceuid);
	}

	public synchronized void changeFileName(String session, String study, String original, String changed) {
		DarkNemesis dn = find(session, study);
		if (dn != null) dn.changeFileName(original, changed);
	}

	/** Drops a timer whose study has been finished. */
	public synchronized void forget(DarkNemesis dn) {
		timers.remove(dn);
	}
}
