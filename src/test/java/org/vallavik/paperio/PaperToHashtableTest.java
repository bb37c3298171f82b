package org.vallavik.paperio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.paper2.Paper;

public class PaperToHashtableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Saves the paper as a paper file the way PaperToHashtable writes one. */
    private File write(Paper p, String name) throws Exception {
        File f = new File(tmp.getRoot(), name);
        PaperToHashtable pth = new PaperToHashtable();
        pth.buildHashtable(p);
        pth.save_file(f.getPath());
        return f;
    }

    private String runMain(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            PaperToHashtable.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    /** -dump prints the paper file's keys, -convert turns the .ent into a resting .rst. */
    @Test
    public void dumpAndConvertAPaperFile() throws Exception {
        File ent = write(SamplePapers.paper(Paper.PAPER_TYPE_FUNC), "study.ent");

        String dump = runMain("-dump", ent.getPath());
        assertTrue(dump.contains("paperType = 1\n"));
        assertTrue(dump.contains("title = Working memory & attention in \"older\" adults\n"));
        assertTrue(dump.contains("experiments1.locations1.Coordinates[1] = -60.0\n"));
        assertTrue(dump.contains("population0ageClassification4 = true\n"));

        runMain("-convert", ent.getPath());
        Paper rst = PaperToHashtable.readPaperFromFile(new File(tmp.getRoot(), "study.rst").getPath());
        assertEquals(Paper.PAPER_TYPE_REST, rst.paperType);
        assertEquals("NeuroImage", rst.journal);
        assertEquals(2, rst.experiments.length);
        assertEquals(-42f, rst.experiments[0].locations[0].Coordinates[0], 0f);
        assertEquals("Olanzapine", rst.experiments[1].drugEffects[0]);
    }

    /** A trailing -toVbm/-toEnt picks the target type; the files are the arguments before it. */
    @Test
    public void convertFlagPicksTheTargetType() throws Exception {
        File rst = write(SamplePapers.paper(Paper.PAPER_TYPE_REST), "study.rst");
        runMain("-convert", rst.getPath(), "-toVbm");
        assertEquals(Paper.PAPER_TYPE_ANAT,
                PaperToHashtable.readPaperFromFile(new File(tmp.getRoot(), "study.vbm").getPath()).paperType);
        runMain("-convert", rst.getPath(), "-toEnt");
        assertEquals(Paper.PAPER_TYPE_FUNC,
                PaperToHashtable.readPaperFromFile(new File(tmp.getRoot(), "study.ent").getPath()).paperType);
    }

    /** ICD descriptions and the scored assessments' description come back from the file. */
    @Test
    public void subjectGroupDescriptionsSurviveThePaperFile() throws Exception {
        Paper p = SamplePapers.paper(Paper.PAPER_TYPE_ANAT);
        p.population[0].icdGeneralDescription = new String[] {"Paranoid schizophrenia"};
        Paper back = PaperToHashtable.readPaperFromFile(write(p, "study.vbm").getPath());
        assertArrayEquals(new String[] {"Paranoid schizophrenia"}, back.population[0].icdGeneralDescription);
        assertEquals("72", back.population[0].getExternalAssessmentsScores()[0].getScore());
        assertEquals("Rated at intake", back.population[0].externalAssessmentsDescription);
    }

    /** An anatomical or resting experiment's ROI-based analysis answer comes back; none reads as No. */
    @Test
    public void roiBasedAnalysisSurvivesThePaperFile() throws Exception {
        int[] types = {Paper.PAPER_TYPE_ANAT, Paper.PAPER_TYPE_REST};
        for (int type : types) {
            Paper p = SamplePapers.paper(type);
            p.experiments[0].vbm.setRoiBasedAnalysis("Yes");
            Paper back = PaperToHashtable.readPaperFromFile(write(p, "study" + type).getPath());
            assertEquals("Yes", back.experiments[0].vbm.getRoiBasedAnalysis());
            assertEquals("No", back.experiments[1].vbm.getRoiBasedAnalysis());
        }
    }

    /** A file holding anything but a Hashtable of Strings is refused. */
    @Test
    public void otherSerializedObjectsAreNotPaperFiles() throws Exception {
        File f = tmp.newFile("paper.ent");
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(f));
        out.writeObject(SamplePapers.paper(Paper.PAPER_TYPE_FUNC));
        out.close();
        assertNull(PaperToHashtable.readHashtableFromFile(f.getPath()));
    }
}
