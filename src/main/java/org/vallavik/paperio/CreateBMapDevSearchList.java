/*
 * Builds a search list of the distinct values found in many database columns, saves it as XML, and
 * then writes statistics pages. buildXmlList composes SQL text with the create...Sql helpers, runs
 * each query through getStringArray, getSingleString or getInt over the shared static connection
 * c, and stores each result in the SearchList held in list. The filled list is turned into XML by
 * SearchListXML and written to the given file. createAll must assign c before buildXmlList runs;
 * it then drives the build, the JSP and stats output, and closes the connection. main archives the
 * previous list first and diffs the new one afterwards.
 */
package org.vallavik.paperio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.TreeSet;
import java.util.Vector;

import org.vallavik.paper2.Paper;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;
import org.w3c.dom.Document;

public class CreateBMapDevSearchList{
	/**
	 * Stamped into the SearchList by the constructor.
	 */
	private final int VERSION = 706;
	/**
	 * Shared by every instance and every query helper. createAll assigns it only when
	 * connectToBMap succeeds, so it must be set before buildXmlList runs.
	 */
	public static Connection c;
	/**
	 * Relative paths, resolved against the working directory. buildXmlList writes the HTML page;
	 * createAll overwrites it and also writes the JSON file.
	 */
	String statsWebpage = "devStats.html";
	String jsonStats = "stats.json";
	/**
	 * Default laterality values that are merged into the response laterality list whenever its
	 * query returns at least one value.
	 */
	String[] laterality = new String[]{"Left", "Right", "Bilateral", "Midline", "Varying", "Not Applicable"};

  SearchList list;
  /**
   * Gates most of the SQL logging to standard error; a few log lines print regardless.
   */
  boolean debug = true;
  
  public CreateBMapDevSearchList(){
    list = new SearchList();
    list.setVersion(VERSION);
  }

  public SearchList getEntryList(){
    return list;
  }
  /**
   * Runs the query and collects column 1 of each row, skipping SQL nulls, in the order the query
   * returns them. If an SQLException occurs, it is printed along with each chained exception, and
   * the rows gathered up to that point are kept.
   */
  String [] getStringArray(String sql){
	  Vector<String> set = new Vector<String>();
	  SQLEngine sqlQuery = new SQLEngine(c, sql, true);
	  sqlQuery.doQuery();
	  try{ 
		  while(sqlQuery.nextResult()){
			  String tmp = sqlQuery.getResultString(1);
			  if (tmp != null){
				  set.add(tmp);
			  }
		  }
	  	sqlQuery.closeStatement();
	  }
	  catch(SQLException e){
		System.out.println("\n --- SQLException Caught ---\n");
		for (SQLException ex = e; ex != null; ex = ex.getNextException ()){
			System.out.println ("SQL:\t\t" +  sql);
			System.out.println ("SQLState:\t" +  (ex.getSQLState ()));
			System.out.println ("Message:\t" +  (ex.getMessage ()));
			System.out.println ("Vendor code:\t" + (ex.getErrorCode ()));
			ex.printStackTrace(System.out);
			System.out.println ("");
		}
	  }
	  // An empty result, or a query that failed before any row was read, yields null rather than
	  // an empty array; callers that take .length on the result, as buildXmlList does for
	  // behavioralDomain and paradigmClass, must allow for that null.
	  if (set.size() == 0){
      return null;  
    }
	  // The empty case has already returned, so the set holds at least one entry. toArray either
	  // fills the one-slot array when there is a single value or allocates an array of exactly
	  // set.size().
	  return (String[])set.toArray(new String[1]);
  }
  
