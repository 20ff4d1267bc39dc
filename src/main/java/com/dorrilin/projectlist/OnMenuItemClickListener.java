/*
 * Receives the row position and the tapped menu item's index.
 */
package com.dorrilin.projectlist;

public interface OnMenuItemClickListener {
	boolean onMenuItemClick(int position, int index);
}
