/*
 * Design and contrast texts, plus a flag for two-condition analyses.
 */
package org.vallavik.paper2;

import java.io.Serializable;

public class StatisticalAnalysis implements Serializable {
    public String Design, Two_cond_Contr, Mult_cond_Contr;
    public boolean two_conditions;
}
