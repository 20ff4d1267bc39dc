/*
 * Handles battery broadcasts by storing status and percentage in the static fields of StatusIcons
 * and choosing the battery image list and level. While charging it starts the frame animation run
 * by BatteryAnimTask; for any other status it cancels it.
 */
package com.dorrilin.statusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.dorrilin.activity.R;

public final class BatteryReceiver extends BroadcastReceiver {
	ImageView icon = null;
	Context context = null;
	
	public BatteryReceiver(Context context,ImageView icon) {
		this.icon = icon;
		this.context = context;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		int level = intent.getExtras().getInt("level");
		int scale = intent.getExtras().getInt("scale");
		// Converts the raw reading to a percentage, e.g. level 150 with scale 200 gives 75, which
		// batteryIconLevel maps to level 4.
		level=level*100/scale;
		StatusIcons.batteryStatus = intent.getIntExtra("status", 0);
		StatusIcons.batteryLevel = level;
		StatusIcons.batteryLevelRaw = intent.getExtras().getInt("level");
		// Cleared on every broadcast so only the charging branch below turns animation on; a
		// queued frame checks this flag before reposting itself.
		StatusIcons.animating =false;
		if (StatusIcons.batteryStatus == BatteryManager.BATTERY_STATUS_UNKNOWN) {
			StatusIcons.batteryIcon.setImageResource(R.drawable.status_battery_imglist);
		} else {
			if (StatusIcons.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
				StatusIcons.batteryIcon.setImageResource(R.drawable.status_battery_charge_imglist);
				StatusIcons.handler.postDelayed(StatusIcons.animTask, 500);
				StatusIcons.animating = true;
			} else {
				if (StatusIcons.batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
					StatusIcons.batteryIcon.setImageResource(R.drawable.status_battery_imglist);
				} else if (StatusIcons.batteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
					StatusIcons.batteryIcon.setImageResource(R.drawable.status_battery_imglist);
				} else {
					if (StatusIcons.batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
						StatusIcons.batteryIcon.setImageResource(R.drawable.status_battery_charge_imglist);
					}
				}
			}
		}
		// Cancels any queued frame for every non-charging status, so the animation stops as soon
		// as charging ends.
		if (StatusIcons.batteryStatus != BatteryManager.BATTERY_STATUS_CHARGING)StatusIcons.handler.removeCallbacks(StatusIcons.animTask);
		// Sets the real charge level; when charging, the next animation frame replaces it after
		// 500 ms.
		StatusIcons.batteryIcon.setImageLevel(StatusIcons.batteryIconLevel(level));
	}
}
