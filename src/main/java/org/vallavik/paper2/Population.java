/*
 * Subject group record whose age classes are kept as a map from class index to flag and handed out
 * as a fixed seven-element boolean array. setAgeClassificationHashMap replaces the whole map from
 * an array. getAgeClassificationArray rebuilds the array and reads every missing key as false.
 * PaperToHtml turns that array back into names through getAgeClassString.
 */
package org.vallavik.paper2;

import java.io.Serializable;
import java.util.HashMap;

import org.vallavik.util.ObjectCloner;

/** A subject group. */
public class Population implements Serializable {

    /**
     * Boxed indices 0 to 6 that serve both as map keys and as positions in AGE_CLASS_NAMES, so
     * their order must match that array.
     */
    public static final Integer AGE_CLASS_INFANT = 0;
    public static final Integer AGE_CLASS_CHILD = 1;
    public static final Integer AGE_CLASS_PREADOL = 2;
    public static final Integer AGE_CLASS_ADOLESENT = 3;
    public static final Integer AGE_CLASS_EARLY_ADULT = 4;
    public static final Integer AGE_CLASS_ADULT = 5;
    public static final Integer AGE_CLASS_SENIOR = 6;
    private static final String[] AGE_CLASS_NAMES = {"Infant", "Child", "Pre-Adolescent",
            "Adolescent", "Emerging Adult", "Adult", "Senior"};

    public int ID, Total_Subjects, Age_From, Age_To;
    public float Mean_Age, ageOfOnset;
    public String Name, Diagnosis, Diagnosis_Desc, concurrent, IDC, Gender, Native_Lang,
            handin_type, genderRatio, handednessRatio, durationOfIllness, treatmentStatus,
            medication, sexMatchedControls, ageMatchedControls, externalAssessmentsDescription;
    public String[] diagnoses, icdGeneralCode, icdGeneralDescription;

    private HashMap<Integer, Boolean> ageClassification = new HashMap<Integer, Boolean>();
    private String[] externalAssessments;
    private ExternalAssessmentWithScores[] externalAssessmentsScores;

    /** The name of an age class, indexed by the AGE_CLASS constants. */
    public static String getAgeClassString(int ac) {
        // An index outside 0 to 6 throws ArrayIndexOutOfBoundsException; nothing clamps it.
        return AGE_CLASS_NAMES[ac];
    }

    /** Seven flags indexed by the AGE_CLASS constants; never null. */
    public boolean[] getAgeClassificationArray() {
        // Sized from the names table, so the array always has one slot per named class.
        boolean[] ac = new boolean[AGE_CLASS_NAMES.length];
        // Example: after setAgeClassificationHashMap with {true, false, true}, this yields true,
        // false, true followed by four false entries.
        for (int i = 0; i < ac.length; i++)
            ac[i] = Boolean.TRUE.equals(ageClassification.get(i));
        return ac;
    }

    public void setAgeClassificationHashMap(boolean[] ac) {
        // Clearing first means a shorter or null array also drops flags from an earlier call; a
        // null array leaves every class false.
        ageClassification.clear();
        // Entries past index 6 are stored but never read back by getAgeClassificationArray.
        for (int i = 0; ac != null && i < ac.length; i++)
            ageClassification.put(i, ac[i]);
    }

    public String[] getExternalAssessments() {
        return externalAssessments;
    }

    public void setExternalAssessments(String[] s) {
        externalAssessments = s;
    }

    public ExternalAssessmentWithScores[] getExternalAssessmentsScores() {
        return externalAssessmentsScores;
    }

    public void setExternalAssessmentsScores(ExternalAssessmentWithScores[] e) {
        externalAssessmentsScores = e;
    }

    /** A deep copy, so the copy can be edited on its own. */
    public Object clone_me() throws Exception {
        return ObjectCloner.deepCopy(this);
    }
}
