/*
 * Checks ExtensionFilter as a file-name filter on a temporary folder: an include list matches
 * extensions regardless of case, and allowAll with excluded extensions keeps every other file. A
 * directory is accepted even by a filter for another extension.
 */
package org.vallavik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtensionFilterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void includeListAndAllowAllWithExcludes() throws Exception {
		for ( String n : new String[] { "a.NII", "b.txt", "c.des", "d.dcm", ".DS_Store" } ) tmp.newFile(n);
		File dir = tmp.getRoot();
		// The filter for .nii matches a.NII, so the match ignores case.
		String[] nii = dir.list(new ExtensionFilter(".nii"));
		assertArrayEquals(new String[] { "a.NII" }, nii);

		ExtensionFilter ext = new ExtensionFilter();
		ext.allowAll();
		// DS_Store is excluded like an extension, which drops the file named .DS_Store.
		ext.addExtension("DS_Store", false);
		ext.addExtension("des", false);
		ext.addExtension("txt", false);
		String[] rest = dir.list(ext);
		Arrays.sort(rest);
		assertArrayEquals(new String[] { "a.NII", "d.dcm" }, rest);

		assertTrue(new ExtensionFilter(".ent", "Scribe Paper").accept(dir));
		assertFalse(new ExtensionFilter(".ent").accept(new File(dir, "b.txt")));
	}
}
