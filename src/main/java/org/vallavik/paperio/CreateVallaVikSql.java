package org.vallavik.paperio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.FunctionalModality;
import org.vallavik.paper2.Instructions;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Sessions;
import org.vallavik.paper2.Stimulus;
import org.vallavik.paper2.Task;
import org.vallavik.paper2.VBMAnalysis;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.OracleSqlPrep;
import org.vallavik.paperio.sql.SQLEngine;
import org.vallavik.scribe.ICDCodeLookup;
import org.renvarel.TDLabel;
import org.renvarel.TranslateToRenvarel88;
import org.w3c.dom.Document;

public class CreateVallaVikSql {
	private VallaVikInsert		father;
	private int paperId;
	boolean goLive;
	private int connectToDB;
	
	public CreateVallaVikSql(int pId, VallaVikInsert parent, int database){
		father = parent;
		paperId = pId;
		goLive = VallaVikInsert.goLive;
		connectToDB = database;
	}
	
public String createCitationSql(Paper paper) {
		
		String sql = 	"insert into CITATION_TBL (ID, ";
		String values = " values (" + paperId + ", ";
		
		String variableList = "";
		
//		citation table
		if(paper.title != null && paper.title.length() > 0){
			variableList = variableList + "TITLE, ";
			values = values + createVarChar2(paper.title) + ", ";
		}	
		
		variableList = variableList + "JOURNAL, ";
		String journal = "";
		if(paper.new_journal != null && paper.new_journal.length()!=0){
			journal = paper.new_journal;
		} else {
			journal = paper.journal;
		}
		values = values + createVarChar2(journal) + ", ";
		
		if (paper.Lab != null && paper.Lab.length > 0){
			variableList = variableList + "INSTITUTION, ";
			values = values + createVarChar2(paper.Lab[0]) + ", ";
		}		
	
		variableList = variableList + "CITY, ";
		String city = "";
		if(paper.Other_city != null && paper.Other_city.length()!=0){
			city = paper.Other_city;
		} else {
		city = paper.City;
		}
		
		values = values + createVarChar2(city) + ", ";
		
		variableList = variableList + "COUNTRY, ";
		String country = "";
		if(paper.Other_country != null && paper.Other_country.length() != 0){
			country = paper.Other_country;
		} else {
		country = paper.Country;
		}
		
		values = values + createVarChar2(country) + ", ";
		
		if (paper.Month != null && paper.Year != null) {
			variableList = variableList + "PUBLISHING_DATE, ";
			values = values + createDate(paper.Month, paper.Year) + ", ";
		}

//		citation table
		if(paper.volume != null && paper.volume.length() > 0){
			variableList = variableList + "VOLUME, ";
			values = values + createVarChar2(paper.volume) + ", ";
		}		
			
		if(paper.page_from != null && paper.page_from.length() > 0){
			variableList = variableList + "START_PAGE, ";
			values = values + createVarChar2(paper.page_from) + ", ";
		}

		if (paper.page_to != null && paper.page_to.length() > 0) {
			variableList = variableList + "END_PAGE, ";
			values = values + createVarChar2(paper.page_to) + ", ";
		}
		
//		citation table
		if (paper.Medline_number != null && paper.Medline_number.length() > 0) {
			variableList = variableList + "MEDLINE, ";
			values = values + createVarChar2(paper.Medline_number) + ", ";
		}
		
		if(paper.keywords != null && paper.keywords.length > 0) {
			variableList = variableList + "KEYWORD_COLUMN, ";
//			check that keywords are capitalized
//			the list does not have to be all inclusive
			Hashtable<String, String> ht = buildKeywordHashtable();
			Vector<String> newKeywords = new Vector<String>();
			
			for(int j=0; j<paper.keywords.length; j++){
				String tmpKeyword = "";
				if (ht.containsKey(paper.keywords[j].toLowerCase())) {
					tmpKeyword = ht.get(paper.keywords[j].toLowerCase());				
				} else {
					tmpKeyword = paper.keywords[j].toLowerCase();				
				}
				if (!tmpKeyword.equals(""))
					newKeywords.add(tmpKeyword.trim());
			}
			values = values + createIndexedTblTyp("KEYWORDS_TBL_TYP", "KEYWORD_TYP", (String[]) newKeywords.toArray(new String[1])) + ", ";
		}

		if(paper.authors != null && paper.authors.length > 0) {
			variableList = variableList + "AUTHOR_COLUMN, ";
			Vector<String> newAuthors = new Vector<String>();
			
			for(int j=0; j<paper.authors.length; j++){
				if (!paper.authors[j].equals(""))
					newAuthors.add(paper.authors[j].trim());
			}
			values = values + createIndexedTblTyp("AUTHORS_TBL_TYP", "AUTHOR_TYP", (String[]) newAuthors.toArray(new String[1])) + ", ";
		}

		if(paper.abstractBody != null && paper.abstractBody.length() > 0 && paper.abstractBody.length() < 4000){
			variableList = variableList + "RESULTS_SYNOPSIS, ";
			values = values + createVarChar2(paper.abstractBody) + ", ";
		}
		
		values = values.substring(0, values.length() - 2);		
		variableList = variableList.substring(0, variableList.length() - 2);
		
		return sql + variableList + ") " + values + ")";
	}

	public String createSubmitterSql(Paper paper) {
	
		String sql = 	"insert into SUBMITTER_TBL (ID, ";
		String values = " values (" + paperId + ", ";
		
		String variableList = "";
		
//		submitter table
		variableList = variableList + "IS_AUTHOR, ";
		String codingPresent = "";
		if (paper.submiter.coding_present) {
			codingPresent = "Y";
		} else {
			codingPresent = "N";
		}
		values = values + createVarChar2(codingPresent) + ", ";
		
		if(paper.submiter.Coder_Name != null) {
			variableList = variableList + "NAME, ";
			values = values + createVarChar2(paper.submiter.Coder_Name) + ", ";
		}
		
		if(paper.submiter.Coder_Email != null) {
			variableList = variableList + "EMAIL, ";
			values = values + createVarChar2(paper.submiter.Coder_Email) + ", ";
		}
		
		if(paper.submiter.Coder_Address != null) {
			variableList = variableList + "ADDRESS, ";
			values = values + createVarChar2(paper.submiter.Coder_Address) + ", ";
		}
		
		if(paper.submiter.Coder_Phone != null) {
			variableList = variableList + "PHONE, ";
			values = values + createVarChar2(paper.submiter.Coder_Phone) + ", ";
		}
		
		if(paper.submiter.coderType != null) {
			variableList = variableList + "TYPE, ";
			values = values + createVarChar2(paper.submiter.coderType) + ", ";
		}
		
		values = values.substring(0, values.length() - 2);		
		variableList = variableList.substring(0, variableList.length() - 2);
		
		return sql + variableList + ") " + values + ")";
	}

	public String createBrainTemplateSql(Paper paper) {
	
		String sql = 	"insert into BRAIN_TEMPLATE_TBL (ID, ";
		String values = " values (" + paperId + ", ";
			
		String variableList = "";
		
//		brain_template table
		
		if(paper.va != null && !paper.va.getBrainTemplate().equals("")){
			String software = paper.va.getVbmSoftware();
			String template = paper.va.getBrainTemplate();
			String transform = paper.va.getTransform();
			String space = paper.va.getBrain();
			variableList = variableList + "NAME, ";
			
			values = values + 
			createVarChar2(software + ";" + 
					template + ";" + 
					transform + ";" + 
					space) + ", ";
		}
		
		if(paper.va != null && paper.va.getTemplateOrigin() != null && !paper.va.getTemplateOrigin().equals("")){
			variableList = variableList + "ORIGIN, ";
			values = values + createVarChar2(paper.va.getTemplateOrigin()) + ", ";
		}
		
		if(paper.va != null && paper.va.getVbmDescription() != null && !paper.va.getVbmDescription().equals("")){
			variableList = variableList + "DESCRIPTION, ";
			values = values + createVarChar2(paper.va.getVbmDescription()) + ", ";
		}
		if (variableList.equals("")) {
			return sql.substring(0, sql.length() - 2) + ") " + values.substring(0, values.length() - 2) + ")";
		}

		
		values = values.substring(0, values.length() - 2);		
		variableList = variableList.substring(0, variableList.length() - 2);
		
		return sql + variableList + ") " + values + ")";
	}	
	
