/*
 * Merges input into output voxel by voxel in place as a ProgressThread; init must be called before
 * run, and getProgress gives the fraction done.
 */
package org.vallavik.meta;

import org.vallavik.util.ProgressThread;

class UnionHelper extends ProgressThread {
    private float[] input, output;
    private int voxel, nVoxels;

    public void init(float[] input, float[] output) {
        this.input = input;
        this.output = output;

        if(input==null || output==null || input.length!=output.length) {
            System.err.println("UnionHelper\t"+input);
            System.err.println("UnionHelper\t"+output);
            return;
        }
        voxel   = 0;
        nVoxels = input.length;
    }

    @Override
    public void run() {
        while(voxel<nVoxels && !stop) {
            // Probabilistic union 1-(1-out)(1-in): out 0.5, in 0.4 gives 0.5+0.4*0.5 = 0.7.
            output[voxel] += input[voxel]*(1-output[voxel]);
            voxel++;
        }
    }

    @Override
    public double getProgress() {return ((float)voxel/(float)nVoxels);}

}
