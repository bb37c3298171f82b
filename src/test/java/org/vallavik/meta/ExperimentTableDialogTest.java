/*
 * Drives ExperimentTableDialog from start to end. It writes a two-cluster label image and a foci
 * file, fills the dialog's two text fields through SwingTestHelper.field, scans both inputs,
 * starts the table, answers the save chooser, and compares the saved text. Swing work runs on the
 * event thread, and the 60 s timeout bounds the waits for the chooser and the file.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertEquals;
import static org.vallavik.gui.SwingTestHelper.approveChooser;
import static org.vallavik.gui.SwingTestHelper.field;
import static org.vallavik.gui.SwingTestHelper.onEdt;
import static org.vallavik.gui.SwingTestHelper.waitForFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.image.NiftiImage;

public class ExperimentTableDialogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void clusterImageAndFociGiveTheCountTable() throws Exception {
        // 10^3 grid of 2 mm voxels from (-10,-10,-10): cluster 1 where x < 0 and z < 0, cluster 2 where x >= 0 and z >= 0
        NiftiImage nii = new NiftiImage();
        nii.setDimensions(10, 10, 10, 2f);
        // With 2 mm voxels from -10, voxel indices 0 to 4 lie below 0 mm and indices 5 to 9 lie at
        // 0 mm or above, matching the label rule below.
        nii.setAffineOffset(-10, -10, -10);
        short[] labels = new short[1000];
        for (int k = 0; k < 10; k++)
            for (int j = 0; j < 10; j++)
                for (int i = 0; i < 10; i++)
                    labels[i + 10 * (j + 10 * k)] = (short) (i < 5 && k < 5 ? 1 : i >= 5 && k >= 5 ? 2 : 0);
        nii.setImage(labels);
        final File image = new File(tmp.getRoot(), "clusters.nii");
        nii.save(image.getPath());
        final File foci = new File(tmp.getRoot(), "foci.txt");
        Files.write(foci.toPath(), ("// Reference=MNI\n// Exp A\n// Subjects=10\n-6\t0\t-6\n-4\t2\t-8\n4\t0\t4\n\n"
            + "// Exp B\n// Subjects=12\n6\t-2\t6\n-6\t0\t6\n\n"          // the second focus is in no cluster
            + "// Exp C\n// Subjects=8\n-8\t-8\t-8\n20\t0\t0\n").getBytes(StandardCharsets.UTF_8)); // the last is outside the image

        final FsnaGui gui = onEdt(new Callable<FsnaGui>() { public FsnaGui call() { return new FsnaGui(); } });
        final ExperimentTableDialog dialog = onEdt(new Callable<ExperimentTableDialog>() {
            public ExperimentTableDialog call() { return new ExperimentTableDialog(gui); } });
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTextField) field(dialog, "fociName")).setText(foci.getPath());
                ((JTextField) field(dialog, "imageName")).setText(image.getPath());
            } catch (Exception e) { throw new RuntimeException(e); }
            // Both scans run before startExpTable and in the same event-thread task, so the start
            // sees the foci and the image already loaded.
            dialog.scanFoci();
            dialog.scanImage();
            dialog.startExpTable();
        });
        File out = new File(tmp.getRoot(), "experimentTable.txt");
        // Answers the save chooser that startExpTable opens, giving out as the file.
        approveChooser(out);
        waitForFile(out);
        // Rows are clusters and columns are experiments. A has two foci in cluster 1 and one in
        // cluster 2; B has one in cluster 2 and one in none; C has one in cluster 1 and one
        // outside. That gives [2 0 1] and [1 1 0].
        assertEquals("[ 2 0 1 ]\n[ 1 1 0 ]\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        SwingUtilities.invokeAndWait(() -> { dialog.dispose(); gui.dispose(); });
    }
}
