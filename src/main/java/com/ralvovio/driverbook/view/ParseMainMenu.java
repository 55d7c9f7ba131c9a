/*
 * Decodes binary server responses into shared state on the CommonString application object, into
 * database rows and into files under its storage path. parseData reads a 4-byte total length and a
 * 4-byte result flag, stores the flag, then picks a private parser by the request code the caller
 * passes. Each parser walks the buffer with a running offset, reading 4-byte integers through
 * Common.byteToInt and length-prefixed UTF-8 strings and byte blocks. Results are written into
 * CommonString fields such as bitmaps, lists, messages and RoadStatus instead of being returned,
 * so callers read them from the application object after the call. parseAdvImage is a separate
 * entry that stores an advert image in the database.
 */
package com.ralvovio.driverbook.view;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvovio.driverbook.custom.Common;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.model.RoadStatus;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.view.triffic.ParseNewTraffic;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipException;

public class ParseMainMenu {
	private Context mContext;
	/**
	 * Application context cast to CommonString; both constructors cast it, so the application
	 * object must be a CommonString or construction throws ClassCastException.
	 */
	CommonString paerseCommon;

	private static final String TAG = "ParseMainMenu";

	/**
	 * Prefix for the adver row key in parseAdvImage; only the three-argument constructor sets it.
	 */
	private String mAdvCode;
	private int mAdvFlag = 0;

	public ParseMainMenu(Context context) {
		mContext = context;
		paerseCommon = (CommonString) mContext.getApplicationContext();

	}

	public ParseMainMenu(Context context, int aFlag, String aAdvCode) {
		mContext = context;
		mAdvFlag = aFlag;
		mAdvCode = aAdvCode;
		paerseCommon = (CommonString) mContext.getApplicationContext();
	}

	/**
	 * Unlike the private parsers, this starts at the message head, so it reads the length and
	 * result flag itself; a negative flag stores nothing.
	 */
	public void parseAdvImage(byte[] aData, int offset) {

		int dataLen = Common.byteToInt(aData, offset);
		offset += 4;

		int backFlag = Common.byteToInt(aData, offset);
		offset += 4;
		TLog.i(TAG + ":  " + "--ParseAdvImage: " + dataLen + "--------"
				+ backFlag);

		if (backFlag >= 0) {
			// 读取图片的长度
			int advPicLen = Common.byteToInt(aData, offset);
			offset += 4;
			TLog.d(TAG + ":  " + advPicLen + "--");
			// Checks the image length against the remaining bytes before the copy loop, so a bad
			// length is logged and dropped instead of indexing past the array.
			if (!isInBounds(aData, offset, advPicLen)) {
				TLog.e(TAG + ":  " + "invalid image length " + advPicLen);
				return;
			}
			// The copy goes into the shared data field, which also becomes the file column of the
			// row; flag is reset to 0.
			paerseCommon.data = new byte[advPicLen];
			for (int idx = 0; idx < advPicLen; ++idx)
				paerseCommon.data[idx] = aData[offset + idx];
			offset += advPicLen;
			String tableName = "adver";
			ContentValues values = new ContentValues();
			values.put("file", paerseCommon.data);
			values.put("flag", 0);

			// The row key is the advert code joined as a string with the current city id.
			DatabaseOperator.update(mContext, tableName, values, mAdvCode
					+ paerseCommon.cityId);

			TLog.i(TAG + ":  " + paerseCommon.data.length
					+ " update Image successed! ");
		}
	}

