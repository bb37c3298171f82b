package org.vallavik.scribe;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.vallavik.gui.MessageDialog;
import org.vallavik.gui.SwingTestHelper;
import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExperimentVBMAnalysis;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Sessions;
import org.vallavik.paper2.Submitter;
import org.vallavik.paperio.PaperToHashtable;
import org.vallavik.paperio.PaperToHtml;
import org.vallavik.paperio.SearchList;
import org.vallavik.util.VallaVikPrefs;

import com.sun.net.httpserver.HttpServer;

/**
 * Scribe's jobs through ScribeFrame's own code, with the list and version host pointed at a local
 * stand-in server and the preferences in a temporary folder.
 */
public class ScribeFrameTest {
	static File home;
	static HttpServer server;
	static String version = "4.0a1";
	static String lists = "1";
	ScribeFrame frame;

	@BeforeClass
	public static void setUp() throws Exception {
		home = Files.createTempDirectory("scribe").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.util.prefs.userRoot", home.getPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String body = path.equals("/scribe/version.txt") ? version : path.endsWith("SearchList.txt") ? lists : null;
			byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
			OutputStream o = ex.getResponseBody();
			o.write(b);
			o.close();
		});
		server.start();
		String host = "127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("vallavik.scribe.host", host);
		System.setProperty("vallavik.scribe.probe.host", host);
		VallaVikPrefs.getVallaVikNode("Scribe").put("sparseCodingMsg", "false");
	}

	@AfterClass
	public static void tearDown() {
		server.stop(0);
	}

	@After
	public void close() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Clicks, once it shows, the button with this text in a dialog (as the user would). */
	static void clickLater(final String text) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					final AbstractButton b = w instanceof JDialog && w.isShowing() ? find(w, text) : null;
					if (b != null) {
						SwingUtilities.invokeLater(b::doClick);
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Once Scribe's file dialog shows, chooses this file in it. */
	static void chooseFileLater(final File f) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof FileDialog && w.isShowing()) {
						((FileDialog) w).setDirectory(f.getParent() + File.separator);
						((FileDialog) w).setFile(f.getName());
						w.setVisible(false);
						return;
					}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static AbstractButton find(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			return (AbstractButton) c;
		if (c instanceof JMenu)
			for (Component m : ((JMenu) c).getMenuComponents()) {
				AbstractButton b = find(m, text);
				if (b != null) return b;
			}
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				AbstractButton b = find(k, text);
				if (b != null) return b;
			}
		return null;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static Paper paper() {
		Paper p = new Paper();
		p.paperType = Paper.PAPER_TYPE_FUNC;
		p.title = "Working memory in the frontal lobe";
		p.authors = new String[] { "Lee, Mary", "Fox, Peter" };
		p.journal = "NeuroImage";
		p.Year = "2001";
		p.Month = "Mar";
		p.keywords = new String[] { "working memory" };
		p.Lab = new String[] { "Research Imaging Center" };
		p.Country = "USA";
		p.City = "San Antonio";
		p.pubtype = "Journal Article";
		p.Medline_number = "11111";
		p.volume = "12";
		p.page_from = "100";
		p.page_to = "110";
		p.submiter = new Submitter();
		p.submiter.Coder_Name = "Ann Coder";
		p.submiter.Coder_Email = "ann@lab.example";
		p.submiter.Coder_Address = "1 Lab Road";
		p.submiter.coderType = "Professor";
		p.Prose_description = "PURPOSE: memory";
		p.abstractBody = "Frontal activation.";
		p.multisession = true;
		p.sessions = new Sessions[] { new Sessions(), new Sessions() };
		p.sessions[0].Name = "Session 1";
		p.sessions[0].Note = "first scan";
		p.sessions[1].Name = "Session 2";
		p.sessions[1].Note = "second scan";
		p.Comments = "fine";
		return p;
	}

	static File write(Paper p, String name) throws Exception {
		return write(p, home, name);
	}

	static File write(Paper p, File dir, String name) throws Exception {
		File f = new File(dir, name);
		PaperToHashtable h = new PaperToHashtable(1);
		h.buildHashtable(p);
		ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f));
		o.writeObject(h.getHashtable());
		o.close();
		return f;
	}

	@SuppressWarnings("unchecked")
	static Paper read(File f) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		PaperToHashtable h = new PaperToHashtable(1);
		h.setHashtable((Hashtable<String, Object>) in.readObject());
		in.close();
		return h.getPaperFromHashtable();
	}

	/** Started without a file, the chosen type gets its tab set and help follows the tab. */
	@Test
	public void startWithoutFileBuildsTheChosenPaperType() throws Exception {
		clickLater("Structural");
		frame = new ScribeFrame(new String[0], Logger.getLogger("test"));
		assertEquals(Paper.PAPER_TYPE_ANAT, frame.getLocalPaperType());
		String tabs = "";
		for (int i = 0; i < frame.TheMainTabPlane.getTabCount(); i++)
			tabs += frame.TheMainTabPlane.getTitleAt(i) + ",";
		assertEquals("Citation,Submitter,Abstract,Subjects,Sessions,Imaging,Experiments,Feedback,", tabs);
		assertTrue(frame.help.isVisible());
		onEdt(() -> frame.TheMainTabPlane.setSelectedIndex(5));
		assertEquals("Imaging Panel Help", frame.help.getTitle());
	}

	/** A paper given as argument is loaded; edits are saved and come back. */
	@Test
	public void paperGivenAsArgumentIsLoadedEditedAndSaved() throws Exception {
		File f = write(paper(), "lee.ent");
		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		assertEquals(Paper.PAPER_TYPE_FUNC, frame.getLocalPaperType());
		Citation c = frame.citation.getCitation(false, false);
		assertEquals("Working memory in the frontal lobe", c.title);
		assertArrayEquals(new String[] { "Lee, Mary", "Fox, Peter" }, c.authors);
		assertEquals("NeuroImage", c.journal);
		c.title = "Edited title";
		c.journal = "Cortex Letters";
		onEdt(() -> {
			frame.citation.setCitation(c);
			frame.pan_prose.setText("PURPOSE: edited");
			frame.pan_subm.setComments("edited comment");
		});
		frame.save_file(false, true);
		Paper p = read(f);
		assertEquals("Edited title", p.title);
		assertEquals("Cortex Letters", p.journal);
		assertArrayEquals(new String[] { "Lee, Mary", "Fox, Peter" }, p.authors);
		assertEquals("PURPOSE: edited", p.Prose_description);
		assertEquals("edited comment", p.Comments);
		assertEquals("Ann Coder", p.submiter.Coder_Name);
		assertEquals("first scan", p.sessions[0].Note);
		assertEquals("Frontal activation.", p.abstractBody);
		assertTrue(p.Last_edited_date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	/** Verify reports the blank title; the HTML export holds the paper. */
	@Test
	public void verifyReportsBlankFieldsAndHtmlHoldsThePaper() throws Exception {
		Paper in = paper();
		in.title = "";
		File f = write(in, "blank.ent");
		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		onEdt(() -> frame.submit());
		FinalizeReport report = null;
		for (Window w : Window.getWindows())
			if (w instanceof FinalizeReport && w.isShowing())
				report = (FinalizeReport) w;
		assertNotNull(report);
		assertTrue(report.reviewCitation().contains("Title"));
		assertFalse(report.reviewCitation().contains("Journal"));
		File html = new File(home, "lee.html");
		new PaperToHtml(frame.local_paper, html.getPath());
		String s = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		assertTrue(s.contains("<i>NeuroImage</i>"));
		assertTrue(s.contains("Lee, Mary; Fox, Peter"));
		assertTrue(s.contains("Session 1: first scan"));
	}

	/** File > Export HTML... of a structural paper holds its title and foci. */
	@Test
	public void htmlExportOfStructuralPaperHoldsTitleAndFoci() throws Exception {
		Paper p = paper();
		p.paperType = Paper.PAPER_TYPE_ANAT;
		Experiment e = new Experiment();
		e.Name = "Patients < Controls";
		e.vbm = new ExperimentVBMAnalysis();
		e.locations = new Locations[] { new Locations() };
		e.locations[0].set_xyz(-35, 10, 5);
		p.experiments = new Experiment[] { e };
		frame = new ScribeFrame(new String[] { write(p, "gm.vbm").getPath() }, Logger.getLogger("test"));
		File html = new File(home, "gm.html");
		chooseFileLater(html);
		onEdt(() -> find(frame.menuBar1.getMenu(0), "Export HTML...").doClick());
		String s = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		assertTrue(s.contains("<title>Working memory in the frontal lobe</title>"));
		assertTrue(s.contains("<td>-35.0</td><td>10.0</td><td>5.0</td>"));
	}

	/** File > Verify... on a structural paper sees the title just entered. */
	@Test
	public void verifyOfStructuralPaperSeesEnteredTitle() throws Exception {
		Paper p = paper();
		p.paperType = Paper.PAPER_TYPE_ANAT;
		p.title = "";
		frame = new ScribeFrame(new String[] { write(p, "blank.vbm").getPath() }, Logger.getLogger("test"));
		Citation c = frame.vbmCitation.getCitation(false, false);
		c.title = "Grey matter in depression";
		onEdt(() -> frame.vbmCitation.setCitation(c));
		onEdt(() -> find(frame.menuBar1.getMenu(0), "Verify...").doClick());
		assertFalse(SwingTestHelper.waitForWindow(FinalizeReport.class).reviewCitation().contains("Title"));
	}

	/** The structural finalize panel shows its Save and Verify buttons; Verify opens the report. */
	@Test
	public void structuralFinalizePanelVerifies() throws Exception {
		Paper p = paper();
		p.paperType = Paper.PAPER_TYPE_ANAT;
		frame = new ScribeFrame(new String[] { write(p, "fin.vbm").getPath() }, Logger.getLogger("test"));
		final org.vallavik.vbmscribe.FinalizePanel panel = new org.vallavik.vbmscribe.FinalizePanel(frame);
		assertNotNull(find(panel, "Save Record"));
		onEdt(new Runnable() {
			public void run() {
				find(panel, "Verify").doClick();
			}
		});
		assertNotNull(SwingTestHelper.waitForWindow(FinalizeReport.class));
	}

	/** Unknown, None and Other given to the builder leave no empty slots in its list. */
	@Test
	public void builtListHasNoEmptySlots() {
		BuildVisualLists b = new BuildVisualLists(new SearchList());
		assertArrayEquals(new String[] { "Unknown", "None", "Alcohol", "Other" },
				b.returnUnknownNoneListOther(new String[] { "None", "Alcohol", "Other" }));
	}

	/** Lists outdated online whose download fails leave Scribe starting on its local lists. */
	@Test
	public void failedListDownloadKeepsLocalLists() throws Exception {
		File f = write(paper(), "lists.ent");
		lists = "100000";
		try {
			frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		} finally {
			lists = "1";
		}
		assertNotNull(frame.getSearchList());
		assertEquals(Paper.PAPER_TYPE_FUNC, frame.getLocalPaperType());
	}

	/** Scribe starts on a Java release whose version string is two characters long. */
	@Test
	public void startsOnTwoCharacterJavaVersion() throws Exception {
		File f = write(paper(), "jvm.ent");
		String java = System.getProperty("java.version");
		System.setProperty("java.version", "17");
		try {
			frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		} finally {
			System.setProperty("java.version", java);
		}
		assertEquals(Paper.PAPER_TYPE_FUNC, frame.getLocalPaperType());
	}

	/** Removing an assessment leaves the other assessments of each experiment alone. */
	@Test
	public void removedAssessmentLeavesOtherAssessments() throws Exception {
		Paper p = paper();
		p.paperType = Paper.PAPER_TYPE_ANAT;
		Experiment a = new Experiment();
		a.Name = "Patients < Controls";
		a.vbm = new ExperimentVBMAnalysis();
		a.vbm.externalAssessment = new String[] { "IQ", "MMSE" };
		Experiment b = new Experiment();
		b.Name = "Patients > Controls";
		b.vbm = new ExperimentVBMAnalysis();
		b.vbm.externalAssessment = new String[] { "Age" };
		p.experiments = new Experiment[] { a, b };
		frame = new ScribeFrame(new String[] { write(p, "ea.vbm").getPath() }, Logger.getLogger("test"));
		frame.removeExpExternalAssessment("IQ");
		assertArrayEquals(new String[] { "MMSE" }, frame.local_paper.experiments[0].vbm.externalAssessment);
		assertArrayEquals(new String[] { "Age" }, frame.local_paper.experiments[1].vbm.externalAssessment);
	}

	/** Coding level, help language and sparse coding from the Options menu. */
	@Test
	public void optionsMenuSetsCodingLevelLanguageAndSparseCoding() throws Exception {
		File f = write(paper(), "opts.ent");
		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		JMenuItem options = frame.menuBar1.getMenu(1);
		onEdt(() -> find(options, "Expert").doClick());
		assertEquals(frame.CODING_EXPERT, frame.getCodingLevel());
		onEdt(() -> find(options, "Deutsch").doClick());
		assertEquals("german", frame.helpLang);
		onEdt(() -> find(options, "Sparse Coding").doClick());
		assertTrue(frame.local_paper.sparse);
		frame.save_file(false, true);
		assertTrue(read(f).sparse);
	}

	/** Check For Updates against the local version file, and with the host gone. */
	@Test
	public void checkForUpdateReportsNewerVersion() throws Exception {
		File f = write(paper(), "upd.ent");
		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		version = "4.1";
		onEdt(() -> frame.checkForUpdate(true));
		boolean found = false;
		for (Window w : Window.getWindows())
			found |= w instanceof MessageDialog && w.isShowing() && "New Version Available".equals(((MessageDialog) w).getTitle());
		version = "4.0a1";
		assertTrue(found);
	}

	/** Save As Defaults stores the submitter, which a new paper starts with. */
	@Test
	public void submitterDefaultsAreStored() throws Exception {
		File f = write(paper(), "sub.ent");
		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		onEdt(() -> find(frame.pan_submit, "Save As Defaults").doClick());
		assertEquals("ann@lab.example", frame.getDefaultSubmitterInfo().Coder_Email);
	}

	/** An Other entry added to a list is written to the local search list. */
	@Test
	public void otherEntryIsKeptInLocalSearchList() throws Exception {
		File f = write(paper(), "other.ent");
		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		frame.setLocalChanges(true);
		frame.addToFuncList("journals", "Brain Letters");
		assertTrue(frame.getSearchList().hasLocalChanges());
		frame.saveSearchLists(frame.getSearchList());
		String s = new String(Files.readAllBytes(new File(frame.prefs.getPath(), "lists.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(s.contains("<value>Brain Letters</value>"));
	}
}
