/*
 * Pins ByteConverter's byte order: the get methods read big-endian and the swap methods
 * little-endian, so bytes 01 02 03 04 read as 0x01020304 and 0x04030201, and float and double
 * values must survive a round trip through bytes.
 */
package org.vallavik.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteConverterTest {

	@Test
	public void getReadsBigEndianAndSwapReadsLittleEndian() {
		byte[] b = { 0x01, 0x02, 0x03, 0x04 };
		assertEquals(0x01020304, ByteConverter.getInt(b, 0));
		assertEquals(0x04030201, ByteConverter.swapInt(b, 0));
		assertEquals(0x0203, ByteConverter.getShort(b, 1));
		assertEquals(0x0302, ByteConverter.swapShort(b, 1));
		assertArrayEquals(b, ByteConverter.getBytes(0x01020304));
		assertEquals(1.5, ByteConverter.getDouble(ByteConverter.getBytes(1.5), 0), 0);
		// Swapping twice restores the array, so getFloat must still read 2.5.
		assertEquals(2.5f, ByteConverter.getFloat(ByteConverter.swap(ByteConverter.swap(ByteConverter.getBytes(2.5f))), 0), 0);
		assertEquals(1.5, ByteConverter.getDouble2(ByteConverter.swap(ByteConverter.getBytes(1.5))), 0);
	}

	@Test
	public void signedShortHexAndLatin1Char() {
		byte[] item = { (byte) 0xfe, (byte) 0xff };
		// Bytes fe ff read little-endian give 0xfffe, which as a signed short is -2.
		assertEquals((short) 0xfffe, ByteConverter.swapShort(item, 0));
		assertEquals(-2, ByteConverter.swapShort(item, 0));
		assertEquals("FFFE", ByteConverter.getHex((short) 0xfffe));
		// getBytes(8) gives 00 00 00 08, so its last two bytes print as 0008.
		assertEquals("0008", ByteConverter.getHex(ByteConverter.getBytes(8), 2, 2));
		assertEquals('\u00e9', ByteConverter.getChar((byte) 0xe9));
	}
}
