package com.belnevel.smartbell.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi: switches it on and tells the network it is joined to.
 */
public class WifiAdmin {
	/** What WifiInfo gives while the phone is on no network (or may not say which). */
	private static final String UNKNOWN_SSID = "<unknown ssid>";

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/** The SSID as WifiInfo gives it (in quotes when it is text), or "" when there is none. */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null || UNKNOWN_SSID.equals(info.getSSID())) {
			return "";
		}
		return info.getSSID();
	}
}
