/*
 * Writes a 10×10×10 NIfTI mask with one nonzero voxel and a results file, runs VoxelTblSql through
 * MainRunner in the temporary folder, and compares the SQL and workspace files it writes there.
 * The calls share one image: -niiToWork turns the mask into a voxel_tbl query and the results into
 * result.xml, then -ROISQL with size 5 writes either a foci count or a paradigm count, chosen by
 * the output file name.
 */
package org.vallavik.paperio.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.image.NiftiImage;
import org.vallavik.archive.MainRunner;

public class VoxelTblSqlTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void imageToSqlResultsToWorkspaceAndRegionSql() throws Exception
	{
		File dir = tmp.getRoot();
		NiftiImage nii = new NiftiImage();
		nii.setDimensions(10, 10, 10, 2f);
		nii.setAffineOffset(-10, -10, -10);
		nii.setImage(new float[1000]);
		// Only voxel (2, 2, 2) is nonzero, so the expected query holds a single coordinate clause.
		nii.setVoxelFloatValue(nii.getIndex(2, 2, 2), 0.5f);
		nii.save(new File(dir, "roi.nii").getPath());
		// Each row gives three numbers in the order roi.sql selects them: paper, experiment,
		// location.
		Files.write(new File(dir, "result.txt").toPath(), "5001 1 11\n5001 2 12\n5002 4 13\n".getBytes(StandardCharsets.UTF_8));

		MainRunner.run(dir, "", new String[0], VoxelTblSql.class, "-niiToWork", "roi.nii", "result.txt");
		assertEquals("select distinct v.paper_id, v.experiment_id, v.loc_id from voxel_tbl v where\n"
			+ " ( v.x = 2.0 AND v.y = 2.0 AND v.z = 2.0 )\norder by 1, 2;", read("roi.sql").trim());
		// Whitespace is stripped so the check does not depend on how the XML is indented.
		String work = read("result.xml").replaceAll("\\s+", "");
		assertTrue(work, work.contains("<id>5001</id>") && work.contains("<name>ExpID=2</name>") && work.contains("<id>5002</id>"));

		nii.setDataType((short) 2);
		// -ROISQL is given no image path, so the image is saved under this fixed name in the
		// folder the command runs in.
		nii.save(new File(dir, "Colin27_bigger.nii").getPath());
		MainRunner.run(dir, "", new String[0], VoxelTblSql.class, "-ROISQL", "5", "roi_foci.sql");
		assertEquals("select count(x_translated) from experiment_tbl e, table(e.location_column) l where "
			+ "l.x_translated >= 0 and l.x_translated < 5 and l.y_translated >= 0 and l.y_translated < 5 "
			+ "and l.z_translated >= 0 and l.z_translated < 5\n", read("roi_foci.sql"));
		MainRunner.run(dir, "", new String[0], VoxelTblSql.class, "-ROISQL", "5", "roi_paradigm.sql");
		assertEquals("select count(distinct pc.name) from experiment_tbl e, table(e.paradigm_class_column) pc where e.paper_id in "
			+ "(select e.paper_id from experiment_tbl e, table(e.location_column) l where "
			+ "l.x_translated >= 0 and l.x_translated < 5 and l.y_translated >= 0 and l.y_translated < 5 "
			+ "and l.z_translated >= 0 and l.z_translated < 5)\n", read("roi_paradigm.sql"));
	}
}
