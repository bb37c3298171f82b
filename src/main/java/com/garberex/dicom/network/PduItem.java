package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A sub-item of the User Information or Presentation Context item. A subclass gives its size,
 * header included, by overriding either length() or getLength().
 */
abstract class PduItem {

    /**
     * length() and getLength() call each other. A subclass must override at least one, or either
     * call recurses until StackOverflowError.
     */
    public int length() {
        return getLength();
    }

    /**
     * See length(): only one of the pair needs an override.
     */
    public int getLength() {
        return length();
    }

    public abstract void write(DataOutputStream out) throws IOException;

    /** Reads the whole item, type byte first; returns the number of bytes read. */
    public abstract int read(DataInputStream in) throws IOException, IllegalValueException, UnknownUIDException;
}
