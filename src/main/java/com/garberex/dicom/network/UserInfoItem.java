package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Vector;

/* The User Information item of an association PDU, carrying a list of sub-items.
 */
class UserInfoItem {	

    /**
     * Held as an int so that it compares directly with the int that read() returns.
     */
    private int        itemType    = (byte)0x50;
    private Vector     subItems;			    /* of class PduItem */
    /**
     * Added into length() so the computed size covers items that read() skipped.
     */
    private int        unknownLength = 0;		    /* total length of skipped unknown items */
	
    public UserInfoItem() {
	    subItems = new Vector();
    }
    
    /**
     * This method is used to add to the user information.
     *
     * @param	subitem		a PduItem representing the 
     *				subitem to add to the list
     */
    public void addSubItem (PduItem subitem) {
	    subItems.addElement (subitem);
    }

    /**
     * This method returns the items carried by the user information.
     *
     * @return The items carried by the user information
     */
    public Vector getSubItems() {
	    return subItems;
    }

    /**
     * The 4-byte item header plus every sub-item and every skipped byte.
     */
    public int length() {
	    int length = 4;

	    for (int i = 0; i < subItems.size(); i++)
	        length += ((PduItem)subItems.elementAt (i)).length();

	    return (length + unknownLength);
    }
    
    public void write (DataOutputStream out) throws IOException {
	/* write the item type code */
	    out.write (itemType);
	
	    /* write the reserved field */
	    out.write (0);
	
	    /* write the length field */
	    out.writeChar (length() - 4);
	
	    /* write the subitems */
	    for (int i = 0; i < subItems.size(); i++)
	        ((PduItem)subItems.elementAt (i)).write (out);
    }
    
    /**
     * Reads sub-items until the declared length is used up. The return value is 4 plus the
     * declared length, not the bytes consumed.
     */
    public int read (PushbackInputStream in) throws IOException, IllegalValueException,
									        UnknownUIDException {
	    // Wraps the same pushback stream, so a byte that has been unread is seen again through
	    // din.
	    DataInputStream din = new DataInputStream (in);
	
	    if (din.read() != itemType) 
	        throw new IllegalValueException ("itemtype field of received User Info Item "
		        + " not " + itemType);

	    din.read();							/* skip reserved */

	    // readChar gives an unsigned 16-bit value, from 0 to 65535.
	    int remaining = din.readChar();				/* length */
	    int duLength = remaining;

	    while (remaining > 0) {
	        int tmp = din.read();
	        if (tmp == -1)
	            throw new EOFException ("end of stream in received User Info Item");
	        // Pushes the type byte back so that each sub-item's read() sees and checks its own
	        // type field.
	        in.unread (tmp);
    
	        if (tmp == 0x51) {
		        MaximumLengthItem maxPdu = new MaximumLengthItem();
		        int length = maxPdu.read (din);         /* read the whole MaximumLength item */

		        addSubItem (maxPdu);
		        remaining -= length;
	        } else if (tmp == 0x52) {
		        ImplementationClassUIDItem iClass = new ImplementationClassUIDItem();
		        int length = iClass.read (din);

		        addSubItem (iClass);
		        remaining -= length;
	        } else if (tmp == 0x53) {
		        AsyncOpsWindowSubItem asyncWin = new AsyncOpsWindowSubItem();
		        int length = asyncWin.read (din);

		        addSubItem (asyncWin);
		        remaining -= length;
	        } else if (tmp == 0x54) {
		        RoleSelectionSubItem roleSelSub = new RoleSelectionSubItem();
		        int length = roleSelSub.read (din);

		        addSubItem (roleSelSub);
		        remaining -= length;
	        } else if (tmp == 0x55) {
		        ImplementationVersionNameSubItem versNameSub = new ImplementationVersionNameSubItem();
		        int length = versNameSub.read (din);

		        addSubItem (versNameSub);
		        remaining -= length;
	        } else if (tmp == 0x56) {
		        ImplementationVersionNameItem verNameItem = new ImplementationVersionNameItem();
		        int length = verNameItem.read (din);

		        addSubItem (verNameItem);
		        remaining -= length;
	        } else {
                /* unknown item: skip it */
                int length;
		        // An unknown item has the same 4-byte header: type, reserved, then a 2-byte
		        // length. All of it is counted below along with the body.
		        din.read();
		        din.read();
		        length = din.readChar();
		        if (din.skipBytes (length) != length)
		            throw new EOFException ("end of stream in received User Info Item");
            
		        remaining = remaining - length - 4;
		        unknownLength = unknownLength + length + 4;
	        }
	    }
	    // A negative value means the last sub-item ran past the declared length.
	    if (remaining < 0)
	        throw new IllegalValueException ("sub-items of received User Info Item exceed its length");
	    return 4 + duLength;
  }
}
