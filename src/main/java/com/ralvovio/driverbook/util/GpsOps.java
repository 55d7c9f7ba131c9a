/*
 * Finds the device position by racing up to four sources: the GPS provider, the network provider,
 * a cell-based lookup on its own thread, and a timeout thread. The first one to finish writes the
 * coordinates into the shared CommonString and posts a single message to the handler, with msgWhat
 * as its what and KEY_GPS_SUCCESS and KEY_GPS_TIP in its data. The provider listeners are then
 * removed. Build the object, then call beginGpsOperation once; haveSendMsg is never reset, so a
 * second run would post nothing.
 */
package com.ralvovio.driverbook.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvovio.driverbook.custom.CommonString;

public class GpsOps {
	private static final String DATA_KEY_GPS_SUCCESS = "DATA_KEY_GPS_SUCCESS"; //定位是否成功
	public static final String KEY_GPS_SUCCESS = "KEY_GPS_SUCCESS";   //定位是否成功
	public static final String KEY_GPS_ENABLED = "KEY_GPS_ENABLED";   //gps是否可用
	public static final String KEY_GPS_TIP = "KEY_GPS_TIP";           //提示信息
	/**
	 * Minimum time in milliseconds and distance in metres between updates, passed to both
	 * requestLocationUpdates calls.
	 */
	private static final long GPS_INTERVAL_TIME = 2000L;//gps测试时间间隔
	private static final float GPS_INTERVAL_DISTANCE = 5.0F;//gps测试距离间隔	
	
	private boolean haveSendMsg; //发送了消息标识，避免gps和网络定位重复发送定位结果
	/**
	 * Milliseconds the timeout thread waits before it reports failure.
	 */
	private long gpsOutTime;
	private int msgWhat;	
	private Context ctx; 
	private Handler handler;
	/**
	 * Written by GpsStatusListener and only logged when a GPS fix arrives.
	 */
	private int satellitesCount = 0;
	private LocationListener gpsLoctionListener;
	private LocationListener wifiLoctionListener;
	private CommonString commonString;
	
	public GpsOps(Context ctx,CommonString commonString,Handler handler,int msgWhat,long gpsOutTime){
		this.ctx = ctx;
		this.handler = handler;
		this.commonString = commonString;
		this.msgWhat = msgWhat;
		this.gpsOutTime = gpsOutTime;
	}
	
	/**
	 * 将消息发送给handler
	 */
	private synchronized void sendMsg(boolean getGpsSuccess,String tip){
		// Only the first result is posted; the timeout thread, the cell lookup and the listeners
		// may all end at about the same time.
		if (haveSendMsg) return;
		haveSendMsg = true;
		// Message.obtain sets the target, so sendMessage delivers the message to this handler
		// under msgWhat; the tip is null on success.
		Message msg = Message.obtain(handler,msgWhat);
		msg.getData().putBoolean(KEY_GPS_SUCCESS, getGpsSuccess);
		msg.getData().putString(KEY_GPS_TIP, tip);
		handler.sendMessage(msg);
	}
	
	/**
	 * 判断定位服务是否可用，对可用的gps和wifi定位分别启动监听
	 */
	public void beginGpsOperation(){  		
		//看gps网络有没有被开启
    	final LocationManager locationManager = 
    		(LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    	boolean isGpsLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	boolean isWifiLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    	// With neither provider on, failure is posted at once and no listener or thread is
    	// started.
    	if(!isGpsLocationEnabled && !isWifiLocationEnabled){
    		sendMsg(false,"定位失败，当前定位服务不可用，请开启“设置->位置”中的相关选项");
    		return;
    	}
    	
    	// A listener is created only for a provider that is on, which is why offGps checks each
    	// listener for null.
    	if(isGpsLocationEnabled) {
    		TLog.i("尝试使用gps定位");
    		gpsLoctionListener = new GpsLocationListener();//定位监听
    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
    				GPS_INTERVAL_TIME, GPS_INTERVAL_DISTANCE, gpsLoctionListener);
    	}
    	
    	if(isWifiLocationEnabled){
    		TLog.i("尝试使用wifi定位");
    		wifiLoctionListener = new WifiLocationListener();//wifi定位监听    		
    		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
    				GPS_INTERVAL_TIME, GPS_INTERVAL_DISTANCE, wifiLoctionListener);
    	}
    	
