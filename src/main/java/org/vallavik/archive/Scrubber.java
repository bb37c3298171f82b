/*
 * Removes patient identifiers from image and descriptor files in place, either from the command
 * line through main or by calling scrub or scrubFile directly. main turns flags into settings on a
 * Scrubber, then scrub walks each path and hands files, and the direct entries of directories, to
 * scrubFile, which picks a format by type code or file extension. Descriptor files are edited as
 * text lines, Gyrex and CTI files by overwriting fixed byte ranges, and DICOM files by overwriting
 * the value of one item located through DicomIO. Each format first confirms a magic prefix or
 * item, and every result and error is printed to the shared out stream.
 */
package org.vallavik.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.vallavik.dicom.DICOM;
import org.vallavik.dicom.DicomIO;
import org.vallavik.dicom.DicomItem;
import org.vallavik.util.ByteConverter;
import org.vallavik.util.StringUtilities;

public class Scrubber
{
	/**
	 * Receives every status and error line; the constructor sets it once, to the given stream, a
	 * new log file, or System.out.
	 */
	private PrintStream out;
	private SimpleDateFormat date;
	private Calendar cal;

	/**
	 * Limit handed to StringUtilities.readLines; scrubText refuses any file whose read result has
	 * this many lines or more.
	 */
	private int maxTextLines = 10000;

	/**
	 * Type codes passed to scrub and scrubFile; any value that matches none of the later branches
	 * falls through to choosing the format by file extension.
	 */
	public static int TYPE_BY_FILE_EXT = 0;
	public static int TYPE_DICOM_ONLY = 1;
	public static int TYPE_DES_ONLY = 2;
	public static int TYPE_CTI_ONLY = 3;
	public static int TYPE_GYREX_ONLY = 4;
	/**
	 * Tries CTI, Gyrex, descriptor and DICOM, in that order, on every file.
	 */
	public static int TYPE_ALL = 9;

	private boolean verbose = false;
	private boolean names = false;
	private boolean time = false;
	/**
	 * When set, a cleared field keeps the last four digits of its old value instead of being
	 * blanked entirely.
	 */
	private boolean keepLast4 = false;
	/**
	 * True means a field is only cleared when StringUtilities.isSSN accepts its value; false
	 * clears any non-blank value.
	 */
	private boolean checkForSSN = true;
	/**
	 * Static, so it is shared by all instances; when false, files open read-only, the text and
	 * fixed-length formats skip their writes, and messages say found instead of removed.
	 */
	private static boolean modify = true;

	private DicomIO dicomIO = null;

	/**
	 * Flags may appear anywhere among the arguments and unknown ones are ignored; when several
	 * type flags are given the last one wins, because each simply overwrites type.
	 */
	public static void main(String[] args)
	{
		if(args.length == 0)
		{
			showOptions();
			return;
		}

		int type = TYPE_BY_FILE_EXT;
		boolean verbose = false;
		boolean out = false;
		boolean names = false;
		boolean spaces = false;
		boolean checkSSN = true;
		boolean time = false;

		for(int i = 0; i < args.length; i++)
		{
			if(args[i].equals("-verbose")) verbose = true;

			if(args[i].equals("-out")) out = true;

			if(args[i].equals("-names")) names = true;

			if(args[i].equals("-spaces")) spaces = true;

			// -delete turns off SSN checking, so any non-blank value is cleared.
			if(args[i].equals("-delete")) checkSSN = false;

			if(args[i].equals("-time")) time = true;

			if(args[i].equals("-help"))
			{
				showOptions();
				return;
			}

			if(args[i].equals("-typeALL")) type = TYPE_ALL;

			if(args[i].equals("-typeDICOM")) type = TYPE_DICOM_ONLY;

			if(args[i].equals("-typeGYREX")) type = TYPE_GYREX_ONLY;

			if(args[i].equals("-typeCTI")) type = TYPE_CTI_ONLY;

			if(args[i].equals("-typeDES")) type = TYPE_DES_ONLY;
		}

		Scrubber scrubber;

		if(out) scrubber = new Scrubber(System.out);
		else scrubber = new Scrubber();

		scrubber.setVerbose(verbose);
		scrubber.checkForSSN(checkSSN);
		scrubber.names = names;
		scrubber.time = time;

		// Joins all non-flag arguments into one path, so a name split by the shell still resolves:
		// for example the arguments My, Scans and -spaces become the single path "My Scans".
		if(spaces)
		{
			// Flag arguments are skipped, and a space is only placed between two joined parts.
			String combined = "";

			for(int i = 0; i < args.length; i++)
			{
				if(!args[i].startsWith("-"))
				{
					if(combined.length() > 0) combined += " ";
					combined += args[i];
				}
			}

			// The argument list is replaced, so exactly one path is scrubbed in this mode.
			args = new String[] { combined };
		}

		scrubber.scrub(args, type);
	}

