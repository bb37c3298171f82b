/*
 * Encodes and decodes item type 86, which carries a UID string followed by arbitrary extra bytes.
 * The layout is a type byte, a reserved byte, a two-byte item length, a two-byte UID length, the
 * UID characters, then the extra data. On reading, the UID is resolved to a UIDEntry where
 * possible, the rest of the item becomes the extra data, and the return value is the number of
 * bytes consumed.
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

class ImplementationVersionNameItem extends PduItem {
    private int itemType = 86;
    private UIDEntry uidEntry;
    private byte[] extraData = new byte[0];

    public ImplementationVersionNameItem() {
    }

    /**
     * Null extra data is rejected so getLength and write can rely on its length; the no-argument
     * form starts with an empty array instead.
     */
    public ImplementationVersionNameItem(UIDEntry uidEntry, byte[] extraData) {
        if(extraData == null) {
            throw new NullPointerException();
        } else {
            this.uidEntry = uidEntry;
            this.extraData = extraData;
        }
    }

    public byte[] getExtraData() {
        return this.extraData;
    }

    public UIDEntry getUidEntry() {
        return this.uidEntry;
    }

    /**
     * Four header bytes plus the two-byte UID length plus both payloads. A 10-character UID with 3
     * extra bytes gives 19, and write puts 15 in the item length field.
     */
    public int getLength() {
        return 6 + this.uidEntry.getValue().length() + this.extraData.length;
    }

    public void write(DataOutputStream stream) throws IOException {
        stream.write(this.itemType);
        stream.write(0);
        stream.writeChar(2 + this.uidEntry.getValue().length() + this.extraData.length);
        stream.writeChar(this.uidEntry.getValue().length());
        stream.write(this.uidEntry.getValue().getBytes());
        stream.write(this.extraData);
    }

    public int read(DataInputStream stream) throws IOException, IllegalValueException, UnknownUIDException {
        if(stream.read() != this.itemType) {
            throw new IllegalValueException("itemtype field of received Implementation Version Name Item  not " + this.itemType);
        } else {
            stream.read();
            int itemLength = (char)stream.readChar();
            int uidLength = (char)stream.readChar();
            // Without this check the extra-data array size below could go negative.
            if(uidLength > itemLength - 2) {
                throw new IllegalValueException("uid length " + uidLength + " of received Implementation Version Name Item exceeds item length " + itemLength);
            }

            byte[] uidBytes = new byte[uidLength];
            stream.readFully(uidBytes);
            uidBytes = StringTool.trimZeros(uidBytes);
            String uid = new String(uidBytes);

            try {
                this.uidEntry = UID.getUIDEntry(uid);
            } catch (UnknownUIDException e) {
                // An unrecognised UID is kept in a placeholder entry with constant 0 instead of
                // failing the read.
                this.uidEntry = new UIDEntry(0, uid, "unknown uid", "??", 1);
            }

            this.extraData = new byte[itemLength - uidLength - 2];
            stream.readFully(this.extraData);
            return 4 + itemLength;
        }
    }
}
