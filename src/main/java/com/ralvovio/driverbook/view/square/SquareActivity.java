/*
 * Shows a social feed screen with two timeline tabs and a third tab that lists browse categories,
 * switched from a popup under the title bar. A load runs on a worker thread:
 * BaseTaskOfCommunity.ParseM fetches one page into refreshJsondata, then the thread posts 6002
 * (refresh) or 6003 (more) to the main-thread handler. The handler parses the reply with JsonUtil,
 * replaces or extends the tab's adapter list, and writes the raw JSON to the "cache"
 * SharedPreferences under "_community_"+page. It then starts an avatar thread that saves faces to
 * the SD card and picMap and posts 5002 to redraw. Tab index, page name, page numbers, saved lists
 * and scroll position live in the CommonString application object, so they survive the activity
 * being recreated.
 */
package com.ralvovio.driverbook.view.square;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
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
import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.net.BaseTaskOfCommunity;
import com.ralvovio.driverbook.ui.NavButton;
import com.ralvovio.driverbook.util.JsonUtil;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.util.Tool;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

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
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Keeps one adapter per timeline tab, chosen everywhere by commonString.listItemIndex (0 or 1);
 * the category tab uses cornerListView and has no adapter.
 */
public class SquareActivity extends Activity{
	  private LayoutInflater mInflater;
	  private LinearLayout more;
	  /**
	   * Page number sent as the currentPage query parameter: the load thread sets it to 1 for a
	   * refresh or adds 1 for "more", and handler 6003 copies it back into commonString.currpage.
	   */
	  protected int currentPage;
	  /**
	   * Draws one tab's feed rows, each a HashMap read through the keys "content", "nickname",
	   * "dateline", "from", "subContent", "uid", "face" and "validate"; click handling also reads
	   * "tid".
	   */
	  public class MySquareSetAdapter extends BaseAdapter{
		  Boolean[] check ;
		   Context context ;
		   /**
		    * Swapped for a new list object on refresh and shared by reference with commonString's
		    * saved lists in onStop and initData.
		    */
		   public ArrayList<HashMap<String, Object>> Textitem = new ArrayList<HashMap<String, Object>>();
		   // Filled by the avatar threads while getView reads and clears it, so it is synchronized.
		   public Map<String,Bitmap> picMap = Collections.synchronizedMap(new HashMap<String,Bitmap>());
		   LayoutInflater inflater;
		   public MySquareSetAdapter(Context context){
			   this.context = context; 
			   inflater = LayoutInflater.from(context);
			   
		   }
		   /**
		    * A null list shows no rows; the "more" footer is added to the ListView itself, not
		    * counted here.
		    */
		   public int getCount() {
			   return Textitem == null ? 0 : Textitem.size();
		   }
		   /**
		    * Row data is never fetched through here; the item click listener reads Textitem
		    * directly by position.
		    */
		   public Object getItem(int position) {
			   return null;
		   }
		   public long getItemId(int position) {
		   	   return position;
		   }
		   public View getView(final int position, View convertView, ViewGroup parent) {
			   // Bounds the in-memory avatar cache: past 15 bitmaps the whole map is dropped, and
			   // later rows decode their avatar again from the SD-card file.
			   if(picMap.size() > 15){
					picMap.clear();
				}
				poistionId=position;
				// Each tab keeps avatars in its own cache folder, e.g. tab 1 gives "1/", so a face
				// is stored at path+imageCachePath+"1/"+uid, the same path downLoadPic writes.
				String listItemId = commonString.listItemIndex+"/";
			   ViewHolder holder;
			   // A new row is inflated and its views looked up once, then kept in the tag;
			   // recycled rows reuse that holder.
			   if (convertView == null) {
				   TLog.d("position"+position);
				   convertView = mInflater.inflate(R.layout.square_item,null);

				   holder = new ViewHolder();
				   holder.text = ((TextView)convertView.findViewById(R.id.square_text));
				   holder.nickname = (TextView)convertView.findViewById(R.id.traffic_title);
				   holder.dateline = (TextView)convertView.findViewById(R.id.traffic_time);
				   holder.comeFrom = (TextView)convertView.findViewById(R.id.come_from);
				   holder.validate = (ImageView) convertView.findViewById(R.id.authenticated);
				   holder.defaultFace = (ImageView) convertView.findViewById(R.id.defaultface);  
				   convertView.setTag(holder);
			   } else {
				   holder = (ViewHolder) convertView.getTag();
			   }
			   // These two views are looked up on every call instead of being held in the
			   // ViewHolder.
			   RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.transmision_content);
			   ImageView image = (ImageView) convertView.findViewById(R.id.face);
			   // Each text field is written only when its key holds a value; "content" is expected
			   // to be a Spanned, not a plain String.
			   if(Textitem.get(position).get("content")!=null){
				   holder.text.setText((Spanned)Textitem.get(position).get("content"));
			   }
			   if(Textitem.get(position).get("nickname") != null){
				   holder.nickname.setText(Textitem.get(position).get("nickname").toString());
				   holder.nickname.getPaint().setFakeBoldText(true); //加粗
			   }
			   if(Textitem.get(position).get("dateline")!=null){
				   holder.dateline.setText(Textitem.get(position).get("dateline").toString());
			   }
			   if(Textitem.get(position).get("from")!=null){
				   // The "from" value is mapped through comeFromKey, filled in initComeFromKey; a
				   // source not in that map gets the fixed fallback label.
				   if(commonString.comeFromKey.get(Textitem.get(position).get("from").toString()) != null){
					   holder.comeFrom.setText("来自"+commonString.comeFromKey.get(Textitem.get(position).get("from").toString()));
				   }else{
					   holder.comeFrom.setText("来自其他");
				    }
			   }
			   // A "subContent" map marks a row that quotes another post: its presence shows the
			   // quoted block and its own "content" fills it, otherwise the block is hidden.
			   if(Textitem.get(position).get("subContent") != null){
				   rl.setVisibility(View.VISIBLE);
				   HashMap<String, Object> subcontent = (HashMap<String, Object>) Textitem.get(position).get("subContent");
						   if(subcontent != null){
							   TextView content = (TextView) convertView.findViewById(R.id.transmision_text);
							   if(subcontent.containsKey("content") && subcontent.get("content") != null){
								  content.setText((Spanned)(subcontent.get("content")));
							  }
						   }
			   }else{
				   rl.setVisibility(View.GONE);
			   }
			   String uid = null;
			   if(Textitem.get(position).get("uid")!= null){
				   uid = Textitem.get(position).get("uid").toString();
			   }
			   // An avatar is shown only when the row has a uid and a "face" key and Tool confirms
			   // the cached file; the bitmap is taken from picMap by its full file path or decoded
			   // with option, and any miss shows the default face.
			   if(uid != null && Textitem.get(position).containsKey("face")){
				   if(tool.isExsitFile(commonString.path+commonString.imageCachePath+listItemId,uid) && 
						   tool.isLoadSDCardFile(commonString.path+commonString.imageCachePath+listItemId+uid)){
					   Bitmap bmap;
					   String face = commonString.path+commonString.imageCachePath+listItemId+uid;
					   if(picMap.containsKey(face)){
						   bmap = picMap.get(face);
					   }else{
						   bmap = BitmapFactory.decodeFile(face,option);
					   }
			  			if(bmap!=null){
			  				picMap.put(face, bmap);
							image.setImageBitmap(bmap);
							image.setVisibility(View.VISIBLE);
							holder.defaultFace.setVisibility(View.GONE);
			  			}else{
			  				image.setVisibility(View.GONE);
			  				holder.defaultFace.setVisibility(View.VISIBLE);
			  			}
				   }else{
					   image.setVisibility(View.GONE);
					   holder.defaultFace.setVisibility(View.VISIBLE);
				   }
			   }else{
				   image.setVisibility(View.GONE);
				   holder.defaultFace.setVisibility(View.VISIBLE);
			   }
			   // A "validate" of "0" hides the badge, any other value shows it; a missing value
			   // leaves the view as it was.
			   if(Textitem.get(position).get("validate")!=null){
				   if(Textitem.get(position).get("validate").toString().equals("0")){
					   holder.validate.setVisibility(View.GONE);
				   }else{
					   holder.validate.setVisibility(View.VISIBLE);
				   }
			  }
			   return convertView;
		   }  
	   }

	  /**
	   * The Application object cast to CommonString; it carries the tab, page and cache state
	   * shared with other screens.
	   */
	  private CommonString commonString;
	  private Handler handler;
	private DisplayMetrics dm;
	private int canvasWidth;
	private int canvasHeight;
	private ListView cornerListView;
	private ViewGroup layTabTitle;
	private TextView txtTabTitle;
	private PopupWindow popupWindow;
	private ProgressBar progressBar;
	private ImageView refresh;
	/**
	 * Number of adapters built in initData, one for each timeline tab.
	 */
	private int itemSize=2;
	private ImageView imgArrow;
	private MySquareSetAdapter[] adapter;   //每个栏目各自的适配器
	  private Tool tool;
	private BaseTaskOfCommunity bt;
	private BitmapFactory.Options option;
	/**
	 * Items asked for per request, sent as the pageSize parameter.
	 */
	protected final int pageSize=20;
	  private Thread downLoadListThread;
	  private ListView lv;
	private HashMap<String,String> urlMap;
	private String picUrl;
	private int poistionId;
	private View progressBarMore;
	private ImageView nocontent;
	/**
	 * First visible row, written by onScroll.
	 */
	private int startId;
	/**
	 * One past the last visible row, clamped to the total row count in onScroll.
	 */
	private int endId;
	/**
	 * Written by the load thread and read by the handler on the main thread; null means the
	 * request returned nothing.
	 */
	private String refreshJsondata;
	private Thread downloadPicThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must come before setContentView, or the window feature request fails.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registration lets the exit dialog finish every open screen; onDestroy removes it again.
		CommonStatic.allActivityList.add(this);//添加到删除队列里面去
		setContentView(R.layout.square);
		// The cast holds only if the app's Application class is CommonString.
		commonString = (CommonString) SquareActivity.this.getApplication();
		layTabTitle = (ViewGroup)findViewById(R.id.layTabTitle);
		imgArrow = (ImageView) findViewById(R.id.imgArrow);
		cornerListView = (ListView)findViewById(R.id.setting_list);
		nocontent = (ImageView) findViewById(R.id.nocontent);
		// The order matters: initHandler must exist before initData starts the avatar thread that
		// posts to it, initData builds the adapters that listViewInit attaches, and ButtonInit
		// uses lv, which listViewInit sets.
		initOnlookersList();
		initHandler();
		initData();
		listViewInit();
		ButtonInit();
	}

	protected void onStop() {
		super.onStop();
		// Hands both tab lists to commonString so a recreated activity reuses them in initData
		// instead of parsing the cache again.
		commonString.peopleSaidTextitem = adapter[0].Textitem;//为缓存做准备
		commonString.myListenTextitem = adapter[1].Textitem;//为缓存做准备
	}
	  protected void onDestroy() {
		  CommonStatic.allActivityList.remove(this);
		  if(adapter != null){
				 for(int i=0;i<adapter.length;i++){
					  // Iterating a Collections.synchronizedMap view needs the map's own lock,
					  // since an avatar thread may still be adding to it.
					  synchronized(adapter[i].picMap){
					  for(Map.Entry<String, Bitmap> entry : adapter[i].picMap.entrySet()){
							Bitmap bitmap = entry.getValue();
							if(bitmap!=null && !bitmap.isRecycled()){
								bitmap.recycle();
							}
						}
					  }
					  adapter[i].picMap.clear();
				  }
			 }
		  super.onDestroy();
	  }
	  /**
	   * Back key down opens a confirm dialog and returns false so the key goes no further.
	   * Confirming sets destoryAllActivity, finishes every registered activity and then ends the
	   * process; any other key goes to the default dispatch.
	   */
	  public boolean dispatchKeyEvent(KeyEvent event){//拦截所有Key事件的传递
		    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		    	new AlertDialog.Builder(this).setIcon(R.drawable.dialog_question)
		    			.setTitle("退出应用程序")
		    			.setMessage("是否退出"+this.getResources().getString(R.string.app_name)+"软件?")
		    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int whichButton) {  
						 CommonStatic.destoryAllActivity=true;
							finish();
							for(Activity activity:CommonStatic.allActivityList){//遍历销毁容器中的Activity
								activity.finish();
							}
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);	
					}  
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                     public void onClick(DialogInterface dialog, int whichButton) {  
                         dialog.dismiss();
                     }  
                 }).show();
		    	 return false;
		    }else{
		    	return super.dispatchKeyEvent(event);
		    }		    
		  }
