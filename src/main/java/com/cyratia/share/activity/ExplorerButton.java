/*
 * Base for the explorer's bottom-bar buttons: it takes its colors from the owning explorer and
 * routes touches to ExplorerButtonTouchListener.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.widget.Button;

abstract class ExplorerButton extends Button {

	final FileExplorerActivity explorer;

	ExplorerButton(FileExplorerActivity activity, Context context, String text) {
		super(context);
		explorer = activity;
		super.setBackgroundColor(explorer.normalColor);
		super.setTextColor(explorer.textColor);
		super.setText(text);
		super.setTextSize(19);
		super.setOnTouchListener(new ExplorerButtonTouchListener(this));
	}

}
