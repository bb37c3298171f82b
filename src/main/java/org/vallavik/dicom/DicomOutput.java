/*
 * Routes log messages to up to three sinks: the console, a plain-text file and an HTML log. init
 * reads the settings from ConfigDicom, builds the three date formats and opens the files; until it
 * runs, the text and HTML sinks stay disabled and only console echoes happen. The add methods
 * write timestamped entries, and in debug mode each HTML entry is also copied into the text log
 * with an HtmlLog prefix. When a temporary log path is configured, the HTML side runs in snippet
 * mode: every message opens a new small file, writes to it and closes it, instead of appending to
 * one long-lived file.
 */
package org.vallavik.dicom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.vallavik.archive.ArchiveLog;
import org.vallavik.util.FileIO;

public class DicomOutput {
    /**
     * Writer for the HTML log; in snippet mode it is replaced for each message and closed after
     * each write, and it stays null if opening never succeeded.
     */
    private PrintWriter outHTML;
    private PrintWriter outTEXT;
    private PrintStream outSCREEN = System.out;

    private SimpleDateFormat fileName;
    private SimpleDateFormat tokenable;
    private SimpleDateFormat spaces;
    /**
     * HTML prefixes: info labels ordinary messages, error labels errors, and line2 is the
     * non-breaking-space padding placed before the second line of two-line entries.
     */
    private String  info;
    private String  error;
    private String  line2;
    private boolean disabledHTML = true;
    private boolean disabledTEXT = true;
    private boolean disabledSCREEN = false;
    /**
     * Defaults to true, so addText echoes to the console even before init runs; init replaces it
     * with the configured value.
     */
    private boolean debug = true;

    /**
     * True when a temporary log path is configured; it selects the per-message HTML file mode.
     */
    private boolean snippets  = false;
    private String  htmlPath  = null;
    /**
     * Sequence number put after the millisecond time in snippet file names, so two files made in
     * the same millisecond still get different names; it starts at 1 and grows by one per file.
     */
    private long tally = 1;

    public DicomOutput() {
        info = "<font face=courier size=-2>&nbsp&nbsp&nbsp Info:&nbsp&nbsp&nbsp</font>";
        error = "<font face=courier size=-2>*** Error:&nbsp&nbsp</font>";
        line2 = "<font face=courier size=-2>&nbsp&nbsp&nbsp &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</font>";
    }

    public void init(ConfigDicom ini) {
        // The three formats serve different ends: fileName for the text log file name, tokenable
        // for splitting into fields, and spaces for timestamps inside entries; all use the default
        // time zone.
        fileName = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss");
        fileName.setTimeZone(TimeZone.getDefault());

        // The extra MM field gives a numeric month beside the MMM name, so the HTML directory name
        // can begin with the month number.
        tokenable = new SimpleDateFormat("yyyy-MM-MMM-dd-HH-mm-ss-SSS");
        tokenable.setTimeZone(TimeZone.getDefault());

        spaces = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
        spaces.setTimeZone(TimeZone.getDefault());

        debug = ini.debug();
        // Console output from print, println and printStackTrace is on only in debug mode.
        disabledSCREEN = !debug;

        String path = ini.txtlog_path();
        initTEXT(path);

        // A non-null temporary path switches on snippet mode and takes priority over log_path;
        // only when it is null is log_path used, and a null log_path disables HTML logging.
        htmlPath = ini.tempLogPath();
        if (htmlPath != null)
            snippets = true;

        else
            htmlPath = ini.log_path();

        // In snippet mode this first call already creates a file holding just an empty header
        // line, which is closed at once; later messages each open their own file.
        initHTML(htmlPath);
        // outHTML is null here if the file could not be opened.
        if (snippets && outHTML != null)
            outHTML.close();
    }

    public boolean isDebug() {
        return debug;
    }

    private void initTEXT(String path) {
        // A null txtlog_path disables the text log for the whole run.
        disabledTEXT = (path==null);
        if (disabledTEXT)
            return;

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        String today = fileName.format(cal.getTime());

        String file = "Dicom_log_" + today + ".txt";
        // FileIO.automount is tried only when the directory is missing, before the mkdirs attempt.
        if (!new File(path).exists())
            FileIO.automount(path, true);

        try {

            File f = new File(path);
            if (!f.exists()) {
                // A mkdirs failure is only reported; the open below is still attempted and, if the
                // directory is absent, fails into the catch.
                boolean ok = f.mkdirs();
                if (!ok) {
                    outSCREEN.print("Unable to create parent directories - " + path);
                }
            }

            // The path and file name are joined with no separator, so txtlog_path must end with a
            // slash. If opening fails, the text log is disabled.
            outTEXT = new PrintWriter(new FileOutputStream(path + file));
        } catch (Exception io) {
            outSCREEN.print(io.toString());
            disabledTEXT = true;
        }
    }

