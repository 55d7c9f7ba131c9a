/*
 * A compound nav button, with an icon and a label inflated from layout nav_btn and styled through
 * the navBtn attributes, that shows a second icon and text colour while it is pressed. The
 * two-argument constructor inflates the children, reads the attributes and keeps the normal and
 * pressed drawables and colours in fields. onTouchEvent switches between the two sets, then leaves
 * click handling to the superclass.
 */
package com.ralvovio.driverbook.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovio.driverbook.R;

public class NavButton extends LinearLayout {
	
	ImageView btnNav;
	TextView txtNav;	
	ColorStateList textColor;
	ColorStateList textFocusColor;
	Drawable src;
	Drawable focusSrc;
	
	/**
	 * Only the attribute constructor inflates the children and reads attributes; here every field
	 * stays null, so the view has no icon or label.
	 */
	public NavButton(Context context){
		super(context);
	}
	
	public NavButton(Context context,AttributeSet attrs){
		super(context,attrs);
		
		// With attachToRoot true the inflated children are added to this view and the call returns
		// this NavButton itself, so the ids are looked up among its new children.
		LinearLayout navbtn = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nav_btn, this,true);
        btnNav = (ImageView) navbtn.findViewById(R.id.btnNav);
        txtNav = (TextView) navbtn.findViewById(R.id.txtNav);
        
        //从属性文件中获取各个属性
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.navBtn);  
        textColor = a.getColorStateList(R.styleable.navBtn_textColor);
        textFocusColor = a.getColorStateList(R.styleable.navBtn_textFocusColor);
        // The default of 15 is in pixels, and the size is later applied with COMPLEX_UNIT_PX, so
        // neither the default nor a given dimension is scaled again.
        float textSize = a.getDimensionPixelSize(R.styleable.navBtn_textSize, 15);
        String text = a.getString(R.styleable.navBtn_text);
        src = a.getDrawable(R.styleable.navBtn_src);
        focusSrc= a.getDrawable(R.styleable.navBtn_focusSrc);
        // Width and height may also be match_parent or wrap_content; when an attribute is absent
        // the icon wraps its drawable.
        int imgW = a.getLayoutDimension(R.styleable.navBtn_layout_img_width,LinearLayout.LayoutParams.WRAP_CONTENT);
        int imgH = a.getLayoutDimension(R.styleable.navBtn_layout_img_height,LinearLayout.LayoutParams.WRAP_CONTENT);
        
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(imgW, imgH);
        btnNav.setLayoutParams(btnParams);
        if(textColor != null) txtNav.setTextColor(textColor);
        txtNav.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txtNav.setText(text);
        btnNav.setImageDrawable(src);
        // A LinearLayout is not clickable by default; making it clickable lets the superclass
        // claim the DOWN event, so the matching UP or CANCEL also reach onTouchEvent and restore
        // the normal look.
        setFocusable(true);
        setClickable(true);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pressed look is set on DOWN and restored on UP or CANCEL. Each swap is skipped when
		// its attribute was not given.
		switch(event.getAction()){
		    case MotionEvent.ACTION_DOWN:
		    	if(textFocusColor != null) txtNav.setTextColor(textFocusColor);
		    	if(focusSrc != null) btnNav.setImageDrawable(focusSrc);
		    	break;
		    case MotionEvent.ACTION_CANCEL:
		    case MotionEvent.ACTION_UP:	    	
		    	if(textColor != null) txtNav.setTextColor(textColor);
		    	if(src != null) btnNav.setImageDrawable(src);
		    	break;
		}
		
		// The superclass result is returned so that click and long-click listeners still fire
		// after the look is swapped.
		return super.onTouchEvent(event);
	}

}
