/*
 * Lays out a condition editor with a name row above four tabs: stimuli, responses, instruction and
 * external variables. Each choice is filled first from the builder's lists and then from the
 * edited condition, if one is given. OK runs verify, which builds a new Task from the panels
 * instead of changing the given one, checks the name against the frame's other conditions and
 * stores the result in current. Cancel leaves current null. The instruction choice grows when the
 * user adds entries through its Other item, and those entries also go into the frame's lists. A
 * ScribeHelp window follows the selected tab unless the coding level is above 1.
 */
package org.vallavik.scribe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.Instructions;
import org.vallavik.paper2.Task;
import org.vallavik.sleuth.BuildVisualLists;

/**
 * Dialog to enter or edit a condition: its name, stimuli, responses, instruction and external
 * variables. getCurrentTask gives the condition after OK, null after Cancel.
 */
public class TaskDialog extends JDialog implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 1L;

	public ScribeFrame father;
	/** Sparsely coded paper: the stimulus, response and variable controls are read-only. */
	public boolean sparse;

	/**
	 * The condition being edited, or null for a new one; here it is only read, for its old name
	 * and its Description.
	 */
	private Task task;
	/**
	 * The result built by verify; it stays null until OK succeeds, and Cancel sets it back to
	 * null.
	 */
	private Task current;
	ConditionStimulusPanel stimulus;
	private ConditionResponsePanel response;
	private ConditionExternalVariablePanel external;
	private JPanel instructionPanel;
	private JComboBox<String> ch_instruction;
	private ScrollText tf_instruction;
	private HtmlLabel lab_instruction, lab_instr_descr;
	private JTabbedPane tabs;
	JButton but_ok, but_cancel;
	private ScribeHelp help;

	public TaskDialog(ScribeFrame father, Task t, BuildVisualLists builder, boolean hideGui) {
		super(father);
		this.father = father;
		this.task = t;
		// Copied once at construction, so a later change to the frame's sparse flag does not reach
		// an open dialog.
		sparse = father.sparse;
		// The help window starts hidden; stateChanged fills it for the selected tab at the end of
		// the constructor.
		help = new ScribeHelp(this, father.getCodingLevel(), father.helpLang);
		help.setVisible(false);

		stimulus = new ConditionStimulusPanel(this, hideGui);
		response = new ConditionResponsePanel(this, hideGui);
		external = new ConditionExternalVariablePanel(this, builder, sparse);
		external.setSparse(sparse);
		// Laterality choices start with None and have no Other item, while content, stimulus type
		// and response type end with Other. Builder items named Other or starting with "All " are
		// dropped, so each choice has at most one Other, placed last.
		fill(stimulus.stimulusLateralityJCB, builder.getStimulusLaterality(), "None", false);
		fill(stimulus.stimulusContentJCB, builder.getStimulusContent(), null, true);
		fill(stimulus.ch_stim1, builder.getStimulusType(), null, true);
		fill(stimulus.ch_stim_2, builder.getStimulusModality(), null, false);
		fill(response.responseLateralityJCB, builder.getResponseLaterality(), "None", false);
		fill(response.ch_overt_resp_mod, builder.getResponseType(), null, true);
		fill(response.ch_resp1, builder.getResponseModality(), null, false);
		if (builder.getExternalVariable() != null)
			external.list_pos_external.setItems(builder.getExternalVariable());

		ch_instruction = new JComboBox<String>();
		// Index 0 is None and the last item is Other; actionPerformed relies on this when it
		// resets to index 0, and select relies on it when it inserts before the last item.
		fill(ch_instruction, builder.getInstruction(), "None", true);
		tf_instruction = new ScrollText(500);
		tf_instruction.setEditable(true);
		lab_instruction = new HtmlLabel();
		lab_instruction.setHtmlColor("Black");
		lab_instruction.buildHtmlLabel("Choose the Instruction");
		lab_instr_descr = new HtmlLabel();
		lab_instr_descr.setHtmlColor("Black");
		lab_instr_descr.buildHtmlLabel("Provide Short Description");
		instructionPanel = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		g.insets = new Insets(5, 5, 5, 5);
		g.fill = GridBagConstraints.HORIZONTAL;
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = 0; g.gridy = 0; g.weightx = 1;
		instructionPanel.add(lab_instruction, g);
		g.gridy = 1; instructionPanel.add(ch_instruction, g);
		g.gridy = 2; instructionPanel.add(lab_instr_descr, g);
		g.gridy = 3; g.weighty = 1; g.fill = GridBagConstraints.BOTH;
		instructionPanel.add(tf_instruction, g);

		// Loaded values replace the defaults; only the first stored instruction is shown, since
		// verify saves exactly one.
		if (t != null) {
			stimulus.setTaskName(t.task_name);
			if (t.stimuly != null)
				stimulus.setStimulus(t.stimuly);
			if (t.response != null)
				response.setResponse(t.response);
			if (t.External_variables != null)
				external.setExternal(t.External_variables);
			external.setDescription(t.External_description);
			if (t.instractions != null && t.instractions.length > 0) {
				select(ch_instruction, t.instractions[0].Instruction);
				tf_instruction.setText(t.instractions[0].Instruction_descr);
			}
		}

		// The listener is added only after loading, so selecting the stored instruction cannot run
		// actionPerformed, which would prompt if that instruction were Other.
		ch_instruction.addActionListener(this);

		JPanel name = new JPanel(new BorderLayout(5, 5));
		name.add(stimulus.lab_name, BorderLayout.WEST);
		name.add(stimulus.tf_class_name, BorderLayout.CENTER);
		tabs = new JTabbedPane();
		tabs.addTab("Stimuli", stimulus);
		tabs.addTab("Responses", response);
		tabs.addTab("Instruction", instructionPanel);
		tabs.addTab("External Variables", external);
		tabs.addChangeListener(this);
		but_ok = new JButton("OK");
		but_ok.addActionListener(this);
		but_cancel = new JButton("Cancel");
		but_cancel.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(but_cancel);
		buttons.add(but_ok);
		getContentPane().add(name, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(new Dimension(850, 600));
		father.setCentered(this);
		// Called directly with a null event so the help matches the first tab, Stimuli, before any
		// tab change.
		stateChanged(null);
	}

	/** Fills a choice with first (if given), the items, and Other last if asked for. */
	private static void fill(JComboBox<String> combo, String[] items, String first, boolean other) {
		if (first != null)
			combo.addItem(first);
		// Example: items {None, Left, Other, All sides} with first None and other true give None,
		// Left, Other.
		for (int i = 0; items != null && i < items.length; i++)
			if (!items[i].equals("Other") && !items[i].equals(first) && !items[i].startsWith("All "))
				combo.addItem(items[i]);
		if (other)
			combo.addItem("Other");
	}

	/**
	 * Selects value, adding it first if the list lacks it. A non-editable JComboBox ignores
	 * setSelectedItem for an absent item, and the equals check detects that. The value is then put
	 * before the last item, ahead of Other: None, Read, Other with value Write gives None, Read,
	 * Write, Other. Math.max keeps the index at 0 for an empty list.
	 */
	private static void select(JComboBox<String> combo, String value) {
		if (value == null)
			return;
		combo.setSelectedItem(value);
		if (!value.equals(combo.getSelectedItem())) {
			combo.insertItemAt(value, Math.max(0, combo.getItemCount() - 1));
			combo.setSelectedItem(value);
		}
	}

	public Task getCurrentTask() {
		return current;
	}

	/** The frame, as owner for message boxes on Mac OS. */
	public Frame getFrame() {
		return father;
	}

	public void setFonts(Font f) {
		stimulus.setFonts(f);
		response.setFonts(f);
		external.setFonts(f);
		tabs.setFont(f);
		ch_instruction.setFont(f);
		tf_instruction.setFont(f);
		lab_instruction.setHtmlFont(f);
		lab_instr_descr.setHtmlFont(f);
		but_ok.setFont(f);
		but_cancel.setFont(f);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// At coding level 2 or above, help is set up for neither tab.
		if (father.getCodingLevel() > 1)
			return;
		if (tabs.getSelectedComponent() == external)
			help.initConditionExtVar(this);
		else
			help.initConditionMain(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (ch_instruction.equals(src) && "Other".equals(ch_instruction.getSelectedItem())) {
			String s = JOptionPane.showInputDialog(this, "Please enter the new instruction.", "New Instruction", JOptionPane.INFORMATION_MESSAGE);
			// An empty or cancelled entry sends the choice back to index 0, which is None.
			if (s != null && !s.equals("")) {
				// A new entry flags the frame's local lists as changed and is added to its
				// instruction list as well as to this choice.
				father.setLocalChanges(true);
				father.addToFuncList("instruction", s);
				select(ch_instruction, s);
			} else
				ch_instruction.setSelectedIndex(0);
		} else if (but_ok.equals(src)) {
			// verify closes the dialog only when the name is accepted; otherwise the dialog stays
			// open with its entries.
			verify();
		} else if (but_cancel.equals(src)) {
			current = null;
			help.dispose();
			dispose();
		}
	}

	/**
	 * Builds the condition; an empty name becomes "Condition N", and a name another condition
	 * has is refused. A renamed condition is renamed in the experiments too.
	 */
	void verify() {
		Task t = new Task();
		t.task_name = stimulus.getClassName().trim();
		// Example: with three conditions, an empty name becomes Condition 4, and that name then
		// goes through the same uniqueness check.
		if (t.task_name.equals(""))
			t.task_name = "Condition " + (father.getTaskCount() + 1);
		String old = task == null ? null : task.task_name;
		// An unchanged name is not compared, because the edited condition would match itself; a
		// new condition has old null and is always checked.
		if (!t.task_name.equals(old)) {
			for (int i = 0; i < father.getTaskCount(); i++) {
				if (t.task_name.equals(father.getTask(i).task_name)) {
					new MsgBox(this).showOkayBox("The name has to be unique to this Condition");
					return;
				}
			}
		}
		t.stimuly = stimulus.getStimulus();
		t.response = response.getResponse();
		t.External_variables = external.getExternal();
		t.External_description = external.getDescription();
		Instructions in = new Instructions();
		in.Instruction = (String) ch_instruction.getSelectedItem();
		in.Instruction_descr = tf_instruction.getText();
		// Only the selected instruction and its description are saved, as a one-element array.
		t.instractions = new Instructions[] { in };
		// Description is not edited here, so it is carried over from the edited condition.
		if (task != null)
			t.Description = task.Description;
		// The rename reaches the experiments only for an existing condition whose name changed,
		// and only after the uniqueness check has passed.
		if (old != null && !old.equals(t.task_name))
			father.init_cond_name_change(old, t.task_name);
		// current is set before dispose so the caller can read it once the dialog has closed.
		current = t;
		help.dispose();
		dispose();
	}
}
