/*
 * Holds the brain-location rows of a record in a LocationsTableModel with seven columns:
 * hemisphere, X, Y and Z in millimetres, SPI value, SPI unit and extent. The constructor fills the
 * model from existing Locations objects, and the caller then fits combo-box and text editors to
 * columns through the setUp methods. test_the_table checks the rows from the top down and rebuilds
 * location_storage from them, writing a message to Error at the first bad row. get_it_as_array
 * returns the rows gathered by the most recent check. fname_storage feeds the functional-area
 * combo and can grow through reset_column.
 */
package org.vallavik.vbmscribe;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.vallavik.paper2.Locations;
import org.vallavik.scribe.ScribeFrame;

public class LocationsTable 
{
    int total_records =200;
    /**
     * Message about the last row that test_the_table rejected; a passing check leaves it
     * unchanged.
     */
    public String Error = "";
    Locations test_loc = new Locations();
    /**
     * Filled by test_the_table and read by get_it_as_array; it stays stale until the table is
     * tested again.
     */
    public Vector<Locations> location_storage = new Vector<Locations>(10,2);
    /**
     * Choices for the functional-area column; reset_column appends new names and keeps "Other" at
     * the end.
     */
    public Vector<String> fname_storage = new Vector<String>();
    
    Object[][] rowdata;
    
    public LocationsTableModel dataModel;
    public JComboBox<String> Conven_names;
    
    TableColumn rest_copy;
    ScribeFrame   parent;

    String htmlFontSize = "3";
    String htmlFontColor = "Black";

    /**
     * The HTML headers give the hemisphere and coordinate columns the font size and colour set
     * above; the SPI and extent headers stay plain text.
     */
    String[] columnNames = 
    {"<html><font size="+htmlFontSize+" color="+ htmlFontColor+">Hemisphere</font></html>", 
    		"<html><font size="+htmlFontSize+" color="+ htmlFontColor+">X mm</font></html>", 
     "<html><font size="+htmlFontSize+" color="+ htmlFontColor+">Y mm</font></html>", 
     "<html><font size="+htmlFontSize+" color="+ htmlFontColor+">Z mm</font></html>", 
     "SPI Value",
     "SPI Unit",
     "Extent (mm3)"};

    /**
     * Each Locations fills the row at index Location_ID, so rows follow ID order rather than array
     * order, and the IDs are expected to run from 0 to length minus one. The hemisphere comes from
     * the X coordinate: X 12.5 gives "Right", while X -30 or exactly 0 gives "Left". A null array
     * yields an empty model that holds only the column headers.
     */
    public LocationsTable(ScribeFrame father,Locations[] locat)
    {
        parent=father;
        dataModel = new LocationsTableModel();
        
        fname_storage.addElement(new String("None"));
        fname_storage.addElement(new String("SMA"));
        fname_storage.addElement(new String("V1"));
        fname_storage.addElement(new String("V2"));
        fname_storage.addElement(new String("V3"));
        fname_storage.addElement(new String("V4"));
        fname_storage.addElement(new String("V5"));
        fname_storage.addElement(new String("V5/MT"));
        int id,size = 0;
        
        if(locat!=null)
        {
            size = locat.length;
            rowdata =new Object[size][7];
            for (int i = 0; i<size;i++)
            {
                id = locat[i].Location_ID;
                for(int j = 0;j<6;j++)
                {
                    if((rowdata[id][j]!=null)&&((String)rowdata[id][j]).equals("null"))
                        rowdata[id][j]=null;
                }
                rowdata[id][1]=""+locat[i].Coordinates[0];
                if(locat[i].Coordinates[0]>0)
                    rowdata[id][0]="Right";
                else
                    rowdata[id][0]="Left";
                    
                rowdata[id][2]=""+locat[i].Coordinates[1];
                rowdata[id][3]=""+locat[i].Coordinates[2];
                rowdata[id][4]=locat[i].Publ_SPI_Val;
                rowdata[id][5]=locat[i].SPI_Unit;
                rowdata[id][6]=locat[i].Extend;
            }
            // setDataVector replaces the whole content of the model and its headers with the
            // rebuilt rows.
            dataModel.setDataVector(rowdata,columnNames);
        }
        else 
            dataModel.setColumnIdentifiers(columnNames);
            
    }

    public String[] getColumnNames() { return columnNames;}

