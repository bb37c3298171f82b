package org.vallavik.sleuth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Preferences kept across sessions: recent files and the data folder. */
public class SleuthPrefsTest {
	static { StandIn.init(); }

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recentFilesNewestFirstWithoutRepeatsAndAtMostTen() throws Exception {
		SleuthPrefs prefs = new SleuthPrefs();
		prefs.clearRecentFiles();
		for (int i = 0; i < 12; i++) prefs.addRecentFile(new File(tmp.getRoot(), "w" + i + ".work"));
		prefs.addRecentFile(new File(tmp.getRoot(), "w5.work"));
		SleuthPrefs next = new SleuthPrefs();
		assertEquals(10, next.getRecentFileCount());
		assertEquals("w5.work", next.getRecentFileNames()[0]);
		assertEquals("w11.work", next.getRecentFileNames()[1]);
		assertEquals("w2.work", next.getRecentFileNames()[9]);
		next.removeRecentFile(new File(tmp.getRoot(), "w11.work"));
		assertEquals(new File(tmp.getRoot(), "w10.work"), next.getRecentFile(1));
		assertNull(next.getRecentFile(10));
		next.clearRecentFiles();
		assertArrayEquals(new String[0], next.getRecentFileNames());
	}

	@Test
	public void dataFolderEndsWithASeparatorAndFallsBackWhenGone() throws Exception {
		SleuthPrefs prefs = new SleuthPrefs();
		File folder = tmp.newFolder("data");
		prefs.setPath(folder.getPath());
		assertEquals(folder.getPath() + File.separator, prefs.getPath());
		folder.delete();
		assertEquals(SleuthPrefs.getHiddenPath(), prefs.getPath());
		assertTrue(prefs.getPath().endsWith(File.separator));
	}
}
