/*
 * Builds a modal dialog with a status label and Close and Save buttons laid out in savePanel. The
 * components are public fields, no listeners are attached here, and savePanel is not added to the
 * content pane in this class.
 */
package org.vallavik.scribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  Window that allows the user to save the file,
 *  or close the window
 *
 *  @see org.vallavik.scribe.ScribeFrame
 */
class SaveDialog extends JDialog {

    private String btnString1 = "Close";
    private String btnString2 = "Save";
    public JButton closeBtn;
    public JButton saveBtn;
    public JLabel fileStatus;
    public JPanel mainPanel;
    public JPanel savePanel;

    /* Create a dialog with btnString1 and btnString2
     *as the text on the buttons.
     */
    public SaveDialog(ScribeFrame aFrame, String title) {
        super(aFrame, true);
        setTitle(title);
        closeBtn = new JButton(btnString1);
        saveBtn = new JButton(btnString2);

        fileStatus = new JLabel("Experiment: Saved");
        fileStatus.setFont(new Font("SanSerif", Font.ITALIC, 12));

        //Create a component panel
        savePanel = new JPanel();
        savePanel.setLayout(new GridBagLayout());
        GridBagConstraints grid = new GridBagConstraints();
        grid.fill = GridBagConstraints.HORIZONTAL;
        grid.weightx = 3.0;
        // An empty label in column 0 takes all the extra width, pushing the status label and
        // buttons to the right edge. The wider right inset on Save keeps it off the border.
        savePanel.add(new JLabel(""), grid);

        grid.weightx = 0.0;
        grid.gridx = 1;
        grid.insets = new Insets(0, 5, 0, 5);

        savePanel.add(fileStatus, grid);

        grid.gridx = 2;
        savePanel.add(closeBtn, grid);
        grid.insets = new Insets(0, 5, 0, 15);
        grid.gridx = 3;
        savePanel.add(saveBtn, grid);

        // The title-bar close button does nothing by itself, and clearAndHide only hides the
        // dialog, so the same instance can be shown again.
        setDefaultCloseOperation(
                javax.swing.JDialog.DO_NOTHING_ON_CLOSE);

    }

    public void clearAndHide() {
        setVisible(false);
    }
}
