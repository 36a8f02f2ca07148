/*
 * Runs one of several UI actions chosen by kind, posted from background work so that it runs where
 * views may be touched. target is cast to the type that each kind expects; a target of any other
 * type throws ClassCastException. Kinds 0 and 1 set progress, 2 refreshes the track adapter, 3 and
 * 4 dismiss progress dialogs, 5 and 8 reset view colours, 6 zooms the map, and 9 and the default
 * case restore fullscreen immersive mode.
 */
package com.cyratia.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.ProgressDialog;

final class SwitchRunnable implements Runnable {
	public final int kind;
	final Object target;

	public SwitchRunnable(final int kind, final Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0: {
			final var imp = (ImportJob) target;
			imp.bar.setProgress(imp.total);
			break;
		}
		case 1: {
			final var task = (FitExportListener) target;
			task.progress.setProgress(task.activity.downloadedBytes);
			break;
		}
		case 2: {
			final var task = (TrackRefreshTask) target;
			task.activity.trackAdapter.notifyDataSetChanged();
			break;
		}
		case 3: {
			// The export task is reached through the file task's target field.
			final var task = (WayPointExportTask) ((WayPointFileTask) target).target;
			task.progressDialog.dismiss();
			break;
		}
		case 4: {
			((ProgressDialog) ((BackgroundFileTask) target).extra).dismiss();
			((WayPointListActivity) ((BackgroundFileTask) target).activity).reloadWaypoints();
			break;
		}
		case 5: {
			((TextView) ((DelayedPostThread) target).view).setTextColor(Color.BLACK);
			((TextView) ((DelayedPostThread) target).view).setBackgroundColor(Color.WHITE);
			break;
		}
		case 6: {
			final var action = (ExportTask) target;
			final var source = (ZoomGestureListener) action.source;
			// Recentres on the host location taken at the action's progress and request code, one
			// zoom level deeper than the current one.
			final var location = source.host.getLocationAt(action.progress, action.requestCode);
			int level = source.host.getZoom();
			source.host.animateToCurrentRotation(location.getLatitude(), location.getLongitude(), level + 1);
			break;
		}
		case 8: {
			final var view = (ImageView) ((DelayedPostThread) target).view;
			view.setBackgroundColor(Color.WHITE);
			break;
		}
		case 9: {
			final var action= (CancelListener) target;
			final var wv = (WebViewActivity) action.target;
			wv.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			break;
		}
		// Any kind without a case, including 7, ends up here and expects a WebClientHandler.
		default: {
			final var action= (WebClientHandler) target;
			action.activity.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			break;
		}
		}
	}
}