	public String createProseDescriptionSql(Paper paper){
		String sql = 	"insert into PROSE_DESCRIPTION_TBL (ID, ";
		String values = " values (" + paperId + ", ";
		
		String variableList = "";
		
//		prose_description table
		if(paper.Prose_description != null && paper.Prose_description.length() > 0 && paper.Prose_description.length() > 4000){
			String one = paper.Prose_description.substring(0, paper.Prose_description.length() / 2);
			String two = paper.Prose_description.substring(paper.Prose_description.length() / 2);
			
			father.insertProseDescriptionTbl(paperId, one, two);
			return "";
			
		} else {
			variableList = variableList + "DESCRIPTION, ";
			values = values + createVarChar2(paper.Prose_description)+ ", ";
		}
		
		values = values.substring(0, values.length() - 2);		
		variableList = variableList.substring(0, variableList.length() - 2);
		
		return sql + variableList + ") " + values + ")";
	}
	
	public String[] createExperimentsSql(Paper paper, boolean sparse){
		Vector<String> sqlV = new Vector<String>();
		
		for(int i=0; i<paper.experiments.length; i++){
			paper.experiments[i].Experiment_ID = i + 1;
			sqlV.add(createExperimentSql(sparse, paper.experiments[i].Experiment_ID, paper.experiments[i],
					paper.population, paper.tasks, paper.sessions, paper.va));
			sqlV.add(createExperimentRefSql(paper.paper_id, paper.experiments[i].Experiment_ID));
		}
		
		return (String[]) sqlV.toArray(new String[sqlV.size()]);
	}

	public String createExperimentRefSql(int paperNumber, int experimentNumber){
		
		String insertClause = "insert into EXPERIMENT_REF_TBL select ";
		String refClause = ", REF(E) from EXPERIMENT_TBL e where PAPER_ID = ";
		String sql = "";
		
		sql = insertClause + paperNumber + ", " + experimentNumber + refClause + 
				paperNumber + " and experiment_id = " + experimentNumber;
		
		return sql;
	}
		
	public String createExperimentSql(boolean sparse, int id, Experiment experiment, Population[] populations, 
			Task[] tasks, Sessions[] sessions, VBMAnalysis va){
		
		String sql = 		"insert into EXPERIMENT_TBL (PAPER_ID, ";
		String values = 	" values (" + paperId + ", ";
		
		String variableList = "";
		
//		experiment table - values not associated with any other table
		variableList = variableList + "EXPERIMENT_ID, ";
		values = values + id + ", ";
		
		if(experiment.Name != null && !experiment.Name.equals("")){
			variableList = variableList + "NAME, ";
			values = values + createVarChar2(experiment.Name) + ", ";
		}
		
		if(!sparse && experiment.Contexts != null && experiment.Contexts.length > 0) {
			variableList = variableList + "CONTEXT_COLUMN, ";
//			if experiment table does not contain a drug effect, don't include drug effect iv in contexts_tbl_typ
			values = values + createContextTyp(experiment.Contexts, experiment.drugEffects) + ", ";
		}
		
		if(experiment.functional_modalities != null && experiment.functional_modalities.length > 0) {
			variableList = variableList + "IMAGING, ";
			values = values + createImagingTyp(experiment.functional_modalities) + ", ";	
		} else if (va != null && va.getImagingModality() != null && !va.getImagingModality().equals("")) {
//			otherwise take the imaging modality from the VBM analysis
			variableList = variableList + "IMAGING, ";
			values = values + createImagingTyp(va);			
		}
		
		if(experiment.population_groups_used != null && experiment.population_groups_used.length > 0) {
			String subjectTblTypSql = "SUBJECTS_TBL_TYP(";
			
			variableList = variableList + "SUBJECT_COLUMN, ";
			for(int i=0; i<experiment.population_groups_used.length; i++) { 
				for (int j=0; j<populations.length; j++) {
					if (experiment.population_groups_used[i].equals(populations[j].Name)) {
						subjectTblTypSql = subjectTblTypSql + createSubjectTyp(populations[j]) + ", ";
						insertDiagnosisTbl(paperId, id, populations[j].Diagnosis, populations[j].concurrent);
					}
				}
			}
			subjectTblTypSql = subjectTblTypSql.substring(0, subjectTblTypSql.length() - 2);
			values = values + subjectTblTypSql + "), \n";
		} else {
		variableList = variableList + "SUBJECT_COLUMN, ";
			values = values + "SUBJECTS_TBL_TYP(\nSUBJECT_TYP('','','','',0,'','','','','','')), \n";
		}
		
		variableList = variableList + "ACTIVATIONS, ";
		values = values + interpretBoolean(experiment.activations) + ", ";
		
		variableList = variableList + "LOW_LEVEL_CONTROL, ";
		values = values + interpretBoolean(experiment.lowLevelControl) + ", ";
		
		
		if(experiment.conditions != null && experiment.conditions.length > 0) {
			variableList = variableList + "CONDITION_COLUMN, ";
			
			String conditionsTblTypSql = "CONDITIONS_TBL_TYP(";
			for(int i=0; i<experiment.conditions.length; i++) {
				for (int j=0; j<tasks.length; j++) {
					if (experiment.conditions[i].equals(tasks[j].task_name)) {
						String tmpCnd = createConditionTyp(sparse, tasks[j]);
						if (!tmpCnd.equals(""))
							conditionsTblTypSql = conditionsTblTypSql + 	tmpCnd + ", ";
						else{
							System.err.println("Condition - \"" + tasks[j].task_name + "\" has a missing condition component.");
							father.setErrorFlag(true);
						}
					}
				}
			}
			conditionsTblTypSql = conditionsTblTypSql.substring(0, conditionsTblTypSql.length() - 2);
			values = values + conditionsTblTypSql + "), \n";
		}
		
		if(sessions != null && sessions.length > 0 && experiment.Sessions!=null && experiment.Sessions.length>0) {
			variableList = variableList + "SESSION_COLUMN, ";
			String sessionsTblTypSql = "SESSIONS_TBL_TYP(";
			
			for(int i=0; i<experiment.Sessions.length; i++) {
				for (int j = 0; j < sessions.length; j++) {
					if(experiment.Sessions[i].equals(sessions[j].Name)) {
						sessionsTblTypSql = sessionsTblTypSql + createSessionTyp(sessions[j]);
					}
				}
			}
			
			sessionsTblTypSql = sessionsTblTypSql.substring(0, sessionsTblTypSql.length() - 2);
			values = values + sessionsTblTypSql + "), \n";
		}
		
		if(experiment.contrast != null) {
			variableList = variableList + "CONTRASTS, ";
			values = values + 
				"CONTRAST_TYP(" + 
				interpretBoolean(experiment.contrast.stimulusModality) + ", " + 
				interpretBoolean(experiment.contrast.stimulusType) + ", " +
				interpretBoolean(experiment.contrast.responseModality) + ", " +
				interpretBoolean(experiment.contrast.responseType) + ", " +
				interpretBoolean(experiment.contrast.instruction) + ", " +
				interpretBoolean(experiment.contrast.externalVariable) + ", " +
				interpretBoolean(experiment.contrast.experienceDependentChange) + ", " +
				interpretBoolean(experiment.contrast.group) + ", " +
				interpretBoolean(experiment.contrast.session) + ", " +
				createVarChar2(experiment.contrast.description) + "), ";
		}
		
		if(experiment.experiment_class != null && experiment.experiment_class.length > 0) {
			variableList = variableList + "PARADIGM_CLASS_COLUMN, ";
			values = values + 
				createIndexedTblTyp("PARADIGM_CLASSES_TBL_TYP", "PARADIGM_CLASS_TYP", experiment.experiment_class) + ", ";
		}
	
		if(!sparse && experiment.Behavioral_domain != null && experiment.Behavioral_domain.length > 0) {
			variableList = variableList + "BEHAVIORAL_DOMAIN_COLUMN, ";
			values = values + createBehavioralDomainTyp(experiment.Behavioral_domain, experiment.drugEffects) + ", ";
		}
		
		variableList = variableList + "ARE_LOCS_INDIVIDUAL, ";
		values = values + interpretBoolean(experiment.singleSubject) + ", ";
		
		if (experiment.locations != null && experiment.locations.length > 0) {
			variableList = variableList + "LOCATION_COLUMN, ";
			
			values = values + "LOCATIONS_TBL_TYP(";
			TranslateToRenvarel88 ttt88 = new TranslateToRenvarel88(va.getBrain(), va.getVbmSoftware(), va.getBrainTemplate(), va.getTransform(), va.getTemplateOrigin());
			// Locations are not Comparable: the tree orders them by their coordinates, so a location
			// repeated with the same coordinates is written once.
			TreeSet<Locations> locTree = new TreeSet<Locations>(new Comparator<Locations>() {
				public int compare(Locations a, Locations b) {
					int d = 0;
					for (int k = 0; k < 3 && d == 0; k++) {
						d = Float.compare(a.Coordinates[k], b.Coordinates[k]);
					}
					return d;
				}
			});
			for (int i = 0; i < experiment.locations.length; i++) {
				if(locTree.size() == 0 || !locTree.contains(experiment.locations[i])) {
					values = values + createLocationTyp(experiment.locations[i], ttt88);
					insertVoxel(paperId, id, experiment.locations[i], ttt88);
				}
				locTree.add(experiment.locations[i]);
			}
			
			values = values.substring(0, values.length() - 2);
			values = values + "\n), \n";
		}
		
		variableList = variableList + "CITATION_INFO, ";
		values = values + "(select REF(c) from CITATION_TBL c where id = " + paperId + "), ";
		
		variableList = variableList + "SUBMITTER, ";
		values = values + "(select REF(s) from SUBMITTER_TBL s where id = " + paperId + "), ";
		
		variableList = variableList + "BRAIN_TEMPLATE, ";
		values = values + "(select REF(b) from BRAIN_TEMPLATE_TBL b where id = " + paperId + "), ";
		
		variableList = variableList + "PROSE_DESCRIPTION, ";
		values = values + "(select REF(p) from PROSE_DESCRIPTION_TBL p where id = " + paperId + "), ";
		
		values = values.substring(0, values.length() - 2);		
		variableList = variableList.substring(0, variableList.length() - 2);
		
		return sql + variableList +") " + values + ")";
	}
	
