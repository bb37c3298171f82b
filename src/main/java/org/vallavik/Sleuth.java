/*
 * Entry point for Sleuth. It scans the arguments for the inhouse and tacc switches and opens the
 * main frame with them. It also publishes integer codes numbered from 1: window and dialog codes
 * first, then search and grouping codes.
 */
package org.vallavik;

import org.vallavik.sleuth.SleuthFrame;

public class Sleuth {

	public static final String VERSION = "4.0a1";
	public static final String PCVERSION =  "4.0.0.0";
	
	public static final int ABOUT = 0x0001;
	public static final int DEBUG = 0x0002;
	public static final int README = 0x0003;
	public static final int LICENSE = 0x0004;
	public static final int MANUAL = 0x0005;
	public static final int PARADIGMS = 0x0006;
	public static final int BEHAVIORS = 0x0007;
	public static final int DBSTATS = 0x0008;
	public static final int PREFERENCES = 0x0009;
	public static final int ROI_OPTIONS = 0x000a;
	public static final int ROI_STATS = 0x000b;
	public static final int SEARCH = 0x000c;
	public static final int RESULTS = 0x000d;
	public static final int WORKSPACE = 0x000e;
	public static final int PLOT = 0x000f;
	public static final int COLORS = 0x0010;
	
	public static final int UPDATE_CHECK = 0x0011;
	
	public static final int SEARCH_BMAP = 0x0012;
	public static final int SEARCH_VBM = 0x0013;
	/**
	 * SEARCH_RESTING takes 0x0017, which comes after the grouping codes 0x0014 to 0x0016, so the
	 * code values are not ordered by group.
	 */
	public static final int SEARCH_RESTING = 0x0017;
	
	public static final int GROUP_EXP = 0x0014;
	public static final int GROUP_SUBJ = 0x0015;
	public static final int GROUP_AUTO = 0x0016;

	public static void main(String[] args) {
		boolean isInHouse = false;
		boolean isTacc = false;
		boolean restingGui = true;
		
		// Matching is a case-insensitive substring test, so any argument containing inhouse, such
		// as --InHouse, sets the flag. An argument containing both words counts only as inhouse.
		for (String arg : args) {
			String tmp = arg.toLowerCase();
			if (tmp.contains("inhouse")) {
				isInHouse = true;
				System.err.println("found arg -> " + arg);				
			} else if (tmp.contains("tacc")) {
				isTacc = true;
				System.err.println("found arg -> " + arg);				
			} else {
			    System.err.println("unknown arg -> " + arg);				
			}
		}

		try{
			// Exceptions from building the frame are printed to standard error, and main then
			// ends.
			SleuthFrame sf = new SleuthFrame(isInHouse, isTacc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
