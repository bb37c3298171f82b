/*
 * Writes two papers with different authors and a search XML asking for the first author, then runs
 * GetSearchResult.main against StandIn's server. The workspace is expected as task.work beside
 * task.xml; since main may return before the file is complete, the test polls for the closing tag.
 */
package org.vallavik.sleuth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.standin.SleuthServer;

/** The command-line search: a search file in, a workspace of the papers found (only those) written beside it. */
public class GetSearchResultMainTest {
	static { StandIn.init(); }

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void searchFileGivesAWorkspaceBesideIt() throws Exception {
		File papers = tmp.newFolder();
		StandIn.save(papers, 30001, "Smith J", new String[] { "2-back" }, new float[][] { { 40, 20, 30 } });
		StandIn.save(papers, 30002, "Brown A", new String[] { "Tapping" }, new float[][] { { -40, 20, 30 } });
		File search = tmp.newFile("task.xml");
		// The login, one author item and the Functional database make up the search statement.
		Files.write(search.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><searchStatement>"
				+ "<login><name>demo.user</name><password>AQID</password></login>"
				+ "<searchItem><type>Author</type><operator>=</operator><input>Smith J</input><logic>AND</logic></searchItem>"
				+ "<database>Functional</database></searchStatement>").getBytes());
		File work = new File(tmp.getRoot(), "task.work");
		SleuthServer server = StandIn.start(papers);
		try {
			GetSearchResult.main(new String[] { "url=http://localhost:" + StandIn.PORT + "/sleuth3/search", "xml=" + search.getPath() });
			// Polls up to 100 times at 100 ms, about ten seconds, until the file closes its
			// workspace element.
			for (int i = 0; i < 100 && !(work.exists() && new String(Files.readAllBytes(work.toPath())).contains("</workspace>")); i++)
				Thread.sleep(100);
			String text = new String(Files.readAllBytes(work.toPath()));
			assertTrue(text, text.contains("<functional/>"));
			assertTrue(text, text.contains("<id>30001</id>"));
			// Only the matching paper is written; the other author's paper is left out.
			assertFalse(text, text.contains("<id>30002</id>"));
		} finally {
			server.stop();
		}
	}
}
