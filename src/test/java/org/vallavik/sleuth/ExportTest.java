/*
 * Loads papers written by StandIn.save through PaperXML into LocalPaper and checks its tagged
 * citation text and its foci export. Each load parses the XML, sets the DTD on the document, then
 * builds the Paper; the foci tests turn experiments off with setActive and write the FociList to a
 * string.
 */
package org.vallavik.sleuth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.paperio.PaperXML;
import org.vallavik.util.FociList;
import org.w3c.dom.Document;

/** What the exports write for a workspace paper: its citation, and the foci of its plotted experiments. */
public class ExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LocalPaper paper() throws Exception {
		// Experiment 0 gets two foci and experiment 1 gets one.
		StandIn.save(tmp.getRoot(), 30001, "Smith J", new String[] { "2-back", "0-back" },
				new float[][] { { 40, 20, 30 }, { -30, 10, 50 } }, new float[][] { { 2, -50, 30 } });
		PaperXML px = new PaperXML();
		Document d = px.parse(new File(tmp.getRoot(), "30001.xml"));
		px.setDTD(d);
		return new LocalPaper(px.getPaper(d));
	}

	@Test
	public void citationIsEndNoteText() throws Exception {
		String endnote = paper().getEndnote();
		assertTrue(endnote, endnote.contains("%T Paper 30001"));
		assertTrue(endnote, endnote.contains("%J NeuroImage"));
		assertTrue(endnote, endnote.contains("%A Smith J"));
	}

	@Test
	public void fociExportHasOneGroupPerPlottedExperiment() throws Exception {
		LocalPaper p = paper();
		// Deactivating experiment 1 drops its focus (2, -50, 30), leaving one group.
		p.setActive(1, false);
		FociList list = p.getFociByExperiment(false);
		assertEquals(1, list.getCount());
		StringWriter text = new StringWriter();
		list.write(new PrintWriter(text));
		assertTrue(text.toString(), text.toString().contains("40\t20\t30"));
		assertTrue(text.toString(), !text.toString().contains("2\t-50\t30"));
	}

	/**
	 * The timeout makes a wrapping loop that never ends on a name without spaces fail the test
	 * rather than hang it.
	 */
	@Test(timeout = 10000)
	public void longExperimentNameWithoutSpacesIsWrapped() throws Exception {
		String name = "Working_memory_2-back_versus_0-back_in_healthy_adults_scanned_at_3T_session_one";
		StandIn.save(tmp.getRoot(), 30002, "Smith J", new String[] { name }, new float[][] { { 40, 20, 30 } });
		PaperXML px = new PaperXML();
		Document d = px.parse(new File(tmp.getRoot(), "30002.xml"));
		px.setDTD(d);
		StringWriter text = new StringWriter();
		new LocalPaper(px.getPaper(d)).getFociByExperiment(false).write(new PrintWriter(text));
		// The 79-character name splits after 75 characters, leaving "_one" on a second comment
		// line.
		assertTrue(text.toString(), text.toString().contains("// " + name.substring(0, 75)));
		assertTrue(text.toString(), text.toString().contains("// " + name.substring(75)));
	}
}
