/*
 * Loads the HTML help texts for one language from an XML resource and shows the right one in this
 * help dialog when a scribe frame, panel or dialog asks for it. Each constructor sets paperType,
 * codingLevel and prefLang, then runs loadHelpTextXml, which copies every matching entry into one
 * string field per section and detail level. The init methods, and updateHelpText for tab names,
 * hide the dialog, set a title and the text picked by codingLevel (level 0 or level 1 field), then
 * show it again. Most of them show nothing when codingLevel is 2, and updateText can change
 * codingLevel for all later calls.
 */
package org.vallavik.scribe;

import java.util.Vector;

import javax.swing.JDialog;

import org.vallavik.gui.HelpDialog;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.HelpText;
import org.vallavik.paperio.HelpXML;

public class ScribeHelp extends HelpDialog
{
	private static final long serialVersionUID = 1L;
	
	// from paper
	private int paperType;
	
	// from scribe
	private int codingLevel;
	
	// owner frame
	Object owner;
	
	// document
	String helpTextDocument = "helpText.xml";
	
	// help texts
	String subjectHelpTextLevel0 = "";
	String subjectHelpTextLevel1 = "";
	String conditionHelpTextLevel0 = "";
	String conditionHelpTextLevel1 = "";
	String conditionExpVarHelpLevel0 = "";
	String conditionExpVarHelpLevel1 = "";
	String sessionHelpLevel0 = "";
	String sessionHelpLevel1 = "";
	
	/**
	 * Only a level-0 field exists for the VBM context; level-1 entries of that section are stored
	 * in experimentContextHelpLevel1, shared with the plain context help.
	 */
	String experimentVBMContextHelpLevel0 = "";
	
	String experimentContextHelpLevel0 = "";
	String experimentContextHelpLevel1 = "";
	String experimentFunctionalImagingHelp = "";
	String experimentSubjectsHelp = "";
	String experimentConditionsHelpLevel0 = "";
	String experimentConditionsHelpLevel1 = "";
	String experimentSessionsHelp = "";
	String experimentContrastHelpLevel0 = "";
	String experimentContrastHelpLevel1 = "";
	String experimentParadigmClassHelpLevel0 = "";
	String experimentParadigmClassHelpLevel1 = "";
	String experimentBehavioralDomainHelpLevel0 = "";
	String experimentBehavioralDomainHelpLevel1 = "";
	String experimentLocationsHelpLevel0 = "";
	String experimentLocationsHelpLevel1 = "";
	
	String subjectsDescriptionHelpLevel0 = "";
	String subjectsDescriptionHelpLevel1 = "";
	String subjectsDiagnosisHelpLevel0 = "";
	String subjectsDiagnosisHelpLevel1 = "";
	String subjectsExternalAssessmentsHelpLevel0 = "";
	String subjectsExternalAssessmentsHelpLevel1 = "";
	
	String experimentVBMAnalysisHelpLevel0 = "";
	String experimentVBMAnalysisHelpLevel1 = "";
	
	String citationHelpLevel0 = "";
	String citationHelpLevel1 = "";
	String submitterHelp = "";
	String abstractHelp = "";
	String resultsSynopsisHelp = "";
	String sessionsHelpLevel0 = "";
	String sessionsHelpLevel1 = "";
	String analysisHelpLevel0 = "";
	String analysisHelpLevel1 = "";
	String feedbackHelp = "";
	String proseDescriptionHelpLevel0 = "";
	String proseDescriptionHelpLevel1 = "";
	
	// the language the panel will initialize in
	String prefLang = "";
	
	// from scribeframe
	public ScribeHelp(ScribeFrame owner, int cl, String helpLang) {
		super(owner);
		init(owner);
		paperType = owner.getLocalPaperType();
		codingLevel = cl;
		prefLang = helpLang;
		// prefLang must already be set here, because the loader keeps only entries whose language
		// equals it.
		loadHelpTextXml(helpTextDocument);
		// At coding level 2 the dialog stays hidden right after construction.
		if (codingLevel == 2) this.setVisible(false);
		}
	
