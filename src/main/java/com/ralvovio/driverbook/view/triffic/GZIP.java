/*
 * Decompresses a whole gzip byte array in memory, copying 4 KB at a time; data that is not gzip
 * raises IOException.
 */
package com.ralvovio.driverbook.view.triffic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 功能：gzip 解压
 */
public class GZIP {
	public static byte[] inflate(byte[] data) throws IOException {
		// The gzip header is read here.
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
