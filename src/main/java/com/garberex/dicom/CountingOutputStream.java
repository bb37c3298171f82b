/*
 * Passes each write on to the wrapped stream and adds the bytes written to a running count, which
 * starts at zero or at the constructor's value.
 */
package com.garberex.dicom;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Counts the bytes written through it.
class CountingOutputStream extends FilterOutputStream {

	private long byteCount = 0;

	public CountingOutputStream(OutputStream out) {
		this(out, 0);
	}

	public CountingOutputStream(OutputStream out, int byteCount) {
		super(out);
		this.byteCount = byteCount;
	}

	public void write(byte[] buffer, int off, int len) throws IOException {
		byteCount += len;
		out.write(buffer, off, len);
	}

	public void write(int ch) throws IOException {
		byteCount++;
		out.write(ch);
	}
	
	/**
	 * Routes through the three-argument write, so the count grows once per array.
	 */
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}
}
