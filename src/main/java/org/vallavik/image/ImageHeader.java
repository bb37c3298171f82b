/*
 * Reads and writes image headers as fixed-size byte blocks and dumps raw voxel arrays to files.
 * Concrete subclasses supply the header content by overriding the accessors and getBytes. The
 * protected add helpers pack values into a byte buffer at a running offset, and the string helpers
 * turn byte and number arrays back into text. writeHeader sends the getBytes output to a file, the
 * static readHeaderBytes methods pull the first 348 bytes from a plain or gzip-compressed file,
 * and the writeImage overloads stream every element through ByteConverter. checkImageFile tests
 * whether a data file's size matches the header's dimensions and bit depth. I/O failures are
 * printed and turned into negative status codes, false or null.
 */
package org.vallavik.image;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;

import org.vallavik.util.ByteConverter;

/**
 * An abstract class for dealing with I/O for images with headers.
 * <BR>
 * The main duties are:
 * <UL>
 *     <LI>Reading header information from a file or a stream.
 *     <LI>Writing header information to a file.
 *     <LI>Writing image data (as a vector or a volume) to a file.
 * </UL>
 *
 */
public abstract class ImageHeader
{
    /**
     * *** constants needed for reading a nifti-1 file's header:
     */
    public static final short DT_BINARY = 1;
    public static final short DT_BYTE = 2;
    public static final short DT_SHORT = 4;
    public static final short DT_INT = 8;
    public static final short DT_FLOAT = 16;
    public static final short DT_DOUBLE = 64;

    /**
     * Default accessors: getters return null or zero and setters do nothing, so code relying on
     * them, such as checkImageFile, gets real values only from a subclass that overrides them.
     */
    public float[] getVoxelSizes() {return null;}
    public void setVoxelSizes(float[] pixdim) {}
    public short[] getDimensions() {return null;}
    public void setDimensions(short[] dim) {}
    public float getMax() {return 0;}
    public float getMin() {return 0;}
    public void setMax(float value) {}
    public void setMin(float value) {}
    public short getBits() {return 0;}
    public short getDataType() {return 0;}
    public void setType(short type) {}
    public void out(PrintStream out){}
    public String getDescription(){return null;}
    public void setDescription(String description){}
    public byte[] getBytes(){return null;}

    public static byte[] getBytes(NiftiHeader header)
    {
        return null;
    }

    public boolean setBytes(byte[] bytes)
    {
	return false;
    }

    /**
     * Fills the whole buffer. Each character of info becomes its low byte, because the cast drops
     * the high 8 bits, and positions past the end of info are zero. For a 4-byte buffer, "ab"
     * gives 'a','b',0,0, and a longer string is cut to the buffer length.
     */
    protected void fromString(byte[] buffer,String info)
    {
	int len = info.length();
	int length = buffer.length;
	for(int i=0; i<length; ++i)
	{
	    if (i<len)
	    {
		buffer[i] = (byte)info.charAt(i);
	    }
	    else
	    {
		buffer[i] = (byte)0;
	    }
	}
    }

    /**
     * Concatenates every non-zero byte as a char, skipping zeros wherever they occur, so
     * {'a',0,'b'} gives "ab". A negative byte is sign-extended by the cast and becomes a char in
     * the U+FF80 to U+FFFF range.
     */
    protected String toString(byte[] array)
    {
	String result = "";

	for(int i=0; i<array.length; ++i)
	{
	    if (array[i]!=0)
		result += (char)array[i];
	}
	return result;
    }

	/**
	 * Renders each byte as its signed decimal value followed by a space, so {1,-2} gives "1 -2 "
	 * with a trailing space.
	 */
	protected String toString2(byte[] array)
    {
	String result = "";

	for(int i = 0; i < array.length; i++)
	{
	    result+=array[i]+" ";
	}
	return result;
    }

    /**
     * Uses the same space-separated form for shorts, trailing space included; an empty array gives
     * "".
     */
    protected String toString(short[] array)
    {
	String result = "";

	for(int i = 0; i < array.length; i++)
	{
	    result += array[i] + " ";
	}
	return result;

    }




