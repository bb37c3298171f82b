package org.vallavik.paper2;

import java.io.Serializable;

/**
 * A whole paper as Scribe codes it: citation, submitter, subject groups, conditions, sessions,
 * templates and experiments. The type constants are also stored as literals in paper files.
 */
public class Paper implements Serializable {

    /**
     * Paper files store these values as literals, so changing a value would misread existing
     * files.
     */
    public static final int PAPER_TYPE_FUNC = 1;
    public static final int PAPER_TYPE_ANAT = 2;
    public static final int PAPER_TYPE_REST = 3;

    public int paper_id, paperType, searchListVersion, hashtableVersion;
    public String title, journal, new_journal, volume, page_from, page_to, pubtype, Month, Year,
            Country, City, Other_city, Other_country, Other_lab, Medline_number, doi, http_link,
            Comments, Note, Last_edited_date, Prose_description, abstractBody;
    public String[] authors, keywords, Lab;
    public boolean Completion, hasOtherDBComponent, isNotFitting, multisession, sparse, vbm;

    public Experiment[] experiments;
    public Population[] population;
    public Sessions[] sessions;
    public Task[] tasks;
    public Submitter submiter;
    public SpatialNormalization s_n;
    public VBMAnalysis va;

    public Paper() {
    }

    /**
     * The type the experiments were tagged with; a paper without tagged experiments falls back
     * to paperType.
     */
    public int whatPaperType() {
        // Only the first experiment is consulted; a tag of 0 or less counts as untagged.
        if (experiments != null && experiments.length > 0 && experiments[0] != null
                && experiments[0].getPaperType() > 0)
            return experiments[0].getPaperType();
        return paperType;
    }
}
