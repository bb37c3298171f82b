/*
 * Writes a vector of values of a numeric type code to the stream and returns the bytes written.
 * For fixed-size types, writeValue hands each element to the single-value writeValue. Byte types
 * and type 29 write only the vector's first element, an array. All other types are written as
 * strings joined by backslashes. An odd total gets one pad byte.
 */
package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * ValueWriter implements writing of values.
 * <P>
 */

class ValueWriter extends DicomOutputStream
{
	Vector bytes;


	ValueWriter(OutputStream os)
	{
		super(os);
	}


	ValueWriter(OutputStream os, int bufsize)
	{
		super(os, bufsize);
	}


	/**
	 * Types 2, 8, 22 and 24 pad with a zero byte; every other type pads with 0x20, a space.
	 */
	private int paddingFor(int type)
	{
		switch (type)
		{
			case 2:
			case 8:
			case 22:
			case 24:
				return 0;
			default :
				return 0x20;
		}
	}


	int writeValues(Vector valueVector, int type) throws IOException
	{
		int n = 0;
		for (int i = 0; i < valueVector.size(); i++)
		{
			n += this.writeValue(valueVector.elementAt(i), type);
		}
		return n;
	}


	/**
	 * Returns null for unlisted types. Type 11 tries DDate first and falls back to DDateRange when
	 * that cast fails.
	 */
	String valueToString(Object value, int type)
	{
		switch (type)
		{
			case 0 :
				return new String((byte[]) value);
			case 2 :
			case 4 :
			case 6 :
			case 7 :
			case 9 :
			case 12 :
			case 13 :
			case 18 :
			case 27 :
			case 28 :
				return (String) value;
			case 11 :
				try
				{
					return ((DDate) value).toDICOMString();
				}
				catch (ClassCastException cce)
				{
					return ((DDateRange) value).toDICOMString();
				}
			case 14 :
				return ((Person) value).toDICOMString('^');
			case 15 :
				return ((Integer) value).toString();
			case 16 :
				return value.toString();
			default :
				return null;
		}
	}


	/**
	 * Values are separated by 0x5C, a backslash, with none after the last. For example, values of
	 * 2, 3 and 4 bytes give 2+1+3+1+4 = 11.
	 */
	int writeStrings(Vector valueVector, int type) throws IOException
	{
		int n = 0;
		for (int i = 0; i < valueVector.size(); i++)
		{
			String valString = valueToString(valueVector.elementAt(i), type);
			n += this.writeString(valString);
			if (i != valueVector.size() - 1)
			{ // not for last value
				this.write(0x5C);
				n++;
			}
		}
		return n;
	}


	int writeBytes(Vector valueVector, int type) throws IOException
	{
		byte[] value = (byte[]) valueVector.elementAt(0); // = byte[]
		byte[] orderedValue;
		if (type == 24 && this.getEncoding() == 8195)
		{ // swap a copy so the caller's array stays untouched
			orderedValue = new byte[value.length];
			System.arraycopy(value, 0, orderedValue, 0, orderedValue.length);
			VectorSorter.swapBytes(orderedValue);
			this.write(orderedValue);
		}
		else
		{
			orderedValue = value;
			this.write(value);
		}
		return orderedValue.length;
	}


	/**
	 * Each float goes out as its 4-byte int bit pattern, so three floats give 12 bytes.
	 */
	int writeFloats(Vector valueVector) throws IOException
	{
		float[] value = (float[]) valueVector.elementAt(0); // = float[]
		for (int i = 0; i < value.length; i++)
			this.writeInt(Float.floatToIntBits(value[i]));
		return value.length * 4;
	}


	int writeValue(Vector valueVector, int type) throws IOException
	{
		// uses fixed size types.
		if (DDict.getTypeFixed(type) != 0x00)
		{
			return writeValues(valueVector, type);
		}

		// uses string or byte or float types.
		int n = 0;
		switch (type)
		{
			case 0 :
				// fall through intended
			case 8 :
				// fall through intended
			case 22 :
				// fall through intended
			case 24 :
				n += writeBytes(valueVector, type);
				break;
			case 29 :
				n += writeFloats(valueVector);
				break;
			default :
				n += writeStrings(valueVector, type); // only for string
				break;
		}

		// padding: odd lengths are padded to an even number of bytes
		if (n % 2 == 1)
		{
			// For example, an 11-byte string gets one pad byte and 12 is returned.
			this.write(paddingFor(type));
			n++;
		}
		return n;
	}
}
