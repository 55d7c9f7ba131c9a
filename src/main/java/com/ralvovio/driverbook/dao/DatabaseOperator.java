/*
 * Stores and fetches single rows of an SQLite database through DatabaseHelper, keyed mostly by an
 * "id" column. Writers follow one pattern: check whether a row with the id exists, then either
 * update that row by id or insert a new one, and close the database afterwards. Readers query at
 * most one row and fall back to a fixed value when nothing matches, such as null, "", 0, -1 or a
 * five-byte array. Several methods append the application's cityId to the id, so a value written
 * with the appended id must be read by a method that appends it too. Database access creates a new
 * DatabaseHelper per call rather than keeping one open.
 */
package com.ralvovio.driverbook.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvovio.driverbook.custom.CommonString;

public class DatabaseOperator {
	/**
	 * Most methods overwrite this with a new helper; when a method calls another that also assigns
	 * it (insert calling isExist, for instance), the caller's later lines use the helper the
	 * callee created.
	 */
	private static DatabaseHelper mOpenHelper = null;

	// x 按id保存数据，已存在则更新，否则插入
	private static void save(Context context, String tableName,
			String str_id, ContentValues values) {
		// This local helper shadows the static field, so the nested update call, which reassigns
		// that field, does not change which helper this method inserts and closes through.
		DatabaseHelper mOpenHelper = new DatabaseHelper(context);
		boolean flag = DatabaseOperator.exists(context, tableName, str_id);
		if (flag) {
			DatabaseOperator.update(context, tableName, values, str_id);
		} else {
			// "id" is passed as the null-column argument of insert; every caller puts an id into
			// values.
			mOpenHelper.getReadableDatabase().insert(tableName, "id", values);
		}

		mOpenHelper.getReadableDatabase().close();
	}

	// x 根据id查询数据库里是否存在数据
	public static boolean exists(Context context, String tableName,
			String id) {
		DatabaseHelper mOpenHelper = new DatabaseHelper(context);
		boolean isChange = false;
		String table = tableName;
		String[] columns = null;
		// Only whether a row exists matters; the id is bound as a parameter rather than
		// concatenated into the SQL.
		String selection = "id=?";
		String[] selectionArgs = { id };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		// moveToFirst returns true exactly when at least one row matched, and that becomes the
		// result.
		boolean b = c.moveToFirst();
		if (b) {
			isChange = true;
		}
		c.close();
		mOpenHelper.getWritableDatabase().close();

		return isChange;
	}

