/*
 * Byte buffer paired with a size field, built from bytes, a string's default-charset bytes, or a
 * character repeated num times.
 */
package com.ralvovio.driverbook.ndk;

public class MapData {
	public int size;
	public byte value[];

	public MapData() {
		size = 0;
		value = null;
	}

	public MapData(String v, int l) {
		size = l;
		value = v.getBytes();
	}
	public MapData(byte[] v, int l) {
		size = l;
		value = v;
	}
	public MapData(String v) {
		// size is the character count, which differs from value.length when a character encodes to
		// several bytes.
		size = v.length();
		value = v.getBytes();
	}

	public MapData(char ch, int num) {
		String temp;
		temp = new String();
		for (int i = 0; i < num; i++)
			temp = temp.concat(new Character(ch).toString());
		value = temp.getBytes();
		size = num;
	}

	public int getSize() {
		return size;
	}

	public byte[] getValue() {
		return value;
	}

	public String getValueString() {
		// A zero size returns "" without reading value; otherwise the whole array is decoded and
		// trimmed, whatever size says.
		return (size == 0 ? new String("") : new String(value).trim());
	}
}