    /**
     * A new row defaults to the Right hemisphere with empty text in the other columns, and a full
     * data-changed event makes every view repaint.
     */
    public void addRow()
    {
        Object[] row = new Object[12];
        row[0] = "Right";
        row[1] = "";
        row[2] = "";
        row[3] = "";
        row[4] = "";
        row[5] = "";
        row[6] = "";
        
        dataModel.addRow(row);
        dataModel.fireTableDataChanged();
    }
    /**
     * Sets the hemisphere of a row: 0 is Left, 1 is Right.
     */
    public void setHemColumnValue(int row, int hemIndex)
    {
        // Any index other than 0 is taken as Right.
        dataModel.setValueAt(hemIndex == 0 ? "Left" : "Right", row, 0);
    }
    /**
     * A row index outside 0 to rowCount-1 is ignored and does not throw.
     */
    public void removeRow(int row)
    {
        int totalRows;
        totalRows = dataModel.getRowCount();
        if(row > -1 && row < totalRows){
            dataModel.removeRow(row);
            dataModel.fireTableDataChanged();
        }
    }
    /**
     * A row counts as empty when columns 1 to 5 (the coordinates, SPI value and SPI unit) are all
     * null or blank; the hemisphere and extent columns are not checked, so a row that holds only
     * an extent is still empty.
     */
    boolean is_it_empty(int id)
    {
        boolean empty=true;
        for(int i =1;i<6;i++)
        {
            if(dataModel.getValueAt(id,i)!=null && !((String)dataModel.getValueAt(id,i)).equals(""))
                empty=false;
        }
        return empty;
    }
    /**
     * Returns the number of accepted rows, or -1 with Error set at the first invalid row. Scanning
     * stops at the first empty row, so rows after a gap are neither checked nor stored: with rows
     * 0 and 1 filled, row 2 blank and row 3 filled, the result is 2.
     */
    public int test_the_table()
    {
        float x,y,z,mag,p_v;
        int result = 0;
        location_storage.removeAllElements();
        for(int id = 0;id<dataModel.getRowCount(); id++)
        {
            // Returning early leaves location_storage holding only the rows above the gap.
            if(is_it_empty(id)) return result;
            Locations tmp = new Locations();
            tmp.Location_ID=id;
            try
            {
            	// Any exception while parsing the coordinates or reading the hemisphere, such as
            	// "12a" in X or a null hemisphere cell, goes to the catch below and fails the
            	// whole test with -1.
            	x = Float.valueOf((String)dataModel.getValueAt(id,1)).floatValue();
                y = Float.valueOf((String)dataModel.getValueAt(id,2)).floatValue();
                z = Float.valueOf((String)dataModel.getValueAt(id,3)).floatValue();
            	tmp.set_xyz(x,y,z);
            	   String hemi = (String)dataModel.getValueAt(id,0);
            	   // The sign of X must agree with the label: Left with X 20 or Right with X -20
            	   // is rejected, while X 0 passes with either label.
            	   if (hemi.equals(""))
            	   {
            		   Error = "The locations in row "+id+" don't have hemisphere label";
            		   return -1;
            	   }
            	   else if (hemi.equals("Left") && x > 0)
            	   {
            		   Error = "The locations in row "+id+" have incorrect hemisphere label (Left instead of Right)";
            		   return -1;
            	   }
            	   else if (hemi.equals("Right") && x < 0)
            	   {
            		   Error = "The locations in row "+id+" have incorrect hemisphere label (Right instead of Left)";
            		   return -1;
            	   }
            	   else tmp.LeftRightType = hemi;
            }
            catch(Exception e)
            {
            	e.printStackTrace();
                // Row numbers in these messages are zero-based model indexes.
                Error = "The locations in row "+id+" have to be int: "+e.toString();
                return -1;
            }
            // A non-numeric SPI value does not reject the row. SPI_Score ends up as the value
            // reformatted as a float, so "3.50" becomes "3.5", or as null when the text does not
            // parse.
            try
            {
                mag = Float.valueOf((String)dataModel.getValueAt(id,4)).floatValue();
                tmp.SPI_Score= ""+mag;
            }
            catch(Exception e){mag=0f;}
            try
            {
                p_v = Float.valueOf((String)dataModel.getValueAt(id,4)).floatValue();
                tmp.SPI_Score= ""+p_v;
            }
            catch(Exception e)
            {
                p_v=0;
                tmp.SPI_Score=null;
            }
            // The raw text of the SPI value column is kept alongside the parsed score.
            tmp.Publ_SPI_Val=(String)dataModel.getValueAt(id,4);
            tmp.SPI_Unit = (String)dataModel.getValueAt(id,5);
            tmp.Extend = (String)dataModel.getValueAt(id,6);
            location_storage.addElement(tmp);
            result++;
        }
        return result;
    }
    /**
     * Copies location_storage into an array in order; call test_the_table first, or the array
     * shows the result of the earlier check.
     */
    public Locations[] get_it_as_array()
    {
        Locations[] tmp = new Locations[location_storage.size()];
        for(int i=0;i<location_storage.size();i++)
            tmp[i]=location_storage.elementAt(i);
        return tmp;
    }
    /**
     * Keeps the column in rest_copy so that reset_column can rebuild its editor later.
     */
    public void setUpNameColumn(TableColumn col)
    {
        rest_copy=col;
        JComboBox<String> comboBox = new JComboBox<String>(fname_storage);
        col.setCellEditor(new DefaultCellEditor(comboBox));

        ComboBoxRenderer comboRenderer =
                new ComboBoxRenderer((String[]) fname_storage.toArray(new String[0]));
        col.setCellRenderer(comboRenderer);
        
        //Set up tool tip for the column header.
        TableCellRenderer headerRenderer = col.getHeaderRenderer();
        // A TableColumn has no header renderer of its own unless one was set, so the tooltip is
        // applied only to a column that was given a DefaultTableCellRenderer header.
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
        	((DefaultTableCellRenderer)headerRenderer).setToolTipText("Click the cell to see " +
                    "a list of functional areas or choose Other to add to the list");
        }    
            
    }
    
    public void setUpSignColumn(TableColumn col)
    {
        
        String[] signArray = {"", "Positive", "Negative"};

        JComboBox<String> comboBox = new JComboBox<String>();
        comboBox.addItem("");
        comboBox.addItem("Positive");
        comboBox.addItem("Negative");
        col.setCellEditor(new DefaultCellEditor(comboBox));

        ComboBoxRenderer comboRenderer =
                new ComboBoxRenderer(signArray);
        col.setCellRenderer(comboRenderer);
        
        //Set up tool tip for the column header.
        TableCellRenderer headerRenderer = col.getHeaderRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
        	((DefaultTableCellRenderer)headerRenderer).setToolTipText("Select sign of SPI change (Pos/Neg)");
        }    
            
    }

    public void setUpTextColumn(TableColumn col)
    {
        
        TextFieldRenderer textFieldRenderer =
                new TextFieldRenderer();
        col.setCellRenderer(textFieldRenderer);
        
        SelectCellEditor textFieldEditor = 
        	new SelectCellEditor(new JTextField());
       		// Editing starts on a double click, so a single click only selects the cell.
       		textFieldEditor.setClickCountToStart(2);
        col.setCellEditor(textFieldEditor);

    }    
    public void setUpHemColumn(TableColumn col)
    {
        
        String[] hemiArray = {"Left", "Right"};

        JComboBox<String> comboBox = new JComboBox<String>();
        comboBox.addItem("Left");
        comboBox.addItem("Right");
        col.setCellEditor(new DefaultCellEditor(comboBox));

        ComboBoxRenderer comboRenderer =
                new ComboBoxRenderer(hemiArray);
        col.setCellRenderer(comboRenderer);
        
        //Set up tool tip for the column header.
        TableCellRenderer headerRenderer = col.getHeaderRenderer();
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
        	((DefaultTableCellRenderer)headerRenderer).setToolTipText("Select Hemisphere (Left/Right)");
        }    
            
    }    
    /**
     * Does nothing until setUpNameColumn has stored a column. Otherwise it removes "Other",
     * appends new_val and appends "Other" again, so after the eight starting names and "Mine" the
     * list ends "V5/MT, Mine, Other". Only the cell editor is replaced; the renderer set earlier
     * stays. Duplicates are not filtered here, and check_fnames_array lets a caller test a name
     * first.
     */
    public void reset_column(String new_val)
    {
        if(rest_copy!=null)
        {
            fname_storage.removeElement(new String("Other"));
            fname_storage.addElement(new_val);
            fname_storage.addElement(new String("Other"));
            JComboBox<String> comboBox = new JComboBox<String>();
            for(int i =0;i<fname_storage.size();i++)
                comboBox.addItem(fname_storage.elementAt(i));
            rest_copy.setCellEditor(new DefaultCellEditor(comboBox));
        }
    }

    /**
     * Exact, case-sensitive match against the current functional-area names.
     */
    public boolean check_fnames_array(String test)
    {
        return fname_storage.contains(test);
    }
}
