/*
 * Handles touches on toolbar buttons in three modes picked by kind. Kind 0 serves the image
 * buttons of a WebViewActivity, and kind 1 only consumes move events. Any other kind serves the
 * text buttons of a WayPointListActivity. In both button modes the action fires on ACTION_DOWN:
 * the button is tinted, a DelayedPostThread is started with it, and the view id picks what to do.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.CustomDialogFragment;

import java.io.File;

final class ToolbarTouchListener implements View.OnTouchListener {
	final Activity activity;
	public final int kind;
	public ToolbarTouchListener(Activity activity, int kind) {
		this.kind=kind;
		this.activity=activity;
	}
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (this.kind) {
		case 0:
			{

				ImageView button = (ImageView) view;
				int selectedColor = Color.rgb(32, 32, 128);
				// Only ACTION_DOWN triggers an action, but every event is consumed because true is
				// returned.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button.setBackgroundColor(selectedColor);
					new DelayedPostThread(1, button, this).start();
					switch (button.getId()) {
					case R.id.button_back:
						// Back steps through the page history while there is any and closes the
						// activity once none is left.
						if (((WebViewActivity) this.activity).webView.canGoBack()) {
							((WebViewActivity) this.activity).webView.goBack();
						} else {
							((WebViewActivity) this.activity).finish();
						}
						break;

					case R.id.button_home:
						((WebViewActivity) this.activity).loadUrl(((WebViewActivity) this.activity).homeUrl);
						break;

					case R.id.button_reload:
						((WebViewActivity) this.activity).loadUrl(((WebViewActivity) this.activity).webView.getUrl());
						break;

					case R.id.button_star:
						((WebViewActivity) this.activity).showBookmarkDialog();
						break;

					case R.id.button_zoom_in:
						((WebViewActivity) this.activity).webView.zoomIn();
						break;

					case R.id.button_zoom_out:
						((WebViewActivity) this.activity).webView.zoomOut();
						break;
					}
				}
				return true;
			}
		case 1:
			// Move events are consumed; all others return false and go on to the view's own touch
			// handling.
			return event.getAction() == MotionEvent.ACTION_MOVE;

			default:
				{
					TextView button2 = (TextView) view;
					int selectedColor2 = Color.rgb(32, 32, 128);
					String label;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						button2.setTextColor(Color.WHITE);
						button2.setBackgroundColor(selectedColor2);
						new DelayedPostThread(0, button2, this).start();
						switch (button2.getId()) {
						case R.id.download_button:
							// from sTracks
							WayPointListActivity wpactivity=(WayPointListActivity) this.activity;
							label = "sTracks (" + wpactivity.userName + ")";
							new WayPointDownloadTask(wpactivity, wpactivity, label).redisplay();
							break;

						case R.id.delete_button:
							WayPointListActivity delActivity=(WayPointListActivity) this.activity;
							File directory=((WayPointListActivity) this.activity).waypointDir;
							CustomDialogFragment dialog=new CustomDialogFragment(delActivity);
							dialog.setTitle(delActivity.deleteLabel);
							dialog.setMessage(delActivity.deleteAllWaypointsLabel);
							// Nothing is deleted on touch; the work is left to the positive
							// button's ConfirmClickListener, which is given the waypoint
							// directory.
							dialog.setPositiveButton(delActivity.okLabel, new ConfirmClickListener(delActivity, directory, 0));
							dialog.setNegativeButton(delActivity.cancelLabel, new ActionDialogListener(1, delActivity));
							dialog.showDialog(false);
							break;

						case R.id.new_button:
							Intent data = new Intent();
							// The request for a new waypoint goes back to the caller as an extra
							// with RESULT_OK before the activity finishes.
							data.putExtra("extra_new_waypoint", 1);
							((WayPointListActivity) this.activity).setResult(Activity.RESULT_OK, data);
							((WayPointListActivity) this.activity).finish();
							break;

						}
						((WayPointListActivity) this.activity).reloadWaypoints();
						// Every text button press reaches this point after reloadWaypoints runs,
						// including a press on the new button after finish().
						return true;
					}
				}

		}
		return true;


	}
}
