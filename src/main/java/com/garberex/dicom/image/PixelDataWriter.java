/*
 * Collects the pixels an ImageProducer sends and, on STATICIMAGEDONE, writes them into the
 * DicomImage of its ImageIO through imagePixelData. The producer's calls set the color model, the
 * size and the pixel buffer. imageComplete then tries, in order, a gray write, a palette write
 * when at most 256 colors occur, and a plain int write. After any of these it sets done and
 * notifies the ImageIO monitor that setImageProducer waits on. setDimensions must come before
 * partial setPixels calls, since their buffer is sized from width and height.
 */
package com.garberex.dicom.image;

import com.garberex.dicom.DicomException;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;
import java.util.Vector;

/**
*   with this class we guess back from the ImageProducer representation
*   to the DICOM encoded pixels
*/

class PixelDataWriter implements ImageConsumer {

    DicomImage image;
    ImageIO imageIO;
    byte[] pixelBytes;
    int[] pixelInts;
    int width;
    int height;
    ColorModel colorModel;
    boolean byteMode;
    /**
     * Set just before the notify; setImageProducer reads it to decide whether to wait.
     */
    public boolean done;

    public PixelDataWriter(ImageIO ii) {
        imageIO = ii;
        image = ii.dcm;
        done = false;
    }

    boolean isGrayscale() {
        // byteMode reflects the last setPixels call. Byte pixels count as gray when every map
        // entry has equal red, green and blue.
        if (byteMode) {
            if (colorModel instanceof IndexColorModel) {
                IndexColorModel cm = (IndexColorModel) colorModel;
                for (int i = 0; i < cm.getMapSize(); i++) {
                    int r = cm.getRed(i);
                    int g = cm.getGreen(i);
                    int b = cm.getBlue(i);
                    if (r != g || g != b) {
                        return false;
                    }
                }
                return true;
            }
            System.out.println("??? bytes + not indexcolor");
        } else {
            if (colorModel instanceof GrayColorModel) {
                return true;
            } else if (colorModel instanceof DirectColorModel) {
                // A DirectColorModel is checked pixel by pixel, not by its masks, so it counts as
                // gray when every pixel present is gray.
                for (int i = 0; i < width*height; i++) {
                    if ((colorModel.getRed(pixelInts[i])
                         != colorModel.getGreen(pixelInts[i])) ||
                         (colorModel.getGreen(pixelInts[i])
                         != (colorModel.getBlue(pixelInts[i])))) return false;
                }
                return true;
            } else {
                System.out.println("??? ints + not directcolor");
            }
        }
        // Byte pixels without an IndexColorModel, and int pixels with any other model, print a
        // note and reach here as not gray.
        return false;
    }

    Vector buildPalette() {
        Vector palette = new Vector(256);
        if (byteMode) {
            // Byte mode keeps every map entry in index order, so the pixel bytes stay valid
            // indices. Each entry is packed as 0xRRGGBB.
            IndexColorModel cm = (IndexColorModel) colorModel;
            for (int i = 0; i < cm.getMapSize(); i++) {
                int rgb = (cm.getRed(i) << 16) + (cm.getGreen(i) << 8) +
                          (cm.getBlue(i));
                palette.addElement(new Integer(rgb));
            }
            return palette;
        } else {
            // Int mode gathers distinct pixel values in first-seen order. contains is a linear
            // search, and a 257th distinct value makes the method return null.
            for (int i = 0; i < width*height; i++) {
                int rgb = pixelInts[i];
                if (!palette.contains(new Integer(rgb))) {
                    palette.addElement(new Integer(rgb));
                    if (palette.size() > 256) return null;
                }
            }
        }
        return palette;
    }

    boolean isIdentityPalette() {
        // Only red is compared: entry i must have red i, which lets the byte values be written as
        // they are.
        IndexColorModel im = (IndexColorModel) colorModel;
        for (int i = 0; i < im.getMapSize(); i++) {
            if (im.getRed(i) != i) return false;
        }
        return true;
    }

    void writePixels() {
        if (colorModel instanceof IndexColorModel) {
            if (isIdentityPalette()) {
                try {
                    image.imagePixelData(height, width, 8, 8, 7, pixelBytes);
                } catch (DicomException dicomE) {
                    dicomE.printStackTrace();
                }
            } else {
                // Otherwise each index is replaced by its red value, which isGrayscale has matched
                // to green and blue.
                byte[] resampled = new byte[width*height];
                for (int i = 0; i < width*height; i++) {
                    resampled[i] = (byte) colorModel.getRed(pixelBytes[i]);
                } try {
                    image.imagePixelData(height, width, 8, 8, 7, resampled);
                } catch (DicomException dicomE) {
                    dicomE.printStackTrace();
                }
            }
        } else if (colorModel instanceof GrayColorModel) {
            int depth = colorModel.getPixelSize();
            // Each int splits into depth/8 little-endian bytes. At depth 16, 0x0ABC becomes BC
            // then 0A.
            int depth2 = depth/8;
            byte[] resampled = new byte[width*height*depth2];
            for (int i = 0; i < width*height; i++) {
                for (int j = 0; j < depth2; j++) {
                    resampled[i*depth2+j] = (byte) ((
                                              (pixelInts[i]) & (0xFF << j*8)
                                                   ) >> j*8);
                }
            }
            try {
                image.imagePixelData(height, width, depth, depth, depth-1,
                                     resampled);
            } catch (DicomException dicomE) {
                    dicomE.printStackTrace();
            }
        } else if (colorModel instanceof DirectColorModel) {
            //keep only the lowest byte of each pixel
            byte[] resampled = new byte[width*height];
            // With 0xRRGGBB packing the low byte is blue, which isGrayscale found equal to red and
            // green.
            for (int i = 0; i < width*height; i++) {
                resampled[i] =  (byte) (pixelInts[i] & 0xFF);
            }
            try {
                image.imagePixelData(height, width, 8, 8, 7, resampled);
            } catch (DicomException dicomE) {
                dicomE.printStackTrace();
            }
        } else {
           System.out.println("cm: "+colorModel);
        }
    }

