/*
 * Shows a city traffic map and keeps its geometry in logic coordinates, measured in metres from
 * RoadString's origin. m_rtMapDisplay is the logic area shown, m_rtClient is the fitted pixel
 * area, and m_rtMapBoundary is the culling box; together they link logic and screen space, and
 * computeMapBoundary must refresh the boundary after each change. Drags, zoom buttons and onResume
 * change the display rect, then postInvalidate and getPoi redraw the map and move the marker views
 * over it. Road status comes through BaseTask1, either from a periodic RefreshMapThread or from
 * the refresh buttons. A lock keeps those two apart, and handler messages redraw on the UI thread.
 * Most actions end the screen with a result code for the caller.
 */
package com.ralvovio.driverbook.ndk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ZoomControls;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.custom.RoadString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.model.RoadStatus;
import com.ralvovio.driverbook.ui.NavButton;
import com.ralvovio.driverbook.net.BaseTask1;
import com.ralvovio.driverbook.view.triffic.AllRoadSects;
import com.ralvovio.driverbook.view.triffic.Pio;
import com.ralvovio.driverbook.view.triffic.Road;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all map state as instance fields, shared by the activity, its inner MapView, the listeners
 * and the worker threads. scaleSelect runs from MINSCALE to MAXSCALE-1 and picks the columns of
 * the width tables below.
 */
public class TrafficNDK extends Activity{
	/**
	 * Set by readFile: 0 after the asset was read, -2 when any exception stopped the read.
	 */
	int g_status;
	/**
	 * zoomIn refuses once scaleSelect reaches MAXSCALE-1, so zoom levels span 0 to 6, matching the
	 * seven ticks the scale bar draws.
	 */
	public static final int MAXSCALE = 7;
	public static final int MINSCALE = 0;
	private Point pnt;
	private boolean haveGps = true;
	private String poiStr = "";
	private Intent intent = new Intent();
	private boolean isHighwayStatus = false;
	private LinearLayout llay = null;
	public Road road = null;
	public int scaleSelect = 0;
	public int scaleSelectHighWay = 0;
	public boolean isFirstDisplay = true;
	public int canvasWidth = 0;
	public int canvasHeight = 0;
	public Bitmap tempBitmap = null;
	private Bitmap mBitmap = null;
	public MapView mapView = null;
	public Handler handler = null;
	public String url = null;
	private Thread thread = null;
	/**
	 * Logic rectangle shown on screen, stored as {left, top, right, bottom}. Code measures its
	 * height as [1] - [3], which is negative while [1] is the smaller value, as it is from
	 * onCreate on.
	 */
	int[] m_rtMapDisplay = new int[4];
	/**
	 * Logic box that computeMapBoundary derives from the two client corners. Drawing code skips
	 * any road, segment or POI whose box lies wholly outside it.
	 */
	int[] m_rtMapBoundary = new int[4];
	/**
	 * Screen pixel rectangle {left, top, right, bottom} that the map is fitted into.
	 * adjustClientRect narrows it so its aspect ratio matches oriWidth:oriHeight.
	 */
	int[] m_rtClient = new int[4];
	/**
	 * Size of the whole map in logic units, copied from RoadString when the activity object is
	 * built. onCreate uses it as the first display rectangle.
	 */
	int oriWidth = RoadString.sizeX;
	int oriHeight = RoadString.sizeY;
	public ProgressDialog connDialog = null;
	ArrayList<Map<String, CharSequence>> statusList = null;
	private boolean isSearch = false;
	private boolean isFirstSearch = true;
	private PopupWindow popupWindow = null;

	private EditText searchText = null;
	private InputMethodManager imm = null;
	private ImageView arrow = null;
	private LinearLayout traffic_down = null;
	private int markIndex = 0;
	private int markSize = 0;
	/**
	 * Screen positions of my-layer markers. getPoi fills it in the same order as myViewPoiId and
	 * myViewType, so one index addresses all three lists.
	 */
	private ArrayList<int[]> allclientPntList = new ArrayList<int[]>();
	/**
	 * Logic points of search and my-side markers. getPoi appends to it and reads entries by
	 * markIndex to recentre the map.
	 */
	private ArrayList<int[]> searchLogicPntList = new ArrayList<int[]>();
	private ArrayList<int[]> myViewLogicPntList = new ArrayList<int[]>();
	private ArrayList<String> myViewPoiId = new ArrayList<String>();
	private ArrayList<String> myViewType = new ArrayList<String>();
	/**
	 * Layer icons keyed by config id. myViewArrow fills it once; getPoi and the layer list adapter
	 * read it.
	 */
	private HashMap<String,Bitmap> myViewBitmap = new HashMap<String,Bitmap>();
	private String[] businessId;
	Point[] businessPnt;
	Point[] poiPnt;
	private int[] logicPnt = null;
	int resetScale  = 0;
	/**
	 * PI, R_A and R_B feed the metre/degree conversions in calc_jd_distance, calc_wd_distance and
	 * mToJwd. R_A scales longitude along a parallel and R_B scales latitude along a meridian.
	 */
	double PI = 3.1415926535;
	double R_A=6378137.0; 	// 地球半径(米)
	double R_B=6356752.3142451; 
	Paint paint = new Paint();
	LocationManager locationManager = null;
	Location location = null;
	String provider;
	protected int indexLen;
	protected int index = 1;
	public int menuId = 1;
	public String str_sSelect = "";
	public String center_strx = "";
	public String center_stry = "";
	public boolean isFirstSetRoad = false;
	public int daohang = 0;
	
