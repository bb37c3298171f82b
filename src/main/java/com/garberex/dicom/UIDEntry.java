/*
 * Holds one UID's string value, its two names, a category code and an identifying constant. Two
 * entries count as equal when their constants match, and toString yields the raw UID value.
 */
package com.garberex.dicom;

import com.garberex.tool.StringTool;

/**
 * Represents a UID entry.
 */

public class UIDEntry {

    /**
     * Category codes kept in type; the constructor does not check that a value is one of these.
     */
    public static final int SOPClass               = 1;
    public static final int WellknownSOPInstance   = 2;
    public static final int TransferSyntax         = 3;
    public static final int MetaSOPClass           = 4;
    public static final int ApplicationContextName = 5;
    public static final int CodingScheme           = 6;

    private String value;
    private String name;
    private String shortName;
    private int type;
    private int constant;


    /**
     * The third argument is stored as name and the fourth as shortName.
     */
    public UIDEntry(int constant, String v, String s, String n, int t) {
        this.constant  = constant;
        this.value     = v;
        this.name      = s;
        this.shortName = n;
        this.type      = t;
    }


    public int getConstant() {
    	return constant;
    }


    public String getValue() {
    	return value;
    }


    public String getName() {
    	return name;
    }


    public String getShortName() {
    	return shortName;
    }


    public int getType() {
    	return type;
    }


    /**
     * Only the constant is compared, so entries with different values or names but the same
     * constant are equal.
     */
    public boolean equals(Object o) {
    	if (!(o instanceof UIDEntry)) {
            return false;
        }

        UIDEntry e = (UIDEntry) o;

        return (this.constant == e.constant);
    }


    public String toString() {
    	return value;
    }


    public String toLongString() {
        return StringTool.fstr(value, 30) + StringTool.fstr(shortName, 6) + StringTool.fstr(name, 40);
    }
}
