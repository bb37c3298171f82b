/*
 * Builds a plain-text report of how often each value appears in the experiment records of a set of
 * search hits, one section per requested category. The constructor splits the comma-separated
 * request and calls processSearchHits for each name. That method picks a query builder, and
 * createSqls makes one query per experiment of each hit. Each query runs on its own new connection
 * through runSql, and countElements or countContrastElements tallies the rows into contentCounts.
 * printHashtable then writes the sorted tallies under a header. contentCounts and sortedKeys are
 * shared across all hits of one category and replaced between categories, and the finished text is
 * read back through getReport.
 */
package org.vallavik.paperio.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.vallavik.paperio.SearchHits;

import view.ContrastTyp;

public class ReportAnalysis
{
    /**
     * Holds the whole report text; it is filled once by the constructor and only read by
     * getReport.
     */
    String outputCounts = "";
    /**
     * Maps each counted value to how many times it was seen in the current category; for contrasts
     * the keys are fixed names such as "contrastGroup" instead of column values.
     */
    Hashtable<String, Integer> contentCounts = new Hashtable<String, Integer>();
    /**
     * Keys of contentCounts in natural String order; printHashtable walks this list, not the
     * table, so it must be rebuilt whenever a key is added.
     */
    Vector<String> sortedKeys = new Vector<String>();
    
    
    /**
     * For example the request "diagnosis, context" gives two trimmed tokens and a report of a
     * "Diagnosis:" section followed by a "Context:" section; an empty request gives no tokens and
     * an empty report.
     */
    public ReportAnalysis(Vector<SearchHits> hits, String request)
    {
        StringTokenizer t = new StringTokenizer(request, ",");
        String report = "";
        // each comma separated request gets its own section with fresh counts
        while(t.hasMoreTokens())
        {
            String tmp = t.nextToken().trim();
            report += processSearchHits(hits, tmp);
            // Replacing both fields after each section keeps one category's tallies out of the
            // next; the first token uses the field initialisers instead.
            this.contentCounts = new Hashtable<String, Integer>();
            this.sortedKeys = new Vector<String>();
        }
        this.outputCounts += report;
    }
    
    /**
     * Builds one section: interpretRequest supplies the header, every hit's queries feed the
     * shared counts, and the result is the header, a colon and newline, then one "value - count"
     * line per key. Request names are matched exactly and case-sensitively.
     */
    public String processSearchHits(Vector<SearchHits> hits, String request)
    {
        String header = interpretRequest(request);
        // Stays empty for a request matching none of the names below, so an unknown category runs
        // no queries.
        String[] sql = new String[0];
        for(int i=0; i<hits.size(); i++)
        {
            System.out.print(".");  // progress indicator
            
            if(request.equals("behavioralDomain"))
                sql = createBehavioralDomainSql(hits.get(i));
            else if(request.equals("stimulusModality"))
                sql = createStimulusModalitySql(hits.get(i));
            else if(request.equals("stimulusType"))
                sql = createStimulusTypeSql(hits.get(i));
            else if(request.equals("responseModality"))
                sql = createResponseModalitySql(hits.get(i));
            else if(request.equals("responseType"))
                sql = createResponseTypeSql(hits.get(i));
            
            else if(request.equals("instruction"))
                sql = createInstructionSql(hits.get(i));
            else if(request.equals("externalVariables"))
                sql = createExternalVariableSql(hits.get(i));
            else if(request.equals("brainTemplate"))
                sql = createBrainTemplateSql(hits.get(i));
            else if(request.equals("diagnosis"))
                sql = createDiagnosisSql(hits.get(i));
            
            else if(request.equals("paradigmClass"))
                sql = createParadigmClassSql(hits.get(i));
            else if(request.equals("context"))
                sql = createContextSql(hits.get(i));
            
            else if(request.equals("imaging"))
                sql = createImagingSql(hits.get(i));
            else if(request.equals("contrast"))
                sql = createContrastSql(hits.get(i));
            
            // Contrast queries return a structured object rather than text, so they need their own
            // counting that reads its flags; every other category counts the text of column 1.
            if(request.equals("contrast"))
            {
                for(int j=0; j< sql.length; j++)
                {
                    // A null here means runSql could not open a connection or the query failed, so
                    // that query adds nothing to the counts.
                    ResultSet rs = runSql(sql[j]);
                    if(rs != null)
                        countContrastElements(rs);                
                }
            }
            else
            {
                for(int j=0; j< sql.length; j++)
                {
                    ResultSet rs = runSql(sql[j]);
                    if(rs != null)
                        countElements(rs);                
                }
            }
        }
       
        // Ends the line of progress dots before the section text is returned.
        System.out.println(".");
        return header + ":\n" + printHashtable();
    }
    
