package org.vallavik.sleuth;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.vallavik.gui.ScrollText;
import org.vallavik.paperio.obj.GenericStatement;

/**
 * Base of the modal dialogs that build a search statement: the logic controls (NOT, AND/OR), the
 * statement text and the OK / Clear / Cancel controls. Subclasses add their own parts in init and
 * lay them out in searchLayout, then show the dialog. Cancel gives back the statement as it came.
 */
public class GenericSearchDialog extends JDialog implements ActionListener {

	protected SleuthFrame frame;
	protected GenericStatement search_statement;
	protected boolean changed = false;

	protected JCheckBox check_not;
	protected JRadioButton radio_and, radio_or;
	protected ScrollText ta_statement;
	protected JPanel MainPanel, pan_logic, pan_control;
	protected JLabel lab_logic;

	private GenericStatement original;
	private JButton but_ok, but_clear, but_cancel;

	public GenericSearchDialog(SleuthFrame frame, BuildVisualLists lists, GenericStatement st) {
		super(frame, true);
		this.frame = frame;
		original = st;
		// Edits go to a clone so that Cancel can hand back the statement passed in, which the
		// dialog never changes.
		search_statement = st.get_clone();
		// Subclass overrides of init and searchLayout run from this constructor, before the
		// subclass's own field initializers have run.
		init(lists);
		searchLayout();
		// pack comes after searchLayout so the size fits the parts the subclass placed.
		pack();
		frame.setCentered(this);
	}

	/** create the shared controls */
	public void init(BuildVisualLists lists) {
		MainPanel = new JPanel();
		lab_logic = new JLabel("Logic:");
		check_not = new JCheckBox("NOT");
		radio_and = new JRadioButton("AND", true);
		radio_or = new JRadioButton("OR");
		ButtonGroup group = new ButtonGroup();
		group.add(radio_and);
		group.add(radio_or);
		pan_logic = new JPanel();
		pan_logic.add(check_not);
		pan_logic.add(radio_and);
		pan_logic.add(radio_or);

		ta_statement = new ScrollText();
		ta_statement.setEditable(false);

		but_ok = new JButton("OK");
		but_clear = new JButton("Clear");
		but_cancel = new JButton("Cancel");
		but_ok.addActionListener(this);
		but_clear.addActionListener(this);
		but_cancel.addActionListener(this);
		pan_control = new JPanel();
		pan_control.add(but_clear);
		pan_control.add(but_cancel);
		pan_control.add(but_ok);
	}

	/** lay out the dialog; subclasses place the shared controls with their own */
	public void searchLayout() {
		MainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/** empty the statement */
	public void clear() {
		search_statement.clear_all();
		changed = true;
	}

	/**
	 * The logic word joining the next item to the statement: none for the first item unless NOT
	 * is checked, otherwise NOT when checked, else AND or OR.
	 */
	public String getLogic(boolean first) {
		if (check_not.isSelected()) return "NOT";
		// The first item gets no joining word unless NOT is checked.
		if (first) return "";
		return radio_or.isSelected() ? "OR" : "AND";
	}

	/** the statement built, or the one given when the dialog was cancelled */
	public GenericStatement getStatement() {
		return search_statement;
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == but_clear) clear();
		// OK keeps the edited clone; changed stays as clear or a subclass left it.
		if (obj == but_ok) dispose();
		if (obj == but_cancel) {
			// Cancel puts back the object given to the constructor, so getStatement returns it
			// unchanged.
			search_statement = original;
			changed = false;
			dispose();
		}
	}
}
