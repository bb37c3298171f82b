/*
 * Deletes one archived study folder, or one image within it, after asking for confirmation on the
 * console. The session argument picks a link folder under the configured link path. The link is
 * resolved to the real archive folder through LinkReader.read. Files go first, then the real
 * folder, then the link. A log entry is written only when every delete succeeded.
 */
package org.vallavik.micropet;

import java.io.File;
import java.io.IOException;

import org.vallavik.archive.ArchiveLog;
import org.vallavik.archive.ConfigFile;
import org.vallavik.util.ByteConverter;

public class DeleteImages {
    public static void main( String args[] ){

        // With no arguments it returns without a message. The session is required and the image
        // name is optional.
        if( args.length < 1 )return;

        String session = args[0];
        String image_name = null;
        if( args.length >= 2 ){
            image_name = args[1];
        }

        ConfigFile config = new ConfigFile( null );

        String link_path = config.getLinkPath();
        String data_paths = config.getArchPath();

        if( link_path == null ||
            data_paths == null ){
            System.out.println( "Could not find config.ini file" );
            return;
        }

        // The session is spliced directly after link_path, so link_path must already end in a
        // separator. Session must have at least five characters or substring throws. For example,
        // "R1234" gives link_ses ending in "R1200/" and link_stu ending in "R1200/34".
        File link_ses = new File( link_path+session.substring( 0,3 )+"00/" );
        File link_stu = new File( link_path+session.substring( 0,3 )+"00/" + session.substring( 3,5 ) );

        if( !link_stu.exists() ){
            System.out.println( "Session does not exist "+link_stu.getAbsolutePath() );
            return;
        }

        File image = null;
        if( image_name != null ){
            // The image is reached through the link folder, so deleting it removes the file in the
            // real archive folder behind the link.
            image = new File( link_stu.getAbsolutePath() + "/"+image_name );
            if( !image.exists() ){
                System.out.println( "Image does not exist "+link_stu.getAbsolutePath() + "/"+image_name );
                return;
            }
        }

        LinkReader links = new LinkReader();
        // Each symbolic link in the hundreds folder is mapped to its real target path, in the
        // order the folder lists them.
        String real_studies[] = links.read( link_ses.getAbsolutePath() );

        String real_path = null;
        for( int i = 0 ; i < real_studies.length ; i++ ){
            // Targets are matched only by their trailing two characters, the same characters used
            // for link_stu, and the first match wins.
            if( !real_studies[i].endsWith( session.substring(3,5) ) )continue;
            real_path = real_studies[i];
            break;
        }

        if( real_path == null ){
            System.out.println( "Could not find data path" );
            return;
        }

        File real_stu = new File( real_path );

        if( image == null ){
            System.out.println( session + " contains "+real_stu.list().length + " files." );
            System.out.println( "Really delete them all?" );
            System.out.print( "(y/n/p) : " );
            char c;
            try{
                // Only the first byte typed is read; anything after it stays unread on the input
                // stream.
                int i = System.in.read(  );
                c = ByteConverter.getChar( (byte)i );
            }catch( Exception e ){
                System.out.println( "Error getting confirmation" );
                return;
            }
            // "p" lists the real folder's contents and exits without deleting. Any answer other
            // than y or Y cancels.
            if( c == 'p' || c == 'P' ){
                System.out.println( "Printing..." );
                String files[] = real_stu.list();
                for( int i = 0 ; i < files.length ; i++ ){
                    System.out.println( files[i] );
                }
                return;
            }else if( c != 'y' && c != 'Y' ){
                System.out.println( "Cancelling..." );
                return;
            }else{
                // fall to the bottom and perform delete
            }
        }else{
            System.out.println( "Really delete the image " + image_name + "?" );
            System.out.print( "(y/n) : " );
            char c = 'n';
            try{
                int i = System.in.read(  );
                c = ByteConverter.getChar( (byte)i );
            }catch( Exception e ){
                System.out.println( "Error getting confirmation" );
                return;
            }
            if( c != 'y' && c != 'Y' ){
                System.out.println( "Cancelling..." );
                return;
            }
        }

        System.out.println( "Deleting data..." );
        boolean failed = false;

        if( image == null ){

            // Only the direct entries are deleted. A non-empty subfolder makes File.delete return
            // false, which marks the run as failed, and the folder delete below then fails too.
            String files[] = real_stu.list();
            for( int i = 0 ; i < files.length ; i++ ){
                File temp = new File( real_stu.getAbsolutePath() + "/" + files[i] );
                try{
                    // File.delete() signals failure by returning false, not by throwing, so a
                    // false return is raised as an exception to reach these messages.
                    if( !temp.delete() )throw new IOException();
                }catch( Exception e ){
                    failed = true;
                    System.out.println( "Can not delete " + temp.getAbsolutePath() );
                }
            }
            try{
                if( !real_stu.delete() )throw new IOException();
            }catch( Exception e ){
                failed = true;
                System.out.println( "Can not delete " + real_stu.getAbsolutePath() );
            }
            try{
                // The link is removed after its target. A failure earlier does not stop this step,
                // because each delete has its own try block.
                if( !link_stu.delete() )throw new IOException();
            }catch( Exception e ){
                failed = true;
                System.out.println( "Can not delete " + link_stu.getAbsolutePath() );
            }
        }else{
            try{
                if( !image.delete() )throw new IOException();
            }catch( Exception e ){
                failed = true;
                System.out.println( "Can not delete " + image.getAbsolutePath() );
            }
        }

        // On any failed delete the run stops before the log is opened, so a partial deletion
        // leaves no log message.
        if( failed ){
            System.out.println( "Deletion incomplete." );
            return;
        }
        ArchiveLog log = new ArchiveLog();
        log.init( config );
        if( image != null ){
            log.addMesg( "Deleted image " + image_name );
        }else{
            log.addMesg( "Deleted session " + session );
        }
        log.close();

        System.out.println( "done." );
    }
}
