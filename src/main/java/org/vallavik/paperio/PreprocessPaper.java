/*
 * Validates one loaded paper record and builds a report of problems, either as newline-separated
 * plain text or as HTML list items. Static fields carry the paper, the preferences, the
 * search-list parser and the batch directory, so the paper and preferences must be set before
 * preprocessPaper runs. preprocessPaper first obtains functional, anatomical and resting search
 * lists, downloading each and otherwise taking the newer of the bundled and saved copies. It then
 * runs the citation, submitter, subject-group, condition, analysis, experiment and serialisation
 * checks in that order, each appending messages. updateSearchList and saveSearchLists refresh and
 * store the lists, and main runs the checks over a batch of paper files.
 */
package org.vallavik.paperio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.TreeSet;

import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Task;
import org.vallavik.paper2.VBMAnalysis;
import org.vallavik.scribe.PreferenceIO;
import org.vallavik.util.StringUtilities;
import org.w3c.dom.Document;

/**
 * Each instance accumulates one report in output or htmlOutput, so each paper needs a fresh
 * instance; htmlOut, set only by setPaperFromFile, picks which buffer the checks write to.
 */
public class PreprocessPaper {

	/**
	 * URLs and local file names for the three search lists, all filled by the constructor; the
	 * version URLs must return plain integer text, since isSearchListCurrent parses it.
	 */
	private String listVersion, listXmlUrl, listFuncName,
		listVbmUrl, listVbmName, listVersionVBM,
		listVersionResting, listRestingName,
		listRestingUrl;
	/**
	 * Functional, anatomical and resting search lists; most checks dereference all three, so
	 * preprocessPaper loads them before any check runs.
	 */
	private SearchList listData, vbmLists, restingLists;
	/**
	 * sparse is copied from the paper and skips several completeness checks; htmlOut makes the
	 * checks write HTML list items instead of plain lines.
	 */
	private boolean sparse, htmlOut;
	private String output, htmlOutput;
	/**
	 * Shared by all instances: the list parser, the batch directory, the paper under check and the
	 * preferences whose path holds saved lists.
	 */
	static SearchListXML listXML;
	static String path;
	static Paper paper;
	static PreferenceIO prefs;
	private String[] transformArray = {"None", "Brett Transform",
								"Lancaster Transform", "Other"};
	private String[] brain = {"MNI", "Renvarel", "Other"};

	/**
	 * Host for every list URL, overridable through the vallavik.paperlists.host system property
	 * and read once when the class loads.
	 */
	static final String LISTS_HOST = System.getProperty("vallavik.paperlists.host", "www.paperlists.example");

	/**
	 * Builds the six list URLs from LISTS_HOST and names the files saved under the preferences
	 * path; both reports start empty, which checkTitle relies on when it assigns output.
	 */
	public PreprocessPaper(){
		listVersion = "http://" + LISTS_HOST + "/lists/searchList.txt";
		listVersionVBM = "http://" + LISTS_HOST + "/lists/vbmSearchList.txt";
		listVersionResting = "http://" + LISTS_HOST + "/lists/restingSearchList.txt";
		listXmlUrl = "http://" + LISTS_HOST + "/lists/SearchList3.xml";
		listVbmUrl = "http://" + LISTS_HOST + "/lists/VBMSearchList.xml";
		listRestingUrl = "http://" + LISTS_HOST + "/lists/RStateSearchList.xml";
		listFuncName = "lists.xml";
		listVbmName = "vbmLists.xml";
		listRestingName = "restingLists.xml";
		listData = null;
		vbmLists = null;
		restingLists = null;
		output = "";
		htmlOutput = "";
	}

	/**
	 * Needs the static paper and prefs set first. The online flag chooses which buffer is
	 * returned, independently of htmlOut, which decided where messages were written.
	 */
	public String preprocessPaper(boolean online){
		sparse = paper.sparse;
		// A new parser is made on every call, replacing whatever main or an earlier call left in
		// the static field; the list loaders below use it.
		listXML = new SearchListXML(null);
		// Each list is downloaded first; only a failed download, which returns null, falls back to
		// the newer of the bundled and saved copies.
		vbmLists = getOnlineSearchList(Paper.PAPER_TYPE_ANAT);
		if (vbmLists == null) vbmLists = readLocalSearchList(Paper.PAPER_TYPE_ANAT);
		listData = getOnlineSearchList(Paper.PAPER_TYPE_FUNC);
		if (listData == null) listData = readLocalSearchList(Paper.PAPER_TYPE_FUNC);
		restingLists = getOnlineSearchList(Paper.PAPER_TYPE_REST);
		if (restingLists == null) restingLists = readLocalSearchList(Paper.PAPER_TYPE_REST);
		// The opening tags wrap every list item that the checks append below.
		if (htmlOut) {
			htmlOutput = "<p>\n\t<ul>";
		}
		// Citation runs first because checkTitle assigns output instead of appending, which keeps
		// other messages only while none exist yet.
		checkCitation(paper);
		checkSubmitter(paper);
		checkSubjectGroups(paper.population);
		// Conditions are checked only for functional, non-sparse papers; checkConditions relies on
		// sparse being false.
		if (paper.paperType == Paper.PAPER_TYPE_FUNC && !sparse) {
			checkConditions(paper.tasks);
		}
		checkAnalysis(paper.va);
		checkExperiment(paper.experiments, paper.population);
		checkXml(paper);
		if (htmlOut) {
			htmlOutput += "</ul>\n</p>";
		}
		// The trailing newline goes to the plain report only; main trims it away, so a run with no
		// messages prints the no-issues line.
		output += "\n";
		if (online) {
			return htmlOutput;
		} else {
			return output;
		}
	}

