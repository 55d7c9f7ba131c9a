/*
 * Reads big-endian integers of four or two bytes at an offset.
 */
package com.ralvovio.driverbook.custom;

/**
 * 功能：字节转换（大端序）
 */
public class Common {
	/** offset 处的 4 字节整数 */
	public static int byteToInt(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
				| ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	/** offset 处的 2 字节整数 */
	public static int b2ToInt(byte[] b, int offset) {
		// Bytes 0x01, 0x02 give 258; the 0xff masks stop a negative byte from sign-extending into
		// the high bits.
		return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
	}
}
