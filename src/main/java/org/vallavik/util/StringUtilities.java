/*
 * Static helpers that shorten file paths against a base directory, format and parse numbers, pull
 * numeric tokens and runs of three numbers out of text lines, read and write whole files line by
 * line, and encode or decode non-ASCII characters. The encoders and decoders come in pairs built
 * on the two prefix constants: convertToXML and convertFromXML use backslash-u escapes, while
 * convertToHTML and convertFromHTML use decimal numeric references. scanLines passes each line
 * from readLines to scan, and parseFoci uses findFociStart or checkFociStart to locate its triple.
 * No state is kept between calls.
 */
package org.vallavik.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * StringUtilities.java
 * <br><BR>
 * A class to provide auxiliary methods for string manipulation.
 * Some of these methods may apply to numbers, but usually as
 * a String.
 */

public class StringUtilities
{
	/**
	 * Prefix written by getCharacterReference and searched for by fromCharacterReference and
	 * convertFromXML.
	 */
	public static final String htmlCharReference = "&#";
	/**
	 * Prefix written by getExplicitUnicode and searched for by fromEscapedUnicode.
	 */
	public static final String escapedUnicode = "\\u";

/**
 * Gives f relative to the home directory with a "~/" prefix; an absolute fallback from the
 * two-argument version, starting with "/", is returned unchanged. Example: home /home/a and file
 * /home/a/b/c.txt give "./b/c.txt" from the helper, then "~/b/c.txt".
 */
public static String relativePath (File f) {
	File pwd = new File(System.getProperty("user.home"));
	String relative = relativePath(pwd, f);
	if ( relative.startsWith("/") ) { return relative; }
	else if ( relative.startsWith("./") ) { relative = relative.substring(2); }
	return "~/" + relative;
	}

/**
 * Drops the leading names both paths share, writes one "../" for the first differing base name and
 * one for each base name after it, then appends the rest of f's path. Output always uses "/"
 * whatever the platform separator. A result longer than f's absolute path is replaced by that
 * absolute path. Example: base /home/a and f /home/b/x give "../b/x".
 */
public static String relativePath (File current, File f) {
	String sep = System.getProperty("file.separator");
	String base = current.getAbsolutePath();
	String path = f.getAbsolutePath();

	StringTokenizer baseTokens = new StringTokenizer(base, sep);
	StringTokenizer pathTokens = new StringTokenizer(path, sep);

	String relative = "";
	int i = 0;
	// i stays 0 and countTokens counts only unread tokens, so this loops while both tokenizers
	// still have tokens, reading one from each per pass.
	while ( i < baseTokens.countTokens() && i < pathTokens.countTokens() ) {
		String x = baseTokens.nextToken();
		String y = pathTokens.nextToken();
		if ( ! x.equals(y) ) {
			relative = "../" + y;
			break;
			}
		}

	// No token is read here, so the bound stays fixed and one "../" is added per unread base name.
	for (int k=0; k < baseTokens.countTokens(); k++) {
		relative = "../" + relative;
		}

	// With nothing written yet and two or more names left, "./" marks the path as relative; a
	// single remaining name such as "x.txt" is returned bare.
	if ( relative.length() == 0 && pathTokens.countTokens() > 1 ) {
		relative = "./";
		}

	int tokenIndex = 0;
	while ( tokenIndex < pathTokens.countTokens() ) {
		if ( relative.length() > 0 && ! relative.endsWith("/") ) {
			relative += "/";
			}
		relative += pathTokens.nextToken();
		}

	if ( f.isDirectory() ) {
		relative += "/";
		}

	String absolute = f.getAbsolutePath();
	if ( absolute.length() < relative.length() ) {
		relative = absolute;
		}

	return relative;
	}


/**
 * Inverse of toExpString: "5e3" gives 5 * 1000 = 5000. Text that is not an integer and has no
 * lowercase "e" gives -1; a mantissa or exponent that is not an integer throws
 * NumberFormatException from the later parses.
 */
public static int fromExpString (String exp) {
	try { int result = Integer.parseInt(exp);
		return result;
		}
	catch (NumberFormatException e) { }
	int index = exp.indexOf("e");
	if ( index == -1 ) { return -1; }
	String m = exp.substring(0,index);
	String e = exp.substring(index+1, exp.length());
	int mult = Integer.parseInt(m);
	int exponent = Integer.parseInt(e);
	// A negative exponent makes the cast factor 0, so "5e-1" gives 0.
	int result = mult * (int) Math.pow(10, exponent);
	return result;
	}


/**
 * Moves every trailing zero into an exponent, but only when there are at least two: 5000 gives
 * "5e3" and 100 gives "1e2", while 50 and 0 stay as they are.
 */
public static String toExpString (int i) {
	String trial = "" + i;
	if ( trial.endsWith("00") ) {
		int exp = 0;
		while ( trial.endsWith("0") ) {
			trial = trial.substring(0, trial.length() - 1);
			exp++;
			}
		if ( exp > 0 ) { trial = trial + "e" + exp; }
		}
	return trial;
	}



/**
 * Left-pads with spaces to width i: ("ab", 5) gives "   ab". Longer strings come back unchanged.
 */
public static String rightAlign (String s, int i) {
	int l = s.length();
	if ( l > i ) { return s; }
	for (int j=0; j < i - l; j++) { s = " " + s; }
	return s;
	}


public static String round(double d, int decimal) {
	return round(d, decimal, false, false);
	}

/**
 * Scales d by 10^decimal, rounds it to a long, then puts the decimal point back by position.
 * Example: 3.14159 to 2 places gives r1 = 314 and magnitude 3 - 2 = 1, so "3.14". leading adds "0"
 * in front of a bare ".5", and trailing keeps zeros such as "3.10". The overflow checks only print
 * warnings.
 */
public static String round(double d, int decimal, boolean leading, boolean trailing) {
	if ( d == 0 ) { return "0"; }
	if ( Double.isNaN(d) || Double.isInfinite(d) ) { return "" + d; }
	// A decimal of -1 returns the plain string form without a message; any other negative count
	// prints a warning first.
	if ( decimal < 0 ) {
		if ( decimal != -1 ) { System.err.println("StringUtilities.round: unable to round " + d + " to " + decimal + " decimal places"); }
		return "" + d;
		}
	long overflow = Long.MAX_VALUE / 10;
	long multiplier = 1;
	for (int i=0; i < decimal; i++) {
		if ( multiplier >= overflow || multiplier < 0 ) { System.err.println("StringUtilities.round: potential overflow " + Long.MAX_VALUE + " ?> 10^" + decimal); }
		multiplier *= 10;
		}
	if ( d > 1 ) {
		overflow = (long) Math.floor( (Long.MAX_VALUE / d) );
		if ( multiplier >= overflow || multiplier < 0 ) { System.err.println("StringUtilities.round: potential overflow " + Long.MAX_VALUE + " ?> 10^" + decimal + " * " + d); }
		}
	// The sign is removed so that it does not count as a digit in magnitude, and it is added back
	// as a prefix below.
	long r1 = Math.round(d * multiplier);
	boolean negative = r1 < 0;
	if ( negative ) { r1 *= -1; }
	String intS = r1 + "";
	int f = intS.length();
	int magnitude = f - decimal;
	try { String result = "";
		if ( negative ) { result = "-"; }
		// When there are fewer digits than places, zeros are padded after "0.". Example: 0.05 to 3
		// places gives r1 = 50 and magnitude -1, so "0.050", which becomes "0.05" once the
		// trailing zeros are stripped.
		if ( magnitude < 0 ) {
			result += "0.";
			for (; magnitude < 0; magnitude++) {
				result += "0";
				}
			result += intS;
			}
		else {
			result += intS.substring(0, magnitude) + "."
				+ intS.substring(magnitude);
			}
		// A leading "." occurs only when magnitude is exactly 0; for negatives the result starts
		// with "-", so -0.5 gives "-.5" whatever the value of leading.
		if ( result.startsWith(".") && leading ) {
			result = "0" + result;
			}
		// Stripping stops at the decimal point, so whole-number zeros survive: 120.0 to 1 place
		// gives "120.0", then "120.", then "120".
		while ( result.endsWith("0") && ! trailing ) {
			result = result.substring(0, result.length() - 1);
			}
		if ( result.endsWith(".") ) {
			result = result.substring(0, result.length() - 1);
			}
		// A value that rounds to zero can lose everything: 0.001 to 1 place gives ".0", then ".",
		// then "", which is returned as "0".
		if ( result.equals("") ) { result = "0"; }
		return result;
		}
	catch (Exception e) {
		System.err.println("StringUtilities.round: unable to round " + d + " to " + decimal + " decimal places");
		e.printStackTrace();
		}
	return "" + d;
	}

/**
 * Collects each maximal run of digits, '.', '-' and 'E' that Double.parseDouble accepts, in order;
 * a lowercase 'e' ends a run. Example: "x=1.5E3, y=-2" gives "1.5E3" and "-2", while a run such as
 * "--" is dropped.
 */
public static String[] scan (String line) {
	ArrayList<String> list = new ArrayList<String>();
	char c;
	int last = -1;
	int length = line.length();
	for (int i=0; i < length; i++) {
		c = line.charAt(i);
		if ( Character.isDigit(c) || c == '.' || c == '-' || c == 'E' ) {
			if ( last < 0 ) { last = i; }
			}
		else if ( last >= 0 ) {
			String sub = line.substring(last,i);
			last = -1;
			try { double d = Double.parseDouble(sub);
				}
			catch (Throwable t) { continue; }
			list.add(sub);
			}
		}
	// A run that reaches the end of the line has no closing character, so it is checked here.
	if ( last > -1 ) {
		String sub = line.substring(last, length);
		try { double d = Double.parseDouble(sub);
			list.add(sub);
			}
		catch (Throwable t) { }
		}
	String[] s = new String[list.size()];
	for (int i=0; i < list.size(); i++) {
		s[i] = list.get(i);
		}
	return s;
	}


/**
  True if the string looks like an identification number:
  at least 8 digits, no letters and no slashes.
  **/
public static boolean isSSN (String ssn) {
	if ( ssn == null ) { return false; }
	// This length counts every character, but the digit count decides the result; punctuation
	// other than '/' is allowed, so "123-45-678" passes with 8 digits.
	if ( ssn.length() < 8 ) { return false; }
	int digits = 0;
	for (int i=0; i < ssn.length(); i++) {
		char c = ssn.charAt(i);
		if ( Character.isLetter(c) ) { return false; }
		if ( c == '/' ) { return false; }
		if ( Character.isDigit(c) ) { digits++; }
		}
	if ( digits >= 8 ) { return true; }
	return false;
	}

