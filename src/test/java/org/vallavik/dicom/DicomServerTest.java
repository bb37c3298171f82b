/*
 * Runs a DicomServer end to end on a loopback port against the DCMTK tools echoscu, storescu and
 * dcmdump. config writes a dicom.ini whose paths all sit under a temp root and creates those
 * folders; the log daemon and archiver tests reuse it and waitFor. The test builds the server from
 * a ConfigDicom and an initialised DicomOutput, checks an echo, and stores three slices. It then
 * waits for the archived study and its link, and finally checks that an unknown calling or called
 * AE title is refused.
 */
package org.vallavik.dicom;

import static org.junit.Assert.*;

import com.garberex.dicom.MrSlices;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DicomServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A dicom.ini with every path under root; the calling titles allowed are SCANNER1 and SCANNER2. */
    static File config(File root, int port) throws IOException {
        // A folder is made for every path key in the ini, so the code under test finds each one in
        // place.
        String[] dirs = {"cache", "arch", "links", "logs", "txtlog", "templog"};
        for (String d : dirs)
            new File(root, d).mkdirs();
        String r = root.getPath() + "/";
        String ini = "port=" + port + "\narchive_machine_name=VALLAVIK\nmri_machine_name=SCANNER1 SCANNER2\n"
                + "cache_path=" + r + "cache\nmain_arch_path=" + r + "arch\nmain_link_path=" + r + "links\n"
                + "log_path=" + r + "logs\ntxtlog_path=" + r + "txtlog\ntemp_log=" + r + "templog\n"
                + "seconds=1\ndoneFlag=true\nlog_sleep=1\n";
        File f = new File(root, "dicom.ini");
        Files.write(f.toPath(), ini.getBytes());
        return f;
    }

    static boolean waitFor(File f) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 seconds. NOFOLLOW_LINKS makes a symbolic link
        // count as present by itself, so the same helper can wait for the study link.
        for (int i = 0; i < 100 && !Files.exists(f.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS); i++)
            Thread.sleep(100);
        return Files.exists(f.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS);
    }

    @Test
    public void storesArchivesAndLinksAStudy() throws Exception {
        File root = tmp.getRoot();
        // Port 0 lets the OS pick a free port. The socket is closed again so the server can bind
        // that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        ConfigDicom config = new ConfigDicom(config(root, port).getPath());
        assertTrue(config.getResult(), config.success());
        DicomOutput output = new DicomOutput();
        output.init(config);
        DicomServer server = new DicomServer(output, config);
        server.start();
        try {
            String echo = MrSlices.run("echoscu", "-v", "-aet", "SCANNER1", "-aec", "VALLAVIK", "127.0.0.1", "" + port);
            assertTrue(echo, echo.contains("Received Echo Response (Success)"));

            File slices = tmp.newFolder("slices");
            // Ten slots hold the seven fixed arguments in head plus the three slice files made
            // below.
            String[] cmd = new String[10];
            String[] head = {"storescu", "-aet", "SCANNER2", "-aec", "VALLAVIK", "127.0.0.1", "" + port};
            System.arraycopy(head, 0, cmd, 0, head.length);
            for (int i = 1; i <= 3; i++)
                cmd[head.length + i - 1] = MrSlices.make(slices, "s" + i + ".dcm", "pe123", 3, i, null).getPath();
            MrSlices.run(cmd);

            File study = new File(root, "arch/PE123/00003");
            assertTrue(waitFor(new File(study, "done")));
            assertTrue(new File(study, "p_PE123_00003_000.des").exists());
            assertTrue(new File(study, "p_PE123_00003_003.img").exists());
            // After archiving, the study no longer sits in the cache, and its link resolves to the
            // same canonical folder as the archive path.
            assertFalse(new File(root, "cache/PE123/00003").exists());
            assertTrue(waitFor(new File(root, "links/PE123/00003")));
            assertEquals(study.getCanonicalFile(), new File(root, "links/PE123/00003").getCanonicalFile());
            // The file for slice 2 still carries instance number 2, so the stored file keeps the
            // content storescu sent.
            String d = MrSlices.run("dcmdump", new File(study, "p_PE123_00003_002.img").getPath());
            assertTrue(d, d.contains("(0020,0013) IS [2]"));

            // The test expects MrSlices.run to throw an IOException carrying the tool's message
            // when the association is rejected; a normal return means the title was accepted.
            try {
                MrSlices.run("echoscu", "-aet", "INTRUDER", "-aec", "VALLAVIK", "127.0.0.1", "" + port);
                fail("calling AE title INTRUDER was accepted");
            } catch (IOException refused) {
                assertTrue(refused.getMessage(), refused.getMessage().contains("Calling AE Title Not Recognized"));
            }
            try {
                MrSlices.run("echoscu", "-aet", "SCANNER1", "-aec", "OTHERAE", "127.0.0.1", "" + port);
                fail("called AE title OTHERAE was accepted");
            } catch (IOException refused) {
                assertTrue(refused.getMessage(), refused.getMessage().contains("Called AE Title Not Recognized"));
            }
        } finally {
            // stopNow is in finally so the server is stopped even when an assertion fails.
            server.stopNow();
        }
    }
}
