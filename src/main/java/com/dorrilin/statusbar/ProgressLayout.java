/*
 * Slider for one page item: a RelativeLayout that holds a ProgressView drawing the bar and a
 * TextView for its value, plus a thread that polls every 10 ms. Touch handlers and
 * setProgressByValue set the volatile flags and targetProgress. run() moves progress from them,
 * requests redraws and, while any motion flag holds, sends message 0x80 with the item's command id
 * and the scaled value. Values run 0..1000 when auxRange is exactly 0..1000; otherwise auxRange
 * divided by 1000 gives a whole-number min..max.
 */
package com.dorrilin.statusbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrilin.process.Constants;
import com.dorrilin.process.DeviceConfig;

import java.text.NumberFormat;

/**
 * @ 滑动条进度按钮
 */
@SuppressLint({"DrawAllocation", "ClickableViewAccessibility"})
public final class ProgressLayout extends RelativeLayout implements Runnable {
	public DeviceConfig settings;
	public ProgressView frontView;
	public PageItem item;
	public TextView valueText;
	// Filled length in pixels, nominally 0..maxValue (item width or height); volatile because the
	// poller and the UI thread both write it.
	public volatile float progress;
	// Position that the poller copies into progress while dragging or snapping.
	public volatile float targetProgress;
	Context context;
	// 0 is horizontal and 1 vertical; ProgressView's constructor reads it to pick maxValue.
	public int orientation;
	public volatile boolean increasing;
	public volatile boolean decreasing;
	public volatile boolean dragging;
	public volatile boolean needsSnap;
	private Handler handler;
	public float scaleX;
	public float scaleY;
	// One row of pixels sampled from a bar image to pick the label colour; updateProgressText
	// allocates it.
	public int pixelBuffer[];
	ButtonBackgroundLayout parentLayout;
	public boolean fixedRange;
	// Whole-number bounds of a custom range, e.g. auxRange 5000..20000 gives minIndex 5, maxIndex
	// 20 and range 15; range stays 0 when fixedRange.
	int maxIndex;
	int minIndex;
	int range;
	public boolean hasCallback;
	public float maxValue;
	public NumberFormat numberFormat;
	// One hundredth of maxValue, the distance each 10 ms tick moves while increasing or
	// decreasing.
	float step;
	public Thread poller;

