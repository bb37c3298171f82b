/*
 * Keeps a fixed table of known UIDs, filled once by the static initializer, and looks entries up
 * either by UID string or by integer constant. Each add builds one UIDEntry and puts it into two
 * hashtables, so both lookups return the same entry object. The two lookups report an unknown key
 * with checked exceptions of different types.
 */
package com.garberex.dicom;

import java.util.Hashtable;

/**
 * The UID table: each known UID has an integer constant (0x1001 and up for SOP classes, 0x2001
 * and up for transfer syntaxes).
 */
public class UID {

    /**
     * Keyed by the Integer constant.
     */
    private static final Hashtable byConstant = new Hashtable();
    /**
     * Keyed by the UID string exactly as it was given to add.
     */
    private static final Hashtable byValue = new Hashtable();

    /**
     * If a constant or a value is added twice, the later entry replaces the earlier one, but only
     * in the table whose key repeats.
     */
    private static void add(int constant, String value, String name, String shortName, int type) {
        UIDEntry e = new UIDEntry(constant, value, name, shortName, type);
        byConstant.put(new Integer(constant), e);
        byValue.put(value, e);
    }

    static {
        // Constant ranges: 0x0001 is the application context, 0x1xxx are SOP classes and 0x2xxx
        // transfer syntaxes; 0x2001 and 0x2003 are the codes DicomReader and ElementSource test
        // for byte order.
        add(0x0001, "1.2.840.10008.3.1.1.1", "DICOM Application Context Name", "ACN", UIDEntry.ApplicationContextName);
        add(0x1001, "1.2.840.10008.1.1", "Verification SOP Class", "VER", UIDEntry.SOPClass);
        add(0x1015, "1.2.840.10008.5.1.4.1.1.1", "Computed Radiography Image Storage", "CR", UIDEntry.SOPClass);
        add(0x1017, "1.2.840.10008.5.1.4.1.1.2", "CT Image Storage", "CT", UIDEntry.SOPClass);
        add(0x1019, "1.2.840.10008.5.1.4.1.1.4", "MR Image Storage", "MR", UIDEntry.SOPClass);
        add(0x101B, "1.2.840.10008.5.1.4.1.1.5", "Nuclear Medicine Image Storage (Retired)", "NMR", UIDEntry.SOPClass);
        add(0x1021, "1.2.840.10008.5.1.4.1.1.12.1", "X-Ray Angiographic Image Storage", "XA", UIDEntry.SOPClass);
        add(0x1023, "1.2.840.10008.5.1.4.1.1.7", "Secondary Capture Image Storage", "SC", UIDEntry.SOPClass);
        add(0x1037, "1.2.840.10008.5.1.4.1.1.128", "Positron Emission Tomography Image Storage", "PET", UIDEntry.SOPClass);
        add(0x103E, "1.2.840.10008.5.1.4.1.1.3.1", "Ultrasound Multi-frame Image Storage", "USM", UIDEntry.SOPClass);
        add(0x104C, "1.2.840.10008.5.1.4.1.1.6.1", "Ultrasound Image Storage", "US", UIDEntry.SOPClass);
        add(0x1062, "1.2.840.10008.5.1.4.1.1.12.2", "X-Ray Radiofluoroscopic Image Storage", "RF", UIDEntry.SOPClass);
        add(0x1063, "1.2.840.10008.5.1.4.1.1.20", "Nuclear Medicine Image Storage", "NM", UIDEntry.SOPClass);
        add(0x1064, "1.2.840.10008.5.1.4.1.1.4.1", "Enhanced MR Image Storage", "EMR", UIDEntry.SOPClass);
        add(0x2001, "1.2.840.10008.1.2", "Implicit VR Little Endian", "IVRLE", UIDEntry.TransferSyntax);
        add(0x2002, "1.2.840.10008.1.2.1", "Explicit VR Little Endian", "EVRLE", UIDEntry.TransferSyntax);
        add(0x2003, "1.2.840.10008.1.2.2", "Explicit VR Big Endian", "EVRBE", UIDEntry.TransferSyntax);
        add(0x2004, "1.2.840.10008.1.2.4.50", "JPEG Baseline (Process 1)", "JPEGB", UIDEntry.TransferSyntax);
        add(0x2005, "1.2.840.10008.1.2.4.70", "JPEG Lossless, First-Order Prediction (Process 14 SV1)", "JPEGL", UIDEntry.TransferSyntax);
        add(0x2006, "1.2.840.10008.1.2.5", "RLE Lossless", "RLE", UIDEntry.TransferSyntax);
    }

    public static UIDEntry getUIDEntry(String uid) throws UnknownUIDException {
        // trim strips leading and trailing characters up to and including space, so a UID padded
        // with a trailing NUL or space still matches; a null uid throws NullPointerException here.
        UIDEntry e = (UIDEntry) byValue.get(uid.trim());
        if (e == null)
            throw new UnknownUIDException("unknown UID: " + uid);
        return e;
    }

    /**
     * Example: 0x2002 returns the Explicit VR Little Endian entry; a constant that was never added
     * throws IllegalValueException, not UnknownUIDException.
     */
    public static UIDEntry getUIDEntry(int constant) throws IllegalValueException {
        UIDEntry e = (UIDEntry) byConstant.get(new Integer(constant));
        if (e == null)
            throw new IllegalValueException("unknown UID constant: " + constant);
        return e;
    }
}
