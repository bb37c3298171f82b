/*
 * Builds an Experiment subclass that bundles an experiment's own data with context values supplied
 * by the caller: one brain template, the origin, the software name or packages, the transform, the
 * brain and a flag for including locations. Three constructors copy each inherited field reference
 * from an existing Experiment and differ only in whether they also take software packages or drug
 * effects; the fourth assembles the object from separate values. Arrays and objects are shared
 * with the source rather than copied, so a change made through either object is visible through
 * both.
 */
package org.vallavik.paperio;

import org.vallavik.paper2.AnatomicalModality;
import org.vallavik.paper2.Contrast;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.FunctionalModality;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.StatisticalAnalysis;

/**
 * An Experiment that also carries the brain template, origin, software,
 * transform and brain values known at writing time.
 */
class ExperimentPlus extends Experiment 
{
	/**
	 * Paper type taken from the source Experiment's getPaperType; the field-by-field constructor
	 * never sets it, so there it stays 0.
	 */
	public int paperType1;
	public String brainTemplateUsed, origin, software, transform, brain;
	/**
	 * This drugEffects hides the Experiment field of the same name: the constructors assign the
	 * subclass field, while code reading drugEffects through an Experiment reference sees the
	 * inherited one.
	 */
	public String[] softwarePkgs, drugEffects;
	public boolean includeLocations;

	
	/**
	 * This variant stores softwarePkgs, and drugEffects keeps the source's value.
	 */
	public ExperimentPlus( Experiment e, String[] bts, String ori, String sw, String[] sp, String trn, String brn, boolean include ) {
		Experiment_ID = e.Experiment_ID;
		Sessions = e.Sessions;
		Behavioral_domain = e.Behavioral_domain;
		locations = e.locations;
		functional_modalities = e.functional_modalities;
		anatomical_modalities = e.anatomical_modalities;
		population_groups_used = e.population_groups_used;
		Contexts = e.Contexts;
		drugEffects = e.drugEffects;
		experiment_class = e.experiment_class;
		conditions = e.conditions;
		contrast = e.contrast;
		Name = e.Name;
		analysis = e.analysis;
		vbm = e.vbm;
		activations = e.activations;
		lowLevelControl = e.lowLevelControl;
		
		paperType1 = e.getPaperType();
		// Only the first template is kept, so {T1, T2} gives T1, and a null or empty array gives
		// an empty string rather than null.
		if( bts != null && bts.length > 0 )
			brainTemplateUsed = bts[ 0 ];
		else
			brainTemplateUsed = "";
		
		origin = ori;
		software = sw;
		softwarePkgs = sp;
		transform = trn;
		brain = brn;
		includeLocations = include;
	}

	/**
	 * This variant takes drug effects and leaves softwarePkgs null.
	 */
	public ExperimentPlus( Experiment e, String[] bts, String ori, String sw, String trn, String brn, boolean include, String[] drugs ) {
		Experiment_ID = e.Experiment_ID;
		Sessions = e.Sessions;
		Behavioral_domain = e.Behavioral_domain;
		locations = e.locations;
		functional_modalities = e.functional_modalities;
		anatomical_modalities = e.anatomical_modalities;
		population_groups_used = e.population_groups_used;
		Contexts = e.Contexts;
		drugEffects = e.drugEffects;
		experiment_class = e.experiment_class;
		conditions = e.conditions;
		contrast = e.contrast;
		Name = e.Name;
		analysis = e.analysis;
		vbm = e.vbm;
		activations = e.activations;
		lowLevelControl = e.lowLevelControl;
		
		paperType1 = e.getPaperType();
		// Replaces the drugEffects copied from the source above, so the drugs argument wins even
		// when it is null.
		drugEffects = drugs;
		if( bts != null && bts.length > 0 )
			brainTemplateUsed = bts[ 0 ];
		else
			brainTemplateUsed = "";
		
		origin = ori;
		software = sw;
		transform = trn;
		brain = brn;
		includeLocations = include;
	}

	/**
	 * This variant takes neither software packages nor separate drugs: softwarePkgs stays null,
	 * and drugEffects comes from the source.
	 */
	public ExperimentPlus( Experiment e, String[] bts, String ori, String sw, String trn, String brn, boolean include ) {
		Experiment_ID = e.Experiment_ID;
		Sessions = e.Sessions;
		Behavioral_domain = e.Behavioral_domain;
		locations = e.locations;
		functional_modalities = e.functional_modalities;
		anatomical_modalities = e.anatomical_modalities;
		population_groups_used = e.population_groups_used;
		Contexts = e.Contexts;
		drugEffects = e.drugEffects;
		experiment_class = e.experiment_class;
		conditions = e.conditions;
		contrast = e.contrast;
		Name = e.Name;
		analysis = e.analysis;
		vbm = e.vbm;
		activations = e.activations;
		lowLevelControl = e.lowLevelControl;
		
		paperType1 = e.getPaperType();
		if( bts != null && bts.length > 0 )
			brainTemplateUsed = bts[ 0 ];
		else
			brainTemplateUsed = "";
		
		origin = ori;
		software = sw;
		transform = trn;
		brain = brn;
		includeLocations = include;
	}
	
	// constructs experiment object with brainTemplateUsed and origin values set
	public ExperimentPlus( int exid, String[] s, Effect[] bdom, Locations[] loci, 
							FunctionalModality[] fmods,	AnatomicalModality[] amods, String[] pugs, String[] con, 
							String[] ec, String[] cond, Contrast cont, String name, StatisticalAnalysis sa, String[] bt, 
							String org, boolean useloci ) {
		// Fields not assigned here, such as vbm, activations, lowLevelControl, drugEffects,
		// software, softwarePkgs, transform, brain and paperType1, keep whatever value they hold
		// after default construction.
		Experiment_ID = exid;
		Sessions = s;
		Behavioral_domain = bdom;
		locations = loci;
		functional_modalities = fmods;
		anatomical_modalities = amods;
		population_groups_used = pugs;
		Contexts = con;
		experiment_class = ec;
		conditions = cond;
		contrast = cont;
		Name = name;
		analysis = sa;
		
		if( bt != null && bt.length > 0 )
			brainTemplateUsed = bt[ 0 ];
		else
			brainTemplateUsed = "";
		
		origin = org;
		includeLocations = useloci;
	}
}
