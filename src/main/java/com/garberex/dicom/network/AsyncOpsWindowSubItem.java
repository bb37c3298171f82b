/*
 * Reads and writes a fixed 8-byte sub-item that carries two 16-bit counts: operations invoked and
 * operations performed. The counts come from the constructor or setters before write, and from the
 * stream in read. read checks the type and requires a body length of exactly 4 before storing the
 * counts, so both directions use the same layout.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class AsyncOpsWindowSubItem extends PduItem {

    private int 	itemType    = 0x53;
    private int 	maxOperationsInvoked;
    private int 	maxOperationsPerformed;

    public AsyncOpsWindowSubItem() {
    }

    public AsyncOpsWindowSubItem (int maxOperationsInvoked, int maxOperationsPerformed) {
        this.maxOperationsInvoked = maxOperationsInvoked;
        this.maxOperationsPerformed = maxOperationsPerformed;
    }
    
    int getMaxOperationsInvoked() {
        return maxOperationsInvoked;
    }
    
    int getMaxOperationsPerformed() {
        return maxOperationsPerformed;
    }

    void setMaxOperationsInvoked (int maxOperationsInvoked) {
        this.maxOperationsInvoked = maxOperationsInvoked;
    }
    
    void setMaxOperationsPerformed (int maxOperationsPerformed) {
        this.maxOperationsPerformed = maxOperationsPerformed;
    }

/**
 * see PduItem.length()
 */
    public int length() {
        return 8;
    }
/**
 * see PduItem.read()
 */
    public int read (DataInputStream in) throws IOException, IllegalValueException {
        // in.read() returns -1 at end of stream, which also fails this comparison, so an empty
        // stream throws here.
        if (in.read() != itemType)
            throw new IllegalValueException ("wrong itemtype of abstract syntax");

        in.read();					    // skip reserved

        // The body must be exactly two 2-byte counts.
        if (in.readChar() != 4)
            throw new IllegalValueException ("length of AsynchronousOperationsWindowSubItem should be 4");

        // Both counts arrive as unsigned values from 0 to 65535.
        maxOperationsInvoked = in.readChar();
        maxOperationsPerformed = in.readChar();

        // This is the total consumed: 4 header bytes plus the 4-byte body, the same as length().
        return 8;
    }

/**
 * see PduItem.write()
 */
    public void write (DataOutputStream out) throws IOException {
        out.write (itemType);
        out.write (0);
        out.writeChar (4);
        // writeChar keeps only the low 16 bits, so a count above 65535 is written truncated.
        out.writeChar (maxOperationsInvoked);
        out.writeChar (maxOperationsPerformed);
    }
}
