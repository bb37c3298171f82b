/*
 * Checks the project's Base64 codec: option 2 gzips the bytes before encoding, decode unpacks gzip
 * transparently, yet plain bytes that merely start with the gzip magic pass through unchanged and
 * malformed text decodes to null.
 */
package org.vallavik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Base64Test {

	@Test
	public void gzipOptionRoundTrip() {
		byte[] data = new byte[5000];
		for ( int i=0; i < data.length; i++ ) data[i] = (byte) (i % 7);
		String packed = Base64.encodeBytes(data, 2);
		// Decoding with the JDK codec exposes the packed bytes, which must begin with the gzip
		// header 1f 8b.
		byte[] raw = java.util.Base64.getDecoder().decode(packed);
		assertEquals(0x1f, raw[0] & 0xff);
		assertEquals(0x8b, raw[1] & 0xff);
		assertArrayEquals(data, Base64.decode(packed));
		assertArrayEquals(data, Base64.decode(Base64.encodeBytes(data)));
	}

	@Test
	public void plainDataWithGzipMagicAndBadTextGoThrough() {
		byte[] notGzip = { 0x1f, (byte) 0x8b, 1, 2, 3 };
		assertArrayEquals(notGzip, Base64.decode(Base64.encodeBytes(notGzip)));
		assertEquals("bXzwq78fiW3aSNbTZ4MSDz6LHUQUF8wIZtH=", Base64.encodeBytes("mydomain\\MYUSER:MYPASSWORD".getBytes()));
		assertNull(Base64.decode("abc=def"));
	}
}
