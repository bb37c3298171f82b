/*
 * Builds summary counts (papers, experiments, subjects, paradigm classes, locations) for three
 * study databases and renders them either as one JSON object or as small HTML list pages. Each
 * builder method opens its own DBConnection, runs one SQLEngine per count query, reads the single
 * value into an instance field, closes the statement, and finally closes the connection before
 * concatenating the fragments. The functional data is reached through connectToBMap, the anatomy
 * data through connectToVBMSchema or the vbmdb URL, and the resting data through connectToResting.
 * The count fields and query strings are shared instance state, so one object should not build two
 * pages at once. makeBMapDevPage alone applies the optional start/end dates, by joining a
 * paper_stats_tbl alias onto its queries.
 */
package org.vallavik.paperio;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.SQLEngine;

/**
 * Each make* method is self-contained and can be called in any order; only makeBMapDevPage reads
 * startDate and endDate, so the setters or the two-argument constructor must run before it for a
 * date filter to apply.
 */
public class CreateStatsWebpage
{
    /**
     * Concatenated into the query fields below when the object is constructed; makeBMapDevPage
     * later assigns it the date clause it builds, but that does not alter query strings that were
     * already built.
     */
    String hardCodedFWhere = "";
    String hardCodedAWhere = "";

    /**
     * Java runs field initializers in declaration order, so these strings are built once per
     * object from the where fields declared above; later changes to those fields do not reach
     * them.
     */
    private String numFP = "select count(distinct e.paper_id) from experiment e" + hardCodedFWhere;
    private String numFE = "select count(e.paper_id) from experiment e" + hardCodedFWhere;
    private String numFPC = "select count(distinct pc.class) from experiment_paradigm_class pc" + hardCodedFWhere;
    private String numFL = "select count(l.location_id) from experiment_locations l" + hardCodedFWhere;
    /**
     * DISTINCT collapses the join rows that repeat one subject group. Example: a paper with a
     * group of 12 subjects linked to three experiments yields three identical (paper_id, name, 12)
     * rows, which become one row, so the group adds 12 rather than 36 to the total.
     */
    private String numFTS = ("select distinct e.paper_id, s.name, s.total_subjects from subjects s join experiment_subjects e on " + "e.paper_id = s.paper_id and e.subject_id = s.subject_id " + hardCodedFWhere + " order by e.paper_id");
    /**
     * Hold the last value read for each functional count; makeBMapDevPage also writes them. A
     * query that fails or returns no rows leaves the previous value in place, which starts as 0.
     */
    private int np;
    private int ne;
    private int npc;
    private int nl;
    private int nts;

    /**
     * Read once per object from the system property, falling back to the built-in JDBC URL; only
     * makeVBMPage connects with it, through DBConnection.dbConnect.
     */
    private String vbmdb = System.getProperty("vallavik.db.vbm", "jdbc:oracle:thin:vbm/PASSWORD@db.example:1521:vbmdb");
    
    private String restingdb = System.getProperty("vallavik.db.resting", "jdbc:oracle:thin:resting/PASSWORD@//db.example:1521:vallavik");
    
    /**
     * Appended verbatim to every anatomy and resting query in makeJSONPage, makeVBMPage and
     * makeRestingPage, so any text placed here must supply its own leading space and valid SQL.
     */
    private String limit = "";
    
    // these additions will be made when making a page with a date restriction
    private String numAP = "select count(distinct e.paper_id) from citation e" + hardCodedAWhere;
    /**
     * Counts every experiment row, not distinct papers, so a paper with three experiments adds
     * three.
     */
    private String numAE = "select count(e.paper_id) from experiment e" + hardCodedAWhere;
    private String numAL = "select count(e.paper_id) from experiment_locations e" + hardCodedAWhere;
    /**
     * SUM produces one row even over an empty table; its value is then SQL NULL, which JDBC getInt
     * reads as 0.
     */
    private String numATS = "select sum(e.total_subjects) from subjects e" + hardCodedAWhere;
    private String numDPC = "select count(distinct e.class) from experiment_paradigm_class e" + hardCodedAWhere;
    /**
     * Shared by the anatomy and resting sections, which overwrite each other's values; each value
     * is copied into its output fragment before the next section runs.
     */
    private int nap;
    private int nae;
    private int nal;
    private int nats;
    /**
     * Passed through makeDateRange, so it is expected in MM/DD/YYYY form; null or empty means that
     * end of the range is open.
     */
    private String startDate;
    private String endDate;
    /**
     * Store the last generated dev and anatomy HTML; the getters below regenerate them on every
     * call and never read the old value.
     */
    private String bmapdevHtml;
    private String anatHtml;
    
