package org.vallavik.paperio.obj;

import java.io.Serializable;

/**
 * A box region given by its min (x1, y1, z1) and max (x2, y2, z2) corners in mm; RoiInfo names it, the workspace location
 * filter asks whether a focus lies inside.
 */
public class RegionInfo implements Serializable {

    public int x1, y1, z1;
    public int x2, y2, z2;

    public RegionInfo() {
    }

    /**
     * Corners may come in either order and are sorted per axis: min {10,0,5} and max {-10,4,5}
     * give (-10,0,5) to (10,4,5). Both arrays need at least three entries.
     */
    public void setSize(int[] min, int[] max) {
        x1 = Math.min(min[0], max[0]);
        y1 = Math.min(min[1], max[1]);
        z1 = Math.min(min[2], max[2]);
        x2 = Math.max(min[0], max[0]);
        y2 = Math.max(min[1], max[1]);
        z2 = Math.max(min[2], max[2]);
    }

    public boolean includes(float x, float y, float z) {
        // Inclusive on both ends, so a focus exactly on a face counts as inside.
        return x >= x1 && x <= x2 && y >= y1 && y <= y2 && z >= z1 && z <= z2;
    }

    public String toString() {
        return "(" + x1 + ", " + y1 + ", " + z1 + ") to (" + x2 + ", " + y2 + ", " + z2 + ")";
    }
}
