/*
 * Gathers ROI entries and label tokens for one statement and renders them as text. The short and
 * long forms differ only in that the long form prints "None" for an empty list.
 */
package org.vallavik.paperio.obj;

import java.io.Serializable;
import java.util.Vector;

public class RegionStatement extends GenericStatement implements Serializable {
        /**
         * Raw Vector that holds Strings from add_to_ROI or RoiInfo objects from addRoi; getRoiAt
         * casts to RoiInfo, so it throws ClassCastException on a String entry.
         */
        public Vector roiStorage = new Vector();
        public Vector<String> labelStorage = new Vector();
        
        private String to_string(boolean verbose) {
        	String tmp = "";
        	
            if(!roiStorage.isEmpty()) {
            	tmp += "[ROIs=";
            	for(int i=0; i<roiStorage.size(); i++) {
            		// isInstance against a fresh String tests whether the element is a String;
            		// Strings are padded with spaces, while other entries use their toString with
            		// no padding.
            		if(roiStorage.elementAt(i).getClass().isInstance(new String(""))) tmp += " " + roiStorage.elementAt(i) + " ";
            		else tmp += roiStorage.elementAt(i).toString();
            	}
            	tmp+=" ]\n";
            } else if(verbose) tmp += "[ROIs= None]\n";

            if(!labelStorage.isEmpty()) {
            	tmp += "[Labels=";
            	for(int i=0; i<labelStorage.size(); i++) {
            		String s1 = labelStorage.elementAt(i);
            		// A comma goes between two adjacent labels only when neither is AND, OR or
            		// NOT. For example, A, B, AND, C renders as "[Labels= A, B AND C ]".
            		if(i > 0 && !("AND".equals(s1) || "OR".equals(s1) || "NOT".equals(s1))) {
            			String s0 = labelStorage.elementAt(i-1);
            			if(!("AND".equals(s0) || "OR".equals(s0) || "NOT".equals(s0))) tmp+=",";
            		}
            		tmp += " " + s1;
            	}
            	tmp+=" ]";
            }	            
            else if(verbose) tmp += "[Labels= None]";
            
            return tmp;
        }
        
        /**
         * Short form, where empty lists print nothing, so a statement with no ROIs and no labels
         * gives "".
         */
        public String to_string() { return to_string(false); }        
        /**
         * Long form, which prints "[ROIs= None]" and "[Labels= None]" for empty lists.
         */
        public String to_long_string() { return to_string(true); }
        
        public void add_to_ROI(String auth) { roiStorage.addElement(auth); }
        
        
        /**
         * Adds a new RoiInfo object.
         * @param roi the cube to build the RoiInfo from
         */
        public void addRoi(SimpleCube roi) { roiStorage.addElement(new RoiInfo(roi)); }
        public boolean isRoiEmpty() { return roiStorage.size() == 0; }
        public int getRoiCount() { return roiStorage.size(); }
        
        /**
         * Returns a RoiInfo object.
         * @param i the index in roiStorage
         * @return a RoiInfo object
         */
        public RoiInfo getRoiAt(int i) { return (RoiInfo) roiStorage.elementAt(i); }
        public Vector getRoiStorage() { return roiStorage;  }
        /**
         * Replaces the vector itself, so earlier references returned by getRoiStorage no longer
         * see new additions.
         */
        public void setRoiStorage(Vector v) { roiStorage = v; }
        
        public void addLabel(String s) { labelStorage.addElement(s); }
        public boolean isLabelEmpty() { return labelStorage.size() == 0; }
        public Vector<String> getLabelStorage() { return labelStorage; }
        public void setLabelStorage(Vector<String> v) { labelStorage = v; }        
        
        public boolean is_all_empty() { return (isRoiEmpty() && isLabelEmpty()); }
        /**
         * Empties both vectors in place, so references already returned by the getters also see
         * them empty.
         */
        public void clear_all() {roiStorage.removeAllElements(); labelStorage.removeAllElements();  }    
    }
