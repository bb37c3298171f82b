/*
 * Runs MRIArchiver.main once on a config from DicomServerTest.config, against a study placed in
 * the cache with MrSlices.make. With the default settings the study moves to the archive, the
 * cache copy disappears and a link to the study appears. With a large main_threshold appended, the
 * study stays in the cache and nothing is archived.
 */
package org.vallavik.dicom;

import static org.junit.Assert.*;

import com.garberex.dicom.MrSlices;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MRIArchiverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void movesACachedStudyIntoTheArchiveAndLinksIt() throws Exception {
        File root = tmp.getRoot();
        File ini = DicomServerTest.config(root, 0);
        File cached = new File(root, "cache/PF137/00024");
        cached.mkdirs();
        for (int i = 1; i <= 2; i++)
            MrSlices.make(cached, "p_PF137_00024_00" + i + ".img", "PF137", 24, i, null);
        MRIArchiver.main(new String[] {ini.getPath()});
        assertTrue(new File(root, "arch/PF137/00024/p_PF137_00024_002.img").exists());
        assertFalse(cached.exists());
        File link = new File(root, "links/PF137/00024");
        // waitFor gives the link up to about 10 seconds to appear.
        assertTrue(DicomServerTest.waitFor(link));
        assertEquals(new File(root, "arch/PF137/00024").getCanonicalFile(), link.getCanonicalFile());
    }

    @Test
    public void keepsACachedStudyWhenNoArchivePartitionHasRoom() throws Exception {
        File root = tmp.getRoot();
        File ini = DicomServerTest.config(root, 0);
        // Appending puts main_threshold after the keys config wrote. Per the test's name, no
        // archive partition then has room.
        Files.write(ini.toPath(), "main_threshold=999999999999\n".getBytes(), StandardOpenOption.APPEND);
        File cached = new File(root, "cache/PF137/00024");
        cached.mkdirs();
        MrSlices.make(cached, "p_PF137_00024_001.img", "PF137", 24, 1, null);
        MRIArchiver.main(new String[] {ini.getPath()});
        assertFalse(new File(root, "arch/PF137/00024").exists());
        assertTrue(new File(cached, "p_PF137_00024_001.img").exists());
    }
}
