/*
 * Serves one full-size ImageView per drawable resource id. Each image is decoded scaled to the
 * screen only when its page is first shown, then kept in a Bitmap array that the caller owns and
 * may clear slot by slot to free memory.
 */
package com.ralvovio.driverbook.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralvovio.driverbook.util.ImageUtil;

public final class TipGalleryAdapter extends BaseAdapter{

	private Context ctx;
	private int[] imgId;
	private Bitmap[] dataCache;
	private int screenHeight;
	private int screenWidth;
	
	public TipGalleryAdapter(Context paramContext,int[] imgId,Bitmap[] dataCache){		
		this.imgId = imgId;
		this.ctx = paramContext;
		this.dataCache = dataCache;
		
		// The screen size comes from the Activity's window, so any other Context is rejected when
		// the adapter is built.
		if(ctx instanceof Activity){
			Activity act = (Activity) ctx;
			DisplayMetrics dm = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
		}else{
			throw new UnsupportedOperationException("Unsupport the context param,use the Acitivity param please");
		}
			
	}
	
	@Override
	public final int getCount() {
		return this.imgId.length;
	}

	@Override
	public final Object getItem(int position) {
		// Item and id are both just the position; callers use the position to index imgId and the
		// cache.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View contentView, ViewGroup parent) {
		ImageView img;
		if(contentView == null){
			img = new ImageView(this.ctx);			
		}else{
			// A recycled view is reused as it is, and its bitmap is replaced below.
			img = (ImageView)contentView;		
		}
	
		if(position < getCount()){
			// A slot cleared elsewhere is decoded again, so going back to a page whose bitmap was
			// released reloads it from the resource.
			if(dataCache[position] == null)
			    dataCache[position] = ImageUtil.getScaleBitmap(ctx.getResources(), imgId[position], screenWidth, screenHeight);
			img.setImageBitmap(dataCache[position]);
		}
		// CENTER shows the screen-sized bitmap unscaled inside a view that fills the gallery.
		img.setScaleType(ImageView.ScaleType.CENTER);
		img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		return img;
		
	}

}