    private void initHTML(String path) {
        // A null path disables HTML logging; every add method then returns after its optional
        // text-log copy.
        disabledHTML = (path==null);
        if (disabledHTML) {
            if (debug)
                System.out.println("DicomOutput:  HTML logs disabled\n");

            return;
        }

        String file;
        File   f;
        String header;

        if (snippets) {
            // Snippet names are the current millisecond time followed by the tally, so a tally of
            // 3 gives a name ending in .3.html; these files sit directly in path and get an empty
            // header.
            file = System.currentTimeMillis() + "." + (tally++) + ".html";
            f = new File(path);
            header = "";
        } else {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            String today = tokenable.format(cal.getTime());

            Vector<String> vector = new Vector<String>();
            // Splitting on dashes gives eight tokens in pattern order; the eighth, the
            // milliseconds, is never read.
            StringTokenizer tk = new StringTokenizer(today, "-");
            while (tk.hasMoreTokens())
                vector.addElement(tk.nextToken());

            String year   = vector.elementAt(0);        // yyyy
            String mon    = vector.elementAt(1);        // MM
            String month  = vector.elementAt(2);        // MMM
            String day    = vector.elementAt(3);        // dd
            String hour   = vector.elementAt(4);        // HH
            String minute = vector.elementAt(5);        // mm
            String second = vector.elementAt(6);        // ss
            String time = hour + ":" + minute + ":" + second;
            vector.removeAllElements();

            // The file name has minute resolution, so a second init within the same minute opens
            // the same name, and FileOutputStream truncates the existing file.
            file   = "MRI_log_" + year + "_" + month + "_" + day + "_" + hour + "_" + minute + ".html";
            // Logs are grouped per year and month: month number 03 with name Mar gives the
            // directory path/year/03Mar, and the month name follows the default locale.
            f = new File(path + "/" + year + "/" + mon+month);

            header = "<HTML><HEAD><TITLE>LOG BOOK</TITLE></HEAD><BODY>" +
                     "<P align=center>This log file started on " + year + " " + month + " " + day + " " + time + "</P>";
        }

        String full_path = f.getAbsolutePath();
        // A directory that cannot be created is only noted in the text log; the open below then
        // fails and is handled by the catch.
        if (!f.exists()) {
            FileIO.automount(full_path, true);
            boolean success = f.mkdirs();
            if (!success)
                addText("Couldn't create html log directory");
        }

        if (debug)
            System.out.println("DicomOutput:  creating " + full_path + "/" + file);
        try {
            // On failure outHTML keeps its previous value; if that is null, the later println in
            // an add method throws and its catch reports through addText.
            outHTML = new PrintWriter(new FileOutputStream(full_path + "/" + file));
            outHTML.println(header);                             // add header to html file
            outHTML.flush();
        } catch (Exception io) {
            addText("Can't write to html log file");
            addText(io.toString());
        }
    }

    public void print( String s ) {
        // Console only; unlike println, print does not flush.
        if (!disabledSCREEN)
            outSCREEN.print(s);
    }

    public void println( String s ) {
        if (!disabledSCREEN) {
            outSCREEN.println(s);
            outSCREEN.flush();
        }
    }

    public void printStackTrace( Throwable t ) {
        // The trace goes to the console and the text log when each is on, and the string from
        // ArchiveLog.parseException is always passed to addError.
        if (!disabledSCREEN)
            t.printStackTrace(outSCREEN);

        if (!disabledTEXT)
            t.printStackTrace(outTEXT);

        String ex = ArchiveLog.parseException(t);
        addError(ex);
    }

/*
        ---------------------------------------
        Write the input string into text log
        with a time label
        ---------------------------------------
*/

    public void addText(String msg) {
        // The console echo depends only on debug, not on disabledSCREEN, though init keeps the two
        // in step.
        if (debug)
            outSCREEN.println("TxtLog:       " + msg);

        if (disabledTEXT)
            return;

        try {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            String now = spaces.format(cal.getTime());

            // The extra newline leaves a blank line after each entry, and the flush makes every
            // entry reach the file at once.
            outTEXT.println(now + " - " + msg + "\n");
            outTEXT.flush();

        } catch (Exception io) {
            outSCREEN.print("TXT logbook: " + io.toString());
        }
    }


