/*
 * Holds two lists of imaging terms, anatomical and functional, and renders them as a bracketed
 * search string joined by " AND ", with add, emptiness and clear helpers over the same two
 * vectors.
 */
package org.vallavik.local;

import java.io.Serializable;
import java.util.Vector;

public class ImagingStatement extends GenericStatement implements Serializable {


	public Vector Anatomical;
	public Vector Functional;

	ImagingStatement(){
	    Anatomical = new Vector();
	    Functional = new Vector();
	}
	/**
	 * Differs from to_long_string only by a newline after the anatomical section when that list
	 * has entries.
	 */
	public String to_string() {
        String tmp = "";
        tmp += vectorToString("[Anatomical=", Anatomical);
        if (Anatomical.size() > 0)
        	tmp += "\n";
        tmp += vectorToString(" AND [Functional=", Functional);
    	// If the anatomical part added nothing, the text begins with the 5-character connector "
    	// AND ", which is cut so the result opens with "[Functional=".
    	if (tmp.indexOf(" AND ") == 0)
    		tmp = tmp.substring(5);
    	return tmp;
	}
	
	public String to_long_string() {	    
		String tmp = "";
	    tmp += vectorToString("[Anatomical=", Anatomical);
	    tmp += vectorToString(" AND [Functional=", Functional);
    	if (tmp.indexOf(" AND ") == 0)
    		tmp = tmp.substring(5);	    	
        return tmp;
	}

	public boolean is_anat_empty(){ return(Anatomical.size() == 0);}
	public boolean is_func_empty(){ return(Functional.size() == 0);}
	public boolean is_all_empty(){ return  is_anat_empty() &&
		is_func_empty(); }

	public void add_to_anatom(Object stm) { Anatomical.addElement(stm);}
	public void add_to_func(Object rsp)   { Functional.addElement(rsp);}

	public void clear_all() {
	    Anatomical.removeAllElements();
	    Functional.removeAllElements();
	}
    }
