package org.vallavik.dicom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

import org.vallavik.util.ByteConverter;

/**
 * Parses and writes DICOM tag streams. Tag offsets are int, so files must stay below
 * Integer.MAX_VALUE bytes. Each call to getDicomItems resets imageDataOffset.
 */
public class DicomIO {
        
    /**
     * Constant used to indicate that a DICOM item has undefined length.
     */
    public static final int UNDEFINED_LENGTH = -1;
    private static final boolean DEBUG = true;

    private static final int BUFFER_SIZE = 16;
    private static final double EMPTY_TAG_THRESHOLD = 0.01;  // fraction of the file that may be read before a non-empty tag must be found

    /**
     * One buffer serves every read of this instance and each read overwrites it, so an instance
     * parses one file at a time. Headers are decoded from it right after it is filled.
     */
    private byte[] buffer;
    private int maxTagSize;
    private long imageDataOffset;

    /**
     * Creates a new DicomIO object.
     */
    public DicomIO() {
        buffer = new byte[BUFFER_SIZE];
        imageDataOffset = -1;
        // By default, values longer than 128 bytes are not loaded, but their offsets are still
        // tracked.
        maxTagSize = 128;
    }

    /**
     * Gets the offset (in bytes) from the start of file to the actual image data.
     *
     * @return the image data offset, or -1 if no pixel data tag was found
     */
    public long getImageDataOffset() {
        return imageDataOffset;
    }

    /**
     * Gets the maximum tag size.  No tag values greater than this value will be read.
     *
     * @return the maximum tag size
     */
    public int getMaxTagSize() {
        return maxTagSize;
    }

    /**
     * Sets the maximum tag size.  No tag values greater than this value will be read.
     *
     * @param  val  the maximum tag size
     */
    public void setMaxTagSize(int val) {
        this.maxTagSize = val;
    }

    /**
     * Gets the hexadecimal representation of the specified group/element.
     *
     * @param   group  the short group
     * @param   elem   the short elem
     *
     * @return  the hexadecimal tag
     */
    public static String getHexTag(int group, int elem) {
        byte[] b = ByteConverter.getBytes(group);
        String s = "(" + ByteConverter.getHex(b, 2, 2) + ",";

        b = ByteConverter.getBytes(elem);
        s += ByteConverter.getHex(b, 2, 2) + ")";

        return s;
    }

    /**
     * Tries to read the VR and returns the associated String representation i.e. "SH", "FD", "US", etc. If the bytes
     * do not represent a VR, then we will assume this is an implicit attribute?
     *
     * @param   b       the byte array to read from
     * @param   offset  the offset within the byte array to start reading
     *
     * @return  the VR corresponding to the value represented by the bytes at the specified offset
     */
    private String getVR(byte[] b, int offset) {
        char c1 = ByteConverter.getChar(b[offset]);
        char c2 = ByteConverter.getChar(b[offset + 1]);

        // Two letters are taken as an explicit VR. Anything else yields null, and the tag is read
        // with the implicit layout.
        if (Character.isLetter(c1) && Character.isLetter(c2)) {
            return "" + c1 + c2;
        } else {
            return null;
        }
    }

    /**
     * Gets the length of an item value given a VR and the bytes of the tag. DICOM values can have
     * 2-byte or 4-byte length values depending on the VR.
     *
     * @param   vr      the vr to use
     * @param   b       the values to use
     *
     * @return  the length of an item value
     */
    private int getValueLength(String vr, byte[] b) {
        int size = 0;

        // With no VR the length is the 4 bytes at index 4. OB, OW, SQ and UN have 2 reserved bytes
        // after the VR and a 4-byte length at index 8. Every other VR has a 2-byte length at index
        // 6.
        if (vr == null) {
            size = ByteConverter.swapInt(b, 4);
        } else if (("OB".equals(vr)) || ("OW".equals(vr)) || ("SQ".equals(vr)) || ("UN".equals(vr))) {
            // special case; we have to read an int here apparently
            size = ByteConverter.swapInt(b, 8);
        } else {
            // too slow, maybe use a switch?
            size = ByteConverter.swapShort(b, 6);
        }

        return size;
    }

