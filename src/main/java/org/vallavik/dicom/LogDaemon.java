package org.vallavik.dicom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.vallavik.util.SimpleSender;

// Collects posted log files and appends them to an html log,
// starting a new log file after a long idle time.
public class LogDaemon extends Thread
{
	// defaults, overridden by setTimers
	private long sleep = 30*1000; // check for files 30 seconds
	private long idle = 28800000; // 8 hours
	private long lastPost = -1;
	private File input = null;
	private PrintWriter output;
	private String outputBase;
	private boolean debug = false;
	private static String smtp = System.getProperty("vallavik.smtp.host", "smtp.lab.example");
	private static String from = "techsupp@lab.example";
	private static String to = "jdoe@lab.example";

	public static void main(String[]args)
	{
		// get ini containing the path to posted files
		if(args.length <= 0)
			args = new String[]{"./dicom.ini"};
		ConfigDicom config = new ConfigDicom(args[0]);
		if(!config.success())
		{
			String error = "LogDaemon: config file broken";
			String msg = config.getResult();
			// cannot complete desired task
			System.err.println(error);
			System.err.println(msg);
			// send an error email
			SimpleSender.send(smtp, to, from, error, msg);
			return;
		}

		// reading log files and print verification that certain config file is being read.
		if(config.debug())
			System.out.println(config.getResult());
        String input = config.tempLogPath();
        String output = config.log_path();
		long wait = config.logSleepSeconds() * 1000;
		// Converts hours to ms, e.g. 8 hours gives 8*60*60*1000 = 28800000, the default.
		long idle = config.logIdleHours() * 60 * 60 * 1000;

		// check full ini completeness
		if(input == null || output == null)
		{
			String error = "LogDaemon: config file incomplete";
			// cannot complete desired task
			System.err.println(error);
			// send an error email
			SimpleSender.send(smtp, to, from, error, "");
			return;
		}

		// start the LogDaemon
		if(config.debug())
		{
			System.out.println("LogDaemon: reading from " + input);
			System.out.println("LogDaemon: output at " + output);
		}

		// run the daemon in this thread
		LogDaemon log = new LogDaemon();
		log.setDebug(config.debug());
		log.setPaths(input, output);
		log.setTimers(wait,idle);
		// Runs in the calling thread; the loop ends only when input or output is null.
		log.run();
	}

	public boolean setPaths(String in, String out)
	{
		input = new File(in);
		if(!input.exists())
		{
			if(debug)
				System.out.println("LogDaemon: input path does not exist: " + in);
			input = null;
			return false;
		}
		if(!input.canRead())
		{
			if(debug)
				System.out.println("LogDaemon: can't read input path: " + in);
			input = null;
			return false;
		}
		if(!input.isDirectory())
		{
			if(debug)
				System.out.println("LogDaemon: input path is not a directory: " + in);
			input = null;
			return false;
		}
		outputBase = out; // need not exist yet

		boolean okay = openOutput();
		return okay;
	}

	public boolean openOutput()
	{
		// get todays date
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// MM and MMM give month twice, e.g. "2004-08-Aug-24-..." tokenizes into seven parts read
		// by index below, so the pattern and the indexes must change together.
		String DATE_FORMAT = "yyyy-MM-MMM-dd-HH-mm-ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getDefault());
		String today = sdf.format(cal.getTime());

		// get date parts
		StringTokenizer st = new StringTokenizer(today, "-");
		ArrayList<String> list = new ArrayList<String>();
		while(st.hasMoreTokens())
			list.add(st.nextToken());
		String year = list.get(0);
		String mon = list.get(1);
		String month = list.get(2);
		String day = list.get(3);
		String hour = list.get(4);
		String minute = list.get(5);
		String second = list.get(6);

		String time = hour + ":" + minute + ":" + second;

		list.clear();

		// create directories to put this log
		File dir = null;
		dir = new File(outputBase + "/" + year + "/" + mon + month);
		if(!dir.exists())
		{
			boolean success = dir.mkdirs();
			if(!success)
			{
				if(debug)
					System.out.println("LogDaemon: Couldn't create html log directory " + dir.getAbsolutePath());
				output = null;
				return false;
			}
		}

		// open the file for this session
		String file = "MRI_log" + "_" + year + "_" + month + "_" + day + "_" + hour + "_" + minute + ".html";

		// pick a file name for writing
		File f = new File(dir.getAbsolutePath() + "/" + file);
		// Retries with seconds added; if that name also exists a counter is added as well.
		int n = 0;
		while(f.exists())
		{
			System.err.println("LogDaemon: Overwriting existing log file " + f.getAbsolutePath());
			file = "MRI_log" + "_" + year + "_" + month + "_" + day + "_" + hour + "_" + minute + "_" + second + (n > 0 ? "_" + n : "") + ".html";
			f = new File(dir.getAbsolutePath() + "/" + file);
			n++;
		}


		try
		{
			output = new PrintWriter(new FileOutputStream(f));
			String title = "<title>LOG BOOK</title>";
			String refresh = "<meta http-equiv=\"refresh\" content=\"60\">";
			output.println("<html><head>" + title + refresh + "</head>");
			output.println("<body><p align=center>");
			output.println("This log file started on" + " " + year + " " + month + " " + day + " " + time + "</p>");
			output.flush();
			return true;
		}
		catch(Exception io)
		{
			if(debug)
			{
				System.out.println("Can't write to html log file");
				io.printStackTrace();
			}
			output = null;
			return false;
		}
	}

