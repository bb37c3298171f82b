/*
 * Turns a SearchStatement of reference, condition, population, experiment and region criteria into
 * one SQL query over experiment_tbl that returns distinct paper_id and experiment_id pairs. The
 * constructor runs buildSqlString once. It first calls the build*Sql methods, which fill the
 * SqlElement fields with parallel vectors of field names, criteria and logic words and have each
 * element render its own fragments. It then joins each element's table and where fragments into
 * one FROM/WHERE query. Negated multi-term elements are instead turned into separate subqueries
 * combined with INTERSECT. Builders write the element fields and the citation and experiment
 * vectors before the assembly step reads them, so that order is required.
 */
package org.vallavik.local;

import java.util.Vector;

import org.vallavik.paperio.obj.Range;
import org.vallavik.paperio.obj.RoiInfo;

/**
 * Each instance handles one search: the SQL is built in the constructor and kept in sql, and the
 * element fields keep whatever the builders set, so an instance is not meant to be rebuilt for
 * another statement.
 */
public class CreateQuery
{

    /**
     * Search being translated; buildSqlString reads its reference, conditions, population,
     * experiment and rois parts, and any of them may be null, which skips that part.
     */
    public SearchStatement searchObj;

    /**
     * Finished query text, computed once in the constructor; it is the empty string when no
     * criterion produced a WHERE clause and no NOT subquery was made.
     */
    public String sql;
    /**
     * Head of every result query, with experiment_tbl aliased as e so that element fragments can
     * refer to e and its collection columns.
     */
    String common = "select distinct e.paper_id, e.experiment_id from experiment_tbl e ";
    /**
     * Head of the inner subqueries in the NOT path, which select matching row ids instead of paper
     * and experiment ids.
     */
    String notCommon = "select distinct e.rowid from experiment_tbl e ";

    int count = 0;

    /**
     * One element per criterion kind, each left null unless its builder found input;
     * buildSqlString tests each for null to decide whether it contributes SQL.
     */
    SqlElement authorElement;
    SqlElement keywordElement;
    SqlElement stimulusElement;
    SqlElement responseElement;
    SqlElement instructionElement;
    SqlElement externalElement;
    SqlElement subjectElement;
    SqlElement contextElement;
    SqlElement contrastElement;
    SqlElement paradigmElement;
    SqlElement behaviorElement;
    SqlElement imagingElement;
    SqlElement experimentElement;
    SqlElement roiElement;
    SqlElement labelElement;
    SqlElement dateElement;
    SqlElement ageElement;
    SqlElement sizeElement;

    /**
     * Journal, lab, ID and Medline criteria are appended here by separate sections of
     * buildReferenceSql, so all of them end up in the single citationElement.
     */
    Vector citationCriteria = new Vector();
    Vector citationLogic = new Vector();
    Vector citationFieldName = new Vector();

    /**
     * Parallel lists for the activation and low-level-control flags; buildExperimentSql replaces
     * them with new vectors before filling them.
     */
    Vector experimentCriteria = new Vector();
    Vector experimentLogic = new Vector();
    Vector experimentFieldName = new Vector();

    /**
     * Flat list of four-string tuples (table SQL, NOT table SQL, where SQL, NOT SQL), one tuple
     * per element routed out of the main query.
     */
    Vector notV = new Vector();

    /**
     * Shared element for the column-level citation criteria on e.CITATION_INFO, rendered with
     * makeRegularSql once all four citation lists are merged.
     */
    SqlElement citationElement;

    /**
     * Package-private constructor; the query is built immediately, so any change to the statement
     * after construction is not reflected in sql.
     */
    CreateQuery (SearchStatement ss)
    {
        searchObj = ss;
        // searchObj must be assigned first because buildSqlString reads it.
        sql = buildSqlString ();
    }

