package org.vallavik.paperio;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.vallavik.paper2.Paper;

/**
 * Checks a paper against the database's size limits before it is loaded: the citation's texts
 * and the experiments' name, context and paradigm class hold at most 4000 bytes each (VARCHAR2);
 * the prose description, stored in two halves when it is longer than 4000 characters, at most
 * twice that.
 */
public class BMapCheckPaperSize {
	static final int VARCHAR_LIMIT = 4000;

	/**
	 * Only ever set to true, never reset.
	 */
	public boolean sizeViolation = false;
	private final ArrayList<String> report = new ArrayList<String>();

	public BMapCheckPaperSize(Paper paper) {
		check("title", paper.title, VARCHAR_LIMIT);
		check("journal", paper.journal, VARCHAR_LIMIT);
		check("volume", paper.volume, VARCHAR_LIMIT);
		check("page from", paper.page_from, VARCHAR_LIMIT);
		check("page to", paper.page_to, VARCHAR_LIMIT);
		check("city", paper.City, VARCHAR_LIMIT);
		check("country", paper.Country, VARCHAR_LIMIT);
		check("medline number", paper.Medline_number, VARCHAR_LIMIT);
		check("institution", paper.Lab, VARCHAR_LIMIT);
		check("author", paper.authors, VARCHAR_LIMIT);
		check("keyword", paper.keywords, VARCHAR_LIMIT);
		// Two halves of 4000 give 8000 bytes.
		check("prose description", paper.Prose_description, 2 * VARCHAR_LIMIT);
		// Experiments must be non-null. Each one is checked under the same labels, so the report
		// does not say which experiment failed.
		for (int i = 0; paper.experiments != null && i < paper.experiments.length; i++) {
			check("experiment name", paper.experiments[i].Name, VARCHAR_LIMIT);
			check("context", paper.experiments[i].Contexts, VARCHAR_LIMIT);
			check("paradigm class", paper.experiments[i].experiment_class, VARCHAR_LIMIT);
		}
	}

	private void check(String what, String[] values, int limit) {
		for (int i = 0; values != null && i < values.length; i++) check(what, values[i], limit);
	}

	private void check(String what, String value, int limit) {
		// Counts UTF-8 bytes, not characters: 2001 characters of two bytes each make 4002 bytes
		// and fail. Null counts as empty.
		int size = value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length;
		if (size > limit) {
			sizeViolation = true;
			report.add(what + ": " + size + " bytes, limit " + limit);
		}
	}

	/** Prints each violation found, or that the paper fits. */
	public void dumpReport() {
		// Writes to standard error.
		if (report.isEmpty()) System.err.println("Paper size check: within the database limits");
		for (String r : report) System.err.println("Paper size check: " + r);
	}
}
