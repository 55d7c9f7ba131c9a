/*
 * Constructing it reads the theme's textColorPrimary, black when unset, into
 * CommonString.textColor; the application context must be a CommonString or the cast fails.
 */
package com.ralvovio.driverbook.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;

/**
 * 功能：取当前主题的正文颜色，存入 CommonString.textColor
 */
public class CommonColorView extends View {
	public CommonColorView(Context context) {
		super(context);
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		((CommonString) context.getApplicationContext()).textColor = a.getColor(0, Color.BLACK);
		a.recycle();
	}
}
