/*
 * Sends requests to the community server as form POSTs. doInBackground(boolean, ...) fills URL
 * placeholders, moves the query string into a URL-encoded body and adds X-Requested-With and a
 * T-Requested-With header built from userId, cityId and visitorCity. A 200 body is copied into
 * aData. The ParseM overloads run a request on the calling thread, then either pass aData to
 * ParseMainMenu.parseData with a tag or return it as a UTF-8 string; both set isnet from whether a
 * body arrived. getaData exposes the last body.
 */
package com.ralvovio.driverbook.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.error.UiProjectException;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.view.ParseMainMenu;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 功能：通信任务基类
 */
public class BaseTaskOfCommunity {
	/**
	 * Optional; it receives 3002 only on a 404 or an exception.
	 */
	Handler handler;
	private static final String TAG = "BaseTaskOfCommunity";
	private static final int TIMEOUT = 60000; // 超时时间
	private BufferedReader reader;

	/**
	 * Set in both constructors, so each method can use it without a prior request.
	 */
	private CommonString commonString;

	/**
	 * 上下文对象
	 */
	private Context mContext;

	private String url = "";
	private HttpURLConnection connect = null;
	private DataInputStream dis = null;
	private ByteArrayOutputStream results = null;

	private boolean isPause = false;
	private static int content_len = 0;

	/**
	 * Reset to null at the start of each request; read it through getaData.
	 */
	private byte[] aData;

	/**
	 * 构造函数
	 *
	 * @param cx
	 *            上下文对象
	 */
	public BaseTaskOfCommunity(Context cx) {
		mContext = cx;
		commonString = (CommonString)mContext.getApplicationContext();
	}

	public BaseTaskOfCommunity(Context cx, Handler h) {
		mContext = cx;
		handler = h;
		commonString = (CommonString)mContext.getApplicationContext();
	}