	private String createContextTyp(String[] contexts, String[] drugEffects) {
		String sql = "\nCONTEXTS_TBL_TYP(\n";
		for (int i=0; i<contexts.length; i++){
			String tmp = verifyContext(contexts[i]);
			String de = "";
			if ((tmp.equals("Drug") || tmp.equals("Drug Effects") || tmp.equals("Pharmacology")) && drugEffects != null && drugEffects.length > 0) {
				for(int j=0; j<drugEffects.length; j++) {
					if (!drugEffects[j].startsWith("Pharmacology"))
						de = de + "Pharmacology." + drugEffects[j] + "; ";
					else
						de = de + drugEffects[j] + "; ";
				}
				if (de.length() > 2) {
					de = de.substring(0, de.length()-2);
				}
				sql = sql + "CONTEXT_TYP(" + (i+1) + ", " + createVarChar2(tmp) + ", " + createVarChar2(de) +")";
			} else {
				sql = sql + "CONTEXT_TYP(" + (i+1) + ", " + createVarChar2(tmp) + ", null)";
			}
			
			if (i < contexts.length - 1) sql = sql + ",\n";
		}
		sql = sql + "\n)";
		return sql;
	}
	
	private String verifyContext(String contextName) {
		String context = contextName;
		if (contextName.contains(" Effects")) {
			context = contextName.substring(0, contextName.indexOf(" Effects"));
			if (context.equals("Age")) {
				context = "Aging";
			} else if (context.equals("Drug")) {
				context = "Pharmacology";
			} else if (context.equals("Emotional")) {
				context = "Emotion";
			} else if (context.equals("Linguistic")) {
				context = "Language";
			}
		}
		return context;
	}
	
	private void insertDiagnosisTbl(int paperNumber, int experimentNumber, String diagnosis, String concurrent) {
		
		// correct a misspelled diagnosis name
		if (diagnosis.equals("Autism Spectrum DIsorder"))
			diagnosis = "Autism Spectrum Disorders";
		
		String qSql = "select * from diagnosis_tbl where paper_id = " + paperNumber + " and exp_id = " + experimentNumber + " and diagnosis = ";
		String sql = "insert into diagnosis_tbl values (" + paperNumber + ", " + experimentNumber + ", ";
		String cSql = sql;
		String qcSql = qSql;
		
		sql = sql + "'" + fixSingleQuotes(diagnosis) + "')";
		qSql = qSql + "'" + fixSingleQuotes(diagnosis) + "'";
		
		// a dry run writes nothing, as with the voxel rows
		if (!goLive) return;
		
		DBConnection dbConnection = new DBConnection();
		if (connectToDB == InsertBMapDevDatabase.PROD_DB){
			dbConnection.connectToBMap();
		} else if (connectToDB == InsertBMapDevDatabase.TACC_DB){
			dbConnection.connectToTaccBMap();
		} else if (connectToDB == InsertBMapDevDatabase.DEV_DB){
			dbConnection.connectToDevBMap();
		}
		
		dbConnection.connectToVallaVik();

		SQLEngine engine = null;
	
		// check to see if the diagnosis is already in the database
		engine = new SQLEngine(dbConnection.getConnection(), qSql, true);
		engine.doQuery();
		if (engine.getRowCount() == 0) {
			engine = new SQLEngine(dbConnection.getConnection(), sql);
			engine.doInsert();

			if (concurrent != null && !concurrent.equals("")) {
				qcSql = qcSql + "'" + fixSingleQuotes(concurrent) + "'";
				engine = new SQLEngine(dbConnection.getConnection(), qcSql,
						true);
				engine.doQuery();
				if (engine.getRowCount() == 0) {
					cSql = cSql + "'" + fixSingleQuotes(concurrent) + "')";
					engine = new SQLEngine(dbConnection.getConnection(), cSql);
					engine.doInsert();
				}
			}
		}
		engine.doClose();
		dbConnection.closeConnection();
	}
	
	String createVarChar2(String text){
		String sql = "'";
		if(text == null){
			sql = null;
		} else {
			sql = sql + fixSingleQuotes(text);
			sql = sql + "'";
		}
		
		return sql;
	}
	
	String createNumber(String number){
		if(number != null && !number.equals("")){
			return number; 
		} 
		
		return null;
	}
	
	String createDate(String month, String year){
		return "TO_DATE('01-" + fixSingleQuotes(month.toUpperCase()) + "-" + fixSingleQuotes(year) + "','DD-MON-YYYY')";
	}
	
	String createIndexedTblTyp(String tblName, String typName, String[] entries){
		String sql = "\n" + tblName + "(\n";
		
		for(int i=0; i<entries.length; i++){
			sql = sql + typName + "(" + (i + 1) + ", " + createVarChar2(entries[i]) + ")";
			
			if(i < entries.length - 1) sql = sql + ",\n"; 
		}
		
		sql = sql + "\n)";
		
		return sql;
	}

