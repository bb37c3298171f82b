/*
 * Edits one Experiment in a tabbed SaveDialog and picks its tabs by paper type. Anatomical and
 * resting papers get an imaging list and VBM analysis; all others get functional imaging,
 * conditions, contrast, paradigm class and behavioral domain. The constructor fills choices from
 * the builder and from the frame's populations, tasks and sessions, then loads the given
 * experiment. getExperiment reads every tab into a new Experiment, and save passes it to the
 * ExperimentPanel at the dialog's index before asking the frame to save the file. The saved flag,
 * set through changeFileStatus, decides whether Close asks first; switching tabs updates the
 * context help below the expert level.
 */
package org.vallavik.scribe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollList;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.FunctionalModality;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.sleuth.BuildVisualLists;
import org.vallavik.vbmscribe.ExperimentContextPanel;
import org.vallavik.vbmscribe.ExperimentImagingPanel;
import org.vallavik.vbmscribe.VBMAnalysisPanel;

/**
 * Dialog to enter or edit one experiment, with a tab per part: name and context, imaging,
 * subjects, conditions (task papers), sessions, contrast, paradigm class and behavioral domain
 * (task papers), VBM analysis (structural and resting papers) and the locations table. Save stores
 * the experiment in the Experiments tab and saves the paper; Close asks to save unsaved edits.
 */
public class ExperimentDialog extends SaveDialog implements ActionListener, ChangeListener {
	private static final long serialVersionUID = 1L;

	/**
	 * The frame supplies paper type, populations, tasks, sessions, coding level and file saving.
	 */
	public ScribeFrame father;
	/** The experiment as last stored; null for a new one not yet saved. */
	public Experiment local_experiment;

	/**
	 * panel and index say where save stores the experiment; index also names an experiment left
	 * unnamed.
	 */
	private ExperimentPanel panel;
	private int index;
	/**
	 * Becomes false when an edit calls changeFileStatus(false); close asks to save only then.
	 */
	private boolean saved = true;
	/**
	 * Fixed at construction; it decides which optional panels are built. The panels of the other
	 * kind stay null, so each use checks functional first.
	 */
	private boolean functional;
	private ScribeHelp help;

	private JCheckBox cb_activations;
	private JTabbedPane tabs;
	private ContextPanel contextPanel;
	private SelectList conditionPanel, domainPanel, pharmPanel;
	private ExperimentFunctionalPanel functionalPanel;
	private ExperimentImagingPanel imagingPanel;
	private ExperimentSubjectsPanel subjectsPanel;
	private ExperimentSessionsPanel sessionsPanel;
	private ExperimentContrastPanel contrastPanel;
	private ExperimentParadigmPanel paradigmPanel;
	private VBMAnalysisPanel vbmPanel;
	ExperimentLocationsPanel locationsPanel;

