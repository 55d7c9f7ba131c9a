/*
 * Decodes one block of point-of-interest records at offset, stores their count in
 * RoadString.pioNum[num] and returns them. Each record is a 1-byte unsigned name length, the GBK
 * name, a 1-byte signed type and two ints kept in pioInfo[0]. A 4-byte name therefore makes a
 * record of 1+4+1+8 = 14 bytes.
 */
package com.ralvovio.driverbook.view.triffic;

import com.ralvovio.driverbook.custom.Common;
import com.ralvovio.driverbook.custom.RoadString;

import java.io.UnsupportedEncodingException;

public class PioBata  {
	public static int[] pioName = null;
	public int pioNameLen;
	
	public Pio[] getPio(byte[] data,int offset,int num) 
	{		
		int ind = offset;
		int pNum = Common.byteToInt(data, ind);
		
		RoadString.pioNum[num] = pNum;
		
		Pio[] pio = new Pio[pNum];
		
		ind += 4;
		
		for(int i = 0;i < pNum;i++)
		{
			pio[i] = new Pio();
			
			pioNameLen = data[ind] & 0xFF;
			pio[i].pioNameLen = pioNameLen;
			ind += 1;
			
			// A zero name length skips the decode below and leaves this empty name in place.
			pio[i].pioName = new String();
			pio[i].pioInfo = new int[1][2];
			
			for(int j = 0; j < pioNameLen; j +=2)
			{
				try 
				{
					String str = new String(data,ind,pioNameLen,"GBK");
					pio[i].pioName = str;
				} catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
			}
			
			ind += pioNameLen;
			
			int pioType = data[ind];
			pio[i].pioType = pioType;
			ind += 1;
			
			pio[i].pioInfo[0][0] = Common.byteToInt(data,ind);
			ind += 4;

			pio[i].pioInfo[0][1] = Common.byteToInt(data,ind);
			ind += 4;		
		}

		data = null;
		return pio;
	}
}
