package org.vallavik.sleuth;

/**
 * Which parts of a workspace paper are active (shown and exported): the paper, each experiment,
 * and each location of each experiment. Everything starts active.
 */
public class ActivePaper {

	public boolean paper = true;
	/** the value last given to all experiments at once */
	public boolean expDefault = true;
	public boolean[] experiments = new boolean[0];
	public boolean[][] locations = new boolean[0][0];

	/** size the arrays for n experiments; existing settings are kept, new experiments start active */
	public void setExperimentCount(int n) {
		boolean[] e = new boolean[n];
		boolean[][] l = new boolean[n][];
		for (int i = 0; i < n; i++) {
			// Shrinking drops the trailing experiments; added ones start active.
			e[i] = i < experiments.length ? experiments[i] : true;
			// Kept location arrays are the same objects, not copies. New experiments get no
			// locations until setLocationCount is called.
			l[i] = i < locations.length ? locations[i] : new boolean[0];
		}
		experiments = e;
		locations = l;
	}

	/** size the locations of one experiment; existing settings are kept, new locations start active */
	public void setLocationCount(int exp, int n) {
		// exp must be below the experiment count set by setExperimentCount.
		boolean[] old = locations[exp];
		boolean[] l = new boolean[n];
		for (int i = 0; i < n; i++) l[i] = i < old.length ? old[i] : true;
		locations[exp] = l;
	}

	public void setExperiment(int i, boolean b) { experiments[i] = b; }

	public void setLocation(int exp, int loc, boolean b) { locations[exp][loc] = b; }

	public void setAllExperiments(boolean b) {
		for (int i = 0; i < experiments.length; i++) experiments[i] = b;
	}

	public void setAllLocations(int exp, boolean b) {
		for (int i = 0; i < locations[exp].length; i++) locations[exp][i] = b;
	}
}
