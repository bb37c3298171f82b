package com.garberex.dicom.network;

/**
 * The answer to an associate request: an Acknowledge, a Reject or an Abort.
 */
public class Response {
}
