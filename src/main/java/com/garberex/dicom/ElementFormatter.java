/*
 * Renders parsed elements as fixed-width text lines for a dump listing. formatElement builds one
 * line per element: the indented tag, a five-character type name, the bracketed values, then the
 * value length, the value count and a dictionary description. Each value goes through formatValue,
 * chosen by the element's numeric type code. For type 10 it goes through formatObject instead,
 * which calls formatElement again one nesting level deeper. Every builder is static and keeps no
 * state between calls.
 */
package com.garberex.dicom;

import java.util.Enumeration;

class ElementFormatter {
  /**
   * Casts obj to the Java type implied by the type code, so a mismatched object throws
   * ClassCastException. Returns null for a null object or an unlisted code.
   */
  public static String formatValue(Object obj, int type) {
    String value = "";

    if (obj == null) {
      return null;
    }

    switch (type) {
      case 0:
        value = new String((byte[])obj);
        break;
      case 1:
      case 19:
        value = ((Long)obj).toString();
        break;
      case 16:
      case 26:
        value = obj.toString();
        break;
      case 22:
      case 24:
        value = "";

        // Shows at most the first 12 bytes as two-digit hex joined by backslashes, e.g. {0x0A,
        // 0xFF} becomes "0a\ff".
        int length = ((byte[])obj).length;

        if (length > 12) {
          length = 12;
        }

        for (int i=0;i<length;i++) {
          if (!(i==length-1)) {
            value = new StringBuffer().append(value).append(toHexPadded(((byte[])obj)[i],2)).append("\\").toString();
          }
          else {
            value = new StringBuffer().append(value).append(toHexPadded(((byte[])obj)[i],2)).toString();		  
          }
        }

        // The ellipsis is added whenever twelve bytes were shown, judged on the clipped count
        // rather than the array length.
        if (length == 12) {
          value = new StringBuffer().append(value).append("...").toString();
        }
        break;

      case 6:
      case 13:
        value = (String)obj;
        value = value.trim();
        break;
      case 9:
      case 18:
      case 2:
      case 17:
      case 4:
      case 27:
      case 28:
      case 12:
      case 7:
        value = (String)obj;
        value = value.trim();
        break;
      case 20:
        value = ((Double)obj).toString();
        break;
      case 5: // tag: group and element
        // The high 16 bits hold the group and the low 16 the element, so 0x00100020 becomes
        // "(0010,0020)". A negative int is still handled, because toHexPadded keeps only the last
        // four hex digits.
        int i1 =  ((Integer)obj).intValue()>>16;
        int i2 = ((Integer)obj).intValue() & 0xffff;
        value = new StringBuffer().append("(").append(toHexPadded(i1,4)).append(",").append(toHexPadded(i2,4)).append(")").toString();
        break;
      case 8:
        value = "";

        int flength = ((byte[])obj).length;

        if (flength > 12) {
          flength = 12;
        }

        for (int i=0;i<flength;i++) {
          if (!(i==flength-1)) {
            value = new StringBuffer().append(value).append(toHexPadded(((byte[])obj)[i],2)).append("\\").toString();
          }
          else {
            value = new StringBuffer().append(value).append(toHexPadded(((byte[])obj)[i],2)).toString();		  
          }
        }

        if (flength == 12) {
          value = new StringBuffer().append(value).append("...").toString();
        }
        break;
      case 23:
        value = ((Short)obj).toString();
        break;
      case 29: // float array, at most two values shown
        value = "";

        int k = ((float[])obj).length;
        if (k > 2) {
          k = 2;
        }

        for (int i=0;i<k;i++) {
          if (!(i==k-1)) {
            value = new StringBuffer().append(value).append(((float[])obj)[i]).append(";").toString();
          }
          else {
            value = new StringBuffer().append(value).append(((float[])obj)[i]).toString();		  
          }
        }

        // Tested on the full array length, so [1.0, 2.5, 3.0] gives "1.0;2.5;...".
        if (((float[])obj).length > 2) {
          value = new StringBuffer().append(value).append(";...").toString();
        }
        break;
      case 11: // date or date range
        if (obj instanceof DDate) {
          value = ((DDate)obj).toDICOMString();
        }
        else {
          value = ((DDateRange)obj).toDICOMString();
        }
        break;
      case 14: // person name
        value = ((Person)obj).toDICOMString('^');
        break;
      case 3:
      case 15:
      case 21:
        value = ((Integer)obj).toString();
        break;
      default:
        return null;
    }

    boolean printable = true;

    // Any character below the space character replaces the whole value with "Not printable".
    for (int i=0;i < value.length(); i++) {
      if ((' ' > value.charAt(i)) && (value.charAt(i) <= '~')) {
        printable = false;
        i = value.length();
      }
    }

    if (printable) {
      return value;
    }
    else {
      return "Not printable";
    }
  }

  /**
   * Only type 10 is handled. It starts with a newline, then appends one formatted line per element
   * of the nested object, indented one level deeper than the caller.
   */
  public static String formatObject(Object obj, int type, int counter) {
    String value = "";

    if (obj == null) return null;

    switch (type) {
      case 10: // nested DicomObject
        value = new StringBuffer().append(value).append("\n").toString();

        Enumeration vrs = ((DicomObject)obj).enumerateVRs(false);

        while (vrs.hasMoreElements()) {
          VR vr = (VR)vrs.nextElement();
          value = new StringBuffer().append(value).append(formatElement(vr,counter+1)).toString();
        }
        break;
      default:
        return null;
    }
    return value;
  }

