package org.vallavik.dicom;

import org.vallavik.util.ByteConverter;

/**
 * A {@code DicomItem} represents an <i>Item</i> contained in a {@code Sequence} of a valid DICOM file. As specified in
 * the DICOM standard, "A Data Element is composed of the following fields, encoded explicitly on the
 * Stream: (1) A Data Element Tag, (2) a Value Representation Field (VR) if this Data Element uses Explicit VR, otherwise
 * this is a Value Length Field with the Undefined Length Value, (3) A 16 bit unsigned Value Length Field if this Data
 * Element uses Explicit VR, otherwise a 32 bit unsigned Value Length Field, (4) The Value Field which has an Explicit
 * number of Bytes......the Value Length (VL) does not reflect the true length of an Encapsulated Pixel Data, or a Non
 * Specific Data encoded as a sequence of data fragments."
 */
public class DicomItem {
    /**
     * Offsets are absolute file positions set by setTagOffsets. value stays null when it was too
     * large to load, or when the item is a sequence.
     */
    private int group;
    private int element;
    private int offsetStart;
    private int offsetData;
    private int offsetEnd;
    private String vr;
    private byte[] value;
    private DicomItem[] sublist;
    /**
     * Static, so the delimiter style applies to every item at once.
     */
    private static boolean useTabDelimitation = false;

    /**
     * Creates a new DicomItem object.
     */
    public DicomItem() {
        // left blank
    }

    /**
     * Creates a new DicomItem object.
     *
     * @param  aGroup    the DICOM group for this item
     * @param  aElement  the DICOM element for this item
     * @param  aVr       the DICOM representation type (vr) for this item
     */
    public DicomItem(int aGroup, int aElement, String aVr) {
    	group = aGroup;
    	element = aElement;
		// A null VR is filled from the dictionary, so implicit-VR items still get a VR.
		if (aVr == null) {
			vr = DicomDictionary.getVR(group, element);
		} else {
			vr = aVr;
		}
	}    
    
    /**
     * Creates a new DicomItem object.
     *
     * @param  aGroup    the DICOM group for this item
     * @param  aElement  the DICOM element for this item
     * @param  aVr       the DICOM representation type (vr) for this item
     * @param  aValue    the bytes for the value associated with this item
     */
    public DicomItem(int aGroup, int aElement, String aVr, byte[] aValue) {
    	this(aGroup, aElement, aVr);
    	value = aValue;
    }

    /**
     * Creates a new DicomItem object.
     *
     * @param  aGroup    the DICOM group for this item
     * @param  aElement  the DICOM element for this item
     * @param  aVr       the DICOM representation type (vr) for this item
     * @param  aSublist  the items contained in this item
     */
    public DicomItem(int aGroup, int aElement, String aVr, DicomItem[] aSublist) {
    	this(aGroup, aElement, aVr);
    	sublist = aSublist;
    }

    
    
    /**
     * Gets the DICOM group for this item.
     *
     * @return  the DICOM group
     */
    public int getGroup() {
    	return group;
    }

    /**
     * Gets the DICOM element for this item.
     *
     * @return  the DICOM element
     */
    public int getElement() {
        return element;
    }

    /**
     * Convenience method to allow comparison of the group and element with the
     * group and element specified in the parameter.
     *
     * @param   tag  the tag to match against (must be a two-item short array
     *               with index 0 for the group and 1 for element)
     *
     * @return  true if the tag array contains the same group and element
     *          values, otherwise false.
     */
    public boolean equals(short[] tag) {
    	// This is an overload, not Object.equals. A null or too-short array gives false instead of
    	// throwing.
    	boolean matches;
    	try {
    		matches = (tag[0] == group && tag[1] == element);
    	} catch (Exception e) {
    		matches = false;
    	}
        return matches;
    }
    
