/*
 * Relative layout that acts as a page's background and as the parent of its buttons and sliders,
 * which place themselves relative to this layout's item x and y. Its background is the image
 * storagePath + projectTitle + "/0" + index + ".png".
 */
package com.dorrilin.statusbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.dorrilin.process.DeviceConfig;

@SuppressLint("ClickableViewAccessibility")
public final class ButtonBackgroundLayout extends RelativeLayout {
	public PageItem data;
	public boolean selected;

	@SuppressLint("NewApi")
	public ButtonBackgroundLayout(Context context, DeviceConfig cfg, PageItem pageItem) {
		super(context);
		selected = false;
		data = null;
		this.data = pageItem;
		String backgroundStr = 
				cfg.storagePath 
				+ cfg.projectData.projectTitle 
				+ "/0" + String.valueOf(this.data.index) + ".png";
		// createFromPath gives null when the file is missing or can't be decoded, and setting null
		// leaves the layout with no background.
		Drawable backDrawable = Drawable.createFromPath(backgroundStr);
		this.setBackground(backDrawable);
	}
}