	/**
	 * Returns the sorted union of up to three arrays with duplicates removed; a null or empty
	 * array adds nothing. For example {"b","a"}, {"a"} and null give {"a","b"}. The result is
	 * never null, so isNew can take it directly.
	 */
	private String[] combineSearchLists(String[] funcAry, String[] anatAry, String[] restAry) {
		TreeSet<String> combined = new TreeSet<>();

		if (funcAry != null && funcAry.length > 0) {
			for (int i = 0; i < funcAry.length; i++) {
				combined.add(funcAry[i]);
			}
		}
		
		if (anatAry != null && anatAry.length > 0) {
			for (int i = 0; i < anatAry.length; i++) {
				combined.add(anatAry[i]);
			}
		}
		
		if (restAry != null && restAry.length > 0) {
			for (int i = 0; i < restAry.length; i++) {
				combined.add(restAry[i]);
			}
		}
		
		return combined.toArray(new String[combined.size()]);
	}
	
	/**
	 * Loads the paper from f into the shared static field, switches this instance to HTML output
	 * and sets the type from the extension: .ent functional, .vbm anatomical, .rst resting,
	 * otherwise -1. It runs no checks, so the returned text is only what this instance already
	 * holds.
	 */
	public String setPaperFromFile(File f){
		htmlOut = true;
		System.err.println("setPaperFromFile - getAbsolutePath = " + f.getAbsolutePath());
		openPaper(f.getAbsolutePath());

		// When reading yields null, no type is set and only an error is logged.
		if(paper != null) {
			if (f.getAbsolutePath().endsWith(".ent")) {
				paper.paperType = Paper.PAPER_TYPE_FUNC;
			} else if (f.getAbsolutePath().endsWith(".vbm")) {
				paper.paperType = Paper.PAPER_TYPE_ANAT;
			} else if (f.getAbsolutePath().endsWith(".rst")) {
				paper.paperType = Paper.PAPER_TYPE_REST;
			} else {
				paper.paperType = -1;
			}
		} else {
			System.err.println("setPaperFromFile: error reading filename, " + f.getAbsolutePath());
		}
		return htmlOutput;
	}	
	
	public String getHtmlOutput() {
		return htmlOutput;
	}

