/*
 * Collects the parameters an association request carries: the called and calling titles,
 * implementation UID and version name, maximum PDU size, operation limits, presentation contexts,
 * SCU/SCP role selections and extended negotiation. Presentation contexts live in four Vectors
 * that share one index, and role selections live in three Vectors keyed by abstract syntax. Each
 * add or set method keeps its group in step, and the index-based getters read the groups back
 * position by position. toString renders everything as a fixed-width text report.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.tool.StringTool;

import java.util.Vector;

public class Request {
    /**
     * These are the role values stored per abstract syntax; DEFAULT matches the -1 that the role
     * getters return when no selection was made.
     */
    public static final int NO_SUPPORT_SCU_ROLE = 0;
    public static final int SUPPORT_SCU_ROLE = 1;
    public static final int NO_SUPPORT_SCP_ROLE = 0;
    public static final int SUPPORT_SCP_ROLE = 1;
    public static final int DEFAULT = -1;
    private String calledTitle;
    private String callingTitle;
    /**
     * This vector shares its index with abstractSyntaxes, transferSyntaxes (each element a Vector
     * of UIDEntry) and extendedNegotiationData (a byte array or null).
     */
    private Vector presentationContextIds;
    private Vector abstractSyntaxes;
    private Vector transferSyntaxes;
    private String implementationClassUID;
    private String implementationVersionName;
    private Vector extendedNegotiationData;
    private int maxPduSize;
    private int maxOperationsInvoked;
    private int maxOperationsPerformed;
    /**
     * Runs parallel with scuRoles and scpRoles; an abstract syntax appears at most once because
     * setScuScpRoleSelection overwrites an existing entry.
     */
    private Vector roleAbstractSyntaxes;
    private Vector scuRoles;
    private Vector scpRoles;
    private ExtendedNegotiation[] extendedNegotiations;

    /**
     * Both operation limits start at 1 and the maximum PDU size stays 0 until set; the
     * implementation UID and version name come from the static values in Association.
     */
    public Request() {
        this.abstractSyntaxes = new Vector();
        this.transferSyntaxes = new Vector();
        this.presentationContextIds = new Vector();
        this.extendedNegotiationData = new Vector();
        this.maxOperationsInvoked = 1;
        this.maxOperationsPerformed = 1;
        this.roleAbstractSyntaxes = new Vector();
        this.scuRoles = new Vector();
        this.scpRoles = new Vector();
        this.setImplementationClassUID(Association.implclassuid);
        this.setImplementationVersionName(Association.implversionname);
    }

    public String getCallingTitle() {
        return this.callingTitle;
    }

    public String getCalledTitle() {
        return this.calledTitle;
    }

    public void setCalledTitle(String calledTitle) {
        this.calledTitle = calledTitle;
    }

    public void setCallingTitle(String callingTitle) {
        this.callingTitle = callingTitle;
    }

    public String getImplementationClassUID() {
        return this.implementationClassUID;
    }

    public String getImplementationVersionName() {
        return this.implementationVersionName;
    }

    void setImplementationClassUID(String implementationClassUID) {
        this.implementationClassUID = implementationClassUID;
    }

    void setImplementationVersionName(String implementationVersionName) {
        this.implementationVersionName = implementationVersionName;
    }

    public int getMaxPduSize() {
        return this.maxPduSize;
    }

    public void setMaxPduSize(int maxPduSize) {
        this.maxPduSize = maxPduSize;
    }

    public void setMaxOperationsInvoked(int maxOperationsInvoked) {
        this.maxOperationsInvoked = maxOperationsInvoked;
    }

    public int getMaxOperationsInvoked() {
        return this.maxOperationsInvoked;
    }

    public void setMaxOperationsPerformed(int maxOperationsPerformed) {
        this.maxOperationsPerformed = maxOperationsPerformed;
    }

    public int getMaxOperationsPerformed() {
        return this.maxOperationsPerformed;
    }

    /**
     * The constant is resolved to its UIDEntry and found with indexOf, which compares by equals; a
     * result of -1, the DEFAULT value, means no selection was stored.
     */
    public int getScuRole(int abstractSyntaxUid) throws IllegalValueException {
        int index = this.roleAbstractSyntaxes.indexOf(UID.getUIDEntry(abstractSyntaxUid));
        return index == -1 ? -1 : (Integer)this.scuRoles.elementAt(index);
    }

    UIDEntry getAbstractSyntaxForRole(int index) {
        return (UIDEntry)this.roleAbstractSyntaxes.elementAt(index);
    }

    /**
     * Gives the count of abstract syntaxes with stored role selections, which
     * getAbstractSyntaxForRole walks by position.
     */
    int getRoles() {
        return this.roleAbstractSyntaxes.size();
    }

    public int getScpRole(int abstractSyntaxUid) throws IllegalValueException {
        int index = this.roleAbstractSyntaxes.indexOf(UID.getUIDEntry(abstractSyntaxUid));
        return index == -1 ? -1 : (Integer)this.scpRoles.elementAt(index);
    }

    /**
     * Narrows the id to a byte, so ids above 127 come back negative: 129 gives -127.
     */
    public byte getPresentationContextID(int index) {
        return ((Integer)this.presentationContextIds.elementAt(index)).byteValue();
    }

    public int getID(int index) {
        return (Integer)this.presentationContextIds.elementAt(index);
    }

    public int getPresentationContexts() {
        return this.presentationContextIds.size();
    }

    public UIDEntry getAbstractSyntax(int index) {
        return (UIDEntry)this.abstractSyntaxes.elementAt(index);
    }

    /**
     * Returns the number of transfer syntaxes offered for the context at index, not the syntaxes
     * themselves.
     */
    public int getTransferSyntaxes(int index) {
        return ((Vector)this.transferSyntaxes.elementAt(index)).size();
    }

    /**
     * Both indexes are positions: first the context, then the syntax within that context's list.
     */
    public UIDEntry getTransferSyntax(int index, int transferSyntaxIndex) {
        return (UIDEntry)((Vector)this.transferSyntaxes.elementAt(index)).elementAt(transferSyntaxIndex);
    }

    public byte[] getExtendedNegotiationData(int index) {
        return (byte[])this.extendedNegotiationData.elementAt(index);
    }

    public ExtendedNegotiation[] getExtendedNegotiations() {
        return this.extendedNegotiations;
    }

    /**
     * A null argument is ignored, so once set, the array cannot be cleared through this method.
     */
    public void setExtendedNegotiations(ExtendedNegotiation[] extendedNegotiations) {
        if(extendedNegotiations != null) {
            this.extendedNegotiations = extendedNegotiations;
        }

    }

    /**
     * The id follows from how many contexts exist already: with two in place, the next is 2*2+1 =
     * 5.
     */
    public void addPresentationContext(int abstractSyntaxUid, int[] transferSyntaxUids) throws IllegalValueException {
        // presentation context ids are odd numbers: 1, 3, 5, ...
        this.addPresentationContext(2 * this.abstractSyntaxes.size() + 1, abstractSyntaxUid, transferSyntaxUids);
    }

    /**
     * Every constant is resolved before anything is stored, so a failing lookup leaves the
     * parallel vectors untouched.
     */
    void addPresentationContext(int id, int abstractSyntaxUid, int[] transferSyntaxUids) throws IllegalValueException {
        UIDEntry abstractSyntax = UID.getUIDEntry(abstractSyntaxUid);
        UIDEntry[] transferSyntaxEntries = new UIDEntry[transferSyntaxUids.length];

        for(int i = 0; i < transferSyntaxUids.length; ++i) {
            transferSyntaxEntries[i] = UID.getUIDEntry(transferSyntaxUids[i]);
        }

        this.addPresentationContext(id, abstractSyntax, transferSyntaxEntries);
    }

    /**
     * Appends exactly one element to each parallel vector, and the extended negotiation slot stays
     * null until setExtendedNegotiationData. The transfer syntaxes are copied into a new Vector,
     * so the caller's array can change afterwards.
     */
    void addPresentationContext(int id, UIDEntry abstractSyntax, UIDEntry[] transferSyntaxEntries) {
        this.abstractSyntaxes.addElement(abstractSyntax);
        this.extendedNegotiationData.addElement((Object)null);
        this.presentationContextIds.addElement(new Integer(id));
        Vector syntaxes = new Vector();

        for(int i = 0; i < transferSyntaxEntries.length; ++i) {
            syntaxes.addElement(transferSyntaxEntries[i]);
        }

        this.transferSyntaxes.addElement(syntaxes);
    }

    /**
     * The index must name an existing context; otherwise Vector.setElementAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setExtendedNegotiationData(int index, byte[] data) {
        this.extendedNegotiationData.setElementAt(data, index);
    }

    /**
     * Setting roles again for the same abstract syntax replaces both values in place rather than
     * adding a second entry.
     */
    public void setScuScpRoleSelection(int abstractSyntaxUid, int scuRole, int scpRole) throws IllegalValueException {
        UIDEntry abstractSyntax = UID.getUIDEntry(abstractSyntaxUid);
        int index = this.roleAbstractSyntaxes.indexOf(abstractSyntax);
        if(index != -1) {
            this.scuRoles.setElementAt(new Integer(scuRole), index);
            this.scpRoles.setElementAt(new Integer(scpRole), index);
        } else {
            this.roleAbstractSyntaxes.addElement(abstractSyntax);
            this.scuRoles.addElement(new Integer(scuRole));
            this.scpRoles.addElement(new Integer(scpRole));
        }

    }

    /**
     * Builds the report by string concatenation: the header fields, one table row per presentation
     * context in index order, then the non-default roles, or none when there are none.
     */
    public String toString() {
        int width = 30;
        String s = "";
        s = s + "****************** ASSOCIATE REQUEST *******************\n";
        s = s + StringTool.fstr("called title:", width) + this.calledTitle + "\n";
        s = s + StringTool.fstr("calling title:", width) + this.callingTitle + "\n";
        s = s + StringTool.fstr("implementation class UID:", width) + this.implementationClassUID + "\n";
        s = s + StringTool.fstr("implementation version name:", width) + this.implementationVersionName + "\n";
        s = s + StringTool.fstr("max PDU size:", width) + this.maxPduSize + "\n";
        s = s + StringTool.fstr("max operations invoked:", width) + this.maxOperationsInvoked + "\n";
        s = s + StringTool.fstr("max operations performed:", width) + this.maxOperationsPerformed + "\n";
        s = s + StringTool.fstr("# presentation contexts:", width) + this.presentationContextIds.size() + "\n";
        // These column widths match the ones each row uses below, so the table lines up.
        s = s + StringTool.fstr("nr", 5) + StringTool.fstr("pcid", 6) + StringTool.fstr("abstract syntax", 32) + StringTool.fstr("trasyn", 12) + StringTool.fstr("description", 55) + "\n";

        int i;
        for(i = 0; i < this.getPresentationContexts(); ++i) {
            s = s + StringTool.fstr(i + "", 5) + StringTool.fstr("" + this.getID(i), 6) + StringTool.fstr(this.getAbstractSyntax(i).getValue(), 32);
            String transferSyntaxNames = "";

            for(int j = 0; j < this.getTransferSyntaxes(i); ++j) {
                if(j > 0) {
                    transferSyntaxNames = transferSyntaxNames + ",";
                }

                transferSyntaxNames = transferSyntaxNames + this.getTransferSyntax(i, j).getShortName();
            }

            // The short names of the transfer syntaxes are joined by commas into one column.
            s = s + StringTool.fstr(transferSyntaxNames, 12);
            s = s + StringTool.fstr(this.getAbstractSyntax(i).getName(), 55) + "\n";
        }

        s = s + "non-default roles set:\n";
        boolean anyRoleSet = false;

        try {
            for(int k = 0; k < this.getRoles(); ++k) {
                UIDEntry abstractSyntax = this.getAbstractSyntaxForRole(k);
                // An entry is listed when either role differs from -1, so one stored with both at
                // -1 is skipped.
                if(this.getScpRole(abstractSyntax.getConstant()) != -1 || this.getScuRole(abstractSyntax.getConstant()) != -1) {
                    anyRoleSet = true;
                    s = s + StringTool.fstr(abstractSyntax.getName() + "", 55);
                    String roles = "";
                    // Values other than 1, 0 and -1 leave that side of the slash empty.
                    if(this.getScuRole(abstractSyntax.getConstant()) == 1) {
                        roles = "SCU";
                    } else if(this.getScuRole(abstractSyntax.getConstant()) == 0) {
                        roles = "NO-SCU";
                    } else if(this.getScuRole(abstractSyntax.getConstant()) == -1) {
                        roles = "DEFAULT";
                    }

                    roles = roles + "/";
                    if(this.getScpRole(abstractSyntax.getConstant()) == 1) {
                        roles = roles + "SCP";
                    } else if(this.getScpRole(abstractSyntax.getConstant()) == 0) {
                        roles = roles + "NO-SCP";
                    } else if(this.getScpRole(abstractSyntax.getConstant()) == -1) {
                        roles = roles + "DEFAULT";
                    }

                    s = s + StringTool.fstr(roles, 30) + "\n";
                }
            }

            // anyRoleSet stays false when no stored entry passed the check above.
            if(!anyRoleSet) {
                s = s + "none\n";
            }
        } catch (IllegalValueException e) {
            e.printStackTrace();
        }

        s = s + "********************************************************";
        return s;
    }
}
