package com.netease.loginapi.util;

import android.util.Log;

/**
 * The library's debug log; silent until NEConfig.setDebug(true).
 */
public class Trace {

	private static boolean enabled;
	private static int maxFrames = 10;

	/**
	 * @param frames how many stack frames simpleStackTrace keeps
	 */
	public static void setLogLevel(boolean enable, int frames) {
		enabled = enable;
		// frames is not checked. Zero or less keeps only the throwable's own line.
		maxFrames = frames;
	}

	/** tag: a String or the Class that logs */
	public static void p(Object tag, String msg) {
		if (enabled) {
			// A Class tag logs under its simple name. Anything else goes through String.valueOf,
			// so null logs as "null".
			Log.d(tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag), msg);
		}
	}

	/** The throwable and its first stack frames, one per line. */
	public static String simpleStackTrace(Throwable e) {
		StringBuilder sb = new StringBuilder(String.valueOf(e));
		StackTraceElement[] frames = e.getStackTrace();
		for (int i = 0; i < frames.length && i < maxFrames; i++) {
			sb.append("\n\tat ").append(frames[i]);
		}
		return sb.toString();
	}
}
