/*
 * Loads, holds, converts and writes a NIfTI-1 volume. Reading goes from readNiftiImage or
 * readNiftiResource to readAll, which gathers the bytes and undoes gzip, then to read, which
 * parses the header with NiftiHeader.setBytes, collects the extension text and copies voxels into
 * one typed array. The setters keep at most one of the byte, short and float arrays non-null, and
 * accessors check them float first. Coordinates use an affine and inverse cached by prepareAffine
 * and cleared by the geometry setters; getNiftiBytes lays everything out little-endian for save.
 */
package org.vallavik.image;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.vallavik.util.Foci;
import org.vallavik.util.FociList;

/**
 * A NIfTI-1 image held in memory: the header, the header extension text and the voxels as a
 * byte (datatype 2), short (4) or float (16) array. Other stored types are read as float.
 * Reads .nii, .nii.gz (gzip is recognised by its magic bytes) and .hdr/.img pairs; writes
 * single-file .nii, or .nii.gz when the name ends in .gz.
 */
public class NiftiImage
{
	/**
	 * Edited in place by the setters below; getNiftiBytes overwrites its magic, datatype and
	 * vox_offset on each write.
	 */
	private NiftiHeader header = new NiftiHeader();
	/**
	 * Null when the file carried no extension blocks.
	 */
	private String extension = null;
	private String name = null;
	private byte[] byteImage = null;
	private short[] shortImage = null;
	private float[] floatImage = null;
	/**
	 * Cached voxel-to-mm matrix and the inverse of its 3-by-3 part; null means stale.
	 */
	private double[][] affine = null;
	private double[][] inverse = null;

	public NiftiImage() {}

	/**
	 * Arrays are cloned so later edits to either image leave the other alone; the affine cache
	 * starts empty and is rebuilt on first use.
	 */
	public NiftiImage(NiftiImage nii)
	{
		header = new NiftiHeader(nii.header);
		extension = nii.extension;
		name = nii.name;
		if (nii.byteImage != null) byteImage = nii.byteImage.clone();
		if (nii.shortImage != null) shortImage = nii.shortImage.clone();
		if (nii.floatImage != null) floatImage = nii.floatImage.clone();
	}

	// ------------------------------------------------------------ names

	public static boolean hasExtension(String name)
	{
		// Case-insensitive, so "brain.NII.GZ" counts.
		String lower = name.toLowerCase();
		return lower.endsWith(".nii") || lower.endsWith(".nii.gz") || lower.endsWith(".img") || lower.endsWith(".hdr");
	}

	public static String removeExtension(String name)
	{
		String lower = name.toLowerCase();
		// Only one suffix comes off and the rest keeps its case: "Scan.NII.gz" becomes "Scan".
		for (String ext : new String[] {".nii.gz", ".nii", ".img", ".hdr"})
			if (lower.endsWith(ext)) return name.substring(0, name.length() - ext.length());
		return name;
	}

	/** Adds ".nii" to a name that has no image extension. */
	public static String appendExtension(String name)
	{
		// "t1" becomes "t1.nii"; "t1.HDR" is left as it is.
		return hasExtension(name) ? name : name + ".nii";
	}

	// ------------------------------------------------------------ reading

	/** Returns null when the file cannot be read as a NIfTI image. */
	public static NiftiImage readNiftiImage(String path)
	{
		return path == null ? null : readNiftiImage(new File(path));
	}

	public static NiftiImage readNiftiImage(File f)
	{
		// A missing path or a directory gives null.
		if (f == null || !f.isFile()) return null;
		try
		{
			String path = f.getPath();
			String lower = path.toLowerCase();
			NiftiImage nii;
			if (lower.endsWith(".hdr") || lower.endsWith(".img"))
			{
				// Either member of a pair may be named; both are rebuilt from the shared prefix,
				// trying lower-case extensions before upper-case.
				String prefix = removeExtension(path);
				String hdr = new File(prefix + ".hdr").exists() ? prefix + ".hdr" : prefix + ".HDR";
				String img = new File(prefix + ".img").exists() ? prefix + ".img" : prefix + ".IMG";
				nii = read(readAll(new FileInputStream(hdr)), readAll(new FileInputStream(img)));
			}
			else
			{
				// Compression is detected by readAll from the content, so .nii and .nii.gz take
				// the same path.
				nii = read(readAll(new FileInputStream(f)), null);
			}
			// The path as given, extension included.
			if (nii != null) nii.name = path;
			return nii;
		}
		catch (Exception e)
		{
			// Any read or parse failure, including a voxel block shorter than the header claims,
			// ends here with a printed message and null.
			System.err.println("NiftiImage: can't read " + f + ": " + e);
			return null;
		}
	}

