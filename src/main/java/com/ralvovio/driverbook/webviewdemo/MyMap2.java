package com.ralvovio.driverbook.webviewdemo;

import android.app.Activity;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvovio.driverbook.custom.CommonString;

/**
 * Stores the last known coarse location in the application object at start-up.
 */
public class MyMap2 extends Activity {
	private TextView m_textview1;
	LocationManager locationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // system services are only available once the activity is attached
         locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
         Criteria c = new Criteria();
         c.setAccuracy(Criteria.ACCURACY_COARSE);
         c.setAltitudeRequired(false);
         c.setBearingRequired(false);
         c.setCostAllowed(false);
         c.setPowerRequirement(Criteria.POWER_LOW);
         // Only enabled providers are considered, with low power and no cost allowed. With none
         // enabled there is no provider and no location.
         String provider = locationManager.getBestProvider(c, true);
         Location local = provider == null ? null : locationManager.getLastKnownLocation(provider);
         GetGeoByLocation(local);
         
    }
          
    private void GetGeoByLocation(Location location)
    {
    	// Without a location, the stored coordinates keep their previous values.
    	if (location != null) { 
    		//获取纬度信息 
    		((CommonString)getApplication()).dGeoLatitude = location.getLatitude();//纬度信息
    		//获取经度信息 
    		((CommonString)getApplication()).dGeoLongitude = location.getLongitude();//经度信息 

    		} 
    }


}
