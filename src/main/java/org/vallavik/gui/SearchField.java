/*
 * A text field that shows placeholder text in gray while it has no real input. Focus events swap
 * the placeholder out and back in, and getText reports "" while the placeholder is shown. Each
 * document change recolors the text and, unless turned off, fires the field's action listeners, so
 * listeners can react to every edit.
 */
package org.vallavik.gui;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchField extends JTextField implements FocusListener, DocumentListener {

    private final String DEFAULT_TEXT;
    private final Color unfocusedColor = Color.GRAY;
    private final Color focusedColor = Color.BLACK;
    /**
     * While true, every insert, remove or change fires action listeners, including the placeholder
     * swaps done by focus changes and clear.
     */
    private boolean updateOnDocumentChange = true;

    public SearchField(String defaultText){
        super(defaultText);
        // Starts gray because the field begins by showing the placeholder.
        this.setForeground(unfocusedColor);
        DEFAULT_TEXT = defaultText;
        this.addFocusListener(this);
        this.getDocument().addDocumentListener(this);
    }

    @Override
    public String getText(){
        String currentText = super.getText();
        // Reports "" while the placeholder is shown; a user who types exactly the placeholder text
        // also gets "".
        if(DEFAULT_TEXT != null && DEFAULT_TEXT.equals(currentText)){
            currentText = "";
        }
        return currentText;
    }

    public void clear(){
        setText(DEFAULT_TEXT);
        updateColor();
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Uses super.getText because the overridden getText returns "" for the placeholder and
        // could not detect it.
        String currentText = super.getText();
        if(DEFAULT_TEXT.equals(currentText)){
            setText("");
        }
        updateColor();
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Whitespace-only input counts as empty and is replaced by the placeholder.
        String currentText = this.getText().trim();
        if("".equals(currentText)){
            setText(DEFAULT_TEXT);
        }
        updateColor();
    }

    private void updateColor(){
        // Since the overridden getText maps the placeholder to "", the placeholder is drawn gray
        // and any other text black.
        String text = getText();
        if(text == null || text.length() == 0){
            setForeground(unfocusedColor);
        }else{
            setForeground(focusedColor);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        updateFromDocument();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateFromDocument();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateFromDocument();
    }

    private void updateFromDocument(){
        updateColor();
        if(updateOnDocumentChange){
            this.fireActionPerformed();
        }
    }

    public void setUpdateOnDocumentChange(boolean update){
        this.updateOnDocumentChange = update;
    }
}
