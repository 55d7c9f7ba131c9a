/*
 * Wraps an int array whose length is set by the constructor argument.
 */
package com.ralvovio.driverbook.view.triffic;

public class buffer {
	int[] bufferX;
	public buffer(int size)
	{
		bufferX=new int[size];
	}
}