	public static NiftiImage readNiftiImage(BufferedInputStream in)
	{
		try
		{
			return read(readAll(in), null);
		}
		catch (Exception e)
		{
			System.err.println("NiftiImage: can't read stream: " + e);
			return null;
		}
	}

	/** Reads the bytes of a .nii file, as getNiftiBytes gives them (gzipped or not). */
	public static NiftiImage readNiftiImage(byte[] bytes)
	{
		// Plain or gzipped bytes both work, since readAll checks the content.
		return bytes == null ? null : readNiftiImage(new BufferedInputStream(new ByteArrayInputStream(bytes)));
	}

	/** Reads an image shipped beside this class (name, or name.gz). */
	public static NiftiImage readNiftiResource(String name)
	{
		// Resolved relative to this class's package; decompression of the .gz fallback depends on
		// its content, not its name.
		InputStream in = NiftiImage.class.getResourceAsStream(name);
		if (in == null) in = NiftiImage.class.getResourceAsStream(name + ".gz");
		if (in == null) return null;
		NiftiImage nii = readNiftiImage(new BufferedInputStream(in));
		if (nii != null) nii.name = name;
		return nii;
	}

	/** All bytes of the stream, un-gzipped when they start with the gzip magic. */
	private static byte[] readAll(InputStream in) throws java.io.IOException
	{
		BufferedInputStream bin = new BufferedInputStream(in);
		// mark lets the two magic bytes be peeked and pushed back, so parsing starts at byte 0
		// either way.
		bin.mark(2);
		int b0 = bin.read(), b1 = bin.read();
		bin.reset();
		InputStream src = (b0 == 0x1f && b1 == 0x8b) ? new GZIPInputStream(bin) : bin;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int n;
		while ((n = src.read(buffer)) > 0) out.write(buffer, 0, n);
		// Closing the outer stream also closes the one passed in.
		src.close();
		return out.toByteArray();
	}

	/** Header (and extension) from hdr; voxels from img, or from hdr at vox_offset when img is null. */
	private static NiftiImage read(byte[] hdr, byte[] img)
	{
		NiftiImage nii = new NiftiImage();
		NiftiHeader h = nii.header;
		// A header that does not read 348 in either byte order fails the whole read.
		if (!h.setBytes(hdr)) return null;
		ByteOrder order = h.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		// vox_offset is stored as a float; truncating gives the first voxel byte in a single file,
		// e.g. 352 with no extension.
		int offset = (int) h.vox_offset;
		if (img == null)
		{
			// extensions: 4 flag bytes after the header, then (esize, ecode, data) blocks
			if (hdr.length >= 352 && hdr[348] != 0)
			{
				// Reached when hdr[348], the first flag byte, is non-zero.
				ByteBuffer bb = ByteBuffer.wrap(hdr).order(order);
				StringBuilder text = new StringBuilder();
				int pos = 352;
				// Each block's esize includes its 8-byte head, so esize 32 carries 24 text bytes;
				// a size under 8 or one running past vox_offset ends the scan, keeping what was
				// gathered.
				while (pos + 8 <= offset)
				{
					int esize = bb.getInt(pos);
					if (esize < 8 || pos + esize > offset) break;
					String s = new String(hdr, pos + 8, esize - 8, StandardCharsets.UTF_8);
					int end = s.indexOf('\0');
					// Text after the first NUL in a block is dropped; blocks are joined without
					// separators.
					text.append(end < 0 ? s : s.substring(0, end));
					pos += esize;
				}
				nii.extension = text.toString();
			}
			img = hdr;
		}
		else
		{
			// A separate .img holds voxels from byte 0, whatever vox_offset says.
			offset = 0;
		}
		// dim {3, 4, 5, 6} gives 120 voxels, which as floats means 480 bytes read from the offset.
		int n = nii.getVoxelCount();
		// The slice starts at the first voxel, so the absolute gets below index from it, in the
		// header's byte order.
		ByteBuffer data = ByteBuffer.wrap(img, offset, img.length - offset).slice().order(order);
		switch (h.datatype)
		{
			case ImageHeader.DT_BYTE:
				nii.byteImage = new byte[n];
				data.get(nii.byteImage);
				break;
			case ImageHeader.DT_SHORT:
				nii.shortImage = new short[n];
				data.asShortBuffer().get(nii.shortImage);
				break;
			case ImageHeader.DT_FLOAT:
				nii.floatImage = new float[n];
				data.asFloatBuffer().get(nii.floatImage);
				break;
			default:
				float[] f = new float[n];
				for (int i = 0; i < n; i++)
				{
					switch (h.datatype)
					{
						case ImageHeader.DT_INT: f[i] = data.getInt(4 * i); break;
						case ImageHeader.DT_DOUBLE: f[i] = (float) data.getDouble(8 * i); break;
						case 256: f[i] = data.get(i); break;                          // int8
						case 512: f[i] = data.getShort(2 * i) & 0xffff; break;        // uint16
						// Masking keeps uint32 values above 2^31 positive before the float
						// conversion.
						case 768: f[i] = data.getInt(4 * i) & 0xffffffffL; break;     // uint32
						default:
							// Any other stored type fails the whole read.
							System.err.println("NiftiImage: unsupported datatype " + h.datatype);
							return null;
					}
				}
				nii.floatImage = f;
				// The header now describes the float array, so a later save writes floats.
				h.setType(ImageHeader.DT_FLOAT);
		}
		return nii;
	}

