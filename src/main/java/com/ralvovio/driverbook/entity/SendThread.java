/*
 * Worker that drains a shared ArrayQueue forever. When the queue is empty it waits on its own
 * monitor until add notifies it. Otherwise it fetches the item's URL through BaseTaskOfCommunity
 * and parses the reply with JsonUtil. It then posts message 9002 to the item's handler when the
 * first entry's code is "1", or 9008 for any other code.
 */
package com.ralvovio.driverbook.entity;

import android.os.Message;

import com.ralvovio.driverbook.net.BaseTaskOfCommunity;
import com.ralvovio.driverbook.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SendThread extends Thread{

	private ArrayQueue aq;
	/**
	 * Registering here puts the thread in aq.threads before start, so add can reach it with
	 * notify.
	 */
	public SendThread(ArrayQueue aq){
		this.aq=aq;
		aq.threads.add(this);
	}
	@Override
	public void run() {
		while(true){
			DataObject data=aq.remove();
			if(data==null){
				synchronized(this){
					// An add after remove may notify before this wait, so the queue is checked again.
					try{if(aq.isEmpty()) wait();}catch(Exception e){e.printStackTrace();}
					continue;
				}
			}
			BaseTaskOfCommunity bt=new BaseTaskOfCommunity(data.getContext(),data.getHandler());
			String speakReturn=bt.ParseM(data.getUrl());
			System.out.println("speakReturn"+speakReturn);
			ArrayList<HashMap<String, Object>> list=JsonUtil.parseSpeakJson(speakReturn);
			// An empty parse result sends no message, and the item is simply dropped.
			if(list.size()>0){
			String code=(String) list.get(0).get("code");
			if(code!=null&&code.equals("1"))
			{
				Message msg=data.getHandler().obtainMessage(9002);
				data.getHandler().sendMessage(msg);
				continue;
			}
			Message msg=data.getHandler().obtainMessage(9008);
			data.getHandler().sendMessage(msg);
			}
		}
	}

}
