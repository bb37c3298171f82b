package org.vallavik.local;

import java.io.BufferedOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import oracle.jdbc.OracleResultSet;

import org.vallavik.paperio.SearchElement;
import org.vallavik.paperio.SearchHits;
import org.vallavik.paperio.SearchXML;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;
import org.w3c.dom.Document;

public class LocalDatabaseQuery {
  
  // This class takes a search criteria xml and builds the
  // SQL that selects PAPER_ID & EXPERIMENT_ID; then gets all XML
  // from experiment_xml_tbl and wraps it into a result document.
  // It returns a string of experiment XML records
  // with the requested search data.
  
  // OUTPUT:  Result XML with N result records
  String xmlText;
  public static int PAPER_TYPE_FUNC    = 1;
  public static int PAPER_TYPE_ANAT = 2;
  public static int PAPER_TYPE_REST = 3;
  
  // Database connection/query objects
  DBConnection database;
  boolean connected = false;
  
  // Utility
  boolean debug = false;
  
  // Determine which DB is to be queried: BMAP, VBM, Resting
  boolean riidb = true;
  boolean bmapdb = true;
  boolean vbm = false;
  boolean resting = false;
  boolean func = false;

  private int dbType;
  
  // misc query objects and variables
  java.lang.String imageSql = "";
  String imageFilename = "";
  
  // XML result
  String resultXml = "";
  
  public LocalDatabaseQuery(String query) {
    SearchXML sxml = new SearchXML(null);
    
    // Get search elements and table data required to build SQL statements
    Document xmlDoc = sxml.parse(query);
    
    System.err.println("*** LocalDatabaseQuery - searchXML ***");
    System.err.println(query);
    System.err.println("**************************************");
    
    String db = sxml.getDatabase(xmlDoc);
    
    if (debug) System.err.println("database = " + db);

    if (db.equals("VBM")) {
      vbm = true;
      bmapdb = false;
      resting = false;
      func = false;
      dbType = PAPER_TYPE_ANAT;
    }
    else if (db.equals("Functional")) {
      func = true;
      vbm = false;
      bmapdb = true;
      resting = false;
      dbType = PAPER_TYPE_FUNC;
    }
    else if (db.equals("Resting")) {
      vbm = false;
      bmapdb = false;
      resting = true;
      func = false;
      dbType = PAPER_TYPE_REST;
    }

    String includeSparse = "yes";
    includeSparse.equals("yes");
    // Connect to database
    database = new DBConnection();
    
    // Various database query data
    imageSql = "";
    Vector<SearchHits> finalXmlResult   = null;
    
    // the following cmds read search hits
    ArrayList<SearchElement> list = sxml.getElements(xmlDoc);

    String sql = "";
    String xmlText = "";
    BufferedOutputStream out = null;
    int count = 0;
    SQLEngine sqle = null;
    
    if (dbType == PAPER_TYPE_ANAT) {
    	// connect
      if (database.isConnected) database.closeConnection();
      connected = database.connectToTaccVbm();
    	// create vbm vector with necessary search elements
      Vector<SearchElement> sev = buildVbmSearchElements(list);
    	// create query from elements
      QueryCreator qc = new QueryCreator(sev, vbm);
       sql = qc.createVbmSql();
      if (debug)System.err.println(sql);
      // run query
       sqle = new SQLEngine(database.getConnection(), sql, true);
       sqle.doQuery();
       count = getNumberRecords(sqle.getResultSet());
       finalXmlResult   = getExpSearchHits((OracleResultSet)sqle.getResultSet());
    }
    else if (bmapdb && dbType == PAPER_TYPE_FUNC) {
  	  // connect
  	if (database.isConnected) database.closeConnection();
  	connected = database.connectToTaccBMap();
 	    // create vector with necessary search elements
      Vector<SearchElement> sev = buildFunctionalSearchElements(list);
  	// create query from elements
      QueryCreator qc = new QueryCreator(sev, bmapdb);
       sql = qc.createBMapSql();
      if (debug) System.err.println(sql);
      // run query
      sqle = new SQLEngine(database.getConnection(), sql, true);
      sqle.doQuery();
      finalXmlResult   = getExpSearchHits((OracleResultSet)sqle.getResultSet());
      count = finalXmlResult.size();
    }
    else if (dbType == PAPER_TYPE_REST) {
  	  // connect
  	  if (database.isConnected) database.closeConnection();
  	  connected = database.connectToTaccResting();
  	  // create vector with necessary search elements
  	  Vector<SearchElement> sev = buildRestingSearchElements(list);
  	  // create query from elements
  	  QueryCreator qc = new QueryCreator(sev, resting);
  	  sql = qc.createRestingSql();
  	  if (debug) System.err.println(sql);
  	  // run query
  	  sqle = new SQLEngine(database.getConnection(), sql, true);
  	  sqle.doQuery();
  	  count = getNumberRecords(sqle.getResultSet());
  	  finalXmlResult = getExpSearchHits((OracleResultSet)sqle.getResultSet());
    }

    Calendar now = Calendar.getInstance();
    java.util.Date d = now.getTime();
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy_hh:mm:ss");

    // Fetch the experiment XML of the hit papers and concatenate it

    String paperXmlSql = makeXmlPaperSql(finalXmlResult);

    try {
  	  if (sqle.getResultSet() != null) sqle.getResultSet().close();
  	  if (paperXmlSql.equals("")) {
  		  System.err.println("This search found no matching papers.");
  		  database.closeConnection();
  		  return;
  	  }
  	  // Create an SQLEngine for selecting lightweight XML and run the query
  	  SQLEngine getPaperXmlLite = new SQLEngine(database.getConnection(), paperXmlSql);
  	  getPaperXmlLite.doQuery();

  	  xmlText = catXml(getPaperXmlLite.getResultSet(), finalXmlResult) + "</result>";
  	  getPaperXmlLite.getResultSet().close();
      } catch (Exception ex) {
        ex.printStackTrace();
        System.err.println(ex.getMessage());
        database.closeConnection();
        return;
      }
    
      database.closeConnection();
    
      // return XML
      resultXml = xmlText;
    } // end constructor

  public String getResultXml() {
	return resultXml;
  }

