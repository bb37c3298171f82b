/*
 * Drives LinkReader.main as a console tool over a fake archive built under a temp folder, with the
 * system property pointing its roots there. tree lays out session R9990 as study folders on a
 * store disk reached through symbolic links, and session S9991 as plain folders in a temp root.
 * run swaps System.out and System.in, so each call reads a scripted answer and returns what was
 * printed. restore puts both streams back and clears the property after every test.
 */
package org.vallavik.dicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The archive roots are moved under a temp folder with vallavik.linkreader.root. */
public class LinkReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File links, store, temp;
	private final PrintStream stdout = System.out;
	private final InputStream stdin = System.in;

	@Before
	public void tree() throws Exception {
		System.setProperty("vallavik.linkreader.root", tmp.getRoot().getPath());
		// session R9990: studies 00001 and 00002 linked from the mri link tree to a disk
		links = new File(tmp.getRoot(), "archive/mri_data00/mri_archive/R9990");
		store = new File(tmp.getRoot(), "archive/mri_data00/store1");
		links.mkdirs();
		for (String study : new String[] {"00001", "00002"}) {
			File s = new File(store, "R9990/" + study);
			s.mkdirs();
			Files.write(new File(s, "i001.img").toPath(), new byte[] {1});
			// Each entry in the mri link tree is a link to the real study folder, so finding and
			// removing must follow the link to reach the data.
			Files.createSymbolicLink(new File(links, study).toPath(), s.toPath());
		}
		// session S9991 sits as real folders in a temp root
		temp = new File(tmp.getRoot(), "site_mri/dicom/temp/S9991/00003");
		temp.mkdirs();
		Files.write(new File(temp, "a.img").toPath(), new byte[] {1});
	}

	@After
	public void restore() {
		System.clearProperty("vallavik.linkreader.root");
		System.setOut(stdout);
		System.setIn(stdin);
	}

	private String run(String answer, String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		// The answer string is all of stdin for this call. An empty answer is end of input, which
		// the -delete case below shows ends as Cancelled.
		System.setIn(new ByteArrayInputStream(answer.getBytes()));
		LinkReader.main(args);
		System.setOut(stdout);
		return out.toString();
	}

	@Test
	public void findsStudiesThroughLinksAndTempFolders() {
		String out = run("", "-find", "R9990");
		// The expected line is the store path, a colon and a space, spaces padding the path to 35
		// characters, then each study followed by a space.
		assertEquals(store.getPath() + ": " + pad(store) + "00001 00002 \n", sorted(out));
		out = run("", "-find", "S9991");
		assertTrue(out, out.contains("site_mri/dicom/temp: ") && out.endsWith("00003 \n"));
		// A session that does not exist prints nothing at all.
		assertEquals("", run("", "-find", "R9999"));
		assertTrue(run("", "-find", "X1").contains("The session must start with"));
		assertTrue(run("", "-delete", "R9990").contains("Cancelled...")); // -delete, as the usage says, asks to delete
	}

	@Test
	public void removesAStudyAndItsLinkOnlyWhenConfirmed() {
		String out = run("n", "-remove", "R9990", "00001");
		assertTrue(out, out.contains("Cancelled..."));
		assertTrue(new File(store, "R9990/00001/i001.img").exists());

		out = run("y", "-remove", "R9990", "00001");
		assertTrue(out, out.contains("Deleted R9990/00001"));
		assertFalse(new File(store, "R9990/00001").exists());
		assertFalse(Files.isSymbolicLink(new File(links, "00001").toPath()));
		assertTrue(new File(store, "R9990/00002/i001.img").exists());

		// Removing a session with no study number also removes the emptied session folders, both
		// on the store and in the link tree.
		run("y", "-remove", "R9990"); // all remaining studies, then the empty folders
		assertFalse(new File(store, "R9990").exists());
		assertFalse(links.exists());

		run("y", "-remove", "S9991", "00003");
		assertFalse(temp.exists());
	}

	private static String pad(File f) {
		String s = "";
		// Pads to a 35-character column: a 20-character path gets 15 spaces, and a path of 35 or
		// more characters gets none.
		for (int i = f.getPath().length(); i < 35; i++)
			s += " ";
		return s;
	}

	/** The study order of File.listFiles is not fixed. */
	private static String sorted(String out) {
		// Only two studies exist, so swapping the one reversed order is enough to compare.
		return out.replace("00002 00001 ", "00001 00002 ");
	}
}
