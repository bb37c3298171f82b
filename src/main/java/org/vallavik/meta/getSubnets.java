package org.vallavik.meta;

import java.util.ArrayList;

/**
 * Turns a clique vector from getClique into a subnet of the co-occurrence table. Nodes are taken
 * in order of falling clique weight: with a negative sum termination every node whose weight is at
 * least 1/N (N nodes), otherwise nodes until their weights add up to the sum termination. The
 * subnet marks each pair of its nodes with 1. Its frequency is the smallest co-occurrence among
 * those pairs, i.e. the most experiments the whole subnet can share. There is no subnet (null)
 * when fewer than two nodes are taken or when one of their pairs never co-occurs.
 */
public class getSubnets {

	private int[][] coTable = null;
	private float[][] clique = null;
	private float sumTermination = -1;
	private int[][] subnet = null;
	private float frequency = 0;

	public void init(int[][] coOccurrence, float[][] clique, float sumTermination) {
		coTable = coOccurrence;
		this.clique = clique;
		this.sumTermination = sumTermination;
		subnet = null;
		frequency = 0;
	}

	public int[][] getSubnet() {
		return subnet;
	}

	public float getFrequency() {
		return frequency;
	}

	/**
	 * Call init first: run only sets the result, and init is what clears it. Every clique row
	 * needs an entry 0.
	 */
	public void run() {
		int size = clique.length;
		boolean[] used = new boolean[size];
		ArrayList<Integer> nodes = new ArrayList<Integer>();
		float sum = 0;
		// Nodes come in falling weight, so the first test that fails ends the loop.
		while (nodes.size() < size) {
			// the heaviest node not taken yet
			int best = -1;
			for (int i=0; i < size; i++)
				if (!used[i] && (best < 0 || clique[i][0] > clique[best][0]))
					best = i;
			float weight = clique[best][0];
			if (weight <= 0)
				break;
			if (sumTermination < 0 && weight < 1.0f/size)
				break;
			// The sum is tested before the node is added, so the node that crosses the termination
			// is kept. Weights 0.5, 0.3, 0.2 with 0.6 take two nodes.
			if (sumTermination >= 0 && sum >= sumTermination)
				break;
			used[best] = true;
			nodes.add(best);
			sum += weight;
		}
		if (nodes.size() < 2)
			return;

		int min = Integer.MAX_VALUE;
		for (int a=0; a < nodes.size(); a++)
			for (int b=a+1; b < nodes.size(); b++)
				min = Math.min(min, coTable[nodes.get(a)][nodes.get(b)]);
		if (min <= 0)
			return;

		// The diagonal stays 0, and every row outside the subnet stays all 0.
		subnet = new int[size][size];
		for (int a : nodes)
			for (int b : nodes)
				if (a != b)
					subnet[a][b] = 1;
		frequency = min;
	}
}
