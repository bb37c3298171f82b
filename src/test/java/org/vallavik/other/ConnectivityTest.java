/*
 * Runs the Connectivity command-line modes through MainRunner in a temporary folder and checks
 * what each writes or prints. The modes covered are SQL and workspaces from a region image, and
 * conversions between MATLAB value lists and NIfTI images. Also covered are splitting, filtering,
 * condensing and matrix tools on text tables, plus a paradigm label image and region SQL from a
 * mask. Small NIfTI and text inputs come from the CooccurenceTest helpers.
 */
package org.vallavik.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvarel.Database;
import org.vallavik.image.NiftiImage;
import org.vallavik.archive.MainRunner;
import org.vallavik.sleuth.CommandLineLimitedSearch;

public class ConnectivityTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One OR clause per set voxel of the roi image, with results sorted by paper and experiment.
	 */
	static final String SQL = "select distinct v.paper_id, v.experiment_id, v.loc_id from voxel_tbl v where\n"
		+ " ( v.x = -40.0 AND v.y = 20.0 AND v.z = 30.0 )\n"
		+ " OR ( v.x = -38.0 AND v.y = 21.0 AND v.z = 31.0 )\n"
		+ "order by 1, 2;";

	/**
	 * Shaped like console query output: a header line, one "paper experiment location" row per
	 * hit, then a row count after a blank line.
	 */
	static final String RESULT = "PAPER_ID EXPERIMENT_ID LOC_ID\n5001 1 11\n5001 1 12\n5001 2 13\n5002 4 14\n\n4 rows selected.\n";

	/** 1 mm image with (-40,20,30) and (-38,21,31) set. */
	static void roi(File f)
	{
		CooccurenceTest.image(f, new int[] {-40, 20, 30}, new int[] {-38, 21, 31});
	}

	@Test
	public void imageBecomesSqlAndSqlResultsBecomeAWorkspace() throws Exception
	{
		File dir = tmp.getRoot();
		roi(new File(dir, "roi.nii"));
		CooccurenceTest.write(new File(dir, "result.txt"), RESULT);
		MainRunner.run(dir, "", new String[0], Connectivity.class, "-niiToWork", "roi.nii", "result.txt");
		// trim drops the line break at the end of the file.
		assertEquals(SQL, CooccurenceTest.read(new File(dir, "roi.sql")).trim());
		String work = CooccurenceTest.read(new File(dir, "result.work")).replaceAll("\\s+", "");
		// Paper 5001 has experiment 1 at two locations but lists it once, followed by paper 5002.
		assertTrue(work, work.contains("<id>5001</id><colorName>Black</colorName><shape>SmallSquare</shape><shown/>"
			+ "<simpleExperiment><name>ExpID=1</name><shown/></simpleExperiment>"
			+ "<simpleExperiment><name>ExpID=2</name><shown/></simpleExperiment></simplePaper><simplePaper><id>5002</id>"));

		// The VBM mode writes a 1 mm range per voxel instead of exact matches.
		MainRunner.run(dir, "", new String[0], Connectivity.class, "-mniToWorkVBM", "roi.nii");
		assertTrue(CooccurenceTest.read(new File(dir, "roi.sql")).contains(
			"( mni_x >= -40.0 AND mni_x < -39.0 AND mni_y >= 20.0 AND mni_y < 21.0 AND mni_z >= 30.0 AND mni_z < 31.0 )"));

		// the limited search prints the same SQL (its database is not there)
		String out = MainRunner.run(dir, "", new String[] {"vallavik.db.bmap=jdbc:oracle:thin:@//localhost:1/none"},
			CommandLineLimitedSearch.class, "-image", "roi.nii", "-db", "task");
		// The database URL points at a port with no database, yet the same SQL is expected in the
		// printout.
		assertTrue(out, out.contains(SQL));
	}

	@Test
	public void matlabValuesAndImagesConvertBothWays() throws Exception
	{
		File dir = tmp.getRoot();
		NiftiImage template = new NiftiImage();
		template.setDimensions(3, 2, 1, 2f);
		template.setImage(new float[6]);
		template.save(new File(dir, "template.nii").getPath());
		// Twelve values for a 3 × 2 × 1 template of six voxels give two images. Image 2 holds the
		// values 6 to 11, so its last voxel and its maximum are both 11.
		CooccurenceTest.write(new File(dir, "values.txt"), "-1 0.5 2 3.25 4 5 6 7 8 9 10 11\n"); // ends at a newline
		MainRunner.run(dir, "", new String[0], Connectivity.class, "-matlabToNii", "values.txt", "template.nii", "2");
		NiftiImage second = NiftiImage.readNiftiImage(new File(dir, "matlab_output_2.nii"));
		assertEquals(11f, second.getFloatImage()[5], 0f);
		assertEquals(11f, second.getMax(), 0f);

		File images = tmp.newFolder("images");
		// Only image 1 is moved into the folder, so the printout holds its six values, -1 to 5.
		new File(dir, "matlab_output_1.nii").renameTo(new File(images, "one.nii"));
		String out = MainRunner.run(dir, "", new String[0], Connectivity.class, "-niiToMatlab", "images");
		assertTrue(out, out.contains("-1.0 0.5 2.0 3.25 4.0 5.0 \n"));
	}

	@Test
	public void locationsAndDomainListsAreSplitCondensedAndExported() throws Exception
	{
		File dir = tmp.getRoot();
		CooccurenceTest.write(new File(dir, "locations.txt"), "5001 1 -38 -20 52\n5001 1 40 10 0\n5002 1 8 -18 8\n");
		File split = tmp.newFolder("split");
		MainRunner.run(dir, "", new String[0], Connectivity.class, "-split", "locations.txt", "split");
		// Lines are grouped into one file per paper and experiment, named paper_experiment.txt,
		// with the coordinates tab-separated.
		assertEquals("-38\t-20\t52\n40\t10\t0\n", CooccurenceTest.read(new File(split, "5001_1.txt")));
		assertEquals("8\t-18\t8\n", CooccurenceTest.read(new File(split, "5002_1.txt")));

		// Dump rows hold paper, author, subjects, x, y and z, then four filler columns, the
		// experiment and domain columns. Only the 5001 rows carry a Cognition domain.
		CooccurenceTest.write(new File(dir, "dump.txt"),
			  "5001\tSmith 2001\t12\t-38\t-20\t52\ta\tb\tc\td\t1\tCognition.Attention\tAction\tu\tv\n"
			+ "5001\tSmith 2001\t12\t40\t10\t0\ta\tb\tc\td\t1\tCognition.Attention\tAction\tu\tv\n"
			+ "5002\tJones 2003\t9\t8\t-18\t8\ta\tb\tc\td\t4\tEmotion.Fear\tu\tv\n");
		String out = MainRunner.run(dir, "", new String[0], Connectivity.class, "-domainALE", "dump.txt", "Cognition");
		assertTrue(out, out.contains("Cognition papers 1"));
		// Each paper's block starts with comment lines for author and subject count, then lists
		// its foci.
		assertEquals("\n// Smith 2001\n// Subjects=12\n-38\t-20\t52\n40\t10\t0\n", CooccurenceTest.read(new File(dir, "Cognition_foci.txt")));

		CooccurenceTest.write(new File(dir, "rows.txt"), "1 5001 1 a\n2 5001 1 b\n3 5001 2 c\nbad\n");
		MainRunner.run(dir, "", new String[0], Connectivity.class, "-condense", "rows.txt");
		// Row 2 repeats paper 5001, experiment 1, and is dropped. The line "bad" is dropped too.
		assertEquals("1 5001 1 a\n3 5001 2 c\n", CooccurenceTest.read(new File(dir, "rows.txt_out.xls")).trim() + "\n");

		CooccurenceTest.write(new File(dir, "m1.txt"), "s1\n2 0 0 0\n0 2 0 0\n0 0 2 0\n0 0 0 2\n");
		CooccurenceTest.write(new File(dir, "m2.txt"), "s1\n1 0 0 0\n0 4 0 0\n0 0 1 0\n0 0 0 1\n");
		out = MainRunner.run(dir, "", new String[0], Connectivity.class, "-matrix", "m1.txt", "m2.txt");
		// For these diagonal matrices, the expected 2.0 and 0.5 equal m1 times the inverse of m2
		// (2/1 and 2/4), with zeros off the diagonal.
		assertTrue(out, out.contains("s1\n[ 2.0 0.0 0.0 0.0 ]\n[ 0.0 0.5 0.0 0.0 ]"));
	}

	@Test
	public void paradigmsBecomeALabelImageAndMaskCubesBecomeRegionSql() throws Exception
	{
		File dir = tmp.getRoot();
		// the grid the paradigm labels are put on (read as renvarel.nii)
		Database labels = new Database();
		NiftiImage grid = new NiftiImage();
		grid.setDimensions(20, 20, 20, 1f);
		grid.setAffineOffset(-10, -10, -10);
		// renvarel.nii is written with short data on a 20³ grid of 1 mm from (-10,-10,-10), which
		// covers the coordinates used below.
		grid.setImage(new short[8000]);
		grid.save(new File(dir, "renvarel.nii").getPath());
		CooccurenceTest.write(new File(dir, "paradigms.txt"),
			"p1\tp2\tx\ty\tz\nStroop\tFlanker\t1\t2\t3\nStroop\tn-back\t-5\t0\t0\nn-back\tStroop\t1\t2\t3\n");
		MainRunner.run(dir, "", new String[0], Connectivity.class, "-paradigm", "paradigms.txt");
		NiftiImage paradigm = NiftiImage.readNiftiImage(new File(dir, "paradigm.nii"));
		labels.ProbabilisticDatabase = true;
		labels.load(paradigm);
		// Both rows at (1,2,3) combine: the labels keep the order first seen, each followed by a
		// tab.
		assertEquals("Stroop\tFlanker\tn-back\t", labels.findLabel(1, 2, 3).Labels[0]);
		assertEquals("Stroop\tn-back\t", labels.findLabel(-5, 0, 0).Labels[0]);
		// A voxel with no paradigm reads as "*".
		assertEquals("*", labels.findLabel(0, 0, 0).Labels[0]);

		NiftiImage mask = new NiftiImage();
		mask.setDimensions(10, 10, 10, 2f);
		mask.setAffineOffset(-10, -10, -10);
		mask.setImage(new short[1000]);
		mask.setVoxelFloatValue(mask.getIndex(2, 2, 2), 1);
		// NIfTI data type 2 is unsigned char.
		mask.setDataType((short) 2);
		mask.save(new File(dir, "Colin27_bigger.nii").getPath());
		// The expected query bounds a 5 mm cube from 0 to 5 on each axis, which holds the mask
		// voxel set at (2,2,2) mm.
		MainRunner.run(dir, "", new String[0], Connectivity.class, "-ROISQL", "5", "roi_paper.sql");
		assertEquals("select count(distinct e.paper_id) from experiment_tbl e, table(e.location_column) l where "
			+ "l.x_translated >= 0 and l.x_translated < 5 and l.y_translated >= 0 and l.y_translated < 5 "
			+ "and l.z_translated >= 0 and l.z_translated < 5\n", CooccurenceTest.read(new File(dir, "roi_paper.sql")));
	}
}
