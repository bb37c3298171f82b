/*
 * Moves one session/study directory of image files from a cache directory into an archive
 * partition, choosing the archive by a type taken from the session name's first letter and, for
 * some letters, from the study's file count and size. init must run before anything else, because
 * until then the instance stays disabled. The public archive picks the type, the type-level
 * archive picks a destination partition, and the path-level archive copies or moves each file and
 * removes the emptied cache directories. A symbolic link to the new location is then made by a
 * generated csh script, and janitors clean the temp archive and the cache. Failures are reported
 * through DicomOutput and a false return, not thrown.
 */
package org.vallavik.dicom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import org.vallavik.util.FileIO;

public class MoveFiles
{
	/**
	 * Archive types; TYPE_CLINICAL is never stored, so the type-to-setting switches below have no
	 * case for it and fall through to their defaults.
	 */
	public static final int TYPE_MAIN = 0;
	public static final int TYPE_EPI = 1;
	public static final int TYPE_ICBM = 2;
	public static final int TYPE_TEMP = 3;
	public static final int TYPE_CLINICAL = 4;

	/**
	 * Candidate partitions per type, filled in init from space-separated config strings; normally
	 * one is chosen, but in duplicate mode every entry receives a copy.
	 */
	private Vector<String> main_arch, icbm_arch, epi_arch, temp_arch;
	private String cache_path, main_link, icbm_link, epi_link;
	/**
	 * epi_minSize is in megabytes (scaled by 1000000 in isEchoPlanar) and epi_minCount is a file
	 * count.
	 */
	private long epi_minSize,  epi_minCount;
	/**
	 * Compared in getBiggest against the available column of df -k, so these are in 1K blocks.
	 */
	private long main_thresh, icbm_thresh, epi_thresh, temp_thresh;
	private boolean groupMain, groupICBM, groupEPI;

	private boolean overWrite;
	private DicomOutput output;
	private TempJanitor tempJanitor;
	private TempJanitor cacheJanitor;
	private LinkReader links;
	private String tmp_dir;

	private boolean debug;
	/**
	 * Stays true until init, so archive refuses to run on an uninitialised instance.
	 */
	private boolean disabled = true;
	/**
	 * Swapped temporarily during duplicate mode, so every archive(path, ...) call made there
	 * copies rather than moves.
	 */
	private boolean copyOnly;
	private boolean duplicate;
	private boolean ignoreType;

	public MoveFiles()
	{
	}

	/**
	 * Copies all settings out of the config and keeps lb as the shared sink for messages and
	 * errors.
	 */
	public void init( ConfigDicom ini, DicomOutput lb )
	{
		disabled = false;
		copyOnly = ini.copyOnly();
		overWrite = ini.overWrite();
		duplicate = ini.duplicate();
		ignoreType = ini.ignoreType();

		// An empty config string gives an empty list, which later makes the type-level archive
		// report that no archive paths were found.
		StringTokenizer tk = new StringTokenizer( ini.main_arch_path(), " " );
		main_arch = new Vector<String>(1,1);
		while( tk.hasMoreTokens() ) {
			main_arch.addElement( tk.nextToken() );
		}
		tk = new StringTokenizer( ini.icbm_arch_path(), " " );
		icbm_arch = new Vector<String>(1,1);
		while( tk.hasMoreTokens() ) {
			icbm_arch.addElement( tk.nextToken() );
		}
		tk = new StringTokenizer( ini.epi_arch_path(), " " );
		epi_arch = new Vector<String>(1,1);
		while( tk.hasMoreTokens() ) {
			epi_arch.addElement( tk.nextToken() );
		}
		tk = new StringTokenizer( ini.temp_arch_path(), " " );
		temp_arch = new Vector<String>(1,1);
		while( tk.hasMoreTokens() ) {
			temp_arch.addElement( tk.nextToken() );
		}
		cache_path = ini.getCachePath();
		main_link = ini.main_link_path();
		icbm_link = ini.icbm_link_path();
		epi_link = ini.epi_link_path();
		epi_minSize = ini.epi_minSize();
		epi_minCount = ini.epi_minCount();
		main_thresh = ini.main_threshold();
		icbm_thresh = ini.icbm_threshold();
		epi_thresh = ini.epi_threshold();
		temp_thresh = ini.temp_threshold();
		groupMain = ini.groupMain();
		groupICBM = ini.groupICBM();
		groupEPI = ini.groupEPI();
		// Link scripts are written into the cache directory.
		tmp_dir = cache_path;

		debug = ini.debug();
		output = lb;
		links = new LinkReader();

		// tempJanitor is initialised only when a temp archive path exists; the cache janitor
		// always is.
		tempJanitor = new TempJanitor();
		if( temp_arch.size()>0 ) {
			String temp_path = temp_arch.elementAt(0);
			tempJanitor.init( temp_path, ini.getDays(), output, debug );
		}
		cacheJanitor = new TempJanitor();
		cacheJanitor.init( cache_path, ini.getDays(), output, debug );
	}

