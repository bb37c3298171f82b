/*
 * Tests NiftiImage reading, writing, coordinate mapping and data type conversion, mostly on the
 * small image built by grid. Images are saved plain and gzipped under a temp folder and read back,
 * and a big-endian header is assembled byte by byte. The in-memory form from getNiftiBytes is
 * patched and reread to check scaling. Further tests check that voxel indices and millimetre
 * coordinates invert each other, and that file name extensions are stripped and added.
 */
package org.vallavik.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.util.Foci;
import org.vallavik.util.FociList;

public class NiftiImageTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** 4x3x2 float image, 2 mm voxels, voxel (0,0,0) at (-4,-2,10) mm; voxel i holds i. */
	static NiftiImage grid()
	{
		NiftiImage nii = new NiftiImage();
		// Dimensions 4, 3 and 2 with 2 mm voxels give 24 voxels of 8 cubic mm each.
		nii.setDimensions(4, 3, 2, 2f);
		nii.setAffineOffset(-4, -2, 10);
		float[] f = new float[24];
		// Each voxel holds its own index, so a value read back names the voxel it came from.
		for (int i = 0; i < f.length; i++) f[i] = i;
		nii.setImage(f);
		return nii;
	}

	@Test
	public void savedImagesReadBackPlainAndGzipped() throws Exception
	{
		NiftiImage nii = grid();
		nii.setDescription("test image");
		nii.setExtension("line one\nline two\n");
		for (String name : new String[] {"a.nii", "a.nii.gz"})
		{
			String path = new File(tmp.getRoot(), name).getPath();
			nii.save(path);
			NiftiImage back = NiftiImage.readNiftiImage(path);
			// Type 16 is the NIfTI float type, kept from setImage with a float array.
			assertEquals(16, back.getDataType());
			assertEquals(24, back.getVoxelCount());
			assertEquals("test image", back.getDescription());
			assertEquals("line one\nline two\n", back.getExtensionString());
			assertArrayEquals(nii.getFloatImage(), back.getFloatImage(), 0f);
			assertEquals(path, back.getName());
		}
		byte[] head = Files.readAllBytes(new File(tmp.getRoot(), "a.nii.gz").toPath());
		// 0x1f is the first byte of the gzip magic number, so the .gz name produced compressed
		// output.
		assertEquals((byte) 0x1f, head[0]);
		// the in-memory bytes read back too (as sent in a search)
		assertEquals(23f, NiftiImage.readNiftiImage(nii.getNiftiBytes()).getVoxelFloatValue(23), 0f);
	}

	@Test
	public void bigEndianFileIsRead() throws Exception
	{
		// Single-file layout: a 348-byte header padded to 352, then eight 16-bit voxels. Written
		// big-endian, the 348 reads as a different number if taken as little-endian.
		ByteBuffer bb = ByteBuffer.allocate(352 + 2 * 8).order(ByteOrder.BIG_ENDIAN);
		bb.putInt(0, 348);
		short[] dim = {3, 2, 2, 2, 1, 1, 1, 1};
		for (int i = 0; i < 8; i++) bb.putShort(40 + 2 * i, dim[i]);
		// Datatype 4 is signed 16-bit with 16 bits per voxel. pixdim x, y and z at 80 to 88 are 1
		// mm, vox_offset 352 puts the data right after the header, and n+1 at 344 marks a single
		// .nii file.
		bb.putShort(70, (short) 4).putShort(72, (short) 16);
		bb.putFloat(80, 1f).putFloat(84, 1f).putFloat(88, 1f);
		bb.putFloat(108, 352f);
		bb.put(344, (byte) 'n').put(345, (byte) '+').put(346, (byte) '1');
		for (int i = 0; i < 8; i++) bb.putShort(352 + 2 * i, (short) (100 * i));
		File f = tmp.newFile("be.nii");
		Files.write(f.toPath(), bb.array());
		NiftiImage nii = NiftiImage.readNiftiImage(f);
		assertArrayEquals(new short[] {0, 100, 200, 300, 400, 500, 600, 700}, nii.getShortImage());
	}

	@Test
	public void unreadableFilesGiveNull() throws Exception
	{
		File f = tmp.newFile("text.nii");
		Files.write(f.toPath(), "not an image at all".getBytes());
		assertNull(NiftiImage.readNiftiImage(f));
		assertNull(NiftiImage.readNiftiImage(new File(tmp.getRoot(), "missing.nii").getPath()));
	}

	@Test
	public void coordinatesAndIndicesAreInverse()
	{
		NiftiImage nii = grid();
		// Index 23 = i + 4*j + 12*k with i=3, j=2, k=1. Millimetres are the offset plus 2 per
		// step: x=-4+6=2, y=-2+4=2, z=10+2=12.
		Foci f = nii.getVoxel(23); // i=3, j=2, k=1
		assertEquals(2f, f.x, 0f);
		assertEquals(2f, f.y, 0f);
		assertEquals(12f, f.z, 0f);
		assertEquals(23f, f.value, 0f);
		assertEquals(23, nii.getIndex(f));
		// Rounding to the nearest voxel: (2.6+4)/2=3.3 gives i=3, (1.4+2)/2=1.7 gives j=2, and
		// (12.9-10)/2=1.45 gives k=1, so the index is 23.
		assertEquals(23, nii.getIndex(new Foci(2.6f, 1.4f, 12.9f))); // nearest voxel
		// x=5 gives i=(5+4)/2=4.5, past the last column i=3, so the point maps to -1.
		assertEquals(-1, nii.getIndex(new Foci(5f, 0f, 10f)));
		// Index -1 counts as a zero voxel rather than failing.
		assertTrue(nii.isVoxelZero(-1));
		assertTrue(nii.isInsideBounds(-4, -2, 10));
		assertArrayEquals(new float[] {-4, -2, 10}, nii.getMinXYZ(), 0f);
		// The maximum is the centre of the last voxel, (2,2,12), not its far edge.
		assertArrayEquals(new float[] {2, 2, 12}, nii.getMaxXYZ(), 0f);
		assertEquals(8f, nii.getVoxelVolume(), 0f);
	}

	@Test
	public void dataTypeConversionKeepsValuesAndBytesAreUnsigned()
	{
		NiftiImage nii = grid();
		nii.setDataType((short) 4);
		assertEquals(4, nii.getDataType());
		assertEquals(17, nii.getShortImage()[17]);
		nii.getShortImage()[17] = 200;
		// 200 does not fit a signed byte. After conversion to type 2, unsigned 8-bit, it must
		// still read as 200 and be the image maximum.
		nii.setDataType((short) 2);
		assertEquals(200f, nii.getVoxelFloatValue(17), 0f);
		assertEquals(200f, nii.getMax(), 0f);
		nii.convertToFloatImage();
		assertEquals(200f, nii.getFloatImage()[17], 0f);
		// Only voxel 0 holds 0, so 23 of the 24 voxels are non-zero, and the list starts at the
		// voxel holding 1.
		assertEquals(23, nii.getNonZeroVoxels());
		FociList list = nii.getNonZeroVoxelList();
		assertEquals(23, list.size());
		assertEquals(1f, list.getFoci(0).value, 0f);
	}

	@Test
	public void scaledVoxelsAreScaledOnceAfterConversion()
	{
		NiftiImage nii = grid();
		nii.setDataType((short) 4);
		byte[] bytes = nii.getNiftiBytes();
		// Offsets 112 and 116 are scl_slope and scl_inter. With slope 2 and intercept 1, voxel 23
		// reads 2*23+1=47.
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putFloat(112, 2f).putFloat(116, 1f); // scl_slope, scl_inter
		nii = NiftiImage.readNiftiImage(bytes);
		assertEquals(47f, nii.getVoxelFloatValue(23), 0f);
		// After conversion to float the stored value is already 47, so the slope must not be
		// applied again, including after writing and rereading the bytes.
		nii.convertToFloatImage();
		assertEquals(47f, nii.getVoxelFloatValue(23), 0f);
		assertEquals(47f, NiftiImage.readNiftiImage(nii.getNiftiBytes()).getVoxelFloatValue(23), 0f);
	}

	@Test
	public void extensionNamesAreHandled()
	{
		// Both parts of .nii.gz are stripped and the folder is kept. A name that already ends in
		// .nii.gz gets nothing added.
		assertEquals("a/b", NiftiImage.removeExtension("a/b.nii.gz"));
		assertEquals("b", NiftiImage.removeExtension("b.hdr"));
		assertEquals("b.nii", NiftiImage.appendExtension("b"));
		assertEquals("b.nii.gz", NiftiImage.appendExtension("b.nii.gz"));
		assertTrue(!NiftiImage.hasExtension("b.txt"));
	}
}
