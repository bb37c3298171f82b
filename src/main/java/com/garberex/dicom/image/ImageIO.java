/*
 * Turns the pixel element of a DicomImage into AWT ImageProducers, one per frame, and hands
 * producers back into a DicomImage through PixelDataWriter. The constructor reads size, bit
 * depths, frame count and the photometric string, and turns the meta information UID into an
 * encoding. getImageProducer then either passes encoded bytes to the toolkit, or calls getPixels,
 * which decompresses or slices the frame and unpacks it into bytes or ints. It pairs the result
 * with a gray, indexed or direct color model. setImageProducer blocks until the writer signals
 * completion.
 */
package com.garberex.dicom.image;

import com.garberex.dicom.Debug;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.codec.Compression;

import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.util.Vector;

public
class ImageIO {

    DicomImage dcm;
    int width;
    int height;
    int bitsAllocated;
    int bitsStored;
    int frameCount;
    int max;
    int planarConfiguration;
    int mask;
    int pixelRepresentation;
    String photometricInterpretation;
    boolean decode = false;
    int encoding;

    /**
     * Codes 8193 to 8195 become 0, so getPixels reads the raw element. Any other nonzero code goes
     * to Compression.decompressFrame.
     */
    void setEncoding(int enc) {
        switch (enc) {
            case 8193:
            case 8194:
            case 8195: encoding = 0;
                break;
            default: encoding = enc;
                break;
        }
    }

