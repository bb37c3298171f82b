/*
 * Holds the bibliographic criteria of a search, six term lists and a date span, and renders them
 * in a fixed order as bracketed sections joined by " AND ". The emptiness checks and clear_all
 * cover the same members, and the date is handled through my_ref_date.
 */
package org.vallavik.local;

import java.io.Serializable;
import java.util.Vector;

public class ReferenceStatement extends GenericStatement implements Serializable {

	public Vector Authors;
	public      Vector Keywords;
	public      Vector Journals;
	public      Vector Labs;
	public      Vector Medline;
	public      Vector BmapID;
	/**
	 * Date span; counts as empty when its beginning month and year are both null.
	 */
	public my_ref_date Date;	
    
    public ReferenceStatement(){
        Authors = new Vector();
        Keywords = new Vector();
        Journals = new Vector();
        Labs   = new Vector();
        Medline   = new Vector();
        BmapID   = new Vector();
        Date    = new my_ref_date();
    }

    /**
     * Newline delimiter for the multi-line form; to_long_string and toString use an empty
     * delimiter.
     */
    public String to_string() {
        return toString("\n");
    }
    
    public String to_long_string() {
        return toString("");
    }
    
    public String toString() {
        return toString("");
    }

    public String toString(String delimiter) {
        String tmp = "";
        tmp += vectorToString("[AUTHORS=", Authors, delimiter);
        tmp += vectorToString(" AND [JOURNALS=", Journals, delimiter);
        tmp += vectorToString(" AND [KEYWORDS=", Keywords, delimiter);
        tmp += vectorToString(" AND [LABORATORY=", Labs, delimiter);
        tmp += vectorToString(" AND [MEDLINE=", Medline, delimiter);
        tmp += vectorToString(" AND [BMap ID=", BmapID, delimiter);
        // The date section is added only when a beginning month or year is set, and it is shown as
        // "From ... to ...".
        if (!Date.is_empty())
            tmp += " AND [DATE="+Date.to_string()+"]";
    	// Cuts the leading 5-character " AND " when the authors part added nothing, so the text
    	// opens with the first filled section.
    	if (tmp.indexOf(" AND ") == 0)
    		tmp = tmp.substring(5);
        return tmp;
    	}

    public boolean is_auth_empty(){ return(Authors.size() == 0); }
    public boolean is_journ_empty(){ return(Journals.size() == 0); }
    public boolean is_keyw_empty(){ return(Keywords.size() == 0); }
    public boolean is_labs_empty(){ return(Labs.size() == 0); }
    public boolean is_medline_empty(){ return(Medline.size() == 0); }
    public boolean is_bmapid_empty(){ return(BmapID.size() == 0);}
    /**
     * Requires every list to be empty and the date to have neither a beginning month nor a
     * beginning year; end month and year alone do not count.
     */
    public boolean is_all_empty(){ return(is_keyw_empty() &&
            is_journ_empty() &&
            is_auth_empty() &&
            is_labs_empty() &&
            is_medline_empty() &&
    		is_bmapid_empty() &&
            Date.is_empty()); }
    
    public void add_to_auth(String auth)   { Authors.addElement(auth);}
    public void add_to_journals(String auth)  { Journals.addElement(auth);}
    public void add_to_keyw(String auth)  { Keywords.addElement(auth);}
    public void add_to_labs(String auth)   {Labs.addElement(auth);}
    public void add_to_medline(String auth)   {Medline.addElement(auth);}
    public void add_to_bmapid(String auth)   {BmapID.addElement(auth);}

    /**
     * Sets the date fields back to null, so Date.is_empty holds again.
     */
    public void clear_all() {
        Authors.removeAllElements();
        Journals.removeAllElements();
        Keywords.removeAllElements();
        Medline.removeAllElements();
        Labs.removeAllElements();
        Medline.removeAllElements();
        BmapID.removeAllElements();
        Date.clear();
    }
	
}
