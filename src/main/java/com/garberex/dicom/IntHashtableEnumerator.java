/*
 * Walks a Node2 bucket array from the last index down to zero, following each chain, and yields
 * either each node's key, boxed from its length field, or its value. It keeps the array it was
 * given, so a later rehash that replaces the table's array is not seen.
 */
package com.garberex.dicom;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class IntHashtableEnumerator
    implements Enumeration
{

	IntHashtableEnumerator(Node2 anode2[], boolean flag)
    {		table = anode2;
		returnKeys = flag;
		index = anode2.length;
    }


	public boolean hasMoreElements()
    {		if(nextEntry != null)
			return true;
		while(index-- > 0)
			if((nextEntry = table[index]) != null)
				return true;

		return false;
    }


	/**
	 * Scans for the next node itself, so it works without a prior hasMoreElements call.
	 */
	public Object nextElement()
    {		if(nextEntry == null)
			do
            {
                if(index-- <= 0)
                    break;
                if((nextEntry = table[index]) != null)
                    break;
            } while(true);
		if(nextEntry != null)
        {
			Node2 node2 = nextEntry;
			nextEntry = node2.next;
			return returnKeys ? new Integer(node2.length) : node2.value;
        } else
        {
			throw new NoSuchElementException("IntHashtableEnumerator");
        }
    }

    Node2 table[];
    int index;
    boolean returnKeys;
    Node2 nextEntry;
}
