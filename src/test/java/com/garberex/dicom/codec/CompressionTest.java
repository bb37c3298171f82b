/*
 * Checks that Compression returns MR slices made by MrSlices to their exact pixels, both for files
 * compressed by external tools and for data it compresses itself and hands to an external decoder.
 * Each test builds one slice in the temporary folder and reads it into a DicomObject. It then
 * calls decompress or compress on a Compression wrapped around that same object and compares the
 * array stored under key 1184 with MrSlices.pixels for the same slice number. Compression changes
 * the object in place, so every check reads o after the call.
 */
package com.garberex.dicom.codec;

import static org.junit.Assert.*;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.MrSlices;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rleFileDecompressesToTheOriginalPixels() throws Exception {
        DicomObject o = MrSlices.read(MrSlices.make(tmp.getRoot(), "r.dcm", "PE1", 3, 1, "dcmcrle"));
        // Before decompression the meta entry read with getS(31) holds one UID, and the assert
        // after decompress expects a different one, so decompress rewrites the file meta
        // information as well as the pixels.
        assertEquals("1.2.840.10008.1.2.5", o.getFileMetaInformation().getS(31));
        new Compression(o).decompress();
        assertArrayEquals(MrSlices.pixels(1), (byte[]) o.get(1184));
        assertEquals("1.2.840.10008.1.2.1", o.getFileMetaInformation().getS(31));
    }

    @Test
    public void jpegLosslessFromDcmtkDecompresses() throws Exception {
        DicomObject o = MrSlices.read(MrSlices.make(tmp.getRoot(), "j.dcm", "PE1", 3, 2, "dcmcjpeg +e1"));
        new Compression(o).decompress();
        assertArrayEquals(MrSlices.pixels(2), (byte[]) o.get(1184));
    }

    @Test
    public void rleCompressionIsRefusedAndThePixelsStay() throws Exception {
        DicomObject o = MrSlices.read(MrSlices.make(tmp.getRoot(), "p.dcm", "PE1", 3, 4, null));
        try {
            // Code 8198 must make compress throw DicomException; the assert after the catch then
            // shows that the refused call left the pixel array untouched.
            new Compression(o).compress(8198);
            fail("RLE compression accepted");
        } catch (DicomException expected) {
        }
        assertArrayEquals(MrSlices.pixels(4), (byte[]) o.get(1184));
    }

    @Test
    public void jpegLosslessWrittenHereIsReadByDcmtk() throws Exception {
        File dir = tmp.getRoot();
        DicomObject o = MrSlices.read(MrSlices.make(dir, "e.dcm", "PE1", 3, 3, null));
        new Compression(o).compress(8197);
        File out = new File(dir, "jl.dcm");
        FileOutputStream f = new FileOutputStream(out);
        o.write(f, true);
        f.close();
        File plain = new File(dir, "plain.dcm");
        // dcmdjpeg decodes jl.dcm into plain.dcm; matching its pixels with the generator's shows
        // that what compress(8197) and write produced can be read outside this library.
        MrSlices.run("dcmdjpeg", out.getPath(), plain.getPath());
        assertArrayEquals(MrSlices.pixels(3), (byte[]) MrSlices.read(plain).get(1184));
    }
}
