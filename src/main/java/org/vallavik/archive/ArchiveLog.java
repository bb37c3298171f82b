/*
 * Logs messages to up to three sinks: standard output, a timestamped text file and an HTML file,
 * each with its own disabled flag. Until init runs, both file sinks stay disabled, so the add
 * methods reach only the screen, and only in debug. init builds the date formats from a ConfigFile
 * and opens both files. When the config gives a temp log path, snippet mode is on: each HTML
 * message reopens a fresh, uniquely named file through initHTML and closes it after writing.
 * Otherwise all messages append to one dated log under a year/month folder.
 */
package org.vallavik.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.vallavik.util.FileIO;

public class ArchiveLog {
	private PrintWriter outHTML, outTEXT;
	private PrintStream outSCREEN;
	private Calendar cal;
	private SimpleDateFormat spaces, fileName, monthPath;
	private String htmlPrefix, textPrefix, info, error, line2;
	private boolean disabledHTML;
	private boolean disabledTEXT;
	/**
	 * Controls print, println and printStackTrace. The screen echo in addText depends on debug
	 * instead.
	 */
	private boolean disabledSCREEN;
	private boolean debug;
	private boolean snippets; // single message temp html files

	/**
	 * The directory handed to initHTML: the temp log path in snippet mode, otherwise the HTML log
	 * root.
	 */
	private String htmlPath;
	/**
	 * Starts at 1 and rises with each snippet name tried, so files made in the same millisecond
	 * still get different names.
	 */
	private long tally;

	public ArchiveLog() {
		outSCREEN = System.out;
		disabledHTML = true;
		disabledTEXT = true;
		disabledSCREEN = false;
		debug = true;
		snippets = false;
		htmlPath = null;
		tally = 1;
		//html font markup for all subsequent text.
		info = "<font face=courier size=-2>&nbsp&nbsp&nbsp Info:&nbsp&nbsp&nbsp</font>";
		error = "<font face=courier size=-2>*** Error:&nbsp&nbsp</font>";
		line2 = "<font face=courier size=-2>&nbsp&nbsp&nbsp &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</font>";
	}

	/**
	 * The value is stored as disabledSCREEN, so passing true turns screen output off.
	 */
	public void setConsoleOutput(boolean b) {
		disabledSCREEN = b;
	}

	public void init(ConfigFile ini) {
		// cal is captured once. The non-snippet header time and the month folder use this moment,
		// not the time of each message.
		cal = Calendar.getInstance(TimeZone.getDefault());
		fileName = new SimpleDateFormat("_yyyy_MMM_dd_HH_mm_ss");
		fileName.setTimeZone(TimeZone.getDefault());

		monthPath = new SimpleDateFormat("yyyy/MM-MMM/");
		monthPath.setTimeZone(TimeZone.getDefault());

		spaces = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
		spaces.setTimeZone(TimeZone.getDefault());
		htmlPrefix = ini.getHtmlName();
		textPrefix = ini.getTextName();
		debug = ini.debug();
		// Screen output is on only in debug mode.
		disabledSCREEN = (debug) ? false : true;

		// The text log opens before the HTML log, so HTML setup errors reported through addText
		// can reach the text file.
		initTEXT(ini.getTextPath());

		//To do snippets, temp_log has to be defined.

		htmlPath = ini.getTempHtmlPath();
		if (htmlPath != null) {
			snippets = true;
		} else {
			htmlPath = ini.getHtmlPath();
		}
		initHTML(htmlPath);
		// In snippet mode, the first file opened here is closed holding only the empty header
		// line. Each later message opens its own file.
		if (snippets && outHTML != null) {
			outHTML.close();
		}

	}

	public boolean isDebug() {
		return debug;
	}

