package org.vallavik.util;

/**
 * A node of floatList.
 */
public class floatNode {
	public float value;
	/**
	 * Both links are null until the node is linked into a list.
	 */
	public floatNode prev, next;

	public floatNode(float value) {
		this.value = value;
		}
	}
