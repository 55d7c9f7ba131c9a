/*
 * Application object holding mutable app-wide state that screens reach by casting getApplication()
 * or the application context to this class. onCreate runs before any activity and sets the storage
 * root path, loads the two server URLs from the manifest meta-data and restores the last city
 * name. Other fields are plain public slots that other classes fill as they parse replies,
 * download maps or move between screens.
 */
package com.ralvovio.driverbook.custom;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.model.RoadStatus;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.util.Tool;
import com.ralvovio.driverbook.view.triffic.MultiThreadDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：全局共享的应用状态
 */
public class CommonString extends Application {
	// 用户与会话
	public int userId = 0;
	/**
	 * Defaults to the city code 755 and the name 深圳; onCreate may replace cityName from
	 * preferences.
	 */
	public String cityId = "755";
	/**
	 * Names the city's map file: IndexActivity looks for path + visitorCity + ".dat", which is
	 * path/755.dat by default.
	 */
	public int visitorCity = 755;
	public String cityName = "深圳";
	public int gpsCityId = -1;
	public String sessionId = "";
	public String username, phone, loginpwd, userStatus;

	// 服务器
	public String serverURL = "";
	/**
	 * Empty until onCreate copies it, like serverURL, from the manifest meta-data; it stays empty
	 * if the key is absent or the lookup fails.
	 */
	public String communityServerURL = "";
	public boolean isFull = true;
	/**
	 * MapDownloadTest expects BaseTask1 to set this true after a request that succeeds and false
	 * after one that fails.
	 */
	public boolean isnet = false;

	// 解析结果
	public int backFlag;
	public boolean isUpdate, isUpgrade;
	public String message;
	public int version, status;
	public byte[] data;
	public Bitmap lukuangImage, myBuzinissBitmap;
	public String lukuangImageName;
	public int index_listItemIndex;

	// 路径
	public String path = "";
	public String imageCachePath = "imagecache/";
	public String zipPath = "city.zip";
	public String readZipPath = "/citydata/";
	public String zipJSPath = "web.zip";
	public String jsZipPath = "web/";
	public Tool tool = new Tool();

	// 列表
	public ArrayList<HashMap<String, String>> cityMapDataList = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> highWayMapDataList = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> cityDataList = new ArrayList<HashMap<String, String>>();
	/**
	 * HtmlWebView.search replaces this list, or jsonMySideData below, with fresh results on the
	 * main thread before opening Traffic.
	 */
	public ArrayList<HashMap<String, String>> jsonData = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> placejsonData = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> jsonMySideData = new ArrayList<HashMap<String, String>>();
	public RoadStatus roadStatus = new RoadStatus();
	public ArrayList<Bitmap> myViewBitmap = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> picBitmap = new ArrayList<Bitmap>();
	public List<HashMap<String, String>> configList = new ArrayList<HashMap<String, String>>();
	public ArrayList<ArrayList<HashMap<String, String>>> tmpMyViewList = new ArrayList<ArrayList<HashMap<String, String>>>();
	public ArrayList<ArrayList<HashMap<String, String>>> myViewList = new ArrayList<ArrayList<HashMap<String, String>>>();
	public List<String> checkCurrentList = new ArrayList<String>();
	/**
	 * Running map downloads keyed by map id; MapDownloadTest expects a map's entry to be gone
	 * after its download fails.
	 */
	public Map<Integer, MultiThreadDownload> multiThread = new HashMap<Integer, MultiThreadDownload>();

	// 地图与定位
	public double dGeoLatitude = 190, dGeoLongitude = 190;
	public double x, y;
	public double[] jwdPnt = new double[2];
	public int markIndex;
	/** 地图上显示高速按钮；高速地图未下载时按钮提示去下载 */
	public boolean isHighWay = true;
	public boolean isHighwayStatus, isTrafficShow, contextIsTiffic;
	public int tFlag;
	public int packageSize = 1;
	public String sectionID;

	// 首页
	public boolean isDownLoadNickNameData, isDownLoadlukuangImage;
	public HashMap<String, Object> curragePageMap;

	// 社区
	public int textColor;
	public String atPage = "getAtList", commentPage = "comment", speakPage = "speak",
			transmitPage = "transmit", topic = "getTopicList", page = "friendsTimeline";
	public HashMap<String, String> comeFromKey = new HashMap<String, String>();
	public int[] currpage = { 1, 1, 1 };
	public int listItemIndex, prevPosition;
	public ArrayList<HashMap<String, Object>> myListenTextitem = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> peopleSaidTextitem = new ArrayList<HashMap<String, Object>>();
	public int sinaFlag, tencentFlag;

	@Override
	public void onCreate() {
		super.onCreate();
		// Null when shared external storage is unavailable, so files fall back to internal
		// storage.
		File dir = getExternalFilesDir(null);
		if (dir == null)
			dir = getFilesDir();
		// The trailing slash lets Tool and other callers build paths as dir + name, e.g. path +
		// "755.dat".
		path = dir.getAbsolutePath() + "/";
		try {
			// GET_META_DATA is needed or metaData comes back null; a NameNotFoundException is only
			// logged and the URLs stay empty.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			if (meta != null) {
				serverURL = meta.getString("serverURL", "");
				communityServerURL = meta.getString("communityServerURL", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			TLog.e(e);
		}
		// 上次登录的账号与访问城市
		DatabaseOperator.readPreferenceLogin(this, "userinfo", "1");
		// Keeps the 深圳 default when the preference file has no sw_cityName entry.
		cityName = getSharedPreferences("userInfo", MODE_PRIVATE).getString("sw_cityName", cityName);
	}
}
