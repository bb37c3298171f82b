package org.vallavik.sleuth;

/**
 * One focus found inside an ROI: its coordinates, the paper id, experiment index and its atlas
 * label (the location index is not kept).
 */
public class RoiStatistics {

	public float x, y, z;
	public int paper_number;
	public int experiment_number;
	public String label;

	/**
	 * The location argument is accepted but not stored.
	 */
	public RoiStatistics(float x, float y, float z, int paper, int experiment, int location, String label) {
		this.x = x;
		this.y = y;
		this.z = z;
		paper_number = paper;
		experiment_number = experiment;
		this.label = label;
	}
}
