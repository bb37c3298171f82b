/*
 * Exercises GingerALE as a user would, through its frame. Helpers find components by name or
 * button text, send ActionEvents to actionPerformed, and answer file choosers and dialogs from
 * background threads that poll the open windows. The static block sets the preferences root and
 * host property before any GingerALE use. @Before resets the GingerALE preferences node and points
 * currentDir at the temp folder, where the outputs are then checked. @After disposes every window.
 * Because actionPerformed is called on the test thread, any chooser or button answer must be armed
 * before the action is sent.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.gui.SwingTestHelper;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.vallavik.util.StringUtilities;
import org.vallavik.util.VallaVikPrefs;

/**
 * GingerALE driven through its window: actions sent as the frame's menu items and buttons send
 * them, file choosers and dialogs answered as a user would.
 */
public class GingerALETest {
	static {
		try {
			// A failure to create the temp directory is ignored, and the default preferences root
			// is used.
			System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("gingerprefs").toString());
		}catch(Exception e) {}
		System.setProperty("vallavik.ginger.host", "127.0.0.1:9");
	}

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void clearPrefs() throws Exception {
		Preferences p = VallaVikPrefs.getVallaVikNode("GingerALE");
		p.clear();
		// currentDir makes choosers and output files start in this test's temp folder.
		p.putBoolean("checkForUpdates", false);
		p.put("currentDir", tmp.getRoot().getPath());
	}

	@After
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> { for(Window w : Window.getWindows()) w.dispose(); });
	}

	// ------------------------------------------------------------ helpers

	/** Foci file: n experiments, each with a focus near every centre and one scattered focus. */
	private File foci(String name, int n, int seed, int[]... centres) throws Exception {
		// A fixed seed makes each foci file the same on every run.
		java.util.Random r = new java.util.Random(seed);
		StringBuilder s = new StringBuilder("// Reference=MNI\n");
		for(int e=0; e<n; e++) {
			// Experiment e is named like "stroop7 2017" for e = 7, with 10 + 2e subjects.
			s.append("// ").append(name).append(e).append(" 20").append(10+e).append("\n// Subjects=").append(10+2*e).append("\n");
			// Each centre gets a focus offset by -3 to 3 mm on every axis.
			for(int[] c : centres) s.append(c[0]+r.nextInt(7)-3).append('\t').append(c[1]+r.nextInt(7)-3).append('\t').append(c[2]+r.nextInt(7)-3).append('\n');
			// The scattered focus has x from -50 to 49, y from -90 to 29 and z from -30 to 49.
			s.append(r.nextInt(100)-50).append('\t').append(r.nextInt(120)-90).append('\t').append(r.nextInt(80)-30).append("\n\n");
		}
		File f = tmp.newFile(name + ".txt");
		StringUtilities.writeLines(f, s.toString());
		return f;
	}

	private static Component find(Container c, String name) {
		// A JMenu keeps its items in its popup, so they come from getMenuComponents and not from
		// getComponents.
		for(Component k : c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c.getComponents()) {
			// A component matches by its name or, for buttons and menu items, by its text.
			if(name.equals(k.getName()) || (k instanceof AbstractButton && name.equals(((AbstractButton)k).getText()))) return k;
			if(k instanceof Container) {
				Component r = find((Container)k, name);
				if(r != null) return r;
			}
		}
		return null;
	}

	/** Sends the action of the frame's item of that name (an item the frame never shows is made). */
	private static void act(GingerALE g, String name) {
		Component c = find(g.frame.getJMenuBar(), name);
		if(c == null) c = find(g.frame.getContentPane(), name);
		if(c == null) {
			// The made-up item lets actions the frame does not show still reach actionPerformed
			// with a named source and command.
			c = new JMenuItem(name);
			c.setName(name);
		}
		g.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, name));
	}

	private static void run(GingerALE g, String name) throws Exception {
		act(g, name);
		// Waits up to 120 s for a job started by the action, then runs an empty event-thread task
		// so events the job queued are handled before any assertion.
		if(g.worker != null) g.worker.join(120000);
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Answers the next file chooser with f. */
	private static void choose(File f) {
		// Runs on its own thread because the chooser is modal and blocks the thread that sends the
		// action. It polls every 50 ms for up to 200 rounds, about 10 s, and then gives up without
		// error.
		new Thread(() -> {
			for(int i=0; i<200; i++) {
				for(Window w : Window.getWindows()) {
					Component c = w.isShowing() ? findChooser(w) : null;
					if(c != null) {
						JFileChooser fc = (JFileChooser)c;
						// The file is selected and approved on the event thread.
						SwingUtilities.invokeLater(() -> { fc.setSelectedFile(f); fc.approveSelection(); });
						return;
					}
				}
				sleep(50);
			}
		}).start();
	}

	private static Component findChooser(Container c) {
		for(Component k : c.getComponents()) {
			if(k instanceof JFileChooser) return k;
			if(k instanceof Container && findChooser((Container)k) != null) return findChooser((Container)k);
		}
		return null;
	}

	/** Presses the buttons with these texts, in turn, in the next dialogs that show them. */
	private static void press(String... texts) {
		new Thread(() -> {
			for(String t : texts) {
				for(int i=0; i<200; i++) {
					Component b = null;
					// Takes the first showing window that holds a component with this text.
					for(Window w : Window.getWindows()) if(w.isShowing() && b == null) b = find(w, t);
					if(b != null) {
						AbstractButton button = (AbstractButton)b;
						SwingUtilities.invokeLater(button::doClick);
						// Each text waits up to about 10 s for its button. After a click the
						// thread pauses 300 ms so the dialog can close before the next text is
						// looked for.
						sleep(300);
						break;
					}
					sleep(50);
				}
			}
		}).start();
	}

	private static void sleep(long ms) {
		try { Thread.sleep(ms); } catch(InterruptedException e) {}
	}

	private static void set(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static void open(GingerALE g, File f) throws Exception {
		// The chooser answer is armed before act, since act blocks until the chooser closes.
		choose(f);
		act(g, "Open Foci");
		set(() -> {});
	}

	private static void assertNear(Foci f, int x, int y, int z, float mm) {
		assertTrue(f.toString(), Math.abs(f.x-x) <= mm && Math.abs(f.y-y) <= mm && Math.abs(f.z-z) <= mm);
	}

	/** The voxel of the largest value. */
	private static Foci peak(File image) {
		NiftiImage n = NiftiImage.readNiftiImage(image);
		assertNotNull(image.toString(), n);
		float[] v = n.getFloatImage();
		int best = 0;
		// Ties keep the earliest index.
		for(int i=0; i<v.length; i++) if(v[i] > v[best]) best = i;
		return n.getVoxel(best);
	}

	private static float valueAt(File image, int x, int y, int z) {
		NiftiImage n = NiftiImage.readNiftiImage(image);
		return n.getFloatImage()[n.getIndex(x, y, z)];
	}

	private static int nonZero(File image) {
		return NiftiImage.readNiftiImage(image).getNonZeroVoxels();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void aleWithUncorrectedPThreshold() throws Exception {
		File stroop = foci("stroop", 8, 1, new int[]{-40, -20, 50}, new int[]{-40, -20, 50});
		File empty = tmp.newFile("empty.txt");
		// A foci file with a header but no experiments.
		StringUtilities.writeLines(empty, "// Reference=MNI\n// no experiments\n");
		GingerALE g = new GingerALE();

		open(g, empty);
		assertEquals(2, g.getCurrentStep());
		run(g, "Start ALE");
		// The empty set gives no ALE image.
		assertFalse(new File(tmp.getRoot(), "empty_ALE.nii").exists());

		open(g, stroop);
		assertEquals(3, g.getCurrentStep());
		set(() -> { g.frame.setThresholdMethod(1); g.frame.setThresholdValue(0.001f); g.frame.setClusterVolume(100); });
		run(g, "Start ALE");
		File dir = tmp.getRoot();
		for(String s : new String[]{"stroop_ALE.nii", "stroop_P.nii", "stroop_Z.nii", "stroop_p001_ALE.nii", "stroop_p001_clust.nii"})
			assertTrue(s, new File(dir, s).exists());
		assertNear(peak(new File(dir, "stroop_ALE.nii")), -40, -20, 50, 4);
		assertNear(peak(new File(dir, "stroop_Z.nii")), -40, -20, 50, 4);
		NiftiImage p = NiftiImage.readNiftiImage(new File(dir, "stroop_P.nii"));
		assertTrue(p.getVoxelFloatValue(p.getIndex(-40, -20, 50)) < 0.001);
		String[] table = StringUtilities.readLines(new File(dir, "stroop_p001_clust.xls"));
		String[] row = table[1].split("\t");
		// Columns 6 to 8 of the first cluster row give a point near the shared centre, and column
		// 9 its label.
		assertNear(new Foci(Float.parseFloat(row[6]), Float.parseFloat(row[7]), Float.parseFloat(row[8])), -40, -20, 50, 4);
		assertTrue(row[9], row[9].contains("Precentral Gyrus"));
		String text = String.join("\n", StringUtilities.readLines(new File(dir, "stroop_p001_clust.txt")));
		// "stroop7 2017" is experiment 7 from foci(). Its two foci lie near the one centre used
		// twice.
		assertTrue(text, text.contains("2 foci from stroop7 2017"));
	}

	@Test
	public void aleWithFdrAndFweThresholds() throws Exception {
		VallaVikPrefs.getVallaVikNode("GingerALE").putBoolean("showFDR", true);
		foci("stroop", 8, 2, new int[]{-40, -20, 50}, new int[]{-40, -20, 50});
		GingerALE g = new GingerALE();
		open(g, new File(tmp.getRoot(), "stroop.txt"));
		set(() -> { g.frame.setThresholdPermutations(100); g.frame.setClusterFormingMethod(1);
			g.frame.setClusterFormingValue(0.001f); g.frame.setClusterVolume(0); });
		String[] names = {"stroop_pN05_ALE.nii", "stroop_pID05_ALE.nii", "stroop_FWE05_100_ALE.nii", "stroop_C05_100_ALE.nii"};
		// Methods 2, 3, 5 and 4 pair in order with the pN, pID, FWE and C file names.
		int[] methods = {2, 3, 5, 4};
		for(int m=0; m<4; m++) {
			int method = methods[m];
			set(() -> { g.frame.setThresholdMethod(method); g.frame.setThresholdValue(0.05f); });
			run(g, "Start ALE");
			File f = new File(tmp.getRoot(), names[m]);
			assertTrue(names[m], f.exists());
			assertNear(peak(f), -40, -20, 50, 4);
			assertTrue(new File(tmp.getRoot(), names[m].replace("_ALE.nii", "_clust.xls")).exists());
		}
		// pN makes no assumption on dependence, so it never passes more voxels than pID
		assertTrue(nonZero(new File(tmp.getRoot(), names[0])) <= nonZero(new File(tmp.getRoot(), names[1])));
	}

	@Test
	public void contrastOfTwoDataSetsAgainstTheirPool() throws Exception {
		// The sets share the spot (0,-80,10) and differ at x = -40 and x = 40.
		File a = foci("setA", 7, 3, new int[]{-40, -20, 50}, new int[]{0, -80, 10});
		File b = foci("setB", 7, 4, new int[]{40, -20, 50}, new int[]{0, -80, 10});
		File dir = tmp.getRoot();
		GingerALE g = new GingerALE();
		// Each set first gets its own ALE thresholded at p 0.001, which the contrast step opens
		// below.
		for(File f : new File[]{a, b}) {
			open(g, f);
			set(() -> { g.frame.setThresholdMethod(1); g.frame.setThresholdValue(0.001f); });
			run(g, "Start ALE");
		}
		AbstractButton contrast = (AbstractButton)find(g.frame.getContentPane(), "Contrast Datasets");
		AbstractButton single = (AbstractButton)find(g.frame.getContentPane(), "Single Dataset");
		set(contrast::doClick);
		choose(new File(dir, "setA_p001_ALE.nii"));
		act(g, "Open Data Set 1");
		choose(new File(dir, "setB_p001_ALE.nii"));
		act(g, "Open Data Set 2");
		File pool = new File(dir, "pool.txt");
		choose(pool);
		act(g, "Merge Foci");
		FociList pooled = new FociList();
		pooled.read(pool);
		// The merged file holds the 7 experiments from each set.
		assertEquals(14, pooled.getCount());

		set(single::doClick);
		open(g, pool);
		// The pooled set needs its own ALE image before the contrast can open it.
		run(g, "Start ALE");
		set(contrast::doClick);
		choose(new File(dir, "pool_p001_ALE.nii"));
		act(g, "Open Pooled Data Sets");
		set(() -> { g.frame.setContrastPermutations(400); g.frame.setThresholdValue(0.05f); g.frame.setClusterVolume(100); });
		assertEquals(3, g.getCurrentStep());
		run(g, "Start ALE");

		String ab = "setA_p001-setB_p001_400", ba = "setB_p001-setA_p001_400";
		// The contrast runs both ways (A-B and B-A) plus a conjunction, and the 400 permutations
		// appear in the names.
		for(String s : new String[]{"setA_p001-setB_p001_ALE.nii", ab + "_P.nii", ab + "_Z.nii", ab + "-p05_Z.nii", ab + "-p05_clust.xls",
				ba + "_Z.nii", ba + "-p05_Z.nii", "setA_p001_conj_setB_p001_ALE.nii", "setA_p001_conj_setB_p001_clust.xls"})
			assertTrue(s + " in " + java.util.Arrays.toString(dir.list()), new File(dir, s).exists());
		// A-B holds A's own spot and not B's, and the other way round (the permutations are random,
		// so the shared spot may pass too, with a Z as high as the capped one)
		assertTrue(valueAt(new File(dir, ab + "-p05_Z.nii"), -40, -20, 50) > 0);
		assertEquals(0f, valueAt(new File(dir, ab + "-p05_Z.nii"), 40, -20, 50), 0f);
		assertTrue(valueAt(new File(dir, ba + "-p05_Z.nii"), 40, -20, 50) > 0);
		assertEquals(0f, valueAt(new File(dir, ba + "-p05_Z.nii"), -40, -20, 50), 0f);
		// The conjunction peaks at the spot both sets share.
		assertNear(peak(new File(dir, "setA_p001_conj_setB_p001_ALE.nii")), 0, -80, 10, 6);
	}

	@Test
	public void toolsPreferencesAndAbout() throws Exception {
		File stroop = foci("stroop", 4, 5, new int[]{-40, -20, 50});
		File dir = tmp.getRoot();
		// Set before construction so the new frame is built with it on.
		GingerALE.showRDNA = true;
		GingerALE g = new GingerALE();
		open(g, stroop);

		// Convert between the coordinate spaces
		choose(stroop);
		// Both answers are armed before Convert: the chooser is given the foci file and the dialog
		// the conversion button.
		press("MNI to Renvarel");
		act(g, "Convert");
		FociList converted = new FociList();
		converted.read(new File(dir, "stroop_mni2tal.txt"));
		FociList original = new FociList();
		original.read(stroop);
		assertEquals(original.size(), converted.size());
		// Converted foci keep their count but move by more than 0.5 mm in z.
		assertTrue(Math.abs(converted.getFoci(0).z - original.getFoci(0).z) > 0.5);

		// Foci Image: each focus voxel holds its experiment's number
		File image = new File(dir, "foci.nii");
		choose(image);
		run(g, "Foci Image");
		NiftiImage fi = NiftiImage.readNiftiImage(image);
		// Experiment index 2 writes 3, so experiment numbers start at 1.
		assertEquals(3, fi.getVoxelFloatValue(fi.getIndex(original.getFoci(2, 1))), 0);

		// Print Headers
		choose(image);
		act(g, "Print Headers");
		set(() -> {});
		boolean shown = false;
		for(Window w : Window.getWindows()) shown |= w.isShowing() && w instanceof java.awt.Dialog && "Image Headers".equals(((java.awt.Dialog)w).getTitle());
		assertTrue(shown);

		// Open expTable and RDNA
		File table = tmp.newFile("expTable.txt");
		StringUtilities.writeLines(table, new String[]{"1 1 1 1 0 0", "1 1 1 1 0 0", "1 1 1 0 0 1", "0 0 0 1 1 1"});
		choose(table);
		act(g, "Open expTable");
		// Opening an experiment table moves the frame to step 9.
		assertEquals(9, g.getCurrentStep());
		run(g, "Start RDNA");
		String rdna = String.join("\n", StringUtilities.readLines(new File(dir, "expTable_rdna.txt")));
		assertTrue(rdna, rdna.contains("clique 1") && rdna.contains("subnet 1"));

		// Save Data History
		File history = new File(dir, "history.txt");
		choose(history);
		act(g, "Save Data History");
		// The history records the RDNA run above.
		assertTrue(String.join("\n", StringUtilities.readLines(history)).contains("RDNA of"));

		// About
		act(g, "Show About");
		set(() -> {});
		shown = false;
		for(Window w : Window.getWindows()) shown |= w.isShowing() && w instanceof org.vallavik.gui.SplashFrame;
		assertTrue(shown);

		// preferences: MNI mask from the dialog, thresholds from the window, kept across a restart
		set(() -> { for(Window w : Window.getWindows()) if(w != g.frame) w.dispose(); });
		press("MNI", "Okay");
		act(g, "Show Preferences");
		set(() -> { g.frame.setThresholdValue(0.005f); g.frame.setClusterVolume(300); g.frame.setThresholdMethod(1); });
		// Disposes every window; the new instance must read the values back from the preferences.
		closeWindows();
		GingerALE again = new GingerALE();
		assertEquals(0.005f, again.frame.getThresholdValue(), 0);
		assertEquals(300, again.frame.getClusterVolume());
		assertEquals(1, again.frame.getThresholdMethod());
		assertEquals("MNI152_wb", VallaVikPrefs.getVallaVikNode("GingerALE").get("maskPrefix", null));
	}

	/**
	 * The subnet rule picked in the window, and subnet 2 from what subnet 1 left: with "Sum" the table gives
	 * {1,2,3,4} (frequency 2), and from the full table 1/N adds a third subnet {1,2,3,4}.
	 */
	@Test(timeout = 60000)
	public void rdnaStartedFromTheWindowOfMainWithRdna() throws Exception {
		File table = tmp.newFile("table.txt");
		StringUtilities.writeLines(table, new String[]{"1 0 1 1 1", "1 1 1 1 1", "1 0 0 1 1", "0 0 1 1 1"});
		// main shows its frame asynchronously, so the test waits for the GingerFrame to appear.
		GingerALE.main(new String[]{"-rdna"});
		GingerFrame frame = SwingTestHelper.waitForWindow(GingerFrame.class);
		// The chooser answer is armed before the click, because the event-thread task blocks until
		// the chooser is answered.
		choose(table);
		set(((AbstractButton)find(frame.getJMenuBar(), "Open expTable"))::doClick);
		set(((AbstractButton)find(frame.getContentPane(), "1/N"))::doClick);
		set(((AbstractButton)find(frame.getContentPane(), "Start RDNA"))::doClick);
		File out = new File(tmp.getRoot(), "table_rdna.txt");
		// The output file appears only after the job ends.
		SwingTestHelper.waitForFile(out);
		String rdna = String.join("\n", StringUtilities.readLines(out));
		assertTrue(rdna, rdna.contains("subnet 1: frequency 4.0\n[ 0 1 0 0 ]\n[ 1 0 0 0 ]\n[ 0 0 0 0 ]\n[ 0 0 0 0 ]"));
		assertTrue(rdna, rdna.contains("subnet 2: frequency 2.0\n[ 0 0 0 0 ]\n[ 0 0 0 0 ]\n[ 0 0 0 1 ]\n[ 0 0 1 0 ]"));
		assertFalse(rdna, rdna.contains("subnet 3"));
	}
}
