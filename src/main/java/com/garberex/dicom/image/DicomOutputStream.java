package com.garberex.dicom.image;

/**
 * Byte helpers for pixel data.
 */
class DicomOutputStream {

    /** The byte as a value 0..255. */
    static int unsignedByte(byte b) {
        // Without the mask, byte 0xFF would widen to -1 instead of 255.
        return b & 0xff;
    }
}
