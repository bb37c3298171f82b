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

import org.vallavik.paper2.Paper;
import org.vallavik.paper2.WebServiceResult;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;
import org.renvarel.Database;
import org.renvarel.TDLabel;
import org.w3c.dom.Document;

/**
 * Utility for the Brain Map Paper application
 * NOTE: This code must be run in the Java directoy since the 
 * Renvarel Database is in that directory.
 * 
 */
public class VallaVikInsert {

	/*
	 * db connection stuff
	 */
	static int PROD_DB = 1;
    static int DEV_DB = 2;
    static int TACC_DB = 3;
	private Database tdDatabase = new Database();
	private static Connection connection;
	private int pid;
	private static Paper local_paper;
	public static boolean sparse = true;
	private boolean errorFlag = false;
	private static boolean fileNotFound = false;
	private static boolean checkForDup = false;
	static boolean debug = false;
	static boolean goLive = true;
	
	private void displayFileList(String[] l){
		for (int i=0; i<l.length; i++){
			System.out.println("\t" + l[i]);
		}
	}
	
	private void rollbackPaper(){
		
		try {
			connection.rollback();
			System.out.println("\nThe rollback was successful.  *** The paper was not inserted into the database.***\n\n");
		} catch (SQLException se){
			System.out.println("\nError performing rollback - contact the dba!\n\n");
			se.printStackTrace();
		}
		
	}
	
