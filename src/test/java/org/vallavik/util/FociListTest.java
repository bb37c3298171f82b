/*
 * Reads foci text files into a FociList and writes them back. Comment lines head each experiment,
 * a Subjects= line gives its subject count, and a comment after coordinates starts the next
 * experiment. Lines that are not three numbers are reported with their line number while the rest
 * is still read.
 */
package org.vallavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FociListTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void readWriteKeepsExperimentsCommentsAndCoordinates() throws Exception {
		// The Reference line belongs to the whole file and the Subjects lines are held apart,
		// which is why getComment(0) holds just the two free comment lines.
		String foci = "// Reference=MNI\n"
			+ "// Smith, 2001: Finger tapping\n// second comment line\n// Subjects=12\n"
			+ "-38\t22\t4\n40.25\t-56.5\t-18\n\n"
			+ "// Jones, 2003: Word reading\n// Subjects=9\n0\t0\t0\n\n";
		FociList list = new FociList();
		list.read(file("in.txt", foci));
		assertNull(list.getReadErrors());
		// getCount is the number of experiments (2) and size the foci over all of them (2 + 1 =
		// 3).
		assertEquals(2, list.getCount());
		assertEquals(3, list.size());
		assertEquals("// Smith, 2001: Finger tapping\n// second comment line\n", list.getComment(0));
		assertEquals(12, list.getSubjectsByExperiment(0));
		assertTrue(list.hasAllSubjectData());

		File out = new File(tmp.getRoot(), "out.txt");
		list.write(out);
		// Writing must reproduce the input exactly, blank lines included.
		assertEquals(foci, text(out));
	}

	@Test
	public void badLinesAreReportedAndTheRestIsRead() throws Exception {
		FociList list = new FociList();
		// a comment right after coordinates starts the next experiment; commas separate too
		list.read(file("bad.txt", "1 2 3\nthree four five\n// next\n4,5,6\n7 8\n"));
		assertEquals(2, list.getCount());
		assertEquals("2: three four five\n5: 7 8\n", list.getReadErrors());
		// The second experiment had no Subjects line, so its count is 0 and not all subject data
		// is present.
		assertEquals(0, list.getSubjectsByExperiment(1));
		assertTrue(!list.hasAllSubjectData());
		// 4,5,6 is read with commas as separators, so experiment 1's first focus has y = 5.
		assertEquals(5f, list.getFoci(1, 0).y, 0f);
	}
}
