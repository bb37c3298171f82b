package org.vallavik.scribe;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Task;
import org.vallavik.util.VallaVikPrefs;

/**
 * The condition and experiment dialogs of a task paper, on a paper file started as argument, with
 * the list host offline.
 */
public class ScribeDialogsTest {
	static File home;
	ScribeFrame frame;

	@BeforeClass
	public static void setUp() throws Exception {
		home = Files.createTempDirectory("scribe").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.util.prefs.userRoot", home.getPath());
		System.setProperty("vallavik.scribe.host", "127.0.0.1:1");
		System.setProperty("vallavik.scribe.probe.host", "127.0.0.1:1");
		VallaVikPrefs.getVallaVikNode("Scribe").put("sparseCodingMsg", "false");
		VallaVikPrefs.getVallaVikNode("Scribe").put("checkForUpdates", "false");
	}

	@After
	public void close() {
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
	}

	ScribeFrame start(String name) throws Exception {
		Paper p = ScribeFrameTest.paper();
		Task t = new Task();
		t.task_name = "Memory task";
		p.tasks = new Task[] { t };
		File f = ScribeFrameTest.write(p, home, name);
		return new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
	}

	/** Issue 11 job 2: a new condition is built from the panels; a taken name is refused. */
	@Test
	public void taskDialogBuildsConditionAndRefusesTakenName() throws Exception {
		frame = start("task.ent");
		TaskDialog d = new TaskDialog(frame, null, frame.builder, false);
		d.stimulus.tf_class_name.setText("Rest");
		d.stimulus.tf_stim_descr.setText("cross");
		d.stimulus.add_stim();
		d.but_ok.doClick();
		Task t = d.getCurrentTask();
		assertEquals("Rest", t.task_name);
		assertEquals("cross", t.stimuly[0].Stimulus_descr);
		assertEquals("Auditory", t.stimuly[0].Stimulus_modality);

		TaskDialog taken = new TaskDialog(frame, null, frame.builder, false);
		taken.stimulus.tf_class_name.setText("Memory task");
		ScribeFrameTest.clickLater("OK");
		taken.but_ok.doClick();
		assertNull(taken.getCurrentTask());
	}

	/**
	 * Issue 11 job 3: x fills the hemisphere, a row whose hemisphere contradicts x is refused, and
	 * a valid experiment is stored and saved with the paper.
	 */
	@Test
	public void experimentDialogChecksLocationsAndSavesExperiment() throws Exception {
		File f = new File(home, "exp.ent");
		frame = start("exp.ent");
		ExperimentDialog d = new ExperimentDialog(frame, null, frame.pan_experiment, 0, frame.builder, frame.contexts);
		TableModel m = d.locationsPanel.JTab_locations.getModel();
		m.setValueAt("-35", 0, 1);
		assertEquals("Left", m.getValueAt(0, 0));
		m.setValueAt("10", 0, 2);
		m.setValueAt("5", 0, 3);
		m.setValueAt("20", 1, 1);
		m.setValueAt("0", 1, 2);
		m.setValueAt("0", 1, 3);
		m.setValueAt("Left", 1, 0);
		ScribeFrameTest.clickLater("OK");
		assertFalse(d.save());
		m.setValueAt("Right", 1, 0);
		assertTrue(d.save());
		Experiment e = ScribeFrameTest.read(f).experiments[0];
		assertEquals("Experiment 1", e.Name);
		assertEquals(2, e.locations.length);
		assertEquals(-35f, e.locations[0].Coordinates[0], 0f);
	}
}
