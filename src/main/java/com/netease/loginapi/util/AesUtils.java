/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding and returns lowercase hex, and
 * decrypts such hex back to text. cipher builds the Cipher for both directions from the key text,
 * and any failure in either direction is rethrown as CryptoException.
 */
package com.netease.loginapi.util;

import com.netease.loginapi.library.exception.CryptoException;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of text, the cipher text written as hex digits. The key text's MD5 is the 128-bit AES key.
 */
public class AesUtils {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String encrypt(String plain, String key) throws CryptoException {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
			char[] hex = new char[out.length * 2];
			for (int i = 0; i < out.length; i++) {
				// Each byte becomes two digits, high nibble first; masking after the shift drops
				// the sign bits, so byte -1 (0xFF) gives "ff".
				hex[i * 2] = HEX[(out[i] >> 4) & 0xF];
				hex[i * 2 + 1] = HEX[out[i] & 0xF];
			}
			return new String(hex);
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	public static String decrypt(String hex, String key) throws CryptoException {
		try {
			// Each byte takes two digits, so an odd length is refused before parsing; a non-hex
			// pair makes parseInt throw, and both cases end as CryptoException.
			if (hex.length() % 2 != 0) {
				throw new IllegalArgumentException("odd hex length");
			}
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				// The (byte) cast maps a parsed 255 back to -1, undoing the masking in encrypt.
				in[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), "UTF-8");
		} catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always yields 16 bytes, so the AES key is 128-bit for key text of any length.
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(mode, new SecretKeySpec(k, "AES"));
		return c;
	}
}
