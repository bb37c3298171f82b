package org.vallavik.sleuth;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.vallavik.gui.ColumnButtonScrollPane;
import org.vallavik.paperio.obj.RegionStatement;

/**
 * Modal dialog displaying a list of all papers (and experiments) active in the workspace.
 */

public class PlotOptionsDialog extends JDialog implements ActionListener {
	
	private SleuthFrame frame;
	private Colors colors;
	private LocationShapes shapes;
	private String[] fonts;
	private LocalPaper currentPaper = null; // current paper to display properties
	private int paperIndex, expIndex; // current paper index and experiment
	
	private PlotOptionsTable paperTable; // top table
	private LocationTable locationTable; // left table
	private JSplitPane split;
	
	private JComboBox<String> ch_color;
	private JComboBox<String> ch_font, ch_size;
	private JComboBox<String> ch_shape;
	
	private JButton filterButton;
	private JCheckBox wholePaper;
	
	private boolean duringInitialization = true;
	
	/**
	 * Constructor assigns data sets to local variables
	 * @param parent SleuthFrame. Object instantiating dialog
	 * @param list ArrayList. List of local papers. 
	 * @param c Colors. Set of available colors for papers
	 * @param whole boolean. Apply change to whole paper or single experiment
	 */

	public PlotOptionsDialog(SleuthFrame parent, ArrayList<LocalPaper> list, Colors c, boolean whole) {

		// Passing the frame as owner keeps the dialog tied to it; modality is set separately just
		// below.
		super(parent); // Save the reference to the creating object (Modal dialog)
		
		frame = parent;
		colors = c;
		setTitle("Plotting Options for Current Papers"); // set title
		setModal(true); // sets modal status
		
		// Set up table in top window pane
		paperTable = new PlotOptionsTable(this, list, c);
		ColumnButtonScrollPane paperScroll = new ColumnButtonScrollPane(paperTable);

		// Set up table in left panel ! 
		locationTable = new LocationTable(this);
		ColumnButtonScrollPane locationScroll = 
				new ColumnButtonScrollPane(locationTable);
		
		// Create objects to display contents of right panel, fill combo boxes, and add listeners
		// wholePaper --> change property applies to whole paper
		wholePaper = new JCheckBox("Apply to whole paper", whole);
		ch_color = new JComboBox<>();
		// Combo index equals the color number in Colors, so getSelectedIndex can be stored
		// directly as the paper's color.
		for (int i = 0; i < c.getSize(); i++) ch_color.addItem(c.getName(i));
		ch_shape = new JComboBox<>();
		shapes = new LocationShapes();
		// Shape combo order follows LocationShapes numbering, so the selected index is the stored
		// shape value.
		for (int i = 0; i < shapes.getCount(); i++)
			ch_shape.addItem(shapes.getNames(i));
		ch_font = new JComboBox<>();
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// The font list depends on the local machine, so stored font indices may exceed its
		// length; updatePaperSelection wraps them with a modulo.
		fonts = ge.getAvailableFontFamilyNames();
		for (int i = 0; i < fonts.length; i++)
			ch_font.addItem(fonts[i]);
		
		ch_size = new JComboBox<>();
		// Sizes run 10 to 20 in steps of 2, so saveSize derives the size as 2*index+10, e.g. index
		// 3 gives 16. Changing this list means changing that formula.
		ch_size.addItem("10"); ch_size.addItem("12");
		ch_size.addItem("14"); ch_size.addItem("16");
		ch_size.addItem("18"); ch_size.addItem("20");
		// Listeners are added before the first row is selected, so the selection below fires combo
		// events; actionPerformed ignores them while duringInitialization is true.
		wholePaper.addActionListener(this);
		ch_color.addActionListener(this);
		ch_shape.addActionListener(this);
		ch_font.addActionListener(this);
		ch_size.addActionListener(this);
		
		// Force selection of first row in table, triggers both tables to update
		if (paperTable.dataModel.getRowCount() > 0)
			paperTable.setRowSelectionInterval(0, 0);

		// Dialog processed, creating display objects
		
		// Start with bottom right panel
		JPanel panel = new JPanel(new GridBagLayout());
		JPanel extraTop = new JPanel();
		JPanel extraMid = new JPanel();
		JPanel extraBot = new JPanel();
		
		JLabel lab_color = new JLabel("Color:");
		JLabel lab_font = new JLabel("Font:");
		JLabel lab_size = new JLabel("Font size:");
		JLabel lab_shape = new JLabel("Symbol:");
		
		// Create Button to trigger ROI combo box
		filterButton = new JButton("Filter by ROI");
		filterButton.addActionListener(this);
		
		// Layout bottom right panel with grid layout
		GridBagConstraints grid = new GridBagConstraints();
		grid.anchor = GridBagConstraints.NORTH;
		grid.fill = GridBagConstraints.BOTH;
		grid.weightx = 1;
		grid.weighty = 100;
		grid.gridwidth = 2;
		grid.gridy = 0;
		panel.add(extraTop, grid);
		grid.gridy = 4;
		panel.add(extraMid, grid);
		grid.gridy = 14;
		panel.add(extraBot, grid);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.weightx = 1;
		grid.weighty = 1;
		grid.gridy = 1;
		// The gridy values 1 and 3 are left empty; rows 2 and 5 hold the button and checkbox.
		grid.gridy = 2;
		panel.add(filterButton, grid);
		grid.gridy = 3;
		grid.gridy = 5;
		panel.add(wholePaper, grid);
		grid.gridy = 6;
		panel.add(lab_color, grid);
		grid.gridy = 8;
		panel.add(lab_shape, grid);
		grid.gridy = 10;
		panel.add(lab_font, grid);
		grid.gridy = 12;
		panel.add(lab_size, grid);
		// Combo boxes sit in column 1 and are indented under the labels in column 0.
		grid.insets = new Insets(0,30,0,0);
		grid.gridwidth = 1; 
		grid.gridx = 1; 
		grid.gridy = 7;
		panel.add(ch_color, grid);
		grid.gridy = 9;
		panel.add(ch_shape, grid);
		grid.gridy = 11;
		panel.add(ch_font, grid);
		grid.gridy = 13;
		panel.add(ch_size, grid);
		
		// add table and right panel to pane, create split pane
		JPanel content = new JPanel();
		content.setLayout(new GridBagLayout());
		GridBagConstraints grid1 = new GridBagConstraints();
		grid1.fill = GridBagConstraints.BOTH;
		grid1.weightx = 100;
		grid1.weighty = 100;
		grid1.gridx = 0;
		grid1.gridy = 0;
		content.add(locationScroll, grid1);		
		grid1.weightx = 1;
		grid1.gridx = 1;
		content.add(panel, grid1);
		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false, paperScroll, content);
		split.setResizeWeight(0);
		// The paper table gets the top 250 pixels; resize weight 0 gives any extra height to the
		// lower pane.
		split.setDividerLocation(250);
		setContentPane(split);
		
