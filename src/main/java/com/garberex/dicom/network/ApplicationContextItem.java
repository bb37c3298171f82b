/*
 * Encodes and checks one fixed application context name as a length-prefixed item. write emits a
 * type byte, a zero reserved byte, a two-byte big-endian length and the name's bytes. read
 * consumes the same layout and throws IllegalValueException unless both the type and the name
 * match the fixed values.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ApplicationContextItem {
    private byte   itemType		    = (byte)0x10;
    private String applicationContextName	
                                        = "1.2.840.10008.3.1.1.1";
    
    ApplicationContextItem ()
    {
    }
    
    /**
     * Total encoded size is 4 header bytes (type, reserved, two-byte length) plus the name's
     * length; a 21-character name gives 25. This matches the written byte count only when each
     * character encodes to one byte.
     */
    int length () {
        return applicationContextName.length() + 4;
    }

    void write (DataOutputStream out) throws IOException {
        out.write (itemType);
        out.write (0);
        // writeChar writes the length as an unsigned big-endian 16-bit value, matching the
        // readChar in read.
        out.writeChar (applicationContextName.length());
        out.write (applicationContextName.getBytes());
    }
    
    protected int read (DataInputStream in) throws IOException, IllegalValueException {
        int reallyRead = 0;
        if (in.read() != itemType) {
            throw new IllegalValueException  ("itemtype field of received Application Context Item "
                + " not " + itemType);
        }
        in.read();					    /* skip reserved */
        // readChar yields an unsigned value from 0 to 65535, so the array size below is never
        // negative.
        char length = in.readChar();
        
        byte[] bytes = new byte[length];
        in.readFully (bytes);
        // Zero padding on either side of the name is removed, so a padded name still compares
        // equal.
        bytes = StringTool.trimZeros (bytes);
        if (!applicationContextName.equals(new String (bytes))) {
            throw new IllegalValueException  (   "received Application Context Name "
                + " not " + applicationContextName);
        }
        // The header bytes are counted as well, so a caller can subtract the result from an
        // enclosing length.
        return 4 + length;				    /* returns the length of the whole item */
    }
}