    	//若砍掉wifi定位，则只能使用基站定位(基站必须能用)
    	updateLocationWithNet();
    	// The timeout starts last, so its countdown begins after every other source is running.
    	new GpsOutTimeMoniter().start();		
	}
	
	private void offGps(){
		TLog.i("注销gps监听 关闭gps");
		LocationManager locationManager = 
    		(LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// removeUpdates stops both providers at once, so the first fix from either one ends all
		// updates.
		if(gpsLoctionListener != null) locationManager.removeUpdates(gpsLoctionListener);
		if(wifiLoctionListener != null) locationManager.removeUpdates(wifiLoctionListener);
	}
	    
	private class GpsLocationListener implements LocationListener{

		//位置变化时调用onLocationChanged方法
		public void onLocationChanged(Location location) {
			TLog.i("gps可用，确定使用gps定位 卫星数量："+satellitesCount);
			// The coordinates are stored before sendMsg, so they are in place when the handler
			// receives the success message.
			commonString.dGeoLatitude = location.getLatitude();
			commonString.dGeoLongitude = location.getLongitude();
			sendMsg(true,null);
			offGps();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {	
		}
		
	}
	
	
	private class WifiLocationListener implements LocationListener{

		public void onLocationChanged(Location location) {
			TLog.i("wifi定位可用，确定使用wifi定位");
			commonString.dGeoLatitude = location.getLatitude();
			commonString.dGeoLongitude = location.getLongitude();
			sendMsg(true,null);
			offGps();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {	
		}

		public void onProviderEnabled(String provider) {		
		}

		public void onProviderDisabled(String provider) {			
		}
		
	}
	
	private void updateLocationWithNet() {
		if (GpsUtil.getsim(ctx)) {
			new Thread() {
				public void run() {
					TLog.i("自定义基站定位线程启动");
					new GpsUtil() {
						
						private double latitude;
						private double longitude;

						protected void onSuccessGetGpsWithNet(double latitude,
								double longitude) {
							// The result is held in fields until onFinallyGetGpsWithNet decides
							// whether to publish it.
							this.latitude = latitude;
							this.longitude = longitude;
						}

						protected void onFinallyGetGpsWithNet(boolean successGetGps) {
							//******************若gps或者wifi定位已经发送了定位成功或失败的消息，则不再发送
							// A failed lookup sends nothing: the providers and the timeout go on.
							if (!haveSendMsg && successGetGps) {
								if (successGetGps) {
									commonString.dGeoLatitude = latitude;
									commonString.dGeoLongitude = longitude;
								}
								TLog.i("自定义基站定位完成，是否成功：" + successGetGps);
								sendMsg(successGetGps, null);
								offGps();
							}
						}
						
						protected void onFailedGetGpsWithNet() {
							
						}
					}.getGpsWithNet(ctx);
				}
			}.start();
		}
	}
	
	private class GpsOutTimeMoniter extends Thread{

		public void run() {			
			TLog.i("gps超时监听线程启动");
			try {
				// An interrupt only logs, and the code then goes on to the timeout check as if the
				// full time had passed.
				Thread.sleep(gpsOutTime);
			} catch (InterruptedException e) {
				TLog.e(e);
			}
			//===============如果gps或wifi已经定位成功并且发送了消息则不再发送
			if(!haveSendMsg){
				TLog.e("gps超时,定位失败");
				sendMsg(false,"定位服务超时退出,定位失败");
				offGps();
			}
		}
		
	}
	
	private class GpsStatusListener extends GpsUtil.GetSatellitesCountListenner{

		public GpsStatusListener() {
			super(ctx);
		}

		@Override
		protected void haveCalcedSatellites(int satellitesCount) {
			GpsOps.this.satellitesCount = satellitesCount;
		}							
	}
}
