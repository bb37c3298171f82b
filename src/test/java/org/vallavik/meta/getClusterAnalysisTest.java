/*
 * Runs getClusterAnalysis.main on a thresholded copy of the Tal_wb resource image with one foci
 * file. It waits for the text output, then checks the .xls row and the .txt summary for the one
 * cluster that passes the minimum volume.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.image.NiftiImage;
import org.vallavik.util.StringUtilities;

public class getClusterAnalysisTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clusterTablesWithLabels() throws Exception {
		NiftiImage image = new NiftiImage(NiftiImage.readNiftiResource("Tal_wb.nii"));
		float[] v = new float[image.getVoxelCount()];
		// A 3x3x3 block of voxels 2 mm apart around (40,-20,50): 27 voxels, reported below as 216
		// mm^3, which is 27 times 8.
		for(int dz=-2; dz<=2; dz+=2) for(int dy=-2; dy<=2; dy+=2) for(int dx=-2; dx<=2; dx+=2)
			v[image.getIndex(40+dx, -20+dy, 50+dz)] = 2;
		// The block is symmetric around its peak, so the value-weighted centre stays at x = 40.
		v[image.getIndex(40, -20, 50)] = 3;
		v[image.getIndex(-40, -20, 50)] = 5;   // one voxel: below the minimum volume
		image.setImage(v);
		File nii = new File(tmp.getRoot(), "thresholded.nii");
		image.save(nii.getPath());
		File foci = tmp.newFile("foci.txt");
		StringUtilities.writeLines(foci, "// Smith 2010: tapping\n// Subjects=12\n40\t-20\t50\n-40\t-20\t50\n");
		String prefix = new File(tmp.getRoot(), "table").getPath();

		getClusterAnalysis.main(new String[]{nii.getPath(), "-min=100", "-foci=" + foci.getPath(), "-out=" + prefix});
		File txt = new File(prefix + ".txt");
		// Polls up to 200 times at 50 ms for a non-empty .txt, then waits 100 ms more before
		// reading the results.
		for(int i=0; i<200 && txt.length() == 0; i++) Thread.sleep(50);
		Thread.sleep(100);

		String[] xls = StringUtilities.readLines(new File(prefix + ".xls"));
		// A header row plus a row for the one cluster left after the 100 mm^3 minimum.
		assertEquals(2, xls.length);
		String[] row = xls[1].split("\t");
		assertEquals("1", row[0]);
		assertEquals("216", row[1]);
		assertEquals("40.0", row[6]);
		assertTrue(row[9], row[9].startsWith("Right Cerebrum.Frontal Lobe.Precentral Gyrus.Gray Matter"));
		String text = String.join("\n", StringUtilities.readLines(txt));
		// The focus at -40 lies in the dropped one-voxel spot, so only one focus is listed.
		assertTrue(text, text.startsWith("1 clusters") && text.contains("1 foci from Smith 2010: tapping"));
	}
}
