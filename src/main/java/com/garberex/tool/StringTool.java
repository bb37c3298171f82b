/*
 * Static helpers for padding strings and for trimming zero bytes from arrays.
 */
package com.garberex.tool;

public class StringTool {
    /**
     * If f is shorter than len, the result is padded with spaces to exactly len characters, so
     * ("ab", 5) gives "ab   ". Otherwise the last three characters are replaced by "...", so
     * ("abcdef", 4) gives "abc...".
     */
    public static String fstr (String f, int len) {
        String result;

        if (f.length() >= len)
            result = f.substring( 0, f.length() - 3) + "...";
        else {
            result = f;
            for (int i = 0; i < len - f.length(); i++)
                result = result + " ";
        }
                
        return (result); 
    }
    
    /**
     * Returns a new array with leading and trailing zero bytes removed and interior zeros kept;
     * {0,65,0,66,0,0} gives {65,0,66}. Empty or all-zero input gives an empty array.
     */
    public static byte[] trimZeros (byte[] bytes) {
        int newBound = bytes.length; 
        int newStart = 0;
        
        // identify the new upper bound
        for (int i = bytes.length-1; i >= 0; --i) {
            if (bytes[i] == 0) {
                --newBound;
            } else {
                break;
            }
        }
        
        // identify the new starting pos
        for (int i = 0; i < newBound; ++i) {
            if (bytes[i] == 0) {
                ++newStart;
            } else {
                break;
            }
        }    
        
        // copy elements
        byte[] temp = new byte[newBound - newStart];
        System.arraycopy (bytes, newStart, temp, 0, newBound - newStart);
        
        return temp;
    }
}
