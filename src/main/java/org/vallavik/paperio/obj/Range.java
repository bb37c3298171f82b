/*
 * An optional int range: when unset, toString prints "ALL"; clear resets only the flag and leaves
 * min and max as they were.
 */
package org.vallavik.paperio.obj;

import java.io.Serializable;

public class Range implements Serializable, Cloneable {
	boolean set = false;
	public int min;
	public int max;
		
	public boolean isEmpty() { return !set; }
	
	public void setRange(int start, int stop) { set = true; min = start; max = stop; }
	
	public String toString() { if(!set) return "ALL"; else return min+" to "+max; }
	
	public void clear() { set = false; }
}
