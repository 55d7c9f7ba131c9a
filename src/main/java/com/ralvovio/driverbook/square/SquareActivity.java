/*
 * Shows a paged social feed in a list with two feed tabs and a third tab of category links, picked
 * from a drop-down title menu. Feed pages are fetched on a background thread through
 * BaseTaskOfCommunity; the thread stores the JSON in refreshJsondata and posts 6002 (replace) or
 * 6003 (append) to a main-thread Handler. The Handler parses the JSON, updates the current tab's
 * adapter, caches the raw JSON in the "cache" SharedPreferences under "_community_" plus the page
 * name, and starts a picture thread. That thread saves avatars to per-tab files and posts 5002 so
 * getView redraws with them. The CommonString application object carries the tab index, page name,
 * per-tab page numbers and item lists between activity instances, and every navigation action
 * finishes the activity with a result code for the caller.
 */
package com.ralvovio.driverbook.square;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.net.BaseTaskOfCommunity;
import com.ralvovio.driverbook.ui.NavButton;
import com.ralvovio.driverbook.util.JsonUtil;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.util.Tool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 地广场activity
 */
public class SquareActivity extends Activity {
	private LayoutInflater mInflater;
	private BaseTaskOfCommunity bt;
	/**
	 * One adapter per feed tab, indexed by commonString.listItemIndex; itemSize gives the array
	 * length, so only indexes 0 and 1 exist.
	 */
	private MySquareSetAdapter[] adapter;
	private int itemSize = 2;
	private CommonString commonString;
	private DisplayMetrics dm;
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Shared decode options; initData sets inSampleSize 2, which halves each side of a decoded
	 * avatar, e.g. a 100x100 file becomes 50x50.
	 */
	private BitmapFactory.Options option;
	private ImageView nocontent;
	private Handler handler;
	private View progressBarMore;
	private ProgressBar progressBar;
	private ImageView refresh;
	private Thread downLoadListThread, downloadPicThread;
	private Tool tool;
	/**
	 * Page number of the current tab's last requested page; the download thread raises or resets
	 * it, and the handler copies it into commonString.currpage when the reply is handled.
	 */
	protected int currentPage;
	protected final int pageSize = 20;
	private LinearLayout more;
	/**
	 * Raw JSON of the last fetched page, written by the download thread and read by the handler on
	 * 6002/6003; null means the fetch returned nothing.
	 */
	private String refreshJsondata;
	private ViewGroup layTabTitle;
	private ImageView imgArrow;
	private ListView cornerListView;
	/**
	 * Labels of the drop-down tabs: positions 0 and 1 are the two feed pages, position 2 shows the
	 * category list.
	 */
	private String[] itemStr = { "我收听的", "大家在说", "一起围观" };
	private PopupWindow popupWindow;
	private TextView txtTabTitle;
	private ListView lv;
	private HashMap<String, String> urlMap;
    /**
     * Visible row range reported by onScroll, with the end clamped to totalItemCount.
     */
    private int startId;
    private int endId;
	private String picUrl;
	/**
	 * Position of the last row passed to getView.
	 */
	private int poistionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.square);
		commonString = (CommonString) this.getApplication();
		layTabTitle = (ViewGroup) findViewById(R.id.layTabTitle);
		imgArrow = (ImageView) findViewById(R.id.imgArrow);
		cornerListView = (ListView)findViewById(R.id.setting_list);
		nocontent = (ImageView) findViewById(R.id.nocontent);
		// cornerListView must already be found above, because this fills it with the category
		// rows.
		initOnlookersList();//角标
		// Order matters: initHandler runs before initData because initData starts the picture
		// thread, which posts to handler; listViewInit needs the adapters from initData, and
		// ButtonInit needs lv from listViewInit.
		initHandler();
		initData();
		listViewInit();
		ButtonInit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stores both tabs' lists in the application object so a later instance's initData can
		// reuse them before falling back to the cache; the references are shared, not copied.
		commonString.peopleSaidTextitem = adapter[0].Textitem;
		commonString.myListenTextitem = adapter[1].Textitem;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a Back key-down is intercepted and turned into a confirm dialog; every other key
		// event takes the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(this).setIcon(R.drawable.dialog_question)
					.setTitle("退出应用程序")
					.setMessage(
							"是否退出"
									+ getResources().getString(
											R.string.app_name) + "软件?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									// Confirming hands result code 88 to the caller before
									// finishing.
									setResult(88, intent);
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			// 防止父类方法中调用onBackPressed()方法
			return false;
		} else
			return super.dispatchKeyEvent(event);
	}

	private void initData() {
		urlMap = new HashMap<String, String>();
		option = new BitmapFactory.Options();
		option.inSampleSize = 2;
		tool = new Tool();
		// Resumes this tab's saved page counter, so the next "more" tap continues after it.
		currentPage = commonString.currpage[commonString.listItemIndex];
		initComeFromKey();
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		canvasWidth = dm.widthPixels;
		canvasHeight = dm.heightPixels;
		// Reads the cache of the page named in commonString.page, which belongs to the current
		// tab.
		String cacheData = getCache();
		TLog.i("square cacheData:" + cacheData);
		// listview中的数据列表适配器
		adapter = new MySquareSetAdapter[itemSize];
		for (int i = 0; i < itemSize; i++) {
			adapter[i] = new MySquareSetAdapter(this);
		}
		// 清除指定tab页的数据adapter
		adapter[commonString.listItemIndex].Textitem = new ArrayList<HashMap<String, Object>>();
		// If the current tab's saved list has items, both saved lists are reused. Otherwise the
		// cached JSON fills the current tab only. E.g. with index 1, an empty myListenTextitem and
		// a non-empty cache, adapter[1] gets the parsed cache and adapter[0] stays empty.
		ArrayList<HashMap<String, Object>> Textitem = (commonString.listItemIndex == 0 ? commonString.peopleSaidTextitem
				: commonString.myListenTextitem);
		// tab0和tab1不为空，直接添加到对应的adpter中
		if (!Textitem.isEmpty()) {
			adapter[0].Textitem = commonString.peopleSaidTextitem;
			adapter[1].Textitem = commonString.myListenTextitem;
		} else if (!cacheData.equals("")) { // tab(当前页)为空，并且缓存不为空，解析缓存数据
			adapter[commonString.listItemIndex].Textitem = JsonUtil
					.parseSquareJson(cacheData);
		}
		// Starts avatar downloads for the rows the current tab now holds.
		downloadPicThread();
	}

	/**
	 * 把来源代码显示为中文（comeFromKey中）
	 */
	private void initComeFromKey() {
		// Maps the feed's "from" codes to display labels; getView shows the fallback "other" text
		// for any code missing here. Repeated puts on each onCreate overwrite the same keys.
		commonString.comeFromKey.put("qun", "圈子");
		commonString.comeFromKey.put("vote", "投票");
		commonString.comeFromKey.put("qqwb", "腾讯");
		commonString.comeFromKey.put("event", "活动");
		commonString.comeFromKey.put("sina", "新浪");
		commonString.comeFromKey.put("iPhone", "iPhone");
		commonString.comeFromKey.put("Android", "Android");
		commonString.comeFromKey.put("web", "网站");
		commonString.comeFromKey.put("wap", "网站");
	}

	/**
	 * 下载图片
	 */
	private void downloadPicThread() {
		// A new thread on each call, so several avatar passes can overlap; each pass serves the
		// tab that is current when it runs.
		downloadPicThread = new Thread() {
			public void run() {
				downLoadFace();
			}
		};
		if (!downloadPicThread.isAlive()) {
			downloadPicThread.start();
		}
	}

	// 获取缓存数据
	private String getCache() {
		SharedPreferences sp = this.getSharedPreferences("cache",
				Context.MODE_PRIVATE);
		// E.g. "_community_friendsTimeline"; the "" default means nothing is cached, which callers
		// test with equals("").
		String cacheData = sp.getString("_community_" + commonString.page, "");
		return cacheData;
	}
	
	

	/**
	 * 播放新数据提醒声音
	 * 
	 * @param path
	 *            声音路径
	 */
	private void playSounds(String path) {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		AssetFileDescriptor afd = null;
		try {
			afd = getAssets().openFd(path);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		MediaPlayer mp = new MediaPlayer();
		if (mp.isPlaying()) {
			mp.reset();
		}
		try {
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			// The descriptor is closed only after setDataSource has received it.
			afd.close(); // the player keeps its own copy of the descriptor
			mp.prepare();
			float streamVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mp.setVolume(streamVolume, streamVolume);
			mp.start();
			// Once playback ends or errors, the player releases itself, so no field has to keep
			// it.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.release();
					return false;
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mp.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mp.release();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
		}
	}

	private void initHandler() {
		// Created in onCreate, so it runs on the main thread and may touch views and adapters; the
		// worker threads only post message codes to it.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				TLog.d(msg.what + "");
				switch (msg.what) {
				case 3002:
					Toast.makeText(
							SquareActivity.this,
							getResources().getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
					break;
				// 5002 and 5003 only redraw the current tab, e.g. after an avatar bitmap has been
				// put into picMap.
				case 5002:
					adapter[commonString.listItemIndex]
							.notifyDataSetChanged();
					break;
				case 5003:
					adapter[commonString.listItemIndex]
							.notifyDataSetChanged();
					break;
				case 6002:
					downLoadListThread = null; // its reply is in: the next load may start
					// Refresh reply: a null fetch keeps the old list. Otherwise the list is
					// replaced by the parsed page, the raw JSON becomes this page's cache, and the
					// tip sound plays when the page has rows.
					if (refreshJsondata != null) {
						if (adapter[commonString.listItemIndex] != null) {
							adapter[commonString.listItemIndex].Textitem
									.clear();
						}
						ArrayList<HashMap<String, Object>> list = JsonUtil
								.parseSquareJson(refreshJsondata);
						adapter[commonString.listItemIndex].Textitem = list;
						TLog.d("refreshdata:"
								+ adapter[commonString.listItemIndex].Textitem
										.toString());
						adapter[commonString.listItemIndex]
								.notifyDataSetChanged();
						SharedPreferences.Editor sharedata = getSharedPreferences(
								"cache", Context.MODE_PRIVATE).edit();
						sharedata.putString("_community_" + commonString.page,
								refreshJsondata);
						sharedata.commit();
						if(list!=null && list.size()>0){
							playSounds("sounds/tip.wav");
						}
					}
					// 下载数据完毕
					downloadPicThread();
					// A refresh leaves the tab on page 1, matching the currentPage = 1 set by the
					// download thread.
					commonString.currpage[commonString.listItemIndex] = 1;
					refresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					
					// Toggles between the list and the empty image to match the new data.
					noContent();
					TLog.d(currentPage + "==当前也1==");
					break;
				case 6003:
					downLoadListThread = null;
					// Append reply: rows whose tid is already listed are dropped by filterRecoder
					// and the rest are added at the end. E.g. a page with tids a, b, c over a list
					// holding b appends a and c. An empty page yields null and adds nothing.
					if (refreshJsondata != null) {
						ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
						data = JsonUtil.parseSquareJson(refreshJsondata);

						if (data.size() > 0) {
							data = filterRecoder(data,
									adapter[commonString.listItemIndex].Textitem);
						} 
						if (data != null){
							if(data.size()>0){
								playSounds("sounds/tip.wav");
							}
							for (int i = 0; i < data.size(); i++) {
								adapter[commonString.listItemIndex].Textitem
										.add(data.get(i));
	                         }
					      }
				     	}
					// 下载数据完毕
					downloadPicThread();
					progressBarMore.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					// 刷新并且显示listview
					adapter[commonString.listItemIndex]
							.notifyDataSetChanged();
					// Saves the page the download thread reached, or stepped back to after a
					// failed fetch, for this tab.
					commonString.currpage[commonString.listItemIndex] = currentPage;
					noContent();
					break;
				case 6004:
					// Reuses the existing task if there is one and stores the reply in
					// refreshJsondata; this branch does not update the list.
					if (bt == null)
						bt = new BaseTaskOfCommunity(SquareActivity.this,
								handler);
					refreshJsondata = bt.ParseM("/social/"
							+ commonString.page + ".do?currentPage="
							+ currentPage + "&pageSize=" + pageSize);
					break;
				case 2012:
					// A 2012 message with a null or false obj ends the loading state: refresh icon
					// shown, both spinners hidden, and an error toast.
					if(msg.obj == null || !(Boolean)msg.obj){
						if (refresh.getVisibility() == View.GONE) {
							refresh.setVisibility(View.VISIBLE);
						}
						if (progressBar.getVisibility() == View.VISIBLE) {
							progressBar.setVisibility(View.GONE);
						}
						if (progressBarMore.getVisibility() == View.VISIBLE) {
							progressBarMore.setVisibility(View.GONE);
						}
						Toast.makeText(SquareActivity.this, "哎呀，网络出现问题", Toast.LENGTH_SHORT).show();
					}
				break;
				}
			}

		};
	}

	/**
	 * 去除重复元素
	 * @param newRecoder 新下载的记录
	 * @param oldRecoder 已有的记录
	 * */
	private ArrayList<HashMap<String, Object>> filterRecoder(
			ArrayList<HashMap<String, Object>> newRecoder,
			ArrayList<HashMap<String, Object>> oldRecoder) {
		// A null or empty new list returns null; a null or empty old list returns the new list
		// unchanged.
		if(newRecoder != null && newRecoder.size() > 0){
			if(oldRecoder != null && oldRecoder.size() > 0){
				Map<String, Object> map;
				for (int i = 0; i < newRecoder.size(); i++) {
					map = newRecoder.get(i);
					String tid = null;
					// Rows without a tid are never treated as duplicates and are always kept.
					if(map.get("tid") != null){
						tid = (String) map.get("tid");
					}
					if(tid != null){
						for (int j = 0; j < oldRecoder.size(); j++) {
							Map<String,Object> tmap = oldRecoder.get(j);
							String tempTid = null;
							if(tmap.get("tid") != null){
								tempTid = (String) tmap.get("tid");
							}
							if(tempTid != null && tempTid.equals(tid)){
								// Removes in place, and the step back makes the row that shifted
								// into slot i get checked next; e.g. removing slot 2 of five moves
								// the old slot 3 into slot 2.
								newRecoder.remove(i);
								i--;
								break;
							}
						}
					}
				}
			}
		}else{
			newRecoder = null;
		}
		return newRecoder;
	}
	/**
	 * 初始化按钮及标题切换菜单
	 */
	private void ButtonInit() {
		refresh = (ImageView) findViewById(R.id.refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Refresh tap: scroll to the top, show the spinner, delete this tab's avatar folder and
		// blank its cache, then fetch page 1 in replace mode.
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lv.setSelection(0);
				refresh.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// The same per-tab folder that downLoadPic writes into and getView reads from
				// (base path plus tab index plus "/").
				tool.delFileDir(commonString.path
						+ commonString.imageCachePath
						+ commonString.listItemIndex);
				SharedPreferences.Editor sharedata = getSharedPreferences("cache",
						Context.MODE_PRIVATE).edit();
				sharedata.putString("_community_" + commonString.page, "");
				sharedata.commit();
				downLoadListData(false);
				
			}
		});
		// One listener serves all the bottom and top buttons and branches on the view id.
		BtnClcikListener listener = new BtnClcikListener();
		// 主页底部按钮
		NavButton traffic_home = (NavButton) findViewById(R.id.home);
		NavButton traffic_bottom11 = (NavButton) findViewById(R.id.traffic_bottom11);
		NavButton button = (NavButton) findViewById(R.id.traffic_bottommap);
		NavButton traffic_back = (NavButton) findViewById(R.id.traffic_back);
		NavButton traffic_more = (NavButton) findViewById(R.id.traffic_more);
		Button speech = (Button) findViewById(R.id.speech);
		Button search = (Button) findViewById(R.id.search);
		traffic_home.setOnClickListener(listener);
		traffic_bottom11.setOnClickListener(listener);
		traffic_back.setOnClickListener(listener);
		traffic_more.setOnClickListener(listener);
		search.setOnClickListener(listener);
		speech.setOnClickListener(listener);
		
		// Each row maps "text" to one itemStr label for the SimpleAdapter below.
		ArrayList<Map<String, CharSequence>> statusList = new ArrayList<Map<String, CharSequence>>();
		for (int i = 0; i < itemStr.length; i++) {
			Map<String, CharSequence> item = new HashMap<String, CharSequence>();
			item.put("text", itemStr[i]);
			statusList.add(item);
		}
		ListView list = new ListView(this);
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, statusList,
				R.layout.square_switch_item, new String[] { "text" },
				new int[] { R.id.text });
		list.setAdapter(simpleAdapter);
		// A cache color hint of 0 is transparent, so rows keep the popup's background while
		// scrolling.
		list.setCacheColorHint(0);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow itemStr.
				switch (position) {
				case 0:
					if (bt != null)
						bt.pause();
					// The paused load no longer holds back this tab's loads or steps back its page.
					downLoadListThread = null;
					progressBarMore.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					// Tab 0 restarts at page 1 on every switch, while tab 1 below keeps its saved
					// page.
					commonString.listItemIndex = 0;
					commonString.page = "friendsTimeline";
					commonString.currpage[commonString.listItemIndex] = 1;
					currentPage = commonString.currpage[commonString.listItemIndex];
					// getCache reads the page name set just above, so an empty tab is filled from
					// its own cache before it is shown.
					if (adapter[commonString.listItemIndex].Textitem
							.isEmpty() && !getCache().equals("")) {
						adapter[commonString.listItemIndex].Textitem = JsonUtil
								.parseSquareJson(getCache());
						adapter[commonString.listItemIndex]
								.notifyDataSetChanged();
					}
					downloadPicThread();
					lv.setAdapter(adapter[commonString.listItemIndex]);
					txtTabTitle.setText(itemStr[0]);
					popupWindow.dismiss();
					lv.setVisibility(View.VISIBLE);
					lv.setSelection(0);
					cornerListView.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					
					noContent();
					break;
				case 1:

					if (bt != null)
						bt.pause();
					// The paused load no longer holds back this tab's loads or steps back its page.
					downLoadListThread = null;
					progressBarMore.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					commonString.listItemIndex = 1;
					commonString.page = "getSequareInfo";
					currentPage = commonString.currpage[commonString.listItemIndex];
					if (adapter[commonString.listItemIndex].Textitem
							.isEmpty() && !getCache().equals("")) {
						adapter[commonString.listItemIndex].Textitem = JsonUtil
								.parseSquareJson(getCache());
						adapter[commonString.listItemIndex]
								.notifyDataSetChanged();
					}

					downloadPicThread();
					txtTabTitle.setText(itemStr[1]);
					popupWindow.dismiss();
					lv.setAdapter(adapter[commonString.listItemIndex]);
					lv.setVisibility(View.VISIBLE);
					lv.setSelection(0);
					cornerListView.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					
					noContent();
					break;
				// The category tab swaps the feed list for cornerListView; listItemIndex and the
				// adapters stay as they were, so onStop still saves the feed tabs' lists.
				case 2:
					progressBarMore.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					commonString.page = "getSequareOnlookers";
					txtTabTitle.setText(itemStr[2]);
					popupWindow.dismiss();
					cornerListView.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					refresh.setVisibility(View.GONE);
					nocontent.setVisibility(View.GONE);
				default:
					break;
				}
			}
		});

		popupWindow = new PopupWindow(list, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// With a background drawable set, a touch outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0,
				0)));
		popupWindow.update();
		txtTabTitle = (TextView) findViewById(R.id.textView1);
		// Restores the title and visible list for the page saved in the application object; a page
		// name other than these three keeps the layout's defaults.
		if (commonString.page.equals("friendsTimeline")) {
			txtTabTitle.setText(itemStr[0]);
			lv.setVisibility(View.VISIBLE);
			cornerListView.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			
			noContent();
		} else if (commonString.page.equals("getSequareInfo")) {
			txtTabTitle.setText(itemStr[1]);
			lv.setVisibility(View.VISIBLE);
			cornerListView.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			
			noContent();
		} else if (commonString.page.equals("getSequareOnlookers")) {
			txtTabTitle.setText(itemStr[2]);
			lv.setVisibility(View.GONE);
			cornerListView.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.GONE);
			nocontent.setVisibility(View.GONE);
		}
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				imgArrow.setImageResource(R.drawable.square_arrow_down);
			}
		});
		layTabTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is half the screen wide and a third tall, and the x offset centers it
				// under the title. E.g. a 480 px screen and a 200 px title give -(240 - 200) / 2 =
				// -20 px.
				popupWindow.setWidth(canvasWidth * 1 / 2);
				popupWindow.setHeight(canvasHeight / 3);
				popupWindow.showAsDropDown(txtTabTitle,
						-(canvasWidth * 1 / 2 - layTabTitle.getWidth()) / 2, 0);
				imgArrow.setImageResource(R.drawable.square_arrow_up);
			}
		});
	}

	/**
	 * 按钮单击事件监听
	 */
	class BtnClcikListener implements OnClickListener {
		/**
		 * Each handled button finishes the activity with its own result code; any other id does
		 * nothing.
		 */
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.home:// 首页
				TLog.d("首页");
				setResult(11, intent);
				finish();
				break;
			case R.id.traffic_bottom11: // 地图
				TLog.d("地图");
				setResult(94, intent);
				finish();
				break;
			case R.id.traffic_back:
				TLog.d("我自己");
				setResult(14, intent);
				finish();
				break;
			case R.id.traffic_more:
				TLog.d("more");
				setResult(15, intent);
				finish();
				break;
			case R.id.speech: {
				TLog.d("more89");
				setResult(89, intent);
				finish();
				break;
			}
			case R.id.search: {
				TLog.d("more90");
				setResult(90, intent);
				finish();
				break;
			}
			}
		}
	}

	/**
	 * Holds the row views found once when a row is inflated and reused through the row's tag.
	 */
	static class ViewHolder {
		TextView text;
		TextView nickname;
		TextView dateline;
		TextView comeFrom;
		public ImageView validate;
		public ImageView defaultFace;
		TextView reply;
		TextView forwards;
		public ImageView subpic1;
		public ImageView subpic2;
		public ImageView subpic3;
		public ImageView pic1;
		public ImageView pic2;
		public ImageView pic3;
	}

	/**
	 * listview数据适配器
	 */
	public class MySquareSetAdapter extends BaseAdapter {
		/**
		 * Rows of the tab. Each is a map whose keys getView and downLoadPic read: content (a
		 * Spanned), nickname, dateline, from, subContent, uid, face, validate and tid. The handler
		 * and initData swap in whole new lists.
		 */
		public ArrayList<HashMap<String, Object>> Textitem = new ArrayList<HashMap<String, Object>>();
		// Filled by the picture threads while getView reads and clears it, so it is synchronized.
		public Map<String, Bitmap> picMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		Context context;
		Boolean[] check;
		LayoutInflater inflater;

		public MySquareSetAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list counts as empty, so the list shows no rows.
			return Textitem == null ? 0 : Textitem.size();
		}

		/**
		 * Item clicks read Textitem directly, so no item object is needed here.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Caps the bitmap cache: past 15 entries it is emptied, and later rows decode their
			// files again.
			if (picMap.size() > 15) {
				picMap.clear();
			}
			poistionId = position;
			final ViewHolder holder;
			// Avatar files sit in a per-tab folder, e.g. tab 1 reads base path + "1/" + uid.
			String listItemId = commonString.listItemIndex + "/";
			if (convertView == null) {

				TLog.d("position" + position);
				convertView = mInflater.inflate(R.layout.square_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.square_text);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.traffic_title);
				holder.dateline = (TextView) convertView
						.findViewById(R.id.traffic_time);
				holder.comeFrom = (TextView) convertView
						.findViewById(R.id.come_from);
				holder.validate = (ImageView) convertView
						.findViewById(R.id.authenticated);
				holder.defaultFace = (ImageView) convertView
						.findViewById(R.id.defaultface);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The forwarded block and the face view are looked up on every call, because the
			// holder does not keep them.
			RelativeLayout rl = (RelativeLayout) convertView
					.findViewById(R.id.transmision_content);
			final ImageView image = (ImageView) convertView.findViewById(R.id.face);
			if (Textitem.get(position).get("content") != null) {
				holder.text.setText((Spanned) Textitem.get(position).get("content"));
			}

			if (Textitem.get(position).get("nickname") != null) {
				holder.nickname
						.setText(Textitem.get(position).get("nickname").toString());
				holder.nickname.getPaint().setFakeBoldText(true);
			}
			if (Textitem.get(position).get("dateline") != null) {
				holder.dateline.setText(Textitem.get(position).get("dateline")
						.toString());
			}
			if (Textitem.get(position).get("from") != null) {
				// Codes missing from comeFromKey show the fallback label instead of null.
				if(commonString.comeFromKey.get(Textitem.get(position).get("from").toString()) != null){
					holder.comeFrom.setText("来自"+commonString.comeFromKey.get(Textitem.get(position).get("from").toString()));
				}else{
					holder.comeFrom.setText("来自其他");
				}
			}

			// A forwarded post shows its original author and text in the inner block; rows without
			// one hide it.
			if (Textitem.get(position).get("subContent") != null) {
				rl.setVisibility(View.VISIBLE);
				HashMap<String, Object> subcontent = (HashMap<String, Object>) Textitem
						.get(position).get("subContent");
				if (subcontent != null) {
					TextView nickname = (TextView) convertView
							.findViewById(R.id.transmision_nickname);
					if (subcontent.containsKey("nickname")) {
						if (subcontent.get("nickname") != null)
							nickname.setText(subcontent.get("nickname").toString());
					}

					TextView content = (TextView) convertView
							.findViewById(R.id.transmision_text);
					if (subcontent.containsKey("content")) {
						if (subcontent.get("content") != null)
							content.setText((Spanned) subcontent.get("content"));
					}
				}
			} else {
				rl.setVisibility(View.GONE);
			}
			String uid = null;
			if (Textitem.get(position).get("uid") != null)
				uid = Textitem.get(position).get("uid").toString();
			// The avatar shows only when the row has a uid and a face key, the file exists,
			// isLoadSDCardFile passes and the bitmap decodes; every other case shows defaultFace.
			if (uid != null && Textitem.get(position).containsKey("face")) {
				if (tool.isExsitFile(commonString.path
						+ commonString.imageCachePath + listItemId, uid)) {
					// 图片存在加载
					if (tool.isLoadSDCardFile(commonString.path
							+ commonString.imageCachePath + listItemId + uid)) {
						String face = commonString.path
								+ commonString.imageCachePath + listItemId + uid;
						Bitmap bmap;
						// Memory first; otherwise the file is decoded with the halving options and
						// the result is kept in picMap.
						if (picMap.containsKey(face)) {
							bmap = picMap.get(face);
						} else {
							bmap = BitmapFactory.decodeFile(face, option);
						}
						if (bmap != null) {
							picMap.put(face, bmap);
							image.setImageBitmap(bmap);
							image.setVisibility(View.VISIBLE);
							holder.defaultFace.setVisibility(View.GONE);
						} else {
							image.setVisibility(View.GONE);
							holder.defaultFace.setVisibility(View.VISIBLE);
						}

					} else {
						image.setVisibility(View.GONE);
						holder.defaultFace.setVisibility(View.VISIBLE);
					}
				} else {
					image.setVisibility(View.GONE);
					holder.defaultFace.setVisibility(View.VISIBLE);
				}
			} else {
				image.setVisibility(View.GONE);
				holder.defaultFace.setVisibility(View.VISIBLE);
			}
			// A validate value of "0" hides the badge and any other value shows it; a row without
			// the key keeps whatever state the recycled view had.
			if (Textitem.get(position).get("validate") != null) {
				if (Textitem.get(position).get("validate").toString()
						.equals("0")) {
					holder.validate.setVisibility(View.GONE);
				} else {
					holder.validate.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	private void listViewInit() {
		mInflater = LayoutInflater.from(this);
		lv = (ListView) findViewById(R.id.listview);
		// Footer row that loads the next page when tapped.
		more = (LinearLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.more, null);
		lv.addFooterView(more);
		lv.setSelector(R.drawable.squre_list_view);
		progressBarMore = more.findViewById(R.id.progressBar);
		// The adapter is attached before noContent and setSelection, which rely on it.
		lv.setAdapter(adapter[commonString.listItemIndex]);
		noContent();
		// Returns to the row opened last time, saved by the item click handler.
		lv.setSelection(commonString.prevPosition);
		TLog.d("select position:" + commonString.prevPosition);
		TLog.d("selectnum:"
				+ adapter[commonString.listItemIndex].Textitem
						.size());

		more.getHeight();
		more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				progressBarMore.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				// Append mode: the download thread asks for currentPage + 1 and the reply is
				// handled as 6003.
				downLoadListData(true);

			}
		});
		lv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				String idSuffix;
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE: {
					for (int i = startId; i <= endId; i++) {
						idSuffix = i + "_";
						Iterator<Map.Entry<String, String>> iter = urlMap.entrySet().iterator();
						Map.Entry<String, String> mapEntry;
						while (iter.hasNext()) {
							mapEntry = iter.next();
							if (mapEntry.getValue().indexOf(idSuffix) < -1) {
								urlMap.remove(mapEntry.getKey());
							}
						}
					}
					break;
				}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// endId is one past the last visible row, clamped so it never exceeds
				// totalItemCount.
				startId = firstVisibleItem;
				endId = firstVisibleItem + visibleItemCount;
				if (endId > totalItemCount) {
					endId = totalItemCount;
				}
			}
		});
		// An item tap returns result 91 with the row's tid ("" when missing) and saves the
		// position for the next instance's listViewInit.
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tid = "";
				if(adapter[commonString.listItemIndex].Textitem.get(position).get("tid")!=null)
					tid = adapter[commonString.listItemIndex].Textitem
					.get(position).get("tid").toString();
				commonString.prevPosition = position;
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				setResult(91, intent);
				finish();
			}
		});

	}

	/**
	 * Called after each list change, so the toggle always matches the current tab's data.
	 */
	private void noContent() {
		// 数据为空显示提示信息
		if (adapter[commonString.listItemIndex].Textitem == null
				|| adapter[commonString.listItemIndex].Textitem.isEmpty()) {
			lv.setVisibility(View.GONE);
			nocontent.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.VISIBLE);
			nocontent.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取图片二进制数据
	 * @param httpUrl 图片地址
	 * @return 图片数据，读取失败时为null
	 */
	private byte[] getImage(String httpUrl) {
		// Reads the whole response through a 1 KB buffer into memory; a bad URL or any read
		// failure returns null, and downLoadPic then saves nothing.
		int BUFFER_SIZE = 1024;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		BufferedInputStream bis = null;
		byte[] buffer = new byte[BUFFER_SIZE];
		URL imgurl = null;
		try {
			imgurl = new URL(httpUrl);
		} catch (MalformedURLException e1) {
			TLog.d("读取图片错了");
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) imgurl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			bos = new ByteArrayOutputStream();
			int read_num;
			while ((read_num = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, read_num);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			TLog.d("读取图片错了");
			return null;
		} finally {
			// Closes the streams whether the read succeeded or failed.
			try {
				if (bos != null)
					bos.close();
				if (bis != null)
					bis.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				TLog.d("读取图片错了");
				return null;
			}
		}
	}

	/**
	 * 下载用户头像
	 */
	private void downLoadFace() {
		// Runs on the picture thread: downloads avatars for the current tab's adapter, then posts
		// a final 5002 so the list redraws.
		if (adapter[commonString.listItemIndex] != null) {
			// 按页面来下载图片
			if (commonString.listItemIndex == 0) {
				downLoadPic(adapter[0]);
			} else if (commonString.listItemIndex == 1) {
				downLoadPic(adapter[1]);
			}
			Message msg = handler.obtainMessage(5002);
			handler.sendMessage(msg);
			return;
		}

	}

	/**
	 * 从网上下载头像
	 * @param tempAdapter Square列表适配器
	 */
	private void downLoadPic(MySquareSetAdapter tempAdapter) {
		// The folder suffix is fixed when the pass starts, so a tab switch during the pass still
		// saves into the starting tab's folder.
		String listItemid = commonString.listItemIndex + "/";
		ArrayList<HashMap<String, Object>> list = tempAdapter.Textitem;
		HashMap<String, Object> map;
		if (list != null && !list.isEmpty()) {
			try {
				// The list may be cleared by a 6002 refresh on the main thread during the pass; an
				// exception from list.get reaches the outer catch and ends the pass.
				for (int i = 0; i < list.size(); i++) {
					map = list.get(i);
					try {
							if (map.get("face") != null) {
								String userId = null;
								if(map.get("uid") != null){
									userId = map.get("uid").toString();
								}
								// Only uids without a saved file are fetched, so each avatar
								// downloads once per folder until a refresh deletes the folder.
								if (userId != null && 
										!tool.isExsitFile(commonString.path
												+ commonString.imageCachePath
												+ listItemid, userId)) {
									byte[] imageByte = getImage(map.get("face")
											.toString());
									if (imageByte != null) {
										// Saves the bytes under the uid and caches the decoded
										// bitmap under the same path getView looks up.
										tool.insertSDCard(imageByte, commonString.path
												+ commonString.imageCachePath
												+ listItemid, userId );
										Bitmap bmap = BitmapFactory.decodeByteArray(
												imageByte, 0, imageByte.length,
												option);
										tempAdapter.picMap.put(commonString.path
												+ commonString.imageCachePath
												+ listItemid + userId, bmap);
									}
									// A redraw is posted after each uid that needed a download,
									// even when the download failed.
									Message msg = handler.obtainMessage(5002);
									handler.sendMessage(msg);
								}
							}
						} catch (IndexOutOfBoundsException e) {
						TLog.e(e.getMessage());
					}

				}
			} catch (Exception e) {
				TLog.i("outIndexarrayList..." + e.getMessage());
			}
		}
	}

	/**
	 * 刷新广场下载数据
	 * 
	 * @param addData
	 *            添加数据方式(添加\刷新)
	 */
	private void downLoadListData(final boolean addData) {
		// Until a load's reply is handled, another tap starts no second one (they would race on
		// currentPage and refreshJsondata). A tab switch leaves its paused load behind.
		if (downLoadListThread != null && downLoadListThread.isAlive())
			return;
		// The page number changes on the worker before the request: append asks for the next page,
		// refresh for page 1.
		downLoadListThread = new Thread() {
			public void run() {
				if (addData) {
					currentPage += 1;
				} else {
					currentPage = 1;
				}
				// A new task on each run; a tab switch calls pause() on this latest one.
				bt = new BaseTaskOfCommunity(SquareActivity.this, handler);
				refreshJsondata = bt.ParseM("/social/" + commonString.page
						+ ".do?currentPage=" + currentPage + "&pageSize=" + pageSize);
				// A page that failed to load is asked for again on the next "more"; a load paused
				// by a tab switch leaves the new tab's page alone.
				if (addData && refreshJsondata == null && downLoadListThread == this)
					currentPage--;
				TLog.d("jsondata~~~~~~~~~" + refreshJsondata);
				// 6003 tells the handler to append the reply, 6002 to replace the list with it.
				int i = addData ? 6003 : 6002;
				Message msg = handler.obtainMessage(i);
				handler.sendMessage(msg);
			}
		};
		if (!downLoadListThread.isAlive()) {
			TLog.d("new download");
			downLoadListThread.start();
		}
	}
	
	/**
	 * 初始化角标listView
	 */
	private void initOnlookersList() {
		// 数据
		String[] list = new String[]{"热门话题" , "热门转发" , "热门评论" , "随便看看" , "交通信息" , "本地资讯" , "全球资讯"};
		
		// 每一个Map代表一行
		List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
		// Each map is one row, with its label under "text" for the SimpleAdapter.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < list.length; i++) {
			map = new HashMap<String,String>();
			map.put("text", list[i]);
			listData.add(map);
		}

		ListAdapter adapter = new SimpleAdapter(getApplicationContext(), 
				listData, R.layout.main_tab_setting_list_item,
				new String[] { "text" },
				new int[] { R.id.setting_list_item_text });
		cornerListView.setAdapter(adapter);
		cornerListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 0:热门话题,1:热门转发,2:热门评论,随便看看:3,交通信息:4,本地资讯:5,全球资讯:6
				Intent intent = new Intent();
				// Result 92 carries the position plus one, so the first row sends 1 and the last
				// sends 7.
				intent.putExtra("onlookersType", position + 1);
				setResult(92, intent);
				finish();
			}
		});
	}
}
