/*
 * Holds one on/off flag for each item that can be picked for a custom export, grouped under
 * citation, subject context, conditions, sessions, imaging, experiment and program settings.
 */
package org.vallavik.sleuth;

public class CustomExport {
    //citation information
    boolean all = false;
    /**
     * Flags without an initialiser start false by Java default.
     */
    boolean citation, title, journal, institute, pubdate;
    boolean city, country, pubmed, vol, pgfrom, pgto, keywords;
    /**
     * The expression all || false is evaluated when an instance is created, while all is still
     * false, so these flags also start false, and changing all later does not alter them.
     */
    boolean authors = all || false;
    boolean submitter = all || false;
    boolean prose = all || false;
    //context information
    boolean subjects;
    boolean grpname, totsubj, lang, hand, handratio, gender, gendratio, minage, meanage, maxage;
    boolean diagnoses;
    boolean icdcode = all || false;
    boolean ageonset, duration, treatstat, med;
    boolean sexmatch, agematch;
    boolean extassess, assessdesc;
    boolean description = all || false;
    boolean conditions;
    boolean cndname, stimmod, stimtyp, stimcnt, stimlat, stimdesc;
    boolean respmod, resptyp, resplat, respdesc;
    boolean instruct, instrdesc;
    boolean cnddesc = all || false;
    boolean sessions;
    boolean sessname;
    boolean sessdesc = all || false;
    boolean imaging;
    boolean software, templete, origin, transform, refspace;
    boolean modality, fieldstrength, resolution, kernel;
    boolean imgdesc = all || false;
    boolean experiment;
    boolean context;
    boolean pharm;
    boolean extassessid, assessiddesc;
    boolean activations;
    boolean control;
    boolean contrasts;
    boolean paradigm;
    boolean behavioral;
    boolean locs = all || false;

    //Sleuth Settings:
    boolean synopsis = all || false;
    boolean feedback = all || false;

    public static void main(String args[]) {
    }

}
