package com.garberex.tool;

import java.util.Enumeration;

/**
 * This class implements a hashtable, which maps int keys to int values.
 * <code>Integer.MAX_VALUE</code> is returned where a key has no mapping. <p>
 *
 * An instance of <code>IntHashtable</code> has two parameters that affect its
 * efficiency: its <i>capacity</i> and its <i>load factor</i>. When the number of
 * entries in the hashtable reaches the product of the load factor
 * and the current capacity, the capacity is increased by calling the
 * <code>rehash</code> method.<p>
 */
public class IntHashtable {
    /**
     * Each bucket is a singly linked chain. The index is (key & 0x7FFFFFFF) % table.length.
     */
    private IntHashtableEntry[] table;
    private int count;
    /**
     * Capacity times load factor, truncated. The default is 101 * 0.75, which gives 75.
     */
    private int threshold;
    private float loadFactor;

      
     
/**
 * Constructs a new, empty hashtable with the specified capacity and load
 * factor. 
 * @param   initialCapacity   the initial number of buckets.
 * @param   loadFactor        the load factor.
 * @exception IllegalArgumentException if the initial capacity is less
 *              than or equal to zero, or if the loadFactor is less than
 *              or equal to zero.
 */
public IntHashtable(int initialCapacity, float loadFactor) {
    if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {
	throw new IllegalArgumentException();
    }
    this.loadFactor = loadFactor;
    table = new IntHashtableEntry[initialCapacity];
    // Truncation can give 0: capacity 1 with load factor 0.75 makes the first put rehash.
    threshold = (int) (initialCapacity * loadFactor);
}

/**
 * Constructs a new, empty hashtable with the specified initial capacity.
 * @param   initialCapacity   the initial number of buckets.
 */
public IntHashtable(int initialCapacity) {
    this(initialCapacity, 0.75f);
}

/**
 * Constructs a new, empty hashtable.  A default capacity and load factor
 * is used. Note that the hashtable will automatically grow when it gets 
 * full. 
 */
public IntHashtable() {
    this(101, 0.75f);
}

/**
 * Returns the number of elements contained in the hashtable.
 */
public int size() {
    return count;
}

/**
 * Returns <code>true</code> if the hashtable contains no elements.
 */
public boolean isEmpty() {
    return count == 0;
}

/**
 * Returns an enumeration of the hashtable's keys.
 *
 * @return an enumeration of the keys in this hashtable.
 * @see     Enumeration
 * @see     IntHashtable#elements()
 */
public Enumeration keys() {
    return new IntHashtableEnumerator(table, true);
}

/**
 * Returns an enumeration of the values in this hashtable.
 * Use the Enumeration methods on the returned object to fetch the elements
 * sequentially.
 *
 * @return  an enumeration of the values in this hashtable.
 * @see     java.util.Enumeration
 * @see     IntHashtable#keys()
 */
public Enumeration elements() {
    return new IntHashtableEnumerator(table, false);
}

/**
 * Tests if some key maps into the specified value in this hashtable.
 * This operation is more expensive than the <code>containsKey</code> method.<p>
 *
 * @return     <code>true</code> if and only if some key maps to the 
 *             <code>value</code> argument in this hashtable;
 *             <code>false</code> otherwise.
 * @see        #containsKey(int)
 * @see        #get(int)
 */ 
public boolean containsValue(int value) {
    // Scans every bucket and chain, so the cost grows with both capacity and count.
    IntHashtableEntry tab[] = table;
    int i = tab.length;
    while (i-- > 0) {
        for (IntHashtableEntry e = tab[i] ; e != null ; e = e.next) {
	    if (e.value == value) {
		return true;
	    }
	}
    }
    return false;
}

/**
 * Tests if the specified object is a key in this hashtable.
 *  
 * @param   key   possible key.
 * @see     #containsValue(int)
 * @see     #get(int)
 */
public boolean containsKey(int key) {
    IntHashtableEntry tab[] = table;
    // The key is its own hash. The mask clears the sign bit, so key -1 maps to bucket 2147483647 %
    // 101 = 33.
    int hash = key;
    int index = (hash & 0x7FFFFFFF) % tab.length;

    for (IntHashtableEntry e = tab[index] ; e != null ; e = e.next) {
	if ((e.hash == hash) && (e.key == key)) {
	    return true;
	}
    }
    return false;
}

/**
 * Returns the value to which the key is mapped in this hashtable.
 *
 * @param   key   a key in the hashtable.
 * @return  the value to which the key is mapped in this IntHashtable;
 *          <code>Integer.MAX_VALUE</code> if the key is not mapped to any value in
 *          this hashtable.
 * @see     #put(int, int)
 */
public int get(int key) {
    IntHashtableEntry tab[] = table;
    int hash = key;
    int index = (hash & 0x7FFFFFFF) % tab.length;

    for (IntHashtableEntry e = tab[index] ; e != null ; e = e.next) {
	if ((e.hash == hash) && (e.key == key)) {
	    return e.value;
	}
    }
    // The sentinel cannot be told apart from a stored Integer.MAX_VALUE; containsKey() separates
    // the two.
    return Integer.MAX_VALUE;
} 

/**
 * Rehashes the contents of the hashtable into a hashtable with a 
 * larger capacity. This method is called automatically when the 
 * number of keys in the hashtable reaches this hashtable's capacity 
 * and load factor. 
 */
protected void rehash() {
    int oldCapacity = table.length;
    IntHashtableEntry oldMap[] = table;

    // Doubling plus one keeps the capacity odd: 101, 203, 407.
    int newCapacity = oldCapacity * 2 + 1;
    IntHashtableEntry newMap[] = new IntHashtableEntry[newCapacity];

    threshold = (int) (newCapacity * loadFactor);
    table = newMap;

    // Entries are relinked, not copied, and each goes to the head of its new chain.
    for (int i = oldCapacity ; i-- > 0 ;) {
        for (IntHashtableEntry old = oldMap[i] ; old != null ; ) {
	    IntHashtableEntry e = old;
	    old = old.next;

	    int index = (e.hash & 0x7FFFFFFF) % newCapacity;
	    e.next = newMap[index];
	    newMap[index] = e;
	}
    }
}

/**
 * Maps the specified <code>key</code> to the specified 
 * <code>value</code> in this hashtable. <p>
 * 
 * The value can be retrieved by calling the <code>get</code> method 
 * with a key that is equal to the original key. 
 *
 * @param      key     the hashtable key.
 * @param      value   the value.
 * @return     the previous value of the specified key in this hashtable,
 *             or <code>Integer.MAX_VALUE</code> if it did not have one. 
 * @see     #get(int)
 */
public int put(int key, int value) {
    // Makes sure the key is not already in the hashtable.
    IntHashtableEntry tab[] = table;
    int hash = key;
    int index = (hash & 0x7FFFFFFF) % tab.length;
    IntHashtableEntry e = null;

    for (e = tab[index] ; e != null ; e = e.next) {
	// Replacing a value for an existing key never changes count and never triggers a rehash.
	if ((e.hash == hash) && (e.key == key)) {
	    int old = e.value;
	    e.value = value;
	    return old;
	}
    }

    // With the defaults, the 76th distinct key grows the table to 203 with threshold 152.
    if (count >= threshold) {
	// Rehash the table if the threshold is reached
	rehash();
	// Retries because tab and index still refer to the old array.
	return put(key, value);
    } 

    // Creates the new entry.
    e = new IntHashtableEntry();
    e.hash = hash;
    e.key = key; 
    e.value = value;
    // New entries go to the head of the chain.
    e.next = tab[index];
    tab[index] = e;
    count++;
    return Integer.MAX_VALUE;
}

/**
 * Removes the key (and its corresponding value) from this 
 * hashtable. This method does nothing if the key is not in the hashtable.
 *
 * @param   key   the key that needs to be removed.  
 * @return  the value to which the key had been mapped in this hashtable,
 *          or <code>Integer.MAX_VALUE</code> if the key did not have a mapping. 
 */
public int remove(int key) {
    IntHashtableEntry tab[] = table;
    int hash = key;
    int index = (hash & 0x7FFFFFFF) % tab.length;
    IntHashtableEntry e = tab[index];
    for(IntHashtableEntry prev = null ; e != null ; prev = e, e = e.next) {
	if ((e.hash == hash) && (e.key == key)) {
	    if (prev != null) {
		prev.next = e.next;
	    } else {
		tab[index] = e.next;
	    }
	    // count drops only when the key was found.
	    count--;
	    return e.value;
    	}
    }
    return Integer.MAX_VALUE;
}

/** 
 * Clears this hashtable so that it contains no keys. 
 */
public synchronized void clear() {
    // Keeps the capacity and threshold; only the buckets are emptied.
    IntHashtableEntry tab[] = table;
    for (int index = tab.length; --index >= 0; )
	tab[index] = null;
    count = 0;
}

}
