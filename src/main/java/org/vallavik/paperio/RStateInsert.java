/*
 * Batch-loads paper files into a relational database. main reads a batch list of id/filename
 * lines; for each paper file it deletes the paper's stored rows, builds INSERT statements with
 * createSql, runs them on one shared connection and then, if no insert failed, writes XML copies
 * of the paper and its experiments. The JDBC connection, the loaded paper and the database
 * selector are static and shared, and checkDBConnection reopens the connection with auto-commit
 * off whenever it is missing or closed. setDBConnection must run before the first connection
 * check, loadingTDDatabase before any location is labelled, and setPid before createSql. errorFlag
 * is cleared by createSql and set by sendSqlToDatabase, and it decides between commitPaper and
 * rollbackPaper, although several helpers commit on their own.
 */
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

public class RStateInsert {

	/**
	 * Selectors for connectToDB. checkDBConnection maps 7, 8, 9 and 10 to the four DBConnection
	 * connect methods, and any other value calls none of them.
	 */
	static int PROD_RST_DB = 7;
	static int DEV_RST_DB  = 8;
	static int TACC_RST_DB = 9;
	static int NEW_PROD_REST = 10;
	/**
	 * Label volume that loadingTDDatabase loads once in main. nearestGray reads it for each
	 * translated location, so it must be loaded before createSql runs on a paper with locations.
	 */
	private Database tdDatabase = new Database();
	/**
	 * One connection shared by all instances and the static methods. checkDBConnection opens it
	 * with auto-commit off, so statements stay in one transaction until something commits.
	 * commitPaper closes it after committing, and the next check reopens it.
	 */
	private static Connection c;
	/**
	 * Paper id set by setPid. createSql copies it into the paper, and checkForUniqueMNumber
	 * queries with it.
	 */
	private int pid;
	/**
	 * Paper read by loadPaper. It is null when the read failed, and fileNotFound mirrors that.
	 */
	private static Paper local_paper;
	/**
	 * Cleared at the start of createSql and set by sendSqlToDatabase when an insert reports zero
	 * rows. main commits the paper only while it stays false.
	 */
	private boolean errorFlag;
	private static boolean fileNotFound = false;
	/**
	 * While false, main skips checkDBForDuplicates and treats every paper as not a duplicate.
	 */
	private static boolean checkForDup = false;
	static String connectString = System.getProperty("vallavik.db.resting", "jdbc:oracle:thin:USER/PASSWORD@db.example:1521:vallavik");
	/**
	 * Turns on the extra echo of batch lines, filename inserts and experiment XML.
	 */
	static boolean debug = true;
	/**
	 * Database selector read by checkDBConnection. It starts at 0, which matches none of the
	 * constants above.
	 */
	static int connectToDB;

	/**
	 * Writes the static selector, so the choice holds for every instance and for the static
	 * checkDBConnection. Call it before the first connection check.
	 */
	private void setDBConnection(int dbc){
		connectToDB = dbc;
	}

	/**
	 * Prints one tab-indented line per batch entry so the user can review them before confirming.
	 */
	private void displayFileList(String[] l) {
		for (int i = 0; i < l.length; i++) {
			System.out.println("\t" + l[i]);
		}
	}

	/**
	 * Undoes everything on the shared connection since its last commit, including the deletes main
	 * issues before inserting. c must already be open.
	 */
	private void rollbackPaper() {
		try {
			c.rollback();
			System.out.println("\nThe rollback was successful.  *** The paper was not inserted into the database.***\n\n");
		} catch (SQLException se) {
			System.out.println("\nError performing rollback - contact the dba!\n\n");
			se.printStackTrace();
		}
	}

	/**
	 * Commits the open transaction and then closes the connection, so the next checkDBConnection
	 * call opens a fresh one for the following paper.
	 */
	private void commitPaper() {
		try {
			if (c != null) {
				c.commit();
				System.out.println("\nThe paper is now permanently in the database.  To delete it, you need to contact the dba\n\n");
			        c.close();
			} else {
				System.out.println("There is nothing to commit.\n");
			}
		} catch (SQLException se) {
			System.out.println("\nError performing commit - contact the dba!\n\n");
			se.printStackTrace();
		}
	}

	/**
	 * Joins folder and file name with a slash: path "." and "a.rst" read "./a.rst". A null result
	 * marks the file as not found.
	 */
	private void loadPaper(String p, String fn) {
		local_paper = PaperToHashtable.readPaperFromFile(p+"/"+fn);
		fileNotFound = (local_paper == null);
	}

	private void setPid(int p) {
		pid = p;
	}

	/**
	 * Returns true when a usable connection exists after the call. A null or closed connection
	 * triggers a new DBConnection for the selected database, and auto-commit is switched off on it
	 * so inserts wait for commitPaper or rollbackPaper. An SQLException while checking or
	 * reconnecting yields false.
	 */
	private static boolean checkDBConnection(){
		boolean isOpen = true;
		try{
			if( c == null || c.isClosed()) {
				isOpen = false;
				System.err.println("connection is null or closed!");
				// need to connect (again) to the database
				DBConnection conn = new DBConnection();
				Properties prop = new Properties();
                // The property is handed to DBConnection before any connect method runs, so the
                // new connection is opened with it.
                prop.put("SetBigStringTryClob", "true");		    
				conn.setProperties(prop);
				// Exactly one connect method is chosen by connectToDB. With no match, no connect
				// method runs before getConnection is called.
				if (connectToDB == PROD_RST_DB){
					conn.connectToResting();
				} 
				else if (connectToDB == TACC_RST_DB) {
					conn.connectToTaccResting();
				}
				else if (connectToDB == DEV_RST_DB) {
					conn.connectToDevResting();
				}
				else if (connectToDB == NEW_PROD_REST) {
					conn.connectToNewResting();
				}
				c = conn.getConnection();
				// Only a non-null connection counts as reopened, and auto-commit is switched off
				// before anything uses it.
				if(c != null) {
					c.setAutoCommit(false);
					isOpen = true;
				}
			} else {
				System.err.println("connection is open");
			}
		} catch(SQLException se){
			se.getStackTrace();
			System.out.println("Couldn't determine if the database is open\n");
			isOpen = false;
		}
		return isOpen;
	}

	/**
	 * Reports whether no papers row has the current pid. A pid of zero or less prints a message
	 * and returns true without querying. A failed connection or query also leaves the result true.
	 */
	private boolean checkForUniqueMNumber(){
		boolean isUnique = true;
		String sql = "";
		if (checkDBConnection()){
			if (pid <= 0){
				System.out.println("The loaded paper doesn't have a Manuscript Id.\nPlease correct this error.\n");
				return true;
			} else {
				sql = "select paper_id from papers where paper_id = " + pid;
			}
			try {
				if (checkDBConnection()){
					SQLEngine q = new SQLEngine(c,sql);
					q.doQuery();
					if (q.nextResult()) {
						isUnique = false;
					}
				} else {
					System.out.println("Couldn't connect to the database.\n\n");
				}
			} catch (SQLException se) {
				System.out.println("There was an error in the SQL query: "+sql+".\n\n");
			}
		}
		return isUnique;
	}


	/**
	 * Looks for a stored paper with the same journal, year and first author as local_paper. It
	 * calls the paper a duplicate only when the first returned row also has the same first author
	 * and an identical title. A loaded paper missing journal, year or authors makes the method
	 * return true at once, and an SQL error leaves the result false.
	 */
	private boolean checkDBForDuplicates(){
		boolean isDup = false;
		String sql = "";
		if (checkDBConnection()){
			System.out.println("db connection is open");
			if (local_paper != null) {
				if ( (local_paper.journal == null) || (local_paper.Year == null) || (local_paper.authors == null)) {
					System.out.println("Current loaded paper doesn't have the fields required to check for duplicates (journal, year, first author).\n");
					return true;
				} else {
					// Each text value goes through fixSingleQuotes before being placed between
					// quotes. table(p.authors) unnests the stored author collection, so the loaded
					// first author is matched against any of its entries.
					sql = "select p.title, p.journal, p.year, p.authors from papers p, table(p.authors) a where p.journal = '" + fixSingleQuotes(local_paper.journal) + "' and p.year = '" + fixSingleQuotes(local_paper.Year) + "' and a.column_value = '"+fixSingleQuotes(local_paper.authors[0])+"'";
				}
			} 
			try {
				SQLEngine q = new SQLEngine(c,sql);
				q.doQuery();
				// Only the first returned row is compared; later matching rows are not examined.
				if (q.nextResult()) {
					String t = q.getResultString("TITLE");
					Array a = q.getResultArray("AUTHORS");
					// The AUTHORS column comes back as a SQL array, and its first element is taken
					// as the stored first author.
					Object[] o = (Object[])a.getArray();
					String[] a1 = (String[])o;
					System.out.println("t = "+t);
					System.out.println("local_paper.title = "+local_paper.title);
					if (a1[0].equals(local_paper.authors[0]) && t.equals(local_paper.title)) {
						isDup = true;
					} else {
						isDup = false;
					}
				}
				q.closeStatement();
			} catch (SQLException se) {
				System.out.println("There was an error in the SQL query: "+sql+".\n\n");
			}
		}
		return isDup;
	}

	/**
	 * Accepts strings of at least eight characters shaped as BDJ/, two digits, a slash and one or
	 * more digits. For example, "BDJ/07/123" passes, while "BDJ/7/123" fails because index 6 holds
	 * '1', not the slash.
	 */
	private boolean checkInput(String s) {
		boolean ok = true;
		String prefix = "";
		String slash = "";
		String firstDigitPair = "";
		String secondDigitPair = "";
		if (s.length() > 7){
			prefix = s.substring(0,4);
			slash = s.substring(6,7);
			firstDigitPair = s.substring(4,6);
			secondDigitPair = s.substring(7);
			if (!prefix.equals("BDJ/")) ok = false;
		} else {
			ok = false;
		}
		return (ok && isSlash(slash) && isDigit(firstDigitPair) && isDigit(secondDigitPair));
	}

