package com.dorrilin.statusbar;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Touch listener for WiFi info display
 *
 */
final class WifiInfoTouchListener implements View.OnTouchListener {
	final ProgressView progressView;

	WifiInfoTouchListener(ProgressView view) {
		progressView = view;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Acts only on press and only for tag 0 views. Returning false lets the event continue to
		// other handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& ((Integer) view.getTag()).intValue() == 0) {
			WifiManager wifiManager = (WifiManager) progressView.owner.context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			// The IP is the int from getIpAddress, formatted as dotted text. Without an access
			// point the platform names the network UNKNOWN_SSID.
			if (ssid != null && !WifiManager.UNKNOWN_SSID.equals(ssid)) {
				// Show connected WiFi and IP address
				Toast.makeText(progressView.owner.context, "已连接到:  " + ssid + "\nIP地址："
						+ ProgressView.formatIpAddress(wifiInfo.getIpAddress()),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(progressView.owner.context, "网络连接异常",
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}
}
