/*
 * Stores the proxy and update-check settings as strings in a java.util.prefs node obtained from
 * VallaVikPrefs, by default the "VBM Scribe" node; a subclass can pass another node name and reuse
 * the same accessors.
 */
package org.vallavik.vbmscribe;

import java.util.prefs.Preferences;

import org.vallavik.util.VallaVikPrefs;

public class PreferenceIO 
{
    protected Preferences p;
    
    public PreferenceIO()
    {
        init();
    }
    
    /** The same settings under another program's node. */
    protected PreferenceIO(String node)
    {
        p=VallaVikPrefs.getVallaVikNode(node);
    }
    
    private void init()
    {
        p=VallaVikPrefs.getVallaVikNode("VBM Scribe");
    }
    
    public void setProxyHost(String s)
    {
        p.put("proxyHost", s);
    }
    
    public String getProxyHost()
    {
        return p.get("proxyHost", "");
    }
    
    public void setProxyPort(String s)
    {
        p.put("proxyPort", s);
    }
    
    public String getProxyPort()
    {
        return p.get("proxyPort", "");
    }
    
    public void setProxyEnabled(boolean b)
    {
        // Booleans are written as "true" or "false", and the getters read any other stored text as
        // false.
        p.put("proxyEnabled", ""+b);
    }
    
    public boolean getProxyEnabled()
    {
        // When nothing is stored, the proxy is off; update checks below default to on.
        String s = p.get("proxyEnabled", "false");
        return "true".equals(s);
    }
    
    public boolean getCheckForUpdate()
    {
        String s = p.get("checkForUpdates", "true");
        return "true".equals(s);
    }
    
    public void setCheckForUpdate(boolean value)
    {
        p.put("checkForUpdates", ""+ value);
    }
}