	/**
	 * Returns true only when the files reached the archive; the janitors run whether or not the
	 * move succeeded.
	 */
	public boolean archive( String session, String study )
	{
		if( disabled ) {
			output.println("MoveFiles:    disabled! quitting!");
			return false;
		}

		int type = getType( session, study );
		boolean success = archive( type, session, study );

		if( success ) {
			output.addMesg(session+" / "+study+" - Successfully moved to archive.");
		}
		if( type == TYPE_TEMP ) {
			tempJanitor.clean();
		}
		cacheJanitor.clean();
		return success;
	}

	/**
	 * Case-sensitive on the first character, so "PF137" gives TYPE_MAIN while "pf137" falls to the
	 * unrecognized branch and TYPE_TEMP. An empty session name makes charAt throw.
	 */
	private int getType( String session, String study )
	{
		if( ignoreType ) {
			return TYPE_MAIN;
		}

		char c = session.charAt( 0 );
		if( c == 'A' ) { // never archived, only erased from the cache
			output.addError(session+" / "+study+" - Will not be moved to archive.  This type of study is never archived.");
			// Clinical studies are deleted from the cache here (unless copyOnly), so the type
			// lookup itself has a side effect.
			erase_from_cache( session, study );
			return TYPE_CLINICAL;
		} else if( c == 'B' ) { // BMAP data -> ICBM
			return TYPE_ICBM;
		} else if( c == 'M' ) { // MRVigene, MPRage, ... -> Temporary
			return TYPE_TEMP;
		} else if( c == 'E' || c == 'D' || c == 'R' ) { //DTI -> EPI
			// For E, D and R sessions the study's size in the cache decides between the EPI and
			// main archives.
			if( isEchoPlanar( session, study )) {
				return TYPE_EPI;
			}
			return TYPE_MAIN;
		} else if( c == 'P' || c == 'C' || c == 'F' || c == 'S' ) { // lots of normal stuff
			return TYPE_MAIN;
		}
		// holding tank for bad sessions
		// hopefully, only a temporary spot for overlooked session types
		output.addError(session+" / "+study+" - Not a recognized session type.  Moving to temporary archive.");

		return TYPE_TEMP;
	}

