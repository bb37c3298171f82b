/*
 * Predicts how many bytes elements and nested objects will take when encoded, by type code, byte
 * order and explicit flag. valueLength sizes one element's values and elementHeaderSize its
 * header. datasetLength and objectLength sum both over a set of elements. For type 10, valueLength
 * recurses through objectLength and stores each nested object's size on that object as it goes.
 * Variable-size values are padded to an even count.
 */
package com.garberex.dicom;

import java.util.Enumeration;
import java.util.Vector;

// Computes encoded lengths of elements, objects and data sets.
class Lengths {

    /**
     * 7 becomes 8; even values are returned unchanged.
     */
    static int padToEven(int x) {
        if ((x & 1) == 1)
            return x + 1;
        else
            return x;
    }

    // number of separators between multiple values
    private static int countSeparators(Vector values) {
        int separators = 0;
        if (values.size() > 0)
            separators = values.size() - 1;
        return separators;
    }

    /**
     * Counts bytes in the platform default charset, which can exceed the character count.
     */
    private static int sumStringLengths(Vector values) {
        int length = 0;
        for (int v = 0; v < values.size(); v++) {
            length += ((String)values.elementAt(v)).getBytes().length;
        }
        return length;
    }

    /**
     * Uses the character length of Float.toString, for example 3 for 1.5f.
     */
    private static int sumFloatStringLengths(Vector values) {
        int length = 0;
        for (int v = 0; v < values.size(); v++) {
            length += ((Float)values.elementAt(v)).toString().length();
        }
        return length;
    }

    private static int sumIntegerStringLengths(Vector values) {
        int length = 0;
        for (int v = 0; v < values.size(); v++) {
            length += ((Integer)values.elementAt(v)).toString().length();
        }
        return length;
    }
    
    private static int sumPersonLengths(Vector values) {
        int length = 0;
        for (int v = 0; v < values.size(); v++) {
            length += ((Person)values.elementAt(v)).toDICOMString('^').getBytes().length;
        }
        return length;
    }

    /**
     *  @return the length of the first value if it is a date range, else 8 bytes per date. 
     */
    private static int dateRangeLength(Vector values) {
        int length = 0;
        if (values.size() == 0) return 0;
        try {
			// If the first value is a DDate rather than a DDateRange, the cast fails and every
			// value is counted as 8 characters.
			length = ((DDateRange)values.elementAt(0)).toDICOMString().length();
		} catch (ClassCastException e) {
			length = values.size() * 8; 
		}
        return length;
    }

    private static int sumByteArrayLengths(Vector values) {
        int length = 0;
        for (int v = 0; v < values.size(); v++) {
            length += ((byte[])values.elementAt(v)).length;
        }
        return length;
    }

    /**
     *	@return encoded length of all elements of the object, plus 16 bytes if explicit, else 8.
     */
    static int objectLength(DicomObject obj, int byteOrder, boolean b_Expl) {
        int length = 0;
        int lg = 8;
        if (b_Expl) lg = 16; 

		VR vr;  
        for (Enumeration en = obj.enumerateVRs(false, byteOrder, b_Expl); en.hasMoreElements();) {
            vr = (VR)en.nextElement(); 
    		lg += elementHeaderSize(vr.val, vr.vrType, byteOrder, b_Expl) + 
				Lengths.valueLength(vr.val, vr.vrType, byteOrder, b_Expl); 
        }  

        return lg ;
    }

    private static int sumObjectLengths(Vector values, int byteOrder, boolean b_Expl) {
        int length = 0;
        DicomObject obj;
        for (int v = 0; v < values.size(); v++) {
            obj = (DicomObject)values.elementAt(v);

            // stores the computed length on the object
            obj.length = objectLength(obj, byteOrder, b_Expl);

            length += obj.length;
        }
        return length;
    }

    // sequence header: 8 bytes if explicit, else none
    private static int headerLength(Vector values, boolean b_Expl) {
    		int h = 0; 
		
    		if (b_Expl) { 
    			h = 8; 
			int l = 16;
    		}

		return h;  
    }

