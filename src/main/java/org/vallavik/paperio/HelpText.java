package org.vallavik.paperio;

/**
 * One helpElement of helpText.xml (HelpText-1.0.dtd): the help html of a section for one language
 * and coding level.
 */
public class HelpText {
	private String section;
	private String language;
	private int level;
	private String html;

	/**
	 * All four fields are set once here; with no setters, a HelpText never changes after
	 * construction.
	 */
	public HelpText(String section, String language, int level, String html) {
		this.section = section;
		this.language = language;
		this.level = level;
		this.html = html;
	}

	public String getSection() {
		return section;
	}

	public String getLanguage() {
		return language;
	}

	public int getLevel() {
		return level;
	}

	public String getHtml() {
		return html;
	}
}
