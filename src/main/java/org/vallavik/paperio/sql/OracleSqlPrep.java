/*
 * Builds text for Oracle SQL. fixSingleQuotes doubles each single quote in the stored body, and
 * the createToDate overloads assemble a TO_DATE call whose format mask follows from which parts
 * are given and their lengths. The shorter overloads pass null for the missing parts to the
 * seven-argument one.
 */
package org.vallavik.paperio.sql;

public class OracleSqlPrep{

  // escapes single quotes within strings for Oracle SQL

  private String body = "";

  public OracleSqlPrep(){
  }

  public OracleSqlPrep(String s){
    body = s;
  }

  public void setStringBody(String s){
    body = s;
  }

  public String fixSingleQuotes(){

    StringBuffer buf = new StringBuffer();

    if(body != null){

      char[] c = body.toCharArray();

      for(int i = 0; i < body.length(); i++){


	// if contains a single quote, add escape character
	if(c[i] == '\''){

	  // Each quote is written twice, so it's becomes it''s. A null body yields an empty string.
	  buf.append('\'');
	}

	buf.append(c[i]);
      }
    }

    return (buf.toString());

  }

  public String createToDate(String month, String year) {

    System.err.println("In createToDate(month, year)");

    return createToDate(null, month, year);
  }

  public String createToDate(String day, String  month, String  year) {

    System.err.println("In createToDate(day, month, year, null, null, null, null)");

    return createToDate(day, month, year, null, null, null, null);
  }

  public String createToDate(String day, String month, String  year, String hour,
    String minute, String second, String ampm) {

      System.err.println("In createToDate(day, month, year, hour, minute, second, ampm)");
      String result = "TO_DATE('";
      String format = "'";
      if (day != null) {
        format+="DD-";
      }
      // month and year must be non-null because length is called on both. A three-character month
      // such as MAY gets MON and any other length gets MM. A year that is not four characters long
      // adds nothing to the mask.
      if (month.length() == 3) {
        format+="MON-";
      } else {
        format+="MM-";
      }
      if (year.length() == 4) {
        format+="YYYY";
      }
      if (day != null) {
        result +=day+"-";
      }
      result +=month+"-"+year;
      if(hour != null && minute != null) {
        result +=" "+hour +":"+minute;
        format += " HH:MI";
      }
      if (second != null) {
        result+=":"+second;
        format+=":SS";
      }
      if (ampm != null) {
        result+=" "+ampm;
        format+=" AM";
      }

      System.err.println(result+", "+format+"')");

      // E.g. day 05, month MAY and year 1970 give TO_DATE('05-MAY-1970','DD-MON-YYYY').
      return result+"',"+format+"')";
    }
  }
