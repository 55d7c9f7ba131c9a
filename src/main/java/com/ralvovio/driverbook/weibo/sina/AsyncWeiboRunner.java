package com.ralvovio.driverbook.weibo.sina;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	public interface RequestListener {
		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}

	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	/**
	 * Uses the access token held by mWeibo at call time. The request runs on a new thread, where
	 * the listener gets the response, or the WeiboException if one is thrown.
	 */
	public void request(Context context, String url, WeiboParameters params,
			String httpMethod, RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = mWeibo.request(context, url, params,
							httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}
}
