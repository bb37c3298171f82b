/*
 * Builds the window's File, Options and Help menus and turns each item's click into a call on the
 * owning ScribeFrame or a browser launch of a documentation page. Every item registers this object
 * as its listener, so one dispatcher compares the event source with each item in turn. The os.name
 * property picks the shortcut modifier and hides Quit and About when it starts with "Mac". The
 * Check For Updates box mirrors a stored preference both ways, read when the menus are built and
 * written on every toggle.
 */
package org.vallavik.vbmscribe;

import com.centerkey.utils.BareBonesBrowserLaunch;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.vallavik.scribe.ScribeFrame;
import org.vallavik.util.VallaVikPrefs;

public class EntryMenuBar extends JMenuBar implements ActionListener {

	/**
	 * Target of nearly every menu action; the constructor stores it unchecked, so a null frame
	 * fails only at the first click that uses it.
	 */
	private ScribeFrame frame;


	private JMenu menu_file;
	private JMenuItem mi_open;
	private JMenuItem mi_save;
	private JMenuItem mi_new;
	private JMenuItem mi_exit;

	private JMenu menu_options;
	private JMenu menu_font;
	private JMenuItem mi_10pt;
	private JMenuItem mi_12pt;
	private JMenuItem mi_14pt;
	private JMenuItem mi_save_as;
	private JMenuItem mi_testing;
	private JMenuItem mi_testingIn;
	private JMenuItem mi_testingOut;

	private JMenu menu_help;
	private JMenuItem mi_about;
	private JMenuItem mi_manual;
	private JMenuItem mi_readme;
	private JMenuItem mi_license;
	private JMenuItem mi_proxy;
	private JCheckBoxMenuItem mi_update;

	/**
	 * Node holding the checkForUpdates flag, read once to seed the check box and written on each
	 * toggle.
	 */
	private Preferences prefs;

	/** Web site with the manual, read-me and licence pages; its host is a setting. */
	private static final String DOCS = "http://" + System.getProperty("vallavik.scribe.docs.host", "www.mapping-lab.example");

