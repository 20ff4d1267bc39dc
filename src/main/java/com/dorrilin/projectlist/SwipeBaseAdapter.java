/*
 * Adapter base whose isSwipeEnabled returns true unless a subclass overrides it.
 */
package com.dorrilin.projectlist;

import android.widget.BaseAdapter;

public abstract class SwipeBaseAdapter extends BaseAdapter {
	/**
	 * 启用Swipe效果
	 */
	 public boolean isSwipeEnabled() {
	        return true;
	    }
}
