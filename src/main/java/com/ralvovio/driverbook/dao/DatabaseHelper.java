/*
 * Opens the app's SQLite database through SQLiteOpenHelper. The framework calls onCreate the first
 * time the file is opened and onUpgrade when the stored version is below DATABASE_VERSION.
 * onCreate builds twelve tables. onUpgrade drops and recreates five of them, then creates the
 * other six that are missing, leaving infor untouched. The nested classes give callers the table,
 * key and column names for status_version and layer_config. Those names must match the schemas
 * written here.
 */
package com.ralvovio.driverbook.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvovio.driverbook.util.TLog;

/**
 * 存储数据库
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * deleteDatabase also uses this file name. Renaming it makes the app open a new empty database
	 * and leaves the old file unused.
	 */
	private static final String DATABASE_NAME = "com.DriverBook";
	/**
	 * Raising this value makes existing installs run onUpgrade the next time they open the
	 * database. Setting it below the stored version makes the default onDowngrade throw, so the
	 * database fails to open.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String NOTES_TABLE_INFO = "infor";
	private static final String NOTES_TABLE_ADV = "adver";
	private static final String GIFT_TABLE_INFO = "gift";
	private static final String PARAM_TABLE_INFO = "param";
	private static final String GEO_TABLE_INFO = "geo";
	private static final String USERINFO = "userinfo";
	private static final String CONFIG = "config";
	private static final String JSCONFIG = "jsconfig";
	private static final String SECTION = "section";
	
	/**
	 * status_version表用来存放段路的状态数据版本号。
	 *
	 */
	public static class StatusVersion {
		public static final String TABLE_NAME = "status_version";
		public static final String PREFIX_HIGHWAY = "highway";
		/**
		 * Matches the version column that both onCreate and onUpgrade create for status_version.
		 */
		public static final String FIELD_VERSION = "version";
	}
	
	/**
	 * layer_config表的键和取值
	 *
	 */
	public static class LayerConfig {
		public static final String TABLE_NAME = "layer_config";
		public static final String KEY_RECENTLY_SEARCH_CONDITION = "recently_search_condition";
		public static final String KEY_IS_FIRST_LOAD = "is_first_load";
		public static final String KEY_IS_FIRST_RUN_APP = "is_first_run_app";
		/**
		 * Matches the value column of layer_config. Because that column is text, the checked and
		 * unchecked flags are stored as the strings "1" and "0", not as integers.
		 */
		public static final String FIELD_VALUE = "value";
		public static final String VALUE_CHECKED = "1";
		public static final String VALUE_UNCHECKED = "0";
	}

	/**
	 * This constructor is package-private, so only classes in the dao package can create the
	 * helper.
	 */
	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建数据库表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Most of these tables use a text id as the primary key, so a plain insert with a
		// duplicate id fails. Replacing a row needs an update or a replace.
		db.execSQL("CREATE TABLE " + NOTES_TABLE_INFO
				+ " (id text primary key,attr text);");
		db.execSQL("CREATE TABLE " + NOTES_TABLE_ADV
				+ " (id text primary key,versionId text,file blob,flag integer);");
		db.execSQL("CREATE TABLE " + GIFT_TABLE_INFO
				+ " (id integer primary key,cityId integer,giftName text,giftContent text);");
		// This is the only table with an autoincrement integer key. Its text column is NOT NULL,
		// so an insert without text is rejected.
		db.execSQL("CREATE TABLE andy("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "text VARCHAR(100) NOT NULL);");
		db.execSQL("CREATE TABLE " + PARAM_TABLE_INFO
				+ "  (id text primary key,file blob,filename text,category text ,cityID text,paramLibVer text);");
		db.execSQL("CREATE TABLE " + GEO_TABLE_INFO
				+ "(id text primary key,versionId text,file blob,flag integer);");
		db.execSQL("CREATE TABLE " + StatusVersion.TABLE_NAME
				+ "(id text primary key,version text);");
		db.execSQL("CREATE TABLE " + LayerConfig.TABLE_NAME
				+ "(id text primary key,value text);");
		db.execSQL("CREATE TABLE " + USERINFO
				+ "(id text primary key,status text,phone text,username text,loginpwd text,cityId text,visitorId integer);");
		db.execSQL("CREATE TABLE " + CONFIG
				+ "(id text primary key,version integer);");
		db.execSQL("CREATE TABLE " + JSCONFIG
				+ "(id text primary key,version integer);");
		db.execSQL("CREATE TABLE " + SECTION
				+ "(id text primary key,sectionids text);");
	}

	/**
	 * 更新数据库表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping erases every row of these five tables, which are then created empty. The infor
		// table is never dropped, so its rows survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + NOTES_TABLE_ADV);
		db.execSQL("DROP TABLE IF EXISTS " + GIFT_TABLE_INFO);
		db.execSQL("DROP TABLE IF EXISTS andy");
		db.execSQL("DROP TABLE IF EXISTS " + PARAM_TABLE_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + GEO_TABLE_INFO);
		// These statements repeat the onCreate schemas. If either copy changes, upgraded installs
		// end up with tables that differ from fresh installs.
		db.execSQL("CREATE TABLE " + NOTES_TABLE_ADV
				+ " (id text primary key,versionId text,file blob,flag integer);");
		db.execSQL("CREATE TABLE " + GIFT_TABLE_INFO
				+ " (id integer primary key,cityId integer,giftName text,giftContent text);");
		db.execSQL("CREATE TABLE andy("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "text VARCHAR(100) NOT NULL);");
		db.execSQL("CREATE TABLE " + PARAM_TABLE_INFO
				+ "  (id text primary key,file blob,filename text,category text ,cityID text,paramLibVer text);");
		db.execSQL("CREATE TABLE " + GEO_TABLE_INFO
				+ "(id text primary key,versionId text,file blob,flag integer);");
		
		TLog.w("oldVersion===============" + oldVersion);
		TLog.w("newVersion===============" + newVersion);
		// SQLiteOpenHelper calls onUpgrade only when the stored version is lower than
		// DATABASE_VERSION, so this branch runs on every upgrade it triggers. Tables an earlier
		// upgrade already made are kept with their rows.
		if(oldVersion < newVersion)
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS " + StatusVersion.TABLE_NAME
					+ "(id text primary key,version text);");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + LayerConfig.TABLE_NAME
					+ "(id text primary key,value text);");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + USERINFO
					+ "(id text primary key,status text,phone text,username text,loginpwd text,cityId text,visitorId integer);");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + CONFIG
					+ "(id text primary key,version integer);");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + JSCONFIG
					+ "(id text primary key,version integer);");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + SECTION
					+ "(id text primary key,sectionids text);");
		}
		
	}

	/**
	 * 删除整个数据库
	 * 
	 * @param context
	 */
	public boolean deleteDatabase(Context context) {
		// Context.deleteDatabase returns true only when the file was removed. It returns false,
		// for example, if no database has been created yet.
		return context.deleteDatabase(DATABASE_NAME);
	}
}
