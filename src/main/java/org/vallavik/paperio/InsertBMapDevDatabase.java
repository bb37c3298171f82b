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
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Contrast;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paperio.sql.DBConnection;
import org.vallavik.paperio.sql.OracleSqlPrep;
import org.vallavik.paperio.sql.RelationalInsert;
import org.vallavik.paperio.sql.SQLEngine;
import org.vallavik.scribe.ICDCodeLookup;
import org.renvarel.Database;
import org.renvarel.TDLabel;
import org.renvarel.TranslateToRenvarel88;
import org.w3c.dom.Document;

/**
 * Loads one or more papers from files into the database, using one shared connection with
 * auto-commit off. A paper is committed only if none of its statements set errorFlag; otherwise it
 * is rolled back, together with the deletion of its old copy.
 */
public class InsertBMapDevDatabase {
    static int PROD_DB = 1;
    static int DEV_DB=2;
    static int TACC_DB = 3;
    private Database tdDatabase = new Database();
    /**
     * This connection is static, so every instance and every paper in a batch share it. Any
     * commit() on it makes all pending statements permanent, not just the statement that triggered
     * it.
     */
    private static Connection c;
    private int pid;
    private static Paper local_paper;
    private boolean errorFlag;
    private static boolean fileNotFound = false;
    private static boolean checkForDup = false;
    static boolean debug = false;
    /**
     * This flag is static, so it carries over from one paper to the next. createSql sets it for
     * each paper that has a prose description, and main reads it right after createSql.
     */
    static boolean runProseStoredProcedure = false;
    static boolean biad13 = false;
    static int connectToDB;
    static int version;

    private void setDBConnection(int dbc) {
        connectToDB = dbc;
    }

    private void displayFileList (String [] l) {
        for (int i=0; i < l.length; i++)
            System.out.println("\t"+l[i]);
    }


    private void rollbackPaper() {
        try {
            c.rollback();
            System.out.println("\nThe rollback was successful.  *** The paper was not inserted into the database.***\n\n");
        }
        catch(SQLException se) {
            System.out.println("\nError performing rollback - contact the dba!\n\n");
            se.printStackTrace();
        }
    }

    private void commitPaper() {
        try {
            if (c != null) {
                c.commit();
                System.out.println("\nThe paper is now permanently in the database.  To delete it, you need to contact the dba\n\n");
                c.close();
            } else
                System.out.println("There is nothing to commit.\n");
        }
        catch(SQLException se) {
            System.out.println("\nError performing commit - contact the dba!\n\n");
            se.printStackTrace();
        }
    }

    private void loadPaper(String p, String fn) {
        local_paper = PaperToHashtable.readPaperFromFile(p+"/"+fn);
        fileNotFound = (local_paper == null);
    }

    private void setPid(int p) {
        this.pid = p;
    }


    /**
     * Reuses the open connection when there is one. Otherwise it opens a new connection to the
     * database chosen by connectToDB. If connectToDB matches none of the three constants, no
     * connect call is made, and getConnection decides the result.
     */
    private boolean checkDBConnection () {
        boolean isOpen=true;
        try {
            if (c != null && !c.isClosed()){
                System.err.println("connection is open ->" + c.getMetaData().getURL());
            }
            else {
                System.err.println("connection is null or closed!");
                DBConnection conn = new DBConnection();
                Properties prop = new Properties();
                // Tells the driver that large string values may be bound as CLOBs, which lets long
                // text fit into setString parameters.
                prop.put("SetBigStringTryClob", "true");
                conn.setProperties(prop);
                if (connectToDB == PROD_DB)
                    conn.connectToBMap();
                else if (connectToDB == TACC_DB)
                    conn.connectToTaccBMap();
                else if (connectToDB == DEV_DB)
                    conn.connectToDevBMap();
                c = conn.getConnection();
                System.err.println("opening connection ->" + c.getMetaData().getURL());
                // Auto-commit is turned off so that each paper's inserts stay pending until
                // commitPaper or rollbackPaper runs.
                if (c != null)
                    c.setAutoCommit(false);
                else
                    isOpen = false;
            }
        }
        catch (SQLException se) {
            se.getStackTrace();
            System.out.println("Couldn't determine if the database is open\n");
            isOpen=false;
        }
        return isOpen;
    }

    /**
     * Returns true when no row in papers has this pid. It also returns true when pid is not
     * positive, after printing a warning, so callers cannot tell that case apart from "unique".
     */
    private boolean checkForUniqueMNumber() {
        boolean isUnique = true;
        String sql = "";
        if (checkDBConnection()) {
            if (pid <= 0) {
                System.out.println("The loaded paper doesn't have a Manuscript Id.\nPlease correct this error.\n");
                return true;
            }
            else {
                sql = "select paper_id from papers where paper_id = " + pid;
                try {
                    if (checkDBConnection()) {
                        SQLEngine q = new SQLEngine(c, sql);
                        q.doQuery();
                        if (q.nextResult()) { //returns false if 1st return value is null - empty result set
                            isUnique = false;
                        }
                    }
                    else  {
                        System.out.println("Couldn't connect to the database.\n\n");
                    }
                }
                catch (SQLException se) {
                    System.out.println("There was an error in the SQL query: " + sql +".\n\n");
                }
            }
        }
        return isUnique;
    }


    /**
     * Returns true when a paper with the same journal, year, title and first author is already
     * stored. It also returns true when the loaded paper lacks journal, year or authors, so such a
     * paper is handled as a duplicate.
     */
    private boolean checkDBForDuplicates () {
        boolean isDup = false;
        String sql = "";
        if (checkDBConnection()) {
            System.out.println("db connection is open");
            if (local_paper != null){
                if (local_paper.journal == null || local_paper.Year == null || local_paper.authors == null) {
                    System.out.println("Current loaded paper doesn't have the fields required to check for duplicates (journal, year, first author).\n");
                    return true;
                }
                else {
                    // The query matches on journal, year and any stored author equal to our first
                    // author. The loop below then requires both the stored first author and the
                    // title to match.
                    sql = "select p.title, p.journal, p.year, p.authors from papers p, table(p.authors) a where " +
                            "p.journal = '" + fixSingleQuotes(local_paper.journal) + "' and p.year = '" + fixSingleQuotes(local_paper.Year) +
                            "' and a.column_value = '"+ fixSingleQuotes(local_paper.authors[0]) + "'";
                }
            }

            try {
                SQLEngine q = new SQLEngine(c,sql);
                q.doQuery();
                // Only the first row returned is compared. A later matching row is not examined.
                if (q.nextResult()) {
                    String t = q.getResultString("TITLE");
                    Array a = q.getResultArray("AUTHORS");
                    String [] a1 = (String[]) a.getArray();
                    if (debug)
                        System.out.println("t = "+t);
                    if (debug)
                        System.out.println("local_paper.title = "+local_paper.title);
                    //compare title and first column of authors
                    if (a1[0].equals(local_paper.authors[0]) && t.equals(local_paper.title)) {
                        isDup = true;
                    }
                    else {
                        isDup = false;
                    }
                }
                q.closeStatement();
            }
            catch (SQLException se) {
                System.out.println("There was an error in the SQL query: " + sql +".\n\n");
            }
        }
        return isDup;
    }

    /**
     * Accepts manuscript numbers of the form "BDJ/NN/D…". For example, "BDJ/07/123" gives prefix
     * "BDJ/", digit pair "07", slash at index 6 and suffix "123". Input of 7 characters or fewer
     * is rejected, so the suffix always has at least one character.
     */
    private boolean checkInput(String s) {
        boolean ok = true;
        String prefix = "";
        String slash = "";
        String firstDigitPair = "";
        String secondDigitPair = "";

        if (s.length() > 7) {
            prefix = s.substring(0,4);
            slash = s.substring(6,7);
            firstDigitPair = s.substring(4,6);
            secondDigitPair = s.substring(7);
            if (!prefix.equals("BDJ/")) {
                ok=false;
            }
        }
        else
            ok=false;
        // Non-short-circuit & is used here, so every check runs. This is harmless because the
        // substrings were already taken, or are empty when the input was too short.
        return ok & isSlash(slash) & isDigit(firstDigitPair) & isDigit(secondDigitPair);
    }

    private boolean isSlash(String s) {
        if (s.equals("/"))
            return true;
        return false;
    }

    private boolean isDigit (String s) {
        char[] charArray = s.toCharArray();  //cannot call Character.isDigit(String)
        for (int i=0; i < charArray.length; i++) {
            if (!Character.isDigit(charArray[i]))
                return false;
        }
        return true;
    }

    /**
     * Zero-pads the suffix to four digits and joins it after the pair. For example, "BDJ/07/12"
     * gives "07"+"0012", which parses to 70012 (the leading zero of the pair is lost). A suffix
     * longer than four digits leaves the result at -1.
     */
    private int convertMNumberToInt (String s) {
        Integer newDigit = -1;
        String firstDigitPair = s.substring(4,6);
        String secondDigitPair = s.substring(7);
        int numberLength = secondDigitPair.length();
        if (numberLength == 4)
            newDigit =  Integer.valueOf(firstDigitPair + secondDigitPair);
        else if (numberLength == 3)
            newDigit =  Integer.valueOf(firstDigitPair + "0" + secondDigitPair);
        else if (numberLength == 2)
            newDigit =  Integer.valueOf(firstDigitPair + "00" + secondDigitPair);
        else if (numberLength == 1)
            newDigit =  Integer.valueOf(firstDigitPair + "000" + secondDigitPair);
        return newDigit;
    }

    public void setErrorFlag(boolean b) {
        this.errorFlag = b;
    }



