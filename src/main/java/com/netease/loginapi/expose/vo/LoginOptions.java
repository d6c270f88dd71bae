package com.netease.loginapi.expose.vo;

/**
 * How a login is made: the account type and whether the password is sent encrypted.
 */
public class LoginOptions {

	public enum AccountType {
		UNKNOWN(0),
		MOBILE(1),
		EMAIL(2);

		public final int code;

		AccountType(int code) {
			this.code = code;
		}

		public static AccountType from(int code) {
			for (AccountType t : values()) {
				if (t.code == code) {
					return t;
				}
			}
			return UNKNOWN;
		}
	}

	/** Old accounts, registered before 2009, took passwords of at most 16 characters. */
	private static final int MAX_PASSWORD_LEN_BEFORE_09 = 16;

	public AccountType accuntType = AccountType.UNKNOWN;
	public boolean passwordEncrypt = true;

	public void disablePasswordEncrypt() {
		passwordEncrypt = false;
	}

	/**
	 * Passwords of accounts made before 2009 were cut to 16 characters when set, so only those
	 * characters are sent.
	 */
	public static String fixLenOfPasswordBefore09(String username, String password) {
		if (password != null && password.length() > MAX_PASSWORD_LEN_BEFORE_09) {
			return password.substring(0, MAX_PASSWORD_LEN_BEFORE_09);
		}
		return password;
	}
}
