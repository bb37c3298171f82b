/*
 * Keeps each header field as a public value that callers such as NiftiImage edit directly.
 * getBytes and setBytes map every field to its fixed byte offset, with text in zero-padded
 * fixed-width slots read back up to the first zero byte. setType keeps bitpix consistent with
 * datatype, and getAffine turns the spatial fields into a 3-by-4 voxel-to-millimetre matrix.
 */
package org.vallavik.image;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 348-byte NIfTI-1 header. It is read in either byte order (told apart by sizeof_hdr) and
 * written little-endian.
 */
public class NiftiHeader extends ImageHeader
{
	/**
	 * Both the byte length and the sizeof_hdr value stored at offset 0.
	 */
	public static final int SIZE = 348;

	/**
	 * dim[0] is the number of used dimensions; the rest default to 1, so a new header describes a
	 * single voxel.
	 */
	public short[] dim = {3, 1, 1, 1, 1, 1, 1, 1};
	public float[] pixdim = {1, 1, 1, 1, 0, 0, 0, 0};
	public float intent_p1, intent_p2, intent_p3;
	public short intent_code;
	public short datatype = DT_FLOAT;
	public short bitpix = 32;
	/**
	 * 352 is the 348 header bytes plus the 4 extension flag bytes, where a single file's voxels
	 * start when it has no extension.
	 */
	public float vox_offset = 352;
	public float scl_slope = 0, scl_inter = 0;
	public byte xyzt_units = 2; // mm
	public float cal_max, cal_min;
	public String descrip = "";
	public String aux_file = "";
	public short qform_code, sform_code;
	public float quatern_b, quatern_c, quatern_d;
	public float qoffset_x, qoffset_y, qoffset_z;
	public float[][] srow = {{1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}};
	public String intent_name = "";
	public String magic = "n+1";
	/**
	 * Set by setBytes to the order the bytes were found in; getBytes does not consult it.
	 */
	public boolean bigEndian = false;

	public NiftiHeader() {}

	/**
	 * Round-tripping through the byte form fills this header's own dim, pixdim and srow arrays, so
	 * nothing is shared with h.
	 */
	public NiftiHeader(NiftiHeader h)
	{
		setBytes(h.getBytes());
		magic = h.magic;
	}

	@Override public void setDescription(String d) {descrip = d == null ? "" : d;}

	@Override public void setType(short type)
	{
		datatype = type;
		switch (type)
		{
			case DT_BINARY: bitpix = 1; break;
			case DT_BYTE: bitpix = 8; break;
			case DT_SHORT: bitpix = 16; break;
			case DT_INT: case DT_FLOAT: bitpix = 32; break;
			case DT_DOUBLE: bitpix = 64; break;
			// Other codes get bitpix here: 256 gives 8, 512 gives 16 and anything else 32.
			default: bitpix = (short) (type == 256 ? 8 : type == 512 ? 16 : 32);
		}
	}

