package com.netease.loginapi.util;

public class TextUtil {

	/** True when every value is non-null and non-empty. */
	public static boolean notEmpty(String... values) {
		// Delegates so both share one rule, including false for a null array.
		return Commons.notEmpty(values);
	}
}
