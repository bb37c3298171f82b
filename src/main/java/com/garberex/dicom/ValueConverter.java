/*
 * Maps between the Java objects held for each value type code and their text form. parse turns
 * trimmed text into the stored object. The check methods accept a typed object only for codes that
 * store that class, converting between Integer, Long, Short, Float and Double where a code needs
 * another wrapper. format turns a stored object back into text, and toInt reads numeric codes as
 * an int. Mismatched codes raise DicomException.
 */
package com.garberex.dicom;

/**
 * Converts values to and from the object form stored for each DICOM value type code.
 */
class ValueConverter {

    static Object parse(String value, int type) throws DicomException {

        value = value.trim();
        // Blank or all-space text always yields null, whatever the type.
        if (value.equals("")) return null; 
        
        switch (type) {
            case 0:
            case 8:
            case 22:
            case 24:
                // Binary types keep the text's bytes in the platform default charset.
                return value.getBytes();

            case 1:
            case 19:
                	// Numeric text that does not parse throws NumberFormatException, which is not
                	// turned into a DicomException.
                	return new Long((String)value);

            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 12:
            case 13:
            case 18:
            case 27:
            case 28:
                return value; 

            case 3:
            case 15:
            case 21:
            		return new Integer((String)value);

            case 11:
                // Always builds a DDate; range text is not tried as a DDateRange here.
                return new DDate(((String)value).trim());

            case 14:
                return new Person(((String)value).trim());

            case 16:
                if (Jdt.isDSAsString()) return value;
                return new Float((String)value);

            case 17: // AS has a fixed length of 4 bytes
                // Empty text has already returned null, so only exactly 4 characters pass.
                if (!(value.length() == 0 || value.length()==4))
                    throw new DicomException("Type AS has to have 4 bytes fixed.");
                return value;

            case 20:
            		return new Double((String)value);

            case 23:
                   	return new Short((String)value);

            case 26:
               				return new Float((String)value);

            default : 
                throw new DicomException("String used for type: " + DDict.getTypeName(type));
        }
    }
    
	static Object checkBytes(byte[] value, int type) throws DicomException {
		switch (type) {
			case 0:
			case 8:
			case 22:
			case 24:
				return value;

			default:
				throw new DicomException("byte[] used for type: " + DDict.getTypeName(type));
        }
    }
    
	/**
	 * A null Integer returns null before the code is checked, so it is accepted for any code.
	 */
	static Object checkInteger(Integer value, int type)
		throws DicomException {
		if (value == null) return null; 
		switch (type) {
			case 1:
			case 19:
				return new Long(value.intValue());

			case 3:
			case 5:
			case 15:
			case 21:
				return value;

			case 23: 
				// Narrowed with shortValue, so 70000 becomes 4464 (70000 - 65536).
				return new Short(value.shortValue());
			
			default:
				throw new DicomException("Integer used for type: " + DDict.getTypeName(type));
		}
	}
    
	static Object checkFloat(Float value, int type) throws DicomException {
    	if (value == null) return null; 
		switch (type) {
			case 16:
			case 26: 
				return value;

			case 20:
				return new Double(value.doubleValue());
			
			default:
				throw new DicomException("Float used for type: " + DDict.getTypeName(type));
		}
	}

    static Object checkDouble(Double value, int type) throws DicomException {
    	if (value == null) return null; 
        switch (type) {
        	case 16:
        	case 26: 
        		// Narrowed to Float for codes 16 and 26, which can lose precision.
        		return new Float(value.floatValue());

        	case 20:
        		return value;

            default: 
                throw new DicomException("Double used for type: " + DDict.getTypeName(type));
        }
    }
    
	/**
	 * Unlike the numeric checks, a null value is not caught first: it is returned for the matching
	 * code and rejected for others.
	 */
	static Object checkPerson(Person value, int type)
		throws DicomException {
		switch (type) {
			case 14:
				return value;

			default:
				throw new DicomException("Person used for type: " + DDict.getTypeName(type));
		}
	}
	
	static Object checkDate(DDate value, int type)
		throws DicomException {
		switch (type) {
			case 11:
				return value;

			default:
				throw new DicomException("DDate used for type: " + DDict.getTypeName(type));
		}
	}
	static Object checkDateRange(DDateRange value, int type)
	throws DicomException {
		switch (type) {
			case 11:
				return value;

			default:
				throw new DicomException("DDateRange used for type: " + DDict.getTypeName(type));
		}
	}
    
    static Object checkShort(Short value, int type) throws DicomException {
    	switch (type) {
	    	case 23:
	    		return value;
	    	
	    	default:
	    		throw new DicomException("Short used for type: " + DDict.getTypeName(type));
    	}
    }
    
