package com.netease.loginapi.util;

/**
 * Small checks and conversions the library shares.
 */
public class Commons {

	/** True when every value is non-null and non-empty. */
	public static boolean notEmpty(String... values) {
		// A null array, or any null or empty value, gives false. An empty array gives true.
		if (values == null) {
			return false;
		}
		for (String v : values) {
			if (v == null || v.length() == 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean inArray(Object value, Object[] array) {
		if (array != null) {
			for (Object o : array) {
				// A null in the array matches only a null value.
				if (o == null ? value == null : o.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The number in text, or def when there is none. */
	public static int asInt(String text, int def) {
		try {
			// Surrounding blanks are trimmed first. Null text, non-digits or a number past int
			// range all give def.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static String stringNotNull(String value) {
		return value == null ? "" : value;
	}
}