  /**
   * Reads column 1 of the first row only and ignores later rows. No row, an SQL null value, or an
   * SQLException before a value is read all yield the empty string, so callers never receive null.
   */
  String getSingleString(String sql){
	  String tmp = "";
	  System.err.println("getSingleString: sql = "+sql);
	  SQLEngine sqlQuery = new SQLEngine(c, sql, true);
	  sqlQuery.doQuery();
	 
	  try{
		  if(sqlQuery.nextResult()){
			  tmp = sqlQuery.getResultString(1);
			  System.err.println("getSingleString: tmp = "+tmp);
		  }
	  	sqlQuery.closeStatement();
	  }
	  catch(SQLException e){
		System.out.println("\n --- SQLException Caught ---\n");
		for (SQLException ex = e; ex != null; ex = ex.getNextException ()){
			System.out.println ("SQL:\t\t" +  sql);
			System.out.println ("SQLState:\t" +  (ex.getSQLState ()));
			System.out.println ("Message:\t" +  (ex.getMessage ()));
			System.out.println ("Vendor code:\t" + (ex.getErrorCode ()));
			ex.printStackTrace(System.out);
			System.out.println ("");
		}
	  }
	  if(tmp == null){
		  System.err.println("tmp is NULL!");
		  return "";
	  }
	  return tmp;
  }
  
  /**
   * Reads column 1 of the first row as an int. If there is no row or an SQLException occurs, the
   * result stays at 0.
   */
  int getInt(String sql){
	  int tmp = 0;
	  SQLEngine sqlQuery = new SQLEngine(c, sql, false);
	  sqlQuery.doQuery();
	  
	  try{
		  if(sqlQuery.nextResult()){
			  tmp = sqlQuery.getResultInt(1);
		  }
	  	sqlQuery.closeStatement();
	  }
	  catch(SQLException e){
		System.out.println("\n --- SQLException Caught ---\n");
		for (SQLException ex = e; ex != null; ex = ex.getNextException ()){
			System.out.println ("SQL:\t\t" +  sql);
			System.out.println ("SQLState:\t" +  (ex.getSQLState ()));
			System.out.println ("Message:\t" +  (ex.getMessage ()));
			System.out.println ("Vendor code:\t" + (ex.getErrorCode ()));
			ex.printStackTrace(System.out);
			System.out.println ("");
		}
}
	  return tmp;
  }
  /**
   * Lists the distinct non-null values of one column. w must not be null; when it is non-empty, it
   * is pasted in verbatim and joined with 'and'. For column city, table citation and an empty w,
   * the result is: select distinct city from citation where city is not null order by
   * NLSSORT(city, 'NLS_SORT=BINARY_AI'). That is an Oracle ordering that ignores case and accents.
   */
  public String createPlainSql(String column, String table, String w){
	  String doWhere = "";
	  if(!w.equals("")){
		  doWhere = w + " and ";
	  }
	  System.err.println("select distinct "+column+" from "+table+" where "+doWhere +
				column+" is not null order by NLSSORT("+column+", 'NLS_SORT=BINARY_AI')");
	  return "select distinct "+column+" from "+table+" where "+doWhere +
			  column+" is not null order by NLSSORT("+column+", 'NLS_SORT=BINARY_AI')";
  }

  /**
   * Unnests a collection column. Each row of table (alias t) is joined with TABLE(t.innerTable)
   * (alias c), and the distinct non-null c.column values are returned sorted by their upper-case
   * form.
   */
  public String createTableSql(String column, String table, String innerTable){
	String colPrefix = "c"; 
	String tablePrefix = "t";  
	return "select distinct " + colPrefix +"." + column + " from " + table + " "+tablePrefix +", table(" 
	   			+tablePrefix + "." +innerTable+") " + colPrefix+  " where " + colPrefix + "." + column + " is not null order by UPPER(" + colPrefix + "." + column + ")";
	}
  /**
   * Reads the values stored for this table and column in sort_table, ordered by sort_order. Both
   * arguments are compared as quoted literals. The IN filter keeps only values present in
   * subject_age_classification.description, whichever table is passed.
   */
  private String createSortSql(String column, String table){
	  return "SELECT t.COLUMN_VALUE FROM sort_table t WHERE t.table_name = '"+table+"' AND t.sort_column  = '"+column+
	  			"' AND t.column_value in (select distinct description from subject_age_classification) ORDER BY t.sort_order";
	  
  }
  /**
   * Reads an attribute of an object-typed column, written t.object.column, and returns the
   * distinct non-null values in upper-case order.
   */
  public String createObjectSql(String column, String table, String object){
	String tablePrefix = "t";
	return "select distinct " + tablePrefix +"." + object + "." + column +
    	   " from "+table +" "+tablePrefix +
		   " where " + tablePrefix + "." + object + "." + column + " is not null order by UPPER("+ tablePrefix +
		   "." + object + "." +  column + ")";
  }
  /**
   * Produces a one-row query for the largest or smallest value of column, counting only values
   * above -1. For max_age on subjects with max true and an empty w, the result is: select distinct
   * MAX(max_age) from subjects where max_age > -1. A non-empty w is appended after 'and'; w must
   * not be null.
   */
  public String createMinMaxSql(String column, String table, boolean max, String w){
	  String doWhere = " and " + w;
	  String sql = "select distinct ";
	  if(max == true){
		  sql += "MAX("+column+") from "+table;
	  }else{
		  sql += "MIN("+column+") from "+table;
	  }
	  sql += " where "+column+" > -1";
	  if(!w.equals("")){
		  sql += doWhere;
	  }
	  return sql;
  }
  /**
   * Computes the same aggregate over an unnested collection, using aliases t and c as in
   * createTableSql. This form takes no extra where condition.
   */
  public String createMinMaxSql(String column, String table, String innerTable, boolean max){
	String colPrefix = "c";
	String tablePrefix = "t";
	String sql = "select distinct ";
	String maxMin = "";
	if(max == true){
		maxMin = "MAX";
	}else{
		maxMin = "MIN";
	}
    return sql + maxMin + "(" + colPrefix + "." + column + ") from " + table + " "+tablePrefix +", TABLE(" 
   			+tablePrefix + "." +innerTable+") " + colPrefix+  " where " + colPrefix + "." + column 
   			+ " > -1";
	}
  