	private boolean isSlash(String s) {
		if (s.equals("/")) return true;
		return false;
	}

	/**
	 * Returns true when every character is a digit. An empty string also returns true because the
	 * loop body never runs.
	 */
	private boolean isDigit(String s) {
		char[] charArray = s.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			if (!Character.isDigit(charArray[i]))
				return false;
		}
		return true;
	}

	/**
	 * Packs the two-digit part and the trailing number into one integer, padding the trailing
	 * number with zeros to four places. For example, "BDJ/07/45" gives "07"+"00"+"45", that is
	 * 70045. A trailing number longer than four digits leaves the result at -1. Expects input that
	 * checkInput accepted.
	 */
	private int convertMNumberToInt(String s) {
		Integer newDigit = -1;
		String firstDigitPair = s.substring(4,6);
		String secondDigitPair = s.substring(7);
		int numberLength = secondDigitPair.length();
		if (numberLength == 4){
			newDigit = Integer.valueOf(firstDigitPair+secondDigitPair);
		} else if (numberLength == 3) {
			newDigit = Integer.valueOf(firstDigitPair+"0"+secondDigitPair);
		} else if (numberLength == 2) {
			newDigit = Integer.valueOf(firstDigitPair+"00"+secondDigitPair);
		} else if (numberLength == 1) {
			newDigit = Integer.valueOf(firstDigitPair+"000"+secondDigitPair);
		} 
		return newDigit.intValue();
	}

	/**
	 * setErrorFlag
	 * 
	 * @param b
	 */
	public void setErrorFlag(boolean b) {
		// main reads this flag directly when choosing between commit and rollback.
		this.errorFlag = b;
	}

	/**
	 * createSql - builds the insert statements for all tables of a paper.
	 */
	private String[] createSql(Paper p) {
		// The returned statements come in this order: CITATION, KEYWORDS, AUTHORS, SUBMITTER,
		// ABSTRACT, the subject tables, SESSIONS, IMAGING, FEEDBACK, then the experiment tables,
		// and main runs them in that order. The paper's own id is overwritten with pid, so setPid
		// must run first.
		p.paper_id = pid;
		// A fresh build starts without errors. sendSqlToDatabase may set the flag again while the
		// returned statements run.
		this.errorFlag = false;
		// vars holds column names and vals holds the matching SQL literals at the same index. Both
		// are cleared and refilled for each row, so adding a column without its value would
		// misalign every later pair in that row.
		ArrayList<String> sqls = new ArrayList<String>();
		ArrayList<String> vars = new ArrayList<String>();
		ArrayList<String> vals = new ArrayList<String>();
		RelationalInsert ri;
		String[] varAry;
		String[] valAry;
		vars.add("PAPER_ID");
		// Numbers are added as bare text. Strings go through makeVarchar2, which trims, escapes
		// and quotes them.
		vals.add(new Integer(p.paper_id).toString());
		if (p.title != null && !p.title.equals("")) {
			vars.add("TITLE");
			vals.add(makeVarchar2(p.title));
		}
		if (p.journal != null && !p.journal.equals("")) {
			vars.add("JOURNAL");
			vals.add(makeVarchar2(p.journal));
		}
		// The date column is filled only when both month and year are non-empty. OracleSqlPrep
		// turns them into a date expression.
		if (p.Month != null && !p.Month.equals("")
				&& p.Year != null && !p.Year.equals("")) {
			vars.add("CITATION_DATE");
			OracleSqlPrep osp = new OracleSqlPrep();
			vals.add(osp.createToDate(p.Month,p.Year));
		}
		// Only the first lab entry is stored as the institution.
		if (p.Lab != null && p.Lab.length > 0 && !p.Lab[0].equals("")) {
			vars.add("INSTITUTION");
			vals.add(makeVarchar2(p.Lab[0]));
		}
		if (p.City != null && !p.City.equals("")) {
			vars.add("CITY");
			vals.add(makeVarchar2(p.City));
		}
		if (p.Country != null && !p.Country.equals("")) {
			vars.add("COUNTRY");
			vals.add(makeVarchar2(p.Country));
		}
		if (p.Medline_number != null && !p.Medline_number.equals("")) {
			vars.add("MEDLINE_NUM");
			vals.add(makeVarchar2(p.Medline_number));
		}
		if (p.volume != null && !p.volume.equals("")) {
			vars.add("VOLUME");
			vals.add(makeVarchar2(p.volume));
		}
		if (p.page_from != null && !p.page_from.equals("")) {
			vars.add("PAGE_FROM");
			vals.add(makeVarchar2(p.page_from));
		}
		if (p.page_to != null && !p.page_to.equals("")) {
			vars.add("PAGE_TO");
			vals.add(makeVarchar2(p.page_to));
		}
		if (p.doi != null && !p.doi.contentEquals("")){
			vars.add("DOI");
			vals.add(makeVarchar2(p.doi));
		} 
		varAry = vars.toArray(new String[vars.size()]);
		valAry = vals.toArray(new String[vals.size()]);
		// RelationalInsert turns the table name and the parallel column and value arrays into one
		// INSERT statement.
		ri = new RelationalInsert("CITATION", varAry, valAry);
		sqls.add(ri.generateInsertSql());
		/* construct insert sql for keywords */
		if (p.keywords != null) {
			for (int i = 0; i < p.keywords.length; i++) {
				if (p.keywords[i] != null && !p.keywords[i].contentEquals("")){
					vars.clear();
					vals.clear();
					vars.add("PAPER_ID");
					vals.add(new Integer(p.paper_id).toString());
					vars.add("KEYWORD");
					vals.add(makeVarchar2(p.keywords[i]));
					vars.add("KEYWORD_ORDER");
					// The order is the array position plus one, counted before empty entries are
					// skipped. Keywords {"a", "", "b"} get orders 1 and 3.
					vals.add(new Integer(i+1).toString());
					varAry = vars.toArray(new String[vars.size()]);
					valAry = vals.toArray(new String[vals.size()]);
					ri = new RelationalInsert("KEYWORDS", varAry, valAry);
					sqls.add(ri.generateInsertSql());
				}
			}
		}
		/* construct insert sql for authors */ 
		for (int i = 0; i < p.authors.length; i++) {
			// The authors array is looped without a null check, so a paper must carry one.
			// AUTHOR_ORDER follows the same position-plus-one rule as keywords.
			if (p.authors[i] != null && !p.authors[i].contentEquals("")){
				vars.clear();
				vals.clear();
				vars.add("PAPER_ID");
				vals.add(new Integer(p.paper_id).toString());
				vars.add("AUTHOR_NAME");
				vals.add(makeVarchar2(p.authors[i]));
				vars.add("AUTHOR_ORDER");
				vals.add(new Integer(i+1).toString());
				varAry = vars.toArray(new String[vars.size()]);
				valAry = vals.toArray(new String[vals.size()]);
				ri = new RelationalInsert("AUTHORS", varAry, valAry);
				sqls.add(ri.generateInsertSql());
			}
		}
		/* construct insert sql for coder details */
		vars.clear();
		vals.clear();
		// A SUBMITTER row is written for every paper and needs p.submiter to be non-null. ISAUTHOR
		// is stored as 1 or 0.
		vars.add("PAPER_ID");
		vals.add(new Integer(p.paper_id).toString());
		if (p.submiter.isAuthor) {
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
		if (p.submiter.Coder_Phone != null && !p.submiter.Coder_Phone.equals("")) {
			vars.add("PHONE");
			vals.add(makeVarchar2(p.submiter.Coder_Phone));
		}
		if (p.submiter.coderType != null && !p.submiter.coderType.equals("")) {
			vars.add("SUB_TYPE");
			vals.add(makeVarchar2(p.submiter.coderType));
		}
		varAry = vars.toArray(new String[vars.size()]);
		valAry = vals.toArray(new String[vals.size()]);
		ri = new RelationalInsert("SUBMITTER", varAry, valAry);
		sqls.add(ri.generateInsertSql());
		/* construct insert sql for abstract (prose) */ 
		vars.clear();
		vals.clear();
		// The ABSTRACT row is written even without an abstract, holding just the paper id.
		vars.add("PAPER_ID");
		vals.add(new Integer(p.paper_id).toString());
		if (p.abstractBody != null && !p.abstractBody.equals("")) {
			vars.add("ABSTRACT");
			vals.add(makeVarchar2(p.abstractBody));
		}
		varAry = vars.toArray(new String[vars.size()]);
		valAry = vals.toArray(new String[vals.size()]);
		ri = new RelationalInsert("ABSTRACT", varAry, valAry);
		sqls.add(ri.generateInsertSql());
		/* construct insert sql for populations */
		for(int i=0; i<p.population.length; i++){
			System.err.println("Has "+p.population.length+" subject groups.");
			// Subject ids follow array position: the first group is 1, the second 2. Later rows
			// for diagnoses, assessments and age classes reuse that id, and experiment links use
			// the same position-plus-one. The population array is read without a null check.
			int subject_id = i+1;
			vars.clear();
			vals.clear();
			vars.add("PAPER_ID");
			vals.add(new Integer(p.paper_id).toString());
			vars.add("SUBJECT_ID");
			vals.add(new Integer(subject_id).toString());
			if (p.population[i].Name != null && !p.population[i].Name.equals("")){
				vars.add("NAME");
				vals.add(makeVarchar2(p.population[i].Name));
			}
			if (p.population[i].Diagnosis != null && !p.population[i].Diagnosis.equals("")){
				vars.add("DIAGNOSIS");
				vals.add(makeVarchar2(p.population[i].Diagnosis));
			}
			vars.add("AGE_OF_ONSET");
			// Age of onset and mean age are added unquoted through string concatenation, unlike
			// the text columns.
			vals.add(""+p.population[i].ageOfOnset);
			if (p.population[i].treatmentStatus != null && !p.population[i].treatmentStatus.equals("")){
				vars.add("TREATMENT_STATUS");
				vals.add(makeVarchar2(p.population[i].treatmentStatus));
			}
			vars.add("TOTAL_SUBJECTS");
			vals.add(new Integer(p.population[i].Total_Subjects).toString());
			if (p.population[i].handin_type != null && !p.population[i].handin_type.equals("")) {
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
			if (p.population[i].genderRatio != null && !p.population[i].genderRatio.equals("")) {
				vars.add("GENDER_RATIO");
				vals.add(makeVarchar2(p.population[i].genderRatio));
			}
			if (p.population[i].sexMatchedControls != null && !p.population[i].sexMatchedControls.equals("")) {
				vars.add("SEX_MATCHED");
				// The comparison is case-sensitive. Only "No" stores 0; any other non-empty value,
				// such as "Yes" or "no", stores 1.
				if (p.population[i].sexMatchedControls.equals("No")){
					vals.add(new Integer(0).toString());
				} else {
					vals.add(new Integer(1).toString());
				}
			}
			if (p.population[i].IDC != null && !p.population[i].IDC.equals("")) {
				vars.add("ICD_CODE");
				vals.add(makeVarchar2(p.population[i].IDC));
			}
			if (p.population[i].durationOfIllness != null && !p.population[i].durationOfIllness.equals("")) {
				vars.add("DURATION_OF_ILLNESS");
				vals.add(makeVarchar2(p.population[i].durationOfIllness));
			}
			if (p.population[i].medication != null && !p.population[i].medication.equals("")) {
				vars.add("MEDICATION");
				vals.add(makeVarchar2(p.population[i].medication));
			}
			if (p.population[i].Native_Lang != null && !p.population[i].Native_Lang.equals("")){
				vars.add("NATIVE_LANGUAGE");
				vals.add(makeVarchar2(p.population[i].Native_Lang));
			}
			vars.add("MIN_AGE");
			vals.add(new Integer(p.population[i].Age_From).toString());
			vars.add("MAX_AGE");
			vals.add(new Integer(p.population[i].Age_To).toString());
			vars.add("MEAN_AGE");
			vals.add(""+p.population[i].Mean_Age);
			if (p.population[i].ageMatchedControls != null && !p.population[i].ageMatchedControls.equals("")) {
				vars.add("AGE_MATCHED");
				// Same rule as SEX_MATCHED: only the exact text "No" stores 0.
				if (p.population[i].ageMatchedControls.equals("No")){
					vals.add(new Integer(0).toString());
				} else {
					vals.add(new Integer(1).toString());
				}
			}
			if (p.population[i].Diagnosis_Desc != null && !p.population[i].Diagnosis_Desc.equals("")) {
				vars.add("DESCRIPTION");
				vals.add(makeVarchar2(p.population[i].Diagnosis_Desc));
			} 
			varAry = vars.toArray(new String[vars.size()]);
			valAry = vals.toArray(new String[vals.size()]);
			ri = new RelationalInsert("SUBJECTS", varAry, valAry);
			sqls.add(ri.generateInsertSql());
			if (p.population[i].diagnoses != null) {
				for (int ds=0; ds<p.population[i].diagnoses.length; ds++){
					// Each diagnosis gets its own row numbered from 1 within the subject, and its
					// ICD rows share that diagnosis id.
					int diagnosis_id = ds+1;
					vars.clear();
					vals.clear();
					vars.add("PAPER_ID");
					vals.add(new Integer(p.paper_id).toString());
					vars.add("SUBJECT_ID");
					vals.add(new Integer(subject_id).toString());
					vars.add("DIAGNOSIS_ID");
					vals.add(new Integer(diagnosis_id).toString());
					vars.add("DIAGNOSIS");
					vals.add(makeVarchar2(p.population[i].diagnoses[ds]));
					varAry = vars.toArray(new String[vars.size()]);
					valAry = vals.toArray(new String[vals.size()]);
					ri = new RelationalInsert("SUBJECT_DIAGNOSES", varAry, valAry);
					sqls.add(ri.generateInsertSql());
					// With explicit codes, every code in icdGeneralCode is written under the
					// current diagnosis. Two diagnoses and three codes therefore produce six
					// SUBJECT_DIAGNOSIS_ICD rows, with the three codes repeated for each
					// diagnosis.
					if (p.population[i].icdGeneralCode != null && p.population[i].icdGeneralCode.length>0) {
						for (int dic=0; dic<p.population[i].icdGeneralCode.length; dic++){
							vars.clear();
							vals.clear();
							vars.clear();
							vals.clear();
							vars.add("PAPER_ID");
							vals.add(new Integer(p.paper_id).toString());
							vars.add("SUBJECT_ID");
							vals.add(new Integer(subject_id).toString());
							vars.add("DIAGNOSIS_ID");
							vals.add(new Integer(diagnosis_id).toString());
							vars.add("ICD_CODE");
							vals.add(makeVarchar2(p.population[i].icdGeneralCode[dic]));
							// A missing description is looked up from the code. If the lookup
							// finds nothing, an error line is printed and the row is written
							// without ICD_DESCRIPTION. The description array is indexed by the
							// code index, so it must be at least as long as the code array.
							if (p.population[i].icdGeneralDescription[dic] == null || p.population[i].icdGeneralDescription[dic].equals("")) {
								// no description given, look it up by code
								ICDCodeLookup icdl = new ICDCodeLookup(false);
								String desc = icdl.getSpecificDescriptionByCode(p.population[i].icdGeneralCode[dic]);
								if(desc == null || desc.equals("")){
									System.err.println("ERROR: description for ICD Code, "+p.population[i].icdGeneralCode[dic]+".");
								} else {
								vars.add("ICD_DESCRIPTION");
								vals.add(makeVarchar2(desc));
								} 
							} else {
								vars.add("ICD_DESCRIPTION");
								vals.add(makeVarchar2(p.population[i].icdGeneralDescription[dic]));
							}
							varAry = vars.toArray(new String[vars.size()]);
							valAry = vals.toArray(new String[vals.size()]);
							ri = new RelationalInsert("SUBJECT_DIAGNOSIS_ICD", varAry, valAry);
							sqls.add(ri.generateInsertSql());
						}
					} else {
						// Without given codes, codes are looked up from the current diagnosis
						// text. Each row is filed under the current diagnosis_id.
						for (int di=ds; di<=ds; di++){
							// di starts and ends at ds, so this body runs exactly once per
							// diagnosis.
							ICDCodeLookup icdl = new ICDCodeLookup(false);
							String[] codes = icdl.getSpecificCodes(p.population[i].diagnoses[di]);
							// A null result from the lookup writes no ICD rows for this diagnosis.
							if(codes != null) {
								for (int ci=0; ci<codes.length; ci++){
									vars.clear();
									vals.clear();
									vars.add("PAPER_ID");
									vals.add(new Integer(p.paper_id).toString());
									vars.add("SUBJECT_ID");
									vals.add(new Integer(subject_id).toString());
									vars.add("DIAGNOSIS_ID");
									vals.add(new Integer(diagnosis_id).toString());
									vars.add("ICD_CODE");
									vals.add(makeVarchar2(codes[ci]));
									String desc = icdl.getSpecificDescriptionByCode(codes[ci]);
									// The looked-up description is expected to be non-null here.
									// An empty one leaves out the description column.
									if(!desc.equals("")){
										vars.add("ICD_DESCRIPTION");
										vals.add(makeVarchar2(desc));
									}
									varAry = vars.toArray(new String[vars.size()]);
									valAry = vals.toArray(new String[vals.size()]);
									ri = new RelationalInsert("SUBJECT_DIAGNOSIS_ICD", varAry, valAry);
									sqls.add(ri.generateInsertSql());
								}
							}
						}
					}
				}
			}
			// Assessments with scores take precedence over the plain list. With neither, one
			// placeholder row with id 1 and assessment "None" is written, so every subject has at
			// least one assessment row.
			String[] ea = p.population[i].getExternalAssessments();
			ExternalAssessmentWithScores[] eaws = p.population[i].getExternalAssessmentsScores();
			if (eaws != null && eaws.length > 0){
				for (int j=0; j<eaws.length; j++){
					vars.clear();
					vals.clear();
					vars.add("PAPER_ID");
					vals.add(new Integer(p.paper_id).toString());
					vars.add("SUBJECT_ID");
					vals.add(new Integer(subject_id).toString());
					vars.add("ASSESSMENT_ID");
					vals.add(new Integer(j+1).toString());
					String a = eaws[j].getAssessment();
					String s = eaws[j].getScore();
					// A blank assessment name is stored as "None". The group's single assessment
					// description is repeated on every row.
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
					ri = new RelationalInsert("SUBJECT_EXTERNAL_ASSESSMENTS", varAry, valAry);
					sqls.add(ri.generateInsertSql());	
				}
			} else if (ea != null && ea.length > 0){
				for (int j=0; j<ea.length; j++){
					vars.clear();
					vals.clear();
					vars.add("PAPER_ID");
					vals.add(new Integer(p.paper_id).toString());
					vars.add("SUBJECT_ID");
					vals.add(new Integer(subject_id).toString());
					vars.add("ASSESSMENT_ID");
					vals.add(new Integer(j+1).toString());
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
					ri = new RelationalInsert("SUBJECT_EXTERNAL_ASSESSMENTS", varAry, valAry);
					sqls.add(ri.generateInsertSql());	
				}
			} else {
				vars.clear();
				vals.clear();
				vars.add("PAPER_ID");
				vals.add(new Integer(p.paper_id).toString());
				vars.add("SUBJECT_ID");
				vals.add(new Integer(subject_id).toString());
				vars.add("ASSESSMENT_ID");
				vals.add(new Integer(1).toString());
				vars.add("ASSESSMENT");
				vals.add(makeVarchar2("None"));
				varAry = vars.toArray(new String[vars.size()]);
				valAry = vals.toArray(new String[vals.size()]);
				ri = new RelationalInsert("SUBJECT_EXTERNAL_ASSESSMENTS", varAry, valAry);
				sqls.add(ri.generateInsertSql());	
			}
			// CLASS_ID counts only the set flags, while the description comes from the flag's
			// index. Flags {false, true, true} yield class ids 1 and 2, described by
			// Population.getAgeClassString(1) and getAgeClassString(2).
			boolean[] acb = p.population[i].getAgeClassificationArray();
			int classId = 1;
			for (int ac=0; ac<acb.length; ac++){
				if (acb[ac] == true){
					vars.clear();
					vals.clear();
					vars.add("PAPER_ID");
					vals.add(new Integer(p.paper_id).toString());
					vars.add("SUBJECT_ID");
					vals.add(new Integer(subject_id).toString());
					vars.add("CLASS_ID");
					vals.add(new Integer(classId++).toString());
					vars.add("DESCRIPTION");
					vals.add(makeVarchar2(Population.getAgeClassString(ac)));
					varAry = vars.toArray(new String[vars.size()]);
					valAry = vals.toArray(new String[vals.size()]);
					ri = new RelationalInsert("SUBJECT_AGE_CLASSIFICATION", varAry, valAry);
					sqls.add(ri.generateInsertSql());
				}
			}
		}
		/* construct insert sql for sessions/tasks */
		if (p.sessions != null) {
			// Session ids are array position plus one. Experiments later link to sessions by
			// matching names against this array.
			for (int i = 0; i < p.sessions.length; i++) {
				vars.clear();
				vals.clear();
				vars.add("PAPER_ID");
				vals.add(new Integer(p.paper_id).toString());
				vars.add("SESSION_ID");
				vals.add(new Integer(i+1).toString());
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
				ri = new RelationalInsert("SESSIONS", varAry, valAry);
				sqls.add(ri.generateInsertSql());
			}
		}
		/* construct insert sql for imaging information */
		vars.clear();
		vals.clear();
		// One IMAGING row is written per paper, so p.va must be present. Each of its non-empty
		// fields adds a column.
		vars.add("PAPER_ID");
		vals.add(new Integer(p.paper_id).toString());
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
		ri = new RelationalInsert("IMAGING", varAry, valAry);
		sqls.add(ri.generateInsertSql());
		// One IMAGING_SOFTWARE row is written per listed package, in array order.
		String[] stmp = p.va.getSoftware();
		if (stmp != null && stmp.length>0) {
			for (int i=0; i<stmp.length; i++){
				vars.clear();
				vals.clear();
				vars.add("PAPER_ID");
				vals.add(new Integer(p.paper_id).toString());
				vars.add("SOFTWARE");
				vals.add(makeVarchar2(stmp[i]));
				varAry = vars.toArray(new String[vars.size()]);
				valAry = vals.toArray(new String[vals.size()]);
				ri = new RelationalInsert("IMAGING_SOFTWARE", varAry, valAry);
				sqls.add(ri.generateInsertSql());
			}
		}
		/* construct insert sql for comments, if any */
		if ((p.Comments != null && !p.Comments.equals("")) || p.isNotFitting || p.hasOtherDBComponent) {
			// This row exists only when there are comments or either flag is set. Both flags are
			// then stored as quoted 'Y' or 'N', and null comments become an empty string.
			vars.clear();
			vals.clear();
			vars.add("PAPER_ID");
			vals.add(new Integer(p.paper_id).toString());
			vars.add("NOT_FITTING");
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
		/* construct insert sql for experiments */
		if (p.experiments != null) {
			// Experiment ids are array position plus one and are written back to each experiment.
			// insertVoxel and makeResultObject later read Experiment_ID from the object rather
			// than from the loop index.
			for (int i = 0; i < p.experiments.length; i++) {
				System.err.println("inserting paper_id = "+p.paper_id+" - experiment " + (i+1));
				vars.clear();
				vals.clear();
				vars.add("PAPER_ID");
				vals.add(new Integer(p.paper_id).toString());
				vars.add("EXPERIMENT_ID");
				p.experiments[i].Experiment_ID = i + 1;
				vals.add(new Integer(i + 1).toString());
				if (p.experiments[i].Name != null && !p.experiments[i].Name.equals("")){
					vars.add("NAME");
					vals.add(makeVarchar2(p.experiments[i].Name));
				}
				varAry = vars.toArray(new String[vars.size()]);
				valAry = vals.toArray(new String[vals.size()]);
				ri = new RelationalInsert("EXPERIMENT", varAry, valAry);
				sqls.add(ri.generateInsertSql());
				/* insert sql for experiment analysis */
				vars.clear();
				vals.clear();
				vars.add("PAPER_ID");
				vals.add(new Integer(p.paper_id).toString());
				vars.add("EXPERIMENT_ID");
				vals.add(new Integer(i + 1).toString());
				// The analysis row is written even when vbm is null; it then holds only the paper
				// and experiment ids. For contrast, the first true flag wins, checked in the order
				// CSF, gray matter, white matter, unknown.
				if (p.experiments[i].vbm != null){
					if (p.experiments[i].vbm.getContrastCsi()){
						vars.add("CONTRAST");
						vals.add(makeVarchar2("CSF"));
					} else if (p.experiments[i].vbm.getContrastGrayMatter()){
						vars.add("CONTRAST");
						vals.add(makeVarchar2("Gray Matter"));
					} else if (p.experiments[i].vbm.getContrastWhiteMatter()){
						vars.add("CONTRAST");
						vals.add(makeVarchar2("White Matter"));
					} else if (p.experiments[i].vbm.getContrastUnknown()){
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
						// The text is trimmed, and five known forms are rewritten. For example,
						// "Patients > Controls,Atrophy" becomes "Patients > Controls, Atrophy" and
						// "Neither," becomes "Neither". Any other value is stored as trimmed.
						String tmp = p.experiments[i].vbm.getObservedChanges();
						tmp = tmp.trim();
						if (tmp.equals("Neither,")){
							tmp = "Neither";
						} else if (tmp.equals("Controls > Patients,Volume")) {
							tmp = "Controls > Patients, Volume";
						} else if (tmp.equals("Patients > Controls,Volume")) {
							tmp = "Patients > Controls, Volume";
						} else if (tmp.equals("Controls > Patients,Atrophy")) {
							tmp = "Controls > Patients, Atrophy";
						} else if (tmp.equals("Patients > Controls,Atrophy")) {
							tmp = "Patients > Controls, Atrophy";
						}
						vals.add(makeVarchar2(tmp));
					}
					if (p.experiments[i].vbm.getCoordinates() != null && !p.experiments[i].vbm.getCoordinates().equals("")) {
						vars.add("COORDINATE_TYPE");
						vals.add(makeVarchar2(p.experiments[i].vbm.getCoordinates()));
					}
				}
				varAry = vars.toArray(new String[vars.size()]);
				valAry = vals.toArray(new String[vals.size()]);
				ri = new RelationalInsert("EXPERIMENT_ANALYSIS", varAry, valAry);
				sqls.add(ri.generateInsertSql());
				if (p.experiments[i].Contexts != null){
					for (int j=0; j<p.experiments[i].Contexts.length; j++){
						vars.clear();
						vals.clear();
						vars.add("PAPER_ID");
						vals.add(new Integer(p.paper_id).toString());
						vars.add("EXPERIMENT_ID");
						vals.add(new Integer(i + 1).toString());
						// One EXPERIMENT_CONTEXT row is written per context entry. A non-empty
						// entry is normalized by verifyContext, so "Age Effects" becomes "Aging".
						// An empty entry leaves a row with only the ids.
						if (p.experiments[i].Contexts != null && !p.experiments[i].Contexts[j].equals("")) {
							vars.add("CONTEXT");
							String ctx = verifyContext(p.experiments[i].Contexts[j]);
							vals.add(makeVarchar2(ctx));
						}
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("EXPERIMENT_CONTEXT", varAry, valAry);
						sqls.add(ri.generateInsertSql());
					}
				}
				if (((Experiment)p.experiments[i]).drugEffects != null) {
					for (int j=0; j<((Experiment)p.experiments[i]).drugEffects.length; j++){
						vars.clear();
						vals.clear();
						vars.add("PAPER_ID");
						vals.add(new Integer(p.paper_id).toString());
						vars.add("EXPERIMENT_ID");
						vals.add(new Integer(i + 1).toString());
						if (((Experiment)p.experiments[i]).drugEffects[j] != null && !((Experiment)p.experiments[i]).drugEffects[j].equals("")) {
							vars.add("SUBSTANCE");
							// Drug effect entries pass through the same verifyContext mapping, so
							// "Drug Effects" is stored as "Pharmacology".
							String ctx = verifyContext(((Experiment)p.experiments[i]).drugEffects[j]);
							vals.add(makeVarchar2(ctx));
						}
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("EXPERIMENT_PHARMACOLOGY", varAry, valAry);
						sqls.add(ri.generateInsertSql());
					}
				}
				if (p.experiments[i].population_groups_used != null){
					for(int j=0; j<p.experiments[i].population_groups_used.length; j++){
						for(int k=0; k<p.population.length; k++){
							// Groups are linked by name. Each population whose Name equals a
							// listed group gets a row with its position plus one as SUBJECT_ID, so
							// two groups sharing a name are both linked and an unmatched name
							// links nothing.
							if(p.experiments[i].population_groups_used[j].equals(p.population[k].Name)){
								vars.clear();
								vals.clear();
								vars.add("PAPER_ID");
								vals.add(new Integer(p.paper_id).toString());
								vars.add("EXPERIMENT_ID");
								vals.add(new Integer(i + 1).toString());
								vars.add("SUBJECT_ID");
								vals.add(new Integer(k+1).toString());
								varAry = vars.toArray(new String[vars.size()]);
								valAry = vals.toArray(new String[vals.size()]);
								ri = new RelationalInsert("EXPERIMENT_SUBJECTS", varAry, valAry);
								sqls.add(ri.generateInsertSql());
							}
						}
					}
				}
				if (p.experiments[i].Sessions != null){
					for(int j=0; j<p.experiments[i].Sessions.length; j++){
						// Sessions are linked the same way, by name. p.sessions is read without a
						// null check here, so an experiment that lists sessions needs the paper's
						// session array.
						for(int k=0; k<p.sessions.length; k++){
							if(p.experiments[i].Sessions[j].equals(p.sessions[k].Name)){
								vars.clear();
								vals.clear();
								vars.add("PAPER_ID");
								vals.add(new Integer(p.paper_id).toString());
								vars.add("EXPERIMENT_ID");
								vals.add(new Integer(i + 1).toString());
								vars.add("SESSION_ID");
								vals.add(new Integer(k+1).toString());
								varAry = vars.toArray(new String[vars.size()]);
								valAry = vals.toArray(new String[vals.size()]);
								ri = new RelationalInsert("EXPERIMENT_SESSIONS", varAry, valAry);
								sqls.add(ri.generateInsertSql());
							}
						}
					}
				}
				// One EXPERIMENT_ASSESSMENT row is written per entry. An empty entry leaves a row
				// with only the ids.
				if (p.experiments[i].vbm != null && p.experiments[i].vbm.externalAssessment != null){
					for (int j=0; j<p.experiments[i].vbm.externalAssessment.length; j++){
						vars.clear();
						vals.clear();
						vars.add("PAPER_ID");
						vals.add(new Integer(p.paper_id).toString());
						vars.add("EXPERIMENT_ID");
						vals.add(new Integer(i + 1).toString());
						if(p.experiments[i].vbm.externalAssessment != null && !p.experiments[i].vbm.externalAssessment[j].equals("")){
							vars.add("EXTERNAL_ASSESSMENT");
							vals.add(makeVarchar2(p.experiments[i].vbm.externalAssessment[j]));
						}
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("EXPERIMENT_ASSESSMENT", varAry, valAry);
						sqls.add(ri.generateInsertSql());
					}
				}
				TreeSet<Locations> locTree = new TreeSet<Locations>();
				/* construct insert sql for locations */ 
				if (p.experiments[i].locations != null) {
					// Location ids are the location's position plus one within its experiment.
					for (int j = 0; j < p.experiments[i].locations.length; j++) {
						vars.clear();
						vals.clear();
						vars.add("PAPER_ID");
						vals.add(new Integer(p.paper_id).toString());
						String eid = new Integer(i + 1).toString();
						p.experiments[i].Experiment_ID = i + 1;
						vars.add("EXPERIMENT_ID");
						vals.add(eid);
						vars.add("LOCATION_ID");
						vals.add(new Integer(j + 1).toString());
						if (p.experiments[i].locations[j].LeftRightType != null && !p.experiments[i].locations[j].LeftRightType.equals("")){
							vars.add("HEMISPHERE");
							vals.add(makeVarchar2(p.experiments[i].locations[j].LeftRightType));
						}
						// The raw coordinates are stored as given. Coordinates must hold at least
						// three values, read as x, y and z.
						vars.add("X_COORDINATE");
						vals.add(new Double(p.experiments[i].locations[j].Coordinates[0]).toString());
						vars.add("Y_COORDINATE");
						vals.add(new Double(p.experiments[i].locations[j].Coordinates[1]).toString());
						vars.add("Z_COORDINATE");
						vals.add(new Double(p.experiments[i].locations[j].Coordinates[2]).toString());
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
						// Without all four imaging fields the location is stored untranslated.
						TranslateToRenvarel88 ttt88 = null;
						// All four imaging fields must be non-null, not merely non-empty, and they
						// are trimmed before the translator is built. A new translator is built
						// for each location.
						if (p.va.getBrain() != null && p.va.getBrainTemplate() != null && p.va.getTransform() != null && p.va.getTemplateOrigin() != null){
							ttt88 = new TranslateToRenvarel88(p.va.getBrain().trim(), p.va.getBrainTemplate().trim(), p.va.getTransform().trim(), p.va.getTemplateOrigin().trim());
							ttt88.setDebug();
						}
						// When a translator exists and locTree does not already hold this
						// location, the translated coordinates are added and a VOXEL_TBL insert is
						// queued ahead of this location's own insert.
						if (ttt88 != null && (locTree.size() == 0 || !locTree.contains(p.experiments[i].locations[j]))){
							float[] tmp = ttt88.getTal(p.experiments[i].locations[j].Coordinates);
							vars.add("X_TRANSLATED");
							vals.add(new Float(tmp[0]).toString());
							vars.add("Y_TRANSLATED");
							vals.add(new Float(tmp[1]).toString());
							vars.add("Z_TRANSLATED");
							vals.add(new Float(tmp[2]).toString());
							// The label lookup uses the translated coordinates rounded by
							// Math.round: 12.6 becomes 13 and -3.5 becomes -3. When no label comes
							// back, RENVAREL_LABEL is left out.
							TDLabel tdLabel = this.nearestGray(Math.round(tmp[0]), Math.round(tmp[1]), Math.round(tmp[2]));
							if (tdLabel != null) {
								vars.add("RENVAREL_LABEL");
								vals.add(makeVarchar2(tdLabel.getString(".")));
							}
							sqls.add(insertVoxel(p.paper_id, p.experiments[i].Experiment_ID, p.experiments[i].locations[j], ttt88));
						}
						varAry = vars.toArray(new String[vars.size()]);
						valAry = vals.toArray(new String[vals.size()]);
						ri = new RelationalInsert("EXPERIMENT_LOCATIONS", varAry, valAry);
						sqls.add(ri.generateInsertSql());
					}
				}
			}
			// Runs once per paper, and only when the experiments array is present. It inserts a
			// stats row and commits on the shared connection right away, before any statement in
			// the returned list is executed.
			updatePaperStatus(pid, p.searchListVersion);
		}
		return sqls.toArray(new String[sqls.size()]);
	}

	/**
	 * Builds one INSERT for the experiment XML table chosen by v: 0 picks the first table,
	 * anything else the second. The result XML is embedded as one quoted literal. When the search
	 * hit marker is found, the kept text starts at <resultInfo> and stops just before
	 * <searchHit/>. Without the marker the whole document is kept.
	 */
	private String insertExperimentXml(Paper p, Experiment e, int v) {
		String expXmlSql = "";
		if (v == 0){
			expXmlSql = "insert into EXPERIMENT_XML_TBL values("+p.paper_id+", "+e.Experiment_ID+", ";
		} else {
			expXmlSql = "insert into EXPERIMENT_XML_TBL2 values("+p.paper_id+", "+e.Experiment_ID+", ";
		}
		ResultObject ro = makeResultObject(p, e);
		ResultXML resultXML = new ResultXML(null);
		Document d = resultXML.newDocument();
		resultXML.addResult(d, ro);	
		String xml = resultXML.toString(d);
		int header = xml.indexOf("<resultInfo>");
		// keep only the result info up to the search hit marker
		int hit = xml.indexOf("<searchHit/>");
		if (hit != -1){
			xml = xml.substring(header, hit);
		}
		xml = expXmlSql+"'"+fixSingleQuotes(xml)+"')";
		return xml;
	}

	/**
	 * Strips a trailing " Effects" phrase and renames four stems. "Emotional Effects" gives
	 * "Emotion" and "Linguistic Effects" gives "Language". Other stems lose only the suffix, as in
	 * "Sleep Effects" to "Sleep". Text without " Effects" is returned unchanged.
	 */
	private String verifyContext(String c) {
		String context = c;
		if (c.contains(" Effects")) {
			context = c.substring(0, c.indexOf(" Effects"));
			if (context.equals("Age")) {
				context ="Aging";
			} else if (context.equals("Drug")) {
				context = "Pharmacology";
			} else if (context.equals("Emotional")) {
				context = "Emotion";
			} else if (context.equals("Linguistic")) {
				context ="Language";
			}
		}
		return context;
	}

	/**
	 * createOracleDate - creates an oracle sql function to convert a month and year
	 * to an actual date - day is defaulted to the 1st.
	 * 
	 * @param month
	 * @param year
	 */
	public String createOracleDate(String month, String year) {
		// For example, month "Mar" and year "2004" give TO_DATE('01-MAR-2004', 'DD-MON-YYYY').
		return "TO_DATE('01-" + month.toUpperCase() + "-" + year + "', 'DD-MON-YYYY')";
	}

	/**
	 * makeVarchar2 - trims a string, escapes its single quotes and adds
	 * single quotes around it.
	 * 
	 * @param s
	 */
	public String makeVarchar2(String s) {
		// " O'Neil " becomes 'O''Neil' with the outer quotes added. A null argument throws, so
		// callers test for null before calling.
		s = s.trim();
		return "'" + fixSingleQuotes(s) + "'";
	}

	/**
	 * sendSqlToDatabase
	 * 
	 * @param sql
	 */
	private void sendSqlToDatabase(String sql) {
		// Runs one statement on the shared connection without committing. A zero row count sets
		// errorFlag, which later makes main roll the paper back. The flag is not cleared here, so
		// one failed insert marks the whole paper.
		if(checkDBConnection()){
			SQLEngine iSql = new SQLEngine(c, sql);
			iSql.doInsert();
			int results = iSql.numberRows;
			if (results == 0){
				errorFlag = true;
			}
			System.out.println(results + " rows inserted into database.\n\n");
			iSql.doClose();
		} else {
			System.out.println("Couldn't open db connection!");
		}
	}

	/**
	 * fixSingleQuotes - doubles each single quote so that it
	 * will be inserted correctly in the database. eg. 's --> ''s
	 * 
	 * @param body
	 */
	private String fixSingleQuotes(String body) {
		// Doubles every single quote, so it's becomes it''s and the text can sit inside a quoted
		// SQL literal.
		StringBuffer buf = new StringBuffer();
		char[] c = new char[body.length()];
		c = body.toCharArray();
		for (int i = 0; i < body.length(); i++) {
			if (c[i] == '\'') {
				buf.append('\'');
			}
			buf.append(c[i]);
		}
		return buf.toString();
	}

	/**
	 * Returns the largest stored paper id plus one. If no row comes back, -1 plus one gives 0. It
	 * uses c directly without checkDBConnection, so the connection must already be open.
	 */
	private int getNextId() {
		int nextID = -1;
		int manId = 0;
		String sql = "select MAX(Paper_ID) from papers";
		SQLEngine q = new SQLEngine(c,sql);
		q.doQuery();
		try {
			if (q.nextResult()) {
				nextID = q.getResultInt(1);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		manId = nextID + 1;
		return manId;
	}

	/**
	 * Counts rows by moving to the last row and reading its number. This needs a scrollable result
	 * set and leaves the cursor at the end. An SQLException is printed and yields 0.
	 */
	private int getNumberOfRows(ResultSet rs){
		int count = 0;
		try {
			rs.last();
			count = rs.getRow();
		} catch (SQLException e) {
			System.out.println("*SQL Exception*");
			System.err.println("SQLState:  "+e.getSQLState());
			System .err.println("Message:  "+e.getMessage());
			System.err.println("Vendor:  "+e.getErrorCode());
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Reads the batch file line by line into an array, one entry per line. Returns null when the
	 * argument is not a regular file or the read fails.
	 */
	private String[] getFileList(File f){
		String[] paperFiles = null;
		if (f.isFile()) {
			try {
				BufferedReader in = new BufferedReader(new FileReader(f));
				ArrayList<String> al = new ArrayList<String>(); 
				String tmp = in.readLine();
				al.add(tmp);
				while(tmp != null) {
					tmp = in.readLine();
					if (tmp != null) {
						al.add(tmp);
					}
				}
				in.close();
				paperFiles = al.toArray(new String[1]);
			} catch (FileNotFoundException e) {
				System.out.println("The file, "+f.getName()+" could not be found.");
			} catch (IOException i) {
				System.out.println("There was an IO Exception");
				i.printStackTrace();
			}
		} else {
			System.out.println("Please give the tab delimited file containing paper id's and filenames.\n");
		}
		return paperFiles;	
	}

	/**
	 * Passes an id and two text parts to the insertbody procedure and commits at once, which also
	 * commits any earlier uncommitted work on the connection. An SQL error is only printed.
	 */
	private void insertBigProse(int id, String body1, String body2) {
		if (checkDBConnection()){
			try {
				CallableStatement statement = c.prepareCall("begin insertbody(?,?,?); end;");
				statement.setInt(1,id);
				statement.setString(2,body1);
				statement.setString(3,body2);
				statement.executeUpdate();
				c.commit();
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as insertBigProse, but calls the insertprose procedure.
	 */
	private void insertBigProse2(int id, String body1, String body2) {
		if (checkDBConnection()){
			try {
				CallableStatement statement = c.prepareCall("begin insertprose(?,?,?); end;");
				statement.setInt(1,id);
				statement.setString(2,body1);
				statement.setString(3,body2);
				statement.executeUpdate();
				c.commit();
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Child tables are cleared before EXPERIMENT, and CITATION is cleared last. An exception stops
	 * the remaining deletes; the deletes are left for the caller to commit or roll back.
	 */
	private void deleteFromDatabase(int id){
		// Every delete filters by the same paper_id. The strings are declared in a different order
		// from the one they run in; the executeUpdate sequence below sets the real order.
		// paper_stats_tbl is not cleared, so a reloaded paper keeps its earlier stats rows and
		// updatePaperStatus records type M for it.
		String sql0 = "delete EXPERIMENT_LOCATIONS where paper_id = "+id;
		String sql0a = "delete EXPERIMENT_ANALYSIS where paper_id = "+id;
		String sql1 = "delete EXPERIMENT_ASSESSMENT where paper_id = "+id;
		String sql2 = "delete EXPERIMENT_SESSIONS where paper_id = "+id;
		String sql3 = "delete EXPERIMENT_SUBJECTS where paper_id = "+id;
		String sql4 = "delete EXPERIMENT_CONTEXT where paper_id = "+id;
		String sql18 = "delete EXPERIMENT_XML_TBL where paper_id = "+id;
		String sql23 = "delete EXPERIMENT_XML_TBL2 where paper_id = "+id;
		String sql5 = "delete EXPERIMENT where paper_id = "+id;
		String sql6 = "delete FEEDBACK where paper_id = "+id;
		String sql7 = "delete IMAGING where paper_id = "+id;
		String sql7a = "delete IMAGING_SOFTWARE where paper_id = "+id;
		String sql8 = "delete SESSIONS where paper_id = "+id;
		String sql9 = "delete SUBJECT_EXTERNAL_ASSESSMENTS where paper_id = "+id;
		String sql20 = "delete SUBJECT_DIAGNOSIS_ICD where paper_id = "+id;
		String sql21 = "delete SUBJECT_DIAGNOSES where paper_id = "+id;
		String sql10 = "delete SUBJECTS where paper_id = "+id;
		String sql11 = "delete ABSTRACT where paper_id = "+id;
		String sql12 = "delete SUBMITTER where paper_id = "+id;
		String sql13 = "delete KEYWORDS where paper_id = "+id;
		String sql14 = "delete AUTHORS where paper_id = "+id;
		String sql15 = "delete CITATION where paper_id = "+id;
		String sql19 = "delete PAPER_XML_TBL where paper_id = "+id;
		String sql22 = "delete PAPER_XML_TBL2 where paper_id = "+id;
		String sql16 = "delete FILENAME_TBL where paper_id = "+id;
		String sql17 = "delete VOXEL_TBL where paper_id = "+id;
		if(checkDBConnection()){
			try{
				// One Statement runs the deletes in turn. Each count is printed, and zero rows is
				// not treated as an error.
				Statement stmt = c.createStatement();
				int r = stmt.executeUpdate(sql0);
				System.out.println("Deleted "+r+" row(s) from EXPERIMENT_LOCATIONS.");
				r = stmt.executeUpdate(sql0a);
				System.out.println("Deleted "+r+" row(s) from EXPERIMENT_ANALYSIS.");
				r = stmt.executeUpdate(sql1);
				System.out.println("Deleted "+r+" row(s) from EXPERIMENT_ASSESSMENT.");
				r = stmt.executeUpdate(sql2);
				System.out.println("Deleted "+r+" row(s) from EXPERIMENT_SESSIONS.");
				r = stmt.executeUpdate(sql3);
				System.out.println("Deleted "+r+" row(s) from EXPERIMENT_SUBJECTS.");
				r = stmt.executeUpdate(sql4);
				System.out.println("Deleted "+r+" row(s) from EXPERIMENT_CONTEXT.");
				r = stmt.executeUpdate(sql18);
				System.out.println("Deleted "+r+" row(s) from EXPERIMENT_XML_TBL.");
				r = stmt.executeUpdate(sql23);
				System.out.println("Deleted "+r+" row(s) from EXPERIMENT_XML_TBL2.");
				r = stmt.executeUpdate(sql5);
				System.out.println("Deleted "+r+" row(s) from EXPERIMENT.");
				r = stmt.executeUpdate(sql6);
				System.out.println("Deleted "+r+" row(s) from FEEDBACK.");
				// IMAGING_SOFTWARE is cleared before IMAGING, and the ICD and diagnosis rows
				// before SUBJECTS, mirroring the order used for EXPERIMENT.
				r = stmt.executeUpdate(sql7a);
				System.out.println("Deleted "+r+" row(s) from IMAGING_SOFTWARE.");
				r = stmt.executeUpdate(sql7);
				System.out.println("Deleted "+r+" row(s) from IMAGING.");
				r = stmt.executeUpdate(sql8);
				System.out.println("Deleted "+r+" row(s) from SESSIONS.");
				r = stmt.executeUpdate(sql9);
				System.out.println("Deleted "+r+" row(s) from SUBJECT_EXTERNAL_ASSESSMENTS.");
				r = stmt.executeUpdate(sql20);
				System.out.println("Deleted "+r+" row(s) from SUBJECT_DIAGNOSIS_ICD.");
				r = stmt.executeUpdate(sql21);
				System.out.println("Deleted "+r+" row(s) from SUBJECT_DIAGNOSES.");
				r = stmt.executeUpdate(sql10);
				System.out.println("Deleted "+r+" row(s) from SUBJECTS.");
				r = stmt.executeUpdate(sql11);
				System.out.println("Deleted "+r+" row(s) from ABSTRACT.");
				r = stmt.executeUpdate(sql12);
				System.out.println("Deleted "+r+" row(s) from SUBMITTER.");
				r = stmt.executeUpdate(sql13);
				System.out.println("Deleted "+r+" row(s) from KEYWORDS.");
				r = stmt.executeUpdate(sql14);
				System.out.println("Deleted "+r+" row(s) from AUTHORS.");
				// VOXEL_TBL, both paper XML tables and FILENAME_TBL are cleared before CITATION.
				r = stmt.executeUpdate(sql17);
				System.out.println("Deleted "+r+" row(s) from VOXEL_TBL.");
				r = stmt.executeUpdate(sql19);
				System.out.println("Deleted "+r+" row(s) from PAPER_XML_TBL.");
				r = stmt.executeUpdate(sql22);
				System.out.println("Deleted "+r+" row(s) from PAPER_XML_TBL2.");
				r = stmt.executeUpdate(sql16);
				System.out.println("Deleted "+r+" row(s) from FILENAME_TBL.");
				r = stmt.executeUpdate(sql15);
				System.out.println("Deleted "+r+" row(s) from CITATION.");
				System.out.println("Paper, "+id+", has been deleted from the database.\n");
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the label volume from renvarel.nii and returns the loaded flag, printing the
	 * database's Error text on failure.
	 */
	private boolean loadingTDDatabase() {
		tdDatabase.load("renvarel.nii");
		if (!tdDatabase.loaded) System.err.println("Unable to load Renvarel database: " + tdDatabase.Error);
		return tdDatabase.loaded;
	}

	/**
	 * Delegates to the loaded label database. createSql calls it for each translated location.
	 */
	public TDLabel nearestGray(int x, int y, int z) {
		return tdDatabase.nearestGray(x, y, z);
	}

	/**
	 * Finds the paper id recorded for a file name in filename_tbl. It returns the first match, or
	 * -1 when there is none, the connection cannot be opened or the query fails.
	 */
	int getBMapId(String fn) {
		int result = -1;
		try {
			String sql = "select paper_id from filename_tbl where filename = '" + fixSingleQuotes(fn)+"'";
			if (checkDBConnection()){
				SQLEngine s = new SQLEngine(c, sql);
				s.doQuery();
				if (s.nextResult()){
					result = s.getResultInt(1);
				}
				s.doClose();
			}
		} catch(SQLException se){
			se.printStackTrace();
		}
		return result;
	}


	/**
	 * Reports whether any citation row carries this medline number. An empty string returns false
	 * without a query, and any exception is printed and also yields false.
	 */
	static boolean checkPMID(String pmid){
		int result = -1;
		if (!pmid.equals("")) {
			String sql = "select paper_id from citation where medline_num = '" + pmid.replace("'", "''") + "'";
			try {
				if (checkDBConnection()){
					SQLEngine s = new SQLEngine(c, sql);
					s.doQuery();
					if (s.nextResult()){
						result = s.getResultInt(1);
						System.err.println("checkPMID found paper id ["+result+"] with the same pmid");
					}
					s.doClose();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return result > -1;
	}

	/**
	 * Records the source file name under the paper id, the same mapping getBMapId reads. The
	 * insert is not committed here, so it joins the paper's transaction.
	 */
	private void insertFilename(String fName, int pid){
		String insertFName = "insert into filename_tbl values ("+pid+", '"+fixSingleQuotes(fName)+"')";
		if (debug){
			System.err.println(insertFName+"\n");
		}
		if (checkDBConnection()){
			SQLEngine s = new SQLEngine(c, insertFName);
			s.doInsert();
			s.doClose();
		}
	}

	/**
	 * Columns are positional: rounded Renvarel x, y, z, then rounded MNI x, y, z, then paper id,
	 * experiment id and location id.
	 */
	private String insertVoxel(int pid, int eid, Locations loc, TranslateToRenvarel88 t88) {
		// Both translations start from the untranslated coordinates, and each value is rounded
		// with Math.round, so 21.5 becomes 22. The location id comes from loc.Location_ID as held
		// by the location object.
		String vbmsql = "";
		float[] tmpTrans = t88.getTal(loc.Coordinates);
		float[] tmpMni   = t88.getMNI(loc.Coordinates);
		vbmsql = "insert into voxel_tbl values (" + 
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

	/**
	 * Stores paper XML through a stored procedure chosen by version: 0 picks one, anything else
	 * the other. A body longer than 32767 characters is sent in pieces of that size. For 70000
	 * characters, sections = 70000/32767 + 1 = 3, giving ranges 0-32767, 32767-65534 and
	 * 65534-70000. The first call passes 0 as the third argument and later calls pass 1, and every
	 * call commits on its own.
	 */
	public void insertPaperXmlTbl(int id, String body, int version){
		String sql = "";
		if (version == 0) {
			sql = "begin insert_paper_xml_tbl(?,?,?); end;";
		} else {
			sql = "begin insert_paper_xml_tbl2(?,?,?); end;";	
		}
		if (body.length()>32767){
			String s = "";
			int sections = new Integer((body.length()/32767)+1);
			int currentIdx = 0;
			int maxChars = 32767;
			for (int i=0; i<sections; i++){
				if(checkDBConnection()){
					try{
						if (i == 0) {
							currentIdx = maxChars;
							s = body.substring(0,maxChars);
							CallableStatement statement = c.prepareCall(sql);
							statement.setInt(1,id);
							statement.setString(2,s);
							statement.setInt(3,0);
							statement.execute();
							c.commit();
							statement.close();
						} else {
							// end first holds the characters left after i full chunks. If more
							// than one chunk remains, the piece ends one chunk past currentIdx;
							// otherwise it ends at the end of the body.
							int end = body.length()-(maxChars*i);
							if (end > maxChars) {
								end = currentIdx+maxChars;
							} else {
								end = body.length();
							}
							s = body.substring(currentIdx,end);
							currentIdx = currentIdx + maxChars;
							CallableStatement statement = c.prepareCall(sql);
							statement.setInt(1,id);
							statement.setString(2,s);
							statement.setInt(3,1);
							statement.execute();
							c.commit();
							statement.close();
						}
					} catch (SQLException e){
						System.out.println("SQLState:\t"+e.getSQLState());
						System.out.println("Message:\t"+e.getMessage());
						System.out.println("Vendor code:\t"+e.getErrorCode());
						e.printStackTrace();
					}
				}
			}
			System.err.println("Body of length "+body.length()+" will be divided into "+sections+" sections.");
		} else {
			// body is <= 32,767
			if(checkDBConnection()){
				try{
					CallableStatement statement = c.prepareCall(sql);
					statement.setInt(1,id);
					statement.setString(2,body);
					statement.setInt(3,0);
					statement.execute();
					c.commit();
					statement.close();
				} catch (SQLException e){
					System.out.println("SQLState:\t"+e.getSQLState());
					System.out.println("Message:\t"+e.getMessage());
					System.out.println("Vendor code:\t"+e.getErrorCode());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends two XML parts for one experiment to a stored procedure: a positive version picks the
	 * second procedure and anything else the first. Commits right away.
	 */
	public void insertExpXmlTbl(int id, int eid, String body1, String body2, int version) {
		String sql = "";
		if (version > 0) {
			sql = "begin insert_experiment_xml_table2(?,?,?,?); end;";
		} else {
			sql = "begin insert_experiment_xml_table(?,?,?,?); end;";
		}
		if (checkDBConnection()){
			try {
				CallableStatement statement = c.prepareCall(sql);
				statement.setInt(1,id);
				statement.setInt(2,eid);
				statement.setString(3,body1);
				statement.setString(4,body2);
				statement.executeUpdate();
				c.commit();
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Inserts a placeholder CITATION row with journal and title 'tmp', then an EXPERIMENT row for
	 * it, committing after each. deleteTmpRecord removes them in reverse order.
	 */
	public void insertTmpRecord(int pid, int eid){
		if(checkDBConnection()){
			try{
				CallableStatement cstatement = c.prepareCall("insert into CITATION (PAPER_ID, JOURNAL, TITLE) values (?, ?, ?)");
				cstatement.setInt(1,pid);
				cstatement.setString(2, "tmp");
				cstatement.setString(3, "tmp");
				cstatement.executeUpdate();
				c.commit();
				cstatement.close();
				CallableStatement estatement = c.prepareCall("insert into EXPERIMENT (PAPER_ID, EXPERIMENT_ID) values (?, ?)");
				estatement.setInt(1,pid);
				estatement.setInt(2,eid);
				estatement.executeUpdate();
				c.commit();
				estatement.close();
			} catch (SQLException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the experiment row before the citation row and commits after each step. An error
	 * stops at the failing step and is only printed.
	 */
	public void deleteTmpRecord(int pid, int eid) {
		if(checkDBConnection()){
			try{
				CallableStatement statement = c.prepareCall("delete EXPERIMENT where paper_id = ? and experiment_id = ?");
				statement.setInt(1,pid);
				statement.setInt(2,eid);
				statement.executeUpdate();
				c.commit();
				statement.close();

				CallableStatement estatement = c.prepareCall("delete CITATION where paper_id = ?");
				estatement.setInt(1,pid);
				estatement.executeUpdate();
				c.commit();
				estatement.close();
			} catch(SQLException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects what ResultXML needs for one experiment. The modality comes from the experiment's
	 * first functional modality when that array exists, and from the paper's imaging settings
	 * otherwise. nLocations keeps its default when there are no locations.
	 */
	private ResultObject makeResultObject(Paper p, Experiment e){
		ResultObject ro = new ResultObject();
		ro.citation = new Citation(
				p.title,
				p.journal,
				p.volume,
				p.page_from,
				p.page_to,
				p.pubtype,
				p.authors,
				p.keywords,
				p.Month,
				p.Year,
				p.Country,
				p.City,
				p.Lab,
				p.Medline_number,
				p.doi);
		ro.citation.paper_id = p.paper_id;
		ro.prose = p.Prose_description;
		ro.expID = e.Experiment_ID;
		ro.name  = e.Name;
		if (e.functional_modalities == null){
			ro.modality = p.va.getImagingModality();
		} else {
			ro.modality = e.functional_modalities[0].Modality;
		}
		if (e.locations != null) {
			ro.nLocations = e.locations.length;
		}
		ro.nSubjects = this.calculateSubjects(p.population, e.population_groups_used);
		ro.context = e.Contexts;
		ro.searchHit = true;
		return ro;
	}

	/**
	 * Adds Total_Subjects for every population whose name matches a group the experiment uses.
	 * Groups {"Patients", "Controls"} with 20 and 18 subjects give 38. A group listed twice is
	 * counted twice, and a null group list gives 0.
	 */
	private int calculateSubjects(Population[] population, String[] populationGroupsUsed) {
		int sum = 0;
		for (int i=0; populationGroupsUsed != null && i<populationGroupsUsed.length; i++){
			for (int j=0; j<population.length; j++){
				if(populationGroupsUsed[i].equals(population[j].Name)){
					sum = sum + population[j].Total_Subjects;
				}
			}
		}
		return sum;
	}


	private void updatePaperStatus(int pid, int vnum){
		String type = "";
		boolean isThere = false;
		String newSql = "select * from paper_stats_tbl where paper_id = "+pid;
		if (checkDBConnection()) {
			SQLEngine q = new SQLEngine(c, newSql);
			q.doQuery();
			ResultSet rs = q.getResultSet();
			try {
				if (rs.next()) {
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
			if (pid > 12079999 && pid <=60100000) {
				type = "I";
			} else {
				type = "M";
			}
		} else {
			type = "M";
		}
		Date today = new Date();
		java.sql.Date sqlDate = new java.sql.Date(today.getTime());
		if (checkDBConnection()){
			try {
				PreparedStatement statement = c.prepareStatement("insert into paper_stats_tbl values (?,?,?,?)");
				statement.setInt(1,pid);
				statement.setDate(2,sqlDate);
				statement.setString(3,type);
				statement.setInt(4,vnum);
				statement.execute();
				c.commit();
				statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		System.err.println("paper_stats_tbl updated!");
	}

	/**
	 * Writes the paper XML for version v, then one result XML per experiment. It must run after
	 * createSql, because the result objects read the Experiment_ID values that createSql assigned.
	 * p.experiments must be non-null here.
	 */
	private void createXML(Paper p, int v){
		PaperXML pXml = new PaperXML();
		pXml.setVersion(v);
		pXml.setPaperType(Paper.PAPER_TYPE_REST);
		Document pDoc = pXml.getPaperDocument(p); 
		String paperXmlText = pXml.toString(pDoc);
		insertPaperXmlTbl(p.paper_id, paperXmlText, v);
		for (int i=0; i<p.experiments.length; i++){
			String expXmlSql = "";
			if (v == 0){
				expXmlSql = "insert into EXPERIMENT_XML_TBL values("+p.paper_id+", "+(i+1)+", ";
			} else {
				expXmlSql = "insert into EXPERIMENT_XML_TBL2 values("+p.paper_id+", "+(i+1)+", ";
			}
			ResultObject ro = makeResultObject(p, p.experiments[i]);
			ResultXML resultXML = new ResultXML(null);
			resultXML.setVersion(v);
			Document d = resultXML.newDocument();
			resultXML.addResult(d, ro);	
			String xml = resultXML.toString(d);
			if (debug) {
				System.err.println("xml = "+xml);
			}
			int header = xml.indexOf("<resultInfo>");
			// keep only the result info up to the search hit marker
			int hit = xml.indexOf("<searchHit/>");
			if (hit != -1){
				xml = xml.substring(header, hit);
			}
			// Result XML over 4000 characters is split at its midpoint and passed to the
			// procedure; 5001 characters give parts of 2500 and 2501. Shorter XML is inserted as
			// one quoted literal through sendSqlToDatabase, which can still set errorFlag.
			if(xml.length() > 4000){
				String one = xml.substring(0, xml.length()/2);
				String two = xml.substring(xml.length()/2);
				insertExpXmlTbl(p.paper_id, (i+1), one, two, v);
			} else {
				xml = expXmlSql+"'"+fixSingleQuotes(xml)+"')";
				this.sendSqlToDatabase(xml);
			}
		}
	}

	/**
	 * Interactive batch run. It loads the label database, asks for the batch file and shows its
	 * entries. After a Y or y, it processes each entry against the database selected by
	 * DEV_RST_DB.
	 */
	public static void main(String[] args) {
		RStateInsert bi = new RStateInsert();
		String filename = null;
		String go = "N";
		String path = "";
		System.out.println("Welcome to Resting State Paper Batch Update Utility\n\n");
		/* load the Renvarel database used for labeling locations */
		System.out.println("The Renvarel Daemon database is loading....\n");
		// The Renvarel database must load before any paper is processed, because every new
		// location is labelled from it.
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
			// Paper files are read relative to the folder holding the batch file, which is
			// everything before its last slash, or the current folder when there is none.
			path = filename.lastIndexOf("/") == -1 ? "." : filename.substring(0,filename.lastIndexOf("/"));
		} catch (IOException ioE) {
			ioE.printStackTrace();
		}

		// The selector must be set before checkDBConnection opens the shared connection on the
		// next line.
		bi.setDBConnection(RStateInsert.DEV_RST_DB);
		checkDBConnection();
		if (filename != null) {
			File file = new File(filename);
			String[] list = bi.getFileList(file);
			if ( list != null) {
				System.out.println("Check the following list of files: ");
				bi.displayFileList(list);
				System.out.println("Okay to batch update - current Paper will be deleted(enter Y or y)?");
				try {
					go = in.readLine();
				} catch (IOException ioE1) {
					ioE1.printStackTrace();
				}
			}
			// Any answer other than Y or y ends the run without changes; this includes the case
			// where no list was read.
			if (go.equals("Y") || go.equals("y")){
				for(int i=0; i<list.length; i++){
					if (debug){
						System.err.println("list["+i+"] = "+list[i]);
					}
					int pId = 0;
					String fName = "";
					// A line with a tab is read as id, tab, file name. A line without a tab is
					// taken as a file name whose id is looked up in filename_tbl, and it is
					// skipped when none is found.
					int index = list[i].indexOf("\t");
					if (index == -1){
						// batch file not tab delimited
						fName = list[i];
						System.err.println("Trying to find a id for "+fName);
						pId = bi.getBMapId(list[i]);	
						if (pId == -1){
							System.err.println("Unable to find a id for "+fName+"... skipping");
							System.err.println(list[i]);
							continue;
						}
					} else {
						// batch file has id and filename
						System.err.println("Trying to separate id and filename from batch file");
						// A non-numeric id before the tab throws NumberFormatException, which is
						// not caught here.
						pId = Integer.parseInt(list[i].substring(0,index));
						fName = list[i].substring(index+1);
						if (debug){
							System.out.println("pId = "+pId+"\tfName = "+fName);
						}
						// Tab lines without .rst are skipped here with a message. Lines with
						// neither a tab nor .rst are skipped silently by the check below.
						if (list[i].indexOf(".rst") == -1) {
							System.err.println(list[i]+" - probably not an rst, skipping");
							continue;
						}
					}
					System.err.println(pId+"\t"+fName);
					// make sure we have an rst file
					if (list[i].indexOf(".rst") != -1) {
						// load paper into local paper (internal class parameters)
						bi.loadPaper(path, fName);
						String pmid = "";
						// The DOI lookup runs only for a loaded paper with a medline number. A
						// reply of "[]" or an empty parsed DOI leaves the paper's doi unchanged.
						if (!fileNotFound && local_paper.Medline_number != null){
							pmid = local_paper.Medline_number;
							// grab doi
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
							System.err.println("The file "+fName+" was not found!\n");
						} else {
							// delete paper from database so there isn't a duplicate or extra
							bi.deleteFromDatabase(pId);	
							// The delete runs before the medline check, so the paper's own earlier
							// rows no longer count as a match. On a match, rollbackPaper undoes
							// the uncommitted delete and the old rows stay.
							if (!RStateInsert.checkPMID(pmid)) {
								boolean dup = false;
								if (RStateInsert.checkForDup) {
									// check for duplicate paper
									dup = bi.checkDBForDuplicates();
								}
								// check author name format (i.e. Surname AB --> Surname, AB)
								CheckAuthorNames can = new CheckAuthorNames();
								// Author names are normalized after the duplicate check, so
								// checkDBForDuplicates compares the first author as read from the
								// file.
								local_paper.authors  = can.checkNames(local_paper.authors);
								// continue on
								if ( !dup ) {
									if (checkDBConnection()) {
										try{
											System.out.println("Connecting to "+c.getCatalog());
										} catch (SQLException e){e.printStackTrace();}
										// assign the paper id
										bi.setPid(pId);
										// construct database insert sql 
										String[] sql = bi.createSql(local_paper);
										// Statements run in the order createSql produced them. A
										// zero-row result sets errorFlag, but the remaining
										// statements still run.
										for (int j=0;  j<sql.length; j++) {
											System.out.println(sql[j]);
											bi.sendSqlToDatabase(sql[j]);
										}
										// make filename insert statement (i.e., save old filename for indexing papers)
										bi.insertFilename(fName, pId);
										// populate the xml tables for versions 0 and 1
										if (!bi.errorFlag) {
											// XML is written only when no generated insert
											// reported zero rows. insertPaperXmlTbl commits as it
											// goes, so its rows are saved even if a later
											// experiment insert sets errorFlag.
											bi.createXML(local_paper, 0);
											bi.createXML(local_paper, 1);
										}
										// errorFlag is checked again because the experiment XML
										// inserts in createXML can set it.
										if (!bi.errorFlag) {
											if (checkDBConnection()) {
												bi.commitPaper();
											}
										} else {
											System.out.println("There were errors inserting this paper into the database.  A rollback will be performed.  Correct the errors and try again.");
											if (checkDBConnection()) {
												bi.rollbackPaper();
											}
										}
									} else {
										System.out.println("ERROR: Unable to connect to the database.  Check with your DBA.");
									}
								} else { // this is a duplicate paper
									System.out.println("ERROR: A paper already exists with the following information:");
									System.out.println("\tJournal: "+local_paper.journal);
									System.out.println("\tYear: "+local_paper.Year);
									System.out.println("\tFirst Author: "+local_paper.authors[0]);
									// Rolling back here also restores the rows deleted at the
									// start of this paper.
									bi.rollbackPaper();
								}
							} else { // this is a duplicate pubmed id and not a duplicate paper
								System.out.println("ERROR: A paper, [bmap id: "+pId+"], already exists with the pubmed id:" + pmid);
								bi.rollbackPaper();
							}
						}
					}
				}
			}
		}
	}
}