    /**
     * Gets the size (in bytes) of the tag value offset. Tags have the item group, element and VR followed by the value
     * offset. For some VR's, 2 bytes are reserved followed by a 4-byte offset value while in other VR's, only a 2-byte
     * offset value follows the VR.
     *
     * @param   vr  the vr to use
     *
     * @return  the value of an item value offset
     */
    private int getValueOffset(String vr) {
        int offset = 0;

        // This is the header size the value follows. Without a VR it is 4 tag bytes plus 4 length
        // bytes. For OB, OW, SQ and UN it is 4 plus 2 VR plus 2 reserved plus 4 length. Otherwise
        // it is 4 plus 2 VR plus 2 length.
        if (vr == null) {
            offset = 8;
        } else if (("OB".equals(vr)) || ("OW".equals(vr)) || ("SQ".equals(vr)) || ("UN".equals(vr))) {
            offset = 12;
        } else {
            offset = 8;
        }

        return offset;
    }

    /**
     * This method returns the offset to the first tag within a file. It returns 132 if the "DICM" prefix follows a
     * 128-byte preamble, 4 if the prefix is found at the start of the file, and 0 if the prefix cannot be found.
     *
     * @param   raf  the file to read from
     *
     * @return  the offset of the first tag
     *
     * @throws  IOException  if the file cannot be read
     */
    private int getFirstTagOffset(RandomAccessFile raf) throws IOException {
        // first check for 128-byte header followed by "DICM"
        int currentByte = 128;
        raf.seek(currentByte); // skip 128-byte preamble

        // readFully needs 16 bytes here. A file shorter than 144 bytes ends this method with an
        // EOFException, and no tags are parsed.
        raf.readFully(buffer);

        String dicom = "";

        for (int i = 0; i < 4; i++) {
            dicom += ByteConverter.getChar(buffer[i]);
        }

        if ("DICM".equals(dicom)) {
            return currentByte + 4;
        }

        // if the "DICM" prefix is not found, then
        // check beginning of file for "DICM" prefix
        currentByte = 0;
        raf.seek(currentByte);

        raf.read(buffer, 0, 4); // junits: return value not checked

        dicom = "";

        for (int i = 0; i < 4; i++) {
            dicom += ByteConverter.getChar(buffer[i]);
        }

        if ("DICM".equals(dicom)) {
            return currentByte + 4;
        } else {
            // DICOM prefix cannot be found at the
            // beginning of file or after 128-byte preamble
            return 0;
        }
    }

    /**
     * Reads the next tag from the list of bytes starting at the specified offset.
     *
     * @param   raf        the file to read from
     * @param   fileSize   the size of the file
     * @param   offset     the offset to start reading from
     *
     * @return  the DicomItem
     *
     * @throws  IOException  if the file cannot be read or the tag has an invalid size
     */
    private DicomItem getNextTag(RandomAccessFile raf, int fileSize, int offset) throws IOException {
        return getNextTag(raf, fileSize, offset, false);
    }


