package com.garberex.dicom;

import java.util.Hashtable;

/**
 * The data dictionary: each tag (group, element) has an integer key, a VR type code and a
 * description. Filled by DictionaryLoader from the resource dictionary.txt.
 */
public class DDict {

    /** VR names by type code; the first two characters are the VR written in explicit VR. */
    private static final String[] TYPE_NAMES = {
        "UN", "UL", "UI", "US", "AE", "AT", "LT", "DT", "OB", "CS",
        "SQ", "DA", "LO", "SH", "PN", "IS", "DS", "AS", "ST", "SL",
        "FD", "US_SS", "OW_OB", "SS", "OW", "DL", "FL", "UT", "TM", "OF"};

    /**
     * Tags are keyed as (group << 16) | element, so group and element must each fit in 16 bits. A
     * wider element would overlap the group bits.
     */
    private static final Hashtable keys = new Hashtable();        // tag -> key
    private static final Hashtable entries = new Hashtable();     // key -> int[] {group, element, type}
    private static final Hashtable descriptions = new Hashtable(); // key -> String

    /**
     * A repeated key or tag replaces the earlier value in each map it touches.
     */
    static void add(int key, int group, int element, int type, String description) {
        Integer k = new Integer(key);
        keys.put(new Integer((group << 16) | element), k);
        entries.put(k, new int[] {group, element, type});
        descriptions.put(k, description);
    }

    /** @return the group of the key, -1 for an unknown key */
    public static int getGroup(int key) {
        int[] e = (int[]) entries.get(new Integer(key));
        return e == null ? -1 : e[0];
    }

    /** @return the element of the key, -1 for an unknown key */
    public static int getElement(int key) {
        int[] e = (int[]) entries.get(new Integer(key));
        return e == null ? -1 : e[1];
    }

    /** @return the key of the tag, -1 for a tag not in the dictionary */
    public static int lookupDDict(int group, int element) {
        Integer k = (Integer) keys.get(new Integer((group << 16) | element));
        return k == null ? -1 : k.intValue();
    }

    /** @return the type code of the tag, 0 (UN) for a tag not in the dictionary */
    public static int getTypeCode(int group, int element) {
        // An unknown tag gives key -1. That key finds no entry unless add was called with -1, so
        // the result falls back to 0.
        int[] e = (int[]) entries.get(new Integer(lookupDDict(group, element)));
        return e == null ? 0 : e[2];
    }

    /** @return the type code of a VR name such as "US" or "OW_OB", 0 (UN) if unknown */
    public static int getTypeCode(String vr) {
        // The match is exact and case-sensitive, so "us" or null gives 0 (UN), the same result as
        // an unknown name.
        for (int i = 0; i < TYPE_NAMES.length; i++)
            if (TYPE_NAMES[i].equals(vr))
                return i;
        return 0;
    }

    /** @throws IllegalArgumentException for a number that is no type code */
    public static String getTypeName(int type) {
        if (type < 0 || type >= TYPE_NAMES.length)
            throw new IllegalArgumentException("no VR type code: " + type);
        return TYPE_NAMES[type];
    }

    /** @return the size of one value of a fixed-size type, 0 for types of variable size */
    public static int getTypeFixed(int type) {
        // The codes index TYPE_NAMES: US, US_SS and SS take 2 bytes; UL, AT, AS, SL and FL take 4;
        // FD takes 8. Renumbering TYPE_NAMES breaks these cases.
        switch (type) {
            case 3: case 21: case 23:
                return 2;
            case 1: case 5: case 17: case 19: case 26:
                return 4;
            case 20:
                return 8;
            default:
                return 0;
        }
    }

    /** @return the description of the key, "Undefined" for an unknown key */
    public static String getDescription(int key) {
        String s = (String) descriptions.get(new Integer(key));
        return s == null ? "Undefined" : s;
    }
}
