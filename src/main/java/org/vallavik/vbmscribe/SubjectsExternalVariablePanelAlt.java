/*
 * Shows a Swing panel where the user picks external subject assessments or variables from a
 * searchable table, can attach a score, and collects them in a list of selected items, with a
 * free-text description below. Each selected item is stored as one display string, either the name
 * alone or "name: score". getExternalAssessmentAndScores splits those strings at the first ": "
 * and setExternalAssessmentAndScores builds them again, so both depend on that separator.
 * Double-clicking the table adds an item and double-clicking the selected list removes one.
 * updatePopulation is the validation hook for the owning dialog.
 */
package org.vallavik.vbmscribe;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.MessageDialog;
import org.vallavik.gui.ScrollList;
import org.vallavik.gui.ScrollText;
import org.vallavik.gui.SearchableScrollTable;
import org.vallavik.paper2.ExternalAssessmentWithScores;
import org.vallavik.scribe.ScribeFrame;
import org.vallavik.util.LimitedDocument;

public class SubjectsExternalVariablePanelAlt extends JPanel implements ActionListener, MouseListener{
	protected HtmlLabel lab_extr_desc,
						lab_conext,
						lab_pos_ext,
						lab_sel_ext; 

	protected JButton but_add_external, but_rem_external, but_new_external;
	protected JLimitedTextField tf_new_extrnal;
	protected SearchableScrollTable sstExternal;
	protected ScrollList list_sel_external;
	private ScrollText externalDescription;
	protected JPanel listPanel;
	protected ScribeFrame sframe;
	protected SubjectsDialog subjDialog;
		
	public String externalAssessments[] = {
			"None",
			
			//substance abuse					
			"Substance Intake/Duration.Alcohol",
			"Substance Intake/Duration.Recreational Drugs",
			"Substance Intake/Duration.Medication",
			
			//clinical state  
			"Duration/Severity of Illness/Condition",
			
			//risk for illness/condition
			"Risk for Illness/Condition.Genotype",
			"Risk for Illness/Condition.Genotype.Family History",
			
			//physical variables
			"Physical Attributes.Age",
			"Physical Attributes.Gender",
			"Physical Attributes.Gestational Traits",
			"Physical Attributes.Waist to Hip Ratio",
			"Physical Attributes.Blood Pressure",
			"Physical Attributes.Body Chemistry",
			
			//neurology
			"Sensory Function.Audition",
			"Sensory Function.Gustation",
			"Sensory Function.Olfaction",
			"Sensory Function.Somesthesis",
			"Sensory Function.Somesthesis.Pain",
			"Sensory Function.Vision",
			"Electroencephalogram (EEG)",
			"Single Photon Emission Computed Tomography (SPECT) ",
			"Regional Brain Morphometry",
			
			//cognitive
			"Cognitive Function.Attention",
			"Cognitive Function.Language.Orthography",
			"Cognitive Function.Language.Phonology",
			"Cognitive Function.Language.Semantics",
			"Cognitive Function.Language.Speech",
			"Cognitive Function.Language.Syntax",
			"Cognitive Function.Memory.Explicit Memory",
			"Cognitive Function.Memory.Implicit Memory",
			"Cognitive Function.Memory.Working Memory",
			"Cognitive Function.IQ",

			//emotion
			"Emotional Function.Recognition",
			"Emotional Function.Temperament/Character",
			
			//motor
			"Motor Function.Saccades",
			"Motor Function.Response Time",
			
			"Neuropsychological Function"
	};
	
			
			
	
	/**
	 * sframe must be set before init runs, because init reads sframe.builder to fill the table;
	 * the constructor also replaces the dialog's title.
	 */
	public SubjectsExternalVariablePanelAlt(SubjectsDialog dialog){
		sframe = dialog.father;
		dialog.setTitle("using alt gui");
		subjDialog = dialog;
		init();
		initLayout();
	}
	