    /**
     * Reads the next tag from the list of bytes starting at the specified offset.
     *
     * @param      raf           the file to read from
     * @param      fileSize      the size of the file
     * @param      offset        the offset to start reading from
     * @param      fromSublist   whether this was called from within a method that's already parsing a sublist
     *
     * @return     the DicomItem
     *
     * @exception  IOException  if the file cannot be read or the tag has an invalid size
     */
    private DicomItem getNextTag(RandomAccessFile raf, int fileSize, int offset, boolean fromSublist) throws IOException {
        // 8 comes from 2 bytes for the DICOM group, 2 bytes for the element, 2 bytes for the VR, and 2 bytes for the element size
        // unless one of the following VRs with 2 reserved bytes and a 4-byte length follows:
        // 1. OB
        // 2. OW
        // 3. SQ
        // 4. UN

        long available = fileSize - offset;
        int cacheSize = BUFFER_SIZE;
        
        // Clamped so the read never asks for bytes past the end of the file.
        if (available < BUFFER_SIZE) {
            cacheSize = (int) available;
        }
        
        raf.seek(offset);
        raf.read(buffer, 0, cacheSize); // junits: return value not checked

        // Group, element and the VR letters sit at bytes 0, 2 and 4 of every tag header.
        int group = ByteConverter.swapShort(buffer, 0);
        int element = ByteConverter.swapShort(buffer, 2);
        String vr = getVR(buffer, 4);
        int valueLength = getValueLength(vr, buffer);
        int valueOffset = getValueOffset(vr);

        // The VR for an implicit tag comes from the dictionary only after the length and header
        // size were taken. Both must use the implicit layout whenever no VR letters were found in
        // the stream.
        if (vr == null) {
            vr = DicomDictionary.getVR(group, element);
        }

        // A 4-byte length read as a signed int goes negative above 0x7FFFFFFF. Only -1, the
        // undefined-length marker, may pass.
        if (valueLength < 0 && valueLength != UNDEFINED_LENGTH) {
            throw new IOException("Bad DICOM size (" + valueLength + ")");
        }

        // Offsets are held as int, so a tag whose data would end past Integer.MAX_VALUE is
        // rejected. For example, offset 2,000,000,000 plus header 12 plus length 200,000,000 fails
        // here.
        if ((long) offset + valueOffset + valueLength > Integer.MAX_VALUE) {
            throw new IOException("Bad DICOM size (" + valueLength + ")");
        }

        byte[] valueData = null;
        Vector<DicomItem> sublist = null;
        DicomItem de = null;

        if ("SQ".equals(vr)) {
        	if (valueLength == UNDEFINED_LENGTH) {
                sublist = readSublist(raf, fileSize, UNDEFINED_LENGTH, offset + valueOffset);
                Object[] obs = sublist.toArray();
                DicomItem[] dobs = new DicomItem[obs.length];
                for (int ctr = 0; ctr < dobs.length; ctr++) {
                	dobs[ctr] = (DicomItem)obs[ctr];
                }
                de = new DicomItem(group, element, vr, dobs);
                // With undefined length, the data size runs from the first child's start to the
                // last child's end, so the next tag is read right after the last child. An empty
                // list leaves size 0.
                int size = 0;
                if (dobs != null  &&  dobs.length > 0) {
                	size = (dobs[dobs.length-1].getTagEndOffset() - dobs[0].getTagStartOffset());
                }
                de.setTagOffsets(offset, valueOffset, size);                        		
        	} else {
                sublist = readSublist(raf, fileSize, valueLength, offset + valueOffset);
                Object[] obs = sublist.toArray();
                DicomItem[] dobs = new DicomItem[obs.length];
                for (int ctr = 0; ctr < dobs.length; ctr++) {
                	dobs[ctr] = (DicomItem)obs[ctr];
                }
                de = new DicomItem(group, element, vr, dobs);
                // A defined-length sequence spans exactly valueLength bytes, however far the
                // children were read.
                de.setTagOffsets(offset, valueOffset, valueLength);                        		
        	}
        } else if (valueLength == UNDEFINED_LENGTH) {

            // The value runs up to the next item delimitation tag. A size of 0 means none was
            // found, giving a tag with no data span.
            int size = readItemOfUndefinedLength(raf, fileSize, offset + valueOffset);

            // Values larger than maxTagSize are not loaded, leaving value null. The offsets still
            // span them, so parsing continues past them.
            if (size <= maxTagSize) {
                valueData = new byte[size];
                raf.seek(offset+valueOffset);  // skip past header
                raf.read(valueData); // junits:  return value not checked
            }
            de = new DicomItem(group, element, vr, valueData);
            de.setTagOffsets(offset, valueOffset, size);
        } else {
            if (valueLength > 0) {
                if (valueLength <= maxTagSize) {
                    valueData = new byte[valueLength];
                    raf.seek(offset+valueOffset);  // skip past header
                    raf.read(valueData); // junits:  return value not checked
                }
                de = new DicomItem(group, element, vr, valueData);
                de.setTagOffsets(offset, valueOffset, valueLength);
            } else if (valueLength == 0) {
                de = new DicomItem(group, element, vr);
                de.setTagOffsets(offset, valueOffset, valueLength);
            } else {
                throw new IOException("Bad DICOM size (" + valueLength + ")");
            }
        }

        // Only a top-level pixel data tag counts. Tags met while reading a sequence pass
        // fromSublist true and never set the offset.
        if (checkForPixelDataTag(group,element) && !fromSublist) {
            // The offset points past the pixel data header, at the first pixel byte.
            imageDataOffset = de.getTagStartOffset() + valueOffset;
        }

        return de;
    }

    
    /**
     * A convenience method for checking whether a tag is the Pixel Data Tag.
     *
     * @param   group  The group value of the tag.
     * @param   elem   the element value of the tag.
     *
     * @return  boolean
     */
    private boolean checkForPixelDataTag(final int group, final int elem) {
        if ((group == DICOM.TAG_PIXEL_DATA[0]) && (elem == DICOM.TAG_PIXEL_DATA[1])) {
            return true;
        }

        return false;
    }

    
    /**
     * Reads until it finds a sequence item delimiter tag, and returns the offset from the specified offset to the
     * delimiter.
     *
     * @param      raf       the file to read from
     * @param      fileSize  the size of the file
     * @param      offset    the number of bytes that the tag is offset
     *
     * @return     the number of bytes up to the delimiter, or 0 if none was found
     *
     * @exception  IOException  if the file cannot be read
     */
    private int readItemOfUndefinedLength(RandomAccessFile raf, int fileSize, int offset)
                                   throws IOException {

        int size = 0;
        int currentOffset = offset;
        
        // read until a sequence item delimiter is found
        while (currentOffset < fileSize && size == 0) {
            
            long available = fileSize - currentOffset;
            int cacheSize = BUFFER_SIZE;
            
            if (available < BUFFER_SIZE) {
                cacheSize = (int) available;
            }
            
            raf.seek(currentOffset);
            raf.read(buffer, 0, cacheSize); // junits: return value not checked
            
            int group = ByteConverter.swapShort(buffer, 0);
            int element = ByteConverter.swapShort(buffer, 2);

            // The search moves one byte at a time, so the delimiter is found at any alignment.
            // Size is its distance from offset.
            if (group == DICOM.TAG_SUBLIST_ITEM_DELIM[0] && element == DICOM.TAG_SUBLIST_ITEM_DELIM[1]) {
                size = currentOffset - offset;
            }
            
            currentOffset++;
            
        }
        return size;        
        
    }
    
    
    /**
     * For elements with undefined length, DICOM instead of encoding the length of the element directly, uses a sequence
     * (i.e., a set of elements) used to encode the data for that elements.
     *
     * @param      raf         the file to read from
     * @param      fileSize    the size of the file
     * @param      listLength  the length of the list, or UNDEFINED_LENGTH
     * @param      offset      the number of bytes that the tag is offset
     *
     * @return     the list of items in the sequence
     *
     * @exception  IOException  if the file cannot be read or a tag has an invalid size
     */
    private Vector<DicomItem> readSublist(RandomAccessFile raf, int fileSize,
									   int listLength, int offset) throws IOException {
        Vector<DicomItem> sublist = new Vector<DicomItem>();
        DicomItem de;
        int currentOffset = offset;

        // read until a sequence delimiter is found
        while(currentOffset < fileSize) {
            // Children are read with fromSublist true, so pixel data inside a sequence does not
            // set imageDataOffset.
            de = getNextTag(raf, fileSize, currentOffset, true);
            sublist.add(de);

            if (de.getGroup() == DICOM.TAG_SUBLIST_ITEM[0] && de.getElement() == DICOM.TAG_SUBLIST_ITEM[1]) {
                int size = de.getValueSize();
                int subOffset = 0;
                // An item header is a 4-byte tag plus a 4-byte length with no VR, so its content
                // starts 8 bytes in.
                int subFileOffset = currentOffset + 8; // 8 accounts for length of tag ()8
                DicomItem dei = getNextTag(raf, fileSize, subFileOffset, true);
                // Item contents are read until an item delimiter appears or size bytes have been
                // consumed. Size here is the loaded value size of the item.
                while (subOffset < size && !(dei.getGroup() == DICOM.TAG_SUBLIST_ITEM_DELIM[0]
                                         &&  dei.getElement() == DICOM.TAG_SUBLIST_ITEM_DELIM[1])) {
                    sublist.add(dei);
                    subOffset += dei.getElementSize();
                    subFileOffset += dei.getElementSize();

                    dei = getNextTag(raf, fileSize, subFileOffset, true);

                }
                if (dei.getGroup() == DICOM.TAG_SUBLIST_ITEM_DELIM[0]
                &&  dei.getElement() == DICOM.TAG_SUBLIST_ITEM_DELIM[1]) {
                	sublist.add(dei);
                	// The item delimiter is also 8 bytes, 4 tag plus 4 length, and is stepped over
                	// so the next read starts after it.
                	subFileOffset += 8; // add in the items seq delim tag (8)                	
                }
                currentOffset = subFileOffset;
            } else {
            	// Tags other than items advance by their full span, header plus data.
            	currentOffset = de.getTagStartOffset() + de.getElementSize();
            }
            
            if (de.getGroup() == DICOM.TAG_SUBLIST_SEQ_DELIM[0] &&
            		de.getElement() == DICOM.TAG_SUBLIST_SEQ_DELIM[1]) {
            	sublist.add(de);
            	break;
            }
            
            // A defined-length list stops once the read position reaches offset plus listLength.
            // An undefined-length list runs until a sequence delimiter or the end of file.
            if (listLength != UNDEFINED_LENGTH && currentOffset >= offset + listLength) {
            	break;
            }
        }
        return sublist;
    }


