package org.vallavik.paperio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.paper2.FunctionalModality;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Sessions;
import org.vallavik.standin.PmcServer;
import org.vallavik.standin.SleuthServer;

/**
 * The paper loaders, the paper-file tools and the annotator call, each run from its main in a
 * JVM and working folder of its own, on paper files written as Scribe saves them and local H2
 * databases made from the shipped schemas.
 */
public class PaperLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A sample paper as Scribe would save it: three-letter month, sessions, analysis settings. */
	static Paper paper(int type) {
		Paper p = SamplePapers.paper(type);
		p.Month = "Mar";
		Sessions s = new Sessions();
		s.ID = 1;
		s.Name = "Baseline";
		p.sessions = new Sessions[] {s};
		p.va = SamplePapers.paper(Paper.PAPER_TYPE_ANAT).va;
		p.va.setBrainTemplate("MNI152");
		p.va.setTransform("None");
		return p;
	}

	File write(Paper p, File dir, String name) {
		File f = new File(dir, name);
		PaperToHashtable pth = new PaperToHashtable();
		pth.buildHashtable(p);
		pth.save_file(f.getPath());
		return f;
	}

	/** A local database from the shipped schema (and the builders' test data when asked). */
	String database(String db, boolean data) throws Exception {
		String path = new File(tmp.getRoot(), db).getAbsolutePath() + ";MODE=Oracle";
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + path); Statement s = c.createStatement()) {
			s.execute("RUNSCRIPT FROM '" + resource("/org/vallavik/paperio/sql/common.sql") + "'");
			s.execute("RUNSCRIPT FROM '" + resource("/org/vallavik/paperio/sql/" + db + ".sql") + "'");
			if (data) s.execute("RUNSCRIPT FROM '" + resource("/org/vallavik/paperio/" + db + "-data.sql") + "'");
		}
		return path;
	}

	static String resource(String name) throws Exception {
		URL u = PaperLoaderTest.class.getResource(name);
		return new File(u.toURI()).getAbsolutePath();
	}

	static List<String> query(String db, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + db); Statement s = c.createStatement();
				ResultSet r = s.executeQuery(sql)) {
			while (r.next()) {
				String row = r.getString(1);
				for (int i = 2; i <= r.getMetaData().getColumnCount(); i++) row += "|" + r.getString(i);
				rows.add(row);
			}
		}
		return rows;
	}

	/** Runs a main in its own JVM in dir with the given settings and console input; returns its output. */
	static String run(File dir, String input, List<String> flags, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-Duser.home=" + dir.getAbsolutePath());
		cmd.addAll(flags);
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		File in = new File(dir, "console-in.txt");
		Files.write(in.toPath(), input.getBytes(StandardCharsets.UTF_8));
		File out = new File(dir, "console.txt");
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectInput(in).redirectOutput(out).start();
		p.waitFor();
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	PmcServer pmc() throws Exception {
		File table = tmp.newFile();
		Files.write(table.toPath(), "20012345\t10.1000/standin.42\n".getBytes(StandardCharsets.UTF_8));
		return new PmcServer(table, 0);
	}

	/** VBMInsert loads a batch of papers into the VBM database; CreateVBMSearchList lists their values. */
	@Test
	public void vbmInsertLoadsTheBatchAndTheSearchListListsIt() throws Exception {
		String vbm = database("vbm", true);
		File dir = tmp.newFolder();
		write(paper(Paper.PAPER_TYPE_ANAT), dir, "paper.vbm");
		Files.write(new File(dir, "batch.txt").toPath(), "7002\tpaper.vbm\n".getBytes(StandardCharsets.UTF_8));
		PmcServer pmc = pmc();
		List<String> flags = Arrays.asList("-Dvallavik.db.vbm=jdbc:h2-oracle:" + vbm,
				"-Dvallavik.pmc.host=localhost:" + pmc.start());
		String out;
		try {
			out = run(dir, new File(dir, "batch.txt").getPath() + "\ny\n", flags, "org.vallavik.paperio.VBMInsert");
		} finally {
			pmc.stop();
		}
		assertEquals(Arrays.asList("Smith JA|1", "M\u00fcller K|2"),
				query(vbm, "select author_name, author_order from authors where paper_id = 7002 order by 2"));
		// the DOI comes from the PMC service by the paper's PubMed id
		assertEquals(Arrays.asList("20012345|10.1000/standin.42|2010-03-01 00:00:00"),
				query(vbm, "select medline_num, doi, citation_date from citation where paper_id = 7002"));
		assertEquals(Arrays.asList("4"), query(vbm, "select count(*) from experiment_locations where paper_id = 7002"));
		assertEquals(Arrays.asList("7002|paper.vbm"), query(vbm, "select * from filename_tbl"));
		// the PL/SQL steps fail on H2 and are reported, the paper stays in
		assertTrue(out, out.contains("Syntax error in SQL statement \"begin [*]insert_paper_xml_tbl2(?,?,?); end;\""));
		assertTrue(out, out.contains("There were no errors inserting this paper into the database."));

		File listDir = tmp.newFolder();
		run(listDir, "", flags, "org.vallavik.paperio.CreateVBMSearchList");
		SearchListXML sx = new SearchListXML(null);
		SearchList list = sx.getObject(sx.parse(new File(listDir, "VBMSearchList.xml")));
		assertTrue(Arrays.asList(list.city).containsAll(Arrays.asList("Lyon", "Springfield")));
		assertTrue(Arrays.asList(list.diagnosis).contains("Schizophrenia"));
		assertTrue(Arrays.asList(list.software).containsAll(Arrays.asList("FSL", "SPM8", "VBM8 Toolbox")));
	}

	/** The batch file: a line without an id takes it from filename_tbl; the paper's old rows go first. */
	@Test
	public void batchLinesWithoutAnIdUseFilenameTblAndReplaceThePaper() throws Exception {
		String vbm = database("vbm", false);
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + vbm); Statement s = c.createStatement()) {
			s.execute("insert into filename_tbl (paper_id, filename) values (7005, 'paper.vbm')");
			s.execute("insert into authors (paper_id, author_name, author_order) values (7005, 'Old A', 1)");
		}
		File dir = tmp.newFolder();
		write(paper(Paper.PAPER_TYPE_ANAT), dir, "paper.vbm");
		write(paper(Paper.PAPER_TYPE_FUNC), dir, "task.ent");
		File batch = new File(dir, "batch.txt");
		Files.write(batch.toPath(), "paper.vbm\nunknown.vbm\n7009\ttask.ent\n".getBytes(StandardCharsets.UTF_8));
		String out = run(dir, batch.getPath() + "\ny\n", Arrays.asList("-Dvallavik.db.vbm=jdbc:h2-oracle:" + vbm,
				"-Dvallavik.pmc.host=localhost:9"), "org.vallavik.paperio.VBMInsert");
		assertEquals(Arrays.asList("7005|Smith JA", "7005|M\u00fcller K"),
				query(vbm, "select paper_id, author_name from authors order by author_order"));
		assertTrue(out, out.contains("Unable to findn a id for unknown.vbm... skipping"));
		assertTrue(out, out.contains("7009\ttask.ent - probably not an vbm, skipping"));
		// no PMC service: the paper goes in without a DOI
		assertEquals(Arrays.asList("20012345|null"), query(vbm, "select medline_num, doi from citation"));
	}

	/** A subject description longer than its 4000-character column: the paper's insert fails. */
	static Paper tooLong(int type) {
		Paper p = paper(type);
		p.population[0].Diagnosis_Desc = new String(new char[4001]).replace('\0', 'x');
		return p;
	}

	/** A reload that fails, or that VBMInsert or InsertBMapDevDatabase skips, leaves the old copy. */
	@Test
	public void aFailedOrSkippedReloadKeepsTheStoredPaper() throws Exception {
		String vbm = database("vbm", false);
		String bmap = database("bmap", false);
		File dir = tmp.newFolder();
		write(paper(Paper.PAPER_TYPE_ANAT), dir, "paper.vbm");
		write(tooLong(Paper.PAPER_TYPE_ANAT), dir, "long.vbm");
		write(paper(Paper.PAPER_TYPE_FUNC), dir, "paper.ent");
		write(tooLong(Paper.PAPER_TYPE_FUNC), dir, "long.ent");
		Files.write(new File(dir, "vbm.txt").toPath(), "7002\tpaper.vbm\n7002\tlong.vbm\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "ent.txt").toPath(), "7001\tpaper.ent\n7001\tlong.ent\n".getBytes(StandardCharsets.UTF_8));
		List<String> flags = Arrays.asList("-Dvallavik.db.vbm=jdbc:h2-oracle:" + vbm,
				"-Dvallavik.db.tacc.bmap=jdbc:h2-oracle:" + bmap, "-Dvallavik.pmc.host=localhost:9");
		String out = run(dir, new File(dir, "vbm.txt").getPath() + "\ny\n", flags, "org.vallavik.paperio.VBMInsert");
		assertTrue(out, out.contains("The rollback was successful."));
		out = run(dir, new File(dir, "ent.txt").getPath() + "\ny\n", flags, "org.vallavik.paperio.InsertBMapDevDatabase");
		// the paper's own old copy does not count as another paper with its PubMed id
		assertFalse(out, out.contains("already exists"));
		assertTrue(out, out.contains("The rollback was successful."));
		String counts = "select (select count(*) from subjects where paper_id = ID), (select count(*) from"
				+ " experiment_locations where paper_id = ID), (select count(*) from filename_tbl where paper_id = ID),"
				+ " (select count(*) from paper_stats_tbl where paper_id = ID)";
		assertEquals(Arrays.asList("2|4|1|1"), query(vbm, counts.replace("ID", "7002")));
		assertEquals(Arrays.asList("2|4|1|1"), query(bmap, counts.replace("ID", "7001")));
		// another stored paper holds the PubMed id: the reload is skipped, the next paper goes in
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + bmap); Statement s = c.createStatement()) {
			s.execute("insert into citation (paper_id, medline_num) values (7005, '20012345')");
		}
		Paper other = paper(Paper.PAPER_TYPE_FUNC);
		other.Medline_number = "";
		write(other, dir, "other.ent");
		Files.write(new File(dir, "ent.txt").toPath(), "7001\tpaper.ent\n7006\tother.ent\n".getBytes(StandardCharsets.UTF_8));
		out = run(dir, new File(dir, "ent.txt").getPath() + "\ny\n", flags, "org.vallavik.paperio.InsertBMapDevDatabase");
		assertTrue(out, out.contains("already exists with the pubmed id:20012345"));
		assertEquals(Arrays.asList("2|4|1|1"), query(bmap, counts.replace("ID", "7001")));
		assertEquals(Arrays.asList("2|4|1|1"), query(bmap, counts.replace("ID", "7006")));
	}

	/** Sets the given settings for the loaders run in this JVM; returns the old values. */
	static String[] settings(String[] keys, String value) {
		String[] old = new String[keys.length];
		for (int i = 0; i < keys.length; i++) old[i] = System.setProperty(keys[i], value);
		return old;
	}

	static void restore(String[] keys, String[] old) {
		for (int i = 0; i < keys.length; i++) {
			if (old[i] == null) System.clearProperty(keys[i]); else System.setProperty(keys[i], old[i]);
		}
	}

	/** VallaVikInsert's batch: a paper whose statements fail is rolled back whole, status row included. */
	@Test
	public void vallavikInsertRollsBackAFailedPaperWhole() throws Exception {
		String db = new File(tmp.getRoot(), "vallavik").getAbsolutePath() + ";MODE=Oracle";
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + db); Statement s = c.createStatement()) {
			s.execute("create table SUBMITTER_TBL (ID NUMBER(10), IS_AUTHOR VARCHAR2(1), NAME VARCHAR2(4000),"
					+ " EMAIL VARCHAR2(4000), ADDRESS VARCHAR2(4000), PHONE VARCHAR2(4000), TYPE VARCHAR2(4000))");
			s.execute("create table PAPER_STATS_TBL (PAPER_ID NUMBER(10), ACTION_DATE DATE, ACTION_TYPE VARCHAR2(1),"
					+ " LIST_VERSION_NUMBER NUMBER(10))");
			s.execute("create table DIAGNOSIS_TBL (PAPER_ID NUMBER(10), EXP_ID NUMBER(10), DIAGNOSIS VARCHAR2(4000))");
			s.execute("create table FILENAME_TBL (PAPER_ID NUMBER(10), FILENAME VARCHAR2(4000))");
		}
		File dir = tmp.newFolder();
		write(paper(Paper.PAPER_TYPE_FUNC), dir, "paper.ent");
		Files.write(new File(dir, "batch.txt").toPath(), "7001\tpaper.ent\n".getBytes(StandardCharsets.UTF_8));
		String[] keys = {"vallavik.db.vallavik", "vallavik.db.bmap"};
		String[] old = settings(keys, "jdbc:h2-oracle:" + db);
		java.io.InputStream in = System.in;
		System.setIn(new java.io.ByteArrayInputStream((new File(dir, "batch.txt").getPath() + "\ny\n").getBytes(StandardCharsets.UTF_8)));
		try {
			VallaVikInsert.main_current(new String[0]);
		} finally {
			System.setIn(in);
			restore(keys, old);
		}
		// the statements of Oracle object types fail on H2, so the paper is rolled back
		assertEquals(Arrays.asList("0|0"), query(db, "select (select count(*) from submitter_tbl), (select count(*) from paper_stats_tbl)"));
	}

	/** CreateVallaVikSql in a dry run builds the statements of a paper and writes nothing. */
	@Test
	public void vallavikSqlDryRunBuildsTheStatementsAndWritesNothing() throws Exception {
		String db = new File(tmp.getRoot(), "vallavik").getAbsolutePath() + ";MODE=Oracle";
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + db); Statement s = c.createStatement()) {
			s.execute("create table DIAGNOSIS_TBL (PAPER_ID NUMBER(10), EXP_ID NUMBER(10), DIAGNOSIS VARCHAR2(4000))");
		}
		Paper p = paper(Paper.PAPER_TYPE_FUNC);
		FunctionalModality fmri = new FunctionalModality();
		fmri.Modality = "fMRI";
		fmri.Comments = "BOLD";
		FunctionalModality pet = new FunctionalModality();
		pet.Modality = "PET";
		pet.Comments = "H2O";
		p.experiments[0].functional_modalities = new FunctionalModality[] {fmri, pet};
		// an experiment without locations or subject groups
		p.experiments[1].locations = null;
		p.experiments[1].population_groups_used = null;
		String[] keys = {"vallavik.db.vallavik", "vallavik.db.bmap"};
		String[] old = settings(keys, "jdbc:h2:" + db);
		VallaVikInsert.goLive = false;
		String[] sql;
		try {
			CreateVallaVikSql cvs = new CreateVallaVikSql(7001, new VallaVikInsert(), VallaVikInsert.PROD_DB);
			sql = cvs.createExperimentsSql(p, true);
			assertEquals(2, cvs.createExperimentXmlSql(p).length);
			assertEquals("", cvs.createFeedback(p));
		} finally {
			VallaVikInsert.goLive = true;
			restore(keys, old);
		}
		assertEquals(Arrays.asList("0"), query(db, "select count(*) from diagnosis_tbl"));
		// IMAGING holds one value, the first modality, and the parentheses balance
		assertTrue(sql[0], sql[0].contains("IMAGING, SUBJECT_COLUMN") && sql[0].contains("FUNCTIONAL_IMAGING_TYP(\n'fMRI', 'BOLD'), SUBJECTS_TBL_TYP("));
		assertEquals(sql[0].replaceAll("[^(]", "").length(), sql[0].replaceAll("[^)]", "").length());
		assertEquals(3, sql[0].split("LOCATION_TYP\\(").length);
	}

	/** RStateInsert and InsertBMapDevDatabase load their papers into the resting and bmap databases. */
	@Test
	public void restingAndBMapLoadersLoadTheirBatches() throws Exception {
		String resting = database("resting", false);
		String bmap = database("bmap", false);
		File dir = tmp.newFolder();
		write(paper(Paper.PAPER_TYPE_REST), dir, "paper.rst");
		write(paper(Paper.PAPER_TYPE_FUNC), dir, "paper.ent");
		Files.write(new File(dir, "rst.txt").toPath(), "7003\tpaper.rst\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "ent.txt").toPath(), "7001\tpaper.ent\n".getBytes(StandardCharsets.UTF_8));
		PmcServer pmc = pmc();
		List<String> flags = Arrays.asList("-Dvallavik.db.dev.resting=jdbc:h2-oracle:" + resting,
				"-Dvallavik.db.tacc.bmap=jdbc:h2-oracle:" + bmap, "-Dvallavik.pmc.host=localhost:" + pmc.start());
		String rst, ent;
		try {
			rst = run(dir, new File(dir, "rst.txt").getPath() + "\ny\n", flags, "org.vallavik.paperio.RStateInsert");
			ent = run(dir, new File(dir, "ent.txt").getPath() + "\ny\n", flags, "org.vallavik.paperio.InsertBMapDevDatabase");
		} finally {
			pmc.stop();
		}
		assertEquals(Arrays.asList("7003|10.1000/standin.42"), query(resting, "select paper_id, doi from citation"));
		assertEquals(Arrays.asList("4"), query(resting, "select count(*) from experiment_locations"));
		assertEquals(Arrays.asList("Visual|Letters|Letters"), query(bmap, "select modality, type, content from condition_stimulus"));
		assertEquals(Arrays.asList("7001|paper.ent"), query(bmap, "select * from filename_tbl"));
		for (String out : new String[] {rst, ent})
			assertTrue(out, out.contains("Syntax error in SQL statement \"begin [*]insert_paper_xml_tbl(?,?,?); end;\""));
	}

	/** A batch file typed by its plain name is read from the working folder. */
	@Test
	public void restingLoaderTakesABatchFileNamedWithoutAFolder() throws Exception {
		String resting = database("resting", false);
		File dir = tmp.newFolder();
		write(paper(Paper.PAPER_TYPE_REST), dir, "paper.rst");
		Files.write(new File(dir, "rst.txt").toPath(), "7003\tpaper.rst\n".getBytes(StandardCharsets.UTF_8));
		run(dir, "rst.txt\ny\n", Arrays.asList("-Dvallavik.db.dev.resting=jdbc:h2-oracle:" + resting,
				"-Dvallavik.pmc.host=localhost:9"), "org.vallavik.paperio.RStateInsert");
		assertEquals(Arrays.asList("4"), query(resting, "select count(*) from experiment_locations"));
	}

	/** PreprocessPaper checks a batch against the online search lists, served by the stand-in. */
	@Test
	public void preprocessPaperReportsValuesTheListsLack() throws Exception {
		File srv = tmp.newFolder();
		File lists = new File(srv, "lists");
		lists.mkdir();
		File res = new File(resource("/org/vallavik/paperio/SearchListsFunc.xml")).getParentFile();
		Files.copy(new File(res, "SearchListsFunc.xml").toPath(), new File(lists, "SearchList3.xml").toPath());
		Files.copy(new File(res, "SearchListsResting.xml").toPath(), new File(lists, "RStateSearchList.xml").toPath());
		Files.copy(new File(res, "SearchListsVBM.xml").toPath(), new File(lists, "VBMSearchList.xml").toPath());
		File dir = tmp.newFolder();
		Paper known = paper(Paper.PAPER_TYPE_ANAT);
		known.population[0].diagnoses = new String[] {"Schizophrenia"};
		write(known, dir, "known.vbm");
		Paper odd = paper(Paper.PAPER_TYPE_ANAT);
		odd.population[0].diagnoses = new String[] {"Misophonia"};
		write(odd, dir, "odd.vbm");
		Files.write(new File(dir, "batch.txt").toPath(), "known.vbm\nodd.vbm\n".getBytes(StandardCharsets.UTF_8));
		SleuthServer server = new SleuthServer(srv, 0);
		String out;
		try {
			out = run(dir, new File(dir, "batch.txt").getPath() + "\n",
					Arrays.asList("-Dvallavik.paperlists.host=localhost:" + server.start()), "org.vallavik.paperio.PreprocessPaper");
		} finally {
			server.stop();
		}
		String knownPart = out.substring(out.indexOf("known.vbm"), out.indexOf("odd.vbm"));
		assertFalse(knownPart, knownPart.contains("NEW DIAGNOSIS"));
		assertTrue(out, out.substring(out.indexOf("odd.vbm")).contains("Subject Group \"Patients\" - NEW DIAGNOSIS -> \"Misophonia\""));
	}

	/** WebServiceXML's main asks the annotator (the stand-in) for the papers of a paradigm class. */
	@Test
	public void webServiceXmlMainGetsThePapersOfTheParadigmClass() throws Exception {
		File srv = tmp.newFolder();
		for (int id = 1; id <= 2; id++) {
			Paper p = SamplePapers.paper(Paper.PAPER_TYPE_FUNC);
			p.paper_id = id;
			if (id == 2) p.experiments[1].experiment_class = new String[] {"Breath-Holding"};
			PaperXML px = new PaperXML();
			px.setPaperType(Paper.PAPER_TYPE_FUNC);
			px.save(new File(srv, "paper" + id + ".xml"), px.getPaperDocument(p));
		}
		SleuthServer server = new SleuthServer(srv, 0);
		String out;
		try {
			out = run(tmp.newFolder(), "", Arrays.asList("-Dvallavik.annotator.host=localhost:" + server.start()),
					"org.vallavik.paperio.WebServiceXML");
		} finally {
			server.stop();
		}
		assertTrue(out, out.contains("<ns2:searchBMapResponse"));
		// the WebServiceResult comes as the escaped text of <return>: only paper 2 has the class
		assertTrue(out, out.contains("&lt;bmapID&gt;2&lt;/bmapID&gt;"));
		assertFalse(out, out.contains("&lt;bmapID&gt;1&lt;/bmapID&gt;"));
		assertTrue(out, out.contains("&lt;paradigmClass&gt;Breath-Holding&lt;/paradigmClass&gt;"));
	}

	/** BatchEntModify reports each paper file of a batch with its id from filename_tbl. */
	@Test
	public void batchEntModifyReportsThePapersIds() throws Exception {
		String vbm = database("vbm", false);
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + vbm); Statement s = c.createStatement()) {
			s.execute("insert into filename_tbl (paper_id, filename) values (7002, 'paper.vbm')");
		}
		File dir = tmp.newFolder();
		write(paper(Paper.PAPER_TYPE_ANAT), dir, "paper.vbm");
		write(paper(Paper.PAPER_TYPE_ANAT), dir, "new.vbm");
		File batch = new File(dir, "batch.txt");
		Files.write(batch.toPath(), "paper.vbm\tpmid\tnull\tnull\nnew.vbm\tpmid\tnull\tnull\n".getBytes(StandardCharsets.UTF_8));
		String out = run(dir, "", Arrays.asList("-Dvallavik.db.vbm=jdbc:h2-oracle:" + vbm),
				"org.vallavik.paperio.BatchEntModify", batch.getPath());
		assertTrue(out, out.contains("paper.vbm,7002,20012345"));
		// a file filename_tbl lacks has no id
		assertTrue(out, out.contains("new.vbm,-1,20012345"));
	}

	@Test
	public void authorsSortByLastNameThenInitialsIgnoringAccents() {
		ArrayList<Person> authors = new ArrayList<Person>();
		for (String a : new String[] {"M\u00fcller K", "van der Berg AJ", "Muller A", "Abel Z", "Cher"})
			authors.add(new Person(a));
		CreateSearchList.sortAuthors(authors);
		List<String> sorted = new ArrayList<String>();
		for (Person a : authors) sorted.add(a.toString());
		assertEquals(Arrays.asList("Abel Z", "Cher", "Muller A", "M\u00fcller K", "van der Berg AJ"), sorted);
		assertEquals("van der Berg", authors.get(4).getLastName());
		assertEquals("", authors.get(1).getFirstName());
	}
}
