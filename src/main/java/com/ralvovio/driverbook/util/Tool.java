/*
 * File helpers over plain path strings: read a whole file, write bytes while making parent
 * directories, delete recursively, test existence and unpack a zip. Directory and name join with
 * no separator added, so directories passed in must end with a slash, as CommonString.path does.
 * Read and write errors are logged and become null or a no-op; only the zip unpack throws.
 */
package com.ralvovio.driverbook.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 功能：存储卡文件操作。目录与文件名直接相连（dir + name）。
 */
public class Tool {

	/** 读整个文件，不存在时返回 null */
	public byte[] readFileSDK(String fileName) {
		File f = new File(fileName);
		if (!f.isFile())
			return null;
		try {
			FileInputStream in = new FileInputStream(f);
			byte[] data = new byte[(int) f.length()];
			int off = 0, n;
			// One read may return fewer bytes than asked, so reading repeats until the array is
			// full or the stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
				off += n;
			in.close();
			return data;
		} catch (IOException e) {
			TLog.e(e);
			return null;
		}
	}

	/** 删除文件或整个目录 */
	public void delFileDir(String fileName) {
		delete(new File(fileName));
	}

	private void delete(File f) {
		// listFiles is null for plain files and missing paths, ending the recursion; children go
		// first because only an empty directory can be deleted.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	public void insertSDK(byte[] data, String dir, String name) {
		write(data, new File(dir + name));
	}

	public void insertSDCard(byte[] data, String dir, String name) {
		write(data, new File(dir + name));
	}

	private void write(byte[] data, File f) {
		// Null data writes nothing and leaves any existing file as it was.
		if (data == null)
			return;
		try {
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(data);
			out.close();
		} catch (IOException e) {
			TLog.e(e);
		}
	}

	public boolean isExsitFile(String dir, String name) {
		return new File(dir + name).exists();
	}

	/** 文件存在且非空才可加载 */
	public boolean isLoadSDCardFile(String fileName) {
		File f = new File(fileName);
		return f.isFile() && f.length() > 0;
	}

	/**
	 * 把 zip 解到临时目录，全部成功后替换目标目录
	 */
	public void readByApacheZipFile(String zipName, String tmpDir, String destDir) throws IOException {
		File tmp = new File(tmpDir);
		// Leftovers from an earlier unpack are cleared first.
		delete(tmp);
		ZipFile zip = new ZipFile(zipName);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(tmp, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				FileOutputStream fo = new FileOutputStream(out);
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1)
					fo.write(buf, 0, n);
				fo.close();
				in.close();
			}
		} finally {
			zip.close();
		}
		// Reached only when every entry was written, so a failed unpack leaves the old destDir in
		// place.
		File dest = new File(destDir);
		delete(dest);
		dest.getParentFile().mkdirs();
		if (!tmp.renameTo(dest))
			throw new IOException("cannot move " + tmpDir + " to " + destDir);
	}
}
