package com.garberex.dicom.image;

/**
 * A display window width and level (center).
 */
public class WL {
    /**
     * The fields are public and unchecked, and a new instance holds 0 and 0.
     */
    public int window;
    public int level;
}
