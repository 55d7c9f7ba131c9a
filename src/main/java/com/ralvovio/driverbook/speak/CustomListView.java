/*
 * Pull-to-refresh ListView driven from onTouchEvent: a press counts only while the first row is
 * visible, moves toggle the header text between the pull and release prompts, and a release more
 * than PULL_DISTANCE pixels below the press calls the listener once. refreshing blocks new
 * triggers until onRefreshComplete.
 */
package com.ralvovio.driverbook.speak;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 功能：下拉刷新列表。在首行可见时向下拉过一定距离后松开，调用 OnRefreshListener.onRefresh，
 * 直到 onRefreshComplete。
 */
public class CustomListView extends ListView {
	/**
	 * Compared with raw y deltas: pressing at y=100 and releasing at y=190 moves 90, which
	 * triggers.
	 */
	private static final int PULL_DISTANCE = 80;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private TextView header;
	private boolean refreshing;
	/**
	 * -1 means no gesture is being tracked.
	 */
	private float startY = -1;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 10, 0, 10);
		header.setText("下拉刷新");
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && !refreshing)
				header.setText(ev.getY() - startY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && !refreshing && ev.getY() - startY > PULL_DISTANCE
					&& refreshListener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		}
		// Every event still reaches ListView so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}
}
