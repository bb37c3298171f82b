/*
 * Holds the two ends of a date range as DDate values, parsed from a string split at its first dash
 * or given directly, and formats them back with the dash between. A missing side is kept as an
 * empty DDate so the formatters need no null checks, while the getters turn an empty side into
 * null.
 */
package com.garberex.dicom;

import java.text.DateFormat;

public class DDateRange {
    DDate d1;
    DDate d2;
        
    public DDateRange(DDate d1, DDate d2) {
        if (d1 != null) this.d1 = d1; else this.d1 = new DDate();
        if (d2 != null) this.d2 = d2; else this.d2 = new DDate();
    }
    
    /**
     * A string without a dash throws; an open side, such as the empty text after a trailing dash,
     * becomes an empty DDate.
     */
    public DDateRange(String s) throws NumberFormatException {
        int dash = s.indexOf('-');
        if (dash == -1) {
            throw new NumberFormatException(s+" cannot parse this string into DDateRange");
        }
        d1 = new DDate(s.substring(0,dash));
        d2 = new DDate(s.substring(dash+1));
    }
    
    public String toString() {
        return d1.toString()+" - "+d2.toString();
    }
    
    public String toString(DateFormat format) {
        return d1.toString(format)+" - "+d2.toString(format);
    }
    
    public String toDICOMString() {
    	return d1.toDICOMString()+"-"+d2.toDICOMString();
    }
    
    public DDate getDate1() {
    	if (!d1.isEmpty()) return d1;
    	else return null;
    }
    
    public DDate getDate2() {
		if (!d2.isEmpty()) return d2;
		else return null;
    }
}
