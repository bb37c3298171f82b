/*
 * Declares three package-private static integer constants in a holder class with no other members.
 */
package com.garberex.dicom;

class DicomConstants
{

    static final int FLAG_ONE = 1;
    static final int FLAG_SIXTEEN = 16;
    static final int FLAG_1006 = 1006;
}
