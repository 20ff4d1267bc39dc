/*
 * Wraps any ListAdapter for the swipe list. getView builds a new row on each call: it takes the
 * inner adapter's view, lets the list's menuCreator fill a SwipeMenu, and turns each menu item
 * into a centred TextView inside a horizontal LinearLayout. Every other call is forwarded to the
 * inner adapter.
 */
package com.dorrilin.projectlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter: each row is a SwipeLayout of the adapter's view and a menu built by
 * the list's creator.
 */
public final class SwipeMenuAdapter implements WrapperListAdapter {
	final SwipeMenuListView listView;
	final Context context;
	final ListAdapter adapter;

	public SwipeMenuAdapter(SwipeMenuListView listView, Context context, ListAdapter adapter) {
		this.listView = listView;
		this.context = context;
		this.adapter = adapter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and null is passed on, so rows are rebuilt on every call instead
		// of recycled.
		View content = adapter.getView(position, null, parent);
		SwipeMenu menu = new SwipeMenu(context);
		// With no creator the menu stays empty and the row has nothing to uncover.
		if (listView.menuCreator != null) {
			listView.menuCreator.createMenu(menu);
		}
		LinearLayout menuView = new LinearLayout(context);
		final SwipeLayout layout = new SwipeLayout(content, menuView,
				listView.getCloseInterpolator(), listView.getOpenInterpolator());
		for (int i = 0; i < menu.menuItems.size(); i++) {
			SwipeMenuItem item = menu.menuItems.get(i);
			TextView itemView = new TextView(context);
			itemView.setText(item.title);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			itemView.setTextColor(item.titleColor);
			itemView.setBackground(item.background);
			itemView.setGravity(Gravity.CENTER);
			// Copied to a final local so the click handler reports this item's index alongside the
			// row position.
			final int index = i;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listView.menuItemClickListener != null) {
						listView.menuItemClickListener.onMenuItemClick(position, index);
					}
					// The row closes after every menu tap, whether or not a listener is set.
					layout.closeMenu();
				}
			});
			menuView.addView(itemView, new LinearLayout.LayoutParams(item.width,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Only a SwipeBaseAdapter can turn swiping off; with other adapters it stays on.
		if (adapter instanceof SwipeBaseAdapter) {
			layout.swipEnable = ((SwipeBaseAdapter) adapter).isSwipeEnabled();
		}
		return layout;
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		// One view type, since every row is a SwipeLayout whatever the inner adapter's types are.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