  /**
   * Counts the rows whose column matches matchString as a LIKE pattern, so % and _ inside it act
   * as wildcards. A null matchString becomes the literal text null in the pattern.
   */
  public String createCountSql(String column, String table, String matchString){
	String tablePrefix = "t";
	// Quotes in the match value are doubled so it stays inside the SQL literal
	String escapedMatch = matchString == null ? null : matchString.replace("'", "''");
	return "select COUNT(" + tablePrefix +"." + column + ") from " + table +" "+tablePrefix + 
	" where " + tablePrefix + "." + column + " like '" + escapedMatch + "'";
  }
  
  /**
   * Returns counts aligned by index with ary and issues one query per value. The appended % turns
   * each value into a prefix match: if one value is A and another is AB, the count for A also
   * includes the AB rows.
   */
  public int[] createCountArray(String[] ary, String tableName, String colName){
	  int[] counts = new int[ary.length];
	  for (int i = 0; i<ary.length;i++){
		  String tmpSql = createCountSql(colName, tableName, ary[i] + "%");
		  counts[i] = getInt(tmpSql);
		  System.out.println(ary[i] + " - " + counts[i]);
	  }
	  return counts;
  }
  /*
  select distinct assessment from subject_external_assessments where 
  paper_id || subject_id || assessment_id in (select paper_id || subject_id || assessment_id from experiment_external_assessment)
 */
  public String createExperimentLevelLookupSql(String column, String ptable, String etable, String[] joins){
	  // Keeps the column values from ptable whose concatenated key columns also occur in etable.
	  // With joins paper_id, subject_id and assessment_id, the key is paper_id || subject_id ||
	  // assessment_id on both sides of the IN. joins must be non-empty for the SQL to be valid.
	  String joinString = "";
	  String sql = "select distinct " + column + " from " + ptable + " where ";
	  for (int i = 0; i < joins.length; i++){
		  joinString += joins[i] + " || "; 
	  }
	  // Removes the final four-character ' || ' separator that the loop leaves behind.
	  if(joinString.endsWith(" || ")){
		  joinString = joinString.substring(0, joinString.length()-4);
	  }
	  sql += joinString + " in (select " + joinString + " from " + etable + ") order by NLSSORT("+column+", 'NLS_SORT=BINARY_AI')";
	  return sql;
  }
  
  
  /**
   * Returns the union of both lists, sorted case-insensitively. Values that differ only in case
   * collapse into one entry, and the oldList entry wins because it is added first and TreeSet.add
   * keeps an existing element: old Left plus new left yields just Left. If either argument is
   * null, the result is an empty array rather than the other list.
   */
  public String[] mergeLists(String[] newList, String[] oldList){
	  TreeSet<String> sortedSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	
	if (newList != null && oldList != null) {
	   for (int i=0;i<oldList.length;i++){
	      sortedSet.add((String)oldList[i]);
	   }
	   for(int j=0;j<newList.length;j++){
	        if (newList[j] != null){
	          sortedSet.add((String)newList[j]);
	        }
	   }
	}
	  
	  return (String[]) sortedSet.toArray (new String [sortedSet.size()]);
	}
  
