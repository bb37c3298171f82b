/*
 * Keeps the region criteria of a search: ROI entries, which are plain strings or RoiInfo wrappers
 * around a SimpleCube, and a list of label words mixed with AND, OR and NOT. to_string renders
 * both lists, and the verbose variant names empty sections as None instead of leaving them out.
 */
package org.vallavik.local;

import java.io.Serializable;
import java.util.Vector;

import org.vallavik.paperio.obj.RoiInfo;
import org.vallavik.paperio.obj.SimpleCube;

public class RegionStatement extends GenericStatement implements Serializable {

	public Vector roiStorage;
	public Vector globStorage;
	public Vector labelStorage;
	
	public RegionStatement(){
		roiStorage = new Vector();
		globStorage = new Vector();
		labelStorage = new Vector();
		
	}

    /**
     * With verbose false and both lists empty, the result is an empty string.
     */
    private String to_string(boolean verbose) {
    	String tmp = "";
    	if (!roiStorage.isEmpty()) {
    		tmp += "[ROIs=";
        	for (int i=0;i<roiStorage.size();i++) {
        		// True for String entries, such as those from add_to_ROI, which are padded with
        		// spaces; other entries, such as RoiInfo, print through their own toString.
        		if (roiStorage.elementAt(i).getClass().isInstance(new String(""))) {
        			tmp += " "+roiStorage.elementAt(i)+" ";
        		} else {
        			tmp += roiStorage.elementAt(i).toString();
        		}
       		}
    		tmp += " ]\n";
    	} else
    		if (verbose) { 
    			tmp += "[ROIs= None]\n"; 
    		}
    	
    	if (!globStorage.isEmpty() || verbose) {
    	}
    	
    	if (!labelStorage.isEmpty()) {
    		tmp += "[Labels=";
        for (int i=0;i<labelStorage.size();i++){
            // Every label entry must be a String, or this cast throws ClassCastException.
            String s1 = (String)labelStorage.elementAt(i);

            // a comma separates two labels that have no logical operator between them
            if (i>0 )
                if ( !("AND".equals(s1)||
                        "OR".equals(s1)||
                        "NOT".equals(s1)))
                    {
                    String s0= (String)labelStorage.elementAt(i-1);
                    if (!("AND".equals(s0)||"OR".equals(s0)||"NOT".equals(s0)))
                        tmp += ",";
                    }
                // Example: labels a, b, AND, c give "[Labels= a, b AND c ]", with a comma only
                // between a and b.
                tmp += " "+ s1;
            }
    		tmp += " ]";
    	} else
    		if (verbose) { 
    			tmp += "[Labels= None]"; 
    		}

    	return tmp;
    }
    
    public String to_string() {
       return to_string( false);
    }
    
    public String to_long_string() {
       return to_string(true);
    }

    public void add_to_ROI(String auth) { 
        roiStorage.addElement((String)auth);
    }
    
    public void addRoi(SimpleCube roi){
    	roiStorage.addElement(new RoiInfo(roi));
    }
    
    public boolean isRoiEmpty(){
    	return(roiStorage.size()==0);
    }
    
    public int getRoiCount(){
    	return roiStorage.size();
    }
    
    /**
     * Only entries added by addRoi are RoiInfo; if a string from add_to_ROI sits at index i, this
     * cast throws ClassCastException.
     */
    public RoiInfo getRoiAt(int i){
    	return (RoiInfo) roiStorage.elementAt(i);
    }

    /**
     * Returns the live vector, so changes made through it alter this statement.
     */
    public Vector getRoiStorage(){
    	return roiStorage;
    }
    
    public void setRoiStorage( Vector v){
    	roiStorage = v;
    }
    
    public void addLabel(String s){
    	labelStorage.addElement(s);
    }
    
    public boolean isLabelEmpty(){
    	return(labelStorage.size()==0);
    }
    
    public Vector getLabelStorage(){
    	return labelStorage;
    }
    
    public void setLabelStorage(Vector v){
    	labelStorage = v;
    }
    
    /**
     * Only ROIs and labels count; globStorage is not checked.
     */
    public boolean is_all_empty() { return( isRoiEmpty() &&
    										isLabelEmpty()
    										); }

    
    public void clear_all() { 
    	roiStorage.removeAllElements();
    	globStorage.removeAllElements();
    	labelStorage.removeAllElements();
    }
	
}
