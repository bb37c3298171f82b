package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;

/**
 * ValueReader implements reading of values.
 */
class ValueReader extends ElementSource {
	ValueReader(InputStream in) {
		super(in);
	}

	ValueReader(InputStream in, int bufsize) {
		super(in, bufsize);
	}

	/** can raise an IOException */
	String readString() throws IOException {
		// Always exactly 4 characters.
		return readString(4);
	}

	/** can raise an IOException */
	Integer readIntPair() throws IOException {
		// The first word becomes the high 16 bits: words 0x0010 and 0x0020 give 0x00100020.
		return new Integer((readUnsignedShort() << 16) + readUnsignedShort());
	}

	/** can raise an IOException */
	Float readFloat() throws IOException {
		return new Float(Float.intBitsToFloat(readInt()));
	}

	/** can raise an IOException */
	Double readDouble() throws IOException {
		return new Double(Double.longBitsToDouble(readLong()));
	}

	/** can raise an IOException */
	Long readLongObject() throws IOException {
		return new Long(readInt());
	}

	/**
	 * can raise an IOException
	 */
	Short readShortObject() throws IOException {
		return new Short((short) readShort());
	}

	/** can raise an IOException */
	Long readUnsignedIntObject() throws IOException {
		return new Long(readUnsignedInt());
	}

	/** can raise an IOException */
	Integer readUnsignedShortObject() throws IOException {
		return new Integer(readUnsignedShort());
	}

	/** can raise an IOException */
	Integer readSignedShort() throws IOException {
		// Same read as readUnsignedShort; no sign extension happens here.
		return new Integer(readUnsignedShort());
	}

	/**
	 * Only fixed-size types are handled; any other type returns null without consuming input.
	 */
	Object readValue(int type) throws IOException {
		switch (type) {
		case 1:
			return readUnsignedIntObject();
		case 3:
			return readUnsignedShortObject();
		case 5:
			return readIntPair();
		case 17:
			return readString();
		case 19:
			return readLongObject();
		case 20:
			return readDouble();
		case 21:
			return readSignedShort();
		case 23:
			return readShortObject();
		case 26:
			return readFloat();
		default:
			return null;
		}
	}
}