  /**
   * Fills each SearchList field from its own query, filtered by whereClause except for the
   * external-variable lookup and the age classification. A list field stays null when its query
   * finds nothing, except responseLaterality, which becomes empty. The method then saves the XML
   * to fname and writes the development stats page to statsWebpage.
   */
  public void buildXmlList(String fname, String whereClause){
    String emptyList [] = {""};

    list.setPaperType(Paper.PAPER_TYPE_FUNC);

    String authorSql = createPlainSql("author_name", "authors", whereClause);
    if (debug) System.err.println("authorSql = "+authorSql);
    list.authors = getStringArray(authorSql);
    
    String journalSql = createPlainSql("journal", "citation", whereClause);
    if (debug) System.err.println("journalSql = "+journalSql);
    list.journals = getStringArray(journalSql);
    
    String labSql = createPlainSql("institution", "citation", whereClause);
    if (debug) System.err.println("labSql = "+labSql);
    list.laboratory = getStringArray(labSql);
    
    String citySql = createPlainSql("city", "citation", whereClause);
    list.city = getStringArray(citySql);
    
    String countrySql = createPlainSql("country", "citation", whereClause);
    if (debug) System.err.println(countrySql);
    list.country = getStringArray(countrySql);

    // The year is compared as text produced by TO_CHAR. Index 0 receives the earliest year and
    // index 1 the latest; each is the empty string if its query yields nothing.
    String maxYearSql = createMinMaxSql("TO_CHAR(citation_date, 'YYYY')", "citation", true, whereClause);
    String minYearSql = createMinMaxSql("TO_CHAR(citation_date,'YYYY')", "citation", false, whereClause);
    if (debug) System.err.println("maxYearSql = "+maxYearSql);
    if (debug) System.err.println("minYearSql = "+minYearSql);
    list.year_range = new String[2];
    list.year_range[0] = getSingleString(minYearSql); 
    list.year_range[1] = getSingleString(maxYearSql); 

//    BEHAVIOR - Condition
    String instructionSql = createPlainSql("instruction", "condition_instruction", whereClause);
    if (debug) System.err.println(instructionSql);
    list.instruction = getStringArray(instructionSql);
    
    String responseModSql = createPlainSql("modality", "condition_response", whereClause);
    if (debug) System.err.println(responseModSql);
    list.responseModality = getStringArray(responseModSql);
    String responseTypSql = createPlainSql("type", "condition_response", whereClause);
    if (debug) System.err.println(responseTypSql);
    list.responseType = getStringArray(responseTypSql);
    String responseLatSql = createPlainSql("laterality", "condition_response", whereClause);
    if (debug) System.err.println(responseLatSql);
    String tmp [] = getStringArray(responseLatSql);
    // Unlike stimulusLaterality below, the response laterality list is merged with the defaults
    // rather than used as returned.
    list.responseLaterality = mergeLists(tmp, laterality);
    
    String stimulusModSql = createPlainSql("modality", "condition_stimulus", whereClause);
    if (debug) System.err.println(stimulusModSql);
    list.stimulusModality = getStringArray(stimulusModSql);
    String stimulusTypSql = createPlainSql("type", "condition_stimulus", whereClause);
    if (debug) System.err.println(stimulusTypSql);
    list.stimulusType = getStringArray(stimulusTypSql);
    String stimulusCntSql = createPlainSql("content", "condition_stimulus", whereClause);
    if (debug) System.err.println(stimulusCntSql);
    list.stimulusContent = getStringArray(stimulusCntSql);
    String stimulusLatSql = createPlainSql("laterality", "condition_stimulus", whereClause);
    if (debug) System.err.println(stimulusLatSql);
    list.stimulusLaterality = getStringArray(stimulusLatSql);

// Behavior - Behavioral Domain
    
    String behavioralDomainSql = createPlainSql("domain", "experiment_behavioral_domain", whereClause);
    if (debug) System.err.println(behavioralDomainSql);
    list.behavioralDomain = getStringArray(behavioralDomainSql);
    // The array made here stays empty when the domain lookup returned null; otherwise
    // createCountArray replaces it with the real counts.
    list.behaviorCount = new int[list.behavioralDomain == null ? 0 : list.behavioralDomain.length];
    if (list.behavioralDomain != null) list.behaviorCount = createCountArray(list.behavioralDomain, "experiment_behavioral_domain", "domain");

// Behavior - Cognitive Paradigm
    
    String contextSql = createPlainSql("context", "experiment_context", whereClause);
    if (debug) System.err.println("contextSql = " + contextSql);
    list.context = getStringArray(contextSql);    
    // These key columns, concatenated, link each subject assessment to the experiments that use
    // it.
    String[] joins = {"paper_id", "subject_id", "assessment_id"};
    String expExternalAssessmentsSql = createExperimentLevelLookupSql("assessment", "subject_external_assessments", "experiment_external_assessment", joins);
    list.externalVariable = getStringArray(expExternalAssessmentsSql);
    
    String paradigmClassSql = createPlainSql("class", "experiment_paradigm_class", whereClause);
    if (debug) System.err.println("paradigmClassSql = "+paradigmClassSql);
    list.paradigmClass = getStringArray(paradigmClassSql);
    // Uses the same null handling as behaviorCount above.
    list.paradigmCount = new int[list.paradigmClass == null ? 0 : list.paradigmClass.length];
    if (list.paradigmClass != null) list.paradigmCount = createCountArray(list.paradigmClass, "experiment_paradigm_class", "class");
    
// Behavior - Pharmacology

    String pharmSql = createPlainSql("substance", "experiment_pharmacology", whereClause);
    if(debug) System.err.println("pharmSql = " + pharmSql);
    list.pharmacology = getStringArray(pharmSql);
   
// FMRI Acquisition
    String brainSql = createPlainSql("template", "imaging", whereClause);
    list.templateBrain = getStringArray(brainSql);
    String originSql = createPlainSql("origin", "imaging", whereClause);
    list.origin = getStringArray(originSql);
    String referenceSpaceSql = createPlainSql("reference_space", "imaging", whereClause);
    list.referenceSpace = getStringArray(referenceSpaceSql);
    String transformSql = createPlainSql("transform", "imaging", whereClause);
    list.transform = getStringArray(transformSql);
    String fModalitySql = createPlainSql("modality", "imaging", whereClause);
    if (debug) System.err.println("fModalitySql = "+fModalitySql);
    list.fModality = getStringArray(fModalitySql);
    String softwareSql = createPlainSql("software", "imaging_software", whereClause);
    if (debug) System.err.println("softwareSql = "+softwareSql);  
    list.software = getStringArray(softwareSql);
    
// Keywords
    String keywordSql = createPlainSql("keyword", "keywords", whereClause);
    if (debug) System.err.println("keywordSql = "+keywordSql);
    list.keywords = getStringArray(keywordSql);

// Subject Characteristics
    String diagnosisSql = createPlainSql("diagnosis", "subject_diagnoses", whereClause);
    if (debug) System.err.println("diagnosisSql = "+diagnosisSql);
    list.diagnosis = getStringArray(diagnosisSql);

    String diseaseCodeSql = createPlainSql("icd_code", "subject_diagnosis_icd", whereClause);
    if (debug) System.err.println("diseaseCodeSql = "+diseaseCodeSql);
    list.diseaseCode = getStringArray(diseaseCodeSql);

    String treatmentSql = createPlainSql("treatment_status", "subjects", whereClause);
    if (debug) System.err.println("treatmentSql = "+treatmentSql);
    list.treatment = getStringArray(treatmentSql);
    String handednessSql = createPlainSql("handedness", "subjects", whereClause);
    if (debug) System.err.println("handednessSql = "+handednessSql);
    list.handedness = getStringArray(handednessSql);
    String genderSql = createPlainSql("gender", "subjects", whereClause);
    if (debug) System.err.println("genderSql = "+genderSql);
    list.gender = getStringArray(genderSql);
    String nativeLangSql = createPlainSql("native_language", "subjects", whereClause);
    if (debug) System.err.println("nativeLangSql = "+nativeLangSql);
    list.nativeLanguage = getStringArray(nativeLangSql); 


    String maxAgeSql = createMinMaxSql("max_age", "subjects", true, whereClause);
    String minAgeSql = createMinMaxSql("min_age", "subjects", false, whereClause);
    if (debug) System.err.println("maxAgeSql = "+maxAgeSql);
    if (debug) System.err.println("minAgeSql = "+minAgeSql);
    // Slot 0 holds the smallest min_age and slot 1 the largest max_age.
    list.ageRange = new String [2];
    list.ageRange[0] = getSingleString(minAgeSql);
    list.ageRange[1] = getSingleString(maxAgeSql);
    
    String minNumberSubjectSql = createMinMaxSql("total_subjects", "subjects", false, whereClause);
    String maxNumberSubjectSql = createMinMaxSql("total_subjects", "subjects", true, whereClause);
    if (debug) System.err.println("minNumberSubjectSql = "+minNumberSubjectSql);
    if (debug) System.err.println("maxNumberSubjectSql = "+maxNumberSubjectSql);
    // Slot 0 holds the minimum of total_subjects and slot 1 the maximum; each is the empty string
    // if nothing is found.
    list.numberOfSubjectsRange = new String [2];
    
    list.numberOfSubjectsRange[0] = getSingleString(minNumberSubjectSql);
    list.numberOfSubjectsRange[1] = getSingleString(maxNumberSubjectSql);

    // The arguments are written into the SQL as literals, so they must match the sort_table
    // entries exactly as given.
    String ageClassSql = createSortSql("DESCRIPTION", "SUBJECT_AGE_CLASSIFICATION");
    System.err.println("ageClassSql = "+ageClassSql);
    list.ageClassification = getStringArray(ageClassSql);

// Subject External Assessments
    
    String extAssessmentSql = createPlainSql("assessment", "subject_external_assessments", whereClause);
    if (debug) System.err.println("extAssessmentSql = "+extAssessmentSql);
    list.subjectExternalAssessments = getStringArray(extAssessmentSql);

// Locations
    String tdlabel = createPlainSql("td_label", "experiment_locations", whereClause);
    list.renvarel = getStringArray(tdlabel);

    // Site type gets a single empty entry
    list.siteType = emptyList;

    if (debug){
      for(int i = 0; i < list.year_range.length; i++){
        System.err.println ("list.year_range["+i+"] = "
      		                 +list.year_range[i]); 
      }
    }
    // getDocument turns the filled list into a DOM document, and toString renders that document as
    // text; the text is rendered once for the log and again for saving.
    SearchListXML slx = new SearchListXML(null);
    Document xmlDoc = slx.getDocument(list);
     System.err.println(slx.toString(xmlDoc));
    if(xmlDoc == null){
    	System.err.println("xmlDoc is null!");
    }else{
    	System.err.println("xmlDoc is NOT null!");
    }
    saveXmlSearchList(fname, slx.toString (xmlDoc));
    
    System.out.println ("Creating stats web page...");
    CreateStatsWebpage csw = new CreateStatsWebpage();
    String statsHtml = csw.makeBMapDevPage(false);
    try{
  	FileOutputStream fos = new FileOutputStream(statsWebpage);
  	BufferedOutputStream out = new BufferedOutputStream(fos);
  	// Each char is written as one byte, its low eight bits, so the file matches the string only
  	// for characters up to U+00FF.
  	for(int i = 0; i < statsHtml.length(); i++){
  		out.write(statsHtml.charAt(i));
  	}
  	out.flush();
  	out.close();
    }catch(IOException ie){
    	// A write failure is only printed, and the method still returns normally.
    	System.out.println(ie);
    }
  }
  
  
  /**
   * Writes xml byte by byte to fname, replacing any existing file. An IOException is printed, and
   * Done! is still reported afterwards.
   */
  public void saveXmlSearchList (String fname, String xml){
      String xmlF = fname;
	  if(xml == null){
		  System.err.println("xml is null!");
	  }else{
		  System.err.println("xml is NOT null!");
	  }
  	  try{
  		FileOutputStream fos = new FileOutputStream(xmlF);
  		BufferedOutputStream out = new BufferedOutputStream(fos);
  		for(int i = 0; i < xml.length(); i++){
  			out.write(xml.charAt(i));
  		}
  		out.flush();
  		out.close();
  	   }catch(IOException ie){
  		System.out.println(ie);
  		ie.printStackTrace();
  	   }
      
      System.out.println ("Done!");
  }
  
