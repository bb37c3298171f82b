/*
 * Checks that two ArchiveLog instances opened back to back from one ConfigFile write separate HTML
 * files under html_path, each holding only its own messages.
 */
package org.vallavik.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveLogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 10000)
	public void logsOpenedInTheSameSecondGetFilesOfTheirOwn() throws Exception {
		File ini = tmp.newFile("config.ini");
		// html_path is the temporary folder, where the walk below looks for the .html logs.
		Files.write(ini.toPath(), ("data_path=d\nlink_path=l\narch_path=a\nextensions=.img\nhtml_path=" + tmp.getRoot() + "\n").getBytes());
		ConfigFile config = new ConfigFile(ini.getPath());
		ArchiveLog first = new ArchiveLog();
		first.init(config);
		ArchiveLog second = new ArchiveLog();
		second.init(config);
		first.addMesg("first run");
		second.addMesg("second run");
		first.close();
		second.close();

		Stream<Path> files = Files.walk(tmp.getRoot().toPath()).filter(p -> p.toString().endsWith(".html"));
		String[] logs = files.map(p -> {
			try {
				return new String(Files.readAllBytes(p));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).sorted().collect(Collectors.toList()).toArray(new String[0]);
		assertEquals(2, logs.length);
		assertTrue(logs[0] + logs[1], logs[0].contains("first run") != logs[1].contains("first run"));
		assertTrue(logs[0] + logs[1], logs[0].contains("second run") != logs[1].contains("second run"));
	}
}
