package org.vallavik.sleuth;

/**
 * The symbols a focus can be plotted with, by index; workspace files store them by name.
 */
public class LocationShapes {

	private static final String[] NAMES = { "Circle", "Square", "Triangle", "Diamond", "Plus", "Cross",
			"Filled Circle", "Filled Square", "Filled Triangle", "Filled Diamond" };

	public int getCount() { return NAMES.length; }

	/** the index of a shape name (ignoring case), 0 when unknown */
	public int getIndex(String name) {
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i].equalsIgnoreCase(name)) return i;
		// An unknown name, and null (equalsIgnoreCase(null) is false), both give 0.
		return 0;
	}

	/** the list index of a stored shape number, 0 when out of range */
	public int getIndex(int shape) {
		return shape >= 0 && shape < NAMES.length ? shape : 0;
	}

	/**
	 * An out-of-range index returns the first name instead of throwing.
	 */
	public String getNames(int i) { return NAMES[getIndex(i)]; }
}
