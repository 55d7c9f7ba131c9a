/*
 * Downloads one map package over HTTP and writes it into a local file, starting at the file's
 * current length so a partial file is resumed. The response starts with an 8-byte header whose
 * second int is a status. On status 0, a further 8 bytes carry the data version, which is compared
 * with the version stored under tag+"map" before the body is copied. Any other status reads the
 * rest of the response as an error message. The owning download and other threads poll the
 * volatile flags and byte count through the accessors; HTTP errors and IO failures also set the
 * owner's pause field.
 */
package com.ralvovio.driverbook.view.triffic;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralvovio.driverbook.custom.Common;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.util.TLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
* traffic file download logic
*/
public class FileDownloadThread extends Thread{
    /**缓冲区大小**/
    private static final int BUFFER_SIZE=1024;
    /**URL**/
    private URL url;
    /**起始位置**/
    private int startPosition;
    /**当前读取位置**/
    private int curPosition;
    /**完成标志**/
    private volatile boolean finished=false;
    /**已下载字节数**/
    private int downloadSize=0;
	/**暂停标志**/
    private volatile boolean pause=false;
	/**下载目标文件**/
    private File file;
	private Context context;
	/**文件唯一标识**/
	private int tag;
	/**错误标志**/
	private volatile boolean isError = false;
	
	private MultiThreadDownload mult;
    //构造函数
    public FileDownloadThread(URL url,File file,int startPosition,int tag,Context context,MultiThreadDownload mult){
        this.url = url;
        this.file = file;
        this.startPosition = startPosition;
        this.curPosition = startPosition;
        this.tag = tag;
        this.context = context;
        // Starts as the file's current length, which is both the seek position for writing and the
        // resume point.
        downloadSize = (int)file.length();//本地文件大小
        this.mult = mult;
    }
    //下载逻辑
    public void run() {
       Log.e("wjdebug","filedownthread start"+url);
        int successFlag = 0;
        int dataVersion = 0;
        RandomAccessFile fos = null;
        DataInputStream dis ;
        try {
            CommonString cs = (CommonString)context.getApplicationContext();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();//打开连接
            // Only a connect timeout of 60,000 ms is set.
            int timeOutConnection = 60 * 1000;
			conn.setConnectTimeout(timeOutConnection);
			conn.connect();

			switch (conn.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				dis = new DataInputStream(conn.getInputStream());
				ByteArrayOutputStream results = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				byte[] temp = new byte[8];
				int readSize = 0;
				if (successFlag==0){
					// This loop runs at most once and reads up to 8 header bytes; on an empty
					// stream the flag stays 0 and the success branch runs with version 0.
					while ((readSize = dis.read(temp)) != -1) {
						results.write(temp, 0, readSize);
						results.flush();
						successFlag = -1;
						break;
					}
					if (successFlag == -1) {
						byte tempBytes[] = results.toByteArray();
						int startIndex = 0;
						Common.byteToInt(tempBytes, startIndex);
						startIndex += 4;
						// The first int is skipped; the second becomes the status, where 0 means
						// success.
						successFlag = Common.byteToInt(tempBytes, startIndex);
						startIndex += 4;
					}
				}
				if (successFlag == 0) {//成功
					// Appends up to 8 more bytes after the first header, so the version is read
					// from offset 8.
					while ((readSize = dis.read(temp)) != -1) {
						results.write(temp, 0, readSize);
						results.flush();
						dataVersion = 1;
						break;
					}
					if (dataVersion == 1) {
						byte tempBytes[] = results.toByteArray();
						int startIndex = 8;
						dataVersion = Common.byteToInt(tempBytes, startIndex);
						startIndex += 4;
						Common.byteToInt(tempBytes, startIndex);
					}
					int localVerson = DatabaseOperator.readJSversion(context, "config", tag + "map");
					if (localVerson != 0 && localVerson < dataVersion) {//本地版本不为0且比服务器数据旧，则删除本地缓存
						if (file.exists()) {
							file.delete();
						}
						// Dropping the last four characters turns the partial name tag.dat.tmp
						// into tag.dat, so both the partial and the finished copy are removed.
						String dirFile = file.getAbsolutePath();
						String pathName = dirFile.substring(0,dirFile.length() - 4);
						File tmpFile = new File(pathName);
						if (tmpFile.exists()) {
							tmpFile.delete();
						}
						downloadSize = 0;
					}
					// The server version is stored before the body is copied, so a later resumed
					// request sends this version.
					DatabaseOperator.storeJSVersion(context, "config", tag
							+ "map", dataVersion);
					// "rwd" writes content synchronously to storage, and the seek appends after
					// any bytes already present.
					fos = new RandomAccessFile(file,"rwd");
					fos.seek(downloadSize);//Position开始下载
					while ((readSize = dis.read(buffer)) != -1) {//已下载字节数
						// The chunk read when pause is seen is not written; the file length stays
						// the resume point.
						if (pause) {
							break;
						}
						fos.write(buffer, 0, readSize);
						downloadSize += readSize;
					}
				} else {
					while ((readSize = dis.read(temp)) != -1) {
						results.write(temp, 0, readSize);
						results.flush();
					}
					byte tempBytes[] = results.toByteArray();
					int startIndex = 8;
					// The error text's length sits at bytes 8 to 11, and the text is logged only
					// when that length fits the bytes received.
					if (tempBytes.length >= startIndex + 4) {
						int length = Common.byteToInt(tempBytes, startIndex);
						startIndex += 4;
						if (length >= 0 && length <= tempBytes.length - startIndex) {
							TLog.d(new String(tempBytes, startIndex, length, "UTF-8"));
						}
					}

					// Dropping the tag lets the row start a new download.
					if (cs.multiThread.containsKey(tag)) {
						cs.multiThread.remove(tag);
					}
					isError = true;
				}
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				if (conn != null) {
					conn.disconnect();
					mult.pause = true;
				}
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				if (conn != null) {
					conn.disconnect();
					mult.pause=true;
				}
				break;
			default:
				if (conn != null) {
					conn.disconnect();
					mult.pause = true;
				}
				break;
			}
			// Any pass that was not paused sets finished, including error statuses, where isError
			// tells the two apart.
			if (!pause) {//如果不是暂停下载。则完成标志位置为true
				finished = true;
			} else {
				mult.pause = true;
			}
			if (fos != null) {
				fos.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		} catch (IOException e) {// 发生异常
			TLog.e(e);
			isError = true;
			// The partial file is closed here too; what it holds stays the resume point.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e2) {
					TLog.e(e2);
				}
			}
			// A failure is reported as -2, which the screen shows as "下载" again; the message is
			// skipped when no screen is alive.
			if (DownLoadMap.handler != null) {
				Message msg = new Message();
				msg.what = tag;
				msg.arg1 = -2;
				DownLoadMap.handler.sendMessage(msg);// 中断
				mult.pause = true;// 暂停
				Log.e("", "filedown" + msg.what);
			}
		}
    }
    /**
     * Only sets the flag; run checks it after each read of the body.
     */
    public void pause(){//提供其他线程调用 的修改pause
    	pause=true;
    }
    public boolean isFinished(){//提供其他线程调用 是否完成下载
    	return finished;
    }
    public boolean isPause(){
    	return pause;
    }
    public boolean isError(){
    	return isError;//用户其他线程判断
    }
    public int getDownloadSize(){//提供其他线程调用 已下载数据大小
    	return downloadSize;
    }
}
