package com.garberex.dicom;

/**
 * Toolkit-wide settings.
 */
public class Jdt {

    /** Decimal strings (DS) are parsed into Float, not kept as String. */
    public static boolean isDSAsString() {
        // This is fixed to false, so no setting here keeps DS values as String.
        return false;
    }

    public static String getBuild() {
        return "116";
    }
}
