/*
 * Finishes two background tasks on the UI thread. Kind 0 labels a TileDownloadTask checkbox, sets
 * its typeface, size and check listener, and adds it to the layout. Kind 1 opens the web view for
 * a TaskRunner with the server url and bookmark list, closing its progress dialog.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.widget.CheckBox;

import com.cyratia.activity.WebViewActivity;

import app.dialog.ProgressDialog;
import app.stats.BackgroundTask;
import app.util.ProtocolCodes;

final class UiRunnable implements Runnable {
	/**
	 * Set by the constructor used, and it decides how task and value are cast.
	 */
	public final int kind;
	final BackgroundTask task;
	final String message;
	final Object value;

	@Override
	public final void run() {
		switch (this.kind) {
		// The label gets a leading space.
		case 0:
			((CheckBox) this.value).setText(ProtocolCodes.startBuilder(" ").append(this.message)
					.toString());
			((CheckBox) this.value).setTypeface(((TileDownloadTask) this.task).typeface);
			((CheckBox) this.value).setTextSize(17);
			((CheckBox) this.value).setOnCheckedChangeListener(new CheckChangeListener(1,
					this));
			((TileDownloadTask) this.task).layout.addView((CheckBox) this.value);
			break;

		default:
			String url = this.message;
			// A non-empty user name is appended to the server address: server S and user u give
			// the url S followed by u.
			if (!((sTracksDialog) ((TaskRunner) this.task).target).userName.equals(""))
				url = ProtocolCodes.startBuilder(url)
						.append(((sTracksDialog) ((TaskRunner) this.task).target).userName)
						.toString();
			((sTracksDialog) ((TaskRunner) this.task).target).logMessage("WebView: url = "
					+ url);
			Intent intent = new Intent(
					((sTracksDialog) ((TaskRunner) this.task).target).appContext,
					WebViewActivity.class);
			intent.putExtra("url", url);
			// The joined list built by TaskRunner, passed whole for the web view to use.
			intent.putExtra("bookmarks", (String) this.value);
			((ProgressDialog) ((TaskRunner) this.task).owner).close();
			((sTracksDialog) ((TaskRunner) this.task).target).startActivity(intent);
			break;
		}
	}

	public UiRunnable(TileDownloadTask task, CheckBox checkBox,
			String message) {
		this.kind = 0;
		this.task = task;
		this.value = checkBox;
		this.message = message;
	}

	public UiRunnable(TaskRunner taskRunner, String server, String allList) {
		this.kind = 1;
		this.task = taskRunner;
		this.message = server;
		this.value = allList;
	}
}
