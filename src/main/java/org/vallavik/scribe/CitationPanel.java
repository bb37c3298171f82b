/*
 * Edits one paper's citation. Text fields hold free values, combo boxes hold journal, city,
 * country, month, year and publication type, and three ChoiceList editors hold ordered authors,
 * keywords and laboratories. buildLists refills every choice from a BuildVisualLists and keeps the
 * current entry by reading it with getCitation and writing it back with setCitation. Choosing
 * "Other" in journal, city, country or a ChoiceList asks for a new value, marks local changes on
 * the frame and adds the value to its VBM or functional list, depending on paper type. The item
 * listener is detached whenever the panel itself changes a combo, so only user selections can open
 * that prompt.
 */
package org.vallavik.scribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollList;
import org.vallavik.paper2.Citation;
import org.vallavik.paper2.Paper;
import org.vallavik.sleuth.BuildVisualLists;

/**
 * Panel for the paper's citation: title, authors, journal, keywords, laboratory, city, country,
 * month, year, pages, volume, Medline number and publication type. Choices come from the search
 * lists; an "Other" entry is asked for and added to the local search list.
 */
public class CitationPanel extends JPanel implements ItemListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The leading empty entry matches a citation with no type, because select turns a null value
	 * into an empty string.
	 */
	private static final String[] PUB_TYPES = { "", "Journal Article", "Review", "Book Chapter", "Conference Proceedings" };

	private ScribeFrame frame;
	/**
	 * paper_id and doi have no widget; they are carried from setCitation to getCitation so the
	 * returned citation keeps them.
	 */
	private int paper_id;
	private String doi;

	private JLimitedTextField tf_title;
	private JLimitedTextField tf_volume;
	private JLimitedTextField tf_page_from;
	private JLimitedTextField tf_page_to;
	private JLimitedTextField tf_medline;
	private JComboBox<String> ch_journal;
	private JComboBox<String> ch_city;
	private JComboBox<String> ch_country;
	private JComboBox<String> ch_month;
	private JComboBox<String> ch_year;
	private JComboBox<String> ch_pubtype;
	private ChoiceList authors;
	private ChoiceList keywords;
	private ChoiceList labs;
	/**
	 * Every label made by label() is kept here so setFonts can restyle it.
	 */
	private Vector<HtmlLabel> labels = new Vector<HtmlLabel>();

	/**
	 * The combos stay empty, apart from publication type, until buildLists fills them.
	 */
	public CitationPanel(ScribeFrame frame, BuildVisualLists builder) {
		this.frame = frame;
		init();
		initLayout();
	}

	void init() {
		tf_title = new JLimitedTextField(500);
		tf_volume = new JLimitedTextField(20);
		tf_page_from = new JLimitedTextField(20);
		tf_page_to = new JLimitedTextField(20);
		tf_medline = new JLimitedTextField(20);
		ch_journal = new JComboBox<String>();
		ch_city = new JComboBox<String>();
		ch_country = new JComboBox<String>();
		ch_month = new JComboBox<String>();
		ch_year = new JComboBox<String>();
		ch_pubtype = new JComboBox<String>(PUB_TYPES);
		authors = new ChoiceList("authors", "Please enter the new author (Last, First).");
		keywords = new ChoiceList("keywords", "Please enter the new keyword.");
		labs = new ChoiceList("institution", "Please enter the new laboratory or institution.");

		tf_title.setToolTipText("Please enter the paper's full title.");
		tf_medline.setToolTipText("Please enter the Medline (PubMed) number.");
		authors.list.setToolTip("Authors in the order of the paper; choose from the list above or pick Other.");
		// Only journal, city and country react to "Other"; month, year and publication type have
		// no such handling.
		ch_journal.addItemListener(this);
		ch_city.addItemListener(this);
		ch_country.addItemListener(this);
	}

	void initLayout() {
		setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(4, 5, 4, 5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		// Title label and field span all four columns, on rows 0 and 1.
		grid.gridx = 0; grid.gridy = 0; grid.gridwidth = 4;
		add(label("Title"), grid);
		grid.gridy = 1;
		add(tf_title, grid);

		// From row 2 the left two columns hold the three list editors, each under its label; the
		// weights let them take the extra space.
		grid.gridwidth = 2; grid.weightx = 1; grid.weighty = 1;
		grid.fill = GridBagConstraints.BOTH;
		grid.gridy = 2; add(label("Authors"), grid);
		grid.gridy = 3; add(authors, grid);
		grid.gridy = 4; add(label("Keywords"), grid);
		grid.gridy = 5; add(keywords, grid);
		grid.gridy = 6; add(label("Laboratory / Institution"), grid);
		grid.gridy = 7; add(labs, grid);

		// The right side is a nested grid with one label-and-field row per entry of names, so
		// names and fields must stay the same length and in the same order.
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.insets = new Insets(4, 5, 4, 5);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.anchor = GridBagConstraints.NORTHWEST;
		String[] names = { "Journal", "Publication Type", "Volume", "Page From", "Page To", "Month", "Year", "City", "Country", "Medline Number" };
		java.awt.Component[] fields = { ch_journal, ch_pubtype, tf_volume, tf_page_from, tf_page_to, ch_month, ch_year, ch_city, ch_country, tf_medline };
		for (int i = 0; i < names.length; i++) {
			g.gridx = 0; g.gridy = i; g.weightx = 0;
			fieldPanel.add(label(names[i]), g);
			g.gridx = 1; g.weightx = 1;
			fieldPanel.add(fields[i], g);
		}
		// An empty filler with weighty 1 below the last row pushes the fields to the top.
		g.gridy = names.length; g.weighty = 1;
		fieldPanel.add(new JPanel(), g);
		// The nested panel starts at row 2 in columns 2 and 3 and spans six rows (2 to 7), beside
		// the list editors.
		grid.gridx = 2; grid.gridy = 2; grid.gridheight = 6; grid.gridwidth = 2;
		add(fieldPanel, grid);
	}

	private HtmlLabel label(String text) {
		HtmlLabel l = new HtmlLabel();
		l.buildHtmlLabel(text);
		labels.add(l);
		return l;
	}

	/**
	 * Fills the choices from the lists; the entries already chosen are kept.
	 */
	public void buildLists(BuildVisualLists builder) {
		// The current entry is read with both flags false, so no warning appears, before the
		// combos are emptied. setCitation then restores it, and select adds back any value the new
		// lists lack.
		Citation keep = getCitation(false, false);
		fill(ch_journal, builder.getJournalScribe(), true);
		fill(ch_city, builder.getCityScribe(), true);
		fill(ch_country, builder.getCountryScribe(), true);
		fill(ch_month, builder.getMonths(), false);
		fill(ch_year, builder.getYears(), false);
		authors.setChoices(builder.getAuthorsScribe());
		keywords.setChoices(builder.getKeywordsScribe());
		labs.setChoices(builder.getInstitutionScribe());
		setCitation(keep);
	}

	/**
	 * The listener is off while refilling, so selection changes caused by clearing and adding
	 * items never reach itemStateChanged.
	 */
	private void fill(JComboBox<String> combo, String[] items, boolean other) {
		combo.removeItemListener(this);
		combo.removeAllItems();
		// With other set, the frame builds the items and a null list is passed as empty; without
		// it, a blank first entry comes before the items.
		if (other)
			frame.buildBlankListOther(combo, items == null ? new String[0] : items);
		else {
			combo.addItem("");
			for (int i = 0; items != null && i < items.length; i++)
				combo.addItem(items[i]);
		}
		combo.addItemListener(this);
	}

	/** Selects the value, adding it (before a trailing "Other") when the list lacks it. */
	private void select(JComboBox<String> combo, String value) {
		// A null value becomes an empty string, so an unset field selects, or adds, the blank
		// entry.
		if (value == null)
			value = "";
		combo.removeItemListener(this);
		boolean found = false;
		for (int i = 0; i < combo.getItemCount(); i++)
			if (value.equals(combo.getItemAt(i)))
				found = true;
		// Example: list ["", "A", "Other"] and value "B" gives n 3; "B" is inserted at index 2,
		// giving ["", "A", "B", "Other"], so Other stays last.
		if (!found) {
			int n = combo.getItemCount();
			if (n > 0 && "Other".equals(combo.getItemAt(n - 1)))
				combo.insertItemAt(value, n - 1);
			else
				combo.addItem(value);
		}
		// The listener comes back only after the selection is made, so a value set by code never
		// opens the prompt, even "Other" itself.
		combo.setSelectedItem(value);
		combo.addItemListener(this);
	}

	private static String text(JComboBox<String> combo) {
		// getSelectedItem is null on an empty combo; an empty string is returned instead.
		Object o = combo.getSelectedItem();
		return o == null ? "" : o.toString();
	}

	public void setCitation(Citation c) {
		// A null argument is replaced by a new Citation, so the panel shows that object's field
		// values.
		if (c == null)
			c = new Citation();
		paper_id = c.paper_id;
		doi = c.doi;
		tf_title.setText(c.title);
		tf_volume.setText(c.volume);
		tf_page_from.setText(c.page_from);
		tf_page_to.setText(c.page_to);
		tf_medline.setText(c.Medline_number);
		select(ch_journal, c.journal);
		select(ch_city, c.City);
		select(ch_country, c.Country);
		select(ch_month, c.Month);
		select(ch_year, c.Year);
		select(ch_pubtype, c.pubtype);
		// Each ChoiceList replaces its list with the given entries in order; null leaves it empty.
		authors.setItems(c.authors);
		keywords.setItems(c.keywords);
		labs.setItems(c.Lab);
	}

	/**
	 * The citation as entered. With errorReport or finalized set, a missing title, author,
	 * journal or year is reported to the user.
	 */
	public Citation getCitation(boolean errorReport, boolean finalized) {
		// The argument order must match Citation's constructor. A new object is built on each
		// call, and the panel keeps no reference to it.
		Citation c = new Citation(tf_title.getText(), text(ch_journal), tf_volume.getText(),
				tf_page_from.getText(), tf_page_to.getText(), text(ch_pubtype), authors.list.getItems(),
				keywords.list.getItems(), text(ch_month), text(ch_year), text(ch_country), text(ch_city),
				labs.list.getItems(), tf_medline.getText(), doi);
		c.paper_id = paper_id;
		// Either flag only triggers the warning; the citation is returned whether or not anything
		// is missing.
		if (errorReport || finalized) {
			String missing = "";
			// Only the title is trimmed before the test, so a title of spaces counts as missing.
			// Example: empty title and no authors give "Please fill in the citation's", then Title
			// and Authors on their own lines.
			if (c.title.trim().equals("")) missing += "\n  Title";
			if (c.authors.length == 0) missing += "\n  Authors";
			if (c.journal.equals("")) missing += "\n  Journal";
			if (c.Year.equals("")) missing += "\n  Year";
			if (missing.length() > 0) {
				MsgBox box = new MsgBox(frame);
				box.setIconWarning();
				box.showOkayBox("Please fill in the citation's" + missing);
			}
		}
		return c;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only a newly selected "Other" item acts; deselection events and other choices are
		// ignored.
		if (e.getStateChange() != ItemEvent.SELECTED || !"Other".equals(e.getItem()))
			return;
		JComboBox<?> src = (JComboBox<?>) e.getSource();
		if (ch_journal.equals(src))
			addOther(ch_journal, "journals", "Please enter the new journal.");
		else if (ch_city.equals(src))
			addOther(ch_city, "city", "Please enter the new city.");
		else if (ch_country.equals(src))
			addOther(ch_country, "country", "Please enter the new country.");
	}

	/**
	 * A cancelled or blank answer resets the combo to index 0 so "Other" does not stay selected;
	 * otherwise select inserts the value before Other and selects it with the listener off.
	 */
	private void addOther(JComboBox<String> combo, String listName, String question) {
		String s = askOther(listName, question);
		if (s == null)
			combo.setSelectedIndex(0);
		else
			select(combo, s);
	}

	/**
	 * Asks for a new entry and adds it to the local search list of the paper type; null if none
	 * was given.
	 */
	private String askOther(String listName, String question) {
		// showInputDialog returns null on cancel; a blank answer is treated the same way.
		String s = JOptionPane.showInputDialog(this, question, "Other", JOptionPane.INFORMATION_MESSAGE);
		if (s == null || s.trim().equals(""))
			return null;
		s = s.trim();
		frame.setLocalChanges(true);
		// Anatomical and resting papers add to the VBM lists, all other types to the functional
		// lists; listName picks the list.
		if (frame.getLocalPaperType() == Paper.PAPER_TYPE_ANAT || frame.getLocalPaperType() == Paper.PAPER_TYPE_REST)
			frame.addToVbmList(listName, s);
		else
			frame.addToFuncList(listName, s);
		return s;
	}

	public void setFonts(Font f) {
		setFont(f);
		for (HtmlLabel l : labels)
			l.setHtmlFont(f);
		JComboBox<?>[] combos = { ch_journal, ch_city, ch_country, ch_month, ch_year, ch_pubtype };
		for (JComboBox<?> c : combos)
			c.setFont(f);
		JTextField[] fields = { tf_title, tf_volume, tf_page_from, tf_page_to, tf_medline };
		for (JTextField t : fields)
			t.setFont(f);
		authors.setFonts(f);
		keywords.setFonts(f);
		labs.setFonts(f);
	}

	/**
	 * An ordered list of entries: a choice adds to the list (Other asks for a new one), and the
	 * buttons remove or move the selected entry.
	 */
	class ChoiceList extends JPanel implements ActionListener {
		private static final long serialVersionUID = 1L;
		/**
		 * listName and question are passed to askOther when "Other" is chosen.
		 */
		String listName, question;
		JComboBox<String> choice = new JComboBox<String>();
		/**
		 * The entries chosen so far, in order; getCitation reads them from here.
		 */
		ScrollList list = new ScrollList();
		JButton remove = new JButton("Remove");
		JButton up = new JButton("Up");
		JButton down = new JButton("Down");

		ChoiceList(String listName, String question) {
			this.listName = listName;
			this.question = question;
			list.setRows(4);
			setLayout(new GridBagLayout());
			GridBagConstraints g = new GridBagConstraints();
			g.fill = GridBagConstraints.BOTH;
			g.gridx = 0; g.gridy = 0; g.weightx = 1;
			add(choice, g);
			g.gridy = 1; g.weighty = 1;
			add(list, g);
			JPanel buttons = new JPanel(new GridLayout(3, 1));
			buttons.add(remove);
			buttons.add(up);
			buttons.add(down);
			// The button column keeps its natural size and sits at the top, beside the list.
			g.gridx = 1; g.weightx = 0; g.weighty = 0; g.fill = GridBagConstraints.NONE;
			g.anchor = GridBagConstraints.NORTH;
			add(buttons, g);
			choice.addActionListener(this);
			remove.addActionListener(this);
			up.addActionListener(this);
			down.addActionListener(this);
		}

		/**
		 * The listener is off while rebuilding; otherwise each selection change while filling
		 * would run actionPerformed and add entries to the list.
		 */
		void setChoices(String[] items) {
			choice.removeActionListener(this);
			choice.removeAllItems();
			frame.buildBlankListOther(choice, items == null ? new String[0] : items);
			choice.addActionListener(this);
		}

		void setItems(String[] items) {
			list.removeAllItems();
			for (int i = 0; items != null && i < items.length; i++)
				list.addItem(items[i]);
		}

		void setFonts(Font f) {
			choice.setFont(f);
			list.setFont(f);
			remove.setFont(f);
			up.setFont(f);
			down.setFont(f);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if (choice.equals(src)) {
				String s = text(choice);
				// A new value goes in just before the last item, so it is offered next time.
				// Example: ["", "A", "Other"] plus "B" gives ["", "A", "B", "Other"].
				if (s.equals("Other")) {
					s = askOther(listName, question);
					if (s != null && !s.equals("Other"))
						choice.insertItemAt(s, choice.getItemCount() - 1);
				}
				// A cancelled prompt (null), the blank entry and entries already listed add
				// nothing.
				if (s != null && !s.equals("") && !list.contains(s))
					list.addItem(s);
				// Resetting to the first entry runs this handler again. Because the index is then
				// 0, the reset is not repeated, and the first entry is added only if it is
				// non-empty and new.
				if (choice.getItemCount() > 0 && choice.getSelectedIndex() != 0)
					choice.setSelectedIndex(0);
			} else if (remove.equals(src)) {
				// Remove needs a selected entry; -1 means none is selected.
				int i = list.getSelectedIndex();
				if (i >= 0)
					list.removeItemAt(i);
			} else if (up.equals(src)) {
				list.shiftUp();
			} else if (down.equals(src)) {
				list.shiftDown();
			}
		}
	}
}
