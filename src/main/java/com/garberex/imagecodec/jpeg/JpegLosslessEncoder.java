/*
 * Encodes a frame that encode8Bit or encode16Bit first unpacks into ints. encode builds canonical
 * codes from BITS, then writes SOI, the SOF3, DHT and SOS segments, and the entropy-coded
 * differences through bits(), and ends with padding and EOI. out, bitBuffer, bitCount, code and
 * size are rebuilt on every call, so one instance must not encode two frames at once.
 */
package com.garberex.imagecodec.jpeg;

import java.io.ByteArrayOutputStream;

/**
 * Encodes one grayscale frame as lossless JPEG (process 14, first-order prediction, selection
 * value 1, no point transform), with one Huffman table for difference categories 0 to 16.
 */
public class JpegLosslessEncoder {

    /** Code lengths 1..16: one code of length 2, five of length 3, one each of lengths 4 to 14. */
    static final int[] BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0};

    private ByteArrayOutputStream out;
    private int bitBuffer;
    private int bitCount;
    private int[] code = new int[17];
    private int[] size = new int[17];

    public byte[] encode8Bit(byte[] pixels, int width, int height) {
        int[] p = new int[width * height];
        for (int i = 0; i < p.length; i++)
            p[i] = pixels[i] & 0xff;
        return encode(p, width, height, 8);
    }

    /** pixels: two bytes per pixel, little endian. */
    public byte[] encode16Bit(byte[] pixels, int width, int height) {
        int[] p = new int[width * height];
        for (int i = 0; i < p.length; i++)
            p[i] = (pixels[2 * i] & 0xff) | ((pixels[2 * i + 1] & 0xff) << 8);
        return encode(p, width, height, 16);
    }

    private byte[] encode(int[] p, int width, int height, int precision) {
        out = new ByteArrayOutputStream();
        bitBuffer = 0;
        bitCount = 0;
        // canonical Huffman codes for the symbols 0..16 in order
        int c = 0, s = 0;
        // Gives consecutive codes within a length and doubles on each longer length. Symbol 0 gets
        // 00, symbols 1 to 5 get 010 to 110, symbol 6 gets 1110, and so on up to symbol 16 with 14
        // bits.
        for (int len = 1; len <= 16; len++) {
            for (int n = 0; n < BITS[len - 1]; n++) {
                code[s] = c++;
                size[s++] = len;
            }
            c <<= 1;
        }
        marker(0xD8);
        marker(0xC3);
        // 11 = length field 2, precision 1, height 2, width 2, component count 1, and one 3-byte
        // component spec (id 1, sampling 0x11, table 0).
        word(11);
        out.write(precision);
        word(height);
        word(width);
        out.write(1);
        out.write(1);
        out.write(0x11);
        out.write(0);
        marker(0xC4);
        // Length field, table class/id byte, 16 counts and the 17 symbols 0 to 16 in code order.
        word(2 + 1 + 16 + 17);
        out.write(0);
        for (int i = 0; i < 16; i++)
            out.write(BITS[i]);
        for (int i = 0; i <= 16; i++)
            out.write(i);
        marker(0xDA);
        word(8);
        out.write(1);
        out.write(1);
        out.write(0);
        // Ss = 1 selects the left-neighbour predictor; Se and Ah/Al are 0, so no point transform.
        out.write(1);
        out.write(0);
        out.write(0);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pred;
                if (x == 0 && y == 0)
                    pred = 1 << (precision - 1);
                else if (y == 0)
                    pred = p[x - 1];
                else if (x == 0)
                    pred = p[(y - 1) * width];
                else
                    pred = p[y * width + x - 1];
                // The difference is taken modulo 65536 and mapped into -32768..32767. For example
                // 10 - 65530 gives 16 rather than -65520.
                int diff = (p[y * width + x] - pred) & 0xffff;
                if (diff >= 0x8000)
                    diff -= 0x10000;
                int category = 0;
                // The category is the bit length of |diff|: -5 gives 3, and 32768 gives 16.
                for (int a = Math.abs(diff); a > 0; a >>= 1)
                    category++;
                bits(code[category], size[category]);
                if (category > 0 && category < 16)
                    bits(diff > 0 ? diff : diff - 1, category);
            }
        }
        if (bitCount > 0)
            bits(0x7f, 8 - bitCount);
        marker(0xD9);
        return out.toByteArray();
    }

    private void bits(int value, int n) {
        for (int i = n - 1; i >= 0; i--) {
            bitBuffer = (bitBuffer << 1) | ((value >> i) & 1);
            if (++bitCount == 8) {
                out.write(bitBuffer);
                // A 0xff byte in entropy-coded data is followed by a stuffed 0 so it cannot be
                // read as a marker.
                if (bitBuffer == 0xff)
                    out.write(0);
                bitBuffer = 0;
                bitCount = 0;
            }
        }
    }

    private void marker(int m) {
        out.write(0xff);
        out.write(m);
    }

    private void word(int w) {
        out.write(w >> 8);
        out.write(w & 0xff);
    }
}
