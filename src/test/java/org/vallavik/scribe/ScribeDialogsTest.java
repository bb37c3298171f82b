package org.vallavik.scribe;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.vallavik.gui.ScrollList;
import org.vallavik.gui.SwingTestHelper;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExperimentVBMAnalysis;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Stimulus;
import org.vallavik.paper2.Task;
import org.vallavik.paper2.VBMAnalysis;
import org.vallavik.util.VallaVikPrefs;

/**
 * The Conditions tab and the condition and experiment dialogs of a task paper, on a paper file
 * started as argument, with the list host offline.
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
		for (Window w : Window.getWindows())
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

	/** A new condition is built from the panels; a taken name is refused. */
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
	 * x fills the hemisphere, an x that is no number is kept in the table, a row whose
	 * hemisphere contradicts x is refused, and a valid experiment is stored and saved with the paper.
	 */
	@Test
	public void experimentDialogChecksLocationsAndSavesExperiment() throws Exception {
		File f = new File(home, "exp.ent");
		frame = start("exp.ent");
		ExperimentDialog d = new ExperimentDialog(frame, null, frame.pan_experiment, 0, frame.builder, frame.contexts);
		TableModel m = d.locationsPanel.JTab_locations.getModel();
		m.setValueAt("abc", 0, 1);
		assertEquals("abc", m.getValueAt(0, 1));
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

	/** The modality chosen on a structural experiment's Imaging tab is saved and shown again. */
	@Test
	public void structuralExperimentKeepsImagingModality() throws Exception {
		Paper p = ScribeFrameTest.paper();
		p.paperType = Paper.PAPER_TYPE_ANAT;
		p.va = new VBMAnalysis();
		p.va.setImagingModality("T1-weighted MRI");
		File f = ScribeFrameTest.write(p, home, "mod.vbm");
		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		ExperimentDialog d = new ExperimentDialog(frame, null, frame.vbmExperiment, 0, frame.builder, frame.contexts);
		Container imaging = (Container) SwingTestHelper.field(d, "imagingPanel");
		ScrollList possible = SwingTestHelper.find(imaging, ScrollList.class).get(0);
		possible.setSelectedIndex(possible.getIndexOf("T1-weighted MRI"));
		ScribeFrameTest.find(imaging, "Select").doClick();
		assertTrue(d.save());
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		assertEquals("T1-weighted MRI", ((Hashtable<?, ?>) in.readObject()).get("experiments0.imagingModality"));
		in.close();

		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		d = new ExperimentDialog(frame, frame.vbmExperiment.getExperiments(false)[0], frame.vbmExperiment, 0, frame.builder, frame.contexts);
		List<ScrollList> lists = SwingTestHelper.find((Container) SwingTestHelper.field(d, "imagingPanel"), ScrollList.class);
		assertArrayEquals(new String[] { "T1-weighted MRI" }, lists.get(1).getItems());
	}

	/** The external assessments of a structural experiment stay when it is opened and saved. */
	@Test
	public void structuralExperimentKeepsExternalAssessments() throws Exception {
		Paper p = ScribeFrameTest.paper();
		p.paperType = Paper.PAPER_TYPE_ANAT;
		Experiment e = new Experiment();
		e.Name = "Patients < Controls";
		e.vbm = new ExperimentVBMAnalysis();
		e.vbm.externalAssessment = new String[] { "IQ", "MMSE" };
		p.experiments = new Experiment[] { e };
		File f = ScribeFrameTest.write(p, home, "ea.vbm");
		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
		ExperimentDialog d = new ExperimentDialog(frame, frame.vbmExperiment.getExperiments(false)[0], frame.vbmExperiment, 0, frame.builder, frame.contexts);
		assertTrue(d.save());
		assertArrayEquals(new String[] { "IQ", "MMSE" }, ScribeFrameTest.read(f).experiments[0].vbm.externalAssessment);
	}

	void press(String button, int row) {
		for (Component c : frame.pan_tasks.getComponents())
			if (c instanceof ScrollList)
				((ScrollList) c).setSelectedIndex(row);
		ScribeFrameTest.find(frame.pan_tasks, button).doClick();
	}

	/** Once the condition dialog shows, names the condition and presses OK, as the user would. */
	static void renameLater(final String name) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof TaskDialog && w.isShowing()) {
						final TaskDialog d = (TaskDialog) w;
						SwingUtilities.invokeLater(() -> {
							d.stimulus.tf_class_name.setText(name);
							d.but_ok.doClick();
						});
						return;
					}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Editing keeps stimuli, responses and external variables and renames the
	 * condition in the experiments; a duplicate is a copy; a removed condition leaves the
	 * experiments; all of it is saved to the paper file.
	 */
	@Test
	public void editDuplicateRemoveReachExperimentsAndFile() throws Exception {
		Paper p = ScribeFrameTest.paper();
		Task faces = new Task();
		faces.task_name = "Faces";
		Stimulus s = new Stimulus();
		s.Stimulus_modality = "Visual";
		s.Stimulus_type = "Faces";
		s.Stimulus_descr = "";
		faces.stimuly = new Stimulus[] { s };
		Effect r = new Effect();
		r.effect = "Hand";
		r.Responce_type = "Button Press";
		r.description = "";
		faces.response = new Effect[] { r };
		faces.External_variables = new String[] { "Reaction Time" };
		Task houses = new Task();
		houses.task_name = "Houses";
		p.tasks = new Task[] { faces, houses };
		Experiment e = new Experiment();
		e.Name = "Faces > Houses";
		e.conditions = new String[] { "Faces", "Houses" };
		p.experiments = new Experiment[] { e };
		File f = ScribeFrameTest.write(p, home, "cond.ent");
		frame = new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));

		renameLater("Face viewing");
		press("Edit Condition", 0);
		Task edited = frame.getTask(0);
		assertEquals("Face viewing", edited.task_name);
		assertEquals("Visual", edited.stimuly[0].Stimulus_modality);
		assertEquals("Button Press", edited.response[0].Responce_type);
		assertArrayEquals(new String[] { "Reaction Time" }, edited.External_variables);
		assertArrayEquals(new String[] { "Face viewing", "Houses" }, frame.pan_experiment.getExperiments(false)[0].conditions);

		press("Duplicate Condition", 0);
		assertEquals(3, frame.getTaskCount());
		assertNotSame(edited.stimuly[0], frame.getTask(2).stimuly[0]);
		assertEquals("Faces", frame.getTask(2).stimuly[0].Stimulus_type);

		press("Remove Condition", 1);
		assertEquals(2, frame.getTaskCount());
		assertArrayEquals(new String[] { "Face viewing" }, frame.pan_experiment.getExperiments(false)[0].conditions);

		frame.save_file(false, true);
		Paper back = ScribeFrameTest.read(f);
		assertEquals(2, back.tasks.length);
		assertEquals("Face viewing", back.tasks[0].task_name);
		assertEquals("Button Press", back.tasks[0].response[0].Responce_type);
		assertEquals("Reaction Time", back.tasks[1].External_variables[0]);
		assertArrayEquals(new String[] { "Face viewing" }, back.experiments[0].conditions);
	}
}
