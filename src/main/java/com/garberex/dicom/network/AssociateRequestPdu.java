/*
 * Encodes and decodes the A-ASSOCIATE-RQ PDU to and from a Request, and holds the fixed-header
 * helpers that the acknowledge PDU also uses. write puts the application context, one presentation
 * context item per context and the user info into a memory buffer, then writes the header with
 * that buffer's size, followed by the buffer. read checks the header, then dispatches on each
 * item's type, resolving UID strings into table entries and copying user info sub-items into the
 * Request. It stops when the byte count taken from the header reaches zero.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * A-ASSOCIATE-RQ PDU (type 0x01): AE titles, application context, presentation contexts and
 * user information, read into or written from a Request.
 */
class AssociateRequestPdu {
    /**
     * Source of the values on write, target on read.
     */
    private Request request;

    AssociateRequestPdu() {
        request = new Request();
    }

    AssociateRequestPdu(Request request) {
        this.request = request;
    }

    Request getRequest() {
        return request;
    }

    void write(DataOutputStream out) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream items = new DataOutputStream(body);
        new ApplicationContextItem().write(items);
        // Each context item lists all its proposed transfer syntaxes in the order the Request
        // returns them.
        for (int i = 0; i < request.getPresentationContexts(); i++) {
            Vector ts = new Vector();
            for (int j = 0; j < request.getTransferSyntaxes(i); j++)
                ts.addElement(new TransferSyntaxSubItem(request.getTransferSyntax(i, j).getValue()));
            new PresentationContextItem(request.getID(i),
                    new AbstractSyntaxSubItem(request.getAbstractSyntax(i).getValue()), ts).write(items);
        }
        UserInfoItem userInfo = new UserInfoItem();
        userInfo.addSubItem(new MaximumLengthItem(request.getMaxPduSize()));
        userInfo.addSubItem(new ImplementationClassUIDItem(request.getImplementationClassUID()));
        // One role selection sub-item is written per stored role, and its roles are looked up by
        // the abstract syntax's constant.
        for (int k = 0; k < request.getRoles(); k++) {
            UIDEntry as = request.getAbstractSyntaxForRole(k);
            // If a role lookup or the sub-item throws IllegalValueException, that role is left out
            // and the loop goes on with the next one.
            try {
                userInfo.addSubItem(new RoleSelectionSubItem(as.getValue(),
                        request.getScuRole(as.getConstant()), request.getScpRole(as.getConstant())));
            } catch (IllegalValueException e) {
                // only table entries are stored as roles
            }
        }
        // The version name sub-item is optional and is left out when null.
        if (request.getImplementationVersionName() != null)
            userInfo.addSubItem(new ImplementationVersionNameSubItem(request.getImplementationVersionName()));
        userInfo.write(items);
        // The header comes after the body is built because its length field needs body.size().
        writeHeader(out, 0x01, request.getCalledTitle(), request.getCallingTitle(), body.size());
        body.writeTo(out);
        out.flush();
    }

    void read(PushbackInputStream in) throws IOException, UnknownUIDException, IllegalValueException {
        DataInputStream din = new DataInputStream(in);
        String[] titles = new String[2];
        int remaining = readHeader(din, 0x01, titles);
        request.setCalledTitle(titles[0]);
        request.setCallingTitle(titles[1]);
        while (remaining > 0) {
            int type = din.read();
            if (type == -1)
                throw new IOException("end of stream in associate request");
            // The type byte is pushed back so each item reader starts at the item's first byte.
            in.unread(type);
            if (type == 0x10) {
                remaining -= new ApplicationContextItem().read(din);
            } else if (type == 0x20) {
                PresentationContextItem pc = new PresentationContextItem();
                remaining -= pc.read(din);
                Vector ts = pc.getTransferSyntaxes();
                UIDEntry[] entries = new UIDEntry[ts.size()];
                for (int i = 0; i < entries.length; i++)
                    entries[i] = ((TransferSyntaxSubItem) ts.elementAt(i)).getUIDEntry(UIDEntry.TransferSyntax);
                request.addPresentationContext(pc.getContextId(),
                        pc.getAbstractSyntax().getUIDEntry(UIDEntry.SOPClass), entries);
            } else if (type == 0x50) {
                UserInfoItem userInfo = new UserInfoItem();
                // The user info item is read from the pushback stream itself, not through din.
                remaining -= userInfo.read(in);
                Vector sub = userInfo.getSubItems();
                for (int i = 0; i < sub.size(); i++) {
                    Object o = sub.elementAt(i);
                    if (o instanceof MaximumLengthItem)
                        request.setMaxPduSize(((MaximumLengthItem) o).getMaxLength());
                    else if (o instanceof ImplementationClassUIDItem)
                        request.setImplementationClassUID(((ImplementationClassUIDItem) o).getImplementationClassUID());
                    else if (o instanceof ImplementationVersionNameSubItem)
                        request.setImplementationVersionName(((ImplementationVersionNameSubItem) o).getImplementationVersionName());
                    else if (o instanceof AsyncOpsWindowSubItem) {
                        // Both window values come from the same sub-item.
                        request.setMaxOperationsInvoked(((AsyncOpsWindowSubItem) o).getMaxOperationsInvoked());
                        request.setMaxOperationsPerformed(((AsyncOpsWindowSubItem) o).getMaxOperationsPerformed());
                    } else if (o instanceof RoleSelectionSubItem) {
                        RoleSelectionSubItem r = (RoleSelectionSubItem) o;
                        // The role's UID is resolved as a SOP class, and the role is recorded only
                        // when the entry's constant is non-zero.
                        UIDEntry as = new AbstractSyntaxSubItem(r.getUID()).getUIDEntry(UIDEntry.SOPClass);
                        if (as.getConstant() != 0)
                            request.setScuScpRoleSelection(as.getConstant(), r.getScuRole(), r.getScpRole());
                    } else if (o instanceof ImplementationVersionNameItem) {
                        // The extra data goes to every context whose abstract syntax value matches
                        // the item's UID, so two contexts with the same abstract syntax both
                        // receive it.
                        ImplementationVersionNameItem n = (ImplementationVersionNameItem) o;
                        for (int j = 0; j < request.getPresentationContexts(); j++)
                            if (request.getAbstractSyntax(j).getValue().equals(n.getUidEntry().getValue()))
                                request.setExtendedNegotiationData(j, n.getExtraData());
                    }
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

    /** Writes the fixed part of an associate PDU; length is that of the items that follow. */
    static void writeHeader(DataOutputStream out, int pduType, String called, String calling, int length)
            throws IOException {
        out.write(pduType);
        out.write(0);
        // 68 = 2 version + 2 reserved + 16 called + 16 calling + 32 reserved bytes; the length
        // field counts these and the items, but not the 6 bytes of type, reserved byte and the
        // length field itself.
        out.writeInt(68 + length);
        out.writeShort(1);          // protocol version
        out.writeShort(0);
        out.write(aeTitle(called));
        out.write(aeTitle(calling));
        out.write(new byte[32]);
    }

    /**
     * Always returns 16 bytes padded with spaces: a longer title is cut to 16 bytes, null gives
     * all spaces, and getBytes uses the platform default charset.
     */
    private static byte[] aeTitle(String title) {
        byte[] b = new byte[16];
        java.util.Arrays.fill(b, (byte) ' ');
        if (title != null) {
            byte[] t = title.getBytes();
            System.arraycopy(t, 0, b, 0, Math.min(16, t.length));
        }
        return b;
    }

    /** Reads the fixed part of an associate PDU into titles {called, calling}; returns the length of the items. */
    static int readHeader(DataInputStream din, int pduType, String[] titles)
            throws IOException, IllegalValueException {
        int type = din.read();
        // A wrong PDU type is rejected after only its first byte has been consumed.
        if (type != pduType)
            throw new IllegalValueException("PDU-type field not " + pduType + " but " + type);
        din.read();
        int length = din.readInt();
        // The protocol version and reserved fields are read and ignored, so any version is
        // accepted.
        din.readShort();
        din.readShort();
        byte[] b = new byte[16];
        din.readFully(b);
        // trim strips the space padding that aeTitle adds, so a title padded to 16 bytes comes
        // back at its own length.
        titles[0] = new String(b).trim();
        din.readFully(b);
        titles[1] = new String(b).trim();
        din.skipBytes(32);
        // Example: a length field of 200 leaves 200 - 68 = 132 bytes of items for the caller's
        // loop.
        return length - 68;
    }
}