	/**
	 * The offset starts at 0 because the buffer holds one whole response; the leading total length
	 * is read and discarded.
	 */
	public void parseData(byte[] aData, int flag) {
		TLog.d(TAG + ":  " + "parseData");
		int offset = 0;
		// 消息总长度
		Common.byteToInt(aData, offset);
		offset += 4;
		// 是否成功返回标识
		paerseCommon.backFlag = Common.byteToInt(aData, offset);
		offset += 4;
		TLog.i("ParseMainMenuapi调用是否成功返回标识:  "
				+ paerseCommon.backFlag + "=================");
		if (paerseCommon.backFlag >= 0) {
			// Codes 101 and 102 share one parser; codes not listed here do nothing.
			switch (flag) {
			case 101:
			case 102:
				parseLukuangImageData(aData,offset);
				break;

			case 22: {
				savePicture(aData, offset);
			}
				break;

			case 20: {
				// A successful version check sets isUpdate and reads version text plus message;
				// the failure path below clears it and reads only the message.
				paerseCommon.isUpdate = true;
				parseCheckVersion(aData, offset);
			}
				break;
			case 18:
				parseGetCityMapDataList(aData, offset);
				break;
			case 45: {
				parseRoadStatus(aData, offset);
			}
				break;

			case 46: {
				parseRoadStatusAndMyView(aData, offset);
			}
				break;

			case 2: {
				// On an upgrade the unpacked image directory is deleted first, so the new archive
				// unpacks into an empty directory.
				if (paerseCommon.isUpgrade) {
					paerseCommon.tool.delFileDir(paerseCommon.path
							+ paerseCommon.visitorCity + paerseCommon.readZipPath);
				}
				parsegetImageZip(aData, offset, paerseCommon.zipPath);
				try {
					// Arguments are the saved archive, a temp directory and the final directory
					// under the city path; errors are only logged and the saved archive stays in
					// place.
					paerseCommon.tool.readByApacheZipFile(
							paerseCommon.path + paerseCommon.zipPath, paerseCommon.path + "temp"
									+ paerseCommon.visitorCity +paerseCommon.readZipPath,
							paerseCommon.path + paerseCommon.visitorCity + paerseCommon.readZipPath);
				} catch (FileNotFoundException e) {
					TLog.e(TAG + ":  " + e.getMessage(), e);
				} catch (ZipException e) {
					TLog.e(TAG + ":  " + e.getMessage(), e);
				} catch (IOException e) {
					TLog.e(TAG + ":  " + e.getMessage(), e);
				}
			}
				break;
			case 3:
				parsegetJSZip(aData, offset, paerseCommon.zipJSPath);
				break;
			case 16: {
				parseLayerPoiList(aData, offset);
			}
				break;
			}

		} else {
			// On failure only the version check (code 20) has a body to read; every other code is
			// ignored.
			if ((paerseCommon.backFlag < 0)
					&& (flag == 20)) {
				paerseCommon.isUpdate = false;
				parseCheckVersion2(aData, offset);
			}
		}

		// Clearing the parameter drops only this method's reference; the caller's array is
		// untouched.
		aData = null;
	}

	// 道路状况实况信息内容
	private void parseLukuangImageData(byte[] aData, int offset) {
		//加载图片数据长度
		int length = Common.b2ToInt(aData, offset);
		offset += 4;
		// A zero length or one past the buffer end skips both the decode and the cache write.
		if(length > 0 && isInBounds(aData, offset, length)){
			paerseCommon.lukuangImage = BitmapFactory.decodeByteArray(aData, offset, length);
			byte[] image_lukuang = new byte[length];
			//提取数据
			for(int i = 0; i < length;i ++){
				image_lukuang[i] = aData[offset + i];
			}
			// The same bytes are written to the image cache under path + imageCachePath +
			// visitorCity + "/" + index_listItemIndex, named by lukuangImageName.
			paerseCommon.tool.insertSDK(image_lukuang, paerseCommon.path+paerseCommon.imageCachePath+paerseCommon.visitorCity+"/"+paerseCommon.index_listItemIndex, paerseCommon.lukuangImageName);
		}

	}

	// 图片加载
	private void savePicture(byte[] aData, int offset) {
		// 内容长度
		int contentLen = Common.byteToInt(aData, offset);
		offset += 4;
		if (!isInBounds(aData, offset, contentLen)) {
			TLog.e(TAG + ":  " + "invalid picture length " + contentLen);
			return;
		}
		// BitmapFactory returns null for bytes it can't decode, so myBuzinissBitmap may be null
		// after a call.
		paerseCommon.myBuzinissBitmap = BitmapFactory.decodeByteArray(aData,
				offset, contentLen);

	}

