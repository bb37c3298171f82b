package com.garberex.dicom;

/**
 *	Node2: a node of a singly linked list holding a tagged value. 
 */
class Node2 {
	
    int tag;
    int length;
    Object value;
    Node2 next;
	
	protected Object clone() {
		Node2 result = new Node2(); 
		result.tag = this.tag; 
		result.length = this.length; 
		result.value = this.value; 
		// The chain of nodes is copied recursively, so a very long list can overflow the stack.
		// The value objects are shared, not copied.
		result.next = (this.next != null) ? (Node2)this.next.clone() : null; 
		return result; 
	}
}
