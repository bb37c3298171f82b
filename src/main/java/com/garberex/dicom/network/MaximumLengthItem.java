/*
 * Encodes and decodes the maximum length item (type 81): a type byte, a reserved byte, a two-byte
 * length that write fixes at 4, then the four-byte maximum length, eight bytes in all.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class MaximumLengthItem extends PduItem {
    private int itemType = 81;
    private int maxLength;

    public MaximumLengthItem() {
    }

    public MaximumLengthItem(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getLength() {
        return 8;
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public void write(DataOutputStream stream) throws IOException {
        stream.write(this.itemType);
        stream.write(0);
        stream.writeChar(4);
        stream.writeInt(this.maxLength);
    }

    public int read(DataInputStream stream) throws IOException, IllegalValueException {
        if(stream.read() != this.itemType) {
            throw new IllegalValueException("itemtype field of received Implementation Class UID Item  not " + this.itemType);
        } else {
            stream.read();
            int length = (char)stream.readChar();
            this.maxLength = stream.readInt();
            // Returns the declared length plus the four header bytes, so a standard item reports
            // 8, the same as getLength.
            return length + 4;
        }
    }
}
