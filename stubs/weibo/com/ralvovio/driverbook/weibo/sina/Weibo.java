// Stand-in for the Sina Weibo SDK's Weibo (a sign-in and posting service is not rebuilt here): request() makes
// the plain HTTP request it is given, with its parameters, and returns the reply body.
package com.ralvovio.driverbook.weibo.sina;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Weibo {
	private Token accessToken;

	/**
	 * Always returns null in this stub, since nothing assigns accessToken, unlike the Sina Weibo
	 * SDK, which returns the token set earlier.
	 */
	public Token getAccessToken() {
		return accessToken;
	}

	/**
	 * The token argument is ignored here, so the request carries no authorization, unlike the Sina
	 * Weibo SDK, which signs requests with it.
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			Token token) throws WeiboException {
		try {
			StringBuilder query = new StringBuilder();
			if (params != null)
				for (Map.Entry<String, String> e : params.entrySet())
					query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			boolean post = "POST".equalsIgnoreCase(httpMethod);
			HttpURLConnection conn = (HttpURLConnection) new URL(
					post || query.length() == 0 ? url : url + "?" + query).openConnection();
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (in != null && (n = in.read(buf)) != -1)
				body.write(buf, 0, n);
			conn.disconnect();
			if (status != HttpURLConnection.HTTP_OK)
				throw new WeiboException("HTTP " + status + ": " + body.toString("UTF-8"), null);
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new WeiboException(e.getMessage(), e);
		}
	}
}
