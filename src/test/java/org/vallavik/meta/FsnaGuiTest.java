/*
 * Drives FsnaGui through its buttons. A 4-node by 6-experiment table is written to a temp file and
 * scanned, then the co-occurrence, subnet, similarity and subset outputs are read back from the
 * window's text area. Buttons are found by field name and clicked on the event thread. Output that
 * arrives later is polled for, and the test timeout bounds that wait. The gui field is shared with
 * the @After hook, so each test's window is disposed even when the test fails.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.vallavik.gui.SwingTestHelper.approveChooser;
import static org.vallavik.gui.SwingTestHelper.field;
import static org.vallavik.gui.SwingTestHelper.onEdt;
import static org.vallavik.gui.SwingTestHelper.waitForFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.gui.ScrollText;

public class FsnaGuiTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // 4 nodes (rows) x 6 experiments; pairs co-occur 0-1: 3, 0-2: 1, 0-3: 1, 1-2: 1, 1-3: 0, 2-3: 2
    static final String TABLE = "# nodes x experiments\n1 1 0 1 0 1\n1 1 0 1 0 0\n0 1 1 0 1 0\n0 0 1 0 1 1\n";
    /**
     * The co-occurrence printout expected for TABLE, symmetric with a zero diagonal.
     */
    static final String CO = "[ 0 3 1 1 ]\n[ 3 0 1 0 ]\n[ 1 1 0 2 ]\n[ 1 0 2 0 ]\n";

    private FsnaGui gui;

    @After
    public void close() throws Exception {
        // gui stays null if construction failed, and then there is nothing to dispose.
        if (gui != null) SwingUtilities.invokeAndWait(() -> gui.dispose());
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private void click(String button) throws Exception {
        final AbstractButton b = (AbstractButton) field(gui, button);
        SwingUtilities.invokeAndWait(() -> b.doClick());
    }

    private String text() throws Exception {
        return ((ScrollText) field(gui, "text")).getText();
    }

    private String waitForText(String part) throws Exception {
        while (!text().contains(part)) Thread.sleep(50);
        return text();
    }

    @Test(timeout = 60000)
    public void rdnaGivesHandCountedCoOccurrenceAndSubnetsAndSavesTheText() throws Exception {
        final File table = write("experimentTable.txt", TABLE);
        gui = onEdt(new Callable<FsnaGui>() { public FsnaGui call() { return new FsnaGui(); } });
        click("menuRDNA");
        SwingUtilities.invokeAndWait(() -> gui.scanExperimentTable(table));
        click("computeCoOccurance");
        waitForText("Co-Occurence table:\n" + CO);
        click("computeSubnets");
        String s = waitForText("subnet sum:");
        // The two subnets carry the two largest pair counts from CO: 3 for nodes 1-2 and 2 for
        // nodes 3-4.
        assertTrue(s, s.contains("subnet 1:\nfrequency: 3.0\n[ 0 1 0 0 ]\n[ 1 0 0 0 ]\n[ 0 0 0 0 ]\n[ 0 0 0 0 ]\n"));
        assertTrue(s, s.contains("subnet 2:\nfrequency: 2.0\n[ 0 0 0 0 ]\n[ 0 0 0 0 ]\n[ 0 0 0 1 ]\n[ 0 0 1 0 ]\n"));
        assertTrue(s, s.contains("subnet sum:\n[ 0 1 1 0 ]\n[ 1 0 0 0 ]\n[ 1 0 0 1 ]\n[ 0 0 1 0 ]\n"));

        final AbstractButton save = (AbstractButton) field(gui, "saveText");
        // invokeLater rather than invokeAndWait, because the save click opens a modal chooser that
        // would block here until approveChooser, on this thread, answers it.
        SwingUtilities.invokeLater(() -> save.doClick());
        File out = new File(tmp.getRoot(), "RDNA.txt");
        approveChooser(out);
        waitForFile(out);
        assertEquals(text(), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test(timeout = 60000)
    public void coOccurrenceCanBeComputedAgain() throws Exception {
        final File table = write("experimentTable.txt", TABLE);
        gui = onEdt(new Callable<FsnaGui>() { public FsnaGui call() { return new FsnaGui(); } });
        click("menuRDNA");
        SwingUtilities.invokeAndWait(() -> gui.scanExperimentTable(table));
        click("computeCoOccurance");
        waitForText(CO);
        click("computeCoOccurance");
        // A second click appends a new table after a blank line instead of replacing the first.
        waitForText(CO + "\nCo-Occurence table:\n" + CO);
    }

    @Test(timeout = 60000)
    public void fsnaSimilarityAndSubsetsOfTheTable() throws Exception {
        final File table = write("experimentTable.txt", TABLE);
        gui = onEdt(new Callable<FsnaGui>() { public FsnaGui call() { return new FsnaGui(); } });
        SwingUtilities.invokeAndWait(() -> gui.scanExperimentTable(table));
        click("computeSimilarity");
        click("computeSubsets");
        // The text is read right after the clicks, which only works if both results are written
        // while doClick runs on the event thread.
        String s = text();
        // nodes 1 and 2 agree in 5 of 6 experiments
        assertTrue(s, s.contains("Similarity matrix for nodes:\n[ 1.000 0.833 0.167 0.167 ]\n"));
        assertTrue(s, s.contains("Node subsets:\nSubset #1\n1 2 \nSubset #2\n3 4 \n"));
    }
}
