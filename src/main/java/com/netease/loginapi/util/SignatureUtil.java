/*
 * Fetches the app's signature bytes through NELoginJni.getSignatureMd5Bytes and returns them as
 * uppercase hex. Any other reply becomes a runtime URSException: an Integer reply is used as its
 * error code, and a null or other object gets code -16.
 */
package com.netease.loginapi.util;

import android.content.Context;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;

public class SignatureUtil {
	private static byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

	public static String getSignature(Context context) {
		Object sigBytes = NELoginJni.getSignatureMd5Bytes(context.getApplicationContext(), NEConfig.isAllowMultipleSignatures());
		if(sigBytes == null) {
			throw URSException.ofRuntime(-16,
					"Signature result is null");
		}

		if(sigBytes.getClass().isArray()) {
			return toHex((byte[])sigBytes);
		}else if(sigBytes instanceof Integer){
			int errCode = (int)sigBytes;
			throw URSException.ofRuntime(errCode,
					"Get signature failed:" + errCode);
		}else{
			throw URSException.ofRuntime(-16,
					"Signature result is null");
		}
	}


	@SuppressWarnings("SameParameterValue")
	private static String toHex(byte[] bytes) {
		final int N = bytes.length;
		byte[] result = new byte[N * 2];
		int k = 0;
		// Each byte becomes two characters, high nibble first. The & 0xF mask undoes sign
		// extension, so byte 0xF0 (-16) shifts to -1, masks to 15 and prints "F0".
		for (int i = 0; i < N; i++) {
			byte b = bytes[i];
			result[k++] = HEX_CHARS[(b >> 4) & 0xF];
			result[k++] = HEX_CHARS[b & 0xF];
		}
		return new String(result);
	}

}