	/**
	 * 保存图片压缩包到SD卡
	 * 
	 * @param aData
	 * @param offset
	 */
	private void parsegetImageZip(byte[] aData, int offset, String zippath) {
		// The version goes into the shared field before the length is checked, so it is updated
		// even when the archive is rejected.
		int version = Common.byteToInt(aData, offset);
		paerseCommon.version = version;
		offset += 4;
		TLog.d(TAG + ":  " + "version  " + version + "*****");
		int versiondataLength = Common.byteToInt(aData, offset);
		offset += 4;
		if (!isInBounds(aData, offset, versiondataLength)) {
			TLog.e(TAG + ":  " + "invalid zip length " + versiondataLength);
			return;
		}
		byte[] versiondata = new byte[versiondataLength];
		for (int i = 0; i < versiondataLength; i++) {
			versiondata[i] = aData[offset + i];
		}
		TLog.d(TAG + ":  " + "versiondata " + versiondataLength + "  "
				+ versiondata.toString());
		// The archive bytes are written to path + zippath; parseData unpacks them afterwards.
		paerseCommon.tool.insertSDK(versiondata, paerseCommon.path, zippath);
		offset += versiondataLength;
		versiondata = null;

	}

	/**
	 * 设置JStag
	 * 
	 * @param aData
	 * @param offset
	 */
	private void parsegetJSZip(byte[] aData, int offset, String zippath) {
		int version = Common.byteToInt(aData, offset);
		paerseCommon.version = version;
		offset += 4;
		File jsfile = new File(paerseCommon.path+paerseCommon.jsZipPath);
		// With the unpacked JS directory gone, the SD version is reset to 0 so the comparison
		// below falls back to the assets and server versions.
		if(!jsfile.exists()){
			HtmlWebView.localSDJsVersion = 0;
		}
		int sdJs = HtmlWebView.localSDJsVersion;
		int assetsJs = HtmlWebView.ASSETS_JS_VERSION;
		// Type 2 when the SD copy is at least as new as both others, type 3 when the bundled
		// assets are newer than SD and no older than the server, else type 1 to take the server
		// archive. Example: sd 3, assets 2, server 3 gives 2; sd 1, assets 4, server 3 gives 3; sd
		// 1, assets 2, server 5 gives 1.
		if (sdJs >= version
				&& sdJs >= assetsJs) {
			HtmlWebView.jsMaxVersionType = 2;
		} else if (assetsJs > sdJs
				&& assetsJs >= version) {
			HtmlWebView.jsMaxVersionType = 3;
		} else {
			HtmlWebView.jsMaxVersionType = 1;
		}

		switch (HtmlWebView.jsMaxVersionType) {
		case 1: {
			TLog.d(TAG + ":  " + "version  " + version + "*****");
			int versiondataLength = Common.byteToInt(aData, offset);
			offset += 4;
			// A bad archive length leaves the type at 1 but writes and unpacks nothing.
			if (!isInBounds(aData, offset, versiondataLength)) {
				TLog.e(TAG + ":  " + "invalid zip length " + versiondataLength);
				break;
			}
			byte[] versiondata = new byte[versiondataLength];
			for (int i = 0; i < versiondataLength; i++) {
				versiondata[i] = aData[offset + i];
			}
			TLog.d(TAG + ":  " + "versiondata " + versiondataLength + "  "
					+ versiondata.toString());
			// The old unpacked JS directory is deleted before the new archive is written and
			// unpacked.
			paerseCommon.tool.delFileDir(paerseCommon.path+paerseCommon.jsZipPath);
			paerseCommon.tool.insertSDK(versiondata, paerseCommon.path,
					zippath);
			offset += versiondataLength;
			versiondata = null;
			try {
				// Any unpack failure returns before the version is stored, so the database keeps
				// the previous JS version.
				paerseCommon.tool.readByApacheZipFile(paerseCommon.path+paerseCommon.zipJSPath,
						paerseCommon.path + "temp"+paerseCommon.jsZipPath,
						paerseCommon.path+paerseCommon.jsZipPath);
			} catch (FileNotFoundException e) {
				TLog.e(TAG + ":  " + e.getMessage(), e);
				return;
			} catch (ZipException e) {
				TLog.e(TAG + ":  " + e.getMessage(), e);
				return;
			} catch (IOException e) {
				TLog.e(TAG + ":  " + e.getMessage(), e);
				return;
			}
			// The version is stored only when the archive was unpacked and it is positive, so a
			// zero or negative version from the server never overwrites the stored one.
			if (version > 0) {
				DatabaseOperator.storeJSVersion(mContext, "jsconfig",
						"1", version);
			}
			break;
		}
		// Types 2 and 3 only leave jsMaxVersionType set for HtmlWebView to act on; the archive
		// bytes are not read.
		case 2: {
			break;
		}
		case 3: {
			break;
		}
		}

	}

