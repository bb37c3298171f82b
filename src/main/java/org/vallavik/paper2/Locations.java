/*
 * Serializable record of one focus. Coordinates starts as a three-element array that set_xyz
 * fills, while the translated values sit in separate fields.
 */
package org.vallavik.paper2;

import java.io.Serializable;

/** One reported focus: its coordinates as published and as translated. */
public class Locations implements Serializable {
    public int Location_ID;
    public float[] Coordinates = new float[3];
    public float Xtrans, Ytrans, Ztrans;
    public String Renvarel_label, LeftRightType, SPI_Score, Publ_SPI_Val, SPI_Unit, SPI_p_Val,
            Extend, Functional_Area, Percent_SI, SPI_sign;

    public Locations() {
    }

    /**
     * Writes into the existing array in place, so anyone holding Coordinates sees the new values.
     */
    public void set_xyz(float x, float y, float z) {
        Coordinates[0] = x;
        Coordinates[1] = y;
        Coordinates[2] = z;
    }
}
