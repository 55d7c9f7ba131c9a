/*
 * Holds the string constants for the json and xml response formats, nested under ResultType.
 */
package com.ralvovio.driverbook.weibo.tencent.utils;

public class WeiBoConst {
	public class ResultType {

		/**
		 * 返回参数格式(json)
		 */
		public static final String ResultType_Json = "json";

		/**
		 * 返回参数格式(xml)
		 */
		public static final String ResultType_Xml = "xml";
	}
}