	// moves the study into the archive chosen for the given type
	private boolean archive( int type, String session, String study )
	{
		// Clinical returns false so the caller does not count it as moved.
		if( type == TYPE_CLINICAL ) {
			return false;
		}
		String desc = getDescription( type );
		Vector<String> storage = getStorage( type );
		if( storage == null || storage.size() == 0 ) {
			output.println("MoveFiles:    no "+desc+" archive paths found");
			return false;
		}

		output.println("MoveFiles:    starting to move to "+desc+" archive.");

		String linkPath = getLinkPath( type );
		File linkFile = new File( linkPath + "/" + session + "/" + study );
		long threshold = getThreshold( type );

		String dest_path=null;

		// An existing link means the study was archived before. Without overWrite the cache copy
		// is discarded; with it, the destination is the partition root two levels above the link's
		// real target, e.g. a link resolving to /data3/PF137/00024 gives /data3.
		if( linkFile.exists() ) {
			if( !overWrite ) {
				output.addError(session+" / "+study+" - Images will not be moved to archive.  Files already exist at this location:", linkPath );
				output.println("MoveFiles:    study already exists");
				erase_from_cache( session, study );
				return false;
			}
			try {
				File canonical = linkFile.getCanonicalFile();
				File sessFile = canonical.getParentFile();
				File destFile = sessFile.getParentFile();
				dest_path = destFile.getCanonicalPath();
			} catch( IOException io ) {
				output.addError(session+" / "+study+" - Couldn't read archive links" );
				output.println("MoveFiles:    Couldn't read canonical path ("+linkFile.getAbsolutePath()+")");
				return false;
			}
		} else {
			// Grouping keeps studies of one session on a partition its other studies already use.
			if( isGrouped( type ) && linkPath != null ) {
				dest_path = getBest( linkPath, session, study, storage, threshold );
			} else {
				dest_path = getBiggest( storage, threshold);
			}
			// No partition above threshold: the study stays in the cache.
			if( dest_path == null ) {
				output.addError(session+" / "+study+" - Not enough space in "+desc+" archive");
				output.println("MoveFiles:    Not enough space in "+desc+" archive");
				return false;
			}
		}

		// In duplicate mode the chosen dest_path serves only as a space check: every storage path
		// gets a copy, no link is made, and the cache is erased only after all copies succeed.
		if( duplicate ) {
			boolean copyOnlyTemp = copyOnly;
			copyOnly = true;
			boolean failures = false;
			String path;
			boolean ok;
			for( int i=0; i<storage.size(); i++ ) {
				path = storage.get(i);
				ok = archive( path, session, study );
				if( !ok ) {
					failures = true;
				}
			}
			// Restored whether or not the copies failed, so later calls move again.
			copyOnly = copyOnlyTemp;

			// After all copies succeed, the cache copy is removed, unless copyOnly was set in the config.
			if( !failures ) {
				erase_from_cache(session, study);
			}
			return !failures;
		}

		// A failed move leaves the cache intact and creates no link.
		boolean success = archive( dest_path, session, study );
		if( !success ) {
			return false;
		}

		// A link is made only for a new destination; the temp type has no link path.
		if( !linkFile.exists() && linkPath != null ) {
			return createLinks( dest_path, linkPath, session, study );
		}
		return true;
	}

	/**
	 * The four helpers below map a type to its config settings; TYPE_CLINICAL and unknown values
	 * get "", null, false or 0.
	 */
	private String getDescription( int type )
	{
		switch( type ) {
		case TYPE_MAIN:
			return "main";

		case TYPE_EPI:
			return "EPI";

		case TYPE_ICBM:
			return "ICBM";

		case TYPE_TEMP:
			return "temp";
		}
		return "";
	}

	private Vector<String> getStorage( int type )
	{
		switch( type ) {
		case TYPE_MAIN:
			return main_arch;

		case TYPE_EPI:
			return epi_arch;

		case TYPE_ICBM:
			return icbm_arch;

		case TYPE_TEMP:
			return temp_arch;
		}
		return null;
	}

	private String getLinkPath( int type )
	{
		switch( type ) {
		case TYPE_MAIN:
			return main_link;

		case TYPE_EPI:
			return epi_link;

		case TYPE_ICBM:
			return icbm_link;

		case TYPE_TEMP:
			return null;
		}
		return null;
	}

	private boolean isGrouped( int type )
	{
		switch( type ) {
		case TYPE_MAIN:
			return groupMain;

		case TYPE_EPI:
			return groupEPI;

		case TYPE_ICBM:
			return groupICBM;

		case TYPE_TEMP:
			return false;
		}
		return false;
	}

	private long getThreshold( int type )
	{
		switch( type ) {
		case TYPE_MAIN:
			return main_thresh;

		case TYPE_EPI:
			return epi_thresh;

		case TYPE_ICBM:
			return icbm_thresh;

		case TYPE_TEMP:
			return temp_thresh;
		}
		return 0;
	}

