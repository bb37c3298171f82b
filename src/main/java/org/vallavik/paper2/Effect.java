package org.vallavik.paper2;

import java.io.Serializable;

/** A response of a condition, or a behavioral domain of an experiment (effect only). */
public class Effect implements Serializable {
    public String effect, description, responseLaterality;
    /**
     * Response type and rate start empty, not null, unlike the other texts.
     */
    public String Responce_type = "";
    public String Responce_rate = "";
}