    /**
     * Compares two DicomItems. This will return '1' if this item is "greater than"
     * the other item, '-1' if this item is "less than" the other item, or
     * '0' if they are equal. The value is determined by comparing the group and element.
     *
     * @param   di  the DicomItem to compare with
     *
     * @return  1 if greater-than, -1 if less-than, 0 if they are equal
     */
    public int compareTo(DicomItem di) {
    	// Orders by group, then element. VR and value play no part, so two items with the same tag
    	// compare as 0.
    	int otherGroup = di.getGroup();
    	
    	if (group > otherGroup) {
    		return 1;
    	} else if (group < otherGroup) {
    		return -1;
    	}
    	
    	int otherElement = di.getElement();
    	if (element > otherElement) {
    		return 1;
    	} else if (element < otherElement) {
    		return -1;
    	}
    	
    	return 0;
    }
    
    /**
     * Gets the DICOM value representation (VR) for this item.
     *
     * @return  the VR string
     */
    public String getVR() {
        return vr;
    }

    /**
     * Gets the item value.
     *
     * @return  contains the value or null if the value is too large
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Gets the size of the item value.
     *
     * @return  the number of bytes in the value, or 0 if there is no value
     */
    public int getValueSize() {
        // A value that was not loaded gives 0 here even when the tag spans data in the file.
        // getElementSize gives the real span.
        if (value != null) {
            return value.length;
        } else {
            return 0;
        }
    }

    /**
     * Checks if this item represents a <i>Sublist</i>.
     *
     * @return  true if this item is a sublist, otherwise false
     */
    public boolean isSublist() {
        return (sublist != null);
    }

    /**
     * Gets the sublist of items for this item.
     *
     * @return  a sublist containing {@code DicomItem} objects
     */
    public DicomItem[] getSublist() {
        return sublist;
    }

    
    /**
     * Returns the offset in (bytes) of the start of the tag.
     *
     * @return  offset
     */
    public int getTagStartOffset()  {
        return offsetStart;
    }

    /**
     * Returns the offset (in bytes) of the start of the data.
     *
     * @return  offset
     */
    public int getTagDataOffset() {
        return offsetData;
    }

    /**
     * Returns the offset in (bytes) of the end of the data.
     *
     * @return  offset
     */
    public int getTagEndOffset() {
        return offsetEnd;
    }

    /**
     * Sets the offset of the tag data, according to where the bytes for this tag start (from the start of the file),
     * and the size of the data.
     *
     * @param  offset    the offset of the start of the tag
     * @param  tagSize   the size of the tag header
     * @param  dataSize  the size of the data
     */
    public void setTagOffsets(int offset, int tagSize, int dataSize) {
        // Example: offset 132, tagSize 8 and dataSize 10 give data at 140, end at 150 and an
        // element size of 18.
        offsetStart = offset;
        offsetData = offsetStart + tagSize;
        offsetEnd = offsetData + dataSize;
    }

    /**
     * Returns the total size (in bytes) of this element (including the tag and data fields).
     *
     * @return  the element size
     */
    public int getElementSize() {
        return offsetEnd - offsetStart;
    }

    /**
     * Gets the hexadecimal representation of the tag associated with this item.
     *
     * @return  the hexadecimal representation of the tag for this item
     */
    public String getHexTag() {
        
        if (useTabDelimitation) {
            return "[" + ByteConverter.getHex((short) group) + "," +
                   ByteConverter.getHex((short) element) + "]";
        } else {
            return "(" + ByteConverter.getHex((short) group) + "," +
                   ByteConverter.getHex((short) element) + ")";
        }        
    }
    
    
    /**
     * Set whether to use tabs to delimit (true) or whether to use parentheses (false).
     * 
     * @param tabDelimited boolean
     */
    public static void setTabDelimited(boolean tabDelimited) {
    	useTabDelimitation = tabDelimited;
    }

    /**
     * Returns the DICOM item as a string. The tag and value associated with the tag are returned as a string.
     *
     * @return  the item as a string
     */
    @Override
    public String toString() {
        return toString(0);
    }

    
    /**
     * Returns the DICOM item as a string. The tag and value associated with the tag are returned as a string.
     * 
     * @param indent the indent level for this item
     *
     * @return  the item as a string
     */
    public String toString(int indent) {
        String string = null;
        String des = null;
        String indentation = "";
        for (int ctr = 0; ctr < indent; ctr++) {
        	indentation += "    ";
        }
        // Element 0 or 1 and pixel data yield null, so callers printing items must skip nulls.
        if (element == 0 || element == 1 || (group == DICOM.TAG_PIXEL_DATA[0] &&
						 					 element == DICOM.TAG_PIXEL_DATA[1])) {
			// don't return the item
        } else if (sublist != null) {
        	string = getValueAsString(indent);
    	} else {
        	des = DicomDictionary.getDescription(group, element);
            
        	if (des == null) {
                des = "Unknown";
            }
            
        	if (useTabDelimitation) {
                string = indentation + getHexTag() + "\t" + des + "\t" + getValueAsString(indent);        		
        	} else {
                string = indentation + getHexTag() + "  " + des + ": " + getValueAsString(indent);                
        	}
        }
        
    	return string;
    }

