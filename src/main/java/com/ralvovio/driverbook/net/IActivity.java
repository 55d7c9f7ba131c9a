/*
 * Declares an init() setup hook; its activity field is an interface constant fixed at null.
 */
package com.ralvovio.driverbook.net;

import android.app.Activity;

/**
 * 
 * @description 界面模型的基类
 * 
 */

public interface IActivity {
	Activity activity = null;

	void init();

}
