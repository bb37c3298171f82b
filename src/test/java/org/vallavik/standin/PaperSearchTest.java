package org.vallavik.standin;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.vallavik.image.NiftiImage;
import org.vallavik.paper2.Experiment;
import org.vallavik.paper2.Locations;
import org.vallavik.paper2.Paper;
import org.vallavik.paperio.SearchXML;
import org.w3c.dom.Document;

/** Rules of the stand-in's search evaluation, on searches made with the project's SearchXML. */
public class PaperSearchTest {

	private static Experiment exp(String context, boolean activations, float[]... coordinates) {
		Experiment e = new Experiment();
		e.Contexts = new String[] {context};
		e.activations = activations;
		e.locations = new Locations[coordinates.length];
		for (int i = 0; i < coordinates.length; i++) {
			e.locations[i] = new Locations();
			e.locations[i].set_xyz(coordinates[i][0], coordinates[i][1], coordinates[i][2]);
		}
		return e;
	}

	private static final Paper PAPER = new Paper();
	static {
		PAPER.Month = "May";
		PAPER.Year = "2005";
		PAPER.experiments = new Experiment[] {
				exp("Normal Mapping", true, new float[] {40, 20, 30}, new float[] {-30, 10, 50}),
				exp("Disease", false, new float[] {2, -50, 30}),
				exp("Drugs", true)};
	}

	/** items: type, operator, logic, inputs... */
	private static boolean[] search(String[]... items) {
		SearchXML xml = new SearchXML(null);
		Document d = xml.newDocument();
		for (String[] item : items)
			xml.addSearch(d, item[0], item[1], java.util.Arrays.copyOfRange(item, 3, item.length), item[2]);
		return PaperSearch.hits(PAPER, xml.getElements(d), Paper.PAPER_TYPE_FUNC);
	}

	@Test
	public void sameFieldRunIsBracketedAndAndBindsBeforeOr() {
		// (Disease OR Drugs) AND Activations Only: the Disease experiment is a deactivation
		assertArrayEquals(new boolean[] {false, false, true}, search(
				new String[] {"Context", "=", "OR", "Disease"},
				new String[] {"Context", "=", "AND", "Drugs"},
				new String[] {"Activation", "=", "AND", "Activations Only"}));
		// Disease OR (Activations Only AND Drugs), not (Disease OR Activations Only) AND Drugs
		assertArrayEquals(new boolean[] {false, true, true}, search(
				new String[] {"Context", "=", "OR", "Disease"},
				new String[] {"Activation", "=", "AND", "Activations Only"},
				new String[] {"Context", "=", "AND", "Drugs"}));
	}

	@Test
	public void notTakesExperimentsAwayAndEmptySearchFindsNone() {
		assertArrayEquals(new boolean[] {false, true, true}, search(new String[] {"Context", "!=", "AND", "Normal Mapping"}));
		assertArrayEquals(new boolean[] {false, false, false}, search());
	}

	@Test
	public void roiNeedsOneLocationInsideAllBounds() {
		assertArrayEquals(new boolean[] {true, false, false},
				search(new String[] {"ROI", "=", "AND", "30", "10", "20", "50", "30", "40"}));
		// x of the first location and z of the second fall inside, but no single location does
		assertArrayEquals(new boolean[] {false, false, false},
				search(new String[] {"ROI", "=", "AND", "30", "0", "45", "50", "30", "60"}));
	}

	@Test
	public void imageSearchFindsLocationsOnTheMaskVoxels() {
		NiftiImage mask = new NiftiImage();
		mask.setDimensions(5, 5, 5, 1);
		mask.setAffineOffset(38, 18, 28);
		float[] voxels = new float[125];
		voxels[2 + 5 * 2 + 25 * 2] = 1; // (40, 20, 30) mm
		mask.setImage(voxels);
		SearchXML xml = new SearchXML(null);
		Document d = xml.newDocument();
		xml.addImageSearch(d, mask);
		assertArrayEquals(new boolean[] {true, false, false}, PaperSearch.hits(PAPER, xml.getElements(d), Paper.PAPER_TYPE_FUNC));
	}

	@Test
	public void datesCompareByMonthAndYear() {
		assertArrayEquals(new boolean[] {true, true, true}, search(new String[] {"Date Published", ">", "AND", "April", "2005"}));
		assertArrayEquals(new boolean[] {false, false, false}, search(new String[] {"Date Published", "<", "AND", "May", "2005"}));
	}
}
