/*
 * Sets up Robolectric's shadows before the activity starts. prepare must run first, so the app
 * finds a mounted primary volume at the given folder, connected Wi-Fi, a battery broadcast and a
 * saved machine address. run then drives the main looper so posted and delayed messages fire as
 * time passes.
 */
package com.dorrilin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;

/**
 * The host's part: a storage volume at a folder, a battery, Wi-Fi connected on loopback, the
 * machine address setting on this machine.
 */
final class Host {
	static void prepare(File storage) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		storage.mkdirs();
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storageManager).resetStorageVolumeList();
		// After the reset this folder is the only volume, marked primary and mounted.
		shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("storage", storage,
				"storage", UserHandle.SYSTEM, "mounted").setIsPrimary(true).build());
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifiInfo).setSSID("panel-net");
		shadowOf(wifiInfo).setBSSID("02:00:00:00:00:01");
		shadowOf(wifiInfo).setRssi(-50);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);
		// Sticky, so a receiver registered later for ACTION_BATTERY_CHANGED still gets level 80 of
		// scale 100.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
				.putExtra("scale", 100).putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		// Uses the MachineIp key that SettingsDialog also saves under; commit writes it before
		// returning.
		context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("MachineIp", "127.0.0.1").commit();
	}

	/** Runs the main looper for about the given time, its clock keeping pace with real time. */
	static void run(long millis) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// Each 10 ms of looper time is matched by 10 ms of sleep, so work on other threads
			// keeps pace.
			looper.idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
