/*
 * Builds three file-based H2 databases in Oracle mode from schema and data scripts on the test
 * classpath. Each builder's main then runs in a separate JVM whose system properties point every
 * database name at these databases. The tests check the files and console output left in that
 * JVM's working folder.
 */
package org.vallavik.paperio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search-list, statistics and page builders, each run from its main in a working folder
 * of its own, against local H2 databases made from the shipped schemas and a few papers.
 */
public class PaperDatabaseTest {

	/**
	 * One folder serves the whole class, so the databases made once in makeDatabases are shared by
	 * every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Shared by every run call. One test swaps it and restores it in a finally block.
	 */
	private static String[] dbFlags;

	@BeforeClass
	public static void makeDatabases() throws Exception {
		File dbDir = tmp.newFolder("db");
		List<String> flags = new ArrayList<String>();
		for (String db : new String[] {"bmap", "vbm", "resting"}) {
			String url = "jdbc:h2:" + new File(dbDir, db).getAbsolutePath() + ";MODE=Oracle";
			try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
				// The scripts run in order: the common schema, then this database's schema, then
				// its data.
				s.execute("RUNSCRIPT FROM '" + script("/org/vallavik/paperio/sql/common.sql") + "'");
				s.execute("RUNSCRIPT FROM '" + script("/org/vallavik/paperio/sql/" + db + ".sql") + "'");
				s.execute("RUNSCRIPT FROM '" + script("/org/vallavik/paperio/" + db + "-data.sql") + "'");
			}
			flags.add("-Dvallavik.db." + db + "=" + url);
			// The same URL is given under both property names, so both lookups reach this H2
			// database.
			flags.add("-Dvallavik.db.tacc." + db + "=" + url);
		}
		dbFlags = flags.toArray(new String[0]);
	}

	private static String script(String resource) throws Exception {
		URL u = PaperDatabaseTest.class.getResource(resource);
		// The script resource must be a plain file on disk, since it becomes a File path for
		// RUNSCRIPT.
		return new File(u.toURI()).getAbsolutePath();
	}

	/** Runs a main in its own JVM with dir as working folder; returns stdout and stderr. */
	static String run(File dir, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(Arrays.asList(dbFlags));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File out = new File(dir, "console.txt");
		// Stdout and stderr both go into console.txt in the working folder. waitFor has no time
		// limit, so a hanging main blocks the test.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		p.waitFor();
		return read(out);
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void vbmSearchListHoldsTheDatabaseValuesAndItsCounts() throws Exception {
		File dir = tmp.newFolder();
		run(dir, "org.vallavik.paperio.CreateVBMSearchList");
		SearchList list = new SearchListXML(null).getObject(new SearchListXML(null).parse(new File(dir, "VBMSearchList.xml")));
		assertEquals(Arrays.asList("Lyon", "Oslo"), Arrays.asList(list.city));
		// the software list as the loader stores it for papers saved by Scribe
		assertEquals(Arrays.asList("FSL", "SPM5"), Arrays.asList(list.software));
		assertEquals("12", list.numberOfSubjectsRange[0]);
		// With two VBM papers, the range ends 12 + 30 = 42 match the subject total checked below.
		assertEquals("30", list.numberOfSubjectsRange[1]);
		// "THI: handicap score" is cut at the colon
		assertEquals(Arrays.asList("THI"), Arrays.asList(list.experimentExternalAssessments));
		String json = read(new File(dir, "stats.json"));
		assertTrue(json, json.matches("(?s).*\"funcLoc\":\\s*2,.*\"vbmPaper\":\\s*2,.*\"vbmSubj\":\\s*42,.*"));
		assertTrue(read(new File(dir, "vbmStats.html")).contains("Subjects: 42"));
	}

	@Test
	public void bmapAndRestingListsAndTheDiffAgainstThePreviousList() throws Exception {
		File dir = tmp.newFolder();
		run(dir, "org.vallavik.paperio.CreateRestingStateSearchList");
		assertTrue(read(new File(dir, "RStateSearchList.xml")).contains("<value>Depression</value>"));
		// a previous list with a diagnosis the database no longer holds
		Files.write(new File(dir, "SearchList3.xml").toPath(), ("<?xml version=\"1.0\"?><searchList><version>1</version>"
				+ "<diagnosis><searchData><value>Schizophrenia</value></searchData></diagnosis></searchList>").getBytes("UTF-8"));
		// Runs against the previous SearchList3.xml written above, and the new list replaces it.
		run(dir, "org.vallavik.paperio.CreateBMapDevSearchList");
		String list = read(new File(dir, "SearchList3.xml"));
		assertTrue(list.contains("<value>Cognition.Memory.Working</value>"));
		assertTrue(new File(dir, "Experiments.jsp").exists());
		String diff = "";
		for (File f : dir.listFiles()) {
			if (f.getName().startsWith("bmap_")) diff += read(f);
		}
		// The bmap_ files hold the differences: an A row for n-back and an R row for
		// Schizophrenia, which only the previous list held.
		assertTrue(diff, diff.contains("A\tExperiment\tParadigm Class\tn-back"));
		assertTrue(diff, diff.contains("R\tSubjects\tDiagnosis\tSchizophrenia"));
	}

	@Test
	public void statsWebpageCountsEachDatabase() throws Exception {
		String out = run(tmp.newFolder(), "org.vallavik.paperio.CreateStatsWebpage");
		assertTrue(out, out.matches("(?s).*\"funcSubj\":\\s*16,.*\"vbmPaper\":\\s*2,.*\"vbpLoc\":\\s*1\\s*}.*"));
	}

	@Test
	public void taccTaxonomyPagesListTheTermsPublications() throws Exception {
		File dir = tmp.newFolder();
		run(dir, "org.vallavik.taxonomy.CreateTaccTaxonomyPages");
		assertTrue(new File(dir, "index.html").exists());
		String page = read(new File(dir, "nback.html"));
		assertTrue(page.contains("Cole C (2008) Working memory load. Cortex."));
		assertTrue(page.contains("nback.work"));
	}

	@Test
	public void dbConnectionMainReportsEachDatabase() throws Exception {
		String out = run(tmp.newFolder(), "org.vallavik.paperio.sql.DBConnection");
		assertTrue(out, out.contains("Connected to database!"));
		// no listener on this port: the refusal is reported, not thrown
		String[] keep = dbFlags;
		List<String> closed = new ArrayList<String>(Arrays.asList(dbFlags));
		// Appended after the H2 flag for the same property; port 9 has no listener here.
		closed.add("-Dvallavik.db.tacc.resting=jdbc:oracle:thin:resting/x@//localhost:9/none");
		dbFlags = closed.toArray(new String[0]);
		try {
			out = run(tmp.newFolder(), "org.vallavik.paperio.sql.DBConnection");
		} finally {
			// Restored so later tests get the H2 flags again.
			dbFlags = keep;
		}
		assertTrue(out, out.startsWith("==== TESTING TACC") && out.contains("Cannot connect to database!"));
	}

	@Test
	public void resultXmlAndRelationalInsertMains() throws Exception {
		File dir = tmp.newFolder();
		String out = run(dir, "org.vallavik.paperio.sql.RelationalInsert");
		// The insert main prints its SQL; only the start of the statement is checked.
		assertTrue(out, out.contains("insert into PATIENT_INFO (SUBJECT_ID, DOB, GENDER, AGE)  values (999,"));
		run(dir, "org.vallavik.paperio.ResultXML");
		ResultXML rx = new ResultXML(null);
		assertTrue(rx.getResults(rx.parse(new File(dir, "output.xml"))).size() > 0);
	}
}
