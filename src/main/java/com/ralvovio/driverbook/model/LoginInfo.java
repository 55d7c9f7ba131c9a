/*
 * Holds the session id from a login; null until set.
 */
package com.ralvovio.driverbook.model;

/**
 * 功能：登录结果
 */
public class LoginInfo {
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
