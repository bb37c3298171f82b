package com.garberex.dicom;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class DicomObject extends GroupList {
    DicomObject filemetainfo = null;

    long offset = 0;

    int length = 0;

    static {
        DictionaryLoader load = new DictionaryLoader();
        load.load();
    }

    /**
     * Store a value at the given index of a Data Element, creating the Data Element
     * if it does not exist yet.
     */
    private void addValue(int tag_group, int tag_element, int typeCode, Object value, int index)
            throws DicomException {

        VR vr;
        Object obj;

        boolean add = true;
        vr = getVR(tag_group, tag_element);

        if (vr == null) {
            // element does not exist yet
            vr = new VR(tag_group, tag_element, typeCode);
            add = false;

            if (Debug.DEBUG >= 5) {
                if (value != null)
                    Debug.printMessage("DicomObject.addValue <new>, index: " + index
                            + ", type: " + value.getClass().getName(), tag_group, tag_element);
                else
                    Debug.printMessage("DicomObject.addValue <new>, index: " + index
                            + ", type: null", tag_group, tag_element);
            }
        } else {
            if (Debug.DEBUG >= 5) {
                if (value != null)
                    Debug.printMessage("DicomObject.addValue <old>, index: " + index
                            + ", type: " + value.getClass().getName(), tag_group, tag_element);
                else
                    Debug.printMessage("DicomObject.addValue <old>, index: " + index
                            + ", type: null", tag_group, tag_element);
            }
        }

        // The index may equal the current value count, which appends; anything larger is rejected,
        // so values can never leave gaps.
        if (index > vr.val.size())
            throw new DicomException("Index (" + index
                    + ") exceeds bounds of Data Element");

        try {
            if (value == null)
                obj = null;
            else if (value instanceof String) {
                obj = ValueConverter.parse((String) value, vr.vrType);
            } else if (value instanceof byte[]) {
                obj = ValueConverter.checkBytes((byte[]) value, vr.vrType);
            } else if (value instanceof Integer) {
                obj = ValueConverter.checkInteger((Integer) value, vr.vrType);
            } else if (value instanceof Float) {
                obj = ValueConverter.checkFloat((Float) value, vr.vrType);
            } else if (value instanceof Double) {
                obj = ValueConverter.checkDouble((Double) value, vr.vrType);
            } else if (value instanceof Person) {
                obj = ValueConverter.checkPerson((Person) value, vr.vrType);
            } else if (value instanceof DDate) {
                obj = ValueConverter.checkDate((DDate) value, vr.vrType);
            } else if (value instanceof DDateRange) {
                obj = ValueConverter.checkDateRange((DDateRange) value, vr.vrType);
            } else if (value instanceof Short) {
                obj = ValueConverter.checkShort((Short) value, vr.vrType);
            } else if (value instanceof Long) {
                obj = ValueConverter.checkLong((Long) value, vr.vrType);
            } else if (value instanceof int[]) {
                obj = ValueConverter.checkIntPair((int[]) value, vr.vrType);
            } else if (value instanceof float[]) {
                obj = ValueConverter.checkFloatArray((float[]) value, vr.vrType);
            } else if (value instanceof DicomObject) {
                obj = ValueConverter.checkObject((DicomObject) value, vr.vrType);
            } else {
                throw new DicomException("Unsupported type given: "
                        + value.getClass().getName());
            }
        } catch (DicomException e) {
            // Re-thrown with the tag so the caller can see which Data Element rejected the value.
            throw new DicomException(tag_group, tag_element, e.getMessage());
        }

        // add is false only when the element was just created; a new element is pushed onto its
        // group only here, so an existing element is never pushed twice.
        if (!add) {
            // A null value on a new element creates it with no values and marks it empty, which
            // get_ge then reports as null.
            if (obj == null) {
                vr.val = new Vector();
                vr.isEmpty = true;
            } else {
                vr.val.addElement(obj);
                vr.isEmpty = false;
            }

            // push it onto the top of the group on the list
            push(vr);
        } else {
            // On an existing element a null value changes nothing: the element keeps its values
            // and its empty flag.
            if (obj != null) {
                // The index was already checked to be at most the size, so the else branch appends
                // exactly at the end.
                if (index < vr.val.size())
                    vr.val.setElementAt(obj, index);
                else
                    vr.val.addElement(obj);

                if (vr.isEmpty)
                    vr.isEmpty = false;
            }
        }
    }

    /**
     * Set the value of a Data Element, replacing any existing values.
     * 
     * @param tag
     *            tag
     * @param value
     *            the Object representing the value of the tag.
     */

    public void set(int tag, Object value) throws DicomException {
        set_ge(DDict.getGroup(tag), DDict.getElement(tag), value);
    }

    /**
     * Set the value of a Data Element, replacing any existing values.
     * 
     * @param tag_group
     *            group
     * @param tag_element
     *            element
     * @param value
     *            the Object representing the value of the tag.
     */
    public void set_ge(int tag_group, int tag_element, Object value) throws DicomException {
        // The old element is removed first, so index 0 below creates a fresh element with the
        // dictionary type instead of overwriting one value of the old list.
        deleteItem_ge(tag_group, tag_element);
        set_ge(tag_group, tag_element, value, 0);
    }

    /**
     * Append a value to a Data Element. A null value is ignored.
     * 
     * @param tag
     *            tag
     * @param value
     *            the Object representing the value of the tag.
     */
    public void append(int tag, Object value) throws DicomException {
        append_ge(DDict.getGroup(tag), DDict.getElement(tag), value);
    }

    /**
     * Append a value to a Data Element. A null value is ignored.
     * 
     * @param tag_group
     *            group
     * @param tag_element
     *            element
     * @param value
     *            the Object representing the value of the tag.
     */
    public void append_ge(int tag_group, int tag_element, Object value) throws DicomException {
        // Null is skipped here because addValue would otherwise create an empty element for a
        // missing tag.
        if (value != null) {
            // getSize_ge returns -1 for a missing element; both -1 and 0 map to index 0, and a
            // size of n appends at index n.
            int i = this.getSize_ge(tag_group, tag_element);
            if (i == -1)
                i = 0;

            this.set_ge(tag_group, tag_element, value, i);
        }
    }

    /**
     * Add a value.
     * 
     * @param tag
     *            tag
     * @param value
     *            the Object representing the value of the tag.
     * @param index
     *            index to set the value.
     */
    public void set(int tag, Object value, int index) throws DicomException {
        set_ge(DDict.getGroup(tag), DDict.getElement(tag), value, index);
    }

    /**
     * Add a value.
     * 
     * @param tag_group
     *            group
     * @param tag_element
     *            element
     * @param value
     *            the Object representing the value of the tag.
     * @param index
     *            index to set the value.
     */
    public void set_ge(int tag_group, int tag_element, Object value, int index)
            throws DicomException {

        // The type code comes from the dictionary and is used only when the element does not exist
        // yet; an existing element keeps its current type.
        addValue(tag_group, tag_element, DDict.getTypeCode(tag_group, tag_element),
                value, index);
    }

    /**
     * Get the VR type for the Data Element.
     * 
     * @param tag
     *            Data Element tag, used to determine VR type
     * @throw DicomException if no such tag exists
     * @return VR type code
     * @see #getType_ge(int, int)
     */
    public int getType(int tag) throws DicomException {
        return getType_ge(DDict.getGroup(tag), DDict.getElement(tag));
    }

    /**
     * Get the VR type for the Data Element.
     * 
     * @param tag_group
     *            Data Element group, used to determine VR group
     * @param tag_element
     *            Data Element element, used to determine VR element
     * @throw DicomException if no such tag exists
     * @return VR type code
     */
    public int getType_ge(int tag_group, int tag_element) throws DicomException {
        VR vr;

        vr = getVR(tag_group, tag_element);
        if (vr == null) {
            throw new DicomException("no such tag in DicomObject");
        }
        return vr.vrType;
    }

    /**
     * Set the VR type for the Data Element.
     * 
     * @param tag
     *            Data Element tag, used to determine VR type
     * @param type
     *            VR type code
     * @throw DicomException if no such tag exists, or the type changing is not
     *        allowed
     */
    public void setType(int tag, int type) throws DicomException {
        setType_ge(DDict.getGroup(tag), DDict.getElement(tag), type);
    }

    /**
     * Set the VR type for the Data Element.
     * 
     * @param tag_group
     *            Data Element group, used to determine VR group
     * @param tag_element
     *            Data Element element, used to determine VR element
     * @param type
     *            VR type code
     * @throw DicomException if no such tag exists, or the type changing is not
     *        allowed
     */
    public void setType_ge(int tag_group, int tag_element, int type) throws DicomException {
        VR vr;

        // check if type is VR type, otherwise throw an exception
        DDict.getTypeName(type);

        // Only an ambiguous US/SS or OW/OB element may be given a concrete type.
        switch (getType_ge(tag_group, tag_element)) {
        case 21:
            if (type != 3 && type != 23) {
                throw new DicomException(
                        "Illegal new type: new VR type must be tUS or tSS");
            }
            break;

        case 22:
            if (type != 24 && type != 8) {
                throw new DicomException(
                        "Illegal new type: new VR type must be tOW or tOB");
            }
            break;

        // Any other current type is rejected, so a type that has already been resolved cannot be
        // changed again.
        default:
            throw new DicomException(
                    "current type must be tUS_US or tOW_OB");
        }

        vr = getVR(tag_group, tag_element);
        if (vr == null) {
            throw new DicomException("no such tag in DicomObject");
        }
        vr.vrType = type;
    }

    /**
     * Give the elements whose VR is ambiguous (OW or OB) in an implicit VR stream a
     * concrete type.
     */
    private boolean resolveLegacyTypes() {
        boolean ok;
        int i;

        // Each listed tag is changed to type 24 only if it is still of the ambiguous type 22;
        // elements of any other type are left alone.
        resolveType(1184);
        resolveType(1505);
        resolveType(498);
        resolveType(499);
        resolveType(500);

        resolveType(501);
        resolveType(502);

        // Only the result of this last single-tag call is kept in ok; the loop below overwrites it
        // again.
        ok = resolveType(503);

        // 64 consecutive groups are covered, from 0x6000 to 0x603F and from 0x5000 to 0x503F.
        for (i = 0; i < 64; i++) {
            resolveTypeAt(0x6000 + i, 0x3000, 24);
            resolveTypeAt(0x5000 + i, 0x3000, 8);

            VR vr = getVR(0x5000 + i, 0x2002);

            // A value of 0 at (group, 0x2002) selects type 24 and anything else selects type 8,
            // and the change is applied to the same group.
            if (vr != null && vr.getValue() != null
                    && ((Integer) vr.getValue()).intValue() == 0) {
                ok = resolveTypeAt(0x5000 + i, 0x200C, 24);
            } else {
                ok = resolveTypeAt(0x5000 + i, 0x200C, 8);
            }
        }

        return ok;
    }

    private boolean resolveType(int tag) {
        return resolveTypeAt(DDict.getGroup(tag), DDict.getElement(tag),
                24);
    }

    private boolean resolveTypeAt(int tag_group, int tag_element, int type) {
        VR vr = getVR(tag_group, tag_element);
        // Returns true only when an ambiguous element was actually retyped; a missing element or
        // any other type gives false.
        if (vr != null && vr.vrType == 22) {
            vr.vrType = type;
            return true;
        } else
            return false;
    }

    /**
     * Return the number of values for the Data Element specified by the dictionary
     * <em>tag</em>.
     * 
     * @param tag
     *            Specifies which Data Element size will be returned
     * @return size - the size of the Data Element, if it exists, -1 otherwise
     */
    public int getSize(int tag) {
        return getSize_ge(DDict.getGroup(tag), DDict.getElement(tag));
    }

    /**
     * Return the number of values for the Data Element. The Data Element is
     * specified by the <em>tag_group</em> and <em>tag_element</em> argument.
     * 
     * @param tag_group
     *            Specifies which Data Element size will be returned
     * @param tag_element
     *            Specifies which Data Element size will be returned
     * @return size - the size of the Data Element, if it exists, -1 otherwise
     */
    public int getSize_ge(int tag_group, int tag_element) {

        VR vr;

        vr = getVR(tag_group, tag_element);
        if (vr == null) {
            // -1 means the element is absent and differs from 0, which is an element that exists
            // with no values.
            return -1;
        } else {
            return vr.val.size();
        }
    }

    /**
     * Calculate the offset to the tag.
     * 
     * @param tag_group
     *            the part of the tag that specifies the group.
     * @param tag_element
     *            the part of the tag that specifies the element.
     * @param transfersyntax
     * @param extendedItemOffset
     * @param offsetIfNotFound
     * @return the offset.
     */
    public long calculateOffset(int tag_group, int tag_element, int transfersyntax,
            boolean extendedItemOffset, boolean offsetIfNotFound) {
        // A new Offsets helper is created on every call, so no offset state is kept between calls.
        Offsets offsets = new Offsets(this);
        return offsets.calculateOffset(tag_group, tag_element, transfersyntax,
                extendedItemOffset, offsetIfNotFound, true);
    }

    /**
     * Returns the offset of a sequence item, or 0 if it is not available.
     * 
     * @param tag
     *            tag of the sequence.
     * @param index
     *            index of the item.
     * @return the offset.
     */
    public long getOffset(int tag, int index) {
        VR vr;

        vr = getVR(DDict.getGroup(tag), DDict.getElement(tag));
        if (vr == (VR) null)
            return 0;
        // An index beyond the value list gives 0, the same as a missing tag or a non-sequence.
        if (index >= vr.val.size())
            return 0;
        // Only type 10 holds DicomObject items, so the cast below is valid only after this check.
        if (vr.vrType != 10)
            return 0; // must be a sequence

        return ((DicomObject) vr.val.elementAt(index)).offset;
    }

    /**
     * Return the first Object for this Data Element.
     * 
     * @param tag
     *            Data Element for which to return value
     * @return Contents of specified Data Element
     */
    public Object get(int tag) {
        return get(tag, 0);
    }

    /**
     * Return the first Object for this Data Element.
     * 
     * @param tag_group
     *            Data Element group for which to return the value
     * @param tag_element
     *            Data Element element for which to return the value
     * @return Contents of specified Data Element
     */
    public Object get_ge(int tag_group, int tag_element) {
        return get_ge(tag_group, tag_element, 0);
    }

    /**
     * Return the Object at the specified index for this Data Element.
     * 
     * @param tag
     *            Data Element for which to return the value
     * @param index
     *            index in list of values
     * @return Contents of specified Data Element
     */
    public Object get(int tag, int index) {
        return get_ge(DDict.getGroup(tag), DDict.getElement(tag), index);
    }

    /**
     * Return the Object at the specified index for this Data Element.
     * 
     * @param tag_group
     *            specifies Data Element group for which to return the value
     * @param tag_element
     *            specifies Data Element element for which to return the value
     * @param index
     *            index in list of values
     * @return Contents of specified Data Element
     */
    public Object get_ge(int tag_group, int tag_element, int index) {
        VR vr;

        vr = getVR(tag_group, tag_element);
        // An element marked empty reads as null even if its value list is not empty.
        if (vr == (VR) null || vr.isEmpty)
            return null;

        if (index >= vr.val.size())
            return null;
        else
            return vr.val.elementAt(index);
    }

    /**
     * Return the first value of this Data Element as a String.
     * 
     * @param tag
     *            Data Element for which to return the value
     * @return Contents of specified Data Element in a String format
     */
    public String getS(int tag) throws DicomException {
        return getS(tag, 0);
    }

    /**
     * Return the first value of this Data Element as a String.
     * 
     * @param tag_group
     *            specifies Data Element group for which to return the value
     * @param tag_element
     *            specifies Data Element element for which to return the value
     * @return Contents of specified Data Element in a String format
     */
    public String getS_ge(int tag_group, int tag_element) throws DicomException {
        return getS_ge(tag_group, tag_element, 0);

    }

    /**
     * Return the value of this Data Element at the specified index as a String.
     * 
     * @param tag
     *            Data Element for which to return the value
     * @param index
     *            index in list of values
     * @return Contents of specified Data Element in a String format
     */
    public String getS(int tag, int index) throws DicomException {
        return getS_ge(DDict.getGroup(tag), DDict.getElement(tag), index);
    }

    /**
     * Return the value of this Data Element at the specified index as a String.
     * 
     * @param tag_group
     *            specifies Data Element group for which to return the value
     * @param tag_element
     *            specifies Data Element element for which to return the value
     * @param index
     *            index in list of values
     * @return Contents of specified Data Element in a String format, null if there
     *         is no value
     */
    public String getS_ge(int tag_group, int tag_element, int index) throws DicomException {
        Object obj;

        obj = get_ge(tag_group, tag_element, index);
        if (obj != null) {
            // get_ge returned a value, so the element exists and getVR cannot be null here.
            return ValueConverter.format(obj, getVR(tag_group,
                    tag_element).vrType);
        } else {
            return null;
        }
    }

    /**
     * Return the first value of this Data Element as an int.
     * 
     * @param tag
     *            Data Element for which to return the value
     * @return Contents of specified Data Element in an int format
     */
    public int getI(int tag) throws DicomException {
        return getI(tag, 0);
    }

    /**
     * Return the first value of this Data Element as an int.
     * 
     * @param tag_group
     *            specifies Data Element group for which to return the value
     * @param tag_element
     *            specifies Data Element element for which to return the value
     * @return Contents of specified Data Element in an int format
     */
    public int getI_ge(int tag_group, int tag_element) throws DicomException {
        return getI_ge(tag_group, tag_element, 0);

    }

    /**
     * Return the value of this Data Element at the specified index as an int.
     * 
     * @param tag
     *            Data Element for which to return the value
     * @param index
     *            index in list of values
     * @return Contents of specified Data Element in an int format
     */
    public int getI(int tag, int index) throws DicomException {
        return getI_ge(DDict.getGroup(tag), DDict.getElement(tag), index);
    }

    /**
     * Return the value of this Data Element at the specified index as an int.
     * 
     * @param tag_group
     *            specifies Data Element group for which to return the value
     * @param tag_element
     *            specifies Data Element element for which to return the value
     * @param index
     *            index in list of values
     * @return Contents of specified Data Element in an int format,
     *         Integer.MAX_VALUE if there is no value
     */
    public int getI_ge(int tag_group, int tag_element, int index) throws DicomException {
        Object obj;

        obj = get_ge(tag_group, tag_element, index);
        if (obj != null) {
            return ValueConverter.toInt(obj, getVR(tag_group, tag_element).vrType);
        }
        // Integer.MAX_VALUE marks a missing value, so a stored value equal to it cannot be told
        // apart from one that is absent.
        return Integer.MAX_VALUE;
    }

    /**
     * Delete a data element from this DicomObject.
     * 
     * @param tag
     *            Data Element to be deleted
     */
    public Vector deleteItem(int tag) {
        return deleteItem_ge(DDict.getGroup(tag), DDict.getElement(tag));
    }

    /**
     * Delete a data element from this DicomObject.
     * 
     * @param tag_group
     *            group for which to delete items
     * @param tag_element
     *            element for which to delete items
     */
    public Vector deleteItem_ge(int tag_group, int tag_element) {

        VR c;

        // The whole element is removed and its value list is returned, or null if the tag was
        // absent.
        c = removeVR(tag_group, tag_element);
        if (c == (VR) null) {
            return null;
        } else {
            return c.val;
        }

    }

    /**
     * Delete a value item from this DicomObject.
     * 
     * @param tag
     *            Data Element to be deleted
     * @param index
     *            item to be deleted
     */
    public Object deleteItem(int tag, int index) {
        return deleteItem_ge(DDict.getGroup(tag), DDict.getElement(tag), index);
    }

    /**
     * Delete a value item from this DicomObject.
     * 
     * @param tag_group
     *            group for which to delete an item
     * @param tag_element
     *            element for which to delete an item
     * @param index
     *            item to be deleted
     */
    public Object deleteItem_ge(int tag_group, int tag_element, int index) {
        VR vr;
        Object obj;

        vr = getVR(tag_group, tag_element);
        if (vr == null)
            return null;
        // Removing the last value leaves the element in place with zero values; its empty flag is
        // not changed.
        if (index >= vr.val.size())
            return null;

        obj = vr.val.elementAt(index);
        vr.val.removeElementAt(index);

        return obj;
    }

    /**
     * Read a stream into this DicomObject. At first this method will check if
     * this is a Dicomfile or just a stream of DicomElements. The file-meta-info will
     * be read into filemetainfo. Then it will start filling this DicomObject with
     * the datastream from the file.
     * 
     * @param in
     *            file-stream
     * @see #read(InputStream, boolean)
     */
    public void read(InputStream in) throws IOException, DicomException {
        read(in, true);
    }

    /**
     * Read a Dicomfile into this DicomObject. At first this method will check if this
     * is a Dicomfile or just a stream of DicomElements. The file-meta-info will be
     * read into filemetainfo. Then it will start filling this DicomObject with the
     * datastream from the file.
     * 
     * @param inputstream
     *            Dicomfile
     * @param readAll
     *            if false and the stream contains a pixeldata, then the stream will
     *            only be read to just before the pixeldata tag.
     * @see #read(InputStream)
     */
    public void read(InputStream inputstream, boolean readAll) throws IOException,
            DicomException {
        boolean isDICOM;
        InputStream in = inputstream;

        // mark and reset need a stream that supports them, so an unsupporting stream is wrapped in
        // a buffer.
        if (!inputstream.markSupported()) {
            in = new BufferedInputStream(inputstream);
        }

        // The limit of 256 covers the 132 bytes that checkIfDicomFile reads: a 128-byte preamble
        // and the 4-byte marker.
        in.mark(256);
        try {
            isDICOM = checkIfDicomFile(in);
        } catch (Exception e) {
            // Any failure while probing is treated as a plain element stream instead of ending the
            // read.
            isDICOM = false;
        }

        // Rewinds to the start so that either reader sees the preamble or the first element again.
        in.reset();

        if (isDICOM) {
            readDICOMFileStream(in, readAll);
        } else {
            readDICOMStream(0, in, readAll);
        }
    }

    long readHeader(InputStream in) throws IOException, DicomException {
        byte[] preamble = new byte[128];
        byte[] buffer = new byte[4];

        if (Debug.DEBUG > 3)
            Debug.printMessage("DicomObject.readHeader.");

        DicomReader reader = new DicomReader(in);
        // The file meta information is always read with 8194, whatever transfer syntax the data
        // set uses.
        reader.setTransferSyntax(8194);

        reader.read(preamble);
        reader.read(buffer);

        // check whether this is really a DICOM file
        if (buffer[0] != 'D' || buffer[1] != 'I' || buffer[2] != 'C'
                || buffer[3] != 'M') {

            throw new DicomException("Not a valid Dicom-file");
        }

        filemetainfo = new DicomObject();
        VR vr = new VR();
        vr.readTag(reader);
        vr.readValue(reader);

        // Type 27 marks the group length element; without one, the end of the meta group is found
        // by reading until an element outside group 0x0002 appears.
        if (vr.getVRType() != 27) {
            // no group length: read until the group changes
            filemetainfo.push(vr);

            do {
                vr = new VR();
                vr.readTag(reader);
                vr.readValue(reader);

                if (vr.getGroup() != 0x02) {
                    // the file-meta-info has ended
                    push(vr);
                    break;
                } else {
                    // push it onto the top of the group on the list
                    filemetainfo.push(vr);

                    // if TransferSyntaxUID, then set transfer-syntax
                    if (vr.getGroup() == 0x02
                            && vr.getElement() == 0x10) {
                        try {
                            reader.setTransferSyntax(UID.getUIDEntry(
                                    filemetainfo.getS(31).trim()).getConstant());
                        } catch (UnknownUIDException e) {
                            reader.setTransferSyntax(8192);
                        }
                    }
                }

            } while (true);
        } else {
            // read the FileMetaGroup length & calculate the end position
            Long groupLength = (Long) vr.val.elementAt(0);
            // The end position is counted from just after the group length value, e.g. a length of
            // 190 read at position 144 gives an end of 334.
            long endposition = groupLength.longValue() + reader.getPosition();
            do {
                if (reader.getPosition() >= endposition) {
                    break;
                }

                vr = new VR();
                vr.readTag(reader);
                vr.readValue(reader);

                // push it onto the top of the group on the list
                filemetainfo.push(vr);
            } while (true);
        }

        // The returned position lets the data set reader continue counting offsets from where the
        // header ended.
        return reader.getPosition();
    }

    void readDICOMFileStream(InputStream ais, boolean readAll) throws IOException,
            DicomException {

        InputStream in = ais;
        long position = readHeader(in);

        readDICOMStream(position, in, readAll);
    }

    void readDICOMStream(long position, InputStream ais, boolean readAll)
            throws IOException, DicomException {

        readDICOMStream(position, ais, 8193, readAll);
    }

    public void read(InputStream ais, int transfersyntax, boolean readAll)
            throws IOException, DicomException {

        readDICOMStream(0, ais, transfersyntax, readAll);
    }

    void readDICOMStream(long position, InputStream ais, int transfersyntax,
            boolean readAll) throws IOException, DicomException {

        InputStream in = ais;

        if (Debug.DEBUG > 3)
            Debug.printMessage("DicomObject.readDICOMStream.");

        // When file meta information exists, its transfer syntax UID overrides the argument; an
        // unknown UID falls back to 8192.
        if (filemetainfo != null) {
            try {
                transfersyntax = UID.getUIDEntry(filemetainfo.getS(31).trim()).getConstant();
            } catch (UnknownUIDException e) {
                transfersyntax = 8192;
            }
        }

        // Passing the start position keeps element offsets relative to the start of the whole
        // stream rather than the data set.
        DicomReader reader = new DicomReader(in, (int) position);
        reader.setTransferSyntax(transfersyntax);

        readTags(reader, readAll);

        // Only streams read with 8193 have their ambiguous types resolved.
        if (transfersyntax == 8193) {
            resolveLegacyTypes();
        }
    }

    void readTags(DicomReader reader, boolean readAll) throws IOException, DicomException {

        do {
            VR vr = new VR();
            try {
                if (vr.readTag(reader)) {
                    // When readAll is false, reading stops after the tag of (7FE0,0010) and before
                    // its value, so the pixel data is never loaded.
                    if ((!readAll)
                            && (vr.group == 0x7FE0) && (vr.element == 0x0010)) {
                        break;
                    }
                    // A value that cannot be decoded excludes the tag from the dataset.
                    if (!vr.readValue(reader)) {
                        continue;
                    }
                    // Group length elements (element 0x0000) are read past but not stored.
                    if (vr.element == 0x0000) {
                        continue;
                    }
                    // push it onto the top of the group on the list
                    push(vr);
                }
            } catch (EOFException e) {
                // End of stream is the normal end of the data set.
                break;
            }
        } while (true);
    }

    boolean checkIfDicomFile(InputStream inputstream) throws IOException, DicomException {
        byte[] preamble;
        byte[] buffer;
        String s;

        // available() can be less than the real stream length, so a valid but slow stream may be
        // taken as not being a file.
        if (inputstream.available() < 132)
            return (false);

        preamble = new byte[128];
        buffer = new byte[4];

        DataInputStream in = new DataInputStream(inputstream);
        in.readFully(preamble);
        in.readFully(buffer);

        s = new String(buffer);
        if (!s.equals("DICM"))
            return (false);
        else
            return (true);
    }

    /**
     * Write this DicomObject into the specified OutputStream. When writeHeader is
     * true, the file meta information is written first; if there is none, a new one
     * is created (if possible). The transfer syntax is taken from the file meta
     * information, with explicit VR.
     * 
     * @param outputstream
     *            specifies the stream to write.
     * @param writeHeader
     *            if a DICOM file header is needed, pass true else false.
     * @see #changeDICOMFileMetaInformation(int)
     * @exception DicomException
     *                General dicomexception
     * @exception IOException
     *                I/O failure
     */

    public void write(OutputStream outputstream, boolean writeHeader)
            throws DicomException, IOException {

        int transfersyntax;

        if (writeHeader) {
            if (filemetainfo == null) {
                // A new header is made with 8193 only when none exists; an existing header is
                // written unchanged.
                changeDICOMFileMetaInformation(8193);
            }
            writeHeader(outputstream);
        }
        try {
            // The data set's transfer syntax is taken from the header, which also applies when
            // writeHeader is false.
            transfersyntax = UID.getUIDEntry(filemetainfo.getS(31)).getConstant();
        } catch (Exception e) {
            // no usable transfer syntax: use the default
            transfersyntax = 8193;
        }

        ValueWriter writer = new ValueWriter(outputstream);
        writer.setUseUndefinedLength(true);
        writer.setEncoding(transfersyntax);

        if (Debug.DEBUG > 3)
            Debug.printMessage("DicomObject.writeTags. transfer syntax: "
                    + transfersyntax);

        writeTags(writer, true);
    }

    void writeHeader(OutputStream outputstream) throws IOException, DicomException {
        if (Debug.DEBUG > 3)
            Debug.printMessage("DicomObject.writeHeader.");

        byte[] preamble = new byte[128];

        ValueWriter writer = new ValueWriter(outputstream);
        // The header is always written with 8194, independent of the data set's syntax.
        writer.setEncoding(8194);

        // set preamble to zero
        for (int i = 0; i < 128; i++) {
            preamble[i] = 0;
        }

        writer.write(preamble);
        writer.write('D');
        writer.write('I');
        writer.write('C');
        writer.write('M');

        // Written with writePixeldata true, so every header element is written.
        filemetainfo.writeTags(writer, true);
    }

    /**
     * Write this DicomObject into the specified OutputStream with the given
     * transfer syntax. When writeHeader is true, the file meta information is
     * written first; if there is none, a new one is created (if possible).
     * 
     * @param outputstream
     *            specifies the stream to write.
     * @param writeHeader
     *            if a DICOM file header is needed, pass true else false.
     * @param transfersyntax
     *            transfer syntax of the data set.
     * @param explicitvr
     *            whether to write explicit VR.
     * @see #changeDICOMFileMetaInformation(int)
     * @exception DicomException
     *                General dicomexception
     * @exception IOException
     *                I/O failure
     */
    public void write(OutputStream outputstream, boolean writeHeader,
            int transfersyntax, boolean explicitvr) throws DicomException, IOException {

        if (writeHeader) {
            if (filemetainfo == null) {
                // The given syntax is used only when a new header is made; an existing header
                // keeps its stored UID even if it differs.
                changeDICOMFileMetaInformation(transfersyntax);
            }
            writeHeader(outputstream);
        }

        ValueWriter writer = new ValueWriter(outputstream);
        writer.setUseUndefinedLength(explicitvr);
        writer.setEncoding(transfersyntax);

        if (Debug.DEBUG > 3)
            Debug.printMessage("DicomObject.writeTags. transfer syntax: "
                    + transfersyntax);

        writeTags(writer, true);
    }

    /**
     * Write this DicomObject into the specified OutputStream with the given
     * transfer syntax. When writeHeader is true, the file meta information is
     * written first; if there is none, a new one is created (if possible).
     * 
     * @param outputstream
     *            specifies the stream to write.
     * @param writeHeader
     *            if a DICOM file header is needed, pass true else false.
     * @param transfersyntax
     *            transfer syntax of the data set.
     * @param explicitvr
     *            whether to write explicit VR.
     * @param writePixeldata
     *            whether the pixel data is written.
     * @see #changeDICOMFileMetaInformation(int)
     * @exception DicomException
     *                General dicomexception
     * @exception IOException
     *                I/O failure
     */
    public void write(OutputStream outputstream, boolean writeHeader,
            int transfersyntax, boolean explicitvr, boolean writePixeldata)
            throws DicomException, IOException {

        if (writeHeader) {
            if (filemetainfo == null) {
                changeDICOMFileMetaInformation(transfersyntax);
            }
            writeHeader(outputstream);
        }

        ValueWriter writer = new ValueWriter(outputstream);
        writer.setUseUndefinedLength(explicitvr);
        writer.setEncoding(transfersyntax);

        if (Debug.DEBUG > 3)
            Debug.printMessage("DicomObject.writeTags. transfer syntax: "
                    + transfersyntax);

        writeTags(writer, writePixeldata);
    }

    void writeTags(ValueWriter writer, boolean writePixeldata) throws IOException,
            DicomException {
        // The enumeration receives the transfer syntax and VR mode so element order and encoding
        // match the writer.
        Enumeration enumeration = enumerateVRs(writePixeldata, writer
                .getEncoding(), writer.isUseUndefinedLength());

        while (enumeration.hasMoreElements()) {
            VR vr = (VR) enumeration.nextElement();

            vr.writeTag(writer);
            vr.writeValue(writer);
        }

    }

    /**
     * Change the filemetainfo due to another transferSyntax.
     * 
     * @param transfersyntax
     *            to where you want the filemetainfo changed to.
     */
    void changeDICOMFileMetaInformation(int transfersyntax) throws DicomException {
        if (filemetainfo == null) {
            makeFileMetaInformation(transfersyntax);
        } else {
            try {
                filemetainfo.set(31, UID.getUIDEntry(transfersyntax).getValue(), 0);
            } catch (IllegalValueException e) {
                // code didn't exist
                e.printStackTrace();
            }
        }
    }

    /**
     * Make a filemetainfo for the given transfer syntax. The SOP class and SOP
     * instance UIDs of the dataset and the transfer syntax UID are added to it. If
     * the dataset lacks the SOP Common information, an exception is raised.
     * 
     * @param transfersyntaxUID
     *            the specified transfer syntax.
     * @exception DicomException
     *                General Dicom exception
     */
    private void makeFileMetaInformation(int transfersyntaxUID) throws DicomException {
        byte[] version;

        if (Debug.DEBUG > 3)
            Debug.printMessage("DicomObject.makeDICOMFileMetaInformation. "
                    + "transfer syntax: " + transfersyntaxUID);

        if (filemetainfo == null) {
            // no filemetainfo
            filemetainfo = new DicomObject();
        }

        // Both UIDs must have exactly one value, since they are copied into the header below.
        if (getSize(62) != 1 || getSize(63) != 1) {
            throw new DicomException("This DicomObject can't be written to a Dicom File: "
                    + "Unable to find SOP Common Info");
        }

        // version of filemetainfo
        version = new byte[2];
        version[0] = 0;
        version[1] = 1;
        filemetainfo.set(28, version, 0);

        // add sopclassUID and sopinstanceUID
        filemetainfo.set(29, get(62), 0);
        filemetainfo.set(30, get(63), 0);

        // transfersyntax UID
        String stransfersyntax = filemetainfo.getS(31);
        // An existing syntax that is anything other than 8193, 8194 or 8195 is taken to be
        // encapsulated and is not replaced.
        if (stransfersyntax != null) {
            int transfersyntax;
            try {
                transfersyntax = UID.getUIDEntry(stransfersyntax).getConstant();
            } catch (UnknownUIDException e) {
                throw new DicomException("Cannot change unknown "
                        + "transfersyntax into new one");
            }
            if (transfersyntax != 8193
                    && transfersyntax != 8194
                    && transfersyntax != 8195) {
                throw new DicomException("Cannot change encapsulated transfersyntax, "
                        + "use Compression.decompress().");
            }
        }

        try {
            filemetainfo.set(31, UID.getUIDEntry(transfersyntaxUID).getValue(), 0);
        } catch (IllegalValueException e) {
            // code didn't exist
            e.printStackTrace();
        }

        // getSize returns -1 for a missing element, so this only fills these entries when they are
        // absent or have no values.
        if (filemetainfo.getSize(32) <= 0) {
            filemetainfo.set(32, "1.2.826.0.1.3680043.2.60.0.1.888");
        }

        if (filemetainfo.getSize(33) <= 0) {
            filemetainfo.set(33, "ExampleKit 1.0");
        }
    }

    /**
     * Get the filemetainfo.
     * 
     * @return the filemetainfo.
     */
    public DicomObject getFileMetaInformation() {
        return filemetainfo;
    }

    /**
     * Set a new filemetainformation.
     * 
     * @param d
     *            the new filemetainfo.
     * @return the old filemetainfo.
     */
    public DicomObject setFileMetaInformation(DicomObject d) {
        DicomObject old_filemetainfo = filemetainfo;

        filemetainfo = d;
        return old_filemetainfo;
    }

    /**
     * Dump the dataset to the specified OutputStream.
     * 
     * @param out
     *            where you like the dump to be streamed.
     */
    public void dumpVRs(OutputStream out) throws IOException {
        dumpVRs(out, false);
    }

    /**
     * Dump the dataset to the specified OutputStream.
     * 
     * @param out
     *            where you like the dump to be streamed.
     * @param verbose
     *            true if you also want to dump the filemetainfo.
     */
    public void dumpVRs(OutputStream out, boolean verbose) throws IOException {
        DataOutputStream dout = new DataOutputStream(out);

        if (verbose && filemetainfo != null) {
            // The header is dumped without verbose, so it does not recurse into its own file meta
            // information.
            filemetainfo.dumpVRs(out);
        }

        Enumeration e;
        // The pixel data is excluded, and the elements are enumerated as 8193 with explicit VR
        // regardless of how they were read.
        e = enumerateVRs(false, 8193, true);

        while (e.hasMoreElements()) {
            VR vr = (VR) e.nextElement();

            dout.writeBytes(ElementFormatter.formatElement(vr, 0));
        }
    }
}
