package org.vallavik.paperio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * Holds data for one element of a database search
 */
public class SearchElement {
	
	private String field;
	private String criteria;
	private String logic;
	private String operatr;
	private String table;
	private String prefix;
	private boolean dontIncrement;
	private boolean isNot;
	private boolean isFirstInGroup;

	public void setField(String f) {
		field = f;
	}
	
	public void setCriteria(String c) {
		criteria = c;
	}
	
	/**
	 * Set the AND-OR logic for a group of SearchElements
	 * 
	 * @param l Should be <code>null</code>, <code>"AND"</code>, or <code>"OR"</code>
	**/
	public void setLogic(String l) {
		logic = l;
	}
	
	/**
	 * Set the operator to be used on the field
	 * 
	 * @param o For example <code>>, <, =, like</code>
	**/
	public void setOperatr(String o) {
		operatr = o;
	}
	
	public void setTable(String t) {
		table = t;
	}
	
	public void setPrefix(String p) {
		prefix = p;
	}
	
	public void setDontIncrement(boolean di) {
		dontIncrement = di;
	}
	
	public void setIsNot(boolean in) {
		isNot = in;
	}
	
	public void setIsFirstInGroup(boolean ifig) {
		isFirstInGroup = ifig;
	}
	
	public String getField() {
		return field;
	}
	
	/**
	 * Returns the criteria for this SearchElement
	 * If the Field is Image/MNI Image, the criteria is returned unchanged
	 * If the operator is like, the criteria is wrapped in '% and %'
	 * If the criteria is a number, it is returned unchanged
	 * If the field is a date and the operator contains > or <, the criteria is returned unchanged
	 * Otherwise the criteria is wrapped in single quotes
	**/
	public String getCriteria() {
		if (field.equals("Image") || field.equals("MNI Image"))
			return criteria;
		
		if (operatr.equals(" like ") || operatr.equals("like") )
			return "'%" + fixSingleQuotes(criteria) + "%'";
		
		if (isDigit(criteria)) // regular expression checks for a number such as 12, -3 or 1.5
			return criteria;
		
		// date comparisons use the value as is (the callers build the date from it), anything else is quoted
		if ((operatr.indexOf(">") > -1 || operatr.indexOf("<") > -1) && field.toUpperCase().endsWith("_DATE"))
			return criteria;
		
		return "'" + fixSingleQuotes(criteria) + "'";
	}
	
	public String getLogic() {
		return logic;
	}
	
	public String getOperatr() {
		if (operatr.equals("like"))
			return " like ";
		
		return operatr;
	}
	
	public String getTable() {
		return table;
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	public boolean getDontIncrement() {
		return dontIncrement;
	}
	
	public boolean getIsNot() {
		return isNot;
	}
	
	public boolean getIsFirstInGroup() {
		return isFirstInGroup;
	}
	
	/**
	 * checks for a number such as 12, -3 or 1.5
	**/
	private boolean isDigit(String s) {
		Pattern p = Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)");
		Matcher m = p.matcher(s);
		return m.matches();
	}
	
	/**
	 * Returns a String with any single quotes in body doubled; needed for SQL queries
	 * That way Joe's is stored as Joe''s within the Database
	 * 
	 * @param body The String to change
	 * @return	Changed String 
	**/
	private String fixSingleQuotes(String body) {
		StringBuffer buf = new StringBuffer();
		if (body != null) {
			char[] c = new char[body.length()];
			c = body.toCharArray();
			for (int i=0; i<body.length(); i++) {
				if (c[i] == '\'')
					buf.append('\'');
				buf.append(c[i]);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Used to easily print the SearchElement using System.out.print(se.toString());
	**/
	@Override
	public String toString() {
		String s = "";
		if (logic != null)
			s += " " + logic + " ";
		
		s+= field;
		
		if (isNot && operatr.equals("="))
			s+= " !" + operatr + " ";
		else
			s+= " " + operatr + " ";
		
		s+= criteria;
		
		return s;
	}
}
