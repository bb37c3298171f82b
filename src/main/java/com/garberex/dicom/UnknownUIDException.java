package com.garberex.dicom;

/**
 * A UID string that is not in the UID table.
 */
public class UnknownUIDException extends Exception {

    /**
     * This is thrown by UID.getUIDEntry(String), whose message carries the UID as given.
     */
    public UnknownUIDException(String message) {
        super(message);
    }
}
