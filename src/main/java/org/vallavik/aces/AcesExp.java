/*
 * Pairs a short experiment id with a float count. Equality looks only at the id, while ordering
 * looks only at the count. Two objects can therefore be equal yet compare unequal, or the reverse.
 */
package org.vallavik.aces;

class AcesExp implements Comparable<Object> {
	short id;
	float count;
	
	public AcesExp(short id) {
		this(id, 1f);
	}
	
	public AcesExp(short id, float count) {
		this.id=id;
		this.count=count;
	}
	
	public void increment(float f) {
		count += f;
	}
	
	public void increment() {
		count++;
	}
	
	public short id() {
		return id;
	}
	
	public float count() {
		return count;
	}
	
	public boolean equals(short s) {
		return (id == s) ? true : false;
	}
	
	public boolean equals(AcesExp other) {
		return (other != null && other.id() == this.id) ? true : false;
	}
	
	public boolean equals(Object o) {
		if (o != null && o instanceof AcesExp) {
			return equals((AcesExp)o);
		} 
		return false;
	}
	
	/**
	 * Throws ClassCastException for an object that is not an AcesExp. Sorting with this comparison
	 * puts the smallest counts first.
	 */
	public int compareTo(Object o) {
		AcesExp other = (AcesExp)o;
		if (count > other.count) {
			return 1;
		} else if (count < other.count) {
			return -1;
		} else {
			return 0;
		}
	}
}
