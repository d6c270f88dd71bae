package com.netease.loginapi.util;

import android.util.Log;

/**
 * Logs the library's errors with their code.
 */
public class SdkLogger {

	public static void e(Class<?> where, int code, String msg) {
		// Always logged, unlike Trace.p, which is silent unless enabled.
		Log.e(where.getSimpleName(), "[" + code + "] " + msg);
	}
}
