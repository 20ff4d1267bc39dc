/*
 * Lets the user drag the battery and WiFi status icons around the screen and tap the WiFi icon for
 * connection details. A press records its time and raw position in StatusIcons. Moves made after
 * 500 ms shift the icon once it has travelled 8 px, clamped to the screen. Release stores the new
 * position through saveIconPosition, and connection details go to the main handler as message 8.
 */
package com.dorrilin.statusbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorrilin.activity.R;

final class IconTouchListener implements View.OnTouchListener {
	private boolean dragged;
	final StatusIcons owner;

	IconTouchListener(StatusIcons owner) {
		this.owner = owner;
		this.dragged = false;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final boolean onTouch(View view, MotionEvent event) {
		// Tag 1 is set on the battery icon and 2 on the WiFi icon; any tag other than 1 selects
		// the WiFi icon here.
		int tag = (Integer) view.getTag();
		ImageView icon = (tag == 1) ? StatusIcons.batteryIcon : owner.wifiIcon;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			owner.touchDownTime = System.currentTimeMillis();
			owner.touchStartX = (int) event.getRawX();
			owner.touchStartY = (int) event.getRawY();
			if (tag == 2) {// 点击WIFI图标后显示信息
				String wifiInfo;
				WifiManager wifiService = (WifiManager) owner.context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiinfo = wifiService.getConnectionInfo();
				String name = wifiinfo.getSSID();
				// An SSID that is null or the platform's unknown marker gets the error text
				// instead of name, IP and MAC.
				if (name != null && !WifiManager.UNKNOWN_SSID.equals(name))
					wifiInfo = String.valueOf(owner.context.getResources().getText(R.string.sImgNetLink))
													+ name
													+ String.valueOf(owner.context.getResources().getText(R.string.sImgNetIp))
													+ owner.settings.intToIp(wifiinfo.getIpAddress())
													+ owner.context.getResources().getText(R.string.sImgNetMac)	+ wifiinfo.getMacAddress();
				else
					wifiInfo = (String) owner.context.getResources().getText(R.string.sImgNetErr);
				Message msg = new Message();
				msg.what = 8;
				msg.arg1 = 0;
				msg.obj = wifiInfo;
				StatusIcons.handler.sendMessage(msg);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The position is saved only when this press dragged the icon and lasted over 1000 ms.
			// iconLeft and iconTop hold the last dragged position and are shared by both icons.
			if (this.dragged && (System.currentTimeMillis() - owner.touchDownTime) > 1000)
				owner.saveIconPosition(tag, owner.iconLeft, owner.iconTop);
			this.dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves in the first 500 ms of a press are ignored, so a quick tap does not shift the
			// icon.
			if (System.currentTimeMillis() - owner.touchDownTime >= 500) {
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				if (x - owner.touchStartX >= 8 || owner.touchStartX - x >= 8)this.dragged = true;
				if (y - owner.touchStartY >= 8 || owner.touchStartY - y >= 8)this.dragged = true;
				// Once set, dragged stays true until release, so later moves of any size keep
				// moving the icon.
				if (this.dragged) {
					int distX = (int) event.getRawX() - owner.touchStartX;
					int distY = (int) event.getRawY() - owner.touchStartY;
					int l = icon.getLeft() + distX;
					int t = icon.getTop() + distY;
					int r = icon.getRight() + distX;
					int b = icon.getBottom() + distY;
					// Each edge is clamped and the opposite edge recomputed from the icon size,
					// e.g. screenWidth 800, width 50 and r 820 give r 800 and l 750.
					if (l < 0) {
						l = 0;
						r = l + icon.getWidth();
					}
					if (r > owner.settings.screenWidth) {
						r = owner.settings.screenWidth;
						l = r - icon.getWidth();
					}
					if (t < 0) {
						t = 0;
						b = t + view.getHeight();
					}
					if (b > owner.settings.screenHeight) {
						b = owner.settings.screenHeight;
						t = b - icon.getHeight();
					}
					icon.layout(l, t, r, b);
					owner.iconLeft = l;
					owner.iconTop = t;
					// The start point follows the finger so the next move shifts by the distance
					// since this event, not since the press.
					owner.touchStartX = x;
					owner.touchStartY = y;
				}
			}
			break;
		}
		// Every event is consumed, whatever its action.
		return true;
	}
}
