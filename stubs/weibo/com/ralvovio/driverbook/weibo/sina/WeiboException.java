// Stand-in for the Sina Weibo SDK's WeiboException: a failed Weibo request.
package com.ralvovio.driverbook.weibo.sina;

public class WeiboException extends Exception {
	public WeiboException(String message, Throwable cause) {
		super(message, cause);
	}
}
