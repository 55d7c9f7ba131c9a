/*
 * Screen for composing a short post which, depending on the displayType extra, creates a new post
 * (1), reposts item tid (2) or comments on it (3). Text typed into inputMessage, with an optional
 * camera or gallery picture decoded into pic, is checked to be 2 to 140 characters long and sent
 * as a relative URL with query parameters through BaseTaskOfCommunity on a background thread. That
 * thread stores the reply in jsonData and posts message 9002 to handler, which parses it on the UI
 * thread and either finishes the screen or shows the error and re-enables the publish button.
 * Child screens for pictures, the full-size view and text insertion report back through
 * onActivityResult by request code. Several views, the input method manager and the picture path
 * are static fields, so every instance shares them.
 */
package com.ralvovio.driverbook.speak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonStatic;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.net.BaseTaskOfCommunity;
import com.ralvovio.driverbook.speak.CustomDialog.AlertType;
import com.ralvovio.driverbook.util.JsonUtil;
import com.ralvovio.driverbook.util.MyBase64;
import com.ralvovio.driverbook.util.TLog;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so most buttons share onClick(View), which picks the action by view
 * id.
 */
@SuppressLint("ShowToast")
public class SpAcitivity extends Activity implements OnClickListener 
{
	private CheckBox forward;
	private CheckBox comment;
	/**
	 * Disabled while a send is pending; re-enabled when validation fails, on handler messages 3002
	 * and 9002, and on the back key.
	 */
	private Button publish;//发言文字键
	private Handler handler;
	public Button returnBtn;//返回
	/**
	 * Written by the send thread before it posts 9002; the handler reads it only after that
	 * message arrives, so the message queue orders the write before the read.
	 */
	private String jsonData;
	public  CheckBox synchr_account;//同步到空间
	public  Button atButton;//@
	public  Button faceButton;//表情
	public  Button topicButton;//话题
	public Button takePicButton;//拍照
	/**
	 * Shown and hidden together with pager; the pair forms the emoji panel that face() and the
	 * back key toggle.
	 */
	public static  LinearLayout bu;
	private Thread sendMessageThread;//发送信息线程
	public  static EditText inputMessage;// 消息内容
	/**
	 * face() treats null as a marker meaning it has hidden the keyboard itself, and uses it to
	 * decide which way to toggle.
	 */
	private static InputMethodManager imm;
	/**
	 * Created on the send thread and paused and dropped from the UI thread by clearResours and the
	 * back key.
	 */
	private BaseTaskOfCommunity bt;//连网类
	private ImageView imageView = null;///选中的照片
	public  static ViewPager pager;///PagerAdapter
	private CustomDialog connetDialog;//连网动态
	/**
	 * Screen width in pixels, set in initView.
	 */
	public  static  int max=0; ///获得手机的最大宽度
	private Button btn_count;//文字统计，分为两个小按钮
	private CommonString commonString;
	private DisplayMetrics displayMetrics;
 
	public static int height;
	public static float densi;
	private Bitmap pic = null;
	private Bitmap photo = null;
	/**
	 * Evaluated once when the class loads; the camera writes its output file into this directory.
	 */
	public static String PICPATH=Environment.getExternalStorageDirectory()+"/DCIM/Camera";//拍摄时照片存放目录
	/**
	 * Decoder options shared by every picture path; they are used only for images over 15 KB.
	 */
	private BitmapFactory.Options option ;
	/**
	 * 1 = new post, 2 = repost, 3 = comment; it chooses the title, the visible controls, the send
	 * URL and what happens after a successful send.
	 */
	public int displayType=1; //判断是那一个界面进入SpAcitivity 默认为发言界面
	private TextView textCount;
	private int utid;
	/**
	 * 0 or 1 from the forward or comment checkbox; sent as isSynch for a repost and as isForward
	 * for a comment.
	 */
	private int isForward=0;//是否转发
	/**
	 * When true, take() offers a third item that removes the picture.
	 */
	public boolean isDisplayPic=false;//是否显示照片
	private PivView pv;//自定义view
 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 顶部标题及显示区域代码
		super.onCreate(savedInstanceState);
		//将当前Activity对象存储到全局静态对象中，在退出应用程序时需要关闭所有当前运行的Activity
		CommonStatic.allActivityList.add(this);
		// Must run before setContentView, because Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置此窗口属性

		setContentView(R.layout.speak); // 设置显示区域布局
		// 获取屏幕分辨率
		displayMetrics = new DisplayMetrics();
		// The height and density are kept in static fields so other code can read them without a
		// reference to this screen.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		height = displayMetrics.heightPixels;
		System.out.println("屏幕分辨率为:" + displayMetrics.widthPixels + " * " + displayMetrics.heightPixels);
		densi = displayMetrics.density;
		// The camera output directory has to exist before take() hands a file in it to the camera.
		initPicPath();
		initHandler();

