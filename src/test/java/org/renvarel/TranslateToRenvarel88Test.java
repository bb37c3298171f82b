package org.renvarel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.util.FociList;

public class TranslateToRenvarel88Test {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** The command line converts Renvarel to MNI with the inverted pooled transform. */
	@Test
	public void mainConvertsFociFile() throws Exception {
		File in = tmp.newFile("in.txt");
		File out = new File(tmp.getRoot(), "out.txt");
		Files.write(in.toPath(), ("// Smith, 2001: tapping\n// Subjects=12\n-38\t22\t4\n40\t-56\t-18\n\n"
			+ "// Jones, 2003: reading\n// Subjects=9\n0\t0\t0\n").getBytes(StandardCharsets.UTF_8));

		TranslateToRenvarel88.main(new String[] { in.getPath(), out.getPath() });

		FociList list = new FociList();
		list.read(out);
		assertEquals(null, list.getReadErrors());
		assertEquals(2, list.getCount());
		assertEquals(2, list.getCount(0));
		assertEquals(9, list.getSubjectsByExperiment(1));
		// solved by hand: pool * (x,y,z,1) = (-38,22,4,1)
		assertEquals(-39.5827, list.getFoci(0, 0).x, 1e-3);
		assertEquals(24.5306, list.getFoci(0, 0).y, 1e-3);
		assertEquals(-1.2094, list.getFoci(0, 0).z, 1e-3);
		// the origin goes to minus the inverse applied to the translation column
		assertEquals(1.0782, list.getFoci(1, 0).x, 1e-3);
		assertEquals(1.1682, list.getFoci(1, 0).y, 1e-3);
		assertEquals(-4.1780, list.getFoci(1, 0).z, 1e-3);
	}

	/** The Brett inverse takes points above and below z = 0 back to where they started. */
	@Test
	public void brettInverseRoundTrips() {
		double[][] points = { { 10, 20, 30 }, { -40, -60, -20 } };
		for (double[] mni : points) {
			double[] tal = TranslateToRenvarel88.convert(mni, TranslateToRenvarel88.TRANSFORM_BRETT,
				TranslateToRenvarel88.MNI_TO_TAL);
			double[] back = TranslateToRenvarel88.convert(tal, TranslateToRenvarel88.TRANSFORM_BRETT,
				TranslateToRenvarel88.TAL_TO_MNI);
			for (int i = 0; i < 3; i++) {
				assertEquals(mni[i], back[i], 1e-6);
			}
		}
	}
}
