/*
 * Maps int keys to non-null values using separate chaining over an array of Node2 buckets, and
 * grows that array once the entry count reaches a load-factor threshold. Each key is stored in
 * both the tag and length fields of its node, and every search matches on both. The Object-keyed
 * Dictionary methods unwrap Integer keys and delegate to lookup, putInt and removeInt. keys() and
 * elements() pass the current bucket array to IntHashtableEnumerator, which walks it in the same
 * order for both, so toString can pair keys with values. Access to the buckets goes through
 * synchronized methods, while size and isEmpty read count without locking.
 */
package com.garberex.dicom;

import java.util.Dictionary;
import java.util.Enumeration;

class ElementTable extends Dictionary
    implements Cloneable
{

	/**
	 * Rejects a capacity or load factor that is zero or negative. The threshold is capacity times
	 * load factor, truncated: 101 and 0.75 give 75.
	 */
	public ElementTable(int i, float f)
    {		if(i <= 0 || f <= 0.0F)
            throw new IllegalArgumentException();
		loadFactor = f;
		buckets = new Node2[i];
		threshold = (int)((float)i * f);
    }


	public ElementTable(int i)
    {		this(i, 0.75F);
    }


	public ElementTable()
    {		this(101, 0.75F);
    }


	public int size()
    {		return count;
    }


	public boolean isEmpty()
    {		return count == 0;
    }


	public synchronized Enumeration keys()
    {		return new IntHashtableEnumerator(buckets, true);
    }


	public synchronized Enumeration elements()
    {		return new IntHashtableEnumerator(buckets, false);
    }


	/**
	 * Checks every chain with equals on the stored value. A null argument throws rather than
	 * matching, since putInt never stores null.
	 */
	public synchronized boolean containsValue(Object obj)
    {		if(obj == null)
            throw new NullPointerException();
		Node2 atable[] = buckets;
		for(int i = atable.length; i-- > 0;)
        {
			for(Node2 node2 = atable[i]; node2 != null; node2 = node2.next)
				if(node2.value.equals(obj))
					return true;
        }

		return false;
    }


	public synchronized boolean containsKey(int i)
    {		Node2 atable[] = buckets;
		int j = i;
		// Clearing the sign bit keeps the bucket index non-negative: key -5 becomes 2147483643,
		// which falls in bucket 29 of 101.
		Node2 node2 = atable[(j & 0x7fffffff) % atable.length];
		do
        {
            if(node2 == null)
                break;
            if(node2.tag == j && node2.length == i)
                return true;
            node2 = node2.next;
        } while(true);
		return false;
    }


	public synchronized Object lookup(int i)
    {		Node2 atable[] = buckets;
		int j = i;
		Node2 node2 = atable[(j & 0x7fffffff) % atable.length];
		do
        {
            if(node2 == null)
                break;
            if(node2.tag == j && node2.length == i)
                return node2.value;
            node2 = node2.next;
        } while(true);
		// Because values are never null, a null result always means the key is absent.
		return null;
    }


	/**
	 * A key that is not an Integer raises InternalError rather than ClassCastException.
	 */
	public Object get(Object obj)
    {		if(!(obj instanceof Integer))
            throw new InternalError("key is not an Integer");
		else
            return lookup(((Integer)obj).intValue());
    }


	protected void rehash()
    {		int i = buckets.length;
		Node2 anode2[] = buckets;
		// The new size is 2n+1: 101 grows to 203, with threshold 152 at load factor 0.75.
		int j = i * 2 + 1;
		Node2 anode21[] = new Node2[j];
		threshold = (int)((float)j * loadFactor);
		buckets = anode21;
        int k = i;
label0:
        {
            do
            {
                if(k-- <= 0)
                    break label0;
                Node2 node2 = anode2[k];
                while(node2 != null) 
                {
                    Node2 node21 = node2;
                    node2 = node2.next;
                    // Existing nodes are re-bucketed by tag and pushed onto the head of their new
                    // chain, so their order within a chain can reverse.
                    int l = (node21.tag & 0x7fffffff) % j;
                    node21.next = anode21[l];
                    anode21[l] = node21;
                }
            } while(true);
        }
    }


	public synchronized Object putInt(int i, Object obj)
    {		if(obj == null)
            throw new NullPointerException();
		Node2 atable[] = buckets;
		int j = i;
		int k = (j & 0x7fffffff) % atable.length;
		// A key that is already present has its value replaced in place and the old value
		// returned; this path never grows the table.
		for(Node2 node2 = atable[k]; node2 != null; node2 = node2.next)
        {
            if(node2.tag == j && node2.length == i)
            {
                Object obj2 = node2.value;
                node2.value = obj;
                return obj2;
            }
        }
		// Growth is checked before a new node is added, so with threshold 75 the 76th distinct key
		// triggers rehash. The recursive call then recomputes the bucket against the new array.
		if(count >= threshold)
        {
            rehash();
            return putInt(i, obj);
        }
		Node2 node21 = new Node2();
		node21.tag = j;
		node21.length = i;
		node21.value = obj;
		node21.next = atable[k];
		atable[k] = node21;
		count++;
		return null;
    }


	public Object put(Object obj, Object obj1)
    {		if(!(obj instanceof Integer))
            throw new InternalError("key is not an Integer");
		else
            return putInt(((Integer)obj).intValue(), obj1);
    }


	public synchronized Object removeInt(int i)
    {		Node2 atable[] = buckets;
		int j = i;
		int k = (j & 0x7fffffff) % atable.length;
		Node2 node2 = atable[k];
		// node21 trails node2 so that a match can be unlinked; a match at the head instead moves
		// the bucket pointer.
		for(Node2 node21 = null; node2 != null; node2 = node2.next)
        {
            if(node2.tag == j && node2.length == i)
            {
				if(node21 != null)
					node21.next = node2.next;
                else
					atable[k] = node2.next;
				count--;
				return node2.value;
            }
            node21 = node2;
        }

		return null;
    }


	public Object remove(Object obj)
    {		if(!(obj instanceof Integer))
            throw new InternalError("key is not an Integer");
		else
            return removeInt(((Integer)obj).intValue());
    }


	/**
	 * The bucket array keeps its length; only the chains and the count are dropped.
	 */
	public synchronized void clear()
    {		Node2 atable[] = buckets;
		int i = atable.length;
        do
        {
            if(--i < 0)
                break;
            atable[i] = null;
        } while(true);
		count = 0;
    }


	public synchronized Object clone()
    {		try
        {
			ElementTable nodetable = (ElementTable)super.clone();
			// The copy gets its own bucket array, so assigning a slot in one table does not touch
			// the other. Each chain head is whatever Node2.clone returns.
			nodetable.buckets = new Node2[buckets.length];
            int i = buckets.length;
            do
            {
                if(i-- <= 0)
                    break;
                nodetable.buckets[i] = buckets[i] == null ? null : (Node2)buckets[i].clone();
            } while(true);
			return nodetable;
        }
        catch(CloneNotSupportedException clonenotsupportedexception)
        {
            // This is not reached, since the class implements Cloneable.
            throw new InternalError();
        }
    }


	public synchronized String toString()
    {		int i = size() - 1;
		StringBuffer stringbuffer = new StringBuffer();
		Enumeration enumeration = keys();
		Enumeration enumeration1 = elements();
		stringbuffer.append("{");
        // Relies on both enumerators visiting the same nodes in the same order and yielding
        // exactly size() entries.
        for(int j = 0; j <= i; j++)
        {
            String s = enumeration.nextElement().toString();
            String s1 = enumeration1.nextElement().toString();
            stringbuffer.append(s + "=" + s1);
            if(j < i)
                stringbuffer.append(", ");
        }

		stringbuffer.append("}");
		return stringbuffer.toString();
    }

    /**
     * Chains of Node2; index = (key & 0x7fffffff) % length.
     */
    private Node2 buckets[];
    private int count;
    /**
     * Entry count at which the next new key forces rehash.
     */
    private int threshold;
    private float loadFactor;
}
