/*
 * Builds new sample papers for the paperio tests. paper(type) fills the citation fields, two
 * subject groups from group and two experiments from experiment, then adds task, session and
 * spatial-normalization data for the task type, or VBM analysis settings for any other type.
 * experiment makes the same split, giving each task experiment a contrast and each other
 * experiment an ExperimentVBMAnalysis, and every experiment gets two locations from location. Each
 * call creates new objects, so a test may change the paper it gets without affecting another.
 */
package org.vallavik.paperio;

import org.vallavik.paper2.Contrast;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.ExperimentVBMAnalysis;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.paper2.Instructions;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Sessions;
import org.vallavik.paper2.SpatialNormalization;
import org.vallavik.paper2.Stimulus;
import org.vallavik.paper2.Submitter;
import org.vallavik.paper2.Task;
import org.vallavik.paper2.VBMAnalysis;

/** A paper of each type with a citation, two subject groups and two experiments with locations. */
class SamplePapers {

    static Paper paper(int type) {
        Paper p = new Paper();
        p.paperType = type;
        // Ids differ by type: 7000 plus the type code, so the task sample, whose type dumps as 1,
        // is 7001.
        p.paper_id = 7000 + type;
        // The title, like the abstract below, holds characters XML output has to escape: &, double
        // quotes and <.
        p.title = "Working memory & attention in \"older\" adults";
        // The second author holds a non-ASCII ü, written as a Unicode escape.
        p.authors = new String[] {"Smith JA", "M\u00fcller K"};
        p.journal = "NeuroImage";
        p.volume = "52";
        p.page_from = "101";
        p.page_to = "110";
        // Full month name; PaperLoaderTest.paper changes it to "Mar".
        p.Month = "March";
        p.Year = "2010";
        p.Lab = new String[] {"Brain Imaging Center"};
        p.City = "Springfield";
        p.Country = "USA";
        p.keywords = new String[] {"memory", "aging"};
        // The Medline number PaperLoaderTest's PmcServer table maps to a DOI.
        p.Medline_number = "20012345";
        // Differs from the DOI the PmcServer returns, so a loaded doi shows which source filled
        // it.
        p.doi = "10.1000/xyz.2010.101";
        p.submiter = new Submitter();
        p.submiter.Coder_Name = "Ann Coder";
        p.submiter.Coder_Email = "ann@example.org";
        p.submiter.Coder_Phone = "555-0100";
        p.submiter.Coder_Address = "1 Main St";
        p.submiter.coderType = "student";
        p.submiter.isAuthor = true;
        p.abstractBody = "We scanned < 30 subjects.";
        // The first group has a diagnosis and an ICD code; the second, Normals, has none.
        p.population = new Population[] {group(1, "Patients", "Schizophrenia", "F20.0"),
                group(2, "Controls", "Normals", null)};
        p.experiments = new Experiment[] {experiment(1, type), experiment(2, type)};
        if (type == Paper.PAPER_TYPE_FUNC) {
            p.Prose_description = "Subjects did an n-back task.";
            Task t = new Task();
            t.task_name = "n-back";
            Stimulus s = new Stimulus();
            s.Stimulus_modality = "Visual";
            s.stimulusContent = "Letters";
            s.Stimulus_type = "Letters";
            s.stimulusLaterality = "Bilateral";
            s.Stimulus_descr = "Letters shown for 500 ms";
            t.stimuly = new Stimulus[] {s};
            Effect r = new Effect();
            r.effect = "Hand";
            r.Responce_type = "Button Press";
            r.responseLaterality = "Right";
            r.description = "Press on a match";
            t.response = new Effect[] {r};
            Instructions in = new Instructions();
            in.Instruction = "Attend";
            in.Instruction_descr = "Remember the letters";
            t.instractions = new Instructions[] {in};
            t.Description = "Two-back versus zero-back";
            p.tasks = new Task[] {t};
            Sessions ses = new Sessions();
            ses.ID = 1;
            ses.Name = "Baseline";
            ses.Note = "First visit";
            p.sessions = new Sessions[] {ses};
            p.s_n = new SpatialNormalization();
            p.s_n.Brain_Used = new String[] {"MNI"};
            p.s_n.TheOrigin = "Anterior Commissure";
            p.s_n.Prose_description = "Normalized with SPM";
        } else {
            // Every type other than task gets these settings, resting included.
            p.va = new VBMAnalysis();
            // Both names are among the software the VBM search-list test expects.
            p.va.setSoftware(new String[] {"SPM8", "VBM8 Toolbox"});
            p.va.setBrainTemplate("MNI");
            p.va.setBrain("MNI");
            p.va.setTransform("MNI to Talairach");
            p.va.setTemplateOrigin("Anterior Commissure");
            p.va.setMriFieldStrength("3");
            p.va.setMriResolution("1x1x1");
            p.va.setMriSmoothingKernal("8");
            p.va.setOptimized("Yes");
            p.va.setVbmDescription("Segmented and modulated");
            p.va.setImagingModality("MRI");
        }
        return p;
    }

