package org.vallavik.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * Help window showing HTML text beside its owner.
 */
public class HelpDialog extends JDialog {

    private JEditorPane pane;
    /**
     * Kept as given, so appendText builds on this text rather than on the pane's contents.
     */
    private String html = "";

    public HelpDialog(Frame owner){
        super(owner);
    }

    public HelpDialog(Dialog owner){
        super(owner);
    }

    public HelpDialog(Frame owner, boolean modal){
        super(owner, modal);
    }

    /**
     * Builds the text pane and places the dialog to the right of the owner.
     */
    public void init(Window owner){
        // init must run before setText or appendText, which both use this pane.
        pane = new JEditorPane("text/html", "");
        pane.setEditable(false);
        setContentPane(new JScrollPane(pane));
        setSize(350, 450);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        // Without an owner, the dialog keeps its default location.
        if(owner != null)
            setLocation(owner.getX() + owner.getWidth(), owner.getY());
    }

    public void setDialogTitle(String title){
        setTitle(title);
    }

    public void setText(String html){
        this.html = html == null ? "" : html;
        pane.setText(this.html);
        // Shows the start of the text rather than its end.
        pane.setCaretPosition(0);
    }

    public void appendText(String html){
        setText(this.html + (html == null ? "" : html));
    }

    /**
     * Places this dialog to the right of the given dialog.
     */
    public void setLocation(JDialog d){
        setLocation(d.getX() + d.getWidth(), d.getY());
    }
}
