package org.vallavik.paperio;

import java.util.Vector;

/**
 * Holds pertinent data from a search
 * The id field is a Paper id
 * experiments is a Vector of Integer representations of the Experiment ids
 * locations is a Vector of Vectors of Integer representations of the Location ids 
 * for each experiment id - location id pairs
**/
public class SearchHits {
	/**
	 * Parallel vectors: locations.elementAt(i) holds the location ids for
	 * experiments.elementAt(i).
	 */
	int id;
	Vector<Integer> experiments;
	Vector<Vector<Integer>> locations;

	/**
	 * Leaves both vectors null, so addExperiment and addLocation cannot be used on this object.
	 */
	public SearchHits(int i) {
		id = i;
		
	}
	
	public SearchHits(int i, Vector<Integer> e) {
		id = i;
		experiments = e;
		
		// One empty location vector per experiment keeps the two vectors aligned.
		locations = new Vector<Vector<Integer>>();
		if (e != null)
			for (int j=0; j<e.size(); j++)
				locations.add(new Vector<Integer>());
	}
	
	public SearchHits(int i, Vector<Integer> e, Vector<Vector<Integer>> l) {
		id = i;
		experiments = e;
		// Stored as given. The caller must keep both sizes equal.
		locations = l;
	}
	
	public int getId() {
		return id;
	}
	
	public Vector<Integer> getExperiments() {
		return experiments;
	}
	
	public Vector<Vector<Integer>> getLocations() {
		return locations;
	}
	
	public void setId(int i) {
		id = i;
	}
	
	public void setExperiments(Vector<Integer> e) {
		experiments = e;
	}
	
	public void setLocations(Vector<Vector<Integer>> l) {
		locations = l;
	}
	
	/**
	 * Duplicate experiment ids are ignored. A null locations vector is tolerated here but not in
	 * addLocation.
	 */
	public void addExperiment(int e) {
		boolean contains = false;
		for (Integer i: experiments)
			if (i.intValue() == e)
				contains = true;
		
		if (!contains) {
			experiments.add(Integer.valueOf(e));
			if (locations != null)
				locations.add(new Vector<Integer>());
		}
	}
	
	/**
	 * Adds a location to the current experiment for an already stored experiment
	 * if the experiment has not been added, it is added before the location is
	**/
	public void addLocation(int e, int l) {
		// find the experiment
		int index = -1;
		// The last matching index wins if duplicates were passed in through a constructor.
		for (int i=0; i<experiments.size(); i++)
			if (e == experiments.elementAt(i).intValue())
				index = i;
		
		if (index == -1) {
			// this experiment isn't in either vector, we need to add a new experiment
			experiments.add(Integer.valueOf(e));
			Vector<Integer> lv = new Vector<Integer>();
			lv.add(Integer.valueOf(l));
			
			// Location ids are not deduplicated.
			locations.add(lv); // add the location 
		} else {
			// the experiment was found, add the location
			Vector<Integer> lv = locations.elementAt(index);
			lv.add(Integer.valueOf(l));
			// Reinserting at the same index keeps the pairing with experiments.elementAt(index).
			locations.removeElementAt(index);
			locations.insertElementAt(lv, index);
		}
	}
	
	@Override
	public String toString() {
		// Example: paper 5 with experiment 2 at location 7 prints "Paper 5\nExp 2\nLoc 7\n".
		String s = "";
		
		s+= "Paper " + id + "\n";
		if (experiments != null) {
			for (int i=0; i< experiments.size(); i++) {				
				s+= "Exp " + experiments.elementAt(i) + "\n";
				if (locations != null) {
					Vector<Integer> lv = locations.elementAt(i);
					
					if (lv != null) {
						for (int j=0; j<lv.size(); j++) {
							s += "Loc " + lv.elementAt(j) + "\n";
						}
					}
				}
			}
		}
		
		return s;
	}
}
