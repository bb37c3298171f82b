package org.vallavik.vbmscribe;

import static org.junit.Assert.*;

import org.junit.Test;
import org.vallavik.paper2.Locations;

/** The locations table's rules: hemispheres from x, and which rows it refuses. */
public class LocationsTableTest {

	static Locations at(int id, float x, float y, float z) {
		Locations l = new Locations();
		l.Location_ID = id;
		l.set_xyz(x, y, z);
		return l;
	}

	/**
	 * Column 0 holds the hemisphere and columns 1 to 3 hold x, y and z, as text.
	 */
	static void row(LocationsTable t, int row, String hem, String x, String y, String z) {
		t.addRow();
		t.dataModel.setValueAt(hem, row, 0);
		t.dataModel.setValueAt(x, row, 1);
		t.dataModel.setValueAt(y, row, 2);
		t.dataModel.setValueAt(z, row, 3);
	}

	/** Loaded rows get their hemisphere from x (0 counts as Left) and read back unchanged. */
	@Test
	public void loadedRowsTakeHemisphereFromX() {
		// x = 0 counts as Left.
		LocationsTable t = new LocationsTable(null, new Locations[] { at(0, 12, 1, 2), at(1, 0, 3, 4), at(2, -3.5f, 5, 6) });
		assertEquals("Right", t.dataModel.getValueAt(0, 0));
		assertEquals("Left", t.dataModel.getValueAt(1, 0));
		assertEquals("Left", t.dataModel.getValueAt(2, 0));
		// test_the_table gives the number of rows read, or -1 with Error set.
		assertEquals(3, t.test_the_table());
		Locations[] l = t.get_it_as_array();
		assertEquals(-3.5f, l[2].Coordinates[0], 0f);
		assertEquals("Left", l[2].LeftRightType);
	}

	/** A hemisphere against the sign of x, or a coordinate that is no number, is refused. */
	@Test
	public void contradictingHemisphereAndBadCoordinatesAreRefused() {
		LocationsTable t = new LocationsTable(null, null);
		row(t, 0, "Left", "20", "0", "0");
		assertEquals(-1, t.test_the_table());
		assertTrue(t.Error, t.Error.contains("Left instead of Right"));
		// 1 sets Right and 0 sets Left, matching the sign of x.
		t.setHemColumnValue(0, 1);
		assertEquals(1, t.test_the_table());

		// Each check runs over the whole table, so an earlier fixed row counts again.
		row(t, 1, "Right", "-20", "0", "0");
		assertEquals(-1, t.test_the_table());
		assertTrue(t.Error, t.Error.contains("Right instead of Left"));
		t.setHemColumnValue(1, 0);
		assertEquals(2, t.test_the_table());

		row(t, 2, "Right", "4", "abc", "0");
		assertEquals(-1, t.test_the_table());
		// Rows are named by their index from 0.
		assertTrue(t.Error, t.Error.startsWith("The locations in row 2 have to be int"));
		t.dataModel.setValueAt("2", 2, 2);
		// An empty coordinate is refused like one that is not a number.
		t.dataModel.setValueAt("", 2, 3);
		assertEquals(-1, t.test_the_table());
		assertTrue(t.Error, t.Error.startsWith("The locations in row 2 have to be int"));
	}

	/** Reading stops at the first empty row: rows after it are not stored. */
	@Test
	public void readingStopsAtFirstEmptyRow() {
		LocationsTable t = new LocationsTable(null, null);
		row(t, 0, "Right", "1", "2", "3");
		// An empty row at index 1 hides the row after it.
		t.addRow();
		row(t, 2, "Left", "-1", "2", "3");
		assertEquals(1, t.test_the_table());
		assertEquals(1, t.get_it_as_array().length);
	}
}
