/*
 * Converts a DICOM A-ABORT PDU (type 7) between its ten-byte wire form and its source and reason
 * values. The layout is a type byte, a reserved byte, a four-byte big-endian length, two reserved
 * bytes, then source and reason. read checks the type before taking the fields, write emits the
 * fixed layout, and toAbort hands the two values on as an Abort.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

class AbortPdu {
    private int pduType = 7;
    private int pduLength;
    private int source;
    private int reason;

    public AbortPdu() {
    }

    public AbortPdu(int source, int reason) {
        this.source = source;
        this.reason = reason;
    }

    public Abort toAbort() {
        return new Abort(this.source, this.reason);
    }

    public void read(InputStream stream) throws IOException, IllegalValueException {
        PushbackInputStream pushbackStream = new PushbackInputStream(stream);
        DataInputStream dataStream = new DataInputStream(pushbackStream);
        if(dataStream.read() != this.pduType) {
            throw new IllegalValueException("PDU-type field of Abort PDU not " + this.pduType);
        } else {
            // Skips the reserved byte that follows the type.
            stream.read();
            this.pduLength = dataStream.readInt();
            stream.read();
            stream.read();
            this.source = stream.read();
            this.reason = stream.read();
        }
    }

    public void write(OutputStream stream) throws IOException {
        DataOutputStream dataStream = new DataOutputStream(stream);
        stream.write(this.pduType);
        stream.write(0);
        // The length is fixed at 4, counting the two reserved bytes plus source and reason.
        dataStream.writeInt(4);
        stream.write(0);
        stream.write(0);
        stream.write(this.source);
        stream.write(this.reason);
    }
}
