package org.vallavik.sleuth;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.vallavik.paperio.SearchList;

/**
 * For choosing the criteria of the search, and
 * showing the layout of the search with + and -
 */

public class SearchCriteriaPanel extends JPanel {

	//the BuildVisualList class helps create
	//the visual list for the user interface
	private BuildVisualLists builder;
	private String[] roiNames;
	private String[] imageNames;

	//search options is all the SearchOptions
	//that this search panel has
	private ArrayList<SearchOption> options;

	//the scroll pane holds onto the
	//scroll view
	private JScrollPane scrollPane;

	//the scrollView holds onto all
	//the SearchOptions in a grid
	private JPanel scrollView;
	private GridBagConstraints optionGrid;
	private int gridIndex;
	private int gridMin;
	private int gridMax;

	private JScrollBar scrollBar = null;
	private boolean isAddingNewLine = false;
	private boolean showPlus = true;

	//if true, new searchOptions are
	//added at the top of the grid
	//if false, new searchOptions are
	//added at the bottom of the grid
	private boolean newestOnTop = false;

	//parent search panel
	private SearchPanel4 parent;

	//creates the SearchCriteriaPanel
	public SearchCriteriaPanel(SearchPanel4 p, SearchList list) {
		super();

		parent = p;

		options = new ArrayList<SearchOption>();
		setList(list);

		// Create the scroll pane holding the scroll view.
		scrollView = new JPanel(new GridBagLayout());
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(scrollView);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setAutoscrolls(true);

		optionGrid = new GridBagConstraints();
		optionGrid.fill = GridBagConstraints.BOTH;
		optionGrid.anchor = GridBagConstraints.SOUTH;
		optionGrid.gridx = 0;
		optionGrid.weightx = 10.0;
		// Rows run from gridMin to gridMax, and both end rows hold weighted filler panels, so
		// options go only in rows 1 to 510.
		gridMax = 511;
		gridMin = 0;
		// Newest-on-top fills upward from row 510; otherwise options fill downward from row 1.
		if(newestOnTop) {
			gridIndex = gridMax-1;
		} else {
			gridIndex = gridMin+1;
		}
		optionGrid.gridy = gridMax;
		optionGrid.weighty = 1.0;
		// These two empty panels with weighty 1.0 take up the spare height at either end of the
		// grid, so the options stay packed together.
		scrollView.add(new JPanel(), optionGrid);
		optionGrid.gridy = gridMin;
		optionGrid.weighty = 1.0;
		scrollView.add(new JPanel(), optionGrid);

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2,2,2,2);
		gbc.weightx = 1.0;
		gbc.weighty = 10.0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(scrollPane, gbc);
		gbc.weighty = 0.0;
		gbc.gridy = 0;
		JPanel labelPanel = new JPanel(new GridBagLayout());
		labelPanel.add(new JLabel("Choose your search criteria:"), new GridBagConstraints());
		add(labelPanel, gbc);
	}

	public void setList(SearchList list) {
		// Existing values are read before the builder is replaced and the options cleared, so each
		// search is rebuilt against the new list.
		String[] values = getValues();
		builder = new BuildVisualLists(list, parent.forceInhouse());

		removeAllSearches();
		for(int i = 0; i < values.length; ++i) {
			addSearch(values[i]);
		}
	}

	public BuildVisualLists getListBuilder() {
		return builder;
	}


	public void unloadImage() {
		parent.unloadImage();
		setImageEnabled(true);
	}
	public String loadImage() {
		String name = parent.loadImage();
		boolean loaded = parent.hasImageLoaded();
		setImageEnabled(!loaded);

		return name;
	}
	public void setImageEnabled(boolean enabled) {
		for(int i = 0; i < options.size(); ++i) {
			SearchOption opt = get(i);
			opt.setImageEnabled(enabled);
		}
	}
	public void setImageNames(String[] names) {
		imageNames = names;
		for(int i = 0; i < options.size(); ++i) {
			SearchOption opt = get(i);
			opt.setImageNames(imageNames);
		}
	}
	public void setRoiNames(String[] names) {
		roiNames = names;
		for(int i = 0; i < options.size(); ++i) {
			SearchOption opt = get(i);
			opt.setRoiNames(roiNames);
		}
	}

	public int getCount() {
		return options.size();
	}

	public SearchOption get(int i) {
		return options.get(i);
	}

	//adds a search with the values of the last search
	//whose type is not 62, or with the default values
	public void addSearch() {
		String values = SearchOption.defaultValues;

		//gets and sets the values from this criteria
		for (int i = getCount()-1; i >= 0; --i)
		{
			SearchOption last = get(i);
			// Options of type 62 are skipped, so a new search copies the values of the last option
			// of any other type.
			if(last.getSearchType() != 62) {
				values = last.getValues();
				break;
			}
		}

		addSearch(values);
	}

	//adds a new SearchOption to the SearchCriteriaPanel
	public void addSearch(String search) {
		//if version isnt greater yet, it hasnt built the list
		if(builder.getVersion() <= 0) return;

		SearchOption opt;
		if(search == null)
			opt = new SearchOption(builder, roiNames);
		else
			opt = new SearchOption(builder, roiNames, search);
		// The only option can't be removed; adding a second one turns minus back on for the first.
		if(options.size() == 0) opt.setEnabledMinus(false);
		opt.setShowPlus(showPlus);
		if(options.size() == 1) {
			get(0).setEnabledMinus(true);
		}
		// The cap is checked only after the minus buttons have been changed, so a refused option
		// still leaves the first option's minus enabled.
		if(options.size() == gridMax) {
			System.out.println("SearchCriteriaPanel: too many searches!");
			return;
		}

		opt.setImageEnabled(!parent.hasImageLoaded());
		if(imageNames != null) opt.setImageNames(imageNames);
		options.add(opt);
		// This is the child at index size-1 of the view, and the two filler panels count as
		// children, so it is not always the option just added.
		JComponent comp = (JComponent)scrollView.getComponent(options.size()-1);
		opt.setParent(this);

		// When the next row would run into a filler row, every option is given a fresh row first,
		// which closes the gaps left by removals.
		if(newestOnTop && gridIndex == gridMin) {
			resetGridLayout();
		}
		if(!newestOnTop && gridIndex == gridMax) {
			resetGridLayout();
		}

		if(newestOnTop) {
			optionGrid.gridy = gridIndex--;
		} else {
			optionGrid.gridy = gridIndex++;
		}
		scrollView.add(opt, optionGrid);

		//scrolls the last added item into view
		scrollToBottom();
		comp.revalidate();

		//update results with the added search
		//if the parent exists
		if (parent != null) parent.update();
	}
	public void updateItem() {
		if (parent != null) parent.update();
	}

	private void scrollToBottom() {
    	// The listener fires on the next scrollbar adjustment after the view grows, so the jump
    	// uses the new maximum.
    	isAddingNewLine = true;
        scrollBar = scrollPane.getVerticalScrollBar();
        // Every call adds one more listener and none is ever removed; the flag keeps all of them
        // to a single jump per added line.
        scrollBar.addAdjustmentListener( new AdjustmentListener()
          {
            public void adjustmentValueChanged( AdjustmentEvent ae )
            {
              //  Scroll to the bottom once after a new line was added.
              if ( isAddingNewLine )
              {
                scrollBar.setValue(scrollBar.getMaximum() - scrollBar.getVisibleAmount());
                isAddingNewLine = false;

              }
            }
          });
    }

	//removes all SearchOptions in this SearchCriteriaPanel
	public void removeAllSearches() {
		for (SearchOption opt : options) {
			scrollView.remove(opt);
		}
		options.clear();
		updateUI();
		if (parent != null) parent.update();
	}

	public void setInhouseOnly() {
		removeAllSearches();
		// This leaves exactly one fixed text search, with plus turned off so no more searches can
		// be added.
		addSearch(":Inhouse:Text Search:is");
		SearchOption text = (SearchOption)options.get(0);
		text.setEnabledPlus(false);
		text.setParent(this);
		updateUI();
		if (parent != null) parent.update();
	}

	//removes a specific SearchOption from this panel
	public void removeSearch(SearchOption so) {
		options.remove(so);
		scrollView.remove(so);

		// With one option left, its minus is turned off, so at least one option always stays.
		if(options.size() == 1) {
			get(0).setEnabledMinus(false);
		}
		updateUI();
		if (parent != null) parent.update();
	}

	private void resetGridLayout() {
		if(newestOnTop) {
			// Options are laid out again in list order from the starting row, so list order and
			// row order agree.
			gridIndex = gridMax-1;
		} else {
			gridIndex = gridMin+1;
		}
		for(int i = 0; i < options.size(); ++i) {
			if(newestOnTop) {
				optionGrid.gridy = gridIndex--;;
			} else {
				optionGrid.gridy = gridIndex++;;
			}
			SearchOption opt = get(i);
			scrollView.remove(opt);
			scrollView.add(opt, optionGrid);
		}
	}

	//returns the distinct search types of the searches,
	//sorted by their search type number
	public String[] getTypes() {
		// Types are put in sorted order by search type number, using insertion. A type whose
		// number ties with an earlier one goes after it, so first-seen order is kept for ties.
		ArrayList<String> types = new ArrayList<String>();
		int size = getCount();
		for (int i = 0; i < size; i++) {
			SearchOption opt;
			// With newest-on-top the list is read backwards, so types and criteria appear in the
			// same order as the rows on screen.
			if(newestOnTop) {
				opt = get(size-1-i);
			} else {
				opt = get(i);
			}
			String name = opt.getSearchName();
			if (!types.contains(name)) {
				int type = BuildVisualLists.getSearchType(name);
				int index = -1;
				for (int t = 0; t < types.size(); ++t) {
					if (type < BuildVisualLists.getSearchType(types.get(t))) {
						index = t;
						break;
					}
				}
				if (index == -1)
					types.add(name);
				else
					types.add(index, name);
			}
		}

		String[] array = types.toArray(new String[types.size()]);
		return array;
	}

	//given the specific type, returns the distinct
	//search criteria of the searches of that type
	private String[] getCriteria(String type) {
		ArrayList<String> criteriaList = new ArrayList<String>();
		int size = getCount();
		for (int i = 0; i < size; i++)
		{
			SearchOption opt;
			if(newestOnTop) {
				opt = get(size-1-i);
			} else {
				opt = get(i);
			}
			String name = opt.getSearchName();
			String criteria = opt.getCriteria();

			// Duplicate criteria within a type are listed once.
			if (name.equals(type) && !criteriaList.contains(criteria)) {
				criteriaList.add(criteria);
			}
		}

		String[] array = criteriaList.toArray(new String[criteriaList.size()]);
		return array;
	}

	//gets the criteria of each search type
	public String[][] getCriteria() {
		String[] types = getTypes();
		int nTypes = types.length;

		// Entry i holds the distinct criteria for types[i], in the order getTypes returns.
		String[][] criteria = new String[nTypes][];
		for(int i = 0; i < nTypes; ++i) {
			criteria[i] = getCriteria(types[i]);
		}
		return criteria;
	}

	

	private String[] getValues() {
		String[] val = new String[getCount()];
		for (int i = 0; i < val.length; ++i) {
			val[i] = get(i).getValues();
		}
		return val;
	}

	/**
	 * Returns the i-th option, counted from zero, whose search name is type, in list order;
	 * returns null if there are fewer matches.
	 */
	public SearchOption getByType(String type, int i) {
		for (SearchOption so : options) {
			if (so.getSearchName().equals(type)) {
				if (i == 0) return so;
				i--;
			}
		}

		return null;
	}

	public String toString() {
		String s = "[ ";
		int size = getCount();
		for (int i = 0; i < size; ++i) {
			SearchOption opt = get(i);
			s += opt.toString() + "; ";
		}

		return s + "]";
	}
	
	
	public int searchSize()
	{
		
		return options.size();
	}
}
