/*
 * Decodes unsigned and signed 2-, 4- and 8-byte integers and fixed-length strings from the
 * underlying offset-counting stream. It reads little endian unless byteOrder is 0x2003, and
 * setByteOrder can switch the order between reads. Each read fills one of three reusable buffers
 * with readFully and then assembles the value byte by byte.
 */
package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;

// Reads primitive values in the selected byte order (0x2003 reads big endian).
class ElementSource extends OffsetInputStream {

    /**
     * Any value other than 0x2003 reads little endian; 0x2001 is the implicit VR little endian
     * constant of the UID table.
     */
    int byteOrder = 0x2001;
    /**
     * readInt and readUnsignedInt leave their last result here, and readLong leaves its result in
     * longValue.
     */
    int intValue = 0; 
    long longValue = 0L; 
    /**
     * Each buffer is reused by every read of that width, so reading a value allocates no array.
     */
    byte buf2[] = new byte[2];
    byte buf4[] = new byte[4];
    byte buf8[] = new byte[8];


    ElementSource(InputStream inputstream) {
        super(inputstream);
    }

    ElementSource(InputStream inputstream, int i) {
        super(inputstream, i);
    }

    /**
     * Masking gives 0..255, so bytes above 0x7F do not sign-extend when they are shifted and
     * added.
     */
    private int toUnsigned(byte b) {
    		return b & 0xff; 
    }
    
    void setByteOrder(int i) {
        byteOrder = i;
    }

    int getByteOrder() {
        return byteOrder;
    }

    /**
     * Example in little endian: the bytes 0x34 0x12 give (0x12 << 8) + 0x34 = 0x1234 = 4660, while
     * big endian reads the same bytes as 0x3412.
     */
    int readUnsignedShort() throws IOException {
        readFully(buf2);
        if (byteOrder == 0x2003)
        		return (toUnsigned(buf2[0]) << 8) + toUnsigned(buf2[1]); 
        else
			return (toUnsigned(buf2[1]) << 8) + toUnsigned(buf2[0]); 
    }

    /**
     * The high byte is left signed so that its sign extends: in little endian the bytes 0xFF 0xFE
     * give (-2 << 8) + 255 = -257.
     */
    int readShort() throws IOException {
        readFully(buf2);
        if (byteOrder == 0x2003)
            return (buf2[0] << 8) + toUnsigned(buf2[1]);
        else
			return (buf2[1] << 8) + toUnsigned(buf2[0]); 
    }

    /**
     * The result is an int, so values of 2^31 and above come back negative; all 32 bits are kept,
     * so masking with 0xFFFFFFFFL as a long restores the value.
     */
    int readUnsignedInt() throws IOException {
        readFully(buf4);
        if (byteOrder == 0x2003) {
        		intValue = toUnsigned(buf4[3]); 
        		intValue += (toUnsigned(buf4[2]) << 8); 
        		intValue += (toUnsigned(buf4[1]) << 16); 
        		intValue += (toUnsigned(buf4[0]) << 24); 
        } else {
 	  		intValue = toUnsigned(buf4[0]);
	   		intValue += (toUnsigned(buf4[1]) << 8); 
	   		intValue += (toUnsigned(buf4[2]) << 16); 
	   		intValue += (toUnsigned(buf4[3]) << 24); 
        }
        return intValue; 
    }

    int readInt() throws IOException {
        readFully(buf4);
        if (byteOrder == 0x2003) {
			intValue = toUnsigned(buf4[3]);
			intValue += (toUnsigned(buf4[2]) << 8);
			intValue += (toUnsigned(buf4[1]) << 16);
            intValue += (buf4[0] << 24);
        } else {
			intValue = toUnsigned(buf4[0]);
			intValue += (toUnsigned(buf4[1]) << 8);
			intValue += (toUnsigned(buf4[2]) << 16);
            intValue += (buf4[3] << 24);
        }

        return intValue;
    }
	
	/**
	 * Each byte is widened to long before it is shifted, because an int shift uses only the low
	 * five bits of the count and would wrap shifts of 32 and more.
	 */
	long readLong() throws IOException {
		readFully(buf8);
		if (byteOrder == 0x2003) {
			longValue = toUnsigned(buf8[7]); 
			longValue += ((long)toUnsigned(buf8[6]) << 8);
			longValue += ((long)toUnsigned(buf8[5]) << 16);
			longValue += ((long)toUnsigned(buf8[4]) << 24);
			longValue += ((long)toUnsigned(buf8[3]) << 32);
			longValue += ((long)toUnsigned(buf8[2]) << 40);
			longValue += ((long)toUnsigned(buf8[1]) << 48);
			longValue += ((long)toUnsigned(buf8[0]) << 56);
		} else {
			longValue = toUnsigned(buf8[0]);
			longValue += ((long)toUnsigned(buf8[1]) << 8);
			longValue += ((long)toUnsigned(buf8[2]) << 16);
			longValue += ((long)toUnsigned(buf8[3]) << 24);
			longValue += ((long)toUnsigned(buf8[4]) << 32);
			longValue += ((long)toUnsigned(buf8[5]) << 40);
			longValue += ((long)toUnsigned(buf8[6]) << 48);
			longValue += ((long)toUnsigned(buf8[7]) << 56);
		}

		return longValue;
	}

	/**
	 * Builds the same 64 bits as readLong, but in a local variable, so longValue is left
	 * unchanged.
	 */
	long readUnsignedLong() throws IOException {
		long result; 
		readFully(buf8);
		if (byteOrder == 0x2003) {
			result = toUnsigned(buf8[7]); 
			result += ((long)toUnsigned(buf8[6]) << 8);
			result += ((long)toUnsigned(buf8[5]) << 16);
			result += ((long)toUnsigned(buf8[4]) << 24);
			result += ((long)toUnsigned(buf8[3]) << 32);
			result += ((long)toUnsigned(buf8[2]) << 40);
			result += ((long)toUnsigned(buf8[1]) << 48);
			result += ((long)toUnsigned(buf8[0]) << 56);
		} else {
			result = toUnsigned(buf8[0]);
			result += ((long)toUnsigned(buf8[1]) << 8);
			result += ((long)toUnsigned(buf8[2]) << 16);
			result += ((long)toUnsigned(buf8[3]) << 24);
			result += ((long)toUnsigned(buf8[4]) << 32);
			result += ((long)toUnsigned(buf8[5]) << 40);
			result += ((long)toUnsigned(buf8[6]) << 48);
			result += ((long)toUnsigned(buf8[7]) << 56);
		}

		return result;
	}

    /**
     * Reads exactly i bytes and decodes them with the platform default charset; any padding bytes
     * stay in the returned string.
     */
    String readString(int i) throws IOException {
        byte abyte0[] = new byte[i];
        readFully(abyte0);
        return new String(abyte0); 
    }
}
