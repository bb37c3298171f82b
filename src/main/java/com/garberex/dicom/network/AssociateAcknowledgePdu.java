/*
 * Encodes and decodes the A-ASSOCIATE-AC PDU to and from an Acknowledge. write first builds every
 * item in a memory buffer so the header can carry the body length, then sends the header and the
 * body. read takes the fixed header through AssociateRequestPdu's helpers and walks the items
 * until the declared length is used up. Both directions also collect the ids of accepted contexts
 * for getAcceptedContexts.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * A-ASSOCIATE-AC PDU (type 0x02). Its presentation context items (0x21) carry the result and
 * one transfer syntax for each context id.
 */
class AssociateAcknowledgePdu {
    /**
     * Supplies the values on write and receives them on read; the no-argument constructor starts
     * with an empty one.
     */
    private Acknowledge acknowledge;
    /**
     * Replaced on every write; on read, ids are appended to whatever the list already holds.
     */
    private Vector acceptedContexts = new Vector();

    AssociateAcknowledgePdu() {
        acknowledge = new Acknowledge();
    }

    AssociateAcknowledgePdu(Acknowledge acknowledge) {
        this.acknowledge = acknowledge;
    }

    Acknowledge getAcknowledge() {
        return acknowledge;
    }

    /** The ids (Integer) of the presentation contexts that were accepted. */
    Vector getAcceptedContexts() {
        return acceptedContexts;
    }

    void write(OutputStream stream) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream items = new DataOutputStream(body);
        new ApplicationContextItem().write(items);
        // A fresh list here keeps repeated writes from piling up ids.
        acceptedContexts = new Vector();
        for (int i = 0; i < acknowledge.getPresentationContexts(); i++) {
            String ts = acknowledge.getTransferSyntax(i).getValue();
            items.write(0x21);
            items.write(0);
            // The item length counts the bytes after the length field: four bytes of id, result
            // and reserved fields plus the sub-item's 4-byte header and value. For a 17-character
            // UID this gives 4 + 4 + 17 = 25, written by writeChar as two big-endian bytes.
            items.writeChar(4 + 4 + ts.length());
            items.write(acknowledge.getID(i));
            items.write(0);
            items.write(acknowledge.getResult(i));
            items.write(0);
            new TransferSyntaxSubItem(ts).write(items);
            // Only contexts whose result equals ACCEPTANCE are listed, in context index order.
            if (acknowledge.getResult(i) == Acknowledge.ACCEPTANCE)
                acceptedContexts.addElement(new Integer(acknowledge.getID(i)));
        }
        UserInfoItem userInfo = new UserInfoItem();
        userInfo.addSubItem(new MaximumLengthItem(acknowledge.getMaxPduSize()));
        userInfo.addSubItem(new ImplementationClassUIDItem(acknowledge.getImplementationClassUID()));
        if (acknowledge.getImplementationVersionName() != null)
            userInfo.addSubItem(new ImplementationVersionNameSubItem(acknowledge.getImplementationVersionName()));
        userInfo.write(items);
        DataOutputStream out = new DataOutputStream(stream);
        // The body size is known only now that all items sit in the buffer, which is why the items
        // are not written straight to the stream.
        AssociateRequestPdu.writeHeader(out, 0x02, acknowledge.getCalledTitle(), acknowledge.getCallingTitle(), body.size());
        body.writeTo(out);
        out.flush();
    }

    void read(PushbackInputStream in) throws IOException, UnknownUIDException, IllegalValueException {
        DataInputStream din = new DataInputStream(in);
        String[] titles = new String[2];
        int remaining = AssociateRequestPdu.readHeader(din, 0x02, titles);
        acknowledge.setCalledTitle(titles[0]);
        acknowledge.setCallingTitle(titles[1]);
        while (remaining > 0) {
            int type = din.read();
            if (type == -1)
                throw new IOException("end of stream in associate acknowledge");
            // Pushing the type byte back lets each item reader see its item from the first byte.
            in.unread(type);
            if (type == 0x10) {
                remaining -= new ApplicationContextItem().read(din);
            } else if (type == 0x21) {
                din.read();
                din.read();
                int length = din.readChar();
                int id = din.read();
                din.read();
                int result = din.read();
                din.read();
                TransferSyntaxSubItem ts = new TransferSyntaxSubItem();
                // used counts the four id and result bytes plus what the sub-item read reports;
                // the rest of the item is skipped so the next item starts at its type byte.
                int used = 4 + ts.read(din);
                din.skipBytes(length - used);
                // A zero constant is replaced by 0x2001 on the next lines.
                UIDEntry entry = ts.getUIDEntry(UIDEntry.TransferSyntax);
                // a rejected context may carry any transfer syntax; it is kept as implicit VR
                acknowledge.addPresentationContext(id, result,
                        entry.getConstant() != 0 ? entry.getConstant() : 0x2001);
                if (result == Acknowledge.ACCEPTANCE)
                    acceptedContexts.addElement(new Integer(id));
                // The 4-byte item header is not included in length, so it is added back.
                remaining -= 4 + length;
            } else if (type == 0x50) {
                UserInfoItem userInfo = new UserInfoItem();
                // The user info item is read from the pushback stream itself, not through din.
                remaining -= userInfo.read(in);
                Vector sub = userInfo.getSubItems();
                for (int i = 0; i < sub.size(); i++) {
                    Object o = sub.elementAt(i);
                    if (o instanceof MaximumLengthItem)
                        acknowledge.setMaxPduSize(((MaximumLengthItem) o).getMaxLength());
                    else if (o instanceof ImplementationClassUIDItem)
                        acknowledge.setImplementationClassUID(((ImplementationClassUIDItem) o).getImplementationClassUID());
                    else if (o instanceof ImplementationVersionNameSubItem)
                        acknowledge.setImplementationVersionName(((ImplementationVersionNameSubItem) o).getImplementationVersionName());
                }
            } else {
                // Unknown item types are skipped whole: type, reserved byte, two-byte length, then
                // length bytes.
                din.read();
                din.read();
                int length = din.readChar();
                din.skipBytes(length);
                remaining -= 4 + length;
            }
        }
    }
}