	Hashtable<String, String> buildKeywordHashtable() {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("adhd", "ADHD");
		ht.put("ba 9", "BA 9");
		ht.put("fef", "FEF");
		ht.put("fmri", "fMRI");
		ht.put("functional mri", "functional MRI");
		ht.put("lip", "LIP");
		ht.put("m1", "M1");
		ht.put("m2", "M2");
		ht.put("mip", "MIP");
		ht.put("mri", "MRI");
		ht.put("n400", "N400");
		ht.put("nrcbf", "NrCBF");
		ht.put("nmda receptors", "NMDA receptors");
		ht.put("pe", "PE");
		ht.put("pet", "PET");
		ht.put("pet-functional imaging", "PET-functional imaging");
		ht.put("pre-sma", "pre-SMA");
		ht.put("rcbf", "rCBF");
		ht.put("rt measures", "RT measures");
		ht.put("s1", "S1");
		ht.put("s2", "S2");
		ht.put("sma", "SMA");
		ht.put("spm", "SPM");
		ht.put("spect", "SPECT");
		ht.put("erp", "ERP");
		ht.put("hera", "HERA");
		ht.put("thc", "THC");
		ht.put("[15o]h2o pet", "[15O]H2O PET");
		ht.put("6-[18f]-fluoro-l-dopa (fdopa) pet", "6-[18F]-fluoro-L-dopa (FDOPA) PET");
		return ht;
	}
	
	String createImagingTyp(FunctionalModality[] modalities){
		String sql = "\nFUNCTIONAL_IMAGING_TYP(\n";

		// IMAGING holds a single FUNCTIONAL_IMAGING_TYP, so it takes the first modality, the one
		// the experiment XML names
		sql = sql + createVarChar2(modalities[0].Modality) + ", " + createVarChar2(modalities[0].Comments) + ")";
		
		return sql;
	}
	
	String createImagingTyp(VBMAnalysis analysis){
		String sql = "\nFUNCTIONAL_IMAGING_TYP(\n";
		sql = sql + createVarChar2(analysis.getImagingModality()) + ", " + "null),\n";

		return sql;
	}
	
	String createSubjectTyp(Population population){
		String diagnosis = population.Diagnosis.trim();
		
		// correct a misspelled diagnosis name
		if(diagnosis.equals("Autism Spectrum DIsorder")) diagnosis = "Autism Spectrum Disorders";
		
		if(population.concurrent != null && !population.concurrent.equals("")){
			diagnosis += ", " + population.concurrent;
		}
		
		TreeSet<String> icd = new TreeSet<String>();
		if(population.IDC != null && !population.IDC.equals("")){
			icd.add(population.IDC.trim());
		}
		
		if (population.icdGeneralCode != null && population.icdGeneralCode.length > 0){
			for(int i=0; i<population.icdGeneralCode.length; i++) {
				icd.add(population.icdGeneralCode[i].trim());
			}
		}
		
		if(icd.size() == 0 && !diagnosis.equals("Normals")){
			// no ICD code given: look it up from the diagnosis
			
			ICDCodeLookup look = new ICDCodeLookup(false);
			icd.add(look.getSpecificCode(population.Diagnosis.trim()));		
		
			if (population.concurrent != null && !population.concurrent.equals("")) {
				icd.add(look.getSpecificCode(population.concurrent.trim()));
			}
		}	
		
		String icds = "";
		Iterator<String> iter = icd.iterator();
		while (iter.hasNext()) {
			icds = icds + iter.next() + ", ";
		} 
		
		if (icds.length() > 2) {
		icds = icds.substring(0, icds.length() - 2);
		}	
		if (icds.startsWith(", ")) {
			icds = icds.substring(2);
		}
		
		String sql = "\nSUBJECT_TYP(\n";
	
		sql = sql + 
			createVarChar2(population.Name.trim()) + ", " + 
			createVarChar2(diagnosis) + ", " +
			createVarChar2(icds) + ", " +
			createVarChar2(population.Diagnosis_Desc) + ", " +	
			population.Total_Subjects + ", " + 
			createVarChar2(population.Gender) + ", " +
			createVarChar2(population.handin_type) + ", " +
			createVarChar2(population.Native_Lang) + ", " + 
			population.Age_From + ", " + 
			population.Age_To + ", " +
			population.Mean_Age + ")";
	
		return sql;
	}
	
	String createConditionTyp(boolean sparse, Task task){
		String sql = "";
		
		sql = "\nCONDITION_TYP(" + createVarChar2(task.task_name) + ", ";
		
		sql = sql + "\nSTIMULI_TBL_TYP(";
		if (task.stimuly!= null && task.stimuly.length != 0 || !sparse) {
			for (int i = 0; i < task.stimuly.length; i++) {
				sql = sql + createStimulusTyp(sparse, task.stimuly[i]);
			}
			
			sql = sql.substring(0, sql.length() - 2);
		} else {
			sql = sql + "\nSTIMULUS_TYP(NULL, NULL, NULL) ";
		}
		sql = sql + "),";
		
		sql = sql + "\nRESPONSES_TBL_TYP(";
		if (task.response != null && task.response.length != 0 || !sparse) {
			for (int i = 0; i < task.response.length; i++) {
				sql = sql + createResponseTyp(sparse, task.response[i]);
			}
			
			sql = sql.substring(0, sql.length() - 2);
		} else {
			sql = sql + "\nRESPONSE_TYP(NULL, NULL, NULL) ";
		}
		sql = sql + "),";
		
		sql = sql + "\nINSTRUCTIONS_TBL_TYP(";
		if (task.instractions != null && task.instractions.length != 0 || !sparse) {
			for (int i = 0; i < task.instractions.length; i++) {
				sql = sql + createInstructionTyp(sparse, task.instractions[i]);
			}
			sql = sql.substring(0, sql.length() - 2);
		} else {
			sql = sql + "\nINSTRUCTION_TYP(NULL, NULL) ";
		}
		
		sql = sql + "),";
		
		sql = sql + "\nEXTERNAL_VARIABLES_TBL_TYP(";
		if (task.External_variables == null || task.External_variables.length == 0) {
			task.External_variables = new String[1];
			task.External_variables[0] = new String("None");
		}
		for(int i=0; i<task.External_variables.length; i++){			
			sql = sql + createExternalVariableTyp(task.External_variables[i]);			
		}
		sql = sql.substring(0, sql.length() - 2);
		
		sql = sql + "), ";
		
		sql = sql + createVarChar2(task.External_description) + ", ";
		
		sql = sql + createVarChar2(task.Description) + "\n)";
		
		return sql;
	}
	
	boolean isConditionComplete(Task task) {
		boolean complete = true;
		
		if (task.stimuly == null || task.stimuly.length == 0) {
			complete = false;
		} 
		
		if (task.response == null || task.response.length == 0) {
			complete = false;
		} 
		
		if (task.instractions == null || task.instractions.length == 0) {
			complete = false;
		}
		
		return complete;
	}
	
	
	String createSessionTyp(Sessions session) {
		String sql = "\nSESSION_TYP(\n";
		
		sql = sql + 
			createVarChar2(session.Name) + ", " + 
			createVarChar2(session.Note) + "), ";
		
		return sql;
	}
	
	String createStimulusTyp(boolean sparse, Stimulus stimulus){
		String sql = "\nSTIMULUS_TYP(\n";
		
		if(sparse) {
			sql = sql + "NULL, NULL, NULL), ";
		} else {
			sql = sql + 
				createVarChar2(stimulus.Stimulus_modality) + ", " +
				createVarChar2(stimulus.Stimulus_type) + ", " +
				createVarChar2(stimulus.Stimulus_descr) + "), ";
		}
		
		return sql;
	}
	
	String createResponseTyp(boolean sparse, Effect response) {
		String sql = "\nRESPONSE_TYP(\n";
		
		if(sparse) {
			sql = sql + "NULL, NULL, NULL), ";
		} else {
			sql = sql + 	
				createVarChar2(response.effect) + ", " +
				createVarChar2(response.Responce_type) + ", " +
				createVarChar2(response.description) + "), ";
		}
		
		return sql;
	}
	
