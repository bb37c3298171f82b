package org.vallavik.meta;

import java.util.Arrays;

import org.vallavik.gui.View;
import org.vallavik.util.ProgressThread;

/**
 * False discovery rate thresholds (Genovese, Lazar and Nichols 2002) of a list of p values at
 * rate q. pID assumes independence or positive dependence: the largest sorted p(i) with
 * p(i) <= q*i/V. pN makes no assumption: the largest p(i) <= q*i/(V*c(V)), c(V) = sum 1/i.
 * A threshold of 0 means no p value passes.
 */
public class getFDR extends ProgressThread {
	private float q;
	private float[] p;
	private float pID = 0, pN = 0;

	public getFDR() {
		setThreadName("getFDR");
		setProgressString("FDR: %");
	}

	public void initThread(View v, float q, float[] p) {
		setView(v);
		this.q = q;
		this.p = p;
	}

	public void run() {
		// Sorting a copy leaves the caller's array order unchanged.
		float[] sorted = p.clone();
		Arrays.sort(sorted);
		int n = sorted.length;
		double cV = 0;
		// c(V) is the harmonic sum. For V = 4 it is 1 + 0.5 + 0.333 + 0.25 = 2.083.
		for(int i=1; i<=n; i++) cV += 1.0/i;
		pID = 0;
		pN = 0;
		for(int i=1; i<=n && !stop; i++) {
			float pi = sorted[i-1];
			// Later passes overwrite earlier ones, so the largest passing p wins. For V = 4 and q
			// = 0.05, the pID bounds are 0.0125, 0.025, 0.0375 and 0.05.
			if(pi <= q*(double)i/n) pID = pi;
			if(pi <= q*(double)i/(n*cV)) pN = pi;
			// The view is told only every 10000 values. An empty list leaves both thresholds at 0.
			if(i % 10000 == 0) {
				setProgress((double)i/n);
				updateUI();
			}
		}
		setProgress(1);
		setDone();
		updateUI();
	}

	public float getPID() {return pID;}
	public float getPN() {return pN;}

	public void finish() {
		System.out.println("FDR q=" + q + " of " + p.length + " p values: pID=" + pID + " pN=" + pN);
	}
}
