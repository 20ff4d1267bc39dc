/*
 * Formats the current time in the default time zone, and only then lets the clock's checkTimeSync
 * run, so it sees the new text.
 */
package com.dorrilin.statusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Sets the clock's text to the current HH:mm on every ACTION_TIME_TICK.
 */
final class TimeTickReceiver extends BroadcastReceiver {
	final ClockView clock;

	TimeTickReceiver(ClockView clock) {
		this.clock = clock;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		clock.setText(new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())));
		clock.checkTimeSync();
	}
}
