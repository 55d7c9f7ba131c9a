package com.ralvovio.driverbook.ndk;

/**
 * Native calls with no Java body; each throws UnsatisfiedLinkError until a library providing it is
 * loaded.
 */
public class Jni {
	public native int getCInt();
	public native String getCString();
	public native int getCBmp(MapData data);
	public native int initMap(MapData maprb, MapData parmeter,
			int scrw, int scrh, int ifetchNum, int istitchway, int[] izoom);
	public native int getImage();
	public native int refresh(byte[] img);
	public native void releaseBuffer();
	public native void move(int[] x,int y[]);
	public native void zoomIn();
	public native void zoomOut();
    
}