	public ProgressLayout(Context context, DeviceConfig cfg,
			ButtonBackgroundLayout parentLayout, PageItem pageItem,
			Handler handler, float widthRatio, float heightRatio) {
		super(context);
		this.settings = null;
		this.frontView = null;
		this.item = null;
		this.valueText = null;
		this.context = null;
		this.orientation = 0;
		this.increasing = false;
		this.decreasing = false;
		this.dragging = false;
		this.needsSnap = false;
		this.handler = null;
		this.range = 0;
		this.context = context;
		this.settings = cfg;
		this.handler = handler;
		this.scaleX = widthRatio;
		this.scaleY = heightRatio;
		this.parentLayout = parentLayout;

		this.item = pageItem;
		this.setId(this.item.index);

		// Check if range is fixed (0-1000) or custom range
		if (this.item.auxRange[0] == 0 && this.item.auxRange[1] == 1000) {
			this.fixedRange = true;
		} else {
			this.fixedRange = false;
			// Integer division drops anything below 1000, so 5999 gives 5.
			this.maxIndex = this.item.auxRange[1] / 1000;
			this.minIndex = this.item.auxRange[0] / 1000;
			this.range = this.maxIndex - this.minIndex;
		}
		// hasCallback comes from callbackFlag. verticalFlag makes the bar vertical (orientation 1); otherwise
		// it stays horizontal (0).
		if ((this.item.state & Constants.callbackFlag) != 0) {
			this.hasCallback = true;
		} else {
			this.hasCallback = false;
		}
		if((this.item.state & Constants.verticalFlag) != 0) {
			this.orientation = 1;
		}

		// Built only after fixedRange, minIndex, range and orientation are set, since
		// ProgressView's constructor reads them to compute maxValue, step and the starting
		// progress.
		this.frontView = new ProgressView(this, context);
		String frontPath = 
				new StringBuilder(String.valueOf(this.settings.storagePath))
				.append(this.settings.projectData.projectTitle).append("/0")
				.append(String.valueOf(this.item.index)).append(".png").toString();
		// The image must exist and decode, because scaleBitmap reads its size.
		Bitmap frontBitmap = BitmapFactory.decodeFile(frontPath);
		frontBitmap = scaleBitmap(frontBitmap, this.scaleX, this.scaleY);
		this.frontView.bitmapFront = frontBitmap;
		String backPath = 
				new StringBuilder(String.valueOf(this.settings.storagePath))
				.append(this.settings.projectData.projectTitle).append("/1")
				.append(String.valueOf(this.item.index)).append(".png").toString();
		Bitmap backBitmap = BitmapFactory.decodeFile(backPath);
		backBitmap = scaleBitmap(backBitmap, this.scaleX, this.scaleY);
		this.frontView.bitmapBack = backBitmap;
		this.addView(this.frontView);
		// Must exist before updateProgressText, which writes into it and adds it to this layout.
		this.valueText = new TextView(this.context);
		this.frontView.updateProgressText();
		LayoutParams layoutParams = new LayoutParams(this.item.width, this.item.height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.leftMargin = (this.item.x - this.parentLayout.data.x);
		layoutParams.topMargin = (this.item.y - this.parentLayout.data.y);
		this.parentLayout.addView(this, layoutParams);
		// One polling thread is started per layout. It ends when interrupted, which PageRenderer
		// does when it drops the layout.
		this.poller = new Thread(this);
		this.poller.start();
	}

	// Returns a filtered copy scaled by the two ratios; a 100x40 image at 1.5 and 2 becomes
	// 150x80.
	private static Bitmap scaleBitmap(Bitmap bitmap, float widthRatio, float heightRatio) {
		Matrix matrix = new Matrix();
		matrix.postScale(widthRatio, heightRatio);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	@Override
	public final void run() {
		while (true) {
			boolean handlerType = false;
			if (increasing) {
				// The test comes before the add, so with maxValue 300 and step 3, progress 300
				// becomes 303 for one tick and is set back to 300 on the next; decreasing mirrors
				// this below 0.
				if (progress <= maxValue) {
					progress += step;
					// The bar redraws here only when feedbackFlag is clear. With feedbackFlag set, it moves
					// through setProgressByValue and needsSnap.
					if((this.item.state & Constants.feedbackFlag) == 0) {
						frontView.postInvalidate();
					}
				} else {
					progress = maxValue;
				}
				// Any active motion marks this tick for a message, so one goes out every tick
				// while a flag holds.
				handlerType = true;
			}
			if (decreasing) {
				if (progress >= 0.0f) {
					progress -= step;
					if((this.item.state & Constants.feedbackFlag) == 0) {
						frontView.postInvalidate();
					}
				} else {
					progress = 0.0f;
				}
				handlerType = true;
			}
			// An in-range progress takes targetProgress at once; an out-of-range one is clamped
			// first and takes the target on the next tick.
			if (dragging) {
				if (progress >= 0.0f && progress <= maxValue) {
					progress = targetProgress;
					if((this.item.state & Constants.feedbackFlag) == 0) {
						frontView.postInvalidate();
					}
				} else if (progress < 0.0f) {
					progress = 0.0f;
				} else if (progress > maxValue) {
					progress = maxValue;
				}
				handlerType = true;
			}
			// This redraw ignores feedbackFlag and waits until progress is within 0..maxValue.
			if (needsSnap) {
				if (progress >= 0.0f && progress <= maxValue) {
					progress = targetProgress;
					frontView.postInvalidate();
					needsSnap = false;
				}
			}
			// A commandId of 0 or less sends nothing, but the bar still moves.
			if (handlerType && item.commandId > 0) {
				double dffProgress;
				Message message = new Message();
				message.what = 0x00000080;
				message.arg1 = item.commandId;
				dffProgress = (double) progress / maxValue;
				double dValue = (dffProgress * 1000);
				Log.d("dValue->:", Integer.toString((int)dValue));
				if(fixedRange) {
					// dValue * 100 % 100 is the fraction scaled to 0..100, so above 50 means above
					// .5 and the added 0.5 makes the cast round up; 500.6 becomes 501.1 and then
					// 501, while 500.4 stays 500.
					if(dValue * 100 % 100 > 50) {
						dValue += 0.5;
					}
					message.arg2 = (int)(dValue);
				} else {
					// Maps 0..1000 onto 0..range; with range 15 a fraction of 0.96 gives 14.4,
					// which truncates to 14, and since 14 + 1 >= 15 it becomes 15, so arg2 is 15 +
					// minIndex.
					dValue = dValue * range / 1000;
					if(dValue * 10 % 10 > 5) {
						dValue += 0.5;
					}
					int iValue = (int) dValue;
					// Offsets within 1 of range become range, and offsets of 1 or less become 0.
					// minIndex is then added, so the value stays within minIndex..maxIndex.
					if(iValue + 1 >= range)
						iValue = range;
					if(iValue - 1 <= 0)
						iValue = 0;
					message.arg2 = (int)(iValue + minIndex);
				}
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
			// The 10 ms pause paces the loop at about one hundred ticks a second.
			try {
				// An interrupt ends the thread.
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