    // delivers byte[] for 8 bit monochrome and palette color,
    // int[] for wider monochrome and for RGB
    Object getPixels(int frame) {
        // Encoded data is read as item frame+1, so frame 0 is item 1. A missing codec or a read
        // error yields null, with a stack trace only when Debug.DEBUG is above 0.
        if (encoding != 0) {
            try {
            return Compression.decompressFrame(encoding,
                                                (byte[]) dcm.get(1184,
                                                                 frame+1),
                                                width, height);
            } catch (DicomException noCodec) {
                if (Debug.DEBUG > 0) noCodec.printStackTrace();
                return null;
            } catch (IOException ioe) {
                if (Debug.DEBUG > 0) ioe.printStackTrace();
                return null;
            }
        } else {
            //copy the requested frame into its own array
            byte[] pixelDataIn;
            // A single frame uses the element array as it is; otherwise the frame is copied out.
            // Example: at 512 by 512 with 16 bits allocated, frame 2 starts at 512*512*2*16/8 =
            // 1048576 and spans 524288 bytes.
            if (frameCount == 1) {
                pixelDataIn = (byte[]) dcm.get(1184);
            } else {
                if (bitsAllocated > 8) {
                    pixelDataIn = copyFrame((byte[]) dcm.get(1184),
                                     width*height*frame*bitsAllocated/8,
                                     width*height*bitsAllocated/8);
                } else {
                    if (photometricInterpretation.equals("RGB")) {
                        pixelDataIn = copyFrame((byte[]) dcm.get(1184),
                                         width*height*frame*3,
                                         width*height*3);
                    } else {
                        pixelDataIn = copyFrame((byte[]) dcm.get(1184),
                                         width*height*frame,
                                         width*height);
                    }
                }
            }
            // copyFrame gives null when the frame lies outside the data.
            if (pixelDataIn == null) {
                return null;
            }
            // Palette indices stay as bytes; getImageProducer supplies the color tables.
            if (photometricInterpretation.equals("PALETTE COLOR")) {
                return pixelDataIn;
            }
            if (photometricInterpretation.startsWith("MONOCHROME")) {
                if (bitsAllocated == 8) {
                  return pixelDataIn;
                } else if (bitsAllocated == 16) {
                    int[] pixelDataOut = new int[width*height];
                    // For signed pixels the high byte keeps its sign, and adding 2^(bitsStored-1)
                    // shifts the range to start at 0 before masking. With 16 bits stored, bytes FF
                    // FF (-1) become -1 + 32768 = 32767, and 00 80 (-32768) become 0.
                    if (pixelRepresentation == 1) {
                        for (int i = 0; i < width*height; i++) {
                            pixelDataOut[i] =
                                    DicomOutputStream.unsignedByte(pixelDataIn[i*2]);
                            pixelDataOut[i] += (
                                (pixelDataIn[i*2+1] << 8) + (1 << (bitsStored - 1)));
                            pixelDataOut[i] &= mask;
                            if (i > 131072
                               && i < 131584) {
                              System.out.println(pixelDataOut[i]);
                            }
                        }
                    } else {
                        // Unsigned little-endian pairs, low byte first, cut to bitsStored bits by
                        // mask.
                        for (int i = 0; i < width*height; i++) {
                            pixelDataOut[i] =
                                    DicomOutputStream.unsignedByte(pixelDataIn[i*2]);
                            pixelDataOut[i] +=
                                (DicomOutputStream.unsignedByte(pixelDataIn
                                    [i*2+1]) << 8);
                            pixelDataOut[i] &= mask;
                        }
                    }
                    return pixelDataOut;
                } else if (bitsAllocated == 24) {
                    int[] pixelDataOut = new int[width*height];
                    // Three little-endian bytes per pixel, masked the same way.
                    for (int i = 0; i < width*height; i++) {
                        pixelDataOut[i] =
                                DicomOutputStream.unsignedByte(pixelDataIn[i*3]);
                        pixelDataOut[i] +=
                            (DicomOutputStream.unsignedByte(pixelDataIn[i*3+1]) << 8);
                        pixelDataOut[i] +=
                            (DicomOutputStream.unsignedByte(pixelDataIn[i*3+2]) << 16);
                        pixelDataOut[i] &= mask;
                    }
                    return pixelDataOut;
                } else if (bitsAllocated == 32) {
                    int[] pixelDataOut = new int[width*height];
                    for (int i = 0; i < width*height; i++) {
                        pixelDataOut[i] =
                                DicomOutputStream.unsignedByte(pixelDataIn[i*4]);
                        pixelDataOut[i] +=
                            (DicomOutputStream.unsignedByte(pixelDataIn[i*4+1]) << 8);
                        pixelDataOut[i] +=
                            (DicomOutputStream.unsignedByte(pixelDataIn[i*4+2]) << 16);
                        pixelDataOut[i] +=
                            (DicomOutputStream.unsignedByte(pixelDataIn[i*4+3]) << 24);
                        pixelDataOut[i] &= mask;
                    }
                    return pixelDataOut;
                }
                else {
                  // Other widths fall through, and for a MONOCHROME string the method ends by
                  // returning null.
                  System.out.println("BA: "+bitsAllocated);
                }
            }
            //handles interleaved and planar separated RGB
            if (photometricInterpretation.equals("RGB")) {
                int[] pixelDataOut = new int[width*height];
                // Interleaved triples pack as 0xRRGGBB, so bytes 10 20 30 give 0x102030.
                if (planarConfiguration == 0) {
                    for (int i = 0; i < width*height; i++) {
                        pixelDataOut[i] =
                            (DicomOutputStream.unsignedByte(pixelDataIn[i*3])<<16);
                        pixelDataOut[i] +=
                            (DicomOutputStream.unsignedByte(pixelDataIn[i*3+1])<<8);
                        pixelDataOut[i] +=
                            (DicomOutputStream.unsignedByte(pixelDataIn[i*3+2]));
                    }
                } else {
                    // In planar layout the red, green and blue planes are each width*height bytes
                    // long, read at i, i+width*height and i+2*width*height.
                    for (int i = 0; i < width*height; i++) {
                        pixelDataOut[i] = (DicomOutputStream.unsignedByte(pixelDataIn[i])
                                                                        <<16);
                        pixelDataOut[i] +=
                            (DicomOutputStream.unsignedByte(pixelDataIn[i+width*height])
                                                                        <<8);
                        pixelDataOut[i] +=
                            (DicomOutputStream.unsignedByte(pixelDataIn[i+2*width*height]));
                    }
                }
                return pixelDataOut;
            }
        }
        return null;
    }

    private static byte[] copyFrame(byte[] source, int offset, int length) {
        // Rejects null, negative arguments and ranges running past the end. Comparing offset with
        // source.length - length keeps offset+length from overflowing.
        if (source == null || offset < 0 || length < 0
                || offset > source.length - length) {
            return null;
        }
        byte[] frame = new byte[length];
        System.arraycopy(source, offset, frame, 0, length);
        return frame;
    }