    /**
     * Reads a list of DICOM items contained in a file.
     *
     * @param   f  the file to read
     *
     * @return  the list of DicomItems
     */
    public DicomItem[] getDicomItems(File f) {
        return getDicomItems(f, false);
    }

    
    /**
     * Reads a list of DICOM items contained in a file.
     *
     * @param   f                       the file to read
     * @param   onlyIfMagicNumberFound  Only parse the file if the DICM magic number is found.
     *
     * @return  the list of DicomItems, or null if the file is too large
     */
    public DicomItem[] getDicomItems(File f, boolean onlyIfMagicNumberFound) {
        RandomAccessFile raf = null;
        Vector<DicomItem> elementsV = new Vector<DicomItem>();
        DicomItem[] elements = null;
        long fileSizeL = f.length();
        // Offsets are int, so larger files are not parsed at all and get null instead of an array.
        if (fileSizeL > Integer.MAX_VALUE) {
        	return null;
        }
        int fileSize = (int)fileSizeL;
        // With a 10,000-byte file the threshold is 100. A file without the "DICM" prefix that has
        // yielded only empty tags of group and element 0 past byte 100 is abandoned.
        long emptyThreshold = (long) (EMPTY_TAG_THRESHOLD * fileSizeL);

        boolean foundNonEmptyTag = false;
        imageDataOffset = -1;


        try {
            raf = new RandomAccessFile(f, "r");

            // skip the preamble and "DICM" prefix, if present
            int currentOffset = getFirstTagOffset(raf);
            // Throwing here leaves elementsV empty, so the result is an empty array rather than
            // null.
            if (currentOffset == 0  &&  onlyIfMagicNumberFound) {
                throw new Exception(); //don't parse the file
            }
            if (currentOffset > 0) {
                foundNonEmptyTag = true;
            }

            // keep track of offsets, because values that aren't shown (ie too large)
            // don't have their size counted in the offset calculation
            while (currentOffset < fileSize && imageDataOffset == -1) {
                
            	// Throwing lands in the catch and then finally, which still returns whatever items
            	// were collected before this point.
            	if (!foundNonEmptyTag && currentOffset > emptyThreshold) {
                    throw new Exception(); //stop parsing if only empty tags were found so far
            	}
                
                
                // The loop ends as soon as a top-level pixel data tag sets imageDataOffset. That
                // tag is added and nothing after it is read.
                DicomItem de = getNextTag(raf, fileSize, currentOffset);

                if (de != null) {
                    // Parsing stops at the first tag of group 4. That tag and all later ones are
                    // left out of the result.
                    if (de.getGroup() == 4) {
                        break;
                    }
                	// A tag with group and element 0 and no value bytes is skipped, and does not
                	// count as non-empty for the threshold check.
                	if (de.getGroup() == 0x00 && de.getElement() == 0x00 && de.getValueSize() == 0) {
                		//ignore
                	} else  {
                		elementsV.add(de);
                        foundNonEmptyTag = true;
                	}
                    // Advances by the full tag span, including values not kept because they
                    // exceeded maxTagSize.
                    currentOffset = de.getTagStartOffset() + de.getElementSize();
                } else {
                	break; // no more tags
                }
            }
        } catch (Exception ex) {
            System.err.println(ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                // raf is still null if opening the file failed, which the catch absorbs.
                raf.close();
            } catch (Exception ignored) {
            } // could be a null pointer, whatevs

            // Runs even after an exception, so callers get the items parsed up to the failure.
            Object[] obs = elementsV.toArray();
            elements = new DicomItem[obs.length];
            for (int ctr = 0; ctr < elements.length; ctr++) {
            	elements[ctr] = (DicomItem)obs[ctr];
            }            
        }
        
        return elements;
    }

    
    /**
     * Gets a set of bytes for a DICOM item. This is used for writing standard DICOM data to a stream.
     *
     * @param      group    the group to use
     * @param      element  the element to use
     * @param      vr     the vr to use
     * @param      size   the size to use
     *
     * @return     the set of bytes associated with the specified items
     *
     * @exception  IOException  if the bytes cannot be written to the stream
     */
    public static byte[] getTagBytes(short group, short element, String vr, int size) throws IOException {
        
        // Output layout is group and element, then the VR letters if any, then the length. The
        // result is 8 bytes, or 12 for OB, OW, SQ and UN.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        byte[] bytes = ByteConverter.getBytes(group);
        
        // write the full group
        bytes = ByteConverter.swap(bytes);
        baos.write(bytes);

        // write the element
        bytes = ByteConverter.getBytes(element);
        bytes = ByteConverter.swap(bytes);
        baos.write(bytes);

        // write the VR (if necessary)
        if (vr != null) {
            bytes = vr.getBytes();
            baos.write(bytes);
        }

        // write the length (special attention to larger items)
        if (("OB".equals(vr)) || ("OW".equals(vr)) || ("SQ".equals(vr)) || ("UN".equals(vr))) {
            // These are the 2 reserved bytes that precede the 4-byte length in these VRs.
            baos.write(new byte[] {0, 0});
        }

        // With no VR the implicit layout is used, so the length is written as 4 bytes straight
        // after the tag.
        if ((vr == null) || (("OB".equals(vr)) || ("OW".equals(vr)) || ("SQ".equals(vr)) || ("UN".equals(vr)))) {
            // fully-qualified
            bytes = ByteConverter.getBytes(size);
            bytes = ByteConverter.swap(bytes);
            baos.write(bytes);
        } else {
            // partially-qualified
            
            // check to make sure cast to short won't cause error
            if (size > 0xFFFF) {
                // A short-form length has only 2 bytes, so sizes above 65535 give null instead of
                // a header.
                System.out.println("DicomIO.getTagBytes() - " + size +
                    " size too large for two bytes");
                return null;
            }
            
            bytes = ByteConverter.getBytes((short)size);
            bytes = ByteConverter.swap(bytes);
            baos.write(bytes);
        }

        return baos.toByteArray();
    }    
    
    
    /**
     * Gets a set of bytes for a DICOM item. This is used for writing standard DICOM data to a stream.
     *
     * @param      group    the group to use
     * @param      element  the element to use
     * @param      vr     the vr to use
     * @param      size   the size to use
     *
     * @return     the set of bytes associated with the specified items
     *
     * @exception  IOException  if the bytes cannot be written to the stream
     */
    private static byte[] getTagBytes_alternative(short group, short element,
    		String vr, int size) throws IOException {
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	
    	byte[] bytes = ByteConverter.getBytes(group);
        
        // write the full group
    	baos.write(ByteConverter.swap(bytes));
    	
        // write the element
    	bytes = ByteConverter.getBytes(element);
    	baos.write(ByteConverter.swap(bytes));
        
        if (vr == null) {
        	bytes = ByteConverter.getBytes(size);
        	bytes = ByteConverter.swap(bytes);
        	baos.write(bytes);        	
        } else {
        	if (vr.equals("OB") || vr.equals("OW") || vr.equals("SQ")  ||  vr.equals("UN") ) {
        		bytes = vr.getBytes();
        		baos.write(bytes);
        		baos.write(new byte[] {0, 0});
        		bytes = ByteConverter.getBytes(size);
        		bytes = ByteConverter.swap(bytes);
        		baos.write(bytes);
        		
        	} else {
                bytes = vr.getBytes();
                baos.write(bytes);
       
                // check to make sure cast to short won't cause error
                if (size > Short.MAX_VALUE) {
                    // This variant rejects sizes above 32767, below the 65535 limit in
                    // getTagBytes.
                    System.out.println("DicomIO.getTagBytes() - " + size +
                        " size too large for two bytes");
                    return null;
                }
                
                bytes = ByteConverter.getBytes((short)size);
                bytes = ByteConverter.swap(bytes);
                baos.write(bytes);
            }
        }
        
        return baos.toByteArray();    
    }
    
