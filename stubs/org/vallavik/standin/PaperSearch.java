package org.vallavik.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Stimulus;
import org.vallavik.paper2.Task;
import org.vallavik.paperio.SearchElement;
import org.vallavik.paperio.SearchXML;
import org.vallavik.util.FociList;

/**
 * Part of the stand-in Sleuth search server (see SleuthServer): evaluates the SearchElements that
 * the project's SearchXML.getElements makes of a search against the experiments of one paper,
 * following the SQL that local.QueryCreator builds for the search database:
 * - every element asks whether some value of its field meets the operator and criterion;
 *   all subject terms look at one subject group and all location terms at one location;
 * - runs of elements on the same field (the six ROI bounds count as one) are bracketed, and the
 *   logic written after each element joins it to the next, AND before OR;
 * - elements with "!=" are gathered apart and the experiments they select are taken away;
 * - like patterns use % and _; "<" and ">" compare numbers and publication dates;
 * - an image search selects experiments with a location (rounded to 1 mm) on a voxel of the image.
 */
public class PaperSearch {
	private static final String MONTHS = "JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC";

	private static String lastImage;
	private static Set<String> lastVoxels;

	private final Paper paper;
	private final Experiment exp;
	private final int dbType;

	private PaperSearch(Paper paper, Experiment exp, int dbType) {
		this.paper = paper;
		this.exp = exp;
		this.dbType = dbType;
	}

	/** For each experiment of the paper, whether the search selects it (none for an empty search). */
	public static boolean[] hits(Paper p, List<SearchElement> elements, int dbType) {
		List<SearchElement> pos = new ArrayList<SearchElement>(), not = new ArrayList<SearchElement>();
		for (SearchElement se : elements)
			(se.getIsNot() ? not : pos).add(se);
		boolean[] hit = new boolean[p.experiments == null ? 0 : p.experiments.length];
		for (int i = 0; i < hit.length && !elements.isEmpty(); i++) {
			PaperSearch s = new PaperSearch(p, p.experiments[i], dbType);
			hit[i] = (pos.isEmpty() || s.holds(pos)) && (not.isEmpty() || !s.holds(not));
		}
		return hit;
	}

	/** The subject groups an experiment names (all of the paper's when it names none). */
	public static List<Population> populations(Paper p, Experiment e) {
		List<Population> list = new ArrayList<Population>();
		for (int i = 0; p.population != null && i < p.population.length; i++)
			if (e.population_groups_used == null || e.population_groups_used.length == 0
					|| Arrays.asList(e.population_groups_used).contains(p.population[i].Name))
				list.add(p.population[i]);
		return list;
	}

	private List<Task> tasks() {
		List<Task> list = new ArrayList<Task>();
		for (int i = 0; paper.tasks != null && i < paper.tasks.length; i++)
			if (exp.conditions == null || exp.conditions.length == 0
					|| Arrays.asList(exp.conditions).contains(paper.tasks[i].task_name))
				list.add(paper.tasks[i]);
		return list;
	}

	private boolean holds(List<SearchElement> list) {
		List<Population> pops = populations(paper, exp);
		if (pops.isEmpty()) pops.add(null);
		List<Locations> locs = new ArrayList<Locations>();
		if (exp.locations != null) locs.addAll(Arrays.asList(exp.locations));
		if (locs.isEmpty()) locs.add(null);
		for (Population pop : pops)
			for (Locations loc : locs)
				if (expression(list, pop, loc)) return true;
		return false;
	}

	private boolean expression(List<SearchElement> list, Population pop, Locations loc) {
		List<Boolean> values = new ArrayList<Boolean>();
		List<String> logics = new ArrayList<String>();
		for (int i = 0; i < list.size();) {
			List<Boolean> gv = new ArrayList<Boolean>();
			List<String> gl = new ArrayList<String>();
			do {
				gv.add(matches(list.get(i), pop, loc));
				gl.add(list.get(i++).getLogic());
			} while (i < list.size() && group(list.get(i - 1)).equals(group(list.get(i))));
			values.add(combine(gv, gl));
			logics.add(gl.get(gl.size() - 1));
		}
		return combine(values, logics);
	}

	private static String group(SearchElement se) {
		return se.getField().contains("TRANSLATED") ? "location" : se.getField();
	}

	/** v1 l1 v2 l2 ... vn, AND binding before OR; the last logic joins nothing. */
	static boolean combine(List<Boolean> v, List<String> logic) {
		boolean any = false, run = true;
		for (int k = 0; k < v.size(); k++) {
			run &= v.get(k);
			if (k == v.size() - 1 || "OR".equalsIgnoreCase(logic.get(k))) {
				any |= run;
				run = true;
			}
		}
		return any;
	}

