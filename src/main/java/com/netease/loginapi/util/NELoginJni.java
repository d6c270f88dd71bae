package com.netease.loginapi.util;

import android.content.Context;
import android.util.Log;

/**
 * The library's constants and the app signature's digest, kept in its native library. That library
 * is not part of this project: it is loaded on first use of this class, and where it is missing
 * each call here fails with UnsatisfiedLinkError, so only what needs it stops.
 */
public class NELoginJni {

	static {
		try {
			System.loadLibrary("nelogin");
		} catch (UnsatisfiedLinkError e) {
			// Logged and not rethrown, so the class still initializes. Only calls to its native
			// methods fail later.
			Log.e("NELoginJni", "native library not loaded: " + e.getMessage());
		}
	}

	public static native String getConsts(int index);

	/** The signature digest bytes, or an Integer error code. */
	public static native Object getSignatureMd5Bytes(Context context, boolean allowMultipleSignatures);
}
