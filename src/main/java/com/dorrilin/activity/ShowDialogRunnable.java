package com.dorrilin.activity;

/**
 * Runnable that only calls the shared controller's updateProgressText.
 */
final class ShowDialogRunnable implements Runnable {
	final MainActivity activity;
	
	public ShowDialogRunnable(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public final void run() {
		MainActivity.controller.loadPages();
	}
}
