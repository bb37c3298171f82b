package org.vallavik.dicom;

import java.io.File;
import java.util.ArrayList;

public class MRIArchiver
{
    public static void main( String[] args )
    {
	// Four slots: config file, optional data directory, optional session and study; extra
	// arguments are dropped.
	String[] params = { null, null, null, null };
	
	for( int i=0; (i<args.length && i<params.length); i++ ) {
	    params[i] = args[i];
	}
	
	// checkParams already printed the usage when no argument was given, so a failure here prints
	// it a second time.
	boolean pass = checkParams( params );
	if( pass ) {
	    MRIArchiver archie = new MRIArchiver();
	    archie.archive( params );
	} else {
	    usage();
	}
    }

  public static void usage()
  {
      System.out.println("usage: DicomArchiver /path/to/config.ini");
      System.out.println("           (optional /path/to/data/)");
      System.out.println("           (optional Session Study)");
      System.out.println();
      System.out.println("If /path/to/data/ is not specified, the cache path from the config file is used.");
      System.out.println("If Session & Study are not specified, the data path is searched and run on all");
      System.out.println("directories that appear to be session and study directories (e.g. PF137/00024).");
  }

    public static boolean checkParams( String[] params )
    {
	// if 1==length: call with config file
	// if 2==length: call with config file and data directory
	// if 3==length: call with config file, session, and study
	// if 4==length: all three parameters
	// no parameters at all prints the usage

	int count=0;

	// Counting stops at the first null, so the arity is just the number of leading arguments.
	for( int i=0; (i<params.length && params[i] != null); i++ ) {
	    count++;
	}
	if( count == 0 ) {
	    usage();
	    return false;
	}

	String config = null;
	String data = null;
	String session = null;
	String study = null;
	
	// guaranteed to have at least one param
	if( count > 0 ) config = params[0];
	// A count of 2 or 4 means the second argument is the data directory; with 3 it is the session,
	// so "config S S" and "config dir S S" are told apart only by count.
	if( count==2 || count==4 ) data = params[1];
	if( count==3 ) {
	    session = params[1];
	    study = params[2];
	}
	if( count==4 ) {
	    session = params[2];
	    study = params[3];
	}

	// check config
	if ( config != null ) {
	    File f = new File( config );
	    if( f.exists() == false ) {
		System.out.println("Could not find config file: "+config);
		return false;
	    }
	    if( f.isFile() == false || f.canRead()==false ) {
		System.out.println("Not a readable config file: "+config);
		return false;
	    }
	}

	// check basepath
	if( data != null ) {
	    File f = new File( data );
	    if( f.exists() == false ) {
		System.out.println("Could not find data direcotry: "+data);
		return false;
	    }
	    if( f.isDirectory()==false || f.canRead()==false ) {
		System.out.println("Not a readable directory: "+data);
		return false;
	    }
	}

	// check session
	if( session != null ) {
	    if( isSession( session ) == false ) {
		return false;
	    }
	}

	// check study
	if( study != null ) {
	    if( isStudy( study ) == false ) {
		return false;
	    }
	}
	return true;
    }

    public static boolean isSession( String name )
    {
	// A name shorter than five characters fails without printing anything, unlike the other
	// checks.
	if( name == null || name.length() < 5 ) {
	    return false;
	}
	// first char must be letter
	if( Character.isLetter( name.charAt(0) ) == false ) {
	    System.out.println("Invalid Session name: "+name);
	    return false;
	}
	// second char must be letter or digit
	if( Character.isLetterOrDigit(name.charAt(1)) == false ) {
	    System.out.println("Invalid Session name: "+name);
	    return false;
	}	
	// From the third character on only digits are allowed, e.g. "PF137" passes and "PF13A" fails.
	for( int i=2; i<name.length(); i++ ) {
	    if( Character.isDigit( name.charAt(i) ) == false ) {
		System.out.println("Invalid Session name: "+name);
		return false;
	    }
	}
	return true;
    }

