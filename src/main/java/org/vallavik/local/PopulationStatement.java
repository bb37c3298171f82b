/*
 * Collects the population criteria of a search, five lists of terms plus size and age ranges. It
 * renders them in a fixed order as bracketed sections joined by " AND ". The to_string variants
 * differ only in the delimiter passed to vectorToString.
 */
package org.vallavik.local;

import java.io.Serializable;
import java.util.Vector;

import org.vallavik.paperio.obj.Range;

public class PopulationStatement extends GenericStatement implements Serializable{


    public Vector Diagnosis;
    public Vector Handidness;
    public Vector Language;
    public Vector ICD;
    public Vector Gender;
    public Range Size;
    public Range Age;

    public PopulationStatement(){
        Diagnosis = new Vector();
        Handidness  = new Vector();
        Language    = new Vector();
        ICD         = new Vector();
        Gender = new Vector();
        Size = new Range();
        Age = new Range();
    }
    /**
     * Passes a newline as delimiter, giving the multi-line form; to_long_string and toString pass
     * an empty one.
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
        tmp += vectorToString("[Diagnosis=", Diagnosis, delimiter);
        tmp += vectorToString(" AND [ICD=",  ICD, delimiter);
        tmp += vectorToString(" AND [Handedness=", Handidness, delimiter);
        tmp += vectorToString(" AND [Language=", Language, delimiter);

        tmp += vectorToString(" AND [Gender=", Gender, delimiter);

        // The size section always ends in a newline, whatever delimiter was given.
        if (!Size.isEmpty())
            tmp += " AND [PopulationSize=" + Size.toString()+"]\n";
        if (!Age.isEmpty())
            tmp += " AND [AgeRange="+Age.toString()+"]";
    	// Cuts the 5-character " AND " left at the front when the diagnosis part added nothing, so
    	// a string starting " AND [Gender=" becomes "[Gender=".
    	if (tmp.indexOf(" AND ") == 0)
    		tmp = tmp.substring(5);
        return tmp;
    }
    
    public boolean is_lang_empty(){ return(Language.size() == 0);}
    public boolean is_hand_empty(){ return(Handidness.size() == 0);}
    public boolean is_diagn_empty(){return(Diagnosis.size() == 0);}
    public boolean is_ICD_empty(){ return(ICD.size() == 0);}
    public boolean is_Gender_empty(){return(Gender.size() == 0);}
    public boolean is_size_empty(){ return(Size.isEmpty());}
    public boolean is_age_empty(){ return(Age.isEmpty());}
    /**
     * True only when all five lists have no entries and both ranges report empty.
     */
    public boolean is_all_empty(){ return(is_lang_empty() &&
            is_hand_empty() &&
            is_diagn_empty() &&
            is_ICD_empty() &&
            is_Gender_empty() &&
            is_age_empty() &&
            is_size_empty()); }

    public void add_to_lang(Object stm) { Language.addElement(stm);}
    public void add_to_hand(Object rsp) { Handidness.addElement(rsp);}
    public void add_to_diag(String auth)   { Diagnosis.addElement(auth);}
    public void add_to_ICD(String auth)  { ICD.addElement(auth);}
    public void add_to_Gender(String auth)  { Gender.addElement(auth);}
    public void setSizeRange(int a, int b){ Size.setRange(a,b);}
    public void setAgeRange(int a, int b){ Age.setRange(a,b);}

    /**
     * Empties all five lists and clears both ranges in place; the objects themselves are kept.
     */
    public void clear_all() {
        Language.removeAllElements();
        Handidness.removeAllElements();
        Diagnosis.removeAllElements();
        ICD.removeAllElements();
        Gender.removeAllElements();
        Size.clear();
        Age.clear();
    }
}
