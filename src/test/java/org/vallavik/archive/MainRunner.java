package org.vallavik.archive;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test support: starts a tool's main in its own JVM with the given working directory and typed
 * input, as a user would, because the tools write into (and read from) the working directory.
 */
public class MainRunner {

	/** props are "name=value" system properties; returns stdout and stderr together. */
	public static String run(File dir, String input, String[] props, Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// Uses the same java and class path as the tests, so the tool and its libraries are found.
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		for (String p : props)
			cmd.add("-D" + p);
		cmd.add(main.getName());
		cmd.addAll(Arrays.asList(args));
		File log = File.createTempFile("run", ".txt");
		// Output goes to a file, not a pipe. A pipe nobody drains can fill and stall the tool.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		OutputStream in = p.getOutputStream();
		in.write(input.getBytes());
		// Closing stdin tells the tool the typed input has ended.
		in.close();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		// The output is read before the assertion, so a hung tool's output appears in the message.
		String text = new String(Files.readAllBytes(log.toPath()));
		log.delete();
		assertTrue("tool did not end: " + text, ended);
		return text;
	}
}
