/*
 * Static helpers that copy, move and locate files and load text, streams, icons and images from
 * the file system or the classpath. Copy and move first call check, which validates the source,
 * creates the destination's parent directories and removes an existing destination when
 * overwriting is allowed. Copy then runs cp through a temporary bash script, and move tries a
 * plain rename before falling back to copy plus deleting the source. Resource lookups prefer a
 * real file at the given path and otherwise search the classpath by the path's last segment.
 */
package org.vallavik.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class FileIO {

    /**
     * Takes the path from the first argument; run with no arguments, args[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) {
        File file = new File(args[0]);
        mount_new(file);
    }

    public static void mount_new(File file) {
        automount(file);
    }

    /** lists the given path from a shell script so that an automounted directory gets mounted */
    public static void automount(File file) {
        // Passes the absolute path so the script does not depend on the working directory of the
        // spawned shell, and waits for the listing to complete.
        automount(file.getAbsolutePath(),true);
    }

    /**
     * Returns at once when os.name starts with Win, because the script needs /bin/bash. Failures
     * to write or run the script are printed and swallowed instead of thrown; with waitFor false
     * the method can return while ls is still running.
     */
    public static void automount(String path, boolean waitFor) {
        if (System.getProperty("os.name").startsWith("Win")) {
            return;
        }
        File f = null;
        try {
              f = File.createTempFile("temp_automount_script", "sh");
              PrintWriter action = new PrintWriter(new FileOutputStream(f));
              // Each single quote in the path is written as '\'' (close the quote, add an escaped
              // quote, reopen), so the path /mnt/a'b becomes ls '/mnt/a'\''b'.
              action.println("#!/bin/bash");
              // quote the path for the shell
              action.println("ls '"+path.replace("'", "'\\''")+"'");
              action.flush();
              action.close();
        } catch (Throwable t) {
            System.out.println("unable to automount "+path);
            t.printStackTrace();
            return;
        }
        try {
            Process automount = Runtime.getRuntime().exec("/bin/bash -f "+f.getAbsolutePath());
            if (waitFor) {
                // Blocking until ls exits means any mount triggered by the listing has completed
                // before the caller uses the path.
                automount.waitFor();
            }
        } catch (Exception e) {
            System.out.println("unable to automount "+path);
            e.printStackTrace();
        }
    }

    /**
     * Allows copying as a fallback, so a source that cannot be deleted after the copy only
     * produces a printed message.
     */
    private static void renameTo(File source, File dest) throws IOException {
        boolean copyOkay = true;
        renameTo(source,dest,copyOkay);
    }

    /**
     * An existing destination is deleted first, since File.renameTo may fail when the target
     * exists; if the rename still fails, wholeCopy copies the data and the source is deleted. Any
     * IOException from the copy, including the one for copyOkay false, is rethrown with a Copy
     * failed prefix.
     */
    private static void renameTo(File source, File dest, boolean copyOkay) throws IOException {
        // check the parameters
        if (source==null || dest==null) {
            throw new IOException("Invalid Parameters");
        }
        if (!source.exists()) {
            throw new IOException("Source file does not exist - "+source.getAbsolutePath());
        }
        final File parent = dest.getParentFile();
        if (!parent.exists()) {
            if (!parent.mkdirs()) {
                throw new IOException("Unable to write at "+parent.getAbsolutePath());
            }
        }
        if (dest.exists()) {
            if (!dest.delete()) {
                final String s = "Unable to write at "+dest.getAbsolutePath();
                throw new IOException(s);
            }
        }
        if (source.renameTo(dest)) {
            return;
        }
        // fall back to copying and deleting the source
        try {
            wholeCopy(source,dest);
            if (!source.delete()) {
                System.out.println("Copied only - "+dest.getAbsolutePath());
                // With copyOkay true a leftover source is tolerated; false makes it an error even
                // though dest already holds the data.
                if (copyOkay==false) {
                    throw new IOException("Copied but didn't move");
                }
            }
        } catch (IOException e) {
            throw new IOException("Copy failed: "+e.getMessage());
        }
    }

    /**
     * Runs at the start of copy and move and throws IOException when a file is null, the source is
     * missing or unreadable, the destination's parent cannot be created or used, or the
     * destination exists while overwrite is false. With overwrite true an existing destination is
     * deleted here, so later steps start without a target file.
     */
    private static void check(File source, File dest, boolean overwrite) throws IOException {
        if (source==null || dest==null) {
            throw new IOException("Invalid Parameters");
        }
        // source must exist
        if (!source.exists()) {
            throw new IOException("Source file does not exist - "+source.getAbsolutePath());
        }
        // source must be readable
        if (!source.canRead()) {
            throw new IOException("Insufficient permissions - "+source.getAbsolutePath());
        }
        // dest parent must exist and be writeable
        final File parent = dest.getParentFile();
        if (!parent.exists()) {
            final boolean mkdirs_success = parent.mkdirs();
            if (!mkdirs_success) {
                throw new IOException("Unable to create directory - "+parent.getAbsolutePath());
            }
        }
        if (!parent.isDirectory()) {
            throw new IOException("Not a directory - "+parent.getAbsolutePath());
        }
        // read and write must be okay
        if (!(parent.canRead() && parent.canWrite())) {
            throw new IOException("Insufficient permissions - "+parent.getAbsolutePath());
        }
        // dest must not exist
        if (dest.exists()) {
            if (overwrite==false) {
                throw new IOException("Destination file already exists - "+dest.getAbsolutePath());
            }
            if (!dest.delete()) {
                throw new IOException("Insufficient permissions - "+dest.getAbsolutePath());
            }
        }
    }

    public static void copy(File source, File dest) throws IOException {
        copy(source,dest,true);
    }

    /**
     * The copy is done by the cp script, and success is then judged by comparing lengths. For
     * example a 1024-byte source with a 512-byte destination leads to the destination being
     * deleted, so the existence test below throws. Errors from check or from the script's exit
     * status propagate unchanged.
     */
    public static void copy(File source, File dest, boolean overwrite) throws IOException {
        check(source,dest,overwrite);
        // try to copy using the script
        scriptCopy(source,dest);
        long sLen = source.length();
        long dLen = dest.length();
        if (sLen!=dLen) { // failed
            try {
                dest.delete();
            } catch (Throwable t) {
                // ignore
            }
        }
        if (!dest.exists()) {
            throw new IOException("Unable to create destination file - "+dest.getAbsolutePath());
        }
    }

    public static void copy(String source, String dest) throws IOException {
        copy(new File(source),new File(dest));
    }

    /**
     * copy a file using NIO channels
     */
    public static void copyNIO(File in, File out) throws IOException {
        // FileOutputStream creates or truncates out; unlike copy, no check or overwrite rule
        // applies here.
        final FileInputStream inStream = new FileInputStream(in);
        final FileChannel inChannel = inStream.getChannel();
        final FileOutputStream outStream = new FileOutputStream(out);
        final FileChannel outChannel = outStream.getChannel();
        try {
            // transferTo is repeated from the current position until the whole input is moved.
            final long size = inChannel.size();
            long position = 0;
            while (position < size) {
                // transferTo may move fewer bytes than requested, so position grows by the
                // returned count; a 10 MB file moved as 8 MB and then 2 MB ends with position
                // equal to size.
                position += inChannel.transferTo(position, size - position, outChannel);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (inStream != null) inStream.close();
            if (outStream != null) outStream.close();
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }

    public static void move(String source, String dest) throws IOException {
        move(new File(source),new File(dest));
    }

    public static void move(File source, File dest) throws IOException {
        move(source,dest,true,true);
    }

    /**
     * A successful File.renameTo ends the move; otherwise copy, which runs check again, duplicates
     * the file and the source is deleted. Exceptions from renameTo or delete are ignored.
     */
    public static void move(File source, File dest, boolean overwrite, boolean copyOkay) throws IOException {
        check(source,dest,overwrite);
        // try to move directly
        try {
            if (source.renameTo(dest)) {
                return;
            }
        } catch (Throwable e) {
            // ignore and continue
        }
        // try to copy
        copy(source,dest,overwrite);
        try {
            if (source.delete()) {
                return;
            }
        } catch (Throwable e) {
            // ignore
        }
        // Reached only when delete returned false or threw; the exists test lets a source that is
        // gone anyway count as moved.
        if (source.exists() && copyOkay==false) {
            throw new IOException("Unable to delete source file - "+source.getAbsolutePath());
        }
    }

    /**
     * Copies by writing a one-line cp command into a temporary bash script, running it and waiting
     * for it; a non-zero exit status becomes an IOException carrying that status. The temp name
     * combines the source name and the current milliseconds, and createTempFile adds its own
     * unique part.
     */
    private static void scriptCopy(File source, File dest) throws IOException {
        final String unique = source.getName();
        final long milli = System.currentTimeMillis();
        File f;
        String path;
        try {
              f = File.createTempFile("move_"+unique+"_"+milli, ".sh");
              path = f.getAbsolutePath();
        } catch (Throwable t) {
            throw new IOException("Unable to create temp file");
        }
        // quote the paths for the shell
        String temp = "";
        // Same quoting rule as automount, built character by character: the path is wrapped in
        // single quotes and each ' becomes '\''; for example /tmp/it's.txt becomes
        // '/tmp/it'\''s.txt'.
        String sourcePath = source.getAbsolutePath();
        for (int i=0; i<sourcePath.length(); i++) {
            final char c = sourcePath.charAt(i);
            if (c=='\'') {
                temp += "'\\''";
            } else {
                temp += c;
            }
        }
        sourcePath = "'"+temp+"'";
        temp = "";
        String destPath = dest.getAbsolutePath();
        for (int i=0; i<destPath.length(); i++) {
            final char c = destPath.charAt(i);
            if (c=='\'') {
                temp += "'\\''";
            } else {
                temp += c;
            }
        }
        destPath = "'"+temp+"'";
        try {
              final PrintWriter action = new PrintWriter(new FileOutputStream(f));
              // The script holds the single command cp 'source' 'dest'; cp's own output and error
              // text are not read.
              final String cp = "cp "+sourcePath+" "+destPath;
              action.println(cp);
              action.flush();
              action.close();
        } catch (Throwable t) {
            throw new IOException("Unable to write temp file");
        }
        Process p;
        try {
            p = Runtime.getRuntime().exec("/bin/bash -f "+path);
        } catch (Throwable t) {
            throw new IOException("Unable to run temp file");
        }
        try {
            // Waiting for cp lets copy compare file lengths as soon as this method returns.
            p.waitFor();
        } catch (InterruptedException e) {
            // ignore
        }
        int exit = p.exitValue();
        if (exit!=0) {
            throw new IOException("Copy script returned exit value of "+exit);
        }
        try {
            f.delete();
        } catch (Exception e) {
            throw new IOException("Unable to delete temp file");
        }
    }

    private static void slowCopy(File s, File d) throws IOException {

        final String source = s.getAbsolutePath();
        final String dest = d.getAbsolutePath();

        RandomAccessFile sfile = new RandomAccessFile(source,"r");
        RandomAccessFile dfile = new RandomAccessFile(dest,"rw");

        if (sfile==null || dfile==null) {
            if (sfile!=null) sfile.close();
            throw new IOException("Unable to open files");
        }

        final int size = 1;      // size of a read at one time
        int partialTally = 0;    // number of shorter than expected records

        int bytes_read = 0;
        byte bytes[] = new byte[size];
        long i = 0;
        while (true) {
            long offset = i*size;
            sfile.seek(offset);
            bytes_read = sfile.read(bytes);
            if (bytes_read<0 || bytes==null) {
                break;
            }
            if (bytes.length<size) {
                // this case is bound to be the last one
                partialTally += 1;
            }
            dfile.seek(offset);
            dfile.write(bytes);
            i++;
        }
        if (partialTally>1) {
            if (sfile!=null) sfile.close();
            if (dfile!=null) dfile.close();
            throw new IOException("Error reading bytes from source file");
        }
        sfile.close();
        dfile.close();
    }

    /**
     * Reads the whole source one byte at a time into memory, then writes it to the destination in
     * one pass, so memory use grows with file size. The bytes read and the destination length must
     * both equal the source length or IOException is thrown. A 3-byte source loops three times,
     * the fourth readFully throws EOFException, and sum ends at 3.
     */
    private static void wholeCopy(File s, File d) throws IOException {

        final String source = s.getAbsolutePath();
        final String dest = d.getAbsolutePath();

        final long sourceSize = s.length();
        // An empty source counts as an error, so the copy fallback in renameTo refuses an empty
        // file.
        if (sourceSize==0) {
            throw new IOException("Source file is empty");
        }
        System.out.println("FileIO:       sFile  - "+sourceSize);

        DataInputStream dis;
        ByteArrayOutputStream baos;
        DataOutputStream dos;
        try {
            final FileInputStream fis = new FileInputStream(source);
            dis = new DataInputStream(fis);
            baos = new ByteArrayOutputStream();
            final FileOutputStream fos = new FileOutputStream(dest);
            dos = new DataOutputStream(fos);
        } catch (Exception e) {
            System.out.println("FileIO:       Unable to open files");
            throw new IOException("Unable to open files");
        }

        final int size = 1;      // size of a read at one time
        int nBytes;              // number of bytes read
        int tally = 0;           // number of shorter than expected records
        long sum = 0;
        byte bytes[] = new byte[size];

        while (true) {
            nBytes = size;
            try {
                // readFully fills the one-byte buffer or throws EOFException at end of file, which
                // ends the loop.
                dis.readFully(bytes);
            } catch (EOFException e) {
                break;
            }
            if (nBytes<0 || bytes==null) {
                break;
            }
            if (bytes.length<size) {
                // this case is bound to be the last one
                tally += 1;
            }
            baos.write(bytes);
            sum += nBytes;
        }
        try {
            dis.close();
            // Only here do the buffered bytes reach the destination; failures while writing are
            // ignored, and the length checks below catch a short destination.
            baos.writeTo(dos);
            dos.flush();
            dos.close();
        } catch (Throwable e) {
            // do nothing - let it be garbage collected
        }
        final long destSize = d.length();
        // check on the status of the copy
        if (sum!=sourceSize) {
            System.out.println("FileIO:       Incomplete copy ("+sum+" of "+sourceSize+" bytes)");
            throw new IOException("Error reading bytes from source file");
        } else if (destSize!=sourceSize) {
            System.out.println("FileIO:       Incomplete copy ("+destSize+" of "+sourceSize+" bytes)");
            throw new IOException("Error reading bytes from source file");
        } else if (tally>1) {
            System.out.println("FileIO:       Error reading bytes from source file");
            throw new IOException("Error reading bytes from source file");
        }
    }


    /** return an InputStream for a file
     *
     */
    private static InputStream getStream(Object obj, String path) throws Exception {
        // An existing file at path wins; otherwise the path is cut to its last segment, so
        // images/icons/open.png is searched as open.png relative to the package of obj's class.
        // Splitting needs a separator after the first character, so on Unix /img/open.png stays
        // whole and resolves from the classpath root.
        if ((new File(path)).exists()) {
            return new FileInputStream(path);
        }
        String sep = System.getProperty("file.separator");
        if (path.indexOf("/") > 0) {
            sep = "/";
        }
        if (path.indexOf(sep) > 0) {
            final StringTokenizer st = new StringTokenizer(path,sep);
            while (st.hasMoreTokens()) {
                path = st.nextToken();
            }
        }
        try {
            return obj.getClass().getResourceAsStream(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** return a URL for a file
     *
     */
    public static URL getUrl(Object obj, String path) throws URISyntaxException {
        // Same search as getStream, returning a file URL or a classpath resource URL instead of an
        // open stream, or null when neither matches.
        if ((new File(path)).exists()) {
            try {
                return new File(path).toURI().toURL();  // find real file
            } catch (MalformedURLException e) {
                // we couldn't get a proper URL so bring it in the jar
            }
        }
        String sep = System.getProperty("file.separator");
        if (path.indexOf("/") > 0) {
            sep = "/";
        }
        // if there is a path, grab the last part for the search
        if (path.indexOf(sep) > 0) {
            final StringTokenizer st = new StringTokenizer(path,sep);
            while (st.hasMoreTokens()) {
                path = st.nextToken();
            }
        }
        try {
            return obj.getClass().getResource(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * open an ascii file from a jar or a directory
     * - searches directories as well as jar files
     * - if a path is provided, the last part of the path
     *   is used when searching a jar
     */
    public static BufferedReader openReader(Object obj, String path) {
        // Decodes with the platform default charset. Any failure, including a null stream from
        // getStream, which the InputStreamReader constructor rejects with NullPointerException, is
        // printed and becomes a null return.
        InputStream in = null;
        try {
            in = getStream(obj,path);
            return new BufferedReader(new InputStreamReader(in));
        } catch (Throwable t) {
            System.out.println("org.vallavik.util.FileIO - "+t.getMessage());
            System.out.println("openReader: can't open "+path);
            t.printStackTrace();
        }
        return null;
    }

    /** open a stream from a jar or a directory
     *    - searches directories as well as jar files
     *    - if a path is provided, the last part of the path is used when searching a jar
     */
    public static BufferedInputStream openStream(Object obj, String path) {
        // Unlike openReader, tests for a null stream explicitly and prints no stack trace; every
        // failure gives null.
        InputStream in = null;
        try {
            in = getStream(obj,path);
            if (in == null) {
                System.out.println("openStream: can't open "+path);
                return null;
            }
            return new BufferedInputStream(in);
        } catch (Throwable t) {
            System.out.println("org.vallavik.util.FileIO - "+t.getMessage());
            System.out.println("openStream: can't open "+path);
        }
        return null;
    }

    public static ImageIcon openIcon(Object obj, String name) throws URISyntaxException {
        return openIcon(obj,name,name);
    }

    public static ImageIcon openIcon(Object obj, String name, String description) throws URISyntaxException {
        // A null URL means neither a file nor a classpath resource matched, and null is returned
        // in place of an icon.
        final URL url = getUrl(obj,name);
        if (url == null)  {
            System.out.println("org.vallavik.util.FileIO - "+"loadIcon: can't open "+name);
            return null;
        }
        return new ImageIcon(url, description);
    }

    /** load an image from a running jar, the CLASSPATH or a file */
    public static Image openImage(Component observer, String name) throws NullPointerException
    {
        // Resources resolve relative to the component's class; without a URL the name is tried as
        // a file path through Toolkit.getImage. A MediaTracker then blocks until loading finishes,
        // so the returned Image is ready to draw, and any exception, including an interrupt while
        // waiting, is printed and gives null.
        try {
            Image image;
            URL url = getUrl(observer, name);
            if (url != null){
                image = java.awt.Toolkit.getDefaultToolkit().getImage(url);
            } else {
                image = java.awt.Toolkit.getDefaultToolkit().getImage(name);
            }
            final MediaTracker tracker = new MediaTracker(observer);
            tracker.addImage(image, 0);
            tracker.waitForAll();
            return image;
        }
        catch (Throwable e){
            System.out.println("org.vallavik.util.FileIO - "+e.getMessage());
            System.out.println("openImage: can't open "+name);
            return null;
        }
    }

}
