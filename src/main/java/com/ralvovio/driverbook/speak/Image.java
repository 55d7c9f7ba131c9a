/*
 * Parcelable that carries one string map between screens, written as a Serializable and cast back
 * to a HashMap by CREATOR.
 */
package com.ralvovio.driverbook.speak;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 功能：在界面间传递图片信息
 */
public class Image implements Parcelable {
	public HashMap<String, String> map;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(map);
	}

	@SuppressWarnings("unchecked")
	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		public Image createFromParcel(Parcel in) {
			Image image = new Image();
			// A map written as null reads back as null.
			image.map = (HashMap<String, String>) in.readSerializable();
			return image;
		}

		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
