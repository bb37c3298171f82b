/*
 * Keeps a palette as two parallel lists, Color values and their names, where an index in one list
 * belongs with the same index in the other. Methods that add, set or remove entries change both
 * lists together and set the changed flag. Lookups by index wrap any integer into range with mod,
 * and first refill the twelve defaults if the colour list is empty. addColors merges another
 * palette through the RGB form of addColor, whose lookups decide whether to append, overwrite a
 * colour by name, or skip.
 */
package org.vallavik.sleuth;

import java.awt.Color;
import java.util.ArrayList;

public class Colors {

	private ArrayList<String> names;
	private ArrayList<Color> colors;

	/**
	 * Starts false, so a fresh default palette counts as unchanged; setDefault never sets it,
	 * while copy and the copy constructor take it from the source.
	 */
	private boolean changed = false;
	
	public Colors() {
		colors = new ArrayList<Color>();
		names = new ArrayList<String>();
		setDefault();
	}
	
    private void setDefault() {
        colors.add(Color.black);
        names.add("Black");
        colors.add(Color.red);
        names.add("Red");
        colors.add(new Color(0,220,50));
        names.add("Green");
        colors.add(Color.blue);
        names.add("Blue");
        colors.add(Color.gray);
        names.add("Gray");
        colors.add(new Color(150,100,0));
        names.add("Brown");
        colors.add(new Color(180,100,255));
        names.add("Purple");
        colors.add(new Color(0,230,255));
        names.add("Cyan");
        colors.add(Color.magenta);
        names.add("Magenta");
        colors.add(Color.orange);
        names.add("Orange");
        colors.add(new Color(255,175,225));
        names.add("Pink");		
        colors.add(new Color(240,240,0));
        names.add("Yellow");
    }
		
    public boolean isChanged() {
    	return changed;
    }
    
    /**
     * Returns the live internal list, so edits made through it reach this palette without setting
     * changed.
     */
    public ArrayList<String> getNames() {
        return names;
    }

    public int getSize() {
        return names.size();
    }
    
    /**
     * An empty colour list, for example after removeAllColors, is refilled with the defaults
     * first. With the twelve defaults, getColor(13) wraps to index 1 (Red) and getColor(-1) to
     * index 11 (Yellow).
     */
    public Color getColor(int i) {
    	
    	if (colors.size() <= 0) {
    		setDefault();
    	} 
    	
    	i = mod(i,colors.size());
    	return (Color)(colors.get(i));    	
    }
    
    public String getName(int i) {
    	
    	if (colors.size() <= 0) {
    		setDefault();
    	} 
    	
    	i = mod(i,colors.size());
    	return (String)(names.get(i));    	
    }
     
    public int getIndex(int i) {
    	
    	if (colors.size() <= 0) {
    		setDefault();
    	} 
    	
    	return mod(i,colors.size());    	
    }
    
    public int getIndex(String name) {
    	return names.indexOf(name);
    }
    
    /**
     * Color.equals compares the full RGBA value, so only an exact match counts; the first match
     * wins and null means none.
     */
    public String getNameByColor(Color c) {
    	for (int i = 0; i < colors.size(); i++) {
    		if (((Color)colors.get(i)).equals(c)) {
    			return (String)names.get(i);
    		}
    	}
    	return null;
    }
    
    public Color getColorByName(String n) {
    	for (int i = 0; i < names.size(); i++) {
    		if (((String)names.get(i)).equals(n)) {
    			return (Color)colors.get(i);
    		}
    	}
    	return null;
    }
    
    /**
     * Brings x into 0..y-1 by repeatedly adding or subtracting y, so mod(-3, 12) is 9 and mod(25,
     * 12) is 1; a non-positive y gives -1.
     */
    public int mod (int x, int y) {
        
    	if (y <= 0) return -1;
    	
    	while (x < 0) {
    	    x += y;
    	}

        while (x >= y) {
    	    x -= y;
    	}
    	
    	return x;
    }
    
    /**
     * With a null source both lists stay empty, and the next getColor, getName or getIndex(int)
     * call refills the defaults.
     */
    Colors (Colors c) {
    	colors = new ArrayList<Color>();
    	names = new ArrayList<String>();
    	
    	if (c == null) return;

        changed = c.isChanged();
        for (int i = 0; i < c.getSize(); i++) {
    	    colors.add(c.getColor(i));
    	    names.add(c.getName(i));
        	
    	}    	
    }
    
    public void copy(Colors c) {
    	colors.clear();
    	names.clear();
    	
    	if (c == null) return;

    	changed = c.isChanged();
        for (int i = 0; i < c.getSize(); i++) {
    	    colors.add(c.getColor(i));
    	    names.add(c.getName(i));
    	}    	
    	
    }
    
    
    public void addColor(Color c, String n) {
    	colors.add(c);
    	names.add(n);
    	changed = true;  	
    }
    
    public void setColorAt(int index, Color c, String n) {
    	
    	if (colors.size() > index && names.size() > index) {
    	    colors.set(index, c);
    	    names.set(index, n);
    	    changed = true;
    	}
    }
    
    public void removeColor(int index) {
    	
    	if (colors.size() > index && names.size() > index) {
    	    colors.remove(index);
    	    names.remove(index);
    	    changed = true;
    	}    	
    }
    
    public void removeAllColors() {
    	colors.clear();
    	names.clear();
    	changed = true;    	
    }
    
    /**
     * foundName is the name already held for this exact RGB value, foundColor the colour already
     * held under colorName. With the defaults, addColor(10,10,10,"Red") finds the name but not the
     * colour, so Red's entry at index 1 is overwritten.
     */
    public void addColor (int r, int g, int b, String colorName) {
  	
    	Color c = new Color(r,g,b);
    	String foundName = this.getNameByColor(c);
    	Color foundColor = this.getColorByName(colorName);
    	
    	if (foundName == null && foundColor == null) {
    		addColor(c,colorName); // new color, new name
    		return;
    	} 
    	
    	if (foundColor == null) {
    		addColor(c,colorName); // known color, new name
    		return;
    	}
    	 	
    	if (foundName == null) {
    		int index = getIndex(colorName);
    		setColorAt(index,c,colorName); // new color, old name, so overwrite color    		    		
    		return;
    	}
    	
    	if (foundColor.equals(c)) {
    		return; // color is already there with same name; no need for action
    	}
    	
    	// known color under another name: only report it
    	System.out.println("my color appending logic has a hole in it");
    	System.out.println("i don't know why i haven't already found or skipped this color");
    	System.out.println("given: " +colorName+" ("+r+","+g+","+b+")");
    	System.out.print("found: " + foundName+" (");
    	System.out.println(foundColor.getRed()+","+foundColor.getGreen()+","+foundColor.getBlue()+")");
    	System.out.println();
    }
    
    /**
     * Each colour is rebuilt from red, green and blue, so alpha is dropped and every entry passes
     * through addColor's matching rules.
     */
    public void addColors(Colors palette) {
    	int length = palette.getSize();
    	for (int i = 0; i < length; i++) {
    		Color c;
    		int r,g,b;
    		
    		String name = palette.getName(i);
   		    c = palette.getColor(i);
   		    r = c.getRed();
   		    g = c.getGreen();
   		    b = c.getBlue();
   		    
   		    this.addColor(r, g, b, name);
    	}
    }
}
