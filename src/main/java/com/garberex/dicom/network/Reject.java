/*
 * Holds the result, source and reason codes of a rejected association and renders them as a
 * labelled text block. The constructor stores the three codes without checking them, the getters
 * return them unchanged, and toString maps each code to a name through the public static constants
 * below, writing UNKNOWN for any value that matches none of them.
 */
package com.garberex.dicom.network;

import com.garberex.tool.StringTool;

/**
 * Response indicating that an association request was rejected,
 * with the result, source and reason of the rejection.
 */

public class Reject extends Response
{

  /**
   * Result codes are 1 and 2 and source codes 1 to 3, while reason codes are numbered within each
   * source, so the value 1 recurs under the user, ACSE and presentation groups.
   */
  public static int REJECTED_PERMANENT = 1;                
  public static int REJECTED_TRANSIENT = 2;                
  public static int DICOM_UL_SERVICE_USER = 1;             
  public static int DICOM_UL_SERVICE_PROVIDER_ACSE = 2;    
  public static int DICOM_UL_SERVICE_PROVIDER_PRESENTATION = 3; 
  public static int USER_NO_REASON_GIVEN = 1;              
  public static int USER_APPLICATIONCONTEXTNAME_NOT_SUPPORTED = 2; 
  public static int USER_CALLING_AETITLE_NOT_RECOGNIZED = 3; 
  public static int USER_CALLED_AETITLE_NOT_RECOGNIZED = 7;
  public static int ACSE_NO_REASON_GIVEN = 1;              
  public static int ACSE_PROTOCOL_NOT_SUPPORTED = 2;       
  public static int PRESENTATION_TEMPORARY_CONGESTION = 1; 
  public static int PRESENTATION_LOCAL_LIMIT_EXCEEDED = 2;

  private int result;
  private int source;
  private int reason;

  public Reject(int result, int source, int reason)
  {
    this.result = result;
    this.source = source;
    this.reason = reason;
  }
  
  public int getResult()
  {
    return this.result;
  }

  public int getSource()
  {
    return this.source;
  }

  public int getReason()
  {
    return this.reason;
  }

  public String toString()
  {
    // The same value is passed with each of the three labels to StringTool.fstr, so result, source
    // and reason are formatted alike.
    int si = 15;
    String buf = "";
    buf = buf + "******************* ASSOCIATE REJECT *******************" + "\n";
  	buf = buf + StringTool.fstr("result:", si);
  	// Any result other than 1 or 2, for example 0, falls through to UNKNOWN.
  	if (this.result == REJECTED_PERMANENT)
    {
      buf = buf + "REJECTED_PERMANENT";
    }
  	else
    if (this.result == REJECTED_TRANSIENT)
    {
      buf = buf + "REJECTED_TRANSIENT";
    }
    else
    {
      buf = buf + "UNKNOWN";
    }
    buf = buf + "\n";
  	buf = buf + StringTool.fstr("source:", si);
    if (this.source == DICOM_UL_SERVICE_USER)
    {
      buf = buf + "DICOM_UL_SERVICE_USER";
    }
    else
    if (this.source == DICOM_UL_SERVICE_PROVIDER_ACSE)
    {
      buf = buf + "DICOM_UL_SERVICE_PROVIDER_ACSE";
    }
    else
    if (this.source == DICOM_UL_SERVICE_PROVIDER_PRESENTATION)
    {
      buf = buf + "DICOM_UL_SERVICE_PROVIDER_PRESENTATION";
    }
    else
    {
      buf = buf + "UNKNOWN";
    }
    buf = buf + "\n";
  	buf = buf + StringTool.fstr("reason:", si);
    // The reason is compared without looking at the source, so the first constant with an equal
    // value picks the name: reason 1 prints NO_REASON_GIVEN and reason 2 prints
    // APPLICATIONCONTEXTNAME_NOT_SUPPORTED whatever the source is.
    if (this.reason == USER_NO_REASON_GIVEN) 
    {
      buf = buf + "NO_REASON_GIVEN"; 
    }
    else
    if (this.reason == USER_APPLICATIONCONTEXTNAME_NOT_SUPPORTED)
    {
      buf = buf + "APPLICATIONCONTEXTNAME_NOT_SUPPORTED"; 
    }
    else
    if (this.reason == USER_CALLING_AETITLE_NOT_RECOGNIZED)
    {
      buf = buf + "CALLING_AETITLE_NOT_RECOGNIZED";
    }
    else
    if (this.reason == USER_CALLED_AETITLE_NOT_RECOGNIZED)
    {
      buf = buf + "CALLED_AETITLE_NOT_RECOGNIZED";
    }
    else
    if (this.reason == ACSE_NO_REASON_GIVEN) 
    {
      buf = buf + "NO_REASON_GIVEN"; 
    }
    else
    if (this.reason == ACSE_PROTOCOL_NOT_SUPPORTED)
    {
      buf = buf + "PROTOCOL_NOT_SUPPORTED"; 
    }
    else
    if (this.reason == PRESENTATION_TEMPORARY_CONGESTION)
    {
      buf = buf + "TEMPORARY_CONGESTION";
    }
    else
    if (this.reason == PRESENTATION_LOCAL_LIMIT_EXCEEDED)
    {
      buf = buf + "LOCAL_LIMIT_EXCEEDED";
    }
    else
    {
      buf = buf + "UNKNOWN";
    }
    buf = buf + "\n";
    buf = buf + "********************************************************";
    return buf;
  } 
}
