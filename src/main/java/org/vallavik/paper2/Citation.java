/*
 * Citation record of a paper, filled from a Paper or from constructor arguments. The Paper
 * constructor and the fourteen-argument constructor both delegate to the full constructor, the
 * latter passing a null doi. Only the Paper constructor sets paper_id, which otherwise stays 0.
 * The authors, keywords and Lab arrays are stored by reference, so editing them also changes the
 * arrays of the source.
 */
package org.vallavik.paper2;

import java.io.Serializable;

public class Citation implements Serializable {

    public int paper_id;
    public String title, journal, volume, page_from, page_to, pubtype, Month, Year, Country, City,
            Medline_number, doi;
    public String[] authors, keywords, Lab;

    public Citation() {
    }

    public Citation(Paper p) {
        this(p.title, p.journal, p.volume, p.page_from, p.page_to, p.pubtype, p.authors, p.keywords,
                p.Month, p.Year, p.Country, p.City, p.Lab, p.Medline_number, p.doi);
        // Set after delegation because the full constructor takes no id.
        paper_id = p.paper_id;
    }

    public Citation(String title, String journal, String volume, String pageFrom, String pageTo,
            String pubtype, String[] authors, String[] keywords, String month, String year,
            String country, String city, String[] lab, String medline) {
        this(title, journal, volume, pageFrom, pageTo, pubtype, authors, keywords, month, year,
                country, city, lab, medline, null);
    }

    public Citation(String title, String journal, String volume, String pageFrom, String pageTo,
            String pubtype, String[] authors, String[] keywords, String month, String year,
            String country, String city, String[] lab, String medline, String doi) {
        this.title = title;
        this.journal = journal;
        this.volume = volume;
        page_from = pageFrom;
        page_to = pageTo;
        this.pubtype = pubtype;
        this.authors = authors;
        this.keywords = keywords;
        Month = month;
        Year = year;
        Country = country;
        City = city;
        Lab = lab;
        Medline_number = medline;
        this.doi = doi;
    }
}