    /**
     * Builds every INSERT statement for one paper, in dependency order: citation first, then the
     * child tables, and experiments last. Each id column is a 1-based position in the source
     * array, so later rows can refer to earlier ones by position. For example,
     * EXPERIMENT_SUBJECTS.SUBJECT_ID equals the index of the matching population plus 1.
     */
    private String[] createSql(Paper p) {
        // Every row below is keyed by this pid, so setPid must run before this method is called.
        p.paper_id = pid;
        // errorFlag is reset for each paper. It is set again only by sendSqlToDatabase or by a
        // failed assessment lookup further down.
        this.errorFlag=false;
        ArrayList<String> sqls = new ArrayList<String>();
        ArrayList<String> vars = new ArrayList<String>();
        ArrayList<String> vals = new ArrayList<String>();
        String[] varAry;
        String[] valAry;
        RelationalInsert ri;
        // ********************************************
        // INSERT INTO CITATION
        // ********************************************
        vars.add("PAPER_ID");
        vals.add(Integer.valueOf(p.paper_id).toString());
        if (p.title != null && !p.title.equals("")) { vars.add("TITLE"); vals.add(makeVarchar2(p.title)); }
        if (p.journal != null && !p.journal.equals("")) { vars.add("JOURNAL"); vals.add(makeVarchar2(p.journal)); }
        // A citation date is written only when both month and year are present. A year on its own
        // is dropped from CITATION.
        if ((p.Month != null && !p.Month.equals("")) && (p.Year != null && !p.Year.equals(""))) {
            vars.add("CITATION_DATE");
            OracleSqlPrep osp = new OracleSqlPrep();
            vals.add(osp.createToDate(p.Month, p.Year));
        }
        if ((p.Lab != null && p.Lab.length > 0) && !p.Lab[0].equals("")) { vars.add("INSTITUTION");vals.add(makeVarchar2(p.Lab[0])); }
        if (p.City != null && !p.City.equals("")) { vars.add("CITY"); vals.add(makeVarchar2(p.City)); }
        if (p.Country != null && !p.Country.equals("")) { vars.add("COUNTRY"); vals.add(makeVarchar2(p.Country)); }
        if (p.Medline_number != null && !p.Medline_number.equals("")) { vars.add("MEDLINE_NUM"); vals.add(makeVarchar2(p.Medline_number)); }
        if (p.volume != null && !p.volume.equals("")) { vars.add("VOLUME");vals.add(makeVarchar2(p.volume)); }
        if (p.page_from != null && !p.page_from.equals("")) { vars.add("PAGE_FROM");vals.add(makeVarchar2(p.page_from)); }
        if (p.page_to != null && !p.page_to.equals("")) { vars.add("PAGE_TO");vals.add(makeVarchar2(p.page_to)); }
        if (p.doi != null && !p.doi.contentEquals("")) { vars.add("DOI");vals.add(makeVarchar2(p.doi)); }
        varAry = vars.toArray(new String[vars.size()]);
        valAry = vals.toArray(new String[vals.size()]);
        ri = new RelationalInsert("CITATION", varAry, valAry);
        sqls.add(ri.generateInsertSql());

        // ********************************************
        // INSERT INTO KEYWORDS
        // ********************************************
        if (p.keywords != null) {
            for (int i = 0; i < p.keywords.length; i++) {
                vars.clear();
                vals.clear();
                vars.add("PAPER_ID");
                vals.add(Integer.valueOf(p.paper_id).toString());
                vars.add("KEYWORD"); vals.add(makeVarchar2(p.keywords[i]));
                // KEYWORD_ORDER keeps the keyword's position in the file, starting at 1.
                vars.add("KEYWORD_ORDER"); vals.add(Integer.valueOf(i + 1).toString());
                varAry = vars.toArray(new String[vars.size()]);
                valAry = vals.toArray(new String[vals.size()]);
                ri = new RelationalInsert("KEYWORDS", varAry, valAry);
                sqls.add(ri.generateInsertSql());
            }
        }


        // ********************************************
        // INSERT INTO AUTHORS
        // ********************************************
        for (int i = 0; i < p.authors.length; i++) {
            vars.clear();
            vals.clear();
            vars.add("PAPER_ID");
            vals.add(Integer.valueOf(p.paper_id).toString());
            vars.add("AUTHOR_NAME"); vals.add(makeVarchar2(p.authors[i]));
            vars.add("AUTHOR_ORDER"); vals.add(Integer.valueOf(i+1).toString());
            varAry = vars.toArray(new String[vars.size()]);
            valAry = vals.toArray(new String[vals.size()]);
            ri = new RelationalInsert("AUTHORS", varAry, valAry);
            sqls.add(ri.generateInsertSql());
        }

        // ********************************************
        // INSERT INTO SUBMITTER
        // ********************************************
        vars.clear();
        vals.clear();
        vars.add("PAPER_ID");
        vals.add(Integer.valueOf(p.paper_id).toString());
        // ISAUTHOR is always written, as 1 or 0.
        if (p.submiter.isAuthor) {
            vars.add("ISAUTHOR");
            vals.add("1");
        }
        else {
            vars.add("ISAUTHOR");
            vals.add("0");
        }
        if (p.submiter.Coder_Name != null && !p.submiter.Coder_Name.equals("")) {vars.add("SUB_NAME"); vals.add(makeVarchar2(p.submiter.Coder_Name)); }
        if (p.submiter.Coder_Email != null && !p.submiter.Coder_Email.equals("")) {vars.add("EMAIL"); vals.add(makeVarchar2(p.submiter.Coder_Email)); }
        if (p.submiter.Coder_Address != null && !p.submiter.Coder_Address.equals("")) {vars.add("SUB_ADDRESS"); vals.add(makeVarchar2(p.submiter.Coder_Address)); }
        if (p.submiter.Coder_Phone != null && !p.submiter.Coder_Phone.equals("")) {vars.add("PHONE"); vals.add(makeVarchar2(p.submiter.Coder_Phone)); }
        if (debug)
            System.err.println("Paper("+p.paper_id+") => "+p.Comments);
        if (p.submiter.coderType != null && !p.submiter.coderType.equals("")) {vars.add("SUB_TYPE"); vals.add(makeVarchar2(p.submiter.coderType)); }
        varAry = vars.toArray(new String[vars.size()]);
        valAry = vals.toArray(new String[vals.size()]);
        ri = new RelationalInsert("SUBMITTER", varAry, valAry);
        sqls.add(ri.generateInsertSql());

        // ********************************************
        // INSERT INTO RESULTS_SYNOPSIS
        // ********************************************
        vars.clear();
        vals.clear();
        vars.add("PAPER_ID");
        vals.add(Integer.valueOf(p.paper_id).toString());
        if (p.abstractBody != null && !p.abstractBody.equals("")) {vars.add("SYNOPSIS"); vals.add(makeVarchar2(p.abstractBody)); }
        varAry = vars.toArray(new String[vars.size()]);
        valAry = vals.toArray(new String[vars.size()]);
        ri = new RelationalInsert("RESULTS_SYNOPSIS", varAry, valAry);
        sqls.add(ri.generateInsertSql());

        // ********************************************
        // INSERT INTO PROSE
        // ********************************************
        runProseStoredProcedure = false;
        if (p.Prose_description != null && !p.Prose_description.equals("")) {
            // Oracle VARCHAR2 literals are limited to 4000 characters. Longer prose skips this
            // insert, and main later passes it to insertBigProse2 in two parts split at character
            // 4000.
            if (p.Prose_description.length() > 4000) {
                runProseStoredProcedure = true;  //prose will not get inserted in createSql method
            }
            else {
                // The flag is reset here because it is static and may still be true from an
                // earlier paper in the batch.
                runProseStoredProcedure = false; //must be flagged off if b4 we ran a prose whose length was > 4000 chars
                vars.clear();
                vals.clear();
                vars.add("PAPER_ID");
                vals.add(Integer.valueOf(p.paper_id).toString());
                vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.Prose_description));
                varAry = vars.toArray(new String[vars.size()]);
                valAry = vals.toArray(new String[vars.size()]);
                ri = new RelationalInsert("PROSE_DESCRIPTION", varAry, valAry);
                sqls.add(ri.generateInsertSql());
            }
        }

        // ********************************************
        // INSERT INTO SUBJECTS
        // ********************************************
        for (int i = 0; i < p.population.length; i++) {
            // SUBJECT_ID is the 1-based index into population. findSubjectId and calculateSubjects
            // rely on this same numbering.
            int subject_id = i+1;
            vars.clear();
            vals.clear();
            vars.add("PAPER_ID");
            vals.add(Integer.valueOf(p.paper_id).toString());
            vars.add("SUBJECT_ID"); vals.add(Integer.valueOf(subject_id).toString());
            if (p.population[i].Name != null && !p.population[i].Name.equals("")) { vars.add("NAME"); vals.add(makeVarchar2(p.population[i].Name)); }
            vars.add("AGE_OF_ONSET");vals.add(""+p.population[i].ageOfOnset);
            if (p.population[i].treatmentStatus != null && !p.population[i].treatmentStatus.equals(""))  {vars.add("TREATMENT_STATUS"); vals.add(makeVarchar2(p.population[i].treatmentStatus)); }
            vars.add("TOTAL_SUBJECTS");vals.add(Integer.valueOf(p.population[i].Total_Subjects).toString());
            if (p.population[i].handin_type != null && !p.population[i].handin_type.equals(""))  {vars.add("HANDEDNESS"); vals.add(makeVarchar2(p.population[i].handin_type)); }
            if (p.population[i].handednessRatio != null && !p.population[i].handednessRatio.equals(""))  {vars.add("HANDEDNESS_RATIO"); vals.add(makeVarchar2(p.population[i].handednessRatio)); }
            if (p.population[i].Gender != null && !p.population[i].Gender.equals(""))  {vars.add("GENDER"); vals.add(makeVarchar2(p.population[i].Gender)); }
            if (p.population[i].genderRatio != null && !p.population[i].genderRatio.equals(""))  {vars.add("GENDER_RATIO"); vals.add(makeVarchar2(p.population[i].genderRatio)); }
            if (p.population[i].sexMatchedControls != null && !p.population[i].sexMatchedControls.equals(""))  {vars.add("SEX_MATCHED");
                // Any value other than exactly "No" is stored as 1, including "no" or "Unknown".
                if (p.population[i].sexMatchedControls.equals("No"))
                    vals.add(Integer.valueOf(0).toString()); //no
                else
                    vals.add(Integer.valueOf(1).toString());
            }if (p.population[i].durationOfIllness != null && !p.population[i].durationOfIllness.equals(""))  {vars.add("DURATION_OF_ILLNESS"); vals.add(makeVarchar2(p.population[i].durationOfIllness)); }
            if (p.population[i].medication != null && !p.population[i].medication.equals(""))  {vars.add("MEDICATION"); vals.add(makeVarchar2(p.population[i].medication)); }
            if (p.population[i].Native_Lang != null && !p.population[i].Native_Lang.equals(""))  {vars.add("NATIVE_LANGUAGE"); vals.add(makeVarchar2(p.population[i].Native_Lang)); }
            vars.add("MIN_AGE"); vals.add(Integer.valueOf(p.population[i].Age_From).toString());
            vars.add("MAX_AGE"); vals.add(Integer.valueOf(p.population[i].Age_To).toString());
            vars.add("MEAN_AGE"); vals.add(""+p.population[i].Mean_Age);
            if (p.population[i].ageMatchedControls != null && !p.population[i].ageMatchedControls.equals(""))  {vars.add("AGE_MATCHED");
                if (p.population[i].ageMatchedControls.equals("No"))
                    vals.add(Integer.valueOf(0).toString());
                else
                    vals.add(Integer.valueOf(1).toString());

            }
            if (p.population[i].Diagnosis_Desc != null && !p.population[i].Diagnosis_Desc.equals("")) {vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.population[i].Diagnosis_Desc)); }

            varAry = vars.toArray(new String[vars.size()]);
            valAry = vals.toArray(new String[vars.size()]);
            ri = new RelationalInsert("SUBJECTS", varAry, valAry);
            sqls.add(ri.generateInsertSql());

            // ********************************************
            // INSERT INTO AGE CLASSIFICATION
            // ********************************************
            boolean [] acb = p.population[i].getAgeClassificationArray();
            // Class ids count only the selected classes. For example, the flags [true,false,true]
            // give CLASS_ID 1 and 2, with the descriptions for indexes 0 and 2.
            int classId=1;

            for (int ac=0; ac <acb.length; ac++) {
                if (acb[ac]) {
                    vars.clear();
                    vals.clear();
                    vars.add("PAPER_ID");
                    vals.add(Integer.valueOf(p.paper_id).toString());
                    vars.add("SUBJECT_ID"); vals.add(Integer.valueOf(subject_id).toString());
                    vars.add("CLASS_ID"); vals.add(Integer.valueOf(classId++).toString());
                    vars.add("DESCRIPTION"); vals.add(makeVarchar2(Population.getAgeClassString(ac)));
                    varAry = vars.toArray(new String[vars.size()]);
                    valAry = vals.toArray(new String[vars.size()]);
                    ri = new RelationalInsert("SUBJECT_AGE_CLASSIFICATION", varAry, valAry);
                    sqls.add(ri.generateInsertSql());
                }
            }

            // ********************************************
            // INSERT INTO DIAGNOSES
            // ********************************************
            for (int ds=0; ds < p.population[i].diagnoses.length; ds++) {
                int diagnosis_id = ds+1;
                vars.clear();
                vals.clear();
                vars.add("PAPER_ID");
                vals.add(Integer.valueOf(p.paper_id).toString());
                vars.add("SUBJECT_ID"); vals.add(Integer.valueOf(subject_id).toString());
                vars.add("DIAGNOSIS_ID"); vals.add(Integer.valueOf(diagnosis_id).toString());
                vars.add("DIAGNOSIS"); vals.add(makeVarchar2(p.population[i].diagnoses[ds]));
                vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.population[i].Diagnosis_Desc));
                varAry = vars.toArray(new String[vars.size()]);
                valAry = vals.toArray(new String[vals.size()]);
                ri = new RelationalInsert("SUBJECT_DIAGNOSES", varAry, valAry);
                sqls.add(ri.generateInsertSql());
            }

            // ********************************************
            // INSERT INTO ICD_DIAGNOSES
            // ********************************************
            if (p.population[i].icdGeneralCode != null && p.population[i].icdGeneralCode.length > 0) {
                for (int dic=0; dic < p.population[i].icdGeneralCode.length; dic++){
                    System.err.println("i = "+i+" and dic = "+dic);
                    System.err.println("subject_id = "+subject_id+" and icd_code = "+p.population[i].icdGeneralCode[dic]);
                    vars.clear();
                    vals.clear();
                    vars.clear();
                    vals.clear();
                    vars.add("PAPER_ID");
                    vals.add(Integer.valueOf(p.paper_id).toString());
                    vars.add("SUBJECT_ID"); vals.add(Integer.valueOf(subject_id).toString());
                    vars.add("ICD_CODE_ID"); vals.add(Integer.valueOf(dic+1).toString());
                    vars.add("ICD_CODE"); vals.add(makeVarchar2(p.population[i].icdGeneralCode[dic]));

                    // This condition is true for any non-null description, including an empty one.
                    // The lookup branch therefore runs only when the entry is null.
                    if (p.population[i].icdGeneralDescription[dic] != null && (!p.population[i].icdGeneralDescription[dic].equals("") || p.population[i].icdGeneralDescription[dic].length() <= 0)) {
                        vars.add("ICD_DESCRIPTION"); vals.add(makeVarchar2(p.population[i].icdGeneralDescription[dic]));
                    }
                    else {
                        ICDCodeLookup icdl = new ICDCodeLookup(false);
                        String desc = icdl.getSpecificDescriptionByCode(p.population[i].icdGeneralCode[dic]);
                        if (!desc.equals("")) {
                            vars.add("ICD_DESCRIPTION"); vals.add(makeVarchar2(desc));
                        }
                    }
                    varAry = vars.toArray(new String[vars.size()]);
                    valAry = vals.toArray(new String[vars.size()]);
                    ri = new RelationalInsert("SUBJECT_DIAGNOSIS_ICD", varAry, valAry);
                    sqls.add(ri.generateInsertSql());
                } //end of for loop
            }
            else { //no ICD codes given, so look them up by diagnosis name
                for (int di=0; di < p.population[i].diagnoses.length; di++){
                    ICDCodeLookup icdl = new ICDCodeLookup(false);
                    String [] codes = icdl.getSpecificCodes(p.population[i].diagnoses[di]);
                    icdl.getSpecificDescriptions(p.population[i].diagnoses[di]);
                    if (codes != null) {
                        for (int ci=0; ci < codes.length; ci++){
                            vars.clear();
                            vals.clear();
                            vars.add("PAPER_ID");
                            vals.add(Integer.valueOf(p.paper_id).toString());
                            vars.add("SUBJECT_ID"); vals.add(Integer.valueOf(subject_id).toString());
                            vars.add("ICD_CODE"); vals.add(makeVarchar2(codes[ci]));
                            String desc = icdl.getSpecificDescriptionByCode(codes[ci]);
                            if (!desc.equals("")) {
                                vars.add("ICD_DESCRIPTION"); vals.add(makeVarchar2(desc));
                            }
                            varAry = vars.toArray(new String[vars.size()]);
                            valAry = vals.toArray(new String[vals.size()]);
                            ri = new RelationalInsert("SUBJECT_DIAGNOSIS_ICD", varAry, valAry);
                            sqls.add(ri.generateInsertSql());
                        } //end of codes
                    }
                } //end of diagnoses for loop
            } //end of search by diagnosis name

            // ********************************************
            // INSERT INTO EXTERNAL_ASSESSMENTS
            // ********************************************
            String [] ea = p.population[i].getExternalAssessments();
            ExternalAssessmentWithScores[] eaws = p.population[i].getExternalAssessmentsScores();
            if (eaws != null && eaws.length > 0) {
                for (int j=0; j < eaws.length; j++) {
                    vars.clear();
                    vals.clear();
                    vars.add("PAPER_ID");vals.add(Integer.valueOf(p.paper_id).toString());
                    vars.add("SUBJECT_ID"); vals.add(Integer.valueOf(subject_id).toString());
                    vars.add("ASSESSMENT_ID"); vals.add(Integer.valueOf(j+1).toString());
                    String a = eaws[j].getAssessment();
                    String s = eaws[j].getScore();
                    if (a != null && !a.equals("")) { vars.add("ASSESSMENT"); vals.add(makeVarchar2(a));
                    }
                    else { vars.add("ASSESSMENT"); vals.add("None"); }
                    if (s != null && !s.equals("")) {
                        vars.add("SCORE"); vals.add(makeVarchar2(s));
                    }
                    if (p.population[i].externalAssessmentsDescription != null && !p.population[i].externalAssessmentsDescription.equals("")) {vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.population[i].externalAssessmentsDescription)); }
                    varAry = vars.toArray(new String[vars.size()]);
                    valAry = vals.toArray(new String[vars.size()]);
                    ri = new RelationalInsert("SUBJECT_EXTERNAL_ASSESSMENTS", varAry, valAry);
                    sqls.add(ri.generateInsertSql());
                }
            }
            else if (ea != null && ea.length > 0) {
                for (int j=0; j < ea.length; j++) {
                    vars.clear();
                    vals.clear();
                    vars.add("PAPER_ID");vals.add(Integer.valueOf(p.paper_id).toString());
                    vars.add("SUBJECT_ID"); vals.add(Integer.valueOf(subject_id).toString());
                    vars.add("ASSESSMENT_ID"); vals.add(Integer.valueOf(j+1).toString());
                    if (ea[j] != null && !ea[j].equals("")) { vars.add("ASSESSMENT"); vals.add(makeVarchar2(ea[j]));
                    }
                    else { vars.add("ASSESSMENT"); vals.add("None"); }
                    if (p.population[i].externalAssessmentsDescription != null && !p.population[i].externalAssessmentsDescription.equals("")) {vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.population[i].externalAssessmentsDescription)); }
                    varAry = vars.toArray(new String[vars.size()]);
                    valAry = vals.toArray(new String[vals.size()]);
                    ri = new RelationalInsert("SUBJECT_EXTERNAL_ASSESSMENTS", varAry, valAry);
                    sqls.add(ri.generateInsertSql());
                }
            }
            else {
                vars.clear();
                vals.clear();
                vars.add("PAPER_ID");
                vals.add(Integer.valueOf(p.paper_id).toString());
                vars.add("SUBJECT_ID"); vals.add(Integer.valueOf(subject_id).toString());
                vars.add("ASSESSMENT_ID"); vals.add(Integer.valueOf(1).toString());
                vars.add("ASSESSMENT"); vals.add("None");
                varAry = vars.toArray(new String[vars.size()]);
                valAry = vals.toArray(new String[vals.size()]);
                ri = new RelationalInsert("SUBJECT_EXTERNAL_ASSESSMENTS", varAry, valAry);
                sqls.add(ri.generateInsertSql());
            }
        }


        // ********************************************
        // INSERT INTO CONDITION
        // ********************************************
        if (p.tasks != null) {
            for (int cndi = 0; cndi < p.tasks.length; cndi++) {
                vars.clear();
                vals.clear();
                vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                // CONDITION_ID is the 1-based task index. EXPERIMENT_CONDITION later finds it by
                // name through a subquery, so these rows must be inserted before any experiment
                // rows.
                vars.add("CONDITION_ID"); vals.add(Integer.valueOf(cndi+1).toString());
                vars.add("NAME"); vals.add(makeVarchar2(p.tasks[cndi].task_name));
                vars.add("COMMENTS"); vals.add(makeVarchar2(p.tasks[cndi].Description));
                varAry = vars.toArray(new String[vars.size()]);
                valAry = vals.toArray(new String[vals.size()]);
                ri = new RelationalInsert("CONDITION", varAry, valAry);
                sqls.add(ri.generateInsertSql());

                // ********************************************
                // INSERT INTO CONDITION_STIMULUS
                // ********************************************
                if (!p.sparse && p.tasks[cndi].stimuly != null && p.tasks[cndi].stimuly.length > 0) {
                    for (int csi=0; csi < p.tasks[cndi].stimuly.length; csi++) {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                        vars.add("CONDITION_ID"); vals.add(Integer.valueOf(cndi+1).toString());
                        vars.add("STIMULUS_ID"); vals.add(Integer.valueOf(csi+1).toString());
                        vars.add("MODALITY"); vals.add(makeVarchar2(p.tasks[cndi].stimuly[csi].Stimulus_modality));
                        vars.add("TYPE"); vals.add(makeVarchar2(p.tasks[cndi].stimuly[csi].Stimulus_type));
                        if (p.tasks[cndi].stimuly[csi].stimulusContent != null && !p.tasks[cndi].stimuly[csi].stimulusContent.equals(""))
                            { vars.add("CONTENT"); vals.add(makeVarchar2(p.tasks[cndi].stimuly[csi].stimulusContent)); }
                        if (p.tasks[cndi].stimuly[csi].stimulusLaterality != null && !p.tasks[cndi].stimuly[csi].stimulusLaterality.equals(""))
                            { vars.add("LATERALITY"); vals.add(makeVarchar2(p.tasks[cndi].stimuly[csi].stimulusLaterality)); }
                        vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.tasks[cndi].stimuly[csi].Stimulus_descr));
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vars.size()]);
                        ri = new RelationalInsert("CONDITION_STIMULUS", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }


                // ********************************************
                // INSERT INTO CONDITION_RESPONSE
                // ********************************************
                if (!p.sparse && p.tasks[cndi].response != null && p.tasks[cndi].response.length > 0) {
                    for (int cri=0; cri < p.tasks[cndi].response.length; cri++){
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                        vars.add("CONDITION_ID"); vals.add(Integer.valueOf(cndi+1).toString());
                        vars.add("RESPONSE_ID"); vals.add(Integer.valueOf(cri+1).toString());
                        vars.add("MODALITY"); vals.add(makeVarchar2(p.tasks[cndi].response[cri].effect));

                        vars.add("TYPE"); vals.add(makeVarchar2(p.tasks[cndi].response[cri].Responce_type));
                        if (p.tasks[cndi].response[cri].responseLaterality != null && !p.tasks[cndi].response[cri].responseLaterality.equals(""))
                            { vars.add("LATERALITY"); vals.add(makeVarchar2(p.tasks[cndi].response[cri].responseLaterality)); }
                        vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.tasks[cndi].response[cri].description));
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vars.size()]);
                        ri = new RelationalInsert("CONDITION_RESPONSE", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }

                // ********************************************
                // INSERT INTO CONDITION_INSTRUCTION
                // ********************************************
                if (!p.sparse && p.tasks[cndi].instractions != null && p.tasks[cndi].instractions.length > 0) {
                    for (int ci=0; ci < p.tasks[cndi].instractions.length; ci++) {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                        vars.add("CONDITION_ID"); vals.add(Integer.valueOf(cndi+1).toString());
                        vars.add("INSTRUCTION_ID"); vals.add(Integer.valueOf(ci+1).toString());
                        vars.add("INSTRUCTION"); vals.add(makeVarchar2(p.tasks[cndi].instractions[ci].Instruction));
                        vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.tasks[cndi].instractions[ci].Instruction_descr));
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vars.size()]);
                        ri = new RelationalInsert("CONDITION_INSTRUCTION", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }
            }
        }


        // ********************************************
        // INSERT INTO SESSIONS
        // ********************************************
        if (p.sessions != null) {
            for (int i=0; i < p.sessions.length; i++) {
                if (p.sessions[i] != null) {
                    vars.clear();
                    vals.clear();
                    vars.add("PAPER_ID");
                    vals.add(Integer.valueOf(p.paper_id).toString());
                    vars.add("SESSION_ID"); vals.add(Integer.valueOf(i+1).toString());
                    if (p.sessions[i].Name != null && !p.sessions[i].Name.equals(""))
                        {vars.add("NAME");vals.add(makeVarchar2(p.sessions[i].Name)); }
                    if (p.sessions[i].Note != null && !p.sessions[i].Note.equals("")) {vars.add("DESCRIPTION");vals.add(makeVarchar2(p.sessions[i].Note)); }
                    varAry = vars.toArray(new String[vars.size()]);
                    valAry = vals.toArray(new String[vals.size()]);
                    ri = new RelationalInsert("SESSIONS", varAry, valAry);
                    sqls.add(ri.generateInsertSql());
                }
            }
        }
        // ********************************************
        // INSERT INTO IMAGING
        // ********************************************
        vars.clear();
        vals.clear();
        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
        if (p.va.getBrainTemplate() != null && !p.va.getBrainTemplate().equals("")) {vars.add("TEMPLATE"); vals.add(makeVarchar2(p.va.getBrainTemplate())); }
        if (p.va.getTemplateOrigin() != null && !p.va.getTemplateOrigin().equals("")) {vars.add("ORIGIN"); vals.add(makeVarchar2(p.va.getTemplateOrigin())); }
        if (p.va.getTransform() != null && !p.va.getTransform().equals("")) {vars.add("TRANSFORM"); vals.add(makeVarchar2(p.va.getTransform())); }
        if (p.va.getBrain() != null && !p.va.getBrain().equals("")) {vars.add("REFERENCE_SPACE"); vals.add(makeVarchar2(p.va.getBrain())); }
        if (p.va.getImagingModality() != null && !p.va.getImagingModality().equals("")) {vars.add("MODALITY"); vals.add(makeVarchar2(p.va.getImagingModality())); }
        if (p.va.getMriFieldStrength() != null && !p.va.getMriFieldStrength().equals("")) {vars.add("MRI_FIELD_STRENGTH"); vals.add(makeVarchar2(p.va.getMriFieldStrength())); }
        if (p.va.getMriResolution() != null && !p.va.getMriResolution().equals("")) {vars.add("RESOLUTION"); vals.add(makeVarchar2(p.va.getMriResolution())); }
        if (p.va.getMriSmoothingKernal() != null && !p.va.getMriSmoothingKernal().equals("")) {vars.add("SMOOTHING_KERNEL"); vals.add(makeVarchar2(p.va.getMriSmoothingKernal())); }
        if (p.va.getOptimized() != null && !p.va.getOptimized().equals("")) {vars.add("OPTIMIZED");
          if (p.va.getOptimized().equals("No"))
            vals.add("0"); //no
          else
            vals.add("1");
        }
        if (p.va.getVbmDescription() != null && !p.va.getVbmDescription().equals("")) {vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.va.getVbmDescription())); }
        varAry = vars.toArray(new String[vars.size()]);
        valAry = vals.toArray(new String[vals.size()]);
        ri = new RelationalInsert("IMAGING", varAry, valAry);
        sqls.add(ri.generateInsertSql());

        // ********************************************
        // INSERT INTO IMAGING_SOFTWARE
        // ********************************************
        if (p.va.getSoftware() != null && p.va.getSoftware().length > 0){
            String[] software =  p.va.getSoftware();
            for (int isoft=0; isoft < software.length; isoft++) {
                vars.clear();
                vals.clear();
                vars.add("PAPER_ID");  vals.add(Integer.valueOf(p.paper_id).toString());
                vars.add("SOFTWARE"); vals.add(makeVarchar2(software[isoft].trim()));
                // SOFTWARE_ID is written as a quoted string literal, unlike the numeric ids used
                // elsewhere.
                vars.add("SOFTWARE_ID"); vals.add(makeVarchar2(Integer.valueOf(isoft+1).toString()));
                varAry = vars.toArray(new String[vars.size()]);
                valAry = vals.toArray(new String[vals.size()]);
                ri = new RelationalInsert("IMAGING_SOFTWARE", varAry, valAry);
                sqls.add(ri.generateInsertSql());
            }
        }
        else {
            String software = p.va.getVbmSoftware();
            if (software != null) {
                // When the software array is empty, a comma-separated string is used instead.
                // indexOf > 0 means that a string beginning with a comma is stored whole as a
                // single entry. Rows from this branch have no SOFTWARE_ID.
                if (software.indexOf(",") > 0) {
                    StringTokenizer st = new StringTokenizer(software, ",");
                    while (st.hasMoreTokens()) {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID");  vals.add(Integer.valueOf(p.paper_id).toString());
                        String tmp = st.nextToken();
                        vars.add("SOFTWARE"); vals.add(makeVarchar2(tmp.trim()));
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vals.size()]);
                        ri = new RelationalInsert("IMAGING_SOFTWARE", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }
                else {
                    if (software == null) {
                        System.err.println("software is null!");
                    }
                    else {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID");  vals.add(Integer.valueOf(p.paper_id).toString());
                        vars.add("SOFTWARE"); vals.add(makeVarchar2(software));
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vals.size()]);
                        ri = new RelationalInsert("IMAGING_SOFTWARE", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }
            }
            else {
                System.err.println("software array is null!");
            }
        }

        // ********************************************
        // INSERT INTO FEEDBACK
        // ********************************************

        if ((p.Comments != null && !p.Comments.equals("")) || p.isNotFitting || p.hasOtherDBComponent) {
            vars.clear();
            vals.clear();
            vars.add("PAPER_ID");  vals.add(Integer.valueOf(p.paper_id).toString());
            vars.add("NOT_FITTING");
            if (p.isNotFitting)
                vals.add("'Y'");
            else
                vals.add("'N'");
            vars.add("COMMENTS");  vals.add(makeVarchar2(p.Comments == null ? "" : p.Comments));
            vars.add("OTHER_DB_PAPER");
            if (p.hasOtherDBComponent)
                vals.add("'Y'");
            else
                vals.add("'N'");
            varAry = vars.toArray(new String[vars.size()]);
            valAry = vals.toArray(new String[vars.size()]);
            ri = new RelationalInsert("FEEDBACK", varAry, valAry);
            sqls.add(ri.generateInsertSql());
        }


        if (p.experiments != null) {
            for (int i = 0; i < p.experiments.length; i++) {

                // ********************************************
                // INSERT INTO EXPERIMENT
                // ********************************************
                vars.clear();
                vals.clear();
                vars.add("PAPER_ID");
                vals.add(Integer.valueOf(p.paper_id).toString());
                vars.add("EXPERIMENT_ID");
                // Experiment_ID is saved on the object because insertVoxel and makeResultObject
                // read it later.
                p.experiments[i].Experiment_ID = i + 1; // set experiment_id field in Experiment
                vals.add(Integer.valueOf(i+1).toString());
                if (p.experiments[i].Name != null && !p.experiments[i].Name.equals("")) { vars.add("NAME");vals.add(makeVarchar2(p.experiments[i].Name)); }
                vars.add("ACTIVATIONS");
                if (p.experiments[i].activations)
                    vals.add("'Y'");
                else
                    vals.add("'N'");

                vars.add("HIGH_LEVEL_CONTROL"); //stored as the inverse of lowLevelControl

                if (p.experiments[i].lowLevelControl)
                    vals.add("'N'");
                else
                    vals.add("'Y'");
                varAry = vars.toArray(new String[vars.size()]);
                valAry = vals.toArray(new String[vals.size()]);
                ri = new RelationalInsert("EXPERIMENT", varAry, valAry);
                sqls.add(ri.generateInsertSql());

                // ********************************************
                // INSERT INTO EXPERIMENT_CONDITION
                // ********************************************
                if (p.experiments[i].conditions != null) {
                    for ( int j = 0; j < p.experiments[i].conditions.length; j++) {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                        vars.add("EXPERIMENT_ID"); vals.add(Integer.valueOf(i+1).toString());
                        vars.add("CONDITION_ID");
                        // The condition is matched by its name within this paper. If no CONDITION
                        // row has that name, the subquery yields no value and CONDITION_ID is
                        // inserted as NULL.
                        vals.add("(SELECT CONDITION_ID FROM CONDITION WHERE PAPER_ID = "+p.paper_id+" AND NAME = "+makeVarchar2(p.experiments[i].conditions[j])+")");
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vals.size()]);
                        ri = new RelationalInsert("EXPERIMENT_CONDITION", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }

                // ********************************************
                // INSERT INTO EXPERIMENT_CONTEXT
                // ********************************************
                if (!p.sparse && p.experiments[i].Contexts != null) {
                    for ( int j = 0; j < p.experiments[i].Contexts.length; j++) {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                        vars.add("EXPERIMENT_ID"); vals.add(Integer.valueOf(i+1).toString());
                        if (p.experiments[i].Contexts != null && !p.experiments[i].Contexts[j].equals("")) {vars.add("CONTEXT"); 
                            String ctx = verifyContext(p.experiments[i].Contexts[j]);
                            vals.add(makeVarchar2(ctx)); }
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vals.size()]);
                        ri = new RelationalInsert("EXPERIMENT_CONTEXT", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }

                // ********************************************
                // INSERT INTO EXPERIMENT_CONTRAST
                // ********************************************
                String []contrasts = makeContrastArray(p.experiments[i].contrast);
                if (contrasts != null && contrasts.length > 0) {
                    for (int j=0; j < contrasts.length; j++) {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                        vars.add("EXPERIMENT_ID"); vals.add(Integer.valueOf(i+1).toString());
                        vars.add("CONTRAST_ID"); vals.add(Integer.valueOf(j+1).toString());
                        vars.add("CONTRAST"); vals.add(makeVarchar2(contrasts[j]));
                        vars.add("DESCRIPTION"); vals.add(makeVarchar2(p.experiments[i].contrast.description));
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vals.size()]);
                        ri = new RelationalInsert("EXPERIMENT_CONTRAST", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }

                // ********************************************
                // INSERT INTO EXPERIMENT_SUBJECTS
                // ********************************************
                if (p.experiments[i].population_groups_used != null) {
                    for (int j = 0; j < p.experiments[i].population_groups_used.length; j++) {
                        // Names are compared after trimming, and every population with a matching
                        // name produces a row. Two groups with the same name would both be linked.
                        for (int k = 0; k<p.population.length; k++){
                            String eName = p.experiments[i].population_groups_used[j].trim();
                            String sName = p.population[k].Name.trim();
                            if (eName.equals(sName)) {
                                vars.clear();
                                vals.clear();
                                vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                                vars.add("EXPERIMENT_ID"); vals.add(Integer.valueOf(i+1).toString());
                                vars.add("SUBJECT_ID"); vals.add(Integer.valueOf(k+1).toString());
                                varAry = vars.toArray(new String[vars.size()]);
                                valAry = vals.toArray(new String[vals.size()]);
                                ri = new RelationalInsert("EXPERIMENT_SUBJECTS", varAry, valAry);
                                sqls.add(ri.generateInsertSql());
                            }
                        }
                    }
                }
                // ********************************************
                // INSERT INTO EXPERIMENT_SESSIONS
                // ********************************************
                if (p.experiments[i].Sessions != null) {
                    for (int j=0; j < p.experiments[i].Sessions.length; j++) {
                        for (int k=0; k < p.sessions.length; k++) {
                            if (p.experiments[i].Sessions[j].equals(p.sessions[k].Name)) {
                                vars.clear();
                                vals.clear();
                                vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                                vars.add("EXPERIMENT_ID"); vals.add(Integer.valueOf(i+1).toString());
                                vars.add("SESSION_ID"); vals.add(Integer.valueOf(k+1).toString());
                                varAry = vars.toArray(new String[vars.size()]);
                                valAry = vals.toArray(new String[vals.size()]);
                                ri = new RelationalInsert("EXPERIMENT_SESSIONS", varAry, valAry);
                                sqls.add(ri.generateInsertSql());
                            }
                        }
                    }
                }


                // ********************************************
                // INSERT INTO EXPERIMENT_EXTERNAL_ASSESSMENT
                // ********************************************

                if (p.experiments[i].externalAssessmentsUsed != null) {
                    for (int j=0; j < p.experiments[i].externalAssessmentsUsed.length; j++){
                        // This loop reads population_groups_used without a null check, so an
                        // experiment that lists assessments must also list its groups.
                        for (int k = 0; k < p.experiments[i].population_groups_used.length; k++) {
                            if (subjectHasAssessment(p.population, p.experiments[i].population_groups_used[k], p.experiments[i].externalAssessmentsUsed[j])) {
                                vars.clear();
                                vals.clear();
                                vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                                vars.add("EXPERIMENT_ID"); vals.add(Integer.valueOf(i+1).toString());
                                vars.add("SUBJECT_ID");
                                //find subj index
                                int subjId = findSubjectId(p.population, p.experiments[i].population_groups_used[k].trim());
                                if (subjId == -1)
                                    System.err.println("EXCEPTION: Subject ID not found");
                                vals.add(Integer.valueOf(subjId).toString());
                                vars.add("ASSESSMENT_ID");
                                //find assessment index
                                int assessId = findAssessmentId(p.population[subjId-1], subjId, p.experiments[i].externalAssessmentsUsed[j]);
                                if (assessId == -1){
                                    System.err.println("EXCEPTION: Assessment ID not found");
                                    // A missing assessment id marks the paper as failed, so main
                                    // rolls it back instead of committing it.
                                    this.errorFlag = true;
                                }
                                vals.add(Integer.valueOf(assessId).toString());
                                if (debug)
                                    System.err.println("assessId = "+assessId);
                                varAry = vars.toArray(new String[vars.size()]);
                                valAry = vals.toArray(new String[vals.size()]);
                                ri = new RelationalInsert("EXPERIMENT_EXTERNAL_ASSESSMENT", varAry, valAry);
                                sqls.add(ri.generateInsertSql());
                            }
                        }
                    }
                }


                // ********************************************
                // INSERT INTO EXPERIMENT_LOCATIONS
                // ********************************************
                TreeSet<Locations> locTree = new TreeSet<Locations>();
                if (p.experiments[i].locations != null) {
                    for (int j = 0; j < p.experiments[i].locations.length; j++) {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                        String eid = Integer.valueOf(i+1).toString(); // in as an Integer string so that it is insert as a number
                        p.experiments[i].Experiment_ID = i + 1; // set experiment_id field in Experiment
                        vars.add("EXPERIMENT_ID"); vals.add(eid);
                        vars.add("LOCATION_ID"); vals.add(Integer.valueOf(j+1).toString());
                        vars.add("X_COORDINATE"); vals.add(Double.valueOf(p.experiments[i].locations[j].Coordinates[0]).toString());
                        vars.add("Y_COORDINATE"); vals.add(Double.valueOf(p.experiments[i].locations[j].Coordinates[1]).toString());
                        vars.add("Z_COORDINATE"); vals.add(Double.valueOf(p.experiments[i].locations[j].Coordinates[2]).toString());
                        if (p.experiments[i].locations[j].Publ_SPI_Val != null && !p.experiments[i].locations[j].Publ_SPI_Val.equals(""))
                            {vars.add("SPI_VALUE"); vals.add(makeVarchar2(p.experiments[i].locations[j].Publ_SPI_Val)); }
                        if (p.experiments[i].locations[j].SPI_Unit != null && !p.experiments[i].locations[j].SPI_Unit.equals(""))
                            {vars.add("SPI_UNIT"); vals.add(makeVarchar2(p.experiments[i].locations[j].SPI_Unit));}
                        if (p.experiments[i].locations[j].Extend != null && !p.experiments[i].locations[j].Extend.equals(""))
                            {vars.add("EXTENT"); vals.add(makeVarchar2(p.experiments[i].locations[j].Extend));}

                        TranslateToRenvarel88 ttt88 = null;
                        if (p.va.getBrain() != null && p.va.getBrainTemplate() != null && p.va.getTransform() != null && p.va.getTemplateOrigin() != null) {
                            ttt88 = new TranslateToRenvarel88(p.va.getBrain().trim(), 
                                                                                  p.va.getBrainTemplate().trim(), 
                                                                                  p.va.getTransform().trim(), 
                                                                                  p.va.getTemplateOrigin().trim());
                            ttt88.setDebug();
                        }


                        // Translated coordinates, the TD label and the voxel row are added only
                        // when the location is not already in locTree.
                        if (ttt88 != null && (locTree.size() == 0 || !locTree.contains(p.experiments[i].locations[j]))) {
                            float[] tmpTrans = ttt88.getTal(p.experiments[i].locations[j].Coordinates);
                            if (ttt88.getErrorMessage() != null)
                                System.err.println("TranslateToRenvarel88 Error: "+ttt88.getErrorMessage());
                            vars.add("X_TRANSLATED");
                            vals.add(Float.valueOf(tmpTrans[0]).toString());
                            vars.add("Y_TRANSLATED");
                            vals.add(Float.valueOf(tmpTrans[1]).toString());
                            vars.add("Z_TRANSLATED");
                            vals.add(Float.valueOf(tmpTrans[2]).toString());

                            //get TD label of the nearest gray matter
                            TDLabel tdLabel = nearestGray(Math.round(tmpTrans[0]),Math.round(tmpTrans[1]),Math.round(tmpTrans[2]));
                            if (tdLabel != null) {
                                vars.add("TD_LABEL");
                                vals.add(makeVarchar2(tdLabel.getString(".")));
                            }


                            // The voxel insert is added to the list before the location insert, so
                            // both are sent in that order.
                            sqls.add(insertVoxel(p.paper_id, p.experiments[i].Experiment_ID, p.experiments[i].locations[j], ttt88));
                        }

                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vals.size()]);
                        ri = new RelationalInsert("EXPERIMENT_LOCATIONS", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }

                // ********************************************
                // INSERT INTO EXPERIMENT_PARADIGM_CLASS
                // ********************************************
                if (p.experiments[i].experiment_class != null) {
                    for (int j = 0; j < p.experiments[i].experiment_class.length; j++) {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                        vars.add("EXPERIMENT_ID"); vals.add(Integer.valueOf(i+1).toString());
                        if (p.experiments[i].experiment_class != null && !p.experiments[i].experiment_class[j].equals(""))
                            { vars.add("CLASS_ID"); vals.add(Integer.valueOf(j + 1).toString());
                                vars.add("CLASS"); vals.add(makeVarchar2(p.experiments[i].experiment_class[j]));}
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vals.size()]);
                        ri = new RelationalInsert("EXPERIMENT_PARADIGM_CLASS", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }

                // ********************************************
                // INSERT INTO EXPERIMENT_PHARMACOLOGY
                // ********************************************
                //pharmacological conditions
                if (((Experiment)p.experiments[i]).drugEffects != null) {
                    for (int j = 0; j < ((Experiment)p.experiments[i]).drugEffects.length; j++) {
                        vars.clear();
                        vals.clear();
                        vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                        vars.add("EXPERIMENT_ID"); vals.add(Integer.valueOf(i+1).toString());
                        if (((Experiment)p.experiments[i]).drugEffects != null && !((Experiment)p.experiments[i]).drugEffects[j].equals("")) {
                            String drug = ((Experiment)p.experiments[i]).drugEffects[j];
                            // The misspelling "Buproprio" is corrected to "Bupropion" before the
                            // substance is stored.
                            if (drug.contains("Buproprio"))
                                drug = drug.replace("Buproprio", "Bupropion");
                            vars.add("SUBSTANCE");
                            vals.add(makeVarchar2(drug));
                        }
                        varAry = vars.toArray(new String[vars.size()]);
                        valAry = vals.toArray(new String[vals.size()]);
                        ri = new RelationalInsert("EXPERIMENT_PHARMACOLOGY", varAry, valAry);
                        sqls.add(ri.generateInsertSql());
                    }
                }

                // ********************************************
                // INSERT INTO EXPERIMENT_BEHAVIORAL_DOMAIN
                // ********************************************
                if (!p.sparse && p.experiments[i].Behavioral_domain != null) {
                    for (int j = 0; j < p.experiments[i].Behavioral_domain.length; j++) {
                        //pharmacological domains are skipped here
                        if (!p.experiments[i].Behavioral_domain[j].effect.startsWith("Pharma")) {
                            vars.clear();
                            vals.clear();
                            vars.add("PAPER_ID"); vals.add(Integer.valueOf(p.paper_id).toString());
                            vars.add("EXPERIMENT_ID"); vals.add(Integer.valueOf(i+1).toString());
                            if (p.experiments[i].Behavioral_domain != null && !p.experiments[i].Behavioral_domain[j].effect.equals("")) { vars.add("DOMAIN"); vals.add(makeVarchar2(p.experiments[i].Behavioral_domain[j].effect)); }
                            varAry = vars.toArray(new String[vars.size()]);
                            valAry = vals.toArray(new String[vals.size()]);
                            ri = new RelationalInsert("EXPERIMENT_BEHAVIORAL_DOMAIN", varAry, valAry);
                            sqls.add(ri.generateInsertSql());
                        }
                    }
                }
            }
            // This call runs before main sends any of the generated statements, and only when
            // experiments is non-null.
            updatePaperStatus(pid,p.searchListVersion);
        }
        return sqls.toArray(new String[sqls.size()]);
    }


    /**
     * Returns true when a population named subjName lists assessment ea. It uses the same choice
     * between the scored and plain lists as createSql.
     */
    private boolean subjectHasAssessment (Population [] p, String subjName, String ea){
        for (int i=0; i <p.length; i++) {
            if (p[i].Name.equals(subjName)) {
                String [] eas = p[i].getExternalAssessments();
                ExternalAssessmentWithScores[] eaws = p[i].getExternalAssessmentsScores();
                if (eaws != null && eaws.length > 0) {
                    for (int j = 0; j < eaws.length; j++) {
                        if (eaws[j].getAssessment().equals(ea))
                            return true;
                    }
                }
                else {
                    if (eas != null && eas.length > 0) {
                        for (int j=0; j < eas.length; j++) {
                            if (eas[j].equals(ea))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Collects the names of every population that lists assessment ea. TreeSet removes duplicate
     * names and keeps them sorted.
     */
    private TreeSet<String> findSubjectGroupNamesWithAssessments(Population [] subj, String ea) {
        TreeSet<String> groups = new TreeSet<String>();
        for (int i=0; i < subj.length; i++){
            String [] eas = subj[i].getExternalAssessments();
            ExternalAssessmentWithScores[] eaws = subj[i].getExternalAssessmentsScores();
            if (eaws != null && eaws.length > 0) {
                for (int j = 0; j < eaws.length; j++) {
                    String assessment = eaws[j].getAssessment();
                    if (assessment.equals(ea))
                        groups.add(subj[i].Name);
                }
            }
            else {
                if (eas != null && eas.length > 0) {
                    for (int j=0; j < eas.length; j++) {
                        if (eas[j].equals(ea))
                            groups.add(subj[i].Name);
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Writes the paper XML and one result XML per experiment. v 0 targets the original tables and
     * procedures, and any other value targets the "2" tables.
     */
    private void createXML(Paper p, int v) {
        PaperXML pXml = new PaperXML();
        pXml.setVersion(v);
        pXml.setPaperType(Paper.PAPER_TYPE_FUNC);
        Document pDoc = pXml.getPaperDocument(p);
        String paperXmlText = pXml.toString(pDoc);
        insertPaperXmlTbl(p.paper_id, paperXmlText, v);

        //insert information into experiment_xml_tbl
        for (int i=0; i<p.experiments.length; i++){
            String expXmlSql="";
            if (v == 0) {
                expXmlSql = "insert into EXPERIMENT_XML_TBL values(" + p.paper_id + ", " + (i + 1) + ", ";
            }
            else
                expXmlSql = "insert into EXPERIMENT_XML_TBL2 values(" + p.paper_id + ", " + (i + 1) + ", ";
            ResultObject ro = makeResultObject(p, p.experiments[i]);
            ResultXML resultXML = new ResultXML(null);
            resultXML.setVersion(v);
            Document d = resultXML.newDocument();
            resultXML.addResult(d, ro);
            String xml = resultXML.toString(d);
            if (debug)
                System.err.println("xml = " + xml);
            // Only the text from <resultInfo> up to, but not including, <searchHit/> is kept. If
            // <searchHit/> is missing, the whole document is stored.
            int header = xml.indexOf("<resultInfo>");
            int hit = xml.indexOf("<searchHit/>");
            if (hit != -1)
                xml = xml.substring(header, hit);
            // Text over 4000 characters cannot be sent as one literal, so it is split at its
            // midpoint and passed to the procedure. For example, 9000 characters become two parts
            // of 4500.
            if (xml.length() > 4000) {
                String one = xml.substring(0, xml.length() / 2);
                String two = xml.substring(xml.length() / 2);
                insertExpXmlTbl(p.paper_id, i + 1, one, two, v);
            } else {
                xml = expXmlSql + "'" + fixSingleQuotes(xml) + "')";
                sendSqlToDatabase(xml);
            }
        }
    }

    /**
     * Returns the 1-based position of extAssessment in the same list that createSql used for
     * ASSESSMENT_ID, or -1 if it is absent or subjId is -1.
     */
    private int findAssessmentId(Population pop, int subjId, String extAssessment) {
        if (subjId == -1)
            return -1;
        String [] ea = pop.getExternalAssessments();
        ExternalAssessmentWithScores[] eaws = pop.getExternalAssessmentsScores();
        if (eaws != null && eaws.length > 0) {
            for (int i=0; i < eaws.length; i++) {
                String a = eaws[i].getAssessment();
                if (a.equals(extAssessment))
                    return i+1;
            }
        }
        else if (ea != null & ea.length>0) {
            for (int i=0; i < ea.length; i++) {
                if (ea[i].equals(extAssessment))
                    return i+1;
            }
        }
        return -1;
    }

    private int findSubjectId(Population [] sGrp, String [] expSGrp) { //p.experiments[i].population_groups_used
        for (int i=0; i<sGrp.length; i++) {
            for (int j=0; j < expSGrp.length; j++){
                String sName = sGrp[i].Name.trim();
                String eName = expSGrp[j].trim();
                if (sName.equals(eName))
                    return i+1;
            }
        }
        return -1;
    }

    /**
     * Returns the 1-based SUBJECT_ID of the first population whose trimmed name equals name. name
     * itself is not trimmed here.
     */
    private int findSubjectId(Population [] sGrp, String name) { //p.experiments[i].population_groups_used
        for (int i=0; i<sGrp.length; i++) {
            String sName = sGrp[i].Name.trim();
            if (sName.equals(name))
                return i+1;
        }
        return -1;
    }



    boolean containsNone(Population s) {
        String [] ea = s.getExternalAssessments();
        ExternalAssessmentWithScores[] eaws = s.getExternalAssessmentsScores();
        if (eaws != null && eaws.length > 0) {
            for (int i=0; i < eaws.length; i++) {
                String a = eaws[i].getAssessment();
                if (a.equals("None"))
                    return true;
            }
        }
        else if (ea != null & ea.length>0) {
            for (int i=0; i < ea.length; i++) {
                if (ea[i].equals("None"))
                    return true;
            }
        }
        return false;
    }



    /**
     * Converts the contrast flags into labels in a fixed order. Returns null, not an empty array,
     * when no flag is set.
     */
    private String[] makeContrastArray(Contrast c) {
        ArrayList<String> l = new ArrayList<String>();
        if (c.stimulusModality)
            l.add("STIMULUS MODALITY");
        if (c.stimulusType)
            l.add("STIMULUS TYPE");
        if (c.responseModality)
            l.add("RESPONSE MODALITY");
        if (c.responseType)
            l.add("RESPONSE TYPE");
        if (c.instruction)
            l.add("INSTRUCTION");
        if (c.externalVariable)
            l.add("EXTERNAL VARIABLE");
        if (c.experienceDependentChange)
            l.add("EXPERIENCE-DEPENDENT CHANGE");
        if (c.group)
            l.add("GROUP");
        if (c.session)
            l.add("SESSION");
        if (l.size() >0)
            return l.toArray(new String[l.size()]);
        else
            return null;
    }


    /**
     * Converts "X Effects" to X, and renames four values. For example, "Age Effects" becomes
     * "Aging" and "Drug Effects" becomes "Pharmacology". Values without "Effects" pass through
     * unchanged.
     */
    private String verifyContext (String c)
    {
        String context="";
        
        //it needs to be parsed!
        context=c;
        if (c.contains(" Effects")) {
            context = c.substring(0,c.indexOf(" Effects"));
            if (context.equals("Age"))
                context = "Aging";
            else if (context.equals("Drug"))
                context = "Pharmacology";
            else if (context.equals("Emotional"))
                context = "Emotion";
            else if (context.equals("Linguistic"))
                context = "Language";
        }
        return context;
    }


    /**
     * For example, ("Mar", "2005") gives TO_DATE('01-MAR-2005', 'DD-MON-YYYY'). The day is always
     * set to the 1st.
     */
    public String createOracleDate (String month,String year) {

        return "TO_DATE('01-"+month.toUpperCase()+"-"+year+"', 'DD-MON-YYYY')";
    }


    /**
     * Trims the value, doubles its quotes and wraps it in single quotes. For example, " O'Neil "
     * becomes 'O''Neil'. A null value fails at trim().
     */
    public String makeVarchar2(String s){
        s = s.trim();
        return "'" + fixSingleQuotes(s) + "'";
    }

    /**
     * A statement that affects zero rows sets errorFlag, so the paper is rolled back instead of
     * committed.
     */
    private void sendSqlToDatabase (String sql) {   
        if (debug)
            System.err.println("sendSqlToDatabase-> " + sql);
        if (checkDBConnection()) {
            SQLEngine iSql = new SQLEngine(c, sql);
            iSql.doInsert();
            int results = iSql.numberRows;
            if (results == 0)
                this.errorFlag = true;
            System.out.println(results + " rows inserted into database.\n\n");
            iSql.closeStatement();
        }
        else
            System.out.println("Couldn't open db connection!");
    }

    /**
     * Each ' becomes '' so the text can be placed inside an SQL string literal.
     */
    private String fixSingleQuotes(String body) {
        StringBuffer buf = new StringBuffer();
        char [] c = new char [body.length()];
        c = body.toCharArray();
        for (int i=0;i<body.length();i++){
            if (c[i]=='\'')
                buf.append('\'');
            buf.append(c[i]);
        }
        return buf.toString();
    }

    /**
     * Returns one more than the largest Paper_ID in papers.
     */
    private int getNextId() {
        String sql = "select MAX(Paper_ID) from papers";
        SQLEngine q = new SQLEngine(c, sql);
        q.doQuery();
        int nextID = -1;
        try {
            if (q.nextResult()){
                nextID = q.getResultInt(1);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return nextID + 1;
    }


    /**
     * Moves the cursor to the last row, so the result set must be scrollable and the caller cannot
     * read it forward afterwards.
     */
    private int getNumberOfRows (ResultSet rs) {
        int count=0;
        try {
            rs.last();
            count = rs.getRow();
        }
        catch(SQLException e) {
            System.out.println("*SQL Exception*");
            System.err.println("SQLState:  "+ e.getSQLState());
            System.err.println("Message:  "+e.getMessage());
            System.err.println("Vendor:  "+e.getErrorCode());
            e.printStackTrace();
        }
        return count;
    }



    /**
     * Returns one entry per line of the batch file. The first readLine result is added before it
     * is checked, so an empty file gives a single null entry.
     */
    private String[] getFileList(File f) {
        String [] paperFiles = null;
        if (f.isFile()) {
            //read in file as file of names into array
            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                ArrayList<String> al = new ArrayList<String> ();
                String tmp = in.readLine();
                al.add(tmp);
                while (tmp != null) {
                    tmp = in.readLine();
                    if(tmp != null)
                        al.add(tmp);
                }
                in.close();
                paperFiles = al.toArray(new String[1]);
            }
            catch(FileNotFoundException e) {
                System.out.println("The file, "+f.getName()+" could not be found.");
            }catch(IOException i) {
                System.out.println("There was an IO Exception");
                i.printStackTrace();
            }
        }
        else
            System.out.println("Please give the tab delimited file containing paper id's and filenames.\n");

        return paperFiles;
    }

    private void insertBigProse(int id, String body1, String body2) {
        if (checkDBConnection()) {
            try {
                CallableStatement statement = c.prepareCall("begin insertbody(?,?,?); end;");
                statement.setInt(1, id);
                statement.setString(2, body1);
                statement.setString(3, body2);
                statement.executeUpdate();
                c.commit();
                statement.close();
            }
            catch(SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Left for main to commit or roll back with the rest of the paper.
     */
    private void insertBigProse2(int id, String body1, String body2) {
        if (checkDBConnection()) {
            try {
                CallableStatement statement = c.prepareCall("begin insert_prose(?,?,?); end;");
                statement.setInt(1, id);
                statement.setString(2, body1);
                statement.setString(3, body2);
                statement.executeUpdate();
                statement.close();
            }
            catch(SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Child tables are deleted before their parents, ending with CITATION and FILENAME_TBL. The
     * deletes are left for main to commit with the new copy, or roll back.
     */
    private void deleteFromDatabase(int id){

        String[] sqls = {
            "delete EXPERIMENT_BEHAVIORAL_DOMAIN where paper_id = "+id,
            "delete EXPERIMENT_CONDITION where paper_id = "+id,
            "delete EXPERIMENT_CONTEXT where paper_id = "+id,
            "delete EXPERIMENT_CONTRAST where paper_id = "+id,
            "delete EXPERIMENT_EXTERNAL_ASSESSMENT where paper_id = "+id,
            "delete EXPERIMENT_LOCATIONS where paper_id = "+id,
            "delete EXPERIMENT_PARADIGM_CLASS where paper_id = "+id,
            "delete EXPERIMENT_PHARMACOLOGY where paper_id = "+id,
            "delete EXPERIMENT_SESSIONS where paper_id = "+id,
            "delete EXPERIMENT_SUBJECTS where paper_id = "+id,
            "delete EXPERIMENT_XML_TBL where paper_id = "+id,
            "delete VOXEL_TBL where paper_id = "+ id,
            "delete EXPERIMENT where paper_id = "+id,
            "delete FEEDBACK where paper_id = "+id,
            "delete IMAGING_SOFTWARE where paper_id = "+id,
            "delete IMAGING where paper_id = "+id,
            "delete KEYWORDS where paper_id = "+id,
            "delete PAPER_XML_TBL where paper_id = "+id,
            "delete PROSE_DESCRIPTION where paper_id = "+id,
            "delete RESULTS_SYNOPSIS where paper_id = "+id,
            "delete SESSIONS where paper_id = "+id,
            "delete SUBJECT_AGE_CLASSIFICATION where paper_id = "+id,
            "delete SUBJECT_DIAGNOSES where paper_id = "+id,
            "delete SUBJECT_DIAGNOSIS_ICD where paper_id = "+id,
            "delete SUBJECT_EXTERNAL_ASSESSMENTS where paper_id = "+id,
            "delete SUBJECTS where paper_id = "+id,
            "delete SUBMITTER where paper_id = "+id,
            "delete AUTHORS where paper_id = "+id,
            "delete CONDITION_INSTRUCTION where paper_id = "+id,
            "delete CONDITION_RESPONSE where paper_id = "+id,
            "delete CONDITION_STIMULUS where paper_id = "+id,
            "delete CONDITION where paper_id = "+id,
            "delete CITATION where paper_id = "+id,
            "delete FILENAME_TBL where paper_id = "+id};
        if (checkDBConnection()) {
            try {
                Statement stmt = c.createStatement();
                int r;
                // the version-2 XML rows that createXML(p, 1) writes
                for (String t : new String[] {"EXPERIMENT_XML_TBL2", "PAPER_XML_TBL2"}) {
                    PreparedStatement ps = c.prepareStatement("delete " + t + " where paper_id = ?");
                    ps.setInt(1, id);
                    System.out.println("Deleted " + ps.executeUpdate() + " row(s).");
                    ps.close();
                }
                for (int i =0;i<sqls.length;i++)
                {
                    r = stmt.executeUpdate(sqls[i]);
                    System.out.println("Deleted " +r+" row(s).");
                }
                System.out.println("Paper, "+id+", has been deleted from the database.\n");
                stmt.close();
            }
            catch(SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean loadingTDDatabase (){
        tdDatabase.load("renvarel.nii");
        if (!tdDatabase.loaded)
            System.err.println("Unable to load Renvarel database: " + tdDatabase.Error);
        return tdDatabase.loaded;
    }


    public TDLabel nearestGray(int x, int y, int z) {
        return tdDatabase.nearestGray(x, y, z);
    }


    /**
     * Looks up a paper id by filename on its own connection, separate from c. Returns -1 when no
     * row matches.
     */
    int getBMapId (String fn) {
        int result = -1;
        try {
            String sql = "select paper_id from filename_tbl where filename = '" + fixSingleQuotes(fn) + "'";
            DBConnection d = new DBConnection();
            if (connectToDB == PROD_DB)
                d.connectToBMap();
            else if (connectToDB == TACC_DB)
                d.connectToTaccBMap();
            else if (connectToDB == DEV_DB)
                d.connectToDevBMap();

            SQLEngine s = new SQLEngine(d.getConnection(), sql);
            s.doQuery();
            if (s.nextResult()){
                result = s.getResultInt(1);
            }
            s.doClose(); //different from above closeStatement
            d.closeConnection();
        }
        catch (SQLException se){
            se.printStackTrace();
        }
        return result;
    }


    /**
     * The PMID is bound as a parameter, and the query runs on a separate connection. That
     * connection does not see the uncommitted deletion of paper pid's old copy, so paper pid is
     * not counted. An empty PMID returns false without querying.
     */
    static boolean checkPMID (String pmid, int pid) {
        int result = -1;
        try {
            if (!pmid.equals("")) {
                String sql = "select paper_id from citation where medline_num = ? and paper_id <> ?";
                DBConnection d = new DBConnection();
                if (connectToDB == PROD_DB)
                    d.connectToBMap();
                else if (connectToDB == TACC_DB)
                    d.connectToTaccBMap();
                else if (connectToDB == DEV_DB)
                    d.connectToDevBMap();
                PreparedStatement ps = d.getConnection().prepareStatement(sql);
                try {
                    ps.setString(1, pmid);
                    ps.setInt(2, pid);
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        result = rs.getInt(1);
                    }
                    rs.close();
                }
                finally {
                    ps.close();
                }
                d.closeConnection();
            }
        }
        catch (SQLException se){
            se.printStackTrace();
        }
        return (result > -1);
    }



    private void insertFilename(String fName, int pid) {
        String insertFName = ("insert into filename_tbl values (" + pid + ", '" + fixSingleQuotes(fName) + "')");
        sendSqlToDatabase(insertFName);

    }

    /**
     * Both Renvarel and MNI coordinates are rounded to whole voxels. The column order follows the
     * table definition, since no column names are given.
     */
    private String insertVoxel(int pid, int eid, Locations loc, TranslateToRenvarel88 t88) {
        String vbmsql = "";
        float[] tmpTrans = t88.getTal(loc.Coordinates);
        float[] tmpMni = t88.getMNI(loc.Coordinates);
        vbmsql += "insert into voxel_tbl values (" +
            Math.round(tmpTrans[0]) + ", " + Math.round(tmpTrans[1]) + ", " + Math.round(tmpTrans[2]) + ", " +
            Math.round(tmpMni[0]) + ", " + Math.round(tmpMni[1]) + ", " + Math.round(tmpMni[2]) + ", " + pid + ", " + eid + ", " + loc.Location_ID + ")";
        return vbmsql;
    }




    /**
     * Values longer than 32767 characters are sent in pieces. The third argument is 0 for the
     * first piece and 1 for each appended piece. For example, 70000 characters make 3 sections:
     * [0,32767), [32767,65534) and [65534,70000).
     */
    public  void insertPaperXmlTbl(int id, String body, int version){
        String sql="";
        if (version == 0)
            sql = "begin insert_paper_xml_tbl(?,?,?); end;";
        else
            sql = "begin insert_paper_xml_tbl2(?,?,?); end;";

        if (body.length() > 32767){
            String s="";
            int sections = Integer.valueOf((body.length()/32767)+1);
            int currentIdx=0;
            int maxChars = 32767;
            for (int i=0; i < sections; i++) {
                if (checkDBConnection()) {
                    try {
                        if (i == 0) {
                            currentIdx = maxChars;
                            s = body.substring(0, maxChars);
                            CallableStatement statement = c.prepareCall(sql);
                            statement.setInt(1, id);
                            statement.setString(2, s);
                            statement.setInt(3, 0);
                            statement.execute();
                            statement.close();
                        } else {
                            // For each later piece, the end is capped at currentIdx+32767 while
                            // more than one full piece remains. Otherwise it is the end of the
                            // body.
                            int end = body.length() - (maxChars * i);
                            if (end > maxChars) {
                                end = currentIdx + maxChars;
                            } else {
                                end = body.length();
                            }
                            s = body.substring(currentIdx, end);
                            currentIdx += maxChars;
                            CallableStatement statement = c.prepareCall(sql);
                            statement.setInt(1, id);
                            statement.setString(2, s);
                            statement.setInt(3, 1);
                            statement.execute();
                            statement.close();
                        }
                    } catch (SQLException e) {
                        System.out.println("SQLState:\t" + e.getSQLState());
                        System.out.println("Message:\t" + e.getMessage());
                        System.out.println("Vendor code:\t" + e.getErrorCode());
                        e.printStackTrace();
                    }
                }
            }
            System.err.println("Body of length "+body.length()+" will be divided into "+sections+" sections.");
        }
        else { //do it as usual
            if (checkDBConnection()) {
                try {
                    CallableStatement statement = c.prepareCall(sql);
                    statement.setInt(1, id);
                    statement.setString(2, body);
                    statement.setInt(3, 0);
                    statement.execute();
                    statement.close();
                } catch (SQLException e) {
                    System.out.println("SQLState:\t" + e.getSQLState());
                    System.out.println("Message:\t" + e.getMessage());
                    System.out.println("Vendor code:\t" + e.getErrorCode());
                    e.printStackTrace();
                }
            }
        }
    }


    public void insertExpXmlTbl(int id, int eid, String body1, String body2, int v){
        String sql ="";
        String tbl="";
        if (v == 0) {
            tbl = "EXPERIMENT_XML_TBL";
            sql = "begin insert_experiment_xml_table(?,?,?,?); end;";
        }
        else
        {
            tbl = "EXPERIMENT_XML_TBL2";
            sql = "begin INSERT_EXPERIMENT_XML_TABLE2(?,?,?,?); end;";
        }
        if (checkDBConnection()) {
            try {
                CallableStatement statement = c.prepareCall(sql);
                statement.setInt(1, id); //PAPER_ID
                statement.setInt(2, eid); //EXPERIMENT_ID
                statement.setString(3, body1); //RESULT
                statement.setString(4, body2);
                int r;
                r = statement.executeUpdate();
                if (r > 0){
                    System.err.println("Record inserted into "+tbl);
                }
                else
                {
                    System.err.println("No Record inserted into "+tbl);
                }
                statement.close();
            }
            catch(SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the effect name of each domain in order, or null when the input is null.
     */
    private String[] getBehavioralDomainString (Effect [] behavioralDomain) {
        String [] bd = null;
        if (behavioralDomain != null) {
            bd = new String[behavioralDomain.length];
            for (int i=0; i < behavioralDomain.length; i++) {
                bd[i] = new String (behavioralDomain[i].effect);
            }
        }
        return bd;
    }


    private ResultObject makeResultObject(Paper p, Experiment e){
        ResultObject ro = new ResultObject();
        ro.citation = new Citation(p.title, p.journal, p.volume, p.page_from, p.page_to, p.pubtype, p.authors, p.keywords,
                                   p.Month, p.Year, p.Country, p.City, p.Lab, p.Medline_number, p.doi);
        ro.citation.paper_id = p.paper_id;
        ro.prose = p.Prose_description;
        ro.expID = e.Experiment_ID;
        ro.name = e.Name;
        // When the experiment has no functional modalities, the paper-level imaging modality is
        // used. Otherwise the first one is used.
        if (e.functional_modalities == null) //if experiments does not have any fmods
            ro.modality = p.va.getImagingModality();
        else
            ro.modality = e.functional_modalities[0].Modality;
        if (e.locations != null)
            ro.nLocations = e.locations.length;
        ro.nSubjects = calculateSubjects(p.population, e.population_groups_used);
        ro.context = e.Contexts;
        ro.paradigmClass = e.experiment_class;
        ro.behavioralDomain = getBehavioralDomainString(e.Behavioral_domain);
        ro.searchHit=true;
        return ro;
    }


    /**
     * Adds Total_Subjects for every population whose trimmed name matches a group used. A group
     * listed twice is counted twice.
     */
    private int calculateSubjects(Population [] population, String[] populationGroupsUsed) {
        int sum=0;
        for (int i=0; i < populationGroupsUsed.length; i++) {
            for (int j=0; j<population.length; j++) {
                String eName = populationGroupsUsed[i].trim();
                String sName = population[j].Name.trim();
                if (eName.equals(sName)) {
                    sum+=population[j].Total_Subjects;
                }
            }
        }
        return sum;
    }


    /**
     * Inserts a status row, left for main to commit or roll back. Type "I" is used only when no
     * row exists yet and pid is in the range (12079999, 60100000]; otherwise type "U" is used. A
     * row is inserted every time, even for an update.
     */
    private void updatePaperStatus(int pid, int vnum) {
        String type = "";
        boolean isThere = false;
        //check paper_stats_tbl whether the record exists
        String newSql = "select * from paper_stats_tbl where paper_id = " + pid;
        if (checkDBConnection()) {
            SQLEngine q = new SQLEngine(c, newSql);
            q.doQuery();
            ResultSet rs = q.getResultSet();
            try {
                if (rs.next()) { //returns false if 1st return value is null - empty result set
                    isThere = true;
                }
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else
            System.err.println("updatePaperStatus:There was a problem connecting to the database!");

        //else we have to check if pid within range
        if (!isThere) {
            if (pid > 12079999 && pid <=60100000)
                type = "I"; //insert new
            else
                type="U";
        }
        else
            type = "U"; //it is an update
        Date today = new Date();
        java.sql.Date sqlDate = new java.sql.Date(today.getTime());
        if (checkDBConnection()) {
            try {
                PreparedStatement statement = c.prepareStatement("insert into paper_stats_tbl values (?,?,?,?)");
                statement.setInt(1, pid);
                statement.setDate(2, sqlDate);
                statement.setString(3, type);
                statement.setInt(4,vnum);
                statement.execute();
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (debug)
            System.err.println("paper_stats_tbl updated!");
    }


    public static void main (String args[]) {
        InsertBMapDevDatabase bi = new InsertBMapDevDatabase();
        String filename = null;
        String go="N";
        String path="";

        System.out.println("Welcome to VallaVik Dev DB Paper Batch Update Utility\n\n");
        System.out.println("The Renvarel Daemon database is loading....\n");
        if(bi.loadingTDDatabase())
            System.out.println("Done!\n\n");
        else {
            System.out.println("The Renvarel Daemon did NOT load correctly!!!!\n");
            System.exit(1);
        }
        //prompt for filename
        System.out.println("Type in the filename of the tab delimited file for the batch update.  Form should be <paper_id> <filename>.\n");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            filename = in.readLine();
            // Filenames in the batch file are resolved against the batch file's own directory.
            // Input without "/" is resolved against the current directory.
            path = filename.lastIndexOf("/") == -1 ? "." : filename.substring(0,filename.lastIndexOf("/"));
        }
        catch(IOException ioE) {
            ioE.printStackTrace();
        }

        // Batch runs always target TACC_DB, regardless of the class name.
        bi.setDBConnection(TACC_DB);


        bi.checkDBConnection();
        if (filename != null) {
            File file = new File(filename);
            String [] list = bi.getFileList(file);
            //check list
            if (list != null) {
                System.out.println("Check the following list of files: ");
                bi.displayFileList(list);
                System.out.println("Okay to batch update - current Paper will be deleted(enter Y or y)?");
                try {
                    go = in.readLine();
                }
                catch(IOException ioE) {
                    ioE.printStackTrace();
                }
            }
            // If list is null, go stays "N", so the loop never runs with a null list.
            if (go.equals("Y") || go.equals("y")) {
                for (int i =0; i < list.length; i++) {
                    if (debug)
                        System.err.println("list["+i+"] = "+list[i]);
                    //a line is either "<paper_id>\t<filename>" or a bare filename
                    int pId=0;
                    String fName = "";
                    int index = list[i].indexOf("\t");
                    if (index == -1) { //no match -> still need to get the pid
                        fName = list[i];
                        System.err.println("Trying to find a id for "+fName);
                        pId = bi.getBMapId(list[i]);
                        if (pId == -1) {
                            System.err.println("Unable to find a id for " + fName+"... skipping");
                            System.err.println(list[i]);
                            continue;
                        }
                    }
                    else {
                        System.err.println("Trying to separate bmap id and filename from batch file");
                        // A line containing a tab must start with a numeric id, or parseInt throws
                        // and the batch stops.
                        pId = Integer.parseInt(list[i].substring(0, index));
                        fName = list[i].substring(index + 1, list[i].length());
                        if (debug)
                            System.out.println("pId = " + pId + "\tfName = " + fName);
                        if (list[i].indexOf(".ent") == -1) {
                            System.err.println(list[i] + " - probably not an ent, skipping");
                            continue;
                        }
                    }
                    System.err.println(pId +"\t"+fName);
                    if (list[i].indexOf(".ent") != -1) {
                        // load all the ent files !
                        bi.loadPaper(path,fName);
                        String pmid="";
                        // A DOI found by PMID replaces any DOI from the file.
                        if (!fileNotFound && local_paper.Medline_number!=null) {
                            pmid=local_paper.Medline_number;
                            PMCWebservice pmc = new PMCWebservice();
                            String j = pmc.getJson(pmid);
                            if (!j.contentEquals("[]")) { //"[]" means no record was found
                                String doi = pmc.parseJsonString(j);
                                if (doi != null && !doi.contentEquals("")) {
                                    local_paper.doi = doi;
                                }

                            }
                        }
                        if (fileNotFound)
                            System.err.println("The file "+fName+" was not found!\n");
                        else
                        {
                            // The old copy is deleted before the duplicate-PMID check; a paper
                            // skipped as a duplicate gets it back by the rollback.
                            bi.deleteFromDatabase(pId); //deletes the paper from every table
                            if (pmid.equals("") || !checkPMID(pmid, pId)) { //skip if duplicate pmid
                                
                                boolean dup=false;
                                if(checkForDup) {
                                    // The result is stored but not used to skip the insert below.
                                    dup = bi.checkDBForDuplicates();
                                
                                }    
                                
                                    CheckAuthorNames can = new CheckAuthorNames();
                                    local_paper.authors = can.checkNames(local_paper.authors);
                                    if (bi.checkDBConnection()) {
                                        try {
                                            System.out.println("Connecting to " + c.getCatalog());
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        bi.setPid(pId);
                                        String[] sql = bi.createSql(local_paper);
                                        for (int j = 0; j < sql.length; j++) {
                                            System.out.println(sql[j]);
                                            bi.sendSqlToDatabase(sql[j]);
                                        }

                                        //long prose is inserted through a stored procedure
                                        if (runProseStoredProcedure) {
                                            // This runs after createSql, which set the flag for
                                            // this paper. Prose is split at 4000 to match the
                                            // limit that createSql applies.
                                            bi.insertBigProse2(pId, local_paper.Prose_description.substring(0, 4000), local_paper.Prose_description.substring(4000));
                                        } 
                                        if (!bi.errorFlag) {
                                            bi.createXML(local_paper, 0); //updates the xml tables
                                            bi.createXML(local_paper, 1); //updates the xml tables
                                        }
                                        // The filename row is written last, so getBMapId finds the
                                        // paper on later runs.
                                        bi.insertFilename(fName, pId);
                                        // The commit or rollback covers the whole paper,
                                        // the deletion of its old copy included.
                                        if (!bi.errorFlag)
                                            bi.commitPaper();
                                        else {
                                            System.out.println("There were errors inserting this paper into the database.  A rollback will be performed.  Correct the errors and try again.");
                                            bi.rollbackPaper();
                                        }
                                    } else
                                        System.out.println("ERROR: Unable to connect to the database.  Check with your DBA.");
                            } else { //else go to next paper if duplicate pmid
                                System.out.println("ERROR: A paper, [bmap id: "+pId+"], already exists with the pubmed id:" + pmid);
                                bi.rollbackPaper();
                            }
                        } //go on to next ent if paper not found
                    } //.ent file



                }
            } //go!
        }
    }
}