    static Object checkLong(Long value, int type) throws DicomException {
    	switch (type) {
	    	case 1:
	    	case 19:
	    		return value;
	    		
	    	default:
	    		throw new DicomException("Long used for type: " + DDict.getTypeName(type));
    	}
    }

	static Object checkIntPair(int[] value, int type)
		throws DicomException {
		if (value == null) return null; 
		if (value.length != 2)
			throw new DicomException("Only int[2] can be parsed");
		switch (type) {
			case 5:
				// Packs the first int into the high 16 bits: {0x0010, 0x0020} gives 0x00100020,
				// the form that format splits back into high and low halves for type 5.
				return new Integer((value[0] << 16) + value[1]);
			
			default:
				throw new DicomException("2 ints used for type: " + DDict.getTypeName(type));
		}
	}
    
	static Object checkFloatArray(float[] value, int type)
		throws DicomException {
		if (value == null) return null; 
		switch (type) {
			case 29:
				return value;

			default:
				throw new DicomException("float array used for type: " + DDict.getTypeName(type));
		}
	}

    static Object checkObject(DicomObject value, int type) throws DicomException {
        switch (type) {
        	case 10:
        		return value;
        
        	default:
                throw new DicomException("DicomObject used for type: " + DDict.getTypeName(type));
        }
    }
    
    /**
     * Returns null for a null value or an unsupported code, and text otherwise.
     */
    static String format(Object value, int type) {
    	String result = ""; 
    	
    	if (value == null) return null; 
    	
		switch(type) {
			case 0:
				// Type 0 bytes are decoded with the platform default charset, unlike types 8, 22
				// and 24, which are shown as hex.
				result = new String((byte[])value);
				break;

			case 2:
			case 4:
			case 6:
			case 7:
			case 9:
			case 12:
			case 13:
			case 17:
			case 18:
			case 27:
			case 28:
				result = ((String)value).trim(); 
				break;

			// special types
			case 11: 
				try {
					result = ((DDate)value).toDICOMString();
				} catch (ClassCastException e) {
					result = ((DDateRange)value).toDICOMString(); 
				}
				break;
			case 14: 
				result = ((Person)value).toDICOMString('^');  
				break;

			// numeric types
			case 1: 
			case 19:
				result = ((Long)value).toString(); 
				break;
			case 3: 
			case 15: 
			case 21: 
				result = ((Integer)value).toString(); 
				break;
			case 23: 
				result = ((Short)value).toString(); 
				break;
			case 16: 
			case 26: 
				// Codes 16 and 26 use toString directly, since a decimal string may be held as
				// text or as a Float.
				result = value.toString(); 
				break;
			case 20: 
				result = ((Double)value).toString(); 
				break;

			// byte arrays, shown as hex
			case 8: 
			case 22: 
			case 24: 
					
				result = ""; 
				int len = ((byte[])value).length;
				if (len > 12) len = 12; // show at most 12 bytes
				for(int i = 0; i < len; i++) {
					if (i != len - 1) {
						result+=ElementFormatter.toHexPadded(((byte[])value)[i], 2) + "\\";
					} else { // no "\\" following the last byte shown.
						result+=ElementFormatter.toHexPadded(((byte[])value)[i], 2);
					}
				}
				// The ellipsis is added whenever 12 bytes are shown, which also happens for a
				// value of exactly 12 bytes.
				if (len == 12) result += "..."; 
				
				break;
		
			// tag as (group,element)
			case 5:
				// The high 16 bits give the first field and the low 16 the second: 0x00100020
				// gives 0x0010 and 0x0020.
				result = "(" + ElementFormatter.toHexPadded(((Integer)value).intValue() >> 16, 4) + "," +
				ElementFormatter.toHexPadded(((Integer)value).intValue() & 0xffff, 4) + ")"; 
				break;

			default:
				return null;
		}

		return result; 
    }

    static int toInt(Object value, int type) throws DicomException {

		// Callers get Integer.MAX_VALUE for a null value, not an exception, so it acts as the
		// missing marker.
		if (value == null) return Integer.MAX_VALUE; 

		int result; 
		switch (type) {
			case 1:
			case 19:
				// Keeps only the low 32 bits of the Long.
				result = ((Long)value).intValue(); 
				break;

			case 3:
			case 5:
			case 15:
			case 21:
				result = ((Integer)value).intValue(); 
				break;

			case 23: 
				result = ((Short)value).intValue(); 
				break;
				
			default: throw new DicomException("unable to convert " + DDict.getTypeName(type) + " to int"); 
		}
		
		return result; 
    }
}
