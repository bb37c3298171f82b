package org.vallavik.sleuth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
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
		Files.write(search.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><searchStatement>"
				+ "<login><name>demo.user</name><password>AQID</password></login>"
				+ "<searchItem><type>Author</type><operator>=</operator><input>Smith J</input><logic>AND</logic></searchItem>"
				+ "<database>Functional</database></searchStatement>").getBytes());
		File work = new File(tmp.getRoot(), "task.work");
		SleuthServer server = StandIn.start(papers);
		try {
			GetSearchResult.main(new String[] { "url=http://localhost:" + StandIn.PORT + "/sleuth3/search", "xml=" + search.getPath() });
			for (int i = 0; i < 100 && !(work.exists() && new String(Files.readAllBytes(work.toPath())).contains("</workspace>")); i++)
				Thread.sleep(100);
			String text = new String(Files.readAllBytes(work.toPath()));
			assertTrue(text, text.contains("<functional/>"));
			assertTrue(text, text.contains("<id>30001</id>"));
			assertFalse(text, text.contains("<id>30002</id>"));
		} finally {
			server.stop();
		}
	}

	/** Local mode: the SQL sent to the database (H2 traces it) quotes text criteria, also with ">". */
	@Test
	public void localSearchQuotesTextCriteria() throws Exception {
		File search = tmp.newFile("local.xml");
		Files.write(search.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><searchStatement>"
				+ "<searchItem><type>Author</type><operator>&gt;</operator><input>O'Brien</input><logic>AND</logic></searchItem>"
				+ "<searchItem><type>Keyword</type><operator>=</operator><input>--</input><logic>AND</logic></searchItem>"
				+ "<database>Functional</database></searchStatement>").getBytes());
		String sql = "/org/vallavik/paperio/sql/";
		System.setProperty("vallavik.db.tacc.bmap", "jdbc:h2:mem:local;MODE=Oracle;TRACE_LEVEL_SYSTEM_OUT=2;INIT=RUNSCRIPT FROM 'classpath:"
				+ sql + "common.sql'\\;RUNSCRIPT FROM 'classpath:" + sql + "bmap.sql'");
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setOut(new PrintStream(trace, true));
		try {
			GetSearchResult.main(new String[] { "tacc=true", "xml=" + search.getPath() });
		} finally {
			System.setOut(out);
			System.clearProperty("vallavik.db.tacc.bmap");
		}
		String text = trace.toString();
		assertTrue(text, text.contains("a0.AUTHOR_NAME>'O''Brien'") && text.contains("k0.KEYWORD='--'"));
	}
}
