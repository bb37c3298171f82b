package org.vallavik.taxonomy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;

/**
 * Creating an instance runs the whole generation inside the constructor; the settings it follows
 * are the instance fields below, set in code.
 */
public class CreateTaxonomyPages {
	/**
	 * Values 1 to 13 equal tax_definitions category ids, as the literal cat_id filters in
	 * getTermList and the mapping in getDirectoryName show. The others select lists differently: 0
	 * makes getTermList and the first/last queries drop the category filter, 14 selects categories
	 * 5 through 12, and 15 filters on category description text.
	 */
	private static final int ALL_TERMS = 0;
	
	private static final int ALL_CONTEXT = 13;
	private static final int ALL_BEHAVIORAL_DOMAIN = 2;
	private static final int ALL_PARADIGM_CLASS = 1;
	private static final int ALL_EXTERNAL_ASSESSMENT = 4;
	private static final int ALL_ICD_CODE = 3;
	private static final int ALL_INSTRUCTION = 12;
	private static final int ALL_RESPONSE_LATERALITY = 11;
	private static final int ALL_RESPONSE_MODALITY = 9;
	private static final int ALL_RESPONSE_TYPE = 10;
	private static final int ALL_STIMULUS_CONTENT = 6;
	private static final int ALL_STIMULUS_LATERALITY = 8;
	private static final int ALL_STIMULUS_MODALITY = 5;
	private static final int ALL_STIMULUS_TYPE = 7;
	/**
	 * Neither ALL_CONDITION nor ALL_VBM_ICD_CODE has a case in getFunctionName, so a document
	 * request for them gets an empty function name, and getDirectoryName sends both to its icd-vbm
	 * fallback.
	 */
	private static final int ALL_CONDITION = 14;
	private static final int ALL_VBM_ICD_CODE = 15;
	
	/**
	 * Database selectors. getDocType connects with connectToBMap for FUNC_DB and VBM_DB and with
	 * connectToResting for VBP_DB. The same values choose the view in setCoTermInfo2, the tab id
	 * in getSection, and which getter family supplies counts and image parameters.
	 */
	public static int FUNC_DB = 1;
	public static int VBM_DB = 2;
	public static int VBP_DB = 3;
	
	/*	Used by getFunctionName to cross reference workspace or foci
	 * 	workspace (1)
	 * 	foci (2), requires TAL vs MNI support
	 */
	private static final int WORKSPACE_DOC = 1;
	/**
	 * getFunctionName takes its foci branch for any type other than WORKSPACE_DOC, not only for
	 * this value.
	 */
	private static final int FOCI_DOC = 2;
	
	/**
	 * In the foci branch only ATLAS_TAL selects the plain function name; any other atlas value,
	 * including the -1 passed for workspace docs, selects the MNI_ name.
	 */
	private static final int ATLAS_TAL = 98; // used by getFunctionName to cross reference TAL
	private static final int ATLAS_MNI = 99; // used by getFunctionName to cross reference MNI
	
	// true: coterm links use f_term_url_static, false: f_term_id_url_servlet
	boolean useFriendlyFilenames = true;
	/**
	 * Relative path prefix for every file written and for the taxonomy segment of absolute links.
	 * FileWriter does not create missing directories, so this directory must exist before a run;
	 * otherwise each write prints an IOException and produces no file.
	 */
	String homeDirectory = "taxonomy";
	/**
	 * Only getTermsFromFunc reads this flag, echoing its SQL and progress to stderr.
	 */
	boolean debug = true;
	/**
	 * With this true, writeTabbedHtml and saveHtmlAsFile are skipped, so none of the dropdown
	 * queries that getLinks makes for each page run either.
	 */
	boolean fociOnly = true; // if false, the html pages and workspace docs are written instead of the foci docs
	
	/**
	 * Loads term data for the ids array and writes its files through createHtmlWorkFociDocs. With
	 * fociOnly true, a run produces only TAL and MNI foci files for the databases where each term
	 * qualifies.
	 */
	public CreateTaxonomyPages(String[] args) {
		boolean beta = true;
		boolean runPc = true;
		boolean runBd = false;
		boolean runSc = false;
		boolean runSm = false;
		boolean runSt = false;
		boolean runSl = false;
		boolean runRm = false;
		boolean runRt = false;
		boolean runRl = false;
		boolean runIn = false;
		boolean runEa = false;
		boolean runCxt = false;
		boolean runIcd = false;
		
		String taxonomySearchPage = homeDirectory + "/index.html";

		// Each value is a term_id looked up in V_TAXONOMY_TERMS_ALL_DBS; this array alone decides
		// which terms get files, with one TermInfo2 and one set of files per entry.
		int[] ids = {246};
		// getTermInfo2 returns null after an SQLException. createHtmlWorkFociDocs then throws a
		// NullPointerException on that entry, which main catches and prints, and terms after it
		// are not written.
		TermInfo2[] tmp = manualHtmlPageBuild(ids);

		createHtmlWorkFociDocs(tmp);
	}
		
	/**
	 * Formats the current time as year-month-day and 24-hour hours:minutes:seconds, so five past
	 * one in the afternoon prints as 13:05:00. A new SimpleDateFormat is made per call, so no
	 * formatter instance is shared.
	 */
	private String getFormattedTimestamp() {
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		  return sdf.format(timestamp);
	}
	
	/**
	 * For each term, decides which databases have data, then writes the documents and, when
	 * fociOnly is off, the tabbed page. The document strings declared at the top are overwritten
	 * on each use and passed straight to a writer, so nothing carries over between terms.
	 */
	private void createHtmlWorkFociDocs(TermInfo2[] terms) {
		String taskWork = "";
		String vbmWork = "";
		String vbpWork = "";
		String taskFociTal = "";
		String vbmFociTal = "";
		String vbpFociTal = "";
		String taskFociMni = "";
		String vbmFociMni = "";
		String vbpFociMni = "";
		
		for(int i = 0; i < terms.length; i++) {
			
			// Progress goes to stdout while the separator at the end of each term goes to stderr,
			// so on a console the two streams can interleave out of order.
			System.out.println("Writing files for " + terms[i].getTerm());
					
			boolean hasTask;
			boolean hasVbm;
			boolean hasVbp;
			
			// Task-only terms get task output whatever their task paper count is, and no VBM or
			// VBP output. Other terms include a database only when its paper count is positive.
			// For example, TASK_PAPER_CNT 12, VBM_PAPER_CNT 0 and VBP_PAPER_CNT 3 give task and
			// VBP output only.
			if(!terms[i].isTaskOnly()) {
				if(terms[i].getFuncPCnt() > 0) hasTask = true;
				else hasTask = false;
				
				if(terms[i].getVbmPCnt() > 0) hasVbm = true;
				else hasVbm = false;
				
				if(terms[i].getVbpPCnt() > 0) hasVbp = true;
				else hasVbp = false;
			} else {
				hasTask = true;
				hasVbm = false;
				hasVbp = false;
			}
			
			// Stays empty when fociOnly is set. This is harmless because saveHtmlAsFile below runs
			// only under the opposite condition.
			String pageHtml = "";
			if(!fociOnly) {
				pageHtml = writeTabbedHtml(terms[i], hasTask, hasVbm, hasVbp);
			}
						
			// Write the workspace docs, or the TAL and MNI foci docs when fociOnly
			if(hasTask) {
				if(!fociOnly) {
					// The atlas argument is -1 here because getFunctionName's workspace branch
					// never reads it.
					taskWork = getDocType(terms[i], FUNC_DB, WORKSPACE_DOC, -1);
					writeWorkspaceFile(taskWork, terms[i].getWorkspaceFilename(FUNC_DB, false));
				} else {
					// Two separate function calls per database, TAL first and MNI second, each
					// opening and closing its own connection. The atlas is also passed to
					// getFociDocFilename, which lets the two results be named apart.
					taskFociTal = getDocType(terms[i], FUNC_DB, FOCI_DOC, ATLAS_TAL);
					writeFociFile(taskFociTal, terms[i].getFociDocFilename(FUNC_DB, ATLAS_TAL));
					taskFociMni = getDocType(terms[i], FUNC_DB, FOCI_DOC, ATLAS_MNI);
					writeFociFile(taskFociMni, terms[i].getFociDocFilename(FUNC_DB, ATLAS_MNI));
				}
			}
			if(hasVbm) {
				if(!fociOnly) {
					vbmWork = getDocType(terms[i], VBM_DB, WORKSPACE_DOC, -1);	
					writeWorkspaceFile(vbmWork, terms[i].getWorkspaceFilename(VBM_DB, false));
				} else {
					vbmFociTal = getDocType(terms[i], VBM_DB, FOCI_DOC, ATLAS_TAL);	
					writeFociFile(vbmFociTal, terms[i].getFociDocFilename(VBM_DB, ATLAS_TAL));
					vbmFociMni = getDocType(terms[i], VBM_DB, FOCI_DOC, ATLAS_MNI);	
					writeFociFile(vbmFociMni, terms[i].getFociDocFilename(VBM_DB, ATLAS_MNI));
				}
			}
			if(hasVbp) {
				if(!fociOnly) {
					vbpWork = getDocType(terms[i], VBP_DB, WORKSPACE_DOC, -1);	
					writeWorkspaceFile(vbpWork, terms[i].getWorkspaceFilename(VBP_DB, false));
				} else {
					vbpFociTal = getDocType(terms[i], VBP_DB, FOCI_DOC, ATLAS_TAL);	
					writeFociFile(vbpFociTal, terms[i].getFociDocFilename(VBP_DB, ATLAS_TAL));
					vbpFociMni = getDocType(terms[i], VBP_DB, FOCI_DOC, ATLAS_MNI);	
					writeFociFile(vbpFociMni, terms[i].getFociDocFilename(VBP_DB, ATLAS_MNI));
				}
			}
			// The page is saved after the documents, so a failed document write does not stop it.
			// Write errors are only printed, and the loop moves on to the next term.
			if(!fociOnly) saveHtmlAsFile(pageHtml, terms[i].getHtmlFilename());
			
			System.err.println("***************************");
		}	
	}
	
