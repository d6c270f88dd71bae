package com.netease.loginapi.expose;

/**
 * A refusal of the login library, with its code.
 */
public class URSException extends RuntimeException {

	private final int code;

	public URSException(int code, String message) {
		super(message);
		this.code = code;
	}

	public static URSException ofRuntime(int code, String message) {
		return new URSException(code, message);
	}

	public int getCode() {
		return code;
	}
}
