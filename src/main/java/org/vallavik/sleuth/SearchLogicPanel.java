package org.vallavik.sleuth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the criteria that were picked and
 * lets the user choose the search logic.
 */

public class SearchLogicPanel extends JPanel {
	
	private String[] groups;	// search category names
	private String[][] items;	// search criteria items
	private int nGroups = 0;	// number of items set in groups and items (i.e. search categories)
	private int nItems = 0;
	private int[] groupSizes;
	
	private JLabel acrossLabel;
	private JLabel acrossLabel2;
	private JComboBox<String> acrossCombo;
	private JComboBox<String>[] withinCombos;
	private JPanel acrossPanel;
	
	private String[] words = {"all", "any"}; // search logic
	
	private String[] lastGroups = null;	//the last groups
	private String[] lastGroupLogic = null;	// the last word values for the word combo box
	private String lastAcrossLogic = null;	// the last word value for the across groups combo box
	
	//creates a SearchLogicPanel
	public SearchLogicPanel() {
		super();
		
		initLogic();
		setLogic(new String[0], new String[0][]);
	}
	
	private void initLogic() {
		acrossLabel = new JLabel();
		acrossLabel2 = new JLabel();
		acrossCombo = new JComboBox<String>(words);
		acrossPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		acrossPanel.add(acrossLabel, gbc);
		acrossPanel.add(acrossCombo, gbc);
		acrossPanel.add(acrossLabel2, gbc);
	}
	
	//saves the logic of the current panel
	private void saveLogic() {
		//sets the last words to the current combo box
		//selection
		lastAcrossLogic = (String)acrossCombo.getSelectedItem();
		lastGroups = new String[nGroups];
		lastGroupLogic = new String[nGroups];
		for(int g = 0; g < nGroups; ++g) {
			lastGroups[g] = groups[g];
			lastGroupLogic[g] = (String)withinCombos[g].getSelectedItem();
		}
	}
	
	private void loadLogic() {
		if(lastAcrossLogic == null) return;
		
		//if the last across logic list isnt null
		//set the currently selected combo box choice
		//to be the last one
		acrossCombo.setSelectedItem(lastAcrossLogic);
		for(int g = 0; g < nGroups; ++g) {
			for(int i = 0; i < lastGroups.length; ++i) {
				if(groups[g].equals(lastGroups[i])) {
					withinCombos[g].setSelectedItem(lastGroupLogic[i]);
					break;
				}
			}
		}
	}
	
	//sets the list of types (groups)
	//and items (the criteria)
	public void setLogic(String[] types, String[][] criteria) {
		// The current choices are saved before the groups change, so the all/any choice of any
		// group that stays is restored by name.
		saveLogic();
		
		groups = types;
		items = criteria;
		nGroups = groups.length;

		//number of items in each group of criteria
		//is set here
		nItems = 0;
		groupSizes = new int[nGroups];
		for(int i = 0; i < nGroups; ++i) {
			// criteria must have at least as many rows as types; each row's length sets how many
			// items that group has.
			groupSizes[i] = items[i].length;
			nItems += groupSizes[i];
		}
		
		// With a single group there is nothing to combine across, so the across combo box is
		// hidden and only the prompt is shown.
		if(nGroups == 1) {
			acrossLabel.setText("Choose your search logic: ");
			if (nItems == 1) {
				acrossLabel2.setText(" none needed yet");
			} else {
				acrossLabel2.setText("");
			}
		} else {
			acrossLabel.setText("Choose your search logic:   Experiments must match ");
			acrossLabel2.setText(" of the following groups of criteria");
		}
		// New combo boxes are built every time, and loadLogic then sets them from the saved
		// choices; groups that are new start at "all".
		withinCombos = new JComboBox[nGroups];
		for(int g = 0; g < nGroups; ++g) {
			withinCombos[g] = new JComboBox<String>(words);
		}
		
		acrossCombo.setVisible(nGroups > 1);
		
		loadLogic();
		layoutColumns();
	}
	