	/**
	 * 执行结点请求
	 *
	 * @param params
	 *            请求的数据
	 */
	public void doInBackground(String... params) {
		// ParseM(String) calls doInBackground(false, ...) and the string it returns is dropped
		// here, so the body is read afterwards through getaData.
		ParseM(params[0]);
	}
	/**
	 * 执行结点请求
	 *
	 * @param params
	 *            请求的数据
	 */
	public void doInBackground(boolean isOrderTask, String... params) {
		// Only the first argument is used; calling with none throws before the try block.
		url = params[0];
		aData = null;
		if (url.contains("pageNo"))
			url = url.replace("pageNo", "0");
		url = url.replace("userID", String
				.valueOf(((CommonString) mContext.getApplicationContext()).userId));
		// In full mode the URL is treated as relative and communityServerURL is put in front.
		if (((CommonString) mContext.getApplicationContext()).isFull)// 全名下
		{
			url = url.replace('|', 'a');
			url = url.replace('$', 'b');
			url = fullUrl(url);
		}
		TLog.d("BaseTaskOfCommunity---url---" + url);
		
		String[] names = null;
        String[] values = null;
        String ss = "";
        // The query string is moved into a POST body: "a?x=1&y=" posts "x=1&y=" to "a". A piece
        // with no '=' posts as a name with an empty value ("a?x" posts "x="), one with a leading
        // '=' as an empty name. Values are URL-decoded here, so a caller encodes text that may hold
        // '&' or '%' (Uri.encode); they are encoded again below.
        int sindex = url.indexOf("?");
        // Without a '?', names stays null and an empty body is posted to the whole URL.
        if (sindex >= 0)
        {
            ss = url.substring(sindex + 1, url.length());//params1=ss&params2=ddd
            url = url.substring(0, sindex);
            String [] temp = ss.split("&");
            names = new String[temp.length];
            values  = new String[temp.length];
            // Example: "q=a%20b&n=2" gives names [q, n] and values ["a b", "2"], which are posted
            // as "q=a+b&n=2".
            for (int m = 0; m < temp.length; m++)
            {
                int findex = temp[m].indexOf("=");
                if (findex >= 0)
                {
                    names[m] = temp[m].substring(0, findex);
                    if (findex + 1 < temp[m].length())
                        values[m] = Uri.decode(temp[m].substring(findex + 1, temp[m].length()));
                    else
                        values[m] = "";
                }
                else
                {
                    names[m] = temp[m];
                    values[m] = "";
                }
            }
        }

		try {
			// 初始化location
			URL connectUrl = new URL(url);
			connect = (HttpURLConnection) connectUrl.openConnection();

			// 初始化connect
			if (connect != null) {
				 String	sessionId = ((CommonString) mContext.getApplicationContext()).sessionId;
				Log.d("aa", "rrr==="+(TextUtils.isEmpty(sessionId) ? "" : "****"));
				Log.d("aa", "u==========" + commonString.userId+"-"+commonString.cityId);
				// A negative userId is loaded from the "userInfo" preferences. A stored value that
				// is not a number makes parseInt throw, which the outer catch turns into 3002.
				if(commonString.userId<0){
    				SharedPreferences sp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    				String userid = sp.getString("userId", null);
    				if(userid != null ) {
    					commonString.userId = Integer.parseInt(userid);
    				}
    			}
				// The saved login is reloaded when cityId is missing or visitorCity is 0, before
				// the header below is built from those fields.
				if(commonString.cityId == null ||commonString. visitorCity == 0) {
					DatabaseOperator.readPreferenceLogin(mContext, "userinfo", "1");
				}
				connect.setRequestProperty("X-Requested-With", "XMLHttpRequest");
		        //防伪标记：用户ID-城市ID-访客城市
		        connect.setRequestProperty("T-Requested-With", commonString.userId+"-"+commonString.cityId+"-"+commonString.visitorCity);

				connect.setRequestProperty("Cookie", "JSESSIONID=" + "");
				// 设置请求超时时间
				connect.setConnectTimeout(TIMEOUT);
				connect.setReadTimeout(TIMEOUT);
				// 连接互联网
				connect.setDoOutput(true);
	            connect.setDoInput(true);
	            connect.setRequestMethod("POST");
	            connect.setUseCaches(false);
	            connect.connect();
	            DataOutputStream out = new DataOutputStream(connect.getOutputStream());
	            StringBuffer cotent=new StringBuffer();
	            if (names != null)
	            {
	                for (int k = 0; k < names.length; k++)
	                {
	                	// Both names and values are encoded as UTF-8, and the pairs are joined
	                	// with '&' and no trailing separator.
	                	cotent.append(URLEncoder.encode(names[k], "UTF-8") + "=" +URLEncoder.encode(values[k], "UTF-8"));
	                    if (k < names.length - 1)
	                    	cotent.append("&");
	                }
	            }
	            // writeBytes keeps only the low byte of each char; URLEncoder output is all ASCII,
	            // so nothing is lost.
	            out.writeBytes(cotent.toString());
	            out.flush();
	            out.close();
	            System.out.println("connect.getResponseCode()" + connect.getResponseCode());
				switch (connect.getResponseCode()) {
				// 连接成功
				case HttpURLConnection.HTTP_OK:
					try {
						// 读取字节数据
						dis = new DataInputStream(connect.getInputStream());
						byte[] b = new byte[1024];
						results = new ByteArrayOutputStream();
						int total = 0;
						int nRead = 0;
						while ((nRead = dis.read(b)) != -1 && !isPause) {
							results.write(b, 0, nRead);
							results.flush();
							total += nRead;
						}
						//防止用户取消任务后复制不完整数组过来
						if(!isPause){
							results.flush();
							// aData is reset at the start of each request, so on a pause, an error
							// or a non-200 reply it is null.
							aData = results.toByteArray();
							TLog.d("BaseTaskOfCommunity:  Data lenth=" + aData.length);
						}
					} catch (ParseException e) {
						throw new UiProjectException(e.getMessage());
					}
					break;
				// Unlike a 404, a 401 sends no message; the caller sees it only as a null aData.
				case 401:
					if (connect != null) {
						connect.disconnect();
					}
					TLog.d("401 error");
					break;
				case 404:
					if (connect != null) {
						connect.disconnect();
					}
					TLog.d("404 error");
					if(handler != null)
						handler.sendEmptyMessage(3002);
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
			// This catches everything, including the UiProjectException above, and
			// reports it as 3002 when a handler is set.
			TLog.e(e);
			if (handler != null)
				handler.sendEmptyMessage(3002);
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
		this.doInBackground(is_orderTask, url);
		TLog.i(TAG, url);

		if (mContext != null) {
			ParseMainMenu parseM = new ParseMainMenu(mContext);
			// isnet records whether a non-empty body arrived, and parseData runs only in that
			// case.
			if (aData != null && aData.length > 0) {
				((CommonString) mContext.getApplicationContext()).isnet = true;
				parseM.parseData(aData, tag);
			} else {
				((CommonString) mContext.getApplicationContext()).isnet = false;
			}
		}
	}
	
	/**
	 * Returns the body as a UTF-8 string, or null when nothing was received.
	 */
	public String ParseM(String url) {
		return ParseM(url, false);
	}
	
	
	/**
	 * 接收来自服务端的数据并以UTF-8字符串返回
	 *
	 * @param url
	 *            请求的Url
	 */
	public String ParseM(String url, boolean is_orderTask) {
		this.doInBackground(is_orderTask, url);
		TLog.i(TAG, url);

		if (mContext != null) {
			if (aData != null && aData.length > 0) {
				((CommonString) mContext.getApplicationContext()).isnet = true;
				try {
					// Null comes back when mContext is null, when the body is empty or missing, or
					// when decoding fails.
					return new String(aData, 0, aData.length, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				((CommonString) mContext.getApplicationContext()).isnet = false;
			}
		}
		return null;
	}

	
	/**
	 * 根据输入的Url获取全Url(用于全名下）
	 *
	 * @param url
	 *            输入的Url
	 * @return 全url
	 */
	public String fullUrl(String url) {
		// communityServerURL and url are simply joined, so url must be the part that follows it.
		String fullUrl = ((CommonString) mContext.getApplicationContext()).communityServerURL
				+ url;
		return fullUrl;
	}

	/**
	 * 取消正在下载的内容
	 */
	public void pause() {
		// The flag is never cleared, so later requests on this instance also end with a null
		// aData.
		isPause = true;
	}

	/**
	 * @return 当前下载下来的数据
	 */
	public byte[] getaData() {
		// Returns the field itself, not a copy; it is null after a pause, an error or a reply
		// other than 200.
		return aData;
	}

}
