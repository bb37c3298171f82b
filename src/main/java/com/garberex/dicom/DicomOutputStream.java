/*
 * Encodes numbers and strings into the counted stream. Multi-byte values are written most
 * significant byte first when encoding is 8195 and least significant first otherwise. writeValue
 * picks a writer from the type code and casts the value to the wrapper class that writer expects,
 * so a mismatched object throws ClassCastException. Each writer returns the number of bytes it
 * wrote, letting callers add up lengths as they go.
 */
package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;

// Writes value objects according to their DICOM value type code.
class DicomOutputStream extends CountingOutputStream {

	/**
	 * Starts with encoding 8193, which takes the least-significant-first branch of every writer.
	 */
	DicomOutputStream(OutputStream outputstream)
    {		super(outputstream);
		encoding = 8193;
		useUndefinedLength = true;
		bytesWritten = 0;
		shortBuffer = new byte[2];
		intBuffer = new byte[4];
		longBuffer = new byte[8];
    }


	DicomOutputStream(OutputStream outputstream, int i)
    {		super(outputstream, i);
		encoding = 8193;
		useUndefinedLength = true;
		bytesWritten = 0;
		shortBuffer = new byte[2];
		intBuffer = new byte[4];
		longBuffer = new byte[8];
    }


	void setEncoding(int i)
    {		encoding = i;
    }


	int getEncoding()
    {		return encoding;
    }


	void setUseUndefinedLength(boolean flag)
    {		useUndefinedLength = flag;
    }


	boolean isUseUndefinedLength()
    {		return useUndefinedLength;
    }


	/**
	 * Only the low 16 bits of i are written: 0x1234 becomes 12 34 when encoding is 8195 and 34 12
	 * otherwise.
	 */
	int writeShort(int i) throws IOException
    {		if(encoding == 8195)
        {
			shortBuffer[1] = (byte)i;
			shortBuffer[0] = (byte)(i >>> 8);
        } else
        {
			shortBuffer[0] = (byte)i;
			shortBuffer[1] = (byte)(i >>> 8);
        }
		write(shortBuffer);
        return 2;
    }


	int writeInt(int i) throws IOException
    {		if(encoding == 8195)
        {
			intBuffer[3] = (byte)i;
			intBuffer[2] = (byte)(i >>> 8);
			intBuffer[1] = (byte)(i >>> 16);
			intBuffer[0] = (byte)(i >>> 24);
        } else
        {
			intBuffer[0] = (byte)i;
			intBuffer[1] = (byte)(i >>> 8);
			intBuffer[2] = (byte)(i >>> 16);
			intBuffer[3] = (byte)(i >>> 24);
        }
		write(intBuffer);
		return 4;
    }


	int writeLong(long l) throws IOException
    {		if(encoding == 8195)
        {
			longBuffer[7] = (byte)(int)l;
			longBuffer[6] = (byte)(int)(l >>> 8);
			longBuffer[5] = (byte)(int)(l >>> 16);
			longBuffer[4] = (byte)(int)(l >>> 24);
			longBuffer[3] = (byte)(int)(l >>> 32);
			longBuffer[2] = (byte)(int)(l >>> 40);
			longBuffer[1] = (byte)(int)(l >>> 48);
			longBuffer[0] = (byte)(int)(l >>> 56);
        } else
        {
			longBuffer[0] = (byte)(int)l;
			longBuffer[1] = (byte)(int)(l >>> 8);
			longBuffer[2] = (byte)(int)(l >>> 16);
			longBuffer[3] = (byte)(int)(l >>> 24);
			longBuffer[4] = (byte)(int)(l >>> 32);
			longBuffer[5] = (byte)(int)(l >>> 40);
			longBuffer[6] = (byte)(int)(l >>> 48);
			longBuffer[7] = (byte)(int)(l >>> 56);
        }
		write(longBuffer);
		return 8;
    }


	/**
	 * Uses the platform default charset, so the returned count is bytes, not characters.
	 */
	int writeString(String s) throws IOException
    {		byte abyte0[] = s.getBytes();
		write(abyte0);
		return abyte0.length;
    }

    int encoding;
    boolean useUndefinedLength;
    int bytesWritten;
    /**
     * Scratch buffers reused by every call, so each holds only the most recent value.
     */
    byte shortBuffer[];
    byte intBuffer[];
    byte longBuffer[];

    int writeString(Object value) throws IOException {
    		return writeString(((String)value)); 
    }

    // writes the high and the low 16 bits as two shorts
    int writeInt(Object value) throws IOException {
    		int i = ((Integer)value).intValue(); 
    		// High half first: 0x00100020 is written as the short 0x0010 then 0x0020, each in the
    		// current byte order, four bytes in all.
    		return writeShort(i >>> 16) + writeShort(i); 
    }

    int writeFloat(Object value) throws IOException {
    		int i = Float.floatToIntBits(((Float)value).floatValue()); 
    		return writeInt(i); 
    }

    int writeDouble(Object value) throws IOException {
    		// Writes the raw IEEE 754 bits of the double as eight bytes.
    		long l = Double.doubleToLongBits(((Double)value).doubleValue()); 
    		return writeLong(l); 
    }

    /**
     * Keeps only the low 32 bits of the Long.
     */
    int writeUnsignedLong(Object value) throws IOException {
    		return writeInt(((Long)value).intValue()); 
    }

    int writeShort(Object value) throws IOException {
       	return writeShort(((Short)value).intValue()); 
    }

    int writeLongAsInt(Object value) throws IOException {
        return writeInt(((Long)value).intValue());
    }

    int writeUnsignedShort(Object value) throws IOException {
       	return writeShort(((Integer)value).intValue()); 
    }

    /**
     * Like type 3, type 21 writes an Integer as two bytes, dropping its upper 16 bits.
     */
    int writeIntegerValue(Object value) throws IOException {
       	return writeShort(((Integer)value).intValue()); 
    }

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
        // Type codes without a writer write nothing and report 0 bytes.
        return 0;
    }
}