	// a study counts as EPI when it has more than epi_minCount files or more than epi_minSize MB
	public boolean isEchoPlanar( String session, String study )
	{
		// Without init or a cache path the study is treated as EPI.
		if( disabled || cache_path == null ) {
			return true;
		}
		File f = new File( cache_path+"/"+session+"/"+study );
		File[] files = f.listFiles();

		int count = 0;
		if( files != null ) {
			count = files.length;
		} else {
			output.println("no files found at "+f.getPath());
		}

		// Example: with epi_minCount 1000, a study of 1500 files is EPI without its sizes being
		// read.
		if( count > epi_minCount ) {
			return true;
		}

		// Example: epi_minSize 500 gives 500,000,000 bytes; the sum stops as soon as it passes
		// that. A missing directory leaves both the count and the sum at 0, so the result is
		// false.
		long minSize = 1000000*epi_minSize;
		long size, sum=0;
		for( int i=0; files != null && i<files.length; i++ ) {
			size = files[i].length();
			sum += size;
			if( sum > minSize ) {
				return true;
			}
		}

		return false;
	}

	// creates path/dir, trying up to nTries times
	private File makeDirectory( String path, String dir )
	{
		// mkdir creates only the last level, so path must already exist. Up to five attempts are
		// made, and an existing directory is returned with no message.
		int nTries = 5;
		File f = new File( path+"/"+dir );
		int tries=0;
		while( tries<nTries && !f.exists() ) {
			try {
				f.mkdir();
			} catch( Throwable t ) {
				t.printStackTrace();
			}
			tries++;
		}
		if( !f.exists() ) {
			output.println("MoveFiles:    couldn't make "+path+"/"+dir+" in "+nTries+" tries");
			return null;
		} else if( tries>0 ) {
			output.println("MoveFiles:    made "+path+"/"+dir+" in "+tries+" tries");
		}
		return f;
	}

	/**
	 * Builds path/session/study one level at a time and returns the study directory, or null if
	 * the base is missing or a level cannot be made.
	 */
	private File makeFullPath( String path, String session, String study )
	{
		File f = new File( path );
		if( !f.exists() ) {
			output.println("MoveFiles.makeFullPath():    "+path+" doesn't exist");
			return null;
		}
		f = makeDirectory( path, session );
		if( f == null ) {
			return null;
		}
		f = makeDirectory( path+"/"+session, study );
		return f;
	}

	/**
	 * Also used for the cache side, so the source study directory is created if absent; an empty
	 * source then copies nothing and counts as success.
	 */
	private boolean archive( String archive_path, String session, String study )
	{
		output.println("MoveFiles:    moving files to "+archive_path);
		File source = makeFullPath( cache_path, session, study );
		if( source == null ) {
			return false;
		}
		File dest=null;

		dest = makeFullPath( archive_path, session, study );
		if( dest == null ) {
			// Fallback for paths under /archive: dropping the first 8 characters turns
			// "/archive/data3" into "/data3", which is tried instead.
			String localPath = archive_path;
			if( localPath.startsWith("/archive") ) {
				localPath = localPath.substring( 8, localPath.length() );
			}
			if( localPath.equals(archive_path) ) { // not under /archive, no local path to fall back on
				String s = "Unable to make "+archive_path+"/"+session+"/"+study;
				output.println("MoveFiles:    "+s);
				output.addError(session+" / "+study+" - "+s);
				return false;
			} else {
				File local = makeFullPath( localPath, session, study );
				if( local == null ) {
					String s = "Unable to make "+localPath+"/"+session+"/"+study;
					output.println("MoveFiles:    "+s);
					output.addError(session+" / "+study+" - "+s);
					return false;
				} else {
					dest = local;
				}
			}
		}

		File[] images = source.listFiles();
		int tally=0;
		File currentSource, currentDest;

		// A failing file is logged and skipped so the rest are still tried; any shortfall in the
		// tally returns false and leaves the cache directories in place.
		for( int i=0; i<images.length; i++ ) {
			currentSource = images[i];
			currentDest = new File( dest.getAbsolutePath()+"/"+currentSource.getName() );
			try {
				if( copyOnly ) {
					FileIO.copyNIO( currentSource, currentDest );
				} else {
					FileIO.move( currentSource, currentDest );
				}
			} catch( IOException e ) {
				String s = e.getMessage();
				if( s != null ) {
					output.println("MoveFiles:    "+s);
				} else {
					output.printStackTrace( e );
				}
				continue;
			}
			tally++;
		}

		if( tally != images.length ) {
			String s = "Incomplete move to archives ("+tally+"/"+images.length+")";
			output.println("MoveFiles:    "+s);
			output.addError(session+" / "+study+" - "+s);
			return false;
		}

		// File.delete removes only empty directories, so the session directory survives while it
		// still holds other studies.
		try {
			source.delete();
			source = source.getParentFile();
			source.delete();
		} catch( Exception e ) {
			output.printStackTrace( e );
		}

		return true;
	}