  /**
   * Runs the whole build in order: connect; build and save SearchList3.xml with no extra filter;
   * generate the JSP files from the filled list; write the stats HTML and JSON; then close the
   * connection. The HTML written here overwrites the development page that buildXmlList wrote to
   * the same path.
   */
  public static void createAll(){
	  String prodList = "SearchList3.xml";
	  DBConnection conn = new DBConnection();
	  // c is assigned only when the connection succeeds; otherwise it keeps its previous value.
	  if(conn.connectToBMap() == true){
		  System.out.println("Connection succeeded!");
		  c = conn.getConnection();
	  }
	  CreateBMapDevSearchList buildList = new CreateBMapDevSearchList ();
	  System.out.println ("Creating XML search list...");
	  // An empty whereClause adds no extra condition to any query.
	  buildList.buildXmlList(prodList, "");
	  System.out.println ("Creating BMap Online jsp files...");
	  // Receives the list filled by the buildXmlList call above, so this step must come after it.
	  new CreateBMapOnlineJSP(buildList.getEntryList());
	  System.out.println ("Creating stats web page...");
	  CreateStatsWebpage csw = new CreateStatsWebpage();
	  String statsHtml = csw.makeBMapPage(); 
	  String statsJson = csw.makeJSONPage();
	  try{
			FileOutputStream fos = new FileOutputStream(buildList.statsWebpage);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			for(int i = 0; i < statsHtml.length(); i++){
				out.write(statsHtml.charAt(i));
			}
			out.flush();
			out.close();
	     }catch(IOException ie){
			System.out.println(ie);
	     }
	  try{
			FileOutputStream fos = new FileOutputStream(buildList.jsonStats);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			for(int i = 0; i < statsJson.length(); i++){
				out.write(statsJson.charAt(i));
			}
			out.flush();
			out.close();
	     }catch(IOException ie){
			System.out.println(ie);
	     }
	  try{
		  // The JDBC connection is closed directly before DBConnection is asked to close its own
		  // connection.
		  c.close();
		  conn.closeConnection();
		  
	  }catch(SQLException e){
		  e.printStackTrace();
	  }
  }

