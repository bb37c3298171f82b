/*
 * Run-length codec for byte segments. decodeFirstFrame reads a header holding a segment count and
 * fifteen offsets into fields, buffers the rest of the stream, decodes each segment with
 * decodeSegment and interleaves the decoded byte planes into one frame. The segment length is
 * pixelCount, so setDimensions must be called before decoding. encodeSegment uses none of this
 * state and turns a byte stream into one encoded segment.
 */
package com.garberex.imagecodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RleCodec {

	int width = 0;
	int height = 0;
	/**
	 * Computed while width and height are still 0, so it stays 0 until setDimensions recomputes
	 * it.
	 */
	int pixelCount = width * height;
    int segmentCount;
    int offsets[];
	
	/**
	 * Longest run or literal block one header byte can describe: 128 gives literal header 127 and
	 * repeat header -127.
	 */
	static final int MAX_RUN_LENGTH = 128;

	// Decodes one run-length segment of pixelCount bytes: a header byte 0..127 means
	// header+1 literal bytes follow, -1..-127 means the next byte repeats -header+1 times
	public byte[] decodeSegment(InputStream inStream) throws IOException {
		byte buf[] = new byte[pixelCount];
		int count = 0;
		byte segByte;
		while (count < pixelCount) {
			segByte = (byte)inStream.read();
			// A header of -128 matches neither branch and is skipped without reading a data byte.
			if ( (segByte >= 0) && (segByte <= 127) ) {
				for (int i = 0; i < (segByte + 1); i++) {
					// The count checks clip a block that would run past pixelCount.
					if (count < pixelCount)
						buf[count++] = (byte)inStream.read();
				}
			} else if ( (segByte <= -1) && (segByte >= -127) ) {
				byte repeated = (byte)inStream.read();
				for (int i = 0; i < ( -segByte + 1); i++) {
					if (count < pixelCount) {
						buf[count++] = repeated;
					}
				}
			}
		}
		return buf;
	}

	/**
	 * Pending literals sit in raw and a pending repeat in runCount/runType; headers go out as int,
	 * and write keeps the low 8 bits. Example A A A B: the third A makes a run of 3, B ends it
	 * with FE A, and the final flush writes 00 B.
	 */
	public byte[] encodeSegment(InputStream inStream) {
		int runCount = 0;
		int runType = 0;
		int current = 0;
		int rawCount = 0;
		byte raw[] = new byte[MAX_RUN_LENGTH];

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while (true) {
			try {
				// A read exception ends the input just like -1.
				current = inStream.read();
			} catch (Exception e) {
				break;
			}
			if (current == -1)
				break;
			if (rawCount == 0) {
				if (runCount == 0) {
					runType = current;
					runCount = 1;
				} else {
					if (runType == current) {
						runCount++;
						if (runCount == MAX_RUN_LENGTH) {
							outStream.write(1 - runCount);
							outStream.write(runType);
							runCount = 0;
						}
					} else {
						// Runs of one or two bytes become literals, since a two-byte repeat packet
						// saves nothing.
						if (runCount > 2) {
							outStream.write(1 - runCount);
							outStream.write(runType);
							runCount = 1;
							runType = current;
						} else {
							for (int i = 0; i < runCount; i++) {
								raw[rawCount++] = (byte)runType;
								if (rawCount == MAX_RUN_LENGTH) {
									outStream.write(rawCount - 1);
									outStream.write(raw, 0, rawCount);
									rawCount = 0;
								}
							}
							runCount = 0;
							raw[rawCount++] = (byte)current;
							if (rawCount == MAX_RUN_LENGTH) {
								outStream.write(rawCount - 1);
								outStream.write(raw, 0, rawCount);
								rawCount = 0;
							}
						}
					}
				}
			} else {
				// A run started after literals; when it ends, literals are written first so output
				// keeps input order.
				if (runCount != 0) {
					if (current == runType) {
						runCount++;
						if (runCount == MAX_RUN_LENGTH) {
							outStream.write(rawCount - 1);
							outStream.write(raw, 0, rawCount);
							outStream.write(1 - runCount);
							outStream.write(runType);
							runCount = 0;
							rawCount = 0;
						}
					} else {
						outStream.write(rawCount - 1);
						outStream.write(raw, 0, rawCount);
						outStream.write(1 - runCount);
						outStream.write(runType);
						rawCount = 0;
						runCount = 1;
						runType = current;
					}
				} else {
					// The byte repeats the last literal, so that literal is taken back out of raw
					// to start a run of 2.
					if (raw[rawCount - 1] == current) {
						runCount = 2;
						rawCount--;
						runType = current;
					} else {
						raw[rawCount++] = (byte)current;
						if (rawCount == MAX_RUN_LENGTH) {
							outStream.write(rawCount - 1);
							outStream.write(raw, 0, rawCount);
							rawCount = 0;
						}
					}
				}
			}
		}
		// Literals are flushed before the pending run to keep byte order.
		if (rawCount > 0) {
			outStream.write(rawCount - 1);
			outStream.write(raw, 0, rawCount);
		}
		if (runCount > 0) {
			outStream.write(1 - runCount);
			outStream.write(runType);
		}
		return outStream.toByteArray();
	}

    // Header: number of segments followed by 15 segment offsets
    public void readHeader(InputStream inStream) throws IOException {
        segmentCount = ByteStreamReader.readInt(inStream);
        // Always 15 slots; decodeFirstFrame checks segmentCount against this length.
        offsets = new int[15];
        for (int i=0; i < offsets.length; i++)
        	offsets[i] = ByteStreamReader.readInt(inStream);
    }

	public byte[] decodeFirstFrame(InputStream inStream) throws IOException {
		readHeader(inStream);
		if (segmentCount < 1 || segmentCount > offsets.length)
			throw new IOException("Invalid number of RLE segments: " + segmentCount);
		ByteArrayOutputStream rest = new ByteArrayOutputStream();
		for (int b; (b = inStream.read()) != -1; )
			rest.write(b);
		byte data[] = rest.toByteArray();
		// Each segment starts at its offset (counted from the 64-byte header) and holds one byte
		// of every sample, most significant byte first; the frame is assembled little endian with
		// the samples of a pixel interleaved (1 or 3 samples per pixel).
		int n = segmentCount;
		// Example: 6 segments give 3 samples of 2 bytes; 2 segments give 1 sample of 2 bytes.
		int bytesPerSample = (n % 3 == 0) ? n / 3 : n;
		byte frame[] = new byte[pixelCount * n];
		for (int i = 0; i < n; i++) {
			// Offsets count from the header start, but data begins after its 64 bytes.
			int start = offsets[i] - 64;
			byte seg[] = decodeSegment(new ByteArrayInputStream(data, start, data.length - start));
			// Reverses byte order within a sample: with 2 bytes per sample, segments 0,1,2,3 land
			// at positions 1,0,3,2.
			int pos = (i / bytesPerSample) * bytesPerSample + bytesPerSample - 1 - i % bytesPerSample;
			for (int j = 0; j < pixelCount; j++)
				frame[j * n + pos] = seg[j];
		}
		return frame;
	}

	public byte[] decodeUnsupported(InputStream inStream) throws IOException {
		return null;
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixelCount = width * height;
	}

}
