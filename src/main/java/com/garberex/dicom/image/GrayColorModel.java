/*
 * Maps pixel values from min to max onto an opaque gray ramp, using a table of packed ARGB values
 * indexed by pixel minus min. Each constructor builds the linear table. setWindowLevel overwrites
 * it with a windowed ramp, and every getter reads it, so a pixel outside min to max indexes past
 * the table and throws.
 */
package com.garberex.dicom.image;

import java.awt.image.ColorModel;

public class GrayColorModel extends ColorModel {

    private int[] table;
    private int max = 0;
    private int min = 0;

    private void buildTable() {
        table = new int[max+1-min];
        // The range 0 to 255 maps straight onto itself, so entry i is gray level i.
        if (min == 0 && max + 1 == 256) {
            for (int i = 0; i < 0x100; i++) {
                table[i] = 0xFF000000 | ((i & 0xFF) << 16) |
                                        ((i & 0xFF) <<  8) |
                                         (i & 0xFF);
            }
        } else {
            for (int i = min, gray; i < max + 1; i++) {
                // Linear scale: with min 0 and max 4095, pixel 2048 gives 255*2048/4095 = 127. max
                // must exceed min here, or the division throws.
                gray = 0xFF * (i - min) / (max - min);
                table[i-min] = 0xFF000000 | ((gray & 0xFF) << 16) |
                                            ((gray & 0xFF) <<  8) |
                                             (gray & 0xFF);
            }
        }
    }

    private void buildWindowTable(int window, int level) {
        // Index i stands for pixel i+min. Values below level are black and values above
        // level+window are white. With min 0, level 100 and window 200, pixel 150 gives 255*50/200
        // = 63.
        for (int i = 0; i < table.length; i++) {
            if (i < level-(min)) {
                table[i] = 0xFF000000;
            } else if (i > (level - min) + window) {
                table[i] = 0xFFFFFFFF;
            } else {
                int gray = 0xFF * (i-(level-(min))) / window;
                table[i] = 0xFF000000 | ((gray & 0xFF) << 16) |
                                            ((gray & 0xFF) <<  8) |
                                             (gray & 0xFF);
            }
        }
    }

    public GrayColorModel(int bits) {
        // With 8 bits, max is 255 and min stays 0, so buildTable takes the identity path.
        this(bits, ((1 << bits) - 1));
    }

    public GrayColorModel(int bits, int max) {
        super(bits);
        pixel_bits = bits;
        this.max = max;
        buildTable();
    }


    public GrayColorModel(int bits, int min, int max) {
        super(bits);
        pixel_bits = bits;
        this.min = min;
        this.max = max;
        buildTable();
    }

    public void setWindowLevel(WL wl) {
        buildWindowTable(wl.window, wl.level);
    }

    public int getAlpha(int pixel) {
        return 0xFF;
    }

    /**
     * Each table entry carries the same byte in red, green and blue, so the low byte serves all
     * three getters.
     */
    public int getRed(int pixel) {
        return table[pixel - (min)] & 0xFF;
    }

    public int getGreen(int pixel) {
        return table[pixel - (min)] & 0xFF;
    }

    public int getBlue(int pixel) {
        return table[pixel - (min)] & 0xFF;
    }

    public int getRGB(int pixel) {
        return table[pixel - (min)];
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

}