	private void initTEXT(String path) {

		disabledTEXT = ((path == null) ? true : false);
		if (disabledTEXT)
			return;

		FileIO.automount(path, true); // mounts the share
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// The name is textPrefix, then the _yyyy_MMM_dd_HH_mm_ss stamp, then .txt. It is joined to
		// path without a separator, so path must already end with one.
		String file = textPrefix + fileName.format(cal.getTime()) + ".txt";
		try {
			outTEXT = new PrintWriter(new FileOutputStream(path + file));
		} catch (Exception io) {
			outSCREEN.print(io.toString());
			// A failed open disables text logging, and the error goes only to the screen.
			disabledTEXT = true;
		}

	}
	private void initHTML(String path) {
		disabledHTML = ((path == null) ? true : false);
		if (disabledHTML) {
			if (debug)
				System.out.println("ArchiveLog:  HTML logs disabled\n");
			return;
		}

		FileIO.automount(path, true); // mounts the share
		String header;
		if (snippets) {
			header = "";
		} else {
			header = "<HTML><HEAD><TITLE>" + htmlPrefix
					+ "</TITLE></HEAD><BODY>"
					+ "<P align=center>This log file started on "
					+ spaces.format(cal.getTime()) + "</P>";
		}
		File f;
		if (snippets) {
			f = new File(path);
		} else {
			String formattedPath = monthPath.format(cal.getTime());
			// Non-snippet logs go under path/yyyy/MM-MMM/, using the moment captured in init.
			f = new File(path + "/" + formattedPath);
		}
		if (!f.exists()) {
			boolean success = f.mkdirs();
			if (!success) {
				// A failure here is only logged, and opening the file below is still attempted.
				addText("Couldn't create html log directory");
			}
		}

		String full_path = f.getAbsolutePath();
		// Snippet names pair the current millis with an ever-rising tally, and a log name takes
		// the current second, so each retry tries a new name.
		do {
			if (snippets) {
				f = new File(full_path + "/" + System.currentTimeMillis() + "."
						+ (tally++) + ".html");
			} else {
				f = new File(full_path + "/" + htmlPrefix
						+ fileName.format(Calendar.getInstance(TimeZone.getDefault()).getTime()) + ".html");
			}
		} while (f.exists());

		try {
			// In snippet mode this replaces the previous writer. The add methods close it after
			// each message.
			outHTML = new PrintWriter(new FileOutputStream(f));
			outHTML.println(header);
			outHTML.flush();
		} catch (Exception io) {
			addText("Can't write to html log file");
			addText(io.toString());
		}

	}

	/**
	 * Reports the first frame from a class whose name contains "vallavik", falling back to the top
	 * frame. A null message yields "null in ...".
	 */
	public static String parseException(Throwable t) {
		// Expects a non-empty stack trace, because stack[0] is read before the loop.
		StackTraceElement[] stack = t.getStackTrace();
		StackTraceElement trace = stack[0];
		for (int i = 0; i < stack.length; i++) {
			if (stack[i].getClassName().indexOf("vallavik") > -1) {
				trace = stack[i];
				break;
			}
		}
		// For example, a message "bad" thrown in a method run of class org.vallavik.X yields "bad
		// in org.vallavik.X.run() at line" followed by that frame's line number.
		String out = t.getMessage() + " in ";
		out += trace.getClassName() + "." + trace.getMethodName() + "()";
		out += " at line " + trace.getLineNumber();
		return out;
	}

	public void print(String s) {
		if (!disabledSCREEN)
			outSCREEN.print(s);
	}

	public void println(String s) {
		if (!disabledSCREEN)
			outSCREEN.println(s);
	}

	/**
	 * The screen and the text file get full traces, while HTML gets the one-line summary through
	 * addError. addError writes its text copy only in debug mode.
	 */
	public void printStackTrace(Throwable t) {
		if (!disabledSCREEN)
			t.printStackTrace(outSCREEN);
		if (!disabledTEXT)
			t.printStackTrace(outTEXT);
		String ex = parseException(t);
		addError(ex);
	}

