/*
 * Decides whether the device has usable internet by scanning every network the ConnectivityManager
 * reports. A connected Wi-Fi network returns true at once. A connected mobile network with a ready
 * SIM returns based on the "mobile_data" setting, which is read from Settings.Global from API 17
 * on and from Settings.Secure before that, and which counts as on when it is absent.
 */
package com.pelvirel.app.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class ConnectionDetector {
	 
    private Context _context;
	  
    public ConnectionDetector(Context context){
        this._context = context;
    }
	
	/**
	 * Checking for all possible internet providers
	 * **/
	public boolean isConnectingToInternet(){
		ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		   {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null)
				for (int i = 0; i < info.length; i++)
					if (ConnectivityManager.TYPE_WIFI == info[i].getType()) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED)
							return true;
					} else if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
						// A connected mobile entry with a ready SIM decides the result here, true
						// or false, so networks listed after it are not examined.
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {

							TelephonyManager telephonyManager = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
							if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
									int mobileDataEnabled = Settings.Global.getInt(_context.getContentResolver(), "mobile_data", 1);
									if (mobileDataEnabled == 1) {
										return true;
									} else {
										return false;
									}
								} else {
									int mobileDataEnabled = Settings.Secure.getInt(_context.getContentResolver(), "mobile_data", 1);
									if (mobileDataEnabled == 1) {
										return true;
									} else {
										return false;
									}
								}
							}
						}
					}
		   }
		return false;
	}
}