	/**
	 * Reports per-experiment problems; p is the paper's subject groups, used to look up diagnoses
	 * by group name. The combined context list is built once and shared by every experiment.
	 */
	private void checkExperiment(Experiment[] e, Population[] p) {
		String[] comboContexts = combineSearchLists(listData.context, vbmLists.context, restingLists.context);
		String tmp = "";
		if (e != null){
			String expName;
			for (int i=0;i<e.length;i++) {
				expName = "Experiment \"" + e[i].Name + "\"";
				tmp = "";	// Clear tmp
				if ( e[i].Contexts != null) {
					for (int j = 0; j < e[i].Contexts.length; j++) {
						// A context beginning with Pharm or Drug needs at least one drug effect; a
						// null or empty drugEffects array is reported once for each such context.
						if ( (e[i].Contexts[j].startsWith("Pharm") || e[i].Contexts[j].startsWith("Drug"))
								&& (((Experiment) e[i]).drugEffects == null
									|| ((Experiment) e[i]).drugEffects.length == 0) ) {
							tmp = expName 
								+ "NO DRUG EFFECTS DEFINED.";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}	
						}
						// For Normal Mapping each subject group named by the experiment is matched
						// by Name against the populations, and each diagnosis other than exactly
						// "Normals" is reported. A group name with no matching population yields
						// nothing, while a null group list yields the no-groups message.
						if ( e[i].Contexts[j].equals("Normal Mapping")) {
							if (e[i].population_groups_used != null) {
								for (int k = 0; k < e[i].population_groups_used.length; k++) {
									for (int l = 0; l < p.length; l++) {
										if ( e[i].population_groups_used[k].equals(p[l].Name)) {
											for (int m = 0; m < p[l].diagnoses.length; m++) {
												if ( !p[l].diagnoses[m].equals("Normals") ) {
													tmp = expName 
													+ " has Context \"" + e[i].Contexts[j]
													+ "\" uses Subject Group, \"" + e[i].population_groups_used[k]
													+ "\", that has non-normal diagnosis \"" + p[l].diagnoses[m] + "\"";
													if (htmlOut) {
														htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
													} else {
														output += "\n" + tmp;
													}														
												}
											}
										}
									}
								}
							} else {
								tmp = expName + " doesn't have any subject groups assigned.";
								if (htmlOut) {
									htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
								} else {
									output += "\n" + tmp;
								}														
							}
						}
						// For anatomical or resting papers, a Diseas* context whose observed
						// changes contain Increases or equal Other is flagged when exactly one
						// subject group is used; changes "Increases" with one group is reported,
						// while the same with two groups is not.
						if ( (paper.paperType == Paper.PAPER_TYPE_ANAT || paper.paperType == Paper.PAPER_TYPE_REST)
								&& e[i].Contexts[j].startsWith("Diseas")
								&& e[i].vbm != null && e[i].vbm.getObservedChanges() != null
								&& (e[i].vbm.getObservedChanges().contains("Increases") || e[i].vbm.getObservedChanges().equals("Other"))
								&& e[i].population_groups_used != null && e[i].population_groups_used.length == 1) {
							tmp = expName + " has only one subject group AND observed changes = \""
									+ e[i].vbm.getObservedChanges() + "\"";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}														
						}
						// Any context missing from the union of all three lists is reported as
						// new, whatever the paper type.
						if (isNew(e[i].Contexts[j], comboContexts)) {
							tmp = expName + " - NEW CONTEXT -> " + e[i].Contexts[j];
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						}
					}
				} else {
					// Only a null context array reaches this branch, and only in non-sparse mode;
					// an empty array reports nothing.
					if (!sparse) {
						tmp = expName + " - There are NO CONTEXTS defined.";
						if (htmlOut) {
							htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
						} else {
							output += "\n" + tmp;
						}
					}
				}
				// Functional papers need at least one paradigm class, and each class must appear
				// in the functional list.
				if (paper.paperType == Paper.PAPER_TYPE_FUNC) {
					if ( e[i].experiment_class == null || e[i].experiment_class.length == 0) {
						tmp = expName + " - PARADIGM CLASS IS NOT DEFINED";
						if (htmlOut) {
							htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
						} else {
							output += "\n" + tmp;
						}
					} else {
						for (int j = 0; j < e[i].experiment_class.length; j++) {
							if (isNew(e[i].experiment_class[j], listData.paradigmClass)) {
								tmp = expName + " - NEW PARADIGM CLASS -> " + e[i].experiment_class[j];
								if (htmlOut) {
									htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
								} else {
									output += "\n" + tmp;
								}														
							}
						}
					}
				}	
				if (paper.paperType == Paper.PAPER_TYPE_FUNC) {
					// Because && binds tighter than ||, this is true when contrast is null or when
					// all nine flags are false; a single true flag passes.
					if ( e[i].contrast == null || e[i].contrast.stimulusModality == false
								&& e[i].contrast.stimulusType == false && e[i].contrast.responseModality == false
								&& e[i].contrast.responseType == false && e[i].contrast.instruction == false
								&& e[i].contrast.externalVariable == false && e[i].contrast.group == false
								&& e[i].contrast.session == false && e[i].contrast.experienceDependentChange == false) {
						tmp = expName + " - NO Contrast are selected.";
						if (htmlOut) {
							htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
						} else {
							output += "\n" + tmp;
						}
					}
				}
				if (!sparse && paper.paperType == Paper.PAPER_TYPE_FUNC) {
					if ( e[i].Behavioral_domain != null && e[i].Behavioral_domain.length != 0) {
						for (int j = 0; j < e[i].Behavioral_domain.length; j++) {
							// Each effect must be non-null. Top-level names and any name ending in
							// .Other are rejected, and that message names neither the experiment
							// nor the domain.
							String bd = e[i].Behavioral_domain[j].effect;
							if (bd.equals("Action") || bd.equals("Cognition") || bd.equals("Emotion")
										|| bd.equals("Interoception") || bd.equals("Perception") || bd.endsWith(".Other")) {
								if (htmlOut) {
									htmlOutput += "\n<li>TOP LEVEL or OTHER BEHAVIORAL DOMAINS are NOT ALLOWED.</li>";
								} else {
									output += "\nTOP LEVEL or OTHER BEHAVIORAL DOMAINS are NOT ALLOWED.";
								}
							}
							// Ignore pharm behavioral domains
							if ( !e[i].Behavioral_domain[j].effect.startsWith("Pharm")) {
								// Non-pharm domains are compared with the functional list only.
								if (isNew(e[i].Behavioral_domain[j].effect, listData.behavioralDomain)) {
									tmp = expName + " - NEW BEHAVIORAL DOMAIN -> " + e[i].Behavioral_domain[j].effect;
									if (htmlOut) {
										htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
									} else {
										output += "\n" + tmp;
									}														
								}
							}
						}
					} else {
						tmp = expName + " - BEHAVIORAL DOMAIN IS NOT DEFINED";
						if (htmlOut) {
							htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
						} else {
							output += "\n" + tmp;
						}
					}
				}
				// Only a null array is reported as missing; an empty one produces no message.
				if (e[i].externalAssessmentsUsed == null) {
					tmp = expName + " - EXTERNAL ASSESSMENTS ARE NOT DEFINED.";
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
					} else {
						output += "\n" + tmp;
					}
				} else {
					// Assessments are compared with the functional external variables plus the
					// anatomical and resting subject assessments.
					String[] comboExternalAssessments =
						combineSearchLists(listData.externalVariable, vbmLists.subjectExternalAssessments, restingLists.subjectExternalAssessments);
					for (int j = 0; j < e[i].externalAssessmentsUsed.length; j++) {
						String t = e[i].externalAssessmentsUsed[j];
						// Everything from the first colon on is dropped before lookup, so
						// "Scale:21" is looked up as "Scale".
						if ( t.contains(":")) {
							t = t.substring(0, t.indexOf(":"));
						}
						if (isNew(t, comboExternalAssessments)) {
							tmp = expName + "\"NEW EXPERIMENT EXTERNAL ASSESSMENT -> " + t;
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						}
					}
				}
				// Null and empty location arrays are both reported.
				if (e[i].locations == null || e[i].locations.length == 0) {
					tmp = expName + " - LOCATIONS ARE NOT DEFINED";
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
					} else {
						output += "\n" + tmp;
					}
				}
			}
		}
		else{
			tmp = "No EXPERIMENTS are defined!";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}
	}

	/**
	 * Checks software, template, transform and reference space against the combined lists, then
	 * their mutual compatibility; va must be non-null.
	 */
	private void checkAnalysis(VBMAnalysis va) {
		String[] newSoftware = va.getSoftware();
		ArrayList<String> newImagingModality = new ArrayList<>();

		String template = va.getBrainTemplate();
		String transform = va.getTransform();
		String space = va.getBrain();

		String tmp = "";
		String[] comboSoftware = combineSearchLists(listData.software, vbmLists.software, restingLists.software);
		// A null software array is reported as missing; an empty one reports nothing.
		if (newSoftware != null) {
			for (int i = 0; i < newSoftware.length; i++) {
				if (isNew(newSoftware[i], comboSoftware)) {
					tmp += "Analysis - NEW SOFTWARE -> \""
						+ newSoftware[i] + "\"";
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
					} else {
						output += "\n" + tmp;
					}
				}
			}
		} else {
			tmp += "Analysis - NO SOFTWARE SELECTED!\n";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}

		String[] comboTemplate = combineSearchLists(listData.templateBrain, vbmLists.templateBrain, restingLists.templateBrain);
		// Null and empty strings are both treated as undefined, and the same holds for transform
		// and space below.
		if (template != null && !template.equals("")) {
			if (isNew(template, comboTemplate)) {
				tmp = "Analysis - NEW TEMPLATE -> \"" + template + "\"";
				if (htmlOut) {
					htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
				} else {
					output += "\n" + tmp;
				}
			}
		} else {
			tmp = "Analysis - TEMPLATE IS NOT DEFINED!";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}

		String[] comboTransform = combineSearchLists(listData.transform, vbmLists.transform, restingLists.transform);
		if (transform != null && !transform.equals("")) {
			if (isNew(transform, comboTransform)) {
				tmp = "Analysis - NEW TRANSFORM -> \"" + transform + "\"";
				if (htmlOut) {
					htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
				} else {
					output += "\n" + tmp;
				}
			}
		} else {
			tmp = "Analysis - TRANSFORM IS NOT DEFINED!";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}

		String[] comboReference = combineSearchLists(listData.referenceSpace, vbmLists.referenceSpace, restingLists.referenceSpace);
		if (space != null && !space.equals("")) {
			if (isNew(space, comboReference)) {
				tmp = "Analysis - NEW REFERENCE SPACE -> \"" + space + "\"";
				if (htmlOut) {
					htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
				} else {
					output += "\n" + tmp;
				}
			}
		} else {
			tmp = "Analysis - REFERENCE SPACE IS NOT DEFINED!";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}

		// verifySettings also fails on a null or empty value, so an undefined setting yields both
		// its own line and this block. In HTML the block is a paragraph with its own nested list
		// inside the outer list.
		if ( !verifySettings(template, transform, space)) {
			if (htmlOut) {
				htmlOutput += "\n<p>ANALYSIS SETTINGS ISSUE: Please check the following and make sure they are compatible:</p>\n<ul>"
					+ "<li>Template -> \"" + escapeHtml(template) + "\"</li>\n<li>Transform -> \"" + escapeHtml(transform) + "\"</li>\n<li>Reference Space -> \""
					+ escapeHtml(space) + "\"</li></ul>";
			} else {
				output += "\nANALYSIS SETTINGS ISSUE: Please check the following and make sure they are compatible:"
					+ "\n\tTemplate -> \"" + template + "\"\n\tTransform -> \"" + transform + "\"\n\tReference Space -> \""
					+ space + "\"";
			}
		}
	}

	/**
	 * Returns true only for a consistent combination. The reference space, after trimming, must be
	 * MNI or Renvarel. The transform must be Brett*, Lancaster*, None or Unknown. The template
	 * must be MNI152, ICBM152, MNI305, SPM*, Renvarel* or Unknown.
	 */
	private boolean verifySettings(String tm, String tr, String rs) {
		// Only the reference space is trimmed; transform and template are compared as given, so a
		// transform of " None" with a leading space fails.
		if (rs != null) {
			rs = rs.trim();
		}
		
		if (rs == null || !(rs.equals("MNI") || rs.equals("Renvarel") ) ) {
			System.err.println("TranslateToRenvarel88 - unrecognized reference space: \"" + rs + "\"");
			return false;
		}

		if (tr == null || (!(tr.startsWith("Brett") || tr.startsWith("Lancaster") || tr.equals("None")
					|| tr.equals("Unknown")))) {
			System.err.println("TranslateToRenvarel88 - unrecognized transformation: \"" + tr + "\"");
			return false;
		}
		
		if (tm == null || (!(tm.equals("MNI152") || tm.equals("ICBM152") || tm.equals("MNI305")
					|| tm.startsWith("SPM") || tm.startsWith("Renvarel") || tm.equals("Unknown")))) {
			System.err.println("TranslateToRenvarel88 - unrecognized brain template: \"" + tm + "\"");
			return false;
		}
		
		// MNI space accepts only the None transform: MNI with Brett* returns false, while Renvarel
		// space with a Lancaster* transform and an SPM* template returns true.
		if (rs.equals("MNI")) {
			if ( !tr.equals("None")) {
				System.err.println("TranslateToRenvarel88 - unexpected transform with MNI reference space: \"" + tr + "\"");
				return false;
			}
		}
		
		// A Renvarel template needs both no transform and Renvarel space.
		if ( tm.startsWith("Renvarel")) {
			// A Renvarel* template with MNI space fails here even when the transform is None.
			if (!tr.equals("None") || !rs.equals("Renvarel")) {
				System.err.println("TranslateToRenvarel88 - unexpected transform with Renvarel template: \"" + tr + "\"");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Checks each task's stimuli, responses and instructions: a null attribute is reported as
	 * missing, a value absent from the functional list as new. Only called when sparse is false,
	 * so each else branch below runs with a non-empty array.
	 */
	private void checkConditions(Task[] tasks) {
		String cndName, tmp = "";
		if (tasks != null) {
			for (int i = 0; i < tasks.length; i++) {
				cndName = "Condition \"" + tasks[i].task_name + "\"";
				tmp = "";
				if ( !sparse && (tasks[i].stimuly == null || tasks[i].stimuly.length == 0)) {
					tmp = cndName + " - NO STIMULI DEFINED!";
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
					} else {
						output += "\n" + tmp;
					}
				} else {
					// Each stimulus is checked for modality, type, content and laterality
					// independently, so one stimulus can yield up to four messages.
					for (int j = 0; j < tasks[i].stimuly.length; j++) {
						if (tasks[i].stimuly[j].Stimulus_modality == null) {
							tmp = cndName + " - NO STIMULUS MODALITY DEFINED!";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						} else if (isNew(tasks[i].stimuly[j].Stimulus_modality, listData.stimulusModality)) {
							tmp = cndName + " - NEW STIMULUS MODALITY -> \""
								+ tasks[i].stimuly[j].Stimulus_modality + "\"";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						}
						if (tasks[i].stimuly[j].Stimulus_type == null) {
							tmp = cndName + " - NO STIMULUS TYPE DEFINED!";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						} else if (isNew(tasks[i].stimuly[j].Stimulus_type, listData.stimulusType)) {
							tmp = cndName + " - NEW STIMULUS TYPE -> \""
								+ tasks[i].stimuly[j].Stimulus_type + "\"";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + cndName
									+ " - NEW STIMULUS TYPE -> \"" + tasks[i].stimuly[j].Stimulus_type + "\"";
							}
						}
						if (tasks[i].stimuly[j].stimulusContent == null) {
							tmp = cndName + " - NO STIMULUS CONTENT DEFINED!";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else  {
								output += "\n" + tmp;
							}
						} else if (isNew(tasks[i].stimuly[j].stimulusContent, listData.stimulusContent)) {
							tmp = cndName + " - NEW STIMULUS CONTENT -> \""
								+ tasks[i].stimuly[j].stimulusContent + "\"";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + cndName + " - NEW STIMULUS CONTENT -> \"" + tasks[i].stimuly[j].stimulusContent + "\"";
							}
						}
						if (tasks[i].stimuly[j].stimulusLaterality == null) {
							tmp = cndName + " - NO STIMULUS LATERALITY DEFINED!";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						} else if (isNew(tasks[i].stimuly[j].stimulusLaterality, listData.stimulusLaterality)) {
							tmp = cndName + " - NEW STIMULUS LATERALITY -> \""
								+ tasks[i].stimuly[j].stimulusLaterality + "\"";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + cndName
									+ " - NEW STIMULUS LATERALITY -> \"" + tasks[i].stimuly[j].stimulusLaterality + "\"";
							}
						}
					}
				}
				if (!sparse && (tasks[i].response == null || tasks[i].response.length == 0)) {
					tmp = cndName + " - NO RESPONSES DEFINED!";
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
					} else {
						output += "\n" + tmp;
					}
				} else {
					// Responses are checked the same way for modality, held in effect, then type
					// and laterality.
					for (int j = 0; j < tasks[i].response.length; j++) {
						if (tasks[i].response[j].effect == null) {
							tmp = cndName + " - NO RESPONSE MODALITY DEFINED!";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						} else if (isNew(tasks[i].response[j].effect, listData.responseModality)) {
							tmp = cndName + " - NEW RESPONSE MODALITY -> \""
								+ tasks[i].response[j].effect + "\"";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						}
						if (tasks[i].response[j].Responce_type == null) {
							tmp = cndName + " - NO RESPONSE TYPE DEFINED!";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						} else if (isNew(tasks[i].response[j].Responce_type, listData.responseType)) {
							tmp = cndName + " - NEW RESPONSE TYPE -> \""
								+ tasks[i].response[j].Responce_type + "\"";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						}
						if (tasks[i].response[j].responseLaterality == null) {
							tmp = cndName + " - NO RESPONSE LATERALITY DEFINED!";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						} else if (isNew(tasks[i].response[j].responseLaterality, listData.responseLaterality)) {
							tmp = cndName + " - NEW RESPONSE LATERALITY -> \""
								+ tasks[i].response[j].responseLaterality + "\"";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						}
					}
				}
				if (!sparse && (tasks[i].instractions == null || tasks[i].instractions.length == 0)) {
					tmp = cndName + " - NO INSTRUCTIONS DEFINED!";
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
					} else {
						output += "\n" + tmp;
					}
				} else {
					// Each Instruction value must be non-null, because isNew calls equals on it.
					for (int j = 0; j < tasks[i].instractions.length; j++) {
						if (isNew(tasks[i].instractions[j].Instruction, listData.instruction)) {
							tmp = cndName + " - NEW INSTRUCTION -> \""
								+ tasks[i].instractions[j].Instruction + "\"";
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
							} else {
								output += "\n" + tmp;
							}
						}
					}
				}
			}
		}
		else{
			tmp = "There are no CONDITIONS defined!";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}
	}

	/**
	 * Reports per-group problems: missing name, non-positive subject count, diagnoses absent from
	 * the combined lists, and external assessments; each group's diagnoses array must be non-null.
	 */
	private void checkSubjectGroups(Population[] population) {
		if ( population != null) {
			for (int i = 0; i < population.length; i++) {
				String grpName = "";
				// Without a name grpName stays empty, so this group's later messages start with a
				// bare dash.
				if (population[i].Name != null){
					grpName = "Subject Group \"" + population[i].Name + "\"";
				} else {
					if (htmlOut) {
						htmlOutput += "\n<li>Subject Group Name CANNOT be empty!</li>";
					} else {
						output += "\nSubjects Group Name CANNOT be empty!";
					}
				}
				// Zero and negative counts are both reported.
				if( population[i].Total_Subjects <= 0) {
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(grpName) + " - Total Subjects CANNOT be zero!</li>";
					} else {
						output += "\n" + grpName + " - Total Subjects CANNOT be zero!";
					}
				}
				String[] comboDiagnosis = combineSearchLists(listData.diagnosis, vbmLists.diagnosis, restingLists.diagnosis);
				for (int j = 0; j < population[i].diagnoses.length ; j++) {
					if (isNew(population[i].diagnoses[j], comboDiagnosis)) {
						if (htmlOut) {
							htmlOutput += "\n<li>" + escapeHtml(grpName) + " - NEW DIAGNOSIS -> \"" + escapeHtml(population[i].diagnoses[j]) + "\"</li>";
						} else {
							output += "\n" + grpName + " - NEW DIAGNOSIS -> \"" + population[i].diagnoses[j] + "\"";
						}				
					}
				}
				String[] comboExtAssessments = combineSearchLists(listData.externalVariable,
						vbmLists.subjectExternalAssessments, restingLists.subjectExternalAssessments);
				String[] ea = population[i].getExternalAssessments();
				ExternalAssessmentWithScores[] eaws = population[i].getExternalAssessmentsScores();
				// Scored assessments take precedence; the plain name list is used only when no
				// scored entries exist, and having neither yields the not-defined message.
				if (eaws != null && eaws.length > 0) {
					for (int k = 0; k < eaws.length; k++) {
						if (isNew(eaws[k].getAssessment(), comboExtAssessments)) {
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(grpName) + " - NEW SUBJECT EXTERNAL ASSESSMENT -> \""
									+ escapeHtml(eaws[k].getAssessment()) + "\"</li>";
							} else {
								output += "\n" + grpName + " - NEW SUBJECT EXTERNAL ASSESSMENT -> \""
									+ eaws[k].getAssessment() + "\"";
							}
						} 			
					}
				} else if (ea != null && ea.length > 0) {					
					for (int k = 0; k < ea.length; k++) {
						if ( isNew(ea[k], comboExtAssessments) ) {
							if (htmlOut) {
								htmlOutput += "\n<li>" + escapeHtml(grpName) + " - NEW SUBJECT EXTERNAL ASSESSMENT -> \""
									+ escapeHtml(ea[k]) + "\"</li>";
							} else {
								output += "\n" + grpName + " - NEW SUBJECT EXTERNAL ASSESSMENT -> \"" + ea[k] + "\"";
							}								
						}
					}
				} else {
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(grpName) + " - External Assessments NOT defined.</li>";
					} else {
						output += "\n" + grpName + " - External Assessments NOT defined.";
					}
				}
			}
		}
		else {
			if (htmlOut) {
				htmlOutput += "\n<li>There are no SUBJECTS in this paper!</li>";
			} else {
				output += "\nThere are no SUBJECTS in this paper!";
			}
		}
	}
	
	/**
	 * Linear search by equals, true when s matches no element. s and sa must be non-null, and an
	 * empty sa makes every value new.
	 */
	private boolean isNew(String s, String[] sa){
		for (int i = 0; i < sa.length; i++) {
			if (s.equals(sa[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Escapes the five HTML-special characters for text placed in list items; a null argument
	 * becomes the text "null" through String.valueOf. For example a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;.
	 */
	private static String escapeHtml(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * p.submiter must be non-null; a null or empty Coder_Name is reported.
	 */
	private void checkSubmitter(Paper p) {
		String tmp;
		if (p.submiter.Coder_Name == null || p.submiter.Coder_Name.length() == 0) {
			tmp = "A submitter name must be entered.";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}
	}

	/**
	 * Checks that a title, authors, an institution and keywords are present, then checks each
	 * author's format. A null author array yields two messages, one from the presence test and one
	 * from the else branch of the loop below.
	 */
	private void checkCitation(Paper p) {
		checkTitle(p.title);

		String tmp;
		if(p.authors == null || p.authors.length < 1){
			tmp = "There are NO authors defined.";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}
		if(p.Lab == null || p.Lab.length < 1){
			tmp = "There is NO institution defined!";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}
		if(p.keywords == null || p.keywords.length < 1){
			tmp = "Warning: There are NO keywords defined (check this)!";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}

		CheckAuthorNames nameChk = new CheckAuthorNames();

		if (p.authors != null) {	
			for (int i = 0; i < p.authors.length; i++) {
				// Empty names are numbered from 1, so the first author is #1; non-empty names are
				// tested by CheckAuthorNames.checkRegex.
				if (p.authors[i].equals("")) {
					tmp = "Warning: Author name, #" + (i + 1) + ", is NULL. Please remove.";
					if (htmlOut) {
						htmlOutput += "\n<li>" + tmp + "</li>";
					} else {
						output += "\n" + tmp;
					}
				} else if ( !nameChk.checkRegex(p.authors[i]) ) {
					tmp = "Warning: Author name, " + p.authors[i] +
						", is not in the recommended format.";
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
					} else {
						output += "\n" + tmp;
					}
				}
			} // End of for loop
		} else {
			tmp = "Warning: There are NO AUTHORS defined (check this)!";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}
	}

	/**
	 * title must be non-null. The pattern needs an uppercase first letter followed only by
	 * lowercase letters, whitespace, parentheses, commas and hyphens, so "Brain mapping" passes
	 * while "Brain mapping in 2 groups" fails on the digit.
	 */
	private void checkTitle(String title) {
		String pattern;
		pattern = "^[A-Z][a-z\\s(),\\-]+";
		if (!title.matches(pattern)) {
			if (htmlOut) {
				htmlOutput += "<li>Check Title: " + escapeHtml(title) + "</li>";
			} else {
				// Assigns rather than appends; preprocessPaper calls it first, while output is
				// still empty.
				output = "Check Title: " + title;
			}
		} 
	}

	/**
	 * Builds each experiment's summary record, serialises it with ResultXML and reports the
	 * experiment when the XML text contains "&#", the start of a numeric character reference.
	 */
	private void checkXml(Paper p) {
		if (p.experiments != null) {
			for (int i = 0; i < p.experiments.length; i++) {
				String expName = "\"" + p.experiments[i].Name + "\"";
				// Character parsing
				ResultObject ro = makeResultObject(p, p.experiments[i]);
				ResultXML resultXML = new ResultXML(null);
				Document d = resultXML.newDocument();
				resultXML.addResult(d, ro);
				String xml = resultXML.toString(d);
				String tmp = "";
				if(xml.contains("&#")){
					tmp = expName + " - Paper XML has INVISIBLE CHAR!";
					if (htmlOut) {
						htmlOutput += "\n<li>" + escapeHtml(tmp) + "</li>";
					} else {
						output += "\n" + tmp;
					}	
				}
			}
		}
		else {
			String tmp = "There are no EXPERIMENTS defined!";
			if (htmlOut) {
				htmlOutput += "\n<li>" + tmp + "</li>";
			} else {
				output += "\n" + tmp;
			}
		}
	}

	/**
	 * Builds the summary record that checkXml serialises. A null e.locations counts as none. When the
	 * experiment has no functional modality, the modality comes from the paper's analysis.
	 */
	private ResultObject makeResultObject(Paper p, Experiment e){
		ResultObject ro = new ResultObject();
		ro.citation = new Citation(p.title, p.journal, p.volume, p.page_from,
				p.page_to, p.pubtype, p.authors, p.keywords, p.Month, p.Year,
				p.Country, p.City, p.Lab, p.Medline_number);
		ro.citation.paper_id  = p.paper_id;
		ro.prose = p.Prose_description;
		ro.expID = e.Experiment_ID;
		ro.name = e.Name;
		if(e.functional_modalities!= null&&e.functional_modalities.length>=1){
			// Only the first functional modality is used.
			ro.modality = e.functional_modalities[0].Modality;
		}
		else{
			ro.modality = p.va.getImagingModality();
		}
		ro.nLocations = (e.locations == null) ? 0 : e.locations.length;
		// The subject count is the sum of the used groups' totals, as computed by
		// calculateSubjects.
		ro.nSubjects = calculateSubjects(e.Name, p.population, e.population_groups_used);
		ro.context = e.Contexts;
		ro.paradigmClass = e.experiment_class;
		ro.behavioralDomain = getBehavioralDomainString(e.Behavioral_domain);
		ro.searchHit = true;
		return ro;
	}

	/**
	 * Copies each effect name into a parallel array; a null input gives null, and each effect must
	 * be non-null.
	 */
	private String[] getBehavioralDomainString(Effect[] behavioralDomain){
		String[] bd = null;
		if(behavioralDomain!=null){
			bd = new String[behavioralDomain.length];
			for(int i = 0; i<behavioralDomain.length;i++){
				bd[i] = new String(behavioralDomain[i].effect);
			}
		}
		return bd;
	}

	/**
	 * Adds the Total_Subjects of every population whose Name equals a used group name. Groups
	 * {"A","B"} over populations A=12, B=8, C=5 give 20; a name listed twice counts twice, and a
	 * null group list gives 0.
	 */
	private int calculateSubjects(String expName, Population[] population, String[] populationGroupsUsed){
		int sum = 0;

		if (populationGroupsUsed != null) {
			for (int i=0; i < populationGroupsUsed.length; i++) {
				for (int j=0; j < population.length; j++){
					if (populationGroupsUsed[i].equals(population[j].Name)) {
						sum += population[j].Total_Subjects;
					}
				}
			}
		}	
		return sum;
	}

	/**
	 * Reads the batch file into an array holding one paper file name per line. An empty file
	 * yields a one-element array holding null, because the first read is added before the null
	 * test. Returns null when f is not a file or reading fails.
	 */
	private static String[] getFileList(File f){
		String[] paperFiles = null;
		if(f.isFile()){
			try{
				BufferedReader in = new BufferedReader(new FileReader(f));
				ArrayList<String> al = new ArrayList<>();
				String tmp = in.readLine();
				al.add(tmp);
				while( tmp!=null ){
					tmp = in.readLine();
					if(tmp != null){
						al.add(tmp);
					}
				}
				in.close();
				paperFiles = al.toArray(new String[1]);
			}
			catch(FileNotFoundException e){
				System.out.println("The file, " +f.getName()+ " could not be found.");
			}
			catch(IOException i){
				System.out.println("There was an IO Exception");
				i.printStackTrace();
			}
		} else{
			System.out.println("Please give the tab delimited file containing paper id's and filenames.\n");
		}

		return paperFiles;
	}

	/**
	 * Prompts on stdout for the batch file name, reads it from stdin and returns the file's lines;
	 * returns null if stdin cannot be read.
	 */
	private static String[] getListOfEnts(){
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		System.out.println("Type in the filename of the tab delimited file the preprocessor.  Form should be <filename>.\n");

		String filename = null;
		try {
			filename = in.readLine();
			// The batch file's directory is kept in the static path, and every listed paper is
			// opened relative to it. Without a '/', the current directory is used.
			int slash = filename.lastIndexOf("/");
			path = (slash >= 0) ? filename.substring(0, slash) : ".";
		}
		catch (IOException ioE) {
			System.err.println("Unable to find batch file");
			ioE.printStackTrace();
			return null;
		}
		File file = new File(filename);
		String[] list = getFileList(file);
		return list;
	}

	/**
	 * Replaces the shared paper, which every later check reads.
	 */
	private static void openPaper(String fname){
		paper = PaperToHashtable.readPaperFromFile(fname);
	}

	/**
	 * Chooses between the bundled list and the copy saved under the preferences path; any failure
	 * while finding or parsing the saved copy leaves it null. The saved copy wins only with a
	 * strictly higher version: saved 7 against bundled 5 returns the saved one, while 5 against 5
	 * returns the bundled one.
	 */
	private SearchList readLocalSearchList(int pt){
		SearchList resource;
		if (pt == Paper.PAPER_TYPE_ANAT) {
			resource = PreprocessPaper.listXML.readResourceVBM();
		} else if (pt == Paper.PAPER_TYPE_FUNC) {
			resource = PreprocessPaper.listXML.readResourceFunc();
		} else {
			resource = PreprocessPaper.listXML.readResourceResting();
		}

		SearchList appSup = null;
		try {
			// A null prefs throws here; the exception is caught and the bundled list is used.
			String path = prefs.getPath() + "/";

			if (pt == Paper.PAPER_TYPE_ANAT) {
				path += listVbmName;
			} else if (pt == Paper.PAPER_TYPE_FUNC) {
				path += listFuncName;
			} else {
				path += listRestingName;
			}

			//look for it in the Scribe Preference Files.
			File f =  new File(path);
			if (!f.exists()) {
				throw new Exception("SearchList doesn't exist in Prefs path");
			}
			Document d = listXML.parse(f);
			appSup = PreprocessPaper.listXML.getObject(d);
			appSup.setPaperType(pt);
		} catch (Exception e) {}

		if (appSup == null) {
			return resource;
		}

		if (resource == null) {
			return appSup;
		}

		if (appSup.getVersion() > resource.getVersion()) {
			return appSup;
		}

		return resource;
	}

	/**
	 * Compares the loaded list's version with the integer read from the version URL. If the read
	 * or parse fails, online becomes -1, so any list whose version is at least -1 counts as
	 * current; local 5 against online 6 returns false. A null list is never current.
	 */
	private boolean isSearchListCurrent(SearchList local, int pt){
		if (local == null) {
			return false;
		}

		int online;
		String url;
		if (pt == Paper.PAPER_TYPE_ANAT) {
			url = listVersionVBM;
		} else if (pt == Paper.PAPER_TYPE_FUNC) {
			url = listVersion;
		} else {
			url = listVersionResting;
		}

		try {
			String onlineVersion = StringUtilities.readOnlineString(url);
			online = Integer.parseInt(onlineVersion);
		} catch (Exception e) {
			online = -1;
		}
		return (local.getVersion() >= online);
	}

	/**
	 * Downloads and parses the list for pt and tags it with that type; any failure is printed and
	 * null returned, which callers treat as unavailable.
	 */
	private SearchList getOnlineSearchList(int pt){
		SearchList list = null;
		URL url;
		try {
			if (pt == Paper.PAPER_TYPE_ANAT) {
				url = new URI(listVbmUrl).toURL();
			} else if (pt == Paper.PAPER_TYPE_FUNC) {
				url = new URI(listXmlUrl).toURL();
			} else {
				url = new URI(listRestingUrl).toURL();
			}
			InputStream in = url.openStream();
			Document d = listXML.parse(in);
			list = listXML.getObject(d);
			list.setPaperType(pt);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Writes the list to its file under the preferences path, chosen by its paperType; any type
	 * other than anatomical or functional goes to the resting file. Errors are printed, not
	 * thrown.
	 */
	public void saveSearchLists(SearchList list){
		String path = prefs.getPath() + "/";
		if (list.paperType == Paper.PAPER_TYPE_ANAT) {
			path += listVbmName;
		} else if (list.paperType == Paper.PAPER_TYPE_FUNC) {
			path += listFuncName;
		} else {
			path += listRestingName;
		}
		try {
			Document d = PreprocessPaper.listXML.getDocument(list);
			PreprocessPaper.listXML.save(new File(path), d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads any missing list locally, asks whether each is current, and replaces each stale one
	 * with a fresh download that is also saved. Returns early when the functional and anatomical
	 * lists are both current, without acting on the resting result.
	 */
	public void updateSearchList(){
		if (vbmLists == null) {
			vbmLists = readLocalSearchList(Paper.PAPER_TYPE_ANAT);
		}

		if (listData == null) {
			listData = readLocalSearchList(Paper.PAPER_TYPE_FUNC);
		}

		if (restingLists == null) {
			restingLists = readLocalSearchList(Paper.PAPER_TYPE_REST);
		}

		boolean isCurrentFunc = isSearchListCurrent(listData, Paper.PAPER_TYPE_FUNC);
		boolean isCurrentVBM = isSearchListCurrent(vbmLists, Paper.PAPER_TYPE_ANAT);
		boolean isCurrentResting = isSearchListCurrent(restingLists, Paper.PAPER_TYPE_REST);

		if (isCurrentFunc && isCurrentVBM){
			return;
		} else {
			if (!isCurrentFunc) {
				SearchList onlineFunc = getOnlineSearchList(Paper.PAPER_TYPE_FUNC);
				// A failed download yields null; the loaded list is then kept and nothing is saved.
				if (onlineFunc != null) {
					listData = onlineFunc;
					saveSearchLists(listData);
				}
			}
			if (!isCurrentVBM) {
				SearchList onlineVbm = getOnlineSearchList(Paper.PAPER_TYPE_ANAT);
				if (onlineVbm != null) {
					vbmLists = onlineVbm;
					saveSearchLists(vbmLists);
				}
			}
			if (!isCurrentResting) {
				SearchList onlineResting = getOnlineSearchList(Paper.PAPER_TYPE_REST);
				if (onlineResting != null) {
					restingLists = onlineResting;
					saveSearchLists(restingLists);
				}
			}
		}
	}

	/**
	 * Batch entry point: reads the list of paper files, then checks each in plain-text mode and
	 * prints its report or a no-issues line.
	 */
	public static void main(String[] args){
		String[] files = getListOfEnts();
		PreprocessPaper ppp = null;

		String prefName = "Scribe";
		// Preferences are set before any list is read, since readLocalSearchList and
		// saveSearchLists use their path.
		prefs = new PreferenceIO(prefName);
		// preprocessPaper makes a new parser on each call, so clearing the field here does not
		// affect the checks.
		listXML = null;
		String result;

		for(int i=0; i < files.length; i++){
			// Files are opened relative to the batch file's directory held in path.
			openPaper(path+"/"+files[i]);
			System.out.println(files[i]);

			// Same extension-to-type mapping as setPaperFromFile.
			if (files[i].endsWith(".ent")) {
				paper.paperType = Paper.PAPER_TYPE_FUNC;
			} else if (files[i].endsWith(".vbm")) {
				paper.paperType = Paper.PAPER_TYPE_ANAT;
			} else if (files[i].endsWith(".rst")) {
				paper.paperType = Paper.PAPER_TYPE_REST;
			} else {
				paper.paperType = -1;
			}
			// A fresh instance per paper starts with empty reports, so messages never carry over
			// between papers.
			ppp = new PreprocessPaper();

			result = ppp.preprocessPaper(false);
			// Trimming drops the trailing newline, so an empty result means no check fired.
			result = result.trim();
			if (result.equals("")) {
				System.out.println("Did not detect any issues!");
			} else {
				System.out.println(result);
			}
		}
	}
}
