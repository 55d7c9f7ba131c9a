/*
 * Fetches a URL with an HTTP GET and hands the reply body to ParseMainMenu. doInBackground fills
 * the URL placeholders from the app-wide CommonString, sends the stored session cookie and copies
 * a 200 body into aData. On a 401, a 404 or an exception it sends message 3002 to the handler when
 * one is set. ParseM runs doInBackground on the calling thread, then passes aData and the tag to
 * ParseMainMenu.parseData and sets isnet. For order tasks, ParseM first gets a session id through
 * an automatic login, and it skips the request if none is found.
 */
package com.ralvovio.driverbook.net;

import android.content.Context;
import android.net.ParseException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralvovio.driverbook.custom.Common;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.error.UiProjectException;
import com.ralvovio.driverbook.model.LoginInfo;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.view.ParseMainMenu;
import com.ralvovio.driverbook.webviewdemo.Login;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能：通信任务基类
 */
public class BaseTask1 {
	/**
	 * Optional; null when built with the one-argument constructor. It receives 3002 on 401, 404 or
	 * an exception, and it is also passed to Login.login.
	 */
	Handler handler;
	private static final String TAG = "BaseTask1";
	private static final int TIMEOUT = 60000; // 超时时间

	/**
	 * Set by doInBackground, or by ParseM for order tasks before getSessionID reads it, so
	 * getSessionID needs one of these to run first.
	 */
	private CommonString commonStirng;

	/**
	 * 上下文对象
	 */
	private Context mContext;

	private String url = "";
	private HttpURLConnection connect = null;
	private DataInputStream dis = null;
	private ByteArrayOutputStream results = null;

	/**
	 * pause() sets this and nothing in the class clears it, so every later request on the same
	 * instance also leaves aData null.
	 */
	private boolean isPause = false;
	private static int content_len = 0;

	public byte[] aData;

	/**
	 * 构造函数
	 *
	 * @param cx
	 *            上下文对象
	 */
	public BaseTask1(Context cx) {
		mContext = cx;
	}

	public BaseTask1(Context cx, Handler h) {
		mContext = cx;
		handler = h;
	}

