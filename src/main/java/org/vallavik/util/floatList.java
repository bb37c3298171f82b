/*
 * Holds floats in a doubly linked list of floatNode objects, kept in ascending order and without
 * duplicates. add walks from the head to the first value that is not smaller than the new one and
 * links the new node there or at either end, while remove unlinks a match; both must keep start,
 * end and length in step. Reads walk from the head, so their cost grows with position.
 */
package org.vallavik.util;

/**
  * Easy class dynamically 'linking' non-consecutive floats.
 **/

public class floatList {
	public floatNode prev, next;
	private floatNode start, end;
	private int length = 0;

	public floatList () {
		start = null;
		end = null;
	}

	public void print () {
		floatNode current = start;
		while ( current != null ) {
				System.out.print(current.value + " ");
				current = current.next;
			}
		System.out.println();
		}

	public void print2 () {
		System.out.print(length + " long: ");
		floatNode current = start;
		while ( current != null ) {
			System.out.print(current.value + " ");
			current = current.next;
			}
		System.out.println();
		}

	@Override
	public String toString () {
		String s = "";
		floatNode current = start;
		while ( current != null ) {
			s = s + current.value + " ";
			current = current.next;
			}
		return s;
		}


	public String toStringPlusOne () {
		String s = "";
		floatNode current = start;
		while ( current != null ) {
			s = s + (current.value + 1) + " ";
			current = current.next;
			}
		return s;
		}

	/**
	 * The smallest value; the list must not be empty.
	 */
	public float getFirst() {
		return start.value;
		}

	public int size() {
		return length;
		}

	public boolean has(float i) {
		floatNode current = start;
		while ( current != null ) {
			if ( current.value == i ) {
				return true;
				}
			current = current.next;
			}
		return false;
		}

	/**
	 * Index 0 is the smallest value; i must lie from 0 to size() - 1.
	 */
	public float getAt(int i) {
		floatNode current = start;
		for ( int j=0; j < i; j++ ) {
			current = current.next;
			}
		return current.value;
		}


	/**
	 * Stops at the first value at least i, or at the tail. An equal value means i is already
	 * present, so nothing changes. Example: in 1, 3, 5, adding 4 stops at 5 and is linked before
	 * it, while adding 6 stops at the tail and is appended.
	 */
	public void add(float i) {
		floatNode temp = new floatNode(i);
		if ( start == null ) {
			start = temp;
			end = start;
			temp = null;
			length++;
			return;
			}
		floatNode current = start;
		while ( current != end && ! (temp.value <= current.value) ) {
			current = current.next;
			}

		if ( current == null ) {
			System.out.println("I'm a blithering idiot.");
			return;
			}

		if ( temp.value == current.value ) {
			return;
			}

		length++;

		// if current value is smallest, temp is inserted before head

		if ( current.prev == null && i < start.value ) {
			start = temp;
			start.next = current;
			current.prev = start;
			}

		// if current value is largest, temp is inserted after tail

		else if ( current.next == null && i > end.value ) {
			end.next = temp;
			temp.prev = end;
			end = temp;
			}

		// if temp value is between  current and current prev

		else {
			// current cannot be the head here, because every head case returned or took a branch
			// above, so current.prev is non-null.
			floatNode a = current.prev;
			floatNode b = temp;
			floatNode c = current;
			a.next = b;
			b.next = c;
			c.prev = b;
			b.prev = a;
			}
		temp = null;
	}

	public void clear() {
		while ( length > 0 ) {
			this.remove(this.getAt(0));
			}
		}

	/**
	 * Unlinks the first node holding i and moves start or end when that node was the head or tail;
	 * if none matches, the list and a message are printed.
	 */
	public void remove(float i) {
		length--;
		floatNode current = start;
		while ( current != null ) {
			if ( current.value != i ) {
				current = current.next;
				continue;
				}
			if ( current.prev == null ) {
				start = current.next;
			} else {
				current.prev.next = current.next;
			}
			if ( current.next == null ) {
				end = current.prev;
			} else {
				current.next.prev = current.prev;
			}
			current = null;
			return;
			}
		print();
		System.out.println("couldn't find " + i);
		} 

	}