    /**
     * Runs in two phases: the builders fill the element fields, then this method adds each element
     * to the FROM list ts and the WHERE list ws, or to notV. It trims the trailing separators and
     * wraps the main query in common. Finally it appends one INTERSECT subquery per NOT tuple.
     */
    private String buildSqlString ()
    {
        String s = "";
        String ts = "";
        String ws = "";

        String notTs = "";
        String notTs2 = "";
        String notWs = "";
        String notNs = "";

        // Each builder runs only when its part is present and not entirely empty; a skipped
        // builder leaves its elements null, so the assembly below leaves them out.
        if (searchObj.reference != null && !searchObj.reference.is_all_empty ())
        {
            buildReferenceSql (searchObj.reference);
        }
        if (searchObj.conditions != null && !searchObj.conditions.is_all_empty ())
        {
            buildConditionSql (searchObj.conditions);
        }
        if (searchObj.population != null && !searchObj.population.is_all_empty ())
        {
            buildSubjectSql (searchObj.population);
        }
        if (searchObj.experiment != null && !searchObj.experiment.isEmpty ())
        {
            buildExperimentSql (searchObj.experiment);
        }
        if (searchObj.rois != null && !searchObj.rois.is_all_empty ())
        {
            buildRoiSql (searchObj.rois);
        }

        // An element that holds a NOT operator and more than one field is routed to notV;
        // otherwise it joins the main query. Example: authors [Smith, NOT, Jones] give two NAME
        // fields and a NOT, so they become a NOT tuple, while [NOT, Smith] has one field and stays
        // in the main WHERE.
        if (this.authorElement != null)
        {
            if (authorElement.fieldName.size () != 1
                    && authorElement.containsNot)
            {
                // The four strings are added to notV in a fixed order, which the INTERSECT loop
                // below reads back by position.
                notTs = authorElement.getTableSql ();
                notTs2 = authorElement.getNotTableSql ();
                notWs = authorElement.getWhereSql ();
                notNs = authorElement.getNotSql ();

                notV.add (notTs);
                notV.add (notTs2);
                notV.add (notWs);
                notV.add (notNs);
            }
            else
            {

                // Each FROM entry gets a trailing comma and each WHERE clause is wrapped in
                // parentheses and followed by AND, so the separators can be trimmed uniformly at
                // the end.
                ts = ts + authorElement.getTableSql () + ", ";
                ws = ws + "(" + authorElement.getWhereSql () + ") AND ";
            }
        }
        if (this.keywordElement != null)
        {
            if (keywordElement.fieldName.size () != 1
                    && keywordElement.containsNot)
            {
                notTs = keywordElement.getTableSql ();
                notTs2 = keywordElement.getNotTableSql ();
                notWs = keywordElement.getWhereSql ();
                notNs = keywordElement.getNotSql ();

                notV.add (notTs);
                notV.add (notTs2);
                notV.add (notWs);
                notV.add (notNs);
            }
            else
            {

                ts = ts + keywordElement.getTableSql () + ", ";
                ws = ws + "(" + keywordElement.getWhereSql () + ") AND ";
            }

        }
        
        // The stimulus, response, instruction and external table names all refer to alias c. The
        // condition collection is therefore joined as c whenever the condition statement is null
        // or has any entry, whether or not those elements stay in the main query.
        if ((this.searchObj.conditions == null) || 
           (!this.searchObj.conditions.is_all_empty ()))
        {
            ts = ts + "table(E.CONDITION_COLUMN) c, ";
        }
        // Stimulus is never routed to notV; its NOT operators are left to the rendering done by
        // makeCondition in buildConditionSql.
        if (this.stimulusElement != null)
        {
            ts = ts + stimulusElement.getTableSql () + ", ";
            ws = ws + "(" + stimulusElement.getWhereSql () + ") AND ";
        }
        if (this.responseElement != null)
        {
            // Each Effect adds both a MODALITY and a TYPE field, so one effect gives exactly two
            // fields. That is why this test compares against 2 where the other elements compare
            // against 1. Example: [e1, NOT, e2] gives four fields and is routed to notV.
            if (responseElement.fieldName.size () != 2
                    && responseElement.containsNot)
            {
                notTs = responseElement.getTableSql ();
                notTs2 = responseElement.getNotTableSql ();
                notWs = responseElement.getWhereSql ();
                notNs = responseElement.getNotSql ();

                notV.add (notTs);
                notV.add (notTs2);
                notV.add (notWs);
                notV.add (notNs);
            }
            else
            {

                ts = ts + responseElement.getTableSql () + ", ";
                ws = ws + "(" + responseElement.getWhereSql () + ") AND ";
            }
        }
        if (this.instructionElement != null)
        {
            if (instructionElement.fieldName.size () != 1
                    && instructionElement.containsNot)
            {
                // The instruction table name refers to alias c, so each stand-alone subquery must
                // join the condition collection as c itself, since it does not share the main FROM
                // list.
                notTs = "table(e.CONDITION_COLUMN) c, "
                        + instructionElement.getTableSql ();
                notTs2 = "table(e.CONDITION_COLUMN) c, "
                        + instructionElement.getNotTableSql ();
                notWs = instructionElement.getWhereSql ();
                notNs = instructionElement.getNotSql ();

                notV.add (notTs);
                notV.add (notTs2);
                notV.add (notWs);
                notV.add (notNs);
            }
            else
            {

                ts = ts + instructionElement.getTableSql () + ", ";
                ws = ws + "(" + instructionElement.getWhereSql () + ") AND ";
            }
        }
        if (this.externalElement != null)
        {
            if (externalElement.fieldName.size () != 1
                    && externalElement.containsNot)
            {
                // External variables are handled the same way as instructions: their table name
                // also uses alias c, so both subquery table lists are prefixed with the condition
                // join.
                notTs = "table(e.CONDITION_COLUMN) c, "
                        + externalElement.getTableSql ();
                notTs2 = "table(e.CONDITION_COLUMN) c, "
                        + externalElement.getNotTableSql ();
                notWs = externalElement.getWhereSql ();
                notNs = externalElement.getNotSql ();

                notV.add (notTs);
                notV.add (notTs2);
                notV.add (notWs);
                notV.add (notNs);
            }
            else
            {

                ts = ts + externalElement.getTableSql () + ", ";
                ws = ws + "(" + externalElement.getWhereSql () + ") AND ";
            }
        }
        // Subject field names were built with the s0. prefix, so the subject collection is joined
        // under that fixed alias rather than through the element's own table SQL.
        if (this.subjectElement != null)
        {
            ts = ts + "table(E.SUBJECT_COLUMN) s0, ";
            ws = ws + "(" + subjectElement.getWhereSql () + ") AND ";
        }
        // Context criteria follow the same NOT routing rule as authors and keywords.
        if (this.contextElement != null)
        {
            if (contextElement.fieldName.size () != 1
                    && contextElement.containsNot)
            {
                notTs = contextElement.getTableSql ();
                notTs2 = contextElement.getNotTableSql ();
                notWs = contextElement.getWhereSql ();
                notNs = contextElement.getNotSql ();

                notV.add (notTs);
                notV.add (notTs2);
                notV.add (notWs);
                notV.add (notNs);
            }
            else
            {

                ts = ts + contextElement.getTableSql () + ", ";
                ws = ws + "(" + contextElement.getWhereSql () + ") AND ";
            }

        }
        // Contrast, imaging, citation, date and experiment criteria name columns of e directly
        // (such as e.CONTRASTS.AS_GROUP or e.IMAGING.MODALITY), so they add only a WHERE clause
        // and no FROM entry.
        if (this.contrastElement != null)
        {
            ws = ws + "(" + contrastElement.getWhereSql () + ") AND ";
        }
        // Paradigm class and behavioral domain criteria both follow the single-field NOT rule used
        // for authors.
        if (this.paradigmElement != null)
        {

            if (paradigmElement.fieldName.size () != 1
                    && paradigmElement.containsNot)
            {
                notTs = paradigmElement.getTableSql ();
                notTs2 = paradigmElement.getNotTableSql ();
                notWs = paradigmElement.getWhereSql ();
                notNs = paradigmElement.getNotSql ();

                notV.add (notTs);
                notV.add (notTs2);
                notV.add (notWs);
                notV.add (notNs);
            }
            else
            {

                ts = ts + paradigmElement.getTableSql () + ", ";
                ws = ws + "(" + paradigmElement.getWhereSql () + ") AND ";
            }

        }
        if (this.behaviorElement != null)
        {

            if (behaviorElement.fieldName.size () != 1
                    && behaviorElement.containsNot)
            {
                notTs = behaviorElement.getTableSql ();
                notTs2 = behaviorElement.getNotTableSql ();
                notWs = behaviorElement.getWhereSql ();
                notNs = behaviorElement.getNotSql ();

                notV.add (notTs);
                notV.add (notTs2);
                notV.add (notWs);
                notV.add (notNs);
            }
            else
            {

                ts = ts + behaviorElement.getTableSql () + ", ";
                ws = ws + "(" + behaviorElement.getWhereSql () + ") AND ";
            }

        }
        // Imaging may carry a NOT flag from its builder, but it always goes into the main WHERE
        // clause and never into notV.
        if (this.imagingElement != null)
        {
            ws = ws + "(" + imagingElement.getWhereSql () + ") AND ";
        }
        // The check uses citationFieldName rather than citationElement. Field names are added only
        // in the journal, lab, ID and Medline sections, and those sections also create
        // citationElement, so the element is non-null here.
        if (this.citationFieldName.size () > 0)
        {
            ws = ws + "(" + citationElement.getWhereSql () + ") AND ";

        }
        if (this.dateElement != null)
        {
            ws = ws + "(" + dateElement.getWhereSql () + ") AND ";
        }
        // Age and size bring their own subject-collection table SQL as well as a where clause,
        // apart from the s0 join used by subjectElement.
        if (this.ageElement != null)
        {
            ts = ts + this.ageElement.getTableSql () + ", ";
            ws = ws + "(" + this.ageElement.getWhereSql () + ") AND ";
        }
        if (this.sizeElement != null)
        {
            ts = ts + this.sizeElement.getTableSql () + ", ";
            ws = ws + "(" + this.sizeElement.getWhereSql () + ") AND ";
        }
        if (this.experimentElement != null)
        {
            ws = ws + "(" + experimentElement.getWhereSql () + ") AND ";
        }
        // Coordinate criteria are rendered by makeRoiSql and need the location collection in the
        // FROM list.
        if (this.roiElement != null)
        {
            ts = ts + roiElement.getTableSql () + ", ";
            ws = ws + "(" + roiElement.getWhereSql () + ") AND ";
        }
        // Label criteria were built with field name lbl0.TD_LABEL, so the location collection is
        // joined again under the alias lbl0.
        if (this.labelElement != null)
        {
            ts = ts + "table(E.LOCATION_COLUMN) lbl0, ";
            ws = ws + "(" + labelElement.getWhereSql () + ") AND ";
        }



        // Every FROM entry ended in ", "; dropping two characters removes the final separator, so
        // "a, b, " becomes "a, b".
        if (!ts.equals ("") && ts.length () > 2)
        {
            ts = ts.substring (0, ts.length () - 2);
        }

        // Every WHERE clause ended in ") AND "; cutting four characters removes "AND " and leaves
        // a trailing space, so "(x) AND (y) AND " becomes "(x) AND (y) ".
        if (!ws.equals ("") && ws.length () > 4)
        {
            ws = ws.substring (0, ws.length () - 4);
        }
        // With no extra tables the query is common plus the WHERE; with tables it is common, a
        // comma and the FROM list, then the WHERE. With no WHERE at all, no main query is
        // produced.
        if (ts.equals (""))
        {
            if (ws.equals (""))
            {
                s = "";
            }
            else
            {
                s = common + " where " + ws;
            }
        }
        else
        {
            // This case arises, for example, when the only condition element was routed to notV.
            // ts still holds the condition join but ws is empty, so the main query is dropped and
            // only NOT subqueries follow.
            if (ws.equals (""))
            {
                s = "";
            }
            else
            {
                s = common + ", " + ts + " where " + ws;


            }


        }

        // Each NOT tuple becomes its own query combined by INTERSECT, so a result row must satisfy
        // the main query and every negated element.
        if (this.notV.size () > 0)
        {

            // INTERSECT is placed before the first subquery only when a main query exists;
            // otherwise the subqueries stand alone.
            if (!s.equals (""))
            {
                s = s + " INTERSECT ";

            }

            String tmpTs = "";
            String tmpNotTs = "";
            String tmpWs = "";
            String tmpNs = "";

            // Four entries are read per pass and then 3 is added to i, so together with i++ the
            // index steps by four. The bound size()-3 keeps the last read in range. Example: eight
            // entries give passes at i = 0 and i = 4.
            for (int i = 0; i < notV.size () - 3; i++)
            {

                tmpTs = (String) notV.get (i);
                tmpNotTs = (String) notV.get (i + 1);
                tmpWs = (String) notV.get (i + 2);
                tmpNs = (String) notV.get (i + 3);
                i = i + 3;


                // Keeps rows whose rowid matches the element's positive terms through its table
                // SQL and where SQL. It then removes rows whose rowid matches the negated terms
                // through the NOT table SQL and NOT SQL.
                s = s + common + " where rowid in (" + notCommon + ", " + tmpTs
                        + " where " + tmpWs + ") and e.rowid not in ("
                        + notCommon + ", " + tmpNotTs + " where " + tmpNs + ")";
                // Every subquery is followed by " INTERSECT ", and after the loop the last 11
                // characters, exactly that separator, are cut off.
                s = s + " INTERSECT ";
            }

            //Chop off the last intersect word;
            s = s.substring (0, s.length () - 11);
        }


        // Returns the empty string when neither a main query nor any NOT subquery was made.
        return s;

    }

