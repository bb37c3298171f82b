/*
 * Writes diagnostic lines to standard error, optionally tagged with a group and element as
 * four-digit hex plus its dictionary description.
 */
package com.garberex.dicom;

public class Debug {
	public static int DEBUG = 0;

	public static void printMessage(String s, int group, int element) {
		System.err.println (s+": (" + ElementFormatter.toHexPadded(group,4) + "," +
			ElementFormatter.toHexPadded(element,4) + ")  " +
			DDict.getDescription (DDict.lookupDDict (group, element)) + ".");
	}
	
	public static void printMessage(String s) {
		System.err.println (s);
	}
}
