package com.dorrilin.projectlist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row shows when it is swiped open, in the order they were added.
 */
public final class SwipeMenu {
	final Context context;
	final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}
}
