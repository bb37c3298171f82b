/*
 * Holds voxel coordinates x, y and z as chars, with a short array named exp.
 */
package org.vallavik.aces;

class AcesVoxel {
	char x, y, z;
	short[] exp;
}
