package com.garberex.dicom;

import java.io.IOException;
import java.util.Vector;

/**
 * A Data Element: its tag and its values. VR supplies the encoding.
 */
abstract class TagValue {
    protected int group;
    protected int element;
    /**
     * val starts empty, so getValue gives null until a value is added. The null check also covers
     * a subclass setting val to null.
     */
    protected Vector val = new Vector();

    public int getGroup() {
        return group;
    }

    public int getElement() {
        return element;
    }

    /** The first value, or null if there is none. */
    public Object getValue() {
        if (val == null || val.size() == 0)
            return null;
        return val.elementAt(0);
    }

    /** The dictionary key of this element's tag (27 for the file meta group length). */
    public int getVRType() {
        // This returns the subclass's dictionary key, not a DDict type code.
        return lookupDictionary();
    }

    /**
     * The package-level read and write methods only forward to the abstract hooks, which
     * subclasses must implement.
     */
    boolean readTag(DicomReader reader) throws IOException, DicomException {
        return readHeader(reader);
    }

    boolean readValue(DicomReader reader) throws IOException, DicomException {
        return readData(reader);
    }

    void writeTag(ValueWriter writer) throws IOException, DicomException {
        writeHeader(writer);
    }

    void writeValue(ValueWriter writer) throws IOException, DicomException {
        writeData(writer);
    }

    protected abstract int lookupDictionary();

    protected abstract boolean readHeader(ElementSource source) throws IOException, DicomException;

    protected abstract boolean readData(DicomInputStream in) throws IOException, DicomException;

    protected abstract void writeHeader(DicomOutputStream out) throws IOException, DicomException;

    protected abstract void writeData(ValueWriter writer) throws IOException, DicomException;
}
