/*
 * Turns a row chosen in an options dialog into an action on the activity that opened it. With kind
 * 0 the activity is treated as the file explorer: go to its root folder, start the file writer, or
 * close. With any other kind it is treated as the file viewer: jump to the top, reload and jump to
 * the end, send, filter, search, or return an OK result and close.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogCallback;

final class OptionsCallback extends DialogCallback {

	final FragmentActivity activity;
	/**
	 * Selects which activity type the casts below assume, so it must match the class of activity.
	 */
	public final int kind;

	public OptionsCallback(FragmentActivity activity, Context context, int kind) {
		super(context);
		this.kind = kind;
		this.activity = activity;
	}


	@Override
	public final void onItemAction(View view, int column, int row) { switch (kind) {
	case 0: switch (row) {
		case 0: 
			((FileExplorerActivity) activity).navigateTo(((FileExplorerActivity) activity).rootDir);
			break;
		case 1: 
			((FileExplorerActivity) activity).startFileWriter();
			break;
		case 2: 
			((FileExplorerActivity) activity).finish();
			break;
		}
		break;
	default: 
		switch (row) {
		// Row 0 of the viewer menu does nothing here.
		case 0:
			break;
		case 1: 
			((FileViewerActivity) activity).scrollToLine(0);
			break;
		case 2: 
			((FileViewerActivity) activity).loadFile();
			((FileViewerActivity) activity).scrollToLine(((FileViewerActivity) activity).lineCount - 1);
			break;
		case 3:
			((FileViewerActivity) activity).sendFile();
			break;
		case 4: 
			((FileViewerActivity) activity).startFilterInput();
			break;
		case 5: 
			((FileViewerActivity) activity).startSearchDialog();
			break;
		case 6: 
			// The caller receives RESULT_OK with extra "file_viewer" set to "ok" before the viewer
			// closes.
			Intent result = new Intent();
			result.putExtra("file_viewer", "ok");
			((FileViewerActivity) activity).setResult(Activity.RESULT_OK, result);
			((FileViewerActivity) activity).finish();
			break;
		}
	}
	}


	@Override
	public final void onHide() { 
	}
}
