/*
 * Base for the statement classes, supplying a deep-copy clone, no-op defaults and the bracketed
 * list formatting they share.
 */
package org.vallavik.local;

import java.io.Serializable;
import java.util.Vector;

import org.vallavik.util.ObjectCloner;

public class GenericStatement implements Serializable, Cloneable {

    GenericStatement() {
    }

    /**
     * Returns null if ObjectCloner.deepCopy throws or the cast fails.
     */
    public GenericStatement get_clone() {
	try {
	    return (GenericStatement)ObjectCloner.deepCopy(this);
	} catch (Exception e) {return null;}
    }

    public void clear_all() {}
    public String to_string() {return null;}
    public String to_long_string() {return null;}

    public String vectorToString(String start, Vector items, String end)
    {
	String temp = vectorToString(start,items);
	if("".equals(temp))
	    return "";
	else
	    return temp+end;
    }

    /**
     * Appends each element's toString and a space, then "]", so ("[X=", [a, b]) gives "[X=a b ]"
     * and an empty list gives "".
     */
    public String vectorToString(String start, Vector items)
    {
	if(items.isEmpty())
	    return "";

	for(int i=0; i<items.size(); i++)
	    start += items.elementAt(i)+" ";
	return start+"]";
    }

}
