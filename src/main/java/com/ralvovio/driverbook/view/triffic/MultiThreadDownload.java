/*
 * Downloads one file on its own thread through a single FileDownloadThread, and polls that worker
 * every 500 ms until it finishes, fails or is paused. Progress goes to DownLoadMap.handler with
 * what set to tag. arg1 holds the bytes received, -1 once the worker has finished, or -2 on pause,
 * error or exception. On success the file is renamed to savePath+tag+".dat", and
 * HtmlWebView.handler receives message 5002 with arg1 set to tag. pause and fds are volatile so
 * that pauseDownload can be called from another thread.
 */
package com.ralvovio.driverbook.view.triffic;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

import java.io.File;
import java.net.URL;

public class MultiThreadDownload extends Thread
{
	private Context context;	
	// 下载路径
	String urlStr;
	// 本地保存文件名
	String fileName;
	private int tag;
	
	String threadNo;
	// 文件保存路径
	private String savePath;
	// 下载线程数目
	private int threadNum = 1;

	// 缓冲区大小
	private static final int BUFFER_SIZE = 1024;
	
	// 文件大小
	private int fileSize;
	// 每线程负责下载大小
	private int blockSize;

	//文件下载大小
	private int downloadedSize;
	// 每线程文件下载开始时间
	private long startTime;
	// 当前时间
	private long curTime;
	// 下载百分比
	private int downloadPercent = 0;
	// 下载速度（KB/S）
	private int downloadSpeed = 0;
	// 花费时间
	private int usedTime = 0;
	// 下载是否完成
	private boolean completed = false;
	// 暂停
	public volatile boolean pause = false;

	// 文件下载
	public volatile FileDownloadThread fds;
	public MultiThreadDownload(String urlStr, String filePath, String fileName,int tag, Context context)
	{
		this.urlStr = urlStr;
		this.savePath = filePath;
		this.fileName = fileName;
		this.tag = tag;
		this.context=context;
	}

	public void run()
	{
		File fd = new File(savePath);
		if (!fd.exists())
		{
			fd.mkdirs();
		}
		Log.e("wjdeub","multithread start downloadUrl"+urlStr);
		
		CommonString mas =(CommonString) context.getApplicationContext();
		Log.e("wjdeub","multithread "+tag);
		try
		{
			URL url = new URL(urlStr);
			// savePath is joined by plain string concatenation, so it must end with a separator
			// for the file to land inside the directory made above.
			File afd = new File(savePath+fileName);
			// 启动线程，分别下载每个线程需要下载的部分
			FileDownloadThread fdt = new FileDownloadThread(url, afd, 0, tag,context,this);

			// Stored before it starts, so a pause from now on reaches it; a pause that came
			// earlier keeps it from starting.
			fds = fdt;
			if (!pause)
				fdt.start();
			
			// 开始时间，即线程开始下载时间
			startTime=System.currentTimeMillis();
			boolean finished = false;
			
			while (!finished &&!pause&&!fds.isError())// 循环判断所有线程是否完成下载
			{
				// Assumed done on each pass and cleared below while the worker is still running,
				// so the loop ends on the first poll after the worker reports finished.
				finished = true;// 假定全部线程下载完成
				// 计算每条线程下载的总大小
				downloadedSize = 0;
				downloadedSize += fds.getDownloadSize();
				if (!fds.isFinished())// 只要有其中一条线程没有完成，整个文件就没有下载完成
				{
					finished = false;// 下载没有完成
				}
		
				curTime=System.currentTimeMillis();
				usedTime=(int)((curTime-startTime)/1000);
				// Clamped to 1 so the speed division never divides by zero during the first
				// second.
				if(usedTime==0){
					usedTime=1;
				}
				// Bytes per second in whole KB: 512000 bytes after 2 s gives 256000/1024 = 250.
				downloadSpeed=(downloadedSize/usedTime)/1024;
				// 通知handler去更新视图组件
				if(!fdt.isError()){
					if(!finished){
						Message msg=new Message();   
						msg.what=tag;   
						msg.arg1=downloadedSize;  // 收到的字节
						if(DownLoadMap.handler!=null){
							DownLoadMap.handler.sendMessage(msg);
						}
					}else{
						Message msg=new Message();   
						msg.what=tag;   
						msg.arg1=-1;
						if(DownLoadMap.handler!=null)
						DownLoadMap.handler.sendMessage(msg);
					}
				}

				Thread.sleep(500);// 休息0.5秒后再读取下载进度
			}
			// Only a run that ended without a pause or a worker error counts as complete; any
			// other run reports -2.
			if (!pause&&!fdt.isError())
			{ 
				completed = true;
				File afd2 = new File(savePath+tag+".dat");
				afd.renameTo(afd2);
				if(HtmlWebView.handler!=null)
				{
					Message msg=HtmlWebView.handler.obtainMessage(5002); 
					msg.arg1=tag;
					HtmlWebView.handler.sendMessage(msg);
				}
				
			} // 通知目标地图下载完成
			else{
				if(DownLoadMap.handler!=null)
				{
					Message msg=HtmlWebView.handler.obtainMessage();                	     			         
					msg.what=tag;
					msg.arg1=-2;
					DownLoadMap.handler.sendMessage(msg);  
					Log.e("msg----filedownload",msg.arg1+"");
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// fds is still null if the exception came before the worker was stored, for example
			// from a malformed URL.
			if(fds!=null)
			{
				fds.pause();
			}
			if(DownLoadMap.handler!=null){
				Message msg=new Message();
                msg.what=tag;   
                msg.arg1=-2;
				DownLoadMap.handler.sendMessage(msg);
				Log.e("msg----filedownload",msg.what+"");
			}
		}
	}

	public int getDownloadPercent()
	{
		return downloadPercent;
	}

	public int getDownloadSpeed()
	{
		return downloadSpeed;
	}

	/**
	 * Sets the flag first so the polling loop exits on its next check, then stops the worker if it
	 * has already been stored.
	 */
	public void pauseDownload()
	{
		pause = true;
		if(fds!=null)
		{
			fds.pause();
		}
	}

	public boolean isCompleted()
	{
		return completed;
	}
}
