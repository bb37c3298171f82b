/*
 * Renders a Paper as HTML. toHtml walks the paper section by section: citation, submitter, prose,
 * subjects, conditions, sessions, imaging, experiments, abstract and feedback. Each section is
 * handed to a public static write method that returns a fragment, and these methods share the
 * private item, join and esc helpers. Most text passes through esc, so null becomes empty text and
 * &, < and > are escaped. The file constructor writes toHtml's result as UTF-8, and
 * writeExperimentInfo is the one instance method, listing search results.
 */
package org.vallavik.paperio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.vallavik.paper2.AnatomicalModality;
import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.FunctionalModality;
import org.vallavik.paper2.Instructions;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Sessions;
import org.vallavik.paper2.SpatialNormalization;
import org.vallavik.paper2.Stimulus;
import org.vallavik.paper2.Submitter;
import org.vallavik.paper2.Task;
import org.vallavik.paper2.VBMAnalysis;

/**
 * Writes a paper as HTML: the whole paper into a file, or its parts as HTML fragments.
 */
public class PaperToHtml {

	/**
	 * An instance is needed only for writeExperimentInfo; the static writers need none.
	 */
	public PaperToHtml() {
	}

	/** Writes the paper as an HTML page to the file fileName. */
	public PaperToHtml(Paper p, String fileName) throws IOException {
		// UTF-8 is set explicitly to match the meta charset that toHtml puts in the head; an
		// existing file is overwritten.
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(fileName)), StandardCharsets.UTF_8);
		// The finally block closes the writer even if toHtml or write throws, so the file handle
		// is not left open.
		try {
			w.write(toHtml(p));
		} finally {
			w.close();
		}
	}

	/** The whole paper as an HTML page. */
	public static String toHtml(Paper p) {
		StringBuilder s = new StringBuilder();
		s.append("<html><head><meta charset=\"UTF-8\"><title>").append(esc(p.title)).append("</title></head><body>\n");
		// Citation(p) copies the citation fields, so writeCitation serves whole papers and bare
		// citations alike.
		s.append("<h2>Citation</h2>\n").append(writeCitation(new Citation(p)));
		s.append("<h2>Submitter</h2>\n").append(writeSubmitter(p.submiter));
		// Functional papers always get this heading, even with null prose, which gives an empty
		// section; other papers get it only when prose exists.
		if (p.paperType == Paper.PAPER_TYPE_FUNC || p.Prose_description != null)
			s.append("<h2>Prose Description</h2>\n").append(writeProseDescription(p.Prose_description));
		// writeSubjects returns bare list items, so the ol wrapper is added here.
		s.append("<h2>Subjects</h2>\n<ol>\n");
		for (int i = 0; p.population != null && i < p.population.length; i++)
			s.append(writeSubjects(p.population[i]));
		s.append("</ol>\n");
		// Conditions are skipped entirely when there are none, unlike Sessions, whose heading and
		// list always appear.
		if (p.tasks != null && p.tasks.length > 0)
			s.append("<h2>Conditions</h2>\n").append(writeConditions(p.tasks));
		s.append("<h2>Sessions</h2>\n");
		if (p.multisession)
			s.append("Multiple sessions<br>\n");
		s.append("<ol>\n").append(writeSessions(p.sessions)).append("</ol>\n");
		s.append("<h2>Imaging</h2>\n");
		// va wins when both are set; with both null the Imaging heading stands empty, because each
		// overload returns empty text on null.
		if (p.va != null)
			s.append(writeAnalysisPackage(p.va));
		else
			s.append(writeAnalysisPackage(p.s_n));
		s.append("<h2>Experiments</h2>\n");
		for (int i = 0; p.experiments != null && i < p.experiments.length; i++)
			s.append(writeExperiments(p, p.experiments[i]));
		// Functional papers label the same abstractBody text as a results synopsis.
		s.append("<h2>").append(p.paperType == Paper.PAPER_TYPE_FUNC ? "Results Synopsis" : "Abstract").append("</h2>\n");
		s.append(text(p.abstractBody)).append("\n");
		s.append("<h2>Feedback</h2>\n<ul>\n");
		// Booleans are turned into text by string concatenation, printing true or false.
		s.append(item("Missing information", "" + p.isNotFitting));
		s.append(item("Companion database entry", "" + p.hasOtherDBComponent));
		s.append(item("Comments", p.Comments));
		s.append(item("Last edited", p.Last_edited_date));
		s.append("</ul>\n</body></html>\n");
		return s.toString();
	}

	/**
	 * Layout is authors (year), bold title, italic journal, volume: pages, then a list of the
	 * other fields; authors A and B print as A; B.
	 */
	public static String writeCitation(Citation c) {
		StringBuilder s = new StringBuilder();
		s.append(join(c.authors)).append(" (").append(esc(c.Year)).append(") ");
		s.append("<b>").append(esc(c.title)).append("</b> ");
		s.append("<i>").append(esc(c.journal)).append("</i> ").append(esc(c.volume));
		s.append(": ").append(esc(c.page_from)).append("-").append(esc(c.page_to)).append("<br>\n<ul>\n");
		s.append(item("Month", c.Month));
		s.append(item("Publication type", c.pubtype));
		s.append(item("Keywords", c.keywords));
		s.append(item("Laboratory", c.Lab));
		s.append(item("City", c.City));
		s.append(item("Country", c.Country));
		s.append(item("Medline number", c.Medline_number));
		// The DOI item is left out when null, while the other items still print with empty text.
		if (c.doi != null)
			s.append(item("DOI", c.doi));
		s.append("</ul>\n");
		return s.toString();
	}

	public static String writeSubmitter(Submitter sub) {
		// A paper without a submitter yields nothing, leaving the heading bare.
		if (sub == null)
			return "";
		StringBuilder s = new StringBuilder("<ul>\n");
		s.append(item("Coder", sub.Coder_Name));
		s.append(item("Email", sub.Coder_Email));
		s.append(item("Phone", sub.Coder_Phone));
		s.append(item("Position", sub.coderType));
		s.append(item("Address", sub.Coder_Address));
		s.append(item("Coder is an author", "" + sub.isAuthor));
		s.append("</ul>\n");
		return s.toString();
	}

	public static String writeProseDescription(String prose) {
		// Null prose yields just a newline.
		return text(prose) + "\n";
	}

	public static String writeAnalysisPackage(VBMAnalysis va) {
		if (va == null)
			return "";
		StringBuilder s = new StringBuilder("<ul>\n");
		s.append(item("Reference space", va.getBrain()));
		s.append(item("Template", va.getBrainTemplate()));
		s.append(item("Origin", va.getTemplateOrigin()));
		s.append(item("Software", va.getSoftware()));
		s.append(item("VBM software", va.getVbmSoftware()));
		s.append(item("Transform", va.getTransform()));
		s.append(item("Imaging modality", va.getImagingModality()));
		s.append(item("MRI field strength", va.getMriFieldStrength()));
		s.append(item("MRI resolution", va.getMriResolution()));
		s.append(item("Smoothing kernel", va.getMriSmoothingKernal()));
		s.append(item("Optimized", va.getOptimized()));
		s.append(item("Description", va.getVbmDescription()));
		s.append("</ul>\n");
		return s.toString();
	}

	/**
	 * Only brain, origin, software, transform and description are printed; array fields such as
	 * Brain_Used are not.
	 */
	public static String writeAnalysisPackage(SpatialNormalization sn) {
		if (sn == null)
			return "";
		StringBuilder s = new StringBuilder("<ul>\n");
		s.append(item("Brain", sn.brain));
		s.append(item("Origin", sn.TheOrigin));
		s.append(item("Software", sn.software));
		s.append(item("Transform", sn.transform));
		s.append(item("Description", sn.Prose_description));
		s.append("</ul>\n");
		return s.toString();
	}

	/** One list item per session. */
	public static String writeSessions(Sessions[] sessions) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; sessions != null && i < sessions.length; i++) {
			s.append("<li>").append(esc(sessions[i].Name));
			// Null or empty notes add no colon.
			if (sessions[i].Note != null && sessions[i].Note.length() > 0)
				s.append(": ").append(esc(sessions[i].Note));
			s.append("</li>\n");
		}
		return s.toString();
	}

	public static String writeConditions(Task[] tasks) {
		StringBuilder s = new StringBuilder("<ol>\n");
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			Task t = tasks[i];
			s.append("<li><b>").append(esc(t.task_name)).append("</b> ").append(esc(t.Description)).append("\n<ul>\n");
			for (int j = 0; t.stimuly != null && j < t.stimuly.length; j++) {
				Stimulus st = t.stimuly[j];
				// item escapes the whole combined line once; nz turns a null description into
				// empty text, while other null parts print as null.
				s.append(item("Stimulus", st.Stimulus_modality + ", " + st.Stimulus_type + ", " + st.stimulusContent
						+ ", " + st.stimulusLaterality + " " + nz(st.Stimulus_descr)));
			}
			for (int j = 0; t.response != null && j < t.response.length; j++) {
				Effect r = t.response[j];
				s.append(item("Response", r.effect + ", " + r.Responce_type + ", " + r.responseLaterality + " " + nz(r.description)));
			}
			for (int j = 0; t.instractions != null && j < t.instractions.length; j++) {
				Instructions in = t.instractions[j];
				s.append(item("Instruction", in.Instruction + " " + nz(in.Instruction_descr)));
			}
			// Null arrays give an item with an empty value, so these two lines always appear.
			s.append(item("External variables", t.External_variables));
			s.append(item("External description", t.External_description));
			s.append("</ul></li>\n");
		}
		s.append("</ol>\n");
		return s.toString();
	}

	/** One list item for the subject group. */
	public static String writeSubjects(Population p) {
		StringBuilder s = new StringBuilder("<li><b>").append(esc(p.Name)).append("</b>\n<ul>\n");
		s.append(item("Subjects", "" + p.Total_Subjects));
		s.append(item("Diagnosis", p.Diagnosis));
		s.append(item("Diagnoses", p.diagnoses));
		s.append(item("ICD codes", p.icdGeneralCode));
		s.append(item("Gender", p.Gender));
		s.append(item("Handedness", p.handin_type));
		s.append(item("Native language", p.Native_Lang));
		// Unset ages show as 0 - 0, mean 0.0, because the fields are primitives.
		s.append(item("Age", p.Age_From + " - " + p.Age_To + ", mean " + p.Mean_Age));
		String ac = "";
		// Flags map back to names by index, so with Child and Adult set the line reads Child,
		// Adult.
		boolean[] classes = p.getAgeClassificationArray();
		for (int i = 0; i < classes.length; i++)
			if (classes[i])
				ac += (ac.length() > 0 ? ", " : "") + Population.getAgeClassString(i);
		s.append(item("Age classification", ac));
		s.append(item("Treatment status", p.treatmentStatus));
		s.append(item("Medication", p.medication));
		ExternalAssessmentWithScores[] ea = p.getExternalAssessmentsScores();
		for (int i = 0; ea != null && i < ea.length; i++)
			s.append(item("External assessment", ea[i].getAssessment() + " " + nz(ea[i].getScore())));
		// Plain assessment names print only when the group has no scored list, so a group never
		// shows both.
		if (ea == null)
			s.append(item("External assessments", p.getExternalAssessments()));
		s.append(item("Description", p.Diagnosis_Desc));
		s.append("</ul></li>\n");
		return s.toString();
	}

	public static String writeExperiments(Paper paper, Experiment e) {
		StringBuilder s = new StringBuilder("<h3>").append(esc(e.Name)).append("</h3>\n<ul>\n");
		s.append(item("Context", e.Contexts));
		s.append(item("Subjects", e.population_groups_used));
		s.append(item("Conditions", e.conditions));
		s.append(item("Sessions", e.Sessions));
		s.append(item("Paradigm class", e.experiment_class));
		s.append(item("Pharmacology", e.drugEffects));
		String bd = "";
		// Effects are joined with commas, and a null effect prints as null.
		for (int i = 0; e.Behavioral_domain != null && i < e.Behavioral_domain.length; i++)
			bd += (i > 0 ? ", " : "") + e.Behavioral_domain[i].effect;
		s.append(item("Behavioral domain", bd));
		// Functional and anatomical modality names share one comma-separated line, with functional
		// names first.
		String mod = "";
		for (int i = 0; e.functional_modalities != null && i < e.functional_modalities.length; i++) {
			FunctionalModality f = e.functional_modalities[i];
			mod += (mod.length() > 0 ? ", " : "") + f.Modality;
		}
		for (int i = 0; e.anatomical_modalities != null && i < e.anatomical_modalities.length; i++) {
			AnatomicalModality a = e.anatomical_modalities[i];
			mod += (mod.length() > 0 ? ", " : "") + a.Modality;
		}
		s.append(item("Imaging modality", mod));
		if (e.contrast != null)
			s.append(item("Contrast", e.contrast.description));
		s.append(item("Activations", e.activations ? "yes" : "no"));
		// Only four of the analysis values are printed.
		if (e.vbm != null) {
			s.append(item("External assessments", e.vbm.getExternalAssessment()));
			s.append(item("Observed changes", e.vbm.getObservedChanges()));
			s.append(item("Threshold", e.vbm.getThreshold()));
			s.append(item("Corrected for multiple comparisons", e.vbm.getCorrectedForMultipleComparisons()));
		}
		s.append("</ul>\n<table border=\"1\"><tr><th>Hemisphere</th><th>x</th><th>y</th><th>z</th><th>Label</th></tr>\n");
		for (int i = 0; e.locations != null && i < e.locations.length; i++) {
			Locations l = e.locations[i];
			// Files keep no hemisphere; like the locations table, it follows from x (x of 0 is Left).
			String hemisphere = l.LeftRightType != null ? l.LeftRightType : l.Coordinates[0] > 0 ? "Right" : "Left";
			// Coordinates are appended in Java's default float text, so 12 prints as 12.0.
			s.append("<tr><td>").append(hemisphere).append("</td><td>").append(l.Coordinates[0])
				.append("</td><td>").append(l.Coordinates[1]).append("</td><td>").append(l.Coordinates[2])
				.append("</td><td>").append(esc(l.Renvarel_label)).append("</td></tr>\n");
		}
		s.append("</table>\n");
		return s.toString();
	}

	/** A list of the experiments found by a search. */
	public String writeExperimentInfo(ArrayList<ResultObject> exp) {
		StringBuilder s = new StringBuilder("<ol>\n");
		// Each ResultObject becomes one list item, and its counts become text through string
		// concatenation.
		for (ResultObject o : exp) {
			s.append("<li>").append(esc(o.name)).append("\n<ul>\n");
			s.append(item("Subjects", "" + o.nSubjects));
			s.append(item("Locations", "" + o.nLocations));
			s.append(item("Imaging modality", o.modality));
			s.append(item("Context", o.context));
			s.append(item("Paradigm class", o.paradigmClass));
			s.append(item("Behavioral domain", o.behavioralDomain));
			s.append("</ul></li>\n");
		}
		s.append("</ol>\n");
		return s.toString();
	}

	private static String item(String name, String value) {
		// The label is written raw and only the value is escaped; a null value becomes empty text.
		return "<li>" + name + ": " + esc(value) + "</li>\n";
	}

	private static String item(String name, String[] values) {
		return "<li>" + name + ": " + join(values) + "</li>\n";
	}

	private static String join(String[] values) {
		// Uses a semicolon separator, so [a, b] gives a; b, and a null or empty array gives empty
		// text.
		String s = "";
		for (int i = 0; values != null && i < values.length; i++)
			s += (i > 0 ? "; " : "") + esc(values[i]);
		return s;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** Plain text as HTML: escaped, with line breaks kept. */
	private static String text(String s) {
		// Escaping runs before the newline replacement, so the inserted br tags are not escaped
		// themselves; carriage returns stay in place.
		return esc(s).replace("\n", "<br>\n");
	}

	private static String esc(String s) {
		if (s == null)
			return "";
		// The ampersand is replaced first; otherwise the &lt; and &gt; just produced would become
		// &amp;lt; and &amp;gt;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
