/*
 * Reads a key resource from the classpath and ends the process when the key is missing or its
 * expiry time has passed.
 */
package com.garberex.dicom;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class LicenseChecker {

	private long modulus = 122; 
	private long expiry = Long.MAX_VALUE; 
	
	/**
	 * Combines 19 lines as decimal digits, each line's number reduced by modulus; any failure,
	 * including a missing line, returns 0, which isValid rejects.
	 */
	private long readKey(InputStream is) {
		try {
		    BufferedReader br =
			   new BufferedReader(
				  new InputStreamReader(is));
		    
		    long result = 0;
		    for(int i = 0; i < 19; i++) {
		    	result = result * 10 + Long.parseLong(br.readLine()) %
		    		modulus;
		    }

		    return result;	    
	    } catch (Throwable t) { 
	    	return 0; 
	    }			
	}

	private long daysRemaining() {
		// Integer division truncates, so less than a full day left reports 0.
		return (expiry - System.currentTimeMillis()) / (24*60*60*1000);
	}

	/**
	 * Long.MAX_VALUE never expires and 0 always fails; otherwise the expiry must lie in the
	 * future, and a notice with the days left is printed.
	 */
	private boolean isValid() { 
		if (expiry == Long.MAX_VALUE) return true;
		if (expiry == 0) return false;
		if (expiry > System.currentTimeMillis()) {
			System.out.println("Your evaluation copy of JDT expires in " +
				daysRemaining() + " days.");	
			return true;
		}
		return false;
	}
	
	private void printExpired() {
		System.out.println("Your evaluation copy of Brightfield JDT has expired.");
		System.out.println("Please contact Brightfield (www.brightfield.example) for a license.");
	}
	
	private void printKeyMissing() {
		System.out.println("Unable to find key file 'jdt.key' in classpath"); 	
	}

	void verify() {
		InputStream is = getClass().getResourceAsStream("/jdt.key");
		if (is == null) {
			printKeyMissing(); 
			System.exit(0); 
		}
		expiry = readKey(is);
		if (!isValid()) {
			printExpired();
			System.exit(0);
		}
	}
	
	
}