		// Extras are read before initView, because initTitleText reads displayType to pick the
		// title and controls.
		if(this.getIntent().hasExtra("tid")){
			utid=this.getIntent().getIntExtra("tid", 0);
		}
		if(this.getIntent().hasExtra("displayType")){
			displayType =getIntent().getIntExtra("displayType", 1);
		}
		option = new BitmapFactory.Options();
		// Asks the decoder to subsample large images instead of loading them at full size.
		option.inSampleSize = 6;
		initView();
		initInputMethodManager();
	}

	@Override
	protected void onDestroy() {
		// Leaves the list that the quit dialog finishes, so a closed screen is not kept.
		CommonStatic.allActivityList.remove(this);
		super.onDestroy();
	}


	private void initPicPath() {
		//创建存放拍照图片的文件目录
		File file=new File(PICPATH);
		if(!file.exists()){
			file.mkdirs();
		}
	}


	/**
	 * 9002 is posted by sendMessageThread. The handler is also passed to BaseTaskOfCommunity,
	 * which is the only other sender here, so 3002 reaches this switch from there. Nothing here
	 * posts 9008.
	 */
	private void initHandler() {
		// Handler() binds to the looper of the creating thread, which is the UI thread here, so
		// handleMessage may touch views even though messages come from the send thread.
		handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				TLog.d(msg.what+"");
				switch (msg.what) 
				{
				//接收网络不好消息于前台Activity
				case 3002:
					// Network failure: the post was not accepted, so the button is released for
					// another try.
					Toast.makeText(SpAcitivity.this,getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					publish.setEnabled(true);
					break;
				case 9002:
					// 如果返回的json数据不为空
					if (jsonData!=null){
						// The first parsed row carries the status fields "code" and "msg".
						ArrayList<HashMap<String, Object>> list = JsonUtil.parseSpeakJson(jsonData);
						// 检测是否发送成功
						if(list.size()>0){
							String code = (String) list.get(0).get("code");
							String message=(String) list.get(0).get("msg");
							// Only the code "1" counts as success; any other code or a missing
							// code shows the server's msg and keeps the screen open for a retry.
							if(code!=null&&code.equals("1")){
								clearResours();
								// 首页发送信息
								if(displayType==1){
									DisplayToast("发送完成");
									// Clears the static sync selections so the next post does not
									// inherit them.
									SpAcitivity.isChecksina=null;
									SpAcitivity.isChecktencent=null;
									Intent intentback=new Intent(); //利用intent对象接收需要返回的参数
									intentback.putExtra("tid", utid);
									intentback.putExtra("type", CommonStatic.enterActionDetailType);
									// Only a new post returns tid and the entry type to the
									// calling page, using result code 93.
									HtmlWebView.handlerResult(SpAcitivity.this,commonString,93,intentback);
									SpAcitivity.this.finish();
								}
								// 转发信息
								if(displayType==2){
									DisplayToast("发送完成");
									SpAcitivity.this.finish();
								}
								// 评论信息
								if(displayType==3){
									DisplayToast("发送完成");
									SpAcitivity.this.finish();
								}
							}else{
								DisplayToast(message);
								if(connetDialog!=null){
									connetDialog.dismiss();
								}
							}
						}else{
							// An empty parse result is treated as failure with a generic message.
							DisplayToast("发送失败");
							if(connetDialog!=null){
								connetDialog.dismiss();
							}
						}
					}
					// Reached for every 9002, including when jsonData is null, so the button never
					// stays disabled after a reply.
					publish.setEnabled(true);
					break;
				case 9008:
					DisplayToast(CommonStatic.tip_message.messageSendFail);
					break;
				}
			}
		};
	}
	/**
	 * 初始化输入法
	 */
	private void initInputMethodManager() {
		// Runs once, 500 ms after creation, on the Timer's own thread, and assigns the static imm
		// from there.
		Timer timer=new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//实现键盘的弹出和隐藏。
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		},500);
	}
        /*********************************页面的初始化***********************************************/
	private void initView() {	
		publish = (Button)findViewById(R.id.fabu);
		inputMessage = (EditText)findViewById(R.id.publish_Message);
		faceButton = (Button)findViewById(R.id.face);// 表情

		btn_count=(Button)findViewById(R.id.count);//字数统计

		synchr_account = (CheckBox)findViewById(R.id.synchr_account);//同步到第三方	
		forward = (CheckBox)findViewById(R.id.forward);//转播
		comment = (CheckBox)findViewById(R.id.comment);//评论
		imageView = (ImageView) this.findViewById(R.id.pic);


		// Uses the deprecated Display.getWidth, which gives the width in pixels.
		max=getWindowManager().getDefaultDisplay().getWidth(); 
		pager = (ViewPager)findViewById(R.id.vPager);

		bu=(LinearLayout)findViewById(R.id.displayImg);

		atButton = (Button)findViewById(R.id.at);// @用户信息
		takePicButton = (Button)findViewById(R.id.take_pic);//拍照
		topicButton = (Button)findViewById(R.id.speak);// 话题
		returnBtn = (Button)findViewById(R.id.return1);
		textCount = (TextView)findViewById(R.id.text_count);//输入框字数显示
		// The Application object is cast to CommonString, which holds the page names, the
		// geolocation and the sync flags used when sending.
		commonString=(CommonString)getApplication();
		// Must come after the lookups above, because it changes the visibility of synchr_account,
		// forward and comment.
		initTitleText();
		initOnClickListener();//所有组件的点击事件
		//实现对输入框输入长度的实时监听
		initTextChangedListener();//实现文字输入监听	
		initPageAdapter();
	}
    private void initPageAdapter() {
		// This adapter reports zero pages and builds no views, so the pager shows nothing by
		// itself; only its visibility is switched.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public void startUpdate(View arg0) {
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return false;
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				return null;
			}

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public void finishUpdate(View arg0) {
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
			}
		});
	}

	/**
	 * 根据进入界面的类型设置标题和组件显示
	 */
	private void initTitleText() {
		// Mode 1 keeps the layout's default controls; modes 2 and 3 hide sync and picture taking
		// and show only their own checkbox.
		TextView tv = (TextView)findViewById(R.id.title_text);
		CheckBox box = (CheckBox)findViewById(R.id.synchr_account);
		Button take_pic = (Button)findViewById(R.id.take_pic);
		if(1==displayType){
			// 发言
			tv.setText("发言");
			// tipMessage is the question shown by the exit confirmation when the return button is
			// pressed with text entered.
			tipMessage="退出发言";
		}else if(2==displayType){
			// 转发
			synchr_account.setVisibility(View.GONE);
			forward.setVisibility(View.VISIBLE);
			comment.setVisibility(View.GONE);
			take_pic.setVisibility(View.GONE);
			tv.setText("转发");
			tipMessage="退出转发";
		}else if(3==displayType){
			// 评论
			synchr_account.setVisibility(View.GONE);
			comment.setVisibility(View.VISIBLE);
			forward.setVisibility(View.GONE);
			take_pic.setVisibility(View.GONE);
			tv.setText("评论");
			tipMessage="退出评论";
		}
	}

	/**
	 * 界面click事件
	 */
	private void initOnClickListener() {
		faceButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		takePicButton.setOnClickListener(this);
		topicButton.setOnClickListener(this);
        synchr_account.setOnClickListener(this);
        imageView.setOnClickListener(this);
		btn_count.setOnClickListener(this);
		publish.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		forward.setOnClickListener(this);
		// A view holds one click listener, so this replaces the earlier registration of this
		// activity for synchr_account.
		synchr_account.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				System.out.println("ssssssssss");
				// With neither account linked the box is unchecked again and the user is pointed
				// to the sync settings.
				if(commonString.sinaFlag==0&&commonString.tencentFlag==0){
					DisplayToast("没有同步任何账号,可进入\"更多->同步设置\"");
					synchr_account.setChecked(false);
				}else{
					// Each linked account marks its static flag 1, otherwise 0; mode 1 does not
					// send these flags.
					if(commonString.sinaFlag==0){
							isCheckedsina=0;
					}else{
							isCheckedsina=1;
					}
					if(commonString.tencentFlag==0){
						isCheckedtencent=0;
					}else{
						isCheckedtencent=1;
					}
					 CustomDialog dialog = new CustomDialog(SpAcitivity.this, AlertType.DIALOG_WAITING, 1);
					 dialog.setMessage("这是一个消息提示框！");
					 dialog.show();
				}	
			}
		});
		// Checking either visible box sets isForward to 1 and unchecking sets it to 0; only one of
		// forward and comment is shown in each mode.
		comment.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
				    isForward=1;
				}else {// check框的监听事件，直接点击改变的时候启作用
					isForward=0;
				}				
			}	
		});
		forward.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
				    isForward=1;
				}else {// check框的监听事件，直接点击改变的时候启作用
					isForward=0;
				}				
			}

		});
		// Replaces the listener set on comment above; the behaviour is identical.
		comment.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					isForward=1;
				}else {// check框的监听事件，直接点击改变的时候启作用
					isForward=0;
				}				
			}

		});
	}
	/**
	 * 实现文字输入监听
	 */
	private void initTextChangedListener() {
		inputMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			/**
			 * 统计输入字数
			 */
			public void afterTextChanged(Editable s) {
				// Remaining characters: 150 typed gives -10 in red, 140 gives 0 in black, and an
				// empty box hides the count button and shows 140.
				int disCount = 140 - s.length();
				if (s.length() >0) {
					btn_count.setVisibility(View.VISIBLE);// 让计数按钮显示
					if (s.length()>140) {// 大于140个文字，是怎么样呢
						textCount.setTextColor(Color.RED);
					} else {
						textCount.setTextColor(Color.BLACK);
					}
				} else {
					btn_count.setVisibility(View.GONE);
				}
				textCount.setText(disCount+"");
			}
		});
	}

	/**
	 * 界面click事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return1:
			// With nothing typed the screen closes at once; a new post still returns its result to
			// the caller as after a successful send.
			if(inputMessage.getText().toString().length()==0){
				clearResours();
				// 如果是发言界面，将新的值返回给上一个页面
	               if(displayType==1){
	            	   Intent intentback=new Intent(); //利用intent对象接收需要返回的参数
					 	intentback.putExtra("tid", utid);
					 	intentback.putExtra("type", CommonStatic.enterActionDetailType);
					    HtmlWebView.handlerResult(SpAcitivity.this,commonString,93,intentback);
	               }
					SpAcitivity.this.finish();					
			}else{
				// With text typed the user must confirm first; the mode's tipMessage is the
				// question.
				new AlertDialog.Builder(SpAcitivity.this)
				.setTitle("温馨提示")
				.setIcon(R.drawable.dialog_question)
				.setMessage(tipMessage)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() 			
				{
					@Override
					public void onClick(DialogInterface dialog,int which) 
					{
						clearResours();
						if(displayType==1){
			            	   Intent intentback=new Intent(); //利用intent对象接收需要返回的参数
							 	intentback.putExtra("tid", utid);
							 	intentback.putExtra("type", CommonStatic.enterActionDetailType);
							    HtmlWebView.handlerResult(SpAcitivity.this,commonString,93,intentback);
			               }
						SpAcitivity.this.finish();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,int which) 
					{
						dialog.dismiss();			
					}
				})				
				.show();
			}
			break;
			//发送内容
		case R.id.fabu:
			sendMessage();
			break;
			//表情
		case R.id.face:
			face();
			break;
			//at  
		case R.id.at:
			at();
			break;
			// 拍照或则用户相册
		case R.id.take_pic:
			take();
			break;
			//话题
		case R.id.speak:
			speak();
			break;
			//字数统计
		case R.id.count:
			count();
			break;
			// 显示大图
		case R.id.pic:
			pic();
			break;
		}
	}
	public  static String isChecksina;
	public static String isChecktencent;
	public static int isCheckedsina=0;
	public static int isCheckedtencent=0;
	/**
	 * 发送信息
	 */
	private void sendMessage() {

		// Disabled first, so a second press cannot start another send while this one is pending.
		publish.setEnabled(false);
		String image="";
		if(pic!=null){
			byte[] bytes = bitmap2Bytes(pic);
			// The picture is re-encoded as JPEG at quality 80 and sent inline as a base64 data
			// URI; pic is then cleared, so each picked picture is encoded for one press only.
			image ="data:image/jpeg;base64,"+MyBase64.encode(bytes).trim();
			bytes=null;
			pic=null;
		}
		//没有输入文字的时候，判断用户是否有图片上传，如果有图片上传，就说是用户是做一次图片的分享
		if(!image.equals("")){
			//如果文字没有输入，就显示分享图片的文字
			if(inputMessage.getText().toString().trim().equals("")){
				// A picture with no text still needs a caption to pass the 2-character minimum
				// below.
				inputMessage.setText("分享图片");
			}
		}
		//转发时没有输入文字，就显示转发微博的文字
		if(2==displayType){
			// A repost with empty text gets a default text.
			if(inputMessage.getText().toString().equals("")){
				inputMessage.setText("转发微博");
			}
		}
		// The length is counted in Java chars: 1 char is rejected, and 2 to 140 are accepted.
		if(inputMessage.getText().toString().length()<2){
			DisplayToast("消息文字至少要2个字。");
			publish.setEnabled(true);
			return;
		}else if(inputMessage.getText().toString().length()>140){
			DisplayToast("消息文字不可以超过140个字。");
			publish.setEnabled(true);
			return;
		}else{
			// The progress dialog opens only once validation has passed; the handler dismisses it
			// on failure, and the screen closes on success.
			connetDialog =new CustomDialog(SpAcitivity.this,CustomDialog.AlertType.DIALOG_ALERT);
			connetDialog.show();
		}
		//发表微博都有地理位置信息的
		if(1==displayType){
			// synchTo joins the two static selections: both set gives "a,b", only the first gives
			// "a,", and only the second gives "b".
			String synchTosina="";
			String synchToToqq="";
			if(isChecksina!=null){
				synchTosina=isChecksina+",";
			}
			if(isChecktencent!=null){
				synchToToqq=isChecktencent;				
			}
			// Content and image are URI-encoded; the position is latitude,longitude from the
			// application object, and direction is sent empty.
			sendMessageThread("/social/"+commonString.speakPage+".do?content="+Uri.encode(inputMessage.getText().toString())+"&image="+Uri.encode(image)+"&synchTo="+synchTosina+synchToToqq+"&position="+commonString.dGeoLatitude+","+commonString.dGeoLongitude+"&from=Android&direction=");
			//转发微博
		}else if(2==displayType){
			// Reposts carry the source tid and the forward checkbox state as isSynch.
			sendMessageThread("/social/"+commonString.transmitPage+".do?tid="+utid+"&content="+Uri.encode(inputMessage.getText().toString())+"&image="+Uri.encode(image)+"&isSynch="+isForward+"&position="+commonString.dGeoLatitude+","+commonString.dGeoLongitude+"&from=Android&direction=");
			//评论微博
		}else if(3==displayType){
			// Only the comment mode trims the content, after the length check has measured the
			// untrimmed text.
			sendMessageThread("/social/"+commonString.commentPage+".do?tid="+utid+"&content="+Uri.encode(inputMessage.getText().toString().trim())+"&image="+Uri.encode(image)+"&isForward="+isForward+"&position="+commonString.dGeoLatitude+","+commonString.dGeoLongitude+"&from=Android&direction=");
		}
	}
	/**
	 * 清除输入的文字
	 */
	private void count() {
		// Confirms and then empties the input; clearing it also fires afterTextChanged, which
		// hides the count button.
		new AlertDialog.Builder(SpAcitivity.this)
		.setTitle("注意")
		.setIcon(R.drawable.dialog_question)
		.setMessage("清除文字")
		.setPositiveButton("确定",new DialogInterface.OnClickListener() 			
		{
			@Override
			public void onClick(DialogInterface dialog,int which) 
			{
				inputMessage.setText(null);
				textCount.setTextColor(Color.BLACK);
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which) 
			{
				dialog.dismiss();
			}
		})				
		.show();
	}
	//跳到大图页面
	private void pic() {
		// Opens the full-size view only when a picture path is known; request code 2 lets
		// onActivityResult remove the picture if that screen returns 80.
		if(picPath!=null&&!"".equals(picPath)&&(imageView!=null||imageView.getWidth()<=0)){
			Intent pic_intent = new Intent(SpAcitivity.this, Dispic.class);
			// The path travels to Dispic in an Image object under the map key "img".
			Image image=new Image();
			image.map=new HashMap<String, String>();
			image.map.put("img", picPath);
			pic_intent.putExtra("key", image);
			pic_intent.setClass(this, Dispic.class);
			startActivityForResult(pic_intent,2);
		}
	}
	/**
	 * at功能描述
	 */
	private void at() {
		Intent atIntent = new Intent();
		atIntent.setClass(SpAcitivity.this, AtActivity.class);
		// The mention picker and the topic picker both use request code 5, so onActivityResult
		// tells their replies apart by extras key only.
		startActivityForResult(atIntent, 5);
	}


	// 话题功能描述
	private void speak() {
		Intent intent = new Intent();
		intent.setClass(SpAcitivity.this, Topic.class);
		startActivityForResult(intent, 5);
	}

	/**
	 * 表情功能描述
	 */
	private void face() {
		//判断软键盘是否显示
		if(imm==null){
			//隐藏ViewPage
			//实现键盘的弹出和隐藏。
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			//修改表情图标
			faceButton.setBackgroundResource(R.drawable.image_face);
			pager.setVisibility(View.GONE);
			bu.setVisibility(View.GONE);					
		}else{
			//隐藏软键盘，显示表情
			if(imm!=null&&imm.isActive()) {
				// Hides the keyboard using the decor view's window token, then nulls imm so the
				// next press takes the show-keyboard branch.
				imm.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
				imm=null;
			}
			// The page indicator view and its page listener are created on first use and then
			// reused.
			if(pv==null){				
				//关联ViewPage用
				pv=new PivView(this.getApplicationContext());
				pager.setOnPageChangeListener(new MyOnPageChangeListener(pv));
			}
			pager.setVisibility(View.VISIBLE);
			bu.setVisibility(View.VISIBLE);
			//修改表情按钮图标
			faceButton.setBackgroundResource(R.drawable.image_keyboard);
		}

	}

	/*********************************拍照*****************************************/

	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTORESOULT = 3;// 结果
	private static final int PHOTOPIC=4;//本地图片
	private static String picName;
	public String tipMessage;
	private static String picPath="";//拍摄照片存放目录
	/**
	 * The third item, clear picture, is offered only while a picture is shown, and its index 2 is
	 * acted on only in that state.
	 */
	private void take() {
		String[] item=null;
		if(isDisplayPic){
			item  = new  String[]{"拍照", "用户相册", "清除图片"};
		}else{
			item  = new  String[]{"拍照", "用户相册"};
		}
		AlertDialog.Builder builder=new AlertDialog.Builder(SpAcitivity.this);
		builder.setTitle("设置");
		builder.setItems(item, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item) {
				if(item==0){
					Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// getPhotoFileName also stores the name in picName, because the camera result
					// carries no path and onActivityResult rebuilds it from picName.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PICPATH+"/"+getPhotoFileName())));
					startActivityForResult(intent, PHOTOHRAPH);
				}
				if(item==1){
					Intent intent = new Intent(Intent.ACTION_PICK,null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
					// Gallery pick of any image type; the result arrives as request 4 with the
					// content URI in data.
					startActivityForResult(intent, PHOTOPIC);
				}
				if(isDisplayPic){
					if(item==2){
						imageView.setImageBitmap(null);
						picPath=null;
						isDisplayPic=false;
						if(pic!=null){
							pic=null;
						}
					}
				}
			}
		});
		AlertDialog alert=builder.create();
		alert.show();
	}
       /*********************************** show toast ********************************************/
	public  void DisplayToast(String str) {
		Toast.makeText(SpAcitivity.this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pauses any pending network task and drops the bitmap references before the screen closes.
	 */
	private void clearResours() {
		if(bt!=null)
		{
			bt.pause();
			bt=null;
		}
		if(pic!=null)
		{
			pic=null;
		}
		if(photo!=null){
			photo=null;
		}
	}


	/*********************************获取activity回调事件********************************************/
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// 大图页面返回，删除图片
		if(requestCode==2){
			// Only result code 80 from the full-size view removes the picture; any other result
			// leaves everything as it is.
			if(resultCode!=80){
				return;
			}
			imageView.setImageBitmap(null);
			picPath=null;
			isDisplayPic=false;
			if(pic!=null){
				pic=null;
			}
		}
		// Activity.RESULT_CANCELED is 0, so a cancelled camera, gallery, crop or picker stops
		// here.
		if(resultCode==NONE){
         return;
		}
		// 拍照
		if(requestCode==PHOTOHRAPH){
			System.out.println("方向===="+getWindowManager().getDefaultDisplay().getOrientation());
			// Rebuilt from the static picName set when the camera was started.
			picPath=PICPATH+"/"+picName;		
			File picture=new File(picPath);	
			FileInputStream fis = null;//创建文件流对象
			try {
				fis = new FileInputStream(picture);
			} catch (FileNotFoundException e) {
			}
			if(fis!=null){
				int len=0;
				try {
					// available() is used as the file size for the 15 KB test.
					len = fis.available();
				} catch (IOException e) {
					e.printStackTrace();
				}
				len=len/1024;
				// Integer KB: a 20,000-byte file gives 19 and is subsampled, while a 15,000-byte
				// file gives 14 and is decoded at full size.
				if(len>15){
					//将本地的图片，转换为Bitmap位图
					pic= BitmapFactory.decodeFile(picture.getAbsolutePath(),option);
				}else{
					pic= BitmapFactory.decodeFile(picture.getAbsolutePath(),null);
				}
			}		
			imageView = (ImageView) findViewById(R.id.pic);
			imageView.setImageBitmap(pic);
			isDisplayPic=true;
		}

		// 选取本地图片
		if(requestCode==PHOTOPIC){
			ContentResolver resolver = getContentResolver();
			Uri originalUri = data.getData(); 
			// A null path means the provider has no DATA column or row; the bytes are still read
			// through the content URI.
			picPath=getRealPathFromURI(originalUri);
			System.out.println("path===="+picPath);
			try
			{
				Bitmap bm=null;
				// The whole picked image is read into memory, starting with a 3,500,000-byte buffer.
				byte[] mContent = getBytesFromInputStream(resolver.openInputStream(Uri.parse(originalUri.toString())),3500000);
				FileInputStream fis = null;//创建文件流对象
				try {
					if(picPath!=null)
						fis = new FileInputStream(picPath);
				} catch (FileNotFoundException e) {
				}
				if(fis!=null){
					int len=0;
					try {
						len = fis.available();
					} catch (IOException e) {
						e.printStackTrace();
					}
					len=len/1024;
					// The size comes from the file on disk when a path exists, but the bitmap is
					// always decoded from the bytes already read.
					if(len>15){
						bm = getPicFromBytes(mContent, option); 
					}else{
						bm = getPicFromBytes(mContent, null); 
					}
				}else if(picPath==null){
					// No file path (the provider gives none): the size is that of the bytes read.
					bm = getPicFromBytes(mContent, mContent.length/1024>15 ? option : null);
				}	

				// pic is what sendMessage encodes; bm may be null if the bytes do not decode.
				pic=bm;
				imageView = (ImageView) this.findViewById(R.id.pic);
				imageView.setImageBitmap(bm);
				isDisplayPic=true;
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		// The camera result may come with null data, so that check is made only after the camera
		// and gallery branches.
		if (data == null) {
			return;
		}
		//缩放
		if (requestCode == PHOTOZOOM) {
			// PHOTOZOOM is also 2, the request code of the full-size view, so a result 80 with
			// data from that screen reaches this branch too.
			startPhotoZoom(data.getData());
		}
		//处理结果
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The cropped bitmap comes back in the "data" extra because startPhotoZoom asks
				// for return-data; it is only shown, since sendMessage encodes pic, not photo.
				photo = (Bitmap) extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);///将程序内存中的bitmat对象转换成输出流,并压缩成jpeg格式,压缩后把数据存放到tream流对象中去
				imageView = (ImageView) this.findViewById(R.id.pic);
				imageView.setImageBitmap(photo);
				isDisplayPic=true;
			}
		}
		//判断是否关联成功
		if (requestCode == 5&&resultCode==RESULT_OK){
			Bundle bundle=data.getExtras();
			//获取
			if(bundle.getString("FromB")!=null){
				int index = inputMessage.getSelectionStart(); 
				Editable edit = inputMessage.getEditableText(); 
				// Inserts at the cursor when it lies inside the text; a cursor at the end (index
				// equals length) or a missing one appends and moves the cursor to the end.
				if (index >= 0 && index < edit.length()){ 
					edit.insert(index, bundle.getString("FromB")); 
				} else {  
					inputMessage.setText(inputMessage.getText()+bundle.getString("FromB"));
					inputMessage.setSelection(inputMessage.getText().length());
				} 
			}
			if(bundle.getString("From")!=null){
				String str1=bundle.getString("From");
				int index = inputMessage.getSelectionStart(); 
				Editable edit = inputMessage.getEditableText(); 
				if (index >= 0 && index < edit.length()){ 
					edit.insert(index, str1); 
				} else {  
					inputMessage.setText(inputMessage.getText()+str1);
					inputMessage.setSelection(inputMessage.getText().length());
				} 
				inputMessage.setSelection(inputMessage.getText().length());			
			}
			if(bundle.getString("atContent")!=null){
				String str1= bundle.getString("atContent");
				// Mention content is always appended at the end, whatever the cursor position.
				inputMessage.setText(inputMessage.getText()+str1);
				inputMessage.setSelection(inputMessage.getText().length());	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 调用系统裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// The system crop action is asked for a 1:1 crop scaled to 64 by 64 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		// return-data makes the crop result carry the bitmap in the extras instead of writing a
		// file.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESOULT);
	}
	/**
	 * 读取指定长度的图片byte流
	 */
	public static byte[] getBytesFromInputStream(InputStream is,int bufsiz) throws IOException
	{
		// bufsiz is the starting size; the buffer doubles whenever the stream outgrows it. An empty
		// stream returns a zero-length array.
		int total = 0;
		// Reads go through a 4 KB chunk, so each read adds at most 4096 bytes.
		byte[] bytes = new byte[4096];
		ByteBuffer bb = ByteBuffer.allocate(bufsiz);

		while (true)
		{
			int read = is.read(bytes);
			if (read == -1)
				break;
			// Example: with a 3,500,000-byte buffer holding 3,498,000 bytes, a 4096-byte read no
			// longer fits; the flipped contents are copied into a new 7,000,000-byte buffer before
			// the put.
			if (bb.remaining() < read)
				bb = ByteBuffer.allocate(bb.capacity() * 2).put((ByteBuffer) bb.flip());
			bb.put(bytes, 0, read);
			total += read;
		}
		byte[] content = new byte[total];
		// Flipping switches the buffer from writing to reading, so get copies the total bytes from
		// position 0.
		bb.flip();
		bb.get(content, 0, total);
		return content;
	}
	/**
	 * 将制定长度的byte流组装成bitmap位图
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,BitmapFactory.Options opts)
	{
		// Null bytes give null; bytes that cannot be decoded also make BitmapFactory return null.
		if (bytes != null)
			if (opts != null)
			{
				return BitmapFactory.decodeByteArray(bytes, 0,bytes.length, opts);
			} else
			{
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}


	// 使用系统当前日期加以调整作为照片的名称
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Produces IMG_ followed by fourteen digits from year to second, so two shots taken in the
		// same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		picName = dateFormat.format(date) + ".jpg";
		return picName;
	}
	//本地路径
	public String getRealPathFromURI(Uri contentUri) 
	{ 
		// Returns the file path from the first row of the DATA column for the picked content URI,
		// or null when the provider has no such column or row.
		String[] proj = { MediaStore.Images.Media.DATA };  
		// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null); 
		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
		if (column_index < 0 || !cursor.moveToFirst()) 
			return null; 
		return cursor.getString(column_index); 
	}
	/** 
	 * 将Bitmap位图转换成byte流数组
	 * @param bm 位图
	 * @return
	 */
	public   byte[] bitmap2Bytes(Bitmap bm) {  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// JPEG at quality 80.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);  
		return baos.toByteArray();  
	}
	/**
	 * 返回键的事件
	 */
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Only back key-down is handled here; key-up and every other key go to the default
		// dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&(event.getAction() == KeyEvent.ACTION_DOWN)) {
			if(bt!=null){
				bt.pause();
				bt = null;
				TLog.d("联网取消..");
			}
			publish.setEnabled(true);
			// A pending send is cancelled above; an open progress dialog is then only closed, and
			// the screen stays.
			if(connetDialog!=null&&connetDialog.isShowing()){
				connetDialog.dismiss();
				return true;
			}
			// With the emoji panel open, back just closes it; otherwise it asks whether to leave
			// the whole app.
			if(pager.getVisibility()==View.VISIBLE&&bu.getVisibility()==View.VISIBLE){
				pager.setVisibility(View.GONE);
				bu.setVisibility(View.GONE);
			}else{
				new AlertDialog.Builder(SpAcitivity.this)
				.setIcon(R.drawable.dialog_question)
				.setTitle("退出应用程序")
				.setMessage("是否退出"+getResources().getString(R.string.app_name)+"软件?")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Exiting finishes every registered activity and then kills the process.
						CommonStatic.destoryAllActivity=true;
						SpAcitivity.this.finish();
						//退出应用程序中所有的当前Activity
						for(Activity activity: CommonStatic.allActivityList){
							activity.finish();
						}
						//摧毁当前进程
						android.os.Process.killProcess(android.os.Process.myPid());
						//直接退出当前进程
						System.exit(0);
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}else{
			return super.dispatchKeyEvent(event);
		}
		// Handled back presses return false after acting.
		return false;	
	}
	/**
	 * 开启线程发送信息
	 * @param sendMessage  URL
	 */
	private void sendMessageThread(final String sendMessage) 
	{
		// A new thread is built for every send, and bt is created on it.
		sendMessageThread = new Thread() 
		{
			public void run() 
			{
        		bt=null;
				// Receiving the handler lets BaseTaskOfCommunity post 3002 on network failure.
				bt = new BaseTaskOfCommunity(SpAcitivity.this,handler);
				// Blocks this background thread until the reply arrives; the reply, or null, is
				// left in jsonData.
				jsonData = bt.ParseM(sendMessage);
				TLog.d("jsondata"+"~~~~~~~~~"+jsonData);
				// Posted even when jsonData is null, so the handler always re-enables the publish
				// button.
				Message msg = handler.obtainMessage(9002);
				handler.sendMessage(msg);		
			}
		};
		// A thread just created is never alive, so this check always passes and each call starts
		// the new thread.
		if (!sendMessageThread.isAlive()) {
			TLog.d("new download");
			sendMessageThread.start();
		}
	}
	/*********************************封装的内部类********************************************/
	class MyOnPageChangeListener implements OnPageChangeListener {
		PivView pv=null;
		public MyOnPageChangeListener(PivView pv) {
			this.pv=pv;
		}
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		/**
		 * Passes the selected page index to pv.updateButton.
		 */
		public void onPageSelected(int arg0) {
			pv.updateButton(arg0);
		}

	}

}