	/**
	 * Walks every HelpText parsed from the XML, matches its section name, then its language
	 * against prefLang, then its level to pick the target field. Entries of other languages,
	 * unknown sections, or levels other than 0 and 1 are skipped. When several entries hit the
	 * same field, the last one in the vector wins.
	 */
	private void loadHelpTextXml(String d) {
		Vector<HelpText> pv = null;
		HelpXML xml = null;
		try {
			// Exceptions from opening or parsing the resource are only printed, so construction
			// goes on without rethrowing them.
			xml = new HelpXML(this.getClass().getResourceAsStream(helpTextDocument));
			pv = xml.getPv();
			}catch(Exception e) {e.printStackTrace();}
		
		for (int i=0; i<pv.size(); i++) {
			HelpText ht = pv.get(i);
			// Example: an entry with section "subjectHelp", language equal to prefLang and level 1
			// ends up in subjectHelpTextLevel1.
			if (ht.getSection().equals("subjectHelp")) {
				// set subject help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						subjectHelpTextLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						subjectHelpTextLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("conditionHelp")) {
				// set main condition help messages
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						conditionHelpTextLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						conditionHelpTextLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("conditionExpVarHelp")) {
				// set experiment variable help messages
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						conditionExpVarHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						conditionExpVarHelpLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("sessionHelp")) {
				// set session table help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						sessionHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						sessionHelpLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("experimentVBMContextHelp")) {
				// set experiment VBM studysite ("context") help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						experimentVBMContextHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						// Writes the field shared with experimentContextHelp, so whichever of the
						// two sections comes later in the XML supplies the level-1 context text.
						experimentContextHelpLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("experimentContextHelp")) {
				// set experiment studysite ("context") help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						experimentContextHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						experimentContextHelpLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("experimentFunctionalImagingHelp")) {
				// set experiment task imaging help
				if (ht.getLanguage().equals(prefLang))
					{
					// Sections without level fields take the entry at any level; the last matching
					// entry is kept.
					experimentFunctionalImagingHelp = ht.getHtml();
					}
				}
			else if (ht.getSection().equals("experimentSubjectsHelp")) {
				// set experiment subjects help
				if (ht.getLanguage().equals(prefLang))
					{
					experimentSubjectsHelp = ht.getHtml();
					}
				}
			else if (ht.getSection().equals("experimentConditionsHelp")) {
				// set experiment conditions table help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						experimentConditionsHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						experimentConditionsHelpLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("experimentSessionsHelp")) {
				// set experiment sessions table help
				if (ht.getLanguage().equals(prefLang))
					{
					experimentSessionsHelp = ht.getHtml();
					}
				}
			else if (ht.getSection().equals("experimentContrastHelp")) {
				// set experiment contrast help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						experimentContrastHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						experimentContrastHelpLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("experimentParadigmClassHelp")) {
				// set experiment paradigm class help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						experimentParadigmClassHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						experimentParadigmClassHelpLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("experimentBehavioralDomainHelp")) {
				// set experiment behavioral domain help
				if (prefLang.equals("english"))
					{
					// Behavioral domain texts are loaded only when prefLang is "english"; for
					// other languages both fields stay empty, which fits initExpBehavioralDomain
					// never showing for them.
					if (ht.getLanguage().equals(prefLang))
						{
						if (ht.getLevel() == 0)
							{
							experimentBehavioralDomainHelpLevel0 = ht.getHtml();
							}
						if (ht.getLevel() == 1)
							{
							experimentBehavioralDomainHelpLevel1 = ht.getHtml();
							}
						}
					}
				}
			else if (ht.getSection().equals("experimentLocationsHelp")) {
				// set experiment context (locations) help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						experimentLocationsHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						experimentLocationsHelpLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("subjectsDescriptionHelp")) {
				// set subjects description (populations) help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						subjectsDescriptionHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						subjectsDescriptionHelpLevel1 = ht.getHtml();
						}
					}
				}
			else if (ht.getSection().equals("subjectsDiagnosisHelp")) {
				// set subjects diagnosis help
				if (ht.getLanguage().equals(prefLang))
					{
					if (ht.getLevel() == 0)
						{
						subjectsDiagnosisHelpLevel0 = ht.getHtml();
						}
					if (ht.getLevel() == 1)
						{
						subjectsDiagnosisHelpLevel1 = ht.getHtml();
						}
					}
				}
				else if (ht.getSection().equals("subjectsExternalAssessmentsHelp")) {
				// set subjects external assessment (populations) help
					if (ht.getLanguage().equals(prefLang))
						{
						if (ht.getLevel() == 0)
							{
							subjectsExternalAssessmentsHelpLevel0 = ht.getHtml();
							}
						if (ht.getLevel() == 1)
							{
							subjectsExternalAssessmentsHelpLevel1 = ht.getHtml();
							}
						}
					}
				else if (ht.getSection().equals("experimentVBMAnalysisHelp")) {
					// set experiment VBM Image Analysis help
					if (ht.getLanguage().equals(prefLang))
						{
						if (ht.getLevel() == 0)
							{
							experimentVBMAnalysisHelpLevel0 = ht.getHtml();
							}
						if (ht.getLevel() == 1)
							{
							experimentVBMAnalysisHelpLevel1 = ht.getHtml();
							}
						}
					}
				else if (ht.getSection().equals("citationHelp")) {
					// set citation help
					if (ht.getLanguage().equals(prefLang))
						{
						if (ht.getLevel() == 0)
							{
							citationHelpLevel0 = ht.getHtml();
							}
						if (ht.getLevel() == 1)
							{
							citationHelpLevel1 = ht.getHtml();
							}
						}
					}
				else if (ht.getSection().equals("submitterHelp")) {
					// set submitter help
					if (ht.getLanguage().equals(prefLang))
						{
						submitterHelp = ht.getHtml();
						}
					}
				else if (ht.getSection().equals("abstractHelp")) {
					// set abstract help
					if (ht.getLanguage().equals(prefLang))
						{
						abstractHelp = ht.getHtml();
						}
					}
				else if (ht.getSection().equals("resultsSynopsisHelp")) {
					// set results synopsis help
					if (ht.getLanguage().equals(prefLang))
						{
						resultsSynopsisHelp = ht.getHtml();
						}
					}
				else if (ht.getSection().equals("sessionsHelp")) {
					// set sessions table help
					if (ht.getLanguage().equals(prefLang))
						{
						// The else-if form behaves like the separate ifs above, since a level
						// cannot equal both 0 and 1.
						if (ht.getLevel() == 0) { sessionsHelpLevel0 = ht.getHtml(); }
						else if (ht.getLevel() == 1) { sessionsHelpLevel1 = ht.getHtml(); }
						}
					}
				else if (ht.getSection().equals("analysisHelp")) {
					// set analysis panel help
					if (ht.getLanguage().equals(prefLang))
						{
						if (ht.getLevel() == 0) { analysisHelpLevel0 = ht.getHtml(); }
						else if (ht.getLevel() == 1) { analysisHelpLevel1 = ht.getHtml(); }
						}
					}
				else if (ht.getSection().equals("feedbackHelp")) {
					// set feedback help
					if (ht.getLanguage().equals(prefLang))
						{
						feedbackHelp = ht.getHtml();
						}
					}
				else if (ht.getSection().equals("proseDescriptionHelp")) {
					// set prose description help
					if (ht.getLanguage().equals(prefLang))
						{
						if (ht.getLevel() == 0) { proseDescriptionHelpLevel0 = ht.getHtml(); }
						else if (ht.getLevel() == 1) { proseDescriptionHelpLevel1 = ht.getHtml(); }
						}
					}
			}
		}
	
	// from scribe dialogs (with owner)
	public ScribeHelp(JDialog owner, int cl, String helpLang) {
		super(owner);
		init(owner);
		// paperType is set only for an ExperimentDialog owner, through its father frame; any other
		// dialog leaves it at 0.
		if (owner instanceof ExperimentDialog) paperType = ((ExperimentDialog)owner).father.getLocalPaperType();
		codingLevel = cl;
		prefLang = helpLang;
		loadHelpTextXml(helpTextDocument);
		if (codingLevel == 2) this.setVisible(false);
		}
	
	// from scribe panels
	public ScribeHelp(ScribeFrame owner, boolean modal, int cl, String helpLang) {
		super(owner,modal);
		init(owner);
		paperType = owner.getLocalPaperType();
		codingLevel = cl;
		prefLang = helpLang;
		loadHelpTextXml(helpTextDocument);
		boolean showDialog = true;
		// Level 2 hides the dialog; any other level goes straight to the citation help and shows
		// it.
		if (codingLevel == 2) { showDialog = false; this.setVisible(showDialog); }
		else
			{
			initCitation(showDialog);
			}
		}
	
	// init Method for Citation panel help
	public void initCitation(boolean visible) {
			setDialogTitle("Citation Panel Help");
			// At level 2 the title is set but visibility is left as it was.
			if (codingLevel < 2) {
			updateHelpText("Citation"); 
			this.setVisible(true);
			}
		
	}
	
	// init Method for Submitter help
	public void initSubmitter() {
		setVisible(false);
		// Submitter help exists at level 0 only; at any other level the dialog just stays hidden.
		if (codingLevel == 0)
			{
			setDialogTitle("Submitter Help");
			updateHelpText("Submitter");
			if (codingLevel == 0) this.setVisible(true);
			}
		}
	
	public void initProse() {
		setVisible(false);
		
		// updateHelpText already makes the dialog visible for this tab, so the setVisible(true)
		// after it shows it again with no further change.
		if (codingLevel<2)
			{
			setDialogTitle("Prose Panel Help");
			updateHelpText("Prose Descr.");
			setVisible(true);
			}
		}
	
	public void initSubjectPanel() {
		// Subject and condition panels have no panel help; these only hide the dialog if it is
		// showing.
		if (this.isVisible()) setVisible(false);
		}
	
	public void initConditionPanel() {
		if (this.isVisible()) setVisible(false);
		}
	
	// init Method for session panel help
	public void initSessionPanel() {
		setVisible(false);
		// Uses the "sessionHelp" texts through updateHelpText, not the sessionsHelp fields.
		if (codingLevel < 2) {
			setDialogTitle("Session Panel Help");
			updateHelpText("Sessions");
			setVisible(true);}
		
	}
	
	// init Method for Analysis Help
	public void initBrainTemplate() {
		setVisible(false);
		if (codingLevel < 2) {
			// Here updateHelpText, which calls setTitle, runs before setDialogTitle, the reverse
			// of the other init methods.
			updateHelpText("Analysis");
			setDialogTitle("Analysis Help");
			setVisible(true);}
		
		}
	
	// init Method for Experiment panel help: only hides the dialog
	public void initExpPanel() {
			setVisible(false);
		
		}
	
	// init method for Abstract help
	public void initAbstract() {
		setVisible(false);
		if (codingLevel == 0) {
			// Anatomical and resting-state papers get abstract help; every other paper type,
			// including the default 0 when paperType was never set, gets results synopsis help
			// unless 0 equals one of those two constants.
			if (paperType == Paper.PAPER_TYPE_ANAT || paperType == Paper.PAPER_TYPE_REST)
				{
				setDialogTitle("Abstract Help");
				updateHelpText("Abstract");
				}
			else
				{
				setDialogTitle("Results Synopsis Help");
				updateHelpText("Results Synopsis");
				}
			setVisible(true);
			}
		
		}
	
	/**
	 * Method to init help text area for feedback panel
	 *  
	 */
	public void initFeedback() {
		setVisible(false);
		// Feedback has a single text, so levels 0 and 1 see the same help.
		if (codingLevel < 2)
			{
			setDialogTitle("Feedback Help");			
			updateHelpText("Feedback");
			setVisible(true);
			}
		
		}
	
	// init Analysis Help
	public void initVbmAnalysis() {
		setVisible(false);
		// Same text as initBrainTemplate, with the titles set in the other order.
		if (codingLevel < 2) {
			setDialogTitle("Analysis Help");			
			updateHelpText("Analysis");
			setVisible(true);
			}

		}
	
	/**
	 * Shows at every coding level, including 2: any level other than 0 gets the level-1 text.
	 * Unlike the other dialog methods it calls appendText instead of setText.
	 */
	public void initSubjectDialog(JDialog d) {	
		setVisible(false);
		setDialogTitle("Subject Help");
		if (codingLevel == 0) appendText(subjectHelpTextLevel0);
		else appendText(subjectHelpTextLevel1);
		// setLocation(d) places the help relative to the calling dialog before it is shown.
		setLocation(d);
		setVisible(true);
		}
	
	public void initConditionMain(JDialog d) {
		setVisible(false);
		setDialogTitle("Condition Help");
		// Also has no level-2 check, so the condition help is shown for every coding level.
		if (codingLevel == 0) setText(conditionHelpTextLevel0);
		else setText(conditionHelpTextLevel1);
		setLocation(d);
		setVisible(true);
		}
	
	public void initConditionExtVar(JDialog d) {
		setVisible(false);
		if (codingLevel < 2) {
			// Plain else: any level below 2 other than 0, for example -1, gets the level-1 text.
			if (codingLevel == 0) setText(conditionExpVarHelpLevel0);
			else setText(conditionExpVarHelpLevel1);
			setDialogTitle("Condition Help");
			setLocation(d);
			setVisible(true);}
		}
	
	/**
	 * Condition verification has no help text; the dialog is only hidden and d is not used.
	 */
	public void initConditionVerify(JDialog d) {
		setVisible(false);
	}
	
	public void initSessionDialog(JDialog d) {
		setVisible(false);
		if (codingLevel < 2) {
			String t = "";
			if (codingLevel == 0) t = sessionHelpLevel0;
			else t = sessionHelpLevel1;
			setDialogTitle("Session Help");
			setText(t);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initExpContext(JDialog d) {
		setVisible(false);
		if (codingLevel < 2) {
			setDialogTitle("Experiment Context Help");
			String t = "";
			if (codingLevel == 0) t = experimentContextHelpLevel0;
			else t = experimentContextHelpLevel1;
			setText(t);
			setLocation(d);
			setVisible(true);
			}
		}
	
	/**
	 * Level 0 uses the VBM-specific text, while level 1 uses the same field as initExpContext.
	 */
	public void initVBMExpContext(JDialog d) {
		setVisible(false);
		if (codingLevel < 2) {
			setDialogTitle("Experiment Context Help");
			String t = "";
			if (codingLevel == 0) t = experimentVBMContextHelpLevel0;
			else t = experimentContextHelpLevel1;
			setText(t);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initExpFunctionalImaging(JDialog d) {
		setVisible(false);
		// Functional imaging, subjects and sessions help exist at level 0 only.
		if (codingLevel == 0) {
			setDialogTitle("Experiment Task Imaging Help");
			setText(experimentFunctionalImagingHelp);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initExpSubjects(JDialog d) {
		setVisible(false);
		if (codingLevel == 0) {
			setDialogTitle("Experiment Subjects Help");
			setText(experimentSubjectsHelp);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initExpConditions(JDialog d) {
		setVisible(false);
		if (codingLevel < 2) {
			setDialogTitle("Experiment Conditions Help");
			String t = "";
			if (codingLevel == 0) t = experimentConditionsHelpLevel0;
			else t = experimentConditionsHelpLevel1;
			setText(t);
			setLocation(d);
			setVisible(true);}
		}
	
	public void initExpSessions(JDialog d) {
		setVisible(false);
		if (codingLevel == 0) {
			setDialogTitle("Experiment Sessions Help");
			setText(experimentSessionsHelp);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initExpContrast(JDialog d) {
		setVisible(false);
		if (codingLevel < 2) {
			setDialogTitle("Experiment Contrast Help");
			String t = "";
			// With else-if, a codingLevel below 0, for example -1, passes the < 2 test but matches
			// neither branch, so t stays "" and an empty dialog is shown.
			if (codingLevel == 0) t = experimentContrastHelpLevel0;
			else if (codingLevel == 1) t = experimentContrastHelpLevel1;
			setText(t);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initExpParadigmClass(JDialog d) {
		setVisible(false);
		if (codingLevel < 2) {
			setDialogTitle("Experiment Paradigm Class Help");
			String t = "";
			if (codingLevel == 0) t = experimentParadigmClassHelpLevel0;
			else if (codingLevel == 1) t = experimentParadigmClassHelpLevel1;
			setText(t);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initExpBehavioralDomain(JDialog d) {
		setVisible(false);
		// Non-english languages never show this help, matching the loader, which fills these
		// fields only for "english".
		if (prefLang.equals("english"))
		  {
		  if (codingLevel < 2)
		    {
		    setDialogTitle("Experiment Behavioral Domain Help");
		    String t = "";
		    if (codingLevel == 0) t = experimentBehavioralDomainHelpLevel0;
		    else if (codingLevel == 1) t = experimentBehavioralDomainHelpLevel1;
		    setText(t);
		    setLocation(d);
		    setVisible(true);
		    }
		  }
		}
	
	public void initExpLocations(JDialog d) {
		setVisible(false);
		if (codingLevel < 2) {
			setDialogTitle("Experiment Locations Help");
			String t = "";
			if (codingLevel == 0) t = experimentLocationsHelpLevel0;
			else if (codingLevel == 1) t = experimentLocationsHelpLevel1;
			setText(t);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initVbmSubjectDescription(JDialog d) {
		setVisible(false);
		if (codingLevel < 2)
			{
			setDialogTitle("Subjects Description Help");
			if (codingLevel == 0) setText(subjectsDescriptionHelpLevel0);
			else if (codingLevel == 1) setText(subjectsDescriptionHelpLevel1);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initVbmSubjectExternalAssessments(JDialog d) {
		setVisible(false);
		if (codingLevel < 2)
			{
			setDialogTitle("Subjects External Assessments Help");
			// Two separate ifs: with codingLevel -1 neither fires and the previous text stays in
			// the dialog.
			if (codingLevel == 0) setText(subjectsExternalAssessmentsHelpLevel0);
			if (codingLevel == 1) setText(subjectsExternalAssessmentsHelpLevel1);
			setLocation(d);
			setVisible(true);
			}
		}
	
	public void initExpVbmAnalysis(JDialog d) {
		setVisible(false);
		if (codingLevel < 2)
			{
			setDialogTitle("Experiment VBM Analysis Help");
			if (codingLevel == 0) setText(experimentVBMAnalysisHelpLevel0);
			else if (codingLevel == 1) setText(experimentVBMAnalysisHelpLevel1);
			setLocation(d);
			setVisible(true);
			}
		}
	
	/**
	 * Prints the tab name to standard error, then stores cl for good, so later init calls also use
	 * the new level.
	 */
	public void updateText(int cl, String tab) {
	System.err.println(tab);
	if (codingLevel != cl) codingLevel = cl;
	updateHelpText(tab);
	}
	
	/**
	 * Picks the text by tab name and decides visibility itself. Tabs whose text depends on level
	 * leave the current text unchanged at level 2 or below 0, yet the dialog is still shown. An
	 * unknown tab name also keeps the old text and shows it.
	 */
	public void updateHelpText(String tab) {
		boolean display = true; // assume shown, then overrule with exceptions
		// The title is set even for the tabs below that hide the dialog.
		setTitle(tab + " Panel Help");
		if (tab.equals("Citation"))
			{
			if (codingLevel == 0) setText(citationHelpLevel0);
			else if (codingLevel == 1) setText(citationHelpLevel1);
			}
		else if (tab.equals("Submitter"))
			setText(submitterHelp);
		else if (tab.equals("Abstract"))
			setText(abstractHelp);
		else if (tab.equals("Results Synopsis"))
			setText(resultsSynopsisHelp);
		else if (tab.equals("Sessions"))
			{
			// Any level other than 0, including 2, gets the level-1 session text here.
			if (codingLevel == 0)
				setText(sessionHelpLevel0);
			else
				setText(sessionHelpLevel1);
			}
		else if (tab.equals("Analysis") || tab.equals("Imaging"))
			{
			// "Analysis" and "Imaging" share the same analysis texts.
			if (codingLevel == 0) setText(analysisHelpLevel0);
			else if (codingLevel == 1) setText(analysisHelpLevel1);
			}
		else if (tab.equals("Feedback"))
			setText(feedbackHelp);
		else if (tab.equals("Prose Descr."))
			{
			if (codingLevel == 0) setText(proseDescriptionHelpLevel0);
			else if (codingLevel == 1) setText(proseDescriptionHelpLevel1);
			}
		
		// no helpText existant for these panels
		// hide if none available
		else if (tab.equals("Conditions")) { display=false; }
		else if (tab.equals("Subjects")) { display=false; }
		else if (tab.equals("Experiments")) { display=false; }
		
		// Visible for every tab except Conditions, Subjects and Experiments, which have no help
		// text.
		setVisible(display);
		}
	
	/**
	 * Same pattern as the other subject dialogs: hidden at level 2, empty text shown for levels
	 * below 0.
	 */
	public void initSubjectDiagnoses(JDialog d) {
		setVisible(false);
		if (codingLevel < 2) {
			setDialogTitle("Subjects Diagnosis Help");
			if (codingLevel == 0) setText(subjectsDiagnosisHelpLevel0);
			else if (codingLevel == 1) setText(subjectsDiagnosisHelpLevel1);
			setLocation(d);
			setVisible(true);}
		}
	
}
