/*
 * Decodes element values by type code and returns each as a Vector. readValue is the entry point.
 * Fixed-size types are read as a count of single values, and binary types as one byte or float
 * array. Text types are split on backslashes or into 8-character date chunks, then trimmed and
 * converted by parseValue. Every read method builds a new Vector and stores it in the shared
 * values field before returning it.
 */
package com.garberex.dicom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

class DicomInputStream extends ValueReader {
  Vector values;

  DicomInputStream(InputStream in) {
    super(in);
  }

  DicomInputStream(InputStream in,int uidConstant) {
    super(in,uidConstant);
  }

  Vector readValues(int VRType, int rest) throws IOException {
    values = new Vector();
    mark();
    for (int i=0; i<rest; i++) {
      values.addElement(readValue(VRType)); 
    }
    return values;
  }

  String asApplicationEntity(String s) {
    return s;
  }

  String asCodeStringValue(String s) {
    return s;
  }

  String asDescriptionValue(String s) {
    return s;
  }

  String asUnknownText(String s) {
    return s;
  }

  String asUnlimitedText(String s) {
    return s;
  }

  String asShortString(String s) {
    return s;
  }

  String asLongString(String s) {
    return s;
  }

  String asUniqueId(String s) {
    return s;
  }

  String asTextValue(String s) {
    return s;
  }

  String asTextLine(String s) {
    return s;
  }

  /**
   * Keeps the text when Jdt.isDSAsString() is true; otherwise new Float throws
   * NumberFormatException on text that is not a number, and that exception is not caught here.
   */
  Object parseDecimalString(String s) {
    if (Jdt.isDSAsString()) {
      return s;
    }
    else {
      Float f = new Float(s);
      return f;
    }
  }

  Integer parseIntegerString(String s) {
    return new Integer(s);
  }

  Person parsePersonName(String s) {
    return new Person(s);
  }

  /**
   * Falls back to a DDateRange only when the DDate constructor throws NumberFormatException; other
   * exceptions propagate.
   */
  Object parseDateOrRange(String s) {
    try {
      return new DDate(s);
    }
    catch(NumberFormatException nfe) {
      return new DDateRange(s);
    }
  }

  Object parseValue(String s, int VRType) {
    switch (VRType) {
      case 2:
        return asTextLine(s);
      case 4:
        return asApplicationEntity(s);
      case 6:
        return asDescriptionValue(s);
      case 27:
        return asUniqueId(s);
      case 28:
        return asTextValue(s);
      case 18:
        return asUnknownText(s);
      case 7:
        return asUnlimitedText(s);

      case 9:
        return asCodeStringValue(s);

      case 13:
        return asShortString(s);
      case 12:
        return asLongString(s);


      case 15:
        return parseIntegerString(s);

      case 16:
        return parseDecimalString(s);


      case 11: // date or date range
        return parseDateOrRange(s);
      case 14: // person name
        return parsePersonName(s);
    }
    // Type codes not listed above yield a null element rather than an exception.
    return null;
  }
  
  Vector readStringValues(int valueLength) throws IOException {
    values = new Vector();
    // StringTokenizer drops empty tokens, so adjacent or leading backslashes produce no empty
    // values.
    StringTokenizer valueString     = new StringTokenizer(readString(valueLength),"\\");
    while (valueString.hasMoreTokens()) {
      values.addElement(valueString.nextToken()); 
    }
    return values;
  }

  Vector readParsedValues(int VRType, int valueLength) throws IOException {
    Vector result;

    // dates without separators are split into chunks of 8 characters
    if (VRType == 11 &&
	valueLength % 8 == 0) {
      // A length of 16 gives two chunks, characters 0-7 and 8-15; a length of 0 also takes this
      // branch and yields an empty vector.
      String s = readString(valueLength);
      result = new Vector();
      int k = valueLength / 8;
      for (int i=0;i<k;i++) {
	result.addElement(s.substring(i*8,(i+1)*8));
      }
    }
    else {
      result = readStringValues(valueLength);
    }

    String s;
    for ( int i = 0; i < result.size(); i++ ) {
      s = ((String)result.elementAt( i )).trim();
      result.setElementAt( (Object) parseValue( s, VRType ), i );
    }
    return result;
  }

  private static final int READ_CHUNK = 65536;

  /**
   * Values up to READ_CHUNK bytes are read into one array. Longer ones are read chunk by chunk, so
   * memory grows with the bytes read instead of being allocated at the declared length at once.
   * For example, 150000 bytes are read as 65536, 65536 and 18928.
   */
  private byte[] readBytes(int length) throws IOException {
    if (length < 0) {
      throw new IOException("invalid value length: " + length);
    }
    if (length <= READ_CHUNK) {
      byte[] b = new byte[length];
      readFully(b);
      return b;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK);
    byte[] buf = new byte[READ_CHUNK];
    int remaining = length;
    while (remaining > 0) {
      int n = Math.min(remaining, READ_CHUNK);
      // The buffer is shrunk to n because readFully is always passed the whole buffer, not an
      // offset and length.
      if (n < buf.length) {
        buf = new byte[n];
      }
      readFully(buf);
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  Vector readBinaryValue(int VRType, int valueLength) throws IOException {
    byte[] bval = readBytes(valueLength);
    // Only type 24 is swapped, and only when the byte order is 8195; the array is swapped in place
    // in 2-byte pairs.
    if (VRType == 24) {
      int cmp = getByteOrder();
      
      if (cmp == 8195 ) { //big endian
	VectorSorter.swapBytes(bval);
      }
    }   
    values = new Vector();
    values.addElement(bval);
    return values;
  }

  /**
   * Reads valueLength/4 ints and reinterprets their bits as floats. The array starts at no more
   * than 16384 entries and doubles when full, capped at the count, so it ends exactly that size.
   * For example, 100000 bytes give 25000 floats, starting at 16384 and growing once.
   */
  Vector readFloatArray(int valueLength) throws IOException {
    if (valueLength < 0) {
      throw new IOException("invalid value length: " + valueLength);
    }
    int i = valueLength/4;
    float result[] = new float[Math.min(i, READ_CHUNK / 4)];
    
    for (int j=0;j<i;j++) {
      if (j == result.length) {
        float[] grown = new float[(int)Math.min((long)i, 2L * result.length)];
        System.arraycopy(result, 0, grown, 0, result.length);
        result = grown;
      }
      int bits = readInt();
      result[j] = java.lang.Float.intBitsToFloat(bits);
    }

    // Trailing bytes that do not make a whole float are read and discarded, keeping the stream at
    // the end of this value.
    int rest = valueLength%4;
    
    if (rest>0) {
      byte[] b = new byte[rest];
      readFully(b); 
    }
    
    values = new Vector();
    values.addElement(result);
    
    return values;
  }

  Vector readValue(int VRType, int valueLength) throws IOException {
    int typeFixed = DDict.getTypeFixed(VRType);
    // A fixed size of 4 with a value length of 12 requests three values.
    if (typeFixed != 0) { // fixed length
      return readValues(VRType,valueLength/typeFixed); //could be multivalued...
    }
    else {      
      // Binary types 0, 8, 22 and 24 and float type 29 are read raw; every other code is treated
      // as text.
      switch (VRType) {
      case 0:
      case 22:
      case 8:
      case 24:
	return readBinaryValue(VRType,valueLength);
      case 29:
	return readFloatArray(valueLength); 
      }
      return readParsedValues(VRType,valueLength);
    } 
  }  
}