    /**
     * Returns the text cached at construction; nothing is rebuilt here.
     */
    String getSql ()
    {
        return sql;

    }

    /**
     * Builds the author and keyword nested-table elements, the merged column-level citation
     * element and the publishing-date range element, and has each render its SQL once its lists
     * are complete.
     */
    private void buildReferenceSql (ReferenceStatement r)
    {

        String s = "";

        // citationElement exists only when journal, lab, ID or Medline terms or a date are given;
        // its fields are filled at the end of this method.
        if (r.is_bmapid_empty ()
                && r.is_journ_empty ()
                && r.is_labs_empty ()
                && r.is_medline_empty ()
                && r.Date == null)
        {
            citationElement = null;
        }
        else
        {
            citationElement = new SqlElement ();
            citationElement.setTblPrefix ("c");
        }
        // Authors are matched as NAME values in the author collection under prefix a; each
        // non-operator entry becomes one NAME field with a quoted criterion.
        if (!r.is_auth_empty ())
        {
            authorElement = new SqlElement ();
            authorElement
                    .setTblName ("TABLE(e.CITATION_INFO.AUTHOR_COLUMN)");
            authorElement.setTblPrefix ("a");

            // containsNot matches only the exact strings NOT, AND NOT and OR NOT, so the flag
            // depends on operator entries, not on values.
            if (containsNot (r.Authors))
            {
                authorElement.setContainsNot ();
            }


            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();


            // The logic list starts with AND unless the first entry contains NOT, as a leading NOT
            // operator does. Example: [Smith, OR, Jones] gives logic [AND, OR], fields [NAME,
            // NAME] and criteria ['Smith', 'Jones'].
            if (((String) r.Authors.get (0)).indexOf ("NOT") == -1)
            {
                tmpLogic.add ("AND");
            }
            // Entries alternate between values and operator words; operators go to the logic list
            // and values to the parallel field and criteria lists, keeping one field per
            // criterion.
            for (int i = 0; i < r.Authors.size (); i++)
            {
                String tmpS = (String) r.Authors.get (i);
                if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    tmpLogic.add (tmpS);

                }
                else
                {
                    tmpFieldName.add ("NAME");
                    tmpCriteria.add (createVarChar2 (tmpS));
                }

            }
            authorElement.setCriteria (tmpCriteria);
            authorElement.setLogic (tmpLogic);
            authorElement.setFieldName (tmpFieldName);

        }
        // Journals, labs, IDs and Medline numbers write to the shared citation vectors. The
        // leading AND of each section joins it to the sections before it, and all of them render
        // as one citation clause.
        if (!r.is_journ_empty ())
        {
            if (((String) r.Journals.get (0)).indexOf ("NOT") == -1)
            {
                citationLogic.add ("AND");
            }
            for (int i = 0; i < r.Journals.size (); i++)
            {
                String tmpS = (String) r.Journals.get (i);
                if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    citationLogic.add (tmpS);
                }
                else
                {
                    citationFieldName.add ("e.CITATION_INFO.JOURNAL");
                    citationCriteria.add (createVarChar2 (tmpS));
                }

            }
        }
        // Keywords follow the author pattern, with field WORD in the keyword collection under
        // prefix k.
        if (!r.is_keyw_empty ())
        {
            keywordElement = new SqlElement ();
            keywordElement.setTblName ("TABLE(e.CITATION_INFO.KEYWORD_COLUMN)");
            keywordElement.setTblPrefix ("k");

            if (containsNot (r.Keywords))
            {
                keywordElement.setContainsNot ();
            }
            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            if (((String) r.Keywords.get (0)).indexOf ("NOT") == -1)
            {
                tmpLogic.add ("AND");
            }
            for (int i = 0; i < r.Keywords.size (); i++)
            {
                String tmpS = (String) r.Keywords.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    tmpLogic.add (tmpS);

                }
                else
                {
                    tmpFieldName.add ("WORD");
                    tmpCriteria.add (createVarChar2 (tmpS));
                }

            }
            keywordElement.setCriteria (tmpCriteria);
            keywordElement.setLogic (tmpLogic);
            keywordElement.setFieldName (tmpFieldName);

        }
        // Lab terms match e.CITATION_INFO.INSTITUTION.
        if (!r.is_labs_empty ())
        {
            if (((String) r.Labs.get (0)).indexOf ("NOT") == -1)
            {
                citationLogic.add ("AND");
            }
            for (int i = 0; i < r.Labs.size (); i++)
            {
                String tmpS = (String) r.Labs.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    citationLogic.add (tmpS);
                }
                else
                {
                    citationFieldName.add ("e.CITATION_INFO.INSTITUTION");
                    citationCriteria.add (createVarChar2 (tmpS));
                }
            }
        }
        // ID terms match e.CITATION_INFO.ID.
        if (!r.is_bmapid_empty ())
        {
            if (((String) r.BmapID.get (0)).indexOf ("NOT") == -1)
            {
                citationLogic.add ("AND");
            }
            for (int i = 0; i < r.BmapID.size (); i++)
            {
                String tmpS = (String) r.BmapID.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT") || tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    citationLogic.add (tmpS);
                }
                else
                {
                    citationFieldName.add ("e.CITATION_INFO.ID");
                    citationCriteria.add (createVarChar2 (tmpS));
                }
            }
        }
        // Medline terms match e.CITATION_INFO.MEDLINE.
        if (!r.is_medline_empty ())
        {
            if (((String) r.Medline.get (0)).indexOf ("NOT") == -1)
            {
                citationLogic.add ("AND");
            }
            for (int i = 0; i < r.Medline.size (); i++)
            {
                String tmpS = (String) r.Medline.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT") || tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    citationLogic.add (tmpS);

                }
                else
                {
                    citationFieldName.add ("e.CITATION_INFO.MEDLINE");
                    citationCriteria.add (createVarChar2 (tmpS));
                }
            }
        }
        // A date range needs both a date object and a beginning month; the end month and year are
        // passed to createDate without a check.
        if (r.Date != null && r.Date.beg_month != null)
        {
            dateElement = new SqlElement ();
            dateElement.setTblName ("e.CITATION_INFO.PUBLISHING_DATE");
            dateElement.setTblPrefix ("pd");

            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            // Two AND entries with two criteria, start then end, on the same column; makeRangeSql
            // receives them in that order.
            tmpLogic.add ("AND");
            String startDate = createDate (r.Date.beg_month, r.Date.beg_year);
            String endDate = createDate (r.Date.end_month, r.Date.end_year);


            tmpFieldName.add ("e.CITATION_INFO.PUBLISHING_DATE");
            tmpCriteria.add (startDate);
            tmpLogic.add ("AND");
            tmpFieldName.add ("e.CITATION_INFO.PUBLISHING_DATE");
            tmpCriteria.add (endDate);

            dateElement.setCriteria (tmpCriteria);
            dateElement.setLogic (tmpLogic);
            dateElement.setFieldName (tmpFieldName);

        }

        // Rendering waits until all sections are done because the citation vectors are only
        // complete after the Medline section.
        if (authorElement != null)
        {
            authorElement.makeNestedTablesql ();
        }
        if (keywordElement != null)
        {
            keywordElement.makeNestedTablesql ();
        }
        if (this.citationFieldName.size () > 0)
        {
            citationElement.setFieldName (this.citationFieldName);
            citationElement.setCriteria (this.citationCriteria);
            citationElement.setLogic (this.citationLogic);
            citationElement.makeRegularSql ();
        }
        if (dateElement != null)
        {
            dateElement.makeRangeSql ();

        }

    }

    /**
     * Builds the stimulus, response, instruction and external-variable elements from the condition
     * lists, then renders each; their table names refer to alias c, which buildSqlString joins.
     */
    private void buildConditionSql (ConditionStatement c)
    {

        String s = this.common;
        String where = "";

        // add all the subelements

        if (!c.is_stim_empty ())
        {
            // Stimulus lists mix Stimulus objects with operator strings, unlike the plain string
            // lists elsewhere.
            stimulusElement = new SqlElement ();
            stimulusElement.setTblName ("TABLE(c.STIMULI_COLUMN)");
            stimulusElement.setTblPrefix ("s");

            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            // A leading AND is added only when the list opens with an object rather than an
            // operator.
            if (c.Stimulus.get (0) instanceof Stimulus)
            {
                tmpLogic.add ("AND");
            }

            for (int i = 0; i < c.Stimulus.size (); i++)
            {
                Object tmpSt = c.Stimulus.get (i);
                String tmpS = "";
                String tmpS2 = "";
                // Each Stimulus adds a MODALITY and a TYPE field joined by AND. Example: [st1, OR,
                // st2] gives fields [MODALITY, TYPE, MODALITY, TYPE] and logic [AND, AND, OR,
                // AND].
                if (tmpSt instanceof Stimulus)
                {
                    Stimulus tmpStimulus = (Stimulus) tmpSt;
                    tmpS = tmpStimulus.Stimulus_modality;
                    tmpS2 = tmpStimulus.Stimulus_type;

                    tmpFieldName.add ("MODALITY");
                    tmpCriteria.add (createVarChar2 (tmpS));
                    tmpLogic.add ("AND");
                    tmpFieldName.add ("TYPE");
                    tmpCriteria.add (createVarChar2 (tmpS2));
                }
                else
                {
                    tmpS = (String) tmpSt;
                    // The NOT flag is set here instead of through containsNot, which casts every
                    // entry to String and would fail on Stimulus objects.
                    if (tmpS.equals ("NOT") || tmpS.equals ("AND NOT") || tmpS.equals ("OR NOT"))
                    {
                        stimulusElement.setContainsNot ();
                    }
                    tmpLogic.add (tmpS);
                }


            }
            stimulusElement.setCriteria (tmpCriteria);
            stimulusElement.setLogic (tmpLogic);
            stimulusElement.setFieldName (tmpFieldName);

        }

        // Response handling mirrors stimulus: each Effect supplies effect as MODALITY and
        // Responce_type as TYPE, under prefix r.
        if (!c.is_resp_empty ())
        {
            responseElement = new SqlElement ();
            responseElement.setTblName ("TABLE(c.RESPONSE_COLUMN)");
            responseElement.setTblPrefix ("r");

            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            // A leading AND is added only when the first entry is an Effect object.
            if (c.Response.get (0) instanceof Effect)
            {
                tmpLogic.add ("AND");
            }

            for (int i = 0; i < c.Response.size (); i++)
            {
                Object tmpSt = c.Response.get (i);
                String tmpS = "";
                String tmpS2 = "";
                if (tmpSt instanceof Effect)
                {
                    Effect tmpEffect = (Effect) tmpSt;
                    tmpS = tmpEffect.effect;
                    tmpS2 = tmpEffect.Responce_type;

                    tmpFieldName.add ("MODALITY");
                    tmpCriteria.add (createVarChar2 (tmpS));
                    tmpLogic.add ("AND");
                    tmpFieldName.add ("TYPE");
                    tmpCriteria.add (createVarChar2 (tmpS2));
                }
                else
                {
                    tmpS = (String) tmpSt;
                    if (tmpS.equals ("NOT") || tmpS.equals ("AND NOT") || tmpS.equals ("OR NOT"))
                    {
                        responseElement.setContainsNot ();
                    }
                    tmpLogic.add (tmpS);

                }


            }
            responseElement.setCriteria (tmpCriteria);
            responseElement.setLogic (tmpLogic);
            responseElement.setFieldName (tmpFieldName);


        }
        // Both branches set the same instruction table name; only the NOT flag differs.
        if (!c.is_inst_empty ())
        {
            instructionElement = new SqlElement ();
            instructionElement.setTblPrefix ("i");

            if (containsNot (c.Instruction))
            {
                instructionElement.setContainsNot ();
                instructionElement.setTblName ("TABLE(c.INSTRUCTION_COLUMN)");
            }
            else
            {
                instructionElement.setTblName ("TABLE(c.INSTRUCTION_COLUMN)");
            }

            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            // Same leading-AND and value/operator split as the author list, with field
            // INSTRUCTION.
            if (((String) c.Instruction.get (0)).indexOf ("NOT") == -1)
            {
                tmpLogic.add ("AND");
            }
            for (int i = 0; i < c.Instruction.size (); i++)
            {
                String tmpS = (String) c.Instruction.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    tmpLogic.add (tmpS);

                }
                else
                {
                    tmpFieldName.add ("INSTRUCTION");
                    tmpCriteria.add (createVarChar2 (tmpS));
                }

            }
            instructionElement.setCriteria (tmpCriteria);
            instructionElement.setLogic (tmpLogic);
            instructionElement.setFieldName (tmpFieldName);


        }
        // External variables are matched as NAME in the external-variable collection under prefix
        // ex.
        if (!c.is_extern_empty ())
        {
            externalElement = new SqlElement ();
            externalElement.setTblPrefix ("ex");

            if (containsNot (c.External))
            {
                externalElement.setContainsNot ();
                externalElement
                        .setTblName ("TABLE(c.EXTERNAL_VARIABLE_COLUMN)");
            }
            else
            {
                externalElement
                        .setTblName ("TABLE(c.EXTERNAL_VARIABLE_COLUMN)");
            }

            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            if (((String) c.External.get (0)).indexOf ("NOT") == -1)
            {
                tmpLogic.add ("AND");
            }
            for (int i = 0; i < c.External.size (); i++)
            {
                String tmpS = (String) c.External.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    tmpLogic.add (tmpS);

                }
                else
                {
                    tmpFieldName.add ("NAME");
                    tmpCriteria.add (createVarChar2 (tmpS));
                }

            }
            externalElement.setCriteria (tmpCriteria);
            externalElement.setLogic (tmpLogic);
            externalElement.setFieldName (tmpFieldName);
        }

        // Stimulus and response use makeCondition because their entries come in MODALITY/TYPE
        // pairs; instruction and external use makeNestedTablesql like authors.
        if (this.stimulusElement != null)
        {
            stimulusElement.makeCondition ();
        }
        if (this.responseElement != null)
        {
            responseElement.makeCondition ();
        }
        if (this.instructionElement != null)
        {
            instructionElement.makeNestedTablesql ();
        }
        if (this.externalElement != null)
        {
            externalElement.makeNestedTablesql ();
        }


    }

    /**
     * Builds one subject element from the diagnosis, gender, handedness, language and ICD lists,
     * plus separate age and size range elements, and renders them.
     */
    private void buildSubjectSql (PopulationStatement p)
    {

        String s = "";

        if (p.is_all_empty ())
        {
        }
        else
        {
            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            // subjectElement is created only if one of the five term lists has entries; age and
            // size alone do not create it.
            if (!p.is_diagn_empty ()
                    || !p.is_Gender_empty ()
                    || !p.is_hand_empty ()
                    || !p.is_lang_empty ()
                    || !p.is_ICD_empty ())
            {
                subjectElement = new SqlElement ();
                subjectElement.setTblName ("TABLE(e.SUBJECT_COLUMN)");
                subjectElement.setTblPrefix ("sub");
            }



            // All five lists append to the same local vectors, each with its own leading AND.
            // Field names carry the s0. prefix that buildSqlString uses for the subject join.
            if (!p.is_diagn_empty ())
            {
                if (((String) p.Diagnosis.get (0)).indexOf ("NOT") == -1)
                {
                    tmpLogic.add ("AND");
                }
                for (int i = 0; i < p.Diagnosis.size (); i++)
                {
                    String tmpS = (String) p.Diagnosis.get (i);
                    if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                    {
                        tmpLogic.add (tmpS);

                    }
                    else
                    {
                        tmpFieldName.add ("s0.DIAGNOSIS");
                        tmpCriteria.add (createVarChar2 (tmpS));
                    }

                }

            }
            if (!p.is_Gender_empty ())
            {

                if (((String) p.Gender.get (0)).indexOf ("NOT") == -1)
                {
                    tmpLogic.add ("AND");
                }
                for (int i = 0; i < p.Gender.size (); i++)
                {
                    String tmpS = (String) p.Gender.get (i);
                     if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                    {
                        tmpLogic.add (tmpS);
                    }
                    else
                    {
                        tmpFieldName.add ("s0.GENDER");
                        tmpCriteria.add (createVarChar2 (tmpS));
                    }

                }
            }
            if (!p.is_hand_empty ())
            {

                if (((String) p.Handidness.get (0)).indexOf ("NOT") == -1)
                {
                    tmpLogic.add ("AND");
                }
                for (int i = 0; i < p.Handidness.size (); i++)
                {
                    String tmpS = (String) p.Handidness.get (i);
                     if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                    {
                        tmpLogic.add (tmpS);
                    }
                    else
                    {
                        tmpFieldName.add ("s0.HANDEDNESS");
                        tmpCriteria.add (createVarChar2 (tmpS));
                    }
                }


            }
            if(!p.is_lang_empty())
            {
                
                if (((String) p.Language.get (0)).indexOf ("NOT") == -1)
                {
                    tmpLogic.add ("AND");
                }
                for (int i = 0; i < p.Language.size(); i++)
                {
                    String tmpS = (String) p.Language.get(i);
                    if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                    {
                        tmpLogic.add (tmpS);
                    }
                    else
                    {
                        tmpFieldName.add ("s0.NATIVE_LANGUAGE");
                        tmpCriteria.add (createVarChar2 (tmpS));
                    }
                }
                
                
            }
            if (!p.is_ICD_empty ())
            {
                if (((String) p.ICD.get (0)).indexOf ("NOT") == -1)
                {
                    tmpLogic.add ("AND");
                }
                for (int i = 0; i < p.ICD.size (); i++)
                {
                    String tmpS = (String) p.ICD.get (i);
                     if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                    {
                        tmpLogic.add (tmpS);
                    }
                    else
                    {
                        tmpFieldName.add ("s0.ICD_CODE");
                        tmpCriteria.add (createVarChar2 (tmpS));
                    }
                }


            }
            // The lists are handed to subjectElement before the locals are pointed at new vectors
            // for age and size below.
            if (this.subjectElement != null)
            {
                subjectElement.setCriteria (tmpCriteria);
                subjectElement.setLogic (tmpLogic);
                subjectElement.setFieldName (tmpFieldName);
            }
            // Age becomes two criteria, the minimum against MIN_AGE and the maximum against
            // MAX_AGE. Example: min 20, max 40 give criteria [20, 40] and logic [AND, AND].
            if (!p.is_age_empty ())
            {
                ageElement = new SqlElement ();
                ageElement.setTblName ("table(e.SUBJECT_COLUMN) ");
                ageElement.setTblPrefix ("age");


                tmpCriteria = new Vector ();
                tmpLogic = new Vector ();
                tmpFieldName = new Vector ();

                tmpLogic.add ("AND");
                String startAge = Integer.toString (p.Age.min);
                String endAge = Integer.toString (p.Age.max);


                tmpFieldName.add ("MIN_AGE");
                tmpCriteria.add (startAge);
                tmpLogic.add ("AND");
                tmpFieldName.add ("MAX_AGE");
                tmpCriteria.add (endAge);

                ageElement.setCriteria (tmpCriteria);
                ageElement.setLogic (tmpLogic);
                ageElement.setFieldName (tmpFieldName);
            }
            // Size uses the TOTAL column for both bounds, minimum first and maximum second, with
            // the same two-AND logic.
            if (!p.is_size_empty ())
            {
                sizeElement = new SqlElement ();
                sizeElement.setTblName ("table(e.SUBJECT_COLUMN) ");
                sizeElement.setTblPrefix ("size");
                tmpCriteria = new Vector ();
                tmpLogic = new Vector ();
                tmpFieldName = new Vector ();

                tmpLogic.add ("AND");
                String startTot = Integer.toString (p.Size.min);
                String endTot = Integer.toString (p.Size.max);


                tmpFieldName.add ("TOTAL");
                tmpCriteria.add (startTot);
                tmpLogic.add ("AND");
                tmpFieldName.add ("TOTAL");
                tmpCriteria.add (endTot);

                sizeElement.setCriteria (tmpCriteria);
                sizeElement.setLogic (tmpLogic);
                sizeElement.setFieldName (tmpFieldName);

            }
            // Subject terms render as plain column comparisons; size and age render as ranges from
            // their two criteria.
            if (this.subjectElement != null)
            {
                subjectElement.makeRegularSql ();
            }
            if (this.sizeElement != null)
            {
                sizeElement.makeRangeSql ();
            }
            if (this.ageElement != null)
            {
                ageElement.makeRangeSql ();
            }



        }

    }

    /**
     * Builds context, contrast, paradigm, behavior, imaging and activation/control elements from
     * the experiment statement and renders each; each empty section leaves its element null.
     */
    private void buildExperimentSql (ExperimentStatement e)
    {

        String s = "";


        if (e.isContextEmpty ())
        {
        }
        else
        {
            // Context terms are matched as NAME in the context collection under prefix ctx, with
            // the usual leading AND unless the list opens with a NOT operator.
            contextElement = new SqlElement ();
            contextElement.setTblName ("TABLE(e.CONTEXT_COLUMN)");
            contextElement.setTblPrefix ("ctx");

            if (this.containsNot (e.Context))
            {
                contextElement.setContainsNot ();
            }
            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            if (((String) e.Context.get (0)).indexOf ("NOT") == -1)
            {
                tmpLogic.add ("AND");
            }
            for (int i = 0; i < e.Context.size (); i++)
            {
                String tmpS = (String) e.Context.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    tmpLogic.add (tmpS);

                }
                else
                {
                    tmpFieldName.add ("NAME");
                    tmpCriteria.add (createVarChar2 (tmpS));
                }

            }
            contextElement.setCriteria (tmpCriteria);
            contextElement.setLogic (tmpLogic);
            contextElement.setFieldName (tmpFieldName);

        }


        if (e.isContrastEmpty ())
        {
        }
        else
        {

            // Contrast criteria compare flag columns of e.CONTRASTS to 'Y', one column per
            // selected contrast.
            contrastElement = new SqlElement ();
            contrastElement.setTblName ("e.CONTRASTS");
            contrastElement.setTblPrefix ("a");

            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            // The column order follows the fixed order of the checks in buildContrast, not the
            // order in which flags were set.
            Vector contrasts = buildContrast (e);

            // The logic list gets a leading AND plus one AND per contrast. Example: stimulus
            // modality and group selected give fields [e.CONTRASTS.STIMULUS_MODALITY,
            // e.CONTRASTS.AS_GROUP], criteria ['Y', 'Y'] and logic [AND, AND, AND].
            tmpLogic.add ("AND");
            for (int i = 0; i < contrasts.size (); i++)
            {
                String tmpS = (String) contrasts.get (i);

                tmpFieldName.add ("e.CONTRASTS." + tmpS);
                tmpCriteria.add (createVarChar2 ("Y"));
                tmpLogic.add ("AND");

            }
            contrastElement.setCriteria (tmpCriteria);
            contrastElement.setLogic (tmpLogic);
            contrastElement.setFieldName (tmpFieldName);

        }

        if (e.isParadigmEmpty ())
        {
        }
        else
        {
            // Paradigm classes are matched as NAME in the paradigm class collection under prefix
            // pc.
            paradigmElement = new SqlElement ();
            paradigmElement.setTblName ("TABLE(e.PARADIGM_CLASS_COLUMN)");
            paradigmElement.setTblPrefix ("pc");


            if (this.containsNot (e.Class))
            {
                paradigmElement.setContainsNot ();
            }
            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            if (((String) e.Class.get (0)).indexOf ("NOT") == -1)
            {
                tmpLogic.add ("AND");
            }
            for (int i = 0; i < e.Class.size (); i++)
            {
                String tmpS = (String) e.Class.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    tmpLogic.add (tmpS);

                }
                else
                {
                    tmpFieldName.add ("NAME");
                    tmpCriteria.add (createVarChar2 (tmpS));
                }


            }
            paradigmElement.setCriteria (tmpCriteria);
            paradigmElement.setLogic (tmpLogic);
            paradigmElement.setFieldName (tmpFieldName);

        }

        if (e.isBehaviorEmpty ())
        {

        }
        else
        {

            // Behavioral domains are matched as NAME in the behavioral domain collection under
            // prefix bd.
            behaviorElement = new SqlElement ();
            behaviorElement
                    .setTblName ("TABLE(e.BEHAVIORAL_DOMAIN_COLUMN)");
            behaviorElement.setTblPrefix ("bd");

            if (this.containsNot (e.Domain))
            {
                behaviorElement.setContainsNot ();
            }

            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            if (((String) e.Domain.get (0)).indexOf ("NOT") == -1)
            {
                tmpLogic.add ("AND");
            }
            for (int i = 0; i < e.Domain.size (); i++)
            {
                String tmpS = (String) e.Domain.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    tmpLogic.add (tmpS);

                }
                else
                {
                    tmpFieldName.add ("NAME");
                    tmpCriteria.add (createVarChar2 (tmpS));
                }
            }
            behaviorElement.setCriteria (tmpCriteria);
            behaviorElement.setLogic (tmpLogic);
            behaviorElement.setFieldName (tmpFieldName);

        }

        if (e.isModalityEmpty ())
        {
        }
        else
        {
            // Imaging modalities are matched on column e.IMAGING.MODALITY and rendered with
            // makeRegularSql, so they go into the main WHERE clause.
            imagingElement = new SqlElement ();
            imagingElement.setTblName ("TABLE(e.IMAGING)");
            imagingElement.setTblPrefix ("im");

            if (this.containsNot (e.Imaging))
            {
                imagingElement.setContainsNot ();
            }

            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            if (((String) e.Imaging.get (0)).indexOf ("NOT") == -1)
            {
                tmpLogic.add ("AND");
            }
            for (int i = 0; i < e.Imaging.size (); i++)
            {
                String tmpS = (String) e.Imaging.get (i);
                 if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    tmpLogic.add (tmpS);

                }
                else
                {
                    tmpFieldName.add ("e.IMAGING.MODALITY");
                    tmpCriteria.add (createVarChar2 (tmpS));
                }

            }

            imagingElement.setCriteria (tmpCriteria);
            imagingElement.setLogic (tmpLogic);
            imagingElement.setFieldName (tmpFieldName);

        }


        // Activation and low-level control are each compared only if their include flag is set, so
        // one of them can be tested without the other.
        if (e.includeActivation || e.includeControl)
        {

            experimentElement = new SqlElement ();

            // The instance vectors are replaced rather than appended to, so only this call's flags
            // are used.
            this.experimentCriteria = new Vector ();
            this.experimentLogic = new Vector ();
            this.experimentFieldName = new Vector ();

            experimentLogic.add ("AND");



            // A set flag compares the column to 'Y', a cleared one to 'N'. Example: activation
            // included and false gives e.ACTIVATIONS = 'N'.
            if (e.includeActivation)
            {
                experimentLogic.add ("AND");
                experimentFieldName.add ("e.ACTIVATIONS");

                if (e.activation)
                {
                    experimentCriteria.add (createVarChar2 ("Y"));

                }
                else
                {
                    experimentCriteria.add (createVarChar2 ("N"));
                }
            }
            if (e.includeControl)
            {
                experimentLogic.add ("AND");
                experimentFieldName.add ("e.LOW_LEVEL_CONTROL");
                if (e.lowLevelControl)
                {
                    experimentCriteria.add (createVarChar2 ("Y"));
                }
                else
                {
                    experimentCriteria.add (createVarChar2 ("N"));
                }
            }


            experimentElement.setCriteria (experimentCriteria);
            experimentElement.setLogic (experimentLogic);
            experimentElement.setFieldName (experimentFieldName);

        }


        // the actual formatting would be here

        if (this.contextElement != null)
        {
            // Context, paradigm and behavior use collection joins; contrast, imaging and
            // experiment flags are plain column tests.
            contextElement.makeNestedTablesql ();
        }
        if (this.contrastElement != null)
        {
            contrastElement.makeRegularSql ();
        }
        if (this.paradigmElement != null)
        {
            paradigmElement.makeNestedTablesql ();
        }
        if (this.behaviorElement != null)
        {
            behaviorElement.makeNestedTablesql ();
        }
        if (this.imagingElement != null)
        {
            imagingElement.makeRegularSql ();
        }
        if (this.experimentElement != null)
        {
            experimentElement.makeRegularSql ();
        }

    }

    /**
     * Builds the coordinate element from stored RoiInfo boxes and the label element from stored
     * label terms, then renders both.
     */
    private void buildRoiSql (RegionStatement r)
    {
        String s = "";

        if (r.isRoiEmpty ())
        {

        }
        else
        {
            roiElement = new SqlElement ();
            roiElement.setTblName ("TABLE(e.LOCATION_COLUMN)");
            roiElement.setTblPrefix ("l");

            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            // Each box adds six criteria, x1, x2, y1, y2, z1 and z2, each followed by AND, so n
            // boxes give 6n fields and 6n + 1 logic entries for makeRoiSql to read in pairs.
            tmpLogic.add ("AND");
            Vector v = r.getRoiStorage ();
            for (int i = 0; i < v.size (); i++)
            {
                RoiInfo tmpS = (RoiInfo) v.get (i);

                tmpFieldName.add ("X_COORDINATE");
                tmpCriteria.add (Integer.toString (tmpS.x1));
                tmpLogic.add ("AND");
                tmpFieldName.add ("X_COORDINATE");
                tmpCriteria.add (Integer.toString (tmpS.x2));
                tmpLogic.add ("AND");

                tmpFieldName.add ("Y_COORDINATE");
                tmpCriteria.add (Integer.toString (tmpS.y1));
                tmpLogic.add ("AND");
                tmpFieldName.add ("Y_COORDINATE");
                tmpCriteria.add (Integer.toString (tmpS.y2));
                tmpLogic.add ("AND");

                tmpFieldName.add ("Z_COORDINATE");
                tmpCriteria.add (Integer.toString (tmpS.z1));
                tmpLogic.add ("AND");
                tmpFieldName.add ("Z_COORDINATE");
                tmpCriteria.add (Integer.toString (tmpS.z2));
                tmpLogic.add ("AND");

            }
            roiElement.setCriteria (tmpCriteria);
            roiElement.setLogic (tmpLogic);
            roiElement.setFieldName (tmpFieldName);

        }




        if (r.isLabelEmpty ())
        {
        }
        else
        {
            // Labels live in the same location collection as coordinates but use prefix lbl and
            // field lbl0.TD_LABEL to match the lbl0 join in buildSqlString.
            labelElement = new SqlElement ();
            labelElement.setTblName ("TABLE(e.LOCATION_COLUMN)");
            labelElement.setTblPrefix ("lbl");



            Vector tmpCriteria = new Vector ();
            Vector tmpLogic = new Vector ();
            Vector tmpFieldName = new Vector ();

            // Unlike the other term lists, the leading AND is added even when the first entry is
            // an operator.
            tmpLogic.add ("AND");
            Vector l = r.getLabelStorage ();
            for (int i = 0; i < l.size (); i++)
            {
                String tmpS = (String) l.get (i);

                if (tmpS.equals ("AND") || tmpS.equals ("OR") || tmpS.equals ("NOT")|| tmpS.equals("AND NOT") || tmpS.equals("OR NOT"))
                {
                    tmpLogic.add (tmpS);

                }
                else
                {
                    tmpFieldName.add ("lbl0.TD_LABEL");
                    tmpCriteria.add (createVarChar2 (tmpS));
                }

            }
            labelElement.setCriteria (tmpCriteria);
            labelElement.setLogic (tmpLogic);
            labelElement.setFieldName (tmpFieldName);

        }

        // Coordinates go through makeRoiSql, which reads the pairs of bounds; labels are plain
        // comparisons.
        if (this.roiElement != null)
        {
            roiElement.makeRoiSql ();
        }
        if (this.labelElement != null)
        {
            labelElement.makeRegularSql ();
        }

    }

    /**
     * Quotes a value as an SQL string literal with embedded apostrophes doubled, so O'Brien
     * becomes 'O''Brien'. A null input returns null, not a quoted word.
     */
    private String createVarChar2 (String s)
    {
        String sql = "'";
        if (s == null)
        {
            sql = null;
        }
        else
        {
            sql = sql + fixSingleQuotes (s);
            sql = sql + "'";
        }

        return sql;
    }

    /**
     * Returns null for null or empty input and the text unchanged otherwise, so the caller decides
     * how a missing number is handled.
     */
    private String createNumber (String n)
    {

        if (n == null || n.equals (""))
        {
            return null;
        }
        return n;
    }

    /**
     * Builds a TO_DATE call for the first day of the month, upper-casing the month to fit the MON
     * mask and doubling any apostrophes. A null month throws on toUpperCase.
     */
    private String createDate (String m, String y)
    {

        return "TO_DATE('01-" + fixSingleQuotes (m.toUpperCase ()) + "-" + fixSingleQuotes (y) + "','DD-MON-YYYY')";

    }

    /**
     * Doubles each apostrophe, so it's becomes it''s; null input gives the empty string.
     */
    private String fixSingleQuotes (String body)
    {

        /*
         * Fix Single quotes
         */
        StringBuffer buf = new StringBuffer ();

        if (body != null)
        {
            char[] c = new char[body.length ()];
            c = body.toCharArray ();
            for (int i = 0; i < body.length (); i++)
            {
                if (c[i] == '\'')
                {
                    buf.append ('\'');
                }
                buf.append (c[i]);
            }
        }

        return buf.toString ();

    }

    /**
     * Renders a value/operator list as collection joins. Each value at position i gets its own
     * join aliased ai, and only AND, OR and NOT count as operators. Example: [x, OR, y] on field
     * NAME gives "table(C) a0, table(C) a2 where a0.NAME = 'x'  OR a2.NAME = 'y' ".
     */
    private String buildNestedTableSql (String fieldName, String colName, Vector v, boolean isVarChar)
    {
        String s = "";
        String from = "";

        for (int i = 0; i < v.size (); i++)
        {
            String tmp = (String) v.get (i);
             if (tmp.equals ("AND") || tmp.equals ("OR") || tmp.equals ("NOT"))
            {
                s = s + " " + tmp + " ";

            }
            else
            {
                // The alias number is the list position, so operator positions leave gaps (a0,
                // a2); giving each value its own alias lets AND require several different
                // collection rows.
                from = from + "table(" + colName + ") a" + i + ", ";
                s = s + "a" + i + "." + fieldName + " = ";
                if (isVarChar)
                {
                    s = s + createVarChar2 (tmp) + " ";
                }
                else
                {
                    s = s + tmp + " ";
                }
            }


        }
        // The list must hold at least one value: with none, from is empty and this substring
        // throws StringIndexOutOfBoundsException.
        from = from.substring (0, from.length () - 2);

        return from + " where " + s;

    }

    /**
     * Same as buildNestedTableSql, but each value joins an outer collection as b and that row's
     * inner collection colName2 as ai.
     */
    private String buildNestedTableSubTableSql (String fieldName, String colName1, String colName2, Vector v, boolean isVarChar)
    {
        String s = "";
        String from = "";

        for (int i = 0; i < v.size (); i++)
        {
            String tmp = (String) v.get (i);
             if (tmp.equals ("AND") || tmp.equals ("OR") || tmp.equals ("NOT"))
            {
                s = s + " " + tmp + " ";

            }
            else
            {
                from = from + "table(" + colName1 + ") b, table(b." + colName2
                        + ") a" + i + ", ";
                s = s + "a" + i + "." + fieldName + " = ";
                if (isVarChar)
                {
                    s = s + createVarChar2 (tmp) + " ";
                }
                else
                {
                    s = s + tmp + " ";
                }
            }
        }
        from = from.substring (0, from.length () - 2);

        return from + " where " + s;


    }

    /**
     * True when any entry is exactly NOT, AND NOT or OR NOT; each entry is cast to String, so the
     * list must hold only strings.
     */
    private boolean containsNot (Vector v)
    {
        boolean isNot = false;
        for (int i = 0; i < v.size (); i++)
        {
            if (((String) v.get (i)).equals ("AND NOT") || ((String) v.get (i)).equals ("OR NOT")|| ((String) v.get (i)).equals ("NOT"))
            {
                isNot = true;
            }
        }
        return isNot;
    }

    /**
     * Splits the list into positive and negated parts and builds a query for rows matching the
     * positive terms but none of the negated ones. Example: [a, AND, b, NOT, c] gives positive [a,
     * AND, b] and negated [c]. The list must not be empty, and every AND, OR or NOT must be
     * followed by a value.
     */
    private String buildNestedTableNotSql (String fieldName, String colName, Vector v, boolean isVarChar)
    {
        String s = "<br>NOT List:<br>";
        String from = "<br>Reg List:<br>";
        String regSql = "(select distinct e.rowid from experiment_tbl e, ";
        String notSql = " and e.rowid NOT in (select distinct e.rowid from experiment_tbl e, ";

        // This local notV is separate from the field of the same name, which this method does not
        // change.
        Vector notV = new Vector ();
        Vector regV = new Vector ();

        String tmp = "";
        if (v.size () > 0)
        {
            tmp = (String) v.get (0);
        }
        // The first value counts as positive unless the list opens with NOT; later values join a
        // side only through the operator just before them.
        if (!tmp.equals ("NOT"))
        {
            regV.add ((String) v.get (0));
            from = from + (String) v.get (0);
        }

        for (int i = 0; i < v.size (); i++)
        {
            tmp = (String) v.get (i);
            if (tmp.equals ("NOT"))
            {
                notV.add ((String) v.get (i + 1));
                s = s + (String) v.get (i + 1) + "<br>";
            }
            else
            {
                if (tmp.equals ("AND") || tmp.equals ("OR"))
                {
                    regV.add (tmp);
                    regV.add ((String) v.get (i + 1));
                    from = from + (String) v.get (i + 1) + "<br>";
                }
            }
        }
        // Both sides are rendered with buildNestedTableSql, so each needs at least one value.
        regSql = regSql
                + buildNestedTableSql (fieldName, colName, regV, isVarChar)
                + ")";
        notSql = notSql
                + buildNestedTableSql (fieldName, colName, notV, isVarChar)
                + ")";

        // The result lists paper and experiment ids for rows in the positive row-id set and
        // outside the negated one.
        return "select distinct e.paper_id, e.experiment_id from experiment_tbl e where e.rowid in "
                + regSql + notSql;
    }

    /**
     * Same split as buildNestedTableNotSql, with both sides rendered through the two-level outer
     * and inner collection joins.
     */
    private String buildNestedTableSubTableNotSql (String fieldName, String colName1, String colName2, Vector v, boolean isVarChar)
    {
        String s = "<br>NOT List:<br>";
        String from = "<br>Reg List:<br>";
        String regSql = "(select distinct e.rowid from experiment_tbl e, ";
        String notSql = " and e.rowid NOT in (select distinct e.rowid from experiment_tbl e, ";

        Vector notV = new Vector ();
        Vector regV = new Vector ();


        String tmp = "";
        if (v.size () > 0)
        {
            tmp = (String) v.get (0);
        }
        if (!tmp.equals ("NOT"))
        {
            regV.add ((String) v.get (0));
            from = from + (String) v.get (0);
        }


        for (int i = 0; i < v.size (); i++)
        {
            tmp = (String) v.get (i);
            if (tmp.equals ("NOT"))
            {
                notV.add ((String) v.get (i + 1));
                s = s + (String) v.get (i + 1) + "<br>";
            }
            else
            {
                if (tmp.equals ("AND") || tmp.equals ("OR"))
                {
                    regV.add (tmp);
                    regV.add ((String) v.get (i + 1));
                    from = from + (String) v.get (i + 1) + "<br>";
                }
            }
        }
        regSql = regSql
                + buildNestedTableSubTableSql (fieldName, colName1, colName2,
                                               regV, isVarChar)
                + ")";
        notSql = notSql
                + buildNestedTableSubTableSql (fieldName, colName1, colName2,
                                               notV, isVarChar)
                + ")";

        return "select distinct e.paper_id, e.experiment_id from experiment_tbl e where e.rowid in "
                + regSql + notSql;

    }

    /**
     * Renders the list as plain comparisons colName = value joined by the spaced operators AND, OR
     * or NOT, with a leading " where ".
     */
    private String buildSingleSql (String fieldName, String colName,
                                   Vector v, boolean isVarChar)
    {

        String s = "";

        for (int i = 0; i < v.size (); i++)
        {
            String tmp = (String) v.get (i);
            if (tmp.equals ("AND") || tmp.equals ("OR") || tmp.equals ("NOT"))
            {
                s = s + " " + tmp + " ";
            }
            else
            {
                if (isVarChar)
                {
                    s = s + colName + " = " + createVarChar2 (tmp);
                }
                else
                {
                    s = s + colName + " = " + tmp;
                }
            }
        }
        return " where " + s;
    }

    /**
     * Builds a full query over a nested collection with inclusive bounds. Example: nTbl
     * SUBJECT_COLUMN, low MIN_AGE, high MAX_AGE and range 20 to 40 give "...
     * table(e.SUBJECT_COLUMN) r0 where r0.MIN_AGE>=20 AND r0.MAX_AGE <=40".
     */
    private String buildRange (String nTbl, String low, String high, Range r)
    {

        return common + ", table(e." + nTbl + ") r0 " + "where r0." + low + ">="
                + r.min + " AND r0." + high + " <=" + r.max;

    }

    /**
     * Maps each set contrast flag to its CONTRASTS column name in a fixed order; no set flag gives
     * an empty vector.
     */
    private Vector buildContrast (ExperimentStatement e)
    {
        Vector v = new Vector ();

        if (e.stim_modality)
        {
            v.add ("STIMULUS_MODALITY");
        }
        if (e.stim_type)
        {
            v.add ("STIMULUS_TYPE");
        }
        if (e.resp_modality)
        {
            v.add ("RESPONSE_MODALITY");
        }
        if (e.resp_type)
        {
            v.add ("RESPONSE_TYPE");
        }
        if (e.group)
        {
            v.add ("AS_GROUP");
        }
        if (e.session)
        {
            v.add ("AS_SESSION");
        }
        if (e.extrinsic)
        {
            v.add ("EXTERNAL_VARIABLE");
        }
        if (e.experience)
        {
            v.add ("EXPERIENCE_DEP_CHANGE");
        }
        return v;
    }

    /**
     * Builds a full query for experiments whose publishing date lies between the first days of the
     * start and end months, both bounds inclusive.
     */
    private String buildDateRange (my_ref_date d)
    {

        String s = common;
        s = s + "where e.CITATION_INFO.PUBLISHING_DATE >= "
                + createDate (d.beg_month, d.beg_year)
                + " AND e.CITATION_INFO.PUBLISHING_DATE <= "
                + createDate (d.end_month, d.end_year);

        return s;
    }

    /**
     * Renders one stimulus as two tests on alias s plus idx. All matches any value through like
     * '%'; any other value is compared as a quoted literal. Example: idx 2 with modality All and
     * type X gives "s2.MODALITY like '%' AND s2.TYPE = 'X'".
     */
    private String buildStimulusSql (Stimulus st, int idx)
    {
        String modality = "";
        String type = "";

        if (st.Stimulus_modality.equals ("All"))
        {
            modality = " like '%'";
        }
        else
        {
            modality = " = " + createVarChar2 (st.Stimulus_modality);
        }
        if (st.Stimulus_type.equals ("All"))
        {
            type = " like '%'";
        }
        else
        {
            type = " = " + createVarChar2 (st.Stimulus_type);
        }
        return "s" + idx + ".MODALITY" + modality + " AND s" + idx + ".TYPE" + type;

    }

    /**
     * Same as buildStimulusSql for responses, with effect tested as MODALITY and Responce_type as
     * TYPE on alias r plus idx.
     */
    private String buildResponseSql (Effect r, int idx)
    {
        String modality = "";
        String type = "";

        if (r.effect.equals ("All"))
        {
            modality = " like '%'";
        }
        else
        {
            modality = " = " + createVarChar2 (r.effect);
        }
        if (r.Responce_type.equals ("All"))
        {
            type = " like '%'";
        }
        else
        {
            type = " = " + createVarChar2 (r.Responce_type);
        }
        return "r" + idx + ".MODALITY" + modality + " AND r" + idx + ".TYPE" + type;

    }
}
