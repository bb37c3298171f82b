/*
 * Reads archive settings from a properties file, defaulting to ./config.ini when the path is null
 * or empty. success() reports whether the file loaded and whether data_path, link_path, arch_path
 * and extensions are all present. The HTML and text name keys fall back to ArchiveLog, and debug
 * falls back to false. ArchiveLog reads the log keys, and a temp_log entry switches it to snippet
 * mode.
 */
package org.vallavik.archive;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ConfigFile {
	private boolean success;
	private String debug_s, html_path, tempLog_path, text_path, html_name,
			text_name, data_path, link_path, arch_path, extensions;

	public ConfigFile(String config_path) {

		success = false;
		extensions = null;
		html_path = null;
		tempLog_path = null;
		text_path = null;
		html_name = null;
		text_name = null;
		data_path = null;
		link_path = null;
		arch_path = null;

		if (config_path == null || config_path.equals("")) {
			config_path = "./config.ini";
		}

		Properties p = new Properties();
		try {
			p.load(new FileInputStream(config_path));
		} catch (FileNotFoundException fnf) {
			// When the file is missing or unreadable, every field stays null, including debug_s,
			// so debug() then throws NullPointerException.
			System.out.print("config.ini file is missing");
			success = false;
			return;
		} catch (IOException io) {
			System.out.print("error while reading config.ini\n" + io.toString());
			success = false;
			return;
		}

		data_path = p.getProperty("data_path");
		link_path = p.getProperty("link_path");
		arch_path = p.getProperty("arch_path");

		extensions = p.getProperty("extensions");

		debug_s = p.getProperty("debug", "false");
		html_path = p.getProperty("html_path");
		text_path = p.getProperty("text_path");
		// These names become the file name prefixes and the HTML title in ArchiveLog.
		html_name = p.getProperty("html_name", "ArchiveLog");
		text_name = p.getProperty("text_name", "ArchiveLog");
		tempLog_path = p.getProperty("temp_log");


		// debug_s defaults to "false", so it is never null here. Success depends on the other four
		// keys.
		success = (arch_path != null && data_path != null && link_path != null
				&& debug_s != null && extensions != null);
	}

	public boolean success() {
		return success;
	}

	public String getDataPath() {
		return data_path;
	}

	public String getArchPath() {
		return arch_path;
	}

	public String getLinkPath() {
		return link_path;
	}

	public String getExtensions() {
		return extensions;
	}

	public String getHtmlPath() {
		return html_path;
	}

	public String getHtmlName() {
		return html_name;
	}

	public String getTempHtmlPath() {
		return tempLog_path;
	}

	public String getTextPath() {
		return text_path;
	}

	public String getTextName() {
		return text_name;
	}

	public boolean debug() {
		// The test is exact and case-sensitive, so "True" or "yes" reads as false.
		return debug_s.equals("true");
	}

}