	public void setTimers(long sleep, long idle)
	{
		this.sleep = sleep;
		this.idle = idle;
	}

	public void setDebug(boolean b)
	{
		debug = b;
	}

	@Override
	public void run()
	{
		while(true)
		{
			// exit when done
			if(input == null)
				break;
			if(output == null)
				break;

			// get input files
			File[] array = input.listFiles();

			// take each file and append to today's log
			if(array != null)
				for(int i=0; i<array.length; i++)
					append(array[i]);

			// wait for the next input files
			try
			{
				// Sleeps the current thread, as the static Thread.sleep is called.
				sleep(sleep);
			}
			catch(Throwable e)
			{
			}
		}
	}

	private void append(File f)
	{
		// checks only skip the file in debug mode
		if(!f.exists() && debug)
		{
			System.out.println("LogDaemon: doesn't exist " + f.getAbsolutePath());
			return;
		}
		if(!f.isFile() && debug)
		{
			System.out.println("LogDaemon: isn't a file " + f.getAbsolutePath());
			return;
		}
		if(!f.canRead() && debug)
		{
			System.out.println("LogDaemon: can't read " + f.getAbsolutePath());
			return;
		}
		if(!f.canWrite() && debug)
		{
			System.out.println("LogDaemon: can't write " + f.getAbsolutePath());
			return;
		}

		// open the file for reading
		FileInputStream fis = null;
		BufferedReader bis = null; // read and added to output
		try
		{
			fis = new FileInputStream(f);
			bis = new BufferedReader(new InputStreamReader(fis));
		}
		catch(Throwable t)
		{
			return; // keep the file for the next poll
		}

		// read the file into a line array
		// need some kind of read-only lock here...
		String[] lines = new String[0];
		boolean readFailed = false;
		try
		{
			ArrayList<String> list = new ArrayList<String>();
			// A read error leaves the file in place for the next poll.
			String line = bis.readLine();
			while(line != null)
			{
				list.add(line);
				line = bis.readLine();
			}
			lines = new String[list.size()];
			for(int i=0; i<lines.length; i++)
				lines[i] = list.get(i);
		}
		catch(Throwable t)
		{
			readFailed = true;
		}
		try
		{
			fis.close();
			bis.close();
		}
		catch(Throwable t)
		{
		}
		if(readFailed)
			return; // keep the file, do not delete

		// delete the input file
		boolean deleted = false;
		try
		{
			deleted = f.delete();
		}
		catch(Throwable t)
		{
			if(debug)
			{
				System.out.print("LogDaemon: ");
				t.printStackTrace();
			}
		}
		if(!deleted)
		{
			if(debug)
				System.out.println("LogDaemon: couldn't delete " + f.getName());
			// Appending only after a successful delete keeps a file from being logged again on the
			// next poll.
			return; // do not append without delete
		}

		// check to see if there were any lines
		boolean empty = true;
		for(int i=0; i<lines.length; i++)
		{
			if(debug)
				System.out.println("LogDaemon: *" + lines[i] + "*");
			if(lines[i].length() > 0)
			{
				empty = false;
				break;
			}
		}
		if(empty)
		{
			if(debug)
				System.out.println("LogDaemon: empty file " + f.getName());
			return; // delete but don't append
		}

		// open a new output because none posted recently
		long current = System.currentTimeMillis();
		// lastPost starts at -1, so the first post never rolls the log.
		if(lastPost > 0) // see if recent post
		{
			long idleTime = current - lastPost;
			// An idle gap at or over the limit closes the current html file and opens a new one;
			// if opening fails output is null and run stops.
			if(idleTime >= idle)
			{
			// end file
			output.println("</body></html>");
			output.flush();
			output.close();

				// create a new logfile
				boolean okay = openOutput();
				if(!okay)
					return;
			}
		}

		// append file contents to html
		for(int i=0; i<lines.length; i++)
			output.println(lines[i]);

		output.flush();

		// record last post time
		lastPost = current;
	}
}
