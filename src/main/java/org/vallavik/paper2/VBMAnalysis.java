/*
 * Bean of a structural or resting paper's imaging settings, held as free text, with the software
 * list kept as an array. PaperToHtml's toHtml prefers this object over SpatialNormalization
 * whenever the paper has one. It prints every field, and null values appear as empty text. It is
 * Serializable because Paper holds it in va.
 */
package org.vallavik.paper2;

import java.io.Serializable;

/** The imaging and template settings of a structural or resting paper. */
public class VBMAnalysis implements Serializable {
    /**
     * The only multi-valued field; its getter and setter pass the array itself, so callers share
     * it with this object.
     */
    private String[] software;
    /**
     * Every string starts null and is stored as given, without checks; units inside field
     * strength, resolution or kernel are not interpreted.
     */
    private String vbmSoftware, brainTemplate, brain, transform, templateOrigin, mriFieldStrength,
            mriResolution, mriSmoothingKernal, optimized, vbmDescription, imagingModality;

    public String[] getSoftware() { return software; }
    public void setSoftware(String[] software) { this.software = software; }
    public String getVbmSoftware() { return vbmSoftware; }
    public void setVbmSoftware(String vbmSoftware) { this.vbmSoftware = vbmSoftware; }
    public String getBrainTemplate() { return brainTemplate; }
    public void setBrainTemplate(String brainTemplate) { this.brainTemplate = brainTemplate; }
    public String getBrain() { return brain; }
    public void setBrain(String brain) { this.brain = brain; }
    public String getTransform() { return transform; }
    public void setTransform(String transform) { this.transform = transform; }
    public String getTemplateOrigin() { return templateOrigin; }
    public void setTemplateOrigin(String templateOrigin) { this.templateOrigin = templateOrigin; }
    public String getMriFieldStrength() { return mriFieldStrength; }
    public void setMriFieldStrength(String mriFieldStrength) { this.mriFieldStrength = mriFieldStrength; }
    public String getMriResolution() { return mriResolution; }
    public void setMriResolution(String mriResolution) { this.mriResolution = mriResolution; }
    public String getMriSmoothingKernal() { return mriSmoothingKernal; }
    public void setMriSmoothingKernal(String mriSmoothingKernal) { this.mriSmoothingKernal = mriSmoothingKernal; }
    public String getOptimized() { return optimized; }
    public void setOptimized(String optimized) { this.optimized = optimized; }
    public String getVbmDescription() { return vbmDescription; }
    public void setVbmDescription(String vbmDescription) { this.vbmDescription = vbmDescription; }
    public String getImagingModality() { return imagingModality; }
    public void setImagingModality(String imagingModality) { this.imagingModality = imagingModality; }
}
