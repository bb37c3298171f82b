package com.garberex.dicom;

import java.io.InputStream;

/**
 * Reads Data Elements from a stream in the transfer syntax set on it.
 */
class DicomReader extends DicomInputStream {

    DicomReader(InputStream in) {
        super(in);
    }

    /** position: the stream offset the reader starts at, so element offsets count from the file start. */
    DicomReader(InputStream in, int position) {
        super(in, position);
    }

    /** 8193 reads implicit VR, 8195 big endian, any other explicit VR little endian. */
    void setTransferSyntax(int transferSyntax) {
        // The transfer syntax constant is passed on unchanged as the byte order value, so both
        // must use the same numbering.
        setByteOrder(transferSyntax);
    }
}
