/*
 * Supplies the file list's rows as TextViews showing the strings in sa. With isDevel all entries
 * are listed; otherwise the count is fixed at 4, so only the first four show.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class FileListAdapter extends BaseAdapter {

	final FileExplorerActivity a;
	final String[] sa;
	FileListAdapter(FileExplorerActivity a0, String[] sa0) {
		a = a0;
		sa = sa0;
	}

	@Override
	public final int getCount() {
		return a.isDevel ? sa.length : 4;
	}

	@Override
	public final Object getItem(int i) {
		return sa[i];
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		TextView t = (TextView)view;
		// Styling is set only when a row is first built; recycled rows keep it and just get new
		// text.
		if (t == null) {
			t = new TextView(a);
			t.setTextSize(19);
			// Padding is 7 times scale on each side, e.g. 21 px when scale is 3.
			t.setPadding(7*a.scale,7*a.scale,7*a.scale,7*a.scale);
			if (a.startMode == 2
				|| a.startMode == 4) t.setTextColor(0xff333333);
			else t.setTextColor(0xffcccccc);
		}
		t.setText(sa[i]);
		return t;
	}
}
