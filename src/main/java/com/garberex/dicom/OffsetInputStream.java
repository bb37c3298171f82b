package com.garberex.dicom;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class OffsetInputStream extends FilterInputStream
{
	public OffsetInputStream(InputStream inputstream)
    {		this(inputstream, 0);
    }


	public OffsetInputStream(InputStream inputstream, int i)
    {		super(inputstream);
		markPosition = 0L;
		position = 0L;
		position = i;
    }


	public int read() throws IOException
    {		position++;
		return in.read();
    }


	public int read(byte abyte0[]) throws IOException
    {		return read(abyte0, 0, abyte0.length);
    }


	public int read(byte abyte0[], int i, int j) throws IOException
    {		lastReadCount = in.read(abyte0, i, j);
		position += lastReadCount;
		return (int)lastReadCount;
    }


	public long skip(long l) throws IOException
    {		lastReadCount = in.skip(l);
		position += lastReadCount;
		return lastReadCount;
    }


	public boolean markSupported()
    {		return false;
    }


	public void readFully(byte abyte0[]) throws IOException
    {		position += abyte0.length;
		int i = 0;
        do
        {			if(i >= abyte0.length)
				break;
			int j = in.read(abyte0, i, abyte0.length - i);
			if(j == -1)
				throw new EOFException();
			i += j;
        } while(true);
    }


	public int skipFully(int i) throws IOException
    {		InputStream inputstream = in;
		for(int j = 0; j < i;)
			j += inputstream.skip(i - j);

		position += i;
		return i;
    }


	public long getPosition()
    {		return position;
    }


	protected void mark()
    {		markPosition = position;
    }


	protected long getBytesSinceMark()
    {		if(position > markPosition)
			return position - markPosition;
        else
			return 0L;
    }

    private long position;
    protected long markPosition;
    private long lastReadCount;
}
