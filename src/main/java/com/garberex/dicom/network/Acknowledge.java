/*
 * Collects the values a DICOM association acceptance sends back to the requester: called and
 * calling titles, implementation class UID and version name, maximum PDU size, asynchronous
 * operation limits, the outcome of each presentation context, and optional SCU/SCP role
 * selections. Presentation contexts live in three parallel Vectors that addPresentationContext
 * fills and callers read by index, with getPresentationContexts giving the count. Role selections
 * live in three more parallel Vectors, keyed by the UIDEntry that UID.getUIDEntry returns for a
 * syntax constant. toString reads both groups to produce a fixed-width text report.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.tool.StringTool;

import java.util.Vector;

public class Acknowledge extends Response {
    /**
     * Role codes: 1 means the role is supported and 0 means it is not, with the same numbers for
     * SCU and SCP.
     */
    public static final int NO_SUPPORT_SCU_ROLE = 0;
    public static final int SUPPORT_SCU_ROLE = 1;
    public static final int NO_SUPPORT_SCP_ROLE = 0;
    public static final int SUPPORT_SCP_ROLE = 1;
    /**
     * DEFAULT (-1) equals the value getScuRole and getScpRole return when no selection exists for
     * a syntax.
     */
    public static final int DEFAULT = -1;
    /**
     * Result codes for a presentation context; toString compares getResult against these same
     * numbers, 0 to 4, written as literals.
     */
    public static final int ACCEPTANCE = 0;
    public static final int USER_REJECTION = 1;
    public static final int NO_REASON = 2;
    public static final int ABSTRACT_SYNTAX_NOT_SUPPORTED = 3;
    public static final int TRANSFER_SYNTAXES_NOT_SUPPORTED = 4;
    private String calledTitle;
    private String callingTitle;
    /**
     * transferSyntaxes, results and presentationContextIDs are parallel: entry i of each describes
     * the same presentation context, so they must always grow together.
     */
    private Vector transferSyntaxes;
    private Vector results;
    private Vector presentationContextIDs;
    private String implementationClassUID;
    private String implementationVersionName;
    private ExtendedNegotiation[] extendedNegotiations;
    private int maxPduSize;
    /**
     * Both operation limits start at 1 until a setter changes them.
     */
    private int maxOperationsInvoked = 1;
    private int maxOperationsPerformed = 1;
    /**
     * abstractSyntaxes, scuRoles and scpRoles are parallel lists for role selection, indexed alike
     * and in the order syntaxes were first added.
     */
    private Vector abstractSyntaxes = new Vector();
    private Vector scuRoles;
    private Vector scpRoles;

    public Acknowledge() {
        super();
        this.transferSyntaxes = new Vector();
        this.results = new Vector();
        this.presentationContextIDs = new Vector();
        this.scuRoles = new Vector();
        this.scpRoles = new Vector();
        // The implementation identity is read from Association's static fields when the object is
        // built, so a later reassignment of those fields does not change an existing object.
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
     * The lookup comes first, so an unknown constant throws before any list changes. A syntax
     * already present has both roles overwritten at its index, so two calls with the same syntax
     * leave one entry holding the latest roles. Matching relies on UIDEntry equality through
     * indexOf.
     */
    public void setScuScpRoleSelection(int abstractSyntax, int scuRole, int scpRole) throws IllegalValueException {
        UIDEntry uidEntry = UID.getUIDEntry(abstractSyntax);
        int index;
        if ((index = this.abstractSyntaxes.indexOf(uidEntry)) != -1) {
            this.scuRoles.setElementAt(new Integer(scuRole), index);
            this.scpRoles.setElementAt(new Integer(scpRole), index);
        } else {
            this.abstractSyntaxes.addElement(uidEntry);
            this.scuRoles.addElement(new Integer(scuRole));
            this.scpRoles.addElement(new Integer(scpRole));
        }

    }

    /**
     * Returns -1, the same as DEFAULT, when no selection was made for the syntax; otherwise it
     * unboxes the stored SCU role.
     */
    public int getScuRole(int abstractSyntax) throws IllegalValueException {
        int index;
        if ((index = this.abstractSyntaxes.indexOf(UID.getUIDEntry(abstractSyntax))) == -1) {
            return -1;
        } else {
            Integer role = (Integer)this.scuRoles.elementAt(index);
            return role;
        }
    }

    public int getScpRole(int abstractSyntax) throws IllegalValueException {
        int index;
        if ((index = this.abstractSyntaxes.indexOf(UID.getUIDEntry(abstractSyntax))) == -1) {
            return -1;
        } else {
            Integer role = (Integer)this.scpRoles.elementAt(index);
            return role;
        }
    }

    /**
     * Valid indexes run from 0 to getRoles() - 1.
     */
    UIDEntry getAbstractSyntaxForRole(int index) {
        return (UIDEntry)this.abstractSyntaxes.elementAt(index);
    }

    int getRoles() {
        return this.abstractSyntaxes.size();
    }

    public ExtendedNegotiation[] getExtendedNegotiations() {
        return this.extendedNegotiations;
    }

    public void setExtendedNegotiations(ExtendedNegotiation[] extendedNegotiations) {
        // A null argument is ignored and leaves any earlier array in place; a non-null array is
        // stored as given.
        if (extendedNegotiations != null) {
            this.extendedNegotiations = extendedNegotiations;
        }

    }

    public byte getPresentationContextID(int index) {
        // byteValue keeps only the low 8 bits, so a stored ID of 200 comes back as -56, while
        // getID returns the full int.
        return ((Integer)this.presentationContextIDs.elementAt(index)).byteValue();
    }

    public int getID(int index) {
        return (Integer)this.presentationContextIDs.elementAt(index);
    }

    public int getResult(int index) {
        return (Integer)this.results.elementAt(index);
    }

    public int getPresentationContexts() {
        return this.presentationContextIDs.size();
    }

    public UIDEntry getTransferSyntax(int index) {
        return (UIDEntry)this.transferSyntaxes.elementAt(index);
    }

    /**
     * The UID lookup runs before any addElement, so an unknown transfer syntax throws before the
     * three parallel lists change, keeping them aligned. A byte ID is sign-extended when boxed, so
     * (byte) 200 is stored as -56.
     */
    public void addPresentationContext(byte id, int result, int transferSyntax) throws IllegalValueException {
        UIDEntry uidEntry = UID.getUIDEntry(transferSyntax);
        this.presentationContextIDs.addElement(new Integer(id));
        this.results.addElement(new Integer(result));
        this.transferSyntaxes.addElement(uidEntry);
    }

    /**
     * Same as the byte form, but the int ID is stored unchanged.
     */
    public void addPresentationContext(int id, int result, int transferSyntax) throws IllegalValueException {
        UIDEntry uidEntry = UID.getUIDEntry(transferSyntax);
        this.presentationContextIDs.addElement(new Integer(id));
        this.results.addElement(new Integer(result));
        this.transferSyntaxes.addElement(uidEntry);
    }

    /**
     * Builds a header block of scalar values, then one row per presentation context, then the role
     * section, using StringTool.fstr for fixed-width columns.
     */
    public String toString() {
        int width = 30;
        String text = "**************** ASSOCIATE ACKNOWLEDGE *****************\n";
        text = text + StringTool.fstr("implementation class UID:", width) + this.implementationClassUID + "\n";
        text = text + StringTool.fstr("implementation version name:", width) + this.implementationVersionName + "\n";
        text = text + StringTool.fstr("max PDU size:", width) + this.maxPduSize + "\n";
        text = text + StringTool.fstr("max operations invoked:", width) + this.maxOperationsInvoked + "\n";
        text = text + StringTool.fstr("max operations performed:", width) + this.maxOperationsPerformed + "\n";
        text = text + StringTool.fstr("# presentation contexts:", width) + this.presentationContextIDs.size() + "\n";
        text = text + StringTool.fstr("nr", 5) + StringTool.fstr("pcid", 6) + StringTool.fstr("result", 32) + StringTool.fstr("transfer syntax", 20) + "\n";

        for(int index = 0; index < this.getPresentationContexts(); ++index) {
            // A result outside 0 to 4 matches no branch and produces no row. Only an accepted
            // context lists its transfer syntax, as short name followed by the entry in
            // parentheses.
            if (this.getResult(index) == 0) {
                text = text + StringTool.fstr(index + "", 5) + StringTool.fstr(this.getID(index) + "", 6) + StringTool.fstr("accepted", 32) + StringTool.fstr(this.getTransferSyntax(index).getShortName() + "(" + this.getTransferSyntax(index) + ")", 30) + "\n";
            } else if (this.getResult(index) == 3) {
                text = text + StringTool.fstr(index + "", 5) + StringTool.fstr(this.getID(index) + "", 6) + StringTool.fstr("unsupported abstract syntax", 32) + "\n";
            } else if (this.getResult(index) == 4) {
                text = text + StringTool.fstr(index + "", 5) + StringTool.fstr(this.getID(index) + "", 6) + StringTool.fstr("unsupported transfer syntaxes", 32) + "\n";
            } else if (this.getResult(index) == 1) {
                text = text + StringTool.fstr(index + "", 5) + StringTool.fstr(this.getID(index) + "", 6) + StringTool.fstr("user rejection", 32) + "\n";
            } else if (this.getResult(index) == 2) {
                text = text + StringTool.fstr(index + "", 5) + StringTool.fstr(this.getID(index) + "", 6) + StringTool.fstr("no reason", 32) + "\n";
            }
        }

        text = text + "non-default roles set:\n";
        int rolesFound = 0;

        try {
            // Each role entry is printed unless both stored roles are -1. rolesFound records
            // whether any line was written, so that "none" can be printed when no line was.
            for(int roleIndex = 0; roleIndex < this.getRoles(); ++roleIndex) {
                UIDEntry abstractSyntax;
                if (this.getScpRole((abstractSyntax = this.getAbstractSyntaxForRole(roleIndex)).getConstant()) != -1 || this.getScuRole(abstractSyntax.getConstant()) != -1) {
                    rolesFound = 1;
                    text = text + StringTool.fstr(abstractSyntax.getName() + "", 55);
                    String scuText = "";
                    if (this.getScuRole(abstractSyntax.getConstant()) == 1) {
                        scuText = "SCU";
                    } else if (this.getScuRole(abstractSyntax.getConstant()) == 0) {
                        scuText = "NO-SCU";
                    } else if (this.getScuRole(abstractSyntax.getConstant()) == -1) {
                        scuText = "DEFAULT";
                    }

                    String roles = scuText + "/";
                    if (this.getScpRole(abstractSyntax.getConstant()) == 1) {
                        roles = roles + "SCP";
                    } else if (this.getScpRole(abstractSyntax.getConstant()) == 0) {
                        roles = roles + "NO-SCP";
                    } else if (this.getScpRole(abstractSyntax.getConstant()) == -1) {
                        roles = roles + "DEFAULT";
                    }

                    text = text + StringTool.fstr(roles, 30);
                    text = text + "\n";
                }
            }

            if (rolesFound == 0) {
                text = text + "none\n";
            }
        } catch (IllegalValueException e) {
            e.printStackTrace();
        }

        text = text + "********************************************************";
        return text;
    }
}
