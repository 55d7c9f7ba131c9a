/*
 * Holder for a two-dimensional int array in info.
 */
package com.ralvovio.driverbook.view.triffic;

public class River 
{
	public River()
	{		
	}
	
	public int[][] info;
}
