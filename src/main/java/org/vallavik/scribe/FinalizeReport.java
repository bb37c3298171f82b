/*
 * Builds an HTML checklist of empty or missing fields in the paper entry held by the given
 * ScribeFrame, and shows it in a scrollable window. The constructor takes the frame's local_paper,
 * runs reviewPaper, and then hands the finished buffer to the ScrollHtml view, so every check runs
 * once, at construction. Each review method inspects one part of the paper and returns a Vector of
 * labels. reviewPaper and reviewExperiments write a heading only for a section whose Vector is
 * non-empty, and printVector appends each label in the shared font size and colour. Nested
 * findings, such as those for responses or modalities, are flattened into the parent Vector under
 * black sub-headings.
 */
package org.vallavik.scribe;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.vallavik.gui.ScrollHtml;
import org.vallavik.paper2.AnatomicalModality;
import org.vallavik.paper2.Contrast;
import org.vallavik.paper2.Effect;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.FunctionalModality;
import org.vallavik.paper2.Instructions;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paper2.Population;
import org.vallavik.paper2.Sessions;
import org.vallavik.paper2.SpatialNormalization;
import org.vallavik.paper2.StatisticalAnalysis;
import org.vallavik.paper2.Stimulus;
import org.vallavik.paper2.Task;

public class FinalizeReport extends JFrame {
	/*
	 * This class is intended to take in a local_paper entry and search through all of the vectors for blank or zero value
	 * entries.  It will write out a report that is formatted in html that will appear in a ScrollHtml window.  The report will
	 * denote in which vector a potential problem was found.  
	 */
	private Paper paper;
	private ScrollHtml html;
	private JPanel jp = new JPanel();
	/**
	 * This is the opening text of the report, and the report buffer starts with it, so every
	 * section is appended after this notice.
	 */
	private String intro = "This report will tell you which fields in the current entry have been left blank or have been entered as \"None.\" Some of these fields should be blank based on your paper.</h3><br>";
	/**
	 * This buffer accumulates the whole report: reviewPaper and printVector append to it, and the
	 * constructor reads it once to fill the view.
	 */
	private StringBuffer report = new StringBuffer(intro);
	/**
	 * This field is kept so that centerScreen can ask the owning frame to position this window.
	 */
	private ScribeFrame ef;
	/**
	 * These are the font attributes for every flagged line. They are spliced unquoted into font
	 * tags by printVector and by the "No ... Given" messages in reviewPaper.
	 */
	private String htmlFontSize = "2";
	private String htmlFontColor = "#C00000";

