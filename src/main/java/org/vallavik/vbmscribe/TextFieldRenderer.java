/*
 * Renders table cells as a new JTextField for each call. In columns 1 to 3 a trailing ".0" is
 * trimmed from the text, and focused or selected cells take the field's selection color.
 */
package org.vallavik.vbmscribe;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

public class TextFieldRenderer extends JTextField implements TableCellRenderer
{
  public TextFieldRenderer() 
  {
  }  
  
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
  {
	JTextField txt = new JTextField();
    if(value == null) 
      value = "";
    
    //strip a trailing ".0" from the numeric columns
    if(column == 1 || column == 2 || column == 3)
    {
      // This cast requires the values in these columns to be Strings.
      String f = (String)value;
      // For example, "12.0" has ".0" at index 2, which equals 4 - 2, so it becomes "12". A lone
      // ".0" is kept because 2 - 2 is not greater than 0.
      if(f.indexOf(".0") == f.length()-2 && f.length()-2 > 0)
      {
        value = f.substring(0, f.length()-2);
      }
    }

    Color selectColor = txt.getSelectionColor();

    // A focused cell also gets a lowered bevel border; a cell that is only selected changes its
    // background color alone.
    if(hasFocus) 
    {
      txt.setBackground(selectColor);
      txt.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    }
    else 
    {
      if(isSelected)
        txt.setBackground(txt.getSelectionColor());
    }
    txt.setText((String)value);
    return txt;
  }
  
}
