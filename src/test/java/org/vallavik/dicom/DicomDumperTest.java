/*
 * Checks two paths of the DICOM code. DicomDumper.main writes a tab-separated tag listing beside
 * each input file, and DicomIO with DICOM reads back geometry and the pixel offset from items
 * written with DicomIO.writeDicomImage. The first test feeds the dumper one file made by
 * writeDicom and one made by the external dump2dcm tool, so both the project's writer and a file
 * with a meta header pass through it. The second test writes a slice and reads it with one DicomIO
 * instance, whose image offset is checked only after getDicomItems has run.
 */
package org.vallavik.dicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomDumperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A small 2x2 slice written with the project's own DICOM writer. */
	public static void writeDicom(File f, String patientId) throws Exception {
		// Patient ID is built from a raw DicomItem with group 0x10 and element 0x20, so the bytes
		// of patientId go in as given, trailing space included.
		DicomItem[] items = {
				DICOM.getPatientName("Doe^John"),
				new DicomItem(0x10, 0x20, null, patientId.getBytes()),
				DICOM.getSeriesDescription("T1 axial"),
				DICOM.getRows((short) 2),
				DICOM.getCols((short) 2),
				DICOM.getBitsAllocated((short) 16) };
		FileOutputStream out = new FileOutputStream(f);
		// The eight pixel bytes are four 16-bit little-endian values 1 to 4, matching the 2x2
		// slice with 16 bits allocated.
		DicomIO.writeDicomImage(items, new byte[] {1, 0, 2, 0, 3, 0, 4, 0}, out);
		out.close();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void dumpsTagsOfEachFileBesideIt() throws Exception {
		writeDicom(new File(tmp.getRoot(), "one.dcm"), "123-45-6789 ");
		// the second file is implicit VR little endian with a meta header, as scanners send them
		File dump = tmp.newFile("two.dump");
		Files.write(dump.toPath(), ("(0008,0020) DA [20050729]\n(0010,0020) LO [PID0042]\n"
				+ "(0028,0010) US 320\n(0028,0030) DS [0.9\\0.8]\n").getBytes());
		File two = new File(tmp.getRoot(), "two.1.dcm");
		Process p = new ProcessBuilder("dump2dcm", "-g", "+ti", dump.getPath(), two.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());

		// The dump name keeps only the text before the first dot, so two.1.dcm gives two_hdr.ex,
		// as read below.
		DicomDumper.main(new String[] {new File(tmp.getRoot(), "one.dcm").getPath(), two.getPath()});

		String one = read(new File(tmp.getRoot(), "one_hdr.ex"));
		assertTrue(one, one.contains("[0010,0010]\tPatients Name\tDoe^John\n"));
		assertTrue(one, one.contains("[0010,0020]\tPatient ID\t123-45-6789 \n"));
		assertTrue(one, one.contains("[0028,0010]\tRows\t2\n"));
		String second = read(new File(tmp.getRoot(), "two_hdr.ex"));
		// Values are printed with their padding: the 17-character UID keeps the NUL that pads it
		// to 18 bytes, and the 7-character spacing 0.9\0.8 keeps the space that pads it to 8.
		assertTrue(second, second.contains("[0002,0010]\tTransfer Syntax UID\t1.2.840.10008.1.2\0\n"));
		assertTrue(second, second.contains("[0008,0020]\tStudy Date\t20050729\n"));
		assertTrue(second, second.contains("[0028,0010]\tRows\t320\n"));
		assertTrue(second, second.contains("[0028,0030]\tPixel Spacing\t0.9\\0.8 \n"));
	}

	@Test
	public void readsGeometryFromItemsItWrote() throws Exception {
		File f = tmp.newFile("g.dcm");
		FileOutputStream out = new FileOutputStream(f);
		DicomIO.writeDicomImage(new DicomItem[] {DICOM.getImagePosition(1.5, -2, 30), DICOM.getImageOrientation("0\\1\\0\\0\\0\\-1"),
				DICOM.getRows((short) 3), DICOM.getPixelSpacing(0.9, 0.8)}, new byte[18], out);
		out.close();
		DicomIO io = new DicomIO();
		DICOM d = new DICOM(io.getDicomItems(f));
		assertEquals(3, d.getRows());
		assertEquals(0.9, d.getRowSpacing(), 1e-9);
		assertEquals(0.8, d.getColSpacing(), 1e-9);
		// Row direction (0,1,0) and column direction (0,0,-1) give a slice normal along x, hence
		// SAGITTAL. The plane name passed to getImagePosition picks one coordinate of (1.5,-2,30),
		// and lower case is accepted.
		assertEquals(-2, d.getImagePosition("CORONAL"), 1e-9);
		assertEquals(30, d.getImagePosition("axial"), 1e-9);
		assertEquals("SAGITTAL", d.makeImageOrientationLabelFromImageOrientationPatient());
		// the pixel data item is found and its offset points at the 18 pixel bytes at the end
		assertEquals(f.length() - 18, io.getImageDataOffset());
		assertEquals(f.length() - 18, d.getImageOffset());
	}
}