	@Override
	public byte[] getBytes()
	{
		byte[] b = new byte[SIZE];
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// setBytes reads this value to decide the byte order.
		bb.putInt(0, SIZE);
		b[38] = 'r';
		for (int i = 0; i < 8; i++) bb.putShort(40 + 2 * i, dim[i]);
		bb.putFloat(56, intent_p1).putFloat(60, intent_p2).putFloat(64, intent_p3);
		bb.putShort(68, intent_code).putShort(70, datatype).putShort(72, bitpix);
		for (int i = 0; i < 8; i++) bb.putFloat(76 + 4 * i, pixdim[i]);
		bb.putFloat(108, vox_offset).putFloat(112, scl_slope).putFloat(116, scl_inter);
		b[123] = xyzt_units;
		bb.putFloat(124, cal_max).putFloat(128, cal_min);
		put(b, 148, 80, descrip);
		put(b, 228, 24, aux_file);
		bb.putShort(252, qform_code).putShort(254, sform_code);
		bb.putFloat(256, quatern_b).putFloat(260, quatern_c).putFloat(264, quatern_d);
		bb.putFloat(268, qoffset_x).putFloat(272, qoffset_y).putFloat(276, qoffset_z);
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 4; c++) bb.putFloat(280 + 16 * r + 4 * c, srow[r][c]);
		put(b, 328, 16, intent_name);
		// The last four of the 348 bytes hold magic.
		put(b, 344, 4, magic);
		return b;
	}

	/** False when the bytes are not a NIfTI-1/Analyze header of either byte order. */
	@Override
	public boolean setBytes(byte[] b)
	{
		// On rejection no field has been changed yet.
		if (b == null || b.length < SIZE) return false;
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// A big-endian header has 348 byte-swapped at offset 0, which reads as a different int
		// little-endian; only then is big-endian tried.
		if (bb.getInt(0) != SIZE)
		{
			bb.order(ByteOrder.BIG_ENDIAN);
			if (bb.getInt(0) != SIZE) return false;
		}
		bigEndian = bb.order() == ByteOrder.BIG_ENDIAN;
		for (int i = 0; i < 8; i++) dim[i] = bb.getShort(40 + 2 * i);
		intent_p1 = bb.getFloat(56); intent_p2 = bb.getFloat(60); intent_p3 = bb.getFloat(64);
		intent_code = bb.getShort(68); datatype = bb.getShort(70); bitpix = bb.getShort(72);
		for (int i = 0; i < 8; i++) pixdim[i] = bb.getFloat(76 + 4 * i);
		vox_offset = bb.getFloat(108); scl_slope = bb.getFloat(112); scl_inter = bb.getFloat(116);
		xyzt_units = b[123];
		cal_max = bb.getFloat(124); cal_min = bb.getFloat(128);
		descrip = get(b, 148, 80);
		aux_file = get(b, 228, 24);
		qform_code = bb.getShort(252); sform_code = bb.getShort(254);
		quatern_b = bb.getFloat(256); quatern_c = bb.getFloat(260); quatern_d = bb.getFloat(264);
		qoffset_x = bb.getFloat(268); qoffset_y = bb.getFloat(272); qoffset_z = bb.getFloat(276);
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 4; c++) srow[r][c] = bb.getFloat(280 + 16 * r + 4 * c);
		intent_name = get(b, 328, 16);
		magic = get(b, 344, 4);
		return true;
	}

	private void put(byte[] b, int offset, int length, String s)
	{
		byte[] buffer = new byte[length];
		fromString(buffer, s == null ? "" : s);
		System.arraycopy(buffer, 0, b, offset, length);
	}

	private String get(byte[] b, int offset, int length)
	{
		byte[] buffer = new byte[length];
		System.arraycopy(b, offset, buffer, 0, length);
		// text ends at the first zero byte
		int end = 0;
		while (end < length && buffer[end] != 0) end++;
		// ISO-8859-1 maps each byte to one char, so no byte sequence fails to decode.
		return new String(buffer, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/**
	 * The voxel-to-mm transform as 3 rows of 4: the sform when it is set, else the qform, else
	 * the voxel sizes alone.
	 */
	public double[][] getAffine()
	{
		double[][] a = new double[3][4];
		// A code above zero marks a form as valid; the sform wins when both are set.
		if (sform_code > 0)
		{
			for (int r = 0; r < 3; r++)
				for (int c = 0; c < 4; c++) a[r][c] = srow[r][c];
		}
		else if (qform_code > 0)
		{
			double b = quatern_b, c = quatern_c, d = quatern_d;
			// w is the quaternion's fourth component, derived from b, c and d; with b = c = d = 0,
			// w is 1 and rot is the identity.
			double w = 1 - (b * b + c * c + d * d);
			// Rounding can push the sum just past 1, so a negative value is clamped to 0 instead
			// of giving NaN.
			w = w > 0 ? Math.sqrt(w) : 0;
			double[][] rot = {
				{w * w + b * b - c * c - d * d, 2 * (b * c - w * d), 2 * (b * d + w * c)},
				{2 * (b * c + w * d), w * w + c * c - b * b - d * d, 2 * (c * d - w * b)},
				{2 * (b * d - w * c), 2 * (c * d + w * b), w * w + d * d - c * c - b * b}};
			// A negative pixdim[0] mirrors z: pixdim {-1, 2, 2, 3} scales the three columns by 2,
			// 2 and -3.
			double qfac = pixdim[0] < 0 ? -1 : 1;
			double[] scale = {pixdim[1], pixdim[2], pixdim[3] * qfac};
			for (int r = 0; r < 3; r++)
				for (int col = 0; col < 3; col++) a[r][col] = rot[r][col] * scale[col];
			a[0][3] = qoffset_x; a[1][3] = qoffset_y; a[2][3] = qoffset_z;
		}
		else
		{
			// With neither form set, the matrix holds the voxel sizes on its diagonal and no
			// translation, so voxel (0,0,0) sits at the origin.
			for (int r = 0; r < 3; r++) a[r][r] = pixdim[r + 1];
		}
		return a;
	}

	@Override
	public void out(PrintStream out)
	{
		out.println("dim:        " + toString(dim));
		out.println("pixdim:     " + toString(pixdim));
		out.println("datatype:   " + datatype + " (" + bitpix + " bits)");
		out.println("vox_offset: " + vox_offset);
		out.println("cal range:  " + cal_min + " .. " + cal_max);
		out.println("intent:     " + intent_code + " " + intent_name);
		out.println("qform/sform:" + qform_code + "/" + sform_code);
		out.println("descrip:    " + descrip);
		out.println("magic:      " + magic);
	}
}
