/*
 * Opens a search window titled by paper type and sized to match the given frame, with a
 * SearchPanel4 as its whole content, then passes ROI cube lists on to that panel.
 */
package org.vallavik.sleuth;

import java.util.ArrayList;

import javax.swing.JFrame;

import org.vallavik.paper2.Paper;
import org.vallavik.paperio.SearchList;

/**
 * Dialog for setting the properties of the search to be run.
 */

public class SearchDialog extends JFrame {

	private SearchPanel4 content = null;



	public SearchDialog(SleuthFrame frame, SearchList list, int[] statistics, int pt) {
		// Any paper type other than the anatomical or functional constants gets the VBP title.
		if (pt==Paper.PAPER_TYPE_ANAT)
			setTitle("Search VallaVik VBM Database");
		else if (pt==Paper.PAPER_TYPE_FUNC)
			setTitle("Search VallaVik Task Database");
		else
			setTitle("Search VallaVik VBP Database");
		setSize(frame.getSize());
		
		content = new SearchPanel4(frame, list, statistics, pt);
		setContentPane(content);

	}

	public void updateRoiSearch(ArrayList<Cube> list) {
		// content is set in the constructor, so this only forwards the list.
		content.updateRoiSearch(list);
	}

}