	private boolean matches(SearchElement se, Population pop, Locations loc) {
		String field = se.getField();
		if (field.equals("Image") || field.equals("MNI Image"))
			return loc != null && voxels(se.getCriteria()).contains(voxel(loc.Coordinates[0], loc.Coordinates[1], loc.Coordinates[2]));
		if (field.equals("Text Search") || field.equals("Behavioral Domain"))
			se.setOperatr(" like ");
		String op = se.getOperatr().trim();
		String c = se.getCriteria();
		if (c.length() > 1 && c.startsWith("'") && c.endsWith("'"))
			c = c.substring(1, c.length() - 1).replace("''", "'");
		if (field.equals("Activation"))
			c = c.equals("Activations Only") ? "Y" : "N";
		if (field.equals("Control"))
			c = c.equals("High Level") ? "Y" : "N";
		if (field.startsWith("Date"))
			c = date(c.substring(0, c.indexOf(' ')), c.substring(c.indexOf(' ') + 1));
		for (String v : values(field, op, pop, loc)) {
			if (v == null) continue;
			if (field.equals("Text Search")) v = v.toLowerCase();
			if (field.startsWith("Date")) v = date(paper.Month, v);
			if (compare(v, op, c)) return true;
		}
		return false;
	}

	/** The voxels of an image search (the search's Base64 mask image), as the voxel table holds them. */
	private static synchronized Set<String> voxels(String image) {
		if (!image.equals(lastImage)) {
			lastVoxels = new HashSet<String>();
			FociList list = new SearchXML(null).getVoxels(image);
			for (int i = 0; i < list.size(); i++)
				lastVoxels.add(voxel(list.get(i).x, list.get(i).y, list.get(i).z));
			lastImage = image;
		}
		return lastVoxels;
	}

	private static String voxel(float x, float y, float z) {
		return Math.round(x) + "," + Math.round(y) + "," + Math.round(z);
	}

