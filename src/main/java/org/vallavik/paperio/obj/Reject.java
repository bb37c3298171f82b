/*
 * Serializable holder for a single free-text rejection reason.
 */
package org.vallavik.paperio.obj;

import java.io.Serializable;

public class Reject implements Serializable {
		public String reason;
	}