	public static void showOptions()
	{
		System.out.println("-help:    Shows these options");
		System.out.println("-out:     Shows output on screen instead of creating a log");
		System.out.println("-names:   Shows the name of each file checked");
		System.out.println("-time:    Shows the start and stop time");
		System.out.println("-verbose: Shows a lot of debugging information");
		System.out.println("-spaces:  Allows for file names with spaces (processes only one file at a time)");
		System.out.println("-delete:  Removes all checks for SSN and *always* deletes whatever data is in that field");
		System.out.println();
		System.out.println("\t -- Type Flags --");
		System.out.println("\tBy default, file extensions are used to determine file types.");
		System.out.println("\tThese flags can be used to override that setting.");
		System.out.println("-typeDICOM: Assumes all files are DICOM format");
		System.out.println("-typeGYREX: Assumes all files are Gyrex format");
		System.out.println("-typeCTI:   Assumes all files are CTI format");
		System.out.println("-typeDES:   Assumes all files are descriptor files");
		System.out.println("-typeALL:   Tries each format on every file");
	}
	
	public Scrubber()
	{
		this(null);
	}

	/**
	 * A null stream sends output to a log file in the working directory named log_ plus the
	 * current milliseconds plus .txt; if that file cannot be created, output falls back to
	 * System.out.
	 */
	public Scrubber(PrintStream output)
	{
		dicomIO = new DicomIO();

		date = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
		date.setTimeZone(TimeZone.getDefault());
		cal = Calendar.getInstance(TimeZone.getDefault());

		if(output != null) out = output;
		else
		{
			try
			{
				String s = "log_" + (System.currentTimeMillis()) + ".txt";
				out = new PrintStream(new FileOutputStream(s));
			}
			catch(Exception e)
			{
				out = System.out;
			}
		}
	}

	public void setVerbose(boolean v)
	{
		verbose = v;
	}

	public void checkForSSN(boolean s)
	{
		checkForSSN = s;
	}

	/**
	 * Entries starting with a dash are skipped, so main can pass its full argument list unchanged;
	 * every other entry is scrubbed as a file or as a directory's entries, or is reported as
	 * missing.
	 */
	public void scrub(String[] list, int type)
	{
		if(time) out.println("start: " + date.format(cal.getTime()));

		for(int i = 0; i < list.length; i++)
		{
			if(!list[i].startsWith("-"))
			{
				File f = new File(list[i]);

				if(f.isFile()) scrubFile(f, type);
				else if(f.isDirectory()) scrubDir(f, type);
				else if(!f.exists()) out.println(list[i] + ": does not exist");
				else out.println(list[i] + ": is not a file or directory");
			}
		}

		if(time) out.println("end: " + date.format(cal.getTime()));
	}

	/**
	 * Returns null when the file can be used, otherwise a short reason; write permission is only
	 * required while modify is on.
	 */
	private String getError(File f)
	{
		String error = null;

		if(!f.exists()) error = "does not exist";
		else if(!f.canRead()) error = "can not read";
		else if(!f.canWrite() && modify) error = "can not write";

		return error;
	}