    void writeWithPalette(Vector palette) {
        int depth = palette.size();
        // The tables are always 256 long; slots past the palette size stay 0.
        byte[] r = new byte[256];
        byte[] b = new byte[256];
        byte[] g = new byte[256];
        for (int i = 0; i < depth; i++) {
            r[i] = (byte) ((((Integer) palette.elementAt(i)).intValue() & 0xFF0000) >> 16);
            g[i] = (byte) ((((Integer) palette.elementAt(i)).intValue() & 0x00FF00) >> 8);
            b[i] = (byte) (((Integer) palette.elementAt(i)).intValue() & 0x0000FF);
        }
        if (colorModel instanceof IndexColorModel) {
            try {
                image.imagePixelData(height, width, pixelBytes, r, g, b);
            } catch (DicomException e) {
                e.printStackTrace();
            }
        } else if (colorModel instanceof DirectColorModel) {
            // Maps each color to its palette position. byteValue stores positions 128 to 255 as
            // negative bytes with the same bits, so 199 becomes -57, which is 0xC7.
            Hashtable paletteTable = new Hashtable(depth);
            for (int i = 0; i < depth; i++) {
                paletteTable.put(palette.elementAt(i), new Integer(i));
            }
            pixelBytes = new byte[width*height];
            for (int i = 0; i < width*height; i++) {
                pixelBytes[i] = ((Integer) paletteTable.get(new Integer(pixelInts[i]))).byteValue();
            }
            try {
                image.imagePixelData(height, width, pixelBytes, r, g, b);
            } catch (DicomException e) {
                e.printStackTrace();
            }
        }
    }

    void writeIntPixels() {
        try {
            // Fallback for more than 256 colors: the ints go out unchanged.
            image.imagePixelData(height, width, 0, pixelInts);
        } catch (DicomException e) {
            e.printStackTrace();
        }
    }

    public void imageComplete(int state) {
        // Other states do nothing, so done stays false.
        if (state== STATICIMAGEDONE) {

            if (isGrayscale()) { //this includes false DirectColorModel
                                  //but not real 24 bit DirectColorModel
                writePixels();
                done = true;
                synchronized(imageIO) {
                    imageIO.notify();
                }
                return;
            }
            //write out paletted
            Vector pal = buildPalette();
            if (pal != null) {
                writeWithPalette(pal);
                done = true;
                synchronized(imageIO) {
                    imageIO.notify();
                }
                return;
            }
            writeIntPixels();
            done = true;
            synchronized(imageIO) {
                imageIO.notify();
            }
            return;

        }
    }

    public void setColorModel(ColorModel cm) {
        colorModel = cm;
    }

    public void setDimensions(int w, int h) {
        width = w;
        height = h;
    }

    public void setHints(int i) { }

    public void setPixels(int x, int y, int w, int h, ColorModel cm, byte[] b,
                                                            int o, int scns) {
        // A whole-image call keeps the producer's array itself, while a partial call copies each
        // row into a width*height buffer. Row i of the block goes from o+(i-y)*scns to x+i*width,
        // so with x 10 and y 5, row 6 lands at 10+6*width.
        if (x==0 && y == 0 && w == width && h == height) {
            pixelBytes = b;
        } else {
            if (pixelBytes == null) pixelBytes = new byte[width*height];
            for (int i = y; i < y+h; i++) {
                System.arraycopy(b, o+(i-y)*scns, pixelBytes, x+i*width, w);
            }
        }
        byteMode = true;
    }

    public void setPixels(int x, int y, int w, int h, ColorModel cm, int[] i,
                                                             int o, int s) {
        if (x==0 && y == 0 && w == width && h == height) {
            pixelInts = i;
        } else {
            // Same row layout as the byte version, but in an int buffer.
            if (pixelInts == null) pixelInts = new int[width*height];
            for (int j = y; j < y+h; j++) {
                System.arraycopy(i, o+(j-y)*s, pixelInts, x+j*width, w);
            }
        }
        byteMode = false;
    }

    public void setProperties(Hashtable h) { }
}
