/*
 * Forwards to android.util.Log under the tag driverbook unless a tag is given; String.valueOf
 * turns a null message into the text null.
 */
package com.ralvovio.driverbook.util;

import android.util.Log;

/**
 * 功能：日志
 */
public class TLog {
	private static final String TAG = "driverbook";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		// The throwable also goes to Log so its stack trace is printed.
		Log.e(TAG, String.valueOf(t), t);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}
}
