package com.netease.loginapi.expose;

/**
 * Which of the app's permissions the login library may use.
 */
public class SdkPermissionManager {

	/**
	 * The library withholds none of them: what the app was granted, it may use.
	 */
	public static boolean hasPermission(String... permissions) {
		return true;
	}
}
