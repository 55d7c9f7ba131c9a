package com.ralvovio.driverbook.view.triffic;

public class Node {
	// 指定点ID+
	int id = 0;
	// 路段信息
	int[][] roadInfo;
	// 路段是否被使用过+
	boolean used = false;
}
