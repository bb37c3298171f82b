/*
 * Builds Oracle SQL query strings from a Vector of SearchElement search terms. Each term carries a
 * field, an operator, criteria that are already quoted, a trailing AND/OR logic word, a table, an
 * optional alias prefix and a negation flag. createFunctionalSql(boolean) targets one experiment
 * table with nested TABLE() collections: it sorts terms into per-section buffers and joins them in
 * a fixed order. createRestingSql, createBMapSql and createVbmSql give each term a numbered table
 * alias, collect tables and join columns in sorted sets, and emit a positive query plus an
 * "e0.rowid not in (...)" subquery for negated terms. A "Text Search" term replaces all of that
 * with a LIKE query over many text columns. The set-based builders rewrite each field in place to
 * "alias.FIELD", so running one of them twice on the same vector would prefix the fields again.
 */
package org.vallavik.local;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.vallavik.paperio.SearchElement;

/**
 * Instance state is only the term vector, the builder choice and the sql field. The three
 * set-based builders store their result in sql before returning it, so each call overwrites the
 * previous one.
 */
public class QueryCreator{

  /**
   * whatSection returns one of the odd codes for a positive term and adds 1 for a negated term, so
   * each NOT_ code equals its partner plus one. A term that matches no section gets 0, or 1 when
   * negated, and 1 is the value of SEARCH_TYPE_CITATION. A negated text term comes out as 12,
   * which has no constant.
   */
  public static final int SEARCH_TYPE_CITATION = 1;
  public static final int SEARCH_TYPE_NOT_CITATION = 2;
  public static final int SEARCH_TYPE_SUBJECT = 3;
  public static final int SEARCH_TYPE_NOT_SUBJECT = 4;
  public static final int SEARCH_TYPE_CONDITION = 5;
  public static final int SEARCH_TYPE_NOT_CONDITION = 6;
  public static final int SEARCH_TYPE_EXPERIMENT = 7;
  public static final int SEARCH_TYPE_NOT_EXPERIMENT = 8;
  public static final int SEARCH_TYPE_LOCATION = 9;
  public static final int SEARCH_TYPE_NOT_LOCATION = 10;
  public static final int SEARCH_TYPE_TEXT = 11;

  /**
   * When true, createFunctionalSql and createRestingSql print tracing of the terms to System.err.
   * It starts false.
   */
  boolean debug = false;
  /**
   * Chooses the builder behind createFunctionalSql(): true routes to createBMapSql, false to
   * createFunctionalSql(false). Inside createFunctionalSql(boolean) it also decides whether
   * diagnosis, ICD code and modality/type terms get grouping parentheses. They are added only when
   * it is false, which is always the case on the routed path.
   */
  boolean bmapdb = true;

  /**
   * Read by every builder and by getGreaterThanCount. The constructor assigns the caller's Vector
   * directly, so the in-place edits made by the builders are visible to the caller.
   */
  Vector searchElements;
  /**
   * Result holder for createRestingSql, createBMapSql and createVbmSql.
   * createFunctionalSql(boolean) builds into a local string and leaves this field unchanged.
   */
  String sql = "";

  /** Creates SQL for normal vector of SearchElements. */
  public QueryCreator(Vector se, boolean dev){
    // dev is stored as bmapdb, so passing true makes createFunctionalSql() produce the
    // relational-schema query from createBMapSql.
    bmapdb = dev;
    searchElements = se;
  }

  /**
   * Entry point that picks the builder from the constructor flag.
   */
  public String createFunctionalSql(){
    if(bmapdb)
      return createBMapSql();
    else
      return createFunctionalSql(false);
  }