    byte[] getPalette(int encodedTag, int descriptorTag) throws
                                                        DicomException {
        // Descriptor value 0 gives the entry count and value 1 the first mapped pixel value. The
        // table always has 256 slots, so first value plus count must fit within 256.
        int numEntries = dcm.getI(descriptorTag, 0);
        int firstValue = dcm.getI(descriptorTag, 1);
        byte[] returnValue = new byte[256];
        if (numEntries < 0 || firstValue < 0
                || firstValue > returnValue.length
                || numEntries > returnValue.length - firstValue) {
            throw new DicomException("Invalid palette descriptor");
        }
        int len;
        // With a single value, the data is raw bytes read as little-endian 16-bit entries, and
        // each entry keeps only its high byte: 0x34 0x12 gives 0x1234 >> 8 = 0x12. The first entry
        // is read even when the count is 0, hence the minimum of two bytes.
        if ((len = dcm.getSize(encodedTag)) == 1) {
             byte[] buffer = (byte[]) dcm.get(encodedTag);
             if (buffer == null || buffer.length < 2 * Math.max(numEntries, 1)) {
                 throw new DicomException("Invalid palette data");
             }
             int maxIntensity = DicomOutputStream.unsignedByte(buffer[0])
                     + ((DicomOutputStream.unsignedByte(buffer[1]) << 8));
             // Slots below the first mapped value take the high byte of the first entry.
             for (int i = 0; i < firstValue; i++) {
                 returnValue[i] = (byte) (maxIntensity >> 8);
             }
             for (int i = 0; i < numEntries; i++) {
                 returnValue[i + firstValue] = (byte) (
                    (DicomOutputStream.unsignedByte(buffer[2*i])
                      + (DicomOutputStream.unsignedByte(buffer[2*i+1]) << 8))
                      >> 8);
             }
        } else {
             // Otherwise each entry is a separate value fetched with getI.
             int maxIntensity = dcm.getI(encodedTag, 0);
             for (int i = 0; i < firstValue; i++) {
                 returnValue[i] = (byte) (maxIntensity >> 8);
             }
             for (int i = 0; i < numEntries; i++) {
                 returnValue[i + firstValue] = (byte)
                                                (dcm.getI(encodedTag, i) >> 8);
             }
        }
        return returnValue;
    }

    int calcMax(int[] values) {
        // Returns the largest masked value, or 0 for an empty array.
        int max = 0;
        for (int i = 0; i < values.length; i++) {
            if ((values[i] & mask) > max) max = (values[i] & mask);
        }
        return max;
    }

    int calcMax(byte[] b) {
        int max = 0;
        // 8-bit data is not scanned and is taken to reach 255. Widths other than 8, 16 and 32 give
        // 0.
        if (bitsAllocated == 8) {
            max = 0xFF;
        } else if (bitsAllocated == 16) {
            int t =0;
            for (int i = 0; i < b.length/2; i++) {
                t = DicomOutputStream.unsignedByte(b[2*i])
                        + (DicomOutputStream.unsignedByte(b[2*i+1]) << 8);
                if ((t & mask) > max) max = (t & mask);
            }
        } else if (bitsAllocated == 32) {
            int t = 0;
            for (int i = 0; i < b.length/4; i++) {
                t = DicomOutputStream.unsignedByte(b[4*i])
                        + (DicomOutputStream.unsignedByte(b[4*i+1]) << 8) +
                    (DicomOutputStream.unsignedByte(b[4*i+2]) << 16)
                        + (DicomOutputStream.unsignedByte(b[4*i+3]) << 24);
                if ((t & mask) > max) max = (t & mask);
            }

        }
        return max;
    }

    //the constructor reads the dimensions, the number of frames and
    //the transfer syntax from the DicomImage
    public ImageIO(DicomImage dcm) throws DicomException {
        this.dcm = dcm;
        width = this.dcm.getI(467);
        height = this.dcm.getI(466);
        bitsAllocated = this.dcm.getI(475);
        bitsStored = this.dcm.getI(476);
        pixelRepresentation = this.dcm.getI(478);
        // The shift is done in long so that bitsStored 32 works: (1L<<32)-1 cast to int is -1, all
        // bits set. 12 bits give 0xFFF.
        mask = (int) ((1L << bitsStored)-1);
        planarConfiguration = this.dcm.getI(463);
        photometricInterpretation = this.dcm.getS(462);
        if (photometricInterpretation != null) {
          photometricInterpretation = photometricInterpretation.trim();
        }
        frameCount = this.dcm.getI(464);
        // A getI result of Integer.MAX_VALUE is taken as no value, giving one frame and max 0. A
        // max of 0 makes getImageProducer compute the maximum from the pixels.
        if (frameCount == Integer.MAX_VALUE) frameCount = 1;
        max = this.dcm.getI(480);
        if (max == Integer.MAX_VALUE) max = 0;
        try {
            int compression = 0;
            Object uidQuery = null;
            // If reading the meta information fails, compression stays 0 and the pixels are read
            // unencoded.
            try {
                 uidQuery = this.dcm.getFileMetaInformation().getS(31);
            } catch (Exception noTransferSyntax) {}
            if (uidQuery != null) {
                // An unrecognised UID string throws UnknownUIDException, which is rethrown as
                // DicomException.
                compression = UID.getUIDEntry((String)uidQuery).getConstant(); 
            }
            setEncoding(compression);
        } catch (UnknownUIDException u){
            throw new DicomException("ImageIO not possible: "+u.getMessage());
        }
    }

