/*
 * Path helpers that test for a '/' separator, strip trailing '/' characters, and create one
 * directory named session under base.
 */
package org.vallavik.micropet;

import java.io.File;

import org.vallavik.archive.ArchiveLog;

public class ParsePath {

    public ParsePath() {}

    public ParsePath(ArchiveLog l) {
    }

    public void setDebug(boolean b) {
    }

    public boolean checkUnix() {
        return File.separatorChar == '/';
    }

    /**
     * Returns the absolute path if the directory exists afterwards, including when it already
     * existed; otherwise returns null.
     */
    public String mkdir(String base, String session) {
        base = chopSeparator(base);
        final File f = new File(base + "/" + session);

        f.mkdir();
        if (f.exists()) {
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    public String chopSeparator(String path) {
        while (path.endsWith("/")) { path = path.substring(0, path.length() - 1); }
        return path;
    }

}
