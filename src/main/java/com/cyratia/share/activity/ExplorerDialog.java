/*
 * Button subclass that also stores its explorer activity and an integer mode fixed at
 * construction.
 */
package com.cyratia.share.activity;

import android.content.Context;

final class ExplorerDialog extends ExplorerButton {

	final FileExplorerActivity owner;
	public final int mode;

	public ExplorerDialog(FileExplorerActivity owner, Context context, String text, int mode) {
		super(owner, context, text);
		this.mode = mode;
		this.owner = owner;
	}

}
