package com.netease.loginapi.library.exception;

/**
 * Encryption or decryption failed (wrong key, text that is no cipher text).
 */
public class CryptoException extends Exception {

	/**
	 * Only wraps the cause. The message is taken from it.
	 */
	public CryptoException(Throwable cause) {
		super(cause);
	}
}
