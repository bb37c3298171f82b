package com.garberex.dicom.network;

/**
 * SOP class extended negotiation of a Request or Acknowledge.
 */
public class ExtendedNegotiation {
}
