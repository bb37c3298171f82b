package org.vallavik.scribe;

import java.io.File;

import org.vallavik.util.VallaVikPrefs;

/**
 * Scribe's settings: those of vbmscribe.PreferenceIO (proxy, update check) under the given
 * preferences node, and Scribe's own. Booleans are saved as "true"/"false" text, and any other
 * stored text reads as false.
 */
public class PreferenceIO extends org.vallavik.vbmscribe.PreferenceIO
{
    private String node;
    
    public PreferenceIO(String node)
    {
        super(node);
        // Kept for getPath; the preferences themselves come through the superclass.
        this.node = node;
    }
    
    /** The program's data folder, where the local search lists are kept. */
    public String getPath()
    {
        return VallaVikPrefs.getVallaVikPath(node);
    }
    
    /** The coding level: 0 basic (most help), 1 intermediate, 2 expert (no help). */
    public int getDisableTrainingMode()
    {
        // Reads 0 (basic) until a level is stored.
        return p.getInt("disableTrainingMode", 0);
    }
    
    public void setDisableTrainingMode(int level)
    {
        p.putInt("disableTrainingMode", level);
    }
    
    public String getHelpLang()
    {
        return p.get("helpLang", "english");
    }
    
    public void setHelpLang(String lang)
    {
        p.put("helpLang", lang);
    }
    
    /** Whether the note on sparse coding is still shown when a task paper is started. */
    public boolean getSparseCodingMsg()
    {
        String s = p.get("sparseCodingMsg", "true");
        // Only exact "true" counts, so "TRUE" reads false. The note shows until something else is
        // stored.
        return "true".equals(s);
    }
    
    public void setSparseCodingMsg(String value)
    {
        // Stored as given; any value but "true" turns the note off.
        p.put("sparseCodingMsg", value);
    }
    
    /** Null when no directory was stored yet. */
    public File getLastOpenDirectory()
    {
        String s = p.get("lastOpenDirectory", null);
        if (s == null)
            return null;
        return new File(s);
    }
    
    public void setLastOpenDirectory(File dir)
    {
        // A null folder is ignored and the stored one kept.
        if (dir != null)
            p.put("lastOpenDirectory", dir.getAbsolutePath());
    }
}
