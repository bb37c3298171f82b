/*
 * Moves the three single-byte fields of a reject PDU (result, source and reason) between the wire
 * format and a Reject value. write emits a type byte, a zero, a 4-byte length of 4, a reserved
 * zero and the three fields, then flushes. read checks the type, records the length, skips the
 * reserved byte and takes the three fields. toReject uses whatever values the constructor or the
 * last read set.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

class RejectPdu {
    private int 	pduType	    = 0x03;
    /**
     * Set only by read; write always sends 4, which covers the reserved byte and the three fields.
     */
    private int 	length;
    private int 	result;
    private int 	source;
    private int 	reason;
    
    public RejectPdu() {
    }

    public RejectPdu (int result, int source, int reason) {
	    this.result = result;
	    this.source = source;
	    this.reason = reason;
    }

    public Reject toReject () {
	    return new Reject (result, source, reason);
    }

    public void read (InputStream stream) throws IOException, IllegalValueException {
	    PushbackInputStream  in  = new PushbackInputStream (stream);
	    DataInputStream      din = new DataInputStream (in);

	    int tmp = din.read();

	    if (tmp != pduType) 
	        throw new IllegalValueException ("PDU-type field of Associate Reject PDU "
			    	+ " not " + pduType);

	    din.read();				    // skip reserved
	    // readInt reads 4 bytes in big-endian order.
	    length = din.readInt();

	    din.read();				    // skip reserved

	    // Each field is read as a value from 0 to 255, or -1 if the stream has ended.
	    result = stream.read();
	    source = stream.read();
	    reason = stream.read();
    }
    
    public void write (OutputStream stream) throws IOException {
	    DataOutputStream ds = new DataOutputStream (stream);
	    stream.write (pduType);
	    stream.write (0);
	    ds.writeInt (4);
	    stream.write (0);
	    stream.write (result);
	    stream.write (source);
	    stream.write (reason);
	    // Flushing pushes the whole PDU out of any buffering stream beneath.
	    stream.flush ();
    }
}
