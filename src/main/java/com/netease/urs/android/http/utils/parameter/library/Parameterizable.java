package com.netease.urs.android.http.utils.parameter.library;

import java.util.Map;

/**
 * An object sent as request parameters: its own non-transient fields, then what it appended.
 */
public interface Parameterizable {

	/** Called before the parameters are read; may append parameters or refuse by throwing. */
	void onPreSerialize();

	/** Parameters appended beside the fields, in order. */
	Map<String, String> getAppendedParameters();
}
