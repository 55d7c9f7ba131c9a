/*
 * Shows a list of cities and lets the user pick one, using the city list cached on the application
 * object or downloading it on a background thread. Worker threads store the server reply in
 * jsonData and post message code 7002 (list) or 7003 (switch city) to a Handler, which parses the
 * reply on the main thread. The intent's flag picks the mode: 8001 returns the chosen city to the
 * caller with result code 95. Mode 8002 asks the server to change city, then updates the stored
 * login, preferences and shared state before opening IndexActivity.
 */
package com.ralvovio.driverbook.view.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.net.BaseTaskOfCommunity;
import com.ralvovio.driverbook.util.JsonUtil;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListActivity extends Activity{
	/**
	 * Read from the intent and echoed back in the result intent in mode 8001.
	 */
	private String callBackName;// 回调名称
	/**
	 * Mode selector from the intent, 0 when absent; with 0 neither the back button nor item clicks
	 * match a case, so both do nothing.
	 */
	private int flag;
	private CommonString cityCommonString;
	private ListView cityList;
	private View progressView;
	private BaseTaskOfCommunity bt;
	/**
	 * Written by the worker thread and read by the handler only after the message that follows the
	 * assignment.
	 */
	private String jsonData;
	private Thread downLoadCityListThread;
	/**
	 * Parallel to listItemsName: the same index gives a city's id and its display name.
	 */
	private List<String> listItemsId;// CITYID
	private List<String> listItemsName;// 显示内容
	private Handler handler;
	private String cityId;
	private Button backBtn;
	private String cityName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so the exit dialog can finish every open activity; onDestroy removes it
		// again.
		CommonStatic.allActivityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
		setContentView(R.layout.citylist);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("callbackName"))
			callBackName = intent.getStringExtra("callbackName");
		if (intent != null && intent.hasExtra("flag"))
			flag = intent.getIntExtra("flag", 0);
		// Relies on the application class being CommonString; otherwise this cast throws
		// ClassCastException.
		cityCommonString = (CommonString) getApplication();
		progressView = findViewById(R.id.cityprogress);
		listItemsName = new ArrayList<String>();
		listItemsId = new ArrayList<String>();
		backBtn = (Button) findViewById(R.id.goback);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pauses any running network task before leaving the screen.
				if (bt != null) {
					bt.pause();
				}
				switch (flag) {
				case 8001:
					// Result code 95 with null data, so the caller receives no city.
					setResult(95, null);
					finish();
					break;
				case 8002:
					Intent intent = new Intent(CityListActivity.this,
							IndexActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}
		});
		initHandler();
		// Reuses the list cached on the application, so it is only downloaded while that cache is
		// empty.
		if (cityCommonString.cityDataList != null
				&& cityCommonString.cityDataList.size() > 0) {
			for (int i = 0; i < cityCommonString.cityDataList.size(); i++) {
				HashMap<String, String> mapData = cityCommonString.cityDataList
						.get(i);
				listItemsName.add(mapData.get("cityName"));
				listItemsId.add(mapData.get("cityId"));
			}
			initListView();
		} else {
			// The visible progress view also marks a request in progress for the 8002 item-click
			// guard.
			progressView.setVisibility(View.VISIBLE);
			downLoadCityListData();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set by the exit dialog, so an activity brought back to the foreground after exit closes
		// itself.
		if (CommonStatic.destoryAllActivity) {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonStatic.allActivityList.remove(this);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Back-key presses are caught on ACTION_DOWN and show an exit confirmation instead
				// of going back; returning false keeps the event from reaching super.
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.dialog_question).setTitle("退出应用程序")
						.setMessage(
								"是否退出" + getResources().getString(R.string.app_name) + "软件?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Set before finishing, so activities that start again
										// later finish themselves in onStart.
										CommonStatic.destoryAllActivity = true;
										CityListActivity.this.finish();
										for (Activity activity : CommonStatic.allActivityList) {
											activity.finish();
										}
										// Ends the whole process after finishing each registered
										// activity.
										android.os.Process.killProcess(android.os.Process.myPid());
										System.exit(0);
									}
								})
						.setNegativeButton("取消",

						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void initListView() {
		cityList = (ListView) findViewById(R.id.list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.city_item, listItemsName);
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// The clicked position indexes both parallel lists.
				cityId = listItemsId.get(position);
				cityName = listItemsName.get(position);
				switch (flag) {
				case 8001:
					// Integer.parseInt throws NumberFormatException if the id is not numeric.
					if (cityId != null)
						cityCommonString.visitorCity = Integer.parseInt(cityId);
					setSharedConfig("userInfo", "sw_cityName", cityName);
					Intent intent = new Intent();
					intent.putExtra("callbackName", callBackName);
					intent.putExtra("cityid", cityId);
					intent.putExtra("cityname", cityName);
					setResult(95, intent);
					finish();
					break;
				case 8002:
					// Clicks are ignored while a switch request is still running.
					if (CityListActivity.this.progressView.getVisibility() == View.GONE) {
						// Picking the city that is already current skips the server call and just
						// reopens IndexActivity.
						if (cityCommonString.visitorCity == Integer
								.parseInt(cityId)) {
							Intent intent1 = new Intent(CityListActivity.this,
									IndexActivity.class);
							startActivity(intent1);
							finish();
						} else {
							CityListActivity.this.progressView
									.setVisibility(View.VISIBLE);
							downLoadSwitchCityData(cityId);
						}
					}
					break;
				}
			}
		});
	}

	private void downLoadCityListData() {
		downLoadCityListThread = new Thread() {
			public void run() {
				// The task gets the handler so it can report errors such as code 3002 back to the
				// main thread.
				bt = new BaseTaskOfCommunity(CityListActivity.this, handler);
				String url = "/system/getCityList.do";
				jsonData = bt.ParseM(url);
				TLog.d("jsondata~~~~~~~~~" + jsonData);
				// Posted only after jsonData is assigned, so the handler sees the finished reply.
				Message msg = handler
						.obtainMessage(7002);
				handler.sendMessage(msg);
			}
		};
		if (!downLoadCityListThread.isAlive()) {
			TLog.d("new download");
			downLoadCityListThread.start();
		}
	}

	private void downLoadSwitchCityData(final String cityId) {
		downLoadCityListThread = new Thread() {
			public void run() {
				bt = new BaseTaskOfCommunity(CityListActivity.this, handler);
				// Tells the server to change to the chosen city; the reply is handled under code
				// 7003.
				String url = "/system/changeCity.do?cityId=" + cityId;
				jsonData = bt.ParseM(url);
				TLog.d("jsondata~~~~~~~~~" + jsonData);
				Message msg = handler
						.obtainMessage(7003);
				handler.sendMessage(msg);
			}
		};
		if (!downLoadCityListThread.isAlive()) {
			TLog.d("new download");
			downLoadCityListThread.start();
		}
	}

	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs there and may touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3002: // 网络错误
					Toast.makeText(CityListActivity.this,
							getResources().getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
					break;
				case 7002:
					if (jsonData != null) {
						ArrayList<HashMap<String, String>> listData = JsonUtil
								.parseCityList(jsonData);
						// A non-empty parse result is cached on the application and appended row
						// by row; for example, two parsed cities give two list rows.
						if (listData.size() > 0) {
							cityCommonString.cityDataList = listData;
							for (int i = 0; i < listData.size(); i++) {
								HashMap<String, String> mapData = listData
										.get(i);
								listItemsName.add(mapData.get("cityName"));
								listItemsId.add(mapData.get("cityId"));
							}
							initListView();
						} else
							Toast.makeText(CityListActivity.this, "无数据", Toast.LENGTH_SHORT)
									.show();
					} else
						Toast.makeText(CityListActivity.this, "无数据", Toast.LENGTH_SHORT).show();
					// Runs for every 7002 outcome, so the spinner never stays up after a reply.
					progressView.setVisibility(View.GONE);
					break;
				case 7003:
					if (jsonData != null) {
						ArrayList<HashMap<String, String>> swcitylistData = JsonUtil
								.parseSwitchCity(jsonData);
						if (!swcitylistData.isEmpty()) {
							// The city id is taken from the last clicked item; visitorCity is
							// updated before storeLoginAndPassword so the stored login holds the
							// new city.
							DatabaseOperator.readPreferenceLogin(
									CityListActivity.this, "userinfo", "1");
							if (cityId != null) {
								cityCommonString.visitorCity = Integer
										.parseInt(cityId);
							}
							cityCommonString.cityName = cityName;
							DatabaseOperator.storeLoginAndPassword(
									CityListActivity.this, "userinfo", "1",
									"0", cityCommonString.phone,
									cityCommonString.username,
									cityCommonString.loginpwd,
									cityCommonString.cityId + "",
									cityCommonString.visitorCity + "");
							setSharedConfig("userInfo", "sw_cityName", cityName);
							// Sends the server reply, city id and name to the page shown in the
							// shared web view.
							HtmlWebView.mWebView
									.loadUrl("javascript:travelbook.jsni.changeCity('"
											+ jsonData
											+ "',"
											+ cityId
											+ ",'"
											+ cityName + "');");
							// 清除缓存，刷新加载首页
							HtmlWebView.handlerResult(CityListActivity.this,
									cityCommonString, 97,
									null);
							// Resets the cached index-screen state so IndexActivity reloads its
							// data for the new city.
							cityCommonString.index_listItemIndex = 0;
							cityCommonString.isDownLoadNickNameData = true;
							cityCommonString.lukuangImage = null;
							cityCommonString.curragePageMap = null;
							cityCommonString.isDownLoadlukuangImage = true;
							if (cityCommonString.configList != null)
								cityCommonString.configList.clear();
							Intent intent1 = new Intent(CityListActivity.this,
									IndexActivity.class);
							startActivity(intent1);
							finish();
						} else
							Toast.makeText(CityListActivity.this, "切换城市失败",
									Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(CityListActivity.this, "切换城市失败",
								Toast.LENGTH_SHORT).show();
					progressView.setVisibility(View.GONE);
					break;
				}
			};
		};
	}

	/**
	 * Writes one string into the named private preferences file; commit saves it synchronously
	 * before returning.
	 */
	private void setSharedConfig(String SPName, String Key, String value) {
		SharedPreferences sharedata = CityListActivity.this
				.getSharedPreferences(SPName, MODE_PRIVATE);
		Editor editor = sharedata.edit();
		editor.putString(Key, value);
		editor.commit();
	}
}
