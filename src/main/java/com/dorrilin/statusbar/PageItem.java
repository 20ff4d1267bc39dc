package com.dorrilin.statusbar;

/**
 * One 20-int record of index.sov, as PageRenderer.loadPages reads it. index is the record's
 * position in the item list.
 */
public final class PageItem {
	public int index;
	public int objectId;
	public int nextInGroup;
	public int groupId;
	public int type;
	public int state;
	public int x;
	public int y;
	public int width;
	public int height;
	public int actionId;
	public int linkId;
	public int styleLow;
	public int styleHigh;
	public int parentId;
	public int parameter;
	public int imageId;
	public int commandId;
	public int options;
	public int interval;
	public int[] auxRange;
	public int[] dataRange;
}
