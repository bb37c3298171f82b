/*
 * Extends the Swing default table model for the locations grid with a public shortcut that fires a
 * full data-changed event, and with class hints for each column that JTable uses to pick renderers
 * and editors.
 */
package org.vallavik.vbmscribe;

import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class LocationsTableModel extends DefaultTableModel 
{
    String htmlFontSize = "3";
    String htmlFontColor = "Black";
    String[] columnNames = 
    {"<html><font size="+htmlFontSize+" color="+ htmlFontColor+">Hemisphere</font></html>", 
    		"<html><font size="+htmlFontSize+" color="+ htmlFontColor+">X mm</font></html>", 
     "<html><font size="+htmlFontSize+" color="+ htmlFontColor+">Y mm</font></html>", 
     "<html><font size="+htmlFontSize+" color="+ htmlFontColor+">Z mm</font></html>", 
     "PubSPI Value",
     "SPI Unit",
     "Extent (mm3)"};

     public void TableDataChanged(){ super.fireTableDataChanged();}

     /**
      * Reports JTextField.class for the X, Y and Z columns and String.class for all the others,
      * and prints a line to standard output each time a coordinate column is queried.
      */
     public Class getColumnClass(int c) {
       if(c==1||c==2||c==3)
       {
           System.out.println("getColumnClass: returning JTextField.class");
           return JTextField.class;
       }
           return String.class;
     }


}
