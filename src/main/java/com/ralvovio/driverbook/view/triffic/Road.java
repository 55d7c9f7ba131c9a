/*
 * Road tables for one block, filled by ParseBata and indexed by road; each roadInfo row holds
 * interleaved x,y ints.
 */
package com.ralvovio.driverbook.view.triffic;

public class Road {
	// 路段名称+
	public String[] roadName = null;
	// 路段名称长度+
	public byte[] roadNameLen = null;
	// 路段标志+
	public byte[] roadProperty = null;
	// 路段轨迹点+
	public int[][] roadInfo = null;
}
