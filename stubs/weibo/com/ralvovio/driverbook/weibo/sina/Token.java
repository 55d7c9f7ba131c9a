// Stand-in for the Sina Weibo SDK's Token (a sign-in service is not rebuilt here): built from a token string.
package com.ralvovio.driverbook.weibo.sina;

public class Token {
	public Token(String token) {
	}
}
