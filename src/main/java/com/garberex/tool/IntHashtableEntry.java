/*
 * A single node in a bucket chain of an int-to-int hash table, holding its hash, key, value and a
 * link to the next node.
 */
package com.garberex.tool;

class IntHashtableEntry {
    int hash;
    int key;
    int value;
    IntHashtableEntry next;

protected Object clone() {
    IntHashtableEntry entry = new IntHashtableEntry();
    entry.hash = hash; 
    entry.key =  key;
    entry.value = value;
    // Cloning copies recursively down the chain, so cloning a head node duplicates the whole
    // chain.
    entry.next = (next != null) ? (IntHashtableEntry)next.clone() : null;
    return entry;
}
}
