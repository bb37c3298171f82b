package org.vallavik.util;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Where the programs keep their settings: a java.util.prefs node per program under the
 * "vallavik" user node, and a data folder per program under ~/.vallavik.
 */
public class VallaVikPrefs {

	private static Preferences root() {
		// Nodes are made when first asked for, under the user root, so settings belong to the user
		// account.
		return Preferences.userRoot().node("vallavik");
		}

	public static Preferences getVallaVikNode(String program) {
		return root().node(program);
		}

	/** The program's data folder, created if missing; the path ends with a separator. */
	public static String getVallaVikPath(String program) {
		File dir = new File(System.getProperty("user.home"), ".vallavik" + File.separator + program);
		// mkdirs also makes .vallavik when it is missing, and does nothing when the folder exists.
		dir.mkdirs();
		return dir.getPath() + File.separator;
		}

	/** The stored "localUser" setting (false unless set). */
	public static boolean isLocalUser() {
		return root().getBoolean("localUser", false);
		}
	}
