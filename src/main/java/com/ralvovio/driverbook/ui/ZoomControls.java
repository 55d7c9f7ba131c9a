/*
 * Replaces the platform zoom control's built-in children with the two ZoomButtons from layout
 * zoom_controls. It then routes the listener, zoom-speed, enable and focus methods to those
 * buttons instead of the superclass's own.
 */
package com.ralvovio.driverbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ZoomButton;

import com.ralvovio.driverbook.R;

/**
 * 放大缩小控制组件
 */
public class ZoomControls extends android.widget.ZoomControls{
	protected final ZoomButton mZoomIn;
	protected final ZoomButton mZoomOut;
	
	public ZoomControls(Context context) {
		this(context,null);
	}

	public ZoomControls(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
		//移除来自super的子view
		removeAllViews();
		View view = ((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.zoom_controls, this,true);
		
		mZoomIn = (ZoomButton) view.findViewById(R.id.zoomIn);
		mZoomOut = (ZoomButton) view.findViewById(R.id.zoomOut);			
	}
	
	@Override
	public void setOnZoomInClickListener(View.OnClickListener listener) {
		mZoomIn.setOnClickListener(listener);
	}

	@Override
	public void setOnZoomOutClickListener(View.OnClickListener listener) {
		mZoomOut.setOnClickListener(listener);
	}

	@Override
	public void setZoomSpeed(long speed) {
		// The speed is the repeat interval of each ZoomButton while it is held down, so both get
		// the same value.
		mZoomIn.setZoomSpeed(speed);
		mZoomOut.setZoomSpeed(speed);

	}
	
	@Override
	public void setIsZoomInEnabled(boolean isEnabled) {
        mZoomIn.setEnabled(isEnabled);
    }

	@Override
    public void setIsZoomOutEnabled(boolean isEnabled) {
        mZoomOut.setEnabled(isEnabled);
    }
    
    @Override
    public boolean hasFocus() {
        // Focus counts as held whenever either inflated button has it.
        return mZoomIn.hasFocus() || mZoomOut.hasFocus();
    }
}
