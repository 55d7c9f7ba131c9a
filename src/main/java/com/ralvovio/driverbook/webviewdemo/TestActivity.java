/*
 * Shows a full-screen FrameLayout as the activity's content. readFile reads a named asset
 * completely into a byte array.
 */
package com.ralvovio.driverbook.webviewdemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TestActivity extends Activity {
	// 控件
	FrameLayout layMain;
	private byte[] cityData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layMain = new FrameLayout(this);
		layMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(layMain);
		loadTipImg();
	}

	private void loadTipImg() {
	}

	/**
	 * Copies the asset through a 128-byte buffer until read returns -1, so a 300-byte asset takes
	 * reads of 128, 128 and 44 bytes. Any exception prints its stack trace and the method returns
	 * null.
	 */
	public byte[] readFile(String inName) {
		byte[] b = new byte[128];
		byte[] MyByte = null;
		try {
			InputStream in = getResources().getAssets().open(inName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int i;
			while ((i = in.read(b)) != -1) {
				out.write(b, 0, i);
			}
			MyByte = out.toByteArray();
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return MyByte;
	}
}
