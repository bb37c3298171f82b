package org.vallavik.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 text for bytes, on the JDK's codec. Option GZIP (2) gzips the bytes before encoding;
 * decode un-gzips data that starts with the gzip magic number.
 */
public class Base64 {
	public static final int NO_OPTIONS = 0;
	public static final int GZIP = 2;

	public static String encodeBytes(byte[] bytes) {
		return encodeBytes(bytes, NO_OPTIONS);
		}

	public static String encodeBytes(byte[] bytes, int options) {
		// Only bit 2 is checked; other option bits are ignored.
		if ( (options & GZIP) != 0 ) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(out);
				gz.write(bytes);
				gz.close();
				bytes = out.toByteArray();
			} catch (java.io.IOException e) {
				// A gzip failure returns null instead of throwing.
				return null;
				}
			}
		return java.util.Base64.getEncoder().encodeToString(bytes);
		}

	/** Returns null if s is not Base64. */
	public static byte[] decode(String s) {
		byte[] bytes;
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
			bytes = java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			return null;
			}
		// 0x1f 0x8b is the gzip magic number; any decoded data starting with these two bytes is
		// tried as gzip.
		if ( bytes.length >= 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b ) {
			try {
				InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ( (n = in.read(buf)) > 0 ) out.write(buf, 0, n);
				in.close();
				return out.toByteArray();
			} catch (java.io.IOException e) {
				// not gzip after all: keep the bytes as decoded
				}
			}
		return bytes;
		}
	}
