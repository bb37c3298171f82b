package org.vallavik.sleuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.paper2.Contrast;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Submitter;
import org.vallavik.paperio.PaperXML;
import org.vallavik.paperio.ResultObject;
import org.vallavik.paperio.SearchXML;
import org.vallavik.standin.SleuthServer;
import org.w3c.dom.Document;

/** The search job against the stand-in server, on papers written with PaperXML. */
public class GetSearchResultTest {
	static { StandIn.init(); }
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Experiment exp(int id, String name, String context, boolean activations) {
		Experiment e = new Experiment();
		e.Experiment_ID = id;
		e.Name = name;
		e.Contexts = new String[] {context};
		e.activations = activations;
		e.contrast = new Contrast();
		e.setPaperType(Paper.PAPER_TYPE_FUNC);
		return e;
	}

	private static void save(File dir, int id, String author, Experiment... experiments) {
		Paper p = new Paper();
		p.paper_id = id;
		p.paperType = Paper.PAPER_TYPE_FUNC;
		p.title = "Paper " + id;
		p.authors = new String[] {author};
		p.Year = "2005";
		p.Lab = new String[] {"Example Lab"};
		p.submiter = new Submitter();
		Population g = new Population();
		g.Name = "Normals";
		g.Total_Subjects = 12;
		p.population = new Population[] {g};
		p.experiments = experiments;
		PaperXML px = new PaperXML();
		px.save(new File(dir, id + ".xml"), px.getPaperDocument(p));
	}

	private static GetSearchResult search(String url, String type, String input) {
		SearchXML xml = new SearchXML(null);
		Document d = xml.newDocument();
		xml.setLogin(d, "demo.user", new byte[] {1, 2, 3});
		xml.addSearch(d, type, "=", new String[] {input}, "AND");
		xml.addSearch(d, "Activation", "=", new String[] {"Activations Only"}, "AND");
		xml.setDatabase(d, "Functional");
		GetSearchResult search = new GetSearchResult();
		search.initThread(null, url, xml.toString(d));
		search.run();
		return search;
	}

	@Test
	public void searchListsTheMatchingPapersExperiments() throws Exception {
		File papers = tmp.newFolder();
		save(papers, 30001, "Smith J", exp(1, "2-back vs 0-back", "Normal Mapping", true),
				exp(2, "0-back vs rest", "Normal Mapping", false));
		save(papers, 30002, "Brown A", exp(1, "Tapping vs rest", "Disease", true));
		SleuthServer server = new SleuthServer(papers, 0);
		String url = "http://localhost:" + server.start() + "/sleuth3/search";
		try {
			GetSearchResult found = search(url, "Context", "Normal Mapping");
			assertTrue(found.getErrors().isEmpty());
			ArrayList<ResultObject> results = found.getResults();
			assertEquals(2, results.size());
			for (ResultObject r : results) {
				assertEquals(30001, r.getBMapID());
				assertEquals("Smith J", r.getFirstAuthor());
				assertEquals(12, r.getSubjectCount());
			}
			assertEquals("2-back vs 0-back", results.get(0).getName());
			assertTrue(results.get(0).isSearchHit());
			assertFalse(results.get(1).isSearchHit());

			GetSearchResult none = search(url, "Paradigm Class", "Go/No-Go");
			assertTrue(none.getErrors().isEmpty());
			assertTrue(none.getResults().isEmpty());
		} finally {
			server.stop();
		}
	}
}
