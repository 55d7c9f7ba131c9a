/*
 * Sends a form-encoded POST with HttpURLConnection and returns the body decoded with the given
 * charset, retrying after any IOException. The retry count is one static value shared by every
 * caller, so a setter call changes all later requests.
 */
package com.ralvovio.driverbook.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 功能：简单的 HTTP 请求
 */
public class HttpUtils {
	private static final int TIMEOUT = 60000;
	/**
	 * Zero until a setter runs, which means a single attempt.
	 */
	private static int retryCount;

	public static void setDefaultConfig() {
		retryCount = 2;
	}

	public static void setRetryCount(int count) {
		retryCount = count;
	}

	/**
	 * 以 POST 发送参数，返回按 charset 解码的正文；失败时在重试用尽后抛出 IOException
	 */
	public static String getContent(String url, String method, Map<String, String> params,
			String charset) throws IOException {
		// Built once so every retry sends the same body; a null params map sends an empty body.
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (query.length() > 0)
					query.append('&');
				// A null value is sent as an empty string; an unsupported charset throws here,
				// before any connection or retry.
				query.append(URLEncoder.encode(e.getKey(), charset)).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), charset));
			}
		}
		IOException last = null;
		// With retryCount 2, i runs 0, 1, 2: three attempts, after which the last IOException is
		// rethrown.
		for (int i = 0; i <= retryCount; i++) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes(charset));
				out.close();
				// A non-200 status becomes an IOException so it is retried like a network failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + conn.getResponseCode());
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					body.write(buf, 0, n);
				in.close();
				return body.toString(charset);
			} catch (IOException e) {
				last = e;
			} finally {
				conn.disconnect();
			}
		}
		throw last;
	}
}
