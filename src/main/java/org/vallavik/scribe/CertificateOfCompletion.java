/*
 * Keeps one boolean per form step of a functional submission and of a VBM submission, all false
 * until code in the same package sets them. isCerified is true only when every flag in both groups
 * is true, and each private check ANDs the flags of its own group.
 */
package org.vallavik.scribe;

/* this class is used for recording if various field items have been clicked
 */


public class CertificateOfCompletion
{
    /**
     * Package-private with no setters, so same-package code assigns them directly; the first 25
     * form the functional group and the remaining 17, prefixed vbm, the VBM group.
     */
    boolean citation,submitter,proseDescription ,
        subjects, subjectsAddNewGroup , conditions,
        conditionsAddBtn , conditionsProperties , conditionsExternalVariables ,
        conditionsVerify , sessions , brainTemplate , experiment ,
        experimentAddBtn , expContext , expImaging , expSubjects ,
        expSessions , expContrast , expParadigmClass , expBehavioralDomain ,
        expLocations , resultsSynopsis , 
feedback , functionalSave , vbmCitation , vbmSubmitter ,
        vbmResultsSynopsis , vbmSubjects , vbmSubjectsAddNewGroup ,
        vbmSubjectsDescription , vbmSubjectsExternalVariables ,
        vbmAnalysis , vbmExperiment , vbmExpNewBtn , vbmExpContext ,
        vbmExpImaging , vbmExpSubjects , vbmExpSessions , vbmExpLocations ,
        vbmFeedback , vbmSave ;

    /**
     * Needs both groups; a complete functional group alone still gives false.
     */
    public boolean isCerified() {
        return (isFunctionalCertified() && isVBMCertified());
    }

    private boolean isVBMCertified(){
        return (vbmCitation && vbmSubmitter &&
        vbmResultsSynopsis && vbmSubjects && vbmSubjectsAddNewGroup && 
        vbmSubjectsDescription && vbmSubjectsExternalVariables && 
        vbmAnalysis && vbmExperiment && vbmExpNewBtn && vbmExpContext &&
        vbmExpImaging && vbmExpSubjects && vbmExpSessions && vbmExpLocations &&
        vbmFeedback && vbmSave);
    }   
    
    /**
     * Short-circuits at the first false flag.
     */
    private boolean isFunctionalCertified() {
        return
	    (this.citation &&
	     this.submitter &&
	     this.proseDescription &&
	     this.subjects &&
	     this.subjectsAddNewGroup &&	     
	     this.conditions &&
	     this.conditionsAddBtn &&
	     this.conditionsProperties &&
	     this.conditionsExternalVariables &&	     
	     this.conditionsVerify &&
	     this.sessions &&
	     this.brainTemplate &&	     
	     this.experiment &&
	     this.experimentAddBtn &&
	     this.expContext &&
	     this.expImaging &&
	     this.expSubjects &&
	     this.expSessions &&
	     this.expContrast &&
	     this.expParadigmClass &&
	     this.expBehavioralDomain &&
	     this.expLocations &&
	     this.resultsSynopsis &&
	     this.feedback &&
	     this.functionalSave);
	
    }
}
