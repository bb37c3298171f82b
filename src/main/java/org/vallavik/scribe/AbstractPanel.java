/*
 * Shows an instruction label above a large editable text area for a paper's abstract, and exposes
 * the text through two equivalent getter and setter pairs. As a caret listener it prints
 * diagnostics to standard output: a character-by-character classification of the whole text, then
 * the caret position with the two characters starting there.
 */
package org.vallavik.scribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.ScrollText;

/**
 * This is the panel that does the abstract.
 */

public class AbstractPanel extends JPanel implements CaretListener {
   private HtmlLabel lab_abstr;
   private ScrollText abstractProse;
   

   public AbstractPanel() {
      init();
      initLayout();
   }
   
   void init() {
      abstractProse = new ScrollText(40000000);
      abstractProse.setEditable(true);
      // GridBagLayout sets the bounds of both components when the panel is laid out, so these
      // positions and sizes do not decide the final placement.
      abstractProse.setLocation(9,74);
      abstractProse.setSize(871,450);
      abstractProse.setToolTip("Enter the published abstract here.");

      lab_abstr = new HtmlLabel();
      lab_abstr.buildHtmlLabel("Enter in a brief prose explaining the results synopsis of the paper.");
      lab_abstr.setLocation(19,15);
      lab_abstr.setSize(869,50);
   }
   
   void initLayout() {
      setLayout (new GridBagLayout());
      GridBagConstraints grid = new GridBagConstraints();
      grid.insets = new Insets(5,5,5,5);
      grid.fill = GridBagConstraints.HORIZONTAL;
      grid.anchor = GridBagConstraints.NORTHWEST;
      grid.gridheight=1;
      grid.gridwidth=1;
      grid.gridx=0;
      grid.gridy=0;
      add(lab_abstr, grid);
      
      // Only the text area gets weight and fills both ways, so it takes all extra space while the
      // label keeps its own height in row 0.
      grid.weightx =1.0;
      grid.weighty =1.0;
      grid.gridy=1;
      grid.fill = GridBagConstraints.BOTH;
      add(abstractProse, grid);
   }
   
   public void setText(String text) {
      abstractProse.setText(text);
   }
   
   public String getText() {
      return abstractProse.getText();
   }
   
   public void setFonts(Font f) {
      setFont(f);
      lab_abstr.setHtmlFont(f);
   }

   public String getAbstract() {
      return abstractProse.getText();
   }
   
   public void setAbstract(String abs) {
      abstractProse.setText(abs);
   }

	@Override
	public void caretUpdate(CaretEvent e) {
		analyseText();
		int caretPosition = e.getDot();
		int textAreaCaretPos = abstractProse.getCaretPosition();
		System.out.println("Caret location - event = " + caretPosition + " & textArea = " + textAreaCaretPos);
		
		try {
			// Any BadLocationException is dropped, so this line is simply not printed.
			System.out.println("Begins with " + abstractProse.getText(textAreaCaretPos, 2));
		} catch (BadLocationException e1) {
		}
	}
	
	/**
	 * Prints each character's index and code (the hashCode of a Character is its char value), then
	 * one line for every test it passes, so one character can print several lines; for example 'a'
	 * prints letter, defined and letter or digit.
	 */
	public void analyseText() {
		String textAreaText = abstractProse.getText();
		char[] c = textAreaText.toCharArray();
		for (int i = 0; i < c.length; i++) {
			System.out.print(i + "(" + Character.valueOf(c[i]).hashCode() + ") = ");
			if (Character.isLetter(c[i])) {System.out.print("letter.\n");}
			if (Character.isDigit(c[i])) {System.out.print("digit.\n");}
			if (Character.isDefined(c[i])) {System.out.print("defined.\n");}
			if (Character.isIdentifierIgnorable(c[i])) {System.out.print("identifier ignorable.\n");}
			if (Character.isISOControl(c[i])) {System.out.print("ISO control.\n");}
			if (Character.isLetterOrDigit(c[i])) {System.out.print("letter or digit.\n");}
			if (Character.isSpaceChar(c[i])) {System.out.print("space character.\n");}
			if (Character.isWhitespace(c[i])) {System.out.print("whitespace.\n");}
		}
	}

}
