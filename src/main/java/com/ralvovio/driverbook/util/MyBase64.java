/*
 * Base64-encodes bytes as a single line, NO_WRAP leaving out line breaks.
 */
package com.ralvovio.driverbook.util;

import android.util.Base64;

/**
 * 功能：Base64 编码
 */
public class MyBase64 {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
