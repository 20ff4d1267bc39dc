/*
 * Called once per row view built, to add that row's menu items.
 */
package com.dorrilin.projectlist;

public interface SwipeMenuCreator {
	void createMenu(SwipeMenu menu);
}
