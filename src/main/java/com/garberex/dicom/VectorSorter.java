package com.garberex.dicom;

import java.util.Vector;

/**
 *	Byte swapping and sorting of Integer vectors.
 */
class VectorSorter {

	/**
	 * The length must be even. An odd length swaps the earlier pairs and then throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static void swapBytes(byte[] b) {
		for(int i=0; i < b.length; i += 2) {
			byte temp = b[i]; // swap 2 bytes
			b[i] = b[i+1];
			b[i+1] = temp;
		}
	}
	
	// bubble sort in place, ascending
	public static Vector sortIntegers(Vector e) {
		int size = e.size();
		int j;
		for(int i=0; i<size; i++) {
			boolean sorted = true;
			for(j=0; j<size-1; j++) {
				if (((Integer)e.elementAt(j)).intValue() > // swap
					((Integer)e.elementAt(j+1)).intValue()) {
					Integer temp = (Integer)e.elementAt(j+1);
					e.setElementAt(e.elementAt(j), j+1);
					e.setElementAt(temp,j);
					sorted = false;
				}

			}
			// A pass with no swaps means the vector is ordered, so the outer loop ends early.
			if (sorted) i = size;
		}
		// The same vector is returned, sorted in place. Every element must be a non-null Integer.
		return e;
	}

}
