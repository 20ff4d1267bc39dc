/*
 * Steps the charging animation one frame every 500 ms on the shared handler. Shown levels climb to
 * 5, then restart from the current charge level, for as long as animating stays true.
 */
package com.dorrilin.statusbar;

final class BatteryAnimTask implements Runnable {
	@Override
	public final void run() {
		StatusIcons.batteryIcon.setImageLevel((StatusIcons.animFrame > 1)?StatusIcons.animFrame-1:StatusIcons.animFrame);
		StatusIcons.animFrame++;
		if(StatusIcons.animFrame > 6){
			StatusIcons.animFrame = StatusIcons.batteryIconLevel(StatusIcons.batteryLevel);
		}
		StatusIcons.handler.removeCallbacks(StatusIcons.animTask);
		if(StatusIcons.animating){
			StatusIcons.handler.postDelayed(StatusIcons.animTask,500);
		}
	}
}
