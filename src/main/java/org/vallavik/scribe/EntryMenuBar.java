/*
 * Extends the vbmscribe menu bar, keeping its menus and handler. It inserts Verify and Export HTML
 * into the File menu, and adds sparse coding, coding level and help language to the Options menu.
 * Each action runs the superclass handler first; a match against the added items is then forwarded
 * to the ScribeFrame. setCodingLevel, setLangPerf and setSparse only set check marks, since
 * setSelected fires no action event, so the frame can show its state without calling itself back.
 */
package org.vallavik.scribe;

import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Scribe's menu bar: the entry menu of org.vallavik.vbmscribe.EntryMenuBar plus Verify and HTML
 * export in the File menu, and sparse coding, coding level and help language in the Options menu.
 */
public class EntryMenuBar extends org.vallavik.vbmscribe.EntryMenuBar {
	private static final long serialVersionUID = 1L;

	/** Help languages offered: menu label and the language name used in helpText.xml. */
	static final String[][] LANGUAGES = { { "English", "english" }, { "Deutsch", "german" } };

	private ScribeFrame frame;
	private JMenuItem mi_verify;
	private JMenuItem mi_html;
	private JCheckBoxMenuItem mi_sparse;
	private JRadioButtonMenuItem[] mi_level;
	private JRadioButtonMenuItem[] mi_lang;

	public EntryMenuBar(ScribeFrame frame) {
		super(frame);
		this.frame = frame;

		mi_verify = new JMenuItem("Verify...");
		mi_verify.addActionListener(this);
		mi_html = new JMenuItem("Export HTML...");
		mi_html.addActionListener(this);
		// after Save, before Quit
		JMenu file = getMenu(0);
		// The separator goes to position 4 and the new items to 5 and 6; these positions depend on
		// the order of the inherited File menu.
		file.insertSeparator(4);
		file.insert(mi_verify, 5);
		file.insert(mi_html, 6);

		mi_sparse = new JCheckBoxMenuItem("Sparse Coding");
		mi_sparse.addActionListener(this);
		JMenu level = new JMenu("Coding Level");
		// The button groups make level and language choices exclusive.
		ButtonGroup levels = new ButtonGroup();
		String[] levelNames = { "Basic", "Intermediate", "Expert" };
		mi_level = new JRadioButtonMenuItem[levelNames.length];
		for (int i = 0; i < levelNames.length; i++) {
			mi_level[i] = new JRadioButtonMenuItem(levelNames[i]);
			mi_level[i].addActionListener(this);
			levels.add(mi_level[i]);
			level.add(mi_level[i]);
		}
		JMenu lang = new JMenu("Help Language");
		ButtonGroup langs = new ButtonGroup();
		mi_lang = new JRadioButtonMenuItem[LANGUAGES.length];
		for (int i = 0; i < LANGUAGES.length; i++) {
			// Column 0 of LANGUAGES is the menu label; column 1 is passed to changeHelpLanguage.
			mi_lang[i] = new JRadioButtonMenuItem(LANGUAGES[i][0]);
			mi_lang[i].addActionListener(this);
			langs.add(mi_lang[i]);
			lang.add(mi_lang[i]);
		}
		JMenu options = getMenu(1);
		options.addSeparator();
		options.add(mi_sparse);
		options.add(level);
		options.add(lang);
		// Marks the frame's current help language; a language not in LANGUAGES leaves no item
		// selected.
		setLangPerf(frame.helpLang);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The checks below are not chained with else, so every added item is compared against the
		// source.
		super.actionPerformed(e);
		Object src = e.getSource();
		if (mi_verify.equals(src)) {
			frame.submit();
		}
		if (mi_html.equals(src)) {
			frame.convert2html();
		}
		if (mi_sparse.equals(src)) {
			// For a check box menu item, getSelectedObjects gives an array holding its label when
			// checked and null when unchecked.
			frame.setSparselyCoded(mi_sparse.getSelectedObjects());
		}
		for (int i = 0; i < mi_level.length; i++) {
			// The menu index is the level passed on: 0 Basic, 1 Intermediate, 2 Expert.
			if (mi_level[i].equals(src))
				frame.setCodingLevel(i);
		}
		for (int i = 0; i < mi_lang.length; i++) {
			if (mi_lang[i].equals(src))
				frame.changeHelpLanguage(LANGUAGES[i][1]);
		}
	}

	/** Shows the coding level (0 basic, 1 intermediate, 2 expert) as selected. */
	public void setCodingLevel(int level) {
		// Levels outside 0 to 2 are ignored and change nothing.
		if (level >= 0 && level < mi_level.length)
			mi_level[level].setSelected(true);
	}

	/** Shows the help language as selected. */
	public void setLangPerf(String language) {
		for (int i = 0; i < LANGUAGES.length; i++) {
			if (LANGUAGES[i][1].equals(language))
				mi_lang[i].setSelected(true);
		}
	}

	public void setSparse(boolean sparse) {
		mi_sparse.setSelected(sparse);
	}
}