	public void addText(String msg) {

		// Echoes to the screen whenever debug is set, regardless of disabledSCREEN.
		if (debug) {
			outSCREEN.println("TxtLog:       " + msg);
		}

		if (disabledTEXT)
			return;

		try {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			String now = spaces.format(cal.getTime());
			// The message ends with "\n" and println adds another, so a blank line follows each
			// entry.
			outTEXT.println(now + " - " + msg + "\n");
			outTEXT.flush();
		} catch (Exception io) {
			outSCREEN.print("TXT logbook: " + io.toString());
		}

	}

	public void addMesg(String msg) {

		// The text copy of an HTML message is written only in debug mode.
		if (debug && !disabledTEXT) {
			outTEXT.println("ArchiveLog:      " + msg);
			outTEXT.flush();
		}

		if (disabledHTML)
			return;

		try {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			String now = spaces.format(cal.getTime());

			if (snippets) {
				// In snippet mode each message goes to a new file, which is closed at the end of
				// this method.
				initHTML(htmlPath);
			}
			outHTML.println("<p align=left>" + info + now + " - " + msg
					+ "</p>\n");
			outHTML.flush();

		} catch (Exception io) {
			// HTML write errors fall back to the text log.
			addText("Can't write to html log file");
			addText(io.toString());
		}

		if (snippets && outHTML != null) {
			outHTML.close();
		}
	}

	public void addMesg(String msg1, String msg2) {

		if (debug && !disabledTEXT) {
			outTEXT.println("ArchiveLog:      " + msg1);
			outTEXT.println("              " + msg2);
			outTEXT.flush();
		}

		if (disabledHTML)
			return;

		try {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			String now = spaces.format(cal.getTime());

			if (snippets) {
				initHTML(htmlPath);
			}

			outHTML.println("<p align=left>" + info + now + " - " + msg1
					+ "<br>");
			// line2 is an indent of non-breaking spaces that lines the second message up under the
			// first.
			outHTML.println(line2 + msg2 + "</p>\n");
			outHTML.flush();
		} catch (Exception io) {
			addText("Can't write to html log file");
			addText(io.toString());
		}

		if (snippets && outHTML != null) {
			outHTML.close();
		}

	}

	public void addError(String msg) {

		if (debug && !disabledTEXT) {
			outTEXT.println("ArchiveLog(err): " + msg);
			outTEXT.flush();
		}

		if (disabledHTML)
			return;

		try {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			String now = spaces.format(cal.getTime());

			if (snippets) {
				initHTML(htmlPath);
			}

			// Errors are wrapped in red font, unlike addMesg.
			outHTML.println("<p align=left><font color=red>" + error + now
					+ " - " + msg + "</font></p>\n");
			outHTML.flush();
		} catch (Exception io) {
			addText("Can't write to html log file");
			addText(io.toString());
		}

		if (snippets && outHTML != null) {
			outHTML.close();
		}
	}

	public void addError(String msg1, String msg2) {

		if (debug && !disabledTEXT) {
			outTEXT.println("ArchiveLog(err): " + msg1);
			outTEXT.println("                 " + msg2);
			outTEXT.flush();
		}

		if (disabledHTML)
			return;

		try {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			String now = spaces.format(cal.getTime());

			if (snippets) {
				initHTML(htmlPath);
			}

			outHTML.println("<p align=left><font color=red>" + error + now
					+ " - " + msg1 + "<br>");
			outHTML.println(line2 + msg2 + "</font></p>\n");
			outHTML.flush();
		} catch (Exception io) {
			addText("Can't write to html log file");
			addText(io.toString());
		}

		if (snippets && outHTML != null) {
			outHTML.close();
		}
	}

	/**
	 * Only the HTML file gets its closing tags here; the text writer is left open.
	 */
	public void close() {
		if (disabledHTML)
			return;

		try {
			outHTML.println("</BODY></HTML>");
			outHTML.flush();
			outHTML.close();
		} catch (Exception io) {
			addText("Can't close html file");
			addText(io.getMessage());
		}
	}

}