	/**
	 * Closes the connection after committing, so the next database call relies on
	 * checkDBConnection to reopen it.
	 */
	private void commitPaper(){
		
		try {
			if (connection != null){   // check to see if there is a connection open
				connection.commit();
				System.out.println("\nThe paper is now permanently in the database.  To delete it, you need to contact the dba\n\n");
				connection.close();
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
		fileNotFound = local_paper == null;
		
	}
	
	private void setPid(int p) {
		
		pid = p;
		
	}
	
	/**
	 * With goLive off, this reports the connection as open without touching the database. A new
	 * connection is opened with autocommit off, so inserts stay pending until commitPaper or
	 * rollbackPaper runs. It reopens after commitPaper closes the connection.
	 */
	private boolean checkDBConnection(){
		
		boolean isOpen = true;
		
		if (goLive){
			try {
				if (connection == null || connection.isClosed()){
					DBConnection conn2 = new DBConnection();
					conn2.openConnection();
					connection = conn2.getConnection();
					if (connection != null){
						connection.setAutoCommit(false);
						isOpen = true;
					} else {
						isOpen = false;
					}
					
				}
			} catch (SQLException se){
				se.getStackTrace();
				System.out.println("Couldn't determine if the database is open\n");
				isOpen = false;
			}
		}
			
		return isOpen;
		
	}
	
	/**
	 * Returns true, meaning unique, when there is no connection or when pid is not positive; only
	 * an existing papers row makes it false.
	 */
	private boolean checkForUniqueMNumber(){
		
		boolean isUnique = true;
		String sql = "";
		
		if (checkDBConnection()){
			
			if (pid > 0) {
			
				sql = "select paper_id from papers where paper_id = " + pid;
				
				try {
					if (checkDBConnection()){
						SQLEngine q = new SQLEngine(connection,sql);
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
			} else {
				System.out.println("The loaded paper doesn't have a Manuscript Id.\nPlease correct this error.\n");
				return true;
			}
		}
		
		return isUnique;
	}
	
	/**
	 * Returns false when there is no connection. Returns true, meaning the paper is treated as a
	 * duplicate, when journal, year or the author list is missing. Only the first matching row is
	 * compared, by first author and title.
	 */
	private boolean checkDBForDuplicates(){
		
		boolean isDup = false;
		String sql = "";
		
		if (checkDBConnection()){
			System.out.println("db connection is open");
			if (local_paper != null){
				if (local_paper.journal != null && local_paper.Year != null && local_paper.authors != null){
					sql = "select p.title, p.journal, p.year, p.authors from papers p, table(p.authors) a where " +
						"p.journal = '" + fixSingleQuotes(String.valueOf(local_paper.journal)) + "' and p.year = '" + fixSingleQuotes(String.valueOf(local_paper.Year)) + "' and a.column_value = '" +
						fixSingleQuotes(local_paper.authors[0]) + "'";	
				} else {
					System.out.println("Current loaded paper doesn't have the fields required to check for duplicates (journal, year, first author).\n");
					return true;
				}
			}
		} else {
			return isDup;
		}
		
		try {
			SQLEngine q = new SQLEngine(connection,sql);
			q.doQuery();
			if (q.nextResult()){
				String title = q.getResultString("TITLE");
				Array authorsArray = q.getResultArray("AUTHORS");
				String[] authorNames =  (String[])(String[])authorsArray.getArray();
				System.out.println("t = " + title);
				System.out.println("local_paper.title = " + local_paper.title);
				if (authorNames[0].equals(local_paper.authors[0])
						&& title.equals(local_paper.title))
					isDup = true;
				else
					isDup = false;
			}
		} catch (SQLException se){
			System.out.println("There was an error in the SQL query: " + sql + ".\n\n");
		}
		
		return isDup;
	}
	
	
	/**
	 * Accepts only "BDJ/" followed by two digits, a slash and at least one digit, for example
	 * "BDJ/05/7". Anything of seven characters or fewer is rejected before any substring is taken.
	 */
	private boolean checkInput(String s){
		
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
			
			if (!prefix.equals("BDJ/"))
				ok = false;
		} else {
			ok = false;
		}
		
		return ok && isSlash(slash) && isDigit(firstDigitPair) && isDigit(secondDigitPair);
		
	}
	
	private boolean isSlash(String s){
		
		if (s.equals("/")) {
			return true;
		}
		else
			return false;
		
	}
	
	private boolean isDigit(String s){
		
		char[] charArray = s.toCharArray();
		
		for (int i=0; i<charArray.length; i++){
			if (!Character.isDigit(charArray[i]))
				return false;
		}
		
		return true;
		
	}
	
    /**
     * Expects input that checkInput has accepted. The digits after the second slash are
     * zero-padded to four and appended to the first pair, so "BDJ/05/123" gives "050123", which is
     * 50123. A suffix longer than four digits returns -1.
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
		
		return newDigit.intValue();
		
	}
	
	public void setErrorFlag(boolean b) {
		
		errorFlag = b;
		
	}
	
	/**
	 * Rows are keyed by the field pid set through setPid, not by pId. pId is used only for
	 * filename_tbl. Any statement that reports zero rows sets errorFlag, and the whole paper is
	 * then rolled back instead of committed.
	 */
	private void insertPaper(Paper p, String fName, int pId, boolean sparse){
			
		// errorFlag is reset here so that failures from a previous paper in the batch do not force
		// a rollback of this one.
		p.paper_id = pid;
		errorFlag = false;
		
		CreateVallaVikSql cis = new CreateVallaVikSql(pid,this,PROD_DB);
		
		String cSql = cis.createCitationSql(p);
		if (debug)
			System.err.println(cSql + "\n");
		if (goLive)
			sendSqlToDatabase(cSql,"CITATION_TBL");
		
		String sSql = cis.createSubmitterSql(p);
		if (debug)
			System.err.println(sSql + "\n");
		if (goLive)
			sendSqlToDatabase(sSql,"SUBMITTER_TBL");
		
		String bSql = cis.createBrainTemplateSql(p);
		if (debug)
			System.err.println(bSql + "\n");
		if (goLive)
			sendSqlToDatabase(bSql,"BRAIN_TEMPLATE_TBL");
			
		String pSql = cis.createProseDescriptionSql(p);
		if (debug)
			System.err.println(pSql + "\n");
		// An empty prose statement means the paper has no prose description, so nothing is sent.
		if (goLive && !pSql.equals(""))
			sendSqlToDatabase(pSql,"PROSE_DESCRIPTION_TBL");
		
		String[] eSql = cis.createExperimentsSql(p,sparse);
		for (int i=0; i<eSql.length; i++) {
			if (debug)
				System.err.println(eSql[i] + "\n");
			if (goLive)
				sendSqlToDatabase(eSql[i],"EXPERIMENT_TBL");
		}
		
		// The status row is committed or rolled back with the rest of the paper.
		if (goLive) {
    		/*
    		 * updates paper_stats_tbl
    		 */
    		updatePaperStatus(pid,p.searchListVersion);
		}
		
		/*
		 * updates the feedback table
		 */
		String fSql = cis.createFeedback(p);
		
		if (!fSql.equals("")){
			if (debug)
				System.err.println(fSql + "\n");
			if (goLive)
				sendSqlToDatabase(fSql,"FEEDBACK");			
		}
		
		/*
		 * Update experiment_xml_tbl
		 */
		
		String [] exSql = cis.createExperimentXmlSql(p);
		
		for (int i=0; i<exSql.length; i++) {
			// Null entries in the array are skipped.
			if (exSql[i] != null){
				if (debug) {
					System.err.println(exSql[i] + "\n");
				}
				if (goLive) {
					sendSqlToDatabase(exSql[i],"EXPERIMENT_XML_TBL");
				}
			}
		}
		
		/*
		 * filename_tbl
		 */
		if (goLive){
			// A filename already present in filename_tbl is not inserted again, which keeps reruns
			// of the same file from adding duplicate rows.
			if (!checkFilenameTbl(fName)){
				insertFilename(fName,pId);
			}
		}
		
		/*
		 * create xml and update paper_xml_tbl
		 */
		PaperXML pXml;
		
		pXml = new PaperXML(null);
		pXml.setVersion(0);
		pXml.setPaperType(Paper.PAPER_TYPE_FUNC);
		
		Document pDoc = pXml.getPaperDocument(p);
		String paperXmlText = pXml.toString(pDoc);
		if (debug) {
			System.err.println(paperXmlText);
		}
		if (goLive) {
			insertPaperXmlTbl(p.paper_id,paperXmlText,0);		
		}
		
		/*
		 * create version 2 xml and update paper_xml_tbl
		 */
		PaperXML pXml2 = new PaperXML(null);
		pXml2.setVersion(1);
		pXml2.setPaperType(Paper.PAPER_TYPE_FUNC);
		
		Document pDoc2 = pXml2.getPaperDocument(p);
		String paperXmlText2 = pXml2.toString(pDoc2);
		if (goLive) {
			insertPaperXmlTbl(p.paper_id,paperXmlText2,1);		
		}
		
		/*
		 * create xml for web services and update web_service_xml_tbl
		 */
		WebServiceResult wsr = new WebServiceResult(p); 
		WebServiceXML wsXml = new WebServiceXML(null);
		Document wsDoc = wsXml.getWebServiceResultDocument(wsr);
		String wsXmlTxt = wsXml.toString(wsDoc);
		// Keeps only the WebServiceResultInfo element. If either tag is missing from the XML,
		// indexOf returns -1 and substring throws.
		wsXmlTxt = wsXmlTxt.substring(wsXmlTxt.indexOf("<WebServiceResultInfo>"), 
				wsXmlTxt.indexOf("</WebServiceResultInfo>")+"</WebServiceResultInfo>".length());
		
		if (debug) {
			System.err.println(wsXmlTxt);
		}
		
		if (goLive) {
			insertWebServiceXmlTbl(p.paper_id, wsXmlTxt);	
		}
		
		// The outcome depends only on errorFlag, which is set by zero-row inserts and by SQL
		// errors in the XML inserts.
		if (!errorFlag) {
			System.out.println("There were no errors inserting this paper into the database.");
			if (goLive) {
				commitPaper();
			}
		} else {
			System.out.println("There were errors inserting this paper into the database.  A rollback will be performed.  Correct the errors and try again.");
			if (goLive) {
				rollbackPaper();
			}

		}
		
	}
	
	public void insertPaperXmlTbl(int id, String body, int version){
		
		int stringMax = 32765;
		
		String sql = "";
		// Version 0 goes to insert_paper_xml_tbl and any other version goes to
		// insert_paper_xml_tbl2. The chunking rules are the same for both.
		if (version == 0) {
			sql = "begin insert_paper_xml_tbl(?,?,?); end;";
		} else {
			sql = "begin insert_paper_xml_tbl2(?,?,?); end;";
		}
		
		// Bodies longer than 32765 characters go to the procedure in pieces: the first call passes
		// 0 as the third argument and every later call passes 1. For example, a body of 70000
		// characters gives 70000/32765+1 = 3 sections, covering 0–32765, 32765–65530 and
		// 65530–70000.
		if (body.length() > stringMax){
			System.err.println("Paper " + id + " is greater than 32765 characters.");
			String s = "";
			int sections = Integer.valueOf(body.length()/stringMax + 1).intValue();
			int currentIdx = 0;
			int maxChars = stringMax;
			for (int i=0; i<sections; i++){
				if (checkDBConnection()) {
					try {							
						if (i==0){
							currentIdx = maxChars;  // == 32765
							s = body.substring(0,maxChars);
							CallableStatement statement = connection.prepareCall(sql);
							statement.setInt(1,id);
							statement.setString(2,s);
							statement.setInt(3,0);
							statement.execute();
							statement.close();
						} else {
							// end first holds the characters left after i full pieces. If more
							// than one piece remains, it becomes the next 32765-character
							// boundary; otherwise it becomes the end of the body.
							int end = body.length() - maxChars*i;
							if (end > maxChars){
								end = currentIdx + maxChars;
							} else {
								end = body.length();
							}
							s = body.substring(currentIdx,end);
							currentIdx = currentIdx+maxChars;
							CallableStatement statement = connection.prepareCall(sql);
							statement.setInt(1,id);
							statement.setString(2,s);
							statement.setInt(3,1);
							statement.execute();
							statement.close();						
						}
						
					} catch (SQLException e){
						System.out.println("SQLState:\t" + e.getSQLState());
						System.out.println("Message:\t" + e.getMessage());
						System.out.println("Vendor code:\t" + e.getErrorCode());
						e.printStackTrace();
						errorFlag = true;
					}
				}
			}
			System.err.println("Body of length " + body.length() + " will be divided into " + sections + " sections.");
		} else {
			if (checkDBConnection()) {
				try {
					CallableStatement statement = connection.prepareCall(sql);
					statement.setInt(1,id);
					statement.setString(2,body);
					statement.setInt(3,0);
					statement.execute();
					statement.close();
				} catch (SQLException e){
					System.out.println("SQLState:\t" + e.getSQLState());
					System.out.println("Message:\t" + e.getMessage());
					System.out.println("Vendor code:\t" + e.getErrorCode());
					e.printStackTrace();
					errorFlag = true;
				}
			}
		}
	}
	
	/**
	 * This works the same way as insertPaperXmlTbl, except that it uses the current connection
	 * without calling checkDBConnection. Here the chunked pieces are not committed; only the
	 * single-piece branch commits.
	 */
	public void insertPaperXmlTbl_tmp(int id, String body, int version){
		
		int stringMax = 32765;
		
		String sql = "";
		if (version == 0) {
			sql = "begin insert_paper_xml_tbl(?,?,?); end;";
		} else {
			sql = "begin insert_paper_xml_tbl2(?,?,?); end;";
		}
		
		if (body.length() > stringMax){
			System.err.println("Paper " + id + " is greater than 32765 characters.");
			String s = "";
			int sections = Integer.valueOf(body.length()/stringMax + 1).intValue();
			int currentIdx = 0;
			int maxChars = stringMax;
			for (int i=0; i<sections; i++){
				try {							
					if (i==0){
						currentIdx = maxChars;  // == 32765
						s = body.substring(0,maxChars);
						CallableStatement statement = connection.prepareCall(sql);
						statement.setInt(1,id);
						statement.setString(2,s);
						statement.setInt(3,0);
						statement.execute();
						statement.close();
					} else {
						int end = body.length() - maxChars*i;
						if (end > maxChars){
							end = currentIdx + maxChars;
						} else {
							end = body.length();
						}
						s = body.substring(currentIdx,end);
						currentIdx = currentIdx+maxChars;
						CallableStatement statement = connection.prepareCall(sql);
						statement.setInt(1,id);
						statement.setString(2,s);
						statement.setInt(3,1);
						statement.execute();
						statement.close();						
					}
					
				} catch (SQLException e){
					System.out.println("SQLState:\t" + e.getSQLState());
					System.out.println("Message:\t" + e.getMessage());
					System.out.println("Vendor code:\t" + e.getErrorCode());
					e.printStackTrace();
					errorFlag = true;
				}
			}
			System.err.println("Body of length " + body.length() + " will be divided into " + sections + " sections.");
		} else {
			try {
				CallableStatement statement = connection.prepareCall(sql);
				statement.setInt(1,id);
				statement.setString(2,body);
				statement.setInt(3,0);
				statement.execute();
				connection.commit();
				statement.close();
			} catch (SQLException e){
				System.out.println("SQLState:\t" + e.getSQLState());
				System.out.println("Message:\t" + e.getMessage());
				System.out.println("Vendor code:\t" + e.getErrorCode());
				e.printStackTrace();
				errorFlag = true;
			}
		}
	}

	
	public void insertWebServiceXmlTbl(int id, String body){
		
		int stringMax = 32765;
		String sql = "begin insert_web_service_xml_tbl(?,?,?); end;";
		
		// The same chunking as insertPaperXmlTbl: the first piece is flagged 0 and later pieces 1.
		if (body.length() > stringMax){
			System.err.println("Paper " + id + " is greater than 32765 characters.");
			String s = "";
			int sections = Integer.valueOf(body.length()/stringMax + 1).intValue();
			int currentIdx = 0;
			int maxChars = stringMax;
			for (int i=0; i<sections; i++){
				if (checkDBConnection()) {
					try {							
						if (i==0){
							currentIdx = maxChars;  // == 32765
							s = body.substring(0,maxChars);
							CallableStatement statement = connection.prepareCall(sql);
							statement.setInt(1,id);
							statement.setString(2,s);
							statement.setInt(3,0);
							statement.execute();
							statement.close();
						} else {
							int end = body.length() - maxChars*i;
							if (end > maxChars){
								end = currentIdx + maxChars;
							} else {
								end = body.length();
							}
							s = body.substring(currentIdx,end);
							currentIdx = currentIdx+maxChars;
							CallableStatement statement = connection.prepareCall(sql);
							statement.setInt(1,id);
							statement.setString(2,s);
							statement.setInt(3,1);
							statement.execute();
							statement.close();						
						}
						
					} catch (SQLException e){
						System.out.println("SQLState:\t" + e.getSQLState());
						System.out.println("Message:\t" + e.getMessage());
						System.out.println("Vendor code:\t" + e.getErrorCode());
						e.printStackTrace();
						errorFlag = true;
					}
				}
			}
			System.err.println("Body of length " + body.length() + " will be divided into " + sections + " sections.");
		} else {
			if (checkDBConnection()) {
				try {
					CallableStatement statement = connection.prepareCall(sql);
					statement.setInt(1,id);
					statement.setString(2,body);
					statement.setInt(3,0);
					statement.execute();
					statement.close();
				} catch (SQLException e){
					System.out.println("SQLState:\t" + e.getSQLState());
					System.out.println("Message:\t" + e.getMessage());
					System.out.println("Vendor code:\t" + e.getErrorCode());
					e.printStackTrace();
					errorFlag = true;
				}
			}
		}
	}
	

	/**
	 * Zero inserted rows is treated as a failure through errorFlag. The row count itself is only
	 * printed.
	 */
	private void sendSqlToDatabase(String sql, String table){
		
		if (goLive) {
			SQLEngine iSql = new SQLEngine(connection, sql);
			iSql.doInsert();
			
			int results = iSql.numberRows;
			if (results == 0)
				errorFlag = true;
			System.out.println(results + " rows inserted into " + table + " table.\n\n");	
		}
		
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
	 * O'Brien becomes O''Brien.
	 */
	private String fixSingleQuotes(String body){
		
		StringBuffer buf = new StringBuffer();
		
		char[] chars = new char[body.length()];
		
		chars = body.toCharArray();
		for (int i=0; i<body.length(); i++){
			if (chars[i] == '\'')
				buf.append('\'');
			buf.append(chars[i]);
		}
		
		return buf.toString();
	}
	
	/**
	 * Returns the highest Paper_ID plus one. If the query yields no row, nextID stays -1 and the
	 * result is 0.
	 */
	private int getNextId(){
		
		String sql = "select MAX(Paper_ID) from papers";
						
		SQLEngine q = new SQLEngine(connection, sql);
		q.doQuery();
		int nextID = -1;
		
		try {
			if (q.nextResult()) {
				nextID = q.getResultInt(1);
			}
		} catch (SQLException e){
			e.printStackTrace();
		}
		
		return nextID + 1;
					
	}
		
	/**
	 * Moves the cursor to the last row, so the result set must be scrollable. The cursor is left
	 * at the end afterwards, and on error the count is 0.
	 */
	private int getNumberOfRows(ResultSet rs){
		
		int count = 0;
		try {
			rs.last();
			count = rs.getRow();
		} catch (SQLException e) {
			System.out.println("*SQL Exception*");
	        System.err.println("SQLState:  " + e.getSQLState());
	        System.err.println("Message:  " + e.getMessage());
	        System.err.println("Vendor:  "  + e.getErrorCode());
			e.printStackTrace();
		}

		return count;
	}

    /**
     * Returns one entry per line of the file, or null if f is not a regular file or cannot be
     * read. Because toArray is given a one-element array, an empty file yields an array of length
     * 1 whose only element is null.
     */
    private String[] getFileList(File f){    	
        String[] paperFiles = null;
    	
    	if (f.isFile()) {
    		try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                ArrayList<String> al = new ArrayList<String>();
                String tmp = in.readLine();
                while (tmp != null){
                    al.add(tmp);
                    tmp = in.readLine();
                }
                in.close();
                paperFiles = (String[])al.toArray(new String[1]); 
            }
            catch (FileNotFoundException e) {
            	System.out.println("The file, " + f.getName() + " could not be found.");
            }
            catch (IOException ioE){
            	System.out.println("There was an IO Exception");
            	ioE.printStackTrace();
            }    	  		
    	} else {
    		System.out.println("Please give the tab delimited file containing paper id's and filenames.\n");
    	}
        
        return paperFiles;
    	
    }
    
    public void insertExpXmlTbl(int id, int eid, String body1, String body2) {
    	
    	if (goLive) {
	    	if (checkDBConnection()) {
	    		try {
	    			CallableStatement statement = connection.prepareCall("begin insert_experiment_xml_table(?,?,?,?); end;");
	    			statement.setInt(1,id);
	    			statement.setInt(2,eid);
	    			statement.setString(3,body1);
	    			statement.setString(4,body2);
	    			statement.executeUpdate();
	    			statement.close();
	    		} catch (SQLException e){
	    			e.printStackTrace();
	    		}
	    	}
    	}
    }

    private void insertBigProse(int id, String body1, String body2) {
    	
    	if (checkDBConnection()) {
    		try {
    			CallableStatement statement = connection.prepareCall("begin insertbody(?,?,?); end;");
    			statement.setInt(1,id);
    			statement.setString(2,body1);
    			statement.setString(3,body2);
    			statement.executeUpdate();
    			connection.commit();
    			statement.close();
    		} catch (SQLException e){
    			e.printStackTrace();
    		}
    	}
    }
    
    private void insertBigProse2(int id, String body1, String body2) {
    	
    	if (checkDBConnection()) {
    		try {
    			CallableStatement statement = connection.prepareCall("begin insertprose(?,?,?); end;");
    			statement.setInt(1,id);
    			statement.setString(2,body1);
    			statement.setString(3,body2);
    			statement.executeUpdate();
    			connection.commit();
    			statement.close();
    		} catch (SQLException e){
    			e.printStackTrace();
    		}
    	}
    }
    	
    /**
     * Child rows in experiment_ref_tbl are deleted before experiment_tbl. Nothing is committed
     * until every delete has succeeded, so an SQLException leaves the whole set uncommitted on the
     * open connection.
     */
    private void deleteFromDatabase(int id){
    	
    	// delete every row belonging to the paper from the paper tables
    	String sql0 = "delete experiment_ref_tbl where paper_id = " + id;
    	String sql1 = "delete experiment_tbl where paper_id = " + id;
    	String sql2 = "delete prose_description_tbl where id = " + id;
    	String sql3 = "delete brain_template_tbl where id = " + id;
    	String sql4 = "delete submitter_tbl where id = " + id;
    	String sql5 = "delete citation_tbl where id = " + id;
    	
    	String sql6 = "delete voxel_tbl where paper_id = " + id;
    	String sql7 = "delete experiment_xml_tbl where paper_id = " + id;
    	String sql8 = "delete paper_xml_tbl where paper_id = " + id;
    	String sql9 = "delete filename_tbl where paper_id = " + id;
    	String sql10 = "delete diagnosis_tbl where paper_id = " + id;
    	String sql11 = "delete feedback where paper_id = " + id;
    	String sql12 = "delete web_service_xml_tbl where paper_id = " + id;
    	String sql13 = "delete downloads_by_user_tbl where paper_id = " + id;
    	
    	if (goLive) {
	    	if (checkDBConnection()){
		    	try {
		    		Statement stmt = connection.createStatement();
		    		int rows = 0;
		    		rows = stmt.executeUpdate(sql0);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql1);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql2);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql3);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql4);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql5);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql6);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql7);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql8);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql9);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql10);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql11);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql12);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		rows = stmt.executeUpdate(sql13);
		    		System.out.println("Deleted " + rows + " row(s).");
		    		System.out.println("Paper, " + id + ", has been deleted from the database.\n");
		    		
		    		
		    		connection.commit();
		    	} catch (SQLException e){
		    		e.printStackTrace();
		    	}
	    	}
    	} else {
    		System.err.println("No connection to the database...");
    	}
    }
	
    /*
     * loads the renvarel daemon data
     */
    private boolean loadingTDDatabase() {
    	
    	tdDatabase.load("renvarel.nii");   	
    	
    	if (!tdDatabase.loaded) {
    		System.err.println("Unable to load renvarel data: " + tdDatabase.Error);
    	}
    	return tdDatabase.loaded;
    	
    }
    
    /*
     * looks up the nearest gray matter label in the TD database
     */
    public TDLabel nearestGray(int x, int y, int z) {
    	
    	return tdDatabase.nearestGray(x,y,z);
    	
    }
    
    /*
     * finds bmap id given a filename
     */
    int getBMapId(String fn) {
    	
    	int result = -1;
    	
    	fn = fixSingleQuotes(fn);
    	try {
    		String sql = "select paper_id from filename_tbl where filename = '" + fn + "'";
    		DBConnection d = new DBConnection();
    		d.connectToBMap();
			SQLEngine s = new SQLEngine(d.getConnection(), sql);
			s.doQuery();
			if (s.nextResult()){
				result = s.getResultInt(1);
			}
			s.doClose();
			d.closeConnection();
    	}
    	catch(SQLException se){
    		se.printStackTrace();
    	}
    	
    	return result;

    }
    
    /*
     * inserts the filename and paper id into filename_tbl
     */
    private void insertFilename(String fName, int pid) {
    	
    	String insertFName = "insert into filename_tbl values (" + pid + ", '" + fixSingleQuotes(fName) + "')";
    	if (debug)
    		System.err.println(insertFName + "\n");
    	if (goLive)
    		sendSqlToDatabase(insertFName,"FILENAME_TBL");
    	
    }
    
    /*
     * Check to see if there is already a filename in the database
     */
    private boolean checkFilenameTbl(String fName) {
    	
    	boolean isInTable = false;
    	String filenameSql = "select * from filename_tbl where filename = '" + fixSingleQuotes(fName) + "'";
		
		try {
			if (checkDBConnection()){
				SQLEngine q = new SQLEngine(connection,filenameSql);
				q.doQuery();			
				if (q.nextResult()){
					isInTable = true;
				} 
			} else {
				System.out.println("Couldn't connect to the database.\n\n");
			}
		} catch (SQLException se){
			System.out.println("There was an error in the SQL query: " + filenameSql + ".\n\n");
		}
		
		return isInTable;

    }
    
    /*
     * updates paper_stats_tbl
     */
    private void updatePaperStatus(int pid, int vnum) {
    	
    	String type = "";
    	boolean isThere = false;
    	
		String newSql = "select * from paper_stats_tbl where paper_id = " + pid;		
		if (checkDBConnection()) {
			SQLEngine q = new SQLEngine(connection,newSql);
			q.doQuery();
			ResultSet rs = q.getResultSet();
    		try {
    			if (rs.next()){
    				isThere = true;
    			}
    			rs.close();
    		} catch (SQLException e){    		
    			e.printStackTrace();
    		} 
    	} else {
    		System.err.println("updatePaperStatus:There was a problem connecting to the database!");
    	}
		if (!isThere) {
			if (pid>12079999 && pid<=60100000) {
				type = "I";
			} else {
				type = "U";
			}
		} else {
			type ="U";
		}
		
		Date today = new Date();
		java.sql.Date sqlDate = new java.sql.Date(today.getTime());
		/*
		 * connect to db and update
		 */
    	if (checkDBConnection()){
			try {
				PreparedStatement statement = connection.prepareStatement("insert into paper_stats_tbl values (?,?,?,?)");
				statement.setInt(1,pid);
				statement.setDate(2,sqlDate);
				statement.setString(3,type);
				statement.setInt(4,vnum);
				statement.execute();
				statement.close();
			} catch (SQLException e){
				e.printStackTrace();
			}
		}
		System.err.println("paper_stats_tbl updated!");
    }
    
    public static void main(String[] args) {
    	
    	VallaVikInsert bi = new VallaVikInsert();
    	
    	System.out.println("The Renvarel Daemon database is loading....");
    	if (bi.loadingTDDatabase()){
    		System.out.println("Done!\n\n");
    	} else {
    		System.out.println("The Renvarel Daemon did NOT load correctly!!!!");
    		return;
    	}
    	
        // Lines in this file are used directly as filenames relative to its directory; the id
        // comes from filename_tbl.
        String filename = "/Users/researcher/Projects/VallaVik/papers/func_ents/one.txt";
		String path = "";
		path = filename.substring(0,filename.lastIndexOf("/"));
		
    	File file = new File(filename);
    	String[] list = bi.getFileList(file);
    	if (list == null)
    		return;
    	
    	for (int i=0; i<list.length; i++){
    		
    		int pId = 0;
    		String fName = "";
    		
    		fName = list[i];
    		if (debug)
    			System.err.println("list[" + i + "] = " + list[i]);
    		
    		list[i].indexOf("\t");
    		  
    		bi.loadPaper(path,fName);

    		// Replaces the shared connection for every line with a new one from connectToBMap.
    		DBConnection conn = new DBConnection();
    		conn.connectToBMap();
    		connection = conn.getConnection(); 
    		pId = bi.getBMapId(list[i]);
    		System.err.println("paper_id = " + pId);
    		
			try {
				if (goLive) {
					System.out.println("Connecting to " + connection.getCatalog());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			bi.setPid(pId);    		
    		local_paper.paper_id = pId;
    		
    		/*
    		 * create version 2 xml and update paper_xml_tbl
    		 */
    		PaperXML pXml2 = new PaperXML(null);
    		pXml2.setVersion(1);
    		
    		Document pDoc2 = pXml2.getPaperDocument(local_paper);
    		String paperXmlText2 = pXml2.toString(pDoc2);
    		// The chunked pieces written by insertPaperXmlTbl_tmp are not committed inside it.
    		bi.insertPaperXmlTbl_tmp(pId,paperXmlText2,1);
 
    	}
    	
 
    }
	
    public static void main_current(String[] args) {
    	
    	VallaVikInsert bi = new VallaVikInsert();
    	
    	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));      	

    	System.out.println("Welcome to VallaVik Paper Batch Update Utility\n\n");
    	System.out.println("The Renvarel Daemon database is loading....");
    	if (bi.loadingTDDatabase()){
    		System.out.println("Done!\n\n");
    	} else {
    		System.out.println("The Renvarel Daemon did NOT load correctly!!!!");
    		return;
    	}
    	
        System.out.println("Type in the filename of the tab delimited file for the batch update.  Form should be <paper_id> <filename>.\n");
		String filename = null;
		String path = "";
		try {
			filename = in.readLine();
			path = filename.lastIndexOf("/") == -1 ? "." : filename.substring(0,filename.lastIndexOf("/"));
		}
		catch (IOException ioE){
			System.err.println("Unable to find batch file");
			ioE.printStackTrace();
			return;
		}
		
    	File file = new File(filename);
    	String[] list = bi.getFileList(file);
    	if (list==null)
    		return;
    	
    	System.out.println("Check the following list of files: ");
    	bi.displayFileList(list);
    	System.out.println("Okay to batch update - current Paper will be deleted(enter Y or y)?");
    	
    	String go = "N";
    	try {
    		go = in.readLine();
    	} catch (IOException ioE1){
    		ioE1.printStackTrace();
    	}
    	
    	if ("Y".equals(go) || "y".equals(go)) {
    		
    	
			
	    	for (int i=0; i<list.length; i++){
	    		
	    		int pId = 0;
	    		String fName = "";
	    		if (debug)
	    			System.err.println("list[" + i + "] = " + list[i]);
	    		// A line without a tab is treated as a bare filename and its id is looked up in
	    		// filename_tbl. A line with a tab is read as <paper_id><tab><filename>, and it
	    		// must contain ".ent" or it is skipped.
	    		int index = list[i].indexOf("\t");
	    		if (index == -1) {
	    			fName = list[i];
	    			System.err.println("Trying to find a bmap id for " + fName);
	    			pId = bi.getBMapId(list[i]); 
	    			if (pId == -1) {
	    				System.err.println("Unable to find a bmap id for " + fName + "... skipping");
	    				System.err.println(list[i]);
	    				continue;
	    			}
	    		} else {
	    			System.err.println("Trying to separate bmap id and filename from batch file");
		    		// parseInt throws on a non-numeric id field, which ends the whole batch.
		    		pId = Integer.parseInt(list[i].substring(0,index));
		    		fName = list[i].substring(index + 1);
		    		if (debug)
		    			System.out.println("pId = " + pId  + "\tfName = " + fName);
		    		if (list[i].indexOf(".ent") == -1) {
		    			System.err.println(list[i] + " - probably not an ent, skipping");
		    			continue;
		    		}
	    		}

	    		System.err.println(pId + "\t" + fName);
	    		bi.loadPaper(path,fName);
	    		// sparse takes the loaded paper's setting, so it carries over between papers only
	    		// when a load fails.
	    		if (local_paper != null)
	    			sparse = local_paper.sparse;
	    		
	    		if (!fileNotFound && local_paper != null) {	    
	      
	    			/*
	    			 * check to see if the paper exceeds the db size limits
	    			 */
	    			BMapCheckPaperSize cps = new BMapCheckPaperSize(local_paper);
	    			cps.dumpReport();
	    			if (cps.sizeViolation) {
	    				System.err.println("Size violation");
	    			} else {						 			
	    				/*
	    				 * if everything is good
	    				 * delete the existing paper
	    				 */
	    				if (goLive) {
	    					// The existing paper is deleted and committed before the insert. If
	    					// the insert then rolls back, the paper is left absent from the
	    					// database.
	    					bi.deleteFromDatabase(pId);
	    				}
	    				boolean dup = false;
	    				if (goLive && checkForDup){
	    					dup = bi.checkDBForDuplicates();
	    				}
	    				boolean checkNames = true;
	    				if (checkNames) {
		    				CheckAuthorNames can = new CheckAuthorNames();
		    				// Author names are normalized after the duplicate check, so that check
		    				// compares the names as read from the file.
		    				local_paper.authors = can.checkNames(local_paper.authors);
	    				}
	    				if (dup) {
	    					System.out.println("ERROR: A paper already exists with the following information:");
	    					System.out.println("\tJournal: " + local_paper.journal);
	    					System.out.println("\tYear: " + local_paper.Year);
	    					System.out.println("\tFirst Author: " + local_paper.authors[0]);
	    				} else if (bi.checkDBConnection()) {
	    					try {
	    						if (goLive) {
	    							System.out.println("Connecting to " + connection.getCatalog());
	    						}
	    					} catch (SQLException e) {
	    						e.printStackTrace();
	    					}
	    					bi.setPid(pId);    		
	    					bi.insertPaper(local_paper,fName,pId,sparse);
	    				} else {
	    					System.out.println("ERROR: Unable to connect to the database.  Check with your DBA.");
	    				}
	    			}
	    		} else {
	    			System.err.println(fName + " could not be loaded!\n"); 
	    		}
	    	}    		
    	}
    }

    public void insertProseDescriptionTbl(int id, String body1, String body2) {
    	
    	if (goLive) {
	    	if (checkDBConnection()) {
	    		try {
	    			CallableStatement statement = connection.prepareCall("begin insert_prose_tbl(?,?,?); end;");
	    			statement.setInt(1,id);
	    			statement.setString(2,body1);
	    			statement.setString(3,body2);
	    			statement.executeUpdate();
	    			statement.close();
	    		} catch (SQLException e){
	    			e.printStackTrace();
	    		}
	    	}
    	}
    }
    
}
