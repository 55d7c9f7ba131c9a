/*
 * Holds the traffic-map state as public static fields and has no methods, so all code in the
 * process shares a single copy of each value without passing references. Fields set to null here,
 * or declared without an initializer, stay null until some code assigns them, so readers must
 * check for null before use.
 */
package com.ralvovio.driverbook.custom;

import android.graphics.Bitmap;

import com.ralvovio.driverbook.view.triffic.Pio;
import com.ralvovio.driverbook.view.triffic.River;
import com.ralvovio.driverbook.view.triffic.Road;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 
 * 路况开关，变量
 * 
 */
public class RoadString {

	/**
	 * These zero-length final arrays carry no data. Their only use is as fixed, unique objects,
	 * for example as monitors in synchronized blocks.
	 */
	public static final byte[] statusLock = new byte[0];
	public static final byte[] allRoadLock = new byte[0];

	/**
	 * These four arrays have no initializer, so they start null, the same as the fields below that
	 * are set to null explicitly.
	 */
	public static int[] segMentID, segMentIndex, SingleId,statusIndex;
	//路况显示的路线名
	public static String[] roadWithRoadName;
	// 定界点最大最小值
	public static int[][] limitPoint = null;
	public static byte[] gaoSuData = null;
	public static byte[] luKuangData = null;
	public static River[][] rivers = null;
	public static int[] areasType = null;
	public static int[] segMentLevel = null;
	public static int sizeX, sizeY;
	// 城市河流位置
	public static byte[] riverByte = null;
	// 城市路所有信息
	public static Road[] allRoad = null;
	// 二维数组，包含每个小块中所有路的索引
	public static int[][] SingleSegmentId;
	// 每个小块中key点的个数
	public static int[] segmentNodeNum;
	// 每个小块中key点的坐标
	public static int[][] segmentPoint;
	public static int roadSectNum;
	public static int userId;
	public static Vector<String> sectInfoV;
	public static int[][] secondAreasType = null;
	public static Pio[][] allPios = null;
	public static int[] pioNum;
	public static byte[] cityData = null;

	public static int pointNum;
	public static int trafficNum;

	public static int lineAreaNum;
	public static int[] lineAreaType = null;
	public static int[][][] roadPoint = null;
	public static int[] roadNum;
	public static String beginName[];
	public static String endName[];

	public static int[][][] roadLimitPoint = null;

	public static String colorIndex[] = null;
	/**
	 * Starts as an empty string rather than null, so calling a method on it or concatenating it is
	 * safe before anything is assigned.
	 */
	public static String adv = "";

	public static Bitmap bigBitmap = null;
	public static boolean autoFlush = false;

	/**
	 * These are fixed starting coordinates for the map centre. The gaosu_ pair further down starts
	 * at 0 instead.
	 */
	public static int centerx = 35280, centery = 54956;

	public static boolean mapFirstLoad = false;
	public static boolean gaosu_mapFirstLoad = false;

	public static Timer mTimer = null;
	public static TimerTask mTimerTask = null;

	public static double longitude = 0;
	public static double latitude = 0;
	/**
	 * The GPS text values start as strings ("0.0" and empty), while longitude and latitude are
	 * doubles that start at 0.
	 */
	public static String distantGPS = "0.0";
	public static String gps = "";

	// 路名标注
	public static int segId = -1;
	public static String m_roadName_mark = "";
	public static String m_roadSegName = "";
	public static int m_roadStatus = 1;

	public static String rollMessage;

	public static int gaosu_sSelect = 0;
	public static int gaosu_centerx = 0;
	public static int gaosu_centery = 0;

	/**
	 * Has three slots, matching the three labels in traffic_text, so an index that is valid for
	 * one array is valid for the other.
	 */
	public static Bitmap[] traffic_biaozhu_bitmap = new Bitmap[3];
	public static String[] traffic_text = { "刷新路况", "高速路况", "文字路况" };

	public static String labSucMessage = "";
	public static String freeWayMessage = "";

	// 状态栏显示状态
	public static String[] ListTrafficStatus = {"拥堵","缓行", "畅通"};

}
