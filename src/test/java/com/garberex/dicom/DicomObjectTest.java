package com.garberex.dicom;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomObjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsDumpsWritesAndReadsBackAnExplicitVRFile() throws Exception {
        File dir = tmp.getRoot();
        DicomObject o = MrSlices.read(MrSlices.make(dir, "e.dcm", "PE123", 3, 1, null));
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        o.dumpVRs(dump);
        String s = dump.toString();
        assertTrue(s, s.contains("(0010,0010) PN    [Doe^Jane]"));
        assertTrue(s, s.contains("(7fe0,0010) OW    [64\\00\\6b\\00\\72\\00\\79\\00\\80\\00\\87\\00"));

        File out = new File(dir, "out.dcm");
        FileOutputStream fo = new FileOutputStream(out);
        o.write(fo, true);
        fo.close();
        DicomObject back = MrSlices.read(out);
        assertEquals(o.numberOfElements(), back.numberOfElements());
        assertEquals("Doe^Jane", back.getS(147));
        assertEquals(3, back.getI(428));
        assertArrayEquals(MrSlices.pixels(1), (byte[]) back.get(1184));
        String d = MrSlices.run("dcmdump", out.getPath());
        assertTrue(d, d.contains("(0008,0090) PN [PE123]"));
        assertTrue(d, d.contains("# 8192, 1 PixelData"));
    }

    @Test
    public void readsAnImplicitVRFileToTheSameValues() throws Exception {
        File dir = tmp.getRoot();
        DicomObject e = MrSlices.read(MrSlices.make(dir, "e.dcm", "PE123", 3, 2, null));
        DicomObject i = MrSlices.read(MrSlices.make(dir, "i.dcm", "PE123", 3, 2, "dcmconv +ti"));
        assertEquals("1.2.840.10008.1.2", i.getFileMetaInformation().getS(31));
        assertEquals(e.numberOfElements(), i.numberOfElements());
        assertEquals(e.getS(470, 1), i.getS(470, 1));
        assertEquals(64, i.getI(466));
        assertEquals(24, i.getType(1184));      // OW/OB resolved to OW after an implicit VR read
        assertArrayEquals((byte[]) e.get(1184), (byte[]) i.get(1184));
    }

    @Test
    public void aFileThatIsNotDicomGivesNoElements() throws Exception {
        File f = tmp.newFile("notes.txt");
        FileOutputStream o = new FileOutputStream(f);
        o.write("hello world, this is no DICOM file at all".getBytes());
        o.close();
        assertEquals(0, MrSlices.read(f).numberOfElements());
    }

    @Test
    public void readAllFalseStopsBeforeThePixelData() throws Exception {
        DicomObject o = new DicomObject();
        FileInputStream in = new FileInputStream(MrSlices.make(tmp.getRoot(), "e.dcm", "PE1", 3, 1, null));
        o.read(in, false);
        in.close();
        assertEquals(-1, o.getSize(1184));
        assertEquals(64, o.getI(467));
    }

    @Test
    public void dictionaryKeysMapToTheirTags() {
        new DicomObject();
        int[][] keys = {{31, 0x0002, 0x0010}, {27, 0x0002, 0x0000}, {1184, 0x7FE0, 0x0010}, {88, 0x0008, 0x0090},
                {428, 0x0020, 0x0011}, {430, 0x0020, 0x0013}, {466, 0x0028, 0x0010}, {3, 0x0000, 0x0100}};
        for (int[] k : keys) {
            assertEquals(k[1], DDict.getGroup(k[0]));
            assertEquals(k[2], DDict.getElement(k[0]));
            assertEquals(k[0], DDict.lookupDDict(k[1], k[2]));
        }
        assertEquals("Transfer Syntax UID", DDict.getDescription(31));
        assertEquals(-1, DDict.lookupDDict(0x0009, 0x1001));
        assertEquals("Undefined", DDict.getDescription(-1));
        assertEquals(3, DDict.getTypeCode(0x0028, 0x0010));     // US
        assertEquals(22, DDict.getTypeCode(0x7FE0, 0x0010));    // OW/OB
        assertEquals(0, DDict.getTypeCode(0x0009, 0x1001));     // unknown: UN
        assertEquals(24, DDict.getTypeCode("OW"));
        assertEquals(2, DDict.getTypeFixed(3));
        assertEquals(0, DDict.getTypeFixed(16));
    }

    @Test
    public void valuesAreTypedByTheDictionary() throws Exception {
        DicomObject o = new DicomObject();
        o.set(466, new Integer(64));
        o.set(470, "0.5");
        o.append(470, "0.25");
        assertEquals(64, o.getI(466));
        assertEquals("0.25", o.getS(470, 1));
        assertEquals(Integer.MAX_VALUE, o.getI(467));
        try {
            o.set(466, new byte[2]);
            fail("byte[] accepted for US");
        } catch (DicomException expected) {
        }
        try {
            o.set(466, new Integer(1), 5);
            fail("index beyond the values accepted");
        } catch (DicomException expected) {
        }
    }

    @Test
    public void writeNeedsTheSopCommonElements() throws Exception {
        DicomObject o = new DicomObject();
        o.set(466, new Integer(64));
        try {
            o.write(new ByteArrayOutputStream(), true);
            fail("written without SOP class and instance UID");
        } catch (DicomException expected) {
        }
    }

    @Test
    public void sequencesRoundTripThroughAStream() throws Exception {
        DicomObject item = new DicomObject();
        item.set(97, "inner");
        DicomObject o = new DicomObject();
        o.set_ge(0x0008, 0x1140, item);
        o.set(147, "Doe^John");
        for (int ts : new int[] {8193, 8194}) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            o.write(b, false, ts, true);
            DicomObject back = new DicomObject();
            back.read(new java.io.ByteArrayInputStream(b.toByteArray()), ts, true);
            assertEquals("Doe^John", back.getS(147));
            assertEquals("inner", ((DicomObject) back.get_ge(0x0008, 0x1140)).getS(97));
        }
    }

    @Test
    public void undefinedLengthRawValuesKeepTheirByteOrder() throws Exception {
        byte[] value = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] delimiter = {-2, -1, -35, -32, 0, 0, 0, 0};
        for (int ts : new int[] {8193, 8194}) {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            if (ts == 8193)
                in.write(new byte[] {0x09, 0, 0x01, 0x10, -1, -1, -1, -1});
            else
                in.write(new byte[] {0x09, 0, 0x01, 0x10, 'U', 'N', 0, 0, -1, -1, -1, -1});
            in.write(value);
            in.write(delimiter);
            DicomObject o = new DicomObject();
            o.read(new java.io.ByteArrayInputStream(in.toByteArray()), ts, true);
            assertArrayEquals(value, (byte[]) o.get_ge(0x0009, 0x1001));

            ByteArrayOutputStream b = new ByteArrayOutputStream();
            o.write(b, false, ts, true);
            DicomObject back = new DicomObject();
            back.read(new java.io.ByteArrayInputStream(b.toByteArray()), ts, true);
            assertArrayEquals(value, (byte[]) back.get_ge(0x0009, 0x1001));
        }
    }

    @Test
    public void nonAsciiNamesKeepTheElementsAfterThem() throws Exception {
        String name = "M\u00fcller^J\u00f6rg";
        DicomObject o = new DicomObject();
        o.set(147, name);
        o.set(97, "after");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        o.write(b, false, 8193, true);
        DicomObject back = new DicomObject();
        back.read(new java.io.ByteArrayInputStream(b.toByteArray()), 8193, true);
        assertEquals(new String(name.getBytes()), back.getS(147)); // as the platform encoding keeps it
        assertEquals("after", back.getS(97));
    }
}
