/*
 * Stimulus fields of a condition; Stimulus_rate starts as an empty string, not null.
 */
package org.vallavik.paper2;

import java.io.Serializable;

public class Stimulus implements Serializable {
    public String Stimulus_modality, Stimulus_type, Stimulus_descr, stimulusContent,
            stimulusLaterality;
    public String Stimulus_rate = "";

    /**
     * A null modality or type prints as the text null.
     */
    public String toString() {
        return Stimulus_modality + " " + Stimulus_type;
    }
}
