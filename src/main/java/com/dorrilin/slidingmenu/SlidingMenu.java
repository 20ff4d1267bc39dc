package com.dorrilin.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.view.anim.TransformAnimation;

/**
 * The side menu at the left edge, over the pages. It starts open when projectSelected names no
 * project, closed otherwise.
 */
public class SlidingMenu extends LinearLayout {
	public String projectSelected = null;
	public boolean menuClosed = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (projectSelected == null || projectSelected.length() == 0) {
			openMenu();
		} else {
			closeMenu();
		}
	}

	public void openMenu() {
		menuClosed = false;
		setVisibility(VISIBLE);
		TransformAnimation.attach(this).setTranslateX(0);
	}

	public void closeMenu() {
		menuClosed = true;
		TransformAnimation.attach(this).setTranslateX(-getWidth());
		// A closed menu takes no touches.
		setVisibility(GONE);
	}
}
