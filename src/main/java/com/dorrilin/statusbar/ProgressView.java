/*
 * Draws a slider's bar for its owning ProgressLayout and keeps the value label current. The
 * constructor sets the owner's maxValue, step and starting progress from the item's parameter, and
 * picks a touch handler by item type. onDraw paints the front image, then the back image clipped
 * to the filled part. updateProgressText writes the formatted value into the owner's TextView and,
 * on its first call, adds the view with a colour chosen from the image brightness.
 * setProgressByValue moves the bar to a value received from outside.
 */
package com.dorrilin.statusbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrilin.process.Constants;
import com.dorrilin.process.DeviceConfig;

import java.text.NumberFormat;

/**
 * @功能描述 可进度拖拽的按钮
 */
@SuppressLint({"DrawAllocation", "ClickableViewAccessibility"})
public final class ProgressView extends View {
	public DeviceConfig settings = null;
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener dragTouchListener;
	Bitmap bitmapBack;
	Bitmap bitmapFront;
	private View.OnTouchListener wifiTouchListener;
	// The layout whose item, progress, maxValue, step and range fields this view reads and writes;
	// the polling thread shares them too.
	final ProgressLayout owner;
	private Paint paint;

	@SuppressLint("ClickableViewAccessibility")
	public ProgressView(ProgressLayout parentLayout, Context context) {
		super(context);
		this.bitmapFront = null;
		this.bitmapBack = null;
		this.wifiTouchListener = new WifiInfoTouchListener(this);
		this.dragTouchListener = new ProgressTouchListener(this);
		this.paint = new Paint();
		this.owner = parentLayout;
		this.paint.setDither(true);
		if (this.owner.orientation == 0)
			this.owner.maxValue = (float)this.owner.item.width;
		else if (this.owner.orientation == 1)
			this.owner.maxValue = (float)this.owner.item.height;
		PageItem pageItem = this.owner.item;
		// A width of 300 gives step 3, so 100 steps span the bar.
		this.owner.step = this.owner.maxValue / 100.0f;
		if (this.owner.fixedRange) {
			// pageItem.parameter / 1000 is integer division. For example, value 50000 with step 3
			// gives progress 150.
			this.owner.progress = ((float) (pageItem.parameter / 1000)) * this.owner.step;
		} else {
			// Example: parameter 12000 with minIndex 5, range 15 and step 3 gives (12 - 5) * 100 /
			// 15 * 3 = 140.
			this.owner.progress = (float) (((pageItem.parameter / 1000) - owner.minIndex) * 100.0 / owner.range * this.owner.step);
		}
		// Type 6 drags and gets no tag. Type 7 shows Wi-Fi info on touch and gets tag 0, which
		// that listener requires before acting. Every other type gets tag 1 and no listener.
		if (this.owner.item.type == 6)
			this.setOnTouchListener(this.dragTouchListener);
		else if (this.owner.item.type == 7) {
			this.setOnTouchListener(this.wifiTouchListener);
			this.setTag(Integer.valueOf(0));
		} else
			this.setTag(Integer.valueOf(1));
	}

	// Turns the int from WifiInfo.getIpAddress into dotted IPv4 text.
	public static String formatIpAddress(int ip) {
		return Formatter.formatIpAddress(ip);
	}

