/*
 * Loads one paper's record from a relational database by id and assembles it into a Paper object
 * graph, or returns the paper's stored XML text as is. getPaper builds every SQL string up front,
 * then fills the Paper in a fixed order: single-valued fields from a four-table join, then
 * authors, keywords, subjects with their external assessments, sessions and experiments. Each
 * builder opens its own connection through DBConnection, runs one query with SQLEngine, copies
 * rows into a list, and closes the engine and connection before returning. Experiment link tables
 * are read fully into small inner-class row holders first, and each experiment picks its rows by a
 * linear scan on experiment id; subject and session names are looked up with one extra query per
 * linked row.
 */
package org.vallavik.paperio.sql;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExperimentVBMAnalysis;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.FunctionalModality;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Sessions;
import org.vallavik.paper2.Submitter;
import org.vallavik.paper2.VBMAnalysis;
import org.vallavik.paperio.ResultXML;
import org.w3c.dom.Document;

public class VbmSql {
	
	int paper_id;
	/**
	 * JDBC URL taken from the system property vallavik.db.vbm, falling back to a built-in default;
	 * every query in the class connects with it, using a fresh connection per query.
	 */
	String connectString = System.getProperty("vallavik.db.vbm", "jdbc:oracle:thin:vbm/PASSWORD@db.example:1521:vbmdb");
	
