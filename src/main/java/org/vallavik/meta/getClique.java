package org.vallavik.meta;

import org.vallavik.util.MatrixTools;
import org.vallavik.util.ProgressThread;

/**
 * Measures the "clique" of a co-occurrence table, that is, the most strongly tightly connected
 * subset of regions, as measured by the co-occurrence of those regions in particular experiments.
 * Uses an iterative estimation of the clique vector.
 * Assumes a symmetric co-occurrence matrix as input.
 *
 */
public class getClique extends ProgressThread {
	
	
	private boolean debug = false;
	
	private double[][] coTable=null;
	private float threshold=0.001f;
	private float[][] result=null;
	private double average;
	private double firstAverage=-1;
	private int iterations=0;

	
	public void init(int[][] coOccurrence, float threshold){
		setThreadName("clique");
		this.threshold = threshold;
		coTable = MatrixTools.toDouble(coOccurrence);
	}
	
	public float[][] getResult(){
		return result;
	}
	public float getAverage(){
		return (float)average;
	}
	public float getFirstAverage(){
		return (float)firstAverage;
	}
	public int getCount(){
		return iterations;
	}
	
	/**
	 * The input must be square and symmetric, otherwise the thread finishes with a null result.
	 * Each pass reweights every entry by its share of the objective, v1[i] = v0[i]*(C*v0)[i]/F, so
	 * the entries keep summing to one.
	 */
	public void run(){
		if(coTable==null){
			System.out.println("CoOccurrence Table is null");
			setDone();
			updateUI();
			return;
		}
		if(!MatrixTools.isSymmetric(coTable)){
			System.out.println("CoOccurrence Table is not symmetric");
			setDone();
			updateUI();
			return;
		}
		int size = coTable.length;
		// Start from the uniform vector, e.g. size 4 gives 0.25 per region, so the entries sum to
		// one.
		double fraction = 1.0/(double)size;
		
		double[][] v0 = new double[size][1];
		for(int i=0; i < size; i++)
			v0[i][0] = fraction;
		
		if(debug){
			System.out.println("\nclique starting with 1/"+size+" = "+fraction);
			System.out.println("clique threshold "+threshold+"\n");
		}
		
		double maxDiff = 1;
		double lastAverage = 0;
		
		for(;;){
			iterations++;
			if(debug) System.out.println("clique iteration: "+iterations);
			
			// v0 is the previous vector
			double[][] vt = MatrixTools.transpose(v0);
			
			// calculate the product of the co-occurrence matrix and the previous vector
			double[][] M = MatrixTools.multiply(coTable, v0);
			
			// the objective function average is the product of v0' and the product of the
			// co-occurrence matrix and the previous vector - ie, the product of the 
			// transposed previous vector and the product of the co-occurrence matrix and 
			// the previous vector - this is a 1x1 matrix
			double[][] F1 = MatrixTools.multiply(vt, M);
			
			average = F1[0][0];
			// Only the first pass sets this, because the average v'Cv cannot be negative for a
			// non-negative co-occurrence table.
			if(firstAverage < 0)
				firstAverage = average;
			if(debug){
				System.out.println("clique M:");
				MatrixTools.print(M);
				System.out.println("clique F: "+average);
			}
			
			// stop if the average is zero
			if(average == 0){
				if(debug) System.out.println("clique stopping - average is zero");
				result = null;
				setDone();
				updateUI();
				return;
			}
			
			// with a negative threshold, stop if the average hasn't changed
			if(threshold < 0){
				if(average == lastAverage){
					if(debug) System.out.println("clique stopping - average haven't changed");
					break;
				}
				lastAverage = average;
			}
			
			// set the new vector v1
			double[][] v1 = MatrixTools.copy(v0);
			// Entries that reach zero stay zero on every later pass.
			for(int i=0; i < v1.length; i++)
				v1[i][0] = (v0[i][0] * M[i][0]) / average;
			if(debug){
				System.out.println("clique v1:");
				MatrixTools.print(v1);
			}
			
			// check if max difference between new and old vector is tiny
			maxDiff = 0;
			for(int i=0; i < v0.length; i++){
				double current = Math.abs(v0[i][0] - v1[i][0]);
				if(current > maxDiff)
					maxDiff = current; 
			}
			if(debug)
				System.out.println("clique max diff: "+maxDiff);
			
			v0 = v1;
			
			// The vector is advanced before this test, so the result is the newest estimate.
			if(maxDiff < threshold){
				if(debug)
					System.out.println("clique stopping - max diff is less than "+threshold);
				break;
			}
		}
		
		result = MatrixTools.toFloat(v0);
		setDone();
		updateUI();
	}

}
