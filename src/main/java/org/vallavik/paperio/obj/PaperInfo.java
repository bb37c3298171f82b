/*
 * Holds one paper's record: bibliographic fields, subject and experiment totals, modality, a prose
 * description, an ExperimentInfo array and a Population array. Callers fill it through the setters
 * and read it back through the getters. toString prints the header fields and then each
 * experiment's toString, which in turn prints that experiment's locations. The result is a nested
 * text dump, but it leaves out proseDescription and popInfo.
 */
package org.vallavik.paperio.obj;

import java.io.Serializable;

import org.vallavik.paper2.Population;

public class PaperInfo implements Serializable {
    
    int bmapID;             // BMAP ID of the paper
    String title;           // title of the paper
    String year;            // publication year
    String authors;         // authors of the paper
    String journal;         // journal name
    int totalSubjects;      // total number of subjects
    /**
     * Set separately from expInfo, so this total and the length of expInfo can differ.
     */
    int totalExp;           // total number of experiments in this paper
    String functionalImagingModality;    // functional imaging modality
    String proseDescription;                  // prose description of the paper
    /**
     * The experiments whose text toString appends in array order; each one also needs its lInfo
     * set before printing.
     */
    ExperimentInfo[] expInfo;
    Population[] popInfo;            // array of Population objects
    
    public void setBmapID(int m){
        bmapID = m;
    }
    
    public void setTitle(String t){
        title = t;
    }
    
    public void setYear(String y){
        year = y;
    }
    
    public void setAuthors(String a){
        authors = a;
    }
    
    public void setJournal(String j){
        journal = j;
    }
    
    public void setTotalSubjects(int ts){
        totalSubjects = ts;
    }
    
    public void setTotalExp(int e){
        totalExp = e;
    }
    
    public void setFunctionalImagingModality(String f){
        functionalImagingModality = f;
    }
    
    public void setProseDescription(String a){
        proseDescription = a;
    }
    
    public void setExpInfo(ExperimentInfo[] e){
        expInfo = e;
    }
    
    public void setPopInfo(Population[] p){
        popInfo = p;
    }
    
    // Getters
    
    public int getBmapID(){
        return bmapID;
    }
    
    public String getTitle(){
        return title;
    }
    
    public String getYear(){
        return year;
    }
    
    public String getAuthors(){
        return authors;
    }
    
    public String getJournal(){
        return journal;
    }
    
    public int getTotalSubjects(){
        return totalSubjects;
    }
    
    public int getTotalExp(){
        return totalExp;
    }
    
    public String getFunctionalImagingModality(){
        return functionalImagingModality;
    }
    
    public String getProseDescription(){
        return proseDescription;
    }
    
    public ExperimentInfo[] getExpInfo(){
        return expInfo;
    }
    public Population[] getPopInfo(){
        return popInfo;
    }
    
    // Helper Functions
    
    public String toString(){
        // Needs expInfo to be non-null, because the loop reads its length.
        String s = "";
        s+= "Paper# " + bmapID + " : " + title + "\t" + year + "\n";
        s+= "Authors " + authors + "\n";
        s+= "Journal " + journal + "\n";
        s+= "Total Subjects = " + totalSubjects + "\nTotal Exp = " + totalExp + "\n";
        s+= "Modality = " + functionalImagingModality + "\n";
        // No line break follows this header, so the first experiment's ID and title are printed
        // right after it on the same line.
        s+= "Experiments...";
        for (int i=0; i<expInfo.length; i++){
            s+= expInfo[i].toString();
        }
        return s;
    }

}