	/** Called when the activity is first created. */
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	System.out.println("oncreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The application object carries data shared with other screens: city ids, the GPS fix,
        // the layer config, search results and road status.
        trafficCommon = (CommonString)TrafficNDK.this.getApplication();
        // Search results from another screen put the map in search mode. getPoi uses that mode to
        // show the results and hide the layer markers.
        if(!trafficCommon.jsonData.isEmpty()||!trafficCommon.placejsonData.isEmpty()){
        	isSearchMode = true;
        }
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		canvasWidth = dm.widthPixels;
		canvasHeight = dm.heightPixels;
		// Off-screen bitmap and canvas at full display size. RGB_565 stores two bytes per pixel,
		// so a 480x800 screen needs about 750 KB.
		mBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		canvas = new Canvas(mBitmap);
		
    	Jni jni = new Jni();
    	// The asset is read fully into memory before initMap. If reading fails, readFile still
    	// returns an empty MapData and sets g_status to -2.
    	MapData unzipMapData = readFile("755.dat");
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        int cityId = Integer.parseInt(trafficCommon.cityId);
        // initMap receives the map size from RoadString as its centre argument, together with the
        // screen size, the city id and the current scale.
        int[] center={RoadString.sizeX,RoadString.sizeY};
        jni.initMap(unzipMapData, null, widthPixels, heightPixels, cityId, scaleSelect, center);
        
		m_rtMapDisplay[0] = 0;
		m_rtMapDisplay[1] = 0;
		m_rtMapDisplay[2] = oriWidth;
		m_rtMapDisplay[3] = oriHeight;
		m_rtClient[0] = 0;
		m_rtClient[1] = 0;
		m_rtClient[2] = canvasWidth;
		m_rtClient[3] = canvasHeight;
		// adjustClientRect must narrow m_rtClient first, because computeMapBoundary converts the
		// client corners through it into m_rtMapBoundary.
		adjustClientRect();
		computeMapBoundary();
		// A longitude and latitude both equal to 190 mark a missing GPS fix, since no real
		// coordinate reaches 190 degrees.
		if(trafficCommon.dGeoLongitude==190&&trafficCommon.dGeoLatitude==190){
			haveGps = false;
			if(trafficCommon.x==0&&trafficCommon.y==0){//手机没有GPS信号时取城市中心点
				int[] logicCenterDot = new int[2];
				logicCenterDot[0] = RoadString.sizeX/2;
				logicCenterDot[1] = RoadString.sizeY/2;
				mapDisplayCenterMoveTo(logicCenterDot);
			}else{
				// With a stored position but no fix, the GPS fields are set to the map origin.
				// haveGps stays false, so the block below does not recentre.
				trafficCommon.dGeoLongitude = RoadString.longitude;
				trafficCommon.dGeoLatitude = RoadString.latitude;
			}
		}else{
			haveGps = true;
		}
		if(haveGps){//有GPS信号时定位到相应的位置上
			// jwd2xy turns the fix into logic metres from the map origin. The map centres there
			// only on first entry (isLocated starts true) and only when isGetGps finds the point
			// within the map size.
			pnt = jwd2xy(trafficCommon.dGeoLongitude,trafficCommon.dGeoLatitude);
			int[] logicDot = new int[2];
			logicDot[0] = pnt.x;
			logicDot[1] = pnt.y;
			if(isLocated){
				if(isGetGps(pnt)==1){
					mapDisplayCenterMoveTo(logicDot);
				}
				isLocated = false;
			}
		}
		if(!TextUtils.isEmpty(trafficCommon.sectionID)){
			Log.e("首页定制路段进入地图", trafficCommon.sectionID);
			int[] logic = new int[2];
			int id = Integer.parseInt(trafficCommon.sectionID);
			int index = -1;
			// Linear search for the section chosen on the home screen. index stays -1 when no
			// segMentID matches.
			for(int i=0;i<RoadString.segMentID.length;i++){
				if(RoadString.segMentID[i]==id){
					index = i;
					break;
				}
			}
			if(index>-1){
				int num = RoadString.segmentNodeNum[index];
				int[] point = RoadString.segmentPoint[index];
				// Centres on the segment's middle node. segmentPoint stores x,y pairs, so node k
				// sits at 2k and 2k+1; for num = 5, num/2 = 2 and the pair is read at indices 4
				// and 5. With no match, logic stays {0, 0} and the map still moves there.
				logic[0] = point[(num/2)*2];
				logic[1] = point[(num/2)*2+1];
			}
			mapDisplayCenterMoveTo(logic);
		}
		// The handler is created on the UI thread, so worker messages are handled there. 2001
		// follows a layer load or the my-side face: it closes the dialog passed in obj, if any,
		// places markers and redraws. 2002 follows a status refresh.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2001: //图层加载完成
					ProgressDialog pd = (ProgressDialog) msg.obj;
				    if (pd != null && pd.isShowing()) {
				      pd.dismiss();
				    }
				    getPoi();
					mapView.postInvalidate();
					break;
				case 2002:
					mapView.postInvalidate();
					break;
				default:
					break;
				}
			}
		};
		isHighwayStatus = false;
		setContentView(R.layout.traffic);
		llay = (LinearLayout) findViewById(R.id.linearLayoutt);
		// mapView is kept in a field and invalidated by most handlers. The welcome image added to
		// llay returns false from its touch listener, so it does not consume touches.
		mapView = new MapView(this);
		ImageView mapImage= new ImageView(this);
		mapImage.setBackgroundResource(R.drawable.welcome);
		mapImage.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
		llay.addView(mapImage);
		zoomControls = (ZoomControls) findViewById(R.id.zoom);
        zoomControls.show();
        zoomControls.setIsZoomInEnabled(true);
        zoomControls.setIsZoomOutEnabled(true);
        // Each zoom step resizes the display rect and schedules a redraw. It then calls getPoi, so
        // the marker ImageViews move to the new screen positions of their logic points.
        zoomControls.setOnZoomInClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				zoomIn();
				mapView.postInvalidate();
				getPoi();
			}
		});
        zoomControls.setOnZoomOutClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				zoomOut();
				mapView.postInvalidate();
				getPoi();
			}
		});
        // init must run before the calls below, because myViewArrow and the search listener use
        // fields that init finds, such as fl_mapview and traffic_search.
        init();
		
		initRollStatusRoad();
		myViewArrow();
		//输入框
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// searchText must be set before fillSearchPre, which installs its focus listener.
		searchText = (EditText)findViewById(R.id.popupsearchtext);
        //启动搜索界面  
        traffic_search.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// This listener replaces the BtnClcikListener that init set on traffic_search,
        		// since a view keeps one click listener. Closing the bar clears the text and hides
        		// the keyboard; opening it dismisses the status popup and shows the keyboard.
        		// isSearch also blocks the status popup from opening.
        		LinearLayout fl = (LinearLayout)findViewById(R.id.popup_linear);
        		if(isSearch){
        			traffic_search.setImageResource(R.drawable.u52);
        			fl.setVisibility(View.GONE);
        			isSearch = false;
        			searchText.setText("");
        			if(imm!=null){
        				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        			}
        			mapView.postInvalidate();
        		}else{
        			traffic_search.setImageResource(R.drawable.u52click);
        			traffic_friend.setImageResource(R.drawable.u54);
        			fl.setVisibility(View.VISIBLE);
        			searchText.requestFocus();
        			if(popupWindow!=null){
		    	    	if((popupWindow.isShowing())){
		    	    		popupWindow.dismiss();
		    	    	}
        			}
        			if(imm!=null){
        				imm.showSoftInput(searchText,0);
        			}
        			isSearch = true;
        		}
        	}
	    });
        fillSearchPre();
        showFirstLoadTip();
        isChangeStatusMark = getIntent().getBooleanExtra("isChangeStatusMark", false);
        if(isChangeStatusMark){
        	// toMark uses text, textRoad and mapMode from myViewArrow and layTopNav from init, so
        	// it must come after both. Here marking mode starts at once, without the toast.
        	toMark(false);
        }else{
        	// gpsCityId -1 means no GPS city is known. A known GPS city that differs from the
        	// visited one prompts a switch.
        	if(trafficCommon.gpsCityId!=-1&&trafficCommon.gpsCityId!=trafficCommon.visitorCity){
    			String mess = "GPS定位到您当前在"+trafficCommon.cityName+",需要切换吗?";
    			changeDialog(mess);
    		}
        }
    }
    //读取assets中的地图数据
    public MapData readFile(String filename){
    	// Reads the asset in 1 KB chunks into a growing buffer and wraps the bytes in MapData. Any
    	// exception, including a missing asset, leaves the default MapData and sets g_status to
    	// -2.
    	MapData data = new MapData();
		byte[] b = new byte[1024];
		try {
			InputStream in = this.getResources().getAssets().open(filename);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int nRead;
			while (true) {
				nRead = in.read(b);
				if (nRead == -1)
					break;
				out.write(b, 0, nRead);
			}
			byte[] retValue = out.toByteArray();
			data = new MapData(retValue,nRead);
			g_status = 0;
			in.close();
			out.close();
		} catch (Exception e) {
			g_status = -2;
		}
		return data;
		
	}
    
	/**
	 * Debug dump that prints each byte as two hex digits followed by a comma, sixteen bytes per
	 * line, between B and E marker lines.
	 */
	static void printByte(byte[] data){
		int len = data.length;
		System.out.println("B=============================================================");
		for(int i=0;i<len;i++){
			String char1,char2;
			int byte1,byte2;
			if(i!=0&&i%16==0){
				System.out.println();
			}
			// Java bytes are signed, so adding 256 brings -128..-1 into 128..255 before splitting
			// into high and low nibble. For example, -91 becomes 165, giving 10 and 5, printed as
			// A5.
			if(data[i]<0){
				byte1 = (data[i]+256)/16;
				byte2 = (data[i]+256)%16;
				char1 = int2Bcd(byte1);
				char2 = int2Bcd(byte2);
			}
			else{
				byte1 = data[i]/16;
				byte2 = data[i]%16;
				char1 = int2Bcd(byte1);
				char2 = int2Bcd(byte2);			
			}
			System.out.print(char1+char2+",");
		}
		System.out.println();
		System.out.println("E-------------------------------------------------------------");
	}
	
	/**
	 * Maps 0..15 to one upper-case hex digit; any other value returns null.
	 */
	static String int2Bcd(int value){
		String charTmp = null;
		switch(value){
		case  0 :
		case  1 :
		case  2 :
		case  3 :
		case  4 :
		case  5 :
		case  6 :
		case  7 :
		case  8 :
		case  9 :
	        charTmp = ""+value;
	        break;
		case  10 :
	        charTmp = "A";
	        break;
		case  11 :
	        charTmp = "B";
	        break;
		case  12 :
	        charTmp = "C";
	        break;
		case  13 :
	        charTmp = "D";
	        break;
		case  14 :
	        charTmp = "E";
	        break;
		case  15 :
	        charTmp = "F";
	        break;
		default:
	        break;
		}
		return charTmp;
	}
	
	/**
	 * 重写dispatchKeyEvent监听返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {		
		Log.e("dispatchKeyEvent", "-----------");
		 // The back key is caught on key down only. super is not called for it, so the default
		 // back handling does not run; only the confirm button closes the screen, with result 88.
		 if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
			new AlertDialog.Builder(TrafficNDK.this)
			.setIcon(R.drawable.dialog_question)
			.setTitle("退出应用程序")
			.setMessage("是否退出"+getResources().getString(R.string.app_name)+"软件?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setResult(88, intent);
        			finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			// Any loading dialog left from initMyView is closed as the exit prompt appears.
			if(pd !=null&&pd.isShowing()){
		        pd.dismiss();
		        pd = null;
		    }
			return false;
	     }
		return super.dispatchKeyEvent(event);
	}
	
	
    /**
     * Confirming returns result 32 so the caller can switch city; cancelling only closes the
     * dialog.
     */
    private void changeDialog(String mess){
    	new AlertDialog.Builder(TrafficNDK.this)
		.setIcon(R.drawable.dialog_question)
		.setTitle("切换城市")
		.setMessage(mess)
		.setPositiveButton("好的", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(32, intent);
    			finish();
			}
		})
		.setNegativeButton("不,谢谢", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
    }
    
    /**
	 * 首次加载展示使用帮助
	 */
	private void showFirstLoadTip(){
		// The flag defaults to true, so the tip runs on the first launch. Saving false right after
		// keeps it from running again.
		boolean isFirstLoad = DatabaseOperator.readLayerConfig(TrafficNDK.this, "is_first_load", true);
		if(isFirstLoad){
			loadTipImg();
			DatabaseOperator.savaLayerConfig(TrafficNDK.this, "is_first_load", false);
		}
	}
	
	private void loadTipImg(){
	}
	/**
	 * Covers the whole frame with a tip image. A tap removes it and, when refreshMap is set,
	 * redraws the map.
	 */
	private void loadTipImg(int drawable ,final boolean refreshMap){
		final ImageView tipView = new ImageView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		tipView.setLayoutParams(lp);
		tipView.setImageDrawable(getResources().getDrawable(drawable));
		tipView.setScaleType(ScaleType.FIT_XY);
		tipView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				layMain.removeView(tipView);
				if(refreshMap){
					mapView.postInvalidate();
				}
			}
		});
		layMain.addView(tipView);
		tipView.bringToFront();
	}
  	ImageView myMapView;
  	private Button highWay;
  	private TextView text;
  	private ViewFlipper myViewFlipper;
  	private ViewFlipper mViewFlipper;
  	private LinearLayout mLayout;
  	private float[] mValues;
  	private boolean showRoadStatus;
  	private FrameLayout textRoad;
  	private RelativeLayout mapMode;
  	private PopupWindow popupMyView;
  	public boolean  firstPane = false;
	public boolean  secondPane = false;
	public boolean  thirdPane = false;
	public boolean  isClickBigSmallMenu = false;
	private Bitmap bitmapMySide;
	private boolean isSearchMode = false;
	//我的图层
  	
  	private void myViewArrow() {
		// Builds the layer side panel only when configList has entries. myViewBitmap is keyed by
		// config id and assumes trafficCommon.myViewBitmap is in configList order. The face image
		// is read on its own thread, which posts 2001 when done.
		if(!trafficCommon.jsonMySideData.isEmpty()){
			// The face URL is fetched on a worker thread because getImage opens a network
			// connection. Message 2001 then makes the UI thread call getPoi, which puts
			// bitmapMySide into the my-side card.
			final String face = trafficCommon.jsonMySideData.get(0).get("face");
			new Thread(){
				@Override
				public void run() {
					bitmapMySide = getImage(face);
					handler.sendEmptyMessage(2001);
				}
			}.start();
		}
		textRoad = (FrameLayout)findViewById(R.id.traffic_laout);
		mapMode = (RelativeLayout)findViewById(R.id.mapMode);
		text = (TextView)findViewById(R.id.textView1);
		// Everything below, including the layer panel and the highway button, is built only when
		// the city has a layer config list.
		if(!trafficCommon.configList.isEmpty() && trafficCommon.configList.size()>0){
			int traffickLengh = trafficCommon.configList.size();
			// Icons are matched to config entries by position, so trafficCommon.myViewBitmap needs
			// at least as many entries as configList.
			if(!trafficCommon.myViewBitmap.isEmpty()){
				for(int i=0;i<traffickLengh;i++){
					myViewBitmap.put(trafficCommon.configList.get(i).get("id"), trafficCommon.myViewBitmap.get(i));
				}
			}
			
			// The tab is one twelfth of the screen in each axis, placed at the right and a tenth
			// of the height down. On 480x800 that gives a 40x66 tab 80 px from the top.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.height = canvasHeight/12;
			lp.width = canvasWidth/12;
			lp.gravity = Gravity.RIGHT;
			lp.topMargin = canvasHeight/10;
			myMapView = new ImageView(this);
			myMapView.setBackgroundResource(R.drawable.arrowleft);
			myMapView.setLayoutParams(lp);
			fl_mapview.addView(myMapView);
			myViewFlipper = new ViewFlipper(this);
			myViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.popup_left));
			myViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.popup_right));
			mLayout = new LinearLayout(this);
			//改变方向
			mLayout.setOrientation(LinearLayout.HORIZONTAL);
			ImageView iV = new ImageView(this);
			LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			image_params.height = canvasHeight/12;
			image_params.width = canvasWidth/12;
			iV.setBackgroundResource(R.drawable.arrowright);
			iV.setLayoutParams(image_params);
			iV.setAlpha(200);
			mLayout.addView(iV);
			iV.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {	
					if(popupMyView!=null&&(popupMyView.isShowing())){
						popupMyView.dismiss();
					}					
				}
			});
			// choices keeps configList order, so adapter position p matches configList entry p.
			int lengh = trafficCommon.configList.size();
			int j=0;
			choices = new String[lengh];
			for(HashMap<String,String> config:trafficCommon.configList){
				choices[j]= config.get("name");
				j++;
			}
			popuplist = new ListView(this);
			popuplist.setCacheColorHint(0);
			LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(canvasWidth*1/2,LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout ll = new LinearLayout(this);
			ll.setBackgroundColor(Color.argb(200, 0, 0, 0));
			ll.setLayoutParams(lpLinear);
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView textView = new TextView(this);
			textView.setText("我的图层");
			textView.setTextColor(Color.WHITE);
			textView.setHeight(canvasHeight/12);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lpLinear1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lpLinear1.gravity = Gravity.CENTER;
			textView.setLayoutParams(lpLinear1);
			ll.addView(textView);
			ll.addView(popuplist);
			MyViewSetAdapter myadapter = new MyViewSetAdapter(this,choices);
			popuplist.setAdapter(myadapter);
			mLayout.addView(ll);
			myViewFlipper.addView(mLayout);
			myViewFlipper.setFlipInterval(600000);
			// The panel is 7/12 of the screen wide and half of it high. It takes focus, and
			// touches outside it dismiss it.
			popupMyView = new PopupWindow(myViewFlipper,canvasWidth*7/12,canvasHeight/2);
			popupMyView.setFocusable(true);
			popupMyView.setOutsideTouchable(true);
			popupMyView.setBackgroundDrawable(new BitmapDrawable());
			popupMyView .update();
			// Closing the panel applies the checked layers. initMyView loads their POIs on a
			// worker thread (only when no search results are shown) and posts 2001, which places
			// the markers.
			popupMyView.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss() {
					initMyView();
					myMapView.setVisibility(View.VISIBLE);	
					myViewFlipper.startFlipping();
					mapView.postInvalidate();	
				}	
			});
			myMapView.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Opens the panel over the tab, shifted up by the tab height, and hides the
					// tab until the panel is dismissed.
					popupMyView.showAsDropDown(myMapView,0,-canvasHeight/12);
					myViewFlipper.startFlipping();
					myMapView.setVisibility(View.GONE);	
					return false;
				}		
			});
			// The highway toggle appears only when the city has highway data configured.
			if(trafficCommon.isHighWay){
				highWay = (Button)findViewById(R.id.highway);
				highWay.setVisibility(View.VISIBLE);
				highWay.setOnClickListener( new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The highway map file is path + city + "1.dat"; the city map file uses
						// ".dat" without the 1.
						if((new File(trafficCommon.path+trafficCommon.visitorCity+"1.dat").exists())){
							Button list=(Button)findViewById(R.id.list);
							list.setVisibility(View.GONE);
							highWay.setVisibility(View.GONE);
							text.setText("高速路况");
							layTopNav.setVisibility(View.GONE);
							textRoad.setVisibility(View.GONE);
							mapMode.setVisibility(View.VISIBLE);
							myMapView.setVisibility(View.GONE);	
							// isHighwayStatus selects the highway status URL in RefreshStatus and
							// the saved status version in onResume and onPause.
							isHighwayStatus = true;
							
							// AllRoadSects deletes the file of the mode CommonString names when it can't read it.
							trafficCommon.isHighwayStatus = true;
							byte[] cityData = trafficCommon.tool .readFileSDK(trafficCommon.path+trafficCommon.visitorCity+"1.dat");
							AllRoadSects as = new AllRoadSects();
					        boolean loaded = as.init(cityData,TrafficNDK.this);
							int[] logicCenterDot = new int[2];
							logicCenterDot[0] = RoadString.sizeX/2;
							logicCenterDot[1] = RoadString.sizeY/2;
							mapDisplayCenterMoveTo(logicCenterDot);
							Log.e("高速等级", scaleSelect+"+++");
							// onResume then rescales from scaleSelect + 3. With scaleSelect 3 the
							// sum is 6, so it zooms out three steps and stores 3 again. The back
							// button uses -3 for the opposite direction.
							resetScale = 3;
							// Calling onResume directly also rereads the settings, reads the
							// status version again and replaces the RefreshMapThread.
							onResume();
							Button btn= (Button)findViewById(R.id.back);
							btn.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									Button list=(Button)findViewById(R.id.list);
									list.setVisibility(View.VISIBLE);
									layTopNav.setVisibility(View.VISIBLE);
									textRoad.setVisibility(View.VISIBLE);
									mapMode.setVisibility(View.GONE);
									myMapView.setVisibility(View.VISIBLE);	
									highWay.setVisibility(View.VISIBLE);
									isHighwayStatus = false;
									trafficCommon.isHighwayStatus = false;
									
									byte[] cityData = trafficCommon.tool .readFileSDK(trafficCommon.path+trafficCommon.visitorCity+".dat");
									AllRoadSects as = new AllRoadSects();
							        as.init(cityData,TrafficNDK.this);
									int[] logicCenterDot = new int[2];
									logicCenterDot[0] = RoadString.sizeX/2;
									logicCenterDot[1] = RoadString.sizeY/2;
									mapDisplayCenterMoveTo(logicCenterDot);
									Log.e("返回市区等级", scaleSelect+"+++");
									resetScale = -3;
									onResume();
								}		
							});
							// A highway file that could not be read is gone now: back to the city map.
							if(!loaded){
								Toast.makeText(TrafficNDK.this,"高速地图下载未完成，请到 更多/下载地图  中下载", Toast.LENGTH_SHORT).show();
								btn.performClick();
							}
							mapView.postInvalidate();
						}else{
							Toast.makeText(TrafficNDK.this,"高速地图下载未完成，请到 更多/下载地图  中下载", Toast.LENGTH_SHORT).show();
						}
					}	
				 });
			}
		 }
    }
  	/**
  	 * Loads POIs for checked layers only when no search results are showing. Cancelling the dialog
  	 * pauses the request and clears check_current, so the next dismiss fetches again.
  	 */
  	private void initMyView() {
  		if(trafficCommon.jsonData.isEmpty()&&trafficCommon.placejsonData.isEmpty()){
	  		pd = ProgressDialog.show(TrafficNDK.this, null, "正在加载图层，返回键可取消...", true, true);
	      	pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
		         @Override
		         public void onCancel(DialogInterface dialog) {
		        	 if(myViewBaseTask!=null){
		        		 myViewBaseTask.pause();
		        	 }
		        	 check_current = "";
		 	     	}
		     	});
		    thread = new Thread() {
				@Override
			    public void run() {
			    	// Layer 0 is read apart from the others: its flag sets showRoadStatus (default
			    	// on), and it never joins the POI query.
			    	int lengh = trafficCommon.configList.size();
			    	Boolean[] bs = new Boolean[lengh];
			    	String checkStr = "";
			    	showRoadStatus = DatabaseOperator.readLayerConfig(TrafficNDK.this, trafficCommon.visitorCity+trafficCommon.configList.get(0).get("id"),true);
			    	// Builds an encoded list of checked layer ids, each prefixed with %7C, the URL
			    	// escape for "|". Layers 2 and 5 give "%7C2%7C5".
			    	for(int i=1;i<lengh;i++){
			    		//切换城市图层仍然保留
			    		if(DatabaseOperator.readLayerConfig(TrafficNDK.this, trafficCommon.visitorCity+trafficCommon.configList.get(i).get("id"), false)){
			    			checkStr += "%7C"+trafficCommon.configList.get(i).get("id");
			    		}
					}
			    	Log.e("checkStr",checkStr);
			    	double x = 0.0;
			    	double y = 0.0;
			    	// 190 means no fix. The fallback sends the map centre converted by mToJwd,
			    	// latitude first as the fix does.
			    	if(trafficCommon.dGeoLatitude!=190&&trafficCommon.dGeoLongitude!=190){
			    		x=trafficCommon.dGeoLatitude;
			    		y=trafficCommon.dGeoLongitude;
			    	}else{
			    		pntMyView =mToJwd(RoadString.sizeX/2L,RoadString.sizeY/2L);
			    		x=pntMyView.y;
			    		y=pntMyView.x;
			    		trafficCommon.x=x;
			    		trafficCommon.y=y;
			    	}
			    	trafficCommon.tmpMyViewList = new ArrayList<>();
			    	// The request runs only when the checked set differs from the one fetched
			    	// last; check_current remembers that set.
			    	if(checkStr!=null&&!checkStr.equals(check_current)){
			    		check_current = checkStr;
			    		if(checkStr!=""){
			    			// Drops the leading three-character "%7C", so "%7C2%7C5" becomes
			    			// "2%7C5".
			    			checkStr = checkStr.substring(3);
			    			myViewBaseTask = new BaseTask1(TrafficNDK.this);
			    			// p4 lists the layers and p5 sends latitude|longitude. p6 is half the
			    			// display rect height in logic units, as an absolute value.
			    			myViewBaseTask.ParseM("/getLayerPoiList.jsp?"+
			    	   				  "p1="+trafficCommon.userId+
			    	   				  "&p2="+trafficCommon.cityId+
			    	   				  "&p3="+trafficCommon.visitorCity+
			    	   				  "&p4="+checkStr+
			    	   				  "&p5="+x+"%7C"+y+
			    	   				"&p6="+Math.abs((m_rtMapDisplay[1]-m_rtMapDisplay[3])/2)+"&p7=0",16);
			    			// Tags each POI with its layer id. Groups in tmpMyViewList are taken
			    			// in the order of the checked layers, so j advances only on checked
			    			// layers.
			    			int j = 0;
			    			if(!trafficCommon.tmpMyViewList.isEmpty()){
				    			for(int i=1;i<lengh;i++){
				    				if(DatabaseOperator.readLayerConfig(TrafficNDK.this, trafficCommon.visitorCity+trafficCommon.configList.get(i).get("id"), false)){
				    					if(!trafficCommon.tmpMyViewList.get(j).isEmpty()){
						    				for(int k=0;k<trafficCommon.tmpMyViewList.get(j).size();k++){
						    					trafficCommon.tmpMyViewList.get(j).get(k).put("type", trafficCommon.configList.get(i).get("id")+"");
						    				}
				    					}
				    					j++;
				    				}
								}
			    			}
			    			Log.e("城市列表", trafficCommon.tmpMyViewList.toString());
			    		}else{
			    			// With no layers checked, the shown list is emptied.
			    			trafficCommon.myViewList = new ArrayList<>();
			    		}
			    	}
			    	// Only a non-empty result replaces myViewList; an unchanged set or an empty
			    	// fetch keeps the previous list.
			    	if(!trafficCommon.tmpMyViewList.isEmpty()){
			    		trafficCommon.myViewList = trafficCommon.tmpMyViewList;
			    	}
		          	// The dialog travels in msg.obj so the 2001 handler can dismiss it on the UI
		          	// thread before placing markers.
		          	Message msg = handler.obtainMessage(2001);
		          	msg.obj = pd;
		          	handler.sendMessage(msg);
			    }
		    };
		    thread.start();
  		}
  	}
  	/**
  	 * Recent searches from getSearchConditionPre fill the list. It is shown while the search box
  	 * has focus and hidden when the box loses focus.
  	 */
  	private void fillSearchPre() {
  		  lvSearchPrefers = (ListView)findViewById(android.R.id.list);
        	ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.popupsearch, getSearchConditionPre() );
          	lvSearchPrefers.setAdapter(aa);
          	lvSearchPrefers.bringToFront();
          	searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						lvSearchPrefers.setVisibility(View.VISIBLE);  
						mapView.postInvalidate();
					}else{
						lvSearchPrefers.setVisibility(View.GONE);  
					}
				}
          	});
          	lvSearchPrefers.setOnItemClickListener(new OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// Puts the chosen past search into the box and places the cursor after its
    				// last character.
    				searchText.setText( lvSearchPrefers.getItemAtPosition(position).toString());
    				Editable sedit = searchText.getText();
    				Selection.setSelection(sedit, sedit.length());
    			}
          	});
	}
    private ListView popuplist;
    private String[] choices;
  	/**
  	 * Builds the drop-down list of status messages. Without messages the bar is hidden and
  	 * popupWindow stays null, which the search handlers check.
  	 */
  	private void initRollStatusRoad() {
  		traffic_down = (LinearLayout)findViewById(R.id.traffic_downtab);
  		TextView traffic_text = (TextView)findViewById(R.id.traffic_text);
  		arrow = (ImageView)findViewById(R.id.arrow);
  		mViewFlipper = new ViewFlipper(this);
  		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.popup_enter));
  		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.popup_exit));
  		RoadStatus roadStatus = trafficCommon.roadStatus;
  		List<RoadStatus.RoadStatusMsg> statusMsgs = roadStatus.getStatusMsgs();
  		if(!statusMsgs.isEmpty()){
  			if(roadStatus.getNickName()!=null){
  	  			traffic_text.getPaint().setFakeBoldText(true);    
  	  			traffic_text.setText(roadStatus.getNickName());
  	  		}
  			mLayout = new LinearLayout(this);
  	  		mLayout.setOrientation(LinearLayout.VERTICAL);
  	  		// Each row keeps the message id as text, so a tap can parse it back into an int.
  	  		statusList = new ArrayList<Map<String, CharSequence>>();
  	  		for(int i=0;i<statusMsgs.size();i++){
  	  			Map<String, CharSequence> item = new HashMap<String, CharSequence>(); 
  				item.put("title",roadStatus.getNickName());
  				item.put("text", statusMsgs.get(i).getMsg());
  				item.put("time", "");
  				item.put("id", String.valueOf(statusMsgs.get(i).getId()));
  				statusList.add(item);
  	  		}
  	  		ListView poplist = new ListView(this);
  	  		poplist.setVerticalScrollBarEnabled(true);
  			poplist.setCacheColorHint(0);
  			poplist.setDivider(new ColorDrawable(Color.BLACK));
  			SimpleAdapter adapter = new SimpleAdapter(this, statusList, R.layout.popuplistview,
  					new String[] { "title", "text", "time" }, new int[] { R.id.traffic_title, R.id.traffic_text, R.id.traffic_time }
  			){
  				@Override
  				public View getView(int position, View convertView, ViewGroup parent) {
  					View v = super.getView(position, convertView, parent);
  					TextView traffic_title = (TextView)v.findViewById(R.id.traffic_title);
  					traffic_title.getPaint().setFakeBoldText(true);
  					return v;
  				}
  			};
  			poplist.setAdapter(adapter);
  			mLayout.addView(poplist);
  			poplist.setOnItemClickListener(new OnItemClickListener() {
  				@Override
  				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  					// Picking a message ends the screen with result 8 and the message id as
  					// trafficId.
  					intent.putExtra("trafficId", Integer.parseInt(statusList.get(position).get("id").toString()));
  					setResult(8,intent);
  	        		popupWindow.dismiss();
  	        		finish();
  				}
  			});
  			mViewFlipper.addView(mLayout);
  			mViewFlipper.setFlipInterval(600000);
  			// The popup spans the full screen width and half its height.
  			popupWindow = new PopupWindow(mViewFlipper,canvasWidth,canvasHeight/2);
  			popupWindow.setFocusable(true);
  			popupWindow.setOutsideTouchable(true);
  			popupWindow.setBackgroundDrawable(new BitmapDrawable());
  			popupWindow .update();
  			// Touching the bar toggles the popup unless search is open. The dismiss listener turns
  			// the arrow back down.
  			traffic_down.setOnTouchListener(new OnTouchListener() {
  				@Override
  				public boolean onTouch(View view, MotionEvent event) {
  					if(popupWindow!=null&&!isSearch){
  						if((popupWindow.isShowing())){
  			        		popupWindow.dismiss();
  			        		mViewFlipper.startFlipping();
  			        		mapView.postInvalidate();
  			        	}else{
  			        		popupWindow.showAsDropDown(findViewById(R.id.traffic_laout));
  			        		arrow.setImageResource(R.drawable.arrow_up);
  			        		mViewFlipper.startFlipping();
  			        	}
  					}
  					return false;
  				}		
  			 });
  			
  			popupWindow.setOnDismissListener(new OnDismissListener(){ 
  	        @Override 
  	        public void onDismiss() { 
  	        	arrow.setImageResource(R.drawable.arrow_down);
  	        } 
  	        }); 
  		}else{
  			traffic_down.setVisibility(View.GONE);
  		}
	}
  	
	/**
	 * Finds the toolbar views and points all of them at one BtnClcikListener, which switches on
	 * view id. traffic_search's listener is replaced later in onCreate.
	 */
	private void init() {
		site = (Button)findViewById(R.id.site);
		ta = (ImageView)findViewById(R.id.ta);
		traffic_home = (NavButton)findViewById(R.id.home);
		traffic_bottom11 = (NavButton)findViewById(R.id.traffic_bottom11);
		traffic_bottommap = (NavButton)findViewById(R.id.traffic_bottommap);
		traffic_back = (NavButton)findViewById(R.id.traffic_back);
		traffic_more = (NavButton)findViewById(R.id.traffic_more);
		traffic_friend = (ImageView)findViewById(R.id.traffic_friend);
		popupsearch = (Button)findViewById(R.id.popupsearch);
		traffic_search = (ImageView)findViewById(R.id.traffic_searh);
		layMain = (FrameLayout) findViewById(R.id.layMain);
		fl_mapview = (FrameLayout) findViewById(R.id.search_mapview);
		layTopNav = (LinearLayout)findViewById(R.id.traffic_tab);
		traffic_refresh = (Button)findViewById(R.id.traffic_refresh);
		// The caller can mark the my-side button as active.
		if(getIntent().getBooleanExtra("isMyside", false)){
			traffic_friend.setImageResource(R.drawable.u54click);
		}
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
		if(traffic_write!=null){
			traffic_write.setOnClickListener(listener);
		}
		traffic_refresh.setOnClickListener(listener);
		traffic_search.setOnClickListener(listener);
	}
	
	@Override
	public boolean onSearchRequested() {
		// The search key toggles the same search bar as the search button, without changing its
		// icon.
		LinearLayout fl = (LinearLayout)findViewById(R.id.popup_linear);
		if(isSearch){
			fl.setVisibility(View.GONE);
			isSearch = false;
			searchText.setText("");
			if(imm!=null){
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			}
		}else{
			if(popupWindow!=null&&popupWindow.isShowing()){
        		popupWindow.dismiss();
        	}
			fl.setVisibility(View.VISIBLE);
			isSearch = true;
		}
		return super.onSearchRequested();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Besides the lifecycle, the highway handlers call this directly after setting resetScale.
		super.onResume();
		if(!trafficCommon.configList.isEmpty()){
			showRoadStatus = DatabaseOperator.readLayerConfig(TrafficNDK.this, trafficCommon.visitorCity+trafficCommon.configList.get(0).get("id"),true);
		}
		// Brings the map to level 3 from scaleSelect + resetScale. A sum of 5 zooms out two steps
		// and a sum of 0 zooms in three; afterwards scaleSelect is 3 and resetScale 0, so every
		// resume shows level 3.
		if(scaleSelect+resetScale>=3){
			zoomOutToScale(3, scaleSelect+resetScale);
			scaleSelect = 3;
			resetScale = 0;
			Log.e("TrafficonResume缩小", scaleSelect+"");
			Log.e("TrafficonResume缩小", resetScale+"");
		}else{
			Log.e("TrafficonResume放大", resetScale+"");
			zoomInToScale(3,scaleSelect+resetScale);
			scaleSelect = 3;
			resetScale = 0;
			Log.e("TrafficonResume放大", resetScale+"");
			Log.e("TrafficonResume放大", resetScale+"");
		}
		Log.e("Traffic系统版本号",Build.MODEL+","+Build.VERSION.SDK+","+Build.VERSION.RELEASE);
		// Reapplies the search markers after the rescale so they match the new display rect.
		if(!trafficCommon.jsonData.isEmpty()||!trafficCommon.placejsonData.isEmpty()){
			getPoi();
		}
		trafficCommon.myViewList.isEmpty();
		mapView.postInvalidate();
		// 从数据库查询版本号
		if(trafficCommon.status == 0){
			// A stored status version is loaded only while the in-memory one is 0; an empty stored
			// value keeps 0.
			String statusVersion = DatabaseOperator.readStatusVersion(TrafficNDK.this, trafficCommon, isHighwayStatus);
			if(TextUtils.isEmpty(statusVersion)){
				trafficCommon.status = 0;
			}else{
				trafficCommon.status = Integer.parseInt(statusVersion);
			}
			Log.d("ralvovio", "trafficCommon.status="+trafficCommon.status+"  after read database");
		}
		// Each resume starts a fresh auto-refresh thread and ends the one before; onPause ends it.
		runAutoRefresh = true;
		if(refreshMapThread!=null){
			refreshMapThread.interrupt();
		}
		refreshMapThread = new RefreshMapThread();
		refreshMapThread.start();
	}  
	
	@Override
	protected void onPause() {
		// Saves the version for the current mode via isHighwayStatus, then stops the refresh loop
		// that onResume started.
		super.onPause();
		// 保存版本号到数据库
		Log.d("ralvovio", "trafficCommon.status="+trafficCommon.status+"  save database");
		DatabaseOperator.savaStatusVersion(TrafficNDK.this, trafficCommon, isHighwayStatus);
		runAutoRefresh = false;
		refreshMapThread.interrupt();
	}

	@Override
	protected void onStop() {
		// Clears my-side data and layer POIs, so the next entry starts without them.
		trafficCommon.jsonMySideData = new ArrayList<>();
		trafficCommon.myViewList = new ArrayList<>();
		super.onStop();
	}
        
	/**
	 * 工具栏按钮的点击处理
	 */
	class BtnClcikListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Navigation buttons end the screen with a result code for the caller: 11 home, 13,
			// 14, 15 and 4 for the other tabs, 29 for search. Refresh, site and ta stay on this
			// screen.
			switch (v.getId()) {
			case R.id.home:
				Log.e("首页", "首页");
				TrafficNDK.this.setResult(11,intent);
	    		TrafficNDK.this.finish();	
				break;
			case R.id.traffic_bottom11:
			case R.id.traffic_refresh:
				// Both refresh buttons run a user refresh on a worker thread; cancelling the
				// dialog pauses roadStatusTask.
				final ProgressDialog pd = ProgressDialog.show(TrafficNDK.this, null, "正在加载...", true, true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(roadStatusTask!=null){
							roadStatusTask.pause();
						}
					}
				});
				Thread thread = new Thread(){
					@Override
					public void run() {
						// The flag is raised before taking the lock. If the auto thread gets the
						// lock while the flag is up, it waits and releases the lock, so this
						// refresh runs next; notify then wakes it.
						isUserRefresh = true;
						synchronized (lock){
							RefreshStatus();
							isUserRefresh = false;
							lock.notify();
						}
						pd.dismiss();
						// 2002 makes the UI thread redraw with the new status.
						handler.sendEmptyMessage(2002);
					}
				};
				thread.start();
				break;
			case R.id.traffic_bottommap:
				Log.e("社区", "社区");
				TrafficNDK.this.setResult(13,intent);
	    		TrafficNDK.this.finish();	
				break;
			case R.id.traffic_back:
				Log.e("我自己", "我自己");
				TrafficNDK.this.setResult(14,intent);
	    		TrafficNDK.this.finish();	
				break;
			case R.id.traffic_more:
				Log.e("more", "more");
				TrafficNDK.this.setResult(15,intent);
	    		TrafficNDK.this.finish();	
				break;
			case R.id.site:
				// Recentres on the last fix when it lies within the map size. The toast or dialog
				// then depends on whether the GPS city matches the visited one.
				isLocated = true;
        		if(pnt!=null&&isGetGps(pnt)==1){
        			int[] logicDot = new int[2];
        			logicDot[0] = pnt.x;
        			logicDot[1] = pnt.y;
        			mapDisplayCenterMoveTo(logicDot);
		          	mapView.postInvalidate();
	        	}
				if(trafficCommon.gpsCityId==trafficCommon.visitorCity){
					Toast.makeText(TrafficNDK.this,"回到我的位置",Toast.LENGTH_SHORT).show();
					mapView.postInvalidate();
				}else if(trafficCommon.gpsCityId!=-1&&trafficCommon.gpsCityId!=trafficCommon.visitorCity){
					// gpsCityId -1 means no GPS city, which lands in the failure toast branch
					// below.
					changeDialog("是否重新定位到所在城市?");
				}else{
					Toast.makeText(TrafficNDK.this,"定位失败!",Toast.LENGTH_SHORT).show();
				}
	        	getPoi();
				break;
			case R.id.ta:
				toMark(true);
				break;
			case R.id.traffic_friend:
				Log.e("我的身边", "我的身边");
				traffic_friend.setImageResource(R.drawable.u54click);
				TrafficNDK.this.setResult(4,intent);
	    		TrafficNDK.this.finish();
				break;
			case R.id.popupsearch:
	    		Log.e("商家搜索", "商家搜索");
	    		// The query is saved to recent searches before the screen closes with result 29
	    		// and poiStr.
	    		persistSearchConditon();
	    		isSearchMode = true;
	    		poiStr = searchText.getText().toString(); 
				intent.putExtra("poiStr", poiStr);
				TrafficNDK.this.setResult(29,intent);
	    		TrafficNDK.this.finish();
	    		break;
			default:
				break;
			}
		}
		
	}
	
	private void RefreshStatus(){

		// Builds the status URL for city or highway mode and runs it through BaseTask1. In the
		// shown code it is called only from worker threads.
		trafficCommon.isFull = true;
		String version = String.valueOf(trafficCommon.status);
		int traffic_flag = 0;
		if(isHighwayStatus){
			if(version == null){
				version = "0";
			}
			// p6 sends trafficCommon.status as the version. Highway mode uses its own path and
			// flag 77; city mode uses flag 46.
			url = "/getHighStatus.jsp?p1="+trafficCommon.userId+"&p2="+trafficCommon.cityId+"&p3="+trafficCommon.visitorCity+"&p4=0"+"&p5="+trafficCommon.packageSize+"&p6="+version+"&p7=0&p8=";
			traffic_flag = 77;
		}else{
			if(version == null){
				version = "0";
			}
			url = "/getStatus.jsp?p1="+trafficCommon.userId+"&p2="+trafficCommon.cityId+"&p3="+trafficCommon.visitorCity+"&p4=0&p5="+trafficCommon.packageSize+"&p6="+version+"&p7=1&p8=&p9=0";
			traffic_flag = 46;
		}
		// A new task is made each call; the field lets the user-refresh dialog pause the current
		// one.
		roadStatusTask = new BaseTask1(TrafficNDK.this);
		roadStatusTask.ParseM(url,traffic_flag);
	}

	LinearLayout layTopNav;
	private View mySideContentView;
	private View myViewContentView;
	private View searchContentView;
	private ProgressDialog pd;
	public int biaozhu = 0;//表示标注状态，0表示非标注状态，1为标注状态
	private boolean isLocated = true;
	private BaseTask1 myViewBaseTask;
	private BaseTask1 roadStatusTask;
	/**
	 * Zero-length array used only as the monitor that keeps user and auto refreshes apart.
	 */
	private byte[] lock = new byte[0];
	private boolean isUserRefresh = false; // 标记是否是用户刷新的
	/**
	 * Cleared by onPause; the loop checks it once per period.
	 */
	private boolean runAutoRefresh = true;
	private RefreshMapThread refreshMapThread;
	/**
	 * Waits one period before the first refresh, then refreshes every REFRESH_FREQUEN ms while
	 * runAutoRefresh holds and layer 0 is on for the city. onPause, or the next onResume,
	 * interrupts it, and it ends.
	 */
	class RefreshMapThread extends Thread {
		@Override
		public void run(){
			try {
				Thread.sleep(REFRESH_FREQUEN);
			} catch (InterruptedException e) {
				Log.e(TrafficNDK.class.getName(), Log.getStackTraceString(e));
				return;
			}
			// Both values are set once, before the loop's first refresh.
			RoadString.autoFlush = true;
			trafficCommon.tFlag = 3;
			while(runAutoRefresh){
				// 判断是否显示路况
				boolean showRoadStatus = DatabaseOperator.readLayerConfig(TrafficNDK.this, trafficCommon.visitorCity+"0",true);
				if(showRoadStatus){
					synchronized (lock) {
						// 禁止用户刷新和自动刷新同时进行
						while(isUserRefresh){
							try {
								lock.wait();
							} catch (InterruptedException e) {
								Log.e(TrafficNDK.class.getName(), Log.getStackTraceString(e));
							}
						}
						RefreshStatus();
						Message msg = handler.obtainMessage(2002);
				      	handler.sendMessage(msg);
						// Wakes a waiter, if any, once this refresh is done.
						lock.notify();
					}
				}
				try {
					Thread.sleep(REFRESH_FREQUEN);
				} catch (InterruptedException e) {
					Log.e(TrafficNDK.class.getName(), Log.getStackTraceString(e));
					return;
				}
	        }
		}
	}
	
	/**
	 * 60 s between refreshes, and before the first one.
	 */
	private static final int REFRESH_FREQUEN = 60*1000;
		
	/**
	 * 定义显示地图的类
	 */
	class MapView extends View {
		
		/**
		 * Number of counted onDraw calls allowed after each postInvalidate.
		 */
		private static final int REQ_DRAW_COUNT = 2;
		private int charX1;
		private int charX2;
		private int charY1;
		private int charY2;
		public String lineBackColor;
		int retX;
		int retY;
		public int[] riverColor;
		private int[] clipBox = new int[4];
		int poiNum = 0;
		Pio[] pio = null;
		/**
		 * Shares RoadString's road array by reference.
		 */
		Road[] road = RoadString.allRoad;
		Paint sPaint = new Paint();
		public ArrayList bufferX = new ArrayList();
		public ArrayList<Integer> indexBuffer = new ArrayList<Integer>();
		public int roadFontSize = 12;
		Path path = new Path();
		/**
		 * Segment stroke width, with the row chosen by segMentLevel and the column by scaleSelect;
		 * level 3 at scale 4 draws 4 px wide.
		 */
		public int[][] seg_width = { 
				{ 1, 1, 3, 4, 8, 8, 6,8,8,8,8,8,8,8,8 }, 
				{ 1, 1, 2, 4, 6, 6, 6,6,6,8,8,8,8,8,8 }, 
				{ 1, 1, 2, 3, 6, 6, 6,7,6,6,6,6,6,6,6 },
				{ 1, 1, 1, 1, 4, 4, 6,7,6,6,6,6,6,6,6  }, 
				{ 1, 1, 1, 1, 3, 3, 5,6,4,4,4,4,4,4,4 }, 
				{ 1, 1, 1, 2, 4, 4, 3,4,4,4,4,4,4,4,4 }, 
				{ 1, 1, 1, 2, 4, 4, 3,4,4,4,4,4,4,4,4 }, 
				{ 1, 1, 1, 1, 1, 1, 1,1,1,1,1,1,1,1,1 } 
		};
		/**
		 * Road stroke width, with the row chosen by area index i and the column by scaleSelect.
		 * drawRoad draws the edge one px wider, so area 2 at scale 3 gives 2 and an edge of 3.
		 */
		public int[][] scale_width = { 
				{ 1, 1, 2, 4, 8, 8, 6,8,8,8,8,8,8,8,8 }, 
				{ 1, 1, 2, 4, 6, 6, 6,6,6,8,8,8,8,8,8 }, 
				{ 1, 1, 1, 2, 6, 6, 4,6,6,6,6,6,6,6,6 },
				{ 1, 1, 1, 1, 6, 6, 3,6,6,6,6,6,6,6,6  }, 
				{ 1, 1, 1, 1, 4, 4, 1,4,4,4,4,4,4,4,4 }, 
				{ 1, 1, 1, 2, 4, 4, 3,4,4,4,4,4,4,4,4 }, 
				{ 1, 1, 1, 2, 4, 4, 3,4,4,4,4,4,4,4,4 }, 
				{ 1, 1, 1, 1, 1, 1, 1,1,1,1,1,1,1,1,1 },
				{ 1, 1, 1, 1, 1, 1, 1,1,1,1,1,1,1,1,1 },
				{ 1, 1, 2, 4, 8, 8, 6,8,8,8,8,8,8,8,8 }, 
				{ 1, 1, 2, 4, 6, 6, 6,6,6,8,8,8,8,8,8 }, 
				{ 1, 1, 1, 2, 6, 6, 4,6,6,6,6,6,6,6,6 },
				{ 1, 1, 1, 1, 6, 6, 3,6,6,6,6,6,6,6,6  }, 
				{ 1, 1, 1, 1, 4, 4, 1,4,4,4,4,4,4,4,4}
		};
		/**
		 * Road-name font size by area index. It also serves as glyph width and height when names
		 * are spaced and tested for overlap.
		 */
		public int[] g_FontSizeRoadName = new int[] { 14,14,13,13,11,11,9,11,11,0,0,0,0,0};
		public String[][] lineClolors = new String[][] { 
				// 第一个是线色，第二个是边色
				{ "#ffc345","#d29400"},
				{ "#ffdf46","#d2b941"},
				{ "#fffea9","#ceba75"},
				{ "#ffffff","#e0dbd2"},
				{ "#ffffff","#e0dbd2"},
				{ "#ffdf46","#d2b941"},
				{ "#ffc345","#d29400"},
				{ "#000000","#e0dbd2"},
				{ "#000000","#e0dbd2"},
		};
		/**
		 * Icon by POI type minus one, so types 1 to 35 are valid.
		 */
		public int []poiIcon = new int[]{
				R.drawable.poi35,
				R.drawable.poi35,
				R.drawable.poi35,
				R.drawable.poi35,
				R.drawable.poi35,
				R.drawable.poi35,
				R.drawable.poi35,
				R.drawable.poi35,
				R.drawable.poi9,
				R.drawable.poi10,
				R.drawable.poi35,
				R.drawable.poi12,
				R.drawable.poi13,
				R.drawable.poi14,
				R.drawable.poi15,
				R.drawable.poi35,
				R.drawable.poi17,
				R.drawable.poi35,
				R.drawable.poi19,
				R.drawable.poi35,
				R.drawable.poi21,
				R.drawable.poi35,
				R.drawable.poi23,
				R.drawable.poi35,
				R.drawable.poi35,
				R.drawable.poi26,
				R.drawable.poi27,
				R.drawable.poi28,
				R.drawable.poi29,
				R.drawable.poi30,
				R.drawable.poi31,
				R.drawable.poi32,
				R.drawable.poi33,
				R.drawable.poi34,
				R.drawable.poi35,
		};
		/**
		 * Area fill colour as RGB, by area type.
		 */
		public int[][] riverColors = new int[][] { 
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 153,180,207},
				{ 153,180,207},
				{ 153,180,207},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
				{ 242,239,233},
	};
		
		public int lineWidth = 1;
		public int backColor = 0xFFFFFF;
		public int roadNumColor = 0;
		public String lineColor = "#000000";
		public int[] scaleLable = {5, 40, 10, 3, 12};
		public int scaleNum = 5;
		public ArrayList roadName = new ArrayList();
		public ArrayList roadNamePoint = new ArrayList();
		public ArrayList roadNameSize = new ArrayList();
		
		/**
		 * Counted draws since the last postInvalidate.
		 */
		private int mapDrawCount = 0;
		
		/**
		 * Extra budget for the first draws: the first five onDraw calls only lower this from 7 to
		 * 2 before mapDrawCount starts counting.
		 */
		private int first_req_draw_count = 7;
		public int start = 0;
		public int dist = 0;
		/**
		 * MapView类构造函数
		 * 
		 * @param context
		 */
		public MapView(Context context) {
			super(context);
		}
		
		@Override
		public void postInvalidate() {
			// Every request through postInvalidate reopens the REQ_DRAW_COUNT budget.
			mapDrawCount = 0;
			super.postInvalidate();
		}

		@Override
		protected void onDraw(Canvas mcanvas) {
			// Draws only while under budget. At startup, onDraw runs through seven calls (five
			// lowering first_req_draw_count, two counted) before further calls do nothing until
			// the next postInvalidate.
			if(mapDrawCount < REQ_DRAW_COUNT){
				super.onDraw(mcanvas);
				if(first_req_draw_count>REQ_DRAW_COUNT){
					first_req_draw_count--;
				}else{
					mapDrawCount++;
				}
			}
		}
		
		private void drawMap(Canvas canvas){
			// The order sets the layering: roads first, then optional status segments over them,
			// then POIs. Names are queued before POIs are placed and are drawn last, on top.
			drawRoad(canvas);
			findPointsPreDrawRoadName();
			if(showRoadStatus){
				drawSegment(canvas);
			}
			drawPoiName(canvas);
			drawRoadName(canvas);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Any map touch clears focus from the search box and hides the keyboard while search
			// is open.
			if(isSearch){
				searchText.clearFocus();  
				if(imm!=null){
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
				}
				
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = (int)event.getX();
			    y1 = (int)event.getY();
				break;
			case MotionEvent.ACTION_UP:
				x2 = (int)event.getX();
				y2 = (int)event.getY();
				int mX = Math.abs(x2-x1);
				int mY = Math.abs(y2-y1);
        		// Drags under 15 px on both axes are ignored; otherwise only the larger axis
        		// moves. From (100,100) to (160,120), mX is 60 and mY 20, and x2 > x1, so
        		// move(-60, 0) runs.
        		if(mX>=15||mY>=15){
	      			if(mY>=mX){
	      				if(y2<=y1){
	      					move(0, -mY);
	      				}else{
	      					move(0, mY);
	      				}
	      			}else{
	      				if(x2<=x1){
	      					move(mX, 0);
	      				}else{
	      					move(-mX, 0);
	      				}
	      			} 
        		}
        		// Every touch-up redraws and repositions markers. x1, y1, x2 and y2 stay in
        		// fields, where drawSegment reads them as a tap in marking mode.
        		mapView.postInvalidate();
				getPoi();
				break;
			default:
				break;
			}
			return true;
		}
		
		public void destroyBitmap(){
			// Recycles the shared off-screen bitmaps; neither may be drawn afterwards.
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				tempBitmap.recycle();
			}
		}
		
		private void drawScaling(int widthX, int widthY, Canvas canvas)
		  {
			// Scale bar: a plus icon at (20,70), seven ticks and a minus icon, all at half size.
			// The mark sits (6 - scaleSelect) tick steps below the first tick, so level 6 is at
			// the top.
			float[] start = new float[2];
			  start[0] = 20;
			  start[1] = 70;
			  float deep  = start[1];
			  
			  int ArraySize =7; 
			 
			  Bitmap addbit_tmp = BitmapFactory.decodeResource(getResources(),R.drawable.add); // 上加号
			  Bitmap minbit_tmp = BitmapFactory.decodeResource(getResources(),R.drawable.min); // 下减号
			  Bitmap kedubit_tmp = BitmapFactory.decodeResource(getResources(),R.drawable.kedu); // 刻度
			  Bitmap markbit_tmp = BitmapFactory.decodeResource(getResources(),R.drawable.mark); // mark
			 
			  int[] size_addbit = new int[2]; 
			  float iPercent = 0.5f; 
			  size_addbit[0] = (int)(addbit_tmp.getWidth() * iPercent);
			  size_addbit[1] = (int)(addbit_tmp.getHeight() * iPercent);
			  
			  int[] size_minbit = new int[2]; 
			  size_minbit[0] = (int)(minbit_tmp.getWidth() * iPercent);
			  size_minbit[1] = (int)(minbit_tmp.getHeight() * iPercent);
			  
			  int[] size_kedu = new int[2]; 
			  size_kedu[0] = (int)(kedubit_tmp.getWidth() * iPercent);
			  size_kedu[1] = (int)(kedubit_tmp.getHeight() * iPercent);
			  
			  int[] size_mark = new int[2]; 
			  size_mark[0] = (int)(markbit_tmp.getWidth() * iPercent);
			  size_mark[1] = (int)(markbit_tmp.getHeight() * iPercent);
			  
			  float kedu_x = start[0] + (size_addbit[0]-size_kedu[0])/2.0f;
			  float mark_x = start[0] + (size_addbit[0]-size_mark[0])/1.6f;
			  float kedu_offset_y = size_kedu[1]/4.5f;
			  
			  // Ticks overlap, since each advances by its height less a 4.5th of it.
			  float acutal_kedu_y = size_kedu[1]-kedu_offset_y;
			  float mark_start_y = start[1] + size_addbit[1]+size_kedu[1]/3.0f- kedu_offset_y;
			  
			  Bitmap  addbit  =  Bitmap.createScaledBitmap(addbit_tmp,size_addbit[0],size_addbit[1],false);
			  Bitmap  minbit  =  Bitmap.createScaledBitmap(minbit_tmp,size_minbit[0],size_minbit[1],false);
			  Bitmap  kedubit  =  Bitmap.createScaledBitmap(kedubit_tmp,size_kedu[0],size_kedu[1],false);
			  Bitmap  markbit  =  Bitmap.createScaledBitmap(markbit_tmp,size_mark[0],size_mark[1],false);
			  
			  canvas.drawBitmap(addbit, start[0], deep, paint);
			  deep +=  size_addbit[1];
			  
			  for(int i = 0;i< ArraySize;i++){
				  canvas.drawBitmap(kedubit, kedu_x, deep, paint);
				  deep += acutal_kedu_y;
			  }
			  
			  canvas.drawBitmap(minbit, start[0], deep, paint);
			  canvas.drawBitmap(markbit, mark_x, mark_start_y + (6 - scaleSelect)* acutal_kedu_y, paint);
			  
			  // Decoded and scaled bitmaps are made fresh on each call and recycled here.
			  addbit_tmp.recycle();
			  minbit_tmp.recycle();
			  kedubit_tmp.recycle();
			  markbit_tmp.recycle();
			  addbit.recycle();
			  minbit.recycle();
			  kedubit.recycle();
			  markbit.recycle();
		  }
		
		
   private void drawCompass(Canvas canvas){
	   // Builds an arrow from (0,-25) to tips at (±10,30) around (0,25). It is moved to a tenth of
	   // the canvas size and turned by -mValues[0] degrees when a reading exists.
	   path.moveTo(0,-25);
	   path.lineTo(-10,30);
	   path.lineTo(0,25);
	   path.lineTo(10,30);
	   path.close();
	   paint.setAntiAlias(true);
	   paint.setColor(Color.BLACK);
	   paint.setStyle(Paint.Style.FILL_AND_STROKE);
	   int mwidth = canvas.getWidth(); 
	   int mheight = canvas.getHeight(); 
	   int cx = mwidth/10; 
	   int cy = mheight/10;
	   canvas.translate(cx, cy);
		if (mValues != null) {
			canvas.rotate(-mValues[0]);
		}
		canvas.drawPath(path,sPaint);
   }
		
    public void drawRegion(Canvas canvas){
    	int[] clientPoint = new int[2];
		int[] logicPoint = new int[2];
		// Fills each area polygon whose screen box touches the canvas, coloured by
		// secondAreasType.
		for (int m = 0; m < RoadString.rivers.length; m++) {
			for (int i = 0; i < RoadString.rivers[m].length; i++) {
				int areaType = RoadString.secondAreasType[m][i];
				riverColor = new int[3];
				riverColor = riverColors[areaType];
				int[][] info = new int[RoadString.rivers[m][i].info.length][2];
				int minX=0,minY=0,maxX=0,maxY=0;
				for (int j = 0; j < RoadString.rivers[m][i].info.length; j++) {
					logicPoint[0] = RoadString.rivers[m][i].info[j][0];
					logicPoint[1] = RoadString.rivers[m][i].info[j][1];
					logicToClient(logicPoint, clientPoint);
					info[j][0] = clientPoint[0];
					info[j][1] = clientPoint[1];
					if(j==0){
						minX = info[j][0];
						maxX = info[j][0];
						minY = info[j][1];
						maxY = info[j][1];
					}else{
						if(info[j][0]<minX){
							minX=info[j][0];
						}
						if(info[j][1]<minY){
							minY=info[j][1];
						}
						if(info[j][0]>maxX){
							maxX=info[j][0];
						}
						if(info[j][1]>maxY){
							maxY=info[j][1];
						}
					}
				}
				// Skips areas lying wholly left of, above, right of or below the canvas.
				if(minX<canvasWidth&&minY<canvasHeight&&maxX>0&&maxY>0){
					Polygon(info, Color.rgb(riverColor[0], riverColor[1], riverColor[2]), 3, canvas);
				}
			}
			path.reset();
		}
  }
    
   public void drawSegment(Canvas canvas) {
	   // Status segments are shown only from scale 2 up.
	   if(scaleSelect<2){
		   return;
	   }
		int segWidth;
		int segColor = 0;
		int level;
		int[] tempLogic = new int[2];
		int[] tempClient = new int[2];
		
		// Reset on each pass and cleared after the first hit, so only one segment is chosen per
		// pass in marking mode.
		isBiaozhu = true;
	    for(int i=0;i<RoadString.roadSectNum;i++){
	    	segWidth = seg_width[RoadString.segMentLevel[i]][scaleSelect];
	    	level = RoadString.segMentLevel[i];
	    	if(RoadString.colorIndex[i]!=null){
	    		segColor = Color.parseColor(RoadString.colorIndex[i]);
	    	}
	    	// limitPoint holds the node indices of min x, min y, max x and max y, giving the
	    	// segment's logic box without scanning all nodes.
	    	int minX = RoadString.segmentPoint[i][RoadString.limitPoint[i][0]*2];
	    	int minY = RoadString.segmentPoint[i][RoadString.limitPoint[i][1]*2+1];
	    	int maxX = RoadString.segmentPoint[i][RoadString.limitPoint[i][2]*2];
	    	int maxY = RoadString.segmentPoint[i][RoadString.limitPoint[i][3]*2+1];
	    	// Skips segments whose box lies wholly outside m_rtMapBoundary.
	    	if(!(minX>m_rtMapBoundary[2]||minY>m_rtMapBoundary[3]||maxX<m_rtMapBoundary[0]||maxY<m_rtMapBoundary[1])){
	    		int[][] sectInfo = new int[RoadString.segmentNodeNum[i]][2];
			   for(int j=0;j<RoadString.segmentNodeNum[i];j++){
				    tempLogic[0] = RoadString.segmentPoint[i][j*2];
					tempLogic[1] = RoadString.segmentPoint[i][j*2+1];
					logicToClient(tempLogic, tempClient);
					sectInfo[j][0] = tempClient[0];
					sectInfo[j][1] = tempClient[1];
			   }
			   //标注状态
			   if(biaozhu==1&&isBiaozhu){
					 // When the own position is known in the visited city, markRoadStatues picks
					 // the nearest segment to the GPS point instead of using a tap.
					 if(pnt!=null&&hasLocation()&&trafficCommon.gpsCityId == trafficCommon.visitorCity&&!isChangeStatusMark){
						// 显示当前所在道路的拥堵情况
						isBiaozhu = false;
						if(markRoadStatues()!=-1){
							setResult(16,intent);
							finish();
						}
					}else{
					// Details are written for each visible segment checked, so after a hit they
					// describe the chosen one.
					RoadString.segId = RoadString.segMentID[i];
					RoadString.m_roadName_mark = RoadString.roadWithRoadName[i];
					RoadString.m_roadSegName = RoadString.beginName[i]+"->"+ RoadString.endName[i];
					RoadString.m_roadStatus = RoadString.statusIndex[i];
					int[] pDot = {x2,y2};
					double d = distancePointToPolyLine(sectInfo, RoadString.segmentNodeNum[i], pDot,null);
					// A hit needs a recorded touch-up, the up point within 10 px of the screen
					// polyline, and down and up points less than 10 px apart.
					if((x2!=0||y2!=0)&&d<10&&isClickWhenTouch(x1, y1, x2, y2)){
						// 用户点中的路段
						segColor = Color.GREEN;
						isBiaozhu = false;
						RoadString.distantGPS = "";
						RoadString.gps = "";
						setResult(16,intent);
						finish();
					}
				   }
			   }
			   Polyline(sectInfo,segColor,segWidth,canvas);
	    	}
	   }
	}
   
   public void drawRoad(Canvas canvas) {
		int[] tempLogic = new int[2];
		int[] tempClient = new int[2];
		int lineAreaNum = RoadString.lineAreaNum;
		// Area groups are drawn from last to first, so lower indices end up on top.
		for (int i = lineAreaNum-1; i >= 0; i--) {
				boolean flag = false;
				int lineAreaType = RoadString.lineAreaType[i];
				// Hiding by scale: level 0 hides types above 1, level 1 above 2, level 2 above 3,
				// and levels 3-4 above 5. Levels 5-6 hide none, and types 8 and 9 always show;
				// type 4 hides at level 2 and shows at 3.
				switch (scaleSelect) {// 屏蔽不显示的
				case 0:
					if (lineAreaType > 1 && lineAreaType != 9 && lineAreaType != 8 ) {
						flag = true;
					}
					break;
				case 1:
					if (lineAreaType > 2 && lineAreaType != 9 && lineAreaType != 8 ) {
						flag = true;
					}
					break;
				case 2:
					if (lineAreaType > 3 && lineAreaType != 9 && lineAreaType != 8 ) {
						flag = true;
					}
					break;
				case 3:
				case 4:
					if (lineAreaType > 5 && lineAreaType != 9 && lineAreaType != 8 ) {
						flag = true;
					}
					break;
				default:
					break;
				}
				if (!flag) {
					int roadNum = RoadString.roadNum[i];
					// Colours and widths are chosen by area index i, not by type.
					lineColor = lineClolors[i][0];
					lineWidth = scale_width[i][scaleSelect];
					lineBackColor = lineClolors[i][1];
					for (int j = 0; j < roadNum; j++) {
						
						// 判断道路点是否在显示区内
				    	int minX = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][0]*2];
				    	int minY = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][1]*2+1];
				    	int maxX = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][2]*2];
				    	int maxY = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][3]*2+1];
				    	if(!(minX>m_rtMapBoundary[2]||minY>m_rtMapBoundary[3]||maxX<m_rtMapBoundary[0]||maxY<m_rtMapBoundary[1])){
							int[][] sectInfo = new int[RoadString.allRoad[i].roadInfo[j].length/2][2];
							int nodeNum = RoadString.allRoad[i].roadInfo[j].length/2;
							for (int k = 0; k < nodeNum; k++) {
								tempLogic[0] = RoadString.allRoad[i].roadInfo[j][k*2];
								tempLogic[1] = RoadString.allRoad[i].roadInfo[j][k*2+1];
								logicToClient(tempLogic, tempClient);
								sectInfo[k][0] = tempClient[0];
								sectInfo[k][1] = tempClient[1];
							}
							// The first pass draws each visible road in the edge colour, one px
							// wider. The second pass covers it in the line colour, leaving a thin
							// outline. Railways (type 9) get no edge pass.
							if(lineAreaType!=9){
								Polyline(sectInfo, Color.parseColor(lineBackColor), lineWidth+1, canvas);
							}
				    	}					
					}
					for (int j = 0; j < roadNum; j++) {
						// 判断道路点是否在显示区内
				    	int minX = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][0]*2];
				    	int minY = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][1]*2+1];
				    	int maxX = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][2]*2];
				    	int maxY = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][3]*2+1];
				    	if(!(minX>m_rtMapBoundary[2]||minY>m_rtMapBoundary[3]||maxX<m_rtMapBoundary[0]||maxY<m_rtMapBoundary[1])){
							// 可视区内的道路点
				    		int[][] sectInfo = new int[RoadString.allRoad[i].roadInfo[j].length/2][2];
				    		int nodeNum = RoadString.allRoad[i].roadInfo[j].length/2;
				    		// The visible road index j is appended to indexBuffer, which isFocus
				    		// reads.
				    		indexBuffer.add(j);
							for (int k = 0; k < nodeNum; k++) {
								tempLogic[0] = RoadString.allRoad[i].roadInfo[j][k*2];
								tempLogic[1] = RoadString.allRoad[i].roadInfo[j][k*2+1];
								logicToClient(tempLogic, tempClient);
								sectInfo[k][0] = tempClient[0];
								sectInfo[k][1] = tempClient[1];
							}
				    		int tempLineColor = Color.parseColor(lineColor);
				    		// Above level 1, railways draw as a dark stroke overlaid with white
				    		// dashes. The dash effect and shared path are then cleared so later
				    		// lines are solid. At levels 0-1 they go through Polyline.
				    		if(lineAreaType==9&&scaleSelect>1){
								PolylineForRailway(sectInfo, Color.DKGRAY,lineWidth+4, canvas);
								DrawRailway(sectInfo, Color.WHITE,lineWidth+4, canvas);
								paint.setPathEffect(null);
								path.reset();
							}else{
								Polyline(sectInfo, tempLineColor, lineWidth, canvas);
							}
				    	}					
					}
				}
		}
	}
	
	/**
	 * Draws node-to-node segments with the shared paint; fewer than two nodes draws nothing.
	 */
	private void Polyline(int[][] nodes, int lineColor,int lineWidth,Canvas canvas) {
		paint.setStrokeWidth(lineWidth);
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.FILL);
		for (int j = 0; j < nodes.length; j++) {
			int t1 = j, t2 = j + 1;
			if (t2 >= nodes.length) {
				break;
			}
			canvas.drawLine(nodes[t1][0], nodes[t1][1],nodes[t2][0], nodes[t2][1], paint);
		}
	}
	/**
	 * Adds a closed polygon to the shared path and fills it. The path is reset by drawRegion after
	 * each outer group, not here.
	 */
	private void Polygon(int[][] nodes, int lineColor,int lineWidth,Canvas canvas) {
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(lineWidth);
		path.moveTo(nodes[0][0],nodes[0][1]);
		for (int j = 0; j < nodes.length; j++) {
			path.lineTo(nodes[j][0],nodes[j][1]);
		}
		path.close();
		canvas.drawPath(path,paint);
	}
	/**
	 * Strokes the nodes as one path; the caller resets the path afterwards.
	 */
	private void PolylineForRailway(int[][] nodes, int lineColor,int lineWidth,Canvas canvas) {
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		path.moveTo(nodes[0][0],nodes[0][1]);
		for (int j = 0; j < nodes.length; j++) {
			path.lineTo(nodes[j][0],nodes[j][1]);
		}
		canvas.drawPath(path,paint);
	}
	
	private void DrawRailway(int[][] nodes, int lineColor,int lineWidth,Canvas canvas) {
		// Dashes of 20 px with 20 px gaps, at phase 1.
		PathEffect effect= new DashPathEffect(new float[]{20, 20, 20, 20}, 1);   
		paint.setPathEffect(effect);  
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		path.moveTo(nodes[0][0],nodes[0][1]);
		for (int j = 0; j < nodes.length; j++) {
			path.lineTo(nodes[j][0],nodes[j][1]);
		}
		canvas.drawPath(path,paint);
	}
	/**
	 * Draws the queued name glyphs in black, then clears the queues and bufferX so the next frame
	 * starts empty.
	 */
	public void drawRoadName(Canvas canvas) {
		paint.setColor(0xff000000);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.STROKE);
		int len = roadName.size();
		for (int i = 0; i < len; i++) {
			int[] point = (int[]) roadNamePoint.get(i);
			int fontSize = Integer.parseInt(roadNameSize.get(i).toString());
			paint.setTextSize(fontSize);
			canvas.drawText(roadName.get(i).toString(), point[0],point[1], paint);
		}
		roadName.clear();
		roadNamePoint.clear();
		roadNameSize.clear();
		bufferX.clear();
	}

	public void drawPoiName(Canvas canvas) {
		// POIs are drawn only above scale 3. Each one needs findDspPntInPoi to place it and its
		// box to clash with no box saved earlier in this frame.
		if(scaleSelect > 3){
			for(int k=0;k<RoadString.pioNum.length;k++){
				for(int j=0;j<RoadString.pioNum[k];j++){
					if( findDspPntInPoi(k,j)==0 
							&& isNotOverlap(charX1,charY1,charX2,charY2)==0){				
						saveDspInfo(charX1,charY1,charX2,charY2);
						paint.setStyle( Paint.Style.STROKE);
						int tType = RoadString.allPios[k][j].pioType;
						// The icon index is type minus one. The name is drawn 25 px right of and
						// 20 px below the icon corner, in 11 px text.
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),poiIcon[tType-1]);
						canvas.drawBitmap(bitmap, charX1, charY1, paint);
						paint.setTextSize(11);
						paint.setStrokeWidth(0);
						paint.setColor(0xff000000);
						paint.setStyle(Paint.Style.STROKE);
						String txtRoadNameString = RoadString.allPios[k][j].pioName;
						canvas.drawText(txtRoadNameString,0,txtRoadNameString.length(),charX1+25,charY1+20,paint);
					}			
				}
			}
		}
	}
	
	/**
	 * Finds screen points for the names of visible roads and queues them in roadName,
	 * roadNamePoint and roadNameSize for drawRoadName.
	 */
	public void findPointsPreDrawRoadName() {
		int[] logicPoint = new int[2];
    	int[] clientPoint = new int[2];
    	int lineAreaNum = RoadString.lineAreaNum;
		for (int i = 0; i < lineAreaNum; i++) {
			boolean flag =false;
			int lineAreaType = RoadString.lineAreaType[i];
			// Railways and area types 6 and 7 never get names.
			if(lineAreaType==9||lineAreaType==6||lineAreaType==7){
				continue;
			}
			switch (scaleSelect)  // 屏蔽不显示的
	    	{
	    	// Case 0 has no break and falls into the level 1-2 test. Since types above 1 are
	    	// already hidden, the result is the same as hiding types above 1.
	    	case 0:
	    		if(lineAreaType>1){
	    			flag =true;
	    		}
	    	case 1:
	    	case 2:
	    		if(lineAreaType>3){
	    			flag =true;
	    		}
	    		break;
	    	case 3:
	    	case 4:
	    		if(lineAreaType>5){
	    			flag =true;
	    		}
	    		break;
	    	default:
	    		break;
	    	}
	    	// 遍历该批路的路段，如果在裁剪框内，预存路名
			if (!flag) {
				int roadNum = RoadString.roadNum[i];
				for (int j = 0; j < roadNum; j++) {
					// 判断道路点是否在显示区内
			    	int minX = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][0]*2];
			    	int minY = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][1]*2+1];
			    	int maxX = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][2]*2];
			    	int maxY = RoadString.roadPoint[i][j][RoadString.roadLimitPoint[i][j][3]*2+1];
			    	if(!(minX>m_rtMapBoundary[2]||minY>m_rtMapBoundary[3]||maxX<m_rtMapBoundary[0]||maxY<m_rtMapBoundary[1])){
						// 可视区内的道路点
						int[][] sectInfo = new int[RoadString.allRoad[i].roadInfo[j].length/2][2];
						int nodeNum = RoadString.allRoad[i].roadInfo[j].length/2;
						String tempRoadName = RoadString.allRoad[i].roadName[j];
						for (int m = 0; m < nodeNum; m++) {
							logicPoint[0] = RoadString.allRoad[i].roadInfo[j][m*2];
							logicPoint[1] = RoadString.allRoad[i].roadInfo[j][m*2+1];
							logicToClient(logicPoint, clientPoint);
							sectInfo[m][0] = clientPoint[0];
							sectInfo[m][1] = clientPoint[1];
						}
				    	paint.setTextSize(g_FontSizeRoadName[i]);
						paint.setColor(0xff000000);
						paint.setStrokeWidth(0);
						paint.setStyle(Paint.Style.STROKE);
						preDrawRoadName(scaleSelect, g_FontSizeRoadName[i], g_FontSizeRoadName[i], sectInfo,tempRoadName.toCharArray(), lineAreaType);
			    	}
				}
			}
		}
		logicPoint = null;
		clientPoint = null;
	}
	
	/**
	 * Places one glyph per character along the screen polyline. Names that don't fit, leave the
	 * margin or overlap are dropped whole.
	 */
	public void preDrawRoadName(int selectScale, int hFont, int wFont, int[][] point, char[] rdName, int roadStyle) {//字体大小，文字间隔，道路点集合，路名，道路等级
		int disFont = 10;
		int countFont = rdName.length;
		// Room needed is n glyphs of wFont plus 10 px gaps. Four characters at 12 px need 48 + 30
		// = 78 px, and the polyline must be longer than that.
		int disMin = wFont * countFont + (countFont - 1) * disFont;
		int lineDist = 0;						// 线段长度
		int iDotCount = point.length;
		// 计算折线总长度
    	for (int i = 0; i < iDotCount - 1; i++){
    		int x1 = point[i][0];
    		int y1 = point[i][1];
    		int x2 = point[i+1][0];
    		int y2 = point[i+1][1];
    		lineDist += (int)Math.sqrt((x2-x1) *(x2-x1) +(y2-y1) * (y2-y1));
    	}
		int[][] pt = new int[countFont][4];
		boolean bFlag = false;
		if (disMin < lineDist){
			for (int j = 0; j < countFont; j++){
				// Glyph j sits (wFont+10)*j+1 px along the line, which is 1, 23, 45 and 67 for 12
				// px glyphs.
				int off = (wFont + disFont) *j + 1;
				boolean isGetRightPoint = getPointOnLine(point, off, pt[j]);
				if(!isGetRightPoint){
					bFlag = true;
					break;
				}
				//不在裁剪图内的字 直接不画了 字不能出裁剪界
				if(pt[j][0]<= -50 || pt[j][1]<= -50 
							|| pt[j][0]>= canvasWidth + 50 || pt[j][1]>= canvasHeight + 50){ 
					bFlag = true;
				}else {
					// Turns the centre point into a glyph box of wFont by hFont.
					pt[j][0] -= wFont/2;
					pt[j][1] -= hFont/2;
					pt[j][2] = pt[j][0] + wFont;
					pt[j][3] = pt[j][1] + hFont;
					if(!IsHasPosition(pt[j])){
						bFlag = true;
					}
				}
			} 
			// getPointOnLine walks forward using the start and dist fields. They are reset here so
			// the next name starts at the beginning of its own line.
			dist = 0;
			start = 0;
			// 记录路名，之后统一绘制
    		if(!bFlag){
    			for(int k=0 ;k<pt.length;k++){
    				roadName.add(rdName[k]);
    				roadNamePoint.add(pt[k]);
    				roadNameSize.add(hFont);
    			}
    		}
    		pt = null;
		}
	}
	/**
	 * The box must clear the bufferX boxes (via isNotOverlap1) and every name box already queued.
	 */
	public boolean IsHasPosition(int[] point){
		if(isNotOverlap1(point[0],point[1],point[2],point[3])!=-1){
			for(int i=0;i<roadNamePoint.size();i++){
		    	int [] p =(int[]) roadNamePoint.get(i);
		    	if(IsRectOverlap(point , p)){
		    		return false;
		    	}
		    }
			return true;
		}
		return false;
    }
	
	/**
	 * Strict overlap test against each box in bufferX, with the candidate shifted 5 px right and
	 * down. Returns -1 on overlap or on any exception, else 0.
	 */
	public int isNotOverlap1(int x1, int y1, int x2,int y2) {
		int ret = 0;
		try {
			int cnt = bufferX.size();
			for (int rNum = 0; rNum < cnt; rNum++) {
				int[] p = (int[]) bufferX.get(rNum);
				int x11 = p[0];
				int y11 = p[1];
				int x22 = p[2];
				int y22 = p[3];
				if (x1 + 5 < x22 && y1 + 5 < y22 && x2 + 5 > x11 && y2 + 5 > y11) {
					return -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return ret;
	}
	
	/**
	 * Strict overlap test against each box in bufferX, where touching edges don't count. Returns
	 * -1 on overlap or exception, else 0.
	 */
	public int isNotOverlap(int x1,int y1,int x2,int y2){
		int ret = 0;
		try {
			int cnt = bufferX.size();
			for (int rNum = 0; rNum < cnt; rNum++) {
				int []tmpPoint = (int[]) bufferX.get(rNum);
				int x11 = tmpPoint[0];
				int y11 = tmpPoint[1];
				int x22 = tmpPoint[2]; 
				int y22 = tmpPoint[3];
				if (x1 < x22 && y1 < y22 && x2 > x11 && y2 > y11) 
					return -1;
			}
		} catch (Exception e) {
			e.printStackTrace(); 
			return -1; 
		}
		return ret;
	}
	
	/**
	 * Inclusive test, so boxes sharing an edge count as overlapping. For [0,0,10,10] and
	 * [10,5,20,15], cx1 = cx2 = 10 and cy1 = 5 ≤ 10, so the result is true.
	 */
	public boolean IsRectOverlap(int[]pt1, int[]pt2) {
		int cx1,cx2,cy1;
		boolean overlap = false;
		//两个矩形是否相交 在X轴上的投影满足cx1<=cx2
		cx1 = pt1[0] > pt2[0] ? pt1[0] : pt2[0];//left
		cx2 = pt1[2] < pt2[2] ? pt1[2] : pt2[2];//right
		if (cx1 <= cx2) {
			//两个矩形是否相交 在Y轴上的投影满足cy1<=cy2
			cy1 = pt1[1] > pt2[1] ? pt1[1] : pt2[1];//top
			if( cy1 <= (pt1[3] < pt2[3] ? pt1[3] : pt2[3]))//bottom
				overlap = true;
		}
		return overlap;
	}
	
	/**
	 * Finds the point iOff px along the polyline, resuming at segment start with dist already
	 * covered. For nodes (0,0),(30,0),(30,40) and iOff 45, the first segment adds 30 to dist. The
	 * second spans 30..70, so r = 15/40, giving (30,15) and start = 1.
	 */
	public boolean getPointOnLine(int[][] point, int iOff, int[] pt){
		boolean bFlag = false;
		int nCount = point.length-1;
		for (int i = start; i < nCount; i++){
			int x1 = point[i][0];
			int y1 = point[i][1];
			int x2 = point[i+1][0];
			int y2 = point[i+1][1];
			//刻意设置为int
			int d = (int)Math.sqrt((x2-x1) *(x2-x1) +(y2-y1) * (y2-y1));
			if (dist + d > iOff && dist <= iOff){				
				start = i;//直接把索引提前了
				int delt = iOff - dist;				
				double r = (double)delt / d;				
				pt[0] = (int) (x1 * (1.0 - r) + x2 * r);
				pt[1] = (int) (y1 * (1.0 - r) + y2 * r);
				bFlag = true;
				break;
			}else {
				dist += d;
			}
		} 

		return bFlag;
	}
	/* 判断是否可以画景点*/
	public int findDspPntInPoi(int areaIndex,int poiIndex) {
		// Places a POI's label box at its first point when that point is inside the boundary. The
		// box goes into charX1..charY2 for drawPoiName to read right after.
		int x1, y1, x2, y2, charNum, ret = -1;
		
		int[] clientPoint = new int[2];
		int[] logicPoint = new int[2];
		logicPoint[0] = RoadString.allPios[areaIndex][poiIndex].pioInfo[0][0];
		logicPoint[1] = RoadString.allPios[areaIndex][poiIndex].pioInfo[0][1];
		
		if(logicPoint[0]>=m_rtMapBoundary[0]&&logicPoint[0]<m_rtMapBoundary[2]&&logicPoint[1]>=m_rtMapBoundary[1]&&logicPoint[1]<m_rtMapBoundary[3]){
			logicToClient(logicPoint, clientPoint);
	    	x1 = clientPoint[0];
	    	y1 = clientPoint[1];
			charNum = RoadString.allPios[areaIndex][poiIndex].pioNameLen;
			// The box is 12 px per character plus 20 wide, and 12 + 20 high.
			x2 = roadFontSize * charNum + x1 + 20;
			y2 = roadFontSize + y1 + 20;
			if (x1 > 0 || x1 < canvasWidth - roadFontSize * charNum 
						|| y1 > 0 || y1 < canvasHeight - roadFontSize) {
				charX1 = x1;
				charY1 = y1;
				charX2 = x2;
				charY2 = y2;
				ret = 0;
			}
			logicPoint = null;
			clientPoint = null;
		}else{
			clientPoint = null;
			ret = -1;
		}
		return ret;
	}
	
	// 存贮路点坐标,以便判断是否相交,单位:点
	public void saveDspInfo(int x1, int y1, int x2, int y2) {
		int[] pt = new int[4];
		pt[0] = x1;
		pt[1] = y1;
		pt[2] = x2;
		pt[3] = y2;
		bufferX.add(pt);
	}
	/**
	 * Walks indexBuffer and builds a five-entry ring whose last entry copies the first. Returns
	 * the segMentID of the first ring containing (x,y), or -1.
	 */
	public int isFocus(int x, int y) {
		int result = -1;
		int nodeNum = 4;
		int vectorLen = indexBuffer.size();
		for (int i = 0; i < vectorLen; i++) {
			int index = indexBuffer.get(i);
			int id = RoadString.segMentID[index];
			int[][] sectInfo = new int[5][2];
			int j = 0;
			for (j = 0; j < nodeNum; j++) {
				int nodeX = RoadString.segmentPoint[index][j*2];
				int nodeY = RoadString.segmentPoint[index][j*2+1];
				sectInfo[j][0] = retX-clipBox[0];
				sectInfo[j][1] = retY-clipBox[1]; 
			}
			sectInfo[j][0] = sectInfo[0][0];
			sectInfo[j][1] = sectInfo[0][1];
			if (pointInPlygon(x, y, sectInfo)) {
				result = id;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Splits the polygon into a fan of triangles sharing vertex 0 and tests each; triangles with
	 * repeated corners are skipped. Needs at least three nodes.
	 */
	public boolean pointInPlygon(int x, int y, int[][] newNodes) {
		int x1, y1, x2, y2, x11, y11;
		int tmp0, tmp1, tmp2, sectLen;
		boolean result = false;
		sectLen = newNodes.length;
		tmp0 = 0;
		tmp1 = 1;
		tmp2 = 2;
		boolean isOver = false;
		int i = 0;
		// 以第一个点为公共顶点，逐个三角形判断
		while (!isOver){
			x1 = newNodes[tmp0][0];
			y1 = newNodes[tmp0][1];
			x2 = newNodes[tmp1][0];
			y2 = newNodes[tmp1][1];
			x11 = newNodes[tmp2][0];
			y11 = newNodes[tmp2][1];
			tmp1 = tmp2;
			tmp2++;
			if (tmp2 >= sectLen) {
				isOver = true;
			}
			if ((x1 != x2 || y1 != y2) && (x1 != x11 || y1 != y11) && (x2 != x11 || y2 != y11)
					&& pointInSan(x1, y1, x2, y2, x11, y11, x, y)) {
				result = true;
				break;
			}
			i++;
		}
		return result;
	}
	
	public boolean pointInSan(int x1, int y1, int x2, int y2, int x3, int y3,
			int x4, int y4) {
		// 判断第四个点是否在三角形内
		boolean result = false;
		int t1, t2, t3, t4, t5, t6;
		// Each pair compares the side of an edge where the test point lies with the side of the
		// third corner; a negative product means opposite sides. Zero counts as inside, so points
		// on an edge match.
		t1 = (y2 - y1) * (x4 - x1) + (x1 - x2) * (y4 - y1);
		t2 = (y2 - y1) * (x3 - x1) + (x1 - x2) * (y3 - y1);
		t3 = (y3 - y1) * (x4 - x1) + (x1 - x3) * (y4 - y1);
		t4 = (y3 - y1) * (x2 - x1) + (x1 - x3) * (y2 - y1);
		t5 = (y3 - y2) * (x4 - x2) + (x2 - x3) * (y4 - y2);
		t6 = (y3 - y2) * (x1 - x2) + (x2 - x3) * (y1 - y2);
		if (!(t1 * t2 < 0 || t3 * t4 < 0 || t5 * t6 < 0)) {
			result = true;
		}
		return result;
	}
 }

	private static final String TAG = "Traffic";
	DisplayMetrics dm;
	Canvas canvas;
	private PointF pntMyView;
	CommonString trafficCommon;
	
	NavButton traffic_back;
	Button traffic_refresh;
	Button popupsearch;
	Button traffic_write;
	Button site;
	ImageView ta;
	NavButton traffic_more;
	NavButton traffic_home;
	NavButton traffic_bottom11;
	NavButton traffic_bottommap;
	ImageView traffic_friend;
	ImageView traffic_search;
	ZoomControls zoomControls;
	FrameLayout layMain;
	FrameLayout fl_mapview;
	private ListView lvSearchPrefers;
	
    /**
     * Shared with drawSegment: true allows one segment choice per pass in marking mode.
     */
    public boolean  isBiaozhu = true; 
	public boolean  setStartPoint = false;
	public boolean  setEndPoint = false;
	public boolean  setRoadPlan = false;
	public boolean  daoHangSuc = false;
	public int      roadSegId = -1;
	public String   check_current = "";
	public static int  daoHangSucceed = 0;

	/**
	 * Each zoomIn trims 1.18/4 = 0.295 of the width and height from each side, leaving 41%. 1 +
	 * ZOOMOUTRATE = 2.439 = 1/0.41, so one zoomOut undoes one zoomIn apart from integer
	 * truncation.
	 */
	public static final double ZOOMINRATE = 1.18;
	public static final double ZOOMOUTRATE = 1.4390243902439022;
	public static final int MIN_ERROR = 0;
	
	/**
	 * x1,y1 hold the touch-down point and x2,y2 the touch-up point in screen pixels. drawSegment
	 * reads them, and toMark resets them to 0.
	 */
	public int tx, ty, x1, x11, x2, y1, y11, y2;
	
	boolean isChangeStatusMark;
	/**
	 * Converts the client corners (0,0) and (canvasWidth, canvasHeight) to logic, giving the box
	 * used for culling. It must run after every change of m_rtMapDisplay.
	 */
	public void computeMapBoundary() {
		int[] clientPoint = new int[2];
		int[] logicPoint = new int[2];
		clientPoint[0] = 0;
		clientPoint[1] = 0;
		clientToLogic(clientPoint, logicPoint);
		m_rtMapBoundary[0] = logicPoint[0];
		m_rtMapBoundary[1] = logicPoint[1];
		clientPoint[0] = canvasWidth;
		clientPoint[1] = canvasHeight;
		clientToLogic(clientPoint, logicPoint);
		m_rtMapBoundary[2] = logicPoint[0];
		m_rtMapBoundary[3] = logicPoint[1];
	}
	
	/**
	 * Shifts the display rect so its centre becomes the given logic point; the rect keeps its
	 * size.
	 */
	public void mapDisplayCenterMoveTo(int[] logicCenterDot) {
		int[] oldMapCenter = getMapDisplayCenter();
		m_rtMapDisplay[0] = m_rtMapDisplay[0] + logicCenterDot[0]
				- oldMapCenter[0];
		m_rtMapDisplay[2] = m_rtMapDisplay[2] + logicCenterDot[0]
				- oldMapCenter[0];
		m_rtMapDisplay[1] = m_rtMapDisplay[1] + logicCenterDot[1]
				- oldMapCenter[1];
		m_rtMapDisplay[3] = m_rtMapDisplay[3] + logicCenterDot[1]
				- oldMapCenter[1];
		computeMapBoundary();
	}
	/**
	 * Refuses at level 6. For width 500, each side moves int(147.5) = 147 inward, leaving 206.
	 * Height is measured as [1]-[3] and is negative, so the += and -= on [3] and [1] also pull
	 * those sides inward.
	 */
	public boolean zoomIn() {
		if (scaleSelect >= MAXSCALE-1)
			return false;
		int iWidth = m_rtMapDisplay[2] - m_rtMapDisplay[0];
		int iHeight = m_rtMapDisplay[1] - m_rtMapDisplay[3];

		m_rtMapDisplay[0] += (int) (iWidth * ZOOMINRATE / 4);
		m_rtMapDisplay[2] -= (int) (iWidth * ZOOMINRATE / 4);
		m_rtMapDisplay[3] += (int) (iHeight * ZOOMINRATE / 4);
		m_rtMapDisplay[1] -= (int) (iHeight * ZOOMINRATE / 4);
		scaleSelect++;
		computeMapBoundary();
		return true;
	}

	/**
	 * Refuses at level 0. For width 206, each side moves out by int(206*0.7195) = 148, giving 502.
	 */
	public boolean zoomOut() {
		if (scaleSelect <= MINSCALE)
			return false;
		int iWidth = m_rtMapDisplay[2] - m_rtMapDisplay[0];
		int iHeight = m_rtMapDisplay[1] - m_rtMapDisplay[3];

		m_rtMapDisplay[0] -= (int) (iWidth * ZOOMOUTRATE / 2);
		m_rtMapDisplay[2] += (int) (iWidth * ZOOMOUTRATE / 2);
		m_rtMapDisplay[3] -= (int) (iHeight * ZOOMOUTRATE / 2);
		m_rtMapDisplay[1] += (int) (iHeight * ZOOMOUTRATE / 2);
		scaleSelect--;
		computeMapBoundary();
		return true;
	}
	
	/**
	 * 按级别放大
	 * @param level
	 * @return
	 */
	public boolean zoomInToScale(int level,int curLevel) {
		// Repeats the zoomIn step level - curLevel times without touching scaleSelect, which the
		// callers set. Zero or negative counts do nothing.
		for(int i=0;i<level-curLevel;i++){
			int iWidth = m_rtMapDisplay[2] - m_rtMapDisplay[0];
			int iHeight = m_rtMapDisplay[1] - m_rtMapDisplay[3];

			m_rtMapDisplay[0] += (int) (iWidth * ZOOMINRATE / 4);
			m_rtMapDisplay[1] -= (int) (iHeight * ZOOMINRATE / 4);
			m_rtMapDisplay[2] -= (int) (iWidth * ZOOMINRATE / 4);
			m_rtMapDisplay[3] += (int) (iHeight * ZOOMINRATE / 4);
			
		}
		computeMapBoundary();
		
		return true;
	}

	/**
	 * 按级别缩小
	 * @param level
	 * @return
	 */
	public boolean zoomOutToScale(int level,int curLevel) {
		// Repeats the zoomOut step curLevel - level times and leaves scaleSelect to the caller; it
		// returns false in every case.
		for(int i=0;i< curLevel-level;i++){
			int iWidth = m_rtMapDisplay[2] - m_rtMapDisplay[0];
			int iHeight = m_rtMapDisplay[1] - m_rtMapDisplay[3];

			m_rtMapDisplay[0] -= (int) (iWidth * ZOOMOUTRATE / 2);
			m_rtMapDisplay[2] += (int) (iWidth * ZOOMOUTRATE / 2);
			m_rtMapDisplay[3] -= (int) (iHeight * ZOOMOUTRATE / 2);
			m_rtMapDisplay[1] += (int) (iHeight * ZOOMOUTRATE / 2);
			
		}
		computeMapBoundary();
		
		return false;
	}
	
	/**
	 * `a + b >> 1` parses as (a + b) >> 1, which is the client centre.
	 */
	public void move(int[] clientDot) {
		int[] pt = { m_rtClient[0] + m_rtClient[2] >> 1,
				m_rtClient[1] + m_rtClient[3] >> 1 };
		move(clientDot, pt);
	}
	
	/**
	 * The new centre is the old client centre moved by clientDot1 - clientDot2, converted to
	 * logic.
	 */
	public void move(int[] clientDot1, int[] clientDot2) {
		int[] dot = new int[2];
		int[] logicDot = new int[2];
		int x = m_rtClient[0] + m_rtClient[2] >> 1;
		int y = m_rtClient[1] + m_rtClient[3] >> 1;
		dot[0] = clientDot1[0] + x - clientDot2[0];
		dot[1] = clientDot1[1] + y - clientDot2[1];
		clientToLogic(dot, logicDot);
		mapDisplayCenterMoveTo(logicDot);
	}
	
	
	/**
	 * The new centre is the client centre offset by (distX, distY), converted to logic. With
	 * centre x 240 and distX -60, client x 180 is used.
	 */
	public void move(int distX, int distY) {
		int[] dot = new int[2];
		int[] logicDot = new int[2];
		int x = m_rtClient[0] + m_rtClient[2] >> 1;
		int y = m_rtClient[1] + m_rtClient[3] >> 1;

		dot[0] = x + distX;
		dot[1] = y + distY;

		clientToLogic(dot, logicDot);
		mapDisplayCenterMoveTo(logicDot);
	}

	public int[] getMapDisplayCenter() {
		int[] centerPoint = { (m_rtMapDisplay[0] + m_rtMapDisplay[2]) / 2,
				(m_rtMapDisplay[1] + m_rtMapDisplay[3]) / 2 };
		return centerPoint;
	}

	public boolean isDotsInClient(int[][] points) {
		int i;
		for (i = 0; i < points.length; i++) {
			if (isDotInClient(points[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Inclusive test against m_rtMapBoundary.
	 */
	public boolean isDotInClient(int[] logicPoint) {
		if (logicPoint[0] >= m_rtMapBoundary[0]
				&& logicPoint[0] <= m_rtMapBoundary[2]
				&& logicPoint[1] >= m_rtMapBoundary[1]
				&& logicPoint[1] <= m_rtMapBoundary[3]) {
			return true;
		}
		return false;
	}

	/**
	 * Linear map from pixels to logic: x = display[0] + (cx - client left) * displayWidth /
	 * clientWidth. With client left 0 and 400 px showing 2000 units, pixel 100 maps to display[0]
	 * + 500. y runs from display[1] at the client top to display[3] at the client bottom.
	 */
	public boolean clientToLogic(int[] clientPoint, int[] logicPoint) {
		// client rect to display rect
		int cx, cy;
		int iWidth1, iHeight1, iWidth2, iHeight2;
		cx = clientPoint[0];
		cy = clientPoint[1];

		iWidth1 = m_rtClient[2] - m_rtClient[0];
		iHeight1 = m_rtClient[3] - m_rtClient[1];

		iWidth2 = m_rtMapDisplay[2] - m_rtMapDisplay[0];
		iHeight2 = m_rtMapDisplay[1] - m_rtMapDisplay[3];

		logicPoint[0] = (int) ((double) (cx - m_rtClient[0]) * iWidth2 / iWidth1 + m_rtMapDisplay[0]);
		logicPoint[1] = (int) ((double) (m_rtClient[1] + iHeight1 - cy)
				* iHeight2 / iHeight1 + m_rtMapDisplay[3]);

		return true;
	}

	/**
	 * Maps logic to pixels: x = client left + (lx - display[0]) * clientWidth / displayWidth, and
	 * y = client top + (ly - display[3]) * clientHeight / (display[1] - display[3]). The output is
	 * left unchanged and false returned when the display rect has zero width or height.
	 */
	public boolean logicToClient(int[] logicPoint, int[] clientPoint) {
		boolean converted = false;
		// display rect to client rect
		int lx, ly;
		int iWidth1, iHeight1, iWidth2, iHeight2;
		lx = logicPoint[0];
		ly = logicPoint[1];

		iWidth1 = m_rtClient[2] - m_rtClient[0];
		iHeight1 = m_rtClient[3] - m_rtClient[1];

		iWidth2 = m_rtMapDisplay[2] - m_rtMapDisplay[0];
		iHeight2 = m_rtMapDisplay[1] - m_rtMapDisplay[3];

		if (iWidth2 * iHeight2 != 0) {
			clientPoint[0] = (int) ((double) (lx - m_rtMapDisplay[0]) * iWidth1
					/ iWidth2 + m_rtClient[0]);
			clientPoint[1] = (int) ((double) (ly - m_rtMapDisplay[3])
					* iHeight1 / iHeight2 + m_rtClient[1]);
			converted = true;
		}
		return converted;
	}
	
	//调整m_rtClient
	public boolean adjustClientRect() {
		// Letterboxes the client rect to the map's aspect ratio. A 1000x2000 map (rate 0.5) on
		// 480x800 gives 800*0.5 = 400 < 480, so delt = 40 and the client spans x 40..440.
		double rate = (double) oriWidth / (double) oriHeight;
		int w = canvasWidth;
		int h = canvasHeight;
		boolean bCheck = h * rate < w;
		int delt;
		if (bCheck) {
			delt = (int) ((w - h * rate) / 2);
			m_rtClient[0] += delt;
			m_rtClient[2] -= delt;
		} else {
			delt = (int) ((h - w / rate) / 2);
			m_rtClient[1] += delt;
			m_rtClient[3] -= delt;
		}
		return true;
	}
	
	/**
	 * Smallest distance from pDot to any of the dotCount-1 segments; fewer than two nodes gives
	 * Double.MAX_VALUE.
	 */
	public double distancePointToPolyLine(int[][] pPolyLine, int dotCount,
			int[] pDot, int[] pMeetDot) {
		double dist = Double.MAX_VALUE;
		int[] tmpDot = new int[2];
		int[][] tmpLine = new int[2][2];
		for (int i = 0; i < dotCount - 1; i++) {
			tmpLine[0][0] = pPolyLine[i][0];
			tmpLine[0][1] = pPolyLine[i][1];
			tmpLine[1][0] = pPolyLine[i + 1][0];
			tmpLine[1][1] = pPolyLine[i + 1][1];
			double tmp = distancePointToLineSegment(tmpLine, pDot, tmpDot);
			if (tmp < dist) {
				dist = tmp;
			}
		}
		return dist;
	}
	
	/**
	 * 计算点到线段距离
	 * 
	 * @param pLineSegment
	 *                   线段点
	 * @param pDot
	 *                   目标点
	 * @param pMeetDot
	 *                   计算结果点
	 * @return double 计算出来近似距离
	 */
	public double distancePointToLineSegment(int[][] pLineSegment, int[] pDot,
			int[] pMeetDot) {
		double dist = 0;
		int[] dot = new int[2];
		double dy = pLineSegment[1][1] - pLineSegment[0][1];
		double dx = pLineSegment[1][0] - pLineSegment[0][0];
		if ((dx == dy && dy == 0) && pMeetDot != null) {
			int[] startPoint = pLineSegment[0];
			dist = distance(pLineSegment[0], pDot);
		} else if (dx == 0 || (dy != 0 && Math.abs(dx / dy) < 0)) {
			int[] tmpDot3 = new int[2];
			tmpDot3[0] = pLineSegment[0][0];
			tmpDot3[1] = pDot[1];
			if (isPointInLineSegment(pLineSegment,tmpDot3, 10)) {
				dist = Math.abs(pDot[0] - pLineSegment[0][0]);
			} else {
				double d1 = distance(pDot,pLineSegment[0]);
				double d2 = distance(pDot,pLineSegment[1]);
				if (d1 < d2) {
					dist = d1;
					int[] startPoint = pLineSegment[0];
				} else {
					dist = d2;
					int[] startPoint = pLineSegment[1];
				}
			}
		} else {
			double k1 = dy / dx;
			if (Math.abs(k1) < 0) {
				int[] tmpDot3 = new int[2];
				tmpDot3[0] = pDot[0];
				tmpDot3[1] = pLineSegment[0][1];
				if (isPointInLineSegment(pLineSegment, tmpDot3, 10)) {
					dist = Math.abs(tmpDot3[1] - pDot[1]);
				} else {
					double d1 = distance(pDot, pLineSegment[0]);
					double d2 = distance(pDot, pLineSegment[1]);
					if (d1 < d2) {
						dist = d1;
						int[] startPoint = pLineSegment[0];
					} else {
						dist = d2;
						int[] startPoint = pLineSegment[1];
					}
				}
			}
			else { 
				// Distance to the infinite line y = k1(x - x0) + y0, computed as |k1·px - py + y0
				// - k1·x0| / sqrt(k1² + 1).
				double dd = Math.abs(pDot[0] * k1 - pDot[1] + pLineSegment[0][1] - pLineSegment[0][0]* k1) / Math.sqrt(k1 * k1 + 1);  //点到直线距离
				double k2 = Math.tan(Math.atan(k1) + Math.PI/2);
				// The foot of the perpendicular is where the segment's line meets the line through
				// pDot with slope k2. When the foot lies off the segment (10 px slack), the nearer
				// end point is used instead.
				dot[0] = (int)((pDot[1] - pLineSegment[0][1]+ pLineSegment[0][0] * k1 - pDot[0] * k2)/ (k1 - k2)); //计算出垂落点
				dot[1] = (int)((dot[0] - pLineSegment[0][0]) * k1+ pLineSegment[0][1]);
				if (isPointInLineSegment(pLineSegment, dot, 10)) {//垂落点在线段上
					dist = dd;
				} else {//垂落点在线段外
					double d1 = distance(pDot,pLineSegment[0]);
					double d2 = distance(pDot,pLineSegment[1]);
					if (d1 < d2) {
						dist = d1;
						int[] startPoint = pLineSegment[0];
					} else {
						dist = d2;
						int[] startPoint = pLineSegment[1];
					}
				}
			}
		}
		return dist;
	}

  /**
	 * 判断点是否在线段上
	 * 
	 * @param pLineSegment
	 *                   线段点
	 * @param pDot
	 *                   目标点
	 *@param nError
	 * 			                误差
	 * @return true 点在线段上
	 */
  public boolean isPointInLineSegment(int[][] pLineSegment, int[] pDot,int nError) {
		// A point is on the segment when passing through it lengthens the trip by less than
		// nError. Ends (0,0),(10,0) and point (5,3) give 5.83 + 5.83 - 10 = 1.66 < 10.
		double d1 = distance(pLineSegment[0], pDot);
		double d2 = distance(pLineSegment[1], pDot);
		double d3 = distance(pLineSegment[0], pLineSegment[1]);
		return d1 + d2 - d3 < nError;
	}
  
  /**
	 * 计算点距离
	 * 
	 * @param pDot1
	 *                   点1
	 * @param pDot2
	 *                   点2
	 * @return double 距离
	 */
	public double distance(int[] pDot1, int[] pDot2) {
		// Euclidean distance computed on int differences.
		int dx = pDot1[0] - pDot2[0];
		int dy = pDot1[1] - pDot2[1];
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 标注时查找GPS位置附近的路段
	 */
	public int markRoadStatues() {
		// Finds the first visible segment whose logic polyline lies within 300 logic units of the
		// GPS point. It copies that segment's details to RoadString and finishes with result 16;
		// returns its index or -1.
		int indexSegment_find = -1;
		int[] tempLogic = new int[2];
		int[] tempClient = new int[2];
		if(indexSegment_find==-1){
			for(int i=0;i<RoadString.roadSectNum;i++){
				int minX = RoadString.segmentPoint[i][RoadString.limitPoint[i][0]*2];
		    	int minY = RoadString.segmentPoint[i][RoadString.limitPoint[i][1]*2+1];
		    	int maxX = RoadString.segmentPoint[i][RoadString.limitPoint[i][2]*2];
		    	int maxY = RoadString.segmentPoint[i][RoadString.limitPoint[i][3]*2+1];
		    	if(!(minX>m_rtMapBoundary[2]||minY>m_rtMapBoundary[3]||maxX<m_rtMapBoundary[0]||maxY<m_rtMapBoundary[1])){
		    		int[][] sectInfo = new int[RoadString.segmentNodeNum[i]][2];
		    		for(int j=0;j<RoadString.segmentNodeNum[i];j++){
		    			tempLogic[0] = RoadString.segmentPoint[i][j*2];
		    			tempLogic[1] = RoadString.segmentPoint[i][j*2+1];
		    			logicToClient(tempLogic, tempClient);
		    			sectInfo[j][0] = tempLogic[0];
		    			sectInfo[j][1] = tempLogic[1];
		    		}
		    		int[] logicPoint = new int[2];
		    		int[] clientPoint = new int[2];
		    		logicPoint[0] = pnt.x;
		    		logicPoint[1] = pnt.y;
		    		logicToClient(logicPoint, clientPoint);
		    		// The distance is in logic units: sectInfo holds tempLogic values, and the
		    		// point passed is the logic point.
		    		double d = distancePointToPolyLine(sectInfo, RoadString.segmentNodeNum[i], logicPoint, null);
		    		RoadString.distantGPS = String.valueOf(d);
		    		if(d<300){
		    			indexSegment_find = i;
		    			RoadString.segId = RoadString.segMentID[indexSegment_find];
		    			RoadString.m_roadName_mark = RoadString.roadWithRoadName[indexSegment_find];
		    			RoadString.m_roadSegName = RoadString.beginName[indexSegment_find]+"->"+RoadString.endName[indexSegment_find];
		    			RoadString.m_roadStatus = RoadString.statusIndex[indexSegment_find];
		    			break;
		    		}
		    	}
			}
		}
		if(indexSegment_find!=-1){
			RoadString.gps = trafficCommon.dGeoLatitude+","+trafficCommon.dGeoLongitude;
			setResult(16,intent);
			finish();
		}
		return indexSegment_find;
	}

  private boolean isClickWhenTouch(int oldx, int oldy, int newx, int newy){
	  // COMPLEX_UNIT_PX returns the value as is, so the limit is 10 raw pixels.
	  final float LIMIT_DISTANCE_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 10, dm);
	  double dist_px=Math.sqrt(Math.pow(Math.abs(oldx-newx),2)+Math.pow(Math.abs(oldy-newy),2));
	  return dist_px<LIMIT_DISTANCE_px;
  }
  /**
	 * 路况报错用户地图标注
	 */
  private void toMark(boolean prompt){
	  // Marking mode sets biaozhu to 1 and raises the view to at least level 3 so segments draw.
	  // The top bars are swapped for the mode bar.
	  biaozhu = 1;
	  if(scaleSelect<3){
		  zoomInToScale(3, scaleSelect);
		  scaleSelect = 3;
	  }
	  if(prompt){Toast.makeText(this,"您已进入标注状态",Toast.LENGTH_SHORT).show();}
	  text.setText("踏一下");
	  layTopNav.setVisibility(View.GONE);
	  textRoad.setVisibility(View.GONE);
	  mapMode.setVisibility(View.VISIBLE);
	  if(myMapView!=null){
		  myMapView.setVisibility(View.GONE);
	  }
	  Button list=(Button)findViewById(R.id.list);
	  list.setVisibility(View.GONE);
	  Button btn= (Button)findViewById(R.id.back);
	  btn.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			// When editing an existing mark, back restores the caller's values from the extras and
			// returns 16; otherwise it leaves marking mode.
			if(isChangeStatusMark){
				Bundle bundle = getIntent().getExtras();
				RoadString.m_roadName_mark = bundle.getString("roadName");
				RoadString.m_roadSegName = bundle.getString("roadSegName");
				RoadString.m_roadStatus = bundle.getInt("roadStatus");
				RoadString.gps = bundle.getString("gps");
				RoadString.distantGPS = bundle.getString("distance");
				setResult(16,intent);
				finish();
			}else{
				layTopNav.setVisibility(View.VISIBLE);
				textRoad.setVisibility(View.VISIBLE);
				mapMode.setVisibility(View.GONE);
				if(myMapView!=null){
					myMapView.setVisibility(View.VISIBLE);
				}
				Button list=(Button)findViewById(R.id.list);
				list.setVisibility(View.VISIBLE);
				isBiaozhu = false;
				biaozhu = 0;
				mapView.postInvalidate();
			}
		}
	  });
	  if(trafficCommon.gpsCityId<0&&prompt){
		  Toast.makeText(this, "城市定位异常,请手动标注", Toast.LENGTH_SHORT).show();
	  }
	  // Clearing the stored touch keeps drawSegment from treating an earlier tap as a choice.
	  x1 = 0;
	  x2 = 0;
	  y1 = 0;
	  y2 = 0;
  	  mapView.postInvalidate();
  }
  
 /*
  * ----------------以下为经纬度和坐标之间的处理处理代码-Start----------
  */
    /**
    * 经度转化为水平距离
    * @param jd1
    * @param wd1
    * @param jd2
    * @param wd2
    * @return
    */
   double calc_jd_distance(double jd1,double wd1,double jd2,double wd2){
           // Metres along the parallel at wd1: 2π·R_A·cos(wd1)·|Δlon|/360. At 30° that is about
           // 96,405 m per degree, so 0.01° is about 964 m; the absolute value means east and west
           // give the same sign.
           double r_wd =  R_A * Math.cos(PI*wd1/180.0);                             // 当前纬度平行圆半径
           double result = PI * r_wd * 2.0 * Math.abs(jd2 - jd1) / 360.0;
           return result;
   }
    /**
     * 测算垂直距离
     * @param jd1
     * @param wd1
     * @param jd2
     * @param wd2
     * @return
     */
   double calc_wd_distance(double  jd1,double  wd1,double  jd2,double  wd2){      
           // Metres along a meridian: 2π·R_B·|Δlat|/360, about 110,946 m per degree.
           double result = PI * R_B * 2.0 * Math.abs(wd2 - wd1) / 360.0; 
           return result;
   }

 	/**
	 * 象素点-->经纬度
	 * 
	 * @param x -- x坐标
	 * @param y -- y坐标
	 * @return
	 */
  public PointF mToJwd(long x, long y) {
		// Converts logic meters back to degrees from the region origin: x is the longitude and y
		// the latitude.
		PointF pnt1 = new PointF();
        double r_wd = R_A * Math.cos(PI*RoadString.latitude/180.0); // 当前纬度平行圆半径
        // tmp is metres per degree of longitude at the origin's latitude; dividing by it reverses
        // calc_jd_distance.
        double tmp = PI*r_wd*2.0/360.0;
		double jd1 = x/tmp + RoadString.longitude;    // 经度 
		double wd1 = y/(PI*R_B*2.0/360.0)+ RoadString.latitude;
		pnt1.x = (float)jd1;
		pnt1.y = (float)wd1;
		return pnt1;
	}
    
    /**
     * 经纬度--》象素点
     * @param jd1  经纬度
     * @param wd1
     * @return
     */
    Point jwd2xy(double  jd1, double  wd1) {
 	   // Logic point of a coordinate: metres east and north from RoadString's origin, truncated to
 	   // int. Both parts are non-negative because the distances use absolute values.
 	   Point pnt1 = new Point();
 	   // 区域起始经纬度
 	   double region_jd1 = RoadString.longitude;
 	   double region_wd1 = RoadString.latitude;
            pnt1.x = (int) calc_jd_distance(region_jd1, region_wd1, jd1, wd1);
            pnt1.y = (int) calc_wd_distance(region_jd1, region_wd1, jd1, wd1);
            return(pnt1);
    }
    /*
     * ----------------以上为经纬度和坐标之间的处理处理代码-End----------
     */
    
	/**
	 * 判断GPS信号是否在当前处理的区域内
	 * 
	 * @param pnt
	 * @return 0:不在当前处理的区域内 
	 * 			1:在当前处理的区域内
	 */
    private int isGetGps(Point pnt) {
		// Returns 1 when x ≤ sizeX and y ≤ sizeY, else 0.
		int flag = 0;
		if (pnt.x <= RoadString.sizeX && pnt.y <= RoadString.sizeY) {
			flag = 1;
		}
		return flag;
	}
	
	private boolean hasLocation() {
		// True when location is set or when a latitude other than the 190 marker exists.
		return location!=null||trafficCommon.dGeoLatitude != 190 ;
	}
    private void getPoi() {
    	// Works in three parts: layer markers (when layer POIs exist and no search is showing),
    	// search results, then the my-side entry. Marker views use ids parsed from POI ids, so
    	// repeated calls move existing views instead of adding new ones.
    	if(!trafficCommon.myViewList.isEmpty()&&!isSearchMode){
    		allclientPntList = new ArrayList<int[]>();
    		myViewLogicPntList = new ArrayList<int[]>();
    		myViewPoiId = new ArrayList<String>();
    		myViewType = new ArrayList<String>();
    		ArrayList<String> poiName = new ArrayList<String>();
    		ArrayList<String> poiAddress = new ArrayList<String>();
    		ArrayList<String> businessName = new ArrayList<String>();
    		for(int j=0;j<trafficCommon.myViewList.size();j++){
    			Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.u41);
    			int jsonSize = trafficCommon.myViewList.get(j).size();
    			String[] latlng = new String[jsonSize];
    			String[] ss = new String[jsonSize];
	    		poiPnt = new Point[jsonSize];
	    		for (int i = 0; i < jsonSize; i++) { 
	    			 HashMap<String, String> element = trafficCommon.myViewList.get(j).get(i);  
	    			 latlng[i] = element.get("poiLngLat");
	    			 poiName.add(element.get("poiName"));
	    			 myViewPoiId.add(element.get("poiId"));
	    			 poiAddress.add(element.get("poiAddress"));
	    			 myViewType.add(element.get("type"));
	    			 // poiLngLat reads as "latitude|longitude": part [1] goes in as longitude and
	    			 // [0] as latitude.
	    			 String[] templatlng = latlng[i].split("\\|");
	    			 poiPnt[i] = jwd2xy(Double.parseDouble(templatlng[1]),Double.parseDouble(templatlng[0]));
	    			 logicPnt = new int[2];
	    			 int[] clientPnt = new int[2];
	    			 logicPnt[0] = poiPnt[i].x;
	    			 logicPnt[1] = poiPnt[i].y;
	    			 myViewLogicPntList.add(logicPnt);
	    			 logicToClient(logicPnt, clientPnt);
	    			 allclientPntList.add(clientPnt);
	    		}
    		}
    		if(!allclientPntList.isEmpty()){
    			// markIndex wraps to 0 when the list has shrunk below it.
    			markSize = allclientPntList.size()-1;
    			if(markIndex>markSize){
    				markIndex = 0;
    			}
    			FrameLayout.LayoutParams lp = null;
        		// The marker is a square a tenth of the screen width, pulled left by width/25 and
        		// up by width/20. At 480 px wide that is 48 px, 19 left and 24 up.
        		for(int z=0;z<myViewPoiId.size();z++){
        			lp = new FrameLayout.LayoutParams(canvasWidth/10,canvasWidth/10);
    	    		lp.gravity = Gravity.LEFT;
    	    		lp.leftMargin = allclientPntList.get(z)[0]-canvasWidth/25;
    	    		lp.topMargin = allclientPntList.get(z)[1]-canvasWidth/20;
    	    		ImageView image = new ImageView(this);
    	    		
    	    		image.setScaleType(ScaleType.FIT_XY);
    	    		// The view id is the POI id parsed to int, so ids must be numeric.
    	    		if(fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(z)))!=null){
    	    			image = (ImageView) fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(z)));
    	    			image.setVisibility(View.VISIBLE);
    	    			image.setLayoutParams(lp);
    	    		}else{
    	    			if(myViewBitmap.get(myViewType.get(z))!=null){
    	    				image.setImageBitmap(myViewBitmap.get(myViewType.get(z)));
    	    			}else{
    	    				image.setBackgroundResource(R.drawable.u41);
    	    			}
    	    			image.setId(Integer.parseInt(myViewPoiId.get(z)));
    	    			image.setLayoutParams(lp);
    	    			fl_mapview.addView(image, 1, lp);
        				image.setTag(z);
    	    		}
    	    		// Touching a marker selects its tag as markIndex; the next getPoi fills the
    	    		// card from it.
    	    		image.setOnTouchListener(new OnTouchListener(){
    					@Override
    					public boolean onTouch(View v, MotionEvent event) {
    						markIndex = (Integer) v.getTag();
    						return false;
    					}		 
    				 });
    	    	}
	    		//markIndex 相当于  i 
	    		lp = new FrameLayout.LayoutParams(canvasWidth/2,LayoutParams.WRAP_CONTENT);
	    		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
	    		// Before layout the frame height is 0, so -1000 is used instead.
	    		int h =fl_mapview.getHeight();
	    		if(h==0){
	    			h = -1000;
	    		}
	    		// The card is half the screen wide and centred on the marker. With Gravity.BOTTOM,
	    		// bottomMargin = height - y puts its lower edge at the marker: height 700 and y
	    		// 300 give 400.
	    		lp.leftMargin = allclientPntList.get(markIndex)[0]-canvasWidth/4;
	    		lp.bottomMargin = h-allclientPntList.get(markIndex)[1];
	    		if(fl_mapview.findViewById(R.id.rl)==null){
	    			myViewContentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.poimark, null);
	    			TextView name = (TextView) myViewContentView.findViewById(R.id.name);
	        		name.setText(poiName.get(markIndex));
	        		ImageView image = (ImageView)myViewContentView.findViewById(R.id.image);
	       			// picBitmap is read by the flat markIndex across all groups.
	       			if(trafficCommon.picBitmap.get(markIndex)!=null){
	       				image.setImageBitmap(trafficCommon.picBitmap.get(markIndex));
	       			}
	        		TextView address = (TextView) myViewContentView.findViewById(R.id.address);
	        		address.setText(poiAddress.get(markIndex));
	        		myViewContentView.setLayoutParams(lp);
	        		// Inserted five places from the end, so the last five children stay above the
	        		// card.
	        		fl_mapview.addView(myViewContentView, fl_mapview.getChildCount()-5);
	    		}else {
	    			TextView name = (TextView) myViewContentView.findViewById(R.id.name);
	        		name.setText(poiName.get(markIndex));
	        		ImageView image = (ImageView)myViewContentView.findViewById(R.id.image);
	       			if(trafficCommon.picBitmap.get(markIndex)!=null){
	       				image.setImageBitmap(trafficCommon.picBitmap.get(markIndex));
	       				image.setVisibility(View.VISIBLE);
	       			}else{
	       				image.setVisibility(View.GONE);
	       			}
	        		TextView address = (TextView) myViewContentView.findViewById(R.id.address);
	        		address.setText(poiAddress.get(markIndex));
	        		myViewContentView.setLayoutParams(lp);
				}
	    		
	    		RelativeLayout content = (RelativeLayout)myViewContentView;
	        	content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String voucherId= myViewPoiId.get(markIndex);
						String voucherType = myViewType.get(markIndex);
						intent.putExtra("voucherId", voucherId);
						intent.putExtra("voucherType", voucherType);
						setResult(2, intent);
		        		finish();
					}
	        	});
    		}
    	}else{
    		removeMyViewPoi();
    	}
		// Search results come from either source. Place results take precedence and reset
		// markIndex to 0.
		if(!trafficCommon.jsonData.isEmpty()||!trafficCommon.placejsonData.isEmpty()){
			isSearchMode = true;
			ArrayList<HashMap<String, String>> jsonData = new ArrayList<HashMap<String, String>>();
			if(!trafficCommon.placejsonData.isEmpty()){
				jsonData = trafficCommon.placejsonData;
				markIndex = 0;
			}else{
				jsonData = trafficCommon.jsonData;
			}
			int jsonSize = jsonData.size();
			markSize = jsonSize-1;
			if(markIndex>markSize){
				markIndex = 0;
			}
			String[] ss = new String[jsonSize];
			String[] businessName = new String[jsonSize];
			String[] latlng = new String[jsonSize];
			String[] businessAddress = new String[jsonSize];
			String[] ss1 = new String[jsonSize];
			businessId = new String[jsonSize];
    		businessPnt = new Point[jsonSize];
    		int[][] allclientPnt = new int[jsonSize][2];
			for (int i = 0; i < jsonSize; i++) { 
				 HashMap<String, String> element = jsonData.get(i);  
				 latlng[i] = element.get("latlng");
				 businessName[i] = element.get("businessName");
				 businessId[i] = element.get("businessId");
				 businessAddress[i] = element.get("businessAddress");
				 // "latlng" reads as "latitude,longitude".
				 String[] templatlng = latlng[i].split(",");
				 businessPnt[i] = jwd2xy(Double.parseDouble(templatlng[1]),Double.parseDouble(templatlng[0]));
				int[] logicPnt = new int[2];
    			int[] clientPnt = new int[2];
				logicPnt[0] = businessPnt[i].x;
				logicPnt[1] = businessPnt[i].y;
				searchLogicPntList.add(logicPnt);
				logicToClient(logicPnt, clientPnt);
				allclientPnt[i][0] = clientPnt[0];
				allclientPnt[i][1] = clientPnt[1];
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(canvasWidth/12,canvasWidth/12);
	    		lp.gravity = Gravity.LEFT;
	    		lp.leftMargin = clientPnt[0]-canvasWidth/24;
	    		lp.topMargin = clientPnt[1]-canvasWidth/24;
	    		ImageView image = new ImageView(this);
	    		image.setScaleType(ScaleType.FIT_XY);
	    		image.setBackgroundResource(R.drawable.u41);
	    		// Result markers also use numeric ids from businessId and are reused on later
	    		// calls.
	    		if(fl_mapview.findViewById(Integer.parseInt(element.get("businessId")))!=null){
	    			image = (ImageView) fl_mapview.findViewById(Integer.parseInt(element.get("businessId")));
	    			image.setLayoutParams(lp);
	    		}else{
	    			image.setId(Integer.parseInt(element.get("businessId")));
	    			fl_mapview.addView(image, 1, lp);
    				image.setTag(i);
	    		}
	    		image.setOnTouchListener(new OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						markIndex = (Integer) v.getTag();
						return false;
					}		 
				 });
	    	}
    		//markIndex 相当于  i 
    		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(canvasWidth/2,LayoutParams.WRAP_CONTENT);
    		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
    		int h =fl_mapview.getHeight();
    		if(h==0){
    			h = -1000;
    		}
    		lp.leftMargin = allclientPnt[markIndex][0]-canvasWidth/4;
    		lp.bottomMargin = h-allclientPnt[markIndex][1];
    		// The first display builds the card and centres the map on the selected result; later
    		// calls only update its text and position.
    		if(searchContentView==null){
    			searchContentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.poimark, null);
        		TextView name = (TextView) searchContentView.findViewById(R.id.name);
        		name.setText(businessName[markIndex]);
        		ImageView image = (ImageView)searchContentView.findViewById(R.id.image);
        		TextView address = (TextView) searchContentView.findViewById(R.id.address);
        		address.setText(businessAddress[markIndex]);
        		searchContentView.setLayoutParams(lp);
        		// Index businessId.length+1 places the card after the markers inserted at index 1,
        		// so it draws above them.
        		fl_mapview.addView(searchContentView, businessId.length+1);
        		mapDisplayCenterMoveTo(searchLogicPntList.get(markIndex));
    		}else{
    			TextView name = (TextView) searchContentView.findViewById(R.id.name);
        		name.setText(businessName[markIndex]);
        		TextView address = (TextView) searchContentView.findViewById(R.id.address);
        		address.setText(businessAddress[markIndex]);
        		searchContentView.setLayoutParams(lp);
    		}
    		// Search mode replaces the top bars with the mode bar; the back and list buttons
    		// decide where to go next.
    		layTopNav.setVisibility(View.GONE);
    		textRoad.setVisibility(View.GONE);
    		mapMode.setVisibility(View.VISIBLE);
    		if(myMapView!=null){
    			myMapView.setVisibility(View.GONE);
    		}
    		final Button back= (Button)findViewById(R.id.back);
    		Button list=(Button)findViewById(R.id.list);
    		// The list button returns result 10.
    		list.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setResult(10, intent);
		    		finish();
					return false;
				}		 
			});
    		RelativeLayout content = (RelativeLayout)searchContentView;
    		// For place results, back returns the selected place as voucher type 7 and clears
    		// placejsonData, and the list button is hidden.
    		if(!trafficCommon.placejsonData.isEmpty()){
    			back.setOnTouchListener(new OnTouchListener(){
    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					intent.putExtra("voucherId", businessId[markIndex]);
	    				intent.putExtra("voucherType", "7");
	    				setResult(2, intent);
	    				finish();
	    				trafficCommon.placejsonData = new ArrayList<HashMap<String, String>>();
    					return false;
    				}		 
    			 });
    			list.setVisibility(View.GONE);
    		}else{
    			content.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					intent.putExtra("voucherId", businessId[markIndex]);
	    				intent.putExtra("voucherType", "7");
	    				setResult(2, intent);
	    				finish();
    				}
    	        	});
    			// For business search, back leaves search mode, reopens the search bar and clears
    			// jsonData. It then calls getPoi, whose else branch removes the result markers and
    			// card.
    			back.setOnTouchListener(new OnTouchListener(){
    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
			    		 isSearchMode = false;
		    			 LinearLayout fl = (LinearLayout)findViewById(R.id.popup_linear);
		    			 fl.setVisibility(View.VISIBLE);
		    			 isSearch = true;
		    			 layTopNav.setVisibility(View.VISIBLE);
		    			 textRoad.setVisibility(View.VISIBLE);
		    			 mapMode.setVisibility(View.GONE);
		    			 if(myMapView!=null){
		    				 myMapView.setVisibility(View.VISIBLE);
		    			 }
		    			 trafficCommon.jsonData = new ArrayList<HashMap<String, String>>() ;
		    			 if(fl_mapview.findViewById(R.id.rl)!=null){
		    				 fl_mapview.removeView(fl_mapview.findViewById(R.id.rl));
		    			 }	
		    			 mapView.postInvalidate();
    					 getPoi();
    					return false;
    				}		 
    			 });
    		}
		}else{
			// With no results, the card and result markers left from earlier are dropped.
			if(searchContentView!=null){
				fl_mapview.removeView(searchContentView);
				searchContentView = null;
			}
			if(businessId!=null){
				for(int i=0;i<businessId.length;i++){
					if(fl_mapview.findViewById(Integer.parseInt(businessId[i]))!=null){
						fl_mapview.removeView(fl_mapview.findViewById(Integer.parseInt(businessId[i])));
					}
				}
			}
		}
		// The my-side "poi" reads as "latitude,longitude". Marker id 1025 and card id 1024 are
		// fixed, so the views are reused.
		if(!trafficCommon.jsonMySideData.isEmpty()){
			String[] templatlng = trafficCommon.jsonMySideData.get(0).get("poi").split(",");
			Point businessPnt = jwd2xy(Double.parseDouble(templatlng[1]),Double.parseDouble(templatlng[0]));
			 int[] logicPnt = new int[2];
			 int[] clientPnt = new int[2];
			 logicPnt[0] = businessPnt.x;
			 logicPnt[1] = businessPnt.y;
			 searchLogicPntList.add(logicPnt);
			 logicToClient(logicPnt, clientPnt);
			 FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(canvasWidth/12,canvasWidth/12);
    		 lp.gravity = Gravity.LEFT;
    		 lp.leftMargin = clientPnt[0]-canvasWidth/24;
    		 lp.topMargin = clientPnt[1]-canvasWidth/24;
    		 ImageView image = new ImageView(this);
    		 image.setScaleType(ScaleType.FIT_XY);
    		 image.setBackgroundResource(R.drawable.u41);
    		 if(fl_mapview.findViewById(1025)!=null){
    			 image = (ImageView) fl_mapview.findViewById(1025);
    			 image.setLayoutParams(lp);
    		 }else{
    			 image.setId(1025);
    			 fl_mapview.addView(image, 1, lp);
    		 }		
    		 lp = new FrameLayout.LayoutParams(canvasWidth/2,LayoutParams.WRAP_CONTENT);
    		 lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
    		 int h =fl_mapview.getHeight();
    		 if(h==0){
    			 h = -1000;
    		 }
    		 Log.e("height", h+"");
    		 lp.leftMargin = clientPnt[0]-canvasWidth/4;
    		 lp.bottomMargin = h-clientPnt[1];
    		 // The first display centres the map on the my-side entry.
    		 if(fl_mapview.findViewById(1024)==null){
    			 mySideContentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.poimark, null);
    			 mySideContentView.setId(1024);
    			 TextView name = (TextView) mySideContentView.findViewById(R.id.name);
    			 name.setText(trafficCommon.jsonMySideData.get(0).get("nickname"));
    			 ImageView imagePop = (ImageView)mySideContentView.findViewById(R.id.image);
    			 RelativeLayout.LayoutParams img = new RelativeLayout.LayoutParams(canvasWidth/15,canvasWidth/15);
    			 imagePop.setLayoutParams(img);
    			 imagePop.setScaleType(ScaleType.FIT_XY);
    			 if(bitmapMySide!=null){
    				 imagePop.setImageBitmap(bitmapMySide);
    			 }
    			 TextView address = (TextView) mySideContentView.findViewById(R.id.address);
    			 address.setText(trafficCommon.jsonMySideData.get(0).get("content"));
    			 mySideContentView.setLayoutParams(lp);
    			 fl_mapview.addView(mySideContentView, fl_mapview.getChildCount()-5);
    			 mapDisplayCenterMoveTo(logicPnt);
    		 }else{
    			 TextView name = (TextView) mySideContentView.findViewById(R.id.name);
    			 name.setText(trafficCommon.jsonMySideData.get(0).get("nickname"));
    			 ImageView imagePop = (ImageView)mySideContentView.findViewById(R.id.image);
    			 RelativeLayout.LayoutParams img = new RelativeLayout.LayoutParams(canvasWidth/15,canvasWidth/15);
    			 imagePop.setLayoutParams(img);
    			 imagePop.setScaleType(ScaleType.FIT_XY);
    			 if(bitmapMySide!=null){
    				 imagePop.setImageBitmap(bitmapMySide);
    			 }
    			 TextView address = (TextView) mySideContentView.findViewById(R.id.address);
    			 address.setText(trafficCommon.jsonMySideData.get(0).get("content"));
    			 mySideContentView.setLayoutParams(lp);
    		 }		
		}
    }

    /**
     * 保存最近的搜索条件，最多保留5条
     */
    private void persistSearchConditon() {
    	// Stores recent searches as one comma-joined string with a trailing comma; commas inside
    	// the query become spaces.
    	String item = searchText.getText().toString().trim();
    	if(!TextUtils.isEmpty(item)){
    		int LIMIT = 5;
    		String SEPERATOR = ",";
    		item = item.replace(SEPERATOR, " ");
    		String oldValue = DatabaseOperator.readLayerConfig(this, "recently_search_condition", "");
    		// Removes an earlier copy of the item. Stored "a,b,c," with item "b" gives ",a,b,c," →
    		// ",a,c," → "a,c,", so the new value is "b,a,c,".
    		oldValue = (SEPERATOR+oldValue).replace(SEPERATOR+item+SEPERATOR, SEPERATOR).substring(1);
    		String newValue = item+SEPERATOR+oldValue;
    		String[] newValues = newValue.split(SEPERATOR);
    		// Keeps the newest five. split drops the trailing empty part, so six real entries
    		// means exactly one is cut.
    		if(newValues.length>LIMIT){
    			newValue = TextUtils.join(SEPERATOR, Arrays.copyOf(newValues, LIMIT))+SEPERATOR;
    		}
    		DatabaseOperator.savaLayerConfig(this, "recently_search_condition", newValue);
    	}
    }

    private String[] getSearchConditionPre() {
    	String SEPERATOR = ",";
    	// With no stored value, the null default gives an empty array.
    	String oldValue = DatabaseOperator.readLayerConfig(this, "recently_search_condition", null);
    	return oldValue==null ? new String[0] : oldValue.split(SEPERATOR);
    }

    private void removeMyViewPoi() {
    	// Removes the layer card and every marker whose id is listed in myViewPoiId.
    	if(myViewContentView!=null){
    		fl_mapview.removeView(myViewContentView);
    	}
    	if(!myViewPoiId.isEmpty()){
    		for(int i=0;i<myViewPoiId.size();i++){
    			if(fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(i)))!=null){
    				fl_mapview.removeView(fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(i))));
    			}
    		}
    	}
    }

    /**
     * Downloads and decodes an image; a malformed URL or any I/O error returns null. It blocks, so
     * it is called from a worker thread.
     */
    private Bitmap getImage(String url) {
    	URL imgurl = null;
    	Bitmap bitmap = null;
    	try {
    		imgurl = new URL(url);
    	} catch (MalformedURLException e1) {
    		e1.printStackTrace();
    	}
    	if(imgurl==null){
    		return bitmap;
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
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	return bitmap;
    }

    /**
     * 我的图层列表的适配器
     */
    public class MyViewSetAdapter extends BaseAdapter {
    	/**
    	 * Rows follow configList order, so position p is layer p.
    	 */
    	Boolean[] check;
    	Context context;
    	String[] Textitem;
    	LayoutInflater inflater;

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
    	public Object getItem(int position) {
    		return null;
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View view;
    		// Rows named for the my-side and web search entries render as an empty View with no
    		// checkbox.
    		if(!Textitem[position].equals("我的身边")&&!Textitem[position].equals("Google搜索")){
    			view = inflater.inflate(R.layout.myviewlist, null);
    			TextView traffic_title = (TextView) view.findViewById(R.id.traffic_title);
    			CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkBox);
    			ImageView iv = (ImageView) view.findViewById(R.id.imageView);
    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(canvasWidth/10,canvasWidth/10);
    			lp.rightMargin = 10;
    			lp.alignWithParent = true;
    			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    			iv.setScaleType(ScaleType.FIT_XY);
    			iv.setLayoutParams(lp);
    			traffic_title.setText(Textitem[position]);
    			if(myViewBitmap.get(trafficCommon.configList.get(position).get("id"))!=null){
    				iv.setImageBitmap(myViewBitmap.get(trafficCommon.configList.get(position).get("id")));
    			}
    			int lengh = trafficCommon.configList.size();
    			Boolean[] bs = new Boolean[lengh];
    			// The default matches initMyView and onResume: the layer at position 0 is on and
    			// the others are off.
    			checkbox.setChecked(DatabaseOperator.readLayerConfig(TrafficNDK.this, trafficCommon.visitorCity+trafficCommon.configList.get(position).get("id"), position==0));
    			checkbox.setTag(position);
    			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    				@Override
    				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    					// The tag holds the row position, which is mapped back to the config id.
    					String id = trafficCommon.configList.get(Integer.parseInt(buttonView.getTag().toString())).get("id");
    					DatabaseOperator.savaLayerConfig(TrafficNDK.this, trafficCommon.visitorCity+id, isChecked);
    					// Layer id "0" controls whether status segments are drawn.
    					if(id.equals("0")){
    						showRoadStatus = isChecked;
    					}
    					if(fl_mapview.findViewById(R.id.rl)!=null){
    						fl_mapview.removeView(fl_mapview.findViewById(R.id.rl));
    					}
    					Log.e("check"+buttonView.getTag(), "");
    					// Unchecking removes that layer's markers right away. Checking adds none
    					// until the panel is dismissed and initMyView loads again.
    					if(!myViewPoiId.isEmpty()&&!isChecked){
    						for(int i=0;i<myViewPoiId.size();i++){
    							if(fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(i)))!=null&&myViewType.get(i).equals(id)){
    								fl_mapview.removeView(fl_mapview.findViewById(Integer.parseInt(myViewPoiId.get(i))));
    							}
    						}
    					}
    					if(!isChecked){
    						mapView.postInvalidate();
    					}
    				}
    			});
    		}else{
    			view = new View(TrafficNDK.this);
    		}
    		return view;
    	}
    }

    static class ViewHolder {
    	CheckBox checkbox;
    	ImageView icon;
    	TextView text;
    }
}