	// ------------------------------------------------------------ writing

	/** Writes a single-file image; a name ending in .gz is gzipped. */
	public void save(String path)
	{
		try
		{
			OutputStream out = new FileOutputStream(path);
			// The gzip stream wraps the file stream, so closing it finishes compression and closes
			// the file.
			if (path.toLowerCase().endsWith(".gz")) out = new GZIPOutputStream(out);
			out.write(getNiftiBytes());
			out.close();
		}
		catch (Exception e)
		{
			System.err.println("NiftiImage: can't write " + path + ": " + e);
		}
	}

	/** The bytes of the image as one uncompressed .nii file. */
	public byte[] getNiftiBytes()
	{
		byte[] ext = new byte[0];
		if (extension != null && extension.length() > 0)
		{
			byte[] text = extension.getBytes(StandardCharsets.UTF_8);
			// Text plus the 8-byte head, rounded up to a multiple of 16: 10 text bytes give (10 +
			// 8 + 15) / 16 * 16 = 32.
			int esize = (text.length + 8 + 15) / 16 * 16;
			ext = new byte[esize];
			ByteBuffer.wrap(ext).order(ByteOrder.LITTLE_ENDIAN).putInt(esize).putInt(6); // 6 = comment
			System.arraycopy(text, 0, ext, 8, text.length);
		}
		int n = getVoxelCount();
		// Float is checked before short before byte, the same order as getVoxelFloatValue and the
		// loop below.
		int bytesPerVoxel = floatImage != null ? 4 : shortImage != null ? 2 : 1;
		header.magic = "n+1";
		header.setType(floatImage != null ? ImageHeader.DT_FLOAT : shortImage != null ? ImageHeader.DT_SHORT : ImageHeader.DT_BYTE);
		// 348 header bytes, 4 flag bytes, then the extension: 352 + 32 = 384 for the example
		// above.
		header.vox_offset = 352 + ext.length;
		ByteBuffer bb = ByteBuffer.allocate(352 + ext.length + n * bytesPerVoxel).order(ByteOrder.LITTLE_ENDIAN);
		bb.put(header.getBytes());
		// A first flag byte of 1 announces the extension; read checks that same byte.
		bb.put((byte) (ext.length > 0 ? 1 : 0)).put(new byte[3]).put(ext);
		// With no voxel array, zeros are written as bytes, matching the DT_BYTE set above.
		for (int i = 0; i < n; i++)
		{
			if (floatImage != null) bb.putFloat(floatImage[i]);
			else if (shortImage != null) bb.putShort(shortImage[i]);
			else if (byteImage != null) bb.put(byteImage[i]);
			else bb.put((byte) 0);
		}
		return bb.array();
	}