	public ExperimentDialog(ScribeFrame father, Experiment e, ExperimentPanel panel, int index,
			BuildVisualLists builder, TreeSet<String> contexts) {
		super(father, "Experiment");
		this.father = father;
		this.local_experiment = e;
		this.panel = panel;
		this.index = index;
		functional = father.getLocalPaperType() != Paper.PAPER_TYPE_ANAT && father.getLocalPaperType() != Paper.PAPER_TYPE_REST;
		// Help starts hidden; stateChanged chooses what it shows.
		help = new ScribeHelp(this, father.getCodingLevel(), father.helpLang);
		help.setVisible(false);

		cb_activations = new JCheckBox("Activations (uncheck for deactivations)", true);
		cb_activations.addActionListener(this);

		tabs = new JTabbedPane();
		// The given contexts are used when present; null falls back to the frame's contexts.
		contextPanel = new ContextPanel(builder, contexts != null ? contexts : father.contexts);
		tabs.addTab("Context", contextPanel);
		if (functional) {
			functionalPanel = new ExperimentFunctionalPanel(this);
			tabs.addTab("Imaging", functionalPanel);
		} else {
			imagingPanel = new ExperimentImagingPanel(this);
			imagingPanel.setPossibleImaging(nonNull(builder.getImaginModalityScribe()));
			tabs.addTab("Imaging", imagingPanel);
		}
		subjectsPanel = new ExperimentSubjectsPanel(this);
		// Example: a frame with two populations gives two group names. Assessments from all
		// populations are merged into a TreeSet, which sorts them and drops duplicates.
		String[] groups = new String[father.getPopulationCount()];
		TreeSet<String> assessments = new TreeSet<String>();
		for (int i = 0; i < groups.length; i++) {
			Population p = father.getPopulation(i);
			groups[i] = p.Name;
			if (p.getExternalAssessments() != null)
				for (String s : p.getExternalAssessments())
					assessments.add(s);
		}
		subjectsPanel.setPossibleSubjects(groups);
		subjectsPanel.setPossibleAssessments(assessments.toArray(new String[assessments.size()]));
		tabs.addTab("Subjects", subjectsPanel);
		if (functional) {
			String[] tasks = new String[father.getTaskCount()];
			for (int i = 0; i < tasks.length; i++)
				tasks[i] = father.getTask(i).task_name;
			conditionPanel = new SelectList("Condition", tasks);
			tabs.addTab("Conditions", conditionPanel);
		}
		sessionsPanel = new ExperimentSessionsPanel(this);
		String[] sessions = new String[father.getSessionCount()];
		for (int i = 0; i < sessions.length; i++)
			sessions[i] = father.getSession(i).Name;
		sessionsPanel.setPossibleSessions(sessions);
		// When the paper is not multi-session, the session buttons are disabled.
		if (!father.isMultiSession())
			sessionsPanel.disableSessionButtons();
		tabs.addTab("Sessions", sessionsPanel);
		if (functional) {
			contrastPanel = new ExperimentContrastPanel(this);
			tabs.addTab("Contrast", contrastPanel);
			paradigmPanel = new ExperimentParadigmPanel(this, builder);
			tabs.addTab("Paradigm Class", paradigmPanel);
			domainPanel = new SelectList("Behavioral Domain", builder.getBehavioralDomain());
			tabs.addTab("Behavioral Domain", domainPanel);
		} else {
			vbmPanel = new VBMAnalysisPanel(this, father.local_paper.population);
			vbmPanel.buildLists(builder);
			tabs.addTab("VBM Analysis", vbmPanel);
		}
		pharmPanel = new SelectList("Pharmacology", builder.getPharmacologyScribe());
		tabs.addTab("Pharmacology", pharmPanel);
		locationsPanel = new ExperimentLocationsPanel(this);
		tabs.addTab("Locations", locationsPanel);
		tabs.addChangeListener(this);

		// With a null experiment the tabs stay empty, for a new entry.
		if (e != null)
			setExperiment(e);

		getContentPane().add(cb_activations, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(savePanel, BorderLayout.SOUTH);
		saveBtn.addActionListener(this);
		closeBtn.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				close();
			}
		});
		// Marked saved after loading, so the loaded values do not count as edits.
		changeFileStatus(true);
		setSize(new Dimension(950, 650));
		father.setCentered(this);
		// Sets up help for the first tab on opening; stateChanged does not read its event, so null
		// is accepted.
		stateChanged(null);
	}

	/**
	 * Builder lists may be null; an empty array is used instead.
	 */
	private static String[] nonNull(String[] s) {
		return s == null ? new String[0] : s;
	}

	private void setExperiment(Experiment e) {
		contextPanel.setExperimentName(e.Name);
		cb_activations.setSelected(e.activations);
		contextPanel.setSelected(e.Contexts);
		pharmPanel.setSelected(e.drugEffects);
		// Groups and sessions are set only when present; the context, pharmacology, condition and
		// domain lists skip null themselves.
		if (e.population_groups_used != null)
			subjectsPanel.setSelectedSubjects(e.population_groups_used);
		subjectsPanel.setSelectedAssessments(e.externalAssessmentsUsed);
		if (e.Sessions != null)
			sessionsPanel.setSelectedSessions(e.Sessions);
		locationsPanel.setSingleSubject(e.singleSubject);
		if (functional) {
			// Only the first modality is shown and edited; getExperiment writes back a one-element
			// array.
			if (e.functional_modalities != null && e.functional_modalities.length > 0)
				functionalPanel.setFunctional(e.functional_modalities[0]);
			conditionPanel.setSelected(e.conditions);
			if (e.contrast != null)
				contrastPanel.setContrast(e.contrast);
			paradigmPanel.setParadigmClass(e.experiment_class);
			if (e.Behavioral_domain != null) {
				// Each Effect is reduced to its effect text for the list; getExperiment builds new
				// Effects from it.
				String[] d = new String[e.Behavioral_domain.length];
				for (int i = 0; i < d.length; i++)
					d[i] = e.Behavioral_domain[i].effect;
				domainPanel.setSelected(d);
			}
		} else {
			if (e.functional_modalities != null && e.functional_modalities.length > 0)
				imagingPanel.setSelectedImaging(new String[] { e.functional_modalities[0].Modality });
			if (e.vbm != null)
				vbmPanel.setAnalysis(e.vbm);
		}
	}

	/**
	 * The experiment as entered; null (after telling the user) when the locations table holds
	 * invalid coordinates.
	 */
	Experiment getExperiment() {
		locationsPanel.disableEditing();
		Locations[] locations = locationsPanel.getLocations();
		// A null result means invalid coordinates. The Locations tab is brought forward and no
		// experiment is built.
		if (locations == null) {
			tabs.setSelectedComponent(locationsPanel);
			return null;
		}
		Experiment e = new Experiment();
		e.setPaperType(father.getLocalPaperType());
		// Keeps the stored Experiment_ID so the replacement keeps its id; a new experiment gets
		// Experiment's default.
		if (local_experiment != null)
			e.Experiment_ID = local_experiment.Experiment_ID;
		e.Name = contextPanel.getExperimentName().trim();
		// Example: a blank name at index 2 becomes "Experiment 3".
		if (e.Name.equals(""))
			e.Name = "Experiment " + (index + 1);
		e.activations = cb_activations.isSelected();
		e.locations = locations;
		e.singleSubject = locationsPanel.getSingleSubject();
		e.Contexts = contextPanel.getSelected();
		e.drugEffects = pharmPanel.getSelected();
		e.population_groups_used = subjectsPanel.getSubjectGroups();
		e.externalAssessmentsUsed = subjectsPanel.getExternalAssessments();
		e.Sessions = sessionsPanel.getSessions();
		if (functional) {
			e.functional_modalities = new FunctionalModality[] { functionalPanel.getFunctional() };
			e.conditions = conditionPanel.getSelected();
			e.contrast = contrastPanel.getContrast();
			e.experiment_class = paradigmPanel.getParadigmClass();
			String[] d = domainPanel.getSelected();
			// One new Effect per selected domain, with only its effect text set.
			e.Behavioral_domain = new Effect[d.length];
			for (int i = 0; i < d.length; i++) {
				e.Behavioral_domain[i] = new Effect();
				e.Behavioral_domain[i].effect = d[i];
			}
		} else {
			String[] m = imagingPanel.getImaging();
			// With no imaging selected, functional_modalities keeps Experiment's default.
			if (m.length > 0) {
				e.functional_modalities = new FunctionalModality[] { new FunctionalModality() };
				e.functional_modalities[0].Modality = m[0];
			}
			e.vbm = vbmPanel.getAnalysis();
		}
		return e;
	}

	/** Stores the experiment in the Experiments tab and saves the paper. */
	boolean save() {
		Experiment e = getExperiment();
		// null from getExperiment means invalid locations; nothing is stored, false is returned
		// and the dialog stays open.
		if (e == null)
			return false;
		panel.replaceExperimentAt(e, index);
		// The stored experiment becomes the new reference copy, and the status shows saved before
		// the paper file is saved.
		local_experiment = e;
		changeFileStatus(true);
		father.save_file(false, true);
		return true;
	}

	void close() {
		// With unsaved edits the user is asked. If the answer sets box.id and save fails, close
		// returns and the dialog stays open; otherwise help is disposed and the dialog hidden.
		if (!saved) {
			MsgBox box = new MsgBox(isMacOS() ? father : this);
			box.showOkayCancel("This experiment has been modified.  Would you like to save it?");
			if (box.id && !save())
				return;
		}
		help.dispose();
		clearAndHide();
	}

	/** Shows whether the experiment's edits are stored. */
	public void changeFileStatus(boolean b) {
		saved = b;
		fileStatus.setText(b ? "Experiment: Saved" : "Experiment: Not Saved");
	}

	public boolean isMacOS() {
		// Reads the JVM's os.name property; a value starting with "Mac" counts as macOS.
		return System.getProperty("os.name").startsWith("Mac");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (saveBtn.equals(src))
			save();
		else if (closeBtn.equals(src))
			close();
		else if (cb_activations.equals(src))
			changeFileStatus(false);
	}

	@Override
	public void stateChanged(ChangeEvent ev) {
		// At coding levels above 1 the help is left as it is; only levels 0 and 1 get tab help.
		if (father.getCodingLevel() > 1)
			return;
		// Tabs are matched by title, so these strings must match the addTab titles. Pharmacology
		// has no match and hides the help.
		String tab = tabs.getTitleAt(tabs.getSelectedIndex());
		if (tab.equals("Context")) {
			if (functional) help.initExpContext(this); else help.initVBMExpContext(this);
		} else if (tab.equals("Imaging")) help.initExpFunctionalImaging(this);
		else if (tab.equals("Subjects")) help.initExpSubjects(this);
		else if (tab.equals("Conditions")) help.initExpConditions(this);
		else if (tab.equals("Sessions")) help.initExpSessions(this);
		else if (tab.equals("Contrast")) help.initExpContrast(this);
		else if (tab.equals("Paradigm Class")) help.initExpParadigmClass(this);
		else if (tab.equals("Behavioral Domain")) help.initExpBehavioralDomain(this);
		else if (tab.equals("VBM Analysis")) help.initExpVbmAnalysis(this);
		else if (tab.equals("Locations")) help.initExpLocations(this);
		else help.setVisible(false);
	}

	/**
	 * The name and context tab, vbmscribe's ExperimentContextPanel; its lists and name field are
	 * reached as a subclass. The given contexts are offered besides the builder's.
	 */
	class ContextPanel extends ExperimentContextPanel {
		private static final long serialVersionUID = 1L;

		ContextPanel(BuildVisualLists builder, TreeSet<String> contexts) {
			super(ExperimentDialog.this, builder);
			// Each given context is added only when the list lacks it, so repeats are dropped.
			for (String s : contexts)
				if (!list_sel_contexts.contains(s))
					list_sel_contexts.addItem(s);
		}

		String getExperimentName() {
			return tf_name.getText();
		}

		void setExperimentName(String name) {
			tf_name.setText(name);
		}

		/**
		 * Reads list_pos_contexts, the same list that setSelected fills.
		 */
		String[] getSelected() {
			return list_pos_contexts.getItems();
		}

		void setSelected(String[] s) {
			// Adds entries the list lacks and keeps those already there, so repeated calls merge.
			for (int i = 0; s != null && i < s.length; i++)
				if (!list_pos_contexts.contains(s[i]))
					list_pos_contexts.addItem(s[i]);
		}
	}

	/**
	 * Possible and selected entries side by side; Select (or a double click) and Remove move
	 * them.
	 */
	class SelectList extends JPanel implements ActionListener {
		private static final long serialVersionUID = 1L;
		ScrollList possible, selected;
		JButton select = new JButton("Select"), remove = new JButton("Remove");

		SelectList(String name, String[] items) {
			// A null item list becomes an empty one.
			possible = new ScrollList(nonNull(items));
			selected = new ScrollList();
			setLayout(new GridBagLayout());
			GridBagConstraints g = new GridBagConstraints();
			g.insets = new Insets(5, 5, 5, 5);
			g.fill = GridBagConstraints.BOTH;
			g.gridx = 0; g.gridy = 0; g.weightx = 1;
			HtmlLabel l1 = new HtmlLabel();
			l1.buildHtmlLabel("Possible " + name);
			add(l1, g);
			g.gridx = 1;
			HtmlLabel l2 = new HtmlLabel();
			l2.buildHtmlLabel("Selected " + name);
			add(l2, g);
			g.gridx = 0; g.gridy = 1; g.weighty = 1;
			add(possible, g);
			g.gridx = 1;
			add(selected, g);
			JPanel b = new JPanel(new GridLayout(1, 2, 5, 5));
			b.add(select);
			b.add(remove);
			g.gridx = 0; g.gridy = 2; g.weighty = 0; g.gridwidth = 2; g.fill = GridBagConstraints.NONE;
			add(b, g);
			select.addActionListener(this);
			remove.addActionListener(this);
			possible.addMouseListener(new java.awt.event.MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// A double click picks the entry, just as Select does.
					if (e.getClickCount() == 2)
						pick((String) possible.getSelectedValue());
				}
			});
		}

		void pick(String s) {
			// Blanks, null and duplicates are ignored; only an actual addition marks the
			// experiment unsaved.
			if (s != null && !s.equals("") && !selected.contains(s)) {
				selected.addItem(s);
				changeFileStatus(false);
			}
		}

		String[] getSelected() {
			return selected.getItems();
		}

		void setSelected(String[] s) {
			// Loading entries does not mark the experiment unsaved, unlike pick.
			for (int i = 0; s != null && i < s.length; i++)
				if (!selected.contains(s[i]))
					selected.addItem(s[i]);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if (select.equals(src)) {
				pick((String) possible.getSelectedValue());
			} else if (remove.equals(src)) {
				int i = selected.getSelectedIndex();
				// Removal needs a selected entry and only then marks the experiment unsaved.
				if (i >= 0) {
					selected.removeItemAt(i);
					changeFileStatus(false);
				}
			}
		}
	}
}
