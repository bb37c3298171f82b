package org.vallavik.paper2;

import java.io.Serializable;

import org.vallavik.util.ObjectCloner;

/** One experiment (contrast) of a paper with its foci. */
public class Experiment implements Serializable {
    public int Experiment_ID;
    public String Name;
    public String[] Sessions, Contexts, drugEffects, experiment_class, conditions,
            population_groups_used, externalAssessmentsUsed;
    public Effect[] Behavioral_domain;
    public Locations[] locations;
    public FunctionalModality[] functional_modalities;
    public AnatomicalModality[] anatomical_modalities;
    public Contrast contrast;
    public StatisticalAnalysis analysis;
    public ExperimentVBMAnalysis vbm;
    public boolean activations, lowLevelControl, singleSubject;
    /**
     * Stays 0 until setPaperType is called. Paper.whatPaperType reads 0 as untagged and falls back
     * to the paper's own type.
     */
    private int paperType;

    public Experiment() {
    }

    public int getPaperType() {
        return paperType;
    }

    /**
     * Takes the Paper.PAPER_TYPE constants; any value above 0 counts as a tag.
     */
    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    /** A deep copy, so the copy can be edited on its own. */
    public Experiment clone_me() throws Exception {
        return (Experiment) ObjectCloner.deepCopy(this);
    }
}
