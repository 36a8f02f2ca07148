/*
 * Builds each row of the explorer list as an icon followed by a single-line name, creating the
 * views in code rather than from a layout. A new row is built only when the list has no recycled
 * view to offer; otherwise the existing row's children are looked up and rebound. The icon and
 * text colour depend on whether the entry is a file and, for files, on the owner's extension
 * filter.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileListAdapter2 extends ArrayAdapter {

	final FileExplorerActivity owner;
	/**
	 * Same list that was handed to the superclass, kept so getView can read the File at a position
	 * directly.
	 */
	private List items;
	private Context context;

	public FileListAdapter2(FileExplorerActivity owner, Context context, ArrayList items) {
		super(context, android.R.layout.simple_list_item_1, items);
		this.owner = owner;
		this.context = context;
		this.items = items;
	}


	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		File item = (File) items.get(position);
		String name = item.getName();
		boolean isFile = item.isFile();

		LinearLayout layout = null;
		ImageView image = null;
		TextView textView = null;
		if (view == null) {
			// Sizes scale with owner.scale: with scale 2, b is 10, giving 10 px icon padding, a 90
			// by 90 icon and 20 px text indent.
			int b = owner.scale * 5;
			layout = new LinearLayout(context);
			image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(b, b, b, b);
			textView = new TextView(context);
			textView.setSingleLine(true); 
			textView.setTextSize(18);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(b * 2, 0, 0, 0);
			layout.addView(image, new LinearLayout.LayoutParams(b * 9, b * 9));
			// Zero width with weight 1 lets the name take all the width left after the icon.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.gravity = Gravity.CENTER_VERTICAL;
			layout.addView(textView, params);
		} else {
			// Recycled rows are read back by child index, so the icon must stay at index 0 and the
			// text at index 1 in the builder above.
			layout = (LinearLayout) view;
			image = (ImageView) layout.getChildAt(0);
			textView = (TextView) layout.getChildAt(1);
		}
		textView.setText(name);

		if (isFile) {
			int iconId = owner.getHomeIconRes();
			// When the id is not positive the icon is left alone, so a recycled row keeps whatever
			// icon it showed before.
			if (iconId > 0) {
				image.setImageResource(iconId);
			}
			// The colour is set on every path because a recycled row may still carry the grey or
			// yellow of its previous entry; with an empty extension list every file is shown
			// white.
			if ((owner.extensions.length == 0) || (owner.isExtensionValid(item))) {
				textView.setTextColor(Color.WHITE);
			} else {
				textView.setTextColor(0xFF777777);
			}
		} else {
			int iconId = owner.getBackIconRes();
			if (iconId > 0) {
				image.setImageResource(iconId);
			}
			textView.setTextColor(0xFFFFFFB0);
		}
		return layout;
	}

}
