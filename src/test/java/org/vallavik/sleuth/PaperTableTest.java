package org.vallavik.sleuth;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The filter and row counts of the results and workspace tables. */
public class PaperTableTest {

	private PaperTable table() {
		PaperTable t = new PaperTable();
		t.setDataModel(new String[] { "Download", "ID", "Journal" }, new String[] { "", "", "" }, new int[] { 0 });
		t.dataModel.setDataVector(new Object[][] { { false, "30001", "NeuroImage" }, { true, "30002", "Brain" },
				{ false, "30003", "Human Brain Mapping" } }, t.columnNames);
		return t;
	}

	@Test
	public void filterHidesRowsWithoutTheTextInAnyColumn() {
		PaperTable t = table();
		t.filter("brain");
		assertEquals(2, t.getRowCount());
		assertEquals(1, t.getHiddenCount());
		assertEquals(3, t.getRecordCount());
		assertEquals("brain", t.getFilter());
		t.filter("");
		assertEquals(0, t.getHiddenCount());
		assertEquals(Boolean.class, t.dataModel.getColumnClass(0));
		assertEquals(true, t.dataModel.isCellEditable(0, 0));
		assertEquals(false, t.dataModel.isCellEditable(0, 1));
	}

	@Test
	public void panelsListeningToTheTableSeeTheNewRowCount() {
		PaperTable t = table();
		t.filter("30");
		List<Integer> seen = new ArrayList<Integer>();
		t.dataModel.addTableModelListener(e -> seen.add(t.getRowCount()));
		t.reset();
		t.dataModel.setDataVector(new Object[][] { { false, "30004", "Cortex" } }, t.columnNames);
		assertEquals(0, (int) seen.get(0));
		assertEquals(1, (int) seen.get(seen.size() - 1));
	}
}