	public void out(PrintStream out)
	{
		out.println("name:       " + name);
		header.out(out);
		if (extension != null) out.println("extension:  " + extension.length() + " characters");
	}

	// ------------------------------------------------------------ header values

	public String getName() {return name;}
	public String getDescription() {return header.descrip;}
	public void setDescription(String s) {header.setDescription(s);}
	public short getDataType() {return header.datatype;}
	public String getExtensionString() {return extension;}
	public void setExtension(String s) {extension = s;}

	/** dim[1..3] are x, y, z. */
	public short[] getDimensions() {return header.dim.clone();}

	public int getVoxelCount()
	{
		int n = 1;
		// Multiplies dim[1] through dim[dim[0]], at most 7 of them, counting zero or negative
		// sizes as 1: dim {3, 64, 64, 30, ...} gives 122880, and dim[0] of 0 gives 1.
		for (int i = 1; i <= header.dim[0] && i < 8; i++) n *= Math.max(1, (int) header.dim[i]);
		return n;
	}

	public float getVoxelSize() {return Math.abs(header.pixdim[1]);}

	public float getVoxelVolume() {return Math.abs(header.pixdim[1] * header.pixdim[2] * header.pixdim[3]);}

	/** A new 3-D grid of cubic voxels with voxel (0,0,0) at (0,0,0) mm until an offset is set. */
	public void setDimensions(int x, int y, int z, float size)
	{
		// dim[0] = 3 makes getVoxelCount ignore the trailing 1s.
		header.dim = new short[] {3, (short) x, (short) y, (short) z, 1, 1, 1, 1};
		header.pixdim = new float[] {1, size, size, size, 0, 0, 0, 0};
		// With both codes cleared, getAffine uses the diagonal voxel sizes until an offset setter
		// enables a form; srow is preset to match, so setAffineOffset only fills the translation.
		header.srow = new float[][] {{size, 0, 0, 0}, {0, size, 0, 0}, {0, 0, size, 0}};
		header.quatern_b = header.quatern_c = header.quatern_d = 0;
		header.qform_code = header.sform_code = 0;
		// prepareAffine rebuilds only when affine is null, so any change to pixdim or the form
		// fields needs to clear it like this.
		affine = null;
	}

	/** The qform offset: mm coordinate of voxel (0,0,0). */
	public void setRotationalOffset(float x, float y, float z)
	{
		header.qoffset_x = x; header.qoffset_y = y; header.qoffset_z = z;
		// Enabling the qform matters only while sform_code is 0, as getAffine prefers the sform.
		if (header.qform_code == 0) header.qform_code = 1;
		affine = null;
	}

	/** The sform offset: mm coordinate of voxel (0,0,0). */
	public void setAffineOffset(float x, float y, float z)
	{
		header.srow[0][3] = x; header.srow[1][3] = y; header.srow[2][3] = z;
		if (header.sform_code == 0) header.sform_code = 1;
		affine = null;
	}

	public void setIntent(short code, String intentName)
	{
		header.intent_code = code;
		header.intent_name = intentName;
	}

	public void setMinMax(float min, float max)
	{
		header.cal_min = min;
		header.cal_max = max;
	}

	public void setMax(short max) {header.cal_max = max;}

	// ------------------------------------------------------------ voxels

	public byte[] getByteImage() {return byteImage;}
	public short[] getShortImage() {return shortImage;}
	public float[] getFloatImage() {return floatImage;}

	public void setImage(float[] image)
	{
		// The caller's array becomes the image itself, without a copy, so later changes to it show
		// here.
		floatImage = image; shortImage = null; byteImage = null;
		header.setType(ImageHeader.DT_FLOAT);
	}

	public void setImage(short[] image)
	{
		shortImage = image; floatImage = null; byteImage = null;
		header.setType(ImageHeader.DT_SHORT);
	}