	public static String getValueFromId(Context context, String tableName,
			String str_id, String field) {
		String value = null;
		DatabaseHelper mOpenHelper = new DatabaseHelper(context);
		String table = tableName;
		String[] columns = { field };
		String selection = "id=?";
		String[] selectionArgs = { str_id };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// With limit "1" the loop below runs at most once, and value stays null when no row
		// matches, which readLayerConfig relies on to choose its default.
		String limit = "1";
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			// The column is looked up by name; being the only requested column it resolves to
			// index 0.
			value = c.getString(c.getColumnIndex(field));
			c.moveToNext();
		}
		c.close();
		mOpenHelper.getReadableDatabase().close();
		return value;
	}

	// x 保存状态代码和版本号
	public static void savaStatusVersion(Context context, CommonString appctx,
			boolean isHighway) {

		ContentValues values = new ContentValues();
		// The key is the visitor city, prefixed with "highway" for the highway variant:
		// visitorCity 21 gives "highway21" or "21", so both variants live in separate rows.
		String s = isHighway ? "highway" + appctx.visitorCity : "" + appctx.visitorCity;
		values.put("id", s);
		// status is stored in its string form, and readStatusVersion hands back that string
		// unchanged.
		values.put("version", appctx.status + "");
		save(context, "status_version", s, values);
	}

	// x 根据key查询相应的状态代码
	public static String readStatusVersion(Context context, CommonString appctx,
			boolean isHighway) {
		// Must build the same key as savaStatusVersion, otherwise the lookup misses and null is
		// returned.
		String id = isHighway ? 
				"highway" + appctx.visitorCity : appctx.visitorCity + "";
		return DatabaseOperator.getValueFromId(context, "status_version", id, "version");
	}

	// x 保存图层设置
	public static void savaLayerConfig(Context context, String id,
			boolean checked) {
		// Booleans are stored as the strings "1" and "0" in the value column shared with the
		// string overloads.
		String s = checked ? "1" : "0";
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("value", s);
		save(context, "layer_config", id, values);
	}

	// x 根据key获取图层设置
	public static boolean readLayerConfig(Context context, String id,
			boolean defaultValue) {
		String value = getValueFromId(context, "layer_config", id, "value");
		// Any stored value other than "1", including one written by the string overload, reads as
		// false; only a missing row yields defaultValue.
		return value != null ? "1".equals(value) : defaultValue;
	}

	/**
	 * Writes into the same layer_config rows as the boolean overload, so a key holds whichever
	 * kind was saved last.
	 */
	public static void savaLayerConfig(Context context, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("id", key);
		values.put("value", value);
		save(context, "layer_config", key, values);
	}

	public static String readLayerConfig(Context context, String key,
			String defaultValue) {
		String value = getValueFromId(context, "layer_config", key, "value");
		return value != null ? value : defaultValue;
	}

	public static void insert(Context context, String tableName,
			String str_id, String str_content) {
		mOpenHelper = new DatabaseHelper(context);
		ContentValues values = new ContentValues();
		// The stored id is str_id followed by the application's cityId, e.g. "menu" with cityId
		// "3" becomes "menu3"; the application context must be a CommonString or the cast throws.
		values.put("id", str_id + ((CommonString) context.getApplicationContext()).cityId);
		values.put("attr", str_content);
		// The four-argument isExist appends the same cityId, so the check and the update target
		// the same row.
		boolean flag = isExist(context, tableName, str_id, "");
		if (flag) {
			// x 已存在则更新
			update(context, tableName, values, str_id + ((CommonString) context.getApplicationContext()).cityId);
		} else {
			// 不存在执行插入操作
			mOpenHelper.getReadableDatabase().insert(tableName, "id", values);
		}

		mOpenHelper.getReadableDatabase().close();
	}

	// x 插入参数库，已存在则更新
	public static void saveParam(Context context, String tableName,
			String id, byte[] file, String filename, String category,
			int cityID, int paramLibVer) {
		mOpenHelper = new DatabaseHelper(context);
		boolean isFlag = isExist1(context, "id", id);
		ContentValues values = new ContentValues();
		values.put("id", id);
		// The bytes are stored as a blob, which the readParamConfig overloads return through
		// getBlob.
		values.put("file", file);
		values.put("category", category);
		values.put("cityID", cityID);
		values.put("paramLibVer", paramLibVer);
		values.put("filename", filename);
		if (isFlag) {
			// x 已存在则更新
			update(context, tableName, values, id);
		} else {
			// 不存在执行插入操作
			mOpenHelper.getReadableDatabase().insert(tableName, "id", values);

		}

		mOpenHelper.getReadableDatabase().close();
	}

	public static byte[] readParamConfig(Context context, String tableName, 
			String id1, String id_code, int len) {
		// A matching row replaces this zeroed array of len bytes with the stored blob; it is
		// returned unchanged only when the pre-check passes but the query finds no row.
		byte[] file = new byte[len];
		mOpenHelper = new DatabaseHelper(context);
		String table = tableName;
		String[] columns = { "file" };
		// id1 is a column name concatenated into the SQL, while only id_code is bound as a
		// parameter.
		String selection = id1 + "=?";
		String[] selectionArgs = { id_code };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = "1";
		boolean isjudge = isExist1(context, id1, id_code);
		if (isjudge) {
			Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);
			if (c.moveToFirst()) {
				file = c.getBlob(0);
			}
			c.close();
		} else {
			// A failed pre-check returns five zero bytes rather than null, so callers cannot use
			// null to detect absence here.
			file = new byte[5];
		}

		mOpenHelper.getReadableDatabase().close();

		return file;
	}

	public static byte[] readParamConfig(Context context, String tableID, String id1, String id_code, String id2, String id_codeType){
		byte[] file = null;
		mOpenHelper = new DatabaseHelper(context);
		String table = tableID;
		String[] columns = { "file" };
		// Both column names are concatenated and both values bound, e.g. id1 "cityID" and id2
		// "category" give "cityID=? and category=?".
		String selection = id1 + "=?" + " and " + id2 + "=?";
		String[] selectionArgs = { id_code, id_codeType} ;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = "1";
		// The pre-check matches on id1 alone; if it passes but no row also matches id2, file stays
		// null, while a failed pre-check returns five zero bytes.
		boolean isjudge = isExist1(context, id1, id_code);
		if (isjudge) {
			Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);
			if (c.moveToFirst()) {
				file = c.getBlob(0);
			}
			c.close();
		} else {
			file = new byte[5];
		}

		mOpenHelper.getReadableDatabase().close();

		return file;
	}

	// x 判断该id所对应的一行数据是否存在 返回true或者false
	public static boolean isExist1(Context context, String id1,
			String id_code) {
		mOpenHelper = new DatabaseHelper(context);
		boolean isChange = false;
		// This overload always queries the param table; the four-argument isExist1 takes the table
		// as a parameter.
		String table = "param";
		String[] columns = null;
		String selection = id1 + "=?";
		String[] selectionArgs = { id_code };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = c.moveToFirst();
		if (b) {
			isChange = true;
		}
		c.close();
		mOpenHelper.getWritableDatabase().close();

		return isChange;
	}

	public static String select(Context context, String tableName,
			String str_id) {
		// Defaults to "" when no row has this id; the id is matched as given, so rows written by
		// the four-argument insert need cityId already appended.
		String str_attr = "";
		mOpenHelper = new DatabaseHelper(context);
		String table = tableName;
		String[] columns = { "attr" };
		String selection = "id=?";
		String[] selectionArgs = { str_id };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = "1";
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			// Column 0 is attr, the only requested column.
			str_attr = c.getString(0);
			c.moveToNext();
		}
		c.close();
		mOpenHelper.getReadableDatabase().close();
		return str_attr;
	}

	public static void update(Context context, String tableName,
			ContentValues values, String id) {
		mOpenHelper = new DatabaseHelper(context);
		String table = tableName;
		// Every row whose id equals the argument gets the columns in values overwritten, including
		// id itself when values sets it.
		String whereClause = "id=?";
		String[] whereArgs = { id };
		mOpenHelper.getWritableDatabase().update(table, values, whereClause,
				whereArgs);
		mOpenHelper.getWritableDatabase().close();
	}

	public static int getAdvFlag(Context context, String tableName, String id) {
		// -1 is returned when no row matches the id with cityId appended.
		int flag = -1;
		mOpenHelper = new DatabaseHelper(context);
		String table = tableName;
		String[] columns = { "flag" };
		String selection = "id=?";
		String[] selectionArgs = { id + ((CommonString) context.getApplicationContext()).cityId };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = "1";
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = c.moveToFirst();
		if (b) {
			flag = c.getInt(0);
		}
		if (c != null) {
			c.close();
		}
		if (mOpenHelper != null) {
			mOpenHelper.getWritableDatabase().close();
		}
		return flag;
	}

	public static byte[] read(Context context, String tableName, String id) {
		byte[] file = null;
		mOpenHelper = new DatabaseHelper(context);
		String table = tableName;
		String[] columns = { "file" };
		String selection = "id=?";
		// The same cityId-suffixed id is used by the four-argument isExist below, so the pre-check
		// and the query look for the same row.
		String[] selectionArgs = { id + ((CommonString) context.getApplicationContext()).cityId };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = "1";
		if (isExist(context, tableName, id, "")) {
			Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);
			if (c.moveToFirst()) {
				file = c.getBlob(0);
			}
			c.close();
		} else {
			// A missing row yields five zero bytes, not null.
			file = new byte[5];
		}

		mOpenHelper.getReadableDatabase().close();

		return file;
	}

	public static boolean isExist(Context context, String tableName,
			String id, String string) {
		mOpenHelper = new DatabaseHelper(context);
		boolean isChange = false;
		String table = tableName;
		String[] columns = null;
		String selection = "id=?";
		// Appends cityId before matching, unlike the three-argument overload, which matches id as
		// given.
		String[] selectionArgs = { id + ((CommonString) context.getApplicationContext()).cityId };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = c.moveToFirst();
		if (b) {
			isChange = true;
		}
		c.close();
		mOpenHelper.getWritableDatabase().close();

		return isChange;
	}

	/*
	 * 按原样的id保存数据（不追加城市id），已存在则更新
	 */
	public static void insert(Context context, String tableName,
			String str_id, String str_content, String lag) {
		mOpenHelper = new DatabaseHelper(context);
		ContentValues values = new ContentValues();
		// The id is stored verbatim, and the three-argument isExist checks it verbatim too, so no
		// cityId suffix is involved.
		values.put("id", str_id);
		values.put("attr", str_content);
		boolean flag = isExist(context, tableName, str_id);
		if (flag) {
			// x 已存在则更新
			DatabaseOperator.update(context, tableName, values, str_id);
		} else {
			// 不存在执行插入操作
			mOpenHelper.getReadableDatabase().insert(tableName, "id", values);
		}

		mOpenHelper.getReadableDatabase().close();
	}

	public static boolean isExist(Context context, String tableName, String id) {
		mOpenHelper = new DatabaseHelper(context);
		boolean isChange = false;
		String table = tableName;
		String[] columns = null;
		String selection = "id=?";
		String[] selectionArgs = { id };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = c.moveToFirst();
		if (b) {
			isChange = true;
		}
		c.close();
		mOpenHelper.getWritableDatabase().close();

		return isChange;
	}

	// x 保存电子地图数据 id和版本号
	public static void saveGeo(Context context, String tableName, String id,
			String versionId, byte[] bs, String flag) {
		mOpenHelper = new DatabaseHelper(context);
		// Checks the given table's id column, which is the column the update below matches on.
		boolean isFlag = isExist1(context, tableName, "id", id);
		ContentValues values = new ContentValues(); 
		values.put("id", id);
		values.put("versionId", versionId);
		values.put("file", bs);
		// flag is kept in its own column so getGeoVersion and getGeoData can filter on it.
		values.put("flag", flag);
		if (isFlag) {
			// x 已存在则更新
			DatabaseOperator.update(context, tableName, values, id);
		} else {
			// 不存在执行插入操作
			mOpenHelper.getReadableDatabase().insert(tableName, "id", values);
		}

		mOpenHelper.getReadableDatabase().close();
	}

	// x 判断该id所对应的一行数据是否存在 返回true或者false
	public static boolean isExist1(Context context, String tablename,
			String id1, String id_code) {
		mOpenHelper = new DatabaseHelper(context);
		boolean isChange = false;
		String table = tablename;
		String[] columns = null;
		String selection = id1 + "=?";
		String[] selectionArgs = { id_code };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = c.moveToFirst();
		if (b) {
			isChange = true;
		}
		c.close();
		mOpenHelper.getWritableDatabase().close();

		return isChange;
	}

	public static byte[] getGeoData(Context context, String tableID,
			String id1, String id_code, String id2, String id_codeType) {
		byte[] file = null;
		mOpenHelper = new DatabaseHelper(context);
		String table = tableID;
		String[] columns = { "file" };
		String selection = id1 + "=?" + " and " + id2 + "=?";
		String[] selectionArgs = { id_code, id_codeType };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = "1";
		// As in readParamConfig, the pre-check uses id1 alone; a row matching id1 but not id2
		// leaves file null.
		boolean isjudge = isExist1(context, tableID, id1, id_code);
		if (isjudge) {
			Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
					selection, selectionArgs, groupBy, having, orderBy, limit);
			if (c.moveToFirst()) {
				file = c.getBlob(0);
			}

			c.close();
		} else {
			file = new byte[5];
		}
		mOpenHelper.getReadableDatabase().close();
		return file;
	}

	public static String getGeoVersion(Context context, String tablename,
			String id, String flag) {
		String result = "";
		mOpenHelper = new DatabaseHelper(context);
		String table = tablename;
		String[] columns = { "versionId" };
		// Both id and flag must match; with no match the result stays "", and with several the
		// first returned row is used.
		String selection = "id=? AND flag =?";
		String[] selectionArgs = { id, flag };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		Cursor cur = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = cur.moveToFirst();
		if (b) {
			result = cur.getString(0);
		}
		if (cur != null) {
			cur.close();
		}
		if (mOpenHelper != null) {
			mOpenHelper.getReadableDatabase().close();
		}
		return result;
	}

	/**
	 * x 判断数据库表中是否存在该id的数据
	 */
	public static boolean isGeoDataExist(Context context, String tablename,
			String id, String flag) {
		mOpenHelper = new DatabaseHelper(context);
		boolean isChange = false;
		String table = tablename;
		String[] columns = null;
		// Matches on id alone, so true means some row has this id whatever its flag column holds.
		String selection = "id=?";
		String[] selectionArgs = { id };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = c.moveToFirst();
		if (b) {
			isChange = true;
		}
		c.close();
		mOpenHelper.getWritableDatabase().close();

		return isChange;
	}

	public static String getAdv(Context context, int advDistrictID,
			int advCityID, int advRegionID) {
		String adv = "";
		// All three lookups run before the zero checks, so a zero id still costs a query.
		String stradv1 = getAdver(context, String.valueOf(advDistrictID));
		String stradv2 = getAdver(context, String.valueOf(advCityID));
		String stradv3 = getAdver(context, String.valueOf(advRegionID));
		// Found parts are joined with "$": district 12 and region 40 found, city 0, cityId "5"
		// give "125|2$405|3"; if the district part is skipped, the result starts with "$", e.g.
		// "$85|2".
		if (advDistrictID != 0 && !"".equals(stradv1))
			adv += stradv1;
		if (advCityID != 0 && !"".equals(stradv2))
			adv += "$" + stradv2;
		if (advRegionID != 0 && !"".equals(stradv3))
			adv += "$" + stradv3;

		return adv;
	}

	public static String getAdver(Context context, String id) {
		String adver = "";
		mOpenHelper = new DatabaseHelper(context);
		String table = "adver";
		// Yields the stored id, which carries the cityId suffix, then "|" and versionId, e.g. id
		// "12" with cityId "5" gives "125|" plus the version; "" when absent.
		String[] columns = { "id", "versionId" };
		String selection = "id=?";
		String[] selectionArgs = { id + ((CommonString) context.getApplicationContext()).cityId };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = c.moveToFirst();
		if (b) {
			adver += c.getString(0) + "|" + c.getString(1);
		}
		if (mOpenHelper != null) {
			mOpenHelper.close();
		}
		if (c != null) {
			c.close();
		}

		return adver;
	}

	/**
	 * JS更新 保存js版本信息
	 */
	public static void storeJSVersion(Context context, String tableName,
			String jsVersion, int version) {
		DatabaseHelper mOpenHelperPersonal = new DatabaseHelper(context);
		// exists matches jsVersion verbatim, just as the update below does.
		boolean isFlag = DatabaseOperator.exists(context, tableName, jsVersion);
		ContentValues values = new ContentValues();
		values.put("id", jsVersion);
		// version is stored as an int and read back by readJSversion with getInt.
		values.put("version", version);
		if (isFlag) {
			// x 已存在则更新
			DatabaseOperator.update(context, tableName, values, jsVersion);
		} else {
			// 不存在执行插入操作
			mOpenHelperPersonal.getReadableDatabase().insert(tableName, "id",
					values);
		}
		mOpenHelperPersonal.getReadableDatabase().close();
	}

	/**
	 * JS更新 读取js版本信息
	 */
	public static int readJSversion(Context context, String tableName,
			String js) {
		// 0 is returned when no row has this id.
		int version = 0;
		DatabaseHelper mOpenHelperPersonal = new DatabaseHelper(context);
		String table = tableName;
		String[] columns = { "version" };
		String selection = "id=?";
		String[] selectionArgs = { js };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = "1";
		Cursor c = mOpenHelperPersonal.getReadableDatabase().query(table,
				columns, selection, selectionArgs, groupBy, having, orderBy,
				limit);
		boolean b = c.moveToFirst();
		if (b) {
			version = c.getInt(0);
		}
		c.close();
		mOpenHelperPersonal.getReadableDatabase().close();

		return version;
	}

	/**
	 * 个人中心 存储用户登录信息
	 */
	public static void storeLoginAndPassword(Context context,
			String tablename, String id, String status, String phone,
			String username, String loginpwd, String cityId, String visitorId) {
		mOpenHelper = new DatabaseHelper(context);
		// On update every listed column is overwritten, so a null argument replaces the stored
		// value with NULL.
		boolean isFlag = DatabaseOperator.exists(context, tablename, id);
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("status", status);
		values.put("phone", phone);
		values.put("username", username);
		values.put("loginpwd", loginpwd);
		values.put("cityId", cityId);
		values.put("visitorId", visitorId);
		if (isFlag) {
			// x 已存在则更新
			DatabaseOperator.update(context, tablename, values, id);
		} else {
			mOpenHelper.getReadableDatabase().insert(tablename, "id", values);
		}
		mOpenHelper.getReadableDatabase().close();
	}

	/**
	 * 读取用户登录信息
	 */
	public static void readPreferenceLogin(Context context, String tableName,
			String userid) {
		mOpenHelper = new DatabaseHelper(context);
		String table = tableName;
		// The indexes 0 to 5 read below follow this column order.
		String[] columns = { "status", "phone", "username", "loginpwd",
				"cityId", "visitorId" };
		String selection = "id=?";
		String[] selectionArgs = { userid };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = "1";
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = c.moveToFirst();
		if (b) {
			// The application's fields are only overwritten when a row exists; otherwise they keep
			// their earlier values.
			CommonString webcs = (CommonString) context.getApplicationContext();
			webcs.userStatus = c.getString(0);
			webcs.phone = c.getString(1);
			webcs.username = c.getString(2);
			webcs.loginpwd = c.getString(3);
			webcs.cityId = c.getString(4);
			// Index 5 is the visitorId column, read as an int into visitorCity.
			webcs.visitorCity = c.getInt(5);
		}
		c.close();
		mOpenHelper.getReadableDatabase().close();
	}

	/**
	 * 验证码 存储sectionid和userid
	 */
	public static void storeSectionidAndUserid(Context context,
			String tablename, String id, String sectionids) {
		mOpenHelper = new DatabaseHelper(context);
		// Upsert keyed by id; exists matches the id verbatim, as the update does.
		boolean isFlag = DatabaseOperator.exists(context, tablename, id);
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("sectionids", sectionids);
		if (isFlag) {
			// x 已存在则更新
			DatabaseOperator.update(context, tablename, values, id);
		} else {
			mOpenHelper.getReadableDatabase().insert(tablename, "id", values);
		}
		mOpenHelper.getReadableDatabase().close();
	}

	/**
	 * 验证码 读取sectionid和userid
	 */
	public static String readSectionidByUserid(Context context,
			String tableName, String userid) {
		// Returns "" when no row matches userid.
		String section = "";
		mOpenHelper = new DatabaseHelper(context);
		String table = tableName;
		String[] columns = { "sectionids" };
		String selection = "id=?";
		String[] selectionArgs = { userid };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = "1";
		Cursor c = mOpenHelper.getReadableDatabase().query(table, columns,
				selection, selectionArgs, groupBy, having, orderBy, limit);
		boolean b = c.moveToFirst();
		if (b) {
			section = c.getString(0);
		}
		c.close();
		mOpenHelper.getReadableDatabase().close();

		return section;
	}
}
