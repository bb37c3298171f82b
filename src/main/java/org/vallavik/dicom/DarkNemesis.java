/*
 * A per-study timer thread that waits until no resetTime call has happened for the configured
 * number of seconds. It then builds the study's descriptor file, optionally writes a done flag,
 * archives the study, optionally runs a done script, and finally asks its StudyHolder to forget
 * it. getFileName fills fileNames and instanceUIDs together, so both lists stay the same length
 * and index-aligned. checkFile rejects repeated UIDs and anything that arrives once goBoom has set
 * boomed.
 */
package org.vallavik.dicom;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Timer thread for one study: once no new images have arrived for the
 * configured number of seconds, the study's descriptor file is built and
 * the study is archived.
 *
 */

public class DarkNemesis extends Thread {

	private int time;
	private int max_seconds = 6000;
	private long set_time;
	private long curr_time;

	private String session;
	private String study;
	private String path;

	private ArrayList<String> fileNames;
	private ArrayList<String> instanceUIDs;

	private StudyHolder father;
	private DicomOutput output;
	private ConfigDicom config;

	private boolean boomed = false;

	public DarkNemesis(StudyHolder dn_h, String ses, String stu, String p, DicomOutput log, ConfigDicom ini) {
		father = dn_h;
		output = log;
		config = ini;

		time = ini.getSeconds();
		session = ses;
		study = stu;
		path = p;

		int initialCapacity = 100 ;
		fileNames = new ArrayList<String>(initialCapacity);
		instanceUIDs = new ArrayList<String>(initialCapacity);
	}

	public void resetTime() {
		set_time = System.currentTimeMillis();
	}

	@Override
	public void run() {
		// When the configured seconds reach 6000 or more, run exits at once and goBoom is never
		// called by this thread.
		if (time >= max_seconds) return;
		set_time = System.currentTimeMillis();
		while (true) {
			curr_time = System.currentTimeMillis();
			// The limit is in seconds, so 30 means more than 30000 ms since the last reset;
			// because the check runs once a second, it can fire up to about a second late. A study
			// that received no files ends without calling goBoom.
			if (curr_time - set_time > time*1000) {
				if (instanceUIDs.size() > 0) goBoom();
				return;
			}
			try { sleep(1000); }
			catch (Exception e) {}
		}
	}

	/**
	 * Only tests the UID without recording it; getFileName does the recording. The scan is linear
	 * in the number of received files.
	 */
	public synchronized boolean checkFile(String instanceuid) {
		if (boomed) {
			output.println("trying to addFile to a boomed study");
			return false;
		}
		for (int i=0; i<instanceUIDs.size(); i++) {
			if (instanceUIDs.get(i).equals(instanceuid)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The number is zero-padded to at least three digits, then bumped until the name is unused.
	 * For example, prefix "X", session "A1", study "2" and num 7 give "X_A1_2_007.img"; if that
	 * name is taken, 008 is tried next.
	 */
	public synchronized String getFileName(String prefix, int num, String instanceuid) {
		while (true) {
			String s = num + "";
			while (s.length() < 3) s = "0" + s;
			String name = prefix + "_" + session + "_" + study + "_" + s + ".img";
			boolean hit = false;
			for (int i=0; i<fileNames.size(); i++) {
				String s2 = fileNames.get(i);
				if (s2.equals(name)) {
					hit = true;
					break;
				}
			}

			if (!hit) {
				fileNames.add(name);
				instanceUIDs.add(instanceuid);
				return name;
			}
			num++;
		}
	}

	/**
	 * Only the name is replaced, so its UID keeps the same index; an unknown original is ignored.
	 */
	public synchronized void changeFileName(String original, String changed) {
		int fileIndex = fileNames.indexOf(original);
		if (fileIndex >= 0) fileNames.set(fileIndex, changed);
	}

	public String getStudy() {
		return study;
	}

	public String getSession() {
		return session;
	}

	public int getFileCount() {
		return instanceUIDs.size();
	}

	/**
	 * boomed is set under the lock before any other work, so images that arrive later are refused
	 * by checkFile.
	 */
	public void goBoom() {
		synchronized (this) {
			boomed = true;
		}
		String text = "\nStudyHolder:  timer expired - " + session + "/" + study;
		if (config.debug()) output.println(text);
		String html = session + " / " + study;
		html += " - Received " + instanceUIDs.size() + " images";
		output.addMesg(html);

		MoveFiles file_mover = new MoveFiles();
                try { file_mover.init(config, output); }
                catch (Exception e) { output.printStackTrace(e); }

		boolean createDes;
		// The first character of the session picks the configuration flag; 'E' is split again by
		// the echo-planar test. An empty session makes charAt throw.
		char c = session.charAt(0);

		if (c == 'A') createDes = config.createDesA();
		else if (c == 'B') createDes = config.createDesB();
		else if (c == 'C') createDes = config.createDesC();
		else if (c == 'D') createDes = config.createDesD();
		else if (c == 'E') {
                        if (file_mover.isEchoPlanar(session, study))
			    createDes = config.createDesE();
                        else
                            createDes = config.createDesP();
                    }
                else if (c == 'F') createDes = config.createDesF();
		else if (c == 'M') createDes = config.createDesM();
		else if (c == 'P') createDes = config.createDesP();
		else if (c == 'R') createDes = config.createDesR();
		else if (c == 'S') createDes = config.createDesS();
		else createDes = config.createDesUnknown();

		// The names are copied under the lock so that a concurrent getFileName cannot change the
		// list while it is being read.
		String[] s;
		synchronized (this) {
			s = new String[fileNames.size()];

			for (int i=0; i<s.length; i++) s[i] = fileNames.get(i);
		}

		try {
			DesBuilder d = new DesBuilder();
			d.serverInit(path, s, session, study, output, config.debug(), createDes);
			d.build();
		}
		catch (Exception e) {
			output.printStackTrace(e);
			output.addMesg(session + " / " + study + " - Unable to create descriptor file");
		}

		if (config.useDoneFlag()) {
			try {
				File f = new File(path + "/done");
				f.createNewFile();
			}
			catch (Throwable t) {
				output.printStackTrace(t);
			}
		}

		boolean moved = false;
		try { moved = file_mover.archive(session, study); }
		catch (Exception e) {
			output.printStackTrace(e);
			output.addMesg(session + " / " + study + " - Exception: " + e.getMessage());
		}

		if (moved) {
			File f = new File(path + "/" + session + "/" + study);
			String s2 = session + " / " + study + " - Study was not moved to archive";
			if (f.exists()) output.addMesg(s2);
		}

		if (config.useDoneScript()) {
			String script = config.getDoneScript();
			try {
				// The script is split on whitespace, and path, session and study are appended as
				// its last three arguments; exec starts the process without waiting for it to
				// finish.
				StringTokenizer st = new StringTokenizer(script);
				if (!st.hasMoreTokens()) throw new IllegalArgumentException("Empty command");
				ArrayList<String> cmd = new ArrayList<String>();
				while (st.hasMoreTokens()) cmd.add(st.nextToken());
				cmd.add(path);
				cmd.add(session);
				cmd.add(study);
				Runtime.getRuntime().exec(cmd.toArray(new String[cmd.size()]));
			}
			catch (Exception e) {
				if (output != null) output.addError(session + " - Unable to run done script");
				output.printStackTrace(e);
			}
		}
		// The holder is told last, only after every step above has been attempted.
		father.forget(this);
	}
}
