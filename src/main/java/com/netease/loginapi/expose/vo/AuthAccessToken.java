package com.netease.loginapi.expose.vo;

import com.netease.loginapi.expose.URSException;

/**
 * What a third-party sign-in gave: its access token (or authorisation code), the open id, or the
 * error that stopped it.
 */
public class AuthAccessToken {

	private String accessToken;
	private String openId;
	private Object oauthTokenObject;
	private URSException error;

	public AuthAccessToken(String accessToken, String openId) {
		this.accessToken = accessToken;
		this.openId = openId;
	}

	/**
	 * @param oauthTokenObject the third-party SDK's own token object, handed back with the exchange's result
	 */
	public AuthAccessToken(String accessToken, String openId, Object oauthTokenObject) {
		this(accessToken, openId);
		this.oauthTokenObject = oauthTokenObject;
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

	public Object getOauthTokenObject() {
		return oauthTokenObject;
	}

	public URSException getError() {
		return error;
	}
}
