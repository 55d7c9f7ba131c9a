/*
 * Shows a city traffic map. Map data read from a .dat file is handed to a MapThread, the inner
 * MapView draws the bitmap MapThread produces, and POI markers, info bubbles and a road-status
 * list are laid over it as child views of fl_mapview. Worker threads fetch road status and layer
 * POIs through BaseTask1, or wait for a GPS fix through GpsOps, and report back by posting
 * numbered messages to the static handler, which updates the views on the UI thread.
 * progressStatuses is shared by those threads, and its newest entry becomes the progress text.
 * Lon/lat values go through jwd2xy to logic metres and through logicToClient to screen pixels, and
 * most exits hand a numeric code to HtmlWebView.handlerResult and then finish the activity.
 */
package com.ralvovio.driverbook.view.triffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ZoomControls;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.custom.RoadString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.model.RoadStatus;
import com.ralvovio.driverbook.net.BaseTask1;
import com.ralvovio.driverbook.ui.NavButton;
import com.ralvovio.driverbook.util.GpsOps;
import com.ralvovio.driverbook.util.ImageUtil;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters here. onCreate builds the handler and views before it starts any worker
 * thread. onStart starts the auto-refresh thread and onStop ends it. onDestroy unloads the map and
 * drops mapThread.
 */
public class Traffic extends Activity {
	
	private static final String TAG = "Traffic";
	
	static {
	    // Runs once, when the class is first initialized and before any instance exists. If the
	    // native library cannot be found, class initialization fails with UnsatisfiedLinkError and
	    // the activity cannot start.
	    System.loadLibrary("TestNDK");
	}

	/**
	 * Created and given map data in onCreate and set to null in onDestroy. Most drawing, touch and
	 * coordinate methods dereference it, and several guard only with isLoadMap or isDrawing.
	 */
	public MapThread mapThread = null;
	/**
	 * Wraps mBitmap. MapView.onDraw composes the map image and the location dot here, then copies
	 * mBitmap to the screen canvas in a single call.
	 */
	Canvas canvas;
	private Point pnt;
	FrameLayout fl_mapview;
	FrameLayout layMain;
	private LinearLayout mLayout;
	/**
	 * Static, so each onCreate replaces it. Worker threads, GpsOps and BaseTask1 instances are
	 * given this reference and post message codes to it, and all handling runs on the main thread
	 * that created it.
	 */
	public static Handler handler = null;
	protected int indexLen;
	Paint paint = new Paint();

	CommonString trafficCommon;
	public boolean showRoadStatus;

	LinearLayout layTopNav;
	// 定位
	String provider;
	LocationManager locationManager = null;
	/**
	 * Holds one of the msg_located_* codes. Case 2005 reads it, so a GPS result acts for whichever
	 * button was pressed last, even when an earlier button started the fix.
	 */
	private int lastBtnAboutLocate = 0; //记录最后一次点击定位按钮的位置(0:回到我的位置，1:标注，2:方圆三公里)
	/**
	 * Reset to false in case 2005 before the fix is judged. onDraw also clears it once
	 * checkGPS_map accepts the current point.
	 */
	private boolean locatedSuccess = true;

	private String poiStr = "";

	private Intent intent = new Intent();
	private LinearLayout llay = null;
	public Road road = null;
	public int scaleSelect = 0;
	public boolean isFirstDisplay = true;
	public int canvasWidth = 0;
	public int canvasHeight = 0;
	public Bitmap tempBitmap = null;
	private Bitmap mBitmap = null;
	public MapView mapView = null;
	public int downDistance = 0;
	public ProgressDialog loadMapDialog = null;
	public String url = null;
	private Thread thread = null;
	/**
	 * Four-element rectangles. m_rtMapBoundary bounds the segment search in markRoadStatues(), and
	 * m_rtMapDisplay supplies the radius that initMyView sends.
	 */
	int[] m_rtMapDisplay = new int[4];
	int[] m_rtMapBoundary = new int[4];
	int[] m_rtClient = new int[4];
	/**
	 * These three codes are stored in lastBtnAboutLocate and matched by the switch in case 2005;
	 * they are never sent as messages. The two refresh codes below are real message codes, sent by
	 * RefreshStatus.
	 */
	private static final int msg_located_locate = 0;
	private static final int msg_located_ta = 1;
	private static final int msg_located_side = 2;
	// 刷新数据
	private static final int msg_refresh_status_begin = 3;
	private static final int msg_refresh_status_end = 4;
	
	/**
	 * Cut-off used by decreaseStringLength: text of 12 or more characters keeps its first 12 and
	 * gains "...".
	 */
	private static final int STRINGLENGTH = 12;
	/**
	 * Timeout in milliseconds, 10,000, handed to every GpsOps started from the location buttons.
	 */
	private static final long GPS_OUT_TIME = 10 * 1000;
	Button btnHighwayBack;
	ArrayList<Map<String, CharSequence>> statusList = null;
	private Button btnHighWay;

	// search
	private boolean isSearch = false;
	private boolean isFirstSearch = true;
	private PopupWindow popupWindow = null;
	private boolean isSearchMode = false;
	public static final double ZOOMOUTRATE = 59.0 / 41;
	public static final double ZOOMINRATE = 59.0 / 50;
	public static final int MAXSCALE = 7;
	public static final int MINSCALE = 1;
	/**
	 * MIN_ERROR is used as a zero client coordinate when popupsearch reads the screen corners.
	 * DEFAULT_SCALE is the value scaleSelect takes in zoomAndRoadStatusVersion.
	 */
	public static final int MIN_ERROR = 0;
	private static final int DEFAULT_SCALE = 4;
	/**
	 * isPopupBubble decides whether getPoi shows the layer bubble. isClickEither is set by a
	 * marker's touch listener, so the ACTION_UP of that same tap does not take the bubble away.
	 */
	private boolean isPopupBubble = true;
	private boolean isClickEither = false;

	/**
	 * Sleep length in milliseconds for RefreshMapThread, used both before its first round and
	 * between rounds.
	 */
	private static final int REFRESH_FREQUEN = 180000;   //三分钟刷新一次
	/**
	 * True while a road-status refresh runs. The highway and back buttons refuse to switch maps
	 * meanwhile.
	 */
	private boolean isRefRoadStatus = false;
	private EditText searchText = null;
	private ProgressDialog pd;
	/**
	 * Every dialog from showProgressDialog is kept here so that onDestroy can dismiss any that are
	 * still showing.
	 */
	private List<Dialog> dialogList = new ArrayList<Dialog>();
	private InputMethodManager imm = null;

	DisplayMetrics dm;
	private FrameLayout textRoad;
	private LinearLayout traffic_down = null;

	private TextView text;
	private RelativeLayout mapMode;

	Point[] poiPnt;//poi列表坐标
	Point[] businessPnt;
	private String[] businessId;

	Button popupsearch;
	private LinearLayout layBottom;
	
	private ImageView arrow = null;

	/**
	 * markIndex selects which marker's bubble getPoi shows. markSize is the highest valid index,
	 * and markIndex falls back to 0 whenever it exceeds it.
	 */
	private int markIndex = 0;
	private int markSize = 0;   //记录当前数组的最大值
	/**
	 * allclientPntList, myViewJwdPntList, myViewPoiId and myViewType are filled together in
	 * getPoi, one entry per on-screen layer POI. Index z in one list therefore matches index z in
	 * the others and the marker's tag.
	 */
	private ArrayList<int[]> allclientPntList = new ArrayList<int[]>();
	private ArrayList<int[]> searchLogicPntList = new ArrayList<int[]>();
	private ArrayList<double[]> myViewJwdPntList = new ArrayList<double[]>();
	private ArrayList<String> myViewPoiId = new ArrayList<String>();
	private ArrayList<String> myViewType = new ArrayList<String>();
	/**
	 * Layer icon per config id, filled from trafficCommon.myViewBitmap by position in
	 * initMyViewArrow. getPoi also reads the keys "7" and "8".
	 */
	private HashMap<String, Bitmap> myViewBitmap = new HashMap<String, Bitmap>();
	private PopupWindow popupMyView;

	public int biaozhu = 0;
	private double[] jwdPnt = null;
	public int daohang = 0;
	public boolean firstPane = false;
	public boolean secondPane = false;
	public boolean thirdPane = false;
	public boolean isClickBigSmallMenu = false;
	public boolean isBiaozhu = true;
	public boolean setStartPoint = false;
	public boolean setEndPoint = false;
	public boolean setRoadPlan = false;
	public boolean daoHangSuc = false;
	public static int daoHangSucceed = 0;
	public int roadSegId = -1;
	public String check_current = "";
	public String str_sSelect = "";
	public String center_strx = "";
	public String center_stry = "";
	public int menuId = 1;
	protected int index = 1;
	protected LinearLayout progress;
	private TextView progressText;

	ImageView traffic_search;
	Button traffic_write;
	Button traffic_refresh;
	ImageView traffic_friend;
	NavButton traffic_home;
	ImageView ta;
	NavButton traffic_bottom11;
	NavButton traffic_bottommap;
	NavButton traffic_more;

	NavButton traffic_back;
	Button site;

	private ListView lvSearchPrefers;
	private ListView popuplist;
	private String[] choices;

	public boolean isFirstSetRoad = false;

	private View searchContentView;

	private View mySideContentView;

	private View myViewContentView;

	private Bitmap bitmapMySide;
	
	private BaseTask1 myViewBaseTask;
	
	private BaseTask1 roadStatusTask;
	

	ImageView myMapView;
	private ViewFlipper myViewFlipper;
	private ViewFlipper mViewFlipper;
	private PointF pntMyView;
	/**
	 * Loop condition for RefreshMapThread. onStart sets it, and onStop clears it before
	 * interrupting the thread.
	 */
	private boolean runAutoRefresh = true;
	private RefreshMapThread refreshMapThread;
	boolean isChangeStatusMark;
	private float dipScale;
	private float[] mValues;

	private boolean isLocating = false;
	/**
	 * Monitor that keeps RefreshStatus runs from overlapping across the startup thread,
	 * refreshRoadStatus, the city-map reload and RefreshMapThread.
	 */
	private byte[] lock = new byte[]{};
	protected List<String> tmpCheckList = new ArrayList<String>();
	/**
	 * Synchronized list of work in progress. Producers add and remove entries from any thread and
	 * then send 2004, so the handler shows the newest entry or hides the bar when the list is
	 * empty.
	 */
	private List<ProgressStatus> progressStatuses = Collections.synchronizedList(new ArrayList<ProgressStatus>());

	private int popupHeight;
	/**
	 * While true, MapView.onDraw draws nothing. It is set during the first-run tips and during map
	 * switches.
	 */
	boolean forbiddenDrawMap = false;

	/**
	 * down1/down2 hold both finger positions when the second finger lands, and up1/up2 hold the
	 * latest ones. onDraw treats any zero coordinate in down1 or down2 as meaning no pinch is in
	 * progress.
	 */
	public Point down1;
	public Point down2;
	public Point up1;
	public Point up2;
	/**
	 * x1,y1 is where the current touch began and x2,y2 is where it is now. onDraw shifts the last
	 * map bitmap by x2 - x1 and y2 - y1 as a drag preview.
	 */
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public int x11;
	public int y11;
	// 记录手指按下的偏移量
	public int dx;
	public int dy;

	ZoomControls zoomControls;

	public int tx;
	public int ty;

	/**
	 * R_A and R_B serve as the radii, in metres, in calc_jd_distance, calc_wd_distance and mToJwd;
	 * PI is pi cut to ten decimals.
	 */
	double PI = 3.1415926535;
	double R_A = 6378137.0;
	double R_B = 6356752.3142451;
	
