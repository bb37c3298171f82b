package org.vallavik.meta;

import org.vallavik.util.ProgressThread;

/**
 * Co-occurrence table of an experiment table whose rows are nodes (regions) and whose columns are
 * experiments: entry (i,j) counts the experiments in which both node i and node j are non-zero.
 * The diagonal stays zero, because getClique looks for groups of distinct nodes that occur
 * together. The view is told once, with the name "coOccurrence", when the table is ready.
 */
public class getCoOccurrence extends ProgressThread {

	private int[][] expTable = null;
	private int[][] matrix = null;

	public void init(int[][] expTable) {
		setThreadName("coOccurrence");
		this.expTable = expTable;
		matrix = null;
	}

	public int[][] getMatrix() {
		return matrix;
	}

	public void run() {
		int nodes = expTable.length;
		int[][] result = new int[nodes][nodes];
		for (int i=0; i < nodes; i++) {
			// Each pair is counted once and mirrored, so the table is symmetric and the diagonal
			// stays 0.
			for (int j=i+1; j < nodes; j++) {
				int count = 0;
				// Row j must have at least as many columns as row i.
				for (int k=0; k < expTable[i].length; k++)
					if (expTable[i][k] != 0 && expTable[j][k] != 0)
						count++;
				result[i][j] = count;
				result[j][i] = count;
			}
			// Later rows have fewer pairs, so progress is not linear in time.
			setProgress((i+1) / (double)nodes);
		}
		// The matrix is published only when complete; before that, getMatrix returns null.
		matrix = result;
		setDone();
		updateUI();
	}
}
