package org.vallavik.scribe;

import static org.junit.Assert.*;

import org.junit.Test;

public class ICDCodeLookupTest {

    /** The code table resource is read; diagnoses match without regard to case. */
    @Test
    public void knownDiagnosisGivesItsCodesAndDescriptions() {
        ICDCodeLookup icd = new ICDCodeLookup(false);
        assertTrue(icd.containsDiagnosis("major depressive disorder"));
        assertEquals("F32.9, F33.9", icd.getCodes("Major Depressive Disorder"));
        assertEquals("F32.9", icd.getSpecificCode("Major Depressive Disorder"));
        assertArrayEquals(new String[] {"F32.9", "F33.9"}, icd.getSpecificCodes("Major Depressive Disorder"));
        assertEquals("Recurrent depressive disorder, unspecified", icd.getSpecificDescriptions("Major Depressive Disorder")[1]);
        assertEquals("Parkinson disease", icd.getSpecificDescriptionByCode("G20"));
    }

    /** Callers test for null codes and empty strings when a diagnosis or code is unknown. */
    @Test
    public void unknownDiagnosisOrCodeGivesNothing() {
        ICDCodeLookup icd = new ICDCodeLookup(false);
        assertFalse(icd.containsDiagnosis("Normals"));
        assertEquals("", icd.getCodes("Normals"));
        assertEquals("", icd.getSpecificCode("Normals"));
        assertNull(icd.getSpecificCodes("Normals"));
        assertNull(icd.getSpecificDescriptions("Normals"));
        assertEquals("", icd.getSpecificDescriptionByCode("Z99.9"));
    }
}
