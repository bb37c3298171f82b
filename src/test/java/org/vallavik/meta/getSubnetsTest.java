/*
 * Tests getSubnets, which takes a symmetric co-occurrence matrix, one weight per node and a target
 * sum. After run it exposes a subnet matrix and a frequency, or a null subnet.
 */
package org.vallavik.meta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class getSubnetsTest {

    static final int[][] CO = {
        {0, 3, 1, 1},
        {3, 0, 2, 0},
        {1, 2, 0, 2},
        {1, 0, 2, 0}};

    /**
     * Wraps each weight in a one-column row, the clique layout that init takes.
     */
    private static getSubnets subnets(int[][] co, float[] weights, float sum) {
        float[][] clique = new float[weights.length][1];
        for (int i = 0; i < weights.length; i++) clique[i][0] = weights[i];
        getSubnets s = new getSubnets();
        s.init(co, clique, sum);
        s.run();
        return s;
    }

    @Test
    public void sumTakesTheHeaviestNodesUntilTheirWeightsReachIt() {
        // Nodes 1 (0.5) and 0 (0.45) reach 0.95 ≥ 0.9, so the subnet marks the pair 0–1 and the
        // frequency is CO[0][1] = 3.
        getSubnets s = subnets(CO, new float[] {0.45f, 0.5f, 0.04f, 0.01f}, 0.9f);
        assertArrayEquals(new int[] {0, 1, 0, 0}, s.getSubnet()[0]);
        assertArrayEquals(new int[] {0, 0, 0, 0}, s.getSubnet()[2]);
        assertEquals(3f, s.getFrequency(), 0);
        // 0.99 needs node 2 as well
        s = subnets(CO, new float[] {0.45f, 0.5f, 0.04f, 0.01f}, 0.99f);
        // Adding node 2 brings the sum to 0.99. The expected frequency 1 equals the smallest of
        // the pair counts 3, 1 and 2.
        assertArrayEquals(new int[] {1, 1, 0, 0}, s.getSubnet()[2]);
        assertEquals(1f, s.getFrequency(), 0);
    }

    @Test
    public void noSubnetForASingleNodeOrAPairThatNeverCoOccurs() {
        assertNull(subnets(CO, new float[] {0.9f, 0.05f, 0.03f, 0.02f}, -1).getSubnet());
        // nodes 1 and 3 never co-occur
        assertNull(subnets(CO, new float[] {0.05f, 0.45f, 0.05f, 0.45f}, -1).getSubnet());
    }
}