	//lays out the interface
	private void layoutColumns() {
		JPanel[] columns = new JPanel[nGroups];
		GridBagConstraints grid = new GridBagConstraints();
		grid.anchor = GridBagConstraints.WEST;
		grid.weightx = 0;
		Insets tab = new Insets(2,20,2,2);
		Insets small = new Insets(2,2,2,2);
		Insets none = new Insets(0,0,0,0);
		
		for(int i = 0; i < nGroups; ++i) {
			columns[i] = new JPanel(new GridBagLayout());
			columns[i].setBorder(BorderFactory.createTitledBorder(groups[i]));
			grid.insets = none;
			grid.fill = GridBagConstraints.VERTICAL;
			grid.weighty = 5.0;
			grid.gridy = 0;
			columns[i].add(new JPanel(), grid);
			// The bottom filler goes below the label row and every item row (rows 2 to size+1), so
			// it takes the spare height under them.
			grid.gridy = groupSizes[i]+3;
			columns[i].add(new JPanel(), grid);
			
			grid.fill = GridBagConstraints.NONE;
			grid.weighty = 0;
			grid.gridx = 0;
			grid.gridy = 1;
			grid.insets = small;
			// A group with one criterion shows it inline with no combo box, since there is nothing
			// inside the group to combine.
			if(groupSizes[i] == 1) {
				JLabel typeLabel = new JLabel(groups[i] + " " + items[i][0]);
				columns[i].add(typeLabel, grid);
			} else {
				JLabel typeLabel = new JLabel(groups[i]+" matches ");
				columns[i].add(typeLabel, grid);
				grid.gridx = 1;
				columns[i].add(withinCombos[i], grid);
				grid.gridx = 0;
				grid.gridwidth = 2;
				grid.insets = tab;

				for(int j = 0; j < groupSizes[i]; ++j) {
					grid.gridy = j + 2;
					columns[i].add(new JLabel(items[i][j]), grid);
				}
				grid.gridwidth = 1;
			}
		}

		// All children are removed and added again, because the number of columns changes with the
		// groups.
		this.removeAll();
		
		this.setLayout(new GridBagLayout());
		grid.fill = GridBagConstraints.BOTH;
		grid.weightx = 1.0;
		grid.weighty = 20.0;
		grid.gridy = 3;
		grid.insets = small;
		for(int g = 0; g < nGroups; ++g) {
			grid.gridx = g;
			this.add(columns[g], grid);
		}

		grid.anchor = GridBagConstraints.CENTER;
		grid.gridwidth = nGroups;
		grid.fill = GridBagConstraints.NONE;
		grid.weighty = 0;
		grid.gridx = 0;
		grid.gridy = 1;
		this.add(acrossPanel, grid);
		
		grid.insets = none;
		grid.fill = GridBagConstraints.VERTICAL;
		grid.weighty = 10.0;
		grid.gridy = 0;
		this.add(new JPanel(), grid);

		grid.gridy = 2;
		grid.weighty = 1.0;
	}

	//returns true, if the logic within the given group is AND
	//false otherwise
	private boolean isLogicWithinGroupAND(int groupIndex) {
		String selected = (String)withinCombos[groupIndex].getSelectedItem();
		// "AND" is accepted as well as "all", though the combo boxes only offer "all" and "any".
		return "all".equals(selected) || "AND".equals(selected);
	}
	
	private boolean isLogicAcrossGroupsAND() {
		String selected = (String)acrossCombo.getSelectedItem();
		return "all".equals(selected) || "AND".equals(selected);
	}
	
	//returns true if it's equal to the word all
	//returns false if it's equal to the word any
	public boolean[] isLogicAND() {
		// There is one flag per criterion, in group order. Each criterion but the last in a group
		// gets the within-group logic, and the last gets the across-group logic. For example,
		// group sizes 2 and 1 give [within0, across, across].
		boolean[] array = new boolean[nItems];

		int index = 0;
		//iterates through the group sizes
		for(int g = 0; g < nGroups; ++g) {
			//goes through the different summary groups
			for(int i = 0; i < groupSizes[g]-1; ++i) {
				array[index++] = isLogicWithinGroupAND(g);
			}
			array[index++] = isLogicAcrossGroupsAND();
		}
		
		if (index != nItems)
			System.err.println("SearchLogicPanel.isLogicAND: wrong number of logics");
		
		return array;
	}
}