	private static int sequenceOverhead(Vector values) {
		// Three values give 8 + 24 = 32 bytes; zero or one value adds nothing.
		if (values.size() == 1 || values.size() == 0) {
			return 0;
		} else {
			// 8 bytes plus 8 per value
			return 8 + (8 * values.size()); 
		}
	}

    private static int sumFloatArrayLengths(Vector values) {
        int length = 0;
        for (int v = 0; v < values.size(); v++) {
            length += 4 * ((float[])values.elementAt(v)).length;
        }
        return length;
    }

    /**
     * Fixed-size types return size times count with no separators or padding; a size of 2 and 3
     * values gives 6. Other types sum their value lengths, add one separator per value after the
     * first, and pad to even: strings "AB" and "CDE" give 5 + 1 = 6.
     */
    static int valueLength(Vector values, int vrType, int byteOrder, boolean b_Expl) {
        int length = 0;

        int typeFixed = DDict.getTypeFixed(vrType); 
		if (typeFixed != 0) return typeFixed * values.size(); 
		
        switch (vrType) {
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
				length = sumStringLengths(values); 
				break; 

            case 8: 
            case 22: 
            case 24:
				// Byte-array types add sequence overhead instead of separators before padding.
				return Lengths.padToEven(Lengths.sequenceOverhead(values) + sumByteArrayLengths(values));

           	case 10: 
				// Nested objects take a header of 8 bytes when explicit plus each object's full
				// length, with no separators.
				length = Lengths.headerLength(values, b_Expl) + sumObjectLengths(values, byteOrder, b_Expl);
				return Lengths.padToEven(length); 

			case 11:
				// Two DDate values give 16 + 1 separator = 17, padded to 18.
				length = dateRangeLength(values); 
				break; 
				
			case 14:
				length = sumPersonLengths(values); 
				break;

			case 15:
				length = sumIntegerStringLengths(values);
				break; 

			case 16:
				// The sum used must match how decimal strings are held, as text or as Float, which
				// the same Jdt.isDSAsString() switch decides when reading.
				if (Jdt.isDSAsString()) {
					length = sumStringLengths(values); 
					break;
				}
				length = sumFloatStringLengths(values); 
				break; 
								
			case 29:
				length = sumFloatArrayLengths(values); 
				break; 
				
            // Remaining types are summed as byte arrays, so their values must be byte[].
            default: 
				length = sumByteArrayLengths(values);
				break; 
        }
        return Lengths.padToEven(length + countSeparators(values));
    }

    private static int elementHeaderSize(int vrType, int byteOrder) {
    		// With byte order 0x2001 every header is 8 bytes; otherwise types 0, 8, 10, 22 and 24
    		// take 12 and the rest 8.
    		if (byteOrder == 0x2001) return 8; 
		switch(vrType) {
            case 0:
            case 8:
            case 10:
            case 22:
            case 24:
                return 12;
            default: 
            		return 8; 
    		}
    }

   /*
    *	@return header size of the element, depending only on type and byte order
    */ 
	static int elementHeaderSize(Vector param, int vrType, int byteOrder, boolean b_Explicit) {
		return elementHeaderSize(vrType, byteOrder); 
	}

   /*
    *	@return computed length of the whole dataset
    */
    static int datasetLength(ElementTable elements, int byteOrder, boolean b_Expl) {
		// Unlike objectLength, adds no starting bytes of its own: only each element's header and
		// value length.
		int length = 0;

		  	VR vr; 
        for (Enumeration i = elements.elements(); i.hasMoreElements();) {
			vr = (VR)i.nextElement(); 
			length += Lengths.elementHeaderSize(vr.val, vr.vrType, byteOrder, b_Expl) + Lengths.valueLength(vr.val, vr.vrType, byteOrder, b_Expl); 
		}
        return length;
    }
}
