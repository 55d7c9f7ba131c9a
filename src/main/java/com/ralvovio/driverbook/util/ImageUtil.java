/*
 * Bitmap helpers: a list of maps for a list adapter, a PNG byte round trip, screen-sized decoding,
 * and a full-screen tip overlay. The overlay pages through drawable resources in a TipGallery,
 * keeps only the current page and its neighbours decoded in a shared cache, and removes itself
 * when the cancel button on the last page is tapped.
 */
package com.ralvovio.driverbook.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvovio.driverbook.R;
import com.ralvovio.driverbook.ui.TipGallery;
import com.ralvovio.driverbook.ui.TipGalleryAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ImageUtil {
	public static ArrayList<Map<String, Object>> getSimpleAdapter(Context context,Bitmap[] listImage,String[] listName){
		ArrayList<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		// The count comes from listName, so listImage must be at least as long; each map holds the
		// image under "imag" and the name under "name".
		int size =listName.length;
		for(int i=0;i<size;i++)
		{		
			Map<String, Object> map=new TreeMap<String, Object>();
			map.put("imag", listImage[i]);
			map.put("name", listName[i]);
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Bitmap转换为byte[] 
	 */
	public static byte[] Bitmap2Bytes(Bitmap bmp){  
		byte[] bs = null;
		if (null != bmp) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect; a null bitmap yields
			// null.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bs = baos.toByteArray();		
		}
		return bs;
	}   

	/**
	 * byte[]转换成Bitmap
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array gives null without decoding.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return null;
	}
	
	/**
	 * 加载图片提示,提供对imgView的回调
	 */
	public static void loadTipImg(final Context ctx,final int[] imgSrc,
			final ViewGroup layParent,final View refreshView,final View.OnClickListener btnCallBack){
		// Shared with the adapter: the adapter fills slots when pages are shown, and the listeners
		// below recycle them.
		final Bitmap[] dataCache = new Bitmap[imgSrc.length];
		final FrameLayout layTip = (FrameLayout) View.inflate(ctx, R.layout.operation_tip, null);
		final TipGallery tipGallery = (TipGallery) layTip.findViewById(R.id.op_tip_gallery);		
		final ImageView btnCancelHelper = (ImageView) layTip.findViewById(R.id.btnCancelHelper);
		
		TipGalleryAdapter adapter = new TipGalleryAdapter(ctx,imgSrc,dataCache);//设置源图片
		tipGallery.setAdapter(adapter);	
		tipGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps only the current page and its two neighbours; at position 3, slots 0 and 1
				// and every slot from 5 on are recycled and set to null.
				releaseBitmapCache(dataCache, position - 1, position + 1);//回收资源				
				btnCancelHelper.setVisibility(View.GONE);
				// The cancel button is hidden on each new page and shown again only on the last
				// one.
				if(position == tipGallery.getCount() - 1) 
					btnCancelHelper.setVisibility(View.VISIBLE);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		tipGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap moves to the next page; on the last page it does nothing, so only the
				// cancel button closes the overlay.
				if(position + 1 < tipGallery.getCount()){
					tipGallery.setSelection(position + 1);
				}
			}
		});
		
		btnCancelHelper.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(btnCallBack != null)
				    btnCallBack.onClick(v);//回调
				// The caller's callback runs before the overlay is removed; then the view given as
				// refreshView is asked to redraw.
				layParent.removeView(layTip);
				if(refreshView != null)
				    refreshView.postInvalidate();
				// Passing the array length as both bounds makes the first loop recycle every slot
				// and the second loop do nothing.
				releaseBitmapCache(dataCache,dataCache.length,dataCache.length);
			}
		});
		// The overlay is attached only after its adapter and listeners are set up.
		layParent.addView(layTip);
	}
	
	public static void loadTipImg(Context ctx,int[] imgSrc,
			final ViewGroup layParent,final View refreshView){
		loadTipImg(ctx,imgSrc,layParent,refreshView,null);
	}
	
	public static void loadTipImg(Context ctx,int[] imgSrc,
			final ViewGroup layParent){
		loadTipImg(ctx,imgSrc,layParent,null,null);
	}
	
	public static void loadTipImg(Context ctx,int[] imgSrc,
			final ViewGroup layParent,final View.OnClickListener btnCallBack){
		loadTipImg(ctx,imgSrc,layParent,null,btnCallBack);
	}
	
	/**
	 * 释放指定区间之外的bitmap资源
	 */
	private static void releaseBitmapCache(Bitmap[] data,int startIndex,int endIndex){
		// Slots before startIndex are cleared; a negative startIndex, as at page 0, clears none.
		for(int i = 0;i < startIndex;i++){
			Bitmap bm = data[i];
			if(bm != null){
				data[i] = null;
				bm.recycle();
			}
		}
		
		// Slots after endIndex are cleared, so the range from startIndex to endIndex, both
		// included, survives.
		for( int i = endIndex + 1;i < data.length;i++){
			Bitmap bm = data[i];
			if(bm != null){
				data[i] = null;
				bm.recycle();
			}
		}
	}
	
	/**
	 * 获取适合屏幕大小的Bitmap
	 */
	public static Bitmap getScaleBitmap(Resources res,int resId,int dstWidth,int dstHeight){
		Bitmap temp = BitmapFactory.decodeResource(res, resId);
		// Stretches to exactly dstWidth by dstHeight without keeping the aspect ratio and without
		// filtering. At the decoded size the source itself comes back and is kept.
		Bitmap img = Bitmap.createScaledBitmap(temp, dstWidth, dstHeight, false);
		if (img != temp) temp.recycle();
		return img;
	}
}