	String createInstructionTyp(boolean sparse, Instructions instruction) {
		String sql = "\nINSTRUCTION_TYP(\n";
	
		if(sparse) {
			sql = sql + "NULL, NULL), ";
		} else {		
			sql = sql +
				createVarChar2(instruction.Instruction) + ", " + 
				createVarChar2(instruction.Instruction_descr) + "), ";
		}
		
		return sql;
	}
	
	String createExternalVariableTyp(String variable) {
		String sql = "\nEXTERNAL_VARIABLE_TYP(\n";
		
		sql = sql + createVarChar2(variable) + "), ";
		
		return sql;
	}
	
	String createBehavioralDomainTyp(Effect[] domains, String[] drugs) {
		String sql = "";
		ArrayList<String> alist = new ArrayList<String>();

		for (int i=0; i<domains.length; i++) {
			String bd = domains[i].effect;  
			// top-level and catch-all domains are no longer valid
			if (bd.equals("Action") || bd.equals("Cognition") || bd.equals("Emotion") || bd.equals("Interoception") || 
					bd.equals("Perception") || bd.equals("Emotion.Neutral") || bd.equals("Action.Other") ||
					bd.equals("Cognition.Other") || bd.equals("Emotion.Other") || bd.equals("Interoception.Other") || 
					bd.equals("Perception.Other")) {
				System.err.println("Exception: " + bd + " is not longer a valid behavioral domain!");
			} else {
				alist.add(domains[i].effect);				
			}
		}
		
		if (drugs != null && drugs.length > 0) {
			for (int i = 0; i < drugs.length; i++) {
				if (drugs[i].contains("Buproprio")) {
					drugs[i] = drugs[i].replace("Buproprio", "Bupropion");
				}
				
				if (drugs[i].startsWith("Pharmacology"))
					alist.add(drugs[i]);
				else 
					alist.add("Pharmacology." + drugs[i]);
			}
		}
		
		sql = "\nBEHAVIORAL_DOMAINS_TBL_TYP(\n";

		for(int i=0; i<alist.size(); i++){
			sql = sql + "BEHAVIORAL_DOMAIN_TYP(" + (i + 1) + ", " + 
			createVarChar2(alist.get(i)) + ")";
			
			if(i < alist.size() - 1) sql = sql + ",\n";
		}

		sql = sql + "\n)";
		
		return sql;
	}
	
	String interpretBoolean(boolean flag) {
		if (flag) return "'Y'";
		
		return "'N'";
	}
	
	String createLocationTyp(Locations location, TranslateToRenvarel88 renvarel) {
		String sql = "\nLOCATION_TYP(\n";
		
		sql = sql + 
			location.Location_ID + ", " +
			createCoordinateSql(location.Coordinates, renvarel) + ", " +	
			createVarChar2(location.Publ_SPI_Val) + ", " + 
			createVarChar2(location.SPI_Unit) + ", " +
			createVarChar2(location.Extend) + "), ";
		
		return sql;
	}
	
	String createCoordinateSql(float[] coordinates, TranslateToRenvarel88 renvarel) {
		String sql = coordinates[0] + ", " + coordinates[1] + ", " + coordinates[2] + ", ";
		float[] tmpTrans = renvarel.getTal(coordinates);
		sql = sql + tmpTrans[0] + ", " + tmpTrans[1] + ", " + tmpTrans[2] + ", ";
		TDLabel tdLabel = father.nearestGray(Math.round(tmpTrans[0]), Math.round(tmpTrans[1]), Math.round(tmpTrans[2]));
		if (tdLabel != null) {
			sql = sql + createVarChar2(tdLabel.getString("."));
		} else {
			sql = sql + "''";
		}
		
		return sql;
	}
	
	public String createTaskSql(Task task) {
		String variableList = "";
		String effectSql = "";
		String instructionsSql = "";
		String stimulusSql = "";
		String externalSql = "";

		if (paperId > 0)
			variableList = variableList + "PAPER_ID, ";

		if (task.task_name != null && !task.task_name.equals(""))
			variableList = variableList + "NAME, ";

		if (task.response != null && task.response.length > 0) {
			variableList = variableList + "RESPONSELIST, ";
			for (int i = 0; i < task.response.length; i++) {
				String tmpResponseDescription = fixSingleQuotes(task.response[i].description);
				effectSql = effectSql + "EFFECT('" + fixSingleQuotes(task.response[i].effect)
						+ "', '" + tmpResponseDescription + "', '"
						+ fixSingleQuotes(String.valueOf(task.response[i].Responce_rate)) + "', '"
						+ fixSingleQuotes(task.response[i].Responce_type) + "'),";
			}
			effectSql = effectSql.substring(0, effectSql.length() - 1);
		}

		if (task.instractions != null && task.instractions.length > 0) {
			variableList = variableList + "INSTRUCTIONLIST, ";
			for (int j = 0; j < task.instractions.length; j++) {
				String tmpInstructionDescription = fixSingleQuotes(task.instractions[j].Instruction_descr);
				instructionsSql = instructionsSql
						+ "INSTRUCTIONS('" + fixSingleQuotes(task.instractions[j].Instruction)
						+ "', '" + tmpInstructionDescription + "'),";
			}
			instructionsSql = instructionsSql.substring(0, instructionsSql.length() - 1);
		}

		if (task.stimuly != null && task.stimuly.length > 0) {
			variableList = variableList + "STIMULUSLIST, ";
			for (int k = 0; k < task.stimuly.length; k++) {
				String tmpStimulusDescription = fixSingleQuotes(task.stimuly[k].Stimulus_descr);
				stimulusSql = stimulusSql + "STIMULUS('"
						+ fixSingleQuotes(task.stimuly[k].Stimulus_modality) + "', '"
						+ tmpStimulusDescription + "', '"
						+ fixSingleQuotes(task.stimuly[k].Stimulus_type) + "', '"
						+ fixSingleQuotes(String.valueOf(task.stimuly[k].Stimulus_rate)) + "'),";
			}
			stimulusSql = stimulusSql.substring(0, stimulusSql.length() - 1);
		}

		if (task.External_variables != null
				&& task.External_variables.length > 0) {
			variableList = variableList + "EXTERNAL_VARIABLES, ";
			externalSql = "(";
			for (int index = 0; index < task.External_variables.length; index++) {
				externalSql = externalSql + "'"
						+ fixSingleQuotes(task.External_variables[index]) + "',";
			}
			if (task.External_variables.length > 0)
				externalSql = externalSql.substring(0, externalSql.length() - 1);
		}

		String tmpDescription = "";
		if (task.Description != null && task.Description.length() > 1) {
			variableList = variableList + "DESCRIPTION, ";
			tmpDescription = fixSingleQuotes(task.Description);
		}

		String extDescription = "";
		if (task.External_description != null
				&& task.External_description.length() > 1) {
			variableList = variableList + "EXTERNAL_DESCRIPTION, ";
			extDescription = fixSingleQuotes(task.External_description);
		}

		variableList = variableList.substring(0, variableList.length() - 2);
		String sql = "insert into TASK_TABLE (" + variableList + ") values (";

		if (inVariableList(variableList, "PAPER_ID"))
			sql = sql + "'" + paperId + "', ";

		if (inVariableList(variableList, "NAME"))
			sql = sql + "'" + fixSingleQuotes(task.task_name) + "', ";

		if (inVariableList(variableList, "RESPONSELIST"))
			sql = sql + "RESPONSE_TABLE(" + effectSql + "), ";

		if (inVariableList(variableList, "INSTRUCTIONLIST"))
			sql = sql + "INSTRUCTIONS_TABLE(" + instructionsSql + "), ";

		if (inVariableList(variableList, "STIMULUSLIST"))
			sql = sql + "STIMULUS_TABLE(" + stimulusSql + "), ";

		if (inVariableList(variableList, "EXTERNAL_VARIABLES"))
			sql = sql + "EXTERNAL_VA" + externalSql + "), ";

		if (inVariableList(variableList, "DESCRIPTION"))
			sql = sql + "'" + tmpDescription + "', ";

		if (inVariableList(variableList, "EXTERNAL_DESCRIPTION"))
			sql = sql + "'" + extDescription + "', ";
				
		sql = sql.substring(0, sql.length()-2);
		
		sql = findAndReplaceNulls(sql);
		return sql + ")";
	}
	
