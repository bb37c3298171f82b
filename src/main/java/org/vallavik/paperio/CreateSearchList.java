/*
 * Builds the search-option lists for a search interface by running distinct-value, range and count
 * queries against an Oracle database, then writes them out as an XML search list, a serialized
 * object, or stats pages. A single static Connection c is shared by every query helper and must be
 * opened before any of them runs. buildXmlList opens it, fills each array field of the SearchList
 * through getStringArray and getSingleString, then swaps c to a second connection for the
 * condition tables. main keeps the previous XML file under a timestamped name, rebuilds everything
 * via createAll, and diffs the new file against each older copy.
 */
package org.vallavik.paperio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.vallavik.paper2.Paper;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.OracleSqlPrep;
import org.vallavik.paperio.sql.SQLEngine;
import org.vallavik.util.StringUtilities;
import org.w3c.dom.Document;

public class CreateSearchList {

	/**
	 * Stamped into the SearchList by the constructor through setVersion, so every list this
	 * instance produces carries this value.
	 */
	private final int VERSION = 578;

	/**
	 * Static, so one connection is shared by all instances and by every query helper; whichever
	 * method last assigned it decides which database the next query reaches.
	 */
	public static Connection c;

	/**
	 * Output file for createSVList, written relative to the working directory.
	 */
	String svFilename = "searchList.dat";

	/**
	 * Output file for createSVList123.
	 */
	String svFilename123 = "svLists123.dat";

	/**
	 * Output file for createSubmitList123.
	 */
	String submitFilename123 = "entryList123.dat";

	/**
	 * Output file for createSubmitList.
	 */
	String submitFilename = "_searchList.dat";

	/**
	 * File that createAll writes the stats HTML into.
	 */
	String statsWebpage = "bmapStats.html";

	/**
	 * File that createAll writes the stats JSON into.
	 */
	String jsonStats = "stats.json";
	
	/**
	 * Passed as the second argument of Oracle NLSSORT in every generated distinct query; the
	 * BINARY_AI linguistic sort orders values ignoring case and accents.
	 */
	String nlsSortString = "'NLS_SORT=BINARY_AI'";

	String[] stimContent = { "Action (bodily)", "Air Hunger", "Category (semantic)", "Color", "Congruence", "Emotion (negative)", "Emotion (positive)", "Humor", "Idiom", "Imagability", "Irony", "Motion (object)", "Morphology (word)", "Pain", "Pleasure", "Retinotopy", "Reward", "Sarcasm", "Semantics", "Shape (tactile)", "Shape (visual)", "Somatotopy", "Syntax", "Thirst" };

	String[] laterality = { "Left", "Right", "Bilateral", "Midline", "Varying", "Not Applicable" };

	/**
	 * The single SearchList that buildXmlList fills field by field and that the serialize methods
	 * and createAll hand on.
	 */
	SearchList list;
	/**
	 * When true, buildXmlList prints each generated SQL statement and some results to standard
	 * error.
	 */
	boolean debug = true;

	/**
	 * Creates the empty list and stamps it with VERSION; no database work happens here.
	 */
	public CreateSearchList() {
		list = new SearchList();
		list.setVersion(VERSION);
	}

	public SearchList getEntryList() {
		return list;
	}

	/**
	 * Sorts in place by last name, then first name, comparing case-insensitively. Last names are
	 * decomposed to NFD and their combining marks stripped, so "Müller" compares as "Muller" and
	 * sorts among the M entries rather than after Z.
	 */
	public static void sortAuthors(ArrayList<Person> authorList) {
		Collections.sort(authorList, new Comparator<Person>() {
			@Override
			public int compare(Person p1, Person p2) {
				// watch for accent characters to sort properly
				String p1Last = Normalizer.normalize(p1.getLastName(), Normalizer.Form.NFD);
				String p2Last = Normalizer.normalize(p2.getLastName(), Normalizer.Form.NFD);
				// \p{M} matches the combining marks that NFD split off the base letters, so
				// removing them leaves the plain letters.
				p1Last = p1Last.replaceAll("\\p{M}", "");
				p2Last = p2Last.replaceAll("\\p{M}", "");

				// A nonzero result on last names decides the order; the first name is only
				// consulted on a tie.
				int res = p1Last.compareToIgnoreCase(p2Last);
				if (res != 0) {
					return res;
				}

				// First names are NFD-normalized but their marks are kept, so on a last-name tie
				// an accented first name compares by its decomposed form.
				String p1First = Normalizer.normalize(p1.getFirstName(), Normalizer.Form.NFD);
				String p2First = Normalizer.normalize(p2.getFirstName(), Normalizer.Form.NFD);

				return p1First.compareToIgnoreCase(p2First);
			}
		});
	}

