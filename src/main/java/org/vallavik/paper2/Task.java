package org.vallavik.paper2;

import java.io.Serializable;

/** A condition: its stimuli, responses and instructions. */
public class Task implements Serializable {
    public String task_name, Description, External_description;
    public String[] External_variables;
    /**
     * Each array may be null; PaperToHtml treats null as empty.
     */
    public Stimulus[] stimuly;
    public Effect[] response;
    public Instructions[] instractions;
}
