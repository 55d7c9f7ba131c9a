/*
 * Map operations that exchange data through MapData buffers and byte arrays; the static block
 * links the library at class initialization, before any native call.
 */
package com.ralvovio.driverbook.ndk;

/**
 * Native calls of the library "ndk".
 */
public class Jni {
	static {
		System.loadLibrary("ndk");
	}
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
