/*
 * Runs AnalyzeComponent on a tab-separated dump named by a system property, with columns 2 and 3
 * as arguments. It checks that each row gets a Combined column built from those two columns.
 */
package org.vallavik.other;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.vallavik.archive.MainRunner;

public class AnalyzeComponentTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void combinedColumnsArePrinted() throws Exception
	{
		File dir = tmp.getRoot();
		CooccurenceTest.write(new File(dir, "dump.txt"), "Paper\tExp\tDomain\tParadigm\n"
			+ "5001\t1\t\"Cognition, Action\"\tStroop\n"
			+ "5002\t4\tEmotion\t\"n-back, Go/No-Go\"\n");
		String out = MainRunner.run(dir, "", new String[] {"vallavik.analyze.dump=dump.txt"}, AnalyzeComponent.class, "2", "3");
		// Each cell is split at commas, quoted cells included, and the parts are sorted uppercase
		// first ("Go/No-Go" before "n-back"). The columns are joined by ";". The progress line is
		// removed before comparing.
		assertEquals("Paper\tExp\tDomain\tParadigm\tCombined\n"
			+ "5001\t1\t\"Cognition, Action\"\tStroop\tAction,Cognition;Stroop\n"
			+ "5002\t4\tEmotion\t\"n-back, Go/No-Go\"\tEmotion;Go/No-Go,n-back\n",
			out.replace("Combining columns: Domain Paradigm \n", ""));
	}
}
