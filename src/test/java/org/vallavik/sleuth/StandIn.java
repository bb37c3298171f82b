package org.vallavik.sleuth;

import java.io.File;
import java.net.ServerSocket;

import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Submitter;
import org.vallavik.paperio.PaperXML;
import org.vallavik.standin.SleuthServer;

/**
 * Test support: points Sleuth's server settings at one port on this machine (before any Sleuth
 * class reads them) where the tests start the search-server stand-in, and writes paper files.
 */
class StandIn {

	static final int PORT;
	static {
		// Sleuth's preferences of the tests go to a folder of their own
		if (System.getProperty("java.util.prefs.userRoot") == null)
			System.setProperty("java.util.prefs.userRoot", new File(System.getProperty("java.io.tmpdir"), "sleuth-test-prefs").getPath());
		// A URL already set to localhost is reused as it is and nothing else is set. Anything
		// after the port makes parseInt throw here, so class loading fails.
		String url = System.getProperty("vallavik.sleuth.apps.url");
		int port;
		if (url != null && url.startsWith("http://localhost:")) {
			port = Integer.parseInt(url.substring("http://localhost:".length()));
		} else {
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			url = "http://localhost:" + port;
			for (String key : new String[] { "apps", "stats", "coordsearch", "docs" })
				System.setProperty("vallavik.sleuth." + key + ".url", url);
			// The probe host is host:port, without the scheme.
			System.setProperty("vallavik.sleuth.probe.host", "localhost:" + port);
		}
		PORT = port;
	}

	/** called first by the test classes whose code reads the settings, so they are set in time */
	static void init() {
	}

	/** a stand-in serving the folder on the settings' port */
	static SleuthServer start(File papers) throws Exception {
		SleuthServer server = new SleuthServer(papers, PORT);
		server.start();
		return server;
	}

	/** a task-based paper with one experiment per name, each with the given foci */
	static void save(File dir, int id, String author, String[] names, float[][]... foci) {
		Paper p = new Paper();
		p.paper_id = id;
		p.paperType = Paper.PAPER_TYPE_FUNC;
		p.title = "Paper " + id;
		p.authors = new String[] { author };
		p.journal = "NeuroImage";
		p.Year = "2005";
		p.Lab = new String[] { "Example Lab" };
		p.submiter = new Submitter();
		Population g = new Population();
		g.Name = "Normals";
		g.Total_Subjects = 12;
		p.population = new Population[] { g };
		p.experiments = new Experiment[names.length];
		for (int e = 0; e < names.length; e++) {
			Experiment x = new Experiment();
			// Experiment IDs start at 1.
			x.Experiment_ID = e + 1;
			x.Name = names[e];
			x.Contexts = new String[] { "Normal Mapping" };
			x.activations = true;
			// foci[e] holds the points of experiment e, so foci needs at least names.length
			// entries.
			x.locations = new Locations[foci[e].length];
			for (int l = 0; l < foci[e].length; l++) {
				x.locations[l] = new Locations();
				x.locations[l].set_xyz(foci[e][l][0], foci[e][l][1], foci[e][l][2]);
			}
			x.setPaperType(Paper.PAPER_TYPE_FUNC);
			p.experiments[e] = x;
		}
		PaperXML px = new PaperXML();
		// Written as <id>.xml, for example 30001.xml.
		px.save(new File(dir, id + ".xml"), px.getPaperDocument(p));
	}
}
