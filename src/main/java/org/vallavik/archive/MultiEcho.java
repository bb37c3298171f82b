/*
 * Stores repetition time, bandwidth and echo time as doubles at indexes 0, 1 and 2 of a fixed
 * array. The no-argument form sets all three to zero.
 */
package org.vallavik.archive;

class MultiEcho {
	private double header[] = new double[3];

	public MultiEcho() {
		 this(0d, 0d, 0d);
	}

	public MultiEcho(double R_T, double B_W, double E_T) {
		header[0] = R_T;
		header[1] = B_W;
		header[2] = E_T;
	}

	public double getRepTime() {
		return header[0];
	}

	public double getBandWidth() {
		return header[1];
	}

	public double getEchoTime() {
		return header[2];
	}

}
