/*
 * Bean of one experiment's structural or resting analysis settings, read and written through
 * paired getters and setters. Thresholds and related settings are kept as free text. It must be
 * Serializable because Experiment, itself Serializable, holds it in vbm. PaperToHtml prints only
 * four of its values: external assessments, observed changes, threshold and correction for
 * multiple comparisons.
 */
package org.vallavik.paper2;

import java.io.Serializable;

/** The analysis of one structural or resting experiment. */
public class ExperimentVBMAnalysis implements Serializable {
    /**
     * Public and also reachable through its getter and setter, so both paths read and write the
     * same array.
     */
    public String[] externalAssessment;
    /**
     * Each of the four contrast flags starts false and is set on its own; nothing here ties one
     * flag to another.
     */
    private boolean contrastCsi, contrastGrayMatter, contrastWhiteMatter, contrastUnknown;
    /**
     * Every string starts null and is stored exactly as given, with no parsing, unit handling or
     * range check.
     */
    private String externalDescription, threshold, extent, thresholding,
            correctedForMultipleComparisons, observedChanges, optimized, roiBasedAnalysis,
            coordinates;

    public String[] getExternalAssessment() { return externalAssessment; }
    public void setExternalAssessment(String[] externalAssessment) { this.externalAssessment = externalAssessment; }
    public boolean getContrastCsi() { return contrastCsi; }
    public void setContrastCsi(boolean contrastCsi) { this.contrastCsi = contrastCsi; }
    public boolean getContrastGrayMatter() { return contrastGrayMatter; }
    public void setContrastGrayMatter(boolean contrastGrayMatter) { this.contrastGrayMatter = contrastGrayMatter; }
    public boolean getContrastWhiteMatter() { return contrastWhiteMatter; }
    public void setContrastWhiteMatter(boolean contrastWhiteMatter) { this.contrastWhiteMatter = contrastWhiteMatter; }
    public boolean getContrastUnknown() { return contrastUnknown; }
    public void setContrastUnknown(boolean contrastUnknown) { this.contrastUnknown = contrastUnknown; }
    public String getExternalDescription() { return externalDescription; }
    public void setExternalDescription(String externalDescription) { this.externalDescription = externalDescription; }
    public String getThreshold() { return threshold; }
    public void setThreshold(String threshold) { this.threshold = threshold; }
    public String getExtent() { return extent; }
    public void setExtent(String extent) { this.extent = extent; }
    public String getThresholding() { return thresholding; }
    public void setThresholding(String thresholding) { this.thresholding = thresholding; }
    public String getCorrectedForMultipleComparisons() { return correctedForMultipleComparisons; }
    /**
     * The shortened parameter name changes nothing; it assigns the field directly like the other
     * setters.
     */
    public void setCorrectedForMultipleComparisons(String c) { correctedForMultipleComparisons = c; }
    public String getObservedChanges() { return observedChanges; }
    public void setObservedChanges(String observedChanges) { this.observedChanges = observedChanges; }
    public String getOptimized() { return optimized; }
    public void setOptimized(String optimized) { this.optimized = optimized; }
    public String getRoiBasedAnalysis() { return roiBasedAnalysis; }
    public void setRoiBasedAnalysis(String roiBasedAnalysis) { this.roiBasedAnalysis = roiBasedAnalysis; }
    public String getCoordinates() { return coordinates; }
    public void setCoordinates(String coordinates) { this.coordinates = coordinates; }
}