    /**
     * Uses Java's default float formatting, so 1.5 and 2 give "1.5 2.0 ".
     */
    protected String toString(float[] array)
    {
	String result = "";

	for(int i = 0; i < array.length; i++)
	{
	    result += array[i] + " ";
	}
	return result;

    }

    /**
     * Each add method writes at offset and returns the offset just past what it wrote, so calls
     * can be chained: addChar at 10 returns 11, then addInt at 11 returns 15. The buffer must
     * already be large enough, since nothing here grows it.
     */
    protected int addChar(byte[] buffer, int offset, char value)
    {
	buffer[offset] = (byte)value;

	return offset + 1;
    }

    /**
     * Copies values verbatim and advances by their length; an empty array leaves offset unchanged.
     */
    protected int addByteArr(byte[] buffer, int offset, byte[] values)
    {
	for( int i = 0; i < values.length; i++)
	{
	    buffer[offset + i] = values[i];
	}

	return offset + values.length;
    }

    /**
     * Like addChar for each element, only the low byte of each char is kept.
     */
    protected int addCharArr(byte[] buffer, int offset, char[] values)
    {
	for( int i = 0; i < values.length; i++)
	{
	    buffer[offset + i] = (byte)values[i];
	}

	return offset + values.length;
    }

    /**
     * Copies the first two bytes that ByteConverter returns for the short, in whatever order
     * ByteConverter produces them.
     */
    protected int addShort(byte[] buffer, int offset, short value)
    {
	byte[] temp = ByteConverter.getBytes(value);

	for (int j = 0; j < 2; j++)
	    {
		buffer[offset + j] = temp[j];
	    }

	return offset + 2;
    }

    /**
     * Writes each short in turn at offset, offset+2, and so on, and returns offset + 2 *
     * values.length.
     */
    protected int addShortArr(byte[] buffer, int offset, short[] values)
    {
	for (int k = 0; k < values.length; k++)
	    {
		byte[] temp = ByteConverter.getBytes(values[k]);

		for (int j = 0; j < 2; j++)
	 	{
		 buffer[offset + j] = temp[j];
	    	}

		offset+=2;
	    }

	return offset;
    }

    protected int addInt(byte[] buffer, int offset, int value)
    {
	byte[] temp = ByteConverter.getBytes(value);

	for (int j = 0; j < 4; j++)
	    {
		buffer[offset + j] = temp[j];
	    }

	return offset + 4;
    }

    /**
     * Uses four bytes per element and returns offset + 4 * values.length; addFloatArr below
     * follows the same pattern.
     */
    protected int addIntArr(byte[] buffer, int offset, int[] values)
    {
	for (int k = 0; k < values.length; k++)
	    {
		byte[] temp = ByteConverter.getBytes(values[k]);

		for (int j = 0; j < 4; j++)
	 	{
		 buffer[offset + j] = temp[j];
	    	}

		offset+=4;
	    }

	return offset;
    }


    protected int addFloat(byte[] buffer, int offset, float value)
    {
	byte[] temp = ByteConverter.getBytes(value);

	for (int j = 0; j < 4; j++)
	    {
		buffer[offset + j] = temp[j];
	    }

	return offset + 4;
    }

    protected int addFloatArr(byte[] buffer, int offset, float[] values)
    {
	for (int k = 0; k < values.length; k++)
	    {
		byte[] temp = ByteConverter.getBytes(values[k]);

		for (int j = 0; j < 4; j++)
	 	{
		 buffer[offset + j] = temp[j];
	    	}

		offset+=4;
	    }

	return offset;
    }

    /**
     * Reads size bytes starting at offset but returns no new offset, so the caller must advance
     * it. Negative bytes become high chars, as in toString(byte[]).
     */
    protected char[] getCharArr(byte[] buffer, int offset, int size)
    {

	char[] chars = new char[size];



	for(int i = 0; i < size; i++)
	{
	    chars[i] = (char)buffer[i + offset];
	}

	return chars;

    }

    /**
     * Writes the header to a file.
     *
     * @param file The path and name of the file to write out.
     * @return Status (0 = success, -1 = can't open output file, -2 = can't write to output file)
     */
    public int writeHeader ( String file )
	{
		BufferedOutputStream bout;
		try
		{
			// Opening creates the file or truncates an existing one, so a later write failure can
			// leave it empty.
			FileOutputStream fout = new FileOutputStream(file);
			bout = new BufferedOutputStream(fout);
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't open " + file);
			return -1;
		}
		return writeHeader(bout);
	}