    public ImageProducer getImageProducer() throws DicomException  {
        return getImageProducer(0);
    }

    public ImageProducer getImageProducer(int frameNumber) throws DicomException {
        if (frameNumber >= frameCount) {
            throw new DicomException("Index exceeds number of frames");
        }
        // Encoding 8196 is not decoded here; the frame bytes go whole to the toolkit's
        // createImage.
        if (encoding == 8196) {
            return Toolkit.getDefaultToolkit().createImage(
                    (byte[]) dcm.get(1184, frameNumber+1)).getSource();
        }
        Object o = getPixels(frameNumber);
        if (o == null) {
            throw new DicomException("Error ocurred building ImageProducer "+
                                     frameNumber);
        }
        if (photometricInterpretation.trim().equals("MONOCHROME1")) {
            if (bitsAllocated == 8) {
                // 8-bit MONOCHROME1 uses the 0 to 255 identity gray table.
                GrayColorModel cm = new GrayColorModel(8);
                return new MemoryImageSource(width, height, cm,
                             (byte[]) o, 0, width);
            } else {
                // When encoded, the decoded frame is scanned; otherwise the whole raw element is,
                // so the maximum covers every frame. The result is stored in max and reused for
                // later frames. With max 4095, pixel 2048 shows as gray 127.
                if (max == 0) max = (encoding != 0) ? calcMax((byte[]) o)
                                    : calcMax(
                                        (byte[]) dcm.get(1184)
                                        );
                GrayColorModel cm = new GrayColorModel(bitsAllocated, max);
                return new MemoryImageSource(width, height, cm,
                             (int[]) o, 0, width);
            }
        }
        if (photometricInterpretation.trim().equals("MONOCHROME2")) {
            if (bitsAllocated == 8) {
                // Identity ramp, so index i maps to gray i. The final -1 means no transparent
                // index.
                byte[] r = new byte[256];
                byte[] g = new byte[256];
                byte[] b = new byte[256];
                for (int i = 0; i < 256; i++) {
                    r[i] = g[i] = b[i] = (byte)i;
                }
                IndexColorModel cm = new IndexColorModel(8, 256, r, g, b, -1);
                return new MemoryImageSource(width, height, cm,
                             (byte[]) o, 0, width);
            } else {
                if (max == 0) max = (encoding != 0) ? calcMax((byte[]) o)
                                    : calcMax(
                                (byte[]) dcm.get(1184)
                                        );
                GrayColorModel cm = new GrayColorModel(bitsAllocated, max);
                return new MemoryImageSource(width, height, cm,
                             (int[]) o, 0, width);
            }
        }
        if (photometricInterpretation.trim().equals("PALETTE COLOR")) {
            // Each call builds one 256-entry channel from its data tag and descriptor tag.
            byte[] r = this.getPalette(498, 494);
            byte[] g = this.getPalette(499, 495);
            byte[] b = this.getPalette(500, 496);
            IndexColorModel cm = new IndexColorModel(8, 256, r, g, b);
            return new MemoryImageSource(width, height, cm,
                                         (byte[]) o, 0, width);
        }
        if (photometricInterpretation.equals("RGB")) {
            // The masks match the 0xRRGGBB packing built in getPixels.
            DirectColorModel cm = new DirectColorModel(24, 0xFF0000,
                                                        0x00FF00, 0x0000FF);
            return new MemoryImageSource(width, height, cm, (int[])o, 0, width);
        }
        // Any other photometric string gives null.
        return null;
    }

    public Vector getImageProducers() throws DicomException {
        // Frames are built in order. The first failure throws, and no vector is returned.
        Vector imageProducers = new Vector(frameCount);
        for (int i = 0; i < frameCount; i++) {
            imageProducers.addElement((getImageProducer(i)));
        }
        return imageProducers;
    }

    /**
     * Synchronized so that wait() can release this monitor. PixelDataWriter notifies through
     * imageIO once imageComplete has written the pixels.
     */
    public synchronized void setImageProducer(ImageProducer ip) {
        PixelDataWriter pdw = new PixelDataWriter(this);
        ip.startProduction(pdw);
        // A producer that finishes inside startProduction has already set done, so there is no
        // wait; otherwise the thread waits for the notify. An interrupt is printed and the method
        // goes on.
        if (!pdw.done) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Detaches the writer once the image is written.
        ip.removeConsumer(pdw);
    }

    public int size() {
        return frameCount;
    }

    public DicomImage getSource() {
        return dcm;
    }

    boolean isDecoded() {
        return decode;
    }

}
