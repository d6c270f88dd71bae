package com.netease.loginapi.expose.vo;

import com.netease.loginapi.expose.URSException;

/**
 * What a third-party sign-in gave: its access token (or authorisation code), the open id, or the
 * error that stopped it.
 */
public class AuthAccessToken {

	private String accessToken;
	private String openId;
	private URSException error;

	public AuthAccessToken(String accessToken, String openId) {
		this.accessToken = accessToken;
		this.openId = openId;
	}

	public AuthAccessToken(URSException error) {
		this.error = error;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public URSException getError() {
		return error;
	}
}
