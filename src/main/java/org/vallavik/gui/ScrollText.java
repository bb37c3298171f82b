package org.vallavik.gui;

import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.vallavik.util.LimitedDocument;

/**
 * Wrapping JTextArea in a scroll pane, with convenience methods in the style of ScrollTree.
 */
public class ScrollText extends JScrollPane {

    JTextArea area;

    public ScrollText(){
        this(new JTextArea());
    }

    /**
     * Constructs a text area that accepts at most maxChars characters.
     */
    public ScrollText(int maxChars){
        this(new JTextArea(new LimitedDocument(maxChars)));
    }

    public ScrollText(String text){
        this(new JTextArea(text));
    }

    /**
     * All public constructors end here, so every area wraps at word boundaries and rarely needs
     * the horizontal bar.
     */
    private ScrollText(JTextArea textArea){
        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
        area = textArea;
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        this.getViewport().add(area);
    }

    public String getText(){
        return area.getText();
    }

    public String getText(int offset, int length) throws BadLocationException {
        return area.getText(offset, length);
    }

    public void setText(String s){
        area.setText(s);
        area.setCaretPosition(0);
    }

    /**
     * Adds the text at the end and scrolls to it.
     */
    public void appendText(String s){
        area.append(s);
        // The caret is moved to the end so that the viewport follows the new text.
        area.setCaretPosition(area.getDocument().getLength());
    }

    public void setEditable(boolean b){
        area.setEditable(b);
    }

    public void setToolTip(String t){
        area.setToolTipText(t);
    }

    /**
     * The tooltip goes to the area, which covers the viewport. The scroll pane keeps none.
     */
    @Override
    public void setToolTipText(String t){
        area.setToolTipText(t);
    }

    public int getCaretPosition(){
        return area.getCaretPosition();
    }

    public void setRows(int rows){
        area.setRows(rows);
    }

    public void setColumns(int columns){
        area.setColumns(columns);
    }

    public void setTextBorder(Border b){
        area.setBorder(b);
    }

    public void addDocumentListener(DocumentListener l){
        area.getDocument().addDocumentListener(l);
    }

    /**
     * Scrolls back to the top of the text.
     */
    public void scrollUp(){
        area.setCaretPosition(0);
        getVerticalScrollBar().setValue(0);
    }

    @Override
    public void setEnabled(boolean b){
        super.setEnabled(b);
        // area is still null while the JScrollPane constructor installs its defaults, which can
        // call this.
        if(area != null) area.setEnabled(b);
    }

    @Override
    public void setFont(Font f){
        super.setFont(f);
        if(area != null) area.setFont(f);
    }

    /**
     * Clears the text; the text area itself stays in place.
     */
    @Override
    public void removeAll(){
        area.setText("");
    }
}