	public EntryMenuBar(ScribeFrame frame) {
		this.frame = frame;

		// The update-check setting is kept in Scribe's node, where startup reads it.
		prefs = VallaVikPrefs.getVallaVikNode("Scribe");

		// use command key on Mac or control key on PC as meta key
		int meta;
		String os;
		os = System.getProperty("os.name");
		// Only names starting with "Win" get Ctrl; every other system, Linux included, gets the
		// Meta mask, so Open is Ctrl+O on Windows but Meta+O on Linux.
		if (os.startsWith("Win")) {
			meta = InputEvent.CTRL_MASK;
		}
		else {
			meta = InputEvent.META_MASK;
		}

		mi_open = new JMenuItem("Open");
		mi_open.addActionListener(this);
		mi_new = new JMenuItem("New Record");
		mi_new.addActionListener(this);
		mi_save_as = new JMenuItem("Save As...");
		mi_save_as.addActionListener(this);
		mi_save = new JMenuItem("Save");
		mi_save.addActionListener(this);
		mi_exit = new JMenuItem("Quit");
		mi_exit.addActionListener(this);

		menu_file = new JMenu("File");
		menu_file.add(mi_open);
		menu_file.add(mi_new);
		menu_file.add(mi_save_as);
		menu_file.add(mi_save);
		// Quit is left out of the menu on Mac names, but the item is still built and listened to,
		// so the equals checks in actionPerformed never meet a null item.
		if (!os.startsWith("Mac")) {
			menu_file.add(mi_exit);
		}
		add(menu_file);

		mi_10pt = new JMenuItem("Small Font (10pt)");
		mi_10pt.addActionListener(this);
		mi_12pt = new JMenuItem("Medium (12pt)");
		mi_12pt.addActionListener(this);
		mi_14pt = new JMenuItem("Large (14pt)");
		mi_14pt.addActionListener(this);
		menu_font = new JMenu("Font Size");
		menu_font.add(mi_10pt);
		menu_font.add(mi_12pt);
		menu_font.add(mi_14pt);

		mi_proxy = new JMenuItem("Proxy Settings");
		mi_proxy.addActionListener(this);
		mi_testing = new JMenuItem("Print XML");
		mi_testing.addActionListener(this);
		mi_testingIn = new JMenuItem("XML In");
		mi_testingIn.addActionListener(this);
		mi_testingOut = new JMenuItem("XML Out");
		mi_testingOut.addActionListener(this);
		menu_options = new JMenu("Options");
		menu_options.add(menu_font);
		menu_options.add(mi_proxy);
		menu_options.add(mi_testing);
		menu_options.add(mi_testingIn);
		menu_options.add(mi_testingOut);
		add(menu_options);

		menu_help = new JMenu("Help ");
		mi_about = new JMenuItem("About VBM Scribe");
		mi_about.addActionListener(this);
		mi_manual = new JMenuItem("Show Manual...");
		mi_manual.addActionListener(this);
		mi_readme = new JMenuItem("Show Read Me...");
		mi_readme.addActionListener(this);
		mi_license = new JMenuItem("Show License...");
		mi_license.addActionListener(this);
		// Starts checked when the preference has never been stored, since getBoolean falls back to
		// true.
		mi_update = new JCheckBoxMenuItem("Check For Updates", prefs
				.getBoolean("checkForUpdates", true));
		mi_update.addActionListener(this);
		if (!os.startsWith("Mac")) {
			menu_help.add(mi_about);
		}
		menu_help.add(mi_update);
		menu_help.add(new JSeparator());
		menu_help.add(mi_manual);
		menu_help.add(mi_readme);
		menu_help.add(mi_license);

		add(menu_help);

		// set keyboard accelerators
		mi_open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, meta));
		mi_new.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, meta));
		mi_save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, meta));
		// The masks are distinct bits, so adding them equals OR-ing them: Save As is Shift plus
		// the platform key plus S.
		mi_save_as.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, meta
				+ InputEvent.SHIFT_MASK));
		mi_exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, meta));

	}

	/**
	 * The checks are separate ifs rather than else-ifs, but each source is a single item object
	 * and JMenuItem equality is identity, so at most one branch runs per event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (mi_open.equals(src)) {
			frame.open_file();
		}
		if (mi_new.equals(src)) {
			frame.new_record();
		}
		if (mi_save_as.equals(src)) {
			frame.save_as_file(false);
		}
		if (mi_save.equals(src)) {
			frame.save_file(false,false);
		}
		if (mi_exit.equals(src)) {
			frame.quit();
		}
		if (mi_10pt.equals(src)) {
			frame.setFontSize(10);
		}
		if (mi_12pt.equals(src)) {
			frame.setFontSize(12);
		}
		if (mi_14pt.equals(src)) {
			frame.setFontSize(14);
		}
		if (mi_about.equals(src)) {
			frame.menuAbout();
		}
		if (mi_proxy.equals(src)) {
			frame.setProxy();
		}
		if (mi_manual.equals(src)) {
			// The help pages differ only in the file name joined to DOCS under /scribe; the
			// manual, for example, is DOCS plus "/scribe/manual.pdf".
			BareBonesBrowserLaunch
					.openURL(DOCS + "/scribe/manual.pdf");
		}
		if (mi_readme.equals(src)) {
			BareBonesBrowserLaunch
					.openURL(DOCS + "/scribe/readme.html");
		}
		if (mi_license.equals(src)) {
			BareBonesBrowserLaunch
					.openURL(DOCS + "/scribe/license.html");
		}
		if (mi_testing.equals(src)) {
			frame.testing();
		}
		if (mi_testingIn.equals(src)) {
			frame.testingLoad();
		}
		if (mi_testingOut.equals(src)) {
			frame.testingSave();
		}
		if (mi_update.equals(src)) {
			// The box has already toggled when this fires, so isSelected gives the new state; that
			// state is saved first, and only switching the box on triggers an immediate check,
			// while switching it off just stores false.
			prefs.putBoolean("checkForUpdates", mi_update.isSelected());
			// if its enabled, check immediately
			if (mi_update.isSelected()) {
				frame.checkForUpdate(true);
			}

		}
	}
}