	// Grows the text only when the current line height (descent minus top, plus 2) is below two
	// thirds of height. Each pass sets the size to that line height until it reaches two fifths;
	// for height 90 it grows only from below 60 and stops at 36 or more.
	private static void fitTextSize(Paint paint, int height) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int textSize = (int) Math.ceil(fontMetrics.descent
				- fontMetrics.top) + 2;
		if (textSize < height * 2 / 3) {
			while (textSize < height * 2 / 5) {
				paint.setTextSize(textSize);
				fontMetrics = paint.getFontMetrics();
				textSize = (int) Math.ceil(fontMetrics.descent
						- fontMetrics.top) + 2;
			}
		}
	}

	public final void updateProgressText() {
		String percentStr;
		boolean logicState = ((this.owner.item.state & Constants.feedbackFlag) == 0);
		// A progress outside 0..maxValue leaves the label unchanged.
		if (this.owner.progress >= 0.0f && this.owner.progress <= this.owner.maxValue) {
			double progCent = (double) this.owner.progress / this.owner.maxValue;
			if (this.owner.fixedRange) {
				// The percent format multiplies by 100, so 0.5 shows as 50% with its default
				// pattern.
				this.owner.numberFormat = NumberFormat.getPercentInstance();
				double progressPercent = progCent;
				percentStr = this.owner.numberFormat.format(progressPercent);
				SpannableString styledText = new SpannableString(percentStr);
				this.owner.valueText.setText(styledText);
			} else {
				// Example: a fraction of 0.5 with range 15 gives 7.5. The fractional part is not
				// above 0.5, so the value truncates to 7, then goes through the same clamps on the
				// offset from minIndex (0..range) and gets minIndex added.
				double valuePro = progCent * owner.range;
				if(valuePro * 10 % 10 > 5) {
					valuePro += 0.5;
				}
				int iValue = (int) valuePro;
				if(iValue + 1 >= owner.range)
					iValue = owner.range;
				if(iValue - 1 <= 0)
					iValue = 0;
				String valueProStr = Integer.toString(iValue + owner.minIndex);
				this.owner.valueText.setText(valueProStr);
			}
			// Only the first call adds and colours the label; later calls just replace its text.
			if (this.owner.valueText.getParent() == null) {
				RelativeLayout.LayoutParams layoutParams = null;
				TextPaint textPaint = this.owner.valueText.getPaint();
				layoutParams = new RelativeLayout.LayoutParams(
			            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				if (this.owner.orientation == 0) {
					this.owner.pixelBuffer = new int[this.owner.item.width];
					fitTextSize(textPaint, this.owner.item.height);
				} else {
					this.owner.pixelBuffer = new int[this.owner.item.height];
					fitTextSize(textPaint, this.owner.item.width);
				}
				// The back image is sampled when the target is at or past half the bar, otherwise
				// the front image, at mid height; the middle pixel of that row decides.
				if(this.owner.targetProgress >= this.owner.maxValue / 2) {
					this.bitmapBack.getPixels(this.owner.pixelBuffer, 0, this.owner.item.width, 0, 
							this.owner.item.height / 2, this.owner.item.width, 1);
				} else {
					this.bitmapFront.getPixels(this.owner.pixelBuffer, 0, this.owner.item.width, 0, 
							this.owner.item.height / 2, this.owner.item.width, 1);
				}
				TextView logicTextView = this.owner.valueText;
				int backgroundColor = this.owner.pixelBuffer[this.owner.item.width / 2];
				int redImg = Color.red(backgroundColor);
				int greenImg = Color.green(backgroundColor);
				int blueImg = Color.blue(backgroundColor);
				// Weighted brightness: mid grey 128 scores 128 and gets black text, while pure red
				// scores 76 and gets white text.
				int imageColor = (int)(redImg * 0.3 + greenImg * 0.59 + blueImg * 0.11);
				int textColor = 0;
				if(imageColor >= 128) {
					textColor = Color.rgb(0, 0, 0);
				} else {
					textColor = Color.rgb(255, 255, 255);
				}
				logicTextView.setTextColor(textColor);
				this.owner.valueText.setVisibility(View.VISIBLE);
				this.owner.valueText.bringToFront();
				this.owner.addView(this.owner.valueText, layoutParams);
			}
		}
	}

	// Works only when feedbackFlag is set. It jumps progress directly and raises needsSnap so the polling
	// thread redraws.
	public final void setProgressByValue(float value) {
		boolean logicState = ((this.owner.item.state & Constants.feedbackFlag) != 0);
		if(logicState == true) {
			float valueProgress = 0;
			if(this.owner.fixedRange) {
				// step * 100 equals maxValue, so the value acts as a fraction of the bar; 0.5 with
				// maxValue 300 gives 150.
				valueProgress = value * this.owner.step * 100.0f;
			} else {
				// Values within 1 of maxIndex snap to maxIndex, and within 1 of minIndex to
				// minIndex; with 5..20 and step 3, 19.5 becomes 20 and gives 300, and 12 gives
				// 140.
				if(value + 1 >= this.owner.maxIndex)
					value = this.owner.maxIndex;
				float receivedValue = value;
				if(receivedValue - 1 <= this.owner.minIndex)
					receivedValue = this.owner.minIndex;
				double dValue = 0;
				dValue = (receivedValue - this.owner.minIndex) * 100.0 / this.owner.range * this.owner.step;
				valueProgress = (float)(dValue);
			}
			this.owner.targetProgress = valueProgress;
			// Progress is set directly, so the poller's needsSnap test finds it in range and
			// redraws on its next tick.
			this.owner.progress = this.owner.targetProgress;
			this.owner.needsSnap = true;
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.owner.orientation == 0) {
			canvas.drawBitmap(this.bitmapFront, 0.0f, 0.0f, this.paint);
			// The layer spans only 0..progress, so anything drawn into it is limited to the filled
			// part.
			int saveCount = canvas.saveLayer(0.0f, 0.0f, this.owner.progress,
					this.owner.item.height, null, 31);
			this.paint.setFilterBitmap(false);
			// This rectangle makes the layer opaque, so the SRC_IN draw below keeps the back image
			// only there, and restoring the layer lays it over the front image.
			canvas.drawRect(0.0f, 0.0f, this.owner.item.width, this.owner.item.y + this.owner.item.height, this.paint);
			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			Rect rect1 = new Rect(0, 0, (int) this.owner.progress,
					this.owner.item.y + this.owner.item.height);
			Rect rect2 = new Rect(0, 0, this.owner.item.width,
					this.owner.item.y + this.owner.item.height);
			// The back image is cropped to rect1, not scaled. At width 300 and progress 150, its
			// left 150 px are drawn in place. rect2 is the whole image.
			canvas.drawBitmap(this.bitmapBack, rect1, rect1, this.paint);
			// Reset so that later draws with this paint aren't composited with SRC_IN.
			this.paint.setXfermode(null);
			canvas.restoreToCount(saveCount);
		} else if (this.owner.orientation == 1) {
			canvas.drawBitmap(this.bitmapFront, 0.0f, 0.0f, this.paint);
			// The layer runs from height minus progress down to the bottom, so the bar fills
			// upward; progress 50 on height 200 covers rows 150 and below.
			int saveCount = canvas.saveLayer(0.0f, this.owner.item.height
					- this.owner.progress, this.owner.item.width, this.owner.item.y
					+ this.owner.item.height, null, 31);
			this.paint.setFilterBitmap(false);
			canvas.drawRect(0.0f, 0.0f, this.owner.item.width,
					this.owner.item.y + this.owner.item.height, this.paint);
			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			Rect rect1 = new Rect(0, this.owner.item.height
					- (int) this.owner.progress, this.owner.item.width,
					this.owner.item.y + this.owner.item.height);
			Rect rect2 = new Rect(0, 0, this.owner.item.width,
					this.owner.item.height);
			// As above, the part of the back image under rect1 is drawn in place.
			canvas.drawBitmap(this.bitmapBack, rect1, rect1, this.paint);
			this.paint.setXfermode(null);
			canvas.restoreToCount(saveCount);
		}
	}
}
