/*
 * Runs ArchiveMicro and DeleteImages through MainRunner in a temporary tree laid out like the
 * archive host. The tree has an incoming data folder, a links folder, a partition folder and an
 * HTML log folder, all named in a config.ini written before each test. Archiving moves a session's
 * image files into the partition and links them from the links folder. Deletion then removes
 * single files or whole sessions found through that link, after a typed confirmation.
 */
package org.vallavik.micropet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.archive.MainRunner;

/** ArchiveMicro and DeleteImages (need df, ls and csh, as on the archive host). */
public class ArchiveMicroTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root, data, links, arch, logs;

	@Before
	public void config() throws Exception {
		root = tmp.getRoot();
		data = tmp.newFolder("incoming");
		links = tmp.newFolder("links");
		arch = tmp.newFolder("disk34"); // a partition name holding the study digits
		logs = tmp.newFolder("logs");
		// link_path is written with a trailing slash while the other paths are not. extensions
		// lists the accepted suffixes, separated by spaces.
		Files.write(new File(root, "config.ini").toPath(), ("data_path=" + data + "\nlink_path=" + links + "/\narch_path=" + arch
				+ "\nextensions=.img .img.hdr\ndebug=false\nhtml_path=" + logs + "\n").getBytes());
	}

	/** The HTML log, under <html_path>/yyyy/MM-MMM/. */
	private String logText() throws Exception {
		String s = "";
		// Reads every regular file under the log folder, since the log sits in a dated subfolder
		// whose name the test does not compute.
		for (Object f : Files.walk(logs.toPath()).filter(Files::isRegularFile).toArray())
			s += new String(Files.readAllBytes((Path) f));
		return s;
	}

	@Test
	public void archivesAndLinksSessionFiles() throws Exception {
		File batch = new File(data, "batch1");
		batch.mkdir();
		Files.write(new File(batch, "r1234_fdg.img.hdr").toPath(), MicroToDesTest.HEADER.getBytes());
		Files.write(new File(batch, "r1234_fdg.img").toPath(), new byte[] {1, 2, 3});
		// The .xyz file has a session prefix but a wrong extension. junk.img has an accepted
		// extension but no session name.
		Files.write(new File(batch, "r1234_notes.xyz").toPath(), new byte[] {4});
		Files.write(new File(batch, "junk.img").toPath(), new byte[] {5});
		File chmod = new File(root, "chmod.sh");

		// The chmod system property points at a file where the commands run are recorded; it is
		// checked below.
		MainRunner.run(root, "", new String[] {"vallavik.micropet.chmod=" + chmod}, ArchiveMicro.class, "config.ini");

		// r1234 goes to <partition>/r1200/34, linked from <links>/r1200/34
		File study = new File(arch, "r1200/34");
		// r1234 maps to r1200 and 34, so the study folder sits at <partition>/r1200/34.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(study, "r1234_fdg.img").toPath()));
		// The header is stored as .img.txt and a .des is generated from it. 32768 is 128 × 128 × 2
		// bytes, the offset of the second plane of the 16-bit header image.
		assertEquals(MicroToDesTest.HEADER, new String(Files.readAllBytes(new File(study, "r1234_fdg.img.txt").toPath())));
		String des = new String(Files.readAllBytes(new File(study, "r1234_fdg.des").toPath()));
		assertTrue(des, des.contains("DATA=\"r1234_fdg.img\",32768"));
		// The three files are .img, .img.txt and .des.
		assertEquals(3, study.list().length); // the wrong extension is dropped
		Path link = new File(links, "r1200/34").toPath();
		assertEquals(study.toPath(), Files.readSymbolicLink(link));
		assertFalse(batch.exists()); // unnamed and wrong-type files deleted, folder emptied
		assertTrue(new String(Files.readAllBytes(chmod.toPath())).contains("/bin/chmod 644 '" + study + "'/*"));
		// The two archived files are the image and its header.
		assertTrue(logText().contains("r1234 - archived 2 files"));

		// a later batch of the session follows the existing link
		batch.mkdir();
		// A session file without a header is still archived, through the existing link.
		Files.write(new File(batch, "r1234_ct.img").toPath(), new byte[] {6});
		MainRunner.run(root, "", new String[] {"vallavik.micropet.chmod=" + chmod}, ArchiveMicro.class, "config.ini");
		assertArrayEquals(new byte[] {6}, Files.readAllBytes(new File(study, "r1234_ct.img").toPath()));
	}

	@Test
	public void deletesOneImageThenTheSessionAfterAsking() throws Exception {
		// Sets up a study folder and its link by hand, matching the layout the archive test
		// produces.
		File study = new File(arch, "r1200/34");
		study.mkdirs();
		new File(links, "r1200").mkdir();
		Files.createSymbolicLink(new File(links, "r1200/34").toPath(), study.toPath());
		for (String n : new String[] {"a.img", "b.img", "b.des"})
			Files.write(new File(study, n).toPath(), new byte[] {1});

		// Standard input "y" answers the confirmation. With a file name given, only that image is
		// removed.
		String out = MainRunner.run(root, "y\n", new String[0], DeleteImages.class, "r1234", "a.img");
		assertTrue(out, out.contains("Really delete the image a.img?"));
		assertFalse(new File(study, "a.img").exists());
		assertEquals(2, study.list().length);

		// Without a file name the whole session is targeted. "n" cancels, and the two files
		// remain.
		out = MainRunner.run(root, "n\n", new String[0], DeleteImages.class, "r1234");
		assertTrue(out, out.contains("r1234 contains 2 files.") && out.contains("Cancelling..."));
		assertEquals(2, study.list().length);

		// "y" removes the study folder and its symbolic link.
		MainRunner.run(root, "y\n", new String[0], DeleteImages.class, "r1234");
		assertFalse(study.exists());
		// NOFOLLOW_LINKS checks the link itself, since its target is already gone.
		assertFalse(Files.exists(new File(links, "r1200/34").toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
		assertTrue(logText().contains("Deleted session r1234"));
	}
}