	/**
	 * Builds the off-screen bitmap, the handler and the views, starts the road-status thread, then
	 * loads the map file into a new MapThread and shows a dialog that the "loadmapok" message
	 * dismisses. The handler must exist before any thread starts, and init() must run before
	 * anything that touches fl_mapview or the buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that the exit dialog in dispatchKeyEvent can finish every activity in the
		// list.
		CommonStatic.allActivityList.add(this);
		down1 = new Point();
		down2 = new Point();
		up1 = new Point();
		up2 = new Point();
		// Must come before setContentView, because the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		trafficCommon = ((CommonString) this.getApplication());
		Log.e("wj","mappath-create:"+trafficCommon.path + trafficCommon.visitorCity + ".dat");

		getIntent().getBooleanExtra("isBusnessBack", false);
		// Any pending search, place or my-side result opens the screen in search mode, which stops
		// getPoi from placing layer POIs.
		if (!trafficCommon.jsonData.isEmpty() || !trafficCommon.placejsonData.isEmpty() || !trafficCommon.jsonMySideData.isEmpty()) {
			isSearchMode = true;
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		canvasWidth = dm.widthPixels;
		canvasHeight = dm.heightPixels;
		dipScale = this.getResources().getDisplayMetrics().density;

		// RGB_565 uses two bytes per pixel, so a 480 x 800 screen costs 768,000 bytes for this
		// buffer.
		mBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		canvas = new Canvas(mBitmap);

		initMapDisplayData();
		// Created on the main thread, so every message below is handled there even when it is sent
		// from a worker.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				TLog.d(msg.what+"");

				switch (msg.what) {
				// Sent by RefreshStatus around each request, so neither map-switch button can be
				// pressed in the middle of a refresh.
				case msg_refresh_status_begin:
					btnHighwayBack.setEnabled(false);
					btnHighWay.setEnabled(false);
					break;
				case msg_refresh_status_end:
					btnHighwayBack.setEnabled(true);
					btnHighWay.setEnabled(true);
					refMap();
					break;
				// Sent once initMyView's worker has the layer data. Markers and the bubble of
				// layers in tmpCheckList, which holds the layers just unchecked, are removed along
				// with their lists in myViewList. Unless the screen came back from a business
				// page, the map is then centred on the first layer POI that lies inside the map.
				case 2001: { // 图层数据加载完成
					if (tmpCheckList != null){
						for (int i = 0; i < tmpCheckList.size(); i++){
							if (!myViewPoiId.isEmpty()){
								for (int j = 0; j < myViewPoiId.size(); j++){
									if (fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(j))) != null && myViewType.get(j).equals(tmpCheckList.get(i))){
										fl_mapview.removeView(fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(j))));
									}
								}
							}
							for (int j = 0; j < trafficCommon.myViewList.size(); j++){
								if (!trafficCommon.myViewList.get(j).isEmpty() && trafficCommon.myViewList.get(j).get(0).get("type").equals(tmpCheckList.get(i))){
									trafficCommon.myViewList.remove(j);
								}
							} 
							if (fl_mapview.findViewById(R.id.rl) != null){
								fl_mapview.removeView(fl_mapview.findViewById(R.id.rl));
							}
						}
					}
					progress.setVisibility(View.GONE);
					Intent intent = getIntent();
					boolean isBusnessBack = intent.getBooleanExtra("isBusnessBack", false);
					// The extra is consumed here, so later messages and doMap do not treat the
					// activity as returning from a business page a second time.
					if (intent.hasExtra("isBusnessBack")){
						intent.removeExtra("isBusnessBack");
					}
					if (trafficCommon.myViewList != null && !trafficCommon.myViewList.isEmpty() && !isBusnessBack){
						boolean isBreak = false;  
						for (int i = 0; i < trafficCommon.myViewList.size() && !isBreak; i++){
							for (int j = 0; j < trafficCommon.myViewList.get(i).size(); j++){
								HashMap<String, String> element = trafficCommon.myViewList.get(i).get(j);
				 				if (element != null){
				 					String latlng = "";
				 					latlng = element.get("poiLngLat");
				 					// The field is split on '|'. The second part is passed as the
				 					// jd argument of jwd2xy and the first part as wd.
				 					String[] templatlng = latlng.split("\\|");
				 					if(inMapBoundary(Double.parseDouble(templatlng[1]), Double.parseDouble(templatlng[0])) ){
				 	 					Point tempPoint = jwd2xy(Double.parseDouble(templatlng[1]),
				 	 							Double.parseDouble(templatlng[0]));
				 	 					int[] tempLogicPnt = new int[] { tempPoint.x, tempPoint.y};
				 	 					mapDisplayCenterMoveTo(tempLogicPnt);
				 	 					// isBreak also ends the outer loop, so only the first
				 	 					// in-boundary POI across all layers is used.
				 	 					isBreak = true;
				 	 					break;
				 	 				}
				 				}
							}
						}
					}else {//trafficCommon.myViewList.isEmpty() || isBusnessBack 
						Log.e("wjdebug", "trafficCommon.myViewList.isEmpty()"+trafficCommon.myViewList.isEmpty()+"isBusnessBack:"+isBusnessBack);
					}
					refMap();
					mapView.postInvalidate();
					break;
				}
				case 2002:
					//刷新路况 更新状态栏数据
					initRollStatusRoad();
					mapView.postInvalidate();
					break;
				// Sent after the startup request has fetched the layer options. It builds the
				// layer popup first and then the status bar.
				case 2003: // 路况和图层选项加载完成
					initMyViewArrow();
					initRollStatusRoad();
					mapView.postInvalidate();
					break;
				// Shows the text of the most recently added status; for example, with
				// [loadRoadStatus, loadGps] the bar shows the GPS text. Holding the list's lock
				// keeps size() and get() consistent while worker threads change the list.
				case 2004: // 进度状态变化
					synchronized (progressStatuses) {
						if (progressStatuses.isEmpty()){
							progress.setVisibility(View.GONE);
						}else {
							progressText.setText(progressStatuses.get(progressStatuses.size()-1).getText());
							progress.setVisibility(View.VISIBLE);
						}
					}
					mapView.postInvalidate();
					break;
				// GPS result from the GpsOps that was given 2005 as its reply code. The success
				// flag comes from the bundle, but a Boolean in msg.obj overrides it. When
				// gpsCityId is -1, a fix only counts if it lies inside the loaded map.
				case 2005: { // 定位结束
					TLog.i("handler msg_what:finish_locate");
					progressStatuses.remove(ProgressStatus.loadGps);
					handler.sendEmptyMessage(2004);

					//检测 是否定位成功
					boolean successGetGps = msg.getData().getBoolean("KEY_GPS_SUCCESS");
					if (msg.obj != null){
						 successGetGps = (Boolean) msg.obj;
					}
					String failed_tip = msg.getData().getString("KEY_GPS_TIP");

					if (TextUtils.isEmpty(failed_tip)) failed_tip = "定位失败";
					locatedSuccess = false;
					if (successGetGps){
						if (trafficCommon.gpsCityId == -1){
							if (!inMapBoundary(trafficCommon.dGeoLongitude, trafficCommon.dGeoLatitude)) {
								locatedSuccess = false;
								failed_tip = "定位当前城市失败";
							}else {
								locatedSuccess = true;
							}
						}else {
							locatedSuccess = true;
						}
					}
					
					//根据上一次点击按钮的动作来执行定位结果表现
					switch (lastBtnAboutLocate) {
						// Locate: centres the map on the fix only when the fix is inside the map,
						// then redraws. A failed fix only shows the tip.
						case msg_located_locate:
							if (locatedSuccess){
								Point temp_point = jwd2xy(trafficCommon.dGeoLongitude, trafficCommon.dGeoLatitude);
								int[] logicDot = new int[] { temp_point.x, temp_point.y };
								if (inMapBoundary(trafficCommon.dGeoLongitude, trafficCommon.dGeoLatitude)) {
									mapDisplayCenterMoveTo(logicDot);
								}
								Toast.makeText(Traffic.this, "回到我的位置", Toast.LENGTH_SHORT).show();
								mapThread.RefBitmap();
							}else {
								Toast.makeText(Traffic.this, failed_tip, Toast.LENGTH_SHORT).show();
							}
							break;
						// Mark: enters marking mode whatever the outcome, after a toast if the fix
						// failed.
						case msg_located_ta:
							if (!locatedSuccess) {
								Toast.makeText(Traffic.this, failed_tip, Toast.LENGTH_SHORT).show();
							}
							toMark(true);
							break;
						// My side: only a successful fix moves on, handing over code 4 and closing
						// this screen.
						case msg_located_side:
							if (!locatedSuccess) {
								Toast.makeText(Traffic.this, failed_tip, Toast.LENGTH_SHORT).show();
							}else {
								HtmlWebView.handlerResult(Traffic.this, trafficCommon, 4, Traffic.this.intent);
								finish();
							}
							break;
						default:
							break;
					}
					// Cleared last, so the next button press may start a new GpsOps.
					isLocating = false;
					break;
				}
				// Sent by the highway button's worker once the highway map is loaded. It builds
				// the highway controls and then fetches highway road status.
				case 2006: // 高速地图加载完成
					initHighWayView();
					refreshRoadStatus();
					break;
				// Sent after the city map has been reloaded from highway mode and its status
				// refreshed.
				case 2008: // 市区地图加载完成
					initCityMapView();
					initRollStatusRoad();
					break;
				case 3002: // 网络错误
					Toast.makeText(Traffic.this,
							getResources().getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// A message may carry a marker string in obj in addition to its what code, so this
				// check runs after the switch.
				if (msg.obj != null) {
					if (msg.obj.toString() == "loadmapok") {
						Log.e("wjdebug", "loadmap--ok");

						mapView.postInvalidate();
						handler.sendEmptyMessage(2004);
						// doMap centres the newly loaded map. Road segment data fetched before the
						// map existed is then loaded into it.
						doMap();
						if (trafficCommon.roadStatus.roadSegData != null)
							mapThread.LoadSeg(trafficCommon.roadStatus.roadSegData,
									trafficCommon.roadStatus.roadSegData.length);

						if (loadMapDialog != null)
							loadMapDialog.dismiss();
						refMap();
					}
					// After a redraw, the drag and pinch state is zeroed so onDraw shows the new
					// bitmap unshifted. Markers are then placed for the new view, and the drawMap
					// status added by refMap is removed.
					if (msg.obj.toString() == "drawmapok") {
						Traffic.this.down1.x = Traffic.this.down2.y = Traffic.this.down1.y = Traffic.this.down2.x
								= Traffic.this.downDistance = Traffic.this.y1 = Traffic.this.x1 = Traffic.this.y2 = Traffic.this.x2 = 0;
						Log.e("wjdebug", "drawmap--ok");
						getPoi();
						progressStatuses.remove(ProgressStatus.drawMap);
						handler.sendEmptyMessage(2004);
					}
					mapView.postInvalidate();
				}
			}
		};

		setContentView(R.layout.traffic);
		llay = (LinearLayout) findViewById(R.id.linearLayoutt);
		// The map view is created in code and added to the layout after setContentView.
		mapView = new MapView(Traffic.this);
		llay.addView(mapView);
		zoomControls = (ZoomControls) findViewById(R.id.zoom);
		zoomControls.show();
		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(true);
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				zoomIn();
				mapView.postInvalidate();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				zoomOut();
				mapView.postInvalidate();
			}
		});

		/* 初始化 */
		init();
		// The init() call just above binds the views that this call and the rest of onCreate rely
		// on, so the two calls must stay in this order.
		initRollStatusRoad();

		if (!trafficCommon.jsonMySideData.isEmpty()) {
			final String face = trafficCommon.jsonMySideData.get(0).get("face");
			// The face is fetched off the UI thread; the my-side bubble shows it once getPoi runs
			// again, at once when the map is already loaded.
			new Thread() {
				public void run() {
					bitmapMySide = getImage(face);
					handler.post(new Runnable() {
						public void run() {
							if (mapThread != null && mapThread.isLoadMap)
								getPoi();
						}
					});
				}
			}.start();
		}

		//图层按钮初始化
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// dip2px keeps the button at 30 x 40 dp; at density 1.5, 40 dp becomes 60 px and 30 dp
		// becomes 45 px.
		lp.height = dip2px(40);
		lp.width = dip2px(30);

		lp.gravity = Gravity.RIGHT;
		lp.topMargin = dip2px(60);
		myMapView = new ImageView(this);

		myMapView.setBackgroundResource(R.drawable.arrowleft);
		
