package org.vallavik.micropet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.vallavik.archive.ArchiveLog;
import org.vallavik.archive.ConfigFile;
import org.vallavik.util.FileIO;

/**
 * Main driver for archiving Micro PET data
 */
public class ArchiveMicro {

    private boolean debug;
    
    // extensions of filesnames that we want
    private String[] extensions;
    
    // path of datafiles
    private String data_path;
    
    /**
     *  the archive which the new files will be moved into.
     */
    private String archive_paths_s;
    
    /**
     *  path to the folder containing the links to raw data
     */
    private String link_path;

    private ArrayList<String> archive_paths;

    /** des file creater */
    private MicroToDes des;

    /** utility for reading filenames */
    private ParsePath parse;

    /** class for reading symbolic links */
    private LinkReader links;

    private ArchiveLog log = new ArchiveLog();
    
    private PrintWriter chmod;


    /**
     * Entry point for the archiver
     *
     * @param args optional path to the config file
     */
    public static void main( String[] args ) {
        ArchiveMicro archiver = new ArchiveMicro();
        
        String configPath = null;
        // Only the first argument is used; with none, ConfigFile gets null and picks its own
        // default location.
        if( args!= null && args.length>0 )
            configPath = args[0];
        
        ConfigFile config = new ConfigFile( configPath );
        if (!config.success()){
            System.out.println("Error reading config file");
            return;
        }
        
        try{
            archiver.init( config );
            archiver.start();
        }catch( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     *  Constructor for the ArchiveMicro object (init() is to be called afterwards)
     */
    public ArchiveMicro() {
        archive_paths = new ArrayList<String>();
        des = new MicroToDes();
        parse = new ParsePath( log );
        links = new LinkReader( log );
        
        
        data_path = null;
    }

    /**
     * Read Config file and check for valid paths
     *
     * @param config the loaded config file
     */
    public void init( ConfigFile config ) {
        
        // The chmod script is recreated on every run, so it only ever holds the commands of this
        // run; a failure here is printed and init carries on with chmod left null.
        try{
            String path = System.getProperty( "vallavik.micropet.chmod", "/home/micropet/bin/chmod.sh" );
            File f = new File(path);
            if (f.exists()) f.delete();
            chmod = new PrintWriter( new FileOutputStream (f) );
            chmod.println("#!/bin/bash");
        }
        catch( Exception e ){
            e.printStackTrace();
        }
        
        
        data_path = config.getDataPath();
        link_path = config.getLinkPath();
        
        // if data path is empty ( no files in folders), then escape
        try{
            File f = new File( data_path );
            File[] folders = f.listFiles();
            // An empty data folder ends the whole JVM here, before the log is opened.
            if( folders.length <=0 ){
                System.out.println( "No data to be transferred." );
                System.exit( 0 );
            }
        }catch( Throwable t ){ }

        // Extensions are split on whitespace; an empty setting leaves the array empty, so every
        // file later fails the extension check and is deleted.
        StringTokenizer st = new StringTokenizer( config.getExtensions() );
        extensions  = new String[st.countTokens()];
        int i = 0;
        while( st.hasMoreTokens() ){
            extensions[i++] = st.nextToken();
        }

        
        debug = config.debug();
        
        parse.setDebug(debug);
        // Link reading stays quiet even when debug is on for path parsing.
        links.setDebug(false);

        log.init(config);
        log.setConsoleOutput(true);
        
        archive_paths_s = config.getArchPath();
        // Archive paths are space separated, so a path containing a space is split into two
        // entries.
        st = new StringTokenizer( archive_paths_s, " " );
        while( st.hasMoreTokens() ){
            archive_paths.add( st.nextToken() );
        }
    }

    /**
     * check paths in config
     *
     * @param s path in question
     * @return boolean.
     */
    private boolean checkFolder( String s ) {
        String error = null;

        // File cannot be built from null, so a blank path stands in while the null case is
        // reported below.
        File f = new File( s == null ? "" : s );

        if( s==null )
            error = "path is null";
        else if( !f.exists() )
            error = "path, "+f.getAbsolutePath()+" does not exist";
        else if( !f.isDirectory() )
            error = "path, "+f.getAbsolutePath()+" is not a directory";
        else if( !f.canRead() )
            error = "path, "+f.getAbsolutePath()+" is unreadable";
        else if( !f.canWrite() )
            error = "path, "+f.getAbsolutePath()+" is unwritable";


        // Only the first failed check per path is logged.
        if( error != null ){
            log.addError( error );
            return false;
        }
        
        return true;
    }

    private void start(){
        boolean okay = true;
        // Each check runs even after an earlier failure, so every bad path is logged in one run,
        // not just the first.
        okay &= checkFolder( data_path );
        okay &= checkFolder( link_path );
        for( int i = 0; i < archive_paths.size() ; i++ ){
            okay &= checkFolder( archive_paths.get( i ) );
        }
        if( !okay )return;        
        
        // Each entry of the data folder is handled as one folder; entries that are plain files are
        // rejected by archiveFolder.
        File[] folders = (new File( data_path )).listFiles();
        
        for( int i = 0 ; i < folders.length ; i++ ){
            archiveFolder( folders[i] );
        }
        
        try{
            // The script is closed only after all folders are done; a null chmod from a failed
            // init lands in this catch.
            chmod.flush();
            chmod.close();
        }
        catch( Exception e ){
            e.printStackTrace();
        }
        
        log.close();
    }

    /**
     * Wraps the text in single quotes and writes each embedded quote as '\'' so the shell sees one
     * literal word, e.g. a'b becomes 'a'\''b'.
     */
    private static String shellQuote( String s ){
        return "'" + s.replace( "'", "'\\''" ) + "'";
    }

    /**
     * Builds a session id from the name's leading letter (or 'R' if none) and every digit before
     * the first underscore, e.g. "r12345_x.img" gives "r12345"; fewer than four digits returns
     * null.
     */
    private String getSession( String name ){
        char[] numbers = null;
        char letter = 'R';
        
        int count = 0;
        for( int i = 0; i < name.length() ; i++ ){
            char c = name.charAt( i );
            if( c == '_' )
                break;
            if( Character.isDigit( c ) )
                count++;
        }
        
        numbers = new char[count];
        if( count < 4 ){
            log.println( name+" - can't figure out R number" );
            return null;
        }
        
        // find out if the leader is a letter
        char c = name.charAt( 0 );
        if( Character.isLetter( c ) )
            letter = c;
            
        // collect the digits
        int index = 0;
        // Digits are counted only before the first underscore, and the index < count bound stops
        // collection there, since the leading digits come first in the name.
        for( int i = 0 ; i < name.length() && index < count ; i++ ){
            c = name.charAt( i );
            if( Character.isDigit( c ) ){
                numbers[index++] = c;
            }
        }
        
        String s = ""+letter;
        for( int i = 0 ; i < numbers.length ; i++ ){
            s = s + numbers[i];
        }
        return s;
    }

    /**
     * Moves the files of a folder into the archive.  Files are grouped by
     * session, and each session is stored under its round hundreds folder,
     * IE: R92343 is stored to R92300/43.
     * 
     * if we can find the linked subdir, we'll use it.
     * if we can't find the subdir, we'll find a drive, name the subdir correctly,
     * and place a link to it in the link folder.
     *
     * @param folder   folder to archive
     * @return         boolean
     */
    private boolean archiveFolder( File folder ) {
        
        if( !folder.isDirectory() || !folder.canRead() ){
            log.println( folder.getName()+" is not a folder" );
            return false;
        }
        
        File[] files = folder.listFiles();
        // list() and listFiles() of the same folder are assumed to return names in the same order,
        // so sessions[i] labels files[i].
        String[] sessions = folder.list();
        
        int files_left= 0;
        
        // fill in session array, strip off suffixes.
        
        for( int i = 0 ; i < sessions.length ; i++ ){
            sessions[i] = getSession( sessions[i] );
            if( sessions[i] == null ){
                // Files with no readable session id are deleted right away, not archived.
                files[i].delete();
            }else{
                files_left++;
            }
        }

        // Each pass archives one session: every file sharing the first remaining id is moved, and
        // its slot nulled, until none are left.
        while( files_left > 0 ){
            // get a session in the file
            String ses = null;
            for( int i = 0 ; i < sessions.length ; i++ ){
                if( sessions[i] != null ){
                    ses = sessions[i];
                    break;
                }
            }
            if( ses == null ){
                log.println( "ran out of files to move ("+files_left+")" );
                // if we bust out of loop before files_left goes to zero, we got dups left.
                return true;
            }

            // figure out possible and best directory to put files
            int l = ses.length();
            // Splits the id into its hundreds folder and last two digits, e.g. R92343 gives R92300
            // and 43; the id has at least four digits so the cut is valid.
            String ses100 = ses.substring(0, l-2 ) + "00";
            String ses99 = ses.substring( l-2, l );
            
            // attempt to find destination of linked folder
            String dest = null;
            
            File linkFile = new File( link_path+"/"+ses100+"/"+ses99+"/" );
            if( linkFile.exists() ){
                // An existing link means the session was archived before; the matching link target
                // is reused so all its files stay on the same drive.
                String dirs[] = links.read( link_path+"/"+ses100+"/" );
                for( int i = 0 ; i < dirs.length ; i++ ){
                    if( dirs[i].endsWith( ses99 ) ){
                        dest = dirs[i];
                        break;
                    }
                }
                
            }else{
                // find best spot to put data copied from the buffer.
                dest = links.find_best( link_path, ses100, ses99, archive_paths );
                
                // Create a symbolic link to the destination
                links.create_links( dest, link_path, ses100, ses99 );

                // append subfolder to the chosen partition
                dest = dest + "/"+ses100 +"/"+ ses99;
            }
            
            File archDir = new File( dest );
            
            // if we couldn't create a dest dir and one isn't there already
            // we can't create directories in disk
            archDir.mkdirs();
            // mkdirs() returns false both on failure and when the folder already exists, so
            // existence is checked instead.
            if( !archDir.exists() ){
                String error = archDir.getPath()+" doesn't exist";
                log.addError( error );
                log.println( "Unable to find a spot in the archive" );
                return false;
            }
                            
            // loop through files, see which are part of the session
            int fileTally = 0;
            for( int i = 0; i < sessions.length ; i++ ){
                // only move files of the current session
                if( !ses.equals( sessions[ i ] ) )continue;
                if( files[i] == null ){
                    log.println( "file was null" );
                }else{
                    
                    // only store files with one of the configured extensions,
                    // delete the others.
                    String name = files[i].getName();
                    boolean goodType = false;
                    int j = 0;
                    // Non-short-circuit & still stops the loop once goodType turns true, since the
                    // loop test is rechecked each pass.
                    while( !goodType & j < extensions.length ){
                        goodType |= name.endsWith( extensions[j] );
                        j++;
                    }
                    
                    if( !goodType ){
                        files[ i ].delete();
                        files[ i ] = null;
                        sessions[ i ] = null;
                        files_left--;
                    }else{
                        String rename = name;
                        // ".img.hdr" is 8 characters; the header is stored as ".img.txt", e.g.
                        // a.img.hdr becomes a.img.txt.
                        if( name.endsWith( ".img.hdr" ) ){
                            rename = name.substring( 0, name.length()-8 )+".img.txt";
                        }
                        
                        // check if data is already in archive.
                        if( new File( dest+"/"+rename ).exists() ){
                            String error = name+" already exists in "+dest;
                            log.addError( error );
                            files[ i ].delete();
                            files[ i ] = null;
                            sessions[ i ] = null;
                            files_left--;
                        }else{
                            boolean moved = false;
                            try{
                                FileIO.move( folder.getPath()+"/"+name, dest+"/"+rename );
                                moved = true;
                                fileTally++;
                            }catch( Exception e ){
                                String update = "Unable to move file: "+ name ;
                                log.println( update );
                                log.addError( update );
                                log.printStackTrace( e );
                            }
                            
                            // A .des file is made next to each renamed header, naming the image as
                            // prefix.img.
                            if( rename.endsWith( ".img.txt" ) ){
                                String prefix = rename.substring( 0, (rename.length() -8) );
                                
                                des.createDes( dest+"/"+prefix+".img.txt", prefix+".img", dest+"/"+prefix+".des" );
                            }
                            // The source is deleted only after a successful move; the slot is
                            // cleared either way, so a failed move leaves the file in place.
                            if( moved )
                                files[i].delete();
                            files[ i ] = null;
                            sessions[ i ] = null;
                            files_left--;
                        }
                    }
                }
            }
            
            try{
                // One chmod line is queued per session, quoted so destinations with spaces or
                // quotes stay one argument.
                chmod.println( "/bin/chmod 644 "+shellQuote( dest )+"/*" );
            }
            catch( Exception e ){
                log.printStackTrace( e );
            }
            
            String update = ses + " - archived "+fileTally+" files";
            log.addMesg( update );
        }
        
        // Succeeds only when the folder has been emptied; a non-empty folder is left in place.
        folder.delete();
        return true;
    }
}
