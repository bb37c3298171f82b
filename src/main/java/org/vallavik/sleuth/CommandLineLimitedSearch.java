/*
 * Command-line tool that reads flag arguments, opens a database connection chosen by the -db key
 * and prints to standard output the string Connectivity.getSqlString returns for the image file,
 * the MNI flag and whether vbm was chosen. main only parses and checks arguments, writing progress
 * to standard error, then hands every value to search, which connects and prints.
 */
package org.vallavik.sleuth;

import org.vallavik.other.Connectivity;
import org.vallavik.paperio.sql.DBConnection;

public class CommandLineLimitedSearch {
	
	public static void main(String args[]) {
		
		String in = null;
		String db = null; 
		// database key passed to search: task, vbm or vbp
		String dbName = "task";
		String act = null; 
		String cnt = null;
		boolean mni = false;
		
		// Four tokens is the least that holds both required pairs, as in -image brain.nii -db
		// task; anything shorter prints usage and stops before connecting.
		if (args.length < 4) {
			usage();
		    return;
    	}
	
	    // Flags are matched exactly and case-sensitively and read their value from the next token;
	    // unknown tokens, including those values themselves, fall through every branch.
	    for (int i = 0; i < args.length; i++) {
	    	
	    	if  (args[i].contentEquals("-image")) {
	    		System.err.print("Processing image file ");
	    		if (args[i+1] != null) {
		    		System.err.println(args[i+1]);
	    			in = args[i+1];
	    		}
	    	} else 
	    	if  (args[i].contentEquals("-db")) {
	    		System.err.print("Connecting to the ");
	    		if (args[i+1] != null) { 
		    		db = "";
	    		    // Only all-lower or all-upper keys pass, so Vbm is rejected; the accepted key
	    		    // is lower-cased into dbName, so VBP becomes vbp.
	    		    if (args[i+1].contentEquals("task") || args[i+1].contentEquals("TASK")) {
	    			    db = "Task (functional) ";
	    		    } else 
	    		        if (args[i+1].contentEquals("vbm") || args[i+1].contentEquals("VBM")) {
	    			        db = "Vbm (structural) ";
	    		        } else
	    		        	if (args[i+1].contentEquals("vbp") || args[i+1].contentEquals("VBP")) {
	        			        db = "Vbp (resting) ";
	    		            } else {
	    		            	System.err.println(args[i+1]+" is not a valid database.");
	    		            	usage();
	    		            	return;
	    		            }
	    		    dbName = args[i+1].toLowerCase();
	        		System.err.println(db + "database");
	    		}
	    	} else 	         
		    if  (args[i].contentEquals("-mni")) {
		        mni = true;
		    } else 
	    	if  (args[i].contentEquals("-activations")) {
	    		// The value is stored exactly as typed, so y and Y reach search unchanged.
	    		if (args[i+1].contentEquals("y") || args[i+1].contentEquals("Y") || args[i+1].contentEquals("n") || args[i+1].contentEquals("N")) {
				    act = args[i+1];
				    System.err.println("Searching for activations = " + act);
	    		} else {
	    			System.err.println(args[i+1]+" is an invalid option for -activations.");
	    			usage();
	    			return;
	    		}
	    	} else    	
	    	if  (args[i].contentEquals("-context")) {
				cnt = args[i+1];
			    System.err.println("Searching for context = " + cnt);
	    	}
		}

    	// Any flag not given leaves its value null, and dbName stays task when -db is absent.
    	search(in,dbName,act,cnt,mni);
	}
	
	private static String search (String fileName, String database, String activations, String context, boolean mni) {
		
		String work = "";
		boolean vbm = false;

		DBConnection dbc = new DBConnection();		
		// Only vbm sets the flag passed to getSqlString; an unrecognised key only fills the
		// returned message, and the string is still printed.
		if (database.equals("task")) {
			dbc.connectToBMap();
		} else 
		if (database.contentEquals("vbm")) {
			vbm = true;
			dbc.connectToVBMSchema();
		} else 
	    if (database.contentEquals("vbp")) {
		    dbc.connectToResting();
	    } else {
		    work = "Database, " + database + ", is not a valid database option.";
		}

		new Connectivity();
		System.out.println(Connectivity.getSqlString(fileName,mni,vbm));
		
		if (activations != null && !activations.contentEquals("")) {
			
		}
		
		if (context != null && !context.contentEquals("")) {
			
		}
		
		return work;
	}
	
	static void usage() {
		System.out.println ("Usage: CommandLineLimitedSearch -image imagefile -db d [-mni] [-activations a] [-context c]");
	    System.out.println ("imagefile: image in nii format");
	    System.out.println ("-mni: mni coordinates (renvarel if flag is omitted.");
	    System.out.println ("d: task (default), vbm, vbp");
	    System.out.println ("a: y (default), n, both if flag is omitted");
	    System.out.println ("c=\"Normal Mapping\" (default), all if flag is omitted");
	}

}
