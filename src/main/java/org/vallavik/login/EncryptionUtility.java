package org.vallavik.login;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts bytes with a key of any length (JDK crypto: AES-128/GCM, the AES key
 * being the first 16 bytes of the key's SHA-256). The output is a random 12-byte IV followed by the
 * cipher text and its tag, so a wrong key is always detected.
 */
public class EncryptionUtility {
	private static final String CIPHER = "AES/GCM/NoPadding";

	/**
	 * The same key always gives the same 128-bit AES key, whatever its length.
	 */
	private static SecretKeySpec aesKey(byte[] key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		}

	/** Returns null if encryption fails. */
	public byte[] encrypt(byte[] data, byte[] key) {
		try {
			// A new random IV for every call; GCM must never reuse an IV with the same key.
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance(CIPHER);
			c.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(128, iv));
			byte[] body = c.doFinal(data);
			// Layout is IV, then cipher text, then tag. A 5-byte input gives 12 + 5 + 16 = 33
			// bytes.
			byte[] out = Arrays.copyOf(iv, 12 + body.length);
			System.arraycopy(body, 0, out, 12, body.length);
			return out;
		} catch (Exception e) {
			System.err.println("EncryptionUtility.encrypt: " + e);
			return null;
			}
		}

	/** Returns null if data was not encrypted with this key. */
	public byte[] decrypt(byte[] data, byte[] key) {
		try {
			Cipher c = Cipher.getInstance(CIPHER);
			// Input shorter than 12 bytes, a wrong key or altered bytes all throw, and the catch
			// below turns that into null.
			c.init(Cipher.DECRYPT_MODE, aesKey(key), new GCMParameterSpec(128, data, 0, 12));
			return c.doFinal(data, 12, data.length - 12);
		} catch (Exception e) {
			System.err.println("EncryptionUtility.decrypt: " + e);
			return null;
			}
		}
	}