	/*	Executes the db function for the term and returns the
	 * 	report/doc
	 */
	private String getDocType(TermInfo2 ti2, int db, int type, int atlas) {
		// A fresh connection per call means one term with all three databases in foci mode opens
		// six connections in turn.
		DBConnection dbc = new DBConnection();
		String sql = "";
		String result = "";
		String fName = "";
		
		int cId = ti2.getCategory_id();
		
		// FUNC_DB and VBM_DB share the connectToBMap connection and differ only in the function
		// chosen; VBP_DB runs on connectToResting. For any other db value, this method opens no
		// connection and leaves fName empty.
		if(db == FUNC_DB) {
			dbc.connectToBMap();
			fName = getFunctionName(cId, FUNC_DB, type, atlas);
		} else if(db == VBM_DB) {
			dbc.connectToBMap();
			fName = getFunctionName(cId, VBM_DB, type, atlas);
		} else if (db == VBP_DB) {
			dbc.connectToResting();
			fName = getFunctionName(cId, VBP_DB, type, atlas);
		}
		// For category 1, FUNC_DB, FOCI_DOC, ATLAS_TAL and term 246, this builds SELECT
		// F_CREATE_PC_FOCI(246) FROM dual. If getFunctionName returned an empty name, the
		// statement becomes SELECT (246) FROM dual.
		sql = "SELECT " + fName + "(" + ti2.getTerm_id() + ") FROM dual";
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		
		try {
			// dual has one row, so the function result is normally appended once. A NULL result
			// makes getString return null, and the concatenation then appends the text null.
			while (rs.next()) {
				result += rs.getString(1);
			}
			rs.close();
			sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		// Also reached after an SQLException, because the catch above only prints.
		dbc.closeConnection();
		
		return result;
	}
	
	/* 	Maps the category, db, doc type and atlas to the name of the
	 * 	db function that creates the doc.
	 */
	private String getFunctionName(int cId, int db, int type, int atlas){
		// Stays empty when no case matches. That happens for ALL_CONDITION, ALL_VBM_ICD_CODE and
		// any id outside 1 to 13, and for the three db-dependent workspace cases when db is none
		// of the selectors.
		String name = "";
		/*	doc type (workspace, foci)
		 * 	- workspace (1)
		 * 	- foci doc (2)
		 */
	
		if (type == WORKSPACE_DOC) {
			// Only ICD code, external assessment and context have a separate VBM workspace
			// function. VBP shares the task function names, and getDocType runs them on the
			// resting connection instead.
			switch (cId) {
			case ALL_PARADIGM_CLASS:
				name = "F_CREATE_PC_WORKSPACE";
				break;
			case ALL_BEHAVIORAL_DOMAIN:
				name = "F_CREATE_BD_WORKSPACE";
				break;
			case ALL_ICD_CODE:
				if (db == FUNC_DB || db == VBP_DB) {
					name = "F_CREATE_ICDCDE_WORKSPACE";
				} else if (db == VBM_DB) {
					name = "F_CREATE_VBM_ICDCDE_WORKSPACE";
				}
				break;
			case ALL_EXTERNAL_ASSESSMENT:
				if (db == FUNC_DB || db == VBP_DB) {
					name = "F_CREATE_ASSMNT_WORKSPACE";
				} else if (db == VBM_DB) {
					name = "F_CREATE_VBM_ASSMNT_WORKSPACE";
				}
				break;
			case ALL_STIMULUS_MODALITY:
				name = "F_CREATE_STMMOD_WORKSPACE";
				break;
			case ALL_STIMULUS_CONTENT:
				name = "F_CREATE_STMCNT_WORKSPACE";
				break;
			case ALL_STIMULUS_TYPE:
				name = "F_CREATE_STMTYP_WORKSPACE";
				break;
			case ALL_STIMULUS_LATERALITY:
				name = "F_CREATE_STMLAT_WORKSPACE";
				break;
			case ALL_RESPONSE_MODALITY:
				name = "F_CREATE_RSPMOD_WORKSPACE";
				break;
			case ALL_RESPONSE_TYPE:
				name = "F_CREATE_RSPTYP_WORKSPACE";
				break;
			case ALL_RESPONSE_LATERALITY:
				name = "F_CREATE_RSPLAT_WORKSPACE";
				break;
			case ALL_INSTRUCTION:
				name = "F_CREATE_INSTRN_WORKSPACE";
				break;
			case ALL_CONTEXT:
				if(db == FUNC_DB || db == VBP_DB) {
					name = "F_CREATE_CNTEXT_WORKSPACE";
				} else if (db == VBM_DB) {
					name = "F_CREATE_VBM_CNTEXT_WORKSPACE";
				}
				break;
			}
		} else {
			// The foci branch never reads db, so one function name serves all three databases. For
			// example, category 13 with ATLAS_MNI gives F_CREATE_MNI_CONTEXT_FOCI whichever db was
			// asked for.
			switch (cId) {
			case ALL_PARADIGM_CLASS:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_PC_FOCI";
				} else {
					name = "F_CREATE_MNI_PC_FOCI";
				}
				break;
			case ALL_BEHAVIORAL_DOMAIN:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_BD_FOCI";
				} else {
					name = "F_CREATE_MNI_BD_FOCI";
				}
				break;
			case ALL_ICD_CODE:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_ICDCODE_FOCI";
				} else {
					name = "F_CREATE_MNI_ICDCODE_FOCI";
				}
				break;
			case ALL_EXTERNAL_ASSESSMENT:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_ASSESSMENT_FOCI";
				} else {
					name = "F_CREATE_MNI_ASSESSMENT_FOCI";
				}
				break;
			case ALL_STIMULUS_MODALITY:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_STMMOD_FOCI";
				} else {
					name = "F_CREATE_MNI_STMMOD_FOCI";
				}
				break;
			case ALL_STIMULUS_CONTENT:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_STMCNT_FOCI";
				} else {
					name = "F_CREATE_MNI_STMCNT_FOCI";
				}
				break;
			case ALL_STIMULUS_TYPE:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_STMTYP_FOCI";
				} else {
					name = "F_CREATE_MNI_STMTYP_FOCI";
				}
				break;
			case ALL_STIMULUS_LATERALITY:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_STMLAT_FOCI";
				} else {
					name = "F_CREATE_MNI_STMLAT_FOCI";
				}
				break;
			case ALL_RESPONSE_MODALITY:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_RSPMOD_FOCI";
				} else {
					name = "F_CREATE_MNI_RSPMOD_FOCI";
				}
				break;
			case ALL_RESPONSE_TYPE:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_RSPTYP_FOCI";
				} else {
					name = "F_CREATE_MNI_RSPTYP_FOCI";
				}
				break;
			case ALL_RESPONSE_LATERALITY:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_RSPLAT_FOCI";
				} else {
					name = "F_CREATE_MNI_RSPLAT_FOCI";
				}
				break;
			case ALL_INSTRUCTION:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_INSTRN_FOCI";
				} else {
					name = "F_CREATE_MNI_INSTRN_FOCI";
				}
				break;
			case ALL_CONTEXT:
				if(atlas == ATLAS_TAL) {
					name = "F_CREATE_CONTEXT_FOCI";
				} else {
					name = "F_CREATE_MNI_CONTEXT_FOCI";
				}
				break;
			}
		}
		return name;
	}
	
	/**
	 * Creates or truncates homeDirectory/fileName and writes the string in the platform default
	 * charset. An IOException is printed and the run continues without that file.
	 */
	private void writeWorkspaceFile(String html, String fileName) {
		String page = homeDirectory	+ "/" + fileName;
		
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(page));
			
			out.write(html);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same file handling as writeWorkspaceFile, used for the TAL and MNI foci documents.
	 */
	private void writeFociFile(String html, String fileName) {
		String page = homeDirectory	+ "/" + fileName;
		
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(page));
			
			out.write(html);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same file handling again, used for the tabbed term page built by writeTabbedHtml.
	 */
	private void saveHtmlAsFile(String html, String fileName) {
		String page = homeDirectory	+ "/" + fileName;
		
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(page));
			
			out.write(html);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The part order follows what each part opens and closes. getHeader ends the head and defines
	 * the params_func, params_vbm and params_vbp objects that each section's viewer names in
	 * data-params. getTopNav opens the body, page and content elements that are closed further
	 * down.
	 */
	private String writeTabbedHtml(TermInfo2 ti, boolean hasTask, boolean hasVbm, boolean hasVbp) { 
		String html = "";
		
		html = getHeader(ti, hasTask, hasVbm, hasVbp);
		html += getTopNav();
		
		// The tab bar and the sections are chosen by the same three flags, so when at least one
		// flag is set every button's target id has a matching tabcontent div.
		html += getTabbedRadio(hasTask, hasVbm, hasVbp);
				
		if(hasTask) html += getSection(FUNC_DB, ti);
		if(hasVbm) html += getSection(VBM_DB, ti);
		if(hasVbp) html += getSection(VBP_DB, ti);
		
	    // Closes the inner div that getTopNav leaves open inside the content div.
	    html += "</div>\n";
	    html += copyright();
	    html += "</div><!-- end of content -->";
		// getLinks rebuilds the search dropdown from the database, so each page costs thirteen
		// dropdown queries on top of its term lookups.
		html += getLinks(ti.getSummaryLink(), ti.getPrevLink(), ti.getNextLink());
		// This script must come after the tab bar, because it clicks the defaultOpen button as
		// soon as it is parsed, and getTabbedRadio gives that id to exactly one button.
		html += getPrevNextHtml();
		
		return html;
	}
	
	/**
	 * Returns the tab-switching script and the closing body and html tags. openDB hides every
	 * tabcontent div, strips the active suffix from every tablinks button, and shows the div whose
	 * id is its second argument, such as func, vbm or vbp from getSection.
	 */
	private String getPrevNextHtml() {
		return "   <script>\n"
				+ "	function openDB(evt, cityName) {\n"
				+ "	  // Declare all variables\n"
				+ "	  var i, tabcontent, tablinks;\n"
				+ "\n"
				+ "	  // Get all elements with class=\"tabcontent\" and hide them\n"
				+ "	  tabcontent = document.getElementsByClassName(\"tabcontent\");\n"
				+ "	  for (i = 0; i < tabcontent.length; i++) {\n"
				+ "	    tabcontent[i].style.display = \"none\";\n"
				+ "	  }\n"
				+ "\n"
				+ "	  // Get all elements with class=\"tablinks\" and remove the class \"active\"\n"
				+ "	  tablinks = document.getElementsByClassName(\"tablinks\");\n"
				+ "	  for (i = 0; i < tablinks.length; i++) {\n"
				+ "	    tablinks[i].className = tablinks[i].className.replace(\" active\", \"\");\n"
				+ "	  }\n"
				+ "\n"
				+ "	  // Show the current tab, and add an \"active\" class to the button that opened the tab\n"
				+ "	  document.getElementById(cityName).style.display = \"block\";\n"
				+ "	  evt.currentTarget.className += \" active\";\n"
				+ "	}\n"
				+ "	  \n"
				+ " 		// Get the element with id=\"defaultOpen\" and click on it\n"
				+ " 		document.getElementById(\"defaultOpen\").click();\n"
				+ "   </script>\n"
				+ "</body>\n"
				+ "</html>\n";
	}
	
	/**
	 * The dropdown body is the full category-by-category link list from getDropDownTerms.
	 */
	private String getSearchDropdown() {
		String html = "";
		
		html = getDropDownTerms();
		
		return html;
	}
	
	/**
	 * Runs one query per category from 1 to 13 in that order, each sorted by term on its own, so
	 * the dropdown lists paradigm classes first and contexts last. The categories given three
	 * views merge the task view, its V_VBM_ counterpart and the RESTING schema copy.
	 */
	private String getDropDownTerms() {
		String html = "";
		
		// ALL_PARADIGM_CLASS - 1
		String[] pcview = {"V_PARADIGMCLSS_PAPER_CNTS"};
		String pcsql = buildDropDownSql("class", pcview, ALL_PARADIGM_CLASS);
		html += getDropdownLinks(pcsql, ALL_PARADIGM_CLASS);
		
		// ALL_BEHAVIORAL_DOMAIN - 2
		String[] bdview = {"V_BEHAVIORLDMN_PAPER_CNTS"};
		// Behavioral domain uses its own builder, which also adds every category-2 definition
		// whose term contains a comma.
		String bdsql = buildDropDownBehavioralDomainSql("domain", bdview, ALL_BEHAVIORAL_DOMAIN);
		html += getDropdownLinks(bdsql, ALL_BEHAVIORAL_DOMAIN);
		
		// ALL_ICD_CODE - 3
		String[] icdview = {"V_ICD_CODE_PAPER_CNTS", "V_VBM_ICD_CODE_PAPER_CNTS", "RESTING.V_ICD_CODE_PAPER_CNTS"};
		String icdsql = buildDropDownSql("icd_code", icdview, ALL_ICD_CODE);
		html += getDropdownLinks(icdsql, ALL_ICD_CODE); 
		
		// ALL_EXTERNAL_ASSESSMENT - 4
		String[] aView = {"V_ASSESSMENT_PAPER_CNTS", "V_VBM_ASSESSMENT_PAPER_CNTS", "RESTING.V_ASSESSMENT_PAPER_CNTS"};
		String asql = buildDropDownSql("assessment", aView, ALL_EXTERNAL_ASSESSMENT);
		html += getDropdownLinks(asql, ALL_EXTERNAL_ASSESSMENT);
		
		// ALL_STIMULUS_MODALITY - 5
		String[] stmview = {"V_STIMULS_MDLTY_PAPER_CNTS"};
		String stmsql = buildDropDownSql("modality", stmview, ALL_STIMULUS_MODALITY);
		html += getDropdownLinks(stmsql, ALL_STIMULUS_MODALITY);
				
		// ALL_STIMULUS_CONTENT - 6
		String[] stcview = {"V_STIMULS_CNTNT_PAPER_CNTS"};
		String stcsql = buildDropDownSql("content", stcview, ALL_STIMULUS_CONTENT);
		html += getDropdownLinks(stcsql, ALL_STIMULUS_CONTENT);
		
		// ALL_STIMULUS_TYPE - 7
		String[] sttview = {"V_STIMULUS_TYPE_PAPER_CNTS"};
		String sttsql = buildDropDownSql("type", sttview, ALL_STIMULUS_TYPE);
		html += getDropdownLinks(sttsql, ALL_STIMULUS_TYPE);
		
		// ALL_STIMULUS_LATERALITY - 8
		String[] stlview = {"V_STIMLS_LTRLTY_PAPER_CNTS"};
		String stlsql = buildDropDownSql("laterality", stlview, ALL_STIMULUS_LATERALITY);
		html += getDropdownLinks(stlsql, ALL_STIMULUS_LATERALITY);
		
		// ALL_RESPONSE_MODALITY - 9
		String[] rpmview = {"V_RSPNSE_MDLTY_PAPER_CNTS"};
		String rpmsql = buildDropDownSql("modality", rpmview, ALL_RESPONSE_MODALITY);
		html += getDropdownLinks(rpmsql, ALL_RESPONSE_MODALITY);
		
		// ALL_RESPONSE_TYPE - 10
		String[] rptview = {"V_RESPNSE_TYPE_PAPER_CNTS"};
		String rptsql = buildDropDownSql("type", rptview, ALL_RESPONSE_TYPE);
		html += getDropdownLinks(rptsql, ALL_RESPONSE_TYPE);
		
		// ALL_RESPONSE_LATERALITY - 11
		String[] rplview = {"V_RSPNSE_LTRLTY_PAPER_CNTS"};
		String rplsql = buildDropDownSql("laterality", rplview, ALL_RESPONSE_LATERALITY);
		html += getDropdownLinks(rplsql, ALL_RESPONSE_LATERALITY);
		
		// ALL_INSTRUCTION - 12
		String[] instview = {"V_INSTRUCTION_PAPER_CNTS"};
		String instsql = buildDropDownSql("instruction", instview, ALL_INSTRUCTION);
		html += getDropdownLinks(instsql, ALL_INSTRUCTION);
		
		// ALL_CONTEXT - 13
		String[] cntView = {"V_CONTEXT_PAPER_CNTS", "V_VBM_CONTEXT_PAPER_CNTS", "RESTING.V_CONTEXT_PAPER_CNTS"};
		String cntsql = buildDropDownSql("context", cntView, ALL_CONTEXT);
		html += getDropdownLinks(cntsql, ALL_CONTEXT);
		
		return html;
	}
	
	/**
	 * Opens its own connection per call. The labels URL, CATEGORY and TERM match the lower-case
	 * aliases url, category and term from the builders, because JDBC matches column labels
	 * regardless of case. Each anchor reads category - term and points to
	 * homeDirectory/directory-of-cat/url, e.g. paradigms for cat 1.
	 */
	private String getDropdownLinks(String sql, int cat) {
		String html = "";
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		
		try {
			while (rs.next()) {
				html += "					<a href=\"http://atlas-portal.example/" + homeDirectory + "/" + getDirectoryName(cat) + "/" + rs.getString("URL")+ "\">" + rs.getString("CATEGORY") + " - " + rs.getString("TERM") + "</a>\n";
			}
			rs.close();
			sqle.doClose();

		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}

		dbc.closeConnection();
		
		return html;
	}
	
	/**
	 * Builds a UNION of the view terms that have a definition in category cat and every category-2
	 * definition containing a comma, then orders the whole set by term. With one view the
	 * statement reads SELECT ... WHERE td.term != 'None' UNION SELECT ... AND term LIKE '%,%'
	 * ORDER BY term.
	 */
	private String buildDropDownBehavioralDomainSql(String col, String[] views, int cat) {
		String s = "";
		
		for(int i = 0; i < views.length; i++) {
			// The WHERE test on td.term also drops view rows that found no definition in the LEFT
			// JOIN, because a comparison with NULL is not true, so only defined terms reach the
			// dropdown.
			s += "SELECT "
					+ "v1." + col + " term, "
					+ "rtc.DESCRIPTION category, "
					+ "f_term_url_static(td.id) url "
				+ "FROM "
					+ views[i] + " v1 "
				+ "LEFT JOIN TAX_DEFINITIONS td "
					+ "ON td.term = v1." + col + " "
					+ "AND td.category = " + cat + " AND td.term != 'None' "
				+ "LEFT JOIN REF_TAX_CATEGORY rtc "
					+ "ON rtc.id = td.CATEGORY "
				+ " WHERE td.term != 'None' "
				+ "UNION "
				+ "SELECT td.term, "
					+ "\trtc.description category, "
					+ "\tf_term_url_static(td.id) url "
				+ "FROM "
					+ "\tTAX_DEFINITIONS td "
				+ "LEFT JOIN REF_TAX_CATEGORY rtc ON"
					+ "\trtc.id = td.CATEGORY "
				+ "WHERE "
					+ "td.category = 2 "
					+ "AND term LIKE '%,%'";
		}
		
		s += " ORDER BY term";
		
		return s;
	}
	
	/**
	 * Joins one SELECT per view with UNION and sorts the combined rows by the term alias. UNION
	 * also removes identical rows, so a term found in the task, VBM and resting views with the
	 * same definition is listed once.
	 */
	private String buildDropDownSql(String col, String[] views, int cat) {
		String s = "";
		
		for(int i = 0; i < views.length; i++) {
			s += "SELECT "
					+ "v1." + col + " term, "
					+ "rtc.DESCRIPTION category, "
					+ "f_term_url_static(td.id) url "
				+ "FROM "
					+ views[i] + " v1 "
				+ "LEFT JOIN TAX_DEFINITIONS td "
					+ "ON td.term = v1." + col + " "
					+ "AND td.category = " + cat + " AND td.term != 'None' "
				+ "LEFT JOIN REF_TAX_CATEGORY rtc "
					+ "ON rtc.id = td.CATEGORY "
				+ " WHERE td.term != 'None'";
			// For three views this leaves Q1 UNION Q2 UNION Q3 UNION, and the check below cuts the
			// trailing seven characters, the length of " UNION ". A single view never gets the
			// separator.
			if(views.length > 1) {
				s += " UNION ";
			} 
		}
		if(s.endsWith(" UNION ")) {
			s = s.substring(0, s.length() - 7);
		}
		
		s += " ORDER BY term";
				
		return s;
		}

	/**
	 * The div id and the data-params name both come from db, and they must match the button
	 * targets in getTabbedRadio and the variables defined in getHeader. A db value other than the
	 * three selectors gets no opening div and falls into the VBP counts branch.
	 */
	private String getSection(int db, TermInfo2 ti) {
		boolean taskOnly = ti.isTaskOnly();
		String html = "";
		
		if(db == FUNC_DB)
			html += "  	<div id=\"func\" class=\"tabcontent\">\n";
		else if(db == VBM_DB)
			html += "  	<div id=\"vbm\" class=\"tabcontent\">\n";
		else if(db == VBP_DB)
			html += "  	<div id=\"vbp\" class=\"tabcontent\">\n";
		
		html += 	"		<p>\n" +
					"			<h1>" + ti.getCategory() + " - "  + ti.getTerm() +"</h1>\n\n" +
       				"       	 	<p/><!-- put a little space around the image viewer -->\n";
		// The viewer is a fixed 500 by 400 pixel box whose inner div reads its settings from the
		// params variable named in data-params.
		if(db == FUNC_DB)
			html += "  	<div style=\"width:500px; height:400px;\"><div class=\"papaya\" data-params=\"params_func\"></div></div>\n";
		else if(db == VBM_DB)
			html += "  	<div style=\"width:500px; height:400px;\"><div class=\"papaya\" data-params=\"params_vbm\"></div></div>\n";
		else if(db == VBP_DB)
			html += "  	<div style=\"width:500px; height:400px;\"><div class=\"papaya\" data-params=\"params_vbp\"></div></div>\n";
		
		html +=		"<p/><!-- put a little space around the image viewer -->\n\n" +
					"			<h2>" + ti.getTerm() + "</h2>\n" +
					"			<p>" + ti.getDefinition() + "</p>\n" +
					"			<ul>";

		//subject total changes depending on db
		if(db == FUNC_DB) {
			html +=	"			<li>" + ti.getFuncSTot() +" Subjects</li>\n";
		} else if(db == VBM_DB) {
			html +=	"			<li>" + ti.getVbmSTot() +" Subjects</li>\n";
		}else if(db == VBP_DB) {
			html +=	"			<li>" + ti.getVbpSTot() +" Subjects</li>\n";
		}
		
		//term_results total changes depending on db
		if(db == FUNC_DB) {
			html +=	"			<li>" + ti.getFuncPCnt() +" relevant publications</li>\n" +
				"			<li>" + ti.getFuncECnt() +" experimental contrasts</li>\n" +
				"			<li>" + ti.getFuncLCnt() +" coordinates reported</li></ul>\n";
		} else if(db == VBM_DB) {
			html +=	"			<li>" + ti.getVbmPCnt() +" relevant publications</li>\n" +
				"			<li>" + ti.getVbmECnt() +" experimental contrasts</li>\n" +
				"			<li>" + ti.getVbmLCnt() +" coordinates reported</li></ul>\n";
		} else {
			html +=	"			<li>" + ti.getVbpPCnt() +" relevant publications</li>\n" +
				"			<li>" + ti.getVbpECnt() +" experimental contrasts</li>\n" +
				"			<li>" + ti.getVbpLCnt() +" coordinates reported</li></ul>\n";
		}
		
		// Adds TermInfo2's listCoterms output for db, then closes the paragraph and the tabcontent
		// div opened at the top.
		html += ti.listCoterms(db)+
				"		</p>\n" +
				"	</div>\n";
					
		return html;
	}
	
	/**
	 * Exactly one button gets id defaultOpen: the first present of task, VBM and VBP. With task
	 * false and VBM and VBP true, VBM is the default and VBP follows. With all three false, the
	 * last branch still emits a default VBP button.
	 */
	private String getTabbedRadio(boolean task, boolean vbm, boolean vbp ) {
		String html = "	<div class=\"tab\">\n";
		if(task) {
			html += "	  <button class=\"tablinks\" onclick=\"openDB(event, 'func')\" id=\"defaultOpen\">Task</button>";
			if(vbm) {
				html += "	  <button class=\"tablinks\" onclick=\"openDB(event, 'vbm')\">VBM</button>";
			}
			if(vbp) {
				html += "	  <button class=\"tablinks\" onclick=\"openDB(event, 'vbp')\">VBP</button>";
			}
		} else if(vbm) {
			html += "	  <button class=\"tablinks\" onclick=\"openDB(event, 'vbm')\" id=\"defaultOpen\">VBM</button>";
			if(vbp) {
				html += "	  <button class=\"tablinks\" onclick=\"openDB(event, 'vbp')\">VBP</button>";
			}
		} else {
			html += "	  <button class=\"tablinks\" onclick=\"openDB(event, 'vbp')\" id=\"defaultOpen\">VBP</button>";
		}
		html += "	</div>\n\n";
		return html;
	}
	
	/**
	 * Leaves the body, the page div, the content div, a paragraph and an inner div open.
	 * writeTabbedHtml closes the inner and content divs, and getLinks closes the page div.
	 */
	private String getTopNav() {
		return "<body>\n" +
	  		   "	<div id=\"page\">\n" +
	  		   "	<div id=\"header\"></div>\n" +
	  		   "	<div id=\"nav\">\n" +
	  		   "		<ul>\n" +
	  		   "			<li><a href=\"http://atlas-portal.example/index.html\">home</a></li>\n" +
	  		   "			<li class=\"active\"><a href=\"http://atlas-portal.example/taxonomy/\">taxonomy</a></li>\n" +
	  		   "			<li><a href=\"http://atlas-portal.example/software.html\">software</a></li>\n" +
	  		   "			<li><a href=\"http://atlas-portal.example/tools.html\">tools</a></li>\n" +
	  		   "			<li><a href=\"http://atlas-portal.example/pubs/\">publications</a></li>\n" +
	  		   "			<li><a href=\"http://atlas-portal.example/collaborations.html\">collaborations</a></li>\n" +
	  		   "			<li><a href=\"http://atlas-portal.example/credits.html\">credits</a></li>\n" +
	  		   "			<li><a href=\"http://atlas-portal.example/contact.html\">contact</a></li>\n" +
	  		   "		</ul>\n" +
	  		   "	</div>" +
	  		   "<div id=\"content\">\n" +
	  		   "	<p>\n" +
	  		   "\n" +
	  		   "<div>\n";
	}
	
	/**
	 * Head for the tabbed page. For each present database it defines a viewer params object with
	 * the template image, the term's image and its min/max display range, a start coordinate and
	 * fixed viewer options, so a VBM-only term defines only params_vbm.
	 */
	private String getHeader(TermInfo2 ti, boolean hasTask, boolean hasVbm, boolean hasVbp) {
		String cat = ti.getCategory();
		String term = ti.getTerm();
		
		String html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
				"<head>\n" +
				"	<title>VallaVik Taxonomy | " + cat + " | " + term + "</title>\n" +
				"	<link rel=\"stylesheet\" type=\"text/css\" href=\"../../style.css\" />\n" +
				"	<link rel=\"stylesheet\" type=\"text/css\" href=\"../papaya/papaya.css\" />\n" +
				"	<link rel=\"stylesheet\" type=\"text/css\" href=\"../searchbox.css\" />\n" +
				"	<link rel=\"shortcut icon\" href=\"../../favicon.ico\"/>\n" +
				"	<script type=\"text/javascript\" src=\"../papaya/papaya.js\"></script>\n" +
				"	<script type=\"text/javascript\">\n";
		if(hasTask) {	
			String taskImage = ti.getImageFilename(FUNC_DB);
			
			html +=
				"	var params_func = []\n" + 
			    "   params_func[\"images\"] = [\"../papaya/colin_tlrc_2x2x2.nii.gz\", \"" + taskImage + "\"];\n" +
			    "   params_func[\"" + taskImage + "\"] = {\"min\": " + ti.getFuncMin() + ", \"max\": " + ti.getFuncMax() + "};\n" +	
			    "	params_func[\"coordinate\"] = [" + ti.getFuncX() + ", " + ti.getFuncY() + ", " + ti.getFuncZ() + "];\n" +
				"	params_func[\"worldSpace\"] = \"true\";\n" +
				"	params_func[\"expandable\"] = \"true\";\n" + 
				"	params_func[\"kioskMode\"] = \"true\";\n" +
				"	params_func[\"noNewFiles\"] = \"true\";\n" ;
		} 
		if(hasVbm) {
			String vbmImage = ti.getImageFilename(VBM_DB);
			
			html +=	"	var params_vbm = [];\n" +
					"	params_vbm[\"images\"] = [\"../papaya/colin_tlrc_2x2x2.nii.gz\", \"" + vbmImage + "\"];\n" +
					"	params_vbm[\"" + vbmImage +"\"] = {\"min\": " + ti.getVbmMin() + ", \"max\":"+ ti.getVbmMax() + "};\n" +	
					"	params_vbm[\"coordinate\"] = [" + ti.getVbmX() + ", " + ti.getVbmY() + ", " + ti.getVbmZ() + "];\n" +
					" 	params_vbm[\"worldSpace\"] = \"true\";\n" +
				"	params_vbm[\"expandable\"] = \"true\";\n" +		
				"	params_vbm[\"kioskMode\"] = \"true\";\n" +
				"	params_vbm[\"noNewFiles\"] = \"true\";\n" ;
		} 
		if(hasVbp) {
			String vbpImage = ti.getImageFilename(VBP_DB);
			
			html +="	var params_vbp = [];\n" + 
				     "	params_vbp[\"images\"] = [\"../papaya/colin_tlrc_2x2x2.nii.gz\", \"" + vbpImage + "\"];\n" +
				     "	params_vbp[\"" + vbpImage + "\"] = {\"min\": " + ti.getVbpMin() + ", \"max\": " + ti.getVbpMax() + "};\n" +	
				     "	params_vbp[\"coordinate\"] = [" + ti.getVbpX() + ", " + ti.getVbpY() + ", " + ti.getVbpZ() + "];\n" +
				"	params_vbp[\"worldSpace\"] = \"true\";\n" +
				"	params_vbp[\"expandable\"] = \"true\";\n" +		
				"	params_vbp[\"kioskMode\"] = \"true\";\n" +
				"	params_vbp[\"noNewFiles\"] = \"true\";\n" ;
		}

		// The dropdown scripts toggle the show class on myDropdown and hide every anchor whose
		// text does not contain the typed filter, compared in upper case. They work with the
		// markup getLinks writes.
		html +=	"	</script>\n" +
				"	<script>\n" +
				"	function myFunction() {\n" +
				"	  document.getElementById(\"myDropdown\").classList.toggle(\"show\");\n" +
				"	}\n" +
				"	function filterFunction() {\n" +
				"	  var input, filter, ul, li, a, i;\n" +
				"	  input = document.getElementById(\"myInput\");\n" +
				"	  filter = input.value.toUpperCase();\n" +
				"	  div = document.getElementById(\"myDropdown\");\n" +
				"	  a = div.getElementsByTagName(\"a\");\n" +
				"	  for (i = 0; i < a.length; i++) {\n" +
				"		txtValue = a[i].textContent || a[i].innerText;\n" +
				"		if (txtValue.toUpperCase().indexOf(filter) > -1) {\n" +
				"		  a[i].style.display = \"\"\n" +
				"		} else {\n" +
				"		  a[i].style.display = \"none\";\n" +
				"		}\n" +
				"	  }\n" +
				"	}\n" +
				"	</script>\n" +
				"	<style>\n" +
				"	/* Style the tab */\n" +
				"	.tab {\n" +
				"	overflow: hidden;\n" +
				"	border: 1px solid #ccc;\n" +
				"	background-color: #f1f1f1;\n" +
				"	}\n" + 
				"	/* Style the buttons inside the tab */\n" +
				"	.tab button {\n" +
				"	background-color: inherit;\n" +
				"	float: left;\n" +
				"	border: none;\n" +
				"	outline: none;\n" +
				"	cursor: pointer;\n" +
				"	padding: 14px 16px;\n" +
				"	transition: 0.3s;\n" +
				"	font-size: 15px;\n" +
				"	}\n" +
				"	/* Change background color of buttons on hover */\n" +
				"	.tab button:hover {\n" +
				"	  background-color: #ddd;\n" +
				"	}\n" +
				"	/* Create an active/current tablink class */\n" +
				"	.tab button.active {\n" +
				"	  background-color: #ccc;\n" + 
				"	}\n" +
				"	/* Style the tab content */\n" +
				"	.tabcontent {\n" +
				"	  display: none;\n" +
				"	  padding: 6px 12px;\n" +
				"	  border: 1px solid 103061;\n" +
				"	  border-top: none;\n" +
				"	  width: 470px;\n" +
				"	}\n" +
				"	</style>\n" +
				"	</head>\n";
		return html;
	}
	
	/**
	 * Collects ids whose term appears in the task view, its resting copy or the VBM database copy,
	 * then loads each id with a separate getTermInfo2 call.
	 */
	private TermInfo2[] getTermsFromAll(String v, String col, int cat) {
		String sql = createSqlForAll(v, col, cat);
		
		Integer[] ids = getAllTermIds(sql);
		TermInfo2[] ti2 = new TermInfo2[ids.length];
		
		for(int i = 0; i < ids.length; i++) {
			ti2[i] = getTermInfo2(ids[i]);
		}
		return ti2;
	}
	
	/**
	 * Like getTermsFromAll, but only terms present in the local task view are taken.
	 */
	private TermInfo2[] getTermsFromFunc(String v, String col, int cat) {
		String sql = createSqlForTask(v, col, cat);
		if(debug) System.err.println("getTermsFromFunc -> " + sql);
		Integer[] ids = getAllTermIds(sql);
		if(debug) System.err.println("getTermsFromFunc -> after getAllTermIds");
		TermInfo2[] ti2 = new TermInfo2[ids.length];
		
		for(int i = 0; i < ids.length; i++) {
			ti2[i] = getTermInfo2(ids[i]);
		}
		return ti2;
	}
	
	/**
	 * Keeps the order of ids; an entry is null when getTermInfo2 hit an SQLException.
	 */
	private TermInfo2[] manualHtmlPageBuild(int[] ids) {
		TermInfo2[] ti2 = new TermInfo2[ids.length];
		
		for(int i = 0; i < ids.length; i++) {
			ti2[i] = getTermInfo2(ids[i]);
		}
		
		return ti2;
	}
	
	/**
	 * Reads the combined row for termId from V_TAXONOMY_TERMS_ALL_DBS. If no row comes back, the
	 * TermInfo2 is returned holding only its initial values; if several come back, the last one
	 * wins. Each row adds a category lookup and one to three coterm queries, each on its own
	 * connection.
	 */
	private TermInfo2 getTermInfo2(int termId) {
		String sql = "select * from V_TAXONOMY_TERMS_ALL_DBS where term_id = " + termId;
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		TermInfo2 ti2 = new TermInfo2();
		
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			
			while(rs.next()){
				
				ti2.setTerm_id(rs.getInt("TERM_ID"));
				int catId = rs.getInt("CAT_ID");
				ti2.setCategory_id(catId);
				// lookupCategory opens a second connection while this one is still reading rows.
				ti2.setCategory(lookupCategory(catId));
				ti2.setTerm(rs.getString("TERM"));
				ti2.setSummaryLink(rs.getString("SUMMARY_LINK"));
				ti2.setPrevLink(rs.getString("PREV_LINK"));
				ti2.setNextLink(rs.getString("NEXT_LINK"));
				ti2.setFuncPCnt(rs.getInt("TASK_PAPER_CNT"));
				ti2.setFuncECnt(rs.getInt("TASK_EXP_CNT"));
				ti2.setFuncLCnt(rs.getInt("TASK_LOC_CNT"));
				ti2.setVbmPCnt(rs.getInt("VBM_PAPER_CNT"));
				ti2.setVbmECnt(rs.getInt("VBM_EXP_CNT"));
				ti2.setVbmLCnt(rs.getInt("VBM_LOC_CNT"));
				ti2.setVbpPCnt(rs.getInt("VBP_PAPER_CNT"));
				ti2.setVbpECnt(rs.getInt("VBP_EXP_CNT"));
				ti2.setVbpLCnt(rs.getInt("VBP_LOC_CNT"));
				// Task data carries thirteen top five lists, while VBM and VBP carry only ICD,
				// external assessment and context lists.
				ti2.setFuncTopFivePC(rs.getString("TASK_TOP_FIVE_PC"));
				ti2.setFuncTopFiveBD(rs.getString("TASK_TOP_FIVE_BD"));
				ti2.setFuncTopFiveIcd(rs.getString("TASK_TOP_FIVE_ICD"));
				ti2.setFuncTopFiveExt(rs.getString("TASK_TOP_FIVE_EXT"));
				ti2.setFuncTopFiveSMod(rs.getString("TASK_TOP_FIVE_SMOD"));
				ti2.setFuncTopFiveSCnt(rs.getString("TASK_TOP_FIVE_SCNT"));
				ti2.setFuncTopFiveSTyp(rs.getString("TASK_TOP_FIVE_STYP"));
				ti2.setFuncTopFiveSLat(rs.getString("TASK_TOP_FIVE_SLAT"));
				ti2.setFuncTopFiveRMod(rs.getString("TASK_TOP_FIVE_RMOD"));
				ti2.setFuncTopFiveRTyp(rs.getString("TASK_TOP_FIVE_RTYP"));
				ti2.setFuncTopFiveRLat(rs.getString("TASK_TOP_FIVE_RLAT"));
				ti2.setFuncTopFiveInst(rs.getString("TASK_TOP_FIVE_INTR"));
				ti2.setFuncTopFiveCntx(rs.getString("TASK_TOP_FIVE_CNTX"));
				ti2.setVbmTopFiveIcd(rs.getString("VBM_TOP_FIVE_ICD"));
				ti2.setVbmTopFiveExt(rs.getString("VBM_TOP_FIVE_EXT"));
				ti2.setVbmTopFiveCntx(rs.getString("VBM_TOP_FIVE_CNTX"));
				ti2.setVbpTopFiveIcd(rs.getString("VBP_TOP_FIVE_ICD"));
				ti2.setVbpTopFiveExt(rs.getString("VBP_TOP_FIVE_EXT"));
				ti2.setVbpTopFiveCntx(rs.getString("VBP_TOP_FIVE_CNTX"));
				ti2.setFuncSTot(rs.getInt("TASK_NUM_OF_SUBJ"));
				ti2.setVbmSTot(rs.getInt("VBM_NUM_OF_SUBJ"));
				ti2.setVbpSTot(rs.getInt("VBP_NUM_OF_SUBJ"));
				// Min and max become the viewer display range, and X, Y and Z the starting
				// coordinate, in the tabbed getHeader.
				ti2.setFuncMin(rs.getInt("TASK_MIN"));
				ti2.setFuncMax(rs.getInt("TASK_MAX"));
				ti2.setVbmMin(rs.getInt("VBM_MIN"));
				ti2.setVbmMax(rs.getInt("VBM_MAX"));
				ti2.setVbpMin(rs.getInt("VBP_MIN"));
				ti2.setVbpMax(rs.getInt("VBP_MAX"));
				ti2.setFuncX(rs.getFloat("TASK_X"));
				ti2.setFuncY(rs.getFloat("TASK_Y"));
				ti2.setFuncZ(rs.getFloat("TASK_Z"));
				ti2.setVbmX(rs.getFloat("VBM_X"));
				ti2.setVbmY(rs.getFloat("VBM_Y"));
				ti2.setVbmZ(rs.getFloat("VBM_Z"));
				ti2.setVbpX(rs.getFloat("VBP_X"));
				ti2.setVbpY(rs.getFloat("VBP_Y"));
				ti2.setVbpZ(rs.getFloat("VBP_Z"));
				ti2.setDefinition(rs.getString("DEFINITION"));
				
				// The term field is passed on directly. setCoTermInfo2 calls contains on it, so a
				// null TERM column throws a NullPointerException, which this SQLException catch
				// does not handle.
				ti2.setFuncCotermsHtml(setCoTermInfo2(FUNC_DB, useFriendlyFilenames, ti2.term, ti2.getTerm_id()));
				// Task-only terms get null VBM and VBP coterm arrays instead of two more queries.
				if(!ti2.isTaskOnly()) {
					ti2.setVbmCotermsHtml(setCoTermInfo2(VBM_DB, useFriendlyFilenames, ti2.term, ti2.getTerm_id()));
					ti2.setVbpCotermsHtml(setCoTermInfo2(VBP_DB, useFriendlyFilenames, ti2.term, ti2.getTerm_id()));
				} else {
					ti2.setVbmCotermsHtml(null);
					ti2.setVbpCotermsHtml(null);
				}
				
			}
			rs.close();
			sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
			// Callers receive null for this term; see how the constructor's array is consumed.
			return null;
		}
		dbc.closeConnection();
		return ti2;
	}
	
	/**
	 * Collects the ID column in the order the query returns it. After an SQLException, the ids
	 * read so far are returned, possibly none.
	 */
	private Integer[] getAllTermIds(String sql) {
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		ArrayList<Integer> ary = new ArrayList<Integer>();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			while(rs.next()){
				ary.add(rs.getInt("ID"));
			}
			rs.close();
			sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		dbc.closeConnection();
		return ary.toArray(new Integer[ary.size()]);
	}
	
	/**
	 * For view V, column col and category 1, this yields SELECT id FROM tax_definitions WHERE
	 * category = 1 AND term != 'None' AND term IN (select col from V union select col from
	 * resting.V union select col from V@vbm_db). The same view name is thus read in the local
	 * schema, the resting schema and over the vbm_db link.
	 */
	private String createSqlForAll(String view, String col, int cat) {
		return "SELECT id FROM tax_definitions WHERE category = " + cat + " AND term != 'None' AND term IN (select " + col + " from " + view + " union select " + col + " from resting."+ view + " union select " + col + " from "+ view + "@vbm_db)";
	}
	
	/**
	 * Only the local view is consulted, so terms present only in resting or VBM data are left out.
	 */
	private String createSqlForTask(String view, String col, int cat) {
		return "SELECT id FROM tax_definitions WHERE category = " + cat + " AND term != 'None' AND term IN (select " + col + " from " + view + ")";						  
	}
	
	/**
	 * Writes a category list page to pageName: header, dropdown script, nav, the grouped term list
	 * from getCategoryTermList, then the sidebar with summary, previous and next links. The ../../
	 * and ../ header paths assume the page sits one directory below homeDirectory.
	 */
	private void createTermList(int type, String pageName) {
		String summary = "";
		String prev = "";
		String next = "";

		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(pageName));
			
			out.write(getHtmlHeader(("../../"), ("../")));
			out.write(getSearchDropdownFunction());
			out.write(getNav());
			out.write("<div id=\"content\">\n");
			
			// The whole-site list uses fixed neighbouring pages plus heading anchors. Category
			// lists link to the entries from getFirstInCategory and getLastInCategory, and
			// ALL_CONDITION takes those entries from the context category and adds anchors to the
			// condition headings.
			if (type == ALL_TERMS) {
				summary = "<p><a href=\"../overview.html\">&darr; Taxonomy Overview</a></p>";
				prev = "<p><a href=\"../locations.html\">&larr; Locations</a></p>";
				next = "<p><a href=\"../citation.html\">&rarr; Citations</a></p>";	
				out.write(getAnchors());
			} else if(type == ALL_CONTEXT) {
				summary = "<p><a href=\"../experiments.html\">&bull; Experiments</a></p>";
				prev = getFirstInCategory(ALL_CONTEXT);
				next = getLastInCategory(ALL_CONTEXT);
			} else if(type == ALL_BEHAVIORAL_DOMAIN) {
				summary = "<p><a href=\"../experiments.html\">&bull; Experiments</a></p>";
				prev = getFirstInCategory(ALL_BEHAVIORAL_DOMAIN);
				next = getLastInCategory(ALL_BEHAVIORAL_DOMAIN);
			} else if(type == ALL_PARADIGM_CLASS) {
				summary = "<p><a href=\"../experiments.html\">&bull; Experiments</a></p>";
				prev = getFirstInCategory(ALL_PARADIGM_CLASS);
				next = getLastInCategory(ALL_PARADIGM_CLASS);
			} else if(type == ALL_EXTERNAL_ASSESSMENT) {
				summary = "<p><a href=\"../subjects.html\">&bull; Subjects</a></p>";
				prev = getFirstInCategory(ALL_EXTERNAL_ASSESSMENT);
				next = getLastInCategory(ALL_EXTERNAL_ASSESSMENT);
			} else if(type == ALL_ICD_CODE) {
				summary = "<p><a href=\"../subjects.html\">&bull; Subjects</a></p>";
				prev = getFirstInCategory(ALL_ICD_CODE);
				next = getLastInCategory(ALL_ICD_CODE);
			} else if(type == ALL_INSTRUCTION) {
				summary = "<p><a href=\"../conditions.html\">&bull; Conditions</a></p>";
				prev = getFirstInCategory(ALL_INSTRUCTION);
				next = getLastInCategory(ALL_INSTRUCTION);
			} else if(type == ALL_RESPONSE_LATERALITY) {
				summary = "<p><a href=\"../conditions.html\">&bull; Conditions</a></p>";
				prev = getFirstInCategory(ALL_RESPONSE_LATERALITY);
				next = getLastInCategory(ALL_RESPONSE_LATERALITY);
			} else if(type == ALL_RESPONSE_MODALITY) {
				summary = "<p><a href=\"../conditions.html\">&bull; Conditions</a></p>";
				prev = getFirstInCategory(ALL_RESPONSE_MODALITY);
				next = getLastInCategory(ALL_RESPONSE_MODALITY);
			} else if(type == ALL_RESPONSE_TYPE) {
				summary = "<p><a href=\"../conditions.html\">&bull; Conditions</a></p>";
				prev = getFirstInCategory(ALL_RESPONSE_TYPE);
				next = getLastInCategory(ALL_RESPONSE_TYPE);
			} else if(type == ALL_STIMULUS_CONTENT) {
				summary = "<p><a href=\"../conditions.html\">&bull; Conditions</a></p>";
				prev = getFirstInCategory(ALL_STIMULUS_CONTENT);
				next = getLastInCategory(ALL_STIMULUS_CONTENT);
			} else if(type == ALL_STIMULUS_LATERALITY) {
				summary = "<p><a href=\"../conditions.html\">&bull; Conditions</a></p>";
				prev = getFirstInCategory(ALL_STIMULUS_LATERALITY);
				next = getLastInCategory(ALL_STIMULUS_LATERALITY);
			} else if(type == ALL_STIMULUS_MODALITY) {
				summary = "<p><a href=\"../conditions.html\">&bull; Conditions</a></p>";
				prev = getFirstInCategory(ALL_STIMULUS_MODALITY);
				next = getLastInCategory(ALL_STIMULUS_MODALITY);
			} else if(type == ALL_STIMULUS_TYPE) {
				summary = "<p><a href=\"../conditions.html\">&bull; Conditions</a></p>";
				prev = getFirstInCategory(ALL_STIMULUS_TYPE);
				next = getLastInCategory(ALL_STIMULUS_TYPE);
			} else if(type == ALL_CONDITION) {
				summary = "<p><a href=\"../conditions.html\">&bull; Conditions</a></p>";
				out.write(getConditionAnchors());
				prev = getFirstInCategory(ALL_CONTEXT);
				next = getLastInCategory(ALL_CONTEXT);
			} else if(type == ALL_VBM_ICD_CODE) {
				summary = "<p><a href=\"../icd.html\">&bull; ICD Code</a></p>";
				prev = getFirstInCategory(ALL_VBM_ICD_CODE);
				next = getLastInCategory(ALL_VBM_ICD_CODE);
			}
			
			// getTermList returns null for any type without a branch; the statement is echoed to
			// stderr before it runs.
			String sql = getTermList(type);
			System.err.println(sql);
			String htmllist = getCategoryTermList(sql);
			out.write(htmllist);
			out.write(copyright());
			out.write("</div><!-- end of content -->\n");
			out.write(getLinks(summary, prev, next));
			out.write(getFooter());
			out.close();
		} catch (IOException e) {
			System.err.println("ERROR: creating page" + pageName);
			e.printStackTrace();
		}
	}

	/**
	 * Reads columns by position in getTermList's layout: 2 category description, 3 term, 4 url, 5
	 * definition, 6 category id. Each heading id is the description with spaces replaced by
	 * hyphens, so Behavioral Domain becomes Behavioral-Domain, the target getAnchors links to.
	 * With no rows, the result is empty.
	 */
	private String getCategoryTermList(String sql) {
		
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		String html = "";
		
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			String prev = "";
			String cat = "";
			String link = "";
			String term = "";
			String def = "";
			
			// Group headings depend on the rows arriving sorted by category. A new h3 and ul are
			// opened each time the category text changes. The lists that span several categories
			// are ordered by description, then term, so each category forms one group.
			while (rs != null && rs.next()) {
				
				cat = rs.getString(2);
				term = rs.getString(3);
				// The directory is computed from the category id in column 6.
				link = "<li><a href=\"http://atlas-portal.example/" + homeDirectory + "/" + getDirectoryName(rs.getInt(6)) + "/" + rs.getString(4) + "\">" + term + "</a></li>";
				def = rs.getString(5);
				
				if(prev.equals("")) { 			
			    	html += "<p><h3 id=\"" + cat.replace(" ","-") +  "\">" + cat + "</h3></p>\n";
			    	html += "<ul>\n";
			    	html += link + "\n";
			    	prev = cat;
			    } else if(prev.equals(cat)) {
			    	html += link + "\n";
			    } else {
			    	html += "</ul>\n";
			    	html += "<p><h3 id=\"" + cat.replace(" ","-") +  "\">" + cat + "</h3></p>\n";
			    	html += "<ul>\n";
			    	html += link + "\n";
			    	prev = cat;
			    }
			}
			if (rs != null) rs.close();
			sqle.doClose();

		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		return html;
	}
	
	/**
	 * Sorts enabled terms by lower-cased term in ascending order and keeps the first row, so the
	 * link targets the alphabetically lowest term of cat and shows it with a right arrow.
	 * ALL_TERMS drops the category filter, and ALL_CONDITION sorts by category first, so category
	 * 5 supplies the row. If nothing is found, the link points at the directory itself with empty
	 * text.
	 */
	private String getLastInCategory(int cat) {
		String sql = "select F_TERM_URL_STATIC(id) from tax_definitions where category = " + cat + " and disable is null order by lower(term) fetch first row only";
		// dir is built from cat before the special cases, so for ALL_TERMS and ALL_CONDITION it
		// becomes ../icd-vbm/, the fallback of getDirectoryName.
		String dir = "../" + getDirectoryName(cat) + "/";
		String term = "";
		
		if(cat == ALL_TERMS) {
			sql = "select F_TERM_URL_STATIC(id) from tax_definitions where disable is null order by lower(term) fetch first row only";
		}
		if(cat == ALL_CONDITION) {
			sql = "select F_TERM_URL_STATIC(id) from tax_definitions where category in (12, 11, 9, 10, 6, 8, 5, 7) and disable is null order by category, lower(term) fetch first row only";
		}
		
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			
			while(rs.next()){
				// The query returns at most one row, so appending here gives the same result as
				// assigning.
				term += rs.getString(1);
			}
			if (rs != null) rs.close();
		    sqle.doClose();
		} catch (SQLException sqle1) {
			term = "";
			sqle1.printStackTrace();
		}
		return "<p><a href=\"" + dir + term + "\">&rarr;"+ term + "</a></p>\n";
	}
	
	/**
	 * Mirrors getLastInCategory with descending order, so it picks the alphabetically highest
	 * enabled term and shows it with a left arrow. For ALL_CONDITION the category sort stays
	 * ascending, so the highest term of category 5 is chosen.
	 */
	private String getFirstInCategory(int cat) {
		String sql = "select F_TERM_URL_STATIC(id) from tax_definitions where category = " + cat + " and disable is null order by lower(term) desc fetch first row only";
		String dir = "../" + getDirectoryName(cat) + "/";
		String term = "";
		
		if(cat == ALL_TERMS) {
			sql = "select F_TERM_URL_STATIC(id) from tax_definitions where disable is null order by lower(term) desc fetch first row only";
		}
		if(cat == ALL_CONDITION) {
			sql = "select F_TERM_URL_STATIC(id) from tax_definitions where category in (12, 11, 9, 10, 6, 8, 5, 7) and disable is null order by category, lower(term) desc fetch first row only";
		}
		
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			
			while(rs.next()){
				term = rs.getString(1);
			}
			if (rs != null) rs.close();
		    sqle.doClose();
		} catch (SQLException sqle1) {
			term = "";
			sqle1.printStackTrace();
		}
		return "<p><a href=\"" + dir + term + "\">&larr;"+ term + "</a></p>\n";
	}
	
	/**
	 * Selects term_id, category description, term, url, definition and cat_id in the order
	 * getCategoryTermList reads them. Single-category lists sort by term_id, then description;
	 * ALL_TERMS and ALL_CONDITION sort by description, then term, so each category forms one run
	 * of rows. Any other type, such as 16, returns null.
	 */
	private String getTermList(int type) {
		String sql  = "select v.term_id, r.description, v.term, F_TERM_URL_STATIC(v.term_id), v.definition, v.cat_id from V_TAXONOMY_TERMS_ALL_DBS v JOIN REF_TAX_CATEGORY r on r.id = v.cat_id";
		if(type == ALL_TERMS) { 
			sql += " order by 2, 3";
		} else if(type == ALL_CONTEXT) {
			sql += " where v.cat_id = 13 order by 1, 2";
		} else if(type == ALL_BEHAVIORAL_DOMAIN) {
			sql += " where v.cat_id = 2 order by 1, 2";
		} else if(type == ALL_PARADIGM_CLASS) {
			sql += " where v.cat_id = 1 order by 1, 2";
		} else if(type == ALL_EXTERNAL_ASSESSMENT) {
			sql += " where v.cat_id = 4 order by 1, 2";
		} else if(type == ALL_ICD_CODE) {
			sql += " where v.cat_id = 3 order by 1, 2";
		} else if(type == ALL_INSTRUCTION) {
			sql += " where v.cat_id = 12 order by 1, 2";
		} else if(type == ALL_RESPONSE_LATERALITY) {
			sql += " where v.cat_id = 11 order by 1, 2";
		} else if(type == ALL_RESPONSE_MODALITY) {
			sql += " where v.cat_id = 9 order by 1, 2";
		} else if(type == ALL_RESPONSE_TYPE) {
			sql += " where v.cat_id = 10 order by 1, 2";
		} else if(type == ALL_STIMULUS_CONTENT) {
			sql += " where v.cat_id = 6 order by 1, 2";
		} else if(type == ALL_STIMULUS_LATERALITY) {
			sql += " where v.cat_id = 8 order by 1, 2";
		} else if(type == ALL_STIMULUS_MODALITY) {
			sql += " where v.cat_id = 5 order by 1, 2";
		} else if(type == ALL_STIMULUS_TYPE) {
			sql += " where v.cat_id = 7 order by 1, 2";
		} else if(type == ALL_CONDITION) {
			sql += " where v.cat_id in (5, 6, 7, 8, 9, 10, 11, 12)" +  
					" order by 2, 3";
		} else if(type == ALL_VBM_ICD_CODE) {
			// ALL_VBM_ICD_CODE filters on a category text column rather than on cat_id.
			sql += " where category = 'ICD Code (vbm)' order by 1, 2";
		} else {
			return null;
		}
		return sql;
	}
	
	/**
	 * Each href must equal a heading id from getCategoryTermList, that is, the category
	 * description with spaces turned into hyphens. The links therefore work only while the
	 * ref_tax_category descriptions read exactly like these labels.
	 */
	private String getAnchors() {
		String html = "   <p><ul>\n";
		html += "            <li><a href=\"#Behavioral-Domain\">Behavioral Domain</a></li>\n";
		html += "            <li><a href=\"#Context\">Context</a></li>\n";
		html += "            <li><a href=\"#External-Assessment\">External Assessment</a></li>\n";
		html += "            <li><a href=\"#ICD-Code\">ICD Code</a></li>\n";
		html += "            <li><a href=\"#Instruction\">Instruction</a></li>\n";
		html += "            <li><a href=\"#Paradigm-Class\">Paradigm Class</a></li>\n";
		html += "            <li><a href=\"#Response-Laterality\">Response Laterality</a></li>\n";
		html += "            <li><a href=\"#Response-Modality\">Response Modality</a></li>\n";
		html += "            <li><a href=\"#Response-Type\">Response Type</a></li>\n";
		html += "            <li><a href=\"#Stimulus-Content\">Stimulus Content</a></li>\n";
		html += "            <li><a href=\"#Stimulus-Laterality\">Stimulus Laterality</a></li>\n";
		html += "            <li><a href=\"#Stimulus-Modality\">Stimulus Modality</a></li>\n";
		html += "            <li><a href=\"#Stimulus-Type\">Stimulus Type</a></li>\n";
		html += "         </ul></p>\n";
		
		return html;
	}
	
	/**
	 * Anchors for the eight condition categories, 5 to 12, in the same hyphenated form.
	 */
	private String getConditionAnchors() {
		String html = "   <p><ul>\n";
		html += "            <li><a href=\"#Stimulus-Content\">Stimulus Content</a></li>\n";
		html += "            <li><a href=\"#Stimulus-Laterality\">Stimulus Laterality</a></li>\n";
		html += "            <li><a href=\"#Stimulus-Modality\">Stimulus Modality</a></li>\n";
		html += "            <li><a href=\"#Stimulus-Type\">Stimulus Type</a></li>\n";
		html += "            <li><a href=\"#Response-Laterality\">Response Laterality</a></li>\n";
		html += "            <li><a href=\"#Response-Modality\">Response Modality</a></li>\n";
		html += "            <li><a href=\"#Response-Type\">Response Type</a></li>\n";
		html += "            <li><a href=\"#Instruction\">Instruction</a></li>\n";
		html += "         </ul></p>\n";
		
		return html;
	}
	
	/**
	 * Returns ids of enabled terms in categories below 14 with more than one paper, ordered by
	 * category, then term.
	 */
	private Integer[] getAllTermIds() {
		String sql = "select id from tax_definitions where category < 14 and disable is null and num_papers > 1 order by category, term";
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		ArrayList<Integer> ary = new ArrayList<Integer>();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			while(rs.next()){
				ary.add(rs.getInt("ID"));
			}
			if (rs != null) rs.close();
			sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		return ary.toArray(new Integer[ary.size()]);
	}
	
	/**
	 * Same filter for one category but without an ORDER BY, so the id order is whatever the
	 * database returns.
	 */
	private Integer[] getTermByCategoryIds(int cat) {
		String sql = "select id from tax_definitions where category = " + cat + " and disable is null and num_papers > 1";
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		ArrayList<Integer> ary = new ArrayList<Integer>();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			while(rs.next()){
				ary.add(rs.getInt("ID"));
			}
			if (rs != null) rs.close();
			sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		return ary.toArray(new Integer[ary.size()]);
	}
	
	/**
	 * Writes the standalone search page at the given path. The header prefixes ../ and the empty
	 * string assume the page sits directly in homeDirectory, next to searchbox.css.
	 */
	private void createSearchPage(String taxonomySearchPage, String termListForSearchPage) {
		File page = new File(taxonomySearchPage);
		if(!page.exists()) {
			try {
				File.createTempFile(taxonomySearchPage.substring(0, taxonomySearchPage.indexOf(".")), ".html");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// FileWriter creates the page when it is missing and truncates it otherwise.
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(taxonomySearchPage));
			out.write(getHtmlHeader(("../"), ("")));
			out.write("<script>\n");
			out.write("function myFunction() {\n");
			out.write("  document.getElementById(\"myDropdown\").classList.toggle(\"show\");\n");
			out.write("}\n");
			out.write("function filterFunction() {\n");
			out.write("  var input, filter, ul, li, a, i;\n");
			out.write("  input = document.getElementById(\"myInput\");\n");
			out.write("  filter = input.value.toUpperCase();\n");
			out.write("  div = document.getElementById(\"myDropdown\");\n");
			out.write("  a = div.getElementsByTagName(\"a\");\n");
			out.write("  for (i = 0; i < a.length; i++) {\n");
			out.write("    txtValue = a[i].textContent || a[i].innerText;\n");
			out.write("    if (txtValue.toUpperCase().indexOf(filter) > -1) {\n");
			out.write("      a[i].style.display = \"\"\n");
			out.write("    } else {\n");
			out.write("      a[i].style.display = \"none\";\n");
			out.write("    }\n");
			out.write("  }\n");
			out.write("}\n");
			out.write("</script>\n");
			out.write("</head>\n");
			out.write(getNav());
			out.write("\t<div id=\"content\">\n");
			out.write("\t<p></p>\n");
			out.write("        <h2>VallaVik Taxonomy Search</h2>\n"); 
			out.write("        <p>Click on the button to open the dropdown menu, and use the input field to search for a specific dropdown link.</p>\n");
			out.write("            <div class=\"dropdown\">\n"); 
			out.write("              <button onclick=\"myFunction()\" class=\"dropbtn\">Search Taxonomy</button>\n"); 
			out.write("              <div id=\"myDropdown\" class=\"dropdown-content\">\n"); 
			out.write("                <input type=\"text\" placeholder=\"Search..\" id=\"myInput\" onkeyup=\"filterFunction()\" />\n"); 
			// The term list query has no ORDER BY, so the dropdown order is whatever the database
			// returns.
			out.write(getTermListForSearchPage());
			out.write("              </div>\n"); 
			out.write("           </div>\n");
			out.write("<p><a href=\"TaxonomySearch.html\">New Search</a></p>\n");
			out.write(getFooter());		
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the doctype, html and head start tags, metadata, stylesheet and icon links and a
	 * page-tracking script, but leaves head open for the caller to add scripts and close.
	 * stylePath prefixes style.css and the icon, and searchBoxPath prefixes searchbox.css, so
	 * ../../ and ../ give ../../style.css and ../searchbox.css.
	 */
	private String getHtmlHeader(String stylePath, String searchBoxPath) {
		String html = "";
		
		html += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n";
		html += "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
		html += "<head>\n";
		html += "\t<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n";
		html += "\t<meta name=\"keywords\" content=\"vallavik, VallaVik, database, neuroinformatics, brain mapping, Northfield Neuro Lab, Renvarel, coordinates, brain function, Alex Morgan, Sam Rivera\" />\n";
		html += "   <title>atlas-portal.example | Home</title>\n";
		html += "\t<meta name=\"robots\" content=\"all\" />\n";
		html += "   <link type=\"text/css\" rel=\"stylesheet\" href=\"" + stylePath + "style.css\" />\n";
		html += "   <link type=\"text/css\" rel=\"stylesheet\" href=\"" + searchBoxPath + "searchbox.css\" />\n";
		html += "\t<link rel=\"shortcut icon\" href=\"" + stylePath + "favicon.ico\"/>\n";		
		html += "   <script type=\"text/javascript\">\n";
		html += "       var _gaq = _gaq || [];\n";
		html += "       _gaq.push(['_setAccount', 'UA-XXXXXXXX-X']);\n";
		html += "       _gaq.push(['_trackPageview']);\n";
		html += "       (function() {\n";
		html += "         var ga = document.createElement('script'); ga.type = 'text/javascript'; ga.async = true;\n";
		html += "         ga.src = ('https:' == document.location.protocol ? 'https://ssl' : 'http://www') + '.google-analytics.com/ga.js';\n";
		html += "         var s = document.getElementsByTagName('script')[0]; s.parentNode.insertBefore(ga, s);\n";
		html += "       })();\n";
		html += "\t</script>\n";
		
		return html;	
	}
	
	/**
	 * Builds one anchor per row of V_TAXONOMY_TERMS_ALL_DBS, labelled with the category
	 * description, a hyphen and the term, and pointing into the directory for the row's cat_id.
	 */
	private String getTermListForSearchPage() {
		String sql = "SELECT"
				+ "\trtc.description,"
				+ "\tv.cat_id category,"
				+ "\tf_term_url_static(v.term_id) url,"
				+ "\tv.term "
				+ "FROM"
				+ "\tV_TAXONOMY_TERMS_ALL_DBS v"
				+ " JOIN"
				+ "\tREF_TAX_CATEGORY rtc ON rtc.id = v.cat_id";
		
		String catName = "";
		String termUrl = "";
		String term = "";
		String options = "";
		
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			
			while(rs.next()){				
				catName = rs.getString("DESCRIPTION");
				int catId = rs.getInt("CATEGORY");
				termUrl = rs.getString("URL");
				term = rs.getString("TERM");
				options += "\t\t\t\t\t<a href=\"http://atlas-portal.example/" + homeDirectory + "/" + getDirectoryName(catId) + "/" + termUrl + "\">" + catName + " - " + term + "</a>\n";
			}
			if (rs != null) rs.close();
		    sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		return options;	
	}
	
	/**
	 * Writes an older single-image page for termId, built from v_taxonomy_terms3 through
	 * getTermInfo. The file is made under homeDirectory only when TermInfo supplies a filename,
	 * and only terms with a positive category id get a page.
	 */
	public void writeHtml(int termId) {
		TermInfo tinfo = getTermInfo(termId);
		System.out.println(termId + " - " + tinfo.getTerm());
		tinfo.setHomeDirectory(homeDirectory);
		if(tinfo.category_id > 0) {
			try {
				File file = null;
				if(tinfo.getHtmlFilename() != null) {
					file = new File(homeDirectory + "/" + tinfo.getHtmlFilename());
					// createNewFile makes an empty file only when none exists; the FileWriter
					// below truncates and rewrites it either way.
					file.createNewFile();
				}
				if(file != null) {
					try {
						BufferedWriter out = new BufferedWriter(new FileWriter(file));
						out.write(getHeader(tinfo.getCategory(), tinfo.getTerm(), tinfo.getImageFilename(), tinfo.getMin(), tinfo.getMax()));
						out.write(getNav());
						out.write("<div id=\"content\">\n");
						out.write(tinfo.toHtml() + "\n");
						out.write(copyright());
						out.write("</div><!-- end of content -->\n");
						out.write(getLinks(tinfo.getSummaryLink(), tinfo.getPrevLink(), tinfo.getNextLink()));
						out.write(getFooter());
						out.close();
					} catch (IOException e) {
						System.err.println("ERROR: "+ tinfo.getTerm() + e.getMessage());
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				System.err.println("ERROR: "+ tinfo.getTerm() + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as writeHtml(int), except that cat reaches getTermInfo, which skips the top five
	 * columns for ALL_VBM_ICD_CODE.
	 */
	public void writeHtml(int termId, int cat) {
		TermInfo tinfo = getTermInfo(termId, cat);
		System.out.println(tinfo.getTerm());
		tinfo.setHomeDirectory(homeDirectory);
		if(tinfo.category_id > 0) {
			try {
				File file = null;
				if(tinfo.getHtmlFilename() != null) {
					file = new File(homeDirectory + "/" + tinfo.getHtmlFilename());
					file.createNewFile();
				}
				if(file != null) {
					try {
						BufferedWriter out = new BufferedWriter(new FileWriter(file));
						out.write(getHeader(tinfo.getCategory(), tinfo.getTerm(), tinfo.getImageFilename(), tinfo.getMin(), tinfo.getMax()));
						out.write(getNav());
						out.write("<div id=\"content\">\n");
						out.write(tinfo.toHtml() + "\n");
						out.write(copyright());
						out.write("</div><!-- end of content -->\n");
						out.write(getLinks(tinfo.getSummaryLink(), tinfo.getPrevLink(), tinfo.getNextLink()));
						out.write(getFooter());
						out.close();
					} catch (IOException e) {
						System.err.println("ERROR: "+ tinfo.getTerm() + e.getMessage());
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				System.err.println("ERROR: "+ tinfo.getTerm() + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Carries the same tab rules as the inline style in the tabbed getHeader; the five-argument
	 * getHeader includes it for single-image pages.
	 */
	public String getTabStyle() {
		return "\t<style>\n" +
		"\t\t/* Style the tab */\n" +
		"\t\t.tab {\n" +
		"\t\t  overflow: hidden;\n" +
		"\t\t  border: 1px solid #ccc;\n" +
		"\t\t  background-color: #f1f1f1;\n" +
		"\t\t}\n" +
		"\n" +
		"\t\t/* Style the buttons inside the tab */\n" +
		"\t\t.tab button {\n" +
		"\t\t  background-color: inherit;\n" +
		"\t\t  float: left;\n" +
		"\t\t  border: none;\n" +
		"\t\t  outline: none;\n" +
		"\t\t  cursor: pointer;\n" +
		"\t\t  padding: 14px 16px;\n" +
		"\t\t  transition: 0.3s;\n" +
		"\t\t  font-size: 15px;\n" +
		"\t\t}\n" +
		"\n" +
		"\t\t/* Change background color of buttons on hover */\n" +
		"\t\t.tab button:hover {\n" +
		"\t\t  background-color: #ddd;\n" +
		"\t\t}\n" +
		"\n" +
		"\t\t/* Create an active/current tablink class */\n" +
		"\t\t.tab button.active {\n" +
		"\t\t  background-color: #ccc;\n" +
		"\t\t}\n" +
		"\n" +
		"\t\t/* Style the tab content */\n" +
		"\t\t.tabcontent {\n" +
		"\t\t  display: none;\n" +
		"\t\t  padding: 6px 12px;\n" +
		"\t\t  border: 1px solid 103061;\n" +
		"\t\t  border-top: none;\n" +
		"\t  \t  width: 470px;\n" +
		"\t\t}\n" +
		"\t</style>";
	}
	
	/**
	 * Fixed footer text. The inline script appends a hyphen and the current year whenever that
	 * year is later than the starting year in the text.
	 */
	public String copyright() {
		return "<div id=\"cright\">Copyright &copy; 2003<script> new Date().getFullYear()>2003&&document.write(\"-\"+new Date().getFullYear()); </script> Northfield Neuro Lab. All rights reserved.</div>\n";
	}
	
	/**
	 * Returns the term text for an enabled definition, or an empty string when the id is missing
	 * or disabled; if several rows match, the last wins.
	 */
	public String lookupTerm(int termId) {
		String found = "";
		String sql = "select term from tax_definitions where id = " + termId + " and disable is null ";

		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			while(rs.next()){
				found = rs.getString("TERM");
			}
			if (rs != null) rs.close();
		    sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		return found;
	}
	
	/**
	 * Returns the category description for the id, or an empty string when none matches.
	 * getTermInfo2 and both getTermInfo methods call it once per term.
	 */
	public String lookupCategory(int categoryId) {
		String found = "";
		String sql = "select description from ref_tax_category where id = " + categoryId;

		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			while(rs.next()){
				found = rs.getString("description");
			}
			if (rs != null) rs.close();
		    sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		return found;
	}
	
	/**
	 * Binds idx, cat and term as the three function arguments and cat again for the filter, so
	 * f_get_top_five runs once per enabled definition in cat with the same arguments. Only the
	 * value from the last row read is kept; with no enabled rows, the result is empty.
	 */
	public String getTopFive(int idx, int cat, String term) {
		String found = "";
		String sql = "SELECT f_get_top_five(?, ?, ?) FROM tax_definitions WHERE category = ?  and disable is null ";
		
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		Connection conn = dbc.getConnection();
		
		try {
			// Values go in through placeholders, so term needs no quote doubling here, unlike the
			// concatenated statements elsewhere.
			PreparedStatement pStmt = conn.prepareStatement(sql);
			pStmt.setInt(1, idx);
			pStmt.setInt(2, cat);
			pStmt.setString(3, term);
			pStmt.setInt(4, cat);
			ResultSet rs = pStmt.executeQuery();
			while(rs.next()){
				found = rs.getString(1);
			}
			if (rs != null) rs.close();
		    pStmt.close();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		return found;
	}
	
	/**
	 * Loads a single-database TermInfo from v_taxonomy_terms3, then adds the category name and the
	 * task coterm links. It returns null when SQLEngine gives no result set.
	 */
	private TermInfo getTermInfo(int id) {
		boolean nodata = false;
		TermInfo ti = new TermInfo();
		System.err.println("getTermInfo(" + id + ")");
		String sql = "select * from v_taxonomy_terms3 where term_id = " + id;
		System.err.println("sql = " + sql);
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();

			// A null result set, not an empty one, marks missing data here. A query that returns
			// no rows leaves ti with its initial values and still runs the lookups below.
			if(rs == null) {
				System.err.println("No data found for term_id = " + id);
				nodata = true;
				ti = null;
			} else {
				while(rs != null && rs.next()){
					ti.setTerm_id(rs.getInt("TERM_ID"));
					ti.setCategory_id(rs.getInt("CAT_ID"));
					ti.setTerm(rs.getString("TERM"));
					ti.setSummaryLink(rs.getString("SUMMARY_LINK"));
					ti.setPrevLink(rs.getString("PREV_LINK"));
					ti.setNextLink(rs.getString("NEXT_LINK"));
					ti.setPaperCount(rs.getInt("PAPER_COUNT"));
					ti.setExpCount(rs.getInt("EXPERIMENT_COUNT"));
					ti.setLocCount(rs.getInt("LOCATION_COUNT"));
					ti.setDefinition(rs.getString("DEFINITION"));
					ti.setTop5bd(rs.getString("TOP_FIVE_BD"));
					ti.setTop5pc(rs.getString("TOP_FIVE_PC"));
					ti.setTop5icd(rs.getString("TOP_FIVE_ICD"));
					ti.setTop5extvars(rs.getString("TOP_FIVE_EXT"));
					ti.setTop5stimmod(rs.getString("TOP_FIVE_SMOD"));
					ti.setTop5stimcnt(rs.getString("TOP_FIVE_SCNT"));
					ti.setTop5stimtyp(rs.getString("TOP_FIVE_STYP"));
					ti.setTop5stimlat(rs.getString("TOP_FIVE_SLAT"));
					ti.setTop5respmod(rs.getString("TOP_FIVE_RMOD"));
					ti.setTop5resptyp(rs.getString("TOP_FIVE_RTYP"));
					ti.setTop5resplat(rs.getString("TOP_FIVE_RLAT"));
					ti.setTop5instr(rs.getString("TOP_FIVE_INSTR"));
					ti.setSubjTotal(rs.getInt("NUM_OF_SUBJ"));
					ti.setMin(rs.getInt("MIN"));
					ti.setMax(rs.getInt("MAX"));
				}
			}
			if (rs != null) rs.close();
		    sqle.doClose();
		    
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		// The category lookup and the coterm query run after this statement is closed, each on its
		// own connection.
		if(!nodata) {
			ti.setCategory(lookupCategory(ti.getCategory_id()));
			ti.setCotermsHtml(setCoTermInfo2(FUNC_DB, useFriendlyFilenames, ti.term, ti.getTerm_id()));
		}
		return ti;
	}
	
	//The cat field marks the ICD Code (vbm) term, which skips the top five lists
	private TermInfo getTermInfo(int id, int cat) {
		boolean nodata = false;
		TermInfo ti = new TermInfo();
		String sql = "select * from v_taxonomy_terms3 where term_id = " + id;
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();

			if(rs == null) {
				System.err.println("No data found for term_id = " + id);
				nodata = true;
				ti = null;
			} else {
				while(rs != null && rs.next()){
					ti.setTerm_id(rs.getInt("TERM_ID"));
					ti.setCategory_id(rs.getInt("CAT_ID"));
					ti.setTerm(rs.getString("TERM"));
					ti.setSummaryLink(rs.getString("SUMMARY_LINK"));
					ti.setPrevLink(rs.getString("PREV_LINK"));
					ti.setNextLink(rs.getString("NEXT_LINK"));
					ti.setPaperCount(rs.getInt("PAPER_COUNT"));
					ti.setExpCount(rs.getInt("EXPERIMENT_COUNT"));
					ti.setLocCount(rs.getInt("LOCATION_COUNT"));
					ti.setDefinition(rs.getString("DEFINITION"));
					// The ICD Code (vbm) branch leaves out the twelve top five columns but still
					// reads the counts, subject total and range.
					if(cat != ALL_VBM_ICD_CODE) {
						ti.setTop5bd(rs.getString("TOP_FIVE_BD"));
						ti.setTop5pc(rs.getString("TOP_FIVE_PC"));
						ti.setTop5icd(rs.getString("TOP_FIVE_ICD"));
						ti.setTop5extvars(rs.getString("TOP_FIVE_EXT"));
						ti.setTop5stimmod(rs.getString("TOP_FIVE_SMOD"));
						ti.setTop5stimcnt(rs.getString("TOP_FIVE_SCNT"));
						ti.setTop5stimtyp(rs.getString("TOP_FIVE_STYP"));
						ti.setTop5stimlat(rs.getString("TOP_FIVE_SLAT"));
						ti.setTop5respmod(rs.getString("TOP_FIVE_RMOD"));
						ti.setTop5resptyp(rs.getString("TOP_FIVE_RTYP"));
						ti.setTop5resplat(rs.getString("TOP_FIVE_RLAT"));
						ti.setTop5instr(rs.getString("TOP_FIVE_INSTR"));
					}
					ti.setSubjTotal(rs.getInt("NUM_OF_SUBJ"));
					ti.setMin(rs.getInt("MIN"));
					ti.setMax(rs.getInt("MAX"));
				}
			}
			if (rs != null) rs.close();
		    sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		if(!nodata) {
			ti.setCategory(lookupCategory(ti.getCategory_id()));
			ti.setCotermsHtml(setCoTermInfo2(FUNC_DB, useFriendlyFilenames, ti.term, ti.getTerm_id()));
		}
		return ti;
	}
	
	/**
	 * Returns up to ten anchor strings for the coterms of term in the chosen database, in rank
	 * order. Each links to ../directory/url, a sibling category directory of the term page, with
	 * the text coterm category - coterm.
	 */
	private String[] setCoTermInfo2(int db, boolean friendly, String term, int tid) {
		
		String function;
		// friendly selects the static file name function and otherwise the servlet URL function,
		// which changes every coterm href.
		if(friendly) function = "f_term_url_static";
		else function = "f_term_id_url_servlet";
		
		// Single quotes are doubled so the term can sit inside the SQL string literal; for
		// example, a'b becomes a''b.
		if(term.contains("'")) term = term.replace("'", "''");
				
		System.err.println("Connecting to db - " + getDbName(db));
		String sql = "SELECT ";
		sql += " coterm_category_id, ";
		sql += "        " + function + "(coterm_id), ";
		sql += "        coterm_category || ' - ' || coterm, " +
			"        rank_num FROM ";
		
		// The VBP view is read through the resting schema on the same connection the other two
		// databases use.
		if(db == FUNC_DB) sql += "        v_term_coterm_paper_cnt_two ";
		else if(db == VBM_DB) sql += "        v_vbm_term_coterm_papr_cnt_two ";
		else if(db == VBP_DB) sql += "        resting.v_term_coterm_paper_cnt_two ";
		
		// The rows are sorted by rank_num first, and only then are the first ten taken.
		sql += "WHERE  term = '" + term + "' and term_id = " + tid + " " + 
			"ORDER BY rank_num " +
			"FETCH FIRST 10 ROWS ONLY";
		
		ArrayList<String> coterms = new ArrayList<String>();
		DBConnection dbc = new DBConnection();
		// All three databases use the connectToBMap connection here, unlike getDocType, which
		// switches to connectToResting for VBP.
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			
			while(rs != null && rs.next()){
				int catId = rs.getInt(1);
				String url = rs.getString(2);
				String desc = rs.getString(3);
				// rank_num, column 4, only orders the rows and is not read here.
				coterms.add("<a href=\"../" + getDirectoryName(catId) + "/" + url + "\">" + desc + "</a>");
			}
			if (rs != null) rs.close();
		    sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		
		return coterms.toArray(new String[coterms.size()]);
	}
	
	/**
	 * Label used only in the log line of setCoTermInfo2; unknown values give an empty string.
	 */
	private String getDbName(int db) {		
		if(db == FUNC_DB) return "Task Db";
		else if(db == VBM_DB) return "VBM Db";
		else if(db == VBP_DB) return "VBP Db";
		else return "";
	}
	
	/**
	 * Variant without a database choice. It takes coterms of term from mv_coterms_top_five_all
	 * with a count above 100 and an enabled definition, sorted by count in the inner query so that
	 * ROWNUM keeps the ten most frequent, and links each as coterm (description). A null term
	 * skips the quote doubling and is concatenated as the text null.
	 */
	private String[] setCoTermInfo(boolean friendly, String term) {
		String function;
		if(friendly) function = "f_term_url_static";
		else function = "f_term_id_url_servlet";
		
		if(term != null && term.contains("'")) term = term.replace("'", "''");
		
		String sql = "SELECT distinct category," + 
			function + "(coterm_id) url, " +
			"      coterm,        '(' || description || ')'      FROM      (         SELECT        td.id as coterm_id,       vc.coterm, "+
			"      vc.coterm_count,       tc.description,       td.category       FROM       mv_coterms_top_five_all   vc       JOIN tax_definitions          td ON vc.coterm = td.term and vc.coterm_category = td.category "+
			"      JOIN ref_tax_category         tc on tc.id = td.category       WHERE       vc.term = '" + term + "'" +
			"       and vc.coterm_count > 100       and td.disable is null       ORDER BY       vc.coterm_count DESC       ) "+
			"      WHERE       ROWNUM <= 10";
		
		ArrayList<String> coterms = new ArrayList<String>();
		DBConnection dbc = new DBConnection();
		dbc.connectToBMap();
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		try {
			sqle.doQuery();
			ResultSet rs = sqle.getResultSet();
			
			while(rs != null && rs.next()){
				int catId = rs.getInt(1);
				String url = rs.getString(2);
				String desc = rs.getString(3) + " " + rs.getString(4);
				
				coterms.add("<a href=\"../" + getDirectoryName(catId) + "/" + url + "\">" + desc + "</a>");
			}
			if (rs != null) rs.close();
		    sqle.doClose();
		} catch (SQLException sqle1) {
			sqle1.printStackTrace();
		}
		
		return coterms.toArray(new String[coterms.size()]);
	}
		
	/**
	 * Maps category ids 1 to 13 to their page directories; any other value, including 0, 14 and
	 * 15, falls through to icd-vbm.
	 */
	public String getDirectoryName(int category_id) {
		if(category_id == 1) return "paradigms";
		else if(category_id == 2) return "behaviors";
		else if(category_id == 3) return "icd";
		else if(category_id == 4) return "external_assessment";
		else if(category_id == 5) return "stimulus_modality";
		else if(category_id == 6) return "stimulus_content";
		else if(category_id == 7) return "stimulus_type";
		else if(category_id == 8) return "stimulus_laterality";
		else if(category_id == 9) return "response_modality";
		else if(category_id == 10) return "response_type";
		else if(category_id == 11) return "response_laterality";
		else if(category_id == 12) return "instruction";
		else if(category_id == 13) return "context";
		else return "icd-vbm";
	}
	
	/**
	 * Holds the same dropdown toggle and filter functions as the tabbed getHeader, and they work
	 * with the markup from getLinks.
	 */
	private String getSearchDropdownFunction() {
		return "\t<script>\n" +
    	    	"\t    \tfunction myFunction() {\n" + 
    	    	"\t    \t  document.getElementById(\"myDropdown\").classList.toggle(\"show\");\n" +
    	    	"\t    \t}\n" +
    	    	"\t    \tfunction filterFunction() {\n" +
    	    	"\t    \t  var input, filter, ul, li, a, i;\n" +
    	    	"\t    \t  input = document.getElementById(\"myInput\");\n" + 
    	    	"\t    \t  filter = input.value.toUpperCase();\n" +
    	    	"\t    \t  div = document.getElementById(\"myDropdown\");\n" + 
    	    	"\t    \t  a = div.getElementsByTagName(\"a\");\n" +
    	    	"\t    \t  for (i = 0; i < a.length; i++) {\n" + 
    	    	"\t    \t\ttxtValue = a[i].textContent || a[i].innerText;\n" +
    	    	"\t    \t\tif (txtValue.toUpperCase().indexOf(filter) > -1) {\n" + 
    	    	"\t    \t\t  a[i].style.display = \"\"\n" +
    	    	"\t    \t\t} else {\n" +
    	    	"\t    \t\t  a[i].style.display = \"none\";\n" + 
    	    	"\t    \t\t}\n" +
    	    	"\t    \t  }\n" +
    	    	"\t    \t}\n" +
    	    	"\t</script>\n";		
	}
	
	/**
	 * Head for single-image pages: one params object with the template image and the term image at
	 * the given min and max, with no start coordinate, followed by the tab style and dropdown
	 * script. Unlike getHtmlHeader, it closes head itself. substring(1) trims the leading tab so
	 * the head tag starts its line.
	 */
	private String getHeader(String category, String term, String imageName, int min, int max) {
		return"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
		"\t<head>\n".substring(1) +
		"\t<title>VallaVik Taxonomy | " + category + " | " + term + "</title>\n" +
		"\t<link rel=\"stylesheet\" type=\"text/css\" href=\"../../style.css\" />\n" +
		"\t<link rel=\"stylesheet\" type=\"text/css\" href=\"../papaya/papaya.css\" />\n" +
		"\t<link rel=\"stylesheet\" type=\"text/css\" href=\"../searchbox.css\" />\n" +
		"\t<link rel=\"shortcut icon\" href=\"../../favicon.ico\"/>\n" +
		"\t<script type=\"text/javascript\" src=\"../papaya/papaya.js\"></script>\n" +
		"\t<script type=\"text/javascript\">\n" +
		"\t\tvar params = [];\n" +
		"       params[\"images\"] = [\"../papaya/colin_tlrc_2x2x2.nii.gz\", \"" + imageName +"\"];\n" +
		"       params[\"" + imageName + "\"] = {\"min\": "+ min +", \"max\": " + max + "};\n" +
		"       params[\"worldSpace\"] = \"true\";\n" +
		"\t\tparams[\"expandable\"] = \"true\";\n" + 
		"       params[\"kioskMode\"] = \"true\";\n" +	
		"\t</script>\n" +
		getTabStyle() + 
		getSearchDropdownFunction() + 
		"</head>\n";
	}
	
	/**
	 * Opens body and the page div, which getLinks later closes; unlike getTopNav, it leaves the
	 * content div to the caller. The taxonomy link is built from homeDirectory.
	 */
	private String getNav() {
		return "<body>\n" +
  		"\t<div id=\"page\">\n" +
  		"\t<div id=\"header\"></div>\n" +
  		"\t<div id=\"nav\">\n" +
  		"\t\t<ul>\n" +
  		"\t\t\t<li><a href=\"http://atlas-portal.example/index.html\">home</a></li>\n" +
  		"\t\t\t<li class=\"active\"><a href=\"http://atlas-portal.example/" + homeDirectory + "/\">taxonomy</a></li>\n" +
  		"\t\t\t<li><a href=\"http://atlas-portal.example/software.html\">software</a></li>\n" +
  		"\t\t\t<li><a href=\"http://atlas-portal.example/tools.html\">tools</a></li>\n" +
  		"\t\t\t<li><a href=\"http://atlas-portal.example/pubs/\">publications</a></li>\n" +
  		"\t\t\t<li><a href=\"http://atlas-portal.example/collaborations.html\">collaborations</a></li>\n" +
  		"\t\t\t<li><a href=\"http://atlas-portal.example/credits.html\">credits</a></li>\n" +
  		"\t\t\t<li><a href=\"http://atlas-portal.example/contact.html\">contact</a></li>\n" +
  		"\t\t</ul>\n" +
  		"\t</div>";
	}
	
	/**
	 * Builds the sidebar: the search dropdown, then the previous, summary and next links in that
	 * order, the forum and software blocks, and the closing tags for the links and page divs.
	 * getSearchDropdown queries the database on every call.
	 */
	private String getLinks(String summaryLink, String prevLink, String nextLink) {
		return "\t\t<div id=\"links\">\n" +
		"\t\t\t<h3>Taxonomy Navigation</h3>\n" +
		"\t\t\t<div class=\"dropdown\">\n" + 
		"\t\t\t\t<button onclick=\"myFunction()\" class=\"dropbtn\">&darr; Search Taxonomy</button>\n" + 
        "\t        \t<div id=\"myDropdown\" class=\"dropdown-content\">\n" + 
        "\t\t\t        \t<input type=\"text\" placeholder=\"Search..\" id=\"myInput\" onkeyup=\"filterFunction()\" />\n" + 
                        getSearchDropdown() + 
        "\t\t\t\t</div>\n" + 
        "\t\t\t</div>\n" +
		                      	prevLink + "\n" +
		                      	summaryLink + "\n" +
		                      	nextLink + "\n" +
		"\t\t<h3>VallaVik Forums</h3>\n" +
		"\t\t<p>Have a question?  Check our forums!</p>\n" +
		"\t\t<ul class=\"reqs\"><li><b><a href=\"http://www.atlas-portal.example/forum/\">atlas-portal.example/forum</a></b></li></ul>\n" +
		"\t\t<p>Find a previous answer or ask the experts yourself</p>\n" +
		"\n" +
		"\t\t<h3>Our Search Software</h3>\n" +
		"\t\t\t<a href=\"../../scribe/\"><img class=\"left\" src = \"../../images/scribesmall.jpg\" width = \"215px\" height = \"176px\" align = \"center\" alt = \"\" /></a>\n" +
		"\t\t\t<a href=\"../../sleuth/\"><img class=\"left\" src = \"../../images/sleuthsmall.jpg\" width = \"215px\" height = \"176px\" align = \"center\" alt = \"\" /></a>\n" +
		"\t\t\t<a href=\"../../ale/\"><img class=\"left\" src = \"../../images/alesmall.jpg\" width = \"215px\" height = \"176px\" align = \"center\" alt = \"\" /></a>\n" +
		"\t\t\n" +
		"\t\t<h3>&nbsp;</h3>\n" +
		"\t</div><!-- end of links -->\n" +
		"   <div id=\"last\"></div>\n" +
		"   </div><!-- end of page -->\n";
	}
	
	/**
	 * Closes body and html for pages that do not already get them from getPrevNextHtml.
	 */
	private String getFooter() {		
		return "</body>\n" +
		"</html>\n";
	}
	
	/**
	 * Any exception thrown during construction, such as a NullPointerException from a failed term
	 * lookup, is printed, and the program then ends.
	 */
	public static void main(String[] args) {	
		try {
			new CreateTaxonomyPages(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
