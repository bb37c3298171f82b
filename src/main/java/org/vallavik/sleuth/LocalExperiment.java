package org.vallavik.sleuth;

/**
 * Display attributes of one workspace experiment: colour index, shape index, font index and size,
 * and its name.
 */
public class LocalExperiment {

	/**
	 * Colour, shape and font hold list indices, not the values themselves.
	 */
	private int color;
	private int shape;
	private int font;
	/**
	 * The default of 10 matches the size drawShown uses when none is set.
	 */
	private int size = 10;
	private String name;

	public int getColor() { return color; }
	public void setColor(int i) { color = i; }
	public int getShape() { return shape; }
	public void setShape(int i) { shape = i; }
	public int getFont() { return font; }
	public void setFont(int i) { font = i; }
	public int getSize() { return size; }
	public void setSize(int i) { size = i; }
	public String getName() { return name; }
	public void setName(String s) { name = s; }
}