	/**
	 * Only the direct entries are handed to scrubFile, and a subdirectory goes to scrubFile rather
	 * than back here, so nested directories are not walked.
	 */
	private void scrubDir(File f, int type)
	{
		String error = getError(f);
		if(error != null)
		{
			out.println(f.getName() + ": directory " + error);
			return;
		}

		File[] files = f.listFiles();
		
		for(int file = 0; file < files.length; file++)
		{
			this.scrubFile(files[file], type);
		}
	}

	/**
	 * Returns true only when a scrub method reports a change, so with TYPE_ALL a file whose format
	 * matched but held nothing to remove still goes on to the remaining formats.
	 */
	public boolean scrubFile(File f, int type)
	{
		String name = f.getName();
		if(names)
		{
			out.println(name);
		}

		String error = getError(f);
		if(error != null)
		{
			out.println(name + ": " + error);
			return false;
		}

		if(type == TYPE_ALL)
		{
			if(scrubCti(f)) return true;
			if(scrubGyrex(f)) return true;
			if(scrubDes(f)) return true;
			if(scrubDicom(f)) return true;
			return false;
		}
		
		if(type == TYPE_CTI_ONLY)
		{
			return scrubCti(f);
		}

		if(type == TYPE_DES_ONLY)
		{
			return scrubDes(f);
		}

		if(type == TYPE_GYREX_ONLY)
		{
			return scrubGyrex(f);
		}

		if(type == TYPE_DICOM_ONLY)
		{
			return scrubDicom(f);
		}

		// must be type by file ext:
		if(f.getName().endsWith(".des"))
		{
			return scrubDes(f);
		}
		else if(f.getName().endsWith(".v"))
		{
			return scrubCti(f);
		}
		else if(f.getName().endsWith(".img"))
		{
			// An .img file is tried as DICOM first, then as Gyrex; extensions other than .des, .v
			// and .img are never opened and return false.
			if(scrubDicom(f)) return true;
			if(scrubGyrex(f)) return true;
			return false;
		}

		return false;
	}

	/**
	 * Descriptor files are text whose first line must start with NEMA01; lines for both tags are
	 * cleared, and assumeOne being false lets every matching line for a tag be rewritten.
	 */
	public boolean scrubDes(File f)
	{
		String desMagic = "NEMA01";
		String desID = "PATIENT_NUMBER=\"";
		String desName = "PATIENT_NAME=\"";

		boolean assumeOne = false;

		String[] tags = { desID , desName };

		return scrubText(f, desMagic, tags, assumeOne);
	}

	/**
	 * Gyrex files must start with RIC; the ranges checked are 13 bytes at 88 and 20 bytes at 68,
	 * kept paired by index across the two arrays.
	 */
	public boolean scrubGyrex(File f)
	{
		String gyrexMagic = "RIC";
		int gyrexNameOffset = 68;
		int gyrexNameSize = 20;
		int gyrexIdOffset = 88;
		int gyrexIdSize = 13;

		int[] tagOffs = { gyrexIdOffset, gyrexNameOffset };
		int[] tagSizes = { gyrexIdSize, gyrexNameSize };

		return scrubFixedLength(f, gyrexMagic, tagOffs, tagSizes);
	}

	/**
	 * CTI files are checked for the MATRIX72v prefix and a single 16-byte range at offset 166.
	 */
	public boolean scrubCti(File f)
	{
		String ctiMagic = "MATRIX72v";
		int ctiIdOffset = 166;
		int ctiIdSize = 16;

		int[] tagOffs = { ctiIdOffset };
		int[] tagSizes = { ctiIdSize };

		return scrubFixedLength(f, ctiMagic, tagOffs, tagSizes);
	}

	/**
	 * Opens read-write when modify is set and read-only otherwise; any failure is logged in
	 * verbose mode and yields null, which callers must check.
	 */
	private RandomAccessFile openFile(File f)
	{
		try
		{
			if(modify)
				return new RandomAccessFile(f, "rw");
			else
				return new RandomAccessFile(f, "r");
		}
		catch(Exception e)
		{
			if(verbose) e.printStackTrace(out);
		}
		catch(OutOfMemoryError e)
		{
			if(verbose) out.println("Out of Memory: opening file");
		}

		return null;
	}

