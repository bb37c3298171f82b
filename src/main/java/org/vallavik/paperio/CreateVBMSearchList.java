/*
 * Reads distinct values for many search fields from a relational database, fills a SearchList with
 * them, writes it out as XML, and also writes a stats HTML page and a stats JSON file. main first
 * renames the previous list file, then createAll opens the connection into the static field c and
 * calls buildXmlList. That method builds each query with the create*Sql helpers, runs it through
 * getStringArray, getSingleString or getInt, and stores the result in a field of list. c must be
 * set before any of those three fetch helpers runs, since each one queries through it. When the
 * new file is written, main diffs it against every older VBMSearchList file in the working
 * directory.
 */
package org.vallavik.paperio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.vallavik.paper2.Paper;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;
import org.w3c.dom.Document;

public class CreateVBMSearchList {
	/**
	 * Stamped into the SearchList by the constructor, so every list built by this instance carries
	 * this number.
	 */
	private final int VERSION = 473;
	
	/**
	 * Shared by every instance; createAll assigns it after a successful connect and closes it once
	 * the list is built.
	 */
	public static Connection c;

  /**
   * Relative paths, so both stats files land in the process's working directory and overwrite any
   * earlier copies.
   */
  static String statsWebpage = "vbmStats.html";
  static String jsonfn = "stats.json";
  
	/**
	 * Filled field by field in buildXmlList and then serialized; getEntryList hands out this same
	 * object.
	 */
	SearchList list;
	
	/**
	 * When true, the generated SQL and some query results are echoed to stderr.
	 */
	boolean debug = false;
	