  /** Creates SQL for functional Oracle db */
  public String createFunctionalSql(boolean sparseToo){
    // Head of the outer query, ending with "where ". It is completed by an "e.rowid in (...)"
    // filter for positive terms, an "e.rowid NOT in (...)" filter for negated ones, or both joined
    // by AND.
    String all = "select distinct e.paper_id, e.experiment_id from experiment_tbl e where ";

    // Positive and negated where clauses are assembled from the per-section buffers below only
    // after every term has been seen. Terms may therefore arrive in any order, yet sections always
    // come out as citation, subject, condition, experiment, TD label, location.
    String whereSql = "";
    String notWhereSql = "";
    String citWhereSql = "";
    String subWhereSql = "";
    String cndWhereSql = "";
    String expWhereSql = "";
    String locWhereSql = "";
    String tdlWhereSql = "";
    String textSql = "";
    String notCitWhereSql = "";
    String notSubWhereSql = "";
    String notCndWhereSql = "";
    String notExpWhereSql = "";
    String notLocWhereSql = "";
    String notTdlWhereSql = "";
    // FROM-list additions for the positive and negated subqueries. Each entry has the form ",
    // TABLE alias" and is appended after "experiment_tbl e".
    String tableSql = "";
    String notTableSql = "";
    // Set only when a grouped term's table name contains VOXEL. It ties e's paper and experiment
    // ids to that alias and ends with "AND (", leaving a parenthesis that the location buffer
    // closes.
    String joinSql = "";
    String notJoinSql = "";
    String regSql = "";
    String notSql = "";
    // True while a run of grouped (dontIncrement) terms keeps using the alias already added to the
    // FROM list, so the same table is not listed twice. It is cleared when the run ends.
    boolean tblDone = false;
    boolean notTblDone = false;
    // Ensures the nested condition collection is joined once per polarity, under the fixed alias
    // cnd, however many condition terms appear.
    boolean cndTable = false;
    boolean notCndTable = false;
    // How many consecutive grouped terms share one alias number before it advances. The default is
    // 2; a diagnosis or ICD code subject term on the non-BMap path raises it to 3, and any
    // location term raises it to 6. Positive and negated runs share this value, and nothing lowers
    // it again during the call.
    int incrementMax = 2;
    // 1-based position of the current grouped term inside its run. It grows while a non-location
    // run continues and is reset to 1 whenever a run ends with its done flag cleared.
    int incrementCnt = 1;
    int notIncrementCnt = 1;
    // Number appended to a term's prefix to form its alias, so a prefix P becomes P1, then P2 once
    // the counter advances. Negated terms use notPrefixCnt, so their aliases are numbered
    // independently.
    int prefixCnt = 1;
    int notPrefixCnt = 1;

    if(debug) System.err.println("There are "+searchElements.size()+" item(s) in this search.");

    // Each pass writes the term's condition into its section buffer. The tail of the loop then
    // decides whether the term gets its own alias, joins the current run, or closes that run.
    for(int i = 0; i < searchElements.size(); i++){
      SearchElement se = (SearchElement)searchElements.elementAt(i);
      String fld = se.getField();
      String tbl = se.getTable();
      // The section is computed before the operator and criteria edits below. whatSection reads
      // only the table, the field and the negation flag, none of which those edits change.
      int section = whatSection(se);

      /** Contains toggle */
      if(se.getOperatr().equals("like")){
        se.setOperatr(" like ");

        String crit = se.getCriteria();
        if(crit.startsWith("',") || crit.endsWith(", '")){
          String newCrit = crit.replace("''", "'");
          if(crit.startsWith("',")) {
            se.setCriteria("%"+newCrit.substring(1, newCrit.length()-1));
          } else if(crit.endsWith(", '")) {
            se.setCriteria(newCrit.substring(1, newCrit.length()-1)+"%");
          }
        }
      }

      if(debug){
        System.err.println("Search Element ->");
        System.err.println("Field ->"+se.getField()+"<-");
        System.err.println("Operator ->"+se.getOperatr()+"<-");
        System.err.println("Criteria ->"+se.getCriteria()+"<-");
        if(se.getTable() != null) System.err.println("Table ->"+se.getTable()+"<-");
        if(se.getPrefix() != null) System.err.println("Prefix ->"+se.getPrefix()+"<-");
        System.err.println("<-----------------");
      }

      // A text term overwrites textSql with a union of LIKE selects over titles, prose
      // descriptions, keywords, condition, stimulus, response and instruction text, session and
      // subject text, and feedback comments. Every column passes through LOWER and the criteria
      // are pasted in unchanged, so they must already be a quoted lowercase pattern. When several
      // text terms occur the last one wins, and a nonempty textSql later replaces the whole query.
      if(section == SEARCH_TYPE_TEXT){
        if(debug) System.err.println("TEXT SEARCH");

        String crit = se.getCriteria();
        textSql = "select distinct  e.paper_id, e.experiment_id from experiment_tbl e where LOWER(e.citation_info.title) like ";
        textSql += crit;
        textSql += " union select distinct e.paper_id, e.experiment_id from experiment_tbl e where LOWER(e.prose_description.description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.citation_info.keyword_column) k where LOWER(k.word) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.condition_column) c where LOWER(c.name) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.condition_column) c where LOWER(c.description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s where LOWER(s.description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.condition_column) c, table(c.response_column) s where LOWER(s.description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.condition_column) c, table(c.instruction_column) s where LOWER(s.description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.condition_column) c where LOWER(c.external_description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e where LOWER(e.name) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.session_column) s where LOWER(s.description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e where LOWER(e.brain_template.description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e where LOWER(e.contrasts.description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e where LOWER(e.imaging.description) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.subject_column) s where LOWER(s.name) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e, table(e.subject_column) s where LOWER(s.description) like ";
        textSql += crit;
        textSql += " union select distinct e.paper_id, e.experiment_id from experiment_tbl e, feedback f where e.paper_id = f.paper_id AND LOWER(f.comments) like ";
        textSql += crit;
        textSql += " union select distinct  e.paper_id, e.experiment_id from experiment_tbl e where LOWER(e.citation_info.results_synopsis) like ";
        textSql += crit;
      }
      // The alias number used is prefixCnt before the tail of the loop may advance it, so the
      // condition names the same alias the tail adds to tableSql. Each clause ends with its logic
      // word and a space; fixLogic tidies these after the loop.
      if(section == SEARCH_TYPE_CITATION){
        if(debug) System.err.println("CITATION");
        if(se.getPrefix() != null) citWhereSql += se.getPrefix()+prefixCnt+".";
        // Field, operator and criteria are concatenated with no added spacing, which is why the
        // "like" operator was padded above.
        citWhereSql += fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
      } else if(section == SEARCH_TYPE_NOT_CITATION){
        if(debug) System.err.println("NOT CITATION");
        if(se.getPrefix() != null) notCitWhereSql += se.getPrefix()+notPrefixCnt+".";
        notCitWhereSql += fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
      } else if(section == SEARCH_TYPE_SUBJECT){
        if(debug) System.err.println("SUBJECT");

        // Diagnosis and ICD code terms are grouped three to an alias: the run size becomes 3, the
        // first term of a run (incrementCnt 1) opens a parenthesis and the third (incrementCnt 3,
        // checked below) closes it. For three grouped terms, incrementCnt reads 1, 2 and 3 on the
        // three passes, giving "(P1.A op a OR P1.B op b OR P1.C op c) OR".
        if(!bmapdb){
          if(fld.contains("DIAGNOSIS") || fld.contains("ICD_CODE")){
            incrementMax = 3;
            if((fld.contains("DIAGNOSIS") || fld.contains("ICD_CODE")) && incrementCnt == 1){
              subWhereSql += "(";
            }
          }
        }

        // When the search holds no ">" test on this field, a "> -1" lower bound is put first; a
        // ">" on any _AGE field counts for all age fields. A one-sided "P1.F < 30" thus becomes
        // "P1.F > -1 AND P1.F < 30". Here the bound is added whatever the term's own operator is.
        if((fld.contains("_AGE") || fld.equals("TOTAL")) && getGreaterThanCount(fld) < 1)
          subWhereSql += se.getPrefix()+prefixCnt+"."+fld+" > -1 AND ";

        subWhereSql += se.getPrefix()+prefixCnt+"."+fld+se.getOperatr()+se.getCriteria();

        if(!bmapdb){
          if((fld.contains("DIAGNOSIS") || fld.contains("ICD_CODE")) && incrementCnt == 3){
            subWhereSql += ")";
          }
        }
        // The logic word is appended after any closing parenthesis, so it joins the whole group to
        // the next condition.
        subWhereSql += " "+se.getLogic()+" ";
      } else if(section == SEARCH_TYPE_NOT_SUBJECT){
        if(debug) System.err.println("NOT SUBJECT");

        // Negated counterpart of the subject branch. It applies the same three-term bracketing and
        // lower-bound guard, but writes to the negated buffer with notPrefixCnt aliases and
        // notIncrementCnt positions.
        if(!bmapdb){
          if(fld.contains("DIAGNOSIS") || fld.contains("ICD_CODE")){
            if(fld.contains("DIAGNOSIS") || fld.contains("ICD_CODE"))
              incrementMax = 3;
            if((fld.contains("DIAGNOSIS") || fld.contains("ICD_CODE")) && notIncrementCnt == 1) {
              notSubWhereSql += "(";
            }
          }
        }

        if((fld.contains("_AGE") || fld.equals("TOTAL")) && getGreaterThanCount(fld) < 1)
          notSubWhereSql += se.getPrefix()+notPrefixCnt+"."+fld+" > -1 AND ";

        notSubWhereSql += se.getPrefix()+notPrefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        if(!bmapdb){
          if((fld.contains("DIAGNOSIS") || fld.contains("ICD_CODE")) && notIncrementCnt == 3){
            notSubWhereSql += ")";
          }
        }
        notSubWhereSql += " "+se.getLogic()+" ";
      } else if(section == SEARCH_TYPE_CONDITION){
        if(debug) System.err.println("CONDITION");

        // The nested collection is joined to the positive FROM list through
        // TABLE(e.CONDITION_COLUMN) only on the first condition term.
        if(!cndTable){
           tableSql += ", TABLE(e.CONDITION_COLUMN) cnd";
          cndTable = true;
        }
        // On the non-BMap path a MODALITY term opens a parenthesis that only a later TYPE term
        // closes. The two are expected together, MODALITY first, to keep the clause balanced.
        if(!bmapdb && fld.equals("MODALITY")){
          cndWhereSql += "(";
        }
        cndWhereSql += se.getPrefix()+prefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        if(!bmapdb && fld.equals("TYPE")){
          cndWhereSql += ")";
        }
        cndWhereSql += " "+se.getLogic()+" ";
      } else if(section == SEARCH_TYPE_NOT_CONDITION){
        if(debug) System.err.println("NOT CONDITION");

        // Negated condition terms get the same one-time collection join and MODALITY/TYPE
        // bracketing, kept in the negated buffers.
        if(!notCndTable){
          notTableSql += ", TABLE(e.CONDITION_COLUMN) cnd";
          notCndTable = true;
        }
        if(!bmapdb && fld.equals("MODALITY")){
          notCndWhereSql += "(";
        }

        notCndWhereSql += se.getPrefix()+notPrefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        if(!bmapdb && fld.equals("TYPE")){
          notCndWhereSql += ")";
        }
        notCndWhereSql += " "+se.getLogic()+" ";
      } else if(section == SEARCH_TYPE_EXPERIMENT){
        if(debug) System.err.println("EXPERIMENT");
        // Experiment terms are built like citation terms: optional prefix plus the current alias
        // number, then field, operator, criteria and logic word.
        if(se.getPrefix() != null) expWhereSql += se.getPrefix()+prefixCnt+".";
        expWhereSql += fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
      } else if(section == SEARCH_TYPE_NOT_EXPERIMENT){
        if(debug) System.err.println("NOT EXPERIMENT");
        if(se.getPrefix() != null) notExpWhereSql += se.getPrefix()+notPrefixCnt+".";
        notExpWhereSql += fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
      } else if(section == SEARCH_TYPE_LOCATION){
        if(debug) System.err.println("LOCATION");

        // Any location term lifts the run size to 6 for the rest of the call. Location terms do
        // not advance incrementCnt, so the size check does not end a location run that starts at
        // count 1; the look-ahead to a different section, or the last term, ends it instead.
        incrementMax = 6;

        // Coordinate triples are bracketed: an X-type field opens "(", X and Y fields append their
        // logic word, and a Z-type field closes with ") " plus its logic word. X, Y and Z terms
        // joined by AND thus give "(P1.X>1 AND P1.Y>2 AND P1.Z>3) AND ". The contains("_X") test
        // also catches names such as MNI_X.
        if(fld.equals("X") || fld.contains("_X") || fld.equals("X_TRANSLATED")) {
          locWhereSql += "(";
        }

        // TD_LABEL terms go to their own buffer with their logic word, outside the coordinate
        // brackets. They are later placed just before the location clause.
        if(fld.equals("TD_LABEL")){
          tdlWhereSql += se.getPrefix()+prefixCnt+"."+fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
        } else {
          locWhereSql += se.getPrefix()+prefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        }
        if(fld.equals("X") || fld.contains("_X") || fld.equals("X_TRANSLATED") ||
           fld.equals("Y") || fld.contains("_Y") || fld.equals("Y_TRANSLATED")) {
          locWhereSql += " "+se.getLogic()+" ";
        }
        if(fld.equals("Z") || fld.contains("_Z") || fld.equals("Z_TRANSLATED")) {
          locWhereSql += ") "+se.getLogic()+" ";
        }
      } else if(section == SEARCH_TYPE_NOT_LOCATION){
        if(debug) System.err.println("NOT LOCATION");

        // Negated location terms follow the same run size and coordinate bracketing, written into
        // the negated location and TD label buffers.
        incrementMax = 6;

        if(fld.equals("X") || fld.contains("_X") || fld.equals("X_TRANSLATED")) {
          notLocWhereSql += "(";
        }

        if(fld.equals("TD_LABEL")){
          notTdlWhereSql += se.getPrefix()+notPrefixCnt+"."+fld+se.getOperatr()+se.getCriteria()+" "+se.getLogic()+" ";
        } else {
          notLocWhereSql += se.getPrefix()+notPrefixCnt+"."+fld+se.getOperatr()+se.getCriteria();
        }
        if(fld.equals("X") || fld.contains("_X") || fld.equals("X_TRANSLATED") ||
           fld.equals("Y") || fld.contains("_Y") || fld.equals("Y_TRANSLATED")) {
          notLocWhereSql += " "+se.getLogic()+" ";
        }
        if(fld.equals("Z") || fld.contains("_Z") || fld.equals("Z_TRANSLATED")) {
          notLocWhereSql += ") "+se.getLogic()+" ";
        }
      }


      // Ungrouped terms each get a fresh alias: the table is added with the current number and the
      // counter then advances, so the next term cannot reuse it. Terms without a prefix add no
      // table here.
      if(!se.getDontIncrement()){
        // Clearing the matching done flag makes the next grouped term of that polarity start a new
        // run and add its table again.
        if(se.getIsNot()){notTblDone = false;}else{tblDone = false;}
        if(se.getIsNot()){
          if(se.getPrefix() != null){
            // The post-increment gives this table the current number and moves the counter on for
            // whichever term comes next.
            notTableSql+=", "+se.getTable() + " " + se.getPrefix()+notPrefixCnt++;
          }
        }
        else {
          if(se.getPrefix() != null){
            tableSql+=", "+se.getTable() + " " + se.getPrefix()+prefixCnt++;
          }
        }
      }else{
        // Negated grouped terms mirror the positive run handling below, using the not-prefixed
        // counter, buffers, join text and done flag.
        if(se.getIsNot()){
          if(!notTblDone) {
            if(tbl.contains("VOXEL")){
              notJoinSql="(e.paper_id = " + se.getPrefix() + notPrefixCnt + ".paper_id AND e.experiment_id = " + se.getPrefix() + notPrefixCnt + ".experiment_id) AND (";
            }
            notTableSql+=", "+se.getTable() + " " + se.getPrefix()+notPrefixCnt;
          }
          // The negated run is full: the next negated run gets a new alias number, and open
          // negated location text loses its trailing logic word and is closed.
          if(notIncrementCnt % incrementMax == 0){
            notTblDone = false;notPrefixCnt++;
            if(!notLocWhereSql.equals("")){
              notLocWhereSql = notLocWhereSql.trim();
              notLocWhereSql = notLocWhereSql.substring(0,notLocWhereSql.length()-se.getLogic().length());
              notLocWhereSql += ")";
            }
          } else if(i+1 < searchElements.size()){
            // Looks one term ahead: a different section ends the negated run and closes open
            // location text, while the same section keeps the alias.
            SearchElement tmp = (SearchElement)searchElements.elementAt(i+1);
            int tmpSection = whatSection(tmp);
            if(section != tmpSection){
              notTblDone = false;
              if(!notLocWhereSql.equals("")) notLocWhereSql += ")";
            } else {notTblDone = true;}
          } else {
            // Last term of the search: trailing logic is cut from negated location text, and the
            // VOXEL join parenthesis is closed only for a VOXEL table.
            notTblDone = true;
            if(!notLocWhereSql.equals("")){
              notLocWhereSql = notLocWhereSql.trim();
              notLocWhereSql = notLocWhereSql.substring(0,notLocWhereSql.length()-se.getLogic().length());
              if(tbl.contains("VOXEL")){
                notLocWhereSql += ")";
              }
            }
          }
          // Mirrors the positive counter rule: only a continuing non-location run advances the
          // position.
          if(notTblDone){if(section != SEARCH_TYPE_NOT_LOCATION){notIncrementCnt++;}} else {notIncrementCnt = 1;}
        }
        else {
          // Start of a run: the table is added once under the current alias. A VOXEL table also
          // gets the join text that ties it to e and opens a parenthesis around the location
          // conditions.
          if(!tblDone) {
            if(tbl.contains("VOXEL")){
              joinSql="(e.paper_id = " + se.getPrefix() + prefixCnt + ".paper_id AND e.experiment_id = " + se.getPrefix() + prefixCnt + ".experiment_id) AND (";
            }
            tableSql+=", "+se.getTable() + " " + se.getPrefix()+prefixCnt;
          }
          // The run is full, so the next run gets a new alias number and any open location text is
          // closed. With the default size of 2, grouped subject terms at positions 1 and 2 share
          // alias P1. On the second, 2 % 2 == 0, so prefixCnt becomes 2 and incrementCnt is reset
          // to 1 below.
          if(incrementCnt % incrementMax == 0){
            tblDone = false;prefixCnt++;
            if(!locWhereSql.equals("")){
              locWhereSql = locWhereSql.trim();
              // After trim the buffer ends with this term's logic word, for example "...) AND".
              // Cutting that many characters leaves the clause ready for the closing parenthesis.
              // This assumes the last word appended was this term's logic.
              locWhereSql = locWhereSql.substring(0,locWhereSql.length()-se.getLogic().length());
              locWhereSql += ")";
            }
          } else if(i+1 < searchElements.size()){
            // Looks one term ahead: a different section ends the run and closes open location
            // text, while the same section keeps the alias for the next term.
            SearchElement tmp = (SearchElement)searchElements.elementAt(i+1);
            int tmpSection = whatSection(tmp);
            if(section != tmpSection){
              tblDone = false;
              if(!locWhereSql.equals("")) locWhereSql += ")";
            } else {tblDone = true;}
          } else {
            // Last term of the search: the trailing logic word is cut from location text. The
            // parenthesis opened by the VOXEL join text is closed only when this term's table name
            // contains VOXEL.
            tblDone = true;
            if(!locWhereSql.equals("")){
              locWhereSql = locWhereSql.trim();
              locWhereSql = locWhereSql.substring(0,locWhereSql.length()-se.getLogic().length());
              if(tbl.contains("VOXEL")){
                locWhereSql += ")";
              }
            }
          }
          // The position counter grows only while a non-location run continues; any run end that
          // clears tblDone resets it to 1.
          if(tblDone){if(section != SEARCH_TYPE_LOCATION){incrementCnt++;}} else {incrementCnt = 1;}
        }
      }
    }

    /******************************************
     * YAH WHERE SQLS TIME!!
     ******************************************/
    //CITATION WHERE SQL
    String prevSectionLogic = "";
    // Sections are joined in a fixed order. Each nonempty buffer is wrapped in parentheses,
    // fixLogic drops the dangling logic word before the ")", and the buffer's own last logic word
    // becomes the connector to the next nonempty section. For example, citation "A=1 AND "
    // followed by subject "B=2 OR " gives "(A=1 ) AND (B=2 )".
    if(!citWhereSql.equals("")){
      prevSectionLogic = getFinalLogic(citWhereSql.trim());
      whereSql += "("+citWhereSql+")";
      whereSql = fixLogic(whereSql.trim());
    }

    // A connector is added only when a later positive section is nonempty, so the clause never
    // ends on a bare AND or OR.
    if(!citWhereSql.equals("") && (!subWhereSql.equals("") || !locWhereSql.equals("") || !cndWhereSql.equals("") || !tdlWhereSql.equals("") || !expWhereSql.equals(""))) whereSql += " "+prevSectionLogic+" ";

    //SUBJECT WHERE SQL
    if(!subWhereSql.equals("")){
      // The subject section ends with its last term's logic word, or with ")" after a closed
      // diagnosis group. getFinalLogic reads that ending to choose the connector to the next
      // section.
      prevSectionLogic = getFinalLogic(subWhereSql.trim());
      whereSql += "("+subWhereSql+")";
      whereSql = fixLogic(whereSql.trim());
    }

    // Connector after the subject section, added only when a condition, experiment, TD label or
    // location section follows.
    if(!subWhereSql.equals("") && (!cndWhereSql.equals("") || !expWhereSql.equals("") || !tdlWhereSql.equals("") || !locWhereSql.equals(""))) whereSql += " "+prevSectionLogic+" ";

    //CONDITION WHERE SQL
    if(!cndWhereSql.equals("")){
      // The condition section is appended and normalised the same way, keeping its MODALITY/TYPE
      // brackets inside the section parentheses.
      prevSectionLogic = getFinalLogic(cndWhereSql.trim());
      whereSql += "("+cndWhereSql+")";
      whereSql = fixLogic(whereSql.trim());
    }

    if(!cndWhereSql.equals("") && (!expWhereSql.equals("") || !tdlWhereSql.equals("") || !locWhereSql.equals(""))) whereSql += " "+prevSectionLogic+" ";

    //EXPERIMENT WHERE SQL
    if(!expWhereSql.equals("")){
      // The experiment section is appended and normalised the same way.
      prevSectionLogic = getFinalLogic(expWhereSql.trim());
      whereSql += "("+expWhereSql+")";
      whereSql = fixLogic(whereSql.trim());
    }

    if(!expWhereSql.equals("") && (!tdlWhereSql.equals("") || !locWhereSql.equals(""))) whereSql += " "+prevSectionLogic+" ";

    //TD_LABEL WHERE SQL
    if(!tdlWhereSql.equals("")){
      // The TD label connector is computed even when the section itself is skipped below.
      prevSectionLogic = getFinalLogic(tdlWhereSql.trim());
      // TD label and location clauses are added only when tableSql is nonempty, since they refer
      // to aliases that exist only in that FROM list.
      if(!tableSql.equals("")){
        whereSql += "("+tdlWhereSql+")";
        whereSql = fixLogic(whereSql.trim());
      }
    }

    // Joins the TD label clause to the location clause with the TD label section's last logic
    // word.
    if(!tdlWhereSql.equals("") && !locWhereSql.equals("")) whereSql += " "+prevSectionLogic+" ";

    //LOCATION WHERE SQL
    if(!locWhereSql.equals("") && !tableSql.equals("")){
      // The VOXEL join text ends with "AND (" and the location buffer supplies the matching ")",
      // so both sit inside one outer pair of parentheses.
      whereSql += "("+joinSql+locWhereSql+")";
      whereSql = fixLogic(whereSql.trim());
    }

    //NOT CITATION WHERE SQL
    prevSectionLogic = "";
    // The negated clause is assembled from the negated buffers by the same rules, starting with an
    // empty connector.
    if(!notCitWhereSql.equals("")){
      prevSectionLogic = getFinalLogic(notCitWhereSql.trim());
      notWhereSql += "("+notCitWhereSql+")";
      notWhereSql = fixLogic(notWhereSql.trim());
    }

    // Connector after the negated citation section, added only when another negated section
    // follows.
    if(!notCitWhereSql.equals("") && (!notSubWhereSql.equals("") || !notLocWhereSql.equals("") || !notCndWhereSql.equals("") || !notExpWhereSql.equals(""))) notWhereSql += " "+prevSectionLogic+" ";

    //NOT SUBJECT WHERE SQL
    if(!notSubWhereSql.equals("")){
      prevSectionLogic = getFinalLogic(notSubWhereSql.trim());
      notWhereSql += "("+notSubWhereSql+")";
      notWhereSql = fixLogic(notWhereSql.trim());
    }

    // Connector after the negated subject section.
    if(!notSubWhereSql.equals("") && (!notCndWhereSql.equals("") || !notExpWhereSql.equals("") || !notLocWhereSql.equals("") )) notWhereSql += " "+prevSectionLogic+" ";

    //NOT CONDITION WHERE SQL
    if(!notCndWhereSql.equals("")){
      prevSectionLogic = getFinalLogic(notCndWhereSql.trim());
      notWhereSql += "("+notCndWhereSql+")";
      notWhereSql = fixLogic(notWhereSql.trim());
    }

    // Connector after the negated condition section.
    if(!notCndWhereSql.equals("") && (!notExpWhereSql.equals("") || !notLocWhereSql.equals("") )) notWhereSql += " "+prevSectionLogic+" ";

    //NOT EXPERIMENT WHERE SQL
    if(!notExpWhereSql.equals("")){
      prevSectionLogic = getFinalLogic(notExpWhereSql.trim());
      notWhereSql += "("+notExpWhereSql+")";
      notWhereSql = fixLogic(notWhereSql.trim());
    }

    // Connector after the negated experiment section, added when a TD label or location section
    // follows.
    if(!notExpWhereSql.equals("") && (!notTdlWhereSql.equals("") || !notLocWhereSql.equals("") )) notWhereSql += " "+prevSectionLogic+" ";

    //NOT TD_LABEL WHERE SQL
    if(!notTdlWhereSql.equals("")){
      // The negated TD label clause needs a nonempty notTableSql, for the same reason as the
      // positive side.
      prevSectionLogic = getFinalLogic(notTdlWhereSql.trim());
      if(!notTableSql.equals("")){
        notWhereSql += "("+notTdlWhereSql+")";
        notWhereSql = fixLogic(notWhereSql.trim());
      }
    }

    // Joins the negated TD label clause to the negated location clause.
    if(!notLocWhereSql.equals("") && !notTdlWhereSql.equals("")) notWhereSql += " "+prevSectionLogic+" ";

    //NOT LOCATION WHERE SQL
    if(!notLocWhereSql.equals("") && !notTableSql.equals("")){
      // The negated VOXEL join text and location conditions share one parenthesised group.
      notWhereSql += "("+notJoinSql+notLocWhereSql+")";
      notWhereSql = fixLogic(notWhereSql.trim());
    }



    String finalSql = "";
    /** CITATION INFO AND DESCRIPTION TEXT SEARCH WHERE SQL */
    if(!textSql.equals("")){
      // A text search discards every other term.
      finalSql = textSql;
    } else {
      /** THIS CREATES THE REAL SQL */
      if(!whereSql.equals("")){
        // Positive terms filter experiment rows by rowid through a subquery that joins
        // experiment_tbl to the collected TABLE() and alias entries.
        regSql = all+" e.rowid in (select distinct e.rowid from experiment_tbl e "+tableSql+" where "+whereSql+")";
      } else {
        // With no positive terms the query starts from the bare head, so the NOT filter follows
        // "where " directly. If there are no negated terms either, the result is the head ending
        // in "where ".
        notSql = all;
      }
      // Negated terms exclude experiment rows matched by their own subquery; AND joins this to the
      // positive filter when one exists.
      if(!notWhereSql.equals("")){
        if(!whereSql.equals("")) notSql += " AND ";
        notSql += " e.rowid NOT in (select distinct e.rowid from experiment_tbl e "+notTableSql+" where "+notWhereSql+")";
      }

      // regSql is empty when there are no positive terms, and notSql then holds the head plus any
      // NOT filter. Simple concatenation therefore yields each of the combinations.
      finalSql = regSql+notSql;
    }


    return finalSql;
  }

