package com.ixtatec.osdk.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class DownloadAssistant
{
	private Context context;
	
	private WifiManager.WifiLock mWifiLock;

	DownloadAssistant(Context ctx)
	{
		context = ctx;
	}
	
	/**
	 * Returns true at once when Wifi is connected. Otherwise it holds a Wifi lock until
	 * releaseWifi() and returns whether the enable request was accepted, not whether a connection
	 * exists.
	 */
	boolean activateWifi()
	{
   		  ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  		  NetworkInfo wifiInfo = connMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

  		  boolean result = false;
  		  
   		  // Is Wifi already connected?
  		  if (wifiInfo.isConnected()) 
  		  {
  			  result = true;
  		  } 
  		  else
  		  {
  			  WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
  			  
  	          // One lock is held until releaseWifi, however often this is called.
  	          if (mWifiLock == null)
  	          {
  	              mWifiLock = wifiMan.createWifiLock("FF7");
  	              mWifiLock.acquire();
  	          }
  			  result = wifiMan.setWifiEnabled(true);
  		  }
  		  
		  return result;
	}

	void releaseWifi()
	{
		// no lock is taken when Wifi was already connected
		if (mWifiLock != null)
		{
			mWifiLock.release();
			mWifiLock = null;
		}
	}

	/**
	 * Only reports whether the mobile connection is up; nothing is switched on. A device without a
	 * mobile radio has no mobile network info and gets false.
	 */
	boolean activateGprs()
	{
   		  ConnectivityManager connMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  		  NetworkInfo gprsInfo = connMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

  		  boolean result = false;
  		  
   		  // Is the mobile connection already up?
  		  if (gprsInfo != null && gprsInfo.isConnected()) 
  		  {
  			  result = true;
  		  } 
		return result;
	}
	
	void releaseGprs()
	{
		
	}
	
}