		myMapView.setLayoutParams(lp);
		// Inserted at child index 4, so it sits above the first four children of fl_mapview.
		fl_mapview.addView(myMapView, 4);
		myMapView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//没有图层数据
				if (trafficCommon.configList.isEmpty()) {
					Toast.makeText(Traffic.this, "图层数据还未初始化完成", Toast.LENGTH_SHORT).show();
				}
			}

		});

		// MyView具体业务
		initMyViewArrow();
		
		//路况信息更新
		Thread refreshHightWayThread = new Thread() {
			// Starts before mapThread is created further down; when mapThread is still null here,
			// the status is loaded once the map reports "loadmapok".
			public void run() {
				// Without layer options, the first request also fetches them (task 46), and 2003
				// then builds the layer popup. With options already present, only road status is
				// refreshed, under lock, and 2002 rebuilds the status bar.
				if (trafficCommon.configList.isEmpty()) {
						progressStatuses.add(ProgressStatus.loadRoadAndLayerOption);
						handler.sendEmptyMessage(2004);
						// The cached version is sent as p6, falling back to "0" when nothing is
						// stored.
						String status = DatabaseOperator.readStatusVersion(Traffic.this, trafficCommon, false);
						if (status == null) {
							status = "0";
						}
						String url = "/getStatus.jsp?p1=" + trafficCommon.userId + "&p2=" + trafficCommon.cityId + "&p3="
								+ trafficCommon.visitorCity + "&p4=" + 0 + "&p5=" + trafficCommon.packageSize + "&p6="
								+ status + "&p7=1" + "&p8=&p9=1";
						BaseTask1 bt = new BaseTask1(Traffic.this, handler);
						bt.ParseM(url, 46);
						
						// Segment data already held in trafficCommon.roadStatus is pushed into the
						// map right away when it exists.
						if (mapThread != null){
							if (trafficCommon.roadStatus.roadSegData != null) {
								mapThread.LoadSeg(trafficCommon.roadStatus.roadSegData,
										trafficCommon.roadStatus.roadSegData.length);
								mapThread.RefBitmap();
							}
						} 
						
						Message msg = handler.obtainMessage(2003);
						handler.sendMessage(msg);
						progressStatuses.remove(ProgressStatus.loadRoadAndLayerOption);
						handler.sendEmptyMessage(2004);
				}else{
					synchronized(lock){
						progressStatuses.add(ProgressStatus.loadRoadStatus);
						handler.sendEmptyMessage(2004);
						RefreshStatus();
						Message msg = handler.obtainMessage(2002);
						handler.sendMessage(msg);
						progressStatuses.remove(ProgressStatus.loadRoadStatus);
						handler.sendEmptyMessage(2004);
					}
				}
			}
		};
		refreshHightWayThread.start();
		initHighWay();// 初始化高速路况

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		searchText = (EditText) findViewById(R.id.popupsearchtext);
		traffic_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				displayOrHideSearchBar();
				mapView.postInvalidate();
			}

		});

		fillSearchPre();
		
		showFirstLoadTip();
		
		//========跳出切换城市的提示
		isChangeStatusMark = getIntent().getBooleanExtra("isChangeStatusMark", false);
		if (isChangeStatusMark){
			toMark(false);
		}else {
			if (trafficCommon.gpsCityId != -1 && trafficCommon.gpsCityId != trafficCommon.visitorCity){
				String mess = "GPS定位到您当前在" + trafficCommon.cityName + ",需要切换吗?";
				changeDialog(mess);
			}
		}
		 
		// 当mapThread为空时，先加载地图
		if (null == mapThread) {	
			
			mapThread = new MapThread();
			mapThread.parent = this;
			
			byte[] cityData = null;
			
			Log.e("wj", "mappath1:"+trafficCommon.path + trafficCommon.visitorCity + ".dat");
			// The highway file name appends 1 to the city id: for city 10 it reads path +
			// "101.dat", and otherwise path + "10.dat".
			if (trafficCommon.isHighwayStatus) {
				cityData = trafficCommon.tool.readFileSDK(trafficCommon.path + trafficCommon.visitorCity + "1.dat");
			}else {
				cityData = trafficCommon.tool.readFileSDK(trafficCommon.path + trafficCommon.visitorCity + ".dat");
			}
			
			int cityid = trafficCommon.visitorCity;
			
			//注意判空  
			if (cityData != null) {						
				// LoadMap is skipped when the file could not be read. The dialog shown next is
				// dismissed by the "loadmapok" message.
				mapThread.LoadMap(cityData, cityData.length, cityid,
						canvasWidth, canvasHeight, true);
			}
			cityData = null;
			if (loadMapDialog != null)
				loadMapDialog = null;
			loadMapDialog = showProgressDialog(null, "正在加载地图...", true, false);
		}
		// Cleared again in onDestroy.
		trafficCommon.isTrafficShow = true;
	}
	
	
	/**线程加载后要处理的逻辑  */
	public void doMap(){
		// Runs once the map has loaded and picks where to centre it; the first match wins. A
		// return from a business page centres on the saved trafficCommon.jwdPnt, and search or
		// place results centre on the first result. Otherwise it uses a GPS fix inside the map,
		// and with no fix the map middle, when trafficCommon.x and y are both zero. Highway mode
		// then gets its controls.
		if (mapThread != null) {
			
			//如果传入路段
			if (!TextUtils.isEmpty(trafficCommon.sectionID)) {
				
				TLog.d("首页定制路段进入地图"+trafficCommon.sectionID);	
				int[] logic = new int[2];						
				int id = Integer.parseInt(trafficCommon.sectionID);
				int index = -1;
				for (int i = 0; i < RoadString.segMentID.length; i++){
					if (RoadString.segMentID[i] == id){					
						index = i;
						break;
					}
				}
				int num;
				int[] point;
				if (index > -1){					
					num = RoadString.segmentNodeNum[index];
					point = RoadString.segmentPoint[index];
					// Picks the middle node of the segment from the flat x,y array. With 5 nodes,
					// num/2*2 is 4, so x is point[4] and y is point[5], the third node.
					logic[0] = point[(num/2*2)];
					logic[1] = point[num/2*2+1];			
				}
				
			}
			
			Intent intent = getIntent();
			boolean isBusnessBack = intent.getBooleanExtra("isBusnessBack", false);
			//返回商户
			if (isBusnessBack){
				if (intent.hasExtra("isBusnessBack")){
					intent.removeExtra("isBusnessBack");
				}
				markIndex = trafficCommon.markIndex;
				int[] logic = new int[2];
				// jwdPnt[1] is passed as the jd argument and jwdPnt[0] as wd, matching the order
				// in which getPoi stores them.
				Point temp = jwd2xy(trafficCommon.jwdPnt[1], trafficCommon.jwdPnt[0]);
				logic[0] = temp.x;
				logic[1] = temp.y;

				mapDisplayCenterMoveTo(logic);
			}else {
				if (!trafficCommon.jsonData.isEmpty() || !trafficCommon.placejsonData.isEmpty()) {
					ArrayList<HashMap<String, String>> jsonData = new ArrayList<HashMap<String, String>>();
					if (!trafficCommon.placejsonData.isEmpty()) {
						jsonData = trafficCommon.placejsonData;
					}else {
						jsonData = trafficCommon.jsonData;
					}
					int jsonSize = jsonData.size();
					String [] latlng = new String [jsonSize];
					int[][] jsonPoints = new int [jsonSize][2];
					// Only the first result decides the centre. A "null" coordinate or a point
					// outside the map stops with a toast before any move.
					HashMap<String, String> element = jsonData.get(0);
						{
							latlng[0] = element.get("latlng");
							String[] templatlng = latlng[0].split(",");
							TLog.d("jingewidu=="+templatlng[0] + "---" +templatlng[1]);
							if (templatlng[0]==null || templatlng[1]==null || "null".equals(templatlng[0].trim().toLowerCase()) || "null".equals(templatlng[1].trim().toLowerCase())) {
								Toast.makeText(Traffic.this, "经纬度null", Toast.LENGTH_SHORT).show();
								return;
							}
							Point tempPos = jwd2xy(Double.parseDouble(templatlng[1]),
									Double.parseDouble(templatlng[0]));
							int[] logicPnt = new int[] { tempPos.x, tempPos.y};
							TLog.d("fanwei11=="+logicPnt[0] + "---" +logicPnt[1]);
							TLog.d("fanwei22=="+ RoadString.sizeX + "---" +RoadString.sizeY);
							if(!inMapBoundary(Double.parseDouble(templatlng[1]), Double.parseDouble(templatlng[0]))){
								Toast.makeText(Traffic.this, "不在城市内", Toast.LENGTH_SHORT).show();
								return;
							}
							mapDisplayCenterMoveTo(logicPnt);
						}				
				}else{
					//正常地图加载，居中显示gps点
					if (hasLocation()) {
						TLog.d("trafficCommon.dGeoLongitude" + trafficCommon.dGeoLongitude
								+ "   " + "trafficCommon.dGeoLatitude" + trafficCommon.dGeoLatitude);
						pnt = jwd2xy(trafficCommon.dGeoLongitude,
								trafficCommon.dGeoLatitude);
						int[] logicDot = new int[] { pnt.x, pnt.y };
						if (inMapBoundary(trafficCommon.dGeoLongitude, trafficCommon.dGeoLatitude)) {
							Log.e("wjdebug","jd:" + trafficCommon.dGeoLongitude + "wd:" + trafficCommon.dGeoLatitude);
							mapDisplayCenterMoveTo(logicDot);
						}
					} else {
						// initMyView stores trafficCommon.x and y when it has to fall back on the
						// map centre, so this centring only happens while nothing has been stored.
						if (trafficCommon.x == 0 && trafficCommon.y == 0) {
							int[] logicCenterDot = new int[2];
							// m_rtMap[2] and m_rtMap[3] are the map's logic width and height, as
							// inMapBoundary also assumes, so half of each gives the middle.
							logicCenterDot[0] = mapThread.m_rtMap[2]/2;
							logicCenterDot[1] = mapThread.m_rtMap[3]/2;
							mapDisplayCenterMoveTo(logicCenterDot);
						}
					}
				}
			}
			
			if (trafficCommon.isHighwayStatus) {
				initHighWayView();
			}
		}
	}
	
	/**
	 * Toggles the search bar. Hiding it clears the text and the keyboard. Showing it first closes
	 * the road-status popup so the two do not overlap.
	 */
	protected void displayOrHideSearchBar() {
		LinearLayout fl = (LinearLayout) findViewById(R.id.popup_linear);
		if (isSearch) {
			traffic_search.setImageResource(R.drawable.u52);
			fl.setVisibility(View.GONE);
			isSearch = false;
			searchText.setText("");
			if (imm != null) {
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
		} else {
			traffic_search.setImageResource(R.drawable.u52click);
			fl.setVisibility(View.VISIBLE);
			searchText.requestFocus();
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (imm != null) {
				imm.showSoftInput(searchText, 0);
			}
			isSearch = true;
		}
	}

	/**
	 * On confirm, hands over code 32 and closes this screen. Declining only closes the dialog.
	 */
	private void changeDialog(String mess) {
		new AlertDialog.Builder(this).setIcon(
				R.drawable.dialog_question).setTitle("切换城市")
				.setMessage(mess)

				.setPositiveButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						HtmlWebView.handlerResult(Traffic.this,
								trafficCommon,
								32, intent);
						finish();
					}
				}).setNegativeButton("不,谢谢", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Runs only on the very first load. It blocks map drawing while ImageUtil shows the four help
	 * images and lets drawing resume from the click callback. The flag is stored as false at once,
	 * so the tips never show twice, even if the screen is left part-way through.
	 */
	private void showFirstLoadTip() {
		boolean isFirstLoad = DatabaseOperator.readLayerConfig(this, "is_first_load", true);
		if (isFirstLoad){
			forbiddenDrawMap = true;
			int[] imgId = new int[]{
					R.drawable.map_helper_1, 
					R.drawable.map_helper_2, 
					R.drawable.map_helper_3, 
					R.drawable.map_helper_4};
			ImageUtil.loadTipImg(this, imgId, layMain, mapView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forbiddenDrawMap = false;
				}
			});
			DatabaseOperator.savaLayerConfig(this, "is_first_load", false);
		}
	}

	/**
	 * Covers layMain with one full-size tip image that removes itself on tap. When refreshMap is
	 * true, it also asks for a redraw.
	 */
	private void loadTipImg(final int drawable, final boolean refreshMap) {
		final ImageView tipView = new ImageView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tipView.setLayoutParams(lp);
		tipView.setImageDrawable(getResources().getDrawable(drawable));
		tipView.setScaleType(ImageView.ScaleType.FIT_XY);
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layMain.removeView(tipView);
				if (refreshMap){
					mapView.postInvalidate();
				}
			}
		});
		layMain.addView(tipView);
		tipView.bringToFront();
	}
	
	/**
	 * 190 lies outside any real longitude or latitude, so either coordinate holding that value
	 * means there is no fix.
	 */
	private boolean hasLocation() {
		if (trafficCommon.dGeoLatitude == 190 || trafficCommon.dGeoLongitude == 190){
			return false;
		}else {
			return true;
		}
	}

	/**
	 * The first config entry is the road-status layer. Its on/off flag is stored under the city id
	 * followed by the entry id (city 10 and id "0" give key "100") and defaults to on. With no
	 * config, the layer counts as off.
	 */
	private boolean getShowRoadStatus() {
		if (trafficCommon.configList.isEmpty()) {
			return false;
		}
		return DatabaseOperator.readLayerConfig(this,
				trafficCommon.visitorCity + trafficCommon.configList.get(0).get("id"), true);
	}

	/**
	 * Builds the sliding layer popup once config data exists: a close arrow beside a list of layer
	 * names with checkboxes. Icons are copied by position, so trafficCommon.myViewBitmap must be
	 * in the same order as configList. Dismissing the popup calls initMyView, which reloads the
	 * POIs for the new choices.
	 */
	private void initMyViewArrow() {
		textRoad = (FrameLayout) findViewById(R.id.traffic_laout);
		mapMode = (RelativeLayout) findViewById(R.id.mapMode);
		text = (TextView) findViewById(R.id.textView1);
		if (!trafficCommon.configList.isEmpty()
				&& trafficCommon.configList.size() > 0) {
			TLog.d("config  " + trafficCommon.configList.toString());
			int traffickLengh = trafficCommon.configList.size();
			if (!trafficCommon.myViewBitmap.isEmpty()) {

				for (int i = 0; i < traffickLengh; i++) {
					myViewBitmap.put(
							trafficCommon.configList.get(i).get("id"),
							trafficCommon.myViewBitmap.get(i));
				}
			}
				// myview do
				myViewFlipper = new ViewFlipper(this);
				myViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_left));
				myViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_right));
				
				mLayout = new LinearLayout(this);
				mLayout.setOrientation(LinearLayout.HORIZONTAL);

				ImageView iV = new ImageView(this);
				LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				image_params.height = dip2px(40);
				image_params.width = dip2px(30);

				iV.setBackgroundResource(R.drawable.arrowright);

				iV.setLayoutParams(image_params);
				iV.setAlpha(200);
				mLayout.addView(iV);
				iV.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						// The arrow inside the popup closes it, and the dismiss listener then
						// reloads the layers.
						if (popupMyView != null && popupMyView.isShowing()) {
							myViewFlipper.startFlipping();
							myViewFlipper.showNext();
							popupMyView.dismiss();
						}
					}

				});
				int lengh = trafficCommon.configList.size();
				int j = 0;
				choices = new String[lengh];
				for (HashMap<String, String> config : trafficCommon.configList) {
					choices[j] = config.get("name"); 
					j++;
				}

				popuplist = new ListView(this);
				popuplist.setCacheColorHint(0);
				LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				LinearLayout ll = new LinearLayout(this);
				ll.setBackgroundColor(Color.argb(200, 0, 0, 0));
				ll.setLayoutParams(lpLinear);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView textView = new TextView(this);

				textView.setText("我的图层");
				textView.setTextColor(Color.WHITE);
				textView.setHeight(dip2px(40));
				textView.setGravity(Gravity.CENTER);
				ll.addView(textView);
				ll.addView(popuplist);
				MyViewSetAdapter myadapter = new MyViewSetAdapter(this, choices);
				popuplist.setAdapter(myadapter);

				mLayout.addView(ll);
				myViewFlipper.addView(mLayout);
				// 600,000 ms, so ten minutes pass between flips.
				myViewFlipper.setFlipInterval(600000);

				// 190 dp wide and half the screen high.
				popupMyView = new PopupWindow(myViewFlipper, dip2px(190),
						canvasHeight / 2);
				popupMyView.setAnimationStyle(R.anim.popup_left);
				popupMyView.setFocusable(true);
				popupMyView.setOutsideTouchable(true);
				popupMyView.setBackgroundDrawable(new BitmapDrawable());
				popupMyView.update();
				popupMyView.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						initMyView();
						myMapView.setVisibility(View.VISIBLE);
						mapView.postInvalidate();
					}
				});

				// Each touch builds a fresh adapter, so checkbox states are read again from
				// storage. It then opens the popup over the arrow and hides the arrow; returning
				// false lets other handlers see the touch too.
				myMapView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View arg0, MotionEvent arg1) {

						if (imm != null) {
							imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
						}
						MyViewSetAdapter	myadapter = new MyViewSetAdapter(Traffic.this,
								choices);

						popupMyView.showAsDropDown(
								myMapView, 0, -dip2px(40));
						popuplist.setAdapter(myadapter);
						myViewFlipper.startFlipping();
						myMapView.setVisibility(View.GONE);
						return false;
					}

				});

		} else {
			TLog.e("initMyViewArrow()图层数据接收错误,图层数据为空");
		}
	}

	/**
	 * List adapter for the layer popup. Each row shows a layer name, an icon and a checkbox whose
	 * state is kept in DatabaseOperator under the city id plus the layer id. Entries named "我的身边"
	 * or "Google搜索" get an empty View instead of a row.
	 */
	public class MyViewSetAdapter extends BaseAdapter {
		Context context;
		String[] Textitem;
		LayoutInflater inflater;
		Boolean[] check;

		public MyViewSetAdapter(Context context, String[] item) {
			this.context = context;
			Textitem = item;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Textitem.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1,
				ViewGroup arg2) {
			View view = null;
			if (Textitem[position].equals("我的身边")
					|| Textitem[position].equals("Google搜索")) {
				view = new View(Traffic.this);
				return view;
			}
				
			// A new row is inflated on every call, since the recycled view in arg1 is not used.
			view = inflater.inflate(R.layout.myviewlist, null);
			
			TextView traffic_title = (TextView) view
					.findViewById(R.id.traffic_title);
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkBox);
			ImageView iv = (ImageView) view.findViewById(R.id.imageView);
			traffic_title.setText(Textitem[position]);
			// 显示图层图标
			if (trafficCommon.configList.get(position) != null
					&& myViewBitmap.get(trafficCommon.configList.get(position)
							.get("id")) != null) {
				iv.setImageBitmap(myViewBitmap.get(trafficCommon.configList
						.get(position).get("id")));
			}
			int lengh = trafficCommon.configList.size();
			Boolean[] bs = new Boolean[lengh];
			
			// Defaults to checked only for position 0, the road-status layer.
			checkbox.setChecked(DatabaseOperator.readLayerConfig(Traffic.this,
					trafficCommon.visitorCity
							+ trafficCommon.configList.get(position).get("id"), position == 0));

			// The position is stored on the checkbox so the listener can look up the layer id.
			checkbox.setTag(position);
			
			// Saves the new state. For the first layer, it also switches segment drawing in
			// mapThread and shows the status bar only when there are messages. Any layer bubble is
			// removed, since it may belong to a layer that was just turned off.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton arg0,
						boolean arg1) {

					String id = trafficCommon.configList.get(Integer.parseInt(arg0.getTag().toString())).get("id");
					DatabaseOperator.savaLayerConfig(Traffic.this,	trafficCommon.visitorCity + id, arg1);

					if (id.equals(trafficCommon.configList.get(0).get("id"))) {
						showRoadStatus = arg1;
						mapThread.setSeg(showRoadStatus);
						mapThread.RefBitmap();
						if (showRoadStatus) {
							if (!trafficCommon.roadStatus.getStatusMsgs().isEmpty()) {
								traffic_down.setVisibility(View.VISIBLE);
							}
						}else {
							traffic_down.setVisibility(View.GONE);
						}
					}
					if (fl_mapview.findViewById(R.id.rl) != null){
						fl_mapview.removeView(fl_mapview.findViewById(R.id.rl));
					}
					mapView.postInvalidate();
				}
			});

			return view;
		}

	}

	

	/**
	 * Applies only when the city has highway data. The button reloads mapThread with the highway
	 * file on a worker thread, but only while no drawing or refresh is running, the highway file
	 * exists and the city map has finished loading. Otherwise a toast gives the reason.
	 */
	private void initHighWay() {
		if (trafficCommon.isHighWay) {
			btnHighWay.setVisibility(View.VISIBLE);
			btnHighWay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mapThread.isDrawing && !isRefRoadStatus) {
						if (new File(trafficCommon.path + trafficCommon.visitorCity + "1.dat").exists() && mapThread.isLoadMap){
							forbiddenDrawMap = true;
							traffic_down.setVisibility(View.GONE);
							// Setting isSearch first makes the toggle below hide the search bar.
							isSearch = true;
							displayOrHideSearchBar();
							final ProgressDialog pd = showProgressDialog(null, "正在加载高速地图，请稍候…", true, false);
							new Thread() {
								public void run() {
									showRoadStatus = false;
									trafficCommon.isHighwayStatus = true;
									byte[] cityData = trafficCommon.tool.readFileSDK(trafficCommon.path + trafficCommon.visitorCity + "1.dat");
									// The old map is unloaded before the new one is loaded, all on
									// this worker thread. The highway map is then drawn once
									// 2006 arrives.
									mapThread.UnLoadMap();
									mapThread.LoadMap(cityData, cityData.length, trafficCommon.visitorCity,
											canvasWidth, canvasHeight, false);
									x2 = x1 = y2 = y1 = 0;
									cityData = null;
									pd.dismiss();
									Message msg = handler.obtainMessage(2006);
									handler.sendMessage(msg);
								};
							}.start();
						}else if (!mapThread.isLoadMap){
							Toast.makeText(Traffic.this,
									"市区地图正在加载中，不能切换哦",
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(Traffic.this,
									"高速地图下载未完成，请到 更多/下载地图  中下载",
									Toast.LENGTH_SHORT).show();
						}
					}else{
						Log.e("wjdebug","wjisdraw:"+mapThread.isDrawing+" isrefraod"+isRefRoadStatus);
					}
				}
			});
		}
	}

	/**
	 * Restores the city controls after a return from highway mode, centres the map and re-applies
	 * the default zoom and layers. button and list look up the same view.
	 */
	private void initCityMapView() {
		Log.e("wjdebug","wj--initCityMapView");


		Button button = (Button) findViewById(R.id.list);
		Button list = (Button) findViewById(R.id.list);
		list.setVisibility(View.VISIBLE);
		layTopNav.setVisibility(View.VISIBLE);
		mapMode.setVisibility(View.GONE);
		myMapView.setVisibility(View.VISIBLE);
		btnHighWay.setVisibility(View.VISIBLE);
		layBottom.setVisibility(View.VISIBLE);
		
		int[] logicCenterDot = new int[2];
		if (mapThread.m_rtMap != null) {
			logicCenterDot[0] = mapThread.m_rtMap[2]/2;
			logicCenterDot[1] = mapThread.m_rtMap[3]/2;
			mapDisplayCenterMoveTo(logicCenterDot);
		}
		
		TLog.d("返回市区等级  " + scaleSelect + "+++");
		zoomAndRoadStatusVersion();
	}

	/**
	 * Switches the controls to highway mode. The list button becomes a refresh button. The back
	 * button reloads the city map on a worker, refreshes its status under lock and posts 2008.
	 */
	private void initHighWayView() {
		forbiddenDrawMap = false;
		Button list = (Button) findViewById(R.id.list);
		list.setVisibility(View.VISIBLE);
		list.setText("刷新");
		list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshRoadStatus();
			}
		});
		btnHighWay.setVisibility(View.GONE);
		
		text.setText("高速路况");
		layTopNav.setVisibility(View.GONE);
		mapMode.setVisibility(View.VISIBLE);
		myMapView.setVisibility(View.GONE);
		layBottom.setVisibility(View.GONE);
		trafficCommon.isHighwayStatus = true;

		int[] logicCenterDot = new int[2];
		if (mapThread.m_rtMap != null) {
			logicCenterDot[0] = mapThread.m_rtMap[2]/2;
			logicCenterDot[1] = mapThread.m_rtMap[3]/2;
			mapDisplayCenterMoveTo(logicCenterDot);
		}
		
		TLog.d("高速等级  " + scaleSelect + "+++");
		zoomAndRoadStatusVersion();
		
		btnHighwayBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mapThread.isDrawing && !isRefRoadStatus){
					forbiddenDrawMap = true;
					final ProgressDialog pd = showProgressDialog(null, "正在加载市区地图，请稍候…", true, false);
					new Thread() {
						public void run() {
							showRoadStatus = false;
							trafficCommon.isHighwayStatus = false;
							byte[] cityData = trafficCommon.tool.readFileSDK(trafficCommon.path + trafficCommon.visitorCity + ".dat");
							mapThread.UnLoadMap();
							mapThread.LoadMap(cityData, cityData.length, trafficCommon.visitorCity,
									canvasWidth, canvasHeight, false);
							x2 = x1 = y2 = y1 = 0;
							cityData = null;
							synchronized(lock){
								RefreshStatus();
							}
							pd.dismiss();
							forbiddenDrawMap = false;
							Message msg = handler.obtainMessage(2008);
							handler.sendMessage(msg);
						};
					}.start();
				}
			}
		});
	}

	/**
	 * Runs one status refresh on a new thread under lock. isRefRoadStatus blocks map switching
	 * meanwhile, and 2002 rebuilds the status bar afterwards.
	 */
	private void refreshRoadStatus() {
		new Thread(){    
            @Override    
            public void run() { 
            	synchronized(lock){
					isRefRoadStatus = true;
					progressStatuses.add(ProgressStatus.loadRoadStatus);
					handler.sendEmptyMessage(2004);
					RefreshStatus();
					Message msg = handler.obtainMessage(2002);
					handler.sendMessage(msg);
					progressStatuses.remove(ProgressStatus.loadRoadStatus);
					handler.sendEmptyMessage(2004);
					isRefRoadStatus = false;
				}
            }
         }.start();
	}
	
	/**路况状态栏  */
	private void initRollStatusRoad() {

		// Rebuilds the status bar and its popup list from trafficCommon.roadStatus on every call.
		// When there are no messages, or the road layer is off, the bar is hidden and nothing else
		// is built, so the earlier popup stays in place.
		traffic_down = (LinearLayout) findViewById(R.id.traffic_downtab);
		TextView traffic_text = (TextView) findViewById(R.id.traffic_text);
		TextView traffic_txtUsrIntro = (TextView) findViewById(R.id.traffic_txtUsrIntro);
		arrow = (ImageView) findViewById(R.id.arrow);
		
		mViewFlipper = new ViewFlipper(Traffic.this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_enter));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_exit));

		
		
		RoadStatus roadStatus = trafficCommon.roadStatus;
		List<RoadStatus.RoadStatusMsg> statusMsgs = roadStatus.getStatusMsgs();
		showRoadStatus = getShowRoadStatus();
		if (!statusMsgs.isEmpty() && showRoadStatus) {
			traffic_down.setVisibility(View.VISIBLE);
		} else {
			traffic_down.setVisibility(View.GONE);
			return;
		}

		if (roadStatus.getNickName() != null){
			traffic_text.getPaint().setFakeBoldText(true); 
			traffic_text.setText(roadStatus.getNickName());
		}
		traffic_txtUsrIntro.setText(TextUtils.isEmpty(roadStatus.getUsrIntroduction()) ? "" : roadStatus.getUsrIntroduction());
			
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		// Each message becomes a map of text, time and id. Only text and time are shown; id is
		// read back on click.
		statusList = new ArrayList<Map<String, CharSequence>>();
		for (int i = 0; i < statusMsgs.size(); i++) {
			Map<String, CharSequence> item = new HashMap<String, CharSequence>();
			item.put("text", statusMsgs.get(i).getMsg());
			item.put("time", statusMsgs.get(i).getTime());
			item.put("id", String.valueOf(statusMsgs.get(i).getId()));
			statusList.add(item);
		}
		ListView poplist = new ListView(this);
		poplist.setVerticalScrollBarEnabled(true);
		poplist.setCacheColorHint(0);
		poplist.setDivider(new ColorDrawable(Color.argb(255, 103, 103, 103)));
		poplist.setDividerHeight(1);

		SimpleAdapter adapter = new SimpleAdapter(this, statusList,
				R.layout.popuplistview, new String[] { "text", "time" },
				new int[] { R.id.traffic_text, R.id.traffic_time }) {
		};
		poplist.setAdapter(adapter);

		mLayout.addView(poplist);
		
		poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Clears the held status, passes the chosen message id with code 8 and closes this
				// screen.
				trafficCommon.roadStatus = new RoadStatus();
				intent.putExtra("trafficId", Integer.parseInt(statusList.get(position).get("id").toString()));
				HtmlWebView.handlerResult(Traffic.this, trafficCommon, 8, intent);
				popupWindow.dismiss();
				finish();
			}
		});

		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(600000);
		popupWindow = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));

		popupWindow.update();
		traffic_down.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// 显示/隐藏
				if (popupWindow != null && !isSearch){
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
						mViewFlipper.startFlipping();
						mapView.postInvalidate();
					}else {
						View traffic_laout = findViewById(R.id.traffic_laout);
						// Fills the space below the status bar; for example, a 700 px map frame
						// under a 60 px bar gives a 640 px popup.
						popupWindow.setHeight(fl_mapview.getHeight()
								- traffic_laout.getHeight());
						popupWindow.showAsDropDown(traffic_laout);
						arrow.setImageResource(R.drawable.arrow_up);
						mViewFlipper.startFlipping();
					}
				}
				return false;
			}

		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				arrow.setImageResource(R.drawable.arrow_down);
			}
		});
	}

	/**初始化控件 */
	private void init() {

		// Binds the views and gives most buttons one shared listener. traffic_search is given
		// another listener later in onCreate, which replaces this one.
		progressText = (TextView) findViewById(R.id.progress_text);
		progress = (LinearLayout) findViewById(R.id.progress);
		site = (Button) findViewById(R.id.site);
		ta = (ImageView) findViewById(R.id.ta);
		traffic_home = (NavButton) findViewById(R.id.home);
		traffic_bottom11 = (NavButton) findViewById(R.id.traffic_bottom11);
		traffic_bottommap = (NavButton) findViewById(R.id.traffic_bottommap);
		traffic_back = (NavButton) findViewById(R.id.traffic_back);
		traffic_more = (NavButton) findViewById(R.id.traffic_more);
		traffic_friend = (ImageView) findViewById(R.id.traffic_friend);
		popupsearch = (Button) findViewById(R.id.popupsearch);
		traffic_search = (ImageView) findViewById(R.id.traffic_searh);
		layMain = (FrameLayout) findViewById(R.id.layMain);
		fl_mapview = (FrameLayout) findViewById(R.id.search_mapview);
		layTopNav = (LinearLayout) findViewById(R.id.traffic_tab);
		traffic_refresh = (Button) findViewById(R.id.traffic_refresh);

		layBottom = (LinearLayout) findViewById(R.id.traffic_bottom);

		
		btnHighwayBack = (Button) findViewById(R.id.back);
		btnHighWay = (Button) findViewById(R.id.highway);

		BtnClcikListener listener = new BtnClcikListener();

		site.setOnClickListener(listener);
		ta.setOnClickListener(listener);
		
		popupsearch.setOnClickListener(listener);
		traffic_home.setOnClickListener(listener);
		traffic_bottom11.setOnClickListener(listener);
		traffic_bottommap.setOnClickListener(listener);
		traffic_back.setOnClickListener(listener);
		traffic_more.setOnClickListener(listener);
		traffic_friend.setOnClickListener(listener);
		traffic_refresh.setOnClickListener(listener);
		traffic_search.setOnClickListener(listener);
	}

			
	/**
	 * One listener for the navigation buttons, switching on the view id. Most branches hand a code
	 * to HtmlWebView.handlerResult and close this screen.
	 */
	class BtnClcikListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.site: {// 回到我的定位
				// If GPS says the user is in another city, it offers a city switch instead of
				// locating. Otherwise a GPS run starts only if none is already running; isLocating
				// is cleared when case 2005 arrives.
				if(trafficCommon.gpsCityId != -1 && trafficCommon.gpsCityId != trafficCommon.visitorCity){
					changeDialog("是否重新定位到所在城市?");
				}else {
					Toast.makeText(Traffic.this, "正在等待定位...", Toast.LENGTH_SHORT).show();
					lastBtnAboutLocate = msg_located_locate;
					if (!isLocating) {
						isLocating = true;
						progressStatuses.add(ProgressStatus.loadGps);
						handler.sendEmptyMessage(2004);
						new GpsOps(Traffic.this, trafficCommon, handler, 2005, GPS_OUT_TIME).beginGpsOperation();
					}
				}
				break;
			}
			case R.id.ta: {// 我要标注
				// Marking needs the road layer, so that layer is turned on and saved first. With a
				// fix, marking starts now; without one, it starts from case 2005.
				if (!showRoadStatus) {
					showRoadStatus = true;
					if (!trafficCommon.configList.isEmpty()){
						DatabaseOperator.savaLayerConfig(Traffic.this, trafficCommon.visitorCity + trafficCommon.configList.get(0).get("id"), showRoadStatus);
					}
				}
				if (hasLocation()) {
					toMark(true);
				}else {
					Toast.makeText(Traffic.this, "正在等待定位...", Toast.LENGTH_SHORT).show();
					lastBtnAboutLocate = msg_located_ta;
					if (!isLocating) {
						isLocating = true;
						progressStatuses.add(ProgressStatus.loadGps);
						handler.sendEmptyMessage(2004);
						new GpsOps(Traffic.this, trafficCommon, handler, 2005, GPS_OUT_TIME).beginGpsOperation();
					}
				}
				break;
			}
			case R.id.traffic_friend: {// 我的身边
				TLog.d("我的身边");
				if (trafficCommon.gpsCityId != -1 && trafficCommon.gpsCityId != trafficCommon.visitorCity){
					changeDialog("是否重新定位到所在城市?");
				}else {
					// Code 4 needs a fix, and when gpsCityId is -1 that fix must also lie inside
					// the loaded map.
					if (!hasLocation()) {
						Toast.makeText(Traffic.this, "正在等待定位...", Toast.LENGTH_SHORT).show();
						lastBtnAboutLocate = msg_located_side;
						if (!isLocating) {
							isLocating = true;
							progressStatuses.add(ProgressStatus.loadGps);
							handler.sendEmptyMessage(2004);
							new GpsOps(Traffic.this, trafficCommon, handler, 2005, GPS_OUT_TIME).beginGpsOperation();
						}
					}else if(trafficCommon.gpsCityId == -1 && !inMapBoundary(trafficCommon.dGeoLongitude, trafficCommon.dGeoLatitude)){
						Toast.makeText(Traffic.this, "定位当前城市失败，不能进入方圆三公里", Toast.LENGTH_SHORT).show();
					}else{
						HtmlWebView.handlerResult(Traffic.this, trafficCommon, 4, intent);
						finish();
					}
				}
				break;
			}
			case R.id.traffic_refresh:
			case R.id.traffic_bottom11: {// 刷新

				refreshRoadStatus();
				break;
			}
			case R.id.popupsearch: {// 商家搜索
				TLog.d("商家搜索");
				// The query is saved to the recent list before the screen is left.
				persistSearchConditon();
				isSearchMode = true;
				poiStr = searchText.getText().toString();
				intent.putExtra("poiStr", poiStr);
				int[] client = new int[2];
				int[] logic = new int[2];

				// Sends the visible area as mToJwd values: the screen centre, the bottom-left
				// corner as min and the top-right corner as max. Each is written as y then x, so
				// the wd value comes first.
				client[0] = mapThread.GetWidth() / 2;
				client[1] = mapThread.GetHeight() / 2;
				clientToLogic(logic, client);
				PointF temp = mToJwd(logic[0], logic[1]);
				intent.putExtra("center", temp.y + "," + temp.x);

				client[0] = MIN_ERROR;
				client[1] = mapThread.GetHeight();
				clientToLogic(logic, client);
				temp = mToJwd(logic[0], logic[1]);
				intent.putExtra("min", temp.y + "," + temp.x);

				client[0] = mapThread.GetWidth();
				client[1] = MIN_ERROR;
				clientToLogic(logic, client);
				temp = mToJwd(logic[0], logic[1]);
				intent.putExtra("max", temp.y + "," + temp.x);
				// An empty gps value is sent when the current coordinates fall outside the map.
				if (!inMapBoundary(trafficCommon.dGeoLongitude,
						trafficCommon.dGeoLatitude)) {
					intent.putExtra("gps", "");
				} else {
					intent.putExtra("gps", trafficCommon.dGeoLongitude + ","
							+ trafficCommon.dGeoLatitude);
				}
				HtmlWebView.handlerResult(Traffic.this,
						trafficCommon, 29, intent);
				finish();
				break;
			}
			case R.id.traffic_more: {// 更多
				TLog.d("more");
				HtmlWebView.handlerResult(Traffic.this,
						trafficCommon, 15, intent);
				finish();
				break;
			}
			case R.id.traffic_back: {// 我自己
				TLog.d("我自己");
				HtmlWebView.handlerResult(Traffic.this,
						trafficCommon, 14, intent);
				finish();
				break;
			}
			case R.id.traffic_bottommap: {// 商场大地图
				HtmlWebView.handlerResult(Traffic.this,
						trafficCommon, 93, intent);
				finish();
				break;
			}
			case R.id.home: {// 基本首页
				TLog.d("首页");
				HtmlWebView.handlerResult(Traffic.this,
						trafficCommon, 96, intent);
				finish();
				break;
			}
			default:
				break;
			}
		}
		
	}

	/**
	 * Same toggle as displayOrHideSearchBar, but without the icon change and without showing the
	 * keyboard. It still returns the platform's result.
	 */
	@Override
	public boolean onSearchRequested() {
		LinearLayout fl = (LinearLayout) findViewById(R.id.popup_linear);
		if (isSearch) {
			fl.setVisibility(View.GONE);
			isSearch = false;
			searchText.setText("");
			if (imm != null) {
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
		} else {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			fl.setVisibility(View.VISIBLE);
			isSearch = true;
		}
		return super.onSearchRequested();
	}

	/**
	 * Rounds to the nearest pixel; at density 2.0, 40 dp gives 80.5, which becomes 80.
	 */
	public int dip2px(float args1) {
		return (int) (dipScale * args1 + 0.5f);
	}

	/**
	 * Every dialog shown through here is recorded so that onDestroy can dismiss it.
	 */
	private ProgressDialog showProgressDialog(CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable) {
		ProgressDialog dialog = ProgressDialog.show(this, title, message, indeterminate, cancelable);
		dialogList.add(dialog);
		return dialog;
	}

	private void dismissAllDialog() {
		if (!dialogList.isEmpty()) {
			for (Dialog dialog : dialogList) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * Starts a new refresh thread each time the screen becomes visible; onStop stops it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		runAutoRefresh = true;
		refreshMapThread = new RefreshMapThread();
		refreshMapThread.start();
	}
	
	/**
	 * Resets the zoom bookkeeping to DEFAULT_SCALE and then places overlays. With nothing to show,
	 * it loads layers through initMyView; otherwise getPoi places what is already held. Because
	 * scaleSelect is set to 0 first, the zoomInToScale branch is the one taken.
	 */
	private void zoomAndRoadStatusVersion() {
		initMapDisplayData();
		scaleSelect = 0;
		if (scaleSelect >= DEFAULT_SCALE) {
			zoomOutToScale(DEFAULT_SCALE, scaleSelect);		
		}else {
			zoomInToScale(DEFAULT_SCALE, scaleSelect);			
		}

		scaleSelect = DEFAULT_SCALE;
		if(!trafficCommon.jsonData.isEmpty() || !trafficCommon.placejsonData.isEmpty()){
			getPoi();
			if(btnHighWay != null){
				btnHighWay.setVisibility(View.GONE);
			}
		}

		if (trafficCommon.myViewList.isEmpty() && trafficCommon.placejsonData.isEmpty() && trafficCommon.jsonData.isEmpty()) {
			initMyView();
		} else {
			getPoi();
		}
		mapView.postInvalidate();
	}

	/**
	 * Stores the status version so that onResume and the next request can send it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//存入缓存中的版本
		DatabaseOperator.savaStatusVersion(this, trafficCommon, trafficCommon.isHighwayStatus);
		trafficCommon.contextIsTiffic = false;
	}

	/**
	 * A zero status means no version is known, so the stored version is loaded, and an empty value
	 * leaves it at 0. This runs on every resume, including the first, which may come before the
	 * map has loaded.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		if (trafficCommon.status == 0){
			//缓存中的版本
			String statusVersion = DatabaseOperator.readStatusVersion(this, trafficCommon, trafficCommon.isHighwayStatus);

			if (TextUtils.isEmpty(statusVersion)) {
				trafficCommon.status = 0;
			}else {
				trafficCommon.status = Integer.parseInt(statusVersion);
			}
		}
		zoomAndRoadStatusVersion();

	}
	
	/**
	 * My-side data is dropped so that a later visit does not show it again.
	 */
	@Override
	protected void onStop() {
		trafficCommon.jsonMySideData = new ArrayList<HashMap<String, String>>();
		// The interrupt wakes the refresh loop, which then ends.
		runAutoRefresh = false;
		refreshMapThread.interrupt();
		super.onStop();
	}

	/**
	 * Recycles the bitmaps, unloads the map and closes dialogs before mapThread is dropped. Touch
	 * and draw code dereference mapThread, so nothing may use it afterwards.
	 */
	@Override
	protected void onDestroy() {
		mapView.destroyBitmap();
		mapThread.UnLoadMap();
		dismissAllDialog();
		// 将mapThread置空，保证页面内存正常
		// 当回到这个界面的时候会重新加载地图
		mapThread = null;
		trafficCommon.isTrafficShow = false;
		super.onDestroy();
	}

	/**
	 * A Back key press opens an exit dialog and is consumed, since the event is not passed to
	 * super. Confirming finishes every registered activity and ends the process. Other keys pass
	 * through normally.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.dialog_question).setTitle("退出应用程序")
					.setMessage("是否退出" + getResources().getString(R.string.app_name) + "软件?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CommonStatic.destoryAllActivity = true;
							finish();
							for (Activity activity : CommonStatic.allActivityList) {
								activity.finish();
							}
							android.os.Process.killProcess(android.os.Process
									.myPid());
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			flag=false;
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * Draws the map from the bitmaps mapThread provides, with drag and pinch previews, and turns
	 * touches into moves, zooms or road marks.
	 */
	class MapView extends View {
		/**
		 * onDraw only draws while mapDrawCount is below REQ_DRAW_COUNT. postInvalidate resets the
		 * count, so each request allows two draws. The first 98 draws do not count at all, while
		 * first_req_draw_count steps down from 100 to 2.
		 */
		private static final int REQ_DRAW_COUNT = 2;
		private int charX1;
		private int charX2;
		private int charY1;
		private int charY2;
		private int[] clipBox = new int[4];
		int retX;
		int retY;
		int poiNum = 0;

		Pio[] pio = null;

		Road[] road = RoadString.allRoad;
		Paint sPaint = new Paint();
		public ArrayList bufferX = new ArrayList();
		public ArrayList<Integer> indexBuffer = new ArrayList<Integer>();

		public int roadFontSize = 12;

		Path path = new Path();
		public String lineBackColor;// 线路底色背景
		public int[] riverColor;
		public int[][] riverColors = { { 242, 239, 233 }, // 背景
				{ 242, 239, 233 },// 绿地
				{ 242, 239, 233 },// 地面
				{ 153, 180, 207 },// 河流
				{ 153, 180, 207 },// 海
				{ 153, 180, 207 },// 湖泊
				{ 242, 239, 233 },// 铁路
				{ 242, 239, 233 },// 建筑物
				{ 242, 239, 233 },// 注记
				{ 242, 239, 233 },// 岛
				{ 242, 239, 233 },// 机场
				{ 242, 239, 233 },// 高速公路
				{ 242, 239, 233 },// 省道
				{ 242, 239, 233 },// 其他公路
				{ 242, 239, 233 },// 步行街
				{ 242, 239, 233 },// 地铁
				{ 242, 239, 233 },// 高铁
				{ 242, 239, 233 }

		};

		public int[] g_FontSizeRoadName = { 14, 14, 13, 13, 11, 11, 9, 11, 11, 0, 0, 0, 0, 0 };
		public int[][] seg_width = { { 1, 1, 3, 4, 8, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8 }, // 白天
				{ 1, 1, 2, 4, 6, 6, 6, 6, 6, 8, 8, 8, 8, 8, 8 }, // 白天
				{ 1, 1, 2, 3, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 6 }, // 白天
				{ 1, 1, 1, 1, 4, 4, 6, 7, 6, 6, 6, 6, 6, 6, 6 }, // 白天
				{ 1, 1, 1, 1, 3, 3, 5, 6, 4, 4, 4, 4, 4, 4, 4 }, // 白天
				{ 1, 1, 1, 2, 4, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4 }, // 白天
				{ 1, 1, 1, 2, 4, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4 }, // 白天
				{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, };

		public int[][] scale_width = { { 1, 1, 2, 4, 8, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8 }, // 白天
				{ 1, 1, 2, 4, 6, 6, 6, 6, 6, 8, 8, 8, 8, 8, 8 }, // 白天
				{ 1, 1, 1, 2, 6, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6 }, // 白天
				{ 1, 1, 1, 1, 6, 6, 3, 6, 6, 6, 6, 6, 6, 6, 6 }, // 白天
				{ 1, 1, 1, 1, 4, 4, 1, 4, 4, 4, 4, 4, 4, 4, 4 }, // 白天
				{ 1, 1, 1, 2, 4, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4 }, // 白天
				{ 1, 1, 1, 2, 4, 4, 3, 4, 4, 4, 4, 4, 4, 4, 4 }, // 白天
				{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, // 白天
				{ 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, // 白天
				{ 1, 1, 2, 4, 8, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8 }, // 晚上
				{ 1, 1, 2, 4, 6, 6, 6, 6, 6, 8, 8, 8, 8, 8, 8 }, // 晚上
				{ 1, 1, 1, 2, 6, 6, 4, 6, 6, 6, 6, 6, 6, 6, 6 }, // 晚上
				{ 1, 1, 1, 1, 6, 6, 3, 6, 6, 6, 6, 6, 6, 6, 6 }, // 晚上
				{ 1, 1, 1, 1, 4, 4, 1, 4, 4, 4, 4, 4, 4, 4, 4 }, // 晚上
		};

		public int lineWidth = 1;
		

		public String[][] lineClolors = { { "#ffc345", "#d29400" },
				{ "#ffdf46", "#d2b941" }, { "#fffea9", "#ceba75" },
				{ "#ffffff", "#e0dbd2" }, { "#ffffff", "#e0dbd2" },
				{ "#ffdf46", "#d2b941" }, { "#ffc345", "#d29400" },
				{ "#000000", "#e0dbd2" }, { "#000000", "#e0dbd2" } };

		public ArrayList roadName = new ArrayList(); // 路名名称
		public ArrayList roadNamePoint = new ArrayList();// 路名位置
		public ArrayList roadNameSize = new ArrayList();// 路名字号大小
		public int[] poiIcon = { R.drawable.poi35, R.drawable.poi35,
				R.drawable.poi35, R.drawable.poi35, R.drawable.poi35,
				R.drawable.poi35, R.drawable.poi35, R.drawable.poi35,
				R.drawable.poi9, R.drawable.poi10, R.drawable.poi35,
				R.drawable.poi12, R.drawable.poi13, R.drawable.poi14,
				R.drawable.poi15, R.drawable.poi35, R.drawable.poi17,
				R.drawable.poi35, R.drawable.poi19, R.drawable.poi35,
				R.drawable.poi21, R.drawable.poi35, R.drawable.poi23,
				R.drawable.poi35, R.drawable.poi35, R.drawable.poi26,
				R.drawable.poi27, R.drawable.poi28, R.drawable.poi29,
				R.drawable.poi30, R.drawable.poi31, R.drawable.poi32,
				R.drawable.poi33, R.drawable.poi34, R.drawable.poi35 };
		public int backColor = 0xffffff;

		public int roadNumColor = 0x000000;
		public String lineColor = "#000000";

		public int[] scaleLable = { 5, 40, 10, 3, 12 };
		public int scaleNum = 5;

		private int mapDrawCount = 0;
		private int first_req_draw_count = 100;
		public int start = 0;
		public int dist = 0;

		public MapView(Context context) {
			super(context);
		}

		
		/**
		 * Every redraw request goes through here, so callers never need to reset mapDrawCount
		 * themselves.
		 */
		@Override
		public void postInvalidate() {
			mapDrawCount = 0;
			super.postInvalidate();
		}

		@Override
		protected void onDraw(Canvas mcanvas) {
			if (mapDrawCount < REQ_DRAW_COUNT && !forbiddenDrawMap) {
				TLog.d("====map view statDraw  first_req_draw_count=" + first_req_draw_count + " other_count="+ mapDrawCount);
				super.onDraw(mcanvas);
				canvas.drawColor(Color.rgb(237, 237, 237));
				paint.setAntiAlias(true);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setStrokeJoin(Paint.Join.ROUND);
				setFocusableInTouchMode(true);
				int width = mcanvas.getWidth();
				int height = mcanvas.getHeight();

				// The map bitmap is zoomRatio times the screen size, so half the overflow is cut
				// off on each side. Width 480 with zoomRatio 1.5 gives 720 - 480 = 240, half of
				// which is 120, so the bitmap is drawn at -120.
				int x = (int) (width * mapThread.zoomRatio) - width;
				int y = (int) (height * mapThread.zoomRatio) - height;
				x >>= 1;
				y >>= 1;

				if (mapThread.isLoadMap) {
					x = 0 - x;
					y = 0 - y;
					if (mapThread.nowMap != null
							&& !mapThread.nowMap.isRecycled()
							&& mapThread.canUseNowMap) {
						// A fresh nowMap is copied into a new lastMap and then recycled, so onDraw
						// only ever draws lastMap. On OutOfMemoryError, lastMap stays null and
						// canUseNowMap is set again, so the copy is retried on the next draw.
						mapThread.canUseNowMap = false;

						if (mapThread.lastMap != null
								&& !mapThread.lastMap.isRecycled()) {
							mapThread.lastMap.recycle();
							mapThread.lastMap = null;
						}
						try {
							mapThread.lastMap = Bitmap.createBitmap(
									mapThread.nowMap.getWidth(),
									mapThread.nowMap.getHeight(),
									mapThread.nowMap.getConfig());
						} catch (java.lang.OutOfMemoryError e) {
							System.gc();
							mapThread.lastMap = null;
							mapThread.canUseNowMap = true;
						}
						if (mapThread.lastMap != null) {
							Canvas wjcanvas = new Canvas(mapThread.lastMap);
							if (wjcanvas != null) {
								wjcanvas.drawBitmap(mapThread.nowMap, 0, 0,
										paint);
							}
							mapThread.nowMap.recycle();
							mapThread.nowMap = null;
							mapThread.canUseNowMap = true;
						}

					}

					// No second finger is recorded, so lastMap is drawn shifted by the drag so
					// far.
					if (down1.x == 0 || down1.y == 0 || down2.x == 0
							|| down2.y == 0) {
						if (mapThread.lastMap != null
								&& !mapThread.lastMap.isRecycled()) {
							canvas.drawBitmap(mapThread.lastMap, x2 - x1 + x, y2
									- y1 + y, paint);
						} else {
							Toast.makeText(getContext(),
									"内存不足,系统正在回收,请稍后刷新...",
									Toast.LENGTH_LONG).show();
						}

					} else {
						// 双指缩放时按比例绘制上一张地图
						int upDistance = (up2.y - up1.y) * (up2.y - up1.y)
								+ (up2.x - up1.x) * (up2.x - up1.x);
						// Both distances are squared, so the ratio is the square of the change in
						// finger spread. Fingers 100 px apart at the start and 150 px now give
						// 22500 / 10000 = 2.25, which is clamped to 2.2. The scaled image stays
						// centred on the view.
						float scale = (float) upDistance / downDistance;
						if (scale < 0.45)
							scale = (float) 0.45;
						if (scale > 2.2)
							scale = (float) 2.2;
						int scaleWidth = (int) (mapThread.lastMap.getWidth() * scale);
						int scaleHeight = (int) (mapThread.lastMap.getHeight() * scale);
						Log.e("wjdebug", "downdistance:" + downDistance
								+ "scale:" + scale + " sw:" + scaleWidth
								+ " sh:" + scaleHeight);
						Rect src = new Rect(0, 0,
								mapThread.lastMap.getWidth(),
								mapThread.lastMap.getHeight());
						Rect dst = new Rect();
						dst.left = (width - scaleWidth) / 2;
						dst.top = (height - scaleHeight) / 2;
						dst.right = dst.left + scaleWidth;
						dst.bottom = dst.top + scaleHeight;
						canvas.drawBitmap(mapThread.lastMap, src, dst, paint);
					}

				}
				// 画我的坐标圆点
				if (hasLocation()) {
					if (mapThread.isLoadMap) {

						int[] logicDot = new int[2];
						int[] clientPoint = new int[2];
						// The fix is converted to client pixels and shifted by the drag and
						// overflow offsets, so the dot moves with the map.
						pnt = jwd2xy(trafficCommon.dGeoLongitude, trafficCommon.dGeoLatitude);
						logicDot[0] = pnt.x;
						logicDot[1] = pnt.y;
						logicToClient(logicDot, clientPoint);
						// locatedSuccess is cleared once the fix lies within RoadString.sizeX and
						// sizeY.
						if (locatedSuccess && checkGPS_map(pnt)){ 
							locatedSuccess = false;
						}
						clientPoint[0] += x2 - x1 + x;
						clientPoint[1] += y2 - y1 + y;

						paint.setStyle(Paint.Style.STROKE);
						Bitmap mySitebitmapTemp = BitmapFactory.decodeResource(
								getResources(), R.drawable.u40);
						// The dot icon is 15 dp square and is decoded and scaled on every draw.
						int siteSizePix = (int)TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 15, dm);
						Bitmap mySitebitmap = Bitmap.createScaledBitmap(
								mySitebitmapTemp,siteSizePix, siteSizePix, true);
						canvas.drawBitmap(mySitebitmap, clientPoint[0], clientPoint[1], paint);
					}
				}
				// Everything above went into mBitmap; this is the only draw onto the screen
				// canvas.
				mcanvas.drawBitmap(mBitmap, 0, 0, paint);
				
				if (first_req_draw_count > REQ_DRAW_COUNT) {
					first_req_draw_count--;
				} else {
					mapDrawCount++;
				}
			}
		}

		/**
		 * Ignores touches while mapThread is drawing or before the map has loaded; a false return
		 * on ACTION_DOWN means the view gets no more events from that gesture. The map only moves
		 * or zooms when fingers lift; moves only set the preview offsets.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			if (isSearch) {
				searchText.clearFocus();
				if (imm != null) {
					imm.hideSoftInputFromWindow(
							searchText.getWindowToken(), 0);			
				}

			}
			
			if (mapThread.isDrawing || !mapThread.isLoadMap) {
				return false;
			}
						
			int touchCount = event.getPointerCount();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					x1 = (int) event.getX();
					y1 = (int) event.getY();
					dx=x1;
					dy=y1;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// With two fingers, the drag offset is frozen and both positions are kept for
					// the pinch preview. Markers and bubbles are removed during moves, since they
					// would drift away from the map; getPoi puts them back after the redraw.
					if (touchCount == 1) {
						x2 = (int) event.getX();
						y2 = (int) event.getY();
					} else {
						x2 = x1;
						y2 = y1;
						Log.e("wjdebug", "pointermove");
						up1.x = (int) event.getX(0);
						up1.y = (int) event.getY(0);
						up2.x = (int) event.getX(1);
						up2.y = (int) event.getY(1);
						
					}
					removeMyViewPoi();
					removeSearchPoi();
					mapView.postInvalidate();
					break;
				}
				case MotionEvent.ACTION_POINTER_1_UP:
				case MotionEvent.ACTION_POINTER_2_UP: {// 第二个触摸点抬起
					
					// Zooms in when the fingers ended further apart than they started and out
					// otherwise, comparing squared distances.
					up1.x = (int) event.getX(0);
					up1.y = (int) event.getY(0);
					up2.x = (int) event.getX(1);
					up2.y = (int) event.getY(1);
					int oneDistance = (down2.y - down1.y) * (down2.y - down1.y) + (down2.x - down1.x)
							* (down2.x - down1.x);
					int twoDistance = (up2.y - up1.y) * (up2.y - up1.y) + (up2.x - up1.x)
							* (up2.x - up1.x);
					if (twoDistance > oneDistance) {
						zoomIn();
					} else {
						zoomOut();
					}
					mapView.postInvalidate();
					break;
				}
				case MotionEvent.ACTION_UP: {
					x2 = (int) event.getX();
					y2 = (int) event.getY();
		
					// A tap with no movement closes the layer bubble, unless the tap landed on a
					// marker whose touch listener set isClickEither.
					int mX = Math.abs(x2 - x1);
					int mY = Math.abs(y2 - y1);
					if(mX==0 && mY==0){
						if(myViewContentView != null && !isClickEither){
							fl_mapview.removeView(myViewContentView);
							myViewContentView = null;
							isPopupBubble = false;
						}
						isClickEither = false;
					}
					
					// Adds half the zoom overflow so the points are in map-bitmap coordinates, the
					// same shift that onDraw applied.
					int x = (int) (canvasWidth * mapThread.zoomRatio) - canvasWidth;
					int y = (int) (canvasHeight * mapThread.zoomRatio)
							- canvasHeight;
					
						x >>= 1;
						y >>= 1;
						x1 += x;
						y1 += y;
						x2 += x;
						y2 += y;

						if (touchCount == 1) {
							if (biaozhu == 1) {
								// In marking mode, a squared move under 100, that is, less than 10
								// px, counts as a tap and marks the road under the finger.
								// Anything longer is treated as a drag.
								if ((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1) < 100) {
									// 标注状态下点击，标注所点路段
									markRoadStatues(x2, y2);
								}else {
									mapThread.Move(x1, y1, x2, y2);
									refMap();
									mapView.postInvalidate();
								}
							}
							else{
								mapThread.Move(x1, y1, x2, y2);
								refMap();
								mapView.postInvalidate();
							}						
						}
					break;
				}
				case MotionEvent.ACTION_POINTER_2_DOWN:// 第二个触摸点按下
					// downDistance is the squared finger distance at the start of the pinch;
					// onDraw and the pointer-up case use it.
					down1.x = (int) event.getX(0);
					down1.y = (int) event.getY(0);
					down2.x = (int) event.getX(1);
					down2.y = (int) event.getY(1);

					downDistance = (down2.y - down1.y) * (down2.y - down1.y)
							+ (down2.x - down1.x) * (down2.x - down1.x);
					break;
				default:
					break;
			}
			return true;
		}

		public void destroyBitmap() {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
			}
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				tempBitmap.recycle();
				tempBitmap = null;
			}
		}


		/**
		 * Draws a zoom scale at (20, 70): a plus icon, seven ticks and a minus icon, then the mark
		 * placed (6 - scaleSelect) tick steps below the top, so scaleSelect 4 puts it two steps
		 * down. Icons are drawn at half size, and every bitmap is recycled before the method
		 * returns.
		 */
		private void drawScaling(int widthX, int widthY, Canvas canvas) {
			// 存储最初的偏移位置
			float[] start = { 20, 70 };
			float deep = start[1];

			// 加入图片
			Bitmap addbit_tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.add);
			Bitmap minbit_tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.min);
			Bitmap kedubit_tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.kedu);

			Bitmap markbit_tmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.mark);

			// 先定几个原始的图片大小系数
			int[] size_addbit = { (int) (addbit_tmp.getWidth() * 0.5),
					(int) (addbit_tmp.getHeight() * 0.5) };
			int[] size_minbit = { (int) (minbit_tmp.getWidth() * 0.5),
					(int) (minbit_tmp.getHeight() * 0.5) };
			int[] size_kedu = { (int) (kedubit_tmp.getWidth() * 0.5),
					(int) (kedubit_tmp.getHeight() * 0.5) };
			int[] size_mark = { (int) (markbit_tmp.getWidth() * 0.5),
					(int) (markbit_tmp.getHeight() * 0.5) };

			float kedu_x = start[0] + (size_addbit[0] - size_kedu[0]) / 2.0f;
			float mark_x = start[0] + (size_addbit[0] - size_mark[0]) / (float) 1.6;
			float kedu_offset_y = (size_kedu[1]) / (float) 4.5;
			float acutal_kedu_y = size_kedu[1] - kedu_offset_y;

			float mark_start_y = start[1] + size_addbit[1] + size_kedu[1]
					/ 3.0f - kedu_offset_y;

			Bitmap addbit = Bitmap.createScaledBitmap(addbit_tmp,
					size_addbit[0], size_addbit[1], false);
			Bitmap minbit = Bitmap.createScaledBitmap(minbit_tmp,
					size_minbit[0], size_minbit[1], false);
			Bitmap kedubit = Bitmap.createScaledBitmap(kedubit_tmp,
					size_kedu[0], size_kedu[1], false);

			Bitmap markbit = Bitmap.createScaledBitmap(markbit_tmp,
					size_mark[0], size_mark[1], false);

			// 在主画布上画
			canvas.drawBitmap(addbit, start[0], deep, paint);
			deep = deep + size_addbit[1];
			for (int i = 0; i < 7; i++) {
				canvas.drawBitmap(kedubit, kedu_x, deep, paint);
				deep = deep + acutal_kedu_y;
			}
			canvas.drawBitmap(minbit, start[0], deep, paint);

			canvas.drawBitmap(markbit, mark_x, mark_start_y + (6 - scaleSelect)
					* (acutal_kedu_y), paint);
			// 释放
			addbit_tmp.recycle();
			minbit_tmp.recycle();
			kedubit_tmp.recycle();
			markbit_tmp.recycle();

			addbit.recycle();
			minbit.recycle();
			kedubit.recycle();
			markbit.recycle();
		}

		/**
		 * True when (x4, y4) lies inside or on the triangle (x1, y1), (x2, y2), (x3, y3). Each
		 * pair of terms tests whether the point and the third corner lie on the same side of one
		 * edge, and a zero product counts as the same side.
		 */
		public boolean pointInSan(int x1, int y1, int x2, int y2, int x3,
				int y3, int x4, int y4) {
			boolean result = false;
			int t1 = (y2 - y1) * (x4 - x1) + (x1 - x2) * (y4 - y1);
			int t2 = (y2 - y1) * (x3 - x1) + (x1 - x2) * (y3 - y1);
			int t3 = (y3 - y1) * (x4 - x1) + (x1 - x3) * (y4 - y1);
			int t4 = (y3 - y1) * (x2 - x1) + (x1 - x3) * (y2 - y1);
			int t5 = (y3 - y2) * (x4 - x2) + (x2 - x3) * (y4 - y2);
			int t6 = (y3 - y2) * (x1 - x2) + (x2 - x3) * (y1 - y2);
			if (t1 * t2 >= 0 && t3 * t4 >= 0 && t5 * t6 >= 0) {
				result = true;
			}
			return result;
		}

	}

	/**
	 * Returns false whatever happens; the map is redrawn through refMap.
	 */
	public boolean zoomIn() {
		mapThread.ZoomIn();
		refMap();
		return false;
	}

	public boolean zoomOut() {
		mapThread.ZoomOut();
		refMap();
		return false;
	}

	/**
	 * Makes no change and returns false for any input.
	 */
	public boolean zoomOutToScale(int level, int curLevel) {
		return false;
	}

	public boolean zoomInToScale(int level, int curLevel) {
		return false;
	}

	/**
	 * Only starts a redraw when the map is loaded and idle. The drawMap status added here is
	 * removed by the "drawmapok" message.
	 */
	public void refMap() {
		if (mapThread != null && !mapThread.isDrawing && mapThread.isLoadMap) {
			progressStatuses.add(ProgressStatus.drawMap);
			handler.sendEmptyMessage(2004);
			mapThread.RefBitmap();
		}
	}
	
	/**
	 * Linear map from screen pixels to logic units, with y flipped because logic y grows upward.
	 * Say client 0..480 x 0..800 shows logic x 1000..2000 and y 3000..5000. Client (240, 400)
	 * gives x = 240 * 1000 / 480 + 1000 = 1500 and y = (800 - 400) * 2000 / 800 + 3000 = 4000.
	 */
	public boolean clientToLogic(int[] logicPoint, int[] clientPoint) {
		int cx = clientPoint[0];
		int cy = clientPoint[1];

		int iWidth1 = mapThread.m_rtClient[2] - mapThread.m_rtClient[0];
		int iHeight1 = mapThread.m_rtClient[3] - mapThread.m_rtClient[1];

		int iWidth2 = mapThread.m_rtMapDisplay[2] - mapThread.m_rtMapDisplay[0];
		int iHeight2 = mapThread.m_rtMapDisplay[1] - mapThread.m_rtMapDisplay[3];

		logicPoint[0] = (int) ((double) (cx - mapThread.m_rtClient[0]) * iWidth2
				/ iWidth1 + mapThread.m_rtMapDisplay[0]);
		logicPoint[1] = (int) ((double) (mapThread.m_rtClient[1] + iHeight1 - cy)
				* iHeight2 / iHeight1 + mapThread.m_rtMapDisplay[3]);
		return true;

	}

	/**
	 * Inverse of clientToLogic; with the same rectangles, logic (1500, 4000) maps back to (240,
	 * 400). Returns false, leaving clientPoint untouched, when either rectangle is missing or the
	 * display area is zero.
	 */
	public boolean logicToClient(int[] logicPoint, int[] clientPoint) {
		if (mapThread.m_rtClient == null || mapThread.m_rtMapDisplay == null) {
			return false;
		}
		int lx = logicPoint[0];
		int ly = logicPoint[1];

		int iWidth1 = mapThread.m_rtClient[2] - mapThread.m_rtClient[0];
		int iHeight1 = mapThread.m_rtClient[3] - mapThread.m_rtClient[1];
		int iWidth2 = mapThread.m_rtMapDisplay[2] - mapThread.m_rtMapDisplay[0];
		int iHeight2 = mapThread.m_rtMapDisplay[1] - mapThread.m_rtMapDisplay[3];

		if (iWidth2 * iHeight2 == 0) {
			return false;
		}

		clientPoint[0] = (int) ((double) (lx - mapThread.m_rtMapDisplay[0])
				* iWidth1 / iWidth2 + mapThread.m_rtClient[0]);
		clientPoint[1] = (int) ((double) (mapThread.m_rtMapDisplay[3]
				+ iHeight2 - ly)
				* iHeight1 / iHeight2 + mapThread.m_rtClient[1]);
		return true;
	}

	/**
	 * Polls every 100 ms until mapThread stops drawing. It then moves the map as if the target's
	 * client point were dragged to the client centre, so the logic point ends up in the middle.
	 */
	public void mapDisplayCenterMoveTo(int[] logicCenterDot) {
		// 移动到逻辑坐标
		
		if (mapThread != null) {
			
			try {
				while (mapThread.isDrawing){
					Thread.sleep(100);
				}
			} catch (Exception e) { 
			}
			
			if (!mapThread.isDrawing && mapThread.isLoadMap){
				
				int startx = (mapThread.m_rtClient[0] + mapThread.m_rtClient[2])/2;
				int starty = (mapThread.m_rtClient[1] + mapThread.m_rtClient[3])/2;
				int[] array  = new int[2];
				logicToClient(logicCenterDot,array);
				mapThread.Move(array[0], array[1], startx, starty);
			}
		}
	}

	/**
	 * Marks a road near the GPS fix. Segments whose bounding box misses m_rtMapBoundary are
	 * skipped, and since d is fixed at 0.0 the first remaining segment is taken. Its data go into
	 * RoadString and code 16 is handed over. Returns the segment index, or -1.
	 */
	public int markRoadStatues() {
		int indexSegment_find = -1;
		int[] tempLogic = new int[2];
		int[] tempClient = new int[2];
		if (indexSegment_find == -1) {
			for (int i = 0; i < RoadString.roadSectNum; i++) {
				// limitPoint holds the node indices of the extreme points. The flat point array
				// stores node n's x at 2n and its y at 2n + 1, so node 3's y is element 7.
				int minX = RoadString.segmentPoint[i][RoadString.limitPoint[i][0] * 2];// xmin
				int minY = RoadString.segmentPoint[i][RoadString.limitPoint[i][1] * 2
						+ 1];// ymin
				int maxX = RoadString.segmentPoint[i][RoadString.limitPoint[i][2] * 2];// xmax
				int maxY = RoadString.segmentPoint[i][RoadString.limitPoint[i][3] * 2
						+ 1];// ymax

				if (minX > m_rtMapBoundary[2] || minY > m_rtMapBoundary[3]
						|| maxX < m_rtMapBoundary[0]
						|| maxY < m_rtMapBoundary[1]) {
					continue;
				}

				int[][] sectInfo = new int[RoadString.segmentNodeNum[i]][2];

				for (int j = 0; j < RoadString.segmentNodeNum[i]; j++) {
					tempLogic[0] = RoadString.segmentPoint[i][j * 2];
					tempLogic[1] = RoadString.segmentPoint[i][j * 2 + 1];
					logicToClient(tempLogic, tempClient);
					sectInfo[j][0] = tempLogic[0];
					sectInfo[j][1] = tempLogic[1];
				}
				int[] logicPoint = new int[2];
				int[] clientPoint = new int[2];
				pnt = jwd2xy(trafficCommon.dGeoLongitude, trafficCommon.dGeoLatitude);
				logicPoint[0] = pnt.x;
				logicPoint[1] = pnt.y;
				logicToClient(logicPoint, clientPoint);
				
					double d = 0.0;

					RoadString.distantGPS = String.valueOf(d);

					
					if (d<300) {

						indexSegment_find = i;
						TLog.d("Traffic----------标注路段ID=" + indexSegment_find);
						RoadString.segId = RoadString.segMentID[indexSegment_find];
						RoadString.m_roadName_mark = RoadString.roadWithRoadName[indexSegment_find];
						RoadString.m_roadSegName = RoadString.beginName[indexSegment_find] + "->" + RoadString.endName[indexSegment_find];
						RoadString.m_roadStatus = RoadString.statusIndex[indexSegment_find];
						break;
					}
				
			}
		}
		if (indexSegment_find != -1) {
			// The gps string is latitude then longitude, or just a comma when there is no fix.
			if(!hasLocation()){
				RoadString.gps = ",";
			}else {
				RoadString.gps = trafficCommon.dGeoLatitude + "," + trafficCommon.dGeoLongitude;
			}
			HtmlWebView.handlerResult(this,
					trafficCommon, 16, intent);
			finish();
		}

		return indexSegment_find;
	}
	
	/**
	 * East-west metres along the parallel at wd1: 2 * PI * R_A * cos(wd1) * |jd2 - jd1| / 360. At
	 * wd1 = 0, 0.001 degrees gives about 111.3 m. The absolute value keeps the result from ever
	 * being negative.
	 */
	double calc_jd_distance(double jd1, double wd1,double jd2, double wd2){
        double r_wd=R_A*Math.cos(PI*wd1/180);
        return PI*r_wd*2*(Math.abs(jd2-jd1))/360;
	};
	
	/**
	 * North-south metres: 2 * PI * R_B * |wd2 - wd1| / 360, which is about 110.9 m for 0.001
	 * degrees.
	 */
	double calc_wd_distance(double jd1, double wd1,double jd2, double wd2){
        double result=PI*R_B*2*(Math.abs(wd2-wd1))/360;
        return result;
	};

	/*
	 * 将逻辑坐标转为经纬度
	 */
	private static class PointF {
		/**
		 * x holds the jd value and y the wd value, as mToJwd fills them.
		 */
		public double x;
		public double y;
	}

	/**
	 * Inverse of jwd2xy for points east and north of the map origin. It divides metres by the
	 * metres per degree at the origin's latitude, so 111,319 m east at latitude 0 is one degree of
	 * jd.
	 */
	public PointF mToJwd(long x, long y) {
		PointF pnt1 = new PointF();
		double r_wd = R_A * Math.cos(PI * mapThread.latitude / 180); /* 经度范围下的纬度圆半径 */
		double tmp = PI * r_wd * 2 / 360; /* 1个经度范围线长 */

		double jd1 = x / tmp + mapThread.longitude;
		double wd1 = y / (PI * R_B * 2 / 360) + mapThread.latitude;

		pnt1.x = jd1;
		pnt1.y = wd1;

		return pnt1;
	}

	/**
	 * True when both coordinates lie within plus or minus RoadString.sizeX and sizeY.
	 */
	public boolean checkGPS_map(Point logicPoint) {
		if ((Math.abs(logicPoint.x) <= RoadString.sizeX)
				&& (Math.abs(logicPoint.y) <= RoadString.sizeY))
			return true;
		else
			return false;
	}

	/**
	 * Places overlays for three sources: layer POIs (outside search and highway mode, and only
	 * when mapScale is at least 3), search or place results, and one my-side entry. Each point
	 * goes through jwd2xy and logicToClient and gets the same overflow shift as in onDraw. Markers
	 * use the POI id as their view id, so a later call finds and moves them instead of adding
	 * duplicates.
	 */
	private void getPoi() {
		removeMyViewPoi();
		popupHeight = dip2px(55);
		if (mapThread != null) {
			int x = (int) (canvasWidth * mapThread.zoomRatio) - canvasWidth;
			int y = (int) (canvasHeight * mapThread.zoomRatio) - canvasHeight;
			x >>= 1;
			y >>= 1;

			x = 0 - x;
			y = 0 - y;
				
			TLog.d("trafficCommon.myViewList" + trafficCommon.myViewList.toString());
			TLog.d("trafficCommon.jsonData" + trafficCommon.jsonData.toString());
			TLog.d("trafficCommon.placejsonData" + trafficCommon.placejsonData.toString());
			TLog.d("" + scaleSelect);
			Log.e("wjdebu","wj图层加载完毕"+trafficCommon.myViewList.isEmpty()+" "+isSearchMode+trafficCommon.isHighwayStatus+(mapThread.mapScale>=3));
			if (!trafficCommon.myViewList.isEmpty() && !isSearchMode && !trafficCommon.isHighwayStatus && mapThread.mapScale >= 3) {
				allclientPntList = new ArrayList<int[]>();
				myViewJwdPntList = new ArrayList<double[]>();
				myViewPoiId = new ArrayList<String>();
				myViewType = new ArrayList<String>();
				ArrayList<String> poiName = new ArrayList<String>();
				ArrayList<String> poiAddress = new ArrayList<String>();
				for (int j = 0; j < trafficCommon.myViewList.size(); j++) {
					int jsonSize = trafficCommon.myViewList.get(j).size();
					String[] latlng = new String [jsonSize];
					String [] ss = new String [jsonSize];
					poiPnt = new Point[jsonSize];

					for (int i = 0; i < jsonSize; i++) {
						HashMap<String, String> element = trafficCommon.myViewList.get(j).get(i);
						latlng[i] = element.get("poiLngLat");
						String[] templatlng = latlng[i].split("\\|");
						poiPnt[i] = jwd2xy(Double.parseDouble(templatlng[1]),Double.parseDouble(templatlng[0])); 
						jwdPnt = new double[] {Double.parseDouble(templatlng[0]), Double.parseDouble(templatlng[1])};
						int[] clientPnt = new int[2];
						int[] logicPnt = new int[] { poiPnt[i].x, poiPnt[i].y };
						logicToClient(logicPnt, clientPnt);
						logicPnt = null;
												
						clientPnt[0] += x;
						clientPnt[1] += y;
						// Off-screen POIs are skipped, so list positions count visible points
						// only.
						if (clientPnt[0] < 0 || clientPnt[0] > canvasWidth || clientPnt[1] < 0 || clientPnt[1] > canvasHeight) {
							continue;
						} else {
							allclientPntList.add(clientPnt);
							Log.e("wjtag","wj:"+clientPnt[0]+"wj:"+clientPnt[1]);
							poiName.add(element.get("poiName"));
							myViewPoiId.add(element.get("poiId"));
							poiAddress.add(element.get("poiAddress"));
							myViewType.add(element.get("type"));
							myViewJwdPntList.add(jwdPnt);
						}
					}
				}
				if (!allclientPntList.isEmpty()) {
					markSize = allclientPntList.size() - 1;
					if (markIndex > markSize) {
						markIndex = 0;
					}
					for (int z = 0; z < myViewPoiId.size(); z++) {
						if (allclientPntList.get(z)[0] < 0 || allclientPntList.get(z)[0] > canvasWidth  || allclientPntList.get(z)[1] < 0|| allclientPntList.get(z)[1] > canvasHeight) {
							continue;
						}						
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
								canvasWidth/10, canvasWidth/10);
						lp.gravity = Gravity.LEFT;
						lp.leftMargin = allclientPntList.get(z)[0]-canvasWidth/25;
						lp.topMargin = allclientPntList.get(z)[1]-canvasWidth/20;
						
						ImageView image = new ImageView(this);
						image.setScaleType(ImageView.ScaleType.FIT_XY);
						if (fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(z))) != null) {
							image = (ImageView) fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(z)));
							image.setVisibility(View.VISIBLE);
							image.setLayoutParams(lp);
						}else {
							if (myViewBitmap.get(myViewType.get(z)) != null){
								image.setImageBitmap(myViewBitmap.get(myViewType.get(z)));
							}else {
								image.setBackgroundResource(R.drawable.u41);
							}
							image.setId(Integer.parseInt(myViewPoiId.get(z)));
							image.setLayoutParams(lp);
							// Index 1 keeps markers above the first child and below views added
							// later.
							fl_mapview.addView(image, 1, lp);
								
							// The tag is the index into the parallel lists; the touch listener
							// copies it to markIndex.
							image.setTag(z);
						}
						image.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View arg0,MotionEvent arg1 ) {
								isPopupBubble = true;
								isClickEither  = true;
								markIndex = (Integer) arg0.getTag();
								return false;
							}
						});
					}
					
					// The bubble is two thirds of the screen width wide and 55 dp high. Putting
					// its left edge at x - width / 3 centres it on the marker, and putting its top
					// at y - height places it above.
					if(isPopupBubble) {
						// 选中POI的气泡显示
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
								canvasWidth * 2 / 3, popupHeight);
						lp.gravity = Gravity.TOP | Gravity.LEFT;
						lp.leftMargin = allclientPntList.get(markIndex)[0]-canvasWidth/3;
						lp.topMargin = allclientPntList.get(markIndex)[1]-popupHeight;
						String subAddress = decreaseStringLength(poiAddress.get(markIndex));
						String subName = decreaseStringLength(poiName.get(markIndex));
						if(fl_mapview.findViewById(R.id.rl) == null){
							myViewContentView =	LayoutInflater.from(getApplicationContext()).inflate(R.layout.poimark, null);
							// Inserted four below the top, so the last four children stay above
							// it.
							fl_mapview.addView(myViewContentView, fl_mapview.getChildCount()-4);
						}else {
							fl_mapview.findViewById(R.id.rl).setVisibility(View.VISIBLE);
						}
						TextView name = (TextView) myViewContentView.findViewById(R.id.name);
						name.setText(subName);
						TextView address = (TextView) myViewContentView.findViewById(R.id.address);
						address.setText(subAddress);
						myViewContentView.setLayoutParams(lp);
						RelativeLayout content = (RelativeLayout)myViewContentView;
						content.setOnClickListener(new View.OnClickListener() {
							// Passes the POI id and type, and stores markIndex and its coordinates
							// so that doMap can centre on this POI when the user comes back.
							public void onClick(View arg0) {
								
								String voucherId = myViewPoiId.get(markIndex);
								String voucherType = myViewType.get(markIndex);
								intent.putExtra("voucherId", voucherId);
								intent.putExtra("voucherType", voucherType);
								trafficCommon.markIndex = markIndex;
								
								trafficCommon.jwdPnt[0] = myViewJwdPntList.get(markIndex)[0];
								trafficCommon.jwdPnt[1] = myViewJwdPntList.get(markIndex)[1];
								
								HtmlWebView.handlerResult(Traffic.this, trafficCommon, 2, intent);
								finish();
							}
						});
					}
				}

			}else {
				removeMyViewPoi();
			}
			// placejsonData takes precedence over jsonData and always starts with its first entry
			// selected.
			if(!trafficCommon.jsonData.isEmpty() || !trafficCommon.placejsonData.isEmpty()) {
				isSearchMode = true;
				ArrayList<HashMap<String, String>> jsonData = new ArrayList<HashMap<String, String>>();
				if (!trafficCommon.placejsonData.isEmpty()) {
					jsonData = trafficCommon.placejsonData;
					markIndex = 0;
				}else {
					jsonData = trafficCommon.jsonData;
				}
				int jsonSize = jsonData.size();
				markSize = jsonSize -1;
				if (markIndex > markSize) {
					markIndex = 0;
				}
				String [] ss = new String [jsonSize];
				String [] businessName = new String [jsonSize];
				String [] latlng = new String [jsonSize];
				String [] businessAddress = new String [jsonSize];
				String [] ss1 = new String [jsonSize];
				businessId = new String [jsonSize];
				
				businessPnt = new Point[jsonSize];
				int[][] allclientPnt=new int[jsonSize][2];
				searchLogicPntList.clear();
				for(int i=0; i<jsonSize; i++) {
					HashMap<String, String> element = jsonData.get(i);
					latlng[i] = element.get("latlng");
					businessName[i] = element.get("businessName");
					businessId[i] = element.get("businessId");
					businessAddress[i] = element.get("businessAddress");
					String[] templatlng = latlng[i].split(",");
					// Entries with a "null" coordinate, or lying outside the map, get no marker,
					// and their slot in allclientPnt stays (0, 0).
					if (templatlng[0]==null || templatlng[1]==null || "null".equals(templatlng[0].trim().toLowerCase()) || "null".equals(templatlng[1].trim().toLowerCase())) {
						continue;
					}
					businessPnt[i] = jwd2xy(Double.parseDouble(templatlng[1]),
							Double.parseDouble(templatlng[0]));
					int[] logicPnt=new int[2];
					int[] clientPnt=new int[2];
					logicPnt[0] = businessPnt[i].x;
					logicPnt[1] = businessPnt[i].y;
					if(!inMapBoundary(Double.parseDouble(templatlng[1]), Double.parseDouble(templatlng[0]))){
						continue;
					}
					searchLogicPntList.add(logicPnt);
					logicToClient(logicPnt, clientPnt);
					clientPnt[0]+=x;
					clientPnt[1]+=y;
					allclientPnt[i][0]=clientPnt[0];
					allclientPnt[i][1]=clientPnt[1];
					
					
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							canvasWidth/10, canvasWidth/10);
					lp.gravity = Gravity.LEFT;
					lp.leftMargin = clientPnt[0]-canvasWidth/25;
					lp.topMargin = clientPnt[1]-canvasWidth/20;
					TLog.d(clientPnt[1] + "," + clientPnt[0]);
					ImageView image = new ImageView(this);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					
					// Uses the icon for layer id "7" if it is loaded, and a default drawable
					// otherwise.
					if (myViewBitmap.get("7") != null){
						image.setImageBitmap(myViewBitmap.get("7"));
					}else {
						image.setBackgroundResource(R.drawable.u42);
					}
					
					if (fl_mapview.findViewById(Integer.parseInt(element.get("businessId"))) != null) {
						image = (ImageView) fl_mapview.findViewById(Integer.parseInt(element.get("businessId")));
						image.setLayoutParams(lp);
					}else {
						image.setId(Integer.parseInt(element.get("businessId")));
						fl_mapview.addView(image, 1, lp);
						
						image.setTag(i);
					}	
					image.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View arg0,MotionEvent arg1 ) {

							markIndex = (Integer) arg0.getTag();
							return false;
						}
					});
				}
				
				String subAddress = "";
				String subName = "";
				
				subAddress = decreaseStringLength(businessAddress[markIndex]);
				subName = decreaseStringLength(businessName[markIndex]);
					
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						canvasWidth * 2 / 3, popupHeight);
				lp.gravity = Gravity.TOP | Gravity.LEFT;
				lp.leftMargin = allclientPnt[markIndex][0]-canvasWidth/3;
				lp.topMargin = allclientPnt[markIndex][1] -popupHeight;
				// One bubble view is reused for the selected result; removeSearchPoi removes it.
				if(searchContentView == null){
					searchContentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.poimark, null);
					fl_mapview.getChildCount();
					fl_mapview.addView(searchContentView, fl_mapview.getChildCount());
					fl_mapview.getChildCount();
				}
				TextView name = (TextView) searchContentView.findViewById(R.id.name);
				name.setText(subName);
				TextView address = (TextView) searchContentView.findViewById(R.id.address);
				address.setText(subAddress);
				searchContentView.setLayoutParams(lp);
					/* 各控件的显示消失处理。 */
				layTopNav.setVisibility(View.GONE);
				if (textRoad != null){
					textRoad.setVisibility(View.GONE);
				}
				mapMode.setVisibility(View.VISIBLE);
				if (myMapView != null){
					myMapView.setVisibility(View.GONE);
				}
				layBottom.setVisibility(View.GONE);
				Button back = (Button) findViewById(R.id.back);
				Button list = (Button) findViewById(R.id.list);
				// Touching list hands over code 10 and closes this screen.
				list.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						HtmlWebView.handlerResult(Traffic.this,
								trafficCommon, 10, intent);
						finish();
						return false;
					}
				});
				
				RelativeLayout content = (RelativeLayout)searchContentView;
				// For place results, back clears them and closes the screen. For business results,
				// a bubble click opens the business with code 2, and back leaves search mode,
				// reopens the search bar and calls getPoi again to show the layer POIs.
				if (!trafficCommon.placejsonData.isEmpty()){
					back.setOnTouchListener(new View.OnTouchListener() {
						
						public boolean onTouch(View arg0, MotionEvent arg1) {
							trafficCommon.placejsonData = new ArrayList<HashMap<String, String>>();
							finish();
							return false;
						}
					});
					list.setVisibility(View.GONE);
				}else {
					content.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							intent.putExtra("voucherId", businessId[markIndex]);
							intent.putExtra("voucherType", trafficCommon.jsonData.get(markIndex).get("poiType"));
							String latLng = trafficCommon.jsonData.get(markIndex).get("latlng");
							trafficCommon.markIndex = markIndex;
							// A latlng that does not split into exactly two parts stores 0, 0.
							if (latLng.split(",").length == 2){
								trafficCommon.jwdPnt[0] = Double.parseDouble(latLng.split(",")[0]);
								trafficCommon.jwdPnt[1] = Double.parseDouble(latLng.split(",")[1]);
							}else {
								trafficCommon.jwdPnt[0] = 0;
								trafficCommon.jwdPnt[1] = 0;
							}
							HtmlWebView.handlerResult(Traffic.this, trafficCommon, 2, intent);
							finish();
						}
					});
					
					back.setOnTouchListener(new View.OnTouchListener() {
						
						public boolean onTouch(View arg0, MotionEvent arg1) {
							isSearchMode = false;
							removeSearchPoi();
							LinearLayout search = (LinearLayout) findViewById(R.id.popup_linear);
							search.setVisibility(View.VISIBLE);
							isSearch = true;
							
							layTopNav.setVisibility(View.VISIBLE);
							if (textRoad != null){
								textRoad.setVisibility(View.VISIBLE);
							}
							mapMode.setVisibility(View.GONE);
							if(myMapView != null){
								myMapView.setVisibility(View.VISIBLE);
							}
							trafficCommon.jsonData =  new ArrayList<HashMap<String, String>>();
							
							if(fl_mapview.findViewById(R.id.rl) != null){
								fl_mapview.removeView(fl_mapview.findViewById(R.id.rl));
							}
							LinearLayout layout = (LinearLayout) findViewById(R.id.traffic_bottom);
							layout.setVisibility(View.VISIBLE);
							mapView.postInvalidate();
							getPoi();
							return false;
						}
					});
				}
			}else {
				removeSearchPoi();
			}
			// Shows the first my-side entry, using fixed ids 1025 for the marker and 1024 for the
			// bubble. The map is centred on it only the first time the bubble is added.
			if(!trafficCommon.jsonMySideData.isEmpty()) {
				
				String[] templatlng = trafficCommon.jsonMySideData.get(0).get("poi").split(",");
				Point businessPnt = jwd2xy(Double.parseDouble(templatlng[1]), Double.parseDouble(templatlng[0]));
				int[] logicPnt=new int[2];
				int[] clientPnt=new int[2];
				logicPnt[0] = businessPnt.x;
				logicPnt[1] = businessPnt.y;
				searchLogicPntList.add(logicPnt);
				logicToClient(logicPnt, clientPnt);
				clientPnt[0]+=x;
				clientPnt[1]+=y;
				
				FrameLayout.LayoutParams lpShake = new FrameLayout.LayoutParams(
						canvasWidth/10, canvasWidth/10);
				lpShake.gravity = Gravity.LEFT;
					lpShake.leftMargin = clientPnt[0]-canvasWidth/25;
					lpShake.topMargin = clientPnt[1]-canvasWidth/20;
					ImageView image = new ImageView(this);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setImageBitmap(myViewBitmap.get("8"));
					if (fl_mapview.findViewById(1025) != null) {
						ImageView image1 = (ImageView) fl_mapview.findViewById(1025);
						image1.setLayoutParams(lpShake);
					}else {
						image.setId(1025);
						fl_mapview.addView(image, 1, lpShake);
					}
					
					// The bubble is half the screen wide and an eighth of it high, centred on the
					// point and placed just above it.
					FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
							canvasWidth/2, canvasHeight/8);
					lp1.gravity = Gravity.TOP | Gravity.LEFT;
					lp1.leftMargin = clientPnt[0]-canvasWidth/4;
					lp1.topMargin = clientPnt[1] -canvasHeight/8;
					
					String subAddress = "";
					String subName = "";
						
					subAddress = decreaseStringLength(trafficCommon.jsonMySideData.get(0).get("content"));
					subName = decreaseStringLength(trafficCommon.jsonMySideData.get(0).get("nickname"));
					
					if(fl_mapview.findViewById(1024) == null){
						mySideContentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.poimark, null);
						mySideContentView.setId(1024);
						fl_mapview.addView(mySideContentView, fl_mapview.getChildCount()-4);
						mapDisplayCenterMoveTo(logicPnt);
					}
					
					TextView name = (TextView) mySideContentView.findViewById(R.id.name);
					name.setText(subName);
					
					ImageView imagePop = (ImageView) mySideContentView.findViewById(R.id.image);
					RelativeLayout.LayoutParams img = new RelativeLayout.LayoutParams(
							canvasWidth/13, canvasWidth/13);
					
					img.rightMargin = canvasWidth/30;
					
					imagePop.setLayoutParams(img);
					
					imagePop.setScaleType(ImageView.ScaleType.FIT_XY);
					// The avatar appears once the background download in onCreate has finished and
					// getPoi runs again.
					if (bitmapMySide != null) imagePop.setImageBitmap(bitmapMySide);
					
					TextView address = (TextView) mySideContentView.findViewById(R.id.address);
					address.setText(subAddress);
					mySideContentView.setLayoutParams(lp1);
					/* 各控件的显示消失处理。 */
					layTopNav.setVisibility(View.GONE);
					if (textRoad != null){
						textRoad.setVisibility(View.GONE);
					}
					mapMode.setVisibility(View.VISIBLE);
					if (myMapView != null){
						myMapView.setVisibility(View.GONE);
					}
					LinearLayout layout = (LinearLayout) findViewById(R.id.traffic_bottom);
					layout.setVisibility(View.GONE);
					Button back = (Button) findViewById(R.id.back);
					Button list = (Button) findViewById(R.id.list);
					back.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View arg0, MotionEvent arg1) {
							finish();
							return false;
						}
					});
					
					list.setVisibility(View.GONE);
				
				}
			
		} else {
			TLog.d("mapThread null");
		}
	}
	
	/**
	 * Removes the search bubble and every marker whose id is in businessId, then drops businessId,
	 * so a second call does nothing.
	 */
	private void removeSearchPoi() {
		if(searchContentView != null){
			fl_mapview.removeView(searchContentView);
			searchContentView = null;
		}
		if (businessId != null) {
			for (int i = 0; i < businessId.length; i++){
				if (fl_mapview.findViewById(Integer.parseInt(businessId[i])) != null) { 
					fl_mapview.removeView(fl_mapview.findViewById(Integer.parseInt(businessId[i])));
				}	
			}
			businessId = null;
		}
		
	}

	/**
	 * Expects a non-null string. Text of 12 or more characters is cut to its first 12 plus "...",
	 * so a 15-character address keeps 12 characters; shorter text is returned unchanged.
	 */
	private String decreaseStringLength(String businessAddress) {
		String subAddress;
		int addressLength = businessAddress.length();
		if (addressLength >= STRINGLENGTH){
			subAddress = businessAddress.substring(0, STRINGLENGTH) + "...";
		}else {
			subAddress = businessAddress;
		}
		return subAddress;
	}

	/**
	 * 保存搜索条件
	 */
	private void persistSearchConditon() {
		// Keeps a comma-separated list of at most five recent queries, newest first, ending in a
		// trailing comma. Commas inside the query become spaces. With "a,b,c," stored and query
		// "b", ",a,b,c," loses ",b," to give "a,c,", and the result is "b,a,c,". A longer list
		// keeps only its first five items.
		String item = searchText.getText().toString().trim();
		if (!TextUtils.isEmpty(item)) {
			
			final int LIMIT = 5;
			final String SEPERATOR = ",";
			item = item.replace(SEPERATOR, " ");
			String oldValue = DatabaseOperator.readLayerConfig(this, "recently_search_condition", "");
			oldValue = (SEPERATOR + oldValue).replace(SEPERATOR + item + SEPERATOR, SEPERATOR).substring(1);
			String newValue = item + SEPERATOR + oldValue;
			String[] newValues = newValue.split(SEPERATOR);
			if (newValues.length > LIMIT) {
				newValue = TextUtils.join(SEPERATOR, Arrays.copyOf(newValues, LIMIT)) + SEPERATOR;
			}
			DatabaseOperator.savaLayerConfig(this, "recently_search_condition", newValue);
			
		}
	}

	/**
	 * The suggestion list shows only while the search field has focus. Picking a suggestion fills
	 * the field and puts the cursor at its end.
	 */
	private void fillSearchPre() {
		lvSearchPrefers = (ListView) findViewById(android.R.id.list);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(Traffic.this,
				R.layout.popupsearch, getSearchConditionPre());
		lvSearchPrefers.setAdapter(aa);
		lvSearchPrefers.bringToFront();
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lvSearchPrefers.setVisibility(View.VISIBLE);
					mapView.postInvalidate();
				} else {
					lvSearchPrefers.setVisibility(View.GONE);
				}
			}
		});
		lvSearchPrefers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				searchText.setText(lvSearchPrefers.getItemAtPosition(position)
						.toString());
				Editable sedit = searchText.getText();
				Selection.setSelection(sedit, sedit.length());
			}
		});
	}

	/**
	 * Always returns five entries, padded with empty strings. persistSearchConditon stores at most
	 * five items, so the copy always fits.
	 */
	private String[] getSearchConditionPre() {
		String SEPERATOR = ",";
		String oldValue = DatabaseOperator.readLayerConfig(this, "recently_search_condition", null);
		String[] itemString;
		if (oldValue == null){
			itemString = new String[]{"", "", "", "", ""};
		}else {
			String tmp[] = oldValue.split(SEPERATOR);
			itemString = new String[]{"", "", "", "", ""};
			for (int i = 0; i < tmp.length; i++){
				itemString[i] = tmp[i];
			}
		}
		return itemString;
	}
	
	/**
	 * 去掉图层产生的POI和气泡
	 */
	private void removeMyViewPoi() {
		// Removes the layer bubble and the marker views but keeps the id lists, so getPoi and
		// hiddenPoi can still use them.
		if (myViewContentView != null){
			fl_mapview.removeView(myViewContentView);
		}
		if (!myViewPoiId.isEmpty()) {
			for (int i = 0;i < myViewPoiId.size(); i++){
				if (fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(i))) != null) { 
					fl_mapview.removeView(fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(i))));
				}	
			}
		}
		
	}
	
	/**
	 * 判断是否是点击屏幕
	 * @param oldx
	 * @param oldy
	 * @param newx
	 * @param newy
	 * @return
	 */
	private boolean isClickWhenTouch(int oldx, int oldy, int newx, int newy){
		// A move shorter than 10 dp counts as a click, which is under 20 px at density 2.0.
		float LIMIT_DISTANCE_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		double dist_px = Math.sqrt(Math.pow(Math.abs(oldx - newx), 2) + Math.pow(Math.abs(oldy - newy), 2));
		if (dist_px < LIMIT_DISTANCE_px)
			return true;
		else
			return false;
	}
	
	/**
	 * Enters marking mode: biaozhu = 1 makes a tap on the map mark a road. With a fix,
	 * markRoadStatues() runs at once.
	 */
	private void toMark(boolean prompt){
		biaozhu = 1;
		zoomInToScale(0, 3);
		if (hasLocation()){
			markRoadStatues();
		}
		if (prompt) Toast.makeText(this, "您已进入标注状态", Toast.LENGTH_SHORT).show();
		
		text.setText("踏一下");
		layTopNav.setVisibility(View.GONE);
		if (textRoad != null){
			textRoad.setVisibility(View.GONE);
		}
		mapMode.setVisibility(View.VISIBLE);
		if (myMapView != null){
			myMapView.setVisibility(View.GONE);
		}
		final Button btnList = (Button) findViewById(R.id.list);
		btnList.setVisibility(View.GONE);
		Button btnBack = (Button) findViewById(R.id.back);
		// When the screen was opened to change a mark, back returns the mark data passed in the
		// intent with code 16. Otherwise it restores the normal controls and leaves marking mode.
		// Both paths rebuild the status bar.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChangeStatusMark){
					Bundle markData = getIntent().getExtras();
					RoadString.m_roadName_mark = markData.getString("roadName");
					RoadString.m_roadSegName = markData.getString("roadSegName");
					RoadString.m_roadStatus = markData.getInt("roadStatus");
					RoadString.gps = markData.getString("gps");
					RoadString.distantGPS = markData.getString("distance");	
					HtmlWebView.handlerResult(Traffic.this, trafficCommon, 16, intent);
					finish();
				} else {
					layTopNav.setVisibility(View.VISIBLE);
					if (textRoad != null){
						textRoad.setVisibility(View.VISIBLE);
					}
					mapMode.setVisibility(View.GONE);
					if (myMapView != null){
						myMapView.setVisibility(View.VISIBLE);
					}
					
					btnList.setVisibility(View.VISIBLE);
					isBiaozhu = false;
					biaozhu = 0;
					mapView.postInvalidate();
				}
				initRollStatusRoad();
			}
		});
		// Zeroing the drag points keeps onDraw from drawing the map shifted.
		x1 = 0;
		x2 = 0;
		y1 = 0;
		y2 = 0;
		mapView.postInvalidate();
	}
	
	public void initMapDisplayData() {
	}

	/**
	 * Blocking HTTP download decoded into a bitmap; it returns null on any error. onCreate calls
	 * it from a worker thread.
	 */
	private Bitmap getImage(String url) {
		TLog.d("url  " + url);
		URL imgurl = null;
        Bitmap bitmap = null;
		try {
			imgurl = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) imgurl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	} 
	
    /**
     * True only strictly inside the loaded map, 0 < x < m_rtMap[2] and 0 < y < m_rtMap[3] in logic
     * metres. Returns false while no map is loaded.
     */
    public boolean inMapBoundary(double jd1, double wd1) {
		Point logicPointOfGPS = jwd2xy(jd1, wd1);
		if (mapThread.isLoadMap && mapThread.m_rtMap != null && logicPointOfGPS.x > 0 && logicPointOfGPS.x < mapThread.m_rtMap[2] && logicPointOfGPS.y > 0 && logicPointOfGPS.y < mapThread.m_rtMap[3]
				&& mapThread.isLoadMap) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Logic metres from the map origin held in mapThread, truncated to int. Neither part is ever
	 * negative, because the distance formulas take absolute differences.
	 */
	Point jwd2xy(double jd1, double wd1) {
		Point pnt1 = new Point();
		int[] logic = new int[2];
		double region_jd1 = mapThread.longitude;
		double region_wd1 = mapThread.latitude;

		logic[0] = (int) calc_jd_distance(region_jd1, region_wd1, jd1, wd1);
		logic[1] = (int) calc_wd_distance(region_jd1, region_wd1, jd1, wd1);

		pnt1.x = logic[0];
		pnt1.y = logic[1];
		return pnt1;
	}
	
	/**
	 * Asks mapThread for the road at bitmap point (x, y). pars[0] is the segment id, or -1 for
	 * none, followed by status, road name and section name. A hit fills RoadString, hands over
	 * code 16 and finishes the screen; a miss returns false and stays in marking mode.
	 */
	public boolean markRoadStatues(int x, int y) {
		String[] pars  = mapThread.GetTakerRoadPar(x, y);
		Log.e("wjdebug","markroadstatus--x:"+x+"---y:"+y);
		Log.e("wjdebug","markroad-segid:"+pars[0]);
		boolean flag = false;
		if (Integer.parseInt(pars[0]) != -1){
			flag = true;
			Log.e("wjdebug","markroad-sucess");
			Log.e("wjdebug","markroad-road:"+pars[2]);
			Log.e("wjdebug","markroad-section:"+pars[3]);
			Log.e("wjdebug","markroad-status:"+pars[1]);
			RoadString.segId = Integer.parseInt(pars[0]);
			RoadString.m_roadName_mark = pars[2];
			RoadString.m_roadSegName = pars[3];
			RoadString.m_roadStatus = Integer.parseInt(pars[1]);
			HtmlWebView.handlerResult(Traffic.this, trafficCommon, 16, intent);
			finish();
			biaozhu = 0;
			Log.e("wjdebug","markroad-end");
		}
		return flag;
	}

	/**
	 * Hides the layer markers and the bubble without removing them.
	 */
	public void hiddenPoi() {
		if (!myViewPoiId.isEmpty()) {
			for (int i = 0; i < myViewPoiId.size(); i++) {
				ImageView tempView = (ImageView) fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(i)));
				if (tempView != null) {
					tempView.setVisibility(View.GONE);
				}
			}
		}
		View tempView_text = fl_mapview.findViewById(R.id.rl);
		if (tempView_text != null) {
			tempView_text.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs only when no search results are held. A worker collects the checked layers, skipping
	 * index 0, the road layer, and picks a centre from the fix or else from the map middle. It
	 * requests POIs only when the selection gained a layer. Each returned list is tagged with its
	 * layer id, and 2001 then lets the handler drop unchecked layers and redraw.
	 */
	private void initMyView() {
		if (trafficCommon.jsonData.isEmpty() &&trafficCommon.placejsonData.isEmpty()) {
			thread = new Thread() {
				@Override
				public void run() {
					progressStatuses.add(ProgressStatus.loadMyLayer);
					handler.sendEmptyMessage(2004);
					int lengh = trafficCommon.configList.size();
					Boolean[] bs = new Boolean[lengh];

					// 获取选中图层的参数
					String checkStr = "";
					List<String>checkList = new ArrayList<String>();
					showRoadStatus = getShowRoadStatus();
					for (int i = 1; i < lengh; i++) { 

						if (DatabaseOperator.readLayerConfig(Traffic.this, trafficCommon.visitorCity + trafficCommon.configList.get(i).get("id"), false)) {
							// Ids are joined with %7C, the URL encoding of '|'. Ids 3 and 5 give
							// "%7C3%7C5", which substring(3) later trims to "3%7C5".
							checkStr = checkStr + "%7C"+ trafficCommon.configList.get(i).get("id");
							checkList.add(trafficCommon.configList.get(i).get("id"));
						}
					}
					double x = 0, y = 0;
					if (hasLocation()) {
						x = trafficCommon.dGeoLatitude;
						y = trafficCommon.dGeoLongitude;
					} else { // 如果没有定位（或定位失败），使用地图中心位置值
						// Without a fix, the map middle is used and saved to trafficCommon.x and
						// y, which doMap checks.
						pntMyView = mToJwd(mapThread.m_rtMap[2] / 2, mapThread.m_rtMap[3] / 2);
						x = pntMyView.y;
						y = pntMyView.x;
						trafficCommon.x = x;
						trafficCommon.y = y;
					}
					
					trafficCommon.tmpMyViewList = new ArrayList<>();
					if (!checkList.equals(trafficCommon.checkCurrentList)){
						boolean isRemove = true;
						// tmpCheckList ends up holding the layers that were selected before but
						// are not selected now. isRemove stays true when nothing new was checked,
						// and in that case no request is made.
						tmpCheckList = trafficCommon.checkCurrentList;
						for (int i = 0; i < checkList.size(); i++){
							if (!trafficCommon.checkCurrentList.contains(checkList.get(i))){
								isRemove = false;
							}else {
								tmpCheckList.remove(checkList.get(i));
							}
						}
						check_current = checkStr;
						trafficCommon.checkCurrentList = checkList;
						if (!isRemove && checkStr != "") {
							// 加载选中图层
							checkStr = checkStr.substring(3);
							myViewBaseTask = new BaseTask1(Traffic.this, handler);
							myViewBaseTask.ParseM("/getLayerPoiList.jsp?p1="
									+ trafficCommon.userId + "&p2="
									+ trafficCommon.cityId + "&p3="
									+ trafficCommon.visitorCity + "&p4=" + checkStr
									+ "&p5=" + x + "%7C" + y + "&p6="
									+ Math.abs(
											(m_rtMapDisplay[1] - m_rtMapDisplay[3]) / 2) + "&p7=0", 16);
							
							// j indexes the returned lists in the order of the checked config
							// entries, so the response must come back in that order.
							int j = 0;
							if (!trafficCommon.tmpMyViewList.isEmpty()) {
								for (int i = 1; i < lengh; i++) {
									if (DatabaseOperator.readLayerConfig(Traffic.this, trafficCommon.visitorCity + trafficCommon.configList.get(i).get("id"), false) ) {
										if (!trafficCommon.tmpMyViewList.get(j).isEmpty()) {
											for (int k = 0; k < trafficCommon.tmpMyViewList.get(j).size(); k++){
												trafficCommon.tmpMyViewList.get(j).get(k).put("type", trafficCommon.configList.get(i).get("id")+"");
											}
										}
										j++;
									}
								}
							}
							TLog.d("城市列表  " + trafficCommon.tmpMyViewList.toString());
						}
					}

					Log.e("wjdebug", "trafficCommon.myViewList" + trafficCommon.myViewList.toString());
					if (!trafficCommon.tmpMyViewList.isEmpty()) {
						trafficCommon.myViewList = trafficCommon.tmpMyViewList;
					}
					
					// 2001 is sent even when nothing was requested, so unchecked layers are still
					// cleared.
					Message msg = handler.obtainMessage(2001);
					handler.sendMessage(msg);
					progressStatuses.remove(ProgressStatus.loadMyLayer);
					handler.sendEmptyMessage(2004);
				}
			};
			thread.start();
		}
	}
	
	static class ViewHolder {
		CheckBox checkbox;
		ImageView icon;
		TextView text;
	}
	
	/**
	 * Refreshes road status every three minutes while the activity is started and the road layer
	 * is on. onStop interrupts it, and it ends.
	 */
	class RefreshMapThread extends Thread {
		/**
		 * Waits a full period before the first round. It then refreshes while runAutoRefresh holds
		 * and the road layer is on, read under the key city id plus "0". An interrupt during any
		 * sleep ends the thread.
		 */
		@Override
		public void run() {
			try {
				sleep(REFRESH_FREQUEN);
			} catch (InterruptedException e) {
				TLog.e(e);
				return;
			}
			RoadString.autoFlush = true;
			trafficCommon.tFlag = 3;
			while (runAutoRefresh) {
				Log.e("wj","mappath_cityid"+trafficCommon.visitorCity);
				boolean showRoadStatus = DatabaseOperator.readLayerConfig(Traffic.this,  trafficCommon.visitorCity + "0", true);
				Log.e("wj","mappath_cityid"+trafficCommon.visitorCity);
				if (showRoadStatus) {
					synchronized(lock){
						isRefRoadStatus = true;
						progressStatuses.add(ProgressStatus.loadRoadStatus);
						handler.sendEmptyMessage(2004);
						RefreshStatus();
						Message msg = handler.obtainMessage(2002);
						handler.sendMessage(msg);
						progressStatuses.remove(ProgressStatus.loadRoadStatus);
						handler.sendEmptyMessage(2004);
						isRefRoadStatus = false;
						lock.notify();
					}
				}
				try {
					sleep(REFRESH_FREQUEN);
				} catch (InterruptedException e) {
					TLog.e(e);
					return;
				}
			}
		}
	};

	/**
	 * Every caller in this class runs it on a worker thread while holding lock. It sends the begin
	 * message, requests status with the cached version as p6 (task 45, using the highway or city
	 * endpoint by mode), loads any segment data into mapThread and redraws, and then sends the end
	 * message to re-enable the buttons.
	 */
	private void RefreshStatus() {
		TLog.i("刷新路况。。。");
		handler.sendEmptyMessage(msg_refresh_status_begin);
		trafficCommon.isFull = true;
		String version = "" + trafficCommon.status;
		if (trafficCommon.isHighwayStatus) {
			if (version == null) {
				version = "0";
			}
			url = "/getHighStatus.jsp?p1=" + trafficCommon.userId
					+ "&p2=" + trafficCommon.cityId + "&p3="
					+ trafficCommon.visitorCity + "&p4=" + 0 + "&p5="
					+ trafficCommon.packageSize + "&p6=" + version + "&p7="
					+ 1 + "&p8=";
		} else {
			if (version == null) {
				version = "0";
			}
			url = "/getStatus.jsp?p1=" + trafficCommon.userId + "&p2="
					+ trafficCommon.cityId + "&p3=" + trafficCommon.visitorCity + "&p4="
					+ 0 + "&p5=" + trafficCommon.packageSize + "&p6=" + version + "&p7="
					+ 1 + "&p8=&p9=0";
		}
		roadStatusTask = new BaseTask1(Traffic.this, handler);
		roadStatusTask.ParseM(url, 45);
		if (trafficCommon.roadStatus.roadSegData != null && mapThread != null) {
			mapThread.LoadSeg(trafficCommon.roadStatus.roadSegData, trafficCommon.roadStatus.roadSegData.length);
			mapThread.RefBitmap();
		}
		handler.sendEmptyMessage(msg_refresh_status_end);
	}
	
	/**
	 * Progress texts shown by case 2004. drawMap's text is a single space, so the bar appears
	 * without visible text while the map redraws.
	 */
	private enum ProgressStatus {
		loadRoadStatus("正在加载路况数据..."),
		loadMyLayer("正在加载图层数据..."),
		loadRoadAndLayerOption("正在加载路况和图层选项..."),
		loadGps("正在等待定位..."),
		loadHighWay("正在加载高速地图..."),
		loadHighWayRoadStatus("正在加载高速路况..."),
		loadMap("正在加载地图..."),
		drawMap(" ");
		
		private String text;

		private ProgressStatus(String text) {
			this.text = text;
		}
		
		public String getText(){
			return this.text;
		}
	}

}