    public static boolean isStudy( String name )
    {
	if( name == null || name.length() < 5 ) {
	    return false;
	}
	// A study must be all digits and at least five long, e.g. "00024".
	for( int i=0; i<name.length(); i++ ) {
	    if( Character.isDigit( name.charAt(i) ) == false ) {
		System.out.println("Invalid Study number: "+name);
		return false;
	    }
	}
	return true;
    }
    
    /*
      if session && study != null
         move that dir only
      else
         search basepath for dirs to move
    */
    public int archive( String[] params )
    {
	// Same counting rule as checkParams, so the argument layout must match it.
	int count=0;
	for( int i=0; (i<params.length && params[i] != null); i++ ) {
	    count++;
	}
	// check config
	ConfigDicom config = new ConfigDicom( params[0] );
	if( !config.success() ) {
	    System.out.println("MRIArchiver: Config file broken - "+params[0]);
	    System.out.println( config.getResult() );
	    return -1;
	}
	
	// set data path
	String data;
	// Without an explicit data directory the cache path from the config is used.
	if( count == 2 || count == 4 ) {
	    data = params[1];
	} else {
	    data = config.getCachePath();
	}
	File datapath = new File( data );
	// check data path
	if( datapath.exists() == false ) {
	    System.out.println("Data path: "+data+" does not exist");
	    return -2;
	}
	if( datapath.canRead()==false ) {
	    System.out.println("Data path: Can not read "+data);
	    return -3;
	}
	// force the config to use the given datapath as the cache path
	config.setCachePath( data );
	
	// load session/study
	String session=null, study=null;
	if( count==3 ) {
	    session = params[1];
	    study = params[2];
	}
	if( count==4 ) {
	    session = params[2];
	    study = params[3];
	}
	ArrayList<String[]> pairs = new ArrayList<String[]>();
	if( session != null && study != null ) {
	    pairs.add( new String[]{ session, study } );
	} else {
	    // recurse and add everything that looks like a session/study
	    File[] list = datapath.listFiles();
	    if( list == null ) {   // basepath was not a directory?
		System.out.println("file list for "+data+" is null");
		return -4;
	    }
	    for( int i=0; i< list.length; i++ ) {
		if( list[i].canRead() && list[i].isDirectory() ) {
		    session = list[i].getName();
		    if( isSession( session ) ) {
			// read contents
			File[] list2 = list[i].listFiles();
			// get dirs
			for( int j=0; j<list2.length; j++ ) {
			    if( list2[j].canRead() && list2[j].isDirectory() ){
				study = list2[j].getName();
				if( isStudy( study ) ) {
				    // Empty study directories are skipped so nothing is moved for them.
				    if( list2[j].list().length != 0 ) {
					pairs.add( new String[]{session,study});
				    }
				}
			    }
			}
		    }
		}
	    }
	}

	if( pairs.size() == 0 ) {
	    System.out.println("MRIArchiver: no data found at base path: "+data);
	    System.out.println("MRIArchiver: data must have a session/study directory structure");
	    return -5;
	}

	// create objects
	DicomOutput out = new DicomOutput();
	out.init( config );
	MoveFiles mf = new MoveFiles();
	mf.init( config, out );
	boolean b;
	int tally=0;
	// A failure for one pair does not stop the others; the tally decides the return code.
	for( int i=0; i<pairs.size(); i++ ) {
	    String[] s = pairs.get(i);
	    System.out.println("MRIArchiver:  moving "+s[0]+"/"+s[1]);
	    b = mf.archive( s[0], s[1] );
	    if( b ) {
		tally++;
	    }
	}

	// 0 only when every pair moved; partial success returns -6.
	if( tally == pairs.size() ) {
	    return 0;
	}
	
	System.out.println("Moved only "+tally+" of "+pairs.size()+" studies");
	return -6;
    }
}
