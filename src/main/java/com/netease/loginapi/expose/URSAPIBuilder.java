package com.netease.loginapi.expose;

/**
 * What a caller gives each request: the callback that gets the outcome and a tag handed back with it.
 */
public class URSAPIBuilder {

	private URSAPICallback callback;
	private Object tag;

	public URSAPIBuilder(URSAPICallback callback) {
		this(callback, null);
	}

	public URSAPIBuilder(URSAPICallback callback, Object tag) {
		this.callback = callback;
		this.tag = tag;
	}

	public URSAPICallback getCallback() {
		return callback;
	}

	public void setCallback(URSAPICallback callback) {
		this.callback = callback;
	}

	public Object getTag() {
		return tag;
	}
}
