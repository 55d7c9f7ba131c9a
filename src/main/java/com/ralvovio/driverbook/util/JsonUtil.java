/*
 * Turns JSON response strings into lists of HashMaps for the app's screens, with one static method
 * per response shape. Most methods read a top-level object, take the array under "rows" (or
 * "cityList"), and copy each element's known keys into a fresh map only when JSONObject.isNull
 * says the key is present and not JSON null, so absent fields become missing keys rather than null
 * values. Each method starts from an empty list and returns it untouched for null input. Most
 * parse errors are logged through TLog and end parsing early, returning the rows already added.
 * parseSwitchCity and parseSpeakJson read a single object and yield at most one map.
 */
package com.ralvovio.driverbook.util;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * json解析
 * 
 * 
 */
public class JsonUtil {

	/**
	 * 解析Json
	 * 
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> parseJson(String resoutStr) {
		JSONArray jsonArray;
		// Returned in every path, so callers get an empty list rather than null when the input is
		// null or unparseable.
		ArrayList<HashMap<String, String>> searchInfo = new ArrayList<HashMap<String, String>>();
		// 解析
		if (resoutStr != null) {
			// One try wraps both the top-level parse and the whole row loop, so a JSONException on
			// any row stops parsing and keeps only the rows before it.
			try {
				JSONTokener jsonParser = new JSONTokener(resoutStr);

				// nextValue yields whatever value the text starts with, and the cast assumes a
				// top-level object.
				JSONObject userObj = (JSONObject) jsonParser.nextValue();

				jsonArray = userObj.getJSONArray("rows");
				if (jsonArray == null) {
					return searchInfo;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj;
					try {
						jsonObj = (JSONObject) jsonArray.get(i);
					} catch (JSONException e) {
						TLog.d(e.getMessage());
						// break rather than return, so rows collected so far are still returned by
						// the final statement.
						break;
					}
					HashMap<String, String> jsonData = new HashMap<String, String>();
					// The source keys "poi" and "poitype" are stored under different names
					// ("latlng" and "poiType"), so callers must use the stored names.
					if (!jsonObj.isNull("distance"))
						jsonData.put("distance", jsonObj.getString("distance"));
					// getBytes with a charset name declares UnsupportedEncodingException, which is
					// why the outer try also catches that type.
					if (!jsonObj.isNull("businessName"))
						jsonData.put("businessName", new String(jsonObj.get(
								"businessName").toString().getBytes("utf-8")));
					if (!jsonObj.isNull("poi"))
						jsonData.put("latlng", jsonObj.getString("poi"));
					if (!jsonObj.isNull("businessAddress"))
						jsonData.put("businessAddress",
								new String(jsonObj.get("businessAddress")
										.toString().getBytes("utf-8")));
					if (!jsonObj.isNull("businessLogoPath"))
						jsonData.put("businessLogoPath", jsonObj
								.getString("businessLogoPath"));
					if (!jsonObj.isNull("businessId"))
						jsonData.put("businessId", jsonObj
								.getString("businessId"));
					if (!jsonObj.isNull("phoneNumber"))
						jsonData.put("phoneNumber", jsonObj
								.getString("phoneNumber"));
					if (!jsonObj.isNull("poiType"))
						jsonData.put("poiType", jsonObj.getString("poiType"));
					// Runs after the "poiType" check, so when a row has both spellings the
					// lowercase one wins; {"poiType":"1","poitype":"2"} stores "2".
					if (!jsonObj.isNull("poitype"))
						jsonData.put("poiType", jsonObj.getString("poitype"));

					searchInfo.add(jsonData);
				}
			} catch (JSONException e1) {
				TLog.d(e1.getMessage());
			} catch (UnsupportedEncodingException e2) {
				TLog.d(e2.getMessage());
			}
		}
		return searchInfo;
	}

	/**
	 * 解析出行者我方
	 * 
	 * @param resoutStr
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> parseMySideJson(
			String resoutStr) {
		JSONArray jsonArray;
		ArrayList<HashMap<String, String>> searchInfo = new ArrayList<HashMap<String, String>>();
		// 解析
		if (resoutStr != null) {
			// Unlike parseJson, the top-level parse has its own try and returns at once, while
			// each row gets a separate try below.
			try {
				JSONTokener jsonParser = new JSONTokener(resoutStr);

				JSONObject userObj = (JSONObject) jsonParser.nextValue();
				jsonArray = userObj.getJSONArray("rows");
				if (jsonArray == null) {
					return searchInfo;
				}
			} catch (JSONException e1) {
				TLog.e(e1.getMessage());
				return searchInfo;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj;
				try {
					jsonObj = (JSONObject) jsonArray.get(i);
				} catch (JSONException e) {
					TLog.e(e.getMessage());
					break;
				}
				HashMap<String, String> jsonData = new HashMap<String, String>();
				// Any exception while copying a row, not only JSONException, returns the list
				// without that row and without any later rows.
				try {
					if (!jsonObj.isNull("poi"))// 经纬度
						jsonData.put("poi", jsonObj.getString("poi"));
					if (!jsonObj.isNull("face"))// 头像url
						jsonData.put("face", jsonObj.getString("face"));

					if (!jsonObj.isNull("nickname"))// 名称
						jsonData.put("nickname", jsonObj.getString("nickname"));
					if (!jsonObj.isNull("content"))
						jsonData.put("content", jsonObj.getString("content"));
				} catch (JSONException e1) {
					TLog.e(e1.getMessage());
					return searchInfo;
				} catch (Exception e2) {
					TLog.e(e2.getMessage());
					return searchInfo;
				}

				searchInfo.add(jsonData);
			}
		}
		return searchInfo;
	}

	/**
	 * 解析Json(发现广场)
	 * 
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> parseSquareJson(
			String resoutStr) {
		JSONObject userObj = null;
		JSONArray jsonArray = null;
		ArrayList<HashMap<String, Object>> squareInfo = new ArrayList<HashMap<String, Object>>();
		// 解析
		if (resoutStr != null) {
			try {
				// The JSONObject constructor throws JSONException for text that is not an object,
				// so non-object input gives an empty list here.
				userObj = new JSONObject(resoutStr);
			} catch (JSONException e1) {
				TLog.d(e1.getMessage());
				return squareInfo;
			}
			// A missing or null "rows" leaves jsonArray null, which skips the loop and returns an
			// empty list.
			if (!userObj.isNull("rows")) {
				try {
					jsonArray = userObj.getJSONArray("rows");
				} catch (JSONException e1) {
					TLog.d(e1.getMessage());
					return squareInfo;
				}
			}
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// userObj is reused for each row; the top-level object is not needed after
						// "rows" has been read.
						userObj = jsonArray.getJSONObject(i);
					} catch (JSONException e) {
						TLog.d(e.getMessage());
						return squareInfo;
					}
					HashMap<String, Object> jsonData = new HashMap<String, Object>();
					try {
						if (!userObj.isNull("tid")) {
							jsonData.put("tid", userObj.getString("tid"));
						}
						if (!userObj.isNull("uid")) {
							jsonData.put("uid", userObj.getString("uid"));
						}
						if (!userObj.isNull("content")) {// 微博内容
							// The content value is stored as the Spanned result of Html.fromHtml,
							// not as a String, which is why this map holds Object values. Before
							// parsing, <E> and </E> become brackets, so "hi <E>smile</E>" turns
							// into "hi [smile]".
							jsonData.put(
									"content",
									Html.fromHtml(userObj.getString("content")
											.replace("<E>", "[").replace(
													"</E>", "]")));
						}
						if (!userObj.isNull("roottid")) {
							jsonData.put("roottid", userObj
									.getString("roottid"));
						}
						if (!userObj.isNull("replys")) {
							jsonData.put("replys", userObj.getString("replys"));
						}
						if (!userObj.isNull("forwards")) {
							jsonData.put("forwards", userObj
									.getString("forwards"));
						}

						if (!userObj.isNull("dateline")) {
							jsonData
									.put("dateline", userObj
											.getString("dateline"));
						}
						if (!userObj.isNull("type")) {
							jsonData.put("type", userObj.getString("type"));
						}
						if (!userObj.isNull("lat")) {
							jsonData.put("lat", userObj.getString("lat"));
						}
						if (!userObj.isNull("lng")) {
							jsonData.put("lng", userObj.getString("lng"));
						}
						if (!userObj.isNull("from")) {// 发源地
							jsonData.put("from", userObj.getString("from"));
						}
						if (!userObj.isNull("nickname")) {// 名字
							jsonData.put("nickname", userObj
									.getString("nickname"));
						}
						if (!userObj.isNull("face")) {// 头像
							jsonData.put("face", userObj.getString("face"));
						}
						if (!userObj.isNull("validate")) {// 验证
							jsonData.put("validate", userObj
									.getString("validate"));
						}
						HashMap<String, Object> subContentMap = new HashMap<String, Object>();
						if (!userObj.isNull("subContent")) {// 子类
							String flag = userObj.getString("subContent");
							// The server can send the literal false instead of an object. Any
							// other non-object string makes getJSONObject throw, which ends
							// parsing with the rows before this one.
							if (flag != null && !flag.trim().equals("false")) {
								JSONObject jb = userObj
										.getJSONObject("subContent");
								if (!jb.isNull("tid"))
									subContentMap.put("tid", jb
											.getString("tid"));
								if (!jb.isNull("validate"))
									subContentMap.put("validate", jb
											.getString("validate"));
								if (!jb.isNull("content")) {
									String content = jb.getString("content")
											.replace("<E>", "[").replace("</E>",
													"]");
									// A nickname is prefixed with a full-width colon, so nickname
									// "Al" and content "ok" give "Al：ok" before HTML parsing.
									if (!jb.isNull("nickname"))
										content = jb.getString("nickname")
												+ "："
												+ content;
									subContentMap.put("content", Html
											.fromHtml(content));
								}
								if (!jb.isNull("replys"))
									subContentMap
											.put("replys", jb
													.getString("replys"));
								if (!jb.isNull("forwards"))
									subContentMap.put("forwards", jb
											.getString("forwards"));
								if (!jb.isNull("imageid"))
									subContentMap.put("imageid", jb
											.getString("imageid"));
								if (!jb.isNull("photo"))
									subContentMap.put("photo", jb
											.getString("photo"));
								if (!jb.isNull("lat"))
									subContentMap.put("lat", jb
											.getString("lat"));
								if (!jb.isNull("lng"))
									subContentMap.put("lng", jb
											.getString("lng"));

								// Put only inside this branch, so rows whose subContent is
								// missing, null or "false" have no "subContent" key at all.
								jsonData.put("subContent", subContentMap);
							}
						}
						if (!userObj.isNull("photo")) {// 图片
							jsonData.put("photo", userObj.getString("photo"));
						}
						if (!userObj.isNull("replyContent")) {// 回复内容
							// get keeps the raw value, which can be a String, JSONObject or
							// JSONArray depending on the response, so callers must check its type.
							jsonData.put("replyContent", userObj.get("replyContent"));
						}
						squareInfo.add(jsonData);
					} catch (JSONException e1) {
						TLog.d(e1.getMessage());
						return squareInfo;
					}
				}
			}
		}
		return squareInfo;
	}

	/**
	 * 解析出行者带分页时别人看地图
	 * 
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> parseTakeNickListItems(
			String resoutStr) {

		ArrayList<HashMap<String, String>> searchInfo = new ArrayList<HashMap<String, String>>();
		// 解析
		if (resoutStr != null) {
			JSONArray jsonArray;
			try {
				JSONTokener jsonParser = new JSONTokener(resoutStr);

				// Same parse shape as parseMySideJson; only the three user identity keys are
				// copied from each row.
				JSONObject userObj = (JSONObject) jsonParser.nextValue();
				jsonArray = userObj.getJSONArray("rows");
				if (jsonArray == null) {
					return searchInfo;
				}
			} catch (JSONException e1) {
				TLog.e(e1.getMessage());
				return searchInfo;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj;
				try {
					jsonObj = (JSONObject) jsonArray.get(i);
				} catch (JSONException e) {
					TLog.e(e.getMessage());
					break;
				}
				HashMap<String, String> jsonData = new HashMap<String, String>();
				try {
					if (!jsonObj.isNull("uid"))// uid
						jsonData.put("uid", jsonObj.getString("uid"));
					if (!jsonObj.isNull("username"))// name
						jsonData.put("username", jsonObj.getString("username"));
					if (!jsonObj.isNull("nickname")) {// nickname
						jsonData.put("nickname", jsonObj.getString("nickname"));
					}
				} catch (JSONException e1) {
					TLog.e(e1.getMessage());
					return searchInfo;
				} catch (Exception e2) {
					TLog.e(e2.getMessage());
					return searchInfo;
				}

				searchInfo.add(jsonData);
			}
		}
		return searchInfo;
	}

	/**
	 * 获取城市列表
	 * 
	 * @param resoutStr
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> parseCityList(
			String resoutStr) {

		ArrayList<HashMap<String, String>> searchInfo = new ArrayList<HashMap<String, String>>();
		// 解析
		if (resoutStr != null) {
			JSONArray jsonArray;
			try {
				JSONTokener jsonParser = new JSONTokener(resoutStr);

				JSONObject userObj = (JSONObject) jsonParser.nextValue();

				// City lists come under "cityList" instead of "rows".
				jsonArray = userObj.getJSONArray("cityList");
				if (jsonArray == null) {
					return searchInfo;
				}
			} catch (JSONException e1) {
				TLog.e(e1.getMessage());
				return searchInfo;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj;
				try {
					jsonObj = (JSONObject) jsonArray.get(i);
				} catch (JSONException e) {
					TLog.e(e.getMessage());
					break;
				}
				HashMap<String, String> jsonData = new HashMap<String, String>();
				// Both values come from getString, so numeric ids end up as their string form; for
				// example cityId 10 is stored as "10".
				try {
					if (!jsonObj.isNull("cityId"))//cityId
						jsonData.put("cityId", jsonObj.getString("cityId"));
					if (!jsonObj.isNull("cityName"))//cityName
						jsonData.put("cityName", jsonObj.getString("cityName"));
				} catch (JSONException e1) {
					TLog.e(e1.getMessage());
					return searchInfo;
				} catch (Exception e2) {
					TLog.e(e2.getMessage());
					return searchInfo;
				}

				searchInfo.add(jsonData);
			}
		}
		return searchInfo;
	}

	/**
	 * 切换到其他城市
	 * 
	 * @param resoutStr
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> parseSwitchCity(
			String resoutStr) {
		JSONObject userObj = null;
		ArrayList<HashMap<String, String>> squareInfo = new ArrayList<HashMap<String, String>>();
		// 解析
		if (resoutStr != null) {
			try {
				userObj = new JSONObject(resoutStr);
			} catch (JSONException e1) {
				TLog.d(e1.getMessage());
				return squareInfo;
			}
			
			try {
				// flag stays null when "success" is missing or JSON null, and that case is handled
				// like "false".
				String flag = null;
				if (!userObj.isNull("success")) {
					flag = userObj.getString("success");
				}
				// Whitespace is trimmed before the comparison, so " false " also yields an empty
				// list. Any other value, such as "true" or "1", produces exactly one map.
				if (flag != null && !"false".equals(flag.trim())) {
					HashMap<String, String> jsonData = new HashMap<String, String>();
					if (!userObj.isNull("development")) {
						jsonData
								.put("development", userObj
										.getString("development"));
					}
					if (!userObj.isNull("telephone")) {
						jsonData.put("telephone", userObj
								.getString("telephone"));
					}
					if (!userObj.isNull("userCard")) {
						jsonData.put("userCard", userObj.getString("userCard"));
					}
					if (!userObj.isNull("point")) {
						jsonData.put("point", userObj.getString("point"));
					}
					if (!userObj.isNull("version")) {
						jsonData.put("version", userObj.getString("version"));
					}
					if (!userObj.isNull("copyright")) {
						jsonData.put("copyright", userObj
								.getString("copyright"));
					}
					squareInfo.add(jsonData);
				}
			} catch (JSONException e1) {
				TLog.d(e1.getMessage());
				return squareInfo;
			}
		}
		return squareInfo;
	}

	/**
	 * 解析Json(话题广场)
	 * 
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> parseTopicJson(
			String resoutStr) {
		JSONObject userObj = null;
		JSONArray jsonArray = null;
		ArrayList<HashMap<String, Object>> topicInfo = new ArrayList<HashMap<String, Object>>();
		// 解析
		if (resoutStr != null) {
			try {
				userObj = new JSONObject(resoutStr);
			} catch (JSONException e1) {
				TLog.d(e1.getMessage());
				return topicInfo;
			}
			// Same structure as parseSquareJson, reduced to the id, name and status of each row.
			if (!userObj.isNull("rows")) {
				try {
					jsonArray = userObj.getJSONArray("rows");
				} catch (JSONException e1) {
					TLog.d(e1.getMessage());
					return topicInfo;
				}
			}
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						userObj = jsonArray.getJSONObject(i);
					} catch (JSONException e) {
						TLog.d(e.getMessage());
						return topicInfo;
					}
					HashMap<String, Object> jsonData = new HashMap<String, Object>();
					try {
						if (!userObj.isNull("id")) {// id
							jsonData.put("id", userObj.getString("id"));
						}
						if (!userObj.isNull("name")) {// 名字
							jsonData.put("name", userObj.getString("name"));
						}
						if (!userObj.isNull("status")) {// 状态
							jsonData.put("status", userObj.getString("status"));
						}
						topicInfo.add(jsonData);
					} catch (JSONException e1) {
						TLog.d(e1.getMessage());
						return topicInfo;
					}
				}
			}
		}
		return topicInfo;
	}

	/**
	 * 解析Json(@)
	 * 
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> parseAtJson(
			String resoutStr) {
		JSONObject userObj = null;
		JSONArray jsonArray = null;
		ArrayList<HashMap<String, Object>> atInfo = new ArrayList<HashMap<String, Object>>();
		// 解析
		if (resoutStr != null) {
			try {
				userObj = new JSONObject(resoutStr);
			} catch (JSONException e1) {
				TLog.d(e1.getMessage());
				return atInfo;
			}
			if (!userObj.isNull("rows")) {
				try {
					jsonArray = userObj.getJSONArray("rows");
				} catch (JSONException e1) {
					// Unlike the other list parsers, a bad "rows" value is only logged. jsonArray
					// stays null, so the method still returns an empty list.
					TLog.d(e1.getMessage());
				}
			}
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// A row that is not an object ends parsing and returns the rows already
						// collected.
						userObj = jsonArray.getJSONObject(i);
					} catch (JSONException e) {
						TLog.d(e.getMessage());
						return atInfo;
					}
					HashMap<String, Object> jsonData = new HashMap<String, Object>();
					try {
						if (!userObj.isNull("uid")) {
							jsonData.put("uid", userObj.getString("uid"));
						}
						if (!userObj.isNull("username")) {
							jsonData.put("username", userObj
									.getString("username"));
						}
						if (!userObj.isNull("nickname")) {// 名字
							jsonData.put("nickname", userObj
									.getString("nickname"));
						}
						if (!userObj.isNull("face")) {// 头像
							jsonData.put("face", userObj.getString("face"));
						}
						if (!userObj.isNull("gender")) {
							jsonData.put("gender", userObj.getString("gender"));
						}
						if (!userObj.isNull("province")) {
							jsonData.put("province", userObj
									.getString("province"));
						}
						if (!userObj.isNull("validate")) {// 验证
							jsonData.put("validate", userObj
									.getString("validate"));
						}
						if (!userObj.isNull("city")) {
							jsonData.put("city", userObj.getString("city"));
						}
						// The key includes a trailing space, both when read and when stored, so
						// lookups must include it too.
						if (!userObj.isNull("topicCount ")) {
							jsonData.put("topicCount ", userObj
									.getString("topicCount "));
						}
						if (!userObj.isNull("follow_count")) {
							jsonData.put("follow_count", userObj
									.getString("follow_count"));
						}
						if (!userObj.isNull("fans_count")) {
							jsonData.put("fans_count", userObj
									.getString("fans_count"));
						}
						if (!userObj.isNull("buddy")) {
							jsonData.put("buddy", userObj.getString("buddy"));
						}
						atInfo.add(jsonData);
					} catch (JSONException e1) {
						TLog.d(e1.getMessage());
					}
				}
			}
		}
		return atInfo;
	}

	/**
	 * 解析Json(大声说话地图)
	 * 
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> parseSpeakJson(
			String resoutStr) {
		JSONObject userObj = null;
		ArrayList<HashMap<String, Object>> speakInfo = new ArrayList<HashMap<String, Object>>();
		// 解析
		if (resoutStr != null) {
			try {
				userObj = new JSONObject(resoutStr);
			} catch (JSONException e1) {
				TLog.d(e1.getMessage());
				return speakInfo;
			}

			// Added even when neither key is present, so any parseable input gives a list of
			// exactly one map, possibly empty.
			HashMap<String, Object> jsonData = new HashMap<String, Object>();
			if (!userObj.isNull("code")) {
				try {
					jsonData.put("code", userObj.getString("code"));
				} catch (JSONException e) {
					// Errors here are printed with printStackTrace instead of TLog, and parsing
					// goes on to the "msg" key.
					e.printStackTrace();
				}
			}
			if (!userObj.isNull("msg")) {
				try {
					jsonData.put("msg", userObj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			speakInfo.add(jsonData);
		}
		return speakInfo;
	}
}
