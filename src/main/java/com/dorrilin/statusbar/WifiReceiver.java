/*
 * Keeps the WiFi icon's image level in step with the signal. The constructor sets the current
 * level, and broadcasts for signal change, network state and WiFi state update it. The level drops
 * to 0 on disconnect or when WiFi is turned off.
 */
package com.dorrilin.statusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

public final class WifiReceiver extends BroadcastReceiver {
	ImageView icon  = null;
	Context context = null;
	final StatusIcons owner;
	
	public WifiReceiver(StatusIcons owner,Context context,ImageView icon) {
		this.owner = owner;
		this.icon = icon;
		this.context = context;
		int strength = WifiReceiver.readSignalLevel(context);
		this.icon.setImageLevel(strength);
	}
	
	private static int readSignalLevel(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// A null BSSID means no access point is associated, which shows as 0; otherwise RSSI maps
		// to 5 levels, 0 to 4.
		if(info.getBSSID() != null){
			return WifiManager.calculateSignalLevel(info.getRssi(), 5);
		}else{
			return 0;
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		System.out.println(intent.getAction());
		if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
			int strength = WifiReceiver.readSignalLevel(context);
			System.out.println("当前信号 "+ strength);
			this.icon.setImageLevel(strength);
		} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			System.out.println("网络状态改变");
			NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Only a disconnect changes the icon; a new connection waits for the next signal
			// broadcast.
			if(info.getState().equals(NetworkInfo.State.DISCONNECTED))this.icon.setImageLevel(0);
	    } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
	    		// A missing extra defaults to disabled, so it also clears the icon.
	    		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_DISABLED);
	            if(wifiState == WifiManager.WIFI_STATE_DISABLED){
	                this.icon.setImageLevel(0);
	            }
	   	 }
    }
}