	/**
	 * Swallows close failures, so callers can close on every exit path without a try block of
	 * their own.
	 */
	private void close(RandomAccessFile raf)
	{
		try
		{
			raf.close();
		}
		catch(Exception e)
		{
			if(verbose) e.printStackTrace(out);
		}
		catch(OutOfMemoryError e)
		{
			if(verbose) out.println("Out of Memory: closing file");
		}
	}

	/**
	 * Reads size bytes at offset and turns each byte into one char via ByteConverter.getChar, so
	 * the result's length equals size; returns null on any failure, including the EOFException
	 * readFully throws when the file ends before offset plus size.
	 */
	private String readTag(RandomAccessFile raf, int offset, int size)
	{
		byte[] bytes = new byte[size];
		String s = "";

		try
		{
			raf.seek(offset);
			raf.readFully(bytes);

			for(int i = 0; i < bytes.length; i++)
			{
				s += (ByteConverter.getChar(bytes[i]));
			}

			return s;
		}
		catch(Exception e)
		{
			if(verbose) e.printStackTrace(out);
		}
		catch(OutOfMemoryError e)
		{
			if(verbose) out.println("Out of Memory: reading " + size + " byte tag at " + offset);
		}

		return null;
	}

	/**
	 * Returns true only when a value was cleared and the file was written back.
	 */
	public boolean scrubText(File f, String magic, String[] tags, boolean onlyOne)
	{
		String[] lines = StringUtilities.readLines(f, maxTextLines);

		if(lines.length == 0)
		{
			if(verbose) out.println("text file is empty");
			return false;
		}

		// Any result of maxTextLines or more lines is refused, so nothing is written back for
		// files at or over the limit.
		if(lines.length >= maxTextLines)
		{
			if(verbose) out.println("text file is too big: more than " + maxTextLines + " lines");
			return false;
		}

		String magicData = lines[0];
		if(!magicData.startsWith(magic))
		{
			if(verbose) out.println(f.getName() + " - magic number not correct (" + magicData + ") - SSN not changed");
			return false;
		}

		boolean foundData = false;
		boolean foundSSN = false;

		// Tags form the outer loop, so each tag scans all lines; with onlyOne, the break stops
		// after the first cleared line for that tag.
		for(int t = 0; t < tags.length; t++)
		{
			for(int l = 0; l < lines.length; l++)
			{
				if(lines[l].startsWith(tags[t]))
				{
					// Drops the tag prefix and the line's last character, which is taken to be the
					// closing quote. A line that is exactly the tag gives an empty value.
					String end = lines[l].substring(tags[t].length(), Math.max(tags[t].length(), lines[l].length()-1));
					// For the line PATIENT_NUMBER="123" the tag is 16 characters and the line is
					// 20, so end is substring(16, 19), which gives 123.
					if(end.length() >= 1)
					{
						if(!checkForSSN)  // no checking for SSN, delete everything
						{
							foundData = true;
						}
						else
						{
							// A non-SSN value is left as it is; continue moves on to the next
							// line, not the next tag.
							if(!StringUtilities.isSSN(end)) continue;

							foundData = true;
							foundSSN = true;
						}

						// The line keeps only the tag, plus the last four digits when keepLast4 is
						// set, and the closing quote is put back when the tag ends in a quote, so
						// the example line becomes PATIENT_NUMBER="".
						lines[l] = tags[t];

						if(keepLast4)
						{
							lines[l] += getLastFour(end);
						}

						if(tags[t].endsWith("\"")) lines[l] += "\"";

						if(onlyOne) break;
					}
				}
			}
		}

		// The whole line array is written back, including lines that were not changed.
		if((foundData) && (modify))
		{
			StringUtilities.writeLines(f, lines);
		}

		if(foundData)
		{
			String output = f.getName() + " - ";
			
			if(modify) output += "removed ";
			else output += "found ";

			// The message names SSN when any cleared value passed isSSN and data otherwise, which
			// can only happen with SSN checking off.
			if(foundSSN) output += "SSN";
			else output += "data";

			out.println(output);
		}
		else if(verbose)
			out.println(f.getName() + " - nothing found");

		return ((foundData) && (modify));
	}

