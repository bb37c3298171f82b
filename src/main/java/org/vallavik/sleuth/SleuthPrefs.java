/*
 * Holds Sleuth's settings in a Preferences node. Each getter reads one key and supplies a default,
 * and each setter writes that key; save calls flush to force the node to its backing store. Recent
 * files are kept as the keys recent0 to recent9, always filled from 0 with no gaps. getRecentList
 * reads these keys and putRecentList rewrites them, so every recent-file method takes a copy,
 * edits it and writes it back whole.
 */
package org.vallavik.sleuth;

import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import org.vallavik.util.VallaVikPrefs;

/**
 * Sleuth's preferences: a java.util.prefs node ("Sleuth" under the vallavik node) holding the
 * user's settings, login, window geometry and recent files.
 */
public class SleuthPrefs {

	/**
	 * This is the number of recent-file keys. Entries past this count are dropped when the list is
	 * written.
	 */
	private static final int MAX_RECENT = 10;

	private Preferences prefs;
	/**
	 * The debug flag only affects save, where it adds a stack trace to the error line.
	 */
	private boolean debug = false;

	public SleuthPrefs() {
		prefs = VallaVikPrefs.getVallaVikNode("Sleuth");
	}

	/** the folder of Sleuth's own files; ends with a separator */
	public static String getHiddenPath() {
		return VallaVikPrefs.getVallaVikPath("Sleuth");
	}

	public boolean isLocalUser() { return VallaVikPrefs.isLocalUser(); }

	/** the application data folder, ending with a separator; the hidden path when the stored one is gone */
	public String getPath() {
		// A stored path that is no longer a directory falls back to the hidden path. A separator
		// is then added if missing, so "/data" becomes "/data/" on Unix.
		String path = prefs.get("appDataPath", getHiddenPath());
		if (!new File(path).isDirectory()) path = getHiddenPath();
		if (!path.endsWith(File.separator)) path += File.separator;
		return path;
	}
	public void setPath(String s) { prefs.put("appDataPath", s); }

	public String getVersion() { return prefs.get("version", "0"); }
	public void setVersion(String s) { prefs.put("version", s); }

	/** the remembered directory, or the working directory when it no longer exists */
	public String getCurrentDir() {
		// If the remembered folder has been removed, the JVM's working directory is used instead.
		String dir = prefs.get("currentDir", System.getProperty("user.dir"));
		if (!new File(dir).isDirectory()) dir = System.getProperty("user.dir");
		return dir;
	}
	public void setCurrentDir(String s) { prefs.put("currentDir", s); }

	/** width, height, x, y of the main window, or null when never saved */
	public int[] getWindowProperties() {
		// A width of -1 marks geometry that was never saved. Height 750 and position 0,0 are used
		// only if the width was saved but those keys were not.
		int w = prefs.getInt("windowWidth", -1);
		if (w < 0) return null;
		return new int[] { w, prefs.getInt("windowHeight", 750), prefs.getInt("windowX", 0), prefs.getInt("windowY", 0) };
	}
	/**
	 * The array needs at least four entries, in the order getWindowProperties returns them: width,
	 * height, x, y.
	 */
	public void setWindowProperties(int[] i) {
		prefs.putInt("windowWidth", i[0]);
		prefs.putInt("windowHeight", i[1]);
		prefs.putInt("windowX", i[2]);
		prefs.putInt("windowY", i[3]);
	}

	/** the database last chosen: 1 task-based, 2 VBM, 3 resting */
	public int getDatabase() { return prefs.getInt("database", 1); }
	public void setDatabase(int d) { prefs.putInt("database", d); }
	public void setVbmData(boolean b) { prefs.putBoolean("vbmData", b); }

	public String getServer() { return prefs.get("server", ""); }
	public void setServer(String s) { prefs.put("server", s); }

	public boolean getProxyEnabled() { return prefs.getBoolean("proxyEnabled", false); }
	public void setProxyEnabled(boolean b) { prefs.putBoolean("proxyEnabled", b); }
	public String getProxyHost() { return prefs.get("proxyHost", ""); }
	public void setProxyHost(String s) { prefs.put("proxyHost", s); }
	public String getProxyPort() { return prefs.get("proxyPort", ""); }
	public void setProxyPort(String s) { prefs.put("proxyPort", s); }

	public boolean getCheckForUpdate() { return prefs.getBoolean("checkForUpdate", true); }
	public void setCheckForUpdate(boolean b) { prefs.putBoolean("checkForUpdate", b); }
	public void setUpdateDate(long l) { prefs.putLong("updateDate", l); }