	public FinalizeReport(ScribeFrame sf) {
		paper = sf.local_paper;
		ef = sf;
		html = new ScrollHtml();
		setResizable(true);
		setSize(500,700);
		getContentPane().add(html, BorderLayout.CENTER);
		getContentPane().add(jp, BorderLayout.SOUTH);
		centerScreen();
		// All checks run before setText, so the view receives the complete report, and its text is
		// not rebuilt after this.
		reviewPaper();
		html.setText( report.toString());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					dispose();
				}
			});
		setVisible(true);
		
	}
	public  void actionPerformed(ActionEvent e){

	}
	/**
	 * Returns the labels of blank citation fields in check order. A string field counts as blank
	 * when it is null or empty, and an array counts as blank when it is null or has length zero.
	 */
	Vector<String> reviewCitation(){
		Vector<String> citationV = new Vector<String>();
		if (paper.title == null || paper.title.equals("")){
			citationV.addElement("Title");
		}
		if (paper.Month == null || paper.Month.equals("")){
			citationV.addElement("Month");
		}
		if (paper.Year == null || paper.Year.equals("")){
			citationV.addElement("Year");
		}
		if (paper.page_from == null || paper.page_from.equals("")){
			citationV.addElement("Page From");
		}
		if (paper.page_to == null || paper.page_to.equals("")){
			citationV.addElement("Page To");
		}
		if (paper.volume == null || paper.volume.equals("")){
			citationV.addElement("Volume");
		}
		if (paper.Medline_number == null || paper.Medline_number.equals("")){
			citationV.addElement("Medline Number");
		}
		if (paper.pubtype == null || paper.pubtype.equals("")){
			citationV.addElement("Publication Type");
		}
		if (paper.journal == null || paper.journal.equals("")){
			citationV.addElement("Journal");
		}
		// Only the first laboratory entry is tested, so empty strings in later elements are not
		// reported.
		if (paper.Lab == null || paper.Lab.length == 0 || paper.Lab[0].equals("")){
			citationV.addElement("Laboratory");
		}
		if (paper.Country == null || paper.Country.equals("")){
			citationV.addElement("Country");
		}
		// Keywords and authors are checked only for having elements; empty strings inside these
		// arrays pass.
		if (paper.keywords == null || paper.keywords.length == 0){
			citationV.addElement("Keywords");
		}
		if (paper.authors == null || paper.authors.length == 0){
			citationV.addElement("Authors");
		}
		citationV.trimToSize();
		return citationV;
		}
	/**
	 * The abstract body is reported under the label Results Prose, and reviewPaper files it under
	 * the Results Synopsis heading.
	 */
	public Vector<String> reviewAbstract(){
		Vector<String> abstractV = new Vector<String>();
		if (paper.abstractBody == null || paper.abstractBody.equals("")){
			abstractV.addElement("Results Prose");
		}
		abstractV.trimToSize();
		return abstractV;
	}
	/**
	 * The submitter object is dereferenced directly, so paper.submiter must be non-null before
	 * this is called.
	 */
	public Vector<String> reviewSubmitter (){
		Vector<String> v = new Vector<String>();
		if (paper.submiter.Coder_Name == null || paper.submiter.Coder_Name.equals("")){
			v.addElement("Coder Name");
		}
		if (paper.submiter.Coder_Email == null || paper.submiter.Coder_Email.equals("")){
			v.addElement("Coder Email");
		}
		if (paper.submiter.Coder_Phone == null || paper.submiter.Coder_Phone.equals("")){
			v.addElement("Coder Phone");
		}
		if (paper.submiter.Coder_Address == null || paper.submiter.Coder_Address.equals("")){
			v.addElement("Coder Address");
		}
		v.trimToSize();
		return v;
	}
	public Vector<String> reviewProseDescription (){
		Vector<String> v = new Vector<String>();
		if (paper.Prose_description == null || paper.Prose_description.equals("")){
			v.addElement("Prose Description Body");
		}
		v.trimToSize();
		return v;
	}
	/**
	 * Checks the design, then exactly one contrast text chosen by two_conditions. When
	 * two_conditions is true, only Two_cond_Contr is checked (labelled Univariate Analysis);
	 * otherwise only Mult_cond_Contr is checked (labelled Multivariate Analysis). For example,
	 * two_conditions false with an empty Mult_cond_Contr and a filled Design yields just
	 * Multivariate Analysis.
	 */
	public Vector<String> reviewAnalysis (StatisticalAnalysis stis){
		Vector<String> v = new Vector<String>();
		if(stis.Design == null || stis.Design.equals("")){
			v.addElement("Experimental Design");
		}
		if (stis.two_conditions){
			if (stis.Two_cond_Contr == null || stis.Two_cond_Contr.equals("")){
				v.addElement("Univariate Analysis");
			}
		}else{
			if (stis.Mult_cond_Contr == null || stis.Mult_cond_Contr.equals("")){
				v.addElement("Multivariate Analysis");
			}
		}
		v.trimToSize();
		return v;
	}
	public Vector<String> reviewPopulation (Population p){
		Vector<String> v = new Vector<String>();
		if (p.Name == null || p.Name.equals("")){
			v.addElement("Name");
		}
		if (p.Diagnosis == null || p.Diagnosis.equals("")){
			v.addElement("Diagnosis");
		}
		if (p.Diagnosis_Desc == null || p.Diagnosis_Desc.equals("")){
			v.addElement("Diagnosis Description");
		}
		if (p.IDC == null || p.IDC.equals("")){
			v.addElement("ICD Code");
		}
		// Numeric fields are flagged only when negative, so zero subjects or an age of 0 is not
		// reported.
		if (p.Total_Subjects < 0){
			v.addElement("Total Subjects");
		}
		if (p.handin_type == null || p.handin_type.equals("")){
			v.addElement("Handedness Category");
		}
		if (p.Age_From < 0){
			v.addElement("Minimum Age");
		}
		if (p.Age_To < 0){
			v.addElement("Maximum Age");
		}
		if (p.Mean_Age < 0){
			v.addElement("Mean Age");
		}
		if (p.Native_Lang == null || p.Native_Lang.equals("")){
			v.addElement("Native Language");
		}
		v.trimToSize();
		return v;
	}
	/**
	 * Each label is prefixed with a black dash so it nests under a sub-heading that the caller
	 * adds. An effect named exactly "None" is skipped entirely. The literal sits on the left of
	 * equals, so a null name still reaches the checks and is reported as Name. hasDesc decides
	 * whether the description is required: reviewConditions passes true, and reviewExperiments
	 * passes false for behavioral domains.
	 */
	public Vector<String> reviewEffect (Effect fect, boolean hasDesc){
		Vector<String> v = new Vector<String>();
		if (!"None".equals(fect.effect)){
			if (fect.effect == null || fect.effect.equals("")){
				v.addElement("<font color=black> - </font>Name");
			}
			if (fect.Responce_type == null || fect.Responce_type.equals("")){
				v.addElement("<font color=black> - </font>Type");
			}
			if (hasDesc){
				if (fect.description == null || fect.description.equals("")){
					v.addElement("<font color=black> - </font>Description");
				}
			}
		}
		v.trimToSize();
		return v;
	}
	/**
	 * Follows the same rules as reviewEffect: an instruction named "None" is skipped, and the
	 * description is checked only when hasDesc is true.
	 */
	public Vector<String> reviewInstructions (Instructions instr, boolean hasDesc){
		Vector<String> v = new Vector<String>();
		if (!"None".equals(instr.Instruction)){
			if (instr.Instruction == null || instr.Instruction.equals("")){
				v.addElement("<font color=black> - </font>Name");
			}
			if (hasDesc){
				if (instr.Instruction_descr == null || instr.Instruction_descr.equals("")){
					v.addElement("<font color=black> - </font>Description");
				}
			}
		}
		v.trimToSize();
		return v;
	}
	/**
	 * Here "None" as the modality, rather than a name, exempts the stimulus from all checks.
	 */
	public Vector<String> reviewStimulus (Stimulus stim, boolean hasDesc){
		Vector<String> v = new Vector<String> ();
		if (!"None".equals(stim.Stimulus_modality)){
			if (stim.Stimulus_modality == null || stim.Stimulus_modality.equals("")){
				v.addElement("<font color=black> - </font>Modality");
			}
			if (stim.Stimulus_type == null || stim.Stimulus_type.equals("")){
				v.addElement("<font color=black> - </font>Type");
			}
			if (hasDesc){
				if (stim.Stimulus_descr == null || stim.Stimulus_descr.equals("")){
					v.addElement("<font color=black> - </font>Description");
				}
			}
		}
		v.trimToSize();
		return v;
	}
	/**
	 * Flattens the task's own fields, plus the findings for each response, instruction and
	 * stimulus, into one list. A null or empty array adds a single "No ... Given" or "No ...
	 * Defined" line instead of a sub-heading.
	 */
	public Vector<String> reviewConditions (Task t){
		Vector<String> v = new Vector<String>();
		if (t.task_name == null || t.task_name.equals("")){
			v.addElement("Name");
		}
		if (t.External_variables != null && t.External_variables.length > 0){
			// A label is added for each empty entry, so two blank external variables produce two
			// identical External Variables lines.
			for (int x = 0; x < t.External_variables.length; x++){
				if (t.External_variables[x] == null || t.External_variables[x].equals("")){
					v.addElement("External Variables");
				}
			}
		}else{
			v.addElement("No External Variables Given");
		}
		if (t.External_description == null || t.External_description.equals("")){
			v.addElement("External Variable Description");
		}
		if (t.Description == null || t.Description.equals("")){
			v.addElement("Condition Description");
		}
		if (t.response != null && t.response.length > 0){
			for (int x = 0; x < t.response.length; x++){
				Vector<String> v1 = reviewEffect(t.response[x], true);
				// The sub-heading is written only when the nested check found something, so
				// complete responses add nothing. For example, a response named Press with a blank
				// type adds " - Response:Press" followed by " - Type".
				if (v1.size() > 0){
					v.addElement("<font color=black> - Response:" + t.response[x].effect + "</font>");
					for (int y = 0; y < v1.size(); y++){
						v.addElement(v1.elementAt(y));
					}
				}
			}
		}else{
			v.addElement("No Response Given");
		}
		if (t.instractions != null && t.instractions.length > 0){
			for (int x = 0; x < t.instractions.length; x++){
				Vector<String> v1 = reviewInstructions(t.instractions[x], true);
				if (v1.size() > 0){
					v.addElement("<font color=black> - Instruction:" + t.instractions[x].Instruction + "</font>");
					for (int y = 0; y < v1.size(); y++){
						v.addElement(v1.elementAt(y));
					}
				}
			}
		}else{
			v.addElement("No Instructions Given");
		}
		if (t.stimuly != null && t.stimuly.length > 0){
			for (int x = 0; x < t.stimuly.length; x++){
				Vector<String> v1 = reviewStimulus(t.stimuly[x], true);
				if (v1.size() > 0){
					// Stimuli are identified by position, not by name: index 0 prints as
					// "Stimulus: 1".
					v.addElement("<font color=black> - Stimulus: " + (x+1) + "</font>");
					for (int y = 0; y < v1.size(); y++){
						v.addElement(v1.elementAt(y));
					}
				}
			}
		}else{
			v.addElement("No Stimuli Defined");
		}
		return v;
	}
	public Vector<String> reviewSN(SpatialNormalization s){
		Vector<String> v = new Vector<String>();
		if (s.Brain_Used == null || s.Brain_Used.length == 0){
			v.addElement("Brain Used");
		}
		if (s.TheOrigin == null || s.TheOrigin.equals("")){
			v.addElement("The Origin");
		}
		v.trimToSize();
		return v;
	}
	public Vector<String> reviewSessions (Sessions s){
		Vector<String> v = new Vector<String>();
		if (s.Name == null || s.Name.equals("")){
			v.addElement("Name");
		}
		if (s.Note == null || s.Note.equals("")){
			v.addElement("Note");
		}
		v.trimToSize();
		return v;
	}
	/**
	 * Covers the experiment's own fields; reviewExperiments lists these findings under a Context
	 * sub-heading.
	 */
	public Vector<String> reviewContext (Experiment e){
		Vector<String> v = new Vector<String>();
		if (e.Name == null || e.Name.equals("")){
			v.addElement("Name");
		}
		if (e.Contexts == null || e.Contexts.length == 0){
			v.addElement("Contexts");
		}
		if (e.experiment_class == null || e.experiment_class.length == 0){
			v.addElement("Paradigm Class");
		}
		if (e.Sessions == null || e.Sessions.length == 0){
			v.addElement("Selected Sessions");
		}
		if (e.conditions == null || e.conditions.length == 0){
			v.addElement("Selected Conditions");
		}
		v.trimToSize();
		return v;		
	}
	public Vector<String> reviewContrast (Contrast c){
		Vector<String> v = new Vector<String>();
		if (c.description == null || c.description.equals("")){
			v.addElement("Contrast Description");
		}
		v.trimToSize();
		return v;
	}
	public Vector<String> reviewAnatomicalModalities (AnatomicalModality a){
		Vector<String> v = new Vector<String>();
		if (a.Modality == null || a.Modality.equals("")){
			v.addElement("Modality");
		}
		v.trimToSize();
		return v;
	}
	public Vector<String> reviewFunctionalModalities (FunctionalModality f){
		Vector<String> v = new Vector<String>();
		if (f.Modality == null || f.Modality.equals("")){
			v.addElement("Modality");
		}
		if (f.Comments == null || f.Comments.equals("")){
			v.addElement("Comments");
		}
		v.trimToSize();
		return v;
	}
	/**
	 * Gathers every sub-check of one experiment under black sub-headings. A null contrast is
	 * skipped without a message, while missing behavioral domains or functional modalities add a
	 * "No ... " line.
	 */
	public Vector<String> reviewExperiments(Experiment e){
		Vector<String> v = new Vector<String>();
		Vector<String> v1 = reviewContext(e);
		if (v1.size() > 0){
			v.addElement("<font color=black>Context</font>");
			for (int x = 0; x < v1.size(); x++){
				v.addElement(v1.elementAt(x));
			}
		}
		if (e.contrast != null){
			v1 = reviewContrast(e.contrast);
			if (v1.size() > 0){
				v.addElement("<font color=black>Contrast</font>");
				for (int x = 0; x < v1.size(); x++){
					v.addElement(v1.elementAt(x));
				}
			}
		}
		// Only the first group entry is tested for an empty string.
		if (e.population_groups_used == null || e.population_groups_used.length == 0 || e.population_groups_used[0].equals("")){
			v.addElement("<font color=black>Subjects</font>");
			v.addElement("Subject Groups Used");
		}
		if (e.Behavioral_domain != null && e.Behavioral_domain.length > 0){
			for (int x = 0; x < e.Behavioral_domain.length; x++){
				  v1 = reviewEffect(e.Behavioral_domain[x], false);
				if (v1.size() > 0){
					// The Behavioral Domains heading is added only at index 0, that is, only when
					// the first domain has findings.
					if (x == 0){
						v.addElement("<font color=black>Behavioral Domains</font>");
					}
					v.addElement("Behavioral Domain: "+(x+1));
					for (int y = 0; y < v1.size(); y++){
						v.addElement(v1.elementAt(y));
					}
				}
			}
		}else{
			v.addElement("No Behavioral Domain Defined");
		}
		if (e.functional_modalities != null && e.functional_modalities.length > 0){
			for (int x = 0; x < e.functional_modalities.length; x++){
				v1 = reviewFunctionalModalities(e.functional_modalities[x]);
				if ( v1.size() > 0){
					v.addElement("<font color=black>Functional Modality " + (x+1) + "</font>");
					for ( int y = 0; y < v1.size(); y++){
						v.addElement(v1.elementAt(y));
					}
				}
			}
		}else{
			v.addElement("No Imaging Information Given");
		}
		if (e.locations != null && e.locations.length > 0){
			// Location rows are summarised per column rather than per row, so this section gives
			// at most one line per column.
			v1 = checkLocationsColumns(e.locations);
			if (v1.size() > 0){
				v.addElement("<font color=black>Locations</font>");
			}
			for (int x = 0; x < v1.size(); x++){
				v.addElement(v1.elementAt(x));
			}
		}
		v.trimToSize();
		return v;
	}
	/**
	 * Scans every row and raises a column's flag once any row has that field null or empty; each
	 * raised flag becomes one summary line. For example, three rows where only the second lacks an
	 * SPI unit yield just "One or more SPI unit fields are blank".
	 */
	public Vector<String> checkLocationsColumns(Locations[] l){
		Vector<String> v = new Vector<String>();
		boolean xBlank = false;
		boolean yBlank = false;
		boolean zBlank = false;
		boolean pSPIValue = false;
		boolean SPIunit = false;
		boolean ext = false;
		for (int x = 0; x < l.length; x++){
			if (l[x].Publ_SPI_Val == null || l[x].Publ_SPI_Val.equals("")){
				pSPIValue = true;
			}
			if (l[x].SPI_Unit == null || l[x].SPI_Unit.equals("")){
				SPIunit = true;
			}
			if (l[x].Extend == null || l[x].Extend.equals("")){
				ext = true;
			}
		}
		if (xBlank){
			v.addElement("One or more x coordinate fields are blank");
		}
		if (yBlank){
			v.addElement("One or more y coordinate fields are blank");
		}
		if (zBlank){
			v.addElement("One or more z coordinate fields are blank");
		}
		if (pSPIValue){
			v.addElement("One or more SPI value fields are blank");
		}
		if (SPIunit){
			v.addElement("One or more SPI unit fields are blank");
		}
		if (ext){
			v.addElement("One or more extend fields are blank");
		}
		v.trimToSize();
		return v;
	}
	/**
	 * Appends sections in a fixed order: citation, submitter, prose description, subject groups,
	 * conditions, sessions, spatial normalization, experiments, results synopsis and feedback. It
	 * then writes the closing tags. Because it appends to the shared buffer, a second call would
	 * repeat every section after the closing tags.
	 */
	public void reviewPaper(){
		Vector<String> v = reviewCitation();
		if (v.size() > 0){
			report.append("<b>Citation</b><br>");
			printVector(v);
			report.append("<br>");
		}
		v = reviewSubmitter();
		if (v.size() > 0){
			report.append("<b>Submitter</b><br>");
			printVector(v);
			report.append("<br>");
		}
		v = reviewProseDescription();
		if (v.size() > 0){
			report.append("<b>Prose Description</b><br>");
			printVector(v);
			report.append("<br>");
		}
		// Each incomplete group gets its own heading built from its Name, so a null name prints as
		// "Subject Group: null" through string concatenation.
		if (paper.population != null && paper.population.length > 0){
			for (int x = 0; x < paper.population.length; x++){
				Vector<String> v1 = reviewPopulation(paper.population[x]);
				if (v1.size() > 0){
					report.append("<b>Subject Group: " + paper.population[x].Name + "</b><br>");
					printVector(v1);
					report.append("<br>");
				}
			}
		}else{
			report.append("<b>Subject Groups</b><br>");
			report.append("<font size=" + htmlFontSize + " color=" + htmlFontColor + ">No Subject Groups Defined</font><br>");
			report.append("<br>");
		}
		if (paper.tasks != null && paper.tasks.length > 0){
			// the heading is written once, before the first condition with blank fields
			boolean conditionsHeading = false;
			for (int x = 0; x < paper.tasks.length; x++){
				Vector<String> v1 = reviewConditions(paper.tasks[x]);
				if (v1.size() > 0){
					if (!conditionsHeading){
						report.append("<b>Conditions</b><br>");
						conditionsHeading = true;
					}
					report.append("Condition: " + paper.tasks[x].task_name + "<br>");
					printVector(v1);
					report.append("<br>");
				}
			}
		}else{
			report.append("<b>Conditions</b><br>");
			report.append("<font size=" + htmlFontSize + " color=" + htmlFontColor + ">No Conditions Given</font><br>");
			report.append("<br>");
		}
		// Only null is tested here, so an empty sessions array writes nothing. The Sessions
		// heading is repeated before each incomplete session.
		if (paper.sessions != null){
			for (int x = 0; x < paper.sessions.length; x++){
				Vector<String> v1 = reviewSessions(paper.sessions[x]);
				if (v1.size() > 0){
					report.append("<b>Sessions</b><br>");
					printVector(v1);
					report.append("<br>");
				}
			}
		}else{
			report.append("<b>Sessions</b><br>");
			report.append("<font size=" + htmlFontSize + " color=" + htmlFontColor + ">No Sessions Given</font><br>");
			report.append("<br>");
		}
		// When spatial normalization is present, its findings go under Brain Template; when it is
		// null, the message is filed under an Analysis Package heading instead.
		if (paper.s_n != null){
			v = reviewSN(paper.s_n);
			if (v.size() > 0){
				report.append("<b>Brain Template</b><br>");
				printVector(v);
				report.append("<br>");
			}
		}else{
			report.append("<b>Analysis Package</b><br>");
			report.append("<font size=" + htmlFontSize + " color=" + htmlFontColor + ">No Analysis Package Information Given</font><br>");
			report.append("<br>");
		}
		if (paper.experiments != null && paper.experiments.length > 0){
			for (int x = 0; x < paper.experiments.length; x++){
				Vector<String> v1 = reviewExperiments(paper.experiments[x]);
				if (v1.size() > 0){
					report.append("<b>Experiment : " + paper.experiments[x].Name + "</b><br>");
					printVector(v1);
					report.append("<br>");				
				}
			}
		}else{
			report.append("<b>Experiments</b><br>");
			report.append("<font size=" + htmlFontSize + " color=" + htmlFontColor + ">No Experiments Defined</font><br>");
			report.append("<br>");
		}
		v = reviewAbstract();
		if (v.size() > 0){
			report.append("<b>Results Synopsis</b><br>");
			printVector(v);
			report.append("<br>");
		}
		// Comments are checked inline rather than by a review method, and the label is styled the
		// same way printVector styles its lines.
		if (paper.Comments == null || paper.Comments.equals("")){
			report.append("<b>Feedback</b><br>");
			report.append("<font size=" + htmlFontSize + " color=" + htmlFontColor + ">Comments</font><br>");
			report.append("<br>");
		}
		report.append("</body></html>");
	}
	/**
	 * Writes one styled line per label. Labels may carry their own font tags, which nest inside
	 * this one, so the black sub-headings override the red colour.
	 */
	public void printVector(Vector<String> v){
		for (int x = 0; x < v.size(); x++){
			report.append("<font size=" + htmlFontSize + " color=" + htmlFontColor + ">" + v.elementAt(x) + "</font><br>");
		}
	}
	/**
	 * Positioning is delegated to the owning ScribeFrame, so ef must already be set; the
	 * constructor assigns it before calling this.
	 */
	public void centerScreen(){
		ef.setCentered(this);
	}
}