	/**
	 * Checks that the file begins with magic, then blanks or masks each offset and size pair's
	 * byte range in place; the arrays are paired by index, and extra entries in the longer one are
	 * ignored.
	 */
	public boolean scrubFixedLength(File f, String magic, int[] tagOff, int[] tagSize)
	{
		RandomAccessFile raf = openFile(f);
		if(raf == null) return false;

		String magicData = readTag(raf, 0, magic.length());

		if(magicData == null)
		{
			close(raf);
			return false;
		}

		// On a mismatch, verbose mode prints each read character's index and numeric code.
		if(!magicData.startsWith(magic))
		{
			if(verbose)
			{
				out.print(f.getName() + " - magic number not \"" + magic + "\" (");
				for(int i = 0; i < magicData.length(); i++)
				{
					out.print(i + " " + ((int) magicData.charAt(i)));
				}
				out.println(") - SSN not changed");
			}

			close(raf);
			return false;
		}

		boolean foundData = false;
		boolean foundSSN = false;
		
		// for every passed in tag
		for(int i = 0; ((i < tagOff.length) && (i < tagSize.length)); i++)
		{
			// get the data out
			String tag = readTag(raf, tagOff[i], tagSize[i]);
			if(tag == null)
			{
				close(raf);
				return false;
			}

			// check to make sure that there is something there
			boolean foundAnything = false;
 
			// A range made only of zero bytes and spaces counts as empty and is left untouched.
			for(int t = 0; t < tag.length(); t++)
			{
				if((tag.charAt(t) != 0) && (tag.charAt(t) != ' '))
				{
					foundAnything = true;
					break;
				}
			}

			if(foundAnything)
			{
				// if no SSN checking needs to be done, delete everything
				if(!checkForSSN) foundData = true;

				// if SSN checking needs to be done, only delete if SSN
				if(checkForSSN)
				{
					// Skips to the next range without writing when checking is on and the value is
					// not an SSN.
					if(!StringUtilities.isSSN(tag)) continue;

					foundData = true;
					foundSSN = true;
				}

				// With keepLast4 and a 16-byte range holding 123-45-6789, last4 is 6789, so the
				// filler is those four characters followed by 12 spaces; without keepLast4 all 16
				// bytes become spaces.
				byte[] filler = new byte[tagSize[i]];

				if(keepLast4)
				{
					String last4 = getLastFour(tag);

					for(int c = 0; ((c < tagSize[i]) && (c < last4.length())); c++)
					{
						filler[c] = (byte) last4.charAt(c);
					}

					for(int c = last4.length(); c < tagSize[i]; c++)
					{
						filler[c] = 0x20; // space
					}
				}
				else
				{
					for(int c = 0; c < tagSize[i]; c++)
					{
						filler[c] = 0x20; // space
					}
				}

				try
				{
					// The seek runs even when modify is off, but only the write is conditional, so
					// the file is left unchanged.
					raf.seek(tagOff[i]);

					if(modify) raf.write(filler);
				}
				catch(Exception e)
				{
					if(verbose) e.printStackTrace(out);
					close(raf);
					return false;
				}
				catch(OutOfMemoryError e)
				{
					if(verbose) out.println("Out of Memory: writing filler");
				}
			}
		}

		close(raf);

		if(foundData)
		{
			String output = f.getName() + " - ";

			if(modify) output += "removed ";
			else output += "found ";

			if(foundSSN) output += "SSN";
			else output += "data";

			out.println(output);
		}
		else if(verbose)
			out.println(f.getName() + " - nothing found");

		return ((foundData) && (modify));
	}