	/**
	 * Empty paths count as nothing to do and succeed. Trailing slashes are trimmed so the link
	 * path has no doubled separators.
	 */
	private boolean createLinks( String archive_path, String link_path, String session, String study )
	{
		if( archive_path.equals("") || link_path.equals("") ) {
			return true;
		}
		while( link_path.endsWith("/") ) {
			link_path = link_path.substring( 0, (link_path.length()-1) );
		}
		File link = new File( link_path+"/"+session );
		if( !link.exists() ) {
			link.mkdirs();
		}
		try {
			// The script makes the link and then deletes itself; it is named by study only, so
			// equal study numbers from different sessions reuse one name.
			PrintWriter action = new PrintWriter( new FileOutputStream( tmp_dir+"/link_"+study+".sh" ) );
			action.println( "ln -s "+archive_path+"/"+session+"/"+study+" "+link_path+"/"+session+"/"+study );
			action.println( "rm "+tmp_dir+"/link_"+study+".sh" );
			action.flush();
			action.close();
			// exec does not wait for csh to finish, so true means the script was started, not that
			// the link exists.
			Runtime.getRuntime().exec( "csh -f "+tmp_dir+"/link_"+study+".sh" );
			output.println("MoveFiles:    ran link script");
			return true;
		}
		catch( Exception e ) {
			output.println("MoveFiles:    unable to run link script");
			output.printStackTrace( e );
			output.addError(session+" / "+study+" - Unable to run link script");
			return false;
		}
	}

	/**
	 * Skipped under copyOnly so originals are kept. Every file must delete, otherwise an error is
	 * recorded and both directories stay; SecurityExceptions are ignored.
	 */
	private void erase_from_cache( String session, String study )
	{
		if( copyOnly ) { //don't erase from the original location!
			return;
		}

		File parent = new File( cache_path+"/"+session );
		File child = new File( cache_path+"/"+session+"/"+study );

		File current;
		File[] images = child.listFiles();
		int tally=0;
		boolean success;

		int nImages = 0;
		if( images != null ) {
			nImages = images.length;
		}

		for( int i=0; i<nImages; i++ ) {
			try{
				current = images[i];
				success = current.delete();
				if( success ) {
					tally++;
				}
			}
			catch( SecurityException e ) {
			}
		}

		if( tally != nImages ) {
			output.addError("unable to remove "+session+"/"+study+" from cache");
			return;
		}
		try {
			child.delete();
		} catch( SecurityException e ) {
		}

		try {
			// Succeeds only when the session has no studies left.
			parent.delete();
		} catch( SecurityException e ) {
		}
	}

	// prefer a partition already used by this session, else the one with the most space
	private String getBest( String linkpath, String session, String study, Vector<String> list, long threshold )
	{
		// Falls back to the partition with the most free space when no partition used by the
		// session qualifies.
		String temp = getMatch( linkpath, session, study, list, threshold );
		if( temp != null ) {
			return temp;
		}
		return getBiggest( list, threshold );
	}

