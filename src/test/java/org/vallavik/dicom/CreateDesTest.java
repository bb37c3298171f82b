/*
 * Tests CreateDes.main on folders of MR slices made by MrSlices: building a .des for a series,
 * dumping headers, checking for mosaics, and sorting files into per-study folders. captureMain
 * swaps System.out for a buffer during one call and restores it in finally, even if main throws,
 * so the printed text can be checked.
 */
package org.vallavik.dicom;

import static org.junit.Assert.*;

import com.garberex.dicom.MrSlices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateDesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String captureMain(String... args) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(b, true));
        try {
            CreateDes.main(args);
        } finally {
            System.setOut(old);
        }
        return b.toString();
    }

    @Test
    public void desDescribesTheSlicesOfAFolder() throws Exception {
        File dir = tmp.getRoot();
        for (int i = 1; i <= 3; i++)
            MrSlices.make(dir, "p_PE1_00003_00" + i + ".img", "PE1", 3, i, null);
        CreateDes.main(new String[] {dir.getPath()});
        File des = new File(dir, "p_PE1_00003_000.des");
        String s = new String(Files.readAllBytes(des.toPath()));
        // The 64x64 16-bit pixels end the file, so its length minus 8192 bytes is the offset; the
        // slices share one layout, so the offset taken from _001 also holds for _002.
        long offset = new File(dir, "p_PE1_00003_001.img").length() - 64 * 64 * 2;
        assertTrue(s, s.contains("TOTAL_SCANS=3"));
        assertTrue(s, s.contains("ROWS=64"));
        assertTrue(s, s.contains("BITS_ALLOCATED=16"));
        assertTrue(s, s.contains("DATA=\"p_PE1_00003_002.img\"," + offset));
        assertTrue(s, s.contains("IMAGE_POSITION=0.0,0.0,15.0"));
    }

    @Test
    public void dumpDicomListsTheHeaders() throws Exception {
        File dir = tmp.getRoot();
        MrSlices.make(dir, "a.img", "PE1", 3, 1, "dcmconv +ti");
        String out = captureMain("-dumpDicom", dir.getPath());
        assertTrue(out, out.contains("DICOM file: a.img"));
        // The header dump prints tag (0028,0030) with both of its values.
        assertTrue(out, out.contains("(0028,0030) DS    [3.75\\3.75]"));
        String mosaic = captureMain("-mosaic", dir.getPath());
        // A plain slice is not a mosaic, so -mosaic reports that instead of splitting it.
        assertTrue(mosaic, mosaic.contains("was not a MOSAIC image"));
    }

    @Test
    public void sortSplitsMixedStudies() throws Exception {
        File dir = tmp.getRoot();
        for (int i = 1; i <= 2; i++) {
            MrSlices.make(dir, "a" + i + ".img", "PE123", 3, i, null);
            MrSlices.make(dir, "b" + i + ".img", "PF200", 5, i, null);
        }
        Files.write(new File(dir, "notes.dat").toPath(), "no image".getBytes());
        CreateDes.main(new String[] {"-sort", dir.getPath()});
        // -sort moves each image into a folder named by the second argument given to
        // MrSlices.make, with a subfolder for the number padded to five digits; notes.dat is not
        // an image and stays in place.
        assertArrayEquals(new String[] {"a1.img", "a2.img"}, sorted(new File(dir, "PE123/00003").list()));
        assertArrayEquals(new String[] {"b1.img", "b2.img"}, sorted(new File(dir, "PF200/00005").list()));
        assertTrue(new File(dir, "notes.dat").exists());
    }

    private static String[] sorted(String[] s) {
        // Sorts in place and returns the same array, because File.list gives no fixed order.
        java.util.Arrays.sort(s);
        return s;
    }
}