  /** Creates SQL for the resting state schema. */
  public String createRestingSql(){

    // Sorted sets both remove duplicates and fix the output order. Adding the same alias or join
    // column twice leaves one entry, and tables appear in the FROM list alphabetically rather than
    // in term order.
    TreeSet<String> joins = new TreeSet<>();
    TreeSet<String> tables = new TreeSet<>();

    // Separate sets for the subquery of negated terms, which uses the same aliasing scheme with
    // its own counters.
    TreeSet<String> notJoins = new TreeSet<>();
    TreeSet<String> notTables = new TreeSet<>();

    String pSql = "";
    String npSql = "";
    boolean isRegSql = false;
    boolean isNotSql = false;

    // Every query is rooted at EXPERIMENT e0, and the join step later equates each collected
    // column to e0's paper or experiment id, or to su0's subject id. Because of this seed, the
    // first EXPERIMENT term, aliased e0 by its counter, merges with this entry rather than adding
    // a second table.
    joins.add("e0.paper_id");
    tables.add("EXPERIMENT e0");

    // The negated subquery has its own e0 root, since it runs as an independent select inside
    // "rowid not in".
    notJoins.add("e0.paper_id");
    notTables.add("EXPERIMENT e0");

    // One alias counter per table and polarity. Most advance after each term, so repeated criteria
    // on one table get separate aliases (c0, c1, ...) and can match different rows. SUBJECTS,
    // EXPERIMENT_SUBJECTS subject columns and EXPERIMENT_LOCATIONS use their counter without
    // advancing it, and VOXEL_TBL always uses v, so those terms share one alias.
    int c = 0; int va = 0; int a = 0; int k = 0; int ss = 0; int su = 0; int suea = 0; int ect = 0;
    int e = 0; int esu = 0;int el = 0; int ess = 0; int evea = 0;
    int nc = 0; int nva = 0; int na = 0; int nk = 0; int nss = 0; int nsu = 0; int nsuea = 0; int nect = 0;
    int ne = 0; int nesu = 0;int nel = 0; int ness = 0; int nevea = 0;
    int sdiag= 0; int nsdiag= 0; int sdicd= 0; int nsdicd= 0; int ep= 0; int nep= 0;int img = 0;
    int nimg = 0;
    int ims = 0;
    int nims = 0;
    int nsac = 0;
    int sac = 0;
    // Ensures the EXPERIMENT_SUBJECTS link table is added once per polarity by that branch. Its
    // counter then advances, so diagnosis, ICD, age-class or assessment terms that come after it
    // link through esu1 rather than esu0.
    boolean expSubjectDone = false;
    boolean nexpSubjectDone = false;
    // txtSearch switches the method to the text query, and txtString keeps the criteria of the
    // last text term.
    boolean txtSearch = false;
    String txtString = "";

    // First pass: each non-text term with a recognised table has its field rewritten to
    // "alias.FIELD" and its tables and join columns recorded. The second pass can then emit
    // conditions by reading the fields alone.
    for(int i=0;i<searchElements.size();i++){
      String tbl = ((SearchElement)searchElements.elementAt(i)).getTable();
      String fld = ((SearchElement)searchElements.elementAt(i)).getField();
      boolean isNot = ((SearchElement)searchElements.elementAt(i)).getIsNot();

      // These flags decide at the end whether the positive query, the NOT subquery or both are
      // used. Text terms set them too.
      if(isNot){isNotSql = true;}else{isRegSql = true;}

      if(fld.equals("Text Search")){
        txtSearch = true;
        txtString = ((SearchElement)searchElements.elementAt(i)).getCriteria();
      } else {
        // Pattern shared by the table branches below: the table with a numbered alias goes into
        // tables, the alias's key columns go into joins, and the field gets the alias prefix.
        // Negated terms do the same on the not-sets with the n-counters.
        if(tbl.equals("CITATION")){
          if(isNot){notTables.add("CITATION c"+nc);notJoins.add("c"+nc+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("c"+(nc++)+"."+fld);}
          else {tables.add("CITATION c"+c);joins.add("c"+c+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("c"+(c++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_ANALYSIS")){
          if(isNot){notTables.add("EXPERIMENT_ANALYSIS ea"+nva);notJoins.add("ea"+nva+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("ea"+(nva++)+"."+fld);}
          else {tables.add("EXPERIMENT_ANALYSIS ea"+va);joins.add("ea"+va+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("ea"+(va++)+"."+fld);}
        }
        if(tbl.equals("AUTHORS")){
          if(isNot){notTables.add("AUTHORS a"+na);notJoins.add("a"+na+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("a"+(na++)+"."+fld);}
          else {tables.add("AUTHORS a"+a);joins.add("a"+a+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("a"+(a++)+"."+fld);}
        }
        if(tbl.equals("KEYWORDS")){
          if(isNot){notTables.add("KEYWORDS k"+nk);notJoins.add("k"+nk+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("k"+(nk++)+"."+fld);}
          else {tables.add("KEYWORDS k"+k);joins.add("k"+k+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("k"+(k++)+"."+fld);}
        }
        // Sessions also record session_id, but that name contains none of the words the join step
        // looks for, so only paper_id produces a join condition.
        if(tbl.equals("SESSIONS")){
          if(isNot){notTables.add("SESSIONS ss"+nss);notJoins.add("ss"+nss+".paper_id");notJoins.add("ss"+nss+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ss"+(nss++)+"."+fld);}
          else {tables.add("SESSIONS ss"+ss);joins.add("ss"+ss+".paper_id");joins.add("ss"+ss+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ss"+(ss++)+"."+fld);}
        }
        // SUBJECTS terms reuse the current su alias without advancing it, so all subject criteria
        // of one polarity apply to the same SUBJECTS row.
        if(tbl.equals("SUBJECTS")){
          if(isNot){notTables.add("SUBJECTS su"+nsu);notJoins.add("su"+nsu+".paper_id");notJoins.add("su"+nsu+".subject_id");((SearchElement)searchElements.elementAt(i)).setField("su"+nsu+"."+fld);}
          else {tables.add("SUBJECTS su"+su);joins.add("su"+su+".paper_id");joins.add("su"+su+".subject_id");((SearchElement)searchElements.elementAt(i)).setField("su"+su+"."+fld);}
        }
        // Diagnosis terms bring in a three-table chain: the diagnosis table, EXPERIMENT_SUBJECTS
        // and SUBJECTS. Their paper, subject and experiment columns are all recorded, and the join
        // step equates every subject_id to su0.subject_id and every paper and experiment id to
        // e0's. Only the diagnosis alias advances.
        if(tbl.equals("SUBJECT_DIAGNOSES")){
          if(isNot){
            notTables.add("SUBJECT_DIAGNOSES sdiag"+nsdiag);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("sdiag"+nsdiag+".paper_id");
            notJoins.add("sdiag"+nsdiag+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sdiag"+(nsdiag++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_DIAGNOSES sdiag"+sdiag);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("sdiag"+sdiag+".paper_id");
            joins.add("sdiag"+sdiag+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sdiag"+(sdiag++)+"."+fld);
          }
        }
        // ICD code terms use the same three-table chain as diagnoses, with their own advancing
        // sdicd alias.
        if(tbl.equals("SUBJECT_DIAGNOSIS_ICD")){
          if(isNot){
            notTables.add("SUBJECT_DIAGNOSIS_ICD sdicd"+nsdicd);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("sdicd"+nsdicd+".paper_id");
            notJoins.add("sdicd"+nsdicd+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sdicd"+(nsdicd++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_DIAGNOSIS_ICD sdicd"+sdicd);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("sdicd"+sdicd+".paper_id");
            joins.add("sdicd"+sdicd+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sdicd"+(sdicd++)+"."+fld);
          }
        }
        // Age classification terms use the same subject chain with an advancing sac alias.
        if(tbl.equals("SUBJECT_AGE_CLASSIFICATION")){
          if(isNot){
            notTables.add("SUBJECT_AGE_CLASSIFICATION sac"+nsac);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("sac"+nsac+".paper_id");
            notJoins.add("sac"+nsac+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sac"+(nsac++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_AGE_CLASSIFICATION sac"+sac);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("sac"+sac+".paper_id");
            joins.add("sac"+sac+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sac"+(sac++)+"."+fld);
          }
        }
        // External assessment terms use the same subject chain with an advancing suea alias.
        if(tbl.equals("SUBJECT_EXTERNAL_ASSESSMENTS")){
          if(isNot){
            notTables.add("SUBJECT_EXTERNAL_ASSESSMENTS suea"+nsuea);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("suea"+nsuea+".paper_id");
            notJoins.add("suea"+nsuea+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("suea"+(nsuea++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_EXTERNAL_ASSESSMENTS suea"+suea);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("suea"+suea+".paper_id");
            joins.add("suea"+suea+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("suea"+(suea++)+"."+fld);
          }
        }
        if(tbl.equals("EXPERIMENT_CONTEXT")){
          if(isNot){notTables.add("EXPERIMENT_CONTEXT ect"+nect);notJoins.add("ect"+nect+".paper_id");notJoins.add("ect"+nect+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ect"+(nect++)+"."+fld);}
          else {tables.add("EXPERIMENT_CONTEXT ect"+ect);joins.add("ect"+ect+".paper_id");joins.add("ect"+ect+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ect"+(ect++)+"."+fld);}
        }
        // EXPERIMENT_SUBJECTS terms filter SUBJECTS columns, as the field gets the su alias. The
        // link table is added only once per polarity, guarded by the done flag.
        if(tbl.equals("EXPERIMENT_SUBJECTS")){
          if(isNot){
            notTables.add("SUBJECTS su"+nsu);
            if(!nexpSubjectDone){
              notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
              notJoins.add("esu"+nesu+".paper_id");
              notJoins.add("esu"+nesu+".subject_id");
              notJoins.add("esu"+(nesu++)+".experiment_id");
              nexpSubjectDone = true;
            }
            notJoins.add("su"+nsu+".paper_id");
            notJoins.add("su"+nsu+".subject_id");
            ((SearchElement)searchElements.elementAt(i)).setField("su"+nsu+"."+fld);
          }
          else {
            tables.add("SUBJECTS su"+su);
            if(!expSubjectDone){
              tables.add("EXPERIMENT_SUBJECTS esu"+esu);
              joins.add("esu"+esu+".paper_id");
              joins.add("esu"+esu+".subject_id");
              joins.add("esu"+(esu++)+".experiment_id");
              expSubjectDone = true;
            }
            joins.add("su"+su+".paper_id");
            joins.add("su"+su+".subject_id");
            ((SearchElement)searchElements.elementAt(i)).setField("su"+su+"."+fld);
          }
        }
        if(tbl.equals("IMAGING")){
          if(isNot){notTables.add("IMAGING img"+nimg);notJoins.add("img"+nimg+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("img"+(nimg++)+"."+fld);}
          else {tables.add("IMAGING img"+img);joins.add("img"+img+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("img"+(img++)+"."+fld);}
        }

        if(tbl.equals("IMAGING_SOFTWARE")){
              if(isNot){notTables.add("IMAGING_SOFTWARE ims"+nims);notJoins.add("ims"+nims+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("ims"+(nims++)+"."+fld);}
              else {tables.add("IMAGING_SOFTWARE ims"+ims);joins.add("ims"+ims+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("ims"+(ims++)+"."+fld);}
        }
        // EXPERIMENT terms start at alias e0, so the first one filters the root row itself. A
        // second one gets e1, which is tied to e0 by both ids.
        if(tbl.equals("EXPERIMENT")){
          if(isNot){notTables.add("EXPERIMENT e"+ne);notJoins.add("e"+ne+".paper_id");notJoins.add("e"+ne+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("e"+(ne++)+"."+fld);}
          else {tables.add("EXPERIMENT e"+e);joins.add("e"+e+".paper_id");joins.add("e"+e+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("e"+(e++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_PHARMACOLOGY")){
          if(isNot){notTables.add("EXPERIMENT_PHARMACOLOGY ep"+nep);notJoins.add("ep"+nep+".paper_id");notJoins.add("ep"+nep+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ep"+(nep++)+"."+fld);}
          else {tables.add("EXPERIMENT_PHARMACOLOGY ep"+ep);joins.add("ep"+ep+".paper_id");joins.add("ep"+ep+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ep"+(ep++)+"."+fld);}
        }
        // Location terms share one el alias per polarity, since that counter is never advanced.
        if(tbl.equals("EXPERIMENT_LOCATIONS")){
          if(isNot){notTables.add("EXPERIMENT_LOCATIONS el"+nel);notJoins.add("el"+nel+".paper_id");notJoins.add("el"+nel+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("el"+nel+"."+fld);}
          else {tables.add("EXPERIMENT_LOCATIONS el"+el);joins.add("el"+el+".paper_id");joins.add("el"+el+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("el"+el+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_SESSIONS")){
          if(isNot){notTables.add("EXPERIMENT_SESSIONS ess"+ness);notJoins.add("ess"+ness+".paper_id");notJoins.add("ess"+ness+".experiment_id");notJoins.add("ess"+ness+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ess"+(ness++)+"."+fld);}
          else {tables.add("EXPERIMENT_SESSIONS ess"+ess);joins.add("ess"+ess+".paper_id");joins.add("ess"+ess+".experiment_id");joins.add("ess"+ess+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ess"+(ess++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_ASSESSMENT")){
          if(isNot){notTables.add("EXPERIMENT_ASSESSMENT exa"+nevea);notJoins.add("exa"+nevea+".paper_id");notJoins.add("exa"+nevea+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("exa"+(nevea++)+"."+fld);}
          else {tables.add("EXPERIMENT_ASSESSMENT exa"+evea);joins.add("exa"+evea+".paper_id");joins.add("exa"+evea+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("exa"+(evea++)+"."+fld);}
        }
        // All voxel terms of a polarity share the fixed alias v, which the "v." tests in the
        // coordinate bracketing below rely on.
        if(tbl.equals("VOXEL_TBL")){
          if(isNot){notTables.add("VOXEL_TBL v");notJoins.add("v.paper_id");notJoins.add("v.experiment_id");((SearchElement)searchElements.elementAt(i)).setField("v."+fld);}
          else {tables.add("VOXEL_TBL v");joins.add("v.paper_id");joins.add("v.experiment_id");((SearchElement)searchElements.elementAt(i)).setField("v."+fld);}
        }
      }
    }

    // The condition pass runs only without a text term; a text search builds its query from
    // txtString alone.
    if(!txtSearch){

      String [] tableArray = tables.toArray(new String[tables.size()]);
      String [] joinsArray = joins.toArray(new String[joins.size()]);

      String [] notTableArray = notTables.toArray(new String[notTables.size()]);
      String [] notJoinsArray = notJoins.toArray(new String[notJoins.size()]);

      // Root columns that the join step equates everything to. In this method no branch advances
      // su, so subject terms are aliased su0 and match subId.
      String pprId = "e0.paper_id";
      String expId = "e0.experiment_id";
      String subId = "su0.subject_id";

      // getPaperExperiment picks the select columns from the join set. The join step equates every
      // paper_id to e0.paper_id, so whichever one it picks yields the same values.
      pSql = "select distinct "+getPaperExperiment(joins)+" from ";
      // The NOT subquery returns e0.rowid so the outer query can exclude the matching experiment
      // rows with "rowid not in".
      npSql = "select distinct e0.rowid from ";

      // Tables are written with a trailing ", " that is cut afterwards. The set is never empty
      // because EXPERIMENT e0 is always present.
      for(int i=0;i<tableArray.length;i++){
        pSql += tableArray[i]+", ";
      }
      pSql = pSql.substring(0,pSql.length()-2);
      pSql += " where ";

      for(int i=0;i<notTableArray.length;i++){
        npSql += notTableArray[i]+", ";
      }
      npSql = npSql.substring(0,npSql.length()-2);
      npSql += " where ";

      // Per-polarity state for the condition pass. The previous column name (the text from its
      // first period on) decides whether a bracket opens, and the last logic word is cut from the
      // end.
      String lastLogic = "";
      String tmpOp = "";
      String tmpCriteria = "";
      String prevField = "";

      String nlastLogic = "";
      String ntmpOp = "";
      String ntmpCriteria = "";
      String nprevField = "";

      // Each WHERE opens an outer parenthesis here, closed after the loop once the trailing logic
      // word has been cut.
      npSql += "(";
      pSql += "(";
      for(int i=0;i<searchElements.size();i++){
        SearchElement se = (SearchElement)searchElements.elementAt(i);
        if(debug) {
          System.err.println("******* Search Element "+i+" ********");
          System.err.println(searchElements.toString());
        }
        boolean isNot = se.getIsNot();
        tmpOp = se.getOperatr();
        ntmpOp = se.getOperatr();
        if(isNot){
          //HANDLE NOT SEARCH FIELDS
          String ntmpField = se.getField();
          // Cutting at the first period drops the alias, so "c0.F" and "c1.F" both give ".F" and
          // count as the same column. A field without a period makes indexOf return -1 and
          // substring throw, so every term reaching here must have been given an alias in the
          // first pass.
          String ntmpFieldNoPeriod = ntmpField.substring(ntmpField.indexOf("."));
          ntmpCriteria = se.getCriteria();

          // A new bracket group opens for the first term and whenever the column changes. Between
          // coordinate columns it opens only when entering an X_TRANSLATED or v.X column from
          // another kind. Consecutive terms on the same column therefore share one group, e.g.
          // "((k0.F like 'a' OR k1.F like 'b') AND ...".
          if(nprevField.equals("")){
            npSql += "(";
          } else {
            if(!(nprevField.equals(ntmpFieldNoPeriod))){
              if(!(containLocFields(nprevField, ntmpFieldNoPeriod))){
                npSql += "(";
              } else if(nprevField.indexOf("TRANSLATED") == -1 && ntmpField.indexOf("X_TRANSLATED") > -1){
                npSql += "(";
              } else if(!(nprevField.equals(".X") || nprevField.equals(".Y") || nprevField.equals(".Z") || nprevField.equals("MNI_X") || nprevField.equals("MNI_Y") || nprevField.equals("MNI_Z")) && ntmpField.indexOf("v.X") > -1){
                npSql += "(";
              }
            }
          }
          // Per-column value rewriting. VBM_ROI_BASED_ANALYSIS maps the criteria 'True' to 'Yes'
          // and anything else to 'No'. Citation_Date becomes a TO_DATE call, and Medline_Num is
          // quoted as text. The subject count and age columns get a lower bound when tested with
          // "<" and no ">" exists on them.
          if(ntmpField.contains("RENVAREL")){
            ntmpCriteria = se.getCriteria();
          } else if(ntmpField.contains("VBM_ROI_BASED_ANALYSIS")){
            if(se.getCriteria().equals("'True'")) {
              ntmpCriteria = "'Yes'";
            } else {
              ntmpCriteria = "'No'";
            }
          } else if(ntmpField.contains("Citation_Date")){
            // Unquoted criteria are expected: for example, "jan 2005" becomes "TO_DATE('JAN 2005',
            // 'MON YYYY')".
            ntmpCriteria = createDateP(se.getCriteria(),"MON YYYY");
            ntmpOp = se.getOperatr();
          } else if(ntmpField.contains("Medline_Num")){
            // A value such as 12345 becomes '12345' and is compared as text.
            ntmpCriteria = createVarChar2(se.getCriteria());
          } else if((ntmpField.contains("TOTAL_SUBJECTS") || ntmpField.contains("_AGE")) ){
            ntmpOp = se.getOperatr();
            // The "> -1 AND" bound is written into npSql ahead of the condition, so it falls
            // inside the same bracket group.
            if(ntmpOp.equals("<") && getGreaterThanCount(ntmpField) < 1)
              npSql += ntmpField+"> -1 AND ";
            ntmpCriteria = se.getCriteria();
          } else if(ntmpField.contains(".X") || ntmpField.contains("MNI_X")){
            // X-type coordinate terms open a parenthesis and Z-type terms close one, so an X, Y, Z
            // run forms one comparison group. The ".X" and ".Z" tests also match any name that
            // merely contains those strings.
            ntmpField = "("+ntmpField;
          } else if(ntmpField.contains(".Z") || ntmpField.contains("MNI_Z")){
            ntmpCriteria = ntmpCriteria+")";
          } else {
            ntmpCriteria = se.getCriteria();
          }
          // Taken from the possibly "("-prefixed field, which makes no difference because only the
          // text from the period on is kept.
          nprevField = ntmpField.substring(ntmpField.indexOf("."));
          npSql += ntmpField+ntmpOp+ntmpCriteria;

          // Closing rules look one term ahead. If the next term is also negated, the group closes
          // when the column changes and neither term is translated or voxel, or when a translated
          // or voxel triple ends or a new one begins. If the next term is positive, or this is the
          // last term, the group always closes.
          if(i+1 < searchElements.size()){
            SearchElement tmpSE = (SearchElement)searchElements.elementAt(i+1);
            String ntmpSEField = tmpSE.getField();
            String ntmpSEFieldNoPeriod = ntmpSEField.substring(ntmpSEField.indexOf("."));
            if(tmpSE.getIsNot()){
              if(!(ntmpFieldNoPeriod.equals(ntmpSEFieldNoPeriod)) && ntmpField.indexOf("TRANSLATED") == -1 && tmpSE.getField().indexOf("TRANSLATED") == -1 && ntmpField.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("Z_TRANSLATED") > -1 && tmpSE.getField().indexOf("TRANSLATED") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("TRANSLATED") == -1 && tmpSE.getField().indexOf("X_TRANSLATED") > -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.Z") > -1 && tmpSE.getField().indexOf("v.X") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.X") > -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.MNI_Z") > -1 && tmpSE.getField().indexOf("v.MNI_X") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.MNI_X") > -1){
                npSql += ")";
              }
            } else {
              npSql += ")";
            }
          } else {
            npSql += ")";
          }
          // Each condition ends with its logic word, and nlastLogic remembers the last one so that
          // only this word is cut after the loop.
          npSql = npSql +  " "+se.getLogic()+" ";

          nlastLogic = se.getLogic();
        } else {
          //HANDLE SEARCH FIELDS
          String tmpField = se.getField();
          // Positive terms follow the same scheme into pSql; in addition, a move into a v.MNI_X
          // column from another kind opens a group.
          String tmpFieldNoPeriod = tmpField.substring(tmpField.indexOf("."));
          tmpCriteria = se.getCriteria();

          if(prevField.equals("")){
            pSql += "(";
          } else {
            if(!(prevField.equals(tmpFieldNoPeriod))){
              if(!(containLocFields(prevField, tmpFieldNoPeriod))){
                pSql += "(";
              } else if(prevField.indexOf("TRANSLATED") == -1 && tmpField.indexOf("X_TRANSLATED") > -1){
                pSql += "(";
              } else if(!(prevField.equals(".X") || prevField.equals(".Y") || prevField.equals(".Z")) && tmpField.indexOf("v.X") > -1){
                pSql += "(";
              } else if(!(prevField.equals(".MNI_X") || prevField.equals(".MNI_Y") || prevField.equals(".MNI_Z")) && tmpField.indexOf("v.MNI_X") > -1){
                pSql += "(";
              }
            }
          }
          // RENVAREL columns are always compared with " like ", whatever operator the term
          // carries.
          if(tmpField.contains("RENVAREL")){
            if(!se.getIsNot()) tmpOp = " like ";
            else tmpOp = " not like ";
            tmpCriteria = se.getCriteria();
          } else if(tmpField.contains("VBM_ROI_BASED_ANALYSIS")){
            // Only the exact text 'True', quotes included, maps to 'Yes'; every other value
            // becomes 'No'.
            if(se.getCriteria().equals("'True'")){
              tmpCriteria = "'Yes'";
            } else {
              tmpCriteria = "'No'";
            }
          } else if(tmpField.contains("Citation_Date")){
            tmpCriteria = createDateP(se.getCriteria(),"MON YYYY");
            tmpOp = se.getOperatr();
          } else if(tmpField.contains("Medline_Num")){
            tmpCriteria = createVarChar2(se.getCriteria());
          } else if((tmpField.contains("TOTAL_SUBJECTS") || tmpField.contains("_AGE"))){
            tmpOp = se.getOperatr();
            // ntmpOp was set from this same term's operator at the top of the loop, so the bound
            // is added when this term tests "<" and no ">" exists on the column. The bound is
            // written into pSql before the condition.
            if(ntmpOp.equals("<") && getGreaterThanCount(tmpField) < 1)
              pSql += tmpField+"> -1 AND ";
            tmpCriteria = se.getCriteria();
          } else if(tmpField.contains("TRANSLATED")){
            // Translated coordinates keep their criteria as given. Testing them before the ".X"
            // case keeps them out of the parenthesis handling used for plain X and Z columns.
            tmpOp = se.getOperatr();
            if(se.getIsNot()){
              if(tmpOp.equals("<")) tmpOp = ">";
              else tmpOp = "<";
            }
            tmpCriteria = se.getCriteria();
          } else if(tmpField.contains(".X") || tmpField.contains("MNI_X")){
            tmpField = "("+tmpField;
          } else if(tmpField.contains(".Z") || tmpField.contains("MNI_Z")){
            tmpCriteria = tmpCriteria+")";
          } else {
            tmpCriteria = se.getCriteria();
          }
          // Stored from the first period onward, so the next term compares column names regardless
          // of alias or any added "(".
          prevField = tmpField.substring(tmpField.indexOf("."));
          pSql += tmpField+tmpOp+tmpCriteria;

          if(i+1 < searchElements.size()){
            if(isNot){
              SearchElement tmpSE = (SearchElement)searchElements.elementAt(i+1);
              String tmpSEField = tmpSE.getField();
              String tmpSEFieldNoPeriod = tmpSEField.substring(tmpSEField.indexOf("."));
              if(tmpSE.getIsNot() != isNot){
                npSql += ")";
              } else if(!(tmpFieldNoPeriod.equals(tmpSEFieldNoPeriod)) && tmpFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpSEFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpFieldNoPeriod.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.") == -1){
                npSql += ")";
              } else if(tmpFieldNoPeriod.equals("Z_TRANSLATED") && tmpSEFieldNoPeriod.indexOf("TRANSLATED") == -1){
                npSql += ")";
              } else if(tmpFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpSEFieldNoPeriod.indexOf("X_TRANSLATED") > -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.Z") > -1 && tmpSEField.indexOf("v.X") == -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.X") > -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.MNI_Z") > -1 && tmpSEField.indexOf("v.MNI_X") == -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.MNI_X") > -1){
                npSql += ")";
              }
            } else {
              // A positive group closes when the next term is negated, since the two polarities
              // are written to different strings. Otherwise the same column and coordinate rules
              // as the negated side apply, and the last term always closes.
              SearchElement tmpSE = (SearchElement)searchElements.elementAt(i+1);
              String tmpSEField = tmpSE.getField();
              String tmpSEFieldNoPeriod = tmpSEField.substring(tmpSEField.indexOf("."));
              if(tmpSE.getIsNot() != isNot){
                pSql += ")";
              } else if(!(tmpFieldNoPeriod.equals(tmpSEFieldNoPeriod)) && tmpFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpSEFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.") == -1){
                pSql += ")";
              } else if(tmpFieldNoPeriod.equals("Z_TRANSLATED") && tmpSEField.indexOf("TRANSLATED") == -1){
                pSql += ")";
              } else if(tmpField.indexOf("TRANSLATED") == -1 && tmpSEField.indexOf("X_TRANSLATED") > -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.Z") > -1 && tmpSEField.indexOf("v.X") == -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.X") > -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.MNI_Z") > -1 && tmpSEField.indexOf("v.MNI_X") == -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.MNI_X") > -1){
                pSql += ")";
              }
            }
          } else {
            // The last term closes its group, so the outer parenthesis added after the loop is the
            // only one left open.
            pSql += ")";
          }
          pSql += " "+se.getLogic()+" ";

          lastLogic = se.getLogic();
        }
      }

      // Cuts the trailing logic word and its space: with lastLogic "AND" the string ends "... AND
      // " and loses 4 characters, then ")" closes the outer parenthesis. For a polarity with no
      // terms the string is not used, because isRegSql or isNotSql keeps it out of the result.
      pSql = pSql.substring(0,pSql.length()-(lastLogic.length()+1));
      npSql = npSql.substring(0,npSql.length()-(nlastLogic.length()+1));

      pSql = pSql+")";
      npSql = npSql+")";

      // base is true only when the join set holds exactly e0.paper_id and e0.experiment_id. In
      // this method that means every term filters EXPERIMENT columns through alias e0, so no join
      // equalities are needed.
      boolean base = true;
      boolean nbase = true;

      if(joinsArray.length == 2){
        for(int i=0;i<joinsArray.length;i++){
          if(!(joinsArray[i].equals(pprId) || joinsArray[i].equals(expId)))base = false;
        }
      } else base = false;

      // The same test for the negated subquery, whose join set is independent.
      if(notJoinsArray.length == 2){
        for(int i=0;i<notJoinsArray.length;i++){
          if(!(notJoinsArray[i].equals(pprId) || notJoinsArray[i].equals(expId)))nbase = false;
        }
      } else nbase = false;

      // Join step: each collected column is equated to the root column of the same kind, chosen by
      // the first of "paper", "experiment", "subject" that its name contains, and the root columns
      // themselves are skipped. For example, joins {c0.paper_id, e0.paper_id} add " AND
      // (e0.paper_id=c0.paper_id)". Names containing none of the words, such as session ids, add
      // nothing.
      if(!base){
        if(joinsArray.length > 0) pSql += " AND (";
        for(int i=0;i<joinsArray.length;i++){
          if(joinsArray[i].contains("paper")){
            if(!(joinsArray[i].equals(pprId))) pSql += pprId+"="+joinsArray[i]+" AND ";
          } else if(joinsArray[i].contains("experiment")){
            if(!(joinsArray[i].equals(expId))) pSql += expId+"="+joinsArray[i]+" AND ";
          } else if(joinsArray[i].contains("subject")){
                    // Subject ids are tied to su0, e.g. esu0.subject_id yields
                    // "su0.subject_id=esu0.subject_id"; su0.subject_id itself is skipped.
                    if(!(joinsArray[i].equals(subId))) pSql += subId+"="+joinsArray[i]+" AND ";
          }
        }

        // Removes the final " AND " (5 characters) left by the loop before closing the group.
        pSql = pSql.substring(0,pSql.length()-5);
        if(joinsArray.length > 0) pSql += ")";
      }

      // The negated subquery gets its own join conditions by the same rule, all referring to its
      // own e0 and su0.
      if(!nbase){
        if(notJoinsArray.length > 0) npSql += " AND (";
        for(int i=0;i<notJoinsArray.length;i++){
          if(notJoinsArray[i].contains("paper")){
            if(!(notJoinsArray[i].equals(pprId))) npSql += pprId+"="+notJoinsArray[i]+" AND ";
          } else if(notJoinsArray[i].contains("experiment")){
            if(!(notJoinsArray[i].equals(expId))) npSql += expId+"="+notJoinsArray[i]+" AND ";
          } else if(notJoinsArray[i].contains("subject")){
                   if(!(notJoinsArray[i].equals(subId))) npSql += subId+"="+notJoinsArray[i]+" AND ";
          }
        }

        npSql = npSql.substring(0,npSql.length()-5);
        if(notJoinsArray.length > 0) npSql += ")";
      }
    }
    // The text search uses full outer joins from experiment to keyword, abstract, subject,
    // session, assessment, imaging, analysis and feedback tables, on paper_id plus experiment_id
    // where both tables carry it. It keeps rows where any LOWER column matches txtString, which is
    // pasted in as is.
    if(txtSearch){
      sql = "select distinct e.paper_id, e.experiment_id from experiment e full outer join keywords k on e.paper_id = k.paper_id full outer join abstract a on e.paper_id = a.paper_id full outer join subjects s on e.paper_id = s.paper_id full outer join sessions ss on e.paper_id = ss.paper_id full outer join experiment_assessment ea on e.paper_id = ea.paper_id and e.experiment_id = ea.experiment_id full outer join subject_external_assessments se on e.paper_id = se.paper_id full outer join imaging i on e.paper_id = i.paper_id full outer join experiment_analysis v on e.paper_id = v.paper_id and e.experiment_id = v.experiment_id full outer join feedback f on e.paper_id = f.paper_id where (LOWER(ea.external_assessment) like "+txtString+" OR LOWER(e.imaging_description) like "+txtString+" OR LOWER(i.description) like "+txtString+" OR LOWER(k.keyword) like "+txtString+" OR LOWER(a.abstract) like "+txtString+" OR LOWER(s.description) like "+txtString+" OR LOWER(ss.description) like "+txtString+" OR LOWER(se.description) like "+txtString+" OR LOWER(v.description) like "+txtString+" OR LOWER(f.comments) like "+txtString+")";
    } else {
      // Produces positive-only, negated-only or combined output. The NOT subquery is appended as
      // "e0.rowid not in (...)"; when there are no positive terms it follows a bare root query
      // ending in "where ".
      if(isRegSql){
        sql = pSql;
      } else {
        sql = "select distinct e0.paper_id, e0.experiment_id from EXPERIMENT e0 where ";
      }
      if(isNotSql){
        if(isRegSql) sql += " AND ";
        sql += " e0.rowid not in ("+npSql+")";
      }
    }
    // The same string is also left in the sql field.
    return sql;
  }

  /** Creates SQL for the VallaVik relational schema. */
  public String createBMapSql(){

    // Same two-pass scheme as createRestingSql, for the relational schema with condition,
    // paradigm, domain, contrast and experiment-level diagnosis tables. The raw sets hold only
    // String entries, which the casts below rely on.
    TreeSet joins = new TreeSet();
    TreeSet tables = new TreeSet();

    TreeSet notJoins = new TreeSet();
    TreeSet notTables = new TreeSet();

    String pSql = "";
    String npSql = "";
    boolean isRegSql = false;
    boolean isNotSql = false;

    joins.add("e0.paper_id");
    tables.add("EXPERIMENT e0");

    notJoins.add("e0.paper_id");
    notTables.add("EXPERIMENT e0");

    // Alias counters per table and polarity; as in createRestingSql, su and el are used without
    // being advanced.
    int c = 0; int va = 0; int a = 0; int k = 0; int ss = 0; int su = 0; int suea = 0; int ect = 0;
    int e = 0; int esu = 0;int el = 0; int ess = 0; int evea = 0;
    int nc = 0; int nva = 0; int na = 0; int nk = 0; int nss = 0; int nsu = 0; int nsuea = 0; int nect = 0;
    int ne = 0; int nesu = 0;int nel = 0; int ness = 0; int nevea = 0;
    // cnd and ecnd never advance, so all condition terms of a polarity share one CONDITION and one
    // EXPERIMENT_CONDITION alias. The stimulus, response and instruction counters advance per
    // term.
    int sdiag= 0; int nsdiag= 0; int sdicd= 0; int nsdicd= 0; int cnd = 0; int ncnd = 0; int ncnds = 0; int cnds = 0; int necnd = 0; int ecnd = 0;
    int cndr = 0; int ncndr = 0; int cndi = 0; int ncndi = 0; int img = 0; int nimg = 0; int sd = 0; int nsd = 0; int ep= 0; int nep= 0;
    int epc = 0; int nepc = 0; int ec = 0; int nec = 0; int ebd = 0; int nebd = 0; int ed = 0; int ned = 0; int eic = 0; int neic = 0;
    int sac = 0;
    int nsac = 0;
    int ecd = 0;
    int necd = 0;
    boolean expSubjectDone = false;
    boolean nexpSubjectDone = false;
    boolean txtSearch = false;
    String txtString = "";

    // First pass: fields are rewritten to alias form and tables and joins are recorded, as in
    // createRestingSql.
    for(int i=0;i<searchElements.size();i++){
      String tbl = ((SearchElement)searchElements.elementAt(i)).getTable();
      String fld = ((SearchElement)searchElements.elementAt(i)).getField();
      boolean isNot = ((SearchElement)searchElements.elementAt(i)).getIsNot();

      if(isNot){isNotSql = true;}else{isRegSql = true;}

      // The last text term's criteria become the pattern of the union query built at the end.
      if(fld.equals("Text Search")){
        txtSearch = true;
        txtString = ((SearchElement)searchElements.elementAt(i)).getCriteria();
      } else {
        if(tbl.equals("CITATION")){
          if(isNot){notTables.add("CITATION c"+nc);notJoins.add("c"+nc+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("c"+(nc++)+"."+fld);}
          else {tables.add("CITATION c"+c);joins.add("c"+c+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("c"+(c++)+"."+fld);}
        }
        if(tbl.equals("AUTHORS")){
          if(isNot){notTables.add("AUTHORS a"+na);notJoins.add("a"+na+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("a"+(na++)+"."+fld);}
          else {tables.add("AUTHORS a"+a);joins.add("a"+a+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("a"+(a++)+"."+fld);}
        }
        if(tbl.equals("KEYWORDS")){
          if(isNot){notTables.add("KEYWORDS k"+nk);notJoins.add("k"+nk+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("k"+(nk++)+"."+fld);}
          else {tables.add("KEYWORDS k"+k);joins.add("k"+k+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("k"+(k++)+"."+fld);}
        }
        // A stimulus term brings in CONDITION, CONDITION_STIMULUS and EXPERIMENT_CONDITION and
        // records their paper, experiment and condition_id columns. "e"+e gives e0.experiment_id
        // until an EXPERIMENT term advances e. The condition_id names contain none of "paper",
        // "experiment" or "subject", so the join step ties these tables to the root only through
        // paper and experiment ids.
        if(tbl.equals("CONDITION_STIMULUS")){
          if(isNot){notTables.add("CONDITION cnd"+ncnd);notTables.add("CONDITION_STIMULUS cnds"+ncnds);notTables.add("EXPERIMENT_CONDITION ecnd"+necnd);notJoins.add("e"+ne+".experiment_id");notJoins.add("cnd"+ncnd+".paper_id");notJoins.add("cnds"+ncnds+".paper_id");notJoins.add("ecnd"+necnd+".paper_id");notJoins.add("ecnd"+necnd+".experiment_id");notJoins.add("cnd"+ncnd+".condition_id");notJoins.add("cnds"+ncnds+".condition_id");notJoins.add("ecnd"+necnd+".condition_id");((SearchElement)searchElements.elementAt(i)).setField("cnds"+(ncnds++)+"."+fld);}
          else {tables.add("CONDITION cnd"+cnd);tables.add("CONDITION_STIMULUS cnds"+cnds);tables.add("EXPERIMENT_CONDITION ecnd"+ecnd);joins.add("e"+e+".experiment_id");joins.add("cnd"+cnd+".paper_id");joins.add("cnds"+cnds+".paper_id");joins.add("ecnd"+ecnd+".paper_id");joins.add("ecnd"+ecnd+".experiment_id");joins.add("cnd"+cnd+".condition_id");joins.add("cnds"+cnds+".condition_id");joins.add("ecnd"+ecnd+".condition_id");((SearchElement)searchElements.elementAt(i)).setField("cnds"+(cnds++)+"."+fld);}
        }
        // Response terms use the same three-table pattern with the advancing cndr alias.
        if(tbl.equals("CONDITION_RESPONSE")){
          if(isNot){notTables.add("CONDITION cnd"+ncnd);notTables.add("CONDITION_RESPONSE cndr"+ncndr);notTables.add("EXPERIMENT_CONDITION ecnd"+necnd);notJoins.add("e"+ne+".experiment_id");notJoins.add("cnd"+ncnd+".paper_id");notJoins.add("cndr"+ncndr+".paper_id");notJoins.add("ecnd"+necnd+".paper_id");notJoins.add("ecnd"+necnd+".experiment_id");notJoins.add("cnd"+ncnd+".condition_id");notJoins.add("cndr"+ncndr+".condition_id");notJoins.add("ecnd"+necnd+".condition_id");((SearchElement)searchElements.elementAt(i)).setField("cndr"+(ncndr++)+"."+fld);}
          else {tables.add("CONDITION cnd"+cnd);tables.add("CONDITION_RESPONSE cndr"+cndr);tables.add("EXPERIMENT_CONDITION ecnd"+ecnd);joins.add("e"+e+".experiment_id");joins.add("cnd"+cnd+".paper_id");joins.add("cndr"+cndr+".paper_id");joins.add("ecnd"+ecnd+".paper_id");joins.add("ecnd"+ecnd+".experiment_id");joins.add("cnd"+cnd+".condition_id");joins.add("cndr"+cndr+".condition_id");joins.add("ecnd"+ecnd+".condition_id");((SearchElement)searchElements.elementAt(i)).setField("cndr"+(cndr++)+"."+fld);}
        }
        // Instruction terms use the same three-table pattern with the advancing cndi alias.
        if(tbl.equals("CONDITION_INSTRUCTION")){
          if(isNot){notTables.add("CONDITION cnd"+ncnd);notTables.add("CONDITION_INSTRUCTION cndi"+ncndi);notTables.add("EXPERIMENT_CONDITION ecnd"+necnd);notJoins.add("e"+ne+".experiment_id");notJoins.add("cnd"+ncnd+".paper_id");notJoins.add("cndi"+ncndi+".paper_id");notJoins.add("ecnd"+necnd+".paper_id");notJoins.add("ecnd"+necnd+".experiment_id");notJoins.add("cnd"+ncnd+".condition_id");notJoins.add("cndi"+ncndi+".condition_id");notJoins.add("ecnd"+necnd+".condition_id");((SearchElement)searchElements.elementAt(i)).setField("cndi"+(ncndi++)+"."+fld);}
          else {tables.add("CONDITION cnd"+cnd);tables.add("CONDITION_INSTRUCTION cndi"+cndi);tables.add("EXPERIMENT_CONDITION ecnd"+ecnd);joins.add("e"+e+".experiment_id");joins.add("cnd"+cnd+".paper_id");joins.add("cndi"+cndi+".paper_id");joins.add("ecnd"+ecnd+".paper_id");joins.add("ecnd"+ecnd+".experiment_id");joins.add("cnd"+cnd+".condition_id");joins.add("cndi"+cndi+".condition_id");joins.add("ecnd"+ecnd+".condition_id");((SearchElement)searchElements.elementAt(i)).setField("cndi"+(cndi++)+"."+fld);}
        }
        if(tbl.equals("IMAGING")){
          if(isNot){notTables.add("IMAGING img"+nimg);notJoins.add("img"+nimg+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("img"+(nimg++)+"."+fld);}
          else {tables.add("IMAGING img"+img);joins.add("img"+img+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("img"+(img++)+"."+fld);}
        }
        if(tbl.equals("SESSIONS")){
          if(isNot){notTables.add("SESSIONS ss"+nss);notJoins.add("ss"+nss+".paper_id");notJoins.add("ss"+nss+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ss"+(nss++)+"."+fld);}
          else {tables.add("SESSIONS ss"+ss);joins.add("ss"+ss+".paper_id");joins.add("ss"+ss+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ss"+(ss++)+"."+fld);}
        }
        if(tbl.equals("SUBJECTS")){
          if(isNot){notTables.add("SUBJECTS su"+nsu);notJoins.add("su"+nsu+".paper_id");notJoins.add("su"+nsu+".subject_id");((SearchElement)searchElements.elementAt(i)).setField("su"+nsu+"."+fld);}
          else {tables.add("SUBJECTS su"+su);joins.add("su"+su+".paper_id");joins.add("su"+su+".subject_id");((SearchElement)searchElements.elementAt(i)).setField("su"+su+"."+fld);}
        }
        // In this schema diagnoses and ICD codes are experiment-level tables keyed by paper and
        // experiment ids, so they need no subject chain.
        if(tbl.equals("EXPERIMENT_DIAGNOSES")){
          if(isNot){notTables.add("EXPERIMENT_DIAGNOSES ed"+ned);notJoins.add("ed"+ned+".paper_id");notJoins.add("ed"+ned+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ed"+(ned++)+"."+fld);}
          else {tables.add("EXPERIMENT_DIAGNOSES ed"+ed);joins.add("ed"+ed+".paper_id");joins.add("ed"+ed+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ed"+(ed++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_ICD_CODES")){
          if(isNot){notTables.add("EXPERIMENT_ICD_CODES eic"+neic);notJoins.add("eic"+neic+".paper_id");notJoins.add("eic"+neic+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("eic"+(neic++)+"."+fld);}
          else {tables.add("EXPERIMENT_ICD_CODES eic"+eic);joins.add("eic"+eic+".paper_id");joins.add("eic"+eic+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("eic"+(eic++)+"."+fld);}
        }

        // Age classification still goes through the subject chain of EXPERIMENT_SUBJECTS and
        // SUBJECTS.
        if(tbl.equals("SUBJECT_AGE_CLASSIFICATION")){
          if(isNot){
            notTables.add("SUBJECT_AGE_CLASSIFICATION sac"+nsac);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("sac"+nsac+".paper_id");
            notJoins.add("sac"+nsac+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sac"+(nsac++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_AGE_CLASSIFICATION sac"+sac);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("sac"+sac+".paper_id");
            joins.add("sac"+sac+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sac"+(sac++)+"."+fld);
          }
        }
        if(tbl.equals("SUBJECT_EXTERNAL_ASSESSMENTS")){
          if(isNot){
            notTables.add("SUBJECT_EXTERNAL_ASSESSMENTS suea"+nsuea);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("suea"+nsuea+".paper_id");
            notJoins.add("suea"+nsuea+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("suea"+(nsuea++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_EXTERNAL_ASSESSMENTS suea"+suea);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("suea"+suea+".paper_id");
            joins.add("suea"+suea+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("suea"+(suea++)+"."+fld);
          }
        }
        if(tbl.equals("EXPERIMENT_CONTEXT")){
          if(isNot){notTables.add("EXPERIMENT_CONTEXT ect"+nect);notJoins.add("ect"+nect+".paper_id");notJoins.add("ect"+nect+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ect"+(nect++)+"."+fld);}
          else {tables.add("EXPERIMENT_CONTEXT ect"+ect);joins.add("ect"+ect+".paper_id");joins.add("ect"+ect+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ect"+(ect++)+"."+fld);}
        }
        // Paradigm class, behavioural domain, pharmacology and contrast tables each get an
        // advancing alias tied to the root by paper and experiment ids.
        if(tbl.equals("EXPERIMENT_PARADIGM_CLASS")){
          if(isNot){notTables.add("EXPERIMENT_PARADIGM_CLASS epc"+nepc);notJoins.add("epc"+nepc+".paper_id");notJoins.add("epc"+nepc+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("epc"+(nepc++)+"."+fld);}
          else {tables.add("EXPERIMENT_PARADIGM_CLASS epc"+epc);joins.add("epc"+epc+".paper_id");joins.add("epc"+epc+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("epc"+(epc++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_BEHAVIORAL_DOMAIN")){
          if(isNot){notTables.add("EXPERIMENT_BEHAVIORAL_DOMAIN ebd"+nebd);notJoins.add("ebd"+nebd+".paper_id");notJoins.add("ebd"+nebd+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ebd"+(nebd++)+"."+fld);}
          else {tables.add("EXPERIMENT_BEHAVIORAL_DOMAIN ebd"+ebd);joins.add("ebd"+ebd+".paper_id");joins.add("ebd"+ebd+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ebd"+(ebd++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_PHARMACOLOGY")){
          if(isNot){notTables.add("EXPERIMENT_PHARMACOLOGY ep"+nep);notJoins.add("ep"+nep+".paper_id");notJoins.add("ep"+nep+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ep"+(nep++)+"."+fld);}
          else {tables.add("EXPERIMENT_PHARMACOLOGY ep"+ep);joins.add("ep"+ep+".paper_id");joins.add("ep"+ep+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ep"+(ep++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_CONTRAST")){
          if(isNot){notTables.add("EXPERIMENT_CONTRAST ec"+nec);notJoins.add("ec"+nec+".paper_id");notJoins.add("ec"+nec+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ec"+(nec++)+"."+fld);}
          else {tables.add("EXPERIMENT_CONTRAST ec"+ec);joins.add("ec"+ec+".paper_id");joins.add("ec"+ec+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ec"+(ec++)+"."+fld);}
        }
        // The link table is added once per polarity; later subject-chain terms then use esu1, as
        // in createRestingSql.
        if(tbl.equals("EXPERIMENT_SUBJECTS")){
          if(isNot){
            notTables.add("SUBJECTS su"+nsu);
            if(!nexpSubjectDone){
              notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
              notJoins.add("esu"+nesu+".paper_id");
              notJoins.add("esu"+nesu+".subject_id");
              notJoins.add("esu"+(nesu++)+".experiment_id");
              nexpSubjectDone = true;
            }
            notJoins.add("su"+nsu+".paper_id");
            notJoins.add("su"+nsu+".subject_id");
            ((SearchElement)searchElements.elementAt(i)).setField("su"+nsu+"."+fld);
          }
          else {
            tables.add("SUBJECTS su"+su);
            if(!expSubjectDone){
              tables.add("EXPERIMENT_SUBJECTS esu"+esu);
              joins.add("esu"+esu+".paper_id");
              joins.add("esu"+esu+".subject_id");
              joins.add("esu"+(esu++)+".experiment_id");
              expSubjectDone = true;
            }
            joins.add("su"+su+".paper_id");
            joins.add("su"+su+".subject_id");
            ((SearchElement)searchElements.elementAt(i)).setField("su"+su+"."+fld);
          }
        }
        // The first EXPERIMENT term lands on e0, the root itself; further ones get e1, e2, and so
        // on.
        if(tbl.equals("EXPERIMENT")){
          if(isNot){notTables.add("EXPERIMENT e"+ne);notJoins.add("e"+ne+".paper_id");notJoins.add("e"+ne+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("e"+(ne++)+"."+fld);}
          else {tables.add("EXPERIMENT e"+e);joins.add("e"+e+".paper_id");joins.add("e"+e+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("e"+(e++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_LOCATIONS")){
          if(isNot){notTables.add("EXPERIMENT_LOCATIONS el"+nel);notJoins.add("el"+nel+".paper_id");notJoins.add("el"+nel+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("el"+nel+"."+fld);}
          else {tables.add("EXPERIMENT_LOCATIONS el"+el);joins.add("el"+el+".paper_id");joins.add("el"+el+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("el"+el+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_SESSIONS")){
          if(isNot){notTables.add("EXPERIMENT_SESSIONS ess"+ness);notJoins.add("ess"+ness+".paper_id");notJoins.add("ess"+ness+".experiment_id");notJoins.add("ess"+ness+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ess"+(ness++)+"."+fld);}
          else {tables.add("EXPERIMENT_SESSIONS ess"+ess);joins.add("ess"+ess+".paper_id");joins.add("ess"+ess+".experiment_id");joins.add("ess"+ess+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ess"+(ess++)+"."+fld);}
        }
        // All voxel terms of a polarity share the fixed alias v.
        if(tbl.equals("VOXEL_TBL")){
          if(isNot){notTables.add("VOXEL_TBL v");notJoins.add("v.paper_id");notJoins.add("v.experiment_id");((SearchElement)searchElements.elementAt(i)).setField("v."+fld);}
          else {tables.add("VOXEL_TBL v");joins.add("v.paper_id");joins.add("v.experiment_id");((SearchElement)searchElements.elementAt(i)).setField("v."+fld);}
        }
      }
    }

    // The condition pass matches createRestingSql: the same grouping brackets, value rewriting,
    // trailing-word cut and join step.
    if(!txtSearch){

      String [] tableArray = (String[])tables.toArray(new String[tables.size()]);
      String [] joinsArray = (String[])joins.toArray(new String[joins.size()]);

      String [] notTableArray = (String[])notTables.toArray(new String[notTables.size()]);
      String [] notJoinsArray = (String[])notJoins.toArray(new String[notJoins.size()]);

      String pprId = "e0.paper_id";
      String expId = "e0.experiment_id";
      String subId = "su0.subject_id";

      // Select columns come from the alphabetically last paper_id and experiment_id entries, all
      // of which the join step makes equal to e0's.
      pSql = "select distinct "+getPaperExperiment(joins)+" from ";
      npSql = "select distinct e0.rowid from ";

      for(int i=0;i<tableArray.length;i++){
        pSql += tableArray[i]+", ";
      }
      pSql = pSql.substring(0,pSql.length()-2);
      pSql += " where ";

      for(int i=0;i<notTableArray.length;i++){
        npSql += notTableArray[i]+", ";
      }
      npSql = npSql.substring(0,npSql.length()-2);
      npSql += " where ";

      String lastLogic = "";
      String tmpOp = "";
      String tmpCriteria = "";
      String prevField = "";

      String nlastLogic = "";
      String ntmpOp = "";
      String ntmpCriteria = "";
      String nprevField = "";

      // Both WHERE clauses open an outer parenthesis that is closed after the loop.
      npSql += "(";
      pSql += "(";
      for(int i=0;i<searchElements.size();i++){
        SearchElement se = (SearchElement)searchElements.elementAt(i);
        boolean isNot = se.getIsNot();
        tmpOp = se.getOperatr();
        ntmpOp = se.getOperatr();
        if(isNot){
          //HANDLE NOT SEARCH FIELDS
          String ntmpField = se.getField();
          // As in createRestingSql, every field must contain a period here, which holds for terms
          // with recognised tables.
          String ntmpFieldNoPeriod = ntmpField.substring(ntmpField.indexOf("."));
          ntmpCriteria = se.getCriteria();

          // Bracket opening follows the negated rules of createRestingSql.
          if(nprevField.equals("")){
            npSql += "(";
          } else {
            if(!(nprevField.equals(ntmpFieldNoPeriod))){
              if(!(containLocFields(nprevField, ntmpFieldNoPeriod))){
                npSql += "(";
              } else if(nprevField.indexOf("TRANSLATED") == -1 && ntmpField.indexOf("X_TRANSLATED") > -1){
                npSql += "(";
              } else if(!(nprevField.equals(".X") || nprevField.equals(".Y") || nprevField.equals(".Z") || nprevField.equals("MNI_X") || nprevField.equals("MNI_Y") || nprevField.equals("MNI_Z")) && ntmpField.indexOf("v.X") > -1){
                npSql += "(";
              }
            }
          }
          // Same per-column value rewriting as createRestingSql.
          if(ntmpField.contains("RENVAREL")){
            ntmpCriteria = se.getCriteria();
          } else if(ntmpField.contains("VBM_ROI_BASED_ANALYSIS")){
            if(se.getCriteria().equals("'True'")) {
              ntmpCriteria = "'Yes'";
            } else {
              ntmpCriteria = "'No'";
            }
          } else if(ntmpField.contains("Citation_Date")){
            ntmpCriteria = createDateP(se.getCriteria(),"MON YYYY");
            ntmpOp = se.getOperatr();
          } else if(ntmpField.contains("Medline_Num")){
            ntmpCriteria = createVarChar2(se.getCriteria());
          } else if((ntmpField.contains("TOTAL_SUBJECTS") || ntmpField.contains("_AGE")) ){
            ntmpOp = se.getOperatr();
            if(ntmpOp.equals("<") && getGreaterThanCount(ntmpField) < 1)
              npSql += ntmpField+"> -1 AND ";
            ntmpCriteria = se.getCriteria();
          } else if(ntmpField.contains(".X") || ntmpField.contains("MNI_X")){
            ntmpField = "("+ntmpField;
          } else if(ntmpField.contains(".Z") || ntmpField.contains("MNI_Z")){
            ntmpCriteria = ntmpCriteria+")";
          } else {
            ntmpCriteria = se.getCriteria();
          }
          nprevField = ntmpField.substring(ntmpField.indexOf("."));
          npSql += ntmpField+ntmpOp+ntmpCriteria;

          // Closing look-ahead: a positive next term, or no next term, always closes the negated
          // group.
          if(i+1 < searchElements.size()){
            SearchElement tmpSE = (SearchElement)searchElements.elementAt(i+1);
            String ntmpSEField = tmpSE.getField();
            String ntmpSEFieldNoPeriod = ntmpSEField.substring(ntmpSEField.indexOf("."));
            if(tmpSE.getIsNot()){
              if(!(ntmpFieldNoPeriod.equals(ntmpSEFieldNoPeriod)) && ntmpField.indexOf("TRANSLATED") == -1 && tmpSE.getField().indexOf("TRANSLATED") == -1 && ntmpField.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("Z_TRANSLATED") > -1 && tmpSE.getField().indexOf("TRANSLATED") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("TRANSLATED") == -1 && tmpSE.getField().indexOf("X_TRANSLATED") > -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.Z") > -1 && tmpSE.getField().indexOf("v.X") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.X") > -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.MNI_Z") > -1 && tmpSE.getField().indexOf("v.MNI_X") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.MNI_X") > -1){
                npSql += ")";
              }
            } else {
              npSql += ")";
            }
          } else {
            npSql += ")";
          }
          npSql = npSql +  " "+se.getLogic()+" ";

          nlastLogic = se.getLogic();
        } else {
          //HANDLE SEARCH FIELDS
          String tmpField = se.getField();
          String tmpFieldNoPeriod = tmpField.substring(tmpField.indexOf("."));
          tmpCriteria = se.getCriteria();

          // Positive bracket opening, including the v.MNI_X case.
          if(prevField.equals("")){
            pSql += "(";
          } else {
            if(!(prevField.equals(tmpFieldNoPeriod))){
              if(!(containLocFields(prevField, tmpFieldNoPeriod))){
                pSql += "(";
              } else if(prevField.indexOf("TRANSLATED") == -1 && tmpField.indexOf("X_TRANSLATED") > -1){
                pSql += "(";
              } else if(!(prevField.equals(".X") || prevField.equals(".Y") || prevField.equals(".Z")) && tmpField.indexOf("v.X") > -1){
                pSql += "(";
              } else if(!(prevField.equals(".MNI_X") || prevField.equals(".MNI_Y") || prevField.equals(".MNI_Z")) && tmpField.indexOf("v.MNI_X") > -1){
                pSql += "(";
              }
            }
          }
          if(tmpField.contains("RENVAREL")){
            if(!se.getIsNot()) tmpOp = " like ";
            else tmpOp = " not like ";
            tmpCriteria = se.getCriteria();
          } else if(tmpField.contains("VBM_ROI_BASED_ANALYSIS")){
            if(se.getCriteria().equals("'True'")){
              tmpCriteria = "'Yes'";
            } else {
              tmpCriteria = "'No'";
            }
          } else if(tmpField.contains("Citation_Date")){
            tmpCriteria = createDateP(se.getCriteria(),"MON YYYY");
            tmpOp = se.getOperatr();
          } else if(tmpField.contains("Medline_Num")){
            tmpCriteria = createVarChar2(se.getCriteria());
          } else if((tmpField.contains("TOTAL_SUBJECTS") || tmpField.contains("_AGE"))){
            tmpOp = se.getOperatr();
            // The operator tested is the same term's, copied into ntmpOp at the top of the loop.
            if(ntmpOp.equals("<") && getGreaterThanCount(tmpField) < 1)
              pSql += tmpField+"> -1 AND ";
            tmpCriteria = se.getCriteria();
          } else if(tmpField.contains("TRANSLATED")){
            // Translated coordinates keep their criteria and skip the X/Z parenthesis handling.
            tmpOp = se.getOperatr();
            if(se.getIsNot()){
              if(tmpOp.equals("<")) tmpOp = ">";
              else tmpOp = "<";
            }
            tmpCriteria = se.getCriteria();
          } else if(tmpField.contains(".X") || tmpField.contains("MNI_X")){
            tmpField = "("+tmpField;
          } else if(tmpField.contains(".Z") || tmpField.contains("MNI_Z")){
            tmpCriteria = tmpCriteria+")";
          } else {
            tmpCriteria = se.getCriteria();
          }
          prevField = tmpField.substring(tmpField.indexOf("."));
          pSql += tmpField+tmpOp+tmpCriteria;

          if(i+1 < searchElements.size()){
            if(isNot){
              SearchElement tmpSE = (SearchElement)searchElements.elementAt(i+1);
              String tmpSEField = tmpSE.getField();
              String tmpSEFieldNoPeriod = tmpSEField.substring(tmpSEField.indexOf("."));
              if(tmpSE.getIsNot() != isNot){
                npSql += ")";
              } else if(!(tmpFieldNoPeriod.equals(tmpSEFieldNoPeriod)) && tmpFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpSEFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpFieldNoPeriod.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.") == -1){
                npSql += ")";
              } else if(tmpFieldNoPeriod.equals("Z_TRANSLATED") && tmpSEFieldNoPeriod.indexOf("TRANSLATED") == -1){
                npSql += ")";
              } else if(tmpFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpSEFieldNoPeriod.indexOf("X_TRANSLATED") > -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.Z") > -1 && tmpSEField.indexOf("v.X") == -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.X") > -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.MNI_Z") > -1 && tmpSEField.indexOf("v.MNI_X") == -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.MNI_X") > -1){
                npSql += ")";
              }
            } else {
              SearchElement tmpSE = (SearchElement)searchElements.elementAt(i+1);
              String tmpSEField = tmpSE.getField();
              String tmpSEFieldNoPeriod = tmpSEField.substring(tmpSEField.indexOf("."));
              // A change of polarity at the next term closes the positive group.
              if(tmpSE.getIsNot() != isNot){
                pSql += ")";
              } else if(!(tmpFieldNoPeriod.equals(tmpSEFieldNoPeriod)) && tmpFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpSEFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.") == -1){
                pSql += ")";
              } else if(tmpFieldNoPeriod.equals("Z_TRANSLATED") && tmpSEField.indexOf("TRANSLATED") == -1){
                pSql += ")";
              } else if(tmpField.indexOf("TRANSLATED") == -1 && tmpSEField.indexOf("X_TRANSLATED") > -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.Z") > -1 && tmpSEField.indexOf("v.X") == -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.X") > -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.MNI_Z") > -1 && tmpSEField.indexOf("v.MNI_X") == -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.MNI_X") > -1){
                pSql += ")";
              }
            }
          } else {
            pSql += ")";
          }
          pSql += " "+se.getLogic()+" ";

          lastLogic = se.getLogic();
        }
      }

      // Cuts the final logic word plus its trailing space from each clause before the outer ")" is
      // added.
      pSql = pSql.substring(0,pSql.length()-(lastLogic.length()+1));
      npSql = npSql.substring(0,npSql.length()-(nlastLogic.length()+1));

      pSql = pSql+")";
      npSql = npSql+")";

      boolean base = true;
      boolean nbase = true;

      // base holds only when the join set is exactly e0.paper_id and e0.experiment_id; any
      // condition term adds further columns, so it rules this out.
      if(joinsArray.length == 2){
        for(int i=0;i<joinsArray.length;i++){
          if(!(joinsArray[i].equals(pprId) || joinsArray[i].equals(expId)))base = false;
        }
      } else base = false;

      if(notJoinsArray.length == 2){
        for(int i=0;i<notJoinsArray.length;i++){
          if(!(notJoinsArray[i].equals(pprId) || notJoinsArray[i].equals(expId)))nbase = false;
        }
      } else nbase = false;

      // Equates collected columns to the root ids as in createRestingSql; condition_id entries are
      // skipped because none of the three words appear in them.
      if(!base){
        if(joinsArray.length > 0) pSql += " AND (";
        for(int i=0;i<joinsArray.length;i++){
          if(joinsArray[i].contains("paper")){
            if(!(joinsArray[i].equals(pprId))) pSql += pprId+"="+joinsArray[i]+" AND ";
          } else if(joinsArray[i].contains("experiment")){
            if(!(joinsArray[i].equals(expId))) pSql += expId+"="+joinsArray[i]+" AND ";
          } else if(joinsArray[i].contains("subject")){
                    if(!(joinsArray[i].equals(subId))) pSql += subId+"="+joinsArray[i]+" AND ";
          }
        }

        // Drops the last " AND " before closing the join group.
        pSql = pSql.substring(0,pSql.length()-5);
        if(joinsArray.length > 0) pSql += ")";
      }

      // Same join step for the negated subquery.
      if(!nbase){
        if(notJoinsArray.length > 0) npSql += " AND (";
        for(int i=0;i<notJoinsArray.length;i++){
          if(notJoinsArray[i].contains("paper")){
            if(!(notJoinsArray[i].equals(pprId))) npSql += pprId+"="+notJoinsArray[i]+" AND ";
          } else if(notJoinsArray[i].contains("experiment")){
            if(!(notJoinsArray[i].equals(expId))) npSql += expId+"="+notJoinsArray[i]+" AND ";
          } else if(notJoinsArray[i].contains("subject")){
                   if(!(notJoinsArray[i].equals(subId))) npSql += subId+"="+notJoinsArray[i]+" AND ";
          }
        }

        npSql = npSql.substring(0,npSql.length()-5);
        if(notJoinsArray.length > 0) npSql += ")";
      }

    }
    if(txtSearch){
      // Each branch of the union selects paper and experiment ids from one text table, joined to
      // experiment or to the subject link, where the LOWER column matches txtString. UNION also
      // removes duplicates across branches. Several branches put no space between "like" and
      // txtString, so the criteria follow the keyword directly.
      sql = "select distinct  c.paper_id, e.experiment_id from citation c join experiment e on e.paper_id = c.paper_id where LOWER(c.title) like "+txtString;
      sql += " union select distinct  p.paper_id, e.experiment_id from prose_description p join experiment e on e.paper_id = p.paper_id where LOWER(p.description) like"+txtString;
      sql += " union select distinct  k.paper_id, e.experiment_id from keywords k join experiment e on e.paper_id = k.paper_id where LOWER(k.keyword) like"+txtString;
      sql += " union select distinct  c.paper_id, e.experiment_id from condition c join experiment e on e.paper_id = c.paper_id where LOWER(c.name) like"+txtString;
      sql += " union select distinct  c.paper_id, e.experiment_id from condition c join experiment e on e.paper_id = c.paper_id where LOWER(c.comments) like"+txtString;
      sql += " union select distinct  c.paper_id, e.experiment_id from condition_stimulus c join experiment e on e.paper_id = c.paper_id where LOWER(c.description) like"+txtString;
      sql += " union select distinct  c.paper_id, e.experiment_id from condition_response c join experiment e on e.paper_id = c.paper_id where LOWER(c.description) like"+txtString;
      sql += " union select distinct  c.paper_id, e.experiment_id from condition_instruction c join experiment e on e.paper_id = c.paper_id where LOWER(c.description) like"+txtString;
      // Assessment and subject text reach experiments through experiment_subjects, matched on
      // paper and subject ids.
      sql += " union select distinct  s.paper_id, e.experiment_id from subject_external_assessments s join experiment_subjects e on e.paper_id = s.paper_id and e.subject_id = s.subject_id where LOWER(s.description) like"+txtString;
      sql += " union select distinct  e.paper_id, e.experiment_id from experiment e where LOWER(e.name) like"+txtString;
      sql += " union select distinct  s.paper_id, e.experiment_id from sessions s join experiment e on s.paper_id = e.paper_id where LOWER(s.description) like"+txtString;
      sql += " union select distinct  i.paper_id, e.experiment_id from imaging i join experiment e on i.paper_id = e.paper_id where LOWER(i.description) like"+txtString;
      // Contrast text is matched directly in experiment_contrast, which carries both ids.
      sql += " union select distinct  e.paper_id, e.experiment_id from experiment_contrast e where LOWER(e.description) like"+txtString;
      sql += " union select distinct  s.paper_id, e.experiment_id from subjects s join experiment_subjects e on e.paper_id = s.paper_id and e.subject_id = s.subject_id where LOWER(s.name) like"+txtString;
      sql += " union select distinct  s.paper_id, e.experiment_id from subjects s join experiment_subjects e on e.paper_id = s.paper_id and e.subject_id = s.subject_id where LOWER(s.description) like"+txtString;
      sql += " union select distinct  f.paper_id, e.experiment_id from feedback f join experiment e on e.paper_id = f.paper_id where LOWER(f.comments) like"+txtString;
      sql += " union select distinct  r.paper_id, e.experiment_id from results_synopsis r join experiment e on e.paper_id = r.paper_id  where LOWER(r.synopsis) like"+txtString;
    } else {
      // Combines the positive query and the NOT subquery exactly as createRestingSql does.
      if(isRegSql){
        sql = pSql;
      } else {
        sql = "select distinct e0.paper_id, e0.experiment_id from EXPERIMENT e0 where ";
      }
      if(isNotSql){
        if(isRegSql) sql += " AND ";
        sql += " e0.rowid not in ("+npSql+")";
      }
    }
    // The result is also kept in the sql field.
    return sql;
  }

  /** Creates SQL for the VBM schema. */
  public String createVbmSql(){

    // Same two-pass scheme for the VBM schema, adding VBM_ANALYSIS and EXP_VBM_EXTERNAL_ASSESSMENT
    // tables to the set used by createRestingSql.
    TreeSet joins = new TreeSet();
    TreeSet tables = new TreeSet();

    TreeSet notJoins = new TreeSet();
    TreeSet notTables = new TreeSet();

    String pSql = "";
    String npSql = "";
    boolean isRegSql = false;
    boolean isNotSql = false;

    joins.add("e0.paper_id");
    tables.add("EXPERIMENT e0");

    notJoins.add("e0.paper_id");
    notTables.add("EXPERIMENT e0");

    // Counters as in createRestingSql; here too su is never advanced, so subject terms use su0.
    int c = 0; int va = 0; int a = 0; int k = 0; int ss = 0; int su = 0; int suea = 0; int ect = 0;
    int e = 0; int esu = 0;int el = 0; int ess = 0; int evea = 0;
    int nc = 0; int nva = 0; int na = 0; int nk = 0; int nss = 0; int nsu = 0; int nsuea = 0; int nect = 0;
    int ne = 0; int nesu = 0;int nel = 0; int ness = 0; int nevea = 0;
    int sdiag= 0; int nsdiag= 0; int sdicd= 0; int nsdicd= 0; int ep= 0; int nep= 0;
    int nsac = 0;
    int sac = 0;
    boolean expSubjectDone = false;
    boolean nexpSubjectDone = false;
    boolean txtSearch = false;
    String txtString = "";

    for(int i=0;i<searchElements.size();i++){
      String tbl = ((SearchElement)searchElements.elementAt(i)).getTable();
      String fld = ((SearchElement)searchElements.elementAt(i)).getField();
      boolean isNot = ((SearchElement)searchElements.elementAt(i)).getIsNot();

      if(isNot){isNotSql = true;}else{isRegSql = true;}

      if(fld.equals("Text Search")){
        txtSearch = true;
        txtString = ((SearchElement)searchElements.elementAt(i)).getCriteria();
      } else {
        if(tbl.equals("CITATION")){
          if(isNot){notTables.add("CITATION c"+nc);notJoins.add("c"+nc+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("c"+(nc++)+"."+fld);}
          else {tables.add("CITATION c"+c);joins.add("c"+c+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("c"+(c++)+"."+fld);}
        }
        // VBM analysis rows get an advancing va alias tied to the root by paper_id only.
        if(tbl.equals("VBM_ANALYSIS")){
          if(isNot){notTables.add("VBM_ANALYSIS va"+nva);notJoins.add("va"+nva+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("va"+(nva++)+"."+fld);}
          else {tables.add("VBM_ANALYSIS va"+va);joins.add("va"+va+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("va"+(va++)+"."+fld);}
        }
        if(tbl.equals("AUTHORS")){
          if(isNot){notTables.add("AUTHORS a"+na);notJoins.add("a"+na+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("a"+(na++)+"."+fld);}
          else {tables.add("AUTHORS a"+a);joins.add("a"+a+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("a"+(a++)+"."+fld);}
        }
        if(tbl.equals("KEYWORDS")){
          if(isNot){notTables.add("KEYWORDS k"+nk);notJoins.add("k"+nk+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("k"+(nk++)+"."+fld);}
          else {tables.add("KEYWORDS k"+k);joins.add("k"+k+".paper_id");((SearchElement)searchElements.elementAt(i)).setField("k"+(k++)+"."+fld);}
        }
        if(tbl.equals("SESSIONS")){
          if(isNot){notTables.add("SESSIONS ss"+nss);notJoins.add("ss"+nss+".paper_id");notJoins.add("ss"+nss+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ss"+(nss++)+"."+fld);}
          else {tables.add("SESSIONS ss"+ss);joins.add("ss"+ss+".paper_id");joins.add("ss"+ss+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ss"+(ss++)+"."+fld);}
        }
        if(tbl.equals("SUBJECTS")){
          if(isNot){notTables.add("SUBJECTS su"+nsu);notJoins.add("su"+nsu+".paper_id");notJoins.add("su"+nsu+".subject_id");((SearchElement)searchElements.elementAt(i)).setField("su"+nsu+"."+fld);}
          else {tables.add("SUBJECTS su"+su);joins.add("su"+su+".paper_id");joins.add("su"+su+".subject_id");((SearchElement)searchElements.elementAt(i)).setField("su"+su+"."+fld);}
        }
        // Diagnosis terms use the subject chain, as in createRestingSql.
        if(tbl.equals("SUBJECT_DIAGNOSES")){
          if(isNot){
            notTables.add("SUBJECT_DIAGNOSES sdiag"+nsdiag);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("sdiag"+nsdiag+".paper_id");
            notJoins.add("sdiag"+nsdiag+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sdiag"+(nsdiag++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_DIAGNOSES sdiag"+sdiag);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("sdiag"+sdiag+".paper_id");
            joins.add("sdiag"+sdiag+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sdiag"+(sdiag++)+"."+fld);
          }
        }
        if(tbl.equals("SUBJECT_DIAGNOSIS_ICD")){
          if(isNot){
            notTables.add("SUBJECT_DIAGNOSIS_ICD sdicd"+nsdicd);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("sdicd"+nsdicd+".paper_id");
            notJoins.add("sdicd"+nsdicd+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sdicd"+(nsdicd++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_DIAGNOSIS_ICD sdicd"+sdicd);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("sdicd"+sdicd+".paper_id");
            joins.add("sdicd"+sdicd+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sdicd"+(sdicd++)+"."+fld);
          }
        }
        if(tbl.equals("SUBJECT_AGE_CLASSIFICATION")){
          if(isNot){
            notTables.add("SUBJECT_AGE_CLASSIFICATION sac"+nsac);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("sac"+nsac+".paper_id");
            notJoins.add("sac"+nsac+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sac"+(nsac++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_AGE_CLASSIFICATION sac"+sac);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("sac"+sac+".paper_id");
            joins.add("sac"+sac+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("sac"+(sac++)+"."+fld);
          }
        }
        if(tbl.equals("SUBJECT_EXTERNAL_ASSESSMENTS")){
          if(isNot){
            notTables.add("SUBJECT_EXTERNAL_ASSESSMENTS suea"+nsuea);
            notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
            notTables.add("SUBJECTS su"+nsu);
            notJoins.add("esu"+nesu+".paper_id");
            notJoins.add("esu"+nesu+".subject_id");
            notJoins.add("esu"+nesu+".experiment_id");
            notJoins.add("suea"+nsuea+".paper_id");
            notJoins.add("suea"+nsuea+".subject_id");
            notJoins.add("su"+nsu+".subject_id");
            notJoins.add("su"+nsu+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("suea"+(nsuea++)+"."+fld);
          }
          else {
            tables.add("SUBJECT_EXTERNAL_ASSESSMENTS suea"+suea);
            tables.add("EXPERIMENT_SUBJECTS esu"+esu);
            tables.add("SUBJECTS su"+su);
            joins.add("esu"+esu+".paper_id");
            joins.add("esu"+esu+".subject_id");
            joins.add("esu"+esu+".experiment_id");
            joins.add("suea"+suea+".paper_id");
            joins.add("suea"+suea+".subject_id");
            joins.add("su"+su+".subject_id");
            joins.add("su"+su+".paper_id");
            ((SearchElement)searchElements.elementAt(i)).setField("suea"+(suea++)+"."+fld);
          }
        }
        if(tbl.equals("EXPERIMENT_CONTEXT")){
          if(isNot){notTables.add("EXPERIMENT_CONTEXT ect"+nect);notJoins.add("ect"+nect+".paper_id");notJoins.add("ect"+nect+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ect"+(nect++)+"."+fld);}
          else {tables.add("EXPERIMENT_CONTEXT ect"+ect);joins.add("ect"+ect+".paper_id");joins.add("ect"+ect+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ect"+(ect++)+"."+fld);}
        }
        // The link table is added once per polarity, and its counter advances afterwards.
        if(tbl.equals("EXPERIMENT_SUBJECTS")){
          if(isNot){
            notTables.add("SUBJECTS su"+nsu);
            if(!nexpSubjectDone){
              notTables.add("EXPERIMENT_SUBJECTS esu"+nesu);
              notJoins.add("esu"+nesu+".paper_id");
              notJoins.add("esu"+nesu+".subject_id");
              notJoins.add("esu"+(nesu++)+".experiment_id");
              nexpSubjectDone = true;
            }
            notJoins.add("su"+nsu+".paper_id");
            notJoins.add("su"+nsu+".subject_id");
            ((SearchElement)searchElements.elementAt(i)).setField("su"+nsu+"."+fld);
          }
          else {
            tables.add("SUBJECTS su"+su);
            if(!expSubjectDone){
              tables.add("EXPERIMENT_SUBJECTS esu"+esu);
              joins.add("esu"+esu+".paper_id");
              joins.add("esu"+esu+".subject_id");
              joins.add("esu"+(esu++)+".experiment_id");
              expSubjectDone = true;
            }
            joins.add("su"+su+".paper_id");
            joins.add("su"+su+".subject_id");
            ((SearchElement)searchElements.elementAt(i)).setField("su"+su+"."+fld);
          }
        }
        if(tbl.equals("EXPERIMENT")){
          if(isNot){notTables.add("EXPERIMENT e"+ne);notJoins.add("e"+ne+".paper_id");notJoins.add("e"+ne+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("e"+(ne++)+"."+fld);}
          else {tables.add("EXPERIMENT e"+e);joins.add("e"+e+".paper_id");joins.add("e"+e+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("e"+(e++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_PHARMACOLOGY")){
          if(isNot){notTables.add("EXPERIMENT_PHARMACOLOGY ep"+nep);notJoins.add("ep"+nep+".paper_id");notJoins.add("ep"+nep+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ep"+(nep++)+"."+fld);}
          else {tables.add("EXPERIMENT_PHARMACOLOGY ep"+ep);joins.add("ep"+ep+".paper_id");joins.add("ep"+ep+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("ep"+(ep++)+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_LOCATIONS")){
          if(isNot){notTables.add("EXPERIMENT_LOCATIONS el"+nel);notJoins.add("el"+nel+".paper_id");notJoins.add("el"+nel+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("el"+nel+"."+fld);}
          else {tables.add("EXPERIMENT_LOCATIONS el"+el);joins.add("el"+el+".paper_id");joins.add("el"+el+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("el"+el+"."+fld);}
        }
        if(tbl.equals("EXPERIMENT_SESSIONS")){
          if(isNot){notTables.add("EXPERIMENT_SESSIONS ess"+ness);notJoins.add("ess"+ness+".paper_id");notJoins.add("ess"+ness+".experiment_id");notJoins.add("ess"+ness+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ess"+(ness++)+"."+fld);}
          else {tables.add("EXPERIMENT_SESSIONS ess"+ess);joins.add("ess"+ess+".paper_id");joins.add("ess"+ess+".experiment_id");joins.add("ess"+ess+".session_id");((SearchElement)searchElements.elementAt(i)).setField("ess"+(ess++)+"."+fld);}
        }
        // External assessment rows get an advancing evea alias tied by paper and experiment ids.
        if(tbl.equals("EXP_VBM_EXTERNAL_ASSESSMENT")){
          if(isNot){notTables.add("EXP_VBM_EXTERNAL_ASSESSMENT evea"+nevea);notJoins.add("evea"+nevea+".paper_id");notJoins.add("evea"+nevea+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("evea"+(nevea++)+"."+fld);}
          else {tables.add("EXP_VBM_EXTERNAL_ASSESSMENT evea"+evea);joins.add("evea"+evea+".paper_id");joins.add("evea"+evea+".experiment_id");((SearchElement)searchElements.elementAt(i)).setField("evea"+(evea++)+"."+fld);}
        }
        // Voxel terms share alias v, which the coordinate bracketing rules test for.
        if(tbl.equals("VOXEL_TBL")){
          if(isNot){notTables.add("VOXEL_TBL v");notJoins.add("v.paper_id");notJoins.add("v.experiment_id");((SearchElement)searchElements.elementAt(i)).setField("v."+fld);}
          else {tables.add("VOXEL_TBL v");joins.add("v.paper_id");joins.add("v.experiment_id");((SearchElement)searchElements.elementAt(i)).setField("v."+fld);}
        }
      }
    }

    // Condition pass identical to createRestingSql.
    if(!txtSearch){

      String [] tableArray = (String[])tables.toArray(new String[tables.size()]);
      String [] joinsArray = (String[])joins.toArray(new String[joins.size()]);

      String [] notTableArray = (String[])notTables.toArray(new String[notTables.size()]);
      String [] notJoinsArray = (String[])notJoins.toArray(new String[notJoins.size()]);

      String pprId = "e0.paper_id";
      String expId = "e0.experiment_id";
      String subId = "su0.subject_id";

      pSql = "select distinct "+getPaperExperiment(joins)+" from ";
      npSql = "select distinct e0.rowid from ";

      for(int i=0;i<tableArray.length;i++){
        pSql += tableArray[i]+", ";
      }
      pSql = pSql.substring(0,pSql.length()-2);
      pSql += " where ";

      for(int i=0;i<notTableArray.length;i++){
        npSql += notTableArray[i]+", ";
      }
      npSql = npSql.substring(0,npSql.length()-2);
      npSql += " where ";

      String lastLogic = "";
      String tmpOp = "";
      String tmpCriteria = "";
      String prevField = "";

      String nlastLogic = "";
      String ntmpOp = "";
      String ntmpCriteria = "";
      String nprevField = "";

      npSql += "(";
      pSql += "(";
      for(int i=0;i<searchElements.size();i++){
        SearchElement se = (SearchElement)searchElements.elementAt(i);
        boolean isNot = se.getIsNot();
        tmpOp = se.getOperatr();
        ntmpOp = se.getOperatr();
        // Negated terms go to npSql with the same value rewrites and bracket rules.
        if(isNot){
          //HANDLE NOT SEARCH FIELDS
          String ntmpField = se.getField();
          String ntmpFieldNoPeriod = ntmpField.substring(ntmpField.indexOf("."));
          ntmpCriteria = se.getCriteria();

          if(nprevField.equals("")){
            npSql += "(";
          } else {
            if(!(nprevField.equals(ntmpFieldNoPeriod))){
              if(!(containLocFields(nprevField, ntmpFieldNoPeriod))){
                npSql += "(";
              } else if(nprevField.indexOf("TRANSLATED") == -1 && ntmpField.indexOf("X_TRANSLATED") > -1){
                npSql += "(";
              } else if(!(nprevField.equals(".X") || nprevField.equals(".Y") || nprevField.equals(".Z") || nprevField.equals("MNI_X") || nprevField.equals("MNI_Y") || nprevField.equals("MNI_Z")) && ntmpField.indexOf("v.X") > -1){
                npSql += "(";
              }
            }
          }
          if(ntmpField.contains("RENVAREL")){
            ntmpCriteria = se.getCriteria();
          } else if(ntmpField.contains("VBM_ROI_BASED_ANALYSIS")){
            if(se.getCriteria().equals("'True'")) {
              ntmpCriteria = "'Yes'";
            } else {
              ntmpCriteria = "'No'";
            }
          } else if(ntmpField.contains("Citation_Date")){
            ntmpCriteria = createDateP(se.getCriteria(),"MON YYYY");
            ntmpOp = se.getOperatr();
          } else if(ntmpField.contains("Medline_Num")){
            ntmpCriteria = createVarChar2(se.getCriteria());
          } else if((ntmpField.contains("TOTAL_SUBJECTS") || ntmpField.contains("_AGE")) ){
            ntmpOp = se.getOperatr();
            if(ntmpOp.equals("<") && getGreaterThanCount(ntmpField) < 1)
              npSql += ntmpField+"> -1 AND ";
            ntmpCriteria = se.getCriteria();
          } else if(ntmpField.contains(".X") || ntmpField.contains("MNI_X")){
            ntmpField = "("+ntmpField;
          } else if(ntmpField.contains(".Z") || ntmpField.contains("MNI_Z")){
            ntmpCriteria = ntmpCriteria+")";
          } else {
            ntmpCriteria = se.getCriteria();
          }
          nprevField = ntmpField.substring(ntmpField.indexOf("."));
          npSql += ntmpField+ntmpOp+ntmpCriteria;

          if(i+1 < searchElements.size()){
            SearchElement tmpSE = (SearchElement)searchElements.elementAt(i+1);
            String ntmpSEField = tmpSE.getField();
            String ntmpSEFieldNoPeriod = ntmpSEField.substring(ntmpSEField.indexOf("."));
            if(tmpSE.getIsNot()){
              if(!(ntmpFieldNoPeriod.equals(ntmpSEFieldNoPeriod)) && ntmpField.indexOf("TRANSLATED") == -1 && tmpSE.getField().indexOf("TRANSLATED") == -1 && ntmpField.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("Z_TRANSLATED") > -1 && tmpSE.getField().indexOf("TRANSLATED") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("TRANSLATED") == -1 && tmpSE.getField().indexOf("X_TRANSLATED") > -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.Z") > -1 && tmpSE.getField().indexOf("v.X") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.X") > -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.MNI_Z") > -1 && tmpSE.getField().indexOf("v.MNI_X") == -1){
                npSql += ")";
              } else if(ntmpField.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.MNI_X") > -1){
                npSql += ")";
              }
            } else {
              npSql += ")";
            }
          } else {
            npSql += ")";
          }
          npSql = npSql +  " "+se.getLogic()+" ";

          nlastLogic = se.getLogic();
        } else {
          //HANDLE SEARCH FIELDS
          String tmpField = se.getField();
          String tmpFieldNoPeriod = tmpField.substring(tmpField.indexOf("."));
          tmpCriteria = se.getCriteria();

          // Positive terms go to pSql; the bracket rules include the MNI_X voxel case.
          if(prevField.equals("")){
            pSql += "(";
          } else {
            if(!(prevField.equals(tmpFieldNoPeriod))){
              if(!(containLocFields(prevField, tmpFieldNoPeriod))){
                pSql += "(";
              } else if(prevField.indexOf("TRANSLATED") == -1 && tmpField.indexOf("X_TRANSLATED") > -1){
                pSql += "(";
              } else if(!(prevField.equals(".X") || prevField.equals(".Y") || prevField.equals(".Z")) && tmpField.indexOf("v.X") > -1){
                pSql += "(";
              } else if(!(prevField.equals(".MNI_X") || prevField.equals(".MNI_Y") || prevField.equals(".MNI_Z")) && tmpField.indexOf("v.MNI_X") > -1){
                pSql += "(";
              }
            }
          }
          if(tmpField.contains("RENVAREL")){
            if(!se.getIsNot()) tmpOp = " like ";
            else tmpOp = " not like ";
            tmpCriteria = se.getCriteria();
          } else if(tmpField.contains("VBM_ROI_BASED_ANALYSIS")){
            if(se.getCriteria().equals("'True'")){
              tmpCriteria = "'Yes'";
            } else {
              tmpCriteria = "'No'";
            }
          } else if(tmpField.contains("Citation_Date")){
            tmpCriteria = createDateP(se.getCriteria(),"MON YYYY");
            tmpOp = se.getOperatr();
          } else if(tmpField.contains("Medline_Num")){
            tmpCriteria = createVarChar2(se.getCriteria());
          } else if((tmpField.contains("TOTAL_SUBJECTS") || tmpField.contains("_AGE"))){
            tmpOp = se.getOperatr();
            // The "<" test uses this term's own operator, copied into ntmpOp at the top of the
            // loop.
            if(ntmpOp.equals("<") && getGreaterThanCount(tmpField) < 1)
              pSql += tmpField+"> -1 AND ";
            tmpCriteria = se.getCriteria();
          } else if(tmpField.contains("TRANSLATED")){
            tmpOp = se.getOperatr();
            if(se.getIsNot()){
              if(tmpOp.equals("<")) tmpOp = ">";
              else tmpOp = "<";
            }
            tmpCriteria = se.getCriteria();
          } else if(tmpField.contains(".X") || tmpField.contains("MNI_X")){
            tmpField = "("+tmpField;
          } else if(tmpField.contains(".Z") || tmpField.contains("MNI_Z")){
            tmpCriteria = tmpCriteria+")";
          } else {
            tmpCriteria = se.getCriteria();
          }
          prevField = tmpField.substring(tmpField.indexOf("."));
          pSql += tmpField+tmpOp+tmpCriteria;

          if(i+1 < searchElements.size()){
            if(isNot){
              SearchElement tmpSE = (SearchElement)searchElements.elementAt(i+1);
              String tmpSEField = tmpSE.getField();
              String tmpSEFieldNoPeriod = tmpSEField.substring(tmpSEField.indexOf("."));
              if(tmpSE.getIsNot() != isNot){
                npSql += ")";
              } else if(!(tmpFieldNoPeriod.equals(tmpSEFieldNoPeriod)) && tmpFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpSEFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpFieldNoPeriod.indexOf("v.") == -1 && tmpSE.getField().indexOf("v.") == -1){
                npSql += ")";
              } else if(tmpFieldNoPeriod.equals("Z_TRANSLATED") && tmpSEFieldNoPeriod.indexOf("TRANSLATED") == -1){
                npSql += ")";
              } else if(tmpFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpSEFieldNoPeriod.indexOf("X_TRANSLATED") > -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.Z") > -1 && tmpSEField.indexOf("v.X") == -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.X") > -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.MNI_Z") > -1 && tmpSEField.indexOf("v.MNI_X") == -1){
                npSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.MNI_X") > -1){
                npSql += ")";
              }
            } else {
              SearchElement tmpSE = (SearchElement)searchElements.elementAt(i+1);
              String tmpSEField = tmpSE.getField();
              String tmpSEFieldNoPeriod = tmpSEField.substring(tmpSEField.indexOf("."));
              if(tmpSE.getIsNot() != isNot){
                pSql += ")";
              } else if(!(tmpFieldNoPeriod.equals(tmpSEFieldNoPeriod)) && tmpFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpSEFieldNoPeriod.indexOf("TRANSLATED") == -1 && tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.") == -1){
                pSql += ")";
              } else if(tmpFieldNoPeriod.equals("Z_TRANSLATED") && tmpSEField.indexOf("TRANSLATED") == -1){
                pSql += ")";
              } else if(tmpField.indexOf("TRANSLATED") == -1 && tmpSEField.indexOf("X_TRANSLATED") > -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.Z") > -1 && tmpSEField.indexOf("v.X") == -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.X") > -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.MNI_Z") > -1 && tmpSEField.indexOf("v.MNI_X") == -1){
                pSql += ")";
              } else if(tmpField.indexOf("v.") == -1 && tmpSEField.indexOf("v.MNI_X") > -1){
                pSql += ")";
              }
            }
          } else {
            pSql += ")";
          }
          pSql += " "+se.getLogic()+" ";

          lastLogic = se.getLogic();
        }
      }

      // Trailing logic words are cut and the outer parentheses closed, as in the other builders.
      pSql = pSql.substring(0,pSql.length()-(lastLogic.length()+1));
      npSql = npSql.substring(0,npSql.length()-(nlastLogic.length()+1));

      pSql = pSql+")";
      npSql = npSql+")";

      boolean base = true;
      boolean nbase = true;

      // Base case: no join conditions when only e0's own columns were collected.
      if(joinsArray.length == 2){
        for(int i=0;i<joinsArray.length;i++){
          if(!(joinsArray[i].equals(pprId) || joinsArray[i].equals(expId)))base = false;
        }
      } else base = false;

      if(notJoinsArray.length == 2){
        for(int i=0;i<notJoinsArray.length;i++){
          if(!(notJoinsArray[i].equals(pprId) || notJoinsArray[i].equals(expId)))nbase = false;
        }
      } else nbase = false;

      // Join step as in createRestingSql.
      if(!base){
        if(joinsArray.length > 0) pSql += " AND (";
        for(int i=0;i<joinsArray.length;i++){
          if(joinsArray[i].contains("paper")){
            if(!(joinsArray[i].equals(pprId))) pSql += pprId+"="+joinsArray[i]+" AND ";
          } else if(joinsArray[i].contains("experiment")){
            if(!(joinsArray[i].equals(expId))) pSql += expId+"="+joinsArray[i]+" AND ";
          } else if(joinsArray[i].contains("subject")){
                    if(!(joinsArray[i].equals(subId))) pSql += subId+"="+joinsArray[i]+" AND ";
          }
        }

        pSql = pSql.substring(0,pSql.length()-5);
        if(joinsArray.length > 0) pSql += ")";
      }

      if(!nbase){
        if(notJoinsArray.length > 0) npSql += " AND (";
        for(int i=0;i<notJoinsArray.length;i++){
          if(notJoinsArray[i].contains("paper")){
            if(!(notJoinsArray[i].equals(pprId))) npSql += pprId+"="+notJoinsArray[i]+" AND ";
          } else if(notJoinsArray[i].contains("experiment")){
            if(!(notJoinsArray[i].equals(expId))) npSql += expId+"="+notJoinsArray[i]+" AND ";
          } else if(notJoinsArray[i].contains("subject")){
                   if(!(notJoinsArray[i].equals(subId))) npSql += subId+"="+notJoinsArray[i]+" AND ";
          }
        }

        npSql = npSql.substring(0,npSql.length()-5);
        if(notJoinsArray.length > 0) npSql += ")";
      }

    }
    if(txtSearch){
      // The text search outer-joins experiment with keywords, abstract, subjects, external
      // assessments, VBM analysis and feedback on paper_id. It keeps rows where any LOWER text
      // column matches txtString.
      sql = "select distinct e.paper_id, e.experiment_id from experiment e full outer join keywords k on e.paper_id = k.paper_id full outer join abstract a on e.paper_id = a.paper_id full outer join subjects s on e.paper_id = s.paper_id full outer join subject_external_assessments se on e.paper_id = se.paper_id full outer join vbm_analysis v on e.paper_id = v.paper_id full outer join feedback f on e.paper_id = f.paper_id where (LOWER(e.imaging_description) like "+txtString+" OR LOWER(e.vbm_analysis_description) like "+txtString+" OR LOWER(k.keyword) like "+txtString+" OR LOWER(a.abstract) like "+txtString+" OR LOWER(s.description) like "+txtString+" OR LOWER(se.description) like "+txtString+" OR LOWER(v.description) like "+txtString+" OR LOWER(f.comments) like "+txtString+")";
    } else {
      // Combines the positive query and the NOT subquery as in the other builders.
      if(isRegSql){
        sql = pSql;
      } else {
        sql = "select distinct e0.paper_id, e0.experiment_id from EXPERIMENT e0 where ";
      }
      if(isNotSql){
        if(isRegSql) sql += " AND ";
        sql += " e0.rowid not in ("+npSql+")";
      }
    }
    return sql;
  }

  /** Takes a search element and returns the section value for its search type */
  private int whatSection(SearchElement se){
    // The checks run in a fixed order and the first match wins: citation (by table or field), a
    // SUBJECT table, a table containing "cnd.", experiment columns, a location table, then the
    // text-search field. A table name containing both CITATION and SUBJECT therefore counts as
    // citation.
    String fld = se.getField(); String tbl = se.getTable();
    int rtn = 0;
    if((tbl != null && (tbl.contains("CITATION"))) || (fld != null && fld.contains("CITATION")))
      rtn = SEARCH_TYPE_CITATION;
    else if(tbl != null && (tbl.contains("SUBJECT")))
      rtn = SEARCH_TYPE_SUBJECT;
    else if(tbl != null && (tbl.contains("cnd.")))
      rtn = SEARCH_TYPE_CONDITION;
    else if((tbl != null && (tbl.contains("CONTEXT_COLUMN") || tbl.contains("PARADIGM_CLASS_COLUMN") || tbl.contains("BEHAVIORAL_DOMAIN_COLUMN"))) || (fld != null && (fld.contains("IMAGING.MODALITY")|| fld.contains("CONTRASTS") || fld.contains("ACTIVATIONS") || fld.contains("LOW_LEVEL_CONTROL"))))
      rtn = SEARCH_TYPE_EXPERIMENT;
    else if(tbl != null && (tbl.equals("VOXEL_TBL") || (tbl.contains("LOCATION_COLUMN"))))
      rtn = SEARCH_TYPE_LOCATION;
    else if(fld.equals("Text Search"))
      rtn = SEARCH_TYPE_TEXT;
    // Negation shifts the code to its NOT_ partner.
    if(se.getIsNot()) rtn = rtn + 1;
    return rtn;
  }

  /*****************************
   * COMPLICATED SQL "LOGIC"!!!
   *****************************/
  private String fixLogic(String s){
    // Rewrites the end of an assembled clause. A dangling logic word before a closing parenthesis
    // is removed, "AND NOT" or "OR NOT" becomes a closing parenthesis plus the connector, and a
    // bare trailing "NOT" or "where" is cut. The callers pass trimmed strings.
    if(s.endsWith(" OR ")) {
      return s.substring(0,s.length()-4)+") OR ";
    } else if(s.endsWith(" AND ")){
      return s.substring(0,s.length()-4)+") AND ";
    } else if(s.endsWith(" AND )")){
      // Cuts "AND )" and restores ")": "(A=1 AND )" becomes "(A=1 )".
      return s.substring(0,s.length()-5)+")";
    } else if(s.endsWith(" OR )")){
      // Cuts "OR )" the same way: "(B=2 OR )" becomes "(B=2 )".
      return s.substring(0,s.length()-4)+")";
    } else if(s.endsWith(" AND ))")){
      // Double-closing case: "((A=1 AND ))" becomes "((A=1 ))".
      return s.substring(0,s.length()-6)+"))";
    } else if(s.endsWith(" OR ))")){
      return s.substring(0,s.length()-5)+"))";
    } else if(s.endsWith("AND NOT")) {
      // "(A=1 AND NOT" becomes "(A=1 ) AND ", closing the group and keeping AND as the connector.
      return s.substring(0,s.length()-7) + ") AND ";
    } else if(s.endsWith("OR NOT")) {
      return s.substring(0,s.length()-6) + ") OR ";
    } else if(s.endsWith("NOT")) {
      return s.substring(0,s.length()-3);
    } else if(s.endsWith("where")){
      return s.substring(0,s.length()-5);
    } else return s;
  }

  /** Returns last logic operator. */
  private String getFinalLogic(String s){
    // Anything not ending in AND counts as OR. A section whose last term used OR, or that ends in
    // ")" without AND before it, is therefore joined to the next section with OR.
    if(s.endsWith("AND") || s.endsWith("AND )")) return "AND";
    else return "OR";
  }

  /** Gets "paper_id" and "experiment_id" strings which are used as the join values. */
  private String getPaperExperiment(TreeSet joins){
    // Walks the sorted joins and keeps the last entry containing paper_id and the last containing
    // experiment_id, so the alphabetically greatest alias wins. For example, {c0.paper_id,
    // e0.paper_id, su0.paper_id, su0.subject_id} gives "su0.paper_id, e0.experiment_id". When no
    // experiment_id entry exists, the root column is used instead.
    String ppr = "";
    String exp = "";
    Iterator i = joins.iterator();
    while(i.hasNext()){
      String tmp = (String)i.next();
      if(tmp.contains("paper_id")) ppr = tmp;
      else if(tmp.contains("experiment_id")) exp = tmp;
    }
    if(exp.equals("")) exp = "e0.experiment_id";

    return ppr+", "+exp;
  }

  /** Checks whether either field is a location coordinate field. */
  private boolean containLocFields(String prevField, String tmpField){
    // True when either argument is a translated column or exactly one of the six coordinate names
    // with a leading period. Callers use it to keep coordinate terms in one bracket group even
    // though their column names differ.
    if(prevField.indexOf("TRANSLATED") > -1 || (prevField.equals(".X") || prevField.equals(".Y") || prevField.equals(".Z") || prevField.equals(".MNI_X") || prevField.equals(".MNI_Y") || prevField.equals(".MNI_Z")))
      return true;
    else if(tmpField.indexOf("TRANSLATED") > -1 || (tmpField.equals(".X") || tmpField.equals(".Y") || tmpField.equals(".Z") || tmpField.equals(".MNI_X") || tmpField.equals(".MNI_Y") || tmpField.equals(".MNI_Z")))
      return true;
    else
      return false;
  }

    private String createDateP(String date, String pattern){
      // Uppercases the text and doubles its quotes before wrapping it in TO_DATE with the given
      // pattern.
      return "TO_DATE('"+fixSingleQuotes(date.toUpperCase())+"', '"+pattern+"')";
    }

    private String createVarChar2(String s){
      String sql = "'";
      // A null input stays null, which Java string concatenation later writes as the text "null".
      if(s == null) sql = null;
      else { sql += fixSingleQuotes(s); sql += "'";}
      return sql;
    }

    /**
     * Doubles every apostrophe so the text can sit inside an SQL string literal, e.g. it's becomes
     * it''s. A null body gives an empty string.
     */
    public String fixSingleQuotes(String body){
      StringBuffer buf = new StringBuffer();
      if(body != null){
        char[]c = new char[body.length()];
        c = body.toCharArray();
        for(int i=0;i<body.length();i++){
          if(c[i] == '\''){
            buf.append('\'');
          }
          buf.append(c[i]);
        }
      }
      return buf.toString();
    }

    /** Returns number of times a greater than sign is used for a given search term. */
    private int getGreaterThanCount(String field){
      // Counts terms whose field contains the given text and whose trimmed operator is ">",
      // negated or not. Any age field is widened to "_AGE", so a ">" on one age column suppresses
      // the lower bound on all of them. In the set-based builders the fields already carry
      // aliases, so another term matches only if its field contains the same aliased text, e.g.
      // "su0.F" in "su0.F".
      int count = 0;
      if(field.contains("_AGE")) field = "_AGE";

      for(int i=0;i<searchElements.size();i++){
        SearchElement tmp = (SearchElement)searchElements.get(i);
        if(tmp.getField().contains(field) && tmp.getOperatr().trim().equals(">")) count++;
      }

      return count;
    }
}
