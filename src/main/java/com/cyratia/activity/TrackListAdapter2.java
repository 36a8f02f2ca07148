/*
 * Renders each track row as one line. The text comes from the activity's checkedList, and the
 * colour follows the current directory and the row's trackStatus entry. Text starts at one
 * sixteenth of the shorter screen side and is rescaled when a unit appears.
 */
package com.cyratia.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyratia.stracks.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class TrackListAdapter2 extends ArrayAdapter {
	final TrackListActivity activity;
	/**
	 * The same list passed to the ArrayAdapter, so positions line up with checkedList and
	 * trackStatus.
	 */
	List files;

	public TrackListAdapter2(TrackListActivity activity, Context context, ArrayList list) {
		super(context, R.layout.layout_track_list_item, android.R.id.text1, list);
		this.activity = activity;
		files = list;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row view and inflates only when none is offered.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
			convertView = inflater.inflate(R.layout.layout_track_list_item, parent, false);
		}
		// Positions past the list size, or past the lines an in-place refresh has written, return the
		// bare row, so a list shrinking during redraw does not throw.
		if(position >= files.size() || position >= activity.checkedList.size()) {
			return convertView;
		}
		
		TextView textView = (TextView)convertView.findViewById(R.id.trackListTextView1);
		textView.setSingleLine(true);

		File file = (File)files.get(position);
		String trackInfo = (String)activity.checkedList.get(position);

		// -1 is opaque white in ARGB, kept for any directory or status not matched below.
		int textColor = -1;

		File currentDir = activity.currentDir;

		// Directories are compared by reference, so currentDir must be the very File object stored
		// in these fields.
		if(currentDir == activity.serverDir) {
			textColor = activity.serverTabBgColor;
		} else if(currentDir == activity.trackDir && (file.getName().equals(activity.currentTrackName))){
			textColor = activity.headerFillColor; // Highlight current
		} else if(currentDir == activity.trackDir || currentDir == activity.tmpDir || currentDir == activity.stravaDir) {
			int status = activity.trackStatus[position];
			if(status == 0) {
				textColor = currentDir == activity.trackDir ? activity.sTracksBgColor : currentDir == activity.tmpDir ? activity.tmpBgColor : activity.stravaTabBgColor;
			} else if(status == 1) {
				textColor = currentDir == activity.trackDir ? activity.sTracksTabHighlight : currentDir == activity.tmpDir ? activity.tmpTabHighlight : activity.stravaTabHighlight;
			} else if(status == 2) {
				textColor = activity.status2Color;	
			} else if(status == 3) {
				textColor = activity.dimTabColor;
			} else if(status == 4) {
				textColor = activity.disabledTabTextColor;
			} else if(status == 5) {
				textColor = Color.rgb(130, 130, 130); }
		}

		// E.g. a shorter side of 1080 px gives a base size of 67.5, applied in pixels since unit 0
		// is px.
		float screenDim = activity.screenWidth > activity.screenHeight ? activity.screenHeight: activity.screenWidth;
		float normalTextSize = screenDim / 16;

		textView.setTextSize(0, normalTextSize);

		// The first unit found, in the order km, mi, kb, marks where the measured part ends; index
		// + 3 includes the unit.
		int index = trackInfo.indexOf(" km");
		if(index == -1) {
			index = trackInfo.indexOf(" mi");}
		if(index == -1) {
			index = trackInfo.indexOf(" kb");}
		if(index != -1) {
			// scale the text so that the part up to the unit fills most of the width
			final float k = (float)0.95;
			Paint paint = textView.getPaint();
			float length = paint.measureText(trackInfo.substring(0, index+3));
			// Scales the text so that part spans 95% of the shorter side. E.g. a part measuring
			// 600 px at 67.5 px with a 1080 px side gives 1026 / 600 * 67.5, about 115.4 px; text
			// without a unit keeps the base size.
			normalTextSize = screenDim * k / length * normalTextSize;
			textView.setTextSize(0, normalTextSize); }

		textView.setTextColor(textColor);
		textView.setText(trackInfo);

		return convertView;
	}
}
