package org.vallavik.scribe;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This is used to make a JTable selectable.
 *
 */
public class SelectCellEditor extends DefaultCellEditor
	implements FocusListener {
	/**
	 * Replaced by the constructor's field, so this initial text field is never the one used for
	 * editing.
	 */
	JComponent editField = new JTextField(  );

	/**
	 * The field passed in is both the editor component and the focus source, so selection follows
	 * focus on that same field.
	 */
	public SelectCellEditor(JTextField txt){
		super(txt);
		editField=txt;
		((JTextField)editField).addFocusListener(this);
	}

	/**
	 * Called when editor is used
	 * @param table
	 * @param value (the text)
	 * @param isSelected
	 * @param row
	 * @param column
	 * @return the text field, with its text selected
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table,
					Object value,
					boolean isSelected,
					int row,
					int column) {

	((JTextField)editField).requestFocus();
	((JTextField)editField).setText( (String) value );
	((JTextField)editField).selectAll();
	((JTextField)editField).setBackground(((JTextField)editField).getSelectionColor());

	return ( (JTextField) editField );
	}

	@Override
	public Object getCellEditorValue() {

		return ( ( (JTextField) editField ).getText()  );
	}

	/**
	 * When we get the focus, If there's text, select it all.
	 * @param e - not used
	 */
	@Override
	public void focusGained(FocusEvent e) {
		Color curSelectionColor=((JTextField)editField).getSelectionColor();
		((JTextField)editField).setBackground(curSelectionColor);

		((JTextField)editField).setCaretColor(curSelectionColor);
		// Deferred until current focus handling finishes, so the full-text selection is applied
		// after anything that resets the caret on focus.
		SwingUtilities.invokeLater(new Runnable(){
	    @Override
			public void run() {
	    	((JTextField)editField).requestFocus();
	    	((JTextField)editField).setSelectionStart(0);
	    	((JTextField)editField).setSelectionEnd(((JTextField)editField).getText().length());
	    }
		});
		}

	/**
	 * Set the 0-length selection when no focus.
	 * @param e
	 */
	@Override
  public void focusLost(FocusEvent e) {
		// Also deferred, so the selection ends as zero length at position 0 after focus handling
		// completes.
		SwingUtilities.invokeLater(new Runnable(){
    @Override
	public void run() {
      	((JTextField)editField).setSelectionStart(0);
      	((JTextField)editField).setSelectionEnd(0);
      }

		});
  }

}
