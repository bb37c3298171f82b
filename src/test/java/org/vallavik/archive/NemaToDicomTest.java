/*
 * Converts a .des description and its raw slice file into DICOM .img files by running NemaToDicom
 * in its own JVM, then reads the output back with DicomIO and DICOM and with the external dcmdump
 * tool. makeNema writes two 320x224 16-bit big-endian slices into one mri.raw, along with a .des
 * whose DATA lines give the file and byte offset of each slice. The converter names its outputs
 * mri001.img and mri002.img in the working directory. The expected little-endian pixels are
 * rebuilt by swapping each byte pair of the raw slice.
 */
package org.vallavik.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.dicom.DICOM;
import org.vallavik.dicom.DicomIO;

public class NemaToDicomTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 143360 bytes per slice, which is also the DATA offset of the second slice.
	 */
	private static final int SLICE = 320 * 224 * 2; // the generic header's fixed shape, 16 bit

	/** Two big-endian 16-bit slices in one raw file and the .des naming them. */
	private byte[] makeNema() throws Exception {
		byte[] raw = new byte[2 * SLICE];
		// Each 16-bit value is written high byte i>>12, low byte i, both truncated to a byte, so
		// the two halves differ and a missing swap shows; i=4096 gives the bytes 1, 0.
		for (int i = 0; i < raw.length; i += 2) {
			raw[i] = (byte) (i >> 12);
			raw[i + 1] = (byte) i;
		}
		Files.write(new File(tmp.getRoot(), "mri.raw").toPath(), raw);
		Files.write(new File(tmp.getRoot(), "mri000.des").toPath(), ("NEMA01\nTOTAL_VOLUMES=1\n$VOLUME=1\nTOTAL_SCANS=2\n"
				+ "ROWS=320\nCOLUMNS=224\nBITS_STORED=16\nHIGH_BIT=15\n$SLICE=1\nDATA=\"mri.raw\",0\n"
				+ "$SLICE=2\nDATA=\"mri.raw\"," + SLICE + "\n").getBytes());
		return raw;
	}

	@Test
	public void desSlicesBecomeDicomThatBothReadersRead() throws Exception {
		byte[] raw = makeNema();
		File out = tmp.newFolder("out");

		// Run from out with the .des one level up; the outputs are looked for in out, the working
		// directory.
		MainRunner.run(out, "", new String[0], NemaToDicom.class, "../mri000.des");

		File second = new File(out, "mri002.img");
		assertTrue(new File(out, "mri001.img").isFile());
		DicomIO io = new DicomIO();
		DICOM d = new DICOM(io.getDicomItems(second));
		assertEquals(320, d.getRows());
		assertEquals(224, d.getCols());
		assertEquals(0.8, d.getImagePosition("axial"), 1e-6); // slice 2 sits 0.8 mm up
		// voxels come out little endian
		byte[] data = Files.readAllBytes(second.toPath());
		// Pixel data runs from the offset that getDicomItems recorded to the end of the file.
		byte[] pixels = Arrays.copyOfRange(data, (int) io.getImageDataOffset(), data.length);
		byte[] expected = Arrays.copyOfRange(raw, SLICE, 2 * SLICE);
		for (int i = 0; i < expected.length; i += 2) {
			byte b = expected[i];
			expected[i] = expected[i + 1];
			expected[i + 1] = b;
		}
		assertArrayEquals(expected, pixels);

		Process p = new ProcessBuilder("dcmdump", second.getPath()).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Output is drained before waitFor so the tool cannot stall on a full pipe; the loop ends
		// when read returns -1.
		for (int n; (n = in.read(b)) > 0;)
			text.write(b, 0, n);
		String dump = text.toString();
		assertEquals(dump, 0, p.waitFor());
		assertFalse(dump, dump.contains("E: "));
		assertTrue(dump, dump.contains("(0028,0010) US 320"));
		// The pixel element must be OW with a length of SLICE bytes, one full 16-bit slice.
		assertTrue(dump, dump.contains("(7fe0,0010) OW") && dump.contains("# " + SLICE + ", 1 PixelData"));
	}

	@Test
	public void twelveBitSlicesListedRightAfterTheHeaderAreReadWhole() throws Exception {
		byte[] raw = makeNema();
		// Same offsets, but BITS_STORED=12 and no HIGH_BIT; the expected bytes are still the full
		// 16-bit values swapped, so the stored bits are not masked or repacked.
		Files.write(new File(tmp.getRoot(), "mri000.des").toPath(), ("NEMA01\nTOTAL_VOLUMES=1\n$VOLUME=1\nTOTAL_SCANS=2\n"
				+ "ROWS=320\nCOLUMNS=224\nBITS_STORED=12\n$SLICE=1\nDATA=\"mri.raw\",0\n"
				+ "$SLICE=2\nDATA=\"mri.raw\"," + SLICE + "\n").getBytes());

		MainRunner.run(tmp.getRoot(), "", new String[0], NemaToDicom.class, "mri000.des");

		File first = new File(tmp.getRoot(), "mri001.img");
		DicomIO io = new DicomIO();
		io.getDicomItems(first);
		byte[] data = Files.readAllBytes(first.toPath());
		byte[] pixels = Arrays.copyOfRange(data, (int) io.getImageDataOffset(), data.length);
		byte[] expected = Arrays.copyOfRange(raw, 0, SLICE);
		for (int i = 0; i < expected.length; i += 2) {
			byte b = expected[i];
			expected[i] = expected[i + 1];
			expected[i + 1] = b;
		}
		assertArrayEquals(expected, pixels);
	}

	@Test
	public void refusesTemplatesThatDoNotMatchTheSliceCount() throws Exception {
		makeNema();
		File template = new File(tmp.getRoot(), "t.dcm");
		org.vallavik.dicom.DicomDumperTest.writeDicom(template, "X");
		String log = MainRunner.run(tmp.getRoot(), "", new String[0], NemaToDicom.class, "mri000.des", "t.dcm");
		// Two slices against a single template file are refused, and no output file is written.
		assertTrue(log, log.contains("mri000.des has 2 slices, 1 DICOM slices given"));
		assertFalse(new File(tmp.getRoot(), "mri001.img").exists());
	}
}
