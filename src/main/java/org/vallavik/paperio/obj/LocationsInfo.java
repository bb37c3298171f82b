package org.vallavik.paperio.obj;

import java.io.Serializable;

/**
 * One location of an experiment summary (ExperimentInfo): its coordinates.
 */
public class LocationsInfo implements Serializable {

    float x, y, z;

    public String toString() {
        // Each location starts a new line with tab-separated coordinates, so joined locations read
        // as a table.
        return "\n" + x + "\t" + y + "\t" + z;
    }
}
