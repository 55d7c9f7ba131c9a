/*
 * Launcher that hosts the app's web page in a WebView and immediately opens IndexActivity above
 * itself. Other screens end by calling handlerResult with a code: listed codes start a native
 * screen, 97 clears and reloads the page, 29 and 4 run a search on a worker thread, and any other
 * code brings this activity back so onNewIntent hands the code and extras to the page's
 * JavaScript. handler and mWebView are static so other classes can reach the page; each onCreate
 * points them at the newest instance.
 */
package com.ralvovio.driverbook.webviewdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.net.BaseTaskOfCommunity;
import com.ralvovio.driverbook.speak.SpAcitivity;
import com.ralvovio.driverbook.util.JsonUtil;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.view.index.CityListActivity;
import com.ralvovio.driverbook.view.index.IndexActivity;
import com.ralvovio.driverbook.view.square.SquareActivity;
import com.ralvovio.driverbook.view.triffic.DownLoadMap;
import com.ralvovio.driverbook.view.triffic.Traffic;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：启动界面与网页外壳。网页显示各界面交回的代码和参数。
 */
public class HtmlWebView extends Activity {
	/** 内置网页的版本 */
	public static final int ASSETS_JS_VERSION = 51;

	/**
	 * Message 5002 with arg1 set to a map id calls the page's mapDownloaded, e.g. arg1 755 runs
	 * mapDownloaded(755).
	 */
	public static Handler handler;
	public static WebView mWebView;
	/** 存储卡上网页的版本 */
	public static int localSDJsVersion;
	/** 1 新下载的网页包，2 存储卡上的较新，3 内置的较新 */
	public static int jsMaxVersionType;

	private CommonString commonString;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonStatic.allActivityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		commonString = (CommonString) getApplication();
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link loads inside this WebView instead of handing them to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5002: // 地图下载完成
					mWebView.loadUrl("javascript:travelbook.jsni.mapDownloaded(" + msg.arg1 + ");");
					break;
				}
			}
		};
		// Read before pageUrl so the choice can compare it with ASSETS_JS_VERSION.
		localSDJsVersion = DatabaseOperator.readJSversion(this, "jsconfig", "1");
		mWebView.loadUrl(pageUrl());
		startActivity(new Intent(this, IndexActivity.class));
	}

	/** 存储卡上的网页包较新且存在时用它，否则用内置网页 */
	private String pageUrl() {
		// Type 0 compares versions: a card version of 51 against the built-in 51 picks the card,
		// 50 picks the built-in page; type 3 always picks the built-in one. The card page must
		// also exist as a file.
		boolean card = jsMaxVersionType == 1 || jsMaxVersionType == 2
				|| (jsMaxVersionType == 0 && localSDJsVersion >= ASSETS_JS_VERSION);
		File index = new File(commonString.path + commonString.jsZipPath + "index.html");
		if (card && index.isFile())
			return "file://" + index.getAbsolutePath();
		return "file:///android_asset/index.html";
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents from handlerResult's default branch carry code; JSONObject.quote turns the
		// extras JSON into a JavaScript string literal, giving e.g. handle(14,"{...}").
		if (intent.hasExtra("code"))
			mWebView.loadUrl("javascript:travelbook.jsni.handle(" + intent.getIntExtra("code", 0)
					+ "," + JSONObject.quote(extrasJson(intent)) + ");");
	}

	private static String extrasJson(Intent intent) {
		JSONObject json = new JSONObject();
		Bundle extras = intent.getExtras();
		if (extras != null)
			for (String key : extras.keySet())
				if (!"code".equals(key))
					try {
						// Every value is sent as text, so a number 3 becomes "3" and a null
						// becomes "null".
						json.put(key, String.valueOf(extras.get(key)));
					} catch (Exception e) {
						TLog.e(e);
					}
		return json.toString();
	}

	/**
	 * 各界面结束时交回代码，转到对应界面或交给网页
	 */
	public static void handlerResult(Activity activity, CommonString commonString, int code,
			Intent intent) {
		Class<?> target;
		switch (code) {
		case 96:
			target = IndexActivity.class;
			break;
		case 97: // 清除缓存，刷新网页
			if (mWebView != null) {
				mWebView.clearCache(true);
				mWebView.reload();
			}
			return;
		case 94:
			target = Traffic.class;
			break;
		case 93:
			target = SquareActivity.class;
			break;
		case 89:
			target = SpAcitivity.class;
			break;
		case 15:
			target = DownLoadMap.class;
			break;
		case 32:
			target = CityListActivity.class;
			break;
		case 29: // 商家搜索
		case 4: // 我的身边
			search(activity, commonString, code, intent);
			return;
		default:
			target = HtmlWebView.class;
			break;
		}
		Intent next = new Intent(activity, target);
		// Extras are copied first so code and flag below override any same-named entry.
		if (intent != null && intent.getExtras() != null)
			next.putExtras(intent.getExtras());
		if (code == 32)
			next.putExtra("flag", 8002);
		if (target == HtmlWebView.class) {
			next.putExtra("code", code);
			// CLEAR_TOP with SINGLE_TOP finishes activities above the existing HtmlWebView and
			// delivers the intent to its onNewIntent instead of creating another.
			next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		activity.startActivity(next);
	}

	/**
	 * 29 按 poiStr 在地图范围（min、max 为“纬度,经度”）内搜商家，4 取当前位置 3 公里内的消息；
	 * 结果放进 jsonData / jsonMySideData 后重开地图
	 */
	private static void search(final Activity activity, final CommonString commonString, final int code,
			final Intent intent) {
		// The network call runs on the new thread, while results are posted to the main looper
		// because the shared fields and startActivity are used from the UI thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				BaseTaskOfCommunity bt = new BaseTaskOfCommunity(activity);
				final ArrayList<HashMap<String, String>> rows;
				if (code == 29) {
					// min and max hold latitude,longitude, so for min 22.5,113.9 the query gets
					// minLng=113.9 and minLat=22.5.
					String[] min = intent.getStringExtra("min").split(",");
					String[] max = intent.getStringExtra("max").split(",");
					rows = JsonUtil.parseJson(bt.ParseM("/search/business.do?poiStr=" + Uri.encode(intent.getStringExtra("poiStr"))
							+ "&minLng=" + min[1] + "&minLat=" + min[0] + "&maxLng=" + max[1] + "&maxLat=" + max[0]));
				} else {
					rows = JsonUtil.parseMySideJson(bt.ParseM("/search/mySide.do?lat=" + commonString.dGeoLatitude
							+ "&lng=" + commonString.dGeoLongitude));
				}
				main.post(new Runnable() {
					public void run() {
						if (code == 29)
							commonString.jsonData = rows;
						else
							commonString.jsonMySideData = rows;
						activity.startActivity(new Intent(activity, Traffic.class));
					}
				});
			}
		}.start();
	}
}