	/**
	 * Returns the XML column for the paper id. If no row matches, the result is the empty string;
	 * if several match, the last one read wins because the loop overwrites xml. On a SQLException
	 * it instead returns an XML document built by ResultXML that carries the exception message, so
	 * callers get XML text either way.
	 */
	public String getXmlPaper(int id){
		String xml = "";
		// get document xml and send it back up...
		String sql = "select xml from paper_xml_tbl where paper_id = " + id;
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				xml = rs.getString("XML"); 
			}
		} catch (SQLException e) {
			e.printStackTrace();
			ResultXML rxml = new ResultXML(null);
			String msg = e.getMessage();
			Document d = rxml.newDocument();
 		    rxml.setMessage(d, msg);
			return rxml.toString(d);
		}
		sqle.doClose();
		dbc.closeConnection();
		return xml;
	}
	
	/**
	 * Every query filters on the same paper id, concatenated as an int. The ORDER BY clauses fix
	 * the order of authors, keywords, subjects, sessions, experiments and locations in the
	 * resulting arrays.
	 */
	public Paper getPaper(int id){
		// run the queries and get data from the DB
		String cSql = "select c.paper_id, c.title, c.journal, TO_CHAR(c.citation_date, 'MON'), TO_CHAR(c.citation_date, 'YYYY'), " +
				"c.institution, c.city, c.country, c.medline_num, c.volume, c.page_from, c.page_to, s.isauthor, s.sub_name, " +
				"s.sub_address, s.email, s.phone, s.sub_type, a.abstract, " +
				"v.vbm_software, v.brain_template, v.origin, v.mri_field_strength, v.resolution, v.smoothing_kernel, v.optimized, v.description " +
				"from citation c, submitter s, abstract a, vbm_analysis v " +
				"where c.paper_id = " + id + 
				" and c.paper_id = s.paper_id " +
				"and c.paper_id = a.paper_id " +
				"and c.paper_id = v.paper_id";
		String aSql = "select a.author_name from authors a where a.paper_id = " + id + " order by author_order";
		String kSql = "select k.keyword from keywords k where k.paper_id = " + id + " order by keyword_order";
		String sSql = "select * from subjects where paper_id = " + id + " order by subject_id";
		String seaSql = "select * from subject_external_assessments where paper_id = " + id + " order by subject_id";
		String ssSql = "select * from sessions where paper_id = " + id + " order by session_id";
		String eSql = "select * from experiment where paper_id = " + id + " order by experiment_id";
		String ecSql = "select * from experiment_context where paper_id = " + id + " order by experiment_id";
		String esSql = "select * from experiment_subjects where paper_id = " +id+ " order by experiment_id, subject_id";
		String essSql = "select * from experiment_sessions where paper_id = " +id+ " order by experiment_id, session_id";
		String eveaSql = "select * from exp_vbm_external_assessment where paper_id = " +id+ " order by experiment_id";
		String elSql = "select * from experiment_locations where paper_id = " +id+ " order by experiment_id, location_id";
		
		// buildSingleValues must run first because it creates the Paper; the later calls only
		// assign arrays onto it, and they still run even when the join found no row.
		Paper p = buildSingleValues(cSql);
		p.authors = buildAuthors(aSql);
		p.keywords = buildKeywords(kSql);
		p.population = buildSubjects(sSql, seaSql);
		p.sessions = buildSessions(ssSql);
		p.experiments = buildExperiments(eSql, ecSql, esSql, essSql, eveaSql, elSql);
		return p;
	}
	/*
	 *  single value fields include:
	 *  entries from the citation table
	 *  Lab, City and Country
	 *  entries from the submitter table
	 *  entry from the abstract table
	 *  entries from the vbm_analysis table
	 * */
	private Paper buildSingleValues(String cSql){    
		// The join is an inner join over citation, submitter, abstract and vbm_analysis, so a
		// paper missing a row in any of them yields zero rows and this Paper keeps its default
		// fields. If a table has several rows for the paper, the loop overwrites the fields each
		// time and the last row read wins.
		Paper p = new Paper();
		
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), cSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				p.paper_id = rs.getInt("PAPER_ID"); 
				p.title = rs.getString("TITLE");
				p.journal = rs.getString("JOURNAL");
				// Columns 4 and 5 are read by position because the TO_CHAR month and year
				// expressions have no alias; changing the order of the select list would shift
				// these.
				p.Month = rs.getString(4);
				p.Year = rs.getString(5);
				
				// Lab is a one-element array holding the single institution of the citation row.
				p.Lab = new String[1];
				p.Lab[0] = rs.getString("INSTITUTION");
				p.City = rs.getString("CITY");
				p.Country = rs.getString("COUNTRY");
				p.Medline_number = rs.getString("MEDLINE_NUM");
				p.volume = rs.getString("VOLUME");
				p.page_from = rs.getString("PAGE_FROM");
				p.page_to = rs.getString("PAGE_TO");
				p.submiter = new Submitter();
				// getInt reads SQL NULL as 0, so a null ISAUTHOR gives isAuthor false; any nonzero
				// value gives true.
				int isAuthor = rs.getInt("ISAUTHOR");
				if(isAuthor == 0){
					p.submiter.isAuthor = false;
				} else {
					p.submiter.isAuthor = true;
				}
				p.submiter.Coder_Name = rs.getString("SUB_NAME");
				p.submiter.Coder_Address = rs.getString("SUB_ADDRESS");
				p.submiter.Coder_Email = rs.getString("EMAIL");
				p.submiter.Coder_Phone = rs.getString("PHONE");
				p.submiter.coderType = rs.getString("SUB_TYPE");
				
				Clob abs = rs.getClob("ABSTRACT");
				if(abs != null){
					// Clob positions start at 1, so this reads the whole abstract. The long length
					// is narrowed to int through a double, which saturates at Integer.MAX_VALUE.
					p.abstractBody = abs.getSubString(1L, Double.valueOf(abs.length()).intValue());
				} else {
					p.abstractBody = "";
				}
				p.va = new VBMAnalysis();
				p.va.setVbmSoftware(rs.getString("VBM_SOFTWARE"));
				p.va.setBrainTemplate(rs.getString("BRAIN_TEMPLATE"));
				p.va.setTemplateOrigin(rs.getString("ORIGIN"));
				p.va.setMriFieldStrength(rs.getString("MRI_FIELD_STRENGTH"));
				p.va.setMriResolution(rs.getString("RESOLUTION"));
				p.va.setMriSmoothingKernal(rs.getString("SMOOTHING_KERNEL"));
				// 0 maps to "No", 1 to "Yes", and any other value to "Unknown"; SQL NULL reads as
				// 0 and therefore becomes "No".
				int optimized = rs.getInt("OPTIMIZED");
				if(optimized == 0){
					p.va.setOptimized("No");
				} else if (optimized == 1){
					p.va.setOptimized("Yes");
				} else {
					p.va.setOptimized("Unknown");
				}
				p.va.setVbmDescription(rs.getString("DESCRIPTION"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		sqle.doClose();
		dbc.closeConnection();
		
		return p;
	}
	
	/**
	 * Returns author names in author_order; an empty array when the paper has no authors or the
	 * query fails before any row.
	 */
	private String[] buildAuthors(String aSql)
	{
		ArrayList<String> aAry = new ArrayList<String>();
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), aSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				aAry.add(rs.getString("AUTHOR_NAME"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return aAry.toArray(new String[aAry.size()]);
	}
	
	/**
	 * Same pattern as buildAuthors, for keywords in keyword_order.
	 */
	private String[] buildKeywords(String kSql)
	{
		ArrayList<String> kAry = new ArrayList<String>();
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), kSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				kAry.add(rs.getString("KEYWORD"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return kAry.toArray(new String[kAry.size()]);
	}
	
	/**
	 * Runs two queries in sequence: all external assessments for the paper are loaded into exAry
	 * first, so each subject row can then be matched in memory without a query per subject.
	 */
	private Population[] buildSubjects(String sSql, String seaSql)
	{
		ArrayList<Population> pAry = new ArrayList<Population>();
		ArrayList<ExternalAssessments> seaAry = new ArrayList<ExternalAssessments>();
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), seaSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			// get all external asessments ahead of time
			while(rs.next()){
				ExternalAssessments ex = new ExternalAssessments();
				ex.subject_id = rs.getInt("SUBJECT_ID");
				ex.assessment = rs.getString("ASSESSMENT");
				ex.score = rs.getString("SCORE");
				ex.description = rs.getString("DESCRIPTION");
				seaAry.add(ex);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		ExternalAssessments[] exAry = seaAry.toArray(new ExternalAssessments[seaAry.size()]);
		
		// get the subjects from the DB
		dbc.dbConnect(connectString);
		sqle = new SQLEngine(dbc.getConnection(), sSql);
		sqle.doQuery();
		rs = sqle.getResultSet();
		try {


			while(rs.next()){
				Population pop = new Population();
				pop.ID = rs.getInt("SUBJECT_ID");
				pop.Name = rs.getString("NAME");
				pop.Diagnosis = rs.getString("DIAGNOSIS");
				// getFloat and getInt return 0 for SQL NULL, so a null age reads as 0. The same
				// applies to MIN_AGE and MAX_AGE.
				pop.ageOfOnset = rs.getFloat("AGE_OF_ONSET");
				pop.treatmentStatus = rs.getString("TREATMENT_STATUS");
				pop.Total_Subjects = rs.getInt("TOTAL_SUBJECTS");
				pop.handin_type = rs.getString("HANDEDNESS");
				pop.handednessRatio = rs.getString("HANDEDNESS_RATIO");
				pop.Gender = rs.getString("GENDER");
				pop.genderRatio = rs.getString("GENDER_RATIO");
				// Same three-way mapping as OPTIMIZED: 0 gives "No", 1 gives "Yes", any other
				// value gives "Unknown", and NULL reads as 0.
				int sex = rs.getInt("SEX_MATCHED");
				if (sex == 0){
					pop.sexMatchedControls = "No";
				} else if (sex == 1){
					pop.sexMatchedControls = "Yes";
				} else {
					pop.sexMatchedControls  = "Unknown";
				}

				pop.IDC = rs.getString("ICD_CODE");
				pop.durationOfIllness = rs.getString("DURATION_OF_ILLNESS");
				pop.medication = rs.getString("MEDICATION");
				pop.Native_Lang = rs.getString("NATIVE_LANGUAGE");
				pop.Age_From = rs.getInt("MIN_AGE");
				pop.Age_To = rs.getInt("MAX_AGE");
				// AGE_MATCHED follows the same three-way mapping as SEX_MATCHED.
				int age = rs.getInt("AGE_MATCHED");
				if (age == 0){
					pop.ageMatchedControls = "No";
				} else if (age == 1){
					pop.ageMatchedControls = "Yes";
				} else {
					pop.ageMatchedControls = "Unknown";
				}

				pop.Diagnosis_Desc = rs.getString("DESCRIPTION");
				ArrayList<String> ea = new ArrayList<String>();
				ArrayList<ExternalAssessmentWithScores> eaws = new ArrayList<ExternalAssessmentWithScores>();
				String desc = "";
				// Each subject scans every assessment row, so the cost is subjects times
				// assessments. Names and scores go into two parallel arrays at the same index,
				// while desc is overwritten on each match. For example, subject 3 with rows (MMSE,
				// "a") then (CDR, "b") gets assessments [MMSE, CDR] and description "b", the last
				// matching row as returned.
				for(int i = 0; i< exAry.length; i++){
					if(exAry[i].subject_id == pop.ID){
						ExternalAssessmentWithScores tmp = new ExternalAssessmentWithScores();
						String tmpA = exAry[i].assessment;
						tmp.setAssessment(tmpA);
						tmp.setScore(exAry[i].score);
						eaws.add(tmp);
						ea.add(tmpA);
						desc = exAry[i].description;
					}
				}
				pop.setExternalAssessments(ea.toArray(new String[ea.size()]));
				pop.setExternalAssessmentsScores(eaws.toArray(new ExternalAssessmentWithScores[eaws.size()]));
				pop.externalAssessmentsDescription = desc;
				pAry.add(pop);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return pAry.toArray(new Population[pAry.size()]);
	}
	
	/**
	 * Builds sessions in session_id order; the DESCRIPTION column becomes the session Note.
	 */
	private Sessions[] buildSessions(String ssSql)
	{
		ArrayList<Sessions> sAry = new ArrayList<Sessions>();
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), ssSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				Sessions sess = new Sessions();
				sess.ID = rs.getInt("SESSION_ID");
				sess.Name = rs.getString("NAME");
				sess.Note = rs.getString("DESCRIPTION");
				sAry.add(sess);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return sAry.toArray(new Sessions[sAry.size()]);
	}
	
	
	/*
	 * This method also handles fetching:
	 * - context (list of) - str
	 * - population group used (subjects) - obj
	 * - sessions - obj
	 * - vbm
	 * - FunctionalModality
	 * - Location
	 */
	private Experiment[] buildExperiments(String eSql, String ecSql, String esSql, String essSql, String eveaSql, String elSql)
	{
		// The five link tables are each read with their own connection before the experiment query
		// runs; the join to each experiment then happens in memory inside the row loop.
		ArrayList<Experiment> eAry = new ArrayList<Experiment>();
		ExperimentContext[] ecAry = buildExperimentContext(ecSql);
		ExperimentSubject[] esAry = buildExperimentSubject(esSql);
		ExperimentSession[] essAry = buildExperimentSession(essSql);
		ExperimentVbmExternalAssessment[] eveaAry = buildExperimentVbmExternalAssessment(eveaSql);
		ExperimentLocations[] lAry = buildExperimentLocations(elSql);
		
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), eSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				Experiment e = new Experiment();
				// for sub tables
				int pId = rs.getInt("PAPER_ID");
				e.Experiment_ID = rs.getInt("EXPERIMENT_ID");
				e.Name = rs.getString("NAME");
				// Each experiment gets exactly one FunctionalModality, built from the imaging
				// columns of its row.
				e.functional_modalities = new FunctionalModality[1];
				e.functional_modalities[0] = new FunctionalModality();
				e.functional_modalities[0].Modality = rs.getString("IMAGING_MODALITY");
				e.functional_modalities[0].Comments = rs.getString("IMAGING_DESCRIPTION");
				
				e.vbm = new ExperimentVBMAnalysis();
				
				// The match is exact and case-sensitive; any string other than the three listed
				// sets the Unknown flag, so exactly one contrast flag is set per experiment.
				String contrast = rs.getString("CONTRAST");
				if(contrast.equals("CSI")){
					e.vbm.setContrastCsi(true);
				} else if (contrast.equals("Gray Matter")){
					e.vbm.setContrastGrayMatter(true);
				} else if (contrast.equals("White Matter")){
					e.vbm.setContrastWhiteMatter(true);
				} else {
					e.vbm.setContrastUnknown(true);
				}
 
				e.vbm.setThreshold(rs.getString("VBM_THRESHOLD"));
				e.vbm.setThresholding(rs.getString("VBM_THRESHOLDING"));
				e.vbm.setCorrectedForMultipleComparisons(rs.getString("VBM_CORRECTED"));
				e.vbm.setObservedChanges(rs.getString("VBM_OBSERVED_CHANGES"));
				e.vbm.setRoiBasedAnalysis(rs.getString("VBM_ROI_BASED_ANALYSIS"));
				e.vbm.setCoordinates(rs.getString("VBM_COORDINATES"));
				
				// for complex types - context and population groups used
				e.Contexts = getExperimentContexts(ecAry, e.Experiment_ID);
				e.population_groups_used = getExperimentSubjects(esAry, pId, e.Experiment_ID); 
				e.Sessions = getExperimentSessions(essAry, pId, e.Experiment_ID);
				e.vbm.externalAssessment = getExperimentVbmExternalAssessments(eveaAry, e.Experiment_ID);
				e.locations = getExperimentLocations(lAry, e.Experiment_ID);
				eAry.add(e);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return eAry.toArray(new Experiment[eAry.size()]);
	}
	
	/**
	 * Reads every context row of the paper into holders keyed by experiment id, in experiment_id
	 * order.
	 */
	private ExperimentContext[] buildExperimentContext(String ecSql){
		ArrayList<ExperimentContext> ary = new ArrayList<ExperimentContext>();
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), ecSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				ExperimentContext ec = new ExperimentContext();
				ec.experiment_id = rs.getInt("EXPERIMENT_ID");
				ec.context = rs.getString("CONTEXT");
				ary.add(ec);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return ary.toArray(new ExperimentContext[ary.size()]);
	}
	
	/**
	 * Reads the experiment-to-session link rows; only the ids are kept, and names are fetched
	 * later by getExperimentSessions.
	 */
	private ExperimentSession[] buildExperimentSession(String essSql){
		ArrayList<ExperimentSession> ary = new ArrayList<ExperimentSession>();
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), essSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				ExperimentSession es = new ExperimentSession();
				es.experiment_id = rs.getInt("EXPERIMENT_ID");
				es.session_id = rs.getInt("SESSION_ID");
				ary.add(es);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return ary.toArray(new ExperimentSession[ary.size()]);
	}
		
	/**
	 * Reads the experiment-to-subject link rows; only the ids are kept, and names are fetched
	 * later by getExperimentSubjects.
	 */
	private ExperimentSubject[] buildExperimentSubject(String sql){
		ArrayList<ExperimentSubject> ary = new ArrayList<ExperimentSubject>();
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				ExperimentSubject es = new ExperimentSubject();
				es.experiment_id = rs.getInt("EXPERIMENT_ID");
				es.subject_id = rs.getInt("SUBJECT_ID");
				ary.add(es);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return ary.toArray(new ExperimentSubject[ary.size()]);
	}
	
	/**
	 * Reads the external assessment names attached to each experiment's VBM analysis.
	 */
	private ExperimentVbmExternalAssessment[] buildExperimentVbmExternalAssessment(String eveaSql){
		ArrayList<ExperimentVbmExternalAssessment> ary = new ArrayList<ExperimentVbmExternalAssessment>();
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), eveaSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				ExperimentVbmExternalAssessment ec = new ExperimentVbmExternalAssessment();
				ec.experiment_id = rs.getInt("EXPERIMENT_ID");
				ec.assessment = rs.getString("EXTERNAL_ASSESSMENT");
				ary.add(ec);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return ary.toArray(new ExperimentVbmExternalAssessment[ary.size()]);
	}
	
	/**
	 * Each row becomes a Locations with a three-element x, y, z coordinate array; getFloat reads a
	 * NULL coordinate as 0.0. The holder keeps the experiment id beside the Locations so
	 * getExperimentLocations can filter on it.
	 */
	private ExperimentLocations[] buildExperimentLocations(String elSql){
		ArrayList<ExperimentLocations> ary = new ArrayList<ExperimentLocations>();
		DBConnection dbc = new DBConnection();
		dbc.dbConnect(connectString);
		SQLEngine sqle = new SQLEngine(dbc.getConnection(), elSql);
		sqle.doQuery();
		ResultSet rs = sqle.getResultSet();
		try {
			while(rs.next()){
				ExperimentLocations eLoc = new ExperimentLocations();
				Locations loc = new Locations();
				eLoc.experiment_id = rs.getInt("EXPERIMENT_ID");
				loc.Location_ID = rs.getInt("LOCATION_ID");
				// The index order 0, 1, 2 stands for x, y, z.
				loc.Coordinates = new float[3];
				loc.Coordinates[0] = rs.getFloat("X_COORDINATE"); 
				loc.Coordinates[1] = rs.getFloat("Y_COORDINATE"); 
				loc.Coordinates[2] = rs.getFloat("Z_COORDINATE");
				loc.Publ_SPI_Val = rs.getString("SPI_VALUE");
				loc.SPI_Unit = rs.getString("SPI_UNIT");
				loc.Extend = rs.getString("EXTENT");
				eLoc.loc = loc;
				ary.add(eLoc);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		sqle.doClose();
		dbc.closeConnection();
		return ary.toArray(new ExperimentLocations[ary.size()]);
	}
	
	/**
	 * Filters the preloaded context rows to one experiment, keeping their query order; it returns
	 * an empty array when none match.
	 */
	private String[] getExperimentContexts(ExperimentContext[] ecAry, int id){
		ArrayList<String> cAry = new ArrayList<String>();
		for(int i = 0; i< ecAry.length; i++){
			if(ecAry[i].experiment_id == id){
				cAry.add(ecAry[i].context);
			}
		}
		return cAry.toArray(new String[cAry.size()]);
	}

	/**
	 * For each link row of this experiment, opens a new connection and queries the subject's name,
	 * so two linked subjects cost two connections. A subject id with no matching subjects row adds
	 * nothing, so the result can be shorter than the number of link rows.
	 */
	private String[] getExperimentSubjects(ExperimentSubject[] esAry, int pid, int eid){
		
		String sql = "";
		ArrayList<String> sAry = new ArrayList<String>();
		for(int i = 0; i< esAry.length; i++){
			if(esAry[i].experiment_id == eid){
				sql = "select name from subjects where paper_id = " + pid + 
					" and subject_id = " + esAry[i].subject_id;
				DBConnection dbc = new DBConnection();
				dbc.dbConnect(connectString);
				SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
				sqle.doQuery();
				ResultSet rs = sqle.getResultSet();
				try {
					while(rs.next()){
						sAry.add(rs.getString("NAME"));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				sqle.doClose();
				dbc.closeConnection();
			}
		}
		return sAry.toArray(new String[sAry.size()]);
	}
	
	/**
	 * Same per-row lookup as getExperimentSubjects, but against the sessions table and using
	 * session_id.
	 */
	private String[] getExperimentSessions(ExperimentSession[] essAry, int id, int eid){
		String sql = "";
		ArrayList<String> sAry = new ArrayList<String>();
		for(int i = 0; i< essAry.length; i++){
			if(essAry[i].experiment_id == eid){
				sql = "select name from sessions where paper_id = " + id + 
					" and session_id = " + essAry[i].session_id;
				DBConnection dbc = new DBConnection();
				dbc.dbConnect(connectString);
				SQLEngine sqle = new SQLEngine(dbc.getConnection(), sql);
				sqle.doQuery();
				ResultSet rs = sqle.getResultSet();
				try {
					while(rs.next()){
						sAry.add(rs.getString("NAME"));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				sqle.doClose();
				dbc.closeConnection();
			}
		}
		return sAry.toArray(new String[sAry.size()]);
	}
	
	/**
	 * Collects the assessment names for one experiment, in the order the link query returned them.
	 */
	private String[] getExperimentVbmExternalAssessments(ExperimentVbmExternalAssessment[] eveaAry, int id){
		ArrayList<String> ary = new ArrayList<String>();
		for(int i = 0; i< eveaAry.length; i++){
			if(eveaAry[i].experiment_id == id){
				ary.add(eveaAry[i].assessment);
			}
		}
		return ary.toArray(new String[ary.size()]);
	}
	
	/**
	 * Returns the Locations objects themselves, not copies, in location_id order within the
	 * experiment.
	 */
	private Locations[] getExperimentLocations(ExperimentLocations[] lAry, int id){
		ArrayList<Locations> ary = new ArrayList<Locations>();
		for(int i = 0; i< lAry.length; i++){
			if(lAry[i].experiment_id == id){
				ary.add(lAry[i].loc);
			}
		}
		return ary.toArray(new Locations[ary.size()]);
	}
	
	
	// helper inner classes for collecting the database table data
	class ExternalAssessments {
		/**
		 * Holds one subject_external_assessments row until buildSubjects matches it to a subject
		 * by subject_id.
		 */
		public ExternalAssessments(){}
		
		public int subject_id;
		public String assessment;
		public String description;
		public String score;
	}
	
	
	// inner classes are defined here since they are only used in this class
	class ExperimentContext {
		/**
		 * Holds one experiment_context row; several rows per experiment give several context
		 * strings.
		 */
		public ExperimentContext(){}
		public int experiment_id;
		public String context;
	}
	
	class ExperimentSession {
		public ExperimentSession(){}
		public int experiment_id;
		public int session_id;
	}
	
	class ExperimentSubject {
		public ExperimentSubject(){}
		public int experiment_id;
		public int subject_id;
	}
	
	class ExperimentVbmExternalAssessment {
		public ExperimentVbmExternalAssessment(){}
		public int experiment_id;
		public String assessment;
	}
	
	class ExperimentLocations {
		/**
		 * Holds one experiment_locations row, split into the experiment id used for matching and
		 * the Locations object that is handed to the Experiment.
		 */
		public ExperimentLocations(){}
		int experiment_id;
		Locations loc;
	}
}
