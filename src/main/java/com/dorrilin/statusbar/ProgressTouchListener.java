/*
 * Touch handler for a type 6 slider. Every event first clears the owner's motion flags. Down and
 * move turn the touch point into a bar position, store it as targetProgress and set dragging, so
 * the owner's polling thread moves the bar. Up leaves dragging cleared. The value label is
 * refreshed on down, move and up.
 */
package com.dorrilin.statusbar;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Touch listener for progress view dragging
 *
 */
final class ProgressTouchListener implements View.OnTouchListener {
	final ProgressView progressView;

	ProgressTouchListener(ProgressView view) {
		progressView = view;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Clearing these on each event means any action other than down or move stops the bar.
		progressView.owner.increasing = false;
		progressView.owner.decreasing = false;
		progressView.owner.dragging = false;

		ViewGroup parentGroup = (ViewGroup) view.getParent();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d("progressTotal:",
					Integer.toString((int) progressView.owner.maxValue));
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();

			float newProgress = 0;
			if (progressView.owner.orientation == 0) {
				// Raw screen x minus the item's x; a touch at 260 with item x 100 gives 160.
				newProgress = rawX - progressView.owner.item.x;
			} else {
				// Counts upward from the bar's bottom: bottom 200, item y 50 and raw y 150 give
				// 100.
				newProgress = progressView.getBottom() - rawY
						+ progressView.owner.item.y;
			}

			// A negative value becomes 0.1, not 0, and anything above maxValue is capped at
			// maxValue.
			if (newProgress < 0) {
				newProgress = 0.1f;
			}
			if (newProgress > progressView.owner.maxValue) {
				newProgress = progressView.owner.maxValue;
			}

			Log.d("GetProgress:", Integer.toString((int) newProgress));
			progressView.owner.targetProgress = newProgress;

			if (progressView.owner.orientation == 0) {
				// After the clamps the value lies in 0.1..maxValue, and maxValue equals the item's
				// width (or height in the vertical branch), so dragging is set here.
				if (newProgress >= 0.0f && newProgress <= progressView.owner.item.width) {
					progressView.owner.dragging = true;
				} else {
					progressView.owner.dragging = false;
				}
			} else {
				if (newProgress >= 0.0f && newProgress <= progressView.owner.item.height) {
					progressView.owner.dragging = true;
				} else {
					progressView.owner.dragging = false;
				}
			}

			progressView.updateProgressText();

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			progressView.owner.dragging = false;
			progressView.updateProgressText();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Stops ancestors such as a scrolling page from taking the gesture while the bar is
			// being dragged.
			parentGroup.requestDisallowInterceptTouchEvent(true);
			Log.d("progressTotal:",
					Integer.toString((int) progressView.owner.maxValue));
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();

			float newProgress = 0;
			if (progressView.owner.orientation == 0) {
				newProgress = rawX - progressView.owner.item.x;
			} else {
				newProgress = progressView.getBottom() - rawY
						+ progressView.owner.item.y;
			}

			if (newProgress < 0) {
				newProgress = 0.1f;
			}
			if (newProgress > progressView.owner.maxValue) {
				newProgress = progressView.owner.maxValue;
			}

			Log.d("GetProgress:", Integer.toString((int) newProgress));
			progressView.owner.targetProgress = newProgress;
			progressView.owner.dragging = true;
			progressView.updateProgressText();
		}

		// Returning true consumes the gesture, so move and up events keep arriving.
		return true;
	}
}
