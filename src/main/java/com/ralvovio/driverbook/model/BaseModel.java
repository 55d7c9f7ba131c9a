/*
 * Serializable root for model classes, with only a fixed serialVersionUID.
 */
package com.ralvovio.driverbook.model;

import java.io.Serializable;

public class BaseModel  implements Serializable{

	private static final long serialVersionUID = 2191049075147797275L;

}
