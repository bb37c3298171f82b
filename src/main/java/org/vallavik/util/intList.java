package org.vallavik.util;

/**
 * The int twin of floatList: ints kept in ascending order with no duplicates.
 */
public class intList {
	private static class intNode {
		int value;
		intNode next;
		intNode(int value) { this.value = value; }
		}

	/**
	 * start holds the smallest value; values ascend along next.
	 */
	private intNode start = null;
	private int length = 0;

	public intList() {
		}

	/**
	 * Adds one to each value, so 0 and 2 give "1 3 ".
	 */
	public String toStringPlusOne() {
		String s = "";
		for ( intNode current = start; current != null; current = current.next ) {
			s = s + (current.value + 1) + " ";
			}
		return s;
		}

	public int size() {
		return length;
		}

	public boolean has(int i) {
		for ( intNode current = start; current != null; current = current.next ) {
			if ( current.value == i ) return true;
			}
		return false;
		}

	/**
	 * i runs from 0 to size() - 1.
	 */
	public int getAt(int i) {
		intNode current = start;
		// Walks from start on each call; an i of size() or more reaches a null node and throws
		// NullPointerException.
		for ( int j=0; j < i; j++ ) {
			current = current.next;
			}
		return current.value;
		}

	/**
	 * Inserts i in order; a value already present is ignored.
	 */
	public void add(int i) {
		// A value equal to start falls through, so the duplicate check below catches it.
		if ( start == null || i < start.value ) {
			intNode temp = new intNode(i);
			temp.next = start;
			start = temp;
			length++;
			return;
			}
		intNode current = start;
		// Stops at the last node not above i, so if i is present, current is that node.
		while ( current.next != null && current.next.value <= i ) {
			current = current.next;
			}
		if ( current.value == i ) return;
		intNode temp = new intNode(i);
		temp.next = current.next;
		current.next = temp;
		length++;
		}
	}