	/**
	 * Same accent- and case-insensitive ordering as the last-name comparison, applied to whole
	 * strings: NFD, strip combining marks, then compareToIgnoreCase.
	 */
	public static void sortStrings(ArrayList<String> strs) {
		Collections.sort(strs, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				// watch for accent characters to sort properly
				o1 = Normalizer.normalize(o1, Normalizer.Form.NFD);
				o2 = Normalizer.normalize(o2, Normalizer.Form.NFD);
				o1 = o1.replaceAll("\\p{M}", "");
				o2 = o2.replaceAll("\\p{M}", "");

				return o1.compareToIgnoreCase(o2);
			}
		});
	}

	/**
	 * Runs a one-column query and returns its non-null values, trimmed, as a sorted array. The
	 * mode is chosen by scanning the SQL text: any query containing "author" is sorted as people
	 * by last then first name; one containing "diagnosis" or "icd_code" has each value split on
	 * commas and collected in a TreeSet; anything else is sorted with sortStrings. On an
	 * SQLException the rows read so far are still returned.
	 */
	private String[] getStringArray(String sql) {
		boolean commaAlert = false;
		boolean isSortedSet = false;
		boolean isAuthors = false;
		ArrayList<Person> authorSet = null;
		TreeSet<String> sortedSet = null;
		ArrayList<String> aryList = null;

		// Authors need a different sort method (by last name, then first
		// name), so detect them from the query.
		if (sql.contains("author")) {
			isAuthors = true;
		}

		// Same kind of detection, to split comma separated elements
		if (sql.contains("diagnosis") || sql.contains("icd_code")) {
			commaAlert = true;
		}

		// The author check wins over the comma check, so only one collection is created and the
		// others stay null.
		if (isAuthors) {
			authorSet = new ArrayList<Person>();
		} else if (commaAlert) {
			isSortedSet = true;
			sortedSet = new TreeSet<String>();
		} else {
			aryList = new ArrayList<String>();
		}

		SQLEngine sqlQuery = new SQLEngine(c, sql);
		sqlQuery.doQuery();

		try {
			// Only column 1 of each row is read; null values are skipped entirely rather than
			// added as empty strings.
			while (sqlQuery.nextResult()) {
				String tmp = sqlQuery.getResultString(1);
				if (tmp != null) {
					// A value such as "A, B" yields two entries, "A" and "B", after trimming; the
					// TreeSet drops repeats across rows and orders them case-sensitively.
					if (commaAlert) {
						StringTokenizer tk = new StringTokenizer(tmp, ",");
						while (tk.hasMoreTokens()) {
							String str = tk.nextToken();
							if (isSortedSet && sortedSet != null) {
								sortedSet.add(str.trim());
							} else {
								aryList.add(str.trim());
							}
						}
					} else if (isAuthors) {
						authorSet.add(new Person(tmp.trim()));
					} else {
						aryList.add(tmp.trim());
					}
				}
			}

			// Skipped when a row fetch throws, because the catch block follows directly.
			sqlQuery.closeStatement(); // free resources

		} catch (SQLException e) {
			// Walks the chained SQLExceptions with getNextException and prints the SQL, state,
			// message, vendor code and stack trace for each; the method then carries on with what
			// it has.
			System.out.println("\n --- SQLException Caught ---\n");
			/* Loop through SQLException instances */
			for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
				/* Print SQLException details */
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ex.getSQLState());
				System.out.println("Message:\t" + ex.getMessage());
				System.out.println("Vendor code:\t" + ex.getErrorCode());
				ex.printStackTrace(System.out);
				System.out.println("");
			}
		}

		// Each Person is turned back into a string through its toString after sorting, so the
		// returned names take whatever form that method gives.
		if (isAuthors) {
			ArrayList<String> authors = new ArrayList<String>();
			sortAuthors(authorSet);
			Iterator<Person> i = authorSet.iterator();
			while (i.hasNext()) {
				Person p = i.next();
				authors.add(p.toString());
			}
			return authors.toArray(new String[authors.size()]);

		} else if (commaAlert) {
			// TreeSet iteration is already in natural String order, so no further sort is applied
			// to split values.
			return sortedSet.toArray(new String[sortedSet.size()]);
		} else {
			// The query's own NLSSORT order is replaced here by the Java accent-insensitive sort.
			sortStrings(aryList);
			return aryList.toArray(new String[aryList.size()]);
		}
	}

	/**
	 * Returns the first column of the first row passed through StringUtilities.convertToXML, or ""
	 * when there is no row, when the query fails, or when the conversion gives null. Used for the
	 * min and max range queries.
	 */
	private String getSingleString(String sql) {
		String tmp = "";
		SQLEngine sqlQuery = new SQLEngine(c, sql);
		sqlQuery.doQuery();

		try {
			if (sqlQuery.nextResult()) {
				// Only the first row is read; any later rows are ignored.
				tmp = StringUtilities.convertToXML(sqlQuery.getResultString(1));
			}

			sqlQuery.closeStatement(); // free resources

		} catch (SQLException e) {
			System.out.println("\n --- SQLException Caught ---\n");
			/* Loop through SQLException instances */
			for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
				/* Print SQLException details */
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ex.getSQLState());
				System.out.println("Message:\t" + ex.getMessage());
				System.out.println("Vendor code:\t" + ex.getErrorCode());
				ex.printStackTrace(System.out);
				System.out.println("");
			}
		}
		// Guarantees callers never receive null, so the range arrays always hold strings.
		if (tmp == null) {
			return "";
		}
		return tmp;
	}

	/*
	 * Used for getting a count for this type of node
	 */
	private int getInt(String sql) {
		// Returns the integer in column 1 of the first row, or 0 when the query returns no rows or
		// fails, so a failed count cannot be told apart from a true zero.
		int tmp = 0;
		SQLEngine sqlQuery = new SQLEngine(c, sql, false);
		sqlQuery.doQuery();

		try {
			if (sqlQuery.nextResult()) {
				tmp = sqlQuery.getResultInt(1);
			}

			sqlQuery.closeStatement(); // free resources

		} catch (SQLException e) {
			System.out.println("\n --- SQLException Caught ---\n");
			/* Loop through SQLException instances */
			for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
				/* Print SQLException details */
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
	 * Builds a distinct, non-null, NLSSORT-ordered query on a column of a plain table; the caller
	 * supplies any alias in both arguments, e.g. ("e.citation_info.city", "experiment_tbl e")
	 * gives "select distinct e.citation_info.city from experiment_tbl e where e.citation_info.city
	 * is not null order by NLSSORT(...)".
	 */
	public String createPlainSql(String column, String table, String status) {
		return "select distinct " + column + " from " + table + " where "
				+ column + " is not null order by NLSSORT(" + column + ", "
				+ nlsSortString + ")";
	}

	/**
	 * Builds a distinct query on a column of a nested collection, unnesting it with Oracle
	 * TABLE(): the table gets alias t and the collection alias c. Because the table argument is
	 * pasted in verbatim, it may itself contain a join.
	 */
	public String createTableSql(String column, String table,
			String innerTable, String status) {
		String colPrefix = "c";
		String tablePrefix = "t";
		String whereStatus = " where ";

		// For diagnosis only, rows whose value contains a comma are excluded in SQL, and the extra
		// condition ends in AND so the not-null test still follows it.
		if (column.equals("diagnosis")) {
			whereStatus = " where " + colPrefix + "." + column
					+ " not like '%,%' AND ";
		}

		// Example: ("name", "experiment_tbl", "context_column") gives "select distinct c.name from
		// experiment_tbl t, table(t.context_column) c where c.name is not null order by
		// NLSSORT(c.name, 'NLS_SORT=BINARY_AI')". With table "experiment_tbl e,
		// table(e.condition_column)", t names the condition collection, so c reaches one level
		// deeper.
		return "select distinct " + colPrefix + "." + column + " from " + table
				+ " " + tablePrefix + ", table(" + tablePrefix + "."
				+ innerTable + ") " + colPrefix + whereStatus + colPrefix + "."
				+ column + " is not null order by NLSSORT(" + colPrefix + "."
				+ column + ", " + nlsSortString + ")";
	}

	/**
	 * Builds a distinct query on an attribute of an object column, addressed as t.object.column
	 * with the table aliased t, ordered with NLSSORT like the other builders.
	 */
	public String createObjectSql(String column, String table, String object,
			String status) {
		String tablePrefix = "t";
		return "select distinct " + tablePrefix + "." + object + "." + column
				+ " from " + table + " " + tablePrefix + " where "
				+ tablePrefix + "." + object + "." + column
				+ " is not null order by NLSSORT(" + tablePrefix + "." + object
				+ "." + column + ", " + nlsSortString + ")";
	}

	/**
	 * Builds a MIN or MAX query over a plain-table column. The caller's column expression is used
	 * as is, so it may be a function call such as TO_CHAR(...). Only values greater than -1 are
	 * considered, so negative entries never become the bound.
	 */
	public String createMinMaxSql(String column, String table, boolean max,
			String status) {
		String sql = "select distinct ";

		if (max) {
			sql += "MAX(" + column + ") ";
		}else {
			sql += "MIN(" + column + ") ";
		}

		sql += "from " + table;
		// When no row passes this filter, the aggregate is null and getSingleString turns it into
		// "".
		sql += " where " + column + " > -1";
		return sql;
	}

	/**
	 * Nested-collection version of the range query: ("max_age", "experiment_tbl",
	 * "subject_column", true) gives "select distinct MAX(c.max_age) from experiment_tbl t,
	 * TABLE(t.subject_column) c where c.max_age > -1".
	 */
	public String createMinMaxSql(String column, String table,
			String innerTable, boolean max, String status) {
		String colPrefix = "c";
		String tablePrefix = "t";
		String sql = "select distinct ";
		String maxMin = "";

		if (max) {
			maxMin = "MAX";
		} else {
			maxMin = "MIN";
		}

		// The prefixes are fixed as t and c, matching createTableSql, so SQL spliced onto either
		// builder can refer to the same aliases.
		return sql + maxMin + "(" + colPrefix + "." + column + ") from "
				+ table + " " + tablePrefix + ", TABLE(" + tablePrefix + "."
				+ innerTable + ") " + colPrefix + " where " + colPrefix + "."
				+ column + " > -1";
	}

	/*
	 * Used to create the count for something, the count could be distinct or
	 * not. If the matchString is not null then we'll say where col=sValue
	 */
	public String createCountSql(String column, String table,
			String innerTable, String matchString, boolean distinct,
			String status) {
		// Aliases match the other builders: t for the table, c for the unnested collection.
		String colPrefix = "c";
		String tablePrefix = "t";

		String sql = "select COUNT(";
		if (distinct) {
			sql += " distinct t.paper_id";
		} else {
			sql += colPrefix + "." + column;
		}

		sql += ") from " + table + " " + tablePrefix;
		if (innerTable != null) {
			// Collections whose names contain stimuli, response, instruction or external are
			// nested inside condition_column, so they are unnested in two steps:
			// t.condition_column as ct, then ct's collection as c.
			if (innerTable.contains("stimuli") || innerTable.contains("response") || innerTable.contains("instruction") || innerTable.contains("external")) {
				sql += ", table(t.condition_column)" 
					+ " " + "ct"
					+ ", table(ct." + innerTable + ")" + " " + colPrefix; 
			} else {
				// For nested tables, like keywords and diagnosis
				sql += ", table(" + tablePrefix + "." + innerTable + ") "
						+ colPrefix;
			}
		}

		// Without a match string the count spans every row of the join; with one, the comparison
		// is made on c when a collection is joined and on t otherwise.
		if (matchString != null) {
			OracleSqlPrep oPrep = new OracleSqlPrep(matchString);
			if (innerTable != null) {
				sql += " where " + colPrefix;
			} else {
				sql += " where " + tablePrefix;
			}
			// The match value is passed through OracleSqlPrep.fixSingleQuotes before being placed
			// between single quotes in the literal.
			sql += "." + column + " = '" + oPrep.fixSingleQuotes() + "'";
		}
		return sql;
	}

	/*
	 * Used to create the count of distinct paper/experiment pairs. If the
	 * matchString is not null then we'll say where col=sValue
	 */
	public String createPCBDCountSql(String column, String table,
			String innerTable, String matchString, String status) {
		// Counts distinct paper and experiment combinations, optionally restricted to rows whose
		// column equals matchString. Unlike createCountSql, any inner collection is unnested in
		// one step from t.
		String colPrefix = "c";
		String tablePrefix = "t";

		String sql = "select COUNT(";

		// The two ids are joined with Oracle's || string concatenation, so each combination is
		// counted as one text value.
		sql += "distinct t.paper_id || t.experiment_id ";
				
		sql += ") from " + table + " " + tablePrefix;
		if (innerTable != null) {
			// For nested tables, like keywords and diagnosis
			sql += ", table(" + tablePrefix + "." + innerTable + ") "
						+ colPrefix;
		}

		// The where clause targets c when a collection is joined and t otherwise, as in
		// createCountSql.
		if (matchString != null) {
			OracleSqlPrep oPrep = new OracleSqlPrep(matchString);
			if (innerTable != null) {
				sql += " where " + colPrefix;
			} else {
				sql += " where " + tablePrefix;
			}
			sql += "." + column + " = '" + oPrep.fixSingleQuotes() + "'";
		}
		return sql;
	}

	/**
	 * Filled by createAuthorCountArray; shares its index with acounts.
	 */
	String[] authors = null;

	/**
	 * acounts[i] is the count read for authors[i].
	 */
	int[] acounts = null;

	/*
	 * Fill the authors and acounts arrays from the pre-computed author_totals
	 * table, ordered by author.
	 */
	public void createAuthorCountArray() {
		// Reads the author_totals table in author order: the name comes from the AUTHOR column and
		// the count from column 2. Both fields are replaced at the end, so after a failed query
		// they hold only the rows read before the failure.
		ArrayList<String> authorNames = new ArrayList<String>();
		ArrayList<Integer> ct = new ArrayList<Integer>();

		String sql = "select * from author_totals order by author";
		SQLEngine sqlQuery = new SQLEngine(c, sql);
		sqlQuery.doQuery();

		try {
			while (sqlQuery.nextResult()) {
				// A name is read by column label and its count by position, so the table's second
				// column must hold the count.
				authorNames.add(sqlQuery.getResultString("AUTHOR"));
				ct.add(sqlQuery.getResultInt(2));
			}

			sqlQuery.closeStatement(); // free resources

		} catch (SQLException e) {
			System.out.println("\n --- SQLException Caught ---\n");
			/* Loop through SQLException instances */
			for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
				/* Print SQLException details */
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ex.getSQLState());
				System.out.println("Message:\t" + ex.getMessage());
				System.out.println("Vendor code:\t" + ex.getErrorCode());
				ex.printStackTrace(System.out);
				System.out.println("");
			}
		}
		// Both arrays are built from the same two lists, so their lengths always match.
		authors = authorNames.toArray(new String[authorNames.size()]);

		acounts = new int[ct.size()];
		for (int i = 0; i < ct.size(); i++) {
			acounts[i] = ct.get(i);
		}
	}

	/**
	 * Filled by createKeywordCountArray; kcounts[i] is the count for keywords[i].
	 */
	String[] keywords = null;

	int[] kcounts = null;

	/*
	 * Similar to the author table, fill the keywords and kcounts arrays from
	 * the keyword_totals table.
	 */
	public void createKeywordCountArray() {
		ArrayList<String> keywordNames = new ArrayList<String>();
		ArrayList<Integer> ct = new ArrayList<Integer>();

		String sql = "select * from keyword_totals order by keyword";
		// Reads keyword_totals in keyword order; the KEYWORD column supplies the name and column 2
		// the count, as in createAuthorCountArray.
		SQLEngine sqlQuery = new SQLEngine(c, sql, false);
		sqlQuery.doQuery();

		try {
			while (sqlQuery.nextResult()) {
				keywordNames.add(sqlQuery.getResultString("KEYWORD"));
				ct.add(sqlQuery.getResultInt(2));
			}
			sqlQuery.closeStatement(); // free resources
		} catch (SQLException e) {
			System.out.println("\n --- SQLException Caught ---\n");
			/* Loop through SQLException instances */
			for (SQLException ex = e; ex != null; ex = ex.getNextException()) {
				/* Print SQLException details */
				System.out.println("SQL:\t\t" + sql);
				System.out.println("SQLState:\t" + ex.getSQLState());
				System.out.println("Message:\t" + ex.getMessage());
				System.out.println("Vendor code:\t" + ex.getErrorCode());
				ex.printStackTrace(System.out);
				System.out.println("");
			}
		}

		keywords = keywordNames.toArray(new String[keywordNames.size()]);

		kcounts = new int[ct.size()];
		for (int i = 0; i < ct.size(); i++) {
			kcounts[i] = ct.get(i);
		}
		// Both lengths are printed so the two parallel arrays can be checked against each other.
		System.err.println("keywords.length = " + keywords.length);
		System.err.println("kcounts.length = " + kcounts.length);
	}

	/*
	 * Count the matching experiments for each entry of the array.
	 */
	public int[] createCountArray(String[] ary, String innerTableName,
			String colName, boolean distinct, String status) {
		// Runs one query per entry against experiment_tbl and returns a count array aligned by
		// index with ary. Each query comes from createPCBDCountSql, so it counts distinct paper
		// and experiment pairs whose column equals the entry; an empty input gives an empty result
		// without querying.
		String tableName = "experiment_tbl";
		int[] counts = new int[ary.length];
		for (int i = 0; i < ary.length; i++) {
			// Every entry costs a separate database round trip, so long arrays make this slow.
			String tmpSql = createPCBDCountSql(colName, tableName,
					innerTableName, ary[i], status);
			System.err.println(tmpSql);
			counts[i] = getInt(tmpSql);
			System.out.println(ary[i] + " - " + counts[i]);
		}
		return counts;
	}

	/*
	 * Merge both lists, removing duplicates and sorting case-insensitively.
	 */
	public String[] mergeLists(String[] newList, String[] oldList) {
		// Case-insensitive TreeSet, so "Brain" and "brain" collapse to one entry; when both lists
		// hold such a pair, the old list's spelling is kept because it is added first.
		TreeSet<String> sortedSet = new TreeSet<String>(
				String.CASE_INSENSITIVE_ORDER);

		// When either argument is null nothing is added, and the result is an empty array.
		if (newList != null && oldList != null) {
			// Add old stuff first
			for (int i = 0; i < oldList.length; i++) {
				sortedSet.add(oldList[i]);
			}

			// Now add in new elements...
			for (int j = 0; j < newList.length; j++) {
				if (newList[j] != null) {
					sortedSet.add(newList[j]);
				}
			}
		}

		// The set's ordering carries over, giving a sorted array with no case-insensitive
		// duplicates.
		String[] newArray = (String[]) sortedSet.toArray(new String[sortedSet
				.size()]);
		return newArray;
	}

	/**
	 * Connects c to the JDBC URL taken from the system property vallavik.db.dev.bmap (or its
	 * built-in default), then serializes the current list to svFilename123. No queries run here,
	 * so the file holds only what earlier calls put into list.
	 */
	public void createSVList123() {
		String biad123URL = System.getProperty("vallavik.db.dev.bmap", "jdbc:oracle:thin:USERNAME/PASSWORD@db-host.example:1521:devbmap");
		DBConnection conn = new DBConnection();
		conn.dbConnect(biad123URL);
		c = conn.getConnection();

		SearchList e = getEntryList();

		/* Serialize the entry list. */
		try {
			// An IOException is printed and swallowed, and "Done!" is still printed afterwards.
			FileOutputStream fos = new FileOutputStream(svFilename123);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(e);
			out.flush();
			out.close();

		} catch (IOException ie) {
			System.out.println(ie);
		}
		System.out.println("Done!");
	}

	/**
	 * Same as createSVList123 but opens the connection through DBConnection.openConnection and
	 * writes svFilename.
	 */
	public void createSVList() {
		DBConnection conn = new DBConnection();
		conn.openConnection();
		c = conn.getConnection();

		SearchList e = getEntryList();

		/* Serialize the entry list. */
		try {
			FileOutputStream fos = new FileOutputStream(svFilename);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(e);
			out.flush();
			out.close();

		} catch (IOException ie) {
			System.out.println(ie);
		}
		System.out.println("Done!");
	}

	/**
	 * Same as createSVList123, writing submitFilename123.
	 */
	public void createSubmitList123() {
		String biad123URL = System.getProperty("vallavik.db.dev.bmap", "jdbc:oracle:thin:USERNAME/PASSWORD@db-host.example:1521:devbmap");
		DBConnection conn = new DBConnection();
		conn.dbConnect(biad123URL);
		c = conn.getConnection();

		SearchList e = getEntryList();

		/* Serialize the entry list. */
		try {
			FileOutputStream fos = new FileOutputStream(submitFilename123);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(e);
			out.flush();
			out.close();

		} catch (IOException ie) {
			System.out.println(ie);
		}
		System.out.println("Done!");
	}

	/**
	 * Same as createSVList, writing submitFilename.
	 */
	public void createSubmitList() {
		DBConnection conn = new DBConnection();
		conn.openConnection();
		c = conn.getConnection();

		SearchList e = getEntryList();

		/* Serialize the entry list. */
		try {
			FileOutputStream fos = new FileOutputStream(submitFilename);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(e);
			out.flush();
			out.close();

		} catch (IOException ie) {
			System.out.println(ie);
		}
		System.out.println("Done!");
	}

	/**
	 * Fills every search-option field of list from the database, then writes the list as XML to
	 * filename. The first block queries experiment_tbl; c is then switched to a second connection
	 * for the condition_stimulus and condition_response tables. The status argument is passed to
	 * every builder, and count arrays are computed only when doCount is true.
	 */
	public void buildXmlList(String filename, String status) {
		// Held false, so the per-item count block near the end is skipped and those count fields
		// stay as they were.
		boolean doCount = false;

		DBConnection conn = new DBConnection();
		conn.openConnection();
		c = conn.getConnection();

		// One-element array holding an empty string, used as the site type list.
		String[] emptyList = { "" };

		list.paperType = Paper.PAPER_TYPE_FUNC;
		String citySql = createPlainSql("e.citation_info.city",
				"experiment_tbl e", status);
		// The city column is reached through the alias e given in the table argument.
		list.city = getStringArray(citySql);
		String countrySql = createPlainSql("e.citation_info.country",
				"experiment_tbl e", status);
		list.country = getStringArray(countrySql);
		list.siteType = emptyList;
		String brainSql = createPlainSql("e.brain_template.name",
				"experiment_tbl e", status);
		System.err.println(brainSql);
		String[] tmpBrainTemplate = getStringArray(brainSql);
		TreeSet<String> softwareTS = new TreeSet<String>();
		TreeSet<String> templateTS = new TreeSet<String>();
		TreeSet<String> transformTS = new TreeSet<String>();
		TreeSet<String> spaceTS = new TreeSet<String>();
		// Brain template names are "software;template;transform;space"
		for (int i = 0; i < tmpBrainTemplate.length; i++) {
			// Each template name must hold at least four ';'-separated tokens; a shorter name
			// makes nextToken throw NoSuchElementException. For example "A,B;T;X;S" adds A and B
			// as software, T as template, X as transform and S as space.
			StringTokenizer btt = new StringTokenizer(tmpBrainTemplate[i], ";");
			String sw = btt.nextToken();
			// The software token may list several packages separated by commas; each one is added
			// separately.
			if (sw.contains(",")) {
				StringTokenizer st = new StringTokenizer(sw, ",");
				while (st.hasMoreTokens()) {
					softwareTS.add(st.nextToken());
				}
			} else {
				softwareTS.add(sw);
			}

			templateTS.add(btt.nextToken());
			transformTS.add(btt.nextToken());
			spaceTS.add(btt.nextToken());
		}
		// Each TreeSet removes duplicates and sorts in natural String order, so the four lists are
		// independent of each other's positions.
		list.templateBrain = templateTS.toArray(new String[templateTS.size()]);
		list.software = softwareTS.toArray(new String[softwareTS.size()]);
		list.transform = transformTS.toArray(new String[transformTS.size()]);
		list.referenceSpace = spaceTS.toArray(new String[spaceTS.size()]);

		String originSql = createPlainSql("e.brain_template.origin",
				"experiment_tbl e", status);
		list.origin = getStringArray(originSql);
		// The table argument already unnests condition_column as t, so this reads names from the
		// external variable collection nested inside each condition.
		String extSql = createTableSql("name", "experiment_tbl e, table(e.condition_column)", "external_variable_column", status);
		list.extrinsicVariables = getStringArray(extSql);

		// The SQL text contains "author", so getStringArray sorts the results as people by last
		// then first name.
		String authorSql = createTableSql("name", "experiment_tbl",
				"citation_info.author_column", status);
		if (debug) {
			System.err.println("authorSql = " + authorSql);
		}
		list.authors = getStringArray(authorSql);

		String journalSql = createPlainSql("e.citation_info.journal", "experiment_tbl e", status);
		if (debug) {
			System.err.println("journalSql = " + journalSql);
		}
		list.journals = getStringArray(journalSql);

		String keywordSql = createTableSql("word", "experiment_tbl", "citation_info.keyword_column", status);
		if (debug) {
			System.err.println("keywordSql = " + keywordSql);
		}
		list.keywords = getStringArray(keywordSql);

		String labSql = createPlainSql("e.citation_info.institution",
				"experiment_tbl e", status);
		if (debug) {
			System.err.println("labSql = " + labSql);
		}
		list.laboratory = getStringArray(labSql);
		// publishing_date is a date type. Use TO_CHAR to extract year-only.
		String maxYearSql = createMinMaxSql(
				"TO_CHAR(e.citation_info.publishing_date, 'YYYY')",
				"experiment_tbl e", true, status);
		// TO_CHAR extracts the four-digit year as text, so MIN and MAX compare years as strings;
		// four-digit years still order correctly that way.
		String minYearSql = createMinMaxSql(
				"TO_CHAR(e.citation_info.publishing_date,'YYYY')",
				"experiment_tbl e", false, status);

		if (debug) {
			System.err.println("maxYearSql = " + maxYearSql);
		}
		if (debug) {
			System.err.println("minYearSql = " + minYearSql);
		}

		// Index 0 holds the earliest year and index 1 the latest; either may be "" when no row
		// qualifies.
		list.year_range = new String[2];
		list.year_range[0] = getSingleString(minYearSql);
		list.year_range[1] = getSingleString(maxYearSql);
		if (debug) {
			for (int i = 0; i < list.year_range.length; i++) {
				System.err.println("list.year_range[" + i + "] = "
						+ list.year_range[i]);
			}
		}

		// Stimulus, response and instruction queries all reach their collections through
		// condition_column, which the table argument unnests as t.
		String sModalitySql = createTableSql("modality", "experiment_tbl e, table(e.condition_column)", "stimuli_column", status);
		if (debug) {
			System.err.println("sModalitySql = " + sModalitySql);
		}
		String[] tmpSM = getStringArray(sModalitySql);
		// Re-sorted case-insensitively and de-duplicated, so modalities differing only in case
		// appear once.
		TreeSet<String> sortedSet = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

		for(int i = 0; i < tmpSM.length; i++) {
			sortedSet.add(tmpSM[i]);
		}
		list.stimulusModality = sortedSet.toArray(new String[sortedSet.size()]);
		if (debug) {
			System.err.println("\nStimulus Modalities...");
			for(int i = 0; i < list.stimulusModality.length; i++) {
				System.err.println("- " + list.stimulusModality[i]);
			}
			System.err.println("\n");
		}

		String sTypeSql = createTableSql("type", "experiment_tbl e, table(e.condition_column)", "stimuli_column", status);
		if (debug) {
			System.err.println("sTypeSql = " + sTypeSql);
		}
		
		list.stimulusType = getStringArray(sTypeSql);
		String rModalitySql = createTableSql("modality", "experiment_tbl e, table(e.condition_column)", "response_column", status);
		if (debug) {
			System.err.println("rModalitySql = " + rModalitySql);
		}
		list.responseModality = getStringArray(rModalitySql);
		String rTypeSql = createTableSql("type", "experiment_tbl e, table(e.condition_column)", "response_column", status);
		if (debug) {
			System.err.println("rTypeSql = " + rTypeSql);
		}
		list.responseType = getStringArray(rTypeSql);
		String instructionSql = createTableSql("instruction", "experiment_tbl e, table(e.condition_column)", "instruction_column", status);
		if (debug) {
			System.err.println("instructionSql = " + instructionSql);
		}
		list.instruction = getStringArray(instructionSql);
		String extVarSql = createTableSql("name", "experiment_tbl e, table(e.condition_column)", "external_variable_column", status);
		if (debug) {
			System.err.println("extVarSql = " + extVarSql);
		}
		list.externalVariable = getStringArray(extVarSql);

		// Subject attributes come from subject_column nested directly in experiment_tbl, so the
		// table needs no alias.
		String handednessSql = createTableSql("handedness", "experiment_tbl", "subject_column",	status);
		if (debug) {
			 System.err.println("handednessSql = " + handednessSql);
		}
		list.handedness = getStringArray(handednessSql);
		String genderSql = createTableSql("gender", "experiment_tbl", "subject_column", status);
		if (debug) {
			System.err.println("genderSql = " + genderSql);
		}
		list.gender = getStringArray(genderSql);
		String nativeLangSql = createTableSql("native_language", "experiment_tbl", "subject_column", status);
		if (debug) {
			System.err.println("nativeLangSql = " + nativeLangSql);
		}
		list.nativeLanguage = getStringArray(nativeLangSql);
		// Both the diagnosis and icd_code queries contain a keyword that makes getStringArray
		// split values on commas; for diagnosis, createTableSql has already excluded
		// comma-containing rows in SQL.
		String diagnosisSql = createTableSql("diagnosis", "experiment_tbl", "subject_column", status);
		if (debug) {
			System.err.println("diagnosisSql = " + diagnosisSql);
		}
		list.diagnosis = getStringArray(diagnosisSql);
		String diseaseCodeSql = createTableSql("icd_code", "experiment_tbl", "subject_column", status);
		if (debug) {
			System.err.println("diseaseCodeSql = " + diseaseCodeSql);
		}
		list.diseaseCode = getStringArray(diseaseCodeSql);

		// Min/Max Age Range
		String maxAgeSql = createMinMaxSql("max_age", "experiment_tbl",
				"subject_column", true, status);
		String minAgeSql = createMinMaxSql("min_age", "experiment_tbl",
				"subject_column", false, status);
		if (debug) {
			System.err.println("maxAgeSql = " + maxAgeSql);
		}
		if (debug) {
			System.err.println("minAgeSql = " + minAgeSql);
		}
		// Index 0 is the smallest min_age and index 1 the largest max_age, each taken from a
		// separate query.
		list.ageRange = new String[2];
		list.ageRange[0] = getSingleString(minAgeSql);
		list.ageRange[1] = getSingleString(maxAgeSql);

		// Number of Subjects
		String minNumberSubjectSql = createMinMaxSql("total", "experiment_tbl",
				"subject_column", false, status);
		String maxNumberSubjectSql = createMinMaxSql("total", "experiment_tbl",
				"subject_column", true, status);
		if (debug) {
			System.err.println("minNumberSubjectSql = " + minNumberSubjectSql);
		}
		if (debug) {
			System.err.println("maxNumberSubjectSql = " + maxNumberSubjectSql);
		}
		// Both bounds read the same total column, one with MIN and one with MAX.
		list.numberOfSubjectsRange = new String[2];
		list.numberOfSubjectsRange[0] = getSingleString(minNumberSubjectSql);
		list.numberOfSubjectsRange[1] = getSingleString(maxNumberSubjectSql);

		// ========================================
		// NOTE
		// Pharmacology rows have name like "Pharm*"
		// ========================================

		// Context Information (context column)
		String contextSql = createTableSql("name", "experiment_tbl", "context_column", status);
		if (debug) {
			System.err.println("contextSql = " + contextSql);
		}
		list.context = getStringArray(contextSql);

		// Pharmacology: behavioral domain rows whose name starts with "Pharm"
		String pharmSql = createTableSql("name", "experiment_tbl", "behavioral_domain_column", status);
		// The pharmacology filter is spliced in just before "order by"; the cut at orderIdx - 1
		// drops the space ahead of "order", and the inserted text supplies its own spaces. This
		// relies on the word "order" not appearing earlier in the generated SQL.
		int orderIdx = pharmSql.indexOf("order");

		String pFirst = pharmSql.substring(0, orderIdx - 1);
		String pLast = pharmSql.substring(orderIdx);
		// Only behavioral domain names starting with Pharm are kept here; the behavioral domain
		// list below keeps the rest.
		pharmSql = pFirst + " and c.name like 'Pharm%' " + pLast;
		list.pharmacology = getStringArray(pharmSql);

		// Paradigm Class (Use name from paradigm class)
		String paradigmClassSql = createTableSql("name", "experiment_tbl", "paradigm_class_column", status);
		if (debug) {
			System.err.println("paradigmClassSql = " + paradigmClassSql);
		}
		list.paradigmClass = getStringArray(paradigmClassSql);
		// Counts are aligned by index with paradigmClass, one query per class.
		list.paradigmCount = new int[list.paradigmClass.length];
		list.paradigmCount = createCountArray(list.paradigmClass, "paradigm_class_column", "name", false, status);

		// Behavior Domain (Use name from behavioralDomain), without pharmacology
		TreeSet<String> tset = new TreeSet<String>();
		String behaviorDomainSql = createTableSql("name", "experiment_tbl", "behavioral_domain_column", status);
		if (debug) {
			System.err.println("behaviorDomainSql = " + behaviorDomainSql);
		}

		// Same splice as the pharmacology query, but with "not like", so the two lists never share
		// a name.
		orderIdx = behaviorDomainSql.indexOf("order");
		String bdFirst = behaviorDomainSql.substring(0, orderIdx - 1);
		String bdLast = behaviorDomainSql.substring(orderIdx);
		behaviorDomainSql = bdFirst + " and c.name not like 'Pharm%' "
				+ bdLast;
		list.behavioralDomain = getStringArray(behaviorDomainSql);

		// After this pass behavioralDomain is in TreeSet order, and behaviorCount below is built
		// in that same order so the indexes line up.
		for (int i = 0; i < list.behavioralDomain.length; i++) {
			tset.add(list.behavioralDomain[i]);
		}
		String[] newBD = tset.toArray(new String[tset.size()]);
		list.behavioralDomain = newBD;

		list.behaviorCount = new int[list.behavioralDomain.length];
		list.behaviorCount = createCountArray(list.behavioralDomain,
				"behavioral_domain_column", "name", false, status);

		String fModalitySql = createPlainSql("e.imaging.modality", "experiment_tbl e", status); 
		if (debug) {
			System.err.println("fModalitySql = " + fModalitySql);
		}
		list.fModality = getStringArray(fModalitySql);
		// Labels are read from location_column through the same unnesting as the other collection
		// queries.
		String renvarelSql = createTableSql("td_label", "experiment_tbl", "location_column", status);
		if (debug) {
			System.err.println("renvarelSql = " + renvarelSql);
		}
		list.renvarel = getStringArray(renvarelSql);

		// /////////////////////////////
		// Done with searching on Entries
		
		// /////////////////////////////
		// Reconnect to BMap
		conn.closeConnection();
		// From here on every query helper uses the connection opened by connectToBMap, because the
		// helpers all read the shared field c.
		conn.connectToBMap();
		c = conn.getConnection();

		// /////////////////////////////
		// Start processing on the condition type rows, these
		// will be combined into one group to present.

		String stimContentSql = createPlainSql("content", "condition_stimulus", status);
		if (debug) {
			System.err.println("stimContentSql = " + stimContentSql);
		}
		// Plain queries on condition_stimulus and condition_response, which are reached only
		// through the new connection.
		list.stimulusContent = getStringArray(stimContentSql);

		String stimLateralitySql = createPlainSql("laterality", "condition_stimulus", status);
		if (debug) {
			System.err.println("stimLateralitySql = " + stimLateralitySql);
		}
		list.stimulusLaterality = getStringArray(stimLateralitySql);
		String respLateralitySql = createPlainSql("laterality", "condition_response", status);
		if (debug) {
			System.err.println("respLateralitySql = " + respLateralitySql);
		}
		list.responseLaterality = getStringArray(respLateralitySql);

		// Per-item counts (disabled by doCount)
		if (doCount) {
			System.err.println("Getting author count....");
			createAuthorCountArray();
			list.authors = authors;
			list.authorCount = acounts;
			createKeywordCountArray();
			list.keywords = keywords;
			list.keywordCount = kcounts;

			// Do the rest ones...
			list.journalCount = createCountArray(list.journals, null, "citation_info.journal", true, status);
			list.institutionCount = createCountArray(list.laboratory, null, "citation_info.institution", true, status);
			list.cityCount = createCountArray(list.city, null, "citation_info.city", true, status);
			list.countryCount = createCountArray(list.country, null, 
					"citation_info.country", true, status);

			list.diseaseCodeCount = createCountArray(list.diseaseCode,
					"subject_column", "icd_code", true, status);
			list.diagnosisCount = createCountArray(list.diagnosis,
					"subject_column", "diagnosis", true, status);
			list.handednessCount = createCountArray(list.handedness,
					"subject_column", "handedness", true, status);
			list.nativeLanguageCount = createCountArray(list.nativeLanguage,	"subject_column", "native_language", true, status);
			list.genderCount = createCountArray(list.gender, "subject_column",
					"gender", true, status);

			list.stimulusModalityCount = createCountArray(list.stimulusModality,
					"stimuli_column", "modality", true, status);
			list.stimulusTypeCount = createCountArray(list.stimulusType, "stimuli_column", "type", true, status);
			list.responseModalityCount = createCountArray(
					list.responseModality, "response_column", "modality", true, status);
			list.responseTypeCount = createCountArray(list.responseType, "response_column", "type", true, status);
			list.instructionCount = createCountArray(list.instruction, "instruction_column", "instruction", true, status);
			list.externalVariableCount = createCountArray(list.externalVariable, "external_variable_column", "name", true, status);
			list.contextCount = createCountArray(list.context, "context_column", "name", true, status);
			list.pharmacologyCount = createCountArray(list.pharmacology, "behavioral_domain_column", "name", true, status);
			list.imagingCount = createCountArray(list.fModality, null, "imaging.modality", true, status);

			list.templateCount = createCountArray(list.templateBrain, null, "brain_template.name", true, status);

			list.originCount = createCountArray(list.origin, null, 
				"brain_template.origin", true, status);
		}

		// SearchListXML turns the filled list into a DOM Document, and its string form is then
		// written to filename.
		SearchListXML slx = new SearchListXML(null);
		Document xmlDoc = slx.getDocument(list);
		saveXmlSearchList(filename, slx.toString(xmlDoc));
	}

	/**
	 * Writes the string to xmlF and prints "Done!" even if an IOException was caught and printed.
	 */
	public void saveXmlSearchList(String xmlF, String xml) {
		try {
			FileOutputStream fos = new FileOutputStream(xmlF);

			BufferedOutputStream out = new BufferedOutputStream(fos);
			// OutputStream.write(int) keeps only the low eight bits, so each char becomes exactly
			// one byte.
			for (int i = 0; i < xml.length(); i++) {
				out.write(xml.charAt(i));
			}

			out.flush();
			out.close();

		} catch (IOException ie) {
			System.out.println(ie);
		}
		System.out.println("Done!");
	}

	/**
	 * Runs the whole build in order: the XML search list into SearchList.xml, the JSP files from
	 * the filled list, then the stats HTML and JSON into the files named by statsWebpage and
	 * jsonStats.
	 */
	public static void createAll() {
		String fullList = "SearchList.xml";

		CreateSearchList buildList = new CreateSearchList();
		System.out.println("Creating XML search list...");
		// The status "%" is passed to every builder in buildXmlList.
		buildList.buildXmlList(fullList, "%");

		System.out.println("Creating BMap Online jsp files...");
		// The constructor receives the list buildXmlList has just filled, so it must run after
		// that call.
		new CreateBMapOnlineJSP(buildList.list);

		// Create statistics for website
		System.out.println("Creating stats web page...");
		// The stats generator is independent of buildList except for the file names used below.
		CreateStatsWebpage csw = new CreateStatsWebpage();
		String statsHtml = csw.makeBMapPage();
		String statsJson = csw.makeJSONPage();

		try {

			// Written one char per byte like saveXmlSearchList; an IOException is printed and the
			// JSON file is still attempted.
			FileOutputStream fos = new FileOutputStream(
					buildList.statsWebpage);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			for (int i = 0; i < statsHtml.length(); i++) {
				out.write(statsHtml.charAt(i));
			}

			out.flush();
			out.close();

		} catch (IOException ie) {
			System.out.println(ie);
		}
		
		try {

			// Same single-byte write for the JSON stats.
			FileOutputStream fos = new FileOutputStream(
					buildList.jsonStats);
			BufferedOutputStream out = new BufferedOutputStream(fos);
			for (int i = 0; i < statsJson.length(); i++) {
				out.write(statsJson.charAt(i));
			}

			out.flush();
			out.close();

		} catch (IOException ie) {
			System.out.println(ie);
		}
	}

	/**
	 * Archives the previous SearchList.xml, rebuilds all outputs, then diffs the new
	 * SearchList.xml against every other file in the working directory whose name starts with
	 * SearchList.
	 */
	public static void main(String[] args) {

		// Pull the dates & time off last SearchList.xml
		File prevSearchList = new File("SearchList.xml");
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy_HHmm");
		// File.lastModified returns 0 for a missing file, so the archive name is then formatted
		// from the epoch.
		String modDateTime = sdf.format(prevSearchList.lastModified());
		// The result of renameTo is ignored; if the rename fails, createAll overwrites the old
		// file in place.
		prevSearchList.renameTo(new File("SearchList_" + modDateTime + ".xml"));

		// Build our search list file
		createAll();

		// Refers to the file just written by createAll.
		File latestSearchList = new File("SearchList.xml");
		File currentDir = new File("./");
		File[] fileList = currentDir.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			String fname = fileList[i].getName();
			// The current file and SearchListBeta.xml are skipped, so each archived copy is
			// compared against the new list.
			if (fname.startsWith("SearchList") && !fname.equals("SearchList.xml") && !fname.equals("SearchListBeta.xml")) {
				System.err.println("Comparing SearchList.xml to " + fname);
				// Both the XML diff and the search-list comparison run for each archived file, in
				// that order.
				DiffSearchList dsl = new DiffSearchList(fileList[i], latestSearchList, Paper.PAPER_TYPE_FUNC);
				dsl.diffXml();
				dsl.compareSearchLists();
			}
		}
	}
}
