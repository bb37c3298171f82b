package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;

// Writes value objects according to their DICOM value type code.
class DicomOutputStream extends DicomOutputStream2 {

    DicomOutputStream(OutputStream outputstream) {
    		super(outputstream); 
    }

     DicomOutputStream(OutputStream outputstream, int i) {
    		super(outputstream, i); 
    }

    int writeString(Object value) throws IOException {
    		return writeString(((String)value)); 
    }

    // writes the high and the low 16 bits as two shorts
    int writeInt(Object value) throws IOException {
    		int i = ((Integer)value).intValue(); 
    		// The high 16 bits are written first, then the low 16, and the return value is the sum
    		// of both counts. The byte order within each short is left to writeShort.
    		return writeShort(i >>> 16) + writeShort(i); 
    }

    int writeFloat(Object value) throws IOException {
    		int i = Float.floatToIntBits(((Float)value).floatValue()); 
    		return writeInt(i); 
    }

    int writeDouble(Object value) throws IOException {
    		long l = Double.doubleToLongBits(((Double)value).doubleValue()); 
    		return writeLong(l); 
    }

    int writeUnsignedLong(Object value) throws IOException {
    		// Only the low 32 bits of the Long are kept and written.
    		return writeInt(((Long)value).intValue()); 
    }

    int writeShort(Object value) throws IOException {
       	return writeShort(((Short)value).intValue()); 
    }

    int writeLongAsInt(Object value) throws IOException {
        return writeInt(((Long)value).intValue());
    }

    int writeUnsignedShort(Object value) throws IOException {
       	// Only the low 16 bits of the Integer are written.
       	return writeShort(((Integer)value).intValue()); 
    }

    int writeIntegerValue(Object value) throws IOException {
       	return writeShort(((Integer)value).intValue()); 
    }

    /**
     * Handles only the codes listed. Any other code writes nothing and returns 0.
     */
    int writeValue(Object value, int type) throws IOException {
        switch (type) {
            case 1: 
                return writeLongAsInt(value);
            case 3: 
                return writeUnsignedShort(value);
            case 5: 
                return writeInt(value);
            case 17: 
                return writeString(value);
            case 19: 
                return writeUnsignedLong(value);
            case 20: 
            		return writeDouble(value); 
            case 21:
            		return writeIntegerValue(value); 
            case 23: 
                return writeShort(value);
            case 26: 
            		return writeFloat(value); 
        }
        return 0;
    }
}
