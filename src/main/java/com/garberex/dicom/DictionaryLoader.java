/*
 * Reads the dictionary.txt resource, looked up relative to this class's package, line by line and
 * passes each parsed entry to DDict.add, so DDict lookups find only the tags loaded here. A
 * missing resource or a read error ends the load with IllegalStateException.
 */
package com.garberex.dicom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Loads the data dictionary resource dictionary.txt (lines key;group;element;VR;description,
 * group and element in hex) into DDict.
 */
class DictionaryLoader {

    void load() {
        InputStream in = DictionaryLoader.class.getResourceAsStream("dictionary.txt");
        if (in == null)
            throw new IllegalStateException("DICOM data dictionary dictionary.txt not found in classpath");
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                // Lines starting with '#' and blank lines are skipped.
                if (line.startsWith("#") || line.trim().length() == 0)
                    continue;
                // StringTokenizer drops empty fields, so an empty field shifts the later ones
                // forward, and a ';' inside the description cuts it short.
                StringTokenizer t = new StringTokenizer(line, ";");
                int key = Integer.parseInt(t.nextToken());
                int group = Integer.parseInt(t.nextToken(), 16);
                int element = Integer.parseInt(t.nextToken(), 16);
                // A VR name not in DDict's table becomes type 0.
                int type = DDict.getTypeCode(t.nextToken());
                DDict.add(key, group, element, type, t.hasMoreTokens() ? t.nextToken() : "");
            }
            r.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read DICOM data dictionary: " + e);
        }
    }
}
