/*
 * Serializable holder of one modality string, kept per experiment.
 */
package org.vallavik.paper2;

import java.io.Serializable;

public class AnatomicalModality implements Serializable {
    public String Modality;
}
