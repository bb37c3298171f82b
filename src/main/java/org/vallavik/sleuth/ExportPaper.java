/*
 * Reads papers, experiments, subjects and brain coordinates from two Oracle databases and prints
 * tab-separated rows to standard output, with progress and SQL text on standard error. main turns
 * key=value arguments into static flags, builds the shared paper-range clause in where, and then
 * runs at most one dump routine chosen by a fixed priority order. Dump routines share the static
 * db field, the functional-database queries reuse one lazily opened connection held in fdb, and
 * the context and subject helpers open and close their own connection on each call. setTypeMap
 * must run on a connection before any query reads Oracle object or collection columns as view.*
 * classes. The icd lookup must be built by runPaperVBMDump or runMickDump before getSubject,
 * getNewSubject or the object-column branch of runMickDump translate diagnoses into codes.
 */
package org.vallavik.sleuth;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.sql.ARRAY;

import org.vallavik.paper2.SpatialNormalization;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;
import org.vallavik.scribe.ICDCodeLookup;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;

import view.AuthorTyp;
import view.BehavioralDomainTyp;
import view.ConditionTyp;
import view.ContextTyp;
import view.ContrastTyp;
import view.ExternalVariableTyp;
import view.ExternalVariablesTblTyp;
import view.InstructionTyp;
import view.InstructionsTblTyp;
import view.ParadigmClassTyp;
import view.ResponseTyp;
import view.ResponsesTblTyp;
import view.StimuliTblTyp;
import view.StimulusTyp;
import view.SubjectTyp;

/**
 * All state is static and the class is used only through main, so one run selects one report and
 * the flags stay fixed once dispatch starts.
 */
public class ExportPaper {
	/**
	 * Inclusive paper_id bounds applied through the where clause that main builds, and as
	 * exclusive bounds inside runVBMDump; start= and end= replace them.
	 */
	static int start = 30000;
	static int end = 60100180;
	/**
	 * Mode flags set by main's argument loops. A later loop can clear a flag set by an earlier
	 * one, so the effective mode depends on the order of the loops, not the order of the
	 * arguments: "vbm=true bmap=true" ends with bmap true and vbm false because the bmap loop runs
	 * after the vbm loop.
	 */
	static boolean vbm = false;
	static boolean filtered = false;
	static boolean paper = false;
	static boolean bmap = false;
	/**
	 * Selects runMickDump in dispatch; inside runVallaVikDump it switches each row to the short
	 * form of paper id, experiment id and minimum subject total.
	 */
	static boolean mick = false;
	static boolean pub = false;
	/**
	 * When true, runVallaVikDump prints one row per voxel, with the experiment columns followed by
	 * MNI x, y and z, instead of one row per experiment.
	 */
	static boolean simon = false;
	static boolean mni = false;
	static boolean loc = false;
	/**
	 * When true, runVallaVikDump prints an experiment only if one of its non-"Pharm"
	 * behavioral-domain names contains "Attention".
	 */
	static boolean jess = false;
	static boolean angie = false;
	static boolean david = false;
	static boolean norm = false;	
	static boolean act = false;
	static boolean sort = false;
	static boolean gray = false;
	static boolean disease = false;
	/**
	 * Holds the connection most recently opened by a dump routine or by runFunctionalSql; each
	 * assignment replaces the reference without closing the earlier connection.
	 */
	static DBConnection db = null;
  /**
   * Begins with a space so it can follow " where " directly in runVallaVikDump; main appends the
   * paper range and the optional Normal Mapping and activation filters, and no other routine reads
   * it.
   */
  static String where = " ";
  /**
   * When true, the object-column dumps echo their SQL to standard error before running it.
   */
  static boolean debug = true;
  static boolean sparse = false;
  /**
   * JDBC URLs are read once at class load from the named system properties, with the second
   * argument used when the property is absent.
   */
  static String vbmdb = System.getProperty("vallavik.db.vbm", "jdbc:oracle:thin:vbm/PASSWORD@dbhost.example:1521:vbmdb");
  static String bmapdb = System.getProperty("vallavik.db.vallavik", "jdbc:oracle:thin:vallavik/PASSWORD@dbhost.example:1521:vallavik");

  /**
   * Null until runPaperVBMDump or runMickDump creates it; getSubject and getNewSubject call it
   * without a null check, so they depend on that order.
   */
  static ICDCodeLookup icd;

	public static void main(String[] args) {
		// With no arguments the usage text is printed and the method returns before any database
		// is contacted.
		if (args.length == 0) {
      System.out.println("ExportPaper usage:");
      System.out.println("\tstart=#     beginning PaperID, defaults to " + start );
      System.out.println("\tend=#       beginning PaperID, defaults to " + end );
      System.out.println("\tbmap=true   generic dump of func papers (uses sparse & mni flags)");
      System.out.println("\trowan=true  Rowan's format for func full papers in Tal");
      System.out.println("\tquinn=true  Quinn's format for func db in MNI (uses sparse flag)");
      System.out.println("\tblake=true   Blake's format for func db (uses sparse flag)");
      System.out.println("\tcasey=true   Casey's format for func db");
      System.out.println("\tgrey=true   VBM Only show experiments that have \"Grey Matter\" as contrast.");
      System.out.println("\tdisease=true VBM ONLY: Only show experiments that have \"Disease Effects\" as context.");
      System.out.println("\tpub=true    New publication/journal format");
      System.out.println("\tloc=true    paper/exp/loc only from func full papers");
      System.out.println("\tvbm=true    paper/exp/mni loc/tal loc & more from vbm db");
      System.out.println("\tpaper=true  combining metadata into paper-level");
      System.out.println("\tnorm=true   Normal Mapping only");
      System.out.println("\tact=true    get Activations only");
      System.out.println("\tsort=true   sort results by paper_id, then experiment_id (will slow performance)");
      System.out.println("\tfiltered=true   Will used a hand filtered list to reduce redundant data (vbm only).");

			return;
		}

    // determine if sample is only normal mapping.
		for (int i = 0; i < args.length; i++) {
      // Each option gets its own pass over args, stops at the first match, and nulls the matched
      // entry so no later pass sees it. Matching is by prefix: this test needs the literal
      // "norm=true", while loops testing only "vbm=" or "bmap=" accept any value, so "vbm=false"
      // still sets vbm.
      if ( args[i] != null && args[i].startsWith("norm=true") ) {
        norm = true;
        args[i] = null;
        System.err.println("normal mapping only");
        break;
      }
    }

    // determine if sample is only activations.
		for (int i = 0; i < args.length; i++) {
      // Restricts the report to rows whose activations column is 'Y'; the vbm loop below clears
      // this flag again.
      if ( args[i] != null && args[i].startsWith("act=true") ) {
        act = true;
        args[i] = null;
        System.err.println("activations only");
        break;
      }
    }

    // determine if sparse papers will be included
		for (int i = 0; i < args.length; i++) {
      if ( args[i] != null && args[i].startsWith("sparse=true") ) {
        sparse = true;
        args[i] = null;
        System.err.println("including sparse papers");
        break;
      }
    }
    
    // what start point?
		for (int i = 0; i < args.length; i++) {
      if ( args[i] != null && args[i].startsWith("start=") ) {
        // substring(6) drops the "start=" prefix; a value that is not an integer makes
        // Integer.valueOf throw NumberFormatException and the program stops before any query runs.
        start = Integer.valueOf(args[i].substring(6));
        args[i] = null;
        System.err.println("start value = " + start);
        break;
      }
		}

    // what end point?
		for (int i = 0; i < args.length; i++) {
      if ( args[i] != null && args[i].startsWith("end=") ) {
        // substring(4) drops "end="; "end=500" gives 500, used as an inclusive upper bound in the
        // where clause.
        end = Integer.valueOf(args[i].substring(4));
        args[i] = null;
        System.err.println("end value = " + end);
        break;
      }
		}

    // look for arg telling it to run vbm.
		for (int i = 0; i < args.length; i++) {
			// Selecting vbm clears bmap, norm and act set by earlier loops, so the Normal Mapping
			// and activation filters never apply to VBM reports; later loops for bmap and the
			// voxel format can clear vbm again.
			if (args[i] != null && args[i].startsWith("vbm=") ) {
        vbm = true;
        bmap = false;
        norm = false;
        act = false;
        args[i] = null;
				System.err.println("vbm = " + vbm);
				break;
			}
		}

    // by paper
		for (int i = 0; i < args.length; i++) {
			// Setting paper forces vbm, which makes dispatch choose runPaperVBMDump unless loc or
			// bmap ends up true.
			if (args[i] != null && args[i].startsWith("paper=") ) {
        paper = true;
        vbm = true;
        args[i] = null;
				System.err.println("paper = " + paper);
				break;
			}
		}

    // look for arg telling it to run the VallaVik dump.
		for (int i = 0; i < args.length; i++) {
			// bmap clears vbm, and in dispatch it outranks every mode except loc.
			if (args[i] != null && args[i].startsWith("bmap=") ) {
        bmap = true;
        vbm = false;
        args[i] = null;
				System.err.println("bmap = " + bmap);
				break;
			}
		}

    // VallaVik dump in MNI with voxel rows
		for (int i = 0; i < args.length; i++) {
			// This option turns on the VallaVik dump with MNI coordinates and one row per voxel
			// (simon), clearing vbm.
			if (args[i] != null && args[i].startsWith("quinn=") ) {
        bmap = true;
        simon = true;
        vbm = false;
        mni = true;
        args[i] = null;
				System.err.println("quinn = " + simon);
				break;
			}
		}

    // mni vs tal locations
		for (int i = 0; i < args.length; i++) {
			// mni selects MNI coordinate columns in runLocDump; the voxel rows of runVallaVikDump
			// are always MNI regardless of this flag.
			if (args[i] != null && args[i].startsWith("mni=")) {
        mni = true;
        args[i] = null;
				System.err.println("mni = " + mni);
				break;
			}
		}
		// locations only
		for (int i = 0; i < args.length; i++) {
			// loc turns the voxel rows off and wins over every other mode in dispatch.
			if (args[i] != null && args[i].startsWith("loc=")) {
        loc = true;
        simon = false;
        args[i] = null;
				System.err.println("loc = " + loc);
				break;
			}
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null && args[i].startsWith("sort=")) {
        sort = true;
        args[i] = null;
				System.err.println("sort = " + sort);
				break;
			}
		}

    // restrict the VallaVik dump to the Attention behavioral domain
		for (int i = 0; i < args.length; i++) {
			// Sets jess, which limits runVallaVikDump to Attention experiments, and clears loc and
			// simon so that dump is printed per experiment.
			if (args[i] != null && args[i].startsWith("morgan=") ) {
        loc = false;
        simon = false;
        jess = true;
        args[i] = null;
				System.err.println("loc = " + loc);
				break;
			}
		}

    // full-paper functional dump
		for (int i = 0; i < args.length; i++) {
			// Clears loc, bmap, vbm and the voxel and Attention flags so that dispatch reaches
			// runAngieDump, unless a later loop sets mick, david, filtered or pub takes over.
			if (args[i] != null && args[i].startsWith("rowan=") ) {
        loc = false;
        simon = false;
        jess = false;
        angie = true;
        bmap = false;
        vbm = false;
        args[i] = null;
				break;
			}
		}

		// per-experiment metadata dump
		for (int i = 0; i < args.length; i++) {
			// Sets mick and clears angie, so dispatch reaches runMickDump; which branch of it runs
			// is then chosen by vbm and filtered.
			if (args[i] != null && args[i].startsWith("blake=") ) {
        loc = false;
        simon = false;
        jess = false;
        angie = false;
        mick = true;
        args[i] = null;
				break;
			}
		}
    
		// subject-level dump
		for (int i = 0; i < args.length; i++) {
			// Sets david and clears mick and angie, so dispatch reaches runDavidDump unless an
			// earlier-ranked flag is still true.
			if (args[i] != null && args[i].startsWith("casey=") ) {
        loc = false;
        simon = false;
        jess = false;
        angie = false;
        david = true;
        mick = false;
        args[i] = null;
				break;
			}
		}

		for (int i = 0; i < args.length; i++) {
			// pub is only reached in dispatch when loc, bmap, vbm, angie and mick are all false.
			if (args[i] != null && args[i].startsWith("pub=true") ) {
        pub = true;
        args[i] = null;
				break;
			}
		}
		for (int i = 0; i < args.length; i++) {
			// gray is read by runPaperVBMDump and the plain VBM branch of runMickDump to keep only
			// 'Gray Matter' contrasts.
			if (args[i] != null && args[i].startsWith("gray=") ) {
        gray = true;
        args[i] = null;
				break;
			}
		}
		for (int i = 0; i < args.length; i++) {
			// disease is read only by the plain VBM branch of runMickDump, where it adds the
			// 'Disease Effects' context condition.
			if (args[i] != null && args[i].startsWith("disease=true") ) {
        disease = true;
        args[i] = null;
				break;
			}
		}
		for (int i = 0; i < args.length; i++) {
			// filtered also forces vbm, so it takes effect even after the bmap or rowan loops
			// cleared vbm; it makes runLocDump read the merged locations view and runMickDump read
			// the curated export.
			if (args[i] != null && args[i].startsWith("filtered=true") ) {
        filtered = true;
        vbm = true; // filtered implies vbm
        args[i] = null;
				break;
			}
		}
		where = where + "(e.paper_id>=" + start + " AND e.paper_id<=" + end + ")";
		if (norm) {
			where = where + " AND (c.name = 'Normal Mapping')";
		}
		if (act) {
			where = where + " AND e.activations = 'Y'";
		}
		if (mick) {
			System.err.println("blake is true!");
		}
		if (vbm) {
			System.err.println("vbm is true!");
		}
		if (filtered) {
			System.err.println("filtered is true!");
		}
		