    /**
     * Debugging method  
     * 
     * @param      di     the DICOM item to write
     *
     * @return     the bytes
     */
    public static byte[] getBytes_debug(DicomItem di) {
        if (di.isSublist()) {
            System.out.println("DicomIO.getBytes - sublists are not implemented yet");
        }
        
        System.out.print("tag: " + di.getGroup() + ", " + di.getElement());
        System.out.print(" vr: " + di.getVR() + " size: " + di.getValueSize() +
        		" value: " + di.getValueAsString());
        System.out.println();

        byte[] bytes = DicomIO.getBytes(di);
        
        for (int i=0; i<bytes.length; i++) {
        	System.out.print(bytes[i] + " ");
        }
        
        System.out.println("\n");

        return bytes;
    }      
    
    
    /**
     * Gets the bytes for a DicomItem.
     * 
     * @param      di     the DICOM item to write
     *
     * @return     the bytes, or null if they cannot be written
     */
    public static byte[] getBytes(DicomItem di)  {
    	// A null item contributes no bytes rather than failing.
    	if (di == null) {
    		return new byte[0];
    	}
    	if (di.isSublist()) {
            // sublists are not written
            return new byte[0];
    	}
    	
        short g = (short)di.getGroup();
        short e = (short)di.getElement();
        String vr = di.getVR();
        byte[] value = di.getValue();
        // Size comes from the loaded value, so the header length always matches the bytes written
        // after it. A value dropped for exceeding maxTagSize is written as length 0.
        int size = di.getValueSize();
 
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

       try {
        	
            byte[] bytes = getTagBytes(g, e, vr, size);
            baos.write(bytes);
            if (size > 0) {
            	if (value == null) {
            		return null;
            	}
            	baos.write(value);
            }
        } catch (IOException exception) {
        	exception.printStackTrace();
        	return null;
        }        
        return baos.toByteArray();
    }

