/*
 * Drives a real SleuthFrame against the local server that StandIn starts on its fixed port. A
 * paper file and a version file are written into the served folder, and a login is saved through
 * SleuthPrefs before the frame is built. Opening a workspace and then a foci text file must each
 * add one paper. The test is skipped on headless machines because it builds a frame.
 */
package org.vallavik.sleuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.standin.SleuthServer;

/**
 * Sleuth as it starts (with the login saved by the last session) against the stand-in server:
 * opening a workspace downloads its papers, and opening a foci text file imports it.
 */
public class SleuthFrameTest {
	static { StandIn.init(); }

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startsLoggedInAndOpensAWorkspaceAndAFociFile() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File papers = tmp.newFolder();
		// Paper 30001 gets two experiments: 2-back with two foci and 0-back with one, which is why
		// the first experiment counts 2 below.
		StandIn.save(papers, 30001, "Smith J", new String[] { "2-back", "0-back" },
				new float[][] { { 40, 20, 30 }, { -30, 10, 50 } }, new float[][] { { 2, -50, 30 } });
		new File(papers, "sleuth").mkdir();
		Files.write(new File(papers, "sleuth/version.txt").toPath(), SleuthFrame.getVersion().getBytes());
		File work = tmp.newFile("study.work");
		// Only the first experiment carries shown, matching the isActive checks for experiments 0
		// and 1.
		Files.write(work.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<workspace>\n<database><functional/></database>\n"
				+ "<simplePaper><id>30001</id><colorName>Red</colorName><shape>Circle</shape><shown/>\n"
				+ "<simpleExperiment><name>2-back</name><shown/></simpleExperiment>\n"
				+ "<simpleExperiment><name>0-back</name></simpleExperiment></simplePaper>\n</workspace>\n").getBytes());
		File foci = tmp.newFile("foci.txt");
		Files.write(foci.toPath(), "// Reference=Renvarel\n// my study\n10\t20\t30\n-10\t-20\t-30\n".getBytes());

		SleuthServer server = StandIn.start(papers);
		SleuthFrame frame = null;
		try {
			// The login is negotiated and saved with its password before the frame exists, so the
			// frame can start from what the preferences hold.
			SleuthPrefs prefs = new SleuthPrefs();
			prefs.setSavePassword(true);
			prefs.setDatabase(1);
			SleuthLogin last = new SleuthLogin(prefs);
			last.setServer(SleuthFrame.TOMCAT_PROD);
			last.negociateLogin("demo.user", "secret");

			frame = new SleuthFrame(false, false);
			frame.menuOpen(new File[] { work });
			assertEquals(1, frame.getPaperCount());
			LocalPaper paper = frame.getPaper(0);
			assertEquals(30001, paper.getBMapID());
			assertEquals(2, paper.getCount(0));
			assertTrue(paper.isActive(0));
			assertFalse(paper.isActive(1));

			frame.menuOpen(new File[] { foci });
			assertEquals(2, frame.getPaperCount());
			// The imported foci paper is looked up by id 0, apart from the downloaded 30001; its
			// second focus is -10 -20 -30, hence y = -20.
			LocalPaper imported = frame.getPaperByID(0);
			assertEquals(2, imported.getCount(0));
			assertEquals(-20f, imported.getFoci(0, 1).y, 0.01f);
		} finally {
			if (frame != null) frame.dispose();
			server.stop();
		}
	}
}