  /**
   * Fits a string to an exact width, e.g. ("OB", 5) gives "OB   " and ("ABCDEFG", 5) gives
   * "ABCDE".
   */
  private static String padOrTruncate(String in, int length) {
    if (in.length() > length) {
      return in.substring(0,length);
    }

    int delta = length - in.length();
    String out = in;

    for (int i =0; i<delta; i++) {
      out = new StringBuffer().append(out).append(" ").toString();
    }
    return out;
  }

  /**
   * counter is the nesting depth, and each level indents by six spaces. The result always ends
   * with a newline, so nested output can be concatenated directly.
   */
  public static String formatElement(VR vr, int counter) {
    String strcounter = "";

    boolean recursive = false;

    if (vr.vrType == 10) recursive = true;

    int zz = 6;

    for (int i=0; i<counter*zz; i++) {
      strcounter = new StringBuffer().append(strcounter).append(" ").toString();
    }

    String value = new StringBuffer().append(strcounter).append("(").append(toHexPadded(vr.group,4)).append(",").append(toHexPadded(vr.element,4)).append(")").toString();

    value = new StringBuffer().append(value).append(" ").append(padOrTruncate(DDict.getTypeName(vr.vrType),5)).append(" ").toString();
    value = new StringBuffer().append(value).append("[").toString();

    String largeval = "";

    // A value that formats to null adds no text, but the backslash separator after it is still
    // written.
    for (int i=0; i < vr.val.size(); i++) {
      if (recursive) {
        String nestedval = formatObject(vr.val.elementAt(i),vr.vrType,counter);

        if (nestedval != null) {
          largeval = new StringBuffer().append(largeval).append(nestedval).toString();
        }
      }
      else {
        String nestedval = formatValue(vr.val.elementAt(i),vr.vrType);

        if (nestedval != null) {
          largeval = new StringBuffer().append(largeval).append(nestedval).toString();
        }
      }

      if (! (i == vr.val.size()-1)){
        // Nested values span several lines, so the separator is indented to line up with the
        // current level.
        if (recursive) {
          for (int k=0;k<counter*zz;k++) {
            largeval = new StringBuffer().append(largeval).append(" ").toString();
          }
        }
        largeval = new StringBuffer().append(largeval).append("\\").toString();
      }
    }

    if (recursive) {
      for (int i=0; i<counter*zz; i++) {
        largeval = new StringBuffer().append(largeval).append(" ").toString();
      }
    }
    else {
      // Only flat values are clipped. The limit shrinks with depth, e.g. 30 characters at depth 1,
      // and "..." is then appended.
      if (largeval.length() > 36-counter*zz) {
        largeval = largeval.substring(0,36-counter*zz);
        largeval = new StringBuffer().append(largeval).append("...").toString();
      }
    }

    value = new StringBuffer().append(value).append(largeval).append("]").toString();

    int pos;
    // Padding is measured from the last line only, so the "#" column lines up even after
    // multi-line nested output. If that line is already 60 characters or longer, no padding is
    // added.
    if ((pos=value.lastIndexOf("\n")) == -1) pos = 0; else pos++;

    String lastrow = value.substring(pos,value.length());

    int diff = (60-lastrow.length());

    for (int i=0; i < diff; i++) {
      value = new StringBuffer().append(value).append(" ").toString();
    }

    value = new StringBuffer().append(value).append("#  ").append(vr.valueLength).toString();
    String tmp = new Integer(vr.valueLength).toString();

    for (int i=0; i < 8 - tmp.length(); i++) {
      value = new StringBuffer().append(value).append(" ").toString();
    }

    value = new StringBuffer().append(value).append(vr.val.size()).toString();
    tmp = new Integer(vr.val.size()).toString();
    for (int i=0; i < 3 - tmp.length(); i++) {
      value = new StringBuffer().append(value).append(" ").toString();
    }

    int key = DDict.lookupDDict(vr.group,vr.element);
    String description = DDict.getDescription(key);

    // An undefined description for an odd group number is labelled as a proprietary tag.
    if (description.equals("Undefined") && vr.group%2==1) {
      description = "Proprietary Tag";
    }
    value = new StringBuffer().append(value).append(description).append("\n").toString();

    return value;
  }

  /**
   * Negative input comes out as the low digits of its two's-complement hex, e.g. a byte of -1
   * widens to "ffffffff", so length 2 gives "ff". Short results are left-padded with zeros, e.g.
   * 10 with length 4 gives "000a".
   */
  static String toHexPadded(int i,int length) {
    String ret = "";
    String onlyhex = Integer.toHexString(i);
    if (length < onlyhex.length()) {
      onlyhex = onlyhex.substring(onlyhex.length()-length);
    }
    int nrzeros = length-onlyhex.length();
    for (int k=0;k<nrzeros;k++) {
      ret = new StringBuffer().append(ret).append("0").toString();
    }
    ret = new StringBuffer().append(ret).append(onlyhex).toString();
    return ret;
  }
}
