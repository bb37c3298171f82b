package com.garberex.dicom;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>GroupList</code> maintains a table of Groups.<p>
 */

public class GroupList
{


	/**
	 * Two-level table: group number maps to an ElementTable, which maps element number to its VR.
	 * Both levels are hashed, so order is imposed only when enumerating.
	 */
	private ElementTable groups = new ElementTable();


	void push(VR v)
	{
		if (v == null) return;
		// Element 0 is never stored; group length entries are generated on enumeration from the
		// lengths of the other elements instead.
		if (v.element == 0) return;
		ElementTable g = (ElementTable) groups.get(v.group);
		if (g == null)
		{
			g = new ElementTable();
			groups.put(v.group, g);
		}
		// A VR with the same group and element replaces the one already stored.
		g.put(v.element, v);
	}


	public void clear()
	{
		Enumeration e = groups.elements();
		while (e.hasMoreElements())
			((ElementTable) e.nextElement()).clear();
		groups.clear();
	}


	VR getVR(int gr, int el)
	{
		ElementTable g = (ElementTable) groups.get(gr);
		if (g == (ElementTable) null)
		{
			return null;
		}
		else
		{
			return (VR) g.get(el);
		}
	}


	// remove only the specified element of the group.

	VR removeVR(int gr, int el)
	{
		ElementTable g = (ElementTable) groups.get(gr);
		if (g == null) return null;
		return (VR) g.remove(el);
	}


	public boolean isEmpty()
	{
		return groups.isEmpty();
	}


	private void calculateLengths(int transfersyntax, boolean ge)
	{
		// Every VR's lengths are rewritten in place, so lengths read before an enumeration can be
		// stale.
		Enumeration e1 = groups.keys();
		while (e1.hasMoreElements())
		{
			Integer group = (Integer) e1.nextElement();
			ElementTable g = (ElementTable) groups.get(group);
			Enumeration e2 = g.elements();
			// group 0x0002 always uses transfer syntax 8194
			int ts = (group.intValue() == 0x0002) ? 8194 : transfersyntax;
			while (e2.hasMoreElements())
			{
				VR v = (VR) e2.nextElement();
				v.valueLength = Lengths.valueLength(v.val, v.vrType, ts, ge);
				v.headerLength = Lengths.elementHeaderSize(v.val, v.vrType, ts, ge);
			}
		}
	}


	/**
	 * Uses transfer syntax 8193 with ge set; group 0x0002 still uses 8194.
	 */
	public Enumeration enumerateVRs(boolean groups_first)
	{
		return enumerateVRs(groups_first, 8193, true);
	}


	Enumeration enumerateVRs(boolean groups_first, int transfersyntax, boolean ge)
	{
		Vector newvector = new Vector();
		Vector keys = new Vector();
		Vector groupvector = new Vector();
		// recalculate value- and headerlenghts.
		calculateLengths(transfersyntax, ge);
		// convert groups from hashtable to vector and sort them.
		Enumeration e1 = groups.keys();
		while (e1.hasMoreElements())
		{
			keys.addElement(e1.nextElement());
		}
		// Groups come out in ascending order, and each group's elements likewise, regardless of
		// insertion order.
		Vector sortedgroups = VectorSorter.sortIntegers(keys);
		for (int i = 0; i < sortedgroups.size(); i++)
		{
			Vector subvector = new Vector();
			int groupnr = ((Integer) sortedgroups.elementAt(i)).intValue();
			ElementTable g = (ElementTable) groups.get(groupnr);
			// calculate groupvalue.
			if (groups_first)
			{
				int inttranfersyntax = (groupnr == 0x0002) ? 8194 : transfersyntax;
				int grouplength = 0;
				Enumeration e2 = g.elements();
				while (e2.hasMoreElements())
				{
					VR vr = (VR) e2.nextElement();
					// The group length counts header plus value of every stored element; the
					// generated element 0 itself is not included.
					grouplength += vr.headerLength + vr.valueLength;
				}
				// Element 0x0000 is synthesised per group with type 1 and a 4-byte length; it is
				// not stored in the table.
				groupvector.addElement(new VR(groupnr, 0x0000, 1, new Long(grouplength), 4));
			}
			// collect all subelements.
			keys = new Vector();
			Enumeration e3 = g.keys();
			while (e3.hasMoreElements())
			{
				keys.addElement(e3.nextElement());
			}
			subvector = VectorSorter.sortIntegers(keys);
			for (int j = 0; j < subvector.size(); j++)
				groupvector.addElement((VR) g.get(subvector.elementAt(j)));
		}
		return groupvector.elements();
	}


	/**
	 * Create a DicomObject containing copy of the VR's from the specified group.
	 * The VR's of the create group are not copied, but referenced. if the VR's
	 * are changed, the VR's of the other group are changed too.
	 */

	public DicomObject copyGroup(int groupnr)
	{
		DicomObject newgroup = new DicomObject();
		ElementTable g = (ElementTable) groups.get(groupnr);
		// An unknown group number makes g null and this loop throws a NullPointerException, unlike
		// removeGroup, which returns null.
		Enumeration e1 = g.keys();
		while (e1.hasMoreElements())
		{
			VR vr = (VR) g.get(e1.nextElement());
			newgroup.push(vr);
		}
		return newgroup;
	}


	/**
	 * remove an entire group of Data Elements from the object.
	 */

	public DicomObject removeGroup(int groupnr)
	{
		DicomObject newgroup = new DicomObject();
		if (groups == null) return null;
		ElementTable g = (ElementTable) groups.get(groupnr);
		if (g == null) return null;
		Enumeration e1 = g.keys();
		while (e1.hasMoreElements())
		{
			VR vr = (VR) g.get(e1.nextElement());
			newgroup.push(vr);
		}
		// The VRs survive in the returned object; only this list's reference to the group is
		// dropped.
		groups.remove(groupnr);
		System.gc();
		return newgroup;
	}


	public boolean containsGroup(int groupnr) // Does this list contain the group ?
	{
		return groups.containsKey(groupnr);
	}


	void addGroup(DicomObject thegroup) // Adds a group to an existing DicomObject
	{
		// Only the first key of the other object is used, so this expects a single-group object
		// such as one from copyGroup.
		int groupnr = ((Integer) (((GroupList) thegroup).groups.keys()).nextElement()).intValue();
		// An existing group is kept as is; elements of the incoming group are not merged into it.
		if (!containsGroup(groupnr))
		{
			// The ElementTable is shared, not copied, so later changes through either object show
			// in both.
			groups.put(groupnr, ((GroupList) thegroup).groups.get(groupnr));
		}
	}


	public void addGroups(DicomObject otherobject)
	{
		Enumeration e1 = ((GroupList) otherobject).groups.keys();
		while (e1.hasMoreElements())
		{
			// copyGroup gives one group per object, which is what addGroup expects.
			addGroup(otherobject.copyGroup(((Integer) e1.nextElement()).intValue()));
		}
	}


	public int numberOfGroups()
	{
		return groups.size();
	}


	public int numberOfElements()
	{
		int elements = 0;
		for (Enumeration e = groups.elements(); e.hasMoreElements(); )
		{
			elements += ((ElementTable) e.nextElement()).size();
		}
		return elements;
	}
}
