/*
 * Checks that getCoOccurrence counts, for each pair of table rows (nodes), the columns
 * (experiments) where both entries are non-zero. The diagonal stays at zero, and the view is told
 * once after run; the view is set before init and run.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class getCoOccurrenceTest {

    @Test
    public void countsExperimentsWhereBothNodesAreNonZeroAndTellsTheViewOnceWhenDone() {
        // foci counts, not only 0/1: any non-zero entry means the node occurs in that experiment
        int[][] table = {
            {2, 0, 1, 3},
            {1, 1, 0, 5},
            {0, 4, 0, 1}};
        final List<String> updates = new ArrayList<String>();
        getCoOccurrence co = new getCoOccurrence();
        co.setView(name -> updates.add(name));
        co.init(table);
        co.run();
        int[][] m = co.getMatrix();
        // Rows 0 and 1 are both non-zero in columns 0 and 3, giving 2. Rows 0 and 2 share only
        // column 3, giving 1. Rows 1 and 2 share columns 1 and 3, giving 2.
        assertArrayEquals(new int[] {0, 2, 1}, m[0]);
        assertArrayEquals(new int[] {2, 0, 2}, m[1]);
        assertArrayEquals(new int[] {1, 2, 0}, m[2]);
        assertEquals("[coOccurrence]", updates.toString());
    }
}