  /**
   * Archives the current SearchList3.xml, rebuilds it through createAll, and then diffs every
   * related file in the working directory against the new one.
   */
  public static void main(String args[]){
	  String filenameBase = "SearchList3";
	  File prevSearchList = new File(filenameBase +".xml");
	  // The stamp is day, abbreviated month, two-digit year, an underscore, then hour and minute.
	  // If no previous file exists, lastModified returns 0 and renameTo just returns false.
	  SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy_HHmm");
	  String modDateTime = sdf.format(prevSearchList.lastModified());
	  // Rename previous searchlist with its modified date time
	  prevSearchList.renameTo(new File(filenameBase+"_" +modDateTime+".xml"));  
	  CreateBMapDevSearchList.createAll();
	  // Points to the same path that createAll has just written.
	  File latestSearchList = new File (filenameBase +".xml");
	  // Grab a list of all files in the current dir
	  File currentDir = new File("./");
	  File[] fileList = currentDir.listFiles();
	  for(int i = 0; i < fileList.length; i++){
		  String fname = fileList[i].getName();
	  	  // The name test matches the archived copies and also SearchList3.xml itself, so the new
	  	  // list is compared with itself as well.
	  	  if(fname.contains("SearchList3") && !fname.equals("VBMSearchListBeta.xml")){
	  		  System.err.println("Comparing SearchList3.xml to " + fname);
	  		  DiffSearchList dsl = new DiffSearchList(fileList[i], latestSearchList, Paper.PAPER_TYPE_FUNC);
	  		  dsl.compareSearchLists();
	  	  }
	  }
  }
}
