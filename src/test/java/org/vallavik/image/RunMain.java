package org.vallavik.image;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test support: runs a program's main in its own JVM with dir as working directory. */
public class RunMain
{
	/** The program's output (stdout and stderr); it must exit with 0. */
	public static String run(File dir, Class<?> main, String... args) throws Exception
	{
		return run(dir, new String[0], main, args);
	}

	/** As run, with JVM options such as -Dname=value. */
	public static String run(File dir, String[] jvmOptions, Class<?> main, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(Arrays.asList(jvmOptions));
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("out", ".log", dir);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		assertEquals(0, p.waitFor());
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		out.delete();
		return text;
	}
}
