package org.vallavik.scribe;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Looks up ICD codes for a diagnosis, and descriptions for a code, in the code table icdCodes.txt
 * beside this class (tab-separated rows of diagnosis, code, description, primary and secondary
 * context). Diagnoses are matched without regard to case. With verbose set, a diagnosis missing
 * from the table is reported on standard error.
 */
public class ICDCodeLookup {

    private ArrayList<ICDCode> codes = new ArrayList<ICDCode>();
    private boolean verbose;

    public ICDCodeLookup(boolean verbose) {
        this.verbose = verbose;
        try {
            // When the table is missing this stream is null, so the reader throws and the catch
            // below leaves the list empty; every lookup then finds nothing.
            InputStream in = ICDCodeLookup.class.getResourceAsStream("icdCodes.txt");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                // Lines starting with # and blank lines are skipped.
                if (line.startsWith("#") || line.trim().length() == 0) continue;
                // The -1 limit keeps trailing empty fields, so a row with empty context columns
                // still has five fields. A row with fewer fields throws, which ends the load; rows
                // read before it are kept.
                String[] f = line.split("\t", -1);
                codes.add(new ICDCode(f[0], f[1], f[2], f[3], f[4]));
            }
            r.close();
        } catch (Exception e) {
            System.err.println("ICDCodeLookup: unable to read the ICD code table " + e);
        }
    }

    private ArrayList<ICDCode> find(String diagnosis) {
        ArrayList<ICDCode> found = new ArrayList<ICDCode>();
        for (ICDCode c : codes)
            if (diagnosis != null && c.getDiagnosis().equalsIgnoreCase(diagnosis.trim()))
                found.add(c);
        // Reported on every call, so each public lookup that misses prints once.
        if (verbose && found.isEmpty())
            System.err.println("ICDCodeLookup: no ICD code for diagnosis " + diagnosis);
        return found;
    }

    public boolean containsDiagnosis(String diagnosis) {
        // In verbose mode this also reports a miss.
        return !find(diagnosis).isEmpty();
    }

    /** All codes of the diagnosis joined by ", ", or "" if it is not in the table. */
    public String getCodes(String diagnosis) {
        String s = "";
        for (ICDCode c : find(diagnosis))
            s += (s.length() > 0 ? ", " : "") + c.getSpecificICD();
        return s;
    }

    /** The first code of the diagnosis, or "" if it is not in the table. */
    public String getSpecificCode(String diagnosis) {
        ArrayList<ICDCode> found = find(diagnosis);
        return found.isEmpty() ? "" : found.get(0).getSpecificICD();
    }

    /** The codes of the diagnosis, or null if it is not in the table. */
    public String[] getSpecificCodes(String diagnosis) {
        ArrayList<ICDCode> found = find(diagnosis);
        if (found.isEmpty()) return null;
        String[] s = new String[found.size()];
        for (int i = 0; i < s.length; i++) s[i] = found.get(i).getSpecificICD();
        return s;
    }

    /** The code descriptions of the diagnosis, or null if it is not in the table. */
    public String[] getSpecificDescriptions(String diagnosis) {
        ArrayList<ICDCode> found = find(diagnosis);
        if (found.isEmpty()) return null;
        String[] s = new String[found.size()];
        for (int i = 0; i < s.length; i++) s[i] = found.get(i).getSpecificDescription();
        return s;
    }

    /** The description of the code, or "" if the code is not in the table. */
    public String getSpecificDescriptionByCode(String code) {
        for (ICDCode c : codes)
            if (code != null && c.getSpecificICD().equalsIgnoreCase(code.trim()))
                return c.getSpecificDescription();
        return "";
    }
}
