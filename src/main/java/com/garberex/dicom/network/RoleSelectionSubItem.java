/*
 * Encodes and parses the SCP/SCU role selection sub-item. write emits type 0x54, a reserved byte,
 * the 2-byte item length, the 2-byte UID length, the UID and the two role bytes, and read checks
 * and consumes the same layout. getLength matches what write emits.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SCP/SCU role selection sub-item (0x54): the SOP class UID and the two role bytes.
 */
class RoleSelectionSubItem extends PduItem {
    private String uid;
    private int scuRole;
    private int scpRole;

    RoleSelectionSubItem() {
    }

    RoleSelectionSubItem(String uid, int scuRole, int scpRole) {
        this.uid = uid;
        this.scuRole = scuRole;
        this.scpRole = scpRole;
    }

    String getUID() {
        return uid;
    }

    int getScuRole() {
        return scuRole;
    }

    int getScpRole() {
        return scpRole;
    }

    /**
     * Four header bytes, the 2-byte UID length, the UID, then 2 role bytes; an 18-character UID
     * gives 26.
     */
    public int getLength() {
        return 8 + uid.length();
    }

    public void write(DataOutputStream out) throws IOException {
        out.write(0x54);
        out.write(0);
        // The item length leaves out the 4-byte header, so it is 2 + UID + 2.
        out.writeChar(4 + uid.length());
        out.writeChar(uid.length());
        out.write(uid.getBytes());
        out.write(scuRole);
        out.write(scpRole);
    }

    public int read(DataInputStream in) throws IOException, IllegalValueException {
        if (in.read() != 0x54)
            throw new IllegalValueException("wrong item type of role selection sub-item");
        in.read();
        int length = in.readChar();
        int uidLength = in.readChar();
        // Rejects a UID length that would run past the item into the following bytes.
        if (uidLength > length - 4)
            throw new IllegalValueException("uid length " + uidLength + " of role selection exceeds item length " + length);
        byte[] bytes = new byte[uidLength];
        in.readFully(bytes);
        uid = new String(StringTool.trimZeros(bytes));
        scuRole = in.read();
        scpRole = in.read();
        // Skips any bytes beyond the UID and role bytes so that reading ends exactly at the item's
        // end.
        in.skipBytes(length - uidLength - 4);
        // Header plus item length, which equals getLength for an item that write produced.
        return 4 + length;
    }
}