	public String createPapersSql(Paper paper) {
		String variableList = "";
		String submissionSql = "";
		String sharingSql = "";
		String softwareSql = "";
		String statSql = "";
		String groupSql = "";
		String sessionSql = "";
		String labSql = "";
		String sql = "";
		String authorsSql = "";
		String keywordsSql = "";
		String tmpTitle = "";
		String tmpAbstract = "";

		if (paper.title != null && paper.title.length() > 0) {
			variableList = variableList + "TITLE, ";
			tmpTitle = fixSingleQuotes(paper.title);
		}

		String journal = "";
		variableList = variableList + "JOURNAL, ";
		if (paper.new_journal != null && paper.new_journal.length() != 0) {
			journal = paper.new_journal;
		} else {
			journal = paper.journal;
		}

		if (paper.volume != null && paper.volume.length() > 0)
			variableList = variableList + "VOLUME, ";

		if (paper.page_from != null && paper.page_from.length() > 0)
			variableList = variableList + "PAGE_FROM, ";

		if (paper.page_to != null && paper.page_to.length() > 0)
			variableList = variableList + "PAGE_TO, ";

		if (paper.Month != null && paper.Year != null)
			variableList = variableList + "PAPER_DATE, ";

		if (paper.pubtype != null && paper.pubtype.length() > 0)
			variableList = variableList + "PUB_TYPE, ";


		if(paper.abstractBody != null && paper.abstractBody.length() > 0 && paper.abstractBody.length() < 4000){
			variableList = variableList + "ABSTRACT_BODY, ";
			tmpAbstract = fixSingleQuotes(paper.abstractBody);
		} else {
			variableList = variableList + "ABSTRACT_BODY, ";
			tmpAbstract = " ";
		}
		
		if (paper.authors != null && paper.authors.length > 0) {
			variableList = variableList + "AUTHORS, ";
			authorsSql = "(";
			for (int j = 0; j < paper.authors.length; j++) {
				String tmpAuthor = fixSingleQuotes(paper.authors[j]);
				authorsSql = authorsSql + "'" + tmpAuthor.trim() + "',";
			}
			authorsSql = authorsSql.substring(0, authorsSql.length() - 1);
		}

		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("adhd", "ADHD");
		ht.put("ba 9", "BA 9");
		ht.put("fef", "FEF");
		ht.put("fmri", "fMRI");
		ht.put("functional mri", "functional MRI");
		ht.put("lip", "LIP");
		ht.put("m1", "M1");
		ht.put("m2", "M2");
		ht.put("mip", "MIP");
		ht.put("mri", "MRI");
		ht.put("n400", "N400");
		ht.put("nrcbf", "NrCBF");
		ht.put("nmda receptors", "NMDA receptors");
		ht.put("pe", "PE");
		ht.put("pet", "PET");
		ht.put("pet-functional imaging", "PET-functional imaging");
		ht.put("pre-sma", "pre-SMA");
		ht.put("rcbf", "rCBF");
		ht.put("rt measures", "RT measures");
		ht.put("s1", "S1");
		ht.put("s2", "S2");
		ht.put("sma", "SMA");
		ht.put("spm", "SPM");
		ht.put("spect", "SPECT");
		ht.put("erp", "ERP");
		ht.put("hera", "HERA");
		ht.put("thc", "THC");
		ht.put("[15o]h2o pet", "[15O]H2O PET");
		ht.put("6-[18f]-fluoro-l-dopa (fdopa) pet", "6-[18F]-fluoro-L-dopa (FDOPA) PET");
		

		if (paper.keywords != null && paper.keywords.length > 0) {
			variableList = variableList + "KEYWORDS, ";
			keywordsSql = "(";

			for (int j = 0; j < paper.keywords.length; j++) {
				String tmpKeyword = "";
				if (ht.containsKey(paper.keywords[j].toLowerCase())) {
					tmpKeyword = ht.get(paper.keywords[j].toLowerCase());
				} else {
					tmpKeyword = paper.keywords[j].toLowerCase();

				}
				tmpKeyword = fixSingleQuotes(tmpKeyword);

				keywordsSql = keywordsSql + "'" + tmpKeyword.trim() + "',";
			}

			keywordsSql = keywordsSql.substring(0, keywordsSql.length() - 1);
		}

		if (paperId > 0)
			variableList = variableList + "PAPER_ID, ";

		if (paper.Month != null && paper.Month.length() > 0)
			variableList = variableList + "MONTH, ";

		if (paper.Year != null && paper.Year.length() > 0)
			variableList = variableList + "YEAR, ";

		if (paper.Note != null && paper.Note.length() > 0)
			variableList = variableList + "NOTE, ";

		variableList = variableList + "COMPLETION, ";
		int complete;
		if (paper.Completion) {
			complete = 1;
		} else {
			complete = 0;
		}

		if (paper.submiter != null) {
			variableList = variableList + "SUBMISSION_INFO, ";

			int codingPresent;
			if (paper.submiter.coding_present) {
				codingPresent = 1;
			} else {
				codingPresent = 0;
			}

			String tmpAuthorAddress;
			if (paper.submiter.Auth_Address != null) {
				tmpAuthorAddress = fixSingleQuotes(paper.submiter.Auth_Address);
			} else {
				tmpAuthorAddress = "";
			}

			String tmpCoderAddress;
			if (paper.submiter.Coder_Address != null) {
				tmpCoderAddress = fixSingleQuotes(paper.submiter.Coder_Address);
			} else {
				tmpCoderAddress = "";
			}

			String tmpCoderName;
			if (paper.submiter.Coder_Name != null) {
				tmpCoderName = fixSingleQuotes(paper.submiter.Coder_Name);
			} else {
				tmpCoderName = "";
			}

			submissionSql = "SUBMISSION(" + "'"
					+ fixSingleQuotes(String.valueOf(paper.submiter.Auth_Name)) + "'," + "'"
					+ fixSingleQuotes(String.valueOf(paper.submiter.Auth_Email)) + "'," + "'"
					+ fixSingleQuotes(String.valueOf(paper.submiter.Auth_Phone)) + "'," + "'"
					+ tmpAuthorAddress + "'," + codingPresent + "," + "'"
					+ tmpCoderName + "'," + "'"
					+ fixSingleQuotes(paper.submiter.Coder_Email) + "'," + "'"
					+ fixSingleQuotes(paper.submiter.Coder_Phone) + "'," + "'"
					+ tmpCoderAddress + "')";
		}

		
		if (paper.experiments != null && paper.experiments.length > 0) {
					variableList = variableList + "EXPERIMENTS, ";
		}

		if (paper.s_n != null) {
			variableList = variableList + "SN, ";

			if (paper.s_n.Software_used != null) {
				softwareSql = "(";
				for (int i = 0; i < paper.s_n.Software_used.length; i++) {
					softwareSql = softwareSql + "'"
							+ fixSingleQuotes(String.valueOf(paper.s_n.Software_used[i])) + "',";
				}
				softwareSql = softwareSql.substring(0,
						softwareSql.length() - 1);
			} else {
				softwareSql = "(''";
			}

			if (paper.s_n.Stat_Packages != null
					&& paper.s_n.Stat_Packages.length > 0) {
				statSql = "(";
				for (int i = 0; i < paper.s_n.Stat_Packages.length; i++) {
					statSql = statSql + "'" + fixSingleQuotes(String.valueOf(paper.s_n.Stat_Packages[i]))
							+ "',";
				}
				statSql = statSql.substring(0, statSql.length() - 1);

				// Renvarel 1988 template: set the template origin to AC
				if (paper.va.getBrainTemplate() != null && 
						paper.va.getBrainTemplate().equals("Renvarel 1988")) {
					paper.va.setTemplateOrigin("AC");
				}
			} else {
				statSql = "(''";
			}


		}

		if (paper.population != null && paper.population.length > 0) {
			variableList = variableList + "POPULATIONS, ";

			for (int k = 0; k < paper.population.length; k++) {
				String tmpGroupName = fixSingleQuotes(paper.population[k].Name);
				String tmpDiagnosis = fixSingleQuotes(paper.population[k].Diagnosis);
				String tmpDiagnosisDescription = fixSingleQuotes(paper.population[k].Diagnosis_Desc);
				
				groupSql = groupSql + "POPULATION("
					+ paper.population[k].ID + "," 
					+ "'" + tmpGroupName + "'," 
					+ "'" + tmpDiagnosis + "'," 
					+ "'" + tmpDiagnosisDescription + "',"
					+ "'" + fixSingleQuotes(paper.population[k].IDC) + "'," 
					+ paper.population[k].Total_Subjects + "," 
					+ "'" + fixSingleQuotes(paper.population[k].Gender) + "'," 
					+ paper.population[k].Age_From + "," 
					+ paper.population[k].Age_To	 + "," 
					+ paper.population[k].Mean_Age + "," 
					+ "'" + fixSingleQuotes(paper.population[k].Native_Lang) + "'," 
					+ "'" + fixSingleQuotes(paper.population[k].handin_type)	 + "'),";
				
			}
			groupSql = groupSql.substring(0, groupSql.length() - 1);

		}


		if (paper.tasks != null && paper.tasks.length > 0) {
			variableList = variableList + "TASKS, ";
		}

		String tmpProse = "";
		if (paper.Prose_description != null && paper.Prose_description.length() > 0 && paper.Prose_description.length() < 40000000 ) {
			variableList = variableList + "PROSE_DESCRIPTION, ";
			tmpProse = fixSingleQuotes(paper.Prose_description);
		}

		if (paper.sessions != null && paper.sessions.length > 0) {

			variableList = variableList + "SESSIONS, ";
			for (int index = 0; index < paper.sessions.length; index++) {

				sessionSql = sessionSql + "SESSIONS("
						+ paper.sessions[index].ID + "," + "'"
						+ fixSingleQuotes(paper.sessions[index].Note) + "'," + "'"
						+ fixSingleQuotes(paper.sessions[index].Name) + "'),";

			}

			sessionSql = sessionSql.substring(0, sessionSql.length() - 1);
		}


		variableList = variableList + "MULTISESSION, ";
		int mult;
		if (paper.multisession) {
			mult = 1;
		} else {
			mult = 0;
		}

		variableList = variableList + "COUNTRY, ";
		String country;
		if (paper.Other_country != null
				&& paper.Other_country.length() != 0) {
			country = paper.Other_country;
		} else {
			country = paper.Country;
		}

		variableList = variableList + "CITY, ";
		String city;
		if (paper.Other_city != null && paper.Other_city.length() != 0) {
			city = paper.Other_city;
		} else {
			city = paper.City;
		}

		if (paper.Lab != null && paper.Lab.length > 0) {
			variableList = variableList + "LAB, ";

			for (int i = 0; i < paper.Lab.length; i++) {
				labSql = labSql + "'" + fixSingleQuotes(paper.Lab[i])
						+ "',";
			}

			labSql = labSql.substring(0, labSql.length() - 1);
		}

		if (paper.Medline_number != null
				&& paper.Medline_number.length() > 0)
			variableList = variableList + "MEDLINE_NUMBER, ";

		String tmpComments = "";
		if (paper.Comments != null && paper.Comments.length() > 0) {
			variableList = variableList + "FINALIZE_COMMENTS, ";
			tmpComments = fixSingleQuotes(paper.Comments);
		}
		

		variableList = variableList.substring(0, variableList.length() - 2);
		sql = "insert into PAPERS (" + variableList + ") values (";
		if (inVariableList(variableList, "TITLE"))
			sql = sql + "'" + tmpTitle + "', ";
		if (inVariableList(variableList, "JOURNAL"))
			sql = sql + "'" + fixSingleQuotes(journal) + "', ";
		if (inVariableList(variableList, "VOLUME"))
			sql = sql + "'" + fixSingleQuotes(paper.volume) + "', ";
		if (inVariableList(variableList, "PAGE_FROM"))
			sql = sql + "'" + fixSingleQuotes(paper.page_from) + "', ";
		if (inVariableList(variableList, "PAGE_TO"))
			sql = sql + "'" + fixSingleQuotes(paper.page_to) + "', ";
		if (inVariableList(variableList, "PAPER_DATE")) {
			OracleSqlPrep osp = new OracleSqlPrep();
			sql = sql + osp.createToDate(fixSingleQuotes(paper.Month.toUpperCase()), fixSingleQuotes(paper.Year));
		}
		if (inVariableList(variableList, "PUB_TYPE"))
			sql = sql + "'" + fixSingleQuotes(paper.pubtype) + "', ";
		if (inVariableList(variableList, "ABSTRACT_BODY"))
			sql = sql + "'" + tmpAbstract + "', ";
		if (inVariableList(variableList, "AUTHORS"))
			sql = sql + "AUTHORS_VA" + authorsSql + "), ";
		if (inVariableList(variableList, "KEYWORDS"))
			sql = sql + "KEYWORDS_VA" + keywordsSql + "), ";
		if (inVariableList(variableList, "PAPER_ID"))
			sql = sql + paperId + ", ";
		if (inVariableList(variableList, "MONTH"))
			sql = sql + "'" + fixSingleQuotes(paper.Month) + "', ";
		if (inVariableList(variableList, "YEAR"))
			sql = sql + "'" + fixSingleQuotes(paper.Year) + "', ";
		if (inVariableList(variableList, "NOTE"))
			sql = sql + "'" + fixSingleQuotes(paper.Note) + "', ";
		if (inVariableList(variableList, "COMPLETION"))
			sql = sql + complete + ", ";
		if (inVariableList(variableList, "SUBMISSION_INFO"))
			sql = sql + submissionSql + ", ";
		if (inVariableList(variableList, "SHARING"))
			sql = sql + sharingSql + ", ";
		if (inVariableList(variableList, "EXPERIMENTS"))
			sql = sql + "(CAST(MULTISET(SELECT REF(E) FROM EXPERIMENT_TABLE E WHERE E.Paper_ID = "
						+ paper.paper_id + ")AS EXPERIMENT_REF_TABLE)), ";
		if (inVariableList(variableList, "SN"))
			sql = sql + "SPATIAL_NORMALIZATION(" + "SOFTWARE_USED_VA"
					+ softwareSql + ")," + "'" + fixSingleQuotes(paper.va.getBrainTemplate()) 
					+ "','" + fixSingleQuotes(paper.va.getTemplateOrigin()) + "','" + "'," + "STAT_PACKAGES_VA" + statSql + ")), ";
		if (inVariableList(variableList, "POPULATIONS"))
			sql = sql + "POPULATION_TABLE(" + groupSql + "), ";
		if (inVariableList(variableList, "TASKS"))
			sql = sql
					+ "(CAST(MULTISET(SELECT REF(T) FROM TASK_TABLE T WHERE T.Paper_ID = "
					+ paper.paper_id + ") AS TASK_REF_TABLE)), ";
		if (inVariableList(variableList, "PROSE_DESCRIPTION"))
			sql = sql + "'" + tmpProse + "', ";
		if (inVariableList(variableList, "SESSIONS"))
			sql = sql + "SESSIONS_TABLE(" + sessionSql + "), ";
		if (inVariableList(variableList, "HTTP_LINK"))
			sql = sql + "'" + fixSingleQuotes(String.valueOf(paper.http_link)) + "', ";
		if (inVariableList(variableList, "MULTISESSION"))
			sql = sql + mult + ", ";
		if (inVariableList(variableList, "COUNTRY"))
			sql = sql + "'" + fixSingleQuotes(country) + "', ";
		if (inVariableList(variableList, "CITY"))
			sql = sql + "'" + fixSingleQuotes(city) + "', ";
		if (inVariableList(variableList, "LAB"))
			sql = sql + "LAB_VA(" + labSql + "), ";
		if (inVariableList(variableList, "MEDLINE_NUMBER"))
			sql = sql + "'" + fixSingleQuotes(paper.Medline_number) + "', ";
		if (inVariableList(variableList, "FINALIZE_COMMENTS"))
			sql = sql + "'" + tmpComments + "', ";
				
		sql = sql.substring(0, sql.length()-2);	
		sql = findAndReplaceNulls(sql);
		return sql + ")";
	}
	
