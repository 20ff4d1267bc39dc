package com.dorrilin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dorrilin.statusbar.StatusIcons;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Feeds system broadcasts to the status icons and checks them: the battery level and charging
 * animation, the Wi-Fi icon level on state and signal changes, and icon positions kept across a
 * restart after a drag. The last test checks that Wi-Fi follows screen on and off with minute
 * ticks. Because StatusIcons keeps static fields, the tests read them directly.
 */
public class StatusTest extends PanelBase {

	/**
	 * Sticky, so a receiver registered later still gets the latest value; with scale fixed at 200,
	 * level 100 is half charge.
	 */
	static void battery(int level, int status) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", 200).putExtra("status", status));
		idle();
	}

	@Test
	public void batteryIconShowsTheLevelAndAnimatesWhileCharging() {
		start();
		battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// Half charge shows as drawable level 3.
		assertEquals(3, StatusIcons.batteryIcon.getDrawable().getLevel());
		battery(100, BatteryManager.BATTERY_STATUS_CHARGING);
		assertTrue(StatusIcons.animating);
		int before = StatusIcons.animFrame;
		// Advancing the looper's clock by 1.6 seconds runs the posted animation steps, so the
		// frame index must change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertNotEquals(before, StatusIcons.animFrame);
		battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(StatusIcons.animating);
		assertEquals(3, StatusIcons.batteryIcon.getDrawable().getLevel());
	}

	@Test
	public void wifiIconShowsSignalAndConnectionAndKeepsItsDraggedPlace() {
		start();
		assertEquals(4, MainActivity.statusIcons.wifiIcon.getDrawable().getLevel());
		activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		idle();
		assertEquals(0, MainActivity.statusIcons.wifiIcon.getDrawable().getLevel());
		activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		idle();
		assertEquals(4, MainActivity.statusIcons.wifiIcon.getDrawable().getLevel());
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) MainActivity.statusIcons.wifiIcon.getLayoutParams();
		int x = place.leftMargin + 10;
		touch(MainActivity.statusIcons.wifiIcon, MotionEvent.ACTION_DOWN, x, 10);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
		// A condition that never holds just keeps the looper running for the given time, so the
		// long-press delay passes with the finger down.
		waitFor(() -> false, 600);
		// The drag moves 200 px right and 100 px down, from y 10 to 110.
		touch(MainActivity.statusIcons.wifiIcon, MotionEvent.ACTION_MOVE, x + 200, 110);
		waitFor(() -> false, 500);
		touch(MainActivity.statusIcons.wifiIcon, MotionEvent.ACTION_UP, x + 200, 110);
		// a long press on the battery icon without a drag keeps it where it is
		RelativeLayout.LayoutParams battery = (RelativeLayout.LayoutParams) StatusIcons.batteryIcon.getLayoutParams();
		int left = battery.leftMargin;
		int top = battery.topMargin;
		touch(StatusIcons.batteryIcon, MotionEvent.ACTION_DOWN, left + 5, top + 5);
		waitFor(() -> false, 1100);
		touch(StatusIcons.batteryIcon, MotionEvent.ACTION_UP, left + 5, top + 5);
		// A full close and restart builds a new activity, so the places checked below must come
		// from stored values.
		closeApp();
		start();
		place = (RelativeLayout.LayoutParams) MainActivity.statusIcons.wifiIcon.getLayoutParams();
		// x - 10 is the old leftMargin, so the icon's left edge moved by exactly the 200 px of the
		// drag.
		assertEquals(x - 10 + 200, place.leftMargin);
		assertEquals(100, place.topMargin);
		battery = (RelativeLayout.LayoutParams) StatusIcons.batteryIcon.getLayoutParams();
		assertEquals(left, battery.leftMargin);
		assertEquals(top, battery.topMargin);
	}

	@Test
	public void wifiTurnsOnAtScreenOnAndOffAfterThirtyOneMinutesOff() {
		start();
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Each pass stands for one minute with the screen off; after 31 ticks Wi-Fi is still on.
		for (int minute = 1; minute <= 31; minute++) {
			activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			idle();
		}
		assertTrue(wifi.isWifiEnabled());
		// The 32nd tick turns it off.
		activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertFalse(wifi.isWifiEnabled());
		// Screen on turns it back on at once.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertTrue(wifi.isWifiEnabled());
	}
}