	/**
	 * 执行结点请求
	 *
	 * @param params
	 *            请求的数据
	 */
	public void doInBackground(String... params) {
		// Only the first argument is used; calling with none throws here, before the try block, so
		// no 3002 is sent.
		url = params[0];
		aData = null;
		// Placeholders are replaced as plain text: "list?p=pageNo&u=userID" with user 12 becomes
		// "list?p=0&u=12".
		if (url.contains("pageNo"))
			url = url.replace("pageNo", "0");
		url = url.replace("userID", String
				.valueOf(((CommonString) mContext.getApplicationContext()).userId));
		commonStirng = ((CommonString) mContext.getApplicationContext());
		// In full mode the URL is treated as relative: '|' becomes 'a', '$' becomes 'b', and
		// serverURL is put in front.
		if (commonStirng.isFull)// 全名下
		{
			url = url.replace('|', 'a');
			url = url.replace('$', 'b');
			url = fullUrl(url);
		}
		 TLog.d("---url---" + url);

		try {
			// 初始化location
			URL connectUrl = new URL(url);
			connect = (HttpURLConnection) connectUrl.openConnection();

			// 初始化connect
			if (connect != null) {
				// The cookie is added only when a session id is stored.
				if (!commonStirng.sessionId.equals(""))
					connect.setRequestProperty("Cookie", "JSESSIONID="
							+ commonStirng.sessionId);

				// 设置请求超时时间
				connect.setConnectTimeout(TIMEOUT);
				connect.setReadTimeout(TIMEOUT);
				// 连接互联网
				connect.connect();

				switch (connect.getResponseCode()) {
				// 连接成功
				case 200:
					try {
						// 读取字节数据
						dis = new DataInputStream(connect.getInputStream());
						byte[] b = new byte[1024];
						results = new ByteArrayOutputStream();
						int total = 0;
						boolean isFirst = true;
						int nRead = 0;
						// The read happens before the isPause check, so a chunk read after pause()
						// is dropped rather than written.
						while ((nRead = dis.read(b)) != -1 && !isPause) {
							results.write(b, 0, nRead);
							results.flush();
							total += nRead;
							if (isFirst) {
								// Taken from the first chunk only; the field is static, so every
								// instance shares the last value.
								content_len = Common.byteToInt(b, 0);
								isFirst = false;
							}
						}
						//防止用户取消任务后复制不完整数组过来
						if(!isPause){
							// aData is reset at the start of each request, so after a pause, an
							// error or a non-200 reply it is null.
							aData = results.toByteArray();
							TLog.d("BaseTask1:  Data lenth=" + aData.length);
							TLog.d(aData.toString());

						}
					} catch (ParseException e) {
						throw new UiProjectException(e.getMessage());
					}
					break;
				// 401 and 404 both disconnect and send 3002; the default branch only disconnects
				// and logs, so a caller sees other codes only as a null aData.
				case 401:
					if (connect != null) {
						connect.disconnect();
					}
					if(handler!=null){
						Message msg = handler.obtainMessage(3002);
						handler.sendMessage(msg);
					}
					TLog.d("401 error");
					break;
				case 404:
					if (connect != null) {
						connect.disconnect();
					}
					if(handler!=null){
						Message msg = handler.obtainMessage(3002);
						handler.sendMessage(msg);
					}
					TLog.d("404 error");
					break;
				default:
					if (connect != null) {
						connect.disconnect();
					}
					TLog.d("de error");

					break;
				}// switch,connect

			}// if,connect

		} catch (Exception e) {
			// This also catches the UiProjectException thrown above. Every failure ends as a log
			// line, plus 3002 when a handler is set.
			TLog.e(e);
			if(handler!=null){
				handler.sendEmptyMessage(3002);
			}
			
		} finally {
			// 清理IO流
			try {
				if (results != null) {
					results.close();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void ParseM(String url, int tag) {
		ParseM(url, tag, false);
	}

	/**
	 * 接收并解析来自服务端的数据
	 *
	 * @param tag
	 *            吐message的事件
	 */
	public void ParseM(String url, int tag, boolean is_orderTask) {
		// Order tasks reach here before doInBackground has set commonStirng, so it is fetched
		// directly.
		if (is_orderTask && commonStirng == null) {
			commonStirng = (CommonString) mContext.getApplicationContext();
		}
		// With no session id stored, an automatic login is tried and its id is stored for later
		// requests.
		if (is_orderTask && TextUtils.isEmpty(commonStirng.sessionId)) {
			String sessionID = getSessionID();
			if (!TextUtils.isEmpty(sessionID)) {
				commonStirng.sessionId = sessionID;
			}
		}
		// With still no session, the method returns without a request or a parse, and aData keeps
		// whatever the previous request left.
		if (is_orderTask && TextUtils.isEmpty(commonStirng.sessionId)) {
			TLog.i("\u81ea\u52a8\u767b\u5f55\u5931\u8d25\uff0c\u65e0sessionId");
			return;
		}
		this.doInBackground(url);
		TLog.i(TAG, url);

		// isnet records whether a non-empty body arrived, and parseData runs only in that case.
		if (mContext != null) {
			ParseMainMenu parseM = new ParseMainMenu(mContext);
			if (aData != null && aData.length > 0) {
				((CommonString) mContext.getApplicationContext()).isnet = true;
				parseM.parseData(aData, tag);
			} else {
				((CommonString) mContext.getApplicationContext()).isnet = false;
			}
		}
	}

	/**
	 * 根据输入的Url获取全Url(用于全名下）
	 *
	 * @param url
	 *            输入的Url
	 * @return 全url
	 */
	public String fullUrl(String url) {
		// serverURL and url are simply joined, so url must be the part that follows serverURL.
		String fullUrl = ((CommonString) mContext.getApplicationContext()).serverURL
				+ url;
		return fullUrl;
	}

	/**
	 * 取消正在下载的内容
	 */
	public void pause() {
		isPause = true;
	}

	/**
	 * Logs in again with the saved account: a username login (type 0) is tried before a phone
	 * login (type 1). It returns the LoginInfo session id, or null when no account is known or the
	 * login gives no info.
	 */
	private String getSessionID() {
		String session = null;
		Login login = new Login();
		LoginInfo info = null;
		if (TextUtils.isEmpty(commonStirng.username)
				&& TextUtils.isEmpty(commonStirng.phone)) {
			// If neither field is set, the last saved login is read; username and phone are
			// checked again after this.
			DatabaseOperator.readPreferenceLogin(mContext, "userinfo", "1");//读取最后一次登录的账号信息
		}
		if (!TextUtils.isEmpty(commonStirng.username)) {
			Login.LoginInputParams loginArgs = new Login.LoginInputParams(
					0, commonStirng.cityId,
					commonStirng.username, commonStirng.loginpwd);
			info = login.login(mContext, handler, loginArgs);
		} else if (!TextUtils.isEmpty(commonStirng.phone)) {
			Login.LoginInputParams loginArgs = new Login.LoginInputParams(
					1, commonStirng.cityId,
					commonStirng.phone, commonStirng.loginpwd);
			info = login.login(mContext, handler, loginArgs);
		} else {
			TLog.e("\u65e0\u6cd5\u4ece\u6301\u4e45\u5316\u6587\u4ef6\u8bfb\u53d6\u7528\u6237\u4fe1\u606f");
		}
		if (info != null) {
			session = info.getSessionId();
		}
		return session;
	}

}
