package org.vallavik.sleuth;

import java.util.ArrayList;

/**
 * The foci drawn on the main plot view, by canvas pixel, so a click can be traced back to its
 * paper, experiment and location.
 */
public class LocationHolder {

	private static final int REACH = 6;
	private ArrayList<int[]> locations = new ArrayList<int[]>();

	public void addLocation(int x, int y, int paper, int experiment, int location) {
		locations.add(new int[] { x, y, paper, experiment, location });
	}

	public void clear() {
		locations.clear();
	}

	/** {paper, experiment, location} of the focus drawn nearest to the point, within a few pixels; null if none */
	public int[] getLocation(int x, int y) {
		int[] best = null;
		// The start is just above REACH squared, so only foci within 6 px (squared distance up to
		// 36) can match.
		int bestDist = REACH * REACH + 1;
		for (int[] l : locations) {
			int d = (l[0] - x) * (l[0] - x) + (l[1] - y) * (l[1] - y);
			// The comparison is strict, so when two foci are equally near, the one added first
			// wins.
			if (d < bestDist) {
				bestDist = d;
				best = l;
			}
		}
		// A new array, so callers cannot alter the stored entry.
		return best == null ? null : new int[] { best[2], best[3], best[4] };
	}
}
