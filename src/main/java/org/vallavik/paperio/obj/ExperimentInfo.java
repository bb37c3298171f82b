/*
 * Holds one experiment's record: an ID, title, subject count, modality, a search-hit flag, a
 * location count and an array of LocationsInfo. Callers fill it through the setters and read it
 * back through the getters. toString turns the record into a multi-line summary and then appends
 * each location's own text.
 */
package org.vallavik.paperio.obj;

import java.io.Serializable;

public class ExperimentInfo implements Serializable {

    // experiment ID
    int expID;
    // title of the experiment
    String expTitle;
    // number of subjects
    int numSubjects;
    // functional imaging modality
    String fModality;
    // whether this experiment was a search hit
    boolean searchHit;
    // number of locations in this experiment
    int numLocations;
    // array of LocationsInfo
    LocationsInfo[] lInfo;
    
    public void setExpID(int e){
        expID = e;
    }
    
    public void setExpTitle(String s){
        expTitle = s;
    }
    
    public void setNumSubjects(int i){
        numSubjects = i;
    }
    
    public void setFModality(String m){
        fModality = m;
    }
    
    public void setSearchHit(boolean b){
        searchHit = b;
    }
    
    /**
     * Stored on its own, so nothing keeps this count equal to the length of lInfo.
     */
    public void setNumLocations(int l){
        numLocations = l;
    }
    
    /**
     * The array reference is stored as given, so later changes the caller makes to its elements
     * show up here.
     */
    public void setLInfo(LocationsInfo[] l){
        lInfo = l;
    }
    
    // Getters
    
    public int getExpID(){
        return expID;
    }
    
    public String getExpTitle(){
        return expTitle;
    }
    
    public int getNumSubjects(){
        return numSubjects;
    }
    
    public String getFModality(){
        return fModality;
    }
    
    public boolean getSearchHit(){
        return searchHit;
    }
    
    public int getNumLocations(){
        return numLocations;
    }
    
    public LocationsInfo[] getLInfo(){
        return lInfo;
    }
    
    /**
     * Needs lInfo to be set first, because the loop reads lInfo.length.
     */
    public String toString(){
        String s = "";
        s+= expID + "\t" + expTitle + "\n";
        s+= "Number of Subjects = " + numSubjects + "\tModality = " + fModality + "\n";
        s+= "Number of Locations = " + numLocations + "\n";
        s+= "Search Hit = " + searchHit + "\n";
        // No line break follows this header, so the first location's text starts on the same line.
        s+= "Locations...";
        for (int i=0; i<lInfo.length; i++){
            s+= lInfo[i].toString();
        }
        return s;
    }
}
