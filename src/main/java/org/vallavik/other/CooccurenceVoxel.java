package org.vallavik.other;

/**
 * Stores the voxel location and all experiments that intersect it
 * @see Cooccurence
 */
class CooccurenceVoxel {
  char x;
  char y;
  char z;
  short[] exp;
}
