/*
 * Returns DMI data, reusing DmiInfo.getInstance() unless bUpdate is true; otherwise it enables
 * Wi-Fi if needed, waits 500 ms, wraps the native getdmi() result, then restores Wi-Fi.
 */
package com.dortenia.dmi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

public class DmiUtil {
	private static native Object[] getdmi();

	public static DmiInfo getDmiInfo(Context context, boolean bUpdate) {
		DmiInfo info = null;
		if (bUpdate == false) {
			info = DmiInfo.getInstance();
		}

		if (info == null) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			boolean state = false;
			// state keeps the original Wi-Fi setting, so Wi-Fi is switched back off only when this
			// method turned it on.
			if ((state = wifi.isWifiEnabled()) == false) {
				wifi.setWifiEnabled(true);
			}
			SystemClock.sleep(500);
			info = DmiInfo.getInstance(getdmi());
			if (state == false) {
				wifi.setWifiEnabled(false);
			}
		}
		return info;
	}

	static {
		// getdmi() is native, so this library must be loaded before getDmiInfo() can refresh.
		System.loadLibrary("getdmi");
	}
}