    /*
        ---------------------------------------
        Write the input string into HTML log
        Method is called by other methods when
        a one or two line message needs to be
        seen in the log.  Messages added with
        the first call are followed by a blank
        line.
        ---------------------------------------
    */
    public void addMesg(String msg) {
        // In debug mode the message is mirrored into the text log, even when the HTML log is
        // disabled.
        if (debug && !disabledTEXT) {
            outTEXT.println("HtmlLog:      " + msg);
            outTEXT.flush();
        }

        if (disabledHTML)
            return;

        try {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            String now = spaces.format(cal.getTime());

            // In snippet mode initHTML opens a fresh file here, so each message ends up in its own
            // file.
            if (snippets)
                initHTML(htmlPath);

            if (debug)
                System.out.println("DicomOutput:  " + msg);

            // If outHTML is null this throws, and the catch reports the failure through addText.
            outHTML.println("<p align=left>" + info + now + " - " + msg + "</p>\n");
            outHTML.flush();

        } catch (Exception io) {
            addText("Can't write to html log file");
            addText(io.toString());
        }

        // Closing after every write in snippet mode means no HTML writer is held open between
        // messages.
        if (snippets && outHTML != null)
            outHTML.close();
    }


    /*
        ---------------------------------------
        Write the input string into HTML log
        Method is called by other methods when
        a one or two line message needs to be
        seen in the log.  Messages with two
        lines are followed by a blank line.
        ---------------------------------------
    */
    public void addMesg(String msg1, String msg2) {
        if (debug && !disabledTEXT) {
            outTEXT.println("HtmlLog:      " + msg1);
            // The 14 spaces match the width of the HtmlLog: prefix, so the second line sits under
            // the first message.
            outTEXT.println("              " + msg2);
            outTEXT.flush();
        }

        if (disabledHTML)
            return;

        try {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            String now = spaces.format(cal.getTime());

            if (snippets)
                initHTML(htmlPath);

            // The first line ends with br and the second starts with the line2 padding, so both
            // lines share one paragraph.
            outHTML.println("<p align=left>" + info + now + " - " + msg1 + "<br>");
            outHTML.println(line2 + msg2 + "</p>\n");
            outHTML.flush();

        } catch (Exception io) {
            addText("Can't write to html log file");
            addText(io.toString());
        }

        if (snippets && outHTML != null)
            outHTML.close();
    }


    /*
        ---------------------------------------
        Write the input string into HTML  log
        Method is called by other methods when
        an error is encountered.
        ---------------------------------------
    */
    public void addError(String msg) {
        if (debug && !disabledTEXT) {
            // Errors carry their own HtmlLog(err) prefix in the text copy.
            outTEXT.println("HtmlLog(err): " + msg);
            outTEXT.flush();
        }

        if (disabledHTML)
            return;

        try {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            String now = spaces.format(cal.getTime());

            if (snippets)
                initHTML(htmlPath);

            // The red font tag wraps the error label, time and message.
            outHTML.println("<p align=left><font color=red>" + error + now + " - " + msg + "</font></p>\n");
            outHTML.flush();

        } catch (Exception io) {
            addText("Can't write to html log file");
            addText(io.toString());
        }

        if (snippets && outHTML != null)
            outHTML.close();
    }


    /*
        ---------------------------------------
        Write the input string into HTML log
        Method is called by other methods when
        an error is encountered.
        ---------------------------------------
    */
    public void addError(String msg1, String msg2) {
        if (debug && !disabledTEXT) {
            outTEXT.println("HtmlLog(err): " + msg1);
            // The 14 spaces match the width of the HtmlLog(err): prefix.
            outTEXT.println("              " + msg2);
            outTEXT.flush();
        }

        if (disabledHTML)
            return;

        try {
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            String now = spaces.format(cal.getTime());

            if (snippets)
                initHTML(htmlPath);

            outHTML.println("<p align=left><font color=red>" + error + now + " - " + msg1 + "<br>");
            outHTML.println(line2 + msg2 + "</font></p>\n");
            outHTML.flush();

        } catch (Exception io) {
            addText("Can't write to html log file");
            addText(io.toString());
        }

        // As in the other add methods, the snippet file is closed once the entry is written.
        if (snippets && outHTML != null)
            outHTML.close();
    }
}
