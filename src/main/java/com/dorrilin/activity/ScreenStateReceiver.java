/*
 * Broadcast receiver that ties Wi-Fi to the screen. Screen-on turns Wi-Fi on. After screen-off,
 * each minute tick adds one to the activity's lastActivityTime, and Wi-Fi is turned off once the
 * count passes 30. The screenOff flag and the counter live on the activity and are reset by each
 * screen event.
 */
package com.dorrilin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public final class ScreenStateReceiver extends BroadcastReceiver {

	final MainActivity activity;
	public ScreenStateReceiver(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(true);
			activity.screenOff = false;
			activity.lastActivityTime = 0;
		}else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			activity.screenOff = true;
			activity.lastActivityTime = 0;
		} else if(intent.getAction().equals(
				Intent.ACTION_TIME_TICK)) {
			if (activity.screenOff) {
				// Trace: screen-off sets the count to 0, and each tick tests it and then adds one.
				// The 31st tick leaves it at 31, so the 32nd tick turns Wi-Fi off and clears
				// screenOff, which stops further counting.
				if (activity.lastActivityTime > 30) {
					WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
					wifiManager.setWifiEnabled(false);
					activity.lastActivityTime = 0;
					activity.screenOff = false;
				}
				activity.lastActivityTime ++;
			}
		}
	}

}
