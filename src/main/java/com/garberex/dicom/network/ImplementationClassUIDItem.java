/*
 * Encodes and decodes the implementation class UID item (type 82) of an association PDU. The item
 * is a type byte, a reserved byte, a two-byte big-endian length, then the UID characters. write
 * and getLength both take the string length as the byte count. read returns how many bytes it
 * consumed, so a caller can step through a list of items.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ImplementationClassUIDItem extends PduItem {
    private int itemType = 82;
    private String implementationClassUID;

    public ImplementationClassUIDItem() {
    }

    public ImplementationClassUIDItem(String implementationClassUID) {
        this.implementationClassUID = implementationClassUID;
    }

    public int getLength() {
        return 4 + this.implementationClassUID.length();
    }

    public String getImplementationClassUID() {
        return this.implementationClassUID;
    }

    public void write(DataOutputStream stream) throws IOException {
        stream.write(this.itemType);
        stream.write(0);
        stream.writeChar(this.implementationClassUID.length());
        stream.write(this.implementationClassUID.getBytes());
    }

    public int read(DataInputStream stream) throws IOException, IllegalValueException {
        if(stream.read() != this.itemType) {
            throw new IllegalValueException("itemtype field of received Implementation Class UID Item  not " + this.itemType);
        } else {
            stream.read();
            // The char cast makes the length unsigned, 0 to 65535. read returns 4 plus this
            // declared length even when StringTool.trimZeros shortens the stored text, so 10 bytes
            // read give 14.
            int length = (char)stream.readChar();
            byte[] bytes = new byte[length];
            stream.readFully(bytes);
            bytes = StringTool.trimZeros(bytes);
            this.implementationClassUID = new String(bytes);
            return 4 + length;
        }
    }
}
