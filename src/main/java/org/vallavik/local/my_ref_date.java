/*
 * Holds a month and year range as four strings, with emptiness, display and reset helpers.
 */
package org.vallavik.local;

import java.io.Serializable;

public class my_ref_date implements Serializable {
    public String beg_month;
    public String beg_year;
    public String end_month;
    public String end_year;

    /**
     * Only the beginning fields decide emptiness; the end fields are ignored.
     */
    public boolean is_empty(){
        if (beg_month == null && beg_year == null) return true;
        return false;
    }
    public void set_data(String bm, String by, String em, String ey){
        beg_month = bm; beg_year = by; end_month = em; end_year = ey;
    }
    /**
     * After set_data(bm, by, em, ey) this gives "From bm,by to em,ey"; when empty, it gives "ALL".
     */
    public String to_string(){
        if ( is_empty() )
            return "ALL";
        else
            return "From "+beg_month+","+beg_year+" to "+end_month+","+end_year;
    }

    public void clear(){
        beg_month = null; beg_year = null; end_month = null; end_year = null;
    }
}
