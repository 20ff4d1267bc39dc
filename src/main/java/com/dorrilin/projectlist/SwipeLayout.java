/*
 * Slides its content sideways to uncover a menu. onSwipe turns finger travel into an offset that
 * swipe clamps to the menu width and lays out. On release, one of two scrollers animates that
 * offset to the full width or back to zero through computeScroll. direction 1 puts the menu at the
 * right edge; -1 mirrors it to the left.
 */
package com.dorrilin.projectlist;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import app.scroll.ScrollerCompat;

/**
 * A list row: child 0 the content, child 1 the menu beside it, shown by swiping the content
 * aside by up to the menu's width.
 */
public final class SwipeLayout extends FrameLayout {
	private final View contentView;
	private final View menuView;
	private final ScrollerCompat openScroller;
	private final ScrollerCompat closeScroller;
	private boolean open = false;
	/**
	 * Sign applied to finger travel, so an opening swipe yields a positive distance on either
	 * side.
	 */
	private int direction = 1;
	private float downX;
	private int offset = 0;
	/**
	 * Offset at the moment the last close began; the close scroller's progress is subtracted from
	 * it.
	 */
	private int closeFrom = 0;
	boolean swipEnable = true;

	public SwipeLayout(View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		this.openScroller = ScrollerCompat.create(getContext(), openInterpolator);
		this.closeScroller = ScrollerCompat.create(getContext(), closeInterpolator);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public boolean isOpen() {
		return open;
	}

	public View getMenuView() {
		return menuView;
	}

	public boolean getSwipEnable() {
		return swipEnable;
	}

	public void setSwipeDirection(int direction) {
		this.direction = direction;
	}

	public boolean onSwipe(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (swipEnable) {
				int distance = (int) ((downX - event.getX()) * direction);
				if (open) {
					// An open row starts from the full menu width, so dragging back 30 px on a 200
					// px menu gives 170.
					distance += menuView.getWidth();
				}
				swipe(distance);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Past half the menu width opens: with a 200 px menu a 101 px drag opens, 100 closes,
			// and a plain tap on an open row closes it.
			if (swipEnable && (downX - event.getX()) * direction > menuView.getWidth() / 2) {
				smoothOpenMenu();
			} else {
				closeMenu();
			}
			break;
		}
		return true;
	}

	private void swipe(int distance) {
		distance = Math.max(0, Math.min(distance, menuView.getWidth()));
		offset = distance;
		int shift = -distance * direction;
		contentView.layout(shift, contentView.getTop(), shift + getWidth(), contentView.getBottom());
		int menuLeft = direction == 1 ? getWidth() + shift : shift - menuView.getWidth();
		menuView.layout(menuLeft, menuView.getTop(), menuLeft + menuView.getWidth(), menuView.getBottom());
	}

	private void smoothOpenMenu() {
		open = true;
		// Starts at the current offset and covers the rest, ending at the full menu width.
		openScroller.startScroll(offset, menuView.getWidth() - offset);
		postInvalidate();
	}

	public void closeMenu() {
		open = false;
		closeFrom = offset;
		// computeScroll lays out closeFrom minus the scroller's x, so the offset falls from
		// closeFrom toward 0.
		closeScroller.startScroll(0, offset);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (open && openScroller.computeScrollOffset()) {
			swipe(openScroller.getCurrX());
			postInvalidate();
		} else if (!open && closeScroller.computeScrollOffset()) {
			swipe(closeFrom - closeScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menu keeps its natural width but takes exactly the content's height, so both line up
		// in the row.
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = contentView.getMeasuredHeight();
		contentView.layout(0, 0, width, height);
		int menuLeft = direction == 1 ? width : -menuView.getMeasuredWidth();
		menuView.layout(menuLeft, 0, menuLeft + menuView.getMeasuredWidth(), height);
		// Re-applies a non-zero slide, since the plain layout above puts both children back at
		// rest.
		if (offset != 0) {
			swipe(offset);
		}
	}
}
