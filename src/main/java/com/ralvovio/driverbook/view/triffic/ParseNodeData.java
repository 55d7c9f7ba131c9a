/*
 * Builds the static node array from a byte block, replacing any previous array. The block holds a
 * 4-byte node count, then 8 bytes per node: its id and the absolute offset of its road list. Each
 * road list is a 4-byte count followed by int pairs, read through tempindex so the main offset is
 * unaffected.
 */
package com.ralvovio.driverbook.view.triffic;

import com.ralvovio.driverbook.custom.Common;

public class ParseNodeData {
	public static Node[] node = null;

	public ParseNodeData(byte[] data) {
		int offset = 0;
		// 【角点数据】
		// 角点数(4 bytes)
		int nodeNum = Common.byteToInt(data, offset);
		offset += 4;

		node = null;
		node = new Node[nodeNum];

		// 每个角点的信息
			for (int i = 0; i < nodeNum; i++) {
				node[i] = new Node();
				node[i].used = false;
				node[i].id = Common.byteToInt(data, offset);
				offset += 4;
	
				// 路段信息(动态数组)
				int tempindex = Common.byteToInt(data, offset);
				offset += 4; // pointer
				node[i].roadInfo = new int[Common.byteToInt(data, tempindex)][2];
				tempindex += 4;
				for (int j = 0; j < node[i].roadInfo.length; j++) {
					node[i].roadInfo[j][0] = Common.byteToInt(data, tempindex);
					tempindex += 4;
					node[i].roadInfo[j][1] = Common.byteToInt(data, tempindex);
					tempindex += 4;
				}
			}
		data = null;
	}
}
