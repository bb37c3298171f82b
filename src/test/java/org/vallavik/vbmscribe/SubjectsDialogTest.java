package org.vallavik.vbmscribe;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import javax.swing.JButton;

import org.junit.After;
import org.junit.Test;
import org.vallavik.gui.ScrollList;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExperimentVBMAnalysis;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Submitter;
import org.vallavik.paperio.PaperToHashtable;
import org.vallavik.scribe.ScribeFrame;
import org.vallavik.util.VallaVikPrefs;

/** Editing a subject group of a structural paper. */
public class SubjectsDialogTest {

	/** Starts Scribe with a structural paper whose experiment uses the group Patients. */
	static ScribeFrame start() throws Exception {
		File home = Files.createTempDirectory("scribe").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("java.util.prefs.userRoot", home.getPath());
		System.setProperty("vallavik.scribe.host", "127.0.0.1:1");
		System.setProperty("vallavik.scribe.probe.host", "127.0.0.1:1");
		VallaVikPrefs.getVallaVikNode("Scribe").put("checkForUpdates", "false");
		Paper p = new Paper();
		p.paperType = Paper.PAPER_TYPE_ANAT;
		p.title = "Gray matter in schizophrenia";
		p.submiter = new Submitter();
		Population g = new Population();
		g.Name = "Patients";
		g.Diagnosis = "Schizophrenia";
		g.diagnoses = new String[] { "Schizophrenia" };
		g.Total_Subjects = 20;
		ExternalAssessmentWithScores ea = new ExternalAssessmentWithScores();
		ea.setAssessment("None");
		ea.setScore("");
		g.setExternalAssessmentsScores(new ExternalAssessmentWithScores[] { ea });
		p.population = new Population[] { g };
		Experiment e = new Experiment();
		e.Name = "Patients < controls";
		e.population_groups_used = new String[] { "Patients" };
		e.vbm = new ExperimentVBMAnalysis();
		p.experiments = new Experiment[] { e };
		File f = new File(home, "gm.vbm");
		PaperToHashtable h = new PaperToHashtable(1);
		h.buildHashtable(p);
		ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f));
		o.writeObject(h.getHashtable());
		o.close();

		return new ScribeFrame(new String[] { f.getPath() }, Logger.getLogger("test"));
	}

	/** The button with this text, or with null the scroll list, inside c. */
	static java.awt.Component find(java.awt.Container c, String button) {
		for (java.awt.Component k : c.getComponents()) {
			if (button == null ? k instanceof ScrollList : k instanceof JButton && button.equals(((JButton) k).getText()))
				return k;
			java.awt.Component f = k instanceof java.awt.Container ? find((java.awt.Container) k, button) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	@After
	public void close() {
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
	}

	/** The diagnosis shows its ICD codes; a renamed group is renamed in the experiments using it. */
	@Test
	public void diagnosisHasIcdCodesAndRenameReachesExperiments() throws Exception {
		ScribeFrame frame = start();
		SubjectsDialog d = new SubjectsDialog(frame, frame.getPopulation(0));
		assertEquals("F20.0, F20.9", d.list_codes.getItemAt(0));
		d.description.tf_name.setText("Cases");
		d.but_ok.doClick();
		Population updated = (Population) d.get_updated();
		assertEquals("Cases", updated.Name);
		assertEquals("F20.0", updated.IDC);
		assertArrayEquals(new String[] { "Schizophrenia" }, updated.diagnoses);
		assertEquals("Cases", frame.local_paper.experiments[0].population_groups_used[0]);
	}

	/** The age classes ticked are those overlapping the span from min to max age. */
	@Test
	public void ageRangeTicksEveryClassInside() throws Exception {
		ScribeFrame frame = start();
		SubjectsDialog d = new SubjectsDialog(frame, frame.getPopulation(0));
		d.description.ta_age_range.setText("0");
		d.description.ta_age_end.setText("80");
		assertArrayEquals(new boolean[] { true, true, true, true, true, true, true }, d.description.getAgeClassification());
		d.description.ta_age_range.setText("5");
		d.description.ta_age_end.setText("15");
		assertArrayEquals(new boolean[] { false, true, true, true, false, false, false }, d.description.getAgeClassification());
	}

	/** A removed group is removed from the experiments of the structural paper. */
	@Test
	public void removedGroupLeavesTheExperiments() throws Exception {
		ScribeFrame frame = start();
		((ScrollList) find(frame.vbmPopulation, null)).setSelectedIndex(0);
		((JButton) find(frame.vbmPopulation, "Remove Group")).doClick();
		assertEquals(0, frame.getPopulationCount());
		assertEquals(0, frame.local_paper.experiments[0].population_groups_used.length);
	}
}
