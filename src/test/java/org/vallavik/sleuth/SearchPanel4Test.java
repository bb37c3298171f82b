/*
 * Runs SearchPanel4 with the -task argument through MainRunner in the temporary folder, with a
 * preferences root of its own, then expects task.xml there to name paper 30001 and the Functional
 * database.
 */
package org.vallavik.sleuth;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.archive.MainRunner;

/** The command-line writer of search files, run without Sleuth's frame. */
public class SearchPanel4Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void taskFlagWritesTheTaskSearchFile() throws Exception {
		String prefs = "java.util.prefs.userRoot=" + tmp.newFolder().getPath();
		String out = MainRunner.run(tmp.getRoot(), "", new String[] { prefs }, SearchPanel4.class, "-task");
		File task = new File(tmp.getRoot(), "task.xml");
		// The run's output is the failure message, so a missing file shows what the run printed.
		assertTrue(out, task.exists());
		String text = new String(Files.readAllBytes(task.toPath()));
		assertTrue(text, text.contains("30001") && text.contains("<database>Functional</database>"));
	}
}
