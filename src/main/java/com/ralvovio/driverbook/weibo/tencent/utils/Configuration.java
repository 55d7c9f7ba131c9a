package com.ralvovio.driverbook.weibo.tencent.utils;

public class Configuration {
	/**
	 * an IP address of your PC or localhost
	 */
	public static String wifiIp = "127.0.0.1";
}
