package com.garberex.dicom;

/**
 * A <b>Person name</b> consists of up to 5 components delimited by '^', in the following order :
 *
 * <PRE>
 * group 1     group 2     group 3     group 4      group 5
 * Family Name Given Name  Middle Name Prefix       Suffix
 * </PRE>
 **/
public class Person {
	/**
	 * family name (surname)
	 **/
	public String familyName = "";

	/** given name (first name) */
	public String givenName = "";

	/** middle name */
	public String middleName = "";

	/** prefix e.g. "Dr." */
	public String prefix = "";

	/** suffix e.g. "Esq." */
	public String suffix = "";

	/**
	 * Components are filled left to right; e.g. "Doe^John" sets family "Doe" and given "John" and
	 * leaves the rest empty. Empty components between delimiters stay empty strings.
	 */
	public Person(String s) {
		int index = s.indexOf("^");
		if (index == -1) {
			familyName = s;
			return;
		}
		familyName = s.substring(0, index);
		int pr_index = index;
		index = s.indexOf("^", pr_index + 1);
		if (index == -1) {
			this.givenName = s.substring(pr_index + 1);
			return;
		}
		this.givenName = s.substring(pr_index + 1, index);
		pr_index = index;
		index = s.indexOf("^", pr_index + 1);
		if (index == -1) {
			this.middleName = s.substring(pr_index + 1);
			return;
		}
		this.middleName = s.substring(pr_index + 1, index);
		pr_index = index;
		index = s.indexOf("^", pr_index + 1);
		if (index == -1) {
			this.prefix = s.substring(pr_index + 1);
		} else {
			this.prefix = s.substring(pr_index + 1, index);
			// Everything after the fourth '^' goes into suffix, including any further '^'.
			this.suffix = s.substring(index + 1);
		}
	}

	/**
	 * Returns a <b>Person name</b> string in the form "prefix given middle family, suffix",
	 * leaving out empty components.
	 **/
	public String toString() {
		String name = "";
		if (!prefix.equals("")) {
			name += this.prefix + " ";
		}
		if (!givenName.equals("")) {
			name += this.givenName + " ";
		}
		if (!middleName.equals("")) {
			name += this.middleName + " ";
		}
		name += familyName;
		if (!suffix.equals("")) {
			name += ", " + this.suffix;
		}
		return name;
	}

	/**
	 * Returns a DICOM-style <b>Person name</b> string delimited by '^' characters without any trailing
	 * '^' characters.
	 **/
	public String toDICOMString() {
		return toDICOMString('^');
	}

	String toDICOMString(char delimiter) {
		String name = familyName;
		// A component is written whenever any later one is non-empty, keeping positions; e.g. only
		// a suffix gives "Doe^^^^Esq.".
		if (!this.givenName.equals("") || !this.middleName.equals("") || !this.prefix.equals("") || !this.suffix.equals("")) {
			name += delimiter + this.givenName;
		}
		if (!this.middleName.equals("") || !this.prefix.equals("") || !this.suffix.equals("")) {
			name += delimiter + this.middleName;
		}
		if (!this.prefix.equals("") || !this.suffix.equals("")) {
			name += delimiter + this.prefix;
		}
		if (!this.suffix.equals("")) {
			name += delimiter + this.suffix;
		}
		return name;
	}
}
