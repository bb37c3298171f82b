package org.vallavik.paperio.obj;

import java.io.Serializable;

import org.vallavik.util.ObjectCloner;

/**
 * Base for statement types; subclasses override clear_all, to_string and to_long_string, which
 * here do nothing or return null.
 */
public class GenericStatement implements Serializable, Cloneable {	
		GenericStatement() {}
		
		/**
		 * Deep copy via serialization, so every field of a subclass must be serializable; any
		 * failure is swallowed and yields null.
		 */
		public GenericStatement get_clone() {	// Copies "this" object into a NEW object and returns REFERENCE to the new object  	
		
	        try { return (GenericStatement) ObjectCloner.deepCopy(this); } 
	        catch(Exception e) { return null; }
		}
		
		public void clear_all() {}
		public String to_string() { return null;}	    
		public String to_long_string() { return null;}
	}
