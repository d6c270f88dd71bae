package com.netease.loginapi;

import android.content.Context;

/**
 * The login library's entry: an app calls init once with its context and product.
 */
public class URSdk {

	private static Context context;

	/**
	 * Keeps the application context and puts the product and its keys into NEConfig.
	 */
	public static void init(Context ctx, String product, String serverPublicKey, String clientPrivateKey) {
		context = ctx.getApplicationContext();
		NEConfig.setProduct(product);
		NEConfig.setURSServerPublicKey(serverPublicKey);
		NEConfig.setURSClientPrivateKey(clientPrivateKey);
	}

	public static Context getContext() {
		return context;
	}
}
