/*
 * Runs a screen that lists users fetched page by page from a social endpoint, lets the user tick
 * some, and returns their nicknames as an "@nick " string in the result intent. A worker thread
 * fetches one page into atJsondata and posts 8000 (replace) or 8001 (append) to a main-thread
 * Handler. saveData or addData then turns the reply into rows, caches the JSON text in the "cache"
 * preferences under "_at_" plus atPage, and starts a second thread for avatars, which posts 8002
 * or 8003 to redraw. On start, initData fills the list from that cache before any network load.
 */
package com.ralvovio.driverbook.speak;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ralvovio.driverbook.util.Tool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AtActivity extends Activity {
	private Button returnBtn, okBtn;
	private CustomListView customListView;
	private CommonString commonString;
	private Handler handler;
	/**
	 * Page number of the last request; written by the download thread and set from the cache size
	 * in initData.
	 */
	public int currentPage = 1;
	public final int pageSize = 20;
	/**
	 * Latest raw reply, written on the download thread and read on the main thread once its
	 * 8000/8001 message arrives; null when the request failed.
	 */
	private String atJsondata;
	private BaseTaskOfCommunity bt;
	private CheckboxAdapter listItemAdapter;
	/**
	 * Rows added by the last appended page only, so that avatar loading covers just the new users.
	 */
	private ArrayList<HashMap<String, Object>> listitem1;
	private Tool tool;
	/**
	 * Decoded avatars keyed by their cache file path, so rows redrawn later skip a second decode.
	 */
	private HashMap<String, Bitmap> headMap;
	private Thread downLoadListThread, downLoadHeadThread;
	private LinearLayout more;
	private View progressBarMore;
	private TextView moreText;
	private ProgressBar progressBar;
	private ImageView refresh;
	/**
	 * inSampleSize 2 makes file decodes come out at half width and half height, a quarter of the
	 * pixels.
	 */
	private BitmapFactory.Options option;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonStatic.allActivityList.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.at);
		// The handler and views must exist before initData, because it fills the adapter and
		// updates the footer built in initView.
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

	/**
	 * The Handler is created on the main thread inside onCreate, so every message is handled on
	 * the UI thread and may touch views.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 处理消息
				TLog.d(msg.what + "");
				switch (msg.what) {
				case 7009:
					initData();
					break;
				case 3002:
					Toast.makeText(
							AtActivity.this,
							AtActivity.this.getResources().getString(
									R.string.network_error), Toast.LENGTH_SHORT)
							.show();
					break;
				case 8000:
					downLoadListThread = null; // its reply is in: the next load may start
					saveData();
					break;
				case 8001:
					downLoadListThread = null;
					addData();
					break;
				case 8002:
					updateListItem();
					break;
				case 8003:
					updateListItem();
					break;
				default:
					break;
				}
			}
		};
	}

	int size = 10;

	/**
	 * Replaces the whole list with the first page; an empty or unparsable reply leaves the old
	 * rows in place, but the spinner and footer are still reset.
	 */
	private void saveData() {
		if (atJsondata != null) {

			ArrayList<HashMap<String, Object>> list = JsonUtil
					.parseAtJson(atJsondata);
			if (list != null && list.size() > 0) {
				listItemAdapter.listData.clear();
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// 准备列表列表项的数据
					map.put("face", list.get(i).get("face"));
					map.put("nickName", list.get(i).get("nickname"));
					map.put("gender", list.get(i).get("gender"));
					map.put("province", list.get(i).get("province"));
					map.put("city", list.get(i).get("city"));
					map.put("uid", list.get(i).get("uid"));
					// Rows that carry a "statusCode" key are parsed but not shown.
					if (list.get(i).get("statusCode") == null) {
						listItemAdapter.listData.add(map);
					}
				}
				/* 记录缓存 */
				SharedPreferences shared = getSharedPreferences("cache",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor sharedata = shared.edit();
				// The full reply is cached, so a restart rebuilds exactly this page.
				sharedata.putString("_at_" + commonString.atPage, atJsondata);
				sharedata.commit();
				playSounds("sounds/tip.wav");
				// The thread gets a copy: the list shown is cleared and refilled by later loads.
				downHeadPic(new ArrayList<HashMap<String, Object>>(listItemAdapter.listData), false);
			}
		}
		refresh.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// Redraws at once; the avatar thread posts another 8002 when its files are written.
		Message msg = handler.obtainMessage(8002);
		handler.sendMessage(msg);
	}

	/**
	 * 添加数据
	 */
	private void addData() {
		// Adds a further page below the current rows, skipping users already listed by uid.
		if (atJsondata != null) {
			ArrayList<HashMap<String, Object>> list = JsonUtil
					.parseAtJson(atJsondata);
			list = filterRecoder(list, listItemAdapter.listData);
			if (listitem1 != null) {
				listitem1.clear();
			} else {
				listitem1 = new ArrayList<HashMap<String, Object>>();
			}
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// 准备列表列表项的数据
					map.put("face", list.get(i).get("face"));
					map.put("nickName", list.get(i).get("nickname"));
					map.put("gender", list.get(i).get("gender"));
					map.put("province", list.get(i).get("province"));
					map.put("city", list.get(i).get("city"));
					map.put("uid", list.get(i).get("uid"));
					if (list.get(i).get("statusCode") == null) {
						listItemAdapter.listData.add(map);
						listitem1.add(map);
					}
				}
				// When every user in the page was a duplicate, the size is 0 here, so neither the
				// cache nor the list is touched; the avatar pass on an empty list still posts
				// 8003, which redraws.
				if (list.size() > 0) {
					/* 记录缓存 */
					SharedPreferences shared = getSharedPreferences("cache",
							Activity.MODE_PRIVATE);
					SharedPreferences.Editor sharedata = shared.edit();
					String preStr = getCache();
					// Joins two cached JSON arrays as text: everything before the cache's last ']'
					// plus ',' plus the new reply after its first '['. For example, {"l":[A,B]}
					// and {"l":[C]} become {"l":[A,B,C]}. If the cache holds no ']', it is left
					// unchanged.
					int preIndex = preStr.indexOf("]");
					if (preIndex >= 0) {
						StringBuffer sb = new StringBuffer();
						sb.append(preStr.substring(0, preStr.lastIndexOf("]")));
						sb.append(",");
						sb.append(atJsondata.substring(atJsondata.indexOf("[")+1, atJsondata.length()));
						sharedata.putString("_at_" + commonString.atPage,
								sb.toString());
						sharedata.commit();
					}
					updateListItem();
					playSounds("sounds/tip.wav");
				}
				// Avatars for appended rows are kept as bytes in each row map rather than written
				// to files. The copied list still holds the same map objects, so getView sees the
				// bytes.
				downHeadPic(new ArrayList<HashMap<String, Object>>(listitem1), true);
			}
		}
		progressBarMore.setVisibility(View.GONE);
		refresh.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	private void initonRefreshListener() {
		customListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新
				refresh.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				downLoadListData(false);
				size++;
			}
		});
	}

	private void initOnClickListener() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				if (bt != null) {
					// Calls pause on the last request task and drops it before the screen closes.
					bt.pause();
					bt = null;
				}
				finish();
			}
		});
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// moreText is only visible when rows exist (see updateListItem), so the footer
				// loads nothing on an empty list.
				if (moreText.getVisibility() == View.VISIBLE) {
					progressBarMore.setVisibility(View.VISIBLE);
					refresh.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					downLoadListData(true);
				}
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				downLoadListData(false);
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the reply from the positions ticked in the adapter. For example, ticked
				// rows "Li" and "Wang" give "@Li @Wang ", with a trailing space.
				String atContent = "";
				HashMap<Integer, Boolean> state = listItemAdapter.state;
				for (int i = 0; i < listItemAdapter.getCount(); i++) {
					System.out.println("state.get(" + i + ")=="
							+ state.get(i));
					// state holds only ticked positions, because unticking removes the key.
					if (state.get(i) != null) {
						String nickName = ((HashMap<String,Object>) listItemAdapter.getItem(i)).get("nickName").toString();
						atContent = atContent+"@"+nickName+" ";
					}
				}
				Intent intent = new Intent(AtActivity.this, SpAcitivity.class);
				intent.putExtra("atContent", atContent);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		};
		okBtn.setOnClickListener(listener);
	}

	private void initView() {
		commonString = (CommonString) getApplication();
		returnBtn = (Button) findViewById(R.id.at_return);
		okBtn = (Button) findViewById(R.id.at_ok);
		customListView = (CustomListView) findViewById(R.id.at_messages);
		listItemAdapter = new CheckboxAdapter(this);
		customListView.setAdapter(listItemAdapter);
		headMap = new HashMap<String, Bitmap>();
		option = new BitmapFactory.Options();
		option.inSampleSize = 2;
		customListView.setFocusable(false);
		more = (LinearLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.more, null);
		customListView.addFooterView(more);
		progressBarMore = more.findViewById(R.id.progressBar);
		moreText = (TextView) more.findViewById(R.id.moreText);
		progressBar = (ProgressBar) findViewById(R.id.at_progressBar);
		refresh = (ImageView) findViewById(R.id.at_refresh);
		updateListItem();
		initonRefreshListener();
		initOnClickListener();
	}

	private void updateListItem() {
		// Ends any pull-to-refresh animation, then switches the footer between the "no content"
		// mark and the "more" label, depending on whether rows exist.
		customListView.onRefreshComplete();
		if (listItemAdapter == null) {
			listItemAdapter = new CheckboxAdapter(this);
			customListView.setAdapter(listItemAdapter);
		} else {
			if (listItemAdapter.listData == null
					|| listItemAdapter.listData.size() == 0) {
				more.findViewById(R.id.noContent).setVisibility(View.VISIBLE);
				moreText.setVisibility(View.GONE);
				progressBarMore.setVisibility(View.GONE);
			} else {
				more.findViewById(R.id.noContent).setVisibility(View.GONE);
				moreText.setText("更 多");
				moreText.setVisibility(View.VISIBLE);
				progressBarMore.setVisibility(View.GONE);
			}
			listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the cached pages from earlier loads; with no cache, nothing is listed until a refresh
	 * or pull.
	 */
	private void initData() {
		tool = new Tool();
		String cashMessage = getCache();
		if (!cashMessage.equals("")) {
			ArrayList<HashMap<String, Object>> list = JsonUtil
					.parseAtJson(cashMessage);
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// 准备列表列表项的数据
				map.put("uid", list.get(i).get("uid"));
				map.put("face", list.get(i).get("face"));
				map.put("nickName", list.get(i).get("nickname"));
				map.put("gender", list.get(i).get("gender"));
				map.put("province", list.get(i).get("province"));
				map.put("city", list.get(i).get("city"));
				if (list.get(i).get("statusCode") == null) {
					listItemAdapter.listData.add(map);
				}
			}
			// "more" goes on after the cached pages.
			currentPage = (list.size() + pageSize - 1) / pageSize;
			updateListItem();
		}
	}

	/**
	 * 获取Json数据
	 * 
	 * @param addData
	 */
	private void downLoadListData(final boolean addData) {
		// Until a load's reply is handled, another pull or tap starts no second one (they would
		// race on currentPage and atJsondata).
		if (downLoadListThread != null && downLoadListThread.isAlive())
			return;
		downLoadListThread = new Thread() {
			@Override
			public void run() {
				// The page number is chosen on the worker thread, just before the request, and it
				// travels with the request into atJsondata.
				if (addData) {
					currentPage++;
				} else {
					currentPage = 1;
				}
				bt = new BaseTaskOfCommunity(AtActivity.this, handler);
				atJsondata = bt.ParseM("/social/" + commonString.atPage
						+ ".do?currentPage=" + currentPage + "&pageSize="
						+ pageSize + "");
				// A page that failed to load is asked for again on the next "more".
				if (addData && atJsondata == null)
					currentPage--;
				TLog.d("jsondata~~~~~~~~~" + atJsondata);
				// 8000 tells the handler to replace the list and 8001 tells it to append.
				int i = 8000;
				if (addData) {
					i = 8001;
				}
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
	 * 读取缓存
	 */
	private String getCache() {
		// Returns "" when nothing is cached for the current atPage, which initData treats as no
		// cache.
		SharedPreferences sp = getSharedPreferences("cache",
				Context.MODE_PRIVATE);
		String cacheData = sp.getString("_at_" + commonString.atPage, "");
		return cacheData;
	}

	/**
	 * Fetches each row's avatar from its "face" URL on a background thread, skipping rows without
	 * a face or uid, and users whose uid file already exists in speakHead/. When done, it posts
	 * 8002 after a refresh or 8003 after an append.
	 */
	private void downHeadPic(final ArrayList<HashMap<String, Object>> list,
			final boolean addData) {
		downLoadHeadThread = new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> map = list.get(i);
					try {
						if (map.get("face") != null) {
							String fileName = null;
							if (map.get("uid") != null) {
								fileName = map.get("uid").toString();
							}
							if (fileName != null
									&& !tool.isExsitFile(commonString.path
											+ commonString.imageCachePath
											+ "speakHead/", fileName)) {
								byte[] imageByte = getImage(map.get("face")
										.toString());
								// On append, the bytes go into the row map, even when null; on
								// refresh, only non-null bytes are written to a file named by the
								// uid.
								if (addData) {
									map.put("imageByte", imageByte);
								} else {
									if (imageByte != null) {
										tool.insertSDCard(imageByte,
												commonString.path
														+ commonString.imageCachePath
														+ "speakHead/",
												fileName);
									}
								}
							}
						}
					} catch (Exception e) {
						TLog.e(e.getMessage());
					}
				}
				int i = 8002;
				if (addData) {
					i = 8003;
				}
				Message msg = handler.obtainMessage(i);
				handler.sendMessage(msg);
			}
		};
		if (!downLoadHeadThread.isAlive()) {
			downLoadHeadThread.start();
		}
	}

	/**
	 * 获取byte数组图片
	 * 
	 * @param httpUrl
	 */
	private byte[] getImage(String httpUrl) {
		// Reads the whole HTTP response into memory, 1 KB at a time, and returns it; any malformed
		// URL, connection or read error yields null.
		byte[] imageByte = null;
		URL imgurl = null;
		HttpURLConnection con = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		BufferedInputStream bis = null;
		byte[] tmpbyte = new byte[1024];
		int len = -1;
		try {
			imgurl = new URL(httpUrl);
		} catch (MalformedURLException e1) {
			TLog.d("读取图片错了");
			return null;
		}
		try {
			con = (HttpURLConnection) imgurl.openConnection();
			con.setDoInput(true);
			con.connect();
			is = con.getInputStream();
			bis = new BufferedInputStream(is);
			bos = new ByteArrayOutputStream();
			while ((len = bis.read(tmpbyte)) != -1) {
				bos.write(tmpbyte, 0, len);
			}
			imageByte = bos.toByteArray();
			return imageByte;
		} catch (Exception e) {
			TLog.d("读取图片错了");
			return null;
		} finally {
			// A return inside finally replaces the earlier result, so if closing a stream throws,
			// null is returned even after a full read.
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
	}

	/**
	 * 对比，去除重复
	 * 
	 * @param newRecoder
	 * @param oldRecoder
	 */
	private ArrayList<HashMap<String, Object>> filterRecoder(
			ArrayList<HashMap<String, Object>> newRecoder,
			ArrayList<HashMap<String, Object>> oldRecoder) {
		// Null or empty input returns null, and addData then adds no rows.
		if (newRecoder == null || newRecoder.size() <= 0) {
			return null;
		}
		// Removes, in place, each new record whose uid already appears in the old list, and
		// returns the same list. For example, new [u1,u2,u3] against old [u2] leaves [u1,u3].
		// Records without a uid are always kept.
		if (oldRecoder != null && oldRecoder.size() > 0) {
			for (int i = 0; i < newRecoder.size(); i++) {
				Map<String, Object> map = newRecoder.get(i);
				String uid = null;
				if (map.get("uid") != null) {
					uid = (String) map.get("uid");
				}
				if (uid != null) {
					for (int j = 0; j < oldRecoder.size(); j++) {
						Map<String, Object> tmap = oldRecoder.get(j);
						String tempUid = null;
						if (tmap.get("uid") != null) {
							tempUid = (String) tmap.get("uid");
						}
						if (tempUid != null && tempUid.equals(uid)) {
							newRecoder.remove(i);
							// 删除后下一项移到当前位置，需重新检查
							i--;
							break;
						}
					}
				}
			}
		}
		return newRecoder;
	}

	/**
	 * Backs the list with listData and remembers ticked rows by position in state.
	 */
	class CheckboxAdapter extends BaseAdapter {
		public ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

		Context context;

		public CheckboxAdapter(Context context) {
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

		/**
		 * Keys are row positions, so a tick stays with the position even if the rows at that index
		 * change.
		 */
		public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			// A fresh row view is inflated on every call, so each getView sets every field from
			// listData again.
			View view = mInflater.inflate(R.layout.at_listview, null);
			ImageView head = (ImageView) view.findViewById(R.id.at_head);
			String uid = (String) listData.get(position).get("uid");
			if (listData.get(position).get("uid") != null
					&& listData.get(position).get("face") != null) {
				// Shows the default avatar when there is neither a cached file nor downloaded
				// bytes. Rows missing a uid or a face URL get no image set here.
				if (!tool.isExsitFile(commonString.path
						+ commonString.imageCachePath + "speakHead/", uid)
						&& listData.get(position).get("imageByte") == null) {
					Resources res = getResources();
					Bitmap headmap = BitmapFactory.decodeResource(res,
							R.drawable.touxiang);
					head.setImageBitmap(headmap);
				} else {
					String face = commonString.path + commonString.imageCachePath
							+ "speakHead/" + uid;
					Bitmap bitmap = null;
					// Picks the avatar source in order: bytes held in the row, then headMap, then
					// the cached file decoded at half size. If all fail, the default drawable is
					// used.
					if (listData.get(position).get("imageByte") != null) {
						byte[] b = (byte[]) listData.get(position).get(
								"imageByte");
						bitmap = BitmapFactory.decodeByteArray(b, 0,
								b.length);
					}
					if (bitmap == null) {
						if (headMap.containsKey(face)) {
							bitmap = headMap.get(face);
						} else {
							bitmap = BitmapFactory.decodeFile(face, option);
						}
					}
					if (bitmap != null) {
						headMap.put(face, bitmap);
						head.setImageBitmap(bitmap);
					} else {
						Resources res = getResources();
						Bitmap headmap = BitmapFactory.decodeResource(res,
								R.drawable.touxiang);
						head.setImageBitmap(headmap);
					}
				}
			}

			TextView name = (TextView) view.findViewById(R.id.companyName);
			name.setText((String) listData.get(position).get("nickName"));

			TextView sex = (TextView) view.findViewById(R.id.at_sex);
			String sex_temp = (String) listData.get(position).get("gender");
			// Maps "0", "1" and "2" to their labels; any other value leaves the layout's text.
			if (sex_temp != null) {
				if (sex_temp.equals("0")) {
					sex.setText("保密");
				}
				if (sex_temp.equals("1")) {
					sex.setText("男");
				}
				if (sex_temp.equals("2")) {
					sex.setText("女");
				}
			}

			TextView province = (TextView) view.findViewById(R.id.province);
			province.setText((String) listData.get(position).get("province"));

			TextView city = (TextView) view.findViewById(R.id.city);
			city.setText((String) listData.get(position).get("city"));

			CheckBox check = (CheckBox) view.findViewById(R.id.at_check);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						state.put(position, isChecked);
					} else {
						state.remove(position);
					}
				}
			});
			// The listener is attached first, so restoring the tick writes the same value back
			// into state and leaves it unchanged.
			check.setChecked(state.get(position) != null);
			return view;
		}
	}

	private void noContent() {
	}

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		// Back press (key down) asks before quitting; super is not called for it, so the default
		// Back handling does not run on that event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(this).setIcon(R.drawable.dialog_question)
					.setTitle("退出应用程序")
					.setMessage("是否退出" + getResources().getString(R.string.app_name) + "软件?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CommonStatic.destoryAllActivity = true;
							finish();
							// Finishes every screen registered in allActivityList, then ends the
							// process.
							for (Activity activity : CommonStatic.allActivityList) {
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
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * Plays an asset sound once and releases the player when the sound completes, when it reports
	 * an error, or when setup throws.
	 */
	private void playSounds(String path) {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		AssetFileDescriptor afd = null;
		try {
			afd = getAssets().openFd(path);// 来自定义的音频文件路径
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		final MediaPlayer mp = new MediaPlayer();
		if (mp.isPlaying()) {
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
			// The completion and error listeners free the native player, because nothing else
			// keeps a reference to it.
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
}
