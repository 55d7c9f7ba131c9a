/*
 * Sends a login POST to the community server and turns its JSON reply into a LoginInfo that holds
 * the session id. login builds the URL from the application's CommonString and sends the form
 * fields from LoginInputParams.getParamsMap. It then reads "success" and "result.sessionId" from
 * the reply. If a Handler is given, it gets message 2011 before the request and 2012 after it,
 * with the success flag in obj. Network and JSON exceptions are logged rather than thrown, and
 * they lead to a null return.
 */
package com.ralvovio.driverbook.webviewdemo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.model.LoginInfo;
import com.ralvovio.driverbook.net.HttpUtils;
import com.ralvovio.driverbook.util.TLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {

	/** 登录的API */
	private static final String LOGIN_API = "/system/login.do";
	
	/**
	 * Returns null unless the reply has success set to true and a string result.sessionId. A
	 * non-null handler still gets message 2012 whatever the outcome.
	 */
	public LoginInfo login(Context iContext, Handler handler, LoginInputParams iLoginParams) {
		LoginInfo loginReturn = null;
        if (null != handler) {
            // login request started
            handler.sendEmptyMessage(2011);
        }
		// The application context must be a CommonString, otherwise this cast throws
		// ClassCastException.
		String urlStr = ((CommonString) iContext.getApplicationContext()).communityServerURL + LOGIN_API;
		HttpUtils.setDefaultConfig();
		HttpUtils.setRetryCount(0);
		String jsonString = null;
		try {
			jsonString = HttpUtils.getContent(urlStr, "POST", iLoginParams.getParamsMap(), "UTF-8");
		} catch (MalformedURLException e1) {
			TLog.e(e1);
		} catch (IOException e1) {
			TLog.e(e1);
		}
		JSONObject jsObj = null;
		// Stays false when the reply is missing, cannot be parsed or has no boolean "success", so
		// the result parsing below is skipped.
		Boolean isSuccess = false;
		TLog.i("自动登录json:" + (null != jsonString));
		if (null != jsonString) {
			try {
				jsObj = new JSONObject(jsonString);
			} catch (JSONException e) {
				TLog.e(e);
			}
		}
		String sessionId = null;
		if (null != jsObj) {
			try {
				isSuccess = jsObj.getBoolean("success");
			} catch (JSONException e) {
				TLog.e(e);
			}
		}
		JSONObject resultJsObj;
		// jsObj cannot be null here, because isSuccess only becomes true after a successful parse.
		if (isSuccess) {
			try {
				resultJsObj = jsObj.getJSONObject("result");
				if (resultJsObj != null) {
					// getString throws when sessionId is absent, which leaves sessionId null and
					// makes login return null.
					sessionId = resultJsObj.getString("sessionId");
				}
			} catch (JSONException e) {
				TLog.e(e);
			}
		}
		if (isSuccess && null != sessionId) {
			loginReturn = new LoginInfo();
			loginReturn.setSessionId(sessionId);
		}
        if (null != handler) {
            // login request finished, obj carries the success flag
            Message msg = handler.obtainMessage(2012);
            // Carries only the success flag, so it can be true even when login returns null
            // because sessionId was missing.
            msg.obj = isSuccess;
            handler.sendMessage(msg);
        }
		return loginReturn;
	}
	
	/**
	 * 登录的输入参数信息
	 */
	public static class LoginInputParams {
		// 是否是移动设备
		private int isMobile;
		// 城市代码
		private String cityId;
		// 用户名
		private String username;
		private String password;
		
		public LoginInputParams(int isMobile, String cityId, String user,
				String password) {
			this.isMobile = isMobile;
			this.cityId = cityId;
			this.username = user;
			this.password = password;
		}
		/**
		 * Builds a new map on each call with the four form fields; isMobile is sent as its decimal
		 * string, for example 1 becomes "1".
		 */
		public Map<String, String> getParamsMap() {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("isMobile", String.valueOf(isMobile));
			paramsMap.put("password", password);
			paramsMap.put("cityId", cityId);
			paramsMap.put("username", username);
			return paramsMap;
		}
		/**
		 * @return the isMobile
		 */
		public int getIsMobile() {
			return isMobile;
		}
		/**
		 * @param isMobile the isMobile to set
		 */
		public void setIsMobile(int isMobile) {
			this.isMobile = isMobile;
		}
		/**
		 * @return the password
		 */
		public String getPassword() {
			return password;
		}
		/**
		 * @param password the password to set
		 */
		public void setPassword(String password) {
			this.password = password;
		}
		/**
		 * @return the cityId
		 */
		public String getCityId() {
			return cityId;
		}
		/**
		 * @param cityId the cityId to set
		 */
		public void setCityId(String cityId) {
			this.cityId = cityId;
		}
		/**
		 * @return the username
		 */
		public String getUsername() {
			return username;
		}
		/**
		 * @param username the username to set
		 */
		public void setUsername(String username) {
			this.username = username;
		}
		
	}
}
