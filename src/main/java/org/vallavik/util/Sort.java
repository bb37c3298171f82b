/*
 * Bubble sorts that reorder arrays in place by swapping neighbours: strings ascending by
 * compareTo, and foci by descending value.
 */
package org.vallavik.util;

/**
 * Bubble sorts in place.
 */
public class Sort {

	/** Alphabetical (String.compareTo) order. */
	public static void bubble(String[] a) {
		// Each pass carries the greatest remaining string up to index end.
		for ( int end=a.length - 1; end > 0; end-- ) {
			for ( int i=0; i < end; i++ ) {
				if ( a[i].compareTo(a[i+1]) > 0 ) {
					String t = a[i]; a[i] = a[i+1]; a[i+1] = t;
					}
				}
			}
		}

	/** Largest value first. */
	public static void bubble(Foci[] a) {
		for ( int end=a.length - 1; end > 0; end-- ) {
			for ( int i=0; i < end; i++ ) {
				// Equal values are never swapped, so their order is kept.
				if ( a[i].value < a[i+1].value ) {
					Foci t = a[i]; a[i] = a[i+1]; a[i+1] = t;
					}
				}
			}
		}
	}
