/*
 * Starts the SleuthServer from StandIn on a folder of saved papers and runs GetPaperThread
 * synchronously against it, checking the documents, errors and ids left undone. StandIn.init runs
 * once per class before any test.
 */
package org.vallavik.sleuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.PaperXML;
import org.vallavik.standin.SleuthServer;

/** Downloading papers by id from the stand-in server. */
public class GetPaperThreadTest {
	static { StandIn.init(); }

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Calls run on the test thread, not start, so the results are ready when it returns.
	 */
	private GetPaperThread download(String... ids) {
		GetPaperThread thread = new GetPaperThread();
		thread.initThread(null, Arrays.asList(ids), "http://localhost:" + StandIn.PORT + "/sleuth3/get", "demo.user",
				new byte[] { 1, 2 }, Paper.PAPER_TYPE_FUNC);
		thread.run();
		return thread;
	}

	@Test
	public void downloadsThePapersAndKeepsTheMissingOnes() throws Exception {
		File papers = tmp.newFolder();
		StandIn.save(papers, 30001, "Smith J", new String[] { "2-back" }, new float[][] { { 40, 20, 30 } });
		SleuthServer server = StandIn.start(papers);
		try {
			// 30001 is saved and 30999 is not: the found paper comes back, no error is raised, and
			// 30999 stays in the remaining list.
			GetPaperThread thread = download("30001", "30999");
			assertTrue(thread.getErrors().isEmpty());
			assertEquals(1, thread.getDocuments().size());
			PaperXML px = new PaperXML();
			px.setDTD(thread.getDocuments().get(0));
			Paper p = px.getPaper(thread.getDocuments().get(0));
			assertEquals(30001, p.paper_id);
			assertEquals(Collections.singletonList("30999"), thread.getRemaining());

			GetPaperThread none = download("30998");
			// When none of the ids is found, the thread reports a download error.
			assertEquals(Collections.singletonList("Unable to download the papers"), none.getErrors());
		} finally {
			// Stopped in finally so the port is free for the next test.
			server.stop();
		}
	}

	@Test
	public void noServerAndCancelAreErrors() {
		GetPaperThread down = download("30001");
		// No server is started here, so the connection fails.
		assertEquals(Collections.singletonList("Unable to connect to VallaVik server"), down.getErrors());

		GetPaperThread cancelled = new GetPaperThread();
		cancelled.initThread(null, Arrays.asList("30001"), "http://localhost:" + StandIn.PORT + "/sleuth3/get", "u", null, 1);
		// Asked to stop before run, the thread reports the cancel and keeps every id as remaining.
		cancelled.stopPlease();
		cancelled.run();
		assertEquals(Collections.singletonList(GetPaperThread.ERROR_USER_CANCEL), cancelled.getErrors());
		assertEquals(Arrays.asList("30001"), cancelled.getRemaining());
	}
}