	/** Converts the voxels to byte (2), short (4) or float (16). */
	public void setDataType(short type)
	{
		int n = getVoxelCount();
		boolean hasData = byteImage != null || shortImage != null || floatImage != null;
		// Values come through getVoxelFloatValue, so scaling is applied once and then reset: a
		// short 100 with slope 0.5 and intercept 10 becomes float 60 with slope 1.
		if (type == ImageHeader.DT_FLOAT && floatImage == null)
		{
			float[] f = new float[n];
			// With no voxel data the new array stays zero and the scaling fields are left
			// unchanged.
			for (int i = 0; hasData && i < n; i++) f[i] = getVoxelFloatValue(i);
			setImage(f);
			if (hasData) {header.scl_slope = 1; header.scl_inter = 0;}
		}
		else if (type == ImageHeader.DT_SHORT && shortImage == null)
		{
			short[] s = new short[n];
			for (int i = 0; hasData && i < n; i++) s[i] = (short) Math.round(getVoxelFloatValue(i));
			setImage(s);
			if (hasData) {header.scl_slope = 1; header.scl_inter = 0;}
		}
		else if (type == ImageHeader.DT_BYTE && byteImage == null)
		{
			byte[] b = new byte[n];
			// The cast keeps the low 8 bits: 300 becomes 44, and 200 is stored as -56, which
			// getVoxelFloatValue reads back as 200.
			for (int i = 0; hasData && i < n; i++) b[i] = (byte) Math.round(getVoxelFloatValue(i));
			byteImage = b; shortImage = null; floatImage = null;
			if (hasData) {header.scl_slope = 1; header.scl_inter = 0;}
		}
		// When the requested array already exists, or the type is none of the three, only datatype
		// and bitpix change here.
		header.setType(type);
	}

	public void convertToFloatImage() {setDataType(ImageHeader.DT_FLOAT);}

	/** The stored value (bytes unsigned), scaled by scl_slope/scl_inter when they are set. */
	public float getVoxelFloatValue(int i)
	{
		float v;
		if (floatImage != null) v = floatImage[i];
		else if (shortImage != null) v = shortImage[i];
		else if (byteImage != null) v = byteImage[i] & 0xff;
		else return 0;
		// Slope 0 counts as unset and slope 1 with intercept 0 as identity; otherwise raw 5 with
		// slope 2 and intercept 1 gives 11.
		if (header.scl_slope != 0 && (header.scl_slope != 1 || header.scl_inter != 0))
			v = v * header.scl_slope + header.scl_inter;
		return v;
	}

	public void setVoxelFloatValue(int i, float value)
	{
		// Stores raw data without undoing scl_slope and scl_inter; short and byte arrays get the
		// value rounded and cast, and nothing happens with no array set.
		if (floatImage != null) floatImage[i] = value;
		else if (shortImage != null) shortImage[i] = (short) Math.round(value);
		else if (byteImage != null) byteImage[i] = (byte) Math.round(value);
	}

	/** True for a zero voxel, and for an index outside the image. */
	public boolean isVoxelZero(int i)
	{
		// Out-of-range indices count as zero instead of throwing.
		if (i < 0 || i >= getVoxelCount()) return true;
		return getVoxelFloatValue(i) == 0;
	}

	public float getMax()
	{
		float max = Float.NEGATIVE_INFINITY;
		int n = getVoxelCount();
		for (int i = 0; i < n; i++) max = Math.max(max, getVoxelFloatValue(i));
		return n > 0 ? max : 0;
	}

	public int getNonZeroVoxels()
	{
		int count = 0;
		int n = getVoxelCount();
		for (int i = 0; i < n; i++) if (!isVoxelZero(i)) count++;
		return count;
	}

	/** One value per voxel: true where it is not zero. */
	public boolean[] getMask()
	{
		boolean[] mask = new boolean[getVoxelCount()];
		for (int i = 0; i < mask.length; i++) mask[i] = !isVoxelZero(i);
		return mask;
	}

	/** The non-zero voxels as one group, with their mm coordinates and values. */
	public FociList getNonZeroVoxelList()
	{
		boolean[] mask = getMask();
		int count = 0;
		// Counting first lets the list be sized once before setFoci fills it in voxel-index order.
		for (boolean b : mask) if (b) count++;
		FociList list = new FociList();
		list.setSize(count);
		count = 0;
		for (int i = 0; i < mask.length; i++)
			if (mask[i]) list.setFoci(count++, getVoxel(i));
		return list;
	}

	// ------------------------------------------------------------ coordinates