	void init(){
		tf_new_extrnal = new JLimitedTextField(new LimitedDocument(50));
		tf_new_extrnal.setSize(new Dimension(411, 23));
		tf_new_extrnal.setLocation(new Point(265, 470));

		
		// The table lists the assessments supplied by the frame's builder and filters them in
		// CONTAINS mode as the user types a search.
		sstExternal = new SearchableScrollTable(sframe.builder.getExternalAssessmentsScribe(),SearchableScrollTable.CONTAINS);
		sstExternal.setVisibleRowCount(15);
		// A double-click on a table row does the same as the Select button.
		MouseListener mouseListenerExternal = new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				if (e.getClickCount() == 2){
					SubjectsExternalVariablePanelAlt.this.add_external();					
				}
			}
		};
		sstExternal.addTableMouseListener(mouseListenerExternal);

		list_sel_external = new ScrollList();
		list_sel_external.setPreferredSize(new Dimension(244, 219));
		list_sel_external.setHorizontalScrollBarAsNeeded();
	    // This panel's own mouseClicked handles double-clicks on the selected list by removing the
	    // clicked entry.
	    list_sel_external.addMouseListener(this);

		// The sizes and locations given here are replaced by the GridBagLayout once the panel lays
		// out its children.
		but_add_external = new JButton();
		but_add_external.setText("Select");
		but_add_external.setSize(new Dimension(125, 20));
		but_add_external.setLocation(new Point(268, 413));
		but_add_external.addActionListener(this);

		but_rem_external = new JButton();
		but_rem_external.setText("Remove ");
		but_rem_external.setSize(new Dimension(125, 20));
		but_rem_external.setLocation(new Point(431, 414));
		but_rem_external.addActionListener(this);

		but_new_external = new JButton();
		but_new_external.setText("Other...");
		but_new_external.setSize(new Dimension(245, 20));
		but_new_external.setLocation(new Point(15, 470));
		but_new_external.addActionListener(this);


	    lab_conext = new HtmlLabel();
		lab_conext.setHtmlColor("Black");
		lab_conext.buildHtmlLabel("Indicate any external subject assessments/variables given.");
		lab_conext.setSize(new Dimension(770, 60));
		lab_conext.setLocation(new Point(15, 66));

	    lab_pos_ext = new HtmlLabel();
		lab_pos_ext.setHtmlColor("Black");
		lab_pos_ext.buildHtmlLabel("Possible External Assessments/Variables");
		lab_pos_ext.setSize(new Dimension(217, 20));
		lab_pos_ext.setLocation(new Point(137, 155));

	    lab_sel_ext = new HtmlLabel();
		lab_sel_ext.setHtmlColor("Black");
		lab_sel_ext.buildHtmlLabel("Selected External Assessments/Variables");
		lab_sel_ext.setSize(new Dimension(232, 20));
		lab_sel_ext.setLocation(new Point(427, 155));

	    lab_extr_desc = new HtmlLabel();
		lab_extr_desc.setHtmlColor("Black");
		lab_extr_desc.buildHtmlLabel("Provide Short Description");
		lab_extr_desc.setSize(new Dimension(770, 20));
		lab_extr_desc.setLocation(new Point(15, 520));
		
		externalDescription  = new ScrollText(2000);
		externalDescription.setEditable(true);
		externalDescription.setRows(4);
		
	    setLayout(new GridBagLayout());

	    // One row with two columns and 5-pixel gaps: the available table on the left and the
	    // selected list on the right.
	    listPanel = new JPanel(new GridLayout(1,2,5,5));
	    listPanel.add(sstExternal);
	    listPanel.add(list_sel_external);


		but_add_external.setToolTipText("Click to select an external assessment/variable.");
		but_rem_external.setToolTipText("Click to remove an external assessment/variable.");
		but_new_external.setToolTipText("Click to enter an external assessment/variable not in the list.");
		sstExternal.setToolTip("Select an external assessment/variable from this list.");
		externalDescription.setToolTip("Describe your external assessment/variable.");

	}
	/**
	 * One GridBagConstraints object is reused and changed between add calls, so every field set
	 * earlier carries over. Reordering these steps changes the layout. Rows: 0 intro text across 3
	 * columns, 1 list headings, 2 the two lists, 3 three buttons, 4 description heading, 5
	 * description area.
	 */
	void initLayout(){
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(5, 5, 5, 5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weightx = 1.0;
		grid.weighty = 1.0;
		grid.gridheight = 1;
		grid.gridwidth = 3;
		grid.gridx = 0;
		grid.gridy = 0;
	    add(lab_conext, grid);

	    grid.gridy = 1;
		grid.gridwidth = 2;
	    add(lab_pos_ext, grid);
	    
	    grid.gridx=2;
	    grid.gridwidth=1;
	    add(lab_sel_ext,grid);
	    
	    grid.gridy=2;
	    grid.gridx=0;
	    grid.gridwidth=3;
	    // A weight of 3 against 1 for the other rows gives the lists three times their share of
	    // extra height.
	    grid.weighty=3d;
	    grid.fill=GridBagConstraints.BOTH;
	    add(listPanel,grid);

	    grid.gridy = 3;
	    grid.gridwidth = 1;
	    // Weight and fill are reset here so the buttons do not inherit BOTH and weight 3 from the
	    // lists row.
	    grid.weighty=1.0;
	    grid.fill=GridBagConstraints.HORIZONTAL;
	    add(but_add_external, grid);
	    
	    grid.gridx=1;
	    add(but_new_external, grid);
	    
	    grid.gridx=2;
	    add(but_rem_external, grid);
	    
	    grid.gridx=0;
	    grid.gridy=4;
	    grid.gridwidth=3;
	    add(lab_extr_desc, grid);

	    grid.gridy=5;
	    grid.gridheight=3;
	    grid.fill=GridBagConstraints.BOTH;
	    grid.weighty=5;
	    add(externalDescription,grid);
	    
	}
	
	public void mouseClicked(MouseEvent e){
		
		Object src = e.getSource();
		// Single clicks are ignored; only a double-click inside the selected list triggers
		// removal.
		if(e.getClickCount() != 2){ return;}
		if(list_sel_external.isObject(src)){
			rem_external();			
		}
	}
	public void mouseExited(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}

	
	
	public void actionPerformed(ActionEvent e){
		Object src = e.getSource();

		// The checks are independent, but one source can match at most one button.
		if(but_add_external.equals(src)){
			add_external();
		}
		if(but_rem_external.equals(src)){
			rem_external();
		}
		if(but_new_external.equals(src)){
			new_external();
		}
	}

	/**
	 * Asks for a name and an optional score in one dialog. The name goes into the table so it can
	 * be picked again, and the display string goes into the selected list.
	 */
	void new_external(){
			JTextField newA = new JTextField();
			JTextField newS = new JTextField();
			
	        JPanel newValues = new JPanel(new GridBagLayout());
	        GridBagConstraints constraints = new GridBagConstraints();
	        constraints.weightx = 1.0f;
	        constraints.fill = GridBagConstraints.HORIZONTAL;
	        constraints.gridx = 0;
	        constraints.gridy = 0;
	        newValues.add(new JLabel("Please enter the new external assessment/variable."), constraints);
	        constraints.gridy = 1;
	        newValues.add(newA, constraints);
	        constraints.gridy = 2;
	        newValues.add(new JLabel("Enter in the associated score, if applicable."), constraints);
	        constraints.gridy=3;
	        newValues.add(newS, constraints);

	        int result = JOptionPane.showConfirmDialog(null, newValues,
	            "Enter", JOptionPane.OK_OPTION);
	        String displayString = "";
	        String newAssessment = "";
	        String newScore = "";
	        // If the dialog is cancelled or closed, newAssessment stays empty and nothing is added
	        // below.
	        if (result == JOptionPane.OK_OPTION) {
	        	newAssessment = newA.getText();   	
	        	newScore = newS.getText();   
	        }
	        // For example, name "Grip Strength" with score "12" adds "Grip Strength" to the table
	        // and "Grip Strength: 12" to the selected list. With no score, both get the bare name.
	        // No duplicate check is made here, unlike add_external.
	        if (!newAssessment.equals("")) {
	        	if(!(newAssessment.equals("")) && !(newScore.equals(""))){
	        		displayString = newAssessment + ": " + newScore;

	        	}else if(!(newAssessment.equals("")) && (newScore.equals(""))){
	        		displayString = newAssessment;
	        	}
	        	System.err.println(displayString);
				sstExternal.addItem(newA.getText());
				list_sel_external.addItem(displayString);
	        }			        
	}

	void add_external(){
		String tmp = sstExternal.getSelectedValue();
		String score="";
		// "None" gets no score prompt; for any other entry, cancelling the prompt returns null and
		// the item is added without a score.
		if(!tmp.equals("None")){
			String instruction = "Enter the score for this assessment/variable, if applicable.";
			score = JOptionPane.showInputDialog(this, instruction);
		}
		// Empty names and names already in the list are skipped. The score is appended only after
		// this check.
		if(!(list_sel_external.contains(tmp))&&(!tmp.equals(""))){
			if(score!=null && !score.equals("")){
				tmp = tmp + ": " + score;
			}
			list_sel_external.addItem(tmp);
		}
	}
	
	void rem_external(){
		// The selected string, score suffix included, is read before removal so it can be passed
		// to the frame afterwards.
		String ea = (String)list_sel_external.getSelectedValue();
		list_sel_external.removeItemAt(list_sel_external.getSelectedIndex());
		sframe.removeExpExternalAssessment(ea);
	}
	
	
	ExternalAssessmentWithScores[] getExternalAssessmentAndScores(){
		ExternalAssessmentWithScores[] tmp;
		// Never returns an empty array: an empty list yields a single "None" entry with an empty
		// score.
		if(list_sel_external.getItemCount()>0) {
			tmp = new ExternalAssessmentWithScores[list_sel_external.getItemCount()];
			String[] displayStr = list_sel_external.getItems();
			for (int i = 0; i < displayStr.length; i++) {
				String assessment = "";
				String score = "";
				tmp[i] = new ExternalAssessmentWithScores();
				// The split is at the first ": ". For example, "Cognitive Function.IQ: 110" gives
				// assessment "Cognitive Function.IQ" and score "110". Entries without the
				// separator keep the whole string as the name and get an empty score.
				if (displayStr[i].contains(": ")) {
					assessment = displayStr[i].substring(0, displayStr[i].indexOf(": "));
					score = displayStr[i].substring(displayStr[i].indexOf(": ") + 2);
					System.err.println("assessment = " + assessment);
					System.err.println("score = " + score);
				} else {
					assessment = displayStr[i];
					score = "";
				}
				tmp[i].setAssessment(assessment);
				tmp[i].setScore(score);
			}
		} else {
			tmp = new ExternalAssessmentWithScores[1];
			tmp[0] = new ExternalAssessmentWithScores();
			tmp[0].setAssessment("None");
			tmp[0].setScore("");
		}
	return tmp;
	}
	

	
	
	/**
	 * Returns the display strings as they are, scores included; an empty list yields {"None"}.
	 */
	String[] getExternal(){
		String[] tmp;
		if(list_sel_external.getItemCount()>0){
			tmp = new String[list_sel_external.getItemCount()];
			tmp = list_sel_external.getItems();
		}else{
			tmp = new String[1];
			 tmp[0] = "None";			
		}
		return tmp;
	}
		
	String getDescription(){
		return externalDescription.getText();
	}
	
	//adds the given values to the selected list
	void setExternal(String[] external){
		// A null array adds nothing. Items are appended after any existing ones, and duplicates
		// are kept.
		if(external != null){
			for(int i=0; i<external.length; i++){	
				list_sel_external.addItem(external[i]);
			}
		}
	}
	
	/**
	 * Builds the display form read by getExternalAssessmentAndScores, so a score of "110" becomes
	 * "name: 110". The array and each score must be non-null, and entries are appended rather than
	 * replacing the list.
	 */
	void setExternalAssessmentAndScores(ExternalAssessmentWithScores[] eaws){
		for(int i=0; i<eaws.length;i++){
			String displayStr = "";
			String assessment = eaws[i].getAssessment();
			String score = eaws[i].getScore();
			if(!score.equals("")){
				displayStr = assessment + ": " + score;
			} else{
				displayStr = assessment;
			}
			list_sel_external.addItem(displayStr);
		}
	}
	
	
	void setDescription(String text){
			externalDescription.setText(text);
	}
	
	/**
	 * Labels take the font through their HTML setter; the buttons, table and list take it through
	 * setFont.
	 */
	void setFonts(Font f){
	 lab_conext.setHtmlFont(f);
	 lab_pos_ext.setHtmlFont(f);
	 lab_sel_ext.setHtmlFont(f);
	 lab_extr_desc.setHtmlFont(f);

	 but_add_external.setFont(f);
	 
	 but_rem_external.setFont(f);
	 but_new_external.setFont(f);

	 sstExternal.setFont(f);
	 list_sel_external.setFont(f);
		
	}
	/**
	 * Returns false, after a message and a switch of the dialog to tab 2, only when both arrays
	 * are null or empty. Otherwise it returns true.
	 */
	public boolean updatePopulation(){

		String[] tmpExt = getExternal();
		ExternalAssessmentWithScores tmpExtWScores[] = getExternalAssessmentAndScores();
		if((tmpExt==null || tmpExt.length==0) && (tmpExtWScores==null || tmpExtWScores.length==0)){
			MessageDialog msg = new MessageDialog(sframe);
			msg.showOkayBox("Must provide an external assessment/variable, otherwise select 'None'.");
			subjDialog.chooseTab(2);
			return false;
		}
		return true;
	}	
	
	
	
}
