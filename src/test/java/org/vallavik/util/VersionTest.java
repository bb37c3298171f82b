/*
 * Pins Version ordering: a build with a letter such as 4.0a1 is unofficial, alphas come before
 * betas and betas before the release, parts compare as numbers so 4.10 beats 4.9 and 4.0.1 beats
 * 4.0, and a trailing newline is ignored.
 */
package org.vallavik.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

	@Test
	public void prereleasesComeBeforeTheRelease() {
		Version alpha = new Version("4.0a1");
		assertTrue(alpha.isUnofficial());
		assertFalse(new Version("4.0\n").isUnofficial());
		assertTrue(new Version("4.0a2").isGreaterThan(alpha));
		assertTrue(new Version("4.0b1").isGreaterThan(new Version("4.0a9")));
		assertTrue(new Version("4.0").isGreaterThan(new Version("4.0b1")));
		assertTrue(new Version("4.0.1").isGreaterThan(new Version("4.0")));
		assertTrue(new Version("4.10").isGreaterThan(new Version("4.9")));
		assertFalse(alpha.isGreaterThan(new Version("4.0a1")));
		assertFalse(new Version("3.9").isGreaterThan(alpha));
	}
}