	public CreateVBMSearchList() {
		list = new SearchList();
		list.setVersion(VERSION);
	}

	
	public SearchList getEntryList() {
		return this.list;
	}
	
	
	/**
	 * Collects column 1 of every row, skipping SQL NULLs. It returns null rather than an empty
	 * array when nothing was collected. On an SQLException, every chained exception is printed and
	 * the values gathered so far are returned.
	 */
	String[] getStringArray(String sql) {
		Vector<String> set = new Vector<String>();
		SQLEngine sqlQuery = new SQLEngine(c, sql, true);

		sqlQuery.doQuery();
		try {
			while (sqlQuery.nextResult()) {
				String tmp = sqlQuery.getResultString(1);
				if (tmp != null)
					set.add(tmp);
			}
			sqlQuery.closeStatement();
		} catch (SQLException e) {
			System.out.println("\n --- SQLException Caught ---\n");
			for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ex.getSQLState());
				System.out.println("Message:\t" + ex.getMessage());
				System.out.println("Vendor code:\t" + ex.getErrorCode());
				ex.printStackTrace(System.out);
				System.out.println("");
			}
		}
		// Callers rely on null meaning "no values"; the software loop in buildXmlList tests for it
		// before indexing.
		if (set.size() == 0)
			return null;

		// The list is non-empty here. With exactly one value the passed one-slot array is filled
		// and returned; otherwise a right-sized array is allocated.
		return (String[])(set.toArray(new String[1]));
	}

	
	/**
	 * Returns column 1 of the first row only. It yields "" when there is no row, when that value
	 * is SQL NULL, or when the query fails, so callers never receive null.
	 */
	String getSingleString(String sql) {
		String tmp = "";
		if (debug) System.err.println("getSingleString: sql = " + sql);
		
		SQLEngine sqlQuery = new SQLEngine(c, sql, true);
		sqlQuery.doQuery();
		try {
			if (sqlQuery.nextResult()) {
				tmp = sqlQuery.getResultString(1);
				if (debug) System.err.println("getSingleString: tmp = " + tmp);
			}
			sqlQuery.closeStatement();
		} catch (SQLException e) {
			System.out.println("\n --- SQLException Caught ---\n");
			for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ex.getSQLState());
				System.out.println("Message:\t" + ex.getMessage());
				System.out.println("Vendor code:\t" + ex.getErrorCode());
				ex.printStackTrace(System.out);
				System.out.println("");
			}
		}
		
		if (tmp == null) {
			if (debug) System.err.println("tmp is NULL!");
			return "";
		}
		return tmp;
	}
		
	
	/**
	 * Returns 0 both for a real zero and for no row or a failed query, so the result cannot tell
	 * these apart.
	 */
	int getInt(String sql) {
		int tmp = 0;
		SQLEngine sqlQuery = new SQLEngine(c, sql, false);
		sqlQuery.doQuery();
		try {
			if (sqlQuery.nextResult()) {
				tmp = sqlQuery.getResultInt(1);
			}
			sqlQuery.closeStatement();
		} catch (SQLException e) {
			System.out.println("\n --- SQLException Caught ---\n");
			for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ex.getSQLState());
				System.out.println("Message:\t" + ex.getMessage());
				System.out.println("Vendor code:\t" + ex.getErrorCode());
				ex.printStackTrace(System.out);
				System.out.println("");
			}
		}
		return tmp;
	}
	

	/**
	 * w must not be null. With column "city", table "citation" and w "" this gives "select
	 * distinct city from citation where city is not null order by NLSSORT(city,
	 * 'NLS_SORT=BINARY_AI')". A non-empty w such as "x=1" becomes "where x=1 and city is not null
	 * …". The Oracle BINARY_AI sort ignores case and accents, and the statement is always echoed
	 * to stderr.
	 */
	public String createPlainSql(String column, String table, String w) {
		String doWhere = "";
		if (w.equals(""))
			doWhere = "";		
		else
			doWhere = w + " and ";
		System.err.println("select distinct " + column + " from " + table + " where " + doWhere + column + " is not null order by NLSSORT(" + column + ", 'NLS_SORT=BINARY_AI')");
		return "select distinct " + column + " from " + table + " where " + doWhere + column + " is not null order by NLSSORT(" + column + ", 'NLS_SORT=BINARY_AI')";
	}

	
	/**
	 * Unnests the collection column innerTable through TABLE(). For ("name", "experiment_tbl",
	 * "inner") this yields "select distinct c.name from experiment_tbl t, table(t.inner) c where
	 * c.name is not null order by UPPER(c.name)".
	 */
	public String createTableSql(String column, String table, String innerTable) {
		String colPrefix = "c";
		String tablePrefix = "t";
		
		return "select distinct "+colPrefix+"."+column+" from "+table+" "+tablePrefix+", table("+tablePrefix+"."+innerTable+") "+colPrefix+" where "+colPrefix+"."+column+" is not null order by UPPER("+colPrefix+"."+column+")";
	}

	/**
	 * Table and column are compared as quoted string literals against the rows of sort_table, so
	 * they must match the stored case. Only values that also occur in subject_age_classification
	 * are kept, in sort_order rather than alphabetical order.
	 */
	private String createSortSql(String column, String table) {
		
		return "SELECT t.COLUMN_VALUE FROM sort_table t WHERE t.table_name = '"+table+"' AND t.sort_column  = '"+column+"' AND t.column_value in (select distinct description from subject_age_classification) ORDER BY t.sort_order";
	}
	
	/**
	 * Reads an attribute of an object-typed column, for example "select distinct t.obj.col from
	 * tbl t where t.obj.col is not null order by UPPER(t.obj.col)".
	 */
	public String createObjectSql(String column, String table, String object) {
		String tablePrefix = "t";
		
		return "select distinct "+tablePrefix+"."+object+"."+column+" from "+table+" "+tablePrefix+" where "+tablePrefix+"."+object+"."+column+" is not null order by UPPER("+tablePrefix+"."+object+"."+column+")";
	}

	
	/**
	 * The "> -1" test drops negative values and NULLs before aggregating. ("max_age", "subjects",
	 * true, "") gives "select distinct MAX(max_age) from subjects where max_age > -1", and a
	 * non-empty w is appended after " and ".
	 */
	public String createMinMaxSql(String column, String table, boolean max, String w) {
		String doWhere = " and "+w;
		
		String sql = "select distinct ";
		if (max) {
			sql = sql + "MAX("+column+")" + " from "+table;
		} else {
			sql = sql + "MIN("+column+")" + " from "+table;	
		}
		
		sql = sql + " where "+column+" > -1";
		if (!w.equals("")) {
			sql = sql+doWhere;
		}
		
		return sql;
	}
	
	
	/**
	 * Same aggregate over an unnested collection column. This overload takes no extra where
	 * clause.
	 */
	public String createMinMaxSql(String column, String table, String innerTable, boolean max) {
		String colPrefix = "c";
		String tablePrefix = "t";
		
		String sql = "select distinct ";
		String maxMin = "";
		if (max) {
			maxMin = "MAX";
		}
		else {
			maxMin = "MIN";
		}
		return sql+maxMin+"("+colPrefix+"."+column+") from "+table+" "+tablePrefix+", TABLE("+tablePrefix+"."+innerTable+") "+colPrefix+" where "+colPrefix+"."+column+" > -1";		
	}

	
	/**
	 * matchString goes between single quotes as a LIKE pattern, so it may carry % and _ wildcards.
	 */
	public String createCountSql(String column, String table, String innerTable, String matchString) {
		String colPrefix = "c";
		String tablePrefix = "t";
		
		return "select COUNT("+colPrefix+"."+column+") from "+table+" "+tablePrefix+", table("+tablePrefix+"."+innerTable+") "+colPrefix+" where "+colPrefix+"."+column+" like '"+matchString+"'";
	}

	
	/**
	 * counts[i] lines up with ary[i]. For ary {"A", "B"} the patterns are "A%" and "B%", each
	 * counted over names in the experiment_tbl collection column. A failed count shows as 0.
	 */
	public int [] createCountArray(String [] ary, String innerTableName) {
		String colName = "name";
		String tableName = "experiment_tbl";
		String tmpSql;
		int [] counts = new int[ary.length];
		for (int i = 0; i < ary.length; i++) {
			tmpSql = createCountSql(colName, tableName, innerTableName, ary[i]+"%");
			counts[i] = getInt(tmpSql);
			System.out.println(ary[i]+" - "+counts[i]);
		}
		
		return counts;
	}
	

	/**
	 * The set is case-insensitive and oldList is added first, so for "spm" (old) and "SPM" (new)
	 * only "spm" survives. If either list is null the result is an empty array. Null entries in
	 * newList are skipped.
	 */
	public String[] mergeLists(String [] newList, String [] oldList) {
		TreeSet<String> sortedSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		if (newList != null && oldList != null) {
			for (int i = 0; i < oldList.length; i++) {
				sortedSet.add(oldList[i]);
			}
			for (int j = 0; j < newList.length; j++) {
				if (newList[j] != null)
					sortedSet.add(newList[j]);
			}
		}
		
		return sortedSet.toArray(new String[sortedSet.size()]);
	}
	
	
	/**
	 * whereClause reaches only the queries built with createPlainSql and createMinMaxSql. The age
	 * classification and experiment external assessment queries ignore it. The XML is saved before
	 * the two stats files are written, and those files come from CreateStatsWebpage, not from
	 * list.
	 */
	public void buildXmlList(String fname, String whereClause) {
		// siteType gets a one-element array holding "" rather than a database lookup or null.
		String [] emptyList = {""};
		
		list.setPaperType(Paper.PAPER_TYPE_ANAT);
		
		String citySql = createPlainSql("city", "citation", whereClause);
		list.city = getStringArray(citySql);
		String countrySql = createPlainSql("country", "citation", whereClause);
		if (debug) System.err.println(countrySql);
		list.country = getStringArray(countrySql);
		list.siteType = emptyList;
		
		String brainSql = createPlainSql("brain_template", "vbm_analysis", whereClause);
		list.templateBrain = getStringArray(brainSql);
		
		String originSql = createPlainSql("origin", "vbm_analysis", whereClause);
		list.origin = getStringArray(originSql);
				
		String referenceSpaceSql = createPlainSql("reference_brain", "vbm_analysis", whereClause);
		list.referenceSpace = getStringArray(referenceSpaceSql);
		
		String transformSql = createPlainSql("transform", "vbm_analysis", whereClause);
		list.transform = getStringArray(transformSql);

		String authorSql = createPlainSql("author_name", "authors", whereClause);
		if (debug) System.err.println("authorSql = " + authorSql);
		list.authors = getStringArray(authorSql);
		
		String journalSql = createPlainSql("journal", "citation", whereClause);
		if (debug) System.err.println("journalSql = " + journalSql);
		list.journals = getStringArray(journalSql);
		
		String keywordSql = createPlainSql("keyword", "keywords", whereClause);
		if (debug) System.err.println("keywordSql = " + keywordSql);
		list.keywords = getStringArray(keywordSql);
		
		String labSql = createPlainSql("institution", "citation", whereClause);
		if (debug) System.err.println("labSql = " + labSql);
		list.laboratory = getStringArray(labSql);
		
		// Years are compared as four-digit strings from TO_CHAR. Slot 0 holds the earliest and
		// slot 1 the latest, each "" if no row qualifies.
		String maxYearSql = createMinMaxSql("TO_CHAR(citation_date, 'YYYY')", "citation", true, whereClause);
		String minYearSql = createMinMaxSql("TO_CHAR(citation_date,'YYYY')", "citation", false, whereClause);
		if (debug) System.err.println("maxYearSql = " + maxYearSql);
		if (debug) System.err.println("minYearSql = " + minYearSql);
		list.year_range = new String[2];
		list.year_range[0] = getSingleString(minYearSql);
		list.year_range[1] = getSingleString(maxYearSql);
		if (debug) for (int i = 0; i < list.year_range.length; i++) System.err.println("list.year_range["+i+"] = "+list.year_range[i]);
		
		String handednessSql = createPlainSql("handedness", "subjects", whereClause);
		if (debug) System.err.println("handednessSql = " + handednessSql);
		list.handedness = getStringArray(handednessSql);
		
		String genderSql = createPlainSql("gender", "subjects", whereClause);
		if (debug) System.err.println("genderSql = " + genderSql);
		list.gender = getStringArray(genderSql);
		
		String nativeLangSql = createPlainSql("native_language", "subjects", whereClause);
		if (debug) System.err.println("nativeLangSql = " + nativeLangSql);
		list.nativeLanguage = getStringArray(nativeLangSql);
		
		String diagnosisSql = createPlainSql("diagnosis", "subjects", whereClause);
		if (debug) System.err.println("diagnosisSql = " + diagnosisSql);
		list.diagnosis = getStringArray(diagnosisSql);
		
		String treatmentSql = createPlainSql("treatment_status", "subjects", whereClause);
		if (debug) System.err.println("treatmentSql = " + treatmentSql);
		list.treatment = getStringArray(treatmentSql);
		
		String diseaseCodeSql = createPlainSql("icd_code", "subject_diagnosis_icd", whereClause);
		if (debug) System.err.println("diseaseCodeSql = " + diseaseCodeSql);
		list.diseaseCode = getStringArray(diseaseCodeSql);
		
		// Slot 0 is the smallest min_age and slot 1 the largest max_age, so the range spans both
		// columns.
		String maxAgeSql = createMinMaxSql("max_age", "subjects", true, whereClause);
		String minAgeSql = createMinMaxSql("min_age", "subjects", false, whereClause);
		if (debug) System.err.println("maxAgeSql = " + maxAgeSql);
		if (debug) System.err.println("minAgeSql = " + minAgeSql);
		list.ageRange = new String [2];
		list.ageRange[0] = getSingleString(minAgeSql);
		list.ageRange[1] = getSingleString(maxAgeSql);
		
		String ageClassSql = createSortSql("DESCRIPTION", "SUBJECT_AGE_CLASSIFICATION");
		if (debug) System.err.println("ageClassSql = " + ageClassSql);
		// Ignores whereClause; its order comes from sort_table.
		list.ageClassification = getStringArray(ageClassSql);
		
		String minNumberSubjectSql = createMinMaxSql("total_subjects", "subjects", false, whereClause);
		String maxNumberSubjectSql = createMinMaxSql("total_subjects", "subjects", true, whereClause);
		if (debug) System.err.println("minNumberSubjectSql = " + minNumberSubjectSql);
		if (debug) System.err.println("maxNumberSubjectSql = " + maxNumberSubjectSql);
		list.numberOfSubjectsRange = new String[2];
		list.numberOfSubjectsRange[0] = getSingleString(minNumberSubjectSql);
		list.numberOfSubjectsRange[1] = getSingleString(maxNumberSubjectSql);
		
		String externalAssessmentsSql = createPlainSql("assessment", "subject_external_assessments", whereClause);
		if (debug) System.err.println("externalAssessmentsSql = " + externalAssessmentsSql);
		list.subjectExternalAssessments = getStringArray(externalAssessmentsSql);
		
		// software entries may hold several comma-separated names; split them into one sorted set
		String vbmSoftwareSql = createPlainSql("software", "imaging_software", whereClause);
		String [] tmpSoftware = getStringArray(vbmSoftwareSql);
		// Natural String order, so this set is case-sensitive and drops exact duplicates. Rows
		// "SPM,FSL" and "SPM" give {"FSL", "SPM"}. Tokens are not trimmed, so "SPM, FSL" adds "
		// FSL" as a separate entry. With no rows the result is an empty array, not null.
		TreeSet<String> st = new TreeSet<String>();
		for (int i = 0; tmpSoftware != null && i < tmpSoftware.length; i++) {
			if (tmpSoftware[i].contains(",")) {
				StringTokenizer sst = new StringTokenizer(tmpSoftware[i], ",");
				while (sst.hasMoreElements()) {
					st.add(sst.nextToken());
				}
			} else {
				st.add(tmpSoftware[i]);
			}
		}
		list.software = st.toArray(new String[st.size()]);
		// Both fields refer to the same array object.
		list.vbmSoftware = list.software;
		
		String brainTemplateSql = createPlainSql("brain_template", "vbm_analysis", whereClause);
		list.templateBrain = getStringArray(brainTemplateSql);
		
		String brainOriginSql = createPlainSql("origin", "vbm_analysis", whereClause);
		list.origin = getStringArray(brainOriginSql);
		
		String mriFieldStrengthSql = createPlainSql("mri_field_strength", "vbm_analysis", whereClause);
		if (debug) System.err.println("mriFieldStrengthSql = " + mriFieldStrengthSql);
		list.mriFieldStrength = getStringArray(mriFieldStrengthSql);
		
		String contextSql = createPlainSql("context", "experiment_context", whereClause);
		if (debug) System.err.println("contextSql = " + contextSql);
		list.context = getStringArray(contextSql);
		
		String observedChangesSql = createPlainSql("volumetric_changes", "experiment_analysis", whereClause);
		list.observedChanges = getStringArray(observedChangesSql);
		
		String multipleComparisionsSql = createPlainSql("vbm_corrected", "experiment", whereClause);
		list.multipleComparisions = getStringArray(multipleComparisionsSql);
		
		// Built without whereClause, so this field is always unfiltered.
		String expExternalAssessmentsSql = createExpVbmExternalAssessmentSql();
		list.experimentExternalAssessments = getStringArray(expExternalAssessmentsSql);
		
		String fModalitySql = createPlainSql("imaging_modality", "experiment", whereClause);
		if (debug) System.err.println("fModalitySql = " + fModalitySql);
		list.anatomicalModalities = getStringArray(fModalitySql);
		
		String drugEffectsSql = createPlainSql("substance", "experiment_pharmacology", whereClause);
		list.pharmacology = getStringArray(drugEffectsSql);
		
		SearchListXML slx = new SearchListXML(null);
		Document xmlDoc = slx.getDocument(this.list);
		if (debug) System.err.println(slx.toString(xmlDoc));
		if (xmlDoc == null) System.err.println("xmlDoc is null!");
		else System.err.println("xmlDoc is NOT null!");
		
		// The XML text is written even if xmlDoc was reported as null above; what it contains then
		// depends on SearchListXML.toString.
		saveXmlSearchList(fname, slx.toString(xmlDoc));
		
		System.out.println("Creating stats web page...");
		CreateStatsWebpage csw = new CreateStatsWebpage();
    String statsHtml = csw.makeVBMPage(true);
    try
    {
      FileOutputStream fos = new FileOutputStream(statsWebpage);
      BufferedOutputStream out = new BufferedOutputStream(fos);
      // Each char is written as one byte holding its low eight bits; no charset encoding is
      // applied.
      for (int i = 0; i < statsHtml.length(); i++)
        out.write(statsHtml.charAt(i));
      out.flush();
      out.close();
    }
    catch (IOException ie) {
      System.out
          .println(ie);
    }

    String statsJson = csw.makeJSONPage();
    try
    {
      FileOutputStream fos = new FileOutputStream(jsonfn);
      BufferedOutputStream out = new BufferedOutputStream(fos);
      for (int i = 0; i < statsJson.length(); i++)
        out.write(statsJson.charAt(i));
      out.flush();
      out.close();
    }
    catch (IOException ie) {
      System.out
          .println(ie);
    }
		
	}

	
	// distinct assessment names, with anything from the first ':' on cut off
	private String createExpVbmExternalAssessmentSql() {
		// For example "BDI: total" yields "BDI", and a value without ':' is kept whole. Results
		// are sorted ignoring case and accents.
		return "SELECT DISTINCT assessment FROM ((select   (CASE\t  WHEN INSTR(external_assessment, ':')>0 THEN\t  \tSUBSTR(external_assessment, 0, INSTR(external_assessment, ':')-1)  \t  ELSE external_assessment  END) assessment FROM exp_vbm_external_assessment WHERE external_assessment is not NULL)) order by NLSSORT(assessment, 'NLS_SORT=BINARY_AI')";
	}

	
	/**
	 * Overwrites fname, relative to the working directory. "Done!" is printed whether or not the
	 * write succeeded.
	 */
	public void saveXmlSearchList(String fname, String xml) {
		String xmlF = fname;
		if (xml  == null)
		  System.err.println("xml is null!");
		else System.err.println("xml is NOT null!");
		
		try
        {
          FileOutputStream fos = new FileOutputStream(xmlF);
          BufferedOutputStream out = new BufferedOutputStream(fos);
          // As with the stats files, each char is written as a single byte with no encoding step.
          for (int i = 0; i < xml.length(); i++)
            out.write(xml.charAt(i));
          out.flush();
          out.close();
        }
        catch (IOException ie) {
          System.out
              .println(ie);
          ie.printStackTrace();
        }
	  System.out.println("Done!");		
	}
	

	/**
	 * The JDBC URL comes from the system property vallavik.db.vbm, with a built-in default. The
	 * list is always written to VBMSearchList.xml with an empty where clause, meaning no
	 * filtering. Afterwards the shared connection and then the DBConnection wrapper are closed.
	 */
	public static void createAll() {
		String prodList = "VBMSearchList.xml"; 
		
		DBConnection conn = new DBConnection();
        if (conn.dbConnect(System.getProperty("vallavik.db.vbm", "jdbc:oracle:thin:<user>/<password>@dbhost.example:1521:vbmdb"))) {
            System.out.println("Connection succeeded!");
            c = conn.getConnection();
        }
		
        CreateVBMSearchList buildList = new CreateVBMSearchList();
        
        System.out.println("Creating XML search list...");
        buildList.buildXmlList(prodList, ""); 
        
		try {
			c.close();
			conn.closeConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        	
	}

	
	/**
	 * Renames the previous VBMSearchList.xml to VBMSearchList_<ddMMMyy_HHmm>.xml, using that
	 * file's last-modified time. If the file does not exist, lastModified returns 0, so the name
	 * encodes the epoch, and the ignored renameTo simply returns false.
	 */
	public static void main(String[] args) {
		File prevSearchList = new File("VBMSearchList.xml");
    	SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy_HHmm");
        String modDateTime = sdf.format(prevSearchList.lastModified());	
		prevSearchList.renameTo(new File("VBMSearchList_" + modDateTime + ".xml"));
		
		createAll();
		
		File latestSearchList = new File("VBMSearchList.xml");
		File currentDir = new File("./");
 		File [] fileList = currentDir.listFiles();
 		// Every file whose name starts with VBMSearchList is diffed against the new list, except
 		// VBMSearchListBeta.xml. The prefix test also matches the new VBMSearchList.xml itself.
 		for (int i = 0; i < fileList.length; i++) {
 			String fname = fileList[i].getName();
 			if (fname.startsWith("VBMSearchList") && !fname.equals("VBMSearchListBeta.xml")) {
 				System.err.println("Comparing VBMSearchList.xml to " + fname);
 				DiffSearchList dsl = new DiffSearchList(fileList[i], latestSearchList, Paper.PAPER_TYPE_ANAT);
 				dsl.compareSearchLists();
 			}
 		}
	}

}
