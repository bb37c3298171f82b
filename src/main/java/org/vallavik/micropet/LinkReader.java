package org.vallavik.micropet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.vallavik.archive.ArchiveLog;

public class LinkReader {

    private boolean debug = false;
    private ParsePath parse;
    private ArchiveLog log;

    /**
     * Constructor for the LinkReader object
     */
    public LinkReader() {
        this( new ArchiveLog() );
    }


    /**
     * Constructor for the LinkReader object
     *
     * @param daLog  ArchiveLog object
     */
    public LinkReader( ArchiveLog daLog ) {
        log = daLog;
        // This ParsePath is built without the log passed in.
        parse = new ParsePath();
    }


    /**
     * Sets the Debug attribute of the LinkReader object
     *
     * @param b  The new Debug value
     */
    public void setDebug( boolean b ) {
        parse.setDebug( b );
        debug = b;
    }

    /* check if there is a link directory already. if so use it.
     * else, return the partition with the most free space.
     */
    public String find_best( String linkpath, String session,
            String study, ArrayList<String> partitions ) {

        String temp = check_archive_for_match( linkpath, session, study, partitions );
        if( temp != null ) {
            return temp;
        } else {
            return do_check_return_max( partitions );
        }

    }


    /**
     * check to see if there is a linked path matching the day and subject.
     * if so, return the archive path holding the linked destination
     * (the one with the most free space, if several match).
     * else, return null.
     *
     * @param linkpath     link peth
     * @param session      R number, 1st 3
     * @param study        R number, last 2
     * @param pathlist     location to store data
     * @return             Best place to archive data
     */
    public String check_archive_for_match( String linkpath, String session,
            String study, ArrayList<String> pathlist ) {

        //first do some sanity checks to make sure everything is correct.
        File sessiondir = new File( linkpath + "/" + session );
        // A missing hundreds folder in the link path returns null quietly (logged only with
        // debug), which sends find_best to the free-space choice.
        if( sessiondir.exists() == false
                || sessiondir.isDirectory() == false
                || sessiondir.canRead() == false ) {

            return error( "session dir isn't right." );
        }

        String studylist[] = read( sessiondir.getAbsolutePath() );
        if( studylist == null ) {
            return error( "session dir isn't right." );
        }

        String realpath = "";

        //now find the realpath for studyNum subdir
        for( int i = 0; i < studylist.length; i++ ) {
            // Matched on the link target's ending, so the two digits must end the resolved path.
            if( studylist[i].endsWith( study ) ) {
                realpath = studylist[i];
                break;
            }
        }

        if( realpath.equals( "" ) ) {
            return null;  //study directory wasn't there at all ->
            //(first time through for this study)
            //hence, back to do_check_return_max
        }

        //now filter the list of usable archive paths.
        ArrayList<String> list = new ArrayList<String>();
        for( int i = 0; i < pathlist.size(); i++ ) {
            String temp_s = pathlist.get( i );
            // Keeps only partitions that are a prefix of the real target; more than one match is
            // resolved by free space.
            if( realpath.startsWith( temp_s ) ) {
                list.add( temp_s );
            }
        }

        if( list.size() <= 0 ) {
            return null;  //realpath wasn't one of the paths, hence null.
        }

        return do_check_return_max( list );
    }

    public String error( String error ) {
        if( debug ) log.println( error );
        return null;
    }

    private static String shellQuote( String s ) {
        return "'" + s.replace( "'", "'\\''" ) + "'";
    }


