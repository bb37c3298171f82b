package org.vallavik.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * File filter by name ending, for JFileChooser and for File.list/listFiles.
 * Extensions may be given with or without the dot and match case-insensitively.
 * After allowAll() every name passes except those added with include = false.
 */
public class ExtensionFilter extends javax.swing.filechooser.FileFilter implements FilenameFilter {
	private ArrayList<String> include = new ArrayList<String>();
	private ArrayList<String> exclude = new ArrayList<String>();
	private boolean all = false;
	private String description = null;

	public ExtensionFilter() {
		}

	public ExtensionFilter(String ext) {
		addExtension(ext);
		}

	public ExtensionFilter(String ext, String description) {
		addExtension(ext);
		setDescription(description);
		}

	public void addExtension(String ext) {
		addExtension(ext, true);
		}

	public void addExtension(String ext, boolean include) {
		(include ? this.include : exclude).add(ext.toLowerCase());
		}

	public void allowAll() {
		all = true;
		}

	public void setDescription(String description) {
		this.description = description;
		}

	@Override
	public String getDescription() {
		if ( description != null ) return description;
		// Without a description, the extensions are listed as given, in lower case.
		return all ? "All Files" : String.join(", ", include);
		}

	private static boolean ends(ArrayList<String> list, String name) {
		for ( String e : list ) {
			// Plain endsWith: "xml" also matches "fooxml", while ".xml" requires the dot.
			if ( name.endsWith(e) ) return true;
			}
		return false;
		}

	public boolean accept(File dir, String name) {
		name = name.toLowerCase();
		// Exclusions win over both the include list and allowAll.
		if ( ends(exclude, name) ) return false;
		return all || ends(include, name);
		}

	@Override
	public boolean accept(File f) {
		// Directories always pass so the file chooser can still move through folders.
		if ( f.isDirectory() ) return true;
		return accept(f.getParentFile(), f.getName());
		}
	}