		this.pack();
		setSize(800, 600); parent.setCentered(this);
		// From here on, combo and checkbox events are saved into the papers.
		duringInitialization = false;
		
		// The dialog is modal, so this call blocks until it is closed.
		setVisible(true);
	}
	
	/**
	 * Method called by table determining what paper is currently selected.
	 * The color, font, size, shape of the current paper, and the 
	 * location table are passed the current subset of paper data for display
	 * @param selectedRows int[]. Indices of rows selected
	 */
	
	public void updatePaperSelection(int[] selectedRows) {
		
		// Only one row at a time is handled; null arrives when the selection is cleared.
		if (selectedRows == null || selectedRows.length > 1) {
			System.out.println("location table problem");
			return;
		}
		
		// Initialize display elements for currently selected paper
		int row = selectedRows[0];
		paperIndex = paperTable.getPaperIndex(row);
		expIndex = paperTable.getExperimentIndex(row);

		LocalPaper p = paperTable.getPaper(paperIndex);
		currentPaper = p;

		// Setting the combos fires actionPerformed, which ignores these events while
		// duringInitialization is true.
		boolean wasInitializing = duringInitialization;
		duringInitialization = true;
		ch_color.setSelectedIndex(colors.getIndex(p.getColor(expIndex)));
		ch_shape.setSelectedIndex(shapes.getIndex(p.getShape(expIndex)));
		// Modulo keeps an index saved on a machine with more fonts within this machine's list.
		ch_font.setSelectedIndex(p.getFont(expIndex) % fonts.length);
		// Selecting by text only matches sizes 10 to 20; other sizes leave the combo unchanged.
		ch_size.setSelectedItem(p.getFontSize(expIndex) + "");
		duringInitialization = wasInitializing;

		locationTable.setExperiment(p, expIndex);

	}
	
	/**
	 * Dialog listener that detects button events and changes to combo boxes
	 * @param e ActionEvent. Event calling listener
	 */
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// wait until all display initialization finished
		if (duringInitialization) return;
		
		Object obj = e.getSource();

		// execute action based on triggering object
		if (obj.equals(wholePaper)) {
			// The checkbox state is kept on the frame so the next dialog opens with the same
			// setting.
			frame.setApplyToWholePaper(wholePaper.isSelected());
		}
		if (obj.equals(filterButton)) 
			editFilters();
		if (obj.equals(ch_color))
			saveColor();
		if (obj.equals(ch_shape))
			saveShape();
		if (obj.equals(ch_font))
			saveFont();
		if (obj.equals(ch_size))
			saveSize();

	}
	
	/**
	 * Method used to refresh the displayed color of every experiment in a paper.
	 * Called by an update of the color combo box.
	 * @param paperIndex Int. Index of paper to update
	 */
	
	private void updatePaperTableColor(int paperIndex) {
		
		// quit if no paper selected
		if (paperIndex == -1) return;
		
		LocalPaper p = paperTable.getPaper(paperIndex);
		// Rows of one paper are contiguous starting at its first row, so the loop walks forward
		// until the paper index changes.
		int start = paperTable.getPaperRow(paperIndex);
		int exp = p.getCount();
		
		// update display color for this paper
		for (int i = 0; i < exp; i++) { 
			paperTable.updateColorAt(start++);
			// getPaperIndex returns -1 past the last row, which also ends the loop.
			if (paperTable.getPaperIndex(start) != paperIndex)
				break;
		}
		
	}
	
	/**
	 * Method saves the currently selected color for the current
	 * paper & experiment indices
	 */
	
	private void saveColor() {
		
		// Set the color of each experiment
		
		if (currentPaper == null) return;

		// save color to data structure
		if (wholePaper.isSelected()) 
			currentPaper.setColorAll(ch_color.getSelectedIndex());
		else currentPaper.setColor(ch_color.getSelectedIndex(), expIndex);

		// Only the color column is repainted; other properties do not show in the table.
		updatePaperTableColor(paperIndex);
		frame.updatePlotLocations();
	}
	
	/**
	 * Method saves the current selected font in the data structure
	 */
	
	private void saveFont() {
		
		if (currentPaper == null) return; // if no paper found, do nothing
		if (wholePaper.isSelected()) 
			currentPaper.setFontAll(ch_font.getSelectedIndex());
		else currentPaper.setFont(ch_font.getSelectedIndex(), expIndex);
		frame.updatePlotLocations();
	}
	
	/**
	 * Method saves the current selected font size in the data
	 * structure
	 */
	
	private void saveSize() {

		// change font size; does nothing if no paper is selected
		if (currentPaper == null) return;
		if (wholePaper.isSelected()) 
			currentPaper.setSizeAll(2*ch_size.getSelectedIndex() + 10);
		else 
			currentPaper.setSize(2*ch_size.getSelectedIndex() + 10, expIndex);
		frame.updatePlotLocations();
	}
	
	/**
	 * Method sets the current paper shape based on the
	 * current paper and experiment, then saves this in
	 * the data structure
	 */
	
	private void saveShape() {
		
		// exit if no one is home
		if (currentPaper == null) return;
		
		// set and save shape
		if (wholePaper.isSelected())
			currentPaper.setShapeAll(ch_shape.getSelectedIndex());
		else currentPaper.setShape(ch_shape.getSelectedIndex(), expIndex);
		frame.updatePlotLocations();
	}
	
	/**
	 * Method called to update the location counts in the table and
	 * workspace for the current paper and experiment
	 */
	
	public void updateLocations() {
		
		// Uses the indices of the row last selected.
		paperTable.updateLocations(paperIndex, expIndex);
		frame.updateWorkspaceLocations(paperIndex, expIndex);
	}
	
	/**
	 * Method interfaces with the frame, and calls the frame to 
	 * edit the filter, and update all subsequent locations
	 */
	
	private void editFilters() {
		
		RegionStatement s = new RegionStatement();
		// The statement is seeded with the current filters so the region dialog opens showing
		// them.
		s.setRoiStorage(frame.getRoiFilter());
		s.setLabelStorage(frame.getLabelFilter());
		
		RegionDialog r = frame.getRegionDialog(s);
		
		// The statement returned by the dialog replaces the one passed in.
		s = (RegionStatement) r.getStatement();
		
		frame.setRoiFilter(s.getRoiStorage());
		frame.setLabelFilter(s.getLabelStorage());
		
		// Filtering must run before the counts below are refreshed, as they read the active
		// counts.
		frame.filterLocations();
		
		frame.updateWorkspaceLocations();
		paperTable.updateLocations();
		locationTable.updateLocations();
		
		frame.updatePlotLocations();
	}

}
