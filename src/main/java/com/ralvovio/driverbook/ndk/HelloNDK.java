/*
 * Activity that loads the native library "ndk" and provides helpers. readFile copies a whole asset
 * into a MapData and records success or failure in g_status. printByte dumps a byte array to
 * standard output as hex pairs, sixteen per line, between marker lines, using int2Bcd for each
 * four-bit digit.
 */
package com.ralvovio.driverbook.ndk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class HelloNDK extends Activity {
	static {
		System.loadLibrary("ndk");
	}
	int g_status;
	/** Called when the activity is first created. */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ImageView iv = new ImageView(this);
		
	}	

	
    /**
     * On any exception the returned MapData is the empty one (size 0, null value) and g_status is
     * -2.
     */
    public MapData readFile(String str)
    {
    	MapData data = new MapData();
    	byte b[] = new byte[1024];
    	try {
    		InputStream in = getResources().getAssets().open(str);
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		int nRead = 0;
    		while (true) {
    			// Appends only the nRead bytes actually read from each chunk of up to 1024,
    			// stopping at -1.
    			nRead = in.read(b);
    			if (nRead == -1) {
    				break;
    			}
    			out.write(b, 0, nRead);    		
    				}
    		byte[] retValue = out.toByteArray();
    		data = new MapData(retValue, retValue.length);
    		g_status=0;
    		in.close();
    		out.close(); 
    		
    	}catch (Exception e) {
    		g_status = -2;
    		
    	}
    	return data;
    }


    static void printByte(byte[] data) {
		int len = data.length;
		String char1;
		String char2;
		System.out.println("B=============================================================");
		for (int i = 0; i < len; i++) {
			if ((i != 0) && (i % 16 == 0))
				System.out.println("");
			// Adding 256 moves a negative byte into 0..255: for example, -1 becomes 255, which
			// splits into 15 and 15 and prints as "FF".
			if (data[i] < 0) {
				int byte1 = (data[i] + 256) / 16;
				int byte2 = (data[i] + 256) % 16;
				char1 = int2Bcd(byte1);
				char2 = int2Bcd(byte2);
			} else {
				int byte1 = data[i] / 16;
				int byte2 = data[i] % 16;
				char1 = int2Bcd(byte1);
				char2 = int2Bcd(byte2);
			}
			System.out.print(char1 + char2 + ",");

		}
		System.out.println("");
		System.out.println("E-------------------------------------------------------------");
	}

	/**
	 * Maps 0 to 15 to one hex digit; any other value matches no case and returns null.
	 */
	static String int2Bcd(int i1) {
		String charTmp = null;
		switch (i1) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			charTmp = "" + i1;
			break;
		case 10:
			charTmp = "A";
			break;
		case 11:
			charTmp = "B";
			break;
		case 12:
			charTmp = "C";
			break;
		case 13:
			charTmp = "D";
			break;
		case 14:
			charTmp = "E";
			break;
		case 15:
			charTmp = "F";
			break;
		}
		return charTmp;
	}
}
