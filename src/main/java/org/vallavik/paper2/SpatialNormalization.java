package org.vallavik.paper2;

import java.io.Serializable;

/** Brain template, software and origin of a functional paper. */
public class SpatialNormalization implements Serializable {
    /**
     * Shown by PaperToHtml only when the paper has no VBMAnalysis.
     */
    public String[] Brain_Used, Software_used, Stat_Packages;
    public String brain, software, transform, TheOrigin, Prose_description;
}
