package org.vallavik.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document for a number: it takes only digits, a leading minus and one decimal point, up to
 * maxLen characters (no limit when maxLen is not positive, as for a field not laid out yet).
 */
public class FloatDocument extends PlainDocument {
	private int maxLen;

	public FloatDocument(int maxLen) {
		this.maxLen = maxLen;
		}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		if ( str == null ) return;
		String text = getText(0, getLength());
		// The whole text as it would read after the insert is checked, so a second point, or a
		// minus after a digit, is refused.
		String result = text.substring(0, offset) + str + text.substring(offset);
		if ( maxLen > 0 && result.length() > maxLen ) return;
		// Empty, "-", "." and "-." all match, so a number can be typed one character at a time.
		if ( !result.matches("-?[0-9]*\\.?[0-9]*") ) return;
		super.insertString(offset, str, a);
		}

	/** The number in the document, or 0 while it holds none (empty, "-" or "."). */
	public float getFloatValue() {
		try {
			return Float.parseFloat(getText(0, getLength()));
		} catch (Exception e) {
			return 0;
			}
		}
	}
