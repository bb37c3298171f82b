package com.garberex.dicom;

import java.util.Enumeration;

/**
 * Calculates the offset in bytes of data elements within a <code>DicomObject</code>.
 * <P>
 * These offsets are not kept in any table, they are calculated on request.
 */
public class Offsets {
	DicomObject dcm;

	/** Creates a new instance of com.garberex.dicom.Offsets */
	public Offsets(DicomObject dcm) {
		this.dcm = dcm;
	}

	// Utility method returning the summed header and value lengths of all VRs of a DicomObject
	private int calculateLength(DicomObject dom, boolean groupLengths, int transferSyntax, boolean parse) {
		int len = 0;
		// enumerateVRs recalculates lengths for this transfer syntax, so the sum matches what
		// would be written.
		for (Enumeration e = dom.enumerateVRs(groupLengths, transferSyntax, parse); e.hasMoreElements();) {
			VR vr = (VR) e.nextElement();
			len += vr.headerLength + vr.valueLength;
		}
		return len;
	}

	/**
	 * Calculate the offset of the VR <code>group,element</code> within the given <code>DicomObject</code>.
	 * If <code>meta_information</code> is set, the file meta information and 132 leading bytes are included.
	 * Returns 0 if the VR does not exist.
	 **/
	public long calculateOffset_ge(DicomObject dcm, int group, int element, int transfersyntax, boolean parse, boolean group_lengths,
			boolean meta_information) {
		VR v = dcm.getVR(group, element);
		long len = 0;
		// Also 0 for an element at the very start, so 0 alone does not prove absence.
		if (v == null) return 0;
		// calculate fmi size.
		if (meta_information) {
			try {
				// A failure here is only printed; the offset is still computed with whatever meta
				// information exists.
				dcm.changeDICOMFileMetaInformation(transfersyntax);
			} catch (DicomException e) {
				e.printStackTrace();
			}
			DicomObject fmi = dcm.getFileMetaInformation();
			if (fmi != null) {
				// 132 is the fixed file preamble plus prefix before the meta information, which is
				// always measured with transfer syntax 8194 and group lengths.
				len = 132 + calculateLength(fmi, true, 8194, parse);
			}
		}
		Enumeration e = dcm.enumerateVRs(group_lengths, transfersyntax, parse);
		while (e.hasMoreElements()) {
			v = (VR) e.nextElement();
			// The offset is the sum of everything before the target, so the target's own lengths
			// are excluded.
			if (v.group == group && v.element == element) break;
			len += v.valueLength + v.headerLength;
		}
		return len;
	}

	/**
	 * As calculateOffset_ge(DicomObject, ...), applied to the current <code>DicomObject</code>.
	 **/
	public long calculateOffset_ge(int group, int element, int transfersyntax, boolean parse, boolean group_lengths, boolean meta_information) {
		return calculateOffset_ge(dcm, group, element, transfersyntax, parse, group_lengths, meta_information);
	}

	/**
	 * As calculateOffset_ge(), but addressing the VR by its <code>group_element</code> integer constant.
	 */
	public long calculateOffset(int group_element, int transfersyntax, boolean parse, boolean group_lengths, boolean meta_information) {
		return calculateOffset_ge(DDict.getGroup(group_element), DDict.getElement(group_element), transfersyntax, parse, group_lengths,
				meta_information);
	}

	/**
	 * As calculateOffset(), but for use when addressing VRs by <code>group_element</code> and <code>item</code>
	 * where the VR's <em>val</em> is a <code>Vector</code> containing the sequence items.
	 * Returns 0 if the item does not exist or the VR is not of type 10.
	 **/
	public long calculateOffset(int group_element, int item, int transfersyntax, boolean parse, boolean group_lengths, boolean meta_information) {
		long len = calculateOffset(group_element, transfersyntax, parse, group_lengths, meta_information);
		VR v = dcm.getVR(DDict.getGroup(group_element), DDict.getElement(group_element));
		// A missing element returns 0, as a missing item does.
		if (v == null) return 0;
		if (item >= v.val.size()) return 0;
		if (v.vrType != 10) return 0;
		// Skips the sequence header to reach the first item; each earlier item adds its stored
		// length.
		len += v.headerLength;
		for (int i = 0; i < item; i++) {
			// Uses each item's length field, which enumeration does not recompute, so it must
			// already be current.
			len += ((DicomObject) v.val.elementAt(i)).length;
		}
		return len;
	}

	/**
	 * As calculateOffset(), but providing access to an element within a sequence item in the form
	 * <CODE>&lt;vr,item,subitem&gt;</CODE>.
	 **/
	public long calculateOffset(int group_element, int item, int subitemgroup_element, int transfersyntax, boolean parse,
			boolean group_lengths, boolean meta_information) {
		long len = calculateOffset(group_element, item, transfersyntax, parse, group_lengths, meta_information);
		VR v = dcm.getVR(DDict.getGroup(group_element), DDict.getElement(group_element));
		DicomObject subitem = (DicomObject) v.val.elementAt(item);
		// 8 bytes skip the item's own header; offsets inside the item exclude group lengths and
		// meta information.
		len += 8 + calculateOffset_ge(subitem, DDict.getGroup(subitemgroup_element), DDict.getElement(subitemgroup_element),
				transfersyntax, parse, false, false);
		return len;
	}
}
