// Stand-in for the Sina Weibo SDK's Token (a sign-in service is not rebuilt here): holds the token string.
package com.ralvovio.driverbook.weibo.sina;

public class Token {
	private final String token;

	public Token(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