    /* checks through a list of partitions and returns partition with
     * largest amount of free room.
     */
    public String do_check_return_max( ArrayList<String> list ) {
        String in_string;
        long max = 0;
        long free = 0;
        String temp = "";
        String path = null;

        Process p = null;
        Process wake = null;

        for( int i = 0; i < list.size(); i++ ) {
            try {
                temp = list.get( i );

                if( temp != null ) {
                    // The ls output is never read; the process only touches the partition before
                    // df measures it.
                    wake = Runtime.getRuntime().exec( "ls " + temp );
                    p = Runtime.getRuntime().exec( "df -k " + temp );

                    InputStream in = p.getInputStream();
                    InputStreamReader reader = new InputStreamReader( in );
                    BufferedReader input = new BufferedReader( reader );

                    // The first df line is the header; the second holds filesystem, size, used and
                    // free in KB.
                    input.readLine();
                    in_string = input.readLine();
                    input.close();
                    reader.close();
                    in.close();
                    p.destroy();
                    wake.destroy();

                    // If df wraps a long filesystem name onto its own line the columns shift, and
                    // a parse error returns null for the whole list.
                    StringTokenizer tk = new StringTokenizer( in_string, " " );

                    tk.nextToken();    /* string which just gets tossed */
                    tk.nextToken();    /* total size */
                    tk.nextToken();    /* used */
                    free = Long.valueOf( tk.nextToken() ).longValue();

                    if( free > max ) {
                        max = free;
                        path = temp;
                    }
                }
            } catch( Exception e ) {
                if( wake != null ) wake.destroy();
                if( p != null ) p.destroy();
                if( debug ) log.println( "Caught an exception:" );
                if( debug ) log.println( e.getMessage() );
                return null;
            }
        }

        // Returns null when no partition reports more than 1 KB free.
        if( max <= 1 ) {
            return null;
        }

        return path;
    }



    /**
     * create a symbolic link in link_path to the study folder in the archive.
     *
     * @param archive_path   path containing real data
     * @param link_path      dir containing links to real data
     * @param session        R number, 1st 3
     * @param study          R number, last 2
     * @return               true if succesful
     */
    public boolean create_links( String archive_path, String link_path, String session, String study ) {

        FileOutputStream f;
        PrintWriter action;
        Process p = null;
        // The script name uses the first three characters of session plus the study digits, and
        // the script removes itself after it runs.
        String script = "./link_" + session.substring( 0, 3 ) + study + ".sh";

        String link_full_path = parse.mkdir( link_path, session );

        archive_path = parse.chopSeparator( archive_path );

        try {
            f = new FileOutputStream( script );
            action = new PrintWriter( f );
            action.println( "ln -s " + shellQuote( archive_path + "/" + session + "/" + study ) + " " +
                    shellQuote( link_full_path + "/" + study ) );
            action.println( "rm " + shellQuote( script ) );
            action.flush();
            action.close();
            f.flush();
            f.close();
            // Runs under csh while the script is written in sh syntax; csh still accepts these two
            // plain commands.
            p = Runtime.getRuntime().exec( "csh -f " + script );
            p.waitFor();
            p.destroy();
        } catch( Exception e ) {
            if( p != null ) p.destroy();
            String error = session + "/" + study + " - Unable to run link script";
            log.println( error );
            log.addError( error );
            return false;
        }

        return true;
    }


    /**
     * this gets the real path names for a current path of symbolic links.
     *
     * @param path   base folder containing symbolic links
     * @return       list of real data paths corresponding to link folders
     */
    public String[] read( String path ) {
        path = parse.chopSeparator( path );
        int count = 0;
        // list() returns null for a missing folder, which throws here before the try below.
        String list[] = (new File( path )).list();
        String realstudylist[] = new String[list.length];

        Process p = null;
        // ls -l /abs_path_to_link
        try {
            // ls -l gives a list of files and symbolic link destinations
            p = Runtime.getRuntime().exec( "ls -l " + path );
            // Waiting before reading the output can stall if ls fills the pipe on large folders.
            p.waitFor();

            // get the ls list
            BufferedReader i = new BufferedReader( new InputStreamReader( p.getInputStream() ) );
            String s = i.readLine();
            // The first readLine skips the "total" header; entries are assumed to follow in the
            // same order as File.list().
            while( s != null && count < realstudylist.length ) {
                s = i.readLine();
                realstudylist[count++] = s;
            }

            i.close();
            p.destroy();
        } catch( Exception e ) {
            if( p != null ) p.destroy();
            e.printStackTrace();
            return null;
        }

        // find real path from [link] -> [abs_path_to_data]
        for( int i = 0; i < list.length; i++ ) {
            // Finds the " -> " arrow that ls prints between the link and its target.
            int arrow = realstudylist[i].indexOf( " -> " );

            if( arrow < 0 ) {
                log.println( "out of tokens" );
                return null;
            }

            // the path follows the arrow.
            String realstudypath = realstudylist[i].substring( arrow + 3 );
            // Drops the space that follows "->" in ls output.
            realstudypath = realstudypath.substring( 1, realstudypath.length() );
            realstudypath = parse.chopSeparator( realstudypath );

            realstudylist[i] = realstudypath;
        }

        return realstudylist;
    }

}