    static Population group(int id, String name, String diagnosis, String icd) {
        Population g = new Population();
        g.ID = id;
        g.Name = name;
        g.diagnoses = new String[] {diagnosis};
        g.Diagnosis = diagnosis;
        // Without a code the array is empty rather than null, and IDC keeps the value a new
        // Population has.
        if (icd != null) {
            g.icdGeneralCode = new String[] {icd};
            g.IDC = icd;
        } else {
            g.icdGeneralCode = new String[0];
        }
        g.ageOfOnset = 21.5f;
        g.durationOfIllness = "10 years";
        g.treatmentStatus = "Medicated";
        g.medication = "Olanzapine";
        // 13 subjects for group 1, 14 for group 2.
        g.Total_Subjects = 12 + id;
        g.Native_Lang = "English";
        g.handin_type = "Right";
        g.handednessRatio = "12:0";
        g.Gender = "Mixed";
        g.genderRatio = "6:6";
        g.Age_From = 20;
        g.Age_To = 40;
        g.Mean_Age = 31.5f;
        // Seven slots with only two age classes set; a dump key such as
        // population0ageClassification4 reads one of them.
        boolean[] ac = new boolean[7];
        ac[Population.AGE_CLASS_EARLY_ADULT] = true;
        ac[Population.AGE_CLASS_ADULT] = true;
        g.setAgeClassificationHashMap(ac);
        g.sexMatchedControls = "Yes";
        g.ageMatchedControls = "No";
        g.Diagnosis_Desc = "DSM-IV criteria";
        ExternalAssessmentWithScores e = new ExternalAssessmentWithScores();
        e.setAssessment("PANSS");
        // The score is held as a string and read back as "72".
        e.setScore("72");
        g.setExternalAssessmentsScores(new ExternalAssessmentWithScores[] {e});
        g.externalAssessmentsDescription = "Rated at intake";
        return g;
    }

    static Experiment experiment(int id, int type) {
        Experiment e = new Experiment();
        e.Experiment_ID = id;
        e.Name = "Patients > Controls " + id;
        e.Contexts = new String[] {"Disease"};
        e.drugEffects = new String[] {"Olanzapine"};
        e.population_groups_used = new String[] {"Patients", "Controls"};
        e.experiment_class = new String[] {"n-back"};
        e.Sessions = new String[] {"Baseline"};
        e.externalAssessmentsUsed = new String[] {"PANSS"};
        e.Behavioral_domain = new Effect[] {new Effect()};
        e.Behavioral_domain[0].effect = "Cognition.Memory.Working";
        if (type == Paper.PAPER_TYPE_FUNC) {
            // Only experiment 1 reports activations.
            e.activations = id == 1;
            e.lowLevelControl = true;
            e.conditions = new String[] {"n-back"};
            e.contrast = new Contrast();
            e.contrast.group = true;
            e.contrast.stimulusType = true;
            e.contrast.description = "Two-back minus zero-back";
        } else {
            e.vbm = new ExperimentVBMAnalysis();
            e.vbm.setContrastGrayMatter(true);
            e.vbm.setThreshold("0.05");
            e.vbm.setThresholding("FWE");
            e.vbm.setCorrectedForMultipleComparisons("Yes");
            e.vbm.setObservedChanges("Decrease");
            e.vbm.setOptimized("Yes");
            e.vbm.setCoordinates("MNI");
            e.vbm.setExternalDescription("Correlated with PANSS");
            e.vbm.setExtent("50");
        }
        // Two locations per experiment, so a paper has four, the count the loader tests expect in
        // experiment_locations.
        e.locations = new Locations[] {location(1, -42, 18.5f, 30), location(2, 44, -60, 12)};
        return e;
    }

    static Locations location(int id, float x, float y, float z) {
        Locations l = new Locations();
        l.Location_ID = id;
        // The x, y, z given here are what come back as Coordinates[0] to [2].
        l.set_xyz(x, y, z);
        l.Publ_SPI_Val = "4.2";
        l.SPI_Unit = "Z";
        l.Extend = "120";
        return l;
    }
}
