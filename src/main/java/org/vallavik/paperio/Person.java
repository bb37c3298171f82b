package org.vallavik.paperio;

/**
 * An author name as the databases hold it, "Last-name Initials" (e.g. "van der Berg AJ"):
 * the last word is taken as the first name (initials), the words before it as the last name.
 * A name of one word is all last name.
 */
public class Person {
	private final String name;
	private final String lastName;
	private final String firstName;

	public Person(String name) {
		this.name = name;
		// Split at the last space: "van der Berg AJ" gives last name "van der Berg" and first name
		// "AJ"; without a space the first name is "".
		int space = name.lastIndexOf(' ');
		lastName = space == -1 ? name : name.substring(0, space).trim();
		firstName = space == -1 ? "" : name.substring(space + 1);
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String toString() {
		return name;
	}
}
