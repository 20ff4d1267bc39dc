/*
 * Drags the floating video window with the finger and toggles play and pause on a tap. The press
 * records the raw start point and the touch offset inside the view, and sends message 125 with the
 * window id to the main handler. Each later move or release repositions the window.
 */
package com.dorrilin.statusbar;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

final class PlayTouchListener implements View.OnTouchListener {
	private boolean touchDown;
	private boolean moved;
	float downRawX;
	float downRawY;
	float startRawX;
	float startRawY;
	float touchOffsetX;
	float touchOffsetY;
	final VideoPlayView owner;

	PlayTouchListener(VideoPlayView owner) {
		this.owner = owner;
		this.touchDown = false;
		this.moved = false;
	}

	private void updateWindowPosition() {
		// Subtracting the offset inside the view keeps the grabbed point under the finger, e.g.
		// raw x 400 and offset 30 put the window at 370.
		owner.windowParams.x = (int) (downRawX - touchOffsetX);
		owner.windowParams.y = (int) (downRawY - touchOffsetY);
		owner.windowManager.updateViewLayout(owner.rootView, owner.windowParams);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!touchDown) {
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				startRawX = downRawX;
				startRawY = downRawY;
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();
				touchDown = true;
				Message msg = new Message();
				msg.what = 125;
				msg.arg1 = owner.windowId;
				msg.obj = event;
				owner.handler.sendMessage(msg);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchDown) {
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				// A release with no 8 px move during the press counts as a tap and flips playback.
				if (!moved){
					if(owner.playing){
						owner.mediaPlayer.pause();
						owner.playing = false;
					}else{
						owner.mediaPlayer.start();
						owner.playing = true;
					}
				}
				touchDown = false;
				moved = false;
				updateWindowPosition();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchDown) {
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				// Moved means 8 px or more from where the finger went down, on either axis.
				if (startRawX - downRawX >= 8.0F || downRawX - startRawX >= 8.0F)
					moved = true;
				if (startRawY - downRawY >= 8.0F || downRawY - startRawY >= 8.0F)
					moved = true;
				updateWindowPosition();
			}
			break;
		}
		// Returning false leaves the events unclaimed by this listener.
		return false;
	}
}
