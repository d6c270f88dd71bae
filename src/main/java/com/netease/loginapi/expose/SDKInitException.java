package com.netease.loginapi.expose;

/**
 * The login library could not set itself up (its secret key).
 */
public class SDKInitException extends Exception {

	public SDKInitException(String message) {
		super(message);
	}

	public SDKInitException(String message, Throwable cause) {
		super(message, cause);
	}
}