    /**
     * Counts response modalities the same way as the "responseModality" branch, but it returns no
     * header and does not reset contentCounts or sortedKeys, so it adds to whatever tallies the
     * object already holds.
     */
    public String processResponseModality(Vector<SearchHits> hits)
    {
        for(int i=0; i<hits.size(); i++)
        {
            System.out.print(".");  // progress indicator
            String[] sql = createResponseModalitySql(hits.elementAt(i));
            for(int j=0; j< sql.length; j++)
            {
                ResultSet rs = runSql(sql[j]);
                if(rs != null)
                    countElements(rs);
            }
        }
       
        System.out.println(".");
        return printHashtable();
    }



    public String getReport()
    {
        return this.outputCounts;
    }
    
    /**
     * Adds one to the count of the column-1 text of each row, and skips SQL nulls. Because the
     * queries use distinct within a single experiment, a count is the number of experiments whose
     * data contain that value. For example, three experiments yielding "A", "B" and "A" print "A -
     * 2" and "B - 1".
     */
    private void countElements(ResultSet rs)
    {
        try
        {
            while(rs.next())
            {
                // the key is the data and the value is a count of occurences
                String key = rs.getString(1);  // table columns start with 1, not 0
                if(key == null)
                    continue;
                // An empty table cannot contain the key, so both branches end up storing 1 for a
                // new key.
                if(this.contentCounts.size() > 0)
                {
                    if(this.contentCounts.containsKey(key))
                    { 
                        Integer val = this.contentCounts.get(key);
                        // The Integer is unboxed, incremented and boxed again, and then put back
                        // because Integer is immutable.
                        val = val.intValue() + 1;
                        this.contentCounts.put(key, val);
                    }
                    else 
                    {
                        this.contentCounts.put(key, 1);
                    }
                }
                else
                {
                    this.contentCounts.put(key, 1); 
                }
                
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
        // Each query owns a fresh connection from runSql, so the result set's statement and
        // connection are closed here once it has been read.
        closeResultSet(rs);
        // The keys are re-sorted after every result set so printHashtable also sees keys added by
        // this one.
        this.sortedKeys = new Vector<String>(this.contentCounts.keySet());
        Collections.sort(this.sortedKeys);
    }
    
    // contrast requires different handeling
    private void countContrastElements(ResultSet rs)
    {
        // These flags are cleared at the start of every row, so each row counts only for the
        // categories it marks "Y".
        boolean group = false;
        // Each flag corresponds to one "Y"/"N" getter of the contrast object and to one fixed
        // count key below.
        boolean session = false;
        boolean expDepChange = false;
        boolean extVar = false;
        boolean instruction = false;
        boolean resMod = false;
        boolean resTyp = false;
        boolean stimMod = false;
        boolean stimTyp = false;
        
        try
        {
            // Each row's column 1 is read as a ContrastTyp, which works only because runSql maps
            // the database type to that class; without a type-map entry, getObject returns a
            // java.sql.Struct and the cast fails.
            while(rs.next())
            {
                group = session = expDepChange = extVar = instruction = resMod = resTyp = stimMod = stimTyp = false;
                ContrastTyp contrastTyp = (ContrastTyp)rs.getObject(1);
                
                if(contrastTyp.getAsGroup().equals("Y"))
                    group = true;
                if(contrastTyp.getAsSession().equals("Y"))
                    session = true;
                if(contrastTyp.getExperienceDepChange().equals("Y"))
                    expDepChange = true;
                if(contrastTyp.getExternalVariable().equals("Y"))
                    extVar = true;
                if(contrastTyp.getInstruction().equals("Y"))
                    instruction = true;
                if(contrastTyp.getResponseModality().equals("Y"))
                    resMod = true;
                if(contrastTyp.getResponseType().equals("Y"))
                    resTyp = true;
                if(contrastTyp.getStimulusModality().equals("Y"))
                    stimMod = true;
                if(contrastTyp.getStimulusType().equals("Y"))
                    stimTyp = true;
                
                // For example, a row whose group and stimulus-type flags are "Y" adds one to
                // "contrastGroup" and one to "contrastStimulusType" and leaves the other seven
                // keys unchanged.
                Integer tmp = 0;
                if(group)
                {
                    if(this.contentCounts.containsKey("contrastGroup"))
                    {
                        tmp = this.contentCounts.get("contrastGroup");
                        tmp += 1;
                        this.contentCounts.put("contrastGroup", tmp);
                    }
                    else
                        this.contentCounts.put("contrastGroup", 1);
                }
                if(session)
                {
                    if(this.contentCounts.containsKey("contrastSession"))
                    {
                        tmp = this.contentCounts.get("contrastSession");
                        tmp += 1;
                        this.contentCounts.put("contrastSession", tmp);
                    }
                    else
                        this.contentCounts.put("contrastSession", 1);
                }
                if(expDepChange)
                {
                    if(this.contentCounts.containsKey("contrastExperienceDependentChange"))
                    {
                        tmp = this.contentCounts.get("contrastExperienceDependentChange");
                        tmp += 1;
                        this.contentCounts.put("contrastExperienceDependentChange", tmp);
                    }
                    else
                        this.contentCounts.put("contrastExperienceDependentChange", 1);
                }
                if(extVar)
                {
                    if(this.contentCounts.containsKey("contrastExternalVariable"))
                    {
                        tmp = this.contentCounts.get("contrastExternalVariable");
                        tmp += 1;
                        this.contentCounts.put("contrastExternalVariable", tmp);
                    }
                    else
                        this.contentCounts.put("contrastExternalVariable", 1);
                }
                if(instruction)
                {
                    if(this.contentCounts.containsKey("contrastInstruction"))
                    {
                        tmp = this.contentCounts.get("contrastInstruction");
                        tmp += 1;
                        this.contentCounts.put("contrastInstruction", tmp);
                    }
                    else
                        this.contentCounts.put("contrastInstruction", 1);
                }
                if(resMod)
                {
                    if(this.contentCounts.containsKey("contrastResponseModality"))
                    {
                        tmp = this.contentCounts.get("contrastResponseModality");
                        tmp += 1;
                        this.contentCounts.put("contrastResponseModality", tmp);
                    }
                    else
                        this.contentCounts.put("contrastResponseModality", 1);
                }
                if(resTyp)
                {
                    if(this.contentCounts.containsKey("contrastResponseType"))
                    {
                        tmp = this.contentCounts.get("contrastResponseType");
                        tmp += 1;
                        this.contentCounts.put("contrastResponseType", tmp);
                    }
                    else
                        this.contentCounts.put("contrastResponseType", 1);
                }
                if(stimMod)
                {
                    if(this.contentCounts.containsKey("contrastStimulusModality"))
                    {
                        tmp = this.contentCounts.get("contrastStimulusModality");
                        tmp += 1;
                        this.contentCounts.put("contrastStimulusModality", tmp);
                    }
                    else
                        this.contentCounts.put("contrastStimulusModality", 1);
                }
                if(stimTyp)
                {
                    if(this.contentCounts.containsKey("contrastStimulusType"))
                    {
                        tmp = this.contentCounts.get("contrastStimulusType");
                        tmp += 1;
                        this.contentCounts.put("contrastStimulusType", tmp);
                    }
                    else
                        this.contentCounts.put("contrastStimulusType", 1);
                }                
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
        // The result is the number of contrast rows that mark each category with "Y"; a category
        // that no row marks never appears in the printed list.
        this.sortedKeys = new Vector<String>(this.contentCounts.keySet());
        Collections.sort(this.sortedKeys);
        closeResultSet(rs);
    }
    
    // releases the result set, its statement and the connection opened by runSql
    private void closeResultSet(ResultSet rs)
    {
        // The statement and connection are fetched before rs.close(), because JDBC methods called
        // on a closed result set throw SQLException.
        try
        {
            Statement st = rs.getStatement();
            rs.close();
            if(st != null)
            {
                Connection con = st.getConnection();
                st.close();
                if(con != null)
                    con.close();
            }
        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns one query per experiment id of the hit, so a hit with no experiments yields an empty
     * array and runs no queries. For example, paper id 12 with experiments 3 and 5 and column
     * "bd.name" gives "select distinct bd.name from ... where e.paper_id = 12 and experiment_id =
     * 3" and the same query for 5.
     */
    private String[] createSqls(SearchHits sh, String col, String tbl)
    {
        String sql = "";
        String[] sqls = new String[sh.getExperiments().size()];
        
        sql += sh.getId() + " and ";
        Vector<Integer> exp = sh.getExperiments();
        for(int i=0; i<exp.size(); i++)
        {
            sql = "select ";
            // the object column is selected without distinct
            if(!col.equals("e.contrasts"))
                sql += "distinct ";
            // The FROM text passed in must alias the experiment table as e, because the paper
            // filter is written against e.paper_id.
            sql += col + " from " + tbl + " where e.paper_id = " + sh.getId() + " and ";
            sql += "experiment_id = " + exp.elementAt(i);
            sqls[i] = sql;
        }    
        return sqls;
    }
    
    /**
     * Each table(...) term expands a collection column into rows joined to its parent, so this
     * query reaches response elements through every condition of the experiment; the response type
     * query uses the same FROM text.
     */
    private String[] createResponseModalitySql(SearchHits sh)
    {
        return createSqls(sh, "r.modality", 
                          "experiment_tbl e, table(e.condition_column) c, table(c.response_column) r");
    }
    
    private String[] createBehavioralDomainSql(SearchHits sh)
    {
        return createSqls(sh, "bd.name", "experiment_tbl e, table(e.behavioral_domain_column) bd");
    }
    
    private String[] createBrainTemplateSql(SearchHits sh)
    {
        // The value read here is an attribute of an object column on the experiment row itself, so
        // no collection needs expanding.
        return createSqls(sh, "e.brain_template.name", "experiment_tbl e");       
    }
    
    private String[] createDiagnosisSql(SearchHits sh)
    {
        return createSqls(sh, "s.diagnosis", "experiment_tbl e, table(e.subject_column) s");        
    }
    
    private String[] createInstructionSql(SearchHits sh)
    {
        return createSqls(sh, "i.instruction", 
                          "experiment_tbl e, table(e.condition_column) c, table(c.instruction_column) i");
    }
    
    /**
     * The stimulus modality and stimulus type queries share this join through conditions to their
     * stimuli.
     */
    private String[] createStimulusModalitySql(SearchHits sh)
    {
        return createSqls(sh, "s.modality", 
                          "experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s");

    }
    
    private String[] createResponseTypeSql(SearchHits sh)
    {
        return createSqls(sh, "r.type", 
                          "experiment_tbl e, table(e.condition_column) c, table(c.response_column) r");

    }
    
    private String[] createStimulusTypeSql(SearchHits sh)
    {
        return createSqls(sh, "s.type", 
                          "experiment_tbl e, table(e.condition_column) c, table(c.stimuli_column) s");

    }
    
    private String[] createExternalVariableSql(SearchHits sh)
    {
        return createSqls(sh, "ev.name", 
                          "experiment_tbl e, table(e.condition_column) c, table(c.external_variable_column) ev");
        
    }
    
    private String[] createParadigmClassSql(SearchHits sh)
    {
        return createSqls(sh, "pc.name", 
                          "experiment_tbl e, table(e.paradigm_class_column) pc");
        
    }
    
    private String[] createContextSql(SearchHits sh)
    {
        return createSqls(sh, "c.name", 
                          "experiment_tbl e, table(e.context_column) c");        
    }
    
    private String[] createContrastSql(SearchHits sh)
    {
        // This is the only column createSqls selects without distinct, so every contrast row of
        // the experiment is counted.
        return createSqls(sh, "e.contrasts", 
                "experiment_tbl e");        
    }
    
    private String[] createImagingSql(SearchHits sh)
    {
        return createSqls(sh, "e.imaging.modality", 
                "experiment_tbl e");        
    }
    
    
    
    // opens a new connection with the contrast type mapped and runs the query
    private ResultSet runSql(String sqlText)
    {
        // A new DBConnection is opened for every query, and ownership of its connection passes to
        // the caller through the returned result set; closeResultSet closes it after counting.
        DBConnection dbc = new DBConnection();
        if(dbc.openConnection()) 
        {
            try
            {
                // The type map is fetched, extended and set back so that rows of the contrast
                // database type come out of getObject as ContrastTyp. If this fails, the error is
                // printed and the query still runs.
                Map<String, Class<?>> map = dbc.getConnection().getTypeMap();
                map.put("VALLAVIK.CONTRAST_TYP", Class.forName("view.ContrastTyp"));
                dbc.getConnection().setTypeMap(map);
            }
            catch(SQLException e)
            {
                e.printStackTrace();
            }
            catch(ClassNotFoundException cnfe)
            {
                cnfe.printStackTrace();
            }
            SQLEngine sqe = new SQLEngine(dbc.getConnection(), sqlText);
            sqe.doQuery();
            // This is null if the query failed inside SQLEngine, because doQuery leaves the result
            // unset on error.
            return sqe.getResultSet();
        }
        return null;
    }
    
    /**
     * Produces lines such as "A - 2\nB - 1\n" in sortedKeys order, or an empty string when nothing
     * was counted.
     */
    private String printHashtable()
    {
        String output = "";
        Enumeration<String> e = this.sortedKeys.elements();
        while(e.hasMoreElements())
        {
            String key = e.nextElement();
            Integer val = this.contentCounts.get(key);
            output += key + " - " + val  + "\n";
        }
        return output;
    }
    
    /**
     * Maps the same request names that processSearchHits recognises to display headers; any other
     * name yields "Unknown".
     */
    private String interpretRequest(String request)
    {
        if(request.equals("behavioralDomain"))
            return "Behavioral Domain";
        else if(request.equals("stimulusModality"))
            return "Stimulus Modality";
        else if(request.equals("stimulusType"))
            return "Stimulus Type";
        else if(request.equals("responseModality"))
            return "Response Modality";
        else if(request.equals("responseType"))
            return "Response Type";
        
        else if(request.equals("instruction"))
            return "Instruction";
        else if(request.equals("externalVariables"))
            return "External Variables";
        else if(request.equals("brainTemplate"))
            return "Brain Template";
        else if(request.equals("diagnosis"))
            return "Diagnosis";
        
        else if(request.equals("paradigmClass"))
            return "Paradigm Class";
        else if(request.equals("context"))
            return "Context";
        
        else if(request.equals("imaging"))
            return "Imaging Modality";
        else if(request.equals("contrast"))
            return "Contrast";
        
        return "Unknown";
    }
    
}