	public String createPaperRefTableSql(int id){	
		String sql = "insert into paper_ref_table select " + id + ", REF(P) from PAPERS P where paper_id = " + id;
		
		return sql;
	}

	
	private boolean inVariableList(String list, String name) {
		if (name.equals("DESCRIPTION")) {
			if (list.indexOf(" " + name) != -1) return true;
		} else {
			if (list.indexOf(name) != -1) return true;
		}
		
		return false;
	}

	private String fixSingleQuotes(String body) {
		StringBuffer buf = new StringBuffer();
		char[] c;
		if (body != null) {
			c = new char[body.length()];
			c = body.toCharArray();
			for (int i = 0; i < body.length(); i++) {
				if (c[i] == 39) {
					buf.append((char) '\'');
					buf.append(c[i]);
				} else {
					buf.append(c[i]);
				}
			}
		}
		return buf.toString();
	}
	
	private String findAndReplaceNulls(String s) {
		StringBuffer buf = new StringBuffer();
		
		int sIdx = 0;
		int nullIdx = s.indexOf("null", sIdx);
		while(nullIdx != -1) {
			buf.append(s.substring(sIdx, nullIdx));
			sIdx = nullIdx + 4;
			nullIdx = s.indexOf("null", sIdx);
		}
		buf.append(s.substring(sIdx));
		
		return buf.toString();
	}
	
