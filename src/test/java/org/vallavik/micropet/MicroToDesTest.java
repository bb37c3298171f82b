/*
 * Runs MicroToDes on a microPET header file and checks the .des descriptor it writes beside it.
 * The descriptor has one volume per frame and one slice entry per plane, each with its byte offset
 * and the frame's scale factor. The same header constant is archived with an image in
 * ArchiveMicroTest.
 */
package org.vallavik.micropet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MicroToDesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A two-frame microPET header: 128x128x3, 16-bit, lengths in cm. */
	public static final String HEADER = "#\n# Header file for data file rat.img\n#\nversion 001.830\n"
			+ "subject_orientation 1\nscan_time Fri Jul 29 10:15:00 2005\ndata_type 2\ntotal_frames 2\n"
			+ "x_dimension 128\ny_dimension 128\nz_dimension 3\npixel_size 0.0794\naxial_plane_size 0.0796\n"
			+ "end_of_header\n#\n# Frame 0\n#\nframe 0\nscale_factor 0.5\nminimum 0\nmaximum 1000\nend_of_header\n"
			+ "#\n# Frame 1\n#\nframe 1\nscale_factor 0.25\nminimum 2\nmaximum 900\nend_of_header\n";

	@Test
	public void headerBecomesDesWithOneVolumePerFrame() throws Exception {
		File hdr = new File(tmp.getRoot(), "rat01.img.hdr");
		Files.write(hdr.toPath(), HEADER.getBytes());

		MicroToDes.main(new String[] {hdr.getPath()});

		String des = new String(Files.readAllBytes(new File(tmp.getRoot(), "rat01.des").toPath()));
		assertTrue(des, des.startsWith("NEMA01\nTOTAL_VOLUMES=2\n$VOLUME=1\nTOTAL_SCANS=3\n"));
		assertTrue(des, des.contains("SCANDATE=\"Fri Jul 29 10:15:00 2005\"\n"));
		// Header lengths are in cm: pixel size 0.0794 becomes 0.794 mm and axial plane size 0.0796
		// becomes 0.796 mm.
		assertTrue(des, des.contains("ROWS=128\nCOLUMNS=128\nROWVEC=0.794,0,0\nCOLVEC=0,0.794,0\nSLICEVEC=0,0,0.796\n"
				+ "ORIENTATION=XZY--+\n"));
		assertTrue(des, des.contains("IMAGE_MAX=1000.0\nIMAGE_MIN=0.0\nBITS_ALLOCATED=16\n"));
		assertTrue(des, des.contains("$VOLUME=2\n"));
		assertTrue(des, des.contains("IMAGE_MAX=900.0\nIMAGE_MIN=2.0\n"));
		// one entry per plane, 128*128*2 bytes apart, frame after frame, with the frame's scale
		assertTrue(des, des.endsWith("$SLICE=3\nIMAGE_POSITION=0.0,0.0,1.592\nDATA_SCALE=0.25\nDATA=\"rat01.img\",163840\n"));
		// The last plane is frame 1, slice 3, the sixth plane overall: offset 5 × 32768 = 163840
		// bytes and position 2 × 0.796 = 1.592 mm. Only frame 0, slice 2 sits at 32768, since
		// frame 1 starts at 98304.
		assertEquals(1, des.split("DATA=\"rat01.img\",32768\n", -1).length - 1);
	}
}
