/*
 * A Gallery that swallows flings: onFling reports the gesture as handled without scrolling, so
 * pages change only by dragging or by setSelection. Both constructors enable static
 * transformations.
 */
package com.ralvovio.driverbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class TipGallery extends Gallery{

	public TipGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true); //设置对渐变效果有一定作用
	}

	public TipGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true); //设置对渐变效果有一定作用
	}

	// 禁止快速滑动翻页
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}
}
