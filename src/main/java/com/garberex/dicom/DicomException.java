package com.garberex.dicom;

/**
 * Error in DICOM data or in the use of a DicomObject.
 */
public class DicomException extends Exception {

    public DicomException(String message) {
        super(message);
    }

    /** The message names the Data Element (group,element) it concerns. */
    public DicomException(int group, int element, String message) {
        // The tag is put in front of the text, so the message itself names the element concerned.
        super("(" + ElementFormatter.toHexPadded(group, 4) + "," + ElementFormatter.toHexPadded(element, 4) + "): " + message);
    }
}