	/**
	 * 检查版本更新接口
	 * 
	 * @param aData
	 * @param offset
	 */
	private void parseCheckVersion(byte[] aData, int offset) {
		try {
			// Layout is a length and version string (newlines turned to spaces), then a length and
			// message (carriage returns turned to spaces); the version is only logged and the
			// message is stored.
			int versionLength = Common.byteToInt(aData, offset);
			TLog.i(TAG + ":  " + "ParseMain检查更新 aData.length=" + aData.length
					+ "  offset=" + offset + "  versionLength=" + versionLength);
			offset += 4;
			String version = new String(aData, offset, versionLength,
					"UTF-8").replace('\n', ' ');

			TLog.d(TAG + ":  " + "ParseMain检查更新  " + version + "...........");
			offset += versionLength;
			// message的长度
			int wordsLength = Common.byteToInt(aData, offset);
			offset += 4;
			String words = new String(aData, offset, wordsLength,
					"UTF-8").replace('\r', ' ');

			paerseCommon.message = words;
			TLog.d(TAG + ":  " + "ParseMain检查更新  " + words);
			offset += wordsLength;
		} catch (UnsupportedEncodingException e) {
			TLog.e(TAG + ":  " + e.getMessage(), e);
		}finally{
			aData = null;
		}

	}

	/**
	 * 检查版本更新接口
	 * 
	 * @param aData
	 * @param offset
	 */
	private void parseCheckVersion2(byte[] aData, int offset) {
		// The failure response for a version check holds only the length-prefixed message.
		TLog.d(TAG + ":  " + "ParseMain检查更新iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii");
		try {

			// message的长度
			int wordsLength = Common.byteToInt(aData, offset);
			offset += 4;
			String words = new String(aData, offset, wordsLength,
					"UTF-8").replace('\r', ' ');

			paerseCommon.message = words;
			TLog.d("ParseMain检查更新  " + words);
			offset += wordsLength;
		} catch (UnsupportedEncodingException e) {
			TLog.e(TAG + ":  " + e.getMessage(), e);
		}
		aData = null;

	}



