package org.vallavik.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that takes at most maxLen characters; an insert that would go past it is refused.
 */
public class LimitedDocument extends PlainDocument {
	private int maxLen;

	public LimitedDocument(int maxLen) {
		this.maxLen = maxLen;
		}

	@Override
	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		// The current length plus the whole insert is checked, so an insert that would go past
		// maxLen is refused whole, not cut.
		if ( str == null || getLength() + str.length() > maxLen ) return;
		super.insertString(offset, str, a);
		}
	}
