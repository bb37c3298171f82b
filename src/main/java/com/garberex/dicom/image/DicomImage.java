package com.garberex.dicom.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * A DicomObject holding one image; imagePixelData sets the pixel data with the image pixel
 * module elements that describe it.
 */
public class DicomImage extends DicomObject {

    private void setImage(int rows, int columns, int samples, String photometric,
            int bitsAllocated, int bitsStored, int highBit, byte[] pixels) throws DicomException {
        // Samples per pixel is set by tag and the rest by dictionary key. Those keys must stay in
        // step with dictionary.txt.
        set_ge(0x0028, 0x0002, new Integer(samples));
        set(462, photometric);
        set(466, new Integer(rows));
        set(467, new Integer(columns));
        set(475, new Integer(bitsAllocated));
        set(476, new Integer(bitsStored));
        set(477, new Integer(highBit));
        set(478, new Integer(0));
        set(1184, pixels);
    }

    /** Monochrome pixels, bitsAllocated/8 bytes each, little endian. */
    public void imagePixelData(int rows, int columns, int bitsAllocated, int bitsStored,
            int highBit, byte[] pixels) throws DicomException {
        setImage(rows, columns, 1, "MONOCHROME2", bitsAllocated, bitsStored, highBit, pixels);
    }

    /** 8-bit palette indices with a 256-entry palette. */
    public void imagePixelData(int rows, int columns, byte[] pixels, byte[] red, byte[] green,
            byte[] blue) throws DicomException {
        setImage(rows, columns, 1, "PALETTE COLOR", 8, 8, 7, pixels);
        byte[][] lut = {red, green, blue};
        for (int c = 0; c < 3; c++) {
            // descriptor: entries (0 = 65536), first mapped value, bits per entry
            set(494 + c, new Integer(lut[c].length), 0);
            set(494 + c, new Integer(0), 1);
            set(494 + c, new Integer(8), 2);
            // Each 8-bit palette value goes into the low byte of a 16-bit little-endian word, with
            // the high byte 0. Red 0xFF is stored as FF 00, which reads as 255.
            byte[] data = new byte[lut[c].length * 2];
            for (int i = 0; i < lut[c].length; i++)
                data[2 * i] = lut[c][i];
            set(498 + c, data);
        }
    }

    /** RGB pixels given as ints 0xRRGGBB, stored with the given planar configuration. */
    public void imagePixelData(int rows, int columns, int planarConfiguration, int[] pixels)
            throws DicomException {
        // pixels must hold at least rows * columns entries. A very large product overflows int.
        int n = rows * columns;
        byte[] data = new byte[3 * n];
        for (int i = 0; i < n; i++) {
            for (int c = 0; c < 3; c++) {
                // c = 0, 1, 2 shift by 16, 8, 0 and keep the low byte, so 0x123456 gives 0x12,
                // 0x34, 0x56. Value 0 interleaves RGBRGB; any other value stores all reds, then
                // greens, then blues.
                byte v = (byte) (pixels[i] >> (16 - 8 * c));
                if (planarConfiguration == 0)
                    data[3 * i + c] = v;
                else
                    data[c * n + i] = v;
            }
        }
        setImage(rows, columns, 3, "RGB", 8, 8, 7, data);
        set(463, new Integer(planarConfiguration));
    }
}
