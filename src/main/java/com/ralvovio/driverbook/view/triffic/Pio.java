/*
 * One point-of-interest record; PioBata fills every field except pioIcon, and pioInfo holds one
 * x,y pair.
 */
package com.ralvovio.driverbook.view.triffic;

import android.graphics.Bitmap;

public class Pio {
	public int pioNameLen;
	public String pioName;
	public Bitmap pioIcon;
	public int pioType;
	public int[][] pioInfo;
}