	private void insertVoxel(int pid, int eid, Locations loc, TranslateToRenvarel88 t88) {
		String bmapsql = "";
		float[] tmpTrans = t88.getTal(loc.Coordinates);
		float[] tmpMni = t88.getMNI(loc.Coordinates);

		bmapsql = "insert into voxel_tbl values (" + Math.round(tmpTrans[0]) + ", " + Math.round(tmpTrans[1]) + 
		", " + Math.round(tmpTrans[2]) + ", " + pid + ", " +  eid + ", " + 
		loc.Location_ID + ", " + Math.round(tmpMni[0]) + ", " + Math.round(tmpMni[1]) + ", " + Math.round(tmpMni[2]) + ")";

		if (goLive) {
			DBConnection dbConnection = new DBConnection();
			if (connectToDB == InsertBMapDevDatabase.PROD_DB){
				dbConnection.connectToBMap();
			} else if (connectToDB == InsertBMapDevDatabase.TACC_DB){
				dbConnection.connectToTaccBMap();
			} else if (connectToDB == InsertBMapDevDatabase.DEV_DB){
				dbConnection.connectToDevBMap();
			}
			SQLEngine sqle = null;
			sqle = new SQLEngine(dbConnection.getConnection(), bmapsql);
			sqle.doInsert();
			sqle.doClose();
			dbConnection.closeConnection();
		} else {
			System.err.println("pid: " + pid + " (" + Math.round(loc.Coordinates[0]) + ", " + Math.round(loc.Coordinates[1]) + 
					", " + Math.round(loc.Coordinates[2]) + " -> tal88: " + 
					Math.round(tmpTrans[0]) + ", " + Math.round(tmpTrans[1]) + ", " 
					+ Math.round(tmpTrans[2]) + " -> mni: " + Math.round(tmpMni[0]) + 
					", " + Math.round(tmpMni[1]) + ", " + Math.round(tmpMni[2]) + ")");
		}
	}

	private ResultObject makeResultObject(Paper paper, Experiment experiment) {
		ResultObject ro = new ResultObject();
		ro.citation = new Citation(paper.title, paper.journal, paper.volume,
				paper.page_from, paper.page_to, paper.pubtype, paper.authors,
				paper.keywords, paper.Month, paper.Year, paper.Country,
				paper.City, paper.Lab, paper.Medline_number);
		ro.citation.paper_id = paper.paper_id;

		ro.prose = paper.Prose_description;
		ro.expID = experiment.Experiment_ID;
		ro.name = experiment.Name;

		if (experiment.functional_modalities != null
				&& experiment.functional_modalities.length > 0
				&& experiment.functional_modalities[0] != null) {
			ro.modality = experiment.functional_modalities[0].Modality;
		} else {
			ro.modality = paper.va.getImagingModality();
		}

		if (experiment.locations != null)
			ro.nLocations = experiment.locations.length;

		ro.nSubjects = calculateSubjects(paper.population,
				experiment.population_groups_used);

		ro.context = experiment.Contexts;
		ro.paradigmClass = experiment.experiment_class;
		ro.behavioralDomain = getBehavioralDomainString(experiment.Behavioral_domain);
		ro.searchHit = true;

		return ro;
	}
	
	private String[] getBehavioralDomainString(Effect[] behavioralDomain) {
		String[] bd = null;
		if (behavioralDomain != null) {
			bd = new String[behavioralDomain.length];
			for (int i=0; i<behavioralDomain.length; i++) {
				bd[i] = new String(behavioralDomain[i].effect); 
			}
		}
		return bd;
	}
	
	private int calculateSubjects(Population[] population, String[] populationGroupsUsed) {
		int sum = 0;
		
		for (int i=0; populationGroupsUsed != null && i<populationGroupsUsed.length; i++) {
			for (int j=0; j<population.length; j++) {
				if (populationGroupsUsed[i].equals( population[j].Name)) {
					sum = sum + population[j].Total_Subjects;
				}
			}
		}

		return sum;
	}
	
	public String[] createExperimentXmlSql(Paper paper) {
		String[] sql = new String[paper.experiments.length];
		String prefix = "";
		ResultObject ro;
		
		for (int i=0; i<paper.experiments.length; i++) {
			prefix = "insert into EXPERIMENT_XML_TBL values(" + paperId + ", " + paper.experiments[i].Experiment_ID + ", ";
			
			ro = makeResultObject(paper, paper.experiments[i]);
			ResultXML resultXML = new ResultXML(null);		
			Document document = resultXML.newDocument();
			
			resultXML.addResult(document, ro);
			
			// keep only the part from the resultInfo tag up to the searchHit tag
			String xml = resultXML.toString(document);
			int header = xml.indexOf("<resultInfo>");
			int hit = xml.indexOf("<searchHit/>");
			if(hit != -1) xml = xml.substring(header, hit);
			
			// varchar can store no more than 4000 bytes
			if(xml.length() > 4000){
				// xml must be split up
				
				String one = xml.substring(0, xml.length() / 2);
				String two = xml.substring(xml.length() / 2);
				
				father.insertExpXmlTbl(paperId, paper.experiments[i].Experiment_ID, one, two);
				sql[i] = null;
				
			} else {
				xml = prefix + "'" + fixSingleQuotes(xml) + "')";
				sql[i] = new String(xml);
			}
		}
		
		return sql;
	}

	public String createFeedback(Paper paper){
		if ((paper.Comments == null || paper.Comments.equals("")) && 
				!paper.isNotFitting && !paper.hasOtherDBComponent) {
			return "";
		}
		
		String sql = "insert into FEEDBACK values (";
		
		sql = sql + paper.paper_id + ", ";
		if(paper.isNotFitting) {
			sql = sql + "'Y', ";
		} else {
			sql = sql + "'N', ";
		}
		
		if (paper.Comments != null && !paper.Comments.equals("")) {
			sql = sql + "'" + fixSingleQuotes(paper.Comments) + "'";
		} else {
			sql = sql + "''";
		}
		
		if(paper.hasOtherDBComponent) {
			sql = sql + ", 'Y'";
		} else  {
			sql = sql + ", 'N'";
		}
		
		return sql + ")";
	}
}
