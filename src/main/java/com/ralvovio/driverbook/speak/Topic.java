/*
 * Lets the user pick a listed topic name or type one, and returns it wrapped in # as the "FromB"
 * or "From" extra of a RESULT_OK intent. Rows first come from a JSON string cached in the "cache"
 * preferences under "_topic_" plus the application's topic. They are then refreshed from the
 * server: downLoadListData runs one background thread that fetches a page into topicJsondata and
 * posts 7002 (page 1 again) or 7003 (next page). The handler parses the reply on the main thread,
 * merges the rows, rewrites the cache and calls updateListItem; currentPage and topicJsondata are
 * shared between that thread and the handler.
 */
package com.ralvovio.driverbook.speak;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.net.BaseTaskOfCommunity;
import com.ralvovio.driverbook.util.JsonUtil;
import com.ralvovio.driverbook.util.TLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Topic extends Activity {
	
	/**
	 * Set by the latest download thread; Return pauses it before finishing.
	 */
	private BaseTaskOfCommunity bt;
	
	private int canvasWidth;
	private int canvasHeight;
	private DisplayMetrics dm;
	
	private CommonString commonString;
	
	private ProgressBar progressBar;
	
	private Button returnBtn,okBtn;
	private EditText editText;
	
	int size=10;
	
	private CustomListView list;
	
	private ListAdapter listItemAdapter;
	
    private ImageView refresh;
	
	private View progressBarMore;
	private TextView moreText;
	private LinearLayout more; 
	
	/**
	 * Number of the last page loaded, counting from 1. "More" asks for currentPage + 1, and a
	 * refresh resets it to 1.
	 */
	public int currentPage=1;
	public final int pageSize=20;
	
	private Handler handler;
	
	/**
	 * Non-null while a load is in flight; the handler clears it on 7002 and 7003.
	 */
	private Thread downLoadListThread;
	
	/**
	 * Raw reply of the last load, written by the download thread and read by the handler after its
	 * message arrives; null is treated as no data.
	 */
	private String topicJsondata;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    CommonStatic.allActivityList.add(this);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.topic);
	    initHandler();
	    initView();
	    initData();
	    
	}

	@Override
	protected void onDestroy() {
		// Leaves the list that the quit dialog finishes, so a closed screen is not kept.
		CommonStatic.allActivityList.remove(this);
		super.onDestroy();
	}
	private void initHandler(){
		handler =new Handler(){
			public void handleMessage(Message msg){
				TLog.d(msg.what+"");
				switch(msg.what){
				// 3002 only shows the network-error toast. The handler is also handed to
				// BaseTaskOfCommunity.
				case 3002:
					Toast.makeText(Topic.this, getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
					break;
				// A reload replaces both the rows and the whole cache, but only when the reply
				// parses to at least one row. An empty or null reply keeps the rows already shown.
				case 7002:
					downLoadListThread = null; // its reply is in: the next load may start
					if (topicJsondata != null) {
						ArrayList<HashMap<String, Object>> list = JsonUtil
								.parseTopicJson(topicJsondata);

						if (list != null && list.size() > 0) {
							listItemAdapter.listData.clear();
							playSounds("sounds/tip.wav");
						
							for (int i = 0; i < list.size(); i++) {
								HashMap<String, Object> map = list.get(i);
								listItemAdapter.listData.add(map);

							}
							// 本地cashe也要更新
							SharedPreferences.Editor sharedata = getSharedPreferences("cache",Context.MODE_PRIVATE).edit();							
							sharedata.putString("_topic_"+commonString.topic,topicJsondata);
							sharedata.commit();
						}
					}
					refresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
			        updateListItem();
					break;
				// Loading more appends only rows whose id is not yet shown. Only if some remain
				// does it extend the cache and play the tip sound.
				case 7003:
					downLoadListThread = null;
					if(topicJsondata!=null){
					ArrayList<HashMap<String, Object>> data=new ArrayList<HashMap<String, Object>>();
					data = JsonUtil.parseTopicJson(topicJsondata);
					data=filterRecoder(data, listItemAdapter.listData);
					if(data!=null){
						for(int i=0;i<data.size();i++){
							HashMap<String, Object> tempMap=data.get(i);
							listItemAdapter.listData.add(tempMap);
						}
						if (data.size() > 0) {
							 //更新本地cache
							SharedPreferences.Editor sharedata = getSharedPreferences("cache",Context.MODE_PRIVATE).edit();
							String preStr = getCache();
							// Joins two JSON arrays as text: it cuts the cache before its last
							// "]", adds a comma, then appends the reply after its first "[". For
							// example, cache "[A,B]" and reply "[C]" give "[A,B,C]". The reply is
							// stored as received, not filtered, and with no cache yet ("" has no
							// "]") nothing is stored.
							int preIndex = preStr.indexOf("]");
							if(preIndex >= 0){
								StringBuffer sb = new StringBuffer();
							    sb.append(preStr.substring(0,preStr.lastIndexOf("]")));
								sb.append(",");
								sb.append(topicJsondata.substring(topicJsondata.indexOf("[") + 1,
												topicJsondata.length()));
								sharedata.putString("_topic_"+commonString.topic, sb.toString());
								sharedata.commit();
							}
							playSounds("sounds/tip.wav");
						}
					}
				}
					// These run on every 7003, even when nothing was added, so the footer spinner
					// always stops.
					progressBarMore.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					updateListItem();
					break;
				}
					
			}
		};
	}
	/**
	 * Removes from newRecoder, in place, each record whose "id" matches an id in oldRecoder, and
	 * returns it; records without an id are kept. A null or empty newRecoder gives null, and a
	 * null or empty oldRecoder returns it unchanged. Ids are cast to String. Example: new ids
	 * [1,2,3] and old [2]; 2 is removed at i=1, i drops to 0, and the loop goes on to 3.
	 */
	private ArrayList<HashMap<String, Object>> filterRecoder(
			ArrayList<HashMap<String, Object>> newRecoder,
			ArrayList<HashMap<String, Object>> oldRecoder) {
		if (newRecoder != null && newRecoder.size() > 0) {
			if (oldRecoder != null && oldRecoder.size() > 0) {
				for (int i = 0; i < newRecoder.size(); i++) {
					Map<String, Object> map = newRecoder.get(i);
					String tid = null;
					if(map.get("id")!=null){
						tid=(String)map.get("id");
					}
					
					if (tid != null) {
						for (int j = 0; j < oldRecoder.size(); j++) {
							Map<String, Object> tmap = oldRecoder.get(j);
							String tempTid = null;
							if (tmap.get("id") != null) {
								tempTid = (String) tmap.get("id");
							}
							if (tempTid != null && tempTid.equals(tid)) {
								newRecoder.remove(i);
								// the next record has moved to index i
								i--;
								break;
							}
						}
					}
				}
			}
		}
		else{
			newRecoder=null;
		}
		return newRecoder;
	}
	/**
	 * Must run after initView, which creates listItemAdapter and sets commonString, both used
	 * here. Cached rows keep "name" and "id" (for the duplicate filter), and "more" goes on after
	 * the cached pages.
	 */
	private void initData(){
		dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        canvasWidth = dm.widthPixels; 
        canvasHeight = dm.heightPixels;
		listItemAdapter.listData.clear();
		String cashMessage = getCache();
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();

		if (!cashMessage.equals("")) {
			// 得到旧的记录
			list = JsonUtil.parseTopicJson(cashMessage);
			for(int i=0;i<list.size();i++){
				HashMap<String,Object> map=new HashMap<String, Object>();
				map.put("name", list.get(i).get("name"));
				map.put("id", list.get(i).get("id"));
				listItemAdapter.listData.add(map);

		 }
			// Counts the pages the cached rows fill, rounding up. For example, 45 rows give
			// (45+19)/20 = 3, so the next "more" asks for page 4; an empty parsed list gives 0.
			currentPage = (list.size() + pageSize - 1) / pageSize;
			updateListItem();
		}
	
	}
	private void initView() {
		commonString=(CommonString) getApplication();
		returnBtn = (Button)findViewById(R.id.topic_return);
		okBtn = (Button)findViewById(R.id.ok);
		
		
		editText = (EditText)findViewById(R.id.topic_Message);
		
		list = (CustomListView)findViewById(R.id.topic_messages);
		list.setFocusable(false);
		
		// The adapter must exist before initData fills it and before updateListItem reads
		// listData.
		listItemAdapter = new ListAdapter(this);
		list.setAdapter(listItemAdapter);
		
		// Footer row below the list. Only while its moreText is visible does a tap on it load the
		// next page.
		more = (LinearLayout) LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.more, null);
		list.addFooterView(more);

		progressBarMore = more.findViewById(R.id.progressBar);
		moreText = (TextView) more.findViewById(R.id.moreText);
		
		refresh = (ImageView) findViewById(R.id.topic_refresh);
		progressBar = (ProgressBar) findViewById(R.id.topic_progressBar);

		updateListItem();
		
		initOnClickListener();
		initonRefreshListener();
		
		initOnItemClickListener();
	}
	/**
	 * Ends the pull-to-refresh state and sets the footer from the row count. With no rows it shows
	 * noContent and hides moreText, which also disables the "more" tap; otherwise it shows
	 * moreText. It then redraws the rows.
	 */
	private void updateListItem(){
		list.onRefreshComplete();
		if(listItemAdapter==null){
			listItemAdapter = new ListAdapter(this);
			list.setAdapter(listItemAdapter);
			moreText.setText("正在刷新，请稍后...");
			progressBarMore.setVisibility(View.VISIBLE);
		}else{
		if(listItemAdapter.listData == null || listItemAdapter.listData.size() == 0 ){  
			more.findViewById(R.id.noContent).setVisibility(View.VISIBLE);	
			moreText.setVisibility(View.GONE);
			progressBarMore.setVisibility(View.GONE);
		}else{
			more.findViewById(R.id.noContent).setVisibility(View.GONE);	
			moreText.setText("更 多");
			moreText.setVisibility(View.VISIBLE);
			progressBarMore.setVisibility(View.GONE);
	    }	
		if(listItemAdapter==null){
			listItemAdapter = new ListAdapter(this);
			list.setAdapter(listItemAdapter);
		}
		listItemAdapter.notifyDataSetChanged();
		}
	}
	private void initOnClickListener(){
		returnBtn.setOnClickListener(new View.OnClickListener(){
   				public void onClick(View v){	
   		    setResult(RESULT_OK);
   		 if (bt != null) {
   				bt.pause();
   				bt = null;
   			}
   		    finish();
   				}
   		});
		okBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){	
					System.out.println("dddddddddd"+editText.getText());
					// Blank or whitespace-only input is refused. The text sent is the untrimmed
					// input wrapped in #.
					if(!editText.getText().toString().trim().equals("")){  //从editText获取字符串
					Intent intent=new Intent(Topic.this,SpAcitivity.class);
					intent.putExtra("From","#"+editText.getText()+"#");
		   		    setResult(RESULT_OK,intent);
		   		    finish();
	        	}else{
		   		Toast.makeText(Topic.this, "您还没有输入话题内容!", Toast.LENGTH_SHORT).show();	
	        	}                
   				}
   		});
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored while the footer is in its empty state, since updateListItem hides
				// moreText then.
				if (moreText.getVisibility() == View.VISIBLE) {
					progressBarMore.setVisibility(View.VISIBLE);
					refresh.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					downLoadListData(true);
												  
			  } 
				
		    }
	    });
		// Both this and pull-to-refresh reload from page 1 and end in message 7002.
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				downLoadListData(false);
		    }
	    });
	}
	private void initonRefreshListener() {//listview下拉刷新
		list.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				refresh.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);				
				downLoadListData(false); 
				size++;
            }
        });
	}
	private void initOnItemClickListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (listItemAdapter.listData != null ){
					// Positions are offset by one from rows: position p reads row p-1, so p up to
					// the row count is accepted.
					if(arg2 <= listItemAdapter.listData.size()) {
						HashMap<String, Object> map =(HashMap<String,  Object>) listItemAdapter.getItem(arg2-1);  
						Intent intent=new Intent(Topic.this,SpAcitivity.class);
						intent.putExtra("FromB","#"+map.get("name").toString()+"#");
			   		    setResult(RESULT_OK,intent);
			   		    finish();
						
					}
				}
		}
	  });
	}
	/**
	 * Starts one background load. addData true asks for the next page and ends in 7003; false asks
	 * for page 1 and ends in 7002. For example, topic "news" with currentPage 2 and addData true
	 * requests "/social/news.do?currentPage=3&pageSize=20".
	 */
	private void downLoadListData(final boolean addData) {
		// Until a load's reply is handled, another tap starts no second one (they would race on
		// currentPage and topicJsondata).
		if (downLoadListThread != null && downLoadListThread.isAlive())
			return;
		downLoadListThread = new Thread() {
			@SuppressWarnings("deprecation")
			public void run() {
				if (addData) {
					currentPage++;
				} else {
					currentPage = 1;
				}
				bt = new BaseTaskOfCommunity(Topic.this,handler);
				topicJsondata = bt.ParseM(
						"/social/"+commonString.topic+".do"
								+"?currentPage=" + currentPage 
								+ "&pageSize=" + pageSize);
				// A page that failed to load is asked for again on the next "more".
				if (addData && topicJsondata == null)
					currentPage--;
				TLog.d("jsondata~~~~~~~~~"+topicJsondata);
			   int i;
				   if(addData){
					  i=7003;
				   }else{
					  i=7002;
				   }
				// Parsing and view updates happen in the handler, on the main thread where it was
				// created, not on this thread.
				Message msg = handler.obtainMessage(i);
				System.out.println("message====" +i);
				handler.sendMessage(msg);
			}
		};
		// A thread just created is never alive; the check above is the one that holds.
		if (!downLoadListThread.isAlive()) {
			TLog.d("new download");
			downLoadListThread.start();
		}
	}
	
	/**
	 * Returns "" when this topic has nothing stored; initData and the 7003 merge both test for
	 * that.
	 */
	private String getCache(){
		SharedPreferences sp = getSharedPreferences("cache",Context.MODE_PRIVATE);
		String cacheData =sp.getString("_topic_"+ commonString.topic, "");
		return cacheData;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down opens a confirm dialog and returns false without calling super, so the
		// screen stays until the user answers. OK finishes every Activity in
		// CommonStatic.allActivityList and then kills the process.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				new AlertDialog.Builder(this).setIcon(R.drawable.dialog_question)
				.setTitle("退出应用程序")
				.setMessage("是否退出" + getResources().getString(R.string.app_name) + "软件?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CommonStatic.destoryAllActivity = true;
						//关闭应用的当前页面
					    Topic.this.finish();
					    for (Activity activity : CommonStatic.allActivityList) {
					    	//关闭所有的Activity
							activity.finish();
					    }
					    Process.killProcess(Process.myPid());
					    //退出
					    System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Holds rows as maps with at least "name". Every getView call inflates a fresh row and shows
	 * the name wrapped in #, and getItemId is the position.
	 */
	class ListAdapter extends BaseAdapter {
		
		public ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		Context context;
		public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
		
		public ListAdapter(Context context) {
			this.context = context;
		}
	
		public int getCount() {
			return listData.size();
		}
		
		public Object getItem(int position) {
			return listData.get(position);
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public boolean isEnabled(int position) {
			return true;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.topic_listview, null);
			TextView name = (TextView)view.findViewById(R.id.conent);
			String content = "#"+listData.get(position).get("name")+"#";
			
			name.setText(content);
			return view;
		}
	}

	// 播放语音
	private void playSounds(String path) {
		// 播放声音
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		AssetFileDescriptor afd = null;
		try {
			afd = getAssets().openFd(path);
		} catch (IOException e1) {
			e1.printStackTrace();

		}
		// Each call makes its own player. The completion or error listener releases it once
		// playback ends, and a catch block releases it at once if setup fails.
		MediaPlayer mp = new MediaPlayer();
		if(mp.isPlaying()){
			mp.reset();
		}
		try {

			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close(); // the player keeps its own copy of the descriptor
			mp.prepare();
			float streamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mp.setVolume(streamVolume, streamVolume);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();

				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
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
}
