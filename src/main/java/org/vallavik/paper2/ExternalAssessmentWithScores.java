package org.vallavik.paper2;

import java.io.Serializable;

/** One external assessment of a subject group with its score. */
public class ExternalAssessmentWithScores implements Serializable {
    private String assessment;
    /**
     * Kept as text, as entered; it is never parsed as a number here.
     */
    private String score;

    public String getAssessment() {
        return assessment;
    }

    public void setAssessment(String assessment) {
        this.assessment = assessment;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
