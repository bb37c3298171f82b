/*
 * Counts a voxel index up to the input length as a ProgressThread; init must run first to set the
 * count, and getProgress reports the fraction passed.
 */
package org.vallavik.meta;

import org.vallavik.util.ProgressThread;

@SuppressWarnings("unused")
class HistogramHelper extends ProgressThread {
    private float[] input, output;
    private int voxel, nVoxels;

    public void init(float[] input, float[] output) {
        this.input = input;
        this.output = output;

        // On null or unequal arrays the counters are not reset, so run and getProgress use earlier
        // values.
        if(input==null || output==null || input.length!=output.length) {
            System.err.println("HistogramHelper\t"+input);
            System.err.println("HistogramHelper\t"+output);
            return;
        }
        voxel   = 0;
        nVoxels = input.length;
    }

    @Override
    public void run() {
        while(voxel<nVoxels && !stop) {
            voxel++;
        }
    }

    @Override
    public double getProgress() {return ((float)voxel/(float)nVoxels);}

}
