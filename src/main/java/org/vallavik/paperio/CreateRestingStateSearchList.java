/*
 * Builds the option lists for a resting-state paper search form by running SQL queries over the
 * shared static connection `c`, stores the results in a `SearchList`, writes that list as an XML
 * file, and writes a stats HTML page and a JSON file. The `create*Sql` methods only assemble query
 * text, and `getStringArray`, `getSingleString` and `getInt` run it, so `c` must be set before any
 * of them runs. `main` first renames the previous XML list with a timestamp. It then calls
 * `createAll`, which opens the connection, runs `buildXmlList` and closes the connection. Finally
 * it compares the new list with every file in the working directory whose name starts with the
 * list prefix.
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

public class CreateRestingStateSearchList {

	/**
	 * Copied into the search list by the constructor, so every list this class produces carries
	 * this number.
	 */
	private final int VERSION = 91;

	/**
	 * Shared by all instances and read by every query helper; `createAll` assigns it, and if it is
	 * still null when a query runs, the helpers have no connection to use.
	 */
	public static Connection c = null;

	/**
	 * Static so that the static `createAll` can write the same HTML file that `buildXmlList`
	 * writes.
	 */
	static String statsWebpage = "restingStats.html";
	String jsonStats = "stats.json";

	/**
	 * Filled field by field in `buildXmlList` and then serialized; `getEntryList` exposes the same
	 * object.
	 */
	SearchList list = null;

	/**
	 * When true, `buildXmlList` prints each generated SQL string to standard error before running
	 * it.
	 */
	boolean debug = true;

	public CreateRestingStateSearchList () {
		list =  new SearchList();
		list.setVersion(VERSION);
}

	public SearchList getEntryList() {
		return list;
	}

	/**
	 *  Query a SQL statement and store results in a string array.
	 *
	 */
	String[] getStringArray(String sql) {
		// Collects column 1 of every row, in the order the query returns them.
		Vector<String> set = new Vector<String>();
		SQLEngine sqlQuery = new SQLEngine(c, sql, true);
		sqlQuery.doQuery();
		try {
			while (sqlQuery.nextResult()) {
				String tmp = sqlQuery.getResultString(1);
				// Rows whose first column is SQL NULL are dropped, so the array can be shorter
				// than the row count.
				if (tmp != null) set.add(tmp);
			}
			sqlQuery.closeStatement();
		} catch ( SQLException e ) {
			// A JDBC exception can chain further exceptions, so each one is printed in turn; rows
			// read before the failure are still returned.
			SQLException ex = e;
			System.out.println("\n --- SQLException Caught ---\n");
			while (ex != null)  {
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ((SQLException)ex).getSQLState());
				System.out.println("Message:\t" + ((SQLException)ex).getMessage());
				System.out.println("Vendor code:\t" + ((SQLException)ex).getErrorCode());
				ex.printStackTrace(System.out);
				ex = ex.getNextException();
				System.out.println("");
			}
		}
		// Callers get null rather than an empty array when nothing was read, so list fields set
		// from this method may be null.
		if ( set.size() == 0) { return null; }
		return (String[])set.toArray(new String[1]);
	}


	/**
	 *  Query an SQL statement and store the single returned value in a string.
	 *
	 */
	String getSingleString(String sql) {
		// Starts as an empty string, so no row, a NULL value or an exception before the read all
		// end with "" being returned.
		String tmp = "";
		System.err.println("getSingleString: sql = "+sql);
		SQLEngine sqlQuery = new SQLEngine(c, sql, true);
		sqlQuery.doQuery();
		try {
			if (sqlQuery.nextResult()) {
				tmp = sqlQuery.getResultString(1);
				System.err.println("getSingleString: tmp = "+tmp);
			}
			sqlQuery.closeStatement();
		} catch ( SQLException e ) {
			SQLException ex = e;
			System.out.println("\n --- SQLException Caught ---\n");
			while (ex != null)  {
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ((SQLException)ex).getSQLState());
				System.out.println("Message:\t" + ((SQLException)ex).getMessage());
				System.out.println("Vendor code:\t" + ((SQLException)ex).getErrorCode());
				ex.printStackTrace(System.out);
				ex = ex.getNextException();
				System.out.println("");
			}
		}
		if (tmp == null) {
			System.err.println("tmp is NULL!");
			return "";
		}
		return tmp;
	}



	/**
	 *  Query an SQL statement and store the single returned value in an integer.
	 *
	 */
	int getInt(String sql) {
		// Returns 0 when there is no row or the query fails, so a failed count looks the same as a
		// real count of zero.
		int tmp = 0;

		SQLEngine sqlQuery = new SQLEngine(c, sql, false);
		sqlQuery.doQuery();
		try {
			if (sqlQuery.nextResult()) {
				tmp = sqlQuery.getResultInt(1);
			}
			sqlQuery.closeStatement();
		} catch ( SQLException e ) {
			SQLException ex = e;
			System.out.println("\n --- SQLException Caught ---\n");
			while (ex != null)  {
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ((SQLException)ex).getSQLState());
				System.out.println("Message:\t" + ((SQLException)ex).getMessage());
				System.out.println("Vendor code:\t" + ((SQLException)ex).getErrorCode());
				ex.printStackTrace(System.out);
				ex = ex.getNextException();
				System.out.println("");
			}
		}
		return tmp;
	}
	
	/**
	 * Builds a distinct, non-null, accent- and case-insensitive sorted list query; for example,
	 * ("city","citation","") gives "select distinct city from citation where city is not null
	 * order by NLSSORT(city, 'NLS_SORT=BINARY_AI')". `w` must not be null, and when it is
	 * non-empty it is placed before the null check and joined with " and ".
	 */
	public String createPlainSql(String column, String table, String w) {
		String doWhere = "";
		if ( !w.equals("") )
			 doWhere = w+" and ";
		System.err.println("select distinct "+column+" from "+table+ 
				" where "+doWhere+column+" is not null order by NLSSORT("+column+", 'NLS_SORT=BINARY_AI')");
		return "select distinct "+column+" from "+table+ 
				" where "+doWhere+column+" is not null order by NLSSORT("+column+", 'NLS_SORT=BINARY_AI')";
	}
	
	/**
	 *  Create a basic SQL statement.
	 *
	 */
	public String createTableSql(String column, String table, String innerTable) {
		// Unnests a collection column with Oracle's table() expression;
		// ("name","experiment_tbl","tasks") yields "select distinct c.name from experiment_tbl t,
		// table(t.tasks) c where c.name is not null order by UPPER(c.name)".
		String colPrefix = "c";
		String tablePrefix = "t";
		return "select distinct "+colPrefix+"."+column+" from "+table+" "+tablePrefix+", table("+tablePrefix+"."+innerTable+") "+colPrefix+" where "+colPrefix+"."+column+" is not null order by UPPER("+colPrefix+"."+column+")";
	}

	/**
	 *  Create a basic SQL statement to sort the rows based on a sort table. 
	 *
	 */
	private String createSortSql(String column, String table) {
		// Returns the values stored in sort_table in its `sort_order` sequence, keeping only those
		// that also appear as a description in subject_age_classification, whatever table and
		// column are passed.
		return "SELECT t.COLUMN_VALUE FROM sort_table t WHERE t.table_name = '"
				+ table + "' AND t.sort_column  = '" + column 
				+ "' AND t.column_value in (select distinct description from subject_age_classification) ORDER BY t.sort_order";
	}


	/**
	 *  Create a basic SQL statement.
	 *
	 */
	public String createObjectSql(String column, String table, String object) {
		// Reads an attribute of an object-typed column through the alias, as in t.object.column,
		// with the same distinct, non-null and upper-case ordering as the other builders.
		String tablePrefix = "t";
		return "select distinct "+tablePrefix+"."+object+"."+column+" from "+table+" "+tablePrefix+" where "+tablePrefix+"."+object+"."+column+" is not null order by UPPER("+tablePrefix+"."+object+"."+column+")";
	}


	/**
	 *  Create a basic SQL statement to get the MIN or MAX value
	 *
	 */
	public String createMinMaxSql(String column, String table, boolean max, String w) {
		// The column is pasted in verbatim, so it may be an expression such as the TO_CHAR year
		// used in `buildXmlList`; ("min_age","subjects",false,"") gives "select distinct
		// MIN(min_age) from subjects where min_age > -1".
		String doWhere = " and "+w;
		String sql = "select distinct ";
		if (max)
			sql += "MAX("+column+") from "+table;
		else
			sql += "MIN("+column+") from "+table;
		// Ignore values that are not greater than -1
		sql += " where " + column + " > -1";
		// The extra condition is added only when a where-clause was given, so an empty `w` leaves
		// just the `> -1` filter.
		if ( !w.equals("") )
			sql += doWhere;
		return sql;
	}

	/**
	 *  Create a basic SQL statement to get the MIN or MAX value
	 *
	 */
	public String createMinMaxSql(String column, String table, String innerTable, boolean max) {
		String colPrefix = "c";
		String tablePrefix = "t";
		String sql = "select distinct ";
		String maxMin = "";
		if (max)
			maxMin = "MAX";
		else
			maxMin = "MIN";
		// Unlike the overload above, this one takes no extra condition and applies only the `> -1`
		// filter on the unnested column.
		return sql+maxMin+"("+colPrefix+"."+column+") from "+table+" "+tablePrefix+", TABLE("+tablePrefix+"."+innerTable+") "+colPrefix+" where "+colPrefix+"."+column+" > -1";
	}

    /**
     * The match string goes straight into a LIKE pattern, so any `%` or `_` characters it contains
     * act as wildcards.
     */
    public String createCountSql(String column, String table, String innerTable, String matchString) {
        String colPrefix = "c";
        String tablePrefix = "t";
        return "select COUNT("+colPrefix+"."+column+") from "+table+" "+tablePrefix+", table("+tablePrefix+"."+innerTable+") "+colPrefix+" where "+colPrefix+"."+column+" like '"+matchString+"'";
    }


	/**
	 *  Create a count array, counting how many items match with string in string array.
	 *
	 */
	public int[] createCountArray(String ary[], String innerTableName) {
		String colName = "name";
		String tableName = "experiment_tbl";
		int[] counts = new int[ary.length];
		for ( int i = 0; i < ary.length; i++ ) {
			// Appending "%" makes each entry a prefix match; "fMRI" counts every name that starts
			// with "fMRI".
			String tmpSql = createCountSql(colName, tableName, innerTableName,
			                               ary[i] + "%");
			counts[i] = getInt(tmpSql);
			System.out.println(ary[i] + " - " + counts[i]);
		}
		return counts;
	}

	/**
	 * Merge two lists and remove duplicates.
	 * @param newList the new list to add to maint list.
	 * @param oldList the oldList to add to the main list
	 * @return list of sorted strings
	 */
	public String[] mergeLists(String newList[], String oldList[]) {
		// The comparator ignores case, so "SPM" and "spm" collapse to a single entry. Old entries
		// are added first, so their spelling is the one that is kept.
		TreeSet<String> sortedSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		// If either list is null, nothing is added and an empty array is returned.
		if ( newList != null && oldList != null) { 
			for (int i = 0; i < oldList.length; i++) { 
				sortedSet.add(oldList[i]);
			}
			for (int j = 0; j < newList.length; j++) {
				if ( newList[j] != null )
					sortedSet.add(newList[j]);
			}
		}
		return (String[])sortedSet.toArray(new String[sortedSet.size()]);
	}
	
	
    /**
	 *  Build the search form
	 */
	public void buildXmlList(String fname, String whereClause) {
        // A single empty string, used as the site-type options because no query fills them.
        String[] emptyList = { "" };
        list.setPaperType(Paper.PAPER_TYPE_REST);

		//--Citation
		String citySql = createPlainSql("city","citation",whereClause);
		// Every list field set from `getStringArray` is null when its query returns no rows; the
		// XML writer receives it that way.
		list.city = getStringArray(citySql);
				
		String countrySql = createPlainSql("country","citation",whereClause);
		if ( debug ) System.err.println(countrySql);
		list.country = getStringArray(countrySql);

        list.siteType = emptyList;

		//--Images
		String brainSql = createPlainSql("template","imaging",whereClause);
		list.templateBrain = getStringArray(brainSql);

		String originSql = createPlainSql("origin","imaging",whereClause);
		list.origin = getStringArray(originSql);
		
		String referenceSpaceSql = createPlainSql("reference_space","imaging",whereClause);
		list.referenceSpace = getStringArray(referenceSpaceSql);

		String transformSql = createPlainSql("transform","imaging",whereClause);
		list.transform = getStringArray(transformSql);

		// Publication: Authors
		String authorSql = createPlainSql("author_name","authors",whereClause);
		if ( debug ) System.err.println("authorSql = "+authorSql);
		list.authors = getStringArray(authorSql);
		
		// Publication: Journal
		String journalSql = createPlainSql("journal","citation",whereClause);
		if ( debug ) System.err.println("journalSql = "+journalSql);
		list.journals = getStringArray(journalSql);
		
		String keywordSql = createPlainSql("keyword","keywords",whereClause);
		if ( debug ) System.err.println("keywordSql = "+keywordSql);
		list.keywords = getStringArray(keywordSql);	
		
		// Publication: Laboratory
		String labSql = createPlainSql("institution","citation",whereClause);
		if ( debug ) System.err.println("labSql = "+labSql);
		list.laboratory = getStringArray(labSql);

		// Get the earliest and latest publication years
		String maxYearSql = createMinMaxSql("TO_CHAR(citation_date, 'YYYY')",
		                                    "citation", true,whereClause);
		String minYearSql = createMinMaxSql("TO_CHAR(citation_date,'YYYY')",
		                                    "citation", false,whereClause);
		if ( debug ) System.err.println("maxYearSql = "+maxYearSql);
		if ( debug ) System.err.println("minYearSql = "+minYearSql);

		// Index 0 holds the minimum and index 1 the maximum; either one is "" when its query finds
		// nothing.
		list.year_range = new String[2];
		list.year_range[0] = getSingleString(minYearSql);
		list.year_range[1] = getSingleString(maxYearSql);
		if ( debug ) for ( int i = 0; i < list.year_range.length; i++ )  
					  System.err.println("list.year_range["+i+"] = "+list.year_range[i]);
	
		String handednessSql = createPlainSql("handedness","subjects",whereClause);
		if ( debug ) System.err.println("handednessSql = "+handednessSql);
		list.handedness = getStringArray(handednessSql);
		
		String genderSql = createPlainSql("gender","subjects",whereClause);
		if ( debug ) System.err.println("genderSql = "+genderSql);
		list.gender  = getStringArray(genderSql);
		
		String nativeLangSql = createPlainSql("native_language","subjects",whereClause);
		if ( debug ) System.err.println("nativeLangSql = "+nativeLangSql);
		list.nativeLanguage  = getStringArray(nativeLangSql);
		
		String diagnosisSql = createPlainSql("diagnosis","subjects",whereClause);
		if ( debug ) System.err.println("diagnosisSql = "+diagnosisSql);
		list.diagnosis  = getStringArray(diagnosisSql);
		
		String treatmentSql = createPlainSql("treatment_status","subjects",whereClause);
		if ( debug ) System.err.println("treatmentSql = "+treatmentSql);
		list.treatment  = getStringArray(treatmentSql);
		
		String diseaseCodeSql = createPlainSql("icd_code","subject_diagnosis_icd",whereClause);
		if ( debug ) System.err.println("diseaseCodeSql = "+diseaseCodeSql);
		list.diseaseCode  = getStringArray(diseaseCodeSql);
		
		// Subjects: Age range
		String maxAgeSql = createMinMaxSql("max_age", "subjects", true,whereClause);
		String minAgeSql = createMinMaxSql("min_age", "subjects", false,whereClause);
		if ( debug ) System.err.println("maxAgeSql = "+maxAgeSql);
		if ( debug ) System.err.println("minAgeSql = "+minAgeSql);

		list.ageRange = new String[2];
		list.ageRange[0] = getSingleString(minAgeSql);
		list.ageRange[1] = getSingleString(maxAgeSql);

		// Age classes come from the sort table rather than from an alphabetical sort, and this
		// query ignores `whereClause`.
		String ageClassSql = createSortSql("DESCRIPTION","SUBJECT_AGE_CLASSIFICATION");
		System.err.println("ageClassSql = "+ageClassSql);
		list.ageClassification = getStringArray(ageClassSql);
		
		// Subjects: number
		String minNumberSubjectSql = createMinMaxSql("total_subjects", "subjects",false,whereClause);
		String maxNumberSubjectSql = createMinMaxSql("total_subjects", "subjects",true,whereClause);
		if ( debug ) System.err.println("minNumberSubjectSql = "+minNumberSubjectSql);
		if ( debug ) System.err.println("maxNumberSubjectSql = "+maxNumberSubjectSql);
		list.numberOfSubjectsRange = new String[2];
		list.numberOfSubjectsRange[0] = getSingleString(minNumberSubjectSql);
		list.numberOfSubjectsRange[1] = getSingleString(maxNumberSubjectSql);
		
        String externalAssessmentsSql = createPlainSql("assessment","subject_external_assessments",whereClause);
        if ( debug ) System.err.println("externalAssessmentsSql = "+externalAssessmentsSql);
        list.subjectExternalAssessments = getStringArray(externalAssessmentsSql);
        

		// VBM Software
		String vbmSoftwareSql = createPlainSql("software","imaging_software",whereClause);
		// Software entries may hold several names separated by commas, so they are split before
		// being deduplicated.
		String[] tmpSoftware = getStringArray(vbmSoftwareSql);
		// Natural ordering is case-sensitive here, unlike the case-insensitive set in
		// `mergeLists`.
		TreeSet<String> st = new TreeSet<String>();
		for ( int i = 0; tmpSoftware != null && i < tmpSoftware.length; i++ ) {
		    if( tmpSoftware[i].contains(",") ) {
		        // Tokens are not trimmed, so "SPM, FSL" yields "SPM" and " FSL" as two separate
		        // entries.
		        StringTokenizer sst = new StringTokenizer(tmpSoftware[i],",");
		        while ( sst.hasMoreElements() )
		            st.add(sst.nextToken());
		    } else {
		        st.add(tmpSoftware[i]);
		    }		        
		}
		list.software = st.toArray(new String[st.size()]);
		// Both fields refer to the same array object.
		list.vbmSoftware = list.software;

		// Experiment: MRI Field Strength
		String mriFieldStrengthSql = createPlainSql("mri_field_strength","imaging",whereClause);
		if ( debug ) System.err.println("mriFieldStrengthSql = "+mriFieldStrengthSql);
		list.mriFieldStrength = getStringArray(mriFieldStrengthSql);

        String contextSql = createPlainSql("context","experiment_context",whereClause);
        if ( debug ) System.err.println("contextSql = "+contextSql);
        list.context = getStringArray(contextSql);
        
		// Experiment: Observed Changes
		String observedChangesSql = createPlainSql("volumetric_changes","experiment_analysis",whereClause);
		list.observedChanges = getStringArray(observedChangesSql);

		// Experiment: Multiple Comparisions
		String multipleComparisionsSql = createPlainSql("corrected","experiment_analysis",whereClause);
		list.multipleComparisions = getStringArray(multipleComparisionsSql);

		// Experiment: external assessments
		String expExternalAssessmentsSql = createPlainSql("external_assessment","experiment_assessment",whereClause);
		list.experimentExternalAssessments = getStringArray(expExternalAssessmentsSql);
				
		String fModalitySql = createPlainSql("modality","imaging",whereClause);
		if ( debug ) System.err.println("fModalitySql = "+fModalitySql);
		list.anatomicalModalities = getStringArray(fModalitySql);
		
		String drugEffectsSql = createPlainSql("substance", "experiment_pharmacology", whereClause);
		list.pharmacology = getStringArray(drugEffectsSql);
		
		// The XML is built from the fully populated list, so every query above must finish before
		// this point.
		SearchListXML slx = new SearchListXML(null);
		Document xmlDoc = slx.getDocument(list);
		System.err.println(slx.toString(xmlDoc));
		if ( xmlDoc == null )
			System.err.println("xmlDoc is null!");
		else
			System.err.println("xmlDoc is NOT null!");
		saveXmlSearchList(fname,slx.toString(xmlDoc));    
			 
		// Create JSON and web Stats page
		System.out.println("Creating stats web page...");
		// The stats pages are generated by a separate class; nothing from the current list is
		// passed to it.
		CreateStatsWebpage csw = new CreateStatsWebpage(); 
		String statsHtml = csw.makeRestingPage(false);
		String statsJson = csw.makeJSONPage();
		try {
			FileOutputStream   fos = new FileOutputStream(statsWebpage);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			// `write(int)` keeps only the low eight bits of each char, so the output has exactly
			// one byte per character.
			for ( int i = 0; i < statsHtml.length(); i++ )
				out.write((int)statsHtml.charAt(i));
			out.flush();
			out.close();
		} catch (IOException ie) {
			System.out.println(ie);
		}
		try {
			FileOutputStream   fos = new FileOutputStream(jsonStats);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			for ( int i = 0; i < statsJson.length(); i++ )
				out.write((int)statsJson.charAt(i));
			out.flush();
			out.close();
		} catch (IOException ie) {
			System.out.println(ie);
		}		
	}


	public void saveXmlSearchList(String fname,String xml) {
		String xmlF = fname;

		if ( xml == null )
			System.err.println("xml is null!");
		else 
			System.err.println("xml is NOT null!");
		try {
			// Any existing file with this name is overwritten, and an I/O error is printed rather
			// than thrown.
			FileOutputStream   fos = new FileOutputStream(xmlF);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			for ( int i = 0; i < xml.length(); i++ )
				out.write((int)xml.charAt(i));
			out.flush();
			out.close();
		} catch (IOException ie) {
			System.out.println(ie);
			ie.printStackTrace();
		}
		System.out.println("Done!");
	}

	public static void createAll() {
		//specify output filenames
		String prodList = "RStateSearchList.xml";

		//connect to database
		DBConnection conn = new DBConnection();
		// `c` is assigned only when the connection reports success.
		if ( conn.connectToResting() ) {
			System.out.println("Connection succeeded!");
			c = conn.getConnection();
		}

		//build search list
		CreateRestingStateSearchList buildList = new CreateRestingStateSearchList();
		System.out.println("Creating XML search list...");
		buildList.buildXmlList(prodList, "");

		System.out.println("Creating stats web page...");
		// This writes the HTML stats file again, replacing the copy `buildXmlList` just wrote with
		// the same content generator.
		CreateStatsWebpage csw = new CreateStatsWebpage(); 
		String statsHtml = csw.makeRestingPage(false);
		try {
			FileOutputStream   fos = new FileOutputStream(statsWebpage);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			for ( int i = 0; i < statsHtml.length(); i++ )
				out.write((int)statsHtml.charAt(i));
			out.flush();
			out.close();
		} catch (IOException ie) {
			System.out.println(ie);
		}

		try {
			// The raw connection is closed first, then the wrapper is asked to close its own
			// connection.
			c.close();
			conn.closeConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public static void main(String []args) {
		// get the original last modified date/time of the file
		String listName = "RStateSearchList.xml";
		// The old list is renamed before `createAll` writes a new file under the same name. This
		// keeps every earlier version in the directory for the comparison below.
		File prevSearchList = new File(listName);
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy_HHmm");
		// `lastModified` returns 0 for a missing file, so on a first run the archive name carries
		// the epoch time. The pattern produces day, abbreviated month, two-digit year, then hour
		// and minute.
		String modDateTime = sdf.format(prevSearchList.lastModified());
		// rename the previous list
		prevSearchList.renameTo(new File("RStateSearchList_" + modDateTime + ".xml"));
		
		// create the new search list
		createAll();
		// compare the new list to all previous search list versions
		File latestSearchList = new File(listName);
		
		File currentDir = new File("./");
		File[] fileList = currentDir.listFiles();
		// Every name starting with the prefix matches, including the renamed archives and the
		// newly written list itself. Each match gets its own comparison against the new list.
		for( int i = 0; i < fileList.length; i++ ) {
			String fname = fileList[i].getName();
			if( fname.startsWith("RStateSearchList")) {
				System.err.println("Comparing RStateSearchList.xml to "+fname);
				DiffSearchList dsl = new DiffSearchList(fileList[i],latestSearchList,Paper.PAPER_TYPE_REST);
				dsl.compareSearchLists();
			}
		}
		

	}

}