	private int writeHeader ( BufferedOutputStream bout )
	{
		try
		{
			// getBytes supplies the subclass's serialized header. With the base version it is
			// null, so the write throws and the catch turns this into -2.
			byte[] bytes = getBytes();
			bout.write(bytes);
			bout.flush();
			bout.close();
			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -2;
		}
    }

    /**
     * Returns null when f is null or missing, or when any Throwable occurs while opening it. With
     * compressed set, the GZIPInputStream constructor reads the gzip header at once, so a file
     * that is not gzip data also yields null.
     */
    public static byte[] readHeaderBytes ( File f, boolean compressed )
    {
		if ( (f!=null) && (f.exists()) )
		{

		    try
		    {
				FileInputStream fis = new FileInputStream ( f );
				BufferedInputStream bis;
				if (compressed)
				{
					bis = new BufferedInputStream (new GZIPInputStream (fis));
				}
				else
			    {
			    	bis = new BufferedInputStream(fis);
			    }

				return readHeaderBytes ( bis );
		    }
			catch ( Throwable t )
			{
				System.out.println ("readHeader: can't read file " + f.getName() );
				return null;
			}
		}
		return null;
    }

    public static byte[] readHeaderBytes ( BufferedInputStream bin )
	{
		if (bin == null) return null;
		try
		{
			// Makes a single read into a fixed 348-byte buffer. The stream is then closed, so
			// image data after the header cannot be read from the same stream.
			byte[] b = new byte[348]; //**** header size
			bin.read(b, 0, b.length);
			bin.close();
			return b;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
    }

   /**
    * Function which writes out an array of doubles as a binary file.
    * Suitable for dumping images.
    *
    * @param path The path and name of the file to output.
    * @param image A vector of doubles representing the image.
    * @return Status (0 = success, -1 = can't open output file -2 = can't write to output file)
    */
	public static int writeImage(String path, double[] image)
	{

		BufferedOutputStream bout;
		try {
			FileOutputStream fout = new FileOutputStream(new File(path));
			bout = new BufferedOutputStream(fout);
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't open " + path);
			return -1;
		}
		try
		{
			// Elements are written in index order, each as the bytes ByteConverter gives for a
			// double, with no separators and no header.
			for (int i = 0; i < image.length; i++)
			{
				byte[] bytes = ByteConverter.getBytes(image[i]);
				bout.write(bytes);
			}
			bout.flush();
			bout.close();
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't write " + path);
			return -2;
		}

	}

	/**
	 * Uses the same status codes as the double overload, with each float converted by
	 * ByteConverter.
	 */
	public static int writeImage(String path, float[] image)
	{
		BufferedOutputStream bout;
		try
		{
			FileOutputStream fout = new FileOutputStream(new File(path));
			bout = new BufferedOutputStream(fout);
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't open " + path);
			return -1;
		}
		try
		{
			for (int i = 0; i < image.length; i++)
			{
				byte[] bytes = ByteConverter.getBytes(image[i]);
				bout.write(bytes);
			}
			bout.flush();
			bout.close();
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't write " + path);
			return -2;
		}
	}

	public static int writeImage(String path, int[] image)
	{
		BufferedOutputStream bout;
		try
		{
			FileOutputStream fout = new FileOutputStream(new File(path));
			bout = new BufferedOutputStream(fout);
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't open " + path);
			return -1;
		}
		try
		{
			for (int i = 0; i < image.length; i++)
			{
				byte[] bytes = ByteConverter.getBytes(image[i]);
				bout.write(bytes);
			}
			bout.flush();
			bout.close();
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't write " + path);
			return -2;
		}
	}

	public static int writeImage(String path, short[] image)
	{
		BufferedOutputStream bout;
		try
		{
			FileOutputStream fout = new FileOutputStream(new File(path));
			bout = new BufferedOutputStream(fout);
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't open " + path);
			return -1;
		}
		try
		{
			for (int i = 0; i < image.length; i++)
			{
				byte[] bytes = ByteConverter.getBytes(image[i]);
				bout.write(bytes);
			}
			bout.flush();
			bout.close();
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't write " + path);
			return -2;
		}
	}

	/**
	 * The byte array is written as-is, with no conversion.
	 */
	public static int writeImage(String path, byte[] image)
	{
		BufferedOutputStream bout;
		try
		{
			FileOutputStream fout = new FileOutputStream(new File(path));
			bout = new BufferedOutputStream(fout);
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't open " + path);
			return -1;
		}
		try
		{
			bout.write(image);
			bout.flush();
			bout.close();
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't write " + path);
			return -2;
		}
	}

	/**
	 * An open failure returns -10 here. The array must be rectangular and non-empty, because the
	 * loop bounds come from image[0] and image[0][0]; an empty array throws inside the try and
	 * gives -2.
	 */
	public static int writeImage(String path, float[][][] image)
	{
		BufferedOutputStream bout;
		try
		{
			FileOutputStream fout = new FileOutputStream(new File(path));
			bout = new BufferedOutputStream(fout);
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't open " + path);
			return -10;
		}
		try
		{
			int count = 0;
			// x is the innermost loop, so x varies fastest: for a 2x2x2 volume the order is
			// (0,0,0), (1,0,0), (0,1,0), (1,1,0), then the z=1 slice.
			for (int z = 0; z < image[0][0].length; z++)
			{
				for (int y = 0; y < image[0].length; y++)
				{
					for (int x = 0; x < image.length; x++)
					{
							byte[] bytes = ByteConverter.getBytes(image[x][y][z]);
							bout.write(bytes);
							// count sums the bytes actually written and is printed as a check on
							// the output size.
							count += bytes.length;
					}
				}
			}
			System.out.println(count + " bytes written");
			bout.flush();
			bout.close();
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't write " + path);
			return -2;
		}
	}

	/**
	 * Uses the same voxel order, bounds and status codes as the float volume overload.
	 */
	public static int writeImage(String path, double[][][] image)
	{
		BufferedOutputStream bout;
		try
		{
			FileOutputStream fout = new FileOutputStream(new File(path));
			bout = new BufferedOutputStream(fout);
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't open " + path);
			return -10;
		}
		try
		{
			int count = 0;
			for (int z = 0; z < image[0][0].length; z++)
			{
				for (int y = 0; y < image[0].length; y++)
				{
					for (int x = 0; x < image.length; x++)
					{
							byte[] bytes = ByteConverter.getBytes(image[x][y][z]);
							bout.write(bytes);
							count += bytes.length;
					}
				}
			}
			System.out.println(count + " bytes written");
			bout.flush();
			bout.close();
			return 0;
		}
		catch (Exception e)
		{
			System.out.println("WriteToFile: can't write " + path);
			return -2;
		}
	}

	/**
	 * Checks that the path exists, is readable and is a regular file, then compares the data size
	 * implied by the header with the file size minus offset. getDimensions must return at least
	 * four entries; dim[0] is not used.
	 */
	public static boolean checkImageFile(ImageHeader header, String path, long offset)
	{
		short[] dim = header.getDimensions();
		// Example: dimensions 64, 64 and 30 at 16 bits give 122880 voxels of 2 bytes, or 245760
		// bytes, so with offset 352 the file must be exactly 246112 bytes. getBits()/8 is integer
		// division, so bit depths below 8 give 0 bytes per voxel.
		int numVoxels = dim[1] * dim[2] * dim[3];
		int bytes = header.getBits() / 8;
		File file = new File(path);
		if (!file.exists())
		{
			System.out.println(path + " does not exist");
			return false;
		}
		if (!file.canRead())
		{
			System.out.println(path + " is not readable");
			return false;
		}

		if (!file.isFile())
		{
			System.out.println(path + " is not a file");
			return false;
		}
		long fileSize = file.length();
		long size = fileSize - offset;
		// Any difference, larger or smaller, fails, and both the expected and the actual sizes are
		// printed.
		if (size != numVoxels*bytes)
		{
			System.out.print("dimensions: (" + dim[1] + "," + dim[2] + "," + dim[3] + "," + bytes + ")");
			System.out.println(" -> expected size: " + numVoxels * bytes);
			System.out.print("file size: " + fileSize + ", offset: " + offset);
			System.out.println(" -> image size: " + size);
				return false;
		}
		return true;
	}

}
