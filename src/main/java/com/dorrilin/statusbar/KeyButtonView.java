/*
 * Image view for one page item, placed inside a ButtonBackgroundLayout at the item's position
 * relative to that layout. For type 3 the constructor derives a ButtonState from the item's state
 * flags. For types 3 and 4, updateImage loads the "/0" or "/1" image for the item index from the
 * current project folder. Type 4 can instead show text set through setDrawText, which onDraw
 * paints centred, or ellipsized when it is too wide. Touch handling is attached from outside
 * through setTouchListener.
 */
package com.dorrilin.statusbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrilin.activity.R;
import com.dorrilin.process.Constants;
import com.dorrilin.process.DeviceConfig;

@SuppressLint("ClickableViewAccessibility")
public final class KeyButtonView extends ImageView {
	/**
	 * Its type, state, index, position and size drive the choice of image, the button state and
	 * the layout below.
	 */
	public PageItem data;
	/**
	 * An empty string means no text, so updateImage uses the project image and onDraw adds
	 * nothing.
	 */
	private String text;
	private float textSize;
	private int textColor;
	private int strokeWidth;
	private Rect textBounds;
	private Paint textPaint;
	private DeviceConfig settings;
	public ButtonState buttonType;

	public KeyButtonView(Context context, DeviceConfig cfg,
			ButtonBackgroundLayout parentLayout, PageItem pageItem) {
		super(context);
		this.data = null;
		this.text = "";
		this.textSize = 30;
		this.textColor = context.getResources().getColor(R.color.black);
		this.strokeWidth = 3;
		this.textBounds = new Rect();
		this.textPaint = new Paint();
		
		this.settings = cfg;
		this.data = pageItem;
		// Only type 3 gets a buttonType, so other types leave it null. selfLockFlag selects
		// self-lock and feedbackFlag selects feedback. A grouped item (nextInGroup != -1) ignores
		// selfLockFlag.
		if(data.type == 3) {
			if(data.nextInGroup == -1) {
				if((data.state & Constants.selfLockFlag) == 0) {
					if ((data.state & Constants.feedbackFlag) == 0)
						this.buttonType = ButtonState.BTN_DEFAULT;
					else
						this.buttonType = ButtonState.BTN_FEEDBACK;
				} else {
					if ((data.state & Constants.feedbackFlag) == 0)
						this.buttonType = ButtonState.BTN_SELF_LOCK;
					else
						this.buttonType = ButtonState.BTN_FEEDBACK_LOCK;
				}
			} else {
				if ((data.state & Constants.feedbackFlag) == 0) {
					this.buttonType = ButtonState.BTN_DEFAULT_GROUP;
				} else {
					this.buttonType = ButtonState.BTN_FEEDBACK_GROUP;
				}
			}
		}
		// The onFlag bit selects the initial image: image 1 when set, image 0 otherwise.
		if ((data.state & Constants.onFlag) == 0) {
			this.updateImage(0);
		} else {
			this.updateImage(1);
		}
		// Item coordinates are page-wide, so subtracting the parent's x and y gives the offset
		// inside the parent; an item at x 120 under a parent at x 100 gets leftMargin 20.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.data.width, this.data.height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.leftMargin = (this.data.x - parentLayout.data.x);
		layoutParams.topMargin = (this.data.y - parentLayout.data.y);
		// The view adds itself to the parent here, so callers must not add it again, because a
		// view that already has a parent can't be added twice.
		parentLayout.addView(this, layoutParams);
		this.setVisibility(View.VISIBLE);
		// Brought to front so it draws above siblings added earlier.
		this.bringToFront();
	}

	/**
	 * Index 0 picks the "/0" image and any other value the "/1" image; items of types other than 3
	 * and 4 keep their image and are only redrawn.
	 */
	public final void updateImage(int index) {
		if (this.data.type == 4) {
			if (this.text.equals("")) {
				String textString = null;
				if (index == 0) {
					textString = settings.storagePath + 
							settings.projectData.projectTitle 
							+ "/0" + String.valueOf(this.data.index) + ".png";
				} else {
					textString = settings.storagePath + 
							settings.projectData.projectTitle 
							+ "/1" + String.valueOf(this.data.index) + ".png";
				}
				// A missing or undecodable file gives null, which clears the image.
				Drawable textDraw = Drawable.createFromPath(textString);
				this.setImageDrawable(textDraw);
			} else {
				
				// Once text is set, type 4 shows this fixed resource behind the text whatever the
				// index.
				this.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.pic_dtext));
			}
		} else if (this.data.type == 3) {
			String iconString = null;
			if(index == 0) {
				iconString = settings.storagePath + 
						settings.projectData.projectTitle 
						+ "/0" + String.valueOf(this.data.index) + ".png";
			} else {
				iconString = settings.storagePath + 
						settings.projectData.projectTitle 
						+ "/1" + String.valueOf(this.data.index) + ".png";
			}
			Drawable iconDrawable = Drawable.createFromPath(iconString);
			this.setImageDrawable(iconDrawable);
		}
		this.invalidate();
	}

	public final void setTouchListener(View.OnTouchListener l) {
		this.setOnTouchListener(l);
	}

	/**
	 * The bounds are measured at textSize, the size that onDraw draws the text at.
	 */
	public final void setDrawText(String str) {
		Log.d("SetDrawText", "SetDrawText");
		this.text = str;
		this.textPaint.setTextSize(this.textSize);
		// onDraw compares the width of these bounds with the item width to choose between centring
		// and ellipsizing.
		this.textPaint.getTextBounds(this.text, 0, this.text.length(),
				this.textBounds);
		this.invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.data.type == 4 && !this.text.equals("")) {
			this.textPaint.setTextSize(this.textSize);
			this.textPaint.setColor(this.textColor);
			this.textPaint.setStrokeWidth(this.strokeWidth);
			TextPaint newPaint;
			// Example: item width 200 and text 260 px wide is cut to the width minus horizontal
			// padding and drawn from the left padding; text 120 px wide starts at 200/2 - 60 = 40,
			// so it is centred.
			if (this.textBounds.width() > this.data.width) {
				// TextUtils.ellipsize needs a TextPaint, and textPaint is a plain Paint, so a copy
				// with the same settings is made.
				newPaint = new TextPaint(this.textPaint);
				String ellipsizeString = TextUtils.ellipsize(this.text, newPaint,
						this.data.width - this.getPaddingLeft()
						- this.getPaddingRight(),
						TextUtils.TruncateAt.END).toString();
				// The y argument is the baseline, set at the item height minus the bottom padding
				// so the text sits at the bottom edge.
				canvas.drawText(ellipsizeString,
						this.getPaddingLeft(), this.data.height - this.getPaddingBottom(),
						this.textPaint);
			} else {
				canvas.drawText(
						this.text,
						(this.data.width / 2)
								- (this.textBounds.width() * 1.0f / 2.0f),
						this.data.height - this.getPaddingBottom(),
						this.textPaint);
			}
		}
	}
}
