package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;

/**
 * ValueReader implements reading of values.
 */
class ValueReader extends DicomInputStream {
	ValueReader(InputStream in) {
		super(in);
	}

	ValueReader(InputStream in, int bufsize) {
		super(in, bufsize);
	}

	/** can raise an IOException */
	String readString() throws IOException {
		// Always exactly 4 characters.
		return readChars(4);
	}

	/** can raise an IOException */
	Integer readIntPair() throws IOException {
		// The first word becomes the high 16 bits: words 0x0010 and 0x0020 give 0x00100020.
		return new Integer((readWord() << 16) + readWord());
	}

	/** can raise an IOException */
	Float readFloat() throws IOException {
		return new Float(Float.intBitsToFloat(readDoubleWord()));
	}

	/** can raise an IOException */
	Double readDouble() throws IOException {
		return new Double(Double.longBitsToDouble(readLongBits()));
	}

	/** can raise an IOException */
	Long readLong() throws IOException {
		return new Long(readLongValue());
	}

	/**
	 * can raise an IOException
	 */
	Short readShort() throws IOException {
		// Reads a single byte and widens it to a Short.
		return new Short((short) readByte());
	}

	/** can raise an IOException */
	Long readUnsignedInt() throws IOException {
		return new Long(readDoubleWord());
	}

	/** can raise an IOException */
	Integer readUnsignedShort() throws IOException {
		return new Integer(readWord());
	}

	/** can raise an IOException */
	Integer readSignedShort() throws IOException {
		// Same read as readUnsignedShort; no sign extension happens here.
		return new Integer(readWord());
	}

	/**
	 * Only fixed-size types are handled; any other type returns null without consuming input.
	 */
	Object readValue(int type) throws IOException {
		switch (type) {
		case 1:
			return readUnsignedInt();
		case 3:
			return readUnsignedShort();
		case 5:
			return readIntPair();
		case 17:
			return readString();
		case 19:
			return readLong();
		case 20:
			return readDouble();
		case 21:
			return readSignedShort();
		case 23:
			return readShort();
		case 26:
			return readFloat();
		default:
			return null;
		}
	}
}