	/**
	 * Returns true once filler has been written, and false when the item is not found, its offset
	 * or value cannot be read, or it holds nothing to clear.
	 */
	public boolean scrubDicom(File f)
	{
		DicomItem patientID = null;

		try
		{
			DicomItem[] items = dicomIO.getDicomItems(f);
			// Looks up the item keyed by 0x10 and 0x20 among all items read from the file; any
			// failure leaves patientID null.
			patientID = DICOM.getItem(0x10L, 0x20L, items);
		}
		catch(OutOfMemoryError e)
		{
			if(verbose) out.println("Out of Memory: getting offset");
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.out);
		}
		
		if(patientID == null)
		{
			if(verbose) out.println(f.getName() + " - no Patient ID found");
			return false;
		}

		// Sentinels checked below: a negative offset or a null array or string means the reads did
		// not complete.
		long dataByte = -1;
		byte[] data = null;
		String value = null;

		try
		{
			dataByte = patientID.getTagDataOffset();
			data = patientID.getValue();
			value = patientID.getValueAsString();
		}
		catch(OutOfMemoryError e)
		{
			if(verbose) out.println("Out of Memory: getting offset");
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.out);
		}

		if((dataByte < 0) || (data == null) || (value == null))
		{
			if(verbose) out.println(f.getName() + " - unable to read DICOM tags");
			return false;
		}

		boolean foundData = false;
		boolean foundSSN = false;

		try
		{
			// Any non-zero, non-space byte marks the value as present; with SSN checking on, isSSN
			// replaces that result, so a non-SSN value is left alone.
			for(int i = 0; i < data.length; i++)
			{
				char c = ByteConverter.getChar(data[i]);
				if((c != 0) && (c != ' ')) foundData = true;
			}

			foundSSN = StringUtilities.isSSN(value);
			if(checkForSSN) foundData = foundSSN;

			if(!foundData)
			{
				if(verbose) out.println(f.getName() + " - nothing found");
				return false;
			}
		}
		catch(OutOfMemoryError e)
		{
			if(verbose) out.println("Out of Memory: checking SSN (" + value + ")");
		}

		byte[] filler = null;

		try
		{
			// The filler has the same length as the stored value, so the write covers exactly that
			// value and nothing after it.
			filler = new byte[data.length];

			if(keepLast4)
			{
				String last4 = getLastFour(value);

				for(int i = 0; ((i < data.length) && (i < last4.length())); i++)
				{
					filler[i] = (byte) last4.charAt(i);
				}

				for(int i = last4.length(); i < data.length; i++)
				{
					filler[i] = 0x20; // space
				}
			}
			else
			{
				for(int i = 0; i < data.length; i++)
				{
					filler[i] = 0x20; // space
				}
			}
		}
		catch(Exception e)
		{
			if(verbose) e.printStackTrace(out);
			return false;
		}
		catch(OutOfMemoryError e)
		{
			if(verbose) out.println("Out of Memory: writing filler");
		}

		RandomAccessFile raf = openFile(f);

		try
		{
			// dataByte is the file position the item reports for its value, so the write starts at
			// the value's first byte.
			raf.seek(dataByte);
            raf.write(filler);
        }
        catch(Exception e)
        {
			if(verbose) e.printStackTrace(out);
			close(raf);
			return false;
        }
		catch(OutOfMemoryError e)
		{
			if(verbose) out.println("Out of Memory: opening file");
		}

        close(raf);

        if(foundSSN) out.println(f.getName() + " - removed SSN");
        else out.println(f.getName() + " - removed data");

        return true;
	}

	/**
	 * Collects digits from the end and skips other characters until four are found: 123-45-6789
	 * gives 6789, A12 gives 12, and null or a string without digits gives an empty string.
	 */
	public static String getLastFour(String ssn)
	{
		String s = "";
		if(ssn == null) return s;

		for(int i = ssn.length()-1; ((i >= 0) && (s.length() < 4)); i--)
		{
			if(Character.isDigit(ssn.charAt(i)))
				s = ssn.charAt(i) + s;
		}

		return s;
	}
}
