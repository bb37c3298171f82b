/*
 * Holds one diagnosis together with its ICD code, a description and two context strings, and trims
 * every value as it is stored. The constructors and setters call trim on their arguments, so
 * passing null to any of them throws a NullPointerException. Fields that a shorter constructor
 * does not set stay null.
 */
package org.vallavik.scribe;

public class ICDCode {

    /**
     * These fields are package-private, so classes in the same package can assign them directly
     * without the trimming the setters apply.
     */
    String diagnosis;
    String specificICD;
    String specificDescription;
    String primaryContext;
    String secondaryContext;

    public ICDCode() {
    }

    /**
     * Both context fields stay null.
     */
    public ICDCode(String diagnosis, String code, String description) {
        this.diagnosis = diagnosis.trim();
        specificICD = code.trim();
        specificDescription = description.trim();
    }

    public ICDCode(String diagnosis, String code, String description, String primaryContext, String secondaryContext) {
        this.diagnosis = diagnosis.trim();
        specificICD = code.trim();
        specificDescription = description.trim();
        this.primaryContext = primaryContext.trim();
        this.secondaryContext = secondaryContext.trim();
    }

    /**
     * The description and both context fields stay null.
     */
    public ICDCode(String diagnosis, String code) {
        this.diagnosis = diagnosis.trim();
        specificICD = code.trim();
        
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis.trim();
    }

    public String getSpecificICD() {
        return specificICD;
    }

    public void setSpecificICD(String specificICD) {
        this.specificICD = specificICD.trim();
    }

    public String getSpecificDescription() {
        return specificDescription;
    }

    //TO DO PARSE THE CODE AND IF FOUND RETURN;
    public String getSpecificDescriptionByICD(String ICD) {
        return specificDescription;
    }

    public void setSpecificDescription(String specificDescription) {
        this.specificDescription = specificDescription.trim();
    }

    public String getPrimaryContext() {
        return primaryContext;
    }

    public void setPrimaryContext(String primaryContext) {
        this.primaryContext = primaryContext.trim();
    }

    public String getSecondaryContext() {
        return secondaryContext;
    }

    public void setSecondaryContext(String secondaryContext) {
        this.secondaryContext = secondaryContext.trim();
    }

}
