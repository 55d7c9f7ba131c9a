/*
 * Holds the Context, Handler and URL of one queued request; all three are set in the constructor
 * and only read afterwards.
 */
package com.ralvovio.driverbook.entity;

import android.content.Context;
import android.os.Handler;

/**
 * 功能：发送队列中的一项
 */
public class DataObject {
	private Context context;
	private Handler handler;
	private String url;

	public DataObject(Context context, Handler handler, String url) {
		this.context = context;
		this.handler = handler;
		this.url = url;
	}

	public Context getContext() {
		return context;
	}

	public Handler getHandler() {
		return handler;
	}

	public String getUrl() {
		return url;
	}
}
