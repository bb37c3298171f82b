package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;

class DicomOutputStream2 extends CountingOutputStream
{

	DicomOutputStream2(OutputStream outputstream)
    {		super(outputstream);
		encoding = 8193;
		useUndefinedLength = true;
		bytesWritten = 0;
		shortBuffer = new byte[2];
		intBuffer = new byte[4];
		longBuffer = new byte[8];
    }


	DicomOutputStream2(OutputStream outputstream, int i)
    {		super(outputstream, i);
		encoding = 8193;
		useUndefinedLength = true;
		bytesWritten = 0;
		shortBuffer = new byte[2];
		intBuffer = new byte[4];
		longBuffer = new byte[8];
    }


	void setEncoding(int i)
    {		encoding = i;
    }


	int getEncoding()
    {		return encoding;
    }


	void setUseUndefinedLength(boolean flag)
    {		useUndefinedLength = flag;
    }


	boolean isUseUndefinedLength()
    {		return useUndefinedLength;
    }


	int writeShort(int i) throws IOException
    {		if(encoding == 8195)
        {
			shortBuffer[1] = (byte)i;
			shortBuffer[0] = (byte)(i >>> 8);
        } else
        {
			shortBuffer[0] = (byte)i;
			shortBuffer[1] = (byte)(i >>> 8);
        }
		write(shortBuffer);
        return 2;
    }


	int writeInt(int i) throws IOException
    {		if(encoding == 8195)
        {
			intBuffer[3] = (byte)i;
			intBuffer[2] = (byte)(i >>> 8);
			intBuffer[1] = (byte)(i >>> 16);
			intBuffer[0] = (byte)(i >>> 24);
        } else
        {
			intBuffer[0] = (byte)i;
			intBuffer[1] = (byte)(i >>> 8);
			intBuffer[2] = (byte)(i >>> 16);
			intBuffer[3] = (byte)(i >>> 24);
        }
		write(intBuffer);
		return 4;
    }


	int writeLong(long l) throws IOException
    {		if(encoding == 8195)
        {
			longBuffer[7] = (byte)(int)l;
			longBuffer[6] = (byte)(int)(l >>> 8);
			longBuffer[5] = (byte)(int)(l >>> 16);
			longBuffer[4] = (byte)(int)(l >>> 24);
			longBuffer[3] = (byte)(int)(l >>> 32);
			longBuffer[2] = (byte)(int)(l >>> 40);
			longBuffer[1] = (byte)(int)(l >>> 48);
			longBuffer[0] = (byte)(int)(l >>> 56);
        } else
        {
			longBuffer[0] = (byte)(int)l;
			longBuffer[1] = (byte)(int)(l >>> 8);
			longBuffer[2] = (byte)(int)(l >>> 16);
			longBuffer[3] = (byte)(int)(l >>> 24);
			longBuffer[4] = (byte)(int)(l >>> 32);
			longBuffer[5] = (byte)(int)(l >>> 40);
			longBuffer[6] = (byte)(int)(l >>> 48);
			longBuffer[7] = (byte)(int)(l >>> 56);
        }
		write(longBuffer);
		return 8;
    }


	int writeString(String s) throws IOException
    {		byte abyte0[] = s.getBytes();
		write(abyte0);
		return abyte0.length;
    }

    int encoding;
    boolean useUndefinedLength;
    int bytesWritten;
    byte shortBuffer[];
    byte intBuffer[];
    byte longBuffer[];
}
