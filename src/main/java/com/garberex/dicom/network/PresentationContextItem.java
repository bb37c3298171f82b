/*
 * Encodes a presentation context: a context id, one abstract syntax sub-item and a list of
 * transfer syntax sub-items. write emits a 4-byte item header whose length field is bodyLength(),
 * then a 4-byte context header (the id and three zero bytes), then the abstract syntax and each
 * transfer syntax in vector order. read parses the same layout and replaces the fields: it reads
 * the abstract syntax first, then transfer syntaxes until the declared length is used up. length,
 * write and addTransferSyntax need a non-null transfer list, which the no-argument constructor
 * does not set.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

class PresentationContextItem {
    private byte   		itemType = 0x20;
    private AbstractSyntaxSubItem 
            		        abstractSyntax;
    /**
     * Holds TransferSyntaxSubItem elements; bodyLength and write cast each element to that type.
     */
    private Vector 		transferSyntaxes;
    private int    		contextId;


    public PresentationContextItem () {
    }

    public PresentationContextItem (int contextId, AbstractSyntaxSubItem abstractSyntax,
						    Vector transferSyntaxes) {
        this.contextId = contextId;
        this.abstractSyntax = abstractSyntax;
        this.transferSyntaxes = transferSyntaxes;
    }

    public int getContextId () {
        return contextId;
    }

    public int length() {
        return 4 + bodyLength();
    }

    public AbstractSyntaxSubItem getAbstractSyntax() {
        return abstractSyntax;
    }

    public Vector getTransferSyntaxes() {
        return transferSyntaxes;
    }

    public void addTransferSyntax (TransferSyntaxSubItem transferSyntax) {
        transferSyntaxes.addElement (transferSyntax);
    }

    /**
     * Computes the value of the length field: 4 context-header bytes plus each sub-item's full
     * size. For example, an abstract syntax of 20 and two transfer syntaxes of 21 each give
     * 4+20+42=66, and length() gives 70.
     */
    private int bodyLength() {
        int length = 4;		/* for presentation context header */
        int i;
        
        length += abstractSyntax.length();
        for (i = 0; i < transferSyntaxes.size(); i++)
            length += ((TransferSyntaxSubItem)transferSyntaxes.elementAt (i)).length();
        return length;
    }

    public void write (DataOutputStream out) throws IOException {
        int i;
        /* write the item type code */
        out.write (itemType);
        /* write the reserved field */
        out.write (0);
        /* write the length field */
        out.writeChar (bodyLength());

        /* write the presentation context header */
        out.write (contextId);
        // The id is written as a single byte, keeping its low 8 bits, followed by three reserved
        // zero bytes.
        out.write (0);
        out.write (0);
        out.write (0);

        /* write contained abstract syntax and transfer syntaxes */
        abstractSyntax.write (out);
        for (i = 0; i < transferSyntaxes.size(); i++)
            ((TransferSyntaxSubItem)transferSyntaxes.elementAt (i)).write (out);
    }

    int read (DataInputStream in) throws IOException, IllegalValueException {
        if (in.read() != itemType)
            throw new IllegalValueException ("wrong item type of presentation context item");

        in.read();					    /* skip reserved */
        // The declared length covers everything after this field: the context header and all
        // sub-items.
        int length = in.readChar();
        // The declared length is saved here because length is used up as the sub-items are read.
        int retval = length;

        contextId = in.read();

        in.read();					    /* skip reserved */
        in.read();					    /* skip reserved */
        in.read();					    /* skip reserved */

        /* first, read the abstract syntax item */
        length -= 4;
        if (length < 0)
            throw new IllegalValueException ("length of presentation context item too small");

        abstractSyntax = new AbstractSyntaxSubItem();
        // Each sub-item's read returns its full size including its own header, so length stays
        // equal to the bytes still unread.
        length -= abstractSyntax.read(in);

        /* now read all the transfer syntaxes that follow */
        transferSyntaxes = new Vector();
        // The loop stops when nothing remains or the count goes negative. With a declared length
        // of 66 the trace is 66-4=62, 62-20=42, 42-21=21, 21-21=0, giving two transfer syntaxes.
        // An overrunning sub-item leaves the count negative and is caught below.
        while (length > 0) {
           TransferSyntaxSubItem transfer = new TransferSyntaxSubItem();

           length -= transfer.read (in);
           transferSyntaxes.addElement (transfer);
        }
        if (length < 0)
            throw new IllegalValueException ("sub-items of presentation context item exceed its length");
        // The 4-byte item header is added back so the caller gets the total bytes consumed.
        return retval + 4;
    }
}
