/*
 * Holds the source and reason of an association abort as a Response and turns them into readable
 * text; both values are plain ints compared against the public constants below.
 */
package com.garberex.dicom.network;

public class Abort extends Response {
    /**
     * Source codes are 0 for the service user and 2 for the service provider; toString prints any
     * other source value as UNKNOWN.
     */
    public static int DICOM_UL_SERVICE_USER = 0;
    public static int DICOM_UL_SERVICE_PROVIDER = 2;
    /**
     * The six reason codes have no initializers here and get their values in the static block at
     * the end of the class, which runs before any use of them.
     */
    public static int REASON_NOT_SPECIFIED;
    public static int UNRECOGNIZED_PDU;
    public static int UNEXPECTED_PDU;
    public static int UNRECOGNIZED_PDU_PARAMETER;
    public static int UNEXPECTED_PDU_PARAMETER;
    public static int INVALID_PDU_PARAMETER_VALUE;
    private int source;
    private int reason;

    public Abort(int source, int reason) {
        this.source = source;
        this.reason = reason;
    }

    public int getSource() {
        return this.source;
    }

    public int getReason() {
        return this.reason;
    }

    /**
     * Builds the text in two lookups, source first and then reason, each falling back to UNKNOWN;
     * e.g. new Abort(2, 1) gives [abort, source: DICOM_UL_SERVICE_PROVIDER, reason:
     * UNRECOGNIZED_PDU].
     */
    public String toString() {
        String text = "[abort, source: ";
        if (this.source == DICOM_UL_SERVICE_USER) {
            text = text + "DICOM_UL_SERVICE_USER";
        } else if (this.source == DICOM_UL_SERVICE_PROVIDER) {
            text = text + "DICOM_UL_SERVICE_PROVIDER";
        } else {
            text = text + "UNKNOWN";
        }

        text = text + ", reason: ";
        if (this.reason == REASON_NOT_SPECIFIED) {
            text = text + "REASON_NOT_SPECIFIED";
        } else if (this.reason == UNRECOGNIZED_PDU) {
            text = text + "UNRECOGNIZED_PDU";
        } else if (this.reason == UNEXPECTED_PDU) {
            text = text + "UNEXPECTED_PDU";
        } else if (this.reason == UNRECOGNIZED_PDU_PARAMETER) {
            text = text + "UNRECOGNIZED_PDU_PARAMETER";
        } else if (this.reason == UNEXPECTED_PDU_PARAMETER) {
            text = text + "UNEXPECTED_PDU_PARAMETER";
        } else if (this.reason == INVALID_PDU_PARAMETER_VALUE) {
            text = text + "INVALID_PDU_PARAMETER_VALUE";
        } else {
            text = text + "UNKNOWN";
        }

        return text + "]";
    }

    static {
        // No reason constant takes the value 3, so a reason of 3 prints as UNKNOWN.
        REASON_NOT_SPECIFIED = 0;
        UNRECOGNIZED_PDU = 1;
        UNEXPECTED_PDU = 2;
        UNRECOGNIZED_PDU_PARAMETER = 4;
        UNEXPECTED_PDU_PARAMETER = 5;
        INVALID_PDU_PARAMETER_VALUE = 6;
    }
}
