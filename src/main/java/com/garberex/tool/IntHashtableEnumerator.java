/*
 * Walks every chain of a bucket array, from the last bucket to the first, returning each node's
 * key or value as an Integer depending on the keys flag. nextEntry holds the node to return next.
 * Both methods move index to the next non-empty bucket whenever nextEntry is null.
 */
package com.garberex.tool;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class IntHashtableEnumerator implements Enumeration {
    boolean keys;
    int index;
    IntHashtableEntry table[];
    IntHashtableEntry nextEntry;

IntHashtableEnumerator(IntHashtableEntry table[], boolean keys) {
    this.table = table;
    this.keys = keys;
    // index starts one past the end and is decremented before each bucket is read.
    this.index = table.length;
}

public boolean hasMoreElements() {
    if (nextEntry != null) {
	return true;
    }
    while (index-- > 0) {
	if ((nextEntry = table[index]) != null) {
	    return true;
	}
    }
    return false;
}

public Object nextElement() {
    if (nextEntry == null)
	while ((index-- > 0) && ((nextEntry = table[index]) == null));
    if (nextEntry != null) {
	IntHashtableEntry e = nextEntry;
	nextEntry = e.next;
	return keys ? new Integer(e.key) : new Integer(e.value);
    }
    // This is reached once every bucket has been used up.
    throw new NoSuchElementException("IntHashtableEnumerator");
}
}
