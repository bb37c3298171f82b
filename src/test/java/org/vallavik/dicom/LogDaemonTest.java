/*
 * Tests LogDaemon.main with a fake SMTP server that is started once for the class and handed over
 * through system properties. The listener accepts a single connection, answers each command, and
 * collects the message lines into mail, which the tests poll. One test runs the daemon on a
 * background thread with a config from DicomServerTest.config and waits for a log snippet to be
 * merged into an HTML log. The other passes a missing config and expects the failure mail.
 */
package org.vallavik.dicom;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogDaemonTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ServerSocket smtp;
    /**
     * StringBuffer is synchronized; it is written by the listener thread and read by the test
     * thread.
     */
    private static final StringBuffer mail = new StringBuffer();

    /** A local SMTP listener that takes one message into mail. */
    @BeforeClass
    public static void startSmtp() throws Exception {
        smtp = new ServerSocket(0);
        System.setProperty("vallavik.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", "" + smtp.getLocalPort());
        Thread t = new Thread() {
            public void run() {
                // accept is called only once, so only the first mail sent during the class is
                // recorded.
                try (Socket s = smtp.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    // The greeting goes first because an SMTP client waits for the 220 line before
                    // sending its commands.
                    out.print("220 localhost\r\n");
                    out.flush();
                    boolean data = false;
                    for (String line; (line = in.readLine()) != null; ) {
                        if (data) {
                            // A lone dot ends the message body and is acknowledged with 250. Every
                            // earlier body line goes into mail.
                            if (line.equals(".")) {
                                data = false;
                                out.print("250 ok\r\n");
                            } else {
                                mail.append(line).append('\n');
                            }
                        } else if (line.startsWith("DATA")) {
                            data = true;
                            out.print("354 go on\r\n");
                        } else if (line.startsWith("QUIT")) {
                            out.print("221 bye\r\n");
                            out.flush();
                            break;
                        } else {
                            // Every other command, such as HELO, MAIL FROM or RCPT TO, gets a
                            // plain 250 so the client carries on.
                            out.print("250 ok\r\n");
                        }
                        out.flush();
                    }
                } catch (Exception e) {
                    // A failure is written into mail so that it shows up in the assertion message.
                    mail.append(e);
                }
            }
        };
        // As a daemon thread, the listener does not keep the JVM alive if no client ever connects.
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void snippetsAreAppendedToTheDaysLog() throws Exception {
        File root = tmp.getRoot();
        final File ini = DicomServerTest.config(root, 0);
        Files.write(new File(root, "templog/1.html").toPath(), "<p>PE123 / 00003 - Received 3 images</p>\n".getBytes());
        Thread daemon = new Thread() {
            public void run() {
                LogDaemon.main(new String[] {ini.getPath()});
            }
        };
        // Marked daemon so the JVM can exit after the test even if LogDaemon.main is still
        // running.
        daemon.setDaemon(true);
        daemon.start();
        String log = "";
        // Polls up to 50 times at 100 ms, taking the first entry at each of the three folder
        // levels under logs once any exist.
        for (int i = 0; i < 50 && !log.contains("Received 3 images"); i++) {
            Thread.sleep(100);
            File[] years = new File(root, "logs").listFiles();
            if (years != null && years.length > 0) {
                File month = years[0].listFiles()[0];
                File[] logs = month.listFiles();
                if (logs.length > 0)
                    log = new String(Files.readAllBytes(logs[0].toPath()));
            }
        }
        assertTrue(log, log.startsWith("<html><head><title>LOG BOOK</title>"));
        assertTrue(log, log.contains("<p>PE123 / 00003 - Received 3 images</p>"));
        // The snippet file is gone once its content has been taken into the log.
        assertFalse(new File(root, "templog/1.html").exists());
    }

    @Test
    public void aBadConfigIsMailed() throws Exception {
        LogDaemon.main(new String[] {new File(tmp.getRoot(), "missing.ini").getPath()});
        for (int i = 0; i < 50 && mail.indexOf("config file broken") < 0; i++)
            Thread.sleep(100);
        assertTrue(mail.toString(), mail.indexOf("Subject: LogDaemon: config file broken") >= 0);
        assertTrue(mail.toString(), mail.indexOf("To: jdoe@lab.example") >= 0);
    }
}
