package com.dorrilin.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * The side menu's buttons: Project opens the project list, Settings the settings dialog.
 */
final class MenuTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	MenuTouchListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (view.getId() == R.id.project) {
				activity.showProjectList();
			} else if (view.getId() == R.id.setting) {
				activity.showSettings();
			}
		}
		return true;
	}
}
