/*
 * List adapter that shows the viewer's loaded lines, one monospaced white-on-black TextView per
 * line, with the current search match in yellow. It reads lines, lineCount and matchIndex from
 * FileViewerActivity directly, so the viewer must call notifyDataSetChanged after changing them.
 */
package com.cyratia.share.activity;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class FileLineAdapter extends BaseAdapter {

	final FileViewerActivity viewer;

	@Override public final int getCount() {return viewer.lineCount;}

	@Override public final Object getItem(int pos) {return viewer.lines[pos];}

	@Override public final long getItemId(int pos) {return pos;}

	@Override public final View getView(int pos, View convert, ViewGroup parent) {
		TextView tv = (TextView)convert;
		// Recycled rows are reused; color and text are set every time because a recycled row may
		// still carry the previous line's highlight.
		if(tv == null) tv = new TextView(viewer);
		tv.setBackgroundColor(0xff000000);
		tv.setTextSize(16);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tv.setTypeface(Typeface.MONOSPACE);
		if(pos == viewer.matchIndex) tv.setTextColor(0xffffff00);
		else tv.setTextColor(0xffffffff);
		tv.setText(viewer.lines[pos]);
		tv.setClickable(true);
		tv.setOnClickListener(new ActionClickListener(1, this));
		return tv;
	}

	FileLineAdapter(FileViewerActivity fileViewerActivity) {
		super();
		viewer = fileViewerActivity;
	}

}