    /**
     * Leaves both dates null, so makeBMapDevPage runs its unfiltered queries.
     */
    public CreateStatsWebpage(){}
    
    public CreateStatsWebpage(String start, String end){
        this.startDate = start;
        this.endDate = end;
    }
    
    /**
     * Builds a JSON object with fourteen integer members, five functional, four anatomy and four
     * resting, by running thirteen count queries over three connections. The label strings are
     * padded with spaces so the values line up in the printed output. Each member fragment ends in
     * ",\n" except the very last, which keeps the object valid JSON. Example output line:
     * "\t\"funcPaper\":    120,\n".
     */
    public String makeJSONPage(){
        String header = "{\n";
        String fpapers = "\t\"funcPaper\":    ";
        String fsubjects = "\t\"funcSubj\":     ";
        String fexperiments = "\t\"funcExp\":      ";
        String fpclasses = "\t\"funcParadigm\": ";
        String flocations = "\t\"funcLoc\":      ";
        String footer = "}";
        
        // start gathering the anatomy data
        String vpapers = "\t\"vbmPaper\":     ";
        String vsubjects = "\t\"vbmSubj\":      ";
        String vexperiments = "\t\"vbmExp\":       ";
        String vlocations = "\t\"vbmLoc\":       ";

        // resting data
        String rpapers = "\t\"vbpPaper\":     ";
        String rsubjects = "\t\"vbpSubj\":      ";
        String rexperiments = "\t\"vbpExp\":       ";
        String rlocations = "\t\"vbpLoc\":       ";
        
    	// One connection per data source; each is closed before the next one opens, so at most one
    	// is held at a time.
    	DBConnection dbc = new DBConnection();
        dbc.connectToBMap();
        // queries for functional scans go here
        SQLEngine se = new SQLEngine(dbc.getConnection(), numFP);
        se.doQuery();
        ResultSet prs = se.getResultSet(); 
        try{
            while(prs.next()){
                np = prs.getInt(1);
            }
            prs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        fpapers += np + ",\n";

        // total subjects
        // need a uniquer subjects test
        se = new SQLEngine(dbc.getConnection(), numFTS);
        se.doQuery();
        ResultSet tsrs = se.getResultSet();
        // Reset because this loop accumulates with +=; without it, a second call on the same
        // object would add onto the previous total.
        nts = 0;
        try{
            while(tsrs.next()){
                // Reads the column by label and adds each distinct group's size, e.g. groups of
                // 12, 20 and 8 give 40.
                nts += tsrs.getInt("TOTAL_SUBJECTS"); 
            }
            tsrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        fsubjects += nts + ",\n";  

        se = new SQLEngine(dbc.getConnection(), numFE);
        se.doQuery();
        ResultSet ers = se.getResultSet();
        try{
            while(ers.next()){
                ne = ers.getInt(1); 
            }
            ers.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        fexperiments += ne + ",\n";
        
        se = new SQLEngine(dbc.getConnection(), numFPC);
        se.doQuery();
        ResultSet pcrs = se.getResultSet();
        try{
            while(pcrs.next()){
                npc = pcrs.getInt(1); 
            }
            pcrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        fpclasses += npc + ",\n";
        
        se = new SQLEngine(dbc.getConnection(), numFL);
        se.doQuery();
        ResultSet lrs = se.getResultSet();
        try{
            while(lrs.next()){
                nl = lrs.getInt(1); 
            }
            lrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        flocations += nl + ",\n";
        // Closed here because the same dbc variable is reassigned to the anatomy connection just
        // below.
        dbc.closeConnection();
 
        //**********************************************************************************
        // Start gathering anatomy data
        dbc = new DBConnection();
        // The anatomy queries run over the same table names as the resting ones; only the
        // connection decides which schema is counted.
        dbc.connectToVBMSchema();

        // Number Anatomy Papers
        se = new SQLEngine(dbc.getConnection(), numAP + limit);
        se.doQuery();
        prs = se.getResultSet(); 
        try{
            while(prs.next()){
                nap = prs.getInt(1);
            }
            prs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        vpapers += nap + ",\n";
        
        // Anatomy subjects: sum of the total subjects
        se = new SQLEngine(dbc.getConnection(), numATS + limit);
        se.doQuery();
        tsrs = se.getResultSet();
        try{
            while(tsrs.next()){
                nats = tsrs.getInt(1);
            }
            tsrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        vsubjects += nats + ",\n";  
        
        // number anatomy experiments:
        se = new SQLEngine(dbc.getConnection(), numAE + limit);
        se.doQuery();
        ers = se.getResultSet();
        try{
            while(ers.next()){
                nae = ers.getInt(1); 
            }
            ers.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        vexperiments += nae + ",\n";

        // number anatomy locations
        se = new SQLEngine(dbc.getConnection(), numAL + limit);
        se.doQuery();
        lrs = se.getResultSet();
        try{
            while(lrs.next()){
                nal = lrs.getInt(1); 
            }
            lrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        vlocations += nal + ",\n";
        dbc.closeConnection();
        
        //**********************************************************************************
        // Start gathering resting data
        dbc = new DBConnection();
        dbc.connectToResting();

        // Number resting Papers
        se = new SQLEngine(dbc.getConnection(), numAP + limit);
        se.doQuery();
        prs = se.getResultSet(); 
        try{
            while(prs.next()){
                nap = prs.getInt(1);
            }
            prs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        rpapers += nap + ",\n";
        
        // resting subjects
        se = new SQLEngine(dbc.getConnection(), numATS + limit);
        se.doQuery();
        tsrs = se.getResultSet();
        try{
            while(tsrs.next()){
                nats = tsrs.getInt(1);
            }
            tsrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        rsubjects += nats + ",\n";
        
        // number resting experiments:
        se = new SQLEngine(dbc.getConnection(), numAE + limit);
        se.doQuery();
        ers = se.getResultSet();
        try{
            while(ers.next()){
                nae = ers.getInt(1); 
            }
            ers.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        rexperiments += nae + ",\n";
        
        // number resting locations
        se = new SQLEngine(dbc.getConnection(), numAL + limit);
        se.doQuery();
        lrs = se.getResultSet();
        try{
            while(lrs.next()){
                nal = lrs.getInt(1); 
            }
            lrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        // The only fragment ending without a comma, since it is the last member before the closing
        // brace.
        rlocations += nal + "\n";
        dbc.closeConnection();
        
        // Output order (papers, experiments, paradigm, subjects, locations) differs from the order
        // the queries ran in; the member names, not their position, identify each value.
        return header + fpapers + fexperiments + fpclasses + fsubjects + flocations + vpapers + vexperiments + vsubjects + vlocations + 
        rpapers + rexperiments + rsubjects + rlocations + footer;
    }
    
    /**
     * Runs the same five functional queries as the first part of makeJSONPage and wraps each count
     * in a centred list item of a complete HTML page.
     */
    public String makeBMapPage(){
        String header = "<html>\n<head>\n</head>\n<body>\n<ul style=\"list-style-type: none; font-size: 12px; color: #333; font-family: lucida grande;\">\n";
        String papers = "\t <li style=\"text-align: center\">Papers: ";
        String subjects = "\t <li style=\"text-align: center\">Subjects: ";
        String experiments = "\t <li style=\"text-align: center\">Experiments: ";
        String pclasses = "\t <li style=\"text-align: center\">Paradigm Classes: ";
        String locations = "\t <li style=\"text-align: center\">Locations: ";
        String footer = "</ul>\n</body>\n</html>\n";
        
        DBConnection dbc = new DBConnection();
        dbc.connectToBMap();
        SQLEngine se = new SQLEngine(dbc.getConnection(), numFP);
        se.doQuery();
        ResultSet prs = se.getResultSet(); 
        try{
            while(prs.next()){
                np = prs.getInt(1);
            }
            prs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        papers += np + "</li>\n";
        
        // Recomputed from scratch here (nts is reset below), so this page does not depend on
        // makeJSONPage having run.
        se = new SQLEngine(dbc.getConnection(), numFTS);
        se.doQuery();
        ResultSet tsrs = se.getResultSet();
        nts = 0;
        try{
            while(tsrs.next()){
                nts += tsrs.getInt("TOTAL_SUBJECTS"); 
            }
            tsrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        subjects += nts + "</li>\n";  
        
        se = new SQLEngine(dbc.getConnection(), numFE);
        se.doQuery();
        ResultSet ers = se.getResultSet();
        try{
            while(ers.next()){
                ne = ers.getInt(1); 
            }
            ers.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        experiments += ne + "</li>\n";
        
        se = new SQLEngine(dbc.getConnection(), numFPC);
        se.doQuery();
        ResultSet pcrs = se.getResultSet();
        try{
            while(pcrs.next()){
                npc = pcrs.getInt(1); 
            }
            pcrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        pclasses += npc + "</li>\n";
        
        se = new SQLEngine(dbc.getConnection(), numFL);
        se.doQuery();
        ResultSet lrs = se.getResultSet();
        try{
            while(lrs.next()){
                nl = lrs.getInt(1); 
            }
            lrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        locations += nl + "</li>\n";
        dbc.closeConnection();
       
        return header + papers + experiments + pclasses + subjects + locations + footer;
    }
    
    public String makeBMapDevPage(boolean style){
        String header, papers, subjects, experiments, pclasses, locations;
        String footer = "";
        
        if (style){
            header = "<html>\n<head>\n</head>\n<body>\n<ul style=\"list-style-type: none; font-size: 12px; color: #333; font-family: lucida grande;\">\n";
            papers = "\t <li style=\"text-align: center\">Papers: ";
            subjects = "\t <li style=\"text-align: center\">Subjects: ";
            experiments = "\t <li style=\"text-align: center\">Experiments: ";
            pclasses = "\t <li style=\"text-align: center\">Paradigm Classes: ";
            locations = "\t <li style=\"text-align: center\">Locations: ";
            footer = "</ul>\n</body>\n</html>\n";
        }else{
            header = "<html>\n<head>\n</head>\n<body>\n<ul style=\"list-style-type: none; font-size: 12px; color: #333; font-family: lucida grande;\">\n";
            papers = "\t <li>Papers: ";
            subjects = "\t <li>Subjects: ";
            experiments = "\t <li>Experiments: ";
            pclasses = "\t <li>Paradigm Classes: ";
            locations = "\t <li>Locations: ";
            footer = "</ul>\n</body>\n</html>\n";
        }
        DBConnection dbc = new DBConnection();
        dbc.connectToBMap();
        
        // Local copies let the date clause be added without changing the field strings, so
        // repeated calls do not keep appending joins.
        String qAP = numAP, qATS = numATS, qAE = numAE, qDPC = numDPC, qAL = numAL;
        // Either date being non-null enables the join, even if it is empty; makeDateRange then
        // still returns the bare join condition, so the counts are limited to papers that have a
        // paper_stats_tbl row.
        if (startDate != null || endDate != null){
            hardCodedFWhere = makeDateRange(startDate, endDate);
            System.err.println(hardCodedFWhere);
            // Drops a trailing "where" (five characters) so the comma join below does not follow
            // it.
            if (qAP.endsWith("where")){
                qAP = qAP.substring(0, qAP.length() - 5);
            }
            // These local copies are extended, so the fields keep their original text for later
            // calls.
            qAP += ", paper_stats_tbl ps ";
            qATS += ", paper_stats_tbl ps ";
            qAE += ", paper_stats_tbl ps ";
            qDPC += ", paper_stats_tbl ps ";
            qAL += ", paper_stats_tbl ps ";
            // Example with only a start value S: qAP becomes "...from citation e, paper_stats_tbl
            // ps where  e.paper_id = ps.paper_id AND ps.action_date >= TO_DATE('S',
            // 'MM/DD/YYYY')". The clause relies on the alias e used by every query in this set.
            qAP += hardCodedFWhere;
            qATS += hardCodedFWhere;
            qAE += hardCodedFWhere;
            qDPC += hardCodedFWhere;
            qAL += hardCodedFWhere;
        }
        // Writes the final papers query to standard error so the SQL that ran can be checked.
        System.err.println(qAP);
        SQLEngine se = new SQLEngine(dbc.getConnection(), qAP);
        se.doQuery();
        ResultSet prs = se.getResultSet(); 
        try{
            while(prs.next()){
                np = prs.getInt(1);
            }
            prs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        papers += np + "</li>\n";
        
        se = new SQLEngine(dbc.getConnection(), qATS);
        se.doQuery();
        ResultSet tsrs = se.getResultSet();
        // qATS is a SUM query that returns one row, so accumulating from 0 simply yields that
        // row's value.
        nts = 0;
        try{
            while(tsrs.next()){
                nts += tsrs.getInt(1); 
            }
            tsrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        subjects += nts + "</li>\n";
        
        se = new SQLEngine(dbc.getConnection(), qAE);
        se.doQuery();
        ResultSet ers = se.getResultSet();
        try{
            while(ers.next()){
                ne = ers.getInt(1); 
            }
            ers.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        experiments += ne + "</li>\n";

        se = new SQLEngine(dbc.getConnection(), qDPC);
        se.doQuery();
        ResultSet pcrs = se.getResultSet();
        try{
            while(pcrs.next()){
                npc = pcrs.getInt(1); 
            }
            pcrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        pclasses += npc + "</li>\n";
  
        se = new SQLEngine(dbc.getConnection(), qAL);
        se.doQuery();
        ResultSet lrs = se.getResultSet();
        try{
            while(lrs.next()){
                nl = lrs.getInt(1); 
            }
            lrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        locations += nl + "</li>\n";
        dbc.closeConnection();
       
        return header + papers + experiments + pclasses + subjects + locations + footer;
    }
    
    /**
     * Anatomy page: connects with the vbmdb URL rather than a named DBConnection method and runs
     * the four anatomy counts; there is no paradigm-class row. No date filter is applied here.
     */
    public String makeVBMPage(boolean style){
        String header, papers, subjects, experiments, locations;
        String footer;
        
        if (style){
            header = "<html>\n<head>\n</head>\n<body>\n<ul style=\"list-style-type: none; font-size: 12px; color: #333; font-family: lucida grande;\">\n";
            papers = "\t <li style=\"text-align: center\">Papers: ";
            subjects = "\t <li style=\"text-align: center\">Subjects: ";
            experiments = "\t <li style=\"text-align: center\">Experiments: ";
            locations = "\t <li style=\"text-align: center\">Locations: ";
            footer = "</ul>\n</body>\n</html>\n";
        }else{
            header = "<html>\n<head>\n</head>\n<body>\n<ul style=\"list-style-type: none; font-size: 12px; color: #333; font-family: lucida grande;\">\n";
            papers = "\t <li>Papers: ";
            subjects = "\t <li>Subjects: ";
            experiments = "\t <li>Experiments: ";
            locations = "\t <li>Locations: ";
            footer = "</ul>\n</body>\n</html>\n";
        }
        DBConnection dbc = new DBConnection();
        // Connects with the URL resolved at construction, so a changed system property only takes
        // effect for objects created afterwards.
        dbc.dbConnect(vbmdb);
        
        // Number Anatomy Papers
        SQLEngine se = new SQLEngine(dbc.getConnection(), numAP + limit);
        se.doQuery();
        ResultSet prs = se.getResultSet(); 
        try{
            while(prs.next()){
                nap = prs.getInt(1);
            }
            prs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        papers += nap + "</li>\n";
        
        // Anatomy subjects
        se = new SQLEngine(dbc.getConnection(), numATS + limit);
        se.doQuery();
        ResultSet tsrs = se.getResultSet();
        try{
            while(tsrs.next()){
                nats = tsrs.getInt(1);
            }
            tsrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        subjects += nats + "</li>\n";
        
        // number anatomy experiments
        se = new SQLEngine(dbc.getConnection(), numAE + limit);
        se.doQuery();
        ResultSet ers = se.getResultSet();
        try{
            
            while(ers.next()){
                nae = ers.getInt(1);
            }
            ers.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        experiments += nae + "</li>\n";

        // locations
        se = new SQLEngine(dbc.getConnection(), numAL + limit);
        se.doQuery();
        ResultSet lrs = se.getResultSet();
        try{
            while(lrs.next()){
                nal = lrs.getInt(1);
            }
            lrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        locations += nal + "</li>\n";
       
        dbc.closeConnection();
        // Items are emitted as papers, experiments, subjects, locations, not in query order.
        return header + papers + experiments + subjects + locations + footer;
    }
    
    /**
     * Same four counts and layout as makeVBMPage, run against the resting connection.
     */
    public String makeRestingPage(boolean style){
        String header, papers, subjects, experiments, locations;
        String footer;
        
        if (style){
            header = "<html>\n<head>\n</head>\n<body>\n<ul style=\"list-style-type: none; font-size: 12px; color: #333; font-family: lucida grande;\">\n";
            papers = "\t <li style=\"text-align: center\">Papers: ";
            subjects = "\t <li style=\"text-align: center\">Subjects: ";
            experiments = "\t <li style=\"text-align: center\">Experiments: ";
            locations = "\t <li style=\"text-align: center\">Locations: ";
            footer = "</ul>\n</body>\n</html>\n";
        }else{
            header = "<html>\n<head>\n</head>\n<body>\n<ul style=\"list-style-type: none; font-size: 12px; color: #333; font-family: lucida grande;\">\n";
            papers = "\t <li>Papers: ";
            subjects = "\t <li>Subjects: ";
            experiments = "\t <li>Experiments: ";
            locations = "\t <li>Locations: ";
            footer = "</ul>\n</body>\n</html>\n";
        }
        DBConnection dbc = new DBConnection();
        dbc.connectToResting();
        
        // Number Resting Papers
        SQLEngine se = new SQLEngine(dbc.getConnection(), numAP + limit);
        se.doQuery();
        ResultSet prs = se.getResultSet(); 
        try{
            while(prs.next()){
                nap = prs.getInt(1);
            }
            prs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        papers += nap + "</li>\n";
        
        // Resting subjects
        se = new SQLEngine(dbc.getConnection(), numATS + limit);
        se.doQuery();
        ResultSet tsrs = se.getResultSet();
        try{
            while(tsrs.next()){
                nats = tsrs.getInt(1);
            }
            tsrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }
        subjects += nats + "</li>\n";
        
        // number resting experiments
        se = new SQLEngine(dbc.getConnection(), numAE + limit);
        se.doQuery();
        ResultSet ers = se.getResultSet();
        try{
            
            while(ers.next()){
                nae = ers.getInt(1);
            }
            ers.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        experiments += nae + "</li>\n";

        // locations
        se = new SQLEngine(dbc.getConnection(), numAL + limit);
        se.doQuery();
        ResultSet lrs = se.getResultSet();
        try{
            while(lrs.next()){
                nal = lrs.getInt(1);
            }
            lrs.close();
            se.closeStatement();
        }catch(SQLException e){
            e.printStackTrace();
        }  
        locations += nal + "</li>\n";
       
        dbc.closeConnection();
        return header + papers + experiments + subjects + locations + footer;
    }

    /**
     * Command-line entry: prints the JSON summary for all three databases to standard output, with
     * no date range; any exception is printed and the program ends normally.
     */
    public static void main(String[] args)
    {
        CreateStatsWebpage csw = null;
        try
        {
            csw = new CreateStatsWebpage(null, null);
            System.out.println(csw.makeJSONPage());
            
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns a where clause that always joins e to ps on paper_id and adds inclusive bounds for
     * whichever dates are non-empty. Dates are parsed by TO_DATE with the MM/DD/YYYY mask, so
     * input in another layout fails on the database side, where the SQLException is caught and
     * printed by the caller. Both bounds are inclusive: start S and end E give action_date >= S
     * AND action_date <= E.
     */
    private String makeDateRange(String startDate, String endDate)
    {
        String sfmt = "";
        String swhere = "";
        String efmt = "";
        String ewhere = "";
        
        // Null and empty are treated alike, so an empty string leaves that side of the range open.
        if (startDate != null && !startDate.equals("")){
            // quotes are doubled so the value stays inside the SQL string literal
            swhere = "TO_DATE('" + startDate.replace("'", "''") + "', 'MM/DD/YYYY')";
        }
        if (endDate != null && !endDate.equals("")){
            ewhere = "TO_DATE('" + endDate.replace("'", "''") + "', 'MM/DD/YYYY')";
        }
        
        // Four cases: both bounds, start only, end only, or neither; the last still returns the
        // join condition so the caller's added table remains joined.
        if (!swhere.equals("") && !ewhere.equals("")){
            return "where e.paper_id = ps.paper_id AND ps.action_date >= " + swhere + " AND ps.action_date <= " + ewhere;
        }else if (!swhere.equals("") && ewhere.equals("")){
            return "where  e.paper_id = ps.paper_id AND ps.action_date >= " + swhere;
        }else if (!ewhere.equals("")){
            return "where  e.paper_id = ps.paper_id AND ps.action_date <= " + ewhere;
        }else{
            return "where  e.paper_id = ps.paper_id";
        }
    }
    /**
     * Always regenerates with the unstyled layout, running every dev-page query again; the date
     * fields set earlier apply.
     */
    public String getBmapDevHtml()
    {
        bmapdevHtml = makeBMapDevPage(false);
        return bmapdevHtml;
    }
    /**
     * Regenerates the unstyled anatomy page on each call.
     */
    public String getAnatHtml()
    {
        anatHtml = makeVBMPage(false);
        return anatHtml;
    }
    
    /**
     * Takes effect on the next makeBMapDevPage call; no other builder reads the dates.
     */
    public void setStartDate(String startDate){
        this.startDate = startDate;
    }
    public void setEndDate(String endDate){
        this.endDate = endDate;
    }

}