	/**
	 * Candidates come from LinkReader, built from the session's existing links and the storage
	 * list. Each is tested alone through getBiggest, so the first one above threshold wins, even
	 * if a later one is larger.
	 */
	private String getMatch( String linkpath, String session, String study, Vector<String> pathlist, long threshold )
	{
		output.println("MoveFiles:    checking for other links from this session");

		String[] realstudylist;
		Vector<String> v;
		File sessiondir = new File( linkpath+"/"+session );
		String s = sessiondir.getAbsolutePath();
		if( !sessiondir.exists() ) {
			output.println("MoveFiles:    session dir doesn't exist - "+s);
			return null;
		}
		if( !sessiondir.isDirectory() ) {
			output.println("MoveFiles:    session dir is is not a dir - "+s);
			return null;
		}
		if( !sessiondir.canRead() ) {
			output.println("MoveFiles:    session dir is unreadable - "+s);
			return null;
		}

		realstudylist = links.read( sessiondir.getAbsolutePath() );
		v = links.match( realstudylist, pathlist );
		v = links.simplify( v );

		if( v != null && v.size() > 0 ) {
			String temp=null;
			Vector<String> v2;
			for( int i=0; i<v.size(); i++ ) {
				v2 = new Vector<String>(1,1);
				v2.addElement( v.elementAt(i) );
				temp = getBiggest( v2, threshold );
				if( temp != null ) {
					output.println("MoveFiles:    chose "+temp);
					return temp;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns the path whose df -k available value is largest and above threshold. Example:
	 * threshold 1,000,000 with /a at 800,000 and /b at 5,000,000 gives /b. Any exception aborts
	 * the whole search with null.
	 */
	private String getBiggest( Vector<String> list, long threshold )
	{
		output.println("MoveFiles:    checking for partition with the most space");
		long max=0;
		long free=0;
		String path=null;
		Process df=null;
		BufferedReader input;
		String line, line2;
		StringTokenizer tk;
		File wake = null;
		String pt;
		for( int i=0; i<list.size(); i++ ) {
			try {
				pt = list.elementAt(i);
				if( pt == null ) {
					output.println("MoveFiles:    no partitions given");
					output.addError("Given an empty list of partitions");
					return null;
				}
				wake = new File( pt );
				// The directory is listed before df runs on it.
				wake.list();
				df = Runtime.getRuntime().exec( "df -k "+pt );
				// The process is awaited before its output is read.
				df.waitFor();
				input = new BufferedReader( new InputStreamReader( df.getInputStream() ) );
				line = input.readLine();
				// The header line is skipped. When df wraps a long filesystem name onto its own
				// line, the numbers sit on the third line with no leading name; otherwise the name
				// is dropped from the second line first.
				line = input.readLine();
				line2 = input.readLine();
				df.destroy();
				if( line2 == null ) {
					if( line == null ) {
						output.print("MoveFiles:    df -k "+pt+" was null");
						continue;
					} else {
						tk = new StringTokenizer( line, " " );
						tk.nextToken();
					}
				} else {
					tk = new StringTokenizer( line2, " " );
				}
				tk.nextToken();
				tk.nextToken();
				// After the block and used counts, this token is the available count in 1K blocks.
				free = Long.valueOf( tk.nextToken() ).longValue();
				if( free > threshold && free>max ) {
					max = free;
					path = pt;
				}
			}
			catch( Exception e ) {
				if( df != null ) {
					df.destroy();
				}
				output.println("MoveFiles:    error parsing df -k");
				output.printStackTrace( e );
				output.addError("Problems parsing \"df -k\"");
				return null;
			}
		}

		// Also reached when no entry beat the threshold, since max then stays 0.
		if( max <= 0 ) {
			output.println("MoveFiles:    all drives full");
			output.addError("All hard drives in archive are full");
			return null;
		}
		if( path == null ) {
			output.addError("Mysterious error in MoveFiles.getBiggest()");
		}
		return path;
	}

}
