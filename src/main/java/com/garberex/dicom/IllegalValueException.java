package com.garberex.dicom;

/**
 * A value (constant, PDU field, item type) that is not allowed where it was given or read.
 */
public class IllegalValueException extends Exception {

    /**
     * The shown callers put the rejected value into the message.
     */
    public IllegalValueException(String message) {
        super(message);
    }
}
