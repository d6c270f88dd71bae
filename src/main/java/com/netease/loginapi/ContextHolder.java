package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.expose.URSException;

/**
 * Gives the library's context and the AES key that NEConfig stores its values under.
 */
public class ContextHolder {

	private static final ContextHolder instance = new ContextHolder();

	private KeyManager keyManager;

	public static ContextHolder getInstance() {
		return instance;
	}

	public Context getContext() {
		return URSdk.getContext();
	}

	/**
	 * Made on first use: the built-in key, or the stored one that the product unlocks.
	 */
	public synchronized String getAesKey() {
		if (keyManager == null) {
			try {
				KeyManager km = new KeyManager();
				km.initKey(getContext(), NEConfig.getProduct());
				keyManager = km;
			} catch (SDKInitException e) {
				throw URSException.ofRuntime(-1, e.getMessage());
			}
		}
		return keyManager.getKey();
	}
}