	static boolean compare(String v, String op, String c) {
		if (op.equals("like")) {
			StringBuilder re = new StringBuilder();
			for (char ch : c.toCharArray())
				re.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote("" + ch));
			return v.matches(re.toString());
		}
		int cmp;
		try {
			cmp = Double.compare(Double.parseDouble(v.trim()), Double.parseDouble(c.trim()));
		} catch (NumberFormatException e) {
			cmp = v.compareTo(c);
		}
		return op.equals("=") ? cmp == 0 : op.equals("<") ? cmp < 0 : op.equals(">") && cmp > 0;
	}

	/** "May", "2005" as "2005-05", so dates compare as text. */
	private static String date(String month, String year) {
		int m = month == null || month.length() < 3 ? 1 : MONTHS.indexOf(month.substring(0, 3).toUpperCase()) / 3 + 1;
		return year.trim() + (m < 10 ? "-0" : "-") + m;
	}

	private List<String> values(String field, String op, Population pop, Locations loc) {
		List<String> v = new ArrayList<String>();
		Paper p = paper;
		Experiment e = exp;
		switch (field) {
		case "Author": add(v, p.authors); break;
		case "Journal": v.add(p.journal); break;
		case "Keyword": add(v, p.keywords); break;
		case "Institution": case "Laboratory": add(v, p.Lab); break;
		case "Medline": v.add(p.Medline_number); break;
		case "VallaVik ID": v.add("" + p.paper_id); break;
		case "Title": v.add(p.title); break;
		case "City": v.add(p.City); break;
		case "Country": v.add(p.Country); break;
		case "Date Published": v.add(p.Year); break;
		case "Context": add(v, e.Contexts); break;
		case "Paradigm Class": add(v, e.experiment_class); break;
		case "Pharmacology": add(v, e.drugEffects); break;
		case "Behavioral Domain":
			for (int i = 0; e.Behavioral_domain != null && i < e.Behavioral_domain.length; i++)
				v.add(e.Behavioral_domain[i].effect);
			break;
		case "Activation": v.add(e.activations ? "Y" : "N"); break;
		case "Control": v.add(e.lowLevelControl ? "N" : "Y"); break;
		case "Imaging Modality":
			for (int i = 0; e.functional_modalities != null && i < e.functional_modalities.length; i++)
				v.add(e.functional_modalities[i].Modality);
			if (p.va != null) v.add(p.va.getImagingModality());
			break;
		case "Contrast":
			if (e.contrast != null) {
				boolean[] on = {e.contrast.stimulusModality, e.contrast.stimulusType, e.contrast.responseModality,
						e.contrast.responseType, e.contrast.instruction, e.contrast.externalVariable, e.contrast.group,
						e.contrast.session, e.contrast.experienceDependentChange};
				String[] names = {"Stimulus Modality", "Stimulus Type", "Response Modality", "Response Type",
						"Instruction", "External Variable", "Subject Group", "Session", "Experience Dependent Change"};
				for (int i = 0; i < on.length; i++)
					if (on[i]) v.add(names[i]);
			}
			if (e.vbm != null) {
				if (e.vbm.getContrastGrayMatter()) v.add("Gray Matter");
				if (e.vbm.getContrastWhiteMatter()) v.add("White Matter");
				if (e.vbm.getContrastCsi()) v.add("CSI");
				if (e.vbm.getContrastUnknown()) v.add("Unknown");
			}
			break;
		case "Observed Changes": if (e.vbm != null) v.add(e.vbm.getObservedChanges()); break;
		case "Experiment External Assessments":
			add(v, e.externalAssessmentsUsed);
			if (e.vbm != null) add(v, e.vbm.getExternalAssessment());
			break;
		case "Software": case "VBM Software":
			if (p.va != null) { v.add(p.va.getVbmSoftware()); add(v, p.va.getSoftware()); }
			break;
		case "Brain Template": if (p.va != null) v.add(p.va.getBrainTemplate()); break;
		case "MRI Field Strength": if (p.va != null) v.add(p.va.getMriFieldStrength()); break;
		case "X_TRANSLATED": if (loc != null) v.add("" + loc.Coordinates[0]); break;
		case "Y_TRANSLATED": if (loc != null) v.add("" + loc.Coordinates[1]); break;
		case "Z_TRANSLATED": if (loc != null) v.add("" + loc.Coordinates[2]); break;
		case "TD_LABEL": if (loc != null) v.add(loc.Renvarel_label); break;
		case "Text Search":
			v.add(p.title);
			v.add(p.Prose_description);
			add(v, p.keywords);
			v.add(e.Name);
			for (Task t : tasks()) {
				v.add(t.task_name);
				v.add(t.Description);
			}
			break;
		default:
			if (pop != null) subject(v, field, op, pop);
			for (Task t : field.startsWith("Stimulus") || field.startsWith("Overt") || field.equals("Instruction")
					? tasks() : new ArrayList<Task>())
				condition(v, field, t);
		}
		return v;
	}

	private void subject(List<String> v, String field, String op, Population g) {
		switch (field) {
		case "Diagnosis": v.add(g.Diagnosis); add(v, g.diagnoses); break;
		case "ICD Code": v.add(g.IDC); add(v, g.icdGeneralCode); break;
		case "Handedness": v.add(g.handin_type); break;
		case "Native Language": v.add(g.Native_Lang); break;
		case "Gender": v.add(g.Gender); break;
		case "Treatment Status": v.add(g.treatmentStatus); break;
		case "Size": if (!op.equals("<") || g.Total_Subjects > -1) v.add("" + g.Total_Subjects); break;
		case "Age":
			// the task database reads "<" on the minimum age, the others on the maximum
			int age = op.equals("<") == (dbType == Paper.PAPER_TYPE_FUNC) ? g.Age_From : g.Age_To;
			if (!op.equals("<") || age > -1) v.add("" + age);
			break;
		case "Age Classification":
			boolean[] ac = g.getAgeClassificationArray();
			for (int i = 0; i < ac.length; i++)
				if (ac[i]) v.add(Population.getAgeClassString(i));
			break;
		case "External Variable": case "Subject External Assessments": case "External Assessments":
			add(v, g.getExternalAssessments());
			break;
		}
	}

	private static void condition(List<String> v, String field, Task t) {
		for (int i = 0; t.stimuly != null && i < t.stimuly.length; i++) {
			Stimulus s = t.stimuly[i];
			if (field.equals("Stimulus Modality")) v.add(s.Stimulus_modality);
			if (field.equals("Stimulus Type")) v.add(s.Stimulus_type);
			if (field.equals("Stimulus Content")) v.add(s.stimulusContent);
			if (field.equals("Stimulus Laterality")) v.add(s.stimulusLaterality);
		}
		for (int i = 0; t.response != null && i < t.response.length; i++) {
			Effect r = t.response[i];
			if (field.equals("Overt Response Modality")) v.add(r.effect);
			if (field.equals("Overt Response Type")) v.add(r.Responce_type);
			if (field.equals("Overt Response Laterality")) v.add(r.responseLaterality);
		}
		for (int i = 0; field.equals("Instruction") && t.instractions != null && i < t.instractions.length; i++)
			v.add(t.instractions[i].Instruction);
	}

	private static void add(List<String> v, String[] values) {
		if (values != null) v.addAll(Arrays.asList(values));
	}
}