    /**
     * Gets the bytes for a set of DICOM items.
     * 
     * @param      array     list of DICOM items to write
     *
     * @return     the bytes
     */    
    public static byte[] getBytes(DicomItem[] array) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	for (int i=0; i<array.length; i++) {
    		byte[] bytes = getBytes(array[i]);
    		// ByteArrayOutputStream does not throw IOException on write, so this catch is not
    		// reached by write errors.
    		try {
            	baos.write(bytes);
    		} catch (IOException exception) {
    		}
    	}
    	return baos.toByteArray();
    }
    
    
    /**
     * Writes a DICOM file.
     *
     * @param  elements  the DICOM items to write
     * @param  image     the image buffer
     * @param  out       the stream to write to
     */
    public static void writeDicomImage(DicomItem[] elements, byte[] image,
									   OutputStream out) {
        try {
            // The 128-byte zero preamble plus "DICM" lets getFirstTagOffset find the first tag at
            // 132 when the file is read back.
            out.write(new byte[128]); // preamble
            out.write("DICM".getBytes());
            out.write(DicomIO.getBytes(elements));

            // Pixel data is written last, with a header sized to the image. This matches
            // getDicomItems, which stops reading once pixel data is found.
            String vr = DicomDictionary.getVR(DICOM.TAG_PIXEL_DATA[0],
            							      DICOM.TAG_PIXEL_DATA[1]);
            byte[] b = DicomIO.getTagBytes(DICOM.TAG_PIXEL_DATA[0],
							         	   DICOM.TAG_PIXEL_DATA[1],
							         	   vr, image.length);
            out.write(b);
            out.write(image);
            // The stream is flushed but not closed; the caller owns it.
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("DICOM file could not be written", e);
        }
    }
    
}
