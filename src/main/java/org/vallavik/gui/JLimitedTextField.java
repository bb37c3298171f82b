package org.vallavik.gui;

import javax.swing.JTextField;
import javax.swing.text.Document;

import org.vallavik.util.LimitedDocument;

/**
 * Text field that accepts at most a given number of characters.
 */
public class JLimitedTextField extends JTextField {

    public JLimitedTextField(int maxChars){
        this(new LimitedDocument(maxChars));
    }

    public JLimitedTextField(Document doc){
        // With null text and 0 columns, the field starts with the document's contents and its
        // natural width.
        super(doc, null, 0);
    }
}
