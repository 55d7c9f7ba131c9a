/*
 * Reports the cached network-provider location through subclass callbacks: success with
 * coordinates, or failure when nothing is cached or location permission is missing. getsim
 * separately checks whether the SIM is ready.
 */
package com.ralvovio.driverbook.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

/**
 * 功能：基站（网络）定位。结果经 onSuccessGetGpsWithNet / onFailedGetGpsWithNet 返回，最后总会调用
 * onFinallyGetGpsWithNet。
 */
public abstract class GpsUtil {

	/** 是否插有可用的 SIM 卡 */
	public static boolean getsim(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as no SIM.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** 取网络定位的最近位置 */
	public void getGpsWithNet(Context ctx) {
		boolean success = false;
		try {
			LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			// Only the last cached fix is read; no updates are requested, so a device with no
			// earlier network fix gets the failure callback.
			Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				onSuccessGetGpsWithNet(loc.getLatitude(), loc.getLongitude());
				success = true;
			} else {
				onFailedGetGpsWithNet();
			}
		} catch (SecurityException e) {
			TLog.e(e);
			onFailedGetGpsWithNet();
		} finally {
			// If the success callback throws, success is still false here and the exception
			// continues after this call.
			onFinallyGetGpsWithNet(success);
		}
	}

	protected abstract void onSuccessGetGpsWithNet(double latitude, double longitude);

	protected abstract void onFinallyGetGpsWithNet(boolean successGetGps);

	protected abstract void onFailedGetGpsWithNet();

	/** 卫星数统计 */
	public static abstract class GetSatellitesCountListenner {
		protected Context context;

		public GetSatellitesCountListenner(Context context) {
			this.context = context;
		}

		protected abstract void haveCalcedSatellites(int satellitesCount);
	}
}
