package org.vallavik.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Coordinates grouped by experiment, read from and written to the foci text format:
 * <pre>
 * // Reference=MNI
 * // Author, Year: experiment name
 * // Subjects=12
 * -38	22	4
 * 40	-56	-18
 *
 * // next experiment ...
 * </pre>
 * Experiments are separated by blank lines (a comment after coordinates also starts one).
 * Comment lines start with //; the Subjects= and Reference= comments are read as data, the
 * others are kept as the experiment's comment. Coordinate lines hold x y z separated by
 * spaces, tabs or commas.
 */
public class FociList {
	/**
	 * These three lists run in parallel: index g of each belongs to experiment g. A null comment
	 * means none.
	 */
	private ArrayList<String> comments = new ArrayList<String>();
	private ArrayList<Integer> subjects = new ArrayList<Integer>();
	private ArrayList<ArrayList<Foci>> groups = new ArrayList<ArrayList<Foci>>();
	private String reference = null;
	private String readErrors = null;

	public void setReferenceRenvarel() {
		reference = "Renvarel";
		}

	public void setReferenceMNI() {
		reference = "MNI";
		}

	/**
	 * The three arrays must be the same length. The Foci objects are put in the lists as they are,
	 * so they are shared with the caller.
	 */
	public void initData(String[] comments, int[] subjects, Foci[][] groups) {
		this.comments.clear();
		this.subjects.clear();
		this.groups.clear();
		for ( int g=0; g < groups.length; g++ ) {
			ArrayList<Foci> list = new ArrayList<Foci>();
			for ( Foci f : groups[g] ) list.add(f);
			this.groups.add(list);
			this.comments.add(comments[g]);
			this.subjects.add(subjects[g]);
			}
		}

	/** Makes one group of n empty places, filled with setFoci. */
	public void setSize(int n) {
		// The places hold null until setFoci fills them; write skips null foci.
		initData(new String[] { null }, new int[] { 0 }, new Foci[][] { new Foci[n] });
		}

	/** Number of experiments. */
	public int getCount() {
		return groups.size();
		}

	public int getCount(int g) {
		return groups.get(g).size();
		}

	/** Number of foci in all experiments. */
	public int size() {
		int n = 0;
		for ( ArrayList<Foci> g : groups ) n += g.size();
		return n;
		}

	public int getSize() {
		return size();
		}

	public Foci get(int i) {
		return getFoci(i);
		}

	/** The i-th focus counting through all experiments in order. */
	public Foci getFoci(int i) {
		for ( ArrayList<Foci> g : groups ) {
			if ( i < g.size() ) return g.get(i);
			i -= g.size();
			}
		throw new IndexOutOfBoundsException("focus " + i + " past the end");
		}

	public void setFoci(int i, Foci f) {
		for ( ArrayList<Foci> g : groups ) {
			if ( i < g.size() ) {
				g.set(i, f);
				return;
				}
			i -= g.size();
			}
		throw new IndexOutOfBoundsException("focus " + i + " past the end");
		}

	public Foci getFoci(int g, int i) {
		return groups.get(g).get(i);
		}

	public void setFoci(int g, int i, Foci f) {
		groups.get(g).set(i, f);
		}

	/**
	 * A new array each call; changing it leaves the list as it was, though the Foci in it are
	 * shared.
	 */
	public Foci[] getFociGroup(int g) {
		return groups.get(g).toArray(new Foci[0]);
		}

	public String getComment(int g) {
		return comments.get(g);
		}

	public int getSubjectsByExperiment(int g) {
		return subjects.get(g);
		}

	/** True when every experiment has a subject count. */
	public boolean hasAllSubjectData() {
		for ( int s : subjects ) {
			// An experiment read without a Subjects= line has 0, which makes this false.
			if ( s <= 0 ) return false;
			}
		return true;
		}

	/** Counts the foci whose coordinates also occur in an earlier experiment; print lists them. */
	public int getDuplicateCount(boolean print) {
		int count = 0;
		for ( int g=1; g < groups.size(); g++ ) {
			for ( Foci f : groups.get(g) ) {
				boolean found = false;
				for ( int h=0; h < g && !found; h++ ) {
					for ( Foci o : groups.get(h) ) {
						if ( o.x == f.x && o.y == f.y && o.z == f.z ) {
							found = true;
							break;
							}
						}
					}
				if ( found ) {
					count++;
					if ( print ) System.out.println("duplicate focus " + f + " in experiment " + (g+1));
					}
				}
			}
		return count;
		}

