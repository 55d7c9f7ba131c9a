/*
 * Decodes one block of road data, starting at offset, into slot num of the shared RoadString
 * tables. The block is a 4-byte road count, then for each road a 1-byte unsigned name length, that
 * many GBK name bytes, a 4-byte point count and that many x,y int pairs. Each road's points are
 * copied into both allRoad[num].roadInfo and roadPoint[num], interleaved as x0,y0,x1,y1.
 * roadLimitPoint[num] gets the indices of each road's extreme points.
 */
package com.ralvovio.driverbook.view.triffic;

import com.ralvovio.driverbook.custom.Common;
import com.ralvovio.driverbook.custom.RoadString;

import java.io.UnsupportedEncodingException;

public class ParseBata 
{
	public int[] roadName = null;
	public int roadNameLen;
	
	public ParseBata() 
	{	
	}

	public void getRoad(byte[] data,int offset,int num) 
	{		
		int ind = offset;
		
		int roadNum = Common.byteToInt(data, ind);
		RoadString.roadNum[num] = roadNum;
		ind+= 4;

		RoadString.allRoad[num] = new Road();

		RoadString.allRoad[num].roadNameLen = new byte[roadNum];
		RoadString.allRoad[num].roadInfo = new int[roadNum][];
		RoadString.allRoad[num].roadName = new String[roadNum];
		
		RoadString.roadPoint[num] = new int[roadNum][];
		RoadString.roadLimitPoint[num] = new int[roadNum][];

		for(int i = 0;i < roadNum;i++)
		{			
			// Masked so the byte reads as unsigned: 0xC8 gives 200 rather than -56. It is stored
			// back as a byte below, so readers of roadNameLen must mask it again.
			roadNameLen = data[ind] & 0xFF;
			ind += 1;
			
			RoadString.allRoad[num].roadNameLen[i] = (byte)roadNameLen;
			
			try 
			{
				String tempRoadName = new String(data,
						ind,roadNameLen,"GBK");
				RoadString.allRoad[num].roadName[i] = tempRoadName;
			} catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}

			// Advanced even when decoding failed, so the fields that follow stay aligned.
			ind += roadNameLen;
			
			int roadInfoNum = Common.byteToInt(data, ind);
			ind += 4;
			
			RoadString.allRoad[num].roadInfo[i] = null;
			// Two ints per point, so 5 points take 10 slots.
			RoadString.allRoad[num].roadInfo[i] = new int[roadInfoNum*2];
			RoadString.roadPoint[num][i] = new int[roadInfoNum*2];
			RoadString.roadLimitPoint[num][i] = new int[4];
			
			int minX = 0;
			int minY = 0;
			int maxX = 0;
			int maxY = 0;
			int minXInd = 0;
			int minYInd = 0;
			int maxXInd = 0;
			int maxYInd = 0;
			for(int j = 0;j < roadInfoNum;j++)
			{				
				RoadString.allRoad[num].roadInfo[i][j*2] = Common.byteToInt(data, ind); 
				ind += 4;
				RoadString.allRoad[num].roadInfo[i][j*2+1] = Common.byteToInt(data, ind); 
				ind += 4;
				
				RoadString.roadPoint[num][i][j*2] = RoadString.allRoad[num].roadInfo[i][j*2];
				RoadString.roadPoint[num][i][j*2+1] = RoadString.allRoad[num].roadInfo[i][j*2+1];
				// The first point seeds all four extremes. The strict comparisons below keep the
				// earliest index on ties, and a road with no points leaves all four indices at 0.
				if(j == 0)
				{
					minX = RoadString.allRoad[num].roadInfo[i][j*2];
					minY = RoadString.allRoad[num].roadInfo[i][j*2+1];
					maxX = RoadString.allRoad[num].roadInfo[i][j*2];
					maxY = RoadString.allRoad[num].roadInfo[i][j*2+1];
				}
				else 
				{					
					if(minX > RoadString.allRoad[num].roadInfo[i][j*2])
					{
						 minX = RoadString.allRoad[num].roadInfo[i][j*2];
						 minXInd = j;
					}
					if(minY > RoadString.allRoad[num].roadInfo[i][j*2+1])
					{
						 minY = RoadString.allRoad[num].roadInfo[i][j*2+1];
						 minYInd = j;
					}
					if(maxX < RoadString.allRoad[num].roadInfo[i][j*2])
					{
						 maxX = RoadString.allRoad[num].roadInfo[i][j*2];
						 maxXInd = j;
					}
					if(maxY < RoadString.allRoad[num].roadInfo[i][j*2+1])
					{
						 maxY = RoadString.allRoad[num].roadInfo[i][j*2+1];
						 maxYInd = j;
					}
				}
			}
			// The order is the index of min X, min Y, max X and max Y; these are point numbers,
			// not array slots.
			RoadString.roadLimitPoint[num][i][0] = minXInd;
			RoadString.roadLimitPoint[num][i][1] = minYInd;
			RoadString.roadLimitPoint[num][i][2] = maxXInd;
			RoadString.roadLimitPoint[num][i][3] = maxYInd;
		}
		data = null;
	}
}
