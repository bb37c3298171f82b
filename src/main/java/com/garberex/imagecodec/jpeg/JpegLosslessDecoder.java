/*
 * Decodes by walking the marker segments after SOI: SOF3 sets precision and size, DHT fills
 * tables, and the first SOS reads predictor and point transform and hands over to scan. scan
 * rebuilds each pixel as prediction plus a Huffman-coded difference, using decodeSymbol and
 * readBits on the shared bit buffer. All reads go through next() on data and pos. SOF3 and DHT
 * must come before SOS, or the size stays 0 or the table is missing.
 */
package com.garberex.imagecodec.jpeg;

import java.io.IOException;

/**
 * Decodes a single-component lossless JPEG frame (process 14, any predictor) into pixels: one
 * byte each for precision 8 or less, else two bytes little endian.
 */
public class JpegLosslessDecoder {

    private byte[] data;
    private int pos;
    private int bitBuffer;
    private int bitCount;
    /**
     * Layout example: counts {0,1,5,...} give one 2-bit code, then five 3-bit codes, with their
     * symbols from index 16 on.
     */
    private int[][] tables = new int[4][];     // per table: code lengths 1..16 then symbols

    public byte[] decode(byte[] jpeg) throws IOException {
        data = jpeg;
        pos = 0;
        int precision = 0, width = 0, height = 0;
        if (next() != 0xff || next() != 0xd8)
            throw new IOException("not a JPEG stream");
        while (true) {
            int m = nextMarker();
            int length = (next() << 8) | next();
            // The segment length counts its own two bytes, so end marks the first byte after the
            // segment.
            int end = pos + length - 2;
            if (m == 0xc3) {
                precision = next();
                height = (next() << 8) | next();
                width = (next() << 8) | next();
                if (next() != 1)
                    throw new IOException("only one component is supported");
            } else if (m >= 0xc0 && m <= 0xcf && m != 0xc4 && m != 0xc8 && m != 0xcc) {
                throw new IOException("not a lossless JPEG frame (marker " + Integer.toHexString(m) + ")");
            } else if (m == 0xc4) {
                // One DHT segment may hold several tables, so tables are read until the segment
                // end.
                while (pos < end) {
                    int id = next() & 0x0f;
                    int[] t = new int[16];
                    int n = 0;
                    for (int i = 0; i < 16; i++)
                        n += t[i] = next();
                    int[] table = new int[16 + n];
                    System.arraycopy(t, 0, table, 0, 16);
                    for (int i = 0; i < n; i++)
                        table[16 + i] = next();
                    tables[id] = table;
                }
            } else if (m == 0xda) {
                next();                      // one component
                next();
                // The high nibble of the table byte selects the DC table, matching the low-nibble
                // id used in DHT.
                int table = next() >> 4;
                int predictor = next();
                next();
                // Al is the low nibble; the high nibble is not used.
                int pointTransform = next() & 0x0f;
                pos = end;
                return scan(tables[table], predictor, pointTransform, precision, width, height);
            }
            pos = end;
        }
    }

    private byte[] scan(int[] table, int predictor, int pt, int precision, int width, int height)
            throws IOException {
        if (table == null)
            throw new IOException("Huffman table missing");
        int[] p = new int[width * height];
        bitBuffer = 0;
        bitCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int pred;
                if (x == 0 && y == 0)
                    pred = 1 << (precision - pt - 1);
                else if (y == 0)
                    pred = p[i - 1];
                else if (x == 0)
                    pred = p[i - width];
                else {
                    int a = p[i - 1], b = p[i - width], c = p[i - width - 1];
                    switch (predictor) {
                        case 2: pred = b; break;
                        case 3: pred = c; break;
                        case 4: pred = a + b - c; break;
                        case 5: pred = a + ((b - c) >> 1); break;
                        case 6: pred = b + ((a - c) >> 1); break;
                        case 7: pred = (a + b) >> 1; break;
                        default: pred = a;
                    }
                }
                int category = decodeSymbol(table);
                int diff;
                if (category == 0)
                    diff = 0;
                else if (category == 16)
                    diff = 32768;
                else {
                    diff = readBits(category);
                    if (diff < (1 << (category - 1)))
                        diff -= (1 << category) - 1;
                }
                // Wraps modulo 65536, so a category 16 difference of 32768 gives pred - 32768 as
                // well.
                p[i] = (pred + diff) & 0xffff;
            }
        }
        boolean wide = precision > 8;
        byte[] out = new byte[wide ? 2 * p.length : p.length];
        for (int i = 0; i < p.length; i++) {
            // Undoes the point transform by shifting back left.
            int v = p[i] << pt;
            if (wide) {
                out[2 * i] = (byte) v;
                out[2 * i + 1] = (byte) (v >> 8);
            } else {
                out[i] = (byte) v;
            }
        }
        return out;
    }

    private int decodeSymbol(int[] table) throws IOException {
        int code = 0, first = 0, index = 16;
        for (int len = 1; len <= 16; len++) {
            // Canonical decoding: code is the bits read so far, first is the first code of this
            // length, index is where its symbols start. With the encoder's table, bits 00 give
            // symbol 0, while 010 to 110 give symbols 1 to 5.
            code |= readBits(1);
            int count = table[len - 1];
            if (code - first < count)
                return table[index + code - first];
            index += count;
            // The first code of the next length is (first + count) doubled; for example after one
            // 2-bit code it is 010.
            first = (first + count) << 1;
            code <<= 1;
        }
        throw new IOException("bad Huffman code");
    }

    private int readBits(int n) throws IOException {
        int v = 0;
        for (int i = 0; i < n; i++) {
            if (bitCount == 0) {
                bitBuffer = next();
                // A 0xff data byte must be followed by a stuffed 0, which is consumed here;
                // anything else is a marker.
                if (bitBuffer == 0xff && next() != 0)
                    throw new IOException("marker inside scan data");
                bitCount = 8;
            }
            v = (v << 1) | ((bitBuffer >> --bitCount) & 1);
        }
        return v;
    }

    private int nextMarker() throws IOException {
        int b = next();
        while (b != 0xff)
            b = next();
        // Skips fill bytes of 0xff so the returned value is the marker code itself.
        while (b == 0xff)
            b = next();
        return b;
    }

    private int next() throws IOException {
        if (pos >= data.length)
            throw new IOException("end of JPEG data");
        return data[pos++] & 0xff;
    }
}
