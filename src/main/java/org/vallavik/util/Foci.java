package org.vallavik.util;

import java.util.Locale;

/**
 * One coordinate (x, y, z in mm) with an optional value, atlas label and Z/P text.
 */
public class Foci {
	public float x, y, z;
	public float value = 0;
	public String label = null;
	public String s = null;

	public Foci() {
		}

	public Foci(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		}

	private static String format(float v, int decimals) {
		// With no decimals the value is rounded to an int; Math.round rounds halves up, so -38.5
		// gives "-38".
		if ( decimals <= 0 ) return "" + Math.round(v);
		// Locale.US keeps the point as the decimal separator in any default locale, so the text
		// reads back with Float.parseFloat.
		return String.format(Locale.US, "%." + decimals + "f", v);
		}

	/** x, y and z joined by sep with the given number of decimals; 0 decimals gives integers. */
	public String getString(String sep, int decimals) {
		return format(x, decimals) + sep + format(y, decimals) + sep + format(z, decimals);
		}

	public String getString(int decimals) {
		return getString("\t", decimals);
		}

	/** x, y and z joined by sep, each as short as it can be written without losing digits. */
	public String getString(String sep) {
		return plain(x) + sep + plain(y) + sep + plain(z);
		}

	static String plain(float v) {
		// Float.toString gives the shortest digits for the float, and stripping zeros turns "40.0"
		// into "40" and "1.0E-5" into "0.00001".
		return new java.math.BigDecimal(Float.toString(v)).stripTrailingZeros().toPlainString();
		}

	public String getCoord(String sep, int decimals) {
		return getString(sep, decimals);
		}

	public float getDistance(Foci f) {
		float dx = x - f.x, dy = y - f.y, dz = z - f.z;
		// Straight-line distance, in the same units as the coordinates.
		return (float) Math.sqrt(dx*dx + dy*dy + dz*dz);
		}

	@Override
	public String toString() {
		return getString(",");
		}
	}
