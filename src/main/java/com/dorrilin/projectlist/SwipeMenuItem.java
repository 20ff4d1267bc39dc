/*
 * Settings for one swipe-menu button, copied onto a centred TextView when each row is built.
 */
package com.dorrilin.projectlist;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class SwipeMenuItem {
	final Context context;
	public Drawable background;
	// px
	public int width;
	public String title;
	// sp
	public int titleSize;
	public int titleColor;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}
}
