/*
 * Every content setter rebuilds the button row from the current options through layoutDialog and
 * then packs the dialog. The show methods set the title, options and message, apply modality,
 * centre the dialog and show it. Pressing a button runs actionPerformed, which records the results
 * in the public fields and disposes the dialog. For a modal dialog, setVisible(true) blocks until
 * then, so the caller can read the fields right after a show method returns.
 */
package org.vallavik.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Message box with an icon, a message and a row of option buttons. After it closes, chosen holds
 * the index of the button pressed (-1 for the close box), id is true when that index is the true
 * option (0 unless set) and check holds the state of the check box of showOkayCheckBox.
 */
public class MessageDialog extends JDialog implements ActionListener {

    public static String OKAY = "Okay";
    public static String CANCEL = "Cancel";

    /**
     * This field is only set by a button press, so closing the dialog with the close box leaves it
     * at -1.
     */
    public int chosen = -1;
    public boolean check = false;
    public boolean id = false;

    /**
     * Index of the option that counts as "yes" when id is computed.
     */
    private int trueOption = 0;
    private int defaultOption = 0;
    private Object[] options = {OKAY};
    private JButton[] buttons = new JButton[0];
    private JLabel icon = new JLabel();
    private JPanel content = new JPanel(new BorderLayout(10, 10));
    private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JCheckBox checkBox = null;

    public MessageDialog(Frame owner){
        super(owner);
        init();
    }

    public MessageDialog(Dialog owner){
        super(owner);
        init();
    }

    private void init(){
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        icon.setVerticalAlignment(JLabel.TOP);
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        JPanel main = new JPanel(new BorderLayout());
        main.add(icon, BorderLayout.WEST);
        main.add(content, BorderLayout.CENTER);
        main.add(buttonPanel, BorderLayout.SOUTH);
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));
        setContentPane(main);
    }

    private static JTextArea messageArea(String msg){
        JTextArea area = new JTextArea(msg);
        area.setEditable(false);
        area.setOpaque(false);
        area.setFocusable(false);
        area.setFont(UIManager.getFont("Label.font"));
        return area;
    }

    /** Rebuilds the buttons from the options and packs the dialog. */
    private void layoutDialog(){
        buttonPanel.removeAll();
        // The button array is rebuilt in the same order as the options, so the index found in
        // actionPerformed is also the option's index.
        buttons = new JButton[options.length];
        for(int i=0; i < options.length; i++){
            buttons[i] = new JButton(String.valueOf(options[i]));
            buttons[i].addActionListener(this);
            buttonPanel.add(buttons[i]);
        }
        // The old buttons have just been replaced, so the stored default index is applied again to
        // the new ones.
        setDefaultOption(defaultOption);
        pack();
    }

    public void setIconError(){
        icon.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
    }

    public void setIconInformation(){
        icon.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
    }

    public void setIconQuestion(){
        icon.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
    }

    public void setIconWarning(){
        icon.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
    }

    public void setMessage(String msg){
        content.removeAll();
        content.add(messageArea(msg), BorderLayout.CENTER);
        layoutDialog();
    }

    public void setOptions(Object[] options){
        this.options = options;
        layoutDialog();
    }

    public void setDefaultOption(int i){
        defaultOption = i;
        // An index outside the current buttons is only stored; it takes effect the next time
        // layoutDialog builds a button with that index.
        if(i >= 0 && i < buttons.length)
            getRootPane().setDefaultButton(buttons[i]);
    }

    public void setTrueOption(int i){
        trueOption = i;
    }

    public void setEnabledCloseBox(boolean b){
        setDefaultCloseOperation(b ? DISPOSE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
    }

    /** Centres the dialog over its owner, or on the screen when there is none. */
    public void setCentered(){
        pack();
        Window owner = getOwner();
        // An owner that exists but is not showing would give a poor position, so in that case the
        // dialog is centred on the screen instead.
        setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
    }

    public void setOneButton(String title, String msg, String button, boolean modal){
        showMessage(title, msg, new Object[]{button}, modal);
    }

    public void setTwoButton(String title, String msg, String b1, String b2, boolean modal){
        showMessage(title, msg, new Object[]{b1, b2}, modal);
    }

    public void setThreeButton(String title, String msg, String b1, String b2, String b3, boolean modal){
        showMessage(title, msg, new Object[]{b1, b2, b3}, modal);
    }

    public void showOkayBox(String msg){
        showMessage(getTitle(), msg, new Object[]{OKAY}, true);
    }

    /** Modal okay box with a "Don't show this again" check box; its state ends up in check. */
    public void showOkayCheckBox(String msg){
        // The check box stays in place after this call, so any later button press on this dialog
        // also updates check.
        checkBox = new JCheckBox("Don't show this again");
        content.removeAll();
        content.add(messageArea(msg), BorderLayout.CENTER);
        content.add(checkBox, BorderLayout.SOUTH);
        options = new Object[]{OKAY};
        setModal(true);
        layoutDialog();
        setCentered();
        setVisible(true);
    }

    /** Shows msg above a scrolling text of the given number of rows, with one okay button. */
    public void setScrollText(String msg, String text, int rows){
        // This clears both the content and the icon and resets the options to a single okay
        // button, but it does not show the dialog.
        clearContent();
        options = new Object[]{OKAY};
        addTextPanel(msg, text, rows);
    }

    public void clearContent(){
        content.removeAll();
        icon.setIcon(null);
    }

    public void addTextPanel(String msg, String text, int rows){
        ScrollText scroll = new ScrollText(text);
        scroll.setEditable(false);
        scroll.setRows(rows);
        scroll.setColumns(40);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(messageArea(msg), BorderLayout.NORTH);
        panel.add(scroll, BorderLayout.CENTER);
        content.add(panel, BorderLayout.CENTER);
        layoutDialog();
    }

    private void showMessage(String title, String msg, Object[] options, boolean modal){
        setTitle(title);
        // The options are assigned before setMessage because setMessage runs layoutDialog, which
        // builds the buttons from them.
        this.options = options;
        setMessage(msg);
        setModal(modal);
        setResizable(false);
        setCentered();
        // For a modal dialog this call returns only after actionPerformed or the close box has
        // disposed the dialog.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e){
        // The pressed button is found by object identity, so each press maps to exactly one index.
        for(int i=0; i < buttons.length; i++)
            if(buttons[i] == e.getSource())
                chosen = i;
        // For example, with options Yes and No and the true option left at 0, pressing No sets
        // chosen to 1 and id to false.
        id = (chosen == trueOption);
        if(checkBox != null)
            check = checkBox.isSelected();
        dispose();
    }
}
