package org.vallavik.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field for numbers. Typing is limited by the type: 1 takes decimals with an optional sign
 * and exponent, 2 whole numbers with an optional minus sign, 3 digits only. Text that does not
 * parse reads as 0.
 */
public class JFloatField extends JTextField {

    private static final int FLOAT = 1;

    /**
     * Indexed by type. The patterns also accept partial input such as "-", "." or "1e", so typing
     * can pass through those states.
     */
    private static final String[] PATTERNS = {
        null,
        "-?\\d*\\.?\\d*([eE][-+]?\\d*)?",
        "-?\\d*",
        "\\d*"
    };

    public JFloatField(){
        this(FLOAT, "", 0);
    }

    public JFloatField(float value){
        this(value, 0);
    }

    public JFloatField(float value, int columns){
        this(FLOAT, String.valueOf(value), columns);
    }

    public JFloatField(int type, String text, int columns){
        // The type selects a pattern and must be 1 to 3. The initial text goes through the same
        // filter.
        super(new NumberDocument(PATTERNS[type]), text, columns);
    }

    public float getFloat(){
        try{
            // Partial entries such as "-" or "1e" read as 0.
            return Float.parseFloat(getText().trim());
        }catch(NumberFormatException e){
            return 0;
        }
    }

    public int getInt(){
        try{
            return Integer.parseInt(getText().trim());
        }catch(NumberFormatException e){
            // Falls back to truncating the float: "2.9" gives 2 and "1e3" gives 1000.
            return (int)getFloat();
        }
    }

    public void setFloat(float f){
        // setText inserts through insertString, so text that does not match, such as NaN or
        // Infinity, is dropped and the field ends up empty.
        setText(String.valueOf(f));
    }

    public void setInt(int i){
        setText(String.valueOf(i));
    }

    /**
     * Accepts an edit only while the whole text still matches the pattern.
     */
    private static class NumberDocument extends PlainDocument {
        private final String pattern;

        NumberDocument(String pattern){
            this.pattern = pattern;
        }

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if(str == null)
                return;
            String current = getText(0, getLength());
            // Checks the text as it would be after the insert; removals are not checked.
            String result = current.substring(0, offs) + str + current.substring(offs);
            if(result.matches(pattern))
                super.insertString(offs, str, a);
        }
    }
}
