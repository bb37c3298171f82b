package org.vallavik.paper2;

import java.io.Serializable;

/** What the two sides of an experiment's contrast differ in. */
public class Contrast implements Serializable {
    public boolean stimulusModality, stimulusType, stimulusRate, responseModality, responseType,
            responseRate, instruction, externalVariable, experienceDependentChange, group, session;
    /**
     * All flags start false; description is free text beside them.
     */
    public String description;
}