  public int getDbType() {
	  return dbType;
  }


// BUILD SEARCH ELEMENTS ==========================================================================
  private Vector<SearchElement> buildVbmSearchElements(ArrayList<SearchElement> list) {

    Vector<SearchElement> se = new Vector<SearchElement>();
    
    for (int i = 0; i < list.size(); i++) {
      try {
        SearchElement elem = (SearchElement)list.get(i);
        SearchElement[] elems = null;
        if (debug) System.err.println("FIELD NAME FOR SEARCH ELEMENT: " + elem.getField());
        
        if (debug) System.err.println(elem.toString());
        if      (isCitation(elem.getField()))          elem = processVbmCitation(elem);
        else if (isSubject(elem))              elem = processVbmSubject(elem);
        else if (isExperiment(elem))           elem = processVbmExperiment(elem);
        else if (isLocation(elem))             elem = processVbmLocation(elem);
        else if (isVBMAnalysis(elem)) 		elem = processVBMAnalysis(elem);
        else if (elem.getField().equals("Submitter Name")    || elem.getField().equals("Submitter Type"))     elem = processVbmSubmitter(elem);
        else if (elem.getField().equals("TD_LABEL")) elem = processVbmTDLabel(elem);
        else if ((elem.getField().contains("Image") || elem.getField().contains("MNI Image"))) elems = processVbmImage(elem);
        else if (elem.getField().equals("Text Search")) elem.setOperatr(" like ");
        
        // *** ADD TO PROCESS METHODS FOR EACH NEW DB/XML TAG ***
        
        if (elems != null) {
          for (int j = 0; j < elems.length; j++) {
            if (debug && elems[j] != null) System.err.println("Criteria = >" + elems[j].getCriteria() + "<");
            if (elems[j] != null) se.add(elems[j]);
          }
        } else {
          if (debug && elem != null) System.err.println("Criteria = >" + elem.getCriteria() + "<");
          if (elem != null) se.add(elem);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return  se;
    
  }

  private SearchElement processVbmCitation (SearchElement se) {
          if (se.getField().equals("Author")) {
              se.setDontIncrement(false);
              se.setField("Author_name");
              se.setPrefix("a");
              se.setTable("AUTHORS");
          }
          else if (se.getField().equals("Title")) {
              se.setDontIncrement(false);
              se.setField("Title");
              se.setPrefix("c");
              se.setTable("CITATION");
          }
          else if (se.getField().equals("Laboratory")) {
              se.setDontIncrement(false);
              se.setField("Laboratory");
              se.setPrefix("c");
              se.setTable("CITATION");
          }
          else if (se.getField().equals("City")) {
              se.setDontIncrement(false);
              se.setField("City");
              se.setPrefix("c");
              se.setTable("CITATION");
          }
          else if (se.getField().equals("Country")) {
              se.setDontIncrement(false);
              se.setField("Country");
              se.setPrefix("c");
              se.setTable("CITATION");
          }
          else if (se.getField().equals("VallaVik ID")) {
              se.setDontIncrement(false);
              se.setField("Paper_Id");
              se.setPrefix("c");
              se.setTable("CITATION");
          }
          else if (se.getField().equals("Date Published")) {
              se.setDontIncrement(false);
              se.setField("Citation_Date");
              se.setPrefix("c");
              se.setTable("CITATION");
          }
          else if (se.getField().equals("Institution")) {
              se.setDontIncrement(false);
              se.setField("Institution");
              se.setPrefix("c");
              se.setTable("CITATION");
          }
          else if (se.getField().equals("Journal")) {
              se.setDontIncrement(false);
              se.setField("Journal");
              se.setPrefix("c");
              se.setTable("CITATION");
          }
          else if (se.getField().equals("Keyword")) {
              se.setDontIncrement(false);
              se.setField("Keyword");
              se.setPrefix("k");
              se.setTable("KEYWORDS");
          }
          else if (se.getField().equals("Medline")) {
              se.setDontIncrement(false);
              se.setField("Medline_Num");
              se.setPrefix("c");
              se.setTable("CITATION");
          }
          return se;
      }

      private SearchElement processVbmSubject (SearchElement se) {
          // a "like" search on diagnosis is dropped for this database
          if (se.getField().equals("Diagnosis") && (se.getOperatr().contains("like"))) 
              return null;
          if (se.getField().equals("Diagnosis")) {
              se.setDontIncrement(false);
              se.setField("DIAGNOSIS");
              se.setTable("SUBJECT_DIAGNOSES"); 
              se.setPrefix("sd");
          }
          else if (se.getField().equals("ICD Code")) {
              se.setDontIncrement(false);
              se.setField("ICD_CODE");
              se.setTable("SUBJECT_DIAGNOSIS_ICD");
              se.setPrefix("sdi");
              se.setLogic("OR");
              se.setOperatr("like");
          }
          else if (se.getField().equals("Handedness")) {
              se.setDontIncrement(false);
              se.setField("HANDEDNESS");
              se.setPrefix("s");
              se.setTable("EXPERIMENT_SUBJECTS");
          }
          else if (se.getField().equals("Age Classification")) { 
              se.setDontIncrement(false);
              se.setField("DESCRIPTION");
              se.setPrefix("sac");
              se.setTable("SUBJECT_AGE_CLASSIFICATION");
           }
          else if (se.getField().equals("Treatment Status")) {
              se.setDontIncrement(false);
              se.setField("TREATMENT_STATUS");
              se.setPrefix("s");
              se.setTable("EXPERIMENT_SUBJECTS");
          }
          else if (se.getField().equals("Native Language")) {
              se.setDontIncrement(false);
              se.setField("NATIVE_LANGUAGE");
              se.setPrefix("s");
              se.setTable("EXPERIMENT_SUBJECTS");
          }
          else if (se.getField().equals("Gender")) {
              se.setDontIncrement(false);
              se.setField("GENDER");
              se.setPrefix("s");
              se.setTable("EXPERIMENT_SUBJECTS");
          }
          else if (se.getField().equals("Size")) {
              se.setDontIncrement(false);
              se.setField("TOTAL_SUBJECTS");
              se.setPrefix("s");
              se.setTable("EXPERIMENT_SUBJECTS");
          }
          else if (se.getField().equals("Age")) {
              se.setDontIncrement(false);
              if (se.getOperatr().equals("<")) se.setField("MAX_AGE");
              else se.setField("MIN_AGE");
              se.setPrefix("s");
              se.setTable("EXPERIMENT_SUBJECTS");
          }
          else if (se.getField().equals("Subject External Assessments")) {
              se.setDontIncrement(false);
              se.setField("ASSESSMENT");
              se.setPrefix("suea");
              se.setTable("SUBJECT_EXTERNAL_ASSESSMENTS");
          }
          return se;
      }

      private SearchElement processVbmExperiment (SearchElement se) {
          if (debug) System.err.println("            ***   Processing Experiment with field: " + se.getField());
          if (se.getField().equals("Context")) {
              se.setDontIncrement(true);		// allow duplicate entries
              se.setField("CONTEXT");
              se.setPrefix("cxt");
              se.setTable("EXPERIMENT_CONTEXT");
          }
          else if (se.getField().equals("External Assessments")) {
              se.setDontIncrement(true);   //allow duplicates
              se.setField("EXTERNAL_ASSESSMENT");
              se.setPrefix("evea");
              se.setTable("EXP_VBM_EXTERNAL_ASSESSMENT");
          }
          else if (se.getField().equals("Pharmacology")) {
              se.setDontIncrement(false);
              se.setField("SUBSTANCE");
              se.setPrefix("ep");
              se.setTable("EXPERIMENT_PHARMACOLOGY");
          }
          else if (se.getField().equals("Contrast")) {
              se.setDontIncrement(false);
              se.setField("CONTRAST");
              se.setPrefix("e");
              se.setTable("EXPERIMENT");
          }
          else if (se.getField().equals("Imaging Modality")) {
              se.setDontIncrement(false);
              se.setField("IMAGING_MODALITY");
              se.setPrefix("e");
              se.setTable("EXPERIMENT");
          }
          else if (se.getField().equals("Observed Changes")) {
              se.setDontIncrement(false);
              se.setField("VBM_OBSERVED_CHANGES");
              se.setPrefix("e");
              se.setTable("EXPERIMENT");
          }
          else if (se.getField().equals("ROI Analyses")) {
              se.setDontIncrement(false);
              se.setField("VBM_ROI_BASED_ANALYSIS");
              se.setPrefix("e");
              se.setTable("EXPERIMENT");
          }
          else if (se.getField().equals("Activation")) {
              se.setDontIncrement(false);
              se.setField("VBM_ROI_BASED_ANALYSIS");
              se.setPrefix("e");
              se.setTable("EXPERIMENT");
          }
          else if (se.getField().equals("Experiment External Assessments")) {
              se.setDontIncrement(false);
              se.setField("EXTERNAL_ASSESSMENT");
              se.setPrefix("evea");
              se.setTable("EXP_VBM_EXTERNAL_ASSESSMENT");
          }
          
          return se;
      }
      private SearchElement processRestingExperiment (SearchElement se) {
          if (debug) System.err.println("            ***   Processing Experiment with field: " + se.getField());
          if (se.getField().equals("Context")) {
              se.setDontIncrement(true);		// allow duplicate entries
              se.setField("CONTEXT");
              se.setPrefix("cxt");
              se.setTable("EXPERIMENT_CONTEXT");
          }
          else if (se.getField().equals("Pharmacology")) {
              se.setDontIncrement(false);
              se.setField("SUBSTANCE");
              se.setPrefix("ep");
              se.setTable("EXPERIMENT_PHARMACOLOGY");
          }
          else if (se.getField().equals("Contrast")) {
              se.setDontIncrement(false);
              se.setField("CONTRAST");
              se.setPrefix("ea");
              se.setTable("EXPERIMENT_ANALYSIS");
          }
          else if (se.getField().equals("Imaging Modality")) {
              se.setDontIncrement(false);
              se.setField("MODALITY");
              se.setPrefix("img");
              se.setTable("IMAGING");
          }
          else if (se.getField().equals("Observed Changes")) {
              se.setDontIncrement(false);
              se.setField("VOLUMETRIC_CHANGES");
              se.setPrefix("ea");
              se.setTable("EXPERIMENT_ANALYSIS");
          }
          else if (se.getField().equals("Experiment External Assessments")) {
              se.setDontIncrement(false);
              se.setField("EXTERNAL_ASSESSMENT");
              se.setPrefix("exa");
              se.setTable("EXPERIMENT_ASSESSMENT");
          }
          return se;
      }
      private SearchElement processVbmLocation (SearchElement se) {
          se.setPrefix("loc");
          se.setTable("EXPERIMENT_LOCATIONS");
          return se;
      }
      private boolean isVBMAnalysis (SearchElement e) {
          if (e.getField().equals("Software") || e.getField().equals("VBM Software") ||
              e.getField().equals("Brain Template") || e.getField().equals("MRI Field Strength")) {
              return true;
            }
            else return false;
          }
      private SearchElement processVBMAnalysis(SearchElement se) {
              if (se.getField().equals("Software")) {
                  se.setDontIncrement(false);
                  se.setField("VBM_Software");
                  se.setPrefix("va");
                  se.setTable("VBM_ANALYSIS");
              }
              else if (se.getField().equals("VBM Software")) {
                  se.setDontIncrement(false);
                  se.setField("VBM_Software");
                  se.setPrefix("va");
                  se.setTable("VBM_ANALYSIS");
              }
              else if (se.getField().equals("Brain Template")) {
                 se.setDontIncrement(false);
                  se.setField("Brain_Template");
                  se.setPrefix("va");
                  se.setTable("VBM_ANALYSIS");
              }
              else if (se.getField().equals("MRI Field Strength")) {
                  se.setDontIncrement(false);
                  se.setField("MRI_FIELD_STRENGTH");
                  se.setPrefix("va"); 
                  se.setTable("VBM_ANALYSIS");
              }
          return se;
      }
      private SearchElement processVbmSubmitter (SearchElement se) {
          if (se.getField().equals("Submitter Name")) {
              se.setDontIncrement(false);
              se.setField("SUB_NAME");
              se.setPrefix("sub");
              se.setTable("SUBMITTER");
          }
          else if (se.getField().equals("Submitter Type"))  {
              se.setDontIncrement(false);
              se.setField("SUB_TYPE");
              se.setPrefix("sub");
              se.setTable("SUBMITTER");
          }
          return se;
      }
      private SearchElement processVbmTDLabel (SearchElement se) {
          se.setPrefix("td");
          se.setTable("EXPERIMENT_LOCATIONS");
          se.setField("RENVAREL_LABEL");
          return se;
      }
      private SearchElement[] processVbmImage (SearchElement elem) {
          ArrayList<SearchElement> se = new ArrayList<SearchElement>();
          if (elem.getField().equals("Image")) {
              SearchXML sxml = new SearchXML(null);
              FociList foci = sxml.getVoxels(elem.getCriteria());
              boolean isNot = elem.getIsNot();
              for (int f = 0; f < foci.size(); f++) {
                  Foci coords = foci.get(f);
                  SearchElement ex = new SearchElement();
                SearchElement ey = new SearchElement();
                SearchElement ez = new SearchElement();
                
                  ex.setTable("VOXEL_TBL");
                  ex.setField("X");
                  ex.setOperatr("=");
                  ex.setLogic("AND");
                  ex.setIsNot(isNot);
                  ex.setCriteria(Float.toString(coords.x));
                  se.add(ex);
                  
                  ey.setTable("VOXEL_TBL");
                  ey.setField("Y");
                  ey.setOperatr("=");
                  ey.setLogic("AND");
                  ey.setIsNot(isNot);
                  ey.setCriteria(Float.toString(coords.y));
                  se.add(ey);
                  
                  ez.setTable("VOXEL_TBL");
                  ez.setField("Z");
                  ez.setOperatr("=");
                  ez.setLogic("OR");
                  ez.setIsNot(isNot);
                  ez.setCriteria(Float.toString(coords.z));
                  se.add(ez);
              }
          } else if (elem.getField().equals("MNI Image")) {
              SearchXML sxml = new SearchXML(null);
              FociList foci = sxml.getVoxels(elem.getCriteria());
              boolean isNot = elem.getIsNot();
              for (int f = 0; f < foci.size(); f++) {
                  Foci coords = foci.get(f);
                  SearchElement ex = new SearchElement();
                SearchElement ey = new SearchElement();
                SearchElement ez = new SearchElement();
                
                  ex.setTable("VOXEL_TBL");
                  ex.setField("MNI_X");
                  ex.setOperatr("=");
                  ex.setLogic("AND");
                  ex.setIsNot(isNot);
                  ex.setCriteria(Float.toString(coords.x));
                  se.add(ex);
                  
                  ey.setTable("VOXEL_TBL");
                  ey.setField("MNI_Y");
                  ey.setOperatr("=");
                  ey.setLogic("AND");
                  ey.setIsNot(isNot);
                  ey.setCriteria(Float.toString(coords.y));
                  se.add(ey);
                  
                  ez.setTable("VOXEL_TBL");
                  ez.setField("MNI_Z");
                  ez.setOperatr("=");
                  ez.setLogic("OR");
                  ez.setIsNot(isNot);
                  ez.setCriteria(Float.toString(coords.z));
                  se.add(ez);
              }
          }
          
          return  se.toArray(new SearchElement[se.size()]);
      }
      
      private boolean isCitation(String s) {
          if      (s.equals("Author"))                return  true;
          else if (s.equals("VallaVik ID"))           return  true;
          else if (s.equals("Date Published"))        return  true;
          else if (s.equals("Institution"))           return  true;
          else if (s.equals("Journal"))               return  true;
          else if (s.equals("Laboratory"))            return  true;
          else if (s.equals("City"))      			  return  true;
          else if (s.equals("Country"))               return  true;
          else if (s.equals("Title"))                 return  true;
          else if (s.equals("Medline"))               return  true;
          else if (s.equals("Keyword"))               return  true;
          else return false;
      }
      private boolean isSubject (SearchElement e) {
          if      (e.getField().equals("Diagnosis"))                 return  true;
          else if (e.getField().equals("ICD Code"))                  return  true;
          else if (e.getField().equals("Handedness"))                 return  true;
          else if (e.getField().equals("Native Language"))            return  true;
          else if (e.getField().equals("Gender"))                     return  true;
          else if (e.getField().equals("Size"))                       return  true;
          else if (e.getField().equals("Treatment Status"))           return  true;
          else if (e.getField().equals("Age"))                        return  true; 
          else if (e.getField().equals("Subject External Assessments"))    return  true;
          else if (e.getField().equals("External Variable"))          return  true;
          else if (e.getField().equals("Age Classification")) 		  return true;
          else return false;
      }
      private boolean isExperiment (SearchElement e) {
          if (e.getField().equals("Context"))                 return  true;
          else if (e.getField().equals("Experiment External Assessments")) return true;
          else if (e.getField().equals("Contrast"))           return  true;
          else if (e.getField().equals("Observed Changes"))   return  true;
          else if (e.getField().equals("Imaging Modality"))   return  true;
          else if (e.getField().equals("ROI Analyses"))              return  true;
          else if (e.getField().equals("Control"))            return  true;
          else if (e.getField().equals("Activation"))         return  true;
          else if (e.getField().equals("Behavioral Domain"))  return  true;
          else if (e.getField().equals("Paradigm Class"))     return  true;
          else if (e.getField().equals("Pharmacology"))       return  true;
          else return false;
      }
      private boolean isCondition (SearchElement elem) {
          if      (elem.getField().startsWith("Stimulus"))            return true;
          else if (elem.getField().startsWith("Overt Response"))      return  true;
          else if (elem.getField().equals("Instruction"))           	 return true;
          else if (elem.getField().equals("External Variable"))      	 return true;
          else return false;
      }
    private boolean isLocation (SearchElement e) {
        if      (e.getField().equals("ROI"))           return  true;
        else if (e.getField().equals("Label"))         return  true;
        else if (e.getField().contains("TRANSLATED"))  return  true;
        else if (e.getField().equals("X"))             return  true;
        else if (e.getField().equals("Y"))             return  true;
        else if (e.getField().equals("Z"))             return  true;
        else return false;
    }
  
    // METHODS ===========================================================================
  
  private int getNumberRecords(ResultSet r) {
    int rows = 0;
    if (r != null) {
      try {
        r.last();
        rows = r.getRow();
        r.beforeFirst();
      } catch(SQLException e) {
        e.printStackTrace();
      }
    }
    return rows;
  }

  public Vector<SearchHits> getExpSearchHits (OracleResultSet rs) {
    Vector<SearchHits> shv = new Vector<SearchHits>();
    SearchHits tmp;
    boolean found;
    boolean report = false;
    try {
      found = false;
      while (rs.next()) {
        int id = rs.getInt(1);
        int ex = rs.getInt(2);
        
        if (shv.size() > 0) {
          found = false;
          for (int i = 0; i < shv.size(); i++) {
            tmp = shv.elementAt(i);
            if (id == tmp.getId()) {
              found = true;
              tmp.addExperiment(ex);
              shv.removeElementAt(i);
              shv.insertElementAt(tmp, i);
            }
          }
          if (!found) {
            Vector<Integer> nex = new Vector<Integer>();
            nex.add(ex);
            shv.add(new SearchHits(id, nex));
          }
        } else {
          Vector<Integer> nex = new Vector<Integer>();
          nex.add(ex);
          shv.add(new SearchHits(id, nex));
        }
      }
      if (report) {
        System.err.println("Experiment Search Hits");
        for (int i = 0; i < shv.size(); i++) {
          System.err.println(shv.elementAt(i).toString());
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return shv;
  }
  
  private Vector<SearchElement> buildFunctionalSearchElements(ArrayList al) {
    int ti = 0;
    if (debug) System.err.println("in buildSearchElements...");
    if (debug) System.err.println("al.size() = " + al.size());
    Vector<SearchElement> se = new Vector<SearchElement>();
    for (int i = 0; i < al.size(); i++) {
      try {
        SearchElement elem = (SearchElement) al.get(i);
        SearchElement[] elems = null;
        if      (isCitation(elem.getField()))          elem = processFunctionalCitation(elem);
        else if (isSubject(elem))              elem = processFunctionalSubject(elem);
        else if (isCondition(elem))            elem = processFunctionalCondition(elem);
        else if (isExperiment(elem))           elem = processFunctionalExperiment(elem);
        else if (isLocation(elem))             elem = processFunctionalLocation(elem);
        else if (elem.getField().equals("TD_LABEL")) elem = processFunctionalTDLabel(elem);
        else if ((elem.getField().contains("Image") || elem.getField().contains("MNI Image"))) elems = processVbmImage(elem);
        else if (elem.getField().equals("Text Search")) elem.setOperatr(" like ");
        
        // *** ADD TO PROCESS METHODS FOR EACH NEW DB/XML TAG ***
        
        if (elems != null) {
          for (int j = 0; j < elems.length; j++) {
            if (debug && elems[j] != null) System.err.println("Criteria = >" + elems[j].getCriteria() + "<");
            if (elems[j] != null) se.add(elems[j]);
          }
        } else {
          if (debug && elem != null) System.err.println("Criteria = >" + elem.getCriteria() + "<");
          if (elem != null) se.add(elem);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (debug) System.err.println("At end of buildSearchElements....  se.size() = " + se.size());
    return  se;
  }

  private Vector<SearchElement> buildRestingSearchElements(ArrayList al) {
	  Vector<SearchElement> se = new Vector<SearchElement>();
	  for(int i = 0; i < al.size(); i++) {
		  try {
			  SearchElement elem = (SearchElement)al.get(i);
			  SearchElement[] elems = null;
			  if (debug) System.err.println("FIELD NAME FOR SEARCH ELEMENT: " + elem.getField());

			  if (debug) System.err.println(elem.toString());
			  if      (isCitation(elem.getField()))          elem = processVbmCitation(elem);
			  else if (isSubject(elem))              elem = processVbmSubject(elem);
			  else if (isExperiment(elem))           elem = processRestingExperiment(elem);
			  else if (isLocation(elem))             elem = processVbmLocation(elem);
			  else if (isVBMAnalysis(elem)) 		elem = processRestingAnalysis(elem);
			  else if (elem.getField().equals("Submitter Name")    || elem.getField().equals("Submitter Type"))     elem = processVbmSubmitter(elem);
			  else if (elem.getField().equals("TD_LABEL")) elem = processVbmTDLabel(elem);
			  else if ((elem.getField().contains("Image") || elem.getField().contains("MNI Image"))) elems = processVbmImage(elem);
			  else if (elem.getField().equals("Text Search")) elem.setOperatr(" like ");
			 
			  // *** ADD TO PROCESS METHODS FOR EACH NEW DB/XML TAG ***

			  if (elems != null) {
				  for (int j = 0; j < elems.length; j++) {
					  if (debug && elems[j] != null) System.err.println("Criteria = >" + elems[j].getCriteria() + "<");
					  if (elems[j] != null) se.add(elems[j]);
				  }
			  } else {
				  if (debug && elem != null) System.err.println("Criteria = >" + elem.getCriteria() + "<");
				  if (elem != null) se.add(elem);
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	  }
	  return se;
  }

  // Build the Paper XML query string
    private String makeXmlPaperSql(Vector v) {
      String sql =  "";
      if (v != null && v.size() > 0) {
        if (bmapdb && (!vbm)) {
          sql =  "select e.paper_id, e.experiment_id, e.xml from experiment_xml_tbl e where ";
		}
		else {
		  sql =  "select e.paper_id, e.exp_id, e.xml from experiment_xml_tbl e where ";
        }
        SearchHits pr;
        for (int i = 0; i < v.size(); i++) {
            pr = (SearchHits)v.elementAt(i);
            sql = sql + "e.paper_id = " + pr.getId() + " OR ";
        } 
        sql = sql.substring(0, sql.length() - 4) + " "; 
        if (bmapdb && (!vbm)) {
          sql = sql + "order by e.paper_id, e.experiment_id";
        }
        else { 
          sql = sql + "order by e.paper_id, e.exp_id";
        } 
       }
      return sql;
    }    
    
    private String catXml(ResultSet rs, Vector v) {
      String prefix = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n" +
                      "<!DOCTYPE result SYSTEM \"http://schemas.example/DTDs/Result-1.1.dtd\">\n" + 
                      "<result>";
                      
      String xml = "";
      SearchHits hits;

      int eid;
      boolean isHit;
      int pid;
      StringBuffer allXml = new StringBuffer();
      
      try {
        while (rs.next()) {
           pid = rs.getInt("PAPER_ID");
           if (bmapdb && (!vbm)) {
              eid = rs.getInt("EXPERIMENT_ID");
          }
          else {
           	 eid = rs.getInt("EXP_ID");
          }
          
          xml = (String)rs.getString("XML");
          if (xml != null && !xml.equals("")) {
            allXml.append(xml);
            hits = findSearchHit(pid, v);
            isHit = findSearchHit(hits, eid);
            if (isHit) allXml.append("<searchHit/>\n");
            allXml.append("</experimentInfo>\n" + "</resultInfo>\n");
          }
        }
        
      } catch (SQLException e) {
        e.printStackTrace();
      } 
      
      return prefix + allXml.toString();
    }
    
  private SearchElement processFunctionalCitation (SearchElement se) {
    if (bmapdb) {
      if (se.getField().equals("Author")) {
            se.setDontIncrement(false);
            se.setField("AUTHOR_NAME");
            se.setPrefix("a");
            se.setTable("AUTHORS");
        }
        else if (se.getField().equals("VallaVik ID")) {
            se.setDontIncrement(false);
            se.setField("PAPER_ID");
            se.setPrefix("c");
            se.setTable("CITATION");
        }
        else if (se.getField().equals("Date Published")) {
            se.setDontIncrement(false);
            se.setField("CITATION_DATE");
            se.setPrefix("c");
            se.setTable("CITATION");
            String date = "TO_DATE(" + "\'" + se.getCriteria().replace("\'", "\'\'") + "\'" +
                          ", 'MON YYYY')";
            if (debug) System.err.println(date);
            se.setCriteria(date);

        } else if (se.getField().equals("Journal")) {
            se.setDontIncrement(false);
            se.setField("JOURNAL");
            se.setPrefix("c");
            se.setTable("CITATION");
        } else if  (se.getField().equals("Keyword")) {
            se.setDontIncrement(false);
            se.setField("KEYWORD");
            se.setPrefix("k");
            se.setTable("KEYWORDS");
        } else if ((se.getField().equals("Laboratory") || (se.getField().equals("Institution")))) {
          se.setDontIncrement(false);
          se.setField("INSTITUTION");
          se.setPrefix("c");
          se.setTable("CITATION");
        } else if (se.getField().equals("Medline")) {
            se.setDontIncrement(false);
            se.setField("MEDLINE_NUM");
            se.setPrefix("c");
            se.setTable("CITATION");
        }
        
    } else {
        if (se.getField().equals("Author")) {
            se.setDontIncrement(false);
            se.setField("NAME");
            se.setPrefix("a");
            se.setTable("TABLE(e.CITATION_INFO.AUTHOR_COLUMN)");
        }
        else if (se.getField().equals("VallaVik ID")) {
            se.setDontIncrement(false);
            se.setField("e.CITATION_INFO.ID");
            se.setPrefix(null);
            se.setTable(null);
        }
        else if (se.getField().equals("Date Published")) {
            se.setDontIncrement(false);
            se.setField("e.CITATION_INFO.PUBLISHING_DATE");
            se.setPrefix(null);
            se.setTable(null);
            String date = "TO_DATE(" + "\'" + se.getCriteria().replace("\'", "\'\'") + "\'" +
                          ", 'MON YYYY')";
            if (debug) System.err.println(date);
            se.setCriteria(date);
        }
        else if (se.getField().equals("Journal")) {
            se.setDontIncrement(false);
            se.setField("e.CITATION_INFO.JOURNAL");
            se.setPrefix(null);
            se.setTable(null);
        } else if ((se.getField().equals("Keyword"))) {
            se.setDontIncrement(false);
            se.setField("WORD");
            se.setPrefix("k");
            se.setTable("TABLE(e.CITATION_INFO.KEYWORD_COLUMN)");
        } else if (se.getField().equals("Laboratory") || (se.getField().equals("Institution"))) {
            se.setDontIncrement(false);
            se.setField("e.CITATION_INFO.INSTITUTION");
            se.setPrefix(null);
            se.setTable(null);
        } else if (se.getField().equals("Medline")) {
            se.setDontIncrement(false);
            se.setField("e.CITATION_INFO.MEDLINE");
            se.setPrefix(null);
            se.setTable(null);
        }
    }
    
    return se; 
  }

  // PROCESS SEARCH ELEMENT METHODS =====================================================================
  private SearchElement processFunctionalSubject (SearchElement se) {
    if (debug) System.err.println("processFunctionalSubject -> " + se.getField());
    if (bmapdb) {
      if         (se.getField().equals("Diagnosis")) {
            se.setDontIncrement(false);
            se.setField("DIAGNOSIS");
            se.setPrefix("ed");
            se.setTable("EXPERIMENT_DIAGNOSES");
        } else if  (se.getField().equals("ICD Code")) {
            se.setDontIncrement(false);
            se.setField("ICD_CODE");
            se.setPrefix("eic");
            se.setTable("EXPERIMENT_ICD_CODES");
        } else if  (se.getField().equals("Handedness")) {
            se.setDontIncrement(false);
            se.setField("HANDEDNESS");
            se.setPrefix("s");
            se.setTable("SUBJECTS");
        } else if  (se.getField().equals("Native Language")) {
            se.setDontIncrement(false);
            se.setField("NATIVE_LANGUAGE");
            se.setPrefix("s");
            se.setTable("SUBJECTS");
        } else if  (se.getField().equals("Gender")) {
            se.setDontIncrement(false);
            se.setField("GENDER");
            se.setPrefix("s");
            se.setTable("SUBJECTS");
        } else if  (se.getField().equals("Size")) {
            se.setDontIncrement(false);
            se.setField("TOTAL_SUBJECTS");
            se.setPrefix("s");
            se.setTable("SUBJECTS");
        } else if  (se.getField().equals("Age")) {
            se.setDontIncrement(false);
            if (se.getOperatr().equals("<")) se.setField("MIN_AGE");
            else se.setField("MAX_AGE");
            se.setPrefix("s");
            se.setTable("SUBJECTS");
        } else if (se.getField().equals("Age Classification")) {
            se.setDontIncrement(false);
            se.setField("DESCRIPTION");
            se.setPrefix("sac");
            se.setTable("SUBJECT_AGE_CLASSIFICATION");
         }
        else if  (se.getField().equals("External Variable")) {
            se.setDontIncrement(false);
            se.setField("ASSESSMENT");
            se.setPrefix("suea");
            se.setTable("SUBJECT_EXTERNAL_ASSESSMENTS");
        }
    } else {
        if         (se.getField().equals("Diagnosis")) {
            se.setDontIncrement(true);
            se.setField("DIAGNOSIS");
            se.setPrefix("s");
            se.setTable("TABLE(e.SUBJECT_COLUMN)");
        } else if  (se.getField().equals("ICD Code")) {
            se.setDontIncrement(true);
            se.setField("ICD_CODE");
            se.setOperatr("like");
            se.setPrefix("s");
            se.setTable("TABLE(e.SUBJECT_COLUMN)");
        } else if  (se.getField().equals("Handedness")) {
            se.setDontIncrement(false);
            se.setField("HANDEDNESS");
            se.setPrefix("s");
            se.setTable("TABLE(e.SUBJECT_COLUMN)");
        } else if  (se.getField().equals("Native Language")) {
            se.setDontIncrement(false);
            se.setField("NATIVE_LANGUAGE");
            se.setPrefix("s");
            se.setTable("TABLE(e.SUBJECT_COLUMN)");
        } else if  (se.getField().equals("Gender")) {
            se.setDontIncrement(false);
            se.setField("GENDER");
            se.setPrefix("s");
            se.setTable("TABLE(e.SUBJECT_COLUMN)");
        } else if  (se.getField().equals("Size")) {
            se.setDontIncrement(false);
            se.setField("TOTAL");
            se.setPrefix("s");
            se.setTable("TABLE(e.SUBJECT_COLUMN)");
        } else if  (se.getField().equals("Age")) {
            se.setDontIncrement(false);
            if (se.getOperatr().equals("<")) se.setField("MIN_AGE");
            else se.setField("MAX_AGE");
            se.setPrefix("s");
            se.setTable("TABLE(e.SUBJECT_COLUMN)");
        }
    }
    return se;
  }
    
    private SearchElement processFunctionalCondition (SearchElement se) {
        if (bmapdb) {
            if      (se.getField().equals("Stimulus Modality")) {
                se.setDontIncrement(false);
                se.setField("MODALITY");
                se.setPrefix("cnds");
                se.setTable("CONDITION_STIMULUS");
            } else if (se.getField().equals("Stimulus Type")) {
                se.setDontIncrement(false);
                se.setField("TYPE");
                se.setPrefix("cnds");
                se.setTable("CONDITION_STIMULUS");
            } else if (se.getField().equals("Stimulus Content")) {
                se.setDontIncrement(false);
                se.setField("CONTENT");
                se.setPrefix("cnds");
                se.setTable("CONDITION_STIMULUS");
            } else if (se.getField().equals("Stimulus Laterality")) {
                se.setDontIncrement(false);
                se.setField("LATERALITY");
                se.setPrefix("cnds");
                se.setTable("CONDITION_STIMULUS");
            } else if (se.getField().equals("Overt Response Modality")) {
                se.setDontIncrement(false);
                se.setField("MODALITY");
                se.setPrefix("cndr");
                se.setTable("CONDITION_RESPONSE");
            } else if (se.getField().equals("Overt Response Type")) {
                se.setDontIncrement(false);
                se.setField("TYPE");
                se.setPrefix("cndr");
                se.setTable("CONDITION_RESPONSE");
            } else if (se.getField().equals("Overt Response Laterality")) {
                se.setDontIncrement(false);
                se.setField("LATERALITY");
                se.setPrefix("cndr");
                se.setTable("CONDITION_RESPONSE");
            } else if (se.getField().equals("Instruction")) {
                se.setDontIncrement(false);
                se.setField("INSTRUCTION");
                se.setPrefix("cndi");
                se.setTable("CONDITION_INSTRUCTION");
            } 
        } else {
            if      (se.getField().equals("Stimulus Modality")) {
                se.setDontIncrement(true);
                se.setField("MODALITY");
                se.setPrefix("s");
                se.setTable("TABLE(cnd.STIMULI_COLUMN)");
            } else if (se.getField().equals("Stimulus Type")) {
                se.setDontIncrement(true);
                se.setField("TYPE");
                se.setPrefix("s");
                se.setTable("TABLE(cnd.STIMULI_COLUMN)");
            } else if (se.getField().equals("Overt Response Modality")) {
                se.setDontIncrement(true);
                se.setField("MODALITY");
                se.setPrefix("r");
                se.setTable("TABLE(cnd.RESPONSE_COLUMN)");
            } else if (se.getField().equals("Overt Response Type")) {
                se.setDontIncrement(true);
                se.setField("TYPE");
                se.setPrefix("r");
                se.setTable("TABLE(cnd.RESPONSE_COLUMN)");
            } else if (se.getField().equals("Instruction")) {
                se.setDontIncrement(false);
                se.setField("INSTRUCTION");
                se.setPrefix("i");
                se.setTable("TABLE(cnd.INSTRUCTION_COLUMN)");
            } else if (se.getField().equals("External Variable")) {
                se.setDontIncrement(false);
                se.setField("NAME");
                se.setPrefix("ex");
                se.setTable("TABLE(cnd.EXTERNAL_VARIABLE_COLUMN)");
            }
        }
        return se;
    }
    
    private SearchElement processFunctionalExperiment (SearchElement se) {
        if (bmapdb) {
            if (se.getField().equals("Context")) {
                se.setDontIncrement(false);
                se.setField("CONTEXT");
                se.setPrefix("cxt");
                se.setTable("EXPERIMENT_CONTEXT");
            } else if (se.getField().equals("Pharmacology")) {
                se.setDontIncrement(false);
                se.setField("SUBSTANCE");
                se.setPrefix("ep");
                se.setTable("EXPERIMENT_PHARMACOLOGY");
            } else if  (se.getField().equals("Paradigm Class")) {
                se.setDontIncrement(false);
                se.setField("CLASS");
                se.setPrefix("epc");
                se.setTable("EXPERIMENT_PARADIGM_CLASS");
            } else if  (se.getField().equals("Contrast")) {
                se.setDontIncrement(false);
                se.setField("CONTRAST");
                se.setPrefix("ec");
                se.setTable("EXPERIMENT_CONTRAST");
                String tmp = se.getCriteria().replace("\'", "");
                se.setCriteria(tmp.toUpperCase());
            } else if (se.getField().equals("Behavioral Domain")) {
                se.setDontIncrement(false);
                se.setField("DOMAIN");
                se.setPrefix("ebd");
                if (se.getCriteria().contains("No Subtypes")) {
                    String newCriteria = se.getCriteria().substring(1, se.getCriteria().indexOf("No Subtypes") - 1);
                    se.setOperatr("=");
                    se.setCriteria(newCriteria);
                } else se.setOperatr("like");
                se.setTable("EXPERIMENT_BEHAVIORAL_DOMAIN");
            } else if (se.getField().equals("Activation")) {
                se.setDontIncrement(false);
                se.setField("ACTIVATIONS");
                if (se.getCriteria().equals("\'Activations Only\'")) se.setCriteria("Y");
                else se.setCriteria("N");
                se.setPrefix("e");
                se.setTable("EXPERIMENT");
            } else if (se.getField().equals("Control")) {
                se.setDontIncrement(false);
                se.setField("HIGH_LEVEL_CONTROL");
                if (se.getCriteria().equals("\'High Level\'")) se.setCriteria("Y");
                else se.setCriteria("N");
                se.setPrefix("e");
                se.setTable("EXPERIMENT");
            } else if (se.getField().equals("Behavioral Domain")) {
                se.setDontIncrement(false);
                se.setField("DOMAIN");
                se.setPrefix("bd");
                if (se.getCriteria().contains("No Subtypes")) {
                    String newCriteria = se.getCriteria().substring(1, se.getCriteria().indexOf("No Subtypes") - 1);
                    se.setOperatr("=");
                    se.setCriteria(newCriteria);
                } else se.setOperatr(" like ");
                se.setTable("EXPERIMENT_BEHAVIORAL_DOMAIN");
            } else if (se.getField().equals("Imaging Modality")) {
                se.setDontIncrement(false);
                se.setField("MODALITY");
                se.setPrefix("img");
                se.setTable("IMAGING");
            } 
        } else {
            if (se.getField().equals("Context")) {
                se.setDontIncrement(false);
                se.setField("NAME");
                se.setPrefix("cxt");
                se.setTable("TABLE(e.CONTEXT_COLUMN)");
            } else if (se.getField().equals("Paradigm Class")) {
                se.setDontIncrement(false);
                se.setField("NAME");
                se.setPrefix("pc");
                se.setTable("TABLE(e.PARADIGM_CLASS_COLUMN)");
            } else if (se.getField().equals("Contrast")) {
                se.setDontIncrement(false);
                se.setField("e.CONTRASTS." + translateContrast(se.getCriteria()));
                se.setCriteria("Y");
                se.setPrefix(null);
                se.setTable(null);
            } else if (se.getField().equals("Activation")) {
                se.setDontIncrement(false);
                se.setField("e.ACTIVATIONS");
                if (se.getCriteria().equals("\'Activations Only\'")) se.setCriteria("Y");
                else se.setCriteria("N");
                se.setPrefix(null);
                se.setTable(null);
            } else if (se.getField().equals("Control")) {
                se.setDontIncrement(false);
                se.setField("e.LOW_LEVEL_CONTROL");
                if (se.getCriteria().equals("\'Low Level\'")) se.setCriteria("Y");
                else se.setCriteria("N");
                se.setPrefix(null);
                se.setTable(null);
            } else if (se.getField().equals("Behavioral Domain")) {
                se.setDontIncrement(false);
                se.setField("NAME");
                se.setPrefix("bd");
                if (se.getCriteria().contains("No Subtypes")) {
                    String newCriteria = se.getCriteria().substring(1, se.getCriteria().indexOf("No Subtypes") - 1);
                    se.setOperatr("=");
                    se.setCriteria(newCriteria);
                } else se.setOperatr(" like ");
                se.setTable("TABLE(e.BEHAVIORAL_DOMAIN_COLUMN)");
            } else if (se.getField().equals("Imaging Modality")) {
                se.setDontIncrement(false);
                se.setField("e.IMAGING.MODALITY");
                se.setPrefix(null);
                se.setTable(null);
            }
        }
        return se;
    }
    
    private SearchElement processFunctionalLocation (SearchElement se) {
        if      (se.getField().equals("X_TRANSLATED")) se.setField("X");
        else if (se.getField().equals("Y_TRANSLATED")) se.setField("Y");
        else if (se.getField().equals("Z_TRANSLATED")) se.setField("Z");
        se.setPrefix("v");
        se.setTable("VOXEL_TBL");
        se.setDontIncrement(true);
        return  se; 
    }
    
  private SearchElement processFunctionalTDLabel (SearchElement se) {
      if (bmapdb) {
        se.setPrefix("td");
        se.setTable("EXPERIMENT_LOCATIONS");
      } else {
        se.setPrefix("td");
        se.setTable("TABLE(e.LOCATION_COLUMN)");
      }
      return se;
  }

  private SearchElement processRestingAnalysis (SearchElement se) {
	  if (se.getField().equals("Software")) {
	      se.setDontIncrement(false);
	      se.setField("Software");
	      se.setPrefix("ims");
	      se.setTable("IMAGING_SOFTWARE");
	  }
	  else if (se.getField().equals("Brain Template")) {
	      se.setDontIncrement(false);
	      se.setField("Template");
	      se.setPrefix("img");
	      se.setTable("IMAGING");
	  }
	  else if (se.getField().equals("MRI Field Strength")) {
	      se.setDontIncrement(false);
	      se.setField("MRI_FIELD_STRENGTH");
	      se.setPrefix("img"); 
	      se.setTable("IMAGING");
	  }
      return se;
  }

    private SearchHits findSearchHit(int id, Vector sh) {
      SearchHits s = null, tmp;
      for (int i = 0; i < sh.size(); i++) {
        tmp = (SearchHits)sh.elementAt(i);
        if (tmp.getId() == id) s = tmp;
      }
      return s;
    }
    
    private boolean findSearchHit(SearchHits sh, int id) {
      boolean hit = false;
      Vector ev = sh.getExperiments();
      for (int i = 0; i< ev.size(); i++) {
        if (id == ((Integer)ev.elementAt(i)).intValue()) hit = true;
      }
      return hit;
    }
  
    private String translateContrast(String c) {
      String rtn = "";
      
      if (c.equals("\'Stimulus Type\'")) rtn = "STIMULUS_TYPE";
      else if (c.equals("\'Stimulus Modality\'")) rtn = "STIMULUS_MODALITY";
      else if (c.equals("\'Response Modality\'")) rtn = "RESPONSE_MODALITY";
      else if (c.equals("\'Response Type\'")) rtn = "RESPONSE_TYPE";
      else if (c.equals("\'Instruction\'")) rtn = "INSTRUCTION";
      else if (c.equals("\'External Variable\'")) rtn = "EXTERNAL_VARIABLE";
      else if (c.equals("\'Subject Group\'")) rtn = "AS_GROUP";
      else if (c.equals("\'Session\'")) rtn = "AS_SESSION";
      else if (c.equals("\'Experience-Dependent Change\'")) rtn = "EXPERIENCE_DEP_CHANGE";
      
      return rtn;
  }
  
 }   // END LocalDatabaseQuery
