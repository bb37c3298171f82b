package com.garberex.dicom;

/**
 * The transfer syntax entries of the UID table (constants 8193 and up).
 */
public class TransferSyntax extends UID {
}
