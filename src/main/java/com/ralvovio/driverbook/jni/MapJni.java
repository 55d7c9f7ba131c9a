/*
 * Declares native map calls over byte arrays: setup with screen size and thread count, refresh
 * into an image buffer, moving, zooming by step or scale, and parameter and segment queries. It
 * loads no library itself, so one must already be linked before any call.
 */
package com.ralvovio.driverbook.jni;

public class MapJni {
	public native int abc();
	public native int initMap(byte[] data,byte[] par,int w,int h,int threadNum,int stritchType,int maxZ);
	public native int refresh(byte[] img);
	public native void releaseMap();
	public native void move(int[] x,int y[]);
	public native void zoomInScale(int scale);
	public native void zoomIn();
	public native void zoomOutScale(int scale);
	public native void zoomOut();
	public native byte[] getImage(); 
	/**
	 * 
	 * @param type1 是否百度经纬度转取图源经纬度,type1=0,原样返回；=1转换,经=x,纬=y
	 * @param type2 是否取图源经纬度转百度经纬度,type2=0,原样返回；=1转换,经=x,纬=y
	 */
	public native byte[] getTakerPar(int type1,int type2);
	public native double[] getMapPar();
	public native void setSeg(int id);
	public native int getSeg();
}
