/*
 * Array adapter for track rows that restyles each row view built by the base adapter: 20sp text,
 * colours chosen by the activity's dialog style, and red text for every row at position 7 or
 * later.
 */
package com.cyratia.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyratia.stracks.R;

final class TrackListAdapter extends ArrayAdapter {
	final TrackListActivity activity;

	TrackListAdapter(final TrackListActivity activity, TrackListActivity context, CharSequence[] list) {
		super(context, R.layout.track_row, list);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) super.getView(position, convertView, parent);
		textView.setTextSize(20);
		// Only style 0 sets a background; the other styles change only the text colour.
		switch (activity.dialogStyle) {
		case 0:
			textView.setBackgroundColor(Color.BLACK);
			textView.setTextColor(0xFFDDDDDD);
			break;
		case 2:
		case 4:
			textView.setTextColor(0xFF555555);
			break;
		default:
			textView.setTextColor(Color.LTGRAY);
			break;
		}
		// This runs after the style switch, so red replaces the style's text colour while any
		// style background stays.
		if (position >= 7) textView.setTextColor(0xFFCC0000);
		return textView;
	}
}
