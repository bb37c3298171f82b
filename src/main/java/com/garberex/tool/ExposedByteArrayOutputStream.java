package com.garberex.tool;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    // returns the internal buffer without copying; it may be longer than size()
    public byte[] toByteArray() {
	    // Valid bytes end at size(). Later writes may change or replace this array.
	    return buf;
    }
}
