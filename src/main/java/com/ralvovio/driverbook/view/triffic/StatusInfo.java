/*
 * One traffic record decoded by ParseNewTraffic: a section id, both status codes and their colors.
 */
package com.ralvovio.driverbook.view.triffic;

public class StatusInfo {
	
	public int sectId = 0;
	public String proColor;
	public String conColor;
	public int proStatus;
	public int conStatus;
}