	// 取得地图列表接口
	private void parseGetCityMapDataList(byte[] aData, int offset) {
		try {

			// 取得MapLayout_infomation的集合长度
			int MapLength = Common.byteToInt(aData, offset);
			ArrayList<HashMap<String, String>> cityMapDataList = new ArrayList<HashMap<String, String>>();
			offset += 4;
			for (int i = 0; i < MapLength; i++) {
				HashMap<String, String> cityMapData = new HashMap<String, String>();
				// 地图ID
				int cityID = Common.byteToInt(aData, offset);
				offset += 4;

				// 地图名称
				int cityNameLength = Common.byteToInt(aData, offset);
				offset += 4;
				String cityName = new String(aData, offset, cityNameLength,
						"UTF-8").replace('\n', ' ');
				offset += cityNameLength;

				// 城市描述
				int cityDataLength = Common.byteToInt(aData, offset);
				offset += 4;
				String cityDatadescrib = new String(aData, offset,
						cityDataLength, "UTF-8").replace('\n', ' ');
				offset += cityDataLength;

				cityMapData.put("cityID", Integer.toString(cityID));
				cityMapData.put("cityName", cityName);
				cityMapData.put("cityDatadescrib", cityDatadescrib);
				cityMapDataList.add(cityMapData);
			}
			// The city list is published before the highway section is read, so it stays visible
			// if that section fails.
			paerseCommon.cityMapDataList = cityMapDataList;
			TLog.e(TAG + ":  ....parse cityMap" + paerseCommon.cityMapDataList.toString());
			// The highway section has the same shape and is stored under the same keys as the city
			// entries, so both lists are read the same way.
			int highWayLength = Common.byteToInt(aData, offset);
			offset += 4;
			ArrayList<HashMap<String, String>> highWayMapDataList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < highWayLength; i++) {
				HashMap<String, String> highWayMapData = new HashMap<String, String>();
				// 地图ID
				int highWayID = Common.byteToInt(aData, offset);
				offset += 4;
				// 地图名称
				int highWayNameLength = Common.byteToInt(aData, offset);
				offset += 4;
				String highWayName = new String(aData, offset, highWayNameLength,
						"UTF-8").replace('\n', ' ');
				offset += highWayNameLength;
				// 城市描述
				int highWayDataLength = Common.byteToInt(aData, offset);
				offset += 4;
				String highWayDatadescrib = new String(aData, offset,
						highWayDataLength, "UTF-8").replace('\n', ' ');
				offset += highWayDataLength;
				highWayMapData.put("cityID", Integer.toString(highWayID));
				highWayMapData.put("cityName", highWayName);
				highWayMapData.put("cityDatadescrib", highWayDatadescrib);
				highWayMapDataList.add(highWayMapData);
			}
			paerseCommon.highWayMapDataList = highWayMapDataList;
		} catch (UnsupportedEncodingException e) {
			TLog.e(TAG + ":  " + e.getMessage(), e);
		}

