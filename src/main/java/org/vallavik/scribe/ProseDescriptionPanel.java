/*
 * Builds a Swing panel with an instruction label above a scrolling text area for a free-text
 * description, laid out so that the text area takes all spare space. Callers load text through
 * setText or setProseDescription and read it back through getText or getProseDescription.
 * getProseDescription can also warn the user and return null when nothing was entered.
 */
package org.vallavik.scribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.MsgBox;
import org.vallavik.gui.ScrollText;

/**
 *
 *  This class provides a panel that allows the user to add a prose description
 *  of the experiment.
 *
 *  @see org.vallavik.scribe.ScribeFrame
 */
public class ProseDescriptionPanel extends JPanel {

    private HtmlLabel lab_pr_descr;
    private JFrame frame;
    private ScrollText prose;
    int cLevel;
    /**
     *  Creates a new panel that allows the user to add a prose description
     *  of the experiment.
     *
     */
    public ProseDescriptionPanel(JFrame frame) {
        this.frame = frame;
        // The frame must be a ScribeFrame, or this cast throws ClassCastException. init has to run
        // before initLayout, because initLayout adds the components that init creates.
        cLevel = ( (ScribeFrame) frame).getCodingLevel();
        init();
        initLayout();
    }

    void init() {

        lab_pr_descr = new HtmlLabel();
        lab_pr_descr.buildHtmlLabel(
                "Enter your prose description here "
                + "(see the Scribe User's Manual).");
        lab_pr_descr.setLocation(19, 15);
        lab_pr_descr.setSize(748, 34);

        prose = new ScrollText(32000);
        prose.setLocation(9, 85);
        prose.setSize(871, 450);
        prose.setToolTip(
            "All text must be written in third person past tense format.");

    }

    void initLayout() {

        setLayout(new GridBagLayout());
        GridBagConstraints grid =
                new GridBagConstraints();

        grid.insets = new Insets(5, 5, 5, 5);
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.anchor = GridBagConstraints.NORTHWEST;
        grid.gridheight = 1;
        grid.gridwidth = 1;
        grid.gridx = 0;
        grid.gridy = 0;
        add(lab_pr_descr, grid);

        // Only the text area gets weight, so on resize it grows in both directions while the label
        // row keeps its height. The reused grid still carries the insets and anchor from the label
        // row.
        grid.weightx = 1.0;
        grid.weighty = 1.0;
        grid.gridy = 1;
        grid.fill = GridBagConstraints.BOTH;
        add(prose, grid);

    }


    /**
     * Set the text to be displayed.
     */
    public void setText(String text) {

        // A null text is replaced by a template of section headings separated by blank lines, so a
        // new description starts from that outline. setProseDescription does no such substitution.
        if (text == null) {
             text =  "PURPOSE:\n\n" +
             "HYPOTHESIS/AIMS (optional):\n\n" +
             "SESSIONS (optional):\n\n" +
             "METHODS:\n\n"+
             "CONDITIONS:\n\n" +
             "EXPERIMENTS:\n\n" +
             "ADDITIONAL COMMENTS:";
        }
        prose.setText(text);
    }

    /**
     * Get the text from the component.
     */
    public String getText() {

        return prose.getText();
    }

    public void setFonts(Font f) {
        setFont(f);
        lab_pr_descr.setHtmlFont(f);
    }

    public String getProseDescription(boolean error_report) {
        String text = prose.getText();

        // With error_report false, an empty string is returned as it is. With it true, the user
        // sees a message box and the caller receives null.
        if (text.equals("") && error_report) {
            MsgBox box = new MsgBox(frame);
            box.showOkayBox("Please provide prose description for this paper");
            return null;
        }

        return text;
    }

    public void setProseDescription(String p) {
        prose.setText(p);
    }



}
