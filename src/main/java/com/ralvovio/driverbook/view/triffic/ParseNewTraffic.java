/*
 * Turns a GZIP-compressed traffic payload into per-segment colors and status codes, holding
 * RoadString.statusLock throughout. The inflated bytes hold a 4-byte record count, then 6-byte
 * records made of a 4-byte section id, a pro status byte and a con status byte. Status values 1 to
 * 4 map to color strings, and any other value stays green. Each id in RoadString.segMentID is then
 * matched against the records to fill RoadString.colorIndex and statusIndex.
 */
package com.ralvovio.driverbook.view.triffic;

import com.ralvovio.driverbook.custom.Common;
import com.ralvovio.driverbook.custom.RoadString;
import com.ralvovio.driverbook.util.TLog;

import java.io.IOException;

public class ParseNewTraffic 
{
	private static final String TAG = "ParseNewTraffic";
	public static boolean changeS;
	public static StatusInfo []statusInfo = null;
	
	public ParseNewTraffic()
	{				
		changeS = true;
	}

	public void init()
	{
	}
	
	public void parseTraffic(byte[] compress) 
	{		
		synchronized (RoadString.statusLock) {
			// Stays empty if inflating fails, which gives zero records and leaves every segment at
			// the default.
			byte[] data = new byte[0];
			// 【路况解压数据】
			try {
				data = GZIP.inflate(compress);
				TLog.d("ParseNewTraffic:  路况解压数据长度:dataLen---------------------" + data.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int offset = 0;
			// 路况记录总数(4 bytes)，每条记录6 bytes，不超过数据中实际包含的记录数
			int recordCount = data.length >= 4 ? Common.byteToInt(data, 0) : 0;
			// Caps the count at what the bytes can hold: 40 inflated bytes allow (40-4)/6 = 6
			// records, so a header of 9 becomes 6 and a negative one becomes 0.
			int maxRecords = data.length >= 4 ? (data.length - 4) / 6 : 0;
			if (recordCount < 0)
			{
				recordCount = 0;
			}
			else if (recordCount > maxRecords)
			{
				recordCount = maxRecords;
			}
			RoadString.trafficNum = recordCount;
			TLog.e(TAG, "记录路况总数:" + RoadString.trafficNum);
			
			// 值向后移四个
			offset += 4;
			// 路况记录
			statusInfo = null;
			statusInfo = new StatusInfo[RoadString.trafficNum];
			String proColor, conColor;
			for (int i = 0; i < RoadString.trafficNum; i++) 
			{
				statusInfo[i] = new StatusInfo();
				
				int trafficId = Common.byteToInt(data, offset);
				// 值向后移四个
				offset += 4;
				// Read as a signed byte; a value outside 1 to 4 keeps the green default color, but
				// its raw value is still stored as the status.
				int pro = data[offset];
				// 值向后移一个
				offset++;
				int con = data[offset];
				// 值向后移一个
				offset++;

				proColor = "#76C217";
				conColor = "#76C217";
				if(pro == 1)//急堵 #DE0000
				{
					proColor = "#DE0000";
				}
				else if(pro == 2)//缓行 #E5BE18
				{
					proColor = "#E5BE18";
				}
				else if(pro == 3)//畅通 #76C217
				{
					proColor = "#76C217";
				}
				else if(pro == 4)//未知 #818181
				{
					proColor = "#818181";
				}
				
				if(con == 1)//急堵 #DE0000
				{
					conColor = "#DE0000";
				}
				else if(con == 2)//缓行 #E5BE18
				{
					conColor = "#E5BE18";
				}
				else if(con == 3)//畅通 #76C217
				{
					conColor = "#76C217";
				}
				else if(con == 4)//未知 #818181
				{
					conColor = "#818181";
				}
				
				statusInfo[i].sectId = trafficId;
				statusInfo[i].proColor = proColor;
				statusInfo[i].conColor = conColor;
				statusInfo[i].proStatus = pro;
				statusInfo[i].conStatus = con;
			}

			int roadSectNum = RoadString.roadSectNum;
			TLog.d("ParseNewTraffic:  路段数量:dataLen---------------------" + roadSectNum);
			RoadString.colorIndex = new String[roadSectNum];
			RoadString.statusIndex = new int[roadSectNum];
			for(int i = 0;i < roadSectNum;i++)
			{
				
				int id = RoadString.segMentID[i];
				int statusLen = statusInfo.length;
				// A segment with no matching record is shown green with status 3.
				RoadString.colorIndex[i] = "#76C217";
				RoadString.statusIndex[i] = 3;
				for(int j = 0;j < statusLen;j++)
				{
					// The first matching record wins: an equal id takes the pro side, and an id
					// 10000 higher than the record's takes the con side.
					if(id == statusInfo[j].sectId)
					{
						RoadString.colorIndex[i] = statusInfo[j].proColor;
						RoadString.statusIndex[i] = statusInfo[j].proStatus;
						break;
					}
					else if(id - 10000 == statusInfo[j].sectId)
					{
						RoadString.colorIndex[i] = statusInfo[j].conColor;
						RoadString.statusIndex[i] = statusInfo[j].conStatus;
						break;
					}
				}
			}
		}
	}
}
