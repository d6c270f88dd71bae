package com.netease.loginapi.library;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the library's request parameters: subclasses check and append in onPreSerialize.
 */
public class BaseRequest implements Parameterizable {

	/** Code of a request refused for a missing or wrong parameter. */
	public static final int INVALID_PARAM = -3;

	/**
	 * Insertion order is kept, so parameters go out in the order they are appended.
	 */
	private final transient Map<String, String> appended = new LinkedHashMap<String, String>();

	@Override
	public void onPreSerialize() {
		// Cleared on every serialize so a resent request starts fresh. Subclasses call super
		// before appending.
		appended.clear();
	}

	@Override
	public Map<String, String> getAppendedParameters() {
		return appended;
	}

	protected void appendParameter(String name, Object value) {
		// Null values are skipped. Appending an existing name replaces the earlier value.
		if (value != null) {
			appended.put(name, String.valueOf(value));
		}
	}

	/** The user name stored at login, when there is one. */
	protected void appendUsername() {
		appendParameter("username", NEConfig.getUserName());
	}

	/** Refuses the request before it is sent. */
	protected void tellInvalidParam(String msg) {
		throw URSException.ofRuntime(INVALID_PARAM, msg);
	}
}
