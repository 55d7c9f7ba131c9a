/*
 * A Token built from an authorization result string, which is handed unchanged to Token's
 * constructor.
 */
package com.ralvovio.driverbook.weibo.sina;

public class RequestToken extends Token {

	public RequestToken(String authResult) {
		super(authResult);
	}
}
