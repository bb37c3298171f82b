/*
 * Copies a SimpleCube's rounded min and max corners, its name and its color name into a region;
 * toString puts the quoted name and color before the inherited text.
 */
package org.vallavik.paperio.obj;

public class RoiInfo extends RegionInfo {
    
    public String name;
    public String color;
    
    public RoiInfo(SimpleCube roi) {
        super();
        
            int min[] = roi.getMinPoint();
            int max[] = roi.getMaxPoint();
            setSize(min, max);        	
        
        name = roi.getName();
        color = roi.getColorName();
    }
    
    public String toString() {
        return "\"" + name + "\", " + color + ", " + super.toString();
    }
}