	public String getLoginName() { return prefs.get("loginName", ""); }
	public void setLoginName(String s) { prefs.put("loginName", s); }
	public boolean getSaveLogin() { return prefs.getBoolean("saveLogin", true); }
	public void setSaveLogin(boolean b) { prefs.putBoolean("saveLogin", b); }
	public boolean getSavePassword() { return prefs.getBoolean("savePassword", false); }
	public void setSavePassword(boolean b) { prefs.putBoolean("savePassword", b); }
	/**
	 * The login key and login data default to null, not to an empty value, so callers can tell
	 * when nothing is stored.
	 */
	public String getLoginKey() { return prefs.get("loginKey", null); }
	public void setLoginKey(String s) { prefs.put("loginKey", s); }
	public byte[] getLoginData() { return prefs.getByteArray("loginData", null); }
	public void setLoginData(byte[] b) { prefs.putByteArray("loginData", b); }
	/**
	 * A login date of 0 means no date was ever saved.
	 */
	public long getLoginDate() { return prefs.getLong("loginDate", 0); }
	public void setLoginDate(long l) { prefs.putLong("loginDate", l); }

	/** forget the stored login key */
	public void clearPassword() {
		// Both the key and its data are removed, so neither can be found alone later.
		prefs.remove("loginKey");
		prefs.remove("loginData");
	}

	/** forget everything stored about the current account */
	public void resetCurrentAccount() {
		// Removes the password entries through clearPassword and then the name and date. The
		// saveLogin and savePassword choices are kept.
		clearPassword();
		prefs.remove("loginName");
		prefs.remove("loginDate");
	}

	public void setDebug(boolean b) { debug = b; }

	public boolean getLoadWorkspace() { return prefs.getBoolean("loadWorkspace", false); }
	public void setLoadWorkspace(boolean b) { prefs.putBoolean("loadWorkspace", b); }
	public boolean getSaveROI() { return prefs.getBoolean("saveROI", true); }
	public void setSaveROI(boolean b) { prefs.putBoolean("saveROI", b); }
	public boolean getSaveColors() { return prefs.getBoolean("saveColors", true); }
	public void setSaveColors(boolean b) { prefs.putBoolean("saveColors", b); }
	public boolean getShowPlot() { return prefs.getBoolean("showPlot", true); }
	public void setShowPlot(boolean b) { prefs.putBoolean("showPlot", b); }
	public boolean getRenvarel() { return prefs.getBoolean("renvarel", true); }
	public void setRenvarel(boolean b) { prefs.putBoolean("renvarel", b); }
	/** 20 experiments, 21 subject groups, 22 automatic */
	public int getExportGroups() { return prefs.getInt("exportGroups", 20); }
	/**
	 * The stored value is expected to be one of the three codes 20, 21 or 22.
	 */
	public void setExportGroups(int i) { prefs.putInt("exportGroups", i); }
	public boolean useCubeROI() { return prefs.getBoolean("cubeROI", true); }
	public void useCubeROI(boolean b) { prefs.putBoolean("cubeROI", b); }

	/** put the file at the top of the recent files, dropping its older entry and the oldest beyond the limit */
	public void addRecentFile(File f) {
		// An existing entry is removed first so a path appears only once. For example, [a, b, c]
		// plus b becomes [b, a, c]. Adding a new path to ten entries makes eleven, and
		// putRecentList writes only the first ten, which drops the oldest.
		ArrayList<String> list = getRecentList();
		String path = f.getAbsolutePath();
		list.remove(path);
		list.add(0, path);
		putRecentList(list);
	}
	public void removeRecentFile(File f) {
		ArrayList<String> list = getRecentList();
		list.remove(f.getAbsolutePath());
		putRecentList(list);
	}
	public void clearRecentFiles() { putRecentList(new ArrayList<String>()); }
	public int getRecentFileCount() { return getRecentList().size(); }
	/**
	 * An index out of range gives null rather than throwing.
	 */
	public File getRecentFile(int i) {
		ArrayList<String> list = getRecentList();
		if (i < 0 || i >= list.size()) return null;
		return new File(list.get(i));
	}
	/** the file names (without folders) of the recent files */
	public String[] getRecentFileNames() {
		ArrayList<String> list = getRecentList();
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) names[i] = new File(list.get(i)).getName();
		return names;
	}

	/**
	 * Reading stops at the first missing key, so a gap would hide every later entry; putRecentList
	 * keeps the keys contiguous.
	 */
	private ArrayList<String> getRecentList() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < MAX_RECENT; i++) {
			String s = prefs.get("recent" + i, null);
			if (s == null) break;
			list.add(s);
		}
		return list;
	}
	/**
	 * Keys beyond the list's length are removed, so a shorter list leaves no stale entries behind.
	 */
	private void putRecentList(ArrayList<String> list) {
		for (int i = 0; i < MAX_RECENT; i++) {
			if (i < list.size()) prefs.put("recent" + i, list.get(i));
			else prefs.remove("recent" + i);
		}
	}

	/** write the preferences to their store */
	public void save() {
		// A failed flush is printed, not thrown, so callers carry on with the settings unsaved.
		try {
			prefs.flush();
		} catch (Exception e) {
			if (debug) e.printStackTrace();
			System.err.println("SleuthPrefs.save: " + e);
		}
	}
}
