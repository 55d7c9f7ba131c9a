/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.ralvovio.driverbook.error;

public class UiProjectException extends Exception{

	private static final long serialVersionUID = 1L;

	public UiProjectException(String message){
		super(message);
	} 
}
