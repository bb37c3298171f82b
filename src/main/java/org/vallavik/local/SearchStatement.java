/*
 * Combines the six statement kinds of one search, each paired with a flag that prefixes its
 * section with "NOT ". It renders the whole query by joining the non-empty sections with " AND "
 * in the order reference, population, conditions, experiment, imaging, regions.
 */
package org.vallavik.local;

import java.io.Serializable;

public class SearchStatement implements Serializable {

	public ReferenceStatement reference;
	public boolean reference_logic;
	public ConditionStatement conditions;
	public boolean condition_logic;
	public PopulationStatement population;
	public boolean population_logic;

	public ExperimentStatement experiment;
	public boolean experiment_logic;

	public ImagingStatement imaging;
	public boolean imaging_logic;

	public RegionStatement rois;
	public boolean roi_logic;

	/**
	 * Reset by clear_all but not read by isSearchEmpty or to_string.
	 */
	public boolean globSearch; 
	
	public SearchStatement(){
		reference_logic = false;
		condition_logic = false;
		population_logic = false;
		experiment_logic = false;
		imaging_logic = false;
		roi_logic = false;
		globSearch = false;
		
		reference = new ReferenceStatement();
		conditions = new ConditionStatement();
		population = new PopulationStatement();
		experiment = new ExperimentStatement();
		imaging = new ImagingStatement();
		rois = new RegionStatement();
	}
	
	/**
	 * Empties every section and resets globSearch; the six negation flags keep their values.
	 */
	public void clear_all(){
		reference.clear_all();
		conditions.clear_all();
		experiment.clear_all();
		population.clear_all();
		imaging.clear_all();
		rois.clear_all();
		globSearch=false;
	}
		
	public boolean isSearchEmpty(){
		return reference.is_all_empty() &&
		conditions.is_all_empty() &&
		population.is_all_empty() &&
		experiment.isEmpty() &&
		imaging.is_all_empty() && 
		rois.is_all_empty();
	}
	
	public String to_string(){
		String tmp;
		// An empty search gives a fixed message instead of a query string.
		if( isSearchEmpty() )
			return "The Search is Empty";
		else
			tmp = "";
			if ( !reference.is_all_empty() ){
				if (reference_logic) tmp = "NOT ";
				tmp += reference.to_long_string()+"\n"; 
			}
			if ( !population.is_all_empty() ){
				if (population_logic) tmp += "NOT ";
				tmp += " AND " + population.to_long_string()+"\n";
			}
			if ( !conditions.is_all_empty()){
				if (condition_logic) tmp += "NOT ";
				tmp +=" AND " + conditions.to_long_string()+"\n";
			}
			if ( !experiment.isEmpty() ){
				if (experiment_logic) tmp += "NOT ";
				tmp += " AND " + experiment.to_long_string()+"\n";
			}
			if ( !imaging.is_all_empty() ){
				if (imaging_logic) tmp += "NOT ";
				tmp += " AND " + imaging.to_long_string()+"\n";
			}
			if ( !rois.is_all_empty() ) {
				if (roi_logic) tmp += "NOT ";
				tmp += " AND " + rois.to_long_string()+"\n";
			}
    	// When the reference section is empty, the text starts with " AND " and these 5 characters
    	// are cut. For example, a search with only a population section yields that section's text
    	// followed by a newline.
    	if (tmp.indexOf(" AND ") == 0)
    		tmp = tmp.substring(5);
			return tmp;
			
	}
	
}
