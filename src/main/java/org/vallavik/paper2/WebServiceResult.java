/*
 * Flat summary of a paper for web clients. The Paper constructor copies the citation fields, takes
 * the first laboratory as institution, the prose description as prose and the abstract as
 * synopsis. It then gathers the paradigm classes and behavioral domains of all experiments. The
 * full constructor only stores its arguments, so there the two lists stay null unless the caller
 * passes them. toString gives one tab-separated line.
 */
package org.vallavik.paper2;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;

/** The citation and summary of a paper as the web service returns it. */
public class WebServiceResult implements Serializable {
    public int paper_id;
    public String title, journal, volume, pageFrom, pageTo, month, year, institution, city, country,
            medline, prose, synopsis;
    public String[] authors, keywords, paradigmClasses, behavioralDomains;

    public WebServiceResult() {
    }

    public WebServiceResult(int paper_id, String title, String[] authors, String journal,
            String volume, String pageFrom, String pageTo, String month, String year,
            String institution, String city, String country, String[] keywords, String medline,
            String[] paradigmClasses, String[] behavioralDomains, String prose, String synopsis) {
        this.paper_id = paper_id;
        this.title = title;
        this.authors = authors;
        this.journal = journal;
        this.volume = volume;
        this.pageFrom = pageFrom;
        this.pageTo = pageTo;
        this.month = month;
        this.year = year;
        this.institution = institution;
        this.city = city;
        this.country = country;
        this.keywords = keywords;
        this.medline = medline;
        this.paradigmClasses = paradigmClasses;
        this.behavioralDomains = behavioralDomains;
        this.prose = prose;
        this.synopsis = synopsis;
    }

    /** Paradigm classes and behavioral domains are gathered over all experiments, once each. */
    public WebServiceResult(Paper p) {
        // The two null arguments are replaced after the loop below; Lab[0] is read only when Lab
        // has an element, so an empty or null Lab gives a null institution.
        this(p.paper_id, p.title, p.authors, p.journal, p.volume, p.page_from, p.page_to, p.Month,
                p.Year, (p.Lab != null && p.Lab.length > 0) ? p.Lab[0] : null, p.City, p.Country,
                p.keywords, p.Medline_number, null, null, p.Prose_description, p.abstractBody);
        // Insertion-ordered sets keep first-seen order and drop repeats, so classes [A, B]
        // followed by [B, C] give [A, B, C].
        LinkedHashSet<String> classes = new LinkedHashSet<String>();
        LinkedHashSet<String> domains = new LinkedHashSet<String>();
        for (int i = 0; p.experiments != null && i < p.experiments.length; i++) {
            Experiment e = p.experiments[i];
            if (e.experiment_class != null)
                classes.addAll(Arrays.asList(e.experiment_class));
            // A null effect is collected once, like any other value.
            for (int j = 0; e.Behavioral_domain != null && j < e.Behavioral_domain.length; j++)
                domains.add(e.Behavioral_domain[j].effect);
        }
        // Both arrays are built even when there are no experiments, which gives empty arrays
        // rather than null.
        paradigmClasses = classes.toArray(new String[classes.size()]);
        behavioralDomains = domains.toArray(new String[domains.size()]);
    }

    /**
     * Returns this object itself, not a copy.
     */
    public WebServiceResult getResultObject() {
        return this;
    }

    public String toString() {
        // Null arrays print as the text null through Arrays.toString.
        return paper_id + "\t" + title + "\t" + Arrays.toString(authors) + "\t" + journal + "\t"
                + year + "\t" + Arrays.toString(paradigmClasses) + "\t"
                + Arrays.toString(behavioralDomains);
    }
}
