/*
 * Static state shared across screens: open activities to close on exit, a close-everything flag,
 * login fields and fixed prompt texts.
 */
package com.ralvovio.driverbook.custom;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：静态共享状态
 */
public class CommonStatic {
	/** 已打开的界面，退出时逐个关闭 */
	public static List<Activity> allActivityList = new ArrayList<Activity>();
	/**
	 * IndexActivity finishes itself in onStart while this is true.
	 */
	public static boolean destoryAllActivity = false;
	public static String enterActionDetailType;
	public static String phone, loginpwd;
	public static CharSequence unloadmapTip = "请先在“更多”中下载本城市地图";

	/** 提示信息 */
	public static class tip_message {
		public static String messageSendFail = "发送失败";
	}
}