	/** All foci in one experiment, with the comments joined and the subjects summed. */
	public FociList getListAsSingleGroup() {
		// Comments are joined as they are; each comment line taken by read already ends with a
		// newline.
		String comment = "";
		int sum = 0;
		ArrayList<Foci> all = new ArrayList<Foci>();
		for ( int g=0; g < groups.size(); g++ ) {
			if ( comments.get(g) != null ) comment += comments.get(g);
			sum += subjects.get(g);
			all.addAll(groups.get(g));
			}
		FociList single = new FociList();
		single.initData(new String[] { comment.isEmpty() ? null : comment }, new int[] { sum },
			new Foci[][] { all.toArray(new Foci[0]) });
		// The reference is carried over so that writing the single group keeps it.
		single.reference = reference;
		return single;
		}

	/** The lines that could not be read, one per line, or null if all were read. */
	public String getReadErrors() {
		return readErrors;
		}

	public void read(File file) {
		// All experiments are replaced, but reference is left as it was when the file has no
		// Reference= line.
		comments.clear();
		subjects.clear();
		groups.clear();
		readErrors = null;
		StringBuilder errors = new StringBuilder();
		String comment = "";
		int subjectCount = 0;
		ArrayList<Foci> group = new ArrayList<Foci>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			int lineNumber = 0;
			while ( (line = in.readLine()) != null ) {
				lineNumber++;
				String trimmed = line.trim();
				// A blank line closes the current experiment; further blank lines in a row make no
				// empty experiments.
				if ( trimmed.isEmpty() ) {
					if ( !group.isEmpty() ) {
						addGroup(comment, subjectCount, group);
						comment = "";
						subjectCount = 0;
						group = new ArrayList<Foci>();
						}
					continue;
					}
				if ( trimmed.startsWith("//") ) {
					// A comment after coordinates closes that experiment, so comment lines always
					// belong to the experiment that follows them.
					if ( !group.isEmpty() ) {
						addGroup(comment, subjectCount, group);
						comment = "";
						subjectCount = 0;
						group = new ArrayList<Foci>();
						}
					String text = trimmed.substring(2).trim();
					// Spaces are removed only for the test, so "Subjects = 12" matches too; the
					// value is taken after the first '=' of the text itself.
					String lower = text.toLowerCase(Locale.US).replace(" ", "");
					if ( lower.startsWith("subjects=") ) {
						try {
							subjectCount = Integer.parseInt(text.substring(text.indexOf('=') + 1).trim());
						} catch (NumberFormatException e) {
							errors.append(lineNumber + ": " + line + "\n");
							}
						}
					else if ( lower.startsWith("reference=") ) {
						reference = text.substring(text.indexOf('=') + 1).trim();
						}
					else {
						// Kept with its "//", which write leaves as it is.
						comment += trimmed + "\n";
						}
					continue;
					}
				// The line is trimmed first, so there is no empty first part; columns after the
				// third are ignored.
				String[] parts = trimmed.split("[\\s,]+");
				try {
					// Fewer than three values is reported like a number that does not parse.
					if ( parts.length < 3 ) throw new NumberFormatException();
					group.add(new Foci(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2])));
				} catch (NumberFormatException e) {
					errors.append(lineNumber + ": " + line + "\n");
					}
				}
			in.close();
		} catch (Exception e) {
			// A failure to open or read ends the read; the experiments gathered up to then are
			// kept.
			errors.append(file + ": " + e.getMessage() + "\n");
			}
		// The last experiment has no blank line after it to close it.
		if ( !group.isEmpty() ) addGroup(comment, subjectCount, group);
		if ( errors.length() > 0 ) readErrors = errors.toString();
		}

	private void addGroup(String comment, int subjectCount, ArrayList<Foci> group) {
		comments.add(comment.isEmpty() ? null : comment);
		subjects.add(subjectCount);
		groups.add(group);
		}

	public void write(PrintWriter out) {
		// Written once, before the first experiment.
		if ( reference != null ) out.println("// Reference=" + reference);
		for ( int g=0; g < groups.size(); g++ ) {
			String comment = comments.get(g);
			if ( comment != null ) {
				for ( String line : comment.split("\r?\n") ) {
					if ( line.trim().isEmpty() ) continue;
					// Lines already starting with // are written as they are, others get "// ", so
					// read takes them as comments again.
					out.println(line.trim().startsWith("//") ? line : "// " + line);
					}
				}
			// A count of 0 or less is not written, and reading the file back gives 0 again.
			if ( subjects.get(g) > 0 ) out.println("// Subjects=" + subjects.get(g));
			for ( Foci f : groups.get(g) ) {
				if ( f != null ) out.println(f.getString("\t"));
				}
			// This blank line is what read uses to separate experiments.
			out.println();
			}
		out.flush();
		}

	public void write(File file) {
		try {
			// PrintWriter(File) creates the file or empties an existing one. Failures are printed,
			// not thrown.
			PrintWriter out = new PrintWriter(file);
			write(out);
			out.close();
		} catch (Exception e) {
			System.err.println("FociList.write: unable to write " + file + ": " + e.getMessage());
			}
		}
	}
