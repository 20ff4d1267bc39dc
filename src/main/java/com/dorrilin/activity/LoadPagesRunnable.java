package com.dorrilin.activity;

/**
 * Loads the pages of the opened project off the main thread; loadPages posts the progress
 * messages 1, 2 and 3.
 */
final class LoadPagesRunnable implements Runnable {
	final MainActivity activity;
	
	public LoadPagesRunnable(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public final void run() {
		MainActivity.controller.loadPages();
	}
}
