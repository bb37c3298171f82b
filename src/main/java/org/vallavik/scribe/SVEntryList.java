/*
 * Holds string lists used as choices for coded fields, plus int arrays named as counts beside some
 * of them, in one Serializable object with no methods. Lists written inline here are filled at
 * construction. The rest, and every int array, are declared without a value and stay null until
 * assigned.
 */
package org.vallavik.scribe;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's fields, and adding,
 * removing or retyping a field makes earlier serialized instances fail to load with
 * InvalidClassException.
 */
public class SVEntryList implements Serializable {

    /**
     * This is an ordinary instance field, so serialization writes and reads it with the rest of
     * the object.
     */
    int version = 81;

    String[] year_range;
    String[] authors;
    String[] ageRange;
    String[] numberOfSubjectsRange;

    String[] diseaseCode;
    String[] renvarel;
    String[] journals;
    String[] keywords;
    String[] laboratory;
    String[] stimulusModality;
    String[] stimulusType;
    String[] responseModality;
    String[] responseType;
    String[] instruction;
    String[] externalVariable;
    String[] diagnosis;
    String[] handedness;
    String[] nativeLanguage;
    String[] context;
    String[] paradigmClass;
    String[] experimentDesign;

    String[] behavioralDomain;
    String[] aModality;
    String[] fModality;
    String[] country;
    String[] measurementVariable;
    String[] publicationType;
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May",
                       "Jun", "Jul", "Aug", "Sep",
                       "Oct", "Nov", "Dec"};
    /**
     * Thirty-two entries in ascending order, 1980 through 2011; later years appear only if this
     * array is changed or replaced.
     */
    String[] years = {"1980", "1981", "1982", "1983", "1984", "1985", "1986",
                      "1987", "1988", "1989", "1990", "1991", "1992", "1993",
                      "1994", "1995", "1996", "1997", "1998", "1999", "2000",
                      "2001", "2002", "2003", "2004", "2005", "2006", "2007",
                      "2008", "2009", "2010", "2011"};

    String[] city;
    String[] gender;
    /**
     * The functional-modality lists for fMRI, PET, SPEC and EEG are each kept in alphabetical
     * order.
     */
    String[] fModalitiesFMRI =
        {"BOLD",
         "Diffusion fMRI", "fMRI-Other",
         "Mixed fMRI", "Perfusion fMRI"};

    String[] functionalModalitiesPET =
        {"CO-15", "FDG", "O-15 Water", "PET-Other"};
    String[] functionalModalitiesSPEC =
        {"HMPAO", "I-123", "SPEC-Other", "Tec-99m"};
    String[] functionalModalitiesEEG =
        {"EEG-Other", "Intracranial", "Scalp"};

    String[] templateBrain;
    String[] origin;
    String[] extrinsicVariables;
    String[] snSoftware;
    String[] snAffineType;
    String[] snNonAffineType;
    String[] siteType;
    String[] statisticalAnalysisPackage;
    String[] experienceDependentChange;
    String[] anatomicalModalities;
    String[] multiConditionContrast =
        {"Eigenvector-Based Analyses", "Task-Dependent Connectivity",
         "Task-Independent Connectivity"};
    String[] univariateAnalysis = {
    "Two Conditions Comparison - General Linear Model",
    "Two Conditions Comparison - Change Distribution Analysis, students t test",
    "Parametric Design - Covariance/correlation",
    "Factorial Design - ANOVA, General Linear Model"
    };

    /**
     * Six top-level categories in a fixed order; five of them have a minorEffect list below named
     * after them.
     */
    String[] majorBehavioralEffect =
        {"Cognition", "Action", "Perception", "Emotion",
         "Interoception", "Pharmacology"};
    /**
     * Each Count array sits beside the list it is named for but has no length set here, so nothing
     * in this class ties its size or indexes to that list.
     */
    int[] majorBehavioralEffectCount;

    String[] minorEffectCognition =
        {"Attention", "Language", "Memory", "Music",
         "Reasoning", "Soma", "Space", "Time"};
    int[] minorEffectCognitionCount;

    String[] minorEffectAction =
        {"Execution", "Imagination", "Inhibition", "Motor Learning",
         "Observation", "Preparation", "Rest"};
    int[] minorEffectActionCount;

    String[] minorEffectPerception =
        {"Audition", "Gustation", "Olfaction", "Somesthesis", "Vision"};
    int[] minorEffectPerceptionCount;

    String[] minorEffectEmotion =
        {"Anxiety", "Disgust", "Fear", "Happiness", "Sadness", "Anger"};
    int[] minorEffectEmotionCount;

    /**
     * Each SubList refines one entry of a minorEffect list, for example Humor under Happiness, and
     * this is the only SubList with no Count array beside it.
     */
    String[] happinessSubList =
        {"Humor"};

    String[] minorEffectInteroception =
        {"Air-Hunger", "Baroregulation", "Bladder", "Hunger",
         "Osmoregulation", "Sexuality", "Sleep", "Thermoregulation", "Thirst"};
    int[] minorEffectInteroceptionCount;

    String[] languageSubList =
        {"Orthography", "Phonology", "Semantics", "Speech", "Syntax"};
    int[] languageSubListCount;

    String[] memorySubList =
        {"Working", "Explicit", "Implicit"};
    int[] memorySubListCount;

    String[] visionSubList =
        {"Color", "Motion", "Shape"};
    int[] visionSubListCount;

    String[] executionSubList =
        {"Speech"};
    int[] executionSubListCount;

    String[] pharmacologic = {"Alcohol", "Cocaine",
                              "Marijuana", "Methamphetamine", "Nicotine",
                              "Prozac"};

    int[] pharmacologicCount;

    String[] somesthesisSubList = {"Pain"};
    int[] somesthesisSubListCount;

}
