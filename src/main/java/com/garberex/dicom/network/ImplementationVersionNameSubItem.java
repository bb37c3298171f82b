package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementation version name sub-item (0x55).
 */
class ImplementationVersionNameSubItem extends PduItem {
    private String name;

    ImplementationVersionNameSubItem() {
    }

    ImplementationVersionNameSubItem(String name) {
        this.name = name;
    }

    String getImplementationVersionName() {
        return name;
    }

    public int getLength() {
        return 4 + name.length();
    }

    public void write(DataOutputStream out) throws IOException {
        out.write(0x55);
        out.write(0);
        out.writeChar(name.length());
        out.write(name.getBytes());
    }

    public int read(DataInputStream in) throws IOException, IllegalValueException {
        if (in.read() != 0x55)
            throw new IllegalValueException("wrong item type of implementation version name sub-item");
        in.read();
        int length = in.readChar();
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        name = new String(StringTool.trimZeros(bytes));
        return 4 + length;
    }
}