	public static String lineBreak () { return "\n"; }



public static boolean isComment (String[] line) {
	if ( line == null || line.length < 1 ) { return false; }
	return isComment(line[0]);
	}


public static boolean isComment (String line) {
	if ( line == null ) { return false; }
	return line.startsWith("#") || line.startsWith("//");
	}


/**
 * Holds for lines such as "--- ___"; a line that is empty or only blanks gives false because it
 * has no dash.
 */
public static boolean isHeader (String line) {
	boolean dash = false;
	for (int i=0; i < line.length(); i++) {
		char c = line.charAt(i);
		if ( c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\0' ) { continue; }
		if ( c == '-' || c == '_' ) { dash = true; continue; }
		return false;
		}
	return dash;
	}


public static String[] parseFoci (String line) {
	return parseFoci(line, -1);
	}



/**
 * Splits on whitespace and commas, then finds three consecutive numeric tokens, either by
 * searching when startingIndex is -1 or by checking that token index. The result is x, y, z, the
 * text before x, the text after z (null when no token follows), and the two separators, so the
 * line can be rebuilt around new values. Example: "p1 10,20 30 end" gives 10, 20, 30, "p1 ", "
 * end", ",", " ". Comment lines, and lines without a triple, come back as one element.
 */
public static String[] parseFoci (String line, int startingIndex) {

	if ( line == null ) { return new String[0]; }
	if ( isComment(line) ) { return new String[] { line }; }

	// These non-ASCII dashes become ASCII '-' so that Float.parseFloat accepts negatives written
	// with them; the rewritten line is also the one sliced and returned below.
	String[] badHyphens = { "\u2013", "\u2212" };
	boolean debugHyphens = false;
	for (String bad : badHyphens) {
		if ( line.contains(bad) ) {
			if ( debugHyphens ) { System.out.println("before: " + line); }
			while ( true ) {
				int index = line.indexOf(bad);
				String tmp = line.substring(0, index) + "-" + line.substring(index + 1);
				line = tmp;
				if ( ! line.contains(bad) ) { break; }
				}
			if ( debugHyphens ) { System.out.println("after: " + line); }
			}
		}

	// Consecutive delimiters give empty tokens, which are removed so that token indexes count only
	// values.
	String[] split = line.split("\\s|,");
	ArrayList<String> list = new ArrayList<String>();
	for (int i=0; i < split.length; i++) {
		if ( split[i].length() > 0 ) { list.add(split[i]); }
		}
	split = new String[list.size()];
	for (int i=0; i < split.length; i++) { split[i] = list.get(i); }
	if ( split.length == 0 ) { return split; }

	int first = -1;

	if ( startingIndex == -1 ) { first = findFociStart(split); }
	else { first = checkFociStart(split, startingIndex); }

	if ( first == -1 ) {
		return new String[] { line };
		}

	String[] xyz = { split[first], split[first + 1], split[first + 2] };
	String before = null;
	String after = null;

	// Skips past every token before the triple, so the search for x cannot match inside earlier
	// text, such as the "1" in "p1" when x is "1".
	int tempIndex = 0;
	for (int i=0; i < first; i++) {
		tempIndex = line.indexOf(split[i], tempIndex);
		tempIndex += split[i].length();
		}
	int startIndex = line.indexOf(xyz[0], tempIndex);
	before = line.substring(0, startIndex);
	startIndex += xyz[0].length();
	tempIndex = line.indexOf(xyz[1], startIndex);
	String sep1 = line.substring(startIndex, tempIndex);
	startIndex = tempIndex;
	startIndex += xyz[1].length();
	tempIndex = line.indexOf(xyz[2], startIndex);
	String sep2 = line.substring(startIndex, tempIndex);
	startIndex = tempIndex;
	startIndex += xyz[2].length();
	if ( first + 3 < split.length ) {
		after = line.substring(startIndex);
		}

	return new String[] { xyz[0], xyz[1], xyz[2], before, after, sep1, sep2 };
	}


/**
  Look for the starting index of a series of foci coordinates.
  **/
private static int findFociStart (String[] split) {
	String[] xyz = { null, null, null };
	int first = -1;
	for (int i=0; i < split.length; i++) {
		float f;
		// Text that does not parse counts as NaN, and so does the literal "NaN", so neither can be
		// part of a triple.
		try { f = Float.parseFloat(split[i]); }
		catch (Exception e) { f = Float.NaN; }
		// A non-number breaks the run, so any partial triple is discarded.
		if ( Float.isNaN(f) ) {
			if ( xyz[0] != null ) {
				xyz[0] = null;
				xyz[1] = null;
				xyz[2] = null;
				}
			continue;
			}
		// first is set only when the x slot is filled, so a restart overwrites it. Example:
		// ["a","1","2","b","3","4","5"] gives 4.
		for (int j=0; j < 3; j++) {
			if ( xyz[j] == null ) {
				xyz[j] = split[i];
				if ( j == 0 ) { first = i; }
				break;
				}
			}
		if ( xyz[2] != null ) { break; }
		}
	if ( xyz[2] == null ) { first = -1; }
	return first;
	}


/**
  Check if there is a starting index of a series of foci coordinates.
  **/
private static int checkFociStart (String[] split, int start) {
	// An index past the end throws ArrayIndexOutOfBoundsException, which this catch turns into -1
	// as it does for a non-number.
	for (int i=0; i < 3; i++) {
		try { float f = Float.parseFloat(split[start + i]); }
		catch (Exception e) {
			return -1;
			}
		}
	return start;
	}



/**
 * Lines starting with "#" or "//" are kept whole as one-element rows; null is returned when
 * readLines fails.
 */
public static String[][] scanLines (File f) {
	String[] lines = readLines(f);
	if ( lines == null ) { return null; }
	String[][] scanned = new String[lines.length][];
	for (int i=0; i < lines.length; i++) {
		if ( lines[i].startsWith("#") || lines[i].startsWith("//") ) { scanned[i] = new String[] { lines[i] }; }
		else { scanned[i] = scan(lines[i]); }
		}
	return scanned;
	}


/**
 * Counts first to size the result exactly, then copies the non-null, non-empty entries in order.
 */
public static String[] removeEmpty (String[] s) {
	if ( s == null ) { return null; }
	int count = 0;
	for (int i=0; i < s.length; i++) {
		if ( s[i] != null && ! s[i].equals("") ) { count++; }
		}
	String[] result = new String[count];
	count = 0;
	for (int i=0; i < s.length; i++) {
		if ( s[i] != null && ! s[i].equals("") ) { result[count++] = s[i]; }
		}
	return result;
	}

public static String readOnlineString (String uri) {
	try { String[] line = readOnlineString(uri,1);
		return line[0];
		}
	catch (Exception e) {
		}
	return null;
	}

/**
 * Every exception is swallowed, so slots past the end of the stream, or left after a failure, stay
 * null.
 */
public static String[] readOnlineString (String uri, int nLines) {
	String[] lines = new String[nLines];
	try { URI uRI = new URI(uri);
		URL url = uRI.toURL();
		InputStreamReader in = new InputStreamReader(url.openStream());
		BufferedReader inStream = new BufferedReader(in);
		for (int i=0; i < nLines; i++) {
			 lines[i] = inStream.readLine();
			 }
		}
	catch (Exception e) {
		}
	return lines;
	}


public static String[] readLines (File f) { return readLines(f, 0); }


/**
 * Any non-positive maxLines reads every line. Gives null for a null file or on any failure, after
 * printing the message to standard output.
 */
public static String[] readLines (File f, int maxLines) {
	if ( f == null ) { return null; }
	ArrayList<String> lines = new ArrayList<String>();
	try { FileInputStream in = new FileInputStream(f);
		InputStreamReader isr = new InputStreamReader(in);
	    BufferedReader input =  new BufferedReader(isr);
		String line = "";
		while ( true ) {
			line = input.readLine();
			if ( line == null ) { break; }
			lines.add(line);
			if ( maxLines > 0 && lines.size() >= maxLines ) { break; }
			}
		input.close();
		isr.close();
		in.close();
		}
	catch (Exception e) {
		System.out.println("StringUtilities.readLines(" + f.getName() + ") - " + e.getMessage());
		return null;
		}
	return (String[]) lines.toArray(new String[lines.size()]);
	}


@Deprecated
public static String[] getHeader (String path, int size) {
	return readLines(new File(path), size);
	}

@Deprecated
public static void writeStrings (String path, String[] header) {
	writeLines(new File(path), header);
	}


public static boolean writeLines (File f, String s) {
	return writeLines(f, new String[] { s });
	}

/**
 * Creates or overwrites f and ends each entry with the platform line separator; any exception
 * prints a message and gives false.
 */
public static boolean writeLines (File f, String[] lines) {
	try { FileOutputStream fos = new FileOutputStream(f);
		PrintStream out = new PrintStream(fos);
		for (int i=0; i < lines.length; i++) {
			out.println(lines[i]);
			}
		out.flush();
		fos.flush();
		out.close();
		fos.close();
		return true;
		}
	catch (Exception e) {
		System.out.println("StringUtilities.writeLines(" + f.getName() + ") - " + e.getMessage());
		}
	return false;
	}


/**
 * Drops characters 1 to 31, writes each character from 127 up as a backslash-u escape and leaves <
 * and > as they are; null gives "".
 */
public static String convertToXML (String s) {
	if ( s == null ) { return ""; }
	return toEscapedUnicode(s);
	}


/**
 * Decodes backslash-u escapes first, then numeric references, then &lt; and &gt;. A null input
 * gives null, unlike convertToXML.
 */
public static String convertFromXML (String s) {
	String result = null;
	if ( s != null ) {
		result = fromEscapedUnicode(s);
		}
	if ( result != null && result.indexOf(htmlCharReference) > -1 ) {
		result = fromCharacterReference(result);
		}
	if ( result != null ) {
		String lt = "&lt;";
		// Each pass replaces the first "&lt;"; an inserted '<' cannot form a new match, so the
		// loop ends.
		while ( result.indexOf(lt) > -1 ) {
			 result = result.substring(0, result.indexOf(lt)) + "<"
			 	+ result.substring(result.indexOf(lt) + lt.length());
			 }
		String gt = "&gt;";
		while ( result.indexOf(gt) > -1 ) {
			 result = result.substring(0, result.indexOf(gt)) + ">"
			 	+ result.substring(result.indexOf(gt) + gt.length());
			 }
		}
	return result;
	}







/**
 * Characters above 127 become references, then < and > are escaped; character 127 itself is kept
 * here, unlike in convertToXML. Null gives "".
 */
public static String convertToHTML (String s) {
	if ( s == null ) { return ""; }
	String converted = toCharacterReference(s);
	char[] carr = converted.toCharArray();
	converted = "";
	for (char c : carr) {
		if ( c == '<' ) { converted += "&lt;"; }
		else if ( c == '>' ) { converted += "&gt;"; }
		else { converted += c; }
		}
	return converted;
	}


/**
 * &lt; and &gt; stay escaped, and only numeric references are decoded.
 */
public static String convertFromHTML (String s) {
	System.err.println("StringUtilities.convertFromHTML - does not convert &lt; &gt;");
	if ( s == null ) { return ""; }
	return fromCharacterReference(s);
	}


/**
 * Each UTF-16 unit is handled on its own, so a character above 0xFFFF becomes two references, one
 * per surrogate.
 */
private static String toCharacterReference (String input) {
	String explicit = "";
	char[] carr = input.toCharArray();
	for (int i=0; i < carr.length; i++) {
		char c = input.charAt(i);
		int value = (int) carr[i];
		if ( value > 127 ) { explicit += getCharacterReference(value); }
		else { explicit += c; }
		}
	return explicit;
	}

private static String fromCharacterReference (String input) {
	if ( input.indexOf(htmlCharReference) == -1 ) { return input; }
	int last = 0;
	String output = "";
	while ( last >= 0 ) {
		int index = input.indexOf(htmlCharReference,last);
		if ( index == -1 ) {
			output += input.substring(last, input.length());
			break;
			}
		else {
			output += input.substring(last, index);
			}
		// Only decimal references closed by ';' are read, e.g. "&#0233;", and others are kept as text.
		int end = input.indexOf(";", index);
		int value = -1;
		try { if ( end > -1 ) { value = Integer.parseInt(input.substring(index + 2, end)); } }
		catch (NumberFormatException e) { }
		// An unreadable reference keeps "&#" and scanning resumes just after it, so "&#x41;" comes
		// out unchanged.
		if ( value < 0 ) {
			output += htmlCharReference;
			last = index + htmlCharReference.length();
			continue;
			}
		// Values up to 0xFF go to ByteConverter.getChar as one byte; larger ones use
		// Character.toChars, which gives two chars above 0xFFFF.
		if ( value <= 0xFF ) {
			byte b = (byte) value;
			output += ByteConverter.getChar(b);
			}
		else {
			char[] carr = Character.toChars(value);
			for (int i=0; i < carr.length; i++) {
				output += carr[i];
				}
			}
		last = end + 1;
		}
	return output;
	}



private static String getCharacterReference (int value) {
	if ( value < 0 ) {
		System.err.println("getCharacterReference(" + value + ")");
		return null;
		}
	String r = htmlCharReference;
	// Pads to at least four digits: 233 gives "&#0233;" and 8212 gives "&#8212;".
	if ( value < 10 ) { r += "0"; }
	if ( value < 100 ) { r += "0"; }
	if ( value < 1000 ) { r += "0"; }
	r += "" + value;
	r += ";";
	return r;
	}



/**
 * NUL is kept because the test starts above 0. Example: 233 becomes backslash-u followed by
 * "00e9", since getExplicitUnicode writes lowercase hex.
 */
private static String toEscapedUnicode (String input) {
	String explicit = "";
	char[] carr = input.toCharArray();
	for (int i=0; i < carr.length; i++) {
		char c = input.charAt(i);
		int value = carr[i];
		// control characters are dropped
		if ( value > 0 && value < 32 ) {
			continue;
			}
		if ( value >= 127 ) { explicit += getExplicitUnicode(value); }
		else { explicit += c; }
		}
	return explicit;
	}


private static String fromEscapedUnicode (String input) {
	if ( input.indexOf(escapedUnicode) == -1 ) { return input; }
	int last = 0;
	String output = "";
	while ( last >= 0 ) {
		int index = input.indexOf(escapedUnicode,last);
		if ( index == -1 ) {
			output += input.substring(last, input.length());
			break;
			}
		else {
			output += input.substring(last, index);
			}
		index += escapedUnicode.length();
		// Exactly four hex digits must follow each backslash-u, or it is kept as text.
		String hex = input.substring(index, Math.min(index + 4, input.length()));
		int value = -1;
		try { if ( hex.length() == 4 ) { value = Integer.parseInt(hex, 16); } }
		catch (NumberFormatException e) { }
		// index already points past the backslash-u, so the characters after an invalid escape are
		// copied as plain text.
		if ( value < 0 ) {
			output += escapedUnicode;
			last = index;
			continue;
			}
		last = index + 4;
		if ( value <= 0xFF ) {
			byte b = (byte) value;
			output += ByteConverter.getChar(b);
			}
		else {
			char[] carr = Character.toChars(value);
			for (int i=0; i < carr.length; i++) {
				output += carr[i];
				}
			}
		}
	return output;
	}

/**
 * Its only caller passes char values, which are at most 0xffff, so the escapes it writes for them
 * are six characters long.
 */
private static String getExplicitUnicode (int value) {
	if ( value < 0 ) {
		System.err.println("getExplicitUnicode(" + value + ")");
		return null;
		}
	String u = Integer.toHexString(value);
	while ( u.length() < 4 ) { u = "0" + u; }
	u = escapedUnicode + u;
	return u;
	}



	}
