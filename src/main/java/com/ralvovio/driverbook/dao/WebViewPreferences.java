/*
 * Copies the saved phone and login password from the given SharedPreferences into static fields of
 * CommonStatic.
 */
package com.ralvovio.driverbook.dao;

import android.content.SharedPreferences;

import com.ralvovio.driverbook.custom.CommonStatic;

public class WebViewPreferences {
	/** preference */
	public static final String PREFERENCE_LOGIN = "phone";
	public static final String PREFERENCE_PASSWORD = "password";

	/**
	 * 读取phone/loginpwd
	 */
	public static void readPreferenceLogin(SharedPreferences aSharedPreferences) {
		// A missing key sets the field to null.
		CommonStatic.phone = aSharedPreferences.getString(PREFERENCE_LOGIN, null);
		CommonStatic.loginpwd = aSharedPreferences.getString(PREFERENCE_PASSWORD, null);
	}
}