/**
 * Any screen started after the exit flag was set closes itself at once.
 */
protected void onStart() {
	super.onStart();
	if(CommonStatic.destoryAllActivity){
		finish();
	}
}


	/**
	 * Restores the current tab's page number and fills the adapters from, in order of preference,
	 * the lists saved in commonString or the SharedPreferences cache.
	 */
	private void initData(){
		urlMap = new HashMap<String,String>();
		option = new Options();
		// Decodes avatars at half width and half height, a quarter of the pixels; getView and
		// downLoadPic both use this option.
		option.inSampleSize = 2;
		tool =new Tool();
		currentPage = commonString.currpage[commonString.listItemIndex];//管理分页信息
		initComeFromKey();
		dm = new DisplayMetrics();
		// Screen size is kept only to size and place the tab popup.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//获取宽和高
		canvasWidth = dm.widthPixels;
		canvasHeight = dm.heightPixels;
		String cacheData = getCache();
		TLog.i("square cacheData:"+cacheData);
		adapter = new MySquareSetAdapter[itemSize];
		for(int i=0;i<itemSize;i++){
			adapter[i] = new MySquareSetAdapter(SquareActivity.this);
		}
		// Gives the current tab an empty list, so it has one even when neither source below
		// supplies data.
		adapter[commonString.listItemIndex].Textitem = new ArrayList<HashMap<String,Object>>();
		ArrayList<HashMap<String, Object>> Textitem;
		if(commonString.listItemIndex==0){
			Textitem = commonString.peopleSaidTextitem;
		}else {
			Textitem = commonString.myListenTextitem;
		}
		// When the current tab has a saved list, both tabs take their saved lists; otherwise only
		// the current tab is filled, parsed from its cache entry if one exists.
		if(!Textitem.isEmpty()){
			adapter[0].Textitem = commonString.peopleSaidTextitem;
			adapter[1].Textitem = commonString.myListenTextitem;
		}else{
			if(!cacheData.equals("")){//如果有缓存
				adapter[commonString.listItemIndex].Textitem = JsonUtil.parseSquareJson(cacheData);
			}
		}
		// Fetches avatars for whatever the current tab now holds.
		downloadPicThread();
	}

	/**
	 * Fills the source-label map that getView reads; "web" and "wap" share one label, and a key
	 * not listed here falls back to the generic label.
	 */
	private void initComeFromKey() {
		commonString.comeFromKey.put("qun", "圈子");
		commonString.comeFromKey.put("vote","投票");
		commonString.comeFromKey.put("qqwb", "腾讯");
		commonString.comeFromKey.put("event", "活动");
		commonString.comeFromKey.put("sina", "新浪");
		commonString.comeFromKey.put("iPhone", "iPhone");
		commonString.comeFromKey.put("Android", "Android");
		commonString.comeFromKey.put("web", "网站");
		commonString.comeFromKey.put("wap", "网站");
	}


	/**
	 * A new Thread is built on each call, so the isAlive test always passes and several avatar
	 * downloads may run at once; picMap is synchronized for this.
	 */
	private void downloadPicThread() {
		downloadPicThread = new Thread(){
			@Override
			public void run() {
				downLoadFace();
			}
		};
		if(!downloadPicThread.isAlive()){
			downloadPicThread.start();
		}
	}

	/**
	 * The key depends on the current page name, e.g. "friendsTimeline" reads
	 * "_community_friendsTimeline"; when nothing is stored the empty default comes back, and
	 * callers treat that as no cache.
	 */
	private String getCache() {
		SharedPreferences sp = getSharedPreferences("cache",Context.MODE_PRIVATE);
		String cacheData =  sp.getString("_community_"+commonString.page, "");
		return cacheData;
	}

	/**
	 * Plays a sound from the app's assets on a new MediaPlayer that releases itself when playback
	 * ends or fails, and also when any setup step throws.
	 */
	private void playSounds(String path){
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		AssetFileDescriptor afd = null;
		try {
			afd = getAssets().openFd(path);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		MediaPlayer mp = new MediaPlayer();
		if(mp.isPlaying()){
			mp.reset();
		}
		try {
			mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			afd.close(); // the player keeps its own copy of the descriptor
			mp.prepare();
			
			/* 取得最大音量 */
			float streamVolumeMax = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			/* 设置音量 */
			mp.setVolume(streamVolumeMax, streamVolumeMax);
			mp.start();
			mp.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.setOnErrorListener(new OnErrorListener(){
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
	/**
	 * Runs on the main thread, so every view and adapter change from the worker threads goes
	 * through here. 5002 and 5003 redraw the current tab, 6002 and 6003 apply a load's reply, 2012
	 * shows a network error unless obj is Boolean true, and 6004 requests the current page again
	 * through bt, creating bt if needed. This class itself sends only 5002, 6002 and 6003.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				TLog.d(msg.what+"");
				switch (msg.what) {
				case 5002:
					adapter[commonString.listItemIndex].notifyDataSetChanged();
					break;
				case 5003:
					adapter[commonString.listItemIndex].notifyDataSetChanged();
					break;
				case 3002://网络超时
					Toast.makeText(SquareActivity.this, SquareActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					break;	
				case 6002://刷新列表
					downLoadListThread = null; // its reply is in: the next load may start
					// A null reply leaves the list as it was but still resets the controls below.
					if(refreshJsondata != null){
						if(adapter[commonString.listItemIndex] != null){
							// Clearing first also empties a list object that commonString may hold
							// as a saved copy, before the tab takes the newly parsed list.
							adapter[commonString.listItemIndex].Textitem.clear();
						}
						ArrayList<HashMap<String,Object>> list = JsonUtil.parseSquareJson(refreshJsondata);
						adapter[commonString.listItemIndex].Textitem = list;
						TLog.d("refreshdata:"+adapter[commonString.listItemIndex].Textitem.toString());
						adapter[commonString.listItemIndex].notifyDataSetChanged();
						Editor sharedata = SquareActivity.this.getSharedPreferences("cache",Context.MODE_PRIVATE).edit();
						// The cache keeps the raw reply text, so a later start or tab switch
						// parses it again with parseSquareJson.
						sharedata.putString("_community_"+commonString.page, refreshJsondata);
						sharedata.commit();
						if(list != null && list.size()>0){
							playSounds("sounds/tip.wav");
						}
					}
					downloadPicThread();
					// A refresh always shows page 1, so the stored page is reset to match.
					commonString.currpage[commonString.listItemIndex]=1;//防止重新覆盖
					refresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					noContent();
					TLog.d(currentPage+"==当前也1==");
					break;
				case 6003://加载更多
					downLoadListThread = null;
					if(refreshJsondata != null){
						ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
						data = JsonUtil.parseSquareJson(refreshJsondata);
						if (data.size() > 0) {
							// Drops new items whose tid is already shown, before they are
							// appended.
							data = filterRecoder(data, adapter[commonString.listItemIndex].Textitem);
							Editor sharedata = getSharedPreferences("cache",Context.MODE_PRIVATE).edit();
							// Joins the new page onto the cached JSON: the old text up to its last
							// "]", a comma, then the new text after its first "[". For example
							// "[a,b]" and "[c]" give "[a,b" + "," + "c]" = "[a,b,c]". The joined
							// part is the raw reply, not the filtered items, and nothing is
							// written when the old cache has no "]".
							String preStr  = getCache();
							int preIndex = preStr.indexOf("]");
							if(preIndex>=0){
								StringBuffer sb = new StringBuffer();
								sb.append(preStr.substring(0,preStr.lastIndexOf("]")));
								sb.append(",");
								sb.append(refreshJsondata.substring(refreshJsondata.indexOf("[")+1, refreshJsondata.length()));
								sharedata.putString("_community_"+commonString.page, sb.toString());
								sharedata.commit();
							}
						}
						if(data != null){
							if(data.size()>0){
								playSounds("sounds/tip.wav");
							}
							for (int i = 0; i < data.size(); i++) {
								adapter[commonString.listItemIndex].Textitem.add(data.get(i));
							}
						  }
					  }
					downloadPicThread();
					progressBarMore.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					adapter[commonString.listItemIndex].notifyDataSetChanged();
					// Saves the advanced page so the next "more", or a return to this screen, goes
					// on from it.
					commonString.currpage[commonString.listItemIndex]=currentPage;//防止重新覆盖
					noContent();
					break;
				case 2012://网络错误
					// A Boolean true in obj marks an error to pass over silently; otherwise the
					// spinners are replaced by the refresh icon and a toast is shown.
					if(msg.obj == null || !(Boolean)msg.obj){
						if(refresh.getVisibility() == View.GONE){
							refresh.setVisibility(View.VISIBLE);
						}
						if(progressBar.getVisibility() == View.VISIBLE){
							progressBar.setVisibility(View.GONE);
						}
						if(progressBarMore.getVisibility() == View.VISIBLE){
							progressBarMore.setVisibility(View.GONE);
						}
						Toast.makeText(SquareActivity.this, "哎呀，网络出现问题", Toast.LENGTH_SHORT).show();
					}
					break;
				case 6004:
					 if(bt == null){
						 bt =new BaseTaskOfCommunity(SquareActivity.this, handler);
					 }
					 refreshJsondata = bt.ParseM("/social/" + commonString.page + ".do?currentPage=" + currentPage+"&pageSize="+pageSize);
					break;
				}
			}

			/** 去掉新数据中与已有数据tid重复的条目 */
			private ArrayList<HashMap<String, Object>> filterRecoder(
					ArrayList<HashMap<String, Object>> newRecoder,
					ArrayList<HashMap<String, Object>> oldRecoder) {
				// Removes from newRecoder each item whose tid equals some tid in oldRecoder,
				// changing newRecoder in place. After a removal i steps back so the next item,
				// shifted into slot i, is still checked: new [t1,t2,t3] against old [t2] leaves
				// [t1,t3]. A null or empty new list gives null, an empty old list returns the new
				// one unchanged, and items without a tid are always kept.
				if(newRecoder != null && newRecoder.size()>0){
					if(oldRecoder != null && oldRecoder.size()>0){
						for (int i = 0; i < newRecoder.size(); i++) {
							Map<String, Object> map = newRecoder.get(i);
							String tid = null;
							if (map.get("tid") != null) {
								tid = (String) map.get("tid");
							}
							if(tid != null){
								for (int j = 0; j < oldRecoder.size(); j++) {
									Map<String, Object> tmap = oldRecoder.get(j);
									String tempTid = null;
									if (tmap.get("tid") != null) {
										tempTid = (String) tmap.get("tid");
									}
									if(tempTid != null && tempTid.equals(tid)){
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

		};
	}

	private void ButtonInit() {
		refresh = (ImageView) findViewById(R.id.refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Refresh scrolls to the top, swaps the icon for a spinner, deletes this tab's avatar
		// folder and its in-memory bitmaps, blanks its cache entry and asks for page 1.
		refresh.setOnClickListener(new OnClickListener() {// 刷新
					@Override
					public void onClick(View v) {
						lv.setSelection(0);
						refresh.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						tool.delFileDir(commonString.path+commonString.imageCachePath+commonString.listItemIndex);//更新的时候清除缓存
						try {
							if(adapter!=null && adapter[commonString.listItemIndex] != null){
								adapter[commonString.listItemIndex].picMap.clear();//根据索引来销毁对应的集合
							}
						} catch (Exception e) {
							TLog.e("adapter错误...(588行)");
						}
						Editor sharedata = SquareActivity.this.getSharedPreferences("cache",Context.MODE_PRIVATE).edit();
						sharedata.putString("_community_"+commonString.page,"");
						sharedata.commit();
						downLoadListData(false);
						
					}
				});
		// Each nav button opens another screen through HtmlWebView.handlerResult with its own code
		// and closes this one.
		BtnClcikListener listener = new BtnClcikListener();
		NavButton traffic_home = (NavButton) findViewById(R.id.home);
		NavButton traffic_bottom11 = (NavButton) findViewById(R.id.traffic_bottom11);
		NavButton button_bottommap = (NavButton) findViewById(R.id.traffic_bottommap);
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
		
		// Popup rows come from itemStr, one row per label, in the same order as the switch in the
		// click listener below.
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
		list.setAdapter(simpleAdapter);//配置适配器 
		list.setCacheColorHint(0);//不设置无显示内容
		/**列表响应函数*/
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows 0 and 1 stop the running load, point listItemIndex and page at that tab,
				// fill an empty list from its cache, fetch avatars and show its feed. Row 0 resets
				// its page number to 1, while row 1 keeps the page it had.
				switch (position) {
				case 0:
					if(bt != null){
						bt.pause();//切换ListView，停止掉还没结束的处理线程
					}
					// The paused load no longer holds back this tab's loads or steps back its page.
					downLoadListThread = null;
					progressBarMore.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					commonString.listItemIndex = 0;//设置当前的listviewItemIndex
					commonString.page = "friendsTimeline";//切换栏目要执行的处理
					commonString.currpage[commonString.listItemIndex]=1;
					currentPage=commonString.currpage[commonString.listItemIndex];
					if(adapter[commonString.listItemIndex].Textitem.isEmpty()){
						if(!getCache().equals("")){
							adapter[commonString.listItemIndex].Textitem = JsonUtil.parseSquareJson(getCache());
							adapter[commonString.listItemIndex].notifyDataSetChanged();
						}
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
					if(bt != null){
						bt.pause();//切换ListView，停止掉还没结束的处理线程
					}
					// The paused load no longer holds back this tab's loads or steps back its page.
					downLoadListThread = null;
					progressBarMore.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					commonString.listItemIndex = 1;
					commonString.page = "getSequareInfo";
					currentPage=commonString.currpage[commonString.listItemIndex];
					if(adapter[commonString.listItemIndex].Textitem.isEmpty()){
						if(!getCache().equals("")){
							adapter[commonString.listItemIndex].Textitem = JsonUtil.parseSquareJson(getCache());
							adapter[commonString.listItemIndex].notifyDataSetChanged();
						}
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
				// Row 2 shows the category list and hides the feed; it sends no request and leaves
				// listItemIndex as it was.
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
					break;		
				}
			}
		});
		
		// Focusable and outside-touchable with a background drawable, so a tap outside the popup
		// or the back key dismisses it; the drawable is fully transparent.
		popupWindow = new PopupWindow(list, LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		popupWindow.update();
		txtTabTitle = (TextView) findViewById(R.id.textView1);
		// Restores the title and which list is visible from the page name kept in commonString, so
		// a recreated screen opens on the same tab.
		if(commonString.page.equals("friendsTimeline")){
			txtTabTitle.setText(itemStr[0]);
			lv.setVisibility(View.VISIBLE);
			cornerListView.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			noContent();
		}else if(commonString.page.equals("getSequareInfo")){
			txtTabTitle.setText(itemStr[1]);
			lv.setVisibility(View.VISIBLE);
			cornerListView.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			noContent();
		}else if(commonString.page.equals("getSequareOnlookers")){
			txtTabTitle.setText(itemStr[2]);
			lv.setVisibility(View.GONE);
			cornerListView.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.GONE);
			nocontent.setVisibility(View.GONE);
		}
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				imgArrow.setImageResource(R.drawable.square_arrow_down);
			}
		});
		
		// The popup is half the screen wide and a third high, shifted left to center it under the
		// title bar: a 720-pixel screen and a 200-pixel title bar give width 360 and x offset
		// -(360-200)/2 = -80.
		layTabTitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//设置宽度为屏幕宽度的一半
				popupWindow.setWidth(canvasWidth * 1/2);
				popupWindow.setHeight(canvasHeight/3);
				popupWindow.showAsDropDown(txtTabTitle,-(canvasWidth*1/2 - layTabTitle.getWidth())/2,0);
				imgArrow.setImageResource(R.drawable.square_arrow_up);
			}
		});
		
	}
	class BtnClcikListener implements OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.home:
				TLog.d("首页");
				HtmlWebView.handlerResult(SquareActivity.this, commonString, 96,null);
				finish();//销毁当前activity
				break;
			case R.id.traffic_bottom11:
				TLog.d("首页进入地图");
				// The map screen opens only if a file named visitorCity+".dat" exists under
				// commonString.path; otherwise a tip is shown.
				if(commonString.tool.isExsitFile(commonString.path, commonString.visitorCity+".dat")){
					HtmlWebView.handlerResult(SquareActivity.this, commonString, 94,null);
					finish();
				}else{
					Toast.makeText(SquareActivity.this, CommonStatic.unloadmapTip, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.traffic_back:
				TLog.d("我自己");
				HtmlWebView.handlerResult(SquareActivity.this, commonString, 14,null);
				finish();
				break;
			case R.id.traffic_more:
				TLog.d("more");
				HtmlWebView.handlerResult(SquareActivity.this, commonString, 15,null);
				finish();
				break;
			case R.id.speech://语音地图
				TLog.d("more89");
				HtmlWebView.handlerResult(SquareActivity.this, commonString, 89,null);
				finish();
				break;
			case R.id.search:
				TLog.d("more90");
				HtmlWebView.handlerResult(SquareActivity.this, commonString, 90,null);
				finish();
				break;
			}
		}
		
	}

	/**
	 * Sets mInflater, which the adapters' getView needs, adds the "more" footer before the adapter
	 * is attached, and returns to the row the user last opened.
	 */
	private void listViewInit(){
		 mInflater = LayoutInflater.from(this);
		lv = (ListView)findViewById(R.id.listview);
		more = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.more, null);
		lv.addFooterView(more);
		lv.setSelector(R.drawable.squre_list_view);
		progressBarMore = more.findViewById(R.id.progressBar);
		lv.setAdapter(adapter[commonString.listItemIndex]);
		noContent();
		// prevPosition is stored by the item click listener below before it leaves this screen.
		lv.setSelection(commonString.prevPosition);
		TLog.d("select position:"+commonString.prevPosition );
		TLog.d("selectnum:"+adapter[commonString.listItemIndex].Textitem.size());
		more.getHeight();
		// The footer asks for the next page and appends it; downLoadListData ignores the tap while
		// an earlier load is still running.
		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBarMore.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
				downLoadListData(true);
			}
		});
		lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					for (int i = startId; i <= endId; i++) {
						String str = i + "_";
						for (Entry<String, String> entry : urlMap.entrySet()) {
							if (entry.getValue().indexOf(str) < -1) {
								urlMap.remove(entry.getKey());
							}
						}
				    }
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Records the visible range, e.g. first 3, 8 visible, 10 total gives end 11,
				// clamped to 10.
				startId = firstVisibleItem;
				endId = firstVisibleItem + visibleItemCount;
				if (endId > totalItemCount) {
					endId = totalItemCount;
				}
			}

		});
		lv.setOnItemClickListener(new OnItemClickListener() {
			// Opens the tapped item's detail screen with its tid (empty when missing) and type
			// "info", remembering the position so the list scrolls back to it on return.
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String tid = "";
				if(adapter[commonString.listItemIndex].Textitem.get(position).get("tid") != null){
					tid = adapter[commonString.listItemIndex].Textitem.get(position).get("tid").toString();
				}
				
				commonString.prevPosition = position;//保留当前item的position
				CommonStatic.enterActionDetailType = "info";
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				intent.putExtra("type", CommonStatic.enterActionDetailType);
				HtmlWebView.handlerResult(SquareActivity.this, commonString, 91,intent);
			    finish();
			}
			
		});
	}
	/**
	 * Shows the feed only when the current tab has items; an empty or null list shows the
	 * placeholder image instead.
	 */
	private void noContent(){
		if(adapter[commonString.listItemIndex].Textitem != null && !adapter[commonString.listItemIndex].Textitem.isEmpty()){
			lv.setVisibility(View.VISIBLE);
			nocontent.setVisibility(View.GONE);
		}else{
			lv.setVisibility(View.GONE);
			nocontent.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Reads the whole response into memory 1024 bytes at a time. A malformed URL, any failure
	 * while connecting or reading, or a failure while closing returns null.
	 */
	private byte[] getImage(String httpUrl) {
		HttpURLConnection conn;
		URL imgurl;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		BufferedInputStream bis = null;
		byte[] buffer = new byte[1024];
		byte[] imageByte = null;
		try {
			imgurl = new URL(httpUrl);
		} catch (MalformedURLException e) {
			TLog.d("读取图片错了");
			return null;
		}
		try {
			conn = (HttpURLConnection) imgurl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			bos = new ByteArrayOutputStream();
			int readlen = 0;
			while ((readlen = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, readlen);
			}
			imageByte = bos.toByteArray();
		} catch (Exception e) {
			TLog.d("读取图片错了");
			imageByte = null;
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				TLog.d("读取图片错了");
				return null;
			}
		}

		return imageByte;
	}
	
	/**
	 * Runs on the avatar thread for whichever tab is current when it runs, then posts one final
	 * redraw.
	 */
	private void downLoadFace() {
		if(adapter[commonString.listItemIndex] != null){
			if (commonString.listItemIndex == 0) {
				downLoadPic(adapter[0]);
			}else if(commonString.listItemIndex == 1){
				downLoadPic(adapter[1]);
			}
			Message msg = handler.obtainMessage(5002);
			handler.sendMessage(msg);
		}
	}


	/**
	 * For each item with a "face" URL and a uid whose avatar file is not yet cached, downloads the
	 * image, saves it under the tab's folder, decodes it with option and puts it into picMap under
	 * the same path getView looks up. Each attempt posts a redraw, even when the download failed.
	 */
	private void downLoadPic(MySquareSetAdapter tempAdapter) {
		byte[] imageByte = null;
		String listItemid = commonString.listItemIndex+"/";
		ArrayList<HashMap<String,Object>> list = tempAdapter.Textitem;
		if (list != null && !list.isEmpty()) {// 如果集合有数据,就下载头像
			try {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = list.get(i);
					try {
						if(map.get("face") != null ){
							String userId = null;
							if(map.get("uid") != null){
								userId = map.get("uid").toString();
							}
							if(userId != null && !tool.isExsitFile(commonString.path+commonString.imageCachePath+listItemid, userId)){
								imageByte = getImage(map.get("face").toString());
								if(imageByte != null){
									tool.insertSDCard(imageByte, commonString.path+commonString.imageCachePath+listItemid, userId);
									Bitmap bmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length,option);
									tempAdapter.picMap.put(commonString.path+commonString.imageCachePath+listItemid+userId, bmap);
								}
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

	/**下载列表 
	 * @param addData */
	private void downLoadListData(final boolean addData) {
		// Until a load's reply is handled, another tap starts no second one (they would race on
		// currentPage and refreshJsondata). A tab switch leaves its paused load behind.
		if(downLoadListThread != null && downLoadListThread.isAlive()){
			return;
		}
		// The thread sets the page, blocks on ParseM for the reply, then posts 6003 for "more" or
		// 6002 for refresh; all view changes wait for that message.
		downLoadListThread = new Thread(){
			public void run() {
				if(addData){
					currentPage++;//如果是刷新,页码再置为1,否则增1
				}else{
					currentPage = 1;
				}
				// A new task for each load; keeping it in bt is what lets a tab switch pause this
				// load.
				bt = new BaseTaskOfCommunity(SquareActivity.this,handler);
				refreshJsondata = bt.ParseM("/social/" + commonString.page
						+ ".do?currentPage=" + currentPage+"&pageSize="+pageSize);
				// A page that failed to load is asked for again on the next "more"; a load paused
				// by a tab switch leaves the new tab's page alone.
				if(addData && refreshJsondata == null && downLoadListThread == this){
					currentPage--;
				}
				TLog.d("jsondata~~~~~~~~~"+refreshJsondata);
				int i = addData? 6003:6002;
				Message msg = handler.obtainMessage(i);
				handler.sendMessage(msg);
			}
		};
		// The check is on the thread just built, so it always starts; the one above is the guard.
		if(!downLoadListThread.isAlive()){
			TLog.d("new download");
			downLoadListThread.start();
		}
	}
	/**
	 * Fills the category tab with seven fixed rows; tapping row i passes onlookersType i+1, from 1
	 * to 7, to the screen opened with code 92, then closes this one.
	 */
	private void initOnlookersList(){
        String[] list = {"热门话题","热门转发","热门评论","随便看看","交通信息","本地资讯","全球资讯"};        
		List<Map<String,String>> listData = new ArrayList<Map<String,String>>();
		Map<String,String> map = new HashMap<String, String>();
		for(int i=0;i<list.length;i++){
			map = new HashMap<String, String>();
			map.put("text", list[i]);
			listData.add(map);
		}
	    ListAdapter adapter = new SimpleAdapter(getApplicationContext(), listData,
	        R.layout.main_tab_setting_list_item, new String[] { "text" },
	        new int[] { R.id.setting_list_item_text });
	    cornerListView.setAdapter(adapter);
	    cornerListView.setOnItemClickListener(new OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	            long id) {
	          TLog.i("一起围观中具体选项回调");
				Intent intent = new Intent();
				intent.putExtra("onlookersType", position+1);
				HtmlWebView.handlerResult(SquareActivity.this, commonString, 92,intent);
				finish();
	        }
	    });
	}
	/**
	 * Holds a row's views looked up once at inflation; getView fills text, nickname, dateline,
	 * comeFrom, validate and defaultFace.
	 */
	static class ViewHolder {
		TextView text;
		TextView nickname;
		TextView dateline;
		TextView comeFrom;
		TextView forwards;
		TextView reply;
		public ImageView validate;
		public ImageView defaultFace;
		public ImageView pic3;
		public ImageView pic2;
		public ImageView pic1;
		public ImageView subpic1;
		public ImageView subpic2;
		public ImageView subpic3;
	}

	/**
	 * Title labels for the popup rows and the title bar: rows 0 and 1 are the two timeline tabs,
	 * row 2 is the category list.
	 */
	private String[] itemStr = { "我收听的", "大家在说","一起围观" };
}