	private void prepareAffine()
	{
		if (affine != null) return;
		affine = header.getAffine();
		double[][] a = affine;
		// Determinant of the linear 3-by-3 part, expanded along the first row.
		double det = a[0][0] * (a[1][1] * a[2][2] - a[1][2] * a[2][1])
				   - a[0][1] * (a[1][0] * a[2][2] - a[1][2] * a[2][0])
				   + a[0][2] * (a[1][0] * a[2][1] - a[1][1] * a[2][0]);
		inverse = new double[3][3];
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
			{
				// cofactor of (c,r) over the determinant
				int r1 = (c + 1) % 3, r2 = (c + 2) % 3, c1 = (r + 1) % 3, c2 = (r + 2) % 3;
				// Cyclic indices give each cofactor its sign without a (-1)^(i+j) factor, and
				// taking (c,r) transposes, giving the adjugate; a diagonal 2 mm matrix inverts to
				// diagonal 0.5.
				inverse[r][c] = (a[r1][c1] * a[r2][c2] - a[r1][c2] * a[r2][c1]) / det;
			}
	}

	/** The voxel's mm coordinates, with its value. */
	public Foci getVoxel(int index)
	{
		prepareAffine();
		// x varies fastest: with nx = 10 and ny = 20, index 2345 gives i = 5, j = 14, k = 11.
		int nx = Math.max(1, (int) header.dim[1]), ny = Math.max(1, (int) header.dim[2]);
		int i = index % nx, j = (index / nx) % ny, k = (index / (nx * ny)) % Math.max(1, (int) header.dim[3]);
		double[][] a = affine;
		Foci f = new Foci(
			(float) (a[0][0] * i + a[0][1] * j + a[0][2] * k + a[0][3]),
			(float) (a[1][0] * i + a[1][1] * j + a[1][2] * k + a[1][3]),
			(float) (a[2][0] * i + a[2][1] * j + a[2][2] * k + a[2][3]));
		// Coordinates are computed for any index, but value only for indices inside the image.
		if (index >= 0 && index < getVoxelCount()) f.value = getVoxelFloatValue(index);
		return f;
	}

	/** Voxel (i,j,k) nearest the mm coordinates, or null outside the grid. */
	private int[] getIJK(float x, float y, float z)
	{
		prepareAffine();
		// Removing the translation first means only the 3-by-3 inverse is needed: with 2 mm voxels
		// and an x offset of -90, x = -80 gives dx = 10 and i = 5.
		double dx = x - affine[0][3], dy = y - affine[1][3], dz = z - affine[2][3];
		int[] ijk = new int[3];
		for (int r = 0; r < 3; r++)
		{
			ijk[r] = (int) Math.round(inverse[r][0] * dx + inverse[r][1] * dy + inverse[r][2] * dz);
			// One axis out of range rejects the whole point.
			if (ijk[r] < 0 || ijk[r] >= Math.max(1, (int) header.dim[r + 1])) return null;
		}
		return ijk;
	}

	public boolean isInsideBounds(float x, float y, float z) {return getIJK(x, y, z) != null;}

	/** Index of the voxel holding the mm coordinates, or -1 outside the grid. */
	public int getIndex(float x, float y, float z)
	{
		int[] ijk = getIJK(x, y, z);
		if (ijk == null) return -1;
		// The same x-fastest layout that getVoxel decodes.
		return ijk[0] + header.dim[1] * (ijk[1] + header.dim[2] * ijk[2]);
	}

	/**
	 * The ints are millimetre coordinates, not voxel indices.
	 */
	public int getIndex(int x, int y, int z) {return getIndex((float) x, (float) y, (float) z);}

	public int getIndex(Foci f) {return getIndex(f.x, f.y, f.z);}

	/** Smallest mm coordinates of the grid. */
	public float[] getMinXYZ() {return corner(true);}

	/** Largest mm coordinates of the grid. */
	public float[] getMaxXYZ() {return corner(false);}

	private float[] corner(boolean min)
	{
		// Per-axis extremes of voxel 0 and the last voxel, the two ends of the grid's diagonal;
		// for an axis-aligned grid these bound every voxel centre.
		Foci first = getVoxel(0), last = getVoxel(getVoxelCount() - 1);
		if (min) return new float[] {Math.min(first.x, last.x), Math.min(first.y, last.y), Math.min(first.z, last.z)};
		return new float[] {Math.max(first.x, last.x), Math.max(first.y, last.y), Math.max(first.z, last.z)};
	}
}
