package com.garberex.dicom;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *	This class is used to create a Date object from the DICOM
 *	ASCII DA-Date representation. 
 */

public class DDate {
    
    private Calendar calendar;
    private boolean empty = false;

    /** Constructs an empty DDate
     *
     */
    public DDate() {
        calendar = new GregorianCalendar();
        empty = true;
    }
    
    /** Constructs a DDate from a String
     *
     *	@param	s	String to construct the date from
     *	@exception	NumberFormatException	if parsing of the String fails
     */
    public DDate(String s) throws NumberFormatException {
        // A null string throws here; only "" gives an empty date, and then calendar stays null, so
        // every formatter below checks empty first.
        if (s.equals("")) {
            empty = true;
            return;
        }      
        // Only the eight-digit "yyyymmdd" form is accepted; anything else, including a range or a
        // time part, is rejected.
        if (s.length() != 8) {
            throw new NumberFormatException("Cannot parse string into DDate");
        }
        
        int year = Integer.parseInt(s.substring(0,4));
        int month = Integer.parseInt(s.substring(4,6));
        int day = Integer.parseInt(s.substring(6,8));
        
        // Calendar months are zero-based, so month "03" becomes index 2.
        calendar = new GregorianCalendar(year, month-1, day);
    }
    
    /** Returns the date as a String in the format
     *	"EEE dd MMM yyyy"
     *
     *	@return	String representation of the date
     */
    public String toString() {
        // Returning "" before touching calendar keeps the formatters usable when calendar is null.
        if (empty) return "";
        SimpleDateFormat formatter = new SimpleDateFormat("EEE dd MMM yyyy");
		return formatter.format(calendar.getTime());
    }
    
    public String toString(DateFormat format) {
    	if (empty) return "";
        return format.format(calendar.getTime());
    }

    /** Returns the date as a String in the DICOM DA-date
     *	format. ("yyyymmdd")
     *
     *	@return	String representation of the date
     *	@see	toString()
     */
    public String toDICOMString() {
    	if (empty) return "";
        // Upper-case MM is the month; lower-case mm would be minutes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(calendar.getTime());
    }
    
    /** Returns true if the date is empty, e.g. The date
     *	was constructed from an empty String ("")
     *
     *	@return	true	if date is empty
     */
    public boolean isEmpty() {
    	return empty;
    }
}