    // Priority is loc, then bmap, then vbm without mick, then angie, mick, pub and david; the
    // first true test wins and at most one routine runs. With none of them true, for example only
    // gray=true, nothing is printed.
    if (loc) {
      runLocDump();
    } else if (bmap) {
      runVallaVikDump();
    } else if (vbm && !mick) {
    	// Within VBM mode, paper selects the one-row-per-paper report; otherwise runVBMDump2
    	// prints one row per experiment.
    	if (paper) {
        runPaperVBMDump();
        
    	} else {
    		runVBMDump2();
    	}
    } else if (angie) {
      runAngieDump();
    } else if (mick) {
      runMickDump();
    } else if (pub) {
      runPubDump();
    } else if (david) {
      runDavidDump();
    }
	}
  
  /**
   * Prints one row per experiment of the functional database, joined to its citation and its
   * author with order 1, and fills the subject columns through helpers that each run a separate
   * query on the shared connection from runFunctionalSql. The group_name column is always printed
   * empty. Age, gender and handedness are filtered by paper and subject ids, while diagnoses and
   * ICD codes are also filtered by experiment.
   */
  private static void runDavidDump() {
    
    String pmid = "";
    String title = "";
    String author = "";
    String group_name = "";
    String diagnoses = "";
    String icds = "";
    String paradigms = "";
    String min = "";
    String max = "";
    String mean = "";
    String gender = "";
    String hand = "";
    
    // The join on author_order = 1 gives one row per experiment when each paper has exactly one
    // first author; a paper with none is left out entirely.
    String sql = "select e.paper_id, e.experiment_id, c.medline_num, c.title, a.author_name from experiment e join citation c on e.paper_id = c.paper_id join authors a on e.paper_id = a.paper_id where a.author_order = 1";
    ResultSet rs = runFunctionalSql(sql);
    try {
      while (rs.next()) {
        int pid = rs.getInt(1);
        int eid = rs.getInt(2);
        // getInt returns 0 for a NULL medline number, so a missing value prints as "0".
        pmid = Integer.valueOf(rs.getInt(3)).toString();
        title = rs.getString(4);
        author = rs.getString(5);
        // The ids from getSubjectIds become the subject filter shared by all five subject helpers
        // below.
        int [] sids = getSubjectIds(pid,eid);
        String sidString = "";
        // For ids {3, 7} the loop builds "es.subject_id = 3 or es.subject_id = 7 or " and the
        // trailing " or " is then cut; each helper wraps the text in parentheses so the OR stays
        // inside its own AND.
        for (int i = 0; i < sids.length; i++) {
          sidString += "es.subject_id = " + sids[i] + " or ";
        }
        if (sidString.endsWith(" or ")) {
          sidString = sidString.substring(0,(sidString.length()-4));
        }
        // With no subject ids the clause matches no rows.
        if (sidString.equals("")) { sidString = "1 = 0"; }
        diagnoses = getDiagnoses(pid,eid,sidString);
        icds = getICDs(pid,eid,sidString);
        paradigms = getParadigmClasses(pid,eid);
        // ages holds, in order, the smallest min_age, the largest max_age and the smallest
        // mean_age over the selected subject groups, printed as three columns.
        int [] ages = getAgeData(pid,sidString);
        gender = getGender(pid,sidString);
        hand = getHandedness(pid,sidString);
        
        System.out.println(
            pid + "\t" +
            eid + "\t" +
            pmid + "\t" +
            title + "\t" +
            author + "\t" +
            group_name + "\t" +
            diagnoses + "\t" +
            icds + "\t" +
            paradigms + "\t" +
            ages[0] + "\t" + 
            ages[1] + "\t" +
            ages[2] + "\t" +
            gender + "\t" + 
            hand );
      }
      // The statement is closed before the result set; the connection itself belongs to fdb and
      // stays open for the helper queries.
      if (rs.getStatement() != null && !rs.getStatement().isClosed()) { 
        rs.getStatement().close();
      }
      if (!rs.isClosed()) { rs.close(); }

    } catch (SQLException e) {
      e.printStackTrace();
    }
      
  }
  /**
   * Returns the experiment's distinct subject ids in ascending order, because the TreeSet removes
   * duplicates and sorts them; no rows give an empty array, and if the query fails before
   * allocation the method returns null.
   */
  public static int[] getSubjectIds(int pid, int eid) {
    String sql = "select subject_id from experiment_subjects where paper_id = " + pid + " and experiment_id = " + eid;
    TreeSet<Integer> sids = new TreeSet<Integer>();
    int s[] = null;
    String d = "";
    ResultSet rs = runFunctionalSql(sql);
    try {
      while (rs.next()) {
        sids.add(rs.getInt(1));
      }
      s = new int[sids.size()];
      int idx = 0;
      Iterator<Integer> i = sids.iterator();
      while (i.hasNext()) { s[idx++] = i.next().intValue(); }
      if (rs.getStatement() != null && !rs.getStatement().isClosed()) { 
        rs.getStatement().close();
      }
      if (!rs.isClosed()) { rs.close(); }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    
    return s;

  }
  /**
   * Joins every diagnosis of the selected subjects with ", " in database order, keeping
   * duplicates, unlike getICDs. sid must be a boolean SQL expression over alias es, as built by
   * runDavidDump; with no rows the result is "".
   */
  public static String getDiagnoses(int pid, int eid, String sid) {
    String sql = "select s.diagnosis from subject_diagnoses s join experiment_subjects es on es.paper_id = s.paper_id and es.subject_id = s.subject_id where es.paper_id = " + pid + " and es.experiment_id = " + eid + " and (" + sid + ")";
    String d = "";
    ResultSet rs = runFunctionalSql(sql);
    try {
      while (rs.next()) {
        d += rs.getString(1) + ", ";
      }
      // Cuts the final ", " so "A, B, " becomes "A, B"; an empty string is left alone.
      if (!d.equals("") && d.endsWith(", ")) {
        d = d.substring(0,d.length()-2);
      }
      if (rs.getStatement() != null && !rs.getStatement().isClosed()) { 
        rs.getStatement().close();
      }
      if (!rs.isClosed()) { rs.close(); }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    
    return d;
  }
  
  /**
   * Collects ICD codes of the selected subjects into a TreeSet, so the result is sorted and
   * de-duplicated: rows B, A, B give "A, B".
   */
  public static String getICDs(int pid, int eid, String sid) {
    String sql = "select s.icd_code from subject_diagnosis_icd s join experiment_subjects es on es.paper_id = s.paper_id and es.subject_id = s.subject_id where es.paper_id = " + pid + " and es.experiment_id = " + eid + " and  (" + sid + ")";
    String diagnosis = "";
    TreeSet<String> d = new TreeSet<String>();
    ResultSet rs = runFunctionalSql(sql);
    try {
      while (rs.next()) {
        d.add(rs.getString(1));
      }
      Iterator<String> i = d.iterator();

      while (i.hasNext()) {
        diagnosis += i.next() + ", ";
      }
      if (!diagnosis.equals("") && diagnosis.endsWith(", ")) {
        diagnosis= diagnosis.substring(0, diagnosis.length()-2);
      }
      if (rs.getStatement() != null && !rs.getStatement().isClosed()) { 
        rs.getStatement().close();
      }
      if (!rs.isClosed()) { rs.close(); }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    
    return diagnosis;

  }
  
  /**
   * Reads paradigm classes for the whole experiment with no subject filter and joins them with ",
   * " in database order.
   */
  public static String getParadigmClasses(int pid, int eid) {
    String sql = "select s.class from experiment_paradigm_class s where s.paper_id = " + pid + " and s.experiment_id = " + eid;
    String d = "";
    ResultSet rs = runFunctionalSql(sql);
    try {
      while (rs != null && rs.next()) {
        d += rs.getString(1) + ", ";
      }
      if (!d.equals("") && d.endsWith(", ")) {
        d = d.substring(0,d.length()-2);
      }
      if (rs != null && rs.getStatement() != null && !rs.getStatement().isClosed()) { 
        rs.getStatement().close();
      }
      if (!rs.isClosed()) { rs.close(); }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    
    return d;
  }
  
  /**
   * The aggregate query always returns exactly one row, so each += just copies a value into the
   * zeroed array; a NULL aggregate, as when no subject matches, reads as 0 through getInt.
   */
  public static int[] getAgeData(int pid, String sid) {
    String sql = "select min(es.min_age), max(es.max_age), min(es.mean_age) from subjects es where es.paper_id = " + pid + " and (" + sid + ")";
    int [] ages = new int[3];   
    ResultSet rs = runFunctionalSql(sql);
    try {
      while (rs.next()) {
        ages[0] += rs.getInt(1);
        ages[1] += rs.getInt(2);
        ages[2] += rs.getInt(3);
      }
      if (rs.getStatement() != null && !rs.getStatement().isClosed()) { 
        rs.getStatement().close();
      }
      if (!rs.isClosed()) { rs.close(); }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    
    return ages;
  }
  
  /**
   * One entry per matching subject group in database order, duplicates kept: three groups give
   * something like "M, F, M".
   */
  public static String getGender(int pid, String sid) {
    String sql = "select es.gender from subjects es where es.paper_id = " + pid + " and (" + sid + ")";
    String d = "";
    ResultSet rs = runFunctionalSql(sql);
    try {
      while (rs.next()) {
        d += rs.getString(1) + ", ";
      }
      if (!d.equals("") && d.endsWith(", ")) {
        d = d.substring(0,d.length()-2);
      }
      if (rs.getStatement() != null && !rs.getStatement().isClosed()) { 
        rs.getStatement().close();
      }
      if (!rs.isClosed()) { rs.close(); }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    
    return d;
  }
  
  /**
   * Same pattern as getGender, over the handedness column.
   */
  public static String getHandedness(int pid, String sid) {
    String sql = "select es.handedness from subjects es where es.paper_id = " + pid + " and (" + sid + ")";
    String d = "";
    ResultSet rs = runFunctionalSql(sql);
    try {
      while (rs.next()) {
        d += rs.getString(1) + ", ";
      }
      if (!d.equals("") && d.endsWith(", ")) {
        d = d.substring(0,d.length()-2);
      }
      if (rs.getStatement() != null && !rs.getStatement().isClosed()) { 
        rs.getStatement().close();
      }
      if (!rs.isClosed()) { rs.close(); }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    
    return d;
  }
  
  /**
   * Prints functional coordinates from the object table of the functional database, then
   * structural coordinates from the VBM database, using the same eight columns (journal, medline,
   * experiment name, type, space label, x, y, z) so both sections read as one table. The type
   * column distinguishes the two sources.
   */
  private static void runPubDump() {
    String fSQL = "select e.citation_info.journal, e.citation_info.medline, e.name, e.activations, e.brain_template.name, l.x_coordinate, l.y_coordinate, l.z_coordinate from experiment_tbl e, table(e.location_column) l";
    String aSQL = "select c.journal, c.medline_num, e.name, v.brain_template, l.x_coordinate, l.y_coordinate, l.z_coordinate from citation c, experiment e, vbm_analysis v, experiment_locations l where c.paper_id = e.paper_id and c.paper_id = v.paper_id and c.paper_id = l.paper_id and c.paper_id = e.paper_id and e.experiment_id = l.experiment_id";

    String journal = "";
    String medline = "";
    String name = "";
    String type = "";
    String template = "";
    String transform = "";
    
    String x = "";
    String y = "";
    String z = "";

    String brainTemplate = "";
        
    // The functional query has no paper-range or flag filters, so every location of every
    // experiment is printed.
    ResultSet rs = runFunctionalSql(fSQL);
    try {
      while (rs.next()) {
        journal = rs.getString(1);
        medline = rs.getString(2);
        name = rs.getString(3);
        String activations = rs.getString(4);
        // Any activations value other than "Y", including "N", is labelled as a deactivation.
        if (activations.equals("Y")) {
          type = "Primary Task Activation";
        } else {
          type = "Primary Task Deactivation";
        }
        brainTemplate = rs.getString(5);
        // The "MNI" or "Renvarel" label comes from the template name, not from the coordinates
        // themselves.
        template = interpretTemplate(brainTemplate);
        // Coordinates print as Java float text, so 12 appears as "12.0".
        x = "" + rs.getFloat(6);
        y = "" + rs.getFloat(7);
        z = "" + rs.getFloat(8);
        System.out.println(
            journal + "\t" +
            medline + "\t" +
            name + "\t" +
            type + "\t" +
            template + "\t" +
            x + "\t" +
            y + "\t" +
            z
            );
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // runAnatomicalSql opens a fresh VBM connection and stores it in db; the functional connection
    // in fdb is left open.
    rs = runAnatomicalSql(aSQL);
    try {
      while (rs.next()) {
        journal = rs.getString(1);
        medline = rs.getString(2);
        name = rs.getString(3);
        type = "Primary Structural";
        brainTemplate = rs.getString(4);
        template = interpretTemplate(brainTemplate);
        x = "" + rs.getFloat(5);
        y = "" + rs.getFloat(6);
        z = "" + rs.getFloat(7);
        System.out.println(
            journal + "\t" +
            medline + "\t" +
            name + "\t" +
            type + "\t" +
            template + "\t" +
            x + "\t" +
            y + "\t" +
            z
            );
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }    
  }
  
  /**
   * Maps a template name by case-sensitive prefix: "Brett..." gives "Brett", "Lancaster..." gives
   * "Lancaster", anything else "None".
   */
  private static String interpretTransform(String brainTemplate) {
    if (brainTemplate.startsWith("Brett")) {
      return "Brett";
    } else if (brainTemplate.startsWith("Lancaster")) {
      return "Lancaster";
    }
    return "None";
  }
  /**
   * The prefix test is case-sensitive. A name starting "mni" is reported as Renvarel.
   */
  private static String interpretTemplate(String brainTemplate) {
    // Brett and MNI templates are MNI space, everything else is Renvarel
    if (brainTemplate.startsWith("Brett") || brainTemplate.startsWith("MNI")) {
      // Only the prefix is examined, so "MNI152" and "Brett template" both give "MNI" while any
      // other name gives "Renvarel".
      return "MNI";
    } else {
      return "Renvarel";
    }
  }
  /**
   * Opens a new VBM connection on every call, installs the type map and returns the live result
   * set, so the caller reads it while the connection and statement remain open.
   */
  private static ResultSet runAnatomicalSql(String aSQL) {
    db = new DBConnection();
    db.dbConnect(vbmdb);
    setTypeMap(db.getConnection());
    SQLEngine aQuery = new SQLEngine(db.getConnection(), aSQL);
    aQuery.doQuery();
    return aQuery.getResultSet();

  }
  /**
   * Functional-database connection opened on the first runFunctionalSql call and reused by every
   * later call for the life of the process; it is not closed in this class.
   */
  private static DBConnection fdb = null;
  /**
   * Same as runAnatomicalSql, but against the VallaVik database. Helper queries share one
   * connection, opened on first use.
   */
  private static ResultSet runFunctionalSql(String fSQL) {
    
    if (fdb == null) {
      fdb = new DBConnection();
      fdb.dbConnect(bmapdb);
      setTypeMap(fdb.getConnection());
    }
    // Copies the shared connection into db so later code reading db sees the functional
    // connection.
    db = fdb;
    SQLEngine aQuery = new SQLEngine(db.getConnection(), fSQL);
    aQuery.doQuery();
    return aQuery.getResultSet();
  }
  /**
   * Prints one row per paper from the VBM database, with the experiment column fixed at 0. It
   * passes exp_id -1 to getContext and getSubject, which switches both to paper-level queries, and
   * it creates icd first because getSubject translates diagnoses through it.
   */
  private static void runPaperVBMDump() {
  	icd = new ICDCodeLookup(true);
  	String eSql = "select distinct c.paper_id, c.journal, a.author_name, TO_CHAR(c.citation_date, 'YYYY'), c.medline_num from ";
  	// With gray, the experiment table joins the FROM list and the 'Gray Matter' contrast condition
  	// is added; distinct collapses the repeated rows a paper with several such experiments would
  	// produce.
  	if (gray) {
  		eSql +=  "experiment e, ";
  	}
  	eSql += "citation c, authors a where c.paper_id = a.paper_id and a.author_order = 1";
		if (gray) {
			eSql += "and c.paper_id = e.paper_id and a.paper_id = e.paper_id and e.contrast = 'Gray Matter'";
		}
  	System.err.println(eSql);

    // No type map is set on this connection because the query reads only plain columns.
    db = new DBConnection();
    db.dbConnect(vbmdb);
    SQLEngine eQuery = new SQLEngine(db.getConnection(), eSql);
    eQuery.doQuery();
    ResultSet rs = eQuery.getResultSet();
		try {
			while ( rs.next()) {
      	int	paper_id = rs.getInt(1);
      	String journal = rs.getString(2);
      	String author = rs.getString(3);
      	String year = rs.getString(4);
      	String medline = rs.getString(5);
      	
      	// Each helper opens and closes its own VBM connection, so one paper costs two extra
      	// connections.
      	String context = getContext(paper_id, -1);
      	String subject = getSubject(paper_id, -1);
      	
      	String paperExp = "";
      	boolean simon = true;
      	// Columns are paper id, 0, year, journal, first author, medline number, contexts, then
      	// getSubject's three tab-separated fields: diagnoses, ICD codes and the minimum subject
      	// total.
      	paperExp = paper_id + "\t" + 0 + "\t" + year + "\t" + journal + "\t" + author + "\t" + medline + "\t" + context + "\t" + subject;
      	System.out.println(paperExp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
  }
	/**
	 * Walks citations with their first author, then each paper's experiments, then each
	 * experiment's diagnoses and contexts, using one VBM connection and prepared statements
	 * created and closed inside the loops. Prints one row per experiment with diagnoses and
	 * contexts sorted and de-duplicated, and the subject total summed once per subject group.
	 */
	@SuppressWarnings("deprecation")
	private static void runVBMDump2() {
    // This local reads the same property and default as the static field of the same name, which
    // it hides inside this method.
    String vbmdb = System.getProperty("vallavik.db.vbm", "jdbc:oracle:thin:vbm/PASSWORD@dbhost.example:1521:vbmdb");

    String getCitationSQL = "select c.paper_id, c.journal, TO_CHAR(c.citation_date, 'YYYY'), a.author_name " +
    		"from citation c, " + 
    		"authors a " + 
    		"where c.paper_id = a.paper_id " +
    		"and a.author_order = 1";
    // distinct keeps one row per experiment id and name pair for the paper.
    String getExperimentNameSQL = "select distinct experiment_id, name from experiment where paper_id = ?";
    String getDiagnosisSQL = "select s.diagnosis, s.total_subjects, s.subject_id from subjects s, experiment_subjects es where es.paper_id = s.paper_id and es.subject_id = s.subject_id and es.paper_id = ? and es.experiment_id = ?";
    String getDiagnosesSQL = "select sd.diagnosis, s.total_subjects, s.subject_id from subjects s, subject_diagnoses sd, experiment_subjects es where es.paper_id = s.paper_id and es.paper_id = sd.paper_id and es.subject_id = s.subject_id and es.subject_id = sd.subject_id and es.paper_id = ? and es.experiment_id = ?";
    String getContextSQL = "select ec.context from experiment e, experiment_context ec where ec.paper_id = e.paper_id and ec.experiment_id = e.experiment_id and ec.paper_id = ? and ec.experiment_id = ?";
    
    int expId = 0;
    String journal = "";
    String year = "";
    String firstAuthor = "";
    String expName = "";
    String diagnosis = "";
    int totalSubj = 0;
    String context = "";
    
  	db = new DBConnection();
  	db.dbConnect(vbmdb);

  	setTypeMap(db.getConnection());

  	SQLEngine aQuery = new SQLEngine(db.getConnection(), getCitationSQL);
    aQuery.doQuery();
    ResultSet rs = aQuery.getResultSet();
    // Always true here, so diagnoses come from the subject_diagnoses table, which can list several
    // diagnoses per subject group; getDiagnosisSQL reads the single diagnosis column of subjects
    // instead.
    boolean useSubjectDiagnosesTbl = true;
		try {
			while (rs.next()) {
      	int paper_id = rs.getInt(1);
      	journal = rs.getString(2);
      	year = rs.getString(3);
      	firstAuthor = rs.getString(4);

      	// get experiment ids
      	PreparedStatement idStmt = db.getConnection().prepareStatement( getExperimentNameSQL );
      	idStmt.setInt(1, paper_id);
      	ResultSet idrs = idStmt.executeQuery();
        while ( idrs.next() ) {
          expId = idrs.getInt(1);
          expName = idrs.getString(2);
          totalSubj = 0;
        	// get subjects from new subject_diagnoses table
          PreparedStatement diagnosisStmt;
          if ( useSubjectDiagnosesTbl ) {
          	diagnosisStmt = db.getConnection().prepareStatement( getDiagnosesSQL );
          } else {
          	diagnosisStmt = db.getConnection().prepareStatement( getDiagnosisSQL );
          }
        	diagnosisStmt.setInt(1, paper_id);
        	diagnosisStmt.setInt(2, expId);
        	ResultSet diagrs = diagnosisStmt.executeQuery();
        	// get diagnoses; add each one to return string
          TreeSet<String> diagTree = new TreeSet<String>();
          // Tracks subject ids already counted for this experiment; it is recreated per experiment
          // so totals never carry across experiments.
          TreeSet<Integer> countedSubj = new TreeSet<Integer>();
        	while ( diagrs.next() ) {
            String dg = diagrs.getString(1);
            // NULL diagnoses are skipped, so an experiment with no diagnosis rows prints an empty
            // diagnosis column.
            if (dg != null) { diagTree.add(dg); }
            // get tot subjects; sum them all...
            int tempTotal = diagrs.getInt(2);
            // Each subject group's total is summed once, however many diagnoses it is listed
            // under.
            if (countedSubj.add(diagrs.getInt(3))) {
              // Group 5 with 20 subjects listed under two diagnoses adds 20, not 40: the second
              // add of id 5 returns false.
              totalSubj += tempTotal;
            }
        	}
        	diagrs.close();
        	diagnosisStmt.close();
        	// move diagnosis strings from treeset to variable
        	diagnosis = "";
        	Iterator<String> di = diagTree.iterator();
        	while ( di.hasNext() ) {
        		diagnosis += di.next() + ", ";
        	}
        	// trim comma at end.
        	if (diagnosis.length() >= 2) {
        		// The length guard keeps an empty string from a negative substring; "A, B, "
        		// becomes "A, B".
        		diagnosis = diagnosis.substring(0, diagnosis.length()-2);
        	}

          // get contexts for exp_id
        	PreparedStatement ctxStmt = db.getConnection().prepareStatement( getContextSQL );
        	// Contexts go through a TreeSet, so they come out sorted and without duplicates, e.g.
        	// "Disease Effects, Normal Mapping".
        	ctxStmt.setInt(1, paper_id);
        	ctxStmt.setInt(2, expId);
        	ResultSet ctxrs = ctxStmt.executeQuery();
        	// get contexts; add each one to return string
        	context = "";
          TreeSet<String> cxtTree = new TreeSet<String>();
        	while ( ctxrs.next() ) {
            cxtTree.add(ctxrs.getString(1));
        	}
        	ctxrs.close();
        	ctxStmt.close();
        	// move context strings from treeset to variable
        	Iterator<String> ctxi = cxtTree.iterator();
        	while ( ctxi.hasNext() ) {
        		context += ctxi.next() + ", ";
        	}
        	// trim comma at end.
        	if (context.length() >= 2) {
        		context = context.substring(0, context.length()-2);
        	}
        	// output: paper_id \t exp_id \t exp name \t journal \t year \t first author \t disease \t context \t total subjects in experiment
          System.out.println(paper_id + "\t" + expId + "\t" + expName + "\t" + journal + "\t" + year + "\t" + firstAuthor + "\t" + diagnosis + "\t" + context + "\t" + totalSubj);
        }
        idrs.close();
        idStmt.close();
			}
			// Only the outer citation statement is closed here; the per-experiment statements were
			// closed inside the loops.
			aQuery.closeStatement();
		}
		catch (Exception e) {
		  e.printStackTrace();
		}
	}

	/**
	 * Registers Java classes for the VALLAVIK object and collection types so getObject and
	 * ARRAY.getResultSet return view.* instances; the object-column dumps cast to these classes
	 * and would fail with ClassCastException without this mapping. Call it on a connection before
	 * its first such query.
	 */
	static void setTypeMap(Connection db) {
		try {
			// The map from getTypeMap is filled and then installed with setTypeMap, so entries
			// already present on the connection are kept.
			Map<String, Class<?>> map = db.getTypeMap();

			map.put("VALLAVIK.AUTHOR_TYP", Class.forName("view.AuthorTyp"));
			map.put("VALLAVIK.BEHAVIORAL_DOMAINS_TBL_TYP", Class.forName("view.BehavioralDomainsTblTyp"));
			map.put("VALLAVIK.BEHAVIORAL_DOMAIN_TYP", Class.forName("view.BehavioralDomainTyp"));
			map.put("VALLAVIK.CONDITIONS_TBL_TYP", Class.forName("view.ConditionsTblTyp"));
			map.put("VALLAVIK.CONDITION_TYP", Class.forName("view.ConditionTyp"));
			map.put("VALLAVIK.CONTEXTS_TBL_TYP", Class.forName("view.ContextsTblTyp"));
			map.put("VALLAVIK.CONTEXT_TYP", Class.forName("view.ContextTyp"));
			map.put("VALLAVIK.CONTRAST_TYP", Class.forName("view.ContrastTyp"));
			map.put("VALLAVIK.EXTERNAL_VARIABLES_TBL_TYP", Class.forName("view.ExternalVariablesTblTyp"));
			map.put("VALLAVIK.EXTERNAL_VARIABLE_TYP", Class.forName("view.ExternalVariableTyp"));
			map.put("VALLAVIK.INSTRUCTIONS_TBL_TYP", Class.forName("view.InstructionsTblTyp"));
			map.put("VALLAVIK.INSTRUCTION_TYP", Class.forName("view.InstructionTyp"));
			map.put("VALLAVIK.PARADIGM_CLASSES_TBL_TYP", Class.forName("view.ParadigmClassesTblTyp"));
			map.put("VALLAVIK.PARADIGM_CLASS_TYP", Class.forName("view.ParadigmClassTyp"));
			map.put("VALLAVIK.RESPONSES_TBL_TYP", Class.forName("view.ResponsesTblTyp"));
			map.put("VALLAVIK.RESPONSE_TYP", Class.forName("view.ResponseTyp"));
			map.put("VALLAVIK.STIMULI_TBL_TYP", Class.forName("view.StimuliTblTyp"));
			map.put("VALLAVIK.STIMULUS_TYP", Class.forName("view.StimulusTyp"));
			map.put("VALLAVIK.SUBJECTS_TBL_TYP", Class.forName("view.SubjectsTblTyp"));
			map.put("VALLAVIK.SUBJECT_TYP", Class.forName("view.SubjectTyp"));
			map.put("VALLAVIK.LOCATION_TYP", Class.forName("view.LocationTyp"));

			// If any class name fails to load, the remaining puts and this call are skipped and
			// only the error is reported.
			db.setTypeMap(map);

		} catch (SQLException e) {
			System.err.println("SQLException Error setting Type Map.");
			e.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
			System.err.println("ClassNotFoundException Error setting Type Map.");
			cnfe.printStackTrace();
		}
	}
  /**
   * Prints paper id, experiment id and three coordinates per voxel row, from the VBM database when
   * vbm is set and from the functional database otherwise. The paper range from start and end is
   * not applied here; norm restricts to Normal Mapping contexts and filtered switches to the
   * merged locations view.
   */
  private static void runLocDump() {
    String connString = "";
    String result = "";
    String sql = "";
    // spi is false in this method, so only the five-column query and output branch run.
    boolean spi = false;
    if (vbm) {
      connString = System.getProperty("vallavik.db.vbm", "jdbc:oracle:thin:vbm/PASSWORD@dbhost.example:1521:vbmdb");
    } else {
      connString = System.getProperty("vallavik.db.vallavik", "jdbc:oracle:thin:vallavik/PASSWORD@dbhost.example:1521:vallavik");
    }

    db = new DBConnection();
    db.dbConnect(connString);
    
    sql = "select v.paper_id, v.experiment_id, ";
    // mni selects the mni_x, mni_y and mni_z columns; otherwise the plain x, y and z columns are
    // read.
    if (mni) {
      // MNI coordinates
      sql += "v.mni_x, v.mni_y, v.mni_z ";
    } else {
      // Renvarel coordinates
      sql += "v.x, v.y, v.z ";
    }
    if (spi) {
      sql += ", l.spi_unit, l.spi_value, l.extent ";
    }
		// filtered reads v_merged_all_locations, which must expose the same column names as
		// voxel_tbl.
		if (filtered) {
			sql += " from v_merged_all_locations v";
		} else {
			sql += " from voxel_tbl v";
		}
    // With norm and mni unset the query becomes "select v.paper_id, v.experiment_id, v.x, v.y, v.z
    // from voxel_tbl v, experiment_tbl e, table(e.context_column) ctxt where v.paper_id =
    // e.paper_id and v.experiment_id = e.experiment_id and ctxt.name = 'Normal Mapping'".
    if (norm) {
      if ( !spi ) {
        sql += ", experiment_tbl e, table(e.context_column) ctxt";
      } else {
        sql = ", experiment_tbl e, table(e.location_column) l";
      }
    }
    if (spi) {
      sql += " where e.paper_id = v.paper_id and e.experiment_id = v.experiment_id and l.id = v.loc_id";
    }
    if (norm) {
      if (!spi) {
        sql += " where v.paper_id = e.paper_id and v.experiment_id = e.experiment_id";
      }
      sql += " and ctxt.name = 'Normal Mapping'";
    }
    System.err.println("runLocDump ->" + sql);
    SQLEngine aQuery = new SQLEngine(db.getConnection(), sql);
    aQuery.doQuery();
    // The cast relies on the Oracle driver's result set, which SQLEngine returns for these
    // connections.
    OracleResultSet rs = (OracleResultSet)aQuery.getResultSet();
    try {
      while (rs.next()) {
        if (spi) {
          String spiU = rs.getString(6);
          String spiV = rs.getString(7);
          String extent = rs.getString(8);
          // NULL, empty and the literal text "null" are all printed as "Not Defined.".
          if (spiU == null || spiU.equals("") || spiU.equals("null") ) { spiU = "Not Defined."; }
          if (spiV == null || spiV.equals("") || spiV.equals("null") ) { spiV = "Not Defined."; }
          if (extent == null || extent.equals("") || extent.equals("null") ) { extent = "Not Defined."; }
          System.out.println(
              rs.getInt(1) + "\t" +
              rs.getInt(2) + "\t" +
              rs.getInt(3) + "\t" +
              rs.getInt(4) + "\t" +
              rs.getInt(5) + "\t" +
              spiU + "\t" +
              spiV + "\t" +
              extent );
        } else {
          // Each coordinate is read with getInt, so every output column is an integer.
          System.out.println(
              rs.getInt(1) + "\t" +
              rs.getInt(2) + "\t" +
              rs.getInt(3) + "\t" +
              rs.getInt(4) + "\t" +
              rs.getInt(5) );

        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
  
	/**
	 * For each paper in the exclusive range with a first author and a VBM analysis row, walks its
	 * experiments and gathers the subject total, diagnoses, observed changes, external assessments
	 * and translated coordinates. Each coordinate is passed through LocalPaper to get Renvarel and
	 * MNI forms, and one row is printed per location.
	 */
	private static void runVBMDump() {
		// Unlike the inclusive where clause in main, these bounds are exclusive: with the defaults
		// the first paper considered is 30001.
		String whereSql = "and a.paper_id > " + start + " and a.paper_id < " + end;
    db = new DBConnection();
    db.dbConnect(vbmdb);
    setTypeMap(db.getConnection());
    String singleSql = "select a.paper_id, a.author_name, TO_CHAR(citation_date, 'YYYY'), va.brain_template " +
    		"from authors a, " +
        "citation c, " +
        "vbm_analysis va " + 
        "where a.author_order = 1 " +
    		"and a.paper_id = c.paper_id " +
        "and a.paper_id = va.paper_id " + whereSql;
    
    String expIdSql = "select experiment_id from experiment where paper_id = ?";
    String subjectsSql = "select sum(total_subjects) from subjects s, experiment_subjects es where es.paper_id = ? and es.experiment_id = ? and es.paper_id = s.paper_id and es.subject_id = s.subject_id";
    String diagnosisSql = "select s.diagnosis from subjects s, experiment_subjects es where es.paper_id = ? and es.experiment_id = ? and es.paper_id = s.paper_id and es.subject_id = s.subject_id";
    String experimentSql = "select vbm_observed_changes from experiment where paper_id = ? and experiment_id =  ?";
    String expVbmExtAssessmentsSql = "select external_assessment from EXP_VBM_EXTERNAL_ASSESSMENT where paper_id = ? and experiment_id = ?";
    String locationSql = "select x_translated, y_translated, z_translated from experiment_locations where paper_id = ? and experiment_id = ?";
        
    SQLEngine aQuery = new SQLEngine(db.getConnection(), singleSql);
    aQuery.doQuery();
    ResultSet rs = aQuery.getResultSet();
    try {
      while (rs.next() ) {
        int paper_id = 0;
        String author = "";
        String year = "";
        String bTemplate = "";
        paper_id = rs.getInt(1);
        author = rs.getString(2);
        year = rs.getString(3);
        bTemplate = rs.getString(4);
        // get experiment_id subquery with paper_id
        PreparedStatement idStmt = db.getConnection().prepareStatement(expIdSql);
        idStmt.setInt(1, paper_id);
        ResultSet idrs = idStmt.executeQuery();
        ArrayList<Integer> subjAl = new ArrayList<Integer>();
        // Experiments are read with a prepared statement per paper, and each inner lookup below
        // prepares, runs and closes its own statement per experiment.
        while (idrs.next()) {
          // add total_subjects from subquery with paper_id/experiment_id
          int expId = idrs.getInt(1);
          PreparedStatement subjStmt = db.getConnection().prepareStatement(subjectsSql);
          subjStmt.setInt(1, paper_id);
          subjStmt.setInt(2, expId);
          ResultSet subjrs = subjStmt.executeQuery();
          // The sum query always returns one row, so sum ends up as the experiment's total
          // subjects, or 0 when no subjects match because getInt reads NULL as 0.
          int sum = 0;
          while (subjrs.next()) {
          	sum = subjrs.getInt(1);
          	subjAl.add(sum);
          }
          subjrs.close();
          subjStmt.close();
          String diagnosis = "";
          // get diagnoses for the experiment's subjects
          PreparedStatement diagStmt = db.getConnection().prepareStatement(diagnosisSql);
          diagStmt.setInt(1, paper_id);
          diagStmt.setInt(2, expId);
          ResultSet diagrs = diagStmt.executeQuery();
          while ( diagrs.next() ) {
          	diagnosis = diagnosis + diagrs.getString(1) + "\t";
          }
          // Diagnoses are joined with tabs, so an experiment with two diagnoses spreads them over
          // two output columns and shifts later columns right; the trailing tab is removed here.
          if ( diagnosis.length() > 0 ) {
          	diagnosis = diagnosis.substring(0, diagnosis.length()-1 );
          }
        	diagrs.close();
        	diagStmt.close();
          // get observed changes for the experiment.
          PreparedStatement exStmt = db.getConnection().prepareStatement(experimentSql);
          exStmt.setInt(1, paper_id);
          exStmt.setInt(2, expId);
          ResultSet exrs = exStmt.executeQuery();
          String oc = "";
          while ( exrs.next() ) {
          	oc += exrs.getString(1) + "\t";
          }
          // Observed changes and external assessments use the same tab joining, so their counts
          // also change the number of columns.
          if ( oc.length() > 0 ) {
          	oc = oc.substring(0, oc.length()-1 );
          }
        	exrs.close();
        	exStmt.close();

          PreparedStatement extAssessStmt = db.getConnection().prepareStatement(expVbmExtAssessmentsSql);
          extAssessStmt.setInt(1, paper_id);
          extAssessStmt.setInt(2, expId);
          ResultSet extAssessrs = extAssessStmt.executeQuery();
        	String extAssess = "";
          while ( extAssessrs.next() ) {
          	extAssess += extAssessrs.getString(1) + "\t";
          }
          if ( extAssess.length() > 0 ) {
          	extAssess = extAssess.substring(0, extAssess.length()-1 );
          }
        	extAssessrs.close();
        	extAssessStmt.close();
          // get experiment_locations for paper_id/exp_id
          PreparedStatement locStmt = db.getConnection().prepareStatement(locationSql);
          locStmt.setInt(1, paper_id);
          locStmt.setInt(2, expId);
          ResultSet locrs = locStmt.executeQuery();
          ArrayList<String> locAl = new ArrayList<String>();
          ArrayList<Foci> lal = new ArrayList<Foci>();
          FociList flist = new FociList();
          Foci f = new Foci();
					while(locrs.next()) {
            float locx = locrs.getFloat(1);
            float locy = locrs.getFloat(2);
            float locz = locrs.getFloat(3);
            f = new Foci(locx,locy,locz);
            lal.add(f);
          }  
          locrs.close();
          locStmt.close();
          // All locations go into the FociList as experiment 0, and the paper's brain template is
          // set on the LocalPaper before any coordinate is converted.
          flist.setSize(lal.size());
        	for (int i=0; i<lal.size(); i++) {
        		flist.setFoci(0, i, lal.get(i));
        	}            
          LocalPaper lPaper = new LocalPaper(flist);
          lPaper.paper.s_n = new SpatialNormalization();
          lPaper.paper.s_n.Brain_Used = new String[] {bTemplate};
          // One output row per location of experiment 0, which holds every location just loaded.
          for (int i=0; i<lPaper.paper.experiments[0].locations.length; i++) {
            // get renvarel and MNI
            Foci renvarel = lPaper.getRenvarel(0,i);
            Foci mni = lPaper.getMNI(0,i);
            
            locAl.add(renvarel.getString("\t", 4) + "\t" + mni.getString("\t", 4));

            // Row layout: "author, year", subject total, Renvarel coordinates, MNI coordinates,
            // template name, experiment id, diagnoses, external assessments, observed changes.
            System.out.println(
                author + ", " +
                year + "\t" +
                sum + "" +
                "\t" +
                renvarel.getString("\t", 4) + "\t" + mni.getString("\t", 4) +
                "\t" + bTemplate + "\t" +
                expId + "\t" +
                diagnosis + "\t" + 
                extAssess + "\t" +
                oc
              );
          }         
        }
      }
    } catch(SQLException se) {
      se.printStackTrace();
    }   
  }

  /**
   * Reads experiments from the object table together with their prose description and prints one
   * row per experiment with citation data, diagnoses, condition details, contexts, paradigm
   * classes, behavioral domains and cleaned free text. Nested collections are read with
   * ARRAY.getResultSet, whose rows hold the element index in column 1 and the element in column 2,
   * and every list is gathered into a TreeSet so output values are sorted and de-duplicated.
   */
  private static void runAngieDump() {
    // one tab-separated line per experiment, with full paper metadata
    boolean extra = true;
    // The inner query selects rowids and the outer one filters with IN, so each experiment appears
    // once even though the collection join repeats rows; experiments with an empty
    // paradigm_class_column produce no inner rows and are left out, and the join on p.id needs a
    // prose row for the paper.
    String sql = 	"select e.paper_id, e.experiment_id, " +
    		"e.name, " +
    		"e.citation_info.journal, TO_CHAR(e.citation_info.publishing_date, 'YYYY'), " +
    		"e.citation_info.author_column, e.citation_info.medline, " +
    		"e.subject_column, e.condition_column, e.context_column, " +
    		"e.paradigm_class_column, e.behavioral_domain_column, " + 
    		"translate(e.citation_info.results_synopsis, chr(10), ' '), " +   
        "translate(substr(p.description,1,4000), chr(10), ' ') " +
        "from experiment_tbl e, prose_description_tbl p " +
        "where (e.paper_id = p.id) and e.rowid in (" +
        "select e.rowid from experiment_tbl e, table(e.paradigm_class_column) pc ";

    // Alias c exists only to restrict by context to Normal Mapping.
    if (norm) {
    	// Alias c is added only under norm, which keeps the Normal Mapping condition below valid.
    	sql += ", table(e.context_column) c ";
    }
    
    // "1 = 1" gives the optional activations condition an existing where to attach to with " and".
    sql += norm ? " where c.name = 'Normal Mapping'" : " where 1 = 1";

    if (act) {
			sql += " and e.activations = 'Y'";
		}
    sql += ")";

    db = new DBConnection();
    // This routine opens its connection with openConnection rather than a URL from this class.
    db.openConnection();
    setTypeMap(db.getConnection());
    try {
      if (debug) {
        System.err.println("runRowanDump()-> " + sql);
      }

      OracleStatement stmt = (OracleStatement)db.getConnection().createStatement();
      OracleResultSet r = (OracleResultSet)stmt.executeQuery(sql);
      while (r.next()) {
        String exName = "";
        String journal = "";
        String year = "";
        String firstAuthor = "";
        String diagnosis = "";
        String condition = "";
        String brain  = "";
        String context = "";
        String imaging = "";
        String contrasts = "";
        String paradigm = "";
        String behavioral = "";
        String sModality  = "";
        String sType  = "";
        String rModality  = "";
        String rType  = "";
        String instructions  = "";
        String externalVariable = "";
        String prose = "";
        String conditionName = "";
        String stimDesc = "";
        String respDesc = "";
        String instrDesc = "";
        String synopsis = "";

      	int minSubjTot = 0;

        int p = r.getInt(1);
        int ex = r.getInt(2);

        exName = r.getString(3);
        journal = r.getString(4);
        year = r.getString(5);

        // The first author is the element with author order 1; the loop stops at the first such
        // element.
        ARRAY aARRAY = r.getARRAY(6);
        ResultSet ars = aARRAY.getResultSet();
        while (ars.next()) {
        	AuthorTyp atp = (AuthorTyp)ars.getObject(2);
        	if (atp != null && atp.getAuthorOrder().intValue() == 1) {
        		firstAuthor = atp.getName();
        		break;
        	}
        }
        ars.close();
        String medline  = r.getString(7);
        // A subject group with a NULL diagnosis contributes "none", so an experiment mixing
        // patients and unlabelled groups shows both.
        ARRAY sARRAY = r.getARRAY(8);
        if (sARRAY != null) {
        	ResultSet srs = sARRAY.getResultSet();
        	TreeSet<String> sts = new TreeSet<String>();
        	while (srs.next()) {
        		SubjectTyp stp = (SubjectTyp)srs.getObject(2);
        		if (stp != null) {
        			if (stp.getDiagnosis() != null) {
        				sts.add(stp.getDiagnosis());
        			} else {
        				sts.add("none");
        			}
        		}
        	}
        	srs.close();
          Iterator<String> si = sts.iterator();

        	while (si.hasNext()) {
        		diagnosis += si.next() + ", ";
        	}
          // The > 2 guard only trims when something was added; one entry "ab, " becomes "ab".
          if (diagnosis.length() > 2) {
          	diagnosis = diagnosis.substring(0,diagnosis.length()-2);
          }
        }
        // Every condition adds to shared sets, so each output column is the union over all
        // conditions of the experiment, not per condition.
        ARRAY cARRAY = r.getARRAY(9);
        if (cARRAY != null) {
        	ResultSet crs = cARRAY.getResultSet();
        	TreeSet<String> cndN	= new TreeSet<String>();
        	TreeSet<String> smTS	= new TreeSet<String>();
        	TreeSet<String> stTS	= new TreeSet<String>();
        	TreeSet<String> stD	= new TreeSet<String>();
        	TreeSet<String> rmTS	= new TreeSet<String>();
        	TreeSet<String> rtTS	= new TreeSet<String>();
        	TreeSet<String> rD	= new TreeSet<String>();
        	TreeSet<String> iTS		= new TreeSet<String>();
        	TreeSet<String> iD		= new TreeSet<String>();
        	while(crs.next()) {
        		ConditionTyp ct = (ConditionTyp)crs.getObject(2);
    				cndN.add(ct.getName());
  					StimuliTblTyp sCol = ct.getStimuliColumn();
  					// getArray returns the typed elements of the nested table; a null array means
  					// the condition has no stimuli and is skipped.
  					StimulusTyp[] sTyp = (StimulusTyp[]) sCol.getArray();
  					if (sTyp != null) {
  						for(int s=0; s<sTyp.length; s++) {
  							if (sTyp[s].getModality() != null) {
  								smTS.add(sTyp[s].getModality());
  							}
  							if (sTyp[s].getType() != null) {
  								stTS.add(sTyp[s].getType());
  							}
  							if (sTyp[s].getDescription() != null) {
  								stD.add(sTyp[s].getDescription());
  							}
  						}
  					}
  					ResponsesTblTyp rCol = ct.getResponseColumn();
  					ResponseTyp[] rTyp = (ResponseTyp[])rCol.getArray();
  					if (rTyp != null) {
  						for(int rt=0; rt<rTyp.length; rt++) {
  							if (rTyp[rt].getModality() != null) {
  								rmTS.add(rTyp[rt].getModality());
  							}
  							if (rTyp[rt].getType() != null) {
  								rtTS.add(rTyp[rt].getType());
  							}
  							if (rTyp[rt].getDescription() != null) {
  								rD.add(rTyp[rt].getDescription());
  							}
  						}
  					}					
  					
  					InstructionsTblTyp iCol = ct.getInstructionColumn();
  					InstructionTyp[] iTyp = (InstructionTyp[])iCol.getArray();
  					if (iTyp != null) {
  						for (int it=0; it<iTyp.length; it++) {
  							if (iTyp[it].getInstruction() != null) {
  								iTS.add(iTyp[it].getInstruction());
  							}
  							if (iTyp[it].getDescription() != null) {
  								iD.add(iTyp[it].getDescription());
  							}
  						}
  					}

        	}
        	crs.close();

          // Each set is joined with ", " and the trailing separator cut; the same pattern repeats
          // for all nine condition-derived columns.
          Iterator<String> nIterator = cndN.iterator();
        	while (nIterator.hasNext()) {
        		conditionName += nIterator.next() + ", ";
        	}            	
          if (conditionName.length() > 2) {
          	conditionName = conditionName.substring(0,conditionName.length()-2);
          }

          Iterator<String> smIterator = smTS.iterator();
        	while (smIterator.hasNext()) {
        		sModality += smIterator.next() + ", ";
        	}            	
          if (sModality.length() > 2) {
          	sModality = sModality.substring(0,sModality.length()-2);
          }

          Iterator<String> stIterator = stTS.iterator();
        	while (stIterator.hasNext()) {
        		sType += stIterator.next() + ", ";
        	}            	
          if (sType.length() > 2) {
          	sType = sType.substring(0,sType.length()-2);
          }

          Iterator<String> stDIterator = stD.iterator();
        	while (stDIterator.hasNext()) {
        		stimDesc += stDIterator.next() + ", ";
        	}            	
          if (stimDesc.length() > 2) {
          	stimDesc = stimDesc.substring(0,stimDesc.length()-2);
          }
          
          Iterator<String> rmIterator = rmTS.iterator();
        	while (rmIterator.hasNext()) {
        		rModality += rmIterator.next() + ", ";
        	}            	
          if (rModality.length() > 2) {
          	rModality = rModality.substring(0,rModality.length()-2);
          }

          Iterator<String> rtIterator = rtTS.iterator();
        	while (rtIterator.hasNext()) {
        		rType += rtIterator.next() + ", ";
        	}
          if (rType.length() > 2) {
          	rType = rType.substring(0,rType.length()-2);
          }

          Iterator<String> rDIterator = rD.iterator();
        	while (rDIterator.hasNext()) {
        		respDesc += rDIterator.next() + ", ";
        	}            	
          if (respDesc.length() > 2) {
          	respDesc = respDesc.substring(0,respDesc.length()-2);
          }

          Iterator<String> iIterator = iTS.iterator();
        	while (iIterator.hasNext()) {
        		instructions += iIterator.next() + ", ";
        	}            	
          if (instructions.length() > 2) {
          	instructions = instructions.substring(0,instructions.length()-2);
          }

          Iterator<String> idIterator = iD.iterator();
        	while (idIterator.hasNext()) {
        		instrDesc += idIterator.next() + ", ";
        	}            	
          if (instrDesc.length() > 2) {
          	instrDesc = instrDesc.substring(0,instrDesc.length()-2);
          }        	        	
        }
        
        // Context names are added without a null check, unlike paradigm and domain names.
        TreeSet<String> cTS = new TreeSet<String>();
        ARRAY cxtARRAY = r.getARRAY(10);
        if (cxtARRAY != null) {
        	ResultSet cxtrs = cxtARRAY.getResultSet();
        	while (cxtrs.next() ) {
    				ContextTyp cTyp = (ContextTyp)cxtrs.getObject(2);
    				cTS.add(cTyp.getName());
        	}
        	cxtrs.close();
        	Iterator<String> cxi = cTS.iterator();
        	while (cxi.hasNext()) {
          	context += cxi.next() + ", ";
        	}
          if (context.length() > 2) {
          	context = context.substring(0,context.length()-2);
          }
        }
        TreeSet<String> pcTS	= new TreeSet<String>();
        ARRAY pcARRAY = r.getARRAY(11);
        if (pcARRAY != null) {
        	ResultSet pcrs = pcARRAY.getResultSet();
        	while (pcrs.next() ) {
    				ParadigmClassTyp pcTyp = (ParadigmClassTyp)pcrs.getObject(2);
    				if (pcTyp.getName() != null) {
    					pcTS.add(pcTyp.getName());
    				}
        	}
        	pcrs.close();
        	Iterator<String> pci = pcTS.iterator(); 
        	while (pci.hasNext()) {
        		paradigm += pci.next() + ", ";
        	}
          if (paradigm.length() > 2) {
          	paradigm = paradigm.substring(0,paradigm.length()-2);
          }
        }
        TreeSet<String> bdTS	= new TreeSet<String>();
        ARRAY bdARRAY = r.getARRAY(12);
        if (bdARRAY != null) {
        	ResultSet bdrs = bdARRAY.getResultSet();
        	while (bdrs.next() ) {
    				BehavioralDomainTyp bdTyp = (BehavioralDomainTyp)bdrs.getObject(2);
    				if (bdTyp.getName() != null) {
    					// Domain names starting with "Pharm" are dropped, so an experiment with
    					// only such domains prints an empty behavioral column.
    					if (!bdTyp.getName().startsWith("Pharm")) { bdTS.add(bdTyp.getName()); }
    				}
        	}
        	bdrs.close();
        	Iterator<String> bd = bdTS.iterator();
        	while (bd.hasNext()) {
          	String tmp = bd.next();
          	behavioral += tmp + ", ";
        	}
          if (behavioral.length() > 2) {
          	behavioral = behavioral.substring(0,behavioral.length()-2);
          }
        }

        // column 14 is the prose description, column 13 the results synopsis
        String proseText = r.getString(14);
        // A missing prose description or results synopsis prints as empty.
        prose = (proseText != null) ? removeTabs(proseText) : "";
        // removeTabs keeps the free text on one line and inside one column.
        String synText = r.getString(13);
        synopsis = (synText != null) ? removeTabs(synText) : "";

      	// Column order here differs from the other dumps: ids, year, first author, journal,
      	// medline, prose, diagnoses, condition names, stimulus modality, type and description,
      	// response modality, type and description, instructions and their descriptions, experiment
      	// name, contexts, paradigms, domains, synopsis.
      	String prefix =
      		p + "\t" +
      		ex + "\t" +
      		year + "\t" +
      		firstAuthor + "\t" +
      		journal + "\t" +
      		medline + "\t" +
      		prose + "\t" +
      		diagnosis + "\t" +
      		conditionName + "\t" +
      		sModality + "\t" +
      		sType + "\t" + 
      		stimDesc + "\t" + 
      		rModality + "\t" +
      		rType + "\t" +
      		respDesc + "\t" +
      		instructions + "\t" +
      		instrDesc + "\t" +
      		exName + "\t" +
      		context + "\t" +
      		paradigm + "\t" + 
      		behavioral + "\t" +
      		synopsis;

        System.out.println(prefix);
        
      }
    } catch(SQLException se) {
      se.printStackTrace();
    }   
  }     
  /**
   * Replaces tabs and newlines with single spaces so free text cannot split a row: "a\tb\nc"
   * becomes "a b c"; carriage returns are left as they are.
   */
  private static String removeTabs(String p) {
    String s = p.replaceAll("\t", " ");
    String r = s.replaceAll("\n", " ");
  	return r;
  }
  
	/**
	 * Three reports share this entry: with vbm and filtered it prints the curated export table;
	 * with vbm only it joins experiments, citations, contexts and first authors in the VBM
	 * database; otherwise it reads the functional object table and maps diagnoses to ICD codes.
	 * icd is created first because the second and third branches use it.
	 */
	private static void runMickDump() {
		String sql = "";
  	String eSql = "";
  	String cSql = "";
  	String sSql = "";
  	icd = new ICDCodeLookup(true);

    if (vbm && filtered) {
      db = new DBConnection();
      db.dbConnect(vbmdb);
      
      // Rows whose action_id is 1 are excluded; rows with a NULL action_id are also excluded,
      // since the comparison is not true for NULL in SQL.
      String filteredSql = "SELECT distinct paper_id, new_exp_id, citation_date, first_author, journal, medline, observed_changes, contrasts, contexts, diagnoses, icds, min_total_subjects " +
      		"FROM curated_export " +
      		"where action_id != 1";
      SQLEngine aQuery = new SQLEngine(db.getConnection(), filteredSql);
      aQuery.doQuery();
      ResultSet rs = aQuery.getResultSet();
      try {
        while (rs.next()) {
          // This local hides the static icd field within the loop; a missing or literal "null"
          // code list prints as "Normals".
          String icd = rs.getString("ICDS");
        	if (icd == null || icd.equals("null")) {
        		icd = "Normals";
        	}
          
          // A NULL or "null" medline number prints as an empty column.
          String mline = rs.getString("MEDLINE");
          if (mline == null || mline.equals("null")) { mline = ""; }
          System.out.println( rs.getInt("PAPER_ID") + "\t" + 
              rs.getInt("NEW_EXP_ID") + "\t" + 
              rs.getString("CITATION_DATE") + "\t" + 
              rs.getString("FIRST_AUTHOR") + "\t" + 
              rs.getString("JOURNAL") + "\t" + 
              mline + "\t" + 
              rs.getString("OBSERVED_CHANGES") + "\t" + 
              rs.getString("CONTRASTS") + "\t" + 
              rs.getString("CONTEXTS") + "\t" + 
              rs.getString("DIAGNOSES") + "\t" + 
              icd + "\t" + 
              rs.getInt("MIN_TOTAL_SUBJECTS") );
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (vbm && !filtered) {
  		// Joining experiment_context repeats an experiment once per context, and distinct
  		// collapses the repeats because no context column is selected.
  		eSql = "select distinct e.paper_id, e.experiment_id, " +
    		"c.journal, a.author_name, TO_CHAR(c.citation_date, 'YYYY'), c.medline_num, " +
    		"e.name, e.vbm_observed_changes, e.contrast " +
  			"from experiment e, " +
    		"citation c, " +
    		"experiment_context ct, " +
    		"authors a " +
    		"where e.paper_id = c.paper_id " +
    		"and e.paper_id = ct.paper_id " +
    		"and e.experiment_id = ct.experiment_id " +
    		"and e.paper_id = a.paper_id " +
    		"and a.author_order = 1";
  		// disease keeps experiments that have a 'Disease Effects' context among others; the
  		// printed context list still shows all of them because getContext queries separately.
  		if (disease) {
  			eSql += " and ct.context = 'Disease Effects'";
  		}
  		if (gray) {
  			eSql += " and e.contrast = 'Gray Matter'";
  		}
  		System.err.println("runBlakeDump -> " + eSql);
  		
	    db = new DBConnection();
	    db.dbConnect(vbmdb);
	    
	    SQLEngine aQuery = new SQLEngine(db.getConnection(), eSql);
	    aQuery.doQuery();
	    ResultSet rs = aQuery.getResultSet();
	    try {    
	    	while (rs.next()) {
	    		int paper_id = rs.getInt(1);
	    		int exp_id		 = rs.getInt(2);
	    		String journal = rs.getString(3);
	    		String author  = rs.getString(4);
	    		String year	 = rs.getString(5);
	    		String medline = rs.getString(6);
	    		String expName = rs.getString(7);
	    		String changes = rs.getString(8);
	    		String contrast = rs.getString(9);
	    		
	    		// getContext and getNewSubject each open and close their own VBM connection per
	    		// experiment.
	    		String context = getContext(paper_id, exp_id);
	    		String subject = getNewSubject(paper_id, exp_id);
	    		
	    		String paperExp = "";
	    		
    	  	// This local is always true, so the second layout, which includes author and journal,
    	  	// is the one printed.
    	  	boolean simon = true;
	        if (!simon) {
	        	paperExp = paper_id + "\t" + exp_id + "\t" + year + "\t" + medline + "\t" + expName + "\t" + changes + "\t" + contrast + "\t" + context + "\t" + subject;
		      } else {
		      	paperExp = paper_id + "\t" + exp_id + "\t" + year + "\t" + author + "\t" + journal + "\t" + medline + "\t" + changes + "\t" + contrast + "\t" + context + "\t" + subject;		      	
	      	}
	      	System.out.println(paperExp);
	      }
	    } catch (SQLException sqle) {
	    	sqle.printStackTrace();
	    }
  	} else {
	  	// This branch reads the functional object table and does not use the paper range in where;
	  	// only norm, act and sort shape the query.
	  	sql =		"select e.paper_id, " +
	                "e.experiment_id, " +
	                "e.name, " +
	                "e.citation_info.journal, TO_CHAR(e.citation_info.publishing_date, 'YYYY'), " +
	                "e.citation_info.author_column, e.citation_info.medline, " +
	                "e.subject_column, e.condition_column, e.context_column, " +
	                "e.paradigm_class_column, e.behavioral_domain_column, " + 
	                "e.activations " +
	                "from experiment_tbl e where e.rowid in (";
	
	  	sql += "select e.rowid from experiment_tbl e";
	
	    if (norm) {
	    	sql += ", table(e.context_column) c";
	    }
	
	    // With norm and act the inner query becomes "select e.rowid from experiment_tbl e,
	    // table(e.context_column) c where c.name = 'Normal Mapping' AND e.activations = 'Y'"; with
	    // neither, no where is added and every experiment is selected.
	    if (norm || act) {
	    	sql += " where ";
	    }
	    if (norm) {
	      sql += "c.name = 'Normal Mapping' ";
	    }
	    if (norm && act) {
	      sql += "AND ";
	    }
	    if (act) {
				sql += "e.activations = 'Y'";
			}
	
	    sql += ")";
	
	    // Sorting is applied to the outer query, so order is by paper then experiment over the
	    // deduplicated rows.
	    if (sort) {
	      sql += " order by e.paper_id, e.experiment_id";
	    }
	    
	    db = new DBConnection();
	    db.openConnection();
	    setTypeMap(db.getConnection());
	    try {
	      if (debug) {
	        System.err.println("runBlakeDump()-> " + sql);
	      }
	      OracleStatement stmt = (OracleStatement)db.getConnection().createStatement();
	      OracleResultSet r = (OracleResultSet)stmt.executeQuery(sql);
	      while (r.next()) {
	        String exName = "";
	        String journal = "";
	        String year = "";
	        String firstAuthor = "";
	        String diagnosis = "";
	        String condition = "";
	        String brain  = "";
	        String context = "";
	        String imaging = "";
	        String contrasts = "";
	        String paradigm = "";
	        String behavioral = "";
	        String sModality  = "";
	        String sType  = "";
	        String rModality  = "";
	        String rType  = "";
	        String instructions  = "";
	        String externalVariable = "";
	        String prose = "";
	
	        String icds = "";
	
	      	int minSubjTot = 0;
	
	        int p = r.getInt(1);
	        int ex = r.getInt(2);
	
	        exName = r.getString(3);
	        journal = r.getString(4);
	        year = r.getString(5);
	
	        // Same first-author scan as runAngieDump: the first element with author order 1 wins.
	        ARRAY aARRAY = r.getARRAY(6);
	        ResultSet ars = aARRAY.getResultSet();
	        while (ars.next()) {
	        	AuthorTyp atp = (AuthorTyp)ars.getObject(2);
	        	if (atp != null && atp.getAuthorOrder().intValue() == 1) {
	        		firstAuthor = atp.getName();
	        		break;
	        	}
	        }
	        ars.close();
	        String medline  = r.getString(7);
	        ARRAY sARRAY = r.getARRAY(8);
	        if (sARRAY != null) {
	        	ResultSet srs = sARRAY.getResultSet();
	        	TreeSet<String> sts = new TreeSet<String>();
	        	while (srs.next()) {
	        		SubjectTyp stp = (SubjectTyp)srs.getObject(2);
	        		if (stp != null) {
	        			String tmpD = stp.getDiagnosis();
	            	// A diagnosis with a comma is split into the text before the first comma and
	            	// the text two characters past it: "Depression, Anxiety" gives "Depression"
	            	// and "Anxiety", "A, B, C" gives "A" and "B, C", and "A,B" gives "A" and an
	            	// empty string.
	            	if (tmpD != null && tmpD.contains(",")) {
	            		String firstD = tmpD.substring(0, tmpD.indexOf(","));
	            		String secondD = tmpD.substring(tmpD.indexOf(",") + 2);
	            		sts.add(firstD);
	            		sts.add(secondD);
	            	} else if (tmpD != null && !tmpD.contains(",")) {
	            		sts.add(tmpD);	            		
	            	} else {
	            		sts.add("none");
	            	}             	

	        			// 0 marks "no total yet", so totals 12, 8, 15 give 8, and a leading group
	        			// with total 0 is replaced by the next group's total.
	        			int totSubj = stp.getTotal().intValue(); 
	        			if (minSubjTot == 0) {
	        				minSubjTot = totSubj;
	        			} else {
	        				if (totSubj < minSubjTot) {
	        					minSubjTot = totSubj;
	        				}
	        			}
	        		}
	        	}
	        	srs.close();
	          Iterator<String> si = sts.iterator();

	          icds = "";	          
	        	while (si.hasNext()) {
	        		String d = si.next();
	        		String isc = "";
	        		// Codes follow the sorted diagnoses: a known diagnosis adds its lookup codes,
	        		// "Normals" passes through as itself, and any other adds "Not Defined".
	        		if (icd.containsDiagnosis(d)) {
	        			isc = icd.getCodes(d);
	        			icds += isc + ", ";
	        		} else {
	        			if (d.equals("Normals")) {
	        				icds += d + ", ";
	        			} else {
	        				icds += "Not Defined, ";
	        			}
	        		}
	        		diagnosis += d + ", ";
	        	}
	          if (diagnosis.length() > 2) {
	          	diagnosis = diagnosis.substring(0,diagnosis.length()-2);
	          }
	          if (icds.length() > 2) {
	          	icds = icds.substring(0,icds.length()-2);
	          }
	          // Removes stray separators left by empty code strings: diagnoses A and B with codes
	          // "" and "X" build ", X, ", which is cut to ", X" and then to "X".
	          icds = icds.trim();
	          if (icds.equals(",") || icds.equals(" , ")) { icds = ""; }
	          if (icds.startsWith(", ")) { icds = icds.substring(2); }
	          if (icds.endsWith(",")) { icds = icds.substring(0,icds.length()-1); }
	        }
	        ARRAY cARRAY = r.getARRAY(9);
	        if (cARRAY != null) {
	        	ResultSet crs = cARRAY.getResultSet();
	        	TreeSet<String> smTS	= new TreeSet<String>();
	        	TreeSet<String> stTS	= new TreeSet<String>();
	        	TreeSet<String> rmTS	= new TreeSet<String>();
	        	TreeSet<String> rtTS	= new TreeSet<String>();
	        	TreeSet<String> iTS		= new TreeSet<String>();
	        	while(crs.next()) {
	        		ConditionTyp ct = (ConditionTyp)crs.getObject(2);
	  					StimuliTblTyp sCol = ct.getStimuliColumn();
	  					StimulusTyp[] sTyp = (StimulusTyp[]) sCol.getArray();
	  					// Unlike runAngieDump, a stimulus type is recorded only when its modality
	  					// is present, and no descriptions are collected.
	  					for(int s=0; s<sTyp.length; s++) {
	  						if (sTyp[s].getModality() != null) {
	  							smTS.add(sTyp[s].getModality());
	  							if (sTyp[s].getType() != null) { stTS.add(sTyp[s].getType()); }
	  						}
	  					}
	  					ResponsesTblTyp rCol = ct.getResponseColumn();
	  					ResponseTyp[] rTyp = (ResponseTyp[])rCol.getArray();
	  					for(int rt=0; rt<rTyp.length; rt++) {
	  						// Response type is recorded only together with a non-null modality.
	  						if (rTyp[rt].getModality() != null) {
	  							rmTS.add(rTyp[rt].getModality());
	  							rtTS.add(rTyp[rt].getType());
	  						}
	  					}					
	  					InstructionsTblTyp iCol = ct.getInstructionColumn();
	  					InstructionTyp[] iTyp = (InstructionTyp[])iCol.getArray();
	  					for (int it=0; it<iTyp.length; it++) {
	  						if (iTyp[it].getInstruction() != null) {
	  							iTS.add(iTyp[it].getInstruction());
	  						}
	  					}
	        	}
	        	crs.close();
	
	          Iterator<String> smIterator = smTS.iterator();
	        	while (smIterator.hasNext()) {
	        		sModality += smIterator.next() + ", ";
	        	}            	
	          if (sModality.length() > 2) {
	          	sModality = sModality.substring(0,sModality.length()-2);
	          }
	
	          Iterator<String> stIterator = stTS.iterator();
	        	while (stIterator.hasNext()) {
	        		sType += stIterator.next() + ", ";
	        	}            	
	          if (sType.length() > 2) {
	          	sType = sType.substring(0,sType.length()-2);
	          }
	
	          Iterator<String> rmIterator = rmTS.iterator();
	        	while (rmIterator.hasNext()) {
	        		rModality += rmIterator.next() + ", ";
	        	}            	
	          if (rModality.length() > 2) {
	          	rModality = rModality.substring(0,rModality.length()-2);
	          }
	
	          Iterator<String> rtIterator = rtTS.iterator();
	        	while (rtIterator.hasNext()) {
	        		rType += rtIterator.next() + ", ";
	        	}
	          if (rType.length() > 2) {
	          	rType = rType.substring(0,rType.length()-2);
	          }
	
	          Iterator<String> iIterator = iTS.iterator();
	        	while (iIterator.hasNext()) {
	        		instructions += iIterator.next() + ", ";
	        	}            	
	          if (instructions.length() > 2) {
	          	instructions = instructions.substring(0,instructions.length()-2);
	          }
	
	        }
	        
	        // Contexts, paradigm classes and domains are gathered as in runAngieDump, including
	        // the "Pharm" exclusion.
	        TreeSet<String> cTS = new TreeSet<String>();
	        ARRAY cxtARRAY = r.getARRAY(10);
	        if (cxtARRAY != null) {
	        	ResultSet cxtrs = cxtARRAY.getResultSet();
	        	while (cxtrs.next() ) {
	    				ContextTyp cTyp = (ContextTyp)cxtrs.getObject(2);
	    				cTS.add(cTyp.getName());
	        	}
	        	cxtrs.close();
	        	Iterator<String> cxi = cTS.iterator();
	        	while (cxi.hasNext()) {
	          	context += cxi.next() + ", ";
	        	}
	          if (context.length() > 2) {
	          	context = context.substring(0,context.length()-2);
	          }
	        }
	        TreeSet<String> pcTS	= new TreeSet<String>();
	        ARRAY pcARRAY = r.getARRAY(11);
	        if (pcARRAY != null) {
	        	ResultSet pcrs = pcARRAY.getResultSet();
	        	while (pcrs.next() ) {
	    				ParadigmClassTyp pcTyp = (ParadigmClassTyp)pcrs.getObject(2);
	    				if (pcTyp.getName() != null) {
	    					pcTS.add(pcTyp.getName());
	    				}
	        	}
	        	pcrs.close();
	        	Iterator<String> pci = pcTS.iterator(); 
	        	while (pci.hasNext()) {
	        		paradigm += pci.next() + ", ";
	        	}
	          if (paradigm.length() > 2) {
	          	paradigm = paradigm.substring(0,paradigm.length()-2);
	          }
	        }
	        TreeSet<String> bdTS	= new TreeSet<String>();
	        ARRAY bdARRAY = r.getARRAY(12);
	        if (bdARRAY != null) {
	        	ResultSet bdrs = bdARRAY.getResultSet();
	        	while (bdrs.next() ) {
	    				BehavioralDomainTyp bdTyp = (BehavioralDomainTyp)bdrs.getObject(2);
	    				if (bdTyp.getName() != null) {
	    					if (!bdTyp.getName().startsWith("Pharm")) { bdTS.add(bdTyp.getName()); }
	    				}
	        	}
	        	bdrs.close();
	        	Iterator<String> bd = bdTS.iterator();
	        	while (bd.hasNext()) {
	          	String tmp = bd.next();
	          	behavioral += tmp + ", ";
	        	}
	          if (behavioral.length() > 2) {
	          	behavioral = behavioral.substring(0,behavioral.length()-2);
	          }
	        }
	
	  			prose = r.getString(13);
	
	        // Read by column label; the name must match the alias in the SQL above.
	        String activations = r.getString("ACTIVATIONS");
	        // Ends with the activations flag and the minimum subject total taken over the
	        // experiment's subject groups.
	        String prefix =
	        	p + "\t" +
	        	ex + "\t" +
	        	exName + "\t" +
	        	journal + "\t" +
	        	year + "\t" +
	        	firstAuthor + "\t" +
	        	medline + "\t" +
	        	diagnosis + "\t" +
	        	icds + "\t" + 
	        	sModality + "\t" +
	        	sType + "\t" + 
	        	rModality + "\t" +
	        	rType + "\t" +
	        	instructions + "\t" +
	        	context + "\t" +
	        	paradigm + "\t" + 
	        	behavioral + "\t" +
	        	activations + "\t" +
	        	minSubjTot;
	
	        System.out.println(prefix);
	        
	      }
	    } catch(SQLException se) {
	      se.printStackTrace();
	    }
  	}
	}

  /**
   * Returns "diagnoses TAB ICD codes TAB minimum total" for one experiment, or for the whole paper
   * when exp_id is negative. It opens and closes its own VBM connection per call. With no rows it
   * returns two empty fields and -1; rows (Normals, 12) and (X, 8) give "Normals, X", then
   * "Normals" followed by X's codes or "Not Defined", then 8.
   */
  private static String getSubject(int paper_id, int exp_id) {
  	String eSql = "select s.diagnosis, s.total_subjects from subjects s, experiment_subjects es " +
    		"where es.subject_id = s.subject_id and es.paper_id = " + paper_id + " " +
			"and es.experiment_id = " + exp_id + " " +
			"and es.subject_id = s.subject_id and s.paper_id = es.paper_id";
  	String s = "";

    // The connection is private to this call and closed at the end, independent of the shared db
    // field.
    DBConnection dbc = new DBConnection();
    dbc.dbConnect(vbmdb);

    // capture data at the paper-level
    if (exp_id < 0) {
    	// The paper-level query reads every subject group of the paper, without the
    	// experiment_subjects link.
    	eSql = "select s.diagnosis, s.total_subjects from subjects s where s.paper_id = " + paper_id;
    }

    
    SQLEngine aQuery = new SQLEngine(dbc.getConnection(), eSql);
    aQuery.doQuery();
    ResultSet rs = aQuery.getResultSet();
    TreeSet<String> dts = new TreeSet<String>();
    // -1 marks "no row yet", so unlike the 0 sentinel in the dump routines a total of 0 can become
    // the minimum.
    int minTot = -1;
    String diag = "";
    try {
			while (rs.next()) {
				String dg = rs.getString(1);
				if (dg != null) { dts.add(dg); }
				int tmp = rs.getInt(2);
				if (minTot == -1 || tmp < minTot) {
					minTot = tmp;
				}
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

    // Diagnoses come from a TreeSet, so the diagnosis and code columns are sorted by diagnosis
    // name and de-duplicated.
    Iterator<String> di = dts.iterator();
    String icds = "";
    while (di.hasNext()) {
    	String tmp = di.next();
    	diag += tmp + ", ";

    	
    	if (icd.containsDiagnosis(tmp)) {
    		icds += icd.getCodes(tmp) + ", ";
    	} else {
    		if (tmp.equals("Normals")) {
        	icds += tmp + ", ";
    		} else {
    			icds += "Not Defined, ";
    		}
    	}
    }
    if (!diag.equals("")) {
    	diag = diag.substring(0, diag.length()-2);
    }
    // Both lists end in ", " when non-empty, so cutting two characters removes only the final
    // separator.
    if (!icds.equals("")) {
    	icds = icds.substring(0, icds.length()-2);
    }
    
		aQuery.closeStatement();
		dbc.closeConnection();

    return diag + "\t" + icds + "\t" + minTot;
  }

  /**
   * Same contract as getSubject, but at experiment level the diagnoses come from
   * subject_diagnoses, so a subject group can contribute several diagnoses; the paper-level query
   * still reads the subjects table.
   */
  private static String getNewSubject(int paper_id, int exp_id) {
  	// A group with two diagnosis rows appears twice in the results, which repeats its total but
  	// leaves the minimum unchanged.
  	String eSql = "select sd.diagnosis, s.total_subjects from subjects s, subject_diagnoses sd, experiment_subjects es " +
    		"where es.subject_id = s.subject_id and sd.subject_id = es.subject_id and es.paper_id = " + paper_id + " " +
			"and es.experiment_id = " + exp_id + " " +
			"and es.subject_id = s.subject_id and s.paper_id = es.paper_id and sd.paper_id = es.paper_id";
  	String s = "";

    DBConnection dbc = new DBConnection();
    dbc.dbConnect(vbmdb);

    // capture data at the paper-level
    if (exp_id < 0) {
    	eSql = "select s.diagnosis, s.total_subjects from subjects s where s.paper_id = " + paper_id;
    }

    
    SQLEngine aQuery = new SQLEngine(dbc.getConnection(), eSql);
    aQuery.doQuery();
    ResultSet rs = aQuery.getResultSet();
    TreeSet<String> dts = new TreeSet<String>();
    TreeSet<String> sds = new TreeSet<String>();
    int minTot = -1;
    String diag = "";
    try {
			while (rs.next()) {
				String dg = rs.getString(1);
				if (dg != null) { dts.add(dg); }
				int tmp = rs.getInt(2);
				if (minTot == -1 || tmp < minTot) {
					minTot = tmp;
				}
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

    Iterator<String> di = dts.iterator();
    String icds = "";
    while (di.hasNext()) {
    	String tmp = di.next();
    	diag += tmp + ", ";

    	
    	// Requires icd to be set, as runMickDump does before calling this.
    	if (icd.containsDiagnosis(tmp)) {
    		icds += icd.getCodes(tmp) + ", ";
    	} else {
    		if (tmp.equals("Normals")) {
        	icds += tmp + ", ";
    		} else {
    			icds += "Not Defined, ";
    		}
    	}
    }
    if (!diag.equals("")) {
    	diag = diag.substring(0, diag.length()-2);
    }
    if (!icds.equals("")) {
    	icds = icds.substring(0, icds.length()-2);
    }
    
		aQuery.closeStatement();
		dbc.closeConnection();
    return diag + "\t" + icds + "\t" + minTot;
  }

	/**
	 * Returns an experiment's contexts joined with ", " in database order, or the paper's distinct
	 * contexts when exp_id is negative; "" when there are none. Each call opens and closes its own
	 * VBM connection.
	 */
	private static String getContext(int paper_id, int exp_id) {
    DBConnection dbc = new DBConnection();
    dbc.dbConnect(vbmdb);
    // Values are concatenated into the SQL, so both ids must be plain ints as they are here.
    String cSql = "select context from experiment_context where paper_id = " + paper_id + " and experiment_id = " + exp_id;
    // capture data at the paper-level
    if (exp_id < 0) {
    	cSql = "select distinct context from experiment_context where paper_id = " + paper_id;
    }
    String c = "";
    SQLEngine aQuery = new SQLEngine(dbc.getConnection(), cSql);
    aQuery.doQuery();
    ResultSet rs = aQuery.getResultSet();
    try {
			while (rs.next()) {
				c += rs.getString(1) + ", ";
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

			aQuery.closeStatement();
			dbc.closeConnection();
	    // The trailing ", " is cut only after the statement and connection are closed; the order
	    // does not affect the result.
	    if (!c.equals("")) {
	    	c = c.substring(0, c.length()-2);
	    }
			return c;
	}

  /**
   * Main functional dump: selects experiments through the shared where clause, then for each one
   * builds sorted lists of diagnoses, condition details, external variables, contexts, contrasts,
   * paradigm classes and domains, substituting "Not Defined." for missing values. It prints a full
   * or short row per experiment, or one row per voxel when simon is set, and with jess it skips
   * experiments outside the Attention domain.
   */
  private static void runVallaVikDump() {
    String sql =  "select e.paper_id, " +
                  "e.experiment_id, " +
                  "e.citation_info.journal, TO_CHAR(e.citation_info.publishing_date, 'YYYY'), " +
                  "e.citation_info.author_column," + 
                  "e.subject_column, e.condition_column, e.brain_template.name, " +
                  "e.context_column, e.imaging.modality, " +
                  "e.contrasts, e.paradigm_class_column, e.behavioral_domain_column, " +
                  "e.activations, e.low_level_control, e.location_column " +
                  "from experiment_tbl e where e.rowid in (";
    
    // The inner query picks distinct rowids so each experiment appears once; with norm the context
    // collection joins under alias c, which the Normal Mapping condition in where refers to.
    sql += " select distinct e.rowid from experiment_tbl e";
    
    // Without norm or act the inner query reads " select distinct e.rowid from experiment_tbl e
    // where   (e.paper_id>=30000 AND e.paper_id<=60100180))" using the default range.
    if (norm) {
      sql += ", table(e.context_column) c where ";
    } else {
      sql += " where ";
    }
        
    // add decides whether a row prints outside voxel mode; it starts true and stays true unless
    // jess resets it for every row.
    boolean add = true;
    String bdomain = "";    
    
    sql += " " + where;
    sql += ")";

    if (sort) {
      sql += " order by e.paper_id, e.experiment_id";
    }
    
    db = new DBConnection();
    // connectToVallaVik picks the database itself; setTypeMap must follow before the object
    // columns are read.
    db.connectToVallaVik();

    setTypeMap(db.getConnection());

    try {
      if (debug) {
        System.err.println("runVallaVikDump()-> " + sql);
      }

      OracleStatement stmt = (OracleStatement)db.getConnection().createStatement();
      
      OracleResultSet r = (OracleResultSet)stmt.executeQuery(sql);

      while (r.next()) {

        String first_author = "";
        String journal = "";
        String year = "";
        String diagnosis = "";
        String condition = "";
        String brain  = "";
        String context = "";
        String imaging = "";
        String contrasts = "";
        String paradigm = "";
        String behavioral = "";
        String sModality  = "";
        String sType  = "";
        String rModality  = "";
        String rType  = "";
        String instructions  = "";
        String externalVariable = "";
      	int minSubjTot = 0;
        
        // With jess, each row starts unprinted and is released only by a matching domain name
        // further down.
        if (jess) {
          add = false;
          bdomain = "Attention";
        }
        
        int p = r.getInt(1);
        int ex = r.getInt(2);
        
        journal = r.getString(3);
        year = r.getString(4);
        
        ARRAY aARRAY = r.getARRAY(5);
        if (aARRAY != null) {
      		ResultSet ars = aARRAY.getResultSet();
      		while (ars.next()) {
      			AuthorTyp atp = (AuthorTyp)ars.getObject(2);
      			if (atp != null) {
      				// The scan does not stop at a match, so if several elements have author order
      				// 1 the last one is used.
      				int order = atp.getAuthorOrder().intValue();
      				if (order == 1) {
      					first_author = atp.getName();
      				}
        		}
      		}
      		ars.close();
        }

        ARRAY sARRAY = r.getARRAY(6);
        if (sARRAY != null) {
        	ResultSet srs = sARRAY.getResultSet();
        	TreeSet<String> sts = new TreeSet<String>();
        	while (srs.next()) {
        		SubjectTyp stp = (SubjectTyp)srs.getObject(2);
        		if (stp != null) {
    					if (stp.getDiagnosis() != null) {
    						sts.add(stp.getDiagnosis());
    					} else {
    						sts.add("none");
    					}
        			// Minimum subject total with 0 as the unset marker, as in runMickDump: totals
        			// 20, 14 give 14.
        			int totSubj = stp.getTotal().intValue(); 
        			if (minSubjTot == 0) {
        				minSubjTot = totSubj;
        			} else {
        				if (totSubj < minSubjTot) {
        					minSubjTot = totSubj;
        				}
        			}
        		}
        	}
        	Iterator<String> si = sts.iterator();
        	while (si.hasNext()) {
        		diagnosis += si.next() + ", ";
        	}
	        if (diagnosis.length() > 2) {
	        	diagnosis = diagnosis.substring(0,diagnosis.length()-2);
	        }
	        srs.close();
        }
        ARRAY cARRAY = r.getARRAY(7);
        if (cARRAY != null) {
        	ResultSet crs = cARRAY.getResultSet();
        	TreeSet<String> smTS	= new TreeSet<String>();
        	TreeSet<String> stTS	= new TreeSet<String>();
        	TreeSet<String> rmTS	= new TreeSet<String>();
        	TreeSet<String> rtTS	= new TreeSet<String>();
        	TreeSet<String> iTS		= new TreeSet<String>();
        	TreeSet<String> evTS   = new TreeSet<String>();
        	while(crs.next()) {
        		ConditionTyp ct = (ConditionTyp)crs.getObject(2);
  					StimuliTblTyp sCol = ct.getStimuliColumn();
  					StimulusTyp[] sTyp = (StimulusTyp[]) sCol.getArray();
  					// A stimulus without modality adds "Not Defined." to both modality and type;
  					// one with modality but no type adds "Not Defined." only to type.
  					for(int s=0; s<sTyp.length; s++) {
  						if (sTyp[s].getModality() != null) {
  							smTS.add(sTyp[s].getModality());
  							stTS.add(sTyp[s].getType() != null ? sTyp[s].getType() : "Not Defined.");
  						} else {
  							stTS.add("Not Defined.");
  							smTS.add("Not Defined.");
  						}
  					}
  					ResponsesTblTyp rCol = ct.getResponseColumn();
  					ResponseTyp[] rTyp = (ResponseTyp[])rCol.getArray();
  					// Responses, instructions and external variables follow the same "Not
  					// Defined." substitution for missing names.
  					for(int rt=0; rt<rTyp.length; rt++) {
  						if (rTyp[rt].getModality() != null) {
  							rmTS.add(rTyp[rt].getModality());
  							rtTS.add(rTyp[rt].getType());
  						} else {
  							rmTS.add("Not Defined.");
  							rtTS.add("Not Defined.");
  						}
  					}					
  					InstructionsTblTyp iCol = ct.getInstructionColumn();
  					InstructionTyp[] iTyp = (InstructionTyp[])iCol.getArray();
  					for (int it=0; it<iTyp.length; it++) {
  						if (iTyp[it].getInstruction() != null) {
  							iTS.add(iTyp[it].getInstruction());
  						} else {
  							iTS.add("Not Defined.");
  						}
  					}
  					// External variables are collected only in this dump and printed after
  					// instructions.
  					ExternalVariablesTblTyp evCol = ct.getExternalVariableColumn();
  					ExternalVariableTyp[] evTyp = (ExternalVariableTyp[])evCol.getArray();
  					for (int e=0; e<evTyp.length; e++) {
  						if (evTyp[e].getName() != null) {
  							evTS.add(evTyp[e].getName());
  						} else {
  							evTS.add("Not Defined.");
  						}
  					}
        	}
          Iterator<String> smIterator = smTS.iterator();
        	while (smIterator.hasNext()) {
        		sModality += smIterator.next() + ", ";
        	}
          if (sModality.length() > 2) {
          	sModality = sModality.substring(0,sModality.length()-2);
          }

          Iterator<String> stIterator = stTS.iterator();
        	while (stIterator.hasNext()) {
        		sType += stIterator.next() + ", ";
        	}
          if (sType.length() > 2) {
          	sType = sType.substring(0,sType.length()-2);
          }

          Iterator<String> rmIterator = rmTS.iterator();
        	while (rmIterator.hasNext()) {
        		rModality += rmIterator.next() + ", ";
        	}            	
          if (rModality.length() > 2) {
          	rModality = rModality.substring(0,rModality.length()-2);
          }

          Iterator<String> rtIterator = rtTS.iterator();
        	while (rtIterator.hasNext()) {
        		rType += rtIterator.next() + ", ";
        	}
          if (rType.length() > 2) {
          	rType = rType.substring(0,rType.length()-2);
          }

          Iterator<String> iIterator = iTS.iterator();
        	while (iIterator.hasNext()) {
        		instructions += iIterator.next() + ", ";
        	}            	
          if (instructions.length() > 2) {
          	instructions = instructions.substring(0,instructions.length()-2);
          }

          Iterator<String> evIterator = evTS.iterator();
        	while (evIterator.hasNext()) {
        		externalVariable += evIterator.next() + ", ";
        	}
          if (externalVariable.length() > 2) {
          	externalVariable = externalVariable.substring(0,externalVariable.length()-2);
          }
          
        	crs.close();
        }
        // Column 8 is the brain template name, read as plain text.
        brain = r.getString(8);
        TreeSet<String> cTS = new TreeSet<String>();
        ARRAY cxtARRAY = r.getARRAY(9);
        if (cxtARRAY != null) {
        	ResultSet cxtrs = cxtARRAY.getResultSet();
        	while (cxtrs.next() ) {
    				ContextTyp cTyp = (ContextTyp)cxtrs.getObject(2);
    				if (cTyp.getName() != null) {
    					cTS.add(cTyp.getName());
    				} else {
    					cTS.add("Not Defined.");
    					}
        	}
        	// A NULL context collection and an empty one both print "Not Defined.".
        	if (cTS.size() > 0) {
	        	Iterator<String> cxi = cTS.iterator();
	        	while (cxi.hasNext()) {
	          	context += cxi.next() + ", ";
	        	}
	          if (context.length() > 2) {
	          	context = context.substring(0,context.length()-2);
	          }
        	} else {
        		context = "Not Defined.";
        	}
        	cxtrs.close();
        } else {
        	context = "Not Defined.";
        }
        
        imaging = r.getString(10);

        // The contrasts column is one object with nine Y/N flags: all "N" prints "None", and
        // otherwise each "Y" adds a label, so StimulusModality Y and AsGroup Y give "Stimulus
        // Modality, Group". Values other than Y and N add nothing, which can leave the column
        // empty.
        ContrastTyp ctst = (ContrastTyp)r.getObject(11);
        if (	ctst.getStimulusModality().equals("N") && 
        			ctst.getStimulusType().equals("N") && 
        			ctst.getResponseModality().equals("N") &&
        			ctst.getResponseType().equals("N") && 
        			ctst.getInstruction().equals("N") && 
        			ctst.getExternalVariable().equals("N") &&
        			ctst.getExperienceDepChange().equals("N") && 
        			ctst.getAsGroup().equals("N") && 
        			ctst.getAsSession().equals("N")) {
          	contrasts += "None, ";
        } else {
          	if (ctst.getStimulusModality().equals("Y")) { contrasts += "Stimulus Modality, "; }
          	if (ctst.getStimulusType().equals("Y")) { contrasts += "Stimulus Type, ";}
          	if (ctst.getResponseModality().equals("Y")) { contrasts += "Response Modality, "; }
          	if (ctst.getResponseType().equals("Y")) { contrasts += "Response Type, "; }
          	if (ctst.getInstruction().equals("Y")) { contrasts += "Instruction, "; }
          	if (ctst.getExternalVariable().equals("Y")) { contrasts += "External Variable, "; }
          	if (ctst.getExperienceDepChange().equals("Y")) { contrasts += "Experience Dependent Change, "; }
          	if (ctst.getAsGroup().equals("Y")) { contrasts += "Group, "; }
          	if (ctst.getAsSession().equals("Y")) { contrasts += "Session, "; }
        }
        // Removes the final ", " from either branch; "None, " becomes "None".
        if (contrasts.length() > 2) {
          	contrasts = contrasts.substring(0,contrasts.length()-2);
        }
      	
        TreeSet<String> pcTS	= new TreeSet<String>();
        ARRAY pcARRAY = r.getARRAY(12);
        if (pcARRAY != null) {
        	ResultSet pcrs = pcARRAY.getResultSet();
        	while (pcrs.next() ) {
    				ParadigmClassTyp pcTyp = (ParadigmClassTyp)pcrs.getObject(2);
    				if (pcTyp.getName() != null) {
    					pcTS.add(pcTyp.getName());
    				} else {
    					pcTS.add("Not Defined.");
    				}
        	}

        	Iterator<String> pci = pcTS.iterator(); 
        	while (pci.hasNext()) {
        		paradigm += pci.next() + ", ";
        	}
          if (paradigm.length() > 2) {
          	paradigm = paradigm.substring(0,paradigm.length()-2);
          }
        	pcrs.close();
        } else {
        	paradigm = "Not Defined.";
        }
        
        // "Pharm" domains are dropped before the Attention test, so they can never release a row
        // under jess.
        TreeSet<String> bdTS	= new TreeSet<String>();
        ARRAY bdARRAY = r.getARRAY(13);
        if (bdARRAY != null) {
        	ResultSet bdrs = bdARRAY.getResultSet();
        	while (bdrs.next() ) {
    				BehavioralDomainTyp bdTyp = (BehavioralDomainTyp)bdrs.getObject(2);
    				if (bdTyp.getName() != null) {
    					if (!bdTyp.getName().startsWith("Pharm")) { bdTS.add(bdTyp.getName()); }
    				} else {
    					bdTS.add("Not Defined.");
    					}
        	}
        	Iterator<String> bd = bdTS.iterator();
        	while (bd.hasNext()) {
          	String tmp = bd.next();
          	// When jess is false bdomain is "", which every name contains; add is only ever false
          	// under jess, so only that mode filters rows.
          	if (tmp.contains(bdomain)) {
          		add = true;
          	}
          	behavioral += tmp + ", ";
        	}
          if (behavioral.length() > 2) {
          	behavioral = behavioral.substring(0,behavioral.length()-2);
          }
        	bdrs.close();
        } else {
        	behavioral = "Not Defined.";
        }
        
        // Both flags are read by column label and printed as stored.
        String activations = r.getString("ACTIVATIONS");
        String low_level_control = r.getString("LOW_LEVEL_CONTROL");
        String prefix = "";
        // The short form keeps only ids and minimum subject total, and the voxel rows below reuse
        // whichever prefix was built.
        if (mick) {
          // short format: ids & minimum subject total only
          prefix = p + "\t" + ex + "\t" + minSubjTot;
        } else {
          // full format
          prefix =
            p + "\t" +
            ex + "\t" +
            first_author + "\t" + 
            journal + "\t" + 
            year + "\t" +
            diagnosis + "\t" + 
            sModality + "\t" + 
            sType + "\t" + 
            rModality + "\t" +
            rType + "\t" +
            instructions + "\t" +
            externalVariable + "\t" +
            brain +
            "\t" + context + "\t" + 
            imaging + "\t" + 
            contrasts + "\t" + 
            paradigm + "\t" + 
            behavioral + "\t" +
            activations + "\t" +
            low_level_control + "\t" + 
            minSubjTot;

        }
        // Voxel mode prints the prefix plus integer MNI x, y and z for each voxel of the
        // experiment, ignoring add, so the Attention filter does not apply; an experiment without
        // voxels prints nothing. The voxel statement is created and closed per experiment on the
        // same connection.
        if (simon) {
          // do voxel dump as well
          String voxelSql = "select v.mni_x, v.mni_y, v.mni_z, l.spi_unit, l.spi_value, l.extent "
            + "from voxel_tbl v, experiment_tbl e, table(e.location_column) l "
            + "where v.paper_id = " + p
            + " and v.experiment_id = " + ex
            + " and e.paper_id = v.paper_id and e.experiment_id = v.experiment_id and l.id = v.loc_id";
          OracleStatement vstmt = (OracleStatement)db.getConnection().createStatement();
          OracleResultSet vr = (OracleResultSet)vstmt.executeQuery(voxelSql);

          String mniX = "";
          String mniY = "";
          String mniZ = "";
          String spiUnit = "";
          String spiVal = "";
          String extent = "";
          
          // Voxel coordinates are read with getInt, so the appended columns are integers.
          while (vr.next()) {
            mniX = Integer.valueOf(vr.getInt(1)).toString();
            mniY = Integer.valueOf(vr.getInt(2)).toString();
            mniZ = Integer.valueOf(vr.getInt(3)).toString();
            spiUnit = vr.getString(4);
            spiVal = vr.getString(5);
            extent = vr.getString(6);
            if (spiUnit == null || spiUnit.equals("null") ) { spiUnit = ""; }
            if (spiVal == null || spiVal.equals("null") ) { spiVal = ""; }
            if (extent == null || extent.equals("null") ) { extent = ""; }
            System.out.println(prefix + "\t" + mniX + "\t" + mniY + "\t" + mniZ );
          }
          vr.close();
          vstmt.close();
        } else if (add) {
          // Outside voxel mode the row prints only when add is true, which under jess means an
          // Attention domain was found.
          System.out.println(prefix);
        }
      }
    } catch(SQLException se) {
      se.printStackTrace();
    }
  } 
}
