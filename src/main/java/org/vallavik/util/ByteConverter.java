/*
 * Converts between primitive numbers and raw bytes with shifts and masks. The float and double
 * forms go through their IEEE bit patterns and reuse the int and long routines. The little-endian
 * readers reverse a copy of the bytes and then read it big-endian.
 */
package org.vallavik.util;

/**
 * Static conversions between bytes and numbers.
 * getBytes and get* use big-endian order; swap* read little-endian data.
 */
public class ByteConverter {

	public static char getChar(byte b) {
		return (char) (b & 0xff);
		}

	public static byte[] getBytes(short v) {
		// High byte first: 0x1234 gives {0x12, 0x34}.
		return new byte[] { (byte) (v >> 8), (byte) v };
		}

	public static byte[] getBytes(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
		}

	private static byte[] getBytes(long v) {
		byte[] b = new byte[8];
		// Fills from the end, so the lowest byte ends up in b[7].
		for ( int i=7; i >= 0; i-- ) {
			b[i] = (byte) v;
			v >>= 8;
			}
		return b;
		}

	public static byte[] getBytes(float v) {
		return getBytes(Float.floatToIntBits(v));
		}

	public static byte[] getBytes(double v) {
		return getBytes(Double.doubleToLongBits(v));
		}

	public static short getShort(byte[] b, int off) {
		// Masking stops sign extension: {0xFF, 0x01} gives 0xFF01, which is -255 as a short.
		return (short) (((b[off] & 0xff) << 8) | (b[off+1] & 0xff));
		}

	public static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off+1] & 0xff) << 16) | ((b[off+2] & 0xff) << 8) | (b[off+3] & 0xff);
		}

	private static long getLong(byte[] b, int off) {
		// The low word is masked so its sign does not fill the upper 32 bits.
		return ((long) getInt(b, off) << 32) | (getInt(b, off+4) & 0xffffffffL);
		}

	public static float getFloat(byte[] b, int off) {
		return Float.intBitsToFloat(getInt(b, off));
		}

	public static double getDouble(byte[] b, int off) {
		return Double.longBitsToDouble(getLong(b, off));
		}

	/** Little-endian double from the first eight bytes. */
	public static double getDouble2(byte[] b) {
		// Reverses the first eight bytes and reads them big-endian; b is left unchanged.
		return Double.longBitsToDouble(getLong(swap(b, 0, 8), 0));
		}

	/** Returns a copy of b in reversed byte order. */
	public static byte[] swap(byte[] b) {
		return swap(b, 0, b.length);
		}

	private static byte[] swap(byte[] b, int off, int len) {
		byte[] r = new byte[len];
		for ( int i=0; i < len; i++ ) {
			r[i] = b[off + len - 1 - i];
			}
		return r;
		}

	/** Little-endian signed short. */
	public static short swapShort(byte[] b, int off) {
		// b[off] is the low byte.
		return (short) (((b[off+1] & 0xff) << 8) | (b[off] & 0xff));
		}

	/** Little-endian int. */
	public static int swapInt(byte[] b, int off) {
		return getInt(swap(b, off, 4), 0);
		}

	/** Four hex digits, e.g. 0x0008 gives "0008". */
	public static String getHex(short v) {
		// The mask makes negative shorts print as four digits, e.g. -1 gives "FFFF".
		return String.format("%04X", v & 0xffff);
		}

	public static String getHex(byte[] b, int off, int len) {
		StringBuilder s = new StringBuilder();
		for ( int i=off; i < off + len; i++ ) {
			s.append(String.format("%02X", b[i] & 0xff));
			}
		return s.toString();
		}
	}
