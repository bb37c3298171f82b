package org.vallavik.paperio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.TreeSet;

import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.OracleSqlPrep;
import org.vallavik.paperio.sql.RelationalInsert;
import org.vallavik.paperio.sql.SQLEngine;
import org.vallavik.scribe.ICDCodeLookup;
import org.renvarel.Database;
import org.renvarel.TDLabel;
import org.renvarel.TranslateToRenvarel88;
import org.w3c.dom.Document;

public class VBMInsert {
	
	/** Production VBM database */
	static int PROD_VBM_DB = 4;
	/** Development VBM database */
	static int DEV_VBM_DB = 5;
	/** TACC VBM database */
	static int TACC_VBM_DB = 6;
	/** VBM schema database */
	static int PROD_VBM_SCHEMA_DB = 8;
	private Database tdDatabase = new Database();
	private static Connection c;
	private int pid;
	private static Paper local_paper;
	private boolean errorFlag;
	private static boolean fileNotFound = false;
	private static boolean checkForDup = false;
	static boolean debug = false;
	static int connectToDB;
	static int version;
	
	/**
	 * Defines which database instance will be used
	 * @param dbc - the database instance
	 */
	private void setDBConnection(int dbc){
		connectToDB = dbc;
	}
	/**
	 * This method displays the files in the file list
	 */
	private void displayFileList(String[] l){
		for (int i = 0; i < l.length; i++){
			System.out.println("\t" + l[i]);
		}
	}
	/**
	 * This is for database rollbacks
	 */
	private void rollbackPaper(){
		try{
			c.rollback();
			System.out.println("\nThe rollback was successful.  *** The paper was not inserted into the database.***\n\n");
		} catch (SQLException se){
			System.out.println("\nError performing rollback - contact the dba!\n\n");
			se.printStackTrace();
		}
	}
	/**
	 * This is for database commits
	 */
	private void commitPaper(){
		try{
			if (c != null){
				c.commit();
				System.out.println("\nThe paper is now permanently in the database.  To delete it, you need to contact the dba\n\n");
				c.close();
			} else {
				System.out.println("There is nothing to commit.\n");
			}
		} catch (SQLException se){
			System.out.println("\nError performing commit - contact the dba!\n\n");
			se.printStackTrace();
		}
	}
	private void loadPaper(String p, String fn){
		local_paper = PaperToHashtable.readPaperFromFile(p + "/" + fn);
		if (local_paper == null ){
			fileNotFound = true;
		} else {
			fileNotFound = false;
		}
	}
	private void setPid(int p){
		pid = p;
	}
	/**
	 * Validation check to see if the database connection is open.
	 */
	private boolean checkDBConnection(){
		boolean isOpen = true;
		try {
			if (c == null || c.isClosed()){
				System.err.println("connection is null or closed!");
				DBConnection conn = new DBConnection();
				Properties prop = new Properties();
				prop.put("SetBigStringTryClob", "true");
				conn.setProperties(prop);
				if (connectToDB == PROD_VBM_DB){
					conn.connectToVBM();
				} else if (connectToDB == TACC_VBM_DB){
					conn.connectToTaccVbm();
				} else if (connectToDB == DEV_VBM_DB){
					conn.connectToDevVbm();
				} else if (connectToDB == PROD_VBM_SCHEMA_DB){
					conn.connectToVBMSchema();
				}
				c = conn.getConnection();
				if (c != null){
					DatabaseMetaData metaData = c.getMetaData();
					String cs = metaData.getURL();
					System.err.println(cs);
					c.setAutoCommit(false);
					isOpen = true;
				} else {
					System.err.println("Connection could NOT be opened!");
					System.err.println(conn.error);
					isOpen = false;
				} 
			} else {
				System.err.println("connection is open");
			}
		} catch (SQLException se){
			se.getStackTrace();
			System.out.println("Couldn't determine if the database is open\n");
			isOpen = false;
		}
		return isOpen;
	}
	private boolean checkForUniqueMNumber(){
		boolean isUnique = true;
		String sql = "";

		if (checkDBConnection()){
			// A missing id is reported but still counts as unique.
			if (pid <= 0){
				System.out.println("The loaded paper doesn't have a Manuscript Id.\nPlease correct this error.\n");
				return true;
			}
			sql = "select paper_id from papers where paper_id = " + pid;
			try {
				if (checkDBConnection()){
					SQLEngine q = new SQLEngine(c,sql);
					q.doQuery();
					if (q.nextResult()){
						isUnique = false;
					}
				} else {
					System.out.println("Couldn't connect to the database.\n\n");
				}
			} catch (SQLException se){
				System.out.println("There was an error in the SQL query: " + sql + ".\n\n");
			}
		}
		return isUnique;
	}
	private boolean checkDBForDuplicates(){
		boolean isDup = false;
		String sql = "";
		if (checkDBConnection()){
			System.out.println("db connection is open");
			if (local_paper != null){
				// Missing journal, year or authors is reported as a duplicate so the paper is not
				// inserted.
				if (local_paper.journal == null || local_paper.Year == null || local_paper.authors == null){
					System.out.println("Current loaded paper doesn't have the fields required to check for duplicates (journal, year, first author).\n");
					return true;
				}
				sql = "select p.title, p.journal, p.year, p.authors from papers p, table(p.authors) a where p.journal = '" + fixSingleQuotes(local_paper.journal) + "' and p.year = '" + fixSingleQuotes(local_paper.Year) + "' and a.column_value = '" + fixSingleQuotes(local_paper.authors[0]) + "'" ;					
			}
			try {
				SQLEngine q = new SQLEngine(c,sql);
				q.doQuery();
				if (q.nextResult()){
					String t = q.getResultString("TITLE");
					Array a = q.getResultArray("AUTHORS");
					String[] a1 = (String[])a.getArray();
					System.out.println("t = " + t);
					System.out.println("local_paper.title = " + local_paper.title);
					// A row counts as a duplicate only when its first author and title both match
					// exactly; only the first row returned is compared.
					if (a1[0].equals(local_paper.authors[0]) && t.equals(local_paper.title)){
						isDup = true;
					} else {
						isDup = false;
					}
				} 
				q.closeStatement();
			} catch (SQLException se){
				System.out.println("There was an error in the SQL query: " + sql + ".\n\n");
			}
		}
		return isDup;
	}
	private boolean checkInput(String s){
		boolean ok = true;
		String prefix = "";
		String slash = "";
		String firstDigitPair = "";
		String secondDigitPair = "";
		
		// Accepted form is "BDJ/" then two digits, a slash and one or more digits; strings of 7
		// characters or fewer are rejected before substring can fail.
		if (s.length() <= 7){
			ok = false;
		} else {
			prefix = s.substring(0,4);
			slash = s.substring(6,7);
			firstDigitPair = s.substring(4,6);
			secondDigitPair = s.substring(7);
		
			if (!prefix.equals("BDJ/")){
				ok = false;
			}
		}
		return (ok && isSlash(slash) && isDigit(firstDigitPair) && isDigit(secondDigitPair));
	}
	private boolean isSlash(String s){
		if (s.equals("/")){
			return true;
		} else {
			return false;
		}
	}
	private boolean isDigit(String s){
		char[] charArray = s.toCharArray();
		for (int i = 0; i < charArray.length; i++){
			if (!Character.isDigit(charArray[i])){
				return false;
			}
		}
		return true;
	}
	/**
	 * The digits after the second slash are padded on the left to four and joined to the two-digit
	 * pair, for example "BDJ/07/12" gives 70012.
	 */
	private int convertMNumberToInt(String s){
		Integer newDigit = -1;
		String firstDigitPair = s.substring(4,6);
		String secondDigitPair = s.substring(7);
		int numberLength = secondDigitPair.length();
		if (numberLength == 4){
			newDigit = Integer.valueOf(firstDigitPair + secondDigitPair);
		} else if (numberLength == 3){
			newDigit = Integer.valueOf(firstDigitPair + "0" + secondDigitPair);
		} else if (numberLength == 2){
			newDigit = Integer.valueOf(firstDigitPair + "00" + secondDigitPair);
		} else if (numberLength == 1){
			newDigit = Integer.valueOf(firstDigitPair + "000" + secondDigitPair);
		}
		return newDigit;
	}
	public void setErrorFlag(boolean b){
		errorFlag = b;
	}
	/**
	 * Builds every insert statement for one paper in an order where parent rows come before child
	 * rows: citation first, then authors, subjects and their children, sessions, analysis, and
	 * finally experiments with their child tables.
	 */
	private String[] createSql(Paper p){
		// The paper takes the id set by setPid, so every generated row uses the same PAPER_ID.
		p.paper_id = pid;
			
		// The following is to set the errorFlag to false - it may have been
		// set true in a previous insert.
		errorFlag = false;
			
		ArrayList<String> sqls = new ArrayList<String>();
		ArrayList<String> vars = new ArrayList<String>();
		ArrayList<String> vals = new ArrayList<String>();
			
		/******************************************
		 * 	Table VBM.CITATION
		 *****************************************/
		
		vars.add("PAPER_ID");
		vals.add(Integer.valueOf(p.paper_id).toString());
			
		if (p.title != null && !(p.title.equals(""))){
			vars.add("TITLE");
			vals.add(makeVarchar2(p.title));
		}
			
		if (p.journal != null && !(p.journal.equals(""))){
			vars.add("JOURNAL");
			vals.add(makeVarchar2(p.journal));
		}
			
		// The citation date is written only when both month and year are present.
		if ((p.Month != null && !p.Month.equals("")) && 
			(p.Year != null && !p.Year.equals(""))){
			vars.add("CITATION_DATE");
			OracleSqlPrep osp = new OracleSqlPrep();
			// The citation date is combination of two fields: month & year.  Need to convert these into a sql
			// string formatted variable.  Have to use Oracle's method for determining dates.
			vals.add(osp.createToDate(p.Month, p.Year));
		}

		// Only the first lab is stored as the institution.
		if (p.Lab != null && p.Lab.length > 0 && !p.Lab[0].equals("")){
			vars.add("INSTITUTION");
			vals.add(makeVarchar2(p.Lab[0]));
		}
			
		if (p.City != null && !p.City.equals("")){
			vars.add("CITY");
			vals.add(makeVarchar2(p.City));
		}
			
		if (p.Country != null && !p.Country.equals("")){
			vars.add("COUNTRY");
			vals.add(makeVarchar2(p.Country));
		}
		
		if (p.Medline_number != null && !p.Medline_number.equals("")){
			vars.add("MEDLINE_NUM");
			vals.add(makeVarchar2(p.Medline_number));
		}
		
		if (p.volume != null && !p.volume.equals("")){
			vars.add("VOLUME");
			vals.add(makeVarchar2(p.volume));
		}
		
		if (p.page_from != null && !p.page_from.equals("")){
			vars.add("PAGE_FROM");
			vals.add(makeVarchar2(p.page_from));
		}
		
		if (p.page_to != null && !p.page_to.equals("")){
			vars.add("PAGE_TO");
			vals.add(makeVarchar2(p.page_to));
		}
		
		if (p.doi != null && !p.doi.contentEquals("")){
			vars.add("DOI");
			vals.add(makeVarchar2(p.doi));
		}
		
		// make arrays out of vars & vals to pass to RelationalInsert object
		String[] varAry = vars.toArray(new String[vars.size()]);
		String[] valAry = vals.toArray(new String[vals.size()]);
		RelationalInsert ri = new RelationalInsert("CITATION",varAry,valAry);
			
		sqls.add(ri.generateInsertSql());
			
		/******************************************
		 * 	Table VBM.KEYWORDS
		 *****************************************/
		
		if (p.keywords != null){
			for (int i = 0; i < p.keywords.length; i++){
				vars.clear();
				vals.clear();
				vars.add("PAPER_ID");
				vals.add(Integer.valueOf(p.paper_id).toString());
					
				vars.add("KEYWORD");
				vals.add(makeVarchar2(p.keywords[i]));
					
				vars.add("KEYWORD_ORDER");
				// Order columns are 1-based, so the first keyword or author gets order 1.
				vals.add(Integer.valueOf(i+1).toString());
					
				varAry = vars.toArray(new String[vars.size()]);
				valAry = vals.toArray(new String[vals.size()]);
				ri = new RelationalInsert("KEYWORDS",varAry,valAry);
				sqls.add(ri.generateInsertSql());
			}
		}
			
		/******************************************
		 * 	Table VBM.AUTHORS
		 *****************************************/
			
		for (int i = 0; i < p.authors.length; i++) {				
			vars.clear();
			vals.clear();
			vars.add("PAPER_ID");
			vals.add(Integer.valueOf(p.paper_id).toString());
					
			vars.add("AUTHOR_NAME");
			vals.add(makeVarchar2(p.authors[i]));
					
			vars.add("AUTHOR_ORDER");
			vals.add(Integer.valueOf(i+1).toString());
						
			varAry = vars.toArray(new String[vars.size()]);
			valAry = vals.toArray(new String[vals.size()]);
			ri = new RelationalInsert("AUTHORS",varAry,valAry);
			sqls.add(ri.generateInsertSql());
		}
			
		/******************************************
		 * 	Table VBM.SUBMITTER
		 *****************************************/
			
		vars.clear();
		vals.clear();
		vars.add("PAPER_ID");
		vals.add(Integer.valueOf(p.paper_id).toString());
				
		if (p.submiter.isAuthor){
			vars.add("ISAUTHOR");
			vals.add("1");					
		} else {
			vars.add("ISAUTHOR");
			vals.add("0");
		}
		
		
		if (p.submiter.Coder_Name != null && !p.submiter.Coder_Name.equals("")){
			vars.add("SUB_NAME");
			vals.add(makeVarchar2(p.submiter.Coder_Name));
		}
			
		if (p.submiter.Coder_Email != null && !p.submiter.Coder_Email.equals("")){
			vars.add("EMAIL");
			vals.add(makeVarchar2(p.submiter.Coder_Email));
		}
			
		if (p.submiter.Coder_Address != null && !p.submiter.Coder_Address.equals("")){
			vars.add("SUB_ADDRESS");
			vals.add(makeVarchar2(p.submiter.Coder_Address));
		}
			
		if (p.submiter.Coder_Phone != null && !p.submiter.Coder_Phone.equals("")){
			vars.add("PHONE");
			vals.add(makeVarchar2(p.submiter.Coder_Phone));
		}
		
		if (p.submiter.coderType != null && !p.submiter.coderType.equals("")){
			vars.add("SUB_TYPE");
			vals.add(makeVarchar2(p.submiter.coderType));
		}
					
		varAry = vars.toArray(new String[vars.size()]);
		valAry = vals.toArray(new String[vals.size()]);
		ri = new RelationalInsert("SUBMITTER",varAry,valAry);
		sqls.add(ri.generateInsertSql());
	
		
		/******************************************
		 * 	Table VBM.ABSTRACT
		 *****************************************/
			
		vars.clear();
		vals.clear();
		vars.add("PAPER_ID");
		vals.add(Integer.valueOf(p.paper_id).toString());
			
		if (p.abstractBody != null && !p.abstractBody.equals("")){
			vars.add("ABSTRACT");
			vals.add(makeVarchar2(p.abstractBody));
		}				
			
		varAry = vars.toArray(new String[vars.size()]);
		valAry = vals.toArray(new String[vals.size()]);
		ri = new RelationalInsert("ABSTRACT",varAry,valAry);
		sqls.add(ri.generateInsertSql());
			
		
		/******************************************
		 * 	Table VBM.SUBJECTS
		 *****************************************/
			
		for (int i = 0; i < p.population.length; i++){
			// Subject ids are 1-based positions in the population array; later tables refer back
			// to groups by this number.
			int subject_id = i + 1;
			System.err.println("SUBJECT GROUP[" + subject_id + "]");
			System.err.println("Has " + p.population.length + " subject groups.");
			vars.clear();
			vals.clear();
			vars.add("PAPER_ID");
			vals.add(Integer.valueOf(p.paper_id).toString());
				
			vars.add("SUBJECT_ID");
			vals.add(Integer.valueOf(subject_id).toString());
				
			if (p.population[i].Name != null && !p.population[i].Name.equals("")){
				vars.add("NAME");
				vals.add(makeVarchar2(p.population[i].Name));
			}
			if (p.population[i].Diagnosis != null && !p.population[i].Diagnosis.equals("")){
				vars.add("DIAGNOSIS");
				vals.add(makeVarchar2(p.population[i].Diagnosis));
			} 
				
			// Age of onset, total subjects and the age bounds are always written, even when the
			// paper leaves them at their default values.
			vars.add("AGE_OF_ONSET");
			vals.add("" + p.population[i].ageOfOnset);
			
			if (p.population[i].treatmentStatus != null && !p.population[i].treatmentStatus.equals("")){
				vars.add("TREATMENT_STATUS");
				vals.add(makeVarchar2(p.population[i].treatmentStatus));
			}
			
			vars.add("TOTAL_SUBJECTS");
			vals.add(Integer.valueOf(p.population[i].Total_Subjects).toString());
				
			if (p.population[i].handin_type != null && !p.population[i].handin_type.equals("")){
				vars.add("HANDEDNESS");
				vals.add(makeVarchar2(p.population[i].handin_type));
			}
			
			if (p.population[i].handednessRatio != null && !p.population[i].handednessRatio.equals("")){
				vars.add("HANDEDNESS_RATIO");
				vals.add(makeVarchar2(p.population[i].handednessRatio));
			}
			
			if (p.population[i].Gender != null && !p.population[i].Gender.equals("")){
				vars.add("GENDER");
				vals.add(makeVarchar2(p.population[i].Gender));
			}
			
			if (p.population[i].genderRatio != null && !p.population[i].genderRatio.equals("")){
				vars.add("GENDER_RATIO");
				vals.add(makeVarchar2(p.population[i].genderRatio));
			}
			
			if (p.population[i].sexMatchedControls != null && !p.population[i].sexMatchedControls.equals("")){
				vars.add("SEX_MATCHED");
				// Only the exact text "No" maps to 0; any other non-empty answer is stored as 1.
				if (p.population[i].sexMatchedControls.equals("No")){
					vals.add(Integer.valueOf(0).toString());
				} else {
					vals.add(Integer.valueOf(1).toString());
				}
			}
			
			if (p.population[i].IDC != null && !p.population[i].IDC.equals("")){
				vars.add("ICD_CODE");
				vals.add(makeVarchar2(p.population[i].IDC));
			}
			
			if (p.population[i].durationOfIllness != null && !p.population[i].durationOfIllness.equals("")){
				vars.add("DURATION_OF_ILLNESS");
				vals.add(makeVarchar2(p.population[i].durationOfIllness));
			}
			
			if (p.population[i].medication != null && !p.population[i].medication.equals("")){
				vars.add("MEDICATION");
				vals.add(makeVarchar2(p.population[i].medication));
			}
			
			if (p.population[i].Native_Lang != null && !p.population[i].Native_Lang.equals("")){
				vars.add("NATIVE_LANGUAGE");
				vals.add(makeVarchar2(p.population[i].Native_Lang));
			} 
				
			vars.add("MIN_AGE");
			vals.add(Integer.valueOf(p.population[i].Age_From).toString());
				
			vars.add("MAX_AGE");
			vals.add(Integer.valueOf(p.population[i].Age_To).toString());
			
			vars.add("MEAN_AGE");
			vals.add("" + p.population[i].Mean_Age);
			
			if (p.population[i].ageMatchedControls != null && !p.population[i].ageMatchedControls.equals("")){
				vars.add("AGE_MATCHED");
				if (p.population[i].ageMatchedControls.equals("No")){
					vals.add(Integer.valueOf(0).toString());
				} else {
					vals.add(Integer.valueOf(1).toString());
				}
			}
			
			if (p.population[i].Diagnosis_Desc != null && !p.population[i].Diagnosis_Desc.equals("")){
				vars.add("DESCRIPTION");
				vals.add(makeVarchar2(p.population[i].Diagnosis_Desc));
			}
				
			varAry = vars.toArray(new String[vars.size()]);
			valAry = vals.toArray(new String[vals.size()]);
			ri = new RelationalInsert("SUBJECTS",varAry, valAry);
			String sql1 = ri.generateInsertSql();
			System.err.println("sql1 = " + sql1);
			sqls.add(sql1);
					
			
			/******************************************
			 * 	Table VBM.SUBJECT_DIAGNOSES
			 *****************************************/
			
			if (p.population[i].diagnoses != null){
				for (int ds = 0; ds < p.population[i].diagnoses.length; ds++){
					int diagnosis_id = ds + 1;
					System.err.println("DIAGNOSIS[" + diagnosis_id + "]");
					vars.clear();
					vals.clear();
					vars.add("PAPER_ID");
					vals.add(Integer.valueOf(p.paper_id).toString());
						
					vars.add("SUBJECT_ID");
					vals.add(Integer.valueOf(subject_id).toString());
					
					vars.add("DIAGNOSIS_ID");
					vals.add(Integer.valueOf(diagnosis_id).toString());
					
					vars.add("DIAGNOSIS");
					vals.add(makeVarchar2(p.population[i].diagnoses[ds]));
						
					varAry = vars.toArray(new String[vars.size()]);
					valAry = vals.toArray(new String[vals.size()]);
					ri = new RelationalInsert("SUBJECT_DIAGNOSES",varAry, valAry);
					String sql2 = ri.generateInsertSql();
					System.err.println("sql2 = " + sql2);
					sqls.add(sql2);
					
					
					/*******************************************
					 * 	Table VBM.SUBJECT_DIAGNOSIS_ICD
					 *******************************************/
					if (p.population[i].icdGeneralCode != null && p.population[i].icdGeneralCode.length > 0){
						System.err.println("ICD_GENERAL_CODE");
						for (int dic = 0; dic < p.population[i].icdGeneralCode.length; dic++){
							System.err.println("ICD_CODE[" + dic + "] - " + p.population[i].icdGeneralCode[dic]);
							vars.clear();
							vals.clear();
							vars.clear();
							vals.clear();
							vars.add("PAPER_ID");
							vals.add(Integer.valueOf(p.paper_id).toString());
					
							vars.add("SUBJECT_ID");
							vals.add(Integer.valueOf(subject_id).toString());
						
							vars.add("DIAGNOSIS_ID");
							vals.add(Integer.valueOf(diagnosis_id).toString());
							
							vars.add("ICD_CODE_ID");
							// These code ids start at 0, while subject and diagnosis ids start at
							// 1.
							vals.add(Integer.valueOf(dic).toString());
							
							vars.add("ICD_CODE");
							vals.add(makeVarchar2(p.population[i].icdGeneralCode[dic]));
							
							// A blank description falls through to the ICD lookup; the second
							// condition cannot be true when the first is false, so only null or ""
							// reaches the lookup.
							if ((p.population[i].icdGeneralDescription[dic] != null) && (!p.population[i].icdGeneralDescription[dic].equals("") || p.population[i].icdGeneralDescription[dic].length() <= 0)){
								vars.add("ICD_DESCRIPTION");
								vals.add(makeVarchar2(p.population[i].icdGeneralDescription[dic]));
							} else {
								ICDCodeLookup icdl = new ICDCodeLookup(false);
								String desc = icdl.getSpecificDescriptionByCode(p.population[i].icdGeneralCode[dic]);
								if (desc != null && !desc.equals("")){
									vars.add("ICD_DESCRIPTION");
									vals.add(makeVarchar2(desc));
								} else {
									System.err.println("Error: Unable to find description for icd code, " + p.population[i].icdGeneralCode[dic]);
								}
							}
								
							varAry = vars.toArray(new String[vars.size()]);
							valAry = vals.toArray(new String[vals.size()]);
							ri = new RelationalInsert("SUBJECT_DIAGNOSIS_ICD", varAry, valAry);
							String sql3 = ri.generateInsertSql();
							System.err.println("sql3 = " + sql3);
							sqls.add(sql3);
							
						}
					} else {
						System.err.println("ICD_GENERAL_CODE LOOK UP");
						ICDCodeLookup icdl = new ICDCodeLookup(false);
						// With no general codes on the group, the codes are looked up from each
						// diagnosis text and stored under the column ICD_ID instead of
						// ICD_CODE_ID.
						String[] codes = icdl.getSpecificCodes(p.population[i].diagnoses[ds]);
						if (codes != null){
							for (int ci = 0; ci < codes.length; ci++){
								vars.clear();
								vals.clear();
								vars.add("PAPER_ID");
								vals.add(Integer.valueOf(p.paper_id).toString());
								
								vars.add("SUBJECT_ID");
								vals.add(Integer.valueOf(subject_id).toString());
								
								vars.add("DIAGNOSIS_ID");
								vals.add(Integer.valueOf(diagnosis_id).toString());
								
								vars.add("ICD_ID");
								vals.add(Integer.valueOf(ci).toString());
								
								vars.add("ICD_CODE");
								vals.add(makeVarchar2(codes[ci]));
								
								String desc = icdl.getSpecificDescriptionByCode(codes[ci]);
								if (!desc.equals("")){
									vars.add("ICD_DESCRIPTION");
									vals.add(makeVarchar2(desc));
								}
								
								varAry = vars.toArray(new String[vars.size()]);
								valAry = vals.toArray(new String[vals.size()]);
								ri = new RelationalInsert("SUBJECT_DIAGNOSIS_ICD", varAry, valAry);
								String sql4 = ri.generateInsertSql();
								System.err.println("sql4 = " + sql4);
								sqls.add(sql4);
							}
						}
					}
				}
			}
			
			/*******************************************
			 * 	Table VBM.SUBJECT_EXTERNAL_ASSESSMENTS
			 *******************************************/
						
			String[] ea = p.population[i].getExternalAssessments();
			ExternalAssessmentWithScores[] eaws = p.population[i].getExternalAssessmentsScores();
			
			// Scored assessments take priority over the plain list; when both are absent or empty
			// a single "None" row is still written for the group.
			if (ea != null || eaws != null){
				if (eaws != null && eaws.length > 0){
					
					System.err.println("EXTERNAL_ASSESSMENT_WITH_SCORES ARRAY EXISTS!");
					for (int j = 0; j < eaws.length; j++){
						
						System.err.println("EXTERNAL_ASSESSMENT[" + (j+1) + "] - " + eaws[j].getAssessment());
						vars.clear();
						vals.clear();
						vars.add("PAPER_ID");
						vals.add(Integer.valueOf(p.paper_id).toString());
						
						vars.add("SUBJECT_ID");
						vals.add(Integer.valueOf(subject_id).toString());
						
						String a = eaws[j].getAssessment();
						String s = eaws[j].getScore();
						
						if (a != null && !a.equals("")){
							vars.add("ASSESSMENT");
							vals.add(makeVarchar2(a));
						} else {
							vars.add("ASSESSMENT");
							vals.add(makeVarchar2("None"));						
						}
						
						if (s != null && !s.equals("")){
							vars.add("SCORE");
							vals.add(makeVarchar2(s));
						}
						
						if (p.population[i].externalAssessmentsDescription != null && !p.population[i].externalAssessmentsDescription.equals("")){
							vars.add("DESCRIPTION");
							vals.add(makeVarchar2(p.population[i].externalAssessmentsDescription));
						}
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("SUBJECT_EXTERNAL_ASSESSMENTS",varAry, valAry);
						String sql5 = ri.generateInsertSql();
						System.err.println("sql5 = " + sql5);
						sqls.add(sql5);
					}
				} else if (ea != null && ea.length > 0){
					System.err.println("EXTERNAL_ASSESSMENT OLD ARRAY EXISTS!");
					for (int j = 0; j < ea.length; j++){
						vars.clear();
						vals.clear();
						vars.add("PAPER_ID");
						vals.add(Integer.valueOf(p.paper_id).toString());
						
						vars.add("SUBJECT_ID");
						vals.add(Integer.valueOf(subject_id).toString());

						if (ea[j] != null && !ea[j].equals("")){
							vars.add("ASSESSMENT");
							vals.add(makeVarchar2(ea[j]));
						} else {
							vars.add("ASSESSMENT");
							vals.add(makeVarchar2("None"));						
						}
						
						if (p.population[i].externalAssessmentsDescription != null && !p.population[i].externalAssessmentsDescription.equals("")){
							vars.add("DESCRIPTION");
							vals.add(makeVarchar2(p.population[i].externalAssessmentsDescription));
						} 
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("SUBJECT_EXTERNAL_ASSESSMENTS",varAry, valAry);
						String sql6 = ri.generateInsertSql();
						System.err.println("sql6 = " + sql6);
						sqls.add(sql6);
					}
				} else {
					System.err.println("EXTERNAL_ASSESSMENT OLD ARRAY IS NULL!");
					vars.clear();
					vals.clear();
					
					vars.add("PAPER_ID");
					vals.add(Integer.valueOf(p.paper_id).toString());
							
					vars.add("SUBJECT_ID");
					vals.add(Integer.valueOf(subject_id).toString());
					
					vars.add("ASSESSMENT");
					vals.add(makeVarchar2("None"));
	
					varAry = vars.toArray(new String[vars.size()]);
					valAry = vals.toArray(new String[vals.size()]);
					ri = new RelationalInsert("SUBJECT_EXTERNAL_ASSESSMENTS",varAry, valAry);
					String sql7 = ri.generateInsertSql();
					System.err.println("sql7 = " + sql7);
					sqls.add(sql7);
				}
				System.err.println("END OF EXTERNAL ASESSMENT");
			}
			
			/*******************************************
			 * 	Table VBM.SUBJECT_AGE_CLASSIFICATION
			 *******************************************/
			
			boolean[] acb = p.population[i].getAgeClassificationArray();
			// Class ids count only the classifications that are set, so they run 1, 2, 3 with no
			// gaps even when array entries are skipped.
			int classId = 1;
			for (int ac = 0; ac < acb.length; ac++){
				if (acb[ac]){
					System.err.println("AGE_CLASSIFICATION[" + classId + "] - " + acb[ac]);
					vars.clear();
					vals.clear();
					vars.add("PAPER_ID");
					vals.add(Integer.valueOf(p.paper_id).toString());
						
					vars.add("SUBJECT_ID");
					vals.add(Integer.valueOf(subject_id).toString());
					
					vars.add("CLASS_ID");
					vals.add(Integer.valueOf(classId++).toString());
					
					vars.add("DESCRIPTION");
					vals.add(makeVarchar2(Population.getAgeClassString(ac)));
						
					varAry = vars.toArray(new String[vars.size()]);
					valAry = vals.toArray(new String[vals.size()]);
					ri = new RelationalInsert("SUBJECT_AGE_CLASSIFICATION",varAry,valAry);
					String sql8 = ri.generateInsertSql();
					System.err.println("sql8 = " + sql8);
					sqls.add(sql8);
				}
				System.err.println("END OF AGE CLASSIFICATION");
			}
			System.err.println("END of SUBJECT GROUP");
		}
		
		/******************************************
		 * 	Table VBM.SESSIONS
		 *****************************************/
			
		if (p.sessions != null){
			for (int i = 0; i < p.sessions.length; i++){
				if (p.sessions[i] != null){
					vars.clear();
					vals.clear();
					vars.add("PAPER_ID");
					vals.add(Integer.valueOf(p.paper_id).toString());
					
					vars.add("SESSION_ID");
					vals.add(Integer.valueOf(i+1).toString());
					
					if (p.sessions[i].Name != null && !p.sessions[i].Name.equals("")){
						vars.add("NAME");
						vals.add(makeVarchar2(p.sessions[i].Name));
					}
					
					if (p.sessions[i].Note != null && !p.sessions[i].Note.equals("")){
						vars.add("DESCRIPTION");
						vals.add(makeVarchar2(p.sessions[i].Note));
					}
					
					varAry = vars.toArray(new String[vars.size()]);
					valAry = vals.toArray(new String[vals.size()]);
					ri = new RelationalInsert("SESSIONS",varAry,valAry);
					sqls.add(ri.generateInsertSql());
				}
			}
		}
		
		/******************************************
		 * 	Table VBM.VBM_ANALYSIS
		 *****************************************/
		
		vars.clear();
		vals.clear();
	
		vars.add("PAPER_ID");
		vals.add(Integer.valueOf(p.paper_id).toString());
		
		if (p.va.getVbmSoftware() != null && !p.va.getVbmSoftware().equals("")){
			vars.add("VBM_SOFTWARE");
			vals.add(makeVarchar2(p.va.getVbmSoftware()));
		}
		
		if (p.va.getBrainTemplate() != null && !p.va.getBrainTemplate().equals("")){
			vars.add("BRAIN_TEMPLATE");
			vals.add(makeVarchar2(p.va.getBrainTemplate()));
		}
		
		if (p.va.getTemplateOrigin() != null && !p.va.getTemplateOrigin().equals("")){
			vars.add("ORIGIN");
			vals.add(makeVarchar2(p.va.getTemplateOrigin()));
		}
		
		if (p.va.getMriFieldStrength() != null && !p.va.getMriFieldStrength().equals("")){
			vars.add("MRI_FIELD_STRENGTH");
			vals.add(makeVarchar2(p.va.getMriFieldStrength()));
		}
		
		if (p.va.getMriResolution() != null && !p.va.getMriResolution().equals("")){
			vars.add("RESOLUTION");
			vals.add(makeVarchar2(p.va.getMriResolution()));
		}
		
		if (p.va.getMriSmoothingKernal() != null && !p.va.getMriSmoothingKernal().equals("")){
			vars.add("SMOOTHING_KERNEL");
			vals.add(makeVarchar2(p.va.getMriSmoothingKernal()));
		}
		
		if (p.va.getOptimized() != null && !p.va.getOptimized().equals("")){
			vars.add("OPTIMIZED");
			if (p.va.getOptimized().equals("No")){
				vals.add("0");
			} else {
				vals.add("1");
			}
		}
		
		if (p.va.getVbmDescription() != null && !p.va.getVbmDescription().equals("")){
			vars.add("DESCRIPTION");
			vals.add(makeVarchar2(p.va.getVbmDescription()));
		}
		
		if (p.va.getBrain() != null && !p.va.getBrain().equals("")){
			vars.add("REFERENCE_BRAIN");
			vals.add(makeVarchar2(p.va.getBrain()));
		}
		
		if (p.va.getTransform() != null && !p.va.getTransform().equals("")){
			vars.add("TRANSFORM");
			vals.add(makeVarchar2(p.va.getTransform()));
		}
			
		varAry = vars.toArray(new String[vars.size()]);
		valAry = vals.toArray(new String[vals.size()]);
		ri = new RelationalInsert("VBM_ANALYSIS",varAry,valAry);
		sqls.add(ri.generateInsertSql());
		
		
		/******************************************
		 * 	Table VBM.IMAGING
		 *****************************************/
		
		vars.clear();
		vals.clear();
	
		vars.add("PAPER_ID");
		vals.add(Integer.valueOf(p.paper_id).toString());
	
		if (p.va.getBrainTemplate() != null && !p.va.getBrainTemplate().equals("")){
			vars.add("TEMPLATE");
			vals.add(makeVarchar2(p.va.getBrainTemplate()));
		}
		
		if (p.va.getTemplateOrigin() != null && !p.va.getTemplateOrigin().equals("")){
			vars.add("ORIGIN");
			vals.add(makeVarchar2(p.va.getTemplateOrigin()));
		}
		
		if (p.va.getMriFieldStrength() != null && !p.va.getMriFieldStrength().equals("")){
			vars.add("MRI_FIELD_STRENGTH");
			vals.add(makeVarchar2(p.va.getMriFieldStrength()));
		}
		
		if (p.va.getMriResolution() != null && !p.va.getMriResolution().equals("")){
			vars.add("RESOLUTION");
			vals.add(makeVarchar2(p.va.getMriResolution()));
		}
		
		if (p.va.getMriSmoothingKernal() != null && !p.va.getMriSmoothingKernal().equals("")){
			vars.add("SMOOTHING_KERNEL");
			vals.add(makeVarchar2(p.va.getMriSmoothingKernal()));
		}
		
		if (p.va.getVbmDescription() != null && !p.va.getVbmDescription().equals("")){
			vars.add("DESCRIPTION");
			vals.add(makeVarchar2(p.va.getVbmDescription()));
		}
		
		if (p.va.getBrain() != null && !p.va.getBrain().equals("")){
			vars.add("REFERENCE_SPACE");
			vals.add(makeVarchar2(p.va.getBrain()));
		}
		
		if (p.va.getTransform() != null && !p.va.getTransform().equals("")){
			vars.add("TRANSFORM");
			vals.add(makeVarchar2(p.va.getTransform()));
		}
		
		if (p.va.getImagingModality() != null && !p.va.getImagingModality().equals("")){
			vars.add("MODALITY");
			vals.add(makeVarchar2(p.va.getImagingModality()));
		}
			
		varAry = vars.toArray(new String[vars.size()]);
		valAry = vals.toArray(new String[vals.size()]);
		ri = new RelationalInsert("IMAGING",varAry,valAry);
		sqls.add(ri.generateInsertSql());
		
		/******************************************
		 * 	Table VBM.IMAGING_SOFTWARE
		 *****************************************/
		
		String[] stmp = p.va.getSoftware();
		if (stmp != null && stmp.length > 0){
			for (int i = 0; i < stmp.length; i++){
				vars.clear();
				vals.clear();
				vars.add("PAPER_ID");
				vals.add(Integer.valueOf(p.paper_id).toString());
				
				vars.add("SOFTWARE");
				vals.add(makeVarchar2(stmp[i]));
				
				varAry = vars.toArray(new String[vars.size()]);
				valAry = vals.toArray(new String[vals.size()]);
				ri = new RelationalInsert("IMAGING_SOFTWARE",varAry,valAry);
				sqls.add(ri.generateInsertSql());
			}		
		} 
		
		/*********************************************
		 * 	Table VBM.FEEDBACK
		 *********************************************/
		
		if ((p.Comments != null && !p.Comments.equals("")) || p.isNotFitting || p.hasOtherDBComponent){
			vars.clear();
			vals.clear();
			
			vars.add("PAPER_ID");
			vals.add(Integer.valueOf(p.paper_id).toString());
		
			vars.add("NOT_FITTING");
			// Flags are stored as the quoted letters 'Y' and 'N' rather than numbers.
			if (p.isNotFitting){
				vals.add("'Y'");
			} else {
				vals.add("'N'");
			}
		
			vars.add("COMMENTS");
			vals.add(makeVarchar2(p.Comments == null ? "" : p.Comments));
		
			vars.add("OTHER_DB_PAPER");
			if (p.hasOtherDBComponent){
				vals.add("'Y'");
			} else {
				vals.add("'N'");
			}
			
			varAry = vars.toArray(new String[vars.size()]);
			valAry = vals.toArray(new String[vals.size()]);
			ri = new RelationalInsert("FEEDBACK", varAry, valAry);
			sqls.add(ri.generateInsertSql());
		
		}
		
		/*********************************************
		 * 	Table VBM.EXPERIMENT
		 *********************************************/
		
		if (p.experiments != null){
			for (int i = 0; i < p.experiments.length; i++){
				vars.clear();
				vals.clear();
				
				vars.add("PAPER_ID");
				vals.add(Integer.valueOf(p.paper_id).toString());
				
				vars.add("EXPERIMENT_ID");
				// Experiment_ID is assigned as the 1-based position so the voxel rows and the xml
				// tables use the same id as the EXPERIMENT rows.
				p.experiments[i].Experiment_ID = (i + 1);
				vals.add(Integer.valueOf(i+1).toString());
				
				if (p.experiments[i].Name != null && !p.experiments[i].Name.equals("")){
					vars.add("NAME");
					vals.add(makeVarchar2(p.experiments[i].Name));
				}
				
				// The imaging modality from the analysis is used only when it is the literal text
				// "null"; otherwise the first functional modality of the experiment supplies it.
				if (p.va.getImagingModality() != null && p.va.getImagingModality().equals("null")){
					vars.add("IMAGING_MODALITY");
					vals.add(makeVarchar2(p.va.getImagingModality()));
					if (p.va.getVbmDescription() != null){
						vars.add("IMAGING_DESCRIPTION");
						vals.add(makeVarchar2(p.va.getVbmDescription()));
					}
				} else {
					// Only the first functional modality of the experiment is used
					if (p.experiments[i].functional_modalities != null){
						if (p.experiments[i].functional_modalities[0] != null && p.experiments[i].functional_modalities[0].Modality != null && !p.experiments[i].functional_modalities[0].Modality.equals("")){
							vars.add("IMAGING_MODALITY");
							vals.add(makeVarchar2(p.experiments[i].functional_modalities[0].Modality));
						}
					
						if (p.experiments[i].functional_modalities[0] != null && p.experiments[i].functional_modalities[0].Comments != null && !p.experiments[i].functional_modalities[0].Comments.equals("")){
							vars.add("IMAGING_DESCRIPTION");
							vals.add(makeVarchar2(p.experiments[i].functional_modalities[0].Comments));
						}
					}
				}
				
				// Only one contrast is stored, checked in the order CSI, gray matter, white
				// matter, and 'Unknown' is used when none is set.
				if (p.experiments[i].vbm.getContrastCsi()){
					vars.add("CONTRAST");
					vals.add("'CSI'");
				} else if (p.experiments[i].vbm.getContrastGrayMatter()) {
					vars.add("CONTRAST");
					vals.add("'Gray Matter'");
				} else if (p.experiments[i].vbm.getContrastWhiteMatter()) {
					vars.add("CONTRAST");
					vals.add("'White Matter'");
				} else {
					vars.add("CONTRAST");
					vals.add("'Unknown'");
				}
				
				if (p.experiments[i].vbm.getExternalDescription() != null && !p.experiments[i].vbm.getExternalDescription().equals("")){
					vars.add("VBM_ANALYSIS_DESCRIPTION");
					vals.add(makeVarchar2(p.experiments[i].vbm.getExternalDescription()));
				}
				
				if (p.experiments[i].vbm.getThreshold() != null && !p.experiments[i].vbm.getThreshold().equals("")){
					vars.add("VBM_THRESHOLD");
					vals.add(makeVarchar2(p.experiments[i].vbm.getThreshold()));
				}
				
				if (p.experiments[i].vbm.getThresholding() != null && !p.experiments[i].vbm.getThresholding().equals("")){
					vars.add("VBM_THRESHOLDING");
					vals.add(makeVarchar2(p.experiments[i].vbm.getThresholding()));
				}
				
				if (p.experiments[i].vbm.getCorrectedForMultipleComparisons() != null && !p.experiments[i].vbm.getCorrectedForMultipleComparisons().equals("")){
					vars.add("VBM_CORRECTED");
					vals.add(makeVarchar2(p.experiments[i].vbm.getCorrectedForMultipleComparisons()));
				}
				
				if (p.experiments[i].vbm.getObservedChanges() != null && !p.experiments[i].vbm.getObservedChanges().equals("")){
					vars.add("VBM_OBSERVED_CHANGES");
					String tmp = p.experiments[i].vbm.getObservedChanges();
					tmp = tmp.trim();
					// Observed changes from the form are normalised: a trailing comma is removed
					// and a space is added after the comma, for example "Patients >
					// Controls,Volume" becomes "Patients > Controls, Volume".
					if (tmp.equals("Neither,")){
						tmp = "Neither"; 
					} else if (tmp.equals("Controls > Patients,Volume")){
						tmp = "Controls > Patients, Volume"; 
					} else if (tmp.equals("Patients > Controls,Volume")){
						tmp = "Patients > Controls, Volume"; 
					} else if (tmp.equals("Controls > Patients,Atrophy")){
						tmp = "Controls > Patients, Atrophy"; 
					} else if (tmp.equals("Patients > Controls,Atrophy")){
						tmp = "Patients > Controls, Atrophy"; 
					}
					vals.add(makeVarchar2(tmp));
				}
				
				if (p.experiments[i].vbm.getRoiBasedAnalysis() != null && !p.experiments[i].vbm.getRoiBasedAnalysis().equals("")){
					vars.add("VBM_ROI_BASED_ANALYSIS");
					vals.add(makeVarchar2(p.experiments[i].vbm.getRoiBasedAnalysis()));
				}
				
				if (p.experiments[i].vbm.getCoordinates() != null && !p.experiments[i].vbm.getCoordinates().equals("")){
					vars.add("VBM_COORDINATES");
					vals.add(makeVarchar2(p.experiments[i].vbm.getCoordinates()));
				}
				
				varAry = vars.toArray(new String[vars.size()]);
				valAry = vals.toArray(new String[vals.size()]);
				ri = new RelationalInsert("EXPERIMENT",varAry, valAry);
				sqls.add(ri.generateInsertSql());
				
				/*********************************************
				 * 	Table VBM.EXPERIMENT_ANALYSIS
				 *********************************************/	
			
				vars.clear();
				vals.clear();
			
				vars.add("PAPER_ID");
				vals.add(Integer.valueOf(p.paper_id).toString());
				
				vars.add("EXPERIMENT_ID");
				vals.add(Integer.valueOf(i+1).toString());
				
				if (p.experiments[i].vbm != null){
				
					// This table stores the first contrast flag as "CSF", while the EXPERIMENT row
					// above stores the same flag as 'CSI'.
					if (p.experiments[i].vbm.getContrastCsi()){
						vars.add("CONTRAST");
						vals.add(makeVarchar2("CSF"));
					} else if (p.experiments[i].vbm.getContrastGrayMatter()) {
						vars.add("CONTRAST");
						vals.add(makeVarchar2("Gray Matter"));
					} else if (p.experiments[i].vbm.getContrastWhiteMatter()) {
						vars.add("CONTRAST");
						vals.add(makeVarchar2("White Matter"));
					} else if (p.experiments[i].vbm.getContrastUnknown()) {
						vars.add("CONTRAST");
						vals.add(makeVarchar2("Unknown"));
					}
				
					if (p.experiments[i].vbm.getExternalDescription() != null && !p.experiments[i].vbm.getExternalDescription().equals("")){
						vars.add("DESCRIPTION");
						vals.add(makeVarchar2(p.experiments[i].vbm.getExternalDescription()));
					} 
				
					if (p.experiments[i].vbm.getThreshold() != null && !p.experiments[i].vbm.getThreshold().equals("")){
						vars.add("THRESHOLD_PVAL");
						vals.add(makeVarchar2(p.experiments[i].vbm.getThreshold()));
					} 
				
					if (p.experiments[i].vbm.getExtent() != null && !p.experiments[i].vbm.getExtent().equals("")){
						vars.add("THRESHOLD_EXTENT");
						vals.add(makeVarchar2(p.experiments[i].vbm.getExtent()));
					}
				
					if (p.experiments[i].vbm.getThresholding() != null && !p.experiments[i].vbm.getThresholding().equals("")){
						vars.add("THRESHOLDING");
						vals.add(makeVarchar2(p.experiments[i].vbm.getThresholding()));
					} 
				
					if (p.experiments[i].vbm.getCorrectedForMultipleComparisons() != null && !p.experiments[i].vbm.getCorrectedForMultipleComparisons().equals("")){
						vars.add("CORRECTED");
						vals.add(makeVarchar2(p.experiments[i].vbm.getCorrectedForMultipleComparisons()));
					} 
				
					if (p.experiments[i].vbm.getOptimized() != null && !p.experiments[i].vbm.getOptimized().equals("")){
						vars.add("OPTIMIZED");
						vals.add(makeVarchar2(p.experiments[i].vbm.getOptimized()));
					} 
				
					if (p.experiments[i].vbm.getObservedChanges() != null && !p.experiments[i].vbm.getObservedChanges().equals("")){
						vars.add("VOLUMETRIC_CHANGES");
						String tmp = p.experiments[i].vbm.getObservedChanges();
						tmp = tmp.trim();
						if (tmp.equals("Neither,")){
							tmp = "Neither"; 
						} else if (tmp.equals("Controls > Patients,Volume")){
							tmp = "Controls > Patients, Volume"; 
						} else if (tmp.equals("Patients > Controls,Volume")){
							tmp = "Patients > Controls, Volume"; 
						} else if (tmp.equals("Controls > Patients,Atrophy")){
							tmp = "Controls > Patients, Atrophy"; 
						} else if (tmp.equals("Patients > Controls,Atrophy")){
							tmp = "Patients > Controls, Atrophy"; 
						}
						vals.add(makeVarchar2(tmp));
					}
					
					if (p.experiments[i].vbm.getCoordinates() != null && !p.experiments[i].vbm.getCoordinates().equals("")){
						vars.add("COORDINATE_TYPE");
						vals.add(makeVarchar2(p.experiments[i].vbm.getCoordinates()));
					}
				}
				
				varAry = vars.toArray(new String[vars.size()]);
				valAry = vals.toArray(new String[vals.size()]);
				ri = new RelationalInsert("EXPERIMENT_ANALYSIS",varAry, valAry);
				sqls.add(ri.generateInsertSql());
				
				/*********************************************
				 * 	Table VBM.EXPERIMENT_CONTEXT
				 *********************************************/	
				
				if (p.experiments[i].Contexts != null){
					for (int j = 0; j < p.experiments[i].Contexts.length; j++){
						vars.clear();
						vals.clear();
					
						vars.add("PAPER_ID");
						vals.add(Integer.valueOf(p.paper_id).toString());
				
						vars.add("EXPERIMENT_ID");
						vals.add(Integer.valueOf(i+1).toString());
						
						if (p.experiments[i].Contexts != null && !p.experiments[i].Contexts[j].equals("")){
							vars.add("CONTEXT");
							String ctx = verifyContext(p.experiments[i].Contexts[j]);
							vals.add(makeVarchar2(ctx));
						}
						
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("EXPERIMENT_CONTEXT",varAry, valAry);
						sqls.add(ri.generateInsertSql());
					}
				}
			
				/*********************************************
				 * 	Table VBM.EXPERIMENT_PHARMACOLOGY
				 *********************************************/	
			
				if (((Experiment)p.experiments[i]).drugEffects != null){
					for (int j = 0; j < ((Experiment)p.experiments[i]).drugEffects.length; j++){
						vars.clear();
						vals.clear();
					
						vars.add("PAPER_ID");
						vals.add(Integer.valueOf(p.paper_id).toString());
				
						vars.add("EXPERIMENT_ID");
						vals.add(Integer.valueOf(i+1).toString());
						
						if (((Experiment)p.experiments[i]).drugEffects[j] != null && !((Experiment)p.experiments[i]).drugEffects[j].equals("")){
							String drug = ((Experiment)p.experiments[i]).drugEffects[j];
							if (drug.contains("Buproprio")){
								drug = drug.replace("Buproprio", "Bupropion");
							}
							vars.add("SUBSTANCE");
							vals.add(makeVarchar2(drug));
						}
						
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("EXPERIMENT_PHARMACOLOGY",varAry, valAry);
						sqls.add(ri.generateInsertSql());
					}
				}
				
				/*********************************************
				 * 	Table VBM.EXPERIMENT_SUBJECTS
				 *********************************************/	
			
				if (p.experiments[i].population_groups_used != null){
					for (int j = 0; j < p.experiments[i].population_groups_used.length; j++){
						// An experiment is tied to a subject group by exact name match; SUBJECT_ID
						// is the group's 1-based position in the population array, the same
						// numbering used for SUBJECTS.
						for (int k = 0; k < p.population.length; k++){
							if (p.experiments[i].population_groups_used[j].equals(p.population[k].Name)){
								vars.clear();
								vals.clear();
							
								vars.add("PAPER_ID");
								vals.add(Integer.valueOf(p.paper_id).toString());
							
								vars.add("EXPERIMENT_ID");
								vals.add(Integer.valueOf(i+1).toString());
								
								vars.add("SUBJECT_ID");
								vals.add(Integer.valueOf(k+1).toString());
							
								varAry = vars.toArray(new String[vars.size()]);
								valAry = vals.toArray(new String[vals.size()]);
								ri = new RelationalInsert("EXPERIMENT_SUBJECTS",varAry, valAry);
								sqls.add(ri.generateInsertSql());
							}
						}
					}
				}
			
				/*********************************************
				 * 	Table VBM.EXPERIMENT_SESSIONS
				 *********************************************/	
				if (p.experiments[i].Sessions != null){
					for (int j = 0; j < p.experiments[i].Sessions.length; j++){
						// Sessions are matched by name in the same way, and SESSION_ID is the
						// 1-based array position used for the SESSIONS rows.
						for (int k = 0; p.sessions != null && k < p.sessions.length; k++){
							if (p.sessions[k] != null && p.experiments[i].Sessions[j].equals(p.sessions[k].Name)){
								vars.clear();
								vals.clear();
				
								vars.add("PAPER_ID");
								vals.add(Integer.valueOf(p.paper_id).toString());
							
								vars.add("EXPERIMENT_ID");
								vals.add(Integer.valueOf(i+1).toString());
							
								vars.add("SESSION_ID");
								vals.add(Integer.valueOf(k+1).toString());
							
								varAry = vars.toArray(new String[vars.size()]);
								valAry = vals.toArray(new String[vals.size()]);
								ri = new RelationalInsert("EXPERIMENT_SESSIONS",varAry, valAry);
								sqls.add(ri.generateInsertSql());
							}
						}
					}
				}
				/*********************************************
				 * 	Table VBM.EXP_VBM_EXTERNAL_ASSESSMENT
				 *********************************************/	
				
				if (p.experiments[i].vbm.externalAssessment != null){
					for (int j = 0; j < p.experiments[i].vbm.externalAssessment.length; j++){
						vars.clear();
						vals.clear();
					
						vars.add("PAPER_ID");
						vals.add(Integer.valueOf(p.paper_id).toString());
				
						vars.add("EXPERIMENT_ID");
						vals.add(Integer.valueOf(i+1).toString());
						
						if (p.experiments[i].vbm.externalAssessment != null && !p.experiments[i].vbm.externalAssessment[j].equals("")){
							vars.add("EXTERNAL_ASSESSMENT");
							vals.add(makeVarchar2(p.experiments[i].vbm.externalAssessment[j]));
						}
						
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("EXP_VBM_EXTERNAL_ASSESSMENT",varAry, valAry);
						sqls.add(ri.generateInsertSql());
					}
				}		
				
				/*********************************************
				 * 	Table VBM.EXPERIMENT_LOCATIONS
				 *********************************************/
				
				TreeSet<Locations> locTree = new TreeSet<Locations>();
					
				
				if (p.experiments[i].locations != null) {
					System.err.println("experiment["+ i + "].Name = " + p.experiments[i].Name);
					for (int j = 0; j < p.experiments[i].locations.length; j++) {
						vars.clear();
						vals.clear();
						vars.add("PAPER_ID");
						vals.add(Integer.valueOf(p.paper_id).toString());
				
						String eid = Integer.valueOf(i+1).toString();
						p.experiments[i].Experiment_ID = (i + 1);
						vars.add("EXPERIMENT_ID");
						vals.add(eid);
					
						vars.add("LOCATION_ID");
						vals.add(Integer.valueOf(j+1).toString());
						
						if (p.experiments[i].locations[j].LeftRightType != null && !p.experiments[i].locations[j].LeftRightType.equals("")){
							vars.add("HEMISPHERE");
							vals.add(makeVarchar2(p.experiments[i].locations[j].LeftRightType));
						} 
					
						vars.add("X_COORDINATE");
						vals.add(Double.valueOf(p.experiments[i].locations[j].Coordinates[0]).toString());
				
						vars.add("Y_COORDINATE");
						vals.add(Double.valueOf(p.experiments[i].locations[j].Coordinates[1]).toString());
				
						vars.add("Z_COORDINATE");
						vals.add(Double.valueOf(p.experiments[i].locations[j].Coordinates[2]).toString());
						
						
						if (p.experiments[i].locations[j].Publ_SPI_Val != null && !p.experiments[i].locations[j].Publ_SPI_Val.equals("")){
							vars.add("SPI_VALUE");
							vals.add(makeVarchar2(p.experiments[i].locations[j].Publ_SPI_Val));
						} 
				
						if (p.experiments[i].locations[j].SPI_Unit != null && !p.experiments[i].locations[j].SPI_Unit.equals("")){
							vars.add("SPI_UNIT");
							vals.add(makeVarchar2(p.experiments[i].locations[j].SPI_Unit));
						} 

						if (p.experiments[i].locations[j].Extend != null && !p.experiments[i].locations[j].Extend.equals("")){
							vars.add("EXTENT");
							vals.add(makeVarchar2(p.experiments[i].locations[j].Extend));
						} 

						// Create TranslateToRenvarel88 object with parameters
						TranslateToRenvarel88 ttt88 = null;
						if (p.va.getBrain() != null && p.va.getBrainTemplate() != null && p.va.getTransform() != null && p.va.getTemplateOrigin() != null){
							ttt88 = new TranslateToRenvarel88(
																				  p.va.getBrain().trim(),
																				  p.va.getBrainTemplate().trim(),
																				  p.va.getTransform().trim(),
																				  p.va.getTemplateOrigin().trim()
																				  );
							ttt88.setDebug();
						}
					
						/*********************************************
						 * 	Table VOXEL_TBL
						 *********************************************/
						// Translated coordinates, the Renvarel label and the voxel
						// table insert are only generated for locations not in locTree.
						if (ttt88 != null && (locTree.size() == 0 || !locTree.contains(p.experiments[i].locations[j]))){
							float[] tmpTrans = ttt88.getTal(p.experiments[i].locations[j].Coordinates);
				
							vars.add("X_TRANSLATED");
							vals.add(Float.valueOf(tmpTrans[0]).toString());
						
							vars.add("Y_TRANSLATED");
							vals.add(Float.valueOf(tmpTrans[1]).toString());
				
							vars.add("Z_TRANSLATED");
							vals.add(Float.valueOf(tmpTrans[2]).toString());
							
							// The Renvarel lookup takes whole voxel coordinates, so the
							// translated floats are rounded first, for example 12.6 becomes 13.
							TDLabel tdLabel = nearestGray(Math.round(tmpTrans[0]),Math.round(tmpTrans[1]),Math.round(tmpTrans[2]));
							if (tdLabel != null){
								vars.add("RENVAREL_LABEL");
								vals.add(makeVarchar2(tdLabel.getString(".")));
							}
					
							// create voxel table insert statements
							sqls.add(insertVoxel(p.paper_id, p.experiments[i].Experiment_ID, p.experiments[i].locations[j], ttt88));
						} 
						
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("EXPERIMENT_LOCATIONS",varAry, valAry);
						sqls.add(ri.generateInsertSql());
					}
				}
			}
			// The status row is written once, only when the paper has experiments, and is left for
			// main to commit or roll back with the paper.
			updatePaperStatus(pid, p.searchListVersion);
		}	
		
		return sqls.toArray(new String[sqls.size()]);
	}
	private void createXML(Paper p,int v){
		// create paper xml document for the paper_xml_tbl
		PaperXML pXml = new PaperXML();
		pXml.setVersion(v);
		pXml.setPaperType(Paper.PAPER_TYPE_ANAT);
		Document pDoc = pXml.getPaperDocument(p);
		String paperXmlText = pXml.toString(pDoc);
		
		// Populating PAPER_XML_TBL
		insertPaperXmlTbl(p.paper_id, paperXmlText, v);
		
		// Add experiment xml table entries to the database, one per experiment
		for (int i = 0; i < p.experiments.length; i++){
			String expXmlSql = "";
			
			// Version 0 writes to EXPERIMENT_XML_TBL and any other version to EXPERIMENT_XML_TBL2;
			// main calls this once for each version.
			if (v == 0){
				expXmlSql = "insert into EXPERIMENT_XML_TBL values(" + p.paper_id + ", " + (i+1) + ", ";
			} else {
				expXmlSql = "insert into EXPERIMENT_XML_TBL2 values(" + p.paper_id + ", " + (i+1) + ", ";
			}
			ResultObject ro = makeResultObject(p, p.experiments[i]);
			ResultXML resultXML = new ResultXML(null);
			resultXML.setVersion(v);
			Document d = resultXML.newDocument();
			resultXML.addResult(d, ro);
			String xml = resultXML.toString(d);
			if (debug){
				System.err.println("xml = " + xml);
			}
			// Strip off the header and the search hit
			int header = xml.indexOf("<resultInfo>");
			int hit = xml.indexOf("<searchHit/>");
			if (hit != -1){
				xml = xml.substring(header, hit);
			}
			
			// xml longer than 4000 characters is split in two and sent through a stored procedure
			if (xml.length() > 4000){
				String one = xml.substring(0, xml.length()/2);
				String two = xml.substring(xml.length()/2);
				insertExpXmlTbl(p.paper_id, (i+1), one, two, v);
			} else {
				xml = expXmlSql + "'" + fixSingleQuotes(xml) + "')";
				sendSqlToDatabase(xml);
			}
		}
	}
	private String verifyContext(String c){
		// Contexts containing the word Effects are trimmed before " Effects"
		// and some of them are renamed
		String context = c;
		// The " Effects" suffix is dropped and four names are mapped to their category names, for
		// example "Drug Effects" becomes "Pharmacology"; a value that contains "Effects" without a
		// space before it makes indexOf return -1 and substring throw.
		if (c.contains(" Effects")){
			context = c.substring(0,c.indexOf(" Effects"));
			if (context.equals("Age")){
				context = "Aging";
			} else if (context.equals("Drug")){
				context = "Pharmacology";
			} else if (context.equals("Emotional")){
				context = "Emotion";
			} else if (context.equals("Linguistic")){
				context = "Language";
			}
		}
		return context;
	}
	/**
	 * Builds the first day of the given month, for example "Jan" and "2005" give
	 * TO_DATE('01-JAN-2005', 'DD-MON-YYYY').
	 */
	public String createOracleDate(String month, String year){
		return "TO_DATE('01-" + month.toUpperCase() + "-" + year + "', 'DD-MON-YYYY')";
	}
	/**
	 * The value is trimmed, quoted and has its quotes doubled; a null argument throws.
	 */
	public String makeVarchar2(String s){
		s = s.trim();
		return "'" + fixSingleQuotes(s) + "'";
	}
	private void sendSqlToDatabase(String sql){
		int results = 0;
		// Insert statement
		if (checkDBConnection()){
			SQLEngine iSql = new SQLEngine(c, sql);
			iSql.doInsert();
			// Statements that alter the paper xml constraints report no inserted rows, so they are
			// counted as one row to keep errorFlag from being set by them.
			if ((sql.contains("FK_PAPER_XML_PAPER_ID")) || (sql.contains("FK_PAPER_XML_TBL2_PAPER_ID"))){
				results = 1;			
			} else {
				results = iSql.numberRows;
			}
			System.err.println("results = " + results + " for sql -> " + sql);
			// Any statement that reports zero rows marks the whole paper as failed, and main then
			// rolls back the uncommitted work.
			if (results == 0){
				errorFlag = true;
			}
			System.out.println(results + " rows inserted into database.\n\n");
			iSql.closeStatement();
		} else {
			System.out.println("Couldn't open db connection!");
		}
	}
	/**
	 * Every single quote is doubled so the text can sit inside an SQL string literal, for example
	 * O'Neil becomes O''Neil.
	 */
	private String fixSingleQuotes(String body){
		
		StringBuffer buf = new StringBuffer();
		char[] c = new char[body.length()];
		
		c = body.toCharArray();
	
		for (int i = 0; i < body.length(); i++){
			if (c[i] == '\''){
				buf.append('\'');
			}
			buf.append(c[i]);
		}
		return buf.toString();
	}
	/**
	 * Returns one more than the largest paper id, or 0 when the query gives no row.
	 */
	private int getNextId(){
		
		String sql = "select MAX(Paper_ID) from papers";
		SQLEngine q = new SQLEngine(c,sql);
		q.doQuery();
		int nextID = -1;
		try {
			if (q.nextResult()){
				nextID = q.getResultInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (nextID + 1);
	}
	private int getNumberOfRows(ResultSet rs){
		
		int count = 0;
		try {
			rs.last();
			count = rs.getRow();
		} catch (SQLException e) {
				System.out.println("*SQL Exception*");
		        System.err.println("SQLState:  " + e.getSQLState());
		        System.err.println("Message:  " + e.getMessage());
		        System.err.println("Vendor:  " + e.getErrorCode());
		        e.printStackTrace();
		}
		return count;
	}
	private String[] getFileList(File f) {
		
		String[] paperFiles = null;
		
		if (f.isFile()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(f));
				ArrayList<String> al = new ArrayList<String>();
				// The first line is added before the loop, so an empty file gives a list holding
				// one null entry.
				String tmp = in.readLine();
				al.add(tmp);
				while (tmp != null){
					tmp = in.readLine();
					if (tmp != null){
						al.add(tmp);
					}
				}
				in.close();
				paperFiles = al.toArray(new String[1]);
			} catch (FileNotFoundException e) {
				System.out.println("The file, " + f.getName() + " could not be found.");
			} catch (IOException i) {
				System.out.println("There was an IO Exception");
				i.printStackTrace();
			}
		  } else {
			  System.out.println("Please give the tab delimited file containing paper id's and filenames.\n");
		  }
		  return paperFiles;
	}
	private void insertBigProse(int id,String body1,String body2){

		if (checkDBConnection()){
			
			try {
		
				CallableStatement statement = c.prepareCall("begin insertbody(?,?,?); end;");
				statement.setInt(1,id);
				statement.setString(2, body1);
				statement.setString(3, body2);
				statement.executeUpdate();
				c.commit();
				statement.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
	}
	private void insertBigProse2(int id,String body1,String body2){

		if (checkDBConnection()){

			try {
		
				CallableStatement statement = c.prepareCall("begin insertprose(?,?,?); end;");
				statement.setInt(1,id);
				statement.setString(2, body1);
				statement.setString(3, body2);
				statement.executeUpdate();
				c.commit();
				statement.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
	}
	/**
	 * Child tables are deleted before CITATION and FILENAME_TBL so rows that refer to a paper go
	 * first; the deletes are left for the caller to commit or roll back.
	 */
	private void deleteFromDatabase(int id){
		String sql0 = "delete EXPERIMENT_LOCATIONS where paper_id = " + id;
		String sql1 = "delete EXP_VBM_EXTERNAL_ASSESSMENT where paper_id = " + id;
		String sql2 = "delete EXPERIMENT_SESSIONS where paper_id = " + id;
		String sql3 = "delete EXPERIMENT_SUBJECTS where paper_id = " + id;
		String sql4 = "delete EXPERIMENT_CONTEXT where paper_id = " + id;
		String sql22 = "delete EXPERIMENT_ANALYSIS where paper_id = " + id;
		String sql23 = "delete EXPERIMENT_PHARMACOLOGY where paper_id = " + id;
		String sql18 = "delete EXPERIMENT_XML_TBL where paper_id = " + id;
		String sql28 = "delete EXPERIMENT_XML_TBL2 where paper_id = " + id;
		String sql5 = "delete EXPERIMENT where paper_id = " + id;
		String sql6 = "delete FEEDBACK where paper_id = " + id;
		String sql7 = "delete VBM_ANALYSIS where paper_id = " + id;
		String sql8 = "delete SESSIONS where paper_id = " + id;
		String sql24 = "delete SUBJECT_AGE_CLASSIFICATION where paper_id = " + id;
		String sql9 = "delete SUBJECT_EXTERNAL_ASSESSMENTS where paper_id = " + id;
		String sql20 = "delete SUBJECT_DIAGNOSIS_ICD where paper_id = " + id;
		String sql21 = "delete SUBJECT_DIAGNOSES where paper_id = " + id;
		String sql10 = "delete SUBJECTS where paper_id = " + id;
		String sql25 = "delete IMAGING_SOFTWARE where paper_id = " + id;
		String sql26 = "delete IMAGING where paper_id = " + id;
		String sql11 = "delete ABSTRACT where paper_id = " + id;
		String sql12 = "delete SUBMITTER where paper_id = " + id;
		String sql13 = "delete KEYWORDS where paper_id = " + id;
		String sql14 = "delete AUTHORS where paper_id = " + id;
		String sql17 = "delete VOXEL_TBL where paper_id = " + id;
		String sql19 = "delete PAPER_XML_TBL where paper_id = " + id;
		String sql27 = "delete PAPER_XML_TBL2 where paper_id = " + id;
		String sql15 = "delete CITATION where paper_id = " + id;
		String sql16 = "delete FILENAME_TBL where paper_id = " + id;
		if (checkDBConnection()){
			try {
				Statement stmt = c.createStatement();
				int r = stmt.executeUpdate(sql0);
				System.out.println("Deleted " + r + " row(s) from EXPERIMENT_LOCATIONS.");
				r = stmt.executeUpdate(sql1);
				System.out.println("Deleted " + r + " row(s) from EXP_VBM_EXTERNAL_ASSESSMENT.");
				r = stmt.executeUpdate(sql2);
				System.out.println("Deleted " + r + " row(s) from EXPERIMENT_SESSIONS.");
				r = stmt.executeUpdate(sql3);
				System.out.println("Deleted " + r + " row(s) from EXPERIMENT_SUBJECTS.");
				r = stmt.executeUpdate(sql4);
				System.out.println("Deleted " + r + " row(s) from EXPERIMENT_CONTEXT.");
				r = stmt.executeUpdate(sql23);
				System.out.println("Deleted " + r + " row(s) from EXPERIMENT_PHARMACOLOGY.");
				r = stmt.executeUpdate(sql22);
				System.out.println("Deleted " + r + " row(s) from EXPERIMENT_ANALYSIS.");
				r = stmt.executeUpdate(sql18);
				System.out.println("Deleted " + r + " row(s) from EXPERIMENT_XML_TBL.");
				r = stmt.executeUpdate(sql28);
				System.out.println("Deleted " + r + " row(s) from EXPERIMENT_XML_TBL2.");
				r = stmt.executeUpdate(sql17);
				System.out.println("Deleted " + r + " row(s) from VOXEL_TBL.");
				r = stmt.executeUpdate(sql5);
				System.out.println("Deleted " + r + " row(s) from EXPERIMENT.");
				r = stmt.executeUpdate(sql6);
				System.out.println("Deleted " + r + " row(s) from FEEDBACK.");
				r = stmt.executeUpdate(sql7);
				System.out.println("Deleted " + r + " row(s) from VBM_ANALYSIS.");
				r = stmt.executeUpdate(sql8);
				System.out.println("Deleted " + r + " row(s) from SESSIONS.");
				r = stmt.executeUpdate(sql9);
				System.out.println("Deleted " + r + " row(s) from SUBJECT_EXTERNAL_ASSESSMENTS.");
				r = stmt.executeUpdate(sql24);
				System.out.println("Deleted " + r + " row(s) from SUBJECT_AGE_CLASSIFICATION.");
				r = stmt.executeUpdate(sql20);
				System.out.println("Deleted " + r + " row(s) from SUBJECT_DIAGNOSIS_ICD.");
				r = stmt.executeUpdate(sql21);
				System.out.println("Deleted " + r + " row(s) from SUBJECT_DIAGNOSES.");
				r = stmt.executeUpdate(sql10);
				System.out.println("Deleted " + r + " row(s) from SUBJECTS.");
				r = stmt.executeUpdate(sql25);
				System.out.println("Deleted " + r + " row(s) from IMAGING_SOFTWARE.");
				r = stmt.executeUpdate(sql26);
				System.out.println("Deleted " + r + " row(s) from IMAGING.");
				r = stmt.executeUpdate(sql11);
				System.out.println("Deleted " + r + " row(s) from ABSTRACT.");
				r = stmt.executeUpdate(sql12);
				System.out.println("Deleted " + r + " row(s) from SUBMITTER.");
				r = stmt.executeUpdate(sql13);
				System.out.println("Deleted " + r + " row(s) from KEYWORDS.");
				r = stmt.executeUpdate(sql14);
				System.out.println("Deleted " + r + " row(s) from AUTHORS.");
				r = stmt.executeUpdate(sql19);
				System.out.println("Deleted " + r + " row(s) from PAPER_XML_TBL.");
				r = stmt.executeUpdate(sql27);
				System.out.println("Deleted " + r + " row(s) from PAPER_XML_TBL2.");
				r = stmt.executeUpdate(sql15);
				System.out.println("Deleted " + r + " row(s) from CITATION.");
				r = stmt.executeUpdate(sql16);
				System.out.println("Deleted " + r + " row(s) from FILENAME_TBL.");
				System.out.println("Paper, " + id + ", has been deleted from the database.\n");
				stmt.close();
			} catch (SQLException e) {
						
				e.printStackTrace();
			}
		}
	}
	private boolean loadingTDDatabase(){
		tdDatabase.load("renvarel.nii");
		if (!tdDatabase.loaded){
			System.err.println("Unable to load Renvarel database: " + tdDatabase.Error);
		}
		return tdDatabase.loaded;
	}
	public TDLabel nearestGray(int x, int y, int z){
		return tdDatabase.nearestGray(x, y, z);
	}
	/**
	 * Returns -1 when no filename row matches or the query fails.
	 */
	int getBMapId(String fn){
		int result = -1;
		try {
			String sql = "select paper_id from filename_tbl where filename = '" + fixSingleQuotes(fn) + "'";
			System.err.println("getBMapId sql = " + sql);
			if (checkDBConnection()){
				SQLEngine s = new SQLEngine(c, sql);
				s.doQuery();
			
				if (s.nextResult()){
					result = s.getResultInt(1);
				}
				s.doClose();
			}
		} catch (SQLException se){
			se.printStackTrace();
		}
		return result;
	}
	boolean checkPMID(String pmid){
		int result = -1;
		if (!pmid.equals("")){
			try{
				String sql = "select paper_id from citation where medline_num = ?";
				if (checkDBConnection()){
					PreparedStatement ps = c.prepareStatement(sql);
					try {
						ps.setString(1, pmid.trim());
						ResultSet rs = ps.executeQuery();
						if (rs.next()){
							result = rs.getInt(1);
						}
						rs.close();
					} finally {
						ps.close();
					}
				}
			} catch (SQLException se){
				se.printStackTrace();
			}
		}
		// True only when some citation already carries this PubMed id; an empty id always gives
		// false.
		return result > -1;
	}
	private void insertFilename(String fName, int pid){
		String insertFName = "insert into filename_tbl (paper_id, filename) values (" + pid + ", '" + fixSingleQuotes(fName)+ "')";
		if (debug){
			System.err.println(insertFName + "\n");	
		}		
		if (checkDBConnection()){
			SQLEngine s = new SQLEngine(c, insertFName);
			s.doInsert();
			s.closeStatement();
		}
	}
	private String insertVoxel(int pid, int eid, Locations loc, TranslateToRenvarel88 t88){
		String vbmsql = "";
		// Voxel rows store coordinates rounded to whole numbers in both Renvarel and MNI space.
		float[] tmpTrans = t88.getTal(loc.Coordinates);
		float[] tmpMni = t88.getMNI(loc.Coordinates);
				
		vbmsql = "insert into voxel_tbl (X, Y, Z, MNI_X, MNI_Y, MNI_Z, PAPER_ID, EXPERIMENT_ID, LOC_ID)  values (" + 
					  	Math.round(tmpTrans[0]) + ", " + 
					  	Math.round(tmpTrans[1]) + ", " +
					  	Math.round(tmpTrans[2]) + ", " +
					  	Math.round(tmpMni[0]) + ", " +
					  	Math.round(tmpMni[1]) + ", " +
					  	Math.round(tmpMni[2]) + ", " +
					  	pid + ", " +
						eid + ", " +
						loc.Location_ID + ")";
		return vbmsql;
	}
	public void insertPaperXmlTbl(int id, String body, int version){
		String sql = "";
		String disable = "";
		if (version == 0){
			sql = "begin insert_paper_xml_tbl(?,?,?); end;";
			disable = "alter table PAPER_XML_TBL disable constraint FK_PAPER_XML_PAPER_ID";
		} else {
			sql = "begin insert_paper_xml_tbl2(?,?,?); end;";
			disable = "alter table PAPER_XML_TBL2 disable constraint FK_PAPER_XML_TBL2_PAPER_ID";
		}
		// disable the foreign key constraint of the table
		if (checkDBConnection()){
			SQLEngine sqle = new SQLEngine(c, disable);
			sqle.doInsert();
		}
		
		if (body.length() > (32767)){
			// Send the body in pieces of at most 32767 characters
			String s = "";
			// Piece count is length/32767 + 1, so a body of exactly 65534 characters gives 3
			// pieces and the last substring starts at the end of the body and is empty.
			int sections = (Integer.valueOf(body.length()/(32767)) + 1);
			int currentIdx = 0;
			int maxChars = 32767;
			for (int i = 0; i < sections; i++){
				if (checkDBConnection()){
					try {
						// The first piece is sent with flag 0 and every later piece with flag 1,
						// so the procedure receives the pieces strictly in order.
						if (i == 0){
							currentIdx = maxChars;
							s = body.substring(0, maxChars);
							CallableStatement statement = c.prepareCall(sql);
							statement.setInt(1,id);
							statement.setString(2, s);
							statement.setInt(3, 0);
							statement.execute();
							statement.close();
						} else {
							// Characters left after i full pieces; when more than one piece
							// remains the end is capped at currentIdx + 32767, otherwise the rest
							// of the body is taken.
							int end = body.length() - (maxChars*i);
							if (end > maxChars){
								end = currentIdx + maxChars;
							} else {
								end = body.length();
							}
							s = body.substring(currentIdx, end);
							currentIdx += maxChars;
							CallableStatement statement = c.prepareCall(sql);
							statement.setInt(1,id);
							statement.setString(2, s);
							statement.setInt(3, 1);
							statement.execute();
							statement.close();
						}
					} catch (SQLException e) {
						System.out.println("SQLState:\t" + e.getSQLState());
						System.out.println("Message:\t" + e.getMessage());
						System.out.println("Vendor code:\t" + e.getErrorCode());
						e.printStackTrace();
					}
				}
			} 
			System.err.println("Body of length " + body.length() + " will be divided into " + sections + " sections.");
		} else {
			// The body fits in a single piece
			if (checkDBConnection()){
				try {
			
					CallableStatement statement = c.prepareCall(sql);
					statement.setInt(1,id);
					statement.setString(2, body);
					statement.setInt(3, 0);
					statement.execute();
					statement.close();
				} catch (SQLException e) {
					System.out.println("SQLState:\t" + e.getSQLState());
					System.out.println("Message:\t" + e.getMessage());
					System.out.println("Vendor code:\t" + e.getErrorCode());
					e.printStackTrace();
				}
			}
		}
	}
	public void insertExpXmlTbl(int id, int eid, String body1, String body2, int v){
		String sql = "";
		if (v == 0){
			sql = "begin insert_experiment_xml_table(?,?,?,?); end;";
		} else {
			sql = "begin insert_experiment_xml_table2(?,?,?,?); end;";
		}
		if (checkDBConnection()){
			try {
		
				CallableStatement statement = c.prepareCall(sql);
				statement.setInt(1,id);
				statement.setInt(2,eid);
				statement.setString(3, body1);
				statement.setString(4, body2);
				statement.executeUpdate();
				statement.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
	}
	/*
	 * 	Creates a ResultObject for the entry of an experiment into the
	 * 	EXPERIMENT_XML_TBL.
	 * 
	 *	@param p 		Paper object
	 * 	@param e		current Experiment Object from the Paper
	 * 	@return result	ResultObject
	 */
	private ResultObject makeResultObject(Paper p, Experiment e){
		ResultObject ro = new ResultObject();
		ro.citation = new Citation(p.title, p.journal, p.volume, p.page_from, p.page_to, p.pubtype, p.authors, p.keywords, p.Month, p.Year, p.Country, p.City, p.Lab, p.Medline_number, p.doi);
		ro.citation.paper_id = p.paper_id;
		ro.prose = p.Prose_description;
		ro.expID = e.Experiment_ID;
		ro.name = e.Name;
		// Modality comes from the analysis when the experiment has no functional modalities,
		// otherwise from the first one.
		if (e.functional_modalities == null || e.functional_modalities[0] == null){
			ro.modality = p.va.getImagingModality();
		} else {
			ro.modality = e.functional_modalities[0].Modality;
		}
		// nLocations is only set when the experiment has locations
		if (e.locations != null){
			ro.nLocations = e.locations.length;
		}
		
		ro.nSubjects = calculateSubjects(p.population, e.population_groups_used);
		ro.context = e.Contexts;
		ro.searchHit = true;
		return ro;
	}
	private int calculateSubjects(Population[] population, String[] populationGroupsUsed) {
		int sum = 0;
		
		// Subjects are summed over every group named by the experiment; a name that matches two
		// groups counts both.
		for (int i = 0; populationGroupsUsed != null && i < populationGroupsUsed.length; i++){
			for (int j = 0; j < population.length; j++){
				if (populationGroupsUsed[i].equals(population[j].Name)){
					sum += population[j].Total_Subjects;
				}
			}
		}
		
		return sum;
	}
	private void updatePaperStatus(int pid, int vnum){
		String type = "";
		boolean isThere = false;
		String newSql = "select * from paper_stats_tbl where paper_id = " + pid;
		
		if (checkDBConnection()){
			SQLEngine q = new SQLEngine(c, newSql);
			q.doQuery();
			ResultSet rs = q.getResultSet();
			try {
				if (rs.next()){
					isThere = true;
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			System.err.println("updatePaperStatus:There was a problem connecting to the database!");
		}
		
		if (!isThere){
			// With no earlier status row, ids above 12079999 and up to 60100000 are recorded as an
			// insert and all others as an update.
			if ((pid > 12079999) && (pid <= 60100000)){
				// Paper ids in this range are marked as an insert
				type = "I";
			} else {
				type = "U";
			}	
		} else {
			// paper already has a status entry, mark as an update
			type = "U";
		}
		
		Date today = new Date();
		java.sql.Date sqlDate = new java.sql.Date(today.getTime());
		
		if (checkDBConnection()){
			try {
				PreparedStatement statement = c.prepareStatement("insert into paper_stats_tbl (PAPER_ID, ACTION_DATE, ACTION_TYPE, LIST_VERSION_NUMBER) values (?,?,?,?)");
				statement.setInt(1,pid);
				statement.setDate(2,sqlDate);
				statement.setString(3,type);
				statement.setInt(4,vnum);
				statement.execute();
				statement.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		System.err.println("paper_stats_tbl updated!");
	}
	public static void main(String[] args) {
		VBMInsert bi = new VBMInsert();
		
		String filename = null;
		
		String go = "N";
		
		String path = "";
		
		System.out.println("Welcome to VBM Paper Batch Update Utility\n\n");
		
		System.out.println("The Renvarel Daemon database is loading....\n");
		if (bi.loadingTDDatabase()){
			System.out.println("Done!\n\n");
		} else {
			System.out.println("The Renvarel Daemon did NOT load correctly!!!!\n");
			System.exit(1);
		}
				
		System.out.println("Type in the filename of the tab delimited file for the batch update.  Form should be <paper_id> <filename>.\n");
		
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			filename = in.readLine();
			
			int lastSlash = filename.lastIndexOf("/");
			// Paper files are looked up in the directory of the batch file, or the current
			// directory when the name has no slash.
			path = lastSlash == -1 ? "." : filename.substring(0, lastSlash);
		} catch (IOException ioE) {
			ioE.printStackTrace();
		}
		
		bi.setDBConnection(PROD_VBM_DB);
		
		bi.checkDBConnection();
		
		if (filename != null){
			File file = new File(filename);
			// read file
			String[] list = bi.getFileList(file);
			// Display file list
			if (list != null){
				System.out.println("Check the following list of files: ");
				
				bi.displayFileList(list);
				// verify go
				System.out.println("Okay to batch update - current Paper will be deleted(enter Y or y)?");
				try {
					go = in.readLine();
				} catch (IOException ioE1) {
					ioE1.printStackTrace();
				}
			} 
			if (go.equals("Y") || go.equals("y")){
				for (int i = 0; i < list.length; i++){
					if (debug){
						System.err.println("list["+ i + "] = " + list[i]);
					}
					int pId = 0;
					String fName = "";
					// A line without a tab is taken as a filename whose id comes from
					// FILENAME_TBL; otherwise the part before the tab is the id.
					int index = list[i].indexOf("\t");
					if (index == -1){
						fName = list[i];
						System.err.println("Trying to find an id for " + fName);
						pId = bi.getBMapId(list[i]);
						if (pId == -1){
							System.err.println("Unable to findn a id for " + fName + "... skipping");
							System.err.println(list[i]);
							continue;
						}
					} else {
						System.err.println("Trying to separate bmap vbm id and filename from batch file");
						pId = Integer.parseInt(list[i].substring(0, index));
						fName = list[i].substring(index + 1);
						if (debug){
							System.out.println("pId = " + pId + "\tfName = " + fName);
						}
						if (list[i].indexOf(".vbm") == -1){
							System.err.println(list[i] + " - probably not an vbm, skipping");
							continue;
						}
					}
					System.err.println(pId + "\t" + fName);
					if (list[i].indexOf(".vbm") != -1){
						// load paper from file
						bi.loadPaper(path,fName);
						String pmid = "";
						if (local_paper != null && local_paper.Medline_number != null){
							pmid = local_paper.Medline_number;
							// get doi
							PMCWebservice pmc = new PMCWebservice();
							String j = pmc.getJson(pmid);
         
							if (!j.contentEquals("[]")){
								String doi = pmc.parseJsonString(j);
								if (doi != null && !doi.contentEquals("")){
									local_paper.doi = doi;
								}
							} 
						}
	       
						if (fileNotFound){
							System.err.println("The file " + fName + " was not found!\n");
						} else {
							// remove from database
							bi.deleteFromDatabase(pId);
               
							if (!bi.checkPMID(pmid)){
								// check for duplicates on local copy of the paper
								boolean dup = false;
								if (checkForDup){
									dup = bi.checkDBForDuplicates();
								}
								CheckAuthorNames can = new CheckAuthorNames();
								local_paper.authors = can.checkNames(local_paper.authors);
								if (!dup){
									if (bi.checkDBConnection()){
										try {
											System.out.println("Connecting to " + c.getCatalog());
										} catch (SQLException e) {
											e.printStackTrace();
										}
										bi.setPid(pId);
										// Populating Filename_tbl
										bi.insertFilename(fName, pId);
										String[] sql = bi.createSql(local_paper);
										for (int j = 0; j < sql.length; j++){
											System.out.println(sql[j]);
											bi.sendSqlToDatabase(sql[j]);
										}
											
										// Generate data for the xml tables
										if (!bi.errorFlag){
											bi.createXML(local_paper, 0);
											bi.createXML(local_paper, 1);
										}
										
										if (!bi.errorFlag){
											System.out.println("There were no errors inserting this paper into the database.");
											bi.commitPaper();
										} else {
											System.out.println("There were errors inserting this paper into the database.  A rollback will be performed.  Correct the errors and try again.");
											bi.rollbackPaper();
										}
									} else {
										System.out.println("ERROR: Unable to connect to the database.  Check with your DBA.");
									}
								} else {
									System.out.println("ERROR: A paper already exists with the following information:");
									System.out.println("\tJournal: " + local_paper.journal);
									System.out.println("\tYear: " + local_paper.Year);
									System.out.println("\tFirst Author: " + local_paper.authors[0]);
									bi.rollbackPaper();
								}
							} else {
								System.out.println("ERROR: A paper, [bmap id: " + pId + "], already exists with the pubmed id:" + pmid);
								bi.rollbackPaper();
							}
						}
					}
				}
			}
		}			
	}
}
