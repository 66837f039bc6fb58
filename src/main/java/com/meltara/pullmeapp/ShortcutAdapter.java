package com.meltara.pullmeapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the item menu, an icon and a label each. The app's own shortcuts (type 0) come first and
 * answer taps while isHeaderEnabled is set; the menu's own rows after them, while isFooterEnabled
 * is set.
 */
public class ShortcutAdapter extends BaseAdapter {

	public boolean isHeaderEnabled;
	public boolean isFooterEnabled;
	ArrayList<ShortcutItem> items;
	LayoutInflater inflater;

	public ShortcutAdapter(Context context, ArrayList<ShortcutItem> items) {
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position).type == 0 ? isHeaderEnabled : isFooterEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) row = inflater.inflate(R.layout.item_shortcut, null);
		ShortcutItem item = items.get(position);
		((ImageView) row.findViewById(R.id.itemImage)).setImageDrawable(item.icon);
		((TextView) row.findViewById(R.id.itemName)).setText(item.label);
		return row;
	}
}
