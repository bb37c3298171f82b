/*
 * Runs Scrubber in its own JVM on DICOM files from DicomDumperTest.writeDicom and on .des text,
 * checking what it blanks and what it logs. An id of the form digits-digits-digits is replaced in
 * DICOM by spaces of the same length, leaving every other byte as it was, and is emptied in the
 * .des value; other ids stay unless -delete is given. Reports go to a single log_*.txt file in the
 * working folder, or to the screen with -out.
 */
package org.vallavik.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.dicom.DicomDumperTest;

public class ScrubberTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * %s takes the id; after scrubbing, the expected text is the same format with an empty value.
	 */
	private static final String DES = "NEMA01\nTOTAL_VOLUMES=1\n$VOLUME=1\nPATIENT_NAME=\"Doe^John\"\n"
			+ "PATIENT_NUMBER=\"%s\"\nROWS=2\n";

	private String log() throws Exception {
		// Exactly one log file may exist when this is called.
		File[] logs = tmp.getRoot().listFiles((d, n) -> n.startsWith("log_") && n.endsWith(".txt"));
		assertEquals(1, logs.length);
		return new String(Files.readAllBytes(logs[0].toPath()));
	}

	@Test
	public void removesIdFromDicomAndDesAndLogsIt() throws Exception {
		File dcm = new File(tmp.getRoot(), "s.img");
		// The trailing space pads the id to 12 bytes, the even length DICOM values keep.
		DicomDumperTest.writeDicom(dcm, "123-45-6789 ");
		File des = new File(tmp.getRoot(), "s.des");
		Files.write(des.toPath(), String.format(DES, "123-45-6789").getBytes());
		byte[] before = Files.readAllBytes(dcm.toPath());
		// a second file in the same run: each is read afresh
		File second = new File(tmp.getRoot(), "t.img");
		DicomDumperTest.writeDicom(second, "123-45-6789 ");

		MainRunner.run(tmp.getRoot(), "", new String[0], Scrubber.class, "s.img", "t.img", "s.des");

		byte[] after = Files.readAllBytes(dcm.toPath());
		// ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of the id.
		int at = new String(before, "ISO-8859-1").indexOf("123-45-6789 ");
		byte[] spaces = new byte[12];
		Arrays.fill(spaces, (byte) ' ');
		assertArrayEquals(spaces, Arrays.copyOfRange(after, at, at + 12));
		// Once the same 12 bytes are blanked in the original copy, the whole file must match, so
		// the length and every other byte are kept.
		System.arraycopy(spaces, 0, before, at, 12);
		assertArrayEquals(before, after);
		assertEquals(String.format(DES, ""), new String(Files.readAllBytes(des.toPath())));
		String log = log();
		assertTrue(log, log.contains("s.img - removed SSN") && log.contains("s.des - removed SSN"));
		assertTrue(log, log.contains("t.img - removed SSN"));
		// t.img began identical to s.img, so equal bytes show it was scrubbed the same way.
		assertArrayEquals(after, Files.readAllBytes(second.toPath()));
	}

	@Test
	public void leavesOtherIdsUnlessToldToDelete() throws Exception {
		File dcm = new File(tmp.getRoot(), "o.img");
		DicomDumperTest.writeDicom(dcm, "PID0042 ");
		File des = new File(tmp.getRoot(), "o.des");
		Files.write(des.toPath(), String.format(DES, "PID0042").getBytes());
		byte[] before = Files.readAllBytes(dcm.toPath());

		MainRunner.run(tmp.getRoot(), "", new String[0], Scrubber.class, "o.img", "o.des");

		assertArrayEquals(before, Files.readAllBytes(dcm.toPath()));
		assertEquals(String.format(DES, "PID0042"), new String(Files.readAllBytes(des.toPath())));
		// A non-matching id leaves both files as they were and writes no "removed" line.
		assertFalse(log().contains("removed"));

		// -delete drops the SSN check: any id goes; -out reports on screen instead of a log
		String out = MainRunner.run(tmp.getRoot(), "", new String[0], Scrubber.class, "-delete", "-out", "-typeDICOM", "o.img");
		assertTrue(out, out.contains("o.img - removed data"));
		// With -typeDICOM only o.img is named, and here the id is gone from the file.
		assertFalse(new String(Files.readAllBytes(dcm.toPath()), "ISO-8859-1").contains("PID0042"));
	}
}
