/*
 * Adapts a given text field into a table cell editor that highlights its contents while editing.
 * The superclass uses that same field as its editor component, and this class registers itself as
 * the field's focus listener. The field shows the cell value and returns the edited text. Gaining
 * focus paints it in its selection color and selects all text. Losing focus clears the selection.
 */
package org.vallavik.vbmscribe;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SelectCellEditor extends DefaultCellEditor implements FocusListener {
	JComponent editField;
	
	public SelectCellEditor(JTextField text) {
		super(text);
		editField = new JTextField();
		editField = text;
		((JTextField)editField).addFocusListener(this);
	}
	
	
	public Component getTableCellEditorComponent(JTable table, Object value, 
			boolean isSelected, int row, int column) {
		((JTextField)editField).requestFocus();
		((JTextField)editField).setText((String)value);
		((JTextField)editField).selectAll();
		((JTextField)editField).setBackground(((JTextField)editField).getSelectionColor());
		return (JTextField) editField;
	}

	/**
	 * Overrides <code>DefaultCellEditor.getCellEditorValue</code> to
	 * return the text of the edit field.
	 *
	 * @return the value in this cell
	 */
	public Object getCellEditorValue() {
		return ((JTextField)editField).getText();
	}
	
	
	public void focusGained(FocusEvent e) {
		Color selectColor = ((JTextField)editField).getSelectionColor();
		((JTextField)editField).setBackground(selectColor);
		((JTextField)editField).setCaretColor(selectColor);
	    // Selecting is deferred to the event queue so it runs after the current focus event has
	    // been handled.
	    SwingUtilities.invokeLater(new Runnable() {
	    	public void run() {
	    	    	((JTextField)editField).requestFocus();
	    			((JTextField)editField).setSelectionStart(0);
	    			((JTextField)editField).setSelectionEnd(((JTextField)editField).getText().length());
	    		}
	    });
	}
	public void focusLost(FocusEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
		    	((JTextField)editField).setSelectionStart(0);
		    	((JTextField)editField).setSelectionEnd(0);
			}
		});
	}

}
