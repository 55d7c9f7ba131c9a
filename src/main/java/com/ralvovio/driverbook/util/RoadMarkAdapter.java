package com.ralvovio.driverbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.custom.CommonColorView;
import com.ralvovio.driverbook.custom.CommonString;

import java.util.ArrayList;
import java.util.Map;

/**
 * @ClassName: RoadMarkAdapter.java
 * @Description:  ListView显示图片适配器
 * 
 * 
 */
public class RoadMarkAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Map<String, Object>> mList;
	/**
	 * mIndex[0] is the key of the icon Bitmap and mIndex[1] the key of the label; at least two
	 * entries are required.
	 */
	private String[] mIndex;
	private int mColor = Color.TRANSPARENT;
	private Context mContext = null;
	/**
	 * @param context
	 * @param index
	 *            绑定的Map的键Index
	 * @param list
	 *            ListView里的Item数据(Map)
	 */
	public RoadMarkAdapter(Context context, String[] index,
			ArrayList<Map<String, Object>> list) {

		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mIndex = index;
		mContext = context;
	}

	/**
	 * @param context
	 * @param index
	 *            绑定的Map的键Index
	 * @param list
	 *            ListView里的Item数据(Map)
	 * @param color
	 *            成员字体颜色
	 */
	public RoadMarkAdapter(Context context, String[] index,
			ArrayList<Map<String, Object>> list, int color) {

		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mIndex = index;
		this.mColor = color;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, so click handlers cannot rely on getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The value under mIndex[0] must be a Bitmap or null, or the cast throws.
		Bitmap mIcon = (Bitmap) this.mList.get(position).get(this.mIndex[0]);
		// A missing label prints as " null" through string concatenation.
		String mItem = " " + (String) this.mList.get(position).get(this.mIndex[1]);

		ViewHolder holder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.icon, null);
			holder = new ViewHolder();

			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout);
			holder.text = (CheckedTextView) convertView
					.findViewById(R.id.simple_list_item_icon_tv);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.simple_list_item_icon_iv);
			// Recycled rows carry their holder in the tag, which avoids repeated findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		new CommonColorView(mContext);
		// The application object must be a CommonString, or this cast throws. Unless a color was
		// given, its text color is read on every bind, so a change applies the next time a row is
		// drawn.
		CommonString string=(CommonString) mContext.getApplicationContext();
		holder.text.setTextColor(mColor != Color.TRANSPARENT ? mColor : string.textColor); 
		holder.text.setText(mItem);
		// Set even when null, so a recycled row does not keep the previous icon.
		holder.icon.setImageBitmap(mIcon);
		return convertView;
	}

	private class ViewHolder {
		LinearLayout linearLayout;
		CheckedTextView text;
		ImageView icon;
	}
}
