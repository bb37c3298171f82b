package com.garberex.imagecodec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numbers from a byte stream.
 */
public class ByteStreamReader {

    /** A 32-bit little endian int. */
    public static int readInt(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            // End of stream part-way through throws; a partial value is never returned.
            if (b == -1)
                throw new EOFException();
            // First byte is least significant, e.g. bytes 01 02 00 00 give 0x0201 = 513.
            value |= b << (8 * i);
        }
        return value;
    }
}
