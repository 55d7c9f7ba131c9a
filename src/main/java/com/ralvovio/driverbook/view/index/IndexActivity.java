/*
 * Home screen: shows the city name from the shared application state and routes the city button
 * and bottom bar. The city button opens CityListActivity directly; the bar buttons pass codes to
 * HtmlWebView.handlerResult, and both paths finish this screen. It is listed in
 * CommonStatic.allActivityList from onCreate to onDestroy and closes itself on start when
 * destoryAllActivity is set.
 */
package com.ralvovio.driverbook.view.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

/**
 * 功能：首页：当前城市、切换城市和底部导航
 */
public class IndexActivity extends Activity implements OnClickListener {
	private CommonString commonString;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonStatic.allActivityList.add(this);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index);
		commonString = (CommonString) getApplication();
		((TextView) findViewById(R.id.city)).setText(commonString.cityName);
		findViewById(R.id.swcity).setOnClickListener(this);
		int[] bar = { R.id.home, R.id.traffic_bottom11, R.id.traffic_bottommap,
				R.id.traffic_back, R.id.traffic_more };
		for (int id : bar)
			findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (CommonStatic.destoryAllActivity) {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonStatic.allActivityList.remove(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.swcity: {
			Intent intent = new Intent(this, CityListActivity.class);
			intent.putExtra("flag", 8002);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.home: // 已在首页
			break;
		case R.id.traffic_bottom11:
			// Traffic needs the city map file, e.g. path/755.dat for the default city; without it
			// a toast asks for a download and this screen stays open.
			if (commonString.tool.isExsitFile(commonString.path, commonString.visitorCity + ".dat")) {
				HtmlWebView.handlerResult(this, commonString, 94, null);
				finish();
			} else {
				Toast.makeText(this, CommonStatic.unloadmapTip, Toast.LENGTH_SHORT).show();
			}
			break;
		// In handlerResult 93 opens SquareActivity, 14 falls to the default and returns to
		// HtmlWebView with code 14, and 15 opens DownLoadMap.
		case R.id.traffic_bottommap:
			HtmlWebView.handlerResult(this, commonString, 93, null);
			finish();
			break;
		case R.id.traffic_back:
			HtmlWebView.handlerResult(this, commonString, 14, null);
			finish();
			break;
		case R.id.traffic_more:
			HtmlWebView.handlerResult(this, commonString, 15, null);
			finish();
			break;
		}
	}
}
