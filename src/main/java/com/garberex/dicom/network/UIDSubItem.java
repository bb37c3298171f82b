/*
 * Holds one string under an item type chosen by the subclass and encodes it as type byte, reserved
 * zero byte, 2-byte big-endian length and the string's bytes. read checks the type given at
 * construction and replaces the string; subclasses only fix the type.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A sub-item holding one UID or name: item type, reserved byte, 2-byte length, the string.
 */
class UIDSubItem extends PduItem {
    private int itemType;
    private String uid;

    UIDSubItem(int itemType, String uid) {
        this.itemType = itemType;
        this.uid = uid;
    }

    String getUID() {
        return uid;
    }

    /** The table entry of the UID; a UID not in the table gets constant 0. */
    UIDEntry getUIDEntry(int type) {
        // An unknown UID is not an error here: a placeholder entry with constant 0 and the
        // caller's type comes back, so comparisons against known constants fail for it.
        try {
            return UID.getUIDEntry(uid);
        } catch (UnknownUIDException e) {
            return new UIDEntry(0, uid, "unknown uid", "??", type);
        }
    }

    /**
     * Overriding length() also defines PduItem's getLength(), which calls it: 4 header bytes plus
     * the string.
     */
    public int length() {
        return 4 + uid.length();
    }

    public void write(DataOutputStream out) throws IOException {
        out.write(itemType);
        out.write(0);
        out.writeChar(uid.length());
        out.write(uid.getBytes());
    }

    public int read(DataInputStream in) throws IOException, IllegalValueException {
        if (in.read() != itemType)
            throw new IllegalValueException("wrong item type, expected " + itemType);
        in.read();
        int length = in.readChar();
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        uid = new String(StringTool.trimZeros(bytes));
        return 4 + length;
    }
}
