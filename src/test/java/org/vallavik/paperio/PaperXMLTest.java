package org.vallavik.paperio;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.paper2.Paper;
import org.w3c.dom.Document;

public class PaperXMLTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes the paper to a file as Scribe saves XML, reads it back as Sleuth reads it. */
    private Paper roundTrip(Paper p, String name) throws Exception {
        PaperXML writer = new PaperXML();
        // Only the writer gets a version. The reader is set up from the parsed document before
        // getPaper.
        writer.setVersion(1);
        File f = tmp.newFile(name);
        writer.save(f, writer.getPaperDocument(p));
        PaperXML reader = new PaperXML();
        Document d = reader.parse(f);
        reader.setDTD(d);
        return reader.getPaper(d);
    }

    /** A task, a structural and a resting paper keep every field through XML. */
    @Test
    public void paperOfEachTypeKeepsEveryFieldThroughXml() throws Exception {
        int[] types = {Paper.PAPER_TYPE_FUNC, Paper.PAPER_TYPE_ANAT, Paper.PAPER_TYPE_REST};
        for (int type : types) {
            Paper p = SamplePapers.paper(type);
            Paper back = roundTrip(p, "paper" + type + ".xml");
            assertEquals(type, back.paperType);
            // diffHash reports true when the papers differ.
            assertFalse("fields differ for type " + type, new PaperToHashtable().diffHash(p, back));
        }
    }

    /** A group with a diagnosis but no ICD code gets its codes from the lookup; Normals get none. */
    @Test
    public void missingIcdCodesAreLookedUpFromTheDiagnosis() throws Exception {
        Paper p = SamplePapers.paper(Paper.PAPER_TYPE_ANAT);
        // Both code fields are cleared so the codes can only come from the diagnosis lookup.
        p.population[0].icdGeneralCode = null;
        p.population[0].IDC = null;
        Paper back = roundTrip(p, "lookup.xml");
        // The looked-up codes arrive as one comma-joined entry, not one entry per code.
        assertArrayEquals(new String[] {"F20.0, F20.9"}, back.population[0].icdGeneralCode);
        assertEquals("F20.0, F20.9", back.population[0].IDC);
        // Normals come back with an empty array, not null.
        assertEquals(0, back.population[1].icdGeneralCode.length);
    }
}
