/*
 * Shows two lists of downloadable map packages, one for cities and one for highways, and lets the
 * user start, pause and delete each package's download. onCreate fills the lists in the shared
 * application object with a background request if they are empty, then posts message 4002 so
 * initial builds one row per entry on the UI thread. Each row is keyed by an integer tag: the
 * entry's cityID, or the cityID with "1" appended for highways. The tag serves as the row's view
 * id, the button tag, the file name prefix, the version key prefix and the key into the shared
 * multiThread map of running downloads. Download code reports back through the static handler,
 * with the row tag as the message what.
 */
package com.ralvovio.driverbook.view.triffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.net.BaseTask1;
import com.ralvovio.driverbook.util.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
* download traffic map
*/
public class DownLoadMap extends Activity {
	private CommonString cString;
	private Intent intent;
	private Button button ;
	/**
	 * Static so that download threads can reach whichever screen is alive; it is null once the
	 * screen is destroyed, and senders check for that.
	 */
	public static Handler handler =null; 
	private String downloadDir;
	private int fileSize;
	/**
	 * Byte length of a row's .dat.tmp file, recomputed for each row in initial and on each start,
	 * so it only holds the last row or tap handled.
	 */
	private int downloadSize;
	private TextView mapName;
	/**
	 * Set false while a start tap is handled and back to true at its end.
	 */
	private boolean isClick = true;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//初始化activity
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏title(即应用程序名)
        setContentView(R.layout.downloadmap); //设置显示视图
    	cString = (CommonString) getApplication();
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 3002 means a network error, 4002 means the lists are ready, and any other
				// value is a row tag.
				switch (msg.what) {
					case 3002:
						Toast.makeText(DownLoadMap.this,getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
						break;
					case 4002:
						// City rows are built first; the highway section is hidden entirely when
						// its list is empty.
						initial(cString.cityMapDataList,false);
						initial(cString.highWayMapDataList,true);
						if(cString.highWayMapDataList.isEmpty()){
							LinearLayout highWayMapL = (LinearLayout) findViewById(R.id.highWayMap);
							highWayMapL.setVisibility(View.GONE);
						}
						break;
					default:
						// arg1 of -1 means the package finished, -2 means the download stopped,
						// and any other value is read as the number of bytes downloaded so far.
						int addSuccess = -1;
						int dataDowning = -2;
						int status = msg.arg1;
						// Rows carry their tag as view id, so a message for a row not on screen
						// does nothing.
						View content = findViewById(msg.what);
						if(content!=null){
							Button delete=(Button)content.findViewById(R.id.delete);
							Button down=(Button)content.findViewById(R.id.downLoadStop);
							ProgressBar processBar = (ProgressBar) content.findViewById(R.id.progressBar);
							TextView process = (TextView) content.findViewById(R.id.process);
							if(status == addSuccess){
								down.setText("完成");
								down.setClickable(false);
								delete.setClickable(true);
								// Dropping the finished download from the shared map keeps initial
								// and the start path from treating it as still running.
								cString.multiThread.remove(msg.what);
								process.setText("100%");
								processBar.setProgress(100);
							}else if(status == dataDowning){
								down.setText("下载");
								delete.setClickable(true);
							}else{
								// Fallback used when no entry matches the tag; after the last two
								// characters are stripped below it becomes 50, i.e. 51200 bytes.
								String downSize = "5000";
								for (HashMap<String, String> i : cString.cityMapDataList) {
									if(Integer.parseInt(i.get("cityID")) == msg.what){
										downSize = i.get("cityDatadescrib");
									}
								}
								for (HashMap<String, String> i : cString.highWayMapDataList) {
									// Highway rows use the cityID with "1" appended, so cityID
									// "12" matches tag 121; a later matching entry overrides an
									// earlier one.
									if(Integer.parseInt(i.get("cityID")+"1") == msg.what){
										downSize = i.get("cityDatadescrib");
									}
								}
								// The last two characters of the description are dropped and the
								// rest is read as kilobytes, e.g. 1200 plus two unit characters
								// gives 1200*1024 = 1228800 bytes.
								int sizeKb = Integer.parseInt(downSize.substring(0,downSize.length()-2));
								int sizeBytes = sizeKb*1024;
								// The long multiply keeps byte counts above about 21 MB from
								// overflowing int when scaled by 100; with 1228800 total bytes,
								// arg1 614400 gives 50%.
								status=(int)(status*100L/sizeBytes);
								process.setText(status+"%");
								processBar.setProgress(status);
							}
						}
				}
			}
        };
        intent = getIntent();
        Button backButton = (Button)findViewById(R.id.back);
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				// Result code 15 hands the launch intent back; the screen closes on the first
				// touch event rather than on release.
				setResult(15, intent);
				finish();
				return false;
			}
		});
        downloadDir = cString.path;
        // The lists are fetched once per application process; later visits reuse them and post
        // 4002 straight away, so rows are built after onCreate returns.
        if(cString.cityMapDataList.isEmpty()){//if not load traffic data ,then load
            final ProgressDialog pd = ProgressDialog.show(this, null, "正在加载地图信息列表，请稍候…", true, false);
            // The thread posts to this screen's own handler, which stays set after onDestroy.
            final Handler listHandler = handler;
			// The request runs off the UI thread; the dialog is dismissed and 4002 posted only
			// after ParseM returns.
			new Thread(){
				 public void run(){
				        BaseTask1 basetask = new BaseTask1(DownLoadMap.this, handler);
				        basetask.ParseM("/getCityDataList.jsp?p1="+cString.userId+"&p2="+cString.cityId+"&p3="+cString.visitorCity+"&p4="+cString.packageSize,18);
				        pd.dismiss();
				        TLog.d("cityMapDataList"+cString.cityMapDataList.toString());
				        Message msg= listHandler.obtainMessage(4002);
				        listHandler.sendMessage(msg);
				 }
			}.start();
        }else{
        	Message msg= handler.obtainMessage(4002);
	        handler.sendMessage(msg);
        }
        
        
    }
	
	
	/**
	 * Builds one row per entry in the given list and inserts each one at index 1 of its section,
	 * so later entries appear above earlier ones. The button label encodes state: "下载" is idle,
	 * "暂停" means a download is running in the shared map, and "完成" means the finished .dat file
	 * exists. The click handlers read this label to decide what to do.
	 */
	private void initial(ArrayList<HashMap<String, String>> mapDataList,boolean isHighWay){
		LinearLayout cityViewL = (LinearLayout)findViewById(R.id.cityMap);
		LinearLayout highWayMapL = (LinearLayout)findViewById(R.id.highWayMap);
		int size = mapDataList.size();
		for (int i = 0; i < size; i++) {
			int tag = 0;
			View contentView;
	        contentView = LayoutInflater.from(getApplicationContext()).inflate(
	                R.layout.downloadlistview, null);
	        LinearLayout rl = (LinearLayout) contentView.findViewById(R.id.popup_linear);
			TextView mapName = (TextView)contentView.findViewById(R.id.traffic_title);
			Button download = (Button)contentView.findViewById(R.id.downLoadStop);
			TextView process = (TextView) contentView.findViewById(R.id.process);
			TextView size1 = (TextView) contentView.findViewById(R.id.traffic_size);
			Button delete=(Button)contentView.findViewById(R.id.delete);
	        if(isHighWay)
	        	tag = Integer.parseInt(mapDataList.get(i).get("cityID")+"1");
	        else
	        	tag = Integer.parseInt(mapDataList.get(i).get("cityID"));
	        size1.setText(mapDataList.get(i).get("cityDatadescrib"));
	        contentView.setId(tag);
	        download.setTag(tag);
	        delete.setTag(tag);
	        download.setText("下载");
	        mapName.setText(mapDataList.get(i).get("cityName"));
			if(isHighWay)
				highWayMapL.addView(rl,1);
			else
				cityViewL.addView(rl,1);
			
	        ProgressBar processBar= (ProgressBar) contentView.findViewById(R.id.progressBar);
	        // Partial data lives in downloadDir + tag + ".dat.tmp" and a finished package in
	        // downloadDir + tag + ".dat".
	        File filetmp = new File(downloadDir +tag+".dat.tmp");
	        if(filetmp.exists()){
	        	downloadSize = (int)filetmp.length();
	        }else{
	        	downloadSize = 0;
	        }
	        String downSize = mapDataList.get(i).get("cityDatadescrib");
	        int sizeKb = Integer.parseInt(downSize.substring(0,downSize.length()-2));
			// Same size and percentage arithmetic as the handler; a missing partial file gives 0%.
			int downloadProcegress = (int)(downloadSize*100L/(sizeKb*1024));
			processBar.setProgress(downloadProcegress);
	        if(cString.multiThread.containsKey(tag))
	        	download.setText("暂停");
	        
	        File dat = new File(downloadDir +tag+".dat");
	        // A finished file overrides the running label set just above.
	        if(dat.exists()){
	        	download.setText("完成");
	        	download.setClickable(false);
	        	processBar.setProgress(100);
	        	process.setText("100%");
	        }else{
	        	process.setText(downloadProcegress+"%");
	        }
	        if(isHighWay){//高速
	        	download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						Button downloadbutton= (Button)paramView;
						Integer tag = (Integer)downloadbutton.getTag();
						Button delete = (Button)findViewById(tag).findViewById(R.id.delete);
						// Start path for highways; taps are ignored while the label reads "完成",
						// since neither branch matches.
						if(downloadbutton.getText().equals("下载")){//下载
							if(isClick){
								isClick = false;
				        		File dat = new File(downloadDir +tag+".dat");
				        		if(!dat.exists()){
					        		if(!cString.multiThread.containsKey(tag)){
						        		// The stored version is read under tag+"map"; it is forced
						        		// to 0 when no partial data exists, and the request also
						        		// sends the partial length as the offset p7.
						        		int localVerson = DatabaseOperator.readJSversion(DownLoadMap.this, "config", tag+"map");
						        		downloadbutton.setText("暂停");
						        		delete.setClickable(false);
							        	File file = new File(downloadDir +tag+".dat.tmp");
								        if(file.exists()){
								        	downloadSize = (int)file.length();
								        }else{
								        	downloadSize = 0;
								        }
								        if(downloadSize==0){
								        	localVerson=0;
								        }
								        int downloadOffset = downloadSize;
							        	// Highway requests send the tag with its trailing "1"
							        	// stripped back to the cityID as p3, and p6 = 2.
							        	MultiThreadDownload multi= new MultiThreadDownload(
						        				cString.serverURL+"/getCityData.jsp?"
						        				+"p1="+cString.userId
						        				+"&p2="+cString.cityId
						        				+"&p3="+ tag.toString().substring(0, tag.toString().length()-1)
						        				+"&p4="+localVerson
						        				+"&p5="+cString.packageSize +"&p6="+2
						        				+"&p7="+downloadOffset
						        				+"&p8="+0,
						        				downloadDir,tag+".dat.tmp",tag,DownLoadMap.this);
						        		multi.start();
						        		// Registered under the tag so that initial and later taps
						        		// see the download as running.
						        		cString.multiThread.put(tag, multi);
					        		}
				        		}else{
				        			downloadbutton.setText("完成");
				        			downloadbutton.setClickable(false);
				        			delete.setClickable(true);
				        		}
				        		downloadbutton.setClickable(true);
				        		isClick = true;
							}
						}else if(downloadbutton.getText().equals("暂停")){//暂停
							downloadbutton.setText("下载");
							downloadbutton.setClickable(false);
							delete.setClickable(true);
							if(cString.multiThread.containsKey(tag)){
								cString.multiThread.get(tag).pauseDownload();
								cString.multiThread.remove(tag);
							}
							downloadbutton.setClickable(true);
						}
					}
				});
	        }else{//城市
		        download.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							Button downloadbutton= (Button)paramView;
							Integer tag = (Integer)downloadbutton.getTag();
							Button delete = (Button)findViewById(tag).findViewById(R.id.delete);
							if(downloadbutton.getText().equals("下载")){
								downloadbutton.setText("暂停");
								if(isClick){
									isClick = false;
									File dat = new File(downloadDir +tag+".dat");
					        		if(!dat.exists()){
						        		if(!cString.multiThread.containsKey(tag)){
							        		int localVerson = DatabaseOperator.readJSversion(DownLoadMap.this, "config", tag+"map");
							        		delete.setClickable(false);
										    File file = new File(downloadDir +tag+".dat.tmp");
									        if(file.exists()){
									        	downloadSize = (int)file.length();
									        }else{
									        	downloadSize = 0;
									        }
									        if(downloadSize==0){
									        	localVerson=0;
									        }
									        int downloadOffset = downloadSize;
										    MultiThreadDownload multi= new MultiThreadDownload(
							        				cString.serverURL+"/getCityData.jsp?"
							        				+"p1="+cString.userId
							        				+"&p2="+cString.cityId
							        				+"&p3="+ tag
							        				+"&p4="+localVerson
							        				+"&p5="+cString.packageSize +"&p6="+1
							        				+"&p7="+downloadOffset
							        				+"&p8="+0,
							        				downloadDir,tag+".dat.tmp",tag,DownLoadMap.this);
									        multi.start();
											cString.multiThread.put(tag, multi);
						        		}
					        		}else{
					        			downloadbutton.setText("完成");
					        			downloadbutton.setClickable(false);
					        			delete.setClickable(true);
					        		}
									downloadbutton.setClickable(true);
									isClick = true;
								}
							}else if(downloadbutton.getText().equals("暂停")){
								downloadbutton.setText("下载");
								downloadbutton.setClickable(false);
								delete.setClickable(true);
								if(cString.multiThread.containsKey(tag)){
									cString.multiThread.get(tag).pauseDownload();
									cString.multiThread.remove(tag);
								}
								downloadbutton.setClickable(true);
							}
						}
					});
	        }
	        delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Kept in a field so the confirm callback can read the row tag of the delete
					// button that was tapped.
					button= (Button)paramView;
					AlertDialog.Builder b = new AlertDialog.Builder(DownLoadMap.this)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								Integer tag = (Integer)button.getTag();
								View content = findViewById(tag);
								TextView process = (TextView) content.findViewById(R.id.process);
								ProgressBar processBar = (ProgressBar) content.findViewById(R.id.progressBar);

								Button down = (Button)content.findViewById(R.id.downLoadStop);
								// Each file that is actually deleted resets the stored version to
								// 0, so the next download requests version 0; the progress display
								// is reset to 0 whether or not anything was deleted.
								File file = new File(downloadDir +tag+".dat");
								if(file.exists()){
									if(file.delete()){
										DatabaseOperator.storeJSVersion(DownLoadMap.this, "config", tag+"map", 0);
										if(down.getText().equals("完成")){
											down.setText("下载");
											down.setClickable(true);
										}
										processBar.setProgress(0);
										process.setText("0%");
									}
								}
								File filetmp = new File(downloadDir +tag+".dat.tmp");
								if(filetmp.exists()){
									if(filetmp.delete()){
										DatabaseOperator.storeJSVersion(DownLoadMap.this, "config", tag+"map", 0);
										if(down.getText().equals("完成")){
											down.setText("下载");
											down.setClickable(true);
										}
										processBar.setProgress(0);
										process.setText("0%");
									}
								}
								processBar.setProgress(0);
								process.setText("0%");
							}
						}).setTitle("删除地图");
					b.setNegativeButton("取消", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
								}
					});
					b.show();
				}
			});
	        // Set after the listener, which makes the button clickable again: delete waits for a
	        // running download here too, as after a start.
	        if(cString.multiThread.containsKey(tag) && !dat.exists())
	        	delete.setClickable(false);
		}
	}
    
	@Override
	protected void onDestroy() {
		// Clearing the static handler stops download threads from posting into this destroyed
		// screen, since they check for null before sending.
		handler = null;
		super.onStop();
		super.onDestroy();
	}
}
