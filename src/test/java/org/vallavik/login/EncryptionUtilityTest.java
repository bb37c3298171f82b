/*
 * Checks that encrypt and decrypt round-trip with one key, that the output past its first 12 bytes
 * differs from the plain text, and that a different key makes decrypt return null.
 */
package org.vallavik.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class EncryptionUtilityTest {

	@Test
	public void decryptNeedsTheSameKey() {
		EncryptionUtility eu = new EncryptionUtility();
		byte[] data = "http://localhost/sleuth3/".getBytes();
		byte[] key = "userPREF_KEY_PLACEHOLDER".getBytes();
		byte[] enc = eu.encrypt(data, key);
		assertFalse(Arrays.equals(data, Arrays.copyOfRange(enc, 12, 12 + data.length)));
		assertArrayEquals(data, eu.decrypt(enc, key));
		assertNull(eu.decrypt(enc, "otherPREF_KEY_PLACEHOLDER".getBytes()));
	}
}