		aData = null;

	}

	/**
	 * 道路实况信息
	 * 
	 * @param aData
	 * @param offset
	 */

	private void parseRoadStatus(byte[] aData, int offset) {
		// The offset this returns is dropped; only the state it sets on RoadStatus matters here.
		parseRoadStatus(aData, offset, false);
		aData = null;
	}

	/**
	 * Returns the offset just past the road block, or -1 when a message text or data block
	 * overruns the buffer. Layout: geo version, nickname, user text, message list, road data, city
	 * data.
	 */
	private int parseRoadStatus(byte[] aData, int offset, boolean cleanData) {
		// A new RoadStatus replaces the old one first, so a failed parse leaves a partly filled
		// object, not the previous one.
		paerseCommon.roadStatus = new RoadStatus();

		int currentCityGeoVer = Common.byteToInt(aData, offset);
		// The geo version is also copied into the shared status field.
		paerseCommon.status = currentCityGeoVer;
		offset += 4;
		int nickameLen = Common.byteToInt(aData, offset);
		offset += 4;
		String nickname = "";
		String userMsg = "";
		try {
			nickname = new String(aData, offset, nickameLen, "UTF-8");
			offset += nickameLen;
			int userMsgLen = Common.byteToInt(aData, offset);
			offset += 4;
			userMsg = new String(aData, offset, userMsgLen, "UTF-8");
			offset += userMsgLen;
		} catch (Exception e) {
			TLog.e(TAG + ":  " + e.getMessage(), e);
		}

		List<RoadStatus.RoadStatusMsg> msgs = paerseCommon.roadStatus.getStatusMsgs();
		int roadStatusMessageNum = Common.byteToInt(aData, offset);
		offset += 4;

		String rollMessageaData = "";

		// Each message is an id, a length-prefixed text and a length-prefixed time string, added
		// to the list RoadStatus owns.
		for (int i = 0; i < roadStatusMessageNum; i++) {
			RoadStatus.RoadStatusMsg msg = new RoadStatus.RoadStatusMsg();
			// 消息正文ID
			int msgId = Common.byteToInt(aData, offset);
			offset += 4;
			// 消息正文内容长度
			int messageLen = Common.byteToInt(aData, offset);
			offset += 4;
			// 消息正文内容
			try {

				// If this length overruns the buffer, the parse ends with -1 like the bounds checks
				// below.
				rollMessageaData = new String(aData, offset, messageLen,
						"UTF-8");
				offset += messageLen;
			} catch (UnsupportedEncodingException e) {
				TLog.e(TAG + ":  " + "滚动文字路况信息内容解析出错", e);
			} catch (StringIndexOutOfBoundsException e) {
				TLog.e(TAG + ":  " + "滚动文字路况信息内容解析出错", e);
				return -1;
			}
			// 路状时间
			String roadTime = "";
			int roadTimeLen = Common.byteToInt(aData, offset);
			offset += 4;
			try {
				roadTime = new String(aData, offset, roadTimeLen, "UTF-8");
				offset += roadTimeLen;
			} catch (UnsupportedEncodingException e) {
				TLog.e(TAG + ":  " + "滚动文字路况信息时间解析出错", e);
			}
			msg.setId(msgId);
			msg.setMsg(rollMessageaData);
			msg.setTime(roadTime);
			msgs.add(msg);
		}

		// 路况数据长度
		int dataLen = Common.byteToInt(aData, offset);
		offset += 4;
		TLog.d(TAG + ":  " + "路况压缩数据长度:dataLen" + "---------------------"
				+ dataLen);
		if (paerseCommon.roadStatus.roadSegData != null) {
			paerseCommon.roadStatus.roadSegData = null;
		}
		if (!isInBounds(aData, offset, dataLen)) {
			TLog.e(TAG + ":  " + "invalid road data length " + dataLen);
			return -1;
		}
		// The road data is copied into RoadStatus as raw bytes, with no decoding here.
		paerseCommon.roadStatus.roadSegData = new byte[dataLen];
		for (int j = 0; j < dataLen; j++) {
			paerseCommon.roadStatus.roadSegData[j] = aData[offset + j];
		}
	    new ParseNewTraffic();

		offset += dataLen;

	    // The city block is copied and dropped; reading it moves the offset to the end for
	    // parseRoadStatusAndMyView.
	    int cityDataLen = Common.byteToInt(aData, offset);
	    offset += 4;
	    if (!isInBounds(aData, offset, cityDataLen)) {
	    	TLog.e(TAG + ":  " + "invalid city data length " + cityDataLen);
	    	return -1;
	    }
	    byte[] cityData = new byte[cityDataLen];
	    for(int i=0; i < cityDataLen; i++)
	    {
	    	cityData[i] = aData[offset + i];
	    }
	    offset += cityDataLen;
	    cityData = null;

	    // These setters run last, so after a -1 return the new RoadStatus lacks the geo version,
	    // nickname and introduction.
	    paerseCommon.roadStatus.setCurCityGeoVer(currentCityGeoVer);
		paerseCommon.roadStatus.setNickName(nickname);
		paerseCommon.roadStatus.setUsrIntroduction(userMsg);

		if (cleanData) {
			aData = null;
		}

		return offset;
	}

	private void parseRoadStatusAndMyView(byte[] aData, int offset) {
		// The view list follows the road block; a -1 stops here before myViewBitmap or configList
		// are replaced.
		offset = parseRoadStatus(aData, offset, false);
		if (offset < 0) {
			return;
		}

		paerseCommon.myViewBitmap = new ArrayList<Bitmap>();
		int myViewLen = Common.byteToInt(aData, offset);
		offset += 4;
		List<HashMap<String, String>> configList = new ArrayList<HashMap<String, String>>();
		// Each entry is a type, a length-prefixed name, a length-prefixed picture and an id; the
		// id is read only to advance the offset.
		for (int k = 0; k < myViewLen; k++) {
			try {

				HashMap<String, String> MapLayoutItem = new HashMap<String, String>();
				int myViewType = Common.byteToInt(aData, offset);
				offset += 4;
				int myViewInfoLen = Common.byteToInt(aData, offset);
				offset += 4;
				String myViewInfo = new String(aData, offset, myViewInfoLen,
						"UTF-8");
				offset += myViewInfoLen;
				int myViewPicLen = Common.byteToInt(aData, offset);
				offset += 4;
				// A bad picture length ends the loop; entries read so far still reach configList.
				if (!isInBounds(aData, offset, myViewPicLen)) {
					TLog.e(TAG + ":  " + "invalid picture length " + myViewPicLen);
					break;
				}
				byte[] poiIcon = new byte[myViewPicLen];
				for (int s1 = 0; s1 < myViewPicLen; s1++) {
					poiIcon[s1] = aData[offset + s1];
				}
				// Bitmaps and config entries are added in the same iteration, so index k of each
				// list refers to one entry, even when decoding gives null.
				paerseCommon.myViewBitmap.add(BitmapFactory.decodeByteArray(
						poiIcon, 0, poiIcon.length));

				poiIcon = null;

				offset += myViewPicLen;
				int myViewID = Common.byteToInt(aData, offset);
				offset += 4;
				MapLayoutItem.put("name", myViewInfo);
				// The type, not the trailing id, is stored under "id".
				MapLayoutItem.put("id", myViewType + "");
				configList.add(MapLayoutItem);
				TLog.d(TAG + ":  " + "MapLayoutIte  "
						+ MapLayoutItem.toString());
			} catch (UnsupportedEncodingException e) {
				TLog.e(TAG + ":  " + e.getMessage(), e);
				break;
			}
		}
		paerseCommon.configList = configList;
		aData = null;

	}

	/**
	 * 图层POI列表信息
	 * 
	 * @param aData
	 * @param offset
	 */

	private void parseLayerPoiList(byte[] aData, int offset) {
		// Same application object as paerseCommon, fetched again.
		CommonString csString = (CommonString) mContext
				.getApplicationContext();
		// The icon list is reset, but tmpMyViewList below is only appended to, so layers pile up
		// across calls.
		csString.picBitmap = new ArrayList<Bitmap>();
		//待处理消息要被跳过4个字节
		Common.byteToInt(aData, offset);
		offset += 4;
		// 图层数量
		int typeCnt = Common.byteToInt(aData, offset);
		offset += 4;
		for (int j = 0; j < typeCnt; j++) {
			// 图层类别
			Common.byteToInt(aData, offset);
			offset += 4;
			// 该类别poi信息条数
			int poicntOfCategory = Common.byteToInt(aData, offset);
			offset += 4;
			// These are declared per layer. A POI whose strings overrun the buffer ends the parse,
			// as a bad icon length does.
			String poiName = null;
			String poiAddress = null;
			String poiLngLat = null;
			String poiDetailUrl = null;

			ArrayList<HashMap<String, String>> itemlist = new ArrayList<HashMap<String, String>>();
			// Each POI is an id, name, icon, address, coordinates and detail link, then a module
			// flag; icons are appended to one flat list across all layers.
			for (int k = 0; k < poicntOfCategory; k++) {
				HashMap<String, String> item = new HashMap<String, String>();
				// poi的id
				int poiId = Common.byteToInt(aData, offset);
				offset += 4;
				// poi名称长度
				int poiNameLen = Common.byteToInt(aData, offset);
				offset += 4;
				try {
					// poi名称
					poiName = new String(aData, offset, poiNameLen, "UTF-8");
					offset += poiNameLen;
					// poi分级图标长度
					int poiIconLen = Common.byteToInt(aData, offset);
					offset += 4;
					// A bad icon length ends the whole parse; layers already added to
					// tmpMyViewList stay there.
					if (!isInBounds(aData, offset, poiIconLen)) {
						TLog.e(TAG + ":  " + "invalid icon length " + poiIconLen);
						return;
					}
					// poi分级图标
					byte[] poiIcon = new byte[poiIconLen];
					for (int s1 = 0; s1 < poiIconLen; s1++) {
						poiIcon[s1] = aData[offset + s1];
					}
					csString.picBitmap.add(BitmapFactory.decodeByteArray(
							poiIcon, 0, poiIcon.length));
					poiIcon = null;

					offset += poiIconLen;
					// poi地址长度
					int poiAddressLen = Common.byteToInt(aData, offset);
					offset += 4;
					// poi地址
					poiAddress = new String(aData, offset, poiAddressLen, "UTF-8");
					offset += poiAddressLen;
					// poi经纬度长度
					int poiLngLatLen = Common.byteToInt(aData, offset);
					offset += 4;
					// poi经纬度
					poiLngLat = new String(aData, offset, poiLngLatLen, "UTF-8");
					offset += poiLngLatLen;

					// poi详细Url长度
					int poiDetailUrlLen = Common.byteToInt(aData, offset);
					offset += 4;
					// poi详细Url
					poiDetailUrl = new String(aData, offset, poiDetailUrlLen,
							"UTF-8");
					offset += poiDetailUrlLen;
				} catch (UnsupportedEncodingException e) {
					TLog.e(TAG + ":  " + e.getMessage(), e);
				} catch (StringIndexOutOfBoundsException e) {
					TLog.e(TAG + ":  " + e.getMessage(), e);
					return;
				}
				// poi现在云图模块是否存在
				int poiModuleExists = Common.byteToInt(aData, offset);
				offset += 4;

				item.put("poiId", Integer.toString(poiId));
				item.put("poiName", poiName);
				item.put("poiAddress", poiAddress);
				item.put("poiLngLat", poiLngLat);
				item.put("poiDetailUrl", poiDetailUrl);
				itemlist.add(item);
			}

			// One item list per layer is appended, in buffer order.
			csString.tmpMyViewList.add(itemlist);

		}
		aData = null;

	}

	/**
	 * 实时信息
	 * 
	 * @param aData
	 * @param offset
	 */
	private void parseLayerInfo(byte[] aData, int offset) {
		// 消息总长度
		Common.byteToInt(aData, offset);
		offset += 4;
		// Single-byte fields are read straight from the array as signed bytes and advance the
		// offset by one.
		int flag = aData[offset++];
		// 联系方式获取Url的长度
		int ticksUrlLen = Common.byteToInt(aData, offset);
		offset += 4;

		String ticksUrl;
		try {
			// 联系方式获取Url
			ticksUrl = new String(aData, offset, ticksUrlLen,
					"UTF-8").replace('\n', ' ');
			offset += ticksUrlLen;
			int SpecialFlag = aData[offset++];
			// 特别消息的长度
			int specialMessageLen = Common.byteToInt(aData, offset);
			offset += 4;
			String specialMessage = new String(aData, offset,
					specialMessageLen, "UTF-8").replace('\n', ' ');
			offset += specialMessageLen;
			int SpecialPoiId = aData[offset++];

			// 服务器详细地址状态
			int DetailAddrStatus = aData[offset++];
			// 服务器联系方式获取状态
			int ContactrStatus = aData[offset++];

			int poiInforLen = Common.byteToInt(aData, offset);
			offset += 4;
			String poiInfor = new String(aData, offset, poiInforLen,
					"UTF-8").replace('\n', ' ');

			offset += poiInforLen;

			int poiAddLen = Common.byteToInt(aData, offset);
			offset += 4;
			String poiAdd = new String(aData, offset, poiAddLen, "UTF-8")
					.replace('\n', ' ');
			offset += poiAddLen;

			// 电话号码
			int poiPhoneNoLen = Common.byteToInt(aData, offset);
			offset += 4;
			String poiPhoneNo = new String(aData, offset, poiPhoneNoLen,
					"UTF-8").replace('\n', ' ');

			offset += poiPhoneNoLen;

		} catch (UnsupportedEncodingException e) {
			TLog.e(TAG + ":  " + e.getMessage(), e);
		} catch (StringIndexOutOfBoundsException e) {
			TLog.e(TAG + ":  " + e.getMessage(), e);
		}
		aData = null;

	}

	public void parseVideo(byte[] aData, int offset) {
	}

	/**
	 * True only for a non-null array with non-negative offset and length where the block fits in
	 * the bytes left. Comparing length with aData.length - offset avoids overflow in offset +
	 * length. Example: length 10, offset 8 leaves 2, so length 3 fails and length 2 passes.
	 */
	private static boolean isInBounds(byte[] aData, int offset, int length) {
		return aData != null && offset >= 0 && length >= 0
				&& offset <= aData.length && length <= aData.length - offset;
	}

	private void parse_5101(byte[] aData, int offset) {
	}

	private void parse_2009(byte[] aData, int offset) {
	}
}