    /**
     * Gets a string representation of the value.
     *
     * @return  the value of the string representation
     */
    public String getValueAsString() {
        return getValueAsString(0);
    }
    
    /**
     * Gets a string representation of the value.
     *
     * @param indent the indent level of this item
     * 
     * @return  the value of the string representation
     */
    public String getValueAsString(int indent) {
        String string = null;
        String indentation = "";
        for (int ctr = 0; ctr < indent; ctr++) {
        	indentation += "    ";
        }
        // Children are rendered one level deeper than this item.
        indent++;

        if (sublist != null) {
            String sublistElems = "";
            for (int ctr = 0; ctr < sublist.length; ctr++) {
            	long currentGroup = sublist[ctr].getGroup();
            	long currentElem = sublist[ctr].getElement();
            	
            	// Item and sequence delimiter tags are not printed. Each item delimiter ends its
            	// item with a blank line.
            	if (currentGroup == DICOM.TAG_SUBLIST_ITEM[0] && currentElem == DICOM.TAG_SUBLIST_ITEM[1]) {
            		// do nothing
            	} else if (currentGroup == DICOM.TAG_SUBLIST_ITEM_DELIM[0] && currentElem == DICOM.TAG_SUBLIST_ITEM_DELIM[1]) {
            		sublistElems += "\n";
            	} else if (currentGroup == DICOM.TAG_SUBLIST_SEQ_DELIM[0] && currentElem == DICOM.TAG_SUBLIST_SEQ_DELIM[1]) {
            		// do nothing
            	} else {
            		// Children that return null are left out.
            		String itemString = sublist[ctr].toString(indent);
                    if (itemString != null) {
                        sublistElems += sublist[ctr].toString(indent) + "\n";
                    }
            	}
            }
            string = indentation + "[\n\n" + sublistElems + indentation + "]";
        } else if (value != null) {
            // Without a VR the raw bytes are shown as text.
            if (vr == null) {
                string = new String(value);
            } else {
            	// Values over 128 bytes are summarised by their length instead of being decoded.
            	if (value.length > 128) { //don't print large values
					string = "[Large item ("+value.length+" bytes)]";
	            } else if ("AE AS CS DA DS DT IS LO LT PN SH ST TM UI UT".indexOf(vr) !=
	                    -1) { // to save time
	                string = new String(value);
            	} else {
		            // Numeric VRs are decoded from the swapped bytes starting at index 0, so only
		            // one number is shown.
		            byte[] swapped = ByteConverter.swap(value);

		            if ("AT US".indexOf(vr) != -1) {
		                string = "" + ByteConverter.getShort(swapped, 0);
		            } else if ("SS".indexOf(vr) !=
		                           -1) {
		                string = "" + ByteConverter.getShort(swapped, 0);
		            }
		            // 32 bit
		            else if ("UL".indexOf(vr) != -1) {
		                string = "" + ByteConverter.getInt(swapped, 0);
		            } else if ("SL".indexOf(vr) !=
		                           -1) {
		                string = "" + ByteConverter.getInt(swapped, 0);
		            }
		            // floating-point
		            else if ("FL".indexOf(vr) != -1) {
		                string = "" + ByteConverter.getFloat(swapped, 0);
		            } else if ("FD".indexOf(vr) !=
		                           -1) {
		                string = "" + ByteConverter.getDouble(swapped, 0);
		            } else {
		                string = new String(value);
		            }
            	}
            }
        }
        else if (value == null && sublist == null) {
        	// An item with neither value nor sublist prints as an empty string, not null.
        	string = "";
        }
        return string;
    }
    
}
