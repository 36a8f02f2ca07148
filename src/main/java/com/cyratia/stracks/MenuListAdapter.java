/*
 * Turns a list of strings into TextView rows. Callers fill items directly, and each row's look and
 * whether it can be picked are worked out from its own text on every call, so recycled views serve
 * both headers and entries.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the field-type menu. An item starting with "." is a group header: shown without
 * the dot, in bold grey, and not selectable.
 */
final class MenuListAdapter extends BaseAdapter {
	final Context context;
	final ArrayList<String> items = new ArrayList<String>();

	MenuListAdapter(Context context) {
		this.context = context;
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
	public boolean isEnabled(int position) {
		// Only the leading dot marks a header, so an entry whose real text starts with a dot is
		// also shown as a disabled header.
		return !items.get(position).startsWith(".");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		final String item = items.get(position);
		final boolean header = item.startsWith(".");
		// This is 8 dp in pixels: at density 2.0 pad is 16, so entries indent 48 px and headers 16
		// px.
		final int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(header ? pad : 3 * pad, pad, pad, pad);
		view.setTextSize(header ? 16 : 18);
		view.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
		view.setTextColor(header ? Color.GRAY : Color.WHITE);
		view.setText(header ? item.substring(1) : item);
		return view;
	}
}
